package za.dalvetec.cable.apc;

/**
 * A sinewave waveform
 */
public class APCSineWaveformModB extends APCWaveform {

	/**
	 * Both tables begin with six zero samples. A zero bit is 10 samples (about 227 µs) peaking at
	 * 31000; a one bit is 32 samples (about 726 µs) peaking at 23000.
	 */
	private static final short[] bit0Samples = { 0,0,0,0,0,0,31000,0,-31000,0 };
	private static final short[] bit1Samples = { 0,0,0,0,0,0, 100,750, 1500, 6001, 11515, 16097, 19374, 21081, 23000, 21081, 19374, 16097, 11515, 6001,
		                0, -6001, -11515, -16097, -19374, -21081, -21081, -19374, -16097, -11515, -6001, 0 };

	/** Constructor requires audio physical layer characteristics; only supported
	 * sample rate is 44.1 kHz.
	 * @param sampleRate in hz (only 44.1 KHz supported)
	 * @param carrierFreq in Hz within the audible frequency range
	 */
	public APCSineWaveformModB(int sampleRate, double carrierFreq) {
		// super runs before the rate check, so an unsupported rate throws only after the base
		// constructor has run.
		super(sampleRate, bit0Samples, bit1Samples, carrierFreq );

		// the sample tables are only valid for 44.1KHz
		if (sampleRate != 44100)
			throw new RuntimeException("unsupported sample rate");
	}
}
