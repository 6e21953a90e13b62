/*
 * Writes one Entity into the DOM being built, as an "entity" element appended to the inherited
 * fragment and holding the entity's type ID, its UID, one element per property its type declares,
 * and the UIDs of its parent principals. The document, fragment and logger all come from the
 * deployment base class, and the superclass constructor must run first to set them up. Failures to
 * read a property or the parent relationships are logged as warnings and do not stop the entity
 * from being written.
 */
package com.ixrotia.entity;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator
{
  /**
   * Caches the Class object for this type; the LOG initializer fills it through classForName on
   * first use.
   */
  static Class dOMGeneratorClass;
  private static final LogWrapper LOG = new LogWrapper(dOMGeneratorClass == null ? (dOMGeneratorClass = classForName("com.ixrotia.entity.DOMGenerator")) : dOMGeneratorClass, "com.ixrotia.entity");
  /**
   * The visit methods write these same element names as string literals rather than through these
   * constants.
   */
  public static final String ENTITY_LIST_NODE = "entity-list";
  public static final String ENTITY_NODE = "entity";
  public static final String ENTITY_TYPE_ID = "entity-type-id";
  public static final String UID_NODE = "uid";
  public static final String PROPERTY_LIST_NODE = "property-list";
  public static final String PROPERTY_NODE = "property";
  public static final String PROPERTY_NAME_NODE = "property-name";
  public static final String PROPERTY_VALUE_NODE = "property-value";
  public static final String PARENT_LIST_NODE = "parent-list";
  public static final String PARENT_UID_NODE = "parent-uid";

  public DOMGenerator(Document document, DeploymentLogger logger)
  {
    super(document, logger);
  }

  public void visitEntity(Entity entity)
  {
    Element entityElement = null;

    entityElement = this.document.createElement("entity");
    this.fragment.appendChild(entityElement);

    EntityType entityType = entity.getEntityType();

    Element itemElement = null;
    itemElement = this.document.createElement("entity-type-id");
    itemElement.appendChild(this.document.createTextNode(entityType.getID()));
    entityElement.appendChild(itemElement);

    itemElement = null;
    itemElement = this.document.createElement("uid");
    itemElement.appendChild(this.document.createTextNode(entity.getUID()));
    entityElement.appendChild(itemElement);

    itemElement = this.document.createElement("property-list");
    entityElement.appendChild(itemElement);

    // Iterates the properties declared by the entity type, not only those the entity has set, so
    // every declared property gets a "property" element.
    for (Iterator propertyIterator = entityType.propertyIterator(); propertyIterator.hasNext(); ) {
      visitEntityProperty(itemElement, entity, (EntityProperty)propertyIterator.next());
    }

    itemElement = this.document.createElement("parent-list");
    entityElement.appendChild(itemElement);

    // Assumes every Entity passed here is also a Principal; any other entity would throw
    // ClassCastException.
    Object principal = (Principal)entity;
    try
    {
      Object parentPrincipals = ((Principal)principal).getParentPrincipals(false);
      for (Iterator parentIterator = ((PrincipalSet)parentPrincipals).iterator(); parentIterator.hasNext(); ) {
        // Each parent principal is read as an Entity so its UID can be written.
        Object parentEntity = (Entity)parentIterator.next();
        Element parentElement = null;
        parentElement = this.document.createElement("parent-uid");
        parentElement.appendChild(this.document.createTextNode(((Entity)parentEntity).getUID()));
        itemElement.appendChild(parentElement);
      }
    } catch (AuthorizationException ex) {
      // Parent UIDs added before the failure stay in the parent-list, so the list can be partial.
      getLogger().log(DeploymentLogger.WARNING, "epi:usergroup.standard", entity.getUID(), new FormattableString(entity.getUID(), Locale.US), new FormattableString("Unable to resolve entity relationship", Locale.US));
    }

    // Success is logged even when a warning was logged above for this entity.
    getLogger().logSuccess("epi:usergroup.standard", entity.getUID(), new FormattableString(entity.getUID(), Locale.US));
  }

  /**
   * Appends one "property" element under the given property-list node, with the property ID as its
   * name. A "property-value" child is added only when the entity returns a non-null value, so an
   * unset property yields a name with no value.
   */
  private void visitEntityProperty(Node entityNode, Entity entity, EntityProperty property)
  {
    Element propertyElement = this.document.createElement("property");
    entityNode.appendChild(propertyElement);

    String propertyID = property.getID();

    Element propertyNameElement = this.document.createElement("property-name");
    propertyElement.appendChild(propertyNameElement);
    propertyNameElement.appendChild(this.document.createTextNode(propertyID));
    try
    {
      Object propertyValue = entity.getProperty(propertyID);

      if (propertyValue != null) {
        Element propertyValueElement = this.document.createElement("property-value");
        propertyElement.appendChild(propertyValueElement);

        // Dates go through the base class dateFormat(); any other value is written with
        // toString().
        if ((propertyValue instanceof Date))
          propertyValueElement.appendChild(this.document.createTextNode(com.ixrotia.deployment.DOMGenerator.dateFormat().format((Date)propertyValue)));
        else
          propertyValueElement.appendChild(this.document.createTextNode(propertyValue.toString()));
      }
    }
    catch (PropertyNotFoundException pnfe) {
      // Leaves the "property" element in place with only its name child.
      getLogger().log(DeploymentLogger.WARNING, "epi:usergroup.standard", entity.getUID(), new FormattableString(entity.getUID(), Locale.US), new FormattableString(new StringBuffer().append("Unable to resolve entity property ").append(property.getTitle()).toString(), Locale.US));
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called from
   * the static LOG initializer without a try block.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
