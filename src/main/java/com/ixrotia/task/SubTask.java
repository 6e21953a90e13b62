package com.ixrotia.task;

import com.ixrotia.common.ReflectionUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.VectorUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/** Describes one task (one or more tasks can combine to run a report)
    If this is being run in a different VM (or machine)
    from the one in which the task was created, there must be enough
    information for the invocation to function. Use setLaunchClassName()
    and setLaunchMethodName() in that case.
*/
public class SubTask {


    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------
    private static final LogWrapper LOG = new LogWrapper(SubTask.class, "com.ixrotia.task");
    /**
     * Read on every reflective run; when true, each parameter's runtime class is logged at debug
     * level.
     */
    public static boolean DEBUG = true;

    public static final int INTEGER = 0;
    public static final int STRING  = 1;
    public static final int BOOLEAN = 2;
    public static final int DOUBLE  = 3;
    public static final int DATE    = 4;
    public static final int OBJECT  = 5;
    
    
    //--------------------------------------------------------------
    // Local variables
    //--------------------------------------------------------------
    /** Represents a record in the "subtask" table */
    int subTaskId = -1;
    /** An optional name for this subtask, shown by toString() */
    String friendlyName;
    /** Fully-qualified class name of the Java method that will be invoked */
    String launchClassName;
    /** Name of the method to be invoked */
    String launchMethodName;
    /** Optional list of parameters to pass to the method or external program */
    Vector parameters;
    /** Name of external program to be invoked */
    String externalProgName;
    /** Instance on which the method is invoked; if null, the class is looked up by name */
    Object myInstance;
    /** Result of the last run */
    Boolean result;
    /** Must we continue running additional subtasks if this one produces an error? */
    boolean continueAfterAbend = true;
    /** The task to which this subtask belongs */
    Task task;
    /** Used for stats */
    int successCount = 0;
    int failCount = 0;
    

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public SubTask(Task task, boolean continueAfterAbend) {
        this.task = task;
        this.continueAfterAbend = continueAfterAbend;
    }
    
    public SubTask(Task task) {
        this.task = task;
    }
    

    //--------------------------------------------------------------
    // Public methods - these would be visible only from outside Commons
    //--------------------------------------------------------------
    public void setLaunchClassName(String className) {
        launchClassName = className;
    }
    
    
    public void setLaunchMethodName(String methodName) {
        launchMethodName = methodName;
    }

    
    public void addParameter(Object param) {
        // Creates the list on first use. Insertion order is the argument order for the method or
        // the command line.
        initAndGetParameters().addElement(param);
    }
    
    public void setExternalProgramName(String programName) {
        externalProgName = programName;
    }

    
    public void setMyInstance(Object myInstance) {
        this.myInstance = myInstance;
    }

    /**
     * Stored in the same field as setMyInstance(). The direct doTask() call is used only while no
     * launch method name is set.
     */
    public void setDirectInstance(DirectTask myInstance) {
        this.myInstance = myInstance;
    }

    
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
    
    
    /**
     * True when an external program is set, or when both the class name and the method name are set.
     */
    public boolean canBeStored() {
        return ((launchClassName  != null && 
                 launchMethodName != null) || 
                externalProgName != null);
    }
    
    
    public String toString() {
        StringBuffer strBuf = new StringBuffer("SubTask. ID=");
        // The owning task must be non-null; both constructors take one and nothing here checks it.
        strBuf.append(task.taskId);
        strBuf.append(",");
        strBuf.append(subTaskId);
        if (!StringUtils.isEmpty(friendlyName)) {
            strBuf.append(" ");
            strBuf.append(friendlyName);
        }
        return strBuf.toString();
    }
    

    //--------------------------------------------------------------
    // Public methods - these would be visible only within Commons
    //--------------------------------------------------------------
    boolean continueAfterAbend() {
        return continueAfterAbend;
    }

    String getFriendlyName() {
        return friendlyName;
    }

    String getLaunchClassName() {
        return launchClassName;
    }
    
    
    String getLaunchMethodName() {
        return launchMethodName;
    }

    
    Vector getLaunchMethodParams() {
        return parameters;
    }

    /** Returns the parameter list, creating it if needed */
    Vector initAndGetParameters() {
        if (parameters == null) {
            parameters = new Vector(5);
        }
        return parameters;
    }
    
    
    String getExternalProgramName() {
        return externalProgName;
    }
    

