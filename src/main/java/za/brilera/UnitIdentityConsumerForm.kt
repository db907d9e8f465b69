package za.brilera

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

import za.RennezoAgentApp
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.SupportCodeExtra
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.registration.Group
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.UnitNumbersField
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.queue.RefreshIntentServiceMaker
import za.pelnemex.OfflineTimeReader
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * A unit identified for a registration or prospect form. The first unit of a registration starts
 * the form (RegistrationCreator); a further unit is checked (UnitEligibilityConsumer), written into
 * the form's unit selections and the form goes on to its next field.
 */
interface UnitIdentityConsumerForm : FormDriver {
    val asyncActivationActor: AsyncActivationActor
    val asyncFormActor: AsyncFormActor
    val creationContext: FragmentCreationContext?
    val formCollectionContext: FormCollectionContext?
    val gson: Gson
    val refreshIntentServiceMaker: RefreshIntentServiceMaker

    /** The unit a registration starts from: it must be the product the form or prospect names. */
    fun getTransformerFirstUnit(): ObservableTransformer<Any, Any>

    /** A further unit (or a qualifying one) of the form. */
    val transformerMoreUnits: ObservableTransformer<Any, Any>

    /**
     * The form started online: the server checks the unit when the registration is sent, so the
     * phone's offline checks are left out. Offline this fails as a bad network does.
     */
    fun zippedRequest(formCollectionContext: FormCollectionContext?, creationContext: FragmentCreationContext?, isFirstUnit: Boolean): Observable<List<Any>> =
        Observable.fromCallable {
            if (!RennezoAgentApp.networkMonitor.isOnline()) throw ActivatorException(SupportCode.COMMUNICATION_EXCEPTION)
            asyncFormActor.startForm(
                context = context,
                clientIdentifier = formCollectionContext?.clientQid,
                gson = gson,
                formCollectionContext = formCollectionContext!!,
                prospectIdentifier = formCollectionContext.prospectQidForRegistration,
            )
            listOf<Any>()
        }

    /** A unit whose condition the group does not register is refused. */
    fun ensureUnitConditionOk(group: Group?, isUnitReset: Boolean, prospectQid: String?, conditionOptionQid: String?, productQid: String?) {
        if (group?.isUnitConditionOptionOkForRegistration(isUnitReset, conditionOptionQid, productQid) == false) {
            throw ActivatorException(
                SupportCode.REGISTRATION_RESTRICTED,
                SupportCodeExtra("{\"condition_option_qid\":\"$conditionOptionQid\"}", persistence),
            )
        }
    }

    fun launchAccountDetails(result: UnitIdentificationResult) {
        formCollectionContext?.clear()
        navigator?.showScreens(true, fragmentMaker.home(), fragmentMaker.accountDetails(result, alwaysFetch = true))
    }

    /** The unit of an activation, as a keycode unit known by its number. */
    fun keycodeResult(activation: Activation) = activation.embedded?.unit!!.let {
        UnitIdentificationResult(activation.embedded.account, it, NumberUnitData(it.defaultAccountNumber.orEmpty()))
    }

    class Impl(
        hostActivity: Activity,
        override val asyncActivationActor: AsyncActivationActor,
        override val asyncFormActor: AsyncFormActor,
        exceptionReporter: ComplexExceptionReporter,
        override val context: Context,
        override val creationContext: FragmentCreationContext?,
        override val formCollectionContext: FormCollectionContext?,
        private val arguments: Bundle,
        creator: FragmentMaker,
        override val gson: Gson,
        override val navigator: Navigator?,
        networkUtils: NetworkUtils,
        override val persistence: Persistence,
        refreshService: RefreshIntentServiceMaker,
        requestMaker: RequestMaker,
        timeReader: OfflineTimeReader,
        private val unitSelection: UnitSelection? = null,
    ) : UnitIdentityConsumerForm {
        override val fragmentMaker = creator
        override val refreshIntentServiceMaker = refreshService

        override fun getTransformerFirstUnit() = ObservableTransformer<Any, Any> { upstream ->
            @Suppress("UNCHECKED_CAST")
            upstream.map { it as List<UnitIdentificationResult> }
                .doOnNext(UnitIdentificationConsumer(this, formCollectionContext?.prospectQidForRegistration.orEmpty(), unitSelection))
                .flatMap(
                    RegistrationCreator(
                        this, formCollectionContext?.clientQid, formCollectionContext?.clientName,
                        formCollectionContext?.prospectQidForRegistration ?: arguments.getString("KEY_PROSPECT_QID"),
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    navigator?.hideLoadingScreen()
                    showNextRegistrationScreen(formCollectionContext)
                }.cast(Any::class.java)
        }

        override val transformerMoreUnits: ObservableTransformer<Any, Any>
            get() = ObservableTransformer { upstream ->
                val field = formCollectionContext?.nextField(true, FormType.UNIT_SELECTIONS)
                @Suppress("UNCHECKED_CAST")
                upstream.map { it as List<UnitIdentificationResult> }
                    .doOnNext(
                        UnitEligibilityConsumer(
                            arguments.getStringArray("KEY_PRODUCT_QID_LIST")?.toList().orEmpty(),
                            this,
                            if (creationContext?.isQualifyingUnit == true) formCollectionContext?.nextField(true, FormType.TRADE_IN_UNIT_SELECTION) else field,
                            formCollectionContext?.unitSelectionsList,
                        )
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { results ->
                        val result = results.first()
                        val context = formCollectionContext
                        if (context != null && field is UnitNumbersField && creationContext?.isQualifyingUnit != true) {
                            val selections = field.parseValue(gson)
                            val position = context.lastSelectedUnitPosition.takeIf { it in selections.indices }
                                ?: selections.indexOfFirst { !it.isAnswered && it.productQid == result.unit.productQid }
                            context.updateField(field.withUpdatedInfo(result, position, gson))
                        }
                        context?.involvedUnitList = context?.involvedUnitList.orEmpty() + result
                        navigator?.hideLoadingScreen()
                        if (creationContext?.isProspect == true) showNextProspectScreen(context) else showNextRegistrationScreen(context)
                        results
                    }
            }
    }
}
