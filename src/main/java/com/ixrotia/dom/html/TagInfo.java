/*
 * Holds one parsed element: its attribute map, start and end offsets of the opening and closing
 * tags in the source, and text slices filled in after the close tag is found.
 */
package com.ixrotia.dom.html;

import java.util.Hashtable;

public class TagInfo {

  public Hashtable attributes;
  public String openTag;
  public String closeTag;
  public String innerHTML;
  public String outerHTML;
  public String innerText;
  public int open_tag_start;
  public int open_tag_end;
  public int close_tag_start;
  public int close_tag_end;

  TagInfo(Hashtable attributes, int open_tag_start, int open_tag_end) {
    this.attributes = attributes;
    this.open_tag_start = open_tag_start;
    this.open_tag_end = open_tag_end;
  }

}
