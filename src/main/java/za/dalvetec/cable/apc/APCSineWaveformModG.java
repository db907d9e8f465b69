/*
 * Supplies a waveform whose 0-bit table (12 samples) and 1-bit table (32 samples) each open with
 * six zero samples before one signed cycle, appended unchanged per bit at 44100 Hz only.
 */
package za.dalvetec.cable.apc;

public class APCSineWaveformModG extends APCWaveform {
    private static final short[] bit0Samples = new short[]
            {0, 0, 0, 0, 0, 0, 28377, 28377, 0, -28377, -28377, 0};
    private static final short[] bit1Samples = new short[] {
            0, 0, 0, 0, 0, 0, 9232, 17715, 24764, 29806, 31120, 32433, 32433, 31120, 29806, 24764, 17715, 9232, 0, -9232, -17715, -24764, -29806, -31120, -32433, -32433, -31120, -29806, -24764, -17715, -9232, 0};

    public APCSineWaveformModG(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
