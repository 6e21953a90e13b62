package com.ixrotia.diagnostics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds on the base Diaglet interface by including common functionality to all diagnostic groupings.
 * <P>
 * A GenericDiaglet holds a title and a list of Diagnostics.  runDiagnostics runs every Diagnostic
 * at or below the given level for a system ID and records that system ID as diagnosed;
 * resetDiaglet clears that record.
 */
public abstract class GenericDiaglet implements Diaglet {
    private List diagnosticList = new ArrayList();
    private List diagnosedSystemIDs = new ArrayList();
    
    private String title = "";
    
    /**
     * Sets the title of the Diaglet.  
     */
    public GenericDiaglet(String title) {
        this.title = title;
    }
    
    /**
     * Gets the list of systems that this Diaglet attempted to diagnose
     */
    public Iterator getDiagnosedSystemIDs() {
        return this.diagnosedSystemIDs.iterator();
    }
    
    /**
     * Returns all Diagnostics of this Diaglet.  The level parameter is not used for filtering yet.
     */
    public Iterator getDiagnostics(int level) {
        // Every Diagnostic is returned, whatever the level.
        return this.diagnosticList.iterator();
    }
    
    public String getDiagletTitle() {
        return this.title;
    }
    
    /**
     * Overrides the default title; used by the DiagnosticsManager
     */
    
    public void setDiagletTitle(String title) {
        this.title = title;
    }
    
    
    /**
     * Runs every Diagnostic whose level is equal to or below the given level for the system ID,
     * then records the system ID as diagnosed.
     */
    public void runDiagnostics(int level, String systemID) {
        Iterator diags = this.diagnosticList.iterator();
        while (diags.hasNext()) {
            Diagnostic diag = (Diagnostic)diags.next();
            // Diagnostics above the level are skipped: at level 0 only level-0 diagnostics run,
            // while level 100 runs everything at 100 or below.
            if (diag.getLevel() <= level) {
                diag.runDiag(systemID);
            }
        }
        // Recorded even when no diagnostic ran, and recorded again on every call until
        // resetDiaglet, so duplicates are kept.
        this.diagnosedSystemIDs.add(systemID);
    }
    
    /**
     * Adds a Diagnostic to be run by this Diaglet
     */
    protected void addDiagnostic(Diagnostic diag) {
        this.diagnosticList.add(diag);
    }
    
        
    /**
     * Clears the list of diagnosed system IDs so that runDiagnostics can be run again.
     */
    public void resetDiaglet() {
        // Replaces the list instead of emptying it, so iterators already returned by
        // getDiagnosedSystemIDs keep the old entries.
        this.diagnosedSystemIDs = new ArrayList();
    }
    
}
