/*
 * Measures signal power at one frequency over a sliding window. filter scales samples to about ±1,
 * then for each start position runs a Hann-windowed Goertzel recurrence over taps samples and
 * outputs the squared magnitude.
 */
package za.dalvetec.cable.apc;

public class GoertzelFilter {
    private final int taps;
    private final float cosw2;
    private final float[] window;

    public GoertzelFilter(double targetFrequencyInHz, int sampleRateInHz, int taps) {
        float k, n, f, w;

        this.taps = taps;

        n = taps;
        f = (float)targetFrequencyInHz;
        k = f * n / sampleRateInHz;

        // trick to center frequency within window
        k += 0.5f;

        w = k * 2 * (float)Math.PI / n;

        this.cosw2 = (float)Math.cos(w) * 2;
        this.window = generateHannWindow(taps);
    }

    public float[] filter(short[] samplesord) {
        final int taps = this.taps;
        final float cosw2 = this.cosw2;
        final float[] window = this.window;

        final float[] samples = normalizeSamples(samplesord);

        // Input shorter than taps makes this length negative and throws.
        float[] result = new float[samples.length - taps];

        for (int n = 0; n < result.length; n++) {
            float v1 = 0;
            float v2 = 0;

            for (int k = 0; k < taps; k++) {
                float v = samples[n+k] * window[k] + cosw2 * v1 - v2;

                v2 = v1;
                v1 = v;
            }

            // Squared magnitude from the last two states, v1² + v2² − 2cos(w)·v1·v2.
            v1 = v1 * v1 + v2 * v2 - v1 * v2 * cosw2;

            result[n] = v1;
        }

        return result;
    }

    private float[] normalizeSamples(short[] samplesord) {
        float[] result = new float[samplesord.length];

        for (int i = 0; i < result.length; i++)
            result[i] = samplesord[i] / (float)Short.MAX_VALUE;

        return result;
    }

    private float[] generateHannWindow(int taps) {
        float[] result = new float[taps];

        float k;

        for (int n = 0; n < taps; n++) {
            k = n;
            // The Hann weights rise from 0 at both ends to a peak in the middle.
            result[n] = (1 - (float)Math.cos(k * (float)Math.PI * 2 / (taps - 1))) * .5f;
        }

        return result;
    }
}
