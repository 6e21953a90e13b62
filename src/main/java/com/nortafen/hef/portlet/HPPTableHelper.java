/*
 * Supports table and list portlet modules by keeping a map from preference name to the bean class
 * that models a table's rows, plus one default class. Column display names are resolved from those
 * classes through JavaBeans introspection. The target page is stored in the session under a key
 * built from the namespace. Edit and admin actions are sent to a reset or a save handler,
 * depending on the request's "Reset" parameter. The display and sort flags are plain state for
 * callers. The preference overrides run the parent's work first, then update column preferences if
 * cpUtil has been assigned.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.portlet.preferences.ColumnPreferencesUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/*
 * Provides specific helper capabilities for the table and list modules.
 */
public class HPPTableHelper extends PortalModuleHelper implements ColumnPreferencesHelperI
{
    public final String TARGET_URL = "TargetURL"; //NOI18N
    public static final String DEFAULT_TARGET_PAGE = "Results"; //NOI18N
    public static final String TARGET_PAGE_PROPERTY_NAME = "DEFAULT_TARGET_PAGE"; //NOI18N
    /**
     * The constructor replaces this plain value with a namespaced key, so it is only seen before
     * construction finishes.
     */
    public String TARGET_PAGE_SESSION_NAME = "targetPage"; //NOI18N
    /**
     * Stays "ColumnModel" until setNamespace runs; after that it becomes the namespace followed by
     * "_ColumnModel".
     */
    public String SESSION_NAME_COLUMN_MODEL = "ColumnModel"; //NOI18N
    /**
     * Null unless a caller assigns it; setPreferences and resetPreferences skip the column step
     * while it is null.
     */
    public ColumnPreferencesUtil cpUtil;

    public String selectedPreference = ""; //NOI18N
    public String COLUMN_PREFERENCES_ANCHOR_NAME = ""; //NOI18N

    private PortletMode mPortletMode;
    private Class theClass;
    /**
     * Keys are preference names and values are row classes; setTableClass stores its single class
     * under the empty-string key.
     */
    private HashMap classMap;
    private String[] nonSortableColumns;
    private boolean displayTarget = true;
    private boolean needSort = true;
    private boolean displayAdminTarget = false;
    private boolean needAdminSort = false;

    private static Logger mLogger 
                = Logger.getLogger(HPPTableHelper.class.getName());

    public HPPTableHelper(GenericPortlet portlet,
        PortletRequest request, PortletResponse response)
    {
        super(portlet, request, response);
        // The mode is read once here, and getPortletMode returns this captured value rather than
        // asking the request again.
        this.mPortletMode = request.getPortletMode();
        // Each helper keys its target page by its own namespace, for example "ns" gives "ns_targetPage".
        TARGET_PAGE_SESSION_NAME = getNamespace() + "_targetPage";
        // Namespaced the same way as the target page key, for example "ns" gives "ns_columnprefs".
        this.COLUMN_PREFERENCES_ANCHOR_NAME = getNamespace() + "_columnprefs";
    }

    public String getTargetPage()
    {
        // The page is resolved in order from the session, then the portlet's DEFAULT_TARGET_PAGE
        // init parameter, then "Results". With no session value and no init parameter, "Results"
        // is stored and returned.
        String targetPage = (String) getSessionValue(TARGET_PAGE_SESSION_NAME);

        if(targetPage == null)
        {
            targetPage = getPortlet().getInitParameter(TARGET_PAGE_PROPERTY_NAME);

            if(targetPage == null)
                targetPage = DEFAULT_TARGET_PAGE;

            // Storing the fallback means later calls in this session return the stored value
            // without reading the init parameter again.
            setTargetPage(targetPage);
        }

        return targetPage;
    }

    public void setTargetPage(String pageName)
    {
        putSessionValue(TARGET_PAGE_SESSION_NAME, pageName);
    }

    public void setTableClass(Class c)
    {
        this.theClass = c;
        // Replaces any earlier map, so getPreferenceNames then returns exactly one name, the empty
        // string.
        this.classMap = new HashMap();
        this.classMap.put("",c);  //NOI18N
    }

    public void setTableClassMap(HashMap map)
    {
        // The map reference is kept as given, so later changes the caller makes to it are seen
        // here. The default class changes only when the map has exactly one entry; otherwise it
        // keeps its previous value, which may be null.
        this.classMap = map;
       
        // set the default classs if
        // one if not specified.
        if(this.classMap != null && this.classMap.size() == 1)
        {
           String[] keys = getPreferenceNames();
           if (keys != null && keys.length == 1)
               this.theClass = (Class) classMap.get(keys[0]);
        }
    }

    public Class getTableClass()
    {
        return theClass;
    }

    public String[] getPreferenceNames()
    {
        // Returns null rather than an empty array when the map is null or empty. The names come in
        // the map's iteration order, which a plain HashMap does not fix.
        String[] names = null;
        if (classMap != null && classMap.size() > 0)
        {
            names = new String[classMap.size()];
            Set st = classMap.keySet();
            Iterator it = st.iterator();
            int index = 0;
            while (it.hasNext())
            {
                // A key that is not a String makes this cast throw ClassCastException.
                names[index] = (String)it.next();
                index++;
            }
        }
        return names;
    }

