/*
 * Manages auto-login tokens for user name and realm pairs, stored in the AutoLogin database table.
 * Two settings are kept in a metastore document and shared through a broadcaster: a global enabled
 * flag and an expiration in hours. init must run first, because it resolves the connection pool,
 * loads or seeds the settings, registers for broadcast events and builds every SQL string the
 * other methods use. generateAutoLoginID writes or refreshes a token row, and
 * autoLoginAuthenticate checks a token's age before issuing a replacement through
 * generateAutoLoginID.
 */
package com.ixrotia.authentication.autologin;

import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

public class AutoLoginManager implements BroadcastListener {

	/**
	 * Set by init; getConnection and returnConnection fail with a NullPointerException if init has
	 * not run.
	 */
	private ConnectionPool pool;
	/**
	 * The four SQL strings are built once in init, and their placeholders are bound by position in
	 * the methods that use them.
	 */
	private String selectByUID;	
	private String insert;
	private String delete;
	private String updateUIDAndTime;

	private String id;

	//field names
	private static final String loginfield = "user_name";
	private static final String realmidfield = "realm_id";
	private static final String uniqueidfield = "unique_id";
	private static final String lastlogintimefield = "last_login_time";
	
	//Table Name
	private static final String tablename = "AutoLogin";
	
	//Expiration-related values
	private String autologin_expiration = "autologin-expiration";//broadcaster string
	/**
	 * Event type names used both to register this listener and to send changes; broadcastReceived
	 * tells the two apart by comparing only against autologin_expiration.
	 */
	private String autologin_enabled = "autologin-enabled";//broadcaster string
	/**
	 * Hours a token stays valid; -1 means no expiry and 0 rejects every token, while setExpiration
	 * folds anything below -1 into -1.
	 */
	private int expiration;
	private boolean enabled;
	private static final String DOCNAME = "autologin";
	private static final String EXPIRATION = "expiration";
	private static final String ENABLED = "enabled";	
	
	private Broadcaster broadcaster;	
	private MetaStoreFolder systemFolder;
	
	public String getID() {
		return this.id;
	}

