/*
 * Holds a list of Balance entries and derives new balances from it. Changes return a new Balances
 * and never modify this one. In the Parcel, the entry count comes first, then each Balance in list
 * order.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import za.Currency

class Balances(
    @SerializedName("balances") val balanceList: List<Balance>
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        balanceList = parcel.run {
            val count = readInt()
            // Exactly count Balance entries are read, in the same order writeToParcel wrote them.
            List(count) { Balance.CREATOR.createFromParcel(parcel) }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(balanceList.size)
            balanceList.forEach { it.writeToParcel(this, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Entries in other currencies keep their order, and every entry in the given currency is
     * replaced by one entry added at the end. For example, [A 5, B 10] rebuilt with B = 3 gives [A
     * 5, B 3].
     */
    fun rebuildWith(currency: Currency, newAmount: BigDecimal): Balances {
        val balances = mutableListOf<Balance>()
        balanceList.forEach {
            if (it.currency != currency) balances.add(it)
        }
        balances.add(Balance(currency, DecimalValue(newAmount.toString())))
        return Balances(balances)
    }

    /**
     * The result starts from zero and uses the last matching entry with a value, then adds
     * newAmount. For example, a stored "12.50" plus 2 gives 14.50. A null currency matches no
     * entry, so the result is just newAmount.
     */
    fun calculateEndingBalance(currency: Currency?, newAmount: BigDecimal): BigDecimal {
        var balanceAmount = BigDecimal("0")
        balanceList.forEach {
            val amount = it.amount
            if ((currency == it.currency) && (amount?.value != null))
                balanceAmount = BigDecimal(amount.value)
        }
        return balanceAmount.add(newAmount)
    }

    companion object CREATOR : Parcelable.Creator<Balances> {
        override fun createFromParcel(parcel: Parcel): Balances {
            return Balances(parcel)
        }

        override fun newArray(size: Int): Array<Balances?> {
            return arrayOfNulls(size)
        }
    }
}
