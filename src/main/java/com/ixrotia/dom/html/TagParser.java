/*
 * Pulls elements out of raw HTML text by moving a shared InputString cursor. findTag finds an
 * opening tag by name, and parseTag reads its attributes and the span of the open tag. getTag and
 * getHTMLTag then find the matching close tag, recursing over nested elements with the same name,
 * fill in the TagInfo substrings and append them to a caller's Vector. getTags and getHTMLTags
 * repeat this until a lookup fails. html2Text turns a fragment into plain text with Oro regex
 * substitutions and is used to fill innerText.
 */
package com.ixrotia.dom.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.InputString;
import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

public class TagParser {

  private static final LogWrapper LOG = new LogWrapper((TagParser.tagParserClass == null ? (TagParser.tagParserClass = classForName("com.ixrotia.dom.html.TagParser")) : TagParser.tagParserClass), "com.ixrotia.dom.html");

  /**
   * Pattern strings paired with replacements for html2Text: line-break characters become spaces,
   * <br> and <p> become newlines, and tags are removed.
   */
  static final String crlf            = "\r\n";
  static Perl5Substitution crlf_replace = new Perl5Substitution(" ");
  static final String lf              = "\n";
  static Perl5Substitution lf_replace = new Perl5Substitution(" ");
  static final String cr              = "\r";
  static Perl5Substitution cr_replace   = new Perl5Substitution(" ");
  static final String breaks          = "<br>";
  static Perl5Substitution breaks_replace   = new Perl5Substitution("\n");
  static final String paragraphs      = "<p>";
  static String paragraphs_replace      = "\n";
  /**
   * Non-greedy, so each tag is removed on its own instead of everything from the first '<' to the
   * last '>'.
   */
  static final String tags            = "<[^>]*?>";
  static Perl5Substitution tags_replace = new Perl5Substitution("");
  static final String amp             = "&amp;";
  static String amp_replace             = "&";
  static final String lt              = "&lt;";
  static String lt_replace              = "<";
  static final String gt              = "&gt;";
  static String gt_replace              = ">";
  static final String entities        = "&[^;<>\" ]*?;";
  static Perl5Substitution entities_replace = new Perl5Substitution("");
  static Class tagParserClass;

  public static Pattern makePattern(String pattern_string) {
    Perl5Compiler compiler = new Perl5Compiler();
    return makePattern(compiler, pattern_string);
  }

  /**
   * Compiles with dot-matches-newline and case-insensitive flags. If the pattern is bad, the error
   * is logged and null is returned, so callers get null rather than an exception.
   */
  public static Pattern makePattern(Perl5Compiler compiler, String pattern_string) {
    Pattern pattern = null;
    try {
      pattern = compiler.compile(pattern_string, Perl5Compiler.SINGLELINE_MASK | Perl5Compiler.CASE_INSENSITIVE_MASK);
    }
    catch (MalformedPatternException e) {
      LOG.error("[TagParser].[makePattern] Fault in pattern: " + pattern_string, e);
      return null;
    }
    return pattern;
  }

  /**
   * Expects is.pos on '<'. Stops at '>' with pos after it, at '<' with pos left on it so the next
   * tag is not consumed, or after "/>".
   */
  public static TagInfo parseTag(InputString is) {
    // is.read() consumes '<' and readName reads the tag name, which is not stored. Attribute
    // values are stored without their quotes, and a repeated name overwrites the earlier value.
    // The result is null if the input ends during whitespace or before the tag is closed.
    TagInfo tag = null;
    Hashtable attributes = new Hashtable();
    int tag_start = is.getPos();
    is.read();
    is.readName();
    int i = is.pos;
    while (i < is.input.length()) {
      char ch = is.input.charAt(i);
      while(Character.isWhitespace(ch)) {
        i++;
        if (i >= is.input.length()) {
          return null;
        }
        ch = is.input.charAt(i);
      }
      if (ch == '<' || ch == '>') {
        is.pos = i;
        if (ch == '>')
          is.pos = i+1;
        return new TagInfo(attributes, tag_start, is.pos);
      }
      // Handles a self-closing end such as `<br/>`.
      if (ch == '/' && is.input.charAt(i+1) == '>') {
        is.pos = i+2;
        return new TagInfo(attributes, tag_start, is.pos);
      }
      String name = is.readName();
      // If no name can be read here, the tag is returned as it stands without reading further.
      if (!StringUtils.isEmpty(name)) {
        is.skipWhitespace();
        if (is.relativeChar(0) == '=') {
          is.skip("=");
          boolean in_quote = false;
          // An unquoted value ends at the next space, '<' or '>'.
          char endChar = ' ';
          i = is.pos;
          while (i < is.input.length()) {
            ch = is.input.charAt(i);
            if (ch == '"' || ch == '\'') {
              is.pos = i+1;
              in_quote = true;
              endChar = ch;
              break;
            }
            else if (!Character.isWhitespace(ch)) {
              is.pos = i;
              break;
            }
            i++;
          }
          int value_start = is.pos;
          i = is.pos;
          while (i < is.input.length()) {
            ch = is.input.charAt(i);
            // '<' or '>' ends the value even inside quotes, and also ends the whole tag.
            if (ch == '>' || ch == '<') {
              is.pos = i; //don't advance, don't want to eat tags
              if (ch == '>') {
                is.pos = i+1;
              }
              attributes.put(name,is.input.substring(value_start,i));
              return new TagInfo(attributes, tag_start, is.pos);
            }
            else if (ch == endChar) {
              is.pos = i+1;
              attributes.put(name,is.input.substring(value_start,i));
              break;
            }
            i++;
          }
          i = is.pos;
        }
        else {
          // A name with no '=' after it is an attribute without a value.
          attributes.put(name, "");
          i = is.pos;
        }
      }
      else {
        return new TagInfo(attributes, tag_start, is.pos);
      }
    }
    return null;
  }

