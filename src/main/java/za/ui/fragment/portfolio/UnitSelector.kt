package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import za.RequestMaker
import za.cyvevan.BaseProduct
import za.cyvevan.FormCollectionContext
import za.cyvevan.SyncProtocol
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.UnitSelectionWrapper
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.zalneren.Persistence

/**
 * The products of a registration with several, each waiting for its unit: a tapped product has its
 * unit identified in any way the product allows.
 */
class UnitSelector(
    private val inProgress: Prospect?,
    private val formCollectionContext: FormCollectionContext?,
    private val fragmentManager: Activity,
    private val context: Context,
    private val requestMaker: RequestMaker,
    private val fragmentMaker: FragmentMaker,
    private val navigator: Navigator?,
    private val persistence: Persistence,
) {
    /** Each selection with its product from the form's group and its place among them. */
    fun wrapUnitSelections(unitSelections: List<UnitSelection>): List<UnitSelectionWrapper> {
        val products = formCollectionContext?.group?.embedded?.products?.items.orEmpty()
        return unitSelections.mapIndexed { index, unit ->
            UnitSelectionWrapper(unit, products.firstOrNull { it.qid == unit.productQid }, index, unitSelections.size)
        }
    }

    fun showNextScreenForSingleUnit(
        product: BaseProduct?,
        prospectQid: String,
        creationContext: FragmentCreationContext?,
        unitWrapper: UnitSelectionWrapper,
    ) {
        formCollectionContext?.lastSelectedUnitPosition = unitWrapper.order
        val protocols = product?.getSyncProtocolList(persistence).orEmpty()
        val answered = formCollectionContext?.unitSelectionsList.orEmpty().filter { it.isAnswered }.mapNotNull { it.accountNumber }
        navigator?.showScreen(
            fragmentMaker.syncProtocolScreen(
                context = creationContext ?: FragmentCreationContext.REGISTRATION_MORE_UNITS,
                syncProtocolList = protocols.ifEmpty { listOf(SyncProtocol.KEYCODE) },
                alreadySelectedUnitList = answered,
                unitConditionList = formCollectionContext?.group?.embedded?.registrationUnitConditionOptions?.items?.mapNotNull { it.qid },
                clientQid = formCollectionContext?.clientQid ?: inProgress?.clientQid,
                groupQid = formCollectionContext?.group?.qid,
                productImageUrl = product?.imageUrl,
                productName = product?.name ?: unitWrapper.unit.productName,
                productQidList = listOfNotNull(product?.qid ?: unitWrapper.unit.productQid),
                prospectQid = prospectQid.ifEmpty { null },
                unitSelectionWrapper = unitWrapper,
            )
        )
    }
}
