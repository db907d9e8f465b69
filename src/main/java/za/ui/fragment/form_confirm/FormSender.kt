package za.ui.fragment.form_confirm

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RequestMaker
import za.brilera.AttributePersist
import za.cyvevan.BasePage
import za.cyvevan.FormCollectionContext
import za.cyvevan.Iso8601Value
import za.cyvevan.Order
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Registration
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.UserStub
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshHelper
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.OrderNavigation
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * Sends a confirmed form: a registration or prospect taken offline through the job queue (the
 * server gets it as soon as the network allows), a registration the server started back to it,
 * a merchant's registration as an order, and a client's edited field.
 */
class FormSender(
    private val activity: Activity,
    private val asyncActivationActor: AsyncActivationActor,
    private val asyncFormActor: AsyncFormActor,
    private val confirmButton: Button?,
    private val context: Context,
    private val exceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val gson: Gson,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val queue: RefreshHelper,
    private val requestMaker: RequestMaker,
    private val timeReader: OfflineTimeReader,
) : OrderNavigation {
    val disposables = CompositeDisposable()

    private val responsibleUser: UserStub?
        get() = formCollectionContext.responsibleAgent ?: persistence.session?.user?.let {
            UserStub(firstName = it.firstName, isPrimary = true, lastName = it.lastName, qid = it.qid, username = it.email)
        }

    private fun requestFields(): BasePage<FormField> =
        BasePage(FormField.rebuildForRequest(formCollectionContext.fieldList, gson).orEmpty())

    fun sendRegistration() {
        val registration = Registration(
            embedded = Registration.Embedded(group = formCollectionContext.group, fields = BasePage(formCollectionContext.fieldList)),
            isAsync = formCollectionContext.isAsync,
            qid = formCollectionContext.qid,
            state = Registration.State.INCOMPLETE,
            uuid = formCollectionContext.asyncUuid,
            responsibleUserStub = responsibleUser,
            clientQid = formCollectionContext.clientQid,
            prospectQid = formCollectionContext.prospectQidForRegistration,
        )
        when {
            persistence.session?.isMerchant == true -> send(
                requestMaker.post<Order>("orders", registration.forRequest(), Order::class.java)
            ) { order ->
                formCollectionContext.qid = order.qid
                val paybillNumbers = ArrayList<Parcelable>(persistence.session?.organization?.paybillNumbers?.values.orEmpty())
                statedOrder(navigator, fragmentMaker, Bundle().apply { putParcelable("KEY_ORDER", order) }, paybillNumbers)
            }
            // Taken offline: the activation is made here and the registration waits in the queue.
            formCollectionContext.isAsync -> send(
                timeReader.getTimeStream(context).map { time ->
                    asyncFormActor.finishRegistration(asyncActivationActor, context, registration, formCollectionContext.involvedUnitList, time)
                        .also { confirmed ->
                            val uuid = formCollectionContext.asyncUuid
                            queue.queue(persistence, JobType.REGISTRATION_PUT, confirmed.forRequest(), uuid, uuid, userStub = confirmed.responsibleUserStub)
                            persistence.saveRegistration(confirmed, uuid)
                        }
                }
            ) { activate(it) }
            else -> send(
                requestMaker.put<Registration>(
                    "registrations/${formCollectionContext.asyncUuid ?: formCollectionContext.qid}",
                    registration.copy(state = Registration.State.CONFIRMED).forRequest(),
                    Registration::class.java
                ).doOnSuccess { persistence.saveRegistration(it, formCollectionContext.asyncUuid) }
            ) { activate(it) }
        }
    }

    private fun Registration.forRequest() = copy(embedded = embedded?.copy(fields = requestFields()))

    /** The new account's units are activated one after another, starting with the first. */
    private fun activate(registration: Registration) {
        val activations = ArrayList(registration.embedded?.activations?.items.orEmpty())
        val units = ArrayList(formCollectionContext.involvedUnitList)
        navigator?.showScreens(
            true,
            fragmentMaker.home(),
            fragmentMaker.activationApplication(activations, 0, context = FragmentCreationContext.REGISTRATION_CONFIRM, unitInfoList = units)
        )
    }

    /** The prospect waits in the queue and shows among the prospects at once. */
    fun sendProspect() {
        val now = Iso8601Value(System.currentTimeMillis())
        val uuid = formCollectionContext.asyncUuid
        val prospect = Prospect(
            clientQid = formCollectionContext.clientQid,
            clientName = formCollectionContext.clientName
                ?: formCollectionContext.fieldList.firstOrNull { it.type == FormType.CUSTOMER_NAME }?.delegatedValue,
            embedded = Prospect.Embedded(fields = requestFields(), group = formCollectionContext.group),
            links = formCollectionContext.parentProspectLink?.let { Prospect.ProspectLinks(parent = it) },
            formCompletedWhen = now,
            formStartedWhen = formCollectionContext.startedWhen ?: now,
            submittedWhen = now,
            userStubList = listOfNotNull(responsibleUser),
            uuid = uuid,
        )
        send(Single.fromCallable {
            asyncFormActor.finishProspect(context, persistence.session?.defaultPhoneRegion.orEmpty(), prospect).also {
                queue.queue(persistence, JobType.PROSPECT_PUT, it, uuid, uuid, userStub = responsibleUser)
                persistence.saveProspects(listOf(it), uuid)
                persistence.saveResubmission(it)
            }
        }) {
            formCollectionContext.clear()
            navigator?.showScreens(true, fragmentMaker.home(), fragmentMaker.prospectDetails(prospectUuid = uuid))
        }
    }

    /** The client's edited answers go to the server, which answers with the client as it now is. */
    fun sendClientEdit(clientQid: String?) {
        send(AttributePersist(context, requestMaker, persistence).persist(clientQid!!, formCollectionContext.fieldList)) { client ->
            formCollectionContext.clear()
            navigator?.showScreens(true, fragmentMaker.clientDetails(true, client.name, client.qid, null))
        }
    }

    private fun <T : Any> send(request: Single<T>, onSent: (T) -> Unit) {
        confirmButton?.isEnabled = false
        navigator?.showLoadingScreen()
        disposables.add(
            request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ ->
                    navigator?.hideLoadingScreen()
                    confirmButton?.isEnabled = true
                }
                // A send cancelled as the screen pauses leaves the form to be confirmed again.
                .doOnDispose {
                    navigator?.hideLoadingScreen()
                    confirmButton?.isEnabled = true
                }
                .subscribe(onSent) { exceptionReporter.errorDialog(activity, it) }
        )
    }
}
