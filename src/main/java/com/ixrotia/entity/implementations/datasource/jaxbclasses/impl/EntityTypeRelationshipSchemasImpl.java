/*
 * Holds a list of entity-type relationship schema objects and maps it to and from a run of
 * repeated entity-type-relationship-schema elements in the empty namespace. Writing goes through
 * serializeBody, which emits one element per list item and lets each item write its namespaces,
 * attributes and content in that order. It adds an xsi:type attribute when an item's primary
 * interface is not the base EntityTypeRelationshipSchema interface. Reading goes through the inner
 * Unmarshaller, a state machine driven by enter, leave and text callbacks from an
 * UnmarshallingContext. It spawns a child handler for each element and appends the result to the
 * same list the getter returns.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.ProxyGroup;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EntityTypeRelationshipSchemasImpl implements EntityTypeRelationshipSchemas, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Backing list shared by the getter, serializeBody and the Unmarshaller, which appends each
     * parsed child here in document order.
     */
    protected ListImpl _EntityTypeRelationshipSchema = new ListImpl(new ArrayList());
    public final static java.lang.Class version = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Same class that getPrimaryInterface returns.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas.class;
    }

    /**
     * Returns the field itself, so any change a caller makes to this list changes what
     * serializeBody writes next.
     */
    public java.util.List getEntityTypeRelationshipSchema() {
        return _EntityTypeRelationshipSchema;
    }

    /**
     * The handler is an inner instance, so the children it parses land in this object's list.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl .Unmarshaller(context);
    }

    /**
     * Each pass of the loop writes one full element for the item at idx. The three counters idx0,
     * idx1 and idx all start at the same position, but only idx at the end of the pass moves the
     * loop forward. With a list of two items, the loop runs for idx 0 and 1 and stops when idx
     * equals len, giving two sibling elements.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _EntityTypeRelationshipSchema.size();
        while (idx!= len) {
            context.startElement("", "entity-type-relationship-schema");
            int idx0 = idx;
            // A primary interface other than EntityTypeRelationshipSchema marks a more specific
            // type. It needs the xsi namespace and the namespace of its type name declared before
            // the namespace declarations are closed.
            if (((ValidatableObject)ProxyGroup.blindWrap(_EntityTypeRelationshipSchema.get(idx0), ValidatableObject.class, null)).getPrimaryInterface()!= EntityTypeRelationshipSchema.class) {
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, false);
                context.getNamespaceContext().declareNamespace(Table.reverseLookup0(_EntityTypeRelationshipSchema.get(idx0)).getNamespaceURI(), Table.reverseLookup0(_EntityTypeRelationshipSchema.get(idx0)).getPrefix(), false);
            }
            // The child adds its own namespace declarations here. They must come before
            // endNamespaceDecls, because the serializer takes namespaces, then attributes, then
            // body.
            context.childAsURIs(((JAXBObject) _EntityTypeRelationshipSchema.get(idx0 ++)), "EntityTypeRelationshipSchema");
            context.endNamespaceDecls();
            int idx1 = idx;
            // Same subtype test as above. This time it writes the xsi:type attribute, printed as a
            // prefixed QName through the namespace context set up in the first phase.
            if (((ValidatableObject)ProxyGroup.blindWrap(_EntityTypeRelationshipSchema.get(idx1), ValidatableObject.class, null)).getPrimaryInterface()!= EntityTypeRelationshipSchema.class) {
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(Table.reverseLookup0(_EntityTypeRelationshipSchema.get(idx1)), context.getNamespaceContext()), "EntityTypeRelationshipSchema");
                context.endAttribute();
            }
            context.childAsAttributes(((JAXBObject) _EntityTypeRelationshipSchema.get(idx1 ++)), "EntityTypeRelationshipSchema");
            context.endAttributes();
            // Only this increment advances the loop; the item's content is written after its
            // attributes are closed.
            context.childAsBody(((JAXBObject) _EntityTypeRelationshipSchema.get(idx ++)), "EntityTypeRelationshipSchema");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _EntityTypeRelationshipSchema.size();
        while (idx!= len) {
            int idx0 = idx ++;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _EntityTypeRelationshipSchema.size();
        while (idx!= len) {
            int idx0 = idx ++;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas.class;
    }

    /**
     * The grammar is built on the first call and kept in the static field, so later validators
     * reuse it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 expects the first element, 1 is inside an element's start tag, 2 waits for that
     * element to close, 3 is after a complete element and accepts either another element or hands
     * control back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the constructor's default.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the enclosing instance, whose list receives the spawned children.
         */
        public java.lang.Object owner() {
            return com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            Class child;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  0 : 
                        // The == comparisons test references, so a match needs the same String
                        // instances as these literals, not just equal text.
                        if (("entity-type-relationship-schema" == ___local)&&("" == ___uri)) {
                            // Keeps the element's attributes on the context so lookup1 and the
                            // child-entity-type-id check in state 1 can find them.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        // Anything other than the expected element falls through to state 3, where
                        // it is retried or passed to the parent; an empty list is therefore
                        // accepted.
                        state = 3;
                        continue;
                    case  1 : 
                        // An xsi:type attribute picks a specific subtype to build; its child
                        // handler resumes this one at state 2 when done.
                        child = lookup1();
                        if (child!= null) {
                            _EntityTypeRelationshipSchema.add(((EntityTypeRelationshipSchema) spawnChildFromEnterElement(child, 2, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Without xsi:type, consuming the child-entity-type-id attribute fires
                        // enterAttribute in state 1, which spawns an
                        // EntityTypeRelationshipSchemaImpl. The event is then forwarded to that
                        // new current handler.
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  3 : 
                        // A second matching element starts another child, so each repeat adds one
                        // more list entry.
                        if (("entity-type-relationship-schema" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        // Any other element ends this list, and the parent handler processes the
                        // event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Reads and consumes the xsi:type attribute and resolves it to a class. Returns null when
         * the attribute is absent, which lets callers fall back to the child-entity-type-id path.
         */
        private Class lookup1()
            throws SAXException
        {
            int idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
            if (idx>= 0) {
                String uri = context.eatAttribute(idx);
                return Table.lookup0(uri, context);
            }
            return null;
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            Class child;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  0 : 
                        state = 3;
                        continue;
                    // Same child-spawning logic as in enterElement, for an element that closes
                    // right after its start tag.
                    case  1 : 
                        child = lookup1();
                        if (child!= null) {
                            _EntityTypeRelationshipSchema.add(((EntityTypeRelationshipSchema) spawnChildFromLeaveElement(child, 2, ___uri, ___local, ___qname)));
                            return ;
                        }
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  2 : 
                        // The matching end tag pops the attributes pushed at the start and moves
                        // to state 3 for a possible next element.
                        if (("entity-type-relationship-schema" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 : 
                        // In state 3 any end tag belongs to the enclosing element, so control goes
                        // back to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  0 : 
                        state = 3;
                        continue;
                    case  1 : 
                        // This attribute marks the start of a base-type child, so an
                        // EntityTypeRelationshipSchemaImpl is spawned directly and resumes this
                        // handler at state 2.
                        if (("child-entity-type-id" == ___local)&&("" == ___uri)) {
                            _EntityTypeRelationshipSchema.add(((EntityTypeRelationshipSchemaImpl) spawnChildFromEnterAttribute(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemaImpl.class, 2, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  3 : 
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  0 : 
                        state = 3;
                        continue;
                    case  1 : 
                        // Consuming the attribute makes sure the child exists before the leave
                        // event is passed on to the current handler.
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  3 : 
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                Class child;
                int attIdx;
                while (true) {
                    switch (state) {
                        default:
                            break;
                        case  0 : 
                            state = 3;
                            continue;
                        case  1 : 
                            // Text inside the start of an element also triggers spawning the
                            // child, so content reaches that child and not this list handler.
                            child = lookup1();
                            if (child!= null) {
                                _EntityTypeRelationshipSchema.add(((EntityTypeRelationshipSchema) spawnChildFromText(child, 2, value)));
                                return ;
                            }
                            attIdx = context.getAttribute("", "child-entity-type-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        case  3 : 
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime errors from spawning or converting the text are passed to
                // handleUnexpectedTextException together with the text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
