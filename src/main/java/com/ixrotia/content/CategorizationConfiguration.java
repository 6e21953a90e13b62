/*
 * Describes one categorization agent: a saved search query whose matches are filed as documents
 * into a MetaStore folder on a repeating schedule. execute first checks that the agent is inside
 * its run window. It then queries the default or a named search engine and creates or refreshes
 * documents until the folder's size limit is reached. Finally it moves nextRunTime forward by the
 * configured period. walkThisTree runs each agent attached to a folder through the ContentManager,
 * drops agents that have ended and are marked deletable, hands the table back, and recurses into
 * child folders.
 */
package com.ixrotia.content;

import com.ixrotia.common.UIDFactory;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchManager;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategorizationConfiguration implements Serializable {
	private static final LogWrapper LOG = new LogWrapper(CategorizationConfiguration.categorizationConfigurationClass == null ? (CategorizationConfiguration.categorizationConfigurationClass = classForName("com.ixrotia.content.CategorizationConfiguration")) : CategorizationConfiguration.categorizationConfigurationClass, "com.ixrotia.content");
	private static final long serialVersionUID = 1L;
	public static final int UNLIMITED_FOLDER_SIZE = -1;
	/**
	 * Units run from 1 to 5; setRunPeriodUnit enforces that range and execute maps each one to a
	 * Calendar field.
	 */
	public static final int UNIT_HOUR = 1;
	public static final int UNIT_DAY = 2;
	public static final int UNIT_WEEK = 3;
	public static final int UNIT_MONTH = 4;
	public static final int UNIT_YEAR = 5;
	private String id;
	private String title;
	private String description;
	private String query;
	private boolean shortcutsToFiles;
	private String targetPath;
	/**
	 * Set only by execute after a search has run; later compared against each result's indexed
	 * date.
	 */
	private Date lastRunTime;
	/**
	 * Null means the agent should run on the next execute call.
	 */
	private Date nextRunTime;
	/**
	 * Null means no end; execute fills it temporarily and isEnded puts the null back.
	 */
	private Date finalRunTime;
	private int periodNumber;
	private int periodUnit;
	private boolean deletableAfterFinalRun;
	/**
	 * Limits the documents in the target folder, not counting names that start with a dot.
	 */
	private int maxFolderSize;
	/**
	 * The constructor leaves this null; execute copies it into each filed document's "stage"
	 * property.
	 */
	private String startStage;
	private String indexingServiceID;
	private String indexingCollectionID;

	/**
	 * Each new instance gets a fresh UID and defaults to a daily run, shortcuts on, and a
	 * 100-document folder limit.
	 */
	public CategorizationConfiguration() {
		id = UIDFactory.makeUID();
		title = "[new categorizer]";
		description = "";
		query = "";
		shortcutsToFiles = true;
		targetPath = "/";
		lastRunTime = null;
		nextRunTime = null;
		finalRunTime = null;
		periodNumber = 1;
		periodUnit = UNIT_DAY;
		deletableAfterFinalRun = false;
		maxFolderSize = 100;
		indexingServiceID = null;
		indexingCollectionID = null;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean getShortcutsToFiles() {
		return shortcutsToFiles;
	}

	public void setShortcutsToFiles(boolean toggle) {
		shortcutsToFiles = toggle;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public int getRunPeriodNumber() {
		return periodNumber;
	}

	public void setRunPeriodNumber(int value) {
		if (periodUnit < 1)
			throw new IllegalArgumentException(new StringBuffer().append("Number less than 1. (").append(periodUnit).append(")").toString());
		periodNumber = value;
	}

	public int getRunPeriodUnit() {
		return periodUnit;
	}

	/**
	 * Rejects any value outside UNIT_HOUR..UNIT_YEAR, e.g. 0 or 6.
	 */
	public void setRunPeriodUnit(int value) {
		if (value < UNIT_HOUR || value > UNIT_YEAR)
			throw new IllegalArgumentException(new StringBuffer().append("Unit out of range. (").append(value).append(")").toString());
		periodUnit = value;
	}

	public int getMaxFolderSize() {
		return maxFolderSize;
	}

	public void setMaxFolderSize(int maxFolderSize) {
		this.maxFolderSize = maxFolderSize;
	}

	public Date getNextRunTime() {
		return nextRunTime;
	}

	public void setNextRunTime(Date nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	public Date getFinalRunTime() {
		return finalRunTime;
	}

	public void setFinalRunTime(Date finalRunTime) {
		this.finalRunTime = finalRunTime;
	}

	public Date getLastRunTime() {
		return lastRunTime;
	}

	public boolean isDeletableAfterFinalRun() {
		return deletableAfterFinalRun;
	}

	public void setDeletableAfterFinalRun(boolean toggle) {
		deletableAfterFinalRun = toggle;
	}

	public String getStartStage() {
		return startStage;
	}

	public void setStartStage(String startStage) {
		this.startStage = startStage;
	}

	public String getIndexingServiceID() {
		return indexingServiceID;
	}

	public void setIndexingServiceID(String indexingServiceID) {
		this.indexingServiceID = indexingServiceID;
	}

	public String getIndexingCollectionID() {
		return indexingCollectionID;
	}

	public void setIndexingCollectionID(String indexingCollectionID) {
		this.indexingCollectionID = indexingCollectionID;
	}

	/**
	 * Returns true once nextRunTime is past finalRunTime. Both must be non-null, which execute
	 * guarantees before any call. If execute supplied the placeholder end date, it is reset to
	 * null so that placeholder is never kept.
	 */
	private boolean isEnded(boolean wasFinalRunTimeNull) {
		boolean ended = nextRunTime.after(finalRunTime);
		if (wasFinalRunTimeNull)
			finalRunTime = null;
		return ended;
	}

	/**
	 * Returns whether the agent's schedule has ended. The ContentManager argument is not read
	 * here.
	 */
	public boolean execute(ContentManager mgr, MetaStoreFolder folder) {
		Date currentSearchTime = new Date();
		if (nextRunTime == null)
			nextRunTime = new Date(currentSearchTime.getTime() - 1L);
		boolean wasFinalRunTimeNull = false;
		if (finalRunTime == null) {
			// no final run time set: use one about 100 years ahead
			finalRunTime = new Date(currentSearchTime.getTime() + 3153600000000L);
			wasFinalRunTimeNull = true;
		}
		LOG.info("Time check if the agent is eligible to run... ");
		LOG.info(new StringBuffer().append("  Final runtime is ").append(finalRunTime).toString());
		LOG.info(new StringBuffer().append("  Next runtime is ").append(nextRunTime).toString());
		LOG.info(new StringBuffer().append("  Last runtime was ").append(lastRunTime).toString());
		// Eligible when nextRunTime is not after finalRunTime and is strictly earlier than now.
		if (!nextRunTime.after(finalRunTime) && nextRunTime.before(currentSearchTime)) {
			LOG.info("Agent is eligible to run.");
			boolean printExplanation = false;
			String documentNames[] = folder.getDocumentNames();
			// Remaining capacity. For example, a limit of 100 and 5 names, one of them ".x", gives
			// 100 - 5 + 1 = 96.
			int count = maxFolderSize - documentNames.length;
			for (int i = 0; i < documentNames.length; i++)
				if (documentNames[i].startsWith("."))
					count++;

			// With no room left, no search runs and the run times stay unchanged, so the agent is
			// eligible again on the next call.
			if (count <= 0)
				;
			else
				try {
					SearchEngine engine;
					if (indexingServiceID == null)
						engine = SearchManager.getDefaultEngine();
					else
						engine = SearchManager.getEngine(indexingServiceID);
					// Without an engine the method returns at once, leaving lastRunTime and
					// nextRunTime untouched.
					if (engine == null)
						return isEnded(wasFinalRunTimeNull);
					SearchQuery iquery = engine.createQuery();
					if (indexingCollectionID != null)
						iquery.addCollection(engine.getCollection(indexingCollectionID));
					if (!getShortcutsToFiles())
						iquery.setProtocols(SearchQuery.PROTOCOL_FILE, SearchQuery.PROTOCOL_FILE);
					iquery.addField("body", query, SearchQuery.MODIFIER_REQUIRED);
					iquery.setSortBy(SearchQuery.SORT_BY_RELEVANCE);
					SearchResultSet rs = iquery.execute();
					// Stops when capacity is used up or results run out. Only newly created
					// documents decrement count, so refreshing an existing one costs no capacity.
					do {
						if (count <= 0 || !rs.hasMoreResults())
							break;
						try {
							SearchResult document = rs.next();
							String docName = ContentUtils.getDocumentName(document);
							// Folder document names use backslashes, e.g. "a/b.txt" becomes
							// "a\b.txt".
							docName = docName.replace('/', '\\');
							MetaStoreDocument doc = folder.getDocument(docName);
							// An existing document whose result was indexed no later than the
							// previous run has nothing new, so it is left alone.
							if (lastRunTime != null && document.getIndexedDate() != null && !lastRunTime.before(document.getIndexedDate()) && doc != null) {
								LOG.info(new StringBuffer().append("Document '").append(doc.getName()).append("' is not added to the Content Manager. See note.").toString());
								printExplanation = true;
								continue;
							}
							if (doc == null) {
								doc = folder.createDocument(docName);
								count--;
							}
							// The document holds an alias to the result's link rather than the
							// content itself.
							doc.setContents(new DocumentAlias(document.getLink().toExternalForm()));
							doc.setStringProperty("title", docName);
							doc.setStringProperty("abstract", document.getSummary());
							doc.setStringProperty("stage", getStartStage());
							if (document.getAuthor() != null)
								doc.setStringProperty("author", document.getAuthor());
							if (document.getKeywords() != null) {
								List list = document.getKeywords();
								StringBuffer buf = new StringBuffer();
								Iterator i = list.iterator();
								while (i.hasNext()) {
									// Keywords are joined with ";" and no trailing separator, e.g.
									// [a, b, c] gives "a;b;c".
									buf.append((String) i.next());
									if (i.hasNext())
										buf.append(";");
								}

								doc.setStringProperty("keywords", buf.toString());
							}
							doc.setStringProperty("size", String.valueOf(document.getDocumentSize()));
							doc.update();
							// A document the content layer marks as errored after update is
							// deleted again. A non-ContentDocument fails the cast and is handled
							// by the catch.
							if (((ContentDocument) doc).isErrored())
								doc.delete();
						} catch (Exception e) {
							LOG.error("Error during categorization of single item.", e);
						}
					} while (true);
					if (printExplanation) {
						LOG.info("\nNote, a document is added to the Content Manager when one of these conditions are met: ");
						LOG.info("  1) This is the first time the agent pointing to the document is run;");
						LOG.info("  2) This is the first time the document is indexed;");
						LOG.info("  3) This document is out-of-date from last indexed; or");
						LOG.info("  4) This document has never been added to the Content Manager.");
					}
					// Uses the time taken at the start of execute, so documents indexed during
					// this run count as newer next time.
					lastRunTime = currentSearchTime;
					Calendar calendar = Calendar.getInstance();
					// The next time is computed from the previous scheduled time, not from now, so
					// the schedule keeps its phase. For example, a daily agent due at 09:00 that
					// runs at 09:20 is next due at 09:00 the following day.
					if (nextRunTime != null)
						calendar.setTime(nextRunTime);
					switch (periodUnit) {
					case UNIT_HOUR: {
						calendar.add(Calendar.HOUR, periodNumber);
						break;
					}

					case UNIT_DAY: {
						calendar.add(Calendar.DAY_OF_YEAR, periodNumber);
						break;
					}

					case UNIT_WEEK: {
						calendar.add(Calendar.WEEK_OF_YEAR, periodNumber);
						break;
					}

					case UNIT_MONTH: {
						calendar.add(Calendar.MONTH, periodNumber);
						break;
					}

					case UNIT_YEAR: {
						calendar.add(Calendar.YEAR, periodNumber);
						break;
					}
					}
					nextRunTime = calendar.getTime();
				} catch (Exception e) {
					LOG.error("Error during categorization of whole set.", e);
				}
			LOG.info("Time check after the agent is run...  ");
			LOG.info(new StringBuffer().append("  Final runtime is ").append(finalRunTime).toString());
			LOG.info(new StringBuffer().append("  Next runtime is ").append(nextRunTime).toString());
			LOG.info(new StringBuffer().append("  Last runtime was ").append(lastRunTime).toString());
			return isEnded(wasFinalRunTimeNull);
		} else {
			LOG.info("Agent is not eligible to run. Skip to the next agent.");
			return isEnded(wasFinalRunTimeNull);
		}
	}

	/**
	 * Depth-first over the folder tree. execute is always called first, so every agent runs
	 * whether or not it is deletable.
	 */
	private static void walkThisTree(ContentManager mgr, MetaStoreFolder folder) {
		Hashtable ht = mgr.getCategorizationFilters(folder);
		for (Iterator iter = ht.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			CategorizationConfiguration agent = (CategorizationConfiguration) entry.getValue();
			LOG.info(new StringBuffer().append("\n\nReady to run agent '").append(agent.getTitle()).append("'.").toString());
			if (!agent.execute(mgr, folder) || !agent.isDeletableAfterFinalRun()) {
				LOG.info(new StringBuffer().append("Agent '").append(agent.getTitle()).append("' stays.\n\n").toString());
			} else {
				// Removes the agent from ht, the table handed back to the manager below.
				iter.remove();
				LOG.info(new StringBuffer().append("Agent '").append(agent.getTitle()).append("' has just been removed.\n\n").toString());
			}
		}

		// The table is handed back even when nothing was removed, so it carries the run times that
		// execute updated.
		mgr.setCategorizationFilters(folder, ht);
		MetaStoreFolder folders[] = folder.getChildFolders();
		for (int i = 0; i < folders.length; i++)
			walkThisTree(mgr, folders[i]);

	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError so the lookup can be
	 * used while initialising LOG.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class categorizationConfigurationClass;


}
