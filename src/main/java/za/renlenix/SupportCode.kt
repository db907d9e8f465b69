/*
 * Maps support codes for errors to the title and body of a user-facing dialog. Each enum constant
 * pairs a numeric code with a title string resource and, for all but one constant, a lambda that
 * builds the body text. The companion resolves a SupportMetadata in a fixed order: the context's
 * own supportCode, then the first reason that carries one, then the errorCode read as a constant
 * name. It builds a SupportCodeExtra from the same metadata in a separate step. A caller passes
 * that extra to body(), where a few lambdas read JSON from it through the Gson instance reached
 * via Persistence to fill format arguments.
 */
package za.renlenix

import android.content.Context
import androidx.annotation.StringRes
import com.privorix.agent.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.Locale
import za.cyvevan.SupportCodeExtra
import za.cyvevan.SupportMetadata
import za.zalneren.Persistence

/**
 * fromCode compares codeNumber as decimal text, and entries.find returns the first declared
 * constant on a clash, so each number must stay distinct. errorCode is set only on
 * SESSION_EXPIRED. reportingPolicy differs from NONE only on UNKNOWN. isBadNetwork is true only
 * for 502, 504, 1100, 1101 and 1102. bodyBuilder is private and is reached only through body(). It
 * is null only for NUOVOPAY_ENROLLMENT_FAILURE.
 */
