package com.github.norralia.siphash;

/**
 * A 128-bit SipHash key, read as two little-endian 64-bit halves.
 */
public class SipKey {
    final long k0;
    final long k1;

    public SipKey(byte[] key) {
        if (key.length != 16) {
            throw new IllegalArgumentException("SipHash key must be 16 bytes");
        }
        k0 = UnsignedInt64.binToIntOffset(key, 0);
        k1 = UnsignedInt64.binToIntOffset(key, 8);
    }
}
