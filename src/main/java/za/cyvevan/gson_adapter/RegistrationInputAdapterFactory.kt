/*
 * Plugs the RegistrationInput class hierarchy into Gson as a factory. Gson calls create for each
 * requested type, and this factory answers only for RegistrationInput and its subtypes. For those
 * it builds a RegistrationInputTypeAdapter from Gson's JSON-tree adapter, five delegate adapters
 * looked up past this factory, and an attribute adapter built from the held Android Context.
 */
package za.cyvevan.gson_adapter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import za.cyvevan.registration.inputs.FlexibleProductsRegistrationInput
import za.cyvevan.registration.inputs.ReferralRegistrationInput
import za.cyvevan.registration.inputs.RegistrationInput
import za.cyvevan.registration.inputs.SecondaryAgentRegistrationInput
import za.cyvevan.registration.inputs.UnknownRegistrationInput
import za.cyvevan.registration.inputs.UpfrontAmountRegistrationInput

class RegistrationInputAdapterFactory(private val context: Context) : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // The check uses isAssignableFrom on rawType, so subclasses such as
        // ReferralRegistrationInput are claimed too; returning null for any other type lets Gson
        // consult its remaining factories.
        if (!RegistrationInput::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        // getDelegateAdapter skips this factory, so each concrete input class gets Gson's next
        // matching adapter instead of recursing back here, where it would be claimed again as a
        // RegistrationInput subtype; nullSafe makes a JSON null read as null and a null input
        // write as JSON null.
        val delegate: TypeAdapter<RegistrationInput> = RegistrationInputTypeAdapter(
                jsonElementAdapter = gson.getAdapter(JsonElement::class.java),
                unknownAdapter = gson.getDelegateAdapter(
                    this, TypeToken.get(
                        UnknownRegistrationInput::class.java
                    )
                ),
                attributeAdapter = AttributeRegistrationInputAdapter(context, gson),
                referralAdapter = gson.getDelegateAdapter(
                    this, TypeToken.get(
                        ReferralRegistrationInput::class.java
                    )
                ),
                upfrontAmountAdapter = gson.getDelegateAdapter(
                    this, TypeToken.get(
                        UpfrontAmountRegistrationInput::class.java
                    )
                ),
                secondaryAdapter = gson.getDelegateAdapter(
                    this, TypeToken.get(
                        SecondaryAgentRegistrationInput::class.java
                    )
                ),
                flexibleProductsAdapter = gson.getDelegateAdapter(
                    this, TypeToken.get(
                        FlexibleProductsRegistrationInput::class.java
                    )
                )
            ).nullSafe()
        // The cast is unchecked and rests only on the isAssignableFrom test above.
        return delegate as TypeAdapter<T>
    }
}
