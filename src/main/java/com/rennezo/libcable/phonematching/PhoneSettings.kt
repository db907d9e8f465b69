/*
 * Declares a closed set of per-phone-model tuning presets for audio capture, carrier output and
 * calibration volume and waveform indices, all reached through one sealed interface. Each nested
 * preset class takes every value as a constructor parameter, uses the model's tuned number as its
 * default, and stores it in a read-only property with no computation, range check or cross-field
 * validation. A caller picks a preset type, constructs it (optionally overriding single fields by
 * name), and passes it on as a PhoneSettings to whatever code reads the fourteen properties.
 * StoredPhoneSettings is nested here but does not implement the interface and names its audio
 * field audioSourceIndex, so it takes no part in a when over PhoneSettings subtypes. Among the
 * implementing classes, TestConfigurator is the only one with no defaults at all.
 */
package com.rennezo.libcable.phonematching

import android.media.MediaRecorder

/**
 * Static phone settings to use explicit settings for specific phone models.
 *
 * Sealed, so a `when` over the presets can be exhaustive without an else branch. Each preset is a
 * class whose defaults are its tuned values: a no-argument constructor gives the preset, and
 * named arguments override single fields. For the data classes, equality compares every field.
 */
sealed interface PhoneSettings {
    /**
     * Capture source for audio recording.  For example: from microphone
     *
     * Holds a MediaRecorder.AudioSource constant; the presets use VOICE_RECOGNITION, DEFAULT or
     * MIC.
     */
    val audioSource: Int

    /**
     * Multiplier for the threshold used by the calibrator.
     */
    val thresholdMultiplier: Float

    /**
     * The frequency of the carrier, should be adjusted for phones that have different ultrasound
     * ranges
     */
    val carrierFrequency: Int

    /**
     * The amplitude of the carrier, should be lower for phones that output audio with louder volumes
     */
    val carrierAmplitude: Float

    /**
     * If true, indicates that a headset output must be used.
     *
     * This parameter SHOULD be set to `false` by default for new phones.
     */
    val forceHeadsetOutput: Boolean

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
    val undoSamsungInversion: Boolean

    /**
     * Settling time, in seconds.
     *
     * Many presets pass a Float literal widened to Double, so the stored value is not the exact
     * decimal. For example, 0.65F becomes 0.6499999761581421 and 0.3F becomes 0.30000001192092896.
     */
    val settlingTimeInSeconds: Double

    /**
     * Extra recording time, in seconds.
     */
    val recordExtraInSeconds: Double

    /**
     * If positive, choose explicitly the best volume index to be used when
     * prompting the user to turn up the volume at the beginning of the
     * calibration procedure.
     * This volume index is used in the case of traditional token operation.
     */
    val traditionalVolumeIndex: Int

    /**
     * If positive, choose explicitly the best volume index to be used when
     * prompting the user to turn up the volume at the beginning of the
     * calibration procedure.
     * This volume index is used in the case of stereo token operation.
     */
    val stereoVolumeIndex: Int

    /**
     * Initial volume index to be used when prompting the user to turn up
     * the volume.
     */
    val initialVolumeIndex: Int

    /**
     * If positive, choose explicitly the best waveform index to be used by the
     * calibrator during actual operation.
     * This waveform index is used in the case of traditional token operation.
     */
    val traditionalWaveformIndex: Int

    /**
     * If positive, choose explicitly the best waveform index to be used by the
     * calibrator during actual operation.
     * This waveform index is used in the case of stereo token operation.
     */
    val stereoWaveformIndex: Int

    /**
     * Initial waveform index to be used when prompting the user to turn up
     * the volume.
     */
    val initialWaveformIndex: Int

    /**
     * Generated copy() gives a one-field variant in a single call:
     * AlcatelPixi3().copy(carrierAmplitude = 0.5f) keeps the other thirteen values. Only the five
     * data classes at the top have copy, generated hashCode and a field-listing toString. The
     * plain classes further down must be rebuilt through their constructor with named arguments.
     * All three volume indices are 11 and all three waveform indices are 5, so initial, stereo and
     * traditional operation start from the same point.
     */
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
     * Matches AlcatelPixi3 in every default except the three waveform indices, which are 1 here
     * instead of 5. Both are data classes, but of different types, and the generated equals first
     * checks the type. An AlcatelPixi345 therefore never equals an AlcatelPixi3, even if named
     * arguments make all fourteen values identical. Code that needs to know whether two presets
     * hold the same tuning must compare the fields, not the objects.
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

