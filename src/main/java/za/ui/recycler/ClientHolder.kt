/*
 * Fills one client row in a recycler list, either from a Client together with the search form's
 * fields or from a PortfolioClient. Both paths write the name view, up to three secondary text
 * slots and an account chip strip, then replace the row's click listener. In the Client path, each
 * field's search value is shown in bold, case-insensitively, inside the matching displayed text.
 * Account strips show at most two state-colored chips plus a gray count chip for the rest.
 */
package za.ui.recycler

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import za.PhoneFormatter
import za.miratra.IntUtils
import za.cyvevan.Account
import za.cyvevan.AccountState
import za.cyvevan.Client
import za.cyvevan.presentation.PortfolioClient
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.ui.ColoredStatusChip
import android.text.TextUtils
import java.util.Locale
import kotlin.math.min

/**
 * Binds one client row. Both load overloads fill the same views. The portfolio overload does not
 * reset slots 1 and 2, nor the accounts when its list is null, so each caller keeps to one overload.
 */
class ClientHolder(viewMaker: (Int) -> View): DiverseViewHolderBase(viewMaker(R.layout.row_client)) {
    private val nameView: TextView = itemView.findViewById(R.id.name_text_view)
    /**
     * Three fixed slots indexed 0 to 2; setSearchableField rejects any other index with
     * IndexOutOfBoundsException.
     */
    private val searchableFieldViews: Array<TextView> = arrayOf(
            itemView.findViewById(R.id.text_0),
            itemView.findViewById(R.id.text_1),
            itemView.findViewById(R.id.text_2)
    )
    private val accountNumberContainer: LinearLayout = itemView.findViewById(R.id.account_number_container)

    fun load(client: Client,
             hubCountryCode: String,
             isRtl: Boolean,
             onSelected: (Client) -> Unit,
             searchableFields: List<FormField>) {
        // Only the first CUSTOMER_NAME field is used; with no such field the query is null and the
        // name is shown without bold.
        val nameField = searchableFields.firstOrNull { it.type == FormType.CUSTOMER_NAME }
        val query = nameField?.delegatedValue
        setName(boldMatchingText(client.name, query))

        // Slots are filled in field order, and a field whose attribute the client lacks is skipped
        // without using up a slot, so later fields move up.
        val nonNameFields = searchableFields.filter { it.type != FormType.CUSTOMER_NAME }
        var searchableFieldIndex = 0
        nonNameFields.forEach {
            val field = it
            val attribute = client.attributeByQid(field.attributeQid) ?: return@forEach
            val maybePresentableFieldValue = attribute.value
            var fieldQuery = field.delegatedValue
            // For phone fields the typed query goes through PhoneFormatter.fromHubToE164 before
            // matching, so the bold compares the converted query with the stored attribute value.
            if (field.type?.isPhone == true) {
                fieldQuery = PhoneFormatter(itemView.context, hubCountryCode).fromHubToE164(fieldQuery)
            }
            // isRtl is passed as false here, so this overload never forces left-to-right direction
            // on these slots.
            setSearchableField(
                    searchableFieldIndex,
                    boldMatchingText(maybePresentableFieldValue, fieldQuery),
                    false)
            searchableFieldIndex++
        }
        // Hides slots left over from a previous bind: with one filled slot, indices 1 and 2 are
        // hidden; with three filled, the range 3..2 is empty and nothing changes.
        for (index in searchableFieldIndex..2) setSearchableField(index, null, false)

        /**
         * Account list
         */
        (client.embedded?.accounts?.items ?: emptyList()).let {
            // A client without embedded accounts gets an empty list, which clears and hides the
            // strip instead of leaving a recycled row's chips in place.
            setAccountNumberList(it, isRtl)
        }

        // Replaces any listener from an earlier bind, so a click reports the client bound last.
        itemView.setOnClickListener { onSelected.invoke(client) }
    }

    /**
     * Puts the phone in slot 0, forced to left-to-right direction when isRtl is true.
     */
    fun load(isRtl: Boolean, portfolioClient: PortfolioClient, onSelected: (PortfolioClient) -> Unit) {
        setName(portfolioClient.clientName)
        setPhone(portfolioClient.clientPhone, isRtl)
        portfolioClient.accountList?.let {
            setPortfolioClientAccountNumberList(it, isRtl)
        }
        itemView.setOnClickListener { onSelected.invoke(portfolioClient) }
    }

    private fun setName(name: CharSequence?) {
        if (name == null || name.isEmpty()) {
            // INVISIBLE rather than GONE keeps the name's space in the layout; the previous text
            // is not cleared, only hidden.
            nameView.visibility = View.INVISIBLE
        } else {
            nameView.visibility = View.VISIBLE
            nameView.text = name
        }
    }

    private fun setPhone(phone: CharSequence?, isRtl: Boolean) {
        setSearchableField(0, phone, isRtl)
    }

