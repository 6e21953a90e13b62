package com.ixrotia.indexing.factory;

import com.ixrotia.common.WebData;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ContentURLAwareDocument;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMContext;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.indexing.IndexCollection;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchManager;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.indexing.UnparsableEngine;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.task.InvocationDefinition;
import com.ixrotia.task.TaskException;
import com.ixrotia.task.TaskManager;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All indexing operations (except for search) go through the factory.
 * <p>
 * The indexing process may function in ASYNCH mode as well as in SYNCH mode. The default
 * is ASYNCH mode, in which indexing and deleting are done in a task. To index or delete
 * directly, call setInvocationMethod(INDEX_SYNCH) before the respective call.
 */
public class IndexingFactory {
	
	private static final LogWrapper LOG = new LogWrapper(IndexingFactory.class, "com.ixrotia.indexing.factory");
	
	/**
	 * Index the document without parsing it.
	 */
	public static final int INDEX_PARSE_NONE = 0;
	/**
	 * Parse the document's link; the parsed fields take precedence over the fields
	 * already set on the entry.
	 */
	public static final int INDEX_LOCAL_TAKES_PRECEDENCE = 1;
	/**
	 * Parse the document's link; the fields already set on the entry take precedence
	 * over the parsed fields.
	 */
	public static final int INDEX_REMOTE_TAKES_PRECEDENCE = 2;
	
	/**
	 * The prefix to all the filter fields.
	 */
	public static final String FILTER_PREFIX = "filter.";
	/**
	 * Index Identifier identifying the document in the harvest.
	 */
	public static final String FILTER_INDEX_ID = FILTER_PREFIX + "indexID";
	/**
	 * URL to the document.
	 */
	public static final String FILTER_PATH = FILTER_PREFIX + "path";
	/**
	 * The Service Manager in which the subsystem resides.
	 */
	public static final String FILTER_SYSTEM = FILTER_PREFIX + "system";
	/**
	 * The subsystem in which the document resides. This is used in conjunction with
	 * Service Manager to uniquely identify the subsystem.
	 */
	public static final String FILTER_SUBSYSTEM = FILTER_PREFIX + "subsystem";
	/**
	 * The external permissions.
	 */
	public static final String FILTER_PERMISSIONS = FILTER_PREFIX + "permissions";
	/**
	 * The prefix to the native entity fields.
	 */
	public static final String NATIVE_PREFIX = "XNATIVE.";
	
	/**
	 * Invoke the indexing in ASYNCH mode
	 */
	public static final boolean INDEX_ASYNCH = true;
	/**
	 * Invoke the indexing in SYNCH mode
	 */
	public static final boolean INDEX_SYNCH = false;
	
	/**
	 * Indicate that the document should be indexed in ASYNCH mode
	 */
	private boolean asynch = true;
	
	/**
	 * The collection in which the indexing will take place. Note that the sinkCol is
	 * mutable.
	 */
	private IndexCollection sinkCol = null;
	
	/**
	 * The engine in which the indexing will take place.
	 */
	private String engineID;
	
	/**
	 * The task manager
	 */
	private TaskManager taskManager = null;
	
	/**
	 * Group IDs passed to the collection when indexing. Null or empty means no groups are passed.
	 */
	private Collection groupIDs = null;
	
	/**
	 * Connector contexts cached by connector ID.
	 */
	private Map contextMap = new HashMap();
	
	private IndexingFactory(String engineID, String sinkColID) throws SearchException {
		this.engineID = engineID;
		sinkCol = getMutableCollection(engineID, sinkColID);
		taskManager = TaskManager.getInstance();
		contextMap = new HashMap();
	}

	private IndexingFactory(IndexCollection sinkCol) throws SearchException {
		if (sinkCol == null) throw new IndexingException("The Sink Collection is Null. Can't instantiate IndexingFactory.");
		this.sinkCol = sinkCol;
		// The engine ID is derived from the collection, so the two always agree.
		this.engineID = sinkCol.getEngine().getID();
		taskManager = TaskManager.getInstance();
		contextMap = new HashMap();
	}
	
	public static IndexingFactory getInstance(String engineID, String sinkColID) throws SearchException {
		return new IndexingFactory(engineID, sinkColID);
	}
	
