package za.ui.fragment.sync.application

import za.cyvevan.FormCollectionContext
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.registration.Registration
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.zalneren.Persistence

/**
 * What follows a registration made during unit identification (a trade-in makes one): its units
 * are activated in turn, then its account opens.
 */
interface PostRegistrationActivationHandler {
    fun handle(registration: Registration, unitInfoList: List<UnitIdentificationResult>)

    class Impl(
        private val formContext: FormCollectionContext?,
        private val fragmentMaker: FragmentMaker,
        private val navigator: Navigator?,
        private val persistence: Persistence,
        private val refreshMaker: RefreshIntentServiceMaker,
    ) : PostRegistrationActivationHandler {
        override fun handle(registration: Registration, unitInfoList: List<UnitIdentificationResult>) {
            val account = registration.embedded?.account
            account?.let { persistence.saveAccount(it) }
            formContext?.clear()
            account?.qid?.let { refreshMaker.accountRefresh(it) }
            val activations = registration.embedded?.activations?.items.orEmpty()
                .filter { it.transferState != Activation.TransferState.CONFIRMED }
            val units = ArrayList(activations.map { activation ->
                unitInfoList.lastOrNull { it.unit.qid == activation.embedded?.unit?.qid }?.copy(account = account)
                    ?: UnitIdentificationResult(account, activation.embedded?.unit!!, NumberUnitData(activation.embedded.unit.defaultAccountNumber.orEmpty()))
            })
            navigator?.showScreens(
                true,
                fragmentMaker.home(),
                if (activations.isEmpty()) fragmentMaker.accountDetails(account?.qid, account?.registrationUuid, alwaysFetch = true)
                else fragmentMaker.activationApplication(ArrayList(activations), 0, context = FragmentCreationContext.REGISTRATION_CONFIRM, unitInfoList = units),
            )
        }
    }
}
