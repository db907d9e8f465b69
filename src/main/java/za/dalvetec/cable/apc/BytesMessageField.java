/*
 * Maps byte-aligned fields to and from lowercase hex text, two characters per byte, and defaults
 * to a zero-filled array.
 */
package za.dalvetec.cable.apc;

import timber.log.Timber;

public class BytesMessageField extends APCMessageField {
    public BytesMessageField(String name, int sizeInBits) {
        super(name, sizeInBits);

        if (sizeInBits % 8 != 0)
            throw new RuntimeException("non-byte-aligned byte fields are not implemented");
    }

    @Override
    public byte[] stringToValue(String string) {
        // The text must hold exactly two hex digits per field byte; a 16-bit field takes "0aff",
        // giving 0x0a and 0xff, while a wrong length or a bad digit gives null.
        if (string.length() != getSizeInBytes() * 2)
            return null;

        byte[] bytes = new byte[string.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            String byteString = string.substring(i * 2, i * 2 + 2);

            try {
                // Each pair is parsed as 0 to 255 and then narrowed, so "ff" is stored as -1.
                bytes[i] = (byte)Integer.parseInt(byteString, 16);
            } catch (NumberFormatException e) {
                Timber.d(String.format("unable to parse hex byte: %s", byteString));
                return null;
            }
        }

        return bytes;
    }

    @Override
    public String valueToString(byte[] value) {
        StringBuilder sb = new StringBuilder();

        // Formatting a negative byte with %02x adds 256, so -1 prints as ff.
        for (byte b : value)
            sb.append(String.format("%02x", b));

        return sb.toString();
    }

    @Override
    public byte[] getDefaultValue() {
        return new byte[(int)Math.ceil(getSizeInBits() / 8f)];
    }

    @Override
    public boolean isNumeric() {
        return false;
    }
}
