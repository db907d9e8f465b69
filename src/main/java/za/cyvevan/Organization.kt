/*
 * Holds an organization record mapped to JSON through Gson SerializedName keys, and passes it
 * between Android components as a Parcelable. Organization and its nested PaybillNumber,
 * MeteredMobileChoice and MeteredMobileSubChoice types each write their fields in a fixed order in
 * writeToParcel. Their CREATOR reads the fields back in that same order, so both sides must always
 * change together. Nullable nested objects and collections are preceded by an int presence flag,
 * and maps and lists also by their size. Two derived properties read the parsed data: a merchant
 * check on type and a list of LockingProviderChoice values built from the metered mobile configs.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.presentation.LockingProviderChoice
import kotlinx.parcelize.parcelableCreator

class Organization(
        @SerializedName("_links") val links: OrganizationLinks? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("paybill_numbers") val paybillNumbers: Map<String, PaybillNumber>? = null,
        @SerializedName("payment_categories") val paymentCategories: String? = null,
        @SerializedName("qid") val qid: String? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("metered_mobile_configs") val config: Map<String, MeteredMobileChoice>? = null,
        @SerializedName("should_collect_emails") private val shouldCollectEmail: Boolean? = null,
        @SerializedName("auth_migration_date") private val confirmByDate: Iso8601Value? = null
) : Parcelable {

    /**
     * True only when type equals "MERCHANT" exactly; the comparison is case-sensitive, and a null
     * type gives false.
     */
    val isMerchant: Boolean
        get() = TYPE_VALUE_MERCHANT == type

    /**
     * Skips configs whose type or display is null. Subtypes that name no known provider are
     * dropped, and a null subTypes list stays null. The result follows the map's iteration order, and is empty
     * when config is null.
     */
    val lockingProviderChoices: List<LockingProviderChoice>
        get() = config?.values
                ?.filter { it.type != null && it.display != null }
                ?.map { choice ->
                    LockingProviderChoice(
                            provider = LockingProvider.parse(choice.type),
                            subProviders = choice.subTypes?.mapNotNull { LockingProvider.parse(it.type) },
                            text = choice.display)
                } ?: emptyList()

    /**
     * Returns 0 because no field needs special marshalling such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes links, name, paybill map, paymentCategories, qid, type, config map,
     * shouldCollectEmail and confirmByDate in this order, which is the order
     * CREATOR.createFromParcel reads them; reordering one side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A presence flag of 0 means null and nothing follows; 1 means the object's own parcel
        // data follows, and the reader checks this int before calling OrganizationLinks.CREATOR.
        if (links == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            links.writeToParcel(dest, flags)
        }
        dest.writeString(this.name)
        if (paybillNumbers == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size comes first so the reader knows how many pairs to consume; with two entries
            // the parcel holds 1, 2, key1, name1, number1, key2, name2, number2.
            dest.writeInt(paybillNumbers.size)

            for (entry in paybillNumbers.entries) {
                dest.writeString(entry.key)
                entry.value.writeToParcel(dest, flags)
            }
        }
        dest.writeString(paymentCategories)
        dest.writeString(qid)
        dest.writeString(type)
        if (config == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)

            // Same layout as the paybill map; entries go out in map iteration order, and the
            // reader rebuilds a LinkedHashMap, so lockingProviderChoices sees the same order after
            // unparceling.
            dest.writeInt(config.size)
            for (entry in config.entries) {
                dest.writeString(entry.key)
                entry.value.writeToParcel(dest, flags)
            }
        }
        // A nullable Boolean takes two ints: null writes 0, true writes 1 then 1, false writes 1
        // then 0.
        if (shouldCollectEmail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (shouldCollectEmail) 1 else 0)
        }
        if (confirmByDate == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The date parcels itself; the reader gets the matching creator through
            // parcelableCreator<Iso8601Value>().
            confirmByDate.writeToParcel(dest, flags)
        }
    }

    /**
     * A paybill entry that parcels as two strings, name then number, with no presence flags,
     * because writeString and readString carry null themselves.
     */
    class PaybillNumber(
            @SerializedName("name") private val name: String? = null,
            @SerializedName("number") val number: String? = null) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.name)
            dest.writeString(this.number)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PaybillNumber> = object : Parcelable.Creator<PaybillNumber> {
                override fun createFromParcel(parcel: Parcel): PaybillNumber {
                    // Kotlin evaluates arguments left to right, so the first string read becomes
                    // name and the second becomes number, matching writeToParcel.
                    return PaybillNumber(parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<PaybillNumber?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One product type from metered_mobile_configs; lockingProviderChoices skips it unless both
     * type and display are non-null.
     */
    class MeteredMobileChoice(
            @SerializedName("product_type") val type: String?,
            @SerializedName("product_type_display_name") val display: String?,
            @SerializedName("supported_product_subtypes") val subTypes: List<MeteredMobileSubChoice>?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {

            dest.writeString(type)
            dest.writeString(display)
            // The flag keeps a null list apart from an empty one: null writes 0, while an empty
            // list writes 1 then a size of 0.
            if (subTypes == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(subTypes.size)
                subTypes.forEach { it.writeToParcel(dest, flags) }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MeteredMobileChoice> = Creator()
        }

        class Creator : Parcelable.Creator<MeteredMobileChoice> {
            override fun createFromParcel(source: Parcel): MeteredMobileChoice {
                val type = source.readString()
                val display = source.readString()
                val subTypes: ArrayList<MeteredMobileSubChoice>?
                if (source.readInt() == 0) {
                    subTypes = null
                } else {
                    val size = source.readInt()
                    // The list is presized to the written count, and each element is read by
                    // MeteredMobileSubChoice.CREATOR, which consumes exactly two strings.
                    subTypes = ArrayList(size)
                    for (i in 0 until size) {
                        subTypes += MeteredMobileSubChoice.CREATOR.createFromParcel(source)
                    }
                }


                return MeteredMobileChoice(type, display, subTypes)
            }

            override fun newArray(size: Int): Array<MeteredMobileChoice?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A subtype entry; lockingProviderChoices reads only its type, while display is still carried
     * through parceling.
     */
    class MeteredMobileSubChoice(
            @SerializedName("product_type") val type: String? = null,
            @SerializedName("product_type_display_name") val display: String? = null
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(display)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MeteredMobileSubChoice> = Creator()
        }

        class Creator : Parcelable.Creator<MeteredMobileSubChoice> {
            override fun createFromParcel(source: Parcel): MeteredMobileSubChoice {
                // Reads type then display, in the order writeToParcel wrote them.
                return MeteredMobileSubChoice(source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<MeteredMobileSubChoice?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val TYPE_VALUE_MERCHANT = "MERCHANT"

        @JvmField
        val CREATOR: Parcelable.Creator<Organization> = object : Parcelable.Creator<Organization> {
            // Each constructor argument performs its own parcel reads, and left-to-right
            // evaluation keeps them aligned with the writeToParcel order.
            override fun createFromParcel(parcel: Parcel): Organization {
                return Organization(
                        if (parcel.readInt() == 0) null else OrganizationLinks.CREATOR.createFromParcel(parcel),
                        parcel.readString(),

                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            val size = parcel.readInt()
                            // LinkedHashMap keeps keys in the order they were written, and the
                            // capacity is taken from the written size.
                            val map = LinkedHashMap<String, PaybillNumber>(size)
                            repeat(size) {
                                map[parcel.readString()] = PaybillNumber.CREATOR.createFromParcel(parcel)
                            }
                            map
                        },

                        parcel.readString(), //payment categories
                        parcel.readString(), //qid
                        parcel.readString(), //type

                        //configs
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            val size = parcel.readInt()
                            val map = LinkedHashMap<String, MeteredMobileChoice>(size)
                            repeat(size) {
                                map[parcel.readString()] = MeteredMobileChoice.CREATOR.createFromParcel(parcel)
                            }
                            map
                        },
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Organization?> = arrayOfNulls(size)
        }
    }
}
