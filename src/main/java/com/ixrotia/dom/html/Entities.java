package com.ixrotia.dom.html;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.InputString;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
A simple class to map characters to HTML entities and vise-versa.
*/
public class Entities
{
  static Class entitiesClass;
  private static final LogWrapper LOG = new LogWrapper(entitiesClass == null ? (entitiesClass = classForName("com.ixrotia.dom.html.Entities")) : entitiesClass,"com.ixrotia.dom.html");
  final static boolean DEBUG = true;
  /**
  Properties used to map between characters and entities.
  */
  static Properties entities = null;
  static Hashtable entity_references = new Hashtable();
  static Hashtable entity_characters = new Hashtable();

  static
  {
		  // Each key is an entity name and each value its decimal character code.
		  entities = Props.getPropertiesFromFile(new File(Installation.system_dir,"html_entities.txt"));
    for(Enumeration e = entities.keys(); e.hasMoreElements();)
    {
      String entity_string = (String)e.nextElement();
      if (StringUtils.isEmpty(entity_string)) continue;
      String entity_code = entities.getProperty(entity_string);
      char ch=0;
      // A code that is not a decimal number leaves the name mapped to char 0, which entityDecode
      // treats as no match.
      try{ ch = (char)Integer.parseInt(entity_code);}catch(NumberFormatException nfe){}
      Character character = new Character(ch);
      entity_references.put(character,entity_string);
      entity_characters.put(entity_string,character);
    }
  }

  /**
  Returns the character for a given entity.
  @param entity The &amp;...; string.
  @return The character for the entity or ' ' if unknown.
  */
  public static char getCharacter(String entity)
  {
    // The name is lowercased before lookup, so keys in html_entities.txt are found only if they
    // are lowercase.
    Character character = (Character)entity_characters.get(entity.toLowerCase());
    if (character != null) return character.charValue();
    return ' ';
  }

  /**
  Returns the entity for a given character.
  @param ch The character to encode as &amp;...;.
  @return The entity for the character or null if unknown.
  */
  public static String getEntity(char ch)
  {
    Character character = new Character(ch);
    String entity = (String)entity_references.get(character);
    if (entity != null) return entity;
    return null;
  }

  /**
  Scans a String for ampersand strings and replaces them with their character
  values. An entity must be terminated by ; and is at most 10 characters long.
  @param input The input String.
  @return The String with the entities replaced by their character values.
  */
  public static String entityDecode(String input)
  {
    InputString is = new InputString(input);
    StringBuffer output = new StringBuffer(input.length());
    int last_index = 0;
    while (is.find('&',false))
    {
      int pos = is.getPos();
      is.read();
      StringBuffer buffer = new StringBuffer(5);
      char ch = is.read();
      // Reads at most 10 characters after the ampersand and stops at ';', whitespace or end of
      // input. "&#x41;" decodes to 'A', while "& b" is left unchanged.
      for (int max_len = 0;ch != ';' && !Character.isWhitespace(ch) && is.more() && max_len < 10;max_len++)
      {
        buffer.append(ch);
        ch = is.read();
      }
      // Without a terminating ';' this is not a reference. last_index is unchanged, so the scanned
      // characters are still copied later.
      if (ch != ';') continue;
      String entity = buffer.toString().toLowerCase();
      ch = 0;
      if (entity.startsWith("#x"))
      {
        try{ ch = (char)Integer.parseInt(entity.substring(2),16);}catch(NumberFormatException nfe){}
      }
      else if (entity.startsWith("#"))
      {
        try{ ch = (char)Integer.parseInt(entity.substring(1));}catch(NumberFormatException nfe){}
      }
      else
      {
        // An unknown name comes back as ' ', so it is replaced by a space. Only a name whose code
        // in the file failed to parse comes back as 0 and stays as written.
        ch = getCharacter(entity);
      }
      if (0 == ch) continue;
      output.append(is.input.substring(last_index,pos));
      output.append(ch);
      last_index = is.getPos();
    }
    output.append(is.input.substring(last_index));
    return output.toString();
  }

  /**
  Scans a String for characters that need encoding (see isEntity) and encodes
  them as numeric ampersand strings. Whitespace is replaced by a space.
  @param input The input String.
  @return The String with those characters replaced by their entity values.
  */
  public static String entityEncode(String input)
  {
    StringBuffer output = new StringBuffer(input.length());
    for (int i=0;i<input.length();i++)
    {
      char ch = input.charAt(i);
      // Whitespace is tested before isEntity, so a tab or newline (below 32) becomes a space
      // rather than "&#9;".
      if (Character.isWhitespace(ch))
      {
        output.append(' ');
      }
      else if (isEntity(ch))
      {
        output.append("&#");
        // The decimal code is written, so '<' becomes "&#60;" and char 233 becomes "&#233;".
        output.append((int)ch);
        output.append(';');
      }
      else
      {
        output.append(ch);
      }
    }
    return output.toString();
  }

  /**
  Returns true if this character needs to be represented as an ampersand entity.
  @param c The character to test.
  @return True if this character needs to be encoded as an &#xx; string.
  */
  public static boolean isEntity(char c)
  {
    // Above 126 covers DEL and every non-ASCII character.
    if ((c < 32) || // ascii control
        (c > 126) ||
        (c == 34) ||  // "
        (c == 39) ||  // '
        (c == 38) ||  // &
        (c == 60) ||  // <
        (c == 62))    // >
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   ****************************************
   * Handy method when static initializers just won't work...
   ****************************************
   */
  static Class classForName(String className)
  {
    try
    {
      // Turns the checked exception into an error so the lookup can run inside a static field
      // initializer.
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException cnfe)
    {
      throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
