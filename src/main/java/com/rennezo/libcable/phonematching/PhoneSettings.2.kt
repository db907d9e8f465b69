package com.rennezo.libcable.phonematching

/**
 * Static phone settings to use explicit settings for specific phone models.
 */

internal interface PhoneSettings {
    /**
     * If positive, choose explicitly the best volume index to be used when
     * prompting the user to turn up the volume at the beginning of the
     * calibration procedure.
     * This volume index is used in the case of traditional token operation.
     */
    fun getTraditionalVolumeIndex(): Int

    /**
     * If positive, choose explicitly the best waveform index to be used by the
     * calibrator during actual operation.
     * This waveform index is used in the case of traditional token operation.
     */
    fun getTraditionalWaveformIndex(): Int

    /**
     * If positive, choose explicitly the best volume index to be used when
     * prompting the user to turn up the volume at the beginning of the
     * calibration procedure.
     * This volume index is used in the case of stereo token operation.
     */
    fun getStereoVolumeIndex(): Int

    /**
     * If positive, choose explicitly the best waveform index to be used by the
     * calibrator during actual operation.
     * This waveform index is used in the case of stereo token operation.
     */
    fun getStereoWaveformIndex(): Int

    /**
     * Initial volume index to be used when prompting the user to turn up
     * the volume.
     */
    fun getInitialVolumeIndex(): Int

    /**
     * Initial waveform index to be used when prompting the user to turn up
     * the volume.
     */
    fun getInitialWaveformIndex(): Int

    /**
     * Multiplier for the threshold used by the calibrator.
     */
    fun getThresholdMultiplier(): Float

    /**
     * Capture source for audio recording.  For example: from microphone
     */
    fun getAudioSource(): Int

    /**
     * The amplitude of the carrier, should be lower for phones that output audio with louder volumes
     */
    fun getCarrierAmplitude(): Float

    /**
     * The frequency of the carrier, should be adjusted for phones that have different ultrasound
     * ranges
     */
    fun getCarrierFrequency(): Int

    /**
     * Extra recording time, in seconds.
     */
    fun getRecordExtraInSeconds(): Double

    /**
     * Settling time, in seconds.
     */
    fun getSettlingTimeInSeconds(): Double

    /**
     * If undoInversion is false, by default, G3-G5 Samsung phones require inversion of the bits.
     * This property allows this behaviour to be overriden. If true, inversion is never done;
     * if false, inversion is done if and only if the phone model is G3-G5 Samsung model.
     *
     * This parameter SHOULD be set to `false` by default for new phones. Devices introduced
     * looking forward should follow the new standard, where inversion should not be done. For
     * phones using the old standard, where inversion was done, this parameter should be set to
     * `true`.
     */
    fun getUndoSamsungInversion(): Boolean

    /**
     * If true, indicates that a headset output must be used.
     *
     * This parameter SHOULD be set to `false` by default for new phones.
     */
    fun getForceHeadsetOutput(): Boolean

