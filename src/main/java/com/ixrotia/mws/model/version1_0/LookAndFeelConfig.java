/*
 * Holds nine markup strings for a look and feel: start and end tags for default, small and error
 * fonts, plus single tags for background color, default field style and small field style. Every
 * field starts as an empty string, so a getter called before any setter returns "" rather than
 * null. Each setter stores its argument as given, including null, and has no checks or side
 * effects.
 */
package com.ixrotia.mws.model.version1_0;

import java.io.Serializable;

public class LookAndFeelConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Start and end tags come in pairs for each font kind; each value is set on its own, so
     * nothing forces a start tag and its end tag to be set together or to match.
     */
    private String defaultFontStartTag = "";
    private String defaultFontEndTag = "";
    private String smallFontStartTag = "";
    private String smallFontEndTag = "";
    private String errorFontStartTag = "";
    private String errorFontEndTag = "";
    /**
     * Unlike the font settings, the background color and the two field styles are each a single
     * tag with no closing partner.
     */
    private String backgroundColorTag = "";
    private String defaultFieldStyleTag = "";
    private String smallFieldStyleTag = "";
    
    public String getDefaultFontStartTag() {
        return defaultFontStartTag;
    }
    public void setDefaultFontStartTag(String defaultFontStartTag) {
        this.defaultFontStartTag = defaultFontStartTag;
    }
    public String getDefaultFontEndTag() {
        return defaultFontEndTag;
    }
    public void setDefaultFontEndTag(String defaultFontEndTag) {
        this.defaultFontEndTag = defaultFontEndTag;
    }
    public String getSmallFontStartTag() {
        return smallFontStartTag;
    }
    public void setSmallFontStartTag(String smallFontStartTag) {
        this.smallFontStartTag = smallFontStartTag;
    }
    public String getSmallFontEndTag() {
        return smallFontEndTag;
    }
    public void setSmallFontEndTag(String smallFontEndTag) {
        this.smallFontEndTag = smallFontEndTag;
    }
    public String getErrorFontStartTag() {
        return errorFontStartTag;
    }
    public void setErrorFontStartTag(String errorFontStartTag) {
        this.errorFontStartTag = errorFontStartTag;
    }
    public String getErrorFontEndTag() {
        return errorFontEndTag;
    }
    public void setErrorFontEndTag(String errorFontEndTag) {
        this.errorFontEndTag = errorFontEndTag;
    }
    public String getBackgroundColorTag() {
        return backgroundColorTag;
    }
    public void setBackgroundColorTag(String backgroundColorTag) {
        this.backgroundColorTag = backgroundColorTag;
    }
    public String getDefaultFieldStyleTag() {
        return defaultFieldStyleTag;
    }
    public void setDefaultFieldStyleTag(String defaultFieldStyleTag) {
        this.defaultFieldStyleTag = defaultFieldStyleTag;
    }
    public String getSmallFieldStyleTag() {
        return smallFieldStyleTag;
    }
    public void setSmallFieldStyleTag(String smallFieldStyleTag) {
        this.smallFieldStyleTag = smallFieldStyleTag;
    }
}
