/*
 * Named portlet modes built from non-null strings, with seven shared constants. Equality and hash
 * code depend only on the name, so new PortletMode("view") equals VIEW. Another object is equal
 * only if it is exactly this class, not a subclass, and its name matches. Its Class object is
 * looked up once, on first use, and cached.
 */
package com.garderen.portal.portlet.external;

import java.io.Serializable;

public final class PortletMode implements Serializable {
    public static final PortletMode VIEW = new PortletMode("view");
    public static final PortletMode EDIT = new PortletMode("edit");
    public static final PortletMode CONFIG = new PortletMode("config");
    public static final PortletMode EDIT_DEFAULTS = new PortletMode("edit_defaults");
    public static final PortletMode PREVIEW = new PortletMode("preview");
    public static final PortletMode HELP = new PortletMode("help");
    public static final PortletMode ABOUT = new PortletMode("about");
    /**
     * Never null after construction, so equals, hashCode and toString use it without a check.
     */
    private String name;
    /**
     * Null until equals first compares classes; it then holds the class it resolved for later
     * calls.
     */
    static Class portletModeClass;

    public PortletMode(String name) {
        if (name == null) {
            throw new NullPointerException("PortletMode.CONSTRUCTOR(name=NULL){}");
        }

        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(Object objectToTest) {
        boolean equal = false;

        if (objectToTest == null)
            equal = false;
        else if (objectToTest == this)
            equal = true;
        else {
            equal = ((objectToTest.getClass() == (portletModeClass == null ? (portletModeClass = classForName(
                "com.garderen.portal.portlet.external.PortletMode")) : portletModeClass)) ? this.name
                .equals(((PortletMode) objectToTest).name) : false);
        }

        return equal;
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }

    /**
     * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so equals declares no
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
