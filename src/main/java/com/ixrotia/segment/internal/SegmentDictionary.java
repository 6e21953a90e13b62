/*
 * Supplies the Class objects that segment evaluation uses to tag value types: Boolean, Date,
 * Integer, String, the user type and four nested property-schema types. Each constant is computed
 * once, when the interface is initialized. Its initializer checks the matching static slot in
 * SegmentDictionaryClassCache, loads the class by name through that cache's loadClass if the slot
 * is null, and stores the result back. A class that cannot be found stops initialization with
 * NoClassDefFoundError.
 */
package com.ixrotia.segment.internal;

/**
 * Class constants for the value types known to segment evaluation. Interface fields are implicitly
 * final, so the lazy cache slots and the loader live in SegmentDictionaryClassCache.
 */
public interface SegmentDictionary {

    /**
     * The assignment inside the conditional both fills the cache slot and yields the value, so a
     * slot that is already set is reused instead of loaded again.
     */
    static Class BOOLEAN = (SegmentDictionaryClassCache.booleanClass == null) ? (SegmentDictionaryClassCache.booleanClass = SegmentDictionaryClassCache.loadClass("java.lang.Boolean")) : SegmentDictionaryClassCache.booleanClass;
    static Class DATE = (SegmentDictionaryClassCache.dateClass == null) ? (SegmentDictionaryClassCache.dateClass = SegmentDictionaryClassCache.loadClass("java.util.Date")) : SegmentDictionaryClassCache.dateClass;
    /**
     * Nested types are given by their binary names with '$' separators, because Class.forName does
     * not resolve the dotted source form of a nested class.
     */
    static Class GENDER =
            (SegmentDictionaryClassCache.genderClass == null) ? (SegmentDictionaryClassCache.genderClass = SegmentDictionaryClassCache.loadClass("com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Gender"))
                                  : SegmentDictionaryClassCache.genderClass;
    static Class INTEGER = (SegmentDictionaryClassCache.integerClass == null) ? (SegmentDictionaryClassCache.integerClass = SegmentDictionaryClassCache.loadClass("java.lang.Integer")) : SegmentDictionaryClassCache.integerClass;
    static Class PRIMARY_SITE =
            (SegmentDictionaryClassCache.primarySiteClass ==
             null) ? (SegmentDictionaryClassCache.primarySiteClass = SegmentDictionaryClassCache.loadClass("com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$PrimarySite"))
                   : SegmentDictionaryClassCache.primarySiteClass;
    static Class REALM =
            (SegmentDictionaryClassCache.realmClass == null) ? (SegmentDictionaryClassCache.realmClass = SegmentDictionaryClassCache.loadClass(
                                                           "com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Realm"))
                                 : SegmentDictionaryClassCache.realmClass;
    static Class STRING = (SegmentDictionaryClassCache.stringClass == null) ? (SegmentDictionaryClassCache.stringClass = SegmentDictionaryClassCache.loadClass("java.lang.String")) : SegmentDictionaryClassCache.stringClass;
    static Class TIMEZONE =
            (SegmentDictionaryClassCache.timezoneClass == null) ? (SegmentDictionaryClassCache.timezoneClass = SegmentDictionaryClassCache.loadClass(
                                                                 "com.ixrotia.segment.internal.spi.providers.user.EvaluatableUserManager$EvaluatableUserManagerPropertySchema$Timezone"))
                                    : SegmentDictionaryClassCache.timezoneClass;
    /**
     * Like the other constants, this initializer runs only while the interface initializes; later
     * reads of USER return the stored field without touching the cache.
     */
    static Class USER = (SegmentDictionaryClassCache.userClass == null) ? (SegmentDictionaryClassCache.userClass = SegmentDictionaryClassCache.loadClass("com.ixrotia.user.User")) : SegmentDictionaryClassCache.userClass;
}
