package com.tencent.msdk.tea;

/**
 * TEA (64-bit blocks, 128-bit key, 32 cycles) over 8-byte blocks. The input is padded to a whole
 * number of blocks with n bytes of value n (1 to 8), so the length of the plain text can be
 * recovered.
 */
public class TEACoding {

	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;

	private final int[] key = new int[4];

	/**
	 * The key must hold at least 16 bytes; the first 16 are used.
	 */
	public TEACoding(byte[] keyBytes) {
		for (int i = 0; i < 4; i++) {
			key[i] = readInt(keyBytes, i * 4);
		}
	}

	public byte[] encode(byte[] plain) {
		int pad = 8 - plain.length % 8;
		byte[] out = new byte[plain.length + pad];
		System.arraycopy(plain, 0, out, 0, plain.length);
		for (int i = plain.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		for (int offset = 0; offset < out.length; offset += 8) {
			int v0 = readInt(out, offset);
			int v1 = readInt(out, offset + 4);
			int sum = 0;
			for (int i = 0; i < CYCLES; i++) {
				sum += DELTA;
				v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
			}
			writeInt(out, offset, v0);
			writeInt(out, offset + 4, v1);
		}
		return out;
	}

	private static int readInt(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
				| ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	private static void writeInt(byte[] b, int offset, int value) {
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}
}
