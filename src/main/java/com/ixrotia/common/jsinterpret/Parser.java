/*
 * Streams script text from a Reader to a Writer, passing most characters through unchanged while
 * picking out assignments and call expressions so that registered interpretors can rewrite them.
 * parse drives the scan: doWhitespace copies blanks and comments, readStatement gathers one
 * expression into the shared buffer, and the main loop then acts on it. A `name = value` pair goes
 * to the first parameter interpretor whose fitsInterests accepts the name. Other expressions go to
 * manageEval and then to the method interpretors in order, and are written unchanged when none
 * handles them. All helpers share the current character ch, which read advances, and both input
 * end and a closing script tag raise AllDoneEvent, which unwinds to the end of parse.
 */
package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

public class Parser
{
  private static final LogWrapper LOG = new LogWrapper(Parser.parserClass == null ? (parserClass = classForName("com.ixrotia.common.jsinterpret.Parser")) : Parser.parserClass, "com.ixrotia.common.jsinterpret");
  
  /**
   * Statement kinds returned by readStatement: TYPE_STRING when a quoted literal or a '+' was
   * seen, which keeps the statement from being treated as an assignment target.
   */
  private static final int TYPE_PARAM = 1;
  private static final int TYPE_STRING = 2;
  private Writer out;
  private Reader in;
  /**
   * Interpretors in order of addition; parse copies both collections into the arrays below at its
   * start, so interpretors must be added before parse is called.
   */
  private Vector pintCollection = new Vector(5, 5);
  private Vector mintCollection = new Vector(5, 5);
  private ParameterInterpretor[] paramInterpretors;
  private MethodInterpretor[] methodInterpretors;
  /**
   * Current input character, one ahead of what has been written; it is -1 only once the input is
   * exhausted.
   */
  private int ch;
  /**
   * Holds the statement being scanned so it can be replaced as a whole; it is flushed when the
   * held text needs no rewriting.
   */
  private FlushableCharBuffer buffer;
  private LinkResolver linkResolver;
  static Class parserClass;
  
  public Parser(Writer targetOut)
  {
    this.out = targetOut;
    this.buffer = new FlushableCharBuffer(this.out);
  }
  
  public void addInterpretor(ParameterInterpretor newInt)
  {
    this.pintCollection.addElement(newInt);
  }
  
  public void addInterpretor(MethodInterpretor newInt)
  {
    this.mintCollection.addElement(newInt);
  }
  
