/*
 * Holds one upgrade task: its name, the class to run, optional string parameters, and whether it
 * runs before ("PRE") or after ("POST") system startup.
 */
package com.ixrotia.sql.schema.conversions;

import java.util.HashMap;

public class Conversion {

  private String conversionName = "";
  private String className = "";
  private HashMap parameters = null;
  /**
   * Defaults to "PRE", so the no-arg and two-argument constructors give pre-conversions. The
   * longer constructors copy whatever type they are given.
   */
  private String conversionType = "PRE";

  public static final String PRE_CONVERSION = "PRE";
  public static final String POST_CONVERSION = "POST";


  public Conversion(String conversionName, String className, HashMap parameters, String conversionType) {
    this.conversionName = conversionName;
    this.className = className;
    this.parameters = parameters;
    this.conversionType = conversionType;
  }

  public Conversion(String conversionName, String className, String conversionType) {
    this.conversionName = conversionName;
    this.className = className;
    this.conversionType = conversionType;
  }

  public Conversion(String conversionName, String className) {
    this.conversionName = conversionName;
    this.className = className;
  }

  public Conversion() {
  }

  public String getConversionName() {
    return conversionName;
  }

  public void setConversionName(String name) {
    conversionName = name;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  /**
   * Creates the map on first use, so getParameters returns null until a parameter is set, unless
   * the four-argument constructor supplied a map. A repeated key replaces the earlier value.
   */
  public void setParameter(String key, String value) {
    if (parameters == null) {
      parameters = new HashMap();
    }
    parameters.put(key, value);
  }

  public HashMap getParameters() {
    return parameters;
  }

  /**
   * Returns null both when no map exists yet and when the key is absent.
   */
  public String getParameter(String key) {
    if (parameters == null) {
      return null;
    }
    return (String) parameters.get(key);
  }

  public void setConversionType(String type) {
    this.conversionType = type;
  }

  public String getConversionType() {
    return conversionType;
  }
}
