/*
 * Declares named Class constants for several value types: plain Java types, the user type and
 * nested property schema classes. Each constant first checks its cache field in
 * SegmentDictionary$1 and, when that field is null, loads the class by name through
 * SegmentDictionary$1.loadClass and stores it there. All constants are set when the interface is
 * initialized, so a class that cannot be found fails that initialization with
 * NoClassDefFoundError.
 */
package com.ixrotia.segment.internal;

public interface SegmentDictionary {

    /**
     * Interface fields are implicitly public, static and final, so each constant is fixed once
     * set.
     */
    static Class BOOLEAN = (SegmentDictionary$1.booleanClass == null) ? (SegmentDictionary$1.booleanClass = SegmentDictionary$1.loadClass("java.lang.Boolean")) : SegmentDictionary$1.booleanClass;
    static Class DATE = (SegmentDictionary$1.dateClass == null) ? (SegmentDictionary$1.dateClass = SegmentDictionary$1.loadClass("java.util.Date")) : SegmentDictionary$1.dateClass;
    /**
     * Nested classes are named in their binary form with $ separators, the form Class.forName
     * expects.
     */
    static Class GENDER =
            (SegmentDictionary$1.genderClass == null) ? (SegmentDictionary$1.genderClass = SegmentDictionary$1.loadClass("com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Gender"))
                                  : SegmentDictionary$1.genderClass;
    static Class INTEGER = (SegmentDictionary$1.integerClass == null) ? (SegmentDictionary$1.integerClass = SegmentDictionary$1.loadClass("java.lang.Integer")) : SegmentDictionary$1.integerClass;
    static Class PRIMARY_SITE =
            (SegmentDictionary$1.primarySiteClass ==
             null) ? (SegmentDictionary$1.primarySiteClass = SegmentDictionary$1.loadClass("com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$PrimarySite"))
                   : SegmentDictionary$1.primarySiteClass;
    static Class REALM =
            (SegmentDictionary$1.realmClass == null) ? (SegmentDictionary$1.realmClass = SegmentDictionary$1.loadClass(
                                                           "com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Realm"))
                                 : SegmentDictionary$1.realmClass;
    static Class STRING = (SegmentDictionary$1.stringClass == null) ? (SegmentDictionary$1.stringClass = SegmentDictionary$1.loadClass("java.lang.String")) : SegmentDictionary$1.stringClass;
    static Class TIMEZONE =
            (SegmentDictionary$1.timezoneClass == null) ? (SegmentDictionary$1.timezoneClass = SegmentDictionary$1.loadClass(
                                                                 "com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Timezone"))
                                    : SegmentDictionary$1.timezoneClass;
    /**
     * Sets the cache field as a side effect, so later reads of SegmentDictionary$1.userClass see
     * the same object.
     */
    static Class USER = (SegmentDictionary$1.userClass == null) ? (SegmentDictionary$1.userClass = SegmentDictionary$1.loadClass("com.ixrotia.user.User")) : SegmentDictionary$1.userClass;
}
