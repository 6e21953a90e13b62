package com.ixrotia.permission.serializable;

import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.permission.PermissionCatalogItem;

import java.io.Serializable;

/**
 * A serializable catalog entry holding a permission's id, name,
 * description and default value.
 */
public class SerializablePermissionCatalogItem implements PermissionCatalogItem, java.io.Serializable {

  /**
   * Changing this value breaks reading previously serialized items.
   */
  private static final long serialVersionUID = 1;

  protected String id;
  protected String name;
  protected String description;
  protected boolean def; // default

  /**
   * Transient, so this is null after deserialization until setPermissionDefinition is called
   * again.
   */
  private transient PermissionDefinition pd;


  private SerializablePermissionCatalogItem() { }

  /**
   * Values are stored as given. SerializablePermissionCatalog.add passes an id that is already
   * lowercase.
   */
  public SerializablePermissionCatalogItem(String id, String name, String description, boolean def) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.def = def;
  }


  /**
   * Get the ID of this item (e.g. "echannel.home.page.edit").
   */
  public String getID() {
    return id;
  }

  /**
   * Get the user-friendly name of this item
   * (e.g. "Edit page contents").
   */
  public String getName() {
    return name;
  }

  /**
   * Get the user-friendly description of this item.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Get the "default permission" value of this item. 
   */
  public boolean getDefault() {
    return def;
  }
    
  /**
   * Returns string representation of this catalog item.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Object.toString supplies the class name and identity hash, followed directly by "ID=".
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

  /**
   * Returns the PermissionDefinition instance that defined this item,
   * or null if none was set.
   */
  public PermissionDefinition getPermissionDefinition() { return pd; }
    
  /**
   * Sets the PermissionDefinition instance that "defined" this item.
   */
  public void setPermissionDefinition(PermissionDefinition pd) {
    this.pd = pd;
  }
}
