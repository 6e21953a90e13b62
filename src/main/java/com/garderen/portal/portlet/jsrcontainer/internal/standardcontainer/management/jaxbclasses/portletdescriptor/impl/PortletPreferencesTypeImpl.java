package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletPreferencesType;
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

public class PortletPreferencesTypeImpl implements PortletPreferencesType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

  protected ListImpl _Preference = new ListImpl(new ArrayList());
  protected String _PreferencesValidator;
  protected String _Id;
  public static final Class version;
  private static Grammar schemaFragment;
  static Class jaxbVersionClass;
  static Class portletPreferencesTypeClass;
  static Class preferenceTypeImplClass;

  static {
    version = PortletPreferencesTypeImpl.jaxbVersionClass == null ? (PortletPreferencesTypeImpl.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : PortletPreferencesTypeImpl.jaxbVersionClass;
  }

  private static final Class PRIMARY_INTERFACE_CLASS() {
    return PortletPreferencesTypeImpl.portletPreferencesTypeClass == null ? (PortletPreferencesTypeImpl.portletPreferencesTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletPreferencesType")) : PortletPreferencesTypeImpl.portletPreferencesTypeClass;
  }

  public List getPreference() {
    return this._Preference;
  }

  public String getPreferencesValidator() {
    return this._PreferencesValidator;
  }

  public void setPreferencesValidator(String value) {
    this._PreferencesValidator = value;
  }

  public String getId() {
    return this._Id;
  }

  public void setId(String value) {
    this._Id = value;
  }

  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new PortletPreferencesTypeImpl.Unmarshaller(context);
  }

  public void serializeElementBody(XMLSerializer context) throws SAXException {
    int idx = 0;

    for (int len = this._Preference.size(); idx != len; ++idx) {
      context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "preference");
      context.childAsURIs((JAXBObject) this._Preference.get(idx));
      context.endNamespaceDecls();
      context.childAsAttributes((JAXBObject) this._Preference.get(idx));
      context.endAttributes();
      context.childAsElementBody((JAXBObject) this._Preference.get(idx));
      context.endElement();
    }

    if (this._PreferencesValidator != null) {
      context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "preferences-validator");
      context.endNamespaceDecls();
      context.endAttributes();

      try {
        context.text(this._PreferencesValidator);
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }

      context.endElement();
    }
  }

  public void serializeAttributes(XMLSerializer context) throws SAXException {
    if (this._Id != null) {
      context.startAttribute("", "id");

      try {
        context.text(this._Id);
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }

      context.endAttribute();
    }

  }

  public void serializeAttributeBody(XMLSerializer context) throws SAXException {
    serializeElementBody(context);
  }

  public void serializeURIs(XMLSerializer context) throws SAXException {
  }

  public Class getPrimaryInterface() {
    return PRIMARY_INTERFACE_CLASS();
  }

  public DocumentDeclaration createRawValidator() {
    if (PortletPreferencesTypeImpl.schemaFragment == null) {
      PortletPreferencesTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
    }

    return new REDocumentDeclaration(PortletPreferencesTypeImpl.schemaFragment);
  }

  // Loads a class by name, turning a missing class into a NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static Class preferenceTypeImpl() {
    return PortletPreferencesTypeImpl.preferenceTypeImplClass == null ? (PortletPreferencesTypeImpl.preferenceTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PreferenceTypeImpl")) : PortletPreferencesTypeImpl.preferenceTypeImplClass;
  }

  // SAX-driven state machine that fills this object while unmarshalling.
  public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public Unmarshaller(UnmarshallingContext context) {
      super(context, "---------");
    }

    protected Unmarshaller(UnmarshallingContext context, int startState) {
      this(context);
      this.state = startState;
    }

    public Object owner() {
      return PortletPreferencesTypeImpl.this;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
      int attIdx;
      while (true) {
        switch (this.state) {
          case 0:
            attIdx = this.context.getAttribute("", "id");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          case 3:
            if ("preference" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.pushAttributes(__atts, false);
              this.state = 4;
              return;
            }

            if ("preferences-validator" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.pushAttributes(__atts, true);
              this.state = 6;
              return;
            }

            this.state = 8;
            continue;
          case 4:
            attIdx = this.context.getAttribute("", "id");
            if (attIdx >= 0) {
              this.context.consumeAttribute(attIdx);
              this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
              return;
            }

            if ("name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              PortletPreferencesTypeImpl.this._Preference.add((PreferenceTypeImpl) this.spawnChildFromEnterElement(preferenceTypeImpl(), 5, ___uri, ___local, ___qname, __atts));
              return;
            }
            break;
          case 8:
            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
          default:
            break;
        }

        super.enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
    }

    private void eatText0(String value) throws SAXException {
      try {
        PortletPreferencesTypeImpl.this._Id = value;
      } catch (Exception e) {
        this.handleParseConversionException(e);
      }

    }

    private void eatText1(String value) throws SAXException {
      try {
        PortletPreferencesTypeImpl.this._PreferencesValidator = WhiteSpaceProcessor.collapse(value);
      } catch (Exception e) {
        this.handleParseConversionException(e);
      }

    }

    public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        int attIdx;
        switch (this.state) {
          case 0:
            attIdx = this.context.getAttribute("", "id");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          case 3:
            this.state = 8;
            continue;
          case 5:
            if ("preference" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.popAttributes();
              this.state = 3;
              return;
            }
            break;
          case 7:
            if ("preferences-validator" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
              this.context.popAttributes();
              this.state = 8;
              return;
            }
            break;
          case 8:
            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.leaveElement(___uri, ___local, ___qname);
        return;
      }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        switch (this.state) {
          case 0:
            if ("id" == ___local && "" == ___uri) {
              this.state = 1;
              return;
            }

            this.state = 3;
            continue;
          case 3:
            this.state = 8;
            continue;
          case 4:
            if ("id" == ___local && "" == ___uri) {
              PortletPreferencesTypeImpl.this._Preference.add((PreferenceTypeImpl) this.spawnChildFromEnterAttribute(preferenceTypeImpl(), 5, ___uri, ___local, ___qname));
              return;
            }
            break;
          case 8:
            this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.enterAttribute(___uri, ___local, ___qname);
        return;
      }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
        switch (this.state) {
          case 0:
            int attIdx = this.context.getAttribute("", "id");
            if (attIdx >= 0) {
              String v = this.context.eatAttribute(attIdx);
              this.eatText0(v);
              this.state = 3;
              continue;
            }

            this.state = 3;
            continue;
          case 2:
            if ("id" == ___local && "" == ___uri) {
              this.state = 3;
              return;
            }
            break;
          case 3:
            this.state = 8;
            continue;
          case 8:
            this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
          default:
            break;
        }

        super.leaveAttribute(___uri, ___local, ___qname);
        return;
      }
    }

    public void handleText(String value) throws SAXException {
      try {
        while (true) {
          switch (this.state) {
            case 0:
              int attIdx = this.context.getAttribute("", "id");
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
              this.state = 8;
              continue;
            case 6:
              this.eatText1(value);
              this.state = 7;
              return;
            case 8:
              this.revertToParentFromText(value);
              return;
            default:
              return;
          }
        }
      } catch (RuntimeException e) {
        this.handleUnexpectedTextException(value, e);
      }

    }
  }
}
