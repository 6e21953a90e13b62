/*
 * Holds one authentication realm's configuration (identifiers, descriptions, supported features,
 * logon case sensitivity, an optional authenticator, an account type descriptor and SSO settings).
 * It also reads and writes each user's password expiration date in the password_controls table,
 * using the default connection pool. The constructor is package-private, so realms are built
 * inside this package. Password expiration counts as supported only after
 * setPasswordExpirationDays receives a positive value. Database failures in the expiration methods
 * are logged rather than thrown.
 */
package com.ixrotia.authentication;

import com.ixrotia.authentication.internal.AuthenticatorWrapper;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Realm {
    private String id, title, description, self_register_description;
    private Authenticator auth;
    private boolean isDefault, isSameDataSourceAsUserManager, case_sensitive;
    private List supportedFeatures;
    private AccountTypeDescriptor descriptor;
    private int passwordExpirationDays; 
    private String ssoHeader;
    private SSOUsernameRetriever ssoUsernameRetriever;
    
    /**
     * Empty descriptions become "" so the getters never return null for them. A non-null
     * authenticator is stored wrapped in an AuthenticatorWrapper, so getAuthenticator returns the
     * wrapper rather than the object passed in.
     */
    Realm(	String id, String title, String description, String self_register_description, 
			List supportedFeatures, boolean isDefault, boolean isSameDataSourceAsUserManager, boolean case_sensitive,
			Authenticator auth, AccountTypeDescriptor descriptor,
			String ssoHeader, SSOUsernameRetriever ssoUsernameRetriever)
	{
		this.id = id;
        this.title = title;
        this.description = StringUtils.isEmpty(description) ? "" : description;
        this.self_register_description = StringUtils.isEmpty(self_register_description) ? "" : self_register_description;
        if (auth != null)
            this.auth = new AuthenticatorWrapper(auth);
        this.isDefault = isDefault;
        this.isSameDataSourceAsUserManager = isSameDataSourceAsUserManager;
        this.case_sensitive = case_sensitive;
		
		// Replacing null with an empty list lets supportsFeature and getSupportedFeatures work
		// without null checks. A non-null list is kept by reference, so later changes to it are
		// visible here.
		if (supportedFeatures == null) 
			this.supportedFeatures = new ArrayList();
		else 
			this.supportedFeatures = supportedFeatures;
        
        this.descriptor = descriptor;
        this.ssoHeader = ssoHeader;
        this.ssoUsernameRetriever = ssoUsernameRetriever;
    }
    
    public String getID() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getSelfRegisterDescription() {
        return self_register_description;
    }
    
    public boolean supportsFeature(String feature) {
        return supportedFeatures.contains(feature);
    }
    
    /**
     * Returns the stored list itself, so a caller's changes affect supportsFeature.
     */
    public List getSupportedFeatures() {
        return supportedFeatures;
    }
    
    public Authenticator getAuthenticator() {
        return auth;
    }
    
    public boolean isDefault() {
        return isDefault;
    }
    
    /**
     * SSO is inferred only from the absence of an authenticator, which happens when the
     * constructor received null.
     */
    public boolean isSSO() {
        return auth == null;
    }
    
    public boolean isSameDataSourceAsUserManager() {
        return isSameDataSourceAsUserManager;
    }
    
    public AccountTypeDescriptor getAccountTypeDescriptor() {
        return descriptor;
    }
    
    public boolean isLogonCaseSensitive() {
        return case_sensitive;
    }

	void setPasswordExpirationDays(int passwordExpirationDays) {
		this.passwordExpirationDays = passwordExpirationDays;
	}
	
	/**
	 * Zero, the field's default when the setter was never called, or any negative value means
	 * expiration is off.
	 */
	public boolean supportsPasswordExpiration() {
		Log.debug(this.getClass(), "com.ixrotia.authentication", 
				"passwordExpirationDays = " + passwordExpirationDays );
		return (passwordExpirationDays > 0);
	}
	
	public int getPasswordExpirationDays() {
		return passwordExpirationDays;
	}
	
	/**
	 * Works as an upsert. For a user with no row, the UPDATE changes 0 rows, so an INSERT adds
	 * one. Errors are logged and not rethrown, so the caller gets no signal of failure.
	 */
	public void setExpirationDate(String userName, Date expirationDate) {
		ConnectionPool pool = null;
		Connection connection = null;
		// Only a pool timeout marks the connection as bad; after an SQLException the connection is
		// still returned as good.
		boolean goodConnection = true;
		PreparedStatement statement = null;

		try {
			pool = ConnectionPoolManager.getDefaultPool();

			String sql = "UPDATE password_controls SET expiration=? WHERE user_name=?";
			int rowsUpdated;
			connection = pool.getConnection();
			statement = connection.prepareStatement(sql);
			
			Log.debug(this.getClass(), "com.ixrotia.authentication",
					"Setting " + userName + "'s expiration to " + expirationDate
					);
			// The java.util.Date is converted through its millisecond value.
			statement.setDate(1, new java.sql.Date(expirationDate.getTime()));
			statement.setString(2, userName);
			rowsUpdated = statement.executeUpdate();
			
			if (rowsUpdated == 0) {
				sql = "INSERT INTO password_controls (user_name, expiration) values (?,?)";
				// The first statement must be closed before the variable is reassigned, because
				// the finally block closes only the last statement held.
				statement.close();
				statement = connection.prepareStatement(sql);
				
				statement.setString(1, userName);
				statement.setDate(2, new java.sql.Date(expirationDate.getTime()));
				rowsUpdated = statement.executeUpdate();
			}
			// The finally block closes it again; under JDBC, closing an already closed statement
			// has no effect.
			statement.close();
		}
		catch (TimeoutException timeoutExc) {
			goodConnection = false;
			Log.warning(this.getClass(), "com.ixrotia.authentication", timeoutExc);
		} 
		catch (SQLException sqlExc) {
			Log.warning(this.getClass(), "com.ixrotia.authentication", sqlExc);
		} 
		finally {
			if (statement != null) {
				try {
					statement.close();
				}
				catch (SQLException closeExc) {
					Log.warning(this.getClass(), "com.ixrotia.authentication", closeExc);
				}
			}
			// The connection is null when the pool is unavailable or getConnection fails, so there
			// is nothing to return.
			if (connection != null) {
				if (goodConnection)
					pool.returnConnection(connection);
				else
					pool.returnBadConnection(connection);
			}
		}
	}

	
	/**
	 * Returns the stored date, or null when no row exists or a timeout or SQL error occurs; each
	 * of those cases logs a warning. Returning from inside the try still runs the finally block,
	 * so the connection goes back to the pool.
	 */
	public Date getPasswordExpirationDate(String userName) {
		ConnectionPool pool = null;
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			pool = ConnectionPoolManager.getDefaultPool();
			String sql = "SELECT expiration FROM password_controls WHERE user_name=?";
			connection = pool.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, userName);
			ResultSet rs = statement.executeQuery();
			if (rs.next()) {
				return rs.getDate(1);
			}
			else {
				Log.warning(this.getClass(), "com.ixrotia.authentication", "AuthenticatorWrapper.postAuthenticate: Could not retrieve password controls for authenticated user " + userName);
			}
		}
		catch (TimeoutException timeoutExc) {
			Log.warning(this.getClass(), "com.ixrotia.authentication", timeoutExc);
		} 
		catch (SQLException sqlExc) {
			Log.warning(this.getClass(), "com.ixrotia.authentication", sqlExc);
		}
		finally {
			if (statement != null) {
				try {
					// Closing the statement also closes its result set.
					statement.close();
				}
				catch (SQLException closeExc) {
					Log.warning(this.getClass(), "com.ixrotia.authentication", closeExc);
				}
			}
			if (connection != null)
				pool.returnConnection(connection);
		}
		return null;
	}
	
	/**
	 * Package-private accessors expose the SSO header name and username retriever only to code in
	 * this package.
	 */
	String getSSOHeader() {
		return ssoHeader;
	}
	
	SSOUsernameRetriever getSSOUsernameRetriever() {
		return ssoUsernameRetriever;
	}
}
