/*
 * Models one page of a HAL collection and passes it between Android components as a Parcelable.
 * Items sit under _embedded.item and the prev and next links sit under _links, and Gson maps both
 * through the field annotations. Writing and reading mirror each other. Each nullable part is
 * preceded by an int flag, 1 when present and 0 when null. The creators must read flags and
 * contents in the same order writeToParcel wrote them: the embedded list before the links.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * This class represents a HAL collection.
 * A collection is an ordered list of entities of type `PageItemType`, optionally with links to
 * the previous and next pages.
 *
 * When provided with entities, the model can be serialized to JSON with the following structure:
 *
 * ```
 * {
 *     _embedded: {
 *         item: [ ... ]
 *     }
 * }
 * ```
 *
 * With links to the previous and next pages it is serialized to JSON with the following structure:
 * ```
 * {
 *     _links: {
 *         prev: { ... },
 *         next: { ... }
 *     },
 *     _embedded: {
 *         item: [ ... ]
 *     }
 * }
 * ```
 */
open class BasePage<PageItemType : Parcelable>(
        @SerializedName("_embedded")
        private val embedded: EmbedList<PageItemType>? = null,
        @SerializedName("_links")
        val links: BasePage.CollectionLinks? = null) : Parcelable {
    /**
     * The creator always builds a BasePage<Parcelable>, whatever item type was declared. The item
     * classes are known only from the class names stored with each item, so the cast on the
     * embedded list is unchecked.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasePage<*>> = createParcel { parcel ->
            BasePage<Parcelable>(
                    embedded = (if (parcel.readInt() == 0) null
                            else EmbedList.CREATOR.createFromParcel(parcel)) as EmbedList<Parcelable>?,
                    links = if (parcel.readInt() != 0) CollectionLinks.CREATOR.createFromParcel(parcel)
                            else null)
        }
    }

    class EmbedList<ItemType : Parcelable>(
            @SerializedName("item")
            val item: List<ItemType>? = null
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EmbedList<*>> = createParcel { parcel ->
                EmbedList(item = if (parcel.readInt() == 0) null else {
                    // Reads the count that follows the presence flag. For example, flag 1, size 2
                    // and two items give a two-element list, while flag 0 gives a null list rather
                    // than an empty one.
                    val listSize = parcel.readInt()
                    (0 until listSize).map {
                        // Each item was written with writeParcelable, which stores its class name,
                        // so items are rebuilt through the class loader of EmbedList.
                        parcel.readParcelable<Parcelable>(EmbedList::class.java.classLoader)
                    } as List<Parcelable>
                })
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int)
                = with(parcel) {
            when {
                item == null -> writeInt(0)
                else -> {
                    writeInt(1)
                    // The size has to precede the items because the reader has no other way to
                    // know how many to read; an empty list writes 1 and then 0.
                    writeInt(item.size)
                    item.forEach { writeParcelable(it, flags) }
                }
            }
        }
    }

    class CollectionLinks(
            @SerializedName("prev")
            private val previous: HalLink?,
            @SerializedName("next")
            val next: HalLink?
    ) : Parcelable {
        /**
         * Each HalLink is written without its class name, so it is read back through
         * parcelableCreator<HalLink>() directly, previous before next.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CollectionLinks> = createParcel { parcel ->
                CollectionLinks(
                        previous = if (parcel.readInt() == 0) null
                                else parcelableCreator<HalLink>().createFromParcel(parcel),
                        next = if (parcel.readInt() != 0) parcelableCreator<HalLink>().createFromParcel(parcel)
                                else null)
            }
        }

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int)
                = with(parcel) {
            when {
                previous == null -> writeInt(0)
                else -> {
                    writeInt(1)
                    previous.writeToParcel(this, flags)
                }
            }
            when {
                next == null -> writeInt(0)
                else -> {
                    writeInt(1)
                    next.writeToParcel(this, flags)
                }
            }
        }
    }

    /**
     * Builds a page from items alone, with links left null.
     */
    constructor(list: List<PageItemType>) : this(EmbedList(list))

    /**
     * Null when either the embedded wrapper or its list is null.
     */
    val items: List<PageItemType>? get() = embedded?.item

    override fun describeContents() = 0

    /**
     * Each present part delegates to its own writeToParcel, so each nested layout is defined in
     * only one place.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when {
            embedded == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                embedded.writeToParcel(dest, flags)
            }
        }
        when {
            links == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                links.writeToParcel(dest, flags)
            }
        }
    }
}

/**
 * Turns a lambda into a Parcelable.Creator; crossinline lets the inlined lambda be captured inside
 * the anonymous object.
 */
private inline fun <T> createParcel(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T = create(parcel)

        // T is not reified here, so an Object array is created and cast; its runtime element type
        // is Any.
        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = arrayOfNulls<Any>(size) as Array<T?>
    }
