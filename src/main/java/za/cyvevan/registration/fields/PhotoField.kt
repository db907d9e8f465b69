/*
 * Models a photo form field that Gson fills from snake_case JSON and that is passed between
 * Android components as a Parcelable. The aspect ratio, cache key and local image file are all
 * derived from the server-supplied values, and imageFile asks Persistence for a cached file before
 * falling back to a client photo file. rebuild and delegatedCopy return trimmed or updated copies.
 * writeToParcel and Creator must keep the same field order. The companion object compares URLs
 * without their query strings and selects the photo fields that can be uploaded.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.UUID
import za.miratra.findPhotoType
import za.zalneren.Persistence

data class PhotoField(
    @SerializedName("is_skipped")
    override val isSkipped: Boolean? = null,
    @SerializedName("is_optional")
    override val isOptional: Boolean? = null,
    @SerializedName("is_searchable")
    override val isSearchable: Boolean? = null,

    @SerializedName("attribute_qid")
    override val attributeQid: String? = null,
    @SerializedName("type")
    override val type: FormType? = null,
    @SerializedName("name")
    override val name: String? = null,
    @SerializedName("display_name")
    override val displayName: String? = null,
    @SerializedName("value")
    override val value: String? = null,
    @SerializedName("client_value")
    override val clientValue: String? = null,

    @Transient
    override val prospectValue: String? = null,
    @Transient
    override val transientValue: String? = null,

    @SerializedName("display_description")
    private val description: String? = null,
    @SerializedName("viewport_aspect_ratio")
    private val viewportAspectRatio: String? = null,
    @SerializedName("upload_url")
    val uploadUrl: String? = null,
    @SerializedName("upload_max_dimension")
    private val uploadMaxDimension: Int? = null,
    @SerializedName("cache_key")
    private val cacheKey: String? = null,

    @Transient
    override val valueId: Int? = null,
    @Transient
    private var fileName: String? = null,
    @Transient
    var isUploadNecessary: Boolean = false
): FormField, Parcelable {

    /**
     * An absent or empty viewport ratio yields DEFAULT_ASPECT_RATIO before the type is checked. So
     * a PHOTO field only gets the square ratio when it also has a non-empty ratio string.
     */
    val aspectRatio: Point
        get() {
            val givenRatio = viewportAspectRatio
            if (givenRatio == null || givenRatio.isEmpty()) return DEFAULT_ASPECT_RATIO

            // Client photos always use a 1:1 ratio
            if (type == FormType.PHOTO) return SQUARE_ASPECT_RATIO

            // Splits a "width:height" string. For example, "4:3" becomes Point(4, 3). Any trailing
            // empty parts are dropped before indexing.
            val ratioParts = givenRatio.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return Point(ratioParts[0].toInt(), ratioParts[1].toInt())
        }

    enum class PhotoType {
        PERSON_PHOTO,
        DOCUMENT_PHOTO,
        ID_PHOTO,
        NONE
    }

    override fun shortTitle(context: Context?): String = when(type) {
        FormType.PHOTO -> context?.getString(R.string.title_client_photo)
        else -> context?.let { getDelegatedName(it) }
    } ?: ""

    val isClientPhoto: Boolean
        get() = type == FormType.PHOTO

    /**
     * Classification is delegated to findPhotoType, using the display name and description. Null
     * values are passed as empty strings.
     */
    fun getPhotoType(context: Context): PhotoType = context.findPhotoType(displayName ?: "", description ?: "")

    /**
     * A generic photo is one that is not a client photo and that findPhotoType does not recognise
     * as any specific type.
     */
    fun isGenericPhoto(context: Context): Boolean = !isClientPhoto && getPhotoType(context) == PhotoType.NONE

    /**
     * Prefers the upload URL with its query removed, so "img/a.jpg?t=5" gives "img/a.jpg". If
     * there is no upload URL, it falls back to cacheKey.
     */
    fun getProperCacheKey(): String? =
        uploadUrl?.substringBefore('?') ?: cacheKey

    /**
     * If the server gives no maximum dimension, 1024 is used.
     */
    fun getMaxDimension(): Int = uploadMaxDimension ?: 1024

    /**
     * Point equality compares x and y. A ratio of 2:2 therefore counts as random, because it is
     * not equal to the square ratio Point(1, 1).
     */
    val isRandomAspectRatio: Boolean
        get() = aspectRatio != SQUARE_ASPECT_RATIO && aspectRatio != DEFAULT_ASPECT_RATIO

    /**
     * When fileName is null, each call returns a new random UUID. Repeated calls can therefore
     * name different files.
     */
    fun getImageFileName(): String = fileName ?: UUID.randomUUID().toString()

    fun imageFile(context: Context?, persistence: Persistence): File {
        // Lookup order is the cache key (a client's attribute field has none), then transientValue,
        // then a client photo file.
        var cachedFile = getProperCacheKey()?.let { persistence.getFileByKey(it) }
        // The transientValue key is only tried when the cache-key lookup found nothing or the file
        // it found does not exist on disk.
        if ((cachedFile == null || !cachedFile.exists()) && transientValue != null)
            cachedFile = persistence.getFileByKey(transientValue)

        // A file returned by the fallback lookup is still checked for existence before it is used.
        if (cachedFile != null && cachedFile.exists()) return cachedFile

        return persistence.getClientPhoto(context, getImageFileName())
    }

    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?
    ) = copy(
        clientValue = clientValue,
        isSkipped = isSkipped,
        prospectValue = prospectValue,
        transientValue = transientValue,
        value = value
    )

    /**
     * Clears the server-side metadata and keeps only identity fields and the value. isSkipped
     * survives only when it is true; false and null both become null.
     */
    override fun rebuild(gson: Gson): FormField = copy(
        isSkipped = if (isSkipped == true) true else null,
        isOptional = null,
        isSearchable = null,
        displayName = null,
        value = delegatedValue,
        clientValue = null,
        viewportAspectRatio = null,
        uploadUrl = null,
        uploadMaxDimension = null,
        cacheKey = null,
    )

    /**
     * Matches on the URL up to its query string. This means the same image with different query
     * parameters still counts as equal.
     */
    override fun isEqualToClientValue(clientValue: String?, gson: Gson, toJson: ((FormField, String?) -> String?)?) =
        baseUrlsMatch(clientValue, this.clientValue)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {

        fun Parcel.writeNullable(value: Int?) {
            if (value == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(value)
            }
        }

        // A Boolean is written through the Int form. null is written as 0; false as 1 then 0; true
        // as 1 then 1.
        fun Parcel.writeNullable(value: Boolean?) = writeNullable(if (value != null) { if (value) 1 else 0 } else null)

        writeNullable(isSkipped)
        writeNullable(isOptional)
        writeNullable(isSearchable)
        writeString(attributeQid)
        // The enum is written by name behind a presence flag. Creator reads it back with valueOf,
        // which requires the name to still exist in FormType.
        if (type == null) writeInt(0)
        else {
            writeInt(1)
            writeString(type.name)
        }
        writeString(name)
        writeString(displayName)
        writeString(value)
        writeString(clientValue)
        writeString(prospectValue)
        writeString(transientValue)
        writeString(description)
        writeString(viewportAspectRatio)
        writeString(uploadUrl)
        writeNullable(uploadMaxDimension)
        writeString(cacheKey)
        writeNullable(valueId)
        writeString(fileName)
        writeInt(if (isUploadNecessary) 1 else 0)
        // Returns Unit explicitly, so the with block evaluates to Unit as writeToParcel's return
        // type requires.
        Unit
    }

    class Creator: Parcelable.Creator<PhotoField> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {

            // Reads the presence flag first. The value is only read when the flag is non-zero,
            // which mirrors writeNullable.
            fun nullableInt(): Int? = if (readInt() != 0) readInt() else null

            // These reads must follow exactly the order used in writeToParcel. Any change on one
            // side shifts every later field.
            val isSkipped = nullableInt()?.let { it != 0 }
            val isOptional = nullableInt()?.let { it != 0 }
            val isSearchable = nullableInt()?.let { it != 0 }
            val attributeQid = readString()
            val type = if (readInt() != 0) FormType.valueOf(readString()!!) else null
            val name = readString()
            val displayName = readString()
            val value = readString()
            val clientValue = readString()
            val prospectValue = readString()
            val transientValue = readString()
            val description = readString()
            val viewportAspectRatio = readString()
            val uploadUrl = readString()
            val uploadMaxDimension = nullableInt()
            val cacheKey = readString()
            val valueId = nullableInt()
            val fileName = readString()
            val isUploadNecessary = readInt() != 0

            PhotoField(isSkipped, isOptional, isSearchable, attributeQid, type, name, displayName, value, clientValue, prospectValue, transientValue, description, viewportAspectRatio, uploadUrl, uploadMaxDimension, cacheKey, valueId, fileName, isUploadNecessary)
        }

        override fun newArray(size: Int) = arrayOfNulls<PhotoField>(size)
    }

    companion object {

        /**
         * The elvis operator binds tighter than ==, so each URL is cut at its first "?" before the
         * two are compared. For example, "x.jpg?a=1" and "x.jpg?a=2" match. Two nulls also match.
         */
        fun baseUrlsMatch(url1: String?, url2: String?): Boolean =
            url1?.split("?")?.firstOrNull() ?: url1 == url2?.split("?")?.firstOrNull() ?: url2

        val DEFAULT_ASPECT_RATIO = Point(70, 99)
        val SQUARE_ASPECT_RATIO = Point(1, 1)

        @JvmField val CREATOR: Parcelable.Creator<PhotoField> = Creator()

        fun filterPhotoForUpload(context: Context?, persistence: Persistence, fields: List<FormField>, excludedFields: List<PhotoField>? = null, isOptional: Boolean?) =
            fields.filter {
                val isPhoto = it.type?.isPhoto ?: false
                // A value equal to the marker string is treated the same as a null value and is
                // skipped.
                val isNotNull = "☃" != it.delegatedValue && it.delegatedValue != null
                if (!isPhoto || !isNotNull) return@filter false
                // Fields are excluded by name. Any excluded field that has the same name removes
                // this field.
                var isIncluded = excludedFields?.firstOrNull { exField -> exField.name == it.name } == null
                // Any field whose type reports isPhoto must be a PhotoField, or this cast throws.
                val photoField = it as PhotoField
                val photoFile = photoField.imageFile(context, persistence)
                val optional = photoField.isOptional ?: false
                // A field is kept only if its image file exists. When isOptional is non-null, the
                // field's own optional flag must also equal it, with a null flag counting as
                // false.
                isIncluded && photoFile.exists() && if (isOptional != null) isOptional == optional else true
            }
    }

}
