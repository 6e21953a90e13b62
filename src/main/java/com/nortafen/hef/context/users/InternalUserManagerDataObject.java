package com.nortafen.hef.context.users;

import com.nortafen.hef.util.SimpleEncryption;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The data object is the API to the JDBC datastore.
 */
public class InternalUserManagerDataObject {

    /**
     * Encrypts passwords for JDBC storage.
     */
    private static SimpleEncryption se = new SimpleEncryption(12800);
    /**
     * Data object logger.
     */
    private static Logger logger = Logger.getLogger(InternalUserManagerDataObject.class.getName());
    /**
     * The JDBCDriver to use.
     */
    private static String JDBCDriver = "weblogic.jdbc.pool.Driver";
    /**
     * The connection string to use.
     */
    private static String JDBCURL = "jdbc:weblogic:pool:PortalServicesPool";
    /**
     * Reusable connection object - use getConnection in order to ensure that it
     * has not been closed.
     */
    private Connection C_;
    /**
     * The JDB Connection pool username.
     */
    private String username = "portal_install";
    /**
     * The JDB Connection pool password, this is a shared secret between the data
     * object and the JDBC store.
     */
    private String password = "<db-password>";
    private static DataSource dataSource;
    private static String dataSourceName;

    /**
     * Construction of InternalUserManagerDataObject object
     * 
     * @return Newly constructed data object.
     */
    public static InternalUserManagerDataObject getInstance() {
        return new InternalUserManagerDataObject();
    } // getInstance()

    /**
     * Set the username and password to be used to access the JDBC connection
     * pool
     * 
     * @param user
     * @param pass
     */
    public void setProperties(String user, String pass) {
        username = user;
        password = pass;
    }
    
    static void setDataSourceName(String name) {
        dataSourceName = name;
    }
    static String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Set the JDBC driver string to be used.
     * 
     * @param driver
     */
    static void setJDBCDriver(String driver) {
        JDBCDriver = driver;
    }

    /**
     * Set the JDBC URL to be used.
     * 
     * @param url
     */
    static void setJDBCURL(String url) {
        JDBCURL = url;
    }

    /**
     * toString - Low level debug method to return the InternalUserManager.
     * 
     * @return The Info
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer SB_ = new StringBuffer();
        try {
            SB_.append("JDBCDriver = ");
            SB_.append(JDBCDriver);
            SB_.append(" JDBC Url = ");
            SB_.append(JDBCURL);
            SB_.append("\n");
            if (C_.isClosed()) {
                SB_.append("JDBC Connection is closed\n");
            } else {
                SB_.append("JDBC Connection is open\n");
            }
            SB_.append(super.toString());
        } catch (Exception e) {
            ;
        }
        return SB_.toString();
    }

    /**
     * closeConnection
     * 
     * if the connection is open then close it.
     */
    public synchronized void closeConnection() {
        try {
            if (C_ != null) {
                if (!C_.isClosed()) {
                    C_.close();
                }
            }
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
        }
    } // closeConnection

    /**
     * Finalizer, only delegates to the superclass.
     * 
     * @throws java.lang.Throwable
     * @exception Throwable
     * @see java.lang.Object#finalize()
     */
    public void finalize() throws Throwable {
        super.finalize();
    } // finalize

    /**
     * getConnection - get a connection from the JDBC pool.
     * 
     * @return connection to access the JDBC database datastore - null if fatal
     *         eror.
     */
    public synchronized Connection getConnection(String JDBCdriver, String JDBCurl) {
        logger.fine("Begin");
        logger.fine(toString());
        Driver _D = null;
        try {
            _D = (Driver) Class.forName(JDBCdriver).newInstance();
            C_ = _D.connect(JDBCurl, null);
            logger.fine(toString());
            return C_;
        } catch (Exception e) {
            try {
                logger.severe(e.getMessage());
                DriverManager.registerDriver(_D);
                C_ = DriverManager.getConnection(JDBCurl, username, password);
                if (C_ == null) {
                    return null;
                } else {
                    return C_;
                }

            } catch (Exception e1) {
                logger.severe(e1.getMessage());
                return null;
            }
        }
    } // getConnection()

    /**
     * getConnection - get a connection from the JDBC pool using the default
     * parameters.
     * 
     * @return connection to access the JDBC database drive. <code>null</code>
     *         if fatal error
     */
    public synchronized Connection getConnection() {
        try {
            logger.fine("Begin");
            if ((dataSourceName != null) && !dataSourceName.trim().equals("")) {
                logger.fine("Using DataSouce Connection--" + dataSourceName);
                if(dataSource == null) {
                    Context ctx = new InitialContext();
                    dataSource = (DataSource) ctx.lookup(dataSourceName);
                }
                C_ = dataSource.getConnection();
            }

            if ((C_ != null) && !C_.isClosed()) {
                return C_;
            }
            logger.fine("Not using DataSource Connection");
            return getConnection(JDBCDriver, JDBCURL);
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
            return getConnection(JDBCDriver, JDBCURL);
        }
    } // getConnection()

    /**
     * Delete a user from the mckuma table.
     * 
     * @param uid
     *            id of user to be deleted from table
     */
    protected synchronized void deleteUserMapping(String UID) {
        deleteUserMapping(UID, null);
    } // deleteUserMapping

