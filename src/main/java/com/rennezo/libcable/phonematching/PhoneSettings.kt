package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

/**
 * Sealed, so a `when` over the presets can be exhaustive without an else branch. Each preset is a
 * data class whose defaults are its tuned values: a no-argument constructor gives the preset, and
 * named arguments override single fields. Equality compares every field.
 */
sealed interface PhoneSettings {
    /**
     * Holds a MediaRecorder.AudioSource constant; the presets use VOICE_RECOGNITION, DEFAULT or
     * MIC.
     */
    val audioSource: Int
    val thresholdMultiplier: Float
    val carrierFrequency: Int
    val carrierAmplitude: Float
    val forceHeadsetOutput: Boolean
    val undoSamsungInversion: Boolean

    /**
     * Presets pass a Float literal widened to Double, so the stored value is not the exact
     * decimal. For example, 0.65F becomes 0.6499999761581421 and 0.3F becomes 0.30000001192092896.
     */
    val settlingTimeInSeconds: Double
    val recordExtraInSeconds: Double
    /**
     * In every preset the traditional, stereo and initial indexes hold the same value, so the
     * initial choice always matches both modes.
     */
    val traditionalVolumeIndex: Int
    val stereoVolumeIndex: Int
    val initialVolumeIndex: Int
    val traditionalWaveformIndex: Int
    val stereoWaveformIndex: Int
    val initialWaveformIndex: Int

    data class AlcatelPixi3(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 0.75F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65F.toDouble(),
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.5f,
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * Identical to AlcatelPixi3 except for the three waveform indexes, which are 1 instead of 5.
     */
    data class AlcatelPixi345(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 0.75F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 1,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65F.toDouble(),
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 1,
        override val thresholdMultiplier: Float = 0.5f,
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 1,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    data class AsusZenfone2(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 0.5F,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 7,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.3F.toDouble(),
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 7,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 7,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    data class BluDash35(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 6,
        override val initialWaveformIndex: Int = 1,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65F.toDouble(),
        override val stereoVolumeIndex: Int = 6,
        override val stereoWaveformIndex: Int = 1,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 6,
        override val traditionalWaveformIndex: Int = 1,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * Records 0.6 s extra, where every other preset uses 0.2 s.
     */
    data class BluDashJr(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.6,
        override val settlingTimeInSeconds: Double = 0.65F.toDouble(),
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

}
