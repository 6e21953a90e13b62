package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

/**
 * This class provides a simple String search and match functionality.
 *
 * Input string is specified in a constructor, and then successive calls to
 * the matches() method find the matches one after another. Type of the
 * matches depends on the conditions specified for matching:
 *
 *  start_after  - the input string is searched only after this string.
 *
 *  stop_before  - the input string will be stripped from the appearance
 *                 of this string.
 *
 *  begins_after - the match begins right after this string.
 *
 *  begins_with  - the match begins with this string.
 *
 *  must_not_contain - the match must not contain this string.
 *
 *  ends_with    - the match ends with this string.
 *
 *  ends_before  - the match ends right before this string.
 *
 * Blank conditions are not used for matching.
 */
public class StringMatcher {

	private static final LogWrapper LOG = new LogWrapper(StringMatcher.ownClassCache == null ? (StringMatcher.ownClassCache = classForName("com.ixrotia.common.StringMatcher")) : StringMatcher.ownClassCache, "com.ixrotia.common");

/** the input to match partial strings from */
	String input = "";

	/** the input will be stripped from the beginning until and including this
     * string. */
	String start_after = "";

	/** the input will be stripped from the appearance of this string. */
	String stop_before = "";

	/* -- the following params set the beginning and ending of the current match -- */

	/** marks beginning of the match */
	String begins_after = "";

	/** the match must not contain this string */
	String must_not_contain = "";

	/** marks ending of the match. first wins */
	String ends_before = "";

	/** the match begins with this string */
	String begins_with = "";

	/** the match ends with this string */
	String ends_with = "";

	/** flag for case insensitive matching */
	boolean ignore_case;

	/** offset of the start, it is remembered and used for all string search */
	int start_after_offset = 0;

	/** current offset where match&reset methods continue to find matches */
	int offset = 0;

	/** current result string */
	String result = "";

	/** used for debugging */
	int last_offset = 0;
	String last_result = "";

	/** start and end offsets of a match - result is in bettwen */
	int match_start,match_end;

	/** used for debugging */
	int last_match_start, last_match_end;

	/**
     * Constructor for matching tags that have a clear beginning and ending marks
     * and no middle marks to stop at.
     *
     * @param input input to match
     * @param begins_after the match begins after this string
     * @param must_not_contain the match must not contain this string
     * @param ends_before the match ends before this string
     */
	public StringMatcher (String input, String begins_after, String must_not_contain, String ends_before)
	{
		this.input = input;
		this.begins_after = begins_after;
		this.must_not_contain = must_not_contain;
		this.ends_before = ends_before;
		// reset must run here. Otherwise every use_ flag stays false and matches() would just
		// return the whole input.
		reset();
	}

	/**
     * Constructor
     * @param input input to match
     * @param start_after parse index after this substring
     * @param stop_before stop parsing at this substring
     * @param begins_after a component of match
     * @param must_not_contain a component of match that must not contain the following string
     * @param ends_before a component of match
     */
	public StringMatcher (String input, String start_after, String stop_before, String begins_after, String must_not_contain, String ends_before)
	{
		this.input = input;
		this.start_after = start_after;
		this.stop_before = stop_before;
		this.begins_after = begins_after;
		this.must_not_contain = must_not_contain;
		this.ends_before = ends_before;
		reset();
	}

/**
 * Constructor used for full control of the match.
 * @param input input to match
 * @param begins_after a component of match
 * @param must_not_contain a component of match that must not contain the following string
 * @param ends_before a component of match
 * @param ignore_case case insensitive search
 */
	public StringMatcher (String input, String begins_after, String must_not_contain, String ends_before, boolean ignore_case)
	{
		this.input = input;
		this.begins_after = begins_after;
		this.must_not_contain = must_not_contain;
		this.ends_before = ends_before;
		this.ignore_case = ignore_case;
		reset();
	}

