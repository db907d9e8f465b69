/*
 * Declares three color resource ID constants for the camera tooltip and the viewfinder.
 */
package com.rennezo.libcamera;

public abstract class R$color {
    public static final int camera_tooltip_background = 2131099703;
    public static final int viewfinder_laser = 2131100489;
    public static final int viewfinder_mask = 2131100490;
}
