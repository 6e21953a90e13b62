/*
 * Exposes a filter mapping's children only as one untyped list with no setter, plus an id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

import java.util.List;

public interface FilterMapping {
   List getContent();

   String getId();

   void setId(String value);
}
