/*
 * A JAXBContext for one generated package, with all schema knowledge drawn from a GrammarInfo. The
 * (String, ClassLoader) constructor loads the package's ObjectFactory, itself a
 * DefaultJAXBContextImpl, and takes its GrammarInfo. Unmarshalling feeds SAX events to a fresh
 * UnmarshallingContext, optionally through a VerifierFilter of the package grammar. Marshalling
 * runs XMLSerializer into a SAX handler or an identity transformer. Validation serializes the tree
 * into a Verifier, and ErrorReporter turns the verifier's errors into validation events.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationException;
import javax.xml.bind.Validator;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.grammar.xmlschema.XMLSchemaGrammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.Verifier;
import com.sun.msv.verifier.VerifierFilter;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.msv.verifier.regexp.xmlschema.XSREDocDecl;

/**
 * The JAXBContext of one generated package. Its ObjectFactory extends this class; the
 * com.sun.xml.bind.ContextFactory_1_0_1 named in the package's jaxb.properties builds it from a
 * context path through the (String, ClassLoader) constructor.
 */
public class DefaultJAXBContextImpl extends JAXBContext {
   /**
    * Supplies root elements, implementation classes and the grammar to every unmarshaller,
    * marshaller and validator this context creates.
    */
   private final GrammarInfo grammarInfo;

   public DefaultJAXBContextImpl(String contextPath, ClassLoader classLoader) throws JAXBException {
      // The loaded ObjectFactory is used only for its GrammarInfo.
      this(objectFactory(contextPath, classLoader).getGrammarInfo());
   }

   public DefaultJAXBContextImpl(GrammarInfo grammarInfo) {
      this.grammarInfo = grammarInfo;
   }

   private static DefaultJAXBContextImpl objectFactory(String contextPath, ClassLoader classLoader)
         throws JAXBException {
      // A colon separates packages in a JAXB context path, so "a.b:c.d" is refused, while "a.b"
      // loads a.b.ObjectFactory.
      if(contextPath.indexOf(':') >= 0) {
         throw new JAXBException("This runtime binds one package at a time: " + contextPath);
      }
      try {
         // The class is initialized as it loads; any failure, including a ClassCastException when
         // it is not a DefaultJAXBContextImpl, is reported as "No ObjectFactory".
         return (DefaultJAXBContextImpl)Class.forName(contextPath + ".ObjectFactory", true, classLoader).newInstance();
      } catch(Exception e) {
         throw new JAXBException("No ObjectFactory in " + contextPath, e);
      }
   }

   public GrammarInfo getGrammarInfo() {
      return grammarInfo;
   }

   public Unmarshaller createUnmarshaller() {
      return new UnmarshallerImpl();
   }

   public Marshaller createMarshaller() {
      return new MarshallerImpl();
   }

   public Validator createValidator() {
      return new ValidatorImpl();
   }

   public Object newInstance(Class javaContentInterface) throws JAXBException {
      // A null implementation means the package does not bind this interface.
      Class impl = grammarInfo.getDefaultImplementation(javaContentInterface);
      if(impl == null) {
         throw new JAXBException(javaContentInterface.getName() + " is not part of this context");
      }
      try {
         return impl.newInstance();
      } catch(Exception e) {
         throw new JAXBException(e);
      }
   }

   public Object getProperty(String name) throws PropertyException {
      // No properties are supported, so every get and set throws PropertyException.
      throw new PropertyException(name);
   }

   public void setProperty(String name, Object value) throws PropertyException {
      throw new PropertyException(name, value);
   }

   /** A verifier's view of the package grammar; an XML Schema one also reads xsi:type. */
   private DocumentDeclaration documentDeclaration() throws JAXBException {
      Grammar grammar = grammarInfo.getGrammar();
      // Each call builds a new declaration from the grammar: XSREDocDecl for XML Schema, a plain
      // REDocumentDeclaration for a DTD or any other grammar.
      if(grammar instanceof XMLSchemaGrammar) {
         return new XSREDocDecl((XMLSchemaGrammar)grammar);
      }
      return new REDocumentDeclaration(grammar);
   }

   /**
    * Turns the errors of a verifier into validation events; returns false when the event handler
    * let any error through, and throws when it asks to stop.
    */
   private static class ErrorReporter implements ErrorHandler {
      private final ValidationEventHandler eventHandler;
      private final Object object;
      /**
       * Set by any error or fatal error, even one the handler accepted; warnings leave it false,
       * so validateRoot can still return false after the handler let every error through.
       */
      boolean failed;

      ErrorReporter(ValidationEventHandler eventHandler, Object object) {
         this.eventHandler = eventHandler;
         this.object = object;
      }

      public void warning(SAXParseException e) throws SAXException {
         report(ValidationEvent.WARNING, e);
      }

      public void error(SAXParseException e) throws SAXException {
         report(ValidationEvent.ERROR, e);
      }

      public void fatalError(SAXParseException e) throws SAXException {
         report(ValidationEvent.FATAL_ERROR, e);
      }

      private void report(int severity, SAXParseException e) throws SAXException {
         failed |= severity != ValidationEvent.WARNING;
         // When validating a tree, the locator points at the tree object; for the unmarshaller,
         // which passes null, it carries the parse position from the exception.
         ValidationEventLocatorImpl locator = object == null ? new ValidationEventLocatorImpl(e)
               : new ValidationEventLocatorImpl(object);
         // A false answer stops the run: the ValidationException is wrapped in a SAXException so
         // it can leave the SAX callback, and validateRoot unwraps it.
         if(!eventHandler.handleEvent(new ValidationEventImpl(severity, e.getMessage(), locator, e))) {
            throw new SAXException(new ValidationException(e.getMessage(), e));
         }
      }
   }

