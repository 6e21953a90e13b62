/*
 * Binds a list of entity-type-mapping elements, each held as an EntityTypeMapping in one list, to
 * and from XML. The serialize methods walk that list in order and write one entity-type-mapping
 * element per entry by asking the serializer for its namespace URIs, then its attributes, then its
 * body. An entry of any other type stops serialization with a SAXException. The inner Unmarshaller
 * is a state machine driven by parse events: it opens each entity-type-mapping element and hands
 * control to a spawned EntityTypeMappingImpl at the data-source-id attribute. After a closed
 * element, it reverts to its parent at the first event it cannot take.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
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

public class EntityTypeMappingsImpl implements EntityTypeMappings, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Callers and the unmarshaller add to this same list, so its order is the order in which
     * entries are serialized.
     */
    protected ListImpl _EntityTypeMapping = new ListImpl(new ArrayList());
    
    public static final Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    
    /**
     * Returns the field itself, so changes made through the returned list are what serializeBody
     * later writes.
     */
    public List getEntityTypeMapping()
    {
        return _EntityTypeMapping;
    }
    
    /**
     * Each call creates a new handler that fills this object's list.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new EntityTypeMappingsImpl.Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context) throws SAXException
    {
        
        // idx moves forward once per pass. idx_1 and idx_2 are scratch copies, so one entry is
        // read for URIs, attributes and body before the loop moves on. Example: with two entries,
        // passes run for idx 0 and 1, and each pass writes one start tag, its namespace
        // declarations, its attributes, its body and its end tag.
        int idx = 0;
        int len = _EntityTypeMapping.size();
        while (idx != (len))
        {
            // Order matters within each element: namespace URIs come before endNamespaceDecls,
            // attributes before endAttributes, and the body comes last, all inside one
            // startElement/endElement pair.
            context.startElement("", "entity-type-mapping");
            int idx_1 = idx;
            if (_EntityTypeMapping.get(idx_1) instanceof EntityTypeMapping)
            {
                context.childAsURIs(((JAXBObject) _EntityTypeMapping.get(idx_1++)), "EntityTypeMapping");
            } else
            {
                // Any entry that is not an EntityTypeMapping fails here with a type mismatch, and
                // nothing further is written for it.
                if (!(_EntityTypeMapping.get(idx_1) instanceof EntityTypeMapping))
                {
                    throw new SAXException("type mismatch error");
                }
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                context.childAsURIs(((JAXBObject) _EntityTypeMapping.get(idx_1++)), "EntityTypeMapping");
            }
            context.endNamespaceDecls();
            int idx_2 = idx;
            if (_EntityTypeMapping.get(idx_2) instanceof EntityTypeMapping)
            {
                context.childAsAttributes(((JAXBObject) _EntityTypeMapping.get(idx_2++)), "EntityTypeMapping");
            } else
            {
                if (!(_EntityTypeMapping.get(idx_2) instanceof EntityTypeMapping))
                {
                    throw new SAXException("type mismatch error");
                }
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                {
                    context.text(DatatypeConverter.printQName(new QName("", "entity-type-mapping"), context.getNamespaceContext()), null);
                }
                context.endAttribute();
                context.childAsAttributes(((JAXBObject) _EntityTypeMapping.get(idx_2++)), "EntityTypeMapping");
            }
            // From this point only the child's body is written, as content of the
            // entity-type-mapping element opened above.
            context.endAttributes();
            if (_EntityTypeMapping.get(idx) instanceof EntityTypeMapping)
            {
                context.childAsBody(((JAXBObject) _EntityTypeMapping.get(idx++)), "EntityTypeMapping");
            } else
            {
                if (!(_EntityTypeMapping.get(idx) instanceof EntityTypeMapping))
                {
                    throw new SAXException("type mismatch error");
                }
                context.childAsBody(((JAXBObject) _EntityTypeMapping.get(idx++)), "EntityTypeMapping");
            }
            context.endElement();
        }
        
    }
    
    /**
     * Writes nothing of its own, since each entry is written as a child element rather than as an
     * attribute of this one. It only checks that each entry is an EntityTypeMapping and throws at
     * the first that is not.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException
    {
        
        int idx = 0;
        int len = _EntityTypeMapping.size();
        while (idx != (len))
        {
            if (_EntityTypeMapping.get(idx) instanceof EntityTypeMapping)
            {
                idx++;
            } else
            {
                if (!(_EntityTypeMapping.get(idx) instanceof EntityTypeMapping))
                {
                    throw new SAXException("type mismatch error");
                }
                idx++;
            }
        }
        
    }
    
    /**
     * Same pass as serializeAttributes: no URIs are declared at this level and only the entry
     * types are checked.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException
    {
        
        int idx = 0;
        int len = _EntityTypeMapping.size();
        while (idx != (len))
        {
            if (_EntityTypeMapping.get(idx) instanceof EntityTypeMapping)
            {
                idx++;
            } else
            {
                if (!(_EntityTypeMapping.get(idx) instanceof EntityTypeMapping))
                {
                    throw new SAXException("type mismatch error");
                }
                idx++;
            }
        }
        
    }
    
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings.class);
    }
    
    /**
     * Reports the bound interface, EntityTypeMappings, rather than this implementation class.
     */
    public Class getPrimaryInterface()
    {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings.class);
    }
    
    /**
     * States: 0 waits for an entity-type-mapping start tag; 1 is inside one with its attributes
     * pushed; 2 is where a spawned child hands control back; 3 follows a closed element; 4, 5 and
     * 6 step through an xsi:type attribute's start, text and end.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------");
        }
        
        /**
         * Lets a caller start the machine in a chosen state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
        
        /**
         * The object being filled is the enclosing EntityTypeMappingsImpl.
         */
        public Object owner()
        {
            return (EntityTypeMappingsImpl.this);
        }
        
        /**
         * Tag and namespace names are compared with ==, so they must arrive as interned strings;
         * an equal but distinct String would not match and would fall through to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException
        {
            int attIdx;
            switch (this.state)
            {
            case (0):
                if (("entity-type-mapping" == ___local)&&("" == ___uri))
                {
                    // The new entry's attributes are pushed so that the following states can look
                    // them up through the context.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;
            case (1):
                // A child element arrived while data-source-id is still pending. The attribute is
                // consumed first, and the element event then goes to whatever handler is current
                // after that call, which may no longer be this one.
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;
            case (3):
                // After one mapping has closed, another entity-type-mapping start tag loops back
                // to state 1. Any other element ends the list, and the same event is handed to the
                // parent.
                if (("entity-type-mapping" == ___local)&&("" == ___uri))
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            case (6):
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;
            }
            // Events that no case above accepts go to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException
        {
            int attIdx;
            switch (this.state)
            {
            case (1):
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveElement(___uri, ___local, ___qname);
                    return;
                }
                attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;
            case (2):
                if (("entity-type-mapping" == ___local)&&("" == ___uri))
                {
                    // Pops the attributes pushed at this mapping's start, which keeps the
                    // context's attribute stack balanced.
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;
            case (3):
                // An end tag after a closed mapping belongs to the enclosing element, so it goes
                // back to the parent.
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            case (6):
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException
        {
            switch (this.state)
            {
            case (1):
                if (("data-source-id" == ___local)&&("" == ___uri))
                {
                    // data-source-id is where an EntityTypeMappingImpl takes over. The spawned
                    // child is added to the list right away and hands control back in state 2 when
                    // it is done.
                    _EntityTypeMapping.add(((EntityTypeMappingImpl) spawnChildFromEnterAttribute((EntityTypeMappingImpl.class), 2, ___uri, ___local, ___qname)));
                    return;
                }
                if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))
                {
                    // xsi:type only moves the machine along: its text takes state 4 to 5 and its
                    // end takes 5 to 6, and the value is never stored. In state 6 the next
                    // data-source-id spawns the child as in state 1.
                    state = 4;
                    return;
                }
                break;
            case (3):
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            case (6):
                if (("data-source-id" == ___local)&&("" == ___uri))
                {
                    _EntityTypeMapping.add(((EntityTypeMappingImpl) spawnChildFromEnterAttribute((EntityTypeMappingImpl.class), 2, ___uri, ___local, ___qname)));
                    return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException
        {
            int attIdx;
            switch (this.state)
            {
            case (1):
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;
            case (3):
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            case (5):
                // Closing the xsi:type attribute leaves state 6, where only data-source-id is
                // accepted.
                if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri))
                {
                    state = 6;
                    return;
                }
                break;
            case (6):
                attIdx = context.getAttribute("", "data-source-id");
                if (attIdx >= 0)
                {
                    context.consumeAttribute(attIdx);
                    (super.context.getCurrentHandler()).leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        public void handleText(String value) throws SAXException
        {
            try
            {
                int attIdx;
                switch (this.state)
                {
                case (1):
                    attIdx = context.getAttribute("", "data-source-id");
                    if (attIdx >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        (super.context.getCurrentHandler()).text(value);
                        return;
                    }
                    attIdx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    if (attIdx >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        (super.context.getCurrentHandler()).text(value);
                        return;
                    }
                    // In state 1, text with no pending attribute is dropped.
                    return;
                case (3):
                    revertToParentFromText(value);
                    return;
                case (4):
                    {
                        // The xsi:type value is skipped and only the state advances.
                        state = 5;
                        return;
                    }
                case (6):
                    attIdx = context.getAttribute("", "data-source-id");
                    if (attIdx >= 0)
                    {
                        context.consumeAttribute(attIdx);
                        (super.context.getCurrentHandler()).text(value);
                        return;
                    }
                    return;
                }
            }
            catch (RuntimeException e)
            {
                // A RuntimeException raised while text is dispatched is passed to
                // handleUnexpectedTextException rather than escaping as is.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
    private static Grammar schemaFragment;
    
    public DocumentDeclaration createRawValidator()
    {
        // The grammar is parsed on the first call and then kept in the static field, so every
        // instance reuses it.
        if (EntityTypeMappingsImpl.schemaFragment == null)
        {
            EntityTypeMappingsImpl.schemaFragment = SchemaDeserializer.deserialize((
                ""
            ));
        }
        // Each call returns a new declaration over the shared grammar.
        return new REDocumentDeclaration(schemaFragment);
    }
}
