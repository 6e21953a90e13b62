/*
 * Keeps one portlet category in memory and stores it through JDBC, using SQL built in the nested
 * DBDictionary. Each instance holds a set of portlet UIDs and a set of PageMembership pairs, and
 * takes a snapshot copy of each when it is built. An update save through saveImpl compares the
 * current sets with those snapshots, inserts and deletes the relationship rows that differ, and
 * then refreshes the snapshots. The static finders open a transaction from TransactionManager and
 * rebuild instances through the private constructor. When a portlet is removed from a category, or
 * its category is deleted, the portlet is linked to the site's category titled "Other".
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryInternal;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Equality and hashing use only the UID, so any two instances loaded for the same row are
 * interchangeable as set members or map keys.
 */
public class StandardPortletCategory implements PortletCategory,
		PortletCategoryInternal {
	/**
	 * Used only to record failures to close statements and failures to resolve portlets while
	 * paging.
	 */
	private static final LogWrapper LOG = new LogWrapper(StandardPortletCategory.class, "com.garderen.portal.portlet.management.internal.implementation");

	/**
	 * Made by UniqueIDFactory when the constructor gets null, and never reassigned afterwards; it
	 * is the key for the category row and for both relationship tables.
	 */
	private String UID;

	private String siteUID;

	private String title;

	private String description;

	/**
	 * Set to the UID when the constructor gets no friendly ID, so it is never null after
	 * construction.
	 */
	private String friendlyID;

	// creation date
	private Date createdDate;

	/**
	 * This class only stores this flag and writes it to the deletable column.
	 */
	private boolean deletable;

	/**
	 * Current page memberships. addPage and removePage change only this set; a set passed to the
	 * constructor is kept by reference, not copied.
	 */
	private Set pageMemberships;

	/**
	 * The baseline for the page diff in performUpdateDBInteraction. It is copied at construction
	 * and copied again only after an update save has applied every relationship change.
	 */
	private Set pageMembershipsInitialized;

	/**
	 * Current portlet UIDs held as Strings. addPortlet and removePortlet change only this set
	 * until an update save runs.
	 */
	private Set portletUIDs;

	/**
	 * The baseline for the portlet diff. It is refreshed together with pageMembershipsInitialized.
	 */
	private Set portletUIDsInitialized;

	// creates a Portlet Category with no portlets or page memberships.
	public StandardPortletCategory(String title, Site site) {
		// Delegates with a null UID and friendly ID, so both get a newly generated UID.
		// createdDate becomes now, and deletable becomes true. A null site throws
		// NullPointerException from site.getUID().
		this(null, null, site.getUID(), title, null, (Timestamp) null, true,
				(Set) null, (Set) null);
	}

	// creates a Portlet Category with the specified friendly ID and UID.
	// Also includes creation date.
	public StandardPortletCategory(String title, String siteUID, String friendlyID,
			String UID, Date createdDate) {
		// A non-null Date becomes a Timestamp here, and the private constructor turns it back into
		// a Date. A null date makes the constructor use the current time.
		this(UID, friendlyID, siteUID, title, null, ((createdDate == null) ? null
				: new java.sql.Timestamp(createdDate.getTime())), true,
				(Set) null, (Set) null);
	}

	/**
	 * This is the only constructor that takes relationship sets and a deletable flag.
	 * getPortletCategory uses it to rebuild a category from its database rows.
	 */
	private StandardPortletCategory(String UID, String friendlyID,
			String siteUID, String title, String description,
			Timestamp createdDate, boolean deletable, Set portletUIDs,
			Set pageMemberships) {

		/* asserts the length of the arguments. */
		int maxLen = DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_TITLE;
		// The title is checked before any defaults are filled in, against the 80-character column
		// size. checkInput later repeats this check together with the generated values.
		if (!PortletAssertion.isIgnWhspLenValid(title, maxLen, false))
			throw new IllegalArgumentException(
					"Titles must be at least one character and at most "
							+ maxLen
							+ " characters in length. StandardPortletCategory:StandardPortletCategory().");
		// siteUID is checked against the 64-character site column, with the same whitespace-aware
		// helper used for the title.
		maxLen = DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID;
		if (!PortletAssertion.isIgnWhspLenValid(siteUID, maxLen, false))
			throw new IllegalArgumentException(
					"UIDs must be at most "
							+ maxLen
							+ " characters in length. StandardPortletCategory:StandardPortletCategory().");

		/* initializes internal state */
		this.UID = UID == null ? UniqueIDFactory.makeUID() : UID;
		// For example, new StandardPortletCategory("News", site) gets a generated UID, and its
		// friendlyID is that same string.
		this.friendlyID = friendlyID == null ? this.UID : friendlyID;
		this.siteUID = siteUID;
		this.title = title;
		this.description = description;
		// The value is copied into a new plain Date, so the field never holds the caller's
		// Timestamp object.
		this.createdDate = (createdDate == null) ? new Date()
				: new Date(createdDate.getTime());
		// This runs after the defaults are filled in, so a generated UID is also checked against
		// 64 characters and a defaulted friendly ID against 128.
		checkInput(this.UID, this.friendlyID, this.siteUID, this.title,
				this.description);

		// The snapshots below are new copies, so later add and remove calls make the current sets
		// drift from the baseline that the update diff reads.
		this.deletable = deletable;
		this.portletUIDs = portletUIDs == null ? new HashSet() : portletUIDs;
		this.portletUIDsInitialized = new HashSet(this.portletUIDs);
		this.pageMemberships = pageMemberships == null ? new HashSet()
				: pageMemberships;
		this.pageMembershipsInitialized = new HashSet(this.pageMemberships);
	}

	// returns the title of this portlet category.
	public String getTitle() {
		return title;
	}

	// returns the description of this portlet category.
	public String getDescription() {
		return description;
	}

	// returns the friendly ID of this portlet category.
	public String getFriendlyID() {
		return friendlyID;
	}

	// returns the site UID this portlet category is located in.
	public String getSiteUID() {
		return siteUID;
	}

	// returns the date on which this portlet category was created.
	public Date getCreatedDate() {
		return createdDate;
	}

	// returns the site this portlet category is located in.
	public Site getSite() {
		try {
			// Looked up through SiteManager on every call, with no caching. A failed lookup
			// becomes an unchecked IllegalStateException, so the callers in the Other-category
			// paths see no checked exception.
			return (Site) SiteManager.getInstance().getObjectFromUID(siteUID);
		} catch (UIDException uidex) {
			throw new IllegalStateException(
					"The Portlet Category System is in an illegal state. "
							+ "Cannot retrieve site for Portlet Category with UID= "
							+ UID + "Caused By: " + uidex.getMessage());
		}
	}

	// sets the title of this portlet category only if it is less than or equal
	// to 80.
	public void setTitle(String title) {
		// The limit comes from DBDictionary's title size of 80, while the message repeats 80 as a
		// literal.
		if (!PortletAssertion.isIgnWhspLenValid(title, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_TITLE, false))
			throw new IllegalArgumentException(
					"portlet category title must be at least one character long and at most 80 characters");
		this.title = title;
	}

	// sets the description of this portlet category if it does not exceed 255
	// characters.
	public void setDescription(String description) {
		// A null description is accepted here and is later written as SQL NULL by saveImpl.
		if ((description != null)
				&& (!PortletAssertion.isIgnWhspLenValid(description, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION,
						false)))
			throw new IllegalArgumentException(
					"portlet category description cannot exceed 255 characters.");
		this.description = description;
	}

	// returns true if this portlet category is deletable.
	public boolean isDeletable() {
		return deletable;
	}

	// sets whether or not this portlet category is deletable.
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	// saves the persistent state of a portlet category.
	public void save() throws PortletPersistenceException {
		// Nothing reaches the database until this call; all setters and the add and remove methods
		// change only fields.
		PortletCategoryManager.getInstance().savePortletCategory(this);
	}

	// deletes a portlet category and its relationships.
	public void delete() throws PortletPersistenceException {
		PortletCategoryManager.getInstance().deletePortletCategory(this);
	}

	// adds a portlet to this category in the in-memory collection.
	public boolean addPortlet(Portlet portlet) {
		// Returns the result of Set.add, so adding a portlet whose UID is already present returns
		// false and changes nothing.
		if (portlet == null)
			throw new NullPointerException(
					"StandardPortletCategory.addPortlet(portlet==NULL){}");
		return portletUIDs.add(portlet.getUID());
	}

	// removes the specified portlet from this category in memory only.
	public boolean removePortlet(Portlet portlet) {
		if (portlet == null)
			throw new NullPointerException(
					"StandardPortletCategory.removePorltet(portlet==NULL){}");
		// Returns false when the portlet's UID is not in the set.
		return portletUIDs.remove(portlet.getUID());
	}

	// adds a page to this category in memory only.
	public boolean addPage(String pageUID, String siteContext) {
		if (pageUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.addPage(pageUID==NULL){}");
		if (siteContext == null)
			throw new NullPointerException(
					"StandardPortletCategory.addPage(pageUID,siteContextUID=NULL){}");
		// PageMembership equality compares both UIDs, so the same page in two site contexts is
		// stored as two separate memberships.
		PageMembership pm = new PageMembership(pageUID, siteContext);
		return pageMemberships.add(pm);
	}

	// removes the specified page from this category in memory only.
	public boolean removePage(String pageUID, String siteContext) {
		if (pageUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.removePage(pageUID==NULL,siteContextUID){}");
		if (siteContext == null)
			throw new NullPointerException(
					"StandardPortletCategory.removePage(pageUID,siteContextUID=NULL){}");
		PageMembership pm = new PageMembership(pageUID, siteContext);
		return pageMemberships.remove(pm);
	}

	// returns a paged iterator over the portlets contained within this portlet
	// category.
	public PagedIterator getPortlets(int numberPerPage) {
		// Pages must hold at least one portlet. The iterator reads the live portletUIDs set and
		// resolves each UID lazily while paging.
		if (numberPerPage < 1)
			throw new IllegalArgumentException(
					"StandardPortletCategory.getPortlets(int="
							+ numberPerPage + "){}");
		return new CollectionPagedIterator(new PortletIterator(this,
				portletUIDs), numberPerPage);
	}

	// returns the portlet UIDs contained within this portlet category.
	public Set getPortletUIDs() {
		// A read-only view of the live set, so later addPortlet and removePortlet calls show up
		// through it.
		return Collections.unmodifiableSet(portletUIDs);
	}

	// returns the page UIDs contained within the site context.
	public Set getPageUIDs(Site siteContext) {
		// Keeps only memberships whose site UID equals the context's UID. For example,
		// {(p1,s1),(p2,s2),(p3,s1)} with context s1 gives {p1,p3}.
		if (siteContext == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPageUIDs(siteContext=NULL){}");

		String siteContextUID = siteContext.getUID();
		if (siteContextUID == null)
			throw new IllegalArgumentException(
					"StandardPortletCategory.getPageUIDs(){siteContextUID==NULL}");

		Set pageUIDs = new HashSet();
		PageMembership pm;

		// Returns a new read-only set; a page appears once even if it has memberships in several
		// sites.
		for (Iterator iterator = pageMemberships.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			if (siteContextUID.equals(pm.getSiteUID()))
				pageUIDs.add(pm.getPageUID());
		}

		return Collections.unmodifiableSet(pageUIDs);
	}

	// returns the page UIDs contained within this portlet category.
	public Set getPageUIDs() {
		// Returns the pages of current memberships plus the pages of memberships dropped since the
		// last baseline. For example, baseline {(p1,s1),(p2,s1)} and current {(p1,s1),(p3,s1)}
		// give {p1,p3,p2}. The set returned can be modified.
		Set pageUIDs = new HashSet();
		PageMembership pm = null;

		for (Iterator iterator = pageMemberships.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			pageUIDs.add(pm.getPageUID());
		}

		// These are memberships present both now and in the baseline; taking them away from the
		// baseline leaves only the removed ones.
		Set pageIntersection = getIntersection(pageMemberships,
				pageMembershipsInitialized);
		Set pageMembershipsToRemove = new HashSet(pageMembershipsInitialized);
		pageMembershipsToRemove.removeAll(pageIntersection);

		for (Iterator iterator = pageMembershipsToRemove.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			pageUIDs.add(pm.getPageUID());
		}

		return pageUIDs;
	}

	// returns true if this portlet category contains the specified portlet.
	public boolean containsPortlet(Portlet portlet) {
		if (portlet == null)
			throw new NullPointerException(
					"StandardPortletCategory.removePorltet(portlet==NULL){}");

		// Matches on UID alone, through the portlet's getUID.
		return portletUIDs.contains(portlet.getUID());
	}

	// returns true if the portlet category contains the specfied page.
	public boolean containsPage(String pageID, String siteContextUID) {
		if (pageID == null)
			throw new NullPointerException(
					"StandardPortletCategory.containsPage(pageUID==NULL,siteContext){}");
		if (siteContextUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.containsPage(pageUID,siteContext=NULL){}");
		if (siteContextUID == null)
			throw new IllegalArgumentException(
					"StandardPortletCategory.containsPage(){siteContextUID=NULL}");

		// Builds a temporary pair and relies on PageMembership's equals and hashCode to find it in
		// the HashSet.
		return pageMemberships.contains(new PageMembership(pageID,
				siteContextUID));
	}

	// returns the site UIDs contained within this portlet category.
	public Set getSiteUIDs() {

		// Collects the distinct site context UIDs of all current memberships. The category's own
		// siteUID is included only if some membership uses it.
		PageMembership pm;

		Set siteUIDs = new HashSet();

		for (Iterator iterator = pageMemberships.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			siteUIDs.add(pm.getSiteUID());
		}

		return siteUIDs;
	}

	public String getUID() {
		return UID;
	}

	public String getUIDType() {
		// Returns the simple name of the PortletCategory interface, taken as the text after the
		// last dot of its fully qualified name.
		return PortletCategory.class.getName().substring(
				PortletCategory.class.getName().lastIndexOf(".") + 1);
	}

	// test for equality.
	public boolean equals(Object objectToTest) {
		// Any PortletCategory implementation with the same UID counts as equal, whatever its
		// class.
		boolean equal = false;
		if (objectToTest == null || !(objectToTest instanceof PortletCategory))
			equal = false;
		else if (objectToTest == this)
			equal = true;
		else
			equal = UID.equals(((PortletCategory) objectToTest).getUID());
		return equal;
	}

	// test for UID hashcode equality.
	public int hashCode() {
		// Stays stable while the object sits in a hash set, because UID is assigned once in the
		// constructor.
		return UID.hashCode();
	}

	/**
	 * With saveNew true, only the category row is inserted, and the object is then registered and
	 * given a localization bundle; relationship sets and snapshots are left as they are. With
	 * saveNew false, the row is updated, the relationship diffs are applied, and the snapshots are
	 * refreshed. Every failure reaches the caller as PortletPersistenceException.
	 */
	public PortletCategory saveImpl(boolean saveNew)
			throws PortletPersistenceException {

		Transaction t = TransactionManager.getInstance().getTransaction();
		// begin runs before the try block and end runs in finally, so every path through the
		// method, including the early null-connection throw, is bracketed.
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		Exception e = null;

		try {
			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			// prepares a statement which will perform the needed action on the
			// database
			statement = (saveNew ? connection.prepareStatement(DBDictionary.PORTLET_CATEGORY_INSERT_STMT)
					: connection.prepareStatement(DBDictionary.PORTLET_CATEGORY_UPDATE_STMT));

			/* sets the tokens */
			statement.setString(1, this.UID);
			// Markers 1 to 7 follow the column order shared by the INSERT and UPDATE statements.
			// The UPDATE also writes the UID column with its own value, and marker 8 is its WHERE
			// key.
			statement.setString(2, this.friendlyID);
			statement.setString(3, this.siteUID);
			statement.setString(4, this.title);
			// A null description is bound as a typed VARCHAR NULL, because setString cannot carry
			// the SQL type.
			if (this.description == null)
				statement.setNull(5, java.sql.Types.VARCHAR);
			else
				statement.setString(5, this.description);
			// The date is stored with millisecond precision, the precision of Date.getTime.
			statement.setTimestamp(6, new java.sql.Timestamp(createdDate
					.getTime()));
			statement.setBoolean(7, this.deletable);

			// if this is not a new portlet category, then the last question mark
			// for WHERE clause is sent.
			if (!saveNew)
				statement.setString(8, this.UID);

			/* executes the database action */
			statement.executeUpdate();

			// The row statement is closed and set to null before the helpers run, so finally does
			// not close it a second time. Each helper prepares its own statements on the same
			// connection.
			if (!saveNew) {
				statement.close();
				statement = null;
				performUpdateDBInteraction(connection);
				// The snapshots are refreshed only if every relationship statement returned
				// normally. If one throws, the old baseline stays, and the next update save
				// computes the same diff again.
				this.pageMembershipsInitialized = new HashSet(this.pageMemberships);          
				this.portletUIDsInitialized = new HashSet(this.portletUIDs);
			} else {
				// The insert path writes no relationship rows. Portlets or pages added before the
				// first save reach the database only on a later update save, which diffs them
				// against the constructor snapshots.
				register();
				createLocalizationBundle();
			}

		} catch (SQLException sqlex) {
			// An integrity-constraint SQL state, such as a duplicate key, is rethrown without
			// marking the transaction. Any other SQL state calls setToCorrupt first. Both are
			// thrown directly, and finally still closes and ends.
			if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState()))
				throw new PortletPersistenceException(sqlex);
			else {
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}
		} catch (TimeoutException toex) {
			// Checked exceptions other than SQLException are held in e and rethrown only after the
			// statement is closed and the transaction ended.
			e = toex;
		} catch (UIDException uidex) {
			e = uidex;
		} catch (SettingsException setex) {
			e = setex;
		} catch (CacheException cex) {
			e = cex;
		} finally {
			// A failure while closing is only logged, so it cannot hide the exception that is
			// already on its way out.
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
			// Rethrowing inside finally means these wrapped causes surface only after the call to
			// end.
			if (e != null)
				throw new PortletPersistenceException(e);
		}

		return this;
	}

	/**
	 * Creates a bundle keyed by this category's UID with "title" and "description" entries and
	 * saves it. A SettingsException from here is wrapped by saveImpl.
	 */
	private void createLocalizationBundle() throws SettingsException {
		EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(UID);

		bundle.setValue("title", "");
		bundle.setValue("description", "");
		bundle.save();
	}

	/*
	 * modifies the relationship tables between portlet categories and pages
	 * and between portlet categories and portlets.
	 */
	private void performUpdateDBInteraction(Connection connection)
			throws SQLException, PortletPersistenceException, CacheException,
			UIDException {
		// Applies four changes in this order: add pages, remove pages, add portlets, remove
		// portlets. For example, portlet baseline {a,b} and current {b,c} give intersection {b},
		// additions {c} and removals {a}.
		if (connection == null)
			throw new NullPointerException(
					"StandardPortletCategory.performUpdateDBInteraction(connection==NULL){}");

		/* finds out the page memberships to add and returns the relationship */
		Set pageIntersection = getIntersection(pageMemberships,
				pageMembershipsInitialized);
		// A copy of the current memberships minus those also in the baseline leaves only the
		// memberships that are new.
		Set pageMembershipsToAdd = new HashSet(pageMemberships);

		pageMembershipsToAdd.removeAll(pageIntersection);
		performAddPageDBInteraction(pageMembershipsToAdd, connection);

		/*
		 * finds out the pages to remove from this portlet category from amongst
		 * the ones that are removed by the user change and returns the
		 * relationship
		 */
		Set pageMembershipsToRemove = new HashSet(pageMembershipsInitialized);
		// Likewise, the baseline minus the shared memberships leaves the ones that were removed.
		pageMembershipsToRemove.removeAll(pageIntersection);
		performRemovePageDBInteraction(pageMembershipsToRemove, connection);

		/* finds out the portlets that were added and returns the relationship. */
		Set portletIntersection = getIntersection(portletUIDs,
				portletUIDsInitialized);
		// The portlet diff follows the same pattern; for portlets, the additions also move each
		// portlet out of any other category in this site.
		Set portletUIDsToAdd = new HashSet(portletUIDs);

		portletUIDsToAdd.removeAll(portletIntersection);
		performAddPortletDBInteraction(portletUIDsToAdd, connection);

		/*
		 * finds out the portlets that were removed by the user from this
		 * portlet category and returns them to Other category
		 */
		Set portletUIDsToRemove = new HashSet(portletUIDsInitialized);
		// Each removed portlet is unlinked from this category and then linked to the site's Other
		// category.
		portletUIDsToRemove.removeAll(portletIntersection);
		performRemovePortletDBInteraction(portletUIDsToRemove, connection);
	}

	/**
	 * Returns a new set, so neither argument changes. A null argument throws NullPointerException.
	 */
	private Set getIntersection(Set modifiedSet, Set originalSet) {
		if (modifiedSet == null)
			throw new NullPointerException(
					"StandardPortletCategory.getIntersection(modifiedSet==NULL,originalSet){}");
		if (originalSet == null)
			throw new NullPointerException(
					"StandardPortletCategory.getIntersection(modifiedSet,originalSet==NULL){}");

		// retains the intersection between the modified and the original pages
		// for this portlet category.
		Set intersection = new HashSet(modifiedSet);
		// retainAll keeps the elements of the modified set that equal some element of the
		// original, using each element's equals method.
		intersection.retainAll(originalSet);
		return intersection;
	}

	/**
	 * Sends all deletions as one JDBC batch. Each deletion matches this category's UID, the page
	 * UID and the site UID, so memberships of the same page in other sites are untouched.
	 */
	private void performRemovePageDBInteraction(Set pageMembershipsToRemove,
			Connection connection) throws SQLException {
		if (connection == null)
			throw new NullPointerException(
					"StandardPortletCategory.performRemovePageDBInteraction(connection==NULL){}");

		// One prepared statement is reused for every row. Parameters are set again before each
		// addBatch.
		PreparedStatement statement = connection.prepareStatement(DBDictionary.PAGE_RELATIONSHIPS_DELETE_STMT);
		PageMembership pm;

		/* pages to fill in the criteria of the removal. */
		for (Iterator iterator = pageMembershipsToRemove.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			statement.setString(1, UID);
			statement.setString(2, pm.getPageUID());
			statement.setString(3, pm.getSiteUID());
			statement.addBatch();
		}
		statement.executeBatch();
		statement.close();
	}

	/**
	 * Sends all insertions of (category UID, page UID, site UID) as one batch. An empty set runs
	 * an empty batch.
	 */
	private void performAddPageDBInteraction(Set pageMembershipsToAdd,
			Connection connection) throws SQLException {
		if (pageMembershipsToAdd == null)
			throw new NullPointerException(
					"StandardPortletCategory.performAddPageDBInteraction(pageMembershipsToAdd==NULL,connection){}");
		if (connection == null)
			throw new NullPointerException(
					"StandardPortletCategory.performAddPageDBInteraction(pageMembershipsToAdd,connection==NULL){}");

		PreparedStatement statement = connection.prepareStatement(DBDictionary.PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT);
		PageMembership pm;

		/* pages to fill in the values of the insertion. */
		for (Iterator iterator = pageMembershipsToAdd.iterator(); iterator.hasNext();) {
			pm = (PageMembership) iterator.next();
			statement.setString(1, UID);
			statement.setString(2, pm.getPageUID());
			statement.setString(3, pm.getSiteUID());
			statement.addBatch();
		}
		statement.executeBatch();
		statement.close();
	}

	/**
	 * For each added portlet, it finds which category in this site currently holds it, deletes
	 * that link, and inserts a link to this category.
	 */
	private void performAddPortletDBInteraction(Set portletUIDsToAdd,
			Connection connection) throws SQLException, CacheException,
			UIDException, PortletPersistenceException {

		if (portletUIDsToAdd == null)
			throw new NullPointerException(
					"StandardPortletCategory.performAddPortletDBInteraction(portletUIDsToAdd==NULL,connection){}");
		if (connection == null)
			throw new NullPointerException(
					"StandardPortletCategory.performAddPageDBInteraction(portletUIDsToAdd,connection==NULL){}");

		/* flushes the cache and prepares for database changes. */
		invalidatePortletCategoryCache(portletUIDsToAdd);

		PreparedStatement statement;
		ResultSet result;
		String pcUID = null;
		String pUID;
		// goes through each portlet to remove it from another Portlet
		// category in the database if it already exists.
		for (Iterator iterator = portletUIDsToAdd.iterator(); iterator.hasNext();) {
			pUID = (String) iterator.next();

			statement = connection
					.prepareStatement(DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_SITE_AND_PORTLET_STMT);

			statement.setString(1, siteUID);
			statement.setString(2, pUID);

			/*
			 * if the portlet is already inside another portlet category of
			 * this site, it must be removed from it first.
			 */
			result = statement.executeQuery();
			// Only the first matching row is read, so only that one category is unlinked for this
			// portlet.
			if (result.next()) {

				pcUID = result
						.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID);

				// Closing the query statement also closes its ResultSet, as JDBC specifies, before
				// the variable is reused for the delete.
				statement.close();
				statement = connection
						.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_DELETE_STMT);
				statement.setString(1, pcUID);
				statement.setString(2, pUID);
				statement.executeUpdate();
			}
			// Closes whichever statement the variable holds at this point: the delete if a row was
			// found, otherwise the query.
			statement.close();
			 

			/* adds it to the new PC in the database. */
			statement = connection.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT);
			// Marker order follows the relationship insert: category UID first, then portlet UID.
			statement.setString(1, UID);
			statement.setString(2, pUID);
			statement.executeUpdate();
			statement.close();
		}
	}

	/**
	 * For each portlet UID, finds the category that holds it in this site and invalidates that
	 * category in PortletCategoryManager. A PortletResourceNotFoundException means the portlet is
	 * in no category here, so nothing is invalidated for it.
	 */
	private void invalidatePortletCategoryCache(Set portletUIDs)
			throws PortletPersistenceException, CacheException {

		if (portletUIDs == null)
			throw new NullPointerException(
					"StandardPortletCategory.invalidatePortletCategoryCache(portletUIDs==NULL){}");

		PortletCategoryManager portletCategoryManager = PortletCategoryManager
				.getInstance();
		String portletUID;
		PortletCategory portletCategory;
		for (Iterator iterator = portletUIDs.iterator(); iterator.hasNext();) {
			portletUID = (String) iterator.next();

			portletCategory = null;
			try {
				// This goes through getPortletCategoryByPortlet, so UIDs failing its 64-character
				// checks throw IllegalArgumentException, and persistence failures propagate.
				portletCategory = getPortletCategoryByPortlet(portletUID,
						this.siteUID);
			} catch (PortletResourceNotFoundException prnfex) {
				// does nothing and we continue on
			}

			/* --> we have to flush the cache for existing portlet categories. */
			if (portletCategory != null)
				portletCategoryManager.invalidate(portletCategory);
		} // iterates over the portlet categories to invalidate the cache
	}

	/**
	 * Invalidates the holding categories, then for each portlet deletes its link to this category
	 * and inserts a link to the site's Other category.
	 */
	private void performRemovePortletDBInteraction(Set portletUIDsToRemove,
			Connection connection) throws SQLException,
			PortletPersistenceException, CacheException {
		if (connection == null)
			throw new NullPointerException(
					"StandardPortletCategory.performRemovePortletDBInteraction(connection==NULL){}");

		/* prepares for any changes to the database */
		invalidatePortletCategoryCache(portletUIDsToRemove);

		PreparedStatement statement;
		String pUID;
		PortletCategory otherCategory = null;
		String otherCategoryUID = null;

		for (Iterator iterator = portletUIDsToRemove.iterator(); iterator.hasNext();) {
			pUID = (String) iterator.next();
			// The delete matches both this category's UID and the portlet UID, so the portlet's
			// links in other categories stay.
			statement = connection
					.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_DELETE_STMT);
			statement.setString(1, UID);
			statement.setString(2, pUID);
			statement.executeUpdate();
			statement.close();

			/* the removed portlet is added to the Other category. */
			try {
				// The Other category is resolved again on every loop pass, by title within this
				// category's site.
				otherCategory = PortletCategoryManager.getInstance()
						.getPortletCategoryByTitle(
								"Other",
								getSite());
			} catch (PortletResourceNotFoundException prnfex) {
				// the Other category must always exist
				throw new IllegalStateException(
						"The Portlet Category System is in an illegal state. "
								+ "Cannot retrieve Other Category for Site with UID= "
								+ UID + "Caused By: " + prnfex.getMessage());
			}
			// If this category is itself titled Other, the UIDs match and the portlet is only
			// unlinked, with no link added anywhere.
			otherCategoryUID = otherCategory.getUID();

			/*
			 * skips re-adding the portlet when this portlet category is itself
			 * the Other category.
			 */
			if (!UID.equals(otherCategoryUID)) {
				statement = connection
						.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT);
				statement.setString(1, otherCategoryUID);
				statement.setString(2, pUID);
				statement.executeUpdate();
				statement.close();
			}
		}
	}

	/**
	 * Runs in this order: resolve and invalidate Other, delete the category row, delete its page
	 * links, delete its portlet links, link each in-memory portlet UID to Other, deregister. It
	 * links the current portletUIDs set, not the rows just deleted, so unsaved additions move to
	 * Other and unsaved removals do not.
	 */
	public void deleteImpl() throws PortletPersistenceException {
		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		Exception e = null;

		try {
			// 1. flush the other category
			// 2. delete portlet category itself and its relationships
			// 3. go through all of its portlets and add them to other category

			// attempts to find the Others category to flush.
			PortletCategory otherPortletCategory = null;
			String otherPortletCategoryUID = null;

			// A missing Other category throws an unchecked IllegalStateException before any SQL
			// runs. finally still ends the transaction.
			try {
				otherPortletCategory = PortletCategoryManager.getInstance()
						.getPortletCategoryByTitle(
								"Other",
								getSite());
				otherPortletCategoryUID = otherPortletCategory.getUID();
			} catch (PortletResourceNotFoundException prnfex) {
				// other category does not exist
				throw new IllegalStateException(
						"The Portlet Category System is in an illegal state. "
								+ "Cannot retrieve Other Category for Site with UID= "
								+ UID + "Caused By: " + prnfex.getMessage());
			}

			// only flushes the cache belonging to the other category.
			PortletCategoryManager portletCategoryManager = PortletCategoryManager
					.getInstance();
			// Only Other is invalidated, because it is the one category whose portlet links change
			// besides the one being deleted.
			portletCategoryManager.invalidate(otherPortletCategory);

			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			// The category row is deleted before its relationship rows. All of them share one
			// transaction connection.
			statement = connection
					.prepareStatement(DBDictionary.PORTLET_CATEGORY_DELETE_STMT);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();

			statement = connection
					.prepareStatement(DBDictionary.PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_STMT);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();

			statement = connection
					.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_STMT);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();

			// One insert statement serves the whole loop. It is not closed in the try block, so
			// the finally block closes it.
			statement = connection
					.prepareStatement(DBDictionary.PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT);
			String pUID;
			for (Iterator iterator = portletUIDs.iterator(); iterator.hasNext();) {
				pUID = (String) iterator.next();
				statement.setString(1, otherPortletCategoryUID);
				statement.setString(2, pUID);
				statement.executeUpdate();
			}
			// Deregistration happens only after every SQL statement has succeeded.
			deregister();

		} catch (TimeoutException toex) {
			e = toex;
		} catch (SQLException sqlex) {
			// Unlike saveImpl, every SQLException here marks the transaction with setToCorrupt,
			// including constraint violations.
			t.setToCorrupt();
			e = sqlex;
		} catch (UIDException uidex) {
			e = uidex;
		} catch (CacheException cex) {
			e = cex;
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
			if (e != null)
				throw new PortletPersistenceException(e);
		}
	}

	/**
	 * Called only after a successful insert.
	 */
	private void register() throws UIDException {
		UIDRegistry.getInstance().registerUID(this);
	}

	private void deregister() throws UIDException {
		UIDRegistry.getInstance().deregisterUID(this);
	}

	/**
	 * Binds each parameter as a String at JDBC positions 1, 2 and so on, in list order, and reads
	 * only the first row. It then loads the portlet links and page links with two more queries and
	 * builds an instance whose snapshots equal the stored state.
	 */
	private static PortletCategory getPortletCategory(
			String queryToExecute, List queryParameters)
			throws PortletResourceNotFoundException,
			PortletPersistenceException {
		if (queryToExecute == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(queryToExectute==NULL,queryParameters){}");
		if (queryParameters == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(queryParameters==NULL){}");

		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			statement = connection.prepareStatement(queryToExecute);
			// JDBC parameter indexes start at 1, so the first list entry fills the first marker.
			int i = 1;
			String queryParameter;
			for (Iterator iterator = queryParameters.iterator(); iterator.hasNext();) {
				queryParameter = (String) iterator.next();
				statement.setString(i, queryParameter);
				++i;
			}

			result = statement.executeQuery();
			// No row gives PortletResourceNotFoundException. The transaction is still ended in
			// finally.
			if (!result.next())
				throw new PortletResourceNotFoundException(
						"requested portlet category not found in the database.");

			String UID = result
					.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID);
			String friendlyID = result
					.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID);
			String siteUID = result
					.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID);
			String title = result
					.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_TITLE);
			String description = result
					.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION);
			Timestamp createdDate = result
					.getTimestamp(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_CREATED_DATE);
			boolean deletable = result
					.getBoolean(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_DELETABLE);
			// The statement is closed before the variable is reused; a closed statement also
			// closes its ResultSet.
			statement.close();

			// finds out the portlets in this portlet category.
			Set portletUIDs = null, pageMemberships = null;

			statement = connection.prepareStatement(DBDictionary.RETRIEVE_PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_STMT);
			statement.setString(1, UID);
			result = statement.executeQuery();
			portletUIDs = new HashSet();
			// Each row adds the portlet UID column; duplicate UIDs collapse in the HashSet.
			while (result.next()) {
				portletUIDs
						.add(result
								.getString(DBDictionary.TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID));
			}
			statement.close();

			/*
			 * finds out pages inside this portlet category for all site
			 * contexts.
			 */
			statement = connection.prepareStatement(DBDictionary.RETRIEVE_PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY);
			statement.setString(1, UID);
			result = statement.executeQuery();
			pageMemberships = new HashSet();
			// Each row becomes a pair of page UID and site UID. A null in either column throws
			// NullPointerException from the PageMembership constructor.
			while (result.next())
				pageMemberships
						.add(new PageMembership(
								result
										.getString(DBDictionary.TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID),
								result
										.getString(DBDictionary.TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID)));

			// Built through the private constructor, so stored values are checked again. A row
			// whose title is longer than 80 characters, for example, throws
			// IllegalArgumentException to the caller.
			return (new StandardPortletCategory(UID, friendlyID, siteUID,
					title, description, createdDate, deletable, portletUIDs,
					pageMemberships));
		} catch (SQLException sqlex) {
			t.setToCorrupt();
			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			// A timeout is reported as not found here, while the UID-list finders report it as
			// PortletPersistenceException.
			throw new PortletResourceNotFoundException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
		}
	}

	/**
	 * Binds parameters like getPortletCategory but returns only the UID column of the first row,
	 * without loading relationships.
	 */
	private static String getPortletCategoryUID(String queryToExecute,
			List queryParameters) throws PortletResourceNotFoundException,
			PortletPersistenceException {
		if (queryToExecute == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(queryToExectute==NULL,queryParameters){}");
		if (queryParameters == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(queryParameters==NULL){}");

		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String UID = null;

		try {
			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			statement = connection.prepareStatement(queryToExecute);
			int i = 1;
			String queryParameter;
			for (Iterator iterator = queryParameters.iterator(); iterator.hasNext();) {
				queryParameter = (String) iterator.next();
				statement.setString(i, queryParameter);
				++i;
			}

			result = statement.executeQuery();
			if (result.next())
				UID = result
						.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID);
			else
				throw new PortletResourceNotFoundException(
						"requested portlet category not found in the database.");

			return UID;
		} catch (SQLException sqlex) {
			t.setToCorrupt();
			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletResourceNotFoundException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
		}

	}

	/**
	 * isUID true searches the UID column; false searches the friendly ID column. Each call builds
	 * a new instance from the database.
	 */
	public static PortletCategory getPortletCategory(String ID, boolean isUID)
			throws PortletResourceNotFoundException,
			PortletPersistenceException {
		if (ID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(UID=NULL){}");

		// appends the queryParameter
		String queryToExecute = (isUID ? DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_UID_STMT
				: DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_FRIENDLY_ID_STMT);
		List queryParameters = new ArrayList();
		queryParameters.add(ID);

		return getPortletCategory(queryToExecute, queryParameters);
	}

	/**
	 * Markers are bound as site UID, then title, to match the query's order. The UID found is then
	 * resolved through PortletCategoryManager. If several categories in a site share a title, the
	 * first row returned decides.
	 */
	public static PortletCategory getPortletCategoryByTitle(String title,
			Site site) throws PortletResourceNotFoundException,
			PortletPersistenceException {

		if (title == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(title=null,site){}");
		if (site == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(title,site=NULL){}");

		String queryToExecute = DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_SITE_AND_TITLE_STMT;

		List queryParameters = new ArrayList();
		queryParameters.add(site.getUID());
		queryParameters.add(title);

		PortletCategoryManager portletCategoryManager = PortletCategoryManager
				.getInstance();

		// Throws PortletResourceNotFoundException when no row matches, before the manager is
		// consulted.
		String portletCategoryUID = getPortletCategoryUID(queryToExecute,
				queryParameters);
		PortletCategory portletCategory = null;
		try {
			portletCategory = (PortletCategory) portletCategoryManager
					.getObjectFromUID(portletCategoryUID);
		} catch (UIDException uidex) {
			// A UIDException from the manager is reported as not found.
			throw new PortletResourceNotFoundException(uidex);
		}

		return portletCategory;
	}

	/**
	 * Finds the category that holds a portlet within one site. The query matches the site UID on
	 * the category row and the portlet UID on the relationship row, so markers go in that order.
	 */
	static PortletCategory getPortletCategoryByPortlet(String portletUID,
			String siteUID) throws PortletResourceNotFoundException,
			PortletPersistenceException {

		if (portletUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(portletUID=null,site){}");
		if (siteUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategory(portlet,siteUID=NULL){}");

		/* asserts UIDs are at most 64 characters long */
		int len = 64;
		// Both UIDs are checked against a literal 64, the same value as the UID column sizes in
		// DBDictionary.
		if (!PortletAssertion.isIgnWhspLenValid(portletUID, len, false))
			throw new IllegalArgumentException(
					"UIDs must be at exactly "
							+ len
							+ " characters in length. PortletCategoryManager:getPortletCategoryByPortlet(Portlet,Site).");
		len = 64;
		if (!PortletAssertion.isIgnWhspLenValid(siteUID, len, false))
			throw new IllegalArgumentException(
					"UIDs must be at most "
							+ len
							+ " characters in length. PortletCategoryManager:getPortletCategoryByPortlet(Portlet,Site).");

		String queryToExecute = DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_SITE_AND_PORTLET_STMT;
		List queryParameters = new ArrayList();
		queryParameters.add(siteUID);
		queryParameters.add(portletUID);

		// Only the first matching category UID is used.
		String portletCategoryUID = getPortletCategoryUID(queryToExecute,
				queryParameters);

		PortletCategoryManager portletCategoryManager = PortletCategoryManager
				.getInstance();
		PortletCategory portletCategory = null;
		try {
			portletCategory = (PortletCategory) portletCategoryManager
					.getObjectFromUID(portletCategoryUID);
		} catch (UIDException uidex) {
			throw new PortletResourceNotFoundException(uidex);
		}

		return portletCategory;
	}

	/**
	 * Binds marker 1 to siteContextUID, matched against the category's own site column. Markers 2
	 * and 3 bind pageID and siteUID, matched against the page relationship row. Returns every
	 * matching category UID, or an empty set.
	 */
	public static Set getPortletCategoryUIDsByPageAndSite(String pageID,
			String siteUID, String siteContextUID)
			throws PortletPersistenceException {
		if (pageID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategoryUIDsByPageAndSite(pageUID==NULL,siteUID,siteContextUID){}");
		if (siteUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategoryUIDsByPageAndSite(pageUID,siteUID==NULL,siteContextUID){}");
		if (siteContextUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategoryUIDsByPageAndSite(pageUID,siteUID,siteContextUID==NULL){}");

		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String portletCategoryUID = null;

		Set pcUIDs = new HashSet();

		try {
			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			statement = connection.prepareStatement(DBDictionary.RETRIEVE_PORTLET_CATEGORIES_BY_SITE_AND_PAGE_STMT);
			// The binding order follows RETRIEVE_PORTLET_CATEGORIES_BY_SITE_AND_PAGE_STMT, not the
			// order of the method's parameters.
			statement.setString(1, siteContextUID);
			statement.setString(2, pageID);
			statement.setString(3, siteUID);

			result = statement.executeQuery();
			while (result.next()) {
				portletCategoryUID = result
						.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID);
				pcUIDs.add(portletCategoryUID);
			}

			return pcUIDs;
		} catch (SQLException sqlex) {
			t.setToCorrupt();
			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletPersistenceException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
		}

	}

	// asserts lengths within bounds, non-null values, and no leading or
	// trailing whitespace.
	private static void checkInput(String UID, String friendlyID,
			String siteUID, String title, String description)
			throws IllegalArgumentException {
		// Limits are: UID 64, friendly ID 128, site UID 64 and title 80, each through the same
		// helper with false. A description may be null or must have length() strictly below 255,
		// so 254 characters pass and 255 fail.
		if (!(PortletAssertion.isIgnWhspLenValid(UID, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_UID, false)
				&& PortletAssertion.isIgnWhspLenValid(friendlyID, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID, false)
				&& PortletAssertion.isIgnWhspLenValid(siteUID, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID, false)
				&& PortletAssertion.isIgnWhspLenValid(title, DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_TITLE, false)
				&& ((description == null) || (description.length() < DBDictionary.SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION))))
			throw new IllegalArgumentException(
					" Portlet Category must have a title at least one character and at most"
							+ "80 long. All UID length must be at most 64"
							+ "characters. Description may not exceed 255 characters.");
	}

	// returns the portlet category UIDs by site.
	public static List getPortletCategoryUIDsBySite(String siteUID)
			throws PortletPersistenceException {
		// Returns the UIDs in the order the query yields them. The list is empty when the site has
		// no categories.
		if (siteUID == null)
			throw new NullPointerException(
					"StandardPortletCategory.getPortletCategoryUIDsByPageAndSite(pageUID,siteUID=NULL){}");

		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String portletCategoryUID = null;

		List pcUIDs = new ArrayList();

		try {
			connection = t.getConnection();
			if (connection == null)
				throw new PortletPersistenceException(
						"retrieved a null connection from the transaction. cannot go to the database.");

			statement = connection.prepareStatement(DBDictionary.RETRIEVE_PORTLET_CATEGORY_BY_SITE_STMT);
			statement.setString(1, siteUID);

			result = statement.executeQuery();
			while (result.next()) {
				portletCategoryUID = result
						.getString(DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID);
				pcUIDs.add(portletCategoryUID);
			}

			return pcUIDs;
		} catch (SQLException sqlex) {
			t.setToCorrupt();
			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletPersistenceException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}
			t.end();
		}
	}

	/**
	 * Resolves portlet UIDs to Portlet objects through PortletManager one at a time as a
	 * CollectionPagedIterator pulls them.
	 */
	public static class PortletIterator extends AbstractFilteredIterator {

		private Iterator iterator;

		private final StandardPortletCategory category;

		public PortletIterator(StandardPortletCategory category, Collection portletUIDs) {
			this.category = category;
			if (portletUIDs == null)
				throw new NullPointerException(
						"PortletIterator.PortletIterator(portletUIDs=NULL){}");

			// The iterator is taken here, over the collection passed in. For getPortlets, that is
			// the category's live portletUIDs set.
			this.iterator = portletUIDs.iterator();
		}

		protected Object next0() {
			Object portlet = null;

			// next0 returns null both when the UIDs run out and when a lookup throws UIDException;
			// in the second case the error is logged.
			if (iterator.hasNext()) {
				try {
					portlet = PortletManager.getInstance().getObjectFromUID(
							(String) iterator.next());
				} catch (UIDException uidex) {
					LOG.error(uidex);
				}

				return portlet;

			} else
				return null;

		}
	}

	// lightweight pairing of a page UID with the site context UID it belongs
	// to inside a portlet category.
	public static final class PageMembership {

		/**
		 * Set only in the constructor and never null, so equals and hashCode cannot fail.
		 */
		private String pageUID;

		private String siteUID;

		public PageMembership(String pageID, String siteContextID) {

			if (pageID == null)
				throw new NullPointerException(
						"PageMembership.PageMembership(pageUID==NULL,siteUID){}");
			if (siteContextID == null)
				throw new NullPointerException(
						"PageMembership.PageMembership(pageUID,siteUID=NULL){}");

			pageUID = pageID;
			siteUID = siteContextID;
		}

		public String getPageUID() {
			return pageUID;
		}

		public String getSiteUID() {
			return siteUID;
		}

		public boolean equals(Object objectToTest) {
			boolean equal = false;
			// The class is final, so comparing getClass here behaves like instanceof apart from
			// null.
			if ((objectToTest == null)
					|| !(objectToTest.getClass() == PageMembership.class))
				equal = false;
			else if (objectToTest == this)
				equal = true;
			else
				equal = (pageUID.equals(((PageMembership) objectToTest).pageUID) && siteUID
						.equals(((PageMembership) objectToTest).siteUID));

			return equal;
		}

		public int hashCode() {
			// Adding the two hashes keeps equal pairs hashing alike. A pair such as (a,b) and its
			// swap (b,a) also collide, but equals still tells them apart.
			return pageUID.hashCode() + siteUID.hashCode();
		}
	}

	// database dictionary.
	public static final class DBDictionary {

		// portlet categories table.
		public static final String TABLE_PORTLET_CATEGORIES = "PortletCategories";

		/**
		 * The same column name serves as the key for category rows and as the category column of
		 * the portlet relationship table.
		 */
		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_UID = "portlet_category_uid";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID = "friendly_id";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID = "site_uid";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_TITLE = "title";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION = "description";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_CREATED_DATE = "created_date";

		public static final String TABLE_PORTLET_CATEGORIES_COLUMN_DELETABLE = "deletable";

		/**
		 * Used by the constructor, setTitle, setDescription and checkInput as the column length
		 * limits.
		 */
		public static final int SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_UID = 64;

		public static final int SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID = 128;

		public static final int SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID = 64;

		public static final int SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_TITLE = 80;

		public static final int SIZE_OF_TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION = 255;
		
	
		/**
		 * Markers are site UID, then title, matching the binding in getPortletCategoryByTitle.
		 */
		public static String RETRIEVE_PORTLET_CATEGORY_BY_SITE_AND_TITLE_STMT="SELECT * FROM PortletCategories WHERE ((site_uid=?) AND (title=?))";

		/**
		 * Selects every column, since getPortletCategory reads each one by name.
		 */
		public static final String RETRIEVE_PORTLET_CATEGORY_BY_UID_STMT = "SELECT * FROM "
				+ TABLE_PORTLET_CATEGORIES
				+ " WHERE("
				+ TABLE_PORTLET_CATEGORIES_COLUMN_UID + "=?)";

		/**
		 * Seven markers bound in saveImpl in the listed column order: UID, friendly ID, site UID,
		 * title, description, created date, deletable.
		 */
		public static final String PORTLET_CATEGORY_INSERT_STMT = "INSERT INTO "
				+ TABLE_PORTLET_CATEGORIES
				+ " ("
				+ TABLE_PORTLET_CATEGORIES_COLUMN_UID
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_TITLE
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_CREATED_DATE
				+ ","
				+ TABLE_PORTLET_CATEGORIES_COLUMN_DELETABLE
				+ ")"
				+ " VALUES (?, ?, ?, ?, ?, ?,?)";

		/**
		 * Eight markers: the same seven as the insert, plus the WHERE UID as marker 8.
		 */
		public static final String PORTLET_CATEGORY_UPDATE_STMT = "UPDATE "
				+ TABLE_PORTLET_CATEGORIES
				+ " SET "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_UID
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_TITLE
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_DESCRIPTION
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_CREATED_DATE
				+ "=?, "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_DELETABLE
				+ "=? WHERE  "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_UID
				+ "=?";
		
		/**
		 * Deletes only the category row; deleteImpl removes the relationship rows with separate
		 * statements.
		 */
		public static final String PORTLET_CATEGORY_DELETE_STMT = "DELETE FROM "
			+ TABLE_PORTLET_CATEGORIES
			+ " WHERE "
			+ TABLE_PORTLET_CATEGORIES_COLUMN_UID
			+ "=?";

		public static final String RETRIEVE_PORTLET_CATEGORY_BY_FRIENDLY_ID_STMT = "SELECT * FROM "
				+ TABLE_PORTLET_CATEGORIES
				+ " WHERE("
				+ TABLE_PORTLET_CATEGORIES_COLUMN_FRIENDLY_ID + "=?)";

		public static final String RETRIEVE_PORTLET_CATEGORY_BY_SITE_STMT = "SELECT * FROM "
				+ TABLE_PORTLET_CATEGORIES
				+ " WHERE("
				+ TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID + "=?)";

		/**
		 * Removes every category row that belongs to one site, matched by the site UID marker.
		 */
		public static final String PORTLET_CATEGORY_DELETE_SITE_STMT = "DELETE FROM "
				+ TABLE_PORTLET_CATEGORIES
				+ " WHERE "
				+ TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID
				+ "=?";

		// portlet category portlets relationship table
		public static final String TABLE_PC_PORTLET_RELATIONSHIP = "PortletCategories_Portlets";

		public static final String TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID = "portlet_uid";

		public static final String TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID = "portlet_category_uid";

		public static final int SIZE_OF_TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID = 64;

		/**
		 * One marker, the category UID; each result row gives one linked portlet UID.
		 */
		public static final String RETRIEVE_PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_STMT = "SELECT * FROM "
				+ TABLE_PC_PORTLET_RELATIONSHIP
				+ " WHERE("
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ "=?)";

		/**
		 * Markers are category UID, then portlet UID.
		 */
		public static final String PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT = "INSERT INTO "
				+ TABLE_PC_PORTLET_RELATIONSHIP
				+ " ("
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ ","
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID
				+ ")"
				+ " VALUES (?,?)";

		/**
		 * Removes every portlet link of one category.
		 */
		public static final String PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_PORTLET_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " =?";

		/**
		 * Removes a single link; marker 1 is the category UID and marker 2 the portlet UID.
		 */
		public static final String PORTLET_RELATIONSHIPS_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_PORTLET_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " =?"
				+ " AND "
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID + "=?";

		/**
		 * Removes a portlet's links in every category, matched by portlet UID alone.
		 */
		public static final String PORTLET_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_PORTLET_STMT = "DELETE FROM "
				+ TABLE_PC_PORTLET_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID + " =?";

		// select PC from PC ,PC_P where PC.siteUID AND PC_P.portletUID;
		public static String RETRIEVE_PORTLET_CATEGORY_BY_SITE_AND_PORTLET_STMT = "SELECT * FROM "
				+ StandardPortletCategory.DBDictionary.TABLE_PORTLET_CATEGORIES
				+ " PC"
				+ " WHERE PC."
				+ StandardPortletCategory.DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID
				+ "=?"
				+ " AND ("
				+ "PC."
				+ StandardPortletCategory.DBDictionary.TABLE_PORTLET_CATEGORIES_COLUMN_UID
				+ " IN ( "
				+ "SELECT PR."
				+ StandardPortletCategory.DBDictionary.TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " FROM "
				+ StandardPortletCategory.DBDictionary.TABLE_PC_PORTLET_RELATIONSHIP
				+ " PR WHERE PR."
				+ StandardPortletCategory.DBDictionary.TABLE_PC_PORTLET_RELATIONSHIP_COLUMN_PORTLET_UID
				+ "=?))";

		// portlet categories available page relationship table.
		public static final String TABLE_PC_PAGE_RELATIONSHIP = "PortletCategories_Avble";

		public static final String TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID = "page_uid";

		public static final String TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID = "site_uid";

		/**
		 * This column holds the category UID in the page relationship table; the page queries
		 * below key on it.
		 */
		public static final String TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID = "pc_context_uid";

		public static final int SIZE_OF_TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID = 64;

		/**
		 * One marker, the category UID; rows supply the page and site UID pairs.
		 */
		public static final String RETRIEVE_PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY = "SELECT * FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " WHERE("
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ "=?)";

		public static final String PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " =?";

		/**
		 * Markers are category UID, page UID and site UID, the same order
		 * performRemovePageDBInteraction binds.
		 */
		public static final String PAGE_RELATIONSHIPS_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " =?"
				+ " AND "
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID
				+ "=?"
				+ " AND " + TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID + "=?";

		/**
		 * Markers are category UID, page UID and site UID.
		 */
		public static final String PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_INSERT_STMT = "INSERT INTO "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " ("
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ ","
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID
				+ ","
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID
				+ ")"
				+ " VALUES (?,?,?)";

		/**
		 * Removes a page's links in every category and site.
		 */
		public static final String PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_PAGE_STMT = "DELETE FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID + " =?";
 
		/**
		 * Removes every page link recorded for one site.
		 */
		public static final String PAGE_RELATIONSHIPS_BY_PORTLET_CATEGORY_DELETE_SITE_STMT = "DELETE FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " WHERE "
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID + " =?";

		/**
		 * Marker 1 is matched against the category's site column; markers 2 and 3 are the page UID
		 * and site UID of the relationship row.
		 */
		public static String RETRIEVE_PORTLET_CATEGORIES_BY_SITE_AND_PAGE_STMT = "SELECT * FROM "
				+ TABLE_PORTLET_CATEGORIES
				+ " PC "
				+ "WHERE PC."
				+ TABLE_PORTLET_CATEGORIES_COLUMN_SITE_UID
				+ "=? AND "
				+ "PC."
				+ TABLE_PORTLET_CATEGORIES_COLUMN_UID
				+ " IN "
				+ "(SELECT PR."
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PORTLET_CATEGORY_UID
				+ " FROM "
				+ TABLE_PC_PAGE_RELATIONSHIP
				+ " PR WHERE PR."
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_PAGE_UID
				+ "=? AND PR."
				+ TABLE_PC_PAGE_RELATIONSHIP_COLUMN_SITE_UID + "=?)";

		// portlet categories site use relationship table.
		public static final String TABLE_PC_SITE_USE = "PortletCategories_Avble_Bulk";

		public static final String TABLE_PC_SITE_USE_COLUMN_PAGE_UID = "page_uid";

		public static final String TABLE_PC_SITE_USE_COLUMN_SITE_UID = "site_uid";

		public static final String TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID = "site_context_uid";

		public static final int SIZE_OF_TABLE_PC_SITE_USE_COLUMN_PAGE_UID = 64;

		public static final int SIZE_OF_TABLE_PC_SITE_USE_COLUMN_SITE_UID = 64;

		public static final int SIZE_OF_TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID = 64;

		/**
		 * Two markers: a row is deleted when either its site UID or its site context UID matches.
		 */
		public static final String PORTLET_CATEGORY_SITE_USE_SITE_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_SITE_USE
				+ " WHERE "
				+ TABLE_PC_SITE_USE_COLUMN_SITE_UID
				+ "=?"
				+ " OR " + TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID + "=?";

		/**
		 * Deletes every row for a page, whatever its site.
		 */
		public static final String PORTLET_CATEGORY_SITE_USE_PAGE_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_SITE_USE
				+ " WHERE "
				+ TABLE_PC_SITE_USE_COLUMN_PAGE_UID + "=?";

		/**
		 * Markers are page UID, site UID and site context UID.
		 */
		public static final String PORTLET_CATEGORY_SITE_USE_INSERT_STMT = "INSERT INTO "
				+ TABLE_PC_SITE_USE
				+ " ("
				+ TABLE_PC_SITE_USE_COLUMN_PAGE_UID
				+ ","
				+ TABLE_PC_SITE_USE_COLUMN_SITE_UID
				+ ","
				+ TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID
				+ ")"
				+ " VALUES (?,?,?)";

		/**
		 * Matches all three columns, in the order page UID, site UID, site context UID.
		 */
		public static final String PORTLET_CATEGORY_SITE_USE_RETRIEVAL_STMT = "SELECT * FROM "
				+ TABLE_PC_SITE_USE
				+ " WHERE ("
				+ "("
				+ TABLE_PC_SITE_USE_COLUMN_PAGE_UID
				+ "=?)"
				+ " AND ("
				+ TABLE_PC_SITE_USE_COLUMN_SITE_UID
				+ "=?)"
				+ " AND ("
				+ TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID + "=?))";

		/**
		 * Deletes a single row matched on all three columns, in the same order as the retrieval
		 * statement.
		 */
		public static final String PORTLET_CATEGORY_SITE_USE_DELETE_STMT = "DELETE FROM "
				+ TABLE_PC_SITE_USE
				+ " WHERE ("
				+ "("
				+ TABLE_PC_SITE_USE_COLUMN_PAGE_UID
				+ "=?)"
				+ " AND ("
				+ TABLE_PC_SITE_USE_COLUMN_SITE_UID
				+ "=?)"
				+ " AND ("
				+ TABLE_PC_SITE_USE_COLUMN_SITE_CONTEXT_UID + "=?))";

	}
}
