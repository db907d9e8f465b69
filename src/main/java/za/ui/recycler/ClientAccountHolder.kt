/*
 * Fills one client account card with its product photo, presentable number, state chip and
 * registration time. Views are looked up once when the holder is built, and load rewrites all of
 * them on each rebind so a recycled card keeps nothing from its last account.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import za.PhotoImageLoader
import za.cyvevan.TimeStringType
import za.cyvevan.presentation.Client
import za.zalneren.FileType
import za.ui.ColoredStatusChip

class ClientAccountHolder(
    viewMaker: (Int) -> View
) : DiverseViewHolderBase(viewMaker(com.privorix.agent.R.layout.card_client_element)) {
    private val image = itemView.findViewById<ImageView>(com.privorix.agent.R.id.image)
    private val accountNumber =
        itemView.findViewById<TextView>(com.privorix.agent.R.id.element_identifier)
    private val registrationDate =
        itemView.findViewById<TextView>(com.privorix.agent.R.id.date_text)
    private val chip = itemView.findViewById<ColoredStatusChip>(com.privorix.agent.R.id.chip)

    /**
     * The state is computed against currentTimeProvider at bind time, so the chip shows the state
     * as of that bind and only changes when the row is bound again.
     */
    fun load(
        account: Client.Account,
        currentTimeProvider: () -> Number,
        imageLoader: PhotoImageLoader?
    ) {
        imageLoader?.loadInto(
            null,
            FileType.UNIT_PHOTO,
            image,
            null,
            null,
            account.firstProductImage
        )
        accountNumber.text = account.getPresentableNumber(accountNumber.context)
        val accountState = account.computedState(currentTimeProvider().toLong())
        chip.initFor(accountState, true)
        // A state with no positive string id is shown with the "unknown" label.
        chip.setText(if (accountState.stringId > 0) accountState.stringId else com.privorix.agent.R.string.unknown)
        // A null registration date makes the text null, which clears whatever the recycled card
        // showed before.
        registrationDate.text = account.registrationDate?.getTimeString(
            context = registrationDate.context,
            timeStringType = TimeStringType.REGISTERED_WHEN
        )
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        itemView.setOnClickListener(listener)
    }
}
