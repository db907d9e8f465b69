/*
 * Binds one account row of a list: the constructor looks up the four child views once, and load
 * fills them from an AccountElement each time the holder is bound. Load picks the account-number
 * text by billing type and state, shows or hides the unsynced icon, sets the due chip and routes
 * taps to the caller's listener. Load can run many times on one holder because every branch sets
 * each view it touches.
 */
package za.ui.recycler;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.agent.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import za.cyvevan.AccountElement;
import za.cyvevan.AccountState;
import za.cyvevan.BillingType;
import za.ui.ColoredStatusChip;

class AccountHolder extends DiverseViewHolderBase {
    public final TextView accountNumberTextView;
    public final TextView nameTextView;
    public final ImageView unsyncedIconImageView;
    public final ColoredStatusChip dueWhen;

    public AccountHolder(View accountView, boolean rightAligned) {
        super(accountView);
        nameTextView = accountView.findViewById(R.id.name_text_view);
        accountNumberTextView = accountView.findViewById(R.id.account_number_text_view);
        unsyncedIconImageView = accountView.findViewById(R.id.unsynced_icon);
        dueWhen = accountView.findViewById(R.id.due_when);

        // Only the name view changes; when false, the layout's own alignment is kept.
        if (rightAligned) {
            nameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * Populate this view holder from the given account
     *
     * @param account  the account to load.
     * @param listener the listener to invoke when this view is tapped
     * @param now      the current time as a timestamp
     */
    public void load(final AccountElement account, long now,
              final Function1<? super AccountElement, Unit> listener) {
        Context context = itemView.getContext();
        nameTextView.setText(account.getPresentableName());
        // This check runs first, so a perpetual or rolled-over account shows its total paid even
        // when it also has a payment percentage.
        if (account.getBillingType() == BillingType.PERPETUAL
                || account.getState() == AccountState.ROLLED_OVER) {
            accountNumberTextView.setText(context.getString(
                    R.string.account_number_with_total_paid, account.getAccountNumber(),
                    account.getAccountCurrency().format(account.getTotalPaid().doubleValue())));
        } else if (account.getPaymentPercentage() != null) {
            accountNumberTextView.setText(context.getString(R.string.account_number_with_progress,
                    account.getAccountNumber(), account.getPaymentPercentage().toString()));
        } else {
            accountNumberTextView.setText(account.getAccountNumber());
        }

        // The flag is a nullable object, so it is checked for null before unboxing; null counts
        // the same as no pending job.
        if (account.isAsyncJobPresent() != null && account.isAsyncJobPresent()) {
            unsyncedIconImageView.setVisibility(View.VISIBLE);
        } else {
            unsyncedIconImageView.setVisibility(View.GONE);
        }

        // The chip state and the due text both use the same now, so they describe the same moment.
        dueWhen.initFor(account.computedState(now), false);
        dueWhen.setText(account.computeDueDate(context, now));
        // Each load replaces the previous listener, so a reused holder reports the account it was
        // last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.invoke(account);
            }
        });
    }
}
