/*
 * Supplies a shared empty Settings instance and a diff helper that turns a diff with no changes
 * into the shared SettingsDiff.NO_DIFF, so callers can test for no change by identity.
 */
package com.ixrotia.settings;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class SettingsUtils { 
	
    /**
     * This is a single shared instance, and diffSettings compares diff parts against it with ==,
     * so only this exact object counts as empty there.
     */
    public static final Settings EMPTY_SETTINGS = new EmptySettings();

    /**
     * Reports no entries whatever its GenericSettings base holds, and its put throws
     * UnsupportedOperationException.
     */
    private static class EmptySettings extends GenericSettings {
		private static final long serialVersionUID = -8122180175338723071L;

		public int size() {
            return 0;
        }

        public boolean isEmpty() {
            return true;
        }

        public boolean containsKey(Object key) {
            return false;
        }

        public boolean containsValue(Object key) {
            return false;
        }

        public Object get(Object key) {
            return null;
        }

        public Set keySet() {
            return Collections.EMPTY_SET;
        }

        public Set entrySet() {
            return Collections.EMPTY_SET;
        }

        public Collection values() {
            return Collections.EMPTY_SET;
        }

        public Object put(Object key, Object value) {
            throw new UnsupportedOperationException();
        }

        public int hashCode() {
            return 0;
        }

        /**
         * Equal to any Settings whose size is 0, while hashCode stays fixed at 0 to match.
         */
        public boolean equals(Object o) {
            return o instanceof Settings
                    && ((Settings) o).size() == 0;
        }
    }
    
    /**
     * Returns NO_DIFF only when added, modified and removed settings and modified metadata are all
     * the EMPTY_SETTINGS object; a distinct but equal empty map keeps the full diff.
     */
    public static SettingsDiff diffSettings(Settings oldSettings, Settings newSettings) {
        SettingsDiff diff = new SettingsDiff(oldSettings, newSettings);
        
        // all empty? then return noDiff
        if (diff.getAddedSettings()==SettingsUtils.EMPTY_SETTINGS) {
            if (diff.getModifiedSettings() == SettingsUtils.EMPTY_SETTINGS) {
                if (diff.getRemovedSettings() == SettingsUtils.EMPTY_SETTINGS) {
                    if (diff.getModifiedMetadata() == SettingsUtils.EMPTY_SETTINGS) {
                        diff = SettingsDiff.NO_DIFF;
                    }
                }
            }
        }
        
        return diff;
    }
}
