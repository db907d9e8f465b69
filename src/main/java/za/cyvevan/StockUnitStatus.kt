/*
 * Models one stock unit read from JSON through Gson and derives display and filtering data from
 * it: owner and receiver names, a state label, a sort rank for a user, and whether a per-product
 * time limit admits it. State pairs each known status with colour, icon and string resources, and
 * parses free text with a fallback to UNKNOWN. The companion folds a list of units into
 * per-product summary rows. Parcelling carries only some fields: embedded, lastUpdated and
 * receiverUsername are not written, and timestamps travel as long millisecond values.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import java.util.Locale
import za.miratra.orZero

class StockUnitStatus(
    @SerializedName(value = "_embedded") val embedded: Embedded? = null,
    @SerializedName(value = "account_number") val accountNumber: String? = null,
    @SerializedName(value = "last_sent_when") val lastSentWhen: Iso8601Value? = null,
    @Transient val lastUpdated: Long? = null,
    @SerializedName(value = "owner_first_name") val ownerFirstName: String? = null,
    @SerializedName(value = "owner_last_name") val ownerLastName: String? = null,
    @SerializedName(value = "owner_qid") val ownerQid: String? = null,
    @SerializedName(value = "owner_updated_when") val ownerUpdatedWhen: Iso8601Value? = null,
    @SerializedName(value = "product_display_name") val productDisplayName: String = "",
    @SerializedName(value = "product_image_url") val productImageUrl: String? = null,
    @SerializedName(value = "qid") val qid: String? = null,
    @SerializedName(value = "rank") private val rank: Long = 0,
    @SerializedName(value = "receiver_qid") val receiverQid: String? = null,
    @SerializedName(value = "receiver_first_name") val receiverFirstName: String? = null,
    @SerializedName(value = "receiver_last_name") val receiverLastName: String? = null,
    @SerializedName(value = "receiver_username") val receiverUsername: String? = null,
    @SerializedName(value = "state") val state: State? = null,
) : Parcelable {
    class Embedded(
        @SerializedName("za:unit") val unit: Unit?,
    )

    /**
     * UNKNOWN takes the -1 default for every resource id, so code that reads its resources gets -1
     * rather than a real id.
     */
    enum class State(
        val backgroundColorId: Int = -1,
        val iconId: Int = -1,
        val stringId: Int = -1,
        val strokeColorId: Int = -1,
        val textColorId: Int = -1,
    ) {
        IN_STOCK(
            backgroundColorId = R.color.tertiary_lighter,
            iconId = R.drawable.ic_checked_board,
            stringId = R.string.stock_in_stock,
            strokeColorId = R.color.primary_lighter,
            textColorId = R.color.tertiary_default,
        ),
        IN_TRANSIT(
            backgroundColorId = R.color.warning_lightest,
            iconId = R.drawable.ic_swap_horizontal,
            stringId = R.string.stock_in_transit,
            strokeColorId = R.color.warning_default,
            textColorId = R.color.warning_dark,
        ),
        SOLD(
            backgroundColorId = R.color.primary_lightest,
            iconId = R.drawable.ic_client,
            stringId = R.string.stock_with_client,
            strokeColorId = R.color.primary_default,
            textColorId = R.color.primary_dark,
        ),
        UNKNOWN;

        companion object {
            /**
             * Null becomes "UNKNOWN", and other input is upper-cased with Locale.ENGLISH so that
             * "in_transit" resolves to IN_TRANSIT whatever the device locale. The exception
             * valueOf throws for any other name is caught and turned into UNKNOWN.
             */
            fun parse(value: String?) = try {
                valueOf((value ?: "UNKNOWN").uppercase(Locale.ENGLISH))
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }

    val ownerFullName: String
        get() = nameMaker(ownerFirstName, ownerLastName)

    /**
     * Joins both names with one space when both are non-empty, uses whichever one is present
     * otherwise, and returns "-" when both are null or empty. For example, ("Ann", null) gives
     * "Ann".
     */
    private fun nameMaker(first: String?, last: String?): String {
        return when {
            !first.isNullOrEmpty() && !last.isNullOrEmpty() -> "$first $last"
            !first.isNullOrEmpty() -> first
            !last.isNullOrEmpty() -> last
            else -> "-"
        }
    }

    val receiverFullName: String
        get() = nameMaker(receiverFirstName, receiverLastName)

    val stateDisplayNameTextID: Int
        get() = when (state) {
            State.IN_STOCK -> R.string.stock_in_stock
            State.IN_TRANSIT -> R.string.stock_in_transit
            State.SOLD -> R.string.stock_with_client
            else -> R.string.unknown
        }

    /**
     * The checks run in order, so an IN_STOCK unit gets 2 whoever its receiver is. An IN_TRANSIT
     * unit whose receiverQid is null or belongs to another user falls through to 3. The result is
     * not stored in rank.
     */
    fun computeRank(userQid: String): Long {
        // 2 for units in stock, 1 for units in transit to the given user, 3 for everything else.
        return if (state === State.IN_STOCK) {
            2
        } else if (userQid == receiverQid && state === State.IN_TRANSIT) {
            1
        } else {
            3
        }
    }

    /**
     * A unit without ownerUpdatedWhen is rejected even when no limit applies. A missing map or
     * missing entry means no limit. Otherwise a unit passes when its time is at or before the
     * limit: 1000 passes against a limit of 1000, and 1001 fails.
     */
    fun isAllowedByLimit(stockLimits: MutableMap<String, Long>?): Boolean {
        val limit = stockLimits?.get(productDisplayName)
        val updatedWhen = ownerUpdatedWhen ?: return false
        return limit == null || updatedWhen.asMillis <= limit
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qid)
        parcel.writeString(accountNumber)
        parcel.writeString(productDisplayName)
        parcel.writeString(ownerQid)
        parcel.writeString(ownerFirstName)
        parcel.writeString(ownerLastName)
        parcel.writeString(receiverQid)
        parcel.writeString(receiverFirstName)
        parcel.writeString(receiverLastName)
        // Zero stands for an absent timestamp, and createFromParcel maps 0 back to null.
        parcel.writeLong(lastSentWhen?.value?.millis.orZero())
        parcel.writeLong(ownerUpdatedWhen?.value?.millis.orZero())
        // A null state is written as an empty string, which the reader turns back into null.
        // Non-null states travel as their enum name and return through State.parse.
        parcel.writeString(state?.toString() ?: "")
        parcel.writeString(productImageUrl)
        parcel.writeLong(rank)
    }

    companion object {
        /**
         * Keeps only units owned by userQid, or none at all when userQid is null. It then groups
         * them by product display name and makes one row per product, holding the unit count and
         * the first unit's image URL. Rows sort by count descending, with ties broken by name
         * ascending. For example, counts A=2, B=5, C=2 give B, A, C.
         */
        fun createSummaryFrom(stockStatusList: MutableList<StockUnitStatus>, userQid: String?): MutableList<StockSummaryRow> {
            val groups = mutableListOf<StockUnitStatus>().also { filtered ->
                stockStatusList.forEach filter@{ item: StockUnitStatus ->
                    if (item.ownerQid != userQid || userQid == null) return@filter
                    filtered.add(item)
                }
            }.groupBy { item -> item.productDisplayName }

            return groups.map { group ->
                StockSummaryRow(productDisplayName = group.key, count = group.value.size, productImageUrl = group.value.getOrNull(index = 0)?.productImageUrl)
            }.sortedWith { lhs, rhs ->
                if (lhs.count == rhs.count) lhs.productDisplayName.compareTo(rhs.productDisplayName)
                else if (lhs.count > rhs.count) -1
                else 1
            }.toMutableList()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<StockUnitStatus> {
            override fun newArray(size: Int): Array<StockUnitStatus?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): StockUnitStatus {
                // Reads fields in the order writeToParcel writes them. The !! on
                // productDisplayName matches a value written from a non-null property.
                return StockUnitStatus(
                    qid = source.readString(),
                    accountNumber = source.readString(),
                    productDisplayName = source.readString()!!,
                    ownerQid = source.readString(),
                    ownerFirstName = source.readString(),
                    ownerLastName = source.readString(),
                    receiverQid = source.readString(),
                    receiverFirstName = source.readString(),
                    receiverLastName = source.readString(),
                    lastSentWhen = source.readLong().takeIf { it != 0L }?.let(::Iso8601Value),
                    ownerUpdatedWhen = source.readLong().takeIf { it != 0L }?.let(::Iso8601Value),
                    state = source.readString()?.takeIf { it.isNotEmpty() }?.let(State.Companion::parse),
                    productImageUrl = source.readString(),
                    rank = source.readLong(),
                )
            }
        }
    }
}
