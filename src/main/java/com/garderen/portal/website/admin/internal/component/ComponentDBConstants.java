/*
 * Holds the names and the SQL used to store admin components in three tables: AdminComponents, the
 * key/value table AdminComponentResources and AdminComponentBreadcrumbs. It also defines the
 * resourceType values and trail-icon keys used in the resource table, the stored flag strings, the
 * metastore folder paths and the version property names. Each SQL string is joined from the same
 * literals the name constants hold, so all of them are compile-time constants.
 */
package com.garderen.portal.website.admin.internal.component;

/**
 * Constants only; classes implement this interface to use the names unqualified.
 */
public abstract interface ComponentDBConstants {
	public static final String ADMIN_COMPONENTS_TABLE_NAME = "AdminComponents";
	public static final String ADMIN_COMPONENTS_COMPONENT_ID = "componentID";
	public static final String ADMIN_COMPONENTS_DEFAULT_TITLE = "defaultTitle";
	public static final String ADMIN_COMPONENTS_TITLE_KEY = "titleKey";
	public static final String ADMIN_COMPONENTS_DEFAULT_DESCRIPTION = "defaultDescription";
	public static final String ADMIN_COMPONENTS_DESCRIPTION_KEY = "descriptionKey";
	public static final String ADMIN_COMPONENTS_TYPE = "type";
	public static final String ADMIN_COMPONENTS_RESOURCE_BUNDLE_ID = "resourceBundleID";
	public static final String ADMIN_COMPONENTS_DEFAULT_DISPLAY_ID = "defaultDisplayID";
	public static final String ADMIN_COMPONENTS_ENABLED_BY_DEFAULT = "enabledByDefault";
	public static final String ADMIN_COMPONENTS_PERMISSION_DEFAULT_NAME = "permDefaultName";
	public static final String ADMIN_COMPONENTS_PERMISSION_NAME_KEY = "permNameKey";
	public static final String ADMIN_COMPONENTS_PERMISSION_NAME_WEIGHT = "permNameWeight";

	/**
	 * One parameter, componentID; the selected columns are read by name, so their order does not
	 * matter to readers.
	 */
	public static final String ADMIN_COMPONENTS_SELECT = "SELECT " + "defaultTitle, "
			+ "titleKey, " + "defaultDescription, " + "descriptionKey, "
			+ "type, " + "resourceBundleID, " + "defaultDisplayID, "
			+ "enabledByDefault, " + "permDefaultName, " + "permNameKey, "
			+ "permNameWeight" + " FROM " + "AdminComponents" + " WHERE "
			+ "componentID" + " = ?";

	public static final String ADMIN_COMPONENTS_SELECT_ID_BY_TYPE = "SELECT "
			+ "componentID" + " FROM " + "AdminComponents" + " WHERE "
			+ "type" + " = ?";

	public static final String ADMIN_COMPONENTS_SELECT_ID_BY_RESOURCE_BUNDLE_ID = "SELECT "
			+ "componentID" + " FROM " + "AdminComponents" + " WHERE "
			+ "resourceBundleID" + " = ?";

	/**
	 * Twelve placeholders in column order, with componentID as parameter 1.
	 */
	public static final String ADMIN_COMPONENTS_INSERT = "INSERT INTO "
			+ "AdminComponents" + "(" + "componentID" + ", "
			+ "defaultTitle" + ", " + "titleKey" + ", "
			+ "defaultDescription" + ", " + "descriptionKey" + ", " + "type"
			+ ", " + "resourceBundleID" + ", " + "defaultDisplayID" + ", "
			+ "enabledByDefault" + ", " + "permDefaultName" + ", "
			+ "permNameKey" + ", " + "permNameWeight" + ")"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Eleven SET parameters come first and componentID is the twelfth, the reverse of its position
	 * in the insert.
	 */
	public static final String ADMIN_COMPONENTS_UPDATE = "UPDATE "
			+ "AdminComponents" + " SET "
			+ "defaultTitle" + " = ?, " + "titleKey" + " = ?, "
			+ "defaultDescription" + " = ?, " + "descriptionKey"
			+ " = ?, " + "type" + " = ?, " + "resourceBundleID"
			+ " = ?, " + "defaultDisplayID" + " = ?, " + "enabledByDefault"
			+ " = ?, " + "permDefaultName" + " = ?, " + "permNameKey"
			+ " = ?, " + "permNameWeight" + " = ?" + " WHERE "
			+ "componentID" + " = ?";

	public static final String ADMIN_COMPONENTS_DELETE = "DELETE FROM "
			+ "AdminComponents" + " WHERE " + "componentID" + " = ?";

