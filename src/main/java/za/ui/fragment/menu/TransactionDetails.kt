/*
 * Shows the details of one transaction. On resume it shows a loading screen, loads the transaction
 * from persistence on an IO thread and fills the views on the main thread: a top card, an optional
 * bottom card for a related reversal or original, a banner and a footnote. While resumed it also
 * listens for completed hub jobs of four types. It reloads after each successful job and shows an
 * error dialog after each failed one. Both subscriptions go into the delegated disposable holder,
 * which onPause clears, so each onResume should be matched by an onPause.
 */
package za.ui.fragment.menu

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.Account
import za.cyvevan.Transaction
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedChip
import za.ui.card.PairedInfo
import za.ui.card.PairedSpanned
import za.ui.card.PairedText
import za.ui.dialog.DialogBuilder

/**
 * The three nullable identifiers are passed together to the persistence lookup. The cards, banner,
 * footnote and toolbar are supplied by the caller and only configured here.
 */
class TransactionDetails(
    private val activity: Activity,
    private val bannerCardView: BannerCardView,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val dialogBuilder: DialogBuilder,
    private val fragmentMaker: FragmentMaker,
    private val footnote: TextView,
    private val isRightToLeft: Boolean,
    private val itemPosition: Int,
    private val navigator: Navigator,
    private val paymentPutUuid: String?,
    private val persistence: Persistence,
    private val registrationPutUuid: String?,
    private val bottomDetailsCard: AccordionCardView,
    private val toolbarBuilder: ToolbarBuilder,
    private val topDetailsCard: AccordionCardView,
    private val transactionQid: String?
) : DisposableHolder by DisposableHolder.Impl() {

    /**
     * The loading screen is shown before the first load. fetchFromDatabase hides it on both
     * success and error.
     */
    fun onResume() {
        navigator.showLoadingScreen()
        fetchFromDatabase()
        listenForCompletedJobs()
    }

    fun onPause() {
        clear()
    }

    /**
     * The lookup runs on Schedulers.io() and the results are handled on the main thread, because
     * the handlers touch views. The result of the lookup is asserted non-null with !!.
     */
    private fun fetchFromDatabase() {
        disposables.add(
            persistence.observe {
                getTransactionByIdentifier(paymentPutUuid, registrationPutUuid, transactionQid)!!
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe(
                    { transaction: Transaction ->
                        navigator.hideLoadingScreen()
                        // The account is looked up only when the embedded user note carries an
                        // account stub. Any missing link in the safe-call chain leaves account
                        // null, and then no click-through to account details is installed.
                        val embedded = transaction.embedded
                        val userTransactionNote = embedded?.userTransactionNote
                        val accountStub = userTransactionNote?.account
                        val account = if (accountStub == null) null
                        else persistence.getAccountByIdentifier(accountStub.qid, accountStub.registrationUuid)

                        updateUI(transaction, account)
                    }
                ) { throwable: Throwable ->
                    navigator.hideLoadingScreen()
                    // The loading screen is hidden on the error path too, so a failed load does
                    // not leave it showing behind the dialog.
                    complexExceptionReporter.errorDialog(activity, throwable)
                }
        )
    }

    private fun listenForCompletedJobs() {
        // Without a completion stream the screen shows only the first load and is never refreshed
        // by jobs.
        if (completionObservable != null) {
            val types = arrayOf(
                JobType.PAYMENT_PUT,
                JobType.REGISTRATION_PUT,
                JobType.SESSION_GET,
                JobType.TRANSACTION_GET
            )
            // Jobs whose type is not one of the four are dropped. A successful job adds a new
            // database subscription through fetchFromDatabase. A failed job shows its Throwable in
            // an error dialog and does not reload.
            disposables.add(
                completionObservable.filter { completed: Pair<HubActionJob, Throwable?> ->
                    types.any { type: JobType -> type == completed.first.jobType }
                }.subscribe { completed: Pair<HubActionJob, Throwable?> ->
                    if (completed.second == null) {
                        fetchFromDatabase()
                    } else {
                        complexExceptionReporter.errorDialog(activity, completed.second!!)
                    }
                }
            )
        }
    }

    /**
     * Builds the rows in a fixed order: ids, provider, dates, type, amount, account chip, source,
     * remittance rows and note. Then it hands them to the card. When reversal is true, the stub is
     * the related transaction: the amount sign flips, the stub's own display name is used, and the
     * account and source rows depend on isRefund instead of isPayment.
     */
    private fun addCard(
        view: AccordionCardView,
        async: Boolean,
        transaction: Transaction,
        stub: Transaction.TransactionStub,
        reversal: Boolean = false
    ) {
        val rows = mutableListOf<PairedInfo>()
        val entryQid = stub.entityQid
        if (entryQid != null) {
            val qid = context.getString(R.string.transaction_id)
            rows.add(
                PairedText(
                    name = qid,
                    textIsSelectable = true,
                    value = entryQid
                )
            )
        }
        val provider = stub.provider
        val transactionId = provider?.transactionId
        if (transactionId != null) {
            rows.add(
                PairedText(
                    name = context.getString(R.string.provider_transaction_id),
                    textIsSelectable = true,
                    value = transactionId
                )
            )
        }
        val displayName = provider?.displayName
        if (displayName != null) {
            rows.add(
                PairedText(
                    name = context.getString(R.string.provider),
                    textIsSelectable = false,
                    value = displayName
                )
            )
        }
        // createdWhen must be non-null here. In async mode the label gets an asterisk, which the
        // footnote set in updateUI explains.
        rows.add(
            PairedText(
                name = context.getString(if (async) R.string.date_synced_asterisk else R.string.date),
                textIsSelectable = false,
                value = stub.createdWhen!!.getLocalizedDateTime("yyyy-MM-dd HH:mm")
            )
        )
        // Async rows add a second date taken from effectiveWhen, which must also be non-null in
        // that case.
        if (async) {
            rows.add(
                PairedText(
                    name = context.getString(R.string.date_recorded_asterisk),
                    textIsSelectable = false,
                    value = stub.effectiveWhen!!.getLocalizedDateTime("yyyy-MM-dd HH:mm")
                )
            )
        }
        val display = if (reversal) stub.getFullDisplayName(context, transaction)
                      else transaction.getFullDisplayName(context)
        val typeDrawable = transaction.getTypeDrawable(context)
        val typeLabel = context.getString(R.string.type)
        val typeRow = if (typeDrawable == null) {
            PairedText(
                name = typeLabel,
                textIsSelectable = false,
                value = display
            )
        } else {
            // The two leading spaces give the icon a slot: the ImageSpan replaces index 0 and the
            // second space leaves a gap. For example, "Payment" becomes "  Payment" with the icon
            // over the first character.
            val spannable = SpannableString("  $display")
            // The bounds are the intrinsic size times 0.7, truncated. A 24x24 drawable is drawn at
            // 16x16, since 24 * 0.7 = 16.8.
            val scale = 0.7
            typeDrawable.setBounds(0, 0,
                (typeDrawable.intrinsicWidth * scale).toInt(),
                (typeDrawable.intrinsicHeight * scale).toInt()
            )
            spannable.setSpan(ImageSpan(typeDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            PairedSpanned(null, false, typeLabel, false, spannable)
        }
        rows.add(typeRow)
        val balanceDelta = transaction.userBalanceDelta
        if (balanceDelta != null) {
            val currency = transaction.currency
            // For the reversal card the user balance delta is negated. A delta of 50.0 is shown as
            // -50.0. The colour ints are ARGB: -0x10000 is opaque red for negative amounts, and
            // -0x1000000 is opaque black otherwise.
            val delta = balanceDelta.asDouble * if (reversal) -1 else +1
            rows.add(
                PairedText(
                    name = context.getString(R.string.amount),
                    textIsSelectable = true,
                    value = currency?.format(delta).toString(),
                    valueColor = if (delta < 0) -0x10000 else -0x1000000
                )
            )
        }
        // The account chip needs both this flag and an embedded account. It is skipped when the
        // presentable number is empty.
        val isRefund = if (reversal) transaction.isRefund else transaction.isPayment
        val account = transaction.embedded?.userTransactionNote?.account
        if (isRefund && account != null) {
            val number = account.getPresentableNumber(context)
            if (number.isNotEmpty()) {
                rows.add(
                    PairedChip(account.state, context.getString(R.string.account), number)
                )
            }
        }
        if (isRefund) {
            val source = stub.sourceDisplayName
            if (!source.isNullOrEmpty()) {
                rows.add(
                    PairedText(
                        name = context.getString(R.string.source),
                        textIsSelectable = false,
                        value = source
                    )
                )
            }
        }
        // Remittance rows appear only when the commission is strictly positive and a fiat amount
        // exists. Both values are formatted with the transaction's currency.
        val credit = stub.remittanceCreditCommission
        val rate = stub.remittanceFiatAmount
        if (credit != null && credit.asDouble > 0.0 && rate != null) {
            val currency = transaction.currency
            rows.add(
                PairedText(
                    name = context.getString(R.string.remittance_amount),
                    textIsSelectable = false,
                    value = currency?.format(rate.asDouble).toString()
                )
            )
            rows.add(
                PairedText(
                    name = context.getString(R.string.credit_commission),
                    textIsSelectable = false,
                    value = currency?.format(credit.asDouble).toString()
                )
            )
        }
        if (stub.note?.isNotEmpty() == true) {
            var note: String? = stub.note.toString()
            // Move the text after the last separator to its own line and show separators as "|||"
            if (note!!.contains("⦀")) {
                // Example: "a⦀b⦀c" has its last separator at index 3 and becomes "a|||b|||", a
                // line break, then "c". If the separator is the last character, as in "a⦀", no
                // line break is added and the result is "a|||".
                val sb = StringBuilder()
                val last = note.lastIndexOf("⦀")
                if (last < note.length - 1) {
                    sb.append(note.substring(0, last + 1))
                    sb.append(System.getProperty("line.separator"))
                    sb.append(note.substring(last + 1, note.length))
                } else {
                    sb.append(note)
                }
                note = sb.toString().replace("⦀", "|||")
            }
            rows.add(
                PairedText(
                    name = context.getString(R.string.note),
                    textIsSelectable = true,
                    value = note!!
                )
            )
        }
        // Each call replaces the card's rows, so repeated reloads do not stack rows.
        view.setInfo(null, isRightToLeft, pairs = rows)
    }

    private fun updateUI(transaction: Transaction, account: Account?) {
        setupToolbar(transaction)
        val isPayment = transaction.isPayment
        // Only payments can be async on the top card. This flag drives the asterisk date labels
        // there and, with relatedIsAsync, the footnote.
        val isAsync = isPayment && transaction.isVisiblyAsync
        topDetailsCard.configureTitle(context.getString(R.string.transaction_details))
        addCard(topDetailsCard, isAsync, transaction, transaction.toStub())
        // A reversed transaction links to its reversal, and a reversal links back to its original.
        // isReversed is nullable, so it is compared with true.
        val relatedTransaction = when {
            transaction.isReversed == true -> transaction.embedded?.userTransactionNote?.reversal
            transaction.isReversal -> transaction.embedded?.userTransactionNote?.original
            else -> null
        }
        // The related card uses async date labels only when the main transaction is a refund and
        // the related stub is itself visibly async.
        val relatedIsAsync = transaction.isRefund && relatedTransaction != null &&
            relatedTransaction.isVisiblyAsync
        if (relatedTransaction != null) {
            bottomDetailsCard.visibility = View.VISIBLE
            bottomDetailsCard.configureTitle(relatedTransaction.getDisplayName(context, transaction))
            addCard(bottomDetailsCard, relatedIsAsync, transaction, relatedTransaction, true)
            if (transaction.isReversed == true) {
                bannerCardView.setText(
                    R.string.transaction_reversed,
                    relatedTransaction.createdWhen!!.getLocalizedDateTime("yyyy-MM-dd")
                )
                // The reversed banner and the reversal banner use opposite flipping: here the
                // flipped reply icon is chosen for right-to-left layouts, while below the flipped
                // reply-all icon is chosen for left-to-right.
                bannerCardView.setIcon(
                    if (isRightToLeft)
                        R.drawable.ic_reply_black_15dp_vertical_flip
                    else
                        R.drawable.ic_reply_black_15dp
                )
                bannerCardView.visibility = View.VISIBLE
            } else if (transaction.isReversal) {
                // A stringId of 0 marks a reversal of none of the three known kinds, and in that
                // case the banner is hidden.
                val stringId = when {
                    transaction.isRefund -> R.string.payment_transaction_reversal
                    transaction.isReverseRemittance -> R.string.remittance_transaction_reversal
                    transaction.isReverseCreditAdjustment -> R.string.adjustment_transaction_reversal
                    else -> 0
                }
                if (stringId == 0) {
                    bannerCardView.visibility = View.GONE
                } else {
                    bannerCardView.setText(
                        stringId,
                        relatedTransaction.createdWhen!!.getLocalizedDateTime("yyyy-MM-dd")
                    )
                    bannerCardView.setIcon(
                        if (isRightToLeft)
                            R.drawable.ic_reply_all_black_15dp
                        else
                            R.drawable.ic_reply_all_black_15dp_vertical_flip
                    )
                    bannerCardView.visibility = View.VISIBLE
                }
            } else bannerCardView.visibility = View.GONE
        } else if (transaction.isUnsynced) {
            // The unsynced warning is shown only when there is no related transaction. Tapping the
            // banner opens the sync dialog.
            bannerCardView.visibility = View.VISIBLE
            bannerCardView.setText(R.string.transaction_sync_warning)
            bannerCardView.setAsyncStyle()
            bannerCardView.setOnClickListener { _: View? ->
                bannerCardView.showSyncDialog(activity, navigator, dialogBuilder)
            }
        } else {
            bannerCardView.visibility = View.GONE
        }
        // The bottom card is made visible in the branch above. It is hidden here whenever there is
        // no related transaction.
        if (relatedTransaction == null) {
            bottomDetailsCard.visibility = View.GONE
        }
        // The footnote explains the asterisk labels, so it is shown only when either card used
        // async dates.
        footnote.visibility = if (isAsync || relatedIsAsync) View.VISIBLE else View.GONE
        // The account click target is the card whose rows show the account chip: the top card for
        // payments and the bottom card for refunds. Other transaction types get no click listener.
        if (account != null) {
            val showAccount = View.OnClickListener { _: View? ->
                navigator.showScreen(FragmentMaker().accountDetails(account.qid, account.registrationUuid))
            }
            if (transaction.isPayment) {
                topDetailsCard.setOnClickListener(showAccount)
            } else if (transaction.isRefund) {
                bottomDetailsCard.setOnClickListener(showAccount)
            }
        }
    }

    private fun setupToolbar(transaction: Transaction) {
        // The menu is cleared first so that items from an earlier build do not remain. The
        // subtitle shows when the transactions cache was last synced.
        toolbarBuilder.clearMenu()
        toolbarBuilder.withBackButton()
            .title(transaction.getDisplayName(context))
            .syncedWhenSubtitle(persistence.transactionsCacheTime)
    }

    /**
     * The back press is always consumed. It shows the balance fragment at the stored item position
     * instead of popping back.
     */
    fun handlesBackPress(): Boolean {
        navigator.showScreens(true, fragmentMaker.balanceFragment(true, itemPosition))
        return true
    }
}
