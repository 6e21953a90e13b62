/*
 * Publishes fixed facts about the installation (version, license status, dates, OS, JVM, JDBC
 * driver) as metrics log elements and a matching signature. The constructor gathers almost every
 * value once: it reads installation data, system properties and the metadata of one pooled
 * database connection. getAllMetricsLogElements turns each non-null value into one element under a
 * shared namespace and key list. The servlet engine is fetched from SessionManager only when first
 * requested, and license status is replaced whenever the entitlement manager fires a license
 * change event.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.entitlement.License;
import com.ixrotia.entitlement.LicenseTypes;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.agent.mbeans.monitor.SessionManager;
import com.ixrotia.metrics.data.DateMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * MBean for installation-wide facts, all under one namespace and keyed by the serial number.
 * Values are read once at construction, but the servlet engine, which is known only once the
 * session manager has recorded a request, is read when first asked for. Afterwards only the
 * license status changes, through license change events.
 */
public class InstallationConfig implements InstallationConfigMBean, PropertyChangeListener {

   private final static LogWrapper LOG = new LogWrapper(InstallationConfig.class,
                                                        "com.ixrotia.metrics.agent.mbeans.config");
   
   /**
    * Shared by the signature and by every element this class creates, so signature and data line
    * up under one namespace.
    */
   private final static String NAMESPACE = "com.ixrotia.metrics.installation";
   
   /**
    * Its value in every element is the serial number read in the constructor.
    */
   private final static String KEYATTRIBUTE = "SerialNumber";
   /**
    * Order matters: getAllMetricsLogElements picks names by index (0 is Version, 10 is
    * JDBCVersion), so reordering this array mislabels values.
    */
   private final static String[] ATTRIBUTES = new String[] {"Version",
                                                            "LicenseStatus",
                                                            "InstallDate",
                                                            "LastUpgradeDate",
                                                            "OS",
                                                            "OSVersion",
                                                            "ServletEngine",
                                                            "JVM",
                                                            "JVMVersion",
                                                            "JDBC",
                                                            "JDBCVersion"};

   private static final String INSTALL_DATE = "installdate";

   private String serialNumber = null;
   private String version = null;
   private String licenseStatus = null;
   private Date installDate = null;
   private Date lastUpgradeDate = null;
   private String os = null;
   private String osVersion = null;
   private String servletEngine = null;
   private String jvm = null;
   private String jvmVersion = null;
   private String jdbc = null;
   private String jdbcVersion = null;
   private Properties props = null;
   /**
    * Built once in the constructor and passed to every element, so all elements share this single
    * list holding the serial number key.
    */
   private AttributeList keys = null;

   /**
    * The order of steps matters: props must be set before the OS and JVM readers use it, and the
    * key list is built last so it holds the serial number that initInstallationAttributes has just
    * read.
    */
   public InstallationConfig() {
      EntitlementManager manager = EntitlementManager.getInstance();
      // The listener is registered before licenseStatus is first read below, so the field is set
      // both by this initial read and by later events.
      manager.addPropertyChangeListener("licenseChangedEvent", this);
      Props.load();
      props = System.getProperties();
      initInstallationAttributes();
      initOSAttributes();
      initJVMAttributes();
      initJDBCAttributes();
      keys = new AttributeList();
      Attribute key = new Attribute(KEYATTRIBUTE, serialNumber);
      keys.add(key);
   }

   private void initInstallationAttributes() {
      serialNumber = Installation.getSerialNumber();
      version = Installation.getVersionOnly();
      // The license type is mapped to a string through LicenseTypes here, while propertyChange
      // takes the string from the License object itself.
      licenseStatus = LicenseTypes.getString(EntitlementManager.getInstance().getLicenseType());
      installDate = Installation.getOriginalInstallationDate();
      lastUpgradeDate = Installation.getLastUpgradeDate();
   }

   private void initOSAttributes() {
      os = props.getProperty("os.name");
      osVersion = props.getProperty("os.version");
   }

   private void initJVMAttributes() {
      jvm = props.getProperty("java.vm.name");
      jvmVersion = props.getProperty("java.vm.version");
   }

   /**
    * Borrows one connection from the default pool only to read the driver name and version; on a
    * timeout or SQL error it logs and leaves both fields null, which drops them from the element
    * list.
    */
   private void initJDBCAttributes() {
      ConnectionPool connectionPool = null;
      Connection connection = null;
      try {
         connectionPool = ConnectionPoolManager.getDefaultPool();
         connection = connectionPool.getConnection();
         DatabaseMetaData metadata = connection.getMetaData();
         jdbc = metadata.getDriverName();
         jdbcVersion = metadata.getDriverVersion();
      }
      catch(TimeoutException e) {
         LOG.error("[config].[InstallationConfig].initJDBCAttributes "+e.getMessage(), e);
      }
      catch(SQLException e) {
         LOG.error("[config].[InstallationConfig].initJDBCAttributes "+e.getMessage(), e);
      }
      finally {
         // A connection is returned only if one was obtained; if getConnection threw, connection
         // is still null and there is nothing to give back.
         if (connection != null) {
            connectionPool.returnConnection(connection);
         }
      }
   }

