package com.ixrotia.segment.internal.deployment.expression;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Convenience class designed to further break an expression description
 * down into CFS keywords, grammar-specific parameters, and submitted input,
 * and then return the data in an ordered fashion.
 * This class is similar to a Enumeration but can distinguish among different element types.
 */
public class ExpressionTokenizer {
	//Begin: Logging
	private static final com.garderen.portal.log.LogWrapper LOG = new com.garderen.portal.log.LogWrapper(((ExpressionTokenizer.expressionTokenizerClass == null) ? (ExpressionTokenizer.expressionTokenizerClass = loadClass("com.ixrotia.segment.internal.deployment.expression.ExpressionTokenizer")) : ExpressionTokenizer.expressionTokenizerClass), "com.ixrotia.segment.internal.deployment.expression");
	private static final String CRLF = System.getProperty("line.separator");

	/**
	 * Invalid token.  nextToken() will return this token when there are invalid token
	 * detected.
	 */
	public static final int INVALID = -1;
	/**
	 * Object CFS keyword token.
	 */
	public static final int OBJECT = 0;
	/**
	 * Subject CFS keyword token.
	 */
	public static final int SUBJECT = 1;
	/**
	 * Text token.
	 */
	public static final int TEXT = 2;
	/**
	 * Input token.  Inputs are indicated by a special set of brackets {} in the
	 * localized pattern.
	 */
	public static final int INPUT = 3;
	/**
	 * List of inputs. nextToken() will return this token id on detecting of a list
	 * of inputs.
	 */
	public static final int INPUT_LIST = 4;
	/**
	 * The end of the Expression pattern is indicated by this token.
	 */
	public static final int END_OF_EXPRESSION = 5;
	private static final String TOKEN_OPEN_CURLY = "{";
	private static final String TOKEN_CLOSE_CURLY = "}";
	private static final String TOKEN_OBJECT = "object";
	private static final String TOKEN_SUBJECT = "subject";
	private static final Collection KEYWORDS;
	private Expression expression;
	private List list;
	private Iterator iterator;
	private Pair activeInput; // active inputs values are stored here
	private String activeText; // active text values are stored here

	static {
		String[] kws = new String[2];
		kws[0] = TOKEN_OBJECT;
		kws[1] = TOKEN_SUBJECT;
		KEYWORDS = Collections.unmodifiableCollection(Arrays.asList(kws));
	}

	public ExpressionTokenizer(Expression expression, HttpServletRequest request) throws com.ixrotia.segment.internal.CannotFindResourceException {
		if ((expression == null) || (request == null)) {
			throw new IllegalArgumentException("no null arguments allowed in ExpressionTokenizer:ExpressionTokenizer(Expression,HttpServletRequest)");
		}
		this.expression = expression;
		this.list = new ArrayList();
		Formattable statement = I18nHelper.getFormattable(expression.getUID(), Expression.PATTERN_KEY, expression.getPattern(), null);
		FormattingContext formattingContext = FormattingContext.getFormattingContext(request);
		AttributeFormattingContext attributeFormattingContext = new AttributeFormattingContext(formattingContext);
		String pattern = statement.format(attributeFormattingContext);
		generateList(pattern);
		this.iterator = list.iterator();
	}

	/**
	 * Tokenizes the localized pattern into text, keywords and input pairs.
	 **/
	private void generateList(String pattern) throws com.ixrotia.segment.internal.CannotFindResourceException {
		Map config = expression.getConfiguration();
		StringTokenizer st = new StringTokenizer(pattern, "{,}", true);
		while (st.hasMoreTokens()) {
			String currentToken = st.nextToken();
			if (currentToken.equals(ExpressionTokenizer.TOKEN_OPEN_CURLY)) {
				Object toAdd = handleOpenCurly(st, config);
				list.add(toAdd);
			}
			else {
				list.add(currentToken);
			}
		}
	}

