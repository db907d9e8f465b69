package com.rennezo.libcamera;

/**
 * Declares string resource ID constants for three camera positioning tooltips: client face,
 * document and generic photo.
 */
public abstract class R$string {
    public static final int camera_position_client_face_tooltip = 2131886245;
    public static final int camera_position_document_tooltip = 2131886246;
    public static final int camera_position_generic_photo_tooltip = 2131886247;
}
