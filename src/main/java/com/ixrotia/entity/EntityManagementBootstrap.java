/*
 * Configures entity managers, entity types, their properties, relationships, aliases and search
 * settings by reading an XML descriptor with SAX. bootEntityManagement takes the descriptor path
 * from the portal system properties and parses the file with this object as both content handler
 * and error handler. Each start tag is sent to a handler looked up by local name and pushed on a
 * stack, and each end tag pops that same handler. The handlers share state through a static
 * session map that holds the current entity manager, entity type and query operator. Nested
 * elements therefore depend on their enclosing elements having put those objects there first.
 */
package com.ixrotia.entity;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.SAXUtils;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for configuring the Entity Management Subsystem using
 * the entity management descriptor file.
 */
class EntityManagementBootstrap extends DefaultHandler {
                                   
	/**
	 * The class reference is resolved once through loadClass and cached in
	 * entityManagementBootstrapClass; log output goes to the "com.ixrotia.entity" category.
	 */
	private static final LogWrapper LOG = new LogWrapper( EntityManagementBootstrap.entityManagementBootstrapClass == null ? (EntityManagementBootstrap.entityManagementBootstrapClass = loadClass("com.ixrotia.entity.EntityManagementBootstrap")) : EntityManagementBootstrap.entityManagementBootstrapClass, "com.ixrotia.entity");
    /**
     * Name of the portal system property whose value is the path of the descriptor file.
     */
    private static final String DESCRIPTOR_FILE_NAME_PROPERTY = "entity_management.definition.file";
    /**
     * Session key for the EntityManager built by the enclosing entity-manager element, which
     * nested entity-type and search elements read.
     */
    private static final String ENTITY_MANAGER = "ENTITY_MANAGER";
    /**
     * Session key for the EntityType of the enclosing entity-type element, which property, alias,
     * relationship and search handlers add to.
     */
    private static final String ENTITY_TYPE = "ENTITY_TYPE";
    /**
     * Session key for the QueryOperator being built between a search-operator start tag and its
     * end tag.
     */
    private static final String QUERY_OPERATOR = "QUERY_OPERATOR";
    /**
     * Maps an element's local name to the handler for that element. It is static, so every
     * instance shares it, and the constructor fills it.
     */
    private static final Map elementHandlers = new HashMap();
    /**
     * Stack of handlers in the same order as the currently open elements, with the innermost
     * element last. It lets endElement reach the handler that started the element now closing
     * without a second lookup.
     */
    private static final LinkedList handlersInStack = new LinkedList();
    /**
     * Static scratch state that passes objects from outer elements to inner ones during one parse,
     * keyed by the three constants above. It is cleared at the end of the document.
     */
    private static Map parsingSession = new HashMap();

