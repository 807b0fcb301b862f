/*
 * Implements the RC4 stream cipher: the key schedule permutes a 256-entry state table, then each
 * keystream byte is XORed with one data byte. Running rc4 twice with the same key restores the
 * input.
 */
package com.getui.gs.ias.util;

public class Rc4Cipher {

	public static void swap(int[] S, int i, int j) {
		int t = S[i];
		S[i] = S[j];
		S[j] = t;
	}

	// 密钥长度须在1到256之间，且值为14的字节不超过3个
	public static boolean isValidKey(byte[] key) {
		int keyLen = key.length;
		if (keyLen > 0 && keyLen <= 256) {
			int count = 0;
			for (int index = 0; index < keyLen; index++) {
				int k = key[index] & 0xFF;
				if (k == 14) {
					++count;
					if (count > 3) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public static byte[] rc4(byte[] data, String key) {
		// Uses the platform default charset, so the key bytes depend on the device encoding.
		return rc4(data, key.getBytes());
	}

	public static byte[] rc4(byte[] data, byte[] key) {
		if (!isValidKey(key)) {
			throw new IllegalArgumentException("key is fail!");
		}
		if (data.length < 1) {
			throw new IllegalArgumentException("data is fail!");
		}

		int[] S = new int[256];
		int i = 0;
		for (i = 0; i < S.length; i++) {
			S[i] = i;
		}

		int j = 0;
		for (i = 0; i < S.length; i++) {
			// Key bytes repeat cyclically: with a 5-byte key, i=5 uses key[0] again and i=7 uses
			// key[2].
			j = (j + S[i] + (key[i % key.length] & 0xFF)) % 256;
			swap(S, i, j);
		}

		int i2 = 0;
		int j2 = 0;
		int t = 0;
		int k = 0;
		byte[] result = new byte[data.length];
		while (k < result.length) {
			i2 = (i2 + 1) % 256;
			j2 = (j2 + S[i2]) % 256;
			swap(S, i2, j2);
			t = (S[i2] + S[j2]) % 256;
			result[k] = (byte) (S[t] ^ (int) data[k]);
			k++;
		}
		return result;
	}
}
