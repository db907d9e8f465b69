/*
 * Turns the fields of a FormCollectionContext into screens. Each show method picks a field,
 * getFragment converts it into a Navigator.Recipe through FragmentMaker, and the navigator
 * displays it. The prospect and registration flows end on a confirmation screen once nextField
 * returns null. getFragment throws ActivatorException for field types it does not handle, and for
 * unit selections whose product has no sync protocol. Impl supplies the four properties the
 * default methods read.
 */
package za.brilera

import android.content.Context
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.cyvevan.FormCollectionContext
import za.cyvevan.SyncProtocol
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SecondaryAgentField
import za.cyvevan.registration.fields.TradeInUnitSelectionField
import za.cyvevan.registration.fields.UnitNumbersField
import za.zalneren.Persistence
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator

/**
 * Generic form-driving logic: picks and shows the screen for each field of a prospect or registration form.
 */
interface FormDriver {

    /**
     * Supplies the gson mapper that parses stored field values, the prospect lookup for
     * multi-product registrations, and the keycode stock check.
     */
    val persistence: Persistence

    /**
     * Android context, passed on to the qualifying-protocol validation. Inside getFragment the
     * parameter of the same name shadows it, so it is reached as this.context.
     */
    val context: Context?

    val navigator: Navigator?

    val fragmentMaker: FragmentMaker

    /**
     * Shows the fragment for the first form field that matches the given name or type and the given attribute qid
     *
     * @param identifier    attribute qid of the field
     * @param fieldName     String?
     * @param fieldType     FormType?
     */
    fun showFieldFragment(
        identifier: String?,
        creationContext: FragmentCreationContext,
        context: FormCollectionContext?,
        fieldName: String?,
        fieldType: FormType? = null
    ) {
        // The first field wins. It must match the attribute qid and match either the name or the
        // type. If the context is null or nothing matches, no screen is shown.
        context?.fieldList?.firstOrNull {
            (it.name == fieldName || it.type == fieldType) && it.attributeQid == identifier
        }?.let {
            // With a null navigator, Kotlin's safe call skips the argument, so getFragment never
            // runs and cannot throw or show the loading screen.
            navigator?.showScreen(getFragment(creationContext, it, context))
        }
    }

    fun showGroupSelection(
        fragmentCreationContext: FragmentCreationContext, formCollectionContext: FormCollectionContext
    ) {
        // The `!!` below throws a NullPointerException when nextField finds no field for this
        // request.
        val field = formCollectionContext.nextField(true, FormType.GROUP_SELECTION)
        navigator?.showScreen(getFragment(fragmentCreationContext, field!!, formCollectionContext))
    }

    fun showNextProspectScreen(context: FormCollectionContext?) {
        val nextField = context?.nextField()
        // A prospect resubmission skips every remaining field and goes straight to confirmation. A
        // null context yields a null nextField, so it also lands here, and the smart cast in the
        // condition is safe.
        if (nextField == null || context.isProspectResubmission) {
            navigator?.showScreens(true,
                fragmentMaker.formConfirmation(FragmentCreationContext.PROSPECT)
            )
        } else {
            navigator?.showScreen(
                getFragment(FragmentCreationContext.PROSPECT, nextField, context)
            )
        }
    }

    /**
     * Unlike prospects, there is no resubmission shortcut: registration steps through every field
     * until nextField returns null.
     */
    fun showNextRegistrationScreen(context: FormCollectionContext?) {
        val nextField = context?.nextField()
        if (nextField != null) {
            navigator?.showScreen(
                getFragment(FragmentCreationContext.REGISTRATION, nextField, context)
            )
        } else {
            navigator?.showScreens(true,
                fragmentMaker.formConfirmation(FragmentCreationContext.REGISTRATION)
            )
        }
    }

