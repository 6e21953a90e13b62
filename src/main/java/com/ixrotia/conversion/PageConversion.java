/*
 * Converts stored page data from the serialized 3.x object model into relational tables,
 * optionally passing through an in-place 3.5 upgrade first. The main method or an external caller
 * invokes upgrade, which runs upgradeTo3_5 only when the source version is "3.0" and then always
 * runs upgradeTo7_0. That step first creates any missing tables, then converts Pages, then
 * PageModuleSets, then UserModuleSets, in that order. The phases share one map from each old page
 * ID to its new ID, and it is kept as properties of a MetaStore system folder. A rerun reloads
 * that map, so pages already recorded are skipped.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.Props;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.page.persist.PersistenceMap;
import com.ixrotia.page.persist.SerializedSQLMap;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements Upgradable, so a caller can drive it through upgrade(toversion, fromversion) and
 * setParameter as well as through main.
 */
public class PageConversion implements Upgradable
{
	/**
	 * Lazily filled cache of this class's Class object; because it is declared before LOG, it is
	 * still null when LOG is initialised, so classForName runs once during static initialisation.
	 */
	static Class conversionClass;
	private static final LogWrapper LOG = new LogWrapper(conversionClass == null ? (conversionClass = classForName("com.ixrotia.conversion.PageConversion")) : conversionClass, "com.ixrotia.conversion");

	/**
	 * Set only by the two-argument constructor; getConnection obtains its connection from
	 * UpgradeUtils rather than from this field.
	 */
	ConnectionPool pool;

	/**
	 * Name of the MetaStore system folder whose property names are old page IDs and whose values
	 * are the new IDs; whether this folder exists is what pageIDMappingExists reports.
	 */
	public static final String PAGEID_MAPPING_FOLDER_NAME = "3.5_to_4.0_pageID_mapping";
	
	/**
	 * Class objects filled on first use through classForName; pageModuleSetClass serves both the
	 * PageModuleSet loader and the two UserModuleSet loaders.
	 */
	static Class pageClass;
	static Class pageModuleSetClass;

	/**
	 * Standalone entry point: enables log echo, starts system initialisation and waits for it, and
	 * then runs the full upgrade from "3.0". Any exception from the wait is swallowed, so
	 * conversion starts even if initialisation reported a failure. The first argument, if present,
	 * is passed to the constructor as the property source; with no arguments the empty string
	 * selects the default Props.load().
	 */
	public static void main(String[] args) throws Exception
	{
		PageConversion pc = null;

		LogConfiguration.getInstance().setEcho(true);
		SystemManager.startSystemInitialization();
		try
		{
			SystemManager.getSystemManager().waitForInitialization();
		}
		catch (Exception e) {}
		pc = new PageConversion(args.length > 0 ? args[0] : "");
		LOG.info("[Conversion] PageConversion.main: upgrading pages...");
		// Passing "3.0" as the source version makes upgrade run the 3.5 step before the relational
		// conversion.
		pc.upgrade("4.0", "3.0");
		LOG.info("[Conversion] PageConversion.main: done upgrading pages; have a nice day (exiting).");
		// Ends the JVM with status 0 whether or not individual conversions logged errors, since
		// upgrade reports most problems through the log rather than by throwing.
		System.exit(0);
		return;
	}

	/**
	 * Loads properties before anything else, using the default source when str is empty and the
	 * given one otherwise, then keeps the supplied pool.
	 */
	public PageConversion(String str, ConnectionPool pool)
	{
		if (StringUtils.isEmpty(str))
		{
			Props.load();
		}
		else
		{
			Props.load(str);
		}
		this.pool = pool;
	}

	/**
	 * Same property loading as the two-argument constructor, but pool stays null.
	 */
	public PageConversion(String str)
	{
		if (StringUtils.isEmpty(str))
		{
			Props.load();
		}
		else
		{
			Props.load(str);
		}
	}

	/**
	 * Delegates with an empty string, which selects the default Props.load().
	 */
	public PageConversion()
	{
		this("");
	}

	/**
	 * toversion is not consulted; only a fromversion of exactly "3.0" adds the 3.5 step, and any
	 * other value goes straight to upgradeTo7_0. It returns true whenever it completes. Schema
	 * errors are caught and logged inside the steps, while an IllegalStateException from the
	 * MetaStore helpers propagates out of here unchanged.
	 */
	public boolean upgrade(String toversion, String fromversion) throws UpgradeException
	{
		if ("3.0".equals(fromversion))
			upgradeTo3_5();
		upgradeTo7_0();

		// give the database threads time to finish
		LOG.info("[Conversion] PageConversion.main: waiting for database threads to terminate...");
		try
		{
			Thread.currentThread();
			// A fixed five-second pause; if interrupted, the sleep ends early and the interrupt is
			// dropped without restoring the thread's interrupt flag.
			Thread.sleep(5000);
		}
		catch (InterruptedException e)
		{
		}
		return true;
	}

