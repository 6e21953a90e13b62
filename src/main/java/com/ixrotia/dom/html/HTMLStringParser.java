package com.ixrotia.dom.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.dom.InputString;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
A class to aid in parsing HTML strings into DOM documents. It uses HTMLNode
objects to build up a DOM tree.
<ul>
<li>Handles tags with and without corresponding end tags.
<li>Handles parsing of text between tags, decoding character and
entity references.
<li>Handles parsing tag attributes with and without quotes.
</ul>
<p>
Rules:<br>
<ul>
<li>Container tags extend until one of the following conditions is true:
<br><dir>
1. An end tag for the container tag (e.g., whatever &lt;/...&gt; matches the opening tag).
<br>2. An end tag matching a start tag in any of the parents of the container tag.
<br>3. A tag in the stop set for the container (see HTMLTagRule).
</dir>
<li>A start tag is a container tag unless its HTMLTagRule says otherwise.
Other tag types are never containers.
</ul>
<ul>
<li>XML declarations (e.g. &lt;?xml ... ?&gt;) and comments become nodes of their own.
<li>Other &lt;!...&gt; declarations are skipped.
<li>Text blocks are entity decoded (i.e., &amp;lt; becomes &lt;) before they are
added as DOM text nodes.
</ul>

@see HTMLNode
@see HTMLTagRule
*/
public class HTMLStringParser
{
  static Class htmlStringParserClass;
  private static final LogWrapper LOG = new LogWrapper(htmlStringParserClass == null ? (htmlStringParserClass = classForName("com.ixrotia.dom.html.HTMLStringParser")) : htmlStringParserClass,"com.ixrotia.dom.html");
  public static final int EMPTY_TAG = HTMLNode.EMPTY_TAG;
  public static final int START_TAG = HTMLNode.START_TAG;
  public static final int END_TAG = HTMLNode.END_TAG;
  public static final int XML_DECLARATION = HTMLNode.XML_DECLARATION;
  public static final int DTD_DECLARATION = HTMLNode.DTD_DECLARATION;
  public static final int COMMENT = HTMLNode.COMMENT;
  public static final int DOCUMENT = HTMLNode.DOCUMENT;

  static final int SEEKING_ELEMENT_START = 0;
  static final int IDENTIFYING_ELEMENT_TYPE = 1;
  static final int SEEKING_ATTRIBUTE_OR_ELEMENT_END = 2;
  static final int PARSING_CONTENTS = 3;
  static final int START_TAG_DONE = 4;


  /**
  Returns true if this is a valid character to be found in an HTML tag name.
  @param ch The character to test.
  @return True if the character is '.', ':', '_', '-' or a Java identifier part.
  */
  public static boolean validNameCharacter(char ch)
  {
    switch(ch) // fall through except for the first one that matches
    {
    case '.':
    case ':':
    case '_':
    case '-':
      return true;
    default:
      return Character.isJavaIdentifierPart(ch);
    }
  }

  /**
  Parses a tag name from the input. The tag name ends with the first character
  that is not a valid name character.
  @param is The input string to parse. The name is read from the current position.
  The current position will be after the name string when it is returned.
  @return The name.
  */
  public static String parseName(InputString is)
  {
    int pos = is.pos;
    int next_pos = pos;
    while (next_pos < is.input.length())
    {
      char ch = is.input.charAt(next_pos);
      if (!validNameCharacter(ch)) break;
      next_pos++;
    }
    is.pos = next_pos;
    // Leading whitespace is not skipped. "div class" gives "div" and leaves pos at the space.
    return is.input.substring(pos, is.pos).trim();
  }

  /**
  Parses an HTML comment from the input string, up to the terminating
  double-dash followed by a &gt;. The current position will be after the
  terminator, or at the end of the input if there is none.
  @param is The input String in which to find the terminating comment ending.
  @return The comment string.
  */
  public static String parseComment(InputString is)
  {
    int pos = is.pos;
    int start = pos;
    pos = is.input.indexOf("-->",start);
    if (pos < 0)
    {
      pos = is.input.length();
      is.pos = is.input.length();
    }
    else
    {
      is.pos = pos + 3; // -->
    }
    // With no "-->" the rest of the input is returned and pos moves to the end.
    return is.input.substring(start, pos);
  }

