/*
 * Models an activation record that Gson builds from JSON, with an account, remeter and unit nested
 * in it, and moves it between Android components through a hand-written Parcel format. Each
 * nullable object or number is written as a 0/1 presence flag followed by its value, and Creator
 * reads the fields back in exactly the same order, so a field added, removed or moved in one place
 * must change in the other too. Embedded uses the same flag scheme for its three objects. The
 * companion also holds the comma-joined list of embedded resources to request alongside an
 * activation.
 */
package za.cyvevan.activation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.Account
import za.cyvevan.ActivationDataToUnit
import za.cyvevan.DecimalValue
import za.cyvevan.Iso8601Value
import za.cyvevan.Unit
import za.cyvevan.registration.Remeter
import kotlinx.parcelize.parcelableCreator

data class Activation(
		@Transient val activationDataToUnit: ActivationDataToUnit? = null,
		@SerializedName("applied_credit") val appliedCredit: DecimalValue? = null,
		@SerializedName("consumed_credit") val consumedCredit: DecimalValue? = null,
		@SerializedName("effective_credit") val effectiveCredit: DecimalValue? = null,
		@SerializedName("_embedded") val embedded: Embedded? = null,
		@SerializedName("keycode") val keycode: String? = null,
		@SerializedName("last_message_id") val lastMessageId: Int? = null,
		@SerializedName("qid") val qid: String? = null,
		@SerializedName("timestamp_cutoff") val timestampCutoff: Iso8601Value? = null,
		@SerializedName("timestamp_to_unit") val timestampToUnit: Iso8601Value? = null,
		@SerializedName("transfer_state") val transferState: TransferState? = null
) : Parcelable {

	/**
	 * Falls back to false when embedded or its account is absent, so callers never see null.
	 */
	val isUnlocked: Boolean
		get() = embedded?.account?.isUnlocked ?: false

	override fun describeContents(): Int = 0
	/**
	 * Field order here is the wire format: it must match the argument order in
	 * Creator.createFromParcel, or later fields are read from the wrong bytes.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.apply {
			// A null field becomes a single 0; a present one becomes 1 followed by the object's
			// own parcel data, which the reader skips or decodes by checking that flag first.
			activationDataToUnit.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			appliedCredit.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			consumedCredit.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			effectiveCredit.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			embedded.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			// writeString accepts null directly, so keycode and qid need no presence flag, and
			// readString on the other side returns that null back.
			writeString(keycode)
			// Two ints when present, for example 1 then 42 for lastMessageId 42; just 0 when null.
			lastMessageId.let {
				if (it == null)
					writeInt(0)
				else { writeInt(1); writeInt(it) }
			}
			writeString(qid)
			timestampCutoff.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			timestampToUnit.let {
				if (it == null)
					writeInt(0)
				else {writeInt(1); it.writeToParcel(this, flags)}
			}
			// The enum travels by constant name, so renaming a TransferState constant makes
			// Creator's valueOf throw for parcels written with the old name.
			transferState.let {
				if (it == null)
					writeInt(0)
				else { writeInt(1); writeString(it.name) }
			}
		}
	}

	/**
	 * Holds the related resources that the JSON nests under "_embedded"; each may be absent.
	 */
	data class Embedded(
			@SerializedName("za:account") val account: Account? = null,
			@SerializedName("za:remeter") val remeter: Remeter? = null,
			@SerializedName("za:unit") val unit: Unit? = null
	) : Parcelable {
		override fun describeContents(): Int = 0
		/**
		 * Written in the order account, remeter, unit, matching the reads in Creator below.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.apply {
				account.let {
					if (it == null)
						writeInt(0)
					else {writeInt(1); it.writeToParcel(this, flags)}
				}
				remeter.let {
					if (it == null)
						writeInt(0)
					else {writeInt(1); it.writeToParcel(this, flags)}
				}
				unit.let {
					if (it == null)
						writeInt(0)
					else {writeInt(1); it.writeToParcel(this, flags)}
				}
			}
		}

		class Creator : Parcelable.Creator<Embedded> {
			/**
			 * Each readInt consumes the presence flag, so the nested creator starts reading
			 * exactly where the matching writeToParcel left off.
			 */
			override fun createFromParcel(parcel: Parcel): Embedded =
					Embedded(
							account = if(parcel.readInt() == 0) null else Account.CREATOR.createFromParcel(parcel),
							remeter = if(parcel.readInt() == 0) null else Remeter.CREATOR.createFromParcel(parcel),
							unit = if(parcel.readInt() == 0) null else Unit.CREATOR.createFromParcel(parcel)
					)

			/**
			 * Required by Parcelable.Creator; the array holds only nulls until the caller fills
			 * it.
			 */
			override fun newArray(size: Int): Array<Embedded?> {
				return arrayOfNulls(size)
			}
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<Embedded> = Creator()
		}
	}

	enum class TransferState {
		INCOMPLETE,
		UNCONFIRMED,
		CONFIRMED,
		UNKNOWN
	}

	class Creator : Parcelable.Creator<Activation> {
		override fun createFromParcel(parcel: Parcel): Activation = parcel.run {
			// Reads mirror writeToParcel field for field; for transferState, readString()!! throws
			// if no name follows a 1 flag, and valueOf throws if the name is not a TransferState
			// constant.
			Activation(
					activationDataToUnit = if(readInt() == 0) null else ActivationDataToUnit.CREATOR.createFromParcel(this),
					appliedCredit = if(readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(this),
					consumedCredit = if(readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(this),
					effectiveCredit = if(readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(this),
					embedded = if(readInt() == 0) null else Embedded.CREATOR.createFromParcel(this),
					keycode = readString(),
					lastMessageId = if(readInt() == 0) null else readInt(),
					qid = readString(),
					timestampCutoff = if(readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(this),
					timestampToUnit = if(readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(this),
					transferState = if(readInt() == 0) null else Activation.TransferState.valueOf(readString()!!)
			)
		}

		/**
		 * Returns an array of the requested size holding only nulls.
		 */
		override fun newArray(size: Int): Array<Activation?> = arrayOfNulls(size)
	}

	companion object {
		/**
		 * Same static CREATOR lookup as Embedded's, which is how Android rebuilds an Activation
		 * from a Parcel.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<Activation> = Creator()

		// Comma-separated list of the embedded resources to request along with an activation
		val embeddedQueryParameterValue: String =
				listOf(
						"za:unit",
						"unit.za:available_keycode_reservations",
						"unit.za:latest_keycodes",
						"unit.za:product",
						"unit.za:product_variant",
						"za:account",
						"account.za:forward_upgrade",
						"account.forward_upgrade.za:balance_rollover",
						"account.za:upgrade",
						"account.upgrade.za:balance_rollover",
						"account.za:primary_client",
						"account.za:account_products",
						"account.account_products.za:product",
						"account.account_products.za:product_variant",
						"account.za:notes",
						"account.za:units",
						"account.units.za:available_keycode_reservations",
						"account.units.za:latest_keycodes",
						"account.units.za:product",
						"account.units.za:product_variant",
						"za:remeter",
						"remeter.za:registration",
						"remeter.registration.za:fields",
						"remeter.registration.za:group",
						"remeter.registration.group.za:products",
						"remeter.registration.za:activations",
						"remeter.registration.activations.za:unit",
						"remeter.registration.activations.unit.za:available_keycode_reservations",
						"remeter.registration.activations.unit.za:latest_keycodes",
						"remeter.registration.activations.unit.za:product",
						"remeter.registration.activations.unit.za:product_variant",
						"remeter.registration.activations.za:account",
						"remeter.registration.activations.account.za:primary_client",
						"remeter.registration.activations.account.za:account_products",
						"remeter.registration.activations.account.za:notes",
						"remeter.registration.activations.account.za:units",
						"remeter.registration.activations.account.units.za:available_keycode_reservations",
						"remeter.registration.activations.account.units.za:latest_keycodes",
						"remeter.registration.activations.account.units.za:product",
						"remeter.registration.activations.account.units.za:product_variant"
				).joinToString(",")
	}
}
