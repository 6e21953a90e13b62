/*
 * Builds list filters from a numeric filter ID and a criteria map, and prunes lists with them.
 * getSearchFilter maps each ID constant to a nested filter class, except MODULE_SEARCH_FILTER,
 * whose filter getModuleSearchFilter assembles from the PortalBeanListGenerator. filter() then
 * walks a list and removes whatever the chosen filter rejects. Most nested filters extend
 * AbstractSearchFilter and read its text, date, isAdvanced and parsedDate fields. Their accept
 * methods share one convention: an empty search text accepts everything, and an object of the
 * wrong type is logged and rejected rather than thrown.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.category.Category;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.DateUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanListGenerator;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.Theme;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 
 * Creates search filters for list generators, selected by filter ID.
 */
public class SearchFilterFactory {	
	
/**
 * Shared by every nested filter to log the cast and lookup failures that make accept return false.
 */
private static final LogWrapper LOG = new LogWrapper(SearchFilterFactory.class, "com.ixrotia.common.listgenerator.filter");
	
	/**
	 * Filter IDs understood by getSearchFilter; each has exactly one case in its switch, and any
	 * other int is rejected with an exception.
	 */
	public final static int MODULE_SEARCH_FILTER = 100;
	public final static int MODULE_TYPE_SEARCH_FILTER = 101;
	public final static int PAGE_SEARCH_FILTER = 200;
	public final static int STYLE_SEARCH_FILTER = 300;
	public final static int STYLE_TYPE_SEARCH_FILTER = 400;
	public final static int NAV_BLOCK_SEARCH_FILTER = 500;
	public final static int ENTITY_SEARCH_FILTER = 600;
	public final static int SITE_SEARCH_FILTER = 700;
	public final static int DISPLAY_CATEGORY_SEARCH_FILTER = 800;
	public final static int THEME_SEARCH_FILTER = 900;
	public final static int CATEGORY_SEARCH_FILTER = 1000;
	public final static int URL_MAPPING_SEARCH_FILTER = 1100;
	public final static int SITE_SHARING_SETUP_SEARCH_FILTER = 1200;
	public final static int LANGUAGE_SEARCH_FILTER = 1300;	
		
	/**
	 * Returns the search filter for the given filter ID.
	 *
	 * @param filterID
	 * @param filterCriteria
	 * @return
	 */
	public static Filter getSearchFilter(int filterID, Map filterCriteria){
		Filter sf = null;
		// Each case passes the same criteria map to the filter it builds, so the keys a caller
		// must supply depend on the chosen filter class.
		switch(filterID){
			case CATEGORY_SEARCH_FILTER:
				sf = new CategorySearchFilter(filterCriteria);
				break;
			case DISPLAY_CATEGORY_SEARCH_FILTER:
				sf = new DisplayCategorySearchFilter(filterCriteria);
				break;
			case ENTITY_SEARCH_FILTER:
				sf = new EntitySearchFilter(filterCriteria);
				break;
			case LANGUAGE_SEARCH_FILTER:
				sf = new LanguageSearchFilter(filterCriteria);
				break;
			case MODULE_SEARCH_FILTER:
				// Module searches get a filter composed from list-generator filters instead of a
				// dedicated nested class.
				sf = getModuleSearchFilter(filterCriteria);
				break;
			case MODULE_TYPE_SEARCH_FILTER:
				sf = new PBDSearchFilter(filterCriteria);
				break;
			case NAV_BLOCK_SEARCH_FILTER:
				sf = new MenuItemSearchFilter(filterCriteria);
				break;
			case PAGE_SEARCH_FILTER:
				sf = new PageSearchFilter(filterCriteria);
				break;
			case SITE_SEARCH_FILTER:
				sf = new SiteSearchFilter(filterCriteria);
				break;
			case SITE_SHARING_SETUP_SEARCH_FILTER:
				sf = new SiteSharingSetupSearchFilter(filterCriteria);
				break;
			case STYLE_SEARCH_FILTER:
				sf = new StyleSearchFilter(filterCriteria);
				break;
			case STYLE_TYPE_SEARCH_FILTER:
				sf = new TemplateSearchFilter(filterCriteria);
				break;
			case THEME_SEARCH_FILTER:
				sf = new ThemeSearchFilter(filterCriteria);
				break;
			case URL_MAPPING_SEARCH_FILTER:
				sf = new URLMappingSearchFilter(filterCriteria);
				break;
			default: 
				// Unknown IDs fail fast, so getSearchFilter never returns null.
				throw new IllegalArgumentException("SearchFilterFactory.getSearchFilter: no SearchFilter available for filterID, " + filterID);
		}
		
		return sf;
	}
	