    /**
     * Builds the screen for a specific form field based on its type
     *
     * @param field FormField
     */
    fun getFragment(
        creationContext: FragmentCreationContext, field: FormField, context: FormCollectionContext?
    ): Navigator.Recipe = when (field.type) {
        FormType.GENERIC_PHOTO, FormType.PHOTO -> {
            // The loading screen is requested before the photo recipe is built. fieldIndex is -1
            // when the context is null or the field is not in its list.
            navigator?.showLoadingScreen()
            fragmentMaker.photoCapture(
                creationContext, fieldIndex = context?.fieldList?.indexOf(field) ?: -1, filePath = null
            )
        }

        FormType.UNIT_SELECTIONS -> {
            // The field shown is the one given, fulfilled or not. A null context throws here, so
            // `context` is non-null from here on.
            val unitSelections = (field as UnitNumbersField).parseValue(persistence.mapper.gson)
            val isMulti = context!!.isMultiProductProspect
            val unitSelectionPosition = context.lastSelectedUnitPosition
            // A stored position is reused only for multi-product prospects. Otherwise the first
            // unanswered unit is chosen. The chosen index must point into unitSelections, so
            // the first unit is used when every unit is answered.
            val selectedUnitPosition = if (isMulti && unitSelectionPosition != -1) {
                unitSelectionPosition
            } else {
                // Example: answered flags [true, false, false] give index 1. All answered gives
                // -1, which becomes 0. An empty selection list still gives 0, so the indexing
                // below throws IndexOutOfBoundsException.
                unitSelections.indexOfFirst { !it.isAnswered }.coerceAtLeast(0)
            }
            // Stays null when no group product has the selected unit's productQid. The sync
            // protocol check below then decides whether the screen can be built.
            val productConfiguration = context?.group?.embedded?.products?.items?.firstOrNull {
                it.qid == unitSelections[selectedUnitPosition].productQid
            }
            val deviceSynchronisationList =
                SyncProtocol.findBest(productConfiguration?.getSyncProtocolList(persistence))

            // no sync protocol available for the selected unit's product
            if (deviceSynchronisationList.isEmpty()) throw ActivatorException(
                SupportCode.NO_KEYCODE_REMETER_PERMISSION
            )

            // Account numbers of answered units, skipping units without one. They are used both as
            // the already-selected list and to exclude units from the stock check.
            val unitNumbers = unitSelections.filter { it.isAnswered }.mapNotNull { it.accountNumber }

            val conditionOptions =
                context?.group?.embedded?.registrationUnitConditionOptions?.items?.mapNotNull { it.qid }
            val unitProductImageUrl = context?.group?.embedded?.products?.items?.firstOrNull {
                it.qid == unitSelections[selectedUnitPosition].productQid
            }?.imageUrl

            // Multi-product prospects get the prospect's unit list instead of the protocol screen.
            // The protocol check above still throws first when no protocol exists.
            if (isMulti) {
                val prospect =
                    persistence.getProspectByIdentifier(context?.prospectQidForRegistration)
                fragmentMaker.unitSelectionList(
                    prospect, FragmentCreationContext.REGISTRATION_MORE_UNITS
                )
            } else {
                // Always uses REGISTRATION_MORE_UNITS, whatever creationContext was passed in.
                fragmentMaker.syncProtocolScreen(
                    context = FragmentCreationContext.REGISTRATION_MORE_UNITS,
                    syncProtocolList = deviceSynchronisationList,
                    includeStock = persistence.hasKeycodeUnitInStock(
                        unitSelections[selectedUnitPosition].productQid,
                        unitAccountNumbers = unitNumbers,
                        conditionQidList = conditionOptions
                    ),
                    alreadySelectedUnitList = unitNumbers,
                    unitConditionList = conditionOptions,
                    clientQid = context?.clientQid,
                    groupQid = context?.group?.qid,
                    productImageUrl = unitProductImageUrl,
                    productName = unitSelections[selectedUnitPosition].productName,
                    productQidList = unitSelections[selectedUnitPosition].productQid?.let {
                        listOf(it)
                    },
                    prospectQid = context?.prospectQidForRegistration
                )
            }
        }

        // The last argument is true only for GROUP_SELECTION, so the list screen can tell group
        // choice apart from ordinary selects.
        FormType.SELECT_FROM_LIST, FormType.CASCADING_SELECT, FormType.GROUP_SELECTION -> fragmentMaker.list(
            creationContext,
            context?.fieldList?.indexOf(field) ?: -1,
            field.type == FormType.GROUP_SELECTION
        )

        FormType.SECONDARY_AGENT -> {
            with(field as SecondaryAgentField) {
                // A null or 1 limit opens selection for agent index 0 directly. Any other value,
                // such as 3 or 0, opens the menu.
                if (maxSecondaryAgentCount == null || maxSecondaryAgentCount.toInt() == 1) {
                    //Jump directly to single secondary agent selection
                    fragmentMaker.secondaryAgentSelection(
                        agentIndex = 0, secondaryField = field, context = creationContext
                    )
                } else {
                    //If there are multiple allowed secondary agents
                    fragmentMaker.secondaryAgentMenu(
                        context = creationContext, secondaryField = field
                    )
                }
            }
        }

        FormType.CUSTOMER_GENDER, FormType.BINARY_CHOICE -> fragmentMaker.binaryChoice(
            context = creationContext, fieldIndex = context?.fieldList?.indexOf(field) ?: -1
        )

        FormType.DATE -> fragmentMaker.dateInput(
            creationContext, context?.fieldList?.indexOf(field) ?: -1, false
        )

        FormType.LOCATION -> fragmentMaker.locationSelection(
            creationContext, context?.fieldList?.indexOf(field) ?: -1
        )

        // These nine types all share plain text input, located by the field's index in the context
        // list.
        FormType.CUSTOMER_PHONE, FormType.PHONE_NUMBER, FormType.TEXT_SCANNED, FormType.REFERRAL, FormType.SALE_PRICE, FormType.CUSTOMER_NAME, FormType.TEXT_LINE, FormType.UPFRONT_AMOUNT, FormType.CUSTOMER_AGE -> fragmentMaker.textInput(
            context = creationContext, index = context?.fieldList?.indexOf(field) ?: -1
        )

        FormType.FLEXIBLE_PRODUCTS -> fragmentMaker.flexibleBundleOverview(
            creationContext = creationContext, fieldIndex = context?.fieldList?.indexOf(field) ?: -1
        )

        FormType.TRADE_IN_UNIT_SELECTION -> {
            val upgradeProducts = context?.group?.embedded?.upgradeProducts
            // A safe cast: a field that is not a TradeInUnitSelectionField yields null selections,
            // and so a null accountNumber.
            val unitSelections = (field as? TradeInUnitSelectionField)?.parseValue(
                persistence.mapper.gson
            )
            val accountNumber = unitSelections?.accountNumber
            // Exactly one upgrade product is used whatever was parsed. Otherwise a product is
            // looked up by productQid only when an account number exists. Example: two upgrade
            // products, with a selection carrying an account number and the second product's qid,
            // picks the second. Without a product, the image and name stay null.
            val product = if (upgradeProducts?.items?.size == 1) {
                upgradeProducts.items?.get(0)
            } else if (accountNumber != null) {
                upgradeProducts?.items?.firstOrNull {
                    it.qid == unitSelections.productQid
                }
            } else {
                null
            }
            // Throws NullPointerException if creationContext has no toQualifying, or if the
            // context or its group is null. Past that point, context is smart-cast non-null. The
            // already-selected list holds the involved units' account numbers as strings, and
            // units without an account are dropped.
            fragmentMaker.syncProtocolScreen(
                context = creationContext.toQualifying!!,
                syncProtocolList = context?.group!!.validatedQualifyingProtocolList(
                    this.context,
                    creationContext,
                    persistence,
                    unitSelections
                ),
                includeStock = false,
                alreadySelectedUnitList = context.involvedUnitList.map { it.account }.mapNotNull { it }
                    .map { it.number.toString() },
                clientQid = context.clientQid,
                groupQid = context.group?.qid,
                accountNumber = accountNumber,
                productImageUrl = product?.imageUrl,
                productName = product?.name,
                productQidList = upgradeProducts?.items?.mapNotNull { it.qid },
                prospectQid = context.prospectQidForRegistration
            )
        }


        else -> throw ActivatorException(message = "Unknown field type")
    }


    /**
     * Binds a non-null Android context but allows a null navigator, in which case the show methods
     * do nothing.
     */
    class Impl(
        override val context: Context,
        override val fragmentMaker: FragmentMaker,
        override val navigator: Navigator?,
        override val persistence: Persistence
    ) : FormDriver
}
