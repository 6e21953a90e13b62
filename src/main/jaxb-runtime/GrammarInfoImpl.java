/*
 * A GrammarInfo backed by two maps from the generated code: root element QName to content
 * interface, and content interface to implementation class name. Implementation classes are loaded
 * through the ObjectFactory's class loader, and the grammar is found beside the ObjectFactory
 * class.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Grammar information kept in two maps: root element name to content interface, and content
 * interface to the name of its implementation class.
 */
public class GrammarInfoImpl extends AbstractGrammarInfoImpl {
   private final Map rootTagMap;
   private final Map defaultImplementations;
   private final Class objectFactoryClass;

   public GrammarInfoImpl(Map rootTagMap, Map defaultImplementations, Class objectFactoryClass) {
      this.rootTagMap = rootTagMap;
      this.defaultImplementations = defaultImplementations;
      this.objectFactoryClass = objectFactoryClass;
   }

   protected Class getPackageClass() {
      // jaxb.properties and the schema are looked up next to the ObjectFactory, not next to this
      // runtime class.
      return objectFactoryClass;
   }

   public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context) {
      Class impl = getRootElement(uri, local);
      // Null tells the caller the element is not a root of this package.
      if(impl == null) {
         return null;
      }
      try {
         return ((UnmarshallableObject)impl.newInstance()).createUnmarshaller(context);
      } catch(Exception e) {
         // Any reflection failure becomes an InstantiationError that carries only the exception's
         // text.
         throw new InstantiationError(e.toString());
      }
   }

   public Class getRootElement(String uri, String local) {
      // Keys must be QNames, so a name matches only when both namespace URI and local part match:
      // ("", "a") differs from "a" in any namespace.
      Class contentInterface = (Class)rootTagMap.get(new QName(uri, local));
      return contentInterface == null ? null : getDefaultImplementation(contentInterface);
   }

   public boolean recognize(String uri, String local) {
      return rootTagMap.containsKey(new QName(uri, local));
   }

   public String[] getProbePoints() {
      // Two entries per root element, namespace then local name; roots {u}a and {v}b give [u, a,
      // v, b] in the map's iteration order.
      String[] points = new String[rootTagMap.size() * 2];
      int i = 0;
      for(java.util.Iterator it = rootTagMap.keySet().iterator(); it.hasNext(); ) {
         QName name = (QName)it.next();
         points[i++] = name.getNamespaceURI();
         points[i++] = name.getLocalPart();
      }
      return points;
   }

   public Class getDefaultImplementation(Class javaContentInterface) {
      String name = (String)defaultImplementations.get(javaContentInterface);
      if(name == null) {
         return null;
      }
      try {
         // Loaded and initialized on each call; a mapped name whose class is missing raises
         // NoClassDefFoundError instead of returning null.
         return Class.forName(name, true, objectFactoryClass.getClassLoader());
      } catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