	public void init(String id, Properties props) throws AuthenticationException {
		this.id = id;

		// get and initialize the connection pool
		String poolname = props.getProperty("connectionpool");
		if (poolname == null) {
			Log.error(getClass(), "com.ixrotia.authentication", "AutoLoginManager.init() : AutoLoginManager could not be initialized because connectionpool was not set");
			throw new AuthenticationException("connectionpool was not set");
		}
		// The pool name is matched case-insensitively against "default" to pick the default pool.
		if (poolname.equalsIgnoreCase("default")) {
			pool = ConnectionPoolManager.getDefaultPool();
		} else {
			pool = ConnectionPoolManager.getPool(poolname);
		}
		if (pool == null) {
			Log.error(getClass(), "com.ixrotia.authentication", new StringBuffer().append("AutoLoginManager.init() : AutoLoginManager could not be initialized because ConnectionPool ").append(poolname).append(" could not be retrieved from the ConnectionPoolManager").toString());
			throw new AuthenticationException(new StringBuffer().append("Can not retrieve Connectionpool ").append(poolname).append(" from the ConnectionPoolManager").toString());
		}

		//Get the value from the metastore document autologin, if not found create one with default vvalue
		systemFolder = MetaStore.getDefaultMetaStore().getSystemFolder();
		// When the document or its properties are missing, the defaults written back are -1 (no
		// expiry) for expiration and "true" for enabled.
		MetaStoreDocument autoLoginDocument = systemFolder.getDocument(DOCNAME, true);
		Integer exp  = autoLoginDocument.getIntegerProperty(EXPIRATION);	
		if (exp == null) {
			exp = new Integer(-1);
			autoLoginDocument.setIntegerProperty(EXPIRATION, exp);
		}		

		//Set the enband-disabled value from the metastore
		String isEnabled = autoLoginDocument.getProperty(ENABLED);
		if(StringUtils.isEmpty(isEnabled)) {//if it was not set, enable it
			autoLoginDocument.setProperty(ENABLED, "true");
			isEnabled = "true";
		}		

		setExpiration(exp.intValue());
		// Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
		// leaves auto-login disabled.
		enabled = Boolean.valueOf(isEnabled).booleanValue();
		
		//Listen for a changes in auto-login values
		ServiceManager serviceMgr = ServiceManager.getServiceManager("broadcaster");
		broadcaster = (Broadcaster) serviceMgr.getDefaultService();
		if (broadcaster == null) {
			Log.error(getClass(), "com.ixrotia.authentication", "AutoLoginManager.init() : AutoLoginManager could not be initialized because the Broadcaster could not be contacted");
			throw new AuthenticationException("Can not contact Broadcaster");
		}
		
		// Events about these two types from other broadcaster listeners reach broadcastReceived,
		// so this instance keeps pace with changes made elsewhere.
		broadcaster.addListener(autologin_enabled, this);
		broadcaster.addListener(autologin_expiration, this);

		//prepare the SQL statements/////////////////////////////////////////////
		StringBuffer sql;

		// Selects the three columns that autoLoginAuthenticate reads back by name, using the token
		// as the key.
		sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(loginfield);
		sql.append(",");
		sql.append(realmidfield);
		sql.append(",");
		sql.append(lastlogintimefield);
		sql.append(" FROM ");
		sql.append(tablename);
		sql.append(" WHERE ");
		sql.append(uniqueidfield);
		sql.append(" = ?");
		selectByUID = sql.toString();	
	
		//Insert statement
		sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append(tablename);
		sql.append("(");
		sql.append(loginfield);
		sql.append(",");
		sql.append(realmidfield);
		sql.append(",");
		sql.append(uniqueidfield);
		sql.append(",");
		sql.append(lastlogintimefield);
		sql.append(") VALUES (?,?,?,?)");
		insert = sql.toString();

		//Update statement
		sql = new StringBuffer();
		// Rewrites the token and time of an existing row, found by user name and realm; used when
		// the insert is rejected.
		sql.append("UPDATE ");
		sql.append(tablename);
		sql.append(" SET ");
		sql.append(uniqueidfield); sql.append( "=?, ");
		sql.append(lastlogintimefield); sql.append( "=? WHERE ");
		sql.append(loginfield); sql.append( "=? AND ");
		sql.append(realmidfield); sql.append( "=?");
		updateUIDAndTime = sql.toString();
		
		//Delete statement
		sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(tablename);
		sql.append(" WHERE ");
		sql.append(loginfield); sql.append( "=? AND ");
		sql.append(realmidfield); sql.append( "=?");
		delete = sql.toString();

	}


	/**
	* Takes a valid user login and realm id and generates an auto-login token for future logon
	*/
       	public String generateAutoLoginID(String logon, String realmid) throws AuthenticationException {
		if(!isEnabled())
			throw new AuthenticationException("AutoLogin is disabled");
		
		if(StringUtils.isEmpty(logon))
			throw new AuthenticationException("Invalid logon length.");

		if(StringUtils.isEmpty(realmid))
			throw new AuthenticationException("Invalid realm id.");
				
		// A new token is made on every call, so refreshing a row replaces whatever token it held
		// before.
		String uid = UniqueIDFactory.makeUID();

		//Add to Auto-Login table
	        Connection connection = null;
		PreparedStatement insertStatement;
		PreparedStatement updateStatement;
	 	// One timestamp is taken so that the insert and the fallback update record the same login
	 	// time.
	 	long currentTimeMillis = System.currentTimeMillis();	
		try {
			connection = getConnection();
			insertStatement = null;
			try {
				insertStatement = connection.prepareStatement(insert);
				insertStatement.setString(1, logon);//user_name
				insertStatement.setString(2, realmid);//realm_id
				insertStatement.setString(3, uid);//unique_id
				insertStatement.setTimestamp(4, new Timestamp(currentTimeMillis));//last_login_time
				insertStatement.executeUpdate();
			} catch (SQLException ex) {
				// Only an integrity constraint violation switches to the update path; any other
				// SQL error is rethrown and reaches the outer catch.
				if (!DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
					throw ex;
				}
				updateStatement = null;
				try {
					//should not do insert if already existent, instead do an UPDATE with login and realmid as args.
					updateStatement = connection.prepareStatement(updateUIDAndTime);
					updateStatement.setString(1, uid);
					updateStatement.setTimestamp(2, new Timestamp(currentTimeMillis));
					updateStatement.setString(3, logon);
					updateStatement.setString(4, realmid);
					updateStatement.executeUpdate();
				} finally {
					if (updateStatement != null) {
						updateStatement.close();
					}
				}
			} finally {
				if (insertStatement != null) {
					insertStatement.close();
				}
			}
		} catch (SQLException se) {
			// The cause is logged without the exception, and callers see only an
			// AuthenticationException.
			Log.error(getClass(), "com.ixrotia.authentication", new StringBuffer().append("generateAutoLoginID(): The autologin entry for account with username [ ").append(logon).append(" ] could not be created due to sql errors").toString());
			throw new AuthenticationException("The autologin entry for account with username could not be created due to sql errors");
		} finally {
			if (connection != null) {
				returnConnection(connection);
			}
		}

                //return the unique id
                return uid;

    	}


