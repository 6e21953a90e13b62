/*
 * Holds one configuration key with either a single string value or a set of values, depending on
 * which constructor was used.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.ConfigProperty;

import java.util.Set;

public class ConfigPropertyImpl implements ConfigProperty {
  
  private String key;
  private String value;
  private Set values; 
  
  public ConfigPropertyImpl(String key, String stringValue) {
    this.key = key;
    this.value = stringValue;
  }
  
  public ConfigPropertyImpl(String key, Set multiValues) {
    this.key = key;
    this.values = multiValues;
  }

  /**
   * Multi-valued exactly when the Set constructor got a non-null set; a null set leaves it
   * single-valued, with getValue returning null.
   */
  public boolean isMultiValue() {
    if (values != null)
      return true;
    return false;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public Set getValues() {
    return values;
  }
  
}
