package com.ixrotia.indexing.ultraseek;

import com.ixrotia.common.StringUtils;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.indexing.generic.GenericSearchResultSet;
import com.ultraseek.xpa.search.DateSortingSearchable;
import com.ultraseek.xpa.search.PhraseQuery;
import com.ultraseek.xpa.search.Query;
import com.ultraseek.xpa.search.QueryNotSupportedException;
import com.ultraseek.xpa.search.QueryUtil;
import com.ultraseek.xpa.search.SearchResult;
import com.ultraseek.xpa.search.SearchResultList;
import com.ultraseek.xpa.search.Searchable;
import com.ultraseek.xpa.search.SequenceQuery;
import com.ultraseek.xpa.search.SubsetQuery;
import com.ultraseek.xpa.search.TitleSortingSearchable;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** This is the implementation of the SearchQuery interface for the Ultraseek search engine */
public class UltraseekCMQuery implements SearchQuery {
	private final static LogWrapper LOG = new LogWrapper(UltraseekCMQuery.class, "com.ixrotia.indexing.ultraseek");
	private final int PAGE_RESULT_SIZE = 25;
	private final int PAGE_OFFSET = 1;	              
	private UltraseekCMEngine engine;
	private LinkedList filtersQueries;
	private LinkedList permissionsQueries;
	private LinkedList fieldsQueries;
	private Date startDate = null;
	private Date endDate = null;
	private Date startIndexedDate = null;
	private Date endIndexedDate = null;
	private SearchContext context;
	private int sortBy = 0;
	private int pageResultSize = PAGE_RESULT_SIZE;
	private List searchCollections = new ArrayList();
	
	// to handle XPA scrolling: the result set returned by the search engine contains all the results, but only
	// the ones requested here will be returned
	private int pageOffset = -1;
	
	// protocol setting
	private int protocol = PROTOCOL_ALL;
	/**
	 * The default of 7 (all protocol bits) with modifier 2 (optional) adds no url: restriction.
	 */
	private int protocolModifier = MODIFIER_OPTIONAL;
		
	// path and recursive settings
	private String path = null;
	private boolean isRecursive = false;
	/**
	 * This is set by getFieldModifier for any required or optional term, and read once in execute.
	 */
	private boolean oneRequiredOrOptional = false;
	private String filterSystem = null;
	
	// this allows to skip XPA query and do a straight query, it's used from the Query Language facility
	private Query nativeQuery = null;
	
	/**
	 * Constructor
	 * @param searchEngine the engine the query runs against
	 */
	public UltraseekCMQuery(UltraseekCMEngine searchEngine) {
		this.engine = searchEngine;
		this.filtersQueries = new LinkedList();
		this.permissionsQueries = new LinkedList();
		this.fieldsQueries = new LinkedList();
		nativeQuery = null;
	}
	
