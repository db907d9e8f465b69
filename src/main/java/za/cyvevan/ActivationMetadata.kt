/*
 * Records, for one unitQid, when an activation takes effect and its transfer state, read from
 * JSON.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import za.cyvevan.activation.Activation

class ActivationMetadata(
    @SerializedName("unit_qid") val unitQid: String,
    @SerializedName("effective_when") private val effectiveWhen: DateTime,
    @SerializedName("transfer_state") private val transferState: Activation.TransferState
)
