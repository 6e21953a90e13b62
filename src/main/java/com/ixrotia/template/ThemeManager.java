/*
 * Manages Theme objects, each stored as one association holding an id, friendly ID, title and
 * description inside a single association group, and keeps a time-to-live cache of Theme wrappers
 * keyed by UID. Creation writes the association, wraps it in a Theme, caches it, registers its UID
 * and sets up its localized bundle. Lookups by UID check the cache first, and every path that
 * turns an association into a Theme goes through getThemeByAssociation, which fills the cache. The
 * instance is a lazily created singleton that registers itself with UIDRegistry, so the registry
 * can fetch, delete and duplicate themes by UID. It also serves as a list generator that returns
 * title-sorted, filtered, paged theme lists.
 */
package com.ixrotia.template;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.association.AssociationGroupQuery;
import com.ixrotia.association.AssociationQuery;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.DuplicationManager;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

public class ThemeManager implements DuplicationManager, ListGenerator, SearchFilterGenerator, SortSpecificationGenerator {

	/**
	 * The logger's class comes from classForName and is stored in themeManagerClass, the same
	 * lazily filled field that getInstance locks on.
	 */
	private static final LogWrapper LOG = new LogWrapper(ThemeManager.themeManagerClass == null ? (ThemeManager.themeManagerClass = classForName("com.ixrotia.template.ThemeManager")) : ThemeManager.themeManagerClass, "com.ixrotia.template");

	/**
	 * Volatile so that the unlocked first check in getInstance sees either null or a fully
	 * constructed instance.
	 */
	static volatile ThemeManager manager = null;
	/**
	 * Used both as the friendly ID of the theme association group and as the name of the cache.
	 */
	private final static String MANAGER_UNIQUEID = "com.ixrotia.template.ThemeManager";

	protected final static String TEMPLATE = "com.ixrotia.template.Template";
	protected final static String FONT = "com.ixrotia.template.Font";
	protected final static String COLOR = "com.ixrotia.template.Color";

	/**
	 * These four key names are registered as key types when the group is created, and createTheme
	 * fills all four for each theme.
	 */
	protected final static String THEME_ID = "id";
	protected final static String THEME_FRIENDLYID = "friendlyID";
	protected final static String THEME_TITLE = "title";
	protected final static String THEME_DESCRIPTION = "description";
	protected final static String COMPONENT_TYPE = "componentType";
	protected final static String COMPONENT_ID = "componentID";

	/**
	 * Stays null when initializeAssociationGroups can neither find nor create the group. Every
	 * create, lookup and delete below goes through it.
	 */
	protected AssociationGroup themeManagerAssociationGroup = null;

	/**
	 * The cache for retrieved themes.
	 */
	protected Cache cache;

	private static final int cacheExpirationTime = 1200000; // = 20 minutes

	/**
	 * Gets the <code>ThemeManager</code> singleton.
	 */
	public static ThemeManager getInstance() {

		// The unlocked check avoids taking the lock once the instance exists. The second check
		// inside the lock stops two threads that both saw null from building two instances.
		if (manager == null) {

			Class c = (themeManagerClass == null ? (themeManagerClass = classForName("com.ixrotia.template.ThemeManager")) : themeManagerClass);
			synchronized (c) {

				if (manager == null) {

					manager = new ThemeManager();

				}
			}
		}

		return manager;
	}

	/**
	 * protected ctor
	 */
	protected ThemeManager() {

		// Runs before the cache is set up. If the JNDI lookup or cache creation fails, the error
		// is only logged and cache stays null.
		initializeAssociationGroups();

		try {

			PortalInitialContext jndiContext = new PortalInitialContext();
			CacheFactory factory = (CacheFactory) jndiContext.lookup(CacheFactory.CONTEXT_URI);

			try {

				// Entries expire after cacheExpirationTime. If a cache with this name already
				// exists, the existing one is fetched and shared instead.
				cache = factory.createCache(MANAGER_UNIQUEID, Collections.singletonList(new TimeToLiveStrategy(cacheExpirationTime)));

			} catch (CacheAlreadyExistsException caee) {

				cache = factory.getCache(MANAGER_UNIQUEID);

			}
		}

		catch (NamingException ne) {

			LOG.error("ThemeManager could not load cache factory", ne);

		}

		catch (CacheException ce) {

			LOG.error("ThemeManager could not define a cache", ce);

		}

		//Register self as UID manager after initializing.
		UIDRegistry.getInstance().registerUIDManager(this);

	}

