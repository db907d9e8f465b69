/*
 * Holds one 32-byte APC frame, computes its SipHash check value and converts it to and from bytes.
 * The little-endian layout is a type byte, a two-byte sequence, a 21-byte body and an eight-byte
 * check. The check is SipHash over the first 24 bytes under a 16-byte key. A message is built
 * either from fields, with the check given or computed from a key, or by unpacking raw bytes;
 * isValid recomputes the check under a key and compares it with the stored one.
 */
package za.dalvetec.cable.apc;

import com.github.norralia.siphash.SipHash;
import com.github.norralia.siphash.SipKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class APCMessage {
    private final int type;
    private final int sequence;
    private final byte[] body;
    private final long check;

    private APCMessage(int type, int sequence, byte[] body, long check, byte[] hashKey) {
        // The limits match the wire sizes: the type must fit a signed byte and the sequence an
        // unsigned 16-bit field.
        if (type < -128 || type > 127) {
            throw new RuntimeException("invalid APC message type");
        }
        if (sequence < 0 || sequence > 65535) {
            throw new RuntimeException("invalid APC sequence number");
        }
        if (body.length != 21) {
            throw new RuntimeException("invalid APC message body size");
        }
        this.type = type;
        this.sequence = sequence;
        this.body = body;
        // The fields are assigned before computeCheck runs, because it serialises them; passing a
        // key together with a nonzero check is rejected.
        if (hashKey != null) {
            if (check != 0) {
                throw new RuntimeException("nonzero check with non-null key");
            }
            this.check = computeCheck(hashKey);
        } else {
            this.check = check;
        }
    }

    public APCMessage(int type, int sequence, byte[] body, long check) {
        this(type, sequence, body, check, null);
    }

    public APCMessage(int type, int sequence, byte[] body, byte[] hashKey) {
        this(type, sequence, body, 0, hashKey);
    }

    public APCMessage(byte[] raw) {
        if (raw.length != 32) {
            throw new RuntimeException("wrong size for packed APC message");
        }

        ByteBuffer buf = ByteBuffer.wrap(raw);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        type = buf.get();
        // The type is read as a signed byte, and the mask turns the signed short into 0..65535, so
        // the bytes FF FF, read as -1, become 65535.
        sequence = 0xffff & buf.getShort();
        // The body follows type and sequence; the check comes last.
        body = new byte[21];
        buf.get(body);
        check = buf.getLong();
    }

    public final APCMessageType getType() {
        return APCMessageType.fromCode(getRawType());
    }

    public final int getRawType() {
        return type;
    }

    public final int getSequence() {
        return sequence;
    }

    public final byte[] getBody() {
        return body;
    }

    public final long getCheck() {
        return check;
    }

    public final APCMessageType.Direction direction() {
        return APCMessageType.getCodeDirection(getRawType());
    }

    public final byte[] toByteArray() {
        return toByteArray(true);
    }

    public final byte[] toByteArray(boolean includeCheck) {
        // 32 bytes with the check and 24 without: 1 + 2 + 21, plus 8 for the check.
        byte[] rawMessage = new byte[includeCheck ? 32 : 24];
        ByteBuffer buf = ByteBuffer.allocate(rawMessage.length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) type);
        buf.putShort((short) sequence);
        buf.put(body);
        if (includeCheck) {
            buf.putLong(check);
        }
        return buf.array();
    }

    public final long computeCheck(byte[] hashKey) {
        final SipKey sipKey = new SipKey(hashKey);
        return SipHash.digest(sipKey, toByteArray(false));
    }

    /**
     * An unpacked message keeps the check it was received with, so this tells whether that check
     * was made with the given key.
     */
    public final boolean isValid(byte[] hashKey) {
        return getCheck() == computeCheck(hashKey);
    }

    public final boolean isAuthenticated() {
        return APCMessageType.codeIsAuthenticated(getRawType());
    }
};
