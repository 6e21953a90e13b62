/*
 * Turns an XML-like string into a tree of XMLNode objects built on a DOM Document. Every helper
 * reads and moves the same shared InputString position in place. getElement is a character-driven
 * state machine: it finds the next '<', classifies the tag, and collects attributes through
 * parseAttribute. For a start tag it then calls itself to gather text blocks and children until
 * the matching end tag. An end tag for an outer element travels back up through a child's
 * next_node field, and getDocument calls getElement repeatedly under one DOCUMENT node until it
 * returns null.
 */
package com.ixrotia.dom.xml;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.dom.InputString;
import com.ixrotia.dom.html.Entities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

public class XMLStringParser {
	
	/**
	 * Node type codes given to XMLNode and compared with its type field; a START_TAG node is
	 * switched to EMPTY_TAG once '/>' is seen.
	 */
	public static final int EMPTY_TAG = 0;
	public static final int START_TAG = 1;
	public static final int END_TAG = 2;
	public static final int XML_DECLARATION = 3;
	public static final int DTD_DECLARATION = 4;
	public static final int COMMENT = 5;
	public static final int DOCUMENT = 6;
	
	/**
	 * States of the getElement state machine; they live in local variables, so each recursive call
	 * keeps its own state.
	 */
	static final int SEEKING_ELEMENT_START = 0;
	static final int IDENTIFYING_ELEMENT_TYPE = 1;
	static final int SEEKING_ATTRIBUTE_OR_ELEMENT_END = 2;
	static final int PARSING_CONTENTS = 3;
	static final int START_TAG_DONE = 4;
	
	/**
	 * Valid name characters
	 */
	
	public static boolean validNameCharacter(char ch) {
		
		// Accepts these four punctuation marks, then letters, digits and any other Java identifier
		// part.
		switch (ch) {
			case '_':
			case '-':
			case '.':
			case ':': return true;
		}
		
		return Character.isJavaIdentifierPart(ch);
		
	}
	
	/**
	 * Parse a name
	 */
	
	public static String parseName(InputString is) {
		char ch;
		
		int i = is.pos;
		int start = i;
		
		for (; i < is.input.length(); ++i) {
			ch = is.input.charAt(i);
			if (!validNameCharacter(ch)) break;
		}
		is.pos = i;
		
		// Leaves pos on the first non-name character; if that is the character at pos itself, the
		// name is empty and nothing is consumed.
		return is.input.substring(start, is.pos).trim();
		
	}
	
	/**
	 * Read up to the given end marker and skip past it
	 */
	
	public static String readUntil(InputString is, String end) {
		int i = is.pos;
		int start = i;
		
		// When the marker is missing, the rest of the input is returned and consumed, so an
		// unterminated comment or declaration takes everything left.
		i = is.input.indexOf(end, start);
		if (i < 0) {
			i = is.input.length();
			is.pos = is.input.length();
		} else
			is.pos = i + end.length();
		
		return is.input.substring(start, i);
		
	}
	
	/**
	 * Valid attribute value character
	 */
	
	public static boolean isAttributeCharacter(char ch) {
		
		if (Character.isWhitespace(ch)) return false;
		if (ch == '>') return false;
		if (ch == '=') return false;
		
		return true;
		
	}
	
	/**
	 * Parse attribute
	 */
	
	public static Attr parseAttribute(Document doc, InputString is) {
		char ch;
		int i;
		int value_start;
		boolean in_quote = false;
		char quote_char = 0;
		String name;
		
		Attr attribute = null;
		
		name = parseName(is);
		// Names are lower-cased, so HREF and Href both become href.
		name = name.toLowerCase();
		
		i = is.pos;
		int start = i;
		
		// check for value
		
		for (; i < is.input.length(); ++i) {
			// Whitespace after the name is skipped; '>' or any other character met before an '='
			// gives a valueless attribute, with pos left on that character for the caller to read
			// next.
			ch = is.input.charAt(i);
			if (ch == '>') {
				is.pos = i;
				return doc.createAttribute(name);
			} else if (ch == '=') {
				is.pos = i + 1;
				break;
			} else if (!Character.isWhitespace(ch)) {
				is.pos = i;
				return doc.createAttribute(name);
			}
		}
		
		// skip whitespace and check for quotes
		
		for (; i < is.input.length(); ++i) {
			// Here i still points at the '=', which isAttributeCharacter rejects, so it is stepped
			// over along with whitespace; a quote opens a quoted value that starts just after it.
			ch = is.input.charAt(i);
			if (ch == '"' || ch == '\'') {
				in_quote = true;
				quote_char = ch;
				i++;
				is.pos = i;
				break;
			} else if (ch == '>') {
				is.pos = i;
				return doc.createAttribute(name);
			} else if (isAttributeCharacter(ch)) {
				is.pos = i;
				break;
			}

		}
		
		value_start = is.pos;
		
		// collect value chars
		
		for (; i < is.input.length(); ++i) {
			// Quoted values end only at the matching quote, which is consumed; unquoted values
			// stop at whitespace, '>' or '=', which stay unread; in both cases the text is passed
			// through Entities.entityDecode.
			ch = is.input.charAt(i);
			if (in_quote && ch == quote_char) {
				is.pos = i + 1;
				return DOMUtils.createAttribute(doc, name, Entities.entityDecode(is.input.substring(value_start, i)));
			} else if (! in_quote && ! isAttributeCharacter(ch)) {
				is.pos = i;	
				return DOMUtils.createAttribute(doc, name, Entities.entityDecode(is.input.substring(value_start, i)));
			}
		}

		// Reached when input ends before the value closes, as with an unmatched quote; getElement
		// skips a null attribute.
		return null;
		
	}
	
