package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

/**
 * Matches parameter names that end in a given extension and turns them into a call to methodName
 * with the name (minus the extension) and the value. It records that a rewrite has happened.
 */
public class ExtensionInterpretor
  implements ParameterInterpretor
{
  static Class extensionInterpretorClass;
  private static final LogWrapper LOG = new LogWrapper(extensionInterpretorClass == null ? (extensionInterpretorClass = classForName("com.ixrotia.common.jsinterpret.ExtensionInterpretor")) : extensionInterpretorClass, "com.ixrotia.common.jsinterpret");
  private String ext;
  private String methodName;
  private boolean hasBeenUsed;

  public ExtensionInterpretor(String ext, String methodName)
  {
    this.hasBeenUsed = false;

    // Lower-cased with a leading dot, so "gif" matches "logo.GIF" but not "logogif".
    this.ext = ("." + ext.toLowerCase());
    this.methodName = methodName;
  }

  public boolean fitsInterests(String paramName)
  {
    return paramName.trim().toLowerCase().endsWith(this.ext);
  }

  public String interpret(String paramName, String paramValue)
  {
    this.hasBeenUsed = true;
    // Call only when fitsInterests is true: otherwise lastIndexOf gives -1 and substring throws.
    // Example: ext "gif", method "m", ("logo.gif", "v") gives "m(logo, v)".
    return this.methodName + "(" + paramName.substring(0, paramName.toLowerCase().lastIndexOf(this.ext)) + ", " + paramValue + ")";
  }

  public boolean hasBeenUsed()
  {
    return this.hasBeenUsed;
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
