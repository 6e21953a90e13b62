/*
 * Describes a query operator by its ID, title, description and the set of value classes it
 * accepts. Construction and addValidDataType are package-private, so only this package builds and
 * configures operators; other callers read them and test a class with isDataTypeValid.
 */
package com.ixrotia.entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class QueryOperator {
  private String ID;
  
  private String title;
  
  private String description;
  
  private Set validDataTypes = new HashSet();
  
  private QueryOperator() {}
  
  QueryOperator(String ID, String title, String description) {
    // The ID is the only mandatory argument; a null title falls back to the ID, and a null
    // description falls back to an empty string.
    if (ID == null) {
      throw new NullPointerException("\nQueryOperator Constructor: ID parameter is null.");
    }
    this.ID = ID;
    this.title = (title != null) ? title : ID;
    this.description = (description != null) ? description : "";
  }
  
  QueryOperator(String ID, String title, String description, Set validDataTypes) {
	this(ID, title, description);
    // Copies the given set, so later changes to the caller's set do not affect this operator; a
    // null set throws a NullPointerException from the HashSet constructor.
    this.validDataTypes = new HashSet(validDataTypes);
  }
  
  public String getID() {
    return this.ID;
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  void addValidDataType(Class dataType) {
    this.validDataTypes.add(dataType);
  }
  
  /**
   * Returns a read-only view, so callers see types added later but cannot change the set
   * themselves.
   */
  public Set getValidDataTypes() {
    return Collections.unmodifiableSet(this.validDataTypes);
  }
  
  /**
   * Uses an exact class match through the set: an Integer is not accepted just because Number was
   * registered.
   */
  public boolean isDataTypeValid(Class dataType) {
    return this.validDataTypes.contains(dataType);
  }
}
