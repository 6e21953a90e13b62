/*
 * Turns content objects into the SAX events of a ContentHandler, keeping two stacks: the prefix
 * and URI pairs in scope, and the open elements. startElement records the element and the size of
 * the binding stack, and makes sure its namespace has a prefix. Attributes are collected into an
 * AttributesImpl. endAttributes emits a startPrefixMapping for each pair added since startElement,
 * then the start tag. endElement pops the element and ends those mappings again. The namespace
 * context reads the same binding stack, and a missing value is passed to the
 * ValidationEventHandler, which decides whether serialization stops.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import com.sun.xml.bind.JAXBObject;

/**
 * Turns content objects into SAX events. An element is written in phases: startElement, then
 * namespace declarations up to endNamespaceDecls, then attributes (startAttribute, text,
 * endAttribute) up to endAttributes, then the body, then endElement.
 */
public class XMLSerializer {
   private final ContentHandler handler;
   private final ValidationEventHandler eventHandler;
   private final String schemaLocation;
   private final String noNamespaceSchemaLocation;

   /** Pairs of prefix and URI in scope, innermost last. */
   private final List bindings = new ArrayList();
   /** For each open element: its URI, local name, qualified name and the number of bindings it added. */
   private final List elements = new ArrayList();

   /**
    * State of the element being started; it is valid only between startElement and endAttributes.
    */
   private String elementUri;
   private String elementLocal;
   private int bindingsBefore;
   private AttributesImpl attributes;
   /**
    * While attributeValue is non-null, text goes into it instead of to the handler.
    */
   private String attributeUri;
   private String attributeLocal;
   private StringBuffer attributeValue;
   /**
    * Counter for generated prefixes; it only ever grows, so each generated name is tried once.
    */
   private int prefixCount;

   /**
    * A view of the bindings list; declareNamespace and the namespace context read the same stack.
    */
   private final NamespaceContext2 namespaceContext = new NamespaceContext2() {
      public String declareNamespace(String uri, String preferredPrefix, boolean requirePrefix) {
         return XMLSerializer.this.declareNamespace(uri, preferredPrefix, requirePrefix);
      }

      public String getNamespaceURI(String prefix) {
         // Steps backwards over prefix positions, so an inner redeclaration of a prefix hides an
         // outer one.
         for(int i = bindings.size() - 2; i >= 0; i -= 2) {
            if(bindings.get(i).equals(prefix)) {
               return (String)bindings.get(i + 1);
            }
         }
         // An unbound empty prefix means no namespace; any other unbound prefix gives null, which
         // declareNamespace reads as free to use.
         return prefix.length() == 0 ? "" : null;
      }

      public String getPrefix(String uri) {
         // Looking up a prefix may declare a new binding as a side effect.
         return declareNamespace(uri, null, false);
      }

      public Iterator getPrefixes(String uri) {
         return Collections.singletonList(getPrefix(uri)).iterator();
      }
   };

   public XMLSerializer(ContentHandler handler, ValidationEventHandler eventHandler, String schemaLocation,
         String noNamespaceSchemaLocation) {
      this.handler = handler;
      this.eventHandler = eventHandler;
      this.schemaLocation = schemaLocation;
      this.noNamespaceSchemaLocation = noNamespaceSchemaLocation;
   }

   public NamespaceContext2 getNamespaceContext() {
      return namespaceContext;
   }

   /**
    * The prefix bound to the URI, declaring one on the element being started where there is none.
    * No-namespace names get the empty prefix; requirePrefix asks for a non-empty one.
    */
   String declareNamespace(String uri, String preferredPrefix, boolean requirePrefix) {
      // With no default namespace in force, unprefixed names are already in no namespace.
      if(uri.length() == 0 && namespaceContext.getNamespaceURI("").length() == 0) {
         return "";
      }
      // The xml prefix is built in and is never pushed onto the stack.
      if(uri.equals(XMLConstants.XML_NS_URI)) {
         return "xml";
      }
      // An existing pair is reused only if its prefix is not rebound further in. With bindings [a,
      // U1, a, U2], looking for U1 finds index 0, but "a" now means U2, so that pair is rejected.
      for(int i = bindings.size() - 2; i >= 0; i -= 2) {
         String prefix = (String)bindings.get(i);
         if(bindings.get(i + 1).equals(uri) && !(requirePrefix && prefix.length() == 0)
               && namespaceContext.getNamespaceURI(prefix).equals(uri)) {
            return prefix;
         }
      }
      String prefix;
      // Reached with an empty URI only while a default namespace is in force, so the default is
      // undeclared by binding "" to "".
      if(uri.length() == 0) {
         prefix = "";
      } else if(preferredPrefix != null && namespaceContext.getNamespaceURI(preferredPrefix) == null) {
         prefix = preferredPrefix;
      } else if(uri.equals(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI) && namespaceContext.getNamespaceURI("xsi") == null) {
         prefix = "xsi";
      } else {
         // Tries ns1, ns2, and so on, skipping any name that is still in scope.
         do {
            prefix = "ns" + (++prefixCount);
         } while(namespaceContext.getNamespaceURI(prefix) != null);
      }
      // The pair lands after bindingsBefore, so endAttributes declares it on the element being
      // started.
      bindings.add(prefix);
      bindings.add(uri);
      return prefix;
   }

