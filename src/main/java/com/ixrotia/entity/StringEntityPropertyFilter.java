package com.ixrotia.entity;

/**
 * Accepts the properties whose values are not binary, that is whose data type is not a byte
 * array.
 */
public class StringEntityPropertyFilter implements EntityPropertyFilter {

    public boolean accept(EntityProperty propertyToTest) {
        return !byte[].class.equals(propertyToTest.getDataType());
    }
}
