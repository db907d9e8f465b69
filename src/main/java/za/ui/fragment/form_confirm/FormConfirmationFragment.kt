package za.ui.fragment.form_confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.privorix.agent.R
import za.PhoneFormatter
import za.PhotoImageLoader
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper
import za.miratra.getCreationContext
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.fragment.sync.ToolbarTitleMaker
import za.ui.recycler.FormFieldAdapter
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.calnovan.HexToByteArray
import za.zalneren.FileHandler

/**
 * The answers of a form before they are sent: a registration, a prospect, a client's edited
 * field or a task, each with its own confirmation.
 */
class FormConfirmationFragment : BaseFragment(), ToolbarTitleMaker {

    override val layoutResource: Int
        get() = R.layout.fragment_confirm_details

    private var delegate: FormConfirmationBase? = null

    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val creationContext = arguments.getCreationContext()
        val persistence = RennezoAgentApp.persistence
        val gson = RennezoAgentApp.gson
        val fragmentMaker = FragmentMaker()
        val imageLoader = PhotoImageLoader(FileHandler(), persistence, coil)
        val adapterMaker = { fields: List<za.cyvevan.registration.fields.FormField>, onClick: (za.cyvevan.registration.fields.FormField) -> Unit, _: (za.cyvevan.registration.fields.FormField) -> Unit ->
            FormFieldAdapter(
                context = requireContext(),
                group = formCollectionContext.group,
                gson = gson,
                imageLoader = imageLoader,
                isRightToLeft = isRightToLeft,
                isResubmission = formCollectionContext.isProspectResubmission,
                list = fields,
                onClick = onClick,
                phoneFormatter = PhoneFormatter(requireContext(), persistence.session?.defaultPhoneRegion),
                viewMaker = { layoutId: Int, parent: ViewGroup, attachToRoot: Boolean, inflater: LayoutInflater ->
                    inflater.inflate(layoutId, parent, attachToRoot)
                }
            )
        }
        val confirmButton = view.findViewById<Button>(R.id.confirm_button)
        val recyclerView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        view.findViewById<TextView>(R.id.title_text_view)?.setText(R.string.review_selection)
        toolbarBuilder.clearMenu().withBackButton().title(getTitle(creationContext, formCollectionContext))
        confirmButton.setText(R.string.confirm_and_continue)

        val sender = FormSender(
            activity = requireActivity(),
            asyncActivationActor = AsyncActivationActor(persistence, HexToByteArray()),
            asyncFormActor = AsyncFormActor(persistence, PaygClockHourMoneyConsumer()),
            confirmButton = confirmButton,
            context = requireContext(),
            exceptionReporter = ComplexExceptionReporter(),
            formCollectionContext = formCollectionContext,
            fragmentMaker = fragmentMaker,
            gson = gson,
            navigator = navigator,
            persistence = persistence,
            queue = RefreshHelper(RennezoAgentApp.elapsedTimeMaker, gson, requireContext().applicationContext),
            requestMaker = RennezoAgentApp.requestMaker,
            timeReader = timeReader,
        )
        delegate = when (creationContext) {
            FragmentCreationContext.CLIENT_EDIT -> ClientEditConfirmation(
                adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView,
                toolbarBuilder, sender, arguments.getString("KEY_CLIENT_QID")
            )
            FragmentCreationContext.TASK_CONFIRM, FragmentCreationContext.TASK_EDIT, FragmentCreationContext.TASK_CLOSE,
            FragmentCreationContext.TASK_REOPEN -> TaskConfirmation(
                requireActivity(), adapterMaker, confirmButton, creationContext, ComplexExceptionReporter(), formCollectionContext,
                fragmentMaker, navigator, persistence, recyclerView, RennezoAgentApp.requestMaker, toolbarBuilder
            )
            FragmentCreationContext.PROSPECT, FragmentCreationContext.PROSPECT_CONFIRM -> ProspectConfirmation(
                adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView,
                toolbarBuilder, sender
            )
            else -> if (creationContext?.isRegistration == true) RegistrationConfirmation(
                adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView,
                toolbarBuilder, sender
            ) else FormConfirmationBase.Impl(
                adapterMaker, confirmButton, fragmentMaker, formCollectionContext, navigator, persistence, recyclerView, toolbarBuilder
            )
        }
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }
}
