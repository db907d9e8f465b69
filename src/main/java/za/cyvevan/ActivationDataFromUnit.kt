/*
 * Carries an optional AceData under "ace_data", and can copy it from an AceUnitData.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.unit_data.AceUnitData

class ActivationDataFromUnit(
    @SerializedName("ace_data") val aceData: AceData? = null
) {
    constructor(aceUnitData: AceUnitData) : this(aceUnitData.aceData)

}
