/*
 * Product is a product record filled from JSON by Gson through the serialized names and passed
 * between Android components as a Parcelable. Its optional Embedded part wraps a page of product
 * variants. writeToParcel and the private Parcel constructor must keep the same field order: a
 * presence int for embedded, then embedded's own data, then imageUrl, name and qid. Changing one
 * side without the other misreads every later field.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Product(
        @SerializedName("_embedded")
        val embedded: Embedded? = null,

        @SerializedName("image_url")
        override val imageUrl: String? = null,

        @SerializedName("name")
        override val name: String? = null,

        @SerializedName("qid")
        override val qid: String? = null

) : Parcelable, BaseProduct {

    data class Embedded(
            @SerializedName("za:product_variants")
            val productVariants: BasePage<ProductVariant>? = null
    ) : Parcelable {

        /**
         * Reads back what writeToParcel stores with writeParcelable, using Embedded's class loader
         * to find the page's class.
         */
        private constructor(parcel: Parcel) : this(
                productVariants = parcel.readParcelable(Embedded::class.java.classLoader)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(productVariants, flags)
        }

        companion object CREATOR : Parcelable.Creator<Embedded> {
            override fun createFromParcel(parcel: Parcel): Embedded {
                return Embedded(parcel)
            }

            override fun newArray(size: Int): Array<Embedded?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A leading 0 means embedded was null, so nothing of it follows in the parcel. Otherwise its
     * data is read inline before the three strings.
     */
    private constructor(parcel: Parcel) : this(
            embedded = if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
            imageUrl = parcel.readString(),
            name = parcel.readString(),
            qid = parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * When embedded is null this writes 0 and then the three strings. Otherwise it writes 1 and
     * embedded's own data before them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (embedded == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            embedded.writeToParcel(dest, flags)
        }
        dest.writeString(imageUrl)
        dest.writeString(name)
        dest.writeString(qid)
    }

    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
