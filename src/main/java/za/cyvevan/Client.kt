/*
 * Models a client that Gson parses from JSON and that Android passes between components as a
 * Parcelable. Accounts sit under embedded, and each account holds units.
 * eligibleUpgradeUnitsForGroup walks from client to accounts to units and keeps those that a
 * group's upgrade rules and upgrade products allow. The companion builds the comma-joined embed
 * list and turns attribute values plus attribute definitions into ordered form fields.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale
import kotlinx.parcelize.Parcelize
import za.cyvevan.AccountState.UNLOCKED
import za.cyvevan.SyncProtocol.Companion.findBest
import za.cyvevan.SyncProtocol.Companion.isJustKeycode
import za.cyvevan.attribute.Attribute
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.Group
import za.cyvevan.registration.IdentityLinks
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.FormType.CUSTOMER_NAME
import za.cyvevan.registration.fields.FormType.CUSTOMER_PHONE
import za.cyvevan.registration.fields.FormType.PHOTO
import za.cyvevan.registration.fields.FormType.UNKNOWN

@Parcelize
data class Client(
    @SerializedName("attribute_values") val attributeList: List<AttributeValue>? = null,
    @SerializedName("_embedded") val embedded: Embedded? = null,
    @SerializedName("_links") val links: IdentityLinks? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("primary_phone") val primaryPhone: String? = null,
    @SerializedName("qid") val qid: String? = null,

    @Transient private var uploadToS3BugFixed : Boolean? = null
) : Parcelable {
    fun setUploadToS3BugFixed(value: Boolean?) {
        uploadToS3BugFixed = value
    }

    /**
     * Returns the first entry whose attributeQid equals qid, or null when the list is null or
     * nothing matches; a null qid matches an entry whose attributeQid is null.
     */
    fun attributeByQid(qid: String?): AttributeValue? {
        return attributeList?.find {
            it.attributeQid == qid
        }
    }

    /**
     * Works in three passes: keep accounts whose state the group's upgrade type accepts, gather
     * their units, then keep units whose product qid is among the group's upgrade products. A
     * full-term upgrade needs an UNLOCKED account and a type that allows it, and a mid-term one
     * needs a midterm state and a type that allows that. A missing state or upgrade type counts as
     * not allowed, and no embedded accounts gives an empty list.
     */
    fun eligibleUpgradeUnitsForGroup(group: Group, skipJustKeycode : Boolean = false): List<Unit> {
        val upgradeProductQidList: List<String?> =
            group.embedded?.upgradeProducts?.items?.mapNotNull { product ->
            product.qid
        } ?: emptyList()

        return this.embedded?.accounts?.items?.let { accounts ->
            val includedAccounts = accounts.filter { account ->
                val canFullterm = (account.state == UNLOCKED) && group.upgradeType?.isFulltermOk ?: false
                // Elvis binds tighter than &&, so each side defaults to false on its own before
                // the two are combined.
                val canMidterm = account.state?.isMidterm ?: false && group.upgradeType?.isMidtermOk ?: false

                canFullterm || canMidterm
            }

            val units = includedAccounts.flatMap { it.embedded?.units?.items ?: emptyList() }

            val filteredUnits = units.filter { unit ->
                skipJustKeycode.not() || isJustKeycode(findBest(unit.activationSyncProtocols)).not()
            }

            // A unit with no product or product qid never matches, since mapNotNull left no nulls
            // in the list.
            return@let filteredUnits.filter {
                it.embedded?.product?.qid in upgradeProductQidList
            }
        } ?: emptyList()
    }

    @Parcelize
    data class Embedded(
        @SerializedName("za:accounts") val accounts: BasePage<Account>? = null
    ) : Parcelable

    companion object {
        /**
         * Joined in list order with commas and no spaces, giving
         * "za:accounts,accounts.za:notes,..." through "accounts.units.za:product_variant".
         */
        val embeddedQueryParameterValue: String =
                listOf(
                    "za:accounts",
                    "accounts.za:notes",
                    "accounts.za:upgrade",
                    "accounts.upgrade.za:balance_rollover",
                    "accounts.za:forward_upgrade",
                    "accounts.forward_upgrade.za:balance_rollover",
                    "accounts.za:account_products",
                    "accounts.account_products.za:product",
                    "accounts.za:units",
                    "accounts.units.za:available_keycode_reservations",
                    "accounts.units.za:latest_keycodes",
                    "accounts.units.za:product",
                    "accounts.units.za:product_variant"
                ).joinToString(",")

        /**
         * Registration field construction
         */
        fun getRegistrationFields(
            attributes: List<AttributeValue>?,
            clientIdentifier: String,
            context: Context?,
            attributeDefinitions: List<Attribute>?,
            keepMainPhoto: Boolean
        ): List<FormField> {
            // Unless keepMainPhoto is set, values that isMainPhoto flags against the definitions
            // are dropped; a null list becomes empty.
            val collectedAttributes = if (keepMainPhoto) {
                attributes ?: ArrayList()
            } else {
                attributes?.filterNot { it.isMainPhoto(attributeDefinitions) } ?: ArrayList()
            }
            // Null definitions leave formFields null, so the loop below adds nothing and the
            // result is empty.
            val formFields: ArrayList<FormField>? = attributeDefinitions?.map {
                it.toFieldForClientEdit(clientIdentifier,
                    context)
            }?.let(::ArrayList)

            val fields = ArrayList<FormField>()
            // Each field whose attributeQid matches gets its own valued copy, so two definitions
            // sharing a qid yield two fields; attributes without a definition are skipped.
            collectedAttributes.forEach { attr ->
                formFields?.forEach { field ->
                    if (attr.attributeQid == field.attributeQid) {
                        // A fixed Locale.ENGLISH keeps lowercasing independent of the device
                        // locale, e.g. "Female" becomes "female".
                        val mappedValue: String? = if (FormType.CUSTOMER_GENDER == field.type)
                            attr.value?.lowercase(Locale.ENGLISH)
                        else
                            attr.value

                        val valuedField = field.withValue(mappedValue)
                        if (valuedField.type != UNKNOWN)
                            fields.add(valuedField)
                    }
                }
            }

            // Puts photo first, then name, then phone; other types compare equal and, sortWith
            // being stable, keep their order. Example: phone, gender, photo, name becomes photo,
            // name, phone, gender.
            fields.sortWith(
                Comparator { a, b ->
                    when {
                        a.type == b.type -> 0
                        a.type == PHOTO
                            -> -1
                        b.type == PHOTO -> 1
                        a.type == CUSTOMER_NAME -> -1
                        b.type == CUSTOMER_NAME -> 1
                        a.type == CUSTOMER_PHONE -> -1
                        b.type == CUSTOMER_PHONE -> 1
                        else -> 0
                    }
                }
            )

            return fields
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Client) return false

        if (attributeList != other.attributeList) return false
        if (embedded != other.embedded) return false
        if (links != other.links) return false
        if (name != other.name) return false
        if (primaryPhone != other.primaryPhone) return false
        if (qid != other.qid) return false
        if (uploadToS3BugFixed != other.uploadToS3BugFixed) return false

        return true
    }

    /**
     * Folds the same seven properties as equals, with the transient flag among them, using
     * multiply-by-31 and 0 for null, so equal clients hash alike.
     */
    override fun hashCode(): Int {
        var result = attributeList?.hashCode() ?: 0
        result = 31 * result + (embedded?.hashCode() ?: 0)
        result = 31 * result + (links?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (primaryPhone?.hashCode() ?: 0)
        result = 31 * result + (qid?.hashCode() ?: 0)
        result = 31 * result + (uploadToS3BugFixed?.hashCode() ?: 0)
        return result
    }
}
