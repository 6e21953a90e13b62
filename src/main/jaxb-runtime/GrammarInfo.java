package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import javax.xml.bind.JAXBException;

import com.sun.msv.grammar.Grammar;

/**
 * What the runtime knows about the schema of one package: its root elements, the implementation
 * class of each content interface, and the grammar used for validation.
 */
public interface GrammarInfo {
   UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context);

   Class getRootElement(String uri, String local);

   boolean recognize(String uri, String local);

   String[] getProbePoints();

   Class getDefaultImplementation(Class javaContentInterface);

   Grammar getGrammar() throws JAXBException;
}
