package za.dalvetec.cable.apc;

/**
 * A hex byte field, displayed as a 0x prefixed hex value
 */
public class MultiByteTypeField extends BytesMessageField {
    public MultiByteTypeField(String name, int sizeInBits) {
        super(name, sizeInBits);
    }

    @Override
    public String valueToString(byte[] value) {
        StringBuilder sb = new StringBuilder("0x");

        // Prints the bytes last to first, so {0x01, 0x02} shows as 0x0201.
        for (int i = value.length; i > 0; i--) {
            byte b = value[i - 1];
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
}
