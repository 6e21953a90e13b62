/*
 * Reads every row of the source PortalBeans table through ValidationDBManager and deserializes
 * each contents column with Java serialization. It records one report line for each row that
 * cannot be read back as a PortalBean. A progress header is written to out, followed by either the
 * failing beans or a success message. It returns false if any row failed or the table could not be
 * queried, and the to and from versions are not used.
 */
package com.ixrotia.conversion.validation;

import com.ixrotia.conversion.util.ValidationDBManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.sql.schema.conversions.Validator;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
	 * Checks PortalBeans to ensure that they will be upgradable
	 */
public class PortalBeanValidator implements Validator {

	private static final LogWrapper
		LOG = new LogWrapper(com.ixrotia.conversion.validation.PortalBeanValidator.class, "com.ixrotia.conversion.validation");
		
  /**
   * The result starts true and is set false only in the catch blocks, so an empty table passes.
   */
  public boolean validate(String to, String from, PrintWriter out) {

		boolean result = true;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Because this is a HashSet, rows that give the same title and message collapse into one
		// line, and the report is not in row order.
		Set badbeans = new HashSet();
    
		try {
			// Create and execute select
			conn = ValidationDBManager.getSourceDBConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT id, name, string_id, contents FROM PortalBeans");

			out.println();
			out.println("BEAN VERIFICATION IN PROGRESS");
			out.println();
			
			// Read and deserialize all the beans
			ObjectInputStream oin = null;
			while (rs.next()) {
				int id = rs.getInt(1); // id
				String title = rs.getString(2); // name
				String descriptor = rs.getString(3); // string_id
				Object o = null;
				try {
					InputStream in = rs.getBinaryStream(4);
					oin = new ObjectInputStream(in);
					o = oin.readObject();
					// A row that deserializes to another type fails here with ClassCastException,
					// which the Throwable branch handles.
					PortalBean bean = (PortalBean)o;
					oin.close();
				} catch (SQLException e) {
					badbeans.add(title + "\n\t\t" + "See logs for details");
					LOG.error(
						"Error during read of module id [" + id + "] name [" + title + "] descriptor [" + descriptor +
						"]. It will not be Upgraded.",
						e);
					result = false;
				} catch (IOException e) {
					badbeans.add(title + "\n\t\t" + "See logs for details");
					LOG.error(
						"Module id [" + id + "] name [" + title + "] descriptor [" + descriptor +
						"] was not readable. It will not be Upgraded",
						e);
					result = false;
				} catch (ClassNotFoundException e) {
					// The exception message names the missing class, so the report shows it
					// instead of pointing to the logs.
					badbeans.add(title + "\n\t\t" + e.getMessage() + " not found !!!");
					LOG.error(
						"Module id [" + id + "] name [" + title + "] descriptor [" + descriptor +
						"] was not readable. It will not be Upgraded",
						e);
					result = false;
				} catch (Throwable e) {
					badbeans.add(title + "\n\t\t" + "See logs for details");
					LOG.error(
						"Module id [" + id + "] name [" + title + "] descriptor [" + descriptor +
						"] FAILED. It will not be Upgraded",
						e);
					result = false;
				} finally {
					// Errors raised while closing the stream are ignored, so they cannot replace
					// the error already recorded.
					if (oin != null) {
						try {
							oin.close();
						} catch (IOException e3) {
						}
					}
				}
			} // end of while
		} catch (SQLException e1) {
			out.println("Error during PortalBean table access");
			out.flush();
			LOG.error("Error during PortalBean table access", e1);
			result = false;
			
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e2) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e2) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e2) {
				}
			}
		}
		 
		// The set is copied into a list so it can be printed by index.
		List badbeanlist = new ArrayList(badbeans);
		int size = badbeanlist.size();
		if (size > 0) {
			out.println("THESE ARE THE BEANS THAT CANNOT BE UPGRADED:");
			out.println();
			for (int i = 0; i < size; i++) {
				out.println((String)badbeanlist.get(i));				
			}
		} else {
			out.println("ALL BEANS CAN BE UPGRADED !!!");		
		}
		out.flush();
		
		return result;
	}

}
