/*
 * Models one prospect record that Gson fills from a HAL-style JSON resource, and turns its
 * embedded form fields into display rows and derived flags. Most derived properties read the field
 * page through fields(). getPairedInfoList maps each shown field to a photo, location or text row.
 * withAttributeReplaced returns a copy with matching fields swapped. Parceling is written by hand
 * for Prospect, Embedded and ProspectLinks, so each writeToParcel and its Creator must write and
 * read the same values in the same order, using the same 0/1 presence flags.
 */
package za.cyvevan.registration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import java.util.Locale
import kotlin.math.round
import za.RennezoAgentApp
import za.cyvevan.BasePage
import za.cyvevan.DecimalValue
import za.cyvevan.HalLink
import za.cyvevan.Iso8601Value
import za.cyvevan.Product
import za.cyvevan.registration.fields.FlexibleProductField
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.LocationField
import za.cyvevan.registration.fields.PhotoField
import za.cyvevan.registration.fields.SalePriceField
import za.cyvevan.registration.fields.UserStub
import za.zalneren.Persistence
import za.ui.MapsLauncher
import za.ui.card.PairedInfo
import za.ui.card.PairedMultiLineText
import za.ui.card.PairedPhoto
import za.ui.card.PairedText
import za.ui.recycler.FieldLocationViewHolder
import kotlinx.parcelize.parcelableCreator

