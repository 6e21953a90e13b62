/*
 * Writes an HTML select named realm with one option per Realm in the list given to setRealms. The
 * realm to preselect comes from setLastSelectedRealm when set, else from RealmUtils using the
 * session and the same list. When that value is empty, realms flagged as default are preselected
 * instead. release clears both fields so the handler can be reused.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.authentication.Realm;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.RealmUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class RealmSelectorTag extends TagSupport {

    private static final LogWrapper LOG;

    static {
        // Caches this class in realmSelectorTagClass on first use and builds the logger from it
        // and the package name.
        LOG = new LogWrapper(RealmSelectorTag.realmSelectorTagClass == null ? (RealmSelectorTag.realmSelectorTagClass = classForName("com.ixrotia.taglib.html.RealmSelectorTag")) : RealmSelectorTag.realmSelectorTagClass, "com.ixrotia.taglib.html");
    }

    private String lastSelectedRealm = null;
    private List realms;

    public RealmSelectorTag() {
        super();
    }

    public int doStartTag() throws JspException {
        HttpSession session = pageContext.getSession();
        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

        try {
            JspWriter out = pageContext.getOut();

            String selected = "";


            // An explicitly set value takes precedence over the session lookup. A looked-up
            // value is used for this request only.
            String currentRealm = lastSelectedRealm;
            if (currentRealm == null) {
                currentRealm = RealmUtils.getLastSelectedRealm(session, realms);
            }

            out.println("<select class=\"epi-formSm\" name='realm'>");

            // realms must be set before rendering, since its size and elements are read directly;
            // each element is cast to Realm.
            for (int i = 0; i < realms.size(); i++) {

                // Reset on each pass so a match on an earlier realm does not mark later options.
                selected = "";
                Realm rlm = (Realm) realms.get(i);

                // With a current realm "r2" and IDs r1, r2, r3 only r2 is selected; with no
                // current realm every realm whose isDefault is true is selected, so several
                // defaults mark several options.
                if (!StringUtils.isEmpty(currentRealm)) {
                    if (currentRealm.equals(rlm.getID())) {
                        selected = "selected";
                    }
                } else {
                    if (rlm.isDefault()) {
                        selected = "selected";
                    }
                }


                // The option value is the realm ID and its label the title; an unselected option
                // just gets an empty attribute slot.
                out.println(new StringBuffer().append("<option value='").append(rlm.getID()).append("' ").append(selected).append(">").append(rlm.getTitle()).toString());

            }

            out.println("</select>");

        } catch (IOException e) {
            // Only the message of the IOException is carried into the JspException.
            throw new JspException(e.getMessage());
        }

        return Tag.SKIP_BODY;
    }

    public void setLastSelectedRealm(String rlm) {
        lastSelectedRealm = rlm;
    }

    public String getLastSelectedRealm() {
        return lastSelectedRealm;
    }

    public void setRealms(List r) {
        realms = r;
    }

    public List getRealms() {
        return realms;
    }

    public void release() {
        super.release();
        lastSelectedRealm = null;
        realms = null;
    }

    // --- static methods ---

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class realmSelectorTagClass;
}
