/*
 * Carries an optional account, a unit and its unit data through an Android Parcel, and turns the
 * unit data into activation data. writeToParcel and createFromParcel must keep the same order: a
 * presence flag, the account if the flag is set, the unit, then the unit data.
 */
package za.dalvetec.cable

import android.os.Parcel
import android.os.Parcelable

import za.cyvevan.Account
import za.cyvevan.ActivationDataFromUnit
import za.cyvevan.Unit
import za.cyvevan.activation.unit_data.AceUnitData
import za.cyvevan.activation.unit_data.UnitData

public data class UnitIdentificationResult(
        @Transient val account: Account? = null,
        @Transient val unit: Unit,
        @Transient val unitData: UnitData) :Parcelable{
    companion object CREATOR : Parcelable.Creator<UnitIdentificationResult> {
        override fun createFromParcel(parcel: Parcel): UnitIdentificationResult {
            // A leading int of 0 means no account was written, and any other value means an
            // Account follows; this matches the 0 or 1 that writeToParcel writes.
            val account = if (parcel.readInt() == 0) null else Account.CREATOR.createFromParcel(parcel)
            val unit = Unit.CREATOR.createFromParcel(parcel)
            // The unit data was written with writeParcelable, so it is read back with this class's
            // loader.
            val unitData = parcel.readParcelable<UnitData>(UnitIdentificationResult::class.java.classLoader) as UnitData
            return UnitIdentificationResult(account, unit, unitData)
        }

        override fun newArray(size: Int): Array<UnitIdentificationResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (account == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            account.writeToParcel(parcel, flags)
        }
        unit.writeToParcel(parcel, flags)

        parcel.writeParcelable(unitData, flags)
    }

    /**
     * Only AceUnitData is passed into ActivationDataFromUnit; any other UnitData yields the
     * no-argument ActivationDataFromUnit.
     */
    public fun getDataFromUnit() : ActivationDataFromUnit {
        return when (unitData) {
            is AceUnitData -> ActivationDataFromUnit(unitData)
            else -> ActivationDataFromUnit()
        }
    }
    }
