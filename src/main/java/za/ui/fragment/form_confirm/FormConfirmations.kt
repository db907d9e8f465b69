package za.ui.fragment.form_confirm

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormField
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.FormFieldAdapter
import za.zalneren.Persistence

private typealias AdapterMaker = (List<FormField>, (FormField) -> Unit, (FormField) -> Unit) -> FormFieldAdapter

/**
 * The answers of a form walked field by field: any can be answered again, and confirming sends
 * the form, or first shows a required answer still missing.
 */
abstract class WalkedFormConfirmation(
    adapterMaker: AdapterMaker,
    confirmButton: Button?,
    private val fragmentMaker: FragmentMaker,
    private val formCollectionContext: FormCollectionContext,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    recyclerView: RecyclerView?,
    toolbarBuilder: ToolbarBuilder?,
    protected val sender: FormSender,
    private val confirmContext: FragmentCreationContext,
) : FormConfirmationBase.Impl(adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView, toolbarBuilder) {

    private val formDriver get() = FormDriver.Impl(recyclerContext(), fragmentMaker, navigator, persistence)

    protected abstract fun recyclerContext(): android.content.Context

    override fun onFieldClicked(field: FormField) {
        navigator?.showScreen(formDriver.getFragment(confirmContext, field, formCollectionContext))
    }

    override fun onConfirm() {
        val missing = formCollectionContext.nextField()
        if (missing != null) {
            navigator?.showScreen(formDriver.getFragment(confirmContext, missing, formCollectionContext))
        } else {
            send()
        }
    }

    protected abstract fun send()

    override fun onPause() {
        sender.disposables.clear()
    }
}

class RegistrationConfirmation(
    adapterMaker: AdapterMaker,
    private val confirmButton: Button?,
    fragmentMaker: FragmentMaker,
    formCollectionContext: FormCollectionContext,
    navigator: Navigator?,
    persistence: Persistence,
    recyclerView: RecyclerView?,
    toolbarBuilder: ToolbarBuilder?,
    sender: FormSender,
) : WalkedFormConfirmation(
    adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView, toolbarBuilder,
    sender, FragmentCreationContext.REGISTRATION_CONFIRM
) {
    override fun recyclerContext() = confirmButton!!.context
    override fun send() = sender.sendRegistration()
}

class ProspectConfirmation(
    adapterMaker: AdapterMaker,
    private val confirmButton: Button?,
    fragmentMaker: FragmentMaker,
    formCollectionContext: FormCollectionContext,
    navigator: Navigator?,
    persistence: Persistence,
    recyclerView: RecyclerView?,
    toolbarBuilder: ToolbarBuilder?,
    sender: FormSender,
) : WalkedFormConfirmation(
    adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView, toolbarBuilder,
    sender, FragmentCreationContext.PROSPECT_CONFIRM
) {
    override fun recyclerContext() = confirmButton!!.context
    override fun send() = sender.sendProspect()
}

/** A client's edited field, answered again through its own screen, then sent. */
class ClientEditConfirmation(
    adapterMaker: AdapterMaker,
    private val confirmButton: Button?,
    fragmentMaker: FragmentMaker,
    formCollectionContext: FormCollectionContext,
    navigator: Navigator?,
    persistence: Persistence,
    recyclerView: RecyclerView?,
    toolbarBuilder: ToolbarBuilder?,
    sender: FormSender,
    private val clientQid: String?,
) : WalkedFormConfirmation(
    adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView, toolbarBuilder,
    sender, FragmentCreationContext.EDIT_CLIENT_FIELD
) {
    override fun recyclerContext() = confirmButton!!.context
    override fun send() = sender.sendClientEdit(clientQid)
}