    /**
     * Registers one handler per element name the descriptor may contain. Wrapper elements share a
     * single no-op handler so that the push and pop in startElement and endElement stay balanced.
     * Because the map is static, building a second instance replaces these entries with new
     * handler objects.
     */
    EntityManagementBootstrap() {                                       
        // One stateless instance is enough for every grouping element that only wraps others.
        ElementHandler doNothingHandler = new DoNothingElementHandler();
        elementHandlers.put("entity-management", doNothingHandler);

        // The following elements deal with EntityTypes. The EntityTypeElementHandler and
        // EntityManagerElementHandler maintain ENTITY_TYPE and ENTITY_MANAGER respectively
        // on the parsing session.  Each of these objects can have many elements
        // nested within them.  They rely on the existence of these objects in the session.
        elementHandlers.put("entity-manager", new EntityManagerElementHandler());
        // The entity-type handler registers the type with the manager held in the session. It must
        // therefore sit inside an entity-manager element.
        elementHandlers.put("entity-type", new EntityTypeElementHandler());

        // Handles the parent-relationship and child-relationship elements, which are
        // nested within the entity-type tag and are used to define the various EntityTypes
        // that can be assigned as parents or children to the current EntityType.
        elementHandlers.put("entity-relationships", doNothingHandler);
        // Both relationship names map to the same handler class. The handler tells them apart by
        // localName.
        elementHandlers.put("parent-relationship", new EntityRelationshipElementHandler());
        elementHandlers.put("child-relationship", new EntityRelationshipElementHandler());

        // Handles the property alias elements, which are nested within the entity-type
        // tag
        elementHandlers.put("entity-property-aliases", doNothingHandler);
        // Each alias refers to a property ID that must already be defined on the current entity
        // type.
        elementHandlers.put("entity-property-alias", new EntityPropertyAliasHandler());

        // Handles the property descriptor elements, which are nested within the entity-type
        // tag
        elementHandlers.put("entity-property-descriptors", doNothingHandler);
        // Each descriptor creates an EntityProperty and adds it to the current entity type.
        elementHandlers.put("entity-property-descriptor", new EntityPropertyElementHandler());

        // Handles the search-operator elements, which are nested within the entity-type
        // tag within the entity-search tag
        elementHandlers.put("entity-search", doNothingHandler);
        // A search-operator is built at its start tag and registered at its end tag, so nested
        // data-type elements can add to it in between.
        elementHandlers.put("search-operator", new SearchOperatorElementHandler());
        // data-type elements add allowed classes to the query operator currently held in the
        // session.
        elementHandlers.put("data-type", new ValidDataTypeElementHandler());
        // search-results sets the default result formatting on the query manager for the current
        // entity type.
        elementHandlers.put("search-results", new SearchResultsElementHandler());
    }

    /**
     * Reads the descriptor path, sets up a validating, namespace-aware SAX reader and parses the
     * file. All configuration happens through the callbacks below. The property must be set,
     * because new File rejects a null path with a NullPointerException. Parse and validation
     * failures reach the caller as SAXException.
     */
    void bootEntityManagement( PortalSystem eventSource )
      throws SAXException, IOException {
        // Marks the start of boot in the debug log.
        LOG.debug("Initializing Entity Management Subsystem");

        // Get the filename for the Entity Management Descriptor file from the portal
        // system properties.
        String entityManagementDescriptorURI = eventSource.getProperties().getProperty( DESCRIPTOR_FILE_NAME_PROPERTY );
        // A relative path is resolved against the process working directory, which the absolute
        // path logged on the next line shows.
        File entityManagementDescriptorFile = new File(entityManagementDescriptorURI);
        // Logging the absolute path shows which file was actually chosen when a relative value is
        // configured.
        LOG.debug( new StringBuffer().append("Using descriptor filename, ").append(entityManagementDescriptorFile.getAbsolutePath()).toString());

        // Configure the system to parse the EntityManagement Descriptor file.  This class
        // is both the ContentHandler and the ErrorHandler.
        XMLReader saxReader = SAXUtils.getSupportedXMLReader( true, entityManagementDescriptorFile.getParentFile() );
        // Element events are routed through this object's startElement and endElement.
        saxReader.setContentHandler( this );
        // Routing errors here lets warning and error rethrow and stop the parse.
        saxReader.setErrorHandler( this );
        // Namespace processing fills in localName, which is the key used to look up handlers.
        saxReader.setFeature("http://xml.org/sax/features/namespaces", true);
        // With validation on, the descriptor is checked while it is parsed, and any violation is
        // reported through error below.
        saxReader.setFeature("http://xml.org/sax/features/validation", true);

        // Logs the raw property value, next to the absolute path logged above.
        LOG.debug(new StringBuffer().append("Entity Management Subsystem will use descriptor filename, ").append(entityManagementDescriptorURI).toString());

        // Finally we can parse the descriptor file.
        saxReader.parse(new InputSource(entityManagementDescriptorFile.getAbsolutePath()));
    }

