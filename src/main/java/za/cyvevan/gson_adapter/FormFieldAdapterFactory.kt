/*
 * Builds the Gson adapter for FormField and its subtypes: for each requested type it gathers a
 * JSON tree adapter, one adapter per concrete field class and a cascading select adapter, then
 * hands them all to RegistrationFieldTypeAdapter wrapped null-safe. The factory keeps no state
 * besides the Context, which only reaches CascadingSelectFieldAdapter, and every create call
 * builds a new set of adapters.
 */
package za.cyvevan.gson_adapter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.DownPaymentField
import za.cyvevan.registration.fields.FlexibleProductField
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FreeInputField
import za.cyvevan.registration.fields.LocationField
import za.cyvevan.registration.fields.PhotoField
import za.cyvevan.registration.fields.SalePriceField
import za.cyvevan.registration.fields.SecondaryAgentField
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.TextField
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.cyvevan.registration.fields.UnitNumbersField
import za.cyvevan.registration.fields.UnknownField

class FormFieldAdapterFactory(private val context: Context) : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null tells Gson this factory does not handle the type, so any type that is not
        // a FormField falls through to the other registered factories.
        if (!FormField::class.java.isAssignableFrom(type.rawType)) return null

        // Adapter between JSON and Gson's JsonElement tree; here it is only passed on.
        val jsonTreeAdapter = gson.getAdapter(JsonElement::class.java)

        // getDelegateAdapter skips this factory and returns the next adapter in Gson's chain for
        // the class, so these lookups do not come back into this create method.
        val photoAdapter = gson.getDelegateAdapter(this, TypeToken.get(PhotoField::class.java))
        val unknownAdapter = gson.getDelegateAdapter(this, TypeToken.get(UnknownField::class.java))
        val textFieldAdapter = gson.getDelegateAdapter(this, TypeToken.get(TextField::class.java))
        // The cascading select field is the one case built directly instead of taken from the
        // chain, and it is the only one given the Context.
        val cascadingSelectAdapter = CascadingSelectFieldAdapter(gson, context)
        val freeInputAdapter = gson.getDelegateAdapter(this, TypeToken.get(FreeInputField::class.java))
        val clientPhoneAdapter = gson.getDelegateAdapter(
            this,
            TypeToken.get(ClientPhoneField::class.java)
        )
        val selectFromListAdapter =
            gson.getDelegateAdapter(this, TypeToken.get(SelectFromListField::class.java))
        val locationFieldAdapter =
            gson.getDelegateAdapter(this, TypeToken.get(LocationField::class.java))
        val downPaymentFieldAdapter =
            gson.getDelegateAdapter(this, TypeToken.get(DownPaymentField::class.java))
        val dateFieldAdapter = gson.getDelegateAdapter(this, TypeToken.get(DateField::class.java))
        val tradeInUnitSelectionFieldAdapter = gson.getDelegateAdapter(this, TypeToken.get(TradeInUnitSelectionField::class.java))
        val unitNumberFieldAdapter = gson.getDelegateAdapter(this, TypeToken.get(UnitNumbersField::class.java))
        val secondaryAgentAdapter = gson.getDelegateAdapter(this, TypeToken.get(SecondaryAgentField::class.java))
        val salePriceFieldAdapter =
            gson.getDelegateAdapter(this, TypeToken.get(SalePriceField::class.java))
        val flexibleProductFieldAdapter =
            gson.getDelegateAdapter(this, TypeToken.get(FlexibleProductField::class.java))

        // Arguments are positional, so their order must match the RegistrationFieldTypeAdapter
        // constructor; the sale price adapter is passed before the date adapter even though it is
        // fetched after it. nullSafe makes a JSON null read as null and a null value write as JSON
        // null without reaching the wrapped adapter.
        return RegistrationFieldTypeAdapter(
            jsonTreeAdapter,
            photoAdapter,
            unknownAdapter,
            textFieldAdapter,
            cascadingSelectAdapter,
            freeInputAdapter,
            clientPhoneAdapter,
            selectFromListAdapter,
            locationFieldAdapter,
            downPaymentFieldAdapter,
            salePriceFieldAdapter,
            dateFieldAdapter,
            tradeInUnitSelectionFieldAdapter,
            unitNumberFieldAdapter,
            secondaryAgentAdapter,
            flexibleProductFieldAdapter
        ).nullSafe() as TypeAdapter<T>
    }
}
