/*
 * Holds the Class slots behind SegmentDictionary's constants and the loader that fills them.
 */
package com.ixrotia.segment.internal;

class SegmentDictionaryClassCache {

    static Class booleanClass;
    static Class dateClass;
    static Class genderClass;
    static Class integerClass;
    static Class primarySiteClass;
    static Class realmClass;
    static Class stringClass;
    static Class timezoneClass;
    static Class userClass;

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, which field initializers are
     * allowed to throw.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
