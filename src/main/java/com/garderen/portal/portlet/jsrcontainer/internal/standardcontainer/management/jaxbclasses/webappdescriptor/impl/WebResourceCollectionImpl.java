/*
 * Maps a web-resource-collection XML element to Java objects and back. It holds a name, an
 * optional description, lists of URL patterns and HTTP methods, and an id string. Reading is done
 * by the inner Unmarshaller, a numbered-state machine that the unmarshalling context drives with
 * element, attribute and text events; it fills the enclosing instance's fields and spawns child
 * handlers for nested elements. Writing is done by serializeElementBody, which visits the same
 * children in the same order in three passes: namespace URIs, attributes, then element bodies. The
 * getters return the list fields themselves, so callers edit the stored lists in place.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceCollection;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

/**
 * The class carries both the public bean view and the runtime hooks the binding framework calls:
 * element naming, serialization, unmarshaller creation, id lookup and validation.
 */
public class WebResourceCollectionImpl implements WebResourceCollection, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, UnmarshallableObject, XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject
{

    /**
     * Holds the http-method children in document order. It is created empty in the constructor and
     * never reassigned, so it is never null.
     */
    protected com.sun.xml.bind.util.ListImpl _HttpMethod;
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description _Description;
    /**
     * Holds the url-pattern children in document order. Like the http-method list, it starts empty
     * and is never replaced.
     */
    protected com.sun.xml.bind.util.ListImpl _UrlPattern;
    /**
     * Set by the Unmarshaller from the element's id attribute through the context's id table. When
     * it is null, serialization writes no id attribute.
     */
    protected java.lang.String _Id;
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceName _WebResourceName;
    /**
     * A static reference to the JAXBVersion class, kept as a public constant on each generated
     * class.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * Together with the local-name method below, this gives the element's qualified name: an empty
     * namespace plus web-resource-collection.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "web-resource-collection";
    }

    /**
     * Both lists are built here, so the getters and serializers can call size and get without null
     * checks.
     */
    public WebResourceCollectionImpl() {
        _HttpMethod = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        _UrlPattern = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }

