package com.ixrotia.contentmanagement.connectors.file;

import com.garderen.portal.util.StringUtils;

/**
 * Path helper methods used by the file connector.
 */
public class PropertyUtils
{
	/**
	 * Constructs the relative path of a file from its full path and the
	 * full root path.
	 * @param absolutepath full file path.
	 * @param rootpath full root path.
	 * @return The relative path.
	 **/
	public static String getRelativePath(String absolutepath, String rootpath)
	{
		// A null path returns null, and an empty root returns the path unchanged.
		if (absolutepath == null)
			return null;
		
		if (StringUtils.isEmpty(rootpath))
			return absolutepath;
		
		//here we need to remove the rootpath
		int index = absolutepath.lastIndexOf(rootpath);
		// Returns null when rootpath does not occur in the path. Otherwise the first
		// rootpath.length() characters are removed, for example ("/root/a.txt", "/root") gives
		// "/a.txt".
		if (index != -1)
		{
			return absolutepath.substring(rootpath.length());
		}
		
		return null;
	}
}
