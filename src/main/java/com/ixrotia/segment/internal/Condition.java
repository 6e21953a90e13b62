package com.ixrotia.segment.internal;

import com.ixrotia.segment.internal.deployment.expression.Expression;
import com.ixrotia.segment.internal.deployment.expression.ExpressionManager;
import com.ixrotia.segment.internal.spi.Evaluatable;
import com.ixrotia.uid.UIDException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * From the perspective of the user when manipulating expressions, an expression
 * is a relationship between a segment property descriptor and segment property.
 * This class represents such a relationship.
 * <br><br>
 * This class does not support concurrent access by multiple threads.
 */
public class Condition implements Serializable, Cloneable
{
/**
 * Serial version UID to be used when serializing this object.
 */
static final long serialVersionUID = 5958068898451222612L;

/**
 * Platform specific line separator used when creating string representations
 * of this object.
 */
private static final String CRLF = System.getProperty ("line.separator");

/**
 * The Evaluator that determines whether an expression condition is satisfied.
 */
private transient Evaluator evaluator;

/**
 * The configuration used to compile {@link #evaluator this Conditions's expression's} 
 * evaluator.
 */
private HashMap configuration;

/**
 * The property or "subject" of this condition.
 */
private PropertyDescriptor propertyDescriptor;

/**
 * The String UID of the expression to which this Condition refers.
 */
private String expressionUID;

/**
 * Instantiate a condition. Conditions always have an associated expression. If
 * there is no associated expression, then this condition cannot exist and cannot
 * be constructed.
 * <br></br>
 * @param expressionUID the UID of the {@link com.ixrotia.segment.internal.deployment.expression.Expression Expression}
 *        that provides the relationship.
 * @param propertyDescriptor the subject of this condition.
 * @param configuration an input Map containing all of the parameters necessary
 *        to configure the Expression. <code>configuration</code>
 *        can be empty but not null.
 * @throws CannotFindResourceException if the UID of the Expression cannot be located
 *         or cannot be determined.
 * @throws CannotCompileException if the evaluator for the Expression cannot
 *         compile the configuration.
 */
public Condition (final String expressionUID,
                  final PropertyDescriptor propertyDescriptor,
                  final HashMap configuration) 
  throws CannotCompileException,CannotFindResourceException
  {
  Expression ef = null;

  //Validate the input.
  if (expressionUID == null || expressionUID.trim().length() != 32 ||
      propertyDescriptor == null || configuration == null)
    throw new IllegalArgumentException
      ("no null or invalid length arguments allowed in "+
       "Condition(String,PropertyDescriptor,Map)");

  //Obtain the expression's evaluator.
  try
    {
    // Validation runs first, so a null or wrong-length UID never reaches the lookup. The length is
    // measured after trimming. The cast assumes the UID names an Expression.
    ef=(Expression)ExpressionManager.getInstance().getObjectFromUID(expressionUID);
    evaluator = ef.getEvaluator ();
    }
  catch (UIDException uidex)
    {
    // The UIDException is kept as the cause instead of being reduced to its message.
    throw new CannotFindResourceException (uidex);
    }

  final HashMap configurationCopy = new HashMap (configuration);

  //Compile the evaluator.
  evaluator.compile (configurationCopy);

  //Save initialization data.
  this.configuration = configurationCopy;
  // Fields are assigned only after compile succeeds, so a configuration that fails to compile
  // leaves no Condition behind.
  this.propertyDescriptor = propertyDescriptor;
  this.expressionUID = expressionUID;
  }

/**
 * Evaluate this Condition (expression) given the Evaluatable.
 * <br></br>
 * @param evaluatable the Object to evaluate this condition and configuration with. 
 *        This Object cannot be null.
 * @return false if the property cannot be found, otherwise whether the property
 *         satisfies the evaluator.
 */
boolean evaluate (final Evaluatable evaluatable)
  {
  //Provide context if this assertion fails.
  if (evaluatable == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in Condition:evaluate(Evaluatable)");

  //Evaluate the evaluatable.
  Object property = null;
  final String propertyID = propertyDescriptor.getPropertyID ();
  try
    {
    property = evaluatable.getProperty (propertyID);
    }
  catch (CannotFindResourceException cfrex)
    {
    // If the Evaluatable cannot supply the property, this condition is false instead of the whole
    // evaluation failing.
    return false;
    }
  return evaluator.satisfies (property);
  }

/**
 * Return this Condition's property. 
 * <br></br>
 * @return this Condition's property.
 */
public PropertyDescriptor getPropertyDescriptor ()
  {
  return propertyDescriptor;
  }

/**
 * Return this Condition's expression.
 * <br></br>
 * @return this Condition's expression.
 * @throws CannotFindResourceException if the expression associated with this Condition
 *         can no longer be located.
 */
public Expression getExpression () throws CannotFindResourceException
  {
  try
    {
    // The expression is looked up from the stored UID on every call, so an expression that has
    // gone away since construction is reported here.
    return (Expression)ExpressionManager.getInstance().getObjectFromUID(expressionUID);
    }
  catch (final UIDException uidex)
    {
    throw new CannotFindResourceException(uidex);
    }
  }

/**
 * Return the configuration of this Condition. The Map returned cannot
 * be modified.
 * <br></br>
 * @return an unmodifiable Map, the configuration of this Condition.
 */
public Map getUnmodifiableConfiguration ()
  {
  // The view wraps the stored map itself rather than a copy of it.
  return Collections.unmodifiableMap (configuration);
  }

/**
 * Recompile this Expression's evaluator when the object is read in using
 * the objectInputStream.
 */
private void readObject (final ObjectInputStream objectInputStream)
  throws IOException,ClassNotFoundException 
  {
  // evaluator is transient, so the default read restores only expressionUID, propertyDescriptor
  // and configuration. The evaluator must be rebuilt below before evaluate can be used.
  objectInputStream.defaultReadObject (); //Perform the default read.

  //Compile the evaluator.
  try
    {
    // This repeats the constructor's lookup and compile. Each failure becomes an IOException, and
    // the original exception is not attached.
    evaluator = ((Expression)ExpressionManager.getInstance().getObjectFromUID(expressionUID)).getEvaluator ();
    evaluator.compile (configuration);
    }
  catch (UIDException uidex)
    {
    throw new IOException 
      ("cannot deserialize condition because cannot retrieve associated "+
       "expression with UID: "+expressionUID);
    }
  catch (CannotFindResourceException cnfrex)
    {
    throw new IOException 
      ("cannot deserialize condition because cannot retrieve associated "+
       "expression with UID: "+expressionUID);
    }
   catch (CannotCompileException ccex)
    {
    throw new IOException 
      ("cannot deserialize condition because cannot compile associated "+
       "expression with configuration"+configuration);
    }
  }

/**
 * Conditions are immutable so a clone() is really just a pointer to the
 * current Object.
 * <br></br>
 * @return a clone of this Condition.
 */
public Object clone ()
  {
  // Returning the same object relies on Condition having no mutators.
  return this;
  }

/**
 * Override Object:equals(Object).
 * <br></br>
 * @param another the Object to check for equivalence.
 * @return true if <code>another</code> is equivalent to this one, false otherwise.
 */
public boolean equals (Object another)
  {
  // configuration is not compared. Equality rests on the evaluator's equals, the property
  // descriptor and the UID, the same three fields hashCode uses.
  if (another == null)
    return false;
  return (another instanceof Condition &&
    ((Condition)another).evaluator.equals (evaluator) &&
    ((Condition)another).propertyDescriptor.equals (propertyDescriptor) &&
    ((Condition)another).expressionUID.equals (expressionUID));
  }

/**
 * Override Object:hashCode().
 * <br></br>
 * @return a hash code for this object.
 */
public int hashCode ()
  {
  //Create a hashCode based on member variables used in equals(Object).
  return evaluator.hashCode () + propertyDescriptor.hashCode () + expressionUID.hashCode ();
  }

/**
 * Override Object:toString().
 * <br></br>
 * @return this Condition as a String.
 */
public String toString () 
  {
  StringBuffer buf = new StringBuffer ();

  //Main headline.
  buf.append ("Characteristics: "+CRLF);

  buf.append ("Expression UID: "+expressionUID+CRLF);
  buf.append ("PropertyDescriptor: "+propertyDescriptor+CRLF);
  buf.append ("Evaluator: "+evaluator+CRLF);

  return buf.toString ();
  }
}
