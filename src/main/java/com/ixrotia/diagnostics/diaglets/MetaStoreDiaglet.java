/*
 * Reports on the metastore service for each system ID found among the JVM system properties
 * filtered to the "metastore" namespace. The constructor loads and filters those properties once
 * into propsBySystemID, whose keys are what getAvailableSystemIDs offers and which the properties
 * diagnostic reads. The properties diagnostic lists each stored setting for one ID. The functional
 * diagnostic fetches the service for that ID, reports its class and, only for an SQLMetaStore,
 * counts rows in the Documents table over a connection it closes itself.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.sql.SQLMetaStore;
import com.ixrotia.services.ServiceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A diaglet to provide diagnostic information about the {@link com.ixrotia.metastore.MetaStore} service.
 * These values are currently all generated from the JVM system properties passed as the "metastore" namespace.
 */
public class MetaStoreDiaglet extends GenericDiaglet {

	/**
	 * Keyed by system ID with Properties values; stays the initial empty map if loading in the
	 * constructor throws, in which case no IDs are offered.
	 */
	Map propsBySystemID = new HashMap();

	/**
	 * Constructor for the MetaStoreDiaglet object
	 */
	public MetaStoreDiaglet() {
		super("SQL Metastore");
		// Any exception from loading, filtering or enriching is swallowed, leaving propsBySystemID
		// as it was, so the diaglet still registers both diagnostics but offers no system IDs.
		try {
			Props.load();

			Properties allProps = Props.filter(System.getProperties(), "metastore");
			propsBySystemID = Props.enrichDataStructure(allProps);
		} catch (Exception e) {}

		addDiagnostic(new MetaStorePropertiesDiagnostic());
		addDiagnostic(new MetaStoreFunctionalDiagnostic());
	}

	/** @return an iterator of the "datastore" names that metastore has information on, currently detected from system properties */
	public Iterator getAvailableSystemIDs() {
		return propsBySystemID.keySet().iterator();
	}

	class MetaStorePropertiesDiagnostic extends GenericDiagnostic {
		MetaStorePropertiesDiagnostic() {
			super("MetaStore Properties", 0);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();

			// Expects an ID from getAvailableSystemIDs; for any other ID this lookup returns null
			// and the loop below throws NullPointerException.
			Properties props = (Properties) propsBySystemID.get(systemID);

			for (Enumeration propNames = props.propertyNames(); propNames.hasMoreElements();) {
				String propName = (String) propNames.nextElement();
				String value = props.getProperty(propName);
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));

			}
			return resultMessages;
		}
	}

	class MetaStoreFunctionalDiagnostic extends GenericDiagnostic {
		MetaStoreFunctionalDiagnostic() {
			super("MetaStore Function Test", 2);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();

			ServiceManager m = ServiceManager.getServiceManager("metastore");
			MetaStore metaStore = (MetaStore) m.getService(systemID);

			// currently only SQL metastores are tested further
			if (!(metaStore instanceof SQLMetaStore)) {
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "type", "IS instance of " + metaStore.getClass().getName()));
				return resultMessages;
			} else {
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "type", "IS instance of SQLMetaStore"));
			}

			try {
				// A failure while getting the connection skips the inner block and is reported by
				// the outer catch as a Connection error.
				Connection con = ((SQLMetaStore) metaStore).getConnection();

				PreparedStatement stmt = null;
				ResultSet rs = null;

				try {
					stmt = con.prepareStatement("SELECT COUNT(*) AS num FROM Documents");
					rs = stmt.executeQuery();

					// COUNT(*) with no GROUP BY yields one row, so the usual outcome is, for
					// example, "Success (42)" for a table holding 42 documents.
					if (rs.next()) {
						resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "DocumentCount", "Success (" + rs.getInt("num") + ")"));
					} else {
						resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "DocumentCount", "no results from query."));
					}
				} catch (SQLException e) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "DocumentCount", "SQL error: " + e.getMessage()));
				} catch (Exception e) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "DocumentCount", "Non-SQL error: " + e.getMessage()));
				} finally {
					// Closes result set, statement, then connection, each in its own try, so a
					// failing close neither stops the later ones nor changes the result already
					// recorded.
					if (rs != null) {
						try {
							rs.close();
						} catch (Exception e) {}
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (Exception e) {}
					}

					if (con != null) {
						try {
							con.close();
						} catch (Exception e) {}
					}
				}

			} catch (Exception e) {
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Connection", "Problem getting connection: " + e.toString()));
			}

			return resultMessages;
		}
	}
}
