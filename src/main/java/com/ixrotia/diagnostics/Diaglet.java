package com.ixrotia.diagnostics;

import java.util.Iterator;

/**
 * Interface defining a system diganostic module. Each diaglet
 * may support the running of diagnostics against one or more
 * subsystems within the Server. The Diaglet should use the
 * systemID string provided as an argument to each method to 
 * determine which system the diaglet should diagnose and return
 * results for. This is used for services which may have multiple
 * instances.
 * 
 * @see	com.ixrotia.diagnostics.Diagnostic
 */
public interface Diaglet
{
  /**
   * Runs diagnostics for the specified system and diagnostic level.
   * All results from previous runs should be cleared.
   * 
   * @param	diagLevel An integer corresponding to the maximum level of diagnostic
   *   to run. Diaglets are responsbile for running all diagnostics that have
   *   been to the specified level. For example, if LEVEL_FUNCTION is specified,
   *   the Diaglet should run all diagnostics of level LEVEL_FUNCTION, LEVEL_STATUS
   *   and LEVEL_CONFIG.
   * @param	systemID The unique system ID of the system to diagnose.
   * 
   * @see	com.ixrotia.diagnostics.Diagnostic#LEVEL_CONFIG
   * @see	com.ixrotia.diagnostics.Diagnostic#LEVEL_STATUS
   * @see	com.ixrotia.diagnostics.Diagnostic#LEVEL_FUNCTION
   */ 
  public void runDiagnostics(int diagLevel, String systemID );
  
  /**
   * Returns an iterator of Diagnostic objects for the specified diagnostic level.
   * 
   * @param	diagnosticLevel The diagnostic level to return diagnostics for.
   */
  public Iterator getDiagnostics(int diagnosticLevel);
  
  /**
   * Returns an iterator of unique systemIDs that are supported by this diagnlet,
   * whether or not they have been diagnosed yet.
   */
  public Iterator getAvailableSystemIDs();
  
  /**
   * Returns an iterator of unique systemIDs that have been diagnosed since the last
   * call to resetDiaglet(). Diagnostics may have been run at a variety of different
   * diagnostics levels, but all are included.
   */  
  public Iterator getDiagnosedSystemIDs();  
  
  /**
   * Returns a human-readable title for this Diaglet
   */
  public String getDiagletTitle();
  
  /**
   * Sets the human-readable title for this Diaglet
   */
  public void setDiagletTitle(String diagletTitle);
  
  /**
   * Reset all diaglet state, clearing
   * results and systemIDs
   */
  public void resetDiaglet();
  
  
}
