/*
 * Keeps named orderings of page IDs for three audiences: one default list, one guest list and one
 * list per integer group ID. The class shares a single lazily built PersistenceMap, which handles
 * create, load, update and delete. The constructor writes a new record at once, and each later
 * change reaches storage only when save is called. Each list has its own lock, so readers and
 * writers of different lists never wait on each other. handlePageDelete takes each lock in turn
 * and strips a deleted page from every list.
 */
package com.ixrotia.page;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.page.persist.PersistenceMap;
import com.ixrotia.page.persist.SerializedSQLMap;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PageOrdering implements Serializable, Mappable {
	private static final LogWrapper LOG = new LogWrapper(PageOrdering.pageOrderingClass == null
			? (PageOrdering.pageOrderingClass = classForName("com.ixrotia.page.PageOrdering"))
			: PageOrdering.pageOrderingClass, "com.ixrotia.page");

	static final long serialVersionUID = 1L;

	static final String COL_ID = "ordering_id";

	protected String id;

	protected String title;

	protected String description;

	protected String defaultOrdering[];

	protected String guestOrdering[];

	/**
	 * Maps an Integer group ID to a String array. An entry never holds null, because
	 * setGroupOrdering removes the key instead.
	 */
	protected Hashtable groupOrderings = new Hashtable();

	/**
	 * Each new Integer call makes a distinct object, so the default and guest locks never block
	 * each other.
	 */
	private Object defaultMutex = new Integer(0);

	private Object guestMutex = new Integer(0);

	/**
	 * Built lazily by getIDHash and then reused. It holds a single "ordering_id" entry.
	 */
	protected Hashtable idHash;

	/**
	 * Shared by all instances and created once by getStaticMap. Being volatile lets the unlocked
	 * first null check see a fully built map.
	 */
	protected static transient volatile PersistenceMap map;

	static Class pageOrderingClass;

	protected PageOrdering(String id, String title, String description) throws MapException {
		if (null == id) {
			throw new IllegalArgumentException("null id");
		}
		// The ID is normalised before it is stored, so getID and the persisted key return the
		// normalised form rather than the argument.
		this.id = PageManager.makeIDString(id);
		this.title = title;
		this.description = description;
		// Creating the record inside the constructor means a MapException aborts construction and
		// no object is returned.
		getMap().create(this);
	}

	/**
	 * Returns null both for a null ID and for any MapException, so callers cannot tell a bad ID
	 * apart from a storage failure.
	 */
	protected static PageOrdering load(String id) {
		if (null == id) {
			return null;
		}

		Hashtable idHash = new Hashtable();
		idHash.put("ordering_id", id);
		try {
			return (PageOrdering) getStaticMap().load(idHash);
		} catch (MapException e) {
			LOG.error("PageOrdering.load: ", e);
			return null;
		}

	}

	public void save() {
		try {
			// Failures are logged and swallowed, so the caller gets no sign that the update did
			// not persist.
			getMap().update(this);
		} catch (MapException e) {
			LOG.error("PageOrdering.save: ", e);
		}
	}

	protected void delete() {
		try {
			getMap().delete(this);
		} catch (MapException e) {
			LOG.error("PageOrdering.delete: ", e);
		}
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

	public void setDescription(String descr) {
		description = descr;
	}

	public String[] getDefaultOrdering() {
		synchronized (defaultMutex) {
			return defaultOrdering;
		}
	}

	public void setDefaultOrdering(String pageIDs[]) {
		synchronized (defaultMutex) {
			// The caller's array is stored by reference, not copied, so later changes to it show
			// through getDefaultOrdering.
			defaultOrdering = pageIDs;
		}
	}

	public String[] getGuestOrdering() {
		synchronized (guestMutex) {
			return guestOrdering;
		}
	}

	public void setGuestOrdering(String pageIDs[]) {
		synchronized (guestMutex) {
			guestOrdering = pageIDs;
		}
	}

	public String[] getGroupOrdering(int groupID) {
		synchronized (groupOrderings) {
			return (String[]) groupOrderings.get(new Integer(groupID));
		}
	}

	public void setGroupOrdering(int groupID, String pageIDs[]) {
		synchronized (groupOrderings) {
			// Hashtable rejects null values, so a null array is turned into removal of that
			// group's entry.
			if (null != pageIDs) {
				groupOrderings.put(new Integer(groupID), pageIDs);
			} else {
				groupOrderings.remove(new Integer(groupID));
			}
		}
	}

	protected void handlePageDelete(String pageID) {

		synchronized (defaultMutex) {
			if (null != defaultOrdering) {
				defaultOrdering = ArrayUtils.removeElementsOfValue(defaultOrdering, pageID);
			}
		}

		synchronized (guestMutex) {
			if (null != guestOrdering) {
				guestOrdering = ArrayUtils.removeElementsOfValue(guestOrdering, pageID);
			}
		}

		synchronized (groupOrderings) {
			Enumeration e = groupOrderings.keys();
			Integer id;
			String a[];
			while (e.hasMoreElements()) {
				id = (Integer) e.nextElement();
				a = (String[]) groupOrderings.get(id);
				// No null check is needed here because group entries are never null. Replacing the
				// value of a key that already exists leaves the set of keys as it was while they
				// are enumerated.
				groupOrderings.put(id, ArrayUtils.removeElementsOfValue(a, pageID));
			}
		}
	}

	public PersistenceMap getMap() {
		return getStaticMap();
	}

	protected static PersistenceMap getStaticMap() {
		if (null == map) {
			Class c;
			if (pageOrderingClass == null) {
				c = classForName("com.ixrotia.page.PageOrdering");
				pageOrderingClass = c;
			} else {
				c = pageOrderingClass;
			}
			// Double-checked locking on the Class object, which ensures only one SerializedSQLMap
			// is ever created.
			synchronized (c) {
				if (null == map) {
					map = new SerializedSQLMap(pageOrderingClass == null
							? (pageOrderingClass = classForName("com.ixrotia.page.PageOrdering"))
							: pageOrderingClass, "PageOrdering");
				}
			}
		}
		return map;
	}

	public Hashtable getIDHash() {
		if (null == idHash) {
			synchronized (this) {
				if (null == idHash) {
					idHash = new Hashtable();
					// The key matches the one load uses, so the map can find this object again by
					// its ID.
					idHash.put("ordering_id", id);
				}
			}
		}
		return idHash;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
