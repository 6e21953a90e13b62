/*
 * Carries a fixed message telling the caller that system diagnostics cannot run at the same time
 * and to retry shortly.
 */
package com.ixrotia.diagnostics;

public class DiagnosticsInUseException extends DiagnosticsException
{
  
  public DiagnosticsInUseException()
  {
    super("Multiple system diagnostics cannot be run simultaneously.  Try again in a few seconds.");
  }
}
