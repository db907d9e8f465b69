package za.calnovan;

import com.rennezo.libcable.BitInputStream;
import com.rennezo.libcable.BitOutputStream;
import com.github.norralia.siphash.SipHash;
import com.github.norralia.siphash.SipKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BitUtils handles some low-level bitmath operations.
 */

public abstract class BitUtils {
    /**
     * Given a byte array, move any bits that are leading zeroes to the
     * "bottom" of the buffer.
     *
     * @param input The byte[] buffer to be repacked to the bottom.
     * @return The repacked buffer.
     */
    @SuppressWarnings("SameParameterValue")
    public static byte[] repackToBufferBottom(final byte[] input, int bits) {
        // Number of leading zeros at the top of the buffer
        int leadingZeroes = (input.length * 8) - bits;
        // Each output byte is input[i] shifted right by leadingZeroes, with the previous input
        // byte's low bits carried into its top.
        ByteBuffer output = ByteBuffer.allocate(input.length);
        for (int i = 0; i < input.length; i++) {
            byte a = (byte) (input[i] & 0xFF), b = 0;
            a = (byte) ((a & 0xFF) >> leadingZeroes);
            if (i > 0) {
                b = (byte) (input[i - 1] & 0xFF);
                // When leadingZeroes is 0, the shift is 8, so nothing is carried and the byte is
                // copied unchanged.
                b = (byte) (b << (8 - leadingZeroes));
                b = (byte) ((b | a) & 0xFF);
                a = b;
            }
            // Load into output
            output.put(a);
        }
        // Output bytes are written in reverse order.
        ByteBuffer reversed = ByteBuffer.allocate(input.length);
        for (int i = input.length - 1; i >= 0; i--) {
            reversed.put(output.array()[i]);
        }
        return reversed.array();
    }

    /**
     * Generate a pseudo-random byte array of the given length (in bits),
     * from the given input byte array.
     *
     * @param input       The byte[] from which to generate the pseudo-random
     *                    byte array.
     * @param lengthBits  The length of the requested pseudo-random byte array.
     * @return A pseudo-random byte array of the requested length,
     * aligned such that any leading 0's are aligned to the end
     * of the array, e.g. ..., 0x00, 0x00, 0x01.
     */
    public static byte[] pseudorandomBits(byte[] input,
                                          int lengthBits) {

        /*  PRBG is a simple counter n feeding SipHash.
            Each iteration hashes (n || input) under an all-zero key
            and appends the 64-bit digest to the output.
         */
        // All zero key
        byte[] key = new byte[128 / 8];
        // Number of bits produced per iteration of SipHash
        int SipHashBlockSizeBits = 64;
        // Requested bits rounded up to a whole block, used as the iteration count
        int iterations = (int) ((Math.ceil((double) lengthBits /
                SipHashBlockSizeBits) * SipHashBlockSizeBits));
        // Input to counter, starting at 0
        int counter = 0;

        BitOutputStream outputWriter = new BitOutputStream();
        // For lengthBits 100 the loop runs 128 times and emits 1024 bytes, but only the first 100
        // bits are read back.
        while (counter < iterations) {
            // Concat counter next to input

            BitOutputStream inputWriter = new BitOutputStream();
            // Only the counter's low 8 bits are written, ahead of the input.
            inputWriter.write((byte) counter, 8);
            // Since bits equals the full length, this only reverses the input's byte order.
            byte[] repackedInput = repackToBufferBottom(input,
                    input.length * 8);
            inputWriter.write(repackedInput, repackedInput.length * 8);

            long val = SipHash.digest(new SipKey(key),
                    inputWriter.toByteArray());
            // Each 64-bit digest is appended as 8 little-endian bytes.
            byte[] valBytes = ByteBuffer.allocate(Long.SIZE / 8)
                    .order(ByteOrder.LITTLE_ENDIAN).putLong(val).array();

            outputWriter.write(valBytes, Long.SIZE);

            // Increase counter after this iteration
            ++counter;
        }

        BitInputStream reader = new BitInputStream(outputWriter.toByteArray());

        // If lengthBits is not a multiple of 8, the last byte is partly filled; the repack below
        // moves those bits to the bottom.
        byte[] retval = reader.read(lengthBits);

        // Move the requested bits to the bottom of the buffer
        return repackToBufferBottom(retval, lengthBits);
    }
}