  /**
  Reads until end is found. The current position will be past end.
  For use in searching for "?>" and the like.
  @param is The input String to search.
  @param end The target string.
  @return The string up to end (not including end).
  */
  public static String readUntil(InputString is, String end)
  {
    int pos = is.pos;
    int start = pos;
    pos = is.input.indexOf(end,start);
    if (pos < 0)
    {
      pos = is.input.length();
      is.pos = is.input.length();
    }
    else
    {
      is.pos = pos + end.length();
    }
    // Input "abc?>d" read from pos 0 with end "?>" returns "abc" and leaves pos at 5.
    return is.input.substring(start, pos);
  }

  /**
  Returns true if this is an attribute name character.
  @param ch The character to test.
  @return True if this is an attribute name character.
  */
  public static boolean isAttributeCharacter(char ch)
  {
    // An unquoted attribute value ends at whitespace, '>' or '='.
    return (!Character.isWhitespace(ch))
        && (ch != '>')
        && (ch != '=');
  }

  /**
  Parses an attribute that consists of a name="value" pair. The value may also be
  a single word without quotes.
  @param doc The document used to create the attribute.
  @param is The HTML string to parse the attribute from.
  @return The parsed Attr or null if the input ends before the value is complete.
  */
  public static Attr parseAttribute(Document doc, InputString is)
  {
    Attr attribute = null;
    boolean in_quote = false;
    char quote = 0;
    String name = parseName(is);
    name = name.toLowerCase();
    // Same 'I' prefix as HTMLNode, so a numeric name stays a legal DOM name.
    if (StringUtils.isInteger(name)) name = "I"+name; // start integers with I
    int pos = is.pos;
    int start = pos;
    // find the equals sign
    while (pos < is.input.length())
    {
      char ch = is.input.charAt(pos);
      if (ch == '>')
      {
        is.pos = pos; // read off end
        // A '>' before any '=' gives an attribute with no value. pos is left on '>' so the caller
        // sees the tag end.
        return doc.createAttribute(name);
      }
      if (ch == '=')
      {
        is.pos = pos + 1;
        break;
      }
      if (isAttributeCharacter(ch))
      {
        is.pos = pos; // next attribute starts here
        return doc.createAttribute(name);
      }
      pos++;
    }
    // find the attribute value. This may be missing!
    while (pos < is.input.length())
    {
      char ch = is.input.charAt(pos);
      // After an opening quote, whitespace and '>' are kept as part of the value.
      if (ch == '"' || ch == '\'')
      {
        pos++;
        is.pos = pos; // after quote
        in_quote = true;
        quote = ch;
        break;
      }
      if (ch == '>')
      {
	      is.pos = pos; // read off end
        return doc.createAttribute(name);
      }
      if (isAttributeCharacter(ch)) // value has a 1-word value without quotes
      {
        is.pos = pos;
        break;
      }
      pos++;
    }
    int value_start = is.pos;
    // read up to the closing quote, or to the end of a 1-word value
    while (pos < is.input.length())
    {
      char ch = is.input.charAt(pos);
      // A quoted value ends at its matching quote; an unquoted value ends at either quote character.
      if (in_quote ? (ch == quote) : (ch == '"' || ch == '\''))
      {
        is.pos = pos+1;
        return DOMUtils.createAttribute(doc, name, is.input.substring(value_start, pos));
      }
      boolean not_attr = !isAttributeCharacter(ch);
      if (!in_quote && not_attr)
      {
        is.pos = pos;
        return DOMUtils.createAttribute(doc, name, is.input.substring(value_start, pos)); // leave char in stream
      }
      pos++;
    }
    // The input ended before the value closed.
    return null;
  }

/**
Returns an element (HTMLNode object) that represents an HTML tag from the
input stream. This method recurses to collect the children of container tags.
@param doc The document in which nodes are created.
@param is The input stream to parse for an element.
@param parent The parent node for the current element.
@return The element, or null if the input ends first or is malformed.
*/
    static public HTMLNode getElement(Document doc, InputString is, HTMLNode parent)
    {
      HTMLNode current_node = null;
      HTMLNode next_node = null;
      int state  = SEEKING_ELEMENT_START;
      boolean in_quote = false;
      int spaces = 0;
      int contents_start = 0;

      // A child handed up at the end of the input is still placed.
      while(is.more() || (state == PARSING_CONTENTS && null != next_node))
      {
        int read_pos = is.pos;
        char ch = is.read();

        switch(state)
        {
        // Looking for: "<"
        case SEEKING_ELEMENT_START:
          // At this level characters before '<' are read and dropped; only a container's
          // PARSING_CONTENTS keeps text.
          if (ch == '<')
          {
            state = IDENTIFYING_ELEMENT_TYPE;
          }
          continue;

        // Extracting element name
        case IDENTIFYING_ELEMENT_TYPE:
          if (ch == '/')
          {
            // end tag
            current_node = new HTMLNode(doc, HTMLNode.END_TAG, parent, parseName(is),"");
            state = SEEKING_ATTRIBUTE_OR_ELEMENT_END;
            continue;
          }
          else if (ch == '?')
          {
            // XML declaration, special case
            String target = parseName(is);
            // Everything up to "?>" becomes the value. The node has no DOM node, so it is returned
            // but never added to the tree.
            String declaration = readUntil(is, "?>");
            current_node = new HTMLNode(doc, HTMLNode.XML_DECLARATION, parent, target, declaration);
            return current_node;
          }
          else if (ch == '!')
          {
            // declaration or comment, e.g. <!-- --> or <!DOCTYPE ...>
            ch = is.read();
            if (ch == '-')
            {
              // might be a comment
              ch = is.read();
              if (ch == '-')
              {
                // parse the comment and return
                String comment = readUntil(is, "-->");
                current_node = new HTMLNode(doc, HTMLNode.COMMENT, parent, "COMMENT", comment);
                return current_node;
              }
              else
              {
                // bad comment
                System.out.println("Expecting <!--, found <-"+String.valueOf(ch));
                // Callers treat null as end of input, so parsing stops at a malformed "<!-".
                return null;
              }
            }
            else
            {
              // DTD declaration - read forward to end and ignore
              is.unread();
              // The character after '!' was put back, so the whole declaration up to '>' is
              // skipped. The scan for the next element continues in this call.
              readUntil(is, ">");
              state = SEEKING_ELEMENT_START;
              continue;
            }
          }
          else
          {
            // start of tag
            is.unread();
            current_node = new HTMLNode(doc, HTMLNode.START_TAG, parent, parseName(is), "");
            state = SEEKING_ATTRIBUTE_OR_ELEMENT_END;
            continue;
          }

        // attribute parsing mode. In an element, looking for an attribute name.
        // When we find one, parse it.
        case SEEKING_ATTRIBUTE_OR_ELEMENT_END:
          if ((ch == '?') && (current_node.type == HTMLNode.XML_DECLARATION))
          {
            // end of an XML declaration
            ch = is.read();
            if (ch != '>')
            {
              // this is a bad XML declaration
              System.out.println("Expecting ?>, found ?"+String.valueOf(ch));
              return null;
            }
            return current_node;
          }
          else if (ch == '>')
          {
            // Any '/' before '>' is skipped, so "<x/>" parses as a start tag and its rule decides
            // whether it takes contents.
            state = START_TAG_DONE;
            continue;
          }
          else if (Character.isJavaIdentifierPart(ch))
          {
            // attribute handler
            is.unread();
            // parseAttribute leaves a closing '>' unread, so this state sees it next.
            Attr attribute = parseAttribute(doc,is);
            if (null != attribute)
            {
              String name = attribute.getName();
              // Attributes without a name are dropped.
              if (!StringUtils.isEmpty(name)) current_node.setAttribute(attribute);
            }
          }
          continue;

        // parsing mode for the element. In an element, looking for a nested
        // element but need to record text nodes. Once we get the first element,
        // make that the next member of this element.
        case PARSING_CONTENTS:
          // While no child is pending, text is consumed up to the next '<'.
          if ((ch != '<') && (null == next_node))
          {
            continue;
          }
          // Cleanup text in this tag and child tags
          is.pos = read_pos; // for child, back up to start '<'
          // Text between the start tag or previous child and this '<' becomes one decoded text
          // node.
          if (is.getPos() > contents_start)
          {
            current_node.addTextBlock(is.input.substring(contents_start, is.pos));
          }
          contents_start = is.getPos(); // this should be the '<' for the next_node if there is any
          if (null == next_node)
          {
            next_node = getElement(doc,is,current_node); // get the next child
          }
          // null means the input ran out. Otherwise the child is re-parented to this node, because
          // a tag handed up from a deeper call was created with that deeper parent, and
          // startTagInParentChain must walk from here.
          if (null == next_node)
          {
            // we are done with this element - return.
            return current_node;
          }
          // tie the child to its parent.
          next_node.parent = current_node; // could be different because of stacking when creating element

          // This is for end tag elements at the end of containers..
          if (next_node.name.equals(current_node.name)
              && (current_node.type == HTMLNode.START_TAG) && (next_node.type == HTMLNode.END_TAG))
          {
            // this is a end tag for this current node
            return current_node;
          }
          // For an open p followed by "<p>", the new p is not a child. It is parked in next_node
          // and this node returns so the parent handles it, making "<p>a<p>b" two sibling
          // paragraphs.
          if (HTMLTagRule.stopRule(current_node, next_node)) // see if there is a rule that works for this tag
          {
            next_node.parent = null; // we do not own the next node
            current_node.next_node = next_node; // let the next node in this chain get handled by the parent (we will get returned)
            return current_node;
          }
          if (next_node.type == HTMLNode.END_TAG) // check for end tag.
          {
            // For "<b><i>x</b>", i returns and hands "</b>" up. b then matches it as its own end
            // tag, closing both.
            if (next_node.startTagInParentChain())
            {
              // we have matched a start tag with the same name as this end
              // tag, give control back to the previous stack frame.
              next_node.parent = null; // we do not own the next node
              current_node.next_node = next_node; // let the next node in this chain get handled by the parent (we will get returned)
              return current_node;
            }
          }
          else // do not add end tags
          {
            // An end tag that matches no open start tag takes neither branch and is discarded.
            current_node.addChild(next_node); // we can safely add the next node in this case
          }
          // A child that stopped on a tag it does not own left that tag in its next_node. Taking
          // it here handles that tag as the next candidate without re-reading the input; null
          // means read on.
          next_node = next_node.next_node; // tie in previous element
          contents_start = is.getPos();
          continue;

        // If this is a terminal element (no children) then we are done.
        // If we are a container, parse the contents for elements any text
        // and stop when we reach an end tag that matches this element.
        // If this element is not a container, return (nodes do not "contain" text)
        case START_TAG_DONE:
          if (current_node.type == HTMLNode.END_TAG)
          {
            // end tag: nothing to parse
            is.unread();
            // The character after '>' was read to get here; putting it back leaves the stream just
            // after the tag.
            return current_node;
          }
          else if (!HTMLTagRule.isContainerNode(current_node))
          {
            // not a container tag - return now
            is.unread();
            return current_node;
          }
          else
          {
            // this is a container node: parse its contents
            is.unread(); // back up to beginning of tag so next method find it
            // contents_start is the index just after '>', where the first text block begins.
            contents_start = is.getPos();
            state = PARSING_CONTENTS;
            continue;
          }
        }
      }
      if (state == START_TAG_DONE) return current_node;
      if (state == PARSING_CONTENTS)
      {
        if (is.pos > contents_start) current_node.addTextBlock(is.input.substring(contents_start, is.pos));
        return current_node;
      }
      // Reached only when the input ends before an element is complete.
      return null;
    }

/**
Creates a document and returns the DOM, starting with a DOCUMENT node.
*/
    static public HTMLNode getDocument(String html_string)
    {
      InputString is = new InputString(html_string);
      return getDocument(is);
    }

/**
Creates a document and returns the DOM, starting with a DOCUMENT node.
*/
    static public HTMLNode getDocument(InputString is)
    {
      Document doc = DOMUtils.createDocument();
      HTMLNode document = null;
      HTMLNode element = null;
      // The DOCUMENT node wraps doc itself, so top-level elements are appended straight to the
      // Document.
      document = new HTMLNode(doc,HTMLNode.DOCUMENT,null,"","");
      do
      {
        // Repeats until getElement returns null, at end of input or on a malformed "<!-" or "<?".
        element = getElement(doc,is,document);
        if (null != element) document.addChild(element);
      } while(null != element);
      return document;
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
