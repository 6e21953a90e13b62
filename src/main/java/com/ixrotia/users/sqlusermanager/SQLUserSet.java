package com.ixrotia.users.sqlusermanager;

import com.ixrotia.users.User;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class can contain a set of users, and is returned when you call one
 * of the retrieve..() methods in the SQLUsermanager.  Each SQLUserSet keeps a reference to
 * an open result set, and can only be traversed in order.
 */
public class SQLUserSet implements UserSet
{
	/* Logging handle. */
	private static final LogWrapper LOG = new LogWrapper(SQLUserSet.class, "com.ixrotia.users.sqlusermanager");

	SQLUserManager manager;

	ResultSet rs;

	Statement s;

	SQLUser user;

	boolean more;

	Connection conn;

	protected SQLUserSet(ResultSet rs, Statement s, Connection conn, SQLUserManager manager)
	{
		this.rs = rs;
		this.s = s;
		this.conn = conn;
		this.manager = manager;
	}

	protected void finalize()
	{
		close();
	}

	/**
	 * Move to the next user in the set and return true if there is a user to go to.
	 *
	 * @return true if this set contains another user, false if not.
	 */
	public synchronized boolean next()
	{
		user = null;
		more = false;
		if (rs == null) return false;
		try
		{
			more = rs.next();
		} catch (SQLException e)
		{
			closeBad();
			LOG.error("Error in SQLUserSet.next().", e);
			return false;
		}
		if (!more) close();
		return more;
	}

	/**
	 * Move ahead some number of steps in the usersets, and return true if there
  	 * is another user in the set you are at.
	 * @param numUsers the number steps ahead you want to go
	 * @return true if this set has another user at the requested place, otherwise false.
	 */
	public synchronized boolean next(int numUsers)
	{
		for (int userNum = 0; userNum < numUsers; userNum++)
		{
			if (!next()) return false;
		}
		return true;
	}

	/**
	 * Get the current user from the UserSet.  Every call to next() should be followed
	 * by a corresponding getUser().
	 *
	 * @return The current user in this set.
	 */
	public synchronized User getUser()
	{
		if (rs == null) return null;
		if (more)
		{
			try
			{
				return new SQLUser(rs, manager);
			} catch (Exception e)
			{
				LOG.error("Error in SQLUserSet.getUser().", e);
				return null;
			}

		}
		return null;
	}

	/**
	 * If you don't see all the users, then other impls. might need this called.
	 */
	public synchronized void close()
	{
		try
		{
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			if (s != null)
			{
				s.close();
				s = null;
			}
			getManager().closeConnection(conn); // null is ok here
			conn = null;
		} catch (SQLException e)
		{
			closeBad();
			LOG.error("Error in SQLUserSet.close().", e);
		}
	}

	private void closeBad()
	{
		rs = null;
		s = null;
		getManager().closeBadConnection(conn);
		conn = null;
	}

	protected SQLUserManager getManager()
	{
		return manager;
	}

}
