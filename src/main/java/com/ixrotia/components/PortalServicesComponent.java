/*
 * Acts as a portal-wide services facade that callers find through a JNDI lookup; it logs how
 * properties were loaded, creates a first administrator from a marker file, and hands bean, user,
 * permission and entitlement requests to their managers. It also works out the portal's HTTP root,
 * image root, host, port, protocol and base URL, using a request cached for the current thread
 * when there is one and system properties otherwise. Five portal-wide boolean settings sit in
 * inner caches backed by the metastore system folder. Setting one writes it through and broadcasts
 * a change event, and the listener that init installs reloads all five when that event arrives.
 * init must run before the setting accessors, because it creates those caches.
 */
package com.ixrotia.components;

import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.authentication.internal.AdminSetup;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.common.AnonymousThread;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.SystemPermissionsManager;
import com.ixrotia.common.internal.ResetUtil;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.entity.Entity;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.PageManager;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.portalbeans.ModulePaletteManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanUtils;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.jsp.JSPPortalPageContext;
import com.ixrotia.portalbeans.viewutils.MappingFactory;
import com.ixrotia.portalbeans.viewutils.PageIDToURLMapping;
import com.ixrotia.portalbeans.viewutils.ViewToIsRootMapping;
import com.ixrotia.portalbeans.viewutils.ViewToPageMapping;
import com.ixrotia.portalbeans.viewutils.ViewToUserLevelMapping;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.serialnumber.SerialNumberLocalManager;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.ThemeManager;
import com.ixrotia.test.Diagnostics;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.LockSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public final class PortalServicesComponent {
    /**
     * componentClass is resolved here on first use through classForName. Its own declaration below
     * has no initializer, so the value assigned while LOG is being initialized is kept and not
     * reset to null.
     */
    private static final LogWrapper LOG = new LogWrapper(PortalServicesComponent.componentClass == null ? (PortalServicesComponent.componentClass = classForName("com.ixrotia.components.PortalServicesComponent")) : PortalServicesComponent.componentClass, "com.ixrotia.components");
    /**
     * Event type sent by announceChange and matched by the listener from installListener; the
     * listener compares against the same literal, so both must change together.
     */
    public static final String PORTALSERVICES_CHANGED = "portalservices_changed";
    LockSet lockSet = new LockSet();
    DOMUtils om;
    String propertiesFilename;
    SerialNumberLocalManager serial_num_mgr;
    ApplicationComponent application;
    /**
     * These five caches are null until init runs. Only allowGuests() checks for that; the other
     * getters and all setters need init to have run first.
     */
    private PortalServicesComponent.SystemBooleanPropertyCache allowGuests;
    private PortalServicesComponent.SystemBooleanPropertyCache allowRegistration;
    private PortalServicesComponent.SystemBooleanPropertyCache allowRegistrationEmail;
    private PortalServicesComponent.SystemBooleanPropertyCache allowNewPasswordRequests;
    private PortalServicesComponent.SystemBooleanPropertyCache firstGroupPrimary;
    private String portalHttpRoot = null;
    /**
     * Static and thread-local, so the request cached by cacheRequest is seen only by calls on the
     * same thread, from any instance. The WeakReference lets the request be garbage collected even
     * while the thread still holds the entry.
     */
    private static final ThreadLocal requestCacheThreadLocal = new ThreadLocal();
    private String portalServletContextRoot = null;
    private String portalImageRoot = null;
    private Boolean useNTauth = null;
    private BroadcastListener listener;
    private PageIDToURLMapping pageIDToURLMapping;
    private ViewToPageMapping viewToPageMapping;
    private ViewToIsRootMapping viewToIsRootMapping;
    private ViewToUserLevelMapping viewToUserLevelMapping;
    private HashSet viewIDsToTrack;
    static Class componentClass;

    /**
     * Each call does a fresh JNDI lookup under the class's full name rather than keeping a static
     * instance. A NamingException is printed, then rethrown as an unchecked IllegalStateException
     * with the naming error as its cause, so callers need no checked handling.
     */
    public static PortalServicesComponent getInstance() {
        try {
            PortalInitialContext context = new PortalInitialContext();
            return (PortalServicesComponent)context.lookup((componentClass == null ? (componentClass = classForName("com.ixrotia.components.PortalServicesComponent")) : componentClass).getName());
        } catch (NamingException e) {
            e.printStackTrace();
            IllegalStateException ise = new IllegalStateException("PortalServicesComponent lookup failed.");
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * The four log branches tell apart no custom file named, a named file that Props did not
     * accept, a named file that failed to load, and a file that loaded.
     */
    public void init() {
        if(StringUtils.isEmptyIgnoreWhitespace(this.propertiesFilename)) {
            LOG.info("PortalServer properties loaded.  No custom properties file specified.");
        } else if(Props.getCustomPropertiesFilename() == null) {
            LOG.info("PortalServer properties loaded.  No custom properties file used, though there was an illegal one specified: [" + this.propertiesFilename + "]");
        } else if(!Props.isCustomPropertiesFileLoaded()) {
            LOG.info("PortalServer properties loaded.  No custom properties file used because there was a problem loading file: [" + Props.getCustomPropertiesFilename() + "]");
        } else {
            LOG.info("PortalServer properties loaded.  Custom properties file: [" + Props.getCustomPropertiesFilename() + "]");
        }

        // Runs first, before mappings, caches or the listener exist; it does not use any of them.
        this.initAdminAccount();
        this.om = new DOMUtils();
        this.pageIDToURLMapping = MappingFactory.getDefaultPageIDToURLMapping();
        // A null mapping is only logged here. getPreferredPageID and getPageURL try the factory
        // again on first use.
        if(this.pageIDToURLMapping == null) {
            LOG.error("Could not create PageIDToURLMapping");
        }

        this.viewToPageMapping = MappingFactory.getDefaultViewToPageMapping();
        if(this.viewToPageMapping == null) {
            LOG.error("Could not create ViewToPageMapping");
        }

        this.viewToIsRootMapping = MappingFactory.getDefaultViewToIsRootMapping();
        if(this.viewToIsRootMapping == null) {
            LOG.error("Could not create ViewToIsRootMapping");
        }

        this.viewToUserLevelMapping = MappingFactory.getDefaultViewToUserLevelMapping();
        if(this.viewToUserLevelMapping == null) {
            LOG.error("Could not create ViewToUserLevelMapping");
        }

        // The second argument is the default. Each cache's constructor reads the metastore
        // straight away and, when the stored value is missing or unreadable, writes this default
        // back.
        this.allowGuests = this.new SystemBooleanPropertyCache("allowGuests", true);
        this.allowRegistration = this.new SystemBooleanPropertyCache("allowRegistration", true);
        this.allowRegistrationEmail = this.new SystemBooleanPropertyCache("allowRegistrationEmail", false);
        this.allowNewPasswordRequests = this.new SystemBooleanPropertyCache("allowNewPasswordRequests", true);
        this.firstGroupPrimary = this.new SystemBooleanPropertyCache("firstGroupPrimary", true);
        // Must come after the five caches are created. A change event reloads all of them, and a
        // null cache there would throw inside the listener, which logs the error and skips the
        // reload.
        this.installListener();
        // The results are thrown away, so these calls are made only for whatever setup each
        // manager's getInstance does; menu items are the only one with a further action.
        AssociationGroupManager.getInstance();
        CategoryManager.getInstance();
        MenuManager.getInstance().promoteAdminMenuItems();
        PageManager.getInstance();
        SiteManager.getInstance();
        TemplateManager.getInstance();
        ThemeManager.getInstance();
        SettingsManager.getInstance();
        RepositoryManager.getInstance();
        ResetUtil.load();
    }

    /**
     * Does nothing unless an SSO realm is configured and the marker file config/elxo.dat exists
     * under the install directory.
     */
    public void initAdminAccount() {
        AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager();
        boolean onlySSO = true;
        Realm realm = authMgr.getSSORealm();
        if(realm == null) {
            return;
        } else {
            StringBuffer pathBuffer = new StringBuffer();
            pathBuffer.append(Installation.install_dir);
            pathBuffer.append(File.separator);
            pathBuffer.append("config");
            pathBuffer.append(File.separator);
            pathBuffer.append("elxo.dat");
            String filePath = pathBuffer.toString();
            if(LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("Admin file: " + filePath);
            }

            File adminFile = new File(filePath);
            boolean hasElxo = adminFile.exists();
            AdminSetup adminSetup = new AdminSetup(hasElxo, adminFile);
            if(!hasElxo) {
                return;
            }

            // The first line of elxo.dat holds the logon name of the admin to create.
            try {
                BufferedReader reader = new BufferedReader(new FileReader(adminFile));
                String logonName = reader.readLine();
                reader.close();
                // The admin is created in the SSO realm and added to the admin group only if none
                // is installed yet. The marker file is deleted only on that path, so it stays on
                // disk when an admin already exists or when creation fails.
                if(!adminSetup.adminAlreadyInstalled()) {
                    Entity admin = adminSetup.createAdminUser(logonName, "", realm);
                    adminSetup.addEntityToAdminGroup(admin);
                    adminFile.delete();
                }
            } catch (AuthenticationException authnExc) {
                LOG.warning("Unable to initialize admin account");
                LOG.warning(authnExc);
            } catch (IOException ioExc) {
                LOG.error("Unable to load elxo.dat file");
                LOG.warning(ioExc);
            }

        }
    }

    public UserManager getUserManager() {
        return UserManager.getDefaultUserManager();
    }

    public UserGroupManager getUserGroupManager() {
        return UserGroupManager.getDefaultUserGroupManager();
    }

    /**
     * Created on the first call and reused afterwards; the check is not synchronized.
     */
    public ApplicationComponent getApplicationComponent() {
        if(this.application == null) {
            this.application = new ApplicationComponent();
        }

        return this.application;
    }

    /**
     * The domain taken from the new context is registered with EntitlementManager. If building the
     * context fails, null is returned. If only the domain registration fails, the context already
     * built is still returned and the error is logged.
     */
    public PortalPageContext getPortalPageContext(String viewID, User user, PageContext pageContext) {
        JSPPortalPageContext context = null;

        try {
            context = new JSPPortalPageContext(viewID, user, pageContext);
            String domain = DomainUtils.getDomain(context);
            EntitlementManager.registerDomain(domain);
        } catch (Exception e) {
            LOG.error("PortalServicesComponent.getPortalPageContext: Error getting PortalPageContext.", e);
        }

        return context;
    }

    /**
     * Works like the User overload, but for an Entity; the failure cases and return value are the
     * same.
     */
    public PortalPageContext getPortalPageContext(String viewID, Entity user, PageContext pageContext) {
        JSPPortalPageContext context = null;

        try {
            context = new JSPPortalPageContext(viewID, user, pageContext);
            String domain = DomainUtils.getDomain(context);
            EntitlementManager.registerDomain(domain);
        } catch (Exception e) {
            LOG.error("PortalServicesComponent.getPortalPageContext: Error getting PortalPageContext.", e);
        }

        return context;
    }

    /**
     * Works like the other overloads, for the com.ixrotia.user.User type.
     */
    public PortalPageContext getPortalPageContext(String viewID, com.ixrotia.user.User user, PageContext pageContext) {
        JSPPortalPageContext context = null;

        try {
            context = new JSPPortalPageContext(viewID, user, pageContext);
            String domain = DomainUtils.getDomain(context);
            EntitlementManager.registerDomain(domain);
        } catch (Exception e) {
            LOG.error("PortalServicesComponent.getPortalPageContext: Error getting PortalPageContext.", e);
        }

        return context;
    }

    /**
     * Builds a new context for the given JSP page from the old one's view ID, user and document
     * type. A null old context, or any failure, is logged and gives null. The domain is not
     * registered again here.
     */
    public PortalPageContext clonePortalPageContext(PortalPageContext oldPortalPageContext, PageContext pageContext) {
        JSPPortalPageContext newPortalPageContext = null;

        try {
            newPortalPageContext = new JSPPortalPageContext(oldPortalPageContext.getViewID(), oldPortalPageContext.getUser(), pageContext);
            newPortalPageContext.setDocumentType(oldPortalPageContext.getDocumentType());
        } catch (Exception e) {
            LOG.error("Error cloning PortalPageContext.", e);
        }

        return newPortalPageContext;
    }

    public Enumeration getAllBeans() {
        return PortalBeanManager.getBeans();
    }

    /**
     * Each of these bean listings returns an Enumeration over the Vector the manager returns.
     */
    public Enumeration getAdminBeans() {
        Vector adminBeans = PortalBeanManager.getAdminBeans();
        return adminBeans.elements();
    }

    public static Enumeration getGeneralBeans() {
        Vector genBeans = PortalBeanManager.getGeneralBeans();
        return genBeans.elements();
    }

    public static Enumeration getNonAdminBeans() {
        Vector genBeans = PortalBeanManager.getNonAdminBeans();
        return genBeans.elements();
    }

    public Enumeration getManagerBeans() {
        Vector managerBeans = PortalBeanManager.getManagerBeans();
        return managerBeans.elements();
    }

    public PortalBean createNewBeanFromDescriptorID(String descriptorID) {
        return PortalBeanManager.createFromDescriptorID(descriptorID);
    }

    public PortalBean getPortalBean(int beanID) {
        return PortalBeanManager.getBean(beanID);
    }

    /**
     * A missing bean or a failing getView is caught and logged, and null is returned, so callers
     * must check for null.
     */
    public PortalBeanView getPortalBeanView(int beanID, PortalPageContext pageContext) {
        PortalBeanView beanView = null;

        try {
            PortalBean bean = PortalBeanManager.getBean(beanID);
            beanView = bean.getView(pageContext);
        } catch (Exception e) {
            LOG.error("Error getting bean or view.  BeanID: " + beanID + ".", e);
        }

        return beanView;
    }

    /**
     * The preview user is the editable form of the guest. getReadOnlyGuestUser returns the plain
     * guest user, and the two default-user methods pair the same way. Each returns null when there
     * is no UserManager.
     */
    public User getEditableGuestUser() {
        User user = null;
        UserManager manager = UserManager.getDefaultUserManager();
        if(manager != null) {
            user = manager.getGuestPreviewUser();
        } else {
            LOG.error("PortalServicesComponent.getEditableGuestUser(): could not get a UserManager.");
        }

        return user;
    }

    public User getReadOnlyGuestUser() {
        User user = null;
        UserManager manager = UserManager.getDefaultUserManager();
        if(manager != null) {
            user = manager.getGuestUser();
        } else {
            LOG.error("PortalServicesComponent.getReadOnlyGuestUser(): could not get a UserManager.");
        }

        return user;
    }

    public User getEditableDefaultUser() {
        User user = null;
        UserManager manager = UserManager.getDefaultUserManager();
        if(manager != null) {
            user = manager.getDefaultPreviewUser();
        } else {
            LOG.error("PortalServicesComponent.getEditableDefaultUser(): could not get a UserManager.");
        }

        return user;
    }

    public User getReadOnlyDefaultUser() {
        User user = null;
        UserManager manager = UserManager.getDefaultUserManager();
        if(manager != null) {
            user = manager.getDefaultUser();
        } else {
            LOG.error("PortalServicesComponent.getReadOnlyDefaultUser(): could not get a UserManager.");
        }

        return user;
    }

    /**
     * Returns false, not an error, when called before init has created the cache.
     */
    public boolean allowGuests() {
        return this.allowGuests != null?this.allowGuests.get():false;
    }

    public void setAllowGuests(boolean allowGuests) {
        this.allowGuests.set(allowGuests);
    }

    public boolean allowRegistration() {
        return this.allowRegistration.get();
    }

    public void setAllowRegistration(boolean allowRegistration) {
        this.allowRegistration.set(allowRegistration);
    }

    public boolean allowRegistrationEmail() {
        return this.allowRegistrationEmail.get();
    }

    public void setAllowRegistrationEmail(boolean allowRegistrationEmail) {
        this.allowRegistrationEmail.set(allowRegistrationEmail);
    }

    public boolean allowNewPasswordRequests() {
        // When the authentication manager requires a domain, this returns false whatever value is
        // stored.
        return this.useNTauth()?false:this.allowNewPasswordRequests.get();
    }

    public void setAllowNewPasswordRequests(boolean allowNewPasswordRequests) {
        this.allowNewPasswordRequests.set(allowNewPasswordRequests);
    }

    public boolean firstGroupPrimary() {
        return this.firstGroupPrimary.get();
    }

    public void setFirstGroupPrimary(boolean firstGroupPrimary) {
        this.firstGroupPrimary.set(firstGroupPrimary);
    }

    /**
     * Returns null when no ModulePaletteManager instance is available.
     */
    public PermissionContext getBeanCategoryPermissions(String descriptorID) {
        ModulePaletteManager mgr = ModulePaletteManager.getInstance();
        return mgr != null?mgr.getPermissionContext(descriptorID):null;
    }

    /**
     * Gives true whenever the save call returns. Failures show up only as exceptions from the
     * manager.
     */
    public boolean saveBeanCategoryPermissions(PermissionContext context, String descriptorID) {
        ModulePaletteManager.getInstance().savePermissionContext(context);
        return true;
    }

    public boolean storeBeanCategoryPermissions() {
        return false;
    }

    public PermissionContext getSystemPermissions() {
        SystemPermissionsManager mgr = SystemPermissionsManager.getInstance();
        return mgr != null?mgr.getPermissionContext():null;
    }

    public boolean saveSystemPermissions(PermissionContext context) {
        SystemPermissionsManager.getInstance().savePermissionContext(context);
        return true;
    }

    /**
     * Computed once for each instance and cached. Later changes to the system property are not
     * picked up.
     */
    public String getPortalHttpRoot() {
        if(this.portalHttpRoot == null) {
            this.portalHttpRoot = _getPortalHttpRoot();
        }

        return this.portalHttpRoot;
    }

    /**
     * The portal.http.root property is trimmed and given a leading slash. For example, " portal "
     * becomes "/portal", while an unset value, "", "/", "\" or "." all become "". A trailing slash
     * is left as it is.
     */
    public static String _getPortalHttpRoot() {
        String root = System.getProperty("portal.http.root");
        if(root == null) {
            root = "";
        } else {
            root = root.trim();
            if(!root.equals("") && !root.equals("/") && !root.equals("\\") && !root.equals(".")) {
                if(!root.startsWith("/")) {
                    root = new StringBuffer().append("/").append(root).toString();
                }
            } else {
                root = "";
            }
        }

        return root;
    }

    /**
     * Uses the same normalizing as _getPortalHttpRoot on portal.servletcontext.root. When that
     * property is unset, it falls back to the HTTP root. The result is cached, and "" counts as a
     * cached value because only null triggers recomputing.
     */
    public String getPortalServletContextRoot() {
        if(this.portalServletContextRoot == null) {
            String root = System.getProperty("portal.servletcontext.root");
            if(root == null) {
                root = this.getPortalHttpRoot();
            } else {
                root = root.trim();
                if(!root.equals("") && !root.equals("/") && !root.equals("\\") && !root.equals(".")) {
                    if(!root.startsWith("/")) {
                        root = new StringBuffer().append("/").append(root).toString();
                    }
                } else {
                    root = "";
                }
            }

            this.portalServletContextRoot = root;
        }

        return this.portalServletContextRoot;
    }

    public String getPortalImageRoot() {
        if(this.portalImageRoot == null) {
            this.portalImageRoot = _getPortalImageRoot();
        }

        return this.portalImageRoot;
    }

    /**
     * Joins the HTTP root to the normalized portal.image.root. With an HTTP root of "/portal" and
     * an image root of "images", the result is "/portal/images"; with no image property, it is
     * just the HTTP root. The HTTP root is read again here rather than taken from the cached
     * field.
     */
    public static String _getPortalImageRoot() {
        String httpRoot = _getPortalHttpRoot();
        String imgRoot = System.getProperty("portal.image.root");
        if(imgRoot != null) {
            imgRoot = imgRoot.trim();
            if(!imgRoot.equals("") && !imgRoot.equals("/") && !imgRoot.equals("\\") && !imgRoot.equals(".")) {
                if(!imgRoot.startsWith("/")) {
                    imgRoot = new StringBuffer().append("/").append(imgRoot).toString();
                }
            } else {
                imgRoot = "";
            }
        }

        return new StringBuffer().append(httpRoot).append(imgRoot).toString();
    }

    /**
     * When this thread has a cached request, the host comes from RedirectUtils. Otherwise it is
     * the part of portal.http.host before any colon, so "name:8080" gives "name", and an unset
     * property gives "".
     */
    public String getPortalHostName() {
        HttpServletRequest request = this.getCachedRequest();
        String host;
        if(request != null) {
            host = RedirectUtils.getAlternativeHost(request);
            return host;
        } else {
            host = System.getProperty("portal.http.host");
            if(host == null) {
                return "";
            } else {
                int index = host.indexOf(":");
                return index == -1?host.trim():host.substring(0, index).trim();
            }
        }
    }

    /**
     * With no cached request, the port is the part of portal.http.host after the colon, so
     * "name:8080" gives 8080. It is 80 when the property is unset or has no colon. A text that is
     * not a number after the colon makes Integer.parseInt throw NumberFormatException.
     */
    public int getPortalPort() {
        HttpServletRequest request = this.getCachedRequest();
        String port;
        if(request != null) {
            return RedirectUtils.getAlternativePort(request);
        } else {
            port = System.getProperty("portal.http.host");
            if(port == null) {
                return 80;
            } else {
                int index = port.indexOf(":");
                port = index == -1?"80":port.substring(index + 1).trim();
                return Integer.parseInt(port);
            }
        }
    }

    /**
     * The property value is only trimmed, and it is "http" when unset.
     */
    public String getPortalProtocol() {
        HttpServletRequest request = this.getCachedRequest();
        if(request != null) {
            return RedirectUtils.getAlternativeProtocol(request);
        } else {
            String protocol = System.getProperty("portal.http.protocol");
            return protocol == null?"http":protocol.trim();
        }
    }

    public boolean isPortalSecure() {
        // An exact, case-sensitive match, unlike the case-insensitive check in getPortalBaseURL.
        return this.getPortalProtocol().equals("https");
    }

    public String getPortalBaseURL() {
        HttpServletRequest request = this.getCachedRequest();
        if(request != null) {
            return RedirectUtils.getServerBaseURL(request);
        } else {
            String protocol = this.getPortalProtocol();
            int port = this.getPortalPort();
            // The port is left out of the URL when it is the protocol's default.
            return "http".equalsIgnoreCase(protocol) && port == 80 || "https".equalsIgnoreCase(protocol) && port == 443?new StringBuffer().append(protocol).append("://").append(this.getPortalHostName()).append(this.getPortalHttpRoot()).append("/").toString():new StringBuffer().append(protocol).append("://").append(this.getPortalHostName()).append(":").append(port).append(this.getPortalHttpRoot()).append("/").toString();
        }
    }

    /**
     * Must be called on the request's own thread before the host, port, protocol or base URL
     * methods if they are to use the request rather than system properties.
     */
    public void cacheRequest(HttpServletRequest request) {
        requestCacheThreadLocal.set(new WeakReference(request));
    }

    private HttpServletRequest getCachedRequest() {
        WeakReference ref = (WeakReference)requestCacheThreadLocal.get();
        return ref != null?(HttpServletRequest)ref.get():null;
    }

    public String getVersion() {
        return Installation.getVersion();
    }

    public int getBuildNumber() {
        return Installation.getBuildNumber();
    }

    public boolean isLicenseExpired() {
        EntitlementManager em = EntitlementManager.getInstance();
        return !em.isLicenseValid();
    }

    public int numDaysUntilLicenseExpires() {
        EntitlementManager em = EntitlementManager.getInstance();
        return em.getLicenseCountdownWarning();
    }

    /**
     * Returns right away. Deleting the prefs of obsolete beans runs on a new thread at minimum
     * priority, and the user ID reaches it through the AnonymousThread parameter map. Errors
     * thrown inside that thread are not caught by the handler here.
     */
    public void cleanUpUserState(User user) {
        try {
            if(user != null) {
                LOG.info("Clean up user state of " + user.getEmail());
                AnonymousThread prefsDeleter = new AnonymousThread() {
                    public void run() {
                        PortalServicesComponent.LOG.info("Anonymous thread.run() to delete obsolete prefs.");
                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                        int userID = ((Integer)this.getParameter("userID")).intValue();
                        PortalBeanUtils.deletePrefsOfObsoleteBeans(userID);
                        PortalServicesComponent.LOG.info("Finishing Anonymous thread.run() to delete obsolete prefs.");
                    }
                };
                prefsDeleter.setParameter("userID", new Integer(user.getID()));
                (new Thread(prefsDeleter)).start();
            } else {
                LOG.info("Clean up user state of null user.");
            }
        } catch (Exception e) {
            LOG.error("Error cleaning up after user.", e);
        }

    }

    public String getPropertiesFilename() {
        return this.propertiesFilename;
    }

    /**
     * Returns null if Diagnostics cannot be built, and logs the error.
     */
    public Diagnostics getDiagnostics() {
        try {
            return new Diagnostics(this.getPropertiesFilename());
        } catch (Exception e) {
            LOG.error("PortalServicesComponent.getDiagnostics()", e);
            return null;
        }
    }

    public boolean useNTauth() {
        return AuthenticationManager.getDefaultAuthenticationManager().requiresDomain();
    }

    /**
     * A missing descriptor is logged and null is returned to the caller.
     */
    public PortalBeanDescriptor getDescriptor(String descriptorID) {
        PortalBeanDescriptor descriptor = PortalBeanDescriptor.getDescriptor(descriptorID);
        if(descriptor == null) {
            LOG.error("\nPortalServicesComponent found no descriptor given descriptorID=" + descriptorID);
        }

        return descriptor;
    }

    /**
     * Throws BroadcasterException when the broadcaster service has no default service, so each
     * caller decides how to handle the missing broadcaster.
     */
    Broadcaster getBroadcaster() throws BroadcasterException {
        ServiceManager s = ServiceManager.getServiceManager("broadcaster");
        Broadcaster b = (Broadcaster)s.getDefaultService();
        if(b != null) {
            return b;
        } else {
            throw new BroadcasterException("can\'t get broadcaster service");
        }
    }

    /**
     * Synchronized and guarded by the listener field, so it registers at most one listener. If the
     * broadcaster is unavailable, the failure is only logged and the listener stays null, so later
     * setting changes from other instances are never reloaded here.
     */
    private synchronized void installListener() {
        if(this.listener != null) {
            return;
        }

        try {
            Broadcaster b = this.getBroadcaster();
            BroadcastListener l = new BroadcastListener() {
                public void broadcastReceived(BroadcastEvent ev) {
                    try {
                        // Events that are not NoArgEvent fail the cast; this is caught and logged
                        // together with any reload failure.
                        NoArgEvent event = (NoArgEvent)ev;
                        String eventType = event.getEventType();
                        PortalServicesComponent.LOG.debug("PortalServicesComponent: got event: " + eventType);
                        if("portalservices_changed".equals(eventType)) {
                            PortalServicesComponent.this.reloadCachedVariables();
                        }
                    } catch (Exception e) {
                        PortalServicesComponent.LOG.error("exception while handling event", e);
                    }

                }
            };
            b.addListener("portalservices_changed", l);
            this.listener = l;
        } catch (BroadcasterException e) {
            LOG.error("listener not installed due to exception", e);
        }

    }

    /**
     * Reloads all five caches, whichever setting changed. Each reload reads the metastore again,
     * and a cache with no system folder keeps its current value.
     */
    private void reloadCachedVariables() {
        this.allowGuests.reload();
        this.allowRegistration.reload();
        this.allowRegistrationEmail.reload();
        this.allowNewPasswordRequests.reload();
        this.firstGroupPrimary.reload();
    }

    /**
     * Called by a cache's set after it writes. The event reaches the listeners for this event
     * type, including this instance's own, which then reloads what it has just written.
     */
    private void announceChange() {
        try {
            Broadcaster b = this.getBroadcaster();
            b.send(new NoArgEvent("portalservices_changed"));
        } catch (BroadcasterException e) {
            LOG.error("portalservices_changed event not sent", e);
        }

    }

    /**
     * Returns null only when no SystemPermissionsManager instance exists; the catalog itself comes
     * from a static call.
     */
    public PermissionCatalog getSystemPermissionCatalog() {
        SystemPermissionsManager mgr = SystemPermissionsManager.getInstance();
        return mgr != null?SystemPermissionsManager.getPermissionCatalog():null;
    }

    public PermissionCatalog getBeanCategoryPermissionCatalog() {
        ModulePaletteManager mgr = ModulePaletteManager.getInstance();
        return mgr != null?mgr.getPermissionCatalog():null;
    }

    /**
     * If init could not create the mapping, this asks the factory again on each call while it
     * stays null. A factory that still returns null then leads to a NullPointerException.
     */
    public String getPreferredPageID(String viewID) {
        if(this.viewToPageMapping == null) {
            this.viewToPageMapping = MappingFactory.getDefaultViewToPageMapping();
        }

        return this.viewToPageMapping.getPageID(viewID);
    }

    public String getPageURL(String pageID) {
        if(this.pageIDToURLMapping == null) {
            this.pageIDToURLMapping = MappingFactory.getDefaultPageIDToURLMapping();
        }

        return this.pageIDToURLMapping.getURL(pageID);
    }

    /**
     * True exactly when the view maps to a preferred page ID.
     */
    public boolean isStandardView(String viewID) {
        return this.getPreferredPageID(viewID) != null?true:false;
    }

    /**
     * A null request is ignored. Otherwise the request's domain is registered with
     * EntitlementManager, as getPortalPageContext does for page contexts.
     */
    public void preInit(HttpServletRequest request) {
        if(request == null) {
            return;
        } else {
            String domain = DomainUtils.getDomain(request);
            EntitlementManager.registerDomain(domain);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
     * be used in field initializers such as LOG's.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Finds the component again through getInstance on each getCatalog call instead of holding a
     * reference to it, which keeps this finder free of component state.
     */
    private static class BeanCatFinder implements PermissionCatalogFinder {
        static final long serialVersionUID = 1L;

        public PermissionCatalog getCatalog() {
            PortalServicesComponent p = PortalServicesComponent.getInstance();
            return p.getBeanCategoryPermissionCatalog();
        }
    }

    /**
     * Works like BeanCatFinder, but returns the system permission catalog.
     */
    private static class SysCatFinder implements PermissionCatalogFinder {
        static final long serialVersionUID = 1L;

        public PermissionCatalog getCatalog() {
            PortalServicesComponent p = PortalServicesComponent.getInstance();
            return p.getSystemPermissionCatalog();
        }
    }

    /**
     * Holds one boolean setting in memory and keeps it in step with a "true" or "false" string
     * stored under its name in the metastore system folder. It is an inner class, so set can
     * broadcast through the enclosing component.
     */
    private class SystemBooleanPropertyCache {
        String name;
        boolean value;

        SystemBooleanPropertyCache(String name, boolean def) {
            this.name = name;
            this.value = def;
            this.reload();
        }

        /**
         * Not synchronized; it returns the last value set or reloaded.
         */
        boolean get() {
            return this.value;
        }

        /**
         * The in-memory value changes even when there is no system folder. In that case it returns
         * false and nothing is stored or broadcast.
         */
        synchronized boolean set(boolean newvalue) {
            this.value = newvalue;
            MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getSystemFolder();
            if(folder == null) {
                return false;
            } else {
                folder.setProperty(this.name, this.value?"true":"false");
                PortalServicesComponent.this.announceChange();
                return true;
            }
        }

        /**
         * Only the exact strings "true" and "false" are adopted. A missing or other stored value
         * is overwritten with the current value, which during construction is the default, and
         * this still returns true. It returns false only when the system folder is unavailable.
         */
        synchronized boolean reload() {
            MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getSystemFolder();
            if(folder == null) {
                return false;
            } else {
                String newvalue = folder.getProperty(this.name);
                if("true".equals(newvalue)) {
                    this.value = true;
                    return true;
                } else if("false".equals(newvalue)) {
                    this.value = false;
                    return true;
                } else {
                    folder.setProperty(this.name, this.value?"true":"false");
                    return true;
                }
            }
        }
    }
}
