package com.garderen.portal.portlet.website.external;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanException;
import com.ixrotia.portalbeans.PortalBeanObsoleteException;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.ViewFilter;
import com.ixrotia.portalbeans.ViewInfo;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletProperty;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Class acting as a wrapper for the portlet obtained from the portlet persistence layer and
 * a portalbean obtained from a separate underlying adapter portlet persistence store.
 * <p>Provides clients consistent access to portlets and in addition protects against clients of portlet persistence layer
 * directly manipulating portlets corresponding to portalbeans.</p>
 */
public class PortletWindowBeanWrappingPortalBean implements PortalBean
{

	/**
	 * Instance of <code>LogWrapper</code> to use to log anomalous situations occurring in method invocations.
	 */
	private static final LogWrapper LOG = new LogWrapper(classForName("com.garderen.portal.portlet.website.external.PortletWindowBeanWrappingPortalBean"), "com.garderen.portal.portlet.website");
	
	/**
	 * <code>PortletWindowBean</code> for which portalbean is to be obtained.
	 */
	private final PortletWindowBean portletWindowBean;
	
	/**
	 * Portlet being rendered.
	 */
	private Portlet portletBeingRendered;
	
	/**
	 * Flag indicating whether the portlet being rendered is a portalbean.
	 */
	private Boolean isPortalBeanPortlet;

	/**
	 * Portalbean underlying PortalBean portlet.
	 */
	private PortalBean underlyingPortalbean;
	
	
	/**
	 * Constructor.
	 * 
	 * @param portletWindowBean <code>PortletWindowBean</code> for which portalbean is to be obtained.
	 */
	public PortletWindowBeanWrappingPortalBean(PortletWindowBean portletWindowBean)
	{
		// Not checked for null. A null window bean fails with NullPointerException in the first
		// method that reads its UID, title or chrome flag.
		this.portletWindowBean = portletWindowBean;
	}
	


	/**
	 * Ascertain whether portlet being rendered is a portalbean portlet.
	 * 
	 * @return boolean value of <code>true</code> if portlet being rendered is a portalbean portlet, 
	 * <code>false</code> otherwise.
	 */
	private boolean isPortalBeanPortlet()
	{
		// The answer is computed once and kept for the life of this wrapper. That includes a FALSE
		// caused by a failed portlet lookup, which is never retried. Every delegating method then
		// keeps its non-portalbean default, even if the portlet later becomes resolvable.
		if (isPortalBeanPortlet == null)
		{
			// No synchronisation guards the lazily filled fields. Concurrent first calls may each
			// do the lookup, and the last assignment stays.
			final Portlet portlet = getPortletBeingRendered();
			if (portlet == null)
			{
				isPortalBeanPortlet = Boolean.FALSE;
			}
			else
			{
				// Classification rests solely on the service provider matching
				// PortalBeanPortletManager.PROVIDER. Every delegating method in this class
				// branches on this result.
				final boolean answer = portlet.getPortletServiceProvider().equals(PortalBeanPortletManager.PROVIDER);
				isPortalBeanPortlet = new Boolean(answer);
			}
		}
		return isPortalBeanPortlet.booleanValue();
	}


