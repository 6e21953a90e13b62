/*
 * Lets an object supply its own unmarshalling event handler, built from the unmarshalling context
 * passed in.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

public interface UnmarshallableObject {
   UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
