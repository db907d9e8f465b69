package za.dalvetec.cable.apc;

/**
 * A sinewave waveform with a leading silence before each bit.
 */
public class APCSineWaveformModC extends APCWaveform {

	/**
	 * These are the APCSineWaveform tables with six zero samples prepended: 12 samples (about 272
	 * µs) for a zero bit and 28 (about 635 µs) for a one bit.
	 */
	private static final short[] bit0Samples = { 0,0, 0, 0, 0, 0, 28377, 28377, 0, -28377, -28377, 0 };
	private static final short[] bit1Samples = { 0, 0, 0, 0, 0, 0, 9232, 17715, 24764, 29806, 32433, 32433, 29806, 24764, 17715, 9232,
		0, -9232, -17715, -24764, -29806, -32433, -32433, -29806, -24764, -17715, -9232, 0 };

	/** Constructor requires audio physical layer characteristics; only supported
	 * sample rate is 44.1 kHz.
	 * @param sampleRate in hz (only 44.1 KHz supported)
	 * @param carrierFreq in Hz within the audible frequency range
	 */
	public APCSineWaveformModC(int sampleRate, double carrierFreq) {
		// super runs before the rate check, so an unsupported rate throws only after the base
		// constructor has run.
		super(sampleRate, bit0Samples, bit1Samples,  carrierFreq);

		// the sample tables are only valid for 44.1KHz
		if (sampleRate != 44100)
			throw new RuntimeException("unsupported sample rate");
	}
}
