/*
 * Declares one attribute resource ID, recyclerViewStyle, as a compile-time integer constant.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static final int recyclerViewStyle = 2130969489;
}
