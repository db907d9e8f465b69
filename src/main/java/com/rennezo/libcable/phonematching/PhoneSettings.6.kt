package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

/**
 * Per-device tuning values. Each class keeps every value as a constructor default, so a caller can
 * override one field and keep the rest. In every class here, the initial, stereo and traditional
 * waveform and volume indexes match.
 */
interface PhoneSettings {

    /**
     * The audio source from which to record on the (legacy API) device.
     * @return the audio source constant (e.g. [MediaRecorder.AudioSource.MIC])
     */
    val audioSource: Int

    /**
     * In legacy mode, what carrier frequency to use for the default carrier waveform.
     */
    val carrierFrequency: Int

    /**
     * In legacy mode, the amplitude of the sine wave as proportion of full scale
     */
    val carrierAmplitude: Float

    /**
     *  The amount of audio to record after the carrier has been turned off.
     *  Unit is in seconds.
     */
    val recordExtraInSeconds : Double

    /**
     *  The amount of time to wait for things to settle before turning on the transmitter.
     *  Unit is in seconds.
     */
    val settlingTimeInSeconds : Double

    /**
     * Whether the implementation should force audio output on the headphone jack.
     */
    val forceHeadsetOutput: Boolean

    /**
     * Whether to undo a polarity reversal.
     */
    val undoSamsungInversion: Boolean

    /**
     *  Multiplier applied to the measured background signal power to get the threshold
     *  power level for determining whether a tone is/is not present.
     */
    val thresholdMultiplier: Float

    /**
     * Allow waveform TX to determine what waveform should be used in the TX sequence.
     */
    val initialWaveformIndex: Int

    /**
     * Initial wave volume setting.
     */
    val initialVolumeIndex: Int

    /**
     * Stereo Wave setting.
     */
    val stereoWaveformIndex: Int

    /**
     * Stereo Volume setting.
     */
    val stereoVolumeIndex: Int

    /**
     * Mono Wave shape setting.
     */
    val traditionalWaveformIndex: Int

    /**
     * Mono Volume setting.
     */
    val traditionalVolumeIndex: Int

    class IntexAquaT2(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 1,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 1,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 1,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This is the only class here that records from MIC rather than VOICE_RECOGNITION. Its volume
     * indexes are also the lowest, at 6.
     */
    class Iris300(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6173,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 6,
        override val initialWaveformIndex: Int = 1,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.3f.toDouble(),
        override val stereoVolumeIndex: Int = 6,
        override val stereoWaveformIndex: Int = 1,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 6,
        override val traditionalWaveformIndex: Int = 1,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * This class has the longest recordExtraInSeconds, 0.65, and the lowest thresholdMultiplier,
     * 0.2. A background power of 5.0 gives a threshold of 1.0, against 1.5 at 0.3.
     */
    class JiviJsp20(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 7103,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 8,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.65,
        override val settlingTimeInSeconds: Double = 0.3f.toDouble(),
        override val stereoVolumeIndex: Int = 8,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.2f,
        override val traditionalVolumeIndex: Int = 8,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Shares carrierFrequency 11927 with ItelA11 but drives it at 0.8 of full scale instead of
     * 1.0. It is the only class using waveform index 0.
     */
    class LgE615(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 0.8f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.2f.toDouble(),
        override val stereoVolumeIndex: Int = 14,
        override val stereoWaveformIndex: Int = 0,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 0,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Here settlingTimeInSeconds is a Double literal, so it is exactly 0.65 as a Double. This
     * class has the highest thresholdMultiplier, 0.35, so a background power of 2.0 gives a
     * threshold of 0.7.
     */
    class ItelA11(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.50,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

}
