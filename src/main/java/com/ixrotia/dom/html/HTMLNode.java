package com.ixrotia.dom.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
An HTML node that is initialized with an HTML markup tag or an XML declaration
(start code = ?). Help routines are provided to add attributes and other nodes
based on the node type.
*/
public class HTMLNode
{
  static Class htmlNodeClass;
  private static final LogWrapper LOG = new LogWrapper(htmlNodeClass == null ? (htmlNodeClass = classForName("com.ixrotia.dom.html.HTMLNode")) : htmlNodeClass,"com.ixrotia.dom.html");
  /**
  Empty tag, e.g. <xxx/>.
  */
  public static final int EMPTY_TAG = 0;
  /**
  Start tag, e.g. <xxx> .. </xxx>.
  */
  public static final int START_TAG = 1;
  /**
  End tag, e.g. </xxx>.
  */
  public static final int END_TAG = 2;
  /**
  XML declaration, e.g. <?xml ... ?>
  */
  public static final int XML_DECLARATION = 3;
  /**
  Document type declaration, e.g. <!DOCTYPE ... >
  */
  public static final int DTD_DECLARATION = 4;
  /**
  Comment like <!-- comment -->
  */
  public static final int COMMENT = 5;
  /**
  The document, which is the root of the DOM.
  */
  public static final int DOCUMENT = 6;
  /**
  Tag name, e.g. P, A, EM, etc.
  */
  public String name = "";
  /**
  Type of the tag.
  */
  public int type = START_TAG;
  /**
  Parent node.
  */
  HTMLNode parent;
  HTMLNode next_node;
  Document doc = null;
  Node node = null;
  Element element = null;
  Comment comment = null;
  DocumentType dtd = null;

  /**
  Create an unattached node. It must be added to the Document by the caller.
  @param doc The document in which this node will be contained.
  @param type The type of node (e.g. EMPTY_TAG, START_TAG, END_TAG, etc.).
  @param parent The parent node.
  @param name The node (tag) name. If the name is comprised only of integers (i.e., a number), then it is converted to a String with the initial characer set to "I", i.e. "23" becomes "I23".
  @param value The value (e.g., the comment string or the declaration string). May be null.
  */
  public HTMLNode(Document doc,int type,HTMLNode parent,String name,String value)
  {
    this.parent = parent;
    this.doc = doc;
    this.type = type;
    // The parameter is normalized in place. this.name holds the lowercased, trimmed form that the
    // parser compares end tags against.
    name = name.toLowerCase().trim();
    if (StringUtils.isInteger(name))
    {
      System.out.println(name);
      // DOM element names cannot start with a digit, so "23" becomes "I23".
      name = "I"+name; // start integers with I
    }
    this.name = name;
    try
    {
      switch (type)
      {
      case EMPTY_TAG:
      case START_TAG:
        element = doc.createElement(name);
        node = element;
        break;
      case COMMENT:
        comment = doc.createComment(value);
        node = comment;
        break;
      case DOCUMENT:
        node = doc;
        break;
      // END_TAG, XML_DECLARATION and DTD_DECLARATION get no DOM node. With node null,
      // setAttribute, addTextBlock and addChild do nothing, and addChild never attaches such a
      // node as a child.
      default:
        break;
      }
    }
    catch(DOMException e)
    {
      System.out.println("Error creating node "+name+" : "+value+" : "+type);
      LOG.error(e);
    }
  }
  /**
  Change the type of this element.
  */
  public void setType(int type)
  {
    // Only the recorded type changes; the DOM node made by the constructor is kept as it is.
    this.type = type;
  }
  /**
  Sets an attribute on this node, e.g. HREF
  @param attribute The attribute to set.
  */
  public void setAttribute(Attr attribute)
  {
    if (null != node) DOMUtils.setAttributeNode(node,attribute);
  }
  /**
  Adds a text block to this node.
  @param text_block The text block (value) to add to this node.
  */
  public void addTextBlock(String text_block)
  {
    // Decoded first so the DOM text holds characters, not entity references.
    text_block = Entities.entityDecode(text_block);
    if (null != node)
    {
      node.appendChild(doc.createTextNode(text_block));
    }
  }
  /**
  Sets the parent of this node.
  @param parent The parent of this node.
  */
  public void setParent(HTMLNode parent)
  {
    this.parent = parent;
  }
  /**
  Adds a child node to this node.
  @param child The node to add as a child of this node.
  */
  public void addChild(HTMLNode child)
  {
    if (null != node && null != child.getNode())
    {
      node.appendChild(child.getNode());
    }
  }
  
  /**
  Test if this end tag's name matches a start tag in its parents (if there is one) or its parents parents
  @return true if the name is in the parent chain
  */
  public boolean startTagInParentChain()
  {
    // Tags other than end tags always give false.
    HTMLNode xml_node = parent;
    if (type == END_TAG)
    {
      // Only START_TAG ancestors count; an EMPTY_TAG of the same name closes nothing. Names are
      // compared ignoring case.
      while(null != xml_node)
      {
        if (name.equalsIgnoreCase(xml_node.name))
        {
          if (xml_node.type == START_TAG) return true;
        }
        xml_node = xml_node.parent;
      }
    }
    return false;
  }
  
  /**
  Returns the actual DOM node.
  */
  public Node getNode()
  {
    return node;
  }
  /**
  Returns the document associated with this node.
  */
  public Document getDocument()
  {
    return doc;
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
