/*
 * Lists the sync protocols a unit can use, each tied to an activation transfer state: the cable
 * and Bluetooth protocols map to CONFIRMED, KEYCODE to UNCONFIRMED. The companion parses protocol
 * names and picks or classifies lists of protocols.
 */
package za.cyvevan

import java.util.Locale

import za.cyvevan.activation.Activation
import za.cyvevan.activation.Activation.TransferState
import za.cyvevan.activation.Activation.TransferState.CONFIRMED
import za.cyvevan.activation.Activation.TransferState.UNCONFIRMED

enum class SyncProtocol(val transferState: Activation.TransferState) {
    CABLE_ACE(CONFIRMED),
    CABLE_LEGACY(CONFIRMED),
    BLUETOOTH_OMNIPAY(CONFIRMED),
    KEYCODE(UNCONFIRMED),
    UNKNOWN(TransferState.UNKNOWN);

    val isCable get() = this in listOf(CABLE_LEGACY, CABLE_ACE)

    companion object {
        val SUPPORTED = listOf(KEYCODE, BLUETOOTH_OMNIPAY, CABLE_ACE, CABLE_LEGACY)

        // Parsing ignores case, and a null or unmatched name yields UNKNOWN instead of throwing.
        fun parse(name: String?): SyncProtocol {
            val uppercaseName = name?.toUpperCase(Locale.ENGLISH) ?: "UNKNOWN"
            return try {
                valueOf(uppercaseName)
            } catch (e: Exception) {
                UNKNOWN
            }
        }

        // Drops unsupported entries such as UNKNOWN and returns the first non-null list that still
        // has entries. For example, ([UNKNOWN], [KEYCODE]) gives [KEYCODE]; if no list qualifies,
        // the result is empty.
        fun findBest(vararg lists: List<SyncProtocol>?): List<SyncProtocol> {
            lists.filterNotNull()
                    .map { it.filter { protocol -> protocol in SUPPORTED } }
                    .firstOrNull { it.isNotEmpty() }?.apply { return this }

            return emptyList()
        }

        // True for one protocol or for exactly two cable ones, e.g. [CABLE_ACE, CABLE_LEGACY]; an
        // empty list gives false.
        fun isSingleConnection(list: List<SyncProtocol>): Boolean = (list.size == 2 && list.all {
            it.isCable
        }) || list.size == 1

        // isSingleConnection runs first, so an empty list returns false before list[0] can throw.
        fun isJustKeycode(list: List<SyncProtocol>): Boolean =
                isSingleConnection(list) && list[0] == KEYCODE
    }
}
