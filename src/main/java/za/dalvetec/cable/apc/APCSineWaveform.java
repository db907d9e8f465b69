package za.dalvetec.cable.apc;

/**
 * A sinewave waveform
 */
public class APCSineWaveform extends APCWaveform {

	/**
	 * A zero bit is 6 samples (about 136 µs at 44.1 kHz) and a one bit 22 samples (about 499 µs).
	 * Lengths are in samples, so durations hold only at 44100 Hz.
	 */
	private static final short[] bit0Samples = { 28377, 28377, 0, -28377, -28377, 0 };
	private static final short[] bit1Samples = { 9232, 17715, 24764, 29806, 32433, 32433, 29806, 24764, 17715, 9232, 
		                0, -9232, -17715, -24764, -29806, -32433, -32433, -29806, -24764, -17715, -9232, 0 };
	
	/** Constructor requires audio physical layer characteristics; only supported
	 * sample rate is 44.1 kHz.
	 * @param sampleRate in hz (only 44.1 KHz supported)
	 * @param carrierFreq in Hz within the audible frequency range
	 */
	public APCSineWaveform(int sampleRate, double carrierFreq) {
		// super runs before the rate check, so an unsupported rate throws only after the base
		// constructor has run.
		super(sampleRate, bit0Samples, bit1Samples, carrierFreq);

		// the sample tables are only valid for 44.1KHz
		if (sampleRate != 44100)
			throw new RuntimeException("unsupported sample rate");
	}
}