	/**
	* Takes a valid auto-login token and returns the user's login & realmid.
	*/
       	public AutoLoginResponse autoLoginAuthenticate(String id) throws InvalidAutoLoginException, AuthenticationException {
		if(!isEnabled())
			throw new AuthenticationException("AutoLogin is disabled");

		// With expiration at 0, every token is refused before the database is touched.
		if(expiration == 0)
			throw new InvalidAutoLoginException("The auto-login id has expired.  Please login again.");

		String logon;
		String realmid;
                Timestamp lastlogintime;
		Connection connection= null;
		
		try {
			connection = getConnection();
			PreparedStatement statement = null;

			//look through the auto-login table, find a user with the given uid
			statement = connection.prepareStatement(selectByUID);
				statement.setString(1, id);
			ResultSet result = statement.executeQuery();		

			//if id not found in auto-login table, the auto-login is invalid
			if(!result.next()) {
				// Closed here because the throw skips the close further down; the exception is not
				// an SQLException, so it passes the catch, and finally still returns the
				// connection.
				statement.close();
				throw new InvalidAutoLoginException("The auto-login id is invalid.  Please login again.");
			} else {
                    		logon = result.getString(loginfield);
				realmid = result.getString(realmidfield);
                    		lastlogintime = result.getTimestamp(lastlogintimefield);
			}		
			statement.close();			

			//If expiration has been enabled and this autologin session has been
			//hasn't expired yet,continue
			long currentTimeMillis = System.currentTimeMillis();							
			// Widened to long before the multiply, because the int product overflows: 1000 hours
			// times 3,600,000 is 3.6 billion ms.
			long longExpiration = expiration;
			// Example: with expiration 24, a row stamped at time T stops working at T + 86,400,000
			// ms, and exactly that instant already counts as expired because of the <= test.
			if (expiration != -1 && lastlogintime.getTime() + (longExpiration * 3600000) <= currentTimeMillis) {
				throw new InvalidAutoLoginException("The auto-login id has expired.  Please login again.");	
			}

			//this is a valid user, generate a new auto-login id and return it
			String newAutoLoginID = generateAutoLoginID(logon, realmid);
			return new AutoLoginResponse(logon, realmid, newAutoLoginID);

                } catch (SQLException se) {
			Log.error(getClass(), "com.ixrotia.authentication", "AutoLoginManager.autoLoginAuthenticate(): auto-login has failed due to sql errors", se);
			throw new AuthenticationException("Auto-login has failed due to sql errors");
		} finally {
			if (connection != null) {
				returnConnection(connection);
			}
		}
	}


	public void deleteAutoLogin(String username, String realmid) throws AuthenticationException {
        	Connection connection = null;
        	try {
            		connection = getConnection();
            		PreparedStatement statement = null;
			statement = connection.prepareStatement(delete);
			int rows;
			try {
				statement.setString(1, username);
				statement.setString(2, realmid);
				rows = statement.executeUpdate();
			} finally {
				statement.close();
			}
			// No matching row is reported as an AuthenticationException with an empty message; it
			// is not an SQLException, so it skips the catch, and the connection is still returned.
			if (rows <= 0) {
				throw new AuthenticationException("");
			}
        	} catch(SQLException se) {
			Log.error(getClass(), "com.ixrotia.authentication", new StringBuffer().append("AutoLoginManager.deleteAutoLogin(): The autologin entry for account with username [ ").append(username).append(" ] could not be deleted due to sql errors").toString(), se);
			throw new AuthenticationException("The autologin entry for account with username could not be deleted due to sql errors");
        	} finally {
            		if (connection != null) {
               			returnConnection(connection);
            		}
        	}
	}

