/*
 * Reports a service object's class name and, for controllable services, each configuration entry
 * as CONFIG-level diagnostic results. The constructor registers one PropertyReporter, whose
 * runDiag0 builds the result list. addConfigToList walks a property set recursively, descending
 * into indexed property sets with dotted path prefixes. It writes one result per indexed set,
 * service property or value property.
 */
package com.ixrotia.services.internal;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.services.AbstractServiceDiaglet;
import com.ixrotia.services.AbstractServiceDiagnostic;
import com.ixrotia.services.Controllable;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceConfigurationDiaglet extends AbstractServiceDiaglet
{

    public ServiceConfigurationDiaglet()
    {
        super("Service Configuration Diaglet");
        // This reporter is the only diagnostic registered, and it is given this diaglet as its
        // owner.
        addDiagnostic(new PropertyReporter(this));
    }

    private static class PropertyReporter extends AbstractServiceDiagnostic
    {

        @Override
		@SuppressWarnings("unchecked")
        public List runDiag0(Object o)
        {
            List results = new LinkedList();
            // The class name is reported first for any object, so a non-Controllable object yields
            // a one-entry list.
            results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Service Class Name", o.getClass().getName()));
            if (o instanceof Controllable)
            {
                ServiceController controller = ((Controllable) o).getServiceController();
                ServiceConfiguration configuration = controller.getServiceConfiguration();
                // An empty base means top-level keys are reported without a prefix.
                addConfigToList(results, configuration, "");
            }
            return results;
        }

        @SuppressWarnings("unchecked")
		private void addConfigToList(List results, PropertySet set, String base)
        {
            // Entries whose values are not indexed sets, service properties or value properties
            // produce no result.
            Iterator iter = set.getAllEntries();
            do
            {
                if (!iter.hasNext())
                    break;
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getValue() instanceof IndexedPropertySet)
                {
                    PropertySet propertySets[] = ((IndexedPropertySet) entry.getValue()).getPropertySet();
                    // A null array produces no result at all, not even the count line.
                    if (propertySets != null)
                    {
                        String message;
                        // Chooses the wording by count: 0 gives "Contains no PropertySets.", 1 the
                        // singular form, and 3 gives "Contains 3 PropertySets.".
                        switch (propertySets.length)
                        {
                        case 0:
                            message = "Contains no PropertySets.";
                            break;

                        case 1:
                            message = "Contains 1 PropertySet.";
                            break;

                        default:
                            message = (new StringBuilder()).append("Contains ").append(propertySets.length).append(" PropertySets.")
                                    .toString();
                            break;
                        }
                        results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,
                        		(new StringBuilder()).append("IndexedPropertySet \"").append(base).append(entry.getKey()).append("\"").toString(),
                                message));
                        // Each element extends the prefix with key and index, so element 2 of
                        // "hosts" reports its key "port" as "hosts.2.port".
                        for (int i = 0; i < propertySets.length; i++)
                            addConfigToList(results, propertySets[i], (new StringBuilder()).append(base).append(entry.getKey()).append('.').append(i)
                                    .append('.').toString());

                    }
                    // Skips the remaining type checks once an indexed set has been handled.
                    continue;
                }
                if (entry.getValue() instanceof ServiceProperty)
                {
                    ServiceProperty value = (ServiceProperty) entry.getValue();
                    results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,
                    		(new StringBuilder()).append("Property \"").append(base).append(entry.getKey()).append("\"").toString(),
                            (new StringBuilder()).append("Value is \"").append(value.getServiceID()).append("\"").toString()));
                    continue;
                }
                if (entry.getValue() instanceof ValueProperty)
                {
                    ValueProperty value = (ValueProperty) entry.getValue();
                    String message;
                    // Formats by value type: null shows as 'null', Strings in double quotes,
                    // Booleans upper-cased in single quotes ('TRUE'), and anything else unquoted
                    // via toString, such as "Value is 42".
                    if (value.getValue() == null)
                        message = "Value is 'null'";
                    else
                    if (value.getValue() instanceof String)
                        message = (new StringBuilder()).append("Value is \"").append(value.getValue()).append("\"").toString();
                    else
                    if (value.getValue() instanceof Boolean)
                        message = (new StringBuilder()).append("Value is '").append(value.getValue().toString().toUpperCase()).append("'")
                                .toString();
                    else
                        message = (new StringBuilder()).append("Value is ").append(value.getValue().toString()).toString();
                    results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG,
                    		(new StringBuilder()).append("Property \"").append(base).append(entry.getKey()).append("\"").toString(), message));
                }
            } while (true);
        }

        public PropertyReporter(ServiceConfigurationDiaglet diaglet)
        {
            super(diaglet, "Property Reporter", 0);
        }
    }

}
