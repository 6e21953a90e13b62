/*
 * Maps one XML element type to a Java object for JAXB. It adds an optional property-mappings
 * child, held in _PropertyMappings, to the content inherited from SchemaMappingImpl. The serialize
 * methods write the inherited content first and then that child. The nested Unmarshaller rebuilds
 * the object from SAX-style events: it first hands inherited content to SchemaMappingImpl's own
 * handler, then creates the child object, and finally returns control to its parent handler. Class
 * objects are loaded by name on first use through loadClass and cached in static fields that every
 * instance shares.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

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

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrimitiveSchemaMappingImpl extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SchemaMappingImpl implements com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveSchemaMapping, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * The optional child. It stays null when the input has no property-mappings content, and
     * serialization then writes nothing for it. The unmarshaller stores either a
     * PropertyMappingsImpl or a PropertyMappingsTypeImpl here, depending on which element it met.
     */
    protected com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType _PropertyMappings;
    /**
     * Assigned once in the static initializer. Loading a class that is missing raises
     * NoClassDefFoundError while this class initializes.
     */
    public final static Class version;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        // The first call loads the interface by name and stores it in primitiveSchemaMappingClass.
        // Later calls, including those through getPrimaryInterface, reuse that cached value.
        return primitiveSchemaMappingClass == null ? primitiveSchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveSchemaMapping"): primitiveSchemaMappingClass;
    }

    public com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType getPropertyMappings() {
        return _PropertyMappings;
    }

    public void setPropertyMappings(com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType value) {
        _PropertyMappings = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PrimitiveSchemaMappingImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The inherited content goes out first, so the property-mappings child always follows it
        // in the output, the same order the unmarshaller expects.
        super.serializeBody(context);
        if (_PropertyMappings!= null) {
            // A child that is an Element writes its own start and end tags, so only its body is
            // passed on. Any other child is wrapped in a property-mappings element here. The calls
            // must keep the serializer's order: start tag, namespace URIs, end of namespace
            // declarations, attributes, end of attributes, body, end tag.
            if (_PropertyMappings instanceof Element) {
                context.childAsBody(((JAXBObject) _PropertyMappings), "PropertyMappings");
            } else {
                context.startElement("", "property-mappings");
                context.childAsURIs(((JAXBObject) _PropertyMappings), "PropertyMappings");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _PropertyMappings), "PropertyMappings");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _PropertyMappings), "PropertyMappings");
                context.endElement();
            }
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        super.serializeAttributes(context);
        if (_PropertyMappings!= null) {
            if (_PropertyMappings instanceof Element) {
                // Only an Element child adds attributes at this level. A non-Element child emits
                // its attributes inside its own wrapper in serializeBody, so emitting them here
                // too would write them twice.
                context.childAsAttributes(((JAXBObject) _PropertyMappings), "PropertyMappings");
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        super.serializeURIs(context);
        if (_PropertyMappings!= null) {
            if (_PropertyMappings instanceof Element) {
                // Same split as serializeAttributes: namespace URIs of a non-Element child are
                // declared inside its wrapper in serializeBody.
                context.childAsURIs(((JAXBObject) _PropertyMappings), "PropertyMappings");
            }
        }
    }

    public Class getPrimaryInterface() {
        // Shares the lazily filled cache with PRIMARY_INTERFACE_CLASS, so both return the same
        // Class object once it is loaded.
        return primitiveSchemaMappingClass == null?primitiveSchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveSchemaMapping"):primitiveSchemaMappingClass;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only and kept in the static
        // schemaFragment. Each call then wraps the cached grammar in a new REDocumentDeclaration
        // for MSV validation.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                  "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    static {
        version = PrimitiveSchemaMappingImpl.jaxbVersionClass == null?(PrimitiveSchemaMappingImpl.jaxbVersionClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")):PrimitiveSchemaMappingImpl.jaxbVersionClass;
    }

    /**
     * Cached validation grammar, null until createRawValidator first runs.
     */
    private static Grammar schemaFragment;
    /**
     * Each of these Class caches stays null until its first lookup through loadClass.
     */
    static Class jaxbVersionClass;
    static Class primitiveSchemaMappingClass;
    static Class propertyMappingsTypeImplClass;
    static Class propertyMappingsImplClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError. This lets callers use
     * it inside the static initializer and inside conditional expressions without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * An event handler whose int state tracks progress: 0 is the start, 1 follows the inherited
     * content, 2 follows attributes pushed for a property-mappings element, 3 follows a
     * PropertyMappingsTypeImpl child, and 4 is done. A state change followed by continue sends the
     * same event through the switch again in the new state. For example, an unknown element in
     * state 1 sets state 4, loops once, and is then handed back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller resume at a given state instead of the start state set by the other
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // The outer instance is the object being filled, so every field assignment in the
            // event methods lands on it.
            return PrimitiveSchemaMappingImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  4 :
                        // In the final state, control returns to the parent handler, which
                        // receives this same start-tag event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            // In state 0 every element, whether or not it is config-properties,
                            // goes to a SchemaMappingImpl handler bound to this same outer object,
                            // so the inherited fields are read first. When that handler finishes,
                            // control comes back here in state 1.
                            spawnHandlerFromEnterElement((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            spawnHandlerFromEnterElement((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    case  2 :
                        if (("property-mapping" == ___local)&&("" == ___uri)) {
                            // In state 2 every element becomes a PropertyMappingsTypeImpl child,
                            // and this handler moves on to state 3 when the child is done.
                            _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromEnterElement((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname, __atts));
                            return ;
                        } else {
                            if (("property-mapping" == ___local)&&("" == ___uri)) {
                                _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromEnterElement((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname, __atts));
                                return ;
                            } else {
                                _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromEnterElement((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname, __atts));
                                return ;
                            }
                        }
                    case  1 :
                        if (("property-mappings" == ___local)&&("" == ___uri)) {
                            // A property-mappings element becomes a PropertyMappingsImpl child,
                            // and the state after it is 4, so this handler reads nothing further
                            // of its own.
                            _PropertyMappings = ((PropertyMappingsImpl) spawnChildFromEnterElement((((PrimitiveSchemaMappingImpl.propertyMappingsImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsImpl")):PrimitiveSchemaMappingImpl.propertyMappingsImplClass)), 4, ___uri, ___local, ___qname, __atts));
                            return ;
                        } else {
                            if (("property-mappings" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, false);
                                state = 2;
                                return ;
                            } else {
                                // Any other element means the optional child is absent. The
                                // handler moves to state 4 and re-dispatches, so the parent
                                // handler gets the element.
                                state = 4;
                                continue;
                            }
                        }
                }
                // Reached only in states that have no case in this switch, such as 3. The base
                // class then deals with the event.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        // End tags in state 0 are delegated the same way as start tags, so the
                        // inherited handler sees every event before this class takes any.
                        spawnHandlerFromLeaveElement((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromLeaveElement((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname));
                        return ;
                    case  3 :
                        // The closing property-mappings tag pops the attributes pushed when the
                        // handler entered state 2. This keeps the context's attribute stack
                        // balanced before the handler finishes in state 4.
                        if (("property-mappings" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 4;
                            return ;
                        } else {
                            super.leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    case  1 :
                        // An end tag in state 1 belongs to the enclosing element. The handler
                        // switches to state 4 and loops, so the parent handler receives it.
                        state = 4;
                        continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        // Attributes in state 0 also go to the inherited handler first. It resumes
                        // this handler in state 1 once it is done.
                        spawnHandlerFromEnterAttribute((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        // In state 2 an attribute starts a PropertyMappingsTypeImpl child, just as
                        // an element would.
                        _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromEnterAttribute((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname));
                        return ;
                    case  1 :
                        // An attribute in state 1 is not this class's own, so the handler finishes
                        // and passes the attribute on to the parent.
                        state = 4;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        // Mirrors enterAttribute: start state delegates to the inherited handler,
                        // state 2 builds the child, state 1 finishes.
                        spawnHandlerFromLeaveAttribute((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, ___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromLeaveAttribute((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, ___uri, ___local, ___qname));
                        return ;
                    case  1 :
                        // As in the other event methods, moving to state 4 and looping hands the
                        // event to the parent handler.
                        state = 4;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  0 :
                            // Text in state 0 is given to the inherited handler, like every other
                            // kind of event.
                            spawnHandlerFromText((((SchemaMappingImpl) PrimitiveSchemaMappingImpl.this).new Unmarshaller(context)), 1, value);
                            return ;
                        case  2 :
                            // Text in state 2 starts a PropertyMappingsTypeImpl child, which then
                            // resumes this handler in state 3.
                            _PropertyMappings = ((PropertyMappingsTypeImpl) spawnChildFromText((((PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass == null)?(PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass = PrimitiveSchemaMappingImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl")):PrimitiveSchemaMappingImpl.propertyMappingsTypeImplClass)), 3, value));
                            return ;
                        case  1 :
                            state = 4;
                            continue;
                    }
                    // Text arriving in a state with no case, such as 3, is dropped here rather
                    // than passed to the base class as other events are.
                    return ;
                }
            } catch (RuntimeException e) {
                // Any RuntimeException thrown while the text is handled, for example by a child
                // conversion, is passed with the offending text to handleUnexpectedTextException
                // instead of propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
