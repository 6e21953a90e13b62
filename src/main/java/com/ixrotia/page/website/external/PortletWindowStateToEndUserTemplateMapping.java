/*
 * Translates a portlet window state into the name of the page template used to render the end user
 * page, through one shared instance backed by a static table filled once at class load. Callers
 * can test a state with containsWindowState before calling getTemplateID, which throws for null or
 * unlisted states.
 */
package com.ixrotia.page.website.external;

import com.garderen.portal.portlet.external.PortletWindowState;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping of portlet WindowStates to AST Page Template names.
 * 
 */

public class PortletWindowStateToEndUserTemplateMapping {

    private static final PortletWindowStateToEndUserTemplateMapping singletonInstance = 
        new PortletWindowStateToEndUserTemplateMapping();
    private static final Map WINDOW_STATE_TO_PAGE_TEMPLATE_MAP;
    static {
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP = new HashMap();
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.MAXIMIZED, "MAXIMIZE");
        // MINIMIZED and NORMAL share PAGE, so minimizing a window keeps the ordinary page
        // template.
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.MINIMIZED, "PAGE");
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.NORMAL, "PAGE");
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.RAW, "RAW");
        WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.put(PortletWindowState.SOLO, "SOLO");
    }

    public static PortletWindowStateToEndUserTemplateMapping getInstance() {
        return singletonInstance;
    }

    public String getTemplateID(PortletWindowState portletWindowState) {
        if (portletWindowState == null) {
            throw new IllegalArgumentException("portletWindowState cannot be null");
        }
        // Checking first makes an unlisted state fail loudly instead of returning null.
        if (!WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.containsKey(portletWindowState)) {
            throw new IllegalArgumentException("Unsupported Window State");
        }

        return (String) WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.get(portletWindowState);
    }

    /**
     * Returns false for null or unlisted states rather than throwing.
     */
    public boolean containsWindowState(PortletWindowState portletWindowState) {
        return WINDOW_STATE_TO_PAGE_TEMPLATE_MAP.containsKey(portletWindowState);
    }

}
