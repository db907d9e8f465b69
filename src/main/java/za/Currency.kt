/*
 * Lists currency codes plus UNKNOWN and renders amounts as "CODE value", with every format
 * overload ending in formatValue. Parsing turns null or unrecognised text into UNKNOWN instead of
 * throwing.
 */
package za

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import za.cyvevan.DecimalValue

public enum class Currency {
    AED,
    AFN,
    ALL,
    AMD,
    ARS,
    AUD,
    AZN,
    BAM,
    BDT,
    BGN,
    BHD,
    BIF,
    BND,
    BOB,
    BRL,
    BWP,
    BYR,
    BZD,
    CAD,
    CDF,
    CHF,
    CLP,
    CNY,
    COP,
    CRC,
    CVE,
    CZK,
    DJF,
    DKK,
    DOP,
    DZD,
    EEK,
    EGP,
    ERN,
    ETB,
    EUR,
    GBP,
    GEL,
    GHS,
    GNF,
    GTQ,
    HKD,
    HNL,
    HRK,
    HTG,
    HUF,
    IDR,
    ILS,
    INR,
    IQD,
    IRR,
    ISK,
    JMD,
    JOD,
    JPY,
    KES,
    KHR,
    KMF,
    KRW,
    KWD,
    KZT,
    LBP,
    LKR,
    LRD,
    LTL,
    LVL,
    LYD,
    MAD,
    MDL,
    MGA,
    MKD,
    MMK,
    MOP,
    MUR,
    MWK,
    MXN,
    MYR,
    MZN,
    NAD,
    NGN,
    NIO,
    NOK,
    NPR,
    NZD,
    OMR,
    PAB,
    PEN,
    PGK,
    PHP,
    PKR,
    PLN,
    PYG,
    QAR,
    RON,
    RSD,
    RUB,
    RWF,
    SAR,
    SDG,
    SEK,
    SGD,
    SLL,
    SOS,
    SYP,
    THB,
    TND,
    TOP,
    TRY,
    TTD,
    TWD,
    TZS,
    UAH,
    UGX,
    USD,
    UYU,
    UZS,
    VEF,
    VND,
    VUV,
    XAF,
    XOF,
    YER,
    ZAR,
    ZMK,
    ZMW,
    UNKNOWN;

  fun format(value: DecimalValue?): String? = value?.asBigDecimal?.let(::format)

  fun format(value: Double): String = "$name ${formatValue(value)}"

  fun format(value: String?): String? = value?.let { "$name ${formatValue(it.toDouble())}" }

  /**
   * Rounds half-even to three places before formatValue truncates, e.g. 2.0005 becomes 2.000 and
   * prints as "USD 2" for USD.
   */
  fun format(value: BigDecimal): String =
      "$name ${formatValue(
          value.setScale(3, RoundingMode.HALF_EVEN).toDouble()
      )}"

  /**
   * Uses English symbols with comma grouping and at most three decimals, cutting extra digits
   * toward zero: 1234.5678 gives "1,234.567". New format objects are built on each call.
   */
  fun formatValue(value: Double): String {
    val symbols = DecimalFormatSymbols(Locale.ENGLISH).apply {
      decimalSeparator = decimalSeparator
      groupingSeparator = ','
    }
    val formatValue = DecimalFormat("#,##0.###", symbols).apply {
      roundingMode = RoundingMode.DOWN
    }.format(value)
    return formatValue
  }

  companion object {
    /**
     * Case-insensitive: "usd" gives USD, while null or an unknown code such as "xyz" gives UNKNOWN
     * because valueOf throws.
     */
    fun parse(data: String?): Currency = try {
      valueOf(data?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
    } catch (e: Exception) {
      UNKNOWN
    }
  }
}
