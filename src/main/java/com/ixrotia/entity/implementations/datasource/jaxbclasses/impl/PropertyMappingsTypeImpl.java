/*
 * Maps a sequence of property-mapping elements to and from a live list of mapping objects, built
 * on a JAXB-style runtime. During unmarshalling, the inner Unmarshaller is a small state machine
 * driven by SAX-like callbacks. It spawns a child handler for each property-mapping element and
 * adds the child's result to the shared list. During serialization, the XMLSerializer calls
 * serializeURIs, serializeAttributes and serializeBody. serializeBody writes the items sorted by
 * property id through PropertyMappingComparator, while the other two walk the list in stored
 * order. Class references used for type checks and child creation are loaded lazily and cached in
 * static fields.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertyMappingsTypeImpl implements com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds every parsed or added mapping item; the unmarshaller appends to it and all serialize
     * methods read from it.
     */
    protected ListImpl _PropertyMapping;
    public final static Class version = com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class;

    public PropertyMappingsTypeImpl() {
        // The list starts empty, so an instance that is never unmarshalled serializes no children.
        this._PropertyMapping = new ListImpl(new ArrayList());
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType.class;
    }

    /**
     * Returns the live list rather than a copy, so callers' additions and removals change what is
     * later serialized.
     */
    public List getPropertyMapping() {
        return this._PropertyMapping;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PropertyMappingsTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The items are copied before sorting, so the live list keeps its own order; only the
        // written output is ordered by property id.
        int idx = 0;
        // Sort the properties by property id before serializing
        List orderedProperties = new ArrayList(_PropertyMapping.size());
        orderedProperties.addAll(_PropertyMapping);
        Collections.sort(orderedProperties, new PropertyMappingComparator());
        for (int len = orderedProperties.size(); idx != len; idx++) {
            // Items that are Element instances write their own enclosing tag through childAsBody.
            // Any other item gets a property-mapping start tag with an empty namespace wrapped
            // around it.
            if (orderedProperties.get(idx) instanceof Element) {
                context.childAsBody(((JAXBObject) orderedProperties.get(idx)), "PropertyMapping");
            } else {
                // The four child calls must run in this order: namespace URIs, then the end of
                // namespace declarations, then attributes, then the end of attributes and the
                // body. This matches the serializer's start-tag protocol.
                context.startElement("", "property-mapping");
                context.childAsURIs(((JAXBObject) orderedProperties.get(idx)), "PropertyMapping");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) orderedProperties.get(idx)), "PropertyMapping");
                context.endAttributes();
                context.childAsBody(((JAXBObject) orderedProperties.get(idx)), "PropertyMapping");
                context.endElement();
            }
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        {
            int idx = 0;
            for (int len = _PropertyMapping.size(); idx != len; idx++) {
                // Only Element items contribute here, in unsorted list order; wrapped items put
                // their attributes on their own property-mapping tag inside serializeBody instead.
                if (_PropertyMapping.get(idx) instanceof Element) {
                    context.childAsAttributes(((JAXBObject) _PropertyMapping.get(idx)), "PropertyMapping");
                }
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        {
            int idx = 0;
            for (int len = _PropertyMapping.size(); idx != len; idx++) {
                if (_PropertyMapping.get(idx) instanceof Element) {
                    context.childAsURIs(((JAXBObject) _PropertyMapping.get(idx)), "PropertyMapping");
                }
            }
        }
    }

    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in a static field, so later validators
        // share one deserialized grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;

    static Class jaxbVersionClass;
    static Class propertyMappingsTypeClass;
    static Class propertyMappingImplClass;
    static Class propertyMappingTypeImplClass;
    static Class propertyMappingTypeClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the callers that lazily fill
     * the static Class fields need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Only the version class is known up front; the other references stay null until a
        // comparator or unmarshaller step first needs them and loads them through loadClass.
        PropertyMappingsTypeImpl.jaxbVersionClass = version;
        PropertyMappingsTypeImpl.propertyMappingsTypeClass = null;
        PropertyMappingsTypeImpl.propertyMappingImplClass = null;
        PropertyMappingsTypeImpl.propertyMappingTypeImplClass = null;
        PropertyMappingsTypeImpl.propertyMappingTypeClass = null;
    }

    public class PropertyMappingComparator implements Comparator {
        /**
         * Orders items by property id using String.compareTo. A null item, an item that is not a
         * PropertyMappingType, or an item whose id is null counts as having no id and sorts before
         * every item with an id. For example, ids "b", none and "a" come out as none, "a", "b".
         * Collections.sort is stable, so items with equal ids, or several without ids, keep their
         * list order.
         */
        public int compare(Object obj1, Object obj2) {
            String propertyId1 = null;
            String propertyId2 = null;

            // The PropertyMappingType class reference is loaded and cached on first use, and then
            // checked against the runtime class of each argument.
            if ((obj1 != null) && (propertyMappingTypeClass == null ? (propertyMappingTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType")) : propertyMappingTypeClass).isAssignableFrom(obj1.getClass())) {
                propertyId1 = ((PropertyMappingType) obj1).getPropertyId();
            }

           if ((obj2 != null) && (propertyMappingTypeClass == null ? (propertyMappingTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType")) : propertyMappingTypeClass).isAssignableFrom(obj2.getClass())) {
               propertyId2 = ((PropertyMappingType) obj2).getPropertyId();
            }

            if ((propertyId1 == null) &&  (propertyId2 == null)) {
                return 0;
            }
            if ((propertyId1 == null) &&  (propertyId2 != null)) {
                return -1;
            }
            if ((propertyId1 != null) &&  (propertyId2 == null)) {
                return 1;
            }

            return propertyId1.compareTo(propertyId2);
        }
    }

    public  class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
        	// Delegates to the base handler with a fixed state-table string. The protected
        	// constructor then overrides the current state.
        	super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return PropertyMappingsTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        // Names are compared with ==, so this match only works when the runtime
                        // passes interned strings for the local name and namespace URI.
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            // A matching property-mapping element is handed to a new
                            // PropertyMappingImpl child handler, started in state 1. The object it
                            // builds is appended to the shared list, so document order becomes
                            // list order.
                            _PropertyMapping.add(((PropertyMappingImpl) spawnChildFromEnterElement(((propertyMappingImplClass == null ?(propertyMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingImpl")):propertyMappingImplClass)), ((short) 1), ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 2;
                            return ;
                        }
                        // If state 0 sees anything other than property-mapping, it moves to state
                        // 1 and re-dispatches the same event. State 1 repeats the match and
                        // otherwise returns control to the parent, which ends this list.
                        state = 1;
                        continue;
                    case  1:
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            _PropertyMapping.add(((PropertyMappingImpl) spawnChildFromEnterElement(((propertyMappingImplClass == null ?(propertyMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingImpl")):propertyMappingImplClass)), ((short) 1), ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 2;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  2:
                        // In state 2, a pending property-id attribute on the saved attribute set
                        // is consumed, and the event is replayed on the handler that is now
                        // current.
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                }
                break;
            }
            // Events not handled by any state fall through to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        // Like the other callbacks, state 0 treats this event as ending the
                        // optional leading position: it moves to state 1, which then hands the
                        // event back to the parent.
                        state = 1;
                        continue;
                    case  1:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  2:
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  3:
                        // State 3 closes a property-mapping element. It pops the attributes pushed
                        // when the element was entered and returns to state 1, so further mappings
                        // can follow.
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 1;
                            return ;
                        }
                        break;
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
                    case  0:
                        state = 1;
                        continue;
                    case  1:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2:
                        // When the property-id attribute starts in state 2, a
                        // PropertyMappingTypeImpl child is spawned in state 3 and its result is
                        // added to the list.
                        if (("property-id" == ___local)&&("" == ___uri)) {
                            _PropertyMapping.add(((PropertyMappingTypeImpl) spawnChildFromEnterAttribute(((propertyMappingTypeImplClass == null ?(propertyMappingTypeImplClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingTypeImpl")):propertyMappingTypeImplClass)), ((short) 3), ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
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
                    case  0:
                        state = 1;
                        continue;
                    case  1:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2:
                        // As with the element callbacks, a consumed property-id attribute in state
                        // 2 causes the event to be replayed on the current handler.
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  0:
                            state = 1;
                            continue;
                        case  1:
                            revertToParentFromText(value);
                            return ;
                        case  2:
                            // In state 2 the text is passed on only when a property-id attribute
                            // is pending. Otherwise the method returns without reaching any
                            // fallback.
                            attIdx = context.getAttribute("", "property-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                            }
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime exceptions raised while handling text go to
                // handleUnexpectedTextException, together with the offending value, instead of
                // propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
