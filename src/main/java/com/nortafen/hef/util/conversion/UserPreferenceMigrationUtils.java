/*
 * Provides a portal module that moves stored user preferences from old portal beans and pages to
 * new ones. Each view takes a property file name from the request or session, then loads page
 * definitions from an XML config file, the current pages, and the bean rows from the default
 * database, splitting the beans into old and new by id range. The submitted form becomes two maps,
 * old bean id to new bean id and old page id to new page title, which migratePreferences applies
 * to every user's folder tree in the metastore. The rendering methods build the form whose hidden
 * ids, check boxes and selects produce those maps on the next submit.
 */
package com.nortafen.hef.util.conversion;

import com.ixrotia.common.Props;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.utils.PortalUtils;
import com.nortafen.hef.util.logging.RawFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.StringElement;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class UserPreferenceMigrationUtils extends HPPModule
{
	/**
	 * Static, so every instance shares it. It is set once by initiateLogger, and every later
	 * method logs through it, so doView must run initiateLogger before them.
	 */
	private static Logger logger = null;
	public String FORM_ELEMENT_NAME;

	public String PROPERTY_FILE_DIRECTORY = getQName("Property_File_Directory");
	/**
	 * Static and shared by all instances.
	 */
	private static StringBuffer comment = new StringBuffer();
	private static final String moduleComment = "<b>\nPlease make selection from the module dropdown boxes to migrate the user preferences.<br></b>";
	private static final String pageComment = "<b>\nPlease make selection from the page dropdown boxes to convert the target page.<br></b>";

	protected static String defaultDriverPropertyName = "default.db.driver";
	protected static String defaultDBURLPropertyName = "default.db.url";
	protected static String defaultDBUserPropertyName = "default.db.user";
	protected static String defaultDBPasswordPropertyName = "default.db.password";

	private String epicPropertyFileName;
	private String dbDriver = null;
	private String dbURL = null;
	private String dbUser = null;
	private String dbPass = null;

	/**
	 * Filled by retrievePortalBeans from rows with ids 1 to 9999; newBeans takes ids above 10000.
	 * A row with id 0, a negative id or exactly 10000 lands in neither list.
	 */
	private Vector oldBeans;
	private Vector newBeans;
	/**
	 * Page definitions from the XML config; getNewPageSelections uses their id and match name to
	 * preselect a new page.
	 */
	private PortalPage[] mPages;
	private Vector newPages;

	private String style = "border-width:0px 0px 1px 0px; border-style: solid; border-color: #000000;";

	private final String PROPERTY_FILE_DIRECTORY_SESSION_NAME = getQName("Property_File_Directory");
	public static final String MIGRATE = "Migrate";
	/**
	 * Set to "disabled" by createPortalPageHtmlTable when no old pages could be read; nothing in
	 * this class sets it back to empty.
	 */
	public String disableMigrate = "";
	public final String MODULE_CHECK_BOX = getQName("ModuleCheckBox");
	public final String PAGE_CHECK_BOX = getQName("PageCheckBox");

	/**
	 * Old bean id mapped to new bean id, both as form strings. It is rebuilt empty by
	 * processRequest on every view, so it holds entries only for a request carrying Migrate=YES.
	 */
	HashMap beanMap;
	/**
	 * Old page id mapped to the chosen new page title, because the new page select uses page
	 * titles as option values.
	 */
	HashMap pageMap;

	/*
	 * The UserPreferenceMigrationUtils constructor. This constructor will create a
	 * new module utility. @param bean The portal module bean. @param the portal
	 * page context.
	 */
	public UserPreferenceMigrationUtils(PortalModuleBean bean,
			PortalPageContext context, String jspFilename)
	{
		super(bean, context, jspFilename);
	}

	/*
	 * Loads the old and new pages and beans, processes the request and
	 * migrates the user preferences. @param request client request objects.
	 * @param response server response object. @throws PortalModuleException
	 * throw the PortalModuleException
	 */
	public void doView(HttpServletRequest request,
			HttpServletResponse response) throws PortalModuleException
	{
		// A file name in the request takes priority; the session copy stored on an earlier view is
		// the fallback, so the form need not resend it.
		epicPropertyFileName = request.getParameter(PROPERTY_FILE_DIRECTORY);
		if (epicPropertyFileName == null || epicPropertyFileName.trim().equals(""))
		{
			epicPropertyFileName = (String) getSessionValue(PROPERTY_FILE_DIRECTORY_SESSION_NAME);

		}
		FORM_ELEMENT_NAME = getQName("User_Preferences_Migration_form");
		// With no file name from either source nothing is loaded, and the page table later shows
		// the prompt for the file name.
		if (epicPropertyFileName != null && !epicPropertyFileName.trim().equals(""))
		{
			// Must come before every step below, since they log through the static logger.
			initiateLogger();
			putSessionValue(PROPERTY_FILE_DIRECTORY_SESSION_NAME,
					epicPropertyFileName);
			mPages = getPagesFromXML("page.xml");

			newPages = getAllPages();

			// Step order matters: the two maps from processRequest are read by migratePreferences,
			// and retrievePortalBeans loads the default database settings before getOldPages later
			// switches them to the entered file.
			retrievePortalBeans();
			processRequest(request);
			migratePreferences();

		}
	}

	private void processRequest(HttpServletRequest request)
	{

		// Both maps are reset before this check, so a view without Migrate=YES leaves them empty
		// and migratePreferences then only runs its census step.
		String migrate = request.getParameter(MIGRATE);
		beanMap = new HashMap();
		pageMap = new HashMap();
		if (migrate != null && migrate.trim().equals("YES"))
		{
			// Each check box carries its row index as its value, while the hidden old ids and the
			// new selects arrive as parallel arrays in row order. For rows 0 to 2 with rows 0 and
			// 2 checked, mdChkBx is {"0","2"}, mapping oldMd_Id[0] to newMd_Id[0] and oldMd_Id[2]
			// to newMd_Id[2].
			String mdChkBx[] = request.getParameterValues(getNamespace()
					+ "ModuleCheckBox");

			if (mdChkBx != null && mdChkBx.length > 0)
			{
				String oldMd_Id[] = request.getParameterValues(getNamespace()
						+ "old_bean_id");
				String newMd_Id[] = request.getParameterValues(getNamespace()
						+ "SelectedNewModule");
				// The arrays must be the same length for the indexes to pair rows; otherwise no
				// module mapping is made at all.
				if (oldMd_Id != null && newMd_Id != null
						&& newMd_Id.length == oldMd_Id.length)
				{

					for (int i = 0; i < mdChkBx.length; i++)
					{
						int index = Integer.parseInt(mdChkBx[i].trim());
						// Rows left on the empty "Select Module" placeholder are skipped. A
						// repeated old id keeps the value of the later checked row.
						if (oldMd_Id[index] != null
								&& !oldMd_Id[index].trim().equals("") && newMd_Id[index] != null
								&& !newMd_Id[index].trim().equals(""))
						{
							beanMap.put(oldMd_Id[index], newMd_Id[index]);
						}
					}
				}

			}

			// Works the same way as the module block, pairing old page ids with selected new page
			// titles by row index.
			String pgChkBx[] = request.getParameterValues(getNamespace()
					+ "PageCheckBox");

			if (pgChkBx != null && pgChkBx.length > 0)
			{
				String oldPg_Id[] = request.getParameterValues(getNamespace()
						+ "old_page_id");
				String newPg_Id[] = request.getParameterValues(getNamespace()
						+ "SelectedNewPage");
				if (oldPg_Id != null && newPg_Id != null
						&& newPg_Id.length == oldPg_Id.length)
				{

					for (int i = 0; i < pgChkBx.length; i++)
					{
						int index = Integer.parseInt(pgChkBx[i].trim());
						if (oldPg_Id[index] != null
								&& !oldPg_Id[index].trim().equals("") && newPg_Id[index] != null
								&& !newPg_Id[index].trim().equals(""))
						{
							pageMap.put(oldPg_Id[index], newPg_Id[index]);
						}
					}
				}

			}
		}
	}

	/*
	 * Gets the old ixrotia property file name. @return the property file
	 * name.
	 */
	public String getPropertyFileName()
	{
		return epicPropertyFileName;
	}

	/*
	 * Sets the old ixrotia property file name. @param propertyFileName the
	 * property file name.
	 */
	public void setPropertyFileName(String propertyFileName)
	{
		epicPropertyFileName = propertyFileName;
	}

	/**
	 * Builds the module section: a caption row, a header with check-all and uncheck-all images,
	 * then one row per old bean. Returns a table with no rows when there are no old beans.
	 */
	public Table createPortalBeanHtmlTable()
	{

		Table table = new Table();
		table.setAlign("left");
		table.setBorder(0);

		if (oldBeans != null && oldBeans.size() > 0)
		{
			TR tr0 = new TR();

			// Four-column layout: an empty cell, the check box, the old title with its hidden id,
			// and the new module select.
			TD td = new TD(moduleComment);

			td.setAlign("center");
			td.setColSpan(4);
			tr0.addElement(td);
			table.addElement(tr0);

			// table header
			TR thr = new TR();

			TH th0 = new TH();

			TH th1 = new TH();
			IMG imgChk = new IMG();
			imgChk.setSrc("\\portal\\images\\nortafen\\general\\gen_check.gif");
			imgChk.setOnClick("javascript:checkAll('" + MODULE_CHECK_BOX
					+ "', true)");
			imgChk.setAlt("Check all modules to migrate");

			IMG imgUnchk = new IMG();
			imgUnchk
					.setSrc("\\portal\\images\\nortafen\\general\\gen_notcheck.gif");
			imgUnchk.setOnClick("javascript:checkAll('" + MODULE_CHECK_BOX
					+ "', false)");
			imgUnchk.setAlt("Uncheck all module checkboxes");

			th1.addElement(imgChk);
			th1.addElement(imgUnchk);
			th1.addElement("&nbsp;Check Module");
			th1.setAlign("center");
			th1.setStyle(style);

			TH th21 = new TH("Old Modules");
			th21.setAlign("left");
			th21.setStyle(style);

			TH th31 = new TH("New Modules");
			th31.setAlign("left");
			th31.setStyle(style);

			thr.addElement(th0);
			thr.addElement(th1);
			thr.addElement(th21);
			thr.addElement(th31);

			table.addElement(thr);

			for (int i = 0; i < oldBeans.size(); i++)
			{
				// create a table row detail
				TR tr5 = new TR();

				TD td0 = new TD();

				TD td11 = new TD();
				Input checkBox = new Input();
				checkBox.setType("CHECKBOX");
				// The row index as value is what processRequest uses to find this row's hidden id
				// and select value in the parallel arrays.
				checkBox.setValue(i);
				checkBox.setName(MODULE_CHECK_BOX);
				checkBox.setChecked(false);
				td11.addElement(checkBox);

				MyPortalBean pb = (MyPortalBean) oldBeans.get(i);
				TD td21 = new TD();
				StringElement oldbeantitle = new StringElement(pb.getTitle());
				Input oldbeanid = new Input();
				oldbeanid.setType("HIDDEN");
				// Emitted once per row in the same order as the selects, so the submitted arrays
				// line up by index.
				oldbeanid.setName(getNamespace() + "old_bean_id");
				oldbeanid.setValue(pb.getId());
				td21.addElement(oldbeantitle);
				td21.addElement(oldbeanid);

				TD td31 = new TD();
				td31.addElement(getNewModuleSelections(pb.getTitle()));

				tr5.addElement(td0);
				tr5.addElement(td11);
				tr5.addElement(td21);
				tr5.addElement(td31);
				table.addElement(tr5);
			}
		}
		return table;
	}

	/**
	 * Appends the page section to the module table. If no old pages could be read, it instead
	 * appends a file name prompt and disables migration.
	 */
	public Table createPortalPageHtmlTable()
	{

		// Opens a connection with the settings from the entered file, so the database fields now
		// point at that file's database. The result is null with no file name and empty when no
		// connection or rows were found; both lead to the prompt.
		PortalPage[] ppages = getOldPages();

		Table table = createPortalBeanHtmlTable();

		if (ppages != null && ppages.length > 0)
		{
			TR tr_space = new TR();
			TD td_space = new TD("&nbsp;&nbsp;");
			td_space.setAlign("center");
			td_space.setColSpan(4);
			tr_space.addElement(td_space);
			table.addElement(tr_space);

			TR tr_title = new TR();
			TD td_title = new TD(pageComment);
			td_title.setAlign("center");
			td_title.setColSpan(4);
			tr_title.addElement(td_title);
			table.addElement(tr_title);

			TR thr = new TR();

			TH th0 = new TH();

			TH th1 = new TH();
			IMG imgChk = new IMG();
			imgChk.setSrc("\\portal\\images\\nortafen\\general\\gen_check.gif");
			imgChk.setOnClick("javascript:checkAll('" + PAGE_CHECK_BOX
					+ "', true)");
			imgChk.setAlt("Check all pages to migrate");

			IMG imgUnchk = new IMG();
			imgUnchk
					.setSrc("\\portal\\images\\nortafen\\general\\gen_notcheck.gif");
			imgUnchk.setOnClick("javascript:checkAll('" + PAGE_CHECK_BOX
					+ "', false)");
			imgUnchk.setAlt("Uncheck all page checkboxes");

			th1.addElement(imgChk);
			th1.addElement(imgUnchk);
			th1.addElement("&nbsp;Check Page");
			th1.setAlign("center");
			th1.setStyle(style);

			TH th21 = new TH("Old Page IDs");
			th21.setAlign("left");
			th21.setStyle(style);

			TH th31 = new TH("New Pages");
			th31.setAlign("left");
			th31.setStyle(style);

			thr.addElement(th0);
			thr.addElement(th1);
			thr.addElement(th21);
			thr.addElement(th31);

			table.addElement(thr);
			for (int i = 0; i < ppages.length; i++)
			{
				// create a table row detail
				TR tr6 = new TR();

				TD td0 = new TD();

				TD td11 = new TD();
				Input checkBox = new Input();
				checkBox.setType("CHECKBOX");
				checkBox.setValue(i);
				checkBox.setName(PAGE_CHECK_BOX);
				checkBox.setChecked(false);
				td11.addElement(checkBox);

				TD td21 = new TD();
				StringElement oldpageid = new StringElement(ppages[i].getId());
				Input old_page_id = new Input();
				old_page_id.setType("HIDDEN");
				old_page_id.setName(getNamespace() + "old_page_id");
				old_page_id.setValue(ppages[i].getId());
				td21.addElement(oldpageid);
				td21.addElement(old_page_id);

				TD td31 = new TD();
				td31.addElement(getNewPageSelections(ppages[i].getId()));

				tr6.addElement(td0);
				tr6.addElement(td11);
				tr6.addElement(td21);
				tr6.addElement(td31);
				table.addElement(tr6);
			}
		}
		else
		{
			TR tr0 = new TR();
			TD td0 = new TD();
			StringElement lbl;
			// A file name that is set but yielded no pages is reported as invalid; it is
			// HTML-escaped because it comes from the request.
			if (epicPropertyFileName != null && !epicPropertyFileName.trim().equals(""))
			{
				lbl = new StringElement("The file name you entered "
						+ PortalUtils.escapeForHTML(epicPropertyFileName)
						+ " is not valid. Please try it again ");
			}
			else
			{
				lbl = new StringElement(
						"Please fill in old ixrotia property file name (include whole directory) and click Get button ");
			}
			Input txtBx = new Input();
			txtBx.setType("TEXT");
			txtBx.setName(PROPERTY_FILE_DIRECTORY);
			txtBx.setSize(30);
			td0.addElement(lbl);
			td0.addElement(txtBx);

			TD td11 = new TD();
			Input btnGet = new Input();
			btnGet.setType("BUTTON");
			btnGet.setValue("Get");
			btnGet.setOnClick("javascript:getDir()");
			td11.addElement(btnGet);
			tr0.addElement(td0);
			tr0.addElement(td11);

			table.addElement(tr0);
			disableMigrate = "disabled";
		}
		return table;
	}

	/**
	 * Lists every new bean as an option valued by its id after an empty placeholder. A bean whose
	 * trimmed title matches the old title, ignoring case, is preselected; for example, old
	 * "Census" preselects new "census ".
	 */
	private Select getNewModuleSelections(String title)
	{
		Select select = new Select(getNamespace() + "SelectedNewModule");
		if (newBeans != null && newBeans.size() > 0)
		{
			Option opt = new Option("");
			opt.addElement("Select Module");
			select.addElement(opt);

			for (int i = 0; i < newBeans.size(); i++)
			{
				MyPortalBean pb = (MyPortalBean) newBeans.get(i);
				Option option1 = new Option(String.valueOf(pb.getId()));
				option1.addElement(pb.getTitle());
				// Calls getTitle on each new bean, which retrievePortalBeans fills from string_id
				// when the title is blank.
				if (title != null
						&& title.trim().equalsIgnoreCase(pb.getTitle().trim()))
				{
					option1.setSelected(true);
				}
				select.addElement(option1);
			}
		}
		return select;
	}

	/**
	 * Lists every current page, valued and labelled by its title. A page is preselected when an
	 * XML definition has the same id as this old page and a defaultmatch equal to the page title:
	 * for example, old id "home" with defaultmatch "Home" preselects the page titled "Home".
	 */
	private Select getNewPageSelections(String id)
	{
		Select select = new Select(getNamespace() + "SelectedNewPage");
		if (newPages != null && newPages.size() > 0)
		{
			Option opt = new Option("");
			opt.addElement("Select Page");
			select.addElement(opt);

			for (int i = 0; i < newPages.size(); i++)
			{
				Page pp = (Page) newPages.get(i);
				Option option1 = new Option(pp.getTitle());
				option1.addElement(pp.getTitle());
				if (mPages != null && mPages.length > 0)
				{
					for (int j = 0; j < mPages.length; j++)
					{
						if (id.equals(mPages[j].getId())
								&& mPages[j].getMatchName().equals(pp.getTitle()))
						{
							option1.setSelected(true);
						}
					}
				}
				select.addElement(option1);
			}
		}
		return select;
	}

	private void retrievePortalBeans()
	{
		// A null file name makes getJDBCProperties read the default settings from Props, not from
		// the entered file.
		getJDBCProperties(null);
		Connection conn = getConnection();
		// Without a connection both bean lists stay as they were, possibly null, and the module
		// section renders empty.
		if (conn == null)
		{
			return;
		}
		try
		{
			Statement statement = conn.createStatement();

			ResultSet rs = statement.executeQuery("select id, string_id, title, created_date from PortalBeans order by title");
			oldBeans = new Vector();
			newBeans = new Vector();

			while (rs.next())
			{
				int id = rs.getInt("id");
				String s_id = rs.getString("string_id");
				String title = rs.getString("title");
				Date c_date = rs.getDate("created_date");
				// Blank titles fall back to string_id so the row still has text to show and to
				// match on.
				if ((title == null || title.trim().equals("")) && s_id != null)
				{
					title = s_id;
				}
				MyPortalBean pb = new MyPortalBean(id, s_id, title, c_date);

				// The id range alone decides old versus new; the new range begins above 10000.
				if (id > 0 && id < 10000)
				{
					oldBeans.add(pb);
				}
				else if (id > 10000)
				{
					newBeans.add(pb);
				}
			}
		}
		catch (SQLException ex)
		{

			logger
					.log(
							Level.SEVERE,
							"SQLException has been caught in UserPreferenceMigrationUtils retrievePortalBeans() method "
									+ ex.getLocalizedMessage());
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException ex)
			{
				logger.log(Level.SEVERE, "Cannot close Connection.");
			}
		}
	}

	/**
	 * Walks users, then each user's beans folder, then each bean folder named by a bean id. A
	 * mapped old bean gets a sibling folder named by the new id, with its data and sub-folders
	 * copied across and page targets rewritten; the old folder is left in place. Afterwards each
	 * shared census selection folder gets facility-specific copies of its defaults.
	 */
	public void migratePreferences()
	{

		MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();

		// Convert user preferences
		if (root != null)
		{
			// get the user folder
			MetaStoreFolder user = root.getFolder("users");
			if (user != null)
			{
				// get all user's folder for preferences
				MetaStoreFolder[] userFolders = user.getChildFolders();
				String user_name = user.getName();
				if (userFolders != null && userFolders.length > 0)
				{
					for (int i = 0; i < userFolders.length; i++)
					{
						user_name = userFolders[i].getName();
						// get beans folder for each user
						MetaStoreFolder beansFolder = userFolders[i]
								.getFolder("beans");
						if (beansFolder != null)
						{
							// get beans for each user
							MetaStoreFolder[] beanFolders = beansFolder
									.getChildFolders();
							if (beanFolders != null && beanFolders.length > 0)
							{
								// for each beansFolder iterate all beans
								// preferences
								boolean firstFolder = true;
								for (int j = 0; j < beanFolders.length; j++)
								{
									if (firstFolder)
									{
										logger.log(Level.FINE,
												"Migrating&nbsp; "
														+ userFolders[i]
																.getPath());
										firstFolder = false;
									}
									// Stays -1 when the folder name is not numeric, which keeps
									// such folders out of the new-range branch below.
									int bean_id = -1;

									try
									{
										bean_id = Integer.parseInt(beanFolders[j]
												.getName());
									}
									catch (Exception ex)
									{
										logger.log(Level.FINE,
												"Bean id "
														+ beanFolders[j]
																.getName()
														+ " is in wrong format.");
									}
									// look up if this user has preferences for
									// old module
									String newBeanId = (String) beanMap
											.get(beanFolders[j].getName());
									if (newBeanId != null)
									{
										logger.log(Level.FINE,
												"bean "
														+ beanFolders[j]
																.getName()
														+ "--->  "
														+ newBeanId);
										logger.log(Level.FINE, " for "
												+ user_name);
										// Created under the same beans folder as the old one, so
										// the user ends up with both bean folders.
										MetaStoreFolder newBeanFolder = beansFolder
												.createFolder(newBeanId);
										migrateBeanProperties(beanFolders[j],
												newBeanFolder);

										// get all sub folders of the preferences
										// bean folder
										// find old preferences and migrate them
										// into new bean folder
										MetaStoreFolder[] subFolders = beanFolders[j]
												.getChildFolders();
										if (subFolders != null)
										{
											for (int k = 0; k < subFolders.length; k++)
											{
												MetaStoreFolder subFolder = subFolders[k];
												logger.log(Level.FINE,subFolder.getName());
												MetaStoreFolder newSubFolder = newBeanFolder
														.createFolder(subFolder
																.getName());
												// Copies the sub-folder and its direct children,
												// then rewrites page targets in the copy only.
												migrate(subFolder, newSubFolder);
												// Runs even when pageMap is empty; changeTargetPage
												// then finds no matching value and changes nothing.
												findTargetPage(newSubFolder,
														user_name);
											}
										}
									}
									else if (bean_id > 10000 && pageMap != null
											&& !pageMap.isEmpty())
									{
										MetaStoreFolder[] subFolders = beanFolders[j]
												.getChildFolders();
										if (subFolders != null)
										{
											for (int k = 0; k < subFolders.length; k++)
											{
												findTargetPage(subFolders[k],
														user_name);
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// This step does not depend on the selections and runs on every view that has a
			// property file name.
			logger.log(Level.FINE, "Converting Cenus Selection Census Type preferences");
			MetaStoreFolder csRootFolder = root.getFolder("/bean/shared/CensusSelection",
					true);

			// get each user folder and store the census code and description
			// under facility specific property names
			MetaStoreFolder[] csFolders = csRootFolder.getChildFolders();
			if (csFolders != null)
			{
				for (int i = 0; i < csFolders.length; i++)
				{
					MetaStoreFolder csFolder = csFolders[i];
					logger.log(Level.FINE ,"user " + csFolder.getName());
					String defaultFacilityCode = csFolder
							.getProperty("defaultFacilityCode");
					String defaultCensusCode = csFolder
							.getProperty("defaultCensusCode");
					// Copies the default under a name suffixed with the facility code: facility
					// "F1" with census code "C9" sets defaultCensusCodeF1 = C9. Rerunning writes
					// the same value again.
					if (defaultFacilityCode != null && defaultCensusCode != null)
					{
						csFolder.setProperty("defaultCensusCode"
								+ defaultFacilityCode, defaultCensusCode);
						logger.log(Level.FINE,"defaultCensusCode"
								+ defaultFacilityCode + " = " + defaultCensusCode);
					}

					String defaultCensusDescription = csFolder
							.getProperty("defaultCensusDescription");
					if (defaultFacilityCode != null && defaultCensusDescription != null)
					{
						csFolder.setProperty("defaultCensusDescription"
								+ defaultFacilityCode, defaultCensusDescription);
						logger.log(Level.FINE,"defaultCensusDescription"
								+ defaultFacilityCode + " = " + defaultCensusDescription);
					}

				}
			}
		}
	}

	/**
	 * Copies every page known to PageManager into a Vector for the new page selects.
	 */
	private Vector getAllPages()
	{

		Vector vp = new Vector();
		Enumeration pages = PageManager.getInstance().getPages();
		while (pages.hasMoreElements())
		{
			Page p = (Page) pages.nextElement();
			vp.add(p);
		}
		return vp;
	}

	/**
	 * Rewrites targets in each direct child folder when there are any, else in the folder itself;
	 * deeper levels are not visited.
	 */
	private void findTargetPage(MetaStoreFolder newSubFolder, String username)
	{

		MetaStoreFolder[] column_folders = newSubFolder
				.getChildFolders();
		if (column_folders != null && column_folders.length > 0)
		{
			for (int m = 0; m < column_folders.length; m++)
			{
				changeTargetPage(column_folders[m], username);
			}
		}
		else
		{
			changeTargetPage(newSubFolder, username);
		}
	}

	/**
	 * Any property whose trimmed value is a key of pageMap is replaced by the mapped new page
	 * title; other values stay as they are.
	 */
	private void changeTargetPage(MetaStoreFolder newSubFolder, String username)
	{

		String[] prop_names = newSubFolder.getProperties();

		if (prop_names != null && prop_names.length > 0)
		{
			for (int l = 0; l < prop_names.length; l++)
			{
				String target = newSubFolder.getProperty(prop_names[l]);

				if (target != null && !target.trim().equals(""))
				{
					String newTarget = (String) pageMap.get(target.trim());
					if (newTarget != null)
					{
						newSubFolder.setProperty(prop_names[l], newTarget);
						logger.log(Level.SEVERE,"Change old target page id "
								+ target + " to new page title " + newTarget);
						logger.log(Level.FINE," for " + username);
					}

				}
			}
		}
	}

	/**
	 * Reads old page ids from the Page table of the database named in the entered property file.
	 * Each id also serves as the page name, and match name and description stay null.
	 */
	private PortalPage[] getOldPages()
	{
		PortalPage[] pages = new PortalPage[0];
		Vector v = new Vector();
		if (epicPropertyFileName != null && !epicPropertyFileName.trim().equals(""))
		{
			setPropertyFileName(epicPropertyFileName);
			String sqlStr = "SELECT page_id from Page ORDER BY page_id";
			// Overwrites the shared database fields; if the file cannot be read, they are cleared
			// and the session file name removed, so getConnection returns null and the prompt is
			// shown again.
			getJDBCProperties(epicPropertyFileName);
			Connection conn = getConnection();
			if (conn == null)
			{
				return pages;
			}
			try
			{
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sqlStr);

				while (rs.next())
				{
					PortalPage page = new PortalPage();
					page.setDescription(null);
					page.setId(rs.getString("page_id"));
					page.setMatchName(null);
					page.setName(rs.getString("page_id"));
					v.add(page);
				}

			}
			catch (SQLException e)
			{
				logger
						.log(
								Level.SEVERE,
								"Exception has been caught in PageUtils getOldPageNames() method : "
										+ e.getLocalizedMessage());
			}
			finally
			{
				try
				{
					conn.close();
				}
				catch (Exception ex)
				{}
			}
			pages = (PortalPage[]) v.toArray(pages);
		}
		else
		{
			return null;
		}
		return pages;
	}

	/*
	 * Reads the portal page definitions from the given file in the
	 * horizonwp.config directory.
	 */
	private PortalPage[] getPagesFromXML(String filename)
	{
		// Page definitions come from the config directory system property, with a fixed fallback
		// directory when it is not set.
		String configDirName = System.getProperty("horizonwp.config");
		PortalPage[] pages = null;
		if (configDirName == null)
		{
			logger.log(Level.FINE, "Not initialized.  Property horizonwp.config is not set.");
			configDirName = "c:\\hfn91\\config";
		}
		try
		{
			SAXBuilder builder = new SAXBuilder();
			// External entities are turned off, so the XML cannot pull in outside files.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new File(configDirName, filename));
			Element root = doc.getRootElement();
			List pageList = root.getChildren("page");
			Iterator i = pageList.iterator();
			pages = new PortalPage[pageList.size()];

			int index = 0;
			while (i.hasNext())
			{
				// Each page element needs name, id, defaultmatch and description children; a
				// missing one ends in the catch block, and the whole result is then null.
				Element page = (Element) i.next();
				PortalPage ppage = new PortalPage();
				ppage.setName(page.getChild("name").getText());
				ppage.setId(page.getChild("id").getText());
				ppage.setMatchName(page.getChild("defaultmatch").getText());
				ppage.setDescription(page.getChild("description").getText());
				pages[index] = ppage;
				index++;
			}

		}
		catch (Exception e)
		{
			logger
					.log(
							Level.SEVERE,
							"Exception has been caught in UserPreferencesMigrationUtils getPagesFromXML() "
									+ e.getLocalizedMessage());
			e.printStackTrace();
			pages = null;
		}
		// Also stored in mPages, so the field matches the return value even on failure.
		mPages = pages;
		return pages;

	}

	/**
	 * Passes the old bean folder to the new folder's copyInto; sub-folders are handled by the
	 * caller.
	 */
	private void migrateBeanProperties(MetaStoreFolder from, MetaStoreFolder to)
	{
		to.copyInto(from);
	}

	/**
	 * Applies copyInto to the folder and then to each direct child under a folder of the same
	 * name; grandchildren get no folders of their own.
	 */
	private void migrate(MetaStoreFolder from, MetaStoreFolder to)
	{
		to.copyInto(from);

		MetaStoreFolder[] childFolders = from.getChildFolders();
		for (int i = 0; i < childFolders.length; i++)
		{
			MetaStoreFolder newChild = to.createFolder(childFolders[i].getName());
			newChild.copyInto(childFolders[i]);
		}
	}

	/**
	 * Loads the driver class when one is named, and connects only when URL, user and password are
	 * all set. Otherwise, or after any exception, which is logged, it returns null.
	 */
	private Connection getConnection()
	{
		Connection conn = null;
		try
		{
			if (dbDriver != null)
			{
				Class.forName(dbDriver);
			}
			if (dbURL != null && dbUser != null && dbPass != null)
			{
				conn = DriverManager.getConnection(dbURL, dbUser, dbPass);
			}
		}
		catch (Exception ex)
		{
			logger
					.log(
							Level.SEVERE,
							"Exception has been caught in PageUtils getConnection() method: "
									+ ex.getLocalizedMessage());
		}
		return conn;
	}

	/**
	 * Sets the four database fields either from the given properties file or, with null, from
	 * Props. Only the four default.db keys are read; a key missing from the file leaves that field
	 * at its earlier value.
	 */
	private void getJDBCProperties(String fileName)
	{
		Properties properties = new Properties();
		if (fileName != null)
		{
			try (FileInputStream in = new FileInputStream(fileName))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				// After a failed read the properties are empty, so the loop below sets nothing and
				// all four fields stay null.
				dbDriver = null;
				dbURL = null;
				dbUser = null;
				dbPass = null;
				removeSessionValue(PROPERTY_FILE_DIRECTORY_SESSION_NAME);
				e.printStackTrace();
			}

			Enumeration eprops = properties.keys();
			while (eprops.hasMoreElements())
			{
				String propkey = (String) eprops.nextElement();

				if (propkey != null && propkey.equals(defaultDriverPropertyName))
				{
					dbDriver = properties.getProperty(propkey);
				}

				if (propkey != null && propkey.equals(defaultDBURLPropertyName))
				{
					dbURL = properties.getProperty(propkey);
				}

				if (propkey != null && propkey.equals(defaultDBUserPropertyName))
				{
					dbUser = properties.getProperty(propkey);
				}

				if (propkey != null
						&& propkey.equals(defaultDBPasswordPropertyName))
				{
					dbPass = properties.getProperty(propkey);
				}
			}
		}
		else
		{

			dbDriver = Props.getProperty(defaultDriverPropertyName);

			dbURL = Props.getProperty(defaultDBURLPropertyName);

			dbUser = Props.getProperty(defaultDBUserPropertyName);

			dbPass = Props.getProperty(defaultDBPasswordPropertyName);
		}
	}

	private void initiateLogger()
	{
		// The logger is static, so only the first call in the JVM sets up its file handler; later
		// calls return at once.
		if (logger != null)
		{
			return;
		}
		logger = Logger.getLogger(UserPreferenceMigrationUtils.class.getName());
		String configDirName = System.getProperty("horizonwp.config");
		String hefDirName = "";
		if (configDirName != null)
		{
			// The folder that holds eps/config, or config itself in an install without eps: its
			// logs folder takes the log.
			int eps = configDirName.indexOf("eps");
			// Takes the part of the path before "eps", or else before the last "config". For
			// example, "/opt/app/eps/config" and "/opt/app/config" both give "/opt/app/", so logs
			// go to "/opt/app/logs".
			hefDirName = configDirName.substring(0, eps < 0 ? configDirName.lastIndexOf("config") : eps);
		}
		else
		{
			// This warning is issued before the file handler is added, so it does not reach the
			// log file.
			logger.warning("Property horizonwp.config is not set.");
		}

		String logsDirName = hefDirName + "logs";
		try
		{
			// Writes prefmigrate logs of at most 50000 bytes each, rotating through 50 files; %u
			// keeps separate processes from sharing a file.
			FileHandler handler = new FileHandler(logsDirName
					+ System.getProperty("file.separator")
					+ "prefmigrate.%u.log", 50000, 50);

			handler.setFormatter(new RawFormatter());

			logger.addHandler(handler);

		}
		catch (IOException ioe)
		{
			System.out.println("Problem create file logger prefmigrate.log: ");
			System.out.println("Error: " + ioe.toString());
		}
	}
}
