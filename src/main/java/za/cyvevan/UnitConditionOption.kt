/*
 * Holds one unit-condition option read through Gson and passed between Android components as a
 * Parcelable. The companion turns a condition code into user-facing text, and the instance method
 * applies it to the option's own fields.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcelable

import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UnitConditionOption(
    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("is_default")
    val isDefault: Boolean? = null,

    @SerializedName("organization_qid")
    val organizationQid: String? = null,

    @SerializedName("qid")
    val qid: String? = null,

    @SerializedName("value")
    val value: String? = null,
) : Parcelable {
    companion object {
        /**
         * Known codes map to fixed localized strings and ignore displayName; any other code,
         * including null, falls back to displayName, and only a null result there becomes the
         * unknown-condition string. For example, "FAULTY" with displayName "Broken" gives the
         * condition_faulty text, while an unlisted code with a null displayName gives
         * condition_unknown.
         */
        fun getDisplayNameFromValue(context: Context, value: String?, displayName: String?): String {
            return when (value) {
                "DECOMMISSIONED" -> {
                    context.getString(R.string.condition_decommissioned)
                }
                "REFURBISHED" -> {
                    context.getString(R.string.condition_refurbished)
                }
                "NEW" -> {
                    context.getString(R.string.condition_new)
                }
                "REPAIRED" -> {
                    context.getString(R.string.condition_repaired)
                }
                "IN_REPAIR" -> {
                    context.getString(R.string.condition_in_repair)
                }
                "NEEDS_INSPECTION" -> {
                    context.getString(R.string.condition_needs_inspection)
                }
                "FAULTY" -> {
                    context.getString(R.string.condition_faulty)
                }
                else -> {
                    displayName
                }
            } ?: getUnknownDisplayName(context)
        }

        fun getUnknownDisplayName(context: Context): String =
            context.getString(R.string.condition_unknown)
    }

    /**
     * Uses this option's own value and displayName, so it never returns null.
     */
    fun getDisplayName(context: Context): String =
        getDisplayNameFromValue(context, value, displayName)
}
