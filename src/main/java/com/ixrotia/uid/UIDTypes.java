package com.ixrotia.uid;

/**
 * This class contains the String constants for the UIDType strings that are used
 * by various modules.
 */
public class UIDTypes {
	/**
	 * These are the literal UIDType strings, so changing one changes what every caller using the
	 * constant compares against.
	 */
	public static final String MODULES = "Modules";
	public static final String DISPLAY_CATEGORIES = "DisplayCategories";
}
