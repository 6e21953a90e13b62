package com.ixrotia.template;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.Describable;
import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.repository.DeeplyRecursivelyShareableRepositoryElement;
import com.ixrotia.uid.internal.DuplicationManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Super class that defines the expected behavior of the a Template.
 * Use this class to return the Templates maintained by the system.
 * The template contains the style and the header for the different parts of the page.
 * Many pages will typically share the same template.
 *
 */
public abstract class Template implements Describable, DeeplyRecursivelyShareableRepositoryElement, DuplicationManager, Permissionable, ListGenerator, SearchFilterGenerator, SortSpecificationGenerator
{

	private static final LogWrapper LOG;

	public static final String TEMPLATE_CLASS_IDENTIFIER =
		"epi:template:epi";

	/**
	 * The id of this template.
	 */
	protected String id;

	/**
	 * The human-set "friendly" identifier of the template.
	 */
	protected String friendlyID;

	/**
	 * The title of the template.
	 */
	protected String title;

	/**
	 * Essay describing the template.
	 */
	protected String description;

	/**
	 * The template type.
	 */
	protected String templateType;

	/**
	 * The template header.
	 */
	protected String templateHeader;

	/**
	 * ID of owner of this template.
	 */
	protected int ownerID = -1;

	/**
	 * Returned by allowsGuestAccess except for the TEAMSPACE_PICKER template.
	 */
	protected boolean allowsGuestAccess = false;

	/**
	 * Date created.
	 */
	protected Date createdDate;

	protected String formattedCreatedDate;

   	protected boolean systemSecondaryPageType = false;

   	/**
   	 * Style maps read by getStyleByID and getStyleByFriendlyID.
   	 */
   	protected Map idStyles = new DipolarMap(new HashMap(), new HashMap());

   	protected Map friendlyIDStyles = new DipolarMap(new HashMap(), new HashMap());

	/**
	 * Load all styles for this template into the cache.
	 */
	protected abstract void loadAllStyles();

	/**
	 * Returns the Unique identifier of this <code>Template</code> object.
	 *
	 * @return the template unique identifier.
	 */
	public String getID()
	{
		// Logs a warning on every call before delegating to getUID.
		LOG.warning("Template.getID: Deprecated and to be removed method is being used.");
		return getUID();
	}

	/**
	 * Returns the Unique identifier of this <code>Template</code> object.
	 *
	 * @return the template unique identifier.
	 */
	public String getUID()
	{
		return id;
	}

	/**
	 * Returns the friendly id of the <code>Template</code> object.
	 *
	 * @return the template friendly id.
	 */
	public String getFriendlyID()
	{
		return friendlyID;
	}

	/**
	 * Returns the title of the template.
	 *
	 * @return the title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Get the description.
	 *
	 * @return the description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Get a formated string representation of the creation date.
	 *
	 * @return the formated string representation of the creation date.
	 */
	public String getFormattedCreatedDate()
	{
		return formattedCreatedDate;
	}

	/**
	 * Get the creation date.
	 *
	 * @return the <code>Date</code> object representing the creation date.
	 */
	public Date getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * Always false for templates.
	 */
	public boolean hasEndUserPermissions()
	{
		return false;
	}

	/**
	 * Get the style with the specified id.
	 *
	 * @deprecated
	 * @param	id the id of the style.
	 *
	 * @return the style or null if not found.
	 */

	public Style getStyle( String id )
	{
		LOG.warning("Template.getStyle: Deprecated and to be removed method is being used.");
		return getStyleByID(id);
	}

	/**
	 * Retrieves the Style that matches the specified id (case sensitive).
	 *
	 * @param id the id of the style.
	 * @return The Style or null if none found.
	 */
	public Style getStyleByID( String id )
	{
		// A null id returns null without touching the map.
		return id != null ?  (Style) idStyles.get(id) : null;
	}

	/**
	 * Retrieves the default Style, as returned by
	 * <code>BrandingManager.getSystemPageContentStyle()</code> for this template.
	 *
	 * @return The default Style.
	 */
    public Style getDefaultStyle() {
    	// Resolved through BrandingManager on each call rather than read from the style maps.
    	return BrandingManager.getInstance().getSystemPageContentStyle(this, false);
    }

	/**
	 * Retrieves the Style that matches the specified friendly id.
	 *
	 * @param friendlyID the friendly id of the style.
	 * @return The Style or null if none found.
	 */
	public Style getStyleByFriendlyID( String friendlyID )
	{
		// A null friendly ID returns null without touching the map.
		return friendlyID != null ? (Style) friendlyIDStyles.get(friendlyID) : null;
	}



	/**
	 * Retrieves an Enumeration of all styles for this template.
	 *
	 * @return <code>Enumeration</code> of <code>Style</code> objects.
	 */
	public abstract Enumeration getAllStyles();

	/**
	 * @param	groupID the group ID.
	 * @param	pageID the page ID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */

	public Style getStyleByCascadingPrecedence( int groupID, String pageID )
	{
		// The Throwable puts the caller's stack in the log. The call always fails with a
		// RuntimeException.
		LOG.warning("Template.getStyleByCascadingPrecedence: Deprecated and to be removed method is being used.", new Throwable());
		throw new RuntimeException("Template.getStyleByCascadingPrecedence has been deprecated.");
	}

