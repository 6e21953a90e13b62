/*
 * Plain mutable holder for one page's name, id, match name and description, filled by PageUtils
 * from page.xml, the Page table or MetaStore targets; fields start null and setters store values
 * without checks.
 */
package com.nortafen.hef.util.conversion;

public class PortalPage
{
  
  private String name;
  private String id;
  private String matchName;
  private String description;
  
  public PortalPage ()
  {
  }
  
  public String getName()
  {
    return name;
  }

  public String getId()
  {
    return id;
  }

  public String getMatchName()
  {
    return matchName;
  }

  public String getDescription()
  {
    return description;
  }

  public void setName(String Name)
  {
    this.name = Name;
  }

  public void setId(String ID)
  {
    this.id = ID;
  }

  public void setMatchName(String Name)
  {
    this.matchName = Name;
  }

  public void setDescription(String desc)
  {
    description = desc;
  }
}
