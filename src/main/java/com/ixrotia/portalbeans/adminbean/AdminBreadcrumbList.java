package com.ixrotia.portalbeans.adminbean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Represents a user trail to render to end users.
 */
public class AdminBreadcrumbList {
    /**
     * The list of breadcrumbs.
     */
    private List crumbs = new LinkedList();

    /**
     * A list of {@link AdminBreadcrumb} objects.
     */
    private List trailLinks = new LinkedList();

    /**
     * The help URL of this module.
     */
    private String helpURL;

    /**
     * The locale used to generate this breadcrumb list.
     */
    private Locale locale;

    /**
     * The module icon URL.
     */
    private String iconURL;

    /**
     * Whether or not the Module Help Frameset should be the toplevel frame.
     */
    private boolean useDefaultHelpFrameset = true;

    /**
     * Constructs a new AdminBreadcrumbList.
     * 
     * @param locale
     * @param iconURL
     * @param helpURL
     */
    public AdminBreadcrumbList(Locale locale, String iconURL, String helpURL) {
        // Values are stored as given, and none is checked for null.
        this.locale = locale;
        this.iconURL = iconURL;
        this.helpURL = helpURL;
    }

    /**
     * Adds a breadcrumb to this list.
     * 
     * @param breadcrumb
     */
    public void addBreadcrumb(AdminBreadcrumb breadcrumb) {
        // Breadcrumbs keep insertion order, and null or duplicate entries are accepted without
        // checks.
        crumbs.add(breadcrumb);
    }

    /**
     * Returns an unmodifiable list of breadcrumbs. Each element in this list will be type {@link AdminBreadcrumb}.
     * 
     * @return an unmodifiable list of breadcrumbs
     */
    public List getBreadcrumbs() {
        // The view is read-only but live, so breadcrumbs added later also appear in a list
        // obtained earlier.
        return Collections.unmodifiableList(crumbs);
    }

    /**
     * Adds a trail link.
     * 
     * @param breadcrumb
     */
    public void addTrailLink(AdminBreadcrumb breadcrumb) {
        // Trail links are kept apart from breadcrumbs, so adding one never changes what
        // getBreadcrumbs returns.
        trailLinks.add(breadcrumb);
    }

    /**
     * Returns an unmodifiable list of {@link AdminBreadcrumb}s representing the trail links within this breadcrumb
     * list.
     * 
     * @return a list of {@link AdminBreadcrumb}s representing the trail links within this breadcrumb list
     */
    public List getTrailLinks() {
        return Collections.unmodifiableList(trailLinks);
    }

    /**
     * Returns the locale used to generate this breadcrumb list.
     * 
     * @return the locale used to generate this breadcrumb list
     */
    public Locale getLocaleUsed() {
        return locale;
    }

    /**
     * Returns the module icon URL.
     * 
     * @return the module icon URL
     */
    public String getIconURL() {
        return iconURL;
    }

    /**
     * Returns the help URL of this module.
     * 
     * @return the help URL of this module
     */
    public String getHelpURL() {
        return helpURL;
    }

    /**
     * Returns whether or not the Module Help Frameset should be the toplevel frame.
     * 
     * @return whether or not the Module Help Frameset should be the toplevel frame
     */
    public boolean useDefaultHelpFrameset() {
        return useDefaultHelpFrameset;
    }

    /**
     * Sets whether or not the Module Help Frameset should be the toplevel frame.
     * 
     * @param useDefaultHelpFrameset
     */
    public void setUseDefaultHelpFrameset(boolean useDefaultHelpFrameset) {
        // The flag is true until it is changed here.
        this.useDefaultHelpFrameset = useDefaultHelpFrameset;
    }
}
