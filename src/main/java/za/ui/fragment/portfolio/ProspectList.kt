package za.ui.fragment.portfolio

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RennezoAgentApp
import za.RequestMaker
import za.brilera.FormDriver
import za.calnovan.ProspectConversionValidator
import za.cyvevan.FormCollectionContext
import za.cyvevan.presentation.PortfolioProspect
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Prospect.Status
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.setMode
import za.renlenix.ComplexExceptionReporter
import za.veldaro.EventProcessor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.ProspectAdapter

/**
 * The user's prospects in three tabs (submitted, approved, rejected) with a search over name and
 * phone. A row opens the prospect; its button sells (converts) or resubmits it.
 */
class ProspectList(
    private val activity: FragmentActivity,
    adapterProducer: (List<Any>, (PortfolioProspect, (Boolean) -> Unit) -> Unit, (PortfolioProspect, (Boolean) -> Unit) -> Unit, (PortfolioProspect) -> Unit) -> ProspectAdapter,
    private val args: Bundle,
    private val asyncFormActor: AsyncFormActor,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val currentTimeProvider: () -> Long,
    private val eventProcessor: EventProcessor,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentManagerTransaction: FragmentMaker,
    private val gson: Gson,
    private val hideKeyboard: () -> Unit,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val prospectConversionValidator: ProspectConversionValidator,
    private val recyclerView: RecyclerView,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val requestMaker: RequestMaker,
    private val tabLayout: TabLayout,
    private val toolbarBuilder: ToolbarBuilder,
) : DisposableHolder by DisposableHolder.Impl() {

    private var prospects: List<PortfolioProspect> = emptyList()
    private var query: String? = null
    private val adapter = adapterProducer(mutableListOf(), ::convert, ::resubmit, ::open)

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) hideKeyboard()
            }
        })
        val selected = args.getString("KEY_TAB_NAME")?.let { name -> Tab.values().firstOrNull { it.name == name } } ?: Tab.SUBMITTED
        Tab.values().forEach { tab ->
            tabLayout.addTab(tabLayout.newTab().setText(tab.titleId).setTag(tab), tab == selected)
        }
        tabLayout.setMode()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                args.putString("KEY_TAB_NAME", (tab.tag as Tab).name)
                show()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        toolbarBuilder.clearMenu().withBackButton().title(R.string.my_prospects)
            .menu(R.menu.search_and_refresh_menu, {
                refreshIntentServiceMaker.prospectRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE, true)
                true
            }, null, object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String) = true
                override fun onQueryTextChange(newText: String): Boolean {
                    query = newText
                    show()
                    return true
                }
            }) { _, hasFocus ->
                if (hasFocus) {
                    eventProcessor.searchFilterExpanded()
                    tabLayout.visibility = View.GONE
                }
            }
    }

    /** While searching, the back press closes the search and the tabs return. */
    val handlesBackPress: Boolean
        get() {
            if (!toolbarBuilder.handlesBackPressForSearch()) return false
            if (toolbarBuilder.searchView?.isIconified == true) {
                query = null
                tabLayout.visibility = View.VISIBLE
                show()
            }
            return true
        }

    fun onResume() {
        refreshIntentServiceMaker.prospectRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.AS_NEEDED)
        fetchFromDatabase()
        completionObservable?.let {
            disposables.add(it.filter { (job, _) -> job.jobType == JobType.PROSPECT_GET || job.jobType == JobType.PROSPECT_PUT }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (_, error) -> error?.let { complexExceptionReporter.errorDialog(activity, it) } ?: fetchFromDatabase() })
        }
    }

    private fun fetchFromDatabase() {
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { prospectList }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                prospects = it
                toolbarBuilder.syncedWhenSubtitle(persistence.timeCache.prospectListCacheTime)
                show()
            }, { complexExceptionReporter.errorDialog(activity, it) })
    }

    private fun show() {
        val text = query
        val list = if (text != null) {
            prospects.filter { it.prospectName?.contains(text, true) == true || it.prospectPhoneNumber?.contains(text) == true }
        } else {
            val tab = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? Tab ?: Tab.SUBMITTED
            prospects.filter { it.status in tab.statuses }
        }.sortedByDescending { it.submittedWhen?.asMillis ?: currentTimeProvider() }
        adapter.reload(list.ifEmpty { listOf(context.getString(R.string.no_prospects_found)) })
        recyclerView.scrollToPosition(0)
    }

    private fun open(prospect: PortfolioProspect) {
        eventProcessor.touchProspectListItem(prospect.qid)
        navigator.showScreen(fragmentManagerTransaction.prospectDetails(prospect.qid, prospect.uuid))
    }

    private fun convert(prospect: PortfolioProspect, enable: (Boolean) -> Unit) {
        navigator.showLoadingScreen()
        disposables.add(prospectConversionValidator.validate(prospect.qid, prospect.uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> navigator.hideLoadingScreen(); enable(true) }
            .subscribe({
                startConversion(it, asyncFormActor, context, formCollectionContext, fragmentManagerTransaction, gson, navigator)
            }, { complexExceptionReporter.errorDialog(activity, it) }))
    }

    private fun resubmit(prospect: PortfolioProspect, enable: (Boolean) -> Unit) {
        disposables.add(persistence.observe { getProspectByIdentifier(prospect.qid, prospect.uuid)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> enable(true) }
            .subscribe({
                try {
                    startResubmission(it, asyncFormActor, context, formCollectionContext, fragmentManagerTransaction, gson, navigator, persistence)
                } catch (e: Exception) {
                    complexExceptionReporter.errorDialog(activity, e)
                }
            }, { complexExceptionReporter.errorDialog(activity, it) }))
    }

    private enum class Tab(val titleId: Int, vararg val statuses: Status) {
        SUBMITTED(R.string.submitted, Status.APPROVAL_PENDING, Status.INCOMPLETE, Status.UNKNOWN),
        APPROVED(R.string.approved, Status.APPROVED, Status.APPROVAL_UNNECESSARY),
        REJECTED(R.string.rejected, Status.REJECTED),
    }
}

