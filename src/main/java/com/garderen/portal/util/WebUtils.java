package com.garderen.portal.util;

/**
 * XML entity escaping. com.ixrotia.common.WebUtils adds the URL, query string, link and MIME
 * helpers.
 */
public class WebUtils {

    private static final String[][] ENTITIES = {
        {"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&apos;"}
    };

    /** The five XML special characters as entities; "" for null, as I18nUtils appends it. */
    public static String charsToXMLEntities(String s) {
        if (s == null) {
            return "";
        }
        for (int i = 0; i < ENTITIES.length; i++) {
            s = StringUtils.replace(s, ENTITIES[i][0], ENTITIES[i][1]);
        }
        return s;
    }

    /** The reverse of charsToXMLEntities, and numeric references such as &amp;#233; too. */
    public static String xmlEntitiesToChars(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            int semicolon = s.indexOf(';', i);
            String ch = s.charAt(i) == '&' && semicolon > i ? entityChar(s.substring(i + 1, semicolon)) : null;
            if (ch == null) {
                sb.append(s.charAt(i++));
            } else {
                sb.append(ch);
                i = semicolon + 1;
            }
        }
        return sb.toString();
    }

    /** The character a named or numeric entity stands for; null where it is none of those. */
    private static String entityChar(String name) {
        for (int i = 0; i < ENTITIES.length; i++) {
            if (ENTITIES[i][1].equals("&" + name + ";")) {
                return ENTITIES[i][0];
            }
        }
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
            }
            if (name.startsWith("#")) {
                return String.valueOf((char) Integer.parseInt(name.substring(1)));
            }
        } catch (NumberFormatException e) {
            // Not a numeric reference: the text stays as it is.
        }
        return null;
    }
}
