/*
 * Models a registration resource read through Gson and passed between Android components as a
 * Parcelable, with helpers that turn it into a new Account. All of its form data sits in the
 * embedded fields page, and nearly every method reads it through the fields property, which yields
 * an empty list when anything on that path is missing. The with… methods never mutate: each
 * returns a copy whose fields page is rebuilt from the current list, and the copy keeps a null
 * embedded as null. createAccount builds the Client from the fields, takes pricing and settings
 * from the Group, and takes the account number from the given units.
 */
package za.cyvevan.registration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import za.PhoneFormatter
import za.miratra.orZero
import za.cyvevan.Account
import za.cyvevan.AccountLinks
import za.cyvevan.AccountState
import za.cyvevan.Balances
import za.cyvevan.BasePage
import za.cyvevan.Client
import za.cyvevan.DecimalValue
import za.cyvevan.HalLink
import za.cyvevan.Iso8601Value
import za.cyvevan.SyncProtocol
import za.cyvevan.Transaction
import za.cyvevan.Unit
import za.cyvevan.activation.Activation
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.fields.DownPaymentField
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.PhotoField
import za.cyvevan.registration.fields.SecondaryAgentField
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.cyvevan.registration.fields.UnitNumbersField
import za.cyvevan.registration.fields.UserStub

/**
 * A registration with its embedded account, activations, form fields, group, remeters,
 * transaction and balances.
 */

