package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

/**
 * Builds up text in an internal String buffer.  Each of the methods on a Printer
 * appends something to the buffer, except for the indent() method, which uses
 * the current indent level and appends the indent text that number of times
 * before adding the next element.
 *
 */
public abstract class Printer
{
  private static final LogWrapper LOG = new LogWrapper(Printer.cachedPrinterClass == null ? (cachedPrinterClass = loadClass("com.ixrotia.common.internal.Printer")) : Printer.cachedPrinterClass, "com.ixrotia.common.internal");


  /**
   * The default indent unit is four spaces, so at level 2 indent() writes eight spaces.
   */
  public Printer()
  {
    this("    ");
  }

  public Printer(String indentText)
  {
    buffer = new StringBuffer();
    indentLevel = 0;
    this.indentText = indentText;
  }

  public void raiseIndent()
  {
    indentLevel++;
  }

  /**
   * The level has no lower bound. Below zero, indent() writes nothing until the level is raised
   * above zero again.
   */
  public void lowerIndent()
  {
    indentLevel--;
  }

  /**
   * Writes the indent unit once per level and returns this, so calls can chain, as in
   * p.indent().append(x). A later append is not indented by itself.
   */
  public Printer indent()
  {
    for (int i = 0; i < indentLevel; i++)
      append(indentText);

    return this;
  }

  public Printer append(boolean b)
  {
    buffer.append(b);
    return this;
  }

  public Printer append(char c)
  {
    buffer.append(c);
    return this;
  }

  public Printer append(char str[])
  {
    buffer.append(str);
    return this;
  }

  public Printer append(char str[], int offset, int len)
  {
    buffer.append(str, offset, len);
    return this;
  }

  public Printer append(double d)
  {
    buffer.append(d);
    return this;
  }

  public Printer append(float f)
  {
    buffer.append(f);
    return this;
  }

  public Printer append(int i)
  {
    buffer.append(i);
    return this;
  }

  public Printer append(long l)
  {
    buffer.append(l);
    return this;
  }

  public Printer append(Object object)
  {
    buffer.append(object);
    return this;
  }

  public Printer append(String str)
  {
    buffer.append(str);
    return this;
  }

  public String toString()
  {
    return buffer.toString();
  }
  /**
   * Text accumulates here for the object's whole life. Nothing clears it.
   */
  private StringBuffer buffer;
  private int indentLevel;
  private String indentText;
  static Class cachedPrinterClass;
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
