/*
 * Supplies a waveform that encodes a 0 bit as a 10-sample pulse and a 1 bit as a 37-sample pulse,
 * both starting with six zero samples, and accepts only a 44100 Hz sample rate.
 */
package za.dalvetec.cable.apc;

public class APCSineWaveformModD extends APCWaveform {
    private static final short[] bit0Samples = new short[] {0, 0, 0, 0, 0, 0, 29795, 0, -29795, 0};
    private static final short[] bit1Samples = new short[] {0, 0, 0, 0, 0, 0, 100, 750, 1500, 6001, 11515, 16097, 19374, 21081, 23000, 24000, 23000, 21081, 19374, 16097, 11515, 6001, 0, -6001, -11515, -16097, -19374, -21081, -23000, -24000, -23000, -21081, -19374, -16097, -11515, -6001, 0};

    public APCSineWaveformModD(int sampleRateInHz, double carrierFrequencyInHz) {
        super(sampleRateInHz, bit0Samples, bit1Samples, carrierFrequencyInHz);

        if (sampleRateInHz != 44100)
            throw new RuntimeException("unsupported sample rate");
    }
}
