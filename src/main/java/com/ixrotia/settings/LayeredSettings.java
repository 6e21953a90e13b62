/*
 * Merges several Settings layers into one read view and sends every change to the first layer. A
 * cached map holds, for each key, the array from the earliest layer that has the key. That cache
 * is rebuilt in the constructor and after every change, save or refresh made through this object.
 * The primary and secondary getters read the cached array first. If the slot they need is null,
 * they search the layers for the first non-empty value. delete always throws.
 */
package com.ixrotia.settings;

import com.ixrotia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings made of several layers. Look-ups go through the layers in
 * list order; the first Settings in the list receives all changes.
 *
 */
public class LayeredSettings extends GenericSettings {
	
	private static final long serialVersionUID = 3783255930167402130L;
	private List _settingsList;
	private Map _cachedMap;
	private Settings _topSettings;
	
	/**
	 * The list must contain at least one Settings, and element 0 becomes the top layer. The stored
	 * list is an unmodifiable view over the caller's list. The map built by the GenericSettings
	 * constructor goes unused, because get, containsKey, entrySet and the writers are all
	 * overridden.
	 */
	public LayeredSettings( List settingsList ) {
		_settingsList = Collections.unmodifiableList( settingsList );
		_topSettings = (Settings)settingsList.get( 0 );
		_calculateEntrySet();
	}
	
	public List getSettingsList() {
		return _settingsList;
	}
	
	public String setSetting( String key, String value ) {
		String retVal = _topSettings.setSetting(key, value );
		_calculateEntrySet();
		return retVal;
	}
	
	public String setSecondarySetting( String key, String value )
	{
		String retVal = _topSettings.setSecondarySetting( key, value );
		_calculateEntrySet();
		return retVal;
	}
	
	public void refresh() throws SettingsException {
		Iterator it = _settingsList.iterator();
		while ( it.hasNext() ) {
			((Settings)it.next()).refresh();
		}
		_calculateEntrySet();
	}
	
	public void save() throws SettingsException {
		_topSettings.save();
		_calculateEntrySet();
	}
	
	public void delete() throws SettingsException {
		throw new SettingsException( "This operation is not supported for LayeredSettings" );
	}
	
	public SettingsSource getSource() {
		return _topSettings.getSource();
	}
	
	public void setSource( SettingsSource source ) {
		_topSettings.setSource( source );
	}
	
	
	public SettingsSink getSink() {
		return _topSettings.getSink();
	}
	
	public void setSink( SettingsSink sink ) {
		_topSettings.setSink( sink );
	}
	
	public boolean getAutoSave() {
		return _topSettings.getAutoSave();
	}
	
	public void setAutoSave( boolean b ) {
		_topSettings.setAutoSave(b);
	}
	
	/**
	 * super.getSetting reads through the overridden get, which is the merged cache. For example,
	 * if top maps "a" to {null,"s"} and the base maps it to {"p",null}, the cache holds top's
	 * array, whose slot 0 is null, so the search skips top and returns "p". An empty string in the
	 * cache is returned as it is.
	 */
	public String getSetting( String key ) {
		String returnVal = super.getSetting( key );
		if(returnVal != null){
			return returnVal;
		}else{
			Settings settings = _getSettingsForKey( key, false );
			if ( settings == null ) {
				return null;
			}
			return settings.getSetting( key );
		}
	}
	
	public String getSecondarySetting( String key )
	{
		String returnVal = super.getSecondarySetting( key );
		if(returnVal != null)
		{
			return returnVal;
		}
		else
		{
			Settings settings = _getSettingsForKey(key, true);
			if(settings == null){
				return null;
			}
			return settings.getSecondarySetting(key);
		}
	}
	
	/**
	 * Returns the title of the layer the getSetting fallback would use, meaning the first layer
	 * with a non-empty primary value for the key.
	 */
	public String getSettingTitle( String key ) {
		Settings settings = _getSettingsForKey( key, false );
		if ( settings == null ) {
			return null;
		}
		return settings.getTitle();
	}
	public String getSecondarySettingTitle( String key )
	{
		Settings settings = _getSettingsForKey( key, true );
		if ( settings == null ) {
			return null;
		}
		return settings.getTitle();
	}
	
	public Object put( Object key, Object values ) {
		Object retVal = _topSettings.put( key, values) ;
		_calculateEntrySet();
		
		return retVal;
	}
	
	/**
	 * These three read only the cache, so an edit made to a layer object directly appears here
	 * only after the next rebuild.
	 */
	public Set entrySet() {
		return _cachedMap.entrySet();
	}
	
	public Object get( Object key ) {
		return _cachedMap.get( key );
	}
	
	public boolean containsKey( Object key ) {
		return _cachedMap.containsKey( key );
	}
	
	public Object remove( Object key ) {
		Object retVal = _topSettings.remove( key );
		_calculateEntrySet();
		
		return retVal;
	}
	
	public void putAll( Map map ) {
		_topSettings.putAll( map );
		_calculateEntrySet();
	}
	
	public void clear() {
		_topSettings.clear();
		_calculateEntrySet();
	}
	
    /**
     * GenericSettings.clone runs while the clone's _topSettings still points at this object's top
     * layer. Its setSink, setSource and setAutoSave calls therefore land on that shared top layer,
     * with the values it already has. The top layer must be a GenericSettings for the cast below,
     * and the lower layers are shared by reference. putAll(this) copies the merged view, so the
     * clone's top layer ends up holding every merged entry, lower-layer ones included.
     */
    public Object clone() throws CloneNotSupportedException {
        LayeredSettings clone = null;
        synchronized ( this ) {
        	clone = (LayeredSettings)super.clone();
        	// The clone gets its own top layer, so clear and putAll below leave this one's layers
        	// as they are.
        	clone._topSettings = (Settings)((GenericSettings)_topSettings).clone();
        	List settingsList = new ArrayList( _settingsList );
        	settingsList.set( 0, clone._topSettings );
        	clone._settingsList = Collections.unmodifiableList( settingsList );
        	clone.clear();
        	clone.putAll( this );
        }
        return clone;
    }
	
	// precondition: settings have already been loaded up
	private Settings _getSettingsForKey( String key, boolean secondary ) {
		Settings returnVal = null;
		String setting = null;
		for ( Iterator i = _settingsList.iterator(); i.hasNext(); ) {
			returnVal = (Settings)i.next();
			if ( !returnVal.containsKey( key ) ) {
				continue;
			}
			setting = secondary ? returnVal.getSecondarySetting( key ) : returnVal.getSetting( key );			
			if ( setting == null || StringUtils.isEmpty( setting ) ) {
				continue;
			}
			return returnVal;
		}
		return null;
	}
	
    /**
     * Copies the layers from last to first, so each putAll overwrites the ones before it and the
     * first layer's array wins for every shared key. The new map is fully built before it replaces
     * the old one.
     */
    private void _calculateEntrySet() {
    	Map newEntrySet = new HashMap();
    	List settingsList = new ArrayList( _settingsList );
    	Collections.reverse( settingsList );
    	Iterator it = settingsList.iterator();
    	while( it.hasNext() ) {
    		newEntrySet.putAll( (Map)it.next() );
    	}
    	_cachedMap = newEntrySet;
    }

}