  public void parse(Reader targetIn, LinkResolver resolver) throws IOException
  {
    this.in = targetIn;
    this.linkResolver = resolver;
    this.paramInterpretors = new ParameterInterpretor[this.pintCollection.size()];
    this.pintCollection.copyInto(this.paramInterpretors);
    this.methodInterpretors = new MethodInterpretor[this.mintCollection.size()];
    this.mintCollection.copyInto(this.methodInterpretors);
    try
    {
      // Primes ch; an empty input throws AllDoneEvent at once and parse only closes the buffer.
      read();
      // Turns false after a pass that consumed nothing, so that a second such pass copies one
      // character directly and the loop always advances.
      boolean isSafeLoop = true;
      while (this.ch != -1)
      {
        doWhitespace(this.out);
        switch (this.ch)
        {
        // Punctuation such as ';', '{' or '}' ends any pending text: flush it and copy the
        // character through.
        case 33: 
        case 37: 
        case 38: 
        case 41: 
        case 42: 
        case 46: 
        case 47: 
        case 58: 
        case 59: 
        case 61: 
        case 62: 
        case 63: 
        case 92: 
        case 123: 
        case 124: 
        case 125: 
          this.buffer.flush();
          read(this.out);
          isSafeLoop = true;
          continue;
        // '<' may open a closing script tag; isEndOfScript buffers what it reads, so on a mismatch
        // those characters stay in the buffer for readStatement.
        case 60: 
          if (isEndOfScript())
          {
            throw new AllDoneEvent();
          }
          isSafeLoop = true;
          break;
        // For switch, while, for and if followed by '(', the keyword and its whole parenthesised
        // condition are copied verbatim; on a mismatch the letters read so far stay buffered and
        // begin an ordinary statement, so 'format' is not split.
        case 115: 
          if (isStatement("witch", this.buffer))
          {
            this.buffer.flush();
            read(this.out);
            doUntil('(', ')', this.out);
            continue;
          }
          isSafeLoop = true;
          break;
        case 119: 
          if (isStatement("hile", this.buffer))
          {
            this.buffer.flush();
            read(this.out);
            doUntil('(', ')', this.out);
            continue;
          }
          isSafeLoop = true;
          break;
        case 102: 
          if (isStatement("or", this.buffer))
          {
            this.buffer.flush();
            read(this.out);
            doUntil('(', ')', this.out);
            continue;
          }
          isSafeLoop = true;
          break;
        case 105: 
          if (isStatement("f", this.buffer))
          {
            this.buffer.flush();
            read(this.out);
            doUntil('(', ')', this.out);
            continue;
          }
          isSafeLoop = true;
          break;
        default: 
          break;
        }
        try
        {
          // Scan one expression into the buffer; if it is not a string and the next character is
          // '=', it is an assignment handled further down.
          int type = readStatement(this.buffer, false);
          doWhitespace(this.buffer);
          if ((type == TYPE_STRING) || (this.ch != 61))
          {
            String contents = this.buffer.getContents();
            // Two passes in a row consumed nothing, as with a stray '#', which readStatement
            // refuses at top level: copy it to out so the loop cannot stall.
            if ((!isSafeLoop) && (contents.length() == 0))
            {
              this.buffer.flush();
              read(this.out);
              isSafeLoop = true;
            }
            else if (contents.length() == 0)
            {
              isSafeLoop = false;
            }
            else
            {
              isSafeLoop = true;
              // eval is tried first, then the method interpretors in order until one returns true.
              if (!manageEval(contents, this.out))
              {
                boolean res = false;
                for (int i = 0; !res; i++)
                {
                  if (i >= this.methodInterpretors.length) {
                    break;
                  }
                  res = this.methodInterpretors[i].interpret(contents, this.out);
                }
                if (!res) {
                  this.out.write(contents);
                }
              }
            }
            continue;
          }
        }
        catch (AllDoneEvent evt)
        {
          // Input ended mid-statement: give the partial text the same treatment before ending the
          // parse.
          String contents = this.buffer.getContents();
          if (!manageEval(contents, this.out))
          {
            boolean res = false;
            for (int i = 0; !res; i++)
            {
              if (i >= this.methodInterpretors.length) {
                break;
              }
              res = this.methodInterpretors[i].interpret(contents, this.out);
            }
            if (!res) {
              this.out.write(contents);
            }
          }
          throw evt;
        }
        // an assignment, unless the '=' starts a "==" comparison
        read();
        // A second '=' makes this a comparison: emit the buffered name and both '=' characters and
        // keep scanning.
        if (this.ch == 61)
        {
          this.buffer.flush();
          this.out.write(61);
          read(this.out);
          continue;
        }
        // The name is taken before the value is scanned into the same buffer.
        String contents = this.buffer.getContents();
        try
        {
          doWhitespace(this.buffer);
          readStatement(this.buffer, false);
        }
        catch (AllDoneEvent evt)
        {
          // Input ended inside the value: keep the name and '=' ahead of the buffered remainder.
          this.out.write(contents);
          this.out.write(61);
          throw evt;
        }
        String val = this.buffer.getContents();
        boolean found = false;
        // The first parameter interpretor interested in the name replaces the whole assignment
        // with its returned text; otherwise the name and '=' are kept and the value goes to the
        // method interpretors.
        for (int i = 0; i < this.paramInterpretors.length; i++) {
          if (this.paramInterpretors[i].fitsInterests(contents))
          {
            this.out.write(this.paramInterpretors[i].interpret(contents, val));
            found = true;
            break;
          }
        }
        if (!found)
        {
          this.out.write(contents);
          this.out.write(61);
          boolean res = false;
          for (int i = 0; !res; i++)
          {
            if (i >= this.methodInterpretors.length) {
              break;
            }
            res = this.methodInterpretors[i].interpret(val, this.out);
          }
          if (!res) {
            this.out.write(val);
          }
        }
      }
    }
    catch (AllDoneEvent allDone) {}
    // After a closing script tag ch still holds the tag's '>', which is written last; after input
    // end ch is -1 and nothing more is written.
    this.buffer.close();
    if (this.ch != -1) {
      this.out.write(this.ch);
    }
  }
  
