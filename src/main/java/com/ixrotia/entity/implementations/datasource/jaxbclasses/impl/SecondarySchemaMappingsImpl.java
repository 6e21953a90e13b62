/*
 * Holds a list of secondary-schema mappings and converts it to and from XML. Serialization writes
 * each list item as its own unqualified secondary-schema-mapping element, and hands that item its
 * namespaces, then its attributes, then its body, in that order. The inner Unmarshaller is a state
 * machine driven by parse events. It matches a secondary-schema-mapping element, watches for a
 * search-order attribute, and passes control to a new SecondarySchemaMappingImpl, which it appends
 * to the same list the getter returns. createRawValidator supplies a validator over a grammar
 * cached in a static field.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings;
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

/**
 * 
 *  			Simple class to allow for a list of secondary-schema mappings.
 *  		
 *          
 */
public class SecondarySchemaMappingsImpl implements SecondarySchemaMappings, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * This live backing list is shared by the getter, the serialize methods and the unmarshaller,
     * which appends children here. The serialize methods throw a SAXException on reaching any
     * element that is not a SecondarySchemaMapping.
     */
    protected ListImpl _SecondarySchemaMapping = new ListImpl(new ArrayList());
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * All instances share this grammar. It stays null until the first createRawValidator call
     * fills it.
     */
    static private Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings.class);
    }

    /**
     * Returns the field itself, not a copy, so any change a caller makes is exactly what later
     * serialization writes.
     */
    public List getSecondarySchemaMapping() {
        return _SecondarySchemaMapping;
    }

    /**
     * Each call gives a new handler bound to this instance, so children parsed by it land in this
     * object's list.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new SecondarySchemaMappingsImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Only the body step below advances idx. The URI and attribute steps work on the copy
        // attIdx, so all three steps read the same item. Example: with two items, the first pass
        // handles item 0 through URIs, attributes and body, and only the body step moves idx to 1.
        int idx = 0;
        int len = _SecondarySchemaMapping.size();
        while (idx!= len) {
            // Each item gets its own element with an empty namespace URI; the list itself adds no
            // enclosing element.
            context.startElement("", "secondary-schema-mapping");
            int attIdx = idx;
            if ((_SecondarySchemaMapping.get(attIdx) instanceof SecondarySchemaMapping)) {
                context.childAsURIs(((JAXBObject) _SecondarySchemaMapping.get(attIdx++)), "SecondarySchemaMapping");
            } else {
                if ((_SecondarySchemaMapping.get(attIdx) instanceof SecondarySchemaMapping)) {
                    context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance", null, true);
                    context.childAsURIs(((JAXBObject) _SecondarySchemaMapping.get(attIdx++)), "SecondarySchemaMapping");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            // Namespace declarations must be closed before any attribute is written, which is why
            // the item's URIs are gathered first.
            context.endNamespaceDecls();
            attIdx = idx;
            if ((_SecondarySchemaMapping.get(attIdx) instanceof SecondarySchemaMapping)) {
                context.childAsAttributes(((JAXBObject) _SecondarySchemaMapping.get(attIdx++)), "SecondarySchemaMapping");
            } else {
                if ((_SecondarySchemaMapping.get(attIdx) instanceof SecondarySchemaMapping)) {
                    context.startAttribute("http://www.w3.org/2001/XMLSchema-instance", "type");
                    context.text(DatatypeConverter.printQName(new QName("", "secondary-schema-mapping"), context.getNamespaceContext()), null);
                    context.endAttribute();
                    context.childAsAttributes(((JAXBObject) _SecondarySchemaMapping.get(attIdx++)), "SecondarySchemaMapping");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            // Closes the attribute section so the child's body can follow; the serializer relies
            // on this order.
            context.endAttributes();
            if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                // This increment is what ends the loop: once the last item's body is written, idx
                // equals len and the while condition stops.
                context.childAsBody(((JAXBObject) _SecondarySchemaMapping.get(idx++)), "SecondarySchemaMapping");
            } else {
                if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                    context.childAsBody(((JAXBObject) _SecondarySchemaMapping.get(idx++)), "SecondarySchemaMapping");
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // The list carries no attributes of its own. This pass only steps through the items to
        // check each one's type, and throws on the first item that is not a
        // SecondarySchemaMapping. An empty list does nothing.
        int idx = 0;
        int len = _SecondarySchemaMapping.size();
        while (idx!= len) {
            if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                idx += 1;
            } else {
                if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                    idx += 1;
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        // Like serializeAttributes, this declares nothing itself and only checks each item's type
        // in turn. Each item's own namespaces are emitted later, from serializeBody through
        // childAsURIs.
        int idx = 0;
        int len = _SecondarySchemaMapping.size();
        while (idx!= len) {
            if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                idx += 1;
            } else {
                if ((_SecondarySchemaMapping.get(idx) instanceof SecondarySchemaMapping)) {
                    idx += 1;
                } else {
                    throw new SAXException("type mismatch error");
                }
            }
        }
    }

    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings.class);
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field. Every call
     * returns a fresh declaration over that one grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * As the code uses them, the states mean: 1 is inside a secondary-schema-mapping element with
     * its attributes pending. 2 means a spawned child has returned and the handler waits for the
     * element end. 3 comes after an element, where another may start or control goes back to the
     * parent, and 0 behaves like 3. States 4 to 6 step through an xsi:type attribute. Events that
     * match no case go to the superclass handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Builds a handler already set to a given state: the public constructor runs first, then
         * its state is overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Reports the enclosing instance, which is the object this handler fills.
         */
        public Object owner() {
            return SecondarySchemaMappingsImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int idx_2;
            int idx_0;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            // Names are compared with ==, so a match needs the very same string
                            // instance as the literal; an equal but separate string would not
                            // match.
                            if (("secondary-schema-mapping" == ___local)&&("" == ___uri)) {
                                // The attributes are pushed so later states can look up and
                                // consume search-order and xsi:type from them. leaveElement in
                                // state 2 pops them again.
                                context.pushAttributes(attrs, false);
                                state = 1;
                                return ;
                            }
                            // Moving to state 3 and looping re-tests the same event there, where a
                            // non-match hands control back to the parent.
                            state = 3;
                            continue outer;
                        }
                    case  3 :
                        {
                            if (("secondary-schema-mapping" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(attrs, false);
                                state = 1;
                                return ;
                            }
                            // Any other element ends this list, and the event is passed on to the
                            // parent handler.
                            revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                    case  6 :
                        {
                            // In state 6 only search-order is looked for. Once it is consumed, the
                            // element event is re-sent to whatever handler the context now reports
                            // as current, which may be the child spawned from that attribute in
                            // enterAttribute.
                            idx_2 = (context.getAttribute("", "search-order"));
                            if (idx_2 >= 0) {
                                context.consumeAttribute(idx_2);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                                return ;
                            }
                            break;
                        }
                    case  1 :
                        {
                            // search-order is checked before xsi:type, so when both are present
                            // the mapping attribute is consumed first.
                            idx_0 = (context.getAttribute("", "search-order"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                                return ;
                            }
                            // A pending xsi:type is consumed only when search-order is absent. Its
                            // handling moves through states 4 to 6 before search-order can be
                            // taken.
                            idx_0 = (context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                                return ;
                            }
                            break;
                        }
                }
                super.enterElement(___uri, ___local, ___qname, attrs);
                break;
            }
        }

        /**
         * Handles an end tag the same way enterElement handles states 0, 1, 3 and 6. State 2 is
         * the only state in which an end tag finishes an item.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx_2;
            int idx_0;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            state = 3;
                            continue outer;
                        }
                    case  3 :
                        {
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    case  1 :
                        {
                            idx_0 = (context.getAttribute("", "search-order"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            idx_0 = (context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                    case  2 :
                        {
                            // Spawned children return to state 2. The closing tag of the item ends
                            // it, drops the attributes pushed at its start and sets state 3 so
                            // another item can follow.
                            if (("secondary-schema-mapping" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 3;
                                return ;
                            }
                            break;
                        }
                    case  6 :
                        {
                            idx_2 = (context.getAttribute("", "search-order"));
                            if (idx_2 >= 0) {
                                context.consumeAttribute(idx_2);
                                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Attribute starts decide what is built. In states 1 and 6, search-order creates a child;
         * in state 1, xsi:type only changes state.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            state = 3;
                            continue outer;
                        }
                    case  3 :
                        {
                            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    case  1 :
                        {
                            // A search-order attribute starts a new SecondarySchemaMappingImpl
                            // child, which will return to state 2. The child is added to the list
                            // as soon as it is created, before any of its content has been read.
                            if (("search-order" == ___local)&&("" == ___uri)) {
                                _SecondarySchemaMapping.add(((SecondarySchemaMappingImpl) spawnChildFromEnterAttribute((SecondarySchemaMappingImpl.class), 2, ___uri, ___local, ___qname)));
                                return ;
                            } else {
                                // xsi:type is accepted, but its value is not kept: state 4 skips
                                // its text and state 5 waits for the attribute to end.
                                if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                                    state = 4;
                                    return ;
                                }
                            }
                            break;
                        }
                    case  6 :
                        {
                            // After xsi:type, search-order is the only attribute this handler
                            // accepts.
                            if (("search-order" == ___local)&&("" == ___uri)) {
                                _SecondarySchemaMapping.add(((SecondarySchemaMappingImpl) spawnChildFromEnterAttribute((SecondarySchemaMappingImpl.class), 2, ___uri, ___local, ___qname)));
                                return ;
                            }
                            break;
                        }
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * As in enterElement, pending attributes in states 1 and 6 are consumed before the end
         * event is re-sent to the current handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx_0;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            state = 3;
                            continue outer;
                        }
                    case  3 :
                        {
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    case  1 :
                        {
                            idx_0 = (context.getAttribute("", "search-order"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            }
                            idx_0 = (context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                    case  5 :
                        {
                            // The end of xsi:type moves to state 6, where only search-order
                            // remains valid.
                            if (("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                                state = 6;
                                return ;
                            }
                            break;
                        }
                    case  6 :
                        {
                            idx_0 = (context.getAttribute("", "search-order"));
                            if (idx_0 >= 0) {
                                context.consumeAttribute(idx_0);
                                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            // Any runtime exception raised while handling text goes to
            // handleUnexpectedTextException, together with the text value.
            try {
                int idx_0;
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            {
                                state = 3;
                                continue outer;
                            }
                        case  3 :
                            {
                                revertToParentFromText(value);
                                return ;
                            }
                        case  1 :
                            {
                                idx_0 = (context.getAttribute("", "search-order"));
                                if (idx_0 >= 0) {
                                    context.consumeAttribute(idx_0);
                                    context.getCurrentHandler().text(value);
                                    return ;
                                }
                                idx_0 = (context.getAttribute("http://www.w3.org/2001/XMLSchema-instance", "type"));
                                if (idx_0 >= 0) {
                                    context.consumeAttribute(idx_0);
                                    context.getCurrentHandler().text(value);
                                    return ;
                                }
                                break;
                            }
                        case  6 :
                            {
                                idx_0 = (context.getAttribute("", "search-order"));
                                if (idx_0 >= 0) {
                                    context.consumeAttribute(idx_0);
                                    context.getCurrentHandler().text(value);
                                    return ;
                                }
                                break;
                            }
                        case  4 :
                            {
                                // The text of the xsi:type attribute is dropped; only the state
                                // advances.
                                state = 5;
                                return ;
                            }
                    }
                    // Text that arrives in any other state, such as 2 or 5, is ignored, because
                    // this method makes no superclass call.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
