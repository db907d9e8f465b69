package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

/**
 * Per-model audio parameters for a cable test. No property has a default here, so each
 * implementation must supply all fourteen values.
 */
interface PhoneSettings {

    val forceHeadsetOutput: Boolean

    /**
     * Only the last model lowers this below 1.0, to 0.75.
     */
    val carrierAmplitude: Float
    val carrierFrequency: Int

    val undoSamsungInversion: Boolean

    /** How long to record extra audio after the test sounds (seconds). */
    val recordExtraInSeconds: Double

    /** Multiplier used to adjust audio-based correlation threshold. */
    val thresholdMultiplier: Float

    /** Number of seconds to ignore at the beginning of the recording window. */
    val settlingTimeInSeconds: Double

    // Ideal settings for a digital cable test when the phone is acting like a traditional dongle.
    val traditionalWaveformIndex: Int
    /**
     * Read together with the waveform index above. The shown models set volumes between 8 and 12.
     */
    val traditionalVolumeIndex: Int

    // Ideal settings for a digital cable test when the phone is acting like a regular phone or stereo.
    val stereoWaveformIndex: Int
    val stereoVolumeIndex: Int

    // Ideal volume level to initiate a cable test. Should generally be a good compromise
    // that works for both traditional and stereo cables.
    val initialVolumeIndex: Int

    // Ideal waveform to initiate a cable test. Should generally be a good compromise
    // that works for both traditional and stereo cables.
    val initialWaveformIndex: Int

    /** Audio source of the microphone. For most Android devices, the stock value is 1
     * ({@code AudioSource.MIC}). On certain devices, a specific non-default
     * source must be selected to access the desired microphone.
     */
    val audioSource: Int

    // Settings supplied entirely by the caller, without defaults.
    class TestConfigurator(
        override val audioSource: Int, override val carrierAmplitude: Float,
        override val carrierFrequency: Int,
        override val forceHeadsetOutput: Boolean,
        override val initialVolumeIndex: Int,
        override val initialWaveformIndex: Int,
        override val recordExtraInSeconds: Double,
        override val settlingTimeInSeconds: Double,
        override val stereoVolumeIndex: Int,
        override val stereoWaveformIndex: Int,
        override val thresholdMultiplier: Float,
        override val traditionalVolumeIndex: Int,
        override val traditionalWaveformIndex: Int,
        override val undoSamsungInversion: Boolean) : PhoneSettings

    /**
     * Any default can be overridden by a named constructor argument; passing only
     * thresholdMultiplier = 0.4f keeps the other thirteen defaults. Here the initial and stereo
     * settings match (volume 12, waveform 0), while the traditional pair differs (10, 3).
     */
    class XiaomiRedmiNote8(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 0,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /**
     * Initial, stereo and traditional settings all use volume 10 with waveform 3.
     */
    class XiaomiRedmi8A(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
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
        override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /**
     * Defaults match the previous class value for value.
     */
    class XiaomiRedmi6A(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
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
        override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /**
     * Settling time comes from a Float, so it is 0.6499999761581421 s rather than the exact 0.65
     * the other models use. The audio source is the literal 1, and all three waveform/volume pairs
     * are 2 and 8.
     */
    class XTouchOcean(
        override val audioSource: Int = 1,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 8,
        override val initialWaveformIndex: Int = 2,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 8,
        override val stereoWaveformIndex: Int = 2,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 8,
        override val traditionalWaveformIndex: Int = 2,
        override val undoSamsungInversion: Boolean = false) : PhoneSettings

}