	/**
	 * Get object by unique ID.  Unique ID can be for Theme.
	 */
	public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {

		// getThemeByUID yields null for a null or unknown id, and that null becomes a
		// UIDNotFoundException here.
		UniquelyIdentifiable ui = getThemeByUID(uid);
		if (ui == null) {
			throw new UIDNotFoundException("Cannot create object with id = " + uid + "");
		}
		return ui;

	}

	/**
	 * Delete object by unique ID.  Unique ID can be for Theme.
	 */
	public void deleteObjectFromUID(String uid) throws UIDException {

		// An unknown uid gives a null theme, which deleteTheme ignores without error.
		deleteTheme(getThemeByUID(uid));

	}

	public Collection getSupportedUIDTypes() {

		// duplicate checks the source's UID type against this single string.
		return Collections.singleton("Themes");

	}

	/**
	 * Initializes Association Groups.
	 */
	protected void initializeAssociationGroups() {

		//make sure the other two AssociationGroups (Managers) have been created
		TemplateManager.getInstance();
		// Both singletons are created before this group is looked up, so their own setup runs
		// first.
		ThemePropertyManager.getInstance();

		AssociationGroupManager agm = AssociationGroupManager.getInstance();
		// An existing group with this friendly ID is reused rather than created again.
		AssociationGroup group = agm.getAssociationGroupByFriendlyID(MANAGER_UNIQUEID);
		if (group == null) {

			AssociationGroupQuery agq = null;
			try {

				//Get the AssociationGroupQuery so that we can set its Keys
				agq = new AssociationGroupQuery();
				// Declares the four key types before the group is created.
				agq.setKeyType(THEME_ID);
				agq.setKeyType(THEME_FRIENDLYID);
				agq.setKeyType(THEME_TITLE);
				agq.setKeyType(THEME_DESCRIPTION);

				//Set the FriendlyID
				agq.setFriendlyID(MANAGER_UNIQUEID);

				// On failure, the lookup is tried once more. The error is logged only if that
				// second lookup also finds nothing.
				group = agm.createAssociationGroup(agq);

			} catch (AssociationException ae) {

				//Attempt to get the AssociationGroup again.
				group = agm.getAssociationGroupByFriendlyID(MANAGER_UNIQUEID);

				//Check to see if the AssociationGroup was returned the second time.
				if (group == null)
					LOG.error("ThemeManager: Could not create AssociationGroup for themes", ae);

			}
		}

		themeManagerAssociationGroup = group;

	}

	/**
	 * Convenience method to create a new Unique ID using UniqueIDFactory.
	 */
	public Theme createTheme(String title, String description) {

		// Passes a null friendly ID, so the generated UID also becomes the friendly ID.
		return createTheme(UniqueIDFactory.makeUID(), title, description, null);

	}

	/**
	 * Creates new Theme with supplied Unique ID.
	 */
	public Theme createTheme(String uid, String title, String description) {

		return createTheme(uid, title, description, null);

	}

