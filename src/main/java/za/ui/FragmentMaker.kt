/*
 * Builds navigation recipes: each method packs its parameters into a Bundle under string keys and
 * pairs that bundle with a FragmentConstructor constant and a recipe id in a Navigator.Recipe,
 * without creating any fragment itself. The recipe id usually comes from getRecipeIdFor applied to
 * the target fragment class, but a few methods put in a fixed id string chosen by a flag or the
 * creation context. Some methods route rather than build: syncProtocolScreen and
 * activationApplication pick between the protocol selection, cable sync and keycode application
 * recipes, and paymentAmountEntry delegates to textInput. The class holds no state, so calls can
 * happen in any order. Data is shared only through the Bundle keys that the target fragments read
 * back, and through caller-supplied bundles that several methods write into in place.
 */
package za.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import java.util.UUID
import za.cyvevan.Agent
import za.cyvevan.LockingProvider
import za.cyvevan.SyncProtocol
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.AceUnitData
import za.cyvevan.activation.unit_data.LegacyUnitData
import za.cyvevan.activation.unit_data.UnitData
import za.cyvevan.presentation.Keycode
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.UnitSelectionWrapper
import za.cyvevan.registration.Upgrade
import za.cyvevan.registration.fields.SecondaryAgentField
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.Navigator.Recipe
import za.ui.fragment.BaseFragment.Companion.getRecipeIdFor
import za.ui.fragment.BillingDetailsFragment
import za.ui.fragment.FragmentConstructor
import za.ui.fragment.HomeFragment
import za.ui.fragment.KeycodeDetailsFragment
import za.ui.fragment.KeycodeListFragment
import za.ui.fragment.MeteredMobileSetupFragment
import za.ui.fragment.PaymentConfirmationFragment
import za.ui.fragment.PreLoginFragment
import za.ui.fragment.SalePriceBillingDetailsFragment
import za.ui.fragment.SalesFragment
import za.ui.fragment.SecondaryAgentMenuFragment
import za.ui.fragment.SignatureInstructionFragment
import za.ui.fragment.SimpleListSelectFragment
import za.ui.fragment.TaskListFragment
import za.ui.fragment.TradeInUnitSelectionFragment
import za.ui.fragment.UpdateUnitConditionFormConfirmationFragment
import za.ui.fragment.form_confirm.FormConfirmationFragment
import za.ui.fragment.input.BinaryChoiceFragment
import za.ui.fragment.input.DateInputFragment
import za.ui.fragment.input.LocationSelectionFragment
import za.ui.fragment.input.MatchingClientListFragment
import za.ui.fragment.input.PhotoCaptureFragment
import za.ui.fragment.input.PhotoPickerFragment
import za.ui.fragment.input.SecondaryAgentSelectionFragment
import za.ui.fragment.input.TextEntryFragment
import za.ui.fragment.list_input.ListInputFragment
import za.ui.fragment.list_input.UnitConditionOptionListInputFragment
import za.ui.fragment.menu.AppPhoneInfoFragment
import za.ui.fragment.menu.BalanceFragment
import za.ui.fragment.menu.SessionInfoFragment
import za.ui.fragment.menu.TransactionDetailsFragment
import za.ui.fragment.menu.development.DevelopmentFragment
import za.ui.fragment.note.NoteEntryFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.portfolio.AccountListByStatus
import za.ui.fragment.portfolio.AccountListFragment
import za.ui.fragment.portfolio.AccountNoteDetailsFragment
import za.ui.fragment.portfolio.ClientDetailsFragment
import za.ui.fragment.portfolio.ClientListFragment
import za.ui.fragment.portfolio.FlexibleBundleOverviewFragment
import za.ui.fragment.portfolio.PortfolioFragment
import za.ui.fragment.portfolio.ProspectDetailsFragment
import za.ui.fragment.portfolio.ProspectListFragment
import za.ui.fragment.portfolio.TaskDetailsFragment
import za.ui.fragment.portfolio.UnitSelectionListFragment
import za.ui.fragment.replacement.ProductListFragment
import za.ui.fragment.replacement.ReplacementConfirmationFragment
import za.ui.fragment.replacement.ReplacementInstructionsFragment
import za.ui.fragment.stock.StockDetailsFragment
import za.ui.fragment.stock.StockListFragment
import za.ui.fragment.stock.StockMultiSelectFragment
import za.ui.fragment.stock.StockTransferConfirmationFragment
import za.ui.fragment.stock.UserSelectionFragment
import za.ui.fragment.sync.CableSyncFragment
import za.ui.fragment.sync.application.KeycodeApplicationFragment
import za.ui.fragment.sync.connection.PickUnitFromStockFragment
import za.ui.fragment.sync.connection.ScanFragment
import za.ui.fragment.sync.connection.SyncProtocolSelectionFragment

/**
 * Holds no fields, so any instance builds the same recipe for the same arguments, apart from the
 * random UUID that paymentAmountEntry draws.
 */
class FragmentMaker {

    /**
     * The default bundleOf() is evaluated on every call, so a caller that omits arguments gets a
     * fresh Bundle. A caller-supplied Bundle is changed in place by apply, and any existing values
     * under these keys are overwritten. All three flags default to true, so a caller must pass
     * false explicitly to hide the next button, mark the group info as partial or hide the
     * approval status.
     */
    fun billingDetails(
        context: FragmentCreationContext?,
        arguments: Bundle = bundleOf(),
        groupQid: String,
        receivedFullInfo: Boolean = true,
        showNextButton: Boolean = true,
        showProspectApprovalRequiredStatus: Boolean = true,
    ) = Recipe(
        arguments.apply {
            // A null context is still written, as a null entry under the key, so the key is
            // present in the bundle but maps to null.
            this?.putSerializable("KEY_CREATION_CONTEXT", context)
            this?.putString("KEY_GROUP_QID", groupQid)
            this.putBoolean("KEY_IS_FULL_GROUP_INFO", receivedFullInfo)
            this.putBoolean("KEY_IS_NEXT_VISIBLE", showNextButton)
            this.putBoolean("KEY_SHOW_PROSPECT_APPROVAL_REQUIRED_STATUS", showProspectApprovalRequiredStatus)
        },
        FragmentConstructor.BILLING_DETAILS,
        getRecipeIdFor(BillingDetailsFragment::class.java)
    )