    /**
     * A null or empty value hides the slot with GONE, so the remaining slots close up. In RTL
     * layouts a shown value is forced to left-to-right text direction.
     */
    private fun setSearchableField(index: Int, value: CharSequence?, isRtl: Boolean) {
        if (index < 0 || index > 2) {
            throw IndexOutOfBoundsException()
        }
        if (value == null || value.isEmpty()) {
            searchableFieldViews[index].visibility = View.GONE
        } else {
            searchableFieldViews[index].visibility = View.VISIBLE
            searchableFieldViews[index].text = value

            if (isRtl) {
                searchableFieldViews[index].textDirection = View.TEXT_DIRECTION_LTR
            }
        }
    }

    private fun setAccountNumberList(accounts: List<Account>, isRtl: Boolean) {
        // Cleared first because the holder is reused across rows, and chips from an earlier bind
        // would otherwise pile up.
        accountNumberContainer.removeAllViews()
        if (accounts.isEmpty()) {
            accountNumberContainer.visibility = View.GONE
        }
        else {
            accountNumberContainer.visibility = View.VISIBLE
            var i = 0
            // Example: five accounts give chips for indices 0 and 1, then a "+3" chip; two or
            // fewer accounts give no count chip.
            while (i < min(2, accounts.size)) {
                val account = accounts[i]
                // State is evaluated against the current time when the row is bound, so it is only
                // refreshed on the next bind.
                val state = account.computedState(System.currentTimeMillis())
                val number = account.getPresentableNumber(accountNumberContainer.context)
                accountNumberContainer.addView(getAccountChip(state, number, isRtl))
                i += 1
            }
            if (accounts.size > 2) {
                accountNumberContainer.addView(getMoreAccountsChip(accounts.size - 2))
            }
        }
    }

    /**
     * Same layout rule as setAccountNumberList, applied to PortfolioClient.Account items: clear,
     * hide when empty, two chips, then a count chip.
     */
    private fun setPortfolioClientAccountNumberList(accounts: List<PortfolioClient.Account>, isRtl: Boolean) {
        accountNumberContainer.removeAllViews()
        if (accounts.isEmpty()) {
            accountNumberContainer.visibility = View.GONE
        }
        else {
            accountNumberContainer.visibility = View.VISIBLE
            var i = 0
            while (i < min(2, accounts.size)) {
                val account = accounts[i]
                accountNumberContainer.addView(getAccountChip(account.computedState(System.currentTimeMillis()),
                        account.getPresentableNumber(accountNumberContainer.context), isRtl))
                i += 1
            }
            if (accounts.size > 2) {
                accountNumberContainer.addView(getMoreAccountsChip(accounts.size - 2))
            }
        }
    }

    private fun getAccountChip(state: AccountState, number: String, isRtl: Boolean): ColoredStatusChip {
        val inflater = accountNumberContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // Inflated without a parent; the caller's addView attaches it to the container.
        val chip = inflater.inflate(R.layout.chip_account, null) as ColoredStatusChip
        chip.initFor(state, true)
        chip.text = number

        if (isRtl) {
            chip.textDirection = View.TEXT_DIRECTION_LTR
        }
        return chip
    }

    /**
     * Reuses the account chip layout but restyles it as a neutral count: 4 dp start padding, no
     * text start padding, light gray background and dark gray text, with no initFor state styling.
     */
    private fun getMoreAccountsChip(remainingAccounts: Int): ColoredStatusChip {
        val inflater = accountNumberContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val chip = inflater.inflate(R.layout.chip_account, null) as ColoredStatusChip

        val context = chip.context
        chip.setChipStartPadding(IntUtils.getDpToPx(4).toFloat())
        chip.setTextStartPadding(0.0f)
        chip.setChipBackgroundColor(ColorStateList.valueOf(ResourcesCompat.getColor(
                context.resources,
                R.color.gray_lightest,
                context.theme)))
        chip.setTextColor(ResourcesCompat.getColor(context.resources, R.color.gray_dark, context.theme))
        // Formatted with the default locale, so the digits follow the device locale.
        chip.text = String.format(Locale.getDefault(), "+%d", remainingAccounts)
        return chip
    }

    /**
     * Returns checkedText with each non-overlapping, case-insensitive occurrence of pattern set in
     * bold, scanning left to right. A null text gives an empty string, which setName treats as
     * missing and hides.
     */
    private fun boldMatchingText(checkedText: String?, pattern: String?): SpannableString {
        if (checkedText == null) {
            return SpannableString("")
        }
        val result = SpannableString(checkedText)

        // An empty pattern matches nowhere and would never advance the scan
        if (pattern == null || pattern.isEmpty()) {
            return result
        }

        var i = 0
        while (i < checkedText.length) {
            // A comparison starts only when enough characters remain for a whole match.
            if (checkedText.length - i >= pattern.length) {
                val subString = checkedText.subSequence(i, i + pattern.length)
                // Both sides are lowercased with the default locale, which makes the match
                // case-insensitive.
                if (TextUtils.equals(pattern.lowercase(Locale.getDefault()),
                                subString.toString().lowercase(Locale.getDefault()))) {
                    result.setSpan(
                            StyleSpan(Typeface.BOLD),
                            i,
                            i + pattern.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // After a match the scan jumps past it, so overlaps are not bolded: in
                    // "banana" with "ana", indices 1 to 4 are bold and the occurrence starting at
                    // 3 is skipped.
                    i += pattern.length
                    continue
                }
            }
            i++
        }

        return result
    }
}
