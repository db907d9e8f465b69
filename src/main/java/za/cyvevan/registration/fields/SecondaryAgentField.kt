/*
 * Holds a form answer that is a JSON array of agent qids, where null entries mark unfilled slots.
 * Gson maps the keys in @SerializedName and skips @Transient fields. Each with* method parses the
 * current answer through parseValue, edits that list and returns a copy carrying the new JSON in
 * transientValue plus a matching stub list, which displayableValue later uses to turn qids into
 * names. isAnswerRemoved is the one mutable flag: withAgentRemoved sets it and
 * withRemainingAgentSkipped reads it, while the parcel methods write and read every field in one
 * fixed order.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import za.PhoneFormatter
import za.cyvevan.SecondaryAgent

data class SecondaryAgentField(
    @Transient private var isAnswerRemoved: Boolean = false,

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

    @SerializedName("maximum")
    val maxSecondaryAgentCount: Int? = null,

    @SerializedName("user_stubs")
    val userStubList: List<UserStub>? = null,

    @SerializedName("user_stub")
    private val userStub: UserStub? = null,

    @Transient override val valueId: Int? = null
) : FormField, Parcelable {

    /**
     * Each parsed qid is looked up in userStubList plus the single userStub. Null slots and qids
     * without a stub are dropped. For example, ["a",null,"b"] with a stub only for "a" yields that
     * stub's full name, and no matches yields "-".
     */
    override fun displayableValue(context: Context, rawValue: String?, formatter: PhoneFormatter?, gson: Gson): String {
        val qidList = parseValue(rawValue, gson)
        return qidList.mapNotNull { qid ->
            (((userStubList ?: listOf()) + listOfNotNull(userStub)).firstOrNull { userStub -> userStub.qid == qid })?.fullName
        }.joinToString("\n").ifEmpty { "-" }
    }

    /**
     * A null rawValue, or unparsable text without "US", yields an empty mutable list. Callers rely
     * on getting a fresh list they can edit.
     */
    fun parseValue(rawValue: String? = this.delegatedValue, gson: Gson): MutableList<String?> {
        return rawValue?.let { value ->
            val list: MutableList<String?>? = try {
                // The anonymous TypeToken keeps the generic element type so Gson builds a list of
                // nullable strings.
                gson.fromJson(value, object : TypeToken<MutableList<String?>?>() {}.type)
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is not rethrown; it falls through to the single-value check
                // below.
                null
            }

            // Text that is not a JSON array but contains "US" is kept whole as a one-element list.
            when (list == null && value.contains("US")) {
                true -> mutableListOf(value)
                else -> list
            }
        } ?: mutableListOf()
    }

    /**
     * Strips display-only data before sending. isSkipped survives only when true, and a skipped
     * field sends no value. Otherwise nulls are removed, so ["a",null] becomes ["a"].
     */
    override fun rebuild(gson: Gson): FormField = this.copy(
        isSkipped = when (this.isSkipped == true) {
            true -> true
            else -> null
        },
        isOptional = null,
        displayName = null,
        value = when (this.isSkipped == true) {
            true -> null
            else -> gson.toJson(this.parseValue(gson = gson).filterNotNull())
        },
        clientValue = null,
        maxSecondaryAgentCount = null,
        userStubList = null
    )

    /**
     * Returns this same instance when the qid is already present. Otherwise the qid fills the
     * first null slot or is appended, so ["a",null] plus "b" gives ["a","b"]. Only transientValue
     * changes; value is left as it was.
     */
    fun withAgentAdded(selected: SecondaryAgent, gson: Gson): SecondaryAgentField {
        val newValue = this.parseValue(gson = gson)
        return when (newValue.contains(selected.qid)) {
            true -> this
            else -> {
                when (val index = newValue.indexOf(null)) {
                    -1 -> newValue.add(selected.qid)
                    else -> newValue[index] = selected.qid
                }

                // Copies the list so this instance's userStubList is not mutated.
                val newStubList = this.userStubList?.toMutableList() ?: mutableListOf()

                // Add new user stub (necessary for display value)
                newStubList.add(
                    UserStub(
                        selected.firstName,
                        false,
                        selected.lastName,
                        selected.qid,
                        selected.email
                    )
                )

                // A new selection clears isSkipped, so the field counts as answered.
                this.copy(
                    isSkipped = false,
                    transientValue = gson.toJson(newValue),
                    userStubList = newStubList
                )
            }
        }
    }

    /**
     * qidToReplace must appear in the parsed value and userStubList must be non-null. The
     * replacement takes the old qid's slot, keeping the slot order.
     */
    fun withAgentReplaced(qidToReplace: String?, replaceWith: UserStub, gson: Gson): SecondaryAgentField {
        // Replace in value
        val newValue = this.parseValue(gson = gson)
        newValue[newValue.indexOfFirst { qid -> qid == qidToReplace }] = replaceWith.qid

        // Replace in stubs
        val newStubList = (this.userStubList?.toMutableList())!!
        // If no stub exists for the old qid, the new stub is appended so the replacement can still
        // be displayed.
        when (val index = newStubList.indexOfFirst { stub -> stub.qid == qidToReplace }) {
            -1 -> newStubList.add(replaceWith)
            else -> newStubList[index] = replaceWith
        }

        return this.copy(
            isSkipped = false,
            transientValue = gson.toJson(newValue),
            userStubList = newStubList
        )
    }

    /**
     * The flag is set on this instance before copy() so that the returned field also carries it.
     */
    fun withAgentRemoved(qidToRemove: String, gson: Gson): SecondaryAgentField {
        isAnswerRemoved = true
        // Null slots are dropped along with the removed qid, so ["a",null,"b"] minus "a" gives
        // ["b"].
        val newValue = this.parseValue(gson = gson).filter { qid -> qid != qidToRemove && qid != null }
        return this.copy(
            isSkipped = false,
            transientValue = gson.toJson(newValue),
            userStubList = this.userStubList!!.filter { userStub -> userStub.qid != qidToRemove },
        )
    }

    /**
     * Pads the answer with nulls up to maxSecondaryAgentCount, which defaults to 1. When the list
     * already holds that many or more, the range is empty and nothing is added.
     */
    fun withRemainingAgentSkipped(gson: Gson): SecondaryAgentField {
        val oldValue = this.parseValue(gson = gson).toMutableList()
        val numberFilled = oldValue.size
        val numberOfBlanksNeeded = (this.maxSecondaryAgentCount ?: 1) - numberFilled
        for (index in 0 until numberOfBlanksNeeded) {
            oldValue.add(null)
        }

        return this.copy(
            isSkipped = when (isAnswerRemoved || numberOfBlanksNeeded != (this.maxSecondaryAgentCount ?: 1)) {
                true -> false
                else -> true
            },
            transientValue = gson.toJson(oldValue),
            userStubList = (this.userStubList?.toMutableList()) ?: mutableListOf()
        )
    }

    /**
     * Replaces the value and stub list in one copy, keeping skip state and transientValue.
     */
    fun withValueAndUserStubList(userStubs: List<UserStub>?, newValue: String?): SecondaryAgentField {
        return this.copy(
            isSkipped = this.isSkipped,
            value = newValue,
            transientValue = this.transientValue,
            userStubList = userStubs
        )
    }

    /**
     * Forwards only the five value-related fields; the stubs and configuration are kept from this
     * instance.
     */
    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?
    ): SecondaryAgentField = this.copy(
        isSkipped = isSkipped,
        value = value,
        clientValue = clientValue,
        prospectValue = prospectValue,
        transientValue = transientValue
    )

    override fun shortTitle(context: Context?): String {
        return context?.getString(R.string.secondary_agents).orEmpty()
    }

    /**
     * Each nullable non-string field is written as a 0/1 presence int followed by its value. The
     * sequence must match createFromParcel exactly, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isAnswerRemoved) 1 else 0)
        if (isSkipped == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSkipped) 1 else 0)
        }
        if (isOptional == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isOptional) 1 else 0)
        }
        if (isSearchable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSearchable) 1 else 0)
        }
        parcel.writeString(attributeQid)
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is stored by name and restored with FormType.valueOf, so renaming a
            // constant breaks parcels that were already written.
            parcel.writeString(type.name)
        }
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(value)
        parcel.writeString(clientValue)
        parcel.writeString(prospectValue)
        parcel.writeString(transientValue)
        if (maxSecondaryAgentCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxSecondaryAgentCount)
        }
        if (userStubList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The list size comes first so the reader knows how many stubs to rebuild.
            parcel.writeInt(userStubList.size)
            userStubList.forEach { userStub -> userStub.writeToParcel(parcel, flags) }
        }
        if (userStub == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userStub.writeToParcel(parcel, flags)
        }
        if (valueId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(valueId)
        }
    }

    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<SecondaryAgentField> {
        override fun createFromParcel(parcel: Parcel): SecondaryAgentField {
            // Reads in the same order writeToParcel wrote, including the leading isAnswerRemoved
            // int.
            val isAnswerRemoved = parcel.readInt() != 0
            val isSkipped = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val isOptional = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val isSearchable = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val attributeQid = parcel.readString()
            val type = if (parcel.readInt() == 0) null else FormType.valueOf(parcel.readString()!!)
            val name = parcel.readString()
            val displayName = parcel.readString()
            val value = parcel.readString()
            val clientValue = parcel.readString()
            val prospectValue = parcel.readString()
            val transientValue = parcel.readString()
            val maxSecondaryAgentCount = if (parcel.readInt() == 0) null else parcel.readInt()
            // A zero flag restores null rather than an empty list, which preserves the difference
            // the write side recorded.
            val userStubList = if (parcel.readInt() == 0) null else ArrayList<UserStub>().apply {
                repeat(parcel.readInt()) {
                    add(UserStub.CREATOR.createFromParcel(parcel))
                }
            }
            val userStub = if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel)
            val valueId = if (parcel.readInt() == 0) null else parcel.readInt()
            return SecondaryAgentField(
                isSkipped = isSkipped,
                isOptional = isOptional,
                isSearchable = isSearchable,
                attributeQid = attributeQid,
                type = type,
                name = name,
                displayName = displayName,
                value = value,
                clientValue = clientValue,
                prospectValue = prospectValue,
                transientValue = transientValue,
                maxSecondaryAgentCount = maxSecondaryAgentCount,
                userStubList = userStubList,
                userStub = userStub,
                valueId = valueId,
                isAnswerRemoved = isAnswerRemoved
            )
        }
        override fun newArray(size: Int): Array<SecondaryAgentField?> = arrayOfNulls(size)
    }
}
