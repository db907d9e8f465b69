/*
 * Turns a day count into the activation body, in one-day steps up to 180 days and three-day steps
 * up to 405 days.
 */
package za.dalvetec.keycode.smallpadv0

import za.renlenix.ActivatorException

class SmallPadV0AddCreditMessage(messageId: Int, days: Int, key: ByteArray) :
    SmallPadV0ActivationMessage(
        messageId, generateBody(days), key
    ) {

    companion object {

        fun generateBody(days: Int): Int {
            val body: Int
            when {
                days in 1..180 -> {
                    body = days - 1
                }
                days in 181..405 -> {
                    // For example, 181 to 183 days give 180 and 405 days give 180 + 74 = 254,
                    // which leaves 255 for Int.MAX_VALUE.
                    body = 180 + ((days - 181) / 3)
                }
                days == Int.MAX_VALUE -> {
                    body = 255
                }
                else -> {
                    throw ActivatorException(message = "unsupported number of days")
                }
            }
            return body
        }

    }

}
