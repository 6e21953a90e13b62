/*
 * Shows the tag body only when the user held in the current HTTP session belongs to the segment
 * named by friendlyID. The segment is looked up through the SegmentManager singleton on every
 * start tag, and a failed lookup counts the same as not belonging.
 */
package com.ixrotia.taglib.html.segment;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.segment.CannotFindResourceException;
import com.ixrotia.segment.Segment;
import com.ixrotia.segment.SegmentManager;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class InSegmentTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(InSegmentTag.class, "com.ixrotia.taglib.html.segment");
	private String friendlyID;
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		HttpSession session = pageContext.getSession();
		
		User user = SessionUtils.getCurrentUser(session);
		
		try {
			Segment segment = SegmentManager.getInstance().getSegmentByFriendlyID(friendlyID);
			
			// Members fall through to EVAL_BODY_INCLUDE, which writes the body straight into the
			// page without buffering it.
			if(!segment.contains(user)) {
				return SKIP_BODY;
			}
		} catch (CannotFindResourceException e) {
			// An unknown friendlyID is logged at info level and hides the body instead of failing
			// the page.
			LOG.info("The segment represented by this friendlyID " + friendlyID + " cannot be found.", e);
			return SKIP_BODY;
		}
		
		
		return EVAL_BODY_INCLUDE;
	}
	
    /**
     * Setter for the <code>friendlyID</code> property.
     * @param friendlyID the new <code>friendlyID</code> property
     */
    public void setFriendlyID(String friendlyID)
    {
    	this.friendlyID = friendlyID;
    }
    
    /**
     * Clears friendlyID so a later use starts without a segment.
     */
    public void release()
    {
    	this.friendlyID = null;
    }

}
