/*
 * Reports JVM heap figures for one server instance as metrics log elements, keyed by both the
 * installation serial number and the instance GUID. The two identifiers are read once in the
 * constructor and form one key list shared by every element. Memory values, unlike the
 * identifiers, are read from Runtime afresh on each getter call, so each call to
 * getAllMetricsLogElements reports current figures.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.common.Installation;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;

public class ServerConfig implements ServerConfigMBean {

   private final static LogWrapper LOG = new LogWrapper(ServerConfig.class,
                                                        "com.ixrotia.metrics.agent.mbeans.config");
   
   private final static String NAMESPACE = "com.ixrotia.metrics.server";
   
   /**
    * Key order is the same in the signature and in the keys list built by the constructor: serial
    * number first, then server id.
    */
   private final static String[] KEYATTRIBUTES = new String[] {"SerialNumber",
                                                               "ServerId"};
   private final static String[] ATTRIBUTES = new String[] {"JVMMemory",
                                                            "JVMFreeMemory"};
   private String serialNumber = null;
   private String serverId = null;
   /**
    * Created once and shared by every element, since the identifiers do not change after
    * construction.
    */
   private AttributeList keys = null;

   public ServerConfig() {
      serialNumber = Installation.getSerialNumber();
      serverId = Installation.getInstanceGUID();
      keys = new AttributeList();
      Attribute key = new Attribute(KEYATTRIBUTES[0], serialNumber);
      keys.add(key);
      key = new Attribute(KEYATTRIBUTES[1], serverId);
      keys.add(key);
   }

   public List getAllMetricsLogElements() {
      List elements = new ArrayList();
      MetricsLogElement element = null;
      
      // Only positive values become elements; heap below 1 MiB rounds down to 0 and is therefore
      // left out.
      int mem = getJVMMemory().intValue();
      if (mem > 0) {         
         element = createIntMetricsLogElement(ATTRIBUTES[0], mem);
         elements.add(element);      
      }
      int freeMem = getJVMFreeMemory().intValue();
      if (freeMem > 0) {         
         element = createIntMetricsLogElement(ATTRIBUTES[1], freeMem);
         elements.add(element);      
      }
      return elements;
   }   

   public List getMetricsLogSignatures() {
      List signatures = new ArrayList();
      MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
      try {
         // On a signature exception the error is logged and the signature is still added to the
         // list.
         signature.setKeys(KEYATTRIBUTES);
         signature.addAttributes(ATTRIBUTES);
      }
      catch(MetricsLogSignatureException e) {
         LOG.error("[config].[ServerConfig].getMetricsLogSignature "+e.getMessage(), e);
      }
      signatures.add(signature);
      return signatures;
   }   

   public String getSerialNumber() {
      return serialNumber;
   }

   public String getServerId() {
      return serverId;
   }

   /**
    * Converts bytes to whole mebibytes by integer division; for example, 268435456 bytes gives
    * 268435456/1024/1024 = 256.
    */
   public Integer getJVMMemory() {
      Runtime runtime = Runtime.getRuntime();
      return new Integer((int)(runtime.totalMemory()/1024/1024));      
   }

   /**
    * Same conversion as getJVMMemory, applied to the free part of the current heap.
    */
   public Integer getJVMFreeMemory() {
      Runtime runtime = Runtime.getRuntime();
      return new Integer((int)(runtime.freeMemory()/1024/1024));      
   }

   private MetricsLogElement createIntMetricsLogElement(String attrib, int value) {
      return new OverwrittenIntMetricsLogElement(NAMESPACE, keys, attrib, value);
   }

   // test
   public static void main(String[] args) {
      ServerConfig config = new ServerConfig();
      Iterator it = config.getAllMetricsLogElements().iterator();
      while (it.hasNext()) {
         MetricsLogElement element = (MetricsLogElement)it.next();
         System.out.println("Name space: "+element.getNameSpace());
         AttributeList attribList = element.getKeys();
         Iterator it2 = attribList.iterator();
         while (it2.hasNext()) {
            Attribute attrib = (Attribute)it2.next(); 
            System.out.println("    Key Name: "+attrib.getName());
            System.out.println("    Key Value: "+(String)attrib.getValue());      
         }
         System.out.println("  Attribute Type: "+element.getAttributeType());
         System.out.println("  Attribute Name: "+element.getAttributeName());
         System.out.println("  Attribute Value: "+element.getAttribute());
      }
   }
}
