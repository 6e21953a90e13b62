package com.ixrotia.uid.internal;

import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * Persistence Manager interface. Defines operations for the persistence
 * layer of the UID Manager.
 * Implementors of this interface will transparently provide persistence
 * of UIDs to different storage media such as an LDAP repository, a relational
 * DB, JDBM, etc.
 */
public interface DBManager {

    /**
     * 
     * @param item A uniquely identifiable object
     * @return An attempt is made to register the given UID. If the UID
     * already existed previously, this method returns <code>true</code>
     * to indicate that the UID has been re-registered. Otherwise,
     * this method returns <code>false</code>, to indicate that the UID
     * has been successfully registered for the first time.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    boolean save(UniquelyIdentifiable item) throws UIDPersistenceException;

    /**
     * Same as save(UniquelyIdentifiable), but also records whether the entry is a system object
     * and whether it is visible. The return value has the same meaning: true when the UID was
     * already registered and has been re-registered, false on a first registration. In
     * SQLDBManager, the single-argument form behaves like this one with isSystem false and
     * isVisible true.
     */
    boolean save(UniquelyIdentifiable item, boolean isSystem, boolean isVisible) throws UIDPersistenceException;
    /**
     * Similar to {@link #save(UniquelyIdentifiable)} except it's not necessary
     * to pass a non-<code>null</code> <code>UniquelyIdentifiable</code>. Instead,
     * the UID and UID type values can be passed right along. Implementors are
     * encouraged to implement {@link #save(UniquelyIdentifiable)} in terms of this
     * method so as to minimize code on the DB-specific implementations.
     *
     * @param uid    The UID to store
     * @param uidType The UID type to store
     *
     * @return An attempt is made to register the given UID. If the UID
     * already existed previously, this method returns <code>true</code>
     * to indicate that the UID has been re-registered. Otherwise, this
     * method returns <code>false</code>, to indicate that the UID has been
     * successfully registered for the first time.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    boolean save(String uid, String uidType) throws UIDPersistenceException;

    /**
     * Same as save(String, String), but also stores the system and visible flags. SQLDBManager
     * routes every other single-item save through this method. When the UID already exists, it
     * overwrites the stored UID type and both flags with the values passed here, and returns true.
     * Only the batch save(UIDRegistrationBatch) writes rows by another path. That path sets the
     * UID type only and leaves both flags unset.
     */
    boolean save(String uid, String uidType, boolean isSystem, boolean isVisible) throws UIDPersistenceException;

    /**
     * A method to allow for batch-saving.
     *
     * @param objectsToRegister A list of <code>UniquelyIdentifiable</code> objects to save
     * to the UID Manager.
     */
    void save(UIDRegistrationBatch objectsToRegister) throws UIDPersistenceException;

    /**
     * Removes the specified object from the persistent storage. If a specific UID
     * is associated to more than one UID type, only the object specified by the
     * given UID and UID type shall be removed from the underlying storage.
     *
     * @param item An object representing a Uniquely Identifiable element.
     */
    boolean delete(UniquelyIdentifiable item) throws UIDPersistenceException;

    /**
     * Removes all registered objects associated to the given UID from the persistent
     * storage.
     *
     * @param uid The UID to remove
     * @return <code>true</code> if this method successfully deletes an object;
     * <code>false</code> otherwise.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    boolean delete(String uid) throws UIDPersistenceException;

    /**
     * Removes the objects associated to the given UID and UID type from the persistent
     * storage.
     *
     * @param uid      The UID to remove
     * @param uidType The UID type to remove
     * @return <code>true</code> if this method successfully deletes an object;
     * <code>false</code> otherwise.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    boolean delete(String uid, String uidType) throws UIDPersistenceException;

    /**
     * A method to allow for batch-deletes.
     *
     * @param objectsToDeRegister A list of <code>UniquelyIdentifiable</code> objects
     * to remove from the UID Manager.
     */
    void delete(UIDRegistrationBatch objectsToDeRegister) throws UIDPersistenceException;

    /**
     * Sets the system object flag on the object represented by <code>item</code>
     * to <code>isSystem</code>.
     *
     * @param item   A <code>UniquelyIdentifiable</code> object
     * @param isSystem A <code>boolean</code> value indicating whether the object
     * represented by <code>item</code> is a system object.
     */
    void setSystem(UniquelyIdentifiable item, boolean isSystem) throws UIDPersistenceException;

    /**
     * Sets the system object flag on the object represented by <code>uid</code>
     * to <code>isSystem</code>.
     *
     * @param uid    The UID of the object whose status is to be set.
     * @param isSystem A <code>boolean</code> value indicating whether the object
     * represented by <code>uid</code> is a system object.
     */
    void setSystem(String uid, boolean isSystem) throws UIDPersistenceException;

    /**
     * Sets the non-visible flag on the object represented by <code>item</code>
     * to <code>isVisible</code>.
     *
     * @param item   A <code>UniquelyIdentifiable</code> object
     * @param isVisible A <code>boolean</code> value indicating whether the object
     * represented by <code>item</code> is visible.
     */
    void setVisible(UniquelyIdentifiable item, boolean isVisible) throws UIDPersistenceException;

    /**
     * Sets the non-visible flag on the object represented by <code>uid</code>
     * to <code>isVisible</code>.
     *
     * @param uid    The UID of the object to set as visible or non-visible.
     * @param isVisible A <code>boolean</code> value indicating whether the object
     * represented by <code>uid</code> is visible.
     */
    void setVisible(String uid, boolean isVisible) throws UIDPersistenceException;

    /**
     * Retrieves a UIDObject that is found in the persistent storage for the given UID.
     *
     * @param UID      An object's name
     * @return The correct UIDObject
     * @throws com.ixrotia.uid.UIDNotFoundException
     */
    UniquelyIdentifiableMemento getUniquelyIdentifiable(String UID) throws UIDNotFoundException;

    /**
     * Retrieves a UIDObject that is found in the persistent storage for the
     * given UID and UID type.
     *
     * @param UID      An object's name
     * @param uidType The object's UID type
     * @return The correct UIDObject
     * @throws com.ixrotia.uid.UIDNotFoundException
     */
    UniquelyIdentifiableMemento getUniquelyIdentifiable(String UID, String uidType) throws UIDNotFoundException;

}
