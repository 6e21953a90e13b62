package com.ixrotia.portalbeans.adminbean;

/**
 * One entry of a module's {@link AdminMenu}: its title and the URL it leads to.
 */
public class AdminMenuItem {
    private String title;

    private String url;

    public AdminMenuItem(String title, String url) {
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
