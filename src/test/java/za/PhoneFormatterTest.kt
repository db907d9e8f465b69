package za

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneFormatterTest {
    private val formatter = PhoneFormatter(null, "ZA")

    @Test fun typedNumbersAreFormattedForTheRegion() {
        assertEquals("082 123 4567", formatter.format("0821234567", formatter.getFormatter()))
        // Anything but digits and a leading plus is dropped; "0000" stands for "+".
        assertEquals("+27 82 123 4567", formatter.format("0000(27) 82-123-4567", formatter.getFormatter()))
    }

    @Test fun numbersGoToTheHubWithTheirRegionAndComeBackAsE164() {
        val hub = formatter.toHubString("ZA", "082 123 4567")
        assertEquals("ZA/0821234567", hub)
        assertEquals("+27821234567", formatter.fromHubToE164(hub))
        assertEquals("0821234567", formatter.fromHubToE164("0821234567"))
    }

    @Test fun onlyRealNumbersOfTheRegionAreValid() {
        assertTrue(formatter.isValidNumber("082 123 4567"))
        assertFalse(formatter.isValidNumber("12345"))
        assertFalse(formatter.isValidNumber("not a number"))
    }
}