	public static IndexingFactory getInstance(IndexCollection sinkCol) throws SearchException {
		return new IndexingFactory(sinkCol);
	}
	

	
	/**
	 * By default the invocation method will be ASYNCH, however the developer does have an option
	 * of invoking the index in synch mode by passing INDEX_SYNCH. The setting stays in effect
	 * until it is changed again.
	 * 
	 * @param asynch should the invocation of the indexing take place asynchronously or now.
	 */
	public void setInvocationMethod(boolean asynch) {
		LOG.debug("IndexingFactory.setInvocationMethod: asynch(" + asynch + ")");
		this.asynch = asynch;
	}
	
	/**
	 * The collection is held by reference, so changes the caller makes to it later affect
	 * subsequent indexing.
	 */
	public void setPermissions(Collection groupIDs) {
		LOG.debug("IndexingFactory.setPermissions: groupIDs(" + groupIDs + ")");
		this.groupIDs = groupIDs;
	}
	
	/**
	 * Returns the collection as an IndexCollection.
	 * Throws IndexingException if an ID is empty, the engine or collection doesn't exist,
	 * or the collection is not mutable.
	 * 
	 */
	public static IndexCollection getMutableCollection(String engineID, String collectionID) throws SearchException {
		
		// Both IDs must be non-empty before any lookup.
		if (StringUtils.isEmpty(engineID) || StringUtils.isEmpty(collectionID)) {
			throw new IndexingException("The Search Engine or the Sink Collection ID passed in is null. Can't instantiate IndexingFactory.");
		}
		SearchEngine engine = SearchManager.getEngine(engineID);
		
		if (engine == null) throw new IndexingException("The Engine(" + engineID + ") failed to be retrieved. Can't instantiate IndexingFactory.");	
		
		SearchCollection col = engine.getCollection(collectionID);
		if (col == null) throw new IndexingException("The Sink Collection(" + collectionID + ") failed to be retrieved. Can't instantiate IndexingFactory.");
		
		// Only an IndexCollection accepts writes, and any other collection type is rejected.
		if (col instanceof IndexCollection) {
			return (IndexCollection) col;
		} else {
			throw new IndexingException("The Sink Collection(" + collectionID + ") is not mutable. Can't instantiate IndexingFactory.");
		}
	}
	
	public static URL convert(String url) throws SearchException {
		
		URL convertedURL = null;
		
		try {
			URL rawURL = new URL(url);
			convertedURL = WebData.morph(rawURL);
		} catch (MalformedURLException e) {
			throw new IndexingException("IndexingFactory can not construct a URL based on " + url, e);
		}
		
		LOG.debug("IndexingFactory.convert: url(" + url + ") converted(" + convertedURL.toString() + ")");
		
		return convertedURL;
	}
	
	/**
	 * Parse the URL with the sink collection.
	 * 
	 * @param url
	 * @return IndexingDocument
	 * @throws IndexingException
	 */
	public IndexEntry parse(URL url) throws IndexingException {
		
		if (url == null) throw new IndexingException("IndexingFactory can not add a NULL URL ");
		IndexEntry entry = sinkCol.parse(url);
		LOG.debug("IndexingFactory.parse: document title(" + entry.getTitle() + ")");
		return entry;
	}
	