  /**
   * Rewrites a call of the form eval("name=value") when a parameter interpretor accepts the name,
   * keeping the eval wrapper and the original quote; eval('x=1') gives param x and val 1. It
   * returns false without writing for anything else: fewer than four characters before '(', a
   * prefix other than eval in any case, text after the last ')', zero or several '=' in the
   * string, a compound or comparison operator before '=', or any exception such as an empty
   * argument or a leading '='.
   */
  private boolean manageEval(String param, Writer out)
  {
    if (param.indexOf('(') < 4) {
      return false;
    }
    String lc = param.toLowerCase();
    String preParens = lc.substring(0, lc.indexOf('(')).trim();
    if (!preParens.equals("eval")) {
      return false;
    }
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
      // The first character is taken as the quote, and the string runs to its last occurrence.
      char quot = contents.charAt(0);
      contents = contents.substring(1, contents.lastIndexOf(quot));
      int i = contents.indexOf('=');
      if ((i == -1) || (contents.indexOf('=', i + 1) > -1)) {
        return false;
      }
      char prevEq = contents.charAt(i - 1);
      if ((prevEq == '<') || (prevEq == '>') || (prevEq == '!') || (prevEq == '+') || (prevEq == '-') || (prevEq == '*') || (prevEq == '/') || (prevEq == '%')) {
        return false;
      }
      param = contents.substring(0, i);
      String val = contents.substring(i + 1);
      for (int j = 0; j < this.paramInterpretors.length; j++) {
        if (this.paramInterpretors[j].fitsInterests(param))
        {
          out.write("eval(");
          out.write(quot);
          out.write(this.paramInterpretors[j].interpret(param, val));
          out.write(quot);
          out.write(")");
          return true;
        }
      }
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * Advances ch; end of input is reported as AllDoneEvent rather than returned, so no scanning
   * loop can run past the end.
   */
  private void read()
    throws IOException, AllDoneEvent
  {
    this.ch = this.in.read();
    if (this.ch == -1) {
      throw new AllDoneEvent();
    }
  }
  
  /**
   * Copies the current character to out before advancing, the basic pass-through step.
   */
  private void read(Writer out)
    throws IOException, AllDoneEvent
  {
    out.write(this.ch);
    read();
  }
  
  /**
   * Entered with ch on a keyword's first letter: copies it and each following letter that matches
   * testString, then skips whitespace; true only if '(' follows, leaving ch on it. 'if (' gives
   * true, while 'iffy(' gives false with 'if' already written.
   */
  private boolean isStatement(String testString, Writer out)
    throws IOException, AllDoneEvent
  {
    char[] chars = testString.toCharArray();
    read(out);
    for (int i = 0; i < chars.length; i++)
    {
      if (chars[i] != this.ch) {
        return false;
      }
      read(out);
    }
    doWhitespace(out);
    if (this.ch == 40) {
      return true;
    }
    return false;
  }
  
  /**
   * Entered on '<'; matches '/script' case-insensitively into the buffer and requires '>' or
   * whitespace next, then steps through attributes, skipping quoted values so that a '>' inside
   * quotes does not end the tag. On success the tag text is flushed and ch is left on '>'.
   */
  private boolean isEndOfScript()
    throws IOException, AllDoneEvent
  {
    read(this.buffer);
    char[] chars = "/script".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      if (chars[i] != Character.toLowerCase((char)this.ch)) {
        return false;
      }
      read(this.buffer);
    }
    if ((this.ch == 62) || (this.ch == 32) || (this.ch == 13) || (this.ch == 9) || (this.ch == 10))
    {
      while (this.ch != 62)
      {
        doWhitespace(this.buffer);
        switch (this.ch)
        {
        case 34: 
          do
          {
            read(this.buffer);
            while (this.ch == 92)
            {
              read(this.buffer);
              read(this.buffer);
            }
          } while (this.ch != 34);
          break;
        case 39: 
          do
          {
            read(this.buffer);
          } while (this.ch != 39);
          break;
        }
        if (this.ch != 62) {
          read(this.buffer);
        }
      }
      this.buffer.flush();
      return true;
    }
    return false;
  }
  
  /**
   * Copies up to and including the endChar that balances an already consumed termChar, recursing
   * for each nested termChar and skipping quoted strings; after 'if (' it copies 'a(b))' and
   * leaves ch on the character after it.
   */
  private void doUntil(char termChar, char endChar, Writer out)
    throws IOException, AllDoneEvent
  {
    while (this.ch != endChar)
    {
      doWhitespace(out);
      switch (this.ch)
      {
      case 34: 
        do
        {
          // A backslash and the character after it are copied as a pair, so an escaped quote does
          // not close the string.
          read(out);
          while (this.ch == 92)
          {
            read(out);
            read(out);
          }
        } while (this.ch != 34);
        break;
      case 39: 
        do
        {
          read(out);
        } while (this.ch != 39);
        break;
      }
      if (this.ch == termChar)
      {
        read(out);
        doUntil(termChar, endChar, out);
      }
      else if (this.ch != endChar)
      {
        read(out);
      }
    }
    read(out);
  }
  
