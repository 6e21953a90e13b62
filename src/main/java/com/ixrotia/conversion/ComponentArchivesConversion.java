/*
 * Checks the deployment descriptors stored in the ComponentArchives table against the current
 * non-system Style and Template rows and, in repair mode, writes corrected descriptors back.
 * upgrade opens the "default" connection and hands it to execute. execute first runs queryStyles
 * and queryTemplates to fill styleMap and templateMap. It then runs queryComponentArchives, which
 * looks up archives for those IDs in chunks, compares XML attributes and collects changed
 * descriptors in descriptorMap, and finally updateComponentArchives, which serializes and stores
 * them. The maps are instance state filled by each step and read by the next, and no step clears
 * them; failures are logged and folded into one boolean rather than thrown.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.SerializationUtils;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Compares the deployment descriptors stored in ComponentArchives for
 * non-system Styles and Templates with the current Style and Template data,
 * and rewrites the out-dated descriptors when running in repair mode.
 */
public class ComponentArchivesConversion implements Upgradable
{
	/**
	 * Resolves the class lazily through the static conversionClass cache; conversionClass has no
	 * initializer, so it is still null here and gets assigned by this expression.
	 */
	private static final LogWrapper LOG = new LogWrapper(ComponentArchivesConversion.conversionClass == null ? (ComponentArchivesConversion.conversionClass = classForName("com.ixrotia.conversion.ComponentArchivesConversion")) : ComponentArchivesConversion.conversionClass, "com.ixrotia.conversion");
	private static final String XML_ATTR_APPLY_HEADER = "apply-template-header";
	private static final String XML_ATTR_PRIMARY_FILENAME = "primary-filename";
	private static final String XML_ATTR_HEADER_FILENAME = "header-filename";

	private static final String XML_PRELUDE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	private static final String TABLE_STYLES_ID = "id";
	private static final String TABLE_STYLES_PRIMARY_FILE_NAME = "primaryFilename";
	private static final String TABLE_STYLES_DATA_HASH = "data_hash";

	private static final String TABLE_TEMPLATES_ID = "id";
	private static final String TABLE_TEMPLATES_TEMPLATE_HEADER = "templateHeader";

	private static final String TABLE_COMPONENT_ARCHIVES = "ComponentArchives";
	private static final String TABLE_COMPONENT_ARCHIVES_ARCHIVE_ID = "archiveID";
	private static final String TABLE_COMPONENT_ARCHIVES_COMPONENT_ID = "componentID";
	private static final String TABLE_COMPONENT_ARCHIVES_DESCRIPTOR_OBJECT = "descriptorObject";

	private static final String QUERY_NON_SYSTEM_STYLES = "SELECT a.id, a.primaryFilename, a.data_hash FROM Styles a, UIDRegistry b WHERE a.id = b.uniqueid AND b.is_system = 0 AND b.is_visible = 1";

	private static final String QUERY_NON_SYSTEM_TEMPLATES = "SELECT a.id, a.templateHeader FROM Templates a, UIDRegistry b WHERE a.id = b.uniqueid AND b.is_system = 0 AND b.is_visible = 1";

	private static final String QUERY_COMPONENT_ARCHIVES_PREFIX = "SELECT " + TABLE_COMPONENT_ARCHIVES_ARCHIVE_ID + ", " + TABLE_COMPONENT_ARCHIVES_COMPONENT_ID + ", " + TABLE_COMPONENT_ARCHIVES_DESCRIPTOR_OBJECT + " FROM " + TABLE_COMPONENT_ARCHIVES + " WHERE " + TABLE_COMPONENT_ARCHIVES_COMPONENT_ID + " IN ";
	private static final String UPDATE_COMPONENT_ARCHIVES = "UPDATE " + TABLE_COMPONENT_ARCHIVES + " SET " + TABLE_COMPONENT_ARCHIVES_DESCRIPTOR_OBJECT + " = ? WHERE " + TABLE_COMPONENT_ARCHIVES_ARCHIVE_ID + " = ?";

