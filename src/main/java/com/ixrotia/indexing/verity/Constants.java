package com.ixrotia.indexing.verity;

import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.SearchException;
import com.garderen.portal.log.LogWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
    @SuppressWarnings("unused")
	private static final LogWrapper LOG =
        new LogWrapper(Constants.class, "com.ixrotia.indexing.verity");
    
    /**
     * Prefix for custom fields in Verity.
     */
    static final String PREFIX = "custom.";

    /**
     * Separator for fields placed in the BIF file.
     */
    static final String BIF_SEPARATOR = ": ";

    /**
     * Constant to signal that document should be placed in the "EVERYONE"
     * groupID.
     */
    static final String EVERYBODY_GROUP = "-1";
    static final String FILE_PROTOCOL = "file://";
    static final String HTTP_PROTOCOL = "http://";
    static final String HTTPS_PROTOCOL = "https://";

	/**
	 * The same pattern is used for formatting and parsing, so a value written by dateToString()
	 * reads back through stringToDate() to the second.
	 */
	private static SimpleDateFormat dateFormatter =
		new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	static synchronized String dateToString(Date date) {
		if (date != null) {
			return dateFormatter.format(date);
		} else {
			// A null date becomes an empty string, never null.
			return "";
		}
	}

	static synchronized Date stringToDate(String str) {
		if (str != null) {
			try {
				return dateFormatter.parse(str);
			} catch (Throwable t) {
				return null;
			}
		} else {
			return null;
		}
	}

	/** Returns the extra field as a date, int or plain string, whichever the entry provides first. */
	static String getExtraFieldValue(IndexEntry document, String key) {
		// Tries date, then int, then string; a SearchException from a getter means the field is
		// not of that type. A null date stops the search and yields "".
		boolean tryNext = true;
		String value = null;
		try {
			Date dateValue = document.getExtraFieldDateValue(key);
			value = dateToString(dateValue);
			tryNext = false;
		} catch (SearchException e) {
		}

		if (tryNext) {
			try {
				int intValue = document.getExtraFieldIntValue(key);
				value = Integer.toString(intValue);
				tryNext = false;
			} catch (SearchException e) {
			}
		}

		if (tryNext) {
			value = document.getExtraFieldStringValue(key);
		}

		return value;
	}

	/** Converts the string to a Date or Integer if possible, otherwise returns it unchanged. */
	static Object getExtraFieldObject(String str) {
		boolean tryNext = true;
		Object value = null;
		try {
			// stringToDate() signals failure with null rather than by throwing, so the null check
			// decides.
			value = stringToDate(str);
			if (value != null)
				tryNext = false;
		} catch (Exception e) {
		}

		if (tryNext) {
			try {
				// "42" becomes Integer 42; "4.2", values outside int range, and null fall through.
				// A null input therefore returns null.
				value = new Integer(str);
				tryNext = false;
			} catch (Exception e) {
			}
		}

		if (tryNext) {
			value = str;
		}

		return value;
	}
}
