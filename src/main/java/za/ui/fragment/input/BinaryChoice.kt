/*
 * Shows one step of a form as two choice buttons, or, while a registration waits for payment,
 * shows the outstanding down payment with exit and check-for-payment buttons. The init block picks
 * between these layouts from the creation context and sets the toolbar and the title first. A
 * choice or skip writes the updated field into the form collection context and then moves on by
 * creation context: prospect, registration or client edit. The current field is looked up again on
 * each access from the field index in the arguments. Processing, back handling and disposables are
 * handled by the delegated objects.
 */
package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import extensions.orFalse
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import util.buildVersionIsAtLeast
import za.PhotoImageLoader
import za.brilera.RegistrationProcessor
import za.miratra.getOrder
import za.miratra.orZero
import za.cyvevan.FormCollectionContext
import za.cyvevan.Organization
import za.cyvevan.registration.fields.Choice
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.UnitNumbersField
import za.ui.ColoredStatusCard
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentCreationContext.EDIT_CLIENT_FIELD
import za.ui.FragmentCreationContext.ORDER
import za.ui.FragmentCreationContext.PROSPECT
import za.ui.FragmentCreationContext.PROSPECT_CONFIRM
import za.ui.FragmentCreationContext.REGISTRATION
import za.ui.FragmentCreationContext.WAITING_FOR_PAYMENT
import za.ui.Navigator
import za.ui.OrderNavigation
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedText
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.fragment.sync.ToolbarTitleMaker

/**
 * Members used here but not declared, such as gson, context, activity, fragmentMaker and
 * makeSyncAccount, come from the interfaces it implements, several of them delegated to the
 * constructor's processor, handler and a new DisposableHolder.Impl.
 */
