package com.ixrotia.portalbeans;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.Describable;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionContextOwner;
import com.ixrotia.repository.RecursivelyShareableRepositoryElement;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedSet;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Contract for a portal component. It covers its lifecycle, views and their URLs, display
 * settings, string properties, permissions, persistence and upgrading of older implementations.
 */
public interface PortalBean extends Serializable, Describable, PermissionContextOwner, RecursivelyShareableRepositoryElement, Permissionable
{
    /**
     * Changing this constant changes the serialized-form identifier that the interface declares.
     */
    public static final long serialVersionUID = -4914218880908208509L;
    public static final float version = 1.003F;

    // timeout of 0 means no timeout, or infinite timeout
    public static final long INFINITY_TIMEOUT = 0;
    // timeout of -1 means the value has not been set and we should use the default value
    public static final long DEFAULT_TIMEOUT = -1;

    // integer value used to represent "no width" for portlets
    public static final int NO_WIDTH = 0;

    /**
     * Lifecycle runs init, then per-session sessionBegin and sessionEnd, then destroy.
     */
    public void init(ServletConfig config);

    /*
     * Initializing PortalBean after the descriptor is instantiated.
     *
     * @param descriptor The descriptor created for the bean we need to initialize.
     */
    public void initFromDescriptor(PortalBeanDescriptor descriptor) throws PortalBeanObsoleteException;

    public ServletConfig getServletConfig();

    public void destroy();

    public void sessionBegin(HttpSession session);
    public void sessionEnd(HttpSession session);
    /**
     * getView and createView both give a PortalBeanView, but only createView declares
     * PortalBeanException.
     */
    public PortalBeanView getView(PortalPageContext context);
    public PortalBeanView createView(PortalPageContext ppc) throws PortalBeanException;
    /**
     * The numeric ID and the string ID are set separately, so setting one does not set the other.
     */
    public int getID();
    public void setID(int id);
    public void setStringID(String stringID);
    public String getStringID();
    public String getName();
    public void setName(String name);

    /**
    * get the class name or other string that uniquely defines this bean implementation's line of descent
    */
    public String getDescriptorID();

    /**
     * These overloads differ only in the optional anchor, extra parameters and, for the WithId
     * forms, whether the ID is in the URL.
     */
    public String getBaseViewURL(String viewName);
    public String getFullViewURL(String viewName);
    public String getFullViewURL(String viewName, Hashtable parameters);
    public String getFullViewURL(String viewName, Hashtable parameters, String anchor);
    public String getBinaryViewURL(PortalPageContext context, String viewName, String flags, Hashtable parameters);
    public String getViewURL(String viewName);
    public String getViewURL(String viewName, Hashtable parameters);
    public String getViewURL(String viewName, String anchor);
    public String getViewURL(String viewName, String anchor, Hashtable parameters);
    public String getViewURLWithId(String viewName);
    public String getViewURLWithId(String viewName, Hashtable parameters);
    public String getViewURLWithId(String viewName, String anchor);
    public String getViewURLWithId(String viewName, String anchor, Hashtable parameters);

    /**
     * The overload taking a DocumentType checks a view against a specific document type.
     */
    public boolean supportsView(String viewName);
    public boolean supportsView(String viewName, DocumentType docType);
    public boolean supportsDocumentType(DocumentType docType);
    public Set getSupportedDocumentTypes();

    public String getTitle();
    public void setTitle(String name);

    /*
     * This is a flag that indicates if the bean should be added to all profiles by default.
     */
    public boolean isInDefaultProfile();
    public void setInDefaultProfile(boolean inDefaultProfile);
    public boolean isChromeDisplayed();
    public void setChromeDisplayed(boolean displayChrome);
    public boolean isSelectable();
    public void setSelectable(boolean isSelectable);
    public String getDescription();
    public void setDescription(String desc);
    /**
     * NO_WIDTH (0) stands for "no width".
     */
    public int getWidth();
    public void setWidth(int width);
    public String getWidthDescription();
    public void setWidthDescription(String widthDescription);
    public void setCategory(String category);

    /*
     * This method returns a single category for this portal bean.
     */
    public String getCategory();

    public boolean isAdmin();
    public boolean isManagerModule();
    public void setProperty(String name, String val);
    /**
     * removeProperty returns a String, alongside the other string-keyed property accessors.
     */
    public String removeProperty(String name);
    public String getProperty(String name);
    public Enumeration getPropertyNames();
    public int getNumProperties();
    public PermissionContext getPermissionContext();
    public PermissionCatalog getFullPermissionCatalog();
    public PermissionCatalog getCustomPermissionCatalog();
    public MetaStoreFolder getAdminFolder();
    /**
     * Persisting can fail with PortalBeanPersistificationException.
     */
    public void save() throws PortalBeanPersistificationException;

    /**
    * get the api version that this bean implements
    */
    public float getAPIVersion();

    /**
    * get the version of this class implementation.  Used for versioning of legacy beans.
    */
    public int getVersion();

    /**
     * isObsolete, convertTo and upgrade handle legacy implementations. upgrade throws the same
     * PortalBeanObsoleteException as initFromDescriptor.
     */
    public boolean isObsolete();

    public PortalBean convertTo();

    public void upgrade() throws PortalBeanObsoleteException;

    /**
     * Retrieves the ViewInfo object for each root level view for this portal component.  Root views
     * are views of the portal component itself, not views of one of its sub-view classes.
     *
     * @see ViewInfo
     */
    public abstract ViewInfo[] getRootViewInfos();


    /**
     * Looks up a single view by name, next to getRootViewInfos, which lists the root views.
     */
    public abstract ViewInfo getViewInfo(String viewName);


    /*
     * This method is used for processing the view for this portal bean.
     */
    public PortalBeanView getView(PortalPageContext portalPageContext, ViewFilter filter);

    /*
     * This member used for setting a display category ID for a portal component.
     */
    public void setDisplayCategoryID(String displayCategoryID);

    /*
     * Returns the ID of the category assigned to this component
     */
    public String getDisplayCategoryID();


    /*
     * Returns the date that this object was created.
     */
    public Date getCreatedDate();

    /*
     * Sets the owner of this component.
     */
    public void setOwnerID(int ownerID);

    /*
     * Returns the ID of the owner of this portal component
     */
    public int getOwnerID();

    /*
     * Set the owner name
     */
    public void setOwnerName(String ownerName);

    /*
     * Gets the owner's username.
     */
    public String getOwnerName();

    /*
     * Indicates if this portal bean allows for customization of its width.
     */
    public boolean widthEditable();

    /*
     * Get the list of all localization properties
     */
    public SortedSet getAllLocalizationKeys();

    /*
     * Get the list of localization keys for a particular view
     */
    public SortedSet getLocalizationKeysByView(String viewName);

    /*
     * A PortalBeans descriptor contains all the high level interface information for implementing
     * a PortalBean.
     */
    public PortalBeanDescriptor getDescriptor();

    /*
     * Checks if a user is authorized to access a portal component view.
     *
     * @param pageContext The pageContext for the bean
     * @param permissionName The name of the permission that we are authorizing on
     */
    public boolean isAuthorized(PageContext pageContext, String permissionName);

}
