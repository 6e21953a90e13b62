/*
 * JAXB element form of ListeningContextsType, adding no members of its own.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import javax.xml.bind.Element;

public interface ListeningContexts
        extends Element, ListeningContextsType {
}