	/**
	 * Creates new Theme with supplied Unique ID Friendly ID and description. 
	 * If you don't want or need a FriendlyID, you may want to use public Theme createTheme(String uid, String title, String description)
	 */
	public Theme createTheme(String uid, String title, String description, String friendlyID) {

		Association newAssociation = null;
		Theme newTheme = null;

		//set title and description
		if (title == null)
			title = "";
		if (description == null)
			description = "";

		//create Theme Association and create a Theme with it
		AssociationQuery aq = new AssociationQuery();
		aq.setValue(THEME_ID, uid);
		// For example, createTheme("abc", "T", null, null) stores friendly ID "abc", title "T" and
		// description "".
		if (friendlyID == null)
			friendlyID = uid;
		aq.setValue(THEME_FRIENDLYID, friendlyID);
		aq.setValue(THEME_TITLE, title);
		aq.setValue(THEME_DESCRIPTION, description);
		try {

			// On failure, the error is logged and the method returns null without caching,
			// registering or creating a bundle.
			newAssociation = themeManagerAssociationGroup.createAssociation(aq);

		} catch (AssociationException ae) {

			LOG.error("ThemeManager: could not create new Theme with title [" + title + "] and description [" + description + "].", ae);

		}

		if (newAssociation != null) {

			newTheme = new Theme(newAssociation);
			try {

				// A cache failure is only logged, and the new theme is still registered and
				// returned.
				cache.put(newTheme.getUID(), newTheme);

			} catch (CacheException ce) {

				LOG.error("ThemeManager could not cache Theme with id [" + newTheme.getUID() + "].", ce);

			}
		}

		if (newTheme != null) {

			try {

				// Registration failures are swallowed. The bundle is created whether or not
				// registration succeeded.
				UIDRegistry.getInstance().registerUID(newTheme);

			} catch (UIDException e) {
			}

			createThemeBundle(newTheme);

		}

		return newTheme;

	}
	
	private void createThemeBundle(Theme theme){
	    // Fetches the editable bundle named by the theme's UID and fills in the default keys for
	    // the theme's UID type.
	    EditableLocalizedBundle baseELB = EditableLocalizedBundle.getBundle(theme.getUID(),null);
		I18nUtils.setDefaultKeys(baseELB,theme.getUIDType());
	}

	/**
	 * Deletes supplied Theme
	 */
	public void deleteTheme(Theme theme) {

		// A null theme is ignored. The cache entry is invalidated before the association is
		// deleted, so a later getThemeByUID cannot return the cached wrapper of a deleted theme.
		if (theme != null) {

			try {

				UIDRegistry.getInstance().deregisterUID(theme);

			} catch (UIDException e) {
			}

			//remove from cache
			try {

				cache.invalidate(theme.getUID());

			} catch (CacheException ce) {

				LOG.error("ThemeManager could not invalidate cache with key [" + theme.getUID() + "].", ce);

			}

			themeManagerAssociationGroup.deleteAssociation(theme.getInternalAssociation());

		}
	}

	/**
	 * Returns the cached Theme for the association's id when present, otherwise wraps the
	 * association and caches it. A null association or a blank id yields null. A cache read error
	 * is treated as a miss.
	 */
	protected Theme getThemeByAssociation(Association themeAssociation) {

		Theme theme = null;

		if (themeAssociation != null) {

			String themeID = themeAssociation.getValue(THEME_ID);
			if (!StringUtils.isEmptyIgnoreWhitespace(themeID)) {

				//before we create a Theme, see if it's in the cache yet
				Object obj = null;
				try {

					obj = cache.get(themeID);

				} catch (CacheException ce) {
				}
				if (obj == null) {

					//obj not in the cache, so create a Theme in the cache
					theme = new Theme(themeAssociation);
					try {

						cache.put(themeID, theme);

					} catch (CacheException ce) {

						LOG.error("ThemeManager.getThemeByAssociation(Association) could not cache Theme with id [" + themeID + "].", ce);

					}
				} else {

					theme = (Theme) obj;

				}
			}
		}

		return theme;

	}

