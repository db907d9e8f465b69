/*
 * Describes one named field of a message body with a fixed bit width, leaving the conversion
 * between strings and value bytes to subclasses. The static helpers pack an array of values into
 * one bit stream, writing each with its field's bit width in field order. They split raw bytes
 * back using the same widths, so both sides need the same field array.
 */
package za.dalvetec.cable.apc;

import com.rennezo.libcable.BitInputStream;
import com.rennezo.libcable.BitOutputStream;

public abstract class APCMessageField {
    private final String title;
    private final int sizeInBits;

    protected APCMessageField(String title, int sizeInBits) {
        this.title = title;
        this.sizeInBits = sizeInBits;
    }

    public final String getTitle() {
        return title;
    }

    public final int getSizeInBits() {
        return sizeInBits;
    }

    public int getSizeInBytes() {
        // Rounds up, so a 12-bit field needs 2 bytes.
        return (int) Math.ceil(getSizeInBits() / 8f);
    }

    abstract public byte[] getDefaultValue();

    abstract public String valueToString(byte[] value);

    abstract public byte[] stringToValue(String str);

    abstract public boolean isNumeric();

    public int valueToInt(byte[] valueBytes) {
        int result = 0;
        // Little-endian: {0x34, 0x12} gives 0x1234, which is 4660.
        for (int i = 0; i < valueBytes.length; i++) {
            result |= (valueBytes[i] & 0xff) << (i*8);
        }
        return result;
    }

    public static byte[] joinFieldValues(APCMessageField[] fields, byte[][] values) {
        if (values.length != fields.length) {
            throw new RuntimeException("fields count does not match values count");
        }
        BitOutputStream bo = new BitOutputStream();
        for (int i = 0; i < fields.length; i++) {
            bo.write(values[i], fields[i].getSizeInBits());
        }
        return bo.toByteArray();
    }

    public static byte[][] splitFieldValues(APCMessageField[] fields, byte[] raw) {
        byte[][] result = new byte[fields.length][];
        BitInputStream bi = new BitInputStream(raw);
        for (int i = 0; i < fields.length; i++) {
            result[i] = bi.read(fields[i].getSizeInBits());
        }
        return result;
    }
}