	/**
	 * Cache of IN-clause query text keyed by placeholder count, filled by getSQLStr.
	 */
	private Map sqlStrMap = new HashMap();
	/**
	 * Style id to StyleData holding the expected primary filename and header flag.
	 */
	private Map styleMap = new HashMap();
	/**
	 * Template id to its templateHeader value, which may be null.
	 */
	private Map templateMap = new HashMap();
	/**
	 * Archive id to a descriptor already modified in memory and waiting to be written; a later row
	 * with the same archive id replaces the earlier entry.
	 */
	private Map descriptorMap = new HashMap();
	/**
	 * When false, execute stops after detection, so descriptorMap is filled but nothing is
	 * written.
	 */
	private boolean repairMode = false;
	/**
	 * Static, so it is shared by every instance; queryComponentArchives sets it, and the chunk
	 * query and getLogMsg read it by offset.
	 */
	private static String[] componentIds = null;
	/**
	 * Each IN query binds at most this many IDs; for example, 5 IDs give three queries of 2, 2 and
	 * 1.
	 */
	private static final int CHUNK_SIZE = 2;
	static Class conversionClass;

	public ComponentArchivesConversion()
	{
	    // The no-argument form runs in repair mode and rewrites descriptors.
	    this.repairMode = true;
	}
	
	public ComponentArchivesConversion(boolean repairMode)
	{
	    this.repairMode = repairMode;
	}

	/**
	 * upgrade executes the update for the convertible
	 * 
	 * @param toVersionStr
	 *            is the version string to convert to.
	 * @param fromVersionStr
	 *            is the version string to convert from.
	 * @return true if upgrade was successful. false otherwise
	 */
	public boolean upgrade(String toVersionStr, String fromVersionStr)
	{
		Connection connection = null;
		SQLConnection sqlConnection = null;

		LOG.info("ComponentArchivesConversion starting....");
		// obtain a connection
		try
		{
			// If getSQLConnection throws after this succeeds, the catch below closes the already
			// opened connection before returning false.
			connection = UpgradeUtils.getSpecificConnection("default");
			sqlConnection = SQLConnectionManager.getSQLConnection(connection);
		}
		catch (SQLException e)
		{
			LOG.error("ComponentArchivesConversion aborted. Failed to obtain a database connection.", e);
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (SQLException ex)
				{
					LOG.error("Error closing database connection.", ex);
				}
			}
			return false;
		}

