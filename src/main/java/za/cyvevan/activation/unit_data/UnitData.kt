/*
 * Parcelable unit data that reports which sync protocol it uses.
 */
package za.cyvevan.activation.unit_data

import android.os.Parcelable
import za.cyvevan.SyncProtocol

interface UnitData : Parcelable {
    val syncProtocol: SyncProtocol
}
