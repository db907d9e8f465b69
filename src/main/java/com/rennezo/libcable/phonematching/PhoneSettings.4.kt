package com.rennezo.libcable.phonematching

/**
 * Per-model audio settings. Each model is a class whose constructor defaults hold its tuned
 * values, so a no-argument instance gives those values. A named argument overrides one of them and
 * leaves the rest as they are.
 */
interface PhoneSettings {

    /**
     * In every model here, the stereo and traditional indices equal the initial ones. Changing one
     * index does not change the others.
     */
    class HuaweiY360(
        override val audioSource: Int = 0,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This model has the longest recordExtraInSeconds and settlingTimeInSeconds of these models,
     * at 1.0 and 0.8.
     */
    class HuaweiY3C(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = true,
        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 1.0,
        override val settlingTimeInSeconds: Double = 0.8,
        override val stereoVolumeIndex: Int = 14,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * 0.6499999761581421 is the exact Double that 0.65f widens to. This model's settling time is
     * therefore about 2.4e-8 seconds shorter than the 0.65 used elsewhere.
     */
    class HuaweiY511U(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 0.25f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = true,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.6499999761581421,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 0,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 0,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This is the only model here with a carrier frequency other than 6277.
     */
    class HuaweiY5C(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = true,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 4,
        override val recordExtraInSeconds: Double = 0.8,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 4,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 4,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    class InfinixHot10(
        override val audioSource: Int = 0,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 9,
        override val initialWaveformIndex: Int = 7,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 7,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 9,
        override val traditionalWaveformIndex: Int = 7,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

}
