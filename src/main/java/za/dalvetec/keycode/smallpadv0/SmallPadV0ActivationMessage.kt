/*
 * Rejects activation message IDs outside 0 to 0b1111101 (125) with an ActivatorException before
 * the base message constructor uses them to compute the MAC.
 */
package za.dalvetec.keycode.smallpadv0

import za.renlenix.ActivatorException

abstract class SmallPadV0ActivationMessage(messageId: Int, body: Int, key: ByteArray) :
    SmallPadV0Message(checkMessageId(messageId), body, key) {

    companion object {
        private fun checkMessageId(messageId: Int): Int {
            if (messageId < 0 || messageId > 0b1111101) {
                throw ActivatorException(message = "unsupported activation message ID")
            }
            return messageId
        }
    }

}
