/*
 * Encodes a message ID and body, checked by a 12-bit SipHash MAC, into a keycode of 14 digits from
 * 2 to 5. The constructor computes the MAC once. toKeycode packs the ID and body into 16 bits,
 * masks them and interleaves them with the MAC into 28 bits, then writes them as two-bit digits,
 * most significant first.
 */
package za.dalvetec.keycode.smallpadv0

import com.github.norralia.siphash.SipHash
import com.github.norralia.siphash.SipKey

import java.nio.ByteBuffer

import za.calnovan.BitUtils

abstract class SmallPadV0Message(
    private val messageId: Int,
    private val body: Int,
    key: ByteArray
) {

    companion object {

        /**
         * The payload is the ID's low byte followed by the body's high and low bytes; ushr 52
         * keeps the digest's top 12 bits, so the result lies in 0..4095.
         */
        fun generateMac(messageId: Int, body: Int, key: ByteArray): Int {
            val payloadBuffer = ByteBuffer.allocate(3)
            payloadBuffer.put(messageId.toByte())
            payloadBuffer.put(((body and 0xFF00) shr 8).toByte())
            payloadBuffer.put((body and 0xFF).toByte())

            val mac = SipHash.digest(
                SipKey(key),
                payloadBuffer.array()
            )

            return (mac ushr 52).toInt()
        }

        /**
         * The body bytes are XORed with the first two mask bytes; the output holds MAC bits 0-11,
         * then the 16 masked body bits, with the last byte using only its low nibble.
         */
        fun interleave(bodyBits: ByteArray, macBits: ByteArray): ByteArray {
            val interleavingMask = BitUtils.pseudorandomBits(macBits, 16)
            val maskedBody = ByteBuffer.allocate(2)
                .put((bodyBits[0].toLong() xor interleavingMask[0].toLong()).toByte())
                .put((bodyBits[1].toLong() xor interleavingMask[1].toLong()).toByte())
                .array()

            val result = ByteBuffer.allocate(4)
            result.put(macBits[0])
            result.put(((macBits[1].toLong() and 0xFL) or ((maskedBody[0].toLong() shl 4) and 0xF0L)).toByte())
            result.put((((maskedBody[0].toLong() and 0xF0L) shr 4) or ((maskedBody[1].toLong() and 0xFL) shl 4)).toByte())
            result.put(((maskedBody[1].toLong() and 0xF0L) shr 4).toByte())

            return result.array()
        }

    }

    private val mac = generateMac(messageId, body, key)

    fun macBits(): ByteArray {
        return ByteBuffer.allocate(2)
            .put((mac and 0xFF).toByte())
            .put(((mac shr 8) and 0xF).toByte())
            .array()
    }

    /**
     * The first byte is body bits 0-7; the second is ID bits 0-6 shifted up by one, with body bit
     * 8 at the bottom. For example, ID 3 and body 0x1FF give 0xFF and 0x07.
     */
    fun messageAndBodyBits(): ByteArray {
        return ByteBuffer.allocate(2)
            .put((body and 0xFF).toByte())
            .put(((messageId shl 1) and 0xFF or ((body shr 8) and 0b1)).toByte())
            .array()
    }

    fun toKeycode(prefix: String, separator: String, groupSize: Int): String {
        val interleavedBits = interleave(
            messageAndBodyBits(),
            macBits()
        )

        val keycodeBuffer = ByteBuffer.allocate(14)

        // Each byte splits into four two-bit digits, least significant first; the last byte adds
        // only two more, giving 14 in total.
        for (i in 0..2) {
            val byte = interleavedBits[i].toLong()
            keycodeBuffer.put((byte and 0b11).toByte())
            keycodeBuffer.put(((byte shr 2) and 0b11).toByte())
            keycodeBuffer.put(((byte shr 4) and 0b11).toByte())
            keycodeBuffer.put(((byte shr 6) and 0b11).toByte())
        }

        val byte = interleavedBits[3].toLong()
        keycodeBuffer.put((byte and 0b11).toByte())
        keycodeBuffer.put(((byte shr 2) and 0b11).toByte())

        val keycodeBytes = keycodeBuffer.array()

        val buffer = StringBuilder()
        buffer.append(prefix)
        var counter = 0
        // Reversing emits the most significant digit first; length minus counter counts only
        // non-separator characters when the separator is a single character.
        for (i in keycodeBytes.indices.reversed()) {
            if ((buffer.length - counter) % groupSize == 0) {
                buffer.append(separator)
                counter++
            }
            buffer.append("" + (keycodeBytes[i] + 2))
        }

        return buffer.toString()
    }

    /**
     * Gives the prefix plus two digits, then four groups of three, shaped like "1dd ddd ddd ddd
     * ddd".
     */
    open fun toKeycode(): String = toKeycode("1", " ", 3)

}
