package com.ixrotia.users.datasource;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.user.User;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>DataSourceUserSet</code> class is a <code>UserSet</code>.  It
 * describes the interface that most user results will be returned by in the
 * Data Source Framework.
 *
 * @see com.ixrotia.users.UserSet
 * @see com.ixrotia.users.datasource.DataSourceUser 
 **/

public class DataSourceUserSet implements UserSet
{
	private final static LogWrapper LOG = new LogWrapper(DataSourceUserSet.class, "com.ixrotia.users.datasource");

	protected DataSourceUserManager manager;

	private PagedIterator piter = null;
	private Iterator userIter = null, currentIter;

	protected boolean more;
	protected User currentUser;
	
	private List additionalUsers = new LinkedList();


	protected DataSourceUserSet ()
	{
	}

	protected DataSourceUserSet (PagedIterator piter, DataSourceUserManager manager)
	{
		this.piter = piter;
		this.manager = manager;

		if (piter.hasNextPage()) {
			userIter = piter.nextPage().iterator();
		}
		else {
			userIter = new LinkedList().iterator();
		}
		currentIter = userIter;
	}

	public void addAdditionalUser (User user)
	{
		additionalUsers.add (user);
	}

	/**
     * Iterates to the next user in the user set.  Returns one at a time from
     * the set of results returned by the previous query in the format of a user
     * object
     * @return boolean Will either return <b>true</b> if a user is available or
     * <b>false</b> if no user is availabe.
     **/	
	public synchronized boolean next ()
	{
		more = false;

		if (piter == null) {
			return false;
		}

		if (currentIter != null) {
			more = currentIter.hasNext();

			if (more == false) {
				// Fetch further pages; once the query results are exhausted, continue with the additional users
				while (!more && currentIter == userIter && piter.hasNextPage()) {
					userIter = piter.nextPage().iterator();
					currentIter = userIter;
					more = currentIter.hasNext();
				}
				if (!more && currentIter == userIter) {
					currentIter = additionalUsers.iterator();
					more = currentIter.hasNext();
				}
				
				close ();
			}
			if (more) {				
				Entity entity = (Entity)currentIter.next ();					
				if (entity instanceof User) {				
					currentUser = (User) entity;			
				}
				else {
					currentUser = manager.getUserManager().castToUser(entity);
				}
			}

			return more;
		}
		else {
			return false;
		}
	}

	/**
	 * Advances the user set by the given number of users.
	 * @param numUsers Number of times to call <code>next()</code>
	 * @return boolean Will either return <b>true</b> if every advance found a user
	 * or <b>false</b> if the set ran out of users.
	 **/	
	public synchronized boolean next (int numUsers)
	{
		for (int userNum = 0; userNum < numUsers; ++userNum) {
			if (! next ()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the current user of the user set
	 * @return User Returns the user that is currently pointed to by the user set
	 **/	
	public synchronized com.ixrotia.users.User getUser ()
	{
		if (piter == null) {
			return null;
		}

		if (more) {
			return new DataSourceUser (currentUser, manager);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Closes the user set; there are no resources to release.
	 **/	
	public synchronized void close ()
	{
	}

	protected DataSourceUserManager getManager ()
	{
		return manager;
	}
}
