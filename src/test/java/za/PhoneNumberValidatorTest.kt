package za

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import za.cyvevan.Session
import za.cyvevan.User
import za.cyvevan.registration.fields.ClientPhoneField

/** A client's phone as the forms take it: typed in the user's region, mobile only, sent with its region. */
@RunWith(RobolectricTestRunner::class)
class PhoneNumberValidatorTest {
    private val user = RennezoAgentApp.gson.fromJson("""{"mobile_settings":{"default_phone_region":"ZA"}}""", User::class.java)
    private val validator = PhoneNumberValidator(RuntimeEnvironment.getApplication(), Session(user = user))

    @Test fun typedMobileNumbersAreTakenAndOthersRefused() {
        val field = validator.updateField("082-123 4567", false, ClientPhoneField())
        assertEquals("ZA/0821234567", field.value)
        assertEquals("manual", RennezoAgentApp.gson.toJsonTree(field).asJsonObject["customer_phone_source"].asString)
        assertEquals("082 123 4567", validator.getFormattedNumber("0821234567"))
        assertTrue(validator.isValid("082 123 4567"))
        // A Cape Town landline is a real number but no mobile.
        assertFalse(validator.isValid("021 123 4567"))
        assertFalse(validator.isValid("0821"))
    }
}
