package cableunit;

import android.media.AudioRecord;

import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;

import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageType;
import za.dalvetec.cable.apc.APCWaveform;
import za.torteren.PhoneManager;

/**
 * Stand-in for the PAYG unit at the end of the phone's audio cable (a device), under Robolectric's
 * audio shadows. It takes what the app plays (CableUnitAudioTrack), reads the request with the app's
 * own waveform tables and APCMessage, answers as a unit does, and plays the answer back into the
 * app's AudioRecord as dips in the phone's read carrier: 256 dips, most significant bit first, a
 * long dip for 1 and a short one for 0.
 */
public class CableUnit implements ShadowAudioRecord.AudioRecordSourceProvider {

    private static final int SAMPLE_RATE = 44100;
    private static final int PREAMBLE_BITS = 16;
    private static final int PREAMBLE_SILENCE = (int) (0.002 * SAMPLE_RATE);
    private static final int FRAME_BITS = 32 * 8;
    // where the reply starts in the read carrier, and the dip and carrier lengths (samples)
    private static final int REPLY_OFFSET = 2000, CARRIER = 40, DIP_0 = 8, DIP_1 = 24;

    private static final byte[] ZERO_KEY = new byte[16];

    private static CableUnit plugged;

    /** the recording of the last exchange: silence but for the read carrier, with the reply in it */
    private short[] recording = new short[0];

    /** Plugs a new unit into the cable: the app's next recordings come from it. */
    public static CableUnit plugIn() {
        plugged = new CableUnit();
        ShadowAudioRecord.setSourceProvider(plugged);
        return plugged;
    }

    static void hear(short[] stereo) {
        if (plugged != null) plugged.answer(stereo);
    }

    private void answer(short[] stereo) {
        // the unit listens to the left channel, which carries the waveform upright unless the
        // phone's settings invert both channels
        int sign = PhoneManager.audioSettings().getUndoSamsungInversion() ? -1 : 1;
        short[] heard = new short[stereo.length / 2];
        for (int i = 0; i < heard.length; i++) heard[i] = (short) (sign * stereo[2 * i]);

        recording = new short[heard.length];
        int[] end = new int[1];
        byte[] request = read(heard, end);
        byte[] reply = request == null ? null : reply(new APCMessage(request));
        if (reply == null || heard.length - end[0] < REPLY_OFFSET + FRAME_BITS * (CARRIER + DIP_1)) return;
        // the phone's read carrier comes back through the unit, which pulls it down for each bit
        System.arraycopy(heard, end[0], recording, end[0], heard.length - end[0]);
        int at = end[0] + REPLY_OFFSET;
        for (int bit = 0; bit < FRAME_BITS; bit++) {
            int dip = ((reply[bit / 8] << (bit % 8)) & 0x80) != 0 ? DIP_1 : DIP_0;
            at += CARRIER;
            Arrays.fill(recording, at, at + dip, (short) 0);
            at += dip;
        }
    }

    /**
     * Reads the 32 request bytes after the preamble (16 one bits and a short silence), trying each
     * of the app's sine waveforms; returns null when none of them matches. end[0] is set to the
     * sample after the request.
     */
    private static byte[] read(short[] heard, int[] end) {
        int first = 0;
        while (first < heard.length && heard[first] == 0) first++;
        for (APCWaveform.WaveformIndex index : APCWaveform.WaveformIndex.values()) {
            short[] one = bitSamples(index, true), zero = bitSamples(index, false);
            int lead = 0;
            while (one[lead] == 0) lead++;
            int at = first - lead;
            boolean preamble = at >= 0;
            for (int i = 0; preamble && i < PREAMBLE_BITS; i++, at += one.length) preamble = matches(heard, at, one);
            if (!preamble || !matches(heard, at, new short[PREAMBLE_SILENCE])) continue;
            at += PREAMBLE_SILENCE;
            byte[] bytes = new byte[FRAME_BITS / 8];
            int bit = 0;
            for (; bit < FRAME_BITS; bit++) {
                if (matches(heard, at, one)) {
                    bytes[bit / 8] |= (byte) (0x80 >>> (bit % 8));
                    at += one.length;
                } else if (matches(heard, at, zero)) {
                    at += zero.length;
                } else {
                    break;
                }
            }
            if (bit == FRAME_BITS) {
                end[0] = at;
                return bytes;
            }
        }
        return null;
    }

    private static short[] bitSamples(APCWaveform.WaveformIndex index, boolean value) {
        APCWaveform waveform = APCWaveform.newDefaultWaveform(SAMPLE_RATE, 0, "sine", index.val);
        waveform.addBit(value);
        return waveform.toMonoSampleArray();
    }

    private static boolean matches(short[] heard, int at, short[] samples) {
        if (at + samples.length > heard.length) return false;
        for (int i = 0; i < samples.length; i++) if (heard[at + i] != samples[i]) return false;
        return true;
    }

    /** The unit's answer to a request, or null for none. */
    private byte[] reply(APCMessage request) {
        if (request.getType() == APCMessageType.REQUEST_ECHO_TEST && request.isValid(ZERO_KEY)) {
            return new APCMessage(APCMessageType.REPLY_ECHO_TEST.getCode(), request.getSequence(), request.getBody(),
                    ZERO_KEY).toByteArray();
        }
        return null;
    }

    @Override
    public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
        final short[] samples = recording;
        return new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // past the end of the playback the line is silent
                for (int i = 0; i < sizeInShorts; i++, position++) {
                    audioData[offsetInShorts + i] = position < samples.length ? samples[position] : 0;
                }
                return sizeInShorts;
            }
        };
    }
}
