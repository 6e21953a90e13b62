/*
 * Maps a data-sources XML fragment to and from objects: one entity-type-mappings element, one
 * entity-type-relationship-mappings element, then any number of data-source elements.
 * serializeBody writes the three parts in that fixed order, and each child goes through three
 * passes: URIs, then attributes, then body. The inner Unmarshaller is a state machine driven by
 * element, attribute and text callbacks, running from state 0 to 18. It hands nested content to
 * child handlers spawned for the mapping and data-source classes and stores their results in the
 * fields the getters return. Class references are loaded on first use through loadClass and cached
 * in static fields shared by all instances.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSourcesType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSourcesTypeImpl
    implements DataSourcesType, com.sun.xml.bind.JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Starts empty, and the unmarshaller appends one DataSourceImpl per id attribute it meets
     * inside a data-source element, in document order. getDataSource hands out this same object,
     * so changes made through it are what serializeBody later writes.
     */
    protected ListImpl _DataSource = new ListImpl(new ArrayList());
    /**
     * Null until set or unmarshalled; serializeBody throws SAXException "type mismatch error"
     * while it is null, because instanceof is false for null.
     */
    protected EntityTypeRelationshipMappings _EntityTypeRelationshipMappings;
    /**
     * Same rule as the relationship field: serializeBody fails with SAXException while this is
     * null.
     */
    protected EntityTypeMappings _EntityTypeMappings;
    /**
     * Resolved while the class is initialised; if the named class cannot be found, loadClass
     * throws NoClassDefFoundError and this class fails to initialise.
     */
    public static final Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.jaxbVersionClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.jaxbVersionClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.jaxbVersionClass;
    /**
     * Static, so one grammar is shared by every instance; it is filled by the first
     * createRawValidator call and reused afterwards.
     */
    private static Grammar schemaFragment;
    // Lazily resolved class references, filled in through loadClass
    static Class jaxbVersionClass;
    /**
     * Cache for the DataSourcesType interface class, read and filled by both
     * PRIMARY_INTERFACE_CLASS and getPrimaryInterface.
     */
    static Class dataSourcesTypeClass;
    /**
     * Filled the first time the unmarshaller meets an entity-type-mapping element in state 1 or 4.
     */
    static Class entityTypeMappingsImplClass;
    /**
     * Filled the first time the unmarshaller meets an entity-type-relationship-mapping element in
     * state 7 or 10.
     */
    static Class entityTypeRelationshipMappingsImplClass;
    /**
     * Filled the first time an id attribute is met in state 13 or 16, when a DataSourceImpl child
     * is spawned.
     */
    static Class dataSourceImplClass;

    /**
     * Returns the DataSourcesType interface class, loading it only when the cache field is still
     * null and storing it there, so later calls skip Class.forName.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSourcesType")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass;
    }
    
    /**
     * Returns the live backing list, not a copy.
     */
    public List getDataSource()
    {
        return _DataSource;
    }

    public EntityTypeRelationshipMappings getEntityTypeRelationshipMappings()
    {
        return _EntityTypeRelationshipMappings;
    }

    /**
     * No check is made, so null is accepted here but makes a later serializeBody call throw.
     */
    public void setEntityTypeRelationshipMappings(EntityTypeRelationshipMappings value)
    {
        _EntityTypeRelationshipMappings = value;
    }

    public EntityTypeMappings getEntityTypeMappings()
    {
        return _EntityTypeMappings;
    }

    /**
     * Accepts null without complaint; serializeBody then throws SAXException when it reaches
     * entity-type-mappings.
     */
    public void setEntityTypeMappings(EntityTypeMappings value)
    {
        _EntityTypeMappings = value;
    }

    /**
     * Each call builds a new handler whose owner is this instance, so unmarshalled children are
     * written into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes entity-type-mappings, then entity-type-relationship-mappings, then one data-source
     * element per list entry. For each child element, childAsURIs must come before
     * endNamespaceDecls, childAsAttributes before endAttributes, and childAsBody before
     * endElement; that is the order the serializer's element protocol follows.
     */
    public void serializeBody(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        // The size is read once here, so the loop below expects the list not to change length
        // while it runs.
        int len4 = _DataSource.size();
        // Cursor into _DataSource; it is advanced only by the childAsBody step, once per loop
        // iteration.
        int vidx2 = 0;
        // Elements are written with an empty namespace URI, matching the empty URI the
        // unmarshaller checks for.
        context.startElement("", "entity-type-mappings");
        // A null or foreign object fails both checks and ends in the SAXException below, before
        // any child content is written.
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
            context.childAsURIs((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        else
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
        {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
            context.childAsURIs((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        } else
        {
            throw new SAXException("type mismatch error");
        }
        context.endNamespaceDecls();
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
            context.childAsAttributes((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        else
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
        {
            context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
            context.text(DatatypeConverter.printQName(new QName("", "entity-type-mappings"), context.getNamespaceContext()), null);
            context.endAttribute();
            context.childAsAttributes((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        } else
        {
            throw new SAXException("type mismatch error");
        }
        context.endAttributes();
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
            context.childAsBody((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        else
        if(_EntityTypeMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings)
            context.childAsBody((JAXBObject)_EntityTypeMappings, "EntityTypeMappings");
        else
            throw new SAXException("type mismatch error");
        // Closes entity-type-mappings, so the relationship mappings are written as a sibling and
        // not nested inside it.
        context.endElement();
        // Same three-pass sequence as above, applied to the relationship mappings.
        context.startElement("", "entity-type-relationship-mappings");
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
            context.childAsURIs((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        else
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
        {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
            context.childAsURIs((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        } else
        {
            throw new SAXException("type mismatch error");
        }
        context.endNamespaceDecls();
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
            context.childAsAttributes((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        else
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
        {
            context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
            context.text(DatatypeConverter.printQName(new QName("", "entity-type-relationship-mappings"), context.getNamespaceContext()), null);
            context.endAttribute();
            context.childAsAttributes((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        } else
        {
            throw new SAXException("type mismatch error");
        }
        context.endAttributes();
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
            context.childAsBody((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        else
        if(_EntityTypeRelationshipMappings instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings)
            context.childAsBody((JAXBObject)_EntityTypeRelationshipMappings, "EntityTypeRelationshipMappings");
        else
            throw new SAXException("type mismatch error");
        context.endElement();
        // Writes one data-source element per entry. Example: with two entries, len4 is 2. The
        // first pass writes entry 0 and childAsBody moves vidx2 to 1; the second writes entry 1
        // and moves it to 2, and the loop stops. An empty list writes no data-source element at
        // all.
        while(vidx2 != len4) 
        {
            context.startElement("", "data-source");
            // idx_3 is a copy of the cursor, so its post-increment does not move vidx2; the URI
            // pass and the attribute pass both read the same entry.
            int idx_3 = vidx2;
            if(_DataSource.get(idx_3) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                context.childAsURIs((JAXBObject)_DataSource.get(idx_3++), "DataSource");
            else
            if(_DataSource.get(idx_3) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
            {
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                context.childAsURIs((JAXBObject)_DataSource.get(idx_3++), "DataSource");
            } else
            {
                throw new SAXException("type mismatch error");
            }
            context.endNamespaceDecls();
            // A fresh copy again, for the same reason: the attribute pass must see the entry the
            // URI pass just used.
            int idx_4 = vidx2;
            if(_DataSource.get(idx_4) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                context.childAsAttributes((JAXBObject)_DataSource.get(idx_4++), "DataSource");
            else
            if(_DataSource.get(idx_4) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
            {
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(new QName("", "data-source"), context.getNamespaceContext()), null);
                context.endAttribute();
                context.childAsAttributes((JAXBObject)_DataSource.get(idx_4++), "DataSource");
            } else
            {
                throw new SAXException("type mismatch error");
            }
            context.endAttributes();
            // This is the only step that advances vidx2, which is what moves the loop to the next
            // entry.
            if(_DataSource.get(vidx2) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                context.childAsBody((JAXBObject)_DataSource.get(vidx2++), "DataSource");
            else
            if(_DataSource.get(vidx2) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                context.childAsBody((JAXBObject)_DataSource.get(vidx2++), "DataSource");
            else
                throw new SAXException("type mismatch error");
            context.endElement();
        }
    }

    /**
     * Writes nothing itself. It only walks the list and throws SAXException at the first entry
     * that is not a DataSource, so a bad entry is caught in the attribute pass.
     */
    public void serializeAttributes(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        int len = _DataSource.size();
        int vidx = 0;
        while(vidx != len) 
            if(_DataSource.get(vidx) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                vidx++;
            else
            if(_DataSource.get(vidx) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                vidx++;
            else
                throw new SAXException("type mismatch error");
    }

    /**
     * Like serializeAttributes, this only checks each list entry's type and declares no namespaces
     * of its own.
     */
    public void serializeURIs(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        int len = _DataSource.size();
        int vidx = 0;
        while(vidx != len) 
            if(_DataSource.get(vidx) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                vidx++;
            else
            if(_DataSource.get(vidx) instanceof com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource)
                vidx++;
            else
                throw new SAXException("type mismatch error");
    }

    /**
     * Same lazy load-and-cache as PRIMARY_INTERFACE_CLASS, sharing the same static cache field.
     */
    public Class getPrimaryInterface()
    {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass == null) ? (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSourcesType")) : com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl.dataSourcesTypeClass;
    }

    /**
     * Builds the grammar once and keeps it in the static field; each call then returns a new
     * REDocumentDeclaration that wraps the shared grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be called from field
     * initialisers and conditional expressions without try/catch.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Only the exception's message is kept; the original exception is not attached as the
            // cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // SAX-driven state machine that fills this object while unmarshalling
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The outer instance is the object whose fields this handler fills.
         */
        public Object owner()
        {
            return DataSourcesTypeImpl.this;
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------------------");
        }

        /**
         * Lets a caller resume parsing at a given state; state is assigned after this(context), so
         * it overrides whatever the base constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        /**
         * Expected path through the states: state 0 takes entity-type-mappings and goes to 1. In 1
         * or 4, entity-type-mapping spawns a child that resumes this handler at 5. State 6 takes
         * entity-type-relationship-mappings and goes to 7. In 7 or 10, a child is spawned that
         * resumes at 11. State 12 takes data-source and goes to 13. Names are compared with ==, so
         * the callers must pass the same String instances as the literals, or no case matches.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int idx;
            switch(state)
            {
            case 12:
                if("data-source" == ___local && "" == ___uri)
                {
                    // Saves this element's attributes on the context, so later states can find id
                    // and xsi:type through getAttribute. They are popped again in leaveElement at
                    // states 5, 11 or 17.
                    context.pushAttributes(__atts, false);
                    state = 13;
                    return;
                }
                break;

            case 18:
                // Once any element other than data-source arrives after a finished data-source,
                // the list is over and the event is handed back to the enclosing handler.
                if("data-source" != ___local || "" != ___uri)
                {
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                context.pushAttributes(__atts, false);
                state = 13;
                return;

            // The start of content while a data-source's attributes are still pending. id is
            // checked before xsi:type, so id handling, which spawns the DataSourceImpl child,
            // takes priority. After consuming it, the event is re-sent to whatever handler the
            // context now reports as current.
            case 13:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            // Reached after a data-source's xsi:type attribute has been fully read (14, then 15,
            // then 16), so only id is left to consume.
            case 16:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            case 6:
                if("entity-type-relationship-mappings" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 7;
                    return;
                }
                break;

            // The first entity-type-relationship-mapping hands the whole group to one child. State
            // 11 has no case for this element, so the child must take in any sibling mappings
            // itself.
            case 7:
                if("entity-type-relationship-mapping" == ___local && "" == ___uri)
                {
                    // The child is created from the lazily loaded implementation class; 11 is the
                    // state this handler resumes at when the child hands control back.
                    _EntityTypeRelationshipMappings = (EntityTypeRelationshipMappingsImpl)spawnChildFromEnterElement(entityTypeRelationshipMappingsImplClass == null ? (entityTypeRelationshipMappingsImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingsImpl")) : entityTypeRelationshipMappingsImplClass, 11, ___uri, ___local, ___qname, __atts);
                    return;
                }
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            // Reached after an xsi:type attribute on entity-type-relationship-mappings was read
            // (8, then 9, then 10); the same spawn follows, with no attribute left to check.
            case 10:
                if("entity-type-relationship-mapping" == ___local && "" == ___uri)
                {
                    _EntityTypeRelationshipMappings = (EntityTypeRelationshipMappingsImpl)spawnChildFromEnterElement(entityTypeRelationshipMappingsImplClass == null ? (entityTypeRelationshipMappingsImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingsImpl")) : entityTypeRelationshipMappingsImplClass, 11, ___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            // Mirrors state 7 for the first container: a child element spawns the mappings child,
            // otherwise a pending xsi:type is consumed first.
            case 1:
                if("entity-type-mapping" == ___local && "" == ___uri)
                {
                    _EntityTypeMappings = (EntityTypeMappingsImpl)spawnChildFromEnterElement(entityTypeMappingsImplClass == null ? (entityTypeMappingsImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingsImpl")) : entityTypeMappingsImplClass, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            case 4:
                if("entity-type-mapping" == ___local && "" == ___uri)
                {
                    _EntityTypeMappings = (EntityTypeMappingsImpl)spawnChildFromEnterElement(entityTypeMappingsImplClass == null ? (entityTypeMappingsImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingsImpl")) : entityTypeMappingsImplClass, 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            // Entry state: only an entity-type-mappings element in the empty namespace is accepted
            // here.
            case 0:
                if("entity-type-mappings" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;
            }
            // Any event no state claimed goes to the base handler's enterElement.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * End tags close each container: leaving at 5 moves to 6, at 11 moves to 12, and at 17
         * moves to 18, each popping the attributes pushed when the element began.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;
            switch(state)
            {
            // An empty data-source whose id was not yet consumed; consuming it spawns the child
            // before the end tag is forwarded.
            case 16:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            // State 18 means a data-source has just closed, so any end tag belongs to the parent
            // element.
            case 18:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            // Like the matching enterElement case: a pending id, then a pending xsi:type, is
            // consumed before the end tag is passed on.
            case 13:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            // Closing a data-source pops its attributes and waits in 18 for either another
            // data-source or the end of the list.
            case 17:
                if("data-source" == ___local && "" == ___uri)
                {
                    // Must match the pushAttributes done when the data-source began, or the
                    // attribute stack would drift for the parent.
                    context.popAttributes();
                    state = 18;
                    return;
                }
                break;

            case 7:
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            // End of the relationship container; next the handler expects data-source elements in
            // state 12.
            case 11:
                if("entity-type-relationship-mappings" == ___local && "" == ___uri)
                {
                    context.popAttributes();
                    state = 12;
                    return;
                }
                break;

            case 1:
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            // End of the first container; next comes entity-type-relationship-mappings in state 6.
            case 5:
                if("entity-type-mappings" == ___local && "" == ___uri)
                {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * xsi:type attributes are handled by a chain of states. enterAttribute moves 1 to 2, 7 to
         * 8 and 13 to 14; text moves them on to 3, 9 and 15; leaveAttribute moves them to 4, 10
         * and 16. Example: an entity-type-mappings carrying xsi:type goes 0, 1, 2, 3, 4, then
         * entity-type-mapping spawns the child.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 1:
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 2;
                    return;
                }
                break;

            case 7:
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 8;
                    return;
                }
                break;

            // After a finished data-source, attribute events belong to the parent.
            case 18:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            // An id attribute spawns the DataSourceImpl, which receives the attribute itself;
            // xsi:type only advances the state, and its value is never stored.
            case 13:
                if("id" == ___local && "" == ___uri)
                {
                    // Each id attribute adds one new entry, and parsing resumes in state 17 once
                    // the child returns control.
                    _DataSource.add((DataSourceImpl)spawnChildFromEnterAttribute(dataSourceImplClass == null ? (dataSourceImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl")) : dataSourceImplClass, 17, ___uri, ___local, ___qname));
                    return;
                }
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 14;
                    return;
                }
                break;

            // The same spawn as in state 13, for a data-source whose xsi:type was read before its
            // id.
            case 16:
                if("id" == ___local && "" == ___uri)
                {
                    _DataSource.add((DataSourceImpl)spawnChildFromEnterAttribute(dataSourceImplClass == null ? (dataSourceImplClass = DataSourcesTypeImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl")) : dataSourceImplClass, 17, ___uri, ___local, ___qname));
                    return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Finishes the xsi:type chains (3 to 4, 9 to 10, 15 to 16). In other states it consumes
         * any pending attribute first, as the element callbacks do.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;
            switch(state)
            {
            // End of a data-source's xsi:type; the id attribute may still follow, handled in state
            // 16.
            case 15:
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 16;
                    return;
                }
                break;

            // As with the other callbacks, state 18 forwards the event to the enclosing handler.
            case 18:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            case 13:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;

            case 16:
                idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;

            // End of the xsi:type on entity-type-mappings; state 4 accepts only
            // entity-type-mapping children.
            case 3:
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 4;
                    return;
                }
                break;

            // End of the xsi:type on entity-type-relationship-mappings; state 10 accepts only
            // entity-type-relationship-mapping children.
            case 9:
                if("type" == ___local && "http://www.w3.org/2001/XMLSchema-instance" == ___uri)
                {
                    state = 10;
                    return;
                }
                break;

            case 7:
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;

            case 1:
                idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text mostly only moves the xsi:type chains along. Elsewhere it triggers consumption of
         * pending attributes and is forwarded to the new current handler.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                int idx;
                switch(state)
                {
                // Text after a finished data-source belongs to the parent element.
                case 18:
                    revertToParentFromText(value);
                    return;

                case 13:
                    idx = context.getAttribute("", "id");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    break;

                case 16:
                    idx = context.getAttribute("", "id");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    break;

                // The xsi:type value text is skipped: the state advances, and the value is neither
                // checked nor kept.
                case 8:
                    state = 9;
                    return;

                // Same skip for a data-source's xsi:type value.
                case 14:
                    state = 15;
                    return;

                // Same skip for the xsi:type value on entity-type-mappings.
                case 2:
                    state = 3;
                    return;

                // Pending xsi:type on the relationship container is consumed, and the text is
                // forwarded to the handler then current.
                case 7:
                    idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    break;

                case 1:
                    idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    break;
                }
            }
            catch(RuntimeException e)
            {
                // Runtime failures raised while handling the text, including those from child
                // handlers, are passed on together with the offending value instead of escaping
                // raw.
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
