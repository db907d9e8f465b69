/*
 * Shows the condition options for one unit as a selectable list and moves to the next screen
 * picked by the creation context once the user confirms a choice. onResume shows a loading screen,
 * installs an empty adapter, asks for a one-time refresh of the options, reads the database if a
 * cache exists, and listens for the refresh job to finish so it can read again. Each database read
 * feeds updateUI, which sets up the toolbar, choices, title and button in that order. setupChoices
 * and setupButton cast the adapter to ChoiceListAdapter, so adapterMaker must return one.
 * Subscriptions are added to the delegated holder, and onPause calls its clear.
 */
package za.ui.fragment.list_input

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.renlenix.ComplexExceptionReporter
import za.cyvevan.FormCollectionContext
import za.cyvevan.Session
import za.cyvevan.SyncProtocol
import za.cyvevan.Unit
import za.cyvevan.UnitConditionOption
import za.cyvevan.registration.fields.Choice
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.ChoiceListAdapter

/**
 * Many arguments are nullable but are force-unwrapped for certain contexts: stockStatusQid for
 * STOCK_DETAILS and UPDATE_CONDITION_CONFIRM, syncProtocolList and isStockListIncluded for
 * REPLACEMENT, and newUnitIdentification for REPLACEMENT_CONFIRM.
 */
