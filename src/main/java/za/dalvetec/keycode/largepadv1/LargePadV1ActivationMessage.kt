/*
 * Builds LargePadV1 activation messages that carry a credit amount as a five-digit payload, using
 * type 0 to add credit and type 1 to set it. The message ID, type, payload and secret key are
 * passed to LargePadV1Message. Message IDs outside 13..65534 throw ActivatorException while the
 * superclass arguments are evaluated, before the superclass is constructed.
 */
package za.dalvetec.keycode.largepadv1

import java.util.Locale

import za.renlenix.ActivatorException

class LargePadV1ActivationMessage(
    msgId: Int,
    typeId: Int,
    payloadString: String,
    secretKey: ByteArray,
) : LargePadV1Message(
    msgId = LargePadV1ActivationMessage.checkId(msgId),
    typeId = typeId,
    data = payloadString,
    secretKey = secretKey
) {

    companion object {

        private fun checkId(id: Int): Int {
            if (id !in 13..65534) {
                throw ActivatorException(message = "unsupported activation message ID")
            }
            return id
        }

        fun addCredit(
            msgId: Int,
            creditToAdd: Int,
            secretKey: ByteArray,
        ): LargePadV1ActivationMessage {
            // Unlike the V0 body, there is no grace-period field: creditToAdd 42 becomes "00042".
            return LargePadV1ActivationMessage(
                msgId = msgId,
                typeId = 0,
                payloadString = String.format(
                    Locale.ENGLISH,
                    "%05d", // 5-chars
                    creditToAdd,
                ),
                secretKey = secretKey
            )
        }

        fun setCredit(
            msgId: Int,
            creditToSet: Int,
            secretKey: ByteArray,
        ): LargePadV1ActivationMessage {
            // Same payload layout as addCredit; only type ID 1 differs.
            return LargePadV1ActivationMessage(
                msgId = msgId,
                typeId = 1,
                payloadString = String.format(
                    Locale.ENGLISH,
                    "%05d", // 5-chars
                    creditToSet,
                ),
                secretKey = secretKey
            )
        }
    }
}
