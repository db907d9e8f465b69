/*
 * Turns the first unit identification result into a new, incomplete registration, and signals
 * success downstream only as an empty list. One Observable.create block runs the eligibility
 * checks, starts the form, builds the Registration and writes its values into
 * form.formCollectionContext before emitting. Any failure there switches to a deferred
 * form.zippedRequest. If that fallback fails with a bad-network error, the first error is reported
 * instead of the fallback's own.
 */
package za.brilera

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import za.miratra.isBadNetwork
import za.cyvevan.BasePage
import za.cyvevan.registration.Registration
import za.cyvevan.registration.fields.UserStub
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext

class RegistrationCreator(
    private val form: UnitIdentityConsumerForm,
    private val clientQid: String?,
    private val clientName: String?,
    private val prospectQid: String?,
) : Function<List<UnitIdentificationResult>, ObservableSource<List<Any>>> {

    override fun apply(_result: List<UnitIdentificationResult>): ObservableSource<List<Any>> {
        // An empty list throws here, inside apply and before the observable exists, so the error
        // fallback below does not cover it.
        val result = _result[0]
        return Observable.create<Registration> {
            // Exceptions thrown in this block, including from the !! on context and
            // formCollectionContext, go to onError and trigger the fallback; the steps run in
            // order and stop at the first failure.
            form.asyncActivationActor.isEligibleAsync(FragmentCreationContext.REGISTRATION, result.unitData)
            form.asyncFormActor.isEligibleAsyncRegistration(
                form.formCollectionContext?.group?.qid,
                prospectQid,
                result.unit,
            )
            form.asyncFormActor.startForm(
                context = form.context!!,
                clientIdentifier = clientQid,
                gson = form.gson,
                formCollectionContext = form.formCollectionContext!!,
                prospectIdentifier = prospectQid,
            )
            val persistence = form.persistence
            val user = persistence.session?.user
            val embedded = Registration.Embedded(
                group = form.formCollectionContext?.group,
                fields = BasePage(form.formCollectionContext?.fieldList.orEmpty()),
            )
            // The responsible user is the form's agent when set. Otherwise it is a stub built from
            // the session user, with null fields when there is no session.
            val registration = Registration(
                embedded = embedded,
                state = Registration.State.INCOMPLETE,
                responsibleUserStub = form.formCollectionContext?.responsibleAgent ?: UserStub(
                    firstName = user?.firstName,
                    lastName = user?.lastName,
                    qid = user?.qid,
                    username = user?.email,
                ),
            )
            // The context is updated before onNext, so anything reacting to the emission already
            // sees the new qid, agent, fields, group and client details.
            form.formCollectionContext?.qid = registration.qid
            form.formCollectionContext?.responsibleAgent = registration.responsibleUserStub
            form.formCollectionContext?.fieldList = registration.fields
            form.formCollectionContext?.group = registration.embedded?.group
            form.formCollectionContext?.clientQid = clientQid
            form.formCollectionContext?.clientName = clientName
            form.formCollectionContext?.prospectQidForRegistration = prospectQid
            // Exactly one value is emitted; the map below discards it, so subscribers get only an
            // empty list as the success signal.
            it.onNext(registration)
            it.onComplete()
        }.map(RegistrationToEmptyList).onErrorResumeNext { upstreamError ->
            Observable.defer { form.zippedRequest(form.formCollectionContext, form.creationContext, true) }
                .onErrorResumeNext { error -> Observable.error(if (error.isBadNetwork) upstreamError else error) }
        }
    }
}
