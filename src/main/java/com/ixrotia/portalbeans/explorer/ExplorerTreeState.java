package com.ixrotia.portalbeans.explorer;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebsiteUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds which node IDs are expanded and which checkbox values are checked. These are either read
 * from the referring request or supplied by the caller.
 */
public class ExplorerTreeState implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Client code will use the factory method below and supply its own 
	 * Set object to be populated with the unique ID's of the 
	 * tree nodes that need to be expanded.
	 * @param expandedSet A Set object defined by the client, that 
	 * will be populated with the unique ID's of the tree nodes
	 * that need to be expanded.
	 */
	public static ExplorerTreeState getProcessingInstance(HttpServletRequest req, Set expandedSet) {
		// expandedSet must be a TreeSet, because it is updated in place and then cloned.
		return new ExplorerTreeState(req, expandedSet);
	}

	/**
	 * Below, an object starts its life for rendering.  It is configured 
	 * at this point by predetermined Sets of nodes to expand, and nodes
	 * whose checkbox is checked.
	 * @param expandedSet a Set defining what nodes are opened for view.
	 * @param checkedSet a Set defining what checkBoxes are checked.
	 */
	public static ExplorerTreeState getInstance(Set expandedSet, Set checkedSet) {
		return new ExplorerTreeState(expandedSet, checkedSet);
	}

	private Set expansionSet;
	private Set checkedSet;

	/**
	 * Expansion is read first; the checked set is always built fresh from the request.
	 */
	private ExplorerTreeState(HttpServletRequest req, Set expandedSet) {
		getExpansionSet(req, expandedSet);
		getCheckedSet(req);
	}
	
	/**
	 * Constructor for which the caller determine dynamically the contents
	 * for the expanded sets and the selected sets.
	 * @param expandedSet
	 * @param checkedSet
	 */
	private ExplorerTreeState(Set expandedSet, Set checkedSet) {
		this.expansionSet = expandedSet;
		this.checkedSet = checkedSet;

	}
	public Set getCheckedSet() {
		return this.checkedSet;
	}
	public Set getExpandedSet() {
		return this.expansionSet;
	}
	private void getCheckedSet(HttpServletRequest req) {
		if (this.checkedSet == null) {
			this.checkedSet = new java.util.TreeSet();
		}

		// Reads the values submitted under "boxen", the fixed checkbox name that ExplorerCell
		// uses.
		String[] cookieParams = WebsiteUtils.getReferrerDataValues(req, "boxen");
		if (cookieParams != null) {
			for (int i = 0; i < cookieParams.length; i++) {
				this.addCheckedValue(cookieParams[i]);
			}
		}
	}

	private void getExpansionSet(HttpServletRequest req, Set expandedSet) {
		Enumeration e = WebsiteUtils.getReferrerDataNames(req);
		boolean addRemove = false;
		while (e.hasMoreElements()) {
			String param = (String)e.nextElement();
			
			// Image buttons submit name.x and name.y; only the .x half is used, so each click
			// counts once. Only the first open or close button found is applied.
			if (!param.endsWith(".x"))
				continue;
			else if (param.startsWith("open.")) {
				addRemove = true;
				// Strips the prefix and the trailing ".x"; for example, "open.sec-123.x" gives
				// "sec-123".
				expandedSet.add(param.substring("open.".length(), param.length() - 2));
				break;
			} else if (param.startsWith("close.")) {
				addRemove = true;
				expandedSet.remove(param.substring("close.".length(), param.length() - 2));
				break;
			}
		}
		
		// This fallback runs only when no image button was found. Any action other than "close",
		// including none, adds the path.
		if (!addRemove) {
			String pathToAddOrRemove = WebsiteUtils.getReferrerData(req, "pathToAddOrRemove");
			String actionToAddOrRemove = WebsiteUtils.getReferrerData(req, "actionToAddOrRemove");
			if (!StringUtils.isEmpty(pathToAddOrRemove)) {
				if ("close".equals(actionToAddOrRemove)) {
					expandedSet.remove(pathToAddOrRemove );
				} else {
					expandedSet.add(pathToAddOrRemove);
				}
			}
		}
		// The state keeps its own copy, so later changes to the caller's set don't reach it. A set
		// that is not a TreeSet throws ClassCastException here.
		this.expansionSet = (java.util.Set) ((java.util.TreeSet) expandedSet).clone();
	}
	public void addCheckedValue(String id) {
		// With getInstance, the checked set is whatever the caller passed, so a null set makes
		// these methods throw.
		this.checkedSet.add(id);
	}
	public void addCheckedValues(Collection id) {
		this.checkedSet.addAll(id);
	}
	/**
	 * Returns the same live set as getCheckedSet.
	 */
	public Set getCheckedValues() {
			return this.checkedSet;
	}
	public void clearCheckedValues() {
		this.checkedSet.clear();
	}
	public boolean removeCheckedValue(String id) {
			
		return this.checkedSet.remove(id);
	}


}
