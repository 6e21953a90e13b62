package com.ixrotia.common.website;

import com.ixrotia.common.Log;
import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/** Helpers for converting values between the request character encoding and the portal character encoding.
 *  The request encoding is taken as ISO-8859-1 when the request does not specify one, unless overridden.
 * */

public class CharacterEncodingUtils {

    /**
     * The logger's class is looked up by name through loadClass and cached in
     * characterEncodingUtilsClass. If the lookup fails, class initialization fails with
     * NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(CharacterEncodingUtils.characterEncodingUtilsClass == null ? (CharacterEncodingUtils.characterEncodingUtilsClass = loadClass("com.ixrotia.common.website.CharacterEncodingUtils")) : CharacterEncodingUtils.characterEncodingUtilsClass, "com.ixrotia.common.website");
    private static String characterEncoding = null;
    /**
     * This is read once at class load. When set, every request is treated as this encoding,
     * whatever the request itself declares.
     */
    private static final String ALTERNATIVE_REQUEST_CHARACTER_ENCODING = System.getProperty("portal.character.encoding.request_override");


    private CharacterEncodingUtils() {}

    /**
     * The result is resolved on the first call and cached. Later changes to the system property
     * are ignored.
     */
    public static String getCharacterEncoding() {
        if (characterEncoding == null) {
            characterEncoding = System.getProperty("portal.character.encoding.default");
            if (characterEncoding == null) {
                characterEncoding = "UTF8";
            }


            // round-trip some bytes to check that the JVM supports the configured encoding
            try {
                String decoded = new String(new byte[] {0x38, 0x18, 0x7F, (byte)0x80, 0x04, 0x07 }, characterEncoding);
                // The converted value is discarded. Only an UnsupportedEncodingException from
                // either direction triggers the UTF8 fallback.
                decoded.getBytes(characterEncoding);
            }
            catch (UnsupportedEncodingException e) {
                LOG.warning("CharacterEncodingUtils.getSiteCharacterEncoding: character encoding [" + characterEncoding + "] is unrecognized by JVM; defaulting to UTF8");
                characterEncoding = "UTF8";
            }
        }

        return characterEncoding;
    }

    /**
     * Converts a value from the request encoding to the portal encoding. If either encoding is
     * unknown to the JVM, the input is returned unchanged instead of throwing.
     */
    public static String accountForCharset(HttpServletRequest req, String oldValue)  {
        try {
            return StringUtils.convertEncoding(oldValue, getRequestCharacterEncoding(req), getCharacterEncoding());
        }
        catch (UnsupportedEncodingException e) {
            return oldValue;
        }

    }

    /**
     * This is the reverse of accountForCharset, from portal encoding back to request encoding,
     * with the same fallback to the unchanged input.
     */
    public static String revertToCharset(HttpServletRequest req, String oldValue)  {
        try {
            return StringUtils.convertEncoding(oldValue, getCharacterEncoding(), getRequestCharacterEncoding(req));
        }
        catch (UnsupportedEncodingException e) {
            return oldValue;
        }

    }


    public static String getRequestCharacterEncoding(HttpServletRequest req) {
        // send back overriding system property
        if (ALTERNATIVE_REQUEST_CHARACTER_ENCODING != null) {
            return ALTERNATIVE_REQUEST_CHARACTER_ENCODING;
        }

        // attempt to get character encoding
        String oldEncoding = req.getCharacterEncoding();
        // A null or empty request encoding is treated as ISO-8859-1.
        return StringUtils.isEmpty(oldEncoding) ? "ISO-8859-1" : oldEncoding;
    }

    /**
     * Tries the "charset" key first, then "charst". Only when neither yields a value does it use
     * the portal encoding, for example "text/html; charset=UTF-8" gives "UTF-8". A null docType
     * throws NullPointerException.
     */
    public static String getCharEncodingFromMimeType(String docType) {
       String charEncoding = "";
       charEncoding = getCharEncodingFromStr(docType, "charset");
       if (charEncoding == null) { // still
          charEncoding = getCharEncodingFromStr(docType, "charst"); //try this one
       }
       if (charEncoding == null) { //still cannot parse the charset --> assume default
          charEncoding = getCharacterEncoding(); // system config.
       }
       return charEncoding;
    }
    
    // returns the value following "<charsetStr>=" in the given MIME type, or null if absent
    private static String getCharEncodingFromStr(String docType, String charsetStr) {
       String charEncoding = null;
       // The match is case-sensitive and finds the first occurrence anywhere in the string, not
       // only a parameter name.
       int idx = docType.indexOf(charsetStr);
       if ( idx != -1) {
          String temp = docType.substring(idx + charsetStr.length()).trim();
          if ( temp.startsWith("=")) {
             // Everything after "=" to the end is kept, so "charset=UTF-8; x=y" yields "UTF-8;
             // x=y".
             charEncoding = temp.substring(1).trim();
          } else {
             // A key found without a following "=" is logged and treated as absent.
             Log.message("Failed to parse charset from the docType: " + docType + ".");
          }
       }
       return charEncoding;
    }


    // resolves the class used for the logger
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class characterEncodingUtilsClass;
}
