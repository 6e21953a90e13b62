/*
 * Binds a mime-mapping element of a web application descriptor to an object that holds an optional
 * id string, an Extension child and a MimeType child, and converts it in both directions. The
 * inner Unmarshaller is a state machine driven by SAX-style events. It reads the id attribute,
 * hands the extension and mime-type elements to child handlers whose results fill the enclosing
 * object's fields, and then returns control to its parent. The serialize methods write the same
 * fields back out through an XMLSerializer in its required order: namespace pass, then attributes,
 * then content. createRawValidator builds a validator from a schema grammar cached across all
 * instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Extension;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeMapping;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.SAXException;

public class MimeMappingImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeMapping, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Set either by setExtension or by the unmarshaller in state 4; serialization casts it to
     * JAXBObject, so any value assigned here must also implement that interface or a
     * ClassCastException follows.
     */
    protected Extension _Extension;
    protected MimeType _MimeType;
    /**
     * Filled from the id attribute through the unmarshalling context's ID table; when it is null,
     * serialization writes no id attribute at all.
     */
    protected java.lang.String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Shared by every instance and built lazily by createRawValidator on its first call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return MimeMapping.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "mime-mapping";
    }

    public Extension getExtension() {
        return _Extension;
    }

    public void setExtension(Extension value) {
        _Extension = value;
    }

    public MimeType getMimeType() {
        return _MimeType;
    }

    public void setMimeType(MimeType value) {
        _MimeType = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Each call returns a fresh handler bound to this object, so parsed values land in this
     * instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MimeMappingImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The calls follow the serializer's phases: both children first contribute namespace URIs,
        // endNamespaceDecls closes that phase before any attribute is written, then attributes
        // follow, then element content.
        context.startElement("", "mime-mapping");
        context.childAsURIs(((JAXBObject) _Extension));
        context.childAsURIs(((JAXBObject) _MimeType));
        context.endNamespaceDecls();
        // The id attribute is written only when set; its text comes from context.onID, and a
        // failure there is handed to Util.handlePrintConversionException instead of leaving the
        // try block.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Children get their own attribute pass after the id and before endAttributes ends the
        // attribute phase.
        context.childAsAttributes(((JAXBObject) _Extension));
        context.childAsAttributes(((JAXBObject) _MimeType));
        context.endAttributes();
        // Child bodies are written only now, extension before mime-type, which is the order the
        // unmarshaller accepts them in.
        context.childAsElementBody(((JAXBObject) _Extension));
        context.childAsElementBody(((JAXBObject) _MimeType));
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // Writes the same output as serializeElementBody, step for step.
        context.startElement("", "mime-mapping");
        context.childAsURIs(((JAXBObject) _Extension));
        context.childAsURIs(((JAXBObject) _MimeType));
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
        context.childAsAttributes(((JAXBObject) _Extension));
        context.childAsAttributes(((JAXBObject) _MimeType));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Extension));
        context.childAsElementBody(((JAXBObject) _MimeType));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return MimeMapping.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only once; later calls reuse it but still wrap it in a new
        // REDocumentDeclaration each time.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Caches for the child implementation classes, resolved by name through classForName the first
     * time the unmarshaller meets each child element.
     */
    static Class extensionImplClass;
    static Class mimeTypeImplClass;

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so callers
     * inside the SAX callbacks need no checked handler for it.
     */
    static Class classForName(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States: 0 waits for the mime-mapping start tag, 1 checks for the id attribute, 2 and 3 are
     * inside that attribute before and after its text, 4 waits for extension, 5 waits for
     * mime-type, 6 waits for the closing tag, and 7 means finished, so every later event is passed
     * back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume parsing at a given state; the assignment after this(context)
         * overrides whatever state the public constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing MimeMappingImpl is the object this handler fills.
         */
        public Object owner() {
            return MimeMappingImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Attributes are pushed so that state 1 can look up the id attribute; the
                    // matching popAttributes happens in leaveElement at state 6.
                    case  0:
                        if (("mime-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    // State 1 reacts to whatever event comes next. It consumes the id attribute if
                    // the pushed set has one and moves to 4 either way, and continue re-runs the
                    // switch so the same event is handled in state 4. For example, an extension
                    // start tag arriving in state 1 reads the id, moves to 4 and is then spawned
                    // as the extension child in the same call.
                    case  1:
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String v = context.eatAttribute(idx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        }
                    case  4:
                        if (("extension" == ___local)&&("" == ___uri)) {
                            // The extension child handler takes over; the 5 passed along is the
                            // next state, so mime-type is the element expected after it.
                            _Extension = ((ExtensionImpl) spawnChildFromEnterElement((MimeMappingImpl.extensionImplClass == null)?(MimeMappingImpl.extensionImplClass = MimeMappingImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExtensionImpl")):MimeMappingImpl.extensionImplClass, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  5:
                        if (("mime-type" == ___local)&&("" == ___uri)) {
                            _MimeType = ((MimeTypeImpl) spawnChildFromEnterElement((MimeMappingImpl.mimeTypeImplClass == null)?(MimeMappingImpl.mimeTypeImplClass = MimeMappingImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeTypeImpl")):MimeMappingImpl.mimeTypeImplClass, 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // Once the element has closed, any further start tag belongs to the parent, so
                    // control is handed back along with the same event.
                    case  7:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached when the current state has no case for this start tag or its case did
                // not match; the superclass decides what follows.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Registers the raw attribute text through the context's ID table and stores the returned
         * value; if that throws, handleParseConversionException gets the exception and _Id keeps
         * its previous value.
         */
        private void eatText0(java.lang.String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Same attribute check as in enterElement: if the element ends right after its
                    // start tag, the id is still read here before the end tag reaches the
                    // superclass from state 4.
                    case  1:
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String v = context.eatAttribute(idx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        }
                    case  6:
                        // After the mime-type child, only the mime-mapping end tag is accepted;
                        // popping undoes the push made in state 0.
                        if (("mime-mapping" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    case  7:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1:
                        // A matching attribute moves to state 2 so that handleText stores its
                        // value; any other attribute moves to 4 and is then passed to the
                        // superclass, because state 4 has no case here.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue;
                    case  7:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1:
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String v = context.eatAttribute(idx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        }
                    case  3:
                        // Leaving the id attribute completes the attribute path from 1 to 2 to 3
                        // and rejoins the element path at state 4.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case  7:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Text is consumed only in state 2, as the id value; in states without a case the loop
         * exits and the method returns without calling the superclass.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  1:
                            {
                                int idx = context.getAttribute("", "");
                                if (idx >= 0) {
                                    java.lang.String v = context.eatAttribute(idx);
                                    eatText0(v);
                                    state = 4;
                                    continue;
                                }
                                state = 4;
                                continue;
                            }
                        // Stores the id text and moves to 3, where leaveAttribute expects the end
                        // of the same attribute.
                        case  2:
                            eatText0(value);
                            state = 3;
                            return ;
                        case  7:
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text are passed on together with the text that
                // caused them.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
