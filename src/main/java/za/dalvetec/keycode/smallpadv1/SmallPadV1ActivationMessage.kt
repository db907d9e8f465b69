/*
 * Accepts message IDs from 0 to 0xFFFE and type codes from 0 to 2, throwing ActivatorException for
 * anything else before SmallPadV1Message receives them.
 */
package za.dalvetec.keycode.smallpadv1

import za.renlenix.ActivatorException

abstract class SmallPadV1ActivationMessage(
    messageId: Int,
    typeCode: Int,
    body: Int,
    key: ByteArray
) : SmallPadV1Message(
    checkMessageId(messageId),
    checkTypeCode(typeCode),
    body,
    key
) {

    companion object {
        private fun checkMessageId(messageId: Int): Int {
            // 0xFFFF is excluded, so the highest accepted ID is 65534.
            if (messageId < 0 || messageId > 0xFFFE) {
                throw ActivatorException(message = "unsupported activation message ID")
            }
            return messageId
        }

        private fun checkTypeCode(typeCode: Int): Int {
            if (typeCode < 0 || typeCode > 2) {
                throw ActivatorException(message = "unsupported activation message type code")
            }
            return typeCode
        }
    }

}