    /**
     * Returns the stored list rather than a copy. Adding to it changes what serializeElementBody
     * writes.
     */
    public java.util.List getHttpMethod() {
        return _HttpMethod;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description getDescription() {
        return _Description;
    }

    public void setDescription(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description value) {
        _Description = value;
    }

    /**
     * Returns the stored list. The serializers read its size once at the start of each call, so it
     * must not change while a write is running.
     */
    public java.util.List getUrlPattern() {
        return _UrlPattern;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceName getWebResourceName() {
        return _WebResourceName;
    }

    public void setWebResourceName(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceName value) {
        _WebResourceName = value;
    }

    /**
     * Each call returns a new handler bound to this instance. Parsed values go into this object,
     * not into a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl.Unmarshaller(context);
    }

    /**
     * Writes this element and its subtree. The child order must match the order the Unmarshaller
     * accepts: name, description, url-patterns, http-methods. A different order would produce
     * output this class cannot read back.
     */
    public void serializeElementBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The list sizes are read once here. Each of the three passes below then walks the lists
        // from index zero using its own copy of the starting index.
        int idx0 = 0;
        int len0 = _HttpMethod.size();
        int idx1 = 0;
        int len1 = _UrlPattern.size();
        context.startElement("", "web-resource-collection");
        // Copies for the first pass. idx0 and idx1 stay at zero so the later passes can start
        // over.
        int idx_0 = idx0;
        int idx_1 = idx1;
        // First pass: each child declares its namespace URIs before endNamespaceDecls. The name is
        // passed without a null check, unlike the description.
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx_1!= len1) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx_1++)));
        }
        while (idx_0!= len0) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx_0++)));
        }
        context.endNamespaceDecls();
        // Fresh copies for the attribute pass. For example, with two url-patterns and one
        // http-method, each pass makes two and one calls respectively.
        int idx_4 = idx0;
        int idx_5 = idx1;
        // The id attribute is written only when an id is set. Its text goes through onID so the
        // serializer can record the identifier.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                // A failure while converting the id to text is passed to the shared
                // print-conversion handler, not thrown from here.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Second pass: each child adds its attributes. endAttributes must come after all of them
        // and before any child body is written.
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx_5!= len1) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx_5++)));
        }
        while (idx_4!= len0) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx_4++)));
        }
        context.endAttributes();
        // Third pass: each child writes its body, consuming the original idx0 and idx1 counters.
        // endElement then closes the element.
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx1 != len1) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx1++)));
        }
        while (idx0 != len0) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx0++)));
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = _HttpMethod.size();
        int idx1 = 0;
        int len1 = _UrlPattern.size();
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = _HttpMethod.size();
        int idx1 = 0;
        int len1 = _UrlPattern.size();
        context.startElement("", "web-resource-collection");
        int idx_2 = idx0;
        int idx_0 = idx1;
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx_0 != len1) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx_0++)));
        }
        while (idx_2 != len0) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx_2++)));
        }
        context.endNamespaceDecls();
        int idx_5 = idx1;
        int idx_4 = idx0;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx_5 != len1) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx_5++)));
        }
        while (idx_4 != len0) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx_4++)));
        }
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _WebResourceName));
        if (_Description!= null) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Description));
        }
        while (idx1 != len1) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _UrlPattern.get(idx1++)));
        }
        while (idx0 != len0) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _HttpMethod.get(idx0++)));
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx0 = 0;
        int len0 = _HttpMethod.size();
        int idx1 = 0;
        int len1 = _UrlPattern.size();
    }

    /**
     * Returns the same value as getId. The marshaller uses it to treat this object as one that
     * carries an identifier.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Tells the runtime which public interface this implementation class stands for.
     */
    public java.lang.Class getPrimaryInterface() {
        return WebResourceCollection.class;
    }

    /**
     * The schema grammar is built only on the first call and cached in a static field. Each call
     * then wraps the shared grammar in a new document declaration for a validation run.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * The class fields below start out null. Each is filled the first time its class is looked up
     * by name, and the cached Class is reused after that.
     */
    static java.lang.Class webResourceCollectionClass;
    static java.lang.Class webResourceNameImplClass;
    static java.lang.Class descriptionImplClass;
    static java.lang.Class urlPatternImplClass;
    static java.lang.Class httpMethodImplClass;

    /**
     * Resolves the public interface by name on first use and caches it in the field above. A
     * missing class becomes a NoClassDefFoundError through findClass.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (WebResourceCollectionImpl.webResourceCollectionClass == null)?(WebResourceCollectionImpl.webResourceCollectionClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceCollection")):WebResourceCollectionImpl.webResourceCollectionClass;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static java.lang.Class findClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States used below: 0 waits for the opening tag, 1 to 3 handle the id attribute, 4 needs the
     * name, 5 allows a description, 6 and 7 take url-patterns, 8 takes http-methods, and 9 means
     * the element is finished. Any event the current state cannot take is passed to the base
     * handler.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume the machine at a given state rather than at 0. The other
         * constructor runs first, so the state set here overrides its initial value.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, meaning the object being filled, not the handler itself.
         */
        public java.lang.Object owner() {
            return WebResourceCollectionImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // States that merely fall through change state and continue, so a single event can
            // move through several states before it is consumed or rejected.
            while (true) {
                switch (state) {
                    case  5:
                        // Names are compared with ==, which checks identity. A match therefore
                        // needs the very same string instances as these literals, not just equal
                        // text.
                        if ((("description" == ___local)&&("" == ___uri))) {
                            {
                                // The child handler parses the description. The number passed in
                                // is the state this handler returns to when the child finishes,
                                // here 6.
                                _Description = ((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.descriptionImplClass == null)?(WebResourceCollectionImpl.descriptionImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl")):WebResourceCollectionImpl.descriptionImplClass), 6, ___uri, ___local, ___qname, __atts));
                                return ;
                            }
                        }
                        // The description is optional. Any other element skips ahead to the
                        // url-pattern state and is tested again there.
                        state = 6;
                        continue;
                    case  6:
                        // In state 6 the first url-pattern moves the machine to 7. If some other
                        // element comes first, the machine still moves to 7, so this handler
                        // itself accepts zero url-patterns.
                        if ((("url-pattern" == ___local)&&("" == ___uri))) {
                            {
                                _UrlPattern.add(((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.urlPatternImplClass == null)?(WebResourceCollectionImpl.urlPatternImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl")):WebResourceCollectionImpl.urlPatternImplClass), 7, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                        }
                        state = 7;
                        continue;
                    case  4:
                        if ((("web-resource-name" == ___local)&&("" == ___uri))) {
                            // The name is required. In state 4 any other element breaks out to the
                            // base handler instead of moving on.
                            _WebResourceName = ((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceNameImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.webResourceNameImplClass == null)?(WebResourceCollectionImpl.webResourceNameImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceNameImpl")):WebResourceCollectionImpl.webResourceNameImplClass), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  7:
                        // State 7 loops back to itself for each further url-pattern. For example,
                        // three patterns give three calls, each resuming at 7.
                        if ((("url-pattern" == ___local)&&("" == ___uri))) {
                            {
                                _UrlPattern.add(((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.urlPatternImplClass == null)?(WebResourceCollectionImpl.urlPatternImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl")):WebResourceCollectionImpl.urlPatternImplClass), 7, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                        }
                        // The first http-method ends the url-pattern run, and the machine resumes
                        // at 8. After that, no more url-patterns are accepted.
                        if ((("http-method" == ___local)&&("" == ___uri))) {
                            {
                                _HttpMethod.add(((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.httpMethodImplClass == null)?(WebResourceCollectionImpl.httpMethodImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl")):WebResourceCollectionImpl.httpMethodImplClass), 8, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                        }
                        state = 8;
                        continue;
                    case  1:
                        // The element has just been opened and the next event is not the attribute
                        // itself. The id is therefore taken straight from the attributes the
                        // context is holding, and then the machine moves to 4.
                        int idx_1 = context.getAttribute("", "");
                        if (idx_1 >= 0) {
                            // eatAttribute consumes the attribute so it is not reported as
                            // unexpected later. Its text is then stored as the id.
                            java.lang.String v = context.eatAttribute(idx_1);
                            eatText0(v);
                        }
                        state = 4;
                        continue;
                    case  8:
                        if ((("http-method" == ___local)&&("" == ___uri))) {
                            {
                                // State 8 loops for each http-method. Any other element breaks out
                                // to the base handler.
                                _HttpMethod.add(((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl) spawnChildFromEnterElement(((WebResourceCollectionImpl.httpMethodImplClass == null)?(WebResourceCollectionImpl.httpMethodImplClass = findClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl")):WebResourceCollectionImpl.httpMethodImplClass), 8, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                        }
                        break;
                    case  0:
                        if ((("web-resource-collection" == ___local)&&("" == ___uri))) {
                            {
                                // The element's attributes are made available for the id lookup in
                                // state 1. popAttributes on leaving in state 8 removes them again.
                                context.pushAttributes(__atts, false);
                                state = 1;
                                return ;
                            }
                        }
                        break;
                    case  9:
                        // This element is finished, so the event belongs to the parent, and
                        // control passes back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // On a closing tag, the optional and repeating states fall through in order
                    // until state 8. Only state 8 accepts the end of this element.
                    case  5:
                        state = 6;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  8:
                        // A close with no http-method still reaches state 8 this way. For example,
                        // a closing tag seen in state 6 goes 6 to 7 to 8 and is then matched here.
                        if ((("web-resource-collection" == ___local)&&("" == ___uri))) {
                            {
                                context.popAttributes();
                                state = 9;
                                return ;
                            }
                        }
                        break;
                    case  1:
                        // As in enterElement, if the element closes straight after opening, the id
                        // is taken from the held attributes before the remaining states are
                        // checked.
                        int idx_1 = context.getAttribute("", "");
                        if (idx_1 >= 0) {
                            java.lang.String v = context.eatAttribute(idx_1);
                            eatText0(v);
                        }
                        state = 4;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                // Optional states fall through, so an attribute event arriving after the children
                // is checked against later states.
                switch (state) {
                    case  5:
                        state = 6;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  1:
                        // Matching attribute name: state 2 now waits for its text value. Otherwise
                        // the machine goes to 4 without an id.
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  5:
                        state = 6;
                        continue;
                    // State 3 follows the id text. Closing that attribute leads to the required
                    // name element.
                    case  3:
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  1:
                        int idx_1 = context.getAttribute("", "");
                        if (idx_1 >= 0) {
                            java.lang.String v = context.eatAttribute(idx_1);
                            eatText0(v);
                        }
                        state = 4;
                        continue;
                    case  9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Text is handled in the same fall-through way as the other events. A RuntimeException
            // raised while handling it is passed to handleUnexpectedTextException instead of
            // escaping.
            try {
                while (true) {
                    switch (state) {
                        case  5:
                            state = 6;
                            continue;
                        case  6:
                            state = 7;
                            continue;
                        case  7:
                            state = 8;
                            continue;
                        case  2:
                            // This is the text of the id attribute entered in state 1. It is
                            // stored, and the machine waits in state 3 for the attribute to close.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  1:
                            int idx_1 = context.getAttribute("", "");
                            if (idx_1 >= 0) {
                                java.lang.String v = context.eatAttribute(idx_1);
                                eatText0(v);
                            }
                            state = 4;
                            continue;
                        case  9:
                            revertToParentFromText(value);
                            return ;
                        // Text in states with no case here, such as whitespace between children,
                        // is dropped silently.
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * All id values go through here, whether they arrive as attribute text or are eaten
         * directly from the held attributes.
         */
        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The context records the id in its id table and returns the value to store. Any
                // exception, including a failed conversion, goes to
                // handleParseConversionException, and _Id is then left unchanged.
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
