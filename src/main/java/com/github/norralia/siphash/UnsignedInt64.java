/*
 * Static 64-bit helpers: a left bit rotation and a little-endian eight-byte read from a byte
 * array.
 */
package com.github.norralia.siphash;

abstract class UnsignedInt64 {
    UnsignedInt64() {
    }

    public static long rotateLeft(long n, int b) {
        // Bits leaving the top come back in at the bottom, so rotating 0x8000000000000001L by 1
        // gives 3.
        return (n << b) | (n >>> (64 - b));
    }

    // Reads eight bytes starting at offset as a little-endian 64-bit value.
    public static long binToIntOffset(byte[] d, int offset) {
        // Masking with 0xffL keeps negative bytes from sign-extending, and offset + 7 must be
        // inside the array.
        return (d[offset] & 0xffL) | ((d[offset + 1] & 0xffL) << 8) | ((d[offset + 2] & 0xffL) << 16) | ((d[offset + 3] & 0xffL) << 24) | ((d[offset + 4] & 0xffL) << 32) | ((d[offset + 5] & 0xffL) << 40) | ((d[offset + 6] & 0xffL) << 48) | ((d[offset + 7] & 0xffL) << 56);
    }
}