	public SearchResultSet execute() throws SearchException {
		
		// check
		if(searchCollections.size() == 0) {
			// At least one collection must have been added before the query can run.
			throw new IndexingException("No collections to search against, one or more must be set with addCollection()");
		}

		// set each collection for searching
		int size = searchCollections.size();
		String[] collectionsIDs = new String[size];
		Iterator iter = searchCollections.iterator();
		int index = 0;
		Searchable searchable = null;
		try {
			while(iter.hasNext()) {
				String collectionID = ((SearchCollection)iter.next()).getID();
				LOG.debug("UltraseekCMQuery.execute: add collection(" + collectionID + ")");
				collectionsIDs[index++] = collectionID;
			}
			searchable = this.engine.getNativeSearchEngine().searchable(collectionsIDs);
		} catch(Exception e) {
			throw new IndexingException("Error composing a set of searchable collections", e);
		}
		// A null searchable means none of the requested collection IDs resolved.
		if(searchable == null) {
			throw new IndexingException("No collections found");
		}
		
		Query query = null;
		if(nativeQuery == null) {
			// add query representing protocol in
			processProtocol();
			
			// put the queries together
			int filtersQuerySize = this.filtersQueries.size();
			int permissionsQuerySize = this.permissionsQueries.size();
			int fieldsQuerySize = this.fieldsQueries.size();
			
			// if no required or optional field was set, add a filter system
			if(!oneRequiredOrOptional && filterSystem != null) {
				addField("filter.system", filterSystem, 0);
				fieldsQuerySize = this.fieldsQueries.size();
			}
			// Each list becomes one SequenceQuery. The branches below join only the non-empty
			// ones, so no empty SequenceQuery reaches the engine.
			Query filtersQuery = new SequenceQuery((Query[])this.filtersQueries.toArray(new Query[filtersQuerySize]));
			Query permissionsQuery = new SequenceQuery((Query[])this.permissionsQueries.toArray(new Query[permissionsQuerySize]));
			Query fieldsQuery = new SequenceQuery((Query[])this.fieldsQueries.toArray(new Query[fieldsQuerySize]));
					
	        // if all queries are empty
			if(filtersQuerySize == 0 && permissionsQuerySize == 0 && fieldsQuerySize == 0) {
				// With no conditions at all, an empty result set is returned without searching.
				// The collections have still been resolved above.
				return new GenericSearchResultSet(new ArrayList(), 0);
			} 
			
			// filters + permissions + fields
			if(filtersQuerySize > 0 && permissionsQuerySize > 0 && fieldsQuerySize > 0) {
				query = new SubsetQuery(new Query[] { filtersQuery, permissionsQuery, fieldsQuery });
				
			// fields
			} else if(filtersQuerySize == 0 && permissionsQuerySize == 0 && fieldsQuerySize> 0) {
				query = fieldsQuery;
				
			// permissions
			} else if(filtersQuerySize == 0 && permissionsQuerySize > 0 && fieldsQuerySize == 0) {
				query = permissionsQuery;
				
			// permissions + fields
			} else if(filtersQuerySize == 0 && permissionsQuerySize > 0 && fieldsQuerySize > 0) {
				query = new SubsetQuery(new Query[] { permissionsQuery, fieldsQuery });
				
			// filters
			} else if(filtersQuerySize > 0 && permissionsQuerySize == 0 && fieldsQuerySize == 0) {
				query = filtersQuery;
				
			// filters + fields
			} else if(filtersQuerySize > 0 && permissionsQuerySize == 0 && fieldsQuerySize > 0) {
				query = new SubsetQuery(new Query[] { filtersQuery, fieldsQuery });
				
			// filters + permissions
			} else if(filtersQuerySize > 0 && permissionsQuerySize > 0 && fieldsQuerySize == 0) {
				query = new SubsetQuery(new Query[] { filtersQuery, permissionsQuery });
			}
		} else {
			// A native query replaces every field, filter, permission and protocol condition set
			// on this query.
			query = nativeQuery;
			LOG.debug("UltraseekCMQuery.execute: will execute a native query");
		}
		
		// sort order by: 3 = title, 1 = date, 2 = relevance
		if(this.sortBy == SORT_BY_TITLE) {
			LOG.debug("UltraseekCMQuery.execute: sort by title");
			searchable = (Searchable)new TitleSortingSearchable(searchable);
			((TitleSortingSearchable)searchable).setSortSize((this.engine.getMaxDocResults()));
		} else if(this.sortBy == SORT_BY_DATE) {
			LOG.debug("UltraseekCMQuery.execute: sort by date");
			searchable = (Searchable)new DateSortingSearchable(searchable);
			((DateSortingSearchable)searchable).setSortSize(this.engine.getMaxDocResults());
		} else if(this.sortBy == SORT_BY_RELEVANCE) {
			LOG.debug("UltraseekCMQuery.execute: sort by relevance");
		} else {
			 LOG.debug("UltraseekCMQuery.execute: no sort by, uses default");
		}

		// execute the query
		try {
			LOG.debug("UltraseekCMQuery.execute: about to execute query(" + query.toString() + ") reverse(" + QueryUtil.unparse(query) + ")");
			List list = searchable.search(query);
			debugList(list, "execute");
			// The engine counts are taken before the path and date filters, so they can be larger
			// than the list that is returned.
			int count = ((SearchResultList)list).getResultCount();
			int docCount = ((SearchResultList)list).getDocCount();

			// filter by path: if a path has been specified to the search engine this method removes
			//                 all hits that are NOT of the specific path.
			if (!StringUtils.isEmpty(this.path)) {
				list = filterByPath(list);
			}

			// filter by date: if date filters have been specified to the search engine
			//				   this method removes all hits that are NOT included in the last modified
			//				   date range requested.
            if ((this.startDate != null) || (this.endDate != null)) {
				list = filterByDates(list);
            }
            
			// filter by indexed date: if indexed date filters have been specified to the search engine
			//				   this method removes all hits that are NOT included in the indexed
			//				   date range requested.
            if ((this.startIndexedDate != null) || (this.endIndexedDate != null)) {
				list = filterByIndexedDates(list);
            }
            
			LOG.debug("UltraseekCMQuery.execute: executed query count(" + count + ") after filters(" + list.size() + ") document searched(" + docCount + ")");
			// -1 means setPage was never called, so the whole filtered list is returned without
			// paging.
			if(this.pageOffset == -1) {
				return new UltraseekCMResultSet(list);
			} else {
				// A page below 1 other than -1 becomes page 1, and a non-positive size becomes 25.
				// Both corrections are stored on this query.
				if(this.pageOffset < 1) {
					this.pageOffset = UltraseekCMQuery.this.PAGE_OFFSET;
				}
				if(this.pageResultSize <= 0) {
					this.pageResultSize = this.PAGE_RESULT_SIZE;
				}
				// Pages are 1-based. For example, page 3 with a size of 25 over 60 filtered hits
				// gives start 50 and end 75, clipped to 60, so hits 50 to 59 are returned. A page
				// that starts past the list size makes subList throw, and that surfaces as an
				// IndexingException.
				int startPoint = (this.pageOffset - 1) * this.pageResultSize;
				int endPoint = this.pageOffset * this.pageResultSize;
				int listSize = list.size();
				endPoint = endPoint > listSize? listSize : endPoint;
				LOG.debug("UltraseekCMQuery.execute: handle pageOffset start(" + startPoint + ") end(" + endPoint + ")");
				return new UltraseekCMResultSet(list.subList(startPoint, endPoint), startPoint, endPoint - 1, list.size());
			}
		} catch(QueryNotSupportedException e) {
			throw new IndexingException("Error bad query", e);
		} catch(Exception e) {
			throw new IndexingException("Error(" + e + ") in executing query(" + query.toString() + ")", e);
		}

	}
	
