package com.nortafen.hef.util.logging;

import java.util.logging.Level;

/**
 * Logging levels of the healthcare framework: the standard levels plus UTIL, the level of the
 * usage and performance records, between INFO and WARNING so they pass the default threshold.
 */
public class HEFLevel extends Level {

	public static final Level UTIL = new HEFLevel("UTIL", 850);

	protected HEFLevel(String name, int value) {
		super(name, value);
	}
}
