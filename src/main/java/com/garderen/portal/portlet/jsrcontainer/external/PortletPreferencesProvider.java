/*
 * Backing store for one portlet's preferences. It reads the names, the whole map, or one key's
 * values with a fallback array. It can set or reset keys and report whether read-only or
 * read-write preferences may be set. store persists the changes and can fail with IOException.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

public interface PortletPreferencesProvider {
	
	public Enumeration getNames();

	public Map getPreferencesMap();

	public String[] getValues(String key, String[] def);

	public void reset(String key);

	public boolean canSetReadOnlyPreferences();

	public boolean canSetReadWritePreferences();

	public void setValues(String key, String[] values);

	public void store() throws IOException;

}