    /**
     * Delete a user's application mapping from the mckuma table.
     * 
     * @param uid
     *            id of user
     * @param application
     *            application to delete
     */
    protected synchronized void deleteUserMapping(String UID, String application) {
        logger.fine("Begin");
        Connection C_ = getConnection();
        PreparedStatement s = null;
        try {
            StringBuffer SB_ = new StringBuffer("delete from mckuma where uniqueid=?");
            if (application != null) {
                SB_.append(" and application=?");
            }
            String strB = SB_.toString();
            logger.fine(strB);
            s = C_.prepareStatement(strB);
            // String.valueOf matches a null id against the text "null"
            s.setString(1, String.valueOf(encode(UID)));
            if (application != null) {
                s.setString(2, encode(application));
            }
            s.executeUpdate();
            if (!C_.getAutoCommit()) {
                C_.commit();
            }
            s.close();
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
        }
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
            }
        }

        try {
            if (C_ != null) {
                if (!C_.isClosed()) {
                    C_.close();
                }
            }
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
        }
    } // deleteUserMapping()

    /**
     * Add a User into the mckuma table.
     * 
     * @param uid
     *            the id of the user to add.
     * @param application
     *            the application of the user to add.
     * @param value
     *            the value of the user to add.
     * @param password
     *            the password of the user to add.
     * 
     * @todo Do something on fail
     */
    protected synchronized void addUserMapping(String UID, String application, String value, String password) {
        logger.fine("Begin");
        PreparedStatement s = null;
        // make sure that we dont already have this user mapping
        deleteUserMapping(UID, application);
        logger.fine("finished deleting mckuma user with uid--" + UID + "--application--" + application);
        Connection C_ = getConnection();
        try {
            String strB = "insert into mckuma values(?,?,?,?)";
            logger.fine(strB);
            s = C_.prepareStatement(strB);
            // String.valueOf stores a null value as the text "null"
            s.setString(1, String.valueOf(encode(UID)));
            s.setString(2, String.valueOf(encode(application)));
            s.setString(3, String.valueOf(encode(value)));
            s.setString(4, String.valueOf(passwordEncodeDecode(password)));
            s.executeUpdate();
            if (!C_.getAutoCommit()) {
                C_.commit();
            }
            s.close();

        } catch (Exception e) {
            e.printStackTrace();
            logger.severe(e.getLocalizedMessage());
        }

        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
        closeConnection();
        try {
            if (C_ != null) {
                if (!C_.isClosed()) {
                    C_.close();
                }
            }
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
        }

    } // addUserMapping()

    /**
     * Get a List of a user mapping for all applications from the mckuma table.
     * 
     * @param uid
     *            the id of the user to fetch a mapping for.
     * 
     * @return an ArrayList of InternalUserManagerUser objects to result.
     * @todo do something on fail
     */
    protected synchronized ArrayList getUserMapping(String UID) {
        return getUserMapping(UID, null);
    } // getUserMapping()

    /**
     * Get a List of a user mapping for for one application from the mckuma
     * table.
     * 
     * @param uid
     *            the id of the user to fetch mapping for.
     * @param application
     *            the application mapping to fetch.
     * 
     * @return an ArrayList of InternalUserManagerUser objects to result.
     * @todo do something on fail
     */
    protected synchronized ArrayList getUserMapping(String UID, String application) {
        ArrayList _A = new ArrayList();
        logger.fine("Begin");
        Connection C_ = getConnection();
        PreparedStatement _S = null;
        ResultSet _R = null;
        try {
            StringBuffer _SB = new StringBuffer("select *");
            _SB.append(" from mckuma where ");
            if (application != null) {
                _SB.append("application");
                _SB.append(" = ?");
                _SB.append(" and ");
            }
            _SB.append("uniqueid");
            _SB.append("=?");

            String _strB = _SB.toString();
            logger.fine(_strB);
            _S = C_.prepareStatement(_strB);
            int index = 1;
            if (application != null) {
                _S.setString(index++, encode(application));
            }
            // String.valueOf matches a null id against the text "null"
            _S.setString(index, String.valueOf(encode(UID)));
            _R = _S.executeQuery();
            InternalUserManagerUser IUMU_;
            while (_R.next()) {
                IUMU_ = new InternalUserManagerUser();
                IUMU_.setID(UID);
                IUMU_.setApplication(decode(_R.getString("application")));
                IUMU_.setPassword(passwordEncodeDecode(_R.getString("password")));
                IUMU_.setValue(decode(_R.getString("value")));
                _A.add(IUMU_);
            }
            _R.close();
            _S.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.severe(e.getLocalizedMessage());
        }
        if (_R != null) {
            try {
                _R.close();
            } catch (Exception e) {
            }
        }
        if (_S != null) {
            try {
                _S.close();
            } catch (Exception e) {
            }
        }
        try {
            if (C_ != null) {
                if (!C_.isClosed()) {
                    C_.close();
                }
            }
        } catch (Exception e) {
            logger.severe(e.getLocalizedMessage());
        }
        return _A;
    } // getUserMapping()

    /*
     * Convenience method - passwordEncodeDecode
     * 
     * Runs non-blank passwords through the shared SimpleEncryption; null or
     * blank values are returned unchanged.
     */
    protected String passwordEncodeDecode(String S_) {
        if ((S_ == null) || S_.trim().equals("")) {
            return S_;
        } else {
            return se.encrypt(S_);
        }
    } // passwordEncodeDecode

    /*
     * encode - method for encoding things that contain odd characters.
     */
    private String encode(String S_) {
        if (S_ == null) {
            return S_;
        } else {
            return URLEncoder.encode(S_);
        }

    } // encode()

    /*
     * decode - method for decoding things that contain servere characters.
     */
    private String decode(String S_) {
        if (S_ == null) {
            return S_;
        } else {
            return URLDecoder.decode(S_);
        }

    } // decode()

} // class InternalUserManagerDataObject
