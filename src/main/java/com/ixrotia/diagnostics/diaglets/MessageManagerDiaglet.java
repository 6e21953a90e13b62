/*
 * Builds the "Message Manager" diagnostic group. The constructor loads portal properties, takes
 * the "messagemanager" subset and lets Props.enrichDataStructure turn it into a map from system ID
 * to Properties. Those keys become the offered system IDs, and the single diagnostic lists the
 * Properties stored for the requested ID. If setup throws before the assignment, the map stays
 * empty and no IDs are offered.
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

public class MessageManagerDiaglet extends GenericDiaglet {

    private static final LogWrapper LOG = new LogWrapper(MessageManagerDiaglet.class, "com.ixrotia.diagnostics.diaglets");

    Map propsBySystemID;

    public MessageManagerDiaglet() {
        super("Message Manager");
        propsBySystemID = new HashMap();
        try {
            Props.load();
            Properties sysprops = System.getProperties();
            Properties messsagemanagerprops = Props.filter(sysprops, "messagemanager");
            // The returned map replaces the empty one created above, and its keys are what
            // getAvailableSystemIDs exposes.
            propsBySystemID = Props.enrichDataStructure(messsagemanagerprops);
        } catch (Exception ex) {}

        this.addDiagnostic(new MessageManagerPropertiesDiagnostic());
    }

    public Iterator getAvailableSystemIDs() {
        return propsBySystemID.keySet().iterator();
    }

    class MessageManagerPropertiesDiagnostic extends GenericDiagnostic {

        MessageManagerPropertiesDiagnostic() {
            super("Message Manager properties", 0);
        }

        protected List runDiag0(String systemID) {
            List resultMessages = new ArrayList();
            Properties props = (Properties) propsBySystemID.get(systemID);
            // propertyNames includes any defaults chained into the Properties and follows hash
            // order, so these results are unsorted, unlike the JNDI listings.
            Enumeration propNames = props.propertyNames();
            while (propNames.hasMoreElements()) {
                String propName = (String) propNames.nextElement();
                String value = props.getProperty(propName);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
            }
            return resultMessages;
        }
    }
}
