/*
 * Holds settings as a map from String keys to String arrays, where slot 0 is the primary value and
 * slot 1 the secondary value, along with a UID, a title, a description and an auto-save flag.
 * Additions and updates all go through put, whether they come from setSetting, setSecondarySetting
 * or inherited Map methods. put checks types, and checks lengths against the current sink's
 * limits, before it stores anything. remove and clear act on the backing map directly. refresh
 * reloads the whole contents from the source, and save and delete hand this instance to the sink.
 * Equality and hashing depend on the UID alone.
 */
package com.ixrotia.settings;

import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.concurrent.DipolarMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Because this extends AbstractMap, inherited methods such as putAll, keySet and size work through
 * the overridden put, get and entrySet.
 */
public class GenericSettings extends AbstractMap implements Settings, Serializable, Cloneable {

    private String _title;
    private String _description;
    /**
     * A fresh value is set for each new instance. setUID can replace it, and clone keeps it, so a
     * clone equals its original.
     */
    private String _uid = UniqueIDFactory.makeUID();
    private Map _map = new DipolarMap(new HashMap(), new HashMap());
    private SettingsSource _source;
    private SettingsSink _sink;
    private boolean _autoSave = false;

    /**
     * Transient, so it is not written out; readObject sets it back to true when an instance is
     * deserialized.
     */
    private transient boolean enforceLimits = true;

    /**
     * The class object is resolved by name and cached in genericSettingsClass. That field has no
     * initializer of its own, so it is still null when this initializer runs.
     */
    private static final LogWrapper LOG = new LogWrapper(GenericSettings.genericSettingsClass == null ? ( GenericSettings.genericSettingsClass = classForName( "com.ixrotia.settings.GenericSettings" ) ) : GenericSettings.genericSettingsClass, "com.ixrotia.settings" );

    /**
     * Package-private, so instances are created inside this package, for example by
     * PropertyFileSettingsSink.createSettings. A new instance has an empty title and description,
     * the default source and sink, and auto-save off.
     */
    GenericSettings() {
        _title = "";
        _description = "";
        _source = new GenericSettingsSource();
        _sink = new GenericSettingsSink();
        _autoSave = false;
    }

    public String getUID() {
        return _uid;
    }

    void setUID( String uid ) {
        _uid = uid;
    }

    /**
     * Returns slot 0 of the stored array. It returns null both when the key is absent and when the
     * key is present with no primary value.
     */
    public String getSetting( String key ) {
        String[] values = (String[]) get( key );
        if (values != null) {
            return values[0];
        } else {
            return null;
        }
    }

