/*
 * Decides whether a prospect or registration may be captured offline, builds its form fields from
 * locally stored inputs, and turns the filled form into a confirmed registration or a prospect
 * with an approval status. startForm begins a form. It stamps the shared FormCollectionContext
 * with a fresh async UUID and a group selection field. Once a group and unit are known, it hands
 * off to the conversion, resubmission or plain registration builders, which append to and rewrite
 * the context's fieldList. makeFieldsForAsync needs the context's group and asyncUuid set before
 * it runs. The eligibility checks return nothing on success and report each refusal by throwing
 * ActivatorException with a SupportCode.
 */
package za.welrerex

import android.content.Context
import com.privorix.agent.R
import com.google.gson.Gson
import extensions.orFalse
import java.math.BigDecimal
import java.util.UUID
import za.PhoneFormatter
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.miratra.orZero
import za.cyvevan.BasePage
import za.cyvevan.BillingType
import za.cyvevan.Client
import za.cyvevan.FormCollectionContext
import za.cyvevan.Iso8601Value
import za.cyvevan.Unit
import za.cyvevan.registration.Group
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Registration
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SecondaryAgentField
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.UnitNumbersField
import za.cyvevan.registration.inputs.RegistrationInput
import za.cyvevan.registration.inputs.UpfrontAmountRegistrationInput
import za.zalneren.Persistence
import za.dalvetec.cable.UnitIdentificationResult
import za.pelnemex.TimeInfo
import za.ui.FragmentCreationContext

/**
 * Keeps no state between calls; data is read from Persistence and the FormCollectionContext passed
 * in, and down payments are recorded through paygClockHourMoneyConsumer.
 */
