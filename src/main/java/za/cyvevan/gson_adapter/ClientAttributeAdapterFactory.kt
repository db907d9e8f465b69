/*
 * Registers one dispatching adapter with Gson for Attribute and all its subclasses. For each
 * requested type assignable to Attribute, it builds an AttributeTypeAdapter, wiring in the
 * cascading list adapter from this package and, for the other attribute classes, the adapters Gson
 * would use without this factory. Other types get null, so Gson asks the next factory.
 */
package za.cyvevan.gson_adapter

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import za.cyvevan.attribute.AgeAttribute
import za.cyvevan.attribute.Attribute
import za.cyvevan.attribute.DateAttribute
import za.cyvevan.attribute.GenderAttribute
import za.cyvevan.attribute.LocationAttribute
import za.cyvevan.attribute.NameAttribute
import za.cyvevan.attribute.PhoneAttribute
import za.cyvevan.attribute.PhotoAttribute
import za.cyvevan.attribute.SelectFromListAttribute
import za.cyvevan.attribute.TextAttribute
import za.cyvevan.attribute.UnknownAttribute

class ClientAttributeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        return if (Attribute::class.java.isAssignableFrom(rawType)) {
            // getDelegateAdapter skips this factory; asking gson.getAdapter for a subclass here
            // would come back to this same factory, since every subclass is assignable to
            // Attribute. nullSafe then writes a null Attribute as JSON null and reads JSON null as
            // null, so AttributeTypeAdapter never receives it.
            AttributeTypeAdapter(
                gson.getAdapter(JsonElement::class.java),
                CascadingListClientAttributeAdapter(gson),
                gson.getDelegateAdapter(this, TypeToken.get(AgeAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(GenderAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(NameAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(PhoneAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(SelectFromListAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(PhotoAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(TextAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(LocationAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(UnknownAttribute::class.java)),
                gson.getDelegateAdapter(this, TypeToken.get(DateAttribute::class.java))
            ).nullSafe() as TypeAdapter<T>
        } else {
            null
        }
    }


}
