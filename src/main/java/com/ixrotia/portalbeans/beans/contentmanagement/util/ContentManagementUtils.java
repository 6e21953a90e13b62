package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.common.WebData;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.Localizer;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.dom.html.TagInfo;
import com.ixrotia.dom.html.TagParser;
import com.ixrotia.i18n.format.FormattableBundle;
import com.ixrotia.i18n.format.FormattingContext;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * A helper class for content management utilities.
 *
 */
public class ContentManagementUtils {

	static Class contentManagementUtilsClass;

	// logging
	private static final LogWrapper LOG = new LogWrapper((contentManagementUtilsClass == null) ? (contentManagementUtilsClass=classForName("com.ixrotia.portalbeans.beans.contentmanagement.util.ContentManagementUtils")) : contentManagementUtilsClass, "com.garderen.cam.cmm");

	/**
	 * Returns the ContentManager for the current user.
	 *
	 * @param pageContext the context in which the PortalBean is located in
	 * @return the ContentManager
	 */
	public static ContentManager getContentManager(PortalPageContext pageContext) throws ContentException {
		return ContentManager.getContentManager(pageContext.getCurrentUser());
	}

	
	/**
	 * Format the number in bytes into user friendly string such as 200 B, 5.52KB, etc.
	 *
	 * @param num the number in the unit of bytes
	 * @return string representation of the number
	 */
	public static String getSizeFormat(int num) {
		String str = "B";
		float num2 = (float)num;

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);

		if (num2 > 500) {
			num2 /= 1024;
			str = "KB";
		}

		if (num2 >= 500) {
			num2 /= 1024;
			str = "MB";
		}

