package com.rennezo.libcable.phonematching

// Audio capture and carrier tuning values per phone model, each exposed as read-only properties.
interface PhoneSettings {

    /**
     * Every model below shares the same audioSource, carrier, headset, inversion, record-extra and
     * settling values; only the indices and thresholdMultiplier differ between models.
     */
    val audioSource: Int
    val carrierFrequency: Int
    val carrierAmplitude: Float
    val forceHeadsetOutput: Boolean
    val undoSamsungInversion: Boolean
    val thresholdMultiplier: Float
    val recordExtraInSeconds: Double
    val settlingTimeInSeconds: Double
    val initialWaveformIndex: Int
    val initialVolumeIndex: Int

    /**
     * In every model below, the stereo and traditional indices equal the initial ones, so changing
     * one default on its own makes them diverge for that model.
     */
    val stereoWaveformIndex: Int
    val stereoVolumeIndex: Int

    val traditionalWaveformIndex: Int
    val traditionalVolumeIndex: Int

    /**
     * These are plain classes, not data classes, so two instances with equal values are not equal
     * under == and have no copy(). Named arguments override single defaults.
     */
    class InfinixSmart2(
            override val audioSource: Int = 0,
            override val carrierAmplitude: Float = 1.0F,
            override val carrierFrequency: Int = 6277,
            override val forceHeadsetOutput: Boolean = false,
            override val initialVolumeIndex: Int = 12,
            override val initialWaveformIndex: Int = 5,
            override val recordExtraInSeconds: Double = 0.3,
            override val settlingTimeInSeconds: Double = 0.65,
            override val stereoVolumeIndex: Int = 12,
            override val stereoWaveformIndex: Int = 5,
            override val thresholdMultiplier: Float = 0.35F,
            override val traditionalVolumeIndex: Int = 12,
            override val traditionalWaveformIndex: Int = 5,
            override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This is the only model with thresholdMultiplier 0.6 rather than 0.35. Its index pair is
     * volume 10 and waveform 3.
     */
    class InfinixSmart4(
            override val audioSource: Int = 0,
            override val carrierAmplitude: Float = 1.0F,
            override val carrierFrequency: Int = 6277,
            override val forceHeadsetOutput: Boolean = false,
            override val initialVolumeIndex: Int = 10,
            override val initialWaveformIndex: Int = 3,
            override val recordExtraInSeconds: Double = 0.3,
            override val settlingTimeInSeconds: Double = 0.65,
            override val stereoVolumeIndex: Int = 10,
            override val stereoWaveformIndex: Int = 3,
            override val thresholdMultiplier: Float = 0.6F,
            override val traditionalVolumeIndex: Int = 10,
            override val traditionalWaveformIndex: Int = 3,
            override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This matches InfinixSmart2 except that the volume indices are 10 instead of 12.
     */
    class InfinixX5010(
            override val audioSource: Int = 0,
            override val carrierAmplitude: Float = 1.0F,
            override val carrierFrequency: Int = 6277,
            override val forceHeadsetOutput: Boolean = false,
            override val initialVolumeIndex: Int = 10,
            override val initialWaveformIndex: Int = 5,
            override val recordExtraInSeconds: Double = 0.3,
            override val settlingTimeInSeconds: Double = 0.65,
            override val stereoVolumeIndex: Int = 10,
            override val stereoWaveformIndex: Int = 5,
            override val thresholdMultiplier: Float = 0.35F,
            override val traditionalVolumeIndex: Int = 10,
            override val traditionalWaveformIndex: Int = 5,
            override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This has the same defaults as InfinixSmart2 and is kept as a separate class, so editing one
     * does not change the other.
     */
    class InfinixHot7(
            override val audioSource: Int = 0,
            override val carrierAmplitude: Float = 1.0F,
            override val carrierFrequency: Int = 6277,
            override val forceHeadsetOutput: Boolean = false,
            override val initialVolumeIndex: Int = 12,
            override val initialWaveformIndex: Int = 5,
            override val recordExtraInSeconds: Double = 0.3,
            override val settlingTimeInSeconds: Double = 0.65,
            override val stereoVolumeIndex: Int = 12,
            override val stereoWaveformIndex: Int = 5,
            override val thresholdMultiplier: Float = 0.35F,
            override val traditionalVolumeIndex: Int = 12,
            override val traditionalWaveformIndex: Int = 5,
            override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings
    /**
     * This uses the highest waveform index of these models, 7, with volume 10.
     */
    class InfinixHot8(
            override val audioSource: Int = 0,
            override val carrierAmplitude: Float = 1.0F,
            override val carrierFrequency: Int = 6277,
            override val forceHeadsetOutput: Boolean = false,
            override val initialVolumeIndex: Int = 10,
            override val initialWaveformIndex: Int = 7,
            override val recordExtraInSeconds: Double = 0.3,
            override val settlingTimeInSeconds: Double = 0.65,
            override val stereoVolumeIndex: Int = 10,
            override val stereoWaveformIndex: Int = 7,
            override val thresholdMultiplier: Float = 0.35F,
            override val traditionalVolumeIndex: Int = 10,
            override val traditionalWaveformIndex: Int = 7,
            override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings
}
