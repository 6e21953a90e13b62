/*
 * An EntityPersistenceException for one entity UID that can gather further Throwables through
 * addException and print them all. When none were added, each printStackTrace overload behaves as
 * the parent's. Otherwise it writes this exception's own line and frames, then a count, then each
 * contained throwable's full trace numbered from 1.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.EntityPersistenceException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeEntityPersistenceException extends EntityPersistenceException 
{
  /**
   * Kept in the order added, which fixes the numbering used when printing.
   */
  List exceptions = new LinkedList();

  public CompositeEntityPersistenceException( String entityUID ) 
  {
    super(entityUID);
  }

  public CompositeEntityPersistenceException(String entityUID, String message)
  {
    super(entityUID, message);
  }

  public void addException(Throwable t)
  {
    exceptions.add(t);
  }
  
  /**
   * Routes to the PrintStream overload so the no-argument form also lists the contained
   * exceptions.
   */
  public void printStackTrace()
  {
    printStackTrace(System.err);
  }  

  public void printStackTrace(PrintStream stream)
  {
    if (exceptions.size() == 0)
    {
       super.printStackTrace(stream);
    } else {
      // Holding the stream's lock keeps other writers that lock the same stream from interleaving
      // with this multi-part trace.
      synchronized (stream) 
      {
        //Print our StackTrace (parent class) to do correct formatting
        stream.println(this);
        StackTraceElement[] trace = getStackTrace();
        for (int i=0; i < trace.length; i++)
        {
          stream.println("\tat " + trace[i]);
        }
        //Now let's print the Contained Exceptions
        stream.println(this.exceptions.size()+" Contained Exceptions: ");
        Iterator i = exceptions.iterator();
        int count = 1;

        while (i.hasNext())
        {
          Throwable next = (Throwable)i.next();
          // With two contained exceptions, for example, the output reads "2 Contained Exceptions:
          // ", then "Exception 1: " and "Exception 2: ", each followed by that throwable's own
          // trace.
          stream.print("Exception "+count + ": ");
          next.printStackTrace(stream);
          count++;
        }
      }
    }
  }

  public void printStackTrace(PrintWriter writer) 
  {
    if (exceptions.size() == 0)
    {
      super.printStackTrace(writer);
    } else {

      // Same layout and locking as the PrintStream form, for writers.
      synchronized (writer) 
      {
        //Print our StackTrace (parent class) to do correct formatting
        writer.println(this);
        StackTraceElement[] trace = getStackTrace();
        for (int i=0; i < trace.length; i++)
        {
          writer.println("\tat " + trace[i]);
        }
        //Now let's print the Contained Exceptions
        writer.println(this.exceptions.size()+" Contained Exceptions: ");
        Iterator i = exceptions.iterator();
        int count = 1;

        while (i.hasNext())
        {
          Throwable next = (Throwable)i.next();
          writer.print("Exception "+count + ": ");
          next.printStackTrace(writer);
          count++;
          
        }
      }
    }
  }
}