@Parcelize
data class Registration
(
        /* Embedded resources of the registration. */
        @SerializedName("_embedded")
        val embedded: Embedded? = null,

        /* Does the result return immediately, or does it have to queue? */
        @Transient
        val isAsync: Boolean? = null,

        /* Qid of the registration */
        @SerializedName("qid")
        val qid: String? = null,

        /* State of the registration. */
        @SerializedName("state")
        val state: State? = null,

        /* Not serialized by Gson. */
        @Transient
        val uuid: String? = null,

        /* User responsible for this registration. */
        @SerializedName("responsible_user_stub")
        val responsibleUserStub: UserStub? = null,

        /* Total paid, used when there is no down payment field. */
        @SerializedName("total_paid")
        private val fallbackTotalPaid: DecimalValue? = null,

        /* Stash the trade in state */
        @SerializedName("trade_in_billing_properties")
        val tradeInProperties: BillingProperties? = null,

        /* Upfront price. */
        @SerializedName("upfront_price")
        val priceUpfront: DecimalValue? = null,

        /* Qid of the existing client the new account is for. */
        @SerializedName("client_qid")
        val clientQid: String? = null,

        /* Qid of the prospect the registration converts. */
        @SerializedName("prospect_qid")
        val prospectQid: String? = null

) : Parcelable {

        /* Get all of the fields. */
        val fields
                get() = embedded?.fields?.items.orEmpty()

        // Reads the first UPFRONT_AMOUNT field. If that field is a DownPaymentField with a
        // non-null totalPaid, that value wins. Otherwise, including when the field is some other
        // FormField subtype, the serialized total_paid is used, and a missing one goes through
        // orZero.
        val totalPaid: Double
                get() = fields.firstOrNull { it.type == FormType.UPFRONT_AMOUNT }
                        ?.let { (it as? DownPaymentField)?.totalPaid }
                        ?: fallbackTotalPaid?.asDouble.orZero()


        // Prefers the delegated value of the first UPFRONT_AMOUNT field. If there is no such field
        // or its value is null, the group's upfront price is used, so the caller must pass a group
        // whose priceUpfront and its value are set, or the non-null assertion throws.
        fun getPaymentAmount(group: Group) = fields.firstOrNull {
                it.type == FormType.UPFRONT_AMOUNT }?.delegatedValue ?: group.priceUpfront?.value!!

        // Fills in a sync protocol on every selection held by trade-in unit selection fields and
        // unit number fields that has none yet. Selections that already carry a protocol keep it.
        // Each touched field's transientValue is rewritten as Gson JSON of the adjusted selection
        // or selections.
        fun withResetProtocol(protocol: SyncProtocol?, gson: Gson): Registration {
                // A null protocol means there is nothing to fill in, so the same instance is
                // returned rather than a copy.
                protocol ?: return this

                return copy(
                        embedded = embedded?.let { notNullEmbedded ->
                                notNullEmbedded.copy(
                                        fields = BasePage(fields.map {
                                                // Only these two field types are parsed and
                                                // re-serialized. Every other field is passed through
                                                // as the same object.
                                                when (it) {
                                                        is TradeInUnitSelectionField -> it.copy(
                                                                transientValue = gson.toJson(it.parseValue(gson)?.let { selection -> if (selection.syncProtocol == null) selection.copy(syncProtocol = protocol) else selection } as Any?)
                                                        )

                                                        is UnitNumbersField -> it.copy(
                                                                transientValue = gson.toJson(it.parseValue(gson)
                                                                        .map { selection -> if (selection.syncProtocol == null) selection.copy(syncProtocol = protocol) else selection } as Any?)
                                                        )

                                                        else -> it
                                                }
                                        })
                                )
                        }
                )
        }

        /** Carries the photo upload flag over from the matching fields of the old list. **/
        fun withUploadFlagCarried(oldList: List<FormField>): Registration {

                // Only photo fields of the old list can supply a flag. Their order matters,
                // because find takes the first one with a matching attributeQid.
                val photoFields = oldList.filterIsInstance<PhotoField>()

                // Fields are matched by attributeQid alone, so two fields whose attributeQid is
                // null also count as a match.
                return copy(

                        embedded = embedded?.copy(
                                fields = BasePage(
                                        fields.map { field ->
                                                photoFields.find { it.attributeQid == field.attributeQid }?.let {
                                                        // A match only changes the new field when it is
                                                        // itself a PhotoField. Any other field type is kept
                                                        // unchanged, even if a photo field in the old list
                                                        // shares its qid.
                                                        if (field is PhotoField) {
                                                                field.copy(isUploadNecessary = it.isUploadNecessary)
                                                        } else field

                                                } ?: field
                                        })
                        ))

        }

        // Merges replacement fields into the current list. The order of the current list is kept,
        // and replacements with no counterpart in it are dropped. Example: current [A, B, C] with
        // replacement [B'] gives [A, B', C], and replacement [D] alone gives [A, B, C].
        fun withAttributeReplaced(fields: List<FormField>?, isRestoreTransient: Boolean = false): Registration {
                // With a null or empty replacement list, the same instance is returned unchanged.
                if (fields.isNullOrEmpty()) return this

                return copy(
                        embedded = embedded?.copy(
                                fields = BasePage(mutableListOf<FormField>().apply {
                                        // Each current field is checked against the replacements
                                        // in order, so the output always has exactly as many
                                        // fields as the current list.
                                        for (f in this@Registration.fields) {
                                                var added = false
                                                for (n in fields) {
                                                        // A pair matches only when both attributeQid and
                                                        // name are equal. The break means that, among
                                                        // duplicate replacements, the first one wins.
                                                        if (f.attributeQid == n.attributeQid && f.name == n.name) {
                                                                add(
                                                                        if (isRestoreTransient) {
                                                                                // In restore mode the current field object is kept,
                                                                                // and only the replacement's transientValue is
                                                                                // copied onto it.
                                                                                f.withTransientValue(n.transientValue)
                                                                        } else {
                                                                                n
                                                                        }
                                                                )
                                                                added = true
                                                                break
                                                        }
                                                }

                                                // Current fields with no matching replacement are
                                                // kept as they are.
                                                if (!added) {
                                                        add(f)
                                                }
                                        }
                                })
                        ))
        }

        // Builds a new Account that has not been created on the server yet. Its qid is null and
        // its state is CREATED, and it links back to this registration through its uuid. The
        // caller must supply at least one unit that has a default account number, because that
        // number is required below.
        fun createAccount(
                context: Context?, group: Group,
                countryCode: String?, unitList: List<Unit>,
                dateTimeStamp: Long,responsibleUser: UserStub
        ): Account {
                // The creation instant is the new account's registration date.
                val dateTime = Iso8601Value(dateTimeStamp)
                // Secondary agents come from the first SECONDARY_AGENT field, and only when that
                // field really is a SecondaryAgentField. In any other case the list stays null and
                // only the responsible user is added.
                val secondaryAgentStubs = (fields.firstOrNull { it.type == FormType.SECONDARY_AGENT }
                        as? SecondaryAgentField)?.userStubList

                // One formatter, built for the given context and country code, normalizes the
                // primary phone and every phone-type attribute value alike.
                val client =
                        PhoneFormatter(context, countryCode).run {
                                Client(
                                        attributeList = createFromFields(
                                                fields
                                                        .filter {
                                                                // Fields without an attribute qid, without a type,
                                                                // or of UNKNOWN type are left out of the client's
                                                                // attributes. They can still supply the name or
                                                                // phone below, because those lookups search the
                                                                // unfiltered list.
                                                                it.attributeQid != null
                                                                        && it.type != null
                                                                        && it.type != FormType.UNKNOWN
                                                        },
                                                this@run
                                        ),
                                        name = fields.firstOrNull { it.type == FormType.CUSTOMER_NAME }?.delegatedValue,
                                        primaryPhone = this@run.fromHubToE164(
                                                fields.firstOrNull { it.type == FormType.CUSTOMER_PHONE }
                                                        ?.delegatedValue.orEmpty()
                                        )
                                )
                        }

                /* Account number of the unit matching the group's first product, else of the first unit. */
                val defaultAccountNumber = unitList.firstOrNull {
                        // Looks for a unit whose product variant belongs to the group's first
                        // product. If none matches, the first unit in the list is used. Example:
                        // with units [X, Y] where only Y's product matches, Y's number is taken.
                        it.embedded?.productVariant?.productQid == group.embedded?.products?.items?.get(0)?.qid
                }?.defaultAccountNumber ?: unitList.firstOrNull()?.defaultAccountNumber

                /* Group details */
                return Account(
                        billingType = group.billingType,
                        currency = group.currency,
                        embedded = Account.Embedded(
                                primaryClient = client,
                                units = BasePage(unitList)
                        ),
                        groupName = group.name,
                        isBackpayRequired = group.isBackpayRequired,
                        isTestAccount = group.isTesting,
                        registrationDate = dateTime,
                        links = AccountLinks(self = HalLink()),
                        number = defaultAccountNumber!!.toInt(),
                        priceClockHour = group.priceClockHour,
                        priceWattHour = group.priceWattHour,
                        qid = null,
                        registrationUuid = uuid,
                        state = AccountState.CREATED,
                        uiInitialValuePeriod = group.uiInitialValuePeriod,
                        uiPaymentPeriod = group.uiPaymentPeriod,
                        unlockPrice = group.priceUnlock, priceUpfront = group.priceUpfront,
                        userStubList = mutableListOf<UserStub>().also {
                                // Secondary agents are added first and the responsible user is
                                // always last. The responsible user is added even if they already
                                // appear among the agents.
                                if (secondaryAgentStubs != null) { it.addAll(secondaryAgentStubs) }
                                it.add(responsibleUser)
                        },
                        valueDivisor = group.valueDivisor,
                        valueMinimum = group.valueMinimum

                )
        }

        /**
         * Extraction of field's delegated values as [AttributeValue]
         */
        private fun createFromFields(
                fields: List<FormField>,
                phoneFormatter: PhoneFormatter
        ): List<AttributeValue> = mutableListOf<AttributeValue>().apply {
                // Only fields with a non-null delegated value become attribute values, so empty
                // answers produce no entries at all.
                fields
                        .filter { it.delegatedValue != null }
                        .forEach {
                                add(AttributeValue(
                                        attributeQid = it.attributeQid,
                                        name = it.name,
                                        value = it.type?.let { fieldType ->
                                                if (fieldType.isPhone)
                                                        // Phone-type values are rewritten through the
                                                        // formatter. If the type is null, or the formatter
                                                        // returns null, the elvis fallback stores the raw
                                                        // delegated value.
                                                        phoneFormatter.fromHubToE164(
                                                                it.delegatedValue.orEmpty()
                                                        )
                                                else
                                                        it.delegatedValue
                                        } ?: it.delegatedValue
                                ))
                        }
        }

        // Holds the embedded resources. The top-level "za:" keys requested in
        // embeddedQueryParameterValue are the keys Gson maps onto these properties, and a resource
        // absent from a response stays null.
        @Parcelize
        data class Embedded(
                @SerializedName("za:account")
                val account: Account? = null,

                @SerializedName("za:activations")
                val activations: BasePage<Activation>? = null,

                @SerializedName("za:fields")
                val fields: BasePage<FormField>? = null,

                @SerializedName("za:group")
                val group: Group? = null,

                @SerializedName("za:remeters")
                val remeters: BasePage<Remeter>? = null,

                @SerializedName("za:user_transaction")
                val transaction: Transaction? = null,

                @SerializedName("za:balances")
                val balances: Balances? = null,

                ): Parcelable

        // None of the constants carries a SerializedName, so Gson maps them by name. A state
        // string in a response must equal a constant name exactly.
        enum class State {
                INCOMPLETE,

                CONFIRMED,

                WAITING_FOR_PAYMENT
        }

        // embeddedQueryParameterValue is one comma-separated string that names every resource to
        // embed. A dotted entry reaches into an already embedded resource: for example,
        // "account.units.za:product" asks for the product of each unit of the embedded account,
        // and it relies on "za:account" and "account.za:units" also being requested.
        companion object {

                /**
                 * The query embedded string parameter for this particular registration model.
                 */
                val embeddedQueryParameterValue = listOf(
                        "za:activations",
                        "activations.za:account",
                        "activations.account.za:primary_client",
                        "activations.account.za:account_products",
                        "activations.account.za:notes",
                        "activations.account.za:units",
                        "activations.account.units.za:available_keycode_reservations",
                        "activations.account.units.za:latest_keycodes",
                        "activations.account.units.za:product",
                        "activations.account.units.za:product_variant",
                        "activations.za:unit",
                        "activations.unit.za:available_keycode_reservations",
                        "activations.unit.za:latest_keycodes",
                        "activations.unit.za:product",
                        "activations.unit.za:product_variant",

                        "za:account",
                        "account.za:primary_client",
                        "account.za:account_products",
                        "account.account_products.za:product",
                        "account.account_products.za:product_variant",
                        "account.za:upgrade",
                        "account.upgrade.za:balance_rollover",
                        "account.za:forward_upgrade",
                        "account.forward_upgrade.za:balance_rollover",
                        "account.za:notes",
                        "account.za:units",
                        "account.units.za:available_keycode_reservations",
                        "account.units.za:latest_keycodes",
                        "account.units.za:product",
                        "account.units.za:product_variant",

                        "za:fields",
                        "za:group",
                        "group.za:products",
                        "group.za:registration_unit_condition_options",
                        "group.za:replacement_unit_condition_options",
                        "group.za:upgrade_products",
                        "za:remeters",
                        "remeters.za:activation",
                        "remeters.activation.za:unit",
                        "remeters.activation.unit.za:available_keycode_reservations",
                        "remeters.activation.unit.za:latest_keycodes",
                        "remeters.activation.unit.za:product",
                        "remeters.activation.unit.za:product_variant",
                        "za:user_transaction",
                        "user_transaction.za:user_transaction_note",
                        "za:balances"
                ).joinToString(separator = ",")
        }
}
