/*
 * Keeps preference values as string arrays in two maps, one for admin values and one for user
 * values, which a subclass must fill through the protected setters before any lookup; in admin
 * mode only the admin map is needed. Reads in user mode fall back from the user map to the admin
 * map, while each write, removal, name listing and store works on the current mode's map only.
 * Keys marked read-only by the protected three-argument setter can be changed only in admin mode.
 */
package com.nortafen.hef.portal.preferences;

import com.nortafen.hef.portal.PortalModule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.portlet.ReadOnlyException;

public abstract class AbstractPreferences implements PreferencesI {

	// mode 2 is the admin mode; any other mode works on the user values
	private int mMode;
	private Map mAdminValues;
	private Map mUserValues;
	/**
	 * Read-only flags per key; a key with no entry counts as writable.
	 */
	private Map mReadOnly = new HashMap();

	public AbstractPreferences(int mode) {
		mMode = mode;
	}

	protected int getMode() {
		return mMode;
	}

	protected Map getAdminValues() {
		return mAdminValues;
	}

	protected void setAdminValues(Map map) {
		mAdminValues = map;
	}

	protected Map getUserValues() {
		return mUserValues;
	}

	protected void setUserValues(Map map) {
		mUserValues = map;
	}

	public boolean isReadOnly(String key) {
		Boolean readOnly = (Boolean) mReadOnly.get(key);
		if (readOnly == null)
			return false;
		else
			return readOnly.booleanValue();
	}

	public String getValue(String key, String def) {
		String value = null;
		// An empty array is treated like a missing key, so the default is returned.
		String[] values = getValues(key, null);
		if (values != null && values.length > 0) {
			value = values[0];
		} else {
			value = def;
		}
		return value;
	}

	public String[] getValues(String key, String[] def) {
		String[] values = null;
		// User mode looks in the user map first, then the admin map. For example, if admin holds
		// "cols" as ["a","b"] and the user map has no entry, getValue("cols","x") returns "a".
		if (mMode != PortalModule.ADMIN_MODE) {
			values = (String[]) mUserValues.get(key);
		}
		if (values == null) {
			values = (String[]) mAdminValues.get(key);
		}
		if (values == null) {
			values = def;
		}
		return values;
	}

	public void setValue(String key, String value) throws ReadOnlyException {
		setValues(key, new String[] { value });
	}

	public void setValues(String key, String[] values) throws ReadOnlyException {
		if (mMode == PortalModule.ADMIN_MODE) {
			mAdminValues.put(key, values);
		} else {
			// A user may not override or remove a read-only key, but admin mode writes it freely.
			if (isReadOnly(key)) {
				String msg = new StringBuffer().append(
						"The preference with key '").append(key).append(
						"' cannot be modified by a user.").toString();
				throw new ReadOnlyException(msg);
			}
			mUserValues.put(key, values);
		}
	}

	/**
	 * Always writes to the admin map, whatever the mode, and records the read-only flag with it.
	 */
	protected void setValues(String key, String[] values, boolean readOnly)
			throws PreferencesException {
		mAdminValues.put(key, values);
		mReadOnly.put(key, new Boolean(readOnly));
	}

	/**
	 * Names come only from the current mode's map, so in user mode admin-only keys are not listed
	 * even though getValues finds them.
	 */
	public Enumeration getNames() {
		Vector names = new Vector();
		Iterator iter = null;
		if (getMode() == PortalModule.ADMIN_MODE) {
			iter = mAdminValues.keySet().iterator();
		} else {
			iter = mUserValues.keySet().iterator();
		}
		while (iter.hasNext()) {
			names.add(iter.next());
		}
		return names.elements();
	}

	/**
	 * Returns the live map itself, so changes made through it bypass the read-only checks.
	 */
	public final Map getMap() {
		if (mMode == PortalModule.ADMIN_MODE) {
			return mAdminValues;
		} else {
			return mUserValues;
		}
	}

	/**
	 * In user mode, removing the user value makes later reads fall back to the admin value, if
	 * there is one.
	 */
	public void reset(String key) throws ReadOnlyException {
		if (mMode == PortalModule.ADMIN_MODE) {
			mAdminValues.remove(key);
		} else {
			if (isReadOnly(key)) {
				String msg = new StringBuffer().append(
						"The preference with key '").append(key).append(
						"' can only be modified in admin mode.").toString();
				throw new ReadOnlyException(msg);
			}
			mUserValues.remove(key);
		}
	}

	public abstract void store() throws IOException;
}