  /**
   * Copies one expression to out and reports its kind. At top level it stops before an operator
   * and after a closing bracket or a brace; with fromParen set it runs on through operators until
   * its closing bracket, which keeps bracketed arguments whole. Identifiers joined by '.' or ','
   * and followed by brackets, as in a.b(c, d)[0], are read as one statement.
   */
  private int readStatement(Writer out, boolean fromParen)
    throws IOException, AllDoneEvent
  {
    int type = TYPE_PARAM;
    boolean end = false;
    while (!end)
    {
      doWhitespace(out);
      switch (this.ch)
      {
      case 33: 
      case 35: 
      case 36: 
      case 37: 
      case 38: 
      case 42: 
      case 47: 
      case 58: 
      case 59: 
      case 60: 
      case 61: 
      case 62: 
      case 63: 
      case 64: 
      case 94: 
      case 124: 
      case 126: 
        // operators end a statement unless nested in brackets
        if (!fromParen)
        {
          end = true;
          continue;
        }
        read(out);
        continue;
      // The nested call consumes everything up to and including the matching bracket.
      case 40: 
      case 91: 
        read(out);
        readStatement(out, true);
        break;
      case 34: 
        type = TYPE_STRING;
        do
        {
          read(out);
          while (this.ch == 92)
          {
            read(out);
            read(out);
          }
        } while (this.ch != 34);
        read(out);
        break;
      case 39: 
        type = TYPE_STRING;
        do
        {
          read(out);
        } while (this.ch != 39);
        read(out);
        break;
      case 41: 
      case 93: 
      case 123: 
      case 125: 
        read(out);
        end = true;
        continue;
      default: 
        boolean matched = false;
        // Identifier run of letters, digits, '_' and '-'; a '+' stops it unconsumed, so the check
        // below can mark concatenation.
        while (((this.ch >= 97) && (this.ch <= 122)) || ((this.ch >= 65) && (this.ch <= 90)) || ((this.ch >= 48) && (this.ch <= 57)) || (this.ch == 95) || (this.ch == 43) || (this.ch == 45))
        {
          matched = true;
          if (this.ch == 43) {
            break;
          }
          read(out);
        }
        // A character that no branch accepts ends the statement unconsumed and is left to the
        // caller.
        if (!matched) {
          return type;
        }
        break;
      }
      doWhitespace(out);
      if (this.ch == 43)
      {
        type = TYPE_STRING;
        read(out);
      }
      else
      {
        if (this.ch == 46)
        {
          read(out);
          continue;
        }
        if (this.ch == 44)
        {
          read(out);
          continue;
        }
        if ((this.ch == 40) || (this.ch == 123) || (this.ch == 91)) {
          continue;
        }
        // Closing brackets are consumed by the next pass through the switch, which then ends this
        // level.
        if ((this.ch == 41) || (this.ch == 125) || (this.ch == 93)) {
          continue;
        }
        if (!fromParen) {
          end = true;
        }
      }
    }
    return type;
  }
  
  private void doWhitespace(Writer out)
    throws IOException, AllDoneEvent
  {
    while ((this.ch == 32) || (this.ch == 10) || (this.ch == 9) || (this.ch == 13)) {
      read(out);
    }
    if (this.ch == 47)
    {
      int nextCh = this.in.read();
      if (nextCh == 47)
      {
        // a line comment ends at a line break or right after "-->"
        out.write(this.ch);
        out.write(nextCh);
        read();
        lineLoop:
        while ((this.ch != 10) && (this.ch != 13))
        {
          // Needs two or more dashes and then '>'; it returns before the recursive call, so the
          // rest of the line is scanned as code.
          if (this.ch == 45)
          {
            read(out);
            do
            {
              if (this.ch != 45) {
                continue lineLoop;
              }
              read(out);
            } while (this.ch != 62);
            read(out);
            return;
          }
          read(out);
        }
      }
      else if (nextCh == 42)
      {
        out.write(this.ch);
        out.write(nextCh);
        read();
        boolean end = false;
        while (!end)
        {
          while (this.ch != 42) {
            read(out);
          }
          nextCh = this.in.read();
          if (nextCh == 47)
          {
            out.write(this.ch);
            out.write(nextCh);
            read();
            end = true;
          }
          else
          {
            if (nextCh == -1) {
              throw new AllDoneEvent();
            }
            out.write(this.ch);
            this.ch = nextCh;
          }
        }
      }
      else
      {
        if (nextCh == -1) {
          throw new AllDoneEvent();
        }
        out.write(this.ch);
        this.ch = nextCh;
      }
      // Repeats so that whitespace or a second comment after this one is skipped too.
      doWhitespace(out);
    }
  }
  
  /**
   * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError; the static
   * logger gets its class through this once, cached in parserClass.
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
