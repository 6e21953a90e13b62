/*
 * Holds a value together with an integer search order, both set once in the constructor and then
 * only read.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

public class AggregatePropertyWrapper
{
  protected Object value;
  protected int searchOrder;

  public AggregatePropertyWrapper(Object value, int searchOrder)
  {
    this.value = value;
    this.searchOrder = searchOrder;
  }

  public Object getValue()
  {
    return value;
  }

  public int getSearchOrder()
  {
    return searchOrder;
  }
}
