package za.dalvetec.keycode

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import za.cyvevan.Iso8601Value
import za.renlenix.ActivatorException
import za.renlenix.SupportCode

class KeycodeFactoryTest {
    private val key = ByteArray(16) { it.toByte() }
    private val now = Iso8601Value(DateTime(2026, 12, 1, 12, 0))

    private fun credit(protocol: String, messageId: Int, seconds: Long = 2 * 86400L) =
        KeycodeFactory.addCredit(now, messageId, key, protocol, seconds)

    @Test
    fun eachProtocolGivesItsShapeAndCodesChangeWithTheMessageIdAndTheCommand() {
        val shapes = mapOf(
            "SMALLPADV0" to Regex("1[2-5]{2}( [2-5]{3}){4}"), "SMALLPADV1" to Regex("1[2-5]{2}( [2-5]{3}){4}"),
            "LARGEPADV0" to Regex("\\*[0-9]{3}( [0-9]{3}){5}#"), "LARGEPADV1" to Regex("\\*([0-9]{3} ){5}[0-9]{2}#"),
        )
        shapes.forEach { (protocol, shape) ->
            val code = credit(protocol, 20).activationDataToUnit.keycodeData.keycode
            assertTrue("$protocol: $code", shape.matches(code))
            assertNotEquals(protocol, code, credit(protocol, 21).activationDataToUnit.keycodeData.keycode)
            assertNotEquals(protocol, code, KeycodeFactory.unlock(20, key, protocol.lowercase()).activationDataToUnit.keycodeData.keycode)
        }
    }

    @Test
    fun creditRoundsUpToWholeDaysOnSmallPadsAndHoursOnLargePads() {
        val small = credit("SMALLPADV1", 30, 90000)
        assertEquals(2 * 86400L, small.activationDataToUnit.keycodeData.seconds)
        assertEquals(now.value!!.plusDays(2), small.newDisabledWhen!!.value)
        assertEquals(25 * 3600L, credit("LARGEPADV0", 30, 90000).activationDataToUnit.keycodeData.seconds)
    }

    @Test
    fun anUnknownProtocolCannotWorkOffline() {
        val error = runCatching { credit("BIGPADV9", 1) }.exceptionOrNull() as ActivatorException
        assertEquals(SupportCode.UNIT_UNSUPPORTED_OFFLINE, error.supportCode)
    }
}
