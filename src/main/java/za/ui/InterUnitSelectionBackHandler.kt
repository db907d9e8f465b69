/*
 * Decides whether back is handled during unit selection. As a side effect, it may step the form
 * back one unit: this happens when unit identification is on top in a registration qualifying or
 * more-units context. It then passes the index of the last selection matching the last involved
 * unit's default account number to withTargetUndone, saves that field and drops the unit from
 * involvedUnitList.
 */
package za.ui

import com.google.gson.Gson
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.UnitNumbersField

interface InterUnitSelectionBackHandler : PostUnitSelectionBackHandler {
    override val creationContext: FragmentCreationContext?
    val formContext: FormCollectionContext?
    override val navigator: Navigator?
    val gson: Gson

    /**
     * Each read may step back a unit, so reading this twice per back press steps back twice.
     */
    override val handlesBackPress: Boolean
        get() {
            val formContext = formContext
            val field = formContext?.nextField(true, FormType.UNIT_SELECTIONS) as? UnitNumbersField

            if (field != null && formContext != null) {
                val navigator = navigator
                if (navigator?.isUnitIdentificationAtStackTop() == true && listOf(
                        FragmentCreationContext.REGISTRATION_QUALIFYING_UNIT,
                        FragmentCreationContext.REGISTRATION_MORE_UNITS
                    ).contains(creationContext)
                ) {
                    // last() throws on an empty list; when no selection matches, indexOfLast
                    // passes −1 on.
                    val unit = formContext.involvedUnitList.last().unit
                    val selections = field.parseValue(gson)
                    val targetIndex = selections.indexOfLast { it.accountNumber == unit.defaultAccountNumber }
                    formContext.updateField(field.withTargetUndone(targetIndex, gson))
                    val units = formContext.involvedUnitList.toMutableList()
                    units.removeAt(units.size - 1)
                    formContext.involvedUnitList = units
                }
            }

            val navigator = navigator
            // True only when group selection is on top and the parent handler agrees.
            return navigator?.isGroupSelectionAtStackTop() == true && super.handlesBackPress
        }

    class Impl(
        override val creationContext: FragmentCreationContext?,
        override val formContext: FormCollectionContext?,
        override val navigator: Navigator?,
        override val gson: Gson
    ): InterUnitSelectionBackHandler
}
