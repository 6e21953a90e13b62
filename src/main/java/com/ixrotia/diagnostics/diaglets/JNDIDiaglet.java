/*
 * Reports JNDI configuration as diagnostics. The constructor reads the system properties once and
 * stores the "jndi" and "contextpool" filtered sets under the single system ID "JNDI". It then
 * registers diagnostics that list those sets, with names sorted and credential values masked, as
 * CONFIG results. A connectivity test diagnostic is added only when a default user or group
 * manager type names jndiusermanager, and it reports a pass or an error from JNDITest.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.users.jndiusermanager.tools.JNDITest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A diaglet that dumps information for jndi
 *
 */
public class JNDIDiaglet extends GenericDiaglet {

    /**
     * System ID to filtered Properties, filled in the constructor and read by the inner
     * diagnostics through their systemID argument.
     */
    Map propsBySystemUM;
    Map propsBySystemCP;
    /**
     * Decided once in the constructor and used only there, to choose whether JNDITestDiagnostic is
     * registered.
     */
    private boolean addJNDITest = false;

    public JNDIDiaglet() {
        super("JNDI");
        propsBySystemUM = new HashMap();
        propsBySystemCP = new HashMap();
        // If anything in this block throws, for example when a type property is missing, the
        // exception is swallowed before the puts run, so both maps stay empty and no JNDI test is
        // added.
        try {
            Properties props = System.getProperties();
            Properties UMProps = Props.filter(props, "jndi");
            Properties CPProps = Props.filter(props, "contextpool");

            // Either type property is enough, but indexOf must be above 0, so the substring has to
            // appear after the first character, as in a fully qualified class name.
            if (Props.getProperty("usermanager.default.type").indexOf("jndiusermanager") > 0 ||
                Props.getProperty("usergroupmanager.default.type").indexOf("jndiusermanager") > 0) {
                addJNDITest = true;
            }

            propsBySystemUM.put("JNDI", UMProps);
            propsBySystemCP.put("JNDI", CPProps);

        } catch (Exception ex) {}

        // The two property diagnostics are registered even when the maps stayed empty.
        this.addDiagnostic(new JNDIUMPropertiesDiagnostic());
        this.addDiagnostic(new JNDICPPropertiesDiagnostic());
        if (addJNDITest) {
            this.addDiagnostic(new JNDITestDiagnostic());
        }
    }

    /**
     * Yields "JNDI", or nothing if the constructor's try block failed before the maps were filled.
     */
    public Iterator getAvailableSystemIDs() {
        return propsBySystemUM.keySet().iterator();
    }

    /**
     * A diagnostic for JNDI User/Group Manager properties
     *
     */
    class JNDIUMPropertiesDiagnostic extends GenericDiagnostic {

        public JNDIUMPropertiesDiagnostic() {
            super("User/Group Manager properties", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            // systemID must be one returned by getAvailableSystemIDs; any other ID gets null here
            // and keySet() then throws.
            Properties props = (Properties) propsBySystemUM.get(systemID);
            List propNamesList = new ArrayList(props.keySet());
            // Sorting the names keeps the listing in a stable alphabetical order rather than hash
            // order.
            Collections.sort(propNamesList);
            Iterator propNames = propNamesList.iterator();
            while (propNames.hasNext()) {
                String propName = (String) propNames.next();
                String value = props.getProperty(propName);
                // The match is a case-insensitive substring test, so
                // "java.naming.security.credentials" is shown as ******** while its name stays
                // visible.
                if (propName.toLowerCase().indexOf("security.credentials") > -1) {
                    value = "********";
                }
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
            }
            return resultMessages;
        }
    }

    /**
     * A diagnostic for JNDI ContextPool properties
     *
     */
    class JNDICPPropertiesDiagnostic extends GenericDiagnostic {

        public JNDICPPropertiesDiagnostic() {
            super("ContextPool properties", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            // Same listing and masking as the user/group manager diagnostic, but over the
            // contextpool-filtered set.
            Properties props = (Properties) propsBySystemCP.get(systemID);
            List propNamesList = new ArrayList(props.keySet());
            Collections.sort(propNamesList);
            Iterator propNames = propNamesList.iterator();
            while (propNames.hasNext()) {
                String propName = (String) propNames.next();
                String value = props.getProperty(propName);
                if (propName.toLowerCase().indexOf("security.credentials") > -1) {
                    value = "********";
                }
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
            }
            return resultMessages;
        }
    }


    /**
     * A diagnostic that runs the JNDI connectivity test
     *
     */
    class JNDITestDiagnostic extends GenericDiagnostic {

        public JNDITestDiagnostic() {
            super("JNDITest", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            boolean diagOut = false;
            try {
                // Whether the test returns false or throws, one ERROR result is added; a pass adds
                // one CONFIG result, so the list always holds exactly one entry.
                diagOut = JNDITest.runTest(true);
                if (diagOut) {
                   resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JNDITest", "Passed"));
                } else {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "JNDITest", "Failed: run jnditest.bat or jnditest.sh and correct the errors !"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "JNDITest", "Failed with Exception: run jnditest.bat or jnditest.sh and correct the errors !"));
            }
            return resultMessages;
        }
    }
}