    /**
     * Dispatches each start tag to its registered handler. Every element name in the descriptor
     * must have an entry in elementHandlers, because the looked-up handler is used without a
     * check.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Lookup is by local name, so a namespace prefix on the tag does not change which handler
        // runs.
        ElementHandler nextHandler = (ElementHandler)elementHandlers.get(localName);
        // The handler is pushed before it runs, so the matching endElement pops it. For example,
        // at entity-type > entity-property-descriptors > entity-property-descriptor the stack ends
        // with EntityType, DoNothing and EntityProperty handlers.
        handlersInStack.add(nextHandler);
        // The handler may put objects in the session that its nested elements will read.
        nextHandler.startElement(uri, localName, qName, attributes);
    }

    /**
     * SAX delivers end tags in reverse order of start tags, so removing the last entry returns the
     * handler of the element that is closing.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Popping before the call keeps the stack matched to the open elements.
        ElementHandler handlerToComplete = (ElementHandler)handlersInStack.removeLast();
        // End handlers that clean up, such as the entity-manager and entity-type handlers, remove
        // their session keys here so sibling elements do not see them.
        handlerToComplete.endElement(uri, localName, qName);
 	 }

    /**
     * Clears both static structures so a later call to bootEntityManagement starts with an empty
     * session and an empty stack.
     */
    public void endDocument() throws SAXException {
        parsingSession.clear();
        handlersInStack.clear();
    }

    /**
     * Rethrowing turns every parser warning into a failure of the whole parse.
     */
    public void warning( SAXParseException parseException ) throws SAXException {
 	 	throw parseException;
    }

    /**
     * DefaultHandler ignores recoverable errors by default. Rethrowing here makes validation
     * errors against the descriptor's grammar end the parse.
     */
    public void error( SAXParseException parseException ) throws SAXException {
        throw parseException;
 	}
  
    /**
     * Each handler receives the same start and end callbacks as the SAX content handler for the
     * elements it is registered for.
     */
    private interface ElementHandler {
        void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;
        void endElement(String uri, String localName, String qName) throws SAXException;
    }

    /**
     * Creates the EntityManager named by classname and exposes it to nested elements through the
     * session. Construction failures are logged and rethrown as a SAXException, which ends the
     * parse.
     */
    private class EntityManagerElementHandler implements ElementHandler {
        /**
         * Attribute giving the fully qualified EntityManager implementation to load.
         */
        private static final String CLASS_ATTR = "classname";
        /**
         * Optional attribute. When present, its value is passed to a constructor that takes one
         * String.
         */
        private static final String CONFIG_FILE = "config-file";

