/*
 * Holds the element and attribute names and the fixed header strings used to read and write
 * settings in a Preferences-style XML layout of preferences, root, node, map and entry elements.
 * Only PREFERENCES is public; the rest are package-private for classes in this package.
 */
package com.ixrotia.settings;

/**
 * Collection of constants to be used in reading or writing an XML element for
 * Settings.
 */
public class XMLConstants {

  ///////////////////////////////////////////////////////////////////////////
  // XML document and root definitions
  ///////////////////////////////////////////////////////////////////////////
  
  public static final String PREFERENCES                   = "preferences";
  
  /**
   * This is the element directly under preferences; XMLSettingsSink finds it by this name and
   * appends each saved node to it.
   */
  static final String ROOT                                 = "root";
  /**
   * Attribute on root whose DTD values are user or system; documents built by XMLSettingsSink
   * always get user.
   */
  static final String ROOT_TYPE                            = "type";
  static final String ROOT_TYPE_USER                       = "user";
  static final String ROOT_TYPE_SYSTEM                     = "system";
  
  ///////////////////////////////////////////////////////////////////////////
  // XML Node-level element names and attributes
  ///////////////////////////////////////////////////////////////////////////

  static final String NODE                                 = "node";
  /**
   * Attribute holding a settings UID, which XMLSettingsSink matches to replace and delete nodes.
   */
  static final String NODE_NAME                            = "name";
  /**
   * Title and description are optional children of a node per the DTD, though XMLSettingsSink
   * writes both for every saved node, with empty text if needed.
   */
  static final String NODE_TITLE                           = "title";
  static final String NODE_DESCRIPTION                     = "description";  
 
  ///////////////////////////////////////////////////////////////////////////
  // XML Setting-level element names and attributes
  ///////////////////////////////////////////////////////////////////////////

  static final String MAP                                  = "map";
  
  /**
   * There is one empty entry element per setting, and it carries its data only in attributes.
   */
  static final String MAP_ENTRY                            = "entry";
  static final String MAP_ENTRY_KEY                        = "key";
  static final String MAP_ENTRY_VALUE                      = "value";
  /**
   * Optional attribute that the sink leaves off when an entry has no secondary value, while value
   * is always written.
   */
  static final String MAP_ENTRY_SECONDARY_VALUE            = "secondaryvalue";
  
  ///////////////////////////////////////////////////////////////////////////
  // XML Document strings
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * JDK 1.4 Preferences-conformant DTD, extended to cover the title and
   * description elements and the secondaryvalue attribute.
   */
    
  static final String DOCTYPE_DECLARATION =
              "<!--\n"
            + "\tJDK1.4 Preferences-conformant DTD declaration. Additions\n"
            + "\tto the Preferences format include the optional \"title\" and\n"
            + "\t\"description\" elements and the optional \"secondaryvalue\"\n"
            + "\tattribute.\n"
            + "-->\n"
            + "<!DOCTYPE preferences ["
            + "\n\t<!ELEMENT preferences (root) >"
            + "\n\t<!ELEMENT root (map, node*) >"
            + "\n\t<!ATTLIST root"
            + "\n\t\ttype (system|user) #REQUIRED"
            + "\n\t>"
            + "\n\t<!ELEMENT node (title?, description?, map, node*) >"
            + "\n\t<!ATTLIST node"
            + "\n\t\tname CDATA #REQUIRED"
            + "\n\t>"
            + "\n\t<!ELEMENT map (entry*) >"
            + "\n\t<!ELEMENT entry EMPTY >"
            + "\n\t<!ATTLIST entry"
            + "\n\t\tkey CDATA #REQUIRED"
            + "\n\t\tvalue CDATA #REQUIRED"
            + "\n\t\tsecondaryvalue CDATA #IMPLIED"
                + "\n\t>"
            + "\n]>\n";

  /**
   * Written by hand ahead of the DOCTYPE because the sink's transformer is told to omit its own
   * declaration.
   */
  static final String XML_DECLARATION = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      
}
