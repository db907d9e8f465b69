/*
 * Reads bits most-significant first from a byte array, keeping the bit position across calls, and
 * repacks each run into left-aligned bytes through BitOutputStream.
 */
package com.rennezo.libcable

import kotlin.math.min

class BitInputStream(private val source: ByteArray) {
    private var readBitCount = 0

    fun read(bitCount: Int): ByteArray {
        val bos = BitOutputStream()
        var inputBitCount = bitCount
        while (inputBitCount > 0) {
            val available = 8 - (readBitCount % 8)
            val n = min(inputBitCount, available)
            bos.write((source[readBitCount / 8].toInt() shl (8 - available)).toByte(), n)
            inputBitCount -= n
            readBitCount += n
        }
        return bos.toByteArray()
    }
}