	/**
	 * Find the next element which is a child of parent
	 */
	
	public static XMLNode getElement(Document doc, InputString is, XMLNode parent) {
		char ch;
		String doctype;
		String data;
		
		XMLNode current_node = null;
		XMLNode next_node = null;
		
		int state = SEEKING_ELEMENT_START;
		boolean in_quote = false;
		int spaces = 0;
		int contents_start = 0;
		
		while (is.more()) {
			ch = is.read();
			switch(state) {
				// Characters before the first '<' are discarded, so text outside any element is
				// not kept at this level.
				case SEEKING_ELEMENT_START : if (ch == '<') state = IDENTIFYING_ELEMENT_TYPE;
													 break;
						
				case IDENTIFYING_ELEMENT_TYPE : 
					   if (ch == '/') {
							current_node = new XMLNode(doc, END_TAG, parent, parseName(is), "");
							state = SEEKING_ATTRIBUTE_OR_ELEMENT_END;
						} else if (ch == '?') {
							doctype = parseName(is);
							// Declarations return at once with everything up to '?>' as data, so
							// they never reach the attribute states.
							data = readUntil(is, "?>");
							current_node = new XMLNode(doc, XML_DECLARATION, parent, doctype, data);
							return current_node;
						} else if (ch == '!') {
							ch = is.read();
							if (ch == '-') {
								ch = is.read();
								if (ch != '-') {
									System.out.println("Expecting <!--, found <-" + String.valueOf(ch));
									return null;									
								} else {
									data = readUntil(is, "-->");
									current_node = new XMLNode(doc, COMMENT, parent, "COMMENT", data);
									return current_node;
								}
							} else {
								// Any other '<!' construct, such as a DOCTYPE, is skipped to its
								// first '>' and yields no node.
								is.unread();
								readUntil(is, ">");
								state = SEEKING_ELEMENT_START;
								continue;
							}
						} else {
							// The name's first character was already read, so it is put back
							// before parseName.
							is.unread();
							current_node = new XMLNode(doc, START_TAG, parent, parseName(is), "");
							state = SEEKING_ATTRIBUTE_OR_ELEMENT_END;
						}
						break;
						
				
				case SEEKING_ATTRIBUTE_OR_ELEMENT_END:
						// check for Tag end
						if (ch == '/') { 
							ch = is.read();
							if (ch != '>') {
								System.out.println("Expecting />, found " + String.valueOf(ch));	
								return null;
							} else {
								current_node.setType(EMPTY_TAG);
								return current_node;
							}
						} else if (ch == '?' && current_node.type == XML_DECLARATION) {
							ch = is.read();
							if (ch != '>') {
								System.out.println("Expecting ?>, found ?" + String.valueOf(ch));	
								return null;
							} else {
								return current_node;
							}
						} else if (ch == '>') {
							// continue makes the next read pass the first character after '>' to
							// START_TAG_DONE.
							state = START_TAG_DONE;
							continue;
						} else if (Character.isJavaIdentifierPart(ch)) {
							is.unread();
							Attr attribute = parseAttribute(doc, is);
							if (attribute != null && !StringUtils.isEmpty(attribute.getName()))
							  current_node.setAttribute(attribute);
						}
						break;

				case PARSING_CONTENTS:

						// Text is skipped here and later cut out between contents_start and the
						// next '<'; a parked next_node bypasses the skip so it is handled without
						// reading further.
						if (ch != '<' && next_node == null) continue;
						
						is.unread();
						
						if (is.getPos() > contents_start) current_node.addTextBlock(is.input.substring(contents_start, is.pos));
						
						contents_start = is.getPos();						

						// The recursive call parses the whole child subtree; a null result means
						// input ran out, which ends this element too.
						if (next_node == null) next_node = getElement(doc, is, current_node);
						if (next_node == null) return current_node;

						next_node.parent = current_node;
						
						if (next_node.name.equals(current_node.name) && current_node.type == START_TAG && next_node.type == END_TAG) return current_node; 
							
						else if (next_node.type == END_TAG) {
							// An end tag failing this check is neither added nor parked, so it is
							// dropped.
							if (next_node.startTagInParentChain()) {
								next_node.parent = null;
								// The end tag is parked on this node, and each enclosing level
								// reads it back at the next_node step. For <a><b>x</a><c/>, b
								// keeps text x and returns with </a> parked; a adds b, matches the
								// parked </a> and returns with pos on <c/>.
								current_node.next_node = next_node;
								return current_node;
							}
						} else {
							current_node.addChild(next_node);
						}
						next_node = next_node.next_node;

						contents_start = is.getPos();
						continue;
						
				case START_TAG_DONE :
						// End tags return with pos just past '>'; start tags put the first content
						// character back and collect contents from it.
						if (current_node.type == END_TAG) {
							is.unread();
							return current_node;
						} else {
							
							is.unread();
							contents_start = is.getPos();
							state = PARSING_CONTENTS;
						}

			}
		}
		
		// Reached when input ends before a complete element, which getDocument treats as the end.
		return null;
		

	}
	
	public static XMLNode getDocument(String XML_string) {
		return(getDocument(new InputString(XML_string)));
	}
	
	/**
	 * Parse all top level elements into a document node
	 */
	
	public static XMLNode getDocument(InputString is) {
		Document doc = DOMUtils.createDocument();
		XMLNode document = null;
		XMLNode element = null;
			
		document = new XMLNode(doc, DOCUMENT, null, "", "");
		
		do {
			// Each non-null result, including comments and declarations, becomes a child of the
			// root in input order.
			element = getElement(doc, is, document);
			if (element != null) document.addChild(element);
		} while (element != null);
		
		return document;
		
	}


}
