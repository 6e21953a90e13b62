package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import java.util.List;

public interface ListeningContextsType {
    /**
     * The names of the listening contexts, as strings. Has no setter: the returned list is edited
     * in place.
     */
    List getListeningContext();
}