		return nf.format(num2) + " " + str;
	}

	/**
	 * Format the number in bytes into user friendly string such as 200 B, 5.52KB, etc.
	 *
	 * @param num the number in the unit of bytes
	 * @return string representation of the number
	 */
	public static String getSizeFormat(int num, JSPView view) {
		Localizer locr = I18nUtils.getLocalizer(view.getPortalPageContext().getSession(), view.getPortalPageContext().getRequest());
		float num2 = (float)num;

		FormattableBundle msg = null;
		if (num <= 500) {
			String byteNum = locr.formatNumber(num2, "#.##");
			msg = new FormattableBundle("9d211d4ad5a39c6c95851810f828efa0", "cam_portlet_utils.bytes_file_size", new Object[] { byteNum });
			msg.setDefaultPattern("{0} B", Locale.US);
		} else if (num <= 500 * 1024) {
			String kbyteNum = locr.formatNumber(num2 / 1024, "#.##");
			msg = new FormattableBundle("9d211d4ad5a39c6c95851810f828efa0", "cam_portlet_utils.kilobytes_file_size", new Object[] { kbyteNum });
			msg.setDefaultPattern("{0} KB", Locale.US);
		} else {
			String mbyteNum = locr.formatNumber(num2 / 1048576.0f, "#.##");
			msg = new FormattableBundle("9d211d4ad5a39c6c95851810f828efa0", "cam_portlet_utils.megabytes_file_size", new Object[] { mbyteNum });
			msg.setDefaultPattern("{0} MB", Locale.US);
		}

		return msg.format(FormattingContext.getFormattingContext(view.getPortalPageContext().getRequest()));
	}

	
	/**
	 * Inserts a word break tag after every slash of the path, except after a trailing slash.
	 * Example: mypath/abcdd/1.doc -> mypath/<wbr>abcdd/<wbr>1.doc
	 *
	 * @param path the path of the document
	 * @return the path with word breaks, or an empty string if the path is null
	 */
	public static String getWbrPath(String path) {
		String orig_value = "";
		if (path == null) {
			return orig_value;
		}
		String preStripPath = StringUtils.replace(path, "/", "/<wbr>");
		return preStripPath.endsWith("<wbr>") ? preStripPath.substring(0, preStripPath.length()-5) : preStripPath;
	}
	
	/**
	 * Inserts a word break tag after every slash of the URL, except after a trailing slash.
	 * Example: mypath/abcdd/1.doc -> mypath/<wbr>abcdd/<wbr>1.doc
	 *
	 * @param url the URL of the document
	 * @return the URL with word breaks, or an empty string if the URL is null
	 */
	public static String getWbrPath(URL url) {
		String path = null;
		String orig_value = "";
		if (url == null) {
			return orig_value;
		} else {
			path = url.toString();	
		}
		String preStripPath = StringUtils.replace(path, "/", "/<wbr>");
		return preStripPath.endsWith("<wbr>") ? preStripPath.substring(0, preStripPath.length()-5) : preStripPath;
	}	

	/**
	 * Returns whether user can access the content represented by this mount point.
	 */
	public static boolean canAccessFolder(String contentRoot, boolean showAllFolders, boolean constrainToMountedFolders, MountPoints mountPoints, ContentManager contentManager, PortalBeanView view) {
		if (contentManager.canSeeFolder(contentRoot)) {
			if (showAllFolders) {
				return true;
			} else if (constrainToMountedFolders) {
				if (mountPoints.isBelowMountPoint(contentRoot)) {
					return true;
				}
			}
		}
		return false;
	}
	
    
	/**
	 * Returns the content of a given document. For HTML documents the inner HTML of the body
	 * is returned; other content is returned with characters converted to XML entities.
	 *
	 * @param document the document
	 * @param printDocumentContentView the view whose request is used to fetch the content
	 * @param keepASCII whether to cut the content to the length limit
	 * @param contentLengthLimit the maximum content length; 0 for no limit
	 * @return the content of the document. It will return null if the content could not be fetched.
	 */
	public static String printDocumentContent(Document document, PortalBeanView printDocumentContentView, boolean keepASCII, int contentLengthLimit) {
		String contentString = null;
		String mimeType = document.getMimeType();
		HttpServletRequest request = printDocumentContentView.getPortalPageContext().getRequest();

		if (document.isDocumentAlias()) {
			WebData wd = WebData.getWebData(document.getContentURL(request));
			if (wd != null) {
				contentString = wd.getContentsIndiscriminate();
			}
		} else {
			InputStreamReader isReader = null;
			try {
				try {
					isReader = new InputStreamReader(document.getContent(), "UTF-8");
				} catch (UnsupportedEncodingException uee) {
					isReader = new InputStreamReader(document.getContent());
				}
				char[] cbuf = new char[1024];
				StringBuffer sb = new StringBuffer(8192); 

				BufferedReader bReader = new BufferedReader(isReader);

				int off = 0;
				off = bReader.read(cbuf, off, cbuf.length);

				if (off > 0) {
					sb.append(cbuf, 0, off);
				}

				while (off != -1) {		      
					off = bReader.read(cbuf, 0, cbuf.length);
					for (int j = 0; j < off; j++) {
						sb.append(cbuf[j]);
					}
				}

				contentString = sb.toString();
			} catch (ContentException ce) {
				LOG.debug("ContentManagementUtils.printDocumentContent:" +  "Unable to get document content for: " + document.getFullPath(), ce);
			} catch (IOException ioe) {
				LOG.debug("ContentManagementUtils.printDocumentContent" +  "Unable to get document content for: " + document.getFullPath(), ioe);
			} finally {
				try {
					if (isReader != null) {
						isReader.close();
					}
				} catch (IOException ignored) {
				}
			}
		}
		
		if(contentString == null) return contentString;

		StringBuffer printedStringBuffer = new StringBuffer();
		if (!StringUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("text/html")) {
			// collect the inner HTML of the body tags
			StringBuffer sb = new StringBuffer(contentString.length());

			Vector bodyTags = TagParser.getHTMLTags(contentString, "body");
			String aBodyBuffer = null;
			for (int i = 0; i < bodyTags.size(); i++) {
				TagInfo ti = (TagInfo)bodyTags.elementAt(i);
				sb.append(ti.innerHTML);
			}

			if (sb.length() == 0) {
				if (keepASCII && contentLengthLimit != 0 && contentString.length() >= contentLengthLimit) {
					return contentString.substring(0, contentLengthLimit);
				} 
				return contentString;
			}
			if (keepASCII && contentLengthLimit != 0 && sb.length() >= contentLengthLimit)
				return sb.substring(0, contentLengthLimit);
			return sb.toString();
		} else {
			if (keepASCII && contentLengthLimit != 0 && contentString.length() >= contentLengthLimit) {
				contentString = contentString.substring(0, contentLengthLimit);
			}
			return WebUtils.charsToXMLEntities(contentString);
		}
	}

	// Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
}
