/*
 * Keeps two-way alias and UID lookups for one site and UID type; ScopeCacheDataSource fills them
 * and AliasManager reads them.
 */
package com.ixrotia.uid.internal.alias;

import java.util.HashMap;

/**
 * Defines aliases and uid for a scope(site id, uid type).
 */
public class Scope {
	private HashMap aliasToUIDMap;
	private HashMap UIDToAliasMap;

	public Scope(){
		aliasToUIDMap = new HashMap();
		UIDToAliasMap = new HashMap();
	}
	
	/**
	 * A repeated alias or UID overwrites only the entry keyed by it.
	 */
	void addAlias(String uid, String alias) {
		aliasToUIDMap.put(alias, uid);
		UIDToAliasMap.put(uid, alias);
	}

	String getUIDFromAlias(String alias) {
		return (String) aliasToUIDMap.get(alias);
	}

	String getAliasFromUID(String uid) {
		return (String) UIDToAliasMap.get(uid);
	}
}
