/*
 * Get/set contract pairing a window state with an id string and a description list.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface CustomWindowStateType {

    public abstract WindowStateType getWindowState();

    public abstract void setWindowState(WindowStateType windowState);

    /**
     * Raw, untyped list with no matching setter.
     */
    public abstract List getDescription();

    public abstract String getId();

    public abstract void setId(String id);
}
