/*
 * Keeps a trade-in unit choice as a JSON-encoded UnitSelection string and reads it back with Gson
 * through parseValue. The withUpdatedInfo overloads build a selection from a unit and write it
 * into transientValue, while rebuild sets value from delegatedValue and clears the client value
 * and display settings. Display and fulfilment checks both go through parseValue, so they depend
 * on the stored JSON matching UnitSelection.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parcelize
import za.PhoneFormatter
import za.cyvevan.SyncProtocol
import za.cyvevan.Unit
import za.cyvevan.registration.UnitSelection
import za.dalvetec.cable.UnitIdentificationResult

@Parcelize
data class TradeInUnitSelectionField(
  @SerializedName("is_skipped") override val isSkipped: Boolean? = null,
  @SerializedName("is_optional") override val isOptional: Boolean? = null,
  @SerializedName("is_searchable") override val isSearchable: Boolean? = null,
  @SerializedName("attribute_qid") override val attributeQid: String? = null,
  @SerializedName("type") override val type: FormType? = null,
  @SerializedName("name") override val name: String? = null,
  @SerializedName("display_name") override val displayName: String? = null,
  @SerializedName("value") override val value: String? = null,
  @SerializedName("client_value") override val clientValue: String? = null,

  @Transient override val prospectValue: String? = null,
  @Transient override val transientValue: String? = null,
  @Transient private val resetProtocol: SyncProtocol? = null,
  @Transient override val valueId: Int? = null
) : FormField, Parcelable {
  /**
   * The no-argument constructor fixes the type and name and leaves every other property null.
   */
  constructor() : this(type = FormType.TRADE_IN_UNIT_SELECTION, name = "trade_in_unit")

  /**
   * Only a true skip flag survives, so both false and null become null.
   */
  override fun rebuild(gson: Gson): FormField = copy(
    value = delegatedValue,
    clientValue = null,
    isSkipped = if (isSkipped == true) true else null,
    displayName = null,
    isOptional = null,
    isSearchable = null
  )

  /**
   * With a null context both branches give null, so the title is then the empty string.
   */
  override fun shortTitle(context: Context?) =
    context?.getString(R.string.qualifying_unit_number) ?: context?.let { getDelegatedName(it) } ?: ""

  override fun displayableValue(
    context: Context,
    unused: String?,
    formatter: PhoneFormatter?,
    gson: Gson
  ): String {
    // A missing value or a missing account number both display as "-".
    val unitSelection = parseValue(gson)
    return unitSelection?.accountNumber ?: "-"
  }

  override fun delegatedCopy(
    clientValue: String?,
    isSkipped: Boolean?,
    prospectValue: String?,
    transientValue: String?,
    value: String?
  ) = copy(
    value = value,
    clientValue = clientValue,
    transientValue = transientValue,
    prospectValue = prospectValue,
    isSkipped = isSkipped
  )

  /**
   * The field counts as unanswered when there is no value or isAnswered is null.
   */
  override fun isFulfilled(gson: Gson) = parseValue(gson)?.isAnswered ?: false

  /**
   * Gives null when delegatedValue is null, and the TypeToken tells Gson the target type.
   */
  fun parseValue(gson: Gson) = delegatedValue?.let {
    gson.fromJson<UnitSelection?>(
      it,
      object : TypeToken<UnitSelection?>() {}.type
    )
  }

  fun withUpdatedInfo(
    identificationResult: UnitIdentificationResult,
    useIdentifier: Boolean,
    gson: Gson
  ): TradeInUnitSelectionField {
    val unit = identificationResult.unit
    val partialUnitSelection = UnitSelection(
      unit.defaultAccountNumber,
      unit.embedded?.product?.qid,
      unit.embedded?.product?.name,
      unit.qid,
      identificationResult.unitData.syncProtocol
    )

    // When set, the sync protocol is kept as resetProtocol instead of inside the stored selection.
    val syncProtocol: SyncProtocol?
    val unitSelection: UnitSelection
    // When false, the protocol stays inside the JSON and resetProtocol is set to null, clearing
    // any earlier one.
    if (useIdentifier) {
      syncProtocol = partialUnitSelection.syncProtocol
      unitSelection = partialUnitSelection.copy(syncProtocol = null)
    } else {
      syncProtocol = null
      unitSelection = partialUnitSelection
    }

    return copy(transientValue = gson.toJson(unitSelection), resetProtocol = syncProtocol)
  }

  /**
   * Passes no sync protocol and leaves resetProtocol as it was.
   */
  fun withUpdatedInfo(unit: Unit, gson: Gson) = copy(
    transientValue = gson.toJson(
      UnitSelection(
        unit.defaultAccountNumber,
        unit.embedded?.product?.qid,
        unit.embedded?.product?.name,
        unit.qid
      )
    )
  )
}
