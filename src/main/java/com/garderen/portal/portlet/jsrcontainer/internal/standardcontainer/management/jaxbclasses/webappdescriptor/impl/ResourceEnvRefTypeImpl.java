/*
 * Maps one XML element to an object with a text body and an optional identifier attribute, in both
 * directions. Writing goes through serializeElementBody, which emits the identifier attribute and
 * the text into an XMLSerializer. Reading goes through the inner Unmarshaller: a state machine
 * driven by SAX-style events that fills _Id and _Content in order, then hands control back to its
 * parent handler. Static fields lazily cache the interface class and the validation grammar, which
 * createRawValidator wraps for validation.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType;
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
 * Implementation of <CODE>resource-env-ref-type</CODE> element.
 */
public class ResourceEnvRefTypeImpl implements
    com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType, JAXBObject,
    RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject,
    ValidatableObject {

  /**
   * Element text, filled by eatText1 or setContent; serialization writes it whether or not it is
   * null.
   */
  protected String _Content;
  /**
   * Identifier attribute value, filled by eatText0 through the id table; when null the attribute
   * is left out of the output.
   */
  protected String _Id;

  public String ____jaxb_ri____getNamespaceURI() {
    return "" /*we use this just as a place holder*/;
  }

  public String ____jaxb_ri____getLocalName() {
    return "resource-env-ref-type";
  }

  /**
   * Loads the interface class on the first call and reuses the cached static
   * resourceEnvRefTypeClass afterwards, in the same way as getPrimaryInterface.
   */
  private static final Class PRIMARY_INTERFACE_CLASS() {
    return resourceEnvRefTypeClass == null ? (resourceEnvRefTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType"))
        : resourceEnvRefTypeClass;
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

  public UnmarshallingEventHandler createUnmarshaller(
      UnmarshallingContext context) {
    return new Unmarshaller(context);
  }

  /**
   * The serializer calls must run in this order: start element, end namespace declarations,
   * attributes, end attributes, text body, end element.
   */
  public void serializeElementBody(XMLSerializer context)
      throws SAXException {
    context.startElement("", "resource-env-ref-type");

    context.endNamespaceDecls();
    if (_Id != null) {
      //start an attribute ':id'
      context.startAttribute("", "");
      //start content for an attribute ':id'
      try {
        // The object and its id go through onID, and the string it returns is what gets written as
        // the attribute text.
        context.text(context.onID(this, _Id));
      } catch (Exception e) {
        // A conversion failure is handed to Util.handlePrintConversionException instead of
        // escaping this try block, so the serializer's error handling decides what happens next.
        Util.handlePrintConversionException(this, e, context);
      }
      context.endAttribute();
    }

    context.endAttributes();

    //start body for an element

    try {
      context.text(_Content);
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, context);
    }

    context.endElement();
  }

  /**
   * Empty because this type writes its only attribute inside the element body.
   */
  public void serializeAttributes(XMLSerializer context)
      throws SAXException {
  }

  /**
   * Emits the same complete element, with its attribute and text, as serializeElementBody.
   */
  public void serializeAttributeBody(XMLSerializer context)
      throws SAXException {
    context.startElement("", "resource-env-ref-type");

    context.endNamespaceDecls();
    if (_Id != null) {
      //start an attribute ':id'
      context.startAttribute("", "");
      //start content for an attribute ':id'
      try {
        context.text(context.onID(this, _Id));
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }
      context.endAttribute();
    }

    context.endAttributes();

    //start body for an element

    try {
      context.text(_Content);
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, context);
    }

    context.endElement();
  }

  public void serializeURIs(XMLSerializer context)
      throws SAXException {
  }

  public String ____jaxb____getId() {
    return _Id;
  }

  public Class getPrimaryInterface() {
    return resourceEnvRefTypeClass == null ? (resourceEnvRefTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType"))
        : resourceEnvRefTypeClass;
  }

  /**
   * The grammar is deserialized only once into the static schemaFragment, but each call returns a
   * new REDocumentDeclaration around it.
   */
  public DocumentDeclaration createRawValidator() {
    if (schemaFragment == null) {
      schemaFragment = SchemaDeserializer.deserialize(
          "");
    }
    return new REDocumentDeclaration(schemaFragment);
  }

  private static Grammar schemaFragment;
  static Class jaxbVersionClass;
  static Class resourceEnvRefTypeClass;

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be
   * used in static field initializers.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Set when the class is initialized; if the version class cannot be loaded, the
   * NoClassDefFoundError from loadClass makes that initialization fail.
   */
  public static final Class version = jaxbVersionClass == null ? (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"))
      : jaxbVersionClass;

  /**
   * States: 0 waits for the start tag, 1 looks for the identifier attribute, 2 and 3 are inside
   * that attribute, 4 waits for text, 5 waits for the end tag, and 6 means done.
   */
  public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public Unmarshaller(UnmarshallingContext context) {
      super(context, "-------");
    }

    /**
     * Lets a caller resume parsing at a given state instead of state 0.
     */
    protected Unmarshaller(UnmarshallingContext context, int startState) {
      this(context);
      state = startState;
    }

    public Object owner() {
      return ResourceEnvRefTypeImpl.this;
    }

    public void enterElement(String ___uri, String ___local, String ___qname,
        Attributes __atts) throws SAXException {
      // After a state change, continue runs the same event again in the new state; break passes
      // the event to the superclass handler.
      do {
        switch (state) {
          case 6:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
          case 1:
            // State 1 never consumes the event itself. It pulls the identifier from the pushed
            // attributes if one is present, moves to state 4 and loops, so the same start tag is
            // then handled as content.
            int idx_1 = context.getAttribute(
                "", "");
            if (idx_1 >= 0) {
              final String vColId = context.eatAttribute(idx_1);
              eatText0(vColId);
              state = 4;
              continue;
            }
            state = 4;
            continue;
          case 0:
            // These are reference comparisons, so they match only when the caller passes the same
            // String instances as these literals, for example interned names.
            if (("resource-env-ref-type" == ___local)
                && ("" == ___uri)) {
              // The pushed attributes are what getAttribute and eatAttribute read in state 1;
              // leaveElement pops them in state 5.
              context.pushAttributes(__atts, true);
              state = 1;
              return;
            }
            break;
        }
        break;
      } while (true);
      super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Stores the value through context.addToIdTable rather than assigning it directly, so the
     * context records the identifier.
     */
    private void eatText0(final String value) throws SAXException {
      try {
        //use this object itself
        _Id = context.addToIdTable(value);
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException {
      do {
        switch (state) {
          case 6:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
          case 1:
            int idx_1 = context.getAttribute(
                "", "");
            if (idx_1 >= 0) {
              final String vColId = context.eatAttribute(idx_1);
              eatText0(vColId);
              state = 4;
              continue;
            }
            state = 4;
            continue;
          case 5:
            if (("resource-env-ref-type" == ___local)
                && ("" == ___uri)) {
              // Matches the pushAttributes call made when the start tag was accepted.
              context.popAttributes();
              // From state 6, every later event type is sent back to the parent handler.
              state = 6;
              return;
            }
            break;
        }
        break;
      } while (true);
      super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
      do {
        switch (state) {
          case 6:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
          case 1:
            // A matching attribute start moves to state 2, so the next text event becomes the
            // identifier; any other attribute skips to state 4 and the event is handled again.
            if (("" == ___local)
                && ("" == ___uri)) {
              state = 2;
              return;
            }
            state = 4;
            continue;
          default:
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
      } while (true);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
      do {
        switch (state) {
          case 6:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
          case 1:
            int idx_1 = context.getAttribute(
                "", "");
            if (idx_1 >= 0) {
              final String vColId = context.eatAttribute(idx_1);
              eatText0(vColId);
              state = 4;
              continue;
            }
            state = 4;
            continue;
          // Closing the identifier attribute leads to state 4, ready for the element text.
          case 3:
            if (("" == ___local)
                && ("" == ___uri)) {
              state = 4;
              return;
            }
            break;
        }
        break;
      } while (true);
      super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Only states 2 and 4 consume text. In any other state not listed, including 5, the loop ends
     * and this method does nothing more.
     */
    public void handleText(final String value) throws SAXException {
      try {
        do {
          switch (state) {
            case 6:
              revertToParentFromText(value);
              return;
            case 1:
              int idx_1 = context.getAttribute(
                  "", "");
              if (idx_1 >= 0) {
                final String vColId = context.eatAttribute(idx_1);
                eatText0(vColId);
                state = 4;
                continue;
              }
              state = 4;
              continue;
            case 2:
              eatText0(value);
              state = 3;
              return;
            case 4:
              eatText1(value);
              state = 5;
              return;
          }
          break;
        } while (true);
            } catch (RuntimeException e) {
                // Any RuntimeException raised while handling the text, including one from eatText0
                // or eatText1, ends up here together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
    }

    /**
     * One text event in state 4 becomes the whole content, and the move to state 5 means no later
     * text replaces it.
     */
    private void eatText1(final String value) throws SAXException {
      try {
        _Content = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }
  }
}