    /**
     * fieldIndex defaults to -1 for choices that are not tied to a form field. The recipe id
     * depends on the creation context: WAITING_FOR_PAYMENT gets a fixed id of its own instead of
     * the one derived from BinaryChoiceFragment, so that use is identified apart from every other
     * binary choice.
     */
    fun binaryChoice(
        arguments: Bundle = bundleOf(),
        context: FragmentCreationContext? = null,
        fieldIndex: Int = -1,
        paybillNumbers: ArrayList<Parcelable>? = null,
        totalPaid: Double? = null
    ) =
        Recipe(
            arguments.apply {
                this?.putParcelableArrayList("KEY_PAYBILL_NUMBERS", paybillNumbers)
                // Bundle cannot hold a null double, so a missing total is shown by leaving the key
                // out. Reading the key back with getDouble would then give 0.0.
                totalPaid?.let { this?.putDouble("KEY_TOTAL_PAID", totalPaid) }
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                this?.putInt("KEY_FIELD_INDEX", fieldIndex)
            },
            FragmentConstructor.BINARY_CHOICE,
            when (context) {
                FragmentCreationContext.WAITING_FOR_PAYMENT -> "WAITING_FOR_PAYMENT_ID"
                else -> getRecipeIdFor(BinaryChoiceFragment::class.java)
            }
        )

    /**
     * When args is null a new Bundle is used. Otherwise the given bundle is filled in place, which
     * is how syncProtocolScreen hands over its already populated arguments. The activation index
     * of -1 and the empty lists are the defaults when no activation is pending.
     */
    fun cableScreen(
        activationList: ArrayList<Activation> = arrayListOf(),
        autoConnect: Boolean = true,
        args: Bundle? = null,
        context: FragmentCreationContext?,
        activationIndex: Int = -1,
        replacement: Activation? = null,
        replacementUnitInfo: UnitData? = null,
        unitInfoList: ArrayList<UnitIdentificationResult> = arrayListOf()
    ): Recipe {
        return Recipe(
            (args ?: Bundle()).apply {
                this?.putParcelableArrayList("KEY_ACTIVATION_LIST", activationList)
                this?.putInt("KEY_ACTIVATION_INDEX", activationIndex)
                // The replacement entries are written even when null, so a reused bundle loses any
                // replacement values it held before.
                this?.putParcelable("KEY_ACTIVATION_REPLACEMENT", replacement)
                this?.putParcelable("KEY_UNIT_IDENTITY_REPLACEMENT", replacementUnitInfo)
                this?.putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", unitInfoList)
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                // This is written last, so it replaces any auto-connect flag already in a reused
                // bundle.
                this?.putBoolean("KEY_AUTO_CONNECT", autoConnect)
            },
            FragmentConstructor.CABLE_SYNC,
            getRecipeIdFor(CableSyncFragment::class.java)
        )
    }

