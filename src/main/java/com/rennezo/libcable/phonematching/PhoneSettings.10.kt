package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

/**
 * Each nested class gives the full default set for one phone model, and any value can be changed
 * per instance through its constructor argument. The classes share nothing, so TctOneTouch4010X
 * and TctPixoGsm carry identical values that must be edited separately. In every class shown,
 * initialVolumeIndex and initialWaveformIndex match the traditional pair rather than the stereo
 * pair. In TctOneTouch4015X, for example, initial is (11, 4), traditional is (11, 4) and stereo is
 * (9, 1). These are still independent fields, so changing the traditional pair leaves the initial
 * pair as it was. audioSource holds a MediaRecorder.AudioSource constant as a plain Int. The odd
 * settlingTimeInSeconds values are Float literals widened to Double: 0.6F becomes
 * 0.6000000238418579 and 0.65F becomes 0.6499999761581421. Writing 0.6 or 0.65 instead changes the
 * value slightly.
 */
interface PhoneSettings {

    /**
     * Settings for the TCT One Touch 4010X.
     */
    class TctOneTouch4010X(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6101,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6000000238418579,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.25F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings


    /**
     * Settings for the TCT One Touch 4015X.
     */
    class TctOneTouch4015X(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 4,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6499999761581421,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 1,

        override val thresholdMultiplier: Float = 0.3F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 4,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings


    /**
     * Settings for the TCT Pixo GSM.
     */
    class TctPixoGsm(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6101,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6000000238418579,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.25F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

    /**
     * Settings for the Tecno B1.
     */
    class TecnoB1(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 5,

        override val thresholdMultiplier: Float = 0.35F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 5,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

    /**
     * Settings for the Tecno B1f.
     */
    class TecnoB1f(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 5,

        override val thresholdMultiplier: Float = 0.35F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 5,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

}
