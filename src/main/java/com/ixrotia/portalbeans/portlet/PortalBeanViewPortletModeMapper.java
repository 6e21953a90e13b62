/*
 * Maps portal bean view ids to portlet modes and back. The static initializer builds both maps
 * once: first the forward map from a fixed list of view ids, then the reverse map by grouping
 * those ids under their mode. The reverse map reads the forward one, so the two assignments must
 * stay in this order. Unknown keys fall back rather than fail: an unmapped view id gives VIEW, and
 * an unmapped mode gives an empty set.
 */
package com.ixrotia.portalbeans.portlet;

import com.garderen.portal.portlet.external.PortletMode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PortalBeanViewPortletModeMapper
{
    private static final Map beanViewPortletModeMap;
    private static final Map portletModeBeanViewIdsMap;

    private PortalBeanViewPortletModeMapper()
    {
    }

    /**
     * Sixteen ids: two map to EDIT, two to CONFIG, and the other twelve to VIEW.
     */
    private static Map populateMapForBeanViews()
    {
        Map vPortletModeMap = new HashMap();

        vPortletModeMap.put("MY_PORTAL_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("USER_BEAN_EDIT_VIEW", PortletMode.EDIT);
        vPortletModeMap.put("USER_BEAN_EDIT_PROCESS_VIEW", PortletMode.EDIT);

        vPortletModeMap.put("ADMIN_BEAN_EDIT_VIEW", PortletMode.CONFIG);
        vPortletModeMap.put("ADMIN_BEAN_EDIT_PROCESS_VIEW", PortletMode.CONFIG);

        vPortletModeMap.put("MY_LAYOUT_VIEW", PortletMode.VIEW);
        vPortletModeMap.put("MY_LAYOUT_PROCESS_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("RESULT_SET_VIEW", PortletMode.VIEW);
        vPortletModeMap.put("RESULT_PROCESS_VIEW", PortletMode.VIEW);
        vPortletModeMap.put("FRAME_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("GENERIC_VIEW", PortletMode.VIEW);
        vPortletModeMap.put("GENERIC_PROCESS_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("REDIRECT_VIEW", PortletMode.VIEW);
        vPortletModeMap.put("RAW_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("SECURE_RAW_VIEW", PortletMode.VIEW);

        vPortletModeMap.put("BINARY", PortletMode.VIEW);

        return vPortletModeMap;
    }

    /**
     * Inverts the forward map into mode to set of ids; for example, EDIT collects
     * USER_BEAN_EDIT_VIEW and USER_BEAN_EDIT_PROCESS_VIEW. The put stores a newly made set and
     * harmlessly repeats for an existing one.
     */
    private static Map populateMapForPortletModes()
    {
        Map vBeanViewIdsMap = new HashMap();
        Iterator it = beanViewPortletModeMap.entrySet().iterator();

        while (it.hasNext())
        {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            String vKey = (String) entry.getKey();
            PortletMode vValue = (PortletMode) entry.getValue();

            Collection vSet = (Collection) vBeanViewIdsMap.get(vValue);
            if (vSet == null)
            {
                vSet = new HashSet();
            }
            if (vKey != null)
            {
                vSet.add(vKey);
            }

            vBeanViewIdsMap.put(vValue, vSet);
        }

        return vBeanViewIdsMap;
    }

    /**
     * Null is rejected; any id not in the table, including one that differs only in letter case,
     * is treated as VIEW.
     */
    public static PortletMode getPortletModeForViewId(String viewId)
    {
        PortletMode vPortletMode = null;
        if (viewId == null)
        {
            throw new IllegalArgumentException("NO PORTLET MODE FOR NULL PORTALBEAN VIEW");
        }

        vPortletMode = (PortletMode) beanViewPortletModeMap.get(viewId);
        if (vPortletMode == null)
        {
            vPortletMode = PortletMode.VIEW;
        }

        return vPortletMode;
    }

    /**
     * For a mapped mode, the set returned is the one held in the static map, not a copy; an
     * unmapped mode gets the immutable empty set.
     */
    public static Collection getPortalBeanViewIdsForPortletMode(PortletMode portletMode)
    {
        Collection vSet = null;

        if (portletMode == null)
        {
            throw new IllegalArgumentException("NO PORTALBEAN VIEW FOR NULL PORTLET MODE");
        }

        vSet = (Collection) portletModeBeanViewIdsMap.get(portletMode);
        if (vSet == null)
        {
            vSet = Collections.EMPTY_SET;
        }

        return vSet;
    }

    static
    {
        beanViewPortletModeMap = populateMapForBeanViews();
        portletModeBeanViewIdsMap = populateMapForPortletModes();
    }
}
