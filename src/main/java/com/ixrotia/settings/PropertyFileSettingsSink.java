/*
 * Saves Settings to a single properties-format file and creates Settings bound to that file.
 * saveSettings rewrites the whole file from the entries in key order. It writes the primary value
 * and the secondary value as separate lines, the secondary under the key plus a suffix that can be
 * changed. deleteSettings removes the file. createSettings checks the file, then pairs a new
 * Settings with a PropertyFileSettingsSource on the same file for reading and with this sink for
 * writing.
 */
package com.ixrotia.settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PropertyFileSettingsSink extends GenericSettingsSink implements SettingsSink {

    private File _propertyFile;
    
    private String _secondarySettingSuffix = ".secondary";

    public PropertyFileSettingsSink( File propertyFile ) {
        _propertyFile = propertyFile;
    }

    /**
     * Fails unless the file exists and is writable, or can be newly created. An IOException from
     * that check is rethrown as a SettingsException.
     */
    public Settings createSettings() throws SettingsException {
        try {
            if (_propertyFile.exists()) {
                if (!_propertyFile.canWrite()) {
                    throw new SettingsException("Can't write to the property file at " + _propertyFile.getPath());
                }
            } else {
                if (!_propertyFile.createNewFile()) {
                    throw new SettingsException("Couldn't create a new property file at " + _propertyFile.getPath());
                }
            }
        } catch (java.io.IOException ioe) {
            throw new SettingsException(ioe.getMessage());
        }
        GenericSettings settings = new GenericSettings();
        settings.setSource( new PropertyFileSettingsSource( _propertyFile ) );
        settings.setSink( this );
        return settings;
    }

    public void saveSettings( Settings settings ) throws SettingsException {
        // The TreeMap copy puts the lines in key order. Each value must be a String array of at
        // least two slots, which GenericSettings.put requires.
        Map treemap = new TreeMap( settings );
        FileWriter fileWriter = null;
        try {
            // Opening a FileWriter truncates the existing file, so the file always holds only what
            // this call writes.
            fileWriter = new FileWriter(_propertyFile);
        } catch (IOException ioe) {
            throw new SettingsException(ioe.getMessage(), ioe);
        }
        
        PrintWriter out = new PrintWriter(fileWriter);

        // these header lines are the same as what Properties.store() does
        String header = "Settings ID: " + settings.getUID();
        out.println("#" + header);
        out.println("#" + new Date());

        for ( Iterator i = treemap.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();

            String key = (String)entry.getKey();
            String[] values = (String[])entry.getValue();
            String value = values[0];
            String secondary = values[1];
            // A null or empty value produces no line. For example, key "color" holding
            // {"red","blue"} writes color=red and, with the default suffix, color.secondary=blue.
            if ( value != null && !value.equals( "" ) ) {
                out.println( escape( key, true ) + "=" + escape( value, false ) );
            }
            if(secondary != null && !secondary.equals(""))
            {
            	out.println(escape(key + getSecondarySettingSuffix(), true) + "=" + escape(secondary, false));
            }
        }

        out.flush();
        out.close();
    }

    public void deleteSettings( Settings settings ) throws SettingsException
    {
    	deleteSettings();
        
    }
    
    /**
     * Succeeds when the file is already gone. It throws only if delete fails and the file still
     * exists.
     */
    public void deleteSettings() throws SettingsException
    {
        try
        {
            // remove the property file
        	if (!_propertyFile.delete() && _propertyFile.exists()) {
        		throw new SettingsException("Couldn't delete the property file at " + _propertyFile.getPath());
        	}
        }
        catch(SecurityException se)
        {
        	throw new SettingsException(se.getMessage());
        }
    }
    
    /**
     * Affects only saves made after this call. Lines already on disk keep the suffix they were
     * written with.
     */
    public void setSecondarySettingSuffix(String suffix)
    {
    	_secondarySettingSuffix = suffix;
    }
    
    public String getSecondarySettingSuffix()
    {
    	return _secondarySettingSuffix;
    }

    /**
     * Backslash-escapes the characters the properties format treats as special. A space is escaped
     * anywhere in a key but only at position 0 of a value, so key "a b" becomes a\ b and value " x
     * y" becomes \ x y. All other characters, non-ASCII ones included, are copied unchanged. The
     * buffer starts at twice the input length, which is the most the output can grow to.
     */
    private static String escape(String s, boolean isKey)
    {
    	StringBuffer sb = new StringBuffer(s.length() * 2);
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    			case ' ':
    				if (isKey || i == 0) sb.append('\\');
    				sb.append(c);
    				break;
    			case '\\': sb.append("\\\\"); break;
    			case '\n': sb.append("\\n"); break;
    			case '\r': sb.append("\\r"); break;
    			case '\t': sb.append("\\t"); break;
    			case '\f': sb.append("\\f"); break;
    			case '=': case ':': case '#': case '!':
    				sb.append('\\').append(c);
    				break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    private static final long serialVersionUID = -2840453445074567444L;
}