   private class UnmarshallerImpl extends AbstractUnmarshallerImpl {
      public UnmarshallerHandler getUnmarshallerHandler() {
         // Each call makes a new context, so separate documents never share a handler stack.
         return new UnmarshallingContext(grammarInfo, getEventHandler());
      }

      public ValidationEventHandler getEventHandler() {
         try {
            // Falls back to a DefaultValidationEventHandler when none is set or the lookup fails,
            // so the context always has a handler to call.
            ValidationEventHandler handler = super.getEventHandler();
            return handler == null ? new DefaultValidationEventHandler() : handler;
         } catch(JAXBException e) {
            return new DefaultValidationEventHandler();
         }
      }

      protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException {
         UnmarshallingContext context = new UnmarshallingContext(grammarInfo, getEventHandler());
         try {
            // With validation on, the VerifierFilter checks each SAX event against the grammar
            // before passing it to the context; its errors go to the same event handler.
            if(isValidating()) {
               VerifierFilter filter = new VerifierFilter(documentDeclaration(),
                     new ErrorReporter(getEventHandler(), null));
               filter.setParent(reader);
               reader = filter;
            }
            reader.setContentHandler(context);
            reader.parse(source);
         } catch(SAXException e) {
            // AbstractUnmarshallerImpl.createUnmarshalException returns an UnmarshalException
            // carried inside the SAXException, such as the one UnmarshallingContext.handleEvent
            // throws, rather than wrapping it again.
            throw createUnmarshalException(e);
         } catch(IOException e) {
            throw new UnmarshalException(e);
         }
         // getResult throws when the document held no root element of this package.
         return context.getResult();
      }

      public Object unmarshal(Node node) throws JAXBException {
         UnmarshallingContext context = new UnmarshallingContext(grammarInfo, getEventHandler());
         try {
            // An identity transform replays the DOM node as SAX events into the context; this path
            // is never validated.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new SAXResult(context));
         } catch(TransformerException e) {
            throw new UnmarshalException(e);
         }
         return context.getResult();
      }
   }

   private class MarshallerImpl extends AbstractMarshallerImpl {
      public void marshal(Object object, Result result) throws JAXBException {
         try {
            ContentHandler handler;
            // A SAXResult gets the events directly; any other Result goes through an identity
            // TransformerHandler that applies the encoding and indentation settings.
            if(result instanceof SAXResult) {
               handler = ((SAXResult)result).getHandler();
            } else {
               TransformerHandler transformer = ((SAXTransformerFactory)TransformerFactory.newInstance()).newTransformerHandler();
               transformer.getTransformer().setOutputProperty(OutputKeys.ENCODING, getEncoding());
               if(isFormattedOutput()) {
                  transformer.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
                  // The four-space indent uses an output key in the xml.apache.org namespace,
                  // which the standard INDENT key does not cover.
                  transformer.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
               }
               transformer.setResult(result);
               handler = transformer;
            }
            serialize(object, handler, getEventHandler(), getSchemaLocation(), getNoNSSchemaLocation());
         } catch(SAXException e) {
            throw new MarshalException(e);
         } catch(TransformerException e) {
            throw new MarshalException(e);
         }
      }
   }

   private static void serialize(Object object, ContentHandler handler, ValidationEventHandler eventHandler,
         String schemaLocation, String noNamespaceSchemaLocation) throws SAXException {
      // The serializer writes only the element content, so the document events are sent here
      // around it; the object must be a com.sun.xml.bind.JAXBObject or the cast throws.
      handler.startDocument();
      new XMLSerializer(handler, eventHandler, schemaLocation, noNamespaceSchemaLocation)
            .childAsBody((com.sun.xml.bind.JAXBObject)object, null);
      handler.endDocument();
   }

   /** Validates a tree by writing it out through a verifier of the package's grammar. */
   private class ValidatorImpl implements Validator {
      /**
       * Never null, because setEventHandler replaces null with a default handler.
       */
      private ValidationEventHandler eventHandler = new DefaultValidationEventHandler();

      public void setEventHandler(ValidationEventHandler handler) {
         eventHandler = handler == null ? new DefaultValidationEventHandler() : handler;
      }

      public ValidationEventHandler getEventHandler() {
         return eventHandler;
      }

      public boolean validate(Object subrootObj) throws JAXBException {
         // A subtree is checked exactly as a root would be.
         return validateRoot(subrootObj);
      }

      public boolean validateRoot(Object rootObj) throws JAXBException {
         if(rootObj == null) {
            throw new IllegalArgumentException("rootObj");
         }
         ErrorReporter reporter = new ErrorReporter(eventHandler, rootObj);
         Verifier verifier = new Verifier(documentDeclaration(), reporter);
         try {
            // Serializing into the Verifier checks the tree against the grammar without producing
            // text; no schema locations are written.
            serialize(rootObj, verifier, eventHandler, null, null);
         } catch(SAXException e) {
            // A ValidationException means the event handler asked to stop, so it is rethrown as it
            // is; anything else is wrapped.
            if(e.getException() instanceof ValidationException) {
               throw (ValidationException)e.getException();
            }
            throw new ValidationException(e);
         }
         // True only when no error was reported, counting those the handler let through, and the
         // verifier also judged the document valid.
         return !reporter.failed && verifier.isValid();
      }

      public void setProperty(String name, Object value) throws PropertyException {
         throw new PropertyException(name, value);
      }

      public Object getProperty(String name) throws PropertyException {
         throw new PropertyException(name);
      }
   }
}
