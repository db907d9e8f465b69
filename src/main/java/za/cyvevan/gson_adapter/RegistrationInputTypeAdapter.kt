/*
 * Converts between JSON and the RegistrationInput class hierarchy by sending each value to one
 * adapter per concrete input class. Writing picks the delegate by runtime class. Reading loads the
 * whole object as a tree, maps its "type_enum" string through FormType.parse, and passes the tree
 * to the chosen delegate with fromJsonTree. Objects that lack that key, or whose type is not
 * handled, go to the unknown-input adapter.
 */
package za.cyvevan.gson_adapter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.inputs.AttributeRegistrationInput
import za.cyvevan.registration.inputs.FlexibleProductsRegistrationInput
import za.cyvevan.registration.inputs.ReferralRegistrationInput
import za.cyvevan.registration.inputs.RegistrationInput
import za.cyvevan.registration.inputs.SecondaryAgentRegistrationInput
import za.cyvevan.registration.inputs.UnknownRegistrationInput
import za.cyvevan.registration.inputs.UpfrontAmountRegistrationInput

/**
 * When RegistrationInputAdapterFactory creates this adapter it wraps it with nullSafe, so null
 * values are handled before write or read here is reached.
 */
class RegistrationInputTypeAdapter(
    private val jsonElementAdapter: TypeAdapter<JsonElement>,
    private val unknownAdapter: TypeAdapter<UnknownRegistrationInput>,
    private val attributeAdapter: TypeAdapter<AttributeRegistrationInput>,
    private val referralAdapter: TypeAdapter<ReferralRegistrationInput>,
    private val upfrontAmountAdapter: TypeAdapter<UpfrontAmountRegistrationInput>,
    private val secondaryAdapter: TypeAdapter<SecondaryAgentRegistrationInput>,
    private val flexibleProductsAdapter: TypeAdapter<FlexibleProductsRegistrationInput>
) : TypeAdapter<RegistrationInput>() {
    // Delegates to the adapter matching the concrete input class
    override fun write(out: JsonWriter, input: RegistrationInput?) {
        // With no else branch, a RegistrationInput subclass not listed here produces no output
        // from this method.
        when {
            input is UnknownRegistrationInput -> {
                this.unknownAdapter.write(out, input)
            }
            input is AttributeRegistrationInput -> {
                this.attributeAdapter.write(out, input)
            }
            input is ReferralRegistrationInput -> {
                this.referralAdapter.write(out, input)
            }
            input is UpfrontAmountRegistrationInput -> {
                this.upfrontAmountAdapter.write(out, input)
            }
            input is SecondaryAgentRegistrationInput -> {
                this.secondaryAdapter.write(out, input)
            }
            input is FlexibleProductsRegistrationInput -> {
                this.flexibleProductsAdapter.write(out, input)
            }
        }
    }

    // Picks the adapter from the "type_enum" property; anything unrecognised becomes an UnknownRegistrationInput
    override fun read(reader: JsonReader): RegistrationInput {
        // The key read below is "type_enum", not the "type" key that RegistrationFieldTypeAdapter
        // reads for form fields; asJsonObject throws if the element is not an object.
        val ob: JsonObject = jsonElementAdapter.read(reader).asJsonObject
        if (ob.has("type_enum")) {
            val type = ob["type_enum"].asString
            when (FormType.parse(type)) {
                FormType.UPFRONT_AMOUNT -> {
                    return upfrontAmountAdapter.fromJsonTree(ob)
                }
                // Both ATTRIBUTE and SALE_PRICE become AttributeRegistrationInput, unlike on the
                // field side, where SALE_PRICE has its own SalePriceField adapter.
                FormType.ATTRIBUTE, FormType.SALE_PRICE -> {
                    return attributeAdapter.fromJsonTree(ob)
                }
                FormType.REFERRAL -> {
                    return referralAdapter.fromJsonTree(ob)
                }
                FormType.SECONDARY_AGENT -> {
                    return secondaryAdapter.fromJsonTree(ob)
                }
                FormType.FLEXIBLE_PRODUCTS -> {
                    return flexibleProductsAdapter.fromJsonTree(ob)
                }
                else -> {}
            }
        }
        // Objects without "type_enum", or whose type falls into the else branch above, are read
        // whole by the unknown adapter.
        return unknownAdapter.fromJsonTree(ob)
    }
}