   public void startElement(String uri, String local) throws SAXException {
      elementUri = uri;
      elementLocal = local;
      // Marks where this element's own declarations begin in the stack.
      bindingsBefore = bindings.size();
      attributes = new AttributesImpl();
      // A no-namespace element under a non-empty default namespace must undeclare that default.
      if(uri.length() == 0 && namespaceContext.getNamespaceURI("").length() != 0) {
         bindings.add("");
         bindings.add("");
      } else {
         declareNamespace(uri, null, false);
      }
   }

   /**
    * Declarations are gathered as bindings and emitted in endAttributes, so nothing happens here.
    */
   public void endNamespaceDecls() {
   }

   public void startAttribute(String uri, String local) {
      attributeUri = uri;
      attributeLocal = local;
      attributeValue = new StringBuffer();
   }

   public void endAttribute() {
      // Unprefixed attributes are in no namespace, because the default namespace does not apply to
      // them. A namespaced attribute therefore needs a non-empty prefix.
      String prefix = attributeUri.length() == 0 ? "" : declareNamespace(attributeUri, null, true);
      attributes.addAttribute(attributeUri, attributeLocal, qname(prefix, attributeLocal), "CDATA",
            attributeValue.toString());
      // Clearing the buffer sends later text to the handler as characters again.
      attributeValue = null;
   }

   public void endAttributes() throws SAXException {
      // An empty element stack means this is the root, the only element that gets the schema
      // location attributes.
      if(elements.isEmpty() && (schemaLocation != null || noNamespaceSchemaLocation != null)) {
         String xsi = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;
         if(schemaLocation != null) {
            startAttribute(xsi, "schemaLocation");
            text(schemaLocation);
            endAttribute();
         }
         if(noNamespaceSchemaLocation != null) {
            startAttribute(xsi, "noNamespaceSchemaLocation");
            text(noNamespaceSchemaLocation);
            endAttribute();
         }
      }
      // Finds the prefix bound in startElement. For a no-namespace element under a default
      // namespace, the ("", "") pair pushed there makes the first test in declareNamespace return
      // "".
      String qname = qname(declareNamespace(elementUri, null, false), elementLocal);
      // SAX expects the prefix mappings before the startElement they apply to.
      for(int i = bindingsBefore; i < bindings.size(); i += 2) {
         handler.startPrefixMapping((String)bindings.get(i), (String)bindings.get(i + 1));
      }
      handler.startElement(elementUri, elementLocal, qname, attributes);
      // The saved mark tells endElement how many bindings to pop.
      elements.add(new Object[] {elementUri, elementLocal, qname, new Integer(bindingsBefore)});
      attributes = null;
   }

   public void endElement() throws SAXException {
      Object[] element = (Object[])elements.remove(elements.size() - 1);
      handler.endElement((String)element[0], (String)element[1], (String)element[2]);
      int before = ((Integer)element[3]).intValue();
      // Removes the URI and then the prefix of each pair, innermost first, so mappings end in
      // reverse order.
      while(bindings.size() > before) {
         bindings.remove(bindings.size() - 1);
         handler.endPrefixMapping((String)bindings.remove(bindings.size() - 1));
      }
   }

   private static String qname(String prefix, String local) {
      return prefix.length() == 0 ? local : prefix + ':' + local;
   }

   public void text(String text) throws SAXException {
      if(text == null) {
         // The value is left out; if the event handler lets serialization go on, the output simply
         // lacks it.
         reportError(new ValidationEventImpl(ValidationEvent.ERROR, "A required value is missing",
               new ValidationEventLocatorImpl(this)));
         return;
      }
      if(attributeValue != null) {
         attributeValue.append(text);
      } else {
         handler.characters(text.toCharArray(), 0, text.length());
      }
   }

   /**
    * The field name is not used.
    */
   public void text(String text, String fieldName) throws SAXException {
      text(text);
   }

   /**
    * Ids are written unchanged.
    */
   public String onID(Object owner, String id) {
      return id;
   }

   /**
    * Each childAs method hands this serializer to the child's own serialize method, which calls
    * back into the phases above.
    */
   public void childAsElementBody(JAXBObject child) throws SAXException {
      ((XMLSerializable)child).serializeElementBody(this);
   }

   public void childAsBody(JAXBObject child, String fieldName) throws SAXException {
      ((XMLSerializable)child).serializeBody(this);
   }

   public void childAsAttributes(JAXBObject child) throws SAXException {
      ((XMLSerializable)child).serializeAttributes(this);
   }

   public void childAsAttributes(JAXBObject child, String fieldName) throws SAXException {
      childAsAttributes(child);
   }

   public void childAsURIs(JAXBObject child) throws SAXException {
      ((XMLSerializable)child).serializeURIs(this);
   }

   public void childAsURIs(JAXBObject child, String fieldName) throws SAXException {
      childAsURIs(child);
   }

   /** Passes an error to the event handler; serialization stops when the handler says so. */
   public void reportError(ValidationEvent event) throws SAXException {
      if(!eventHandler.handleEvent(event)) {
         throw new SAXException(event.getMessage());
      }
   }
}
