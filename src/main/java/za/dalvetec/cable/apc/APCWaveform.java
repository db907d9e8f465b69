/*
 * Builds an audio sample stream for sending data. A static factory picks a concrete waveform from
 * a name and an index, and each instance accumulates sample chunks as bits, bytes, silence or
 * carrier tone are appended. Chunks stay in order in a list and are only joined when
 * toMonoSampleArray or toStereoSampleArray is called, so callers append first and export last.
 * Per-bit tables come from subclasses and are stored by reference, so every bit of one value
 * appends the same array.
 */
package za.dalvetec.cable.apc;

import java.util.ArrayList;

public abstract class APCWaveform {
    private final int sampleRateInHz;
    private final short[] bit0Samples, bit1Samples;
    /**
     * Holds each appended chunk as its own short array, in append order; the raw list is cast back
     * to short arrays when read.
     */
    private ArrayList buffers;
    /**
     * Running sum of all chunk lengths, kept by addSamples so that export can size its array
     * without first walking the list.
     */
    private int buffersTotalLength;
    private final double carrierFrequencyInHz;

    /**
     * When set, this replaces the name returned by getDefaultWaveFormName; being a mutable static,
     * it affects every caller in the process.
     */
    public static String testDefaultWaveformName = null; // injectable

    public enum WaveformIndex {
        DEFAULT_SINE_WAVEFORM,
        MODIFIED_SINE_A,
        MODIFIED_SINE_B,
        MODIFIED_SINE_C,
        MODIFIED_SINE_D,
        MODIFIED_SINE_E,
        MODIFIED_SINE_F,
        MODIFIED_SINE_G,
        WAVEFORM_FORME_P9;

        public static final int length = WaveformIndex.values().length;
        public final int val;

        /**
         * Each constant's val equals its ordinal, so a factory index must follow declaration
         * order; for example, 4 selects MODIFIED_SINE_D.
         */
        WaveformIndex() {
            this.val = ordinal();
        }
    }

    public static String getDefaultWaveFormName() {
        if (testDefaultWaveformName != null) {
            return testDefaultWaveformName;
        } else {
            return "sine";
        }
    }

    /**
     * Chooses by name first and consults the index only for "sine"; "raised-cosine" and "square"
     * ignore it. A null name throws NullPointerException from equals, and an unknown name or index
     * throws RuntimeException.
     */
    public static APCWaveform newDefaultWaveform(int sampleRateInHz, double carrierFrequencyInHz, String waveform, int waveformIndex) {
        APCWaveform w;

        if (waveform.equals("raised-cosine"))
            w = new APCRaisedCosineWaveform(sampleRateInHz, carrierFrequencyInHz);
        else if (waveform.equals("sine")) {
            if (waveformIndex == WaveformIndex.DEFAULT_SINE_WAVEFORM.val) {
                w = new APCSineWaveform(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_A.val) {
                w = new APCSineWaveformModA(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_B.val) {
                w = new APCSineWaveformModB(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_C.val) {
                w = new APCSineWaveformModC(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_D.val) {
                w = new APCSineWaveformModD(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_E.val) {
                w = new APCSineWaveformModE(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_F.val) {
                w = new APCSineWaveformModF(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.MODIFIED_SINE_G.val) {
                w = new APCSineWaveformModG(sampleRateInHz, carrierFrequencyInHz);
            } else if (waveformIndex == WaveformIndex.WAVEFORM_FORME_P9.val) {
                w = new APCWaveformFormeP9(sampleRateInHz, carrierFrequencyInHz);
            } else {
                throw new RuntimeException("unknown sine waveform index");
            }
        }
        else if (waveform.equals("square"))
            w = new APCSquareWaveform(sampleRateInHz, carrierFrequencyInHz);
        else
            throw new RuntimeException("unsupported waveform");

        return w;
    }

    protected APCWaveform(int sampleRateInHz, short[] bit0Samples, short[] bit1Samples, double carrierFrequencyInHz) {
        this.sampleRateInHz = sampleRateInHz;
        this.bit0Samples = bit0Samples;
        this.bit1Samples = bit1Samples;
        this.buffers = new ArrayList();
        this.buffersTotalLength = 0;
        this.carrierFrequencyInHz = carrierFrequencyInHz;
    }

    /**
     * Copies the chunks in list order into one array; if nothing has been appended, the result is
     * an empty array.
     */
    public short[] toMonoSampleArray() {
        short[] samples = new short[buffersTotalLength];
        int pos = 0;

        for (short[] buffer : (ArrayList<short[]>) buffers) {
            System.arraycopy(buffer, 0, samples, pos, buffer.length);
            pos += buffer.length;
        }

        return samples;
    }

    public short[] toStereoSampleArray(boolean upwardFirst) {
        int pos = 0;
        // Stereo output is interleaved with two shorts per frame, so a 10-sample mono stream
        // yields 20 values.
        short[] stereoSamples = new short[buffersTotalLength * 2];
        short[] monoSamples = toMonoSampleArray();

        // Converting to stereo samples (L, R channel values)
        // upwardFirst: L channel carries the inverted waveform, R channel the waveform
        // otherwise: L channel carries the waveform, R channel its inverse
        if(upwardFirst) {
            for (int i = 0; i < buffersTotalLength; i++) {
                // Negation is done in int and cast back to short; -32768 would wrap to itself, but
                // the fixed tables stay within ±32767.
                stereoSamples[pos] = (short)(monoSamples[i] * (-1));
                stereoSamples[pos + 1] = monoSamples[i];
                pos += 2;
            }
        } else {
            for (int i = 0; i < buffersTotalLength; i++) {
                // Left channel: f(x)
                stereoSamples[pos] = monoSamples[i];
                // Right channel: -1 * f(x)
                stereoSamples[pos + 1] = (short)(monoSamples[i] * (-1));
                pos += 2;
            }
        }
        return stereoSamples;
    }

    /**
     * Relies on Java zero-filling new arrays, and the length is truncated; for example, 0.01 s at
     * 44100 Hz gives 441 zero samples.
     */
    public void addSilence(double durationInS) {
        short[] samples = new short[(int)(durationInS * sampleRateInHz)];

        addSamples(samples);
    }

    public void addBit(boolean v) {
        addSamples(v ? bit1Samples : bit0Samples);
    }

    /**
     * Bits are sent most significant first, so 0xA0 appends 1,0,1,0,0,0,0,0.
     */
    public void addBytes(byte[] data) {
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                addBit((b & 0x80) != 0);
                // The compound shift narrows back to byte, which moves the next bit into position
                // 7 for the 0x80 test.
                b <<= 1;
            }
        }
    }

    /**
     * Each call starts a fresh sine at phase zero, so every carrier segment begins at sample value
     * 0; an amplitude of 1.0 gives peaks near ±32767.
     */
    public void addReadCarrier(double durationInS, double amplitude) {
        int numSamples = (int)(durationInS * sampleRateInHz);
        short[] samples = new short[numSamples];

        for (int i = 0; i < numSamples; i++)
            samples[i] = (short)(Math.sin(((double)i / sampleRateInHz) * carrierFrequencyInHz * Math.PI * 2) * amplitude * Short.MAX_VALUE);

        addSamples(samples);
    }

    private void addSamples(short[] samples) {
        buffers.add(samples);
        buffersTotalLength += samples.length;
    }
}
