package com.ixrotia.common.website;

/**
 * The image a MenuItemNode shows for one state: the web path and size of the menu item's image.
 */
public class MenuItemNodeImage {

    private final int state;
    private final String webFilePath;
    private final int width;
    private final int height;

    public MenuItemNodeImage(int state, String webFilePath, int width, int height) {
        this.state = state;
        this.webFilePath = webFilePath;
        this.width = width;
        this.height = height;
    }

    public int getState() {
        return state;
    }

    public String getWebFilePath() {
        return webFilePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
