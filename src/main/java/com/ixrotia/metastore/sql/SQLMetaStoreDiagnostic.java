/*
 * Checks that the connection pool named in a SQL MetaStore's service configuration can be found,
 * and reports the outcome as diagnostic results. The diaglet's constructor adds this diagnostic.
 * runDiag0 casts the service it receives to SQLMetaStore and collects the results of the single
 * pool check.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.services.AbstractServiceDiagnostic;
import com.ixrotia.services.Property;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ValueProperty;

import java.util.ArrayList;
import java.util.List;

class SQLMetaStoreDiagnostic
	extends AbstractServiceDiagnostic
{
    public SQLMetaStoreDiagnostic(SQLMetaStoreDiaglet diaglet)
    {
        super(diaglet, "Configuration", 0);
    }

    protected List runDiag0(Object service)
    {
        List results = new ArrayList(1);
        // The cast throws ClassCastException if the service is not a SQLMetaStore.
        SQLMetaStore sqlMetaStore = (SQLMetaStore)service;
        results.addAll (testConnectionPoolAccessible(sqlMetaStore));
        return results;
    }

    private List testConnectionPoolAccessible(SQLMetaStore sqlMetaStore) {
        List results = new ArrayList(1);
        ServiceConfiguration serviceConfiguration = sqlMetaStore.getServiceController().getServiceConfiguration();
        String poolName = null;
        ConnectionPool connectionPool = null;
        boolean usingDefaultPool = false;

        Property property = serviceConfiguration.get("connectionpool");
        if (property != null && property instanceof ValueProperty) {
            poolName = (String) ((ValueProperty)property).getValue();
            // The value "default" is matched ignoring case and gives a CONFIG result without a
            // pool lookup; any other value is passed to ConnectionPoolManager.getPool.
            if (poolName != null && poolName.equalsIgnoreCase("default")){
                usingDefaultPool = true;
                results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Connection pool", "Using default connection pool."));
            } else {
                connectionPool = ConnectionPoolManager.getPool(poolName);
            }
        }

        // When the property is absent or is not a ValueProperty, poolName and connectionPool both
        // stay null, so this branch reports a WARNING that reads "Cannot find connection pool:
        // null".
        if (!usingDefaultPool){
            if (connectionPool != null) {
                results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Connection pool", poolName + " OK"));
            } else {
                results.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Connection pool", "Cannot find connection pool: " + poolName + ". Using default connection pool."));
            }
        }

        return results;
    }
}
