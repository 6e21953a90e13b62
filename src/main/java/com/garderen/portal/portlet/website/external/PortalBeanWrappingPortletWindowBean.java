/*
 * Adapts a legacy portal bean and one of its views to the portlet window interface used when
 * drawing a portlet on a page. Answers about the window come from three sources: attributes read
 * from the portal request (minimized, required, locked and several URLs), the portlet registered
 * for the bean, and fixed constants. The portlet is looked up once and cached. getContent renders
 * the view into a buffer by briefly swapping in a substitute page context, then caches that
 * markup. Instances carry this per-render state and change it as methods are called.
 */
package com.garderen.portal.portlet.website.external;

import com.ixrotia.common.DomainUtils;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.portlet.FakePageContext;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.website.InvocationFailedException;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.internal.BufferingHttpServletResponseWrapper;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class PortalBeanWrappingPortletWindowBean implements PortletWindowBean
{
	private static final LogWrapper LOG = new LogWrapper(PortalBeanWrappingPortletWindowBean.class, "com.garderen.portal.portlet.website");

	private final PortalBean wrappedBean;

	private final PortalBeanView wrappedBeanView;

	/**
	 * Cached markup, where null means not yet rendered. Once set, later getContent calls reuse it,
	 * including the empty string written on a minimized call.
	 */
	private String contentToDisplay;

	/**
	 * Filled lazily by getPortletBeingRendered. It stays null after a failed lookup, so the next
	 * call tries the registry again.
	 */
	private Portlet portletBeingRendered;

	private final PortalContext portalContext;

	private final boolean isChromeDisplayed;

	/**
	 * All three objects are required up front. Content is not produced here but on the first
	 * getContent call.
	 */
	public PortalBeanWrappingPortletWindowBean(PortalContext portalContext, PortalBean portalBean, PortalBeanView portalBeanView, boolean isChromeDisplayed)
	{
		if (portalContext == null)
		{
			throw new IllegalArgumentException("PortalContext cannot be null.");
		}

		if (portalBean == null)
		{
			throw new IllegalArgumentException("PortalBean cannot be null.");
		}

		if (portalBeanView == null)
		{
			throw new IllegalArgumentException("PortalBeanView cannot be null.");
		}

		wrappedBean = portalBean;
		wrappedBeanView = portalBeanView;
		this.portalContext = portalContext;
		this.isChromeDisplayed = isChromeDisplayed;
	}

	/**
	 * Supplying content in advance makes getContent skip rendering. Passing null behaves like the
	 * other constructor.
	 */
	public PortalBeanWrappingPortletWindowBean(PortalContext portalContext, PortalBean portalBean, PortalBeanView portalBeanView, String contentToDisplay, boolean isChromeDisplayed)
	{
		this(portalContext, portalBean, portalBeanView, isChromeDisplayed);
		this.contentToDisplay = contentToDisplay;
	}

	/**
	 * Asks the registry for the portlet behind the wrapped bean and caches it. Either lookup
	 * exception is logged with the bean UID and null is returned instead of thrown.
	 */
	private Portlet getPortletBeingRendered()
	{
		if (portletBeingRendered == null)
		{
			try
			{
				portletBeingRendered = PortalBeanRegistry.getInstance().getPortletFromPortalBean(wrappedBean);
			}
			catch (PortletResourceNotFoundException exception)
			{
				StringBuffer errorMessage = new StringBuffer("Failed to retrieve portlet for portalbean with UID, ");
				errorMessage.append(wrappedBean.getUID());
				LOG.error(errorMessage.toString(), exception);
			}
			catch (PortletPersistenceException exception)
			{
				StringBuffer errorMessage = new StringBuffer("Failed to retrieve portlet for portalbean with UID, ");
				errorMessage.append(wrappedBean.getUID());
				LOG.error(errorMessage.toString(), exception);
			}
		}

		return portletBeingRendered;
	}

	public String getPortletUID()
	{
		return getPortletBeingRendered().getUID();
	}

	public String getPortletSetTitle()
	{
		return getPortletBeingRendered().getTitle();
	}

	/**
	 * Gives the same value as getPortletSetTitle, because both read the portlet title.
	 */
	public String getConfiguredTitle()
	{
		return getPortletBeingRendered().getTitle();
	}

	public boolean isViewModeAllowed()
	{
		return isPortletModeAllowed(PortletMode.VIEW);
	}

	public boolean isEditModeAllowed()
	{
		return isPortletModeAllowed(PortletMode.EDIT);
	}

	public boolean isHelpModeAllowed()
	{
		return false;
	}

	public boolean isMinimizedStateAllowed()
	{
		 return true;
	}
	
	public boolean isNormalStateAllowed()
	{
		 return false;
	}

	/**
	 * Maximize is offered only while minimized. Together with isInMaximizedState, which is the
	 * negation of minimized, the window toggles between just these two states.
	 */
	public boolean isMaximizedStateAllowed()
	{
		 return isInMinimizedState();
	}

	public boolean isRemovable()
	{
		// Expects the "required" attribute to hold a Boolean. The window is removable exactly when
		// that value is false.
		return !((Boolean) portalContext.getPortalRequest().getAttribute("required")).booleanValue();
	}

	public boolean isDraggable()
	{
		// A missing "locked" attribute defaults to false and is written back to the request, so
		// later reads in the same request agree.
		Boolean value = (Boolean) portalContext.getPortalRequest().getAttribute("locked");
		if (value == null)
		{
			value = new Boolean(false);
			portalContext.getPortalRequest().setAttribute("locked", value);
		}
		return !value.booleanValue();
	}
	
	public boolean isInMinimizedState()
	{
		return ((Boolean) portalContext.getPortalRequest().getAttribute("minimized")).booleanValue();
	}

	public boolean isInNormalState()
	{
		return true;
	}

	public boolean isInMaximizedState()
	{
		return ! isInMinimizedState();
	}
	
	public String getMinimizedStateURL()
	{
		return (String) portalContext.getPortalRequest().getAttribute("minimizeURL");
	}
	
	public String getNormalStateURL()
	{
		return "";
	}
	
	public String getMaximizedStateURL()
	{
		return (String) portalContext.getPortalRequest().getAttribute("maximizeURL");
	}
	
	/**
	 * The mode is inferred from the view ID alone: "MY_PORTAL_VIEW" means view mode and
	 * "USER_BEAN_EDIT_VIEW" means edit mode.
	 */
	public boolean isInViewMode()
	{
		return wrappedBeanView.getID().equals("MY_PORTAL_VIEW");
	}

	public boolean isInHelpMode()
	{
		return false;
	}

	public boolean isInEditMode()
	{
		return wrappedBeanView.getID().equals("USER_BEAN_EDIT_VIEW");
	}

	public String getRemoveURL()
	{
		return (String) portalContext.getPortalRequest().getAttribute("deleteURL");
	}

	public String getViewModeURL()
	{
		return wrappedBean.getFullViewURL("MY_PORTAL_VIEW");
	}

	public String getHelpModeURL()
	{
		return "";
	}

	public String getEditModeURL()
	{
		return (String) portalContext.getPortalRequest().getAttribute("editURL");
	}

	public String getContent() throws PortletRenderException
	{
		// A minimized window that shows chrome gets empty content, without rendering or recording
		// metrics.
		if (isChromeDisplayed && isInMinimizedState())
		{
			contentToDisplay = "";
		}
		else
		{
			if (contentToDisplay == null)
			{
				PortalPageContext portalPageContext = wrappedBeanView.getPortalPageContext();
				// render the bean into a buffering response through a substitute page context
				PageContext origPageContext = portalPageContext.getTruePageContext();
				BufferingHttpServletResponseWrapper bufferingResponse = new BufferingHttpServletResponseWrapper(
						(HttpServletResponse) origPageContext.getResponse());
				FakePageContext fakePageContext = new FakePageContext((HttpServletRequest) origPageContext.getRequest(), bufferingResponse);
				// The swap makes serviceHTML write into bufferingResponse instead of the real
				// response, so the markup can be captured as a string.
				portalPageContext.setTruePageContext(fakePageContext);
				try
				{
					wrappedBeanView.serviceHTML();
				}
				finally
				{
					// Restoring in finally keeps the shared page context from pointing at the
					// buffer when serviceHTML throws.
					portalPageContext.setTruePageContext(origPageContext);
				}

				// A disabled buffer yields no captured markup, so the content becomes empty rather
				// than staying null.
				if (!bufferingResponse.isDisabled())
				{
					try
					{
						contentToDisplay = bufferingResponse.getContent();
					}
					catch (UnsupportedEncodingException exception)
					{
						StringBuffer logMessage = new StringBuffer("PortletBean with friendly ID, ");
						logMessage.append(wrappedBean.getStringID());
						logMessage.append(", attempted to render using a character encoding ");
						logMessage.append("which is not supported by the server JVM (");
						logMessage.append(bufferingResponse.getCharacterEncoding());
						logMessage.append(").");

						LOG.error(logMessage.toString(), exception);
						// contentToDisplay is still null at this point, so a later call will try
						// rendering again.
						throw new InvocationFailedException(exception);
					}
				}
				else
				{
					contentToDisplay = "";
				}
			}
			//for the monitoring classes
			MetricsManager manager = MetricsManager.getInstance();
			// Recorded on every call that is not minimized with chrome, including calls served
			// from the cached markup.
			manager.getModuleMonitor().record(wrappedBeanView);
			// Views that also implement EntitlementUsage are additionally recorded against the
			// domain taken from their page context.
			if (wrappedBeanView instanceof EntitlementUsage)
			{
				PortalPageContext portalPageContext = wrappedBeanView.getPortalPageContext();
				manager.getWebServiceMonitor().record(DomainUtils.getDomain(portalPageContext), (EntitlementUsage) wrappedBeanView);
			}
		}

		return contentToDisplay;
	}

	public boolean isChromeDisplayed()
	{
		// Chrome is shown only when both the portlet setting and the constructor flag allow it.
		// For example, true from the portlet and false passed in gives false.
		return getPortletBeingRendered().isChromeDisplayed() && isChromeDisplayed;
	}

	public String getNamespace()
	{
		// The namespace is the portlet UID, the same value getPortletUID returns.
		return getPortletBeingRendered().getUID();
	}

	public boolean isPortletSelectable()
	{
		return getPortletBeingRendered().isSelectable();
	}

	/**
	 * A null name is rejected. Otherwise the result is null when the portlet lookup failed, or
	 * whatever the portlet properties give for that name.
	 */
	public String getPortletProperty(String propertyName)
	{
		if (propertyName == null)
		{
			throw new IllegalArgumentException("propertyName cannot be null.");
		}
		String propertyValue = null;
		Portlet portletBeingRendered = getPortletBeingRendered();
		if (portletBeingRendered != null)
		{
			PortletProperties portletProperties = portletBeingRendered.getProperties();
			propertyValue = portletProperties.getProperty(propertyName);
		}
		return propertyValue;
	}

	/**
	 * Authorization is checked first and the content-type test only runs if it passes. For
	 * example, an authorized user on a portlet without "text/html" support for EDIT gets false.
	 */
	private boolean isPortletModeAllowed(PortletMode portletMode)
	{
		boolean answerToReturn = isUserAuthorizedForPortletMode(portletMode);

		if (answerToReturn)
		{
			try
			{
				answerToReturn = getPortletBeingRendered().isSupported("text/html", portletMode);
			}
			catch (PortletPersistenceException exception)
			{
				StringBuffer errorMessage = new StringBuffer("Failed to check if mode is supported for content type for portlet with UID, ");
				// This second call reuses the cached portlet, so it does not query the registry
				// again.
				errorMessage.append(getPortletBeingRendered().getUID());
				LOG.error(errorMessage.toString(), exception);

				// A persistence failure during the support check is treated as the mode not being
				// allowed.
				answerToReturn = false;
			}
		}

		return answerToReturn;
	}
	
	private boolean isWindowStateAllowed(PortletWindowState portletWindowState)
	{
		return true;
	}
	
	private boolean isUserAuthorizedForPortletMode(PortletMode portletMode)
	{
		// The current site and user from the portal context decide authorization together with the
		// requested mode.
		Site currentSite = portalContext.getCurrentSite();
		User currentUser = portalContext.getCurrentUser();
		return getPortletBeingRendered().isAuthorized(currentUser, portletMode, currentSite);
	}
}
