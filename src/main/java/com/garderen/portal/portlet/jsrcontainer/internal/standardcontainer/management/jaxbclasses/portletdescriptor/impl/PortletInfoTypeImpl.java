/*
 * Holds a portlet-info record (a title, an optional short title, optional keywords and an optional
 * id) and converts it to and from XML in the portlet descriptor namespace. serializeAttributes
 * writes the id, and serializeElementBody writes the title, short-title and keywords child
 * elements in that fixed order. Reading is done by the inner Unmarshaller, a numbered state
 * machine driven by enter/leave/text callbacks, which stores what it reads into this outer
 * instance's fields. Both directions depend on the same child order, so reordering or adding
 * elements means changing the serializers and the state numbers together.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.KeywordsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.TitleType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of <CODE>PortletInfoType</CODE>
 *
 */
public class PortletInfoTypeImpl
    implements PortletInfoType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Optional; null means no keywords element is written, and the unmarshaller leaves it null
     * when the element is absent.
     */
    protected KeywordsType _Keywords;
    /**
     * Written by serializeElementBody without a null check, and the unmarshaller's state 3 accepts
     * only a title element.
     */
    protected TitleType _Title;
    /**
     * Set by eatText0 from either the pending-attribute path (state 0) or the attribute-event path
     * (state 1), and written only when non-null.
     */
    protected String _Id;
    protected ShortTitleType _ShortTitle;
    /**
     * Holds the JAXBVersion class object as a public constant of this class.
     */
    public static final java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);
    /**
     * Shared by all instances and filled on the first createRawValidator call; later calls reuse
     * it.
     */
    private static Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType.class;
    }

    /**
     * Gets the value of the keywords property.
     * 
     */
    public KeywordsType getKeywords() {
        return _Keywords;
    }

    /**
     * Sets the value of the keywords property.
     * 
     */
    public void setKeywords(KeywordsType value) {
        _Keywords = value;
    }

    /**
     * Gets the value of the title property.
     * 
     */
    public TitleType getTitle() {
        return _Title;
    }

    /**
     * Sets the value of the title property.
     * 
     */
    public void setTitle(TitleType value) {
        _Title = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(String value) {
        _Id = value;
    }

    /**
     * Gets the value of the shortTitle property.
     * 
     */
    public ShortTitleType getShortTitle() {
        return _ShortTitle;
    }

    /**
     * Sets the value of the shortTitle property.
     * 
     */
    public void setShortTitle(ShortTitleType value) {
        _ShortTitle = value;
    }

    /**
     * Each call builds a fresh handler bound to this instance, so unmarshalled values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PortletInfoTypeImpl.Unmarshaller(context);
    }

    /**
     * Each child goes through the same seven steps: open the element, emit the child's namespace
     * URIs, close the namespace declarations, emit its attributes, close the attributes, emit its
     * body, then end the element. Namespaces must be closed before attributes and attributes
     * before the body.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Title comes first with no null check, matching the unmarshaller, which requires it
        // before anything else.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "title");
        context.childAsURIs(((JAXBObject) _Title));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Title));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Title));
        context.endElement();
        // Short title is skipped when null; the unmarshaller's state 6 likewise passes straight to
        // keywords when no short-title arrives.
        if (_ShortTitle!= null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "short-title");
            context.childAsURIs(((JAXBObject) _ShortTitle));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ShortTitle));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _ShortTitle));
            context.endElement();
        }
        // Keywords come last, after short-title, the order that states 9 to 11 of the unmarshaller
        // expect.
        if (_Keywords!= null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "keywords");
            context.childAsURIs(((JAXBObject) _Keywords));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Keywords));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _Keywords));
            context.endElement();
        }
    }

    /**
     * Only the id is emitted as an attribute; nothing is written for a null id.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_Id!= null) {
            context.startAttribute("", "");
            // A failure while converting the id to text goes to
            // Util.handlePrintConversionException instead of escaping directly, and the attribute
            // is still closed afterwards.
            try {
                context.text(_Id);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same title, short-title and keywords sequence, with the same null checks, as
     * serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "title");
        context.childAsURIs(((JAXBObject) _Title));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Title));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Title));
        context.endElement();
        if (_ShortTitle!= null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "short-title");
            context.childAsURIs(((JAXBObject) _ShortTitle));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ShortTitle));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _ShortTitle));
            context.endElement();
        }
        if (_Keywords!= null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "keywords");
            context.childAsURIs(((JAXBObject) _Keywords));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Keywords));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _Keywords));
            context.endElement();
        }
    }

    /**
     * Declares no namespace URIs of its own; the children declare theirs through childAsURIs.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType.class);
    }

    /**
     * The grammar is deserialized once and cached in the static field, but each call wraps it in a
     * new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States used by the handlers: 0 reads the id, 1 and 2 handle the id attribute event, 3 to 5
     * handle the title, 6 to 8 the optional short-title, 9 to 11 the optional keywords, and 12
     * hands control back to the parent. For example, a title followed by keywords goes 0, 3, 4, 5,
     * 6, 9, 10, 11, 12.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a caller start the machine at a given state instead of the one the base constructor
         * sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the outer instance, which is the object this handler fills.
         */
        public Object owner() {
            return PortletInfoTypeImpl.this;
        }

        /**
         * Each loop pass either returns after consuming the event, continues after moving past a
         * state that cannot use it, or breaks to the base-class handler when no case matches.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // Reads the id from the attributes already pending on the context and consumes
                    // it; either way the machine moves to 3, so a missing id is accepted.
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    // Only a title start is accepted here. Any other element breaks out to
                    // super.enterElement, because the title cannot be skipped.
                    case  3 :
                        if (("title" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    // When the next element is not short-title, the machine drops to 9 and tests
                    // the same event against keywords.
                    case  6 :
                        if (("short-title" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    // A non-keywords element moves the machine to 12, which passes the event to
                    // the parent handler.
                    case  9 :
                        if (("keywords" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    // This record is complete, so the element belongs to an enclosing structure
                    // and is forwarded upward.
                    case  12 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only from a break, when the current state has no rule for this event.
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the raw string as the id; any exception raised goes to
         * handleParseConversionException instead of propagating.
         */
        private void eatText0(final String value)
            throws SAXException
        {
            try {
                PortletInfoTypeImpl.this._Id = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags close the child element opened in state 4, 7 or 10. The states 5, 8 and 11 come
         * only from the numbers passed to spawnChildFromText, because no code here assigns them
         * directly.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    // The title's end tag pops the attributes pushed when it opened, keeping the
                    // push/pop pairs balanced.
                    case  5 :
                        if (("title" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // An end tag while short-title and keywords are still possible means both are
                    // absent. For a record with only a title, the path is 6, 9, 12, and then the
                    // parent is reverted to.
                    case  6 :
                        state = 9;
                        continue;
                    case  8 :
                        if (("short-title" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  11 :
                        if (("keywords" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    // The enclosing element's end tag is handed back to the parent handler.
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * An attribute event in state 0 whose names match the literals used for the id starts the
         * id path (state 1). Any other attribute skips to 3.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // The literals are compared with == on String, so the match depends on
                    // reference identity, not equals.
                    case  0 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors the enterAttribute path: state 2 closes the id attribute and moves on to the
         * title.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    // Reached only after handleText stored the id in state 1.
                    case  2 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text events either store the id or create child objects for the title, short-title and
         * keywords; a RuntimeException from any branch goes to handleUnexpectedTextException.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            int attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 3;
                            } else {
                                state = 3;
                            }
                            continue;
                        // The text of the id attribute opened in enterAttribute is stored here,
                        // and the machine then waits for that attribute's end in state 2.
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        // Builds a TitleTypeImpl from this text. The 5 passed in is the only way
                        // state 5 is reached, where the title's end tag is expected.
                        case  4 :
                            PortletInfoTypeImpl.this._Title = ((TitleTypeImpl) spawnChildFromText(TitleTypeImpl.class, 5, value));
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        // Same pattern for short-title, with 8 as the state that waits for its end
                        // tag.
                        case  7 :
                            PortletInfoTypeImpl.this._ShortTitle = ((ShortTitleTypeImpl) spawnChildFromText(ShortTitleTypeImpl.class, 8, value));
                            return ;
                        case  9 :
                            state = 12;
                            continue;
                        // Same pattern for keywords, with 11 as the state that waits for its end
                        // tag.
                        case  10 :
                            PortletInfoTypeImpl.this._Keywords = ((KeywordsTypeImpl) spawnChildFromText(KeywordsTypeImpl.class, 11, value));
                            return ;
                        // Text after the last child belongs to the enclosing element and is handed
                        // to the parent.
                        case  12 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
