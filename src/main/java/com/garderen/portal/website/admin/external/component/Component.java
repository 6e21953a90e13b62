package com.garderen.portal.website.admin.external.component;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.i18n.format.Formattable;

/**
 * Interface representing a (non-derived) Website Component.
 * <p>Standard Components have one instance per Site and are the most prevalent type of Built-In component. For example the Staging System, however is just one Standard Component type. It does not have a separate Component instance for each Staging Map Type defined in the system. Something like the Staging System Module Map Type Component Type, on the other hand, does have a separate Component instance for each Staging Map Type in the system.</p>
 * <p>Header Components are assigned to pages (PageDefinitions). There is one Header Component instance for each Header Component type (AKA "view"). For example, there is only one Single Content Header Component. However, Header Components can have multiple versions. Header Components come in both Standard Header Component types and Derived Header Component types.</p>
 * <p>Derived Components are assigned to derived type managers (derived type views). There is one Derived Component instance for each Derived Component type. The list Component is an example of a Derived Component type.</p>
 */
public interface Component extends Permissionable
{
	/**
	 * An alphanumeric string that uniquely identifies this object.
	 *
	 * @return unique string public identifier
	 */
	String getUID();

	/**
	 * A concatenation of the String key and the String locale representations
	 * of this PermissionableUID. This can be used as a unique key.
	 *
	 * @return key/locale pair
	 */
	String getUIDType();

	/**
	 * Gets the title (opposed to the unique identifier name)
	 *
	 * @return the title
	 */
	Formattable getTitle();

	/**
	 * Gets the description
	 *
	 * @return the description
	 */
	Formattable getDescription();
	
	/**
	 * A component must specify if it is a standard component or a header
	 * component. It must return one of "VGN:STANDARD_COMPONENT_TYPE" or
	 * "VGN:HEADER_COMPONENT_TYPE" respectively.
	 */
	String getComponentType();

	/**
	 * Returns a Formattable which references a MessageBundle entry used to
	 * display the name of the component in the permission system for the
	 * user. For example, the component with a title displayed to the user
	 * of "Staging System" should return a Formattable built with the
	 * message bundle entry that maps to "Staging System".
	 *
	 * @return the permission system display name of the component
	 */
	Formattable getPermissionDisplayName();

	/**
	 * Return a float representing the weight to give to the permission
	 * system display name when sorting component permission displays.
	 *
	 * @return the weight of this component
	 */
	float getPermissionDisplayNameWeight();

	/**
	 * A component must specify if it has end user functionality and roles in
	 * addition to administration functionality and roles.
	 */
	boolean hasEndUserPermissions();

	/**
	 * Return an AuthorizationSpace for a space name if one exists, null otherwise.
	 *
	 * @param spaceName the name of the space to retrieve.
	 *
	 * @return the space in question or null if none exists
	 *
	 * @exception AuthorizationSpaceException
	 *              if an error occurs while accessing persistence
	 */
	AuthorizationSpace getAuthorizationSpace(String spaceName) throws AuthorizationSpaceException;
	
	/** 
	 * Return a boolean moderating if this component should be enabled by default on all new sites.
	 * 
	 * @return enable by default flag
	 */
	boolean isEnabledByDefault();
	
}
