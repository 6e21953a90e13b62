/*
 * Wraps a search query taken from an engine chosen by ID and forwards almost every call to it,
 * adding provider-specific filters on the way. The constructor pins the query to one system and
 * subsystem with required filters and looks up the UID of the everyone user group.
 * setSearchContext then adds permission filters for the context's user, but only when the engine
 * supports filtering. filterByPermissions offers a second, in-memory check: it reads a result set
 * to the end and keeps only documents whose permissions field names the everyone group or one of
 * the user's groups.
 */
package com.ixrotia.contentmanagement.connectors.search.internal;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchManager;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.indexing.generic.GenericSearchResultSet;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps the engine as well as the query because setSearchContext asks the engine whether it
 * supports filtering.
 */
public class ProviderSearchQuery implements SearchQuery {
	
	private static final LogWrapper LOG = new LogWrapper(ProviderSearchQuery.class,
	"com.ixrotia.contentmanagement.connectors.search");
	
	/**
	 * Every public method except setSearchContext only forwards to this query.
	 */
	private SearchQuery query;
	private SearchEngine engine;
	/**
	 * Set only by setSearchContext when filtering is supported; while it is null,
	 * filterByPermissions returns its input unchanged.
	 */
	private User user;
	/**
	 * Stays null if the lookup in the constructor fails.
	 */
	private String everyoneGroupUID;
	private String systemID;
	private String subsystemID;
	
	/** Creates a new ProviderSearchQuery, attached to the engine with the given ID
	 *
	 */
	public ProviderSearchQuery(String engineID, String systemID, String subsystemID) throws SearchException {
		super ();
		
		// The query is created from this engine in the next step, so the engine must be resolved
		// first.
		engine = SearchManager.getEngine(engineID);
		try {
			// A failure here is logged at debug level and rethrown.
			query = engine.createQuery();
		} catch (SearchException ex) {
			LOG.debug("ProviderSearchQuery: Unable to create SearchQuery", ex);
			throw ex;
		}
		this.systemID = systemID;
		this.subsystemID = subsystemID;
		// These two filters always go in with MODIFIER_REQUIRED, before any permission filters added
		// later.
		setFilter("filter.system", systemID, MODIFIER_REQUIRED);
		setFilter("filter.subsystem", subsystemID, MODIFIER_REQUIRED);
		LOG.debug("ProviderSearchQuery: added filters systemID(" + systemID + ") subsystemID(" + subsystemID + ")");
		
		try {
			// A failure here is only logged, so the object is still built with no everyone group
			// UID.
			UserGroup everyoneGroup = SystemUserGroupManager.getInstance().getEveryoneSystemUserGroup();
			everyoneGroupUID = everyoneGroup.getUID();
		} catch (Exception e) {
			LOG.error("ProviderSearchQuery: can't get everyoneGroup UID");
		}
		LOG.debug("ProviderSearchQuery: return provider query");
	}
	
