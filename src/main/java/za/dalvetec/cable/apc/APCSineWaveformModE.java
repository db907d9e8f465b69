/*
 * Supplies a waveform whose 0 bit is a 6-sample square-like cycle and whose 1 bit is a 22-sample
 * sine-shaped cycle, which the base class appends per bit at 44100 Hz only.
 */
package za.dalvetec.cable.apc;

public class APCSineWaveformModE extends APCWaveform {
    private static final short[] bit0Samples = new short[]
            {26377, 26377, 0, -26377, -26377, 0};
    private static final short[] bit1Samples = new short[] {
            9232, 17715, 22764, 25806, 26377, 26377, 25806, 22764, 17715, 9232, 0, -9232, -17715, -22764, -25806, -26377, -26377, -25806, -22764, -17715, -9232, 0};

    public APCSineWaveformModE(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
