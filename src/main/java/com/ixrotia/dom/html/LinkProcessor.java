/*
 * Finds attribute values in HTML text, passes each to a LinkProcessorAction callback and can
 * rebuild the page with the values the callback returns. processLinks moves an InputString cursor
 * from one attribute name to the next. It hands each match to parseLink, which reads the `=value`
 * part and reports its character span and its whitespace-free text. getBaseURL uses the same
 * parseLink on `<base` tags to work out the URL that relative links resolve against.
 */
package com.ixrotia.dom.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.InputString;
import com.garderen.portal.log.LogWrapper;

import java.net.MalformedURLException;
import java.net.URL;

public class LinkProcessor {

  /**
   * The logger is built from a Class object that is cached in linkProcessorClass the first time
   * and looked up through classForName.
   */
  private static final LogWrapper LOG = new LogWrapper((LinkProcessor.linkProcessorClass == null ? (LinkProcessor.linkProcessorClass = classForName("com.ixrotia.dom.html.LinkProcessor")) : LinkProcessor.linkProcessorClass), "com.ixrotia.dom.html");
  /**
   * Only controls whether getBaseURL logs malformed base URLs.
   */
  public static boolean DEBUG = true;
  /**
   * The attributes the three-argument processLinks handles, one full pass over the text per name,
   * in this order.
   */
  static String[] href_attributes = {
    "href",
    "src",
    "background",
    "action",
    "codebase",
    "cabbase",
    "archive",
    "data",
    "classid",
    "usemap"
  };
  static Class linkProcessorClass;

  /**
   * Expects is.pos just after an attribute name. If the first non-whitespace character is not '=',
   * it returns null and leaves pos on that character. The value may be quoted; the span excludes
   * the quotes, and the href has all whitespace removed. For example, ` = "a b.html"` gives href
   * "ab.html". Returns null if the input ends before the value is terminated.
   */
  public static LinkInfo parseLink(InputString is) {
    LinkInfo link = null;
    boolean in_quote = false;
    char quote_char = 0;
    int i = is.pos;
    int start = i;
    while (i < is.input.length()) {
      char ch = is.input.charAt(i);
      if (ch == '=') {
        is.pos = i+1;
        break;
      }
      else if (!Character.isWhitespace(ch)) {
        is.pos = i;
        return null;
      }
      i++;
    }
    // Here pos is just after '=' (or unchanged if no '=' was found before the input ran out).
    i = is.pos;
    while (i < is.input.length()) {
      char ch = is.input.charAt(i);
      if (ch == '"' || ch == '\'') {
        is.pos = i+1;
        in_quote = true;
        quote_char = ch;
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
      char ch = is.input.charAt(i);
      // '<' and '>' end the value even inside quotes.
      if (ch == '>' || ch == '<') {
        is.pos = i; // only step past '>', never eat the start of a new tag
        if (ch == '>') {
          is.pos = i + 1;
        }
        return new LinkInfo(value_start,i,cleanLink(is.input.substring(value_start,i)));
      }
      else if ((in_quote && ch == quote_char) || (!in_quote && (ch == '"' || ch == '\'' || ch == ' '))) {
        is.pos = i+1;
        return new LinkInfo(value_start,i,cleanLink(is.input.substring(value_start,i)));
      }
      i++;
    }
    return null;
  }

  /**
   * A match counts only when the character before it is a quote or whitespace, so "data" inside
   * "metadata" is skipped. In string mode, original text is copied from last_index up to each
   * value's start, followed by the replacement. If the action returns null, the original value
   * stays. Without make_string the action is only called and null is returned.
   */
  public static String processLinks(boolean make_string, String html_string, String attribute, LinkProcessorAction action) {
    InputString is = new InputString(html_string);
    StringBuffer new_page = null;
    if (make_string) {
      new_page = new StringBuffer(html_string.length());
    }
    int last_index = 0;
    while (true) {
      if (is.find(attribute,true)) {
        char previousChar = is.relativeChar(-1);
        if (previousChar == '"' || previousChar == '\'' || Character.isWhitespace(previousChar)) {
          is.skip(attribute);
          LinkInfo link = parseLink(is);
          if (link != null) {
            String new_href = action.process(attribute,link.href);
            if (make_string && new_href != null) {
              new_page.append(is.input.substring(last_index,link.start));
              new_page.append(new_href);
              // link.end points at the closing quote, so the quotes around a replaced value are
              // kept.
              last_index = link.end;
            }
          }
        }
        else {
          is.skip(attribute);
        }
      }
      else {
        break;
      }
    }
    if (make_string) {
      // Copies everything after the last replaced value.
      new_page.append(is.input.substring(last_index));
      return new_page.toString();
    }
    else {
      return null;
    }
  }

  /**
   * Removes every whitespace character, not just leading and trailing ones: " a b\n" becomes "ab".
   */
  public static String cleanLink(String url_string) {
    StringBuffer new_url = new StringBuffer();
    for (int i=0; i<url_string.length(); i++) {
      char ch = url_string.charAt(i);
      if (!Character.isWhitespace(ch))
        new_url.append(ch);
    }
    return new_url.toString();
  }

  /**
   * In string mode each attribute pass works on the output of the previous pass. Otherwise the
   * same input is scanned for every attribute and returned as it was.
   */
  public static String processLinks(boolean make_string, String html_string, LinkProcessorAction action) {
    for (int i=0; i<href_attributes.length; i++) {
      if (make_string) {
        html_string = processLinks(make_string,html_string,href_attributes[i],action);
      }
      else
        processLinks(make_string,html_string,href_attributes[i],action);
    }
    return html_string;
  }

  public static String processImageLinks(boolean make_string, String html_string, LinkProcessorAction action) {
    if (make_string) {
      html_string = processLinks(make_string, html_string, "src", action);
    }
    else
      processLinks(make_string, html_string, "src", action);
    return html_string;
  }

  public static String processHrefs(boolean make_string, String html_string, LinkProcessorAction action) {
    if (make_string) {
      html_string = processLinks(make_string, html_string, "href", action);
    }
    else
      processLinks(make_string, html_string, "href", action);
    return html_string;
  }

  /**
   * Each `<base` whose href comes before the tag's '>' is resolved against the current result, so
   * several base tags chain together. A malformed href keeps the previous value. The function
   * returns early with the current value when no '>' or no "href" follows.
   */
  public static URL getBaseURL(URL base_url, String page_data) {
    InputString is = new InputString(page_data);
    while (is.find("<base",true)) {
      is.skip("<base");
      int tag_close = is.input.indexOf(">",is.pos);
      if (tag_close < 0)
        return base_url;
      int href_pos = StringUtils.indexOfIgnoreCase(is.input,"href",is.pos);
      if (href_pos < 0)
        return base_url;
      if (href_pos < tag_close) {
        is.pos = href_pos;
        is.skip("href");
        LinkInfo link = parseLink(is);
        if (link != null) {
          try {
            if (base_url != null)
              base_url = new URL(base_url,link.href);
            else
              base_url = new URL(link.href);
          }
          catch (MalformedURLException e) {
            if (DEBUG)
              LOG.debug(e.toString());
          }
        }
      }
    }
    return base_url;
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the static field
   * initialisers can call it.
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
