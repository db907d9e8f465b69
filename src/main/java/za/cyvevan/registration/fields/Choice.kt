package za.cyvevan.registration.fields

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import za.renlenix.ActivatorException

/**
 * Data model representing a single Choice option
 */
@Parcelize
data class Choice(
    @Transient
    val iconId: Int? = null,
    /**
     * the key of the Option this Choice belongs to
     */
    @SerializedName("key")
    val key: String? = null,

    @Transient
    val offlineException: ActivatorException? = null,
    /**
     * a representation of the user-facing value for this Choice
     */
    @SerializedName("text")
    val text: String? = null
) : Parcelable
