/*
 * Builds offline keycodes for four keypad protocols and wraps each in ActivationDataToUnit tagged
 * with the KEYCODE sync protocol. unlock encodes a large credit with no expiry. addCredit rounds a
 * duration in seconds up to whole days for the small-pad protocols or whole hours for the
 * large-pad ones, encodes that amount, and projects a new disabled time from clampedTime. The
 * protocol name is matched case-insensitively, and any other name throws ActivatorException with
 * UNIT_UNSUPPORTED_OFFLINE.
 */
package za.dalvetec.keycode

import java.util.Locale
import java.util.concurrent.TimeUnit

import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.cyvevan.ActivationDataToUnit
import za.cyvevan.Iso8601Value
import za.cyvevan.KeycodeData
import za.cyvevan.SyncProtocol
import za.dalvetec.keycode.largepadv0.LargePadV0ActivationMessage
import za.dalvetec.keycode.largepadv1.LargePadV1ActivationMessage
import za.dalvetec.keycode.smallpadv0.SmallPadV0AddCreditMessage
import za.dalvetec.keycode.smallpadv1.SmallPadV1AddCreditMessage

object KeycodeFactory {
    fun unlock(
        unitMac: Int,
        encryptionKey: ByteArray,
        keycodeProtocol: String
    ): KeycodeMetadata {
        // Uppercasing with Locale.ENGLISH keeps the match independent of the device locale. The
        // small-pad protocols pass Int.MAX_VALUE days, while the large-pad ones call setCredit
        // with 99999.
        val keycode = when (keycodeProtocol.toUpperCase(Locale.ENGLISH)) {
            "SMALLPADV0" -> SmallPadV0AddCreditMessage(unitMac, Int.MAX_VALUE, encryptionKey).toKeycode()
            "SMALLPADV1" -> SmallPadV1AddCreditMessage(unitMac, Int.MAX_VALUE, encryptionKey).toKeycode()
            "LARGEPADV0" -> LargePadV0ActivationMessage.setCredit(unitMac, 99999, encryptionKey).toKeycode()
            "LARGEPADV1" -> LargePadV1ActivationMessage.setCredit(unitMac, 99999, encryptionKey).toKeycode()
            else -> throw ActivatorException(SupportCode.UNIT_UNSUPPORTED_OFFLINE)
        }

        val activationData = ActivationDataToUnit(
            SyncProtocol.KEYCODE.toString(),
            KeycodeData(
                "UNLOCK",
                keycode,
                unitMac,
                0)
        )

        // Unlock reports no new disabled time, and the KeycodeData delta is 0.
        return KeycodeMetadata(null, activationData)
    }

    fun addCredit(
        clampedTime: Iso8601Value,
        unitMac: Int,
        encryptionKey: ByteArray,
        keycodeProtocol: String,
        duration: Long
    ): KeycodeMetadata {

        // Duration is in seconds, and ceil rounds any partial unit up. For example, 90000 s gives
        // 90000/86400 ≈ 1.04, which becomes 2 days, and 90000/3600 = 25 hours. A duration of 0
        // gives 0 of each.
        val daysDuration = Math.ceil(duration / 86400.toDouble()).toInt()
        val hoursDuration = Math.ceil(duration / 3600.toDouble()).toInt()

        var keycode: String
        var secondsDelta: Long
        var newDisabledWhen: Iso8601Value
        when (keycodeProtocol.toUpperCase(Locale.ENGLISH)) {
            "SMALLPADV0" -> {
                keycode = SmallPadV0AddCreditMessage(unitMac, daysDuration, encryptionKey).toKeycode()
                // The delta reports the rounded-up credit, so it can exceed the request: 90000 s
                // becomes 2 days, or 172800 s.
                secondsDelta = TimeUnit.DAYS.toSeconds(daysDuration.toLong())
                // clampedTime.value must be non-null, or !! throws. The disabled time moves
                // forward by the same rounded-up days that were encoded.
                newDisabledWhen = Iso8601Value(clampedTime.value!!.plusDays(daysDuration))
            }
            "SMALLPADV1" -> {
                keycode = SmallPadV1AddCreditMessage(unitMac, daysDuration, encryptionKey).toKeycode()
                secondsDelta = TimeUnit.DAYS.toSeconds(daysDuration.toLong())
                newDisabledWhen = Iso8601Value(clampedTime.value!!.plusDays(daysDuration))
            }
            "LARGEPADV0" -> {
                // The large-pad protocols count in hours, so rounding loses at most one hour's
                // worth: 90000 s stays 25 hours, or 90000 s.
                keycode = LargePadV0ActivationMessage.addCredit(unitMac, hoursDuration, encryptionKey).toKeycode()
                secondsDelta = TimeUnit.HOURS.toSeconds(hoursDuration.toLong())
                newDisabledWhen = Iso8601Value(clampedTime.value!!.plusHours(hoursDuration))
            }
            "LARGEPADV1" -> {
                keycode = LargePadV1ActivationMessage.addCredit(unitMac, hoursDuration, encryptionKey).toKeycode()
                secondsDelta = TimeUnit.HOURS.toSeconds(hoursDuration.toLong())
                newDisabledWhen = Iso8601Value(clampedTime.value!!.plusHours(hoursDuration))
            }
            else -> throw ActivatorException(SupportCode.UNIT_UNSUPPORTED_OFFLINE)
        }

        // "ADD" carries the rounded seconds delta, unlike the "UNLOCK" message, which carries 0.
        val activationData = ActivationDataToUnit(
            SyncProtocol.KEYCODE.toString(),
            KeycodeData(
                "ADD",
                keycode,
                unitMac,
                secondsDelta)
        )

        return KeycodeMetadata(newDisabledWhen, activationData)
    }
}
