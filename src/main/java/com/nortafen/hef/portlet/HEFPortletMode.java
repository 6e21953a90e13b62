package com.nortafen.hef.portlet;

import javax.portlet.PortletMode;

/**
 * Custom portlet modes in addition to the standard ones.
 * 
 *
 */
public class HEFPortletMode extends PortletMode {

    /**
     * The field definition for the "config" portlet mode.
     */
    public final static PortletMode CONFIG = new PortletMode("config");
    
   /**
     * The field definition for the "edit_defaults" portlet mode.
     */
    public final static PortletMode EDIT_DEFAULTS = new PortletMode("edit_defaults");
    
   /**
     * The field definition for the "about" portlet mode.
     */
    public final static PortletMode ABOUT = new PortletMode("about");
    
    
    public HEFPortletMode(String name) {
        super(name);
    }
    
    /**
     * True only for VIEW, EDIT and HELP, so CONFIG, EDIT_DEFAULTS and ABOUT return false. A null
     * mode throws NullPointerException.
     */
    public static boolean isStandard(PortletMode mode) {
        return  
            mode.equals(VIEW) || mode.equals(EDIT) || mode.equals(HELP);
    }
    
    
    
}
