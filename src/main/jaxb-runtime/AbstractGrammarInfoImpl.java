/*
 * Lazily loads the validation grammar of a generated package. getGrammar reads jaxb.properties
 * from beside the class that getPackageClass returns, resolves its "grammar" entry as a resource
 * relative to that class, and parses the schema it names. The Grammar is kept in a field under the
 * method's lock, and every failure reaches the caller as a JAXBException.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.bind.JAXBException;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.reader.util.GrammarLoader;
import com.sun.msv.reader.util.IgnoreController;

/**
 * Loads the grammar of the package that the concrete class lives in: the "grammar" entry of that
 * package's jaxb.properties names a schema (XML Schema or DTD) beside it.
 */
public abstract class AbstractGrammarInfoImpl implements GrammarInfo {
   /**
    * Stays null until a load succeeds, so a failed load is tried again on the next call.
    */
   private Grammar grammar;

   /** The class whose package holds jaxb.properties and the schema. */
   protected Class getPackageClass() {
      // Resources are resolved against this class, so a relative name finds files in its package;
      // GrammarInfoImpl returns its ObjectFactory class instead.
      return getClass();
   }

   /**
    * Synchronized, so concurrent first calls load the grammar only once.
    */
   public synchronized Grammar getGrammar() throws JAXBException {
      if(grammar == null) {
         Class base = getPackageClass();
         try {
            Properties properties = new Properties();
            InputStream in = base.getResourceAsStream("jaxb.properties");
            if(in == null) {
               throw new JAXBException("jaxb.properties not found beside " + base.getName());
            }
            try {
               properties.load(in);
            } finally {
               // Closing in finally releases the stream even when load throws.
               in.close();
            }
            // A missing entry is looked up as the empty name rather than passing null to
            // getResource.
            URL schema = base.getResource(properties.getProperty("grammar", ""));
            if(schema == null) {
               throw new JAXBException("grammar " + properties.getProperty("grammar") + " not found beside " + base.getName());
            }
            grammar = GrammarLoader.loadSchema(schema.toExternalForm(), new IgnoreController());
            if(grammar == null) {
               throw new JAXBException("grammar " + schema + " could not be read");
            }
         } catch(IOException e) {
            throw new JAXBException(e);
         } catch(Exception e) {
            // The JAXBExceptions thrown above land here too, so they are rethrown as they are
            // instead of being wrapped a second time.
            if(e instanceof JAXBException) {
               throw (JAXBException)e;
            }
            throw new JAXBException(e);
         }
      }
      return grammar;
   }
}