class AsyncFormActor(
    private val persistence: Persistence,
    private val paygClockHourMoneyConsumer: PaygClockHourMoneyConsumer
) {
    /**
     * Checks run in a fixed order and the first failure throws: offline permission, then the
     * rejected prospect's state when an identifier is given, then group availability.
     */
    fun isEligibleAsyncProspect(
        context: Context?,
        prospectIdentifier: String? = null
    ) {
        // .not() needs a Boolean, so orFalse turns a null session or null flag into one before the
        // check.
        if (persistence.session?.isOfflineAllowed.orFalse().not()) {
            throw ActivatorException(SupportCode.NO_OFFLINE_PERMISSION)
        }

        // The block runs only for a non-null identifier. Without one, prospect stays null and the
        // group lookup below gets a null qid. A prospect missing from persistence has a null
        // isRejected and fails the first check.
        val prospect = prospectIdentifier?.run<String, Prospect?> {
            val rejectedProspect = persistence.getProspectByIdentifier(prospectIdentifier)
            if (rejectedProspect?.isRejected.orFalse().not()) {
                throw ActivatorException(SupportCode.RESUBMIT_NOT_REJECTED)
            }
            // A prospect that already carries a resubmission update may not be resubmitted again.
            if (rejectedProspect?.embedded?.resubmissionUpdate != null) {
                throw ActivatorException(SupportCode.PROSPECT_ALREADY_RESUBMITTED)
            }

            val groupUpgradeAction = rejectedProspect?.embedded?.group?.upgradeAction
            // TRANSFER is tested first so it gets its own code and explanation text. Any other
            // non-null upgrade action falls to the trade-in branch. With a null context the
            // explanation is null.
            if (groupUpgradeAction == Group.UpgradeAction.TRANSFER) {
                throw ActivatorException(
                    SupportCode.REQUIRES_COLLATERAL_OFFLINE,
                    offlineExplanation = context?.getString(R.string.resubmit_not_supported_offline_transfer_body)
                )
            } else if (rejectedProspect?.embedded?.group?.upgradeAction != null) {
                throw ActivatorException(
                    SupportCode.REQUIRES_TRADE_IN_OFFLINE,
                    offlineExplanation = context?.getString(R.string.resubmit_not_supported_offline_trade_in_body)
                )
            }
            // Flexible product type groups are refused with the same code as a missing offline
            // permission; the false branch does nothing.
            when (rejectedProspect?.embedded?.group?.isFlexibleProductType.orFalse()) {
                true -> throw ActivatorException(SupportCode.NO_OFFLINE_PERMISSION)
                false -> Unit
            }
            rejectedProspect
        }

        // For a resubmission the lookup is narrowed to the prospect's own group qid, so an empty
        // result refuses it.
        val groupQid = prospect?.embedded?.group?.qid
        val groups = persistence.getGroupChoiceList(true, groupQid)
        if (groups.isEmpty()) {
            throw ActivatorException(SupportCode.NO_GROUP_FOUND)
        }
    }

    /**
     * Whether accountId is null decides the first lookup argument and whether the account checks
     * below run at all; with no account only the existence of a group is checked.
     */
    fun isEligibleAsyncRegistration(identifier: String?, accountId: String?, unit: Unit) {
        val groupList = persistence.getGroupChoiceList(accountId != null, identifier, unit.productQid, unit.conditionOptionQid)
        if (groupList.isEmpty()) {
            throw ActivatorException(SupportCode.NO_GROUP_FOUND)
        }

        accountId?.let {
            // Only the first matching group is inspected.
            val group = groupList[0]
            if (BillingType.isAsyncSupported(group.billingType, group.priceWattHour).not()) {
                throw ActivatorException(SupportCode.ACCOUNT_NOT_PAYG)
            }
            // TRANSFER must be tested before the general non-null check, or it would be reported
            // as a trade-in.
            if (group.upgradeAction == Group.UpgradeAction.TRANSFER) {
                throw ActivatorException(SupportCode.REQUIRES_COLLATERAL_OFFLINE)
            }
            if (group.upgradeAction != null) {
                throw ActivatorException(SupportCode.REQUIRES_TRADE_IN_OFFLINE)
            }
            // The group's url must be non-null here. The account path needs an enabled upfront
            // amount input, otherwise it is refused as mobile money that cannot go offline.
            val upfrontInput = persistence.getInputListForRegistration(group.url!!).find { registrationInput ->
                registrationInput is UpfrontAmountRegistrationInput && registrationInput.isEnabled
            }
            if (upfrontInput == null) {
                throw ActivatorException(SupportCode.CANNOT_OFFLINE_MOBILE_MONEY)
            }
            // Multi-metered groups are refused last, so an earlier failing check hides this one.
            if (group.isMultiMetered) {
                throw ActivatorException(SupportCode.ASYNC_MULTIPLE_METERED)
            }
        }
    }

    /**
     * Finalizes a filled registration. It creates the account for all identified units, records
     * the down payment, and wraps the resulting activation into a copy of the registration marked
     * CONFIRMED. One timestamp from timeInfo is used throughout.
     */
    fun finishRegistration(
        asyncActivationActor: AsyncActivationActor,
        context: Context?,
        registration: Registration,
        unitIdentificationList: List<UnitIdentificationResult>,
        timeInfo: TimeInfo
    ): Registration {
        val millis = timeInfo.millis
        // Picks the first metered unit. For units [A non-metered, B metered] it picks B. If none
        // qualifies, including when productVariant is missing, it falls back to the first unit. An
        // empty list throws from first().
        val primaryUnit = unitIdentificationList.find { unitIdentificationResult ->
            unitIdentificationResult.unit.embedded?.productVariant?.isNonMetered?.not() == true
        }?.unit ?: unitIdentificationList.first().unit
        // The registration's group and responsibleUserStub must be set, or the !! throws.
        val account = registration.createAccount(
            context,
            registration.embedded?.group!!,
            persistence.session?.defaultPhoneRegion,
            unitIdentificationList.map(UnitIdentificationResult::unit),
            millis,
            registration.responsibleUserStub!!
        )
        // Uses the group's initial value and the registration's payment amount. The event is
        // stamped with the same millis, formatted through Iso8601Value.
        val additionalMoneyCollectedEvent = paygClockHourMoneyConsumer.recordDownPayment(
            account,
            registration.embedded?.group?.initialValue?.asBigDecimal!!,
            BigDecimal(registration.getPaymentAmount(registration.embedded!!.group!!)),
            Iso8601Value(millis).value!!
        )
        // The activation is tied to the primary unit chosen above, not to every identified unit.
        val activation = asyncActivationActor.createActivation(
            additionalMoneyCollectedEvent,
            FragmentCreationContext.REGISTRATION_CONFIRM,
            millis,
            primaryUnit
        )
        val activationsPage = BasePage(
            listOf(
                activation
            )
        )
        // Embedded is rebuilt from only the account, a one-activation page and the current fields;
        // other values held in the old embedded are not passed in.
        return registration.copy(
            embedded = Registration.Embedded(
                account = activation.embedded?.account,
                activations = activationsPage,
                fields = BasePage(registration.fields)
            ),
            state = Registration.State.CONFIRMED
        )
    }

    /**
     * Appends to the existing fieldList, so the group selection from startForm stays first,
     * followed by the unit numbers field, then the async input fields. The context needs at least
     * one involved unit, a group with a self link, and an asyncUuid.
     */
    fun makeFieldsForRegistration(
        context: Context?,
        client: Client?,
        formCollectionContext: FormCollectionContext,
        gson: Gson
    ) {
        formCollectionContext.fieldList += makeUnitNumbersField(formCollectionContext, gson)
        formCollectionContext.fieldList += makeFieldsForAsync(
            context,
            formCollectionContext,
            persistence.getInputListForRegistration(formCollectionContext.group?.links?.self?.href!!)
        )
        if (client != null) {
            // A field whose attributeQid matches a client attribute with a non-null value gets
            // that value as both its value and its client value. Fields without an attributeQid or
            // a match pass through unchanged.
            formCollectionContext.fieldList = formCollectionContext.fieldList.map { field ->
                val clientValue = field.attributeQid?.run { client.attributeByQid(this)?.value }

                if (clientValue != null) {
                    field
                        .withValue(clientValue)
                        .withClientValue(clientValue)
                } else {
                    field
                }
            }
        }
    }

    /**
     * Same as the registration builder, but with no unit numbers field and using the prospect
     * input list for the group's self link.
     */
    fun makeFieldsForProspect(
        context: Context?,
        client: Client?,
        formCollectionContext: FormCollectionContext
    ) {
        formCollectionContext.fieldList += makeFieldsForAsync(
            context,
            formCollectionContext,
            persistence.getInputListForProspect(formCollectionContext.group?.links?.self?.href!!)
        )
        if (client != null) {
            formCollectionContext.fieldList = formCollectionContext.fieldList.map { field ->
                val clientValue = field.attributeQid?.run { client.attributeByQid(this)?.value }

                if (clientValue != null) {
                    field
                        .withValue(clientValue)
                        .withClientValue(clientValue)
                } else {
                    field
                }
            }
        }
    }

    /**
     * Prepares a captured prospect for submission. Phone fields are rewritten from the hub's
     * format to E.164 using hubCountryCode. Every other field takes its delegatedValue as its
     * value.
     */
    fun finishProspect(
        context: Context,
        hubCountryCode: String,
        prospect: Prospect
    ): Prospect {
        val embeddedFields = prospect.embedded?.fields?.items

        val fixedFields = embeddedFields?.map { field ->
            field.withValue(
                if (field.type?.isPhone == true) {
                    PhoneFormatter(context, hubCountryCode).fromHubToE164(field.delegatedValue)
                } else {
                    field.delegatedValue
                }
            )
        }

        // Embedded keeps only the fixed fields and the group. Null fields stay null rather than
        // becoming an empty page.
        return prospect.copy(
            embedded = Prospect.Embedded(
                fields = fixedFields?.let { BasePage(it) },
                group = prospect.embedded?.group
            ),
            status = if (prospect.embedded?.group?.isApprovalRequired == true) {
                Prospect.Status.APPROVAL_PENDING
            } else {
                Prospect.Status.APPROVAL_UNNECESSARY
            }
        )
    }

    fun startForm(
        context: Context?,
        clientIdentifier: String? = null,
        gson: Gson,
        formCollectionContext: FormCollectionContext,
        prospectIdentifier: String? = null,
        resubmitProspectIdentifier: String? = null
    ) {
        // Each call issues a new UUID, which makeFieldsForAsync passes into every field it builds.
        formCollectionContext.asyncUuid = UUID.randomUUID().toString()

        // Replaces any fields from an earlier start. The group selection carries the current group
        // qid, which may be null.
        formCollectionContext.fieldList = listOf(
            SelectFromListField(
                type = FormType.GROUP_SELECTION,
                attributeQid = "group_qid",
                value = formCollectionContext.group?.qid
            )
        )

        // A registration's fields follow once its group is chosen and its unit identified; a form
        // started before that holds the group selection alone.
        if (resubmitProspectIdentifier == null && (formCollectionContext.group == null || formCollectionContext.involvedUnitList.isEmpty())) {
            // An existing clientQid is kept when no client identifier is passed.
            formCollectionContext.clientQid = clientIdentifier ?: formCollectionContext.clientQid
            return
        }

        // A conversion takes precedence when both identifiers are set. With neither, it is a plain
        // registration. The named prospect must exist locally or this throws.
        when {
            prospectIdentifier != null -> {
                makeFieldsForProspectConversion(
                    context,
                    clientIdentifier,
                    formCollectionContext,
                    gson,
                    persistence.getProspectByIdentifier(prospectIdentifier)!!
                )
            }
            resubmitProspectIdentifier != null -> {
                // The resubmitted prospect must exist locally, or the !! throws.
                makeFieldsForProspectResubmission(
                    context,
                    clientIdentifier,
                    formCollectionContext,
                    persistence.getProspectByIdentifier(resubmitProspectIdentifier)!!
                )
            }
            else -> makeFieldsForRegistration(
                context,
                clientIdentifier?.let { persistence.getClientByIdentifier(it, null) },
                formCollectionContext,
                gson
            )
        }
    }

    /**
     * Rebuilds a prospect's form from its own group and copies the prospect's saved values into
     * it.
     */
    fun makeFieldsForProspectResubmission(
        context: Context?,
        clientIdentifier: String?,
        formCollectionContext: FormCollectionContext,
        prospect: Prospect
    ) {
        val client = clientIdentifier?.let<String, Client?> { identifier ->
            persistence.getClientByIdentifier(identifier, null)
        }

        // makeFieldsForProspect reads the group from the context, so it must be set before the
        // call.
        formCollectionContext.group = prospect.embedded?.group
        makeFieldsForProspect(context, client, formCollectionContext)

        // keeps existing values if fields match
        formCollectionContext.fieldList.mapNotNull { field ->
            prospect.fields().firstOrNull<FormField>(predicate = { prospectField ->
                prospectField.name == field.name &&
                        prospectField.attributeQid == field.attributeQid
            })?.let { prospectField ->
                var mutatedField = if (field is SecondaryAgentField && prospectField is SecondaryAgentField) {
                    // Secondary agent fields also take the saved user stub list, not only the
                    // value.
                    field.withValueAndUserStubList(
                        userStubs = prospectField.userStubList,
                        newValue = prospectField.value
                    )
                } else {
                    field.withValue(prospectField.value)
                }
                // An identifier that finds no local client means no client prefill happened, so
                // the prospect's stored client value is carried over instead.
                if (clientIdentifier != null && client == null) {
                    mutatedField = mutatedField.withClientValue(prospectField.clientValue)
                }
                mutatedField
            }
        }.forEach { updatedField ->
            formCollectionContext.updateField(updatedField)
        }
        // The prospect's primary user stub becomes the responsible agent; with none, it is set to
        // null.
        formCollectionContext.responsibleAgent = prospect.userStubList?.find { it.isPrimary }
    }

    /**
     * Converts a prospect into a registration form. Unlike resubmission it keeps the context's
     * current group, so fields come from the registration inputs of that group and only fields
     * matching by name and attributeQid take the prospect's values.
     */
    fun makeFieldsForProspectConversion(
        context: Context?,
        clientIdentifier: String?,
        formCollectionContext: FormCollectionContext,
        gson: Gson,
        prospect: Prospect
    ) {
        val client = clientIdentifier?.let<String, Client?> { identifier ->
            persistence.getClientByIdentifier(identifier, null)
        }

        // Builds the registration fields first so the prospect's values can overwrite the matching
        // ones.
        makeFieldsForRegistration(context, client, formCollectionContext, gson)

        formCollectionContext.fieldList.mapNotNull { field ->
            prospect.fields().firstOrNull<FormField>(predicate = { prospectField ->
                prospectField.name == field.name &&
                        prospectField.attributeQid == field.attributeQid
            })?.let { prospectField ->
                var mutatedField = if (field is SecondaryAgentField && prospectField is SecondaryAgentField) {
                    field.withValueAndUserStubList(
                        userStubs = prospectField.userStubList,
                        newValue = prospectField.value
                    )
                } else {
                    field.withValue(prospectField.value)
                }
                // Same fallback as in resubmission: the stored client value is used only when the
                // client identifier finds no local client.
                if (clientIdentifier != null && client == null) {
                    mutatedField = mutatedField.withClientValue(prospectField.clientValue)
                }
                mutatedField
            }
        }.forEach { updatedField ->
            formCollectionContext.updateField(updatedField)
        }
        formCollectionContext.responsibleAgent = prospect.userStubList?.find { it.isPrimary }
    }

    /**
     * Keeps enabled inputs only. Upfront amount inputs also need isExplicitUpfrontAmount; an
     * enabled upfront input with it false is dropped. The group and asyncUuid must be set, or the
     * !! throws.
     */
    fun makeFieldsForAsync(
        context: Context?,
        formCollectionContext: FormCollectionContext,
        inputList: List<RegistrationInput>
    ) = inputList.filter { registrationInput ->
        registrationInput.isEnabled &&
                ((registrationInput is UpfrontAmountRegistrationInput).not() ||
                        (registrationInput as UpfrontAmountRegistrationInput).isExplicitUpfrontAmount)
    }.map { registrationInput ->
        registrationInput.toFieldForAsync(
            group = formCollectionContext.group!!,
            uuid = formCollectionContext.asyncUuid!!,
            context = context
        )
    }

    /**
     * Serializes one UnitSelection per product of the group to JSON. Only preselected entries
     * carry the unit's account number, qid and sync protocol. The first involved unit is the
     * selected one, so an empty list throws.
     */
    fun makeUnitNumbersField(formCollectionContext: FormCollectionContext, gson: Gson): UnitNumbersField {
        val selectedUnit = formCollectionContext.involvedUnitList[0].unit

        return UnitNumbersField(
            false,
            false,
            type = FormType.UNIT_SELECTIONS,
            attributeQid = "unit_numbers",
            name = "Unit Numbers",
            value = gson.toJson(
                formCollectionContext.group
                    ?.embedded
                    ?.products
                    ?.items
                    ?.run {
                        // Set only when the selected unit's product is found in a list of exactly
                        // one product.
                        var singleSelected = false

                        // With products [P, P, Q], a selected unit of product P and
                        // lastSelectedUnitPosition -1, both P entries are preselected, because the
                        // list size 3 makes isMultiCell true and singleSelected stays false. With
                        // position 1, only index 1 is preselected.
                        mapIndexed { index, product ->
                            val isMultiCell = size.orZero() > 1

                            val possiblePosition = formCollectionContext.lastSelectedUnitPosition

                            val preselect = product.qid == selectedUnit?.embedded?.product?.qid &&
                                    (possiblePosition == -1 || index == possiblePosition) &&
                                    !singleSelected

                            UnitSelection(
                                accountNumber = if (preselect) {
                                    selectedUnit.defaultAccountNumber
                                } else {
                                    null
                                },
                                productQid = product.qid,
                                productName = product.name,
                                unitQid = if (preselect) {
                                    selectedUnit.qid
                                } else {
                                    null
                                },
                                syncProtocol = if (preselect) {
                                    // The sync protocol comes from the first involved unit's data,
                                    // matching the selected unit.
                                    formCollectionContext.involvedUnitList[0].unitData.syncProtocol
                                } else {
                                    null
                                }
                            ).also {
                                // Runs after the selection is built, so the flag only affects
                                // later indices.
                                if (product.qid == selectedUnit.embedded?.product?.qid && isMultiCell.not()) {
                                    singleSelected = true
                                }
                            }
                        }
                    }
            )
        )
    }
}
