/*
 * Lists the situations a screen can be created for and groups them through boolean flags that
 * callers test instead of comparing single values. The groups overlap: each qualifying-unit
 * context also belongs to the prospect or registration group. STOCK_DETAILS counts as a generic
 * note rather than as stock. toQualifying maps a starting context to the qualifying-unit context
 * that follows it.
 */
package za.ui

enum class FragmentCreationContext {
    ACCOUNT_NOTE,
    ADD_STOCK,
    CLIENT_EDIT,
    EDIT_CLIENT_FIELD,
    EXISTING_ACCOUNT,
    EXISTING_PROSPECT,
    ORDER,
    PAYMENT,
    PAYMENT_CONFIRM,
    PROSPECT,
    PROSPECT_CONFIRM,
    PROSPECT_QUALIFYING_UNIT,
    REGISTRATION,
    REGISTRATION_CONFIRM,
    REGISTRATION_MORE_UNITS,
    REGISTRATION_RESET_APPLY,
    REGISTRATION_QUALIFYING_UNIT,
    REPLACEMENT,
    REPLACEMENT_CONFIRM,
    SEND_STOCK,
    STOCK_DETAILS,
    TASK,
    TASK_CONFIRM,
    TASK_CLOSE,
    TASK_EDIT,
    TASK_NOTE,
    TASK_REOPEN,
    CONVERSION_QUALIFYING_UNIT,
    UNKNOWN,
    UPDATE_CONDITION_CONFIRM,
    VIEW_PRODUCTS,
    WAITING_FOR_PAYMENT;

    /**
     * Each flag builds a fresh list on every read and checks whether this value is in it.
     */
    val isGenericNote get() =
            listOf(ACCOUNT_NOTE, STOCK_DETAILS, UPDATE_CONDITION_CONFIRM).contains(this)

    val isReplacement get() =
            listOf(REPLACEMENT, REPLACEMENT_CONFIRM).contains(this)

    val isTask get() =
            listOf(TASK, TASK_CONFIRM, TASK_CLOSE, TASK_EDIT, TASK_NOTE, TASK_REOPEN).contains(this)

    val isRegistration get() =
            listOf(REGISTRATION, REGISTRATION_CONFIRM, REGISTRATION_MORE_UNITS, REGISTRATION_RESET_APPLY,
                    REGISTRATION_QUALIFYING_UNIT, CONVERSION_QUALIFYING_UNIT, WAITING_FOR_PAYMENT).contains(this)

    val isProspect get() =
            listOf(PROSPECT_QUALIFYING_UNIT, PROSPECT, PROSPECT_CONFIRM).contains(this)

    val isQualifyingUnit get() =
            listOf(PROSPECT_QUALIFYING_UNIT, REGISTRATION_QUALIFYING_UNIT, CONVERSION_QUALIFYING_UNIT).contains(this)

    /**
     * REGISTRATION and REGISTRATION_MORE_UNITS both lead to REGISTRATION_QUALIFYING_UNIT, while
     * REGISTRATION_CONFIRM leads to CONVERSION_QUALIFYING_UNIT. Every other context, the
     * qualifying ones included, gives null.
     */
    val toQualifying: FragmentCreationContext? get() = when (this) {
        FragmentCreationContext.PROSPECT -> PROSPECT_QUALIFYING_UNIT
        FragmentCreationContext.REGISTRATION -> FragmentCreationContext.REGISTRATION_QUALIFYING_UNIT
        FragmentCreationContext.REGISTRATION_CONFIRM -> FragmentCreationContext.CONVERSION_QUALIFYING_UNIT
        FragmentCreationContext.REGISTRATION_MORE_UNITS -> FragmentCreationContext.REGISTRATION_QUALIFYING_UNIT
        else -> null
    }

    val isStock get() =
            listOf(ADD_STOCK, SEND_STOCK).contains(this)

    val isEditOrConfirm get() =
            listOf(EDIT_CLIENT_FIELD, PROSPECT_CONFIRM, REGISTRATION_CONFIRM).contains(this)

}
