package com.ixrotia.diagnostics;

/**
 * Exception for all Diagnostics Framework components for as their base
 * excetpion type.
 */
public class DiagnosticsException extends Exception
{
  public DiagnosticsException(String message)
  {
    // Only a message is kept; no cause is attached.
    super(message);
  }
}