	/**
	 * Removes from the list every item the filter does not accept.
	 * 
	 * @param listToFilter
	 * @param filter
	 */
	public static void filter(List listToFilter, Filter filter){
		// Removal goes through the iterator so the list can be changed while it is walked; the
		// caller's list is modified in place and must support Iterator.remove.
		Iterator listItems = listToFilter.iterator();
		while(listItems.hasNext()){
			if(!filter.accept(listItems.next())){
				listItems.remove();
			}
		}
	}
	
	/**
	 * Chooses among five outcomes from query_type, query_term_text and query_term_date, falling
	 * back to a filter that accepts everything.
	 */
	private static Filter getModuleSearchFilter(Map criteria){
		Filter filter = null;
		boolean isAdvanced = false;
		String text = null, date = null;
		Date parsedDate = null;
		// A null criteria map leaves text and date null, so the method returns a
		// PassthroughSearchFilter.
		if(criteria != null){
			if("advanced_query".equals(
					criteria.get("query_type") ) ){
				isAdvanced = true;
			}
			text = (String)criteria.get("query_term_text");
			date = (String)criteria.get("query_term_date");
			// The date string is parsed only when non-empty; parsedDate is read only in branches
			// where date is non-empty.
			if(!StringUtils.isEmpty(date)){
				parsedDate = DateUtils.mmddyyToDate(date);				
			}
		}
		// The title/description and created-date filters come from the portal bean list generator
		// rather than from classes in this file.
		PortalBeanListGenerator listGen = PortalBeanManager.getPortalBeanListGenerator();
		// Example: query_type "advanced_query" with text "news" and a date string set combines a
		// title-or-description filter for "news" and a created-date filter in one MultiFilter.
		if( isAdvanced && !StringUtils.isEmpty(text) &&	!StringUtils.isEmpty(date) ){
			filter = new MultiFilter(
							new Filter[]{ 
								listGen.getTitleOrDescriptionFilter(text),
								listGen.getCreatedDateFilter(parsedDate) 
							},
							1 );
		} else if(isAdvanced && StringUtils.isEmpty(text) && !StringUtils.isEmpty(date)){
			filter = listGen.getCreatedDateFilter(parsedDate);
		} else if(isAdvanced && !StringUtils.isEmpty(text) && StringUtils.isEmpty(date)){
			filter = listGen.getTitleOrDescriptionFilter(text);
		} else if(!isAdvanced && !StringUtils.isEmpty(text)){
			// Outside advanced mode only the text counts; a date given without advanced_query is
			// ignored.
			filter = listGen.getTitleOrDescriptionFilter(text);
		} else {
			// Reached when criteria is null or both terms are empty, or in simple mode with empty
			// text.
			filter = new PassthroughSearchFilter();
		}
		return filter;
	}
	
	/**
	 * Accepts every object, so filtering a list with it removes nothing.
	 */
	public static class PassthroughSearchFilter implements Filter {
		public boolean accept(Object obj){
			return true;
		}
	}
	
