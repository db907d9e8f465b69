package com.github.norralia.siphash;

/**
 * SipHash-2-4: two compression rounds per 8-byte block, four finalization rounds, 64-bit result.
 */
public class SipHash {
    private long v0, v1, v2, v3;

    private SipHash(SipKey key) {
        v0 = key.k0 ^ 0x736f6d6570736575L;
        v1 = key.k1 ^ 0x646f72616e646f6dL;
        v2 = key.k0 ^ 0x6c7967656e657261L;
        v3 = key.k1 ^ 0x7465646279746573L;
    }

    public static long digest(SipKey key, byte[] data) {
        SipHash h = new SipHash(key);
        int blocks = data.length / 8;
        for (int i = 0; i < blocks; i++) {
            h.compress(UnsignedInt64.binToIntOffset(data, i * 8));
        }
        // last block: the remaining bytes, little-endian, with the length's low byte on top
        long last = (data.length & 0xffL) << 56;
        for (int i = blocks * 8; i < data.length; i++) {
            last |= (data[i] & 0xffL) << (8 * (i - blocks * 8));
        }
        h.compress(last);
        h.v2 ^= 0xff;
        for (int i = 0; i < 4; i++) {
            h.round();
        }
        return h.v0 ^ h.v1 ^ h.v2 ^ h.v3;
    }

    private void compress(long m) {
        v3 ^= m;
        round();
        round();
        v0 ^= m;
    }

    private void round() {
        v0 += v1;
        v1 = UnsignedInt64.rotateLeft(v1, 13);
        v1 ^= v0;
        v0 = UnsignedInt64.rotateLeft(v0, 32);
        v2 += v3;
        v3 = UnsignedInt64.rotateLeft(v3, 16);
        v3 ^= v2;
        v0 += v3;
        v3 = UnsignedInt64.rotateLeft(v3, 21);
        v3 ^= v0;
        v2 += v1;
        v1 = UnsignedInt64.rotateLeft(v1, 17);
        v1 ^= v2;
        v2 = UnsignedInt64.rotateLeft(v2, 32);
    }
}
