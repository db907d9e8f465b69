/*
 * Declares an empty abstract class with no members, constructors or behaviour of its own.
 */
package com.rennezo.libcamera.camerax

abstract class CameraManagerExternalSyntheticApiModelOutline1
