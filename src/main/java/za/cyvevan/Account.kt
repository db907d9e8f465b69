/*
 * Account is an immutable snapshot of a billing account. Gson fills it from JSON whose snake_case
 * keys are given by @SerializedName, and Gson skips the @Transient fields. Helper methods turn the
 * price, payment and date fields into values for display: formatted amounts, a state adjusted for
 * an overdue payment, a remaining balance and a minimum installment. Account and its nested
 * Embedded and AccountProduct types also have hand-written Parcelable code. Each writeToParcel
 * must write fields in exactly the order its Creator reads them back. Most nullable fields are
 * preceded by an int flag that is 0 for null and 1 for present.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import za.Currency
import za.cyvevan.registration.Upgrade
import za.cyvevan.registration.fields.UserStub
import za.calnovan.DateUtils
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import kotlinx.parcelize.parcelableCreator

/**
 * Immutable representation of an account object.
 */
data class Account (
    @Transient val availableKeycodeCount : Int  = -1,
    @SerializedName("billing_type") val billingType : BillingType? = null,
    @SerializedName("currency") val currency : Currency? = null,
    @SerializedName("disable_when") val disableWhen: Iso8601Value? = null,
    @SerializedName("_embedded") val embedded : Embedded? = null,
    @SerializedName("group_name") val groupName: String? = null,
    @SerializedName("is_postpaid") val isPostpaid: Boolean? = null,
    @SerializedName("is_unlocked") val hasBeenUnlocked: Boolean? = null,
    @Transient val isAsyncJobPresent : Boolean? = null,
    @SerializedName("is_backpay_required") val isBackpayRequired: Boolean? = null,
    @SerializedName("is_testing") val isTestAccount: Boolean? = null,
    @SerializedName("last_number") val lastNumber: String? = null,
    @Transient val lastUpdated: Long? = null,
    @SerializedName("latest_payment_amount") val latestPaymentAmount : DecimalValue? = null,
    @SerializedName("latest_payment_when") val latestPaymentWhen: Iso8601Value? = null,
    @SerializedName("_links") val links: AccountLinks? = null,
    @SerializedName("nominal_term") val nominalTerm: TimeDeltaValue? = null,
    @SerializedName("number") val number: Int? = null,
    @SerializedName("payment_due_when") val paymentDueWhen: Iso8601Value? = null,
    @SerializedName("price_clock_hour") val priceClockHour : DecimalValue? = null,
    @SerializedName("price_watt_hour") val priceWattHour : DecimalValue? = null,
    @SerializedName("qid") val qid: String? = null,
    @SerializedName("referrals_remaining") val referralsRemaining: Long? = null,
    @SerializedName("registration_date") val registrationDate: Iso8601Value? = null,
    /* registration UUID */
    @Transient val registrationUuid: String? = null,
    @SerializedName("state") val state: AccountState? = null,
    /* total amount paid */
    @SerializedName("total_paid") val totalPaid: DecimalValue? = null,
    @SerializedName("total_unconsumed_money") val totalUnconsumedMoney: DecimalValue? = null,
    @SerializedName("ui_initial_value_period") val uiInitialValuePeriod: Int? = null,
    @SerializedName("ui_payment_period") val uiPaymentPeriod: Int? = null,
    /* the price required to unlock the account */
    @SerializedName("price_unlock") val unlockPrice: DecimalValue? = null,
    /* upfront payment amount */
    @SerializedName("price_upfront") val priceUpfront : DecimalValue? = null,
    @SerializedName("user_stubs") val userStubList: List<UserStub>? = null,
    @SerializedName("value_divisor") val valueDivisor : DecimalValue? = null,
    @SerializedName("value_minimum") val valueMinimum: DecimalValue? = null,
    @SerializedName("payment_amount_per_period") val paymentAmountPerPeriod: DecimalValue? = null
) : Parcelable {

    companion object {
        /**
         * Returns the account number as text if it is set. Otherwise it fills lastNumber into the
         * was_account_number resource, which needs both lastNumber and a context; failing both it
         * returns "". For example, number 0 gives "0", while a null number with lastNumber "A1"
         * and a null context gives "".
         */
        fun getPresentableNumber(context: Context?, number: Int?, lastNumber: String?): String {
            return number?.toString()
                    ?: lastNumber
                            ?.let { context?.let { ctx -> String.format(ctx.getString(R.string.was_account_number), it) } }
                    ?: ""
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Account> = Creator()
    }

    fun getUnitNumberList() : List<String>{
        // Skips units that have no defaultAccountNumber and lower-cases the rest with
        // Locale.ENGLISH, so the result does not depend on the device locale. A null anywhere
        // along embedded, units or items yields an empty list.
        return embedded?.units?.items?.asSequence()?.mapNotNull { it.defaultAccountNumber }?.map { it.toLowerCase(Locale.ENGLISH) }?.toList() ?: ArrayList()
    }

    // A null state compares unequal, so it counts as not unlocked.
    val isUnlocked get() = AccountState.UNLOCKED == state

    fun isUserResponsibleOrSecondary(qid: String?): Boolean {
        // Matching is by qid against each user stub, so a null qid returns false even if some stub
        // carries a null qid.
        return null != qid && userStubList?.firstOrNull { it.qid == qid } != null
    }

    fun getFormattedMinimumPayment() : String{
        // Returns "" when currency or valueMinimum is missing; the amount passes to
        // Currency.format as a double.
        return currency?.run { valueMinimum?.let { format(it.asDouble)} } ?: ""
    }

    fun getFormattedPricePerPeriod() : String{
        // Unlike the minimum payment, this amount passes to format as a BigDecimal rather than a
        // double.
        return currency?.run { paymentAmountPerPeriod?.asBigDecimal?.let { format(it)} } ?: ""
    }

    val monthlyInstallmentCount : String get() : String{
        // The count is (unlock price − upfront) ÷ divisor, truncated toward zero by toInt. For
        // example, (1200 − 200) ÷ 300 = 3.33 gives "3". A zero divisor gives an infinite double,
        // which toInt clamps to Int.MAX_VALUE. The result is "" unless all three values are
        // present.
        return if ( (null != priceUpfront) && (null != unlockPrice) && (null != valueDivisor)){
            ((unlockPrice.asDouble - priceUpfront.asDouble) / valueDivisor.asDouble).toInt().toString()
        } else {""}
    }

    // A missing is_testing flag is treated as false.
    val isTesting: Boolean get() = isTestAccount?.let { it } ?: false

    val phoneNumber: String? get() = embedded?.primaryClient?.primaryPhone

    /**
     * An enabled account whose payment due time lies before [clock] is reported as disabled.
     */
    fun computedState(clock: Long): AccountState {

        // The stored state is kept when there is no due date, when the state is not ENABLED, or
        // when the due time is not yet past. Because the check is >=, a due time equal to clock
        // still counts as enabled. For example, ENABLED with due 1000 and clock 1500 gives
        // DISABLED, while clock 1000 keeps ENABLED. Enum constants are singletons, so !== here
        // behaves like !=.
        return if (null == paymentDueWhen?.value
                || state !== AccountState.ENABLED
                || paymentDueWhen.asMillis >= clock) {
            // A null state maps to UNKNOWN, even when the due date has passed.
            state ?: AccountState.UNKNOWN
        } else AccountState.DISABLED
    }

    fun paidDisplayString(): String {
        // Returns "" if either currency or totalPaid is missing.
        return currency?.run { totalPaid?.let {
            format(  totalPaid.asDouble )
        } } ?: ""
    }

    fun unlockPriceDisplayString(): String {
        // Returns "" if either currency or unlockPrice is missing.
        return currency?.run { unlockPrice?.let {format( unlockPrice.asDouble )} } ?: ""
    }

    /**
     * @return A BigDecimal representing the remaining balance needed to unlock this account.
     * If the unlock price or the total paid is unknown then returns null.
     */
    fun remainingBalance() : BigDecimal? {
        // The return statements inside the let blocks leave the function directly. The result is
        // unlockPrice minus totalPaid, and it goes negative on overpayment: 1000 − 1200 = −200.
        unlockPrice?.let { _unlockPrice ->
            return totalPaid?.run {
                _unlockPrice.asBigDecimal - totalPaid.asBigDecimal
            }?.let { return it } ?: null
        } ?: return null
    }

    fun minimumInstallmentPayment(availablePeriod : Int?) : BigDecimal {
        // The period is turned into a BigDecimal so that the whole product stays in BigDecimal
        // arithmetic.
        val periodInHours : BigDecimal? = availablePeriod?.let{ BigDecimal(it) }
        // TimeUnit supplies the 24 hours in a day, so the result is period × rate × 24.
        BigDecimal(TimeUnit.DAYS.toHours(1)).let{ oneDayInHours ->
            if ( ( billingType !== BillingType.MONTHLY) && periodInHours != null ){
                if ( BillingType.isValidRate(priceClockHour)){
                    // The clock-hour rate is tried before the watt-hour rate. For example, period
                    // 3 at 0.5 gives 3 × 0.5 × 24 = 36. A null billingType is not MONTHLY, so it
                    // also reaches this branch.
                    return (periodInHours * priceClockHour!!.asBigDecimal) * oneDayInHours
                }else if (BillingType.isValidRate(priceWattHour)){
                    return (periodInHours * priceWattHour!!.asBigDecimal) * oneDayInHours
                }
            }
        }
        // Zero is returned for MONTHLY billing, for a null period, or when BillingType.isValidRate
        // accepts neither rate.
        return BigDecimal(0)
    }

    fun remainingBalanceDisplayString(): String {
        // The absolute value is formatted, so a credit of −200 displays the same as 200 owed. The
        // result is "" when the balance or currency is missing. remainingBalance is non-null only
        // when totalPaid is, so the inner totalPaid check always passes here.
        return remainingBalance()?.let { currentBalance->
            currency?.run {
                totalPaid?.let {
                    return format((currentBalance.toDouble()).absoluteValue )
                }
            }
        }?.let { return it } ?: ""
    }

    fun timeUntilNextPaymentInDays(millis: Long): Int {
        // Counts days from millis to disableWhen, or to paymentDueWhen when disableWhen has no
        // value; the counting is left to DateUtils.daysBetween.
        return DateUtils.daysBetween(DateTime(millis), disableWhen?.value ?: paymentDueWhen?.value)
    }

    fun getPresentableName(): String {
        // The display name falls back in order: the primary client's non-empty name, then number,
        // then lastNumber, then "". An empty client name falls through to the number.
        return when {
            embedded?.primaryClient?.name?.isNotEmpty() == true -> {
                embedded.primaryClient.name
            }
            null != number -> {
                number.toString()
            }
            null != lastNumber -> {
                lastNumber.toString()
            }
            else -> {
                ""
            }
        }
    }

    // Convenience overload that feeds this account's own number and lastNumber to the companion
    // helper.
    fun getPresentableNumber(context: Context): String {
        return getPresentableNumber(context, number, lastNumber)
    }

    fun fieldsToString(): String {
        // Builds "key:value" entries named after the JSON keys. ArrayList.toString joins them as
        // "[billing_type:…, is_postpaid:…, …]", and missing values print as "null".
        val parameterList = ArrayList<String>()

        parameterList.add("billing_type:${billingType.toString()}")
        parameterList.add("is_postpaid:${isPostpaid.toString()}")
        // Amounts are printed through asDouble, so they show as doubles rather than exact
        // decimals.
        parameterList.add("price_clock_hour:${priceClockHour?.asDouble?.toString()}")
        parameterList.add("price_watt_hour:${priceWattHour?.asDouble?.toString()}")
        parameterList.add("price_unlock:${unlockPrice?.asDouble?.toString()}")
        parameterList.add("value_minimum:${valueMinimum?.asDouble?.toString()}")
        parameterList.add("value_divisor:${valueDivisor?.asDouble?.toString()}")
        parameterList.add("is_backpay_required:${isBackpayRequired.toString()}")
        parameterList.add("price_upfront:${priceUpfront?.asDouble?.toString()}")
        parameterList.add("ui_initial_value_period:${uiInitialValuePeriod.toString()}")
        parameterList.add("ui_payment_period:${uiPaymentPeriod.toString()}")
        parameterList.add("payment_amount_per_period:${paymentAmountPerPeriod?.asDouble?.toString()}")
        parameterList.add("registration_date:${registrationDate?.value?.toString()}")
        parameterList.add("is_unlocked:${hasBeenUnlocked.toString()}")
        parameterList.add("total_unconsumed_money:${totalUnconsumedMoney?.asDouble?.toString()}")
        parameterList.add("payment_due_when:${paymentDueWhen?.value?.toString()}")
        parameterList.add("total_paid:${totalPaid?.asDouble?.toString()}")
        parameterList.add("latest_payment_amount:${latestPaymentAmount?.asDouble?.toString()}")
        parameterList.add("latest_payment_when:${latestPaymentWhen?.value?.toString()}")
        parameterList.add("state:$state")
        parameterList.add("available_keycode_count:$availableKeycodeCount")
        // lastUpdated is wrapped in an Iso8601Value to print its value. It prints null when
        // lastUpdated is unset.
        parameterList.add("last_updated:${lastUpdated?.let { Iso8601Value( lastUpdated ).value?.toString()}}")

        return parameterList.toString()
    }

    // Writes a nullable Long as a presence flag followed by the value. The Creator reads it back
    // for lastUpdated and referralsRemaining by checking the flag and then calling readLong.
    private fun writeLong(parcel : Parcel, arg : Long?){
        if (arg == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong( arg )
        }
    }

    // Zero means the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the wire format. Adding, removing or moving a field means changing
    // createFromParcel in step, or every later read picks up the wrong bytes. The @Transient
    // fields are written too, so they survive parcelling even though JSON skips them.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // availableKeycodeCount is non-null, so it goes without a flag and keeps its −1 default.
        parcel.writeInt(availableKeycodeCount)
        if (billingType == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // Enums are stored by name. On the read side, valueOf throws if the name is not a
            // constant of that enum.
            parcel.writeString(billingType.name )
        }
        if (currency == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeString(currency.name )
        }
        if (disableWhen == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            disableWhen.writeToParcel( parcel, flags)
        }
        if (embedded == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            embedded.writeToParcel( parcel, flags)
        }
        // writeString encodes null itself and readString returns it, so string fields need no
        // presence flag.
        parcel.writeString(groupName) // write string handles null
        if (isPostpaid == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            // A present Boolean takes a second int after the flag: 1 for true, 0 for false.
            parcel.writeInt(  if (isPostpaid) 1 else 0  )
        }
        if (hasBeenUnlocked == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  if (hasBeenUnlocked) 1 else 0  )
        }
        if (isAsyncJobPresent == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  if (isAsyncJobPresent) 1 else 0  )
        }
        if (isBackpayRequired == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  if (isBackpayRequired) 1 else 0  )
        }
        if (isTestAccount == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  if (isTestAccount) 1 else 0  )
        }

        parcel.writeString(lastNumber)
        writeLong(parcel, lastUpdated)
        if (latestPaymentAmount == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            latestPaymentAmount.writeToParcel( parcel, flags )
        }
        if (latestPaymentWhen == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            latestPaymentWhen.writeToParcel( parcel, flags )
        }
        if (links == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            links.writeToParcel( parcel, flags )
        }
        if (nominalTerm == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            nominalTerm.writeToParcel( parcel, flags )
        }
        if (number == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt( number )
        }
        if (paymentDueWhen == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            paymentDueWhen.writeToParcel( parcel, flags )
        }
        if (priceClockHour == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            priceClockHour.writeToParcel( parcel, flags )
        }
        if (priceWattHour == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            priceWattHour.writeToParcel( parcel, flags )
        }

        parcel.writeString(qid)
        writeLong(parcel, referralsRemaining)

        if (registrationDate == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            registrationDate.writeToParcel( parcel, flags )
        }

        parcel.writeString(registrationUuid)

        if (state == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeString( state.name )
        }
        if (totalPaid == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            totalPaid.writeToParcel( parcel, flags )
        }
        if (totalUnconsumedMoney == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            totalUnconsumedMoney.writeToParcel( parcel, flags )
        }
        if (uiInitialValuePeriod == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  uiInitialValuePeriod  )
        }
        if (uiPaymentPeriod == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(  uiPaymentPeriod  )
        }
        if (unlockPrice == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            unlockPrice.writeToParcel( parcel, flags )
        }
        if (priceUpfront == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            priceUpfront.writeToParcel( parcel, flags )
        }
        if (userStubList == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            // The list size goes before the stubs so the reader knows how many UserStub records to
            // consume.
            parcel.writeInt( userStubList.size)
            userStubList.asSequence().forEach { it.writeToParcel(parcel, flags)}
        }
        if (valueDivisor == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            valueDivisor.writeToParcel( parcel, flags )
        }
        if (valueMinimum == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            valueMinimum.writeToParcel( parcel, flags )
        }
        if (paymentAmountPerPeriod == null)   parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            paymentAmountPerPeriod.writeToParcel( parcel, flags )
        }
    }

    class Creator : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            // Named arguments are evaluated in the order they appear at this call site, not in
            // constructor order. That textual order is what must mirror writeToParcel. The !! on
            // readString relies on the preceding flag having been 1.
            return  Account( availableKeycodeCount = parcel.readInt(), billingType = if (parcel.readInt() == 0) null else  BillingType.valueOf(parcel.readString()!!),
                    currency =if (parcel.readInt() == 0) null else Currency.valueOf(parcel.readString()!!),
                    disableWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    embedded = if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
                    groupName = parcel.readString(),
                    isPostpaid = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    hasBeenUnlocked = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isAsyncJobPresent = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isBackpayRequired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isTestAccount = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    lastNumber = parcel.readString(),
                    lastUpdated = if (parcel.readInt() == 0) null else parcel.readLong(),
                    latestPaymentAmount = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    latestPaymentWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    links = if (parcel.readInt() == 0) null else AccountLinks.CREATOR.createFromParcel(parcel),
                    nominalTerm =if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
                    number = if (parcel.readInt() == 0) null else parcel.readInt(),
                    paymentDueWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    priceClockHour = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    priceWattHour = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    qid = parcel.readString(),
                    referralsRemaining = if (parcel.readInt() == 0) null else parcel.readLong(),
                    registrationDate = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    registrationUuid = parcel.readString(),
                    state = if (parcel.readInt() == 0) null else AccountState.valueOf(parcel.readString()!!),
                    totalPaid = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    totalUnconsumedMoney = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    uiInitialValuePeriod = if (parcel.readInt() == 0) null else parcel.readInt(),
                    uiPaymentPeriod = if (parcel.readInt() == 0) null else parcel.readInt(),
                    unlockPrice = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    priceUpfront = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    userStubList = if (parcel.readInt() == 0) null else mutableListOf<UserStub>().apply{
                        // The range end is read once, so parcel.readInt() here consumes the size
                        // written by writeToParcel before the stub loop runs.
                        for ( arg_index in 0 until parcel.readInt()){ add(UserStub.CREATOR.createFromParcel(parcel))}
                    },
                    valueDivisor = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    valueMinimum = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    paymentAmountPerPeriod = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel)
            )
        }
        /**
         * Returns an array of nulls of the requested size, which the Parcelable.Creator contract
         * asks for.
         */
        override fun newArray(size: Int): Array<Account?> { return arrayOfNulls(size)  }
    }

    // Holds the "za:"-prefixed resources under the JSON "_embedded" key. Upgrades and the client
    // use presence flags, while the three BasePage fields go through
    // writeParcelable/readParcelable, which record the class name.
    data class Embedded(@SerializedName("za:forward_upgrade") val forwardUpgrade : Upgrade? = null,
                        @SerializedName("za:notes") val notes: BasePage<Note>? = null,
                        @SerializedName("za:primary_client") val primaryClient : Client? = null,
                        @SerializedName("za:account_products") val  accountProduct: BasePage<AccountProduct>? = null,
                        @SerializedName("za:units") val units: BasePage<Unit>? = null,
                        @SerializedName("za:upgrade") val upgrade: Upgrade? = null ) : Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = Creator()
        }

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (forwardUpgrade == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                forwardUpgrade.writeToParcel( parcel, flags)
            }
            // writeParcelable handles null on its own, so notes needs no separate flag.
            parcel.writeParcelable(notes, flags)
            if (primaryClient == null)  parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                primaryClient.writeToParcel(parcel, flags)
            }
            parcel.writeParcelable(accountProduct, flags)
            parcel.writeParcelable(units ,flags)
            if (upgrade == null)  parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                upgrade.writeToParcel( parcel, flags )
            }
        }

        class Creator : Parcelable.Creator<Embedded> {
            override fun createFromParcel(parcel: Parcel): Embedded {
                // The arguments are positional and follow the write order: forward upgrade, notes,
                // client, products, units, upgrade. readParcelable needs a class loader to resolve
                // the class name that writeParcelable recorded.
                return Embedded( if( parcel.readInt() == 0 ) null else Upgrade.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(Embedded::class.java.getClassLoader()),
                        if (parcel.readInt() == 0)null else parcelableCreator<Client>().createFromParcel(parcel),
                        parcel.readParcelable(Embedded::class.java.getClassLoader()),
                        parcel.readParcelable(Embedded::class.java.getClassLoader()),
                        if( parcel.readInt() == 0 ) null else Upgrade.CREATOR.createFromParcel(parcel))
            }

            /**
             * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
             * asks.
             */
            override fun newArray(size: Int): Array<Embedded?> {
                return arrayOfNulls(size)
            }
        }
    }

    // One product attached to an account. This is a plain class, so equals, hashCode and toString
    // are written by hand and compare the same two fields a data class would.
    class AccountProduct(
        @SerializedName("_embedded") val embedded: Embedded? = null,
        @SerializedName("product_source") val accountSource: AccountProductSource? = null) : Parcelable{

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AccountProduct) return false

            if (embedded != other.embedded) return false
            if (accountSource != other.accountSource) return false

            return true
        }

        override fun hashCode(): Int {
            var result = embedded?.hashCode() ?: 0
            // The 31 multiplier combines the two field hashes the way generated hashCode does. A
            // null field contributes 0.
            result = 31 * result + (accountSource?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AccountProduct(embedded=$embedded, accountSource=$accountSource)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AccountProduct> = Creator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same 0/1 flag scheme as Account, with the embedded product written before the source
            // enum.
            if (embedded == null)  parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                embedded.writeToParcel(parcel, flags)
            }
            if (accountSource == null)  parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                // The source is stored by name and restored with valueOf, so renaming a constant
                // breaks reading existing parcels.
                parcel.writeString( accountSource.name )
            }
        }

        class Creator : Parcelable.Creator<AccountProduct> {

            override fun createFromParcel(parcel: Parcel): AccountProduct {
                // Inside AccountProduct the name Embedded resolves to AccountProduct.Embedded, not
                // Account.Embedded, so this uses the nested type's CREATOR.
                return AccountProduct( if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
                                       if (parcel.readInt() == 0) null else AccountProductSource.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<AccountProduct?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Wraps only the "za:product" resource. It is a separate type from Account.Embedded
         * despite the shared name.
         */
        class Embedded(@SerializedName("za:product") val product: Product? = null
        ): Parcelable{
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Embedded> =  Creator()
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Embedded) return false

                if (product != other.product) return false

                return true
            }

            override fun hashCode(): Int {
                // The hash follows the single product field, with 0 for null, in step with equals.
                return product?.hashCode() ?: 0
            }

            override fun toString(): String {
                return "Embedded(product=$product)"
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A 0 flag stands for a missing product, and the Creator's flag check mirrors it.
                if (product == null) parcel.writeInt(0)
                else{
                    parcel.writeInt(1)
                    product.writeToParcel(parcel,flags)
                }
            }

            class Creator : Parcelable.Creator<Embedded> {

                override fun createFromParcel(parcel: Parcel): Embedded {
                    // Reads the flag, then builds the product through Product.CREATOR only when
                    // the flag is non-zero.
                    return Embedded(
                            if (parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<Embedded?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
