/*
 * Holds one view's settings: ID, default page, user level, navigation-root flag, service URL,
 * caching settings, and two StringSets of entitlement and document type IDs. The
 * add/remove/get/set pairs act directly on those StringSets. getSupportedDocumentTypes copies the
 * document type IDs into a HashSet on its first call and keeps that copy in a transient field.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.StringSet;

import java.util.HashSet;
import java.util.Set;

public class View implements com.ixrotia.mws.model.View {
    private static final long serialVersionUID = 1L;	

    /**
     * The cache level values are distinct powers of two (1, 2, 4, 8, 16, 32), so each one takes
     * its own bit. CACHE_NOT_SPECIFIC is zero, meaning no bit is set.
     */
    public static final int CACHE_NOT_SPECIFIC = 0;
    public static final int CACHE_USER_SPECIFIC = 1;
    public static final int CACHE_MODULE_SPECIFIC = 2;
    public static final int CACHE_LOCALE_SPECIFIC = 4;
    public static final int CACHE_DOMAIN_SPECIFIC = 8;
    public static final int CACHE_DOCUMENT_TYPE_SPECIFIC = 32;
    public static final int CACHE_KEY_SPECIFIC = 16;

    public static final long CACHE_PERIOD_ETERNAL = 1471228928L;
    /**
     * NONE and DEFAULT are both zero, so a period left at its default cannot be told apart from an
     * explicit none.
     */
    public static final long CACHE_PERIOD_NONE = 0L;
    public static final long CACHE_PERIOD_DEFAULT = 0L;
    private String id;
    private String defaultPageId;
    private int userLevel;
    private boolean navigationRoot;
    private String serviceURL;

    private int cacheLevel = CACHE_NOT_SPECIFIC;
    private long cachePeriod = CACHE_PERIOD_DEFAULT;
    private String cacheKeyField;


    private StringSet entitlementIDs = new StringSet();
    private StringSet documentTypeIDs = new StringSet();

    /**
     * This is null again after deserialization, so it is rebuilt from documentTypeIDs on the next
     * call to the getter.
     */
    private transient Set supportedDocumentTypes;

    public View() {
    }

    /**
     * Unlike the no-argument constructor, this one seeds the document types with HTML.
     */
    public View(String id, String defaultPageId, int userLevel, boolean navigationRoot) {
        setID(id);
        setDefaultPageID(defaultPageId);
        setUserLevel(userLevel);
        setNavigationRoot(navigationRoot);
        this.addDocumentTypeID("HTML");
    }

	public String getID() {
		return id;
	}

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Upper-casing makes IDs that differ only in case give equal object IDs. id must be set first,
     * because a null id makes toUpperCase throw NullPointerException.
     */
    public Object objectID() {
        return id.toUpperCase();
    }

	public String getDefaultPageID() {
		return defaultPageId;
	}

	public void setDefaultPageID(String defaultPageId) {
		this.defaultPageId = defaultPageId;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public boolean isNavigationRoot() {
		return navigationRoot;
	}

	public void setNavigationRoot(boolean navigationRoot) {
		this.navigationRoot = navigationRoot;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public int getCacheLevel() {
		return cacheLevel;
	}

	public void setCacheLevel(int cacheLevel) {
		this.cacheLevel = cacheLevel;
	}

	public long getCachePeriod() {
		return cachePeriod;
	}

	public void setCachePeriod(long cachePeriod) {
		this.cachePeriod = cachePeriod;
	}

	public String getCacheKeyField() {
		return cacheKeyField;
	}

	public void setCacheKeyField(String cacheKeyField) {
		this.cacheKeyField = cacheKeyField;
	}

    public void addEntitlementID(String entitlementID) {
        entitlementIDs.add(entitlementID);
    }

    public void removeEntitlementID(String entitlementID) {
        entitlementIDs.remove(entitlementID);
    }

    public String[] getEntitlementIDs() {
        return entitlementIDs.get();
    }

	public void setEntitlementIDs(String[] entitlementIDs) {
        this.entitlementIDs.set(entitlementIDs);
	}

    public void addDocumentTypeID(String documentTypeID) {
        documentTypeIDs.add(documentTypeID);
    }

    public void removeDocumentTypeID(String documentTypeID) {
        documentTypeIDs.remove(documentTypeID);
    }

    public String[] getDocumentTypeIDs() {
        return documentTypeIDs.get();
    }

	public void setDocumentTypeIDs(String[] documentTypeIDs) {
        this.documentTypeIDs.set(documentTypeIDs);
	}

    /**
     * Reads the live documentTypeIDs set rather than the cached copy, so it sees every later add
     * and remove.
     */
    public boolean supportsDocType(String id) {
        return documentTypeIDs.containsCaseSensitive(id);
    }

	/**
	 * The copy is built once, so later changes to the document type IDs do not show in it. A null
	 * or empty ID array gives an empty set, not null.
	 */
	public Set getSupportedDocumentTypes() {
        if (supportedDocumentTypes == null) {
            Set set = new HashSet();
            String[] typeIDs = getDocumentTypeIDs();
            if (typeIDs != null && typeIDs.length > 0) {
                for (int i = 0; i < typeIDs.length; i++) {
                    set.add(typeIDs[i]);
                }
            }
            supportedDocumentTypes = set;
        }
        return supportedDocumentTypes;
	}
}
