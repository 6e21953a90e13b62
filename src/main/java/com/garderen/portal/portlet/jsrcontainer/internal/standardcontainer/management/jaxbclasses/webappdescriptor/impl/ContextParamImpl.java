/*
 * Maps one context-param XML element, with a param-name child, a param-value child, an optional
 * description child and an optional id, to Java objects and back. Writing goes through
 * XMLSerializer in fixed passes: namespace URIs for each child, then the id attribute and the
 * children's attributes, then the children's element bodies, each pass in the order param-name,
 * param-value, description. Reading goes through the inner Unmarshaller, a state machine driven by
 * element, attribute and text events that expects that same child order. It hands each child
 * element to a spawned handler and stores the result in the outer object's fields. Validation
 * builds on a grammar that is deserialized once and cached in a static field.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ContextParam;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue;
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

public class ContextParamImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ContextParam, JAXBObject, RIElement,
        UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Written after param-name and param-value and only when non-null; the unmarshaller fills it
     * only if a description element follows param-value.
     */
    protected Description _Description;
    /**
     * Passed to the serializer without a null check, so it must be set before marshalling.
     */
    protected ParamName _ParamName;
    protected ParamValue _ParamValue;
    /**
     * Set by the unmarshaller through the context's id table; written as an attribute only when
     * non-null.
     */
    protected String _Id;
    public final static Class version = (JAXBVersion.class);
    /**
     * Shared by every instance; createRawValidator fills it on the first call, so it is null until
     * validation is first requested.
     */
    private static Grammar schemaFragment;

    /**
     * Together with the next method, gives the qualified name of this element to the RI runtime.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "context-param";
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ContextParam.class;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public ParamName getParamName() {
        return _ParamName;
    }

    public void setParamName(ParamName value) {
        _ParamName = value;
    }

    public ParamValue getParamValue() {
        return _ParamValue;
    }

    public void setParamValue(ParamValue value) {
        _ParamValue = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ContextParamImpl.Unmarshaller(context);
    }

    /**
     * Opens the element, then runs three passes over the same children so that all namespace
     * declarations come before any attribute and all attributes come before any child content; the
     * serializer calls must keep this order.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "context-param");
        context.childAsURIs(((JAXBObject) _ParamName));
        context.childAsURIs(((JAXBObject) _ParamValue));
        // This loop runs its body exactly once, since the counter starts at 1 and stops at 0; it
        // only guards the optional description.
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsURIs(((JAXBObject) _Description));
            }
        }
        // Must follow every childAsURIs call; children's namespace URIs can no longer be declared
        // after this point.
        context.endNamespaceDecls();
        // The id goes through onID so that the serializer can record it before its text is
        // written; a conversion failure is reported through Util instead of aborting the write.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _ParamName));
        context.childAsAttributes(((JAXBObject) _ParamValue));
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsAttributes(((JAXBObject) _Description));
            }
        }
        // Closes the attribute pass; the element bodies below may not add attributes.
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _ParamName));
        context.childAsElementBody(((JAXBObject) _ParamValue));
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsElementBody(((JAXBObject) _Description));
            }
        }
        context.endElement();
    }

    /**
     * Writes nothing: this element contributes no attributes to an enclosing element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Produces the same output as serializeElementBody, so a change to one must be repeated in the
     * other to keep them matching.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "context-param");
        context.childAsURIs(((JAXBObject) _ParamName));
        context.childAsURIs(((JAXBObject) _ParamValue));
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsURIs(((JAXBObject) _Description));
            }
        }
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
        context.childAsAttributes(((JAXBObject) _ParamName));
        context.childAsAttributes(((JAXBObject) _ParamValue));
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsAttributes(((JAXBObject) _Description));
            }
        }
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _ParamName));
        context.childAsElementBody(((JAXBObject) _ParamValue));
        for (int ____jaxb_ri____i = 1; ____jaxb_ri____i > 0; ____jaxb_ri____i-- ) {
            if (_Description!= null) {
                context.childAsElementBody(((JAXBObject) _Description));
            }
        }
        context.endElement();
    }

    /**
     * Writes nothing: namespace declarations are emitted from inside the element body methods
     * instead.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same value as getId, under the name the marshaller uses to look up identifiable
     * objects.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return ContextParam.class;
    }

    /**
     * Deserializes the grammar only on the first call; every call wraps the cached grammar in a
     * new REDocumentDeclaration, so callers do not share verifier state.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Tracks progress through the element in state: 0 before context-param, 1 after its start tag,
     * 2 and 3 inside the id attribute, 4 expecting param-name, 5 expecting param-value, 6 where
     * description is optional, 7 expecting the end tag, and 8 once done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Lets a caller resume reading at a given state instead of 0, for example when the start
         * tag has already been consumed.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ContextParamImpl.this;
        }

        /**
         * For an input of context-param, param-name, param-value and then the end tag, the states
         * go 0 to 1 on the start tag, then 1 to 4 and, in the same loop, a spawned param-name
         * handler. After that come 5, a spawned param-value handler, 6, and then 7 and 8 in
         * leaveElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Each transition that does not consume the event re-dispatches it in the new state.
            while (true) {
                switch (state) {
                    case  0 :
                        if ((("context-param" == ___local)&&("" == ___uri))) {
                            // The attributes are pushed here and popped only in state 7, so the id
                            // lookup in state 1 sees exactly this start tag's attributes.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    // The id is optional: whether or not the attribute is found, the state becomes
                    // 4 and the loop dispatches the same start tag again.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                            }
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  4 :
                        if ((("param-name" == ___local)&&("" == ___uri))) {
                            // The number passed with the child class matches the state that
                            // expects the next sibling, param-value; the child handler takes over
                            // until its element closes.
                            ContextParamImpl.this._ParamName = ((ParamNameImpl) spawnChildFromEnterElement(ParamNameImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  5 :
                        if ((("param-value" == ___local)&&("" == ___uri))) {
                            ContextParamImpl.this._ParamValue = ((ParamValueImpl) spawnChildFromEnterElement(ParamValueImpl.class, 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // A start tag other than description means there is no description, so the
                    // state moves to 7 and the tag is dispatched again to be checked there.
                    case  6 :
                        if ((("description" == ___local)&&("" == ___uri))) {
                            ContextParamImpl.this._Description = ((DescriptionImpl) spawnChildFromEnterElement(DescriptionImpl.class, 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 7;
                        continue;
                    // The element is finished, so the event belongs to the enclosing handler and
                    // is handed back to it.
                    case  8 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only when no case matched; the base class decides how to report the
                // unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the text through the context's id table so that the value is registered as an id;
         * a conversion failure is passed to handleParseConversionException, and in that case _Id
         * keeps its earlier value.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                ContextParamImpl.this._Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Ends handled here are the start tag's own end, in states 1 or 6 when children are
         * missing, and the closing context-param in state 7; any other end goes to the base class.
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
                            {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                            }
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case  7 :
                        if ((("context-param" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 8;
                            return ;
                        }
                        break;
                    case  8 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // The element closes without a description, which is allowed, so the state
                    // moves to 7 and the same end event is matched there.
                    case  6 :
                        state = 7;
                        continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In state 1 a matching attribute opens the id value (state 2); any other attribute skips
         * the id and moves to state 4 before the base class handles it.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    if ((("" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    break;
                case  8 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  6 :
                    state = 7;
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                // After the id text has been read in state 2, the end of the id attribute leads on
                // to the children in state 4.
                case  3 :
                    if ((("" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    state = 7;
                    break;
                case  8 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                        }
                        state = 4;
                    } else {
                        state = 4;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 2 becomes the id. In states 1 and 6 the text only advances the state, and
         * in states that have no case here it is dropped without a call to the base class.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case  2 :
                        eatText0(value);
                        state = 3;
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                            }
                            state = 4;
                        } else {
                            state = 4;
                        }
                        break;
                    case  8 :
                        revertToParentFromText(value);
                        return ;
                    case  6 :
                        state = 7;
                        break;
                }
            } catch (RuntimeException e) {
                // Runtime failures while text is handled are sent here together with the offending
                // text, instead of escaping to the caller.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
