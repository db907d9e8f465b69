package za.dalvetec.cable.apc;

/**
 * A waveform whose one bits are raised-cosine shaped.
 */
public class APCRaisedCosineWaveform extends APCWaveform {

	/**
	 * A zero bit is 4 samples (about 91 µs at 44.1 kHz) and a one bit 18 samples (about 408 µs).
	 * Lengths are in samples, so these durations hold only at 44100 Hz.
	 */
	private static final short[] bit0Samples = { Short.MAX_VALUE, 0, -32767, 0 };
	private static final short[] bit1Samples = { 8192, 24575, Short.MAX_VALUE, Short.MAX_VALUE,
		Short.MAX_VALUE,  Short.MAX_VALUE,24575,8192,0,-8192,-24575,-32767,
	-32767,-32767,-32767,-24575,-8192,0};

	/** Constructor requires audio physical layer characteristics; only supported
	 * sample rate is 44.1 kHz.
	 * @param sampleRate in hz (only 44.1 KHz supported)
	 * @param carrierFreq in Hz within the audible frequency range
	 */
	public APCRaisedCosineWaveform(int sampleRate, double carrierFreq) {
		// super runs before the rate check, so an unsupported rate throws only after the base
		// constructor has run.
		super(sampleRate, bit0Samples, bit1Samples,  carrierFreq);

		// the sample tables are only valid for 44.1KHz
		if (sampleRate != 44100)
			throw new RuntimeException("unsupported sample rate");
	}
}