    /**
     * Every setting is a constructor default. A caller can override one value with a named
     * argument while the rest keep this model's values. The getters return the stored values
     * unchanged, with no range checks. Stereo and traditional indices are the same here: volume 10
     * and waveform 7.
     */
    class HelloPremium3(
        private val audioSource: Int = 0,
        private val carrierAmplitude: Float = 1f,
        private val carrierFrequency: Int = 6277,
        private val forceHeadsetOutput: Boolean = false,
        private val initialVolumeIndex: Int = 10,
        private val initialWaveformIndex: Int = 7,
        private val recordExtraInSeconds: Double = 0.1,
        private val settlingTimeInSeconds: Double = 0.65,
        private val stereoVolumeIndex: Int = 10,
        private val stereoWaveformIndex: Int = 7,
        private val thresholdMultiplier: Float = 0.35f,
        private val traditionalVolumeIndex: Int = 10,
        private val traditionalWaveformIndex: Int = 7,
        private val undoSamsungInversion: Boolean = false
    ) : PhoneSettings {
        override fun getTraditionalVolumeIndex(): Int {
            // This is returned whether or not it is positive. Any "if positive" check described on
            // the interface is left to the caller.
            return traditionalVolumeIndex
        }

        override fun getTraditionalWaveformIndex(): Int {
            return traditionalWaveformIndex
        }

        override fun getStereoVolumeIndex(): Int {
            return stereoVolumeIndex
        }

        override fun getStereoWaveformIndex(): Int {
            return stereoWaveformIndex
        }

        override fun getInitialVolumeIndex(): Int {
            return initialVolumeIndex
        }

        override fun getInitialWaveformIndex(): Int {
            return initialWaveformIndex
        }

        /**
         * This is the multiplier applied to the calibrator's threshold. Across the models here it
         * ranges from 0.2f to 0.4f. This model sits at 0.35f.
         */
        override fun getThresholdMultiplier(): Float {
            return thresholdMultiplier
        }

        override fun getAudioSource(): Int {
            return audioSource
        }

        override fun getCarrierAmplitude(): Float {
            return carrierAmplitude
        }

        override fun getCarrierFrequency(): Int {
            return carrierFrequency
        }

        override fun getRecordExtraInSeconds(): Double {
            return recordExtraInSeconds
        }

        override fun getSettlingTimeInSeconds(): Double {
            return settlingTimeInSeconds
        }

        /**
         * This is false in every model here. Inversion therefore follows the phone-model rule
         * described on the interface rather than being switched off.
         */
        override fun getUndoSamsungInversion(): Boolean {
            return undoSamsungInversion
        }

        override fun getForceHeadsetOutput(): Boolean {
            return forceHeadsetOutput
        }
    }

    /**
     * This model shares the carrier frequency 6277 with HelloPremium3. It records 0.7 s extra
     * against HelloPremium3's 0.1 s, and its settling time is shorter, 0.2f against 0.65.
     */
    class FormeP9(
        private val audioSource: Int = 6,
        private val carrierAmplitude: Float = 1f,
        private val carrierFrequency: Int = 6277,
        private val forceHeadsetOutput: Boolean = false,
        private val initialVolumeIndex: Int = 14,
        private val initialWaveformIndex: Int = 8,
        private val recordExtraInSeconds: Double = 0.7,
        private val settlingTimeInSeconds: Double = 0.2f.toDouble(),
        private val stereoVolumeIndex: Int = 14,
        private val stereoWaveformIndex: Int = 8,
        private val thresholdMultiplier: Float = 0.25f,
        private val traditionalVolumeIndex: Int = 14,
        private val traditionalWaveformIndex: Int = 8,
        private val undoSamsungInversion: Boolean = false
    ) : PhoneSettings {
        override fun getTraditionalVolumeIndex(): Int {
            return traditionalVolumeIndex
        }

        override fun getTraditionalWaveformIndex(): Int {
            return traditionalWaveformIndex
        }

        override fun getStereoVolumeIndex(): Int {
            return stereoVolumeIndex
        }

        override fun getStereoWaveformIndex(): Int {
            return stereoWaveformIndex
        }

        override fun getInitialVolumeIndex(): Int {
            return initialVolumeIndex
        }

        override fun getInitialWaveformIndex(): Int {
            return initialWaveformIndex
        }

        override fun getThresholdMultiplier(): Float {
            return thresholdMultiplier
        }

        override fun getAudioSource(): Int {
            return audioSource
        }

        override fun getCarrierAmplitude(): Float {
            return carrierAmplitude
        }

        override fun getCarrierFrequency(): Int {
            return carrierFrequency
        }

        override fun getRecordExtraInSeconds(): Double {
            return recordExtraInSeconds
        }

        /**
         * Built from the Float literal 0.2f, so this returns 0.20000000298023224 rather than the
         * Double 0.2. An exact equality check against 0.2 is false for this model.
         */
        override fun getSettlingTimeInSeconds(): Double {
            return settlingTimeInSeconds
        }

        override fun getUndoSamsungInversion(): Boolean {
            return undoSamsungInversion
        }

        override fun getForceHeadsetOutput(): Boolean {
            return forceHeadsetOutput
        }
    }

