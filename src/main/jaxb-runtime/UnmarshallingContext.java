package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;
import javax.xml.namespace.NamespaceContext;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Takes the SAX events of one document and drives the handlers of the generated classes with
 * them: it keeps the stack of handlers, the attributes of the open elements, the prefix mappings
 * in scope and the text collected since the last tag.
 */
public class UnmarshallingContext implements SAXUnmarshallerHandler, NamespaceContext {
   private final GrammarInfo grammarInfo;
   private final ValidationEventHandler eventHandler;

   private final List handlers = new ArrayList();
   private final List nextStates = new ArrayList();

   /** One entry per pushAttributes: the attributes and which of them were consumed. */
   private final List attributes = new ArrayList();
   private final List consumed = new ArrayList();

   /** Pairs of prefix and URI, in the order they were mapped. */
   private final List prefixes = new ArrayList();

   private final StringBuffer text = new StringBuffer();
   private Locator locator;
   private Object result;

   public UnmarshallingContext(GrammarInfo grammarInfo, ValidationEventHandler eventHandler) {
      this.grammarInfo = grammarInfo;
      this.eventHandler = eventHandler;
   }

   public Object getResult() throws UnmarshalException {
      if(result == null) {
         throw new UnmarshalException("The document held no root element of this package");
      }
      return result;
   }

   // ---------------------------------------------------------------- SAX events

   public void setDocumentLocator(Locator locator) {
      this.locator = locator;
   }

   public void startDocument() {
      handlers.clear();
      nextStates.clear();
      attributes.clear();
      consumed.clear();
      text.setLength(0);
      result = null;
   }

   public void endDocument() {
   }

   public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException {
      uri = uri.intern();
      local = local.intern();
      processText(true);
      if(handlers.isEmpty()) {
         UnmarshallingEventHandler root = grammarInfo.createUnmarshaller(uri, local, this);
         if(root == null) {
            handleEvent(new ValidationEventImpl(ValidationEvent.FATAL_ERROR, "Unexpected root element <" + qname + ">",
                  new ValidationEventLocatorImpl(locator)), false);
         }
         pushContentHandler(root, 0);
         result = root.owner();
      }
      getCurrentHandler().enterElement(uri, local, qname, atts);
   }

   public void endElement(String uri, String local, String qname) throws SAXException {
      processText(false);
      getCurrentHandler().leaveElement(uri.intern(), local.intern(), qname);
   }

   public void characters(char[] ch, int start, int length) {
      text.append(ch, start, length);
   }

   public void ignorableWhitespace(char[] ch, int start, int length) {
      text.append(ch, start, length);
   }

   public void startPrefixMapping(String prefix, String uri) {
      prefixes.add(prefix);
      prefixes.add(uri);
   }

   public void endPrefixMapping(String prefix) {
      for(int i = prefixes.size() - 2; i >= 0; i -= 2) {
         if(prefixes.get(i).equals(prefix)) {
            prefixes.remove(i + 1);
            prefixes.remove(i);
            return;
         }
      }
   }

   public void processingInstruction(String target, String data) {
   }

   public void skippedEntity(String name) {
   }

   /**
    * Text between two start tags is only passed on when it is more than white space; text before
    * an end tag is always passed on, even when empty.
    */
   private void processText(boolean ignorable) throws SAXException {
      if(!handlers.isEmpty() && (!ignorable || text.toString().trim().length() != 0)) {
         getCurrentHandler().text(text.toString());
      }
      text.setLength(0);
   }

   // ---------------------------------------------------------------- handlers

   public void pushContentHandler(UnmarshallingEventHandler handler, int nextState) {
      handlers.add(handler);
      nextStates.add(new Integer(nextState));
   }

   /** Drops the current handler and tells its parent the state to go on in. */
   public void popContentHandler() throws SAXException {
      handlers.remove(handlers.size() - 1);
      int nextState = ((Integer)nextStates.remove(nextStates.size() - 1)).intValue();
      if(!handlers.isEmpty()) {
         getCurrentHandler().leaveChild(nextState);
      }
   }

   public UnmarshallingEventHandler getCurrentHandler() {
      return (UnmarshallingEventHandler)handlers.get(handlers.size() - 1);
   }

   // ---------------------------------------------------------------- attributes

   public void pushAttributes(Attributes atts, boolean collectText) {
      attributes.add(new AttributesImpl(atts));
      consumed.add(new boolean[atts.getLength()]);
   }

   public void popAttributes() {
      attributes.remove(attributes.size() - 1);
      consumed.remove(consumed.size() - 1);
   }

   /** The index of the unconsumed attribute with that name on the current element, or -1. */
   public int getAttribute(String uri, String local) {
      Attributes atts = (Attributes)attributes.get(attributes.size() - 1);
      boolean[] used = (boolean[])consumed.get(consumed.size() - 1);
      for(int i = 0; i < atts.getLength(); i++) {
         if(!used[i] && atts.getLocalName(i).equals(local) && atts.getURI(i).equals(uri)) {
            return i;
         }
      }
      return -1;
   }

   /** Marks the attribute consumed and returns its value. */
   public String eatAttribute(int index) {
      ((boolean[])consumed.get(consumed.size() - 1))[index] = true;
      return ((Attributes)attributes.get(attributes.size() - 1)).getValue(index);
   }

   /** Marks the attribute consumed and feeds it to the current handler as attribute events. */
   public void consumeAttribute(int index) throws SAXException {
      Attributes atts = (Attributes)attributes.get(attributes.size() - 1);
      String uri = atts.getURI(index).intern();
      String local = atts.getLocalName(index).intern();
      String qname = atts.getQName(index);
      String value = eatAttribute(index);
      getCurrentHandler().enterAttribute(uri, local, qname);
      getCurrentHandler().text(value);
      getCurrentHandler().leaveAttribute(uri, local, qname);
   }

   public String addToIdTable(String id) {
      return id;
   }

   // ---------------------------------------------------------------- errors

   public Locator getLocator() {
      return locator;
   }

   /**
    * Passes the event to the event handler; unmarshalling stops with a SAXException when the
    * handler says so, or when the event allows no recovery.
    */
   public void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException {
      if(!eventHandler.handleEvent(event) || !canRecover) {
         UnmarshalException e = new UnmarshalException(event.getMessage());
         if(event.getLinkedException() != null) {
            e.setLinkedException(event.getLinkedException());
         }
         throw new SAXException(e);
      }
   }

   // ---------------------------------------------------------------- namespaces

   public String getNamespaceURI(String prefix) {
      for(int i = prefixes.size() - 2; i >= 0; i -= 2) {
         if(prefixes.get(i).equals(prefix)) {
            return (String)prefixes.get(i + 1);
         }
      }
      if(prefix.equals("xml")) {
         return XMLConstants.XML_NS_URI;
      }
      return prefix.length() == 0 ? "" : null;
   }

   public String getPrefix(String uri) {
      for(int i = prefixes.size() - 2; i >= 0; i -= 2) {
         if(prefixes.get(i + 1).equals(uri)) {
            return (String)prefixes.get(i);
         }
      }
      return null;
   }

   public Iterator getPrefixes(String uri) {
      String prefix = getPrefix(uri);
      return prefix == null ? Collections.EMPTY_LIST.iterator() : Collections.singletonList(prefix).iterator();
   }
}
