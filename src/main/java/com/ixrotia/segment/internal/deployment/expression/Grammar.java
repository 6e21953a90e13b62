/*
 * Keeps a named list of expressions. Adding skips nulls and duplicates, and the list is exposed
 * only through a read-only iterator. Equality and hash code use just the expression list, so two
 * grammars with different class names but equal lists are equal.
 */
package com.ixrotia.segment.internal.deployment.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Grammar {
	private static final String CRLF = System.getProperty("line.separator");
	private String className;
	private ArrayList expressions;

	Grammar(String className) {
		this(className, new ArrayList());
	}

	Grammar(String className, ArrayList expressions) {
		this.className = className;
		// A null list is replaced with a new empty one, so expressions is never null after
		// construction.
		this.expressions = (expressions == null) ? new ArrayList(): expressions;
	}

	public Iterator iterator() {
		// The iterator runs over an unmodifiable view, so calling its remove throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(expressions).iterator();
	}

	boolean add(Expression expression) {
		// Duplicates are found through Expression.equals, which means by UID. A rejected add
		// returns false instead of throwing.
		if ((expressions == null) || (expression == null) || expressions.contains(expression)) {
			return false;
		}
		else {
			return expressions.add(expression);
		}
	}

	public boolean equals(Object another) {
		return (another == null) ? false : ((another instanceof Grammar) ? ((Grammar) another).expressions.equals(expressions): false);
	}

	public int hashCode() {
		return expressions.hashCode();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(new StringBuffer().append("Grammar: ").append(className).append(CRLF).toString());
		int i = 1;
		// Numbering of expressions starts at 1.
		for (Iterator it = expressions.iterator(); it.hasNext(); i++) {
			buf.append(new StringBuffer().append("Expression ").append(i).append(":").append(it.next().toString()).append(CRLF).toString());
		}
		return buf.toString();
	}

}
