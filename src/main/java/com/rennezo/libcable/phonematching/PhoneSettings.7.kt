package com.rennezo.libcable.phonematching

/**
 * All settings needed to transmit/receive TODAcode on the same device.
 */
interface PhoneSettings {
  // The following settings affect transmission.
  val traditionalWaveformIndex: Int
  val stereoWaveformIndex: Int
  /**
   * In every preset the initial, stereo and traditional waveform indices are the same.
   */
  val initialWaveformIndex: Int

  val traditionalVolumeIndex: Int
  val stereoVolumeIndex: Int
  /**
   * Every preset sets the initial volume equal to the traditional one. Only Nexus4 gives stereo a
   * different value, 13 against 14.
   */
  val initialVolumeIndex: Int

  val carrierFrequency: Int
  val carrierAmplitude: Float

  // The following settings affect audio recording.
  val audioSource: Int
  val recordExtraInSeconds: Double
  val thresholdMultiplier: Float
  val settlingTimeInSeconds: Double
  /**
   * True only in MicromaxA24 and Msm7627A.
   */
  val forceHeadsetOutput: Boolean
  /**
   * False in every preset here.
   */
  val undoSamsungInversion: Boolean

  // Predefined settings for specific phone types:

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
   * Each preset takes every setting as a constructor parameter with a default. One value can be
   * overridden by name while the rest keep their defaults, e.g. MotoE(thresholdMultiplier = 0.2f).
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
   * Same defaults as MotoE. It is a separate type, so changing one leaves the other unchanged.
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
   * The only preset with a carrier frequency other than 11927, and the lowest carrier amplitude,
   * 0.25.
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
}
