/*
 * Holds a single update recorded against a task, as Gson reads it from JSON, and parcels it by
 * hand with the same conventions as Task. An int flag of 0 or 1 precedes each nullable object,
 * enum, list, Boolean and Int, while strings are written directly. writeToParcel and
 * CREATOR.createFromParcel must keep an identical field order. The type and channel getters pick
 * values out of the private attribute update list.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.fields.UserStub
import kotlinx.parcelize.parcelableCreator

class TaskUpdate(
        @SerializedName("assigned_to_stub") val assigneeStub: UserStub? = null,

        @SerializedName("attribute_updates") private val attributeUpdateList: List<AttributeValue>? = null,

        @SerializedName("created_when") val createdWhen: Iso8601Value? = null,

        @SerializedName("due_when") val dueWhen: Iso8601Value? = null,

        @SerializedName("instruction") val instruction: String? = null,

        @SerializedName("is_due_when_removed") val isDueWhenRemoved: Boolean? = null,

        @SerializedName("is_instruction_removed") val isInstructionRemoved: Boolean? = null,

        @SerializedName("note") val note: String? = null,

        @SerializedName("priority") val priority: za.cyvevan.presentation.Task.Priority? = null,

        @SerializedName("qid") val qid: String? = null,

        @SerializedName("recorder_stub") val recorderStub: UserStub? = null,

        @SerializedName("resolution") val resolution: za.cyvevan.presentation.Task.Resolution? = null,

        @SerializedName("status") val status: za.cyvevan.presentation.Task.Status? = null,

        @Transient val uuid: String? = null,

        @SerializedName("version") val version: Int? = null
) : Parcelable {

  /**
   * Returns the value of the first attribute update flagged as a task type. Unlike Task.type there
   * is no fallback, so it is null when nothing is flagged.
   */
  val type: String? get() = attributeUpdateList
          ?.firstOrNull { it.isTaskType }
          ?.value

  /**
   * Does the same lookup for the first attribute update flagged as a channel, and is likewise null
   * when none matches.
   */
  val channel: String? get() = attributeUpdateList
          ?.firstOrNull { it.isTaskChannel }
          ?.value

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<TaskUpdate> {

      // Arguments are read in the order writeToParcel writes them. The two Booleans and the
      // version each take a flag read first and then the value itself.
      override fun createFromParcel(parcel: Parcel) = TaskUpdate(
              if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel),
              if (parcel.readInt() == 0) null else with(parcel) {
                // Rebuilds the list from a count followed by that many AttributeValue entries.
                val size = readInt()
                ArrayList<AttributeValue>(size)
                        .apply { repeat(size) { add(AttributeValue.CREATOR.createFromParcel(parcel)) } }
              },
              if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
              parcel.readString(),
              if (parcel.readInt() == 0) null else parcel.readInt() != 0,
              if (parcel.readInt() == 0) null else parcel.readInt() != 0,
              parcel.readString(),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Priority.valueOf(parcel.readString()),
              parcel.readString(),
              if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Resolution.valueOf(parcel.readString()),
              if (parcel.readInt() == 0) null else za.cyvevan.presentation.Task.Status.valueOf(parcel.readString()),
              parcel.readString(),
              if (parcel.readInt() == 0) null else parcel.readInt())

      override fun newArray(size: Int) = arrayOfNulls<TaskUpdate>(size)
    }
  }

  override fun describeContents() = 0

  /**
   * This write order is the contract that createFromParcel depends on, so both must change
   * together.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {

    if (assigneeStub == null) {

      dest.writeInt(0)

    } else {

      dest.writeInt(1)
      assigneeStub.writeToParcel(dest, flags)
    }

    // The list is private but still parcelled, so type and channel still work after a round trip.
    if (attributeUpdateList == null) {
      dest.writeInt(0)
    } else {

      dest.writeInt(1)

      with(dest) {

        writeInt(attributeUpdateList.size)
        attributeUpdateList.forEach { it.writeToParcel(dest, flags) }
      }
    }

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

    dest.writeString(instruction)

    if (isDueWhenRemoved == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // A nullable Boolean takes two ints: true gives [1, 1], false gives [1, 0] and null gives
      // [0]. The reader treats any nonzero second int as true.
      dest.writeInt(if (isDueWhenRemoved) 1 else 0)
    }

    if (isInstructionRemoved == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(if (isInstructionRemoved) 1 else 0)
    }

    dest.writeString(note)

    if (priority == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeString(priority.name)
    }

    dest.writeString(qid)

    if (recorderStub == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      recorderStub.writeToParcel(dest, flags)
    }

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

    // uuid is @Transient, so Gson skips it in JSON, but it is still carried through the parcel.
    dest.writeString(uuid)

    if (version == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // Presence lives in the flag rather than the value, so a version of 0 comes back as 0 and
      // not null.
      dest.writeInt(version)
    }
  }
}
