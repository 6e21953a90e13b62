/*
 * Holds a single shared constant: the name of the data source.
 */
package com.nortafen.hef.portal.utils;

public class Constants {
	public static final String dataSourceName = "jdbc/nortafen/hpp";
}
