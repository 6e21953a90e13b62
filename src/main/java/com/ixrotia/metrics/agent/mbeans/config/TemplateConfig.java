/*
 * Reports templates and their styles as key-only metrics log elements in two namespaces, one for
 * templates and one for styles. templateIds gives the templates in order, and styleIds maps a
 * template id to a list of style ids. getAllMetricsLogElements emits each template, then that
 * template's styles, and calls reload afterwards, so what reload collects shows up on the next
 * call. Each signature carries keys only, matching elements that have no attribute name or value.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;

public class TemplateConfig implements TemplateConfigMBean {

   private final static LogWrapper LOG = new LogWrapper(TemplateConfig.class,
                                                        "com.ixrotia.metrics.agent.mbeans.config");
   
   private final static String[] NAMESPACES = new String[] {"com.ixrotia.metrics.template",
                                                            "com.ixrotia.metrics.style"};
   
   /**
    * Row i holds the keys for NAMESPACES[i]: the template namespace is keyed by TemplateId alone,
    * the style namespace by TemplateId and StyleId.
    */
   private final static String[][] KEYATTRIBUTES = new String[][] {new String[] {"TemplateId"},
                                                                   new String[] {"TemplateId",
                                                                                 "StyleId"}};

   private List templateIds = new ArrayList();
   /**
    * Values are expected to be Lists of style id strings; the cast in getAllMetricsLogElements
    * fails on anything else.
    */
   private Map styleIds = new HashMap();


   public TemplateConfig() {
      reload();
   }

   public void reload() {
   }

   public List getAllMetricsLogElements() {
      List elements = new ArrayList();
      MetricsLogElement element = null;

      Iterator it = templateIds.iterator();
      while (it.hasNext()) {
         String templateId = (String)it.next();
         element = createTemplateMetricsLogElement(templateId);
         elements.add(element);
         List styles = (List)styleIds.get(templateId);
         // A template with no entry in styleIds still yields its own element and simply has no
         // style elements.
         if (styles == null) continue;
         Iterator it1 = styles.iterator();
         while (it1.hasNext()) {
            String styleId = (String)it1.next();
            element = createStyleMetricsLogElement(templateId, styleId);
            elements.add(element);
         }
      }
      // Runs after the list is built, so this call's output reflects the state before reloading.
      reload();
      return elements;
   }   

   public List getMetricsLogSignatures() {
      List signatures = new ArrayList();
      // Signatures are built in step with NAMESPACES and KEYATTRIBUTES, so both arrays must keep
      // the same length and order.
      for (int i = 0; i < NAMESPACES.length; i++) {
         MetricsLogSignature signature = new MetricsLogSignature(NAMESPACES[i]);
         try {
            signature.setKeys(KEYATTRIBUTES[i]);
         }
         catch(MetricsLogSignatureException e) {
            LOG.error("[config].[TemplateConfig].getMetricsLogSignatures "+e.getMessage(), e);
         }
         signatures.add(signature);
      }
      return signatures;
   }   

   /**
    * Both getters return the live collections, so callers see and share the same objects.
    */
   public List getTemplateIds() {
      return templateIds;
   }

   public Map getStyleIds() {
      return styleIds;
   }

   private MetricsLogElement createTemplateMetricsLogElement(String templateId) {
      AttributeList keys = new AttributeList();
      keys.add(new Attribute(KEYATTRIBUTES[0][0], templateId));
      // Attribute name and value are null, so the element identifies the template through its key
      // alone.
      return new StringMetricsLogElement(NAMESPACES[0], keys, null, null);
   }

   private MetricsLogElement createStyleMetricsLogElement(String templateId, String styleId) {
      AttributeList keys = new AttributeList();
      Attribute key = new Attribute(KEYATTRIBUTES[1][0], templateId);
      keys.add(key);
      key = new Attribute(KEYATTRIBUTES[1][1], styleId);
      keys.add(key);
      return new StringMetricsLogElement(NAMESPACES[1], keys, null, null);
   }

}
