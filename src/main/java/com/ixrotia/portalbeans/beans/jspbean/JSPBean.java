/*
 * Serves a portal bean's views from JSP files kept in a per-bean folder under the web application
 * root. That root is looked up once, when the class loads, and all instances share it.
 * getJspFilename maps a view ID and an optional document type to a path under
 * /beans/<jspDirName>/jsp/, and both getView and supportsView use that path. isObsolete and
 * convertTo decide whether a stored bean should become the class named by its descriptor, and if
 * so they build, fill and save the replacement.
 */
package com.ixrotia.portalbeans.beans.jspbean;

import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.portalbeans.GenericPortalBean;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.IOException;

import javax.naming.NamingException;

public class JSPBean extends GenericPortalBean {

	private static final LogWrapper LOG = new LogWrapper(JSPBean.jSPBeanClass == null? (JSPBean.jSPBeanClass = classForName("com.ixrotia.portalbeans.beans.jspbean.JSPBean")):JSPBean.jSPBeanClass, "com.ixrotia.portalbeans.beans.jspbean");
	private static File webAppFolder;

	static {
		// A failed naming lookup aborts class initialisation, so no JSPBean can be used without
		// the web app root.
		try {
			PortalInitialContext context = new PortalInitialContext();
			ExternalWebAppEnvironment env =  (ExternalWebAppEnvironment) context.lookup( "com.garderen.portal.config.WebAppEnvironment" );
			webAppFolder = env.getRootDirectory();
		} catch (NamingException ne) {
			throw new IllegalStateException("WebApp Environment was unavailable: " + ne.toString()) ;
		}

	}

	static final long serialVersionUID = 1;
	private String jspDirName;
	private boolean obsolete;

	public PortalBeanView getView(PortalPageContext pageContext) {
		String jspFilename = getJspFilename(pageContext.getViewID(), pageContext.getDocumentType());
		return new JSPView( this, pageContext, jspFilename );
	}

	public String getJspFilename(String viewid) {
		return getJspFilename(viewid, null);
	}