	/**
 * constructor used for full control of the match.
 * @param input input to match
 * @param start_after parse index after this substring
 * @param stop_before stop parsing at this substring
 * @param begins_after a component of match
 * @param must_not_contain a component of match that must not contain the following string
 * @param ends_before a component of match
 * @param ignore_case case insensitive search
 */
	public StringMatcher (String input, String start_after, String stop_before, String begins_after, String must_not_contain, String ends_before, boolean ignore_case)
	{
		this.input = input;
		this.start_after = start_after;
		this.stop_before = stop_before;
		this.begins_after = begins_after;
		this.must_not_contain = must_not_contain;
		this.ends_before = ends_before;
		this.ignore_case = ignore_case;
		reset();
	}

	/**
 * constructor used for full control of the match.
 * @param input input to match
 * @param start_after parse index after this substring
 * @param stop_before stop parsing at this substring
 * @param begins_after a component of match
 * @param begins_with an on-going component of match starting with this string
 * @param ends_with an on going component of match ending now with this string
 * @param must_not_contain a component of match that must not contain the following string
 * @param ends_before a component of match
 * @param ignore_case case insensitive search
 */
	public StringMatcher (String input, String start_after, String stop_before, String begins_after, String begins_with, String must_not_contain, String ends_with, String ends_before, boolean ignore_case)
	{
		this.input = input;
		this.start_after = start_after;
		this.stop_before = stop_before;
		this.begins_after = begins_after;
		this.must_not_contain = must_not_contain;
		this.ends_before = ends_before;
		this.begins_with = begins_with;
		this.ends_with = ends_with;
		this.ignore_case = ignore_case;
		reset();
	}

	// these are for optimization

	boolean use_begins_after = false;

	/** for optimization - booleams of whether each attribute is set*/
	boolean use_must_not_contain = false;

	boolean use_ends_before = false;

	boolean use_begins_with = false;

	boolean use_ends_with = false;

	// cached string lengths and lenghts of the input
	int input_length = 0;

	int begins_after_length = 0;

	int ends_before_length = 0;

	int begins_with_length = 0;

	int ends_with_length = 0;

	/**
     * resets the string matcher internal param calculations and searches for
     * a new pair of start_after and stop_before strings.
     */
	public void reset() {
		// A condition takes part only when StringUtils.isEmpty reports it as non-empty. Blank
		// conditions are switched off here.
		use_begins_after = !StringUtils.isEmpty(begins_after);
		use_must_not_contain = !StringUtils.isEmpty(must_not_contain);
		use_ends_before = !StringUtils.isEmpty(ends_before);
		use_begins_with = !StringUtils.isEmpty(begins_with);
		use_ends_with = !StringUtils.isEmpty(ends_with);

		// For empty input, input_length stays 0, so matches() returns false at once.
		if (!StringUtils.isEmpty(input)) {
			input_length = input.length();
		}

		// Lengths are cached once so the search loop does not recompute them.
		if (use_begins_after) {
			begins_after_length = begins_after.length();
		}
		if (use_ends_before) {
			ends_before_length  = ends_before.length();
		}
		if (use_begins_with) {
			begins_with_length  = begins_with.length();
		}
		if (use_ends_with) {
			ends_with_length    = ends_with.length();
		}

		// reset the current position pointer
		offset = 0;

		// reset the current result string
		result = "";

        // identify the beginning and ending of
        // the input string if there is a start_after string
		if (!StringUtils.isEmpty(start_after)) {
			int start_after_start;

			// offset moves past the first start_after. For input "ab[x]" and start_after "[", the
			// index is 2 and offset becomes 3. If start_after is absent, the search starts at 0
			// and start_after_offset keeps its value.
			start_after_start = StringUtils.indexOf(input, start_after, ignore_case);
			if (start_after_start >= 0) {
				offset = start_after_start + start_after.length();
				start_after_offset = offset;
			}
		}

		// strip input at the appearance of a stop_before string
		if (!StringUtils.isEmpty(stop_before)) {
			int stop_before_offset;

			// stop_before is searched from offset, so an occurrence inside the skipped prefix does
			// not cut the input. A hit at index 0 cuts the input to an empty string.
			stop_before_offset = StringUtils.indexOf(input, stop_before, offset, ignore_case);
			if (stop_before_offset >= 0) {
				input = input.substring(0, stop_before_offset);
				input_length = input.length();
			}
		}

		// if there are no beginning/ending matches, the result is
		// all of the input string.
		result = input.substring(offset);

	}