	/**
	 * Parses the entry's link according to the parse behavior and merges the parsed
	 * fields with the fields of the entry.
	 */	
	public IndexEntry parse(IndexEntry entry, int parseBehavior) throws IndexingException {
		
		IndexEntry mergedEntry = entry;
		if (entry == null) throw new IndexingException("IndexingFactory can not parse a null IndexingDocument");
		String id = entry.getTitle();
		URL url = entry.getLink();
		
		LOG.debug("IndexingFactory.parse: document(" + id + ") parseBehavior(" + parseBehavior + ")");
		
		// Returns before the engine lookup or any parse, so INDEX_PARSE_NONE never contacts the
		// link.
		if (parseBehavior == INDEX_PARSE_NONE) return mergedEntry;
		
		SearchEngine engine = SearchManager.getEngine(engineID);
		IndexEntry parsedEntry = sinkCol.parse(url);
		// For unparsable engines the parse result is used without a null check.
		// INDEX_LOCAL_TAKES_PRECEDENCE keeps the parsed values and fills only the parsed entry's
		// empty filters and extra fields from the caller's entry. Title, author, summary, date and
		// keywords are not merged on this path.
		if (engine instanceof UnparsableEngine) {
			if (parseBehavior == INDEX_LOCAL_TAKES_PRECEDENCE) {
				// keep the link of the entry
				LOG.debug("IndexingFactory.parse: document(" + id + ") parseBehavior(INDEX_LOCAL_TAKES_PRECEDENCE)");
				parsedEntry.setLink(url);
				return mergeExtraFieldsInto(entry, mergeFiltersInto(entry, parsedEntry));
			} else
			if (parseBehavior == INDEX_REMOTE_TAKES_PRECEDENCE) {
				LOG.debug("IndexingFactory.parse: document(" + id + ") parseBehavior(INDEX_REMOTE_TAKES_PRECEDENCE)");
				return mergedEntry;
			} else {
				// An unknown parse behavior falls through and the entry is returned unchanged.
				LOG.error("IndexingFactory.parse: document(" + id + ") unsupported parseBehavior, will behave like INDEX_PARSE_NONE");
			}
		} else
		if (parsedEntry != null) {
			if (parseBehavior == INDEX_LOCAL_TAKES_PRECEDENCE) {
				LOG.debug("IndexingFactory.parse: document(" + id + ") parseBehavior(INDEX_LOCAL_TAKES_PRECEDENCE)");
				// Argument order decides precedence: the parsed entry is the sink, so its values
				// are kept and the caller's entry fills only its empty fields. The object returned
				// is the parsed entry, not the one passed in.
				return mergeInto(entry, parsedEntry);
			} else 
				if (parseBehavior == INDEX_REMOTE_TAKES_PRECEDENCE) {
					LOG.debug("IndexingFactory.parse: document(" + id + ") parseBehavior(INDEX_REMOTE_TAKES_PRECEDENCE)");
					// Reversed order: the caller's entry is the sink and keeps its values, and
					// parsed values fill only its gaps.
					mergedEntry = mergeInto(parsedEntry, entry);
				} else {
					LOG.error("IndexingFactory.parse: document(" + id + ") unsupported parseBehavior, will behave like INDEX_PARSE_NONE");
				}
		} else { //what do we do when we don't know how to parse
			// When parsing returns null, the entry is indexed as it was passed in.
			LOG.debug("IndexingFactory.parse: document(" + id + "), parsing failed");
		}
		
		return mergedEntry;
	}
	
	/**
	 * Have IndexingDocument indexed in the harvest. This method parses the URL first.
	 * 
	 */
	public IndexEntry index(URL url) throws IndexingException {
		
		// The parsed entry is indexed with INDEX_PARSE_NONE, so the link is not parsed a second
		// time.
		IndexEntry entry = parse(url);
		return index(entry);
	}
	

	/**
	 * Have IndexingDocument indexed in the harvest without parsing it.
	 * 
	 * 
	 */
	public IndexEntry index(IndexEntry entry) throws IndexingException {
		
		return index(entry, INDEX_PARSE_NONE);
	}
	
