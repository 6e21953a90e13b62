/*
 * Imports an authorization-list XML element and reconciles it with the permissions stored for the
 * site being imported. importObject parses each authorization child into an AuthorizationData
 * record. It grants the records that are missing from the current site context or the system
 * context. It then revokes stored site-context permissions whose permissionable was imported in
 * this run but whose record is absent from the XML. grant and revoke resolve UIDs through
 * UIDRegistry, call AuthorizationManager, and log each outcome to both the class log and the
 * importer's logger. getDependencies makes sites, pages, menus, entities, themes and brandings
 * import first so that their UIDs can be resolved.
 */
package com.ixrotia.authorization;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>Class <code>XMLAuthorizationImporter</code> is responsible for importing
 * authorization data from XML format into the current portal.  Only data for
 * permissionables residing in the current import context are imported.  The
 * exception to this rule is data for permissionables whose default authorization
 * context is the platform.</p>
 *
 */
public class XMLAuthorizationImporter extends XMLImporterBase {

	/**
	 * Class-level log for per-record grant and revoke messages and for skipped nodes; import
	 * results for the user go through getLogger() instead.
	 */
	private static final LogWrapper LOG = new LogWrapper(XMLAuthorizationImporter.class, "com.ixrotia.authorization");
	
	/**
	 * <p>Constructs an <code>XMLAuthorizationImporter</code>.</p>
	 *
	 * @param masterImporter The master importer that instantiated
	 * this importer.  The master importer should contain all
	 * of the basic settings information for this importer.
	 */
	public XMLAuthorizationImporter(XMLMasterImporter masterImporter) {
		super(masterImporter);
		
		AuthorizationContext systemContext = AuthorizationDictionary.SYSTEM_CONTEXT;
	}
	
	/**
	 * <p>{@inheritDoc}.</p>
	 *
	 */
	public Collection getResponsibilities(){
		// This importer handles only the authorization-list element name.
		return Collections.singleton("authorization-list");
	}

	/**
	 * <p>Declares the dependencies for this importer, so that all objects that supply
	 * UIDs to authorization data (permissionables, grantees, and authorization
	 * contexts) are imported before this importer is run.  This method can be over-ridden
	 * to add additional dependencies and/or to ensure that all of the standard
	 * dependencies are included in the set that should be imported prior to this
	 * importer being run.</p>
	 */
	public Collection getDependencies() {
		// A HashSet, so a subclass that adds a name already present does not create a duplicate
		// dependency.
		Collection responsibilities = new HashSet();
		responsibilities.add("site-list");
		responsibilities.add("page-list");
		responsibilities.add("menu-list");
		responsibilities.add("entity-list");
		responsibilities.add("theme-list");
		responsibilities.add("branding-list");
		return responsibilities;
	}
	
	/**
	 * <p>{@inheritDoc}</p>
	 *
	 */
	public void importObject(Node authorizationListNode) throws ImportException {
		try {
			// The whole list is parsed first so that the revoke pass below can compare stored
			// permissions against the complete imported set.
			Collection importedPermissions = importAuthorizationList(authorizationListNode);

			// The current context is the site whose UID the master importer holds; a UIDException
			// from this lookup aborts the whole import as an ImportException.
			AuthorizationContext currentContext = (Site)UIDRegistry.getInstance().getObjectFromUID(getMasterImporter().getSiteUID());
			// Both snapshots are taken before any grant below, so the contains checks and the
			// revoke pass see the state from before this import.
			Collection currentPermissions = AuthorizationManager.getAuthorizationManager().listPermissionsInContext(currentContext);

			AuthorizationContext systemContext = AuthorizationDictionary.SYSTEM_CONTEXT;
			Collection systemPermissions = AuthorizationManager.getAuthorizationManager().listPermissionsInContext(systemContext);
			
			Iterator i = importedPermissions.iterator();
			while(i.hasNext()) {
				AuthorizationData data = (AuthorizationData)i.next();
				// A record is granted only if its context is the current site or the system
				// context and it is not already stored; records for any other context are dropped
				// without a log entry. For example, a record carrying another site's context UID
				// is skipped, and a system-context record already in systemPermissions is skipped.
				if (data.getContextUID().equals(currentContext.getUID()) && (!currentPermissions.contains(data))) {
					grant(data);
				}
				else if (data.getContextUID().equals(systemContext.getUID()) && (!systemPermissions.contains(data))) {
					grant(data);
				}
			}
			
			// These are the UIDs of every object imported in this run; only permissions on these
			// objects may be revoked, so permissions on objects the import did not touch survive.
			Collection importedPermissionableUIDs = new HashSet();
			i = getMasterImporter().getImportedObjects().iterator();
			while(i.hasNext()) {
				Object object = i.next();
				if (object instanceof UniquelyIdentifiable) {
					importedPermissionableUIDs.add(((UniquelyIdentifiable)object).getUID());
				}
			}
			
			// Only site-context permissions that existed before this import are candidates, so
			// system-context permissions are never revoked here. For example, a stored grant on
			// imported page P to grantee G whose record is not in the XML gets revoked.
			i = currentPermissions.iterator();
			while(i.hasNext()) {
				AuthorizationData data = (AuthorizationData)i.next();
				if (importedPermissionableUIDs.contains(data.getPermissionableUID())) {
					if (!importedPermissions.contains(data)) {
						revoke(data);
					}
				}
			}
		}
		catch (AuthorizationException ex) {
			// grant and revoke catch their own AuthorizationException and UIDException, so these
			// handlers cover the site lookup and the permission listings above.
			throw new ImportException(ex);
		}
		catch (UIDException ex) {
			throw new ImportException(ex);
		}
	}

