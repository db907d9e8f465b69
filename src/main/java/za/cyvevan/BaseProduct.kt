package za.cyvevan

import android.os.Parcelable
import za.zalneren.Persistence

/**
 * A template of fields for classes representing an add on product that may be metered
 */
interface BaseProduct : Parcelable {
    val qid: String?
    val name: String?
    val imageUrl: String?

    fun getType(persistence: Persistence): String? = qid?.let { persistence.getTypeByProductQid(it) }

    /**
     * False when qid is null or its type is unknown. Only a known type other than "nop" counts as
     * metered.
     */
    fun getIsMetered(persistence: Persistence): Boolean = getType(persistence)?.equals("nop") == false

    fun getSyncProtocolList(persistence: Persistence): List<SyncProtocol> =
            qid?.let { persistence.getSyncProtocolListByProductQid(it) } ?: emptyList()
}
