/*
 * Maps a creation context and an optional form-collection context to the string resource for a
 * toolbar title.
 */
package za.ui.fragment.sync

import com.privorix.agent.R

import za.cyvevan.FormCollectionContext
import za.ui.FragmentCreationContext

interface ToolbarTitleMaker {
    /**
     * The first matching branch wins, so order matters: a prospect resubmission overrides any
     * context, and a context that is both a task and a registration gets new_task because isTask
     * is checked first. A null context without a resubmission falls through to R.string.error.
     */
    fun getTitle(context: FragmentCreationContext?, formCollectionContext: FormCollectionContext? = null): Int = when {
        formCollectionContext?.isProspectResubmission == true -> R.string.resubmit_prospect
        context == FragmentCreationContext.PAYMENT -> R.string.add_payment
        context == FragmentCreationContext.EXISTING_ACCOUNT -> R.string.existing_account
        context == FragmentCreationContext.EDIT_CLIENT_FIELD -> R.string.edit_client
        context?.isTask == true -> R.string.new_task
        context?.isRegistration == true -> R.string.new_account
        context?.isProspect == true -> R.string.card_new_prospect_title
        context?.isReplacement == true -> R.string.fragment_replace_title
        context == FragmentCreationContext.ADD_STOCK -> R.string.add_stock_title
        context == FragmentCreationContext.SEND_STOCK -> R.string.send_stock_title
        context == FragmentCreationContext.ORDER -> R.string.order_fulfillment
        else -> R.string.error
    }
}
