/*
 * Turns one AuthorizationData into an authorization element and appends it to the inherited
 * document fragment. The element holds four child elements, permissionable-uid, grantee-uid,
 * permission-id and context-uid, each containing the matching text value. After building the
 * element, it reports success through the inherited deployment logger. The node-name constants fix
 * the XML vocabulary that the generated fragment uses.
 */
package com.ixrotia.authorization;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator
{
	public final static String AUTHORIZATION_LIST_NODE = "authorization-list";

	public final static String AUTHORIZATION_NODE = "authorization";
	public final static String PERMISSIONABLE_UID_NODE = "permissionable-uid";
	public final static String GRANTEE_UID_NODE = "grantee-uid";
	public final static String PERMISSION_ID_NODE = "permission-id";
	public final static String CONTEXT_UID_NODE = "context-uid";

	public DOMGenerator (Document document, DeploymentLogger logger )
	{
 		super( document, logger );
	}
	
	public void visitAuthorization (AuthorizationData authorizationData)
	{
		Element node = document.createElement( AUTHORIZATION_NODE );
		fragment.appendChild( node );
		
		// permissionableUID
		Element item = document.createElement( PERMISSIONABLE_UID_NODE );
		item.appendChild( document.createTextNode( authorizationData.getPermissionableUID() ) );
		node.appendChild( item );

		// granteeUID
		item = document.createElement( GRANTEE_UID_NODE );
		item.appendChild( document.createTextNode( authorizationData.getGranteeUID() ) );
		node.appendChild( item );

		// permission id
		item = document.createElement( PERMISSION_ID_NODE );
		item.appendChild( document.createTextNode( authorizationData.getFullyQualifiedID() ) );
		node.appendChild( item );

		// context UID
		item = document.createElement( CONTEXT_UID_NODE );
		item.appendChild( document.createTextNode( authorizationData.getContextUID() ) );
		node.appendChild( item );

		// The log entry is keyed by the permissionable UID and carries the fully qualified
		// permission ID, formatted in Locale.US.
		getLogger().logSuccess( "Permissions", authorizationData.getPermissionableUID(), new FormattableString( authorizationData.getFullyQualifiedID(), Locale.US ) );


	}

	
}