data class Prospect(
    @field:SerializedName("client_qid") val clientQid: String? = null,
    @field:SerializedName("customer_name") val clientName: String? = null,
    @field:SerializedName("_embedded") val embedded: Embedded? = null,
    @field:SerializedName("_links") val links: ProspectLinks? = null,
    @field:SerializedName("form_completed_when") val formCompletedWhen: Iso8601Value? = null,
    @field:SerializedName("form_started_when") val formStartedWhen: Iso8601Value? = null,
    @Transient val isAsyncJobPresent: Boolean? = null,

    @Transient val lastUpdated: Long? = null,
    @field:SerializedName("qid") val qid: String? = null,
    @field:SerializedName("status") val status: Status? = null,

    @field:SerializedName("submitted_when") val submittedWhen: Iso8601Value? = null,
    @field:SerializedName("trade_in_account_number") val tradeInAccountNumber: String? = null,
    @field:SerializedName("trade_in_account_percent_paid") val tradeInAccountPercentPaid: DecimalValue? = null,
    @field:SerializedName("trade_in_account_qid") val tradeInAccountQid: String? = null,
    @field:SerializedName("trade_in_billing_properties") val tradeInProperties: BillingProperties? = null,
    @field:SerializedName("user_stubs") val userStubList: List<UserStub>? = null,
    @Transient val uuid: String? = null
) : Parcelable {

    /**
     * A REJECTED status with no confirmation update still gives false, so both conditions must
     * hold.
     */
    val isRejected: Boolean
        get() {
            return status == Status.REJECTED && embedded?.confirmationUpdate != null
        }

    /**
     * Pending and no-approval prospects report their submission time, and approved or rejected
     * ones report when the confirmation update was created. INCOMPLETE, UNKNOWN and a null status
     * all give null.
     */
    val lastChangedWhen: Iso8601Value?
        get() = when(status) {
            Status.APPROVAL_PENDING, Status.APPROVAL_UNNECESSARY -> submittedWhen
            Status.APPROVED, Status.REJECTED -> embedded?.confirmationUpdate?.createdWhen
            else -> null
        }

    /**
     * The comparison with true turns a missing group or a null flag into false.
     */
    val isApprovalRequired: Boolean
        get() = embedded?.group?.isApprovalRequired == true

    /**
     * Values below 1.0 count as not paid off: 0.75 gives true, while 1.0 or a null value gives
     * false.
     */
    val tradeInAccountNotFullyPaidOff: Boolean
        get() = tradeInAccountPercentPaid != null && tradeInAccountPercentPaid.asDouble < 1.0

    /**
     * Takes the first FlexibleProductField among the embedded fields and parses its value with the
     * app-wide Gson from RennezoAgentApp, not with a Persistence that is passed in. The value is
     * parsed again on every read, and a missing field or a null result gives an empty list.
     */
    val flexibleProductList: List<FlexibleProduct>
        get () = embedded?.fields?.items?.filterIsInstance<FlexibleProductField>()?.firstOrNull()
            ?.parseValue(RennezoAgentApp.persistence.mapper.gson) ?: listOf()

    /**
     * Keeps products whose count is above zero and treats a null count as 0. For example, counts
     * of 2, 0 and null keep only the first product.
     */
    val selectedFlexibleProductList: List<FlexibleProduct>
        get() =
        ArrayList<FlexibleProduct>().apply {
            flexibleProductList.forEach {
                if ((it.count ?: 0) > 0) it.also { flex -> add(flex) }
            }
        }

    /**
     * Gives an empty list when embedded, the page or its items are null, so callers never need
     * null checks.
     */
    fun fields(): List<FormField> = embedded?.fields?.items ?: arrayListOf()

    /**
     * Uses the first CUSTOMER_PHONE field only; any later phone fields are ignored.
     */
    val clientPhone: String?
        get() = fields().firstOrNull { it.type == FormType.CUSTOMER_PHONE }?.delegatedValue

    /**
     * The nullable cast lets a missing field through as null, but a PHOTO-typed field that is not
     * a PhotoField throws ClassCastException.
     */
    val clientPhoto: PhotoField?
        get() = fields().firstOrNull { it.type == FormType.PHOTO } as PhotoField?

    fun getPairedInfoList(context: Context, persistence: Persistence): List<PairedInfo> {
        // Drops the seven types that are not shown as rows here, then maps each remaining field to
        // one row, keeping the order of the fields.
        return fields().filter {
            it.type != FormType.PHOTO
                    && it.type != FormType.CUSTOMER_PHONE
                    && it.type != FormType.CUSTOMER_NAME
                    && it.type != FormType.GROUP_SELECTION
                    && it.type != FormType.SECONDARY_AGENT
                    && it.type != FormType.CASCADING_SELECT
                    && it.type != FormType.FLEXIBLE_PRODUCTS
        }
            .map {
                // Only REFERRAL rows get a view id on their label, and every other row gets -1.
                val refId = when (it.type) {
                    FormType.REFERRAL -> R.id.referral_field_label_text
                    else -> -1
                }
                val label = it.shortTitle(context)
                when (it.type) {
                    // The field's displayable value serves as the photo URL next to the locally
                    // resolved image file, and the cast assumes every GENERIC_PHOTO field is a
                    // PhotoField.
                    FormType.GENERIC_PHOTO -> {
                        val value = it.displayableValue(
                            context,
                            gson = persistence.mapper.gson
                        )
                        val imageFile = (it as PhotoField).imageFile(context, persistence)
                        PairedPhoto(imageFile, label, nameId = R.id.photo_field_label_text, url = value)
                    }
                    FormType.LOCATION -> {
                        val gpsField = it as LocationField
                        val location = gpsField.getAsLocation(persistence.mapper.gson)
                        // Accuracy is rounded to whole meters, so 12.6 becomes 13. A missing
                        // location or accuracy leaves the second line empty.
                        val accuracyText = location?.accuracyInMeters?.let {
                            context.getString(
                                R.string.location_accuracy_within_abbreviated,
                                round(it.toDouble()).toInt()
                            )
                        } ?: ""
                        // Builds two lines: the location text and the accuracy. Tapping opens the
                        // maps launcher with coordinates that can be null. The !! throws if
                        // FieldLocationViewHolder.displayableValue returns null for this location.
                        PairedMultiLineText(
                            listOf(true, false),
                            clickListener = {
                                MapsLauncher().fire(
                                    context = context,
                                    latitude = location?.latitude,
                                    longitude = location?.longitude
                                )
                            },
                            name = label,
                            valueList = listOf(
                                FieldLocationViewHolder.displayableValue(
                                    location
                                )!!,
                                accuracyText
                            )
                        )
                    }
                    else -> {
                        // Sale prices are formatted with the group's currency, which is null when
                        // there is no group, instead of the context-and-Gson formatter.
                        val value = if (it is SalePriceField) {
                            it.displayableValue(embedded?.group?.currency)
                        } else {
                            it.displayableValue(context, gson = persistence.mapper.gson)
                        }
                        // Phone numbers read left to right; a null field type is not one.
                        PairedText(
                            forceLeftToRight = it.type?.isPhone ?: false,
                            name = label,
                            nameId = refId,
                            value = value
                        )
                    }
                }
            }
    }

    // Replaces each field whose attribute and name match one in the given list
    fun withAttributeReplaced(list: List<FormField>?, transientValues: Boolean) : Prospect {
        // A null or empty list returns this same instance, with no copy made.
        if (!list.isNullOrEmpty()) {
            val returnFieldList = ArrayList<FormField>()
            // Each existing field appears exactly once in the result, in its original position,
            // either replaced or unchanged. Entries in the list that match no field are not added.
            fields().forEach { field ->
                var wasFound = false
                // A match needs both attributeQid and name to be equal, and the first match wins.
                // Later duplicates in the list are never used because the loop breaks.
                for (replaceme in list) {
                    if (field.attributeQid == replaceme.attributeQid &&
                            field.name == replaceme.name) {
                        wasFound = true
                        // With transientValues set, the existing field is kept and only the
                        // replacement's transient value is taken in; otherwise the replacement
                        // object takes the field's place.
                        returnFieldList.add(
                            if (transientValues) field.withTransientValue(replaceme.transientValue)
                            else replaceme
                        )
                        break
                    }
                }
                if (!wasFound) {
                    returnFieldList.add(field)
                }
            }
            // The rebuilt Embedded takes the new fields and keeps the other five embedded values.
            return copy(embedded = (embedded ?: Embedded()).copy(fields = BasePage(returnFieldList)))
        } else {
            return this
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Strings are written directly because writeString accepts null, and every other nullable
     * value gets an int flag first: 0 for absent, 1 followed by the value.
     * Creator.createFromParcel reads these back in this exact order, so adding or reordering a
     * property means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientQid)
        dest.writeString(clientName)
        if (embedded == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            embedded.writeToParcel(dest, flags)
        }
        if (links == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            links.writeToParcel(dest, flags)
        }
        if (formCompletedWhen == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            formCompletedWhen.writeToParcel(dest, flags)
        }
        if (formStartedWhen == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            formStartedWhen.writeToParcel(dest, flags)
        }
        if (isAsyncJobPresent == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as an int after its flag, so null, false and true become (0),
            // (1, 0) and (1, 1).
            dest.writeInt(if (isAsyncJobPresent) 1 else 0)
        }
        if (lastUpdated == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastUpdated)
        }
        dest.writeString(qid)
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Status is stored by constant name and read back with Status.valueOf, so the name
            // written must still be a constant when it is read.
            dest.writeString(status.name)
        }
        if (submittedWhen == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            submittedWhen.writeToParcel(dest, flags)
        }
        dest.writeString(tradeInAccountNumber)
        if (tradeInAccountPercentPaid == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            tradeInAccountPercentPaid.writeToParcel(dest, flags)
        }
        dest.writeString(tradeInAccountQid)
        if (tradeInProperties == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            tradeInProperties.writeToParcel(dest, flags)
        }
        if (userStubList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The list is written as flag, size, then each stub, so two stubs give 1, 2, stub,
            // stub. The reader depends on the size coming before the items.
            dest.writeInt(userStubList.size)
            userStubList.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        dest.writeString(uuid)
    }

    /**
     * Gson matches each SerializedName key literally, dotted keys included, when it reads the
     * embedded resources.
     */
    data class Embedded(
        @field:SerializedName("za:fields") val fields: BasePage<FormField>? = null,
        @field:SerializedName("za:group") val group: Group? = null,
        @field:SerializedName("group.za:flexible_products") val flexibleProducts: BasePage<FlexibleProduct>? = null,
        @field:SerializedName ("group.flexible_products.za:product") val productReference: Product? = null,
        @field:SerializedName("za:last_confirmation_update") val confirmationUpdate: ProspectUpdate? = null,
        @field:SerializedName("za:resubmission_update") val resubmissionUpdate: ProspectUpdate? = null
    ) : Parcelable {

        /**
         * Two instances are equal when all six properties are equal. This must stay in step with
         * hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Embedded) return false

            if (fields != other.fields) return false
            if (group != other.group) return false
            if (flexibleProducts != other.flexibleProducts) return false
            if (productReference != other.productReference) return false
            if (confirmationUpdate != other.confirmationUpdate) return false
            if (resubmissionUpdate != other.resubmissionUpdate) return false

            return true
        }

        /**
         * Combines the six hashes with the usual 31 multiplier, counting each null as 0, so
         * objects that are equal also hash equal.
         */
        override fun hashCode(): Int {
            var result = fields?.hashCode() ?: 0
            result = 31 * result + (group?.hashCode() ?: 0)
            result = 31 * result + (flexibleProducts?.hashCode() ?: 0)
            result = 31 * result + (productReference?.hashCode() ?: 0)
            result = 31 * result + (confirmationUpdate?.hashCode() ?: 0)
            result = 31 * result + (resubmissionUpdate?.hashCode() ?: 0)
            return result
        }

        /**
         * fields and flexibleProducts go through writeParcelable, which records the class and
         * handles null itself. The other four use presence flags, and Creator reads the same order
         * back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(fields, flags)
            if (group == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                group.writeToParcel(dest, flags)
            }
            dest.writeParcelable(flexibleProducts, flags)
            if (productReference == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                productReference.writeToParcel(dest, flags)
            }
            if (confirmationUpdate == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                confirmationUpdate.writeToParcel(dest, flags)
            }
            if (resubmissionUpdate == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                resubmissionUpdate.writeToParcel(dest, flags)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Reads the six values in the order writeToParcel wrote them, using Embedded's class
         * loader for the two pages written with writeParcelable.
         */
        class Creator : Parcelable.Creator<Embedded> {
            override fun createFromParcel(parcel: Parcel): Embedded =
                Embedded(
                    parcel.readParcelable(Embedded::class.java.classLoader),
                    if (parcel.readInt() == 0) null else Group.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(Embedded::class.java.classLoader),
                    if (parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ProspectUpdate.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ProspectUpdate.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = Creator()
        }
    }

    /**
     * Holds the HAL links. As a plain class and not a data class, it compares by identity.
     */
    class ProspectLinks(
        @field:SerializedName ("self") val self: HalLink? = null,
        @field:SerializedName ("za:account") val account: HalLink? = null,
        @field:SerializedName ("za:parent_prospect") val parent: HalLink? = null,
        @field:SerializedName ("za:resubmission_update") val resubmission: HalLink? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Each link is written as a presence flag followed by the link, in the order self,
         * account, parent, resubmission.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (self == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                self.writeToParcel(dest, flags)
            }
            if (account == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                account.writeToParcel(dest, flags)
            }
            if (parent == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                parent.writeToParcel(dest, flags)
            }
            if (resubmission == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                resubmission.writeToParcel(dest, flags)
            }
        }

        /**
         * Reads the four links in the order they were written, with HalLink's generated creator.
         */
        class Creator : Parcelable.Creator<ProspectLinks> {
            override fun createFromParcel(parcel: Parcel): ProspectLinks =
                ProspectLinks(
                    if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
                )

            override fun newArray(size: Int): Array<ProspectLinks?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProspectLinks> = Creator()
        }
    }

    /**
     * Constructor defaults are canRegister false and -1 for every resource id, so INCOMPLETE and
     * UNKNOWN carry no colors or icon, and -1 means no resource.
     */
    enum class Status (val canRegister: Boolean = false,
                       @ColorRes val backgroundColorId: Int = -1,
                       @DrawableRes val chipIconId: Int = -1,
                       @ColorRes val strokeColorId: Int = -1,
                       @ColorRes val textColorId: Int = -1){
        INCOMPLETE,
        APPROVAL_PENDING(
            backgroundColorId = R.color.primary_lightest,
            chipIconId = R.drawable.ic_check,
            strokeColorId = R.color.primary_default,
            textColorId = R.color.primary_dark
        ),
        /**
         * The positional arguments follow the constructor order: canRegister true, then
         * background, chip icon, stroke and text resources.
         */
        APPROVAL_UNNECESSARY(
            true,
            R.color.gray_lighter,
            R.drawable.ic_double_check,
            R.color.gray_dark,
            R.color.gray_darker
        ),
        APPROVED(
            canRegister = true,
            backgroundColorId = R.color.tertiary_lighter,
            chipIconId = R.drawable.ic_double_check,
            strokeColorId = R.color.primary_lighter,
            textColorId = R.color.tertiary_default
        ),
        REJECTED(
            backgroundColorId = R.color.error_lightest,
            chipIconId = R.drawable.ic_top_left_no,
            strokeColorId = R.color.error_default,
            textColorId = R.color.error_dark
        ),
        UNKNOWN;

        /**
         * INCOMPLETE shares the submitted label with APPROVAL_PENDING, and UNKNOWN has no label,
         * so callers must handle null.
         */
        val stringId: Int?
            @StringRes
            get() = when(this) {
                APPROVAL_PENDING, INCOMPLETE -> R.string.submitted
                APPROVAL_UNNECESSARY -> R.string.no_approval_needed
                APPROVED -> R.string.approved
                REJECTED -> R.string.rejected
                else -> null
            }

        companion object {
            /**
             * Upper-cases with Locale.ENGLISH so matching ignores case and does not depend on the
             * device locale. A null input becomes UNKNOWN, and an unmatched name makes valueOf
             * throw, which is caught and mapped to UNKNOWN: "approved" gives APPROVED, while
             * "archived" gives UNKNOWN.
             */
            fun parse(status: String?): Status {
                return try {
                    valueOf(status?.toUpperCase(Locale.ENGLISH) ?: "UNKNOWN")
                } catch (e: Exception) {
                    UNKNOWN
                }
            }
        }
    }

    class Creator : Parcelable.Creator<Prospect> {
        /**
         * Reads the seventeen constructor arguments in the order writeToParcel wrote them. Unlike
         * Status.parse, the status read here uses valueOf and throws for a name that is not a
         * constant.
         */
        override fun createFromParcel(parcel: Parcel): Prospect = Prospect(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else ProspectLinks.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Status.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else BillingProperties.CREATOR.createFromParcel(
                parcel
            ),
            if (parcel.readInt() == 0) null else parcel.let {
                // Reads the size that was written before the stubs, then exactly that many stubs.
                val len = it.readInt()
                val userStubList = ArrayList<UserStub>(len)
                repeat(len) {
                    userStubList.add(UserStub.CREATOR.createFromParcel(parcel))
                }
                userStubList
            },
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Prospect?> = arrayOfNulls(size)
    }

    /**
     * The static CREATOR field that Android looks up to rebuild a Prospect from a parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prospect> = Creator()
    }
}
