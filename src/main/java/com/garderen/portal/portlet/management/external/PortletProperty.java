/*
 * Declares one comparable key-value property whose value can be replaced but whose key has no
 * setter.
 */
package com.garderen.portal.portlet.management.external;

public abstract interface PortletProperty extends Comparable
{
  public abstract void setValue(String value);
  
  public abstract String getKey();
  
  public abstract String getValue();
}
