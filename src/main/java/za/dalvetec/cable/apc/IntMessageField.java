/*
 * Converts between decimal text and little-endian field bytes for integers of 8 bits or fewer, 16
 * bits and 32 bits; other sizes throw when converted.
 */
package za.dalvetec.cable.apc;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntMessageField extends APCMessageField {
    public IntMessageField(String name, int sizeInBits) {
        super(name, sizeInBits);
    }

    @Override
    public byte[] stringToValue(String string) {
        BigInteger number;

        try {
            number = new BigInteger(string, 10);
        } catch (NumberFormatException e) {
            // Non-decimal text gives null rather than an exception.
            return null;
        }

        ByteBuffer bb = ByteBuffer.allocate(getSizeInBytes());
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Values of up to 8 bits sit in the high bits of one byte, so a 4-bit "5" becomes 0x50.
        // Wider values are narrowed: a 16-bit "258" becomes bytes 02 01, and numbers too large for
        // the field keep only their low bits.
        if (getSizeInBits() <= 8)
            bb.put(number.shiftLeft(8 - getSizeInBits()).byteValue());
        else if (getSizeInBits() == 16)
            bb.putShort(number.shortValue());
        else if (getSizeInBits() == 32)
            bb.putInt(number.intValue());
        else
            throw new RuntimeException("unsupported value size");

        return bb.array();
    }

    @Override
    public String valueToString(byte[] value) {
        if (value.length != getSizeInBytes())
            throw new RuntimeException("value of incorrect size");

        ByteBuffer bb = ByteBuffer.wrap(value);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        long number;

        // Reverses the encoding and reads 16 and 32 bits as unsigned; 0x50 at 4 bits gives 5, and
        // bytes ff ff ff ff give 4294967295.
        if (getSizeInBits() <= 8)
            number = (bb.get() & 0xff) >> (8 - getSizeInBits());
        else if (getSizeInBits() == 16)
            number = bb.getShort() & 0xffff;
        else if (getSizeInBits() == 32)
            number = bb.getInt() & 0xffffffffL;
        else
            throw new RuntimeException("unsupported value size");

        return Long.toString(number);
    }

    @Override
    public byte[] getDefaultValue() {
        return new byte[getSizeInBytes()];
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
