package com.rennezo.libcable.phonematching

// Per-model settings classes, each overriding the audio and signal tuning
// values with its own defaults.
interface PhoneSettings {


    /**
     * Every value is a constructor default, so a caller can override any single setting by named
     * argument and keep the rest.
     */
    class TecnoW1(
        override val audioSource: Int = 0,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 9,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.35F,
        override val traditionalVolumeIndex: Int = 9,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * These defaults match TecnoW1 value for value but are declared separately, so changing one
     * model does not change the other.
     */
    class TecnoW2(
        override val audioSource: Int = 0,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 9,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.35F,
        override val traditionalVolumeIndex: Int = 9,
        override val traditionalWaveformIndex: Int = 5,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * Settling time is a Float widened to Double, so it holds about 0.44999999 rather than exactly
     * 0.45 and compares unequal to 0.45.
     */
    class TecnoX351(
        override val audioSource: Int = 1,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6122,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 4,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.45f.toDouble(),
        override val stereoVolumeIndex: Int = 4,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.4F,
        override val traditionalVolumeIndex: Int = 4,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * Widening 0.65f gives about 0.64999998, not the exact 0.65 of the W models. Traditional mode
     * uses volume 10 and waveform 3, while initial and stereo use 9 and 6, so each index pair
     * needs its own tuning.
     */
    class TecnoY2(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 9,
        override val initialWaveformIndex: Int = 6,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 6,
        override val thresholdMultiplier: Float = 0.5F,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings

    /**
     * Settling time is again widened from 0.65f. Only the stereo waveform index of 5 differs from
     * the others, which use 3.
     */
    class TecnoY4(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 5,
        override val thresholdMultiplier: Float = 0.5F,
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false,
    ) : PhoneSettings
}
