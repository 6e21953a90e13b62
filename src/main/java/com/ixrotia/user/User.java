/*
 * Presents a user entity as a principal and child entity: property access, saving, deletion,
 * parent links and principal queries are forwarded to the wrapped entity, and parent sets are
 * re-wrapped by type through EntitySetWrapperFactory. Admin status is decided by membership in the
 * system user group manager's admin group. Serialization writes only the entity's UID, and reading
 * resolves that UID through the EntityManager for its type, so a deserialized user points at the
 * stored entity again.
 */
package com.ixrotia.user;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.implementations.generic.ChildEntityWrapper;
import com.ixrotia.uid.UIDException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

public final class User extends ChildEntityWrapper implements ChildEntity, Principal, Serializable {

  private static final long serialVersionUID = 3884868495346141191L;

  public static final String LOGON_PROPERTY_ID = "logon";

  public static final String REALM_PROPERTY_ID = "domain";

  public static final String EMAIL_PROPERTY_ID = "email";

  /**
   * Cached UID of the wrapped entity, the only state written during serialization and the key used
   * to restore the entity on read.
   */
  protected String wrappedEntityUID = null;

  User(Entity entityToWrap) {
    super(entityToWrap);
    // Captured at construction so writeObject can emit the UID without touching the entity.
    wrappedEntityUID = wrappedEntity.getUID();
  }

  private User() {
    this(null);
    wrappedEntityUID = null;
  }

  public String getUID() {
    return wrappedEntity.getUID();
  }

  public String getDisplayName() {
    String nameToReturn = null;
    EntityType userType = getEntityType();
    // Both name properties must exist on this user's type before they are read; otherwise the
    // logon is used.
    if (userType.containsProperty("firstname")
        && userType.containsProperty("lastname")) {
      String firstName = (String) getProperty("firstname");
      String lastName = (String) getProperty("lastname");
      // A full name needs both parts non-empty: first name A and last name B give "A B", while an
      // empty last name leaves the name null so the logon is used instead.
      if (!StringUtils.isEmpty(firstName) && !StringUtils.isEmpty(lastName)) {
        StringBuffer nameBuffer = new StringBuffer(64);
        nameBuffer.append(firstName);
        nameBuffer.append(" ");
        nameBuffer.append(lastName);
        nameToReturn = nameBuffer.toString();
      }
    }
    // Reached when the type lacks the name properties or either part is empty.
    if (StringUtils.isEmpty(nameToReturn)) {
      nameToReturn = (String) getProperty(LOGON_PROPERTY_ID);
    }
    return nameToReturn;
  }

  public Object getProperty(String propertyID) {
    return wrappedEntity.getProperty(propertyID);
  }

  public void setProperty(String propertyID, Object value) throws UniquePropertyValueConflictException,
      EntityPersistenceException {
    wrappedEntity.setProperty(propertyID, value);
  }

  public void save() throws EntityPersistenceException {
    wrappedEntity.save();
  }

  public void delete() throws EntityPersistenceException {
    wrappedEntity.delete();
  }

  //
  // ChildEntity Implementation
  //
  public Set getParents(EntityType entityType, boolean recursive) throws EntityPersistenceException {
    // The wrapped entity is cast to ChildEntity, and the result is wrapped in the set view chosen
    // for the requested type.
    Set parents = ((ChildEntity) wrappedEntity).getParents(entityType, recursive);
    return EntitySetWrapperFactory.getInstance().getWrappedSet(entityType, parents);
  }

  public boolean hasParent(ParentEntity parentEntity, boolean recursive) throws EntityPersistenceException {
    return ((ChildEntity) wrappedEntity).hasParent(parentEntity, recursive);
  }

  public void addParent(ParentEntity entityToAdd) throws EntityPersistenceException {
    ((ChildEntity) wrappedEntity).addParent(entityToAdd);
  }

  public boolean canAddParent(ParentEntity parentEntity) {
    return ((ChildEntity) wrappedEntity).canAddParent(parentEntity);
  }

  public void removeParent(ParentEntity entityToRemove) throws EntityPersistenceException {
    ((ChildEntity) wrappedEntity).removeParent(entityToRemove);
  }

  public boolean canRemoveParent(ParentEntity parentEntity) {
    return ((ChildEntity) wrappedEntity).canRemoveParent(parentEntity);
  }

  //
  // end ChildEntity Implementation
  //

  public boolean isGuestUser() {
    // Guest status depends only on the entity type ID, not on any property value.
    return getEntityType().getID().equals("epi:user.guest");
  }

  public boolean isSystemAdminUser() throws EntityPersistenceException {
    SystemUserGroup systemAdminGroup = SystemUserGroupManager.getInstance().getAdminSystemUserGroup();
    // The recursive check also counts users who reach the admin group through nested groups; the
    // manager fetches or creates the admin group on first use.
    return systemAdminGroup.hasChild(this, true);
  }

  public PrincipalSet getParentPrincipals(boolean inclusive) throws AuthorizationException {
    // Principal queries are delegated unchanged, and the wrapped entity must implement Principal
    // for the cast to succeed.
    return ((Principal) wrappedEntity).getParentPrincipals(inclusive);
  }

  public PrincipalSet getAllParentPrincipals(boolean inclusive) throws AuthorizationException {
    return ((Principal) wrappedEntity).getAllParentPrincipals(inclusive);
  }

  public PrincipalSet getChildPrincipals(boolean inclusive) throws AuthorizationException {
    return ((Principal) wrappedEntity).getChildPrincipals(inclusive);
  }

  public PrincipalSet getAllChildPrincipals(boolean inclusive) throws AuthorizationException {
    return ((Principal) wrappedEntity).getAllChildPrincipals(inclusive);
  }

  public boolean isSystemPrincipal() {
    return ((Principal) wrappedEntity).isSystemPrincipal();
  }

  //
  // Implementation of Serializable
  //

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Only the UID is written; the entity's state is not serialized.
    out.writeObject(wrappedEntityUID);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    wrappedEntityUID = (String) in.readObject();
    try {
      // The type ID taken from the UID selects the entity manager that resolves it back to the
      // stored entity; a UIDException surfaces as an IOException, so deserialization fails.
      String entityTypeID = EntityManager.getEntityTypeID(wrappedEntityUID);
      EntityManager mgr = EntityManager.getEntityManager(entityTypeID);
      wrappedEntity = (Entity) mgr.getObjectFromUID(wrappedEntityUID);
    } catch (UIDException uidEx) {
      throw new IOException(uidEx.getMessage());
    }
  }

  //
  // Simple Implementations
  //
  public boolean equals(Object obj) {
    // Equality and hashing both follow the wrapped entity, so the two stay consistent with each
    // other.
    return wrappedEntity.equals(obj);
  }

  public int hashCode() {
    return wrappedEntity.hashCode();
  }

  public EntityType getEntityType() {
    return wrappedEntity.getEntityType();
  }

  public String getUIDType() {
    return wrappedEntity.getUIDType();
  }
}