    public HashMap getTableClassMap()
    {
        return this.classMap;
    }

    public Class getTableClass(String name)
    {
        Class c = null;
        // A null name selects the default class, and a name missing from the map gives null. The
        // empty-string key is looked up like any other name, so it is not treated as null.
        if (name == null)
            c = getTableClass();
        else
        {
            if (classMap != null)
               c = (Class) classMap.get(name);
        }
        return c;
    }

    protected String getDisplayName(String name)
    {
       return getDisplayName(name, null);
    }

    protected String getDisplayName(String fieldName, String prefName)
    {
        String display_name = fieldName;

        try {
            // When no class resolves, the field name is returned unchanged and no introspection
            // happens.
            if(getTableClass(prefName) != null) {
                    BeanInfo beanInfo = Introspector.getBeanInfo(getTableClass(prefName));

                    // The descriptor's display name falls back to the property name unless the
                    // class's BeanInfo sets one.
                    PropertyDescriptor pd = getPropertyDescriptor(fieldName,beanInfo.getPropertyDescriptors());

                    if(pd !=null)
                        display_name = pd.getDisplayName();
                    else
                        display_name = fieldName;
            }
        } catch (java.beans.IntrospectionException ex)   {
            // On failure the error is logged and the plain field name is returned.
            mLogger.log(Level.SEVERE,"IntrospectionException has been thrown in getDisplayName() " + 
                                        ex.getLocalizedMessage());
        }

        return display_name;
    }

    public boolean displayTargets()
    {
        return this.displayTarget;
    }

    public boolean displayAdminTargets()
    {
        return this.displayAdminTarget;
    }

    public void setDisplayTarget(boolean display)
    {
        this.displayTarget = display;
    }

    public void setDisplayAdminTarget(boolean display)
    {
        this.displayAdminTarget = display;
    }

    public boolean needSort()
    {
        return this.needSort;
    }

    public boolean needAdminSort()
    {
        return this.needAdminSort;
    }

    public void setNeedSort(boolean need)
    {
        this.needSort = need;
    }

    public void setNeedAdminSort(boolean need)
    {
        this.needAdminSort = need;
    }

    /** Get a property descriptor for the specified property from the array */
    protected PropertyDescriptor getPropertyDescriptor(String propertyName,PropertyDescriptor[] descriptors)
    {
        boolean found = false;
        PropertyDescriptor pd = null;

        // Linear, case-sensitive scan that stops at the first descriptor whose name matches;
        // descriptors must not be null.
        for(int index=0;!found && index < descriptors.length;index++)
        {
            if(descriptors[index].getName().equals(propertyName))
            {
                found = true;
                pd = descriptors[index];
            }
        }

        return pd;
    }

    /** Get a list of the columns the are not sortable  */
    public String[] getNonSortableColumns()
    {
        return this.nonSortableColumns;
    }

    public void setNonSortableColumns(String[] columns)
    {
        this.nonSortableColumns = columns;
    }

    public PortletPreferences getDefaultColumnPreferences()
    {
        PortletPreferences pi = null;

        try{
            // Builds preferences with no columns added. Any exception is logged and null is
            // returned.
            ColumnPreferences cp = new ColumnPreferences(getPreferences());
            pi = cp.getPreferences();
        } catch(Exception ex){
            mLogger.log(Level.WARNING,"Exception has been thrown when creating default ColumnPreferences " + ex.getLocalizedMessage());
        }

        return pi;
    }

    protected void setNamespace(String np)
    {
    	super.setNamespace(np);
    	// Only the column-model key follows a new namespace; the target page key keeps the value
    	// set in the constructor.
    	SESSION_NAME_COLUMN_MODEL = np + "_ColumnModel";
    }
    
    public PortletMode getPortletMode(){
    	
    	return this.mPortletMode;
    }

    public void doProcessEdit(ActionRequest request, ActionResponse response)
    throws PortalModuleException {
        try {
            // Only the exact value "YES" resets; a missing or different value saves. Any exception
            // from either path is wrapped in PortalModuleException.
            if (request.getParameter("Reset") != null && //NOI18N
                    request.getParameter("Reset").equals("YES")) //NOI18N
                doEditReset(request, response);
            else
                doEditSave(request, response);
        } catch (Exception e) {
            throw new PortalModuleException(e);
        }
    }

    public void doProcessAdmin(ActionRequest request, ActionResponse response)
    throws PortalModuleException {
        try {
            if (request.getParameter("Reset") != null && //NOI18N
                    request.getParameter("Reset").equals("YES")) //NOI18N
                doAdminReset(request, response);
            else
                doAdminSave(request, response);
        } catch (Exception e) {
            throw new PortalModuleException(e);
        }
    }

    public void setPreferences()
    {
    	// The parent saves first, then the column preferences are written.
    	super.setPreferences();
    	
        if(cpUtil != null)
                cpUtil.setColumnPreferences();
    }

    public void resetPreferences()
    {
    	// Same order as setPreferences: the parent resets before the column preferences do.
    	super.resetPreferences();

        if(cpUtil != null)
                cpUtil.reset();
    }
    
}