	/**
	 * Obtain portalbean underlying portalbean portlet being rendered.
	 * 
	 * @return Portalbean corresponding to portalbean portlet being rendered. If 
	 * the portlet being rendered is not a portalbean portlet, an 
	 * <code>IllegalStateException</code> is thrown.
	 */
	private PortalBean getUnderlyingPortalbean()
	{
		// This only fires for a caller that skipped the isPortalBeanPortlet guard. Every public
		// method here checks the guard before delegating.
		if (!isPortalBeanPortlet())
		{
			throw new IllegalStateException("Portlet is not a Portalbean portlet.");
		}
		// A failed registry lookup leaves the field null and throws IllegalStateException. The next
		// call therefore repeats the lookup and logs again.
		if (underlyingPortalbean == null)
		{
			try
			{
				// The field is read directly because the isPortalBeanPortlet call above has
				// already loaded it. A true answer is only cached after that lookup returned a
				// non-null portlet, so this argument is never null here. Moving this lookup ahead
				// of the guard would pass null.
				underlyingPortalbean = PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portletBeingRendered);
			}
			catch (final PortletResourceNotFoundException exception)
			{
				final StringBuffer errorMessage = new StringBuffer("Failed to retrieve underlying portal bean for portlet with UID, ");
				errorMessage.append(portletWindowBean.getPortletUID());
				LOG.error(errorMessage.toString(), exception);
				throw new IllegalStateException(errorMessage.toString());
			}
		}
		return underlyingPortalbean;
	}


	/**
	 * Obtain portlet underlying <code>PortletWindowBean</code> being rendered.
	 * 
	 * @return Portlet underlying <code>PortletWindowBean</code> being rendered.
	 */
	private Portlet getPortletBeingRendered()
	{
		// Only a successful lookup is cached. After a UIDException this returns null and the next
		// call tries again. The cast assumes the object behind the UID is a Portlet; any other
		// type raises ClassCastException.
		if (portletBeingRendered == null)
		{
			try
			{
				portletBeingRendered = (Portlet) PortletManager.getInstance().getObjectFromUID(portletWindowBean.getPortletUID());
			}
			catch (final UIDException exception)
			{
				final StringBuffer errorMessage = new StringBuffer("Failed to retrieve portlet with UID, ");
				errorMessage.append(portletWindowBean.getPortletUID());
				LOG.error(errorMessage.toString(), exception);
			}
		}
		return portletBeingRendered;
	}
	


	/**
	 * Initialises the PortalBean with a {@link ServletConfig}.  Called by the 
	 * PortalServlet when it starts up.  If the PortalBean needs to do anything servlet related (like
	 * create a temporary filesystem folder), this is the method to use.
	 *
	 * @param config the ServletConfig for the PortalServlet.
	 */
	public void init(ServletConfig config)
	{
		// This guard-then-delegate pattern recurs below. Non-portalbean portlets skip the call or
		// return a fixed default, so they never reach getUnderlyingPortalbean.
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().init(config);
		}
	}



	/**
	 * Initialises the PortalBean with a {@link PortalBeanDescriptor}.  Called by the 
	 * PortalBeanRegistry after looking up the bean and creating it.
	 *
     * @param descriptor the PortalBeanDescriptor.
     * @throws PortalBeanObsoleteException if the PortalBean was removed sometime after the descriptor was
     * obtained -- the descriptor is essentially a database lock (locked for read).
     */
	public void initFromDescriptor(PortalBeanDescriptor descriptor) throws PortalBeanObsoleteException
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().initFromDescriptor(descriptor);
		}
	}



	/**
	 * @return a ServletConfig if the PortalBean was initialised by a PortalServlet, otherwise null.
	 *
	 */
	public ServletConfig getServletConfig()
	{
		ServletConfig valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getServletConfig();
		}
		return valueToReturn;
		
	}



	/**
	 * Called by the PortalServlet when it shuts down.  A chance for the PortalBean to do any necessary
	 * cleanup.
	 * 
	 */
	public void destroy()
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().destroy();
		}
	}



	/**
	 * Called by the PortalFilter whenever an end user session is started.
	 *
	 * @param session the HttpSession.
	 */
	public void sessionBegin(HttpSession session)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().sessionBegin(session);
		}
	}



	/**
	 * Called by the PortalFilter whenever an end user session is ended.
	 *
	 * @param session the HttpSession.
	 */
	public void sessionEnd(HttpSession session)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().sessionEnd(session);
		}
	}



	/**
	 * Gets the default view for the PortalBean based on the PortalPageContext.
	 *
	 * @param pageContext the PortalPageContext.
	 * @return the PortalBeanView.
	 */
	public PortalBeanView getView(PortalPageContext pageContext)
	{
		// Null is returned for non-portalbean portlets, so callers must handle a missing view.
		PortalBeanView viewToReturn = null;
		if (isPortalBeanPortlet())
		{
			viewToReturn = getUnderlyingPortalbean().getView(pageContext);
		}
		return viewToReturn;
	}



	/**
	 * Use this one to create your views, not the constructor.  This prevents
	 * you from getting into trouble with enduser initialisation parameters.
	 *
	 * @param pageContext the PortalPageContext.
	 * @return the PortalBeanView.
	 * @throws PortalBeanException thrown if an exception occurs while setting up the view.
     * @see #getView
	 */
	public PortalBeanView createView(PortalPageContext pageContext) throws PortalBeanException
	{
		PortalBeanView viewToReturn = null;
		if (isPortalBeanPortlet())
		{
			viewToReturn = getUnderlyingPortalbean().createView(pageContext);
		}
		return viewToReturn;
	}



	/**
	 * @return an integer reference which represents the PortalBean.
	 */
	public int getID()
	{
		int idToReturn;
		if (isPortalBeanPortlet())
		{
			idToReturn = getUnderlyingPortalbean().getID();
		}
		else
		{
			// -1 marks a portlet that is not a portalbean portlet. Callers must not treat it as a
			// real ID.
			idToReturn =  -1;
		}
		return idToReturn;
	}



	/**
	 * @param id an integer reference for the portlet.
	 */
	public void setID(int id)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setID(id);
		}
	}


	/**
	 * @param id sets a string ID for the portlet.
	 * @deprecated String ID of the portlet must be set using methods of 
	 * the <code>com.garderen.portal.portlet.management.external.Portlet</code> interface.
	 */
	public void setStringID(String id)
	{
		// Unlike most setters here, this acts on the portlet for every provider, not only for
		// portalbean portlets.
		getPortletBeingRendered().setFriendlyID(id);
	}



	/**
	 * @return a string which represents the portlet in an XML-usable manner.
	 * @deprecated String ID of portlet must be obtained using methods of 
	 * the <code>com.garderen.portal.portlet.management.external.Portlet</code> interface.
	 */
	public String getStringID()
	{
		return getPortletBeingRendered().getFriendlyID();
	}



	/**
	 * @return a human friendly name for the portlet.
	 */
	public String getName()
	{
		// Non-portalbean portlets report an empty string rather than null.
		String nameToReturn = "";
		if (isPortalBeanPortlet())
		{
			nameToReturn = getUnderlyingPortalbean().getName();
		}
		return nameToReturn;
	}



	/**
	 * @param name a human friendly name for the portlet.
	 */
	public void setName(String name)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setName(name);
		}
	}



	/**
	 * @return the ID of the descriptor which defines this portlet.
	 */
	public String getDescriptorID()
	{
		// An empty string, not null, when there is no underlying portalbean.
		String descriptorIDToReturn = "";
		if (isPortalBeanPortlet())
		{
			descriptorIDToReturn = getUnderlyingPortalbean().getDescriptorID();
		}
		return descriptorIDToReturn;
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
     * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getBaseViewURL(String viewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getFullViewURL(String viewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param getParams the additional get parameters for the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
    public String getFullViewURL(String viewID, Hashtable getParams)
	{
		return "";
	}



    /**
     * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
     * @param getParams the additional get parameters for the URL.
     * @param nonPreferredPageURL non-null String pathname of a page 
     * to use which is different than the  "home" page for the current Site.
     * @return always an empty string; URLs are not built by this wrapper.
     */
    public String getFullViewURL(String viewID, Hashtable getParams,
                                 String nonPreferredPageURL)
	{
		return "";
	}



	/**
	 * @param context PortalPageContext to use
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param extraPathInfo the extra information which will be written into the URL's directory path, should begin with a slash
	 * @param getParams the additional get parameters for the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getBinaryViewURL(PortalPageContext context, final String viewID, String extraPathInfo, Hashtable getParams)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURL(String viewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param extraVals names and values which will be appended into the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURL(String viewID, Hashtable extraVals)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param subViewID the subViewID which is itself passed to the view's getViewParameters() method.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURL(String viewID, String subViewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param subViewID the subViewID which is itself passed to the view's getViewParameters() method.
	 * @param extraVals names and values which will be appended into the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURL(String viewID, String subViewID, Hashtable extraVals)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public  String getViewURLWithId(String viewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param extraVals names and values which will be appended into the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURLWithId(String viewID, Hashtable extraVals)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param subViewID the subViewID which is itself passed to the view's getViewParameters() method.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURLWithId(String viewID, String subViewID)
	{
		return "";
	}



	/**
	 * @param viewID the viewID which is itself passed to the view's getViewParameters() method.
	 * @param subViewID the subViewID which is itself passed to the view's getViewParameters() method.
	 * @param extraVals names and values which will be appended into the URL.
	 * @return always an empty string; URLs are not built by this wrapper.
	 */
	public String getViewURLWithId(String viewID, String subViewID, Hashtable extraVals)
	{
		return "";
	}



	/**
	 * @param viewID the viewID.
	 * @return true if this PortalBean supports the specified viewID independant
	 * of any particular end user view.
	 */
	public boolean supportsView(String viewID)
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().supportsView(viewID);
		}
		return valueToReturn;
	}



	/**
	 * Only the viewID is checked against the underlying PortalBean.
	 *
	 * @param viewID the viewID.
	 * @param documentType the DocumentType.
	 * @return true if the underlying PortalBean supports the specified viewID.
	 */
	public boolean supportsView(String viewID, DocumentType documentType)
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().supportsView(viewID);
		}
		return valueToReturn;
	}



	/**
	 * @param documentType the DocumentType.
	 * @return true if this PortalBean supports the DocumentType.
	 */
	public boolean supportsDocumentType(DocumentType documentType)
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().supportsDocumentType(documentType);
		}
		return valueToReturn;
	}



	/**
     * @return a Set of DocumentTypes supported by the underlying PortalBean, or an empty Set
     * if the portlet is not a portalbean portlet.
	 */
	public Set getSupportedDocumentTypes()
	{
		Set setToReturn = null;
		if (isPortalBeanPortlet())
		{
			setToReturn = getUnderlyingPortalbean().getSupportedDocumentTypes();
		}
		else
		{
			// A fresh set is created on each call, so a caller may modify the result without
			// affecting other callers.
			setToReturn = new HashSet();
		}
		return setToReturn;
	}



	/**
	 * @return a title to display on the portlet.
	 */
	public String getTitle()
	{
		// This reads the window bean's configured title, whereas setTitle writes to the portlet. A
		// value set through setTitle is therefore not necessarily what this returns next.
		return portletWindowBean.getConfiguredTitle();
	}



	/**
	 * @param title A title to display on the portlet.
	 */
	public void setTitle(String title)
	{
		getPortletBeingRendered().setTitle(title);
	}



	/**
	 * @return true if the PortalBean should be placed in any newly created Profile.
	 */
	public boolean isInDefaultProfile()
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().isInDefaultProfile();
		}
		return valueToReturn;
	}



	/**
	 * @param inDefaultProfile true if the Portlet should be in the default Profile.
	 */
	public void setInDefaultProfile(boolean inDefaultProfile)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setInDefaultProfile(inDefaultProfile);
		}
	}



	/**
	 * @return true if Showcase-specific stylesheet 'chrome' is to be
	 * drawn around each view.
	 */
	public boolean isChromeDisplayed()
	{
		// Read from the window bean, while setChromeDisplayed writes to the portlet, as with the
		// title.
		return portletWindowBean.isChromeDisplayed();
	}



	/**
	 * @param chromeDisplayed sets whether Showcase-specific stylesheet 'chrome'
	 * is drawn around each view.
	 */
	public void setChromeDisplayed(boolean chromeDisplayed)
	{
		getPortletBeingRendered().setChromeDisplayed(chromeDisplayed);
	}



	/**
	 * @return true if the portlet actually shows up in the profile, false otherwise.
	 */
	public boolean isSelectable()
	{
		return getPortletBeingRendered().isSelectable();
	}



	/**
	 * @param selectable is true if the portlet shows up in the profile, false otherwise.
	 */
	public void setSelectable(boolean selectable)
	{
		getPortletBeingRendered().setSelectable(selectable);
	}



	/**
	 * @return any additional description about the portlet.
	 */
	public String getDescription()
	{
		return getPortletBeingRendered().getDescription();
	}



	/**
	 * @param description any additional description about the portlet.
	 */
	public void setDescription(String description)
	{
		getPortletBeingRendered().setDescription(description);
	}



	/**
	 * @return an integer representing the percentage of the page that the
	 * portlet is allocated.
	 */
	public int getWidth()
	{
		return getPortletBeingRendered().getWidth();
	}



	/**
	 * @param width an integer representing the percentage of the page that the
	 * portlet is allocated.
	 */
	public void setWidth(int width)
	{
		getPortletBeingRendered().setWidth(width);
	}



	/**
	 * @return the width descriptor of the PortalBean, e.g. 30%.
	 */
	public String getWidthDescription()
	{
		String valueToReturn = "";
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getWidthDescription();
		}
		return valueToReturn;
	}



	/**
	 * @param widthDescription the width descriptor for the PortalBean, e.g. 30%.
	 */
	public void setWidthDescription(String widthDescription)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setWidthDescription(widthDescription);
		}
	}



	/**
	 * @param category the category of the portlet.
	 */
	public void setCategory(String category)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setCategory(category);
		}
	}



	/**
	 * @return the category of the portlet, e.g. 'global' or 'custom'
	 */
	public String getCategory()
	{
		String valueToReturn = "";
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getCategory();
		}
		return valueToReturn;
	}



	/**
	 * @return true if the PortalBean should be viewable in this weird
	 * admin context.
	 */
	public boolean isAdmin()
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().isAdmin();
		}
		return valueToReturn;
	}



	/**
	 * @deprecated returns true if this is the PortalBean's management module.
	 * @return boolean
	 */
	public boolean isManagerModule()
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().isManagerModule();
		}
		return valueToReturn;
	}



	/**
	 * Associates a String value with a String key in the portlet's properties.
	 *
	 * @param propertyName a unique identifier for the property.
	 * @param propertyValue the value associated with the property name.
	 */
	public void setProperty(String propertyName, String propertyValue)
	{
		// Properties are stored on the portlet for every provider, including portalbean portlets.
		final PortletProperties portletProperties = getPortletBeingRendered().getProperties();
		portletProperties.setProperty(propertyName, propertyValue);
	}



	/**
	 * Removes a String value associated with a String key.
	 *
	 * @param propertyName the key.
	 * @see #setProperty
	 * @see #getProperty
	 * @see #getPropertyNames
	 * @return the value associated with the key.
	 */
	public String removeProperty(String propertyName)
	{
		final PortletProperties portletProperties = getPortletBeingRendered().getProperties();
		// The value is read before removal so the previous value can be returned. Swapping these
		// two lines would return whatever remains after removal.
		final String propertyToRemove = portletProperties.getProperty(propertyName);
		portletProperties.removeProperty(propertyName);
		return propertyToRemove;
	}



	/**
	 * Returns the String associated with a String key in the portlet's properties.
	 *
	 * @param propertyName the key.
	 * @return the value associated with the key.
	*/
	public String getProperty(String propertyName)
	{
		final PortletProperties portletProperties = getPortletBeingRendered().getProperties();
		return portletProperties.getProperty(propertyName);
	}



	/**
	 * Gets the keys for all registered properties.
	 *
     * @return an Enumeration of Strings representing the keys for all registered properties.
     */
    public Enumeration getPropertyNames()
	{
		// The enumeration yields property keys taken from a single pass over the portlet's
		// property iterator, not PortletProperty objects.
		return new PortletPropertyNameEnumeration(getPortletBeingRendered().getProperties().iterator());
	}



	/**
	 * Gets the number of properties.
	 *
     * @return the number of properties.
     */
    public int getNumProperties()
	{
		int valueToReturn;
		// For portalbean portlets the count comes from the underlying portalbean.
		// getPropertyNames, getProperty, setProperty and removeProperty always use the portlet's
		// own properties. The two sources are not required to agree.
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getNumProperties();
		}
		else
		{
			// PortletProperties is only walked through its iterator here, so the count costs one
			// step per property. For example, three properties give three next() calls and a
			// result of 3.
			int i = 0;
			final Iterator portletPropertyIterator = getPortletBeingRendered().getProperties().iterator();
			while (portletPropertyIterator.hasNext())
			{
				portletPropertyIterator.next();
				i++;
			}
			valueToReturn = i;
		}
		return valueToReturn;
	}



	/**
	 * Gets the PermissionContext style PortalBean must be authorised against in order to be viewable
	 * by the current end user.
	 *
	 * @return the PermissionContext which protects the PortalBean.
	 */
	public PermissionContext getPermissionContext()
	{
		// Null for non-portalbean portlets, so callers must handle a missing permission context.
		PermissionContext valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getPermissionContext();
		}
		return valueToReturn;
	}




	/**
	 * Get the ful 'native' permission catalog for the PortalBean.
	 *
	 * @return full catalog
	 */
	public PermissionCatalog getFullPermissionCatalog()
	{
		PermissionCatalog valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getFullPermissionCatalog();
		}
		return valueToReturn;
	}




	/**
	 * Get a 'custom' permission catalog for the specific PortalBean.
	 *
	 * @return catalog for this PortalBean only
	 */
	public PermissionCatalog getCustomPermissionCatalog()
	{
		PermissionCatalog valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getCustomPermissionCatalog();
		}
		return valueToReturn;
	}


	/**
	 * Gets the PortalBean's administration folder.
	 *
	 * @return the PortalBean's administration folder.
	 */
	public MetaStoreFolder getAdminFolder()
	{

		MetaStoreFolder folderToReturn = null;
		if (isPortalBeanPortlet())
		{
			folderToReturn = getUnderlyingPortalbean().getAdminFolder();
		}
		return folderToReturn;
	}



	/**
	 * Whenever the PortalBean persists some information, be it settings or substantial content, this method
	 * call should be made.
	 *
	 * @throws PortalBeanPersistificationException thrown if an exception occurs while saving the PortalBean.
	 */
	public void save() throws PortalBeanPersistificationException
	{
		try
		{
			// Only the portlet is saved; save is never called on the underlying portalbean.
			getPortletBeingRendered().save();
		}
		catch (final PortletPersistenceException exception)
		{
			LOG.error("Failed to save portlet.", exception);
			// The persistence exception is logged here and also kept as the cause of the rethrown
			// one. A caller that logs it again records the failure twice.
			throw new PortalBeanPersistificationException("Failed to save portlet.", exception);
		}
	}



	/**
	 * @return the API version of the PortalBean.
	 */
	public float getAPIVersion()
	{
		// -1 marks a portlet that is not a portalbean portlet, so no real API version is reported.
		float valueToReturn = -1;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getAPIVersion();
		}
		return valueToReturn;
	}



	/**
	 * @return the version of the PortalBean.
     */
    public int getVersion()
	{
		// -1 marks a portlet that is not a portalbean portlet, as in getID.
		int valueToReturn = -1;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getVersion();
		}
		return valueToReturn;
	}



	/**
	 * @return true if the PortalBean is obsolete and needs to be upgraded.
	 * @see #convertTo
	 * @see #upgrade
	 */
	public boolean isObsolete()
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().isObsolete();
		}
		return valueToReturn;
	}



	/**
	 * Converts a PortalBean from its current type to something else.
	 *
	 * @return newPortalBean converted from this to a PortalBean of type newClassName
	 * @see #isObsolete
	 * @see #upgrade
	 */
	public PortalBean convertTo()
	{
		PortalBean valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().convertTo();
		}
		return valueToReturn;
	}



	/**
	 * Upgrades an obsolete PortalBean.
	 *
	 * @throws PortalBeanObsoleteException thrown if the PortalBean is obsolete.
	 * @see #isObsolete
	 * @see #convertTo
	 */
	public void upgrade() throws PortalBeanObsoleteException
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().upgrade();
		}
	}



	/**
	 * The methods in this interface provide a way for the PortalBean Editor to write
	 * your client a navigable tree structure of the PortalBean.
	 *
	 * @return an array of the PortalBean's top level View Info elements.
	 * @see #getViewInfo
	 */
	public ViewInfo[] getRootViewInfos()
	{
		// An empty array rather than null lets callers iterate the result unconditionally for
		// non-portalbean portlets.
		ViewInfo[] valueToReturn = new ViewInfo[0];
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getRootViewInfos();
		}
		return valueToReturn;
	}



	/**
	 * The methods in this interface provide the PortalBean Editor with a way to write
	 * your client a navigable tree structure of the PortalBean.
	 *
	 * @param viewID the ID of the View Info to return an instance of.
     * @return a ViewInfo corresponding to the viewID, null otherwise.
	 * @see #getRootViewInfos
	 */
	public ViewInfo getViewInfo(String viewID)
	{
		ViewInfo valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getViewInfo(viewID);
		}
		return valueToReturn;
	}



	/**
	 * @param pageContext the PortalPageContext.
	 * @param viewFilter a ViewFilter for the PortalBean.
	 * @return the PortalBeanView.
	 */
	public PortalBeanView getView(PortalPageContext pageContext, ViewFilter viewFilter)
	{
		PortalBeanView valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getView(pageContext, viewFilter);
		}
		return valueToReturn;
	}



	/**
	 * @param id the display category ID.
	 */
	public void setDisplayCategoryID(String id)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setDisplayCategoryID(id);
		}
	}



	/**
	 * @return displayCategoryID
	 */
	public String getDisplayCategoryID()
	{
		// An empty string, not null, when there is no underlying portalbean.
		String valueToReturn = "";
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getDisplayCategoryID();
		}
		return valueToReturn;
	}



	/**
	 * @return createdDate
	 */
	public Date getCreatedDate()
	{
		return getPortletBeingRendered().getCreatedDate();
	}



	/**
	 * @param ownerID sets the owner ID.
	 */
	public void setOwnerID(int ownerID)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setOwnerID(ownerID);
		}
	}



	/**
	 * @return ownerID
	 */
	public int getOwnerID()
	{
		// -1 marks a portlet that is not a portalbean portlet, as in getID.
		int valueToReturn = -1;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getOwnerID();
		}
		return valueToReturn;
	}



	/**
	 * @param name sets the owner name.
	 */
	public void setOwnerName(String name)
	{
		if (isPortalBeanPortlet())
		{
			getUnderlyingPortalbean().setOwnerName(name);
		}
	}



	/**
	 * @return ownerName
	 */
	public String getOwnerName()
	{
		String valueToReturn = "";
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getOwnerName();
		}
		return valueToReturn;
	}



	
	/**
	 * Boolean value which indicates whether the PortalBean can have
	 * its width edited.
	 * @return true if the width is editable
	 */
	public boolean widthEditable()
	{
		boolean valueToReturn = false;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().widthEditable();
		}
		return valueToReturn;
	}



	/**
	 * Returns a sorted set of all the localization keys that this bean uses.
	 */
	public SortedSet getAllLocalizationKeys()
	{
		SortedSet valueToReturn;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getAllLocalizationKeys();
		}
		else
		{
			// A new empty TreeSet keeps the SortedSet contract for non-portalbean portlets and can
			// be modified freely by the caller.
			valueToReturn = new TreeSet();
		}
		return valueToReturn;
	}



	/**
	 * @param viewId the view Id to find localization keys for.
     * @return a sorted set of the localization keys that are used by a given view and its sub views.
     */
    public SortedSet getLocalizationKeysByView(String viewId)
	{
		SortedSet valueToReturn;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getLocalizationKeysByView(viewId);
		}
		else
		{
			// Same empty, independent sorted set as getAllLocalizationKeys for non-portalbean
			// portlets.
			valueToReturn = new TreeSet();
		}
		return valueToReturn;
	}



	/**
	 * The PortalBeanDescriptor which defined the PortalBean in the first place.
	 * @return a PortalBeanDescriptor for the PortalBean.
	 */
	public PortalBeanDescriptor getDescriptor()
	{
		PortalBeanDescriptor valueToReturn = null;
		if (isPortalBeanPortlet())
		{
			valueToReturn = getUnderlyingPortalbean().getDescriptor();
		}
		return valueToReturn;
	}



	/**
	 * Returns whether the current user has the named custom permission on the portlet
	 * in the current site.
	 * 
	 * @param pageContext page context from which the current user and site are obtained
	 * @param permissionName name of the custom permission requested
	 * @return <code>true</code> if the user has access to the requested permission in the current site, 
	 * <code>false</code> otherwise
	 */
	public boolean isAuthorized(PageContext pageContext, String permissionName)
	{
		boolean valueToReturn = false;
		// The current user and site come from the portal context bound to the JSP page, not from
		// this wrapper.
		final PortalContext portalContext = EndUserUtils.getPortalContext(pageContext);
		final User currentUser = portalContext.getCurrentUser();
		final Site currentSite = portalContext.getCurrentSite();
		final Portlet portletBeingRendered = getPortletBeingRendered();
		try
		{
			// Both the permission lookup and the authorization check sit inside the try. An
			// AuthorizationSpaceException from either is logged, and the method answers false,
			// which denies the permission.
			final PortletPermission customPermission = portletBeingRendered.getCustomPermissions().getCustomPermissionByName(permissionName);
			valueToReturn = portletBeingRendered.isAuthorized(currentUser, customPermission, currentSite);
		}
		catch (final AuthorizationSpaceException exception)
		{
			final StringBuffer errorMessage = new StringBuffer("Customer permissions for portlet with UID, ");
			errorMessage.append(portletBeingRendered.getUID());
			errorMessage.append(", could not be retreieved.");
			LOG.error(errorMessage.toString(), exception);
		}
		return valueToReturn;
	}




	/**
	 * Retrieves collection of shareable repository elemnts on which object is dependent.
	 * 
	 * @return <code>Collection</code> of shareable repository elements of which object is dependent.
	 */
	public Collection getChildShareableRepositoryElements()
	{
		return getPortletBeingRendered().getChildShareableRepositoryElements();
	}


	/**
	 * Get UID type of element.
	 * 
	 * @return a string representing the UID type of the element.
	 */
	public String getUIDType()
	{
		return getPortletBeingRendered().getUIDType();
	}

	/**
	 * Get UID of element.
	 * 
	 * @return a string representing the UID of the element.
	 */
	public String getUID()
	{
		return getPortletBeingRendered().getUID();
	}


	/**
	 * Returns whether object can be viewed by end users.
	 * 
	 * @return boolean value of <code>true</code> if object can be viewed by end users, 
	 * <code>false</code> otherwise.
	 */
	public boolean hasEndUserPermissions()
	{
		return getPortletBeingRendered().hasEndUserPermissions();
	}


	/**
	 * Returns <code>AuthorizationSpace</code> specified by <code>spaceName</code>.
	 * 
	 * @param spaceName string specifying authorization space to retrieve
	 * @return the space to retrieve
	 * @exception AuthorizationSpaceException IF an error occurred while trying to retrieve the AuthorizationSpace.
	 */
	public AuthorizationSpace getAuthorizationSpace(String spaceName) throws AuthorizationSpaceException
	{
		return getPortletBeingRendered().getAuthorizationSpace(spaceName);
	}



	/**
	 * Return whether the object defined by this instance and the given object denote the same entity.
	 * 
	 * @param obj object being referenced
	 * @return <code>true</code> if the object defined by this instance and the given object
	 * denote the same entity, <code>false</code> otherwise
	 */
	public boolean equals(final Object obj)
	{
		boolean valueToReturn = false;
		// Any UniquelyIdentifiable with the same UID counts as equal, not only another wrapper, so
		// a wrapper can equal an object of a different class. A null argument fails the instanceof
		// test and gives false.
		if (obj instanceof UniquelyIdentifiable)
		{
			valueToReturn = getUID().equals(((UniquelyIdentifiable) obj).getUID());
		}
		return valueToReturn;
	}




	/** 
	 * Retrieves hash code for object. Since UID's uniquely identify object in a given data source, the
	 * <code>hashCode()</code> for <code>UID</code> is also used here.
	 * 
	 * @return hash code for object
	 */
	public int hashCode()
	{
		// This hashes the same UID that equals compares, so equal objects share a hash code. Both
		// need the portlet lookup to succeed.
		return getUID().hashCode();
	}



	/** 
	 * Retrieves a printable representation of this object.
	 * 
	 * @return a printable representation of this object
	 */
	public String toString()
	{
		// This delegates to the portlet, so it also needs the portlet lookup to succeed.
		return getPortletBeingRendered().toString();
	}


    /**
     * Class which allows iteration by portlet property names.
     */
    private class PortletPropertyNameEnumeration implements Enumeration
    {
        /**
         * Portlet property iterator.
         */
        private final Iterator portletPropertyIterator;

        
        /**
         * Parameterized constructor.
         * 
         * @param portletPropertyIterator iteration of portlet properties for which to iterate by names
         */
        private PortletPropertyNameEnumeration(final Iterator portletPropertyIterator)
        {
            this.portletPropertyIterator = portletPropertyIterator;
        }

        
        /**
         * Determine whether further portlet property names are available.
         * 
         * @return boolean value of <code>true</code> if further portlet property names are available,
         * <code>false</code> otherwise.
         */
        public boolean hasMoreElements()
        {
            return portletPropertyIterator.hasNext();
        }


        /**
         * Obtain next portlet property name.
         * 
         * @return portlet property name.
         */
        public Object nextElement()
        {
            // Each element is assumed to be a PortletProperty; any other type raises
            // ClassCastException. Past the end, the iterator's NoSuchElementException propagates,
            // which is also what the Enumeration contract expects.
            return ((PortletProperty) portletPropertyIterator.next()).getKey();
        }
        
    }
	
    /**
     * Loads the class with the given name, turning a missing class into a <code>NoClassDefFoundError</code>.
     */
    private static Class classForName(final String target)
    {
        Exception exc;
        try
        {
            // This runs while the static LOG field is initialised, where a checked exception
            // cannot escape. A missing class becomes an Error instead, carrying only the message
            // of the original exception, not the exception itself.
            return Class.forName(target);
        }
        catch (final ClassNotFoundException e)
        {
            exc = e;
        }
        // Throwing after the catch lets the compiler see that every path either returns or throws.
        throw new NoClassDefFoundError(exc.getMessage());
    }
}
