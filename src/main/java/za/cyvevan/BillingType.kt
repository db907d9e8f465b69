/*
 * Maps billing type strings onto a fixed set of values and decides whether a billing type with a
 * given measurement rate can be handled asynchronously.
 */
package za.cyvevan

import java.math.BigDecimal
import java.util.Locale
import za.miratra.closeEnoughTo

/**
 * An enum class that models the allowed billing types
 */
enum class BillingType {
    DIRECT_SALES,
    MONTHLY,
    PAYG,
    PERPETUAL,
    UNKNOWN;

    private val isSupportedOffline get() = when (this) {
        PAYG,
        PERPETUAL,
        DIRECT_SALES -> true
        else -> false
    }

    companion object {
        /**
         * Matching ignores case. Null and unmatched names both give UNKNOWN: "payg" becomes PAYG,
         * while "weekly" makes valueOf throw and lands in the catch.
         */
        fun parse(value: String?): BillingType = try {
            valueOf(value?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
        } catch (e: Exception) {
            UNKNOWN
        }

        /**
         * True only for PAYG, PERPETUAL or DIRECT_SALES together with a null or near-zero rate;
         * any valid non-zero rate gives false.
         */
        fun isAsyncSupported(type: BillingType?, measurementRate: DecimalValue?): Boolean = when {
            type == null || !type.isSupportedOffline -> false
            isValidRate(measurementRate) -> false
            else -> true
        }

        fun isValidRate(measurementRate: DecimalValue?): Boolean = measurementRate
                ?.let { !BigDecimal(it.value).closeEnoughTo(0) }
                ?: false
    }
}
