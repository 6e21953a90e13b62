package com.ixrotia.diagnostics;

import com.ixrotia.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides the basic functionality required to run pretty much any sort of validation check.  It can
 * be extended and used for most cases.
 * <P>
 * Each diagnostic has a title and a level.  Subclasses implement runDiag0, which returns the list of
 * DiagnosticResults for a system ID; runDiag stores that list per system ID and turns any
 * exception into a critical failure result.
 */
public abstract class GenericDiagnostic implements Diagnostic {
    private int level = 0;
    private String title = "";
    private Map results = new HashMap();
    private int[] diagerror = new int[1];

    /**
     * Sets the title and the running level of the diagnostic.
     */
    public GenericDiagnostic(String title, int level) {
        this.title = title;
        this.level = level;
    }
    
    /**
     * Level is the diagnostic running level, which runs all diagnostics less than or equal to that level
     */
     public int getLevel() {
        return this.level;
    }
    
    
    /**
     * Returns the list of results for the system ID, or a single error result
     * if the diagnostic was not run for it
     */
    public List getResults(String systemID) {
        List resultList = (List)this.results.get(systemID);
		if (resultList == null) {
			// The fallback list is built on each call and never stored in results.
			resultList = new ArrayList();
			resultList.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Diagnostic Failure", "The diagnostic '" + this.title + "' for system ID '" + systemID + "' failed to run as expected!"));
		}
        return resultList;
    }
    
    
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Runs the diagnostic for the system ID and stores its results.  Any exception is
     * recorded as a critical failure result and logged.
     */
    public void runDiag(String systemID) {
            List resultList = null;
            try {
                resultList = runDiag0(systemID);
            } catch (Throwable t) {
				DiagnosticResult failureResult = new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, "Diagnostic Failure", "Unchecked Exception thrown: " + t.toString() + " - check logs for details.");
				// runDiag0 did not return, so resultList is still null here and the stored list
				// holds only the failure result.
				if (resultList == null) {
					resultList = new ArrayList();
					resultList.add(failureResult);
				}
                String message = "Diagnostic Failed for "+getTitle()+": " + systemID;
                // Logs through Log once it is loaded, otherwise to standard error.
                if (Log.isLoaded()) {
                    Log.message(t,message);
                } else {
                    System.err.println(message);
                    t.printStackTrace();
                }
            }
            // Stored per system ID, replacing any earlier results for the same ID.
            this.results.put(systemID,resultList);
    }
           
    protected abstract List runDiag0(String systemID);
    
    /**
     * Returns the highest error level of any result outputted
     */
    public DiagnosticErrorLevel getMaxErrorLevel(String systemID) {
    	// Starts at CONFIG, so CONFIG is returned when the list is empty or every result is lower;
    	// a system ID never run reports ERROR through the getResults fallback.
    	DiagnosticErrorLevel level = DiagnosticErrorLevel.CONFIG;
    	Iterator resultIterator = getResults(systemID).iterator();
    	while (resultIterator.hasNext()) {
    		DiagnosticResult result = (DiagnosticResult)resultIterator.next();
    		if (result.getErrorLevel().value > level.value) {
    			level = result.getErrorLevel();
    		}
    	}
    	return level;
    }
}