		// execute does not close anything; upgrade owns the connection and closes it afterwards
		// whatever the result.
		boolean success = execute(connection, sqlConnection);
		LOG.info("ComponentArchivesConversion finished " + (success ? "SUCCESSFULLY." : "with ERROR."));

		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (SQLException e)
			{
				LOG.error("Error closing database connection.", e);
			}
		}

		return success;
	}

	public void setParameter(String name, String value)
	{
		// no-op
	}

	/**
	 * executes the update for the conversion
	 * 
	 * @return true if upgrade was successful. false otherwise
	 */
	public boolean execute(Connection connection, SQLConnection sqlConnection)
	{
		// Each step is called before "&& success", so a failed earlier step never short-circuits a
		// later one; reversing the operands would skip the later queries after a failure.
		boolean success = queryStyles(connection, sqlConnection);
		success = queryTemplates(connection, sqlConnection) && success;

		// With no non-system styles or templates there are no archives to look up.
		if (styleMap.isEmpty() && templateMap.isEmpty())
		{
			return success;
		}

		success = queryComponentArchives(connection, sqlConnection) && success;

		if (descriptorMap.isEmpty())
		{
			return success;
		}
		
		// In report-only mode descriptorMap stays filled, so getNumOfDescriptorsToUpdate still
		// reports how many would change.
		if(!repairMode)
		{
		    return success;
		}

		success = updateComponentArchives(connection, sqlConnection) && success;

		return success;
	}

	/**
	 * Retrieve non-system Styles
	 * 
	 * @return true if all operations successfully completed, false otherwise.
	 */
	protected boolean queryStyles(Connection connection, SQLConnection sqlConnection)
	{
		boolean success = true;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		String id = null;
		String primaryFile = null;
		boolean applyHeader = false;
		Object o = null;
		int row = 0;

		LOG.info("In queryStyles()...");
		LOG.info("Executing query [" + QUERY_NON_SYSTEM_STYLES + "]...");

		try
		{
			preparedStmt = connection.prepareStatement(QUERY_NON_SYSTEM_STYLES);
			resultSet = preparedStmt.executeQuery();

			while (resultSet.next())
			{
				// The per-row try lets one bad row mark failure and leave that style out of
				// styleMap while later rows are still read.
				try
				{
					id = resultSet.getString(TABLE_STYLES_ID);
					primaryFile = resultSet.getString(TABLE_STYLES_PRIMARY_FILE_NAME);

					// Reset for each row because the variable lives outside the loop and would
					// otherwise carry the previous row's value.
					applyHeader = false;
					// data_hash is expected to be a Hashtable whose "attributes" Hashtable holds a
					// Boolean under "epi:uses_template_header"; a missing level leaves applyHeader
					// false, and a wrong type throws ClassCastException into the row catch.
					o = sqlConnection.getColumnObject(resultSet, TABLE_STYLES_DATA_HASH);

					if (o != null)
					{
						Hashtable h = ((Hashtable) (((Hashtable) o).get("attributes")));

						if (h != null)
						{
							Boolean apply = ((Boolean) h.get("epi:uses_template_header"));
							if (apply != null)
							{
								applyHeader = apply.booleanValue();
							}
						}
					}

					styleMap.put(id, new StyleData(id, primaryFile, applyHeader));
				}
				catch (Exception e)
				{
					success = false;
					LOG.error("Exception occurred when retrieving data_hash from the result set.");
				}
			}
		}
		catch (SQLException e)
		{
			success = false;
			LOG.error("Exception occurred in queryStyles(): ", e);
		}
		finally
		{
			cleanup(resultSet, preparedStmt);
		}

		LOG.info("Found " + styleMap.size() + " non-system Styles.");
		return success;
	}

	/**
	 * Retrieve non-system Templates
	 * 
	 * @return true if all operations successfully completed, false otherwise.
	 */
	protected boolean queryTemplates(Connection connection, SQLConnection sqlConnection)
	{
		boolean success = true;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		String id = null;
		String templateHeader = null;

		LOG.info("In queryTemplates()...");
		LOG.info("Executing query [" + QUERY_NON_SYSTEM_TEMPLATES + "]...");

		try
		{
			preparedStmt = connection.prepareStatement(QUERY_NON_SYSTEM_TEMPLATES);
			resultSet = preparedStmt.executeQuery();

			// No per-row try here, so any SQLException ends the loop, keeping the templates
			// already stored.
			while (resultSet.next())
			{
				id = resultSet.getString(TABLE_TEMPLATES_ID);
				templateHeader = resultSet.getString(TABLE_TEMPLATES_TEMPLATE_HEADER);
				templateMap.put(id, templateHeader);
			}
		}
		catch (SQLException e)
		{
			success = false;
			LOG.error("Exception occurred in queryTemplates(): ", e);
		}
		finally
		{
			cleanup(resultSet, preparedStmt);
		}

		LOG.info("Found " + templateMap.size() + " non-system Templates.");
		return success;
	}

	/**
	 * Retrieve descriptorObject's. Query ComponentArchives based on
	 * componentID's in styleMap and templateMap.
	 * 
	 * @return true if all operations successfully completed, false otherwise.
	 */
	protected boolean queryComponentArchives(Connection connection, SQLConnection sqlConnection)
	{
		LOG.info("In queryComponentArchives()...");
		boolean success = true;
		// Style IDs come first and template IDs after; the chunk offsets below index into this
		// array.
		componentIds = getComponentIds();

		if (componentIds == null || componentIds.length == 0)
		{
			LOG.info("No component need to be updated.");
			return success;
		}

		// Ceiling division: for 5 IDs, 5 / 2 = 2 and 5 > 4, so chunks becomes 3.
		int chunks = componentIds.length / CHUNK_SIZE;

		if (componentIds.length > chunks * CHUNK_SIZE)
		{
			chunks++;
		}

		int chunk_size = CHUNK_SIZE;

		for (int i = 0; i < chunks; i++)
		{
			chunk_size = CHUNK_SIZE;
			// Only the last chunk can be short; for 5 IDs and i = 2, 3 * 2 = 6 > 5, so chunk_size
			// = 5 - 4 = 1.
			if ((i + 1) * CHUNK_SIZE > componentIds.length)
			{
				chunk_size = componentIds.length - i * CHUNK_SIZE;
			}

			success = queryComponentArchives(connection, sqlConnection, i * CHUNK_SIZE, chunk_size) && success;
		}

		if (success)
		{
			LOG.info("Found " + descriptorMap.size() + " descriptor(s) need to be updated.");
		}

		return success;
	}

	/**
	 * Retrieve descriptorObject's. 
	 * 
	 * @return true if all operations successfully completed, false otherwise.
	 */
	protected boolean queryComponentArchives(Connection connection, SQLConnection sqlConnection, int offset, int length)
	{
		boolean success = true;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;

		String archiveID = null;
		String componentID = null;
		String xmlStr = null;

		// Avoids building and running a query with an empty IN list.
		if (length == 0)
		{
			return success;
		}

		String msg = getLogMsg(offset, length);
		LOG.info(msg);

		try
		{
			// The statement has exactly length placeholders, bound 1-based from
			// componentIds[offset] to componentIds[offset + length - 1].
			preparedStmt = connection.prepareStatement(getSQLStr(length));

			for (int i = 0; i < length; i++)
			{
				preparedStmt.setString(i + 1, componentIds[offset + i]);
			}

			resultSet = preparedStmt.executeQuery();

			while (resultSet.next())
			{
				boolean repair = false;
				Document doc = null;
				Element element = null;

				try
				{
					archiveID = resultSet.getString(TABLE_COMPONENT_ARCHIVES_ARCHIVE_ID);
					componentID = resultSet.getString(TABLE_COMPONENT_ARCHIVES_COMPONENT_ID);

					ComponentDescriptor descriptor = (ComponentDescriptor)sqlConnection.getColumnObject(resultSet, TABLE_COMPONENT_ARCHIVES_DESCRIPTOR_OBJECT);

					LOG.info("Reconstruct descriptor for archiveID [" + archiveID + "] and componentId [" + componentID + "].");
					
					try
					{
						// The specialist configuration is expected to be XML text; a non-String
						// logs its class and skips the row without marking failure.
						xmlStr = (String)descriptor.getSpecialistConfiguration();
						LOG.info("descriptor xml: " + xmlStr);
					}
					catch(ClassCastException e)
					{
						LOG.error("The descriptorObject column is not a java.lang.String: " + descriptor.getSpecialistConfiguration().getClass());
						continue;
					}

					// A null string or an unparsable document also skips the row; these skips
					// leave success unchanged.
					doc = (xmlStr == null ? null : DOMUtils.getXMLDocumentFromText(xmlStr));

					if (doc == null)
					{
						LOG.error("Failed to parse xml [" + xmlStr + "].");
						continue;
					}

					element = doc.getDocumentElement();

					if (element == null)
					{
						LOG.error("Failed to retrieve document element.");
						continue;
					}

					// Any component id missing from styleMap is treated as a template.
					boolean isStyle = true;

					if (!styleMap.containsKey(componentID))
					{
						isStyle = false;
					}

					repair = false;

					if (isStyle)
					{
						LOG.info("Compare descriptor for Style [" + componentID + "]...");
						StyleData style = (StyleData)styleMap.get(componentID);

						// check xml attribute apply-template-header
						String attribute = element.getAttribute(XML_ATTR_APPLY_HEADER);

						// This attribute is checked only when present and non-empty, so a
						// descriptor without it never gains one; Boolean.valueOf reads anything
						// but "true" (any case) as false, so a stored "yes" against a style flag
						// of true is rewritten to "true".
						if (!StringUtils.isEmpty(attribute))
						{
							boolean applyHeader = Boolean.valueOf(attribute).booleanValue();

							if (applyHeader != style.applyHeader())
							{
								LOG.info("Attribute [" + XML_ATTR_APPLY_HEADER + "] is out-dated: current = [" + applyHeader + "], expect = [" + style.applyHeader() + "].");
								repair = true;
								element.setAttribute(XML_ATTR_APPLY_HEADER, Boolean.toString(style.applyHeader));
							}
						}

						// check attribute
						// XML_ATTR_PRIMARY_FILENAME
						attribute = element.getAttribute(XML_ATTR_PRIMARY_FILENAME);

						if (style.getPrimaryFilename() != null && !style.getPrimaryFilename().equals(attribute))
						{
							LOG.info("Attribute [" + XML_ATTR_PRIMARY_FILENAME + "] is out-dated: current = [" + attribute + "], expect = [" + style.getPrimaryFilename() + "].");
							repair = true;
							element.setAttribute(XML_ATTR_PRIMARY_FILENAME, style.getPrimaryFilename());
						}
					}
					else
					{ // is template
						LOG.info("Compare descriptor for Template [" + componentID + "]...");
						String header = (String)templateMap.get(componentID);
						String attribute = element.getAttribute(XML_ATTR_HEADER_FILENAME);

						repair = false;

						// Null and empty headers both expect an empty attribute; for example,
						// header null with attribute "a.xml" repairs to "", and header "h.xml"
						// with attribute "" repairs to "h.xml".
						if (StringUtils.isEmpty(header))
						{
							repair = !StringUtils.isEmpty(attribute);
						}
						else
						{
							repair = !header.equals(attribute);
						}

						if (repair)
						{
							LOG.info("Attribute [" + XML_ATTR_HEADER_FILENAME + "] is out-dated: current = [" + attribute + "], expect = [" + header + "].");
							element.setAttribute(XML_ATTR_HEADER_FILENAME, header == null ? "" : header);
						}
					}

					if (repair)
					{
						// The serialized DOM gets an XML declaration prepended; the descriptor
						// object itself is changed and queued under its archive id.
						String updatedXmlStr = XML_PRELUDE + DOMUtils.saveToString(doc);
						descriptor.setSpecialistConfiguration(updatedXmlStr);
						descriptorMap.put(archiveID, descriptor);
					}
					else
					{
						LOG.info("descriptor is ok. No need to update");
					}
				}
				catch (Exception e)
				{
					// Any other exception while handling a row marks failure and moves on to the
					// next row.
					success = false;
					LOG.error("Exception occurred when retrieving " + TABLE_COMPONENT_ARCHIVES_DESCRIPTOR_OBJECT + " from the result set.");
				}
			}
		}
		catch (SQLException e)
		{
			success = false;
			LOG.error("Exception occurred in queryComponentArchives(): ", e);
			// A SQLException while preparing, binding or executing fails the whole chunk; the
			// finally block still closes the statement before the return completes.
			return success;
		}

		finally
		{
			cleanup(resultSet, preparedStmt);
		}

		return success;
	}

	/**
	 * Update descriptor in ComponentArchives
	 */
	protected boolean updateComponentArchives(Connection connection, SQLConnection sqlConnection)
	{
		boolean success = true;
		PreparedStatement preparedStmt = null;

		int num = 0;
		String archiveID = null;
		Object descriptor = null;

		LOG.info("Updating ComponentArchives...");

		try
		{
			// One prepared statement is reused for every archive, with both parameters rebound on
			// each pass.
			preparedStmt = connection.prepareStatement(UPDATE_COMPONENT_ARCHIVES);

			Iterator iter = descriptorMap.keySet().iterator();

			while (iter.hasNext())
			{
				archiveID = (String)iter.next();
				descriptor = descriptorMap.get(archiveID);
				LOG.info("Updating descriptor for archiveId [" + archiveID + "]...");

				try
				{
					byte[] descriptorBlobBytes = SerializationUtils.getSerializedObjectData(descriptor);

					// A null or empty serialization is skipped without marking failure; it is not
					// counted in num, so it appears in the failed-row count logged below.
					if (descriptorBlobBytes != null && descriptorBlobBytes.length != 0)
					{
						preparedStmt.setBinaryStream(1, new ByteArrayInputStream(descriptorBlobBytes), descriptorBlobBytes.length);
						preparedStmt.setString(2, archiveID);
						preparedStmt.executeUpdate();
						num++;
						LOG.info("Updated descriptor for archiveId [" + archiveID + "].");
					}
				}
				catch (Exception e)
				{
					success = false;
					LOG.error("Failed to update ComponentArchives.descriptorObject for archiveID [" + archiveID + "].");
				}
			}
		}
		catch (SQLException e)
		{
			success = false;
			LOG.error("Failed to create a PrepareStatement.", e);
		}
		finally
		{
			cleanup(null, preparedStmt);
		}

		LOG.info(num + " row(s) in ComponentArchives is updated successfully.");

		// The shortfall covers both rows whose update threw and rows skipped for empty serialized
		// data.
		if (num < descriptorMap.size())
		{
			LOG.info("Failed to update " + (descriptorMap.size() - num) + " row(s) in ComponentArchives.");
		}

		return success;
	}

	protected int getNumOfDescriptorsToUpdate()
	{
		// Counts the descriptors flagged as out of date, including in non-repair mode, once
		// queryComponentArchives has run.
		return descriptorMap.size();
	}

	private void cleanup(ResultSet resultSet, PreparedStatement preparedStmt)
	{
		// Accepts null for either argument; the result set is closed before its statement, and
		// close errors are logged rather than thrown.
		if (resultSet != null)
		{
			try
			{
				resultSet.close();
			}
			catch (SQLException e)
			{
				LOG.error("Failed to close sql result set", e);
			}
		}

		if (preparedStmt != null)
		{
			try
			{
				preparedStmt.close();
			}
			catch (SQLException e)
			{
				LOG.error("Failed to close sql statement", e);
			}
		}
	}

	private String[] getComponentIds()
	{
		int count = 0;
		// Returns null when both maps are empty; an id present in both maps is listed once for
		// each.
		int size = styleMap.size() + templateMap.size();

		if (size == 0)
		{
			return null;
		}

		String[] s = new String[size];

		Iterator iter = styleMap.keySet().iterator();

		while (iter.hasNext())
		{
			s[count++] = (String)iter.next();
		}

		iter = templateMap.keySet().iterator();

		while (iter.hasNext())
		{
			s[count++] = (String)iter.next();
		}

		return s;
	}

	private String getSQLStr(int length)
	{
		// Each distinct length is built once and then served from the cache; with CHUNK_SIZE of 2,
		// only lengths 1 and 2 occur.
		Integer key = new Integer(length);

		if (sqlStrMap.containsKey(key))
		{
			return (String)sqlStrMap.get(key);
		}

		StringBuffer sb = new StringBuffer(QUERY_COMPONENT_ARCHIVES_PREFIX);

		sb.append("(");

		// For length 3 this produces the prefix followed by "(?, ?, ?)".
		for (int i = 0; i < length; i++)
		{
			if (i == 0)
			{
				sb.append("?");
			}
			else
			{
				sb.append(", ?");
			}
		}

		sb.append(")");
		String s = sb.toString();
		sqlStrMap.put(key, s);
		return s;
	}

	private String getLogMsg(int offset, int length)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("Executing query [");
		sb.append(getSQLStr(length));
		sb.append("]. Arguments [");

		// Argument positions are logged 0-based while JDBC binds from 1, for example "0 = a, 1 =
		// b"; this reads the static componentIds, so it must run after they are set.
		for (int i = 0; i < length; i++)
		{
			if (i > 0)
			{
				sb.append(", ");
			}

			sb.append(i);
			sb.append(" = ");
			sb.append(componentIds[offset + i]);
		}

		sb.append("].");

		return sb.toString();
	}

	/**
	 * StyleData contains the data we need to compare with that of the style
	 * deployment descriptor.
	 */
	private static class StyleData
	{
		/**
		 * Values are fixed at construction and exposed only through getters.
		 */
		private String styleID = null;
		private String primaryFilename = null;
		private boolean applyHeader = false;

		StyleData(String styleID, String primaryFilename, boolean applyHeader)
		{
			this.styleID = styleID;
			this.primaryFilename = primaryFilename;
			this.applyHeader = applyHeader;
		}

		String getId()
		{
			return this.styleID;
		}

		String getPrimaryFilename()
		{
			return this.primaryFilename;
		}

		boolean applyHeader()
		{
			return this.applyHeader;
		}
	}

	/**
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            // An Error thrown while initializing LOG leaves the class unusable, since class
            // initialization fails.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
