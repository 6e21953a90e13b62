/*
 * Rewrites a JavaScript document.write(...) call so that each value after a src, href or
 * background attribute is wrapped in a call to methodName. The rewritten call goes to out and true
 * is returned; if the text is not such a call, no attribute is found or the scan throws, the
 * result is false. Example with methodName m: document.write("<img src='a.gif'>") becomes
 * document.write("<img src='" + m("a.gif") + "'>").
 */
package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

import java.io.Writer;

public class DocumentWriteMethodInterpretor
  implements MethodInterpretor
{
  static Class documentWriteMethodInterpretorClass;
  private static final LogWrapper LOG = new LogWrapper(documentWriteMethodInterpretorClass == null ? (documentWriteMethodInterpretorClass = classForName("com.ixrotia.common.jsinterpret.DocumentWriteMethodInterpretor")) : documentWriteMethodInterpretorClass, "com.ixrotia.common.jsinterpret");
  /**
   * Name of the JavaScript function placed around each attribute value found.
   */
  private String methodName;

  public DocumentWriteMethodInterpretor(String methodName)
  {
    this.methodName = methodName;
  }

  public boolean interpret(String paramName, Writer out)
  {
    // "document.write" is 14 characters, so a '(' before index 14, or none at all (-1), cannot
    // follow that prefix.
    if (paramName.indexOf('(') < 14) {
      return false;
    }

    String lc = paramName.toLowerCase();
    int strIndex = lc.indexOf('(');
    try {
      String preParens = lc.substring(0, strIndex);
      preParens = preParens == null ? null : preParens.trim();

      if (!"document.write".equals(preParens)) return false;

      // Everything from the last ')' must trim to just ")", so trailing text such as ";" gives
      // false; with no ')' at all, substring(-1) throws and the catch returns false.
      strIndex = lc.lastIndexOf(')');
      String postParens = lc.substring(strIndex);
      postParens = postParens == null ? null : postParens.trim();

      if (!")".equals(postParens)) return false;
    } catch (StringIndexOutOfBoundsException e) {
      return false;
    }

    // Slices the original-case text, not lc, so the argument keeps its case.
    String contents = paramName.substring(paramName.indexOf('(') + 1, paramName.lastIndexOf(')')).trim();
    if (contents.length() == 0) {
      return false;
    }
    // The first character is taken as the quote that delimits the JavaScript string literal, e.g.
    // '"' in ("<img src='a.gif'>").
    char quot = contents.trim().charAt(0);
    try {
      int currentIndex = -1;
      int idxSpace = contents.indexOf(' ', currentIndex + 1);
      int idxDot = contents.indexOf('.', currentIndex + 1);

      // Scans from the next space or dot, whichever comes first. Once no space remains the result
      // is -1 and the loop ends, even if dots remain.
      currentIndex = (idxDot < idxSpace) && (idxDot != -1) ? idxDot : idxSpace;

      int lastIndex = 0;
      boolean altered = false;
      while (currentIndex != -1) {
        int endIndex = 0;
        boolean found = false;
        char nextChar = contents.charAt(currentIndex);

        // The character after the attribute name must be '=' or a space, so a longer word starting
        // with "src" is skipped. Near the end of contents these substrings throw, and the catch
        // returns false.
        if (contents.substring(currentIndex + 1, currentIndex + 4).equalsIgnoreCase("src")) {
          currentIndex += 4;
          nextChar = contents.charAt(currentIndex);
          if ((nextChar == '=') || (nextChar == ' ')) {
            found = true;
          }
        }
        else if (contents.substring(currentIndex + 1, currentIndex + 5).equalsIgnoreCase("href")) {
          currentIndex += 5;
          nextChar = contents.charAt(currentIndex);
          if ((nextChar == '=') || (nextChar == ' ')) {
            found = true;
          }
        } else if (contents.substring(currentIndex + 1, currentIndex + 11).equalsIgnoreCase("background")) {
          currentIndex += 11;
          nextChar = contents.charAt(currentIndex);
          if ((nextChar == '=') || (nextChar == ' ')) {
            found = true;
          }
        }

        if (found) {
          while ((nextChar == '=') || (nextChar == ' ')) {
            nextChar = contents.charAt(++currentIndex);
          }

          boolean requiresConcat = true;
          // The value is quoted with the other quote kind. It is cut between those quotes, and the
          // outer literal must be closed and reopened around the call.
          if ((nextChar == '\'') && (nextChar != quot)) {
            nextChar = contents.charAt(++currentIndex);
            for (endIndex = currentIndex; 
              nextChar != '\'';
              nextChar = contents.charAt(endIndex))
            {
              endIndex++;
            }
          } else if ((nextChar == '"') && (nextChar != quot)) {
            nextChar = contents.charAt(++currentIndex);
            for (endIndex = currentIndex; 
              nextChar != '"';
              nextChar = contents.charAt(endIndex))
            {
              endIndex++;
            }
          } else if (nextChar == quot) {
            nextChar = contents.charAt(++currentIndex);
            for (endIndex = currentIndex; 
              nextChar != quot;
              nextChar = contents.charAt(endIndex))
            {
              endIndex++;
            }
            while (contents.charAt(currentIndex) != '+') {
              currentIndex++;
            }
            currentIndex++;
            while (contents.charAt(endIndex) != '+') {
              endIndex--;
            }
            requiresConcat = false;
          } else if ((nextChar == '\\') && (contents.charAt(currentIndex + 1) == '"')) {
            nextChar = contents.charAt(currentIndex += 2);
            endIndex = currentIndex;
            while ((nextChar != '\\') || (contents.charAt(endIndex + 1) != '"')) {
              nextChar = contents.charAt(++endIndex);
            }
          }
          else {
            nextChar = contents.charAt(endIndex = currentIndex);
            while (nextChar != ' ') {
              nextChar = contents.charAt(++endIndex);
            }

          }

          // The original "document.write(" prefix is written once, before the first wrapped value.
          if (!altered) {
            out.write(paramName.substring(0, paramName.indexOf('(') + 1));
          }
          // Copies the unchanged text between the previous value and this one.
          out.write(contents.substring(lastIndex, currentIndex));
          if (requiresConcat) {
            out.write(quot + " + " + this.methodName + "(" + quot);
          } else {
            out.write(this.methodName + "(");
          }
          out.write(contents.substring(currentIndex, endIndex));
          if (requiresConcat) {
            out.write(quot + ") + " + quot);
          } else {
            out.write(")");
          }
          // The next scan resumes after this value.
          lastIndex = currentIndex = endIndex;
          altered = true;

          idxSpace = contents.indexOf(' ', currentIndex + 1);
          idxDot = contents.indexOf('.', currentIndex + 1);

          currentIndex = (idxDot < idxSpace) && (idxDot != -1) ? idxDot : idxSpace;
        } else {
          idxSpace = contents.indexOf(' ', currentIndex + 1);
          idxDot = contents.indexOf('.', currentIndex + 1);

          currentIndex = (idxDot < idxSpace) && (idxDot != -1) ? idxDot : idxSpace;
        }

      }

      if (altered) {
        // Writes the tail after the last value, then the original text from the final ')' on.
        out.write(contents.substring(lastIndex));
        out.write(paramName.substring(paramName.lastIndexOf(')')));
        return true;
      }
    } catch (Exception e) {
      return false;
    }

    return false;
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
