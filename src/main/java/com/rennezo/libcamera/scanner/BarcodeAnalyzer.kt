/*
 * Analyses camera frames for CODE_128, Data Matrix and QR codes. Each frame becomes a bitmap and
 * is rotated by its rotation degrees. It is then cropped to the overlay rectangle, scaled from
 * preview size to bitmap size. Decoding runs in a new IO coroutine, and any result reaches the
 * callback on the main thread. The frame is closed when analyze returns, so the coroutine works
 * only on the cropped bitmap.
 */
package com.rennezo.libcamera.scanner

import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import com.rennezo.libcamera.extensions.rotate
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeAnalyzer(
    private val previewView: PreviewView,
    private val overlay: ScannerOverlayView,
    private val onBarcodeDetected: (Result) -> Unit,
) : ImageAnalysis.Analyzer {
    private val formats: List<BarcodeFormat> =
        listOf(
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.QR_CODE,
        )

    private val decoder = createDecoder()

    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.use {
            val bitmap =
                imageProxy.toBitmap()
                    .rotate(imageProxy.imageInfo.rotationDegrees)
                    .cropToCaptureRect()

            CoroutineScope(Dispatchers.IO).launch {
                scanWithZXing(bitmap)?.let { result ->
                    withContext(Dispatchers.Main) {
                        onBarcodeDetected(result)
                    }
                }
            }
        }
    }

    // Maps the overlay rectangle from view coordinates to bitmap coordinates and crops to it.
    private fun Bitmap.cropToCaptureRect(): Bitmap {
        val captureRect = overlay.overlayRect
        // The scale maps view pixels to bitmap pixels: with a 1080-wide bitmap and a 540-wide
        // preview, an overlay left edge of 100 becomes 200.
        val scaleX = this.width.toFloat() / previewView.width
        val scaleY = this.height.toFloat() / previewView.height

        return Bitmap.createBitmap(
            this,
            (captureRect.left * scaleX).toInt(),
            (captureRect.top * scaleY).toInt(),
            (captureRect.width() * scaleX).toInt(),
            (captureRect.height() * scaleY).toInt(),
        )
    }

    private fun scanWithZXing(bitmap: Bitmap): Result? {
        val intArray = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(intArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        val source = RGBLuminanceSource(bitmap.width, bitmap.height, intArray)
        // ZXing throws when it finds no code, so every exception here means no result.
        return try {
            decoder.decode(source)
        } catch (e: Exception) {
            null
        }
    }

    private fun createDecoder(): Decoder {
        val reader = MultiFormatReader()
        // Only these three formats are passed as POSSIBLE_FORMATS, which limits what the reader
        // tries to decode.
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
        return Decoder(reader)
    }
}