	private void debugList(List list, String msg) {		
		// The per-hit dump is built only when the engine is in debug mode. A hit whose title
		// cannot be read is logged, and the loop goes on.
		if(!this.engine.getDebug()) {
			return;
		}
		LOG.debug("UltraseekCMQuery.debugList: " + msg);
		Iterator iter = list.iterator();
		int idx = 0;
		while(iter.hasNext()) {
			SearchResult doc = (SearchResult)iter.next();
			try {
				String title = doc.getTitle();
				String path = (String)doc.getExtra().get("filter.path");
				LOG.debug("UltraseekCMQuery.debugList: " + msg + " title(" + title + ") path(" + path + ") for document#(" + idx + ")");
			} catch (IOException e) {
				LOG.error("UltraseekCMQuery.debugList: " + msg + " unable to get title from document#(" + idx + ")");
			}
			idx++;
		}	
		
	}

	/**
	 * Filters the hits by last modified date.
	 * 
	 * @param list The original unfiltered list
	 * @return A new list with the hits removed that are not between start date and end date
	 */
	private List filterByDates(List list) {
		LOG.debug("UltraseekCMQuery.filterByDates:");
		List tempList = new ArrayList(); 
		Iterator iter = list.iterator();
		int idx = 0;
		while(iter.hasNext()) {
			SearchResult doc = (SearchResult)iter.next();		
			try {				
				String name = doc.getTitle();
				Date modDate = doc.getDate();
				long modDateLong = modDate.getTime();				
				if(this.startDate != null) {
					long startDateLong = this.startDate.getTime();
					// Both bounds are inclusive. A hit whose date cannot be read raises
					// IOException and is dropped from the result.
					if(modDateLong < startDateLong) {
						LOG.debug("UltraseekCMQuery.filterByDates: skip document(" + name + ") because mod date(" + modDateLong + ") is before start date(" + startDateLong + ")");
						continue;
					}
				}						
				if(this.endDate != null) {
					long endDateLong = this.endDate.getTime();
					if(modDateLong > endDateLong) {
						LOG.debug("UltraseekCMQuery.filterByDates: skip document(" + name + ") because mod date(" + modDateLong + ") is after end date(" + endDateLong + ")");
						continue;
					}
				}
				tempList.add(doc);
			}
			catch (IOException ioe) {
				LOG.error("UltraseekCMQuery.filterByDates: unable to get indexed Date from document#(" + idx +")");				
			}			
			idx++;
		}
		debugList(tempList, "filterByDates");
		return tempList;
	}
		
