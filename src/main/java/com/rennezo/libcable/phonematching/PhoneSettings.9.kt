package com.rennezo.libcable.phonematching

/**
 * Each model class holds its values as constructor defaults, so a caller can replace any single
 * setting with a named argument and keep the rest.
 */
interface PhoneSettings {
    /**
     * A representation of the phone configuration for a particular phone
     * model.
     */
    data class StoredPhoneSettings(
        val initialVolumeIndex: Int,
        val initialWaveformIndex: Int,
        val stereoVolumeIndex: Int,
        val stereoWaveformIndex: Int,
        val traditionalVolumeIndex: Int,
        val traditionalWaveformIndex: Int,
        val carrierFrequency: Int,
        val thresholdMultiplier: Float,
        val carrierAmplitude: Float,
        val settlingTimeInSeconds: Double,
        val recordExtraInSeconds: Double,
        val audioSourceIndex: Int,
        val forceHeadsetOutput: Boolean,
        val undoSamsungInversion: Boolean
    )

    /** Some example default phone settings for a particular phone model */

    class SamsungTabE(
        // Default value for this setting (VOICE_COMMUNICATION)
        override val audioSource: Int = 0x6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,
        // Disabled by default for this phone
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Its defaults are identical to SamsungTabE and SamsungJ100H, so the class name is the only
     * thing that tells them apart. A change meant for all three must be made in each one.
     */
    class SamsungJ110H(
        // Default value for this setting (VOICE_COMMUNICATION)
        override val audioSource: Int = 0x6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,
        // Disabled by default for this phone
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Differs from SamsungJ110H only in thresholdMultiplier, 0.7 here against 0.3 there. Every
     * other default is the same, so keep the two in step when changing any shared value.
     */
    class SamsungJ110F(
        // Default value for this setting (VOICE_COMMUNICATION)
        override val audioSource: Int = 0x6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.7f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,
        // Disabled by default for this phone
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This model departs most from the others: audio source 0x1 instead of 0x6, carrier amplitude
     * 1.0 instead of 0.75, threshold multiplier 0.6, and undoSamsungInversion switched on. The
     * other timing, volume and waveform defaults match the other models.
     */
    class SamsungCorePrime(
        // Default value for this setting (MIC)
        override val audioSource: Int = 0x1,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.6f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,
        // Enabled by default for this phone
        override val undoSamsungInversion: Boolean = true
    ) : PhoneSettings

    /**
     * Its defaults are the same as SamsungTabE and SamsungJ110H, including the 0.3 threshold
     * multiplier that SamsungJ110F raises to 0.7.
     */
    class SamsungJ100H(
        // Default value for this setting (VOICE_COMMUNICATION)
        override val audioSource: Int = 0x6,
        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,
        // Disabled by default for this phone
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings
}