	/**
	 * Have IndexingDocument indexed in the harvest. We will check the parseBehavior
	 * in order of knowing whether this document needs to be parsed, or how to parse
	 * the document. If it is INDEX_PARSE_NONE, we index directly (w/o parse). In other
	 * cases, the document may be parsed.
	 * 
	 * 
	 * @param entry
	 * @param parseBehavior
	 * @return IndexingDocument which may have been parsed.
	 * @throws IndexingException
	 */
	public IndexEntry index(IndexEntry entry, int parseBehavior) throws IndexingException {
		
		
		LOG.debug("IndexingFactory.index: document(" + entry.getTitle() + ") asynch(" + asynch + ")");

		if (asynch) {
			LOG.debug("IndexingFactory.index: will index document(" + entry.getTitle() + ") in a task");
			try { 
				// The task gets the engine and collection IDs rather than this factory, so the
				// invocation method and the permissions set here are not passed to it. A failed
				// submission is only logged and the entry is returned as if queued.
				taskManager.addTask(new IndexingTask(engineID, sinkCol.getID(), entry, parseBehavior));
			} catch (TaskException te) {
				LOG.info("IndexingFactory.index: got TaskException(" + te.getMessage() + ")", te);
			}
		} else {
			String indexID = (String) entry.getFilter(FILTER_INDEX_ID);
			String system = (String) entry.getFilter(FILTER_SYSTEM);
			String subsystem = (String) entry.getFilter(FILTER_SUBSYSTEM);
			
			LOG.debug("IndexingFactory.index: indexID(" + indexID + ") system(" +  system + ") subsystem(" + subsystem + ")");

			// Only null is rejected here. An empty filter passes, findIndexes then returns null,
			// so no old entries are deleted but the entry is still added.
			if (indexID == null || system == null || subsystem == null) {
				LOG.error("IndexingFactory.index: one of these is null, indexID(" + indexID + ") system(" +  system + ") subsystem(" + subsystem + ")");
				// The entry is returned without being indexed, and no exception tells the caller.
				return entry;
			}
			
			Object obj = getSystemObject(system, subsystem);
			
			// use the connector's content URL as the link
			if (obj instanceof Connector) {

				ConnectorContext ctx = getConnectorContext((Connector)obj);
				ConnectorDocument cDoc = getConnectorDocument((Connector)obj, ctx, indexID);
				
				// A document that cannot be loaded keeps the link its entry came with.
				URL streamURL = entry.getLink();
				
				if (cDoc instanceof ContentURLAwareDocument)
					streamURL = ((ContentURLAwareDocument)cDoc).getContentURL(ctx, null, 3); 
				else if (cDoc != null)
					streamURL = cDoc.getContentURL(ctx, null);

				entry.setLink(streamURL);
			}


			// Stays true unless a MetaStoreCM connector indexes without parsing, so unparsable
			// engines defer updateFromIndex by default and other engines always call it at once.
			boolean asynchUpdate = true;

			
			if (obj instanceof Connector) {
				// Served from contextMap when the first lookup succeeded, so both blocks use the
				// same context.
				ConnectorContext ctx = getConnectorContext((Connector)obj);
				if (ctx instanceof MetaStoreCMContext) {
					if (((MetaStoreCMContext)ctx).getConnector().isExtractMetadata()) {
						entry = parse(entry, parseBehavior);
						// Without parsing there is nothing the engine still has to extract, so
						// updateFromIndex may run at once instead of in a delayed task.
						if (parseBehavior == INDEX_PARSE_NONE) asynchUpdate = false;
					} else {
						entry = parse(entry, INDEX_PARSE_NONE);
						asynchUpdate = false;
					}
				}
			}

			// replace the existing index entries
			updateIndexes(entry);

			SearchEngine engine = sinkCol.getEngine();
			// for unparsable engines call updateFromIndex in a delayed task if asynchUpdate is true
			if (asynchUpdate && engine instanceof UnparsableEngine) {
				InvocationDefinition invocationDef = new InvocationDefinition();
				int delay = ((UnparsableEngine)engine).getIndexDelay();
				// The index delay is taken as minutes, so a delay of 5 schedules the update task 5
				// * 60 * 1000 = 300000 ms after now.
				Date activationDate2 = new Date(System.currentTimeMillis() + delay * 60 * 1000);
				invocationDef.setActivationDate(activationDate2);
				LOG.debug("IndexingFactory.index: for Unparsable Engines (like Verity) will call updateFromIndex in a task after " + delay + " minutes");

				try { 
					taskManager.addTask(new DocumentUpdateTask(sinkCol.getEngine().getID(), sinkCol.getID(), entry, parseBehavior), invocationDef);
				} catch (TaskException te) {
					LOG.info("IndexingFactory.index: got TaskException(" + te.getMessage() + ")", te);
				}
			} else {
				updateFromIndex(entry);
			}
			LOG.debug("IndexingFactory.index: indexed document(" + entry.getTitle() + ")");
		}
		
		return entry;
	}
	
	/**
	 * Delete the IndexingDocument from the harvest. The IndexingDocument may have
	 * been parsed or not.
	 * @param entry
	 * @throws SearchException 
	 */
	
