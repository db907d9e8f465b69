/*
 * Bundles a demodulator's output bytes, which may be null, with pulse and energy statistics; only
 * the bytes are exposed.
 */
package za.dalvetec.cable.apc

class DemodulatorResult internal constructor(
    private val failureMode: String,
    private val maxPulseArea: Int,
    private val minPulseArea: Int,
    private val ninetyFifthPercentileEnergy: Float,
    private val numberOfPulsesObserved: Int,
    val result: ByteArray?,
    private val thresholdEnergy: Float,
    private val thresholdPulseArea: Int,
    private val unsortedPulseAreas: IntArray
)
