/*
 * Binds a searchable property, an operator and a value into one query condition, checked once at
 * construction. After that it only exposes the three parts and renders them as a readable phrase.
 */
package com.ixrotia.entity;

public class QueryTerm {
  private EntityProperty queryProperty;
  
  private QueryOperator queryOperator;
  
  private Object propertyValue;
  
  private QueryTerm() {}
  
  QueryTerm(EntityProperty queryProperty, QueryOperator queryOperator, Object propertyValue) throws PropertyNotSearchableException, PropertyDataTypeMismatchException {
    // Every part is required; the message lists all three values so the null one shows.
    if (queryProperty == null || queryOperator == null || propertyValue == null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\n QueryTerm Constructor: One of the following parameters is null: ");
      exceptionMessage.append("\n\t queryProperty: " + queryProperty);
      exceptionMessage.append("\n\t queryOperator: " + queryOperator);
      exceptionMessage.append("\n\t propertyValue: " + propertyValue);
      throw new NullPointerException(exceptionMessage.toString());
    } 
    // Checks searchability before the type, so a non-searchable property with a wrongly typed
    // value reports PropertyNotSearchableException.
    if (!queryProperty.isSearchable())
      throw new PropertyNotSearchableException(queryProperty); 
    // Compares classes exactly, with no widening: a property declared as Number given an Integer
    // value fails here. The operator's own valid data types are not consulted.
    if (!queryProperty.getDataType().equals(propertyValue.getClass()))
      throw new PropertyDataTypeMismatchException(queryProperty.getID(), queryProperty.getDataType(), propertyValue.getClass()); 
    this.queryProperty = queryProperty;
    this.queryOperator = queryOperator;
    this.propertyValue = propertyValue;
  }
  
  public EntityProperty getProperty() {
    return this.queryProperty;
  }
  
  public QueryOperator getOperator() {
    return this.queryOperator;
  }
  
  public Object getValue() {
    return this.propertyValue;
  }
  
  /**
   * Joins the property title, operator title and value with spaces, for example "Age is greater
   * than 30", and uses the value's toString.
   */
  public String toString() {
    StringBuffer displaySentence = new StringBuffer();
    displaySentence.append(this.queryProperty.getTitle());
    displaySentence.append(" ");
    displaySentence.append(this.queryOperator.getTitle());
    displaySentence.append(" ");
    displaySentence.append(this.propertyValue);
    return displaySentence.toString();
  }
}
