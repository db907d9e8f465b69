/*
 * Models a transaction record that is decoded from JSON through Gson field names and passed
 * between Android components as a Parcelable. The type string feeds a set of predicates for
 * payment, refund, remittance, credit adjustment and their reverse forms. Those predicates choose
 * the labels, icons and reversal or reversed suffixes that the display methods return. Nested
 * classes hold the embedded note with its account, provider and linked original and reversal
 * stubs, and toStub shrinks a Transaction into a TransactionStub. Every Parcelable here writes its
 * fields by hand, and each CREATOR must read them back in exactly the same order.
 */
package za.cyvevan

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import org.joda.time.Minutes
import za.Currency
import za.cyvevan.registration.fields.UserStub
import kotlin.math.abs
import kotlinx.parcelize.parcelableCreator

data class Transaction(@SerializedName("created_when") val createdWhen: Iso8601Value? = null,
                       @SerializedName("currency") val currency: Currency? = null,
                       @SerializedName("effective_when") val effectiveWhen: Iso8601Value? = null,
                       @SerializedName("_embedded") val embedded: Embedded? = null,
                       @SerializedName("entity_qid") val entityQid: String? = null,
                       @SerializedName("is_async") val isAsync: Boolean? = false,
                       @SerializedName("is_reversed") val isReversed: Boolean? = false,
                       @SerializedName("note") val note: String? = null,
                       @Transient val paymentPutUuid: String? = null,
                       @SerializedName("qid") val qid: String? = null,
                       @SerializedName("recorder_stub") val recorderStub: UserStub? = null,
                       @Transient val registrationPutUuid: String? = null,
                       @SerializedName("remittance_credit_commission") val remittanceCreditCommission: DecimalValue? = null,
                       @SerializedName("remittance_fiat_amount") val remittanceFiatAmount: DecimalValue? = null,
                       @SerializedName("running_balance") val runningBalance: Balance? = null,
                       @SerializedName("source") val source: String? = null,
                       @SerializedName("source_display_name") val sourceDisplayName: String? = null,
                       @SerializedName("type") val type: String? = null,
                       @SerializedName("user_balance_delta") val userBalanceDelta: DecimalValue? = null,
                       @SerializedName("user_stub") val userStub: UserStub? = null): Parcelable {
    // Each type predicate compares type by exact string equality, so a null or unlisted type makes
    // all of them false and the display methods fall through to their else branch.
    val isManualRemittance get() = type == "REMITTANCE_MANUAL"

    val isMobileMoneyRemittance get() = type == "REMITTANCE_MOBILE_MONEY"

    // True only for the two forward remittance types; reverse remittances are counted separately
    // by isReverseRemittance.
    val isRemittance get() = isManualRemittance || isMobileMoneyRemittance

    // The in check on an array uses equals, so case must match exactly; for example
    // "reverse_remittance_manual" gives false.
    val isReverseRemittance get() = type in arrayOf(
            "REVERSE_REMITTANCE_MANUAL",
            "REVERSE_REMITTANCE_MOBILE_MONEY")

    val isUserCreditAdjustment get() = type == "USER_CREDIT_ADJUSTMENT"

    val isReverseCreditAdjustment get() = type == "REVERSE_USER_CREDIT_ADJUSTMENT"

    val isPayment get() = type in arrayOf(
            "PAYMENT_ACTIVATOR",
            "PAYMENT_OTHER",
            "PAYMENT_WEB")

    // Refunds count as reversals through isReversal, while isPayment stays false for them.
    val isRefund get() = type in arrayOf(
            "REFUND_PAYMENT_ACTIVATOR",
            "REFUND_PAYMENT_OTHER",
            "REFUND_PAYMENT_WEB")

    // Decided by type alone: it says whether this record is itself a reversing entry. isReversed
    // instead comes straight from the is_reversed field, so a record may have either, both or
    // neither, and the display code checks isReversed first.
    val isReversal get() = isReverseRemittance || isReverseCreditAdjustment || isRefund

    // Recorded locally but not yet assigned a qid by the server
    val isUnsynced get() = qid == null && (paymentPutUuid != null || registrationPutUuid != null)

    // Needs a non-null entityQid and an isAsync that is exactly true; a null isAsync counts as
    // false here.
    val isSynced get() = entityQid != null && isAsync == true

    // Short-circuits on isSynced, so the time comparison runs only for records that pass it. For
    // example, entityQid set, isAsync true, created at 10:00 and effective at 11:30 gives true.
    val isVisiblyAsync get() = isSynced && isVisiblyAsync(
            createdWhen = createdWhen,
            effectiveWhen = effectiveWhen)

    // Reduced copy of a transaction, used for the original and reversal entries of TransactionNote
    // and produced by toStub. It has no type, so its display methods take the full Transaction as
    // an argument.
    data class TransactionStub(@SerializedName("created_when") val createdWhen: Iso8601Value? = null,
                               @SerializedName("effective_when") val effectiveWhen: Iso8601Value? = null,
                               @SerializedName("entity_qid") val entityQid: String? = null,
                               @SerializedName("is_async") val isAsync: Boolean? = false,
                               @SerializedName("note") val note: String? = null,
                               @SerializedName("provider") val provider: ProviderStub? = null,
                               @SerializedName("recorder_stub") val recorderStub: UserStub? = null,
                               @SerializedName("remittance_credit_commission") val remittanceCreditCommission: DecimalValue? = null,
                               @SerializedName("remittance_fiat_amount") val remittanceFiatAmount: DecimalValue? = null,
                               @SerializedName("source") val source: String? = null,
                               @SerializedName("source_display_name") val sourceDisplayName: String? = null) : Parcelable {
        val isSynced get() = entityQid != null && isAsync == true

        val isVisiblyAsync get() = isSynced && isVisiblyAsync(
                createdWhen = createdWhen,
                effectiveWhen = effectiveWhen)

        // Reads only the passed transaction, never this stub's fields. Branches run in order:
        // is_reversed true wins, and a plain, unreversed non-reversal gives an empty string. A
        // null is_reversed skips both and falls through to the type checks. For example, a
        // REFUND_PAYMENT_WEB with is_reversed false fails the second branch because isReversal is
        // true, and ends at original_payment_details.
        fun getDisplayName(context: Context, transaction: Transaction) = when {
            transaction.isReversed == true -> context.getString(R.string.reversal_details)
            transaction.isReversed == false && !transaction.isReversal -> ""
            transaction.isRemittance || transaction.isReverseRemittance -> context.getString(R.string.original_remittance_details)
            transaction.isPayment || transaction.isRefund -> context.getString(R.string.original_payment_details)
            transaction.isUserCreditAdjustment || transaction.isReverseCreditAdjustment -> context.getString(R.string.original_credit_adjustment_details)
            else -> context.getString(R.string.original_transaction_details)
        }

        // Delegates with swapped = true. A transaction whose is_reversed is true gets the reversal
        // label, and a reversal-type transaction gets the reversed label in parentheses, which is
        // the opposite of Transaction.getFullDisplayName.
        fun getFullDisplayName(context: Context, transaction: Transaction) = Transaction.getFullDisplayName(
                context = context,
                transaction = transaction,
                swapped = true)

        // Parcel layout: each nullable object or Boolean is preceded by an int, 0 for null and 1
        // for present. Strings go straight through writeString, which carries null itself. The
        // field order here must match the argument order in CREATOR exactly, because adding,
        // removing or reordering a field on one side only shifts every later read.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (createdWhen == null) dest.writeInt(0) else {
                dest.writeInt(1)
                createdWhen.writeToParcel(dest, flags)
            }

            if (effectiveWhen == null) dest.writeInt(0) else {
                dest.writeInt(1)
                effectiveWhen.writeToParcel(dest, flags)
            }

            dest.writeString(entityQid)

            // Two ints keep null distinct from false: an absent value is written as 0, and a
            // present one as 1 followed by 1 or 0.
            if (isAsync == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(if (isAsync) 1 else 0)
            }

            dest.writeString(note)

            if (provider == null) dest.writeInt(0) else {
                dest.writeInt(1)
                provider.writeToParcel(dest, flags)
            }

            if (recorderStub == null) dest.writeInt(0) else {
                dest.writeInt(1)
                recorderStub.writeToParcel(dest, flags)
            }

            if (remittanceCreditCommission == null) dest.writeInt(0) else {
                dest.writeInt(1)
                remittanceCreditCommission.writeToParcel(dest, flags)
            }

            if (remittanceFiatAmount == null) dest.writeInt(0) else {
                dest.writeInt(1)
                remittanceFiatAmount.writeToParcel(dest, flags)
            }

            dest.writeString(source)
            dest.writeString(sourceDisplayName)
        }

        override fun describeContents() = 0

        companion object {
            /**
             * Kotlin evaluates named arguments in the order they are written, so the reads below
             * happen top to bottom and mirror writeToParcel field for field.
             */
            @JvmField val CREATOR = object : Parcelable.Creator<TransactionStub> {
                override fun createFromParcel(parcel: Parcel) = TransactionStub(
                        createdWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                        effectiveWhen =  if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                        entityQid = parcel.readString(),
                        isAsync = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        note = parcel.readString(),
                        provider = if (parcel.readInt() == 0) null else ProviderStub.CREATOR.createFromParcel(parcel),
                        recorderStub = if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel),
                        remittanceCreditCommission = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                        remittanceFiatAmount = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                        source = parcel.readString(),
                        sourceDisplayName = parcel.readString())

                override fun newArray(size: Int) = arrayOfNulls<TransactionStub>(size)
            }
        }
    }

    // Wraps the _embedded object. Its only member is the note under the key
    // za:user_transaction_note, parcelled with the same 0/1 presence prefix.
    data class Embedded(@SerializedName("za:user_transaction_note") val userTransactionNote: TransactionNote? = null) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (userTransactionNote == null) dest.writeInt(0) else {
                dest.writeInt(1)
                userTransactionNote.writeToParcel(dest, flags)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(parcel: Parcel) = Embedded(
                        userTransactionNote = if (parcel.readInt() == 0) null else TransactionNote.CREATOR.createFromParcel(parcel))

                override fun newArray(size: Int) = arrayOfNulls<Embedded>(size)
            }
        }
    }

    // Holds the related account, the provider and the two linked stubs. Original and reversal
    // share the TransactionStub type and CREATOR. They are written in the order account, original,
    // provider, reversal, and the reader must follow that order.
    data class TransactionNote(@SerializedName("account") val account: AccountStub? = null,
                               @SerializedName("original") val original: TransactionStub? = null,
                               @SerializedName("provider") val provider: ProviderStub? = null,
                               @SerializedName("reversal") val reversal: TransactionStub? = null) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (account == null) dest.writeInt(0) else {
                dest.writeInt(1)
                account.writeToParcel(dest, flags)
            }

            if (original == null) dest.writeInt(0) else {
                dest.writeInt(1)
                original.writeToParcel(dest, flags)
            }

            if (provider == null) dest.writeInt(0) else {
                dest.writeInt(1)
                provider.writeToParcel(dest, flags)
            }

            if (reversal == null) dest.writeInt(0) else {
                dest.writeInt(1)
                reversal.writeToParcel(dest, flags)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<TransactionNote> {
                override fun createFromParcel(parcel: Parcel) = TransactionNote(
                        account = if (parcel.readInt() == 0) null else AccountStub.CREATOR.createFromParcel(parcel),
                        original = if (parcel.readInt() == 0) null else TransactionStub.CREATOR.createFromParcel(parcel),
                        provider = if (parcel.readInt() == 0) null else ProviderStub.CREATOR.createFromParcel(parcel),
                        reversal = if (parcel.readInt() == 0) null else TransactionStub.CREATOR.createFromParcel(parcel))

                override fun newArray(size: Int) = arrayOfNulls<TransactionNote>(size)
            }
        }
    }

    // Both fields are plain strings parcelled without a presence flag, since writeString and
    // readString carry null.
    data class ProviderStub(@SerializedName("display_name") val displayName: String? = null,
                            @SerializedName("transaction_id") val transactionId: String? = null) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(displayName)
            dest.writeString(transactionId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<ProviderStub> {
                override fun createFromParcel(parcel: Parcel) = ProviderStub(
                        displayName = parcel.readString(),
                        transactionId = parcel.readString())

                override fun newArray(size: Int) = arrayOfNulls<ProviderStub>(size)
            }
        }
    }

    // number, lastNumber and isTesting are private, so outside code reaches the numbers only
    // through getPresentableNumber. registrationUuid is @Transient, so it survives parcelling but
    // not JSON.
    data class AccountStub(@SerializedName("is_testing") private val isTesting: Boolean? = false,
                           @SerializedName("last_number") private val lastNumber: Int? = null,
                           @SerializedName("number") private val number: Int? = null,
                           @SerializedName("qid") val qid: String? = null,
                           @Transient val registrationUuid: String? = null,
                           @SerializedName("state") val state: AccountState? = null) : Parcelable {
        /**
         * Passes number as an Int but lastNumber converted to a String, or null when lastNumber is
         * null.
         */
        fun getPresentableNumber(context: Context) = Account.getPresentableNumber(
                context = context,
                number = number,
                lastNumber = lastNumber?.toString())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (isTesting == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(if (isTesting) 1 else 0)
            }

            if (lastNumber == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(lastNumber)
            }

            if (number == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(number)
            }

            dest.writeString(qid)
            dest.writeString(registrationUuid)

            // state is parcelled by its enum name rather than its ordinal.
            if (state == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeString(state.name)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<AccountStub> {
                // state is rebuilt with AccountState.valueOf on the stored name, which throws
                // IllegalArgumentException if that name is not a constant of the enum. The
                // non-null assertion relies on a name being written only after a 1 flag.
                override fun createFromParcel(parcel: Parcel) = AccountStub(
                        isTesting = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        lastNumber = if (parcel.readInt() == 0) null else parcel.readInt(),
                        number = if (parcel.readInt() == 0) null else parcel.readInt(),
                        qid = parcel.readString(),
                        registrationUuid = parcel.readString(),
                        state = if (parcel.readInt() == 0) null else AccountState.valueOf(parcel.readString()!!))

                override fun newArray(size: Int) = arrayOfNulls<AccountStub>(size)
            }
        }
    }

    // The type sets behind these predicates don't overlap, so at most one of the first three
    // branches can match. Reverse forms share the label of their forward type, and any other or
    // null type gets unknown_transaction.
    fun getDisplayName(context: Context) = when {
        isPayment || isRefund -> context.getString(R.string.payment)
        isRemittance || isReverseRemittance -> context.getString(R.string.remittance)
        isUserCreditAdjustment || isReverseCreditAdjustment -> context.getString(R.string.adjustment)
        else -> context.getString(R.string.unknown_transaction)
    }

    // isReversed is tested before isReversal, so a record with both gets the reply icon, not
    // reply_all. The flipped variant goes on opposite sides: a reversed record uses the flipped
    // reply icon when modifyFrontNotBack is true, while a reversal uses the flipped reply_all icon
    // when it is false. If neither condition holds, the result is null.
    fun getModifierDrawable(context: Context,
                            modifyFrontNotBack: Boolean): Drawable? = when {
        isReversed == true && modifyFrontNotBack -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_reply_black_15dp_vertical_flip,
                context.theme)
        isReversed == true -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_reply_black_15dp,
                context.theme)
        isReversal && modifyFrontNotBack -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_reply_all_black_15dp,
                context.theme)
        isReversal -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_reply_all_black_15dp_vertical_flip,
                context.theme)
        else -> null
    }

    // Unlike getModifierDrawable, every type gets a resource: unknown or null types map to
    // ic_help_outline.
    fun getTypeDrawable(context: Context): Drawable? = when {
        isPayment || isRefund -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_money_bill,
                context.theme)
        isRemittance || isReverseRemittance -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_icon_remittance,
                context.theme)
        isUserCreditAdjustment || isReverseCreditAdjustment -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_balance_scale,
                context.theme)
        else -> VectorDrawableCompat.create(context.resources,
                R.drawable.ic_help_outline,
                context.theme)
    }

    // Calls the companion version with swapped left at false.
    fun getFullDisplayName(context: Context) = getFullDisplayName(
            context = context,
            transaction = this)

    // Copies the shared fields one for one. provider comes from the embedded note and is null when
    // embedded or its note is null. Currency, qid, type, isReversed, runningBalance,
    // userBalanceDelta, userStub and both put uuids are not carried over.
    fun toStub(): TransactionStub {
        return TransactionStub(
                createdWhen = createdWhen,
                effectiveWhen = effectiveWhen,
                entityQid = entityQid,
                isAsync = isAsync,
                note = note,
                provider = embedded?.userTransactionNote?.provider,
                recorderStub = recorderStub,
                remittanceCreditCommission = remittanceCreditCommission,
                remittanceFiatAmount = remittanceFiatAmount,
                source = source,
                sourceDisplayName = sourceDisplayName)
    }

    // Uses the same presence-flag layout as the nested classes. currency goes as its enum name and
    // is rebuilt with Currency.valueOf, so a name that no longer exists there throws on read. The
    // @Transient uuids are written here, which keeps them across parcelling.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (createdWhen == null) dest.writeInt(0) else {
            dest.writeInt(1)
            createdWhen.writeToParcel(dest, flags)
        }

        if (currency == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeString(currency.name)
        }

        if (effectiveWhen == null) dest.writeInt(0) else {
            dest.writeInt(1)
            effectiveWhen.writeToParcel(dest, flags)
        }

        if (embedded == null) dest.writeInt(0) else {
            dest.writeInt(1)
            embedded.writeToParcel(dest, flags)
        }

        dest.writeString(entityQid)

        if (isAsync == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(if (isAsync) 1 else 0)
        }

        if (isReversed == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(if (isReversed) 1 else 0)
        }

        dest.writeString(note)
        dest.writeString(paymentPutUuid)
        dest.writeString(qid)

        if (recorderStub == null) dest.writeInt(0) else {
            dest.writeInt(1)
            recorderStub.writeToParcel(dest, flags)
        }

        dest.writeString(registrationPutUuid)

        if (remittanceCreditCommission == null) dest.writeInt(0) else {
            dest.writeInt(1)
            remittanceCreditCommission.writeToParcel(dest, flags)
        }

        if (remittanceFiatAmount == null) dest.writeInt(0) else {
            dest.writeInt(1)
            remittanceFiatAmount.writeToParcel(dest, flags)
        }

        if (runningBalance == null) dest.writeInt(0) else {
            dest.writeInt(1)
            runningBalance.writeToParcel(dest, flags)
        }

        dest.writeString(source)
        dest.writeString(sourceDisplayName)
        dest.writeString(type)

        if (userBalanceDelta == null) dest.writeInt(0) else {
            dest.writeInt(1)
            userBalanceDelta.writeToParcel(dest, flags)
        }

        if (userStub == null) dest.writeInt(0) else {
            dest.writeInt(1)
            userStub.writeToParcel(dest, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Transaction> {
            // Reads in writeToParcel order. The two DecimalValue entries split across lines still
            // each read their flag before their value.
            override fun createFromParcel(parcel: Parcel) = Transaction(
                    createdWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    currency = if (parcel.readInt() == 0) null else Currency.valueOf(parcel.readString()!!),
                    effectiveWhen = if (parcel.readInt() == 0) null else parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                    embedded = if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
                    entityQid = parcel.readString(),
                    isAsync = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isReversed = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    note = parcel.readString(),
                    paymentPutUuid = parcel.readString(),
                    qid = parcel.readString(),
                    recorderStub = if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel),
                    registrationPutUuid = parcel.readString(),
                    remittanceCreditCommission = if (parcel.readInt() == 0) null else
                        parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    remittanceFiatAmount = if (parcel.readInt() == 0) null else
                        parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    runningBalance = if (parcel.readInt() == 0) null else Balance.CREATOR.createFromParcel(parcel),
                    source = parcel.readString(),
                    sourceDisplayName = parcel.readString(),
                    type = parcel.readString(),
                    userBalanceDelta = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    userStub = if (parcel.readInt() == 0) null else UserStub.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int) = arrayOfNulls<Transaction>(size)
        }

        /**
         * Picks a base label, then adds a suffix. The manual and mobile money checks come before
         * the general remittance branch, so that branch is reached only by the two reverse
         * remittance types.
         */
        fun getFullDisplayName(context: Context,
                               transaction: Transaction,
                               swapped: Boolean = false): String {
            val displayName = when {
                transaction.isPayment || transaction.isRefund -> context.getString(R.string.payment)
                transaction.isManualRemittance -> context.getString(R.string.remittance_manual)
                transaction.isMobileMoneyRemittance -> context.getString(R.string.remittance_mobile_money)
                transaction.isRemittance || transaction.isReverseRemittance -> context.getString(R.string.remittance)
                transaction.isUserCreditAdjustment || transaction.isReverseCreditAdjustment -> context.getString(R.string.adjustment)
                else -> context.getString(R.string.unknown_transaction)
            }
            // When swapped, the reversal and reversed labels trade places
            val isReversal = if (swapped) transaction.isReversed == true else transaction.isReversal
            // Traced without swapping, a REFUND_PAYMENT_WEB gives isReversal true, and a
            // PAYMENT_WEB with is_reversed true gives isReversed true. With swapped = true, those
            // two outcomes trade places.
            val isReversed = if (swapped) transaction.isReversal else transaction.isReversed == true

            // isReversal is checked first, so when both locals are true only the two_strings form
            // with the reversal label is returned. The reversed label uses two_strings_paren
            // instead.
            return when {
                isReversal -> context.getString(
                        R.string.two_strings,
                        displayName,
                        context.getString(R.string.reversal))
                isReversed -> context.getString(
                        R.string.two_strings_paren,
                        displayName,
                        context.getString(R.string.reversed))
                else -> displayName
            }
        }

        // True when creation and effective times are more than an hour apart
        fun isVisiblyAsync(createdWhen: Iso8601Value?, effectiveWhen: Iso8601Value?): Boolean {
            // A missing time on either side gives false, not an error.
            if (createdWhen == null || effectiveWhen == null) return false

            // Joda returns whole minutes, truncating any remainder, and the sign depends on
            // argument order; abs removes the sign. For example, effective 11:30 and created 10:00
            // give -90, abs gives 90, so the result is true.
            val minutesInterval = Minutes.minutesBetween(effectiveWhen.value, createdWhen.value)
            // The test is strict: exactly 60 minutes gives false, and so does 60 minutes 59
            // seconds, which truncates to 60.
            return abs(minutesInterval.minutes) > 60
        }
    }
}