	public void delete(IndexEntry entry) throws SearchException {
		// A link is required even though matching uses only the filters.
		if (entry == null || entry.getLink() == null) {
			LOG.warning("IndexingFactory.delete: document is null or it's link is null, can't delete index");
			return;
		}
		// The delete task receives IDs only. A failed submission is logged and not rethrown.
		if (asynch) {
			LOG.debug("IndexingFactory.delete: will delete document(" + entry.getTitle() + ") in a task");
			try { 
				taskManager.addTask(new DeleteTask(engineID, sinkCol.getID(), entry));
			} catch (TaskException te) {
				LOG.info("IndexingFactory.delete: got TaskException(" + te.getMessage() + ")", te);
			}
		} else {
			deleteIndexes(entry);
			LOG.debug("IndexingFactory.delete: deleted index on document(" + entry.getTitle() + ")");
		}
	}
	
	/**
	 * Removes all existing versions of the document from the indexes and
	 * adds the document to the indexes.
	 * 
	 * @param doc
	 * @throws IndexingException
	 */
	protected void updateIndexes(IndexEntry doc) throws IndexingException {
		
		try {
			// Deletion runs first so each document ends up with exactly one index entry.
			// deleteIndexes returns quietly when nothing matches or the filters are incomplete, so
			// the add below still happens.
			deleteIndexes(doc);
			
			// now add the document to the indexes
			if (groupIDs != null && groupIDs.size() > 0) {
				// Every element must be a String. Any other type fails in toArray, and that
				// failure surfaces as an IndexingException.
				String[] groupIDs2 = (String[]) groupIDs.toArray(new String[groupIDs.size()]);
				sinkCol.index(doc, groupIDs2);
			} else {
				sinkCol.index(doc);
			}	//add the new index in any event
			LOG.debug("IndexingFactory.updateIndexes: created new index");
			
		} catch (Exception e) {
			throw new IndexingException("Exception(" + e + ") when updating indexes");
		}
	}
	
	/**
	 * Deletes every index entry found for the document.
	 * 
	 * @param doc
	 * @throws IndexingException 
	 */
	protected void deleteIndexes(IndexEntry doc) throws IndexingException {
		
		try {

			SearchResultSet besr = findIndexes(doc, false);
			
			// A null result covers missing filters, collection or engine. It is logged as a
			// failure and nothing is deleted.
			if (besr == null) {
				LOG.error("IndexingFactory.deleteIndexes: findIndexes failed");
				return;
			}
			
			if (besr.getTotalResults() == 0) {
				LOG.debug("IndexingFactory.deleteIndexes: no indexes found to delete");
				return; //the new index will be added by the calling method, whatever the case.
			}
			// Deletes every version that matches the three filters, not just the first.
			while (besr.hasMoreResults()) {
				SearchResult result = besr.next();
				sinkCol.delete(result);
				LOG.debug("IndexingFactory.deleteIndexes: deleted old index on document(" + result.getTitle() + ")");
			}
		} catch (Exception e) {
			throw new IndexingException("Exception(" + e + ") when updating indexes");
		}		
	}
	
	/**
	 * Returns null instead of throwing when the collection, engine or entry is missing, when a
	 * filter is empty, or when the query yields no result set. Callers must treat null as "nothing
	 * found".
	 */
	SearchResultSet findIndexes(IndexEntry entry, boolean extractedMetaData) throws SearchException {
		
		if (sinkCol == null) return null;
		
		SearchEngine engine = sinkCol.getEngine();
		if (engine == null) return null;
		
		// The instanceof test also rejects a null entry.
		if (!(entry instanceof IndexEntry)) return null; // null entry
		
		try {
			String indexID = (String) entry.getFilter(FILTER_INDEX_ID);
			String system = (String) entry.getFilter(FILTER_SYSTEM);
			String subsystem = (String) entry.getFilter(FILTER_SUBSYSTEM);
			//lets not query if the inputs are no good
			LOG.debug("IndexingFactory.findIndexes: indexID(" + indexID + ") system(" +  system + ") subsystem(" + subsystem + ")");

			if (StringUtils.isEmpty(indexID) || StringUtils.isEmpty(system) || StringUtils.isEmpty(subsystem)) {
				LOG.debug("IndexingFactory.findIndexes: one of the filters is null, can't run the query");
				return null;
			}
			SearchQuery sq = engine.createQuery();
			sq.addCollection(sinkCol);
			// Matching is exact on all three filters, so an entry indexed under another system or
			// subsystem is not found.
			sq.setFilter(FILTER_INDEX_ID, indexID, 0);
			sq.setFilter(FILTER_SYSTEM, system, 0);
			sq.setFilter(FILTER_SUBSYSTEM, subsystem, 0);
			// Runs as the first member of the admin group so permission filtering does not hide
			// existing entries. getSuperUser may return null here.
			sq.setSearchContext(new SearchContext(getSuperUser()));
			sq.useExtractionFields(extractedMetaData);
			SearchResultSet besr = sq.execute();
			if (besr == null) {
				LOG.debug("IndexingFactory.findIndexes: executed resultset is null.");
				return null;
			}
			LOG.debug("IndexingFactory.findIndexes: query count(" +  besr.getTotalResults() + ")");
			return besr;

		} catch (IllegalArgumentException iae) {
			// Argument errors from the query API reach callers as SearchException.
			throw new SearchException("IllegalArgumentException when executing query");
		}
	}	
	
