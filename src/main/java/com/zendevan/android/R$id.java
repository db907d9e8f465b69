/*
 * Declares view ID constants for the admin portal and custom web views, an embedded auth root and
 * loaders.
 */
package com.zendevan.android;

public abstract class R$id {
    public static final int admin_portal_loader = 2131361900;
    public static final int admin_portal_webview = 2131361902;
    public static final int custom_webview = 2131362069;
    public static final int embedded_auth_root = 2131362150;
    public static final int loaderContainer = 2131362325;
}
