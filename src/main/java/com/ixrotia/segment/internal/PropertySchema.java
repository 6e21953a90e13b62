package com.ixrotia.segment.internal;

/**
 * A PropertySchema provides information about the properties and their types that
 * are present in the ID : value mapping in an Evaluatable.
 */
public abstract class PropertySchema
{
/**
 * Platform specific line separator used when creating string representations
 * of this object.
 */
private static final String CRLF = System.getProperty ("line.separator");

/**
 * The class of the objects this PropertySchema describes.
 */
private Class type;

/**
 * The default constructor of this class can only be called by concrete sub-classes of this class.
 * <br></br>
 * @param type the Class of type that this property schema describes.
 */
protected PropertySchema (final Class type)
  {
  // A null type is rejected here, so getType never returns null.
  if (type == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in PropertySchema:PropertySchema(Class).");
  this.type = type;
  }

/**
 * Returns the Class of type that this property schema describes.
 * <br></br>
 * @return the Class of type that this property schema describes.
 */
public Class getType ()
  {
  return type;
  }

/**
 * Returns the PropertyDefinition of the ID <code>ID</code> if it can be found.
 * It will if the ID is valid and if it corresponds to a PropertyDefinition that
 * is a member of the PropertySchema.
 * <br></br>
 * @param ID the ID of the PropertyDefinition to retrieve. It is meaningless to
 *        input a zero length ID or a null ID.
 * @return the PropertyDefinition that has the passed ID.
 * @throws CannotFindResourceException if the PropertyDefinition cannot be found.
 */
public abstract PropertyDefinition getDefinitionByID (String ID)
  throws CannotFindResourceException;

/**
 * Returns a sorted array of the PropertyDefinitions of the given Class.
 * <br></br>
 * @param clazz the class of the PropertyDefinitions provided in this array.
 * @return a sorted array of the PropertyDefinitions of the given Class.
 */
public abstract PropertyDefinition[] getSortedPropertyDefinitionsOfType (Class clazz)
  throws CannotFindResourceException;

/**
 * Returns a sorted array of the property definitions.
 * <br></br>
 * @return a sorted array of the PropertyDefinitions.
 */
public abstract PropertyDefinition[] getSortedPropertyDefinitions ();

/**
 * The PropertyDefinition class represents a property definition in a PropertySchema.
 */
public static class PropertyDefinition
  {
  /**
   * Type represented by this property definition.
   */
  private Class type;

  /**
   * The ID of this property definition.
   */
  private String ID;

  /**
   * The title of this property definition.
   */
  private String title;

  /**
   * The description of this property definition.
   */
  private String description;

  /**
   * Constructor that creates a PropertyDefinition.
   * <br></br>
   * @param type Type represented by this property definition. This cannot be null.
   * @param ID the ID of this PropertyDefinition. This cannot be null and
   *        cannot be the empty String.
   * @param title the title of this PropertyDefinition. This cannot be null and
   *        cannot be the empty String.
   * @param description the description of this PropertyDefinition. This is optional.
   */
  public PropertyDefinition (Class type, 
                             String ID, 
                             String title, 
                             String description)
    {
    // Lengths are checked without trimming, so an ID or title made only of spaces is accepted.
    // type must be non-null, and description is the only argument allowed to be null.
    if (type == null || ID == null || 
        ID.length () == 0 || title == null || 
        title.length () == 0)
      throw new IllegalArgumentException 
        ("ID,title cannot be null or of zero length in "+
         "PropertyDefinition:PropertyDefinition(String,String,String)");

    this.type = type;
    this.ID = ID;
    this.title = title;
    // May be null; toString then prints the word null.
    this.description = description;
    }

  /**
   * Returns the type represented by this property definition.
   * <br></br>
   * @return the Class of type represented by this property definition.
   */
  public Class getType ()
    {
    return type;
    }

  /**
   * Returns the ID of this property definition.
   * <br></br>
   * @return the ID of this property definition.
   */
  public String getID ()
    {
    return ID;
    }

  /**
   * Returns the title of this property definition.
   * <br></br>
   * @return the title of this property definition.
   */
  public String getTitle ()
    {
    return title;
    }

  /**
   * Returns the description of this property definition.
   * <br></br>
   * @return the description of this property definition.
   */
  public String getDescription ()
    {
    return description;
    }

  /**
   * Override Object:toString().
   * <br></br>
   * @return this PropertyDefinition as a String.
   */
  public String toString () 
    {
    StringBuffer buf = new StringBuffer ();

    // CRLF is the enclosing class's private static field, which this static nested class can read.
    buf.append ("Type: "+type.getName ()+CRLF);
    buf.append ("ID: "+ID+CRLF);
    buf.append ("Title : "+title+CRLF);
    buf.append ("Description : "+description+CRLF);
    return buf.toString ();
    }
  }
}
