/*
 * Holds one version string constant, which BroadcastingContextImpl references through its version
 * field.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

public class JAXBVersion
{

  public static final String version = "1.0.2";

}
