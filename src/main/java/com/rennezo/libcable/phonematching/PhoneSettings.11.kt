package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

// Audio settings for individual phone models. Each implementation stores its own audio, carrier, threshold
// and volume and waveform values, and each constructor supplies default values for every parameter.
internal sealed interface PhoneSettings {
    val carrierFrequency: Int
    val audioSource: Int
    val carrierAmplitude: Float
    /**
     * This is false in every default set, so it is only true when a caller passes true.
     */
    val undoSamsungInversion: Boolean
    val thresholdMultiplier: Float
    val forceHeadsetOutput: Boolean
    val recordExtraInSeconds: Double
    val settlingTimeInSeconds: Double

    /**
     * In every default set the initial indices equal the traditional ones.
     */
    val initialVolumeIndex: Int
    val initialWaveformIndex: Int

    val traditionalVolumeIndex: Int
    val traditionalWaveformIndex: Int
    val stereoVolumeIndex: Int
    val stereoWaveformIndex: Int

    /**
     * These are plain classes, not data classes, so two instances with the same values compare
     * equal only if they are the same object.
     */
    class TecnoF3(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * The settling time widens a Float, so it is 0.20000000298023224 rather than 0.2. TecnoP3 is
     * the only default set whose carrierFrequency is not 6277.
     */
    class TecnoP3(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.4,
        override val settlingTimeInSeconds: Double = 0.2f.toDouble(),
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 0,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * TecnoP5 is the only default set with a carrierAmplitude below 1.0f, and the only one whose
     * stereoVolumeIndex (9) differs from its traditionalVolumeIndex (8). Its settling time widens
     * a Float, so it is 0.6499999761581421 rather than the exact 0.65 Double used elsewhere.
     */
    class TecnoP5(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 8,
        override val initialWaveformIndex: Int = 1,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 1,
        override val thresholdMultiplier: Float = 0.4f,
        override val traditionalVolumeIndex: Int = 8,
        override val traditionalWaveformIndex: Int = 1,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * The defaults differ from TecnoF3 only in the volume indices (10 instead of 12) and waveform
     * indices (3 instead of 5).
     */
    class TecnoPouvoir3(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * The defaults match TecnoF3 field for field, but a TecnoSpark2 and a TecnoF3 are still never
     * equal.
     */
    class TecnoSpark2(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings
}
