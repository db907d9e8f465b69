/*
 * Turns a digit-string header and body into a signed keycode. The constructor derives a six-digit
 * MAC from those digits with SipHash under the secret key, and each instance computes it once and
 * reuses it on every toKeycode call. toKeycode appends the MAC, scrambles the first twelve digits
 * with interleave, then splits the result into gap-separated chunks between a prefix and a suffix.
 * The keycode carries only the first twelve header and body digits plus the MAC, so header and
 * body together must supply at least twelve digits.
 */
package za.dalvetec.keycode.largepadv0

import com.github.norralia.siphash.SipHash
import com.github.norralia.siphash.SipKey

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

abstract class LargePadV0Message(
    private val header: String,
    private val body: String,
    private val secretKey: ByteArray,
) {

    private val mac = generateMac(header, body, secretKey)

    fun toKeycode(
        keyCodePrefix: String,
        keyCodeSuffix: String,
        gap: String,
        chunkSize: Int,
    ): String {
        val keyDigits = header + body + mac
        // interleave the leading digits with the MAC
        val randomized = interleave(keyDigits)
        val sb = StringBuilder()
        var i = 0
        while (i < randomized.length) {
            sb.append(
                randomized.substring(
                    startIndex = i,
                    endIndex = (i + chunkSize).coerceAtMost(randomized.length)
                )
            )
            // No gap follows the last chunk: with 18 digits and chunkSize 3, the check fails at i
            // = 15, so the default output looks like "*123 456 789 012 345 678#".
            if (i < randomized.length - chunkSize) {
                sb.append(gap)
            }
            i += chunkSize
        }
        // The prefix is added only after chunking, so no gap ever separates it from the first
        // chunk.
        return sb.insert(0, keyCodePrefix).append(keyCodeSuffix).toString()
    }

    open fun toKeycode(): String {
        return toKeycode("*", "#", " ", 3)
    }

    companion object {

        // must have 12 items, one per interleaved digit
        private val BASELINE = listOf(2, 3, 4, 6, 1, 5, 4, 8, 7, 9, 6, 1)

        fun generateMac(header: String, body: String, secretKey: ByteArray): String {
            val buffer = ByteBuffer.allocate(header.length + body.length)
            // Each character becomes its digit value as a single byte, so "07" is hashed as the
            // bytes 0 and 7 rather than as character codes.
            header.toCharArray().forEach { buffer.put(Character.getNumericValue(it).toByte()) }
            body.toCharArray().forEach { buffer.put(Character.getNumericValue(it).toByte()) }
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            val siphash = SipHash.digest(SipKey(secretKey), buffer.array())
            // keep the low 32 bits of the digest, then the last 6 decimal digits
            val mac = String.format(Locale.ENGLISH, "%06d", siphash and 0xffffffffL)
            // A low word of 4294967295 formats as "4294967295" and keeps "967295"; a low word of
            // 42 pads to "000042".
            return mac.substring(startIndex = mac.length - 6)
        }

        fun interleave(digits: String): String {
            val mac = digits.substring(startIndex = digits.length - 6)
            val macBuffer = ByteBuffer.allocate(6)
            mac.toCharArray().forEach { macBuffer.put(Character.getNumericValue(it).toByte()) }
            val macBytes = macBuffer.array()

            val digitsBuffer = ByteBuffer.allocate(12)
            // Needs at least twelve characters, each a decimal digit; otherwise substring or toInt
            // throws.
            for (i in 0..11) {
                digitsBuffer.put(digits.substring(startIndex = i, endIndex = i + 1).toInt().toByte())
            }
            val digitsBytes = digitsBuffer.array()
            val result = ByteBuffer.allocate(12)
            // each MAC digit shifts one even digit up and the following odd digit down, modulo 10
            for (i in 0..5) {
                // Example for i = 0: digit 5, MAC digit 7 and BASELINE 2 give (5 + 9) % 10 = 4; on
                // the next line, digit 3 with BASELINE 3 gives ((3 - 10) % 10 + 10) % 10 = 3. The
                // + 10 keeps the result in 0..9.
                result.put(i * 2, ((digitsBytes[i * 2] + (macBytes[i] + BASELINE[i * 2]).toByte()).toByte() % 10).toByte()) // y
                result.put(i * 2 + 1, (((digitsBytes[i * 2 + 1] - (macBytes[i] + BASELINE[i * 2 + 1]).toByte()).toByte() % 10 + 10) % 10).toByte()) // uv
            }
            val sb = StringBuilder()
            // Every result byte is in 0..9, so each one appends as exactly one character.
            result.array().forEach { sb.append(it.toString()) }
            // the last 6-digits is the MAC
            return sb.append(mac).toString()
        }
    }
}
