/*
 * Declares dimension resource ID constants for the camera tooltip text, the viewport outline and
 * spacing.
 */
package com.rennezo.libcamera;

public abstract class R$dimen {
    /**
     * Each value is a resource ID, not a size; the actual dimension comes from resolving the ID
     * through Resources.
     */
    public static final int camera_tooltip_text_size = 2131165273;
    public static final int camera_viewport_corner_radius = 2131165274;
    public static final int camera_viewport_oval_horizontal_padding = 2131165275;
    public static final int camera_viewport_oval_vertical_padding = 2131165276;
    public static final int camera_viewport_stroke_dash_gap = 2131165277;
    public static final int camera_viewport_stroke_dash_length = 2131165278;
    public static final int camera_viewport_stroke_width = 2131165279;
    public static final int icon_size_xsmall = 2131165364;
    public static final int space_large = 2131166022;
    public static final int space_small = 2131166024;
    public static final int space_xlarge = 2131166025;
}
