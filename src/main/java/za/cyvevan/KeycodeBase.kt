/*
 * Describes a keycode by its business source label and its effective time, and derives category
 * flags from exact string matches and effective millis, which are -1 when absent.
 */
package za.cyvevan

interface KeycodeBase {
    val businessSource: String?
    val effectiveWhen: Iso8601Value?

    enum class Type {
        ADD_CREDIT,
        AMPED_RELOCK,
        DLIGHT_REKEY,
        FACTORY_RESET,
        METERED_MOBILE_SET_CREDIT_UNTIL,
        OV_ADD_CREDIT,
        OV_SET_DISABLE_WHEN,
        OV_UNLOCK,
        RESET_CREDIT,
        SET_CREDIT,
        UPDATE_CREDIT,
        UNKNOWN,
        UNLOCK
    }

    /**
     * A null businessSource makes every flag false, since each check needs an exact upper-case
     * label.
     */
    val isPaymentOrRegistration: Boolean
        get() = businessSource == "PAYMENT" || businessSource == "REGISTRATION"

    val isBonus: Boolean
        get() = businessSource == "BONUS"

    val isReplacement: Boolean
        get() = businessSource == "REPLACEMENT"

    val isBillingChange: Boolean
        get() = businessSource == "BILLING_CHANGE"

    val effectiveMillis: Long
        get() = effectiveWhen?.asMillis ?: -1L
}