        /**
         * Chooses the constructor by whether config-file is present, creates the manager by
         * reflection and stores it under ENTITY_MANAGER. For example, classname="x.Mgr"
         * config-file="em.xml" calls new x.Mgr("em.xml"). Without config-file, the no-argument
         * constructor is used.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes ) throws SAXException {
            try {
         	 	// Loads the class through Class.forName, so it must be visible to the class loader
         	 	// of this class.
         	 	Class entityManagerClass = Class.forName( attributes.getValue(CLASS_ATTR) );
         	 	String configFile = attributes.getValue( CONFIG_FILE );

         	 	// Left null when there is no config file. Class.getConstructor treats null
         	 	// parameter types as an empty list, so the no-argument constructor is chosen.
         	 	Class [] params = null;
         	 	// A null argument array means no arguments are passed to newInstance.
         	 	Object [] paramValues = null;

         	 	// Only a present attribute switches to the single-String constructor. An empty
         	 	// value still counts as present.
         	 	if ( configFile != null ) {                            
         	 		// The String class reference is resolved once and cached in stringClass.
         	 		params = new Class [] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass };
         	 		paramValues = new Object[] {configFile};
         	 	}

         	 	// Throws NoSuchMethodException when the class lacks the chosen public constructor.
         	 	Constructor entityManagerClassConstructor = entityManagerClass.getConstructor( params );
         	 	// The cast throws ClassCastException if the class does not implement
         	 	// EntityManager. That case is caught below.
         	 	EntityManager entityManagerInstance = (EntityManager)entityManagerClassConstructor.newInstance(paramValues);
         	 	// Later entity-type and search elements nested inside this element use this
         	 	// instance.
         	 	EntityManagementBootstrap.parsingSession.put(EntityManagementBootstrap.ENTITY_MANAGER, entityManagerInstance);
         	} catch (ClassNotFoundException exception) {
         	 	// Every catch below logs the message and rethrows it as a SAXException, which ends
         	 	// the parse.
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", could not be found in the classpath");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} catch (NoSuchMethodException exception) {
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", does not have a default constructor.");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} catch (InstantiationException exception) {
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", is an abstract class and cannot be instantiated.");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} catch (IllegalAccessException exception) {
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", has a default constructor that is not accessible from the package, ");
         	 	errorMessage.append("com.ixrotia.entity.");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} catch (InvocationTargetException exception) {
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", could not be instantiated.  The constructor threw an exception");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} catch (ClassCastException exception) {
         	 	StringBuffer errorMessage = new StringBuffer();
         	 	errorMessage.append("EntityManagerElementHandler.startElement(): ");
         	 	errorMessage.append("The class specified in a class attribute of an entity-manager tag, ");
         	 	errorMessage.append(attributes.getValue(CLASS_ATTR));
         	 	errorMessage.append(", is not of type EntityManager.");
         	 	EntityManagementBootstrap.LOG.error(errorMessage.toString(), exception);
         	 	throw new SAXException(errorMessage.toString(), exception);
      	} 
   }

        /**
         * Removing the manager at its end tag keeps its types from being added to a manager
         * outside this element.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
         	 EntityManagementBootstrap.parsingSession.remove(EntityManagementBootstrap.ENTITY_MANAGER);
        }
    }

    /**
     * This class adds EntityType objects to the EntityManager object on the the parsing session.  This
     * class is called when an entity-type tag is encountered on the document.
     */
    private class EntityTypeElementHandler implements ElementHandler {
        /**
         * Identifier for the entity type, passed unchanged to the EntityType constructor.
         */
        private static final String ID_ATTR = "id";
        /**
         * Optional attribute. When missing or empty, the type is created with a null class.
         */
        private static final String CLASS_ATTR = "class";
        private static final String CAN_CREATE_ATTR = "can-create";
        private static final String CAN_DELETE_ATTR = "can-delete";
        /**
         * The attribute is named can-search, although the constant refers to searchability.
         */
        private static final String IS_SEARCHABLE_ATTR = "can-search";

