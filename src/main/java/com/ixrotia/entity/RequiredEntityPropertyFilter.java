/*
 * Accepts only the properties whose isRequired flag is true.
 */
package com.ixrotia.entity;

public class RequiredEntityPropertyFilter implements EntityPropertyFilter {
  public boolean accept(EntityProperty propertyToTest) {
    return propertyToTest.isRequired();
  }
}
