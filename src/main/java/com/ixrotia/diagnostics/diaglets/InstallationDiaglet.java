/*
 * Builds the "Installation" diagnostic group, which reports on the host system, the JVM and the
 * portal install. The constructor loads portal properties and then registers four diagnostics.
 * Each returns a list of DiagnosticResult entries when run for a system ID. The only ID offered is
 * "singleton", and none of the registered checks reads the ID it receives. The checks report
 * build, OS, JVM, database and heap details; a sorted, masked dump of JVM system properties; the
 * registered portal beans; and whether several remote URLs answer with HTTP 200. URL probing
 * depends on the signed property installation.canSeeInternet, which defaults to true.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.WebData;
import com.ixrotia.common.internal.FileRequestUtils;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class InstallationDiaglet extends GenericDiaglet {

    private static final LogWrapper LOG = new LogWrapper(InstallationDiaglet.class, "com.ixrotia.diagnostics.diaglets");
    /**
     * Holds only the "singleton" ID added in the constructor; getAvailableSystemIDs hands out an
     * iterator over it.
     */
    Set availableSystemIDs;

    public InstallationDiaglet() {
        super("Installation");
        availableSystemIDs = new HashSet();
        availableSystemIDs.add("singleton");
        // Loading errors are printed and swallowed, so construction does not fail on them and the
        // diagnostics below are still registered.
        try {
            Props.load();
            Properties props = System.getProperties();
            Props.filter(props, "servlets");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.addDiagnostic(new SystemConfigurationDiagnostic());
        this.addDiagnostic(new InstallationPropertiesDiagnostic());
        this.addDiagnostic(new InstallationModulesDiagnostic());
        this.addDiagnostic(new InstallationURLsDiagnostic());
    }

    /**
     * Returns a new iterator over the one-element set on each call.
     */
    public Iterator getAvailableSystemIDs() {
        return availableSystemIDs.iterator();
    }

    /**
     * For each required class, checks that it loads and that the jar expected to supply it is
     * named in java.class.path.
     */
    class InstallationClasspathDiagnostic extends GenericDiagnostic {
        InstallationClasspathDiagnostic() {
            super("Installation Classpath", 0);
        }

        /**
         * Each class yields exactly one result; the continue statements keep a failed class from
         * also reaching the later checks and the final success entry.
         */
        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();


            /**
             * Here we have a list of className, jarfile name pairs that represent the classes that must exist in the
             * path
             */


            Map classes = new LinkedHashMap();
            // A LinkedHashMap keeps insertion order, so results come out in the order these pairs
            // are listed.
            classes.put("javax.activation.MimeType",
                        "activation.jar");
            classes.put("com.sun.java.util.collections.Set",
                        "collections.jar");
            classes.put("javax.naming.Reference",
                        "jndi.jar");
            classes.put("com.sun.jndi.ldap.LdapClient",
                        "ldap.jar");
            classes.put("org.apache.xalan.xslt.XSLTProcessor",
                        "xalan.jar");
            classes.put("javax.mail.Address",
                        "mail.jar");
            classes.put("org.apache.oro.text.regex.Perl5Matcher",
                        "oro.jar");
            classes.put("com.sun.mail.pop3.POP3Message",
                        "pop3.jar");
            classes.put("com.sun.jndi.toolkit.dir.DirSearch",
                        "providerutil.jar");
            classes.put("javax.servlet.Servlet",
                        "servlet.jar");


            String className;
            String jarName;
            // The classpath is read once and matched as a case-insensitive substring, so
            // "lib/Mail.jar" in the path satisfies "mail.jar".
            String classpath = System.getProperty("java.class.path");
            Iterator iter = classes.keySet().iterator();
            while (iter.hasNext()) {
                className = (String) iter.next();
                jarName = (String) classes.get(className);

                try {
                    // Class.forName loads and initializes the class. A missing class is an ERROR,
                    // while NoClassDefFoundError means the class exists but a class it depends on
                    // does not, which is a WARNING naming that dependency.
                    Class.forName(className);
                } catch (ClassNotFoundException ex) {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,
                                                            "Class not found!", jarName + ": " + className));
                    continue;
                } catch (NoClassDefFoundError ex) {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING,
                                                            "No Class Definition Found!", jarName + ": class "+ ex.getMessage() +" required by " + className ));
                    continue;
                }
                // Reached only when the class loaded: the jar name is absent from the classpath
                // string, so this is reported as a WARNING rather than an ERROR.
                if ( classpath.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING,
                                                            "Class found but Jar file does not exist in classpath!",
                                                            jarName + ": " + className));
                    continue;
                }
                // When both checks pass, only the jar name is used as the detail text.
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,
                                                        "Class found in classpath ok",
                                                        (String) classes.get(className)));

            }

            return resultMessages;
        }

    }


    /**
     * Probes remote definition files and servlet endpoints, one result per URL, unless the
     * installation is marked as unable to reach the Internet.
     */
    class InstallationURLsDiagnostic extends GenericDiagnostic {
        InstallationURLsDiagnostic() {
            super("Installation URLs", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();
            // The flag defaults to "True" when absent; Boolean.valueOf treats anything but a
            // case-insensitive "true" as false, so a value such as "yes" disables every probe.
            if (Boolean.valueOf(signedProperties.getProperty("installation.canSeeInternet", "True")).booleanValue()) {
                // The first three URLs come from FileRequestUtils by file key, the other three
                // straight from signed properties; the results keep this order.
                resultMessages.add(checkURL(FileRequestUtils.getFileURL("billing"), "Billing Definitions"));
                resultMessages.add(checkURL(FileRequestUtils.getFileURL("metrics"), "Metrics Definitions"));
                resultMessages.add(checkURL(FileRequestUtils.getFileURL("wsui"), "WSUI Definitions"));
                resultMessages.add(checkURL(signedProperties.getProperty("entitlement.servlet.url"), "Entitlements Servlet"));
                resultMessages.add(checkURL(signedProperties.getProperty("filerequest.servlet.url"), "File Request Servlet"));
                resultMessages.add(checkURL(signedProperties.getProperty("messaging.client.default.url"), "Messaging Servlet"));
            } else {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Internet Config", "This installation is not configured to see the Internet.  URLs cannot be tested."));
            }
            return resultMessages;
        }

        /**
         * Maps one fetch to a severity: malformed URL gives CRITICAL, no WebData gives ERROR,
         * response code 200 gives STATUS, and any other code, such as 404, gives ERROR with the
         * code in the text. A missing property passes null, and new URL(null) throws
         * MalformedURLException, so it also ends up CRITICAL.
         */
        private DiagnosticResult checkURL(String urlString, String propertyName) {
            try {
                URL url = new URL(urlString);
                WebData webData = WebData.getWebData(url);
                // A null from WebData.getWebData is reported as "no content", kept apart from the
                // case where an HTTP error code came back.
                if (webData == null) {
                    return(new DiagnosticResult(DiagnosticErrorLevel.ERROR, propertyName, "The URL returned no content!"));
                } else {
                    if (webData.getResponseCode() == 200) {
                        return(new DiagnosticResult(DiagnosticErrorLevel.STATUS, propertyName, "The URL is well-formed and can be accessed from this installation."));
                    } else {
                        return(new DiagnosticResult(DiagnosticErrorLevel.ERROR, propertyName, "The URL is well-formed, but an HTTP error occured (code: " + webData.getResponseCode() + ")"));
                    }
                }
            } catch (MalformedURLException mex) {
                return(new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, propertyName, "The URL is malformed."));
            }

        }
    }


    /**
     * Lists each bean from PortalBeanManager as a CONFIG result keyed by "Bean ID" plus its
     * numeric ID; for example, ID 7 gives the key "Bean ID7" with the bean name as value.
     */
    class InstallationModulesDiagnostic extends GenericDiagnostic {
        public InstallationModulesDiagnostic() {
            super("Installation Modules", 2);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            Enumeration modules;
            // Any failure to get the enumeration ends the check with a single CONFIG result; an
            // empty enumeration gives an empty list.
            try {
                modules = PortalBeanManager.getBeans();
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Installation", "Bean Manager not working"));
                return resultMessages;
            }
            while (modules.hasMoreElements()) {
                PortalBean mybean = (PortalBean) modules.nextElement();
                String beanName = mybean.getName();
                int beanID = mybean.getID();
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Bean ID"+Integer.toString(beanID), beanName));
            }

            return resultMessages;
        }
    }

    /**
     * Reports OS, build, serial number, password-encryption version, JVM name and version,
     * database and driver metadata, heap sizes and the Internet flag, in that order. Some failures
     * stop early and return only the results added so far.
     */
    class SystemConfigurationDiagnostic extends GenericDiagnostic {
        SystemConfigurationDiagnostic() {
            super("System Configuration", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();

            String osName = "";
            String instVer = "";
            String instSerial = "";
            String encryptVer = "";
            // The four installation values are read together. If any call throws, only a WARNING
            // is returned and none of the later sections run, so the empty-string defaults are
            // never reported.
            try {
                osName = System.getProperty("os.name");
                instVer = Installation.getVersion();
                instSerial = Installation.getSerialNumber();
                encryptVer = String.valueOf(Installation.getPasswordEncryptionVersion());
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Installation", "Problem getting Installation attributes"));
                return resultMessages;
            }

            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "OS", osName));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Vignette Portal version and build", instVer));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Vignette Portal serial number", instSerial));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Vignette Portal password encryption version", encryptVer));

            Properties props = System.getProperties();

            String instprop = props.getProperty("java.vm.name");
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,  "java VM name",instprop));
            instprop = props.getProperty("java.vm.version");
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,  "java VM version",instprop));

