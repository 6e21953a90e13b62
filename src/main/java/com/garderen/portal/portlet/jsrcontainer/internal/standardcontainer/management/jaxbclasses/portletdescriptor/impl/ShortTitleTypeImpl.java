/*
 * Holds a single string and converts it to and from XML text. The inner Unmarshaller copies the
 * first text event into _Value and, from then on, passes every further element, attribute or text
 * event back to its parent handler. The serialize methods write that same string back as element
 * body or attribute text. Validation wraps a grammar that is built once and kept in a static
 * field. The primary interface class and the version class are looked up by name through loadClass
 * on first use and then cached in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType;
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

/** Implementation of <code>public interface ShortTitleType {@link com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType ShortTitleType}</code>. */
public class ShortTitleTypeImpl implements ShortTitleType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

  /**
   * Returns whatever setValue or the unmarshaller's first text event last stored, and null until
   * either has run.
   */
  public String getValue() {
    return _Value;
  }

  /**
   * Replaces the value outright; later serialization writes this exact string as text.
   */
  public void setValue(final String newValue) {
    _Value = newValue;
  }

  //**********************************************************************************************************************************************************
  // JAXBObject implementation
  //**********************************************************************************************************************************************************

  // version
  public static final Class version = ShortTitleTypeImpl.jaxbVersionClass == null? (ShortTitleTypeImpl.jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : ShortTitleTypeImpl.jaxbVersionClass;

  // Encapsulated Fields
  protected String _Value;

  /** Returns the <code>"primary interface"</code> class. */
  private static final Class PRIMARY_INTERFACE_CLASS() {
    // Shares the shortTitleTypeClass cache with getPrimaryInterface, so whichever runs first
    // performs the Class.forName lookup and the other reuses its result.
    return ShortTitleTypeImpl.shortTitleTypeClass == null? (ShortTitleTypeImpl.shortTitleTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType")) : ShortTitleTypeImpl.shortTitleTypeClass;
  }

  //**********************************************************************************************************************************************************
  // UnmarshallableObject implementation
  //**********************************************************************************************************************************************************


  public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
    // Each call builds a fresh handler tied to this instance, so the text it reads lands in this
    // object's _Value.
    return new Unmarshaller(context);
  }

  /**
   * State machine over parse events: state 0 waits for the text, and state 1 means the text has
   * been taken and the value is complete.
   */
  public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    public Unmarshaller(final UnmarshallingContext context) {
      super(context, "--");
    }

    /**
     * Lets a caller resume at a chosen state, for example 1 when the text was already consumed;
     * this(context) runs first so the base setup is done before state is overwritten.
     */
    protected Unmarshaller(final UnmarshallingContext context, final int startState) {
      this(context);
      state = startState;
    }

    /**
     * The object being filled is the enclosing instance, not this handler.
     */
    public Object owner() {
      return ShortTitleTypeImpl.this;
    }

    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
        throws SAXException {
      // In state 1 the value is finished, so a following start tag is handed up through
      // revertToParentFromEnterElement; in any other state the base class handles it.
      switch (state) {
        case 1:
          revertToParentFromEnterElement(___uri,___local,___qname,__atts);
          return;
      }

      super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(final String ___uri, final String ___local, final String ___qname) throws SAXException {
      // Same rule for end tags: once the text is taken, the closing tag is passed to the parent.
      switch (state) {
        case 1:
          revertToParentFromLeaveElement(___uri,___local,___qname);
          return;
      }

      super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
      // Attribute events that arrive after the text are likewise returned to the parent; before
      // that they reach the base class.
      switch (state) {
        case 1:
          revertToParentFromEnterAttribute(___uri,___local,___qname);
          return;
      }

      super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
      // Mirrors enterAttribute, so attribute start and end events are always routed the same way
      // for a given state.
      switch (state) {
        case 1:
          revertToParentFromLeaveAttribute(___uri,___local,___qname);
          return;
      }

      super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(final String value) throws SAXException {
      try {
        // Worked case: text "Weather" arrives in state 0, is stored in _Value, and state becomes
        // 1; a second text event then finds state 1 and is passed to the parent unchanged.
        switch (state) {
          case 0:
            eatText0(value);
            // Advancing only after the store means later events go to the parent and do not
            // overwrite _Value.
            state = 1;
            break;
          case 1:
            revertToParentFromText(value);
            return;
        }
      } catch (RuntimeException e) {
        // A RuntimeException from either branch is reported together with the text that caused it,
        // so it does not escape the SAX callback raw.
        handleUnexpectedTextException(value, e);
      }
    }

    /**
     * Writes straight into the enclosing object's field; any exception is routed to
     * handleParseConversionException.
     */
    private void eatText0(final java.lang.String value) throws SAXException {
        try {
          ShortTitleTypeImpl.this._Value = value;
        } catch (Exception e) {
          handleParseConversionException(e);
        }
    }
  }

  //**********************************************************************************************************************************************************
  // XMLSerializable implementation
  //**********************************************************************************************************************************************************

  public void serializeElementBody(final XMLSerializer context) throws SAXException {
    // The element body is just the raw string, with no added markup.
    try {
      context.text(_Value);
    } catch (Exception e) {
      // Conversion failures are reported through Util along with this object and the serializer
      // context.
      Util.handlePrintConversionException(this, e, context);
    }
  }

  /**
   * Writes no attributes; the value travels only as text.
   */
  public void serializeAttributes(final XMLSerializer context) throws SAXException {
  }

  /**
   * Produces the same text as the element body, for when the value is written inside an attribute.
   */
  public void serializeAttributeBody(final XMLSerializer context) throws SAXException {
    try {
      context.text(_Value);
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, context);
    }
  }

  /**
   * Declares no namespace URIs to the serializer.
   */
  public void serializeURIs(final XMLSerializer context) throws SAXException {
  }

  public Class getPrimaryInterface() {
    // Lazily loads and caches the interface class in the same field that PRIMARY_INTERFACE_CLASS
    // uses.
    return ShortTitleTypeImpl.shortTitleTypeClass == null? (ShortTitleTypeImpl.shortTitleTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType")) : ShortTitleTypeImpl.shortTitleTypeClass;
  }

  //**********************************************************************************************************************************************************
  // ValidatableObject implementation
  //**********************************************************************************************************************************************************

  private static Grammar schemaFragment;

  public DocumentDeclaration createRawValidator() {
    // The grammar is deserialized only on the first call and is then shared by every instance
    // through the static field.
    if (schemaFragment == null) {
      schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("")
        ;
    }
    // Each call returns a new declaration object wrapping the shared grammar.
    return new REDocumentDeclaration(schemaFragment);
  }

  /**
   * Also runs while the static field version is initialized, so if the version class cannot be
   * found, initializing this class fails.
   */
  static java.lang.Class loadClass(final java.lang.String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error, so callers such as static field initializers
      // need no throws clause; the original message is kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // class objects

  static java.lang.Class jaxbVersionClass;
  /**
   * Filled on first lookup; null means the class has not been loaded yet.
   */
  static java.lang.Class shortTitleTypeClass;
}
