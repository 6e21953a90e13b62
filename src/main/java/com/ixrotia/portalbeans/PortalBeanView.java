package com.ixrotia.portalbeans;

import com.ixrotia.metastore.MetaStoreFolder;

/**
 * The <TT>PortalBeanView</TT> interface is the contract between the
 * PortalBean framework and the init, mode and service methods of a
 * PortalBean. The view's {@link PortalPageContext} is accessible via
 * {@link #getPortalPageContext}.
 */
public interface PortalBeanView extends ViewInfo {

    /**
     * View identifiers. As interface fields they are implicitly public, static and final, and
     * views are matched by these string values.
     */
    static final String MY_PORTAL_VIEW = "MY_PORTAL_VIEW";
    static final String USER_BEAN_EDIT_VIEW = "USER_BEAN_EDIT_VIEW";
    static final String USER_BEAN_EDIT_PROCESS_VIEW = "USER_BEAN_EDIT_PROCESS_VIEW";
    static final String ADMIN_BEAN_EDIT_VIEW = "ADMIN_BEAN_EDIT_VIEW";
    static final String ADMIN_BEAN_EDIT_PROCESS_VIEW = "ADMIN_BEAN_EDIT_PROCESS_VIEW";
    static final String MY_LAYOUT_VIEW = "MY_LAYOUT_VIEW";
    static final String MY_LAYOUT_PROCESS_VIEW = "MY_LAYOUT_PROCESS_VIEW";
    static final String RESULT_SET_VIEW = "RESULT_SET_VIEW";
    static final String RESULT_PROCESS_VIEW = "RESULT_PROCESS_VIEW";
    static final String FRAME_VIEW = "FRAME_VIEW";
    static final String GENERIC_VIEW = "GENERIC_VIEW";
    static final String GENERIC_PROCESS_VIEW = "GENERIC_PROCESS_VIEW";
    static final String REDIRECT_VIEW = "REDIRECT_VIEW";
    /**
     * PortalBeanUtils.getBeanViewHTML uses this ID to choose the page that serves raw HTML.
     */
    static final String RAW_VIEW = "RAW_VIEW";
    static final String SECURE_RAW_VIEW = "SECURE_RAW_VIEW";
    /**
     * The value is "BINARY", not "BINARY_VIEW" as the pattern of the other constants would
     * suggest. Code that matches on the literal must use this spelling.
     */
    static final String BINARY_VIEW = "BINARY";
    
    /**
     * Returns the owner
     */
    PortalBean getBean();

    /**
     * Returnes the {@link PortalPageContext} associated with the execution
     * of the current view.
     */
    PortalPageContext getPortalPageContext();

    /**
     * The method hook for obtaining the start of the processing of a
     * call to service().
     */
    void pageStart();

    /**
     * Called whenever the bean service must render HTML to the client.
     */
    void serviceHTML();

    /**
     * Prints the specified object to the response stream.
     */
    void println(Object object);

    /**
     * Gets the value of the named attribute.
     */
    Object getAttribute(String name);

    /**
     * Sets the value of the named attribute.
     */
    void setAttribute(String name, Object value);

    /**
     * Gets the MetaStore Folder associated with the owner.  Each
     * bean is provided with a folder that it can use as a store
     * for information.
     */
    MetaStoreFolder getFolder();

    /**
     * Gets a value from the session.  The name of the value should
     * ideally be unique to this bean instance (for a user) since
     * the values are visible system wide.  Users of this method
     * are encouraged to use the instance variables in the PortalPageContext
     * to generate an appropriate name.
     */
    Object getSessionValue(String propertyName);

    /**
     * Stores a value in the session.  The name of the value should
     * ideally be unique to this bean instance (for a user) since
     * the values are visible system wide.  Users of this method
     * are encouraged to use the instance variables in the PortalPageContext
     * to generate an appropriate name.
     */
    void putSessionValue(String propertyName, Object value);

    /**
     * Removes a value from the session.  The name of the value should
     * ideally be unique to this bean instance (for a user) since
     * the values are visible system wide.  Users of this method
     * are encouraged to use the instance variables in the PortalPageContext
     * to generate an appropriate name.
     */
    void removeSessionValue(String propertyName);

    /**
     * Removes all the session values.
     */
    void removeAllSessionValues();

    /**
     * Gets the names of all the attributes associated with the session.
     */
    String[] getSessionValueNames();

    /**
     * Returns an identifier that uniquely identifies the view.
     */
    String getID();

    /**
     * Returns the title of the view.
     */
    String getTitle();

    /**
     * Returns the AS preferred page I.D. for page specific branding and themes
     */
    String getPreferredPageID();

    /**
     * Determines whether this view requires administrative priviledges.  If so
     * then users of this view must have been authorized as a portal
     * administrator.
     */
    boolean isAdmin();

    /**
     * Determines whether this view allows content to be accessed
     * by Guests (anonymous users)
     */
    boolean isGuest();

    /**
     * Determines whether this is a root navigation level.
     */
    boolean isNavigationRoot();

    /**
     * Performs the security check of this view, throwing a
     * <TT>PortalBeanSecurityException</TT> when it fails.
     */
    void checkSecurity() throws PortalBeanSecurityException;

    /**
     * Determines whether this bean authorizes the current user for beanAction.
     */
    boolean isAuthorized(String beanAction);
}
