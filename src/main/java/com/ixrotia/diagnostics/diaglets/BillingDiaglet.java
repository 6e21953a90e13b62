package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.common.internal.FileRequestUtils;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * GenericDiaglet implementation for diagnostics of the Billing Manager.
 * 
 */
public class BillingDiaglet extends GenericDiaglet
{
    static Class billingDiagletClass;

    /**
     * Resolves this class by name on first use and caches it in the field above.
     */
    private static final LogWrapper LOG = new LogWrapper(billingDiagletClass == null ? (billingDiagletClass = classForName("com.ixrotia.diagnostics.diaglets.BillingDiaglet")) : billingDiagletClass, "com.ixrotia.diagnostics.diaglets");

    /**
     * Starts empty so getAvailableSystemIDs still works when loading fails. The diaglet then lists
     * no systems.
     */
    Map propsBySystemID = new HashMap();

    /**
     *  The constructor calls <code>super()</code> and constructs the 
     *  Diaglet's ID and Name.  The constructor also loads various
     *  system properties and filters these according to the prefix.
     */
    public BillingDiaglet()
    {
        super("Billing Manager");
        // Any failure while loading, filtering or grouping is swallowed. The map keeps its
        // previous value, and the diagnostic is still registered.
        try {
            Props.load();
            Properties billingProps = Props.filter(System.getProperties(), "authentication");
            // The keys of the returned map become the system IDs offered by this diaglet.
            propsBySystemID = Props.enrichDataStructure(billingProps);
        } catch (Exception ex) {
        }
        addDiagnostic(new BillingPropertiesDiagnostic());
    }

    /**
     *  Gets an iterator of all the system IDs found in the filtered properties
     *
     *@return    Iterator of String system IDs
     */
    public Iterator getAvailableSystemIDs()
    {
        return propsBySystemID.keySet().iterator();
    }

    /**
     *  Loads the class with the specified name
     *
     *@param  className Name of the class
     *@return Class corresponding to the specified name
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    class BillingPropertiesDiagnostic extends GenericDiagnostic
    {

        BillingPropertiesDiagnostic()
        {
            super("Billing Manager Properties", 0);
        }

        /**
         * systemID is not used. Every system ID gets the same single result.
         */
        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            int delay = 0;
            int delayrange = 0;
            String eventDefnURLString = "";
            try {
                // The default URL is computed before the lookup. A failure in getFileURL therefore
                // reports "not loaded" even when billing.eventdefn.url is set.
                eventDefnURLString = SignedObjectUtils.getDefaultSignedProperties().getProperty("billing.eventdefn.url", FileRequestUtils.getFileURL("billing"));
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Billing", "Billing Manager not loaded"));
                return resultMessages;
            }
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "event defintion URL", eventDefnURLString));
            return resultMessages;
        }
    }

}
