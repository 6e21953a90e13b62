/*
 * Base for portal table modules: it resolves the page that table links target, keeps the bean
 * class (or a map of preference names to classes) whose properties back the columns, and turns
 * property names into display names through JavaBeans introspection. Target page and sort state
 * live in the session, so they persist across requests for the same user, while the sort and
 * target display flags are plain fields that callers set. Display-name lookup introspects the
 * class that setTableClass or setTableClassMap stored.
 */
package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.SortColumnModel;
import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.portal.preferences.ColumnPreferencesUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

public class HPPTableModule extends HPPModule implements ColumnPreferencesModuleI {
	public static final String DEFAULT_TARGET_PAGE = "Results";
	public static final String TARGET_PAGE_PROPERTY_NAME = "DEFAULT_TARGET_PAGE";
	/**
	 * Reset in the constructor to a key prefixed with the module's namespace, so modules on one
	 * page keep separate target pages.
	 */
	public String TARGET_PAGE_SESSION_NAME = "targetPage";
	public String SESSION_NAME_COLUMN_MODEL = this.getNamespace()
			+ "_ColumnModel";
	public ColumnPreferencesUtil cpUtil;
	public String selectedPreference = "";

	public String COLUMN_PREFERENCES_ANCHOR_NAME = "";

	private Class theClass;
	private HashMap classMap;

	private String[] nonSortableColumns;

	private boolean displayTarget = true;

	private boolean needSort = true;

	private boolean displayAdminTarget = false;

	private boolean needAdminSort = false;

	private static Logger mLogger = Logger
			.getLogger(HPPPatientTableModule.class.getName());

	public HPPTableModule(PortalModuleBean bean,
			PortalPageContext portalPageContext, String jspFilename) {
		super(bean, portalPageContext, jspFilename);
		TARGET_PAGE_SESSION_NAME = getNamespace() + "_targetPage";
		COLUMN_PREFERENCES_ANCHOR_NAME = getNamespace() + "_columnprefs";
	}

	/**
	 * A value found in the bean or the default is written back to the session, so later calls read
	 * it from there and no longer consult the bean.
	 */
	public String getTargetPage() {
		// first check the session
		String targetPage = (String) getSessionValue(TARGET_PAGE_SESSION_NAME);
		// then check the bean
		if (targetPage == null) {
			targetPage = getBean().getProperty(
					TARGET_PAGE_PROPERTY_NAME);
			// finally, default to "Results"
			if (targetPage == null)
				targetPage = DEFAULT_TARGET_PAGE;
			setTargetPage(targetPage);
		}

		return targetPage;
	}

	public void setTargetPage(String pageName) {
		putSessionValue(TARGET_PAGE_SESSION_NAME, pageName);
	}

	public void setTableClass(Class c) {
		this.theClass = c;
		// The single class is stored under the empty-string key, so name-based lookups and
		// getPreferenceNames see exactly one entry.
		classMap = new HashMap();
		classMap.put("", c);
	}

	public Class getTableClass() {
		return theClass;
	}

	public void setTableClassMap(HashMap map) {
		this.classMap = map;
		// This assumes there is only one class in the hashmap hence, 0 index
		if (classMap != null && classMap.size() == 1) {
			String[] keys = getPreferenceNames();
			// With one map entry, getPreferenceNames returns its one key, which picks out the
			// table class; maps of any other size leave the previous class in place.
			if (keys != null && keys.length == 1) {
				theClass = (Class) classMap.get(keys[0]);
			}
		}
	}

	/**
	 * Returns the map's keys in HashMap iteration order, which is unspecified, or null rather than
	 * an empty array when the map is null or empty.
	 */
	public String[] getPreferenceNames() {
		String[] names = null;
		if (classMap != null) {
			if (classMap.size() > 0) {
				names = new String[classMap.size()];
				Iterator it = classMap.keySet().iterator();
				int index = 0;
				while (it.hasNext()) {
					names[index] = (String) it.next();
					index++;
				}
			}
		}
		return names;
	}

	public HashMap getTableClassMap() {
		return classMap;
	}

