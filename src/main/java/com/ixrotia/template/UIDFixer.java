/*
 * Returns a copy of a UID in which each digit character is shifted by the offset from '0' to 'Q',
 * leaving other characters, and null, unchanged.
 */
package com.ixrotia.template;

public final class UIDFixer {

    public static String fix(String uid) {
        String result = uid;
        if (uid != null) {
            char[] chars = uid.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = convertChar(chars[i]);
            }
            result = new String(chars);
        }
        return result;
    }

    // maps digits '0'..'9' to letters starting at 'Q'
    private static char convertChar(char c) {
        char result = c;
        if (Character.isDigit(c)) {
            // '0' becomes 'Q' and '9' becomes 'Z'; for example, "a12" gives "aRS".
            result = (char) ('Q' + c - '0');
        }
        return result;
    }

}
