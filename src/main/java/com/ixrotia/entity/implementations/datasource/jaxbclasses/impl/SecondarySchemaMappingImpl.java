/*
 * Holds a secondary schema mapping and moves it to and from XML: the inherited schema-mapping
 * content plus a search order, a data source id, an optional auto-create flag and a foreign-keys
 * child. Writing goes through the serialize methods, which put this class's own attributes before
 * the inherited ones and follow the inherited body with a foreign-keys element whose parts are
 * delegated to the ForeignKeys object. Reading is done by the inner Unmarshaller, a state machine
 * fed SAX-style events by an UnmarshallingContext. It takes the three attributes first, then hands
 * over to the inherited SchemaMappingImpl handler, then expects foreign-keys wrapping a
 * foreign-key element parsed by ForeignKeysImpl. The fields are shared by the serializer and by
 * the unmarshaller's eatText helpers, which write through the enclosing instance.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds the secondary-mapping fields on top of SchemaMappingImpl, and every serialize and unmarshal
 * step runs the inherited part next to its own in a fixed order.
 */
public class SecondarySchemaMappingImpl extends SchemaMappingImpl implements SecondarySchemaMapping, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    // fields
    protected ForeignKeys _ForeignKeys;
    /**
     * Parsed from the search-order attribute as an arbitrary-size integer; it is always written
     * back on serialization.
     */
    protected BigInteger _SearchOrder;
    /**
     * Raw text of the data-source-id attribute, stored without whitespace processing.
     */
    protected String _DataSourceId;
    /**
     * Stays null when the auto-create attribute is absent, and that null is what makes the
     * serializer omit the attribute.
     */
    protected String _AutoCreate;
    
    // methods
    // properties
    public ForeignKeys getForeignKeys() { return _ForeignKeys; }
    public void setForeignKeys(ForeignKeys value) { _ForeignKeys = value; }
    public BigInteger getSearchOrder() { return _SearchOrder; }
    public void setSearchOrder(BigInteger value) { _SearchOrder = value; }
    public String getDataSourceId() { return _DataSourceId; }
    public void setDataSourceId(String value) { _DataSourceId = value; }
    /**
     * A missing attribute reads as "true", but the null is kept, so a round trip does not add an
     * explicit auto-create.
     */
    public String getAutoCreate() { if(_AutoCreate==null) { return "true"; } return _AutoCreate; }
    public void setAutoCreate(String value) { _AutoCreate = value; }
    // unmarshaller
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) { return new SecondarySchemaMappingImpl.Unmarshaller(context); }
    // serializer
    public void serializeBody(XMLSerializer context) throws SAXException {
        // The inherited body goes first so its content comes before foreign-keys, matching the
        // order the Unmarshaller expects when reading.
        super.serializeBody(context);
        // The serializer works in phases, namespace URIs, then attributes, then body, and the
        // ForeignKeys child is asked for its part in each phase between the matching calls.
        context.startElement("", "foreign-keys");
        // A null _ForeignKeys fails this test and then fails the inner check as well, so
        // serializing without foreign keys throws a SAXException.
        if(_ForeignKeys instanceof ForeignKeys) {
            context.childAsURIs((JAXBObject) _ForeignKeys, "ForeignKeys");
        } else {
            if(!(_ForeignKeys instanceof ForeignKeys)) {
                throw new SAXException("type mismatch error");
            }
            context.getNamespaceContext().declareNamespace("http://www.w3.org/2001/XMLSchema-instance",null,true);
            context.childAsURIs((JAXBObject) _ForeignKeys, "ForeignKeys");
        }
        // Closes the namespace phase; attributes can only be written after this call.
        context.endNamespaceDecls();
        if(_ForeignKeys instanceof ForeignKeys) {
            context.childAsAttributes((JAXBObject) _ForeignKeys, "ForeignKeys");
        } else {
            if(!(_ForeignKeys instanceof ForeignKeys)) {
                throw new SAXException("type mismatch error");
            }
            context.startAttribute("http://www.w3.org/2001/XMLSchema-instance","type");
            context.text(DatatypeConverter.printQName(new QName("","foreign-keys"),context.getNamespaceContext()),null);
            context.endAttribute();
            context.childAsAttributes((JAXBObject) _ForeignKeys, "ForeignKeys");
        }
        // After this call only child content may be written, so every attribute of foreign-keys
        // must already be out.
        context.endAttributes();
        if(_ForeignKeys instanceof ForeignKeys) {
            context.childAsBody((JAXBObject) _ForeignKeys, "ForeignKeys");
        } else {
            if(!(_ForeignKeys instanceof ForeignKeys)) {
                throw new SAXException("type mismatch error");
            }
            context.childAsBody((JAXBObject) _ForeignKeys, "ForeignKeys");
        }
        // Closes foreign-keys, which is the last thing written for this object's body.
        context.endElement();
    }
    /**
     * Own attributes are written before the inherited ones. search-order and data-source-id are
     * written even when their fields are null, while auto-create is skipped when null.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        // serialize local attributes
        context.startAttribute("","search-order");
        // A failure to turn the value into text is passed to Util.handlePrintConversionException
        // rather than thrown from here, so serialization can go on to the next attribute.
        try {
            context.text(DatatypeConverter.printInteger(_SearchOrder),"SearchOrder");
        } catch (Exception e) {
            
            Util.handlePrintConversionException(this,e,context);
        }
        context.endAttribute();
        context.startAttribute("","data-source-id");
        try {
            context.text(_DataSourceId,"DataSourceId");
        } catch (Exception e) {
            
            Util.handlePrintConversionException(this,e,context);
        }
        context.endAttribute();
        // Writing only non-null values keeps the "true" default implicit; getAutoCreate supplies
        // it when read.
        if(_AutoCreate!=null) {
            context.startAttribute("","auto-create");
            try {
                context.text(_AutoCreate,"AutoCreate");
            } catch (Exception e) {
                
                Util.handlePrintConversionException(this,e,context);
            }
            context.endAttribute();
        }
        // Inherited attributes come after this class's own, which matches the Unmarshaller taking
        // its three attributes before spawning the SchemaMappingImpl handler.
        super.serializeAttributes(context);
    }
    /**
     * Only the inherited namespace URIs are declared, because the attributes above are all
     * unqualified.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
        
        super.serializeURIs(context);
    }
    // interface
    public Class getPrimaryInterface() { return SecondarySchemaMapping.class; }
    // validator
    public DocumentDeclaration createRawValidator() {
        // The grammar is built once on first use and cached in a static field, so every instance
        // shares it afterwards.
        if(schemaFragment==null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Each call wraps the cached grammar in a new REDocumentDeclaration, so callers get a
        // separate validator state over one shared grammar.
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * Unused in this class; getPrimaryInterface returns the same class object.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() { return SecondarySchemaMapping.class; }
    
    /**
     * Shared by all instances and filled lazily by createRawValidator; two threads calling it at
     * the same moment may each build a grammar.
     */
    private static Grammar schemaFragment;
    /**
     * Refers to JAXBVersion as a class literal.
     */
    public static final Class version = (JAXBVersion.class);
    // state machine driven by the SAX events of the unmarshalling context
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        
        /**
         * Starts in state 0, the state that waits for the search-order attribute.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context,"-----------------");
        }
        /**
         * Lets the handler be started part way through the state machine, skipping the states
         * below startState.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }
        /**
         * Tells the base handler which object this handler fills, here the enclosing
         * SecondarySchemaMappingImpl.
         */
        public Object owner() { return SecondarySchemaMappingImpl.this; }
        /**
         * States 0, 3 and 6 may find their attribute still waiting in the context's attribute set.
         * Each event method copies the same blocks, so those attributes are used up on whatever
         * event comes first and the loop then goes on to the next state.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            int $_ai;
            // The loop allows one event to pass through several states: a case that sets state and
            // continues is checked again against the same event.
            while(true) {
                switch(state) {
                    // Example: with search-order="5" data-source-id="ds" and no auto-create, the
                    // first child start tag moves through states 0, 3, 6 and 9 in a single call,
                    // storing 5 and "ds" on the way.
                    case 0 :
                        $_ai = context.getAttribute("","search-order");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        break;
                    // The literals compared with == are interned, so these tests match only when
                    // the context passes interned name strings.
                    case 3 :
                        $_ai = context.getAttribute("","data-source-id");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText2(v);
                            state = 6;
                            continue;
                        }
                        break;
                    // auto-create is optional, so its absence moves straight to state 9 instead of
                    // breaking out to the base handler.
                    case 6 :
                        $_ai = context.getAttribute("","auto-create");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText3(v);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    // Both branches spawn the inherited SchemaMappingImpl handler. The event is
                    // handed to it, and control comes back in state 10 once that handler reverts
                    // to this one.
                    case 9 :
                        if(("config-properties" == ___local)&&("" == ___uri)) {
                            spawnHandlerFromEnterElement(((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context),10,___uri,___local,___qname,__atts);
                            return;
                        }
                        spawnHandlerFromEnterElement(((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context),10,___uri,___local,___qname,__atts);
                        return;
                    // After the inherited content, only a foreign-keys element is accepted. Its
                    // attributes are pushed so that an xsi:type on it can be found in state 11.
                    case 10 :
                        if(("foreign-keys" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 11;
                            return;
                        }
                        break;
                    // Inside foreign-keys, a foreign-key element starts a ForeignKeysImpl child
                    // that receives this event. The child is stored at once, and control returns
                    // in state 12.
                    case 11 :
                        if(("foreign-key" == ___local)&&("" == ___uri)) {
                            _ForeignKeys = ((ForeignKeysImpl)spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeysImpl.class),12,___uri,___local,___qname,__atts));
                            return;
                        }
                        // If the pushed attributes still hold an xsi:type, it is used up and the
                        // event is dispatched again to the current handler, which is how the
                        // element is handled after the type attribute.
                        $_ai = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance","type");
                        if($_ai>=0) {
                            context.consumeAttribute($_ai);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Everything for this object has been read, so any further event goes back to
                    // the parent handler.
                    case 13 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    // Reached after an xsi:type attribute arrives as its own events through states
                    // 14 and 15. Only the foreign-key child is accepted here.
                    case 16 :
                        if(("foreign-key" == ___local)&&("" == ___uri)) {
                            _ForeignKeys = ((ForeignKeysImpl)spawnChildFromEnterElement((com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeysImpl.class),12,___uri,___local,___qname,__atts));
                            return;
                        }
                        break;
                }
                // States with no match, and cases that break, pass the event to the base handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }
        /**
         * Closing tags move through the same attribute states as enterElement, so a mapping with
         * no child content still takes its attributes before reverting.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            int $_ai;
            while(true) {
                switch(state) {
                    case 0 :
                        $_ai = context.getAttribute("","search-order");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        break;
                    case 3 :
                        $_ai = context.getAttribute("","data-source-id");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText2(v);
                            state = 6;
                            continue;
                        }
                        break;
                    case 6 :
                        $_ai = context.getAttribute("","auto-create");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText3(v);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case 9 :
                        // Even a closing tag is handed to the inherited handler first, so
                        // SchemaMappingImpl sees the end of an element that has no inherited
                        // content.
                        spawnHandlerFromLeaveElement((((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context)),10,___uri,___local,___qname);
                        return;
                    case 11 :
                        $_ai = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance","type");
                        if($_ai>=0) {
                            context.consumeAttribute($_ai);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Only the end of foreign-keys finishes the child part. Popping here balances
                    // the push made in state 10.
                    case 12 :
                        if(("foreign-keys" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 13;
                            return;
                        }
                        break;
                    case 13 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        /**
         * These states handle attributes that arrive as separate events: enter moves to a text
         * state, handleText stores the value, and leaveAttribute moves on.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            while(true) {
                switch(state) {
                    case 0 :
                        // search-order runs 0 to 1 to 2 to 3, data-source-id runs 3 to 4 to 5 to
                        // 6, and auto-create runs 6 to 7 to 8 to 9.
                        if(("search-order" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        break;
                    case 3 :
                        if(("data-source-id" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case 6 :
                        if(("auto-create" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return;
                        }
                        // Any other attribute at this point means auto-create is missing, so the
                        // attribute is checked again in state 9 and handed to the inherited
                        // handler.
                        state = 9;
                        continue;
                    case 9 :
                        spawnHandlerFromEnterAttribute((((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context)),10,___uri,___local,___qname);
                        return;
                    case 11 :
                        // An xsi:type on foreign-keys arriving as an event moves to state 14, and
                        // its text in state 14 is dropped rather than stored.
                        if(("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 14;
                            return;
                        }
                        break;
                    case 13 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        /**
         * Closes attributes opened in enterAttribute. Each closing state accepts only the name of
         * the attribute it opened.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            int $_ai;
            while(true) {
                switch(state) {
                    case 0 :
                        $_ai = context.getAttribute("","search-order");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        break;
                    // Reached after handleText stored the search-order value in state 1.
                    case 2 :
                        if(("search-order" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case 3 :
                        $_ai = context.getAttribute("","data-source-id");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText2(v);
                            state = 6;
                            continue;
                        }
                        break;
                    case 5 :
                        if(("data-source-id" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case 6 :
                        $_ai = context.getAttribute("","auto-create");
                        if($_ai>=0) {
                            String v = context.eatAttribute($_ai);
                            eatText3(v);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case 9 :
                        spawnHandlerFromLeaveAttribute((((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context)),10,___uri,___local,___qname);
                        return;
                    case 11 :
                        $_ai = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance","type");
                        if($_ai>=0) {
                            context.consumeAttribute($_ai);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Closing auto-create ends the attribute part, and the next event spawns the
                    // inherited handler from state 9.
                    case 8 :
                        if(("auto-create" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return;
                        }
                        break;
                    case 13 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    // The end of xsi:type moves to state 16, where only a foreign-key child start
                    // tag is accepted.
                    case 15 :
                        if(("type" == ___local)&&("http://www.w3.org/2001/XMLSchema-instance" == ___uri)) {
                            state = 16;
                            return;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        /**
         * In states 1, 4 and 7 the text is the value of the open attribute. In states with no use
         * for text, the default case drops it without error.
         */
        public void handleText(String value) throws SAXException {
            try {
                int $_ai;
                while(true) {
                    switch(state) {
                        case 0 :
                            $_ai = context.getAttribute("","search-order");
                            if($_ai>=0) {
                                String v = context.eatAttribute($_ai);
                                eatText1(v);
                                state = 3;
                                continue;
                            }
                            return;
                        case 1 :
                            eatText1(value);
                            state = 2;
                            return;
                        case 3 :
                            $_ai = context.getAttribute("","data-source-id");
                            if($_ai>=0) {
                                String v = context.eatAttribute($_ai);
                                eatText2(v);
                                state = 6;
                                continue;
                            }
                            return;
                        case 4 :
                            eatText2(value);
                            state = 5;
                            return;
                        case 6 :
                            $_ai = context.getAttribute("","auto-create");
                            if($_ai>=0) {
                                String v = context.eatAttribute($_ai);
                                eatText3(v);
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case 7 :
                            eatText3(value);
                            state = 8;
                            return;
                        case 9 :
                            spawnHandlerFromText((((SchemaMappingImpl) SecondarySchemaMappingImpl.this).new Unmarshaller(context)),10,value);
                            return;
                        case 11 :
                            $_ai = context.getAttribute("http://www.w3.org/2001/XMLSchema-instance","type");
                            if($_ai>=0) {
                                context.consumeAttribute($_ai);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        case 13 :
                            revertToParentFromText(value);
                            return;
                        case 14 :
                            state = 15;
                            return;
                        // Text arriving in states 10, 12, 15 and 16 is ignored here.
                        default :
                            return;
                    }
                }
            } catch(RuntimeException e) {
                // Runtime failures while handling text, such as failed conversions, go to
                // handleUnexpectedTextException instead of escaping from the event call.
                handleUnexpectedTextException(value, e);
            }
        }
        /**
         * Whitespace is collapsed before parsing, so " 42 " becomes "42" and then BigInteger 42. A
         * value that is not an integer goes to handleParseConversionException.
         */
        private void eatText1(String value)throws SAXException {
            try {
                SecondarySchemaMappingImpl.this._SearchOrder = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch(Exception e) {
                handleParseConversionException(e);
            }
        }
        /**
         * The data-source-id text is stored exactly as given, with no whitespace collapsing.
         */
        private void eatText2(String value)throws SAXException {
            try {
                SecondarySchemaMappingImpl.this._DataSourceId = value;
            } catch(Exception e) {
                handleParseConversionException(e);
            }
        }
        /**
         * Any string is accepted for auto-create; no boolean parsing is done, so getAutoCreate
         * returns the text unchanged.
         */
        private void eatText3(String value)throws SAXException {
            try {
                SecondarySchemaMappingImpl.this._AutoCreate = value;
            } catch(Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
