package com.ixrotia.contentmanagement;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Base contract for any item held in a content store. getPath() is the parent folder's path,
 * getName() is the bare name, and getFullPath() is the two combined. Failing operations throw
 * ContentException or one of its subclasses. Per its contract, copyInto() returns null rather than
 * throwing when the store cannot copy the item. Store support varies, so the can*, supports* and
 * canWrite/canDelete checks let callers test a capability before attempting the matching
 * operation.
 */
public interface ContentItem {

   /**
   * Retrieves the path of this item.  The path to this item is the path to this item's 
   * parent folder, not including this item's name.
   * @return the item's path
   */
   public String getPath();

   /**
   * Retrieves the name of this item, sans any path information.
   * @return the name of this item, without a path
   */
   public String getName();

   /**
   * Retrieves the fully-resolved path and name of this item, including any path information. 
   * @return the fully-resolved path and name of the item
   */
   public String getFullPath();
   
   /**
   * Retrieves the ability of this particular <code>ContentItem</code> to be deleted.
   * @return true if this an instance of this ContentItem can be deleted safely, or false if not
   */
   public boolean canDelete();

   /**
   * Retrieves the ability of this particular <code>ContentItem</code> to be moved into a specific
   * <code>Folder</code>.  This method will return <code>true</code> if it is possible to move the
   * <code>ContentItem</code> requested by the method to the passed <code>Folder</code>.
   * @return returns true if the content item can be moved into the passed folder, false otherwise
   */
   public boolean canMoveInto(Folder destFolder);

   /**
   * Retrieves the ability of this particular <code>ContentItem</code> to be copied into a specific
   * <code>Folder</code>.  This method will return <code>true</code> if it is possible to copy the
   * <code>ContentItem</code> requested by the method to the passed <code>Folder</code>.
   * @return returns true if the content item can be copied into the passed folder, false otherwise
   */
   public boolean canCopyInto(Folder destFolder);

   /**
   * Duplicates this content item, copying it into the passed folder.  Care should be taken to ensure
   * that only supported operations are copied, since not all store implementation will support all
   * features (for example, some implementations may not allow for multiple instances of the same piece
   * of content).
   * @return the new instance of the item, or null if this action cannot be performed on a ContentItem
   */
   public ContentItem copyInto(Folder destFolder) throws ContentException;

   /**
   * Retrieves the ability of this particular <code>ContentItem</code> to be relocated or renamed via
   * the implementation of this content store.  If an item cannot be renamed or moved, a resource may just
   * as easily be created which mirrors the old object, having all of the properties of the original object,
   * but it can act only as a duplicate resource without knowledge of any previously associated content.
   * @return true if the content item can be renamed given the current store implementation
   */
   public boolean canRename();

   /**
   * Retrieves all of the properties known by this content item, enumerating their matching 
   * property descriptors.  The returned <code>Collection</code> should contain instances of 
   * <code>PropertyDefinition</code>, and the descriptors should theoretically match the modifiers
   * dictated by <code>isProtected()</code> or <code>isCustom()</code> in the 
   * <code>PropertyDefinition</code> as well as <code>isWriteable()</code>.  Basic information such
   * as creation date, name, path, and others are repeated here since they are not explicitly known
   * by a consumer of this API.
   * @return a collection of the properties this item has, enumerated by their descriptors
   */
   public Collection getPropertyDefinitions() throws ContentException;

   /**
   * Retrieves a specific system property on this <code>ContentItem</code> according to the
   * system property descriptor.  The object may be a complex object, dependent upon the
   * type of <code>PropertyDefinition</code> used to retrieve this value.  System property 
   * definitions are discovered in the backend logic, and may not be manipulated, assigned to 
   * individual items on a per-ContentItem basis, or removed without the assistance of 
   * appropriate software.  System properties may not be individually enumerated; instead, an
   * entire <code>Map</code> of all properties is returned in a <code>getProperties()</code>
   * call.  They are typically server-specific properties, and are dependent upon the properties
   * available in the native storage.
   * @param propertyDefinitionPath the property definition of the property to access
   * @return the object stored in the specified property
   */
   public Object getProperty(String propertyDefinitionPath) throws ContentException;

   /**
   * Retrieves all of the system property values on this <code>ContentItem</code>. The objects 
   * may be a complex object, dependent upon the type of <code>PropertyDefinition</code> used 
   * to discover these values, which are located in a <code>Map</code> keyed via the <code>PropertyDefinition</code>.
   * System property definitions are discovered in the backend logic, and may not be manipulated, 
   * assigned to individual items on a per-ContentItem basis, or removed without the assistance
   * of appropriate software.  They are typically server-specific properties, and are dependent
   * upon the properties available in the native storage.
   * @return all system properties for this content item
   */
   public Map getProperties() throws ContentException;
		
   
   /**
    * Tells whether this item carries custom properties at all. Per their contracts,
    * getCustomProperty(), getCustomProperties(), getCustomPropertyNames() and the typed getters
    * apply to such properties. ContentException.PROPERTY_NOT_SUPPORTED names the case where a
    * store cannot handle a property.
    */
   public boolean supportsCustomProperties();
   /**
    * Separate from supportsCustomProperties(), because a store may expose custom properties
    * read-only. WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED in ContentException covers a store that can
    * read attributes but cannot modify them.
    */
   public boolean supportsWritableCustomProperties();
   /**
    * Tells whether attributes can be attached to this item. The matching message id for a store
    * without this feature is ContentException.ATTRIBUTABLE_NOT_SUPPORTED. Reading, writing and
    * deleting attributes have their own message ids: CANT_READ_ATTRIBUTES, CANT_WRITE_ATTRIBUTES
    * and CANT_DELETE_ATTRIBUTES.
    */
   public boolean supportsAttribution();
   
