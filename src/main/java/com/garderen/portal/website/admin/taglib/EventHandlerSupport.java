package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.website.admin.external.control.WindowState;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * EventHandlerSupport.java
 * Provides base support for event handlers
 */
public class EventHandlerSupport extends StyleAttributeSupport {

    // attributes
    private String _onclick;
    private String _onblur;
    private String _onfocus;
    private String _onreset;
    private String _onsubmit;
    private String _onload;
    private String _onerror;

    // methods
    /**
     * protected method addEventHandlers
     * adds the html markup for the event handlers
     *
     * @param buffer StringBuffer
     */
    protected void addEventHandlers(StringBuffer buffer) {
        // The name and value arrays are parallel and must keep the same order. The seventh name
        // pairs with _onerror.
        TagUtils.appendAttributes(buffer,
                new String[]{"onclick", "onblur", "onfocus",
                             "onreset", "onsubmit", "onload", "onerror"},
                new String[]{_onclick, _onblur, _onfocus,
                             _onreset, _onsubmit, _onload, _onerror});
    }

    /**
     * protected method addEventHandlers
     * adds the html markup for the event handlers
     *
     * @param out JspWriter
     * @throws IOException
     */
    protected void addEventHandlers(JspWriter out) throws IOException {
        // This is the same attribute list as the StringBuffer overload, written straight to the
        // page.
        TagUtils.appendAttributes(out,
                new String[]{"onclick", "onblur", "onfocus",
                             "onreset", "onsubmit", "onload", "onerror"},
                new String[]{_onclick, _onblur, _onfocus,
                             _onreset, _onsubmit, _onload, _onerror});
    }

    /**
     * Reset the state, then let the superclass reset its own state
     * If you override this method make sure you call its super method
     *
     * @return int
     */
    public int doEndTag() throws JspException {
        // reset
        _onclick = null;
        _onblur = null;
        _onfocus = null;
        _onreset = null;
        _onsubmit = null;
        _onload = null;
        _onerror = null;
        // call method in superclass
        return super.doEndTag();
    }

    protected void buildPopupLink(WindowState windowState, boolean isOnSubmit) {
        // Only the handler the script is meant for is checked. An existing value for that
        // handler is kept.
        if ((isOnSubmit ? getOnsubmit() : getOnclick()) == null) {
            String chromeSpec = windowState.getChromeSpec();
            // A null chrome spec falls back to scrollbars and resizable.
            if(chromeSpec == null) {
                chromeSpec = "scrollbars,resizable";
            }
            StringBuffer buffer = new StringBuffer();
            // The window is centred by script arithmetic. With height 400 the script holds
            // top=(screen.height-400)/2. The trailing "return false" stops the default navigation
            // after the window opens.
            buffer.append(windowState.getOpener())
                    .append(".open(this.href,'")
                    .append(windowState.getWindowName())
                    .append("','height='+")
                    .append(windowState.getHeight())
                    .append("+',width='+")
                    .append(windowState.getWidth())
                    .append("+',top='+")
                    .append("(screen.height-")
                    .append(windowState.getHeight())
                    .append(")/2+',left='+(screen.width-")
                    .append(windowState.getWidth())
                    .append(")/2+',")
                    .append(chromeSpec)
                    .append("');")
                    .append(" return false;");
            if(isOnSubmit) {
                setOnsubmit(buffer.toString());
            } else {
                setOnclick(buffer.toString());
            }
        }
    }

    // accessor methods
    public String getOnclick() {
        return _onclick;
    }

    public void setOnclick(String onclick) {
        this._onclick = onclick;
    }

    public String getOnblur() {
        return _onblur;
    }

    public void setOnblur(String onblur) {
        this._onblur = onblur;
    }

    public String getOnfocus() {
        return _onfocus;
    }

    public void setOnfocus(String onfocus) {
        this._onfocus = onfocus;
    }

    public String getOnreset() {
        return _onreset;
    }

    public void setOnreset(String onreset) {
        this._onreset = onreset;
    }

    public String getOnsubmit() {
        return _onsubmit;
    }

    public void setOnsubmit(String onsubmit) {
        this._onsubmit = onsubmit;
    }

    public String getOnload() {
        return _onload;
    }

    public void setOnload(String onload) {
        this._onload = onload;
    }

    public String getOnerror() {
        return _onerror;
    }

    public void setOnerror(String onerror) {
        this._onerror = onerror;
    }

}
