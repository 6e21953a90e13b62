package com.ixrotia.segment;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.user.User;

/**
 * This interface represents a Segment in the segmentation system.
 * <br><br>
 * This interface represents a Segment's public face.
 */
public interface Segment extends UniquelyIdentifiable
{
/**
 * Return the title of the Segment.
 * <br></br>
 * @return the title of this Segment.
 */
String getTitle ();

/**
 * Return the description of the Segment. The description can be null.
 * <br></br>
 * @return the description of this Segment or null.
 */
String getDescription ();

/**
 * Return whether an object is contained in the Segment.
 * <br></br>
 * @param obj the {@link com.ixrotia.user.User User} to check for 
 *        membership in this segment.
 */
boolean contains (User obj);
}