   /**
    * Builds a new list on each call, adding an element only for fields that are non-null, in
    * ATTRIBUTES order; for example, if the JDBC read failed, the two JDBC entries are absent and
    * at most nine elements come back.
    */
   public List getAllMetricsLogElements() {
      List elements = new ArrayList();
      MetricsLogElement element = null;
      if (version != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[0], version);
         elements.add(element);
      }
      if (licenseStatus != null) {         
         element = createStringMetricsLogElement(ATTRIBUTES[1], licenseStatus);
         elements.add(element);      
      }
      if (installDate != null) {         
         element = createDateMetricsLogElement(ATTRIBUTES[2], installDate);
         elements.add(element);      
      }
      if (lastUpgradeDate != null) {         
         element = createDateMetricsLogElement(ATTRIBUTES[3], lastUpgradeDate);
         elements.add(element);      
      }
      if (os != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[4], os);
         elements.add(element);
      }
      if (osVersion != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[5], osVersion);
         elements.add(element);
      }
      // Goes through the getter rather than the field so the servlet engine is looked up lazily;
      // the element then reads the field the getter has just filled.
      if (getServletEngine() != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[6], servletEngine);
         elements.add(element);
      }
      if (jvm != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[7], jvm);
         elements.add(element);
      }
      if (jvmVersion != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[8], jvmVersion);
         elements.add(element);
      }
      if (jdbc != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[9], jdbc);
         elements.add(element);
      }
      if (jdbcVersion != null) {
         element = createStringMetricsLogElement(ATTRIBUTES[10], jdbcVersion);
         elements.add(element);
      }
      return elements;
   }   

   /**
    * Creates a fresh signature on each call; if setting keys or attributes throws, the error is
    * logged and the partly filled signature is still returned.
    */
   public List getMetricsLogSignatures() {
      List signatures = new ArrayList();
      MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
      try {
         signature.setKeys(new String[] {KEYATTRIBUTE});
         signature.addAttributes(ATTRIBUTES);
      }
      catch(MetricsLogSignatureException e) {
         LOG.error("[config].[InstallationConfig].getMetricsLogSignatures "+e.getMessage(), e);
      }
      signatures.add(signature);
      return signatures;
   }   

   public String getSerialNumber() {
      return serialNumber;
   }

   public String getVersion() {
      return version;
   }

   public String getLicenseStatus() {
      return licenseStatus;
   }

   public Date getInstallDate() {
      return installDate;
   }

   public Date getLastUpgradeDate() {
      return lastUpgradeDate;
   }

   public String getOS() {
      return os;
   }

   public String getOSVersion() {
      return osVersion;
   }

   /**
    * Caches the first non-null answer from SessionManager; while it returns null, every call asks
    * again, so the value can appear on a later call.
    */
   public String getServletEngine() {
      if (servletEngine == null) {
         servletEngine = SessionManager.getInstance().getServletEngine();
      }
      return servletEngine;
   }

   public String getJVM() {
      return jvm;
   }

   public String getJVMVersion() {
      return jvmVersion;
   }

   public String getJDBC() {
      return jdbc;
   }

   public String getJDBCVersion() {
      return jdbcVersion;
   }

   /**
    * The element helpers differ only in element type; each reuses the shared keys list and
    * NAMESPACE.
    */
   private MetricsLogElement createStringMetricsLogElement(String attrib, String value) {
      return new StringMetricsLogElement(NAMESPACE, keys, attrib, value);
   }

   private MetricsLogElement createIntMetricsLogElement(String attrib, int value) {
      return new OverwrittenIntMetricsLogElement(NAMESPACE, keys, attrib, value);
   }

   private MetricsLogElement createDateMetricsLogElement(String attrib, Date value) {
      return new DateMetricsLogElement(NAMESPACE, keys, attrib, value);
   }

   /**
    * Expects the event's new value to be a License; a null new value would throw a
    * NullPointerException when its type string is read, and anything else fails the cast.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      License license = (License)evt.getNewValue();
      LOG.debug("License status changed to: "+license.getLicenseTypeString());
      licenseStatus = license.getLicenseTypeString();
   }

   // test
   public static void main(String[] args) {
      InstallationConfig config = new InstallationConfig();
      Iterator it = config.getAllMetricsLogElements().iterator();
      while (it.hasNext()) {
         MetricsLogElement element = (MetricsLogElement)it.next();
         System.out.println("Name space: "+element.getNameSpace());
         AttributeList attribList = element.getKeys();
         Iterator it2 = attribList.iterator();
         while (it2.hasNext()) {
            Attribute attrib = (Attribute)it2.next(); 
            System.out.println("    Key Name: "+attrib.getName());
            System.out.println("    Key Value: "+(String)attrib.getValue());      
         }
         System.out.println("  Attribute Type: "+element.getAttributeType());
         System.out.println("  Attribute Name: "+element.getAttributeName());
         System.out.println("  Attribute Value: "+element.getAttribute());
      }
   }
}