enum class SupportCode(
    val codeNumber: Int,
    val errorCode: String? = null,
    val isBadNetwork: Boolean = false,
    @StringRes val title: Int,
    val reportingPolicy: ReportingPolicy = ReportingPolicy.NONE,
    private val bodyBuilder: ((Context, SupportCodeExtra?) -> String)? = null
) {
    // Server 500 errors
    HUB_EXCEPTION(
        500,
        title = R.string.dialog_hub500_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.dialog_hub500_body) }),
    /**
     * Shares its title and body with HUB_EXCEPTION, so the dialog reads the same. Only the
     * isBadNetwork flag sets 502 apart from 500.
     */
    BAD_GATEWAY_EXCEPTION(
        502,
        isBadNetwork = true,
        title = R.string.dialog_hub500_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.dialog_hub500_body) }
    ),
    /**
     * Like 502, code 504 is flagged as a bad network while showing the generic server-error
     * dialog.
     */
    TIMEOUT_GATEWAY_EXCEPTION(
        504,
        isBadNetwork = true,
        title = R.string.dialog_hub500_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.dialog_hub500_body) }),

    // Hub-related errors (1000 - 1999)
    UNKNOWN(
        1000,
        title = R.string.activator_error,
        reportingPolicy = ReportingPolicy.FULL_REPORT,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.unknown_error_body) }),
    /**
     * No constant uses 1002, so a supportCode of "1002" makes fromCode return null, and
     * fromSupportMetadata moves on to its next source.
     */
    BAD_HARDWARE_ID(
        1001,
        title = R.string.cable_or_unit_error,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.cable_error_body) }),
    /**
     * The title and body take no format arguments, so the extra is ignored, as in most constants.
     */
    BAD_UNIT_STATE(
        1003,
        title = R.string.unit_connection_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_connection_error_body)
        }),
    BAD_CUSTOMER_PHONE(
        1004,
        title = R.string.invalid_phone_number,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.review_phone_number) }),
    BAD_ACCOUNT_NUMBER(
        1005,
        title = R.string.invalid_unit_number,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.invalid_unit_number_body)
        }),
    /**
     * Shares its title with DOWN_PAYMENT_TOO_LITTLE (2220), but only this constant supplies body
     * text.
     */
    PAYMENT_AMOUNT_TOO_SMALL(
        1007,
        title = R.string.insufficient_down_payment,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.insufficient_down_payment_body)
        }),
    INCORRECT_USERNAME_PASSWORD_COMBINATION(
        1009,
        title = R.string.dialog_invalid_login_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.invalid_login_body) }),
    ACCESS_SUSPENDED(
        1010,
        title = R.string.dialog_access_suspended_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.access_suspended_body) }),
    /**
     * Reuses the suspended-access body, so only the title tells an archived user apart from a
     * suspended one.
     */
    USER_ARCHIVED(
        1011,
        title = R.string.dialog_user_archived_title,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.access_suspended_body) }),
    CASH_COLLECTION_LIMIT_REACHED(
        1012,
        title = R.string.dialog_cash_collection_limit_reached_title,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.collection_limit_reached_body)
        }),
    /**
     * Codes 1018 and 1025 show the same title and body, so the dialog alone does not tell the two
     * cases apart.
     */
    UNABLE_TO_REPLACE_UNIT_WITH_SELF(
        1018,
        title = R.string.invalid_replacement_unit,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.invalid_replacement_body)
        }),
    PAYMENT_TO_PAID_OFF_ACCOUNT(
        1019,
        title = R.string.account_paid_off,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.account_paid_off_body) }),
    /**
     * The excessive_payment title is shared by 1020, 2211 and 2221, and only 1020 has a non-empty
     * body.
     */
    PAYMENT_AMOUNT_TOO_BIG(
        1020,
        title = R.string.excessive_payment,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.excessive_payment_body)
        }),
    NO_GROUP_FOUND(
        1021,
        title = R.string.no_available_groups,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.no_available_group_body)
        }),
    OPERATION_NOT_ALLOWED(
        1022,
        title = R.string.permission_denied,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.permission_denied_body)
        }),
    VERSION_TOO_OLD(
        1023,
        title = R.string.action_not_supported,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.action_not_supported_body)
        }),
    BAD_ARGUMENT_VALUE(
        1024,
        title = R.string.invalid_entry,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.review_and_reenter) }),
    UNABLE_TO_REPLACE_UNIT_WITH_UNLIKE(
        1025,
        title = R.string.invalid_replacement_unit,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.invalid_replacement_body)
        }),
    BAD_BARCODE_FORMAT(
        1026,
        title = R.string.barcode_not_recognized,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.barcode_not_recognized_body)
        }),
    /**
     * The extra JSON is read as an object whose unit_number field becomes the single format
     * argument of the body string.
     */
    UNIT_NOT_IN_USERS_STOCK(
        1027,
        title = R.string.unit_not_in_stock,
        bodyBuilder = { context: Context, extra: SupportCodeExtra? ->
            val unitNumber: String? = extra?.json?.let {
                // When the target value type is Any, Gson reads JSON numbers as Double, so
                // {"unit_number": 12345} yields 12345.0, and toLong then toString turn it into
                // "12345". A fraction such as 12.7 is truncated to "12".
                try {
                    // Any of persistence, mapper or gson may be null. A null at any link
                    // short-circuits to a null map, which leads to an empty unit number rather
                    // than an exception.
                    val map =
                        extra.persistence?.mapper?.gson?.fromJson<Map<String, Any?>?>(
                            it,
                            TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
                        )
                    (map?.get("unit_number") as? Double)
                } catch (_: JsonSyntaxException) {
                    // Only JsonSyntaxException is caught. The trailing ?.toLong() applies to the
                    // whole try expression, so a string value such as "12345" fails the Double
                    // cast, also ends as null, and the body receives an empty string.
                    null
                }?.toLong()?.toString()
            }
            context.getString(R.string.unit_not_in_stock_body, unitNumber ?: "")
        }),
    CAMERA_NOT_OPENED(
        1028,
        title = R.string.camera_not_found,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.camera_not_found_body)
        }),
    VALUE_DIFFERENT_FROM_CLIENT(
        1029,
        title = R.string.edit_client_permission_denied,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.edit_client_permission_denied_body)
        }),
    NO_KEYCODE_REMETER_PERMISSION(
        1031,
        title = R.string.keycode_remeter_permission_denied,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.keycode_remeter_permission_denied_body)
        }),
    /**
     * isBadNetwork stays false here, unlike the 1100 to 1102 communication codes, even though the
     * dialog reports no network.
     */
    PHONE_NO_NETWORK(
        1032,
        title = R.string.no_network,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.no_network_body) }),
    INVALID_CLIENT_CHANGE(
        1034,
        title = R.string.wrong_client,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.wrong_client_body) }),
    /**
     * Shares the permission-denied title with OPERATION_NOT_ALLOWED (1022) but has its own body.
     */
    CANNOT_CREATE_UNIT(
        1035,
        title = R.string.permission_denied,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.no_unit_create_permission)
        }),

    // Hub-communication errors (1100 - 1199)
    COMMUNICATION_EXCEPTION(
        1100,
        isBadNetwork = true,
        title = R.string.network_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.network_connection_failure_body)
        }),
    /**
     * Flagged as a bad network like 1100, with its own title and body for a blocked connection.
     */
    CAPTIVE_PORTAL_DETECTED(
        1101,
        isBadNetwork = true,
        title = R.string.network_connection_blocked,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.network_connection_blocked_body)
        }),
    /**
     * Shares its title, body and bad-network flag with COMMUNICATION_EXCEPTION (1100).
     */
    TRANSPORT_EXCEPTION(1102,
        isBadNetwork = true,
        title = R.string.network_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.network_connection_failure_body)
        }),
    /**
     * Shares the network-failure title but has its own body. Unlike 1100 to 1102, it is not
     * flagged as a bad network.
     */
    CONTENT_TYPE_EXCEPTION(1103,
        title = R.string.network_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.network_connection_failure_update_activator_body)
        }),

    // Offline action errors (1200 - 1299)
    NO_OFFLINE_PERMISSION(
        1200,
        title = R.string.network_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.network_connection_failure_body)
        }),
    UNIT_UNSUPPORTED_OFFLINE(
        1201,
        title = R.string.product_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.product_not_supported_offline_body)
        }),
    ACCOUNT_NOT_CACHED(
        1202,
        title = R.string.access_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.access_not_supported_offline_body)
        }),
    ACCOUNT_NOT_PAYG(
        1203,
        title = R.string.group_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.group_not_supported_offline_billing_body)
        }),
    /**
     * Same title as UNIT_NOT_IN_STOCK (1027), but the body is fixed and has no unit-number
     * argument.
     */
    UNIT_NOT_IN_STOCK_FOR_OFFLINE(
        1204,
        title = R.string.unit_not_in_stock,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_not_in_stock_for_async_reg_body)
        }),
    CANNOT_OFFLINE_MOBILE_MONEY(
        1206,
        title = R.string.mobile_money_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.mobile_money_required_body)
        }),
    CANNOT_FIND_TIME(
        1207,
        title = R.string.cannot_determine_time,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.cannot_determine_time_body)
        }),
    UPDATE_REQUIRED(
        1209,
        title = R.string.activator_update_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.activator_update_required_body)
        }),
    REQUIRES_COLLATERAL_OFFLINE(
        1210,
        title = R.string.group_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.group_not_supported_offline_transfer_body)
        }),
    /**
     * Shows the same body as UNKNOWN but keeps the default NONE reporting policy, so only 1000
     * uses FULL_REPORT.
     */
    RESOURCE_NOT_FOUND(
        1211,
        title = R.string.invalid_entry,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.unknown_error_body) }),
    UNIT_NO_REMAINING_OFFLINE_KEYCODES(
        1216,
        title = R.string.offline_keycode_limit,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.offline_keycode_limit_body)
        }),
    /**
     * The body is always empty, so the dialog relies on the title. parse() matches constant names,
     * not errorCode, so it finds this constant from "session_expired", while
     * "authentication_error" resolves to UNKNOWN.
     */
    SESSION_EXPIRED(
        1219,
        errorCode = "authentication_error",
        title = R.string.session_expired,
        bodyBuilder = { _, _ -> "" }),
    REQUIRES_TRADE_IN_OFFLINE(
        1220,
        title = R.string.group_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.group_not_supported_offline_trade_in_body)
        }),

    // ADM-related errors (2000 - 2099)
    AUDIO_VOLUME_MISMATCH(
        2003,
        title = R.string.volume_too_low,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.phone_blocking_cable_volume_body)
        }),

    // APC-related errors (2100 - 2199)
    APC_COMMUNICATION_FAILED(
        2100,
        title = R.string.cable_connection_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.cable_connection_failure_body)
        }),

    // Registration-related errors (2200 - 2299)
    NEW_CLIENT_UNIT_REGISTERED(
        2200,
        title = R.string.unit_already_registered,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_registered_body)
        }),
    REPLACEMENT_UNIT_REGISTERED(
        2201,
        title = R.string.unit_already_registered,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_registered_replacement_body)
        }),
    /**
     * The extra's raw JSON string is passed as the format argument without any parsing. With no
     * extra, the argument is an em dash, so getString never receives null here.
     */
    UNIT_UNREGISTERED(
        2202,
        title = R.string.unit_not_registered,
        bodyBuilder = { context: Context, extra: SupportCodeExtra? ->
            context.getString(R.string.unit_not_registered_body, extra?.json ?: "—")
        }),
    REQUIRES_PROSPECT_APPROVAL(
        2204,
        title = R.string.prospect_approval_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.prospect_approval_required_body)
        }),
    ACCOUNT_NOT_PAID_OFF(
        2205,
        title = R.string.paid_off_account_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.paid_off_account_required_body)
        }),
    /**
     * Also uses the unit_not_in_stock title, with a fixed body.
     */
    UNIT_IN_TRANSIT(
        2206,
        title = R.string.unit_not_in_stock,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.unit_in_transit_body) }),
    /**
     * Reads condition_option_qid from the extra JSON and looks that option up through Persistence.
     * Its display name becomes the format argument. If any step yields null, conditionName is
     * passed to getString as null, with no empty-string fallback.
     */
    REGISTRATION_RESTRICTED(
        2207,
        title = R.string.unit_condition_error,
        bodyBuilder = { context: Context, extra: SupportCodeExtra? ->
            val conditionName: String? = extra?.json?.let {
                // optionQid is null in each of these cases: the JSON is malformed, the key is
                // absent, the value is not a JSON string, or persistence, mapper or gson is null.
                val optionQid =
                    try {
                        val map =
                            extra.persistence?.mapper?.gson?.fromJson<Map<String, Any?>?>(
                                it,
                                TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
                            )
                        map?.get("condition_option_qid") as? String
                    } catch (_: JsonSyntaxException) {
                        null
                    }
                // The lookup runs only for a non-null qid. If getUnitConditionOption yields null,
                // getDisplayName is skipped and conditionName stays null.
                optionQid?.let {
                    extra.persistence?.getUnitConditionOption(it)
                }?.getDisplayName(context)
            }
            context.getString(R.string.registration_restricted_body, conditionName)
        }),
    /**
     * Identical to REGISTRATION_RESTRICTED apart from the body resource. The two lambdas have to
     * be kept in step if the JSON key or the lookup changes.
     */
    REPLACEMENT_RESTRICTED(
        2208,
        title = R.string.unit_condition_error,
        bodyBuilder = { context: Context, extra: SupportCodeExtra? ->
            val conditionName: String? = extra?.json?.let {
                // Null in the same cases as above: malformed JSON, an absent or non-string key, or
                // any null in the persistence chain.
                val optionQid =
                    try {
                        val map =
                            extra.persistence?.mapper?.gson?.fromJson<Map<String, Any?>?>(
                                it,
                                TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
                            )
                        map?.get("condition_option_qid") as? String
                    } catch (_: JsonSyntaxException) {
                        null
                    }
                // Resolves the display name through the stored condition option with the current
                // context.
                optionQid?.let {
                    extra.persistence?.getUnitConditionOption(it)
                }?.getDisplayName(context)
            }
            context.getString(R.string.replacement_restricted_body, conditionName)
        }),
    /**
     * The title and body are fixed, so the extra is not consulted.
     */
    PRODUCT_INELIGIBLE_FOR_TRADE_IN(
        2209,
        title = R.string.product_type_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.product_ineligible_for_qualifying_body)
        }),
    NO_ACCOUNT_FOUND(
        2210,
        title = R.string.account_not_found,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.no_account_found_body) }),
    /**
     * The body is empty, as for 2220, 2221, 2222, 2224 and 2225. body() returns "" for these just
     * as for a null builder, so callers cannot tell the two apart by the text.
     */
    EXCEEDS_UNLOCK_PRICE(
        2211,
        title = R.string.excessive_payment,
        bodyBuilder = { _, _ -> "" }),
    /**
     * Same title and body as NO_ACCOUNT_FOUND (2210).
     */
    UNIT_NOT_ATTACHED_TRADE_IN(
        2212,
        title = R.string.account_not_found,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.no_account_found_body) }),
    USER_CANNOT_TRADE_IN_REMETER_VIA_KEYCODE(
        2213,
        title = R.string.no_permission,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.user_cannot_qualify_via_keycode_trade_in_body)
        }),
    ACCOUNT_NOT_PAID_OFF_FOR_TRADE_IN(
        2214,
        title = R.string.paid_off_account_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.account_not_paid_off_for_trade_in_body)
        }),
    ACCOUNT_PAID_OFF_FOR_TRADE_IN(
        2215,
        title = R.string.account_paid_off,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.account_paid_off_for_trade_in_body)
        }),
    TRADE_IN_NOT_PAYG(
        2216,
        title = R.string.invalid_qualifying_unit,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.account_not_supported_qualifying_body)
        }),
    ASYNC_MULTIPLE_METERED(
        2217,
        title = R.string.product_not_supported_offline,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.multiple_metered_async)
        }),
    TRADE_IN_BUNDLE(
        2218,
        title = R.string.invalid_qualifying_unit,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.account_not_supported_qualifying_bundle)
        }),
    /**
     * Parses the extra JSON twice, once for each field, and passes both results as format
     * arguments. Either result may be null.
     */
    NOT_ENFORCEABLE(
        2219,
        title = R.string.unit_not_enforceable,
        bodyBuilder = { context: Context, extra: SupportCodeExtra? ->
            val accountNumber: String? = extra?.json?.let {
                try {
                    val map =
                        extra.persistence?.mapper?.gson?.fromJson<Map<String, Any?>?>(
                            it,
                            TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
                        )
                    // Only a JSON string survives the cast. A numeric default_account_number is
                    // read as a Double and yields null, unlike unit_number in UNIT_NOT_IN_STOCK,
                    // which is read as a number.
                    map?.get("default_account_number") as? String
                } catch (_: JsonSyntaxException) {
                    null
                }
            }
            val unitNumber: String? = extra?.json?.let {
                try {
                    val map =
                        extra.persistence?.mapper?.gson?.fromJson<Map<String, Any?>?>(
                            it,
                            TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
                        )
                    // imei is likewise read only as a JSON string. {"imei": 123456} parses to a
                    // Double, fails the cast and leaves the second argument null.
                    map?.get("imei") as? String
                } catch (_: JsonSyntaxException) {
                    null
                }
            }
            context.getString(R.string.unit_not_enforceable_body, accountNumber, unitNumber)
        }),
    DOWN_PAYMENT_TOO_LITTLE(
        2220,
        title = R.string.insufficient_down_payment,
        bodyBuilder = { _, _ -> "" }),
    DOWN_PAYMENT_TOO_MUCH(
        2221,
        title = R.string.excessive_payment,
        bodyBuilder = { _, _ -> "" }),
    INVALID_FREE_INPUT(
        2222,
        title = R.string.invalid_entry,
        bodyBuilder = { _, _ -> "" }),
    /**
     * Unlike INVALID_FREE_INPUT (2222), which shares the title, this constant supplies body text.
     */
    REGISTRATION_VALIDATION_ERROR(
        2223,
        title = R.string.invalid_entry,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.invalid_entry_body) }),
    WRONG_UNIT(
        2224,
        title = R.string.wrong_unit,
        bodyBuilder = { _, _ -> "" }),
    LESS_THAN_MINIMUM_PAYMENT(
        2225,
        title = R.string.insufficient_payment,
        bodyBuilder = { _, _ -> "" }),
    PROSPECT_EDIT_SECONDARY_AGENTS_PERMISSION_REQUIRED(
        2226,
        title = R.string.prospect_cannot_be_edited,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.prospect_cannot_be_edited_body)
        }),
    SECONDARY_AGENT_COUNT_MISMATCH(
        2227,
        title = R.string.secondary_agent_required,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.secondary_agent_required_body)
        }),
    REPEATED_UNIT(
        2228,
        title = R.string.unit_already_entered,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_entered_body)
        }),
    ALREADY_CONVERTED(
        2231,
        title = R.string.prospect_registered,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.prospect_registered_body)
        }),
    PROSPECT_ALREADY_RESUBMITTED(
        2234,
        title = R.string.already_resubmitted,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.prospect_resubmit_error_double)
        }),
    RESUBMIT_NOT_REJECTED(
        2235,
        title = R.string.not_rejected,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.not_rejected_body) }),
    ORDER_APPLICATION_WRONG(
        2236,
        title = R.string.application_error,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.application_error_body) }),
    /**
     * Same title as NOT_ENFORCEABLE, but the body is generic and has no format arguments, so no
     * extra is needed.
     */
    ORDER_UNIT_WRONG(
        2237,
        title = R.string.unit_not_enforceable,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_not_enforceable_body_generic)
        }),
    ORDER_PRODUCT_WRONG(
        2238,
        title = R.string.wrong_product,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.wrong_product_body) }),
    PASSWORD_RESET_UNAVAILABLE(
        2240,
        title = R.string.password_reset_unavailable,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.password_reset_unavailable_body)
        }),

    // Stock-related errors
    STOCK_EXCEPTION(
        3100,
        title = R.string.stock_action_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.stock_action_failure_body)
        }),
    FAILED_UNIT_ALREADY_ADDED(
        3101,
        title = R.string.unit_already_in_stock,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_in_stock_body)
        }),
    FAILED_SENDER_NOT_OWNER(
        3102,
        title = R.string.unit_in_other_stock,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_in_other_stock_body)
        }),
    FAILED_UNIT_ALREADY_REGISTERED(
        3103,
        title = R.string.unit_already_registered,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_registered_stock_body)
        }),
    FAILED_UNIT_NOT_IN_STOCK(
        3104,
        title = R.string.unit_not_in_stock,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_not_in_stock_send_body)
        }),
    FAILED_UNIT_NOT_IN_TRANSIT(
        3105,
        title = R.string.stock_send_cancelled,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.stock_send_cancelled_body)
        }),
    FAILED_WRONG_RECEIVER(
        3106,
        title = R.string.stock_accept_blocked,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.stock_accept_blocked_body)
        }),
    /**
     * Shares its title with FAILED_UNIT_ALREADY_ADDED (3101) but uses a body of its own.
     */
    FAILED_CANNOT_SEND_TO_SELF(
        3107,
        title = R.string.unit_already_in_stock,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unit_already_in_stock_send_body)
        }),
    FAILED_ACCEPT_SENDER_NOT_OWNER(
        3108,
        title = R.string.stock_not_found,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.stock_not_found_body) }),
    FAILED_INVALID_OPERATION(
        3109,
        title = R.string.stock_unavailable,
        bodyBuilder = { context: Context, _ -> context.getString(R.string.stock_unavailable_body) }),
    STOCK_OPERATION_NOT_ALLOWED(
        3110,
        title = R.string.stock_days_limit_reached,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.stock_days_limit_reached_body)
        }),
    NO_ELIGIBLE_PRODUCT(
        3111,
        title = R.string.no_eligible_product,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.no_eligible_product_body)
        }),
    FAILED_RECEIVER_CANNOT_ACCEPT(
        3112,
        title = R.string.stock_send_failure,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.stock_send_failure_body)
        }),
    PHOTO_FILE_NOT_FOUND(
        3113,
        title = R.string.photo_file_not_found,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.photo_file_not_found_body)
        }),
    NO_ELIGIBLE_PROTOCOL(
        3114,
        title = R.string.no_eligible_locking,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.no_eligible_locking_body)
        }),
    DEPRECATED_AUTHENTICATION(
        3115,
        title = R.string.unsupported_app_version_title,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.unsupported_app_version_body)
        }),
    /**
     * Codes 3116 to 3119 share one title, and only the body text distinguishes them.
     */
    TRUSTONIC_ENROLLMENT_FAILURE(
        3116,
        title = R.string.trustonic_enrollment_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.trustonic_enrollment_error_body)
        }),
    TRUSTONIC_TAC_NOT_CONFIGURED_FAILURE(
        3117,
        title = R.string.trustonic_enrollment_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.trustonic_tac_not_configured_error_body)
        }),
    TRUSTONIC_DEVICE_UNLOCKED_FAILURE(
        3118,
        title = R.string.trustonic_enrollment_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.trustonic_imei_unlocked_or_archived_error)
        }),
    TRUSTONIC_DEVICE_ALREADY_ENROLLED_FAILURE(
        3119,
        title = R.string.trustonic_enrollment_error,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.trustonic_imei_already_enrolled_error)
        }),
    /**
     * No bodyBuilder is given, so body() falls back to "". Its number sits apart from the 3100
     * series around it.
     */
    NUOVOPAY_ENROLLMENT_FAILURE(
        3216,
        title = R.string.nuovopay_enrollment_error,
    ),

    // APC tooling errors
    APC_MESSAGE_DRAFT_INVALID(
        9100,
        title = R.string.dev_message_invalid,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.dev_message_invalid_description)
        }),
    APC_MESSAGE_CHECKSUM_INVALID(
        9120,
        title = R.string.dev_invalid_checksum,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.dev_invalid_checksum_description)
        }),
    APC_MESSAGE_DRAFT_MISSING_LEADING_HEX(
        9122,
        title = R.string.dev_no_check_value_set,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.dev_no_check_value_set_description)
        }),
    /**
     * The semicolon ends the constant list so that the members below can follow.
     */
    APC_MESSAGE_BODY_INVALID(
        9150,
        title = R.string.dev_missing_0x,
        bodyBuilder = { context: Context, _ ->
            context.getString(R.string.dev_missing_0x_description)
        });

    /**
     * Invokes the constant's lambda with the caller's context and extra. extra defaults to null.
     * Then UNIT_NOT_IN_STOCK uses "", UNIT_UNREGISTERED uses an em dash, and the condition and
     * enforceability bodies pass null to getString. A null builder gives "".
     */
    fun body(context: Context, extra: SupportCodeExtra? = null) =
        bodyBuilder?.invoke(context, extra) ?: ""

    companion object {
        /**
         * Null or empty input returns null without scanning. Otherwise the constants are scanned
         * in declaration order and codeNumber's decimal text must match exactly, so "1027" matches
         * but " 1027" or "01027" does not.
         */
        private fun fromCode(code: String?) =
            code?.takeIf { it.isNotEmpty() }?.let {
                // Inside find, it refers to the constant. The comparison uses the outer code
                // parameter, which equals the value that takeIf let through.
                entries.find { it.codeNumber.toString() == code }
            }

        /**
         * Tries three sources in order and stops at the first hit. Example: a context supportCode
         * of "9999" matches nothing, and a reason with "1027" then gives UNIT_NOT_IN_STOCK.
         * firstNotNullOfOrNull takes the first non-null reason code even if it is empty or
         * unknown, and later reasons are not tried. parse never returns null, so the result is
         * always a constant, and UNKNOWN for null metadata.
         */
        fun fromSupportMetadata(metadata: SupportMetadata?): SupportCode? {
            return fromCode(metadata?.context?.supportCode)
                ?: fromCode(metadata?.context?.reasonList?.firstNotNullOfOrNull { it.supportCode })
                ?: parse(metadata?.errorCode)
        }

        /**
         * Uses context.supportCodeExtra if present, otherwise the first reason with a non-null
         * supportCodeExtra. This search runs apart from fromSupportMetadata, so the code can come
         * from the context while the extra comes from a later reason. Persistence is handed
         * through, and the JSON-reading lambdas parse nothing without it.
         */
        fun supportCodeExtraFromSupportMetadata(
            persistence: Persistence?,
            metadata: SupportMetadata?
        ): SupportCodeExtra? {
            return (metadata?.context?.supportCodeExtra?.let { json ->
                SupportCodeExtra(json, persistence)
            })
                ?: metadata?.context?.reasonList?.firstNotNullOfOrNull { it -> it.supportCodeExtra }
                    ?.let { json -> SupportCodeExtra(json, persistence) }
        }

        /**
         * Matches a constant name regardless of case. Locale.ENGLISH keeps the uppercasing free of
         * locale rules such as the Turkish dotted i. Null maps to "UNKNOWN". For example,
         * "session_expired" gives SESSION_EXPIRED, while "500" gives UNKNOWN, because numbers are
         * matched only by fromCode.
         */
        fun parse(codeString: String?): SupportCode =
            try {
                val name =
                    (codeString?.uppercase(Locale.ENGLISH)) ?: "UNKNOWN"
                SupportCode.valueOf(name)
            } catch (_: Exception) {
                // valueOf throws IllegalArgumentException for an unmatched name. Every exception
                // caught here becomes UNKNOWN, so parse never throws.
                SupportCode.UNKNOWN
            }
    }
}
