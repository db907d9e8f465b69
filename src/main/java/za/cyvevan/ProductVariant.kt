/*
 * ProductVariant describes one variant of a product, parsed from JSON by Gson and sent across
 * components as a Parcelable. The nested links class holds its HAL links. Each nullable non-string
 * field is written as a presence int of 0 or 1 followed by its value. The private Parcel
 * constructor reads the fields back in the same order that writeToParcel writes them. Two derived
 * flags, built from the type and the smartphone flag, tell whether the keycode is hidden.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class ProductVariant(
        @SerializedName("is_metered_smart_phone")
        val isMeteredSmartPhone: Boolean? = null,

        @SerializedName("_links")
        val links: ProductVariantLinks? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("product_qid")
        val productQid: String? = null,

        @SerializedName("qid")
        val qid: String? = null,

        @SerializedName("activation_sync_protocols")
        val syncProtocolList: List<SyncProtocol>? = null,

        @SerializedName("type_enum")
        val type: String? = null
) : Parcelable {
    class ProductVariantLinks(
            @SerializedName("self")
            private val self: HalLink? = null,

            @SerializedName("za:product")
            val product: HalLink? = null,

            @SerializedName("type")
            private val type: HalLink? = null
    ) : Parcelable {

        /**
         * The three links are read in the order self, product, type. Each is preceded by its
         * presence int, matching writeToParcel.
         */
        private constructor(parcel: Parcel) : this(
                self = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel),
                product = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel),
                type = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (self == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                self.writeToParcel(dest, flags)
            }
            if (product == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                product.writeToParcel(dest, flags)
            }
            if (type == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                type.writeToParcel(dest, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<ProductVariantLinks> {
            override fun createFromParcel(parcel: Parcel): ProductVariantLinks {
                return ProductVariantLinks(parcel)
            }

            override fun newArray(size: Int): Array<ProductVariantLinks?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * isMeteredSmartPhone takes two ints, a presence flag and then 1 for true or 0 for false. The
     * order of all fields here must match writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
            isMeteredSmartPhone = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            links = if (parcel.readInt() == 0) null else ProductVariantLinks.CREATOR.createFromParcel(parcel),
            name = parcel.readString(),
            productQid = parcel.readString(),
            qid = parcel.readString(),
            syncProtocolList = if (parcel.readInt() == 0) null else ArrayList<SyncProtocol>().apply {
                // The element count is read once, when the range is built, and that many names
                // follow.
                for (i in 0 until parcel.readInt()) {
                    // Each protocol travels as its enum constant name. valueOf throws
                    // IllegalArgumentException if a name matches no SyncProtocol constant.
                    add(SyncProtocol.valueOf(parcel.readString()!!))
                }
            },
            type = parcel.readString()
    )

    val isNonMetered: Boolean
        get() = "nop".equals(type, true)

    val isKeycodeHidden: Boolean
        get() = isNonMetered || isMeteredSmartPhone == true

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (isMeteredSmartPhone == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isMeteredSmartPhone) 1 else 0)
        }
        if (links == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            links.writeToParcel(dest, flags)
        }
        dest.writeString(name)
        dest.writeString(productQid)
        dest.writeString(qid)
        if (syncProtocolList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            val syncProtocolListSize = syncProtocolList.size
            // For a list of two protocols this writes 1, then 2, then the two constant names in
            // list order.
            dest.writeInt(syncProtocolListSize)
            for (i in 0 until syncProtocolListSize) {
                val item: SyncProtocol = syncProtocolList[i]
                dest.writeString(item.name)
            }
        }
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<ProductVariant> {
        override fun createFromParcel(parcel: Parcel): ProductVariant {
            return ProductVariant(parcel)
        }

        override fun newArray(size: Int): Array<ProductVariant?> {
            return arrayOfNulls(size)
        }
    }
}
