package za.dalvetec.keycode.smallpadv1

import com.github.norralia.siphash.SipHash
import com.github.norralia.siphash.SipKey

import java.nio.ByteBuffer
import java.nio.ByteOrder

import za.dalvetec.keycode.smallpadv0.SmallPadV0Message

/**
 * Version 1 of the small-pad code: the MAC covers the whole 16-bit message ID and the type code;
 * the code carries the body, the type code and the low 6 bits of the ID, packed and written like
 * version 0 ("1dd ddd ddd ddd ddd", digits 2..5).
 */
abstract class SmallPadV1Message(
    private val messageId: Int,
    private val typeCode: Int,
    private val body: Int,
    key: ByteArray
) {

    companion object {

        /**
         * Hashes the ID as two big-endian bytes, then the type code and the body byte; the top 12
         * SipHash bits give a MAC of 0..4095.
         */
        fun generateMac(messageId: Int, typeCode: Int, body: Int, key: ByteArray): Int {
            val payload = ByteBuffer.allocate(4)
                .putShort(messageId.toShort())
                .put(typeCode.toByte())
                .put(body.toByte())
                .array()
            return (SipHash.digest(SipKey(key), payload) ushr 52).toInt()
        }
    }

    private val mac = generateMac(messageId, typeCode, body, key)

    fun toKeycode(): String {
        // 16 payload bits: the body byte, then type code (2 bits) over the ID's low 6 bits
        val payloadBits = byteArrayOf(body.toByte(), ((typeCode shl 6) or (messageId and 0x3F)).toByte())
        val macBits = byteArrayOf((mac and 0xFF).toByte(), ((mac shr 8) and 0xF).toByte())
        // 28 bits, least significant byte first, as 14 two-bit digits, most significant first
        val bits = ByteBuffer.wrap(SmallPadV0Message.interleave(payloadBits, macBits))
            .order(ByteOrder.LITTLE_ENDIAN).int
        val digits = (13 downTo 0).joinToString("") { (((bits ushr (2 * it)) and 0b11) + 2).toString() }
        return ("1$digits").chunked(3).joinToString(" ")
    }
}