	/**
	 * @param	pageID the page ID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */
	public Style getGuestStyleByCascadingPrecedence( String pageID )
	{
		LOG.warning("Template.getGuestStyleByCascadingPrecedence: Deprecated and to be removed method is being used.", new Throwable());
		throw new RuntimeException("Template.getGuestStyleByCascadingPrecedence has been deprecated.");
	}

	/**
	 * @param groupID the groupID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */

	public Style getStylePerGroup( int groupID )
	{
		// Always throws a RuntimeException after logging.
		LOG.warning("Template.getStylePerGroup: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getStylePerGroup has been deprecated.");
	}

	/**
	 * @param pageID the page ID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */
	public Style getGuestStylePerPage( String pageID )
	{
		LOG.warning("Template.getGuestStylePerPage: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getGuestStylePerPage has been deprecated.");
	}

	/**
	 * @param pageID the page ID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */

	public Style getStylePerPage( String pageID )
	{
		LOG.warning("Template.getStylePerPage: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getStylePerPage has been deprecated.");
	}

	/**
	 * @param pageID the page ID.
	 * @param groupID the group ID.
	 *
	 * @deprecated
	 * @return the style or null if not found.
	 */
	public Style getStylePerPagePerGroup( String pageID, int groupID )
	{
		LOG.warning("Template.getStylePerPagePerGroup: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getStylePerPagePerGroup has been deprecated.");
	}

	protected PermissionContext createPermissionContext() {
		LOG.warning("Template.createPermissionContext: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.createPermissionContext has been deprecated.");
	}

	/**
	 * @deprecated
	 * @param styleID
	 */
	public Enumeration getPagesThatUseStyle(String styleID) {
		LOG.warning("Template.getPagesThatUseStyle: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getPagesThatUseStyle has been deprecated.");
	}

	/**
	 * @deprecated
	 * @param styleID
	 */
	public Enumeration getGroupsThatUseStyle(String styleID) {
		LOG.warning("Template.getGroupsThatUseStyle: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Template.getGroupsThatUseStyle has been deprecated.");
	}
	
	/**
	 * The TEAMSPACE_PICKER template never allows guest access.
	 *
	 * @return whether this template would be available (TRUE) for guests, or not (FALSE)
	 */
	public boolean allowsGuestAccess() {
		// The friendly ID must be non-null here. "TEAMSPACE_PICKER", in any letter case, always
		// denies guest access whatever the field holds.
		if (this.getFriendlyID().equalsIgnoreCase("TEAMSPACE_PICKER")) {
			return false;
		}
		return this.allowsGuestAccess;
	}
	
	/**
	 * Filter returned by getSearchFilter for listing styles by keyword.
	 */
	public static class StyleSearchFilter implements SearchFilter {
		String searchTerm;
		String searchProperty;
		
		public StyleSearchFilter(String searchTerm, String searchProperty) {
			this.searchTerm = searchTerm;
			this.searchProperty = searchProperty;
		}
		public String getSearchTerm() {
			return searchTerm;
		}
		public String getSearchProperty() {
			return searchProperty;
		}
		/**
		 * A non-Style object is logged and rejected. A null or empty search term accepts every
		 * style. Otherwise the lowercased term must occur in the lowercased title or description,
		 * with null fields treated as empty. Example: "Blue" matches the title "Dark blue theme".
		 */
		public boolean accept(Object obj) {
			boolean accept = false;
			try {
				Style style = (Style) obj;
				if (!StringUtils.isEmpty(searchTerm)) {
					String caseInsensitiveSearchTerm = searchTerm.toLowerCase();
					String title = style.getTitle();
					if(title != null) {
						title = title.toLowerCase();
					} else {
						title = "";
					}
					String description = style.getDescription();
					if(description != null) {
						description = description.toLowerCase();
					} else {
						description = "";
					}
					accept = title.indexOf(caseInsensitiveSearchTerm) >= 0 || description.indexOf(caseInsensitiveSearchTerm) >= 0;
				} else {
					accept = true;
				}
			}catch (ClassCastException e) {
				LOG.error(new StringBuffer().append("Template$StyleSearchFilter.accept: Unable to cast Object, ").append(obj).append(", to a Style instance.").toString(), e);
			}
			return accept;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixrotia.common.listgenerator.SortSpecificationGenerator#getSortSpecification(java.lang.String, boolean)
	 */
	public SortSpecification getSortSpecification(String sortField, boolean ascending) {
		return new SQLSortSpecification(sortField, ascending, 1);
	}
	/* (non-Javadoc)
	 * @see com.ixrotia.common.listgenerator.filter.SearchFilterGenerator#getSearchFilter(java.lang.String, java.lang.String)
	 */
	public SearchFilter getSearchFilter(String keywords,String otherParam) {
		return new StyleSearchFilter(keywords,otherParam);
	}

	/**
  	 * Indicates whether this is a system secondary page type template.
     */
    public boolean isSystemSecondaryPageType() {
    	return systemSecondaryPageType;
    }
	static Class templateClass;
	static {
		// LOG is final and is assigned once here, at class load. classForName turns
		// ClassNotFoundException into an Error, which a static initializer may throw.
		LOG = new LogWrapper(
			(templateClass == null)
				? (templateClass = classForName("com.ixrotia.template.Template"))
				: templateClass,
			"com.ixrotia.template");
	}

	/**
	 * Used by the static block above. A static method may be declared after the initializer that
	 * calls it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
