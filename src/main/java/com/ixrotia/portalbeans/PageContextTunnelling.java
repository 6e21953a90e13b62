package com.ixrotia.portalbeans;

import javax.servlet.jsp.PageContext;

/**
 * An interface for use by entities that need
 * to get *and* overide the pageContext exposed
 * to other classes.  This will rarely be used
 * for overriding, but is useful when it is
 * more convenient to set pageContext in the
 * getter instead of resetting it inside the
 * getter.  For example, iterators surrounding
 * parts of a tag that need access to the parent
 * tag's pageContext.
 */
public interface PageContextTunnelling { // pc transport
	/**
	 * Return the true page context linked
	 * through this getter.
	 */
	public PageContext getTruePageContext();
	/**
	 * Set the true page context linked
	 * through this getter.
	 */
	public void setTruePageContext(PageContext pageContext);
}
