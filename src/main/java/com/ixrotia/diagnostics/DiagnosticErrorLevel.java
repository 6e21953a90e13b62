package com.ixrotia.diagnostics;

/**
 * Object used to define an error level of a DiagnosticResult. All
 * possibles levels are defined as static constants for use by the
 * diagnostic framework.
 * 
 * @see	com.ixrotia.diagnostics.DiagnosticResult
 */

public class DiagnosticErrorLevel
{
  public int value;
  public String title;
  
  /**
   * This is declared above the constants so its initializer runs before any of them is created.
   */
  private static int maxValue = 0;
  
  /**
   * The constructor is private, so the five constants below are the only instances.
   */
  private DiagnosticErrorLevel(String title)
  {
    this.title = title;
    // Values follow declaration order: CONFIG 0, STATUS 1, WARNING 2, ERROR 3, CRITICAL 4.
    // Reordering the constants changes these values, and the report writer colours results by
    // comparing them.
    this.value = maxValue++;
    
  }

  /**
   * Error level of CONFIG indicates that the DiagnosticResult simply contains 
   * informatonal data about the configuration of the system. No actionable 
   * information is included in the result, and no resolution of the result is 
   * required. CONFIG results are intended to be used as indicators of possible
   * causes of problems in other areas.
   * 
   */
  
  public static DiagnosticErrorLevel CONFIG = new DiagnosticErrorLevel("config");
  
  /**
   * Error level of STATUS indicates that the DiagnosticResult represents 
   * normal status information related to the subsystem that the diagnostic
   * covers. STATUS results are different that CONFIG results in that they
   * are more likely to be indicative of normal system operation. In non-healthy 
   * systems these results may be different than the should normally be. For 
   * example, the number of connections in use in a pool may be a STATUS result,
   * but an inidicator that configuration of the pool isn't setup properly or
   * that the component isn't being used properly.
   */
  public static DiagnosticErrorLevel STATUS = new DiagnosticErrorLevel("status");
  
  /**
   * Error level of WARNING indicates that the DiagnosticResult has detected a 
   * situation which may required remediation, although is not necessary for the
   * operation of the associated component. This level is theoretically equivilent
   * with a JVM WARNING Exception condition.
   */
  
  public static DiagnosticErrorLevel WARNING = new DiagnosticErrorLevel("warning");
  
  /**
   * Error level of ERROR indicates that the DiagnosticResult has detected a situation
   * that isn't necessarily related to the function of the associated component, but is 
   * something that must be remediated before a component will function properly.
   */
  public static DiagnosticErrorLevel ERROR = new DiagnosticErrorLevel("error");
  
  /**
   * Error level of CRITICAL indicates that the DiagnosticResult has detected a situation
   * which is critical to the functionality of the associated component, and must be
   * resolved before that component will function at all. See the title and message of
   * the DiagnosticResult to determine the nature of the problem.
   */
  public static DiagnosticErrorLevel CRITICAL = new DiagnosticErrorLevel("critical");
                

  
  /**
   * Returns human-readable ErrorLevel title.
   */
  public String toString(){
    // The report writer prints this title as the error level, e.g. "warning".
    return title;
  }
  
  
}
