/*
 * Decodes one luminance frame with a MultiFormatReader: the source is binarized with
 * HybridBinarizer, and a miss yields null.
 */
package com.rennezo.libcamera.scanner

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class Decoder(private val reader: MultiFormatReader) {
    fun decode(source: LuminanceSource): Result? {
        try {
            return reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
        } finally {
            // Runs after every attempt, including a hit, a miss or an uncaught exception.
            reader.reset()
        }
        return null
    }
}