    /**
     * Reuses the form confirmation screen with the creation context fixed to CLIENT_EDIT. The new
     * client's qid goes under the client qid key and the existing client's qid goes under the link
     * key. Either may be null.
     */
    fun clientEdit(newClientQid: String?, existingClientQid: String?) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext.CLIENT_EDIT)
                putString("KEY_CLIENT_QID", newClientQid)
                putString("KEY_CLIENT_LINK", existingClientQid)
            },
            FragmentConstructor.FORM_CONFIRMATION,
            getRecipeIdFor(FormConfirmationFragment::class.java)
        )
    }

    /**
     * showTime is stored as the time-needed flag next to the index of the form field being filled.
     */
    fun dateInput(
        context: FragmentCreationContext?,
        fieldIndex: Int,
        showTime: Boolean
    ) = Recipe(
        Bundle().apply {
            putSerializable("KEY_CREATION_CONTEXT", context)
            putInt("KEY_FIELD_INDEX", fieldIndex)
            putBoolean("KEY_IS_TIME_NEEDED", showTime)
        },
        FragmentConstructor.DATE_INPUT,
        getRecipeIdFor(DateInputFragment::class.java)
    )

    /**
     * tabName defaults to null, and the null is still stored under the tab key.
     */
    fun flexibleBundleOverview(tabName: String? = null, creationContext: FragmentCreationContext, fieldIndex: Int) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                putInt("KEY_FIELD_INDEX", fieldIndex)
                putString("KEY_TAB_NAME", tabName)

            },
            FragmentConstructor.FLEXIBLE_PRODUCT_BUNDLE_OVERVIEW,
            getRecipeIdFor(FlexibleBundleOverviewFragment::class.java)
        )
    }

    /**
     * Uses the same constructor and recipe id as clientEdit. Only the creation context and the
     * extra client keys set the two uses apart.
     */
    fun formConfirmation(
        context: FragmentCreationContext?,
    ) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
            },
            FragmentConstructor.FORM_CONFIRMATION,
            getRecipeIdFor(FormConfirmationFragment::class.java)
        )
    }

    /**
     * Carries the same activation and unit-identity keys as cableScreen but no auto-connect flag,
     * and always starts from a fresh Bundle. activationApplication chooses between the two.
     */
    fun keycodeApplication(
        activationList: ArrayList<Activation> = arrayListOf(),
        context: FragmentCreationContext?,
        activationIndex: Int = -1,
        replacement: Activation? = null,
        replacementUnitInfo: UnitData? = null,
        unitInfoList: ArrayList<UnitIdentificationResult> = arrayListOf()
    ) = run {
        Recipe(
            Bundle().apply {
                putParcelableArrayList("KEY_ACTIVATION_LIST", activationList)
                putInt("KEY_ACTIVATION_INDEX", activationIndex)
                putParcelable("KEY_ACTIVATION_REPLACEMENT", replacement)
                putParcelable("KEY_UNIT_IDENTITY_REPLACEMENT", replacementUnitInfo)
                putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", unitInfoList)
                putSerializable("KEY_CREATION_CONTEXT", context)
            },
            FragmentConstructor.KEYCODE_APPLICATION,
            getRecipeIdFor(KeycodeApplicationFragment::class.java)
        )
    }

    /**
     * isProductGroupSelect is not stored in the bundle. It only swaps the recipe id for the fixed
     * group-select id, so the fragment gets the same arguments either way.
     */
    fun list(
        context: FragmentCreationContext?,
        index: Int,
        isProductGroupSelect: Boolean = false
    ) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putInt("KEY_FIELD_INDEX", index)
            },
            FragmentConstructor.LIST_INPUT,
            if(isProductGroupSelect) "GROUP_SELECT_RECIPE_ID" else getRecipeIdFor(ListInputFragment::class.java)
        )

    /**
     * The context and field index are the only arguments the location picker gets.
     */
    fun locationSelection(creationContext: FragmentCreationContext, fieldIndex: Int) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                putInt("KEY_FIELD_INDEX", fieldIndex)
            },
            FragmentConstructor.LOCATION_SELECTION,
            getRecipeIdFor(LocationSelectionFragment::class.java)
        )
    }

    /**
     * The matching clients travel as Parcelables under the client list key, next to the creation
     * context.
     */
    fun matchingClientList(clientList: ArrayList<Parcelable>, context: FragmentCreationContext?) = run {

        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putParcelableArrayList("KEY_CLIENT_LIST", clientList)
            },
            FragmentConstructor.MATCHING_CLIENT_LIST,
            getRecipeIdFor(MatchingClientListFragment::class.java)
        )
    }

    /**
     * deviceSetupIndex defaults to 0, not the -1 used for field indices elsewhere, so omitting it
     * selects the first index. The caller's Bundle, if given, is filled in place.
     */
    fun meteredMobileSetup(
        arguments: Bundle = bundleOf(),
        lockingProvider: LockingProvider,
        deviceSetupIndex: Int = 0
    ) =
        Recipe(
            arguments.apply {
                this?.putSerializable("KEY_LOCKING_PROVIDER", lockingProvider)
                this?.putInt("KEY_DEVICE_SETUP_INDEX", deviceSetupIndex)
            },
            FragmentConstructor.METERED_MOBILE_INSTRUCTION,
            getRecipeIdFor(MeteredMobileSetupFragment::class.java)
        )

    /**
     * Every parameter is optional. Values the caller leaves out become null entries, except
     * includeStock, which becomes false. It builds the same key set that replacementConfirmation
     * builds, plus the stock status qid and the task field name.
     */
    fun noteEntry(
        accountNumber: String? = null,
        accountQid: String? = null,
        accountUuid: String? = null,
        context: FragmentCreationContext? = null,
        includeStock: Boolean? = null,
        productImageUrl: String? = null,
        productName: String? = null,
        productQid: String? = null,
        stockUnitInfo: UnitIdentificationResult? = null,
        stockStatusQid: String? = null,
        supportedSyncProtocolList: List<SyncProtocol>? = null,
        taskFieldName: String? = null,
        unitConditionList: List<String>? = null,
        unitQid: String? = null
    ) = run {
        Recipe(
            Bundle().apply {
                putString("KEY_ACCOUNT_NUMBER", accountNumber)
                putString("KEY_ACCOUNT_QID", accountQid)
                putString("KEY_ACCOUNT_UUID", accountUuid)
                putSerializable("KEY_CREATION_CONTEXT", context)
                putBoolean("KEY_INCLUDE_STOCK", includeStock ?: false)
                // A null list stays null instead of becoming an empty array, so the bundle keeps
                // "no list" apart from "empty list".
                putStringArray("KEY_UNIT_CONDITION_LIST", unitConditionList?.toTypedArray())
                putString("KEY_PRODUCT_IMAGE_URL", productImageUrl)
                putString("KEY_PRODUCT_NAME", productName)
                // The single product qid is wrapped in a one-element array under the list key, the
                // same key syncProtocolScreen fills with a whole list. A null qid stays null.
                putStringArray("KEY_PRODUCT_QID_LIST", productQid?.let { arrayOf(it) })
                putString("KEY_STOCK_STATUS_QID", stockStatusQid)
                // Protocols are stored by their names, so a reader has to resolve the names back
                // to protocols. A null list stays null.
                putStringArray(
                    "KEY_SYNC_PROTOCOL_LIST",
                    supportedSyncProtocolList?.map(SyncProtocol::name)?.toTypedArray()
                )
                putString("KEY_TASK_FIELD_NAME", taskFieldName)
                putString("KEY_UNIT_QID", unitQid)
                putParcelable("KEY_UNIT_IDENTITY", stockUnitInfo)
            },
            FragmentConstructor.NOTE_ENTRY,
            getRecipeIdFor(NoteEntryFragment::class.java),
        )
    }

    /**
     * filePath may be null and is then stored as a null entry. The caller-supplied or default
     * Bundle is filled in place.
     */
    fun photoCapture(
        context: FragmentCreationContext?,
        arguments: Bundle = Bundle(),
        fieldIndex: Int,
        filePath: String?
    ) = run {
        Recipe(
            arguments.apply {
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                this?.putInt("KEY_FIELD_INDEX", fieldIndex)
                this?.putString("KEY_FILE_PATH", filePath)
            },
            FragmentConstructor.PHOTO_CAPTURE,
            getRecipeIdFor(PhotoCaptureFragment::class.java)
        )
    }

    /**
     * Unlike photoCapture, the Bundle is required. The caller's instance is changed and becomes
     * the fragment's arguments.
     */
    fun photoPicker(context: FragmentCreationContext?, arguments: Bundle, fieldIndex: Int) = run {
        Recipe(
            arguments.apply {
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                this?.putInt("KEY_FIELD_INDEX", fieldIndex)
            },
            FragmentConstructor.PHOTO_PICKER,
            getRecipeIdFor(PhotoPickerFragment::class.java)
        )
    }

    /**
     * The account number goes under the presentable-number key here, not the plain account-number
     * key that noteEntry and replacementConfirmation use, so the two entries are not
     * interchangeable.
     */
    fun productList(
        accountNumber: String?,
        accountQid: String?,
        accountUuid: String?,
        context: FragmentCreationContext?,
        existingUnitList: ArrayList<Parcelable>?,
        replacementUpgrade: Upgrade?
    ) =
        Recipe(
            Bundle().apply {
                putString("KEY_ACCOUNT_PRESENTABLE_NUMBER", accountNumber)
                putString("KEY_ACCOUNT_QID", accountQid)
                putString("KEY_ACCOUNT_UUID", accountUuid)
                putSerializable("KEY_CREATION_CONTEXT", context)
                putParcelableArrayList("KEY_UNIT_LIST", existingUnitList)
                putParcelable("KEY_UPGRADE", replacementUpgrade)
            },
            FragmentConstructor.PRODUCT_LIST,
            getRecipeIdFor(ProductListFragment::class.java)
        )

    /**
     * The newly identified unit is required here, while the other values may be null.
     */
    fun replacementConfirmation(
        accountNumber: String?,
        accountQid: String?,
        accountUuid: String?,
        creationContext: FragmentCreationContext,
        includeStock: Boolean?,
        newUnitIdentification: UnitIdentificationResult,
        productImageUrl: String?,
        productName: String?,
        productQid: String?,
        supportedSyncProtocolList: List<SyncProtocol>?,
        unitConditionList: List<String>?,
        unitQid: String?
    ) =
        Recipe(
            Bundle().apply {
                putString("KEY_ACCOUNT_NUMBER", accountNumber)
                putString("KEY_ACCOUNT_QID", accountQid)
                putString("KEY_ACCOUNT_UUID", accountUuid)
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                // includeStock must be non-null even though its type allows null. A null throws
                // NullPointerException while the recipe is being built, whereas noteEntry turns
                // null into false.
                putBoolean("KEY_INCLUDE_STOCK", includeStock!!)
                putStringArray("KEY_UNIT_CONDITION_LIST", unitConditionList?.toTypedArray())
                putString("KEY_PRODUCT_IMAGE_URL", productImageUrl)
                putString("KEY_PRODUCT_NAME", productName)
                putStringArray("KEY_PRODUCT_QID_LIST", productQid?.let { arrayOf(it) })
                putStringArray(
                    "KEY_SYNC_PROTOCOL_LIST",
                    supportedSyncProtocolList?.map(SyncProtocol::name)?.toTypedArray()
                )
                putString("KEY_UNIT_QID", unitQid)
                putParcelable("KEY_UNIT_IDENTITY", newUnitIdentification)
            },
            FragmentConstructor.REPLACEMENT_CONFIRMATION,
            getRecipeIdFor(ReplacementConfirmationFragment::class.java)
        )

    /**
     * This is the field-based overload. The overload that takes a Bundle passes the caller's
     * arguments through unchanged, with the same constructor and recipe id.
     */
    fun scan(
        context: FragmentCreationContext?,
        index: Int
    ) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putInt("KEY_FIELD_INDEX", index)
            },
            FragmentConstructor.SCAN,
            getRecipeIdFor(ScanFragment::class.java)
        )

    /**
     * The secondary agent field goes in as a Parcelable under the field form key.
     */
    fun secondaryAgentMenu(context: FragmentCreationContext?, secondaryField: SecondaryAgentField) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putParcelable("KEY_FIELD_FORM", secondaryField)
            },
            FragmentConstructor.SECONDARY_AGENT_MENU,
            getRecipeIdFor(SecondaryAgentMenuFragment::class.java)
        )

    /**
     * Writes the same two entries as secondaryAgentMenu, plus agentIndex.
     */
    fun secondaryAgentSelection(
        agentIndex: Int,
        secondaryField: SecondaryAgentField,
        context: FragmentCreationContext?
    ) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putInt("KEY_AGENT_INDEX", agentIndex)
                putParcelable("KEY_FIELD_FORM", secondaryField)
            },
            FragmentConstructor.SECONDARY_AGENT_SELECTION,
            getRecipeIdFor(SecondaryAgentSelectionFragment::class.java)
        )

    /**
     * The agent list is stored under the stock transfer payload key, the same key that
     * stockConfirmation, textInput and syncProtocolScreen use. A null list is stored as a null
     * entry.
     */
    fun selectRecentUser(
        context: FragmentCreationContext?,
        agentList: ArrayList<Parcelable>? = null
    ) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", context)
                putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", agentList)
            },
            FragmentConstructor.USER_SELECTION,
            getRecipeIdFor(UserSelectionFragment::class.java)
        )

    /**
     * resultList goes under the unit identity list key that cableScreen, textInput and
     * paymentConfirmationFragment also use. amount, imei and paymentUuid are optional strings. A
     * caller's Bundle is filled in place.
     */
    fun simpleListSelect(
        arguments: Bundle = bundleOf(),
        amount: String? = null,
        context: FragmentCreationContext?,
        imei: String? = null,
        resultList: ArrayList<Parcelable> = arrayListOf(),
        paymentUuid: String? = null
    ) =
        Recipe(
            arguments.apply {
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                this?.putString("KEY_IMEI", imei)
                this?.putString("KEY_AMOUNT", amount)
                this?.putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", resultList)
                this?.putString("KEY_PAYMENT_UUID", paymentUuid)
            },
            FragmentConstructor.SIMPLE_LIST_SELECT,
            getRecipeIdFor(SimpleListSelectFragment::class.java)
        )

    /**
     * Narrows the supported protocols with SyncProtocol.findBest, writes every argument into the
     * bundle, then picks the destination from the narrowed list. The supplied or default Bundle is
     * filled in place, and that same instance goes into whichever recipe is returned.
     */
    fun syncProtocolScreen(
        arguments: Bundle = bundleOf(),
        autoConnect: Boolean = true,
        context: FragmentCreationContext?,
        syncProtocolList: List<SyncProtocol>,
        includeStock: Boolean = true,
        alreadySelectedUnitList: List<String> = listOf(),
        unitConditionList: List<String>? = null,
        accountQid: String? = null,
        accountUuid: String? = null,
        clientQid: String? = null,
        groupQid: String? = null,
        accountNumber: String? = null,
        unitQid: String? = null,
        productImageUrl: String? = null,
        productName: String? = null,
        productQidList: List<String>? = null,
        placeholderAccountNumber: String? = null,
        prospectQid: String? = null,
        unitInfoList: ArrayList<UnitIdentificationResult> = ArrayList(),
        stockTransferRecipient: Agent? = null,
        stockPayload: ArrayList<Parcelable> = ArrayList(),
        unitSelectionWrapper: UnitSelectionWrapper? = null
    ): Recipe {
        // Only this narrowed list is stored and used for routing. The raw syncProtocolList is not
        // kept.
        val bestSupportedSyncProtocols = SyncProtocol.findBest(syncProtocolList)
        return arguments.apply {
            this?.putSerializable("KEY_CREATION_CONTEXT", context)
            this?.putStringArray(
                "KEY_SYNC_PROTOCOL_LIST",
                bestSupportedSyncProtocols.map { it.name }.toTypedArray()
            )
            // Stock is never included for ADD_STOCK, whatever includeStock says. For example,
            // includeStock true with context ADD_STOCK stores false, while true with any other
            // context stores true.
            this?.putBoolean(
                "KEY_INCLUDE_STOCK",
                includeStock && context != FragmentCreationContext.ADD_STOCK
            )
            // alreadySelectedUnitList goes under the account-number list key, the same key
            // tradeInUnitSelection uses for eligible units.
            this?.putStringArray("KEY_ACCOUNT_NUMBER_LIST", alreadySelectedUnitList.toTypedArray())
            this?.putStringArray("KEY_UNIT_CONDITION_LIST", unitConditionList?.toTypedArray())
            this?.putString("KEY_ACCOUNT_QID", accountQid)
            this?.putString("KEY_ACCOUNT_UUID", accountUuid)
            this?.putString("KEY_CLIENT_QID", clientQid)
            this?.putString("KEY_GROUP_QID", groupQid)
            this?.putString("KEY_ACCOUNT_NUMBER", accountNumber)
            this?.putString("KEY_PLACEHOLDER_UNIT_NUMBER", placeholderAccountNumber)
            this?.putString("KEY_UNIT_QID", unitQid)
            this?.putString("KEY_PRODUCT_IMAGE_URL", productImageUrl)
            this?.putString("KEY_PRODUCT_NAME", productName)
            this?.putStringArray("KEY_PRODUCT_QID_LIST", productQidList?.toTypedArray())
            // Unlike the other strings, the prospect qid is skipped when null, so a reused bundle
            // keeps any prospect qid it already held.
            prospectQid?.let { this?.putString("KEY_PROSPECT_QID", prospectQid) }
            this?.putBoolean("KEY_AUTO_CONNECT", autoConnect)
            this?.putParcelable("KEY_STOCK_TRANSFER_RECIPIENT", stockTransferRecipient)
            this?.putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", stockPayload)
            this?.putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", unitInfoList)
            this?.putParcelable("KEY_UNIT_SELECTION", unitSelectionWrapper)
        }
            .let {
                // A single best protocol of KEYCODE still goes to the selection screen, and any
                // result that isSingleConnection rejects does too. A single protocol of any other
                // kind skips selection and goes to cableScreen with this same bundle. On that path
                // cableScreen then overwrites the auto-connect flag with true, whatever
                // autoConnect was, and writes its default empty activation list, index -1 and null
                // replacements.
                when {
                    SyncProtocol.isSingleConnection(bestSupportedSyncProtocols) -> when (bestSupportedSyncProtocols[0]) {
                        SyncProtocol.KEYCODE -> Recipe(
                            it,
                            FragmentConstructor.SYNC_PROTOCOL_SELECTION,
                            getRecipeIdFor(SyncProtocolSelectionFragment::class.java)
                        )

                        else -> cableScreen(
                            context = context,
                            autoConnect = true,
                            args = it,
                            unitInfoList = unitInfoList
                        )
                    }

                    else -> Recipe(
                        it,
                        FragmentConstructor.SYNC_PROTOCOL_SELECTION,
                        getRecipeIdFor(SyncProtocolSelectionFragment::class.java)
                    )
                }
            }
    }

    /**
     * The recipe id switches to the fixed unit entry form id only when the context is a prospect
     * or registration context and index is -1. For example, a registration context with index -1
     * gets the unit entry id, and the same context with index 3 gets the TextEntryFragment id. A
     * null context always gets the TextEntryFragment id, because the safe calls give null rather
     * than true.
     */
    fun textInput(
        arguments: Bundle = bundleOf(),
        context: FragmentCreationContext?,
        index: Int = -1,
        resultList: ArrayList<Parcelable> = arrayListOf(),
        stockPayload: ArrayList<Parcelable> = arrayListOf(),
        stockTransferRecipient: Agent? = null,
        paymentUuid: String? = null
    ) =
        Recipe(
            arguments.apply {
                this?.putSerializable("KEY_CREATION_CONTEXT", context)
                this?.putInt("KEY_FIELD_INDEX", index)
                this?.putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", stockPayload)
                this?.putParcelable("KEY_STOCK_TRANSFER_RECIPIENT", stockTransferRecipient)
                this?.putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", resultList)
                this?.putString("KEY_PAYMENT_UUID", paymentUuid)
            },
            FragmentConstructor.TEXT_ENTRY,
            when {
                (context?.isProspect == true || context?.isRegistration == true) && index == -1 -> "UNIT_ENTRY_FORM_RECIPE_ID"
                else -> getRecipeIdFor(TextEntryFragment::class.java)
            }
        )

    /**
     * Eligible units go in as a string array under the account-number list key.
     */
    fun tradeInUnitSelection(
        creationContext: FragmentCreationContext,
        eligibleUnitList: List<String>
    ) =
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                putStringArray("KEY_ACCOUNT_NUMBER_LIST", eligibleUnitList.toTypedArray())
            },
            FragmentConstructor.TRADE_IN_UNIT_SELECTION,
            getRecipeIdFor(TradeInUnitSelectionFragment::class.java)
        )

    /**
     * Only the creation context, unit qid and unit identity are always written. Which other
     * parameters are stored depends on the context, and arguments that do not apply to that
     * context are dropped without notice.
     */
    fun unitConditionOptionList(
        accountNumber: String? = null,
        accountQid: String? = null,
        accountUuid: String? = null,
        creationContext: FragmentCreationContext,
        includeStock: Boolean? = null,
        stockUnitInfo: UnitIdentificationResult? = null,
        productImageUrl: String? = null,
        productName: String? = null,
        productQid: String? = null,
        stockStatusQid: String? = null,
        supportedSyncProtocolList: List<SyncProtocol>? = null,
        unitConditionList: List<String>? = null,
        unitQid: String
    ) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                putString("KEY_UNIT_QID", unitQid)
                putParcelable("KEY_UNIT_IDENTITY", stockUnitInfo)
                // STOCK_DETAILS and UPDATE_CONDITION_CONFIRM add only the stock status qid.
                // REPLACEMENT and REPLACEMENT_CONFIRM add the account, product, stock-flag,
                // condition and protocol entries that replacementConfirmation writes. Every other
                // context adds nothing.
                when (creationContext) {
                    FragmentCreationContext.STOCK_DETAILS,
                    FragmentCreationContext.UPDATE_CONDITION_CONFIRM -> {
                        putString("KEY_STOCK_STATUS_QID", stockStatusQid)
                    }
                    FragmentCreationContext.REPLACEMENT,
                    FragmentCreationContext.REPLACEMENT_CONFIRM -> {
                        putString("KEY_ACCOUNT_NUMBER", accountNumber)
                        putString("KEY_ACCOUNT_QID", accountQid)
                        putString("KEY_ACCOUNT_UUID", accountUuid)
                        // Only this branch dereferences includeStock, so the replacement contexts
                        // must pass it or get a NullPointerException. Other contexts may leave it
                        // null.
                        putBoolean("KEY_INCLUDE_STOCK", includeStock!!)
                        putStringArray("KEY_UNIT_CONDITION_LIST", unitConditionList?.toTypedArray())
                        putString("KEY_PRODUCT_IMAGE_URL", productImageUrl)
                        putString("KEY_PRODUCT_NAME", productName)
                        putStringArray("KEY_PRODUCT_QID_LIST", productQid?.let { arrayOf(it) })
                        putStringArray(
                            "KEY_SYNC_PROTOCOL_LIST",
                            supportedSyncProtocolList?.map(SyncProtocol::name)?.toTypedArray()
                        )
                    }

                    else -> {}
                }

            },
            FragmentConstructor.UNIT_CONDITION_OPTION_LIST_INPUT,
            getRecipeIdFor(UnitConditionOptionListInputFragment::class.java)
        )
    }

    /**
     * Both values may be null and are then stored as null entries.
     */
    fun unitSelectionList(prospect: Prospect?, fragmentCreationContext: FragmentCreationContext?) = run {
        Recipe(
            Bundle().apply {
                putParcelable("KEY_PROSPECT", prospect)
                putSerializable("KEY_CREATION_CONTEXT", fragmentCreationContext)
            },
            FragmentConstructor.ACCOUNT_UNITS_LIST,
            getRecipeIdFor(UnitSelectionListFragment::class.java)
        )
    }

    /**
     * Both qids are required here, unlike stockDetailsFragment, where they are optional.
     */
    fun updateUnitConditionFormConfirmation(
        creationContext: FragmentCreationContext,
        stockStatusQid: String,
        unitQid: String
    ) = run {
        Recipe(
            Bundle().apply {
                putSerializable("KEY_CREATION_CONTEXT", creationContext)
                putString("KEY_STOCK_STATUS_QID", stockStatusQid)
                putString("KEY_UNIT_QID", unitQid)
            },
            FragmentConstructor.UPDATE_UNIT_CONDITION_FORM_CONFIRMATION,
            getRecipeIdFor(UpdateUnitConditionFormConfirmationFragment::class.java)
        )
    }

    /**
     * No creation context or stock flag is written. supportedProtocols is non-null, so the
     * protocol name array is always present, possibly empty.
     */
    fun replacementInstructions(
        accountNumber: String?,
        accountQid: String?,
        accountUuid: String?,
        productImageUrl: String?,
        productName: String?,
        productQid: String?,
        supportedProtocols: List<SyncProtocol>,
        unitQid: String?,
    ) =
        Recipe(
            Bundle().apply {
                putString("KEY_ACCOUNT_NUMBER", accountNumber)
                putString("KEY_ACCOUNT_QID", accountQid)
                putString("KEY_ACCOUNT_UUID", accountUuid)
                putString("KEY_PRODUCT_IMAGE_URL", productImageUrl)
                putString("KEY_PRODUCT_NAME", productName)
                putStringArray("KEY_PRODUCT_QID_LIST", productQid?.let { arrayOf(it) })
                putStringArray(
                    "KEY_SYNC_PROTOCOL_LIST",
                    supportedProtocols.map(SyncProtocol::name).toTypedArray()
                )
                putString("KEY_UNIT_QID", unitQid)
            },
            FragmentConstructor.REPLACEMENT_INSTRUCTIONS,
            getRecipeIdFor(ReplacementInstructionsFragment::class.java)
        )

    /**
     * shouldDelayPermissionRequest defaults to false, so the flag is always present in the bundle.
     */
    fun home(
        shouldDelayPermissionRequest: Boolean = false
    ) =
        Recipe(
            Bundle().apply {
                putBoolean("KEY_SHOULD_DELAY_PERMISSION_REQUEST", shouldDelayPermissionRequest)
            },
            FragmentConstructor.HOME,
            getRecipeIdFor(HomeFragment::class.java)
        )

    /**
     * Screens that take no arguments pass a null bundle rather than an empty one. preLogin,
     * appPhoneInfo, sessionInfo, development, clientList and sales all do this.
     */
    fun preLogin() = Recipe(null, FragmentConstructor.PRE_LOGIN, getRecipeIdFor(PreLoginFragment::class.java))

    fun appPhoneInfo() = Recipe(
        null,
        FragmentConstructor.APP_PHONE_INFO,
        getRecipeIdFor(AppPhoneInfoFragment::class.java)
    )

    fun sessionInfo() = Recipe(
        null,
        FragmentConstructor.SESSION_INFO,
        getRecipeIdFor(SessionInfoFragment::class.java)
    )

    fun development() = Recipe(
        null,
        FragmentConstructor.DEVELOPMENT,
        getRecipeIdFor(DevelopmentFragment::class.java)
    )

    /**
     * Each call draws a new random UUID, so two separate calls produce different payment uuids.
     * The uuid travels under the key that paymentConfirmationFragment also writes, and the context
     * is fixed to PAYMENT.
     */
    fun paymentAmountEntry(resultList: ArrayList<Parcelable>) = textInput(
        context = FragmentCreationContext.PAYMENT,
        paymentUuid = UUID.randomUUID().toString(),
        resultList = resultList
    )

    /**
     * Passes the caller's bundle through untouched. isRobustForm picks the same fixed unit entry
     * id that textInput selects for prospect and registration contexts at index -1.
     */
    fun unitNumberEntry(bundle: Bundle, isRobustForm: Boolean = false) = Recipe(
        bundle,
        FragmentConstructor.TEXT_ENTRY,
        when {
            isRobustForm -> "UNIT_ENTRY_FORM_RECIPE_ID"
            else -> getRecipeIdFor(TextEntryFragment::class.java)
        }
    )

    /**
     * Either identifier may be null. alwaysFetch defaults to false.
     */
    fun accountDetails(
        qid: String?,
        uuid: String?,
        alwaysFetch: Boolean = false
    ) = Recipe(
        Bundle().apply {
            putString("KEY_ACCOUNT_QID", qid)
            putString("KEY_ACCOUNT_UUID", uuid)
            putBoolean("KEY_ALWAYS_FETCH", alwaysFetch)
        },
        FragmentConstructor.ACCOUNT_DETAILS,
        getRecipeIdFor(AccountDetailsFragment::class.java)
    )

    /**
     * Takes the qid and the registration uuid from the identified unit's account. When account is
     * null both entries are null, while the full unit identity is still stored.
     */
    fun accountDetails(
        unitIdentificationResult: UnitIdentificationResult,
        alwaysFetch: Boolean = false
    ) = Recipe(
        Bundle().apply {
            putString("KEY_ACCOUNT_QID", unitIdentificationResult.account?.qid)
            putString("KEY_ACCOUNT_UUID", unitIdentificationResult.account?.registrationUuid)
            putParcelable("KEY_UNIT_IDENTITY", unitIdentificationResult)
            putBoolean("KEY_ALWAYS_FETCH", alwaysFetch)
        },
        FragmentConstructor.ACCOUNT_DETAILS,
        getRecipeIdFor(AccountDetailsFragment::class.java)
    )

    /**
     * Both identifiers are optional and are stored as given.
     */
    fun accountNoteDetails(
        noteQid: String?,
        noteUuid: String?,
    ) = Recipe(
        Bundle().apply {
            putString("KEY_NOTE_QID", noteQid)
            putString("KEY_NOTE_UUID", noteUuid)
        },
        FragmentConstructor.ACCOUNT_NOTE_DETAILS,
        getRecipeIdFor(AccountNoteDetailsFragment::class.java)
    )

    /**
     * Chooses the screen from the unit data at activationIndex. AceUnitData or LegacyUnitData goes
     * to the cable screen, and anything else, including a missing entry, goes to keycode
     * application. getOrNull turns the default index -1, or an index past the end, into null. For
     * example, a two-item list whose index 1 holds AceUnitData gives the cable screen, while index
     * -1 gives keycode application. The replacement arguments are forwarded only on the keycode
     * path.
     */
    fun activationApplication(
        activationList: ArrayList<Activation> = arrayListOf(),
        activationIndex: Int = -1,
        autoConnect: Boolean = true,
        context: FragmentCreationContext?,
        unitInfoList: ArrayList<UnitIdentificationResult> = ArrayList(),
        replacement: Activation? = null,
        replacementUnitInfo: UnitData? = null,
    ) = when (unitInfoList.getOrNull(activationIndex)?.unitData) {
        is AceUnitData, is LegacyUnitData -> cableScreen(
            activationList = activationList,
            autoConnect = autoConnect,
            context = context,
            unitInfoList = unitInfoList,
            activationIndex = activationIndex
        )

        else -> keycodeApplication(
            context = context,
            activationList = activationList,
            activationIndex = activationIndex,
            replacement = replacement,
            replacementUnitInfo = replacementUnitInfo,
            unitInfoList = unitInfoList
        )
    }


    /**
     * A null snapshot date or position becomes -1, because Bundle cannot hold a null long or int.
     * keycodeList uses the same -1 rule for the same two keys.
     */
    fun keycodeDetails(
        accountQid: String?,
        accountUuid: String?,
        domainSnapshotDate: Long?,
        position: Int?,
        keycode: Keycode,
        phoneNumber: String?
    ) = Recipe(
        Bundle().apply {
            putParcelable("KEY_DOMAIN_DATA", keycode)
            putString("KEY_ACCOUNT_QID", accountQid)
            putString("KEY_ACCOUNT_UUID", accountUuid)
            putLong("KEY_LAST_UPDATED", domainSnapshotDate ?: -1)
            putInt("KEY_ITEM_POSITION", position ?: -1)
            putString("KEY_PHONE_NUMBER", phoneNumber)
        },
        FragmentConstructor.KEYCODE_DETAILS,
        getRecipeIdFor(KeycodeDetailsFragment::class.java)
    )

    /**
     * Writes the same account, date and position keys as keycodeDetails, without the keycode or
     * phone number.
     */
    fun keycodeList(
        accountQid: String?,
        accountUuid: String?,
        domainSnapshotDate: Long?,
        position: Int?,
    ) = Recipe(
        Bundle().apply {
            putString("KEY_ACCOUNT_QID", accountQid)
            putString("KEY_ACCOUNT_UUID", accountUuid)
            putLong("KEY_LAST_UPDATED", domainSnapshotDate ?: -1)
            putInt("KEY_ITEM_POSITION", position ?: -1)
        },
        FragmentConstructor.KEYCODE_LIST,
        getRecipeIdFor(KeycodeListFragment::class.java)
    )

    /**
     * Both identifiers are optional. The approval-status flag defaults to true, as in
     * billingDetails.
     */
    fun prospectDetails(
        prospectQid: String? = null,
        prospectUuid: String? = null,
        alwaysFetch: Boolean = false,
        showProspectApprovalRequiredStatus: Boolean = true,
    ) = Recipe(
        Bundle().apply {
            putString("KEY_PROSPECT_QID", prospectQid)
            putString("KEY_PROSPECT_UUID", prospectUuid)
            putBoolean("KEY_ALWAYS_FETCH", alwaysFetch)
            putBoolean("KEY_SHOW_PROSPECT_APPROVAL_REQUIRED_STATUS", showProspectApprovalRequiredStatus)
        },
        FragmentConstructor.PROSPECT_DETAILS,
        getRecipeIdFor(ProspectDetailsFragment::class.java)
    )

    /**
     * The caller's bundle becomes the arguments unchanged.
     */
    fun signatureCollection(arguments: Bundle) = Recipe(
        arguments,
        FragmentConstructor.SIGNATURE_ORDER,
        getRecipeIdFor(SignatureInstructionFragment::class.java)
    )

    /**
     * Either value may be null and is then stored as a null entry.
     */
    fun stockConfirmation(
        payload: ArrayList<Parcelable>?,
        recipient: Agent?
    ) =
        Recipe(
            Bundle().apply {
                putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", payload)
                putParcelable("KEY_STOCK_TRANSFER_RECIPIENT", recipient)
            },
            FragmentConstructor.STOCK_TRANSFER_CONFIRMATION,
            getRecipeIdFor(StockTransferConfirmationFragment::class.java)
        )

    /**
     * Passes the caller's bundle through unchanged.
     */
    fun pickUnitFromStock(bundle: Bundle) = Recipe(
        bundle,
        FragmentConstructor.PICK_UNIT_FROM_STOCK,
        getRecipeIdFor(PickUnitFromStockFragment::class.java)
    )

    /**
     * Passes the caller's bundle through unchanged.
     */
    fun salePriceBillingDetails(arguments: Bundle) = Recipe(
        arguments,
        FragmentConstructor.SALE_PRICE_DETAILS,
        getRecipeIdFor(SalePriceBillingDetailsFragment::class.java)
    )

    /**
     * The single permission flag is the only argument.
     */
    fun portfolio(canReadProspects: Boolean) = Recipe(
        Bundle().apply {
            putBoolean("KEY_CAN_READ_PROSPECT", canReadProspects)
        },
        FragmentConstructor.PORTFOLIO,
        getRecipeIdFor(PortfolioFragment::class.java)
    )

    /**
     * Shares the ACCOUNT_LIST constructor and recipe id with accountListByProduct. The two differ
     * only in the keys they write. The tab is stored as its toString() text, and a null tab stays
     * null.
     */
    fun accountListByStatus(tab: AccountListByStatus.Tab? = null) = Recipe(
        Bundle().apply {
            putString("KEY_TAB_NAME", tab?.toString())
        },
        FragmentConstructor.ACCOUNT_LIST,
        getRecipeIdFor(AccountListFragment::class.java)
    )

    /**
     * A null start or end date becomes -1. The title is required.
     */
    fun accountListByProduct(
        end: Long?,
        productName: String?,
        start: Long?,
        title: String
    ) = Recipe(
        Bundle().apply {
            putString("KEY_PRODUCT_NAME", productName)
            putString("KEY_TITLE_TEXT", title)
            putLong("KEY_START_DATE", start ?: -1)
            putLong("KEY_END_DATE", end ?: -1)
        },
        FragmentConstructor.ACCOUNT_LIST,
        getRecipeIdFor(AccountListFragment::class.java)
    )

    /**
     * The tab name is stored as given, null included.
     */
    fun prospectList(tab: String? = null) = Recipe(
        Bundle().apply {
            putString("KEY_TAB_NAME", tab)
        },
        FragmentConstructor.PROSPECT_LIST,
        getRecipeIdFor(ProspectListFragment::class.java)
    )

    /**
     * No arguments, so the bundle is null.
     */
    fun clientList() = Recipe(
        null,
        FragmentConstructor.CLIENT_LIST,
        getRecipeIdFor(ClientListFragment::class.java),
    )

    /**
     * A null edit permission is stored as false and a null name as an empty string, so those two
     * keys always hold non-null values. The qid and registration uuid may still be null.
     */
    fun clientDetails(
        canEditClient: Boolean?,
        clientName: String?,
        qid: String?,
        registrationUuid: String?
    ) = Recipe(
        Bundle().apply {
            putBoolean("KEY_CAN_EDIT_CLIENT", canEditClient == true)
            putString("KEY_CLIENT_QID", qid)
            putString("KEY_REGISTRATION_UUID", registrationUuid)
            putString(
                "KEY_CLIENT_NAME",
                clientName ?: ""
            )
        },
        FragmentConstructor.CLIENT_DETAILS,
        getRecipeIdFor(ClientDetailsFragment::class.java)
    )

    fun sales() = Recipe(
        null,
        FragmentConstructor.SALES,
        getRecipeIdFor(SalesFragment::class.java),
    )

    /**
     * The refresh flag is the only argument.
     */
    fun stock(forceRefresh: Boolean) = Recipe(
        Bundle().apply {
            putBoolean("KEY_FORCE_REFRESH", forceRefresh)
        },
        FragmentConstructor.STOCK_LIST,
        getRecipeIdFor(StockListFragment::class.java)
    )

    /**
     * Defaults to the OPEN_TASK tab when no tab is named.
     */
    fun tasks(tabLocation: String = "OPEN_TASK") = Recipe(
        Bundle().apply {
            putString("KEY_TAB_NAME", tabLocation)
        },
        FragmentConstructor.TASK_LIST,
        getRecipeIdFor(TaskListFragment::class.java)
    )

    /**
     * The task qid is required, while the tab name is optional.
     */
    fun taskDetails(qid: String, tabName: String? = null, alwaysFetch: Boolean = false) = Recipe(
        Bundle().apply {
            putString("KEY_TASK_QID", qid)
            putString("KEY_TAB_NAME", tabName)
            putBoolean("KEY_ALWAYS_FETCH", alwaysFetch)
        },
        FragmentConstructor.TASK_DETAILS,
        getRecipeIdFor(TaskDetailsFragment::class.java)
    )

    /**
     * Every value except the fetch flag may be null. phoneNumber defaults to null and alwaysFetch
     * to false.
     */
    fun stockDetailsFragment(
        stockStatusQid: String?,
        unitQid: String?,
        phoneNumber: String? = null,
        alwaysFetch: Boolean = false
    ) =
        Recipe(
            Bundle().apply {
                putString("KEY_STOCK_STATUS_QID", stockStatusQid)
                putString("KEY_UNIT_QID", unitQid)
                putString("KEY_PHONE_NUMBER", phoneNumber)
                putBoolean("KEY_ALWAYS_FETCH", alwaysFetch)
            }, FragmentConstructor.STOCK_DETAILS,
            getRecipeIdFor(StockDetailsFragment::class.java)
        )

    /**
     * Shares the SCAN constructor and recipe id with the field-based scan overload.
     */
    fun scan(bundle: Bundle) = Recipe(
        bundle,
        FragmentConstructor.SCAN,
        getRecipeIdFor(ScanFragment::class.java)
    )

    /**
     * args may be null, and then the recipe carries no bundle.
     */
    fun stockMultiSelect(args: Bundle?) = Recipe(
        args,
        FragmentConstructor.STOCK_MULTI_SELECT,
        getRecipeIdFor(StockMultiSelectFragment::class.java)
    )

    /**
     * Only category may be null. paymentUuid goes under the same key that paymentAmountEntry fills
     * through textInput.
     */
    fun paymentConfirmationFragment(
        amount: String,
        category: String?,
        resultList: ArrayList<Parcelable>,
        paymentUuid: String
    ) =
        Recipe(
            Bundle().apply {
                putString("KEY_PAYMENT_AMOUNT", amount)
                putString("KEY_PAYMENT_CATEGORY", category)
                putParcelableArrayList("KEY_UNIT_IDENTITY_LIST", resultList)
                putString("KEY_PAYMENT_UUID", paymentUuid)
            },
            FragmentConstructor.PAYMENT_CONFIRMATION,
            getRecipeIdFor(PaymentConfirmationFragment::class.java)
        )

    /**
     * Every value has a default: false for the origin flag and 0 for both positions.
     */
    fun balanceFragment(fromDetailsFragment: Boolean = false, itemPosition: Int = 0, listPosition: Int = 0) = Recipe(
        Bundle().apply {
            putBoolean("KEY_FROM_DETAILS_FRAGMENT", fromDetailsFragment)
            putInt("KEY_ITEM_POSITION", itemPosition)
            putInt("KEY_LIST_POSITION", listPosition)
        },
        FragmentConstructor.BALANCE,
        getRecipeIdFor(BalanceFragment::class.java)
    )

    /**
     * Only itemPosition is required. The three identifiers are optional strings.
     */
    fun transactionDetailsFragment(
        itemPosition: Int,
        paymentPutUuid: String?,
        registrationUuid: String?,
        transactionQid: String?,
    ) =
        Recipe(
            Bundle().apply {
                putInt("KEY_ITEM_POSITION", itemPosition)
                putString("KEY_PAYMENT_PUT_UUID", paymentPutUuid)
                putString("KEY_REGISTRATION_UUID", registrationUuid)
                putString("KEY_TRANSACTION_QID", transactionQid)
            },
            FragmentConstructor.TRANSACTION_DETAILS,
            getRecipeIdFor(TransactionDetailsFragment::class.java)
        )

    companion object
}