        /**
         * Builds an EntityType from the attributes, adds it to the manager in the session and
         * makes it current for nested elements. An unknown class name ends the parse.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Read before the try block so the error message can name the type.
            String entityTypeID = attributes.getValue( ID_ATTR );
            try {
                Class entityTypeClass = null;
                String className = attributes.getValue(CLASS_ATTR);
                // StringUtils.isEmpty guards the lookup, so a blank class attribute does not
                // trigger a class load.
                if (!StringUtils.isEmpty(className)) {
                    entityTypeClass = Class.forName( className );
                }

                // new Boolean(String) gives true only for "true" in any letter case. A missing
                // attribute therefore reads as false.
                Boolean canCreateEntity = new Boolean(attributes.getValue(CAN_CREATE_ATTR));
                Boolean canDeleteEntity = new Boolean(attributes.getValue(CAN_DELETE_ATTR));
                Boolean isEntitySearchable = new Boolean(attributes.getValue(IS_SEARCHABLE_ATTR));

                EntityType nextEntityType = new EntityType(entityTypeID, entityTypeClass, canCreateEntity, canDeleteEntity, isEntitySearchable);
                // Requires an enclosing entity-manager element, whose handler put the manager in
                // the session.
                EntityManager entityManager = (EntityManager)parsingSession.get(EntityManagementBootstrap.ENTITY_MANAGER);
                entityManager.addEntityType( nextEntityType );

                // The type is set only after it has been registered. If the class lookup fails,
                // the type is neither registered nor set, and the parse ends with a SAXException.
                parsingSession.put(EntityManagementBootstrap.ENTITY_TYPE, nextEntityType);
            } catch (ClassNotFoundException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("The data type specified for the entity type with ID, ");
                exceptionMessage.append(entityTypeID);
                exceptionMessage.append(", was not found in the Classpath.");
                LOG.error(exceptionMessage.toString(), exception);
                throw new SAXException(exceptionMessage.toString(), exception);
            } // end try-catch block
        }

        /**
         * Clears the current type so property and search elements after this element cannot attach
         * to it.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // physically remove it from the session
            parsingSession.remove(EntityManagementBootstrap.ENTITY_TYPE);
        }
    }

    /**
     * This class adds entity relationships (either parent or child) to the entity type
     * object on the session.  These tags must be nested within an entity-relationships tag
     * within an entity-type tag
     */
    private class EntityRelationshipElementHandler implements ElementHandler {
        /**
         * Local name that selects a parent relation, which also reads can-search.
         */
        private static final String PARENT_RELATIONSHIP_TYPE = "parent-relationship";
        /**
         * Local name that selects a child relation, which has no can-search flag.
         */
        private static final String CHILD_RELATIONSHIP_TYPE = "child-relationship";
        /**
         * ID of the related entity type, stored as a string on the relation.
         */
        private static final String ENTITY_TYPE_ID_ATTR = "entity-type";
        private static final String CAN_ADD_ATTR = "can-add";
        private static final String CAN_REMOVE_ATTR = "can-remove";
        private static final String CAN_SEARCH_ATTR = "can-search";

        /**
         * Adds a parent or child relation for the given entity type ID to the entity type
         * currently held in the session. Both flags default to false when their attribute is
         * absent.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String entityTypeID = attributes.getValue(ENTITY_TYPE_ID_ATTR);
            Boolean canAddRelationship = new Boolean(attributes.getValue(CAN_ADD_ATTR));
            Boolean canRemoveRelationship = new Boolean(attributes.getValue(CAN_REMOVE_ATTR));

            // Set by the enclosing entity-type element. These elements must sit inside one.
            EntityType currentEntityType = (EntityType)parsingSession.get( EntityManagementBootstrap.ENTITY_TYPE );

            // The same handler class is registered for two element names, so the local name
            // decides which kind of relation to build.
            if (localName.equals(PARENT_RELATIONSHIP_TYPE)) {
                Boolean canSearchRelationship = new Boolean(attributes.getValue(CAN_SEARCH_ATTR));
                // Parent relations carry a third flag taken from the can-search attribute.
                EntityRelation relationToAdd = new EntityRelation(entityTypeID, "PARENT_RELATION", canAddRelationship.booleanValue(), canRemoveRelationship.booleanValue(), canSearchRelationship.booleanValue());
                currentEntityType.addValidParentRelation( relationToAdd );
            } else if (localName.equals(CHILD_RELATIONSHIP_TYPE)) {
                // Child relations use the four-argument constructor and read no search flag.
                EntityRelation relationToAdd = new EntityRelation(entityTypeID, "CHILD_RELATION", canAddRelationship.booleanValue(), canRemoveRelationship.booleanValue());
                currentEntityType.addValidChildRelation( relationToAdd );
            } // end if
        }

        /**
         * Nothing to clean up, because the relation is added at the start tag.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    /**
     * This class defines the aliases for each Entity Property defined in a
     * specific Entity Type.
     */
    private class EntityPropertyAliasHandler implements ElementHandler {
        private static final String ALIAS_ATTR = "alias";
        private static final String PROPERTY_ID_ATTR = "property-id";

