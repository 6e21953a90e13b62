package com.ixrotia.diagnostics;

/**
 * The result of a single diagnostic run against a specific Vignette
 * subsystems. Diagnostics may maintain multiple results throughout
 * a single run.
 * 
 * @see			com.ixrotia.diagnostics.DiagnosticErrorLevel
 * @see			com.ixrotia.diagnostics.Diagnostic
 */

public class DiagnosticResult
{

  
  /**
   * Creates a new DiagnosticResult with the provided error level, title and message.
   *
   */
  public DiagnosticResult(DiagnosticErrorLevel errorLevel, String title, String message)
  {
    // No argument is checked. A null title or message renders as empty text, but a null error
    // level makes the HTML report throw.
    this.errorLevel = errorLevel;
    this.title = title;
    this.message = message;
  }
  
  /**
   * Returns the DiagnosticErrorLevel of this DiagnosticResult.
   */
  public DiagnosticErrorLevel getErrorLevel()
  {
    return errorLevel;
  }
  
  /**
   * Returns the title for the results of the DiagnosticResult.
   */
  public String getTitle()
  {
    return title;
  }
  
  /**
   * Returns a descriptive/remedial message for the DiagnosticResult.
   */
  public String getMessage()
  {
    return message;
  }

  private DiagnosticErrorLevel errorLevel;
  private String title; 
  private String message;
  
}
