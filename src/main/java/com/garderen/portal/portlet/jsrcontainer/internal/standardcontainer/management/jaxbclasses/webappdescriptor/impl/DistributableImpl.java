/*
 * Binds the distributable element, which has no content and only an optional id attribute, to and
 * from XML. serializeElementBody and serializeAttributeBody produce identical output: the element,
 * plus an id attribute when _Id is non-null. createUnmarshaller returns a handler that walks
 * states 0 to 5 on element, attribute and text callbacks. It picks up id either from attribute
 * events or from the attributes stored with the start tag, stores the value through the context's
 * id table, and after the closing tag hands every event back to its parent. The interface Class
 * and the validation grammar are cached in static fields on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Distributable;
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

public class DistributableImpl implements Distributable, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Value of the id attribute; null means no id attribute is written. Parsed values are stored
     * only after passing through context.addToIdTable in eatText0.
     */
    protected String _Id;
    public final static Class version;
    /**
     * Grammar shared by all instances, deserialized on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Loads the Distributable interface on the first call, assigning the cache inside the
     * conditional, and returns the cached Class on later calls.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return DistributableImpl.distributableClass == null ? (DistributableImpl.distributableClass = DistributableImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Distributable")) : DistributableImpl.distributableClass;
    }

    /**
     * Runs at class initialization; if JAXBVersion cannot be found, loadClass throws
     * NoClassDefFoundError and the class fails to initialize.
     */
    static
    {
        version = DistributableImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion");
    }

    /**
     * Matches the tag written by both serialize methods and tested by the Unmarshaller.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "distributable";
    }

    public String getId()
    {
        return _Id;
    }

    /**
     * Stores the value as given, without registering it in any id table; setting null drops the
     * attribute from later serialization.
     */
    public void setId(String value)
    {
        _Id = value;
    }

    /**
     * Each call returns a new handler whose parsed id is written into this instance's _Id.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new DistributableImpl.Unmarshaller(context);
    }

    /**
     * Example: with _Id "a1" this writes a distributable element with id="a1"; with _Id null it
     * writes the bare element. The id text first goes through context.onID, and any exception
     * there goes to Util.handlePrintConversionException instead of ending serialization.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "distributable");
        context.endNamespaceDecls();
        if(_Id != null)
        {
            context.startAttribute("", "id");
            try
            {
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // endAttributes must come after any id attribute and before endElement, even when no
        // attribute was written.
        context.endAttributes();
        context.endElement();
    }

    /**
     * Writes nothing; the id attribute is written only inside the two body methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Produces the same output as serializeElementBody, step for step.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "distributable");
        context.endNamespaceDecls();
        if(_Id != null)
        {
            context.startAttribute("", "id");
            try
            {
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same field as getId, through the IdentifiableObject interface.
     */
    public String ____jaxb____getId()
    {
        return _Id;
    }

    /**
     * Same lazy lookup as PRIMARY_INTERFACE_CLASS, using the same distributableClass cache.
     */
    public Class getPrimaryInterface()
    {
        return DistributableImpl.distributableClass == null ? (DistributableImpl.distributableClass = DistributableImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Distributable")) : DistributableImpl.distributableClass;
    }

    /**
     * Builds the grammar only once, but returns a new REDocumentDeclaration on every call.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Converts a missing class into NoClassDefFoundError, keeping only the message, so the static
     * initializer and the lookups need no checked-exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Interface Class cache, null until the first lookup; it is declared after the static block,
     * which does not touch it.
     */
    private static Class distributableClass;

    /**
     * States: 0 awaits the start tag, 1 has start-tag attributes pending, 2 is inside an id
     * attribute awaiting its text, 3 awaits that attribute's end, 4 awaits the closing tag, and 5
     * forwards every event to the parent. Several methods use continue to re-run the switch with
     * the same event after a state change.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "------");
        }

        /**
         * Lets a caller begin at a chosen state instead of the constructor's default.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        /**
         * Reports the enclosing DistributableImpl as the object being filled.
         */
        public Object owner()
        {
            return DistributableImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0:
                    // The == tests succeed only when the incoming name is the identical String
                    // instance, such as an interned literal; otherwise the event reaches
                    // super.enterElement.
                    if("distributable" == ___local && "" == ___uri)
                    {
                        // The start tag's attributes are kept in the context so that state 1 can
                        // find id through getAttribute and eatAttribute; leaveElement pops them in
                        // state 4.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;

                case 1:
                    {
                        // consume the optional id attribute, then re-dispatch in the content state
                        int idx;
                        if ((idx = context.getAttribute("", "id")) >= 0) {
                            final String $value = context.eatAttribute(idx);
                            eatText0($value);
                            state = 4;
                            // The re-run finds state 4, where enterElement has no case, so a child
                            // element reaches super.enterElement.
                            continue;
                        }
                        state = 4;
                        continue;
                    }

                case 5:
                    // The element has already closed, so the event belongs to the enclosing
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // Example: for a self-closing distributable element with id="a1", enterElement
                // moves 0 to 1, and this leaveElement finds id, stores "a1" through eatText0, and
                // moves to 4. The continue then matches the closing tag in state 4, pops the
                // attributes and moves to 5.
                case 1:
                    {
                        int idx;
                        if ((idx = context.getAttribute("", "id")) >= 0) {
                            final String $value = context.eatAttribute(idx);
                            eatText0($value);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }

                case 4:
                    // Only the distributable closing tag completes the element; popAttributes
                    // balances the push from state 0.
                    if("distributable" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 5;
                        return;
                    }
                    break;

                case 5:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // An id attribute event moves to 2 to await its text. Any other attribute moves to
                // 4 and re-dispatches; since state 4 has no case here, it reaches
                // super.enterAttribute.
                case 1:
                    if("id" == ___local && "" == ___uri)
                    {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;

                case 5:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // The same id pickup as in enterElement, for when an attribute end arrives while
                // start-tag attributes are still pending.
                case 1:
                    {
                        int idx;
                        if ((idx = context.getAttribute("", "id")) >= 0) {
                            final String $value = context.eatAttribute(idx);
                            eatText0($value);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }

                case 3:
                    // Closes the id attribute whose text was stored in state 2, and returns to the
                    // content state 4.
                    if("id" == ___local && "" == ___uri)
                    {
                        state = 4;
                        return;
                    }
                    break;

                case 5:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                    // State 2 means enterAttribute saw id, so this text is its value; it is
                    // stored, and state 3 then waits for leaveAttribute.
                    case 2:
                        eatText0(value);
                        state = 3;
                        return;

                    case 1:
                        {
                            int idx;
                            // Text arriving while start-tag attributes are pending first drains
                            // id, then re-runs in state 4, where the default case drops the text.
                            if ((idx = context.getAttribute("", "id")) >= 0) {
                                final String $value = context.eatAttribute(idx);
                                eatText0($value);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        }

                    case 5:
                        revertToParentFromText(value);
                        return;

                    // Text in states 0, 3 and 4 is ignored without error.
                    default:
                        return;
                    }
                }
            }
            catch(RuntimeException e)
            {
                // Runtime failures during text handling, including those from eatText0's callers,
                // are passed to handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores whatever context.addToIdTable returns for the value. If that call throws, the
         * exception goes to handleParseConversionException and the assignment never happens, so
         * _Id keeps its previous value.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                _Id = context.addToIdTable(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

    }

}