        /**
         * Maps an alias to an existing property of the current entity type. If the property is not
         * found, the error is logged and the parse continues without the alias.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String propertyAlias = attributes.getValue(ALIAS_ATTR);
            String propertyID = attributes.getValue(PROPERTY_ID_ATTR);

            // The property must already have been added by an earlier entity-property-descriptor
            // within the same entity type.
            EntityType currentEntityType = (EntityType)parsingSession.get( EntityManagementBootstrap.ENTITY_TYPE );
            try {
                // Throws PropertyNotFoundException when propertyID is not yet defined on the type.
                currentEntityType.addPropertyAlias(propertyAlias, propertyID);
            } catch (com.ixrotia.entity.PropertyNotFoundException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("Error adding property alias.  ");
                exceptionMessage.append("Could not find property.  ");
                exceptionMessage.append("Check the entity management descriptor file and ");
                exceptionMessage.append("verify that the property definition comes before ");
                exceptionMessage.append("the alias definition");
                // Logged only. The alias is dropped and parsing goes on.
                LOG.error(exceptionMessage.toString(), exception);
            } // end try-catch block
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    /**
     * This class defines each property for an Entity Type.
     */
    private class EntityPropertyElementHandler implements ElementHandler {
        private static final String ID_ATTR = "id";
        private static final String TYPE_ATTR = "type";
        /**
         * Parsed with new Integer(String), so it must be a decimal integer.
         */
        private static final String FIELD_LENGTH_ATTR = "field-length";
        private static final String EDITABLE_ATTR = "editable";
        private static final String SEARCHABLE_ATTR = "searchable";
        private static final String DISPLAYABLE_ATTR = "displayable";
        private static final String REQUIRED_ATTR = "required";
        private static final String UNIQUE_ATTR = "unique";
        private static final String TITLE_ATTR = "title";
        private static final String DESCRIPTION_ATTR = "description";
        private static final String DEFAULT_ATTR = "default";

        /**
         * Builds an EntityProperty from the attributes and adds it to the current entity type. An
         * unknown data type class is logged and the property is skipped, unlike an entity type,
         * whose unknown class ends the parse.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String propertyID = attributes.getValue(ID_ATTR);
            try {
                // The type attribute is a fully qualified class name that must be loadable.
                Class dataType = Class.forName(attributes.getValue(TYPE_ATTR));
                // A missing or non-numeric field-length throws NumberFormatException. It is not
                // among the exceptions caught here.
                Integer fieldLength = new Integer(attributes.getValue(FIELD_LENGTH_ATTR));
                // These Boolean attributes read as true only for "true", ignoring letter case, and
                // otherwise as false.
                Boolean isEditable = new Boolean(attributes.getValue(EDITABLE_ATTR));
                Boolean isSearchable = new Boolean(attributes.getValue(SEARCHABLE_ATTR));
                Boolean isDisplayable = new Boolean(attributes.getValue(DISPLAYABLE_ATTR));
                Boolean isRequired = new Boolean(attributes.getValue(REQUIRED_ATTR));
                Boolean isUnique = new Boolean(attributes.getValue(UNIQUE_ATTR));
                String title = attributes.getValue(TITLE_ATTR);
                String description = attributes.getValue(DESCRIPTION_ATTR);
                // Title, description and default stay null when their attributes are absent.
                String defaultValue = attributes.getValue(DEFAULT_ATTR);

                // The property is fully built before the current type is fetched, so a failed
                // class lookup leaves the type unchanged.
                EntityProperty propertyToAdd = new EntityProperty(propertyID, dataType, fieldLength, isEditable, isSearchable, isDisplayable, isRequired, isUnique, title, description, defaultValue);

                // Set by the enclosing entity-type element.
                EntityType currentEntityType = (EntityType)parsingSession.get( EntityManagementBootstrap.ENTITY_TYPE );
                // Property order matters to later alias elements, which look properties up by ID.
                currentEntityType.addProperty( propertyToAdd );
            } catch (ClassNotFoundException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("The data type specified for the property with ID, ");
                exceptionMessage.append(propertyID);
                exceptionMessage.append(", was not found in the ClassPath.");
                LOG.error(exceptionMessage.toString(), exception);
            } // end try-catch block
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    /**
     * This class defines the search operators for each Entity Type.  The search operators
     * are nested within an entity-search tag, which itself is nested within an entity-type
     * tag.
     */
    private class SearchOperatorElementHandler implements ElementHandler {
        private static final String ID_ATTR = "id";
        private static final String TITLE_ATTR = "title";
        private static final String DESCRIPTION_ATTR = "description";

