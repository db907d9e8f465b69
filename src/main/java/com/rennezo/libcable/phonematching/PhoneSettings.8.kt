package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

// Per-phone audio tuning values. Each nested class overrides the properties the
// interface declares (audioSource, carrierAmplitude, carrierFrequency,
// forceHeadsetOutput, initialVolumeIndex, initialWaveformIndex, recordExtraInSeconds,
// settlingTimeInSeconds, stereoVolumeIndex, stereoWaveformIndex, thresholdMultiplier,
// traditionalVolumeIndex, traditionalWaveformIndex, undoSamsungInversion).
interface PhoneSettings {

    /**
     * Only profile whose stereo volume index (7) differs from its initial and traditional index
     * (14). The settling time is 0.6f widened to Double, so it holds about 0.6000000238, not
     * exactly 0.6. Any default here can be replaced per instance through the constructor.
     */
    class Nexus5(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,

        override val carrierAmplitude: Float = 0.5f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6f.toDouble(),

        override val stereoVolumeIndex: Int = 7,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.10f,

        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * An audioSource of 0 equals MediaRecorder.AudioSource.DEFAULT. The extra recording time of
     * 0.5 seconds is five times the 0.1 used by every other profile.
     */
    class Nokia21(
        override val audioSource: Int = 0,

        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,

        override val recordExtraInSeconds: Double = 0.5,
        override val settlingTimeInSeconds: Double = 0.65,

        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,

        override val thresholdMultiplier: Float = 0.35f,

        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Only profile with a carrier frequency of 6277; every other profile uses 11927. An
     * audioSource of 0 equals MediaRecorder.AudioSource.DEFAULT.
     */
    class RcaM1(
        override val audioSource: Int = 0,

        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 3,

        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.65,

        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 3,

        override val thresholdMultiplier: Float = 0.35f,

        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * The settling time is 0.20f widened to Double, so it holds about 0.2000000030.
     * undoSamsungInversion is false here despite the class name, as in every profile.
     */
    class Samsung5301(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,

        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 15,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.20f.toDouble(),

        override val stereoVolumeIndex: Int = 15,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.10f,

        override val traditionalVolumeIndex: Int = 15,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Uses the same 0.6f settling time as Nexus5 but records from AudioSource.MIC, with the
     * highest threshold multiplier of any profile, 0.50.
     */
    class Samsung5830(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,

        override val carrierAmplitude: Float = 1.00f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 15,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.10,
        override val settlingTimeInSeconds: Double = 0.6f.toDouble(),

        override val stereoVolumeIndex: Int = 15,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.50f,

        override val traditionalVolumeIndex: Int = 15,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings


}
