/*
 * Drives a sales summary screen. On resume it requests a one-time client refresh, listens for
 * finished CLIENT_GET jobs, and reads sales elements from persistence. It then fills two accordion
 * cards and an optional note naming the responsible agent. Data comes from a persistence
 * observation on the io scheduler and reaches populate on the main thread, which passes the same
 * list to each card method. Subscriptions share the delegated disposables container: onResume
 * clears it before subscribing again, and onDestroyView clears it at the end. setupUi and every
 * database emission rebuild the toolbar.
 */
package za.ui.fragment

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.LocalDate

import za.renlenix.ComplexExceptionReporter
import za.cyvevan.ClientsAggregate
import za.cyvevan.Iso8601Value
import za.cyvevan.SalesElement
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.RennezoWidgetManager
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.fragment.portfolio.AccountListByStatus

/**
 * Each nullable view or service is skipped when null, so the class still works without a card, the
 * note view or the refresh service.
 */
class Sales(
    private val accountsByStatus: AccordionCardView?,
    private val accountRegistrations: AccordionCardView?,
    private val activity: Activity,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val currentTimeProvider: () -> Number,
    private val fragmentMaker: FragmentMaker,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val responsibleUserTextView: TextView?,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker?,
    private val spannableStringMaker: (text: CharSequence) -> Spannable,
    private val toolbarBuilder: ToolbarBuilder
) : DisposableHolder by DisposableHolder.Impl() {

    fun setupUi() {
        setToolbar()
    }

    fun onResume() {
        // Resume requests a one-time refresh at AS_NEEDED urgency, unlike the toolbar action,
        // which passes FORCE_QUEUE and an extra true flag.
        refreshIntentServiceMaker?.clientRefresh(
            RefreshIntentServiceMaker.Mode.ONE_TIME,
            RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )
        // The previous resume's subscriptions are dropped, so they don't pile up.
        disposables.clear()
        completionObservable?.let {
            disposables.add(
                it
                    .filter { it.first.jobType == JobType.CLIENT_GET }
                    .doOnNext {
                        // A completed job carrying an Exception is rethrown so it reaches the
                        // error callback below, which ends this subscription until the next
                        // onResume; a null or non-Exception Throwable passes through and triggers
                        // a reload.
                        @Suppress("IMPLICIT_CAST_TO_ANY")
                        when (val second = it.second) {
                            is Exception -> throw second
                            else -> second
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Reading again after the job completes picks up what the client fetch
                            // stored, and the sales widget is updated from the same state.
                            fetchFromDatabase()
                            RennezoWidgetManager.updateSalesWidget(activity)
                        },
                        { complexExceptionReporter.errorDialog(activity, it) })
            )
        }
        // Reading immediately shows stored data without waiting for any job to complete.
        fetchFromDatabase()
    }

    fun setToolbar() {
        toolbarBuilder
            .clearMenu()
            .menu(R.menu.refresh_menu, {
                refreshIntentServiceMaker?.clientRefresh(
                    RefreshIntentServiceMaker.Mode.ONE_TIME,
                    RefreshIntentServiceMaker.Urgency.FORCE_QUEUE,
                    true
                )
                true
            })
            .withBackButton()
            .title(R.string.card_my_sales_numbers_title)
            .syncedWhenSubtitle(persistence.clientListCacheTime)
    }

    /**
     * Each call, from onResume or from a CLIENT_GET completion, replaces the previous database
     * subscription. The current one is disposed in onDestroyView.
     */
    fun fetchFromDatabase() {
        // Disposing the previous database subscription first keeps a single observation feeding
        // populate, so repeated calls don't render the list several times.
        databaseDisposable?.dispose()
        disposables.add(persistence
            .observe { salesElementList }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The toolbar is rebuilt on every emission so the synced subtitle reads the
                    // latest clientListCacheTime.
                    setToolbar()
                    populate(it)
                },
                { complexExceptionReporter.errorDialog(activity, it) })
            .also { databaseDisposable = it }
        )
    }

    fun populate(salesElements: List<SalesElement>) {
        configureAccountsByStatusCard(salesElements)

        configureAccountRegistrationsCard(salesElements)

        // Only secondary account owners see the note naming the responsible agent; for everyone
        // else the view is hidden.
        if (persistence.isSecondaryAccountOwner) {
            // A missing session or name becomes an empty string, so the formatted text still
            // renders.
            persistence.session?.userFullName.orEmpty().let { name ->
                val string = activity.getString(
                    R.string.all_numbers_indicate_accounts_where_user_is_the_responsible_agent,
                    name
                )

                // The cast requires spannableStringMaker to return a SpannableString.
                val spannableSting =
                    (spannableStringMaker.invoke(string) as SpannableString).apply {
                        // Bolds the first occurrence of the name: a name of 8 characters found at
                        // index 20 gives a span from 20 up to 28, end excluded.
                        val startPosition = toString().indexOf(name)
                        val endPosition = startPosition + name.length
                        setSpan(StyleSpan(Typeface.BOLD), startPosition, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }

                responsibleUserTextView?.let {
                    it.text = spannableSting
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            responsibleUserTextView?.visibility = View.GONE
        }
    }

    fun configureAccountsByStatusCard(salesElements: List<SalesElement>) {
        accountsByStatus?.let { accordionCardView ->
            accordionCardView.configureTitle(
                accordionCardView.context.getString(R.string.accounts_by_status),
                Color.BLACK
            )
            // ClientsAggregate summarises the whole list for the status tabs; picking a tab opens
            // the account list for that tab.
            ClientsAggregate(salesElements).let {
                accordionCardView.setAccountsByStatus(
                    it,
                    accordionCardView.context,
                    fun(status: AccountListByStatus.Tab) {
                        navigator.showScreen(fragmentMaker.accountListByStatus(status))
                    }
                )
                accordionCardView.visibility = View.VISIBLE
            }
        }
    }

    fun configureAccountRegistrationsCard(salesElements: List<SalesElement>) {
        // The clock is read once, so the week and month windows below share the same today.
        val nowUnixMillis = currentTimeProvider.invoke().toLong()

        accountRegistrations?.let { accordionCardView ->
            accordionCardView.configureTitle(
                accordionCardView.context.getString(R.string.account_registrations),
                Color.BLACK
            )

            // Units are keyed by registrationUuid, falling back to accountQid, so a registration
            // that appears in several sales elements is counted once and the last date seen wins.
            val registrationDateList = hashMapOf<String?, Iso8601Value?>()
            salesElements.forEach { salesElement ->
                salesElement.unitList.forEach { unit ->
                    registrationDateList[unit.registrationUuid ?: unit.accountQid] = unit.registrationDate
                }
            }

            // weekStartDate is the ISO Monday of the current week and weekEndDate the following
            // Monday; on a Thursday, for example, the window runs from the Monday three days
            // earlier through Sunday, with the end excluded.
            val weekStartDate = LocalDate(nowUnixMillis).dayOfWeek().withMinimumValue()
            val weekEndDate = weekStartDate.plusWeeks(1)
            var countThisWeek = 0
            // Entries with a null date or value are skipped here but still count toward
            // countTotal.
            registrationDateList.values.forEach {
                it?.value?.toLocalDate()?.let { date ->
                    if (date.isEqual(weekStartDate)
                        || (date.isAfter(weekStartDate) && date.isBefore(weekEndDate))
                    ) {
                        countThisWeek++
                    }
                }
            }

            // The month uses the same half-open window: from the first of this month up to, but
            // not including, the first of next month.
            val monthStartDate = LocalDate(nowUnixMillis).dayOfMonth().withMinimumValue()
            val monthEndDate = monthStartDate.plusMonths(1)
            var countThisMonth = 0
            registrationDateList.values.forEach {
                it?.value?.toLocalDate()?.let { date ->
                    if (date.isEqual(monthStartDate)
                        || (date.isAfter(monthStartDate) && date.isBefore(monthEndDate))
                    ) {
                        countThisMonth++
                    }
                }
            }
            // The total counts every distinct registration key, whether or not it has a date.
            val countTotal = registrationDateList.values.size

            accordionCardView.setAccountRegistrations(
                accordionCardView.context,
                {
                    // Tapping the card opens the per-product breakdown and passes the full sales
                    // list as a parcelable array under KEY_SALES_ELEMENT.
                    navigator.showScreen(
                        Navigator.Recipe(
                            arguments = Bundle().apply {
                                putParcelableArrayList(
                                    "KEY_SALES_ELEMENT",
                                    arrayListOf(*salesElements.toTypedArray())
                                )
                            },
                            constructor = FragmentConstructor.SALES_BY_PRODUCT,
                            recipeId = BaseFragment.getRecipeIdFor(SalesByProductFragment::class.java)
                        )
                    )
                },
                countThisMonth,
                countThisWeek,
                countTotal
            )
            accordionCardView.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing disposes both the database and the job subscriptions, so no callback touches views
     * after they are destroyed.
     */
    fun onDestroyView() {
        disposables.clear()
    }
}
