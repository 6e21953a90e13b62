package com.ixrotia.segment;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

/**
 * This is a singleton class, accessed through the
 * the method {@link #getInstance getInstance}, is used
 * to query the system for segments.
 */
public final class SegmentManager
{
/**
 * Singleton instance of this class.
 */
private static final SegmentManager instance = new SegmentManager ();

/**
 * The SegmentManager that supplies us with objects.
 */
private static final com.ixrotia.segment.internal.SegmentManager internalInstance =
  com.ixrotia.segment.internal.SegmentManager.getInstance ();

/**
 * Returns a handle to the singleton SegmentManager.
 * <br></br>
 * @return a handle to the singleton SegmentManager.
 */
public static SegmentManager getInstance ()
  {
  // The instance is created once, during class initialization, so every caller shares the same
  // object.
  return instance;
  }

/**
 * Returns the Segment identified by <code>friendlyID</code>.
 * <br></br>
 * @param friendlyID the user friendly identifier of the Segment to return. This is a
 * title. It cannot be an empty string, null, or greater than 32 characters in length.
 * @throws CannotFindResourceException if no Segment with <code>friendlyID</code> can be located
 * or it no longer exists.
 */
public Segment getSegmentByFriendlyID (final String friendlyID)
  throws CannotFindResourceException
  {
  //Validate the friendlyID.
  if (!com.ixrotia.segment.internal.SegmentManager.isIgnWhspLenValid
    (friendlyID,32,false))
    throw new IllegalArgumentException
      ("friendlyID's must be at least one character and at most "+
       "32 characters in length. SegmentManager:getSegmentByFriendlyID(String).");

  // Only the internal CannotFindResourceException is translated here, into this package's
  // exception of the same name.
  try
    {
    return internalInstance.getSegmentByFriendlyID (friendlyID);
    }
  catch (com.ixrotia.segment.internal.CannotFindResourceException cnfrex)
    {
    // Only the message is carried over and the internal exception is not attached as a cause.
    // fillInStackTrace first resets its trace to this point.
    final CannotFindResourceException actualCnfrex =
      new CannotFindResourceException(cnfrex.fillInStackTrace ().getMessage ());
    throw actualCnfrex;
    }
  }

/**
 * Returns the Segment identified by the <code>UID</code>. The UID must have a
 * non-null value that is 32 characters in length. If the UID provided 
 * is null or of another length then the operation will be aborted because it cannot be
 * a valid UID and an IllegalArgumentException will be thrown.
 * <br></br>
 * @param UID the UID to find the Segment.
 * @throws CannotFindResourceException if no segment with <code>UID</code> can be located.
 */
public Segment getSegmentByUID (final String UID)
  throws CannotFindResourceException
  {
  //Validate the UID.
  if (!com.ixrotia.segment.internal.SegmentManager.isIgnWhspLenValid
    (UID,32,true))
    throw new IllegalArgumentException
      ("UIDs must be 32 characters in length. SegmentManager:getSegmentByUID(String).");

  try
    {
    // If the UID resolves to an object that is not a Segment, the cast throws ClassCastException,
    // and that exception is not translated.
    return (Segment) internalInstance.getObjectFromUID (UID);
    }
  catch (UIDException uidex)
    {
    // A UIDException of any kind becomes a not-found exception that carries only its message.
    final CannotFindResourceException actualCnfrex =
      new CannotFindResourceException(uidex.fillInStackTrace ().getMessage ());
    throw actualCnfrex;
    }
  }

/**
 * Default constructor.
 */
private SegmentManager () 
  {
  }

// Logger for this class.
private static final LogWrapper LOG = new LogWrapper(SegmentManager.segmentManagerClass == null ? (SegmentManager.segmentManagerClass = classForName("com.ixrotia.segment.SegmentManager")) : SegmentManager.segmentManagerClass, "com.ixrotia.segment");

/**
 * Set once by the LOG initializer and reused if it is already set.
 */
static Class segmentManagerClass;

/**
 * Resolves a class by name. A missing class is reported as NoClassDefFoundError, which is an Error
 * rather than a checked exception.
 */
static Class classForName(String s)
{
  try
  {
    return Class.forName(s);
  } catch(ClassNotFoundException e)
  {
    throw new NoClassDefFoundError(e.getMessage());
  }
}
}
