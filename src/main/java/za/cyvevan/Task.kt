/*
 * Holds one task as Gson reads it from the JSON keys named in @SerializedName, and carries it
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order. Each nullable object, enum or list is preceded by an int
 * flag, 0 for null and 1 for present, while plain strings rely on Parcel's own null handling.
 * Enums travel as their name and come back through valueOf. The nested Embedded type has its own
 * Parcelable pair for the page of task updates.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.fields.UserStub
import kotlinx.parcelize.parcelableCreator

class Task(

        @SerializedName("account_number") val accountNumber: String? = null,

        @SerializedName("account_qid") val accountQid: String? = null,

        @SerializedName("account_state") val accountState: AccountState? = null,

        @SerializedName("assigned_to_stub") val assigneeStub: UserStub? = null,

        @SerializedName("attribute_values") val attributeValueList: List<AttributeValue>? = null,

        @SerializedName("closed_when") val closedWhen: Iso8601Value? = null,

        @SerializedName("created_when") private val createdWhen: Iso8601Value? = null,

        @SerializedName("due_when") val dueWhen: Iso8601Value? = null,

        @SerializedName("_embedded") val embedded: Embedded? = null,

        @SerializedName("instruction") val instruction: String? = null,

        @SerializedName("number") val number: String? = null,

        @SerializedName("priority") val priority: za.cyvevan.presentation.Task.Priority? = null,

        @SerializedName("qid") val qid: String? = null,

        @SerializedName("resolution") val resolution: za.cyvevan.presentation.Task.Resolution? = null,

        @SerializedName("status") val status: za.cyvevan.presentation.Task.Status? = null
) : Parcelable {

  /**
   * Prefers the text of the first attribute flagged as a task type, and otherwise falls back to
   * the first attribute's text; it is null when the list is null or empty. For example, [A(not
   * type, "x"), B(type, "y")] gives "y", while [A(not type, "x")] gives "x".
   */
  val type: String? get() = attributeValueList
          ?.firstOrNull { it.isTaskType }
          ?.let { it.text }
          ?: attributeValueList
          ?.getOrNull(0)
          ?.let { it.text }

  /**
   * Wraps the "_embedded" JSON object, of which only the page of updates is kept.
   */
  data class Embedded(

          @SerializedName("za:task_updates") val updates: BasePage<TaskUpdate>? = null
  ) : Parcelable {

    companion object {

      @JvmField
      val CREATOR = object : Parcelable.Creator<Embedded> {

        // Reads back the single value written by writeParcelable, passing Embedded's class loader
        // so the stored class can be loaded.
        override fun createFromParcel(parcel: Parcel) = Embedded(
                parcel.readParcelable(Embedded::class.java.classLoader))

        override fun newArray(size: Int) = arrayOfNulls<Embedded>(size)
      }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

      dest.writeParcelable(updates, flags)
    }
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<Task> {

      // Arguments are read in constructor order, which matches the write order in writeToParcel,
      // and each "readInt() == 0" consumes a presence flag before the value it guards.
      override fun createFromParcel(parcel: Parcel) = Task(
              parcel.readString(),
              parcel.readString(),
              if (parcel.readInt() == 0) null else AccountState.valueOf(parcel.readString()),
              if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel),
              if (parcel.readInt() == 0) null else with(parcel) {
                // The list arrives as a count followed by that many AttributeValue entries, so an
                // empty list comes back empty rather than null.
                val size = readInt()
                ArrayList<AttributeValue>(size)
                        .apply { repeat(size) { add(AttributeValue.CREATOR.createFromParcel(parcel)) } }
              },
              if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
              parcel.readString(),
              parcel.readString(),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Priority.valueOf(parcel.readString()),
              parcel.readString(),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Resolution.valueOf(parcel.readString()),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Status.valueOf(parcel.readString()))

      override fun newArray(size: Int) = arrayOfNulls<Task>(size)
    }
  }

  override fun describeContents() = 0

  /**
   * Any field added or moved here needs the same change at the same position in createFromParcel,
   * or every later field is read from the wrong place.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {

    dest.writeString(accountNumber)
    dest.writeString(accountQid)

    if (accountState == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      // Enums are stored by name, so valueOf on the reading side throws if the name no longer
      // matches a constant.
      dest.writeString(accountState.name)
    }

    if (assigneeStub == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      assigneeStub.writeToParcel(dest, flags)
    }

    if (attributeValueList == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)

      with(dest) {

        // The count goes first so the reader knows how many entries to consume.
        writeInt(attributeValueList.size)
        attributeValueList.forEach { it.writeToParcel(dest, flags) }
      }
    }

    if (closedWhen == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      closedWhen.writeToParcel(dest, flags)
    }

    // createdWhen is private but is still parcelled, so a round trip keeps it.
    if (createdWhen == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      createdWhen.writeToParcel(dest, flags)
    }

    if (dueWhen == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      dueWhen.writeToParcel(dest, flags)
    }

    if (embedded == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      embedded.writeToParcel(dest, flags)
    }

    // Strings carry no presence flag because writeString and readString handle null themselves.
    dest.writeString(instruction)
    dest.writeString(number)

    if (priority == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      dest.writeString(priority.name)
    }

    dest.writeString(qid)

    if (resolution == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      dest.writeString(resolution.name)
    }

    if (status == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      dest.writeString(status.name)
    }
  }
}
