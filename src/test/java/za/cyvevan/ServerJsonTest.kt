package za.cyvevan

import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import za.Currency
import za.RennezoAgentApp
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.TextField
import za.cyvevan.registration.inputs.RegistrationInput
import za.cyvevan.registration.inputs.UnknownRegistrationInput

/** The server's JSON as the app reads it, with the one Gson the application builds. */
@RunWith(RobolectricTestRunner::class)
class ServerJsonTest {
    private val gson get() = RennezoAgentApp.gson
    private val context get() = RuntimeEnvironment.getApplication()

    @Test fun aUserSessionCarriesItsOrganizationBalancesAndSettings() {
        val user = gson.fromJson("""{"qid":"US000001","first_name":"Amina","last_name":"Otieno",
            "cash_collection_limit":{"_type":"decimal","value":"50000.00"},
            "mobile_settings":{"default_currency":"kes","default_phone_region":"KE","payment_can_create":true},
            "_embedded":{"za:balances":{"balances":[{"currency":"KES","amount":{"_type":"decimal","value":"-250.50"}}]},
            "za:primary_organization":{"qid":"OR000001","name":"Sunbright Energy"}}}""", User::class.java)
        val session = Session(null, user, user.embedded?.organization)
        assertEquals("Amina Otieno", session.user?.fullName)
        assertEquals("Sunbright Energy", session.organization?.name)
        assertEquals(Currency.KES, session.defaultCurrency)
        assertEquals("KE", session.defaultPhoneRegion)
        assertTrue(session.isPaymentAllowed && !session.isReplacementAllowed)
        assertEquals(50000.0, user.cashCollectionLimit!!.asDouble, 0.0)
        val balance = user.embedded!!.balances!!.balanceList.single()
        assertEquals(Currency.KES, balance.currency)
        assertEquals(250.5, balance.prepaidFor, 0.0)
    }

    @Test fun aClientPageHoldsAccountsWithTheirUnits() {
        val page: BasePage<Client> = gson.fromJson("""{"_links":{"next":{"href":"http://hub/users/me/clients?page=2"}},
            "_embedded":{"item":[{"qid":"CL000001","name":"Grace","primary_phone":"+254700000201",
            "_embedded":{"za:accounts":{"_embedded":{"item":[{"qid":"AC000001","number":1000017,"state":"ENABLED","currency":"KES",
            "payment_due_when":{"_type":"iso8601","value":"2024-06-01T12:00:00.000"},
            "total_paid":{"_type":"decimal","value":"1500.00"},"price_unlock":{"_type":"decimal","value":"6000.00"},
            "_embedded":{"za:units":{"_embedded":{"item":[{"qid":"UN000001","default_account_number":"1000017","protocol":"SMALLPADV1",
            "_embedded":{"za:product_variant":{"qid":"PV000001","activation_sync_protocols":["KEYCODE"]},
            "za:latest_keycodes":[{"keycode":"*111 222#","effective_when":{"_type":"iso8601","value":"2024-05-01T08:00:00.000"}},
            {"keycode":"*333 444#","effective_when":{"_type":"iso8601","value":"2024-05-20T08:00:00.000"}}]}}]}}}}]}}}}]}}""",
            object : TypeToken<BasePage<Client>>() {}.type)
        assertEquals("http://hub/users/me/clients?page=2", page.links?.next?.href)
        val account = page.items!!.single().embedded!!.accounts!!.items!!.single()
        val due = DateTime(2024, 6, 1, 12, 0, DateTimeZone.UTC).millis
        assertEquals(due, account.paymentDueWhen!!.asMillis)
        assertEquals(AccountState.ENABLED, account.computedState(due))
        assertEquals(AccountState.DISABLED, account.computedState(due + 1))
        assertEquals(BigDecimal("4500.00"), account.remainingBalance())
        assertEquals(listOf("1000017"), account.getUnitNumberList())
        val unit = account.embedded!!.units!!.items!!.single()
        assertEquals("*333 444#", unit.latestManualKeycode)
        assertTrue(unit.isOfflineSupported)
    }

    @Test fun registrationInputsBecomeFieldsOfTheirKinds() {
        val inputs: List<RegistrationInput> = gson.fromJson("""[
            {"qid":"RI1","input_name":"customer_name","display_name":"Name","type_enum":"ATTRIBUTE","is_enabled":true,"display_description":"","_links":{},"position":1,
             "_embedded":{"za:attribute":{"qid":"AT1","name":"Name","type_enum":"CUSTOMER_NAME"}}},
            {"qid":"RI2","input_name":"customer_phone","display_name":"Phone","type_enum":"ATTRIBUTE","is_enabled":true,"display_description":"","_links":{},"position":2,
             "_embedded":{"za:attribute":{"qid":"AT2","name":"Phone","type_enum":"CUSTOMER_PHONE"}}},
            {"qid":"RI3","input_name":"roof","display_name":"Roof","type_enum":"ATTRIBUTE","is_enabled":true,"display_description":"","_links":{},"is_optional":true,"position":3,
             "_embedded":{"za:attribute":{"qid":"AT3","name":"Roof","description":"","type_enum":"SELECT_FROM_LIST",
             "choices":[{"key":"iron","text":"Iron sheets"},{"key":"thatch","text":"Thatch"}]}}},
            {"qid":"RI4","input_name":"future","display_name":"Future","type_enum":"SOMETHING_NEW","is_enabled":true,"position":4}]""",
            object : TypeToken<List<RegistrationInput>>() {}.type)
        assertTrue(inputs[3] is UnknownRegistrationInput)
        val group = gson.fromJson("{}", Group::class.java)
        val fields = inputs.take(3).map { it.toFieldForAsync(group, "uuid-1", context) }
        assertEquals(FormType.CUSTOMER_NAME, (fields[0] as TextField).type)
        assertTrue(fields[1] is ClientPhoneField)
        val roof = fields[2] as SelectFromListField
        assertEquals(true, roof.isOptional)
        assertEquals("Thatch", roof.displayableValue(context, "thatch", null, gson))
    }
}
