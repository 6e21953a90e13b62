/*
 * Accepts only the properties whose isUnique flag is true.
 */
package com.ixrotia.entity;

public class UniqueEntityPropertyFilter implements EntityPropertyFilter {
  public boolean accept(EntityProperty propertyToTest) {
    return propertyToTest.isUnique();
  }
}
