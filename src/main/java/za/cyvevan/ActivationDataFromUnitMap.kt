/*
 * Pairs a unitQid with an AceData for JSON, and can unpack the AceData from an
 * ActivationDataFromUnit.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class ActivationDataFromUnitMap(@SerializedName("unit_qid") private val unitQid: String? = null, @SerializedName("ace_data") private val aceData: AceData? = null) {
    constructor(unitQid: String, activationDataFromUnit: ActivationDataFromUnit) : this(unitQid, activationDataFromUnit.aceData)
}
