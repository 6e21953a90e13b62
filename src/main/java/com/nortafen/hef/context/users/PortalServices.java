package com.nortafen.hef.context.users;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Gives command-line access to the backend database by reading the
 * config.xml file
 */
public class PortalServices extends InternalUserManagerDataObject {
    private static String jdbcurl = null;
    private static String jdbcdriver = null;

    private String jdbcusername = null;
    private String jdbcpassword = null;
    private static Logger logger = null;

    /**
     * Prints the connection settings read from a config.xml file and adds a
     * test user mapping.
     */
    public static void main(String[] args) {
        String filename = System.getProperty("horizonwp.home") + "/mydomain/config.xml";
        if (args.length > 0) {
            filename = args[0];
        } else {
            System.out.println("Usage: PortalServices <path/config.xml>");
        }
        PortalServices ps;
        try {
            ps = new PortalServices(filename);
            System.out.println(ps.getDriver());
            System.out.println(ps.getURL());
            System.out.println(ps.getUserName());
            System.out.println(ps.getPassword());
            ps.addUserMapping("testuser", "st1","1234","");
        } catch (Exception e) {
            System.out.println("Error getting PortalServices!");
            e.printStackTrace();
        }
    }

    /**
     * Reads the JDBC connection pool settings from the given config.xml file.
     */
    public PortalServices(String filename) throws Exception {

        super();
        logger = Logger.getLogger(this.getClass().getName());
        if(logger.getLevel() == null) {
            logger.setLevel(Level.INFO);
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            Document doc = builder.build(new File(filename));

            /* Start with the root element */
            Element root = doc.getRootElement();
            List pools = root.getChildren("JDBCConnectionPool");
            List datasources = root.getChildren("JDBCDataSource");
            String driver = null;
            String url = null;
            String username = null;
            String password = null;
            String dataSourceName = "jdbc/nortafen/hpp";

            dataSourceName = System.getProperty("uma.datasourcename", dataSourceName);
            String poolname = "PortalServicesPool";

            // convert to an array of elements and search for the JNDI name
            // equal to the configured data source name
            Element elem = null;
            Object[] dselems = datasources.toArray();
            for (int i = 0; i < dselems.length; i++) {
                elem = (Element) dselems[i];
                // if we find the data source, use its pool name
                if (elem.getAttributeValue("JNDIName").equals(dataSourceName)) {
                    poolname = elem.getAttributeValue("PoolName");
                }
            }

            // convert to an array of elements and search for the pool
            // with the selected pool name
            Object[] elems = pools.toArray();
            for (int i = 0; i < elems.length; i++) {
                elem = (Element) elems[i];
                if (elem.getAttributeValue("Name").equals(poolname)) {
                    // If we find a JDBCConnectionPool with this name, get
                    // the connection information
                    driver = elem.getAttributeValue("DriverName");
                    url = elem.getAttributeValue("URL");
                    // Special case for SQL server
                    if (driver.equals("weblogic.jdbc.mssqlserver4.Driver")) {
                        driver = "com.inet.tds.TdsDriver";
                        // jdbc:weblogic:mssqlserver4:database@host:port
                        StringTokenizer tokens = new StringTokenizer(url, ":");
                        tokens.nextToken(); // skip jdbc
                        tokens.nextToken(); // skip weblogic
                        tokens.nextToken(); // skip mssqlserver4

                        String dbhost = tokens.nextToken(); // this is the db
                        // + server name after the '@'
                        String database = "";
                        String host = "";
                        String port = "";
                        if (tokens.hasMoreTokens()) {
                            String temp = tokens.nextToken(); // if the port # is
                            // there
                            port = ":" + temp;
                        }
                        int atsignPos = dbhost.indexOf("@");
                        host = dbhost.substring(atsignPos + 1);
                        database = dbhost.substring(0, atsignPos);

                        url = "jdbc:inetdae:" + host + port + "?database=" + database;
                        // User name and passwords are below.
                    }
                    String props = elem.getAttributeValue("Properties");
                    if (props == null) {
                        props = "";
                    }
                    int userPos = props.indexOf("user=");
                    int passPos = props.indexOf("password=");

                    if (userPos != -1) {
                        userPos += "user=".length();
                        int end = props.indexOf(";", userPos);
                        if (end == -1) {
                            // did not find
                            end = props.length();
                        }
                        username = props.substring(userPos, end);
                    }
                    if (passPos != -1) {
                        passPos += "password=".length();
                        int end = props.indexOf(";", passPos);
                        if (end == -1) {
                            // did not find
                            end = props.length();
                        }
                        password = props.substring(passPos, end);
                    }
                    break;
                }
            }
            if ((driver != null) && (url != null)) {
                this.setDriver(driver);
                this.setURL(url);
                this.setProperties(username, password);
            } else {
                logger.severe("Could not find either the driver or the url!");
            }
        } catch (Exception e) {
            throw e;
        }

    }

    public void addUserMapping(String UID, String application, String value, String password) {
        super.addUserMapping(UID, application, value, password);
    }

    public String getDriver() {
        return this.jdbcdriver;
    } // getDriver

    public void setDriver(String driver) {
        this.jdbcdriver = driver;
        InternalUserManagerDataObject.setJDBCDriver(driver);
    } // setDriver

    public String getURL() {
        return this.jdbcurl;
    } // getURL

    public void setURL(String url) {
        this.jdbcurl = url;
        InternalUserManagerDataObject.setJDBCURL(url);
    } // setURL

    public void setProperties(String username, String password) {
        super.setProperties(username, password);
        this.jdbcusername = username;
        this.jdbcpassword = password;
    } // setProperties

    public String getUserName() {
        return this.jdbcusername;
    }

    public String getPassword() {
        return this.jdbcpassword;
    } // end getPassword

} // end class