	public Class getTableClass(String name) {
		Class c = null;
		// A null name selects the single table class, while a name missing from the map, or a null
		// map, gives null.
		if (name == null) {
			c = getTableClass();
		} else {
			if (classMap != null) {
				c = (Class) classMap.get(name);
			}
		}
		return c;
	}

	protected String getDisplayName(String fieldName, String prefName) {
		String display_name = "";
		try {
			BeanInfo beanInfo = Introspector
					.getBeanInfo(getTableClass(prefName));
			PropertyDescriptor pd = getPropertyDescriptor(fieldName, beanInfo
					.getPropertyDescriptors());
			// A property the class lacks falls back to the field name itself, while an
			// introspection failure leaves the empty string as the result.
			if (pd != null)
				display_name = pd.getDisplayName();
			else
				display_name = fieldName;
		} catch (IntrospectionException ex) {
			mLogger.log(Level.SEVERE,
					"IntrospectionException has been thrown in getDisplayName() "
							+ ex.getLocalizedMessage());
		}
		return display_name;
	}

	public boolean displayTargets() {

		return displayTarget;
	}

	public boolean displayAdminTargets() {
		return displayAdminTarget;
	}

	public void setDisplayTarget(boolean display) {
		this.displayTarget = display;
	}

	public void setDisplayAdminTarget(boolean display) {
		this.displayAdminTarget = display;
	}

	public boolean needSort() {
		return needSort;
	}

	public boolean needAdminSort() {
		return needAdminSort;
	}

	public void setNeedSort(boolean need) {
		this.needSort = need;
	}

	public void setNeedAdminSort(boolean need) {
		this.needAdminSort = need;
	}

	/**
	 * Sorts a table of this module through its column model: by the column that the page's
	 * <namespace>sortTable(column) posts in <namespace>sortColumn, the same column again turning the
	 * order, else as the session's last sort of the table left it.
	 */
	public void sortTable(SortColumnModel columnModel) {
		// The session holds {column, 1 for ascending or 0 otherwise}; for example {3, 1} restores
		// column 3 ascending before any posted column applies.
		int[] sort = (int[]) getSessionValue("sort");
		if (sort != null) {
			columnModel.setSortColumn(sort[0]);
			columnModel.setAscending(sort[1] == 1);
		}
		String column = getParameter(getQName("sortColumn"), false, false, "");
		// A non-numeric sortColumn makes Integer.parseInt throw NumberFormatException out of this
		// method.
		if (column.length() > 0)
			columnModel.setSortColumn(Integer.parseInt(column));
		// The resulting state is saved back so the next request starts from it.
		putSessionValue("sort", new int[] {columnModel.getSortColumn(), columnModel.isAscending() ? 1 : 0});
	}

	protected String getDisplayName(String name) {
		return getDisplayName(name, null);

	}

	protected PropertyDescriptor getPropertyDescriptor(String propertyName,
			PropertyDescriptor[] descriptors) {
		boolean found = false;
		int index = 0;
		PropertyDescriptor pd = null;
		// Linear search that stops at the first descriptor whose name matches exactly, returning
		// null if none does.
		while (!found && index < descriptors.length) {
			if (descriptors[index].getName().equals(propertyName)) {
				found = true;
				pd = descriptors[index];
			}
			index++;
		}
		return pd;
	}

	public String[] getNonSortableColumns() {
		return nonSortableColumns;
	}

	public void setNonSortableColumns(String[] columns) {
		this.nonSortableColumns = columns;
	}

	public PortletPreferences getDefaultColumnPreferences() {
		PortletPreferences pp = null;
		try {
			// Any exception is logged as a warning and null is returned, so callers must handle a
			// null preferences object.
			ColumnPreferences cp = new ColumnPreferences(getPreferences());
			pp = cp.getPreferences();
		} catch (Exception ex) {
			mLogger.log(Level.WARNING,
					"Exception has been thrown when creating default ColumnPreferences "
							+ ex.getLocalizedMessage());
		}
		return pp;
	}

}