	void updateFromIndex(SearchResult indexingDocument) throws IndexingException {
				
		String indexID = (String) indexingDocument.getFilter(FILTER_INDEX_ID);
		String system = (String) indexingDocument.getFilter(FILTER_SYSTEM);
		String subsystem = (String) indexingDocument.getFilter(FILTER_SUBSYSTEM);
		LOG.debug("IndexingFactory.updateFromIndex: indexID(" + indexID + ") system(" +  system + ") subsystem(" + subsystem + ")");
		if (indexID == null || system == null || subsystem == null) {
			LOG.error("IndexingFactory.updateFromIndex: one of these is null, indexID(" + indexID + ") system(" +  system + ") subsystem(" + subsystem + ")");
			return;
		}
		Object obj = getSystemObject(system, subsystem);
		
		if (obj instanceof Connector) {
			
			ConnectorContext ctx = getConnectorContext((Connector)obj);
			ConnectorDocument cDoc = getConnectorDocument((Connector)obj, ctx, indexID);
			// Documents that are not Indexable, or that could not be loaded, are skipped and only
			// a debug message is logged.
			if (cDoc != null && cDoc instanceof Indexable) {
				((Indexable)cDoc).updateFromIndex(indexingDocument, ctx);
			} else {
				LOG.debug("IndexingFactory.updateFromIndex: document(" + indexID + ") is not indexable");
			}
		} else {
			LOG.error("IndexingFactory.updateFromIndex: can't find connector for subsystem(" + subsystem + ")");
		}
	}
	
	/**
	 * Tries the typed getters in a fixed order: Date, then int, then String. A SearchException
	 * from one getter moves on to the next type. A Date is returned as a Date object, but an int
	 * becomes text, so 42 is returned as "42".
	 */
	private Object getExtraField(IndexEntry entry, String field) {
		
		Object value = null;
		
		// check date
		try {
			value = entry.getExtraFieldDateValue(field);
			LOG.debug("IndexingFactory.getExtraField: property(" + field + ") found Date value(" + value + ")");
		} catch (SearchException se) {
			value = null;
		}
		
		// check numeric
		if (value == null) {
			try {
				value = "" + entry.getExtraFieldIntValue(field);
				LOG.debug("IndexingFactory.getExtraField: property(" + field + ") found int value(" + value + ")");
			} catch (SearchException se) {
				value = null;
			}
		}
		// take String
		if (value == null) {
			value = entry.getExtraFieldStringValue(field);
			LOG.debug("IndexingFactory.getExtraField: property(" + field + ") found String value(" + value + ")");
		}
		return value;
	}
	
