/*
 * Models a payment body with embedded account and activations, an effective time and an amount,
 * mapped to JSON keys.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.Activation

class Payment(
        @SerializedName("_embedded") val embedded: Embedded?,
        @SerializedName("effective_when") private val effectiveWhen: Iso8601Value?,
        @SerializedName("amount") private val amount: DecimalValue?) {

    /**
     * Builds a payment for one activation. It uses the activation's embedded account, or null when
     * embedded is null, a one-item activations page, and the amount string wrapped in
     * DecimalValue.
     */
    constructor(activation: Activation, effectiveWhen: Iso8601Value, amount: String)
            : this(Embedded(activation.embedded?.account, BasePage(listOf(activation))), effectiveWhen, DecimalValue(amount))

    class Embedded(
            @SerializedName("za:account") val account: Account?,
            @SerializedName("za:activations") val activations: BasePage<Activation>?,
            @SerializedName("za:user_transaction") val transaction: Transaction? = null,
            @SerializedName("za:balances") val balances: Balances? = null)
}
