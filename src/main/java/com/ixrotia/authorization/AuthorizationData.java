package com.ixrotia.authorization;

/**
 * This class encapsulates the information expressed by an access control
 * entry. These include the Permissionable UID, the grantee UID, the fully 
 * qualified ID of the granted Permission, and UID of the context in which the
 * Permissionable and Principal operate.
 */
public class AuthorizationData
{
    private String permissionableUID;
    private String granteeUID;
    private String fullyQualifiedID;
    private String contextUID;
    
    /**
     * Constructs a new AuthorizationData.
     * @param permissionable the Permissionable object the ACE applies to.
     * @param grantee the Principal object to which permission is granted.
     * @param permission the Permission object which was granted.
     * @param context the AuthorizationContext in which the Permissionable 
     * applies to the Principal.
     */
    public AuthorizationData(Permissionable permissionable, Principal grantee,
       Permission permission, AuthorizationContext context)
    {
        // All four arguments must be non-null. The IDs are read once here, so later changes to
        // those objects are not reflected.
        this(permissionable.getUID(), grantee.getUID(), 
            permission.getFullyQualifiedID(), context.getUID());
    }
    
    /**
     * Constructs a new AuthorizationData.
     * @param permissionableUID the Permissionable UID the ACE applies to.
     * @param granteeUID the Principal UID to which permission is granted.
     * @param fullyQualifiedID the fully qualified Permission ID which was 
     * granted.
     * @param contextUID the AuthorizationContext UID in which the Permissionable
     * applies to the Principal.
     */
    public AuthorizationData(String permissionableUID, String granteeUID, 
      String fullyQualifiedID, String contextUID)
    {
        // equals and hashCode dereference every field, so all four values must be non-null.
        this.permissionableUID = permissionableUID;
        this.granteeUID = granteeUID;
        this.fullyQualifiedID = fullyQualifiedID;
        this.contextUID = contextUID;
    }
    
    /**
     * @return the Permissionable UID that this AuthorizationData passes
     * authorization information about.
     */
    public String getPermissionableUID()
    {
        return permissionableUID;
    }
    
    /**
     * @return the UID of the Principal to whom authorization is granted.
     */
    public String getGranteeUID()
    {
        return granteeUID;
    }
    
    /**
     * @return the full ID of the Permission to which this AuthorizationData
     * applies to.
     */
    public String getFullyQualifiedID()
    {
        return fullyQualifiedID;
    }
    
    /**
     * @return the UID of the context in which this AuthorizationData applies to.
     */
    public String getContextUID()
    {
        return contextUID;
    }

    /**
     * Compares this object against another object for equality.
     * @param object the Object to compare against this.
     * @return true if this object is equal to the specified object; false 
     * otherwise.
     */
    public boolean equals(Object object)
    {
        boolean result = false;

        if (this == object)
        {
          result = true;
        }
        else if ((object != null) && (this.getClass() == object.getClass()))
        {
            // Reached only for the exact same class, so a subclass instance never equals a base
            // instance. All four IDs must match.
            AuthorizationData ac = (AuthorizationData) object;
            result = (permissionableUID.equals(ac.permissionableUID) &&
                      granteeUID.equals(ac.granteeUID) &&
                      fullyQualifiedID.equals(ac.fullyQualifiedID) &&
                      contextUID.equals(ac.contextUID));
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    /**
     * Generates a hash code for this AuthorizationData.
     * @return a hash code for this AuthorizationData.
     */
    public int hashCode()
    {
        // OR of the four hashes stays consistent with equals, since equal objects have equal
        // fields. For example, hashes 0b0101 and 0b0011 combine to 0b0111.
        return permissionableUID.hashCode() | granteeUID.hashCode() |
            fullyQualifiedID.hashCode() | contextUID.hashCode();
    }
}
