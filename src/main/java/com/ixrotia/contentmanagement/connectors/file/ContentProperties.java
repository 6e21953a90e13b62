package com.ixrotia.contentmanagement.connectors.file;

import java.io.Serializable;
import java.util.Map;

/**
 * Bean holding the "standardproperties" and "customproperties" maps of a
 * content item.
 *
 */
public class ContentProperties implements Serializable {

    public static long serialVersionUID = 1;
    /**
     * Both maps start null and are stored and returned by reference, so a caller that changes a
     * returned map changes this bean's contents.
     */
    private Map   standardproperties;
    private Map   customproperties;
    
    
    /**
     * @return The standardproperties Map
     */
    public Map getStandardproperties() {
        return standardproperties;
    }

    public void setStandardproperties(Map map) {
        standardproperties = map;
    }

    /**
     * @return The customproperties Map
     */
    public Map getCustomproperties() {
        return customproperties;
    }

    public void setCustomproperties(Map map) {
        customproperties = map;
    }
        

}
