package za.cyvevan.registration.fields

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fields travel between screens in parcels, their pattern-making lambda with them. */
@RunWith(RobolectricTestRunner::class)
class FieldParcelTest {
    private fun <T : Parcelable> T.throughParcel(): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(this, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(javaClass.classLoader)!!.also { parcel.recycle() }
    }

    @Test fun textFieldsKeepValidatingAfterAParcel() {
        val digits = Validation("[0-9]+", "Digits only")
        val field = TextField(name = "Age", type = FormType.CUSTOMER_AGE, validationList = listOf(digits))
            .withTransientValue("42").throughParcel() as TextField
        assertEquals("42", field.delegatedValue)
        assertEquals(digits, field.getFirstInvalid("4x"))
        assertNull(field.getFirstInvalid("42"))
    }
}
