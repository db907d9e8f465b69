/*
 * Uses the same 22-sample 1-bit cycle as the E variant but a taller 6-sample 0-bit cycle, peaking
 * at 29000 instead of 26377, and accepts only a 44100 Hz rate.
 */
package za.dalvetec.cable.apc;

public class APCSineWaveformModF extends APCWaveform {
    private static final short[] bit0Samples = new short[]
            {29000, 29000, 0, -29000, -29000, 0};
    private static final short[] bit1Samples = new short[] {
            9232, 17715, 22764, 25806, 26377, 26377, 25806, 22764, 17715, 9232, 0, -9232, -17715, -22764, -25806, -26377, -26377, -25806, -22764, -17715, -9232, 0};

    public APCSineWaveformModF(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
