package za.cyvevan

import com.google.gson.annotations.SerializedName

import za.renlenix.SupportCode

class SupportMetadata(
    /**
     * The code that can be used to determine the reason for the error.
     */
    @SerializedName("error_code")
    val errorCode: String? = null,
    /**
     * This is a more general message indicating the type of error.
     */
    @SerializedName("message")
    private val message: String? = null,
    /**
     * This indicates the exact error.
     */
    @SerializedName("context")
    val context: ValidationContext? = null
) {
    /**
     * The error message suitable for displaying to the user.
     *
     * Uses the context's reason, else the first reason found in 'context.reasonList', else the
     * general message.
     *
     * @return A String containing the message that can be displayed to any User.
     */
    fun getDelegatedReason(): String? {
        // Get any reason from the context field if it exists.
        val reason = context?.reason ?: context?.reasonList?.mapNotNull { it.reason }?.firstOrNull() ?: return message
        // Falls through to message when context is null, has no reason, and its reason list is
        // null, empty or holds only null reasons.
        return reason
    }

    /**
     * Scans only reasonList, not the top-level reason; the checks are case-sensitive substrings in
     * English, Spanish and French, and the first match returns true.
     */
    fun phoneNumberInvalid(): Boolean {
        val reason = context?.reasonList
        if (reason != null) {
            for (validationReason in reason) {
                val message = validationReason.reason
                if (message != null &&
                    (message.contains("phone number") ||
                            message.contains("Número de teléfono") ||
                            message.contains("Numéro de téléphone")))
                    return true
            }
        }
        return false
    }

    /**
     * Compares against codeNumber as a decimal string, top-level code first, then every reason; a
     * null context or null codes never match.
     */
    private fun supportCodeMatches(code: SupportCode): Boolean {
        // See if the top level support code matches
        if (context?.supportCode == code.codeNumber.toString()) return true

        // See if any of the sub-reasons have a support code that matches
        context?.reasonList?.let {
            if (it.any { it.supportCode == code.codeNumber.toString() }) return true
        }

        return false
    }

    /**
     * @return true iff the error carries the SupportCode.ACCOUNT_NOT_PAID_OFF support code, either
     *     at the top level or in one of its reasons.
     */
    fun notUnlockedForRemeter(): Boolean {
        return supportCodeMatches(SupportCode.ACCOUNT_NOT_PAID_OFF)
    }

    /**
     * This returns whether the reason for the error is because the prospect requires approval.
     *
     * @return true if the reason for the error is because the prospect needs approval to join
     *     this group.
     */
    fun requiresProspectApproval(): Boolean {
        // Get any reason from the context field if it exists.
        return context?.reason?.let {
            // Only the top-level reason is read; each check holds one phrase per language, so a
            // new language needs a new clause here and in the similar checks below.
            it.contains("a group that requires approval") ||
                    it.contains("grupo que requiere aprobación") ||
                    it.contains("groupe qui requiert une approbation")
        } ?: false
    }

    /**
     * This returns whether or not the value captured for the client differs from the existing one.
     *
     * @return true iff the reason for the error is because the existing client shows a value
     *     that is different from the one captured.
     */
    fun clientValueMismatch(): Boolean {
        return context?.reason?.let {
            it.contains("Existing client shows") ||
                    it.contains("Le client existant affiche") ||
                    it.contains("El cliente existente muestra")
        } ?: false
    }

    /**
     * True if the server is returning an error indicating a missing permission to edit values
     * from the prospect for the secondary agent input.
     */
    fun requiresProspectEditSecondaryAgentsPermission(): Boolean {
        // The phrase alone is not enough: the reason must also belong to the secondary_agent
        // input. All reasons are scanned; a null or empty list yields false.
        context ?: return false

        var requiresPermission = false
        context.reasonList?.forEach {
            it.reason?.let { reason ->
                if ((reason.contains("permission to edit values from the prospect") && it.inputName == "secondary_agent") ||
                    (reason.contains("permiso para editar valores de la perspectiva") && it.inputName == "secondary_agent") ||
                    (reason.contains("l'autorisation de modifier les valeurs du prospect") && it.inputName == "secondary_agent")) {
                    requiresPermission = true
                }
            }
        }
        return requiresPermission
    }

    /**
     * True if the server is returning an error indicating that there is a mismatch in the number
     * of secondary agents picked vs. the number required.
     * @return True if the server is returning an error indicating that there is a mismatch in the
     *   number of secondary agents picked vs. the number required.
     */
    fun secondaryAgentCountMismatch(): Boolean {
        context ?: return false

        var mismatch = false
        // Matches one phrase, and only on a reason whose input is secondary_agent.
        context.reasonList?.forEach {
            it.reason?.let { reason ->
                if (reason.contains("You must select the required number of secondary agents") && it.inputName == "secondary_agent") {
                    mismatch = true
                }
            }
        }
        return mismatch
    }

    /**
     * Whether the user is trying to supply a unit group that has reached its stock days limit.
     *
     * @return True if this is an error response due to the selected unit group having reached its
     *   stock days limit.
     */
    fun isStockDaysLimit(): Boolean {
        // As with the other top-level checks, a null context or reason gives false rather than an
        // error.
        return context?.reason?.let {
            it.contains("that has reached the stock days limit") ||
                    it.contains("qui a atteint le limite de jours de stock") ||
                    it.contains("que ha alcanzado el límite de días de inventario")
        } ?: false
    }

    /**
     * Whether the user is trying to remit value to a client that has been archived.
     *
     * @return True if this is an error response because the recipient has been archived.
     */
    fun recipientIsArchived(): Boolean {
        return context?.reason?.let {
            it.contains("The selected receiver is archived") ||
                    it.contains("Le destinataire sélectionné est archivé") ||
                    it.contains("El destinatario seleccionado está archivado")
        } ?: false
    }
}
