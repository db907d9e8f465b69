package za.cyvevan.activation.unit_data

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import za.cyvevan.SyncProtocol

/**
 * A unit known only by its account number, as typed or scanned; it is activated by keycode.
 */
@Parcelize
data class NumberUnitData(
    @SerializedName("account_number") val accountNumber: String
) : UnitData {
    override val syncProtocol: SyncProtocol
        get() = SyncProtocol.KEYCODE
}
