package com.ixrotia.dom.html;

/**
A simple object that contains information about a link embedded in an HTML document.
*/
public class LinkInfo
{
  /**
  The start index of the link within the source document
  */
  public int start;
  /**
  The end index of the link within the source document
  */
  public int end;
  /**
  The final resolved href for the link
  */
  public String href;

  /**
   * Package-private; start and end are indexes into the source document text.
   */
  LinkInfo(int start, int end, String href)
  {
    this.start = start;
    this.end = end;
    this.href = href;
  }
}