class BinaryChoice(
    private val arguments: Bundle,
    bannerView: BannerCardView,
    private val container: ScrollView?,
    override val creationContext: FragmentCreationContext?,
    private val dialogBuilder: DialogBuilder,
    private val endButton: Button?,
    override val formCollectionContext: FormCollectionContext?,
    private val handler: PostUnitSelectionBackHandler,
    private val isRightToLeft: Boolean,
    override val navigator: Navigator?,
    private val paymentBody: TextView?,
    private val paymentInfo: AccordionCardView?,
    private val photoImageLoader: PhotoImageLoader?,
    private val processor: RegistrationProcessor,
    private val skipButton: Button?,
    private val startButton: Button?,
    topBannerCard: ColoredStatusCard?,
    bottomBannerCard: ColoredStatusCard?,
    private val titleText: TextView?,
    private val toolbarBuilder: ToolbarBuilder?,
) : RegistrationProcessor by processor,
    PostUnitSelectionBackHandler by handler,
    DisposableHolder by DisposableHolder.Impl(),
    ToolbarTitleMaker,
    OrderNavigation {

    /**
     * Runs after all constructor properties are set, so field and arguments can be read; the
     * subtitle gets the current time as its synced-when value.
     */
    init {
        setToolbarTitle(DateTime.now(DateTimeZone.getDefault()).millis)
        bannerView.visibility = View.GONE
        setFormTitle()
        if (WAITING_FOR_PAYMENT == creationContext) {
            topBannerCard?.visibility = View.GONE
            bottomBannerCard?.visibility = View.GONE
            setPaymentBody()
            setWaitingForPaymentButtons()
        } else {
            // The container holds the payment body, so hiding it leaves only the title and the
            // choice buttons.
            container?.visibility = View.GONE
            setFormButtons()
        }
    }

    override fun getTitle(
        creationContext: FragmentCreationContext?,
        formCollectionContext: FormCollectionContext?
    ): Int {
        return super<ToolbarTitleMaker>.getTitle(creationContext, formCollectionContext)
    }

    fun setPaymentBody() {
        container?.visibility = View.VISIBLE
        val group = formCollectionContext?.group
        // A flexible product takes the upfront price of the registration in progress, and any
        // other product the group's price; a missing price counts as zero.
        var expectedAdvance = if (group?.isFlexibleProductType.orFalse()) {
            formCollectionContext?.registrationInProgress?.priceUpfront?.asDouble.orZero()
        } else {
            group?.priceUpfront?.asDouble.orZero()
        }
        // Bundle.getDouble gives 0.0 when the key is absent. With an expected advance of 500 and
        // 200 paid, the outstanding advance is 300; it goes negative if more was paid than
        // expected.
        var paidAdvance = arguments.getDouble("KEY_TOTAL_PAID")
        var outstandingAdvance = expectedAdvance - paidAdvance
        val currency = group?.currency
        // Null when the form has no unit selections field or that field is not a UnitNumbersField.
        val unitNumbers = formCollectionContext?.fieldList
            ?.firstOrNull { field -> field.type == FormType.UNIT_SELECTIONS }
            ?.let { field ->
                field as? UnitNumbersField
            }?.parseValue(gson = gson)
        // An order keeps its units itself (a merchant's form selects none). Otherwise flexible
        // products use the first selected unit, and other products the unit whose product matches
        // the group's primary product. Either way the result is null if nothing matches.
        val orderUnitNumber = arguments.getOrder()?.embedded?.units?.items?.firstOrNull()?.defaultAccountNumber
        val unitNumber = orderUnitNumber ?: if (group?.isFlexibleProductType.orFalse()) {
            unitNumbers?.firstOrNull()?.accountNumber
        } else {
            unitNumbers?.firstOrNull {
                it.productName == group?.primaryProductName
            }?.accountNumber
        }
        // From API 33 the typed getter is used, before it the deprecated one with a cast. Only the
        // first paybill number is used; an absent or empty list gives null.
        val paybillNumber = if (buildVersionIsAtLeast(33)) {
            arguments.getParcelableArrayList(
                "KEY_PAYBILL_NUMBERS",
                Organization.PaybillNumber::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelableArrayList<Organization.PaybillNumber>("KEY_PAYBILL_NUMBERS")
                as ArrayList<Organization.PaybillNumber>?
        }?.firstOrNull()?.number

        // Without a paybill number the instruction names only the amount and the unit.
        paymentBody?.text = if (null == paybillNumber) {
            paymentBody?.context?.getString(
                R.string.mobile_down_instruction_no_paybill,
                currency?.format(outstandingAdvance),
                unitNumber
            )
        } else {
            paymentBody?.context?.getString(
                R.string.mobile_down_instruction,
                currency?.format(outstandingAdvance),
                paybillNumber,
                unitNumber
            )
        }
        paymentInfo?.configureTitle(null)
        paymentInfo?.setMobileMoneyDownPayment(
            unitNumber,
            photoImageLoader,
            null,
            group?.embedded?.products?.items?.firstOrNull()?.imageUrl
        )
        // listOfNotNull drops the three amount rows when the group has no currency, leaving at
        // most the paybill row.
        paymentInfo?.setInfo(
            photoImageLoader,
            clear = false,
            pairs = listOfNotNull(
                currency?.formatValue(expectedAdvance)?.let { amount ->
                    PairedText(name = context?.getString(R.string.down_payment), value = amount)
                },
                currency?.formatValue(paidAdvance)?.let { amount ->
                    PairedText(name = context?.getString(R.string.payment_received), value = amount)
                },
                currency?.formatValue(outstandingAdvance)?.let { amount ->
                    PairedText(name = context?.getString(R.string.outstanding_amount), value = amount)
                },
                paybillNumber?.let {
                    PairedText(name = context?.getString(R.string.paybill_number), value = it)
                }
            )
        )
    }

    /**
     * A missing index defaults to -1, for which getOrNull gives null, so every use of field must
     * handle null.
     */
    val field: FormField?
        get() = formCollectionContext?.fieldList?.getOrNull(
            index = arguments.getInt("KEY_FIELD_INDEX", -1))

    /**
     * Reading this property can navigate. Registration and prospect flows with a navigator defer
     * to the handler. With no order in the arguments the press is not handled. Otherwise the
     * arguments are rewritten to the ORDER context, handed back through backtrack when a navigator
     * exists, and the press counts as handled even without one.
     */
    override val handlesBackPress: Boolean
        get() = if (null != navigator && listOf(REGISTRATION, PROSPECT).contains(creationContext)) {
            handler.handlesBackPress

        } else if (null == arguments.getOrder()) {
            false

        } else {
            navigator?.run {
                arguments.putSerializable("KEY_CREATION_CONTEXT", ORDER)
                backtrack(result = arguments)
            }
            true
        }

    fun onPause() {
        clear()
    }

    fun setToolbarTitle(syncedWhen: Long) {
        toolbarBuilder
            ?.clearMenu()
            ?.withBackButton()
            ?.title(getTitle(creationContext))
            ?.let { toolbarConfig ->
                if (field?.type != FormType.CUSTOMER_GENDER) {
                    toolbarConfig.syncedWhenSubtitle(syncedWhen)
                }
            }
    }

    /**
     * Outside the waiting-for-payment and gender cases the field must be a SelectFromListField or
     * null, since the cast throws for any other type.
     */
    fun setFormTitle() {
        if (WAITING_FOR_PAYMENT == creationContext) {
            titleText?.setText(R.string.down_payment_outstanding)
        } else {
            if (field?.type == FormType.CUSTOMER_GENDER) {
                titleText?.setText(R.string.dialog_client_gender)
            } else {
                titleText?.text = (field as SelectFromListField?)?.title
            }
        }
    }

    fun setFormButtons() {
        // The start button takes the first choice and the end button the second; with fewer
        // choices a button gets null text and passes a null choice.
        val field = this.field as SelectFromListField?
        val choices = field?.getGenderedChoices(context = startButton?.context)
        startButton?.text = choices?.firstOrNull()?.text
        startButton?.visibility = View.VISIBLE
        startButton?.setOnClickListener {
            onChoiceSelected(choices?.firstOrNull())
        }
        endButton?.text = choices?.getOrNull(1)?.text
        endButton?.setOnClickListener {
            onChoiceSelected(choices?.getOrNull(1))
        }
        // Prospect resubmissions and confirmations never offer a skip; otherwise skip shows only
        // for an optional gender field.
        if (formCollectionContext?.isProspectResubmission == true ||
            PROSPECT_CONFIRM == creationContext) {

            skipButton?.visibility = View.GONE

        } else if (this.field?.isOptional == true &&
            this.field?.type == FormType.CUSTOMER_GENDER) {

            skipButton?.isEnabled = true
            skipButton?.visibility = View.VISIBLE
            skipButton?.setOnClickListener {
                // Stores the skipped field, then advances the same way as a choice.
                formCollectionContext?.updateField(this.field?.skip())
                showNextScreen()
            }

        } else {
            skipButton?.visibility = View.GONE
        }
    }

    fun onChoiceSelected(choice: Choice?) {
        // Records the choice key as a transient value, null when no choice was given.
        formCollectionContext?.updateField(
            field?.withTransientValue(choice?.key)
        )
        showNextScreen()
    }

    fun showNextScreen() {
        // Prospect is checked before registration; a context that matches none of the three cases
        // leaves the screen where it is.
        if (creationContext?.isProspect == true) {
            showNextProspectScreen(formCollectionContext)

        } else if (creationContext?.isRegistration == true) {
            showNextRegistrationScreen(formCollectionContext)

        } else if (EDIT_CLIENT_FIELD == creationContext) {
            navigator?.showScreens(
                true,
                fragmentMaker.clientEdit(
                    formCollectionContext?.clientQid,
                    formCollectionContext?.clientLink
                )
            )
        }
    }

    fun setWaitingForPaymentButtons() {
        // The start button becomes the exit button; leaving goes through a confirmation dialog.
        startButton?.setText(R.string.exit)
        startButton?.setOnClickListener {
            dialogBuilder.show(
                activity = activity,
                text = startButton?.context?.getString(R.string.exit_registration_body),
                upperButton = ButtonParameters(
                    id = R.id.cancel_button,
                    text = startButton?.context?.getString(R.string.button_no) ?: ""
                ) {},
                positiveButtonParameters = ButtonParameters(
                    id = R.id.confirm_button,
                    text = startButton?.context?.getString(R.string.button_yes) ?: ""
                ) {
                    // Confirming drops the collected form data before going home.
                    formCollectionContext?.clear()
                    navigator?.showScreens(true, fragmentMaker.home())
                },
                title = startButton?.context?.getString(R.string.alert)
            )
        }
        // The arguments run only when startButton is non-null, so it is smart-cast here and its
        // context can be read directly.
        startButton?.setTextColor(
            ResourcesCompat.getColorStateList(
                startButton.context.resources,
                R.color.primary_light_button_color,
                startButton.context.theme,
            )
        )
        startButton?.setBackgroundResource(R.drawable.primary_light_button_background)
        startButton?.visibility = View.VISIBLE
        endButton?.setText(R.string.check_for_payment)
        endButton?.setOnClickListener {
            // The sync is given the unit identification being activated and the shared
            // disposables, which onPause clears through clear().
            makeSyncAccount(
                disposables = disposables,
                keycodeContent = formCollectionContext?.activatingUnitIdentification,
                view = it,
            )
        }
    }
}
