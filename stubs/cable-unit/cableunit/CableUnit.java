package cableunit;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;

import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageField;
import za.dalvetec.cable.apc.APCMessageType;
import za.dalvetec.cable.apc.APCWaveform;
import za.torteren.PhoneManager;

/**
 * Stand-in for the PAYG unit at the end of the phone's audio cable (a device), under Robolectric's
 * audio shadows. It takes what the app plays (CableUnitAudioTrack), reads the request with the app's
 * own waveform tables and APCMessage, answers as a unit does (an echo, its
 * signature with its credits, a credit update with its usage; a unit of the older firmware, its
 * signature with its clock and cut-off, and a cut-off update), and plays the answer back into the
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

    /** what the unit is: its hardware id and secret key, and the credits (seconds) it holds */
    public int hardwareId;
    public byte[] secretKey = ZERO_KEY;
    public int appliedCredit, effectiveCredit, consumedCredit;
    /** a unit of the older firmware: it keeps a clock and a cut-off time instead of credits */
    public boolean legacy;
    /** its clock and cut-off: the first twelve fields of the last cut-off update (its clock does not tick here) */
    private final byte[][] times = APCMessageType.REQUEST_UPDATE_CUTOFF.getBodyValues(new byte[21]);
    /** its sequence number, which each update it applies moves on */
    public int sequence;
    /** the id of the last update it applied */
    private int lastMessageId;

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

    /** The unit's answer to a request, or null for none. Replies carry the unit's sequence number. */
    private byte[] reply(APCMessage request) {
        if (request.getType() == APCMessageType.REQUEST_ECHO_TEST && request.isValid(ZERO_KEY)) {
            return new APCMessage(APCMessageType.REPLY_ECHO_TEST.getCode(), sequence, request.getBody(), ZERO_KEY).toByteArray();
        }
        if (request.getType() == APCMessageType.REQUEST_UNIT_DATA && request.isValid(ZERO_KEY)) {
            // the first field names the reply wanted: usage data, else the unit's signature
            if (request.getBody()[0] == APCMessageType.REPLY_USAGE_DATA.getCode()) return usage(sequence);
            if (legacy) return legacySignature(request.getBody()[0] == APCMessageType.REPLY_SIGNATURE_AUTH.getCode());
            // its signature: firmware, hardware id (big-endian), the three credits, manufacturer, product
            ByteBuffer body = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
            body.putShort((short) 1).order(ByteOrder.BIG_ENDIAN).putInt(hardwareId).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(appliedCredit).putInt(effectiveCredit).putInt(consumedCredit);
            return new APCMessage(APCMessageType.REPLY_SIGNATURE_ACE_NOAUTH.getCode(), sequence, body.array(), ZERO_KEY).toByteArray();
        }
        APCMessageType update = legacy ? APCMessageType.REQUEST_UPDATE_CUTOFF : APCMessageType.REQUEST_UPDATE_ACE;
        if (request.getType() == update && request.isValid(secretKey)) {
            byte[][] fields = update.getBodyValues(request.getBody());
            // a cut-off update has no message id: each one is new
            int messageId = legacy ? lastMessageId + 1 : fields[0][0] & 0xff | (fields[0][1] & 0xff) << 8;
            if (request.getSequence() != sequence || messageId <= lastMessageId) {
                // 1: the sequence number is not the unit's (the reply gives it); 2: an old message
                byte[] failure = new byte[21];
                failure[0] = (byte) (request.getSequence() != sequence ? 1 : 2);
                return new APCMessage(APCMessageType.REPLY_REQUEST_FAILED.getCode(), sequence, failure, secretKey).toByteArray();
            }
            if (legacy) System.arraycopy(fields, 0, times, 0, 12);
            // each of the three updates sets the credit its left-hand mask names (1 applied, 2 consumed, 4 effective)
            for (int i = 1; !legacy && i < 10; i += 3) {
                int value = ByteBuffer.wrap(fields[i + 2]).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (fields[i][0] == 1) appliedCredit = value;
                if (fields[i][0] == 2) consumedCredit = value;
                if (fields[i][0] == 4) effectiveCredit = value;
            }
            lastMessageId = messageId;
            // the reply carries the sequence number the update came with; the unit's moves on
            return usage(sequence++);
        }
        return null;
    }

    /** usage data, version 1: the credits it holds */
    private byte[] usage(int sequence) {
        ByteBuffer body = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        body.put((byte) 1).putInt(appliedCredit).putInt(effectiveCredit).putInt(consumedCredit);
        return new APCMessage(APCMessageType.REPLY_USAGE_DATA.getCode(), sequence, body.array(), secretKey).toByteArray();
    }

    /** the older firmware's signature: firmware, hardware id (big-endian), clock, flags, cut-off, manufacturer, product */
    private byte[] legacySignature(boolean auth) {
        APCMessageType type = auth ? APCMessageType.REPLY_SIGNATURE_AUTH : APCMessageType.REPLY_SIGNATURE_NOAUTH;
        APCMessageField[] fields = type.getBodyFields();
        byte[][] values = new byte[fields.length][];
        for (int i = 0; i < fields.length; i++) values[i] = fields[i].getDefaultValue();
        values[0] = new byte[] {1, 0};
        values[1] = ByteBuffer.allocate(4).putInt(hardwareId).array();
        for (int i = 0; i < 6; i++) {
            values[2 + i] = times[i];
            values[9 + i] = times[6 + i];
        }
        return new APCMessage(type.getCode(), sequence, APCMessageField.joinFieldValues(fields, values),
                auth ? secretKey : ZERO_KEY).toByteArray();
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
