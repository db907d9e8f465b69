package com.rennezo.libcable.phonematching

interface PhoneSettings {

    /* Huawei U8150 */
    class HuaweiU8150 (override val audioSource: Int = 6,
                override val carrierAmplitude: Float = .75f,
                override val carrierFrequency: Int = 11927,
                override val forceHeadsetOutput: Boolean = false,
                override val initialVolumeIndex: Int = 13,
                override val initialWaveformIndex: Int = 0,
                override val recordExtraInSeconds: Double = 0.1,
                override val settlingTimeInSeconds: Double = 0.2f.toDouble(),
                override val stereoVolumeIndex: Int = 13,
                override val stereoWaveformIndex: Int = 0,
                override val thresholdMultiplier: Float = 0.35f,
                override val traditionalVolumeIndex: Int = 13,
                override val traditionalWaveformIndex: Int = 0,
                override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /* Huawei Y100 */
    class HuaweiY100 (override val audioSource: Int = 6,
                override val carrierAmplitude: Float = .5f,
                override val carrierFrequency: Int = 11927,
                override val forceHeadsetOutput: Boolean = false,
                override val initialVolumeIndex: Int = 15,
                override val initialWaveformIndex: Int = 7,
                override val recordExtraInSeconds: Double = 0.05,
                override val settlingTimeInSeconds: Double = 0.35f.toDouble(),
                override val stereoVolumeIndex: Int = 15,
                override val stereoWaveformIndex: Int = 7,
                override val thresholdMultiplier: Float = 0.1f,
                override val traditionalVolumeIndex: Int = 15,
                override val traditionalWaveformIndex: Int = 7,
                override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /* Huawei Y220U */
    class HuaweiY220U (override val audioSource: Int = 1,
                override val carrierAmplitude: Float = 1f,
                override val carrierFrequency: Int = 6791,
                override val forceHeadsetOutput: Boolean = false,
                override val initialVolumeIndex: Int = 12,
                override val initialWaveformIndex: Int = 4,
                override val recordExtraInSeconds: Double = 0.01,
                override val settlingTimeInSeconds: Double = 0.35f.toDouble(),
                override val stereoVolumeIndex: Int = 9,
                override val stereoWaveformIndex: Int = 6,
                override val thresholdMultiplier: Float = 0.35f,
                override val traditionalVolumeIndex: Int = 12,
                override val traditionalWaveformIndex: Int = 4,
                override val undoSamsungInversion: Boolean = false) : PhoneSettings

    /* Huawei Y221U */
    class HuaweiY221U (override val audioSource: Int = 6,
                override val carrierAmplitude: Float = 1f,
                override val carrierFrequency: Int = 6791,
                override val forceHeadsetOutput: Boolean = false,
                override val initialVolumeIndex: Int = 12,
                override val initialWaveformIndex: Int = 6,
                override val recordExtraInSeconds: Double = 0.01,
                override val settlingTimeInSeconds: Double = 0.35f.toDouble(),
                override val stereoVolumeIndex: Int = 12,
                override val stereoWaveformIndex: Int = 6,
                override val thresholdMultiplier: Float = 0.35f,
                override val traditionalVolumeIndex: Int = 12,
                override val traditionalWaveformIndex: Int = 6,
                override val undoSamsungInversion: Boolean = false) : PhoneSettings


    /* Huawei Y330 */
    class HuaweiY330(override val audioSource: Int = 6,
                     override val carrierAmplitude: Float = 0.25f,
                     override val carrierFrequency: Int = 6277,
                     override val forceHeadsetOutput: Boolean = false,
                     override val initialVolumeIndex: Int = 7,
                     override val initialWaveformIndex: Int = 1,
                     override val recordExtraInSeconds: Double = 0.02,
                     override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
                     override val stereoVolumeIndex: Int = 7,
                     override val stereoWaveformIndex: Int = 1,
                     override val thresholdMultiplier: Float = 0.25f,
                     override val traditionalVolumeIndex: Int = 7,
                     override val traditionalWaveformIndex: Int = 1,
                     override val undoSamsungInversion: Boolean = false) : PhoneSettings

}
