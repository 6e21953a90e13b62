/*
 * Groups a user's view state: the current view id, the document type (default "HTML"), and two
 * IndexedIdBeanSets holding Entitlement and View beans. Views are fetched and removed by
 * uppercased id. cleverClone copies the two strings and clones both sets into a new instance.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;

public class ViewInfo implements Serializable {
    private static final long serialVersionUID = 1L;	

	private String currentViewId;
	private String documentType = "HTML";

	/**
	 * The static class fields are set by class initialization before any instance exists. The
	 * first instance calls loadClass and caches the Class, and later instances reuse it.
	 */
	private IndexedIdBeanSet entitlements = new IndexedIdBeanSet((entitlementClass == null) ? (entitlementClass = loadClass("com.ixrotia.mws.model.version1_0.Entitlement")) : entitlementClass);
	private IndexedIdBeanSet views = new IndexedIdBeanSet((viewClass == null) ? (viewClass = loadClass("com.ixrotia.mws.model.version1_0.View")) : viewClass);

    public ViewInfo() {
    }

	public String getCurrentViewID() {
		return currentViewId;
	}

	public void setCurrentViewID(String currentViewId) {
		this.currentViewId = currentViewId;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

    public void addEntitlementLevel(Entitlement entitlement) {
        entitlements.add(entitlement);
    }

    public Entitlement getEntitlementLevel(String entitlementID) {
        return (Entitlement) entitlements.get(entitlementID);
    }

    public Entitlement[] getEntitlementLevels() {
        return (Entitlement[]) entitlements.get();
    }

    public void setEntitlementLevels(Entitlement[] entitlements) {
        this.entitlements.set(entitlements);
    }

	public void addView(View view) {
		views.add(view);
	}

	public void removeView(String id) {
		// A null id throws NullPointerException from toUpperCase.
		views.remove(id.toUpperCase());
	}

	public View getView(String id) {
		// "reports" and "Reports" both look up "REPORTS", the key form View.objectID produces for
		// either id.
		return (View)views.get(id.toUpperCase());
	}

	/**
	 * Static, so these are shared by all instances and filled on first use by the field
	 * initializers.
	 */
	static Class entitlementClass = null;
	static Class viewClass = null;

	public View[] getViews() {
		return (View[])views.get();
	}

	public void setViews(View[] views) {
        this.views.set(views);
	}

    public ViewInfo cleverClone() {
        // The new instance first builds its own empty sets; the assignments below replace them
        // with clones of this instance's sets.
        ViewInfo vi = new ViewInfo();

        vi.currentViewId = currentViewId;
        vi.documentType = documentType;

        vi.views = (IndexedIdBeanSet)views.clone();
        vi.entitlements = (IndexedIdBeanSet)entitlements.clone();

        return vi;
    }

    // Resolves a bean class by name for the indexed sets.
    static Class loadClass(String className) {
        // ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, so the field
        // initializers and constructor need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
