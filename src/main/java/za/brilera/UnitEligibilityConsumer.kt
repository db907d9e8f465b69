/*
 * Validates the first unit identification result against the current form. It throws an
 * ActivatorException with a support code at the first rule broken and returns normally when all
 * rules pass. The checks run in order: product membership, the trade-in unit match during
 * conversion, the group's own state check, stock in transit, duplicates when adding more units,
 * and finally the unit condition.
 */
package za.brilera

import com.privorix.agent.R
import io.reactivex.rxjava3.functions.Consumer
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.cyvevan.StockUnitStatus
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext

class UnitEligibilityConsumer(
    private val productQidList: List<String>,
    private val form: UnitIdentityConsumerForm,
    private val field: FormField?,
    private val numberList: List<UnitSelection>?,
) : Consumer<List<UnitIdentificationResult>> {

    override fun accept(items: List<UnitIdentificationResult>) {
        val unitIdentificationResult = items[0]
        // An empty productQidList rejects every unit. In a qualifying-unit context the mismatch is
        // reported as a trade-in problem. Otherwise the message names the first listed product: a
        // list of [A, B] with a scanned C gives the wrong-unit text with A's name, or the generic
        // text when A is not among the group's products.
        if (unitIdentificationResult.unit.productQid !in productQidList) {
            if (form.creationContext?.isQualifyingUnit == true) {
                throw ActivatorException(SupportCode.PRODUCT_INELIGIBLE_FOR_TRADE_IN)
            }
            val registeredProductQid = productQidList.getOrNull(0)
            val registeredProduct =
                form.formCollectionContext?.group?.embedded?.products?.items?.find { it.qid == registeredProductQid }?.name
            val message = registeredProduct
                ?.let { form.context?.getString(R.string.wrong_unit_body, it) }
                ?: form.context?.getString(R.string.wrong_unit_unknown_type_body)
            throw ActivatorException(SupportCode.WRONG_UNIT, body = message)
        }
        if (form.creationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
            // When field is not a TradeInUnitSelectionField, trade is null, so the comparison
            // fails for any unit with a non-null qid.
            val trade = (field as? TradeInUnitSelectionField)?.parseValue(form.persistence.mapper.gson)
            if (unitIdentificationResult.unit.qid != trade?.unitQid) {
                throw ActivatorException(
                    SupportCode.WRONG_UNIT,
                    body = form.context?.getString(R.string.wrong_unit_body, trade?.accountNumber),
                )
            }
        }
        form.formCollectionContext?.group?.ensureValidState(
            context = form.context,
            fragmentCreationContext = form.creationContext,
            account = unitIdentificationResult.account,
            qualifyingProduct = unitIdentificationResult.unit.embedded?.product,
        )

        // Only the first stock record for the default account number is checked, and a null
        // account number throws NullPointerException.
        if (form.persistence.getStockByNumber(listOf(unitIdentificationResult.unit.defaultAccountNumber!!)).getOrNull(0)?.state == StockUnitStatus.State.IN_TRANSIT) {
            throw ActivatorException(SupportCode.UNIT_IN_TRANSIT)
        }

        if (form.creationContext == FragmentCreationContext.REGISTRATION_MORE_UNITS) {
            if (numberList != null) {
                // Null account numbers are skipped. For example, selections with numbers 111, null
                // and 222 reject a unit whose default number is 111 or 222.
                val registeredAccountNumberList: MutableList<String?> = ArrayList()
                for (selection in numberList) {
                    val accountNumber = selection.accountNumber
                    if (accountNumber != null) {
                        registeredAccountNumberList.add(accountNumber)
                    }
                }
                if (registeredAccountNumberList.contains(unitIdentificationResult.unit.defaultAccountNumber)) {
                    throw ActivatorException(SupportCode.REPEATED_UNIT)
                }
            }
        }

        val group = form.formCollectionContext?.group
        form.ensureUnitConditionOk(
            group,
            false,
            form.formCollectionContext?.prospectQidForRegistration,
            unitIdentificationResult.unit.conditionOptionQid,
            unitIdentificationResult.unit.productQid,
        )
    }
}
