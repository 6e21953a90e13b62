/*
 * Plain holder for one catalog entry's id, name, description and default grant, with a settable
 * PermissionDefinition attached.
 */
package com.ixrotia.permission;

import com.ixrotia.authorization.PermissionDefinition;

public class GenericPermissionCatalogItem implements PermissionCatalogItem {

  protected String id;
  protected String name;
  protected String description;
  protected boolean def;
  PermissionDefinition pd;

  public GenericPermissionCatalogItem (String id,
                                       String name,
                                       String description,
                                       boolean def)
  {
    this.id = id;
    this.name = name;
    this.description = description;
    this.def = def;
  }


  public String getID ()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * GenericPermission's two-argument constructor uses this value as its initial everyone flag.
   */
  public boolean getDefault()
  {
    return def;
  }


  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // Output runs Object.toString straight into ID=, e.g. PermissionCatalogItem
    // <class@hash>ID=x,Name=...
    sb.append("PermissionCatalogItem " + super.toString());
    sb.append("ID=");
    sb.append(id);
    sb.append(",Name=");
    sb.append(name);
    sb.append(",Description=");
    sb.append(description);
    sb.append(",Default=" + def);
    return sb.toString();
  }


  public PermissionDefinition getPermissionDefinition() {
    return pd;
  }

  public void setPermissionDefinition(PermissionDefinition pd){
    this.pd = pd;
  }


}
