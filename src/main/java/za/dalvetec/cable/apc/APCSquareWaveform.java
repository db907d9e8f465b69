/*
 * Encodes bits as full-scale square cycles, a 4-sample cycle for 0 and an 18-sample cycle (nine
 * high, nine low) for 1, and rejects any rate other than 44100 Hz.
 */
package za.dalvetec.cable.apc;

public class APCSquareWaveform extends APCWaveform {
    private static final short[] bit0Samples = new short[] {32767, 32767, -32767, -32767};
    private static final short[] bit1Samples = new short[] {32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767};

    public APCSquareWaveform(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
