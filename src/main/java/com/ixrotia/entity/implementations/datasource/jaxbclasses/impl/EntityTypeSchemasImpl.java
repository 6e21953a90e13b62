/*
 * Holds an ordered list of entity-type-schema entries and converts it to and from a run of sibling
 * no-namespace elements named entity-type-schema. serializeBody writes one element per list entry
 * and adds an xsi:type attribute when an entry's primary interface is not EntityTypeSchema. The
 * inner Unmarshaller is a state machine that reads those elements back: it spawns a child handler
 * for each element and appends the result to the same list. Several static Class fields are filled
 * on first use through loadClass and are shared by every instance.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas;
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
import com.sun.xml.bind.ProxyGroup;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EntityTypeSchemasImpl implements EntityTypeSchemas, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Starts empty, so a fresh object serializes to no elements. The Unmarshaller appends entries
     * here in document order.
     */
    protected ListImpl _EntityTypeSchema = new ListImpl(new ArrayList());
    /**
     * Assigned in the static initializer. If the JAXBVersion class cannot be found, class
     * initialization fails with NoClassDefFoundError.
     */
    public final static Class version;
    private static Grammar schemaFragment;
    /**
     * These Class caches stay null until the first lookup that needs them. After that, the stored
     * Class is reused.
     */
    static Class jaxbVersionClass;
    static Class entityTypeSchemasClass;
    static Class validatableObjectClass;
    static Class entityTypeSchemaClass;
    static Class entityTypeSchemaImplClass;

    private static final Class primaryInterfaceClass() {
        if (entityTypeSchemasClass == null) {
            entityTypeSchemasClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas");
        }
        return entityTypeSchemasClass;
    }

    /**
     * Returns the backing field itself, so entries added or removed through it are what
     * serializeBody later writes.
     */
    public List getEntityTypeSchema() {
        return _EntityTypeSchema;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EntityTypeSchemasImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Only idx drives the loop. idx_0 and idx_1 start as copies of it, so the URI, attribute
        // and body passes below all address the same entry.
        int idx = 0;
        int len = _EntityTypeSchema.size();
        while (idx!= len) {
            context.startElement("", "entity-type-schema");
            int idx_0 = idx;
            // An entry whose primary interface differs from EntityTypeSchema needs an xsi:type.
            // Both the XMLSchema-instance namespace and the namespace of its type name must be
            // declared here, because declarations close at endNamespaceDecls.
            if (((ValidatableObject) ProxyGroup.blindWrap(_EntityTypeSchema.get(idx_0), (((validatableObjectClass == null)?(validatableObjectClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject")):validatableObjectClass)), null)).getPrimaryInterface()!= (((entityTypeSchemaClass == null)?(entityTypeSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema")):entityTypeSchemaClass))) {
                context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, false);
                context.getNamespaceContext().declareNamespace(Table.reverseLookup0(_EntityTypeSchema.get(idx_0)).getNamespaceURI(), Table.reverseLookup0(_EntityTypeSchema.get(idx_0)).getPrefix(), false);
            }
            // Lets the entry add its own namespace declarations inside the same window, before
            // endNamespaceDecls.
            context.childAsURIs(((JAXBObject) _EntityTypeSchema.get(idx_0++)), "EntityTypeSchema");
            context.endNamespaceDecls();
            int idx_1 = idx;
            // Repeats the test at the attribute stage. printQName resolves the type name's prefix
            // against the namespaces declared above, so this step must come after them.
            if (((ValidatableObject) ProxyGroup.blindWrap(_EntityTypeSchema.get(idx_1), (((validatableObjectClass == null)?(validatableObjectClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject")):validatableObjectClass)), null)).getPrimaryInterface()!= (((entityTypeSchemaClass == null)?(entityTypeSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema")):entityTypeSchemaClass))) {
                context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                context.text(DatatypeConverter.printQName(Table.reverseLookup0(_EntityTypeSchema.get(idx_1)), context.getNamespaceContext()), "EntityTypeSchema");
                context.endAttribute();
            }
            // The entry's own attributes must all be written before endAttributes. Any child
            // content goes only through childAsBody.
            context.childAsAttributes(((JAXBObject) _EntityTypeSchema.get(idx_1++)), "EntityTypeSchema");
            context.endAttributes();
            // This is the only increment of idx. For a list of size 2, idx goes 0, 1, 2, the loop
            // condition fails, and two elements have been written.
            context.childAsBody(((JAXBObject) _EntityTypeSchema.get(idx++)), "EntityTypeSchema");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx_2 = 0;
        int len_1 = _EntityTypeSchema.size();
        while (idx_2 != len_1) {
            ++idx_2;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx_3 = 0;
        int len_2 = _EntityTypeSchema.size();
        while (idx_3 != len_2) {
            ++idx_3;
        }
    }

    public Class getPrimaryInterface() {
        if (entityTypeSchemasClass == null) {
            entityTypeSchemasClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas");
        }
        return entityTypeSchemasClass;
    }

    /**
     * The grammar is deserialized once and kept in the static schemaFragment field. Each call
     * wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. This lets
     * it be called inside field-caching expressions and the static initializer without a throws
     * clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException error) {
            throw new NoClassDefFoundError(error.getMessage());
        }
    }

    static {
        version = (((jaxbVersionClass == null)?(jaxbVersionClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")):jaxbVersionClass));
    }

    /**
     * The state values mean the following. 0 is before any element. 1 is inside an
     * entity-type-schema start tag with its attributes pushed. 2 is after the child handler has
     * returned, waiting for the end tag. 3 is after an element has closed, where another sibling
     * or the parent's content may follow.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Sets state after the normal constructor, so a handler can be created already positioned
         * at a given state.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        public Object owner() {
            // The parsed entries go into the enclosing instance's list, so that instance is
            // reported as the owner.
            return EntityTypeSchemasImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            Class child;
            switch (state) {
                case  0 :
                    // The == tests compare String identity. They match only when the parser passes
                    // the same instances as these literals.
                    if (("entity-type-schema" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // An xsi:type attribute takes priority over entity-type-id. The spawned child
                    // of the named class returns control in state 2, and its result is appended to
                    // the list.
                    child = lookupXsiType();
                    if (child!= null) {
                        _EntityTypeSchema.add(((EntityTypeSchema) spawnChildFromEnterElement(child, 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    // Consuming entity-type-id changes which handler is current. The same
                    // start-element event is then re-sent to that handler instead of being handled
                    // here.
                    attIdx = context.getAttribute("", "entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    // In state 3, a further entity-type-schema element loops back to state 1 to
                    // read another entry. Anything else belongs to the parent, so control reverts
                    // to it with the event.
                    if (("entity-type-schema" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private Class lookupXsiType()
            throws SAXException
        {
            // Returns null when the element has no xsi:type attribute. Otherwise it returns the
            // class that Table.lookup0 gives for the attribute's value.
            int idx = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
            if (idx >= 0) {
                return Table.lookup0(context.eatAttribute(idx), context);
            }
            return null;
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            Class child;
            switch (state) {
                case  1 :
                    child = lookupXsiType();
                    if (child!= null) {
                        _EntityTypeSchema.add(((EntityTypeSchema) spawnChildFromLeaveElement(child, 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    attIdx = context.getAttribute("", "entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  2 :
                    // Pops the attribute set pushed when this element started, keeping pushes and
                    // pops paired one to one.
                    if (("entity-type-schema" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    // Once an entry has closed, any end tag belongs to the enclosing element. It
                    // is passed up with the event.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // Without xsi:type, the entity-type-id attribute marks a plain entry. An
                    // EntityTypeSchemaImpl child is spawned directly, set to return in state 2,
                    // and appended.
                    if (("entity-type-id" == ___local)&&("" == ___uri)) {
                        _EntityTypeSchema.add(((EntityTypeSchemaImpl) spawnChildFromEnterAttribute((((entityTypeSchemaImplClass == null)?(entityTypeSchemaImplClass = EntityTypeSchemasImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemaImpl")):entityTypeSchemaImplClass)), 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    // Mirrors the start-element handling. If entity-type-id is still pending, it
                    // is consumed and the end-attribute event is forwarded to the now-current
                    // handler.
                    attIdx = context.getAttribute("", "entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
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
                switch (state) {
                    case  1 :
                        // Text inside a start tag follows the same priority: xsi:type first, then
                        // entity-type-id, then the superclass default.
                        child = lookupXsiType();
                        if (child!= null) {
                            _EntityTypeSchema.add(((EntityTypeSchema) spawnChildFromText(child, 2, value)));
                            return ;
                        }
                        attIdx = context.getAttribute("", "entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                // Any RuntimeException raised while handling text is reported through
                // handleUnexpectedTextException together with the text value that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
