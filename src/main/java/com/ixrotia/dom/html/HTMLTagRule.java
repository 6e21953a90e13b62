package com.ixrotia.dom.html;

import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;

/**
A rule for an HTML tag.
<p>
Conditions for terminating text parsing (see HTMLStringParser for more info):
<dir>
1. An end tag for the container tag (e.g., whatever &lt;/...&gt; matches the opening tag). (Handled by HTMLStringParser.getElement)
<br>2. An end tag matching a start tag in any of the parents of the container tag. (Handled by HTMLStringParser.getElement)
<br>3. The tag stop set for the container.
</dir>
<p>
For now, the only rules that HTMLStringParser uses are the tag stop rule and
whether a tag is a container.
*/
public class HTMLTagRule
{
	static Class htmlTagRuleClass;
	private static final LogWrapper LOG = new LogWrapper(htmlTagRuleClass == null ? (htmlTagRuleClass = classForName("com.ixrotia.dom.html.HTMLTagRule")) : htmlTagRuleClass,"com.ixrotia.dom.html");
  /**
  Tag name for this rule.
  */
  String tag_name = "";
  /**
  Stop tags for this rule.
  */
  String[] stop_tags = new String[0];
  /**
  If true, tags with this name can contain other tags.
  */
  boolean container = false;
  /**
  If true, this rule deals with preformatted text.
  */
  boolean preformatted = false;
  /**
  The set of all tags and their rules. This set is pre-populated with rules
  for common HTML tags.
  */
  public static Hashtable rule_set = new Hashtable();

  /**
   * Keys are uppercase tag names and every lookup uppercases the node name, so a rule stored under
   * a lowercase name is never found.
   */
  static
  {
    rule_set = new Hashtable();
    // A stops at A, so "<a>x<a>y" yields two sibling anchors instead of nested ones.
    String[] a_stop_tags = {"A"};
    addHTMLTagRule("A", a_stop_tags, true);
    addHTMLTagRule("AREA",null,false);
    addHTMLTagRule("BASE",null,false);
    addHTMLTagRule("BASEFONT",null,false);
    addHTMLTagRule("BGSOUND",null,false);
    addHTMLTagRule("BR",null,false);
    addHTMLTagRule("COL",null,false);
    addHTMLTagRule("COLGROUP",null,false);
    String[] dd_stop_tags = {"DT","DD","/DL","/A"};
    addHTMLTagRule("DD",dd_stop_tags,true);
    String[] dt_stop_tags = {"DT","DD","/DL","/A"};
    addHTMLTagRule("DT",dt_stop_tags,true);
    addHTMLTagRule("EMBED",null,false);
    addHTMLTagRule("FRAME",null,false);
    addHTMLTagRule("HR",null,false);
    addHTMLTagRule("IMG",null,false);
    addHTMLTagRule("INPUT",null,false);
    addHTMLTagRule("ISINDEX",null,false);
    // A stop name with a leading '/' matches an end tag, so "</ul>" ends an open li.
    String[] li_stop_tags = {"LI","/OL","/UL","/DIR","/MENU"};
    addHTMLTagRule("LI",li_stop_tags,true);
    addHTMLTagRule("LINK",null,false);
    addHTMLTagRule("META",null,false);
    addHTMLTagRule("NEXTID",null,false);
    addHTMLTagRule("OBJECT",null,false);
    String[] option_stop_tags = {"OPTION"};
    addHTMLTagRule("OPTION",option_stop_tags,true);
    // P is ended by another P or by the start of a block such as UL or H1, but not by their end
    // tags.
    String[] p_stop_tags = {"P","OL","UL","DIR","MENU","PRE","H1","H2","H3","H4","H5","H6"};
    addHTMLTagRule("P",p_stop_tags,true);
  addHTMLTagRule("PLAINTEXT",null,false);
  addHTMLTagRule("SPACER",null,false);
    addHTMLTagRule("WBR",null,false);
  }

  public HTMLTagRule(String tag_name,String[] stop_tags, boolean container)
  {
    this.tag_name = tag_name;
    // A null stop_tags keeps the empty array, so inTagStopSet needs no null check.
    if (null != stop_tags) this.stop_tags = stop_tags;
    this.container = container;
  }
  ////////////////////////////////////////
  /// Static rule set maintenance methods
  ////////////////////////////////////////
/**
 *  Adds an HTML tag rule to the set of rules. This set is pre-initalized with
 *  a number of rules and should only need to be called to change the stop
 *  set for an existing tag. This may or may not be a good idea, so use wisely :-).
 *
 *@param  tag_name             The HTML tag
 *@param  stop_tags            The tags that will stop parsing when encountered.
 *@param  container            True if this is a container tag (e.g. A) or false
 *      if this is a nested tag (e.g. IMG).
 */
  public static void addHTMLTagRule(String tag_name, String[] stop_tags, boolean container)
  {
    HTMLTagRule rule = new HTMLTagRule(tag_name,stop_tags,container);
    // A rule already stored under the same name is replaced.
    rule_set.put(tag_name,rule);
  }
  /**
  Returns true if tag in on the stop_tags set.
  @param tag The tag to test.
  @return True if the tag is on this rule's tag stop set.
  */
  public boolean inTagStopSet(HTMLNode tag)
  {
    String tag_name = tag.name.toUpperCase().trim();
    // End tags are matched as "/NAME", and the comparison ignores case.
    if (tag.type == HTMLNode.END_TAG) tag_name = "/"+tag_name;
    for (int i=0; i<stop_tags.length; i++)
    {
      if (tag_name.equalsIgnoreCase(stop_tags[i])) return true;
    }
    return false;
  }
  /**
  Returns true if the provided tag can contain other tags.
  @param tag The tag to test.
  @return True if tag is a container tag.
  */
  public static boolean isContainerNode(HTMLNode tag)
  {
    // Only start tags can contain other tags; for any other type no rule is consulted.
    if (tag.type != HTMLNode.START_TAG) return false;
    HTMLTagRule rule = (HTMLTagRule)rule_set.get(tag.name.toUpperCase());
    if (null == rule) return true; // tags without a rule are containers
    return rule.container;
  }

  /**
  Returns true if the provided tag can contain other tags.
  */
  public static boolean isContainerTag(String tag_name)
  {
    // Unlike isContainerNode, this does not check the node type.
    HTMLTagRule rule = (HTMLTagRule)rule_set.get(tag_name.toUpperCase());
    if (null == rule) return true; // tags without a rule are containers
    return rule.container;
  }

  public static boolean stopRule(HTMLNode current, HTMLNode next)
  {
    HTMLTagRule rule = (HTMLTagRule)rule_set.get(current.name.toUpperCase());
    // A tag without a rule has no stop set and is never ended by a following tag.
    if (null == rule) return false;
    if (rule.inTagStopSet(next)) return true; // next tag is in this rule's stop set
    return false;
  }

  /**
   ****************************************
   * Handy method when static initializers just won't work...
   ****************************************
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException cnfe)
    {
      throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