	/**
	 * Filters the hits by indexed date.
	 * 
	 * @param list The original unfiltered list
	 * @return A new list with the hits removed that are not between start indexed date and end indexed date
	 */
	private List filterByIndexedDates(List list) {
		LOG.debug("UltraseekCMQuery.filterByIndexedDates:");
		List tempList = new ArrayList(); 
		Iterator iter = list.iterator();
		int idx = 0;
		while(iter.hasNext()) {
			SearchResult doc = (SearchResult)iter.next();		
			try {				
				String name = doc.getTitle();
				Date indexedDate = doc.getIndexed();
				long indexedLong = indexedDate.getTime();				
				if(this.startIndexedDate != null) {
					long startIndexedDateLong = this.startIndexedDate.getTime();
					// Both bounds are inclusive. A hit whose indexed date cannot be read is
					// dropped.
					if(indexedLong < startIndexedDateLong) {
						LOG.debug("UltraseekCMQuery.filterByIndexedDates: skip document(" + name + ") because mod date(" + indexedLong + ") is before start date(" + startIndexedDateLong + ")");
						continue;
					}
				}						
				if(this.endIndexedDate != null) {
					long endIndexedDateLong = this.endIndexedDate.getTime();
					if(indexedLong > endIndexedDateLong) {
						LOG.debug("UltraseekCMQuery.filterByDates: skip document(" + name + ") because mod date(" + indexedLong + ") is after end date(" + endIndexedDateLong + ")");
						continue;
					}
				}
				tempList.add(doc);
			}
			catch (IOException ioe) {
				LOG.error("UltraseekCMQuery.filterByIndexedDates: unable to get indexed Date from document#(" + idx +")");				
			}			
			idx++;
		}
		debugList(tempList, "filterByIndexedDates");
		return tempList;
	}
	
