/*
 * Holds one servlet-mapping entry of a web application descriptor, made of a servlet name, a URL
 * pattern and an optional id, and converts it to and from XML. Writing goes through
 * serializeElementBody, which emits the element in the serializer's phases and hands each child to
 * its own object. Reading is done by the inner Unmarshaller, a state machine driven by SAX-style
 * events that fills this instance's fields in a fixed order: id attribute, servlet-name child,
 * url-pattern child, then the end tag. createRawValidator builds one schema grammar on first use
 * and caches it in a static field for all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletMapping;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the public ServletMapping interface together with the runtime's binding, serializing,
 * id and validation contracts, so the same object serves each of those roles.
 */
public class ServletMappingImpl
    implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletMapping,
    JAXBObject,
    RIElement,
    UnmarshallableObject,
    XMLSerializable,
    IdentifiableObject,
    ValidatableObject
{

    /**
     * Child element objects; either stays null until set or unmarshalled, and serialization passes
     * them to the serializer as they are.
     */
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UrlPattern _UrlPattern;
    protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName _ServletName;
    /**
     * Id attribute value; when it is null, serialization writes no id attribute at all.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Validation grammar, filled on the first createRawValidator call and reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Together with the local name below, this must match the element name that
     * serializeElementBody writes and the Unmarshaller checks, so change all three together.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "servlet-mapping";
    }

    private static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (ServletMapping.class);
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UrlPattern getUrlPattern() {
        return _UrlPattern;
    }

    public void setUrlPattern(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UrlPattern value) {
        _UrlPattern = value;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName getServletName() {
        return _ServletName;
    }

    public void setServletName(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName value) {
        _ServletName = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call returns a new state machine bound to this instance, so the values it reads land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ServletMappingImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Follows the serializer's phases in order: namespace URIs from the children, then
        // attributes, then child bodies, then the end tag.
        context.startElement("", "servlet-mapping");
        context.childAsURIs(((JAXBObject)_ServletName));
        context.childAsURIs(((JAXBObject)_UrlPattern));
        context.endNamespaceDecls();
        // A null id means no id attribute, so the attribute phase then holds only what the
        // children contribute.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID passes the id to the serializer and returns the text to write for it.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                // A conversion failure is handed to Util rather than thrown from here.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Children add their attributes after this element's own id attribute and before the
        // attribute phase closes.
        context.childAsAttributes(((JAXBObject)_ServletName));
        context.childAsAttributes(((JAXBObject)_UrlPattern));
        context.endAttributes();
        // servlet-name is written before url-pattern, the same order the Unmarshaller requires
        // when reading (state 4 before state 5).
        context.childAsElementBody(((JAXBObject)_ServletName));
        context.childAsElementBody(((JAXBObject)_UrlPattern));
        context.endElement();
    }

    /**
     * Contributes nothing, because this element's attributes are written inside
     * serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the same output as serializeElementBody, including the start and end tags.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "servlet-mapping");
        context.childAsURIs(((JAXBObject)_ServletName));
        context.childAsURIs(((JAXBObject)_UrlPattern));
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject)_ServletName));
        context.childAsAttributes(((JAXBObject)_UrlPattern));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject)_ServletName));
        context.childAsElementBody(((JAXBObject)_UrlPattern));
        context.endElement();
    }

    /**
     * Contributes nothing; the children's namespace URIs are declared from serializeElementBody
     * instead.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Gives the runtime the same id value that getId returns.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (ServletMapping.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Builds the grammar only once; later calls reuse the cached fragment and wrap it in a new
        // declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine reading a servlet-mapping element: the id attribute,
     * then servlet-name, then url-pattern.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Starts the machine at a chosen state instead of the default, so reading can resume
         * partway through the element.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object whose fields this machine fills.
         */
        public Object owner() {
            return ServletMappingImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or changes state and uses continue to
         * run the same event again in the new state. Events that no case accepts go to the base
         * handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // Attributes are pushed here so that state 1 can look up the id attribute;
                        // state 6 pops them again.
                        if (("servlet-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // Example: the servlet-name start tag arrives in state 1. The id, if
                        // present, is consumed, the state becomes 4, and the loop runs again so
                        // state 4 spawns the ServletName child.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        if (("servlet-name" == ___local)&&("" == ___uri)) {
                            // The child reads its own subtree; 5 is the state this machine resumes
                            // in, where only url-pattern is accepted.
                            _ServletName = ((ServletNameImpl) spawnChildFromEnterElement((ServletNameImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  5 :
                        if (("url-pattern" == ___local)&&("" == ___uri)) {
                            // After the url-pattern child finishes, the machine resumes in state 6
                            // and waits for the servlet-mapping end tag.
                            _UrlPattern = ((UrlPatternImpl) spawnChildFromEnterElement((UrlPatternImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  7 :
                        // State 7 means this element is finished, so the event belongs to the
                        // parent and is passed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                // Reached by an unmatched element in states 0, 4 or 5, or by any element in states
                // 2, 3 or 6.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Registers the value in the context's id table and stores the returned value as the id; a
         * failure goes to handleParseConversionException instead of being thrown.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                ServletMappingImpl.this._Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * In state 1, the id is consumed first and the end tag is then run again in state 4. State
         * 4 accepts no end tag, so the event reaches the base handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  6 :
                        // Popping here balances the push made when the start tag was read in state
                        // 0.
                        if (("servlet-mapping" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    case  7 :
                        // The end tag of an enclosing element is handed back to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles the case where the id arrives as separate attribute events instead of through
         * the pushed attribute list.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1 :
                        // A matching attribute moves to state 2, where handleText receives its
                        // value.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        // A non-matching attribute skips the id, moves to state 4 and runs again,
                        // where the default case sends it to the base handler.
                        state = 4;
                        continue;
                    case  7 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3 :
                        // Closes the id attribute that states 2 and 3 read, and the machine then
                        // expects servlet-name.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  7 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * State 2 takes the id attribute's text. In states other than 1, 2 and 7, text is dropped
         * without error.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2 :
                            // The text is the id value; state 3 then waits for the attribute to
                            // close.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  7 :
                            // Text after this element ends belongs to the parent.
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text is reported through the base handler
                // together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
