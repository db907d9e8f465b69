/*
 * Validates the first scanned unit for a prospect's registration and, when every check passes,
 * makes it the only involved unit in the form context. It rejects a unit of the wrong product, a
 * unit already tied to an account, a unit whose stock is in transit and a unit that fails the
 * condition check, throwing ActivatorException at the first failure.
 */
package za.brilera

import com.privorix.agent.R
import extensions.orFalse
import io.reactivex.rxjava3.functions.Consumer
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.cyvevan.BaseProduct
import za.cyvevan.Product
import za.cyvevan.StockUnitStatus
import za.cyvevan.registration.FlexibleProduct
import za.cyvevan.registration.UnitSelection
import za.dalvetec.cable.UnitIdentificationResult

class UnitIdentificationConsumer(
    private val form: UnitIdentityConsumerForm,
    private val prospectQid: String,
    private val unit: UnitSelection?,
) : Consumer<List<UnitIdentificationResult>> {

    override fun accept(_result: List<UnitIdentificationResult>) {
        val result = _result[0]
        val persistence = form.persistence
        val prospect = persistence.getProspectByIdentifier(prospectQid)
        var registeredProduct: FlexibleProduct? = prospect?.selectedFlexibleProductList?.firstOrNull()
        val fieldProduct: Product? = form.formCollectionContext?.group?.embedded?.products?.items?.firstOrNull()
        val isFlexible = form.formCollectionContext?.group?.isFlexibleProductType.orFalse()
        // The expected product is the group's first product, or else the prospect's first flexible
        // product. For a multi-product prospect or a flexible group, the selected unit's product
        // replaces both.
        var product: BaseProduct? = fieldProduct ?: registeredProduct
        var registeredProductQid: String? = product?.qid
        var registeredProductName: String? = product?.name.orEmpty()
        if (form.formCollectionContext?.isMultiProductProspect.orFalse() || isFlexible) {
            registeredProductQid = unit?.productQid
            registeredProductName = unit?.productName.orEmpty()
        }
        // With no expected product qid the product check is skipped; for example, a flexible group
        // with a null unit selection accepts any product.
        if (registeredProductQid != null && registeredProductQid != result.unit.productQid) {
            val wrongUnitMessage = form.context?.getString(R.string.wrong_unit_body, registeredProductName)
            throw ActivatorException(SupportCode.WRONG_UNIT, body = wrongUnitMessage)
        }
        // Units that already carry an account are rejected before the stock lookup.
        if (result.account != null) {
            throw ActivatorException(SupportCode.NEW_CLIENT_UNIT_REGISTERED)
        }
        // A null default account number throws NullPointerException here.
        val stock = persistence.getStockByNumber(listOf(result.unit.defaultAccountNumber!!)).getOrNull(0)
        if (stock?.state == StockUnitStatus.State.IN_TRANSIT) {
            throw ActivatorException(SupportCode.UNIT_IN_TRANSIT)
        }
        val group = form.formCollectionContext?.group
        form.ensureUnitConditionOk(
            group,
            true,
            form.formCollectionContext?.prospectQidForRegistration,
            result.unit.conditionOptionQid,
            result.unit.productQid,
        )

        // the scanned unit becomes the only involved unit
        form.formCollectionContext?.involvedUnitList = listOf(result)
    }
}
