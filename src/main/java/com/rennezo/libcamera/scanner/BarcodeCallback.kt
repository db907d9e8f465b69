package com.rennezo.libcamera.scanner

/**
 * Callback used to return barcode result when one is detected.
 */
interface BarcodeCallback {
    /**
     * Takes the barcode as a String, whereas BarcodeAnalyzer's callback receives the ZXing Result.
     */
    fun barcodeResult(barcode: String)
}
