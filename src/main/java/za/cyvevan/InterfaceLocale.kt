/*
 * Lists the interface locales as a language code plus an optional country; only MY_MM, SW_KE and
 * SW_TZ set a country.
 */
package za.cyvevan

enum class InterfaceLocale(
    val language: String,
    val country: String? = null
) {
    AM_ET("am"),
    AR_YE("ar"),
    EN_US("en"),
    ES_419("es"),
    FR_FR("fr"),
    HA_NG("ha"),
    HI_IN("hi"),
    KM_KH("km"),
    MG_MG("mg"),
    MY_MM("my", "MM"),
    MY("my"),
    PT_AO("pt"),
    RW_RW("rw"),
    SO_SO("so"),
    SW_KE("sw", "KE"),
    SW_TZ("sw", "TZ"),
    UNKNOWN("en")
}