/*
           * uses the connection pool's metadata so that db and jdbc info
           * gets printed out regardless of the db and jdbc vendors
           */
            ConnectionPool connectionPool = null;
            Connection connection = null;
            DatabaseMetaData metadata = null;
            String DB = "";
            String DBVer = "";
            String JDBC = "";
            String JDBCVer = "";
            try {
                 // The connection is borrowed here and must go back to the pool on every path; the
                 // finally block below returns it when it is still non-null.
                 connectionPool = ConnectionPoolManager.getDefaultPool();
                 connection = connectionPool.getConnection();
                 metadata = connection.getMetaData();
                 DB = metadata.getDatabaseProductName();
                 DBVer = metadata.getDatabaseProductVersion();
                 JDBC = metadata.getDriverName();
                 JDBCVer = metadata.getDriverVersion();
            } catch (TimeoutException te) {
                 resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Installation", "problem getting database/JDBC information"));
                 return resultMessages;
            } catch (SQLException sql_e) {
                 resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Installation", "problem getting database/JDBC information"));
                 // The connection is handed back as bad and then cleared, so the finally block
                 // skips returnConnection; without the null assignment it would be returned to the
                 // pool a second time.
                 connectionPool.returnBadConnection(connection);
                 connection = null;
                 return resultMessages;
            } finally {
                 if (connection != null) {
                 connectionPool.returnConnection(connection);
                 }
            }

            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "DB name", DB));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "DB version", DBVer));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JDBC name", JDBC));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JDBC version", JDBCVer));

