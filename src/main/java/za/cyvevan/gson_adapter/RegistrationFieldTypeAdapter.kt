/*
 * Serialises and deserialises the FormField class hierarchy with Gson by routing each value to an
 * adapter for its concrete class. Writing chooses the delegate from the field's runtime class.
 * Reading first loads the whole JSON object as a tree, maps its "type" string through
 * FormType.parse, and then passes that same tree to the matching concrete adapter with
 * fromJsonTree. All sixteen adapters are supplied from outside and held unchanged. The
 * unknown-field adapter also serves as the fallback for objects whose type is missing or not
 * handled.
 */
package za.cyvevan.gson_adapter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import za.cyvevan.registration.fields.CascadingSelectField
import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.DownPaymentField
import za.cyvevan.registration.fields.FlexibleProductField
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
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

/**
 * Each field-class parameter is one concrete adapter, and several FormType values can share one of
 * them: 22 types are handled with 15 field adapters, plus the JSON-tree adapter used for the first
 * read.
 */
class RegistrationFieldTypeAdapter(
    private val jsonElementAdapter: TypeAdapter<JsonElement>,
    private val photoAdapter: TypeAdapter<PhotoField>,
    private val unknownAdapter: TypeAdapter<UnknownField>,
    private val textAdapter: TypeAdapter<TextField>,
    private val cascadingAdapter: TypeAdapter<CascadingSelectField>,
    private val freeInputAdapter: TypeAdapter<FreeInputField>,
    private val phoneAdapter: TypeAdapter<ClientPhoneField>,
    private val listAdapter: TypeAdapter<SelectFromListField>,
    private val locationAdapter: TypeAdapter<LocationField>,
    private val paymentAdapter: TypeAdapter<DownPaymentField>,
    private val salesPriceAdapter: TypeAdapter<SalePriceField>,
    private val dateAdapter: TypeAdapter<DateField>,
    private val tradeInUnitSelectionAdapter: TypeAdapter<TradeInUnitSelectionField>,
    private val unitNumbersAdapter: TypeAdapter<UnitNumbersField>,
    private val secondaryAdapter: TypeAdapter<SecondaryAgentField>,
    private val flexibleProductAdapter: TypeAdapter<FlexibleProductField>,
) : TypeAdapter<FormField>() {
    // Delegates to the adapter matching the concrete field class
    override fun write(out: JsonWriter, field: FormField?) {
        // Branches are tried from top to bottom and there is no else, so a null field or a
        // FormField subclass not listed here calls no delegate and this method writes nothing for
        // it.
        when {
            field is PhotoField -> {
                this.photoAdapter.write(out, field)
            }
            field is UnknownField -> {
                this.unknownAdapter.write(out, field)
            }
            field is TextField -> {
                this.textAdapter.write(out, field)
            }
            field is CascadingSelectField -> {
                this.cascadingAdapter.write(out, field)
            }
            field is FreeInputField -> {
                this.freeInputAdapter.write(out, field)
            }
            field is ClientPhoneField -> {
                this.phoneAdapter.write(out, field)
            }
            field is SelectFromListField -> {
                this.listAdapter.write(out, field)
            }
            field is LocationField -> {
                this.locationAdapter.write(out, field)
            }
            field is DownPaymentField -> {
                this.paymentAdapter.write(out, field)
            }
            field is DateField -> {
                this.dateAdapter.write(out, field)
            }
            field is SalePriceField -> {
                this.salesPriceAdapter.write(out, field)
            }
            field is TradeInUnitSelectionField -> {
                this.tradeInUnitSelectionAdapter.write(out, field)
            }
            field is UnitNumbersField -> {
                this.unitNumbersAdapter.write(out, field)
            }
            field is SecondaryAgentField -> {
                this.secondaryAdapter.write(out, field)
            }
            field is FlexibleProductField -> {
                this.flexibleProductAdapter.write(out, field)
            }

        }
    }

    // Picks the adapter from the "type" property; anything unrecognised becomes an UnknownField
    override fun read(reader: JsonReader): FormField {
        // Reading the full element first consumes the entire object from the stream, so the "type"
        // property is found wherever it sits among the keys; asJsonObject throws if the element is
        // an array or a primitive rather than an object.
        val ob: JsonObject = jsonElementAdapter.read(reader).asJsonObject
        if (ob.has("type")) {
            // The raw string is handed to FormType.parse, and the FormType it yields picks the
            // delegate; any value not listed below drops through the else branch.
            val type = ob["type"].asString
            when (FormType.parse(type)) {
                FormType.CUSTOMER_PHONE, FormType.PHONE_NUMBER -> {
                    // Both phone types produce a ClientPhoneField; fromJsonTree deserialises from
                    // the tree already read, so the concrete adapter sees the same object,
                    // including its "type" key.
                    return phoneAdapter.fromJsonTree(ob)
                }
                // REFERRAL becomes a TextField here, whereas RegistrationInputTypeAdapter maps a
                // REFERRAL "type_enum" to ReferralRegistrationInput, so the same FormType yields
                // different classes depending on which adapter reads it.
                FormType.CUSTOMER_NAME, FormType.CUSTOMER_AGE, FormType.REFERRAL -> {
                    return textAdapter.fromJsonTree(ob)
                }

                FormType.UPFRONT_AMOUNT -> {
                    return paymentAdapter.fromJsonTree(ob)
                }
                // Three types share SelectFromListField, so the class of the result does not tell
                // them apart.
                FormType.SELECT_FROM_LIST, FormType.GROUP_SELECTION, FormType.BINARY_CHOICE -> {
                    return listAdapter.fromJsonTree(ob)
                }
                // Gender uses the list model; its choices are the fixed female/male keys.
                FormType.CUSTOMER_GENDER -> {
                    return listAdapter.fromJsonTree(ob)
                }
                FormType.CASCADING_SELECT -> {
                    return cascadingAdapter.fromJsonTree(ob)
                }
                FormType.TEXT_SCANNED, FormType.TEXT_LINE -> {
                    return freeInputAdapter.fromJsonTree(ob)
                }

                FormType.PHOTO, FormType.GENERIC_PHOTO -> {
                    return photoAdapter.fromJsonTree(ob)
                }

                FormType.DATE -> {
                    return dateAdapter.fromJsonTree(ob)
                }
                FormType.TRADE_IN_UNIT_SELECTION -> {
                    return tradeInUnitSelectionAdapter.fromJsonTree(ob)
                }
                FormType.UNIT_SELECTIONS -> {
                    return unitNumbersAdapter.fromJsonTree(ob)
                }
                FormType.SALE_PRICE -> {
                    return salesPriceAdapter.fromJsonTree(ob)
                }
                FormType.SECONDARY_AGENT -> {
                    return secondaryAdapter.fromJsonTree(ob)
                }
                FormType.LOCATION -> {
                    return locationAdapter.fromJsonTree(ob)
                }
                FormType.FLEXIBLE_PRODUCTS -> {
                    return flexibleProductAdapter.fromJsonTree(ob)
                }
                else -> {}
            }
        }
        // This line is reached when the object has no "type" key or its parsed type falls into the
        // else branch; the whole object is passed on, so the unknown adapter receives every
        // property that was read.
        return unknownAdapter.fromJsonTree(ob)
    }
}
