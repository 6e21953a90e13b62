/*
 * Maps each of five characters to its entity and back through two parallel arrays, whose positions
 * must stay matched. encode looks up every character in the first array. decode stops at each '&',
 * takes the text up to the next ';', and replaces it only when it equals a listed entity.
 */
package com.garderen.webservices.toolkit.util;

/**
 * Escapes the five XML special characters in text a web service returns, and turns them back.
 * Null stays null.
 */
public class XMLEncoding {

    private static final String[] CHARACTERS = { "&", "<", ">", "\"", "'" };

    private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer encoded = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            String character = text.substring(i, i + 1);
            int index = indexOf(CHARACTERS, character);
            encoded.append(index < 0 ? character : ENTITIES[index]);
        }
        return encoded.toString();
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer decoded = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            // An '&' with no later ';', or an unlisted entity such as "&nbsp;", is copied one
            // character at a time, and the scan resumes at the next position.
            int end = text.charAt(i) == '&' ? text.indexOf(';', i) : -1;
            int index = end < 0 ? -1 : indexOf(ENTITIES, text.substring(i, end + 1));
            if (index < 0) {
                decoded.append(text.charAt(i++));
            } else {
                decoded.append(CHARACTERS[index]);
                // Example: "a&lt;b" gives "a<b", jumping from index 1 to 5, just past the ';' at
                // 4.
                i = end + 1;
            }
        }
        return decoded.toString();
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
