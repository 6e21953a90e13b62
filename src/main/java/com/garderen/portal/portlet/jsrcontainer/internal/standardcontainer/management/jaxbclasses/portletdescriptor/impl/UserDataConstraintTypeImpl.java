package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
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

public class UserDataConstraintTypeImpl implements UserDataConstraintType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected ListImpl _Description = new ListImpl(new ArrayList<>());
    protected String _TransportGuarantee;
    protected String _Id;
    public final static Class version;
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;

    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        if (userDataConstraintTypeClass == null)
        {
            return (userDataConstraintTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserDataConstraintType"));
        } else
        {
            return userDataConstraintTypeClass;
        }
    }

    public List getDescription()
    {
        return _Description;
    }
    
    public String getTransportGuarantee()
    {
        return _TransportGuarantee;
    }
    
    public void setTransportGuarantee(String value)
    {
        _TransportGuarantee = value;
    }
    
    public String getId()
    {
        return _Id;
    }
    
    public void setId(String value)
    {
        _Id = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }
    
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        for(int len = _Description.size(); idx != len; idx++)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
          int childIdx = idx;
          context.childAsURIs((JAXBObject)_Description.get(childIdx));
          context.endNamespaceDecls();
          childIdx = idx;
          context.childAsAttributes((JAXBObject)_Description.get(childIdx));
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_Description.get(idx));
          context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "transport-guarantee");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_TransportGuarantee);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Description.size();
        if(_Id != null)
        {
          context.startAttribute("", "id");
          try
          {
              context.text(_Id);
          }
          catch(Exception e)
          {
              Util.handlePrintConversionException(this, e, context);
          }
          context.endAttribute();
        }
    }
    
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        for(int len = _Description.size(); idx != len; idx++)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
          int childIdx = idx;
          context.childAsURIs((JAXBObject)_Description.get(childIdx));
          context.endNamespaceDecls();
          childIdx = idx;
          context.childAsAttributes((JAXBObject)_Description.get(childIdx));
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_Description.get(idx));
          context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "transport-guarantee");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_TransportGuarantee);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Description.size();
    }
    
    public Class getPrimaryInterface()
    {
        return userDataConstraintTypeClass != null ? userDataConstraintTypeClass : (userDataConstraintTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserDataConstraintType"));
    }
    
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
        {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // Each handler re-dispatches on the new state until the event is consumed or rejected.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }
        
        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            this.state = state;
        }
        
        public Object owner()
        {
            return UserDataConstraintTypeImpl.this;
        }
        
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
            switch(state)
            {
            case 0:
                int idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    final String v = context.eatAttribute(idx);

                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            case 3:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                }
                state = 6;
                continue;

            case 4:
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            case 6:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                }
                if("transport-guarantee" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 7;
                    return;
                }
                break;

            case 9:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            default:
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
            }
        }
        
        
        private void eatText0(final String v)
            throws SAXException
        {
            try
            {
                _Id = v;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
            switch(state)
            {
            case 0:
                int idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    final String v = context.eatAttribute(idx);

                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            case 3:
                state = 6;
                continue;

            case 5:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            case 4:
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            case 8:
                if("transport-guarantee" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 9;
                    return;
                }
                break;

            case 9:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            default:
                break;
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
                case 0:
                    if("id" == ___local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    }
                    state = 3;
                continue;

                case 3:
                    state = 6;
                continue;

                case 4:
                {
                    if("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri)
                    {
                        _Description.add((DescriptionTypeImpl) spawnChildFromEnterAttribute((descriptionTypeImplClass != null ? descriptionTypeImplClass : (descriptionTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))), 5, ___uri, ___local, ___qname));
                        return;
                    }
                }break;

                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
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
                case 0:
                    int idx = context.getAttribute("", "id");
                    if(idx >= 0)
                    {
                        final String v=context.eatAttribute(idx);
                            eatText0(v);
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;

                case 2:
                    if("id" == ___local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 3:
                {
                    state = 6;
                }continue;

                case 4:
                    idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
            }
        }
        
        public void handleText(final String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                switch(state)
            {
            case 0:
                int idx = context.getAttribute("", "id");
                if(idx >= 0)
                {
                    final String v=context.eatAttribute(idx);
                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            case 3:
                state = 6;
                continue;

            case 4:
                {
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                    return;
                }
                _Description.add((DescriptionTypeImpl) spawnChildFromText(
                	(descriptionTypeImplClass != null ? descriptionTypeImplClass : (descriptionTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))), 5, value));
                return;
                }

            case 1:
                eatText0(value);
                state = 2;
                return;

            case 7:
                eatText1(value);
                state = 8;
                return;

            case 9:
                revertToParentFromText(value);
                return;

            default:
            return;
            }
                }
            }
            catch(RuntimeException e)
            {
            handleUnexpectedTextException(value, e);
            }
        }
        
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _TransportGuarantee = WhiteSpaceProcessor.collapse(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

    static Class descriptionTypeImplClass;
    static Class userDataConstraintTypeClass;

    static 
    {
        version = (jaxbVersionClass!=null)?
            jaxbVersionClass:
            (jaxbVersionClass = UserDataConstraintTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion"));
    }
}
