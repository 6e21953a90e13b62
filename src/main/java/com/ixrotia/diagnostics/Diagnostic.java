package com.ixrotia.diagnostics;

import java.util.List;

/**
 * Interface defining a diagnostic module, capable of runnning diagnostics
 * against specific subsystems within the Server. Implementing classes
 * should maintain the results of diagnostic runs in an ArrayList of
 * DiagnosticResult objects, and return this List object when the getResults()
 * method is called.
 * 
 * @see		com.ixrotia.diagnostics.DiagnosticResult
 */
public interface Diagnostic
{  
  /**
   * This diagnostic level is intended to be low level diagnostics of the system's
   * configuration that do not require any database connections or multi-Vignette 
   * subsystem interactions. These diagnostics are intended to be simple test of 
   * system configuration necessary for depoyment.
   */
  final static int LEVEL_CONFIG = 0;
  
  /**
   * This diagnostic level is intended to be moderately low-level diagnostics that
   * required simple database connections or multi-Vignette subsystem interactions.
   */
  final static int LEVEL_STATUS = 1;
  
  /**
   * This diagnostic level is intended to development diagnostics that require more
   * comprehensive database and multi-subsystem functionality, such as checking system
   * functions like login, view, logout.
   */
  final static int LEVEL_FUNCTION = 2;

  /**
   * Runs diagnostic against the specified subsystem. Each result should be recorded as
   * a DiagnosticResult object. Previous Diagnostic runs should be cleared.
   * 
   * @param systemID - The unique system identifier for the subsystem that the diagnostic
   *   should be run against.
   *             
   * @see		com.ixrotia.diagnostics.DiagnosticResult 
   */
  public void runDiag(String systemID);

  /**
   * Returns a list of DiagnosticResult objects for the specified system.
   */
  public List getResults(String systemID);
  
  /**
   * Returns a human-readable title for this Diagnostic
   */
  public String getTitle();
  
  /**
   * Returns diagnostic level corresponding to one of the defined LEVEL_* constants.
   */
  public int getLevel();  
  
  /**
   * Returns the maximum ErrorLevel value recorded for the specified system.
   */
  public DiagnosticErrorLevel getMaxErrorLevel(String systemID);
}
