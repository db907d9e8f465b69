package za.dalvetec.cable.apc;

/**
 * A sinewave waveform
 */
public class APCSineWaveformModA extends APCWaveform {

	/**
	 * A zero bit is 7 samples (about 159 µs at 44.1 kHz) and a one bit 23 samples (about 522 µs).
	 * Both tables start and end on 0.
	 */
	private static final short[] bit0Samples = { 0, 29190, 31200, 0, -29190, -31200, 0 };
	private static final short[] bit1Samples = { 0, 8399, 15944, 22288, 26825, 29190, 29190, 26825, 22288, 15944, 8399,
		                0, -8399, -15944, -22288, -26825, -29190, -29190, -26825, -22288, -15944, -8399, 0 };

	/** Constructor requires audio physical layer characteristics; only supported
	 * sample rate is 44.1 kHz.
	 * @param sampleRate in hz (only 44.1 KHz supported)
	 * @param carrierFreq in Hz within the audible frequency range
	 */
	public APCSineWaveformModA(int sampleRate, double carrierFreq) {
		// super runs before the rate check, so an unsupported rate throws only after the base
		// constructor has run.
		super(sampleRate, bit0Samples, bit1Samples, carrierFreq );

		// the sample tables are only valid for 44.1KHz
		if (sampleRate != 44100)
			throw new RuntimeException("unsupported sample rate");
	}
}
