package za.ui.fragment.list_input

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.stream.JsonReader
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Reader
import za.NetworkMonitor
import za.RequestMaker
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.presentation.GroupChoice
import za.cyvevan.registration.fields.CascadingSelectField
import za.cyvevan.registration.fields.Choice
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.getCreationContext
import za.miratra.getFieldIndex
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.ui.fragment.input.showNextFormScreen
import za.ui.recycler.ChoiceListAdapter
import za.welrerex.AsyncFormActor
import za.zalneren.FileHandler
import za.zalneren.FileType
import za.zalneren.Persistence

/**
 * One choice from a list: the product group a form starts with (the groups the agent may sell,
 * kept fresh from the server), a select-from-list answer, or one level of a cascading select.
 */
class ListInput(
    private val activity: Activity,
    private val adapterMaker: (List<Any?>, ((Any?) -> Unit)?, ((GroupChoice) -> Unit)?) -> ChoiceListAdapter,
    private val arguments: android.os.Bundle,
    private val asyncFormActor: AsyncFormActor,
    private val okButton: Button?,
    private val reporter: ComplexExceptionReporter,
    private val completionObservable: Observable<*>,
    private val dialogBuilder: DialogBuilder,
    private val formCollectionContext: FormCollectionContext,
    override val fragmentMaker: FragmentMaker,
    private val hideKeyboard: () -> Unit,
    override val navigator: Navigator?,
    override val persistence: Persistence,
    private val externalFileProvider: (File) -> Reader,
    private val requestMaker: RequestMaker,
    private val recyclerView: RecyclerView?,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val skipButton: Button?,
    private val titleTextView: TextView?,
    private val toolbarBuilder: ToolbarBuilder?,
    private val toolbarTitle: String,
    private val networkMonitor: NetworkMonitor,
) : DisposableHolder by DisposableHolder.Impl(),
    PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(arguments.getCreationContext(), formCollectionContext, navigator),
    FormDriver by FormDriver.Impl(activity, fragmentMaker, navigator, persistence) {

    private val formField: FormField?
        get() = formCollectionContext.fieldAt(arguments.getFieldIndex())

    private val isGroupSelection: Boolean
        get() = formField?.type == FormType.GROUP_SELECTION

    private val isProspectConfirm: Boolean
        get() = formCollectionContext.isProspectResubmission || creationContext == FragmentCreationContext.PROSPECT_CONFIRM

    private var adapter: ChoiceListAdapter? = null
    private var selection: Any? = null

    fun setupUi() {
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(toolbarTitle)
        hideKeyboard()
        titleTextView?.text = if (isGroupSelection) activity.getString(R.string.product_group) else formField?.getDelegatedName(activity)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = adapterMaker(choices(), { selection = it; okButton?.isEnabled = it != null }, ::showGroupTerms).also {
            recyclerView?.adapter = it
        }
        okButton?.apply {
            setText(if (isProspectConfirm) R.string.button_ok else R.string.next)
            isEnabled = false
            setOnClickListener { selection?.let(::onChosen) }
        }
        skipButton?.apply {
            visibility = if (!isGroupSelection && !isProspectConfirm && formField?.isOptional == true) View.VISIBLE else View.GONE
            setText(R.string.button_skip)
            setOnClickListener { showNextFormScreen(creationContext, formCollectionContext, formField?.skip(), null) }
        }
    }

    fun onResume() {
        if (!isGroupSelection) return
        // The groups are fetched again when stale, and the list follows what arrives.
        refreshIntentServiceMaker.groupRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.AS_NEEDED)
        disposables.add(
            completionObservable
                .filter { (it as? Pair<*, *>)?.first.let { job -> job is HubActionJob && job.jobType == JobType.GROUP_GET } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { adapter?.reload(choices()) }
        )
    }

    fun onPause() {
        clear()
    }

    /** The choices as the list shows them: groups, a field's choices, or the next level of a cascading select. */
    private fun choices(): List<Any?> = when (val field = formField) {
        null -> emptyList()
        is SelectFromListField -> if (field.type == FormType.GROUP_SELECTION) {
            persistence.getGroupChoiceList(creationContext?.isProspect == true, null)
        } else {
            field.getGenderedChoices(activity).orEmpty()
        }
        is CascadingSelectField -> cascadingChoices(field)
        else -> emptyList()
    }

    /** The option values are kept in a file named after the field, or after its attribute. */
    private fun cascadingChoices(field: CascadingSelectField): List<Choice> {
        val gson = formCollectionContext.gson
        val key = field.getAsOrderedMap(gson = gson).entries.firstOrNull { it.value == null }?.key ?: return emptyList()
        val file = listOfNotNull(field.name, field.attributeQid)
            .map { FileHandler().getFile(activity, FileType.OPTION_VALUES, it) }
            .firstOrNull(File::exists) ?: return emptyList()
        return externalFileProvider(file).use { field.getChoiceForKey(JsonReader(it), key, gson) }
    }

    private fun onChosen(choice: Any) {
        when (choice) {
            is GroupChoice -> chooseGroup(choice)
            is Choice -> {
                val field = formField ?: return
                if (field is CascadingSelectField) {
                    val answered = field.withUpdatedInfo(choice.key!!, choice.text, formCollectionContext.gson)
                    if (!answered.isFulfilled(formCollectionContext.gson)) {
                        // The next level of the same field is chosen on this screen again.
                        formCollectionContext.updateField(answered)
                        navigator?.showScreen(fragmentMaker.list(creationContext, arguments.getFieldIndex()))
                        return
                    }
                    showNext(answered)
                } else {
                    showNext(field.withTransientValue(choice.key))
                }
            }
        }
    }

    private fun showNext(answered: FormField) {
        if (creationContext?.isTask == true) {
            formCollectionContext.updateField(answered)
            val next = formCollectionContext.nextField()
            // A new task walks on through its fields; the confirmation of a task form takes the answer back.
            if (creationContext == FragmentCreationContext.TASK && next != null) {
                navigator?.showScreen(getFragment(FragmentCreationContext.TASK, next, formCollectionContext))
            } else navigator?.showScreens(
                true,
                fragmentMaker.formConfirmation(creationContext.takeIf { it != FragmentCreationContext.TASK } ?: FragmentCreationContext.TASK_CONFIRM)
            )
        } else {
            showNextFormScreen(creationContext, formCollectionContext, answered, null)
        }
    }

    /**
     * The chosen group is the form's: its terms come next. Offline, a prospect can only be taken
     * when the agent may work offline.
     */
    private fun chooseGroup(choice: GroupChoice) {
        try {
            if (creationContext?.isProspect == true && !networkMonitor.isOnline()) {
                asyncFormActor.isEligibleAsyncProspect(activity)
            }
            val group = persistence.getGroup(choice.qid) ?: throw ActivatorException(SupportCode.NO_GROUP_FOUND)
            formCollectionContext.group = group
            formCollectionContext.updateField(formField?.withTransientValue(group.qid))
            navigator?.showScreen(fragmentMaker.billingDetails(creationContext, groupQid = choice.qid))
        } catch (e: Exception) {
            reporter.errorDialog(activity, e)
        }
    }

    /** The group's terms, to look at before choosing it. */
    private fun showGroupTerms(choice: GroupChoice) {
        navigator?.showScreen(fragmentMaker.billingDetails(creationContext, groupQid = choice.qid, receivedFullInfo = false, showNextButton = false))
    }
}
