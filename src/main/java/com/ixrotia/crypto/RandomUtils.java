package com.ixrotia.crypto;

import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.ixrotia.crypto.internal.RandomConfiguration;

public class RandomUtils {

	public static final int DEFAULT_SEED_BYTES = 16;

	/** the current randomConfiguration. */
	public static RandomConfiguration randomConfiguration = EncryptionBootstrap.getRandomConfiguration();
	/**
	 * Checks whether the random currently in use uses a "strong" seed.
	 * 
	 * @return true if the random is using a weak seed.
	 */
	public static final boolean isUsingWeakSeed() {
		return randomConfiguration.isUsingWeakSeed();
	}

	/**
	 * Generate a random seed of the default number of bytes.
	 */
	public static synchronized byte[] getSeed() {
		return getSeed(DEFAULT_SEED_BYTES);
	}

	/**
	 * Generates a random seed of the specified number of bytes.
	 * 
	 * @return random byte array.
	 */
	public static synchronized byte[] getSeed(int numBytes) {
		byte[] seedBytes = new byte[numBytes];
		getSeed(seedBytes);
		return seedBytes;
	}

	/**
	 * Fills the given array with random seed bytes.
	 */
	public static synchronized void getSeed(byte[] seed) {
		randomConfiguration.getRandom().nextBytes(seed);
	}

}
