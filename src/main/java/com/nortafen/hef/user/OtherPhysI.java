/*
 * Bean-style contract for another physician: the name and code of the physician and of its group,
 * each with a getter and a setter.
 */
package com.nortafen.hef.user;

public interface OtherPhysI {
    public String getPhysicianName();
    public void setPhysicianName(String physicianName);

    public String getPhysicianCode();
    public void setPhysicianCode(String physicianCode);

    public String getGroupName();
    public void setGroupName(String groupName);

    public void setGroupCode(String groupCode);
    public String getGroupCode();
}
