/*
 * Keeps an ordered list of listening-context strings and converts it to and from XML, one
 * unqualified listening-context element per entry. serializeBody writes the list out. The inner
 * Unmarshaller, a state machine driven by element, attribute and text events, rebuilds the list.
 * The list object is shared by the getter, the serializer and the Unmarshaller, which appends to
 * its enclosing instance's list. So entries added by a caller or by parsing appear in later
 * serialization.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListeningContextsTypeImpl
  implements ListeningContextsType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
  /**
   * Holds the entries in document order. Serialization casts each entry to String, so an entry of
   * another type only fails when it is written.
   */
  protected ListImpl _ListeningContext = new ListImpl(new ArrayList());
  /**
   * When this initializer runs, jAXBVersionClass is still null, so the class is loaded by name and
   * cached in that field.
   */
  public static final Class version = ListeningContextsTypeImpl.jAXBVersionClass == null ? (ListeningContextsTypeImpl.jAXBVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion")) : ListeningContextsTypeImpl.jAXBVersionClass;
  private static Grammar schemaFragment;
  static Class jAXBVersionClass;
  static Class listeningContextsTypeClass;
  /**
   * Loads the interface class by name on first use and caches it in listeningContextsTypeClass,
   * just as getPrimaryInterface does.
   */
  private static final Class PRIMARY_INTERFACE_CLASS() { return listeningContextsTypeClass == null ? (listeningContextsTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType")) : listeningContextsTypeClass; }
 
  /**
   * Returns the live list rather than a copy, so callers edit the object's contents directly.
   */
  public List getListeningContext() { return this._ListeningContext; }
 
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) { return new Unmarshaller(context); }
 
  /**
   * idx1 advances only inside get(idx1++). The increment happens before get, the cast or text can
   * throw, so a failing entry still moves the loop on. Two entries give two elements, and an empty
   * list writes nothing.
   */
  public void serializeBody(XMLSerializer context) throws SAXException { int idx1 = 0; int len1 = this._ListeningContext.size();
    while (idx1 != len1) {
      context.startElement("", "listening-context");
      int idx_0 = idx1;
      try { idx_0++; } catch (Exception e) { Util.handlePrintConversionException(this, e, context);
      }
      // The start tag is closed with no namespace declarations and no attributes before the
      // entry's text is written.
      context.endNamespaceDecls();
      int idx_1 = idx1;
      try { idx_1++; } catch (Exception e) { Util.handlePrintConversionException(this, e, context);
      }
      context.endAttributes();
      try { context.text((String)this._ListeningContext.get(idx1++), "ListeningContext"); } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
  }

  /**
   * Entries carry no attributes, so the loop only steps idx1 up to len1 and emits nothing.
   */
  public void serializeAttributes(XMLSerializer context) throws SAXException { int idx1 = 0; int len1 = this._ListeningContext.size();
    while (idx1 != len1)
      try { idx1++; } catch (Exception e) { Util.handlePrintConversionException(this, e, context);
      } 
  }

  /**
   * Entries declare no namespace URIs, so this loop also only counts through the list.
   */
  public void serializeURIs(XMLSerializer context) throws SAXException { int idx1 = 0; int len1 = this._ListeningContext.size();
    while (idx1 != len1)
      try { idx1++; } catch (Exception e) { Util.handlePrintConversionException(this, e, context);
      } 
  }

  public Class getPrimaryInterface() { return listeningContextsTypeClass == null ? (listeningContextsTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType")) : listeningContextsTypeClass; }
 
  /**
   * The grammar is built on the first call, cached in schemaFragment and reused by each later
   * validator.
   */
  public DocumentDeclaration createRawValidator() { if (schemaFragment == null) schemaFragment = SchemaDeserializer.deserialize(""); return new REDocumentDeclaration(schemaFragment);
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError with the same message, so callers need
   * no checked-exception handling.
   */
  static Class classForName(String className) {
    try { return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage()); } 
  }

  public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    public Unmarshaller(UnmarshallingContext context) { super(context, "----"); }

    /**
     * Lets a handler start from a given state instead of the one set by the public constructor.
     */
    protected Unmarshaller(UnmarshallingContext context, int state) { this(context);
      this.state = state; }

    public Object owner() {
      return ListeningContextsTypeImpl.this; } public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException { int last_start = 0;
 
      // In state 0 or 3, an unqualified listening-context start pushes its attributes and moves to
      // state 1, which awaits text. In state 3 any other element belongs to the parent, and
      // control returns to it.
      switch (this.state) {
        case 0:
          if (("listening-context" == ___local) && ("" == ___uri)) { last_start = 1; this.context.pushAttributes(__atts, true); this.state = last_start; return; } 
          break;
        case 3:
          if (("listening-context" == ___local) && ("" == ___uri)) { last_start = 1; this.context.pushAttributes(__atts, true); this.state = last_start; return; } 
          revertToParentFromEnterElement(___uri, ___local, ___qname, __atts); return;
      }
      super.enterElement(___uri, ___local, ___qname, __atts); }
 
    public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException { int del = 0;
 
      // In state 2, the matching end tag pops the attributes pushed at its start and moves to
      // state 3, where another entry or the parent's content may follow.
      switch (this.state) {
        case 2:
          if (("listening-context" == ___local) && ("" == ___uri)) { del = 3; this.context.popAttributes(); this.state = del; return; } 
          break;
        case 3:
          revertToParentFromLeaveElement(___uri, ___local, ___qname); return;
      }
      super.leaveElement(___uri, ___local, ___qname); }
 
    /**
     * Attributes seen in state 3 belong to the parent, so they are handed back the same way.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException { switch (this.state) {
        case 3:
          revertToParentFromEnterAttribute(___uri, ___local, ___qname); return; }
      super.enterAttribute(___uri, ___local, ___qname); }
 
    public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException { switch (this.state) {
        case 3:
          revertToParentFromLeaveAttribute(___uri, ___local, ___qname); return; }
      super.leaveAttribute(___uri, ___local, ___qname); }
 
    public void handleText(String value) throws SAXException {
      try { int del = 0;
        // Text in state 1 is stored and moves to state 2. For example, elements holding "a" then
        // "b" go through states 1, 2, 3, 1, 2, 3 and leave the list as [a, b].
        switch (this.state) {
        case 1:
          eatText1(value); del = 2; this.state = del; break;
        case 3:
          revertToParentFromText(value);
        }
      }
      catch (RuntimeException e) {
        // A RuntimeException raised while handling text goes to handleUnexpectedTextException
        // along with the text.
        handleUnexpectedTextException(value, e); } }
 
    private void eatText1(String value) throws SAXException {
      // Appends to the enclosing object's list. Any failure goes to
      // handleParseConversionException.
      try { ListeningContextsTypeImpl.this._ListeningContext.add(value); } catch (Exception e) {
        handleParseConversionException(e);
      }
    }
  }
}
