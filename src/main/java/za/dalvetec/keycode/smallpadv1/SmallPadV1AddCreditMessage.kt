/*
 * Builds a type-code-0 V1 activation, reusing the V0 day-to-body mapping and its range check.
 */
package za.dalvetec.keycode.smallpadv1

import za.dalvetec.keycode.smallpadv0.SmallPadV0AddCreditMessage

class SmallPadV1AddCreditMessage(messageId: Int, days: Int, key: ByteArray) :
    SmallPadV1ActivationMessage(
        messageId, 0, SmallPadV0AddCreditMessage.generateBody(days), key
    ) {

    companion object

}