	/**
	 * Accepts any parameter name and value and ignores them.
	 */
	public void setParameter(String name, String value) {}
	
	/**
	 * Upgrades every serialized page in place by calling Page.upgradeTo3_5 on each. A null array
	 * from getAllPages3_5 covers both "nothing stored" and "load failed", and both end the method
	 * early with the same log line. Null entries are logged with their 1-based position and
	 * skipped, so one bad record does not stop the rest.
	 */
	void upgradeTo3_5()
	{
		LOG.info("[Conversion] PageConversion.upgradeTo3_5: upgrading pages to version 3.5...");
		Page[] pages = getAllPages3_5();
		int i;
		
		if (pages == null)
		{
			LOG.info("[Conversion] PageConversion.upgradeTo3_5: no 3.x pages to convert.");
			return;
		}

		LOG.info(new StringBuffer().append("[Conversion] PageConversion.upgradeTo3_5: found ").append(pages.length).append(" pages to convert").toString());

		for (i = 0; i < pages.length; i++)
		{
			Page page = pages[i];

			if (page == null)
			{
				LOG.error(new StringBuffer().append("[Conversion] PageConversion.upgradeTo3_5: page ").append(i + 1).append(" was null!").toString());
				continue;
			}
			LOG.info(new StringBuffer().append("[Conversion] PageConversion.upgradeTo3_5: upgrading page [").append(page.getID()).append("] (page ").append(i + 1).append(" of ").append(pages.length).append(")...").toString());
			page.upgradeTo3_5();
			LOG.info(new StringBuffer().append("[Conversion] PageConversion.upgradeTo3_5: finished upgrading page [").append(page.getID()).append("] (page ").append(i + 1).append(" of ").append(pages.length).append(").").toString());
		}
		LOG.info("[Conversion] PageConversion.upgradeTo3_5: finished upgrading pages to version 3.5.");
	}

	/**
	 * Runs schema creation before the data conversion. A schema failure is only logged inside
	 * convertDatabaseTo7_0, so convertDataModelTo7_0 still runs afterwards.
	 */
	void upgradeTo7_0()
	{
		LOG.info("[Conversion] PageConversion.upgradeTo7_0: upgrading pages to version 4.0...");
		convertDatabaseTo7_0();
		convertDataModelTo7_0();
		LOG.info("[Conversion] PageConversion.upgradeTo7_0: finished upgrading pages to version 4.0.");
	}


	/**
	 * Builds a text listing of the IDs of every loaded 3.5 Page, PageModuleSet and UserModuleSet.
	 * It reads the "page_id", "usergroup_id" and "user_id" keys of each object's ID hash, the same
	 * keys the conversion uses. A null result from any loader produces a "none found" line instead
	 * of a section.
	 */
	void test()
	{
		StringBuffer output = new StringBuffer(2000);
		Page[] pages;
		PageModuleSet[] pageModuleSets;
		UserModuleSet[] userModuleSets;
		int i;
		
		pages = getAllPages3_5();
		if (pages != null)
		{
			output.append("\n3.5 Pages:\n\n");
			for (i = 0; i < pages.length; i++)
				output.append("pageID [").append(pages[i].getID()).append("]\n");
		}
		else
		{
			output.append(">>> no Pages found in 3.5 data model!\n\n");
		}
		pageModuleSets = getAllPageModuleSets3_5();
		if (pageModuleSets != null)
		{
			output.append("\n3.5 PageModuleSets:\n\n");
			for (i = 0; i < pageModuleSets.length; i++)
			{
				Hashtable idHash = pageModuleSets[i].getIDHash();
				
				output.append("pageID [").append(idHash.get("page_id"));
				output.append("], groupID [").append(idHash.get("usergroup_id")).append("]\n");
			}
		}
		else
		{
			output.append(">>> no PageModuleSets found in 3.5 data model!\n\n");
		}
		userModuleSets = getAllUserModuleSets3_5();
		if (userModuleSets != null)
		{
			output.append("\n3.5 UserModuleSets:\n\n");
			for (i = 0; i < userModuleSets.length; i++)
			{
				Hashtable idHash = userModuleSets[i].getIDHash();
				
				output.append("pageID [").append(idHash.get("page_id"));
				output.append("], userID [").append(idHash.get("user_id")).append("]\n");
			}
		}
		else
		{
			output.append(">>> no UserModuleSets found in 3.5 data model!\n\n");
		}
	}

