/*
 * Builds a portal bean's view as a module object created by reflection. getView asks
 * getJspFilename for a JSP name for the page's view ID and document type, then calls the
 * constructor (bean, page context, JSP name) of the class named by the MODULE_CLASS property.
 * getConstructor looks that constructor up once and caches it, and init clears the cache so the
 * next request resolves it again. Failures in lookup or construction are logged and yield a null
 * view.
 */
package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;

/**
 * 
 * PortalModuleBean This class is the base class all HEF Portal tab modules 
 * should extend.
 *
 *
 */
public class PortalModuleBean 
	extends JSPBean 
{		
	
	static final long serialVersionUID = 1;

	public static final String MODULE_CLASS_PROPERTY_NAME = "MODULE_CLASS";

	public static final String SERVICE_CONFIG_PROPERTY_NAME = "SERVICE_CONFIG";
		
	private static Logger mLogger = Logger.getLogger(PortalModuleBean.class.getName());
	
	/**
	 * The module class must declare a public constructor with these parameter types in this order,
	 * matching the parms array built in getView.
	 */
	private static Class[] mViewConstructorSignature = new Class[]{PortalModuleBean.class, PortalPageContext.class, String.class};
	/**
	 * Transient, so after deserialization it starts null and getConstructor looks it up again.
	 */
	private transient Constructor mViewConstructor;
	
	/**
	 * Gets the view for this module.
	 * @see com.ixrotia.portalbeans.beans.BaseBeanType#getView(com.ixrotia.portalbeans.PortalPageContext)
	 */
	public PortalBeanView getView(PortalPageContext portalpagecontext) {
		
		PortalModule module = null;
		try {

			String jspFilename = this.getJspFilename(portalpagecontext.getViewID(), portalpagecontext.getDocumentType());
			Object[] parms = {this, portalpagecontext, jspFilename};
			
			// If the lookup failed, the constructor is null, so this call throws and the catch
			// below returns null after logging.
			module = (PortalModule)this.getConstructor().newInstance(parms);
		}
		catch (Exception e) {
			mLogger.log(Level.SEVERE, "Failed to create view for module " + this.getName() + ".", e);
		}
		
		return module;
	}

	
	public void init(ServletConfig config) 
	{
		super.init(config);
		
		// null out the view constructor so it will be recalculated
		// on the next call
		this.mViewConstructor = null;
	}


	protected Constructor getConstructor()
	{
		
		if (this.mViewConstructor == null)
		{
			String moduleClassName = getProperty(MODULE_CLASS_PROPERTY_NAME);
			try
			{
				Class theClass = Class.forName(moduleClassName);
				this.mViewConstructor = theClass.getConstructor(PortalModuleBean.mViewConstructorSignature);
			}
			catch (Exception e)
			{
				String msg = null;
				// Tells an unset property (null or empty) apart from a class that cannot be loaded
				// or lacks the required constructor.
				if (moduleClassName != null && moduleClassName.length() != 0)
					msg = "Failed to instantiate Constructor for class " + moduleClassName + ".";
				else
					msg = "Module " + this.getName() + " does not have it's " + MODULE_CLASS_PROPERTY_NAME + " property set.";
					
				mLogger.log(Level.SEVERE, msg, e);
			}
		}
		
		return this.mViewConstructor;

	}
	/**
	 * Initializes this JSPBean.
	 *
	 * @param   config    The ServletConfig
	**/
	protected void initJSPBean(ServletConfig config) {
		super.init(config);
	}		
	
	public String getServiceConfig() {	
		
		return getProperty(SERVICE_CONFIG_PROPERTY_NAME);
	}
	
	public String getFullViewURL(String strname) {	
		
		try {
			return super.getFullViewURL(strname);
		}
		catch (Exception ex) {
			return null;
		}
	}
	
}