	/**
	 * Checks the cache first. On a miss, it queries the group by THEME_ID and passes the result
	 * through getThemeByAssociation, which caches it. A null id returns null.
	 */
	public Theme getThemeByUID(String themeID) {
		Theme theme = null;

		if (themeID != null) {
			//check cache
			Object obj = null;
			try {

				obj = cache.get(themeID);

			} catch (CacheException ce) {
			}
			if (obj == null) {
				AssociationQuery query = new AssociationQuery();
				query.setValue(THEME_ID, themeID);
				try {

					// A query that matches nothing hands null to getThemeByAssociation, which
					// returns null.
					theme = getThemeByAssociation(themeManagerAssociationGroup.getAssociationByQuery(query));

				} catch (AssociationException ae) {

					LOG.error("ThemeManager.getThemeByUID(String) could not retrieve Theme with id [" + themeID + "].", ae);

				}
			}

			//invalidate the Theme if it does not already have a themeID
			else if (StringUtils.isEmptyIgnoreWhitespace(((Theme) obj).getUID())) {

				// A cached entry whose UID is blank is treated as not found, and the method
				// returns null for it.
				try {

					cache.invalidate(((Theme) obj).getUID());

				} catch (CacheException ce) {

					LOG.debug("ThemeManager.getThemeByUID(String) could not invlaidate Theme cache with id [" + themeID + "].", ce);

				}
				theme = null;

			} else {

				theme = (Theme) obj;

			}
		}

		return theme;

	}

	/**
	 * Friendly IDs are not cache keys, so this always queries the group. The returned Theme still
	 * comes from the cache when its id is already cached.
	 */
	public Theme getThemeByFriendlyID(String friendlyID) {

		Theme theme = null;

		if (friendlyID != null) {

			AssociationQuery query = new AssociationQuery();
			query.setValue(THEME_FRIENDLYID, friendlyID);
			try {

				theme = getThemeByAssociation(themeManagerAssociationGroup.getAssociationByQuery(query));

			} catch (AssociationException ae) {

				LOG.error("ThemeManager.getThemeByFriendlyID(String) could not retrieve Theme with friendlyID [" + friendlyID + "].", ae);

			}
		}

		return theme;

	}

	/**
	 * gets all themes
	 * @return Enumeration of Theme objects
	 */
	public Enumeration getAllThemes() {

		// Builds a snapshot Vector of every theme, skipping associations whose id is blank. Each
		// returned theme also ends up in the cache.
		Theme theme = null;

		Vector v = new Vector();
		Association associationTheme = null;
		Iterator i = themeManagerAssociationGroup.getAllAssociations();

		while (i.hasNext()) {

			associationTheme = (Association) i.next();
			theme = getThemeByAssociation(associationTheme);
			if (theme != null) {
				v.add(theme);
			}
		}

		return v.elements();

	}

	public UniquelyIdentifiable duplicate(UniquelyIdentifiable source) throws DuplicationNotSupportedException {

		return duplicate(source, null);

	}

