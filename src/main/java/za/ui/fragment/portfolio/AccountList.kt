/*
 * Drives a RecyclerView of account rows plus optional text messages. onResume asks the repository
 * to refresh, then loads the current list from persistence. It also subscribes to job completions,
 * so the list is re-read from persistence once all three fetch job types have reported. Each
 * loaded list is stored and passed through the subclass's getFilter in updateUI before it reaches
 * the adapter. Subclasses supply the toolbar and the filter, subscriptions are held by the
 * delegated DisposableHolder, and onPause calls clear on it.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import androidx.collection.ArraySet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.renlenix.ComplexExceptionReporter
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.AccountsAdapter

abstract class AccountList(
        private val activity: Activity,
        private val adapterMaker: () -> RecyclerView.Adapter<*>,
        private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
        private val complexExceptionReporter: ComplexExceptionReporter,
        private val context: Context,
        private val hideKeyboard: () -> Unit,
        private val navigator: Navigator?,
        private val persistence: Persistence,
        private val recyclerView: RecyclerView,
        private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
        private val tabLayout: TabLayout?,
        private val toolbarBuilder: ToolbarBuilder?
) : DisposableHolder by DisposableHolder.Impl() {

    protected var currentFilter: ((Any) -> Boolean)? = null
    /**
     * Last list read from persistence; it stays null until the first load, and updateUI does
     * nothing while it is null.
     */
    private var listElements: List<Any>? = null
    protected var searchFilter: ((Any) -> Boolean)? = null

    /**
     * Sets the toolbar and shows the loading screen at construction; fetchFromDatabase hides that
     * screen through doOnEvent once persistence answers, whether with data or with an error.
     */
    init {
        setToolbar()
        navigator?.showLoadingScreen()
    }

    abstract fun setToolbar()
    abstract fun getFilter(): ((Any) -> Boolean)?

    fun onResume() {
        AccountRepository.refreshAccounts(refreshIntentServiceMaker, RefreshIntentServiceMaker.Urgency.AS_NEEDED)
        fetchFromDatabase()
        fetchFromBackend()
    }

    fun onPause() {
        clear()
    }

    /**
     * Returns true whenever the toolbar reports it handles back for search, and the return inside
     * run exits the getter itself. Only when the search view is already iconified are the search
     * filter dropped, the tabs shown again and the list redrawn.
     */
    val handlesBackPress: Boolean
        get() {
            (toolbarBuilder?.run {
                if (handlesBackPressForSearch()) {
                    if (searchView?.isIconified == true) {
                        searchFilter = null
                        tabLayout?.visibility = View.VISIBLE
                        updateUI()
                    }
                    return true
                }
            })
            return false
        }

    private fun fetchFromBackend() {
        // Reload once all three job types have completed
        val seenJobs = ArraySet<JobType>()
        // Without a completion stream, the list reloads only through onResume.
        completionObservable?.run {
            // A completion carrying an Exception is rethrown, which ends this subscription and
            // opens the error dialog. Later completions are then ignored until fetchFromBackend
            // runs again.
            disposables.add(
                    filter { listOf(JobType.CLIENT_GET, JobType.ATTRIBUTE_GET, JobType.SESSION_GET).contains(it.first.jobType) }
                            .doOnNext { (_, error) -> if (error is Exception) throw error }
                            .filter {
                                // ArraySet ignores repeats, so the size reaches 3 only when each
                                // type has completed since the last reload. For example, CLIENT,
                                // CLIENT, ATTRIBUTE, SESSION gives sizes 1, 1, 2, 3, and the
                                // fourth event triggers the reload. Clearing the set restarts the
                                // count for the next round.
                                seenJobs.add(it.first.jobType)
                                if (seenJobs.size == 3) true.also {
                                    seenJobs.clear()
                                }
                                else false
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ fetchFromDatabase() }, { complexExceptionReporter.errorDialog(activity, it) })
            )
        }
    }

    fun fetchFromDatabase() {
        // Disposes any earlier database subscription that is still live, so repeated calls from
        // onResume and backend completions leave just one running.
        if (databaseDisposable == null || databaseDisposable?.isDisposed == false) {
            databaseDisposable?.dispose()
        }
        // Copies the accounts into a mutable Any list so that a formatted text line can be
        // appended after them.
        databaseDisposable = persistence.observe { accountElementList.toMutableList<Any>().also {
            // The message is added only for a secondary owner with a known full name, and bold is
            // applied to the first occurrence of that name in the formatted text.
            if (persistence.isSecondaryAccountOwner && session?.userFullName != null) {
                val userFullName = session?.userFullName ?: ""
                val message = context.getString(R.string.user_is_the_responsible_or_secondary_agent_for_the_accounts_listed, userFullName)
                val messageSpannable = SpannableString(message)
                val messageString = messageSpannable.toString()
                val indexOfName = messageString.indexOf(userFullName)
                messageSpannable.setSpan(StyleSpan(Typeface.BOLD), indexOfName, indexOfName + userFullName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                it.add(messageSpannable)
            }
        } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> navigator?.hideLoadingScreen() }
                .subscribe({
                    // Stores and redraws the list, then rebuilds the toolbar after each load.
                    setAccounts(it)
                    setToolbar()
                }, { complexExceptionReporter.errorDialog(activity, it) })
    }

    protected fun setRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapterMaker()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hides the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) hideKeyboard()
            }
        })
    }

    private fun setAccounts(elements: List<Any>) {
        listElements = elements
        updateUI()
    }

    protected fun updateUI() {
        listElements?.let { elements ->
            fun getSearchedListElements(): MutableList<Any> {
                (getFilter()?.let { filter ->
                    val list = elements.filter(filter).toMutableList()
                    // A result that is empty, or holds only the single message line, is replaced
                    // by a no-results line. For example, a filter that keeps the owner banner but
                    // no accounts yields one SpannableString, and that line gets swapped out.
                    if (list.isEmpty() || list.size == 1 && list[0] is SpannableString) {
                        list.clear()
                        list.add(SpannableString(context.getString(R.string.account_list_no_results)))
                    }
                    return list.toMutableList()
                })
                // With no filter, the adapter receives an empty list.
                return mutableListOf()
            }

            (recyclerView.adapter as? AccountsAdapter)?.reload(getSearchedListElements())
            // Jumps to the top after each reload so that a new result is shown from its first row.
            recyclerView.scrollToPosition(0)
        }
    }
}
