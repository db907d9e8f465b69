package com.rennezo.libcamera;

/**
 * Declares one layout resource ID constant, component_scanner, in a static holder class.
 */
public abstract class R$layout {
    public static final int component_scanner = 2131558456;
}
