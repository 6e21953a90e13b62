/*
 * Runs the portal bean upgrade, either as an Upgradable step or from the command line. The
 * constructor loads properties, then upgrade() runs the startup upgrader, starts system
 * initialization, waits for it, and redeploys file-system archives in its finally block, reporting
 * success as a boolean. A second path, upgradeBeans, makes sure the PortalBeans table has a
 * string_id column, upgrades and saves each bean or removes obsolete ones, then puts a unique
 * index on string_id. importBeansFromDirectory imports .ser files, building each path from
 * getSerializedBeanPath, which caches its directory in a field after the first call.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDBManager;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanException;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanObsoleteException;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.PortalBeanUpgrader;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileExtensionFilter;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

public class PortalBeanConversion implements Upgradable
{
	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.conversion.PortalBeanConversion.class, "com.ixrotia.conversion");
	
	/**
	 * Used when the system property portal.serialized_bean_dir is empty or whitespace-only.
	 */
	private final String defaultSerializedBeanPath = "c:/PortalServer/serializedPortalBeans/";
	/**
	 * Null until getSerializedBeanPath first runs; after that the cached value is returned without
	 * reading the system property again.
	 */
	private String serializedBeanPath;
	
	/**
	 * Constructor file name may be empty
	 */
	public PortalBeanConversion(String propsFile)
	{
		// An empty name falls back to Props.load() with no argument, so the no-argument
		// constructor, which passes "", loads the default properties.
		if (!StringUtils.isEmpty(propsFile))
			Props.load(propsFile);
		else
			Props.load();
	}

	/**
	 * Command line over ride from main()
	 */
	public PortalBeanConversion()
	{
		this("");
	}

	/**
	 *  @see com.ixrotia.sql.schema.conversions.Upgradable#upgrade(java.lang.String, java.lang.String)
	 */
	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException
	{
		try
		{
			// upgradeOnStartup runs before system initialization starts; a throw from either skips
			// the wait and reaches the outer catch, which returns false.
			PortalBeanUpgrader.upgradeOnStartup();

			com.ixrotia.system.SystemManager.startSystemInitialization("properties.txt");

			try
			{
				// A failed or interrupted wait is logged, and upgrade returns false.
				com.ixrotia.system.SystemManager.getSystemManager().waitForInitialization();
			}
			catch(Exception ex)
			{
				LOG.error("[PortalBeans]PortalBeanUpgrader.upgradeOnStartup",ex);
				return false;
			}

			try
			{
				// Waits five seconds after initialization has finished before reporting success.
				Thread.sleep(5000);
			}
			catch(Exception e)
			{
				// ignored because of this is the last operation and we're going to leave the upgrade method
			}
			return true;
		}
		catch (Exception e)
		{
			// False is also returned when upgradeOnStartup or startSystemInitialization throws.
			LOG.error("PortalBeanConversion failed", e);
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Runs on every exit, including both false returns above, so archives are redeployed
			// even after a failed initialization.
			DeploymentUtils.redeployArchivesContainFileSystemAssets();
		}
	}

	/**
	 *  @see com.ixrotia.sql.schema.conversions.Upgradable#setParameter(java.lang.String, java.lang.String)
	 */
	public void setParameter(String name, String value)
	{
		// Parameters are discarded; this conversion takes no settings.
		;
	}

	/**
	 * Imports the serialized (.ser) beans listed in the given directory.
	 * @param directory
	 */
	private void importBeansFromDirectory(String directory)
	{
		try
		{
			File theDir = new File(directory);
			if (!theDir.exists())
			{
				String errMsg = "bean directory not found: " + directory;
				LOG.error(errMsg);
				return;
			}

			// Only names ending in .ser are listed; File.list returns null when the path is not a
			// directory or an I/O error occurs, and that is handled the same as an empty result.
			String[] fileNames = theDir.list(new FileExtensionFilter(".ser"));
			if (fileNames == null || fileNames.length == 0)
			{
				String errMsg = "no beans found in directory: " + directory;
				LOG.warning(errMsg);
				return;
			}
			LOG.info("loading old PortalBeans from directory: [" + theDir + "]");

			for (int i = 0; i < fileNames.length; i++)
			{
				// Each listed name is joined to getSerializedBeanPath(), whose value ends in a
				// slash, e.g. "a.ser" becomes "c:/PortalServer/serializedPortalBeans/a.ser" by
				// default.
				String file = getSerializedBeanPath() + fileNames[i];
				try
				{
					// A failed import is logged and the loop moves on to the next file.
					PortalBeanManager.importBean(file);
				}
				catch (Exception e)
				{
					// ignore any exceptions in import - nothing to be done here
					LOG.error("cannot import bean: " + file);
					LOG.error(e.toString());
				}
			}
		}
		catch (Exception e)
		{
			LOG.error("importBeansFromDirectory() failed", e);
		}
	}

	/**
	 * Upgrades and saves every bean, removing the obsolete ones.
	 */
	private void upgradeBeans()
	{
		LOG.info("Beginning conversion to bring serialized beans up to version " + Installation.getVersion());

		// Descriptors are loaded before the first bean is upgraded.
		PortalBeanDescriptor.loadOrForceLoad();
		
		// The column is added only when the probe query fails, so a rerun against an already
		// converted table skips the ALTER.
		if (!columnExists("string_id", "PortalBeans"))
			addstring_idColumn();
		
		Enumeration e = PortalBeanManager.getBeans();
		while (e.hasMoreElements())
		{
			PortalBean portalBean = (PortalBean) e.nextElement();

			try
			{
				// The returned bean replaces the local variable so the upgraded one is saved; if
				// upgradeBean throws, portalBean still holds the original, which is what
				// removeBean receives.
				portalBean = PortalBeanManager.upgradeBean(portalBean);

				PortalBeanManager.saveBean(portalBean);
			}
			catch (PortalBeanObsoleteException ex)
			{
				LOG.error("deleting bean", ex);
				// delete portal beans that are obsolete
				try
				{
					// A failed removal is logged and the loop continues with the next bean.
					PortalBeanManager.removeBean(portalBean);
				}
				catch (PortalBeanPersistificationException pe)
				{
					LOG.error("cannot remove bean", pe);
				}
			}
			catch (PortalBeanPersistificationException pe)
			{
				LOG.error("cannot save bean", pe);
			}
			catch (PortalBeanException pe)
			{
				LOG.error("internal error during upgrade - skipped", pe);
			}
			catch (Exception ex)
			{
				LOG.error("unexpected internal error during upgrade - skipped", ex);
			}
		}
		
		// The unique index is created after the loop has processed every bean.
		makeString_idUnique();
		
		LOG.info("Conversion complete.");
	}

	/**
	 * 
	 * @return the serialized bean directory, ending with a slash
	 */
	private String getSerializedBeanPath()
	{
		if (this.serializedBeanPath == null)
		{
			// For example " /data/beans " is trimmed and becomes "/data/beans/"; empty or
			// whitespace-only values use the default path.
			String sbp = System.getProperty("portal.serialized_bean_dir");
			if (!StringUtils.isEmptyIgnoreWhitespace(sbp))
				serializedBeanPath = FileUtils.appendSlash(sbp.trim());
			else
				serializedBeanPath = defaultSerializedBeanPath;
		}
		return serializedBeanPath;
	}


	/**
	 * Checks if a column exists on the table
	 * @param columnName
	 * @param tableName
	 * @return true if the column can be selected
	 */
	private boolean columnExists(String columnName, String tableName)
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		boolean exists = false;
		try
		{
			con = PortalBeanDBManager.getDBConnection();
			// The WHERE 'a' = 'b' condition matches no rows, so the query only tests that the
			// column can be selected; for "string_id" and "PortalBeans" it reads SELECT string_id
			// FROM PortalBeans WHERE 'a' = 'b'.
			pStmt = con.prepareStatement(new StringBuffer().append("SELECT ").append(columnName).append(" FROM ").append(tableName).append(" WHERE 'a' = 'b'")
					.toString());
			pStmt.executeQuery();
			DBManagerUtils.closeStatement(pStmt);
			exists = true;
		}
		catch (SQLException e)
		{
			// If this was the reason for exception, then the column doesn't exist
			DBManagerUtils.closeStatement(pStmt);
		}

		try
		{
			// The connection is returned on both outcomes; any error while returning it is
			// discarded.
			PortalBeanDBManager.returnDBConnection(con);
		}
		catch (Exception e)
		{
		}
		return exists;
	}

	private void addstring_idColumn()
	{
		LOG.info("Adding 'string_id' column to PortalBeans table.");
		Connection con = null;
		Statement stmt = null;
		try
		{
			con = PortalBeanDBManager.getDBConnection();
			stmt = con.createStatement();
			// Existing rows get null in the new nullable VARCHAR(128) column.
			stmt.executeUpdate("ALTER TABLE PortalBeans ADD string_id VARCHAR(128) null");
		}
		catch (Exception e)
		{
			LOG.error("Error adding 'string_id' column to PortalBeans table.  Adding 'string_id' column FAILED!  Error: " + e.getMessage());
		}

		DBManagerUtils.closeStatement(stmt);

		try
		{
			PortalBeanDBManager.returnDBConnection(con);
		}
		catch (Exception e)
		{
		}
		LOG.info("'string_id' column added to PortalBeans table.");
	}
	
	private void makeString_idUnique()
	{
		LOG.info("Adding unique index on string_id table.");
		Connection con = null;
		Statement stmt = null;
		try
		{
			con = PortalBeanDBManager.getDBConnection();
			stmt = con.createStatement();
			// A failing CREATE, for example when the index already exists, is logged and the
			// method still returns normally.
			stmt.executeUpdate("CREATE UNIQUE INDEX PortalBeans_string_id ON PortalBeans (string_id)");
		}
		catch (Exception e)
		{
			LOG.error("Error adding unique index to PortalBeans (string_id) table!  Error: " + e.getMessage());
		}

		DBManagerUtils.closeStatement(stmt);

		try
		{
			PortalBeanDBManager.returnDBConnection(con);
		}
		catch (Exception e)
		{
		}
		LOG.info("'string_id' column in PortalBeans table made unique.");
	}
	

	

	/**
	 * Runs the conversion from the command line; the optional first
	 * argument names the properties file.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		String file = null;
		LogConfiguration.getInstance().setEcho(true);
		
		PortalBeanConversion pbc = null;
		// A blank first argument is handled like no argument, so the default properties are used.
		if (args.length > 0 && !StringUtils.isEmpty(args[0]))
			pbc = new PortalBeanConversion(args[0]);
		else
			pbc = new PortalBeanConversion();
		
		// The version strings are passed through but upgrade does not read them; the exit status
		// is 0 on success and 1 otherwise.
		if (pbc.upgrade("4.0", "3.0"))
			System.exit(0);
		else
			System.exit(1);
	}

}
