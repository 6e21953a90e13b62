package com.ixrotia.sql.schema.conversions;

/**
 * One validator read from a "validator" element: its name and the class to load.
 */
public class ValidationWrapper {
  private String name;
  private String className;

  public ValidationWrapper(String name, String className) {
    this.name = name;
    this.className = className;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }
}