    /**
     * The carrier frequency 6791 lies between the 6277 used by HelloPremium3 and FormeP9 and the
     * 7103 used by HuaweiG610U. The waveform index 3 is the same for initial, stereo and
     * traditional operation.
     */
    class HuaweiP8Lite(
        private val audioSource: Int = 6,
        private val carrierAmplitude: Float = 1f,
        private val carrierFrequency: Int = 6791,
        private val forceHeadsetOutput: Boolean = false,
        private val initialVolumeIndex: Int = 14,
        private val initialWaveformIndex: Int = 3,
        private val recordExtraInSeconds: Double = 0.2,
        private val settlingTimeInSeconds: Double = 0.45f.toDouble(),
        private val stereoVolumeIndex: Int = 14,
        private val stereoWaveformIndex: Int = 3,
        private val thresholdMultiplier: Float = 0.3f,
        private val traditionalVolumeIndex: Int = 14,
        private val traditionalWaveformIndex: Int = 3,
        private val undoSamsungInversion: Boolean = false
    ) : PhoneSettings {
        override fun getTraditionalVolumeIndex(): Int {
            return traditionalVolumeIndex
        }

        override fun getTraditionalWaveformIndex(): Int {
            return traditionalWaveformIndex
        }

        override fun getStereoVolumeIndex(): Int {
            return stereoVolumeIndex
        }

        override fun getStereoWaveformIndex(): Int {
            return stereoWaveformIndex
        }

        override fun getInitialVolumeIndex(): Int {
            return initialVolumeIndex
        }

        override fun getInitialWaveformIndex(): Int {
            return initialWaveformIndex
        }

        override fun getThresholdMultiplier(): Float {
            return thresholdMultiplier
        }

        override fun getAudioSource(): Int {
            return audioSource
        }

        override fun getCarrierAmplitude(): Float {
            return carrierAmplitude
        }

        override fun getCarrierFrequency(): Int {
            return carrierFrequency
        }

        override fun getRecordExtraInSeconds(): Double {
            return recordExtraInSeconds
        }

        /**
         * Widened from the Float literal 0.45f, so this returns 0.44999998807907104, slightly
         * below 0.45.
         */
        override fun getSettlingTimeInSeconds(): Double {
            return settlingTimeInSeconds
        }

        override fun getUndoSamsungInversion(): Boolean {
            return undoSamsungInversion
        }

        override fun getForceHeadsetOutput(): Boolean {
            return forceHeadsetOutput
        }
    }

