/*
 * Group models a registration group that is read from JSON through Gson field names and passed
 * between Android components as a Parcelable. Its derived properties turn the raw upgrade action,
 * upgrade type, type string and prices into flags. Its checking methods use those flags, the
 * embedded product pages and the caller's FragmentCreationContext to decide whether an offline
 * flow, a sync-protocol list or an account state is acceptable. offlineException returns an
 * ActivatorException, while validatedQualifyingProtocolList and ensureValidState throw one.
 * writeToParcel and the companion CREATOR must read and write the same fields in the same order
 * with the same presence ints.
 */
package za.cyvevan.registration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import extensions.orFalse
import java.util.Locale
import kotlin.math.abs
import za.Currency
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.cyvevan.Account
import za.cyvevan.AccountState
import za.cyvevan.BasePage
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.GroupBaseInterface
import za.cyvevan.Product
import za.cyvevan.SyncProtocol
import za.cyvevan.TimeDeltaValue
import za.cyvevan.UnitConditionOption
import za.miratra.orZero
import za.cyvevan.registration.inputs.UpfrontAmountRegistrationInput
import za.zalneren.Persistence
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentCreationContext
import kotlinx.parcelize.parcelableCreator

/**
 * Every field is nullable with a null default, so absent JSON keys simply stay null and the
 * computed properties below decide how null is read.
 */