   /**
   * Retrieves a property by name.  This is a specific property assigned to the item.  Custom 
   * properties do not have pre-determined property descriptors, as they are setup by the content
   * creator.  Thus, it is necessary to specify the name of the custom property to retrieve.
   * Theoretically, the data type of a custom property's value could be anything.  It is up to an
   * implementation where this may be used to anticipate the data type of the value being set, on
   * a per-property basis.  If no data type is found, the resulting retrieved custom property value 
   * type can be anything.
   * @param customPropertyName the name of the property to retrieve
   * @return the object stored in the specified property
   */
   public Object getCustomProperty(String customPropertyName) throws ContentException;

   /**
   * Retrieves all of the custom properties on this <code>ContentItem</code>.
   * The objects may be a complex object, dependent upon the type of <code>PropertyDefinition</code> 
   * used to retrieve this value.  Custom property definitions are not necessarily pre-determined;
   * in order to access the names of the custom properties, use the <code>getCustomPropertyNames()</code>
   * method.
   * @return all custom properties for this content item, indexed via their name
   */
   public Map getCustomProperties() throws ContentException;

   /**
   * Retrieves a list of the data types for the custom properties supported by this
   * <code>ContentItem</code>. Each element in the resulting <code>Collection</code> should be an
   * instance of <code>Class</code> which denotes the data type for the custom properties.
   * @return a collection of the data types for properties assigned to this content item
   */
   public Collection getSupportedCustomPropertyTypes() throws ContentException;
      
   /**
   * Retrieves a custom property by name with the data type enforced to <code>Number</code>.  This is
   * a specific custom property assigned to the item, yet the value should be cast into any type which
   * extends <code>Number</code>.  If the value of the property cannot be cast as a <code>Number</code>
   * type, a <code>ContentException</code> should be thrown.  In order to retrieve the raw custom property
   * value, use the <code>getCustomProperty()</code> method.
   * @param customPropertyName the name of the property to retrieve
   * @return the numeric value of the property
   */
   public Number getNumericCustomProperty(String customPropertyName) throws ContentException;

   /**
   * Retrieves a custom property by name with the data type enforced to <code>String</code>.  This is
   * a specific custom property assigned to the item, yet the value should is cast as a <code>String</code>, if
   * necessary.  If the value of the property cannot be cast as a <code>String</code> type, a <code>ContentException</code> should
   * be thrown.  In order to retrieve the raw custom property value, use the <code>getCustomProperty()</code>
   * method.
   * @param customPropertyName the name of the property to retrieve
   * @return the String value of the property
   */
   public String getStringCustomProperty(String customPropertyName) throws ContentException;

   /**
   * Retrieves a custom property by name with the data type enforced to <code>Date</code>.  This is
   * a specific custom property assigned to the item, yet the value should is cast into a <code>Date</code>,
   * if necessary.  If the value of the property cannot be cast as a <code>Date</code> type, a <code>ContentException</code>
   * should be thrown.  In order to retrieve the raw custom property value, use the <code>getCustomProperty()</code>
   * method.
   * @param customPropertyName the name of the property to retrieve
   * @return the Date value of the property
   */
   public Date getDateCustomProperty(String customPropertyName) throws ContentException;

   /**
   * Retrieves the data type or class of a custom property based on the name of the property.  This allows a
   * consumer to determine if the property is a type of <code>Number</code>, <code>Date</code>, or another kind
   * of object and process the binding logic accordingly.
   * @return the class for a custom property
   */
   public Class getCustomPropertyType(String customPropertyName) throws ContentException;

   /**
   * Retrieves a <code>Set</code> of the custom property keys defined on this <code>ContentItem</code>.  Each
   * element in the set should be the name of a custom property.
   * @return all custom property names
   */
   public Set getCustomPropertyNames() throws ContentException;

   /**
   * Retrieves the ability of a certain property to be modified via the implementation of this content
   * store.  This method will return <code>true</code> if there are any properties which may be changed;
   * if there are no properties on an item, this will return false.  If a store is marked as read-only,
   * this method should return <code>false</code>.
   * @return true if all properties on this content item can be written (under certain conditions).
   */
   public boolean canWriteProperties();

   /**
   * Retrieves the ability of a certain property to be deleted on this content store.  This is best
   * demonstrated by attempting to assign a <code>null</code> value to the property.  When the naive
   * assignment value is <code>null</code>, it should delete all property values stored and instead 
   * persist a "null reference" if the property is accessed.  If there are no properties on a content
   * item, is permissible to return <code>true</code>, as it is not possible to delete any properties.  
   * This method is intended to properly coerce input into a standard form for erroneous requests
   * to save properties of otherwise necessary types, etc. and should neither throw an exception
   * nor return <code>true</code> for read-only content stores.
   * @return true if all properties on this content item can be deleted
   */
   public boolean canDeleteProperties();
 
   /**
    * General copy ability of this item, independent of any destination. canCopyInto(Folder)
    * answers for one specific target folder. COPY_NOT_SUPPORTED and CANT_COPY in ContentException
    * separate a store limitation from a copy that failed.
    */
   public boolean canCopy();
   /**
    * General move ability of this item, independent of any destination. canMoveInto(Folder)
    * answers for one specific target folder. MOVE_NOT_SUPPORTED and CANT_MOVE in ContentException
    * separate a store limitation from a move that failed.
    */
   public boolean canMove();

   /**
    * Returns the writable form of this item, declared as WritableContentItem. The failure is
    * reported as a ContentException; ContentException.CANT_GET_WRITABLE is the message id for a
    * generic failure here.
    */
   public WritableContentItem getWritable() throws ContentException;

}
