/*
 * Reads a Java properties file on every getSettings call and turns it into a GenericSettings whose
 * source is this object and whose sink writes back to the same file. Keys ending in the secondary
 * suffix become secondary settings under the key with that suffix cut off, and all other keys
 * become primary settings. The index argument is ignored, so every index yields the contents of
 * the one file.
 */
package com.ixrotia.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertyFileSettingsSource extends GenericSettingsSource {
	
	private static final long serialVersionUID = 6531877092125977704L;
	private File _propertyFile;
	private String _secondarySettingSuffix = ".secondary";
	
	public PropertyFileSettingsSource(File propertyFile) {
		super();
		_propertyFile = propertyFile;
	}

	public Settings getSettings(String settingsIndex) throws SettingsException {
		return getSettings();
	}
	
	public Settings getSettings() throws SettingsException {
		Properties props = new Properties();
		try {
			FileInputStream inputStream = new FileInputStream(_propertyFile);
			try {
				props.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException ioe) {
			// Any read failure, including a missing file, is reported as SettingsNotFoundException
			// carrying only the message.
			throw new SettingsNotFoundException(ioe.getMessage());
		}
		
		Settings settings = new GenericSettings();
		settings.setSource(this);
		settings.setSink(new PropertyFileSettingsSink(_propertyFile));
		
		Iterator it = props.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String primarySetting = (String)entry.getKey();
			String secondarySetting = (String)entry.getValue();
			if (primarySetting.endsWith(getSecondarySettingSuffix())) {
				// With the default suffix, key "a.secondary" has the suffix found at index 1, so
				// its value is stored as the secondary setting of "a".
				primarySetting = primarySetting.substring(0,primarySetting.lastIndexOf(getSecondarySettingSuffix()));
				settings.setSecondarySetting(primarySetting, secondarySetting);
			} else {
				settings.setSetting(primarySetting, secondarySetting);
			}
		}
		return settings;
	}
	
	public void setSecondarySettingSuffix(String secondarySettingSuffix) {
		_secondarySettingSuffix = secondarySettingSuffix;
	}
	
	public String getSecondarySettingSuffix() {
		return _secondarySettingSuffix;
	}
}