	/**
	 * Creates a new theme under targetUID, or under a fresh UID when targetUID is null. It then
	 * copies non-blank font and color values and existing styles from the source, and saves the
	 * result.
	 */
	public UniquelyIdentifiable duplicate(UniquelyIdentifiable source, String targetUID) throws DuplicationNotSupportedException {

		Theme original, result = null;
		Font font;
		Color color;
		String value;

		// For example, a source whose UID type is anything other than "Themes" is rejected with
		// IllegalArgumentException.
		if (!getSupportedUIDTypes().contains(source.getUIDType())) {

			throw new IllegalArgumentException("ThemeManager cannot copy " + source.getUIDType());

		}

		//If a targetUID is not explictly specified, create one
		if (targetUID == null) {

			targetUID = UniqueIDFactory.makeUID();

		}

		original = (Theme) source;

		try {

			//default title of duplicate is "<old title> (Duplicate)"
			result = manager.createTheme(targetUID, original.getTitle() + " (Duplicate)", original.getDescription(), makeFriendlyID(original.getTitle()));
			if (result == null)
				throw new DuplicationNotSupportedException("ThemeManager could not create the duplicate of theme " + original.getUID());

			//copy properties
			Enumeration e = ThemePropertyManager.getInstance().getAllFonts();
			// Walks every font ThemePropertyManager knows about, copying only values that are not
			// blank.
			while (e.hasMoreElements()) {
				font = (Font) e.nextElement();
				value = original.getFontValue(font);
				if (!StringUtils.isEmptyIgnoreWhitespace(value))
					result.setFontValue(font, value);

			}

			e = ThemePropertyManager.getInstance().getAllColors();
			while (e.hasMoreElements()) {

				color = (Color) e.nextElement();
				value = original.getColorValue(color);
				if (!StringUtils.isEmptyIgnoreWhitespace(value))
					result.setColorValue(color, value);

			}

			//copy styles
			TemplateManager mgr = TemplateManager.getInstance();
			// Styles are copied only when the template manager is an SQLTemplateManager. Otherwise
			// the missing manager is logged and the duplicate is still saved without styles.
			if (mgr != null && mgr instanceof SQLTemplateManager) {

				//get all the SQL Templates
				Style style;
				SQLTemplateManager sqlManager = (SQLTemplateManager) mgr;
				e = sqlManager.getAllSQLTemplates();

				while (e.hasMoreElements()) {

					Template template = (Template) e.nextElement();
					style = original.getStyle(template);

					//only set the style if it exists
					if (style != null)
						result.setStyle(template, style);

				}
			}

			else {

				LOG.error("ThemeManager.duplicate: There is no SQLTemplateManager in the system.");

			}

			// A ThemeException from any setter or from save deletes the partly built duplicate and
			// is rethrown wrapped in DuplicationNotSupportedException.
			result.save();

			return result;

		} catch (ThemeException te) {

			//destroy the duplicate if the problem happened after it was created
			if (result != null)
				manager.deleteTheme(result);

			throw new DuplicationNotSupportedException(te);

		}
	}

	/*
	 * Builds a unique friendly ID from the ID characters of the title,
	 * followed by a numeric suffix.
	 */
	public String makeFriendlyID(final String title) {

		// Keeps only the lowercased ID characters of the title, then appends the smallest positive
		// integer for which no theme yet has that friendly ID. Each probe is one group query.
		int FIELD_MAX_LENGTH = 255;
		final StringBuffer sb_proposedFriendlyID = new StringBuffer();

		int titleLength = title.length();
		//if more than FIELD_MAX_LENGTH characters, return null
		if (titleLength > FIELD_MAX_LENGTH)
			return null;

		for (int i = 0; i < titleLength; i++) {
			char curChar = title.charAt(i);
			//use ID Character definition in com.ixrotia.common.StringUtils.java
			if (com.ixrotia.common.StringUtils.isIDChar(curChar))
				sb_proposedFriendlyID.append(Character.toLowerCase(curChar));
		}

		String str_proposedFriendlyID = sb_proposedFriendlyID.toString();

		int idx = 0;
		boolean isUnique = false;

		while (!isUnique) {

			// idx is incremented before the first probe, so the suffix starts at 1 even when the
			// bare base is unused.
			idx++;

			if (getThemeByFriendlyID(str_proposedFriendlyID + idx) == null)
				isUnique = true;

		}

		//append the unique suffix
		str_proposedFriendlyID += idx;

		// For example, a 254-character base with suffix 12 gives 256 characters, so the method
		// returns null.
		if (str_proposedFriendlyID.length() > FIELD_MAX_LENGTH)
			return null;

		return str_proposedFriendlyID;

	}

