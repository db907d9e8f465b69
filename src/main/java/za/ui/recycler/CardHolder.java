/*
 * Base holder for card items that caches the card's title view, looked up once, for subclasses to
 * fill.
 */
package za.ui.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privorix.agent.R;

public abstract class CardHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;

    public CardHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.generic_card_title);
    }
}