// now for the system memory getting
            Runtime runtime = Runtime.getRuntime();
            int totalMem = 0;
            int freeMem = 0;


            try {
            // Byte counts are divided by 1024 twice with integer truncation: 268435456 bytes gives
            // 256 MB, and 1048575 bytes gives 0. totalMemory is the heap currently reserved, not
            // the maximum it may grow to.
            totalMem = (int) (runtime.totalMemory() / 1024 / 1024);
            freeMem = (int) (runtime.freeMemory() / 1024 / 1024);
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "JVM", "Problem getting JVM properties"));
                return resultMessages;
            }
// getting the system memory - end
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,  "Total JVM Memory in MB",Integer.toString(totalMem)));
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,  "Total Free JVM Memory in MB", Integer.toString(freeMem)));

            Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();
            // Same flag and same "True" default as the URL diagnostic, so a missing flag is
            // reported as Internet access.
            if (Boolean.valueOf(signedProperties.getProperty("installation.canSeeInternet", "True")).booleanValue()) {
               resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Configuration Boundary", "Vignette Portal Can access Internet"));
            } else {
               resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Configuration Boundary", "Vignette Portal Cannot access Internet"));
            }
            return resultMessages;
        }

    }

    /*
     * Lists all system properties sorted by name; values of password and
     * security credential properties are masked.
     */
    class InstallationPropertiesDiagnostic extends GenericDiagnostic {
        InstallationPropertiesDiagnostic() {
            super("System Properties", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            Properties props = System.getProperties();

            // A TreeSet sorts names alphabetically and drops duplicates; propertyNames also yields
            // names from the defaults chain, and System.getProperty resolves those too.
            Set nameSet = new TreeSet();
            Enumeration propNames = props.propertyNames();
            while (propNames.hasMoreElements()) {
                nameSet.add(propNames.nextElement());
            }
            Iterator propNameIter = nameSet.iterator();
            while (propNameIter.hasNext()) {
                String propName = (String) propNameIter.next();
                String value = System.getProperty(propName);
                // Masking matches case-insensitively anywhere in the name; for example,
                // "db.Password.admin" and "java.naming.security.credentials" both show eight
                // asterisks.
                if (propName.toLowerCase().indexOf("password") > -1) {
                        value = "********";
                }
                if (propName.toLowerCase().indexOf("security.credentials") > -1) {
                        value = "********";
                }
                // Long values without spaces, typically path lists, get a space after each path
                // separator so they can wrap. For example, "a:b" becomes "a: b" where the
                // separator is ':'. Masked values are 8 characters long and never reach this step.
                if (value.length() > 100 && value.indexOf(' ') == -1) {
                    value = StringUtils.replace(value, File.pathSeparator, File.pathSeparator + " ");
                }
                // Converted to XML entities last, after masking and wrapping, so the text that
                // gets escaped is the final displayed text.
                value = WebUtils.charsToXMLEntities(value);

                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
            }
            return resultMessages;
        }
    }
}