  /**
   * Accepts "<tag" only when it is followed by a space or '>', so looking for "t" skips "<tr". On
   * success is.pos is left on the '<'. A name followed by a tab, newline or "/" does not match.
   */
  public static boolean findTag(InputString is, String tag) {
    String open_tag = "<" + tag;
    while (is.find(open_tag,true)) {
      char ch = is.input.charAt(is.pos+open_tag.length());
      if (ch == ' ' || ch == '>') {
        return true;
      }
      is.skip(open_tag);
    }
    return false;
  }

  /**
   * Nested elements with the same name are handled by recursing while the next opening tag comes
   * before the current close tag. For "<div><div>x</div></div>", the first close tag is at 11 and
   * the next open tag is at 5, so the recursion collects the inner element (5..17) first; the
   * outer close tag is then found at 17 and the outer element spans 0..23. Inner elements are
   * therefore added before the outer one.
   */
  public static boolean getTag(InputString is, String tag, boolean closed, boolean recurse, Vector tag_collection) {
    String open_tag = "<"+tag;
    String close_tag = "</"+tag+">";
    if (findTag(is, tag)) {
      TagInfo tag_info = parseTag(is);
      if (tag_info != null) {
        int open_tag_start = tag_info.open_tag_start, open_tag_end = tag_info.open_tag_end;
        int close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,open_tag_end);
        if (close_tag_start < 0) {
          return false;
        }
        int i = is.pos;
        int next_tag_start = is.input.length();
        if (findTag(is,tag)) {
          next_tag_start = is.pos;
        }
        // The lookahead findTag moved the cursor, so it is reset to the end of the open tag before
        // nested elements are read.
        is.pos = open_tag_end;
        while (true) {
          if (next_tag_start >= close_tag_start) {
            break;
          }
          getTag(is, tag,closed,recurse,tag_collection);
          close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,is.pos);
          if (close_tag_start < 0) {
            return false;
          }
          next_tag_start = is.input.length();
          i = is.pos;
          if (findTag(is,tag)) {
            next_tag_start = is.pos;
          }
          is.pos = i;
        }
        close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,is.pos);
        if (close_tag_start < 0) {
          return false;
        }
        tag_info.close_tag_start = close_tag_start;
        tag_info.close_tag_end = tag_info.close_tag_start + close_tag.length();
        tag_info.openTag = is.input.substring(open_tag_start,open_tag_end);
        tag_info.closeTag = is.input.substring(tag_info.close_tag_start,tag_info.close_tag_end);
        tag_info.outerHTML = is.input.substring(open_tag_start,tag_info.close_tag_end);
        tag_info.innerHTML = is.input.substring(open_tag_end,tag_info.close_tag_start);
        tag_info.innerText = html2Text(is.input.substring(open_tag_end,tag_info.close_tag_start));
        // Moving past the close tag makes the next call continue after this element.
        is.pos = tag_info.close_tag_end;
        tag_collection.addElement(tag_info);
        return true;
      }
    }
    return false;
  }

  /**
   * Stops at the first element with no matching close tag, or when no more elements exist.
   */
  public static Vector getTags(String html_string, String tag) {
    InputString is = new InputString(html_string);
    Vector tag_collection = new Vector();
    while (getTag(is,tag,false,true,tag_collection)) ;
    return tag_collection;
  }

  /**
   * Works like getTag, except that IMG (matched case-insensitively) has no close tag and ">" is
   * used as its close marker. Nested elements are read with getTag.
   */
  public static boolean getHTMLTag(InputString is, String tag, boolean closed, boolean recurse, Vector tag_collection) {
    String open_tag = "<"+tag;
    String close_tag = "";
    Hashtable htUnclosedTags = new Hashtable();
    htUnclosedTags.put("IMG", "");
    if (!htUnclosedTags.containsKey(tag.toUpperCase()))
      close_tag = "</"+tag+">";
    else
      close_tag = ">";
    if (findTag(is, tag)) {
      TagInfo tag_info = parseTag(is);
      if (tag_info != null) {
        int open_tag_start = tag_info.open_tag_start, open_tag_end = tag_info.open_tag_end;
        // Starting one character before open_tag_end lets an IMG tag's own '>' act as its close
        // marker.
        int close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,open_tag_end-1);
        if (close_tag_start < 0) {
          return false;
        }
        int i = is.pos;
        int next_tag_start = is.input.length();
        if (findTag(is,tag)) {
          next_tag_start = is.pos;
        }
        is.pos = open_tag_end;
        while (true) {
          if (next_tag_start >= close_tag_start) {
            break;
          }
          getTag(is, tag,closed,recurse,tag_collection);
          close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,is.pos);
          if (close_tag_start < 0) {
            return false;
          }
          next_tag_start = is.input.length();
          i = is.pos;
          if (findTag(is,tag)) {
            next_tag_start = is.pos;
          }
          is.pos = i;
        }
        close_tag_start = StringUtils.indexOfIgnoreCase(is.input,close_tag,is.pos-1);
        if (close_tag_start < 0) {
          return false;
        }
        tag_info.close_tag_start = close_tag_start;
        tag_info.close_tag_end = tag_info.close_tag_start + close_tag.length();
        tag_info.openTag = is.input.substring(open_tag_start,open_tag_end);
        tag_info.closeTag = is.input.substring(tag_info.close_tag_start,tag_info.close_tag_end);
        // sometimes it pulls the > from close tag like leading tag on this example:
        // <table ...> </tr></td> </table>
        if (tag_info.closeTag.equals(">"))
          tag_info.closeTag = "";
        // These clamps keep the substrings valid for IMG. For "<img src=a>", the close marker is
        // found at 10 and moved to 11, so outerHTML is the whole tag, innerHTML is empty and
        // closeTag is "".
        if (tag_info.close_tag_start < tag_info.open_tag_end) {
          tag_info.close_tag_start = tag_info.open_tag_end;
        }
        if (tag_info.close_tag_end < tag_info.close_tag_start) {
          tag_info.close_tag_end = tag_info.close_tag_start;
        }
        tag_info.outerHTML = is.input.substring(open_tag_start,tag_info.close_tag_end);
        tag_info.innerHTML = is.input.substring(open_tag_end,tag_info.close_tag_start);
        tag_info.innerText = html2Text(is.input.substring(open_tag_end,tag_info.close_tag_start));
        is.pos = tag_info.close_tag_end;
        tag_collection.addElement(tag_info);
        return true;
      }
    }
    return false;
  }

  /**
   * Loops getHTMLTag until it fails and returns the elements in the order they were completed.
   */
  public static Vector getHTMLTags(String html_string, String tag) {
    InputString is = new InputString(html_string);
    Vector tag_collection = new Vector();
    while (getHTMLTag(is,tag,false,true,tag_collection)) ;
    return tag_collection;
  }

  /**
   * The patterns are compiled again on every call. "\r\n" is replaced before "\r" and "\n" so that
   * it becomes one space, not two. Source newlines are turned into spaces first so that only <br>
   * and <p> (exact, with no attributes) produce newlines. Entities are decoded last, after tags
   * are removed. For example, "a\r\n<b>b</b><br>" becomes "a b\n". Input that StringUtils.isEmpty
   * reports as empty is returned unchanged.
   */
  public static String html2Text(String input_string) {
    Perl5Compiler compiler = new Perl5Compiler();
    Pattern crlf_find = makePattern(compiler, crlf);
    Pattern cr_find = makePattern(compiler, cr);
    Pattern lf_find = makePattern(compiler, lf);
    Pattern breaks_find = makePattern(compiler, breaks);
    Pattern paragraphs_find = makePattern(compiler, paragraphs);
    Pattern tags_find = makePattern(compiler, tags);
    Pattern amp_find = makePattern(compiler, amp);
    Pattern lt_find = makePattern(compiler, lt);
    Pattern gt_find = makePattern(compiler, gt);
    Pattern entities_find = makePattern(compiler, entities);
    Perl5Matcher matcher = new Perl5Matcher();
    if (!StringUtils.isEmpty(input_string)) {
      input_string = Util.substitute(matcher, crlf_find, crlf_replace, input_string, -1);
      input_string = Util.substitute(matcher,cr_find,cr_replace,input_string, -1);
      input_string = Util.substitute(matcher,lf_find,lf_replace,input_string, -1);
      input_string = Util.substitute(matcher,breaks_find,breaks_replace,input_string, -1);
      input_string = Util.substitute(matcher,paragraphs_find,new Perl5Substitution(paragraphs_replace),input_string, -1);
      input_string = Util.substitute(matcher,tags_find,tags_replace,input_string, -1);
      input_string = Entities.entityDecode(input_string);
    }
    return input_string;
  }

  /**
   * Same conversion to NoClassDefFoundError as in LinkProcessor, used by the LOG initialiser.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