    /**
     * Same as getSetting but for slot 1, so null can mean either no entry or no secondary value.
     */
    public String getSecondarySetting( String key )
    {
    	String[] values = (String[])get(key);
    	if (values != null)
    	{
    		return values[1];
    	}
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * Passing false switches off the length checks in setSetting, setSecondarySetting and put for
     * this instance, until it is next deserialized.
     */
    public void setEnforceLimits( boolean enforceLimits )
    {
    	this.enforceLimits = enforceLimits;
    }

    /**
     * Java gives a transient boolean the value false after deserialization, so without this
     * assignment the limits would be off.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        enforceLimits = true;
    }
    
    /**
     * Replaces only the primary value, keeps the secondary, and returns the old primary. For
     * example, if "a" holds {"x","y"}, setSetting("a","z") stores {"z","y"} and returns "x". A new
     * key gets {value, null} and the call returns null. Because these checks run before put, a
     * length violation raises the specific exceptions here rather than put's
     * IllegalArgumentException.
     */
    public String setSetting( String key, String value ) {
        if ( key == null ) {
			String msg = "GenericSettings.setSetting: should not pass null keys into setSetting()";
			throw new IllegalArgumentException( msg );
        }
        SettingsSink sink = getSink();
        // check input string size, throw exceptions if too big
        if ( key.length() > sink.getMaxKeyLength() && enforceLimits == true ) {
            String message = "Key length of " + key.length() + " exceeds maximum of " + sink.getMaxKeyLength();
            LOG.info( "Settings.setSetting: " + message );
            throw new MaxKeyLengthExceededException(message);
        }
        if ( value != null && value.length() > sink.getMaxSettingLength() && enforceLimits == true ) {
            String message = "Setting length of " + value.length() + " exceeds maximum of " + sink.getMaxSettingLength();
            LOG.info( "Settings.setSetting: " + message );
            throw new MaxSettingLengthExceededException(message);
        }
        if ( !containsKey( key ) ) {
            // The key is absent, so put returns null and the cast succeeds.
            return (String) put( key, new String[]{value, null} );
        } else {
            String[] existingValues = (String[]) get(key);
            put( key, new String[]{value, existingValues[1]} );
            return existingValues[0];
        }
    }

    /**
     * The slot 1 counterpart of setSetting. It checks the value against the secondary length limit
     * and returns the old secondary value.
     */
    public String setSecondarySetting(String key, String secondaryValue)
    {
        SettingsSink sink = getSink();
        // check input string size, throw exceptions if too big
        if ( key.length() > sink.getMaxKeyLength() && enforceLimits == true ) {
            String message = "Key length of " + key.length() + " exceeds maximum of " + sink.getMaxKeyLength();
            LOG.info( "Settings.setSetting: " + message );
            throw new MaxKeyLengthExceededException(message);
        }
        if ( secondaryValue != null && secondaryValue.length() > sink.getMaxSecondarySettingLength() && enforceLimits == true ) {
            String message = "Secondary setting length of " + secondaryValue.length() + " exceeds maximum of " + sink.getMaxSecondarySettingLength();
            LOG.info( "Settings.setSetting: " + message );
            throw new MaxSettingLengthExceededException(message);
        }
        if ( !containsKey( key ) ) {
            // A new key gets a three-slot array with a null primary. toString prints the third
            // slot, which stays null until a later set call stores a two-slot array.
            return (String) put(key, new String[] {null, secondaryValue, null});
        } else {
            String[] existingValues = (String[]) get(key);
            put( key, new String[]{existingValues[0], secondaryValue} );
            return existingValues[1];
        }
    }
    
    /**
     * Keeps the entry: it stores a null primary, leaves the secondary as it was, and returns the
     * old primary. Use remove to drop the whole entry.
     */
    public String removeSetting( String key ) {
        return setSetting( key, null );
    }

    public String removeSecondarySetting(String key)
    {
    	return setSecondarySetting(key, null);
    }
    
    /**
     * Holds this instance's lock while it replaces everything with what the source returns for
     * this UID. The inherited putAll calls put for each entry, so the incoming values are checked
     * against the current sink. If auto-save is already on, each entry triggers a save, because
     * the new auto-save flag and sink are applied only after the entries are in.
     */
    public void refresh() throws SettingsException {
        synchronized ( this ) {
            Settings refreshedSettings = getSource().refreshSettings( getUID() );
            clear();
            putAll( refreshedSettings );
            setTitle( refreshedSettings.getTitle() );
            setDescription( refreshedSettings.getDescription() );
            setAutoSave( refreshedSettings.getAutoSave() );
            setSink( refreshedSettings.getSink() );
        }
    }

    /**
     * Drops the whole entry straight from the map, skipping put, so neither length checks nor
     * auto-save apply.
     */
    public synchronized Object remove( Object key ) {
        return _map.remove( key );
    }

    /**
     * Like remove, this skips put, so clearing never triggers an auto-save.
     */
    public synchronized void clear() {
        _map.clear();
    }

    /**
     * Hands the whole instance to the current sink. put calls this after every change while
     * auto-save is on.
     */
    public void save() throws SettingsException {
        SettingsSink sink = getSink();
        sink.saveSettings( this );
    }

    public void delete() throws SettingsException {
        SettingsSink sink = getSink();
        sink.deleteSettings( this );
    }

    public SettingsSource getSource() {
        return _source;
    }

    public void setSource( SettingsSource source ) {
        _source = source;
    }

    public SettingsSink getSink() {
        return _sink;
    }

    public void setSink( SettingsSink sink ) {
        _sink = sink;
    }

    public boolean getAutoSave() {
        return _autoSave;
    }

    public void setAutoSave( boolean value ) {
        _autoSave = value;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title ) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getUIDType() {
        return "Settings";
    }

    /**
     * The central write path. The key must be a String and the values a String array with at least
     * two slots, or IllegalArgumentException is thrown, and length violations raise that same
     * exception. The array is stored as given, and the previous array for the key, or null, is
     * returned.
     */
    public Object put( Object key, Object values ) {
    	if(key == null || values == null){
    		String message = "Key and Value should be non-null";
    		LOG.info( "Settings.put: " + message );
    		throw new IllegalArgumentException( message );
    	}
    	
    	Object retVal = null;
    	String k = "";
    	String[] vals = new String[]{null, null};
    	
    	try{
    		k = (String)key;
    	}catch(ClassCastException cce){
    		String message = "Key should be a String";
    		LOG.info( "Settings.put: " + message );
    		throw new IllegalArgumentException( message );
    	}
    	
    	try{
    		vals = (String[])values;
    		// Callers and sinks read slot 1 without checking the array's length, so arrays shorter
    		// than two slots are refused.
    		if(vals.length < 2){
        		String message = "Values should be a String array with at least two items";
        		LOG.info( "Settings.put: " + message );
        		throw new IllegalArgumentException( message );
        	}
    	}catch(ClassCastException cce){
    		String message = "Values should be a String array";
    		LOG.info( "Settings.put: " + message );
    		throw new IllegalArgumentException( message );
    	}
    	
        SettingsSink sink = getSink();
        // check input string size, throw exceptions if too big
        if ( k.length() > sink.getMaxKeyLength() && enforceLimits == true ) {
            String message = "Key length of " + k.length() + " exceeds maximum of " + sink.getMaxKeyLength();
            LOG.info( "Settings.put: " + message );
            throw new IllegalArgumentException(message);
        }
        if ( vals[0] != null && vals[0].length() > sink.getMaxSettingLength() && enforceLimits == true ) {
            String message = "Setting length of " + vals[0].length() + " exceeds maximum of " + sink.getMaxSettingLength();
            LOG.info( "Settings.put: " + message );
            throw new IllegalArgumentException(message);
        }
        if(vals[1] != null && vals[1].length() > sink.getMaxSecondarySettingLength() && enforceLimits == true )
        {
            String message = "Setting length of " + vals[1].length() + " exceeds maximum of " + sink.getMaxSecondarySettingLength();
            LOG.info( "Settings.put: " + message );
            throw new IllegalArgumentException(message);
        }
    	
        // Every check has passed by this point, so a rejected call leaves the map untouched.
        retVal = _map.put(k, vals);
        if ( getAutoSave() ) {
            // A failed auto-save is logged and not rethrown. The change stays in memory and put
            // returns normally.
            try {
                save();
            } catch ( SettingsException settingsException ) {
            	 LOG.error( "GenericSettings.put: couldn't auto-save settings change", settingsException );
            }
        }
        return retVal;
    }

    /**
     * AbstractMap builds keySet, size, iteration and containsValue from this view.
     */
    public Set entrySet() {
        return _map.entrySet();
    }


    /**
     * super.clone copies fields shallowly, including _map and _uid, so the clone gets a new map
     * before the entries are copied in. The shared UID makes the clone equal to this instance.
     * Because the properties are set through the setters, subclass overrides of those setters take
     * effect here.
     */
    public Object clone() throws CloneNotSupportedException {
        synchronized ( this ) {
            GenericSettings clone = (GenericSettings) super.clone();
            clone._map = new DipolarMap(new HashMap(), new HashMap());
            clone.setTitle( getTitle() );
            clone.setDescription( getDescription() );
            clone.setSink( getSink() );
            clone.setSource( getSource() );
            clone.setAutoSave( getAutoSave() );
            clone._map.putAll( _map );

            return clone;
        }
    }

    /**
     * Contents are ignored, unlike AbstractMap's entry-by-entry equality. Two objects are equal
     * only when their runtime classes are identical and their UIDs match, so a subclass instance
     * never equals a plain GenericSettings.
     */
    public boolean equals( Object object ) {
        if ( object == null || !object.getClass().equals( getClass() ) ) {
            return false;
        }
        return ( (UniquelyIdentifiable)object ).getUID().equals( getUID() );
    }

    /**
     * Uses the UID alone, which keeps it consistent with equals.
     */
    public int hashCode() {
        return getUID().hashCode();
    }

    public Object get( Object key ) {
        return _map.get( key );
    }

    public boolean containsKey( Object key ) {
        return _map.containsKey( key );
    }

    /**
     * Prints the UID, then the title and description when they are non-empty, then one
     * tab-separated line per key in sorted order. Null slots print as "null", and the last column
     * holds slot 2 when the array has one, or stays empty otherwise.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append( "----" );

        sb.append( "\n" + getUID() );
        String title = getTitle();
        String description = getDescription();
        if ( title != null && !title.equals( "" ) ) {
            sb.append( "\n" + title );
        }
        if ( description != null && !description.equals( "" ) ) {
            sb.append( "\n" + description );
        }
        Iterator it = new TreeSet( keySet() ).iterator();
        while ( it.hasNext() ) {
            String key = (String)it.next();
            String[] values = (String[]) get(key);
            String value = values[0];
            String secondary = values[1];
            String value3 = (values.length >= 3) ? values[2] : "";
            sb.append( "\n" + key + "\t" + value + "\t" + secondary + "\t" + value3 );
        }

        return sb.toString();

    }

    // resolves the class used for the logger
    static Class classForName(String name) {
    	// Turns the checked exception into an error so the method can be called from the static
    	// initializer for LOG.
    	try {
    	    return Class.forName(name);
    	} catch (ClassNotFoundException t) {
    	    throw new NoClassDefFoundError(t.getMessage());
    	}
    }
    
	/**
	 * Holds the Class object once LOG's initializer has resolved it.
	 */
	static Class genericSettingsClass;
	private static final long serialVersionUID = 117321958910200254L;
}
