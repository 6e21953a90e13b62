/*
 * Holds the settings that map one database table to documents: property definitions, a map from
 * property ID to column name, a root path, the column holding each document path, a table name and
 * a path separator. The list and map setters replace the collections, so later addDef and
 * addLocationMapping calls write into the replacing objects.
 */
package com.ixrotia.contentmanagement.connectors.file.simplejdbc;

import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table 
{
  public List getDefs()
  {
    return defs;
  }

  public void addDef(ConnectorPropertyDefinition definition)
  {
    defs.add(definition);
  }

  public void setDefs(List list)
  {
    defs = list;
  }

  public Map getLocationMap()
  {
    return locationMap;
  }

  public void addLocationMapping(String propID, String colName)
  {
    // With the default HashMap, a second mapping for the same property ID replaces the earlier
    // column name.
    locationMap.put(propID, colName);
  }
  
  public void setLocationMap(Map map)
  {
    locationMap = map;
  }

  public String getRootPath()
  {
    return rootPath;
  }

  public void setRootPath(String string)
  {
    rootPath = string;
  }

  public String getDocPathCol()
  {
    return docPathCol;
  }

  public void setDocPathCol(String docPathCol)
  {
    this.docPathCol = docPathCol;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public char getPathSeparator()
  {
    return pathSeparator;
  }

  public void setPathSeparator(char c)
  {
    pathSeparator = c;
  }  
  
  private List defs = new ArrayList();
  private Map locationMap = new HashMap();
  private String rootPath;
  private String docPathCol;
  private String name;
  /**
   * Stays '/' until setPathSeparator is called.
   */
  private char pathSeparator = '/';


}
