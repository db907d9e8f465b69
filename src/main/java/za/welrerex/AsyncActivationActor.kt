/*
 * Builds offline activations for a unit and checks whether an offline activation may go ahead,
 * using the injected persistence for cached accounts, units, stock, reservations and session, and
 * the hex converter for the unit's secret key. createActivation picks between a confirmed no-op
 * activation and createRennezoAsync. createRennezoAsync gets a message id from
 * getRennezoMessageId, asks KeycodeFactory for an unlock or add-credit keycode, prepends a Keycode
 * record to the unit, and replaces that unit inside a copy of the account. isEligibleAsync is a
 * separate chain of checks that throws ActivatorException with the first failing support code.
 */
package za.welrerex

import kotlin.math.ceil
import kotlin.math.max
import za.renlenix.ActivatorException
import za.renlenix.SupportCode.ACCOUNT_NOT_CACHED
import za.renlenix.SupportCode.ACCOUNT_NOT_PAYG
import za.renlenix.SupportCode.NO_OFFLINE_PERMISSION
import za.renlenix.SupportCode.STOCK_OPERATION_NOT_ALLOWED
import za.renlenix.SupportCode.UNIT_NOT_IN_STOCK_FOR_OFFLINE
import za.renlenix.SupportCode.UNIT_NO_REMAINING_OFFLINE_KEYCODES
import za.renlenix.SupportCode.UNIT_UNREGISTERED
import za.renlenix.SupportCode.UNIT_UNSUPPORTED_OFFLINE
import za.renlenix.SupportCode.UPDATE_REQUIRED
import za.cyvevan.Account
import za.cyvevan.BasePage
import za.cyvevan.BillingType
import za.cyvevan.Iso8601Value
import za.cyvevan.KeycodeBase
import za.cyvevan.SupportCodeExtra
import za.cyvevan.TimeDeltaValue
import za.cyvevan.Unit
import za.cyvevan.activation.Activation
import za.cyvevan.activation.Keycode
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.activation.unit_data.UnitData
import za.zalneren.Persistence
import za.dalvetec.keycode.KeycodeFactory
import za.dalvetec.keycode.KeycodeMetadata
import za.ui.FragmentCreationContext
import za.ui.FragmentCreationContext.EXISTING_ACCOUNT
import za.ui.FragmentCreationContext.PAYMENT
import za.ui.FragmentCreationContext.PAYMENT_CONFIRM
import za.ui.FragmentCreationContext.REGISTRATION
import za.ui.FragmentCreationContext.REGISTRATION_CONFIRM
import za.ui.FragmentCreationContext.REGISTRATION_MORE_UNITS
import za.calnovan.HexToByteArray

class AsyncActivationActor internal constructor(private val persistence: Persistence, private val byteArrayMaker:HexToByteArray) {

    /**
     * Returns a no-op when there is no account, the unit is already unlocked, the context is
     * neither confirm step, or the variant is non-metered; in the other branch context equals one
     * of the two confirm values, so the !! there cannot throw.
     */
    fun createActivation(
        account: Account?,
        context: FragmentCreationContext?,
        now: Long,
        unit: Unit
    ): Activation =
        if (account == null || unit.isUnlocked == true || context !== REGISTRATION_CONFIRM && context !== PAYMENT_CONFIRM ||
                unit.embedded?.productVariant?.isNonMetered == true
        ) {
            createNoOpActivation(account, unit)
        } else {
            createRennezoAsync(account, context!!, now, unit)
        }

