/*
 * Binds a param-name XML element to an object holding its text content and an optional ID, for
 * JAXB-style marshalling, unmarshalling and validation. The serialize methods write the element
 * from the `_Content` and `_Id` fields through an `XMLSerializer`. The inner `Unmarshaller` is a
 * state machine fed SAX events that fills the same two fields of its enclosing instance. Static
 * fields lazily cache the interface and version classes and the validation grammar, and these
 * caches are shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName;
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
 * Implementation object for one param-name element; its state is just the two string fields below.
 */
public class ParamNameImpl
  implements ParamName, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{
  /**
   * Element text, written and read as-is with no type conversion.
   */
  protected String _Content;
  /**
   * Optional ID; null means no ID attribute is written.
   */
  protected String _Id;
  
  public String ____jaxb_ri____getNamespaceURI() {
    return "";
  }
  
  /**
   * Local element name reported to the runtime, paired with the namespace returned above.
   */
  public String ____jaxb_ri____getLocalName() {
    return "param-name";
  }
  
  /**
   * Fills and reads the same `paramNameClass` cache as `getPrimaryInterface`, so the interface is
   * looked up by name at most once per successful load.
   */
  private static final Class PRIMARY_INTERFACE_CLASS() {
    return (ParamNameImpl.paramNameClass == null) ? (ParamNameImpl.paramNameClass = ParamNameImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName")) : ParamNameImpl.paramNameClass;
  }

  
  public String getContent() {
    return this._Content;
  }
  
  public void setContent(String value) {
    this._Content = value;
  }
  
  public String getId() {
    return this._Id;
  }
  
  public void setId(String value) {
    this._Id = value;
  }
  
  /**
   * Each call returns a fresh handler bound to this instance, so unmarshalling writes into this
   * object's fields.
   */
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new Unmarshaller(context);
  }
  
  /**
   * Writes the full element in the order the serializer needs: start tag, end of namespace
   * declarations, attributes, end of attributes, text, end tag. The ID goes through `context.onID`
   * so the serializer sees it, and conversion failures are handed to
   * `Util.handlePrintConversionException` instead of propagating.
   */
  public void serializeElementBody(XMLSerializer context) throws SAXException {
    context.startElement("", "param-name");
    context.endNamespaceDecls();
    
    if (this._Id != null) {
      context.startAttribute("", "");
      try {
        context.text(context.onID(this, this._Id));
      } catch (Exception ex) {
        Util.handlePrintConversionException(this, ex, context);
      } 
      context.endAttribute();
    } 
    context.endAttributes();
    
    try {
      context.text(this._Content);
    } catch (Exception ex) {
      Util.handlePrintConversionException(this, ex, context);
    } 
    context.endElement();
  }
  
  /**
   * Writes nothing, because the ID attribute is emitted inside the element body methods.
   */
  public void serializeAttributes(XMLSerializer context) throws SAXException {}
  
  /**
   * Produces the same event sequence as `serializeElementBody`.
   */
  public void serializeAttributeBody(XMLSerializer context) throws SAXException {
    context.startElement("", "param-name");
    context.endNamespaceDecls();
    
    if (this._Id != null) {
      context.startAttribute("", "");
      try {
        context.text(context.onID(this, this._Id));
      } catch (Exception ex) {
        Util.handlePrintConversionException(this, ex, context);
      } 
      context.endAttribute();
    } 
    context.endAttributes();
    
    try {
      context.text(this._Content);
    } catch (Exception ex) {
      Util.handlePrintConversionException(this, ex, context);
    } 
    context.endElement();
  }
  
  public void serializeURIs(XMLSerializer context) throws SAXException {}
  
  /**
   * Returns the same `_Id` as `getId`, for the runtime's ID handling.
   */
  public String ____jaxb____getId() {
    return this._Id;
  }
  
  public Class getPrimaryInterface() {
    return (ParamNameImpl.paramNameClass == null) ? (ParamNameImpl.paramNameClass = ParamNameImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName")) : ParamNameImpl.paramNameClass;
  }
  
  /**
   * `version` is resolved during class initialisation, so a missing version class makes loading
   * this class fail with `NoClassDefFoundError`; `schemaFragment` caches the grammar built by
   * `createRawValidator`.
   */
  public static final Class version = (ParamNameImpl.jaxbVersionClass == null) ? (ParamNameImpl.jaxbVersionClass = ParamNameImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : ParamNameImpl.jaxbVersionClass; private static Grammar schemaFragment; static Class jaxbVersionClass; static Class paramNameClass;
  
  public DocumentDeclaration createRawValidator() {
    // The grammar is deserialized on the first call only, and later calls reuse the cached
    // `Grammar`.
    if (schemaFragment == null)
      schemaFragment = SchemaDeserializer.deserialize("");
    return new REDocumentDeclaration(schemaFragment);
  }
  
  /**
   * Turns the checked `ClassNotFoundException` into an unchecked `NoClassDefFoundError`, so it can
   * be used in static initialisers.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
  
  // State machine driven by SAX events while unmarshalling a param-name element.
  public class Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
  {
    public Unmarshaller(UnmarshallingContext context) {
      super(context, "-------");
    }
    
    /**
     * Lets a caller resume the machine at a given state instead of the one set by the first
     * constructor.
     */
    protected Unmarshaller(UnmarshallingContext context, int starter) {
      this(context);
      this.state = starter;
    }
    
    public Object owner() {
      return ParamNameImpl.this;
    }
    
    /**
     * States: 0 before the start tag, 1 start tag seen, 2/3 inside the ID attribute, 4 waiting for
     * text, 5 text read, 6 element closed. Trace for `<param-name>abc</param-name>`: the start tag
     * moves 0 to 1, "abc" moves 1 to 4 to 5, and the end tag moves 5 to 6.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
      switch (this.state) {
        case 0:
          if (("param-name" == ___local) && ("" == ___uri)) {
            // The tag's attributes are pushed so that state 1 can look up and consume the ID
            // attribute from them.
            this.context.pushAttributes(__atts, true);
            this.state = 1; return;
          } 
          
          super.enterElement(___uri, ___local, ___qname, __atts); return;
        case 6:
          // State 6 means this element is finished, so the event belongs to the parent handler.
          revertToParentFromEnterElement(___uri, ___local, ___qname, __atts); return;
        // State 1 first consumes the ID attribute from the pushed attributes if one is there. It
        // then moves to state 4 and re-dispatches the same event, so that event is handled as if
        // the attribute phase were over.
        case 1:
          int idx;
          idx = this.context.getAttribute("", "");
          if (idx >= 0) {
            String value = this.context.eatAttribute(idx);
            eatText0(value);
            this.state = 4; enterElement(___uri, ___local, ___qname, __atts); return;
          } 
          this.state = 4; enterElement(___uri, ___local, ___qname, __atts); return;
      } 



      
      super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    /**
     * Registers the value in the context's ID table and stores the returned string, so `_Id` holds
     * what the table gives back. Failures go to `handleParseConversionException`.
     */
    private void eatText0(String value) throws SAXException {
      try {
        ParamNameImpl.this._Id = this.context.addToIdTable(value);
      } catch (Exception e) {
        handleParseConversionException(e);
      } 
    }
    
    /**
     * Only state 5 accepts the matching end tag. It pops the attributes pushed on entry, so the
     * push/pop pairs stay balanced. For an element with no text, state 4 is not handled here and
     * falls through to `super`.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
      switch (this.state) {
        case 5:
          if (("param-name" == ___local) && ("" == ___uri)) {
            this.context.popAttributes();
            this.state = 6; return;
          } 
          
          super.leaveElement(___uri, ___local, ___qname); return;
        case 6:
          revertToParentFromLeaveElement(___uri, ___local, ___qname); return;
        case 1:
          int idx;
          idx = this.context.getAttribute("", "");
          if (idx >= 0) {
            String value = this.context.eatAttribute(idx);
            eatText0(value);
            this.state = 4; leaveElement(___uri, ___local, ___qname); return;
          } 
          this.state = 4; leaveElement(___uri, ___local, ___qname); return;
      } 



      
      super.leaveElement(___uri, ___local, ___qname);
    }



    
    /**
     * A matching attribute in state 1 moves to state 2, where the next text is the ID value; any
     * other attribute skips to state 4 and is re-dispatched.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      switch (this.state) {
        case 1:
          if (("" == ___local) && ("" == ___uri)) {
            this.state = 2; return;
          } 
          
          this.state = 4; enterAttribute(___uri, ___local, ___qname); return;
        case 6:
          revertToParentFromEnterAttribute(___uri, ___local, ___qname); return;
      } 


      
      super.enterAttribute(___uri, ___local, ___qname);
    }



    
    /**
     * State 3 closes the ID attribute that was opened through states 2 and 3, moving on to state 4
     * for the content.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      switch (this.state) {
        case 3:
          if (("" == ___local) && ("" == ___uri)) {
            this.state = 4; return;
          } 
          
          super.leaveAttribute(___uri, ___local, ___qname); return;
        case 6:
          revertToParentFromLeaveAttribute(___uri, ___local, ___qname); return;
        case 1:
          int idx;
          idx = this.context.getAttribute("", "");
          if (idx >= 0) {
            String value = this.context.eatAttribute(idx);
            eatText0(value);
            this.state = 4; leaveAttribute(___uri, ___local, ___qname); return;
          } 
          this.state = 4; leaveAttribute(___uri, ___local, ___qname); return;
      } 



      
      super.leaveAttribute(___uri, ___local, ___qname);
    }



    
    /**
     * A `RuntimeException` is routed to `handleUnexpectedTextException`; text in states 0, 3 or 5
     * matches no case and is ignored.
     */
    public void handleText(String value) throws SAXException {
      try {
        switch (this.state) {
          case 4:
            eatText1(value);
            this.state = 5;
            return;
          
          case 2:
            eatText0(value);
            this.state = 3;
            return;
          
          case 6:
            revertToParentFromText(value);
            return;
          
          case 1:
            int idx = this.context.getAttribute("", "");
            if (idx >= 0) {
              String v = this.context.eatAttribute(idx);
              eatText0(v);
              this.state = 4;
              // Recursion goes only one level, because state 4 is handled directly on the repeated
              // call.
              handleText(value);
              return;
            } 
            this.state = 4;
            handleText(value);
            return;
        } 
        
      } catch (RuntimeException e) {
        handleUnexpectedTextException(value, e);
      } 
    }
    
    /**
     * Assigns the raw text to `_Content`; the assignment itself converts nothing, so the catch
     * only guards the pattern shared with `eatText0`.
     */
    private void eatText1(String value) throws SAXException {
      try {
        ParamNameImpl.this._Content = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      } 
    }
  }
}
