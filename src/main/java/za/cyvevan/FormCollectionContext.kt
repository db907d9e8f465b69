/*
 * Holds the mutable state of one form-collection flow: the ordered form fields, the involved
 * units, and the group, prospect, client and task details. Callers walk the fields with nextField,
 * swap in edited copies with updateField, and read unit selections derived by parsing the
 * UnitNumbersField with the shared Gson. The activating unit comes from the involved units,
 * filtered by those selections plus the trade-in unit for transfer groups. clear resets the flow
 * state, but lastSelectedUnitPosition is reset only by cleanUnitSelectionAttributes.
 */
package za.cyvevan

import com.google.gson.Gson
import extensions.orFalse
import za.cyvevan.registration.BillingProperties
import za.cyvevan.registration.Group
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Registration
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.cyvevan.registration.fields.UnitNumbersField
import za.cyvevan.registration.fields.UserStub
import za.dalvetec.cable.UnitIdentificationResult

/**
 * The Gson instance is passed to every field parse and fulfilment check made here.
 */
class FormCollectionContext(val gson: Gson) {
    var involvedUnitList = emptyList<UnitIdentificationResult>()
        set(value) {
            field = value
        }
    var group: Group? = null
    var parentProspectLink: HalLink? = null
    var prospectQidForRegistration: String? = null
    var incompleteProspect: Prospect? = null
    var fieldList: List<FormField> = emptyList()
    var clientName: String? = null
    var clientLink: String? = null
    var clientQid: String? = null
    var asyncUuid: String? = null
    var qid: String? = null
    var userEntrySearchAndMatchFieldList = emptyList<FormField>()
    /**
     * Starts at -1 and returns to -1 through cleanUnitSelectionAttributes; clear does not touch
     * it.
     */
    var lastSelectedUnitPosition: Int = -1
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var responsibleAgent: UserStub? = null
    var startedWhen: Iso8601Value? = null
    var taskAssignee: Agent? = null
    var taskNote: String? = null
    var taskNumber: String? = null
    var taskTabName: String? = null
    var doneEnteringUnits = false
    var oldTask: za.cyvevan.presentation.Task? = null
    var unitConditionOptionQid: String? = null
    var unitConditionNote: String? = null
    var billingProperties: BillingProperties? = null
    var taskDueDate: Iso8601Value? = null
    var registrationInProgress: Registration? = null

    /**
     * Each flag depends only on whether its backing value is set, so clear turns all three off.
     */
    val isAsync get() = asyncUuid != null
    val isProspectConversion get() = prospectQidForRegistration != null
    val isProspectResubmission get() = parentProspectLink != null

    /**
     * Recomputed on every read. Example: with involved units A (non-metered) and B and no
     * selections, B is returned; if A is the only selection, no metered unit passes the filter and
     * A is returned as the first involved unit.
     */
    val activatingUnitIdentification: UnitIdentificationResult? get() {
        // Passing true includes fulfilled fields, so the unit selections are still read after that
        // field is filled.
        val finishedUnitNumbers =
            (nextField(true, FormType.UNIT_SELECTIONS) as? UnitNumbersField)?.parseValue(gson)
                ?.mapNotNull { it.unitQid } ?: emptyList()
        // Only transfer groups add the trade-in unit, and only when its parsed unitQid is
        // non-null.
        val tradeInValues = if (group?.isTransfer == true) {
            val tradeInUnitQid = (nextField(true, FormType.TRADE_IN_UNIT_SELECTION) as? TradeInUnitSelectionField)
                ?.parseValue(gson)?.unitQid
            if (tradeInUnitQid != null) listOf(tradeInUnitQid) else emptyList()
        } else emptyList()
        val selectedUnitQids = finishedUnitNumbers + tradeInValues
        // An empty selection list applies no filter, so every involved unit qualifies.
        val allGoodUnits =
            involvedUnitList.filter { selectedUnitQids.isEmpty() || it.unit.qid in selectedUnitQids }
        // Prefer a unit that is not non-metered, else fall back to the first involved unit
        return allGoodUnits.find { it.unit.embedded?.productVariant?.isNonMetered != true }
            ?: involvedUnitList.firstOrNull()
    }

    /**
     * Matches by instance type rather than FormType and takes the first such field.
     */
    private val unitNumberField: UnitNumbersField?
        get() = fieldList.firstOrNull { it is UnitNumbersField } as UnitNumbersField?

    val unitSelectionsList: List<UnitSelection>
        get() = unitNumberField?.parseValue(gson)?.toList() ?: emptyList()

    /**
     * True only when the parsed selections hold two or more entries.
     */
    val isMultiProductProspect: Boolean
        get() = unitSelectionsList.size > 1

    val isUnitSelectionListFulfilled: Boolean
        get() = unitNumberField?.isFulfilled(
            gson
        ).orFalse()

    /**
     * A field whose isSearchable is null counts as not searchable.
     */
    val currentSearchAndMatchFieldList: List<FormField>
        get() =
            fieldList.filter { it.isSearchable == true }

    fun clear() {
        asyncUuid = null
        billingProperties = null
        clientQid = null
        clientName = null
        clientLink = null
        fieldList = emptyList()
        group = null
        prospectQidForRegistration = null
        parentProspectLink = null
        incompleteProspect = null
        qid = null
        userEntrySearchAndMatchFieldList = emptyList()
        involvedUnitList = emptyList()
        responsibleAgent = null
        startedWhen = null
        taskAssignee = null
        taskNote = null
        taskNumber = null
        taskTabName = null
        oldTask = null
        unitConditionNote = null
        unitConditionOptionQid = null
        doneEnteringUnits = false
        taskDueDate = null
        registrationInProgress = null
    }

    /**
     * Only the last searchable field qualifies, matched by attributeQid and name; never for
     * conversion, resubmission or upgrade flows.
     */
    fun isEligibleForSearchMatch(current: FormField) =
        currentSearchAndMatchFieldList.lastOrNull()?.let {
            current.attributeQid == it.attributeQid && current.name == it.name
        }.orFalse() && !isProspectConversion && !isProspectResubmission &&
            group?.upgradeAction == null

    /**
     * With type null the type check always passes, so this returns the first unfulfilled field;
     * with includeFulFilled true and a type, it returns the first field of that type. It returns
     * null when nothing matches.
     */
    fun nextField(includeFulFilled: Boolean = false, type: FormType? = null) =
        fieldList.firstOrNull { field ->
            (includeFulFilled || !field.isFulfilled(gson)) && (type
                ?: field.type).let { it == field.type }
        }

    /**
     * A null attributeQid matches by name alone; otherwise both attributeQid and name must match.
     */
    fun nextField(attributeQid: String? = null, name: String?) =
        fieldList.firstOrNull { (attributeQid == null || (it.attributeQid == attributeQid)) && it.name == name }

    /**
     * Replaces every field whose name and attributeQid match with the given instance; a null
     * argument or a field with no match leaves the list unchanged, since nothing is appended.
     */
    fun updateField(field: FormField?) {
        field?.also {
            fieldList = fieldList.map { f ->
                if (f.name == it.name && f.attributeQid == it.attributeQid) field else f
            }
        }
    }

    /**
     * Returns null for any index outside the list, negative ones included.
     */
    fun fieldAt(i: Int) = fieldList.getOrNull(i)

    fun cleanUnitSelectionAttributes() {
        lastSelectedUnitPosition = -1
    }
}
