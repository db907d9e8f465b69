package za.dalvetec.keycode.largepadv1

import java.util.Locale

import za.dalvetec.keycode.largepadv0.LargePadV0Message

/**
 * Version 1 of the large-pad code: type (1 digit), message ID (5 digits) and data (5 digits), then
 * the 6-digit MAC of those 11 digits, computed as in version 0. The 17 digits are shown in groups
 * of three between "*" and "#": "*ddd ddd ddd ddd ddd dd#".
 */
abstract class LargePadV1Message(
    msgId: Int,
    typeId: Int,
    data: String,
    secretKey: ByteArray,
) {

    private val header = String.format(Locale.ENGLISH, "%01d%05d", typeId, msgId)

    private val mac = LargePadV0Message.generateMac(header, data, secretKey)

    private val digits = header + data + mac

    fun toKeycode(): String = digits.chunked(3).joinToString(" ", prefix = "*", postfix = "#")
}
