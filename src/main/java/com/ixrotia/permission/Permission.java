package com.ixrotia.permission;

import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;

/**
 * A named permission granted to everyone or to listed user groups. The group checks on a user
 * differ in whether inherited groups count: isPermitted counts all groups, isDirectlyPermitted
 * counts only direct ones, and isIndirectlyPermitted is true only through inherited ones. Mutators
 * may save the owning context.
 */
public interface Permission {

  /**
   * Method getID
   *
   *
   * @return String
   *
   */
  public String getID();

  /**
   * Method getName
   *
   *
   * @return String
   *
   */
  public String getName();

  /**
   * Method getDescription
   *
   *
   * @return String
   *
   */
  public String getDescription();

  /**
   * Method isEveryonePermitted
   *
   *
   * @return boolean
   *
   */
  public boolean isEveryonePermitted();

  /**
   * Method setEveryonePermitted
   *
   *
   * @param permitted
   *
   */
  public void setEveryonePermitted(boolean permitted);

  /**
   * Method isGroupPermitted
   *
   *
   * @param group
   *
   * @return boolean
   *
   */
  public boolean isGroupPermitted(UserGroup group);

  /**
   * Method isPermitted
   *
   *
   * @param user
   *
   * @return boolean
   *
   */
  public boolean isPermitted(User user);

  /**
   * Method isDirectlyPermitted
   *
   *
   * @param user
   *
   * @return boolean
   *
   */
  public boolean isDirectlyPermitted(User user);

  /**
   * Method isIndirectlyPermitted
   *
   *
   * @param user
   *
   * @return boolean
   *
   */
  public boolean isIndirectlyPermitted(User user);

  /**
   * Method containsGroup
   *
   *
   * @param groupId
   *
   * @return boolean
   *
   */
  public boolean containsGroup(int groupId);

  /**
   * Method addGroup
   *
   *
   * @param groupId
   *
   */
  public void addGroup(int groupId);

  /**
   * Method removeGroup
   *
   *
   * @param groupId
   *
   */
  public void removeGroup(int groupId);

  /**
   * Method getGroupIDs
   *
   *
   * @return int[]
   *
   */
  public int[] getGroupIDs();

  /**
   * Method hasGroups
   *
   *
   * @return boolean
   *
   */
  public boolean hasGroups();
}
