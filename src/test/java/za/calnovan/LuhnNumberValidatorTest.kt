package za.calnovan

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LuhnNumberValidatorTest {
    private val validator = LuhnNumberValidator()

    @Test fun unitNumbersNeedSevenDigitsAndALuhnCheckDigit() {
        assertTrue(validator.isPossibleUnitNumber("12345674"))
        assertFalse(validator.isPossibleUnitNumber("12345675"))
        assertFalse(validator.isPossibleUnitNumber("18"))
        assertFalse(validator.isPossibleUnitNumber("1234 5674"))
        assertFalse(validator.isPossibleUnitNumber(null))
    }

    @Test fun imeisAreFifteenDigitsWithALuhnCheckDigit() {
        assertTrue(validator.isPossibleImei("490154203237518"))
        assertFalse(validator.isPossibleImei("490154203237517"))
        assertFalse(validator.isPossibleImei("0490154203237518"))
    }
}
