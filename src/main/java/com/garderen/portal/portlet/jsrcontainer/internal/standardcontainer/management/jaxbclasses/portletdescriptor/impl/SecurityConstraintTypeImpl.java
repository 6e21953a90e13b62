/*
 * Holds one security constraint from a portlet descriptor: a list of display names, one portlet
 * collection, one user-data constraint and an optional id. Writing goes through serializeURIs,
 * serializeAttributes and serializeElementBody, which emit the children in the fixed order display
 * names, portlet collection, user-data constraint; each child writes its own namespaces,
 * attributes and body through the shared XMLSerializer. Reading goes through createUnmarshaller,
 * whose inner Unmarshaller is a state machine driven by element, attribute and text events. It
 * fills the fields of the enclosing object and hands nested elements to child handlers, then
 * returns control to its parent. Class objects for related types are looked up by name on first
 * use and cached in static fields that all methods share.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletCollectionType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserDataConstraintType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the SecurityConstraintType interface plus the binding-runtime contracts for
 * unmarshalling, serializing and validation; instances are mutable and hold no synchronization.
 */
public class SecurityConstraintTypeImpl implements SecurityConstraintType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

  /**
   * Live backing list for display names. getDisplayName hands it out directly, so callers add and
   * remove entries here. Serialization casts every entry to JAXBObject, and the unmarshaller
   * appends DisplayNameTypeImpl instances.
   */
  protected ListImpl _DisplayName = new ListImpl(new ArrayList());
  /**
   * Set through setPortletCollection or by the unmarshaller when a portlet-name element arrives in
   * state 7; stays null until one of those happens.
   */
  protected PortletCollectionType _PortletCollection;
  /**
   * Set through setUserDataConstraint or by the unmarshaller in state 10; serialized after the
   * portlet collection.
   */
  protected UserDataConstraintType _UserDataConstraint;
  /**
   * Filled by eatText0 while reading; the attribute is written by serializeAttributes only when
   * this is non-null.
   */
  protected String _Id;
  /**
   * Resolved once in the static initializer below from the JAXBVersion class in this package.
   */
  public static final Class version;
  private static Grammar schemaFragment;
  /**
   * Each of these cache fields holds the Class for one related type; it is null until the first
   * use site runs its null-check-then-assign lookup.
   */
  static Class jaxbVersionClass;
  static Class securityConstraintTypeClass;
  static Class portletCollectionTypeImplClass;
  static Class userDataConstraintTypeImplClass;
  static Class displayNameTypeImplClass;

  static {
    // A missing JAXBVersion class makes classForName throw NoClassDefFoundError here, so
    // initialization of this whole class fails.
    version = SecurityConstraintTypeImpl.jaxbVersionClass == null ? (SecurityConstraintTypeImpl.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : SecurityConstraintTypeImpl.jaxbVersionClass;
  }

  /**
   * Uses the same lazy lookup and the same cache field as getPrimaryInterface, so whichever runs
   * first fills the cache for the other.
   */
  private static final Class PRIMARY_INTERFACE_CLASS() {
    return SecurityConstraintTypeImpl.securityConstraintTypeClass == null ? (SecurityConstraintTypeImpl.securityConstraintTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType")) : SecurityConstraintTypeImpl.securityConstraintTypeClass;
  }

  /**
   * Returns the live list, not a copy, so whatever the caller leaves in it is exactly what
   * serializeElementBody later writes.
   */
  public List getDisplayName() {
    return this._DisplayName;
  }

  public PortletCollectionType getPortletCollection() {
    return this._PortletCollection;
  }

  /**
   * Takes any value, including null, with no checks.
   */
  public void setPortletCollection(PortletCollectionType value) {
    this._PortletCollection = value;
  }

  public UserDataConstraintType getUserDataConstraint() {
    return this._UserDataConstraint;
  }

  public void setUserDataConstraint(UserDataConstraintType value) {
    this._UserDataConstraint = value;
  }

  public String getId() {
    return this._Id;
  }

  public void setId(String value) {
    this._Id = value;
  }

  /**
   * Each call builds a fresh handler bound to this instance, so unmarshalled values are stored in
   * this object rather than in a new one.
   */
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new SecurityConstraintTypeImpl.Unmarshaller(context);
  }

  /**
   * For every child the calls run in one fixed order: start the element, let the child declare
   * namespaces, close declarations, let it write attributes, close attributes, write its body, end
   * the element. The serializer needs namespaces before attributes and attributes before content.
   * With two display names, the loop emits two display-name elements before the portlet-collection
   * element.
   */
  public void serializeElementBody(XMLSerializer context) throws SAXException {
    int idx = 0;

    // The loop compares the index against a size read once, so the list must not change while it
    // is being written.
    for (int len = this._DisplayName.size(); idx != len; ++idx) {
      context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "display-name");
      context.childAsURIs((JAXBObject) this._DisplayName.get(idx));
      context.endNamespaceDecls();
      context.childAsAttributes((JAXBObject) this._DisplayName.get(idx));
      context.endAttributes();
      context.childAsElementBody((JAXBObject) this._DisplayName.get(idx));
      context.endElement();
    }

    // Written whether or not any display names exist; the field is passed to the child calls as it
    // stands.
    context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-collection");
    context.childAsURIs((JAXBObject) this._PortletCollection);
    context.endNamespaceDecls();
    context.childAsAttributes((JAXBObject) this._PortletCollection);
    context.endAttributes();
    context.childAsElementBody((JAXBObject) this._PortletCollection);
    context.endElement();
    // The user-data constraint always comes last, matching the order the unmarshaller expects:
    // states 9 to 11 follow the portlet collection.
    context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "user-data-constraint");
    context.childAsURIs((JAXBObject) this._UserDataConstraint);
    context.endNamespaceDecls();
    context.childAsAttributes((JAXBObject) this._UserDataConstraint);
    context.endAttributes();
    context.childAsElementBody((JAXBObject) this._UserDataConstraint);
    context.endElement();
  }

  /**
   * Writes only the id attribute. An exception while writing its text goes to
   * Util.handlePrintConversionException with this object as the source, and endAttribute still
   * runs afterwards, so the attribute is always closed.
   */
  public void serializeAttributes(XMLSerializer context) throws SAXException {
    int idx = 0;
    int len = this._DisplayName.size();
    if (this._Id != null) {
      context.startAttribute("", "");

      try {
        context.text(this._Id);
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }

      context.endAttribute();
    }

  }

  /**
   * Emits the same children in the same order and call sequence as serializeElementBody.
   */
  public void serializeAttributeBody(XMLSerializer context) throws SAXException {
    int idx = 0;

    for (int len = this._DisplayName.size(); idx != len; ++idx) {
      context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "display-name");
      context.childAsURIs((JAXBObject) this._DisplayName.get(idx));
      context.endNamespaceDecls();
      context.childAsAttributes((JAXBObject) this._DisplayName.get(idx));
      context.endAttributes();
      context.childAsElementBody((JAXBObject) this._DisplayName.get(idx));
      context.endElement();
    }

    context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-collection");
    context.childAsURIs((JAXBObject) this._PortletCollection);
    context.endNamespaceDecls();
    context.childAsAttributes((JAXBObject) this._PortletCollection);
    context.endAttributes();
    context.childAsElementBody((JAXBObject) this._PortletCollection);
    context.endElement();
    context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "user-data-constraint");
    context.childAsURIs((JAXBObject) this._UserDataConstraint);
    context.endNamespaceDecls();
    context.childAsAttributes((JAXBObject) this._UserDataConstraint);
    context.endAttributes();
    context.childAsElementBody((JAXBObject) this._UserDataConstraint);
    context.endElement();
  }

  /**
   * Declares no namespaces at this level; each child declares its own through childAsURIs during
   * the body pass.
   */
  public void serializeURIs(XMLSerializer context) throws SAXException {
    int idx = 0;
    int len = this._DisplayName.size();
  }

  /**
   * Reports the SecurityConstraintType interface as the public type of this implementation and
   * shares the cache field with PRIMARY_INTERFACE_CLASS.
   */
  public Class getPrimaryInterface() {
    return SecurityConstraintTypeImpl.securityConstraintTypeClass == null ? (SecurityConstraintTypeImpl.securityConstraintTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType")) : SecurityConstraintTypeImpl.securityConstraintTypeClass;
  }

  /**
   * The grammar is deserialized on the first call and kept in a static field. Every call after
   * that wraps the same grammar in a new REDocumentDeclaration.
   */
  public DocumentDeclaration createRawValidator() {
    if (SecurityConstraintTypeImpl.schemaFragment == null) {
      SecurityConstraintTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
    }

    return new REDocumentDeclaration(SecurityConstraintTypeImpl.schemaFragment);
  }

  // Loads a class by name, turning a missing class into a NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets the static initializer and the inline
      // lookups call this without try blocks. Only the message is carried over, not the original
      // exception as cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // SAX-driven state machine that fills this object while unmarshalling.
  public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public Unmarshaller(UnmarshallingContext context) {
      super(context, "-------------");
    }

    /**
     * Starts the machine at a given state instead of the default, after the main constructor has
     * run.
     */
    protected Unmarshaller(UnmarshallingContext context, int startState) {
      this(context);
      this.state = startState;
    }

    /**
     * The object being filled is always the enclosing instance, never a new one.
     */
    public Object owner() {
      return SecurityConstraintTypeImpl.this;
    }

    /**
     * Each pass of the loop dispatches on the current state. A case either consumes the event and
     * returns, moves to another state and loops again with continue, or breaks to hand the event
     * to the base handler. Example: for security-constraint followed by portlet-collection with no
     * id, state 0 finds no id and moves to 3. In 3 the element is not display-name, so the state
     * moves to 6. State 6 matches portlet-collection and moves to 7. The next event, portlet-name,
     * arrives in 7 and spawns the collection child.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
      int attIdx;
      while (true) {
        switch (this.state) {
          // State 0 reads the id attribute from the attributes already pushed for this element, so
          // it is stored before any child element is handled.
          case 0:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          case 3:
            // The names are compared with ==, which matches only when the caller passes the very
            // same String instances as these literals, such as interned names; equal but distinct
            // strings would fall through.
            if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              // Saves this element's attributes on the context so that state 4 can look up
              // xml:lang through context.getAttribute.
              this.context.pushAttributes(__atts, true);
              this.state = 4;
              return;
            }

            this.state = 6;
            continue;
          case 4:
            // If the display-name element carries xml:lang, the attribute is marked consumed. The
            // same event is then replayed to whatever handler the context now reports as current.
            attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
              return;
            }
            break;
          // State 6 accepts further display-name elements, so any number of them may come before
          // portlet-collection.
          case 6:
            if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.pushAttributes(__atts, true);
              this.state = 4;
              return;
            }

            if ("portlet-collection" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.pushAttributes(__atts, false);
              this.state = 7;
              return;
            }
            break;
          case 7:
            if ("portlet-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              // The child handler receives this portlet-name event itself. The new
              // PortletCollectionTypeImpl is stored right away, and this machine resumes in state
              // 8 when control returns.
              SecurityConstraintTypeImpl.this._PortletCollection = (PortletCollectionTypeImpl) this.spawnChildFromEnterElement((SecurityConstraintTypeImpl.portletCollectionTypeImplClass == null ? (SecurityConstraintTypeImpl.portletCollectionTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletCollectionTypeImpl")) : SecurityConstraintTypeImpl.portletCollectionTypeImplClass), 8, ___uri, ___local, ___qname, __atts);
              return;
            }
            break;
          case 9:
            if ("user-data-constraint" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.pushAttributes(__atts, false);
              this.state = 10;
              return;
            }
            break;
          case 10:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
              return;
            }

            if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              // Either a description or a transport-guarantee element starts the user-data
              // constraint child. Both branches store it in the same field and resume in state 11.
              SecurityConstraintTypeImpl.this._UserDataConstraint = (UserDataConstraintTypeImpl) this.spawnChildFromEnterElement((SecurityConstraintTypeImpl.userDataConstraintTypeImplClass == null ? (SecurityConstraintTypeImpl.userDataConstraintTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserDataConstraintTypeImpl")) : SecurityConstraintTypeImpl.userDataConstraintTypeImplClass), 11, ___uri, ___local, ___qname, __atts);
              return;
            }

            if ("transport-guarantee" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              SecurityConstraintTypeImpl.this._UserDataConstraint = (UserDataConstraintTypeImpl) this.spawnChildFromEnterElement((SecurityConstraintTypeImpl.userDataConstraintTypeImplClass == null ? (SecurityConstraintTypeImpl.userDataConstraintTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserDataConstraintTypeImpl")) : SecurityConstraintTypeImpl.userDataConstraintTypeImplClass), 11, ___uri, ___local, ___qname, __atts);
              return;
            }
            break;
          case 12:
            // State 12 means all parts are done, so the event belongs to the parent. Control and
            // the event go back to the parent handler.
            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
          default:
            break;
        }

        // Any event that no state accepts falls through to the base handler.
        super.enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
    }

    /**
     * Stores the raw string as the id with no conversion. The catch sends any exception through
     * handleParseConversionException instead of letting it escape.
     */
    private void eatText0(String value) throws SAXException {
      try {
        SecurityConstraintTypeImpl.this._Id = value;
      } catch (Exception e) {
        this.handleParseConversionException(e);
      }

    }

    /**
     * Closing tags advance the parts in order: leaving display-name in state 5 returns to 6, so
     * another display-name or portlet-collection may follow. Leaving portlet-collection in 8 moves
     * to 9, and leaving user-data-constraint in 11 moves to 12. Each popAttributes balances the
     * pushAttributes made when that element was entered.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        int attIdx;
        switch (this.state) {
          case 0:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          // Leaving the element from state 3 means no display-name came, so the machine moves on
          // to 6 before trying the other cases.
          case 3:
            this.state = 6;
            continue;
          case 4:
            attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
              return;
            }
            break;
          case 5:
            if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.popAttributes();
              this.state = 6;
              return;
            }
            break;
          case 8:
            if ("portlet-collection" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.popAttributes();
              this.state = 9;
              return;
            }
            break;
          case 10:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
              return;
            }
            break;
          case 11:
            if ("user-data-constraint" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.popAttributes();
              this.state = 12;
              return;
            }
            break;
          case 12:
            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.leaveElement(___uri, ___local, ___qname);
        return;
      }
    }

    /**
     * Attribute events drive the id path. In state 0, an attribute matching the id's name literals
     * moves to state 1, where handleText stores its value. Any other attribute skips ahead through
     * 3 to 6.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        switch (this.state) {
          case 0:
            if ("" == ___local && "" == ___uri) {
              this.state = 1;
              return;
            }

            this.state = 3;
            continue;
          case 3:
            this.state = 6;
            continue;
          case 4:
            if ("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri) {
              // xml:lang on a display-name starts a DisplayNameTypeImpl child, which is appended
              // to the list. When control returns, the machine resumes in state 5, ready for the
              // closing display-name tag.
              SecurityConstraintTypeImpl.this._DisplayName.add((DisplayNameTypeImpl) this.spawnChildFromEnterAttribute((SecurityConstraintTypeImpl.displayNameTypeImplClass == null ? (SecurityConstraintTypeImpl.displayNameTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl")) : SecurityConstraintTypeImpl.displayNameTypeImplClass), 5, ___uri, ___local, ___qname));
              return;
            }
            break;
          case 10:
            if ("" == ___local && "" == ___uri) {
              // Here the attribute starts the user-data constraint child, which resumes in state
              // 11 just like the element-started branches.
              SecurityConstraintTypeImpl.this._UserDataConstraint = (UserDataConstraintTypeImpl) this.spawnChildFromEnterAttribute((SecurityConstraintTypeImpl.userDataConstraintTypeImplClass == null ? (SecurityConstraintTypeImpl.userDataConstraintTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserDataConstraintTypeImpl")) : SecurityConstraintTypeImpl.userDataConstraintTypeImplClass), 11, ___uri, ___local, ___qname);
              return;
            }
            break;
          case 12:
            this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.enterAttribute(___uri, ___local, ___qname);
        return;
      }
    }

    /**
     * Closing the id attribute in state 2 moves to state 3. That completes the path 0, 1, 2, 3
     * taken when the id arrives as attribute events rather than from pushed attributes.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        int attIdx;
        switch (this.state) {
          case 0:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          case 2:
            if ("" == ___local && "" == ___uri) {
              this.state = 3;
              return;
            }
            break;
          case 3:
            this.state = 6;
            continue;
          case 4:
            attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
              return;
            }
            break;
          case 10:
            attIdx = this.context.getAttribute("", "");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
              return;
            }
            break;
          case 12:
            this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.leaveAttribute(___uri, ___local, ___qname);
        return;
      }
    }

    /**
     * Text in state 1 becomes the id. In state 4, text with no xml:lang present creates a
     * DisplayNameTypeImpl from that text, appends it, and resumes in state 5. Text in state 10
     * with no matching attribute is dropped. The default case also returns without passing the
     * text to the base handler, so text in other states is ignored.
     */
    public void handleText(String value) throws SAXException {
      try {
        while (true) {
          int attIdx;
          switch (this.state) {
            case 0:
              attIdx = this.context.getAttribute("", "");
              if (attIdx >= 0) {
                String v = this.context.eatAttribute(attIdx);
                this.eatText0(v);
                this.state = 3;
                continue;
              }

              this.state = 3;
              continue;
            case 1:
              this.eatText0(value);
              this.state = 2;
              return;
            case 3:
              this.state = 6;
              continue;
            case 4:
              attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
              if (attIdx >= 0) {
                this.context.consumeAttribute(attIdx);
                this.context.getCurrentHandler().text(value);
                return;
              }

              // The display name is built from the text alone; the child receives the value
              // directly instead of an element event.
              SecurityConstraintTypeImpl.this._DisplayName.add((DisplayNameTypeImpl) this.spawnChildFromText((SecurityConstraintTypeImpl.displayNameTypeImplClass == null ? (SecurityConstraintTypeImpl.displayNameTypeImplClass = SecurityConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl")) : SecurityConstraintTypeImpl.displayNameTypeImplClass), 5, value));
              return;
            case 10:
              attIdx = this.context.getAttribute("", "");
              if (attIdx >= 0) {
                this.context.consumeAttribute(attIdx);
                this.context.getCurrentHandler().text(value);
                return;
              }

              return;
            case 12:
              this.revertToParentFromText(value);
              return;
            default:
              return;
          }
        }
      } catch (RuntimeException e) {
        // A RuntimeException raised anywhere in the loop is reported together with the text that
        // caused it, rather than escaping from handleText.
        this.handleUnexpectedTextException(value, e);
      }

    }
  }
}
