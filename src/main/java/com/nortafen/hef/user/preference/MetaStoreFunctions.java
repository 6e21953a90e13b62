/*
 * Reads and writes typed settings as string properties of a MetaStoreFolder. Readers fall back to
 * a default when the property is null or empty; the int and boolean readers pass the default's
 * string form to the string reader and then convert. Writers turn each value into a string and
 * store the default when the value is null.
 */
package com.nortafen.hef.user.preference;

import com.ixrotia.metastore.MetaStoreFolder;

public class MetaStoreFunctions {

    public static String getSettingFromFolder(MetaStoreFolder aFolder, String name, String default_value) {
        String returnValue = aFolder.getProperty(name);

        // Empty and missing properties are treated alike, so a stored "" can never be read back.
        if (null != returnValue)
            if (returnValue.length() == 0)
                returnValue = default_value;

        if (null == returnValue)
            returnValue = default_value;

        return returnValue;
    }

    public static int getSettingFromFolder(MetaStoreFolder aFolder, String name, int default_value) {
        int returnValue = default_value;
        String settingString = getSettingFromFolder(aFolder, name, String.valueOf(default_value));

        // Property "abc" with default 5 fails to parse and keeps 5; a missing property becomes "5"
        // and parses to 5.
        try {
            returnValue = Integer.parseInt(settingString);
        } catch (Exception e) {
        }

        return returnValue;
    }

    public static boolean getSettingFromFolder(MetaStoreFolder aFolder, String name, boolean default_value) {
        boolean returnValue = default_value;
        String settingString = getSettingFromFolder(aFolder, name, String.valueOf(default_value));

        try {
            // Boolean.valueOf does not throw: any text but "true", ignoring case, gives false, so
            // "yes" with default true returns false.
            returnValue = Boolean.valueOf(settingString).booleanValue();
        } catch (Exception e) {
        }

        return returnValue;
    }

    public static void setSettingToFolder(MetaStoreFolder aFolder, String name, String value, String default_value) {

        if (null != value)
            aFolder.setProperty(name, value);
        else{
        	// With both value and default null, nothing is written and any existing property
        	// stays.
        	if(default_value==null)
        	{
        		return;
        	}
            aFolder.setProperty(name, default_value);
        }
    }

    public static void setSettingToFolder(MetaStoreFolder aFolder, String name, String value, boolean default_value) {
        setSettingToFolder(aFolder, name, value, String.valueOf(default_value));
    }

    public static void setSettingToFolder(MetaStoreFolder aFolder, String name, boolean value, boolean default_value) {
        setSettingToFolder(aFolder, String.valueOf(name), String.valueOf(value), String.valueOf(default_value));
    }

    public static void setSettingToFolder(MetaStoreFolder aFolder, String name, String value, int default_value) {
        setSettingToFolder(aFolder, name, value, String.valueOf(default_value));
    }

    public static void setSettingToFolder(MetaStoreFolder aFolder, String name, int value, int default_value) {
        // A primitive value never turns into null, so this overload and the boolean one never
        // store their default.
        setSettingToFolder(aFolder, name, String.valueOf(value), String.valueOf(default_value));
    }
}
