package za.ui.fragment

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.DateTime

import za.LocationReader
import za.RennezoAgentApp
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.Account
import za.cyvevan.Iso8601Value
import za.cyvevan.Payment
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.NumberUnitData
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshHelper
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.sollelor.PaygClockHourMoneyConsumer
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncPaymentActor
import za.zalneren.Persistence

/**
 * Confirms a payment on the account of the identified units. Online the server takes it (once: the
 * payment's uuid names it) and answers with the units' activations; offline it is queued and each
 * unit gets a keycode made from a reservation. The units are then activated one by one.
 */
class PaymentConfirmation(
    private val activity: Activity,
    private val amount: String,
    private val amountTextView: TextView,
    private val asyncActivationActor: AsyncActivationActor,
    private val asyncPaymentActor: AsyncPaymentActor,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val confirmButton: Button,
    private val context: Context,
    private val fragmentMaker: FragmentMaker,
    private val gson: Gson,
    private val locationReader: LocationReader,
    private val navigator: Navigator?,
    private val networkUtils: NetworkUtils,
    private val paygClockHourMoneyConsumer: PaygClockHourMoneyConsumer,
    private val category: String?,
    private val paymentUuid: String,
    private val persistence: Persistence,
    private val postscriptTextView: TextView,
    private val requestMaker: RequestMaker,
    private val subtitleTextView: TextView,
    private val timeReader: OfflineTimeReader,
    private val titleTextView: TextView,
    private val unitIdentities: ArrayList<UnitIdentificationResult>,
) : DisposableHolder by DisposableHolder.Impl() {

    /** The account as the phone holds it now, else as it was identified. */
    private val account: Account?
        get() = unitIdentities.firstOrNull()?.account?.let { persistence.getAccountByIdentifier(it.qid, it.registrationUuid) ?: it }

    fun onResume() {
        val account = account
        titleTextView.setText(R.string.confirm_payment)
        subtitleTextView.text = account?.let { context.getString(R.string.account_with_number, it.getPresentableNumber(context)) }
        amountTextView.text = account?.currency?.format(amount) ?: amount
        val online = RennezoAgentApp.networkMonitor.isOnline()
        postscriptTextView.text = listOfNotNull(
            category?.let { context.getString(R.string.payment_category_with_name, it) },
            if (online) null else context.getString(R.string.offline_payment_postscript),
        ).joinToString("\n")
        postscriptTextView.visibility = if (postscriptTextView.text.isEmpty()) View.GONE else View.VISIBLE
        confirmButton.isEnabled = true
        confirmButton.setOnClickListener { confirm(online) }
    }

    private fun confirm(online: Boolean) {
        val account = account ?: return
        confirmButton.isEnabled = false
        navigator?.showLoadingScreen()
        disposables.add(
            timeReader.getTimeStream(context)
                .flatMap { time -> if (online) sendPayment(account, time.millis) else queuePayment(account, time.millis) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::activate) {
                    navigator?.hideLoadingScreen()
                    confirmButton.isEnabled = true
                    complexExceptionReporter.errorDialog(activity, it)
                }
        )
    }

    private fun body(account: Account, now: Long, activations: List<Activation> = emptyList()) = mapOf(
        "amount" to amount,
        "category" to category,
        "effective_when" to Iso8601Value(now),
        "account_qid" to account.qid,
        "account_registration_uuid" to account.registrationUuid,
        "activations" to activations.mapNotNull { activation ->
            activation.activationDataToUnit?.keycodeData?.let {
                mapOf("unit_qid" to activation.embedded?.unit?.qid, "keycode" to it.keycode, "message_id" to it.messageId)
            }
        },
    )

    private fun sendPayment(account: Account, now: Long): Single<Pair<Account?, List<Activation>>> =
        requestMaker.put<Payment>("payments/$paymentUuid", body(account, now), Payment::class.java).map { payment ->
            persistence.savePayment(payment, paymentUuid)
            (payment.embedded?.account ?: account) to payment.embedded?.activations?.items.orEmpty()
        }

    /**
     * The account as the server will make it, a keycode for each unit from its reservations, and
     * the payment queued for when the network returns.
     */
    private fun queuePayment(account: Account, now: Long): Single<Pair<Account?, List<Activation>>> = Single.fromCallable {
        unitIdentities.forEach { asyncActivationActor.isEligibleAsync(FragmentCreationContext.PAYMENT_CONFIRM, it.unitData) }
        asyncPaymentActor.isEligibleAsync(account, amount)
        val paid = paygClockHourMoneyConsumer.recordDownPayment(account, amount.toBigDecimal(), amount.toBigDecimal(), DateTime(now))
        val activations = paid.embedded?.units?.items.orEmpty().map {
            asyncActivationActor.createActivation(paid, FragmentCreationContext.PAYMENT_CONFIRM, now, it)
        }
        val updated = activations.lastOrNull { it.activationDataToUnit != null }?.embedded?.account ?: paid
        persistence.saveAccount(updated)
        activations.forEach { activation ->
            activation.activationDataToUnit?.keycodeData?.let { persistence.markReservationUsed(it.messageId, activation.embedded?.unit?.qid!!) }
        }
        RefreshHelper(RennezoAgentApp.elapsedTimeMaker, gson, context.applicationContext).queue(
            persistence, JobType.PAYMENT_PUT, body(account, now, activations),
            groupRequest = account.registrationUuid ?: account.qid,
            deduplicationKey = paymentUuid,
        )
        updated to activations
    }

    /** Each activation the units still need, in turn; with none, the account. */
    private fun activate(result: Pair<Account?, List<Activation>>) {
        val (account, activations) = result
        navigator?.hideLoadingScreen()
        val pending = activations.filter { it.transferState != Activation.TransferState.CONFIRMED }
        val units = ArrayList(pending.map { activation ->
            val unit = activation.embedded?.unit
            unitIdentities.firstOrNull { it.unit.qid == unit?.qid }?.let { it.copy(account = account, unit = unit ?: it.unit) }
                ?: UnitIdentificationResult(account, unit!!, NumberUnitData(unit.defaultAccountNumber.orEmpty()))
        })
        if (pending.isEmpty()) navigator?.showScreens(true, fragmentMaker.accountDetails(account?.qid, account?.registrationUuid))
        else navigator?.showScreen(fragmentMaker.activationApplication(ArrayList(pending), 0, context = FragmentCreationContext.PAYMENT, unitInfoList = units))
    }
}