/**
 * Starts a registration from a prospect that may become one: the prospect's group and fields go into
 * the form, and the registration continues from its billing details.
 */
internal fun startConversion(
    prospect: Prospect, asyncFormActor: AsyncFormActor, context: Context, formCollectionContext: FormCollectionContext,
    fragmentMaker: FragmentMaker, gson: Gson, navigator: Navigator,
) {
    formCollectionContext.clear()
    formCollectionContext.group = prospect.embedded?.group
    formCollectionContext.prospectQidForRegistration = prospect.qid
    formCollectionContext.clientQid = prospect.clientQid
    formCollectionContext.clientName = prospect.clientName
    asyncFormActor.startForm(context, prospect.clientQid, gson, formCollectionContext, prospectIdentifier = prospect.qid)
    navigator.showScreen(
        fragmentMaker.billingDetails(FragmentCreationContext.REGISTRATION, groupQid = prospect.embedded?.group?.qid!!, showProspectApprovalRequiredStatus = false)
    )
}

/**
 * Starts a new prospect from a rejected one, with its values, and goes to the confirmation. Offline,
 * a prospect that may not be resubmitted without a network (or was resubmitted already) is refused.
 */
internal fun startResubmission(
    prospect: Prospect, asyncFormActor: AsyncFormActor, context: Context, formCollectionContext: FormCollectionContext,
    fragmentMaker: FragmentMaker, gson: Gson, navigator: Navigator, persistence: Persistence,
) {
    if (!RennezoAgentApp.networkMonitor.isOnline()) asyncFormActor.isEligibleAsyncProspect(context, prospect.qid)
    formCollectionContext.clear()
    formCollectionContext.parentProspectLink = prospect.links?.self
    formCollectionContext.group = prospect.embedded?.group
    formCollectionContext.clientQid = prospect.clientQid
    formCollectionContext.clientName = prospect.clientName
    asyncFormActor.startForm(context, prospect.clientQid, gson, formCollectionContext, resubmitProspectIdentifier = prospect.qid)
    FormDriver.Impl(context, fragmentMaker, navigator, persistence).showNextProspectScreen(formCollectionContext)
}
