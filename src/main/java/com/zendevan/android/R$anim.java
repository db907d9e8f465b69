/*
 * Declares animation resource ID constants for a fade-in and a fade-out.
 */
package com.zendevan.android;

public abstract class R$anim {
    public static final int fadein = 2130771996;
    public static final int fadeout = 2130771997;
}
