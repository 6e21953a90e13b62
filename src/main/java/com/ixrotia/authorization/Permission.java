package com.ixrotia.authorization;

import java.util.StringTokenizer;

/**
 * Equality and hashing use only the fully qualified ID. Two instances with the same ID are
 * therefore equal and hash alike.
 */
public abstract class Permission 	{

  protected String permissionID = null;
  protected AuthorizationSpace space = null;
  
  protected Permission(String permissionID, AuthorizationSpace space)
  {
    this.permissionID = permissionID;
    this.space = space;
  }

  public String getID()
  {
    return permissionID;
  }
  
  public abstract String getFullyQualifiedID();
  
  public boolean equals(Object permission)
  {
    if (!(permission instanceof Permission))
    {
      return false;
    }
    // The instanceof test was already passed, so this is only an identity shortcut.
    if(permission instanceof Permission && (Permission) permission == this)
    {
      return true;
    }
    else
    {
      return ((Permission) permission).getFullyQualifiedID().equals(getFullyQualifiedID());
    }
  }
  
  public String toString()
  {
    return getFullyQualifiedID();
  }
  public int hashCode()
  {
    return getFullyQualifiedID().hashCode();
  }
  
  /** This method returns the substring for the space type from the
   *  fully qualified permission id.
   *  @param fullyQualifiedID fully qualified permission id (this string should NOT be null)
   *  @return substring for space type
   */
  public static String getSpaceType(String fullyQualifiedID)
  {
    StringTokenizer tokenizer = new StringTokenizer
    (fullyQualifiedID, ":");
    
    AuthorizationManager.assertion(tokenizer.countTokens() > 2, "a fully qualified permissionID must have at least three signifying parts separated by :'s.");
    // Example: "type:space:perm" gives "type".
    return (String) tokenizer.nextElement();
  }

  /** This method returns the substring for the space ID from the
   *  fully qualified permission id.
   *  @param fullyQualifiedID fully qualified permission id (this string should NOT be null)
   *  @return substring for space ID
   */
  public static String getSpaceID(String fullyQualifiedID)
  {
    StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedID, ":");
    
    AuthorizationManager.assertion(tokenizer.countTokens() > 2, "a fully qualified permissionID must have at least three signifying parts separated by :'s.");
    tokenizer.nextElement();
    // Example: "type:space:perm" gives "space".
    return (String) tokenizer.nextElement();
  }
    
  /** This method returns the substring for the permission ID from the
   *  fully qualified permission id.
   *  @param fullyQualifiedID fully qualified permission id (this string should NOT be null)
   *  @return substring for permission ID
   */
  public static String getPermissionID(String fullyQualifiedID)
  {
    StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedID, ":");
    
    AuthorizationManager.assertion(tokenizer.countTokens() > 2, "a fully qualified permissionID must have at least three signifying parts separated by :'s.");
    tokenizer.nextToken();
    tokenizer.nextToken();

    // Everything after the second colon is the permission ID, with any further colons kept.
    // Switching the delimiter to newline returns the rest in one token. Example: "type:space:a:b"
    // gives "a" + ":b" = "a:b".
    StringBuffer permissionIDBuffer = new StringBuffer(tokenizer.nextToken());
    if (tokenizer.hasMoreTokens()) {
        permissionIDBuffer.append(tokenizer.nextToken("\n"));
    }
    return permissionIDBuffer.toString();
  }

}
