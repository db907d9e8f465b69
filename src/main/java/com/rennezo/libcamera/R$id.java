package com.rennezo.libcamera;

/**
 * Declares view ID constants for the scanner focus ring, the barcode surface and the overlay.
 */
public abstract class R$id {
    public static final int scanner_focus_ring = 2131362637;
    public static final int zxing_barcode_surfaceX = 2131362957;
    public static final int zxing_scanner_overlay = 2131362965;
}
