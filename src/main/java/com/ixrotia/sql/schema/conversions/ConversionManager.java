package com.ixrotia.sql.schema.conversions;

import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class ConversionManager {
  private static final LogWrapper LOG = new LogWrapper(ConversionManager.class,"com.ixrotia.sql.schema.conversions");

  private static Map currentConnectionConfigMap = null;

  //global flag that portal is currently upgrading.
  public static String  PORTAL_UPGRADE_SYSTEM_STARTUP_ENABLED = "portal.upgrade.system.startup.enabled";

  //file where conversion information is located
  String fileName = "";

  //conversions described in the fileName
  ConversionBox conversionBox = null;

  //used to write messages to the console
  PrintWriter out = null;

  Map connectionConfigMap;

  /**
   * The map must contain a "default" entry whose driver, url, user and password are non-null,
   * because System.setProperty rejects null values.
   */
  public ConversionManager(Map connectionConfigMap) {
    this.connectionConfigMap = connectionConfigMap;
    ConnectionConfig connectionConfig = (ConnectionConfig) connectionConfigMap.get("default");

    // puts the current default db conn properties in the system properties
    System.setProperty("default.db.driver", connectionConfig.getDriver());
    System.setProperty("default.db.url", connectionConfig.getUrl());
    System.setProperty("default.db.user", connectionConfig.getUser());
    System.setProperty("default.db.password", connectionConfig.getPassword());
    // ConnectionConfig map kept statically to be used in the Upgradables.
    currentConnectionConfigMap = connectionConfigMap;
  }

/**
 * used by the upgrade utility to set the xml filename that is gone
 * to drive the upgrade.
 */
  public void init(String xmlUpgradeFileName, String fromVersion) throws IOException, ConversionXMLParserException, ConversionException, Exception {
    ConversionXMLParser conversionParser = new ConversionXMLParser(new File(xmlUpgradeFileName));
    conversionBox = getRequiredBox(conversionParser.getConversions(), fromVersion);
  }

  /**
   * Returns the first box whose "from" equals fromVersion. If none matches, it returns an empty
   * box, so every phase runs nothing and reports success.
   */
  private ConversionBox getRequiredBox(final LinkedList conversions, String fromVersion) {
    ConversionBox box = new ConversionBox();

    // Only the version "0.0" is looked up as "3.0"; "10.0.1" or "2.10.0" keep their own box.
    if ("0.0".equals(fromVersion))
      fromVersion = "3.0";

    ConversionBox bx;
    final Iterator iter = conversions.iterator();
    while (iter.hasNext()) {
      bx = (ConversionBox)iter.next();
      String from = bx.getFrom();
      if (from != null) {
        if (from.equals(fromVersion)) {
          box = bx;
          break;
        }
      }
    }
    return box;
  }

  /**
   * runs all validation code so that the system is in a state the
   * upgrade system can run possible conversions
   */
  public boolean executeValidation() {
    boolean initialValidationStatus = true, currentValidationStatus = true;
    if (conversionBox == null) { //upgrade checking report this error
      return initialValidationStatus;
    }
    LOG.info("[Conversion] ConversionManager.executeValidation Validating System status.");
    display("Validating System status...");
    
    // Every validator runs even after a failure, so all problems are reported in one pass. The
    // result is false if any validator failed.
    Iterator it = conversionBox.getAllValidationWrappers().iterator();
    ValidationWrapper vw;
    while (it.hasNext()) {
      vw = (ValidationWrapper)it.next();
      currentValidationStatus = validate(vw, out);
      if (!currentValidationStatus)
        initialValidationStatus = currentValidationStatus;
    }
    if (initialValidationStatus) {
      LOG.info("[Conversion] ConversionManager.executePreConversions finished System validation");
      display("System validation SUCCESSFUL");
    } else {
      display("System validation FAILED");
    }
    return initialValidationStatus;
  }
  
  /**
   * runs the pre-conversions, that is all the conversion classes
   * that incliude the pre attribute.
   */
  public boolean executePreConversions() throws ConversionException {
    boolean initialConversionStatus = true, currentConversionStatus = true;
    if (conversionBox == null) { //upgrade checking report this error
      return initialConversionStatus;
    }
    LOG.info("[Conversion] ConversionManager.executePreConversions running pre-conversions.");
    display("running pre-conversions");
    
    Iterator it = conversionBox.getPreConversions().iterator();
    Conversion conversion;
    // Stops at the first task that returns false. An exception ends the loop by propagating as a
    // ConversionException.
    while (it.hasNext() && initialConversionStatus) {
      conversion = (Conversion)it.next();
      currentConversionStatus = convert(conversion);
      if (!currentConversionStatus)
        initialConversionStatus = currentConversionStatus;
    }
    if (initialConversionStatus) {
      LOG.info("[Conversion] ConversionManager.executePreConversions finished pre-conversions.");
      display("pre-conversions finished SUCCESSFULLY");
    } else {
      display("pre-conversions FAILED");
    }
    return initialConversionStatus;
  }

  /**
   * runs the post-conversions, that is all the conversion classes
   * that incliude the post attribute.
   */
  public boolean executePostConversions() throws ConversionException {
    boolean initialConversionStatus = true;
    boolean currentConversionStatus = true;
    if ( conversionBox == null) { //upgrade checking report this error
      return initialConversionStatus;
    }
    LOG.info("[Conversion] ConversionManager.executePostConversions running post-conversions.");
    display("running post-conversions");
    // Set before initializeSystem so that code run during startup can detect the upgrade through
    // isStartingDuringUpgrade.
    System.setProperty(PORTAL_UPGRADE_SYSTEM_STARTUP_ENABLED, "true");
    try {
    if (!initializeSystem()) {
      initialConversionStatus = false;
    }
    
    Iterator it = conversionBox.getPostConversions().iterator();
    Conversion conversion;
    while (it.hasNext() && initialConversionStatus) {
      conversion = (Conversion)it.next();
      currentConversionStatus = convert(conversion);
      if (!currentConversionStatus) {
        initialConversionStatus = currentConversionStatus;
      }
    }
    if (initialConversionStatus) {
      LOG.info("[Conversion] ConversionManager.executePostConversions finished post-conversions.");
      display("post-conversions finished SUCCESSFULLY");
    } else {
      display("post-conversions FAILED");
    }
    } finally {
    // Reset on normal return and when a ConversionException from convert propagates.
    System.setProperty(PORTAL_UPGRADE_SYSTEM_STARTUP_ENABLED, "false");
    }
    return initialConversionStatus;
  }

  /**
   * Inizialites the system as an upgrade post process
   */
  private boolean initializeSystem() { 
    boolean success = true;
    try {
      display("STARTING SYSTEM...");
      SystemManager.startSystemInitialization("properties.txt");
      try {
        SystemManager.getSystemManager().waitForInitialization();
        display("SYSTEM INITIALIZED");
        LOG.info("SYSTEM INITIALIZED");
      } catch (InterruptedException e) {
        display("[ConversionManager.initializeSystem]. Failed to INITIALIZE system. "+e.getMessage());
        LOG.error("[ConversionManager.initializeSystem]. Failed to INITIALIZE system. ", e);
        success = false;
      } catch (NamingException e) {
        display("[ConversionManager.initializeSystem]. Failed to INITIALIZE system. "+e.getMessage());
        LOG.error("[ConversionManager.initializeSystem]. Failed to INITIALIZE system. ", e);
        success = false;
      }
      // Will wait 5 seconds for the system to settle
      try {
        // Waits a fixed 5000 ms after initialization. An interruption here is ignored.
        Thread.sleep(5000);
      } catch (Exception e) {}
    } finally { 
      // Runs whether or not initialization succeeded.
      DeploymentUtils.redeployArchivesContainFileSystemAssets();
    }
    return success;
  }

  /**
   * used to send messages back to the console if it is there.
   */
  public void setPrintWriter(PrintWriter aWriter) {
    this.out = aWriter;
  }

  /**
   * returns true if this conversion has any post conversions.
   */
  public boolean hasPostConversions() {
    return conversionBox.hasPostConversions();
  }

  /**
   * runs an upgrade class
   */
  private boolean convert(Conversion conversion) throws ConversionException {
    String className = conversion.getClassName();
    boolean ret = false;
    Class aClass = null;
    Upgradable uClass = null;
    try {
      final HashMap props = conversion.getParameters();
      aClass = Class.forName(className);
      uClass = (Upgradable)aClass.newInstance();
      // Parameters are passed before upgrade runs, so the task sees every value from the XML.
      setParameters(uClass, props);
      display("running upgrade -- " + conversion.getClassName());
      ret = uClass.upgrade(conversionBox.getTo(), conversionBox.getFrom());
    } catch (Exception e) {
      LOG.error("[Conversion] ConversionManager.convert Exception in running the conversion for " + conversion.getClassName(), e);
      throw new ConversionException("Exception in running the conversion for " + conversion.getClassName(), e);
    }
    return ret;
  }

  /**
   * runs an validator class
   */
  private boolean validate(ValidationWrapper vWrapper, PrintWriter writer)  {
    String className = vWrapper.getClassName();
    boolean ret = false;
    try {
      Class aClass = Class.forName(className);
      Validator vClass = (Validator)aClass.newInstance();
      display("Validating --" + vWrapper.getName());
      ret = vClass.validate(conversionBox.getTo(), conversionBox.getFrom(), writer);
    } catch (Exception e) {
      LOG.error("[Conversion] ConversionManager.validate Exception in validating system for " + vWrapper.getName(), e);
      display("Validation failed for " + vWrapper.getName());
      ret = false;
    } finally {
      if (writer != null) {
        writer.flush();
      }
    }
    return ret;
  }

  /**
   * passes the paramaeters defined in the XML file
   * tothe upgrade class.
   */
  private void setParameters(Upgradable uClass, Map props) {
    if (props == null || props.isEmpty())
      return;

    final Set propSet = props.keySet();
    final Iterator iter = propSet.iterator();
    String key;
    String value;
    while (iter.hasNext()) {
      key = (String)iter.next();
      value = (String)props.get(key);
      uClass.setParameter(key, value);
    }
  }

  private void display(String message) {
    if (out != null) {
      out.println(message);
      out.flush();
    }
  }
  
  public static ConnectionConfig getConnectionConfig(String logicalName) {
    if (currentConnectionConfigMap == null) {
       // The map is set only by the ConversionManager constructor.
       throw new IllegalStateException("this method should only be called during an upgrade");
    }
    return (ConnectionConfig) currentConnectionConfigMap.get(logicalName);
  }

  public static boolean isStartingDuringUpgrade() {
    String isStarting = System.getProperty(PORTAL_UPGRADE_SYSTEM_STARTUP_ENABLED, "false");
    // Boolean.valueOf is true only for "true" in any case. A missing or other value gives false.
    return Boolean.valueOf(isStarting).booleanValue();
  }
}