        /**
         * Creates the QueryOperator and parks it in the session. It is registered at the end tag,
         * after nested data-type elements have added their classes.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String searchOperatorID = attributes.getValue(ID_ATTR);
            String searchOperatorTitle = attributes.getValue(TITLE_ATTR);
            String searchOperatorDescription = attributes.getValue(DESCRIPTION_ATTR);

            // The operator starts with no valid data types. Each nested data-type element adds
            // one.
            QueryOperator queryOperatorToAdd = new QueryOperator(searchOperatorID, searchOperatorTitle, searchOperatorDescription);

            // store it on the session
            parsingSession.put(EntityManagementBootstrap.QUERY_OPERATOR, queryOperatorToAdd);
        }

        /**
         * Registers the completed operator with the manager's query manager for the current entity
         * type. The session entry is not removed here. It stays until the next search-operator
         * replaces it or the document ends.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            QueryOperator queryOperatorToAdd = (QueryOperator)parsingSession.get(EntityManagementBootstrap.QUERY_OPERATOR);
            // Both the manager and the type come from the enclosing entity-manager and entity-type
            // elements.
            EntityManager currentEntityManager = (EntityManager)parsingSession.get(EntityManagementBootstrap.ENTITY_MANAGER);
            EntityType currentEntityType = (EntityType)parsingSession.get(EntityManagementBootstrap.ENTITY_TYPE);

            try {
                // The manager decides which query manager serves this entity type. It signals an
                // unsearchable or unsupported type with the exceptions below.
                EntityQueryManager queryManager = currentEntityManager.getQueryManager( currentEntityType );
                // Adds the operator for this entity type on the query manager.
                queryManager.addQueryOperator(currentEntityType, queryOperatorToAdd);
            } catch (EntityTypeNotSearchableException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("A search operator was specified for an entity type that is ");
                exceptionMessage.append("defined as not searchable.  Operator will be ignored");
                // An unsearchable type only causes a log entry, and the parse continues.
                LOG.error(exceptionMessage.toString(), exception);
            } catch (EntityTypeNotSupportedException exception) {
                // An unsupported type is logged without a message and the operator is dropped.
                LOG.error(exception);
            } // end try-catch block
        }
    }

    /**
     * Adds one allowed data type, given as a class name in the id attribute, to the query operator
     * in the session. It should appear inside a search-operator element so that the operator is
     * the one being built.
     */
    private class ValidDataTypeElementHandler implements ElementHandler {
        private static final String ID_ATTR = "id";

        /**
         * An unknown class name is logged and skipped, so the operator simply gets one type fewer.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            try {
                // The id attribute holds a class name, not a simple identifier.
                Class dataTypeID = Class.forName(attributes.getValue(ID_ATTR));
                // Whatever operator the session holds at this moment, normally the enclosing
                // search-operator's.
                QueryOperator currentQueryOperator = (QueryOperator)parsingSession.get(EntityManagementBootstrap.QUERY_OPERATOR);
                currentQueryOperator.addValidDataType(dataTypeID);
            } catch (ClassNotFoundException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("The data type specified for a query operator, ");
                exceptionMessage.append(attributes.getValue(ID_ATTR));
                exceptionMessage.append(", was not found in the ClassPath.");
                LOG.error(exceptionMessage.toString(), exception);
            } // end try-catch block
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    /*
     * Sets the default results formatter on the query manager of the current
     * entity type.
     */
    private class SearchResultsElementHandler implements ElementHandler {
        /**
         * When true, formatted results may be sorted in descending order.
         */
        private static final String DESCENDING_SORT_ORDER_ENABLED_ATTR = "descending-order-enabled";
        private static final String RESULTS_PER_PAGE_ATTR = "results-per-page";
        private static final String MAX_RESULTS_ATTR = "max-results";
        private static final String PROPERTY_TO_SORT_BY = "property-to-sort-by";
        private static final String SORT_ORDER = "sort-order";