    /**
       Executes the subtask, directly for a DirectTask without a method name,
       otherwise through the reflection API. */
    boolean executeMethod() {
        // Call a DirectTask directly so we don't have to use reflection
        if (myInstance != null && 
            myInstance instanceof DirectTask && 
            StringUtils.isEmpty(launchMethodName)) {
            // A DirectTask that has a method name set still goes through reflection below.
            result = new Boolean( ((DirectTask) myInstance).doTask() );
        } else {
            result = new Boolean( executeByIndirection() );
        }
        // The counters count every run, whichever path executed it.
        setRunCounters();
        return result;
    }
        
    
    /**
       Uses reflection to look up and invoke the method, on myInstance if present,
       otherwise as a static method or on a newly created instance of the class. */
    boolean executeByIndirection() {
        Method thisMethod = null;
        Class launchClass = null;

        try {
            if (myInstance == null) {
                // Without an instance the class is loaded by name. With one, launchClassName plays
                // no part in the lookup.
                launchClass = Class.forName(launchClassName);
            } else {
                launchClass = myInstance.getClass();
            }
            Class[] paramClasses = null;
            if (!VectorUtils.isEmpty(parameters)) {
                paramClasses = new Class[parameters.size()];
                for (int i=0; i < paramClasses.length; i++) {
                    // Lookup types are each parameter's runtime class. A null element throws
                    // NullPointerException from getClass(), which is not caught here.
                    paramClasses[i] = (parameters.elementAt(i)).getClass();
                    if (DEBUG) {
                        LOG.debug("\tparam of type=" + paramClasses[i].getName());
                    }
                }
            }
            thisMethod = ReflectionUtils.getMethod(launchClass, launchMethodName, paramClasses);
        } catch (ClassNotFoundException cnfExcept) {
            LOG.error("SubTask.executeMethod() looking for class=" + launchClassName, cnfExcept);
            return false;
        } catch (NoSuchMethodException nsmExcept) {
            LOG.error("SubTask.executeMethod() looking for method=" + launchClassName + "." + launchMethodName, nsmExcept);
            return false;
        }

        // Stays null with no parameters, which Method.invoke treats as an empty argument list.
        Object[] paramObjects = null;
        if (!VectorUtils.isEmpty(parameters)) {
            paramObjects = new Object[parameters.size()];

            parameters.copyInto(paramObjects);
        }
        
        // Try to invoke the method on the instance we were given
        if (myInstance != null) {
            try {
                thisMethod.invoke(myInstance, paramObjects);
            } catch (Exception except) {
                LOG.error("SubTask invoking " + launchMethodName + " on instance.", except);
                return false;
            }
        } else {
            // Try to invoke it as a static method
            try {
                // An exception from the call itself leads to the instance attempt below; one thrown
                // by a static method ends the run without a second invocation.
                thisMethod.invoke(null, paramObjects);
            } catch (InvocationTargetException itExcept) {
                LOG.error("SubTask invoking static " + launchMethodName + ".", itExcept);
                return false;
            } catch (Exception except) {
                // Try to create a new instance of this one and use
                // then use it to invoke the method.
                Object thisInstance = null;
                try {
                    // Needs an accessible no-argument constructor.
                    thisInstance = launchClass.newInstance();
                } catch (Exception exc) {
                    LOG.error("SubTask could not instantiate new " + launchClassName, exc);
                    return false;
                }
                // Try to invoke the method now that we have created an instance
                try {
                    thisMethod.invoke(thisInstance, paramObjects);
                } catch (Exception exc) {
                    LOG.error("SubTask trying to invoke  " + launchMethodName + " on instance.", exc);
                    return false;
                }
            }
        }

        // True means the invocation returned normally; the invoked method's return value is
        // ignored.
        return true;
    }


    /**
       Start the subtask as an external program, passing the parameters
       as strings on the command line. */
    boolean startExternalProgram() {
        // Starts true; a conversion or exec failure turns it false.
        result = new Boolean(true);
        String[] cmdStrings = null;
        if (VectorUtils.isEmpty(parameters)) {
            cmdStrings = new String[1];
        } else {
            // Slot 0 holds the program name, so two parameters give an array of length 3.
            cmdStrings = new String[parameters.size() + 1];
        }
        cmdStrings[0] = externalProgName;
        if (!VectorUtils.isEmpty(parameters)) {
            try {
                for (int i=0; i < parameters.size(); i++) {
                    // Each parameter becomes its string form. For example, Integer 3 gives "3",
                    // and a null element gives "null".
                    cmdStrings[i+1] = "" + parameters.elementAt(i);
                }
            } catch (Exception exc) {
                LOG.error("SubTask.startExternalProgram() starting " + externalProgName, exc);
                result = new Boolean(false);
            }
        }
        
        try {
            // Runs even after a conversion failure. exec returns once the process starts, and its
            // exit status is never checked.
            Runtime.getRuntime().exec(cmdStrings);
        } catch (IOException ioExcept) {
            LOG.error("SubTask.startExternalProgram() starting " + externalProgName, ioExcept);
            result = new Boolean(false);
        }
        setRunCounters();
        return result;
    }
    

    void setRunCounters() {
        // result must be set before this call; a null result throws NullPointerException.
        if (result.booleanValue()) {
            successCount++;
        } else {
            failCount++;
        }

    }

}