    fun createRennezoAsync(account: Account, creationContext: FragmentCreationContext, now: Long, unit: Unit):
        Activation {
        val disabledUntil: Long
        val keycode: KeycodeBase.Type
        val unitWithKeycodeMetadata: Unit
        val updatedUnit: Unit
        val keycodeMetadata: KeycodeMetadata
        // Both the secret key and the last message id are needed to sign and number a keycode, so
        // a unit missing either is reported as unsupported offline.
        if (unit.lastMessageId == null || unit.secretKey == null) {
            throw ActivatorException(UNIT_UNSUPPORTED_OFFLINE)
        } else {
            val secret = byteArrayMaker.convert(unit.secretKey)!!
            // A fresh mutable list, so new records can be put at the front without touching the
            // unit's own list.
            val keycodes = unit.embedded?.keycodeList?.toMutableList() ?: ArrayList()
            // An unlocked account gets an UNLOCK keycode, and the unit is marked unlocked with no
            // disable time.
            if (account.isUnlocked) {
                keycode = KeycodeBase.Type.UNLOCK
                unitWithKeycodeMetadata = unit.copy(disableWhen = null, isUnlocked = true)
                updatedUnit = unitWithKeycodeMetadata
                keycodeMetadata = KeycodeFactory.unlock(
                    getRennezoMessageId(account, creationContext, updatedUnit),
                    secret,
                    updatedUnit.protocol!!
                )
            } else {
                // Credit runs from the later of the unit's disable time and now; -1 stands in when
                // there is none, so now wins. Example: now 1000000, disableWhen 1005000,
                // paymentDueWhen 1065500 gives ceil(60.5) = 61 seconds.
                disabledUntil = max(unit.disableWhen?.asMillis ?: -1L, now)
                val creditSeconds = ceil((account.paymentDueWhen!!.asMillis - disabledUntil) / 1000.0).toInt()
                updatedUnit = unit
                // When no credit is owed, a record with a null keycode stamped now is prepended
                // and a confirmed no-op is returned, and no message id is requested.
                if (creditSeconds <= 0) {
                    val unitWithKeycodeList = updatedUnit.embedded?.let { emb ->
                        val keycode = Keycode(effectiveWhen = Iso8601Value(now), keycode = null)
                        val item: Keycode = keycode
                        keycodes.add(0, item)
                        emb.copy(keycodeList = keycodes)
                    }
                    return createNoOpActivation(account,
                        updatedUnit.copy(embedded = unitWithKeycodeList)
                    )
                }

                unitWithKeycodeMetadata = updatedUnit
                keycode = KeycodeBase.Type.ADD_CREDIT

                // Credit is added starting at disabledUntil, not at now, so time left on the unit
                // is kept.
                keycodeMetadata = KeycodeFactory.addCredit(Iso8601Value(disabledUntil),
                    getRennezoMessageId(account, creationContext, updatedUnit),
                    secret, updatedUnit.protocol!!, creditSeconds.toLong())
            }

            var activationDataToUnit = keycodeMetadata.activationDataToUnit
            val keycodeData = activationDataToUnit.keycodeData

            // Only units with embedded data get the history record; getSource throws for contexts
            // other than the two confirm steps, after the keycode has already been built.
            val unitWithKeycodeList = unitWithKeycodeMetadata.embedded?.let { emb ->
                val keycode = Keycode(
                    amount = TimeDeltaValue(keycodeData.seconds.toString()),
                    businessSource = getSource(creationContext),
                    effectiveWhen = Iso8601Value(now),
                    keycode = keycodeData.keycode,
                    type = keycode
                )
                val item: Keycode = keycode
                // Index 0 keeps the newest record first.
                keycodes.add(0, item)
                emb.copy(keycodeList = keycodes)
            }
            // lastMessageId only moves forward: a keycode id of 7 on a unit at 9 leaves 9. The
            // account copy swaps in the updated unit by qid and refreshes its available keycode
            // count.
            val updatedUnitWithKeycodes: Unit

            // prep the unit for next time
            updatedUnitWithKeycodes = unitWithKeycodeMetadata.copy(
                disableWhen = keycodeMetadata.newDisabledWhen,
                embedded = unitWithKeycodeList,
                lastMessageId = max(keycodeData.messageId.toInt(), unitWithKeycodeMetadata.lastMessageId!!))

            // Now update the cached account with this info
            val updatedAccount = account.copy(
                embedded = account.embedded?.copy(units = BasePage(account.embedded.units?.items.orEmpty().map { u ->
                    if (u.qid == updatedUnitWithKeycodes.qid) updatedUnitWithKeycodes else u
                })),
                availableKeycodeCount = persistence.getRemainingReservationCount(listOf(updatedUnitWithKeycodes.qid!!))
            )

            // UNCONFIRMED because activationDataToUnit still has to reach the unit, unlike the
            // confirmed no-op.
            return Activation(
                embedded = Activation.Embedded(updatedAccount, null, updatedUnitWithKeycodes),
                transferState = Activation.TransferState.UNCONFIRMED,
                activationDataToUnit = activationDataToUnit
            )
        }
    }

    /**
     * Confirmed activation with no data for the unit, for cases where nothing has to be sent.
     */
    fun createNoOpActivation(account: Account?, unit: Unit) =
        Activation(
            embedded = Activation.Embedded(account, null, unit),
            transferState = Activation.TransferState.CONFIRMED
        )

