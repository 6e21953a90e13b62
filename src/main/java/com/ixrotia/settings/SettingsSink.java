package com.ixrotia.settings;

/**
 * Destination that creates, saves and deletes Settings. Each implementation sets its own key and
 * value length limits, so callers should read the getMax*Length values of the sink they write to.
 */
public interface SettingsSink {
    /**
     * Returns a new Settings bound to this sink.
     */
    public Settings createSettings() throws SettingsException;
    
    public void saveSettings(Settings settings) throws SettingsException; 
    
    public void deleteSettings(Settings settings) throws SettingsException; 
    
    /**
     * @return The maximum length, in characters, for keys in 
     * 			this sink.  Individual implementations may set different 
     * 			limitations on key length so it is up to the calling class 
     * 			to consult with the destination sink when trying to do
     * 			persistency.
     */
    public int getMaxKeyLength();

    /**
     * @return The maximum length, in characters, for setting values in 
     * 			this sink.  Individual implementations may set different 
     * 			limitations on setting length so it is up to the calling class 
     * 			to consult with the destination sink when trying to do
     * 			persistency.
     */
    public int getMaxSettingLength();

    /**
     * @return The maximum length, in characters, for secondary setting values
     * 			in this sink.  Individual implementations may set different 
     * 			limitations on secondary setting length so it is up to the 
     * 			calling class to consult with the destination sink when trying 
     * 			to do persistency.
     */
    public int getMaxSecondarySettingLength();
}
