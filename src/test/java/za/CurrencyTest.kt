package za

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import za.cyvevan.DecimalValue

class CurrencyTest {
    @Test fun amountsCarryTheCodeThousandsCommasAndAtMostThreeDecimals() {
        assertEquals("KES 1,234.568", Currency.KES.format(BigDecimal("1234.56789")))
        assertEquals("UGX 10,000,000", Currency.UGX.format(DecimalValue("10000000.00")))
        // A double is cut, not rounded, past the third decimal.
        assertEquals("USD 2.999", Currency.USD.format(2.9999))
        assertEquals(null, Currency.USD.format(null as DecimalValue?))
    }

    @Test fun codesParseInAnyCaseAndUnknownOnesFallBack() {
        assertEquals(Currency.ZAR, Currency.parse("zar"))
        assertEquals(Currency.UNKNOWN, Currency.parse("XYZ"))
        assertEquals(Currency.UNKNOWN, Currency.parse(null))
    }
}