        /**
         * Builds a QueryResultsFormatter from the attributes and installs it as the default
         * formatter for the current entity type. A sort property the type lacks ends the parse. An
         * unsearchable or unsupported type is only logged.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Absent or any value other than "true" gives false.
            Boolean descendingSortOrderEnabled = new Boolean(attributes.getValue(DESCENDING_SORT_ORDER_ENABLED_ATTR));
            // results-per-page and max-results must both be decimal integers, or new Integer
            // throws NumberFormatException before the try block is reached.
            Integer resultsPerPage = new Integer(attributes.getValue(RESULTS_PER_PAGE_ATTR));
            Integer maxResults = new Integer(attributes.getValue(MAX_RESULTS_ATTR));
            String propertyToSortBy = attributes.getValue(PROPERTY_TO_SORT_BY);
            String sortOrder = attributes.getValue(SORT_ORDER);

            // The same EntityType object that is read again further down. It is the type the
            // formatter describes.
            EntityType currentEntityProperty = (EntityType)parsingSession.get(EntityManagementBootstrap.ENTITY_TYPE);
            try {
                // create the default results formatter
                QueryResultsFormatter queryResultsFormatter = new QueryResultsFormatter(currentEntityProperty, descendingSortOrderEnabled, propertyToSortBy);
                // Page size and maximum result count come straight from the attributes, with no
                // range checks here.
                queryResultsFormatter.setPageSize( resultsPerPage );
                queryResultsFormatter.setMaxResultsSize( maxResults );
                queryResultsFormatter.setSortOrder(sortOrder);

                EntityManager currentEntityManager = (EntityManager)parsingSession.get(EntityManagementBootstrap.ENTITY_MANAGER);
                EntityType currentEntityType = (EntityType)parsingSession.get(EntityManagementBootstrap.ENTITY_TYPE);
                // The query manager is chosen per entity type, as for search operators.
                EntityQueryManager queryManager = currentEntityManager.getQueryManager( currentEntityType );
                // Sets this formatter as the entity type's default.
                queryManager.setDefaultResultsFormatter( currentEntityType, queryResultsFormatter );
            } catch (EntityTypeNotSearchableException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("A default search format was specified for an entity type that is ");
                exceptionMessage.append("defined as not searchable.  Search format will be ignored");
                LOG.error(exceptionMessage.toString(), exception);
            } catch (PropertyNotFoundException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("The property-to-sort-by specified ");
                exceptionMessage.append("is not a property of the entity type to search.");
                // An unknown sort property ends the parse, while the two other catch branches let
                // it continue.
                throw new SAXException(exceptionMessage.toString(), exception);
            } catch (EntityTypeNotSupportedException exception) {
                // An unsupported type is logged without a message and no formatter is set.
                LOG.error(exception);
            } // end try-catch block
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    /**
     * Used for wrapper elements that carry no data. It still takes a place on the handler stack,
     * so every end tag has a matching handler to pop.
     */
    private class DoNothingElementHandler implements ElementHandler {
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    }

	// Lazily loaded class references, resolved through loadClass
	static Class entityManagementBootstrapClass;
	/**
	 * Cached String class used when choosing the single-String constructor for entity managers.
	 */
	static Class stringClass;

	/**
	 * Resolves a class by name for the cached references, turning a missing class into a
	 * NoClassDefFoundError with the same message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