	private Object handleOpenCurly(StringTokenizer st, Map config) throws com.ixrotia.segment.internal.CannotFindResourceException {
		String keyword;
		Object toAdd;
		if (!st.hasMoreTokens()) {
			LOG.error("ExpressionTokenizer.handleOpenCurly: keyword expected");
			throw new com.ixrotia.segment.internal.CannotFindResourceException("open curly bracket must be followed by a keyword.");
		}
		keyword = st.nextToken().trim();
		if (KEYWORDS.contains(keyword)) {
			toAdd = keyword;
		}
		else {
			// get the input value from the configuration Map <key,value> pair
			toAdd = new Pair(keyword, config.get(keyword));
		}
		if (!st.hasMoreTokens() || !st.nextToken().equals(ExpressionTokenizer.TOKEN_CLOSE_CURLY)) {
			LOG.error("ExpressionTokenizer.handleOpenCurly: close curly bracket expected");
			throw new com.ixrotia.segment.internal.CannotFindResourceException(new StringBuffer().append("a keyword must be followed by a close curly bracket. cannot tokenize expression").append(expression).toString());
		}
		return toAdd;
	}

	public Pair getInput() {
		Pair temp = activeInput;
		activeInput = null; // clear out the old inputs because we have extracted a copy
		return temp;
	}

	public String getText() {
		String temp = activeText;
		activeText = null; // clear out the old text because we have extracted a copy
		return temp;
	}

	public int nextToken() {
		try {
			Object obj = iterator.next(); // throws NoSuchElementException if list is exhausted
			if (obj instanceof String) {
				// either TEXT or keyword 
				activeText = (String) obj;
				return (activeText.equals(ExpressionTokenizer.TOKEN_OBJECT) ? OBJECT : (activeText.equals(ExpressionTokenizer.TOKEN_SUBJECT) ? SUBJECT : TEXT));
			}
			else
				if (obj instanceof Pair) {
					if (((Pair) obj).getValue() instanceof Class) {
						// this should be a single-valued input
						activeInput = (Pair) obj;
						return INPUT;
					}
					else
						if (((Pair) obj).getValue() instanceof List) {
							// this should be a list
							activeInput = (Pair) obj;
							return INPUT_LIST;
						}
						else {
							// we have a problem
							return INVALID;
						}
				}
				else {
					return INVALID;
				}
		}
		catch (NoSuchElementException nseex) {
			return END_OF_EXPRESSION;
		}
	}

	public boolean equals(Object another) {
		return (another == null) ? false : ((another instanceof ExpressionTokenizer) ? expression.equals(((ExpressionTokenizer) another).expression): false);
	}

	public int hashCode() {
		return expression.hashCode();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuffer().append("Tokenizer for Expression: ").append(CRLF).toString());
		buf.append(new StringBuffer().append(expression).append(CRLF).toString());
		return buf.toString();
	}

	public static class Pair {
		private String key;
		private Object value;

		Pair(String key, Object value) {
			if ((key == null) || (value == null)) {
				LOG.error(new StringBuffer().append("Pair.Pair: key [").append(key).append("] or value [").append(value).append("] is null").toString());
				throw new IllegalArgumentException("no null arguments allowed in Pair:Pair(String,Object)");
			}
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public boolean equals(Object anotherPair) {
			return (anotherPair == null) ? false : ((anotherPair instanceof Pair) ? (((Pair) anotherPair).getKey().equals(key)) && (((Pair) anotherPair).getValue().equals(value)) : false);
		}

		public int hashCode() {
			return (key.hashCode()) + (value.hashCode());
		}

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Key: ").append(new StringBuffer().append(key).append(CRLF).toString());
			buf.append("Value: ").append(new StringBuffer().append(value.toString()).append(CRLF).toString());
			return buf.toString();
		}

	}

	//Begin: ClassLoader code
	static Class expressionTokenizerClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}
	//End: ClassLoader code

}
