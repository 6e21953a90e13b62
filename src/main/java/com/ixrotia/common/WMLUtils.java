package com.ixrotia.common;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.doctype.DocumentTypeManager;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Utilities for encoding and decoding WML text and for selecting the WML
 * document type.
 */
public class WMLUtils {
  //-------------------------------------------------------------------------
  // Member Variables
  //-------------------------------------------------------------------------
  private final static LogWrapper LOG = new LogWrapper(WMLUtils.class, "com.ixrotia.common");

  //-------------------------------------------------------------------------
  // Public Methods excluding Getters and Setters
  //-------------------------------------------------------------------------

  public static String encodeWMLText(String text) {
    // Null input yields an empty string, not null.
    if (text == null) {
      return "";
    }

    char[] chars = text.toCharArray();
    StringBuffer buf = new StringBuffer();

    // Each character is mapped once, so an ampersand that is already in the input is escaped
    // again. For example, "a b-c" becomes "a&nbsp;b&shy;c".
    for (int i = 0; i < chars.length; i++) {
      switch (chars[i]) {
        case '<':
          buf.append("&lt;");
          break;

        case '>':
          buf.append("&gt;");
          break;

        case '&':
          buf.append("&amp;");
          break;

        case '"':
          buf.append("&quot;");
          break;

        case '\'':
          buf.append("&apos;");
          break;

        case '-':
          buf.append("&shy;");
          break;

        case ' ':
          buf.append("&nbsp;");
          break;

        // WML uses $ to start a variable reference, so a literal dollar is doubled.
        case '$':
          buf.append("$$");
          break;

        default:
          buf.append(chars[i]);
      }
    }

    return buf.toString();
  }

  /**
   * Reverses encodeWMLText in place. pos never passes i, so writes only overwrite characters
   * already read.
   */
  public static String decodeWMLText(String text) {
    if (text == null) {
      return "";
    }

    // Padding lets the entity checks look ahead past the last input character.
    char[] chars = (text + "\0\0\0\0\0").toCharArray();
    int pos = 0;

    for (int i = 0; i < text.length(); i++) {
      if (chars[i] == '&') {
        int mark = pos;
        switch (chars[i + 1]) {
          case 'l':

            // &lt;
            if ((chars[i + 2] == 't') && (chars[i + 3] == ';')) {
              chars[pos++] = '<';
              // The added 3, plus the loop increment, skips the whole four-character entity.
              i += 3;
            }

            break;

          case 'g':

            // &gt;
            if ((chars[i + 2] == 't') && (chars[i + 3] == ';')) {
              chars[pos++] = '>';
              i += 3;
            }

            break;

          case 'a':

            // &amp;
            if ((chars[i + 2] == 'm') && (chars[i + 3] == 'p') && (chars[i + 4] == ';')) {
              chars[pos++] = '&';
              // The ampersand entity is checked before the apostrophe entity. Both start with
              // "&a", and only the fifth character tells them apart.
              i += 4;
            }

            // &apos;
            else if ((chars[i + 2] == 'p') && (chars[i + 3] == 'o') && (chars[i + 4] == 's') && (chars[i + 5] == ';')) {
              chars[pos++] = '\'';
              i += 5;
            }

            break;

          case 'q':

            // &quot;
            if ((chars[i + 2] == 'u') && (chars[i + 3] == 'o') && (chars[i + 4] == 't') &&
                (chars[i + 5] == ';')) {
              chars[pos++] = '"';
              i += 5;
            }

            break;

          case 's':

            // &shy;
            if ((chars[i + 2] == 'h') && (chars[i + 3] == 'y') && (chars[i + 4] == ';')) {
              chars[pos++] = '-';
              i += 4;
            }

            break;

          case 'n':

            // &nbsp;
            if ((chars[i + 2] == 'b') && (chars[i + 3] == 's') && (chars[i + 4] == 'p') &&
                (chars[i + 5] == ';')) {
              chars[pos++] = ' ';
              i += 5;
            }

            break;

          default:
            // An ampersand that starts no known entity is kept, and the characters after it are
            // copied on the following passes.
            chars[pos++] = '&';
        }
        if (pos == mark) {
          chars[pos++] = '&';
        }
      } else if (chars[i] == '$') {
        if (chars[i + 1] == '$') {
          chars[pos++] = '$';
          // The doubled dollar decodes to a single one. The added 1 skips the second dollar.
          i++;
        } else {
          chars[pos++] = '$';
        }
      } else {
        chars[pos++] = chars[i];
      }
    }

    // Only the first pos characters hold decoded text. The rest of the array is leftover input.
    return new String(chars, 0, pos);
  }

  /**
   * setDocType checks whether the request comes from a WAP browser that
   * accepts WML and the "WML" document type is available. If so, it stores
   * "WML" as the document type in the session. Otherwise it redirects the
   * client to the portal's HTML index page.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   *
   * @return true if it set the document type to WML, else false
   */
  public static boolean setDocType(HttpServletRequest request,
                                   HttpServletResponse response) {
    PortalServicesComponent portal_services = PortalServicesComponent.getInstance();
    DocumentTypeManager doc_types = DocumentTypeManager.getInstance();

    // Automatically see if a WML document request is made
    String header = request.getHeader("Accept");
    // WML is chosen only when all three tests pass. sniffBrowser must return -1, the Accept header
    // must contain lowercase "wml", and a "WML" document type must be registered. indexOf is
    // case-sensitive.
    if ((HtmlUtils.sniffBrowser(request) == -1) && (header != null) && (header.indexOf("wml") != -1) &&
        (doc_types.getDocumentType("WML") != null)) {
      // getSession(true) creates a session if none exists, so the type can be stored on a first
      // request.
      HttpSession s = request.getSession(true);
      s.setAttribute("com.ixrotia.system.DocumentType", "WML");
      return true;
    } else {
      try {
        RedirectUtils.sendRedirect(request, response,
                                   portal_services.getPortalHttpRoot() + "/index.jsp");
      } catch (IOException io) {
        // A failed redirect is only logged, and the method still returns false.
        LOG.info("Non-WML could not redirect to HTML site: [" + io.toString() + "]");
      }

      return false;
    }
  }

  /**
   * main function used for testing...
   *
   * @param args String[]
   */
  public static final void main(String[] args) {
    String text;

    if (args.length > 0) {
      text = args[0];

      System.out.println("Input    text: " + text);
      System.out.println("Encoded  text: " + encodeWMLText(text));
      // This decodes the raw argument, not the encoded output, so the two printed lines are
      // independent.
      System.out.println("Decoded  text: " + decodeWMLText(text));
    } else {
      text = "& < > \" ' - $";

      System.out.println("Original text: " + text);
      System.out.println("Encoded  text: " + encodeWMLText(text));

      text = "&amp;&nbsp;&lt;&nbsp;&gt;&nbsp;&quot;&nbsp;&apos;&nbsp;&shy;&nbsp;$$";

      System.out.println("Another  text: " + text);
      System.out.println("Decoded  text: " + decodeWMLText(text));
    }
  }

}
