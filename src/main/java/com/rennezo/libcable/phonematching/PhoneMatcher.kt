/*
 * Maps a phone's five build-identity strings to a PhoneSettings value by checking them against a
 * fixed list of device signatures, and returns null when none fits. The constructor stores brand,
 * manufacturer, model, device and hardware. identifier joins them into one string, and
 * matchingAttributes tests them rule by rule from the top on every read. A when expression stops
 * at its first true branch, so the order of the rules decides which settings win when a phone
 * satisfies more than one. Nothing is reassigned after construction, so repeated reads pick the
 * same branch.
 */
package com.rennezo.libcable.phonematching

import java.util.Locale

/**
 * Every field may be null. A null field fails both the == tests and the ?.-guarded tests below, so
 * it can never satisfy a rule that checks it, and it never throws.
 */
class PhoneMatcher(private val phoneBrand: String?,
                   private val phoneManufacturer: String?,
                   private val phoneModel: String?,
                   private val phoneDevice: String?,
                   private val phoneHardware: String?) {


    /**
     * Built once at construction with a string template, which writes a null field as the text
     * "null": brand "asus" with a null manufacturer gives "asus null …". The other parts follow in
     * the same space-separated order.
     */
    val identifier: String = "$phoneBrand $phoneManufacturer $phoneModel $phoneDevice $phoneHardware"

    /**
     * Recomputed on each access. Tests are case-sensitive exact equality unless a branch
     * upper-cases a value first. startsWith and contains let one rule cover several model or
     * device suffixes.
     */
    val matchingAttributes: PhoneSettings?
        get() = when {
            // On String? operands, == is null-safe, so a null brand or model simply evaluates to
            // false here.
            this.phoneBrand == "asus" && this.phoneModel == "ASUS_Z00AD" ->
                PhoneSettings.AsusZenfone2()

            this.phoneBrand == "BLU" && this.phoneModel == "BLU DASH 3.5" ->
                PhoneSettings.BluDash35()

            this.phoneBrand == "BLU" && this.phoneModel == "BLU DASH JR" ->
                PhoneSettings.BluDashJr()

            // Shares manufacturer "sprd" and device "hsdroid" with the JiviJsp20 rule further
            // down. Only the exact model, "P9" versus "JSP20", separates the two.
            this.phoneManufacturer == "sprd" && this.phoneModel == "P9" && this.phoneDevice == "hsdroid" ->
                PhoneSettings.FormeP9()

            this.phoneBrand == "HELLO" && this.phoneModel == "premium 3" && this.phoneManufacturer == "premium 3" ->
                PhoneSettings.HelloPremium3()

            this.phoneManufacturer == "HMD Global" && this.phoneModel == "Nokia 2.1" && this.phoneDevice == "E2M" ->
                PhoneSettings.Nokia21()

            this.phoneManufacturer == "HTC" && this.phoneModel == "HTC Explorer A310e" ->
                PhoneSettings.HtcExplorerA310e()

            // A null receiver turns `?.startsWith(...)` into null, and `null == true` is false, so
            // a missing value fails the test without an exception. A model such as "HUAWEI
            // G610-U20" passes the prefix test.
            this.phoneManufacturer == "HUAWEI"
                    && this.phoneModel?.startsWith("HUAWEI G610-U") == true
                    && this.phoneDevice?.startsWith("hwG610-U") == true ->
                PhoneSettings.HuaweiG610U()

            // Hardware is upper-cased with a fixed English locale before comparing, so "hi6210sft"
            // matches too, and the result does not depend on the device's default locale case
            // rules.
            this.phoneManufacturer == "HUAWEI"
                    && this.phoneModel?.startsWith("ALE") == true
                    && this.phoneHardware?.toUpperCase(Locale.ENGLISH) == "HI6210SFT" ->
                PhoneSettings.HuaweiP8Lite()

            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneModel == "Ideos" &&
                    this.phoneDevice == "U8150" ->
                PhoneSettings.HuaweiU8150()

            // Only manufacturer and device are checked, so any HUAWEI phone reporting device
            // "hwu8185" gets these settings whatever its model says.
            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice == "hwu8185" ->
                PhoneSettings.HuaweiY100()

            // The device is upper-cased before comparing, so "hwY220-U" and "HWY220-U" both match.
            // The Y221U rule below works the same way.
            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice?.toUpperCase(Locale.ENGLISH) == "HWY220-U" ->
                PhoneSettings.HuaweiY220U()

            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice?.toUpperCase(Locale.ENGLISH) == "HWY221-U" ->
                PhoneSettings.HuaweiY221U()

            // Uses contains, not startsWith, so the device and model strings may carry text before
            // or after the fragments. Both fragments must be present.
            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice?.contains("hwY330") == true &&
                    this.phoneModel?.contains("HUAWEI Y330") == true ->
                PhoneSettings.HuaweiY330()

            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice == "HWY360-U6572" ->
                PhoneSettings.HuaweiY360()

            // Matches any model beginning with "HUAWEI Y336", for example "HUAWEI Y336-U02".
            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneModel?.startsWith("HUAWEI Y336") == true ->
                PhoneSettings.HuaweiY3C()

            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneHardware == "mt6572" &&
                    this.phoneDevice == "HWY511-U" ->
                PhoneSettings.HuaweiY511U()

            this.phoneManufacturer == "HUAWEI" &&
                    this.phoneDevice == "HWY541-U" ->
                PhoneSettings.HuaweiY5C()

            this.phoneManufacturer == "Infinix" &&
                    this.phoneBrand == "Infinix" &&
                    this.phoneModel == "Infinix X5010" ->
                PhoneSettings.InfinixX5010()

            this.phoneManufacturer == "INFINIX MOBILITY LIMITED" &&
                    this.phoneDevice == "Infinix-X624B" &&
                    this.phoneModel == "Infinix X624B" ->
                PhoneSettings.InfinixHot7()

            // Device and model prefixes must both match. "Infinix-X650" does not prefix
            // "Infinix-X657B", so the Hot10 rule below stays reachable.
            this.phoneManufacturer == "INFINIX MOBILITY LIMITED" &&
                    this.phoneDevice?.startsWith("Infinix-X650") == true &&
                    this.phoneModel?.startsWith("Infinix X650") == true ->
                PhoneSettings.InfinixHot8()

            this.phoneManufacturer == "INFINIX MOBILITY LIMITED" &&
                    this.phoneDevice?.startsWith("Infinix-X657B") == true &&
                    this.phoneModel?.startsWith("Infinix X657B") == true ->
                PhoneSettings.InfinixHot10()

            this.phoneManufacturer == "INFINIX MOBILITY LIMITED" &&
                    this.phoneDevice == "Infinix-X609" &&
                    this.phoneModel == "Infinix X609" ->
                PhoneSettings.InfinixSmart2()

            this.phoneManufacturer == "INFINIX MOBILITY LIMITED" &&
                    this.phoneDevice == "Infinix-X653" &&
                    this.phoneModel == "Infinix X653" ->
                PhoneSettings.InfinixSmart4()

            this.phoneManufacturer == "Intex" &&
                    this.phoneModel == "Aqua T2" &&
                    this.phoneDevice == "Aqua T2" ->
                PhoneSettings.IntexAquaT2()

            this.phoneManufacturer == "Iris" &&
                    this.phoneDevice == "300" &&
                    this.phoneModel == "Iris 300" ->
                PhoneSettings.Iris300()

            this.phoneManufacturer == "Itel" &&
                    this.phoneDevice == "itel_A11" &&
                    this.phoneModel == "itel A11" ->
                PhoneSettings.ItelA11()

            this.phoneManufacturer == "sprd" &&
                    this.phoneDevice == "hsdroid" &&
                    this.phoneModel == "JSP20" ->
                PhoneSettings.JiviJsp20()

            // The LGE rules here and below are told apart only by exact model, so "LG-E615",
            // "Nexus 4" and "Nexus 5" each reach their own branch.
            this.phoneManufacturer == "LGE" &&
                    this.phoneModel == "LG-E615" ->
                PhoneSettings.LgE615()

            this.phoneBrand == "Micromax" &&
                    this.phoneModel == "Micromax A24" ->
                PhoneSettings.MicromaxA24()

            this.phoneManufacturer == "LGE" &&
                    this.phoneModel == "Nexus 4" ->
                PhoneSettings.Nexus4()

            this.phoneManufacturer == "LGE" &&
                    this.phoneModel == "Nexus 5" ->
                PhoneSettings.Nexus5()

            this.phoneManufacturer == "motorola" &&
                    this.phoneDevice == "condor_umts" ->
                PhoneSettings.MotoE()

            this.phoneManufacturer == "motorola" &&
                    this.phoneDevice == "otus" ->
                PhoneSettings.MotoE2()

            // Checks only brand and device. Any "qcom" phone with device "msm7627a" matches,
            // whatever its model.
            this.phoneBrand == "qcom" &&
                    this.phoneDevice == "msm7627a" ->
                PhoneSettings.Msm7627A()

            this.phoneManufacturer == "RCA" &&
                    this.phoneDevice == "M1" &&
                    this.phoneHardware == "mt6572" ->
                PhoneSettings.RcaM1()

            // These two samsung rules test the manufacturer field, while the samsung rules after
            // them test the brand field. A phone whose brand and manufacturer differ in text may
            // match only one group.
            this.phoneManufacturer == "samsung" &&
                    this.phoneModel?.startsWith("GT-S5301") == true ->
                PhoneSettings.Samsung5301()

            this.phoneManufacturer == "samsung" &&
                    this.phoneModel?.startsWith("GT-S5830") == true ->
                PhoneSettings.Samsung5830()

            this.phoneBrand == "samsung" &&
                    this.phoneModel?.startsWith("SM-G361H") == true ->
                PhoneSettings.SamsungCorePrime()

            this.phoneBrand == "samsung" &&
                    this.phoneModel?.startsWith("SM-J110F") == true ->
                PhoneSettings.SamsungJ110F()

            this.phoneBrand == "samsung" &&
                    this.phoneModel?.startsWith("SM-J100H") == true ->
                PhoneSettings.SamsungJ100H()

            this.phoneBrand == "samsung" &&
                    this.phoneModel?.startsWith("SM-J110H") == true ->
                PhoneSettings.SamsungJ110H()

            // The short prefix "SM-T56" covers every model starting with it, such as "SM-T560" and
            // "SM-T561".
            this.phoneBrand == "samsung" &&
                    this.phoneModel?.startsWith("SM-T56") == true ->
                PhoneSettings.SamsungTabE()

            // Matches "4013" anywhere in a TCL model string. "4013" and "4028S" cannot both appear
            // as the same substring, but a model holding both would pick this earlier rule.
            this.phoneManufacturer == "TCL" &&
                    this.phoneModel?.contains("4013") == true ->
                PhoneSettings.AlcatelPixi3()

            this.phoneManufacturer == "TCL" &&
                    this.phoneModel?.contains("4028S") == true ->
                PhoneSettings.AlcatelPixi345()

            this.phoneManufacturer == "TCT" &&
                    this.phoneDevice == "Pixo_GSM" ->
                PhoneSettings.TctPixoGsm()

            this.phoneManufacturer == "TCT" &&
                    this.phoneDevice == "Beetle_Lite_GSM" &&
                    this.phoneModel == "ALCATEL ONE TOUCH 4010X" ->
                PhoneSettings.TctOneTouch4010X()

            // Accepts a model containing "4015" or "4016". It comes after the other TCT rules, so
            // a TCT phone with device "Pixo_GSM" gets TctPixoGsm even when its model contains
            // "4015".
            this.phoneManufacturer == "TCT" &&
                    (this.phoneModel?.contains("4015") == true || this.phoneModel?.contains("4016") == true) ->
                PhoneSettings.TctOneTouch4015X()

            this.phoneManufacturer == "alps" &&
                    this.phoneDevice == "tecno_x351" ->
                PhoneSettings.TecnoX351()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO B1" &&
                    this.phoneManufacturer == "TECNO MOBILE LIMITED" ->
                PhoneSettings.TecnoB1()

            // Exact equality keeps "TECNO B1f" from being taken by the "TECNO B1" rule above,
            // which would happen if that rule used startsWith.
            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO B1f" &&
                    this.phoneManufacturer == "TECNO MOBILE LIMITED" ->
                        PhoneSettings.TecnoB1f()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO F3" &&
                    this.phoneManufacturer == "TECNO" ->
                PhoneSettings.TecnoF3()

            // Checks brand and device only, and it comes before the "TECNO P5" prefix rule. A
            // TECNO phone with device "msm7627a_sku3" therefore gets TecnoP3 whatever its model.
            this.phoneBrand == "TECNO" &&
                    this.phoneDevice == "msm7627a_sku3" ->
                PhoneSettings.TecnoP3()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel?.startsWith("TECNO P5") == true ->
                PhoneSettings.TecnoP5()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO KA70" &&
                    this.phoneManufacturer == "TECNO MOBILE LIMITED" ->
                PhoneSettings.TecnoSpark2()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO LC6" &&
                    this.phoneManufacturer == "TECNO MOBILE LIMITED" ->
                PhoneSettings.TecnoPouvoir3()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO W1" &&
                    this.phoneManufacturer == "TECNO" ->
                PhoneSettings.TecnoW1()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel == "TECNO W2" &&
                    this.phoneManufacturer == "TECNO" ->
                PhoneSettings.TecnoW2()

            // The prefix uses a hyphen, "TECNO-Y2", so a model written "TECNO Y2" with a space
            // does not match. The Y4 rule below has the same form.
            this.phoneBrand == "TECNO" &&
                    this.phoneModel?.startsWith("TECNO-Y2") == true ->
                PhoneSettings.TecnoY2()

            this.phoneBrand == "TECNO" &&
                    this.phoneModel?.startsWith("TECNO-Y4") == true ->
                PhoneSettings.TecnoY4()

            // Each Xiaomi rule needs manufacturer, exact model and device codename together. A
            // matching model with any other device falls through to later rules or to null.
            this.phoneManufacturer == "Xiaomi" &&
                    this.phoneModel == "Redmi 6A" &&
                    this.phoneDevice == "cactus" ->
                PhoneSettings.XiaomiRedmi6A()

            this.phoneManufacturer == "Xiaomi" &&
                    this.phoneModel == "Redmi 8A" &&
                    this.phoneDevice == "olivelite" ->
                        PhoneSettings.XiaomiRedmi8A()

            this.phoneManufacturer == "Xiaomi" &&
                    this.phoneModel == "Redmi Note 8" &&
                    this.phoneDevice == "ginkgo" ->
                        PhoneSettings.XiaomiRedmiNote8()

            // Last rule. If no branch matches, the getter returns null, so callers must handle an
            // unrecognised phone.
            this.phoneBrand == "XTouch" &&
                    this.phoneModel == "OCEAN" ->
                PhoneSettings.XTouchOcean()

            else -> null
        }
}
