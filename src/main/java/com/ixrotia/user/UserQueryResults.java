/*
 * Presents wrapped entity query results as Users: each method delegates to the wrapped results,
 * and next() converts each entity through the UserManager singleton, so a non-user entity fails
 * with EntityTypeMismatchException mid-iteration.
 */
package com.ixrotia.user;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;

/**
 * Wraps entity query results and converts each result to a <code>User</code>.
 */
public class UserQueryResults implements EntityQueryResults {

	private final EntityQueryResults queryResultsToConvert;
	
	private UserQueryResults() {
		this(null);
	}
	
	public UserQueryResults(EntityQueryResults queryResultsToWrap) {
		this.queryResultsToConvert = queryResultsToWrap;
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

	public Object next() {
		Entity entity = (Entity) queryResultsToConvert.next();
		// An element that already is a User, or a caching entity holding one, is returned as is;
		// others are wrapped, and null throws NullPointerException.
		return UserManager.getInstance().castToUser(entity);
	}

	public void remove() {
		queryResultsToConvert.remove();
	}
	
	protected void finalize() {
		this.close();
	}

}
