/*
 * Keeps a read position over a fixed string for hand-written scanning. read and unread step one
 * character, find jumps to the next match, skip and setPos move by an amount, and readName
 * consumes a run of name characters. All of them share the pos field. read, unread, skip and
 * setPos keep pos within 0 to input.length().
 */
package com.ixrotia.dom;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

public class InputString {
	private static final LogWrapper LOG = new LogWrapper(InputString.class, "com.ixrotia.dom");

  public String input;
  /**
   * Index of the next character to read; it equals input.length() once all input has been read.
   */
  public int pos;

  public InputString (String input) {
    this.input = input;
  }

  public void reset () {
    pos = 0;
  }

  /**
   * Returns the character at pos and advances. At the end it keeps returning the last character
   * without moving, so callers test more() to tell the end from real data.
   */
  public char read() {
    if ( pos < input.length() ) {
      char ch = input.charAt(pos);
      pos++;
      if ( pos >= input.length() )
        pos = input.length();
      return ch;
    }
    // return last char in string
    return input.charAt(input.length()-1);
  }

  public void skipWhitespace () {
    while (pos < input.length()) {
      char ch = input.charAt(pos);
      if ( Character.isWhitespace(ch) )
        pos++;
      else
        return;
    }
  }

  /**
   * Stops at 0, so calling it at the start leaves pos unchanged.
   */
  public void unread() {
    pos--;
    if ( pos < 0 )
      pos = 0;
  }

  public boolean more () {
    if ( pos >= input.length() )
      return false;
    return true;
  }

  public int getPos() {
    return pos;
  }

  /**
   * Clamps to the valid range; with a 5-character input, setPos(9) gives 5 and setPos(-2) gives 0.
   */
  public void setPos(int pos) {
    this.pos = pos;
    if ( this.pos >= input.length() )
      this.pos = input.length();
    if ( this.pos < 0 )
      this.pos = 0;
  }

  /**
   * Leaves pos on the first character of the match, not after it, so callers need
   * skip(find_string) to consume it; if there is no match or no input is left, pos does not move.
   */
  public boolean find(String find_string, boolean ignore_case) {
    if (!more())
      return false;
    int i = StringUtils.indexOf(input, find_string, pos, ignore_case);
    if (i >= 0) {
      pos = i;
      return true;
    }
    return false;
  }

  public boolean find(char find_char, boolean ignore_case) {
    if (!more())
      return false;
    int i = StringUtils.indexOf(input, find_char, pos, ignore_case);
    if (i >= 0) {
      pos = i;
      return true;
    }
    return false;
  }

  /**
   * Advances by the length only and does not check that the text at pos matches skip_string.
   */
  public void skip(String skip_string) {
    pos += skip_string.length();
    if (pos >= input.length())
      pos = input.length();
  }

  /**
   * Accepts Java identifier parts plus '.', '-', '_' and ':', so in "xml:lang=" the name stops at
   * '='.
   */
  boolean validNameCharacter(char ch) {
    switch (ch) {
      case '.':
      case '-':
      case '_':
      case ':':
        return true;
      default:
        return Character.isJavaIdentifierPart(ch);
    }
  }

  /**
   * Returns null only when no input is left; if the next non-blank character is not a name
   * character it returns an empty string and leaves pos on that character.
   */
  public String readName () {

    if (!more())
      return null;

    // skip whitespace, so that input characters are immediately
    // after name
    skipWhitespace();

    int start = pos;
    int i = pos;
    while (i < input.length()) {
      char ch = input.charAt(i); 
      if (validNameCharacter(ch))
        i++;
      else
        break;
    }
    pos = i;
    return input.substring(start, pos).trim();
  }

  // character at an offset from the current position
  public char relativeChar (int offset) {
    // Returns character 0 instead of throwing when pos plus offset falls outside the string, e.g.
    // relativeChar(-1) at pos 0.
    int thisPos = pos + offset;
    if (thisPos < 0 || thisPos >= input.length())
      return 0;
    return input.charAt(thisPos);
  }

}