	/**
	 * Matches categories whose title or description contains the text; it ignores the date and
	 * advanced-mode fields.
	 */
	public static class CategorySearchFilter extends AbstractSearchFilter {
		public CategorySearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Category cat = null;
			try{
				cat = (Category)obj;
				// With empty text no property is read, but the cast above still runs, so a
				// non-Category is still rejected.
				if(!StringUtils.isEmpty(text)){
					accept = StringUtils.contains(cat.getTitle(), text) ||
								StringUtils.contains(cat.getDescription(), text);
				} else {
					accept = true;
				}
			} catch(ClassCastException e){
				// After logging, accept stays false, so objects of the wrong type are dropped from
				// the list.
				LOG.error(
					"SearchFilterFactory.CategorySearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Category instance." ,
					e );
			}
			return accept;
		}
	}

	/**
	 * Follows the same five-way branching on isAdvanced, text and date as getModuleSearchFilter,
	 * but evaluates it inline against each DisplayCategory.
	 */
	public static class DisplayCategorySearchFilter extends AbstractSearchFilter {
		public DisplayCategorySearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			DisplayCategory category = null;
			try{
				category = (DisplayCategory)obj;
				// When both terms are given, a match on the text or on the created day is enough,
				// so they widen the result rather than narrow it.
				if( isAdvanced && !StringUtils.isEmpty(text) &&	!StringUtils.isEmpty(date) ){
					accept = StringUtils.contains(category.getTitle(), text) ||
								StringUtils.contains(category.getDescription(), text) ||
								DateUtils.isSameDay(category.getCreatedDate(), parsedDate);
				} else if(isAdvanced && StringUtils.isEmpty(text) && !StringUtils.isEmpty(date)){
					accept = DateUtils.isSameDay(category.getCreatedDate(), parsedDate);
				} else if(isAdvanced && !StringUtils.isEmpty(text) && StringUtils.isEmpty(date)){
					accept = StringUtils.contains(category.getTitle(), text) ||
								StringUtils.contains(category.getDescription(), text);
				} else if(!isAdvanced && !StringUtils.isEmpty(text)){
					accept = StringUtils.contains(category.getTitle(), text) ||
								StringUtils.contains(category.getDescription(), text);
				} else {
					accept = true;
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.DisplayCategorySearchFilter.accept: Unable to cast Object, " + obj + 
					", to a DisplayCategory instance." ,
					e );
			}
			return accept;
		}
	}

	/**
	 * Matches one property of an entity, named by entity type ID and property ID in the criteria,
	 * against the search text.
	 */
	public static class EntitySearchFilter extends AbstractSearchFilter {
		public final static String ENTITY_TYPE_ID = "query_entity_type_id";
		public final static String PROPERTY_ID = "query_entity_property_id";
		String typeID = null, propID = null;
		
		public EntitySearchFilter(Map criteria){
			super(criteria);
			// Unlike getModuleSearchFilter, this constructor reads criteria without a null check,
			// so criteria must be non-null.
			typeID = (String)criteria.get(ENTITY_TYPE_ID);
			propID = (String)criteria.get(PROPERTY_ID);
		}
		public boolean accept(Object obj){
			boolean accept = false;
			try{
				// With empty text the object is accepted without casting or looking up the entity
				// type.
				if(!StringUtils.isEmpty(text)){					
					Entity entity = (Entity)obj;
					// The manager, type and property are looked up again on every accept call,
					// using the IDs captured at construction.
					EntityManager mgr = EntityManager.getEntityManager(typeID);
					EntityType type = mgr.getEntityType(typeID);
					EntityProperty prop = type.getProperty(propID);

					// String properties match by substring, all others are compared as dates
					if(String.class.equals(prop.getDataType())){
						accept = StringUtils.contains((String)entity.getProperty(prop.getID()), text);
					} else {
						// Non-string properties must hold a Date; the text is parsed by
						// mmddyyToBirthDate and compared by calendar day, and a property of
						// another type fails the cast and is rejected.
						accept = DateUtils.isSameDay((Date)entity.getProperty(prop.getID()), DateUtils.mmddyyToBirthDate(text)); 
					}
				} else {
					accept = true;	
				}
			} catch(ClassCastException cce){
				// Covers both a non-Entity object and a non-Date property value, since both
				// surface as ClassCastException here.
				LOG.error(
					"SearchFilterFactory.EntitySearchFilter.accept: Unable to cast Object, " + obj + 
					", to an Entity instance; all Entities will be rejected by default." ,
					cce );
			} catch(PropertyNotFoundException pnfe){
				// An unknown property ID makes every entity fail, each call logging again.
				LOG.error(
					"SearchFilterFactory.EntitySearchFilter.accept: Unable to locate EntityProperty for property ID, " +
					propID + "; all Entities will be rejected by default." ,
					pnfe);
			}			
			return accept;
		}
	}

	/**
	 * Matches locales by display name or by their toString form, for example "en_US".
	 */
	public static class LanguageSearchFilter extends AbstractSearchFilter{
		public LanguageSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Locale locale = null;
			try{
				// Accepts a LocaleWrapper, a HashMap holding one under "localeWrapper", or a bare
				// Locale.
				if( obj instanceof LocaleWrapper ){
					locale = ((LocaleWrapper)obj).getLocale();
				} else if(obj instanceof HashMap){
					// A HashMap without a "localeWrapper" entry leaves locale null and falls
					// through to the Locale cast below.
					LocaleWrapper lw = (LocaleWrapper)((HashMap)obj).get("localeWrapper");
					if(lw != null)
						locale = lw.getLocale();
				}
				// That cast fails for such a map or any other type, which is logged and rejected.
				if(locale == null)
					locale = (Locale)obj;
				
				if(!StringUtils.isEmpty(text)){
					// getDisplayName uses the JVM default locale, so the same Locale can match
					// different text on differently configured servers.
					accept = StringUtils.contains(locale.getDisplayName(), text) || 
									StringUtils.contains(locale.toString(), text);
				} else {
					accept = true;	
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.LanguageSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Locale instance." ,
					e );
			}			
			return accept;
		}
	}
	
	/**
	 * Matches menu items whose title or description contains the text.
	 */
	public static class MenuItemSearchFilter extends AbstractSearchFilter {
		public MenuItemSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			MenuItem menuItem = null;
			try{
				menuItem = (MenuItem)obj;
				if(!StringUtils.isEmpty(text)){
					accept = StringUtils.contains(menuItem.getTitle(), text) ||
								StringUtils.contains(menuItem.getDescription(), text);
				} else {
					accept = true;	
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.MenuItemSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a MenuItem instance." ,
					e );
			}			
			return accept;
		}
	}
	
	/**
	 * Applies the advanced/simple, text/date branching to pages; with both terms given, either a
	 * text match or a same-day creation date accepts the page.
	 */
	public static class PageSearchFilter extends AbstractSearchFilter {
		public PageSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Page page = null;
			try{
				page = (Page)obj;
				if( isAdvanced && !StringUtils.isEmpty(text) &&	!StringUtils.isEmpty(date) ){
					accept = StringUtils.contains(page.getTitle(), text) ||
								StringUtils.contains(page.getDescription(), text) ||
								DateUtils.isSameDay(page.getCreatedDate(), parsedDate);
				} else if(isAdvanced && StringUtils.isEmpty(text) && !StringUtils.isEmpty(date)){
					accept = DateUtils.isSameDay(page.getCreatedDate(), parsedDate);
				} else if(isAdvanced && !StringUtils.isEmpty(text) && StringUtils.isEmpty(date)){
					accept = StringUtils.contains(page.getTitle(), text) ||
								StringUtils.contains(page.getDescription(), text);
				} else if(!isAdvanced && !StringUtils.isEmpty(text)){
					accept = StringUtils.contains(page.getTitle(), text) ||
								StringUtils.contains(page.getDescription(), text);
				} else {
					accept = true;
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.PageSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Page instance." ,
					e );
			}			
			return accept;
		}
	}
	
	/**
	 * Matches portal bean descriptors whose title or description contains the text.
	 */
	public static class PBDSearchFilter extends AbstractSearchFilter {
		public PBDSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			PortalBeanDescriptor pbd = null;
			try{
				pbd = (PortalBeanDescriptor)obj;
				if(!StringUtils.isEmpty(text)){
					accept = StringUtils.contains(pbd.getTitle(), text) ||
								StringUtils.contains(pbd.getDescription(), text);
				} else {
					accept = true;	
				}				
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.PBDSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a PortalBeanDescriptor instance." ,
					e );
			}			
			return accept;
		}
	}
	
	/**
	 * Matches sites whose title or description contains the text.
	 */
	public static class SiteSearchFilter extends AbstractSearchFilter {
		public SiteSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Site site = null;
			try{
				site = (Site)obj;
				if(!StringUtils.isEmpty(text)){
					accept = StringUtils.contains(site.getTitle(), text) ||
								StringUtils.contains(site.getDescription(), text);
				} else {
					accept = true;	
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.SiteSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Site instance." ,
					e );
			}			
			return accept;
		}
	}

	/**
	 * Works on a list holding sites plus the system permissionable, which is kept whatever the
	 * search text is.
	 */
	public static class SiteSharingSetupSearchFilter extends AbstractSearchFilter {
		public SiteSharingSetupSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			UniquelyIdentifiable ui = null;
			Site site = null;
			try{
				ui = (UniquelyIdentifiable)obj;
				// the system permissionable is always listed
				if(ui.getUID().equals(AuthorizationDictionary.SYSTEM_PERMISSIONABLE.getUID())) {
					accept = true;
				} else {
					// Only objects other than the system permissionable need to be Sites; anything
					// else is logged and rejected.
					site = (Site)ui;
					if(!StringUtils.isEmpty(text)){
						accept = StringUtils.contains(site.getTitle(), text) ||
									StringUtils.contains(site.getDescription(), text);
					} else {
						accept = true;	
					}

				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.SiteSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Site instance." ,
					e );
			}			
			return accept;
		}
	}
	
	/**
	 * Applies the advanced/simple, text/date branching to styles; with both terms, either the text
	 * or the created day may match.
	 */
	public static class StyleSearchFilter extends AbstractSearchFilter {
		public StyleSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Style style = null;
			try{
				style = (Style)obj;
				if( isAdvanced && !StringUtils.isEmpty(text) &&	!StringUtils.isEmpty(date) ){
					accept = StringUtils.contains(style.getTitle(), text) ||
								StringUtils.contains(style.getDescription(), text) ||
								DateUtils.isSameDay(style.getCreatedDate(), parsedDate);
				} else if(isAdvanced && StringUtils.isEmpty(text) && !StringUtils.isEmpty(date)){
					accept = DateUtils.isSameDay(style.getCreatedDate(), parsedDate);
				} else if(isAdvanced && !StringUtils.isEmpty(text) && StringUtils.isEmpty(date)){
					accept = StringUtils.contains(style.getTitle(), text) ||
								StringUtils.contains(style.getDescription(), text);
				} else if(!isAdvanced && !StringUtils.isEmpty(text)){
					accept = StringUtils.contains(style.getTitle(), text) ||
								StringUtils.contains(style.getDescription(), text);
				} else {
					accept = true;
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.StyleSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Style instance." ,
					e );
			}
			return accept;
		}
		
	}

	/**
	 * Applies the same text/date branching to templates, which are selected by
	 * STYLE_TYPE_SEARCH_FILTER.
	 */
	public static class TemplateSearchFilter extends AbstractSearchFilter {
		public TemplateSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Template template = null;
			try{
				template = (Template)obj;
				if( isAdvanced && !StringUtils.isEmpty(text) &&	!StringUtils.isEmpty(date) ){
					accept = StringUtils.contains(template.getTitle(), text) ||
								StringUtils.contains(template.getDescription(), text) ||
								DateUtils.isSameDay(template.getCreatedDate(), parsedDate);
				} else if(isAdvanced && StringUtils.isEmpty(text) && !StringUtils.isEmpty(date)){
					accept = DateUtils.isSameDay(template.getCreatedDate(), parsedDate);
				} else if(isAdvanced && !StringUtils.isEmpty(text) && StringUtils.isEmpty(date)){
					accept = StringUtils.contains(template.getTitle(), text) ||
								StringUtils.contains(template.getDescription(), text);
				} else if(!isAdvanced && !StringUtils.isEmpty(text)){
					accept = StringUtils.contains(template.getTitle(), text) ||
								StringUtils.contains(template.getDescription(), text);
				} else {
					accept = true;
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.TemplateSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Template instance." ,
					e );
			}
			return accept;
		}
		
	}
	
	/**
	 * Matches themes whose title or description contains the text.
	 */
	public static class ThemeSearchFilter extends AbstractSearchFilter {
		public ThemeSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Theme theme = null;
			try{
				theme = (Theme)obj;
				if(!StringUtils.isEmpty(text)){
					accept = StringUtils.contains(theme.getTitle(), text) ||
								StringUtils.contains(theme.getDescription(), text);
				} else {
					accept = true;	
				}
			} catch(ClassCastException e){
				LOG.error(
					"SearchFilterFactory.ThemeSearchFilter.accept: Unable to cast Object, " + obj + 
					", to a Theme instance." ,
					e );
			}			
			return accept;
		}
	}

	/**
	 * Filters URL-to-site entries, matching the text against the URL or the title of the site the
	 * URL maps to.
	 */
	public static class URLMappingSearchFilter extends AbstractSearchFilter {
		
		public URLMappingSearchFilter(Map criteria){
			super(criteria);
		}
		
		public boolean accept(Object obj){
			boolean accept = false;
			Map.Entry entry = null;
			String url = null;
			
			// These casts sit outside the try block, so an object that is not a Map.Entry with a
			// String key throws ClassCastException to the caller.
			entry = (Map.Entry)obj;
			url = (String)entry.getKey();
			
			try{
				if(!StringUtils.isEmpty(text)){
					Map.Entry mapping = null;
					boolean finished = false;
					// The site URL map is fetched and scanned linearly on every accept call,
					// stopping at the first key equal to this entry's URL.
					Iterator i = SiteManager.getInstance().getSiteURLMap().entrySet().iterator();
					while(i.hasNext() && !finished){
						mapping = (Map.Entry)i.next();
						
						// match on the URL itself or on the title of the site it maps to
						if( url.equals( mapping.getKey() ) ){
							// The mapping value is a String array whose first element is the site
							// UID, resolved through the UID registry to read the title.
							String UID = ( (String[])mapping.getValue())[0];
							String siteTitle = ((Site)UIDRegistry.getInstance().getObjectFromUID(UID)).getTitle();
							accept = StringUtils.contains((String)mapping.getKey(), text) ||
										StringUtils.contains(siteTitle, text);							
							// If no key in the map equals the URL, the loop ends without a match
							// and the entry is rejected.
							finished = true;
						}
					}
				} else {
					// With empty text every entry is accepted without consulting SiteManager.
					accept = true;	
				}				
			} catch(UIDException uide){
				// Failure to resolve a UID or to load the URL map is logged and rejects the entry.
				LOG.error(
					"SearchFilterFactory.URLMappingSearchFilter.accpet: Unable to retrieve URL to Site Mappings from SiteManager.",
					uide);
			} catch(SettingsException se){
				LOG.error(
					"SearchFilterFactory.URLMappingSearchFilter.accpet: Unable to retrieve URL to Site Mappings from SiteManager.",
					se);
			}
			return accept;
		}
	}
}
