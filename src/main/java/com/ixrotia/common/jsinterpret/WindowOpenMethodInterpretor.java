/*
 * Method interpretor that rewrites window.open, self.open or this.open calls, matched
 * case-insensitively, so that their first argument is wrapped in a call to the configured
 * methodName. With methodName wrap, window.open('a.html', 'w') is written as
 * window.open(wrap('a.html'), 'w'). interpret returns true after writing the rewrite and false for
 * other text, so Parser tries the next interpretor or copies the text.
 */
package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

import java.io.Writer;

public class WindowOpenMethodInterpretor
  implements MethodInterpretor
{
  private static final LogWrapper LOG = new LogWrapper(WindowOpenMethodInterpretor.windowOpenClass == null ? (windowOpenClass = classForName("com.ixrotia.common.jsinterpret.WindowOpenMethodInterpretor")) : WindowOpenMethodInterpretor.windowOpenClass, "com.ixrotia.common.jsinterpret");
  private String methodName;
  static Class windowOpenClass;
  
  public WindowOpenMethodInterpretor(String methodName)
  {
    this.methodName = methodName;
  }
  
  public boolean interpret(String param, Writer out)
  {
    // Nine is the length of the shortest accepted prefix, self.open or this.open; a missing '('
    // (-1) is rejected too.
    if (param.indexOf('(') < 9) {
      return false;
    }
    String lc = param.toLowerCase();
    String preParens = lc.substring(0, lc.indexOf('(')).trim();
    if ((preParens.equals("window.open")) || (preParens.equals("self.open")) || (preParens.equals("this.open")))
    {
      if (lc.lastIndexOf(')') < 0) {
        return false;
      }
      String postParens = lc.substring(lc.lastIndexOf(')')).trim();
      if (!postParens.equals(")")) {
        return false;
      }
      String contents = param.substring(param.indexOf('(') + 1, param.lastIndexOf(')')).trim();
      try
      {
        // Throws on an empty argument list, which the catch turns into false.
        contents.trim().charAt(0);
        // The comma is searched in the whole call text, and the tail from it is copied unchanged
        // after the wrapped first argument.
        int commaIndex = param.indexOf(',');
        if (commaIndex == -1)
        {
          // Single argument: the prefix in its original casing, then the wrapped contents, then
          // the final ')'.
          String param_name_str = param.substring(0, param.indexOf('(') + 1);
          
          out.write(param_name_str);
          out.write(this.methodName + "(");
          out.write(contents);
          out.write(41);
          
          String last_paren = param.substring(param.lastIndexOf(')'));
          out.write(last_paren);
        }
        else
        {
          String contents_ = param.substring(0, param.indexOf('(') + 1);
          out.write(contents_);
          out.write(this.methodName + "(");
          contents_ = contents.substring(0, contents.indexOf(','));
          out.write(contents_);
          out.write(')');
          
          contents_ = param.substring(commaIndex);
          out.write(contents_);
        }
      }
      catch (Exception e)
      {
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Loads a class by name for the static logger, turning ClassNotFoundException into
   * NoClassDefFoundError.
   */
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