	/**
	 * Each resource row is a (componentID, resourceType, resourceKey, resourceValue) entry, so one
	 * component holds many typed key/value pairs.
	 */
	public static final String ADMIN_COMPONENT_RESOURCES_TABLE_NAME = "AdminComponentResources";
	public static final String ADMIN_COMPONENT_RESOURCES_COMPONENT_ID = "componentID";
	public static final String ADMIN_COMPONENT_RESOURCES_RESOURCE_TYPE = "resourceType";
	public static final String ADMIN_COMPONENT_RESOURCES_RESOURCE_KEY = "resourceKey";
	public static final String ADMIN_COMPONENT_RESOURCES_RESOURCE_VALUE = "resourceValue";
	public static final String RESOURCE_TYPE_DISPLAY = "display";
	public static final String RESOURCE_TYPE_DISPLAY_STATE = "display state";
	public static final String RESOURCE_TYPE_DISPLAY_HELPER = "display helper";
	public static final String RESOURCE_TYPE_ACTION = "action";
	/**
	 * A display-ref is stored as two rows with the same resourceKey, one of each of these types;
	 * the reader drops a ref unless both rows exist.
	 */
	public static final String RESOURCE_TYPE_DISPLAY_REFERENCE_COMPONENT_ID = "display-ref component ID";
	public static final String RESOURCE_TYPE_DISPLAY_REFERENCE_DISPLAY_ID = "display-ref display ID";
	/**
	 * Trail-icon rows use this type together with the four fixed keys below.
	 */
	public static final String RESOURCE_TYPE_TRAIL_ICON = "trail icon";
	public static final String TRAIL_ICON_PATH = "trail_icon_path";
	public static final String TRAIL_ICON_TITLE = "trail_icon_title";
	public static final String TRAIL_ICON_I18N_KEY = "trail_icon_i18n_key";
	public static final String TRAIL_ICON_FILE_ASSET_TYPE = "trail_icon_file_asset_type";
	/**
	 * Values for the TRAIL_ICON_FILE_ASSET_TYPE row; the reader compares only against the
	 * system-asset value.
	 */
	public static final String TRAIL_ICON_COMPONENT_FILE_ASSET = "trail_icon_component_file_asset";
	public static final String TRAIL_ICON_SYSTEM_FILE_ASSET = "trail_icon_system_file_asset";

	/**
	 * Parameters are componentID then resourceType; the query lists every key of one type.
	 */
	public static final String ADMIN_COMPONENT_RESOURCES_KEY_SELECT = "SELECT "
			+ "resourceKey" + " FROM " + "AdminComponentResources"
			+ " WHERE " + "componentID" + " = ?" + " AND "
			+ "resourceType" + " = ?";

	/**
	 * Parameters are componentID, resourceType and resourceKey, which pick a single value.
	 */
	public static final String ADMIN_COMPONENT_RESOURCES_VALUES_SELECT = "SELECT "
			+ "resourceValue" + " FROM " + "AdminComponentResources"
			+ " WHERE " + "componentID" + " = ?" + " AND "
			+ "resourceType" + " = ?" + " AND " + "resourceKey"
			+ " = ?";

	public static final String ADMIN_COMPONENT_RESOURCES_INSERT = "INSERT INTO "
			+ "AdminComponentResources" + "(" + "componentID" + ", "
			+ "resourceType" + ", " + "resourceKey" + ", "
			+ "resourceValue" + ")" + " VALUES (?, ?, ?, ?)";

	/**
	 * Removes every resource row of a component, whatever its type.
	 */
	public static final String ADMIN_COMPONENT_RESOURCES_DELETE = "DELETE FROM "
			+ "AdminComponentResources" + " WHERE " + "componentID"
			+ " = ?";

	public static final String ADMIN_COMPONENT_BREADCRUMBS_TABLE_NAME = "AdminComponentBreadcrumbs";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_COMPONENT_ID = "componentID";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_DEFAULT_TITLE = "defaultTitle";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_TITLE_KEY = "titleKey";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_LINK_COMPONENT_ID = "linkComponentID";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_LINK_DISPLAY_ID = "linkDisplayID";
	public static final String ADMIN_COMPONENT_BREADCRUMBS_SEQ = "seq";
	/**
	 * Ordered by seq, so breadcrumbs come back in their stored sequence.
	 */
	public static final String ADMIN_COMPONENT_BREADCRUMBS_SELECT = "SELECT "
			+ "defaultTitle" + ", " + "titleKey" + ", "
			+ "linkComponentID" + ", " + "linkDisplayID" + " FROM "
			+ "AdminComponentBreadcrumbs" + " WHERE " + "componentID"
			+ " = ?" + " ORDER BY " + "seq";

	/**
	 * Six placeholders, with seq last.
	 */
	public static final String ADMIN_COMPONENT_BREADCRUMBS_INSERT = "INSERT INTO "
			+ "AdminComponentBreadcrumbs" + "(" + "componentID" + ", "
			+ "defaultTitle" + ", " + "titleKey" + ", "
			+ "linkComponentID" + ", " + "linkDisplayID" + ", "
			+ "seq" + ")" + " VALUES (?, ?, ?, ?, ?, ?)";

	public static final String ADMIN_COMPONENT_BREADCRUMBS_DELETE = "DELETE FROM "
			+ "AdminComponentBreadcrumbs" + " WHERE " + "componentID"
			+ " = ?";
	/**
	 * Stored forms of booleans, for example in enabledByDefault; the reader treats only TRUE as
	 * true.
	 */
	public static final String TRUE = "y";
	public static final String FALSE = "n";
	/**
	 * Folder paths end in a slash; the document inside each folder is named by the component ID.
	 */
	public static final String VALIDATION_XML_BASE_STORAGE_PATH = "/system/adminconsole/components/validation/";
	public static final String CONFIGURATION_XML_BASE_STORAGE_PATH = "/system/adminconsole/components/config/";
	/**
	 * Property names on the configuration document that together make up a component's version.
	 */
	public static final String VERSION_MAJOR = "version_major";
	public static final String VERSION_MINOR = "version_minor";
	public static final String VERSION_BUILD = "version_build";
	public static final String VERSION_PORTALVERSION = "version_portalversion";
	public static final String VERSION_PORTALBUILD = "version_portalbuild";
}
