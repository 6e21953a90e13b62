package com.garderen.portal.portlet.management.external;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;

/**
 * This class defines the permissions for the <code>PortletType</code> object. 
 * 
 */
public final class PortletTypePermission
{
    /**
     * The "Visible" portlet type permission.
     */
    public static final PortletTypePermission VISIBLE = initialize("visible");

    /**
     * The "Can_Translate" portlet type permission.
     */
    public static final PortletTypePermission CAN_TRANSLATE = initialize("can_translate");

    /**
     * The "Can_Add" portlet type permission.
     */
    public static final PortletTypePermission CAN_ADD = initialize("can_add");

    /**
     * Both fields come from the "module_type" authorization space under the same ID.
     */
    private Permission permission;
    private PermissionDefinition definition;

    /**
     * Create a particular instance of a <code>PortletTypePermission</code> with its corresponding
     * <code>Permission</code> and <code>PermissionDefintion</code>.
     * @param permissionID the permission ID as a <code>String</code>.
     * @throws NullPointerException if the input permission id is <code>null</code>.
     * @throws AuthorizationSpaceException if there is a problem getting the
     * portlet type permission by id.
     */
    public PortletTypePermission(String permissionID)
        throws AuthorizationSpaceException
    {
        if(permissionID == null)
            throw new NullPointerException
                ("PortletTypePermission.PortletTypePermission(permissionID=NULL){}");
        // An AuthorizationSpaceException from either lookup propagates. The static constants catch
        // it through initialize.
        permission =
            AuthorizationManager.getAuthorizationManager()
            .getAuthorizationSpace("module_type")
            .getPermissionByID(permissionID);
        definition =
            AuthorizationManager.getAuthorizationManager()
            .getAuthorizationSpace("module_type")
            .getDefinitionByID(permissionID);
    }

    /**
     * Get the title of the portlet type permission.
     * @return String the title of the portlet type permission.
     */
    public String getTitle()
    {
        return definition.getTitle();
    }

    /**
     * Get the description of the portlet type permission.
     * @return String the description of the portlet type permission.
     */
    public String getDescription()
    {
        // No separate description is kept; the title is returned.
        return getTitle();
    }

    /**
     * Get the <code>Permission</code> associated with this 
     * <code>PortletTypePermission</code>.
     * @return Permission the <code>Permission</code>. 
     */ 
    public Permission getPermission()
    {
        return permission;
    }

    /**
     * A failed lookup is logged and null is returned, so VISIBLE, CAN_TRANSLATE or CAN_ADD can be
     * null.
     */
    private static PortletTypePermission initialize(String ID)
    {
        PortletTypePermission pTP = null;
        try
        {
            pTP = new PortletTypePermission(ID);
        }
        catch(AuthorizationSpaceException aspex)
        {
            aspex.log(PortletTypePermission.class, "initialize(String)");
        }
        return pTP;
    }

    /**
     * Checks for equality between a <code>PortletTypePermission</code> and
     * an arbitrary <code>Object</code>.
     * @param objectToTest the <code>Object</code> to be tested for equality.
     * @return boolean true if the <code>PortletTypePermission</code> and objectToTest
     * are equal; false otherwise.
     */
    public boolean equals(Object objectToTest)
    {
        boolean equal = false;

        // Requires the exact class. Since the class is final, this is the same as an instanceof
        // test.
        if(objectToTest != null && objectToTest.getClass() == PortletTypePermission.class)
        {
            if(objectToTest == this)
                equal = true;
            else
                equal = definition.equals(((PortletTypePermission)objectToTest).definition) &&
                    permission.equals(((PortletTypePermission)objectToTest).permission);
        }
        else
            equal = false;
        return equal;
    }

    /**
     * Returns a hash code for this <code>PortletTypePermission</code>, defined as the
     * sum of its definition and permission hash codes.
     * @return int the hash code for this <code>PortletTypePermission</code>.
     */
    public int hashCode()
    {
        // Summing the two hash codes keeps hashCode consistent with equals, which compares both
        // fields.
        return definition.hashCode() + permission.hashCode();
    }
}
