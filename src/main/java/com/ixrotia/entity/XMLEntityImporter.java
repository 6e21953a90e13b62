package com.ixrotia.entity;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLEntityImporter extends XMLImporterBase {
	//Logging
	private static final LogWrapper LOG =
        new LogWrapper(((XMLEntityImporter.xmlEntityImporterClass == null) ? (XMLEntityImporter.xmlEntityImporterClass = loadClass("com.ixrotia.entity.XMLEntityImporter")) : XMLEntityImporter.xmlEntityImporterClass), "com.ixrotia.entity");

	/**
	 * Constructor
	 * @param impl XMLMasterImporter
	 */
	public XMLEntityImporter(XMLMasterImporter impl) {
		super(impl);
	}

	/**
	 * Returns the type(s) this imported is responsible for as an immutable collection. 
	 * @return Collections of DOM types
	 */
	public Collection getResponsibilities() {
		// Only nodes named "entity-list" are routed to this importer; importObject ignores a node
		// with any other name.
		return Collections.singleton("entity-list");
	}

	 /**
	  * Returns the type(s) this imported objects of this importer are dependent on.
	  * @return empty collection
	  */
	public Collection getDependencies() {
		// No dependencies are declared, so no other type has to be imported before entity lists.
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Parses entity-list node for each entity under entity-list and creates the entity.
	 * Two loops are used. The first one imports every entity,
	 * the second one goes over the entity nodes again and imports their relationships.
	 */
	public void importObject(Node obj) throws ImportException {
		if ("entity-list".equals(obj.getNodeName())) {
			NodeList elements = obj.getChildNodes();
			getLogger().log(DeploymentLogger.INFORMATION,
				"epi:usergroup.standard",
				"entity-list",
				new FormattableString("entity-list", Locale.US),
				new FormattableString("Starting ...", Locale.US));
			
			// First pass: every entity must be registered by uid before relationships are
			// resolved, because a parent-uid may name an entity that appears later in the list. A
			// failed entity is logged and the loop moves on to the next one.
			for (int i = 0; i < elements.getLength(); i++) {
				if ("entity".equals(elements.item(i).getNodeName())) {
					try {
						this.importEntity(elements.item(i));	
					} catch (ImportException ex) {
					logFailure(ex, "epi:usergroup.standard", elements.item(i));
					}
				}
			}
			// Second pass over the same children. An entity that failed in the first pass usually
			// fails again here at uid lookup and is logged under "Entity Relationships".
			for (int i = 0; i < elements.getLength(); i++) {
				if ("entity".equals(elements.item(i).getNodeName())) {
					try {
						this.populateEntityRelationships(elements.item(i));	
					} catch (ImportException e) {
						logFailure(e, "Entity Relationships", elements.item(i));
					}
				}
			}						
		}
	}
	
    private void logFailure(Throwable e, String type, Node context) {		
    	
		  // The context node must have a property-list child. The name stays null when no property
		  // is called "title".
		  String uid = DOMUtils.getChildValue(context, "uid");
		
		  String name = null;
		  Node propertyList = DOMUtils.getChild(context, "property-list");
		  NodeList propertyNodes = propertyList.getChildNodes();
		  for (int i = 0; i < propertyNodes.getLength(); i++) {
		      if ("property".equals(propertyNodes.item(i).getNodeName())) {
		          String propertyName = DOMUtils.getChildValue(propertyNodes.item(i), "property-name");
		          String propertyValue = DOMUtils.getChildValue(propertyNodes.item(i), "property-value");
		          // If "title" appears more than once, the last value wins.
		          if ("title".equals(propertyName)) {
		              name = propertyValue;
		          }
		      }
		  }
		
		  getLogger().logFailure(e, type, uid, new FormattableString(name, Locale.US),
		      new FormattableString(e.getMessage(), Locale.US));
    }

	/**
	 * Imports an entity for the passed node.
	 * @param context Node from the master document
	 * @throws ImportException
	 */
    private void importEntity(Node context) throws ImportException {
	
		String entityTypeID = DOMUtils.getChildValue(context, "entity-type-id");
		
		String uid = DOMUtils.getChildValue(context, "uid");
		Entity created = null;
		
		// Only the two usergroup entity types are imported. Any other entity-type-id is skipped
		// and nothing is logged for it.
		if (entityTypeID.equals("epi:usergroup.standard") || entityTypeID.equals("epi:usergroup.system.standard")) {
			
			EntityManager em = EntityManager.getEntityManager(entityTypeID);
			EntityType et = em.getEntityType(entityTypeID);
			if (et.canCreate()) {
				// Properties are extracted once, before the modify-or-create choice, so both paths
				// use the same map.
				Map properties = extractProperties(context, et);	
					
				// If the uid exists then we will modify it otherwise create it with the uid contained in the xml
				try {
					//try to find the original entity
					created = (Entity) UIDRegistry.getInstance().getObjectFromUID(uid);
					// This runs only when the uid already resolves. Editable properties are
					// overwritten; read-only ones are logged and keep their value.
					modifyEntity(created, properties);
				} catch (UIDException uide) {
					// A UIDException from the lookup means the uid is not registered, so the
					// entity is created with the uid from the XML as the requested one.
					try {
					//create the entity
					created = em.createEntity(et, properties, uid);
				} catch (EntityManagementException ex) {
					throw new ImportException(ex);
				}
				}
			try {
				// Both modified and newly created entities are saved here.
				created.save();
			} catch (EntityPersistenceException ex) {
					throw new ImportException(ex);
				}
			getLogger().logSuccess("epi:usergroup.standard", uid,
									new FormattableString((String)created.getProperty("title"), Locale.US));
			// The entity is added to the imported objects only after save succeeded.
			getImportedObjects().add(created);
			} else {
				// When the type cannot create entities, the entity is logged at level 2 and
				// neither created nor saved.
				getLogger().log(DeploymentLogger.WARNING, "epi:usergroup.standard", 
									uid, new FormattableString(uid, Locale.US), new FormattableString ("Entity cannot be imported, usergroup manager is read-only", Locale.US));
			}
		}
    }
    
    /**
     * Extracts properties from the <context> node
     * @param context
     * @param entityType
     * @return a java.util.Map containing the properties for an entity
     */
	private Map extractProperties(Node context, EntityType entityType) {
		Map properties = new HashMap();
		// This one-element String signature and objectArray are shared by every property, to look
		// up and call a single-String constructor.
		Class[] classArray = new Class[1];
		classArray[0] = ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass); 
		Object[] objectArray = new Object[1];
		//Parse the properties and add them to the property map.
		Node propertyList = DOMUtils.getChild(context, "property-list");
		NodeList propertyNodes = propertyList.getChildNodes();
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			if ("property".equals(propertyNodes.item(i).getNodeName())) {
				String propertyName = DOMUtils.getChildValue(propertyNodes.item(i), "property-name");
				String propertyValue = DOMUtils.getChildValue(propertyNodes.item(i), "property-value");
				
				try {
					//attempt to find the property type
					Class propertyClass = entityType.getProperty(propertyName).getDataType();
					Object propertyObject = null;	
					// A property with no data type or no value is stored as null.
					if (propertyClass != null && propertyValue != null) {
						if (propertyClass == ((dateClass == null) ? (dateClass = loadClass("java.util.Date")) :  dateClass)) {
							try {
								// Date values must match DOMGenerator.dateFormat(). On
								// ParseException the value stays null and the key is left out.
								propertyObject = DOMGenerator.dateFormat().parse(propertyValue);
							} catch (ParseException pe) {
								getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
								"property-list", new FormattableString(propertyName, Locale.US), 
								new FormattableString("Cannot parse date property value", Locale.US));
							}
						} else if (propertyClass == ((characterClass == null) ? (characterClass = loadClass("java.lang.Character")) : characterClass)) {
							// Only the first character is kept, so "abc" becomes 'a'.
							propertyObject = new Character(propertyValue.charAt(0));
						} else {
							try {
							//create a property object from the class type and its value
							Constructor c = propertyClass.getConstructor(classArray);
							objectArray[0] = propertyValue;
							propertyObject = c.newInstance(objectArray);
							} catch (NoSuchMethodException e) {
								getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
										"property-list", new FormattableString(propertyName, Locale.US), 
										new FormattableString("Cannot create property value object", Locale.US));
							} catch (InvocationTargetException e) {
								getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
										"property-list", new FormattableString(propertyName, Locale.US), 
										new FormattableString("Cannot create property value object", Locale.US));							} catch (IllegalAccessException e) {
								getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
										"property-list", new FormattableString(propertyName, Locale.US), 
										new FormattableString("Cannot create property value object", Locale.US));
							} catch (InstantiationException e) {
								getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
										"property-list", new FormattableString(propertyName, Locale.US), 
										new FormattableString("Cannot create property value object", Locale.US));
							}
						}
					}

					// The key is left out when conversion failed, so an existing value is not
					// overwritten; a property with no data type or no value is still put as null.
					if (propertyObject != null || propertyClass == null || propertyValue == null) {
						properties.put(propertyName,propertyObject);
					}
				} catch (PropertyNotFoundException pnfe) {
					// Properties that the entity type does not define are logged and left out of
					// the map.
					getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
									"property-list", new FormattableString(propertyName, Locale.US), 
									new FormattableString("Property "+ propertyName +" not supported by " +
									" entity type " + entityType.getID() , Locale.US));
				}
			}
		}
		return properties;
	}

	/**
	 * Modifies properties of an entity.
	 * @param entity
	 * @param properties
	 */
    private void modifyEntity(Entity entity, Map properties) {
    	//Modify the properties of the existing entity
 		Iterator it = properties.keySet().iterator();
 		while (it.hasNext()) {
	    	String curr = (String)it.next();
 			try
			{
				// Only editable properties are written; a read-only property is logged at level 2
				// and keeps its current value.
				if (entity.getEntityType().getProperty(curr).isEditable())
					{
					entity.setProperty(curr , properties.get(curr));
					}
				else
				{
					getLogger().log(DeploymentLogger.WARNING, "epi:usergroup.standard", 
							"property-list", new FormattableString(curr, Locale.US), 
							new FormattableString("Property "+ curr +" on entity " +
							entity.getEntityType().getID() + " is readonly" , Locale.US));
				}
				
			}
 			catch (EntityManagementRuntimeException e) {
				// A failure on one property is logged, and the loop continues with the rest.
				getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
						"property-list", new FormattableString(curr, Locale.US), 
						new FormattableString("Cannot set property "+ curr +" on entity " +
						entity.getEntityType().getID() , Locale.US));				
			}
			catch (EntityManagementException e) {
				getLogger().log(DeploymentLogger.ERROR, "epi:usergroup.standard", 
						"property-list", new FormattableString(curr, Locale.US), 
						new FormattableString("Cannot set property "+ curr +" on entity " +
						entity.getEntityType().getID() , Locale.US));
			}
 		}		
    }

    
    /**
     * Adds the imported entity as a child to each parent listed in its parent-list node.
     */
	private void populateEntityRelationships(Node context) throws ImportException 
	{
		String entityTypeID = DOMUtils.getChildValue(context, "entity-type-id");
		
		String uid = DOMUtils.getChildValue(context, "uid");
		ChildEntity childEntity = null;
		
		try
		{
			// The child must already be in the registry; the first pass in importObject registers
			// the entities it imported.
			childEntity = (ChildEntity) UIDRegistry.getInstance().getObjectFromUID(uid);
			
			// This is the same type filter as importEntity. Other types are looked up but get no
			// relationships.
			if (entityTypeID.equals("epi:usergroup.standard") || entityTypeID.equals("epi:usergroup.system.standard")) {
				// The context node must have a parent-list child.
				Node parentList = DOMUtils.getChild(context, "parent-list");
				NodeList parentNodes = parentList.getChildNodes();
				for (int i = 0; i < parentNodes.getLength(); i++) {
					if ("parent-uid".equals(parentNodes.item(i).getNodeName())) {
						String parentCloneUID = DOMUtils.getContents(parentNodes.item(i));
						
						try
						{
							// One unregistered parent uid fails the relationship import for the
							// whole entity. Parents added before that stay added.
							ParentEntity parentEntity = (ParentEntity) UIDRegistry.getInstance().getObjectFromUID(parentCloneUID);
							parentEntity.addChild(childEntity);
						}
						catch (EntityManagementException e)
						{
							//Import Exception here NOT getLogger().log..."
							throw new ImportException(e);
						}
						catch (UIDException ue)
						{
							throw new ImportException(ue);
						}
					}		
				}
				// Logged once per entity, after all of its parents have been added.
				getLogger().logSuccess("Entity Relationships", uid,
										new FormattableString((String)childEntity.getProperty("title"), Locale.US));
			}    
		} 
		catch (UIDException e)
		{
			throw new ImportException(e);
		}	
	}
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error that callers do not have to
	 * declare.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	//Static reference to java.lang.Class
	static Class xmlEntityImporterClass;
	/**
	 * Class objects cached lazily through loadClass on first use.
	 */
	static Class stringClass;
	static Class dateClass;
	static Class characterClass;
}
