package com.ixrotia.segment.internal;

import java.io.Serializable;

/**
 * The PropertyDescriptor describes the property of an Evaluatable that is to be used
 * in a Condition. Using a PropertyDescriptor to retrieve a property from an Evaluatable
 * must be accompanied with the advance knowledge that that property is available in
 * that Evaluatable. This object provides no checking for this purpose. Evaluatables
 * must ensure that their properties can be accessed using the property IDs they state
 * that they contain.
 * <br><br>
 * This class is immutable.
 */
public class PropertyDescriptor implements Serializable
{
/**
 * Serial version UID to be used when serializing this object.
 */
static final long serialVersionUID = -6566251889455501040L;

/**
 * The class of the {@link #propertyID property}.
 */
private Class type;

/**
 * The ID of the property.
 */
private String propertyID;

/**
 * Constructor that initializes a PropertyDescriptor with the given initial 
 * values. 
 * <br></br>
 * @param type the class of type of the property this descriptor represents. This
 *        cannot be null.
 * @param propertyID the identifier of the property. This should correspond
 *        the identifier of the property defined by the {@link 
 *        com.ixrotia.segment.internal.spi.Evaluatable Evaluatable} that
 *        type describes. This cannot be null.
 */
public PropertyDescriptor (final Class type, final String propertyID)
  {
  // Both fields must be non-null because equals, hashCode and toString dereference them without
  // checks.
  if (type == null || propertyID == null)
    throw new IllegalArgumentException 
      ("type or propertyID cannot be null in "+
       "PropertyDescriptor:PropertyDescriptor(Class,String)");

  this.type = type;
  this.propertyID = propertyID;
  }

/**
 * Retrieves the type this PropertyDescriptor represents.
 * <br></br>
 * @return the Class of the property.
 */
public Class getType ()
  {
  return type;
  }

/**
 * Retrieves the property identifier.
 * <br></br>
 * @return the identifier of the property.
 */
public String getPropertyID ()
  {
  return propertyID;
  }

/**
 * Overrides Object::equals(Object).
 * <br></br>
 * @param object the Object to test for equivalence.
 * @return true if this PropertyDescriptor describes the same property of the same
 *         type as <code>object</code>. 
 */
public boolean equals(Object object)
  {
  boolean result = true;

  //Reflexive.
  if (this == object)
    result = true;
  else
    {
    //Fail if null or not an instance of this class.
    if (object == null || object.getClass() != getClass())
      result = false;
    else
      {
      // This is reached only when the classes are identical, so the cast cannot fail. A subclass
      // instance is never equal to a base-class instance.
      PropertyDescriptor rhs = (PropertyDescriptor)object;
      result = (rhs.type.equals(type) && rhs.propertyID.equals(propertyID));
      }
    }
  return result;
  }

/**
 * Overrides Object::hashCode().
 * <br></br>
 * @return a hash code for this Object.
 */
public int hashCode()
  {
  // Uses the same two fields as equals, so equal descriptors hash alike.
  return type.hashCode() + propertyID.hashCode();
  }

/**
 * Overrides Object::toString()
 * <br></br>
 * @return this object as a String.
 */
public String toString()
  {
  StringBuffer result = new StringBuffer();
  // The separator is read on every call here, while the other classes cache it in CRLF.
  result.append("Type: ").append(type.getName()).append(System.getProperty("line.separator"));
  result.append("PropertyID: ").append(propertyID).append(System.getProperty("line.separator"));
  return result.toString();
  }
}