	public SearchResultSet execute() throws SearchException {
		return query.execute();
	}
	public void setSortBy(int direction){
		query.setSortBy(direction);
	}
	public boolean supportsNativeQuery(){
		return query.supportsNativeQuery();
	}
	public boolean supportsSortBy(int direction){
		return query.supportsSortBy(direction);
	}
	public void setSortOrder(int direction){
		query.setSortOrder(direction);
	}
	public boolean supportsSortOrderControl(){
		return query.supportsSortOrderControl();
	}
	public void setLastModifiedDateRange(Date first, Date last){
		query.setLastModifiedDateRange(first,last);
	}
	public void setLastModifiedDateSince(Date since){
		query.setLastModifiedDateSince(since);
	}
	public void addCollection(SearchCollection collection) throws SearchException{
		query.addCollection(collection);	
	}
	public void setSearchContext(SearchContext context){
		query.setSearchContext(context);
		
		// When the engine does not support filtering, no permission filter is added and the user
		// field stays unset.
		if (engine.supportsFiltering()) {
			
			user = context.getUser(); // useful for filtering
			
			String uid;
			boolean found = false;
			boolean isAdmin = false;
			
			// Guests skip the admin check and the group lookup, so found stays false.
			if (!user.isGuestUser()) {
				try {
					// An exception from the admin check leaves the user treated as a non-admin.
					if (user.isSystemAdminUser()) {
						found = true;
						isAdmin = true;
					}
				} catch (EntityPersistenceException ex) {}
				
				if (!found) {
					EntityType userGroupEntityType = UserGroupManager.getInstance().getUserGroupEntityType();
					try {
						// Each group the user belongs to is added as an optional permission
						// filter, and found turns true at the first one; a persistence failure
						// keeps whatever filters were already added.
						Set userGroups = user.getParents(userGroupEntityType, true);
						Iterator iter = userGroups.iterator();
						while (iter.hasNext()) {
							UserGroup group = (UserGroup)iter.next();
							uid = group.getUID();
							LOG.debug("ProviderSearchQuery.setSearchContext: adding filter(filter.permissions) value(" + uid + ")");
							setFilter("filter.permissions", uid, MODIFIER_OPTIONAL);
							found = true;
						}
					} catch (EntityPersistenceException ex) {
						LOG.debug("ProviderSearchQuery.setSearchContext: EntityPersistenceException, ignore");
					}
				}
			}
			// Worked cases: a user in two groups gets two optional group filters plus the everyone
			// filter with modifier 2; a guest gets only the everyone filter with modifier 0; an
			// admin gets no permission filter at all.
			int modifier = 2;
			if (!found) modifier = 0;
			if (!isAdmin) {   
				LOG.debug("ProviderSearchQuery.setSearchContext: adding filter(filter.permissions) value(" + everyoneGroupUID + ")");
				setFilter("filter.permissions", everyoneGroupUID, modifier);
			}
		}
	}
	/**
	 * Returns the input unchanged when there is no user or no results; otherwise it consumes the
	 * whole input set and returns a new one.
	 */
	private SearchResultSet filterByPermissions(SearchResultSet resultSet) {
		if (user == null || resultSet == null || resultSet.getTotalResults() == 0) {
			LOG.info("ProviderSearchQuery.filterByPermissions: non-permissioned filtering, user is null or list is empty");
			return resultSet;
		}
		
		ArrayList templist = new ArrayList();
		String permissionsString = null;
		String[] permissions = null;
		
		SearchResult doc = null;
		EntityType userGroupEntityType = UserGroupManager.getInstance().getUserGroupEntityType();
		Set userGroups = null;
		// A guest has no groups, so only documents that list the everyone group pass.
		if (!user.isGuestUser()) {
			try {
				userGroups = user.getParents(userGroupEntityType, true);
			} catch (EntityPersistenceException ex) {
				LOG.debug("ProviderSearchQuery.filterByPermissions: EntityPersistenceException, ignore");
			}
		}
		while (resultSet.hasMoreResults()) {
			try {
				doc = resultSet.next();
				permissionsString = doc.getExtraFieldStringValue("filter.permissions");
				// The permissions field is turned into an array of group UIDs; a null array skips
				// the everyone check.
				permissions = StringUtils.getStringArray(permissionsString);
				boolean isAdded = false;
				
				LOG.debug("ProviderSearchQuery.filterByPermissions: processing doc(" + doc.getTitle() + ") permissions(" + permissionsString + ")");
				// check for everyoneGroup
				for (int i = 0; permissions != null && i < permissions.length; i++) {
					// A match adds the document and sets isAdded, so the group check below cannot
					// add the same document a second time.
					if (everyoneGroupUID.equals(permissions[i])) {
						templist.add(doc);
						isAdded = true;
						LOG.debug("ProviderSearchQuery.filterByPermissions: found everyoneGroupUID, adding doc(" + doc.getTitle() + ")");
						break;
					}
				}
				// check for user's groups
				if (!isAdded && userGroups != null) {
					// The loop stops at the first group found in the document's permissions, so
					// each document is added at most once.
					Iterator iter = userGroups.iterator();
					while (iter.hasNext()) {
						UserGroup group = (UserGroup)iter.next();
						String guid = group.getUID();
						if (ArrayUtils.contains(permissions, guid)) {
							templist.add(doc);
							LOG.debug("ProviderSearchQuery.filterByPermissions: found group(" + guid + "), adding doc(" + doc.getTitle() + ")");
							break;
						}
						
					}
				}
			} catch (SearchException ex) {
				// A document that throws is logged and left out, and reading goes on with the next
				// one.
				LOG.debug("ProviderSearchQuery.filterByPermissions: SearchException(" + ex.getMessage() + ")");
			}
		}
		// The total is the number of kept documents, for example 3 of 10 read when only 3 matched.
		SearchResultSet newResultSet = new GenericSearchResultSet(templist, templist.size());
		LOG.debug("ProviderSearchQuery.filterByPermissions: permissioned filtering size(" + newResultSet.getTotalResults() + ")");
		
		return newResultSet;
	}
	public boolean supportsIndexedDateRange(){
		return query.supportsIndexedDateRange();
	}
	public void setIndexedDateRange(Date earliestDate, Date lastDate){
		query.setIndexedDateRange(earliestDate,lastDate);
	}
	public void setProtocols (int includeMask, int excludeMask) throws SearchException {
		query.setProtocols(includeMask,excludeMask);
	}
	public boolean canSearchProtocol(){
		return query.canSearchProtocol();
	}
	public void setPath (String path_id, boolean includeSubPaths){
		query.setPath(path_id,includeSubPaths);
	}
	/**
	 * The constructor and setSearchContext also add their filters through this method, so changing
	 * it changes how those filters are applied.
	 */
	public void setFilter(String filter, Object value, int modifiers){
		query.setFilter(filter,value,modifiers);
	}
	public boolean isSearchTermValid(String term){
		return query.isSearchTermValid(term);
	}
	public void addField(String fieldID, Object value, int modificationMask){
		query.addField(fieldID,value,modificationMask);
	}
	public void addNativeQuery(String queryString){
		query.addNativeQuery(queryString);
	}
	public void setResultsPerPage(int numResults){
		query.setResultsPerPage(numResults);
	}
	public void setPage(int pageNumber){
		query.setPage(pageNumber);
	}
	public void useExtractionFields(boolean use){
		query.useExtractionFields(use);
	}
}