	/**
	 * Returns records in document order; whitespace-only text nodes are ignored and any other node
	 * that is not authorization is logged at info level and skipped, so an empty list yields an
	 * empty collection.
	 */
	private Collection importAuthorizationList(Node authorizationListNode) {
		Collection result = new ArrayList();
		
		NodeList children = authorizationListNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			
			if ("authorization".equals(child.getNodeName())) {
				result.add(importAuthorization(child));
			}
			else {
				if ((child instanceof Text) && StringUtils.isEmptyIgnoreWhitespace(((Text)child).getData())) {
					continue;
				}
				LOG.info(new StringBuffer()
					.append("[Authorization] [Import] ")
					.append("Skipping unknown node \"")
					.append(child.getNodeName())
					.append("\" in ")
					.append("authorization-list")
					.toString());
			}
		}
		
		return result;
	}
	
	/**
	 * A missing child element leaves its field null, and a repeated one overwrites the earlier
	 * value, so the last occurrence wins.
	 */
	private AuthorizationData importAuthorization(Node authorizationNode) {
		AuthorizationData result = null;
		
		String permissionableUID = null;
		String granteeUID = null;
		String fullyQualifiedID = null;
		String contextUID = null;
		
		NodeList children = authorizationNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			
			if ("permissionable-uid".equals(child.getNodeName())) {
				permissionableUID = importPermissionableUID(child);
			}
			else if ("grantee-uid".equals(child.getNodeName())) {
				granteeUID = importGranteeUID(child);
			}
			else if ("permission-id".equals(child.getNodeName())) {
				fullyQualifiedID = importFullyQualifiedID(child);
			}
			else if ("context-uid".equals(child.getNodeName())) {
				contextUID = importContextUID(child);
			}
			else {
				if ((child instanceof Text) && StringUtils.isEmptyIgnoreWhitespace(((Text)child).getData())) {
					continue;
				}
				LOG.info(new StringBuffer()
					.append("[Authorization] [Import] ")
					.append("Skipping unknown node \"")
					.append(child.getNodeName())
					.append("\" in ")
					.append("authorization")
					.toString());
			}
		}
		
		result = new AuthorizationData(permissionableUID, granteeUID,
			fullyQualifiedID, contextUID);
		
		return result;
	}
	
	/**
	 * Reads the node value of the element's first child, which is the text when the element holds
	 * plain text; the three readers below work the same way.
	 */
	private String importPermissionableUID(Node permissionableUIDNode) {
		return permissionableUIDNode.getFirstChild().getNodeValue();
	}
	
	private String importGranteeUID(Node granteeUIDNode) {
		return granteeUIDNode.getFirstChild().getNodeValue();
	}
	
	private String importFullyQualifiedID(Node fullyQualifiedIDNode) {
		return fullyQualifiedIDNode.getFirstChild().getNodeValue();
	}
	
	private String importContextUID(Node contextUIDNode) {
		return contextUIDNode.getFirstChild().getNodeValue();
	}
	
	/**
	 * All three UIDs are resolved first; a UIDException for any of them logs a warning and skips
	 * the record without granting.
	 */
	private void grant(AuthorizationData data) {
		try { 
			Permissionable permissionable = (Permissionable)UIDRegistry.getInstance().getObjectFromUID(data.getPermissionableUID());
			Principal principal = (Principal)UIDRegistry.getInstance().getObjectFromUID(data.getGranteeUID());
			AuthorizationContext context = (AuthorizationContext)UIDRegistry.getInstance().getObjectFromUID(data.getContextUID());
			
			// Permission's helpers split the fully qualified ID into the permission ID and the
			// space type used to find the permission on the permissionable.
			String permissionID = Permission.getPermissionID(data.getFullyQualifiedID());
			String spaceType = Permission.getSpaceType(data.getFullyQualifiedID());
			
			AuthorizationSpace authorizationSpace = null;
			Permission permission = null;
			
			// Check to see if the authorization space/permission still exists. If not, then it has been removed from the component
			try {
				// An AuthorizationSpaceException here is only logged: a missing space logs a
				// warning, an obsolete minimizable permission on a Modules permissionable is noted
				// at info level, and any other case is silent. permission then stays null, so
				// nothing is granted.
				authorizationSpace = permissionable.getAuthorizationSpace(spaceType);
				permission = authorizationSpace.getPermissionByID(permissionID);
			}
			catch (AuthorizationSpaceException aspex) {
				if (authorizationSpace == null) {
					LOG.warning(new StringBuffer()
							.append("Could not retrieve authorization space of type ")
							.append(spaceType)
							.append(" for permissionable of type ")
							.append(permissionable.getUIDType())
							.append("It is possible that the component no longer supports custom permissions.")
							.toString());
				}
				else if (permission == null && "Modules".equals(permissionable.getUIDType()) && permissionID.equals("minimizable")) {
					LOG.info("Trying to import the MINIMIZABLE permission for a PortalBean. "
							+ "Minimizable permissions are now obsolete and safe to ignore. ");
				}
			}
			
			if (permission != null) {
				AuthorizationManager.getAuthorizationManager().grant(permissionable, principal, permission, context);
			}
			
			logSuccess("grant", data);
		}
		catch (AuthorizationException ex) {
			logFailure("grant", data, ex);
		}
		catch (UIDException uidex) {
			// UID failures go only to the class log with the exception message, not to getLogger()
			// as AuthorizationException failures do.
			String message = new StringBuffer()
				.append("Could not grant ")
				.append(data.getGranteeUID())
				.append(" permission ")
				.append(data.getFullyQualifiedID())
				.append(" on ")
				.append(data.getPermissionableUID())
				.append(" in context ")
				.append(data.getContextUID())
				.toString();
			LOG.warning(new StringBuffer()
					.append(message)
					.append(" Exception Message: ")
					.append(uidex.getMessage())
					.toString());
		}
	}
	
	/**
	 * Resolves the same UIDs and permission as grant, then revokes. Authorization, portlet lookup
	 * and UID failures are each passed to logFailure, and the record is skipped.
	 */
	private void revoke(AuthorizationData data) {
		try {
			Permissionable permissionable = (Permissionable)UIDRegistry.getInstance().getObjectFromUID(data.getPermissionableUID());
			
			Principal principal = (Principal)UIDRegistry.getInstance().getObjectFromUID(data.getGranteeUID());
			AuthorizationContext context = (AuthorizationContext)UIDRegistry.getInstance().getObjectFromUID(data.getContextUID());
			
			String permissionID = Permission.getPermissionID(data.getFullyQualifiedID());
			String spaceType = Permission.getSpaceType(data.getFullyQualifiedID());
			// The permission is looked up on the object resolved from the UID, before any
			// PortalBean is swapped for its portlet below.
			Permission permission = permissionable.getAuthorizationSpace(spaceType).getPermissionByID(permissionID);
			// A PortalBean permissionable is replaced by its portlet from PortalBeanRegistry
			// before revoking; that lookup can throw PortletException.
			if (permissionable instanceof PortalBean) {
				permissionable = PortalBeanRegistry.getInstance().getPortletFromPortalBean((PortalBean) permissionable);
			}
			AuthorizationManager.getAuthorizationManager().revoke(permissionable, principal, permission, context);
			
			logSuccess("revoke", data);
		}
		catch (AuthorizationException ex) {
			logFailure("revoke", data, ex);
		}
		catch (PortletException ex) {
			logFailure("revoke", data, ex);
		}
		catch (UIDException ex) {
			logFailure("revoke", data, ex);
		}
	}
	
	/**
	 * Writes the message to the class log and records the result under the "Permissions" category
	 * with the grantee UID and fully qualified ID. For example: "Successful grant to G of
	 * permission X on P in context C".
	 */
	private void logSuccess(String operation, AuthorizationData data) {
		String message = new StringBuffer()
			.append("Successful ")
			.append(operation)
			.append(" to ")
			.append(data.getGranteeUID())
			.append(" of permission ")
			.append(data.getFullyQualifiedID())
			.append(" on ")
			.append(data.getPermissionableUID())
			.append(" in context ")
			.append(data.getContextUID())
			.toString();
		LOG.info(message);
		getLogger().logSuccess("Permissions",
			data.getGranteeUID(),
			new FormattableString(data.getFullyQualifiedID(), Locale.US));
	}
	
	/**
	 * Like logSuccess, but it also passes the exception and the built message to the importer's
	 * logger.
	 */
	private void logFailure(String operation, AuthorizationData data, Throwable ex) {
		String message = new StringBuffer()
			.append("Could not ")
			.append(operation)
			.append(" ")
			.append(data.getGranteeUID())
			.append(" permission ")
			.append(data.getFullyQualifiedID())
			.append(" on ")
			.append(data.getPermissionableUID())
			.append(" in context ")
			.append(data.getContextUID())
			.toString();
		LOG.warning(message, ex);
		getLogger().logFailure(ex,
			"Permissions",
			data.getGranteeUID(),
			new FormattableString(data.getFullyQualifiedID(), Locale.US),
			new FormattableString(message, Locale.US));
	}
	
}