class UnitConditionOptionListInput(

        private val accountNumber: String?,
        private val accountQid: String?,
        private val accountUuid: String?,
        private val activity: Activity?,
        private val adapterMaker: (List<Choice>, (Choice?) -> kotlin.Unit) -> RecyclerView.Adapter<*>,
        private val button: Button?,
        private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
        private val complexExceptionReporter: ComplexExceptionReporter,
        private val context: Context,
        private val creationContext: FragmentCreationContext,
        private val formCollectionContext: FormCollectionContext?,
        private val fragmentMaker: FragmentMaker,
        private val isStockListIncluded: Boolean?,
        private val navigator: Navigator?,
        private val newUnitIdentification: UnitIdentificationResult?,
        private val persistence: Persistence,
        private val productImageUrl: String?,
        private val productName: String?,
        private val productQid: String?,
        private val recyclerView: RecyclerView,
        private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
        private val session: Session,
        private val stockStatusQid: String?,
        private val syncProtocolList: List<SyncProtocol>?,
        private val titleText: TextView?,
        private val toolbarBuilder: ToolbarBuilder?,
        private val unitConditionQidAllowList: List<String>?,
        private val unitQid: String

) : DisposableHolder {

    init {
        // The layout manager is set once here, so every adapter installed later in onResume shows
        // as a vertical list.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }


    // These accessors read disposableHolder, which is initialised further down, so they must not
    // be used from the init block above it.
    override var databaseDisposable: Disposable?
        get() = disposableHolder.databaseDisposable
        set(disposable) { disposableHolder.databaseDisposable = disposable }

    override val disposables: CompositeDisposable get() = disposableHolder.disposables

    override fun clear() { disposableHolder.clear() }


    private val disposableHolder = DisposableHolder.Impl()


    // Holds the filtered choices most recently passed to the adapter by setupChoices.
    private var choiceList: List<Choice> = listOf()


    fun onResume() {

        navigator?.showLoadingScreen()

        // An empty adapter is installed before any data arrives, so the later casts in
        // setupChoices and setupButton find one. Its callback enables the button only while a
        // choice is selected, because a null choice means nothing is selected.
        recyclerView.adapter = adapterMaker(emptyList()) { choice -> button?.isEnabled = choice != null }

        refreshIntentServiceMaker.unitConditionOptionsRefresh(
                mode = RefreshIntentServiceMaker.Mode.ONE_TIME,
                urgency = RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )

        // A cache time of -1 skips the immediate read, so the list then fills only when
        // subscribeToRefresh sees a successful options job.
        if (persistence.unitConditionOptionsCacheTime != -1L) fetchFromDatabase()

        subscribeToRefresh()
    }


    fun fetchFromDatabase() {

        // The unit lookup runs on the io scheduler and takes only its first emission. The options
        // are then read on the main thread inside onNext, and that read requires
        // session.organizationQid to be non-null.
        disposables.add(
                persistence
                        .observe { getUnit(unitQid = unitQid).first() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .toObservable()
                        .subscribe(
                                { unit ->

                                    val unitConditionOptions = persistence.getUnitConditionOptions(session.organizationQid!!)

                                    // The loading screen is hidden before the UI is built, on
                                    // success and on error alike.
                                    navigator?.hideLoadingScreen()

                                    updateUI(unit, unitConditionOptions)
                                },
                                { throwable ->
                                    navigator?.hideLoadingScreen()
                                    // An error dialog is shown when an activity is available;
                                    // otherwise the throwable is only reported.
                                    activity?.let { complexExceptionReporter.errorDialog(it, throwable!!) } ?: complexExceptionReporter.report(throwable!!)
                                }
                        )
        )
    }


    fun subscribeToRefresh() {

        // Without a completion stream, only the cached read started by onResume can fill the list.
        if (completionObservable == null) return

        // Only UNIT_CONDITION_OPTIONS_GET jobs pass the filter. A success triggers a fresh
        // database read, and a failure is shown or reported the same way as a read error.
        disposables.add(
                completionObservable
                        .filter { (job, _) -> job.jobType == JobType.UNIT_CONDITION_OPTIONS_GET }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { (_, throwable) ->
                            if (throwable == null) fetchFromDatabase()

                            else {
                                activity?.let { complexExceptionReporter.errorDialog(it, throwable) } ?: complexExceptionReporter.report(throwable)
                            }
                        }
        )
    }


    // setupChoices runs before setupButton, so the button's enabled state reflects the key
    // selected just before it.
    fun updateUI(unit: Unit, options: List<UnitConditionOption>) {
        setupToolbar()
        setupChoices(unit.conditionOptionQid, options)
        setTitle(unit)
        setupButton()
    }


    fun setupToolbar() {
        toolbarBuilder
                ?.withBackButton()
                ?.title(

                        when (creationContext) {
                            // Any other context gets the generic error string as its title.
                            FragmentCreationContext.STOCK_DETAILS, FragmentCreationContext.UPDATE_CONDITION_CONFIRM -> R.string.stock_update_condition
                            FragmentCreationContext.REPLACEMENT, FragmentCreationContext.REPLACEMENT_CONFIRM -> R.string.fragment_replace_title
                            else -> R.string.error
                        }

                )
    }


    fun setupChoices(unitConditionOptionQid: String?, options: List<UnitConditionOption>) {

        val adapter = (recyclerView.adapter as ChoiceListAdapter)

        val choices = options.filter { option ->

            when (creationContext) {
                // In the two condition-update contexts, the unit's current option is left out so
                // the user must pick a different one. For example, options A, B and C with the
                // unit on B give choices A and C. In other contexts, only options without a qid
                // are dropped.
                FragmentCreationContext.STOCK_DETAILS, FragmentCreationContext.UPDATE_CONDITION_CONFIRM -> option.qid != unitConditionOptionQid
                else -> option.qid != null
            }

        }
                .map { option -> Choice(text = option.getDisplayName(context), key = option.qid) }

        choiceList = choices
        adapter.reload(choices)

        // The confirm contexts restore the qid already stored in the form context. The other
        // contexts pass the unit's current qid as the key to select.
        adapter.setSelectedKey(
                when (creationContext) {
                    FragmentCreationContext.UPDATE_CONDITION_CONFIRM, FragmentCreationContext.REPLACEMENT_CONFIRM -> formCollectionContext?.unitConditionOptionQid
                    else -> unitConditionOptionQid
                }
        )
    }


    fun setTitle(unit: Unit) {

        titleText?.text = context.getString(R.string.select_unit_condition, unit.defaultAccountNumber)
    }


    fun setupButton() {

        val adapter = (recyclerView.adapter as ChoiceListAdapter)

        // The initial state follows whatever selection the adapter holds after setSelectedKey.
        button?.isEnabled = adapter.getSelection() != null
        // The selection is read at click time, not captured here. Its key is force-unwrapped, so
        // the selected Choice must have a non-null key.
        button?.setOnClickListener {
            (adapter.getSelection() as? Choice)?.let { selection -> handleProceedNextScreen(selection.key!!) }
        }
    }


    fun handleProceedNextScreen(newUnitConditionOptionQid: String) {

        // The choice is written to the form context before navigating, and setupChoices reads it
        // back as the selected key in the confirm contexts.
        formCollectionContext?.unitConditionOptionQid = newUnitConditionOptionQid

        // Any creation context without a branch below throws a RuntimeException.
        when (creationContext) {

            // Goes to note entry, which requires stockStatusQid to be non-null.
            FragmentCreationContext.STOCK_DETAILS -> {

                val recipe = fragmentMaker.noteEntry(
                        context = creationContext,
                        stockStatusQid = stockStatusQid!!,
                        unitQid = unitQid
                )

                navigator?.showScreens(true, recipe)
            }

            FragmentCreationContext.UPDATE_CONDITION_CONFIRM -> {

                // The update confirmation screen also needs stockStatusQid to be non-null.
                navigator?.showScreens(
                        true,
                        *arrayOf(
                                fragmentMaker.updateUnitConditionFormConfirmation(
                                        creationContext = creationContext,
                                        stockStatusQid = stockStatusQid!!,
                                        unitQid = unitQid
                                )
                        )
                )
            }

            FragmentCreationContext.REPLACEMENT -> {

                // Uses showScreen with a single screen. syncProtocolList and isStockListIncluded
                // are force-unwrapped, and productQid becomes a one-item list, or null when it is
                // absent.
                navigator?.showScreen(
                        fragmentMaker.syncProtocolScreen(
                                accountNumber = accountNumber,
                                accountQid = accountQid,
                                accountUuid = accountUuid,
                                context = creationContext,
                                syncProtocolList = syncProtocolList!!,
                                productImageUrl = productImageUrl,
                                productName = productName,
                                unitConditionList = unitConditionQidAllowList,
                                unitQid = unitQid,
                                productQidList = if (productQid == null) null else listOf(productQid),
                                includeStock = isStockListIncluded!!
                        )
                )
            }

            FragmentCreationContext.REPLACEMENT_CONFIRM -> {
                // The replacement confirmation requires newUnitIdentification to be non-null.
                // isStockListIncluded and syncProtocolList are passed here as they are, possibly
                // null.
                navigator?.showScreens(
                        true,
                        *arrayOf(
                                fragmentMaker.replacementConfirmation(
                                        accountNumber = accountNumber,
                                        accountQid = accountQid,
                                        accountUuid = accountUuid,
                                        creationContext = creationContext,
                                        includeStock = isStockListIncluded,
                                        newUnitIdentification = newUnitIdentification!!,
                                        productImageUrl = productImageUrl,
                                        productName = productName,
                                        productQid = productQid,
                                        supportedSyncProtocolList = syncProtocolList,
                                        unitConditionList = unitConditionQidAllowList,
                                        unitQid = unitQid
                                )
                        )
                )
            }

            else -> throw RuntimeException("Invalid context")
        }
    }


    // The subscriptions made in onResume are cleared here, and the next onResume subscribes again.
    fun onPause() { clear() }
}
