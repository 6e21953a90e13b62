package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;

import java.net.FileNameMap;

import sun.net.www.MimeTable;

/**
 * Classifies a file name by MIME type, first through the JDK's default MimeTable and then, for
 * audio and video only, by extension.
 */
public class MimeUtils {
	public static boolean isAudioType(String file_name) {
		// Lowercased so the extension checks match any case; a null name throws
		// NullPointerException.
		file_name = file_name.toLowerCase().trim();
		// A query string is cut off first, e.g. "Clip.MP3?v=2" becomes "clip.mp3".
		if (file_name.indexOf('?') >=0) {
			file_name = file_name.substring(0, file_name.indexOf('?'));
		}
 
		// first see if it's recognized by our Web server              			
		FileNameMap file_name_map = MimeTable.getDefaultTable();
		String content_type = file_name_map.getContentTypeFor(file_name);
		
		// The table returns null for names it does not know, hence the empty check; matching is by
		// substring, so "audio/x-wav" qualifies.
		if ((!StringUtils.isEmpty(content_type)) && ((StringUtils.indexOfIgnoreCase(content_type, "audio") >= 0) || (StringUtils.indexOfIgnoreCase(content_type, "wav") >= 0) || (StringUtils.indexOfIgnoreCase(content_type, "aiff") >= 0))) {
			return true;
		}

		// Server Mime type file may not know newer audio types, 
		// so check the extension here
		if (file_name.endsWith(".snd")
			|| file_name.endsWith(".au")
			|| file_name.endsWith(".wav")
			|| file_name.endsWith(".aif")
			|| file_name.endsWith(".aif")
			|| file_name.endsWith(".aiff")
			|| file_name.endsWith(".aifc")
			|| file_name.endsWith(".mp3")
			|| file_name.endsWith(".mid"))  
			return true;

		return false;
	}

	public static boolean isVideoType(String file_name) {
		file_name = file_name.toLowerCase().trim();
		if (file_name.indexOf('?') >=0) {
			file_name = file_name.substring(0, file_name.indexOf('?'));
		}
 
		// first see if it's recognized by our Web server                     
		FileNameMap file_name_map = MimeTable.getDefaultTable();
		String content_type = file_name_map.getContentTypeFor(file_name);
		
		if ((!StringUtils.isEmpty(content_type)) && ((StringUtils.indexOfIgnoreCase(content_type, "video") >= 0) || (StringUtils.indexOfIgnoreCase(content_type, "movie") >= 0)|| (StringUtils.indexOfIgnoreCase(content_type, "quicktime") >= 0))) {
			return true;
		}

		// Server Mime type file may not know newer video types, 
		// so check the extension here
		if (file_name.endsWith(".mov")
			|| file_name.endsWith(".qt")
			|| file_name.endsWith(".movie")
			|| file_name.endsWith(".mv")
			|| file_name.endsWith(".mpg")
			|| file_name.endsWith(".mpe")
			|| file_name.endsWith(".mpeg"))
			return true;
			
		return false;
	}

	public static boolean isApplicationType(String file_name) {
		file_name = file_name.toLowerCase().trim();
		if (file_name.indexOf('?') >=0) {
			file_name = file_name.substring(0, file_name.indexOf('?'));
		}
 
		// Take advantage of WebServer file type recognition.
		FileNameMap file_name_map = MimeTable.getDefaultTable();
		String content_type = file_name_map.getContentTypeFor(file_name);
		
		// There is no extension fallback here, so a name the table does not know is never an
		// application type.
		if ((!StringUtils.isEmpty(content_type)) && (StringUtils.indexOfIgnoreCase(content_type, "application") >= 0 )) {
			return true;
		}

		return false;
	}
	
	// delegates to com.ixrotia.common.WebUtils
	public static boolean isHTMLType(String file_name) {
		return WebUtils.isHTMLType(file_name);
	}
	
	public static boolean isImageType(String file_name) {
		return WebUtils.isImageType(file_name);
	}
}
