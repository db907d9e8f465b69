/*
 * Packs bit runs most-significant first into bytes, holding the unfinished byte in an int and
 * flushing each completed byte to an in-memory stream.
 */
package com.rennezo.libcable

import java.io.ByteArrayOutputStream
import kotlin.math.min

class BitOutputStream {
    private var byteBuffer = 0
    private var bitsWritten = 0
    private val byteStream = ByteArrayOutputStream(32)

    /**
     * Pads a pending partial byte with zero low bits in a copy, so the buffered state stays intact
     * and writing can continue afterwards.
     */
    fun toByteArray(): ByteArray {
        var stream = byteStream
        val availableBits = bitsWritten % 8
        if (availableBits > 0) {
            stream = ByteArrayOutputStream(byteStream.size() + 1)
            byteStream.writeTo(stream)
            stream.write(byteBuffer shl (8 - availableBits))
        }
        return stream.toByteArray()
    }

    fun write(source: Byte, sourceBitCount: Int) {
        val availableBits = bitsWritten % 8
        val n = min(8 - availableBits, sourceBitCount)
        bitsWritten += sourceBitCount
        // The top sourceBitCount bits of source are the payload and n of them fill the current
        // byte; with 3 bits pending and 6 given, n is 5, the byte flushes and 1 bit carries over.
        byteBuffer = (byteBuffer shl n) or ((source.toInt() and 0xFF) shr (8 - n))
        if (availableBits + n == 8) byteStream.write(byteBuffer).also {
            // Keep the taken bits of source right-aligned so the bits that did not fit stay in its
            // low bits for the next byte.
            byteBuffer = (source.toInt() and 0xFF) shr (8 - sourceBitCount)
        }
    }

    fun write(source: ByteArray, sourceBitCount: Int) {
        var bitCount = sourceBitCount
        var i = 0
        while (bitCount > 0) {
            // Every byte but the last contributes 8 bits; for 12 bits, byte 0 gives 8 and the top
            // 4 bits of byte 1 follow.
            write(source[i], min(bitCount, 8))
            bitCount -= 8
            i++
        }
    }
}