	/**
	 * Accepts a null or empty collection, or exactly one SortSpecification. Its field name,
	 * lowercased, must be "sort_by_title". Without one, the list is sorted by title ascending.
	 */
	public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) throws ListGeneratorException {

		String fieldToSortOn = "sort_by_title";
		boolean sortAscending = true;

		if (sortSpecifications != null && sortSpecifications.size() > 1)
			throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");

		if (sortSpecifications != null && sortSpecifications.size() == 1) {

			Object sortSpecification = sortSpecifications.iterator().next();
			if (!(sortSpecification instanceof SortSpecification)) {

				throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");

			}

			fieldToSortOn = ((SortSpecification) sortSpecification).getFieldName().toLowerCase();
			sortAscending = ((SortSpecification) sortSpecification).isAscendingSort();

		}

		if (!fieldToSortOn.equals("sort_by_title"))
			throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title.");

		return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);

	}

	public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) throws ListGeneratorException {

		// A null field name defaults to sorting by title.
		if (fieldToSortOn == null)
			fieldToSortOn = "sort_by_title";

		Comparator comparator = null;

		if (fieldToSortOn.equals("sort_by_title"))
			comparator = ComparatorFactory.getComparator(2100);

		else
			throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title.");

		//Construct the initial List
		List list = new LinkedList();

		Theme theme = null;
		Association associationTheme = null;
		Iterator i = themeManagerAssociationGroup.getAllAssociations();

		while (i.hasNext()) {

			associationTheme = (Association) i.next();
			theme = getThemeByAssociation(associationTheme);
			if (theme != null) {

				list.add(theme);

			}
		}

		// If the factory returns null, the list keeps the order of the association iterator.
		if (comparator != null) {

			Collections.sort(list, comparator);
			// A descending order is produced by reversing the ascending sort.
			if (!sortAscending)
				Collections.reverse(list);

		}

		// The sorted list is wrapped with the filters and then split into pages of rowsPerPage.
		return new CollectionPagedIterator(new CollectionFilteredIterator(list, filters), rowsPerPage);

	}

	public SortSpecification getSortSpecification(String sortField, boolean isAscending) {

		return new SQLSortSpecification(sortField, isAscending, 1);

	}

	public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {

		// Each call builds a new filter from the term and property.
		return new ThemeSearchFilter(searchTerm, searchProperty);

	}

	/**
	 * Accepts a Theme when the search term appears, ignoring case, in its title or description. An
	 * empty or null term accepts every Theme.
	 */
	public static class ThemeSearchFilter implements SearchFilter {

		String searchTerm;
		String searchProperty;

		public ThemeSearchFilter(String searchTerm, String searchProperty) {

			this.searchTerm = searchTerm;
			this.searchProperty = searchProperty;

		}

		/*
		 * (non-Javadoc)
		 * @see com.ixrotia.common.listgenerator.filter.SearchFilter#getSearchTerm()
		 */
		public String getSearchTerm() {

			return searchTerm;

		}

		/*
		 * (non-Javadoc)
		 * @see com.ixrotia.common.listgenerator.filter.SearchFilter#getSearchProperty()
		 */
		public String getSearchProperty() {

			return searchProperty;

		}

		/*
		 * (non-Javadoc)
		 * @see com.ixrotia.common.listgenerator.filter.SearchFilter#accept(java.lang.Object)
		 */
		public boolean accept(Object obj) {

			boolean accept = false;
			Theme theme;

			try {

				theme = (Theme) obj;

				// A null or empty term skips matching, so accept becomes true.
				if (!StringUtils.isEmpty(searchTerm)) {

					String caseInsensitiveSearchTerm = searchTerm.toLowerCase();

					//only search theme's title and description
					String title = theme.getTitle();
					// A null title or description is matched as an empty string.
					if (title != null)
						title = title.toLowerCase();
					else
						title = "";

					String description = theme.getDescription();
					if (description != null)
						description = description.toLowerCase();
					else
						description = "";

					// For example, the term "Dark" matches the title "My dark theme", because both
					// sides are lowercased before indexOf.
					accept = title.indexOf(caseInsensitiveSearchTerm) != -1 || description.indexOf(caseInsensitiveSearchTerm) != -1;

				} else
					accept = true;

			} catch (ClassCastException cce) {

				// An object that is not a Theme is logged and rejected, because accept is still
				// false.
				LOG.error("ThemeManager$ThemeSearchFilter.accept: Unable to cast Object, " + obj + ", to a Style instance.", cce);

			}

			return accept;

		}

	}
	
	/**
	 * Lazily filled Class object for ThemeManager. getInstance synchronizes on it and the logger
	 * uses it.
	 */
	static Class themeManagerClass;
	
	static Class classForName(String className) {
		// Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers such as
		// the static logger initializer need no try block.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	
}
