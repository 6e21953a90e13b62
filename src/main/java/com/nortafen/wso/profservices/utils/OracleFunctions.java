package com.nortafen.wso.profservices.utils;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The TO_DATE function that the reports' and the sweep's SQL call, for a portal database that has
 * none of its own (HSQLDB: CREATE ALIAS TO_DATE FOR
 * "com.nortafen.wso.profservices.utils.OracleFunctions.toDate").
 */
public class OracleFunctions {

	/**
	 * Reads text by an Oracle date mask (MM, DD, YY, YYYY, HH24, MI, SS). Any punctuation matches
	 * any other, and fields missing at the end of the text keep their defaults, as in Oracle:
	 * "12/14/26 09:4" by 'MM/DD/YY HH24:MI:SS' gives 12/14/26 09:04:00.
	 */
	public static Timestamp toDate(String text, String mask) {
		if (text == null || mask == null)
			return null;
		String[] fields = mask.toUpperCase().replaceAll("HH24", "HH").replaceAll("MI", "mm").replaceAll("SS", "ss")
				.replaceAll("DD", "dd").replaceAll("YYYY", "yyyy").replaceAll("YY", "yy").split("[^A-Za-z]+");
		String value = text.trim().replaceAll("[^A-Za-z0-9]+", " ");
		for (int n = fields.length; n > 0; n--) {
			StringBuffer pattern = new StringBuffer();
			for (int i = 0; i < n; i++)
				pattern.append(i == 0 ? "" : " ").append(fields[i]);
			ParsePosition pos = new ParsePosition(0);
			Date date = new SimpleDateFormat(pattern.toString()).parse(value, pos);
			if (date != null && pos.getIndex() == value.length())
				return new Timestamp(date.getTime());
		}
		throw new IllegalArgumentException("'" + text + "' does not match the date mask '" + mask + "'");
	}
}
