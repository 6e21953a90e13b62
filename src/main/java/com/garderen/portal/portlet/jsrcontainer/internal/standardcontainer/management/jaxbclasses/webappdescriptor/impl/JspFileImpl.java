/*
 * Binds one XML element that has an optional ID attribute and a text body to a Java object with
 * two string fields, content and id. Reading goes through the inner Unmarshaller, a state machine
 * that the JAXB runtime gets from createUnmarshaller and feeds enterElement, enterAttribute,
 * handleText, leaveAttribute and leaveElement calls. It writes straight into the enclosing
 * instance's fields and registers the id in the context's ID table. Writing goes through
 * serializeElementBody, which replays the same element as serializer calls and registers the id
 * through onID. Static fields cache the interface class, the version class and a validation
 * grammar that is built on first use and shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.JspFile;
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

public class JspFileImpl implements JspFile, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Text body of the element; eatText1 sets it during unmarshalling and the serializer writes it
     * as element text.
     */
    protected String _Content;
    /**
     * Optional ID value; when it is null, no attribute is written. Unmarshalling stores the string
     * returned by addToIdTable rather than the raw attribute text.
     */
    protected String _Id;

    /**
     * Namespace and local name reported to the JAXB runtime for this element; the unmarshaller and
     * serializer match and write the same literals.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "";
    }

    /**
     * Loads the JspFile interface on first call and caches it in jspFileClass, with the same logic
     * as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (JspFileImpl.jspFileClass == null)?(JspFileImpl.jspFileClass = JspFileImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.JspFile")):JspFileImpl.jspFileClass;
    }

    public String getContent() {
        return _Content;
    }

    public void setContent(String value) {
        _Content = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * The runtime calls this when the element starts; the returned handler writes into this
     * instance, as owner() shows.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new JspFileImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs this order: start tag, then endNamespaceDecls, then any attributes,
     * then endAttributes before the text and endElement.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "");
        context.endNamespaceDecls();
        // A null id writes no attribute at all, not an empty one.
        if ((_Id!= null)) {
            context.startAttribute("", "");
            try {
                // onID hands the id to the serializer and returns the text to write; conversion
                // failures are passed to Util.handlePrintConversionException rather than thrown
                // from here.
                context.text(context.onID(this, this._Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the id attribute is written inside the element body, so this class adds
     * nothing here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits exactly the same calls as serializeElementBody, so a change to one must be mirrored in
     * the other.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "");
        context.endNamespaceDecls();
        if ((_Id!= null)) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Gives the runtime's ID handling the same field that getId returns.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Same cache as PRIMARY_INTERFACE_CLASS; there is no locking, so two threads may both call
     * classForName, and the last assignment is the one kept.
     */
    public Class getPrimaryInterface() {
        return (JspFileImpl.jspFileClass == null)?(JspFileImpl.jspFileClass = JspFileImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.JspFile")):JspFileImpl.jspFileClass;
    }

    /**
     * Builds the grammar once and keeps it in the static schemaFragment, shared by every instance;
     * each call still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Initializing this field when the class loads forces JAXBVersion to load too, so a missing
     * version class fails at once with NoClassDefFoundError. Statics initialize in textual order,
     * so this depends on jAXBVersionClass below having no initializer of its own, which would
     * overwrite the value set here; the qualified name is what makes the forward reference legal.
     */
    public final static Class version = (JspFileImpl.jAXBVersionClass == null)?(JspFileImpl.jAXBVersionClass = JspFileImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")):JspFileImpl.jAXBVersionClass;
    private static Grammar schemaFragment;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so static initializers can call it without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    /**
     * Starts null; set by the version initializer above.
     */
    static Class jAXBVersionClass;
    /**
     * Starts null; set on first call of getPrimaryInterface or PRIMARY_INTERFACE_CLASS.
     */
    static Class jspFileClass;

    // SAX-driven state machine: 1 = reading the id attribute, 4 = reading text content, 6 = done
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Replaces the initial state set by the other constructor with the given one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object this handler fills: the enclosing JspFileImpl, whose fields eatText0 and
         * eatText1 write directly.
         */
        public Object owner() {
            return JspFileImpl.this;
        }

        /**
         * In state 0, a matching start tag pushes its attributes and moves to 1. In state 1, any
         * event first consumes the id attribute if present, moves to 4 and runs the switch again
         * with the same event. In state 6 the element is finished, so the event goes back to the
         * parent handler. Anything else, including a nested element arriving in state 4, goes to
         * super.enterElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0:
                        // Names are compared with ==, so this matches only when the parser passes
                        // the same string instances as the literals.
                        if (("" == ___local)&&("" == ___uri)) {
                            // These attributes stay on the context until leaveElement pops them in
                            // state 5; state 1 looks up the id among them.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        // Loops instead of returning, so the same event is handled again in state
                        // 4.
                        continue outer;
                    case  6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Registers the id in the context's ID table and stores what it returns; conversion errors
         * go to handleParseConversionException instead of propagating from here.
         */
        private void eatText0(final String value)
            throws SAXException
        {
            try {
                JspFileImpl.this._Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Worked example: for an element with id j1 and text /a.jsp, enterElement moves 0 to 1.
         * handleText in state 1 eats j1, moves to 4 and loops, then stores /a.jsp and moves to 5.
         * leaveElement in state 5 pops the attributes and reaches 6. If the element has no text,
         * leaveElement arrives in state 4 and falls through to super.leaveElement.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue outer;
                    case  5:
                        if (("" == ___local)&&("" == ___uri)) {
                            // Balances the pushAttributes in enterElement before the handler marks
                            // itself done.
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles the id when it arrives as an attribute event instead of through the pushed
         * attributes. A matching name moves 1 to 2, its value then comes to handleText, and
         * leaveAttribute moves 3 to 4. A non-matching attribute moves to 4 and is handled again
         * there, which ends in super.enterAttribute.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue outer;
                    case  6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue outer;
                    // Closes the attribute path begun in enterAttribute; handleText stored the id
                    // value while in state 2.
                    case  3:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in state 2 is the id value and text in state 4 is the element content. Text in
         * states 0, 3 or 5 returns without effect. Runtime exceptions from any branch go to
         * handleUnexpectedTextException.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        case  1:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final String $value = context.eatAttribute(attIdx);
                                eatText0($value);
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue outer;
                        case  2:
                            // Moves to 3 so that leaveAttribute can close the attribute.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4:
                            eatText1(value);
                            // Only one text event is taken as content; a second one arrives in
                            // state 5, matches no case and is dropped by the final return.
                            state = 5;
                            return ;
                        case  6:
                            revertToParentFromText(value);
                            return ;
                    }
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the element content as it arrives, with no conversion.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                JspFileImpl.this._Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
