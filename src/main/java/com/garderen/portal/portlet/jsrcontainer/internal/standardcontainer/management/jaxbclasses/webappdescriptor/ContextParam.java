/*
 * Holds a context parameter as description, parameter name and parameter value objects plus an id
 * string, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ContextParam {
   Description getDescription();

   void setDescription(Description value);

   ParamName getParamName();

   void setParamName(ParamName value);

   ParamValue getParamValue();

   void setParamValue(ParamValue value);

   String getId();

   void setId(String value);
}
