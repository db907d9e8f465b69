/*
 * Supplies a waveform with a 30-sample 0-bit table and a 32-sample 1-bit table, the latter a short
 * low-amplitude cycle followed by a larger sine-like cycle. The constructor hands both tables to
 * the base class and then rejects rates other than 44100 Hz.
 */
package za.dalvetec.cable.apc;

public class APCWaveformFormeP9 extends APCWaveform {
    private static final short[] bit0Samples = new short[]
            { 0, 0, 0, 0, 0, -1500, 0, 1500, 0, 1500, 3000, 4500, 7500, 9232, 31250, 30000, 3000, 1500, 0, -1500, -3000, -4500, -7500, -9232, -31250, -30000, -12000, -3000, -1500, 0};
    private static final short[] bit1Samples = new short[] {
            4500, 4500, 0, -4500, -4500, 0, 9232, 17715, 24764, 27000, 28000, 29806, 31150, 29806, 28000, 24764, 17715, 9232, 0, -9232, -17715, -24764, -27000, -28000, -29806, -31150, -29806, -28000, -24764, -17715, -9232, 0};

    public APCWaveformFormeP9(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