    @Throws(ActivatorException::class)
    fun getRennezoMessageId(
        account: Account,
        creationContext: FragmentCreationContext,
        unit: Unit
    ): Int {

        // A missing primary stub gives null, which equals the logged-in qid only if that is null
        // too.
        val isCurrentUserPrimary = account.userStubList?.find { it.isPrimary }?.qid == persistence.loggedInUserQid
        val reservationCountIsAccountLevel = persistence.getRemainingReservationCount(listOf(unit.qid!!)) == -1

        val nextReservation = persistence.getNextKeycodeReservation(unit.qid)

        // A stored reservation's id wins. Otherwise lastMessageId + 1 (41 gives 42) is used when
        // the user is primary and the count is account-level (-1), or in any registration context;
        // all other cases throw UNIT_NO_REMAINING_OFFLINE_KEYCODES.
        return nextReservation?.let { it.messageId!! } ?: if (!isCurrentUserPrimary || !reservationCountIsAccountLevel) {
            if (!creationContext.isRegistration) {
                throw ActivatorException(UNIT_NO_REMAINING_OFFLINE_KEYCODES)
            } else {
                unit.lastMessageId!! + 1
            }
        } else {
            unit.lastMessageId!! + 1
        }
    }

    @Throws(ActivatorException::class)
    private fun getSource(context: FragmentCreationContext) =
        when (context) {
            REGISTRATION_CONFIRM -> "REGISTRATION"
            PAYMENT_CONFIRM -> "PAYMENT"
            else -> throw ActivatorException(UNIT_UNSUPPORTED_OFFLINE)
        }

    /**
     * Returns nothing on success; the order of checks decides which support code is reported when
     * several fail, and a null session or context fails the permission checks.
     */
    fun isEligibleAsync(context: FragmentCreationContext?, data: UnitData?) {
        if (data !is NumberUnitData) throw ActivatorException(UNIT_UNSUPPORTED_OFFLINE)

        if (persistence.isForceUpdate) throw ActivatorException(UPDATE_REQUIRED)
        if (persistence.session?.isOfflineAllowed != true) throw ActivatorException(NO_OFFLINE_PERMISSION)
        if (!listOf(EXISTING_ACCOUNT, REGISTRATION, REGISTRATION_CONFIRM, REGISTRATION_MORE_UNITS, PAYMENT, PAYMENT_CONFIRM).contains(context))
            throw ActivatorException(NO_OFFLINE_PERMISSION)

        // The unit is found by the account number in the unit data; no match means it is not in
        // cached stock.
        val unitInStock = persistence.getUnit(accountNumber = listOf(data.accountNumber)).getOrNull(0)
            ?: throw ActivatorException(UNIT_NOT_IN_STOCK_FOR_OFFLINE)
        if (!unitInStock.isOfflineSupported) throw ActivatorException(UNIT_UNSUPPORTED_OFFLINE)
        val account = persistence.getAccountByUnitNumber(unitInStock.defaultAccountNumber!!)
        // A missing account is allowed here; the context checks below decide whether that matters.
        if (account != null && !account.isUserResponsibleOrSecondary(persistence.session?.userQid)) throw ActivatorException(ACCOUNT_NOT_CACHED)

        // POTENTIAL FAILURES and/or MESSAGES
        // 1) If payment, cached account has to be payg
        if ((context === PAYMENT_CONFIRM  || context === PAYMENT)) {
            if (account == null)
                // The unit's default account number is attached so the message can name the
                // unregistered account.
                throw ActivatorException(UNIT_UNREGISTERED,
                    SupportCodeExtra(unitInStock.defaultAccountNumber, null))
            if (!BillingType.isAsyncSupported(account.billingType, account.priceWattHour))
                throw ActivatorException(ACCOUNT_NOT_PAYG)
        }

        // 2) Cannot transfer a material that is not in cached stock holdings
        if ((context === REGISTRATION_CONFIRM || context === REGISTRATION_MORE_UNITS || context === REGISTRATION) ) {
            // Registration contexts need a stock record for the unit that stays within the holding
            // threshold.
            val stock =
                persistence.getStockByNumber(listOf(unitInStock.defaultAccountNumber)).getOrNull(0)
                    ?: throw ActivatorException(UNIT_NOT_IN_STOCK_FOR_OFFLINE)
            /* 3) Cannot transfer a material that would put the person over threshold */
            if (!stock.isAllowedByLimit(persistence.getStockHoldingThreshold()))
                throw ActivatorException(STOCK_OPERATION_NOT_ALLOWED)
        }
        // Only an existing-account flow requires the cached account at this point.
        if (context === EXISTING_ACCOUNT) {
            // Cached account is not found
            if (account == null)
                throw ActivatorException(ACCOUNT_NOT_CACHED)
        }
    }
}
