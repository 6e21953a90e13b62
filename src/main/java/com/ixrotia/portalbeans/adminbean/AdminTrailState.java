package com.ixrotia.portalbeans.adminbean;

/**
 * Represents a module's trail state. A breadcrumb list is the only required component of the trail state; the
 * {@link AdminMenu}, {@link AdminSearch} and {@link AdminPagination} are optional.
 */
public class AdminTrailState {
    /**
     * The {@link AdminBreadcrumbList} maintained by this module.
     */
    private AdminBreadcrumbList breadcrumbs;

    /**
     * The {@link AdminMenu} maintained by this module at the current location, <code>null</code> if no menu is maintained.
     */
    private AdminMenu menu;

    /**
     * The {@link AdminSearch} maintained by this module at the current location, <code>null</code> if a Search
     * is not maintained.
     */
    private AdminSearch search;

    /**
     * The {@link AdminPagination} maintained by this module at the current location, <code>null</code> if a
     * pagination is not maintained.
     */
    private AdminPagination pagination;

    /**
     * Constructs a new AdminTrailState.
     * 
     * @param breadcrumbs
     */
    public AdminTrailState(AdminBreadcrumbList breadcrumbs) {
        // The breadcrumb list is the required part, yet it is not checked, so a null argument is
        // stored as null.
        this.breadcrumbs = breadcrumbs;
    }

    /**
     * Returns the AdminBreadcrumbList maintained by this module.
     * 
     * @return the AdminBreadcrumbList maintained by this module
     */
    public AdminBreadcrumbList getBreadcrumbs() {
        return breadcrumbs;
    }

    /**
     * Returns the AdminMenu maintained by this module at the current location, <code>null</code> if no menu is
     * maintained.
     * 
     * @return the AdminMenu maintained by this module at the current location, <code>null</code> if no menu is
     *         maintained
     */
    public AdminMenu getMenu() {
        // This is null until setMenu is called, meaning there is no menu at this location.
        return menu;
    }

    /**
     * Sets the AdminMenu maintained by this module at the current location.
     * 
     * @param menu
     */
    public void setMenu(AdminMenu menu) {
        // Passing null removes the menu again; setSearch and setPagination behave the same way.
        this.menu = menu;
    }

    /**
     * Returns the AdminSearch maintained by this module at the current location, <code>null</code> if a Search is
     * not maintained.
     * 
     * @return the AdminSearch maintained by this module at the current location, <code>null</code> if a Search is
     *         not maintained
     */
    public AdminSearch getSearch() {
        // This is null until setSearch is called, meaning there is no search at this location.
        return search;
    }

    /**
     * Sets the AdminSearch maintained by this module at the current location.
     * 
     * @param search
     */
    public void setSearch(AdminSearch search) {
        this.search = search;
    }

    /**
     * Returns the AdminPagination maintained by this module at the current location, <code>null</code> if a
     * pagination is not maintained.
     * 
     * @return the AdminPagination maintained by this module at the current location, <code>null</code> if a
     *         pagination is not maintained
     */
    public AdminPagination getPagination() {
        // This is null until setPagination is called, meaning there is no pagination at this
        // location.
        return pagination;
    }

    /**
     * Sets the AdminPagination maintained by this module at the current location.
     * 
     * @param pagination
     */
    public void setPagination(AdminPagination pagination) {
        this.pagination = pagination;
    }
}