	/**
	 * Fills the empty fields of the sink document from the parsed document.
	 * The values already set on the sink document are kept.
	 * 
	 * @param parsedDocument
	 * @param sinkDocument
	 * @return the merged document
	 */
	private IndexEntry mergeInto(IndexEntry parsedDocument, IndexEntry sinkDocument) throws IndexingException {

		// If exactly one document is null, the other is returned as it is.
		if (sinkDocument == null && parsedDocument == null) throw new IndexingException("IndexingFactory can't merge IndexingDocuments that are both null");
	
		// nothing to merge from
		if (parsedDocument == null) {
			LOG.debug("IndexingFactory.mergeInto: document(" + sinkDocument.getTitle() + ") no need to merge");
			return sinkDocument;
		}
		
		// nothing to merge into
		if (sinkDocument == null) {
			LOG.debug("IndexingFactory.mergeInto: document(" + parsedDocument.getTitle() + ") use new properties");
			return parsedDocument;
		}
		
		//neither document is null.
		if (StringUtils.isEmpty(sinkDocument.getTitle())) {
			sinkDocument.setTitle(parsedDocument.getTitle());
		}
		
		String title = sinkDocument.getTitle();

		LOG.debug("IndexingFactory.mergeInto: document(" + title + ") merging properties");

		
		if (StringUtils.isEmpty(sinkDocument.getAuthor())) sinkDocument.setAuthor(parsedDocument.getAuthor());
		
		if (StringUtils.isEmpty(sinkDocument.getSummary())) sinkDocument.setSummary(parsedDocument.getSummary());
		
		if (sinkDocument.getDateLastModified() == null) sinkDocument.setDateLastModified(parsedDocument.getDateLastModified());
		
		// When the sink has no keywords, the parsed list itself is adopted. When both have
		// keywords, the parsed ones not yet present are appended in order to the sink's own list,
		// so [a, b] plus [b, c] gives [a, b, c]. Duplicates inside the parsed list are not
		// removed.
		List old = sinkDocument.getKeywords();
		List parsedKeywords = parsedDocument.getKeywords();
		if (parsedKeywords != null) {
			if (old == null || old.size() == 0) {
				sinkDocument.setKeywords(parsedKeywords);
				LOG.debug("IndexingFactory.mergeInto: document(" + title + ") keywords use new list(" + parsedKeywords + ")");
			} else if (!parsedKeywords.toString().equals(old.toString())) {
				// add only the keywords that are not there yet
				List newKeywords = new LinkedList();
				for (Object obj : parsedKeywords) {
					if (!old.contains(obj)) {
						newKeywords.add(obj);
					}
				}
				LOG.debug("IndexingFactory.mergeInto: document(" + title + ") keywords add new list(" + newKeywords + ") to old(" + old + ")");
				old.addAll(newKeywords);
				sinkDocument.setKeywords(old);
			}
		}
		
		// Extra fields are merged before filters. Both steps keep the sink's non-empty values.
		return mergeFiltersInto(parsedDocument, mergeExtraFieldsInto(parsedDocument, sinkDocument));
	}
	
