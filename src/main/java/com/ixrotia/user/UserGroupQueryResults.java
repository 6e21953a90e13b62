/*
 * Adapts an EntityQueryResults iterator so each element comes out as a UserGroup; size, hasNext,
 * remove and close pass straight through to the wrapped results.
 */
package com.ixrotia.user;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;

public class UserGroupQueryResults implements EntityQueryResults {

	private final EntityQueryResults queryResultsToConvert;
	
	private UserGroupQueryResults() {
		this(null);
	}
	
	public UserGroupQueryResults(EntityQueryResults queryResultsToConvert) {
		this.queryResultsToConvert = queryResultsToConvert;
	}
	
	public int size() throws UnsupportedOperationException {
		return queryResultsToConvert.size();
	}
	
	public void close() {
		queryResultsToConvert.close();
	}
	
	public boolean hasNext() {
		return queryResultsToConvert.hasNext();
	}
	
	/**
	 * Each entity goes through the manager singleton's castToUserGroup, so a result of another
	 * type throws EntityTypeMismatchException.
	 */
	public Object next() {
		Entity nextResult = (Entity)queryResultsToConvert.next();
		return UserGroupManager.getInstance().castToUserGroup(nextResult);
	}
	
	public void remove() {
		queryResultsToConvert.remove();
	}
	
	protected void finalize() {
		close();
	}
}