    /**
     * Pairs carrier frequency 11927 with half amplitude, 0.5F, and a threshold multiplier of 0.3f.
     * Its settling time comes from the Float literal 0.3F widened to Double. Comparing it with ==
     * against a plain 0.3 Double therefore gives false, and any code that matches settling times
     * by value must allow for that widening error.
     */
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

    /**
     * audioSource is MediaRecorder.AudioSource.DEFAULT, which leaves the choice of capture source
     * to the platform, unlike the VOICE_RECOGNITION presets just above. Carrier amplitude is the
     * full 1.0F, while every volume index drops to 6, the lowest of the five data-class presets.
     * Waveform index 1 and a 0.2 second recording extra are shared across initial, stereo and
     * traditional operation.
     */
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
     * Records from MediaRecorder.AudioSource.MIC and has the longest extra recording time among
     * the data classes, 0.6 seconds, three times the 0.2 the other four use. Its threshold
     * multiplier of 0.25f is the smallest of those five. Volume 10 with waveform 3 applies to
     * initial, stereo and traditional operation alike, at full carrier amplitude on 11927.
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

    /**
     * Every setting is a constructor default. A caller can override one value with a named
     * argument while the rest keep this model's values. The properties return the stored values
     * unchanged, with no range checks. Stereo and traditional indices are the same here: volume 10
     * and waveform 7.
     */
    class HelloPremium3(
        override val audioSource: Int = 0,
        override val carrierAmplitude: Float = 1f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 10,
        override val initialWaveformIndex: Int = 7,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.65,
        override val stereoVolumeIndex: Int = 10,
        override val stereoWaveformIndex: Int = 7,
        override val thresholdMultiplier: Float = 0.35f,
        override val traditionalVolumeIndex: Int = 10,
        override val traditionalWaveformIndex: Int = 7,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * A plain class, not a data class, so equals and hashCode are identity-based and two FormeP9()
     * instances compare unequal even though every field matches. audioSource is the literal 6, the
     * value of MediaRecorder.AudioSource.VOICE_RECOGNITION, which other presets name by constant.
     * Settling is short: 0.2f widened stores 0.20000000298023224 seconds. By contrast,
     * recordExtraInSeconds is 0.7, one of the longest in the set.
     */
    class FormeP9(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 1f,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 8,
        override val recordExtraInSeconds: Double = 0.7,
        override val settlingTimeInSeconds: Double = 0.2f.toDouble(),
        override val stereoVolumeIndex: Int = 14,
        override val stereoWaveformIndex: Int = 8,
        override val thresholdMultiplier: Float = 0.25f,
        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 8,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Carrier frequency 6791 lies between the common 6277 and 11927 values; HuaweiY220U and
     * HuaweiY221U share it. Settling time is 0.45f widened to Double, stored as
     * 0.44999998807907104 seconds rather than 0.45. Volume index 14 and waveform index 3 are used
     * unchanged for initial, stereo and traditional operation, with full amplitude and threshold
     * 0.3f.
     */
    class HuaweiP8Lite(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 1f,
        override val carrierFrequency: Int = 6791,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.2,
        override val settlingTimeInSeconds: Double = 0.45f.toDouble(),
        override val stereoVolumeIndex: Int = 14,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.3f,
        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Sets forceHeadsetOutput to true. The other presets that do so are HuaweiY3C, HuaweiY511U,
     * HuaweiY5C, MicromaxA24 and Msm7627A. Volume indices split by form factor: 11 for initial and
     * traditional operation, but 9 for stereo. Waveform index 3 is shared by all three modes.
     * audioSource 1 is the value of MediaRecorder.AudioSource.MIC, and carrier 7103 appears
     * elsewhere only in JiviJsp20.
     */
    class HuaweiG610U(
        override val audioSource: Int = 1,
        override val carrierAmplitude: Float = 0.95f,
        override val carrierFrequency: Int = 7103,
        override val forceHeadsetOutput: Boolean = true,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 3,
        override val recordExtraInSeconds: Double = 0.15,
        override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 3,
        override val thresholdMultiplier: Float = 0.4f,
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 3,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Has the lowest carrier amplitude of any preset, 0.15f, paired with carrier 11927 and
     * threshold multiplier 0.2f. Stereo volume is 12, one step below the initial and traditional
     * 13, and every waveform index is 0. settlingTimeInSeconds is the Double literal 0.5, which is
     * exact in binary, so no Float widening error is involved.
     */
    class HtcExplorerA310e(
        override val audioSource: Int = 6,
        override val carrierAmplitude: Float = 0.15f,
        override val carrierFrequency: Int = 11927,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.5,
        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 0,
        override val thresholdMultiplier: Float = 0.2f,
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,
        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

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
     * Forces headset output and has the largest recording extra in the set, 1.0 second, together
     * with the longest settling time, 0.8 seconds. Carrier amplitude is the full 1.0f at frequency
     * 6277. Volume index 14 and waveform index 3 hold for initial, stereo and traditional
     * operation, with threshold multiplier 0.25f.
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
     * Forces headset output with full amplitude on carrier 11927 and a 0.8 second recording extra,
     * second only to HuaweiY3C's 1.0. Volume index 10 and waveform index 4 are identical across
     * initial, stereo and traditional use, and the threshold multiplier is 0.35f. Settling is the
     * plain Double 0.65.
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

    /**
     * audioSource 0 is the value of MediaRecorder.AudioSource.DEFAULT. The Infinix presets that
     * follow share carrier 6277 at amplitude 1.0, a 0.3 second recording extra and a plain 0.65
     * Double settling time. They differ only in volume index, waveform index and threshold; here
     * these are 9, 7 and 0.35f, the same in every mode.
     */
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

    // Audio capture and carrier tuning values per phone model, each exposed as read-only properties.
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
     * Differs from the other Infinix presets mainly in its threshold multiplier, 0.6F against
     * their 0.35F, shared elsewhere only by SamsungCorePrime. Volume 10 and waveform 3 apply to
     * initial, stereo and traditional operation. Overriding thresholdMultiplier by name yields a
     * new, unrelated instance with the remaining defaults intact.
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
     * Volume index 10 with waveform index 5 in all three modes, and threshold 0.35F. Its carrier,
     * amplitude and timing match the other Infinix presets. Each class holds its own literals, so
     * changing a default here has no effect on any sibling class, even where the numbers are the
     * same.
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
     * Holds exactly the same defaults as InfinixSmart2 (volume 12, waveform 5, threshold 0.35F),
     * and also as TecnoF3 and TecnoSpark2, whose MediaRecorder.AudioSource.DEFAULT also has the
     * value 0. None of these is a data class, so an InfinixHot7() never equals an InfinixSmart2(),
     * nor even another InfinixHot7(). Compare field by field when the values matter.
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
     * Volume index 10 and waveform index 7 for all three modes, with the shared Infinix carrier,
     * amplitude, timing and 0.35F threshold. HelloPremium3 holds the same values apart from its
     * recording extra, 0.1 seconds instead of 0.3.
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

    /**
     * VOICE_RECOGNITION capture at full amplitude on carrier 6277, with volume 12 and waveform 1
     * for every mode. Settling uses 0.65f widened to Double and the recording extra is 0.2, the
     * same timing pair as the Alcatel presets. The threshold multiplier is 0.3f.
     */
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
     * Carrier frequency 6173 appears in no other preset. Capture uses
     * MediaRecorder.AudioSource.MIC, volume indices are 6 and waveform indices 1 across all modes,
     * and settling is the widened 0.3f. The threshold multiplier is 0.3f and the recording extra
     * 0.1 seconds.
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
     * Carrier 7103 is shared only with HuaweiG610U. recordExtraInSeconds is 0.65, while settling
     * is a short widened 0.3f, roughly the reverse of the common pairing of a 0.65 settle with a
     * 0.2 to 0.3 extra. The threshold is 0.2f, and volume 8 with waveform 3 serves every mode.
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
     * Carrier 11927 at amplitude 0.8f, a value no other preset uses. Settling is short: 0.2f
     * widened stores 0.20000000298023224 seconds, with a 0.1 second extra. Volume 14 and waveform
     * 0 apply to initial, stereo and traditional operation, with threshold 0.25f.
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
     * recordExtraInSeconds is written as 0.50, which is the same Double as 0.5. Capture is
     * VOICE_RECOGNITION at full amplitude on carrier 11927. Volume 10, waveform 3 and threshold
     * 0.35f hold for every mode, and settling is the plain Double 0.65.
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

    /**
     * Stereo volume index is 13, one below the initial and traditional 14, so stereo token
     * operation is prompted one step lower. Waveform index 0 is common to all modes. Settling time
     * 0.30f widened stores the same Double as 0.3f, and the threshold multiplier is 0.25f.
     */
    class Nexus4(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 1.0f,
      override val carrierFrequency: Int = 11927,
      override val forceHeadsetOutput: Boolean = false,
      override val initialVolumeIndex: Int = 14,
      override val initialWaveformIndex: Int = 0,
      override val recordExtraInSeconds: Double = 0.1,
      override val settlingTimeInSeconds: Double = 0.30f.toDouble(),
      override val stereoVolumeIndex: Int = 13,
      override val stereoWaveformIndex: Int = 0,
      override val thresholdMultiplier: Float = 0.25f,
      override val traditionalVolumeIndex: Int = 14,
      override val traditionalWaveformIndex: Int = 0,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Shares every default with MotoE2 below: VOICE_RECOGNITION written as the literal 6, full
     * amplitude at 11927, volume 12, waveform 7 and threshold 0.1f. Both are plain classes, so
     * their instances are never equal to each other. A tuning change meant for both models must be
     * made in each class.
     */
    class MotoE(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 1.0f,
      override val carrierFrequency: Int = 11927,
      override val forceHeadsetOutput: Boolean = false,
      override val initialVolumeIndex: Int = 12,
      override val initialWaveformIndex: Int = 7,
      override val recordExtraInSeconds: Double = 0.2,
      override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
      override val stereoVolumeIndex: Int = 12,
      override val stereoWaveformIndex: Int = 7,
      override val thresholdMultiplier: Float = 0.1f,
      override val traditionalVolumeIndex: Int = 12,
      override val traditionalWaveformIndex: Int = 7,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Same values as MotoE. Its threshold multiplier, 0.1f, is the lowest any preset uses, shared
     * with MotoE, HuaweiY100, Nexus5 and Samsung5301. Settling is 0.65f widened to Double with a
     * 0.2 second extra.
     */
    class MotoE2(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 1.0f,
      override val carrierFrequency: Int = 11927,
      override val forceHeadsetOutput: Boolean = false,
      override val initialVolumeIndex: Int = 12,
      override val initialWaveformIndex: Int = 7,
      override val recordExtraInSeconds: Double = 0.2,
      override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
      override val stereoVolumeIndex: Int = 12,
      override val stereoWaveformIndex: Int = 7,
      override val thresholdMultiplier: Float = 0.1f,
      override val traditionalVolumeIndex: Int = 12,
      override val traditionalWaveformIndex: Int = 7,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    // TODO: properly optimize
    class MotoC(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 0.75f,
      override val carrierFrequency: Int = 11927,
      override val forceHeadsetOutput: Boolean = false,
      override val initialVolumeIndex: Int = 12,
      override val initialWaveformIndex: Int = 7,
      override val recordExtraInSeconds: Double = 0.1,
      override val settlingTimeInSeconds: Double = 0.40f.toDouble(),
      override val stereoVolumeIndex: Int = 12,
      override val stereoWaveformIndex: Int = 7,
      override val thresholdMultiplier: Float = 0.25f,
      override val traditionalVolumeIndex: Int = 12,
      override val traditionalWaveformIndex: Int = 7,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Forces headset output at a low carrier amplitude of 0.25f on 6277, with volume 10 and
     * waveform 2 for every mode. Timing uses 0.65f widened for settling and 0.2 seconds of extra
     * recording, and the threshold is 0.25f.
     */
    class MicromaxA24(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 0.25f,
      override val carrierFrequency: Int = 6277,
      override val forceHeadsetOutput: Boolean = true,
      override val initialVolumeIndex: Int = 10,
      override val initialWaveformIndex: Int = 2,
      override val recordExtraInSeconds: Double = 0.2,
      override val settlingTimeInSeconds: Double = 0.65f.toDouble(),
      override val stereoVolumeIndex: Int = 10,
      override val stereoWaveformIndex: Int = 2,
      override val thresholdMultiplier: Float = 0.25f,
      override val traditionalVolumeIndex: Int = 10,
      override val traditionalWaveformIndex: Int = 2,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Forces headset output and uses volume index 15, the highest in the set, which HuaweiY100,
     * Samsung5301 and Samsung5830 also use. settlingTimeInSeconds is the Double literal 0.25,
     * which is exact in binary, so no widening error appears. Every waveform index is 0, on
     * carrier 11927 at amplitude 0.75f.
     */
    class Msm7627A(
      override val audioSource: Int = 6, // MediaRecorder.AudioSource.VOICE_RECOGNITION
      override val carrierAmplitude: Float = 0.75f,
      override val carrierFrequency: Int = 11927,
      override val forceHeadsetOutput: Boolean = true,
      override val initialVolumeIndex: Int = 15,
      override val initialWaveformIndex: Int = 0,
      override val recordExtraInSeconds: Double = 0.1,
      override val settlingTimeInSeconds: Double = 0.25,
      override val stereoVolumeIndex: Int = 15,
      override val stereoWaveformIndex: Int = 0,
      override val thresholdMultiplier: Float = 0.25f,
      override val traditionalVolumeIndex: Int = 15,
      override val traditionalWaveformIndex: Int = 0,
      override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    // Per-phone audio tuning values. Each nested class overrides the properties the
    // interface declares (audioSource, carrierAmplitude, carrierFrequency,
    // forceHeadsetOutput, initialVolumeIndex, initialWaveformIndex, recordExtraInSeconds,
    // settlingTimeInSeconds, stereoVolumeIndex, stereoWaveformIndex, thresholdMultiplier,
    // traditionalVolumeIndex, traditionalWaveformIndex, undoSamsungInversion).
    class Nexus5(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,

        override val carrierAmplitude: Float = 0.5f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 14,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6f.toDouble(),

        override val stereoVolumeIndex: Int = 7,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.10f,

        override val traditionalVolumeIndex: Int = 14,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * audioSource 0 is the value of MediaRecorder.AudioSource.DEFAULT. Carrier 11927 at full
     * amplitude, with a half-second recording extra and a 0.65 settle; volume 12, waveform 3 and
     * threshold 0.35f hold for all modes. The blank lines only group parameters visually.
     * Positional constructor calls must still follow the constructor's parameter order, which
     * differs from the order in which the interface declares the properties.
     */
    class Nokia21(
        override val audioSource: Int = 0,

        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 12,
        override val initialWaveformIndex: Int = 3,

        override val recordExtraInSeconds: Double = 0.5,
        override val settlingTimeInSeconds: Double = 0.65,

        override val stereoVolumeIndex: Int = 12,
        override val stereoWaveformIndex: Int = 3,

        override val thresholdMultiplier: Float = 0.35f,

        override val traditionalVolumeIndex: Int = 12,
        override val traditionalWaveformIndex: Int = 3,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Same carrier, amplitude, threshold and indices as TecnoPouvoir3 (volume 10 and waveform 3 in
     * every mode), but with a 0.1 second recording extra instead of 0.3. The audio source is
     * written as 0 rather than as MediaRecorder.AudioSource.DEFAULT, which has that value.
     */
    class RcaM1(
        override val audioSource: Int = 0,

        override val carrierAmplitude: Float = 1.0f,
        override val carrierFrequency: Int = 6277,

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

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Pairs the lowest threshold multiplier, 0.10f, with the highest volume index, 15, in all
     * modes and a 0.75f amplitude on 11927. Settling uses 0.20f widened, stored as
     * 0.20000000298023224 seconds. undoSamsungInversion stays false here like everywhere except
     * SamsungCorePrime.
     */
    class Samsung5301(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,

        override val carrierAmplitude: Float = 0.75f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 15,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.20f.toDouble(),

        override val stereoVolumeIndex: Int = 15,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.10f,

        override val traditionalVolumeIndex: Int = 15,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

    /**
     * Uses MediaRecorder.AudioSource.MIC with full amplitude on 11927, and volume 15 with waveform
     * 0 for every mode. Settling is 0.6f widened, stored as 0.6000000238418579 seconds. That is
     * the same Double Nexus5 produces and that TctOneTouch4010X and TctPixoGsm write out
     * literally. The threshold multiplier is 0.50f.
     */
    class Samsung5830(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,

        override val carrierAmplitude: Float = 1.00f,
        override val carrierFrequency: Int = 11927,

        override val forceHeadsetOutput: Boolean = false,

        override val initialVolumeIndex: Int = 15,
        override val initialWaveformIndex: Int = 0,

        override val recordExtraInSeconds: Double = 0.10,
        override val settlingTimeInSeconds: Double = 0.6f.toDouble(),

        override val stereoVolumeIndex: Int = 15,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.50f,

        override val traditionalVolumeIndex: Int = 15,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false
    ) : PhoneSettings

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
     * Same defaults as SamsungTabE and SamsungJ100H: audio source 0x6, 0.75f amplitude on 6277,
     * volume 12, waveform 3, 0.2 second extra, 0.65 settle and threshold 0.3f. The hex literal 0x6
     * is simply the Int 6.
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
     * Identical to SamsungJ110H except for threshold multiplier 0.7f, the largest in the set,
     * against 0.3f. Constructing SamsungJ110H(thresholdMultiplier = 0.7f) yields the same values
     * but a different type. Any code that branches on the preset type still treats the two
     * differently.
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
     * The only preset whose undoSamsungInversion default is true. By the property's contract,
     * inversion is therefore never applied for it unless a caller passes false. Capture uses audio
     * source 1 at full amplitude on 6277, with volume 12, waveform 3 and threshold 0.6f.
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
     * A third copy of the SamsungTabE defaults, field for field the same as SamsungJ110H. Nothing
     * links the literals of these three classes, so a change shared by the three models has to be
     * repeated in each one.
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

    /**
     * Settings for the TCT One Touch 4010X.
     */
    class TctOneTouch4010X(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6101,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6000000238418579,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.25F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings


    /**
     * Settings for the TCT One Touch 4015X.
     */
    class TctOneTouch4015X(
        override val audioSource: Int = MediaRecorder.AudioSource.MIC,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 4,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6499999761581421,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 9,
        override val stereoWaveformIndex: Int = 1,

        override val thresholdMultiplier: Float = 0.3F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 4,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings


    /**
     * Settings for the TCT Pixo GSM.
     */
    class TctPixoGsm(
        override val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6101,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 0,
        override val recordExtraInSeconds: Double = 0.1,
        override val settlingTimeInSeconds: Double = 0.6000000238418579,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 0,

        override val thresholdMultiplier: Float = 0.25F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 0,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

    /**
     * Settings for the Tecno B1.
     */
    class TecnoB1(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 13,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 13,
        override val stereoWaveformIndex: Int = 5,

        override val thresholdMultiplier: Float = 0.35F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 13,
        override val traditionalWaveformIndex: Int = 5,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

    /**
     * Settings for the Tecno B1f.
     */
    class TecnoB1f(
        override val audioSource: Int = MediaRecorder.AudioSource.DEFAULT,
        override val carrierAmplitude: Float = 1.0F,
        override val carrierFrequency: Int = 6277,
        override val forceHeadsetOutput: Boolean = false,
        override val initialVolumeIndex: Int = 11,
        override val initialWaveformIndex: Int = 5,
        override val recordExtraInSeconds: Double = 0.3,
        override val settlingTimeInSeconds: Double = 0.65,

        // For stereo form-factor phones (2 speakers)
        override val stereoVolumeIndex: Int = 11,
        override val stereoWaveformIndex: Int = 5,

        override val thresholdMultiplier: Float = 0.35F,

        // For traditional form-factor phones (1 speaker)
        override val traditionalVolumeIndex: Int = 11,
        override val traditionalWaveformIndex: Int = 5,

        override val undoSamsungInversion: Boolean = false

    ) : PhoneSettings

    // Audio settings for individual phone models. Each implementation stores its own audio, carrier, threshold
    // and volume and waveform values, and each constructor supplies default values for every parameter.
    /*
     * undoSamsungInversion is false in every default set below, so it is only true when a caller
     * passes true.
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
     * Carrier 11927 at full amplitude with VOICE_RECOGNITION capture, unlike the 6277 carrier of
     * most Tecno presets. Settling is 0.2f widened, 0.20000000298023224 seconds, and the recording
     * extra is 0.4 seconds. Volume 13 and waveform 0 serve all modes, with threshold 0.25f.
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
     * Stereo volume index 9 is one step above the initial and traditional 8. XiaomiRedmiNote8 is
     * the only other preset whose stereo volume exceeds its traditional volume. Waveform index 1
     * is common to all modes, with amplitude 0.75f, threshold 0.4f and settling 0.65f widened.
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
     * DEFAULT capture at full amplitude on 6277, with volume 10 and waveform 3 for every mode, a
     * 0.3 second extra, a 0.65 settle and threshold 0.35f. RcaM1 holds the same values except for
     * its 0.1 second extra.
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
     * Equal field for field to TecnoF3, InfinixSmart2 and InfinixHot7: volume 12, waveform 5,
     * threshold 0.35f, a 0.3 second extra and a 0.65 settle on 6277 at full amplitude. As plain
     * classes, instances of these four never compare equal.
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

    // Per-model settings classes, each overriding the audio and signal tuning
    // values with its own defaults.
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
     * Same defaults as TecnoW1: audio source 0, the value of MediaRecorder.AudioSource.DEFAULT,
     * full amplitude on 6277, volume 9 and waveform 5 for every mode, and threshold 0.35F. Each
     * class must be edited separately.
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
     * Carrier 6122 appears in no other preset, and volume index 4 is the lowest in the set, used
     * for all three modes. Capture uses audio source 1, the value of
     * MediaRecorder.AudioSource.MIC. Settling is 0.45f widened to 0.44999998807907104 seconds, and
     * the threshold is 0.4F.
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
     * Initial and stereo operation use volume 9 with waveform 6, while traditional operation uses
     * volume 10 with waveform 3. The starting prompt therefore matches the stereo setup rather
     * than the traditional one. Amplitude is 0.75f on 6277, and the threshold is 0.5F.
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
     * Volume 11 is shared by every mode, but the waveform splits: 3 for initial and traditional
     * operation, 5 for stereo. Otherwise the carrier, amplitude, timing and 0.5F threshold match
     * TecnoY2.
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
     * Initial and stereo operation use volume 12 and waveform 0, while traditional operation uses
     * volume 10 and waveform 3. The initial prompt thus follows the stereo values, and here stereo
     * is the louder of the two. The traditional pair, 10 and 3, equals XiaomiRedmi8A's values for
     * every mode.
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
     * Same defaults as XiaomiRedmi6A: VOICE_RECOGNITION on 11927 at full amplitude, volume 10 and
     * waveform 3 for every mode, a 0.1 second extra, a 0.65 settle and threshold 0.35f.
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
     * A value-for-value copy of XiaomiRedmi8A. As plain classes, the two never produce equal
     * objects, and each must be edited separately when its tuning changes.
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
     * Audio source 1 (MIC), amplitude 0.75f on 11927, and volume 8 with waveform 2 for every mode.
     * Settling is 0.65f widened to Double, with a 0.1 second recording extra and threshold 0.3f.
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