	private IndexEntry mergeFiltersInto(IndexEntry parsedDocument, IndexEntry sinkDocument) {
		
		String[] filters = parsedDocument.getFilterIDs();
		
		for (int i = 0; filters != null && i < filters.length; i++) {
			// keep an existing value
			String key = filters[i];
			String filterValue = (String) sinkDocument.getFilter(key);
			// A stored text value of "null" counts as empty and is overwritten by the parsed
			// value.
			if (!StringUtils.isEmpty(filterValue) && !filterValue.equals("null")) {
				LOG.debug("IndexingFactory.mergeInto: document(" + sinkDocument.getTitle() + ") filter(" + key + ") keep old value(" + filterValue + ")");
			} else {
				// take the new filter 
				filterValue = (String) parsedDocument.getFilter(key);
				if (!StringUtils.isEmpty(filterValue)) {
					sinkDocument.setFilter(key, filterValue);
					String mesg = "IndexingFactory.mergeInto: document(" + sinkDocument.getTitle() + ") filter(" + key + ") use new value(";
					// The log value is shortened only when the key is empty and the value is
					// longer than 100 characters.
					if (StringUtils.isEmpty(key) && filterValue.length() > 100) {
						mesg += "SKIP DOCUMENT TEXT, TOO LONG)";
					} else {
						mesg += filterValue + ")";
					}
					LOG.debug(mesg);
				}
			}
		}
		return sinkDocument;
	}
	
	
	private IndexEntry mergeExtraFieldsInto(IndexEntry parsedDocument, IndexEntry sinkDocument) {
		
		String[] extraFields = parsedDocument.getExtraFieldIDs();
		
		String title = sinkDocument.getTitle();

		for (int i = 0; extraFields != null && i < extraFields.length; i++) {

			String key = extraFields[i];
			String fieldValue = sinkDocument.getExtraFieldStringValue(key);
			// Same rule as for filters: empty or the text "null" is replaced, and any other value
			// is kept.
			if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals("null")) {
				LOG.debug("IndexingFactory.mergeInto: document(" + title + ") property(" + key + ") keep old value(" + fieldValue + ")");
			} else {
				Object value = getExtraField(parsedDocument, key);
				
				//searchable index fields		
				if (value != null) {
					sinkDocument.setExtraField(key, value);
					LOG.debug("IndexingFactory.mergeInto: document(" + title + ") property(" + key + ") use new value(" + value + ")");
				}
			}
		}
		return sinkDocument;
	}
	
	/**
	 * Gets a super user that can create search contexts.
	 * 
	 * @return a member of the admin system user group, or null
	 */
	private User getSuperUser() {
		
		User superUser = null;
		
		try {
			
			SystemUserGroup sysUserGrp = SystemUserGroupManager.getInstance().getAdminSystemUserGroup();
			if (sysUserGrp == null) {
				LOG.error("IndexingFactory.getSuperUser: No system admin group found.");
			} else {
				// Returns null when the admin group is missing, has no user children, or cannot be
				// read.
				Set childSet = sysUserGrp.getChildren(UserManager.getInstance().getUserEntityType(), true);
				if (childSet != null && childSet.size() > 0) {
					// Takes whichever member the set iterates first.
					superUser = (User) childSet.iterator().next();
				}
			}
			
		} catch (EntityPersistenceException e) {
			LOG.info("IndexingFactory.getSuperUser: error", e);
		}
		
		return superUser;
	}
	
	private ConnectorContext getConnectorContext(Connector connector) {
		// Contexts are cached per factory instance and keyed by connector ID. Failures are not
		// cached, so a missing super user or a ContentException is retried on every call and
		// yields null.
		ConnectorContext ctx = (ConnectorContext) contextMap.get(connector.getID());
		
		if (ctx == null) {
			User superUser = getSuperUser();
			if (superUser == null) {
				LOG.error("IndexingFactory.updateFromIndex: can't find super user");
				return null;
			}
			try {
				if (connector instanceof ContextAwareConnector)
					ctx = ((ContextAwareConnector) connector).createContext(superUser);
				else
					ctx = connector.createContext(EntityUtils.getUserFromUserEntity(superUser));

				LOG.debug("IndexingFactory.updateFromIndex: cache context for subsystem(" + connector.getID() + ")");
				contextMap.put(connector.getID(), ctx);

			} catch (ContentException ce) {
				LOG.error("IndexingFactory.getConnectorContext: unable to create context for connector(" + connector.getID() + ")");
			}
		}
		return ctx;
	}
	
	private ConnectorDocument getConnectorDocument(Connector connector, ConnectorContext ctx, String documentID) {
		
		ConnectorDocument cDoc = null;
		try {
			cDoc = connector.getDocument(ctx, documentID);
		} catch (ContentException ce) {
			LOG.error("IndexingFactory.getConnectorDocument: can't find document(" + documentID + ")");
		}
		return cDoc;
	}
	
	/**
	 * Gets the system for which the document was retrieved.
	 * 
	 * @param systemType
	 * @param id
	 * @return the service, or null if it can't be found
	 */
	public Object getSystemObject(String systemType, String id) {

		try {
			ContentManager.getContentManager(getSuperUser());
		} catch (ContentException e) {
			LOG.error(e);
		}
		// The system argument comes from FILTER_SYSTEM and the id from FILTER_SUBSYSTEM. Null is
		// returned when either lookup fails.
		ServiceManager sm = ServiceManager.getServiceManager(systemType);
		if (sm == null) {
			LOG.error("IndexingFactory.index: can't find service manager(" + systemType + ")");
			return null;
		}
		
		Object obj = sm.getServiceByID(id);
		if (obj == null) {
			LOG.error("IndexingFactory.index: can't find service for subsystem(" + id + ")");
		}
		return obj;
	}	
}
