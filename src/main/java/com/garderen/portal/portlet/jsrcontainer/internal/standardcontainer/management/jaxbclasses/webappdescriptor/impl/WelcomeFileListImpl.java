/*
 * Binds the welcome-file-list element to an object holding a list of welcome-file children and an
 * optional id, and converts it to and from XML. Writing goes through an XMLSerializer in a fixed
 * order: start the element, declare the children's URIs, end the namespace declarations, write the
 * id attribute and the children's attributes, end the attributes, write the children's bodies,
 * then end the element. Reading uses the inner Unmarshaller, a state machine driven by element,
 * attribute and text events that fills the enclosing instance's fields. Validation uses a grammar
 * that all instances share and that is built on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.util.ListImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFileList;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WelcomeFileListImpl implements WelcomeFileList, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Child objects in document order; the serializer casts each entry to JAXBObject.
     * getWelcomeFile returns this same list, so changes made through it are what gets serialized.
     */
    protected ListImpl _WelcomeFile = new ListImpl(new ArrayList());
    /**
     * Optional id; null means no id attribute is written. It is set by setId or, during
     * unmarshalling, by eatText0 after being registered in the context's ID table.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Shared by all instances; it stays null until the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Empty namespace and the local name welcome-file-list; these match the names used in
     * serialization and in the unmarshaller's state 0 check.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "welcome-file-list";
    }

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFileList.class);
    }

    public List getWelcomeFile() {
        return _WelcomeFile;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * The handler writes into this instance, because its owner is the enclosing object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileListImpl.Unmarshaller(context);
    }

    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        // idx_3 and idx_4 copy idx before any loop advances it, so each of the three passes covers
        // the whole list; with two children, childAsURIs, childAsAttributes and childAsElementBody
        // each run for indices 0 and 1.
        int idx = 0;
        int len = _WelcomeFile.size();
        context.startElement("", "welcome-file-list");
        int idx_3 = idx;
        while (idx_3 != len) {
            context.childAsURIs(((JAXBObject) _WelcomeFile.get(idx_3 ++)));
        }
        // All child URIs must be declared before this call, and no attribute may be started before
        // it.
        context.endNamespaceDecls();
        int idx_4 = idx;
        // The attribute is written only when an id is set; onID receives this object and the id,
        // and its return value becomes the attribute text.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                // Conversion failures are handed to Util.handlePrintConversionException together
                // with this object and the serializer instead of being thrown here.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx_4 != len) {
            context.childAsAttributes(((JAXBObject) _WelcomeFile.get(idx_4 ++)));
        }
        // After this point only element content may be written, which is why the children's bodies
        // come last.
        context.endAttributes();
        while (idx != len) {
            context.childAsElementBody(((JAXBObject) _WelcomeFile.get(idx ++)));
        }
        context.endElement();
    }

    /**
     * Computes the index and size but writes nothing; the id and the children's attributes are
     * written inside the body methods.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _WelcomeFile.size();
    }

    /**
     * Runs the same sequence as serializeElementBody, including the start and end of the element.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _WelcomeFile.size();
        context.startElement("", "welcome-file-list");
        int idx_1 = idx;
        while (idx_1 != len) {
            context.childAsURIs(((JAXBObject) _WelcomeFile.get(idx_1 ++)));
        }
        context.endNamespaceDecls();
        int idx_2 = idx;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx_2 != len) {
            context.childAsAttributes(((JAXBObject) _WelcomeFile.get(idx_2 ++)));
        }
        context.endAttributes();
        while (idx != len) {
            context.childAsElementBody(((JAXBObject) _WelcomeFile.get(idx ++)));
        }
        context.endElement();
    }

    /**
     * Writes nothing; child URIs are declared inside the body methods.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _WelcomeFile.size();
    }

    /**
     * Returns the same id as getId, for the IdentifiableObject contract.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFileList.class);
    }

    /**
     * The first call deserializes and caches the grammar; every call returns a new
     * REDocumentDeclaration over that cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 waits for the element start; 1 means the element was entered and its attributes
     * were pushed, with the id still unread; 2 is inside the id attribute; 3 means the id text was
     * read; 4 waits for the first child; 5 follows a welcome-file child; 6 means done, and events
     * are passed back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * state is assigned after this(context), so it overrides whatever the base constructor
         * set.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (WelcomeFileListImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    // An event arriving in state 1 first settles the id from the pushed
                    // attributes, consuming it if present, then switches to state 4 and
                    // re-dispatches the same event.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String vk = context.eatAttribute(attIdx);
                            eatText0(vk);
                            state = 4;
                            continue OUTER ;
                        }
                        state = 4;
                        continue OUTER ;
                    case  5 :
                        // Names are compared with ==, so a match needs the context to pass the
                        // same String instances as these literals.
                        if (("welcome-file" == ___local)&&("" == ___uri)) {
                            // Both case 4 and case 5 make this call with 5 as the state argument,
                            // so the first and later welcome-file children are handled alike.
                            _WelcomeFile.add(((WelcomeFileImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case  6 :
                        // After the list has closed, events are handed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  4 :
                        if (("welcome-file" == ___local)&&("" == ___uri)) {
                            _WelcomeFile.add(((WelcomeFileImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case  0 :
                        // Only a welcome-file-list start is accepted here; its attributes are
                        // pushed so that state 1 can look up the id, and popAttributes in state 5
                        // pairs with this push.
                        if (("welcome-file-list" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Any unmatched element, such as an unknown child in state 4, goes to the base
                // handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Registers the value in the context's ID table and stores the result; conversion failures
         * go to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    // For an empty <welcome-file-list/>, state goes 0 to 1 on entry, then here to
                    // 4; state 4 has no case, so the end event reaches super.leaveElement.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String vk = context.eatAttribute(attIdx);
                            eatText0(vk);
                            state = 4;
                            continue OUTER ;
                        }
                        state = 4;
                        continue OUTER ;
                    case  5 :
                        // Closing the list after at least one child pops the attributes pushed in
                        // state 0 and moves to state 6.
                        if (("welcome-file-list" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
OUTER:
            while (true) {
                switch (state) {
                    // A matching attribute name starts reading the id; any other name moves to
                    // state 4 and re-dispatches, which ends in the base handler.
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue OUTER ;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        break OUTER;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    case  3 :
                        // Ending the id attribute leads to state 4, ready for children.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break OUTER;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String vk = context.eatAttribute(attIdx);
                            eatText0(vk);
                            state = 4;
                            continue OUTER ;
                        }
                        state = 4;
                        continue OUTER ;
                    default:
                        break OUTER;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
OUTER:
                while (true) {
                    switch (state) {
                        case  6 :
                            revertToParentFromText(value);
                            return;
                        // Text inside the id attribute is the id value itself.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return;
                        // Text in state 1 settles the id from the pushed attributes below and
                        // moves to state 4; the text itself is not re-dispatched.
                        case  1 :
                            break OUTER;
                        // In states 0, 3, 4 and 5 the text is ignored.
                        default:
                            return;
                    }
                }
                int attIdx = context.getAttribute("", "");
                if (attIdx >= 0) {
                    String vk = context.eatAttribute(attIdx);
                    eatText0(vk);
                    state = 4;
                    return;
                }
                state = 4;
            } catch (RuntimeException e) {
                // Runtime failures are reported with the offending text through
                // handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
