/*
 * Holds an auth constraint as a description, a list of role names with no setter, and an id
 * string.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

import java.util.List;

public interface AuthConstraint {
   Description getDescription();

   void setDescription(Description value);

   List getRoleName();

   String getId();

   void setId(String value);
}
