package za.ui.fragment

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
import za.ui.fragment.menu.development.AceStressorFragment
import za.ui.fragment.menu.development.AudioEffectFragment
import za.ui.fragment.menu.development.AutoConfigFragment
import za.ui.fragment.menu.development.DevelopmentFragment
import za.ui.fragment.menu.development.InjectMessageFragment
import za.ui.fragment.menu.development.StressorFragment
import za.ui.fragment.note.NoteEntryFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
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
 * Every screen a [za.ui.Navigator.Recipe] can show. A recipe keeps the constant (by name when
 * parcelled) and calls it to build a new fragment each time the screen is shown.
 */
enum class FragmentConstructor(private val make: () -> BaseFragment) {
    ACCOUNT_DETAILS(::AccountDetailsFragment),
    ACCOUNT_LIST(::AccountListFragment),
    ACCOUNT_NOTE_DETAILS(::AccountNoteDetailsFragment),
    ACCOUNT_UNITS_LIST(::UnitSelectionListFragment),
    ACE_STRESSOR(::AceStressorFragment),
    APP_PHONE_INFO(::AppPhoneInfoFragment),
    AUDIO_EFFECT(::AudioEffectFragment),
    AUTO_CONFIG(::AutoConfigFragment),
    BALANCE(::BalanceFragment),
    BILLING_DETAILS(::BillingDetailsFragment),
    BINARY_CHOICE(::BinaryChoiceFragment),
    CABLE_SYNC(::CableSyncFragment),
    CLIENT_DETAILS(::ClientDetailsFragment),
    CLIENT_LIST(::ClientListFragment),
    DATE_INPUT(::DateInputFragment),
    DEVELOPMENT(::DevelopmentFragment),
    FLEXIBLE_PRODUCT_BUNDLE_OVERVIEW(::FlexibleBundleOverviewFragment),
    FORM_CONFIRMATION(::FormConfirmationFragment),
    HOME(::HomeFragment),
    INJECT_MESSAGE(::InjectMessageFragment),
    KEYCODE_APPLICATION(::KeycodeApplicationFragment),
    KEYCODE_DETAILS(::KeycodeDetailsFragment),
    KEYCODE_LIST(::KeycodeListFragment),
    LIST_INPUT(::ListInputFragment),
    LOCATION_SELECTION(::LocationSelectionFragment),
    MATCHING_CLIENT_LIST(::MatchingClientListFragment),
    METERED_MOBILE_INSTRUCTION(::MeteredMobileSetupFragment),
    NOTE_ENTRY(::NoteEntryFragment),
    PAYMENT_CONFIRMATION(::PaymentConfirmationFragment),
    PHOTO_CAPTURE(::PhotoCaptureFragment),
    PHOTO_PICKER(::PhotoPickerFragment),
    PICK_UNIT_FROM_STOCK(::PickUnitFromStockFragment),
    PORTFOLIO(::PortfolioFragment),
    PRE_LOGIN(::PreLoginFragment),
    PRODUCT_LIST(::ProductListFragment),
    PROSPECT_DETAILS(::ProspectDetailsFragment),
    PROSPECT_LIST(::ProspectListFragment),
    REPLACEMENT_CONFIRMATION(::ReplacementConfirmationFragment),
    REPLACEMENT_INSTRUCTIONS(::ReplacementInstructionsFragment),
    SALES(::SalesFragment),
    SALES_BY_PRODUCT(::SalesByProductFragment),
    SALE_PRICE_DETAILS(::SalePriceBillingDetailsFragment),
    SCAN(::ScanFragment),
    SECONDARY_AGENT_MENU(::SecondaryAgentMenuFragment),
    SECONDARY_AGENT_SELECTION(::SecondaryAgentSelectionFragment),
    SESSION_INFO(::SessionInfoFragment),
    SIGNATURE_ORDER(::SignatureInstructionFragment),
    SIMPLE_LIST_SELECT(::SimpleListSelectFragment),
    STOCK_DETAILS(::StockDetailsFragment),
    STOCK_LIST(::StockListFragment),
    STOCK_MULTI_SELECT(::StockMultiSelectFragment),
    STOCK_TRANSFER_CONFIRMATION(::StockTransferConfirmationFragment),
    STRESSOR(::StressorFragment),
    SYNC_PROTOCOL_SELECTION(::SyncProtocolSelectionFragment),
    TASK_DETAILS(::TaskDetailsFragment),
    TASK_LIST(::TaskListFragment),
    TEXT_ENTRY(::TextEntryFragment),
    TRADE_IN_UNIT_SELECTION(::TradeInUnitSelectionFragment),
    TRANSACTION_DETAILS(::TransactionDetailsFragment),
    UNIT_CONDITION_OPTION_LIST_INPUT(::UnitConditionOptionListInputFragment),
    UPDATE_UNIT_CONDITION_FORM_CONFIRMATION(::UpdateUnitConditionFormConfirmationFragment),
    USER_SELECTION(::UserSelectionFragment);

    operator fun invoke(): BaseFragment = make()
}
