/*
 * Filters file names by suffix: the constructors store one or more extensions and normalise each
 * to a lower-case form with a leading dot, and accept then compares the lower-cased name against
 * them.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtensionFilter implements FilenameFilter
{
 
	static Class filterClass;
	/**
	 * The class is looked up by name once, when the class loads, and passed with the package name
	 * to the logger.
	 */
	private final static LogWrapper LOG = new LogWrapper(filterClass == null ? (filterClass = classForName("com.ixrotia.common.FileExtensionFilter")) : filterClass,"com.ixrotia.common");	
	    String extensions[];
	public FileExtensionFilter(String s)
	{
	    extensions = new String[1];
	    extensions[0] = s;
	    massage();
	}

	/**
	 * The caller's array is kept and normalised in place, so its elements are rewritten; a null
	 * array makes accept allow any non-null name.
	 */
	public FileExtensionFilter(String as[])
	{
	    extensions = as;
	    massage();
	}

	/**
	 * Only the name is checked; for example, "Report.TXT" matches the extension "txt", which is
	 * stored as ".txt".
	 */
	public boolean accept(File file, String s)
	{
	    if(s == null)
	        return false;
	    if(extensions == null)
	        return true;
	    for(int i = 0; i < extensions.length; i++)
	        if(s.toLowerCase().endsWith(extensions[i]))
	            return true;

	    return false;
	}

	// Ensures every extension starts with a dot and is lower case.
	void massage()
	{
	    if(extensions == null)
	        return;
	    for(int i = 0; i < extensions.length; i++)
	    {
	        if(extensions[i].charAt(0) != '.')
	            extensions[i] = "." + extensions[i];
	        extensions[i] = extensions[i].toLowerCase();
	    }

	}
	   static Class classForName(String s)
	    {
	        try
	        {
	            return Class.forName(s);
	        }
	        catch(ClassNotFoundException classnotfoundexception)
	        {
	            // Turns the checked lookup failure into an unchecked error so this method can be
	            // called from a static initialiser.
	            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	        }
	    }
	
}