	public void setExpirationInterval(int exp) {
		// The metastore stores exp as given, even below -1, but the broadcast sends the normalized
		// in-memory value, so -5 is stored as -5 and sent as -1.
		setExpiration(exp);
		
		//Update metastore
		MetaStoreDocument autoLoginDocument = systemFolder.getDocument(DOCNAME, true);
		autoLoginDocument.setIntegerProperty(EXPIRATION, exp);

		IntEvent event = new IntEvent(autologin_expiration, getExpirationInterval());
		try {
			broadcaster.send(event);
		} catch(BroadcasterException e) {
			// A failed broadcast is only logged; the local and metastore changes stay in place.
			Log.error(getClass(), "com.ixrotia.authentication", new StringBuffer().append("AutoLoginManager.setExpirationInterval(): Error while trying to broadcaster new expiration interval.\n ").append(e).toString());
		}		
	}

	private void setExpiration(int exp) {
		// Every negative input collapses to -1, the no-expiry marker; 0 and positive values are
		// kept as hours.
		if(exp <= -1)
			expiration =  -1;
		else
			expiration = exp;
	}

	public int getExpirationInterval() {
		return expiration;
	}

	public int getExpirationInterval(boolean force) {
		// When forced, the value is reread from the metastore, and -1 is seeded if the property is
		// missing, before it is returned.
		if(force) {
			MetaStoreDocument autoLoginDocument = systemFolder.getDocument(DOCNAME, true);
			Integer exp = autoLoginDocument.getIntegerProperty(EXPIRATION);
			if (exp == null) {
				exp = new Integer(-1);
				autoLoginDocument.setIntegerProperty(EXPIRATION, exp);
			}
			
			setExpiration(exp.intValue());
		}		
		return getExpirationInterval();
	}

	/**
	 * Pool timeouts and SQL errors both become AuthenticationException with distinct messages, so
	 * callers handle a single exception type.
	 */
	private Connection getConnection() throws AuthenticationException {
		try {
			return pool.getConnection();
		} catch (TimeoutException te) {
			throw new AuthenticationException("System too busy for database connections");
		} catch (SQLException se) {
			throw new AuthenticationException("Error getting database connection");
		}
	}
	
	private void returnConnection(Connection conn) {
		pool.returnConnection(conn);
	}

	/**
	 * Declares that the <code>BroadcastEvent</code>
	 * denoted by <code>e</code> has been received and should be
	 * processed.
	 */
	public void broadcastReceived(BroadcastEvent e) {
		if(e.getEventType().equals(autologin_expiration)){
			// The casts rely on the broadcaster delivering an IntEvent for expiration; any other
			// event type is treated as a StringEvent carrying the enabled flag.
			IntEvent event = (IntEvent) e;
			setExpiration(event.getArg());	
		} else {
			StringEvent event = (StringEvent) e;
			enabled = Boolean.valueOf(event.getArg()).booleanValue();
		}		
	}


	public void setEnabled(boolean flag) {
		enabled = flag;	
		// Turns the flag into "true" or "false", the same text init and broadcastReceived parse
		// back with Boolean.valueOf.
		String s = enabled + "";
	
		//Update metastore
		MetaStoreDocument autoLoginDocument = systemFolder.getDocument(DOCNAME, true);
		autoLoginDocument.setProperty(ENABLED,s);	

		StringEvent event = new StringEvent(autologin_enabled, s);
		try {
			broadcaster.send(event);
		} catch(BroadcasterException e) {
			Log.error(getClass(), "com.ixrotia.authentication", new StringBuffer().append("AutoLoginManager.setEnabled(): Error while trying to broadcaster ").append(flag ? "enable" : "disable").append("autologin").toString());
		}			
	}


	public boolean isEnabled() {
		return enabled;
	}

}
