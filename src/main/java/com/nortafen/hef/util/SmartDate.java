package com.nortafen.hef.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses loosely formatted date strings by trying candidate patterns in order. Exactly Locale.US
 * uses the month-first lists; every other locale uses the year- or day-first lists.
 */
public class SmartDate {

    /**
     * '@' stands for a delimiter and is replaced by each character of default_delimeters. Order
     * matters because parse accepts trailing text: if MM@dd came first, it would take "12/25/23"
     * and drop the year. MM@dd@yy also reads "2023" literally, since yy with more than two digits
     * is kept as given.
     */
    private static String[] usDateFormats = {"MM@dd@yy", "MM@dd",
    										 "MM@dd@yyyy"
                                            };
    private static String[] usDateTimeFormats = {
    	"MM@dd@yy h:mm a", "MM@dd h:mm a", "MM@dd@yy h:mma", "MM@dd h:mma",
	   "MM@dd@yy HH:mm", "MM@dd HH:mm", "MMM dd,yyyy HH:mm:ss"
    };
    private static String[] fDateFormats = {"yy@MM@dd", "dd@MM", "yyyy@MM@dd"};
    private static String[] fDateTimeFormats = {
    	"yy@MM@dd h:mm a", "yy@MM@dd h:mm a", "dd@MM h:mm a", "yy@MM@dd h:mma","yy@MM@dd h:mma", "dd@MM h:mma",
    	"yy@MM@dd HH:mm",  "dd@MM HH:mm", "MMM dd,yyyy HH:mm:ss"
    };

    private static boolean debug_f = false;

    /**
     * Each character is one candidate delimiter. Space and ':' are refused by the setters below
     * because they already appear literally in the time patterns. An empty string leaves only the
     * delimiter-free attempts.
     */
    private static String default_delimeters = "/-";

    /**
     * Keyed by the caller's hash. The synchronized blocks here guard the map; each cached
     * formatter is locked while it parses.
     */
    private static Map stored_formats = Collections.synchronizedMap(new HashMap());

    public static void clearFormats() {
        synchronized (stored_formats) {
            stored_formats.clear();
        }
    }

    private static void removeFormat(String hash) {
        synchronized (stored_formats) {
            stored_formats.remove(hash);
        }
    }

    private static SimpleDateFormat lookUpFormat(String hash) {
        return (SimpleDateFormat) stored_formats.get(hash);
    }

    private static void putFormat(String hash, SimpleDateFormat sdf) {
        if (sdf == null) {
            return;
        }
        synchronized (stored_formats) {
            stored_formats.put(hash, sdf);
        }
    }

    private static void addLog(String m) {
        addLog(m, false);
    }

    /**
     * Errors are always printed to standard out; other messages only when debug is on.
     */
    private static void addLog(String m, boolean error) {
        if (!debug_f && !error) {
            return;
        }
        System.out.println(m);
    }

    public static void addDelimeter(char delim) {
        if (delim == ' ' || delim == ':') {
            return;
        }
        default_delimeters = default_delimeters + delim;
    }

    public static void setDelimeterDefaults(String dfs) {
        if (dfs.indexOf(':') > -1 || dfs.indexOf(' ') > -1) {
            return;
        }
        default_delimeters = dfs;
    }

    // make it so that the application can set debugging on or off.
    public static void setDebug(boolean flag) {
        debug_f = flag;
    }

    // the strip method is a basic string replacement method. It will remove all occurences of
	// the character "c" in the string "s".
	public static String strip(String s, char c) {
    	String newString = "";
    	for (int x = 0; x < s.length(); x++) {
        	if (s.charAt(x) != c) {
            	newString = newString + s.charAt(x);
        	}
    	}
    	return newString;
	}

