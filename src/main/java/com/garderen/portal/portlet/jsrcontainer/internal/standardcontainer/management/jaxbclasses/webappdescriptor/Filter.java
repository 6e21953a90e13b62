/*
 * Holds a filter declaration: class, display name, description, name, icon and id each have a
 * getter and setter, while init parameters come as a list with no setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

import java.util.List;

public interface Filter {
   FilterClass getFilterClass();

   void setFilterClass(FilterClass value);

   DisplayName getDisplayName();

   void setDisplayName(DisplayName value);

   Description getDescription();

   void setDescription(Description value);

   List getInitParam();

   FilterName getFilterName();

   void setFilterName(FilterName value);

   Icon getIcon();

   void setIcon(Icon value);

   String getId();

   void setId(String value);
}
