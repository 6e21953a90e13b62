/*
 * Reads module-type descriptors from .pbd and .xml files in the directory named by the system
 * property portalbean.definition.server.dir and caches them in static tables: one keyed by
 * descriptor ID, one for obsolete bean classes, and one keyed by file path. Each file is parsed by
 * a tree of stackable SAX handlers that write straight into one new descriptor's fields. Most
 * static lookups call load() first, so the first lookup parses everything, and a forced reload
 * parses again only the files whose timestamp or length changed. Each non-obsolete descriptor is
 * registered with a nested UID manager, which maps UIDs back to descriptor IDs, adds descriptors
 * to the UID registry and the system admin site, and serves title-sorted paged listings. Instances
 * also make beans, apply fields and properties to them, expose view infos and localization keys,
 * resolve versions and supply authorization spaces.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.dom.SAXUtils;
import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.ReflectionUtils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class PortalBeanDescriptor implements ShareableRepositoryElement, Permissionable {

	private final static LogWrapper LOG = new LogWrapper(PortalBeanDescriptor.class, "com.ixrotia.portalbeans");

	/**
	 * System property naming the descriptor directory; this constant String object also serves as
	 * the class-wide lock in load(boolean).
	 */
	private final static String PBD_SERVER_DIR_PROPERTY = "portalbean.definition.server.dir";

	private final static String DEFAULT_MODULE_TYPE_LIST_FOLDER = "/system/defaults/module_types";

	private final static String DEFAULT_MODULE_TYPE_LIST = "default_module_types_list";

	public final static String DEFAULT_MODULE_TYPE_ALL_TYPES_SELECTED = "default_module_type_all_types_selected";

	// XML attribute and element tags
	private static final String PORTALBEAN_ELEMENT_TAG = "PORTALBEAN";

	private static final String ID_TAG = "ID";

	private static final String UID_TAG = "TYPE_UID";

	private static final String SINGLETON_UID_TAG = "SINGLETON_UID";

	private static final String CLASSNAME_TAG = "CLASS";

	private static final String VERSION_TAG = "VERSION";

	private static final String LASTMOD_TAG = "LASTMOD";

	private static final String HREF_TAG = "HREF";

	private static final String CATEGORY_TAG = "CATEGORY";

	/**
	 * Both spellings are accepted: the parser checks MINIMIZEABLE first and uses MINIMIZABLE only
	 * when the first is absent.
	 */
	private static final String MINIMIZEABLE_TAG = "MINIMIZEABLE";

	private static final String MINIMIZABLE_TAG = "MINIMIZABLE";

	private static final String EDITABLE_TAG = "EDITABLE";

	private static final String CHROME_DISPLAYED_TAG = "DISPLAY_CHROME";

	private static final String SELECTABLE_TAG = "SELECTABLE";

	private static final String REQUIRED_TAG = "REQUIRED";

	private static final String REQUIRES_DETAIL_TAG = "REQUIRES_DETAIL";

	private static final String ENABLED_TAG = "ENABLED";

	private static final String MAX_INSTANCE_COUNT_TAG = "MAX_INSTANCE_COUNT";

	private static final String VALUE_TAG = "VALUE";

	private static final String TYPE_TAG = "TYPE";

	private static final String WIDTH_TAG = "WIDTH";

	private static final String DISPLAY_CATEGORY_TAG = "DISPLAYCATEGORY";

	private static final String WIDTHEDITABLE_TAG = "WIDTHEDIT";

	private static final String WIDTHDESCRIPTION_TAG = "WIDTHDESCRIPTION";

	private static final String TITLE_TAG = "TITLE";

	/**
	 * Collation keys are built once so getNewElement can match each incoming element name with
	 * compareTo(...) == 0 instead of building a key for every tag.
	 */
	private static final CollationKey TITLE_TAG_KEY = StackableHandlerBase.getCollationKey(TITLE_TAG);

	private static final String NAME_TAG = "NAME";

	private static final CollationKey NAME_TAG_KEY = StackableHandlerBase.getCollationKey(NAME_TAG);

	private static final String ABSTRACT_TAG = "ABSTRACT";

	private static final CollationKey ABSTRACT_TAG_KEY = StackableHandlerBase.getCollationKey(ABSTRACT_TAG);

	private static final String PUBLISHER_TAG = "PUBLISHER";

	private static final CollationKey PUBLISHER_TAG_KEY = StackableHandlerBase.getCollationKey(PUBLISHER_TAG);

	private static final String COPYRIGHT_TAG = "COPYRIGHT";

	private static final CollationKey COPYRIGHT_TAG_KEY = StackableHandlerBase.getCollationKey(COPYRIGHT_TAG);

	private static final String WEB_ELEMENT_TAG = "WEB";

	private static final CollationKey WEB_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(WEB_ELEMENT_TAG);

	private static final String SERVER_ELEMENT_TAG = "SERVER";

	private static final CollationKey SERVER_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(SERVER_ELEMENT_TAG);

	private static final String DATA_ELEMENT_TAG = "DATA";

	private static final CollationKey DATA_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(DATA_ELEMENT_TAG);

	private static final String VIEW_ELEMENT_TAG = "VIEW";

	private static final CollationKey VIEW_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(VIEW_ELEMENT_TAG);

	private static final String FILE_ELEMENT_TAG = "FILE";

	private static final CollationKey FILE_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(FILE_ELEMENT_TAG);

	private static final String FIELD_ELEMENT_TAG = "FIELD";

	private static final CollationKey FIELD_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(FIELD_ELEMENT_TAG);

	private static final String PROPERTY_ELEMENT_TAG = "PROPERTY";

	private static final CollationKey PROPERTY_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(PROPERTY_ELEMENT_TAG);

	private static final String PERMISSION_CATALOG_ELEMENT_TAG = "PERMISSION_CATALOG";

	private static final CollationKey PERMISSION_CATALOG_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(PERMISSION_CATALOG_ELEMENT_TAG);

	private static final String CATALOG_ITEM_ELEMENT_TAG = "CATALOG_ITEM";

	private static final CollationKey CATALOG_ITEM_ELEMENT_TAG_KEY = StackableHandlerBase.getCollationKey(CATALOG_ITEM_ELEMENT_TAG);

	private static final String DEFAULT_TAG = "DEFAULT";

	/**
	 * Placeholder name and description for a permission catalog item whose NAME or ABSTRACT child
	 * element is absent.
	 */
	private static final String EMPTY = "(empty)";

	/**
	 * Joined with the descriptor ID to name the per-type custom authorization space, e.g. ID
	 * "calendar" gives "module.custom.calendar".
	 */
	private static final String SPACE_ID_PREFIX = "module.custom.";

	// Default values:
	public final static int VERSION_UNDEFINED = -1;

	/**
	 * -1 means no cap; the parser turns any negative MAX_INSTANCE_COUNT into this value.
	 */
	public final static int MAX_INSTANCE_COUNT_INFINITE = -1;

	// Static Members - Manager-ish stuff:
	private static Hashtable descriptors = new Hashtable();

	/**
	 * Descriptors whose bean class reports isObsolete(); they stay out of the main table but
	 * getDescriptor(String) still finds them.
	 */
	private static Hashtable obsolete_descriptors = new Hashtable();

	/**
	 * Keyed by full file path, so loadDescriptor can return the earlier parse of a file that is
	 * unchanged.
	 */
	private static Hashtable descriptors_by_filename = new Hashtable();

	/**
	 * Set only after a load succeeds, so a failed first load is retried on the next call to
	 * load().
	 */
	private static boolean descriptorsLoaded = false;

	/**
	 * Built during class initialization, and its constructor registers it with the UID registry at
	 * that time.
	 */
	private static final PortalBeanTypeUIDManager portalBeanTypeUIDManager = new PortalBeanTypeUIDManager();

	// Member variables:
	private String descriptorID;

	/**
	 * Comes from the TYPE_UID attribute, otherwise from a digest of the descriptor ID.
	 */
	private String uid = null;

	private String singletonUID = null;

	private String className;

	private int version;

	/**
	 * Computed lazily by getFullVersion and then kept for the life of this object.
	 */
	private FullVersion fullVersion = null;

	/**
	 * Parsed from LASTMOD; stays null when the attribute is missing or cannot be parsed.
	 */
	Date dateLastModified;

	/**
	 * Time this object was created, not the file's modification time.
	 */
	private long lastModifiedTime = System.currentTimeMillis();

	private String href;

	/**
	 * Kept when the CATEGORY attribute is absent, because the parser passes the current value as
	 * the default.
	 */
	private String category = "DEFAULT";

	private int width = 0;

	private boolean widthEditable = true;

	private String widthDescription = "";

	private String displayCategoryID = "";

	private String name;

	private String title;

	private String description;

	private boolean minimizeable = true;

	private boolean editable = true;

	private boolean chromeDisplayed = true;

	private boolean selectable = true;

	private boolean required = false;

	private boolean requiresDetail = false;

	private boolean enabled = false;

	private boolean visible = false;

	private boolean permissions = false;

	private boolean generalProps = false;

	private boolean details = false;

	private String publisher;

	private String copyright;

	private int max_instance_count = MAX_INSTANCE_COUNT_INFINITE;

	/**
	 * Changed only by instanceAdded and instanceRemoved, which lock on this descriptor.
	 */
	private int current_instance_count = 0;

	/**
	 * FIELD name to value: a String, or an object of the class named by the TYPE attribute.
	 */
	private Hashtable fields = new Hashtable();

	/**
	 * PROPERTY name to String value, filled from the WEB, SERVER and DATA sections.
	 */
	private Hashtable properties = new Hashtable();

	/**
	 * File timestamp and length captured before parsing; loadDescriptor compares them to decide
	 * whether to parse again.
	 */
	private long fileLastModified = 0;

	private long fileLength;

	/**
	 * The constructor and the root handler both make sure this is non-null once construction
	 * succeeds.
	 */
	private PermissionCatalog customPermissionCatalog;

	private AuthorizationSpace customAuthorizationSpace = null;

	/**
	 * Set after a failed lookup and a failed definition, so later calls return null without asking
	 * the authorization manager again.
	 */
	private boolean customAuthorizationSpaceShouldBeNull = false;

	/**
	 * ViewInfo objects in the order their VIEW elements appear in the file.
	 */
	private Vector viewInfos = new Vector();

	/**
	 * Loading comes first so that matchesSetMember in checkAutoCreate compares against the freshly
	 * loaded table.
	 */
	public static void loadAndAutoCreate() {
		loadOrForceLoad();
		checkAutoCreate();
	}

	public static void load() {
		// Passes false, so only the first call, or a call after a failed load, actually parses
		// files.
		load(false);
	}

	public static void loadOrForceLoad() {
		boolean forceLoad = true;
		// The default is "true"; new Boolean(String) gives true only for "true" in any letter
		// case, so a value such as "yes" turns force loading off.
		String forceLoadProp = System.getProperty("portalbean.descriptor.forceload", "true");
		try {
			forceLoad = (new Boolean(forceLoadProp)).booleanValue();
		} catch (Exception ex) {
		}
		load(forceLoad);
	}

	public static void load(boolean forceLoad) {
		// The outer test skips the lock once loading is done; the inner test repeats it under the
		// lock so two threads arriving together do not both parse.
		if (!descriptorsLoaded || forceLoad) {
			synchronized (PBD_SERVER_DIR_PROPERTY) {
				if (!descriptorsLoaded || forceLoad) {
					try {
						LOG.debug("[PortalBeanDescriptor] Loading all descriptors.");
						loadDescriptorsFromServer();
						descriptorsLoaded = true;
						LOG.debug("[PortalBeanDescriptor] Descriptors loaded and cached (Size: " + descriptors.size() + ").");
					} catch (Exception exc) {
						// A failure is only logged; the tables keep their previous contents and
						// descriptorsLoaded is left unchanged.
						LOG.error("ERROR load PortalBeanDescriptors.", exc);
					}
				}
			}
		}
	}

	/**
	 * Each AUTOCREATE file is parsed into a new descriptor that must equal a loaded one with the
	 * same ID and class name; if no bean matches it, one is created, and the file is then deleted.
	 * Files that match nothing are logged and left in place, and an error in one file does not
	 * stop the loop.
	 */
	public static void checkAutoCreate() {
		String[] pbdFiles = new String[0];
		try {
			// Yields the configured directory plus "AUTOCREATE" and a separator; a missing
			// subdirectory returns an empty array, so nothing happens.
			pbdFiles = getPBDFilesFromServer("AUTOCREATE" + File.separator);
		} catch (Exception ex) {
			LOG.error("PortalBeanDescriptor.checkAutoCreate() while loading AUTOCREATE .pbd files.", ex);
			return;
		}
		for (int i = 0; i < pbdFiles.length; ++i) {
			String fileName = pbdFiles[i];
			File autoCreateFile = new File(fileName);
			PortalBeanDescriptor descriptor = null;
			try {
				descriptor = new PortalBeanDescriptor(fileName);
				if (descriptor.matchesSetMember()) {
					if (!descriptor.hasInstance()) {
						descriptor.createBeanInstance();
						LOG.info("AUTOCREATED new bean for descriptor. ID=" + descriptor.getDescriptorID());
					}
					// The file is deleted even when a bean already existed, so each matching file
					// is processed once.
					if (autoCreateFile.delete()) {
						LOG.info("Processed and deleted AUTOCREATE descriptor.  ID=" + descriptor.getDescriptorID());
					} else {
						LOG.error("Processed AUTOCREATE, but delete failed.  Write-protected? Filename=" + fileName);
					}
				} else {
					LOG.error("PortalBeanDescriptor.checkAutoCreate() detected stealth descriptor in AUTOCREATE subdir. [" + descriptor.toString() + "]");
				}
			} catch (Throwable ex) {
				LOG.error("Failed to load PBD from file [" + fileName + "].", ex);
			}
		}
	}

	public static void synchronize() {
	}

	/**
	 * Triggers load, then looks in the active table and then the obsolete one; returns null if
	 * neither holds the ID.
	 */
	public static PortalBeanDescriptor getDescriptor(String descriptorID) {
		load();
		Object o = descriptors.get(descriptorID);
		if (o != null) {
			return (PortalBeanDescriptor) o;
		}

		return (PortalBeanDescriptor) obsolete_descriptors.get(descriptorID);
	}

	public static PortalBeanDescriptor getDescriptor(PortalBean bean) {
		String descriptorID = bean.getDescriptorID();
		// Unlike getOrGuessDescriptor, this does no guessing: a bean without a descriptor ID gives
		// null and an error log.
		if (StringUtils.isEmpty(descriptorID)) {
			LOG.error("PortalBeanDescriptor.getDescriptor(bean=" + bean.getID() + "), bean has no descriptor ID. Run portalbean conversion routine!");
			return null;
		}
		return getDescriptor(descriptorID);
	}

	/**
	 * Scans all loaded descriptors for the given class name and returns the first hit in Hashtable
	 * enumeration order, which is unspecified, so with several descriptors sharing a class, any
	 * one of them may come back. An empty table, or no match, gives null.
	 */
	public static PortalBeanDescriptor getDescriptorForClassName(String className) {
		// The local variable shadows the static table, but getDescriptors returns that same table
		// after loading.
		Hashtable descriptors = getDescriptors();
		PortalBeanDescriptor desc = null;
		if (descriptors != null && descriptors.size() > 0) {
			Enumeration e = descriptors.keys();
			while (e.hasMoreElements()) {
				try {
					desc = (PortalBeanDescriptor) (descriptors.get(e.nextElement()));
					if (desc != null) {
						if (desc.getClassName().equals(className)) {
							return desc;
						}
					}
				} catch (Exception ex) {
					// An exception on one entry, such as a null class name, is logged and the scan
					// continues.
					LOG.error("Error while traversing descriptors [" + ex + "]");
				}
			}
			return null;
		} else {
			return desc;
		}
	}

	/**
	 * Stage one uses the bean's own descriptor ID when it has one.
	 */
	public static PortalBeanDescriptor getOrGuessDescriptor(GenericPortalBean bean) throws PortalBeanDescriptorException {
		if (!StringUtils.isEmpty(bean.getDescriptorID())) {
			return getDescriptor(bean);
		}

		// try to guess the descriptor
		Enumeration descripEnum = getDescriptors().elements();
		PortalBeanDescriptor descriptor;
		while (descripEnum.hasMoreElements()) {
			descriptor = (PortalBeanDescriptor) descripEnum.nextElement();
			// The bean has no descriptor ID here, so matchInstance falls through to the class,
			// name and title heuristics.
			if (descriptor.matchInstance(bean, true)) {
				return descriptor;
			}
		}

		// if no descriptor matched name
		// just return one of the same category
		// and the same className
		descripEnum = getDescriptors().elements();
		PortalBeanDescriptor descriptor1;
		while (descripEnum.hasMoreElements()) {
			descriptor1 = (PortalBeanDescriptor) descripEnum.nextElement();
			if (descriptor1.getCategory().equalsIgnoreCase("BUILDINGBLOCK") && descriptor1.getClassName().equals(bean.getClassName()))
				return descriptor1;
		}

		return null;
	}

	/**
	 * Triggers a load and then enumerates the live table.
	 */
	public static Enumeration getDescriptorEnum() {
		if (getDescriptors() == null) {
			return new Vector(1).elements();
		} else {
			return descriptors.elements();
		}
	}

	public static Enumeration getUserBeanDescriptorEnum() {
		if (getDescriptors() == null) {
			return new Vector(1).elements();
		} else {
			Vector v = new Vector();
			for (Enumeration descripts = descriptors.elements(); descripts != null && descripts.hasMoreElements();) {
				PortalBeanDescriptor descriptor = (PortalBeanDescriptor) descripts.nextElement();
				String category = descriptor.getCategory();
				// Drops four administrative categories; the test is case-sensitive, so "admin" in
				// lowercase would still be listed.
				if (!(category.equals("ADMIN") || category.equals("MANAGER") || category.equals("ADMIN_MENU") || category.equals("SYSTEM"))) {
					v.addElement(descriptor);
				}
			}
			return v.elements();
		}
	}

	/**
	 * Returns the live table, not a copy; a reload assigns a new table, so a reference taken
	 * earlier keeps the old set.
	 */
	public static Hashtable getDescriptors() {
		load();
		return descriptors;
	}

	public static int getDescriptorCount() {
		return getDescriptors().size();
	}

	/**
	 * Builds three new tables and assigns them only at the end, so readers never see a half-filled
	 * table.
	 */
	static void loadDescriptorsFromServer() throws PortalBeanDescriptorException {
		Hashtable new_descriptors = new Hashtable();
		Hashtable new_obsolete_descriptors = new Hashtable();
		Hashtable new_descriptors_by_filename = new Hashtable();

		String[] pbdFileNames = getPBDFilesFromServer(null);

		for (int i = 0; i < pbdFileNames.length; ++i) {
			String fileName = pbdFileNames[i];
			PortalBeanDescriptor pbd = loadDescriptor(fileName);
			if (pbd != null) {
				Class clazz = null;
				try {
					// The bean class must be loadable; otherwise the descriptor is skipped and
					// left out of the by-file table, so it is parsed again on the next load.
					clazz = Class.forName(pbd.getClassName());
				} catch (Throwable t) {
					LOG.warning("Class not available for PBD [" + pbd.getDescriptorID() + "]");
					continue;
				}

				Object o = null;
				try {
					// Needs a public no-argument constructor; the instance is used only to ask
					// isObsolete().
					o = clazz.newInstance();
				} catch (Throwable t) {
					LOG.warning("Object not createable as supplied in the PBD [" + pbd.getDescriptorID() + "]");
					continue;
				}

				// A class that is not a GenericPortalBean leaves its descriptor out of all three
				// tables.
				if (!(o instanceof GenericPortalBean)) {
					LOG.warning("Object not instance of GenericPortalBean as supplied in the PBD [" + pbd.getDescriptorID() + "]");
				} else {
					GenericPortalBean bean = (GenericPortalBean) o;

					if (bean.isObsolete()) {
						new_obsolete_descriptors.put(pbd.getDescriptorID(), pbd);
						// An obsolete type loses its UID mapping and registry entry while still
						// being found by getDescriptor.
						portalBeanTypeUIDManager.unregister(pbd.getDescriptorID());
						LOG.debug("[PortalBeanDescriptor].[loadDescriptorsFromServer] Obsolete bean supplied in the PBD [" + pbd.getDescriptorID() + "]");
					} else {
						new_descriptors.put(pbd.getDescriptorID(), pbd);
						// register does nothing when the UID is already mapped, so a reload does
						// not add the descriptor to the site again.
						portalBeanTypeUIDManager.register(pbd);
					}
					new_descriptors_by_filename.put(fileName, pbd);
				}
			}
		}

		descriptors = new_descriptors;
		obsolete_descriptors = new_obsolete_descriptors;
		descriptors_by_filename = new_descriptors_by_filename;

		if (descriptors.size() == 0) {
			LOG.error("Warning: no portalBean (.pbd) descriptors found.");
		} else {
			LOG.debug("Loaded " + descriptors.size() + " PortalBeanDescriptors (.pbd) from XML.");
		}
	}

	/**
	 * Reuses the earlier parse only when path, timestamp and length all match; a file rewritten
	 * with the same length but a new timestamp is parsed again. Any failure is logged and gives
	 * null, and the caller skips that file.
	 */
	private static PortalBeanDescriptor loadDescriptor(String pathname) {
		try {
			LOG.debug("Loading PBD from file [" + pathname + "] if modified.");
			File pbdFile = new File(pathname);
			long fileLastModified = pbdFile.lastModified();
			long fileLength = pbdFile.length();
			PortalBeanDescriptor pbd = (PortalBeanDescriptor) descriptors_by_filename.get(pathname);
			if (pbd != null && pbd.fileLastModified == fileLastModified && pbd.fileLength == fileLength) {
				// hasn't been modified
				return pbd;
			}
			PortalBeanDescriptor newDescriptor = new PortalBeanDescriptor(pathname);
			if (pbd == null) {
				LOG.debug("Loading PBD from file [" + pathname + "] for first time since server startup");
			} else {
				LOG.info("PBD in file [" + pathname + "] modified, reloading descriptor.");
			}
			return newDescriptor;
		} catch (Throwable t) {
			LOG.error("Failed to load PBD from file [" + pathname + "].", t);
		}
		return null;
	}

	static String[] getPBDFilesFromServer(String subdirName) throws PortalBeanDescriptorException {
		String dirName = System.getProperty(PBD_SERVER_DIR_PROPERTY);
		// A missing or blank property is the only case that throws; a missing or non-directory
		// folder just gives an empty array.
		if (StringUtils.isEmptyIgnoreWhitespace(dirName)) {
			throw new PortalBeanDescriptorException("Empty [" + PBD_SERVER_DIR_PROPERTY + "] property. Cannot load PortalBean definitions.");
		}
		dirName = dirName.trim();
		// The trimmed property value with FileUtils.appendSlash applied; the optional subdirectory
		// is appended to that.
		dirName = FileUtils.appendSlash(dirName);
		if (subdirName != null) {
			dirName += subdirName;
		}

		File xmlRoot = new File(dirName);
		if (!xmlRoot.exists()) {
			LOG.info("PortalBeanDescriptor.getPBDFilesFromServer(), Bean AutoCreate location [" + dirName + "] not created, so nothing to auto create.");
			return new String[0];
		} else if (!xmlRoot.isDirectory()) {
			LOG.error("PortalBeanDescriptor.getPBDFilesFromServer(), Bean AutoCreate location [" + dirName + "] is not a directory.");
			return new String[0];
		}

		// This filename filter lists only files ending in ".pbd" or ".xml"
		String[] result = xmlRoot.list(DescriptorFilenameFilter.SINGLETON);
		LOG.info("Found [" + result.length + "] descriptor files in directory [" + dirName + "].");
		// Each bare name returned by File.list is prefixed with the directory so callers can open
		// it with new File directly.
		for (int i = 0; i < result.length; ++i) {
			result[i] = dirName + result[i];
		}
		return result;
	}

	// Constructor:
	public PortalBeanDescriptor(String path) throws PortalBeanDescriptorException {
		// SAX Parser
		try {
			// Timestamp and length are read before parsing so they describe the file as it was
			// when it was read.
			File file = new File(path);
			fileLastModified = file.lastModified();
			fileLength = file.length();
			Parser parser = SAXUtils.getSupportedSAXParser();
			// The root handler writes parsed attributes and child elements directly into this
			// object.
			parser.setDocumentHandler(new PBDStackableHandlerBase(this));
			FileInputStream reader = new FileInputStream(file);
			try {
				parser.parse(new InputSource(reader));
			} finally {
				try {
					// The stream is closed even when parsing fails; an error from close is
					// ignored.
					reader.close();
				} catch (IOException closeException) {
					// ignore failure to close the descriptor file
				}
			}
			// Makes sure a catalog exists even when no handler set one.
			if (customPermissionCatalog == null)
				customPermissionCatalog = new GenericPermissionCatalog(name + "_permission_catalog");
			if (uid == null) {
				// Fallback for a document where the root handler did not set a UID.
				uid = getUIDFromDescriptorID(descriptorID);
			}
			LOG.debug("PortalBeanDescriptor [" + getName() + "] successfully loaded from PBD file.");

		} catch (FileNotFoundException e) {
			// Each checked exception is rewrapped with the file path so logs show which file
			// failed.
			throw new PortalBeanDescriptorException("file not found: " + path);
		} catch (SAXException saxe) {
			throw new PortalBeanDescriptorException("exception processing file: " + path + " (" + saxe.toString() + ")");
		} catch (IOException ioe) {
			throw new PortalBeanDescriptorException("exception reading file: " + path + " (" + ioe.toString() + ")");
		}
	}

	/**
	 * The same descriptor ID always gives the same UID. unregister falls back on this when no UID
	 * is mapped to the ID.
	 */
	private static String getUIDFromDescriptorID(String descriptorID) {
		// Called both by the root handler as the TYPE_UID default and by unregister as the
		// starting UID.
		return DigestUtils.getMD5("[moduletype]" + descriptorID);
	}

	// Get/Set/Inc/Dec methods
	public String getDescriptorID() {
		return descriptorID;
	}

	public String getSingletonUID() {
		return singletonUID;
	}

	public String getClassName() {
		return className;
	}

	/**
	* This method returns the default module type version.
	**/
	public int getVersion() {
		return version;
	}

	public FullVersion getFullVersion() {
		// Looks up the archive descriptor ID for this type, takes the first matching deployed
		// archive and uses its major, minor and build. Otherwise falls back to 1.0 with this
		// descriptor's version as the build, e.g. version 7 gives "1.0 build 7" and an undefined
		// version gives "1.0 build -1". Either result is cached, so an archive deployed later is
		// not seen by this object.
		if (fullVersion == null) {
			try {
				PortalBeanDeploymentManager manager = PortalBeanDeploymentManager.getInstance();
				DescriptorID archiveDescriptorID = manager.getDescriptorIDForType(getDescriptorID());

				if (archiveDescriptorID != null) {
					ComponentDeploymentManager depManager = ComponentDeploymentManager.getInstance();
					// The lookup key carries only the component type and ID taken from the type's
					// archive descriptor ID.
					List matchingArchives = depManager.getMatchingComponentArchives(new DescriptorID(archiveDescriptorID.getComponentType(), archiveDescriptorID.getComponentID()));

					for (Iterator matchingArchivesIter = matchingArchives.iterator(); matchingArchivesIter.hasNext();) {
						AbstractComponentArchive archive = (AbstractComponentArchive) matchingArchivesIter.next();
						if (archive.isDeployed()) {
							// The deployed archive's own descriptor ID supplies the version
							// numbers.
							archiveDescriptorID = archive.getDescriptor().getDescriptorID();

							fullVersion = new FullVersion(
								archiveDescriptorID.getMajorVersion(),
								archiveDescriptorID.getMinorVersion(),
								archiveDescriptorID.getBuild());

							break;
						}
					}
				}
			} catch (Exception e) {
				// Errors are logged and the fallback version below is used.
				LOG.error("[PortalBeanDescriptor].[getFullVersion] Error occured during version information retrieval.", e);
			}

			if (fullVersion == null) {
				fullVersion = new FullVersion(1, 0, String.valueOf(getVersion()));
			}
		}

		return fullVersion;
	}

	long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public String getHRef() {
		return href;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		String truncatedTitle = null;
		if (title != null)
			truncatedTitle = StringUtils.truncate(title, 255, true);
		return truncatedTitle;
	}

	public String getDescription() {
		String truncatedDescription = null;
		if (description != null)
			truncatedDescription = StringUtils.truncate(description, 255, true);
		return truncatedDescription;
	}

	public boolean getMinimizeable() {
		return minimizeable;
	}

	public boolean getEditable() {
		return editable;
	}

	public boolean getRequired() {
		return required;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean getChromeDisplayed() {
		return chromeDisplayed;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public int getWidth() {
		return width;
	}

	public boolean widthEditable() {
		return widthEditable;
	}

	public String getWidthDescription() {
		return widthDescription;
	}

	public String getDisplayCategoryID() {
		return displayCategoryID;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean canEditPermissions() {
		return permissions;
	}

	public boolean canEditGeneralProps() {
		return generalProps;
	}

	public boolean canEditDetails() {
		return details;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getCopyright() {
		return copyright;
	}

	public int getMaxInstanceCount() {
		return max_instance_count;
	}

	public int getCurrentInstanceCount() {
		return current_instance_count;
	}

	/**
	 * This method increments the number of instances by 1.
	 */
	public synchronized void instanceAdded() {
		current_instance_count++;
	}

	/**
	 * This method decrements the number of instances by 1.
	 */
	public synchronized void instanceRemoved() {
		current_instance_count--;
	}

	public boolean canAddAnotherInstance() {
		// With a cap of 2, two current instances give false; with -1, this is always true.
		if (max_instance_count == MAX_INSTANCE_COUNT_INFINITE)
			return true;
		return current_instance_count < max_instance_count;
	}

	public boolean requiresDetail() {
		return requiresDetail;
	}

	public void setRequiresDetail(boolean requiresDetail) {
		this.requiresDetail = requiresDetail;
	}

	public Enumeration getFieldNames() {
		// Hashtable key order is unspecified, so fields are not applied in file order.
		return fields.keys();
	}

	public Object getFieldValue(String fieldName) {
		return fields.get(fieldName);
	}

	public Enumeration getPropertyNames() {
		return properties.keys();
	}

	public String getPropertyValue(String propertyName) {
		return (String) properties.get(propertyName);
	}

	public PortalBean makeBean() {
		// The bean is made from the class name and then initialized from this descriptor; a
		// failure in either step is logged and gives null.
		PortalBean bean = PortalBeanManager.instantiateFromClassName(className);
		if (bean == null) {
			LOG.error("PortalBeanDescriptor: error creating bean instance. " + this.toString());
			return null;
		}
		try {
			bean.initFromDescriptor(this);
			return bean;
		} catch (Exception e) {
			LOG.error("PortalBeanDescriptor.makeBean()", e);
			return null;
		}
	}

	public boolean hasInstance() {
		// Beans without a descriptor ID make matchInstance throw, because guessing is off; the
		// throw is logged and that bean is skipped.
		for (Enumeration beans = PortalBeanManager.getBeans(false); beans.hasMoreElements();) {
			try {
				PortalBean bean = (PortalBean) beans.nextElement();
				if (matchInstance(bean, false))
					return true;
			} catch (Exception e) {
				LOG.error("PortalBeanDescriptor.hasInstance()", e);
			}
		}
		return false;
	}

	private boolean matchInstance(PortalBean bean, boolean guessingAllowed) throws PortalBeanDescriptorException {
		// A bean with its own descriptor ID matches only on exact ID equality.
		if (!StringUtils.isEmpty(bean.getDescriptorID()))
			return descriptorID.equals(bean.getDescriptorID());
		if (guessingAllowed) {
			// if the bean is missing a descriptor ID, try to match heuristically
			if (!StringUtils.isEmpty(className) && className.equals(bean.getClass().getName())) {
				String beanName = bean.getName();
				// An empty name, or "Unnamed", counts as no name; any other bean name must equal
				// the descriptor name exactly.
				if (StringUtils.isEmpty(beanName) || "Unnamed".equalsIgnoreCase(beanName))
					beanName = null;
				if (beanName != null && (StringUtils.isEmpty(name) || !name.equals(beanName)))
					return false;
				String beanTitle = bean.getTitle();
				// An empty or "Untitled" bean title matches any title, e.g. name "Unnamed" with
				// title "Untitled" matches on the class alone.
				if (StringUtils.isEmpty(beanTitle) || "Untitled".equalsIgnoreCase(beanTitle))
					return true;
				// beanTitle is non-empty at this point, so a descriptor without a title returns
				// false.
				if (StringUtils.isEmpty(title))
					return beanTitle == null;
				// Titles compare ignoring case, e.g. "Weather" matches "weather".
				return title.equalsIgnoreCase(beanTitle);
			}
			return false;
		} else {
			throw new PortalBeanDescriptorException("PortalBeanDescriptor.getDescriptor(bean=" + bean.getID() + "), bean has no descriptor ID. Run portalbean conversion routine!");
		}
	}

	public PortalBean createBeanInstance() {
		// Creation goes through PortalBeanManager by descriptor ID rather than through makeBean.
		return PortalBeanManager.createFromDescriptorID(getDescriptorID());
	}

	public void update() {
	}

	public void install() {
	}

	/**
	 * This method is used to make sure that a given descriptor matches the
	 * corresponding one in the loaded descriptor set.
	 */
	public boolean matchesSetMember() {
		// descriptors is never null here; the answer comes from equals below, which is false when
		// no loaded descriptor has this ID.
		if (descriptors == null)
			return false;

		PortalBeanDescriptor compareDescriptor = (PortalBeanDescriptor) descriptors.get(descriptorID);

		return equals(compareDescriptor);
	}

	public void applyFields(PortalBean bean) {
		for (Enumeration fieldEnum = getFieldNames(); fieldEnum.hasMoreElements();) {
			String fieldName = (String) fieldEnum.nextElement();
			Object fieldValue = getFieldValue(fieldName);

			// Each field name is handed to ReflectionUtils.setProperty as the property name on the
			// bean, with the stored value.
			ReflectionUtils.setProperty(bean, fieldName, fieldValue);
		}
	}

	public void applyProperties(PortalBean bean) {
		for (Enumeration propertyEnum = getPropertyNames(); propertyEnum.hasMoreElements();) {
			String propertyName = (String) propertyEnum.nextElement();
			// Properties go through the bean's own setProperty as strings.
			bean.setProperty(propertyName, getPropertyValue(propertyName));
		}
	}

	/**
	 * This overloads rather than overrides Object.equals, so Hashtable lookups still use identity;
	 * it is true only when class names and descriptor IDs are both equal.
	 */
	boolean equals(PortalBeanDescriptor descriptor) {
		if (descriptor == null)
			return false;

		try {
			if (!className.equals(descriptor.getClassName()))
				return false;

			if (descriptorID.equals(descriptor.getDescriptorID()))
				return true;
		} catch (Exception e) {
			// swallow exception this really shouldn't happen.
		}

		return false;
	}

	// Custom Permission stuff:
	public PermissionCatalog getCustomPermissionCatalog() {
		return customPermissionCatalog;
	}

	///////////////////////////////////////////////////////////////////////////
	//    Overriding methods: Object                                         //
	///////////////////////////////////////////////////////////////////////////

	public String toString() {
		// Multi-line dump of the settings, fields, properties, permission items and views, used in
		// log messages such as the one in checkAutoCreate.
		String tab = "\t";
		String newLine = "\n";
		StringBuffer sb = new StringBuffer(super.toString() + newLine);
		sb.append(tab + " descriptorID=" + descriptorID);
		sb.append(tab + " className=" + className);
		sb.append(newLine + tab + "version=" + version);
		sb.append(tab + " category=" + category);
		sb.append(tab + " dateLastModified=" + dateLastModified);
		sb.append(tab + " href=" + href);
		sb.append(newLine + tab + "title=" + title);
		sb.append(tab + " name=" + name);
		sb.append(tab + " description=" + description);
		sb.append(tab + " minimizeable=" + minimizeable);
		sb.append(tab + " editable=" + editable);
		sb.append(tab + " required=" + required);
		sb.append(tab + " chromeDisplayed=" + chromeDisplayed);
		sb.append(tab + " selectable=" + selectable);
		sb.append(tab + " publisher=" + publisher);
		sb.append(tab + " copyright=" + copyright);
		appendFileCollection(sb, "properties", properties);
		appendFileCollection(sb, "fields", fields);
		appendPermissions(sb);
		appendViewInfos(sb);
		return sb.toString();
	}

	private void appendFileCollection(StringBuffer sb, String name, Hashtable values) {
		// Prints the entry count, then one key=value line per entry in unspecified order.
		sb.append("\n\t# " + name + "=" + values.size());
		for (Iterator entries = values.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			sb.append("\n\t\t");
			sb.append(entry.getKey());
			sb.append('=');
			sb.append(entry.getValue().toString());
		}
	}

	private void appendPermissions(StringBuffer sb) {
		sb.append("\n\tCustom Permission Catalog");
		if (customPermissionCatalog == null) {
			sb.append(" is null!");
		} else {
			PermissionCatalogItem[] items = customPermissionCatalog.getItems();
			int i;
			for (i = 0; i < items.length; ++i) {
				if (i == 0)
					sb.append(" Catalog Items:");
				sb.append("\n\t\tItem " + i + " = " + items[i].toString());
			}
			// The loop index still holds 0 after the loop only when there were no items.
			if (i == 0)
				sb.append(" is empty.");
		}
	}

	private void appendViewInfos(StringBuffer sb) {
		sb.append("\n\tViews:");
		// Uses the copied array from getViewInfos, in the order the views were parsed.
		ViewInfo[] viewInfos = getViewInfos();
		for (int infoNum = 0; infoNum < viewInfos.length; ++infoNum) {
			ViewInfo viewInfo = viewInfos[infoNum];

			sb.append("\n\t\tView [" + viewInfo.getID() + "]");
			sb.append("\n\t\t\tTitle: [" + viewInfo.getTitle() + "]");
			sb.append("\n\t\t\tNav root: [" + viewInfo.isNavigationRoot() + "]");
			sb.append("\n\t\t\tAdmin: [" + viewInfo.isAdmin() + "]");
			sb.append("\n\t\t\tGuest: [" + viewInfo.isGuest() + "]");
			sb.append("\n\t\t\tPreferredPageID: [" + viewInfo.getPreferredPageID() + "]");
			StringBuffer docTypeString = new StringBuffer();
			Set docTypes = viewInfo.getSupportedDocumentTypes();
			for (Iterator docTypeIterator = docTypes.iterator(); docTypeIterator.hasNext();) {
				String docTypeID = (String) docTypeIterator.next();
				docTypeString.append(docTypeID + " ");
			}
			sb.append("\n\t\t\tDoc Types: [" + docTypeString.toString() + "]");
		}
	}

	public ViewInfo[] getViewInfos() {
		// Copies into a new array so callers cannot change the list; the ViewInfo objects
		// themselves are shared.
		int length = viewInfos.size();
		ViewInfo[] viewInfoRefs = new ViewInfo[length];
		for (int i = 0; i < length; ++i) {
			viewInfoRefs[i] = (ViewInfo) viewInfos.elementAt(i);
		}
		return viewInfoRefs;
	}

	public ViewInfo getViewInfo(String viewID) {
		int length = viewInfos.size();
		for (int i = 0; i < length; ++i) {
			ViewInfo viewInfo = (ViewInfo) viewInfos.elementAt(i);
			// The first view whose ID matches, ignoring case, wins; a null viewID never matches,
			// so the result is null.
			if (viewInfo.getID().equalsIgnoreCase(viewID))
				return viewInfo;
		}
		return null;
	}

	public SortedSet getAllLocalizationKeys() {
		// "title" and "description" are always present, plus every key of the bundle stored under
		// this UID, all in natural String order.
		SortedSet set = new TreeSet();

		set.add("title");
		set.add("description");

		LocalizedBundle bundle = LocalizedBundleManager.getInstance().getBundle(getUID());
		if (bundle != null) {
			for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();)
				set.add(keys.nextElement());
			return set;
		}

		return set;
	}

	public SortedSet getLocalizationKeysByView(String viewID) {
		SortedSet set = new TreeSet();

		LocalizedBundle bundle = LocalizedBundleManager.getInstance().getBundle(getUID());
		if (bundle != null) {
			// Case-insensitive prefix test, e.g. view "Main" keeps "main.header" and "MAIN.footer"
			// but not "mainly.x"; keys keep their own case in the result.
			String filter = viewID.toLowerCase() + ".";
			for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
				String value = (String) keys.nextElement();
				if (value.toLowerCase().startsWith(filter))
					set.add(value);
			}
			return set;
		}

		return set;
	}

	/**
	* Method in the UniquelyIdentifiable interface
	*
	* @return The UID of the module type.
	**/
	public String getUID() {
		return uid;
	}

	/**
	* Method in the UniquelyIdentifiable interface
	*
	* @return The UID Type of the module type.
	**/
	public String getUIDType() {
		return "ModuleTypes";
	}

	static void typeUndeployed(String descriptorID) {
		// Removes only the UID mapping and registry entry; the descriptor stays in the tables
		// until the next load.
		portalBeanTypeUIDManager.unregister(descriptorID);
	}

	/**
	 * Carries just a UID and type so deregisterUID can be called with only a UID at hand.
	 */
	private static class FakeDescriptor implements UniquelyIdentifiable {

		private String uid;

		public FakeDescriptor(String uid) {
			this.uid = uid;
		}

		public String getUID() {
			return uid;
		}

		public String getUIDType() {
			return "ModuleTypes";
		}
	}

	/**
	 * Maps UIDs to descriptor IDs and serves this type's UIDs to the registry, and also lists
	 * descriptors for paged displays.
	 */
	private static class PortalBeanTypeUIDManager implements UniquelyIdentifiableManager, ListGenerator {

		private Map uidToDescriptorIDMap = new Hashtable();

		/**
		 * The single type matches getUIDType, "ModuleTypes".
		 */
		private Collection SUPPORTED_UID_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] { "ModuleTypes" }));

		public PortalBeanTypeUIDManager() {
			UIDRegistry.getInstance().registerUIDManager(this);
		}

		/**
		* Method in the UniquelyIdentifiableManager interface
		*
		* @param  uid The UID of the module type.
		**/
		public void deleteObjectFromUID(String uid) throws UIDException {
			// Nothing to do.
			LOG.warning("[PortalBeanDescriptor] Descriptor ID \"" + uidToDescriptorIDMap.get(uid) + "\" not removed through " + "the UniquelyIdentifiableManager.deleteObjectFromUID() method.");
		}

		/**
		* Method in the UniquelyIdentifiableManager interface
		*
		* @param  uid The UID of the module type.
		* @return  The UniquelyIdentifiable object of the module type
		* @exception  UIDException is thrown if the UID is unknown.
		**/

		public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
			// Resolves through getDescriptor, which loads if needed and also finds obsolete
			// descriptors; an unknown UID or a vanished descriptor both throw
			// UIDNotFoundException.
			String id = (String) uidToDescriptorIDMap.get(uid);
			PortalBeanDescriptor descriptor = null;
			if (id != null) {
				descriptor = getDescriptor(id);
			}
			if (descriptor == null) {
				throw new UIDNotFoundException();
			}
			return descriptor;
		}

		/**
		* Method in the UniquelyIdentifiableManager interface
		*
		* @return  List of supported types
		**/

		public Collection getSupportedUIDTypes() {
			return SUPPORTED_UID_TYPES;
		}

		public void register(PortalBeanDescriptor descriptor) {
			// The first registration of a UID wins; a later descriptor with the same UID and
			// another ID changes nothing.
			if (!uidToDescriptorIDMap.containsKey(descriptor.getUID())) {
				uidToDescriptorIDMap.put(descriptor.getUID(), descriptor.getDescriptorID());

				String type = null;
				try {
					// An exception from the registry is treated as "no type yet", which leads to
					// registration below.
					type = UIDRegistry.getInstance().getTypeFromUID(descriptor.getUID());
				} catch (UIDException uide) {
					//swallow - no type for UID
				}

				if (type == null) {
					try {
						UIDRegistry.getInstance().registerUID(descriptor);
					} catch (UIDException e) {
						//swallow - this should not happen
					}
				}

				// Adding to the system admin site is skipped during an upgrade at startup; the UID
				// is already mapped by then, so a later load will not add it either.
				if (!PortalBeanManager.isUpgradingOnStartup()) {
					try {
						Site systemAdminSite = SiteManager.getInstance().getSystemAdminSite();
						if (!systemAdminSite.contains(descriptor)) {
							systemAdminSite.add(descriptor);
						}
					} catch (SiteException se) {
						LOG.error("[PortalBeanDescriptor].[register] Admin Site registration failure.", se);
					}
				}
			}
		}

		public void unregister(String descriptorID) {
			// Starts from the derived UID, then takes the real key mapped to this ID, because a
			// TYPE_UID attribute may differ from the derived value.
			String uid = getUIDFromDescriptorID(descriptorID);
			for (Iterator entries = uidToDescriptorIDMap.entrySet().iterator(); entries.hasNext();) {
				Map.Entry entry = (Map.Entry) entries.next();
				if (descriptorID.equals(entry.getValue())) {
					uid = (String) entry.getKey();
					break;
				}
			}
			uidToDescriptorIDMap.remove(uid);

			try {
				// Deregistration needs only the UID, so FakeDescriptor stands in for the
				// descriptor.
				UIDRegistry.getInstance().deregisterUID(new FakeDescriptor(uid));
			} catch (UIDException e) {
				//swallow - this should not happen
			}
		}

		public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) {
			// No sort specification means title order, ascending; otherwise only the first
			// specification is used.
			if (sortSpecifications.isEmpty()) {
				return getList("sort_by_title", true, filters, rowsPerPage);
			} else {
				Iterator iter = sortSpecifications.iterator();
				SortSpecification spec = (SortSpecification) iter.next();
				return getList(spec.getFieldName(), spec.isAscendingSort(), filters, rowsPerPage);
			}
		}

		public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) {
			SortedSet set = null;
			if ("sort_by_title".equals(fieldToSortOn)) {
				// The set is ordered by TitleComparator; sortAscending only flips the comparison.
				set = new TreeSet(new TitleComparator(sortAscending));
			} else {
				set = new TreeSet(new TitleComparator(sortAscending));
			}
			// TreeSet drops entries that compare equal, but that needs equal titles and equal IDs,
			// and IDs are unique table keys, so no descriptor is lost.
			set.addAll(getDescriptors().values());
			Collection actualFilters = new ArrayList(filters.size() + 1);
			// The visibility filter runs first, ahead of the caller's filters.
			actualFilters.add(new VisibilityFilter());
			actualFilters.addAll(filters);
			// Filtering happens lazily inside the iterator, and paging is applied to what passes.
			return new CollectionPagedIterator(new CollectionFilteredIterator(set, actualFilters), rowsPerPage);
		}

		private static class VisibilityFilter implements Filter {
			public boolean accept(Object obj) {
				PortalBeanDescriptor d = (PortalBeanDescriptor) obj;
				// Hides every descriptor whose category is in PortalBeanManager.HIDDEN_CATEGORIES.
				return !PortalBeanManager.HIDDEN_CATEGORIES.contains(d.getCategory());
			}
		}

		private static class TitleComparator implements Comparator {
			/**
			 * Uses the collator for the default locale, so title order follows locale rules rather
			 * than raw character codes.
			 */
			private Collator collator = Collator.getInstance();
			private boolean sortAscending;

			// Pass in the order you want to sort on:
			// true for ascending order, false for
			// descending order
			public TitleComparator(boolean sortAscending) {
				this.sortAscending = sortAscending;
			}

			public int compare(Object o1, Object o2) {
				PortalBeanDescriptor d1, d2;
				// Descending order is made by swapping the operands, which also reverses the ID
				// tie-break.
				if (sortAscending) {
					d1 = (PortalBeanDescriptor) o1;
					d2 = (PortalBeanDescriptor) o2;
				} else {
					d2 = (PortalBeanDescriptor) o1;
					d1 = (PortalBeanDescriptor) o2;
				}
				// Titles compare as getTitle returns them, and null counts as "".
				String title1 = d1.getTitle() == null ? "" : d1.getTitle();
				int comp = collator.compare(title1, d2.getTitle() == null ? "" : d2.getTitle());
				if (comp == 0) {
					// Ties fall back to the descriptor ID, e.g. two untitled descriptors "a1" and
					// "b2" sort a1 first when ascending.
					return d1.getDescriptorID().compareTo(d2.getDescriptorID());
				} else {
					return comp;
				}
			}
		}
	}

	/**
	 * One handler per VIEW element; its ViewInfo is added to the descriptor when the element
	 * starts, so DOCUMENT_TYPE children change an object already in the list.
	 */
	private static class ViewInfoHandler extends StackableHandlerBase {
		private GenericViewInfo viewInfo;

		private final PortalBeanDescriptor descriptor;

		public ViewInfoHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, VIEW_ELEMENT_TAG);
			this.descriptor = descriptor;
			viewInfo = new GenericViewInfo();
		}

		protected void startElement0(Map attributes) throws SAXException {
			String viewID = getStringField(attributes, ID_TAG, null, true);
			// A key returned from view_to_page_mapping replaces the raw ID; otherwise the ID from
			// the file is used.
			String mapKeyString = GenericViewInfo.getMapKeyIgnoreCase(viewID, "view_to_page_mapping");
			if (mapKeyString != null)
				viewInfo.setID(mapKeyString);
			else
				viewInfo.setID(viewID);
			// Defaults are applied first so the USERLEVEL and IS_NAVIGATION_ROOT attributes can
			// override them.
			viewInfo.applyDefaultAccessLevels();
			// The title falls back to the view ID.
			viewInfo.setTitle(getStringField(attributes, TITLE_TAG, viewInfo.getID(), false));

			String userLevel = getStringField(attributes, "USERLEVEL", null, false);
			if (!StringUtils.isEmpty(userLevel)) {
				// user levels: 1 = admin, 2 = guest, 4 = user
				if ("admin".equalsIgnoreCase(userLevel))
					viewInfo.setUserLevel(GenericViewInfo.USER_LEVEL_ADMIN_ENUM);
				else if ("guest".equalsIgnoreCase(userLevel))
					viewInfo.setUserLevel(GenericViewInfo.USER_LEVEL_GUEST_ENUM);
				else
					viewInfo.setUserLevel(GenericViewInfo.USER_LEVEL_REGISTERED_USER_ENUM);
			}

			// The default passed is the value already set by applyDefaultAccessLevels.
			viewInfo.setNavigationRoot(getBooleanField(attributes, "IS_NAVIGATION_ROOT", viewInfo.isNavigationRoot()));
			String preferredPageID = getStringField(attributes, "PREFERRED_PAGE_ID", null, false);
			if (preferredPageID != null) {
				// A preferred page is kept only when page_id_to_url_mapping yields a key for it;
				// otherwise it is left unset.
				preferredPageID = GenericViewInfo.getMapKeyIgnoreCase(preferredPageID, "page_id_to_url_mapping");
				if (preferredPageID != null)
					viewInfo.setPreferredPageID(preferredPageID);
			}
			descriptor.viewInfos.add(viewInfo);
		}

		protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
			// Only DOCUMENT_TYPES is handled here; other child elements go to the base class.
			if (GenericViewInfo.DOCUMENT_TYPES_TAG_KEY.compareTo(name) == 0)
				return new DocumentTypesHandler(this, this);
			else
				return super.getNewElement(name);
		}

		/**
		 * Container element with no attributes of its own; it only hands DOCUMENT_TYPE children
		 * on.
		 */
		private static class DocumentTypesHandler extends StackableHandlerBase {
			private final ViewInfoHandler viewInfoHandler;

			public DocumentTypesHandler(ViewInfoHandler viewInfoHandler, StackableHandlerBase outer) {
				super(outer, "DOCUMENT_TYPES");
				this.viewInfoHandler = viewInfoHandler;
			}

			protected void startElement0(Map attributes) throws SAXException {
				// Do nothing.
			}

			protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
				if (GenericViewInfo.DOCUMENT_TYPE_TAG_KEY.compareTo(name) == 0)
					return new DocumentTypeHandler(this, this);
				else
					return super.getNewElement(name);
			}

			private static class DocumentTypeHandler extends StackableHandlerBase {
				private final DocumentTypesHandler documentTypesHandler;

				public DocumentTypeHandler(DocumentTypesHandler documentTypesHandler, StackableHandlerBase outer) {
					super(outer, "DOCUMENT_TYPE");
					this.documentTypesHandler = documentTypesHandler;
				}

				protected void startElement0(Map attributes) throws SAXException {
					// Reaches the enclosing view through the two back references and adds this ID
					// to its supported document types.
					documentTypesHandler.viewInfoHandler.viewInfo.addSupportedDocumentType(getStringField(attributes, ID_TAG, null, true));
				}
			}
		}
	}

	/**
	 * Stores one FIELD: NAME and VALUE, plus an optional TYPE naming a class with a String
	 * constructor, e.g. TYPE "java.lang.Integer" and VALUE "5" store Integer 5.
	 */
	private static class FieldHandler extends StackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public FieldHandler(PortalBeanDescriptor descriptor, StackableHandlerBase outer) {
			super(outer, FIELD_ELEMENT_TAG);
			this.descriptor = descriptor;
		}

		protected void startElement0(Map attributes) throws SAXException {
			String name = getStringField(attributes, NAME_TAG, null, true);
			Object value = getStringField(attributes, VALUE_TAG, null, true);
			String type = getStringField(attributes, TYPE_TAG, null, false);
			if (type != null) {
				try {
					Class clazz = Class.forName(type);
					Constructor constructor = clazz.getConstructor(String.class);
					// If the class, the constructor or the call fails, the error is logged and the
					// plain String value is stored.
					value = constructor.newInstance(value);
				} catch (ClassNotFoundException cnfe) {
					LOG.error("PortalBeanDescriptor.FieldHandler found invalid class name in ' TYPE=' attribute " + "for descriptor " + descriptor.descriptorID);
				} catch (NoSuchMethodException nsme) {
					LOG.error("PortalBeanDescriptor.FieldHandler found that class name in ' TYPE=' attribute " + "for descriptor " + descriptor.descriptorID + " has no string constructor");
				} catch (Exception inste) {
					LOG.error("PortalBeanDescriptor.FieldHandler found that class name in ' TYPE=' attribute " + "for descriptor " + descriptor.descriptorID + " could not be instansiated");
				}
			}
			// A repeated NAME overwrites the earlier value.
			descriptor.fields.put(name, value);
		}
	}

	private static class PropertyHandler extends StackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public PropertyHandler(PortalBeanDescriptor descriptor, StackableHandlerBase outer) {
			super(outer, PROPERTY_ELEMENT_TAG);
			this.descriptor = descriptor;
		}

		protected void startElement0(Map attributes) throws SAXException {
			// A repeated property name overwrites the earlier value.
			descriptor.properties.put(getStringField(attributes, NAME_TAG, null, true), getStringField(attributes, VALUE_TAG, null, true));
		}
	}

	/**
	 * Serves the WEB, SERVER and DATA sections alike; all three fill the same field and property
	 * tables, so a name repeated across sections keeps the last value parsed.
	 */
	private static class VectorHandler extends StackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public VectorHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer, String name) {
			super(outer, name);
			this.descriptor = descriptor;
		}

		protected void startElement0(Map attributes) throws SAXException {
		}

		protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
			if (FILE_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new PortalBeanFileItem(this);
			else if (PROPERTY_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new PropertyHandler(descriptor, this);
			else if (FIELD_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new FieldHandler(descriptor, this);
			else
				return super.getNewElement(name);
		}
	}

	private static class PermissionCatalogHandler extends StackableHandlerBase {
		private GenericPermissionCatalog catalog;

		private final PortalBeanDescriptor descriptor;

		public PermissionCatalogHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, PERMISSION_CATALOG_ELEMENT_TAG);
			this.descriptor = descriptor;
			// Built when the element opens, so it uses the descriptor name parsed so far; string
			// concatenation turns a still-null name into "null_permission_catalog".
			catalog = new GenericPermissionCatalog(this.descriptor.name + "_permission_catalog");
		}

		protected void startElement0(Map map) throws SAXException {
			// nothing here
		}

		protected void endElement0() {
			// Runs after all items are added, and replaces any catalog set earlier.
			descriptor.customPermissionCatalog = catalog;
		}

		protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
			if (CATALOG_ITEM_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new PermissionCatalogItemHandler(this, this);
			else
				return super.getNewElement(name);
		}

		/**
		 * Takes ID and DEFAULT from attributes and the name and description from child text, and
		 * adds the item only when the element closes, after its children are read.
		 */
		private static class PermissionCatalogItemHandler extends StackableHandlerBase {
			private String id;

			private boolean defaultValue;

			private String name;

			private String description;

			private final PermissionCatalogHandler catalogHandler;

			public PermissionCatalogItemHandler(PermissionCatalogHandler catalogHandler, PermissionCatalogHandler outer) {
				super(outer, CATALOG_ITEM_ELEMENT_TAG);
				this.catalogHandler = catalogHandler;
				id = null;
				defaultValue = false;
				name = EMPTY;
				description = EMPTY;
			}

			protected void startElement0(Map attributes) throws SAXException {
				id = getStringField(attributes, ID_TAG, null, true);
				// An absent DEFAULT attribute gives false.
				defaultValue = getBooleanField(attributes, DEFAULT_TAG, false);
			}

			protected void endElement0() throws SAXException {
				catalogHandler.catalog.add(id, name, description, defaultValue);
			}

			protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
				// The parameter name shadows the item's name field; the comparisons use the
				// element key.
				if (NAME_TAG_KEY.compareTo(name) == 0)
					return new ItemNameHandler(this, this);
				else if (ABSTRACT_TAG_KEY.compareTo(name) == 0)
					return new ItemDescriptionHandler(this, this);
				else
					return super.getNewElement(name);
			}

			/**
			 * Copies the NAME child's text into the item handler's name, replacing EMPTY.
			 */
			private static class ItemNameHandler extends ContentStackableHandlerBase {
				private final PermissionCatalogItemHandler itemHandler;

				public ItemNameHandler(PermissionCatalogItemHandler itemHandler, PermissionCatalogItemHandler outer) {
					super(outer, NAME_TAG);
					this.itemHandler = itemHandler;
				}

				protected void setRelatedValue(String value) {
					itemHandler.name = value;
				}
			}

			/**
			 * Copies the ABSTRACT child's text into the item handler's description.
			 */
			private static class ItemDescriptionHandler extends ContentStackableHandlerBase {
				private final PermissionCatalogItemHandler itemHandler;

				public ItemDescriptionHandler(PermissionCatalogItemHandler itemHandler, PermissionCatalogItemHandler outer) {
					super(outer, ABSTRACT_TAG);
					this.itemHandler = itemHandler;
				}

				protected void setRelatedValue(String value) {
					itemHandler.description = value;
				}
			}
		}
	}

	/**
	 * Each of these content handlers writes the text of one child element of PORTALBEAN into one
	 * descriptor field.
	 */
	private static class CopyrightHandler extends ContentStackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public CopyrightHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, COPYRIGHT_TAG);
			this.descriptor = descriptor;
		}

		protected void setRelatedValue(String value) {
			descriptor.copyright = value;
		}
	}

	private static class PublisherHandler extends ContentStackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public PublisherHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, PUBLISHER_TAG);
			this.descriptor = descriptor;
		}

		protected void setRelatedValue(String value) {
			descriptor.publisher = value;
		}
	}

	private static class DescriptionHandler extends ContentStackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public DescriptionHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, ABSTRACT_TAG);
			this.descriptor = descriptor;
		}

		protected void setRelatedValue(String value) {
			descriptor.description = value;
		}
	}

	private static class NameHandler extends ContentStackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public NameHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, NAME_TAG);
			this.descriptor = descriptor;
		}

		protected void setRelatedValue(String value) {
			descriptor.name = value;
		}
	}

	private static class TitleHandler extends ContentStackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public TitleHandler(PortalBeanDescriptor descriptor, PBDStackableHandlerBase outer) {
			super(outer, TITLE_TAG);
			this.descriptor = descriptor;
		}

		protected void setRelatedValue(String value) {
			descriptor.title = value;
		}
	}

	/**
	 * Root handler for the PORTALBEAN element: reads its attributes into the descriptor and hands
	 * each known child element to a dedicated handler.
	 */
	private static class PBDStackableHandlerBase extends StackableHandlerBase {
		private final PortalBeanDescriptor descriptor;

		public PBDStackableHandlerBase(PortalBeanDescriptor descriptor) {
			super(null, PORTALBEAN_ELEMENT_TAG);
			this.descriptor = descriptor;
		}

		protected void startElement0(Map attributes) throws SAXException {
			// DateFormat.getInstance uses the default locale's short date and time pattern; a
			// LASTMOD value in any other form is ignored.
			DateFormat dateFormatter = DateFormat.getInstance();

			descriptor.descriptorID = getStringField(attributes, ID_TAG, null, true);
			descriptor.className = getStringField(attributes, CLASSNAME_TAG, null, true);
			// Without TYPE_UID, the UID is the digest derived from the descriptor ID, so it stays
			// the same across loads.
			descriptor.uid = getStringField(attributes, UID_TAG, getUIDFromDescriptorID(descriptor.descriptorID), false);
			descriptor.singletonUID = getStringField(attributes, SINGLETON_UID_TAG, null, false);
			descriptor.version = getIntegerField(attributes, VERSION_TAG, VERSION_UNDEFINED);
			descriptor.width = getIntegerField(attributes, WIDTH_TAG, 0);
			descriptor.widthEditable = getBooleanField(attributes, WIDTHEDITABLE_TAG, true);
			descriptor.widthDescription = getStringField(attributes, WIDTHDESCRIPTION_TAG, "", false);
			descriptor.displayCategoryID = getStringField(attributes, DISPLAY_CATEGORY_TAG, "", false);

			String lastModified = (String) attributes.get(LASTMOD_TAG);
			if (!StringUtils.isEmpty(lastModified)) {
				try {
					descriptor.dateLastModified = dateFormatter.parse(lastModified);
				} catch (Exception e) {
					// unparsable date is ignored
				}
			}

			descriptor.href = getStringField(attributes, HREF_TAG, null, false);
			// e.g. only MINIMIZABLE="false" gives false; neither attribute gives true.
			descriptor.minimizeable = getBooleanField(attributes, MINIMIZEABLE_TAG, getBooleanField(attributes, MINIMIZABLE_TAG, true));
			// An absent EDITABLE attribute gives false, replacing the field's initial true.
			descriptor.editable = getBooleanField(attributes, EDITABLE_TAG, false);
			descriptor.chromeDisplayed = getBooleanField(attributes, CHROME_DISPLAYED_TAG, true);
			descriptor.selectable = getBooleanField(attributes, SELECTABLE_TAG, true);
			descriptor.required = getBooleanField(attributes, REQUIRED_TAG, false);
			descriptor.enabled = getBooleanField(attributes, ENABLED_TAG, false);
			descriptor.category = getStringField(attributes, CATEGORY_TAG, descriptor.category, false);
			descriptor.requiresDetail = getBooleanField(attributes, REQUIRES_DETAIL_TAG, false);
			descriptor.max_instance_count = getIntegerField(attributes, MAX_INSTANCE_COUNT_TAG, -1);

			// e.g. -5 becomes -1, meaning no cap; 0 is kept, so canAddAnotherInstance is then
			// always false.
			if (descriptor.max_instance_count < 0) {
				descriptor.max_instance_count = MAX_INSTANCE_COUNT_INFINITE;
			}
		}

		/**
		 * Runs after all children, so a catalog built from PERMISSION_CATALOG is kept and this
		 * only fills the gap.
		 */
		protected void endElement0() {
			if (descriptor.customPermissionCatalog == null) {
				descriptor.customPermissionCatalog = new GenericPermissionCatalog(descriptor.name + "_permission_catalog");
			}
		}

		protected StackableHandlerBase getNewElement(CollationKey name) throws SAXException {
			// Unknown child elements go to the base class; WEB, SERVER and DATA share one handler
			// type.
			if (VIEW_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new ViewInfoHandler(descriptor, this);
			else if (TITLE_TAG_KEY.compareTo(name) == 0)
				return new TitleHandler(descriptor, this);
			else if (NAME_TAG_KEY.compareTo(name) == 0)
				return new NameHandler(descriptor, this);
			else if (ABSTRACT_TAG_KEY.compareTo(name) == 0)
				return new DescriptionHandler(descriptor, this);
			else if (PUBLISHER_TAG_KEY.compareTo(name) == 0)
				return new PublisherHandler(descriptor, this);
			else if (COPYRIGHT_TAG_KEY.compareTo(name) == 0)
				return new CopyrightHandler(descriptor, this);
			else if (PERMISSION_CATALOG_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new PermissionCatalogHandler(descriptor, this);
			else if (WEB_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new VectorHandler(descriptor, this, WEB_ELEMENT_TAG);
			else if (SERVER_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new VectorHandler(descriptor, this, SERVER_ELEMENT_TAG);
			else if (DATA_ELEMENT_TAG_KEY.compareTo(name) == 0)
				return new VectorHandler(descriptor, this, DATA_ELEMENT_TAG);
			else
				return super.getNewElement(name);
		}
	}

	private static class DescriptorFilenameFilter implements FilenameFilter {
		public static final DescriptorFilenameFilter SINGLETON = new DescriptorFilenameFilter();

		public boolean accept(File directory, String filename) {
			// Tests only the text after the last dot, ignoring case, e.g. "news.PBD" is accepted
			// but "readme" and "a.pbd.bak" are not.
			int index = filename.lastIndexOf('.');
			if (index != -1) {
				String ext = filename.substring(index);
				return ext.equalsIgnoreCase(".pbd") || ext.equalsIgnoreCase(".xml");
			}
			return false;
		}
	}

	public boolean hasEndUserPermissions() {
		return false;
	}

	public static boolean grantAllModuleTypesToNewSites() {
		return false;
	}

	public static void setGrantModuleTypesToNewSites(boolean value) {
		return;
	}

	public static List getDefaultModuleTypesList() throws PortalBeanDescriptorException {
		return Collections.EMPTY_LIST;
	}

	public static void setDefaultModuleTypesList(List list) throws PortalBeanDescriptorException {
		return;
	}

	public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException {

		// Only "std" and "cst" are accepted; anything else, or null, throws
		// IllegalArgumentException.
		if (spaceType == null || (!spaceType.equals("std") && !spaceType.equals("cst")))
			throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
		if (spaceType.equals("cst")) {
			throw new AuthorizationSpaceException("module palettes only have a standard space.");
		}

		// Every descriptor shares the one "module_type" space; a lookup failure is logged and null
		// is returned.
		AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
		AuthorizationSpace as = null;

		try {
			as = am.getAuthorizationSpace("module_type");
		} catch (AuthorizationSpaceException e) {
			LOG.error("getAuthorizationSpace error=" + e.getMessage());
		}

		return as;
	}

	AuthorizationSpace getCustomAuthorizationSpace() {
		// The space is named by SPACE_ID_PREFIX plus the descriptor ID. If it does not exist, it
		// is defined from the catalog items; if defining fails, the lookup is tried once more. A
		// null outcome, including an empty catalog, sets the flag so later calls skip the work.
		if ((customAuthorizationSpace == null) && !customAuthorizationSpaceShouldBeNull) {
			AuthorizationManager am = AuthorizationManager.getAuthorizationManager();

			try {
				customAuthorizationSpace = am.getAuthorizationSpace(SPACE_ID_PREFIX + getDescriptorID());
			} catch (AuthorizationSpaceException e) {
				PermissionCatalogItem[] pcis = getCustomPermissionCatalog().getItems();
				if (pcis != null && pcis.length > 0) {
					PermissionDefinitionList pdl = new PermissionDefinitionList();
					for (int i = 0; i < pcis.length; i++) {
						PermissionCatalogItem pci = pcis[i];
						// Each catalog item becomes a permission definition with its ID, name and
						// default value.
						pdl.add(am.definePermissionDefinition(pci.getID(), pci.getName(), pci.getDefault()));
					}

					try {
						customAuthorizationSpace = am.defineAuthorizationSpace(SPACE_ID_PREFIX + getDescriptorID(), pdl);
					} catch (AuthorizationSpaceException ex) {
						// try to get it now
						try {
							customAuthorizationSpace = am.getAuthorizationSpace(SPACE_ID_PREFIX + getDescriptorID());
						} catch (AuthorizationSpaceException exOther) {
							// we have a problem
							LOG.error("getCustomAuthorizationSpace() - error=" + ex.getMessage());
						}
					}
				}

				if (customAuthorizationSpace == null) {
					customAuthorizationSpaceShouldBeNull = true;
				}
			}
		}
		return customAuthorizationSpace;
	}

	/**
	 * Inner class, so each instance is tied to the descriptor that created it.
	 */
	public class FullVersion {
		private int majorVersion;

		private int minorVersion;

		private String build;

		FullVersion(int majorVersion, int minorVersion, String build) {
			this.majorVersion = majorVersion;
			this.minorVersion = minorVersion;
			this.build = build;
		}

		public int getMajorVersion() {
			return majorVersion;
		}

		public int getMinorVersion() {
			return minorVersion;
		}

		public String getBuild() {
			return build;
		}

		public String toString() {
			// e.g. major 2, minor 3 and build "145" give "2.3 build 145".
			StringBuffer versionBuffer = new StringBuffer(20);
			versionBuffer.append(majorVersion);
			versionBuffer.append('.').append(minorVersion);
			versionBuffer.append(" build ").append(build);

			String version = versionBuffer.toString();

			return version;
		}
	}
}
