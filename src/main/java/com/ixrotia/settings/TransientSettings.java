/*
 * Extends GenericSettings with constructors that either start empty or copy every entry of a given
 * Map or Settings in through putAll.
 */
package com.ixrotia.settings;

import java.util.Map;

public class TransientSettings extends GenericSettings {
    
	private static final long serialVersionUID = 3472451752566529724L;

	public TransientSettings() {
        super();
    }
    
    public TransientSettings(Map map) {
        this();
        putAll(map);
    }
    
    public TransientSettings(Settings settings) {
        this();
        putAll(settings);
    }

}