data class Group(
    @SerializedName("billing_type")
    val billingType: BillingType? = null,
    @SerializedName("currency")
    val currency: Currency? = null,
    @SerializedName("_embedded")
    val embedded: Embedded? = null,
    @SerializedName("registration_requires_approval")
    val isApprovalRequired: Boolean? = null,
    @SerializedName("is_backpay_required")
    val isBackpayRequired: Boolean? = null,
    @SerializedName("is_testing")
    val isTesting: Boolean? = null,
    @SerializedName("initial_value")
    val initialValue: DecimalValue? = null,
    @SerializedName("_links")
    val links: IdentityLinks? = null,
    @SerializedName("name")
    override val name: String? = null,
    @SerializedName("nominal_term")
    val nominalTerm: TimeDeltaValue? = null,
    @SerializedName("price_clock_hour")
    val priceClockHour: DecimalValue? = null,
    @SerializedName("price_unlock")
    val priceUnlock: DecimalValue? = null,
    @SerializedName("price_upfront")
    val priceUpfront: DecimalValue? = null,
    @SerializedName("price_watt_hour")
    val priceWattHour: DecimalValue? = null,
    @SerializedName("qid")
    val qid: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("upgrade_action")
    override val upgradeAction: UpgradeAction? = null,
    @SerializedName("ui_initial_value_period")
    val uiInitialValuePeriod: Int? = null,
    @SerializedName("ui_payment_period")
    val uiPaymentPeriod: Int? = null,
    @SerializedName("upgrade_type")
    val upgradeType: UpgradeType? = null,
    @SerializedName("value_divisor")
    val valueDivisor: DecimalValue? = null,
    @SerializedName("value_minimum")
    val valueMinimum: DecimalValue? = null,
    @SerializedName("billing_terms")
    private val billingTerms: BillingProperties? = null,
    @SerializedName("payment_frequency")
    val paymentFrequency: TimeDeltaValue? = null,
    @SerializedName("down_payment_days")
    val downPaymentDays: TimeDeltaValue? = null,
    @SerializedName("number_of_installments")
    val numberOfInstallments: Int? = null,
    @SerializedName("is_direct_sale")
    private val isDirectSale: Boolean? = null,
) : Parcelable, GroupBaseInterface {
    override val isTest: Boolean
        get() = isTesting.orFalse()

    override val isApproval: Boolean
        get() = isApprovalRequired.orFalse()

    // Parsed again on each access: "classic" upper-cases to CLASSIC, while a null or unrecognised
    // type string yields GroupType.UNKNOWN.
    override val groupType: GroupType
        get() = GroupType.parse(type)

    // True only for MIDTERM or BOTH. FULLTERM, UNKNOWN and a null upgradeType all give false.
    val isBillingDynamic
        get() = upgradeType == UpgradeType.MIDTERM || upgradeType == UpgradeType.BOTH

    // Holds the pages found under "_embedded". The product, upgrade-product and condition-option
    // lists that the methods below search all come from here, and any of them may be null.
    class Embedded(
        @SerializedName("za:products")
        val products: BasePage<Product>? = null,
        @SerializedName("za:upgrade_products")
        val upgradeProducts: BasePage<Product>? = null,
        @SerializedName("za:registration_unit_condition_options")
        val registrationUnitConditionOptions: BasePage<UnitConditionOption>? = null,
        @SerializedName("za:replacement_unit_condition_options")
        val replacementUnitConditionOptions: BasePage<UnitConditionOption>? = null,
        @SerializedName("za:flexible_products")
        val flexibleProducts: BasePage<FlexibleProduct>? = null,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The five pages are written in a fixed order and createFromParcel reads them back in that
         * same order, so adding or reordering a page means changing both places together.
         */
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeParcelable(products, flag)
            parcel.writeParcelable(upgradeProducts, flag)
            parcel.writeParcelable(registrationUnitConditionOptions, flag)
            parcel.writeParcelable(replacementUnitConditionOptions, flag)
            parcel.writeParcelable(flexibleProducts, flag)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(parcel: Parcel): Embedded =
                    Embedded(
                        products = parcel.readParcelable(Embedded::class.java.classLoader),
                        upgradeProducts = parcel.readParcelable(Embedded::class.java.classLoader),
                        registrationUnitConditionOptions = parcel.readParcelable<BasePage<UnitConditionOption>?>(Embedded::class.java.classLoader),
                        replacementUnitConditionOptions = parcel.readParcelable<BasePage<UnitConditionOption>?>(Embedded::class.java.classLoader),
                        flexibleProducts = parcel.readParcelable<BasePage<FlexibleProduct>?>(Embedded::class.java.classLoader),
                    )

                override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
            }
        }
    }

    val isTransfer get() = upgradeAction == UpgradeAction.TRANSFER

    val isTradeIn get() = upgradeAction == UpgradeAction.TRADE_IN

    // Only transfers and trade-ins can reset a product. It returns true when the product's qid is
    // among the upgrade products' qids, so for qids [A, B] a product with qid B gives true.
    // mapNotNull drops null qids, so a null product or a null qid never matches.
    fun isBeingReset(product: Product?): Boolean =
        if (isTransfer || isTradeIn) {
            embedded?.upgradeProducts?.items?.mapNotNull { it.qid }.orEmpty().contains(product?.qid)
        } else {
            false
        }

    // Returns the reason an offline flow is refused, or null when it is allowed, and throws
    // nothing itself. The prospect context is tested before the registration context, and any
    // other context, including a null one, gets null.
    fun offlineException(
        fragmentCreationContext: FragmentCreationContext?,
        unitIdentificationResult: UnitIdentificationResult?,
        persistence: Persistence,
    ): ActivatorException? =
        if (fragmentCreationContext?.isProspect == true) {
            // For prospects, any non-null upgrade action at all, NO_ACTION included, refuses
            // offline with REQUIRES_TRADE_IN_OFFLINE.
            if (upgradeAction != null) {
                ActivatorException(SupportCode.REQUIRES_TRADE_IN_OFFLINE)
            } else {
                null
            }
        } else if (fragmentCreationContext?.isRegistration == true) {
            // Async support depends on both the billing type and the watt-hour price, and it is
            // the first registration check.
            val isAsyncSupported = BillingType.isAsyncSupported(billingType, priceWattHour)
            // Inputs are looked up under this group's self link href. An enabled
            // UpfrontAmountRegistrationInput must be among them, or offline mobile money is
            // refused below.
            val mobileMoneyInput =
                persistence.getInputListForRegistration(links?.self?.href!!)
                    .firstOrNull { input -> input is UpfrontAmountRegistrationInput && input.isEnabled }
            // Counts products that have at least one variant whose isNonMetered is false, with
            // orZero applied to the result. For example, three products of which two carry a
            // metered variant give 2, which leads to ASYNC_MULTIPLE_METERED below.
            val productCount =
                embedded?.products?.items?.count { item ->
                    item.embedded?.productVariants?.items?.any { !it.isNonMetered } == true
                }.orZero()

            // The checks run in this order and the first one that fails decides the code, so a
            // group that is both non-PAYG and a transfer reports ACCOUNT_NOT_PAYG.
            if (!isAsyncSupported) {
                ActivatorException(SupportCode.ACCOUNT_NOT_PAYG)
            } else if (mobileMoneyInput == null) {
                ActivatorException(SupportCode.CANNOT_OFFLINE_MOBILE_MONEY)
            } else if (isTransfer) {
                ActivatorException(SupportCode.REQUIRES_COLLATERAL_OFFLINE)
            } else if (isTradeIn) {
                ActivatorException(SupportCode.REQUIRES_TRADE_IN_OFFLINE)
            } else if (upgradeAction != null) {
                ActivatorException(SupportCode.REQUIRES_TRADE_IN_OFFLINE)
            } else if (unitIdentificationResult?.account != null) {
                ActivatorException(SupportCode.NEW_CLIENT_UNIT_REGISTERED)
            } else if (productCount > 1) {
                ActivatorException(SupportCode.ASYNC_MULTIPLE_METERED)
            } else {
                null
            }
        } else {
            null
        }

    // Gathers the sync protocols of the upgrade products, lets SyncProtocol.findBest choose among
    // them, removes KEYCODE where it is not permitted, and throws when nothing is left. When there
    // is no upgrade page, null is passed straight to findBest.
    fun validatedQualifyingProtocolList(
        context: Context?,
        fragmentCreationContext: FragmentCreationContext?,
        persistence: Persistence,
        selection: UnitSelection?,
    ): List<SyncProtocol> {
        // With a selected account number, only the upgrade product whose qid equals the
        // selection's product qid is used; otherwise all upgrade products are used. distinct
        // removes protocols shared by several products.
        val upgradeProducts =
            embedded
                ?.upgradeProducts
                ?.items
                ?.let { items ->
                    if (selection?.accountNumber != null) {
                        items.filter { selection?.productQid == it.qid }
                    } else {
                        items
                    }
                }
                ?.flatMap { it.getSyncProtocolList(persistence) }
                ?.distinct()

        // The keycode filter compares against NO_ACTION only, so a null upgradeAction also counts
        // as set and removes KEYCODE unless the session or the prospect context allows it.
        return SyncProtocol.findBest(upgradeProducts)
            .filterNot {
                // Keycode is not allowed when an upgrade action is set, unless the session allows
                // keycode resets or the context is a prospect.
                it == SyncProtocol.KEYCODE && upgradeAction != UpgradeAction.NO_ACTION &&
                    persistence.session?.isKeycodeResetAllowed != true &&
                    fragmentCreationContext != FragmentCreationContext.PROSPECT
            }
            .ifEmpty {
                // An empty list always throws. The body is chosen as follows: the conversion
                // context gets the conversion text; otherwise a transfer gets the transfer text;
                // anything else, or a null context, leaves the body null.
                throw ActivatorException(
                    SupportCode.USER_CANNOT_TRADE_IN_REMETER_VIA_KEYCODE,
                    body = if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        context?.getString(
                            R.string.user_cannot_qualify_via_keycode_for_conversion_body,
                        )
                    } else {
                        context?.let {
                            if (isTransfer) {
                                it.getString(R.string.user_cannot_qualify_via_keycode_transfer_body)
                            } else {
                                null
                            }
                        }
                    },
                )
            }
    }

    // Returns normally when the account state fits the qualifying product and the upgrade action,
    // and otherwise throws the first mismatch it finds. The three local flags each require that
    // the product is one of the upgrade products and that the context is a qualifying-unit
    // context.
    fun ensureValidState(
        context: Context?,
        fragmentCreationContext: FragmentCreationContext?,
        account: Account?,
        qualifyingProduct: Product?,
    ) {
        val qid = qualifyingProduct?.qid
        // A null qid is never found, because mapNotNull leaves only non-null qids in the list.
        val isQualifying = qid in embedded?.upgradeProducts?.items?.mapNotNull { it.qid }.orEmpty()
        // These locals shadow the properties of the same name, which is why this.isTransfer and
        // this.isTradeIn are used on the right-hand side.
        val isTransfer = this.isTransfer && isQualifying && fragmentCreationContext?.isQualifyingUnit == true
        val isTradeIn = this.isTradeIn && isQualifying && fragmentCreationContext?.isQualifyingUnit == true
        val isNoAction = upgradeAction == UpgradeAction.NO_ACTION && isQualifying && fragmentCreationContext?.isQualifyingUnit == true

        when (val state = account?.state) {
            // An unlocked account is accepted only as a qualifying unit for a transfer, a trade-in
            // or NO_ACTION. NO_ACTION then passes without any term check.
            AccountState.UNLOCKED -> {
                if (isTransfer || isTradeIn || isNoAction) {
                    // No account error necessary.
                } else {
                    throw ActivatorException(SupportCode.NEW_CLIENT_UNIT_REGISTERED)
                }

                // A midterm-only upgrade cannot use a paid-off account.
                if ((isTradeIn || isTransfer) && upgradeType == UpgradeType.MIDTERM) {
                    // The conversion context takes priority for the body text, ahead of the
                    // transfer-specific body.
                    if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_PAID_OFF_FOR_TRADE_IN,
                            body = context?.getString(R.string.account_paid_off_for_trade_in_conversion_body),
                        )
                    } else if (isTransfer) {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_PAID_OFF_FOR_TRADE_IN,
                            body = context?.getString(R.string.account_paid_off_for_transfer_body),
                        )
                    } else {
                        throw ActivatorException(SupportCode.ACCOUNT_PAID_OFF_FOR_TRADE_IN)
                    }
                }
            }
            // With no account, a qualifying use fails with NO_ACCOUNT_FOUND. A non-qualifying use
            // returns without error, since no account is expected then.
            null -> {
                if (isTransfer || isTradeIn || isNoAction) {
                    if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        throw ActivatorException(
                            SupportCode.NO_ACCOUNT_FOUND,
                            body = context?.getString(R.string.no_account_found_body_convert)
                        )
                    } else {
                        throw ActivatorException(SupportCode.NO_ACCOUNT_FOUND)
                    }
                }
            }
            else -> {
                // Every state other than UNLOCKED or null lands in this branch. Any of the three
                // qualifying flags passes the first check, and the upgrade type then decides the
                // rest.
                if (isTransfer || isTradeIn || isNoAction) {
                    // No account error necessary.
                } else {
                    throw ActivatorException(SupportCode.NEW_CLIENT_UNIT_REGISTERED)
                }

                // FULLTERM requires an unlocked account, so a trade-in on any other state is
                // refused. BOTH and MIDTERM skip this check and the next two.
                if (isTradeIn && upgradeType == UpgradeType.FULLTERM) {
                    if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_NOT_PAID_OFF_FOR_TRADE_IN,
                            body = context?.getString(R.string.account_not_paid_off_for_trade_in_conversion_body),
                        )
                    } else {
                        throw ActivatorException(SupportCode.ACCOUNT_NOT_PAID_OFF_FOR_TRADE_IN)
                    }
                }

                // Transfers use ACCOUNT_NOT_PAID_OFF rather than the trade-in code, but in the
                // conversion context they share the trade-in conversion body.
                if (isTransfer && upgradeType == UpgradeType.FULLTERM) {
                    if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_NOT_PAID_OFF,
                            body = context?.getString(R.string.account_not_paid_off_for_trade_in_conversion_body),
                        )
                    } else {
                        throw ActivatorException(SupportCode.ACCOUNT_NOT_PAID_OFF)
                    }
                }

                // NO_ACTION under FULLTERM always carries a body, whose text depends on whether
                // this is a conversion.
                if (isNoAction && upgradeType == UpgradeType.FULLTERM) {
                    if (fragmentCreationContext == FragmentCreationContext.CONVERSION_QUALIFYING_UNIT) {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_NOT_PAID_OFF,
                            body = context?.getString(R.string.qualifying_paid_off_account_required_body_convert),
                        )
                    } else {
                        throw ActivatorException(
                            SupportCode.ACCOUNT_NOT_PAID_OFF,
                            body = context?.getString(R.string.qualifying_paid_off_account_required_body),
                        )
                    }
                }

                // state is smart-cast to non-null here. For example, a MIDTERM trade-in on an
                // account whose state is not midterm is refused with a "not registered" title.
                if (!state.isMidterm && isTradeIn && upgradeType == UpgradeType.MIDTERM) {
                    throw ActivatorException(
                        SupportCode.ACCOUNT_NOT_PAID_OFF_FOR_TRADE_IN,
                        title = context?.getString(R.string.unit_not_registered),
                        body = context?.getString(R.string.unit_not_registered_for_trade_in_body),
                    )
                }
            }
        }
    }

    // Null entries are dropped before each option is turned into its display name. A null list
    // gives null rather than an empty list.
    private fun localizedUnitConditionOptions(
        context: Context,
        options: List<UnitConditionOption?>?,
    ): List<String?>? =
        options?.filterNotNull()?.map { item -> item.getDisplayName(context) }

    fun localizedRegistrationUnitConditionOptions(context: Context): List<String?>? =
        localizedUnitConditionOptions(context, embedded?.registrationUnitConditionOptions?.items)

    fun localizedReplacementUnitConditionOptions(context: Context): List<String?>? =
        localizedUnitConditionOptions(context, embedded?.replacementUnitConditionOptions?.items)

    // Uses let rather than ?.let, so a missing page and an empty page both reach isNullOrEmpty and
    // accept any condition.
    fun isUnitConditionOptionOkForRegistration(
        isUnitReset: Boolean,
        unitConditionQid: String?,
        accountProductQid: String?,
    ): Boolean =
        embedded?.registrationUnitConditionOptions?.items.let { items ->
            if (items.isNullOrEmpty()) {
                true
            } else {
                // For trade-ins and transfers without a unit reset, a matching upgrade product
                // is accepted.
                val matchProductTransfer =
                    if ((isTradeIn || isTransfer) && !isUnitReset) {
                        embedded
                            ?.upgradeProducts
                            ?.items
                            ?.find { product -> product.qid == accountProductQid } != null
                    } else {
                        false
                    }

                // For example, condition options [X], unitConditionQid Y, and a transfer whose
                // account product is an upgrade product gives true through the second operand.
                items.find { item -> item.qid == unitConditionQid } != null || matchProductTransfer
            }
        }

    // Takes the name of the first product, or null when the page is absent or empty.
    val primaryProductName
        get() = embedded?.products?.items?.getOrNull(0)?.name

    // For non-flexible groups, a direct sale means the unlock price equals the upfront price
    // within 0.000001. Upfront 100.0 and unlock 100.0 give true, while 100.0 and 120.0 give false.
    // If either price is null, the result is false.
    val isDirectSales: Boolean get() =
        if (isFlexibleProductType) {
            // Flexible Products handle their own flags.
            isDirectSale.orFalse()
        } else {
            // Traditional/Classic products use price logic for this.
            priceUpfront?.let { upfrontPrice ->
                priceUnlock?.let { unlockPrice ->
                    abs(unlockPrice.asDouble - upfrontPrice.asDouble) < 0.000001
                }
            } == true
        }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable field is written as a presence int, 0 or 1, followed by its value only when
    // present. Enums are stored by name and read back with valueOf, so the reading side must know
    // each constant's name.
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        if (billingType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(billingType.name)
        }
        if (currency == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(currency.name)
        }
        if (embedded == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Embedded is written through its own writeToParcel rather than writeParcelable, so no
            // class header is written and the reader calls Embedded.CREATOR directly.
            embedded.writeToParcel(parcel, flag)
        }
        if (isApprovalRequired == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Booleans take two ints: presence first, then 1 for true or 0 for false.
            parcel.writeInt(if (isApprovalRequired) 1 else 0)
        }
        if (isBackpayRequired == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isBackpayRequired) 1 else 0)
        }
        if (isTesting == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTesting) 1 else 0)
        }
        if (initialValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            initialValue.writeToParcel(parcel, flag)
        }
        if (links == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            links.writeToParcel(parcel, flag)
        }
        // name, qid and type are written without a presence int because writeString and readString
        // carry null themselves.
        parcel.writeString(name)
        if (nominalTerm == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            nominalTerm.writeToParcel(parcel, flag)
        }
        if (priceClockHour == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            priceClockHour.writeToParcel(parcel, flag)
        }
        if (priceUnlock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            priceUnlock.writeToParcel(parcel, flag)
        }
        if (priceUpfront == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            priceUpfront.writeToParcel(parcel, flag)
        }
        if (priceWattHour == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            priceWattHour.writeToParcel(parcel, flag)
        }
        parcel.writeString(qid)
        parcel.writeString(type)
        if (upgradeAction == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(upgradeAction.name)
        }
        if (uiInitialValuePeriod == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(uiInitialValuePeriod.toInt())
        }
        if (uiPaymentPeriod == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(uiPaymentPeriod.toInt())
        }
        if (upgradeType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(upgradeType.name)
        }
        if (valueDivisor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            valueDivisor.writeToParcel(parcel, flag)
        }
        if (valueMinimum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            valueMinimum.writeToParcel(parcel, flag)
        }
        if (billingTerms == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            billingTerms.writeToParcel(parcel, flag)
        }
        if (paymentFrequency == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            paymentFrequency.writeToParcel(parcel, flag)
        }
        if (downPaymentDays == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            downPaymentDays.writeToParcel(parcel, flag)
        }
        if (numberOfInstallments == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(numberOfInstallments.toInt())
        }
        // isDirectSale is private, but it is still parcelled so that isDirectSales survives the
        // round trip for flexible groups.
        if (this.isDirectSale == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.isDirectSale) 1 else 0)
        }
    }

    // parse upper-cases with Locale.ENGLISH so the result does not depend on the device's locale
    // casing. For example, "trade_in" becomes TRADE_IN, while null or an unknown word becomes
    // UNKNOWN through the catch.
    enum class UpgradeAction {
        TRANSFER,
        TRADE_IN,
        NO_ACTION,
        UNKNOWN,
        ;

        companion object Companion {
            fun parse(value: String?) =
                try {
                    valueOf(value?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
                } catch (e: Exception) {
                    UNKNOWN
                }

            /**
             * Returns a string resource id. NO_ACTION and UNKNOWN share the generic
             * qualifying-product titles, and plural picks the plural variant.
             */
            fun getTitle(
                upgradeAction: UpgradeAction,
                plural: Boolean,
            ): Int =
                when (upgradeAction) {
                    TRANSFER -> if (!plural) R.string.qualifying_product_transfer else R.string.qualifying_products_transfer
                    TRADE_IN -> if (!plural) R.string.qualifying_product_trade_in else R.string.qualifying_products_trade_in
                    else -> if (!plural) R.string.qualifying_product else R.string.qualifying_products
                }
        }
    }

    // stringId is the label resource for each upgrade type. BOTH satisfies both isFulltermOk and
    // isMidtermOk.
    enum class UpgradeType(val stringId: Int) {
        MIDTERM(R.string.midterm),
        FULLTERM(R.string.full_term),
        BOTH(R.string.midterm_or_full_term),
        UNKNOWN(R.string.unknown),
        ;

        val isFulltermOk
            get() = listOf(FULLTERM, BOTH).contains(this)

        val isMidtermOk
            get() = listOf(MIDTERM, BOTH).contains(this)

        companion object Companion {
            fun parse(value: String?) =
                try {
                    valueOf(value?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
                } catch (e: Exception) {
                    UNKNOWN
                }
        }
    }

    // Parsed the same way as the other enums, so values outside these four names map to UNKNOWN
    // instead of throwing.
    enum class GroupType {
        DYNAMIC_PRICING,
        CLASSIC,
        FLEXIBLE_PRODUCTS,
        UNKNOWN,
        ;

        companion object Companion {
            fun parse(value: String?) =
                try {
                    valueOf(value?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
                } catch (e: Exception) {
                    UNKNOWN
                }
        }
    }

    // Reads fields in exactly the order writeToParcel wrote them, and each presence int is
    // consumed before its value. For billingType, reading 0 skips the string, while reading 1
    // reads the name that was written.
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Group> {
            override fun createFromParcel(parcel: Parcel): Group =
                Group(
                    billingType = if (parcel.readInt() == 0) null else BillingType.valueOf(parcel.readString()!!),
                    currency = if (parcel.readInt() == 0) null else Currency.valueOf(parcel.readString()!!),
                    embedded = if (parcel.readInt() == 0) null else Embedded.CREATOR.createFromParcel(parcel),
                    isApprovalRequired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isBackpayRequired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    isTesting = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    initialValue = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    links = if (parcel.readInt() == 0) null else IdentityLinks.CREATOR.createFromParcel(parcel),
                    name = parcel.readString(),
                    nominalTerm = if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
                    priceClockHour = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    priceUnlock = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    priceUpfront = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    priceWattHour = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    qid = parcel.readString(),
                    type = parcel.readString(),
                    upgradeAction = if (parcel.readInt() == 0) null else UpgradeAction.valueOf(parcel.readString()!!),
                    uiInitialValuePeriod = if (parcel.readInt() == 0) null else parcel.readInt(),
                    uiPaymentPeriod = if (parcel.readInt() == 0) null else parcel.readInt(),
                    upgradeType = if (parcel.readInt() == 0) null else UpgradeType.valueOf(parcel.readString()!!),
                    valueDivisor = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    valueMinimum = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                    billingTerms = if (parcel.readInt() == 0) null else BillingProperties.CREATOR.createFromParcel(parcel),
                    paymentFrequency = if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
                    downPaymentDays = if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
                    numberOfInstallments = if (parcel.readInt() == 0) null else parcel.readInt(),
                    isDirectSale = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                )

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
        }
    }
}
