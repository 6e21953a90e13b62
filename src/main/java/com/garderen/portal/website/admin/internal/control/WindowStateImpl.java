/*
 * Holds the settings for opening a window: window and frame names, size, chrome spec, detached
 * flag and opener. Values are set only through the constructors, which also fix the hash once from
 * the window name, frame name and detached flag. Equality uses those same three values, so states
 * that differ only in size, chrome spec or opener are equal and hash alike.
 */
package com.garderen.portal.website.admin.internal.control;

import com.garderen.portal.website.admin.external.control.WindowState;

public class WindowStateImpl implements WindowState {
    protected String windowName;
    protected String frameName;
    protected int width;
    protected int height;
    protected String chromeSpec;
    protected boolean isDetached;
    protected String opener;
    /**
     * Computed once in the constructor; hashCode() returns it unchanged.
     */
    protected int hashCode;
    protected static final String DEFAULT_OPENER = "top.bodyFrame.window";

    public WindowStateImpl(String windowName, String frameName, int width, int height, String chromeSpec, boolean isDetached) {
        this(windowName, frameName, width, height, chromeSpec, isDetached, null);
    }

    public WindowStateImpl(String windowName, String frameName, int width, int height, String chromeSpec, boolean isDetached, String opener) {
        this.windowName = windowName;
        this.frameName = frameName;
        this.width = width;
        this.height = height;
        this.chromeSpec = chromeSpec;
        this.isDetached = isDetached;
        // A null opener becomes DEFAULT_OPENER, so getOpener() never returns null.
        this.opener = (opener == null) ? DEFAULT_OPENER : opener;
        // Null fields print as "null", so name "main", frame null and not detached gives
        // "mainnullfalse"; the other fields are left out, as they are in equals.
        this.hashCode = new String(windowName + frameName + isDetached).hashCode();
    }

    public String getChromeSpec() {
        return this.chromeSpec;
    }

    public String getWindowName() {
        return this.windowName;
    }

    public String getFrameName() {
        return this.frameName;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isDetached() {
        return this.isDetached;
    }

    public String getOpener() {
        return this.opener;
    }

    public int hashCode() {
        return this.hashCode;
    }

    public boolean equals(Object windowState) {
        boolean equal = false;
        // Any WindowState implementation can be equal, and its values are read through its
        // getters.
        if (windowState instanceof WindowState) {
            WindowState ws = (WindowState) windowState;
            // Two null names count as equal, and one null name does not; the frame name is checked
            // the same way.
            if ((this.windowName != null) && (ws.getWindowName() != null)) {
                equal = this.windowName.equals(ws.getWindowName());
            } else if (((this.windowName == null) && (ws.getWindowName() != null)) || ((this.windowName != null) && (ws.getWindowName() == null))) {
                equal = false;
            } else {
                equal = true;
            }
            if (equal) {
                if ((this.frameName != null) && (ws.getFrameName() != null)) {
                    equal = this.frameName.equals(ws.getFrameName());
                } else if (((this.frameName == null) && (ws.getFrameName() != null)) || ((this.frameName != null) && (ws.getFrameName() == null))) {
                    equal = false;
                } else {
                    equal = true;
                }
            }
            if (equal) {
                equal = (this.isDetached == ws.isDetached());
            }
        }
        return equal;
    }
}
