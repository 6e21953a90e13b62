/*
 * Reports user groups as metrics log elements, each keyed by group id. groups gives the ids to
 * emit and their order, while groupNames and groupUsers are looked up by that id. Every group
 * yields a name element, plus a user-count element when a count is present. The constructor calls
 * reload once; unlike TemplateConfig, building elements does not reload.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;

public class UserGroupConfig implements UserGroupConfigMBean {

   private final static LogWrapper LOG = new LogWrapper(UserGroupConfig.class,
                                                        "com.ixrotia.metrics.agent.mbeans.config");
   
   private final static String NAMESPACE = "com.ixrotia.metrics.usergroup";
   
   private final static String KEYATTRIBUTE = "GroupId";
   private final static String[] ATTRIBUTES = new String[] {"GroupName",
                                                            "Users"};
   /**
    * groups drives iteration; an id found only in groupNames or groupUsers is never emitted.
    */
   private List groups = new ArrayList();
   private Map groupNames = new HashMap();
   private Map groupUsers = new HashMap();

   public UserGroupConfig() {
      reload();
   }

   public void reload() {
   }

   public List getAllMetricsLogElements() {
      List elements = new ArrayList();
      MetricsLogElement element = null;
      Iterator it = groups.iterator();
      while (it.hasNext()) {
         String groupId = (String)it.next();
         // A missing name is not skipped: the element is still created with a null value.
         String groupName = (String)groupNames.get(groupId);
         element = createStringMetricsLogElement(groupId, ATTRIBUTES[0], groupName);
         elements.add(element);
         Integer userCountObject = (Integer)groupUsers.get(groupId);
         // The count element appears only when an Integer is stored; for groups ["g1"], names {g1:
         // "Admins"} and no counts, one element is returned.
         if (userCountObject != null) {
            int users = userCountObject.intValue(); 
            element = createIntMetricsLogElement(groupId, ATTRIBUTES[1], users);
            elements.add(element);
         }
      }
      return elements;
   }   

   public List getMetricsLogSignatures() {
      List signatures = new ArrayList();
      MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
      try {
         signature.setKeys(new String[] {KEYATTRIBUTE});
         signature.addAttributes(ATTRIBUTES);
      }
      catch(MetricsLogSignatureException e) {
         LOG.error("[config].[UserGroupConfig].getMetricsLogSignatures "+e.getMessage(), e);
      }
      signatures.add(signature);
      return signatures;
   }   

   /**
    * The getters return the live collections, not copies.
    */
   public List getGroupIds() {
      return groups;
   }

   public Map getGroupNames() {
      return groupNames;
   }

   public Map getUsers() {
      return groupUsers;
   }

   /**
    * Each element gets its own new key list holding just that group's id, unlike the config
    * classes that share one list.
    */
   private MetricsLogElement createStringMetricsLogElement(String groupId, String attrib, String value) {
      AttributeList keys = new AttributeList();
      keys.add(new Attribute(KEYATTRIBUTE, groupId));
      return new StringMetricsLogElement(NAMESPACE, keys, attrib, value);
   }

   private MetricsLogElement createIntMetricsLogElement(String groupId, String attrib, int value) {
      AttributeList keys = new AttributeList();
      keys.add(new Attribute(KEYATTRIBUTE, groupId));
      return new OverwrittenIntMetricsLogElement(NAMESPACE, keys, attrib, value);
   }
}
