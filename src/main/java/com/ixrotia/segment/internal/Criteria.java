package com.ixrotia.segment.internal;

import com.ixrotia.segment.internal.spi.Evaluatable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Criteria object is simply a collection of {@link Condition conditions}.
 * Each of these conditions may be OR'ed, with the EVALUATION_MODE being EVALUATE_ANY,
 * or AND'ed, with the EVALUATION_MODE being EVALUATE_ALL, while evaluating an Evaluatable.
 * <br><br>
 * This class, normally used as a factory product or template for Segments, shall
 * not be changed once it has been built and owned by a Segment.
 */
public class Criteria implements Serializable, Cloneable
{  
/**
 * Serial version UID to be used when serializing this object.
 */
static final long serialVersionUID = -3812431753529403513L;

/**
 * Enumeration indicating that the Criteria should be represented as a series of
 * OR'ed Conditions.
 */
public static final int EVALUATE_ANY = 0;

/**
 * Enumeration indicating that the Criteria should be represented as a series of
 * AND'ed Conditions.
 */
public static final int EVALUATE_ALL = 1;

/**
 * Returns the String form of an evaluation mode, or null if the mode is unknown.
 */

public static String evaluationMode(int m)
  {
    // Any value other than the two constants yields null rather than an exception.
    String r = null;
    switch(m)
      {
        case EVALUATE_ANY: { r=EVALUATE_ANY_STRING; break; }
        case EVALUATE_ALL: { r=EVALUATE_ALL_STRING; break; }
      }
     return r;
  }

/**
 * Returns the int form of an evaluation mode given as a String.
 */
public static int evaluationMode(String m) throws SegmentException
{
  int r;
  // Matching is exact and case-sensitive: only "any" and "all" match. "ANY" or null throws
  // SegmentException.
  if(EVALUATE_ANY_STRING.equals(m)) r=EVALUATE_ANY;
  else if(EVALUATE_ALL_STRING.equals(m)) r=EVALUATE_ALL;
  else throw new SegmentException("No criteria evaluation mode matching \""+m+"\"");
  return r;
}

/**
 * String representation of EVALUATE_ANY.
 */
private static final String EVALUATE_ANY_STRING = "any";

/**
 * String representation of EVALUATE_ALL.
 */
private static final String EVALUATE_ALL_STRING = "all";

/**
 * Platform specific line separator used when creating string representations
 * of this object.
 */
private static final String CRLF = System.getProperty ("line.separator");

/**
 * The evaluation mode of this criteria.
 */
private int evaluationMode; 

/**
 * A set of the conditions that make up this criteria.
 */
private ArrayList conditions;

/**
 * Instantiate a default empty criteria which is equivalent to a non-segmented resource. 
 * A non-segmented resource does not contain any Criteria. This constructor is
 * only available within the segment package.
 */
Criteria ()
  {
  // An empty criteria evaluates to false in either mode, because evaluate returns false when there
  // are no conditions.
  evaluationMode = EVALUATE_ALL;
  conditions = new ArrayList ();
  }

/**
 * Instantiate a criteria with the given evaluationMode and Conditions.
 * <br></br>
 * @param evaluationMode the mode in which to evaluate this criteria, one of
 *        EVALUATE_ANY or EVALUATE_ALL.
 * @param conditions a List of initial Conditions that make up this criteria.
 *        Cannot be null.
 */
public Criteria (final int evaluationMode,final List conditions)
  {
  this.evaluationMode = evaluationMode;
  // The list is copied, so later changes to the caller's list do not reach this criteria. A null
  // list makes the ArrayList constructor throw NullPointerException.
  this.conditions = new ArrayList (conditions);
  }

/**
 * Returns the criteria's evaluation mode.
 * <br></br>
 * @return the evaluation mode.
 */
public int getEvaluationMode ()
	{
	return evaluationMode;
	}

/**
 * Adds a condition to this Criteria. If the newly added condition expresses
 * a relationship that is already expressed by the criteria, then it is not
 * added.
 * <br></br>
 * @param condition the Condition to add to this criteria. This Condition cannot 
 *        be null.
 * @return true if the condition was successfully added, false if it already existed
 *         or could not be added.
 */
public synchronized boolean addCondition (final Condition condition)
  {
  //Check the arguments.
  if (condition == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in Criteria:addCondition(Condition).");

  //Clone the current ArrayList of conditions so that readers iterating over
  //'conditions' are not affected by this change.
  final ArrayList clonedList = (ArrayList)conditions.clone ();

  //Add the condition to the cloned list. Also check if the Condition is already in the
  //criteria and abort the add if it is.
  final boolean answer = clonedList.contains (condition) ? false : clonedList.add (condition);

  //Replace the ArrayList of conditions.
  synchronized (conditions)
    {
    // Mutators never change a list in place; they swap in a new one. Readers already holding the
    // old list or an iterator over it keep seeing the old contents.
    conditions = clonedList;
    }

  // false means an equal Condition, by Condition.equals, was already present. The list is still
  // replaced, by an unchanged copy.
  return answer;
  }

/**
 * Remove the Condition located at <code>index</code>. If no such condition exists,
 * no condition will be removed and an exception is thrown.
 * <br></br>
 * @param index the index of the condition to removed.
 * @return the condition that was removed.
 * @throws IllegalArgumentException if index is out of range. index must be
 *         between 0 and one less than the total number of conditions.
 */
public synchronized Condition removeCondition (final int index)
  {
  //Validate the index.
  if (index < 0 || index >= conditions.size ())
    throw new IllegalArgumentException
      ("index must be between 0 and one less than the total number of conditions.");

  //Clone the current ArrayList of conditions so that readers iterating over
  //'conditions' are not affected by this change.
  final ArrayList clonedList = (ArrayList)conditions.clone ();

  //Remove the condition from the cloned list.
  final Condition condition = (Condition)clonedList.remove (index);

  //Replace the ArrayList of conditions.
  synchronized (conditions)
    {
    conditions = clonedList;
    }

  // Later conditions shift down one index. For example, removing index 1 from [a, b, c] leaves [a,
  // c].
  return condition;
  }

/**
 * Set the Condition at <code>index</code>. If no such condition exists,
 * no condition will be set and an exception is thrown.
 * <br></br>
 * @param index the index of the condition to set.
 * @param condition the Condition to insert at <code>index</code>.
 * @return the previous condition that was located at <code>index</code>.
 * @throws IllegalArgumentException if index is out of range or condition is null.
 *         index must be between 0 and one less than the total number of conditions.
 */
public synchronized Condition setCondition (final int index, final Condition condition)
  {
  //Validate the arguments.
  if (index < 0 || index >= conditions.size () || condition == null)
    throw new IllegalArgumentException
      ("index must be between 0 and one less than the total number of conditions.");

  //Clone the current ArrayList of conditions so that readers iterating over
  //'conditions' are not affected by this change.
  final ArrayList clonedList = (ArrayList)conditions.clone ();

  //Replace the condition at index in the cloned list.
  final Condition previousCondition = (Condition)clonedList.set (index, condition);

  //Replace the ArrayList of conditions.
  synchronized (conditions)
    {
    // This uses the same copy-and-swap as addCondition. No duplicate check is made here.
    conditions = clonedList;
    }

  return previousCondition;
  }

/**
 * Returns an unmodifiable List of conditions that this criteria represents.
 * <br></br>
 * @return a List of conditions that this criteria represents.
 */
public List getUnmodifiableConditions ()
  {
  // This wraps the list current at the time of the call. Because mutators replace the list, the
  // view does not show later additions or removals.
  return Collections.unmodifiableList (conditions);
  }

/**
 * Sets the criteria's evaluation mode.
 * <br></br>
 * @param evaluationMode the mode in which to evaluate this criteria, one of
 *        EVALUATE_ANY or EVALUATE_ALL.
 */
public void setEvaluationMode (final int evaluationMode)
  {
  // Only the two mode constants are accepted; any other value throws and leaves the mode
  // unchanged.
  if (evaluationMode == EVALUATE_ANY || evaluationMode == EVALUATE_ALL)
    this.evaluationMode = evaluationMode;
  else
    throw new IllegalArgumentException
      ("evaluationMode must be either EVALUATE_ANY or EVALUATE_ALL. "+
       "Value is: " + evaluationMode);
  }

/*** Evaluation ***/

/**
 * Evaluate the criteria and its evaluationMode given the Objects in
 * <code>evaluationMap</code>. Only Evaluatables of the Classes represented in the keys of
 * <code>evaluationMap</code> that are mapped to those keys will be evaluated.
 * During evaluation it is expected that all of the Evaluatables that possibly be
 * evaluated during this call are in <code>evaluationMap</code>.
 * <br></br>
 * @param evaluationMap the Map containing the mapping of Classes to Objects
 *                      that provide the parameters for our evaluation.
 * @return false if there are no conditions, otherwise the result of the evaluation.
 * @throws CannotFindResourceException when an Object necessary to evaluate
 *         our criteria cannot be located in the input Map.
 */
boolean evaluate (final Map evaluationMap) throws CannotFindResourceException
  {
  //Validate the arguments.
  if (evaluationMap == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in Criteria:evaluate(Map).");

  //Handle the special case were conditions.size() == 0.
  if (conditions.size () == 0)
    return false;
  
  //Get the iterator over the current list of conditions; modifications replace
  //the list rather than changing it.
  Iterator it;
  // The iterator is taken once, so evaluation walks a single list even if a mutator swaps in a new
  // one meanwhile.
  synchronized (conditions)
    {
    it = conditions.iterator ();
    }
  if (!it.hasNext ())
    return false;

  //Run through the conditions one time, stopping as soon as the answer is known.
  boolean answer = false;
  Condition condition = null;
  Class conditionType = null;
  // Both branches stop as soon as the answer is known. Under EVALUATE_ALL with conditions [false,
  // x], the Evaluatable for x is never looked up, so its absence throws only if x is reached.
  if (evaluationMode == EVALUATE_ANY)
    {
    answer=false;
    while (it.hasNext () && answer == false)
      {
      //Get the condition and evaluatable.

      condition = (Condition)it.next ();
      //Obtain the type of our condition's property and lookup the evaluatable
      //against which that type/property will be evaluated.
      
      conditionType = condition.getPropertyDescriptor ().getType ();
      // Evaluatables are keyed by the Class from the condition's PropertyDescriptor. A missing key
      // throws instead of counting as false.
      Evaluatable evaluatable = (Evaluatable)evaluationMap.get (conditionType);
      if (evaluatable == null)
        throw new CannotFindResourceException 
          ("need an Evaluatable of type: " + conditionType +
           " but cannot find it in the evaluationMap passed to Criteria::evaluate(Map).");

      //If the condition was satisfied, we just got our next evaluation.
      answer = answer || condition.evaluate (evaluatable);
      }
    }
  else
    {
    //Assume that the condition is true.
    answer = true;
    while (it.hasNext () && answer == true)
      {
      //Get the condition and evaluatable.
      condition = (Condition)it.next ();

      //Obtain the type of our condition's property and lookup the evaluatable
      //against which that type/property will be evaluated.
      conditionType = condition.getPropertyDescriptor ().getType ();
      Evaluatable evaluatable = (Evaluatable)evaluationMap.get (conditionType);
      if (evaluatable == null)
        throw new CannotFindResourceException 
          ("need an Evaluatable of type: " + conditionType +
           " but cannot find it in the evaluationMap passed to Criteria::evaluate(Map).");

      //If the condition was unsatisfied, we just found our evaluation.
      answer = answer && condition.evaluate (evaluatable);
      }
    }

  return answer;
  }

/**
 * Serialize this Object to a stream.
 * <br></br>
 * @return a serialized representation of this Criteria.
 * @throws IOException on any issue with obtaining the serialized representation.
 */
public ByteArrayInputStream toSerialized () throws IOException
  {
  //Serialize this criteria.
  ByteArrayOutputStream byteOut = new ByteArrayOutputStream ();
  ObjectOutput out = new ObjectOutputStream (byteOut);
  out.writeObject (this);
  // Closing flushes the object stream. Without it, toByteArray could miss buffered bytes.
  out.close ();

  // Reading this stream back runs Condition.readObject, which needs every expression UID to
  // resolve.
  return new ByteArrayInputStream (byteOut.toByteArray ());
  }

/**
 * Return a clone of this Criteria.
 * <br></br>
 * @return a clone of this Criteria.
 */
public Object clone ()
  {
  Criteria criteria = null;
  try
    {
    // Criteria implements Cloneable, so super.clone does not throw here.
    criteria = (Criteria)super.clone ();
    }
  catch (CloneNotSupportedException cnsex)
    {
    return null;
    }

  //Clone the conditions list; the Conditions themselves are shared.
  criteria.conditions = (ArrayList)criteria.conditions.clone ();
  // The list is copied so that later mutations on either criteria stay separate. The Conditions
  // are shared, and Condition.clone returns the same object anyway.
  return criteria;
  }

/**
 * Override Object:equals(Object).
 * <br></br>
 * @param another the Object to compare to this object.
 * @return true if this objects's are equal, false if they're not.
 */
public boolean equals (Object another)
  {
  if (another == null)
    return false;
  // List equality is order-sensitive, so the same conditions in a different order are not equal.
  return ((another instanceof Criteria) && (
    (Criteria)another).evaluationMode == evaluationMode &&
    ((Criteria)another).conditions.equals (conditions));
  }

/**
 * Override Object:hashCode().
 * <br></br>
 * @return an int hash code value for this Object.
 */
public int hashCode ()
  {
  // Uses the same two fields as equals, so equal criteria get equal hash codes.
  return evaluationMode + conditions.hashCode ();
  }

/**
 * Override Object:toString().
 * <br></br>
 * @return this Criteria as a String.
 */
public String toString () 
  {
  StringBuffer buf = new StringBuffer ();

  //Main headline.
  buf.append ("EvaluationMode: ")
    .append ((evaluationMode == EVALUATE_ANY) ? "EVALUATE_ANY" : "EVALUATE_ALL")
    .append (CRLF);

  //Conditions.
  buf.append ("Conditions:").append (CRLF);

  // Conditions are numbered from 1 in the output.
  int i = 1;
  for (Iterator it = conditions.iterator (); it.hasNext (); i++)
    buf.append ("Condition ").append (i).append (":").append (it.next ()).append (CRLF);

  return buf.toString ();
  }
}
