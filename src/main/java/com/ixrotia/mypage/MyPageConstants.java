/*
 * Holds the string identifiers for the MyPages feature: secondary page names, style and module
 * names, i18n keys, and menu IDs and titles. It also holds a read-only collection of every
 * secondary page name.
 */
package com.ixrotia.mypage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Constants for the MyPage mechanism.
 */
public class MyPageConstants
{

    // Secondary Pages 
    public static final String MYPAGES_DISPLAY = "MY_PAGES_DISPLAY";
    public static final String MYPAGES_MAXIMIZE = "MY_PAGES_MAXIMIZE";
    public static final String MYPAGES_RAW = "MY_PAGES_RAW";
    public static final String MYPAGES_SOLO = "MY_PAGES_SOLO";
    public static final String MYPAGES_PREVIEW = "MY_PAGES_PREVIEW_CONTENT";
    public static final String MYPAGES_MANAGE = "MY_PAGES_MANAGE";
    public static final String MYPAGES_OPTIONS = "MY_PAGES_OPTIONS";
    public static final String MYPAGES_ADD = "MY_PAGES_ADD";
    public static final String MYPAGES_MOVE = "MY_PAGES_MOVE";
    public static final String MYPAGES_CHOOSE = "MY_PAGES_CHOOSE";
    public static final String MYPAGES_PLACE = "MY_PAGES_PLACE";

    // Style and Modules Names
    public static final String MYPAGES_NAVIGATION = "my_pages_navigation";
    public static final String MYPAGES_CONTROLS = "my_pages_controls";
    public static final String MYPAGES_LIST = "enduser_mypages_list";

    // display page module title and i18n key
    public static final String MYPAGES_I18N_KEY =   "mypages";
    /**
     * The menu ID reuses the display secondary page name, so the menu entry and that page share
     * one identifier.
     */
    public static final String MYPAGES_MENU_ID = MYPAGES_DISPLAY;
    public static final String MYPAGES_MENU_TITLE = "My Pages";

    // manage menu/page i18n keys
    public static final String MYPAGES_MANAGE_I18N_KEY =   "mypagesmanage";
    /**
     * Likewise, the manage menu ID is the manage secondary page name.
     */
    public static final String MYPAGES_MANAGE_MENU_ID = MYPAGES_MANAGE;
    public static final String MYPAGES_MANAGE_MENU_TITLE = "Manage My Pages";

    /**
     * Holds all eleven secondary page names, listed in a different order from their declarations.
     * The unmodifiable wrapper makes add or remove calls throw UnsupportedOperationException.
     */
    public static final Collection MYPAGES_ALL_SECONDARY_PAGES = 
        Collections.unmodifiableCollection(Arrays.asList(new String[] 
            {MYPAGES_DISPLAY, MYPAGES_MAXIMIZE, MYPAGES_RAW, MYPAGES_SOLO, MYPAGES_PREVIEW, MYPAGES_MANAGE,
			 MYPAGES_ADD, MYPAGES_CHOOSE, MYPAGES_PLACE, MYPAGES_OPTIONS, MYPAGES_MOVE}));
}