	/**
     * finds following match and sets the current offeset position
     * to the end of a match.
     * @return true if a match was found
     */
	public boolean matches() {

		int next_offset;
		int fallback_offset;
		int ends_before_end;

		// save originals for debugging purposes
		last_offset = offset;
		last_result = result;
		last_match_start = match_start;
		last_match_end = match_end;

		// if no begin/end contitions are set,
		// just return the whole rest of the string that
		// the offset pointer is pointing at.
		if (noConditionsSpecified()) {
			// With no conditions, the first call returns the rest of the input and moves offset to
			// the end. The second call returns false.
			if (offset >= input_length) {
				return false;
			}
			else {
				offset = input_length;
				result = input.substring(last_offset);
				return true;
			}
		}

		while (offset < input_length) {

            // this is in case we must_not_contain a substring;
            // just advance offset if nothing else is known
			fallback_offset = offset + 1;

			//--------------------------------
            // search for the begins_after pattern
			int begins_after_start = offset;
			int begins_after_end = offset;

			if (use_begins_after) {
				// If begins_after is not found, offset moves on by one and false is returned,
				// ending this call.
				begins_after_start = StringUtils.indexOf(input, begins_after, offset, ignore_case);

				begins_after_end = begins_after_start + begins_after_length;

				if (begins_after_start >= 0) {
					// set next possible offset,
					// this depends on type of matches
					fallback_offset = begins_after_end;
				} else {
					offset++;
					return false;
				}
			}

			//--------------------------------
            // search for the begins_with pattern

			int begins_with_start = begins_after_end;
			// Without begins_with, the match starts right after begins_after, or at offset if
			// neither condition is set.
			int begins_with_end = begins_after_end;

			if (use_begins_with) {

				// begins_with is searched from begins_after_end, so its hit never lies before or
				// overlaps the begins_after hit.
				begins_with_start = StringUtils.indexOf(input, begins_with, begins_after_end , ignore_case);

				begins_with_end = begins_with_start + begins_with_length;

				if (begins_with_start >= 0) {
                    // set next possible offset,
                    // this depends on type of matches
					if (!use_begins_after) {
						fallback_offset = begins_with_end;
					}
				} else {
					offset ++;
					return false;
				}
			}

			//--------------------------------
            // the match starts here
			match_start = begins_with_start;

			//--------------------------------
            // check for must_not_contain
			int must_not_contain_start = input_length;

			if (use_must_not_contain) {

				// must_not_contain is searched from begins_after_end. A hit at or beyond match_end
				// does not reject the match.
				must_not_contain_start = StringUtils.indexOf(input, must_not_contain, begins_after_end, ignore_case);

				if (must_not_contain_start < 0) {
					// no must_not_contain was found --
					// set must_not_contain_start to the end so further
					// comparisons will work fine
					must_not_contain_start = input_length;
				}
			}

			//--------------------------------
            // search for the ends_with pattern
			int ends_with_start = input_length;
			int ends_with_end = input_length;

			if (use_ends_with) {

				// ends_with is searched from begins_with_end. match_end is set to its end, so the
				// ends_with text is part of the result.
				ends_with_start = StringUtils.indexOf(input, ends_with, begins_with_end , ignore_case);

				ends_with_end = ends_with_start + ends_with_length;

				if (ends_with_start < 0) {
					// one far advance means we have to re-start ends/begins match
					offset ++;
					return false;
				}

				if (!use_begins_after && !use_ends_with) {
					fallback_offset = ends_with_end;
				}
			}

			//--------------------------------
            // search for the ends_before pattern
			int ends_before_start = input_length;
			ends_before_end  = input_length;

			if (use_ends_before) {

				// ends_before is also searched from begins_with_end. Its text is left out of the
				// result, but next_offset skips past it.
				ends_before_start = StringUtils.indexOf(input, ends_before, begins_with_end , ignore_case);

				ends_before_end = ends_before_start + ends_before_length;

				if (ends_before_start < 0) {
					// one far advance means we have to re-start ends/begins match
					offset ++;
					return false;
				}

				if (!use_begins_after && !use_ends_with && !use_ends_before) {
					fallback_offset = ends_before_end;
				}
			}

			//--------------------------------
            // now the ends_with or ends_before pattern

			// default end pointer is the end of input
			match_end = ends_with_end;
			// With neither end condition, both values are input_length. Example: input "x<b>yz"
			// with begins_after "<b>" gives result "yz" and offset 6.
			next_offset = ends_with_end;

			if (use_ends_with && !use_ends_before) {
				match_end = ends_with_end;
				next_offset = ends_with_end;
			}
			else if (!use_ends_with && use_ends_before) {
				// Example: input "a<b>c</b>" with begins_after "<b>" and ends_before "</b>".
				// begins_after ends at 4, and ends_before runs from 5 to 9. The result is
				// substring(4,5) = "c", and the next search starts at 9.
				match_end = ends_before_start;
				next_offset = ends_before_end;
			}
			else if (use_ends_with && use_ends_before && ends_with_end <= ends_before_start) {
				match_end = ends_with_end;
				next_offset = ends_before_end;
			}
			else if (use_ends_with && use_ends_before) {
				// ends_before comes before the end of ends_with, so it ends the match: first wins.
				match_end = ends_before_start;
				next_offset = ends_before_end;
			}

			// Equality counts as a match: the forbidden text may begin exactly where the match
			// ends.
			if (must_not_contain_start >= match_end) {
                // if our end point does not intersect with the must_not_contain region
				result = input.substring(match_start, match_end);
				offset = next_offset;
				return true;
			}

			// we have a match that contains the must_not_contain substring, skip to the
			// fallback offset and keep looking
			offset = fallback_offset;

		}

		// Reached once offset reaches input_length without an accepted match.
		return false;
	}