	/**
	 * Filters the hits based on the requested path and the depth.
	 * 
	 * @param list The original list, unfiltered
	 * @return A new filtered list 
	 */
	private List filterByPath(List list) {
		LOG.debug("UltraseekCMQuery.filterByPath:");
		List tempList = new ArrayList(); 
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			boolean matchPath = false;
			SearchResult doc = (SearchResult)iter.next();
			UltraseekCMDocument ultraDoc = new UltraseekCMDocument(doc);
			String documentPath = (String)ultraDoc.getFilter("filter.path");
			LOG.debug("UltraseekCMQuery.filterByPath: path(" + this.path + ") documentPath(" + documentPath + ")");
			if(documentPath.startsWith(this.path)) {
				// depth: extract the path after the specific path
				String subString = documentPath.substring(this.path.length(), documentPath.length());
				
				// if there is no more path (not '/') or if it's not the last character, there is a sub-path
				int idx = subString.indexOf("/");
				// The remainder after the prefix counts as a direct child when it has no '/' or
				// only a trailing one. For example, with path "/a/", "/a/b" and "/a/b/" match,
				// while "/a/b/c" matches only when the search is recursive.
				if((idx == -1) || (idx + 1 == subString.length())) {
					matchPath = true;
				} else {
					if(this.isRecursive) {
						matchPath = true;
					}
				}
				
				if(matchPath) {
					LOG.debug("UltraseekCMQuery.filterByPath: add documentPath(" + documentPath + ")");
					tempList.add(doc);
				}
			}
			
		}
		debugList(tempList, "filterByPath");
		return tempList;
	}
	

	/**
	 * Processes a native query, that is specified by the UI with the Query Language facility
	 * @param query the native query text
	 */
	private void processNativeQuery(String query) {
		LOG.debug("UltraseekCMQuery.processNativeQuery: query(" + query + ")");
		this.nativeQuery = Query.parse(query);
	}
	
	/**
	 * Processes a normal field
	 * @param key  String field
	 * @param value  String field value
	 * @param operator   int operator
	 */
	private void processField(String key, String value, int operator) {
		
		if(key == null || value == null) {
			LOG.debug("UltraseekCMQuery.processField: key or value is null");
			return;
		}
		
		LOG.debug("UltraseekCMQuery.processField: key(" + key + ") value(" + value + ") operator(" + operator + ")");
		
		// Body text becomes a plain phrase query without a field prefix, and its quotes are kept.
		if("body".equals(key)) {
			processBody(value, operator);
		} else {
			value = removeQuotes(value);
			// The "summary" key is searched in the description field.
			if("summary".equals(key)) {
				fieldsQueries.add(new PhraseQuery("description:", value, getFieldModifier(operator)));
			} else {
				fieldsQueries.add(new PhraseQuery(key + ':', value, getFieldModifier(operator)));
			}
		}
			
	}

	/**
	 * Processes a filter (only term) parameter.
	 * 
	 * Notes: some filters are converted to MD5; the filter permissions are put in their own list
	 * 
	 * @param key String filter field
	 * @param value String filter value
	 * @param operator int operator
	 */
	private void processFilter(String key, String value, int operator) {
		
		if(key == null || value == null) {
			LOG.debug("UltraseekCMQuery.processFilter: key or value is null");
			return;
		}
		
		LOG.debug("UltraseekCMQuery.processFilter: key(" + key + ") value(" + value + ") operator(" + operator + ")");
		
		// put filter in their own list, so that extra filters "AND" are added
		value = removeQuotes(value);
		// Permission filters go into their own list so that execute combines them as a separate
		// subquery from the other filters.
		if(key.equals("filter.permissions")) { 
			permissionsQueries.add(new PhraseQuery(key + ':', value, getFilterModifier(operator)));
		} else {
			// some filters are searched on their MD5 hash
			if(Constants.convertToMD5(key)) {
				LOG.debug("UltraseekCMQuery.processFilter: key(" + key + ") value(" + value + ") use MD5");
				filtersQueries.add(new PhraseQuery(key + ':', StringUtils.getMD5(value), getFilterModifier(operator)));
			} else {
				// This is remembered so that execute can fall back to it as a required field.
				if(key.equals("filter.system")) {
					this.filterSystem = value;
				}
				filtersQueries.add(new PhraseQuery(key + ':', value, getFilterModifier(operator)));
			}
		}
	}
	
	/**
	 * This process the protocol field, i.e. convert the protocol bits (1 file, 2 http, 4 https) into "url:" fields.
	 * If all protocols are set with the optional modifier, nothing is added to search on.
	 */
	private void processProtocol() {
		LinkedList qlist = new LinkedList();
		PhraseQuery qProto;
		// The default of all three bits (7) with the optional modifier (2) restricts nothing, so
		// no url: terms are added. For example, protocol 6 with modifier 0 adds required "http:/"
		// and "https:/" url terms.
		if((this.protocol != PROTOCOL_ALL) || (this.protocolModifier != MODIFIER_OPTIONAL)) {
			qProto = null;
			if((this.protocol & PROTOCOL_FILE) == PROTOCOL_FILE) {
				// The field modifier is used here, so a required or optional protocol also sets
				// oneRequiredOrOptional.
				qProto = new PhraseQuery("url:", "file:/", getFieldModifier(this.protocolModifier));
				qlist.add(qProto);
			}
			if((this.protocol & PROTOCOL_HTTP) == PROTOCOL_HTTP) {
				qProto = new PhraseQuery("url:", "http:/", getFieldModifier(this.protocolModifier));
				qlist.add(qProto);
			}
			if((this.protocol & PROTOCOL_HTTPS) == PROTOCOL_HTTPS) {
				qProto = new PhraseQuery("url:", "https:/", getFieldModifier(this.protocolModifier));
				qlist.add(qProto);
			}
		}

		// if there is no protocol to set, just return
		int querySize = qlist.size();
		if(querySize > 0) {
			this.fieldsQueries.add(new SequenceQuery((Query[])qlist.toArray(new Query[querySize])));
		}		
	}
	
	/**
	 * Gets the Ultraseek query modifier (0 required, 2 optional, 1 excluded)
	 * @param operator int
	 * @param checkExcluded boolean - if true, a required or optional operator sets oneRequiredOrOptional
	 * @return char
	 */
	private char getModifier(int operator, boolean checkExcluded)
	{		
		char modifier;
		
		// Only operators 0 and 2 mark the query as having a required or optional term. Operator 1
		// excludes. Any other value becomes optional without setting the flag.
		if (operator == MODIFIER_REQUIRED) {
			if (checkExcluded) {
				this.oneRequiredOrOptional = true;
            }
			modifier = '+';
		}
		else if (operator == MODIFIER_OPTIONAL) {
			if (checkExcluded) {
				this.oneRequiredOrOptional = true;
			}
			modifier = ' ';
		}
		else if (operator == MODIFIER_EXCLUDED) {
			modifier = '-';
		}
		else {
			modifier = ' ';
		}
		
		return modifier;
	}
	
	/**
	 * Gets the Ultraseek query modifier for a standard field, and sets
	 * the oneRequiredOrOptional flag
	 * 
	 * @param operator int
	 * @return char
	 */
	private char getFieldModifier(int operator) {		
		return getModifier(operator, true);
	}
	
	/**
	 * Gets the Ultraseek query modifier for a filter term
	 * @param operator int
	 * @return char
	 */
	private char getFilterModifier(int operator) {		
		return getModifier(operator, false);
	}
	 
	
	/**
	 * This processes the normal field "body:", it must be converted to text
	 */
	private void processBody(String text, int operator) {
		LinkedList qlist = new LinkedList();

		processTextOperator(text, operator, qlist);

		int querySize = qlist.size();		
		this.fieldsQueries.add(new SequenceQuery((Query[])qlist.toArray(new Query[querySize])));
	}
	
	/**
	 * Removes all double quote characters from the value.
	 * @param value
	 */
	private String removeQuotes(String value) {
		if(value == null) {
			return value;
		}
		if(value.indexOf('"') == -1) {
			return value;
		}

		LOG.debug("UltraseekCMQuery.removeQuotes: value(" + value + ")");
		StringBuffer buf = new StringBuffer(value);
		int i = 0;
		// The index is not advanced after a deletion, so adjacent quotes are all removed. For
		// example, "a""b" becomes ab.
		while(i < buf.length()) {
			if(buf.charAt(i) == '"') {
				buf.deleteCharAt(i);
			} else {
				i++;
			}
		}
		value = buf.toString();
		LOG.debug("UltraseekCMQuery.removeQuotes: return value(" + value + ")");
		return value;
	}

	/**
	 * Adds the text as a phrase query with the modifier of the given operator.
	 * @param text
	 * @param operator
	 * @param qlist
	 */
	private void processTextOperator(String text, int operator, LinkedList qlist) {
		LOG.debug("UltraseekCMQuery.processTextOperator: text(" + text + ")");
		qlist.add(new PhraseQuery(text, getFieldModifier(operator)));
	}
	
	public void setLastModifiedDateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		LOG.debug("UltraseekCMQuery.setLastModifiedDateRange: start(" + startDate + ") end(" + endDate + ")");
	}

	public void setLastModifiedDateSince(Date startDate) {
		this.startDate = startDate;
		// startDate must not be null here, because the log call dereferences it.
		LOG.debug("UltraseekCMQuery.setLastModifiedDateSince: start(" + startDate.toString() + ")");
	}

	public void addCollection(SearchCollection collection) {
		this.searchCollections.add(collection);
	}

	public void setSearchContext(SearchContext context) {
		this.context = context;
	}

	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}

	public void setSortOrder(int sortOrder) {
		// Sort order cannot be controlled on this engine, so the value is ignored.
		LOG.warning("UltraseekCMQuery.setSortOrder: trying to set sort order but this search engine doesn't support this feature");
	}

	public void setResultsPerPage(int pageSize) {
		this.pageResultSize = pageSize;
	}

	public void setPage(int page) {
		this.pageOffset = page;
	}

	public void setIndexedDateRange(Date startDate, Date endDate) {
		this.startIndexedDate = startDate;
		this.endIndexedDate = endDate;
		LOG.debug("UltraseekCMQuery.setIndexedDateRange: start(" + this.startIndexedDate + ") end(" + this.endIndexedDate + ")");
	}

	public boolean supportsNativeQuery() {
		return true;
	}

	public boolean supportsSortOrderControl() {
		return false;
	}

	public boolean supportsIndexedDateRange() {
		return true;
	}

	public boolean canSearchProtocol() {
		return true;	
	}

	public boolean supportsSortBy(int sortBy) {
		// These are the same codes that execute understands: 1 date, 2 relevance, 3 title.
		return (sortBy == SORT_BY_DATE || 
				sortBy == SORT_BY_TITLE || 
				sortBy == SORT_BY_RELEVANCE);
	}

	public boolean isSearchTermValid(String term) {
		if(StringUtils.isEmpty(term)) {
			return false;
		}
		if(!Constants.hasLegibleChars(term)) {
			return false;
		}
		return true;
	}

	public void setProtocols(int protocol, int modifier) throws IndexingException {
		// Both values are only read in processProtocol, when execute runs.
		this.protocol = protocol;
		this.protocolModifier = modifier;
	}

	public void setPath(String path, boolean isRecursive) {
		// The normalized path is what filterByPath compares against. The path as given is also
		// added as a required filter.path field, which stops the filter.system fallback.
		this.path = ContentUtils.normalizePath(path, false);
		this.isRecursive = isRecursive;
		if(path != null) {
			addField("filter.path", path, 0);
		}
	}

	public void setFilter(String name, Object value, int operator) {
		// Adding a filter discards any native query, so a native query runs only if it was added
		// after the last field or filter.
		this.nativeQuery = null;
		LOG.debug("UltraseekCMQuery.setFilter: name(" + name + ") value(" + value + ") operator(" + operator + ")");
		processFilter(name, (String)value, operator);
	}
	
	public void addNativeQuery(String query) {
		LOG.debug("UltraseekCMQuery.addNativeQuery: query(" + query + ")");
		processNativeQuery(query);
	}
	
	public void addField(String name, Object value, int operator) {
		// Adding a field discards any native query, just as setFilter does.
		this.nativeQuery = null;
		LOG.debug("UltraseekCMQuery.addField: name(" + name + ") value(" + value + ") operator(" + operator + ")");
		processField(name, (String)value, operator);
	}
	
	public void useExtractionFields(boolean use) {
		// extraction fields are not used by this query
	}

}
