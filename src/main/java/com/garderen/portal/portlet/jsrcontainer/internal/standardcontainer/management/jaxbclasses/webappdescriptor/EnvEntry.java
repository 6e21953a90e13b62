/*
 * Groups an environment entry's type, description, value and name objects with an id string. Each
 * part is read and written through its own getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface EnvEntry {
   EnvEntryType getEnvEntryType();

   void setEnvEntryType(EnvEntryType value);

   Description getDescription();

   void setDescription(Description value);

   EnvEntryValue getEnvEntryValue();

   void setEnvEntryValue(EnvEntryValue value);

   EnvEntryName getEnvEntryName();

   void setEnvEntryName(EnvEntryName value);

   String getId();

   void setId(String value);
}
