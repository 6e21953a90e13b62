package com.garderen.portal.portlet.website;

/**
 * View of one portlet window, used while the page renders. BasePortletWindowBean answers from the
 * live request context. BaseErrorPortletWindowBean stands in when a portlet cannot be rendered: it
 * allows no mode or state and returns empty URLs. In BasePortletWindowBean the mode and state URL
 * getters throw IllegalStateException unless the matching is...Allowed method returned true, so
 * callers should check first. Both shown implementations reject a null property name in
 * getPortletProperty with IllegalArgumentException. getContent may throw PortletRenderException
 * instead of returning content; an error bean that has failed invocation always throws it. The
 * namespace differs between them: it is the request's window ID in the normal bean and the portlet
 * UID in the error bean.
 */
public interface PortletWindowBean {

	/**
	 * Returns the portlet UID for this portlet.
	 * 
	 * @return String the portlet UID
	 */
	public String getPortletUID();

	/**
	 * Returns the title of the portlet.
	 * 
	 * @return title
	 */
	public abstract String getPortletSetTitle();

	/**
	 * Returns the value set in the portlet window for the portlet title.
	 * 
	 * @return title
	 */
	public abstract String getConfiguredTitle();

	/**
	 * isViewModeAllowed method returns the portal's answer as to whether an end
	 * user is allowed to view the portlet. This takes into account the
	 * portlet's supported modes and access control settings.
	 * 
	 * @return boolean
	 */
	public abstract boolean isViewModeAllowed();

	/**
	 * isEditModeAllowed method returns the portal's answer as to whether an end
	 * user is allowed to edit the portlet. This takes into account the
	 * portlet's supported modes and access control settings.
	 * 
	 * @return boolean
	 */
	public abstract boolean isEditModeAllowed();

	/**
	 * isMinimizedStateAllowed method returns the portal's answer as to whether
	 * an end user is allowed to view the portlet minimized.
	 * 
	 * @return boolean
	 */
	public abstract boolean isMinimizedStateAllowed();

	/**
	 * isNormalStateAllowed returns the portal's answer as to whether an end
	 * user is allowed to put the portlet into 'Normal' state.
	 * 
	 * @return boolean
	 */
	public abstract boolean isNormalStateAllowed();

	/**
	 * isMaximizedStateAllowed returns the portal's answer as to whether an end
	 * user is allowed to maximize the portlet.
	 * 
	 * @return boolean
	 */
	public abstract boolean isMaximizedStateAllowed();

	/**
	 * isRemovable method returns whether or not the portlet can be deleted.
	 * 
	 * @return boolean
	 */
	public abstract boolean isRemovable();

	/**
	 * isDraggable method returns whether or not the portlet can be moved.
	 * 
	 * @return boolean
	 */
	public abstract boolean isDraggable();

	/**
	 * isHelpModeAllowed method returns the portal's answer as to whether an end
	 * user is allowed to request help for a portlet. This takes into account
	 * the portlet's supported modes and access control settings.
	 * 
	 * @return boolean
	 */
	public abstract boolean isHelpModeAllowed();

	/**
	 * isInMinimizedState method returns whether or not the portlet currently is
	 * in Minimized state (current window state of the portlet is window.minimized).
	 * 
	 * @return boolean
	 */
	public abstract boolean isInMinimizedState();

	/**
	 * isNormalState returns whether or not the portlet currently is in Normal
	 * state (current window state of the portlet is window.normal).
	 * 
	 * @return boolean
	 */
	public abstract boolean isInNormalState();

	/**
	 * isInMaximizedState returns whether or not the portlet currently is in
	 * Maximized state.
	 * 
	 * @return boolean
	 */
	public abstract boolean isInMaximizedState();

	/**
	 * getEditModeURL returns the URL to put the portlet into edit mode.
	 * 
	 * @return String
	 */
	public abstract String getEditModeURL();

	/**
	 * getMinimizeStateURL returns the URL to put the portlet into minimized
	 * state.
	 * 
	 * @return String
	 */
	public abstract String getMinimizedStateURL();

	/**
	 * getNormalStateURL returns the URL to put the portlet into normal state.
	 * 
	 * @return String
	 */
	public abstract String getNormalStateURL();

	/**
	 * getMaximizedStateURL returns the URL to put the portlet into maximized
	 * state.
	 */
	public abstract String getMaximizedStateURL();

	/**
	 * isInViewMode method returns whether or not the portlet currently is in
	 * view mode (current portlet mode of the portlet is view).
	 * 
	 * @return boolean
	 */
	public abstract boolean isInViewMode();

	/**
	 * isInHelpMode method returns whether or not the portlet currently is in
	 * help mode (current portlet mode of the portlet is help).
	 * 
	 * @return boolean
	 */
	public abstract boolean isInHelpMode();

	/**
	 * isInEditMode method returns whether or not the portlet currently is in
	 * edit mode (current portlet mode of the portlet is edit).
	 * 
	 * @return boolean
	 */
	public abstract boolean isInEditMode();

	/**
	 * getRemoveURL method returns the URL for removing the portlet
	 * 
	 * @return String
	 */
	public abstract String getRemoveURL();

	/**
	 * getViewModeURL method returns the URL for putting the portlet in view
	 * mode.
	 * 
	 * @return String
	 */
	public abstract String getViewModeURL();

	/**
	 * getHelpModeURL method returns the URL for putting the portlet in help
	 * mode
	 * 
	 * @return String
	 */
	public abstract String getHelpModeURL();

	/**
	 * Renders the included portlet content
	 * 
	 * @return a string containing the portlet content
	 * @throws PortletRenderException
	 */
	public abstract String getContent() throws PortletRenderException;

	/**
	 * Returns a <CODE>boolean</CODE> value indicating if the chrome is
	 * displayed by the portlet container.
	 * 
	 * @return <CODE>boolean</CODE>
	 */
	public abstract boolean isChromeDisplayed();

	/**
	 * Returns the namespace for this portlet window
	 * 
	 * @return String namespace
	 */
	public abstract String getNamespace();

	/**
	 * Returns a value indicating whether the portlet is selectable for the
	 * user.
	 * 
	 * @return boolean value indicating portlet selectable status
	 */
	public abstract boolean isPortletSelectable();

	/**
	 * Get the value of a portlet property.
	 * 
	 * @param portletProperty
	 *            the name of the property which value should be returned
	 * @return the value of the property
	 */
	public abstract String getPortletProperty(String portletProperty);

}
