/*
 * Gson maps a stock unit transfer response onto this model, pairing each field with its JSON key
 * through SerializedName. Every field is nullable and defaults to null, so a key missing from the
 * JSON leaves that field null. Outside the class, only result, accountNumber and embedded can be
 * read. The companion builds the query value for the embedded resources that the Embedded class
 * receives.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class StockUnitTransfer(
    /**
     * The result of the request
     */
    @SerializedName("result")
    val result: Result? = null,
    @SerializedName("receiver_qid")
    private val receiverQid: String? = null,
    @SerializedName("receiver_first_name")
    private val receiverFirstName: String? = null,
    @SerializedName("receiver_last_name")
    private val receiverLastName: String? = null,
    @SerializedName("receiver_username")
    private val receiverUsername: String? = null,
    @SerializedName("sender_qid")
    private val senderQid: String? = null,
    @SerializedName("sender_first_name")
    private val senderFirstName: String? = null,
    @SerializedName("sender_last_name")
    private val senderLastName: String? = null,
    /**
     * The account's displayed number
     */
    @SerializedName("account_number")
    val accountNumber: String? = null,
    @SerializedName("product_display_name")
    private val productDisplayName: String? = null,
    @SerializedName("_embedded")
    val embedded: Embedded? = null,
    @SerializedName("effective_when")
    private val effectiveWhen: Iso8601Value? = null
) {
    /**
     * Joined once, when the companion is first loaded, into
     * "unit.za:product,unit.za:product_variant,stock_unit_status.unit.za:product,stock_unit_status.unit.za:product_variant".
     */
    companion object {
        /**
         * The list of embedded resources requested in the query.
         */
        val embeddedQueryParameterValue: String = listOf(
            "unit.za:product",
            "unit.za:product_variant",
            "stock_unit_status.unit.za:product",
            "stock_unit_status.unit.za:product_variant"
        ).joinToString(",")
    }

    /**
     * Holds the "_embedded" block, and each entry stays null if the response leaves it out.
     */
    class Embedded(
        @SerializedName("za:stock_unit_status")
        val stockUnitStatus: StockUnitStatus? = null,
        @SerializedName("za:unit")
        val unit: Unit? = null
    )

    /**
     * This is the result of the Stock Unit transfer.
     *
     * Sample return:
     * "result": "SUCCESS"
     */
    enum class Result {
        /**
         * Gson matches these constants by name against the JSON string, such as "SUCCESS", so
         * renaming one breaks parsing. A string that matches no constant gives a null result, not
         * UNKNOWN.
         */
        FAILED_RECEIVER_CANNOT_ACCEPT,
        FAILED_SENDER_NOT_OWNER,
        FAILED_UNIT_ALREADY_ADDED,
        FAILED_UNIT_ALREADY_OWNED,
        FAILED_UNIT_ALREADY_REGISTERED,
        FAILED_UNIT_NOT_IN_STOCK,
        FAILED_UNIT_NOT_IN_TRANSIT,
        FAILED_WRONG_RECEIVER,
        SUCCESS,
        UNKNOWN
    }
}
