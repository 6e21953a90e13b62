/*
 * Builds an ordered list of diaglet class names and a class-name-to-title map from properties
 * whose keys start with "diaglet.". loadDiagletList runs the whole pipeline. filter keeps the
 * matching keys and strips that prefix. sortClasses then parses the leading integer index, records
 * the text after the last dot as the class's title, and orders the entries by index and then by
 * class name. The map and the list are instance state that is never cleared, so getTitle answers
 * only after a load, and a second load appends the classes again.
 */
package com.ixrotia.diagnostics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Reads the properties for diaglets
 */
class DiagletRefReader 
{

  
  /**
   * Returns an unmodifiable List of diaglet class names loaded from the specified properties.
   */
  
  List loadDiagletList(Properties props) throws DiagnosticsException
  {
    getClassRefs(props);
    // The returned view is backed by the list, so classes added by later loads show through it.
    return Collections.unmodifiableList(diagletClasses);
  }
  
  
  /**
   * Returns the title for a loaded diaglet.
   * 
   */
  String getTitle(String diagletClassName)
  {
    // Returns null for a class name that no load has seen; if two keys name the same class,
    // whichever put ran last wins, and property enumeration order is unspecified.
    return (String)diagletRefrenceTable.get(diagletClassName);
  }
 
  
  private Map diagletRefrenceTable = new HashMap();
  private List diagletClasses = new ArrayList();
  
  //Order the diaglets by the numeric index in their property keys
  
  class orderedClass {
    int index;
    String name;
      orderedClass(int index, String name){
        this.index = index;
        this.name = name;
      }
  }
  
  /**
   * Orders by index, then by class name, so entries that share an index are all kept in the list.
   */
  class classcompare implements Comparator {
    public int compare(Object o1,Object o2){
      int result = 0;
      
      orderedClass c1 = (orderedClass)o1;
      orderedClass c2 = (orderedClass)o2;
      
      if (c1.index > c2.index){
        result = 1;
      } else if(c1.index < c2.index) {
        result = -1;
      }else if (c1.index == c2.index){
        // Falling back to the name keeps two classes at the same index as distinct TreeSet
        // elements; e.g. (2,"B") and (2,"A") sort as A then B, both after (1,"Z").
        result = c1.name.compareTo(c2.name);
      }
      return result;
    }
  }
  

  
  private void sortClasses(Properties props) {
    //Order the diaglets by the numeric index in their property keys
    
    Enumeration names = props.propertyNames();
    classcompare comparator = new classcompare();
    String namekey;
    int index;
    String classname;
    String title;
    TreeSet sortedClass = new TreeSet(comparator);
    
    while(names.hasMoreElements()) {
      namekey = (String)names.nextElement();
      // The key must begin with digits followed by a dot, e.g. "3.Memory" gives index 3; a key
      // without a dot or with a non-numeric prefix throws, and getClassRefs turns that into a
      // DiagnosticsException.
      index = Integer.parseInt(namekey.substring(0,namekey.indexOf(".")));
      classname =  props.getProperty(namekey);
      
      System.out.println("Found "+namekey+": "+classname);
      // The title is everything after the last dot, so "3.Memory" gives "Memory".
      title = namekey.substring(namekey.lastIndexOf(".")+1);
      
      
      diagletRefrenceTable.put(classname,title);
      
      // A repeated (index, class) pair is dropped by the set, while the map still holds its title.
      sortedClass.add(new orderedClass(index,classname));
    }
    
    
    Iterator iterator = sortedClass.iterator();
    orderedClass ordered;
    while(iterator.hasNext()) {
      ordered = (orderedClass)iterator.next();
      diagletClasses.add(ordered.name);
    }
    
    
  }
  
  
  
  private void getClassRefs(Properties props) throws DiagnosticsException
  {
     try {
    
      System.out.println("Reading from properties...");
      Properties classes = filter(props,"diaglet");
      
      //order the classes
      sortClasses(classes);
      
    
    } catch(Exception e) {
      e.printStackTrace();
      // Any failure, including a malformed key, is passed on with only its message after its stack
      // trace is printed.
      throw new DiagnosticsException(e.getMessage());
    }
   
   
  }
  
  private Properties filter(Properties props,String base) {
    
    Properties results = new Properties();
    
    // propertyNames also walks the defaults table, so default entries are filtered too.
    Enumeration e= props.propertyNames();
    
    while (e.hasMoreElements()) {
      
      String property_name = (String)e.nextElement();
      
      // For example "diaglet.1.Foo" becomes "1.Foo"; a key that is exactly "diaglet." leaves an
      // empty remainder and is skipped.
      if (property_name.startsWith(base+".")) {
        
        String result_property = property_name.substring(base.length()+1);
        
        if (result_property != null && result_property.trim().length() > 0) {
          
          String property_value = props.getProperty(property_name);
          results.setProperty(result_property, property_value);
          
        }
        
      }
      
    }
    return results;
    
  }
   
 
}
