/*
 * Parcelable data class that Gson fills from the snake_case JSON keys for PAYG state, last valid
 * code and remaining paid days. The remaining days value is kept as a String, and all three fields
 * are private.
 */
package za.cyvevan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

import za.dalvetec.bluetooth.OvProtocol

@Parcelize
data class OmnipayData(
        @SerializedName("payg_state")
        private val paygState: OvProtocol.PaygState,
        @SerializedName("last_valid_code")
        private val lastValidCode: String,
        @SerializedName("remaining_days_paid")
        private val remainingDaysPaid: String
) : Parcelable
