package com.ixrotia.portalbeans.adminbean;

/**
 * One step of a module's trail in an {@link AdminBreadcrumbList}: its title and the URL it leads to.
 */
public class AdminBreadcrumb {
    private String title;

    private String url;

    public AdminBreadcrumb(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }
}
