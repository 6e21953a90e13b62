/*
 * Declares a mutable set of string key-value properties for a portlet, which can be iterated and
 * serialized as a DOM node within a given document.
 */
package com.garderen.portal.portlet.management.external;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract interface PortletProperties
{
  public abstract String getProperty(String key);
  
  public abstract void setProperty(String key, String value);
  
  public abstract void removeProperty(String key);
  
  public abstract Iterator iterator();
  
  public abstract Node toXML(Document document);
}
