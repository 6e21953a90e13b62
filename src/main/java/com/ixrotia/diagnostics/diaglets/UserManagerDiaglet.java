/*
 * Lists user manager configuration for each system ID found among JVM system properties filtered
 * to the "usermanager" namespace. The constructor builds propsBySystemID once; its keys are the
 * IDs getAvailableSystemIDs offers. The single properties diagnostic reads the Properties stored
 * under the requested ID.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UserManagerDiaglet extends GenericDiaglet {

  /**
   * userManagerDiagletClass has no initializer, so the value stored here during static
   * initialization is not reset afterwards.
   */
  private static final LogWrapper LOG = new LogWrapper(
          UserManagerDiaglet.userManagerDiagletClass == null ?
          (UserManagerDiaglet.userManagerDiagletClass = classForName("com.ixrotia.diagnostics.diaglets.UserManagerDiaglet")) : UserManagerDiaglet.userManagerDiagletClass,
          "com.ixrotia.diagnostics.diaglets");

  /** usermanagerprops are stored by datastore ID */
  Map propsBySystemID = new HashMap();

  /**
   * Constructor for the UserManagerDiaglet object
   */
  public UserManagerDiaglet() {
    super("User Manager");
    // Any exception while loading or filtering is swallowed, leaving the map empty so no IDs are
    // offered while the diagnostic is still added.
    try {
      Props.load();
      Properties allProps = System.getProperties();
      Properties userManagerProps = Props.filter(allProps, "usermanager");
      propsBySystemID = Props.enrichDataStructure(userManagerProps);
    } catch (Exception ex) {}
    addDiagnostic(new UserManagerPropertiesDiagnostic());
  }


  /** @return an iterator of the "datasources" that properties information is available for */
  public Iterator getAvailableSystemIDs() {
    return propsBySystemID.keySet().iterator();
  }

  class UserManagerPropertiesDiagnostic extends GenericDiagnostic {
    UserManagerPropertiesDiagnostic() {
      super("User Manager properties", 0);
    }

    protected List runDiag0(String systemID) {
      List resultMessages = new ArrayList();

      // Requires an ID from getAvailableSystemIDs; otherwise props is null and propertyNames()
      // throws NullPointerException.
      Properties props = (Properties) propsBySystemID.get(systemID);
      // Each property becomes a CONFIG result with its name as label and its value as text;
      // propertyNames also includes any defaults the Properties object carries.
      for (Enumeration propNames = props.propertyNames(); propNames.hasMoreElements();) {
        String propName = (String) propNames.nextElement();
        String value = props.getProperty(propName);
        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
      }
      return resultMessages;
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      // only used to look up this class itself, so this should never throw
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Class object for this class */
  static Class userManagerDiagletClass;
}
