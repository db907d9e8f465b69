package za.cyvevan

import com.google.gson.annotations.SerializedName

/**
 * An auxiliary object that is used to hold the SyncProtocol for a specific unit QID.
 */
class SyncProtocolMap(
    @SerializedName("unit_qid")
    private val unitQid: String? = null,
    @SerializedName("sync_protocol")
    private val syncProtocol: SyncProtocol? = null,
)
