/*
 * Binds a form-login-config element to an object that holds an ID string, a login-page child and
 * an error-page child, and converts that object to and from XML events. Serialization writes the
 * element start, then each child's namespace URIs, then the ID attribute when it is set, then each
 * child's attributes and bodies, always login page before error page. Unmarshalling runs through
 * the inner Unmarshaller, a state machine driven by SAX-style callbacks that fills the three
 * fields of the outer instance it is bound to. Class objects are loaded by name on first use and
 * cached in static fields shared by every instance, as is the schema grammar behind
 * createRawValidator.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormErrorPage;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginPage;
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

public class FormLoginConfigImpl
        implements FormLoginConfig, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    public static final Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Null until the first createRawValidator call deserializes it; every instance then reuses
     * that one grammar.
     */
    private static Grammar schemaFragment;
    /**
     * A null value means serialization writes no ID attribute; unmarshalling sets this field
     * through the context's ID table in eatText0.
     */
    protected String _Id;
    /**
     * Serialization passes both child fields straight to the context without any null check here.
     */
    protected FormErrorPage _FormErrorPage;
    protected FormLoginPage _FormLoginPage;

    /**
     * The empty namespace and this local name are the pair the Unmarshaller compares against when
     * it matches the start and end tags.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "form-login-config";
    }

    /**
     * Shares the formLoginConfigClass cache with getPrimaryInterface, so whichever method runs
     * first loads the class and the other reuses it.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ((formLoginConfigClass == null) ? (formLoginConfigClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig")) : formLoginConfigClass);
    }

    public FormErrorPage getFormErrorPage() {
        return this._FormErrorPage;
    }

    public void setFormErrorPage(FormErrorPage value) {
        this._FormErrorPage = value;
    }

    public String getId() {
        return this._Id;
    }

    public void setId(String value) {
        this._Id = value;
    }

    public FormLoginPage getFormLoginPage() {
        return this._FormLoginPage;
    }

    public void setFormLoginPage(FormLoginPage value) {
        this._FormLoginPage = value;
    }

    /**
     * The returned handler writes parsed values into this instance's fields rather than into a new
     * object, so one instance should not be filled by two handlers at once.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * The context needs this phase order: all namespace URIs before endNamespaceDecls, all
     * attributes before endAttributes, then the child bodies. The children go login page first,
     * then error page, which is the order the Unmarshaller expects in states 4 and 5.
     */
    public void serializeElementBody(XMLSerializer context) throws SAXException {
        context.startElement("", "form-login-config");
        context.childAsURIs(((JAXBObject) this._FormLoginPage));
        context.childAsURIs(((JAXBObject) this._FormErrorPage));
        context.endNamespaceDecls();
        // The attribute is written only for a non-null ID; onID passes the object and its ID to
        // the context before the text is emitted.
        if (this._Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            }
            catch (Exception e) {
                // A conversion failure is handed to Util.handlePrintConversionException instead of
                // propagating from here directly.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) this._FormLoginPage));
        context.childAsAttributes(((JAXBObject) this._FormErrorPage));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) this._FormLoginPage));
        context.childAsElementBody(((JAXBObject) this._FormErrorPage));
        context.endElement();
    }

    /**
     * Contributes nothing; this element's only attribute is written inside the body methods.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    /**
     * Emits the same full element, start tag through end tag, as serializeElementBody, in the same
     * phase order.
     */
    public void serializeAttributeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "form-login-config");
        context.childAsURIs(((JAXBObject) this._FormLoginPage));
        context.childAsURIs(((JAXBObject) this._FormErrorPage));
        context.endNamespaceDecls();
        if (this._Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            }
            catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) this._FormLoginPage));
        context.childAsAttributes(((JAXBObject) this._FormErrorPage));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) this._FormLoginPage));
        context.childAsElementBody(((JAXBObject) this._FormErrorPage));
        context.endElement();
    }

    /**
     * Adds no URIs; the children's URIs are declared by childAsURIs inside the body methods.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    /**
     * Returns the same field as getId.
     */
    public String ____jaxb____getId() {
        return this._Id;
    }

    public Class getPrimaryInterface() {
        return ((formLoginConfigClass == null) ? (formLoginConfigClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig")) : formLoginConfigClass);
    }

    /**
     * The grammar is deserialized only while the static field is null; each call after that wraps
     * the shared grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message, so callers need no throws clause; the original exception is not attached as the
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Each cache stays null until its first lookup, and the first lookup fills it for every
     * instance.
     */
    static Class formLoginConfigClass;
    static Class formLoginPageImplClass;
    static Class formErrorPageImplClass;

    /**
     * The states advance in this order: 0 waits for the form-login-config start tag; 1 reads the
     * pushed attributes; 2 is inside the ID attribute; 3 has read its text; 4 waits for
     * form-login-page; 5 waits for form-error-page; 6 waits for the end tag; 7 is finished and
     * hands events back to the parent. A complete element with both children moves through 0, 1,
     * 4, 5, 6, 7.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume the machine at a chosen state instead of the one the base
         * constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * Returns the outer instance whose fields this handler fills.
         */
        public Object owner() {
            return FormLoginConfigImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or changes state and continues so that
         * the same event is matched again. A break out sends the event to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            String v;
             out:
            while (true) {
                switch (state) {
                    case  7: {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    case  5: {
                        // The == operator compares references, so this test matches only when the
                        // incoming strings are the same instances as these literals.
                        if (("form-error-page" == ___local)
                                && ("" == ___uri)) {
                            // The 6 passed here is the state this handler resumes in after the
                            // error-page child finishes, which is where it waits for its own end
                            // tag.
                            FormLoginConfigImpl.this._FormErrorPage = ((FormErrorPageImpl) spawnChildFromEnterElement(((formErrorPageImplClass == null) ? (formErrorPageImplClass = FormLoginConfigImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormErrorPageImpl")) : formErrorPageImplClass), 6, ___uri, ___local, ___qname, __atts));
                            return;
                        } else {
                            break out;
                        }
                    }
                    case  4: {
                        if (("form-login-page" == ___local)
                                && ("" == ___uri)) {
                            // The child is spawned with 5 as its resume state, so an error page
                            // must follow the login page. A different element in state 4 breaks
                            // out to the base class.
                            FormLoginConfigImpl.this._FormLoginPage = ((FormLoginPageImpl) spawnChildFromEnterElement(((formLoginPageImplClass == null) ? (formLoginPageImplClass = FormLoginConfigImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginPageImpl")) : formLoginPageImplClass), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        } else {
                            break out;
                        }
                    }
                    case  1: {
                        // In state 1, the arrival of any element ends the attribute phase: the ID
                        // attribute is consumed if present, then state 4 re-dispatches the same
                        // element so it can match form-login-page.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }
                    case  0: {
                        if (("form-login-config" == ___local)
                                && ("" == ___uri)) {
                            // The attributes pushed here are what getAttribute reads in state 1;
                            // leaveElement pops them in state 6, so the push and pop must stay
                            // paired.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        } else {
                            break out;
                        }
                    }
                    default: {
                        break out;
                    }
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Records the value in the context's ID table and stores what that call returns;
         * conversion failures go to handleParseConversionException instead of escaping.
         */
        private void eatText0(String value)
                throws SAXException {
            try {
                FormLoginConfigImpl.this._Id = context.addToIdTable(value);
            }
            catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * In state 1, an end tag that arrives before any child is first moved through the ID step
         * to state 4, where it falls through to the base class.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            String v;
             out:
            while (true) {
                switch (state) {
                    case  7: {
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    case  6: {
                        if (("form-login-config" == ___local)
                                && ("" == ___uri)) {
                            // Pops the attribute frame pushed in state 0 before state 7 hands
                            // control back to the parent.
                            context.popAttributes();
                            state = 7;
                            return;
                        } else {
                            break out;
                        }
                    }
                    case  1: {
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }
                    default: {
                        break out;
                    }
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * In state 1 the matching attribute opens state 2 to receive its text. Any other attribute
         * moves to state 4, and the loop then passes it to the base class through the default
         * case.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case  1: {
                        if (("" == ___local)
                                && ("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue;
                    }
                    case  7: {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    default: {
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                }
            }
        }

        /**
         * State 3 closes the ID attribute after its text was read and moves on to wait for
         * form-login-page.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            String v;
             out:
            while (true) {
                switch (state) {
                    case  7: {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    case  3: {
                        if (("" == ___local)
                                && ("" == ___uri)) {
                            state = 4;
                            return;
                        } else {
                            break out;
                        }
                    }
                    case  1: {
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }
                    default: {
                        break out;
                    }
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 2 the text is the ID value; in any state without a case the text is silently
         * dropped.
         */
        public void handleText(String value)
                throws SAXException {
            try {
                int attIdx;
                String v;
                while (true) {
                    switch (state) {
                        case  7: {
                            revertToParentFromText(value);
                            return;
                        }
                        case  2: {
                            eatText0(value);
                            state = 3;
                            return;
                        }
                        case  1: {
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        }
                        default: {
                            return;
                        }
                    }
                }
            }
            catch (RuntimeException e) {
                // A RuntimeException from any step above, including the state 1 ID conversion, is
                // reported through handleUnexpectedTextException together with the text value.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