	/**
	 * Ensures nine tables exist, creating each one only when tableExists reports it missing. A
	 * rerun therefore creates nothing new and never changes an existing table's columns. Each
	 * table gets a unique index that serves as its key. The first SchemaBuilderException or
	 * SQLException stops the method, so the tables after the failing one are not created on that
	 * run. The error is logged, and the final "finished" line is skipped.
	 */
	void convertDatabaseTo7_0()
	{
		TableBuilder table = null;
		IndexBuilder index = null;

		LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: upgrading database...");
		SQLConnection db = null;
		try
		{
			LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: getting database connection...");
			// If obtaining the connection throws, db stays null and the finally block has nothing
			// to release.
			db = getSQLConnection();
			if (db.tableExists("Pages"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: Pages table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: Pages table not found, creating...");
				table = new TableBuilder(true);
				table.setName("Pages");
				table.addColumn(new Column("id", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("title", ColumnType.VARCHAR, 150, null, true, false));
				table.addColumn(new Column("description", ColumnType.VARCHAR, 300, null, false, false));
				table.addColumn(new Column("creatorID", ColumnType.VARCHAR, 100, null, false, false));
				table.addColumn(new Column("createdDate", ColumnType.TIMESTAMP, 0, null, true, false));
				// One row per page, keyed by the page id alone.
				index = new IndexBuilder("pages_pk", true);
				index.addColumn("id");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating Pages table.");
			}
			if (db.tableExists("PageLayouts"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PageLayouts table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PageLayouts table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PageLayouts");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("verticallyOriented", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("useRelativeWidths", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("useRelativeLayoutWidth", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("defaultCellWidth", ColumnType.INTEGER, 0, null, false, false));
				table.addColumn(new Column("lastUpdateTime", ColumnType.TIMESTAMP, 0, null, false, false));
				// At most one layout row per page.
				index = new IndexBuilder("pagelayouts_pk", true);
				index.addColumn("pageID");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PageLayouts table.");
			}
			if (db.tableExists("PLDividers"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PLDividers table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PLDividers table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PLDividers");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("dividerIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("width", ColumnType.INTEGER, 0, null, false, false));
				// Keyed by (pageID, dividerIndex): one width row for each divider position of a
				// page.
				index = new IndexBuilder("pldividers_pk", true);
				index.addColumn("pageID");
				index.addColumn("dividerIndex");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PLDividers table.");
			}
			if (db.tableExists("PLCells"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PLCells table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PLCells table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PLCells");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("dividerIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("cellIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("id", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("name", ColumnType.VARCHAR, 100, null, false, false));
				table.addColumn(new Column("width", ColumnType.INTEGER, 0, null, false, false));
				table.addColumn(new Column("maxModuleWidth", ColumnType.INTEGER, 0, null, false, false));
				// Cells are keyed by their position (page, divider, cell), and a second unique
				// index makes the cell id unique across all pages, not just within one.
				index = new IndexBuilder("plcells_pk", true);
				index.addColumn("pageID");
				index.addColumn("dividerIndex");
				index.addColumn("cellIndex");
				table.addIndex(index.makeIndex());
				index = new IndexBuilder("plcells_id_unique", true);
				index.addColumn("id");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PLCells table.");
			}
			if (db.tableExists("PageModuleSets"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PageModuleSets table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PageModuleSets table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PageModuleSets");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("pmsID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("lastModuleUpdate", ColumnType.TIMESTAMP, 0, null, false, false));
				table.addColumn(new Column("lastLayoutUpdate", ColumnType.TIMESTAMP, 0, null, false, false));
				table.addColumn(new Column("pageDisabled", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("pageLocked", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("updateUnlockedModules", ColumnType.CHAR, 1, null, false, false));
				// One row per module set of a page, keyed by (pageID, pmsID).
				index = new IndexBuilder("pagemodulesets_pk", true);
				index.addColumn("pageID");
				index.addColumn("pmsID");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PageModuleSets table.");
			}
			if (db.tableExists("PMSCells"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PMSCells table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PMSCells table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PMSCells");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("pmsID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("dividerIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("cellIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("locked", ColumnType.CHAR, 1, null, false, false));
				// One lock row per cell of each page module set; the key extends the
				// PageModuleSets key with the cell position.
				index = new IndexBuilder("pmscells_pk", true);
				index.addColumn("pageID");
				index.addColumn("pmsID");
				index.addColumn("dividerIndex");
				index.addColumn("cellIndex");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PMSCells table.");
			}
			if (db.tableExists("PMSModuleEntries"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PMSModuleEntries table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: PMSModuleEntries table not found, creating...");
				table = new TableBuilder(true);
				table.setName("PMSModuleEntries");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("pmsID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("dividerIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("cellIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("moduleID", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("ordering", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("locked", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("portletUID", ColumnType.VARCHAR, 255, null, true, false));	
				// The key ends in portletUID rather than moduleID or ordering, so one cell may
				// hold the same moduleID more than once, provided each entry has a different
				// portletUID.
				index = new IndexBuilder("pmsmoduleentries_pk", true);
				index.addColumn("pageID");
				index.addColumn("pmsID");
				index.addColumn("dividerIndex");
				index.addColumn("cellIndex");
				index.addColumn("portletUID");	
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating PMSModuleEntries table.");
			}
			if (db.tableExists("UserModuleSets"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: UserModuleSets table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: UserModuleSets table not found, creating...");
				table = new TableBuilder(true);
				table.setName("UserModuleSets");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("userID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("lastModuleUpdate", ColumnType.TIMESTAMP, 0, null, false, false));
				table.addColumn(new Column("lastLayoutUpdate", ColumnType.TIMESTAMP, 0, null, false, false));
				// One row per (page, user) pair.
				index = new IndexBuilder("usermodulesets_pk", true);
				index.addColumn("pageID");
				index.addColumn("userID");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating UserModuleSets table.");
			}
			if (db.tableExists("UMSModuleEntries"))
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: UMSModuleEntries table already exists");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: UMSModuleEntries table not found, creating...");
				table = new TableBuilder(true);
				table.setName("UMSModuleEntries");
				table.addColumn(new Column("pageID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("userID", ColumnType.VARCHAR, 255, null, true, false));
				table.addColumn(new Column("dividerIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("cellIndex", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("moduleID", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("ordering", ColumnType.INTEGER, 0, null, true, false));
				table.addColumn(new Column("minimized", ColumnType.CHAR, 1, null, false, false));
				table.addColumn(new Column("portletUID", ColumnType.VARCHAR, 255, null, true, false));
				// Same keying as PMSModuleEntries, with userID in place of pmsID, so per-user
				// entries in a cell are told apart by portletUID.
				index = new IndexBuilder("umsmoduleentries_pk", true);
				index.addColumn("pageID");
				index.addColumn("userID");
				index.addColumn("dividerIndex");
				index.addColumn("cellIndex");
				index.addColumn("portletUID");
				table.addIndex(index.makeIndex());
				db.createTable(table.buildTable());
				LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished creating UMSModuleEntries table.");
			}
		}
		catch (SchemaBuilderException sbe)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.convertDatabaseTo7_0: caught exception while upgrading database: ").append(sbe).toString());
			return;
		}
		catch (SQLException sqle)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.convertDatabaseTo7_0: caught exception while upgrading database: ").append(sqle).toString());
			return;
		}
		finally
		{
			// Releases the connection on success and on both caught failures.
			if (db != null)
				db.done();
		}
		LOG.info("[Conversion] PageConversion.convertDatabaseTo7_0: finished upgrading database.");
	}

	/**
	 * Converts the data in three ordered phases that share pageIDMap. Pages are converted first,
	 * and their old-to-new IDs are recorded and persisted. PageModuleSets are then matched to
	 * their new pages through the map. Finally, UserModuleSets are loaded per old page ID from the
	 * map and converted with their user entity and the full PageModuleSet array. Both later phases
	 * are skipped when no pages could be loaded.
	 */
	void convertDataModelTo7_0()
	{
		Page[] pages;
		PageModuleSet[] pageModuleSets;
		int i;
		Map pageIDMap = new HashMap();
		Hashtable idHash = null;
		String oldPageID = null;
		String newPageID = null;
		Integer oldUserID = null;
		
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: upgrading Pages to version 4.0...");
		pages = getAllPages3_5();
		if (pages != null)
		{
			LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: checking for pageID mapping record...");
			// When the folder exists, the stored map is loaded so that pages recorded by an
			// earlier run are skipped below; otherwise the map starts empty and every page is
			// converted.
			if (pageIDMappingExists())
			{
				pageIDMap = getPageIDMapping();
				LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: pageID mapping record found; proceeding with selective upgrade...");
			}
			else
			{
				LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: no pageID mapping record found; creating mapping record and proceeding with complete upgrade...");
			}
			LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: found ").append(pages.length).append(" 3.5 Pages to").append(" convert to 7.0").toString());
			for (i = 0; i < pages.length; i++)
			{
				Page page = pages[i];

				if (page == null)
				{
					LOG.error(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: Page ").append(i + 1).append(" was null!").toString());
					continue;
				}
				// The ID is captured before upgradeTo7_0 because the map pairs the ID from before
				// that call with the one read after it. For example, a page read as "A" that
				// reports "B" after upgrading is stored as A -> B.
				oldPageID = page.getID();
				// A page is treated as converted when its current ID is a key in the map; pages
				// converted in this run are added as they go, so a duplicate old ID later in the
				// array is skipped too.
				if (pageIDMap.get(page.getID()) != null)
				{
					LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: Page [").append(page.getID()).append("] (Page ").append(i + 1).append(" of ").append(pages.length).append(") has already been upgraded.").toString());
				}
				else
				{
					LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: upgrading Page [").append(page.getID()).append("] (Page ").append(i + 1).append(" of ").append(pages.length).append(")...").toString());
					page.upgradeTo7_0();
					pageIDMap.put(oldPageID, page.getID());
					UpgradeUtils.addObjectToSystemAdminSite(page);
					LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading Page [").append(page.getID()).append("] (Page ").append(i + 1).append(" of ").append(pages.length).append(").").toString());
				}
			}
			// The map is persisted once, after all pages, so entries from this run are written
			// only if the loop finishes. addPageIDMapping writes only keys not already stored.
			addPageIDMapping(pageIDMap);
		}
		else
		{
			LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: no 3.5 Pages to convert.");
		}
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading Pages to version 7.0.");
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: upgrading PageModuleSets to version 7.0...");
		// Loaded even when pages is null, although it is converted only when pages were loaded.
		pageModuleSets = getAllPageModuleSets3_5();
		if (pages == null)
		{
			LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: no 3.5 Pages were converted, so 3.5 PageModuleSets will not be converted.");
		}
		else if (pageModuleSets != null)
		{
			LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: found ").append(pageModuleSets.length).append(" PageModuleSets to convert").toString());
			for (i = 0; i < pageModuleSets.length; i++)
			{
				PageModuleSet pms = pageModuleSets[i];
				Page newPage = null;

				idHash = pms.getIDHash();
				oldPageID = (String) idHash.get("page_id");
				// Lookup goes from the set's stored old page ID to the new ID. It covers pages
				// converted in this run and any recorded by earlier runs, so every set on a mapped
				// page is passed to upgradeTo7_0 on each run.
				newPageID = (String) pageIDMap.get(oldPageID);
				if (newPageID != null)
					newPage = PageManager.getInstance().getPage(newPageID);
				LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: upgrading PageModuleSet (pageID [").append(oldPageID).append("], groupID [").append(idHash.get("usergroup_id")).append("]) (PageModuleSet ").append(i + 1).append(" of ").append(pageModuleSets.length).append(")...").toString());
				// newPage is null either when the old ID has no mapping or when PageManager cannot
				// find the new ID; both cases log an error and leave that set unconverted.
				if (newPage == null)
				{
					LOG.error(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: Page with 3.5 pageID [").append(oldPageID).append("] not found in 7.0 data model with pageID [").append(newPageID).append("]; unable").append(" to upgrade 3.5 PageModuleSet (pageID [").append(oldPageID).append("], groupID [").append(idHash.get("usergroup_id")).append("])!").toString());
				}
				else
				{
					pms.upgradeTo7_0(newPage);
					LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading PageModuleSet (pageID [").append(pms.getPageID()).append("], pmsID [").append(pms.getPageModuleSetID()).append("]) (PageModuleSet ").append(i + 1).append(" of ").append(pageModuleSets.length).append(").").toString());
				}
			}
		}
		else
		{
			LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: no 3.5 PageModuleSets to convert.");
		}
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading PageModuleSets to version 7.0.");
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: upgrading UserModuleSets to version 4.0...");
		if (pages == null)
		{
			LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: no 3.5 Pages were converted, so 3.5 UserModuleSets will not be converted.");
			return;
		}
		
		// Iterates the map rather than all stored UserModuleSets, so only sets whose page has a
		// recorded mapping are ever loaded and converted.
		Set entrySet = pageIDMap.entrySet();

		Iterator oldPageIDMappingIterator = entrySet.iterator();
    	
		while(oldPageIDMappingIterator.hasNext()) {
				
			Map.Entry mapping = (Map.Entry) oldPageIDMappingIterator.next();
			String oldID = (String) mapping.getKey();

			// A null result means no sets were found for this page or the load failed; both are
			// logged as "no sets" and the loop moves to the next page.
			UserModuleSet[] userModuleSets = getAllUserModuleSets3_5ForPage(oldID);
			if (userModuleSets == null)
			{
				LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: no 3.5 UserModuleSets to convert for page [").append(oldID).append("]").toString());
			}
			else
			{
				
				LOG.debug(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: found ").append(userModuleSets.length).append(" UserModuleSets to convert").toString());
				for (i = 0; i < userModuleSets.length; i++)
				{
					UserModuleSet ums = userModuleSets[i];
					Entity newUser;
					Page newPage;

					idHash = ums.getIDHash();
					// The per-page query filters on page_id, so oldPageID here equals oldID and
					// newPageID is the value of the current mapping entry.
					oldPageID = (String) idHash.get("page_id");
					newPageID = (String) pageIDMap.get(oldPageID);
					// The stored user_id must be an Integer; a value of any other type throws
					// ClassCastException here.
					oldUserID = (Integer) idHash.get("user_id");
					newUser = getUserEntity(oldUserID);
					// A set whose user cannot be resolved is skipped with a warning rather than an
					// error, and the remaining sets for the page still run.
					if (newUser == null)
					{
						LOG.warning(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: No user entity with 3.x userID [").append(oldUserID).append("] was found; unable to upgrade 3.5 UserModuleSet (pageID [").append(oldPageID).append("], userID [").append(oldUserID).append("])!").toString());
						continue;
					}
					newPage = null;
					if (newPageID != null)
						newPage = PageManager.getInstance().getPage(newPageID);
					LOG.debug(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: upgrading UserModuleSet (pageID [").append(oldPageID).append("], userID [").append(oldUserID).append("]) (UserModuleSet ").append(i + 1).append(" of ").append(userModuleSets.length).append(")...").toString());
					if (newPage == null)
					{
						LOG.error(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: Page with 3.5 pageID [").append(oldPageID).append("] not found in 7.0 data model with pageID [").append(newPageID).append("]; unable").append(" to upgrade 3.5 UserModuleSet (pageID [").append(oldPageID).append("], userID [").append(oldUserID).append("])!").toString());
						continue;
					}
					// Receives the whole PageModuleSet array loaded earlier, which is null when
					// none were loaded.
					ums.upgradeTo7_0(newPage, newUser, pageModuleSets);

				}
				LOG.info(new StringBuffer().append("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading UserModuleSets for page [").append(oldID).append("]").toString());
			}
		}
		LOG.info("[Conversion] PageConversion.convertDataModelTo7_0: finished upgrading UserModuleSets to version 7.0...");
	}

	/**
	 * Read-only check: returns false when the MetaStore, its system folder or the mapping folder
	 * is absent, and never creates anything.
	 */
	boolean pageIDMappingExists()
	{
		MetaStore ms = MetaStore.getDefaultMetaStore();

		if (ms == null)
			return false;
		MetaStoreFolder systemFolder = ms.getSystemFolder();

		if (systemFolder == null)
			return false;
		return (systemFolder.getFolder(PAGEID_MAPPING_FOLDER_NAME)) != null;
	}

	/**
	 * Merges map into the stored mapping without overwriting. Each key is written only when the
	 * stored mapping has no value for it. For example, with {A -> B} stored and {A -> B, C -> D}
	 * passed in, only C -> D is written. Throws IllegalStateException when the MetaStore or its
	 * system folder is unavailable, or when the folder can neither be found nor created.
	 */
	void addPageIDMapping(Map map)
	{
		// Read before the null checks below, so a missing MetaStore or system folder surfaces
		// first as getPageIDMapping's own IllegalStateException.
		Map oldMap = getPageIDMapping();
		MetaStore ms = MetaStore.getDefaultMetaStore();
		MetaStoreFolder systemFolder = null;
		MetaStoreFolder mapFolder = null;
		String oldID = null;
		
		if (ms == null)
			throw new IllegalStateException("[Conversion] PageConversion.addPageIDMapping: unable to access MetaStore!");
		systemFolder = ms.getSystemFolder();
		if (systemFolder == null)
			throw new IllegalStateException("[Conversion] PageConversion.addPageIDMapping: unable to get MetaStore system folder!");
		// Unlike the one-argument getFolder used elsewhere, this call is expected to return or
		// create the folder; a null result is treated as fatal.
		mapFolder = systemFolder.getFolder(PAGEID_MAPPING_FOLDER_NAME, true);
		if (mapFolder == null)
			throw new IllegalStateException("[Conversion] PageConversion.addPageIDMapping: unable to get or create map folder from/within MetaStore system folder!");
		for (Iterator keys = map.keySet().iterator(); keys.hasNext(); )
		{
			oldID = (String) keys.next();
			if (oldMap.get(oldID) == null)
			{
				mapFolder.setProperty(oldID, (String) map.get(oldID));
				LOG.info(new StringBuffer().append("[Conversion] PageConversion.addPageIDMapping: adding mapping: [").append(oldID).append(" -> ").append(map.get(oldID)).append("]").toString());
			}
		}
	}

	/**
	 * Rebuilds the mapping from the folder's properties, with each property name as the old ID and
	 * its value as the new ID. Returns an empty map when the folder is absent or has no
	 * properties. Unlike pageIDMappingExists, it throws IllegalStateException when the MetaStore
	 * or system folder is missing.
	 */
	Map getPageIDMapping()
	{
		MetaStore ms = MetaStore.getDefaultMetaStore();
		MetaStoreFolder systemFolder = null;
		MetaStoreFolder mapFolder = null;
		Map map = new HashMap();
		
		if (ms == null)
			throw new IllegalStateException("[Conversion] PageConversion.getPageIDMapping: unable to access MetaStore!");
		systemFolder = ms.getSystemFolder();
		if (systemFolder == null)
			throw new IllegalStateException("[Conversion] PageConversion.getPageIDMapping: unable to get MetaStore system folder!");
		mapFolder = systemFolder.getFolder(PAGEID_MAPPING_FOLDER_NAME);
		if (mapFolder != null)
		{
			String[] oldIDs = mapFolder.getProperties();
			if (oldIDs != null)
			{
				for (int i = 0; i < oldIDs.length; i++)
				{
					map.put(oldIDs[i], mapFolder.getProperty(oldIDs[i]));
				}
				return map;
			}
		}
		return map;
	}
	
	/**
	 * Loads Page objects through a SerializedSQLMap named "Page", passing no criteria table. This
	 * contrasts with getAllUserModuleSets3_5ForPage, which passes a page_id filter. Returns null
	 * both when the load yields null and when a MapException is caught, so callers cannot tell
	 * failure from an empty store.
	 */
	Page[] getAllPages3_5()
	{
		PersistenceMap map;
		Mappable[] loaded;
		Page[] pages;

		try
		{
			map = new SerializedSQLMap(pageClass == null ? (pageClass = classForName("com.ixrotia.page.Page")) : pageClass, "Page");
			if (map == null)
			{
				LOG.error("[Conversion] PageConversion.getAllPages3_5: unable to get map for Pages!");
				return null;
			}
			loaded = map.loadMany(null);
			if (loaded == null)
				return null;
			
			pages = new Page[loaded.length];
			// Copies the Mappable array into a Page array. System.arraycopy throws
			// ArrayStoreException if any loaded element is not a Page.
			System.arraycopy(loaded, 0, pages, 0, loaded.length);
			return pages;
		}
		catch (MapException e)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.getAllPages3_5: caught exception while retrieving all Pages from 3.5 data model: ").append(e).toString());
			return null;
		}
	}

	/**
	 * Same loading pattern as getAllPages3_5, using the PageModuleSet class and the name
	 * "PageModuleSet", with the same null-on-failure rule.
	 */
	PageModuleSet[] getAllPageModuleSets3_5()
	{
		PersistenceMap map;
		Mappable[] loaded;
		PageModuleSet[] pageModuleSets;

		try
		{
			map = new SerializedSQLMap(pageModuleSetClass == null ? (pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")) : pageModuleSetClass, "PageModuleSet");
			if (map == null)
			{
				LOG.error("[Conversion] PageConversion.getAllPageModuleSets3_5: unable to get map for PageModuleSets!");
				return null;
			}
			loaded = map.loadMany(null);
			if (loaded == null)
				return null;
			pageModuleSets = new PageModuleSet[loaded.length];
			System.arraycopy(loaded, 0, pageModuleSets, 0, loaded.length);
			return pageModuleSets;
		}
		catch (MapException e)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.getAllPageModuleSets3_5: caught exception while retrieving all PageModuleSets from 3.5 data model: ").append(e).toString());
			return null;
		}
	}

	/**
	 * Built from the PageModuleSet class with the name "UserModuleSet" and no criteria. The copy
	 * into a UserModuleSet array requires every loaded element to be a UserModuleSet, or
	 * System.arraycopy throws ArrayStoreException.
	 */
	UserModuleSet[] getAllUserModuleSets3_5()
	{
		PersistenceMap map;
		Mappable[] loaded;
		UserModuleSet[] userModuleSets;

		try
		{
			map = new SerializedSQLMap(pageModuleSetClass == null ? (pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")) : pageModuleSetClass, "UserModuleSet");
			if (map == null)
			{
				LOG.error("[Conversion] PageConversion.getAllUserModuleSets3_5: unable to get map for UserModuleSet!");
				return null;
			}
			loaded = map.loadMany(null);
			if (loaded == null)
				return null;
			userModuleSets = new UserModuleSet[loaded.length];
			System.arraycopy(loaded, 0, userModuleSets, 0, loaded.length);
			return userModuleSets;
		}
		catch (MapException e)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.getAllUserModuleSets3_5: caught exception while retrieving all UserModuleSet from 3.5 data model: ").append(e).toString());
			return null;
		}
	}

	/**
	 * Same map as getAllUserModuleSets3_5, but loadMany receives a table holding only page_id, so
	 * just the sets stored for that old page ID are returned. Hashtable rejects null values, so a
	 * null oldID throws NullPointerException at the put, outside the MapException handler.
	 */
	UserModuleSet[] getAllUserModuleSets3_5ForPage(String oldID)
	{
		PersistenceMap map;
		Mappable[] loaded;
		UserModuleSet[] userModuleSets;

		try
		{
			map = new SerializedSQLMap(pageModuleSetClass == null ? (pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")) : pageModuleSetClass, "UserModuleSet");
			if (map == null)
			{
				LOG.error(new StringBuffer().append("[Conversion] PageConversion.getAllUserModuleSets3_5: unable to get map for UserModuleSet for Page: [").append(oldID).append("]").toString());
				return null;
			}
	
			Hashtable valueTable = new Hashtable();
			valueTable.put("page_id", oldID);
			loaded = map.loadMany(valueTable);
			if (loaded == null)
				return null;
			userModuleSets = new UserModuleSet[loaded.length];
			System.arraycopy(loaded, 0, userModuleSets, 0, loaded.length);
			return userModuleSets;
		}
		catch (MapException e)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.getAllUserModuleSets3_5: caught exception while retrieving all UserModuleSet from 3.5 data model: ").append(e).toString());
			return null;
		}
	}

	/**
	 * Resolves a 3.x user ID to a user entity. It first looks the ID up among standard users by
	 * their "id" property. Only if that lookup throws EntityManagementException does it fall back
	 * to the guest user, which is returned only when its own "id" equals oldUserID. A standard
	 * lookup that simply returns null gives null without trying the guest. A
	 * PropertyNotFoundException in the fallback also yields null.
	 */
	Entity getUserEntity(Integer oldUserID)
	{
		Entity user = null;
		EntityManager em = null;
		EntityType userEntityType = null;

		try
		{
			em = EntityManager.getEntityManager("epi:user.standard");
			userEntityType = em.getEntityType("epi:user.standard");
			user = em.getEntity(userEntityType, "id", oldUserID);
		}
		catch (EntityManagementException e)
		{
			try
			{
				em = EntityManager.getEntityManager("epi:user.guest");
				userEntityType = em.getEntityType("epi:user.guest");
				user = EntityUtils.getGuestUser();
				
				Integer guestID = (Integer) user.getProperty("id");
				
				// Integer.equals compares values, so a guest whose ID equals oldUserID matches
				// even when the two are different Integer objects.
				if (!guestID.equals(oldUserID))
					user = null;
			}
			catch (PropertyNotFoundException e1)
			{
				user = null;
				if (e1.getMessage().indexOf("epi:user.guest") != -1)
				{
					// a missing guest user is tolerated
				}
			}
		}
		return user;
	}

	/**
	 * Takes the connection registered under "page" from UpgradeUtils. Any exception is logged and
	 * turned into null, which getSQLConnection passes on unchanged.
	 */
	Connection getConnection()
	{
		try
		{
			return UpgradeUtils.getSpecificConnection("page");
		}
		catch (Exception e)
		{
			LOG.error(new StringBuffer().append("[Conversion] PageConversion.getConnection: caught exception trying to get connection from pool: ").append(e).toString());
			return null;
		}
	}

	void returnConnection(Connection c, Exception e) {}

	SQLConnection getSQLConnection() throws SQLException
	{
		return SQLConnectionManager.getSQLConnection(getConnection());
	}

	/**
	 * Wraps Class.forName so that a missing class becomes a NoClassDefFoundError, an unchecked
	 * error. This lets the static field initialisers and loader expressions above call it without
	 * handling ClassNotFoundException.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