    /**
     * This is the only model here whose forceHeadsetOutput default is true. It also uses audio
     * source 1, where the other models use 0 or 6, and a carrier amplitude of 0.95f, just under
     * the 1f used by three of the models.
     */
    class HuaweiG610U(
        private val audioSource: Int = 1,
        private val carrierAmplitude: Float = 0.95f,
        private val carrierFrequency: Int = 7103,
        private val forceHeadsetOutput: Boolean = true,
        private val initialVolumeIndex: Int = 11,
        private val initialWaveformIndex: Int = 3,
        private val recordExtraInSeconds: Double = 0.15,
        private val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        private val stereoVolumeIndex: Int = 9,
        private val stereoWaveformIndex: Int = 3,
        private val thresholdMultiplier: Float = 0.4f,
        private val traditionalVolumeIndex: Int = 11,
        private val traditionalWaveformIndex: Int = 3,
        private val undoSamsungInversion: Boolean = false
    ) : PhoneSettings {
        override fun getTraditionalVolumeIndex(): Int {
            return traditionalVolumeIndex
        }

        override fun getTraditionalWaveformIndex(): Int {
            return traditionalWaveformIndex
        }

        /**
         * The default 9 is two indices below the traditional and initial volume index of 11. This
         * is the only model here where the two differ by more than one.
         */
        override fun getStereoVolumeIndex(): Int {
            return stereoVolumeIndex
        }

        override fun getStereoWaveformIndex(): Int {
            return stereoWaveformIndex
        }

        override fun getInitialVolumeIndex(): Int {
            return initialVolumeIndex
        }

        override fun getInitialWaveformIndex(): Int {
            return initialWaveformIndex
        }

        override fun getThresholdMultiplier(): Float {
            return thresholdMultiplier
        }

        override fun getAudioSource(): Int {
            return audioSource
        }

        override fun getCarrierAmplitude(): Float {
            return carrierAmplitude
        }

        override fun getCarrierFrequency(): Int {
            return carrierFrequency
        }

        override fun getRecordExtraInSeconds(): Double {
            return recordExtraInSeconds
        }

        /**
         * Widened from the Float literal 0.65f, so this returns 0.6499999761581421. It is not
         * equal to the 0.65 that HelloPremium3 returns for the same setting.
         */
        override fun getSettlingTimeInSeconds(): Double {
            return settlingTimeInSeconds
        }

        override fun getUndoSamsungInversion(): Boolean {
            return undoSamsungInversion
        }

        override fun getForceHeadsetOutput(): Boolean {
            return forceHeadsetOutput
        }
    }

    /**
     * This model has the lowest carrier amplitude (0.15f) and the highest carrier frequency
     * (11927) of the models here. It also has the lowest threshold multiplier, 0.2f.
     */
    class HtcExplorerA310e(
        private val audioSource: Int = 6,
        private val carrierAmplitude: Float = 0.15f,
        private val carrierFrequency: Int = 11927,
        private val forceHeadsetOutput: Boolean = false,
        private val initialVolumeIndex: Int = 13,
        private val initialWaveformIndex: Int = 0,
        private val recordExtraInSeconds: Double = 0.1,
        private val settlingTimeInSeconds: Double = 0.5,
        private val stereoVolumeIndex: Int = 12,
        private val stereoWaveformIndex: Int = 0,
        private val thresholdMultiplier: Float = 0.2f,
        private val traditionalVolumeIndex: Int = 13,
        private val traditionalWaveformIndex: Int = 0,
        private val undoSamsungInversion: Boolean = false
    ) : PhoneSettings {
        override fun getTraditionalVolumeIndex(): Int {
            return traditionalVolumeIndex
        }

        /**
         * The default is 0, which is not positive. Under the interface's rule this model therefore
         * makes no explicit traditional waveform choice. The stereo waveform default below is also
         * 0.
         */
        override fun getTraditionalWaveformIndex(): Int {
            return traditionalWaveformIndex
        }

        /**
         * The default 12 is one index below the traditional and initial volume index of 13. Stereo
         * operation on this model starts from a different index than traditional operation.
         */
        override fun getStereoVolumeIndex(): Int {
            return stereoVolumeIndex
        }

        override fun getStereoWaveformIndex(): Int {
            return stereoWaveformIndex
        }

        override fun getInitialVolumeIndex(): Int {
            return initialVolumeIndex
        }

        override fun getInitialWaveformIndex(): Int {
            return initialWaveformIndex
        }

        override fun getThresholdMultiplier(): Float {
            return thresholdMultiplier
        }

        override fun getAudioSource(): Int {
            return audioSource
        }

        override fun getCarrierAmplitude(): Float {
            return carrierAmplitude
        }

        override fun getCarrierFrequency(): Int {
            return carrierFrequency
        }

        override fun getRecordExtraInSeconds(): Double {
            return recordExtraInSeconds
        }

        override fun getSettlingTimeInSeconds(): Double {
            return settlingTimeInSeconds
        }

        override fun getUndoSamsungInversion(): Boolean {
            return undoSamsungInversion
        }

        override fun getForceHeadsetOutput(): Boolean {
            return forceHeadsetOutput
        }
    }
}