	public static void main(String[] args) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is December.
        cal.set(1981, 11, 30, 16, 56, 38);
        System.out.println("new time=" + cal.getTime());
	}

	/**
	 * Expects yyyyMMdd[HHmm[ss]]. A failure is swallowed and leaves the remaining fields at 0. For
	 * "2023", day 0 rolls leniently back to December 31 of the previous year.
	 */
	public static Date parseHL7Date(String s) {
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;
		try {
			year = Integer.parseInt(s.substring(0,4));
			month = Integer.parseInt(s.substring(4,6));
			// HL7 months are 1-based and Calendar months 0-based, so "03" becomes 2.
			month--;
			day = Integer.parseInt(s.substring(6,8));
			if (s.length() > 8) {
				hour = Integer.parseInt(s.substring(8,10));
				min = Integer.parseInt(s.substring(10,12));
			}
			// A 12- or 13-character string fails here and keeps sec at 0.
			if (s.length() > 11) {
				sec = Integer.parseInt(s.substring(12,14));
			}
		} catch (Exception e) {
		}
	Calendar cal = Calendar.getInstance();
    cal.set(year, month, day, hour, min, sec);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
	}

	/**
	 * Takes a date format and parses the string based on that format. Does not store format in pool.
	 *
	 * @param String s - Date string to parse.
	 * @param String format - the format used in parsing. Obeys SimpleDateFormatter conventions.
	 * @return Date object representing string.
	 */
	public static Date parseDate(String s, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(correctInput(s));
		} catch (Exception e) {
			addLog("Error parsing: " + s + " with format " + format + ": " + e.getMessage(), true);
			return null;
		}
	}

	/**
	 * Parses datestring based on given format and without using the pool. Intended to be used with
	 * getDateFormatter method.
	 *
	 * @param String s
	 * @param SimpleDateFormat format - should be obtained with getDateFormatter method.
	 * @return Date object representing string.
	 */
	public static Date parseDate(String s, SimpleDateFormat format) {
		try {
			return checkDate(format.toPattern(), format.parse(correctInput(s)));
		} catch (Exception e) {
			addLog("Error parsing: " + s + " with date formatter " + format + ": " + e.getMessage(), true);
			return null;
		}
	}

	/**
	 * If the pattern has no year field, sets the year to the current one, or to the previous
	 * one if the date would otherwise lie in the future.
	 */
	private static Date checkDate(String s, Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		if ((s != null) && (d != null) && (s.indexOf('y') < 0)) {
			//2-digit year not set. We don't want the date to be past the current date though.
			Date curDate = Calendar.getInstance().getTime();
			cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
			if (cal.getTime().after(curDate)) {
				cal.add(Calendar.YEAR,-1);
			}
		}
		return cal.getTime();
	}

	/**
	 * Ensures that  some simple errors don't occur when parsing dates, such as 'p', 'a', 'pm', or 'am'.
	 *
	 */
	private static String correctInput(String s) {
		String retVal = s.toUpperCase();
		if ((retVal.endsWith("P")) || (retVal.endsWith("A"))) {
			retVal = retVal + "M";
		}
		return retVal;
	}

	/**
     * This method attempts to find a formatter that parses the String s. Each of the given
     * formats is tried in turn:
     * <ol>
     *   <li> with each delimeter in <i>default_delimeters</i> in place of '@', </li>
     *   <li> the same, with the ':' hour-minute separators removed, </li>
     *   <li> with the '@' delimeters removed, </li>
     *   <li> with both the '@' delimeters and the ':' separators removed. </li>
     * </ol>
     * The first pattern that parses is left applied to sdf, which is then returned.
     * @param String s - the string to be parsed.
     * @param SimpleDateFormat sdf - the formatter object that will be assigned a format pattern
     *   and then made to parse.
     * @param String[] formats - the format patterns with symbolic delimiters (@ is delimeter). These
     *   should be in the order most likely to match and obey SimpleDateFormat convention otherwise.
     * @return SimpleDateFormat, or null if no pattern parses s.
     */
    private static SimpleDateFormat getDateFormatter(String s, SimpleDateFormat sdf, String[] formats) {
        // The returned formatter is sdf itself, left holding the first pattern that parsed.
        Date date = null;
        int x = 0;
        int i = 0;
        String dfs = default_delimeters;
        // Can change separators for all formats if need to use differently (see <code>setDelimeterDefaults()</code>).
        String test = "";
        String normalString = correctInput(s);
        // initial preparations out of the way, we can now parse the date parts...
        try {
            // Attempt to parse with a date (with or without time) format. s can still be datetime combined.
            for (x = 0; x < formats.length; ++x) {
                for (i = 0; i < dfs.length(); ++i) {
                    // With "/-", "MM@dd@yy" is tried as "MM/dd/yy" and then "MM-dd-yy".
                    test = formats[x].replace('@', dfs.charAt(i));
                    sdf.applyPattern(test);
                    try {
                        addLog("Trying.."+test);
                        date = sdf.parse(normalString);
                        addLog("Parsed with.."+test);
                        return sdf;
                    } catch (Exception pe) {
                        date = null;
                    }
                }
            }
            // Attempt to parse with the time delimiters stripped. s can still just be the date.
            for (x = 0; x < formats.length; ++x) {
                for (i = 0; i < dfs.length(); ++i) {
                    test = formats[x].replace('@', dfs.charAt(i));
                    // "MM@dd HH:mm" becomes "MM/dd HHmm", matching "12/25 1430".
                    test = strip(test, ':');
                    sdf.applyPattern(test);
                    try {
                        addLog("Trying.."+test);
                        date = sdf.parse(normalString);
                        addLog("Parsed with "+test);
                        return sdf;
                    } catch (Exception pe) {
                        date = null;
                    }
                }
            }
            // Attempt to parse with a date (with or without time) format. s can still be datetime combined.
            // Delimiters have been removed
            for (x = 0; x < formats.length; ++x) {
                // "MM@dd@yy" becomes "MMddyy", matching "122523".
                test = strip(formats[x], '@');
                sdf.applyPattern(test);
                try {
                    addLog("Trying.."+test);
                    date = sdf.parse(normalString);
                    addLog("Parsed with "+test);
                    return sdf;
                } catch (Exception pe) {
                    date = null;
                }
            }
            // Attempt to parse with a datetime format. s can still just be the date. Attempt the
            // parsing with time by stripping time delimiters..
            for (x = 0; x < formats.length; ++x) {
                test = strip(strip(formats[x], '@'),':');
                sdf.applyPattern(test);
                try {
                    addLog("Trying.."+test);
                    date = sdf.parse(normalString);
                    addLog("Parsed with "+test);
                    return sdf;
                } catch (Exception pe) {
                    date = null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * This method makes use of the stored formats in the pool and the parse method of
     * SimpleDateFormatter to resolve ambiguous dates.
     */
    public static Date parseDateCacheFormat(String s, String hash) {
        return parseDateCacheFormat(s, hash, Locale.getDefault(),0);
    }

    public static Date parseDateCacheFormat(String s, String hash, Locale l) {
        return parseDateCacheFormat(s, hash, l, 0);
    }

    public static Date parseDateCacheFormat(String s, String hash, int epochyears) {
        return parseDateCacheFormat(s, hash, Locale.getDefault(), epochyears);
    }

    /**
     * The first pattern found for a hash is cached and reused. Locale and epochyears matter only
     * while the pattern is being found. If the cached pattern fails, this call returns null and
     * drops the entry, so the next call searches again.
     */
    public static Date parseDateCacheFormat(String s, String hash, Locale l, int epochyears) {

        Date retVal = null;

        SimpleDateFormat sdf = lookUpFormat(hash);

        if (sdf == null) {
            sdf = getDateFormatter(s, l, epochyears);
            if (sdf != null) {
                putFormat(hash,sdf);
                addLog("Added pattern: "+sdf.toPattern() + " under hash "+hash);
                synchronized (sdf) {
                    retVal = parseDate(s, sdf);
                }
            } else {
                addLog("Date pattern: "+s+" is unparsable.");
            }
        } else {
            addLog("Found pattern: "+sdf.toPattern() + " under hash "+hash);
           // first attempt to parse with the format in the pool, using the parse method .
            synchronized (sdf) {
                retVal = parseDate(s, sdf);
            }
           // the pooled format no longer parses this input
            if (retVal==null) {
                addLog("Pattern: "+sdf.toPattern()+" is no longer valid for hash "+hash);
                // fix the pool by removing the bad format.
                removeFormat(hash);
            }
        }
        return retVal;

    }

    /**
     * An unparsable string gives a null formatter. parseDate then catches the failure, always
     * prints an error line, and returns null.
     */
    public static Date parseDate(String s) {
        return parseDate(s,getDateFormatter(s));
    }

    public static Date parseDate(String s, Locale l) {
        return parseDate(s,getDateFormatter(s,l));
    }

    public static Date parseDate(String s, int epochyears) {
        return parseDate(s,getDateFormatter(s,epochyears));
    }

    public static Date parseDate(String s, Locale l, int epochyears) {
        return parseDate(s,getDateFormatter(s,l,epochyears));
    }

    public static SimpleDateFormat getDateFormatter(String s) {
        return getDateFormatter(s,Locale.getDefault(),0);
    }

    public static SimpleDateFormat getDateFormatter(String s, Locale l) {
        return getDateFormatter(s,l,0);
    }

    public static SimpleDateFormat getDateFormatter(String s, int epochyears) {
        return getDateFormatter(s,Locale.getDefault(),epochyears);
    }

    /**
     * With epochyears above 0, two-digit years fall in the century starting that many years ago.
     * With 20, "99" resolves to a year no more than 80 years ahead. Otherwise the SimpleDateFormat
     * default window applies.
     */
    public static SimpleDateFormat getDateFormatter(String s, Locale l, int epochyears) {
        ArrayList al = new ArrayList();
        // Built without l, so month names for MMM come from the default locale; l only chooses the
        // pattern list.
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (epochyears > 0) {
            Calendar myepoch = Calendar.getInstance();
            myepoch.set(Calendar.YEAR, myepoch.get(Calendar.YEAR) - epochyears);
            sdf.set2DigitYearStart(myepoch.getTime());
        }
        if (l.equals(Locale.US)) {
            addLog("Trying to Parse "+ s +" as a recognized United States Date Format");
        // Any space selects the date-time list, including a stray trailing one.
        if (s.indexOf(' ')>-1) {
                al.addAll(Arrays.asList(usDateTimeFormats));
                } else {
                al.addAll(Arrays.asList(usDateFormats));
            }
            return getDateFormatter(s, sdf, (String[])al.toArray(new String[0]));
        } else {
            addLog("Trying to Parse "+ s +" as a recognized Canadian/European Date Format");
        if (s.indexOf(' ')>-1) {
                al.addAll(Arrays.asList(fDateTimeFormats));
            } else {
                al.addAll(Arrays.asList(fDateFormats));
            }
            return getDateFormatter(s, sdf, (String[])al .toArray(new String[0]));
        }
    }

}
