/*
 * Declares layout resource ID constants for the admin portal and embedded auth activities.
 */
package com.zendevan.android;

public abstract class R$layout {
    public static final int activity_admin_portal = 2131558428;
    public static final int activity_embedded_auth = 2131558429;
}
