/*
 * Bluetooth Omnipay unit data that Gson parses and that can be parcelled, carrying a hardware id
 * and Omnipay data.
 */
package za.cyvevan.activation.unit_data

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

import za.cyvevan.OmnipayData
import za.cyvevan.SyncProtocol

@Parcelize
data class OvBluetoothUnitData(
    @SerializedName("hardware_id")
    override val hardwareId: String,

    @SerializedName("omnipay_data")
    val omnipayData: OmnipayData
) : SignedUnitData {
    /**
     * Computed getter with no backing field, so the value is always BLUETOOTH_OMNIPAY and is never
     * read from JSON.
     */
    override val syncProtocol: SyncProtocol
        get() = SyncProtocol.BLUETOOTH_OMNIPAY
}
