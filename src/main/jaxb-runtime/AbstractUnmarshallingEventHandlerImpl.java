/*
 * Base of the unmarshalling state machines, each bound to one UnmarshallingContext and tracking
 * its position in the public state field. Any event a subclass does not handle is reported to the
 * context as a recoverable error, and an unexpected element is then skipped whole by pushing a
 * Discarder. A child object is handled by pushing its handler with the state this handler resumes
 * in and replaying the triggering event to it. The revert methods pop this handler and replay the
 * event to the one below, whose leaveChild has just restored its state.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ParseConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the generated state machines. Events that a state does not accept end up here and are
 * reported as validation errors; the spawn methods hand events to the handler of a child object,
 * and the revert methods give them back to the parent once this handler is done.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl implements UnmarshallingEventHandler {
   /**
    * Shared by every handler of the document; it holds the handler stack, the attribute stack and
    * the locator.
    */
   public final UnmarshallingContext context;

   /**
    * Named in error messages and set by leaveChild when a child hands control back.
    */
   public int state;

   /**
    * The generated constructors pass one character for each state; every state of these bindings
    * takes text the same way, so the characters are not needed.
    */
   public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext context, String stateTextTypes) {
      this.context = context;
   }

   public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
      // unexpected returns only if the event handler accepted the error, so the Discarder is
      // pushed only when parsing goes on; it is pushed with the current state, so its pop restores
      // this handler to where it was.
      unexpected("element <" + qname + ">");
      // When the event handler lets the unmarshalling go on, the unexpected element is skipped.
      context.pushContentHandler(new Discarder(), state);
   }

   public void leaveElement(String uri, String local, String qname) throws SAXException {
      // No Discarder here: the end tag is only reported and this handler keeps its state.
      unexpected("end of element <" + qname + ">");
   }

   public void enterAttribute(String uri, String local, String qname) throws SAXException {
      unexpected("attribute " + qname);
   }

   public void leaveAttribute(String uri, String local, String qname) throws SAXException {
      unexpected("end of attribute " + qname);
   }

   /**
    * Final, so every text event goes through handleText, which subclasses override to accept
    * content.
    */
   public final void text(String text) throws SAXException {
      handleText(text);
   }

   protected void handleText(String text) throws SAXException {
      // White space alone passes silently, so indentation raises no error: "\n  " trims to length
      // 0 and is dropped, while " x " is reported.
      if(text.trim().length() != 0) {
         unexpected("text \"" + text + "\"");
      }
   }

   /**
    * Called by the context when the child above is popped; nextState is the value given when that
    * child was pushed.
    */
   public void leaveChild(int nextState) throws SAXException {
      state = nextState;
   }

   private void unexpected(String what) throws SAXException {
      // Passing true lets the event handler choose to go on; if it returns false, handleEvent
      // throws a SAXException. The message names state and class, e.g. "Unexpected attribute id in
      // state 3 of" followed by the class name.
      context.handleEvent(new ValidationEventImpl(ValidationEvent.ERROR, "Unexpected " + what + " in state " + state
            + " of " + getClass().getName(), new ValidationEventLocatorImpl(context.getLocator())), true);
   }

   /**
    * The exception raised while converting the text is attached to the event as its linked
    * exception.
    */
   protected void handleUnexpectedTextException(String text, RuntimeException e) throws SAXException {
      context.handleEvent(new ValidationEventImpl(ValidationEvent.ERROR, "Unexpected text \"" + text + "\"",
            new ValidationEventLocatorImpl(context.getLocator()), e), true);
   }

   protected void handleParseConversionException(Exception e) throws SAXException {
      // Runtime exceptions propagate untouched; only checked ones become recoverable
      // parse-conversion events.
      if(e instanceof RuntimeException) {
         throw (RuntimeException)e;
      }
      context.handleEvent(new ParseConversionEventImpl(ValidationEvent.ERROR, e.getMessage(),
            new ValidationEventLocatorImpl(context.getLocator()), e), true);
   }

   /**
    * The child class needs a public no-argument constructor, and any reflection failure becomes a
    * SAXException; the handler is pushed before any event reaches it, so it is current when the
    * triggering event is replayed.
    */
   private UnmarshallingEventHandler spawn(Class implClass, int nextState) throws SAXException {
      UnmarshallableObject child;
      try {
         child = (UnmarshallableObject)implClass.newInstance();
      } catch(Exception e) {
         throw new SAXException(e);
      }
      UnmarshallingEventHandler handler = child.createUnmarshaller(context);
      context.pushContentHandler(handler, nextState);
      return handler;
   }

   /**
    * Each spawnChild method replays the event that revealed the child as that child's first event
    * and returns the new object (the handler's owner) for the caller to store.
    */
   protected final Object spawnChildFromEnterElement(Class implClass, int nextState, String uri, String local,
         String qname, Attributes atts) throws SAXException {
      UnmarshallingEventHandler handler = spawn(implClass, nextState);
      handler.enterElement(uri, local, qname, atts);
      return handler.owner();
   }

   protected final Object spawnChildFromEnterAttribute(Class implClass, int nextState, String uri, String local,
         String qname) throws SAXException {
      UnmarshallingEventHandler handler = spawn(implClass, nextState);
      handler.enterAttribute(uri, local, qname);
      return handler.owner();
   }

   protected final Object spawnChildFromLeaveElement(Class implClass, int nextState, String uri, String local,
         String qname) throws SAXException {
      UnmarshallingEventHandler handler = spawn(implClass, nextState);
      handler.leaveElement(uri, local, qname);
      return handler.owner();
   }

   protected final Object spawnChildFromLeaveAttribute(Class implClass, int nextState, String uri, String local,
         String qname) throws SAXException {
      UnmarshallingEventHandler handler = spawn(implClass, nextState);
      handler.leaveAttribute(uri, local, qname);
      return handler.owner();
   }

   protected final Object spawnChildFromText(Class implClass, int nextState, String value) throws SAXException {
      UnmarshallingEventHandler handler = spawn(implClass, nextState);
      handler.text(value);
      return handler.owner();
   }

   /**
    * The spawnHandler methods do the same for a handler the caller already built, and return
    * nothing.
    */
   protected final void spawnHandlerFromEnterElement(UnmarshallingEventHandler handler, int nextState, String uri,
         String local, String qname, Attributes atts) throws SAXException {
      context.pushContentHandler(handler, nextState);
      handler.enterElement(uri, local, qname, atts);
   }

   protected final void spawnHandlerFromEnterAttribute(UnmarshallingEventHandler handler, int nextState, String uri,
         String local, String qname) throws SAXException {
      context.pushContentHandler(handler, nextState);
      handler.enterAttribute(uri, local, qname);
   }

   protected final void spawnHandlerFromLeaveElement(UnmarshallingEventHandler handler, int nextState, String uri,
         String local, String qname) throws SAXException {
      context.pushContentHandler(handler, nextState);
      handler.leaveElement(uri, local, qname);
   }

   protected final void spawnHandlerFromLeaveAttribute(UnmarshallingEventHandler handler, int nextState, String uri,
         String local, String qname) throws SAXException {
      context.pushContentHandler(handler, nextState);
      handler.leaveAttribute(uri, local, qname);
   }

   protected final void spawnHandlerFromText(UnmarshallingEventHandler handler, int nextState, String value)
         throws SAXException {
      context.pushContentHandler(handler, nextState);
      handler.text(value);
   }

   protected final void revertToParentFromEnterElement(String uri, String local, String qname, Attributes atts)
         throws SAXException {
      // Popping first makes the parent current, with its leaveChild already called with the saved
      // state, so the parent handles the replayed event from its resumed state.
      context.popContentHandler();
      context.getCurrentHandler().enterElement(uri, local, qname, atts);
   }

   protected final void revertToParentFromLeaveElement(String uri, String local, String qname) throws SAXException {
      context.popContentHandler();
      context.getCurrentHandler().leaveElement(uri, local, qname);
   }

   protected final void revertToParentFromEnterAttribute(String uri, String local, String qname) throws SAXException {
      context.popContentHandler();
      context.getCurrentHandler().enterAttribute(uri, local, qname);
   }

   protected final void revertToParentFromLeaveAttribute(String uri, String local, String qname) throws SAXException {
      context.popContentHandler();
      context.getCurrentHandler().leaveAttribute(uri, local, qname);
   }

   protected final void revertToParentFromText(String value) throws SAXException {
      context.popContentHandler();
      context.getCurrentHandler().text(value);
   }

   /**
    * Swallows an element that was reported as unexpected, with all it holds, then gives control
    * back.
    */
   private class Discarder implements UnmarshallingEventHandler {
      /**
       * Starts at 1 for the element whose start tag pushed it, so the pop happens at that
       * element's own end tag: for <a><b/></a> depth goes 1, 2, 1, 0 and the pop comes on </a>.
       */
      private int depth = 1;

      public Object owner() {
         return null;
      }

      public void enterElement(String uri, String local, String qname, Attributes atts) {
         depth++;
      }

      public void leaveElement(String uri, String local, String qname) throws SAXException {
         if(--depth == 0) {
            // popContentHandler gives the handler below the state it was pushed with, so it
            // resumes as if the element had not appeared.
            context.popContentHandler();
         }
      }

      public void enterAttribute(String uri, String local, String qname) {
      }

      public void leaveAttribute(String uri, String local, String qname) {
      }

      /**
       * Text and attributes inside the skipped element are dropped without any report.
       */
      public void text(String text) {
      }

      public void leaveChild(int nextState) {
      }
   }
}
