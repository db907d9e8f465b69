package com.rennezo.libcamera;

/**
 * Declares one drawable resource ID constant, ic_info_icon_hollow, in a static holder class.
 */
public abstract class R$drawable {
    public static final int ic_info_icon_hollow = 2131230953;
}