	/**
 * result of the most recent matches() call
 * @return the result of the most recent matches() call
 */
	public String getResult() {
		return result;
	}

	/**
 * start offset of the most recent matches() call
 * @return start offset of the most recent matches() call
 */
	public int getMatchStart() {
		return match_start;
	}

	/**
 * ending offset of the most recent matches() call
 * @return ending offset of the most recent matches() call
 */
	public int getMatchEnd() {
		return match_end;
	}

	/**
 * current search position pointer
 * @return current search position pointer
 */
	public int getCurrentOffset() {
		return offset;
	}

	/**
 * sets current search position pointer
 * @param pos new starting point
 */
	public void setCurrentOffset(int pos) {
		offset = pos;
		// The position is clamped to the range from start_after_offset to input_length.
		if (offset < start_after_offset) {
			offset = start_after_offset;
		}
		if (offset >= input_length) {
			offset = input_length;
		}
	}

	/**
 * skips last match, i.e. next time it wont try to find it.
 */
	public void skipLastMatch() {
		// The search resumes one character after the last match start, so later candidates
		// overlapping that match are still found.
		offset = match_start + 1;
	}

	/**
 * indicates whether no begin matching conditions have been set.
 * @return true if no begin matching conditions have been set
 */
	public boolean beginNotSpecified() {
		return (!use_begins_after && !use_begins_with);
	}

	/**
 * indicates whether no end matching conditions have been set.
 * @return true if no end matching conditions have been set
 */
	public boolean endNotSpecified() {
		return (!use_ends_with && !use_ends_before);
	}

	/**
 * indicates whether none of the matching conditions have been set.
 * @return true if none of the matching conditions have been set
 */
	public boolean noConditionsSpecified() {
		return (!use_begins_after && !use_begins_with && !use_must_not_contain && !use_ends_with && !use_ends_before);
	}

	/**
 * simplified interface for matching, accepts parameters of the
 * low level matches method - begins_after, must_not_contain, ends_before.
 * @param input input to match
 * @param begins_after beginning of the match
 * @param must_not_contain the match must not contain this string
 * @param ends_before ending of the match
 * @return a match or an empty string if not found
 */
	public static String matchString(String input,
            String begins_after, String must_not_contain, String ends_before) {
		StringMatcher m;

		// Only the first match is returned. An empty string is returned both for no match and for
		// an empty match.
		m = new StringMatcher (input, begins_after,must_not_contain,ends_before);
		if (m.matches()) {
			return m.getResult();
		} else {
			return "";
		}
	}

	static Class ownClassCache;

	// Looks up a class by name for the LOG initializer.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
