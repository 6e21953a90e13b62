/*
 * Formats cell values as dates with a SimpleDateFormat pattern. The default is month-first for the
 * US or a locale without a country, and day-first otherwise.
 */
package com.nortafen.hef.html;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateRenderer extends DefaultHtmlTableCellRenderer {

  private static final String DEFAULT_PATTERN_US = "MM/dd/yyyy";
  private static final String DEFAULT_PATTERN_CANADA = "dd/MM/yyyy";
	/**
	 * Chosen once when the class loads, from the default locale at that moment.
	 */
	private static String DEFAULT_PATTERN;
  private SimpleDateFormat mDateFormat;

	static {
		// Non-US locales with a country use day-first dates
		if (Locale.getDefault().equals(Locale.US) || Locale.getDefault().getCountry().equals("")) {
			DEFAULT_PATTERN = DEFAULT_PATTERN_US;
		} else {
			DEFAULT_PATTERN = DEFAULT_PATTERN_CANADA;
		}
	}

  public DateRenderer() {
    setPattern(DEFAULT_PATTERN);
  }

  public DateRenderer(String pattern) {
    setPattern(pattern);
  }
  public void setPattern(String pattern) {
    mDateFormat = new SimpleDateFormat(pattern);
  }
  public Object getTableCellElement(HtmlTable table, Object value, int row, int column) {
    if (value==null) {
      return getNullValue();
    } else {
			// SimpleDateFormat.format accepts a Date or a Number and throws
			// IllegalArgumentException for any other type.
			return mDateFormat.format(value);
		}
  }
}