	public String getJspFilename(String viewid, DocumentType documentType) {
		String jspFilename = "/beans/" + getJSPDirName() + "/jsp/";
		String docTypeSuffix = "";
		// Only a non-HTML document type adds a suffix: a type with ID "Xml" turns view.jsp into
		// view_xml.jsp.
		if (documentType != null) {
			String htmlID = DocumentTypeManager.getHTMLDocumentTypeID();
			String docTypeID = documentType.getID();
			if (docTypeID != null && !htmlID.equals(docTypeID)) {
				docTypeSuffix = "_" + docTypeID.toLowerCase();
			}
		}

		// These seven view IDs map to fixed file names, and the comparisons are case-sensitive.
		if ("MY_PORTAL_VIEW".equals(viewid)) {
			jspFilename += "view" + docTypeSuffix + ".jsp";
		}
		else if ("USER_BEAN_EDIT_VIEW".equals(viewid)) {
			jspFilename += "edit" + docTypeSuffix + ".jsp";
		}
		else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewid)) {
			jspFilename += "process_edit" + docTypeSuffix + ".jsp";
		}
		else if ("RESULT_SET_VIEW".equals(viewid)) {
			jspFilename += "results" + docTypeSuffix + ".jsp";
		}
		else if ("RESULT_PROCESS_VIEW".equals(viewid)) {
			jspFilename += "results_process" + docTypeSuffix + ".jsp";
		}
		else if ("ADMIN_BEAN_EDIT_VIEW".equals(viewid)) {
			jspFilename += "admin_edit" + docTypeSuffix + ".jsp";
		}
		else if ("ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(viewid)) {
			jspFilename += "process_admin_edit" + docTypeSuffix + ".jsp";
		}
		else {
			// any other view uses its own ID as the file name
			String viewFilename = jspFilename + viewid.trim() + docTypeSuffix + ".jsp";
			if (!isInsideFolder(new File(webAppFolder, jspFilename), new File(webAppFolder, viewFilename))) {
				throw new IllegalArgumentException("Invalid view ID: " + viewid);
			}
			jspFilename = viewFilename;
		}

		return jspFilename;

	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve "..". Appending the separator stops a sibling folder such as
			// jsp2, or the folder itself, from counting as inside.
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, which getJspFilename turns into an
			// IllegalArgumentException.
			return false;
		}
	}

	public String getJSPDirName() {
		return jspDirName;
	}

	public void setJSPDirName(String jspdirname) {
		jspDirName = jspdirname;
	}

	public boolean supportsView(String viewID) {
		return supportsView(viewID, null);
	}

	public boolean supportsView(String viewID, DocumentType docType) {
		// A view that the parent class supports is accepted without checking for a file.
		if (super.supportsView(viewID, docType)) {
			return true;
		}

		try {
			File jspFile = new File(webAppFolder, getJspFilename(viewID, docType));
			return (jspFile.exists() && jspFile.isFile());
		} catch ( Exception e ) {
			LOG.error("JSPBean.supportsView()", e);
		}
		return false;
	}

	public boolean isObsolete() {
		String DEFAULT_CLASS_NAME = "com.ixrotia.portalbeans.beans.jspbean.JSPBean";
		PortalBeanDescriptor pbd = getDescriptor();
		final Class jspBeanClass = jSPBeanClass == null? (jSPBeanClass = classForName(DEFAULT_CLASS_NAME)):jSPBeanClass;
		// Only an exact JSPBean with a nonzero ID, whose descriptor names a different class,
		// counts as obsolete here; subclasses skip this test.
		if(getClass().equals(jspBeanClass) && getID() != 0)
		{
			if(pbd != null)
			{
				if(!getDescriptor().getClassName().equals(DEFAULT_CLASS_NAME))
					return true;
			} else
			{
				LOG.error((new StringBuffer()).append("JSPBean.isObsolete(): Descriptor not found while converting JSPBean [").append(getID()).append("] to type [").append(getDescriptorID()).append("] - CONVERSION ABORTED").toString());
			}
		}
		// The descriptor's "obsolete" field can only set the flag, never clear it, so once it is
		// true it stays true unless setObsolete changes it.
		if(pbd != null && getID() != 0)
		{
			Object obsoleteValue = pbd.getFieldValue("obsolete");
			if(obsoleteValue != null && (obsoleteValue instanceof Boolean))
			{
				boolean markedObsolete = ((Boolean)obsoleteValue).booleanValue();
				if(markedObsolete)
					obsolete = true;
			}
		}
		return obsolete;
	}

	public void setObsolete(boolean value) {
		obsolete = value;
	}

	public PortalBean convertTo() {
		PortalBean result = this;
		if(isObsolete())
		{
			PortalBeanDescriptor pbd = getDescriptor();
			if(pbd == null)
				LOG.error((new StringBuffer()).append("JSPBean.convertTo(): Descriptor not found while converting JSPBean [").append(getID()).append("] to type [").append(getDescriptorID()).append("] - CONVERSION ABORTED").toString());
			else
				try
				{
					// A descriptor that names this bean's own class leaves the bean unchanged.
					if(result.getClass().getName().equals(pbd.getClassName()))
					{
						result = this;
					} else
					{
						// The replacement gets this bean's version and copied state and is saved
						// before it is returned; any failure along the way is logged, and this
						// bean is returned instead.
						result = pbd.makeBean();
						if(result instanceof GenericPortalBean)
							((GenericPortalBean)result).setVersion(getVersion());
						copyInto(result);
						result.save();
					}
				} catch(Exception e)
				{
					LOG.error((new StringBuffer()).append("JSPBean.convertTo(): Encountered exception while converting JSPBean [").append(getID()).append("] to type [").append(getDescriptorID()).append("] - CONVERSION ABORTED").toString(), e);
					result = this;
				}
		}
		return result;
	}

   static Class jSPBeanClass;
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
