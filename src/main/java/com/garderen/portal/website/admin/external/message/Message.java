package com.garderen.portal.website.admin.external.message;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A renderable message: one or more text lines plus an optional icon, links and buttons.
 * Subclasses fix the styling for each kind. Equality and hash cover every field, so messages built
 * from equal parts compare equal.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    private Formattable[] text = null;                      // REQUIRED!!
    private String textCssClass = null;                     // OPTIONAL
    private String textCssStyle = null;                     // OPTIONAL
    private boolean showHorizontalRule = false;             // OPTIONAL
    private MessageIcon icon = null;                        // OPTIONAL
    /**
     * Links and buttons start as empty lists and are never null, so getLinks, getButtons, equals
     * and hashCode need no null checks. The capacity of 2 is only an initial size.
     */
    private List links = new ArrayList(2);                  // OPTIONAL
    private List buttons = new ArrayList(2);                // OPTIONAL

    
    /**
     * Construct a new Message with the specified text lines.
     * 
     * @param text
     *            The text Formattables. Each Formattable is interpreted as a
     *            line and will be separated by <code>&lt;br/&gt;</code>
     *            tags.
     */
    public Message(Formattable[] text) {
        // Rejects a null array, an empty array or a null first line. Later elements are not
        // checked, so a line after the first may still be null.
        if (text == null || text.length == 0 || text[0] == null) {
        		throw new IllegalArgumentException("Cannot create message. " +
        				"Messages must have at least one line of text.");
        } 
        
        // The array is kept as passed, not copied. Changing its elements later changes this
        // message's equality and hash code.
        this.text = text;
    }


    public Formattable[] getText() { 
    		return this.text; 
    }

    
    /**
     * Get the CSS class used to style the text of this message.
     */
    public String getTextCssClass() { 
    		return this.textCssClass; 
    }

    
    /**
     * Set the CSS class used to style the text of this message (optional).
     * 
     * @param textCssClass
     *            The CSS class for the message text.
     */
    public void setTextCssClass (String textCssClass) {
    		this.textCssClass = textCssClass; 
	}
    

    /**
     * Get the CSS style used to style the text of this message.
     */
    public String getTextCssStyle() {
    		return this.textCssStyle; 
    }

    
    /**
     * Set the CSS style used to style the text of this message (optional).
     * 
     * @param textCssStyle
     *            The CSS style for the message text.
     */
    public void setTextCssStyle (String textCssStyle) {
    		this.textCssStyle = textCssStyle; 
	}


    /**
     * Return whether the message should contain a <code>&lt;hr/&gt;</code>
     * before itself.
     */
    public boolean showHorizontalRule() { 
    		return showHorizontalRule; 
    }

   
    /**
     * Set whether the message should contain a <code>&lt;hr/&gt;</code> before
     * itself (optional).
     * 
     * @param showHorizontalRule
     *            <code>true</code> if <code>&lt;hr/&gt;</code> is required,
     *            <code>false</code> otherwise.
     */
    public void setShowHorizontalRule (boolean showHorizontalRule) { 
    		this.showHorizontalRule = showHorizontalRule;
    }
    
    
    /**
     * Set the MessageIcon of this message.
     * 
     * @param icon
     *            The Message icon, may be <code>null</code>.
     */
    public void setIcon (MessageIcon icon) { 
    		this.icon = icon; 
    }

    
    /**
     * Get the Message icon of this message.
     * 
     * @return MessageIcon The icon.
     */
    public MessageIcon getIcon() { 
    		return this.icon; 
    }
    
    
    /**
     * Adds a link into the message. Links are rendered after the message text.
     * 
     * @param link
     *            The new link.
     */
    public void addLink (MessageLink link) { 
    		// Null and duplicate links are not rejected. Links are kept in insertion order.
    		this.links.add(link); 
    }

    
    /**
     * Get all links of this message.
     * 
     * @return The links of this message as a List of MessageLink objects. Can
     *         be empty but never <code>null</code>.
     */
    public List getLinks() {
    		// This is the live list, not a copy, so changes made through it alter this message and
    		// its hash code.
    		return this.links; 
    }
    
    
    /**
     * Adds a button into the message. Buttons appear after the message text and
     * after links (if any exist).
     * 
     * @param button
     *            The new button.
     */
    public void addButton (MessageButton button) {
    		// Null and duplicate buttons are not rejected. Buttons are kept in insertion order.
    		this.buttons.add(button);
    }
    
    
    /**
     * Get all buttons of this message.
     * 
     * @return The buttons of this message as a List of MessageButton objects.
     *         Can be empty but never <code>null</code>.
     */
    public List getButtons() {
    		// This is the live list, not a copy, so changes made through it alter this message.
    		return this.buttons; 
    }
    
    
    /**
     * Any field added to this comparison must also be added to hashCode, or equal messages could
     * hash differently. Links and buttons compare as lists, so their order matters.
     */
    public boolean equals (Object obj) {
        if (this == obj) {
        		return true;
        }
        
        if (!(obj instanceof Message))  {
        		return false;
        }

        final Message message = (Message) obj;

        if (showHorizontalRule != message.showHorizontalRule)  {
        		return false;
        }

        if (!this.buttons.equals(message.buttons)) {
        		return false;
        }
        
        // Null-safe comparison: two null icons count as equal, while null against non-null does
        // not. The CSS checks below follow the same pattern.
        if (icon != null ? !icon.equals(message.icon) : message.icon != null) {
        		return false;
        }
        
        if (!this.links.equals(message.links)) {
        		return false;
        }
        
        // Arrays.equals compares the length and then each element with equals. The same lines in a
        // different order are not equal.
        if (!Arrays.equals(this.text, message.text)) {
        		return false;
        }
        
        if (textCssClass != null ? !textCssClass.equals(message.textCssClass) : message.textCssClass != null) {
        		return false;
        }
        
        if (textCssStyle != null ? !textCssStyle.equals(message.textCssStyle) : message.textCssStyle != null) {
        		return false;
        }

        return true;
    }

    
    /**
     * Folds in the same fields that equals compares, multiplying by 29 at each step; int overflow
     * wraps silently. For example, with only text set (hash t) and no icon, links or buttons, the
     * result is t*29^6 + 30, because each empty list hashes to 1.
     */
    public int hashCode() {
        int result;
        
        // After a successful construction text is non-null; the guard only supplies 0 for a null
        // array.
        result = (text != null ? Arrays.hashCode(text) : 0);
        result = 29 * result + (textCssClass != null ? textCssClass.hashCode() : 0);
        result = 29 * result + (textCssStyle != null ? textCssStyle.hashCode() : 0);
        result = 29 * result + (showHorizontalRule ? 1 : 0);
        result = 29 * result + (icon != null ? icon.hashCode() : 0);
        result = 29 * result + links.hashCode();
        result = 29 * result + buttons.hashCode();
        
        return result;
    }
    

    /**
     * A MessageIcon contains information for rendering an icon. The properties
     * of this class will be translated to the <code>img</code> tag when the
     * message is rendered.
     */
    public static class MessageIcon implements Serializable {
        private static final long serialVersionUID = 1L;
        private Formattable iconTitle = null;                   // OPTIONAL
        private String iconPath = null;                         // REQUIRED!!
        /**
         * The constructor always overwrites these initial values. Any negative number passed in
         * means "not specified", not just -1.
         */
        private int iconHeight = -1;                            // OPTIONAL : -1 = not specified
        private int iconWidth = -1;                             // OPTIONAL : -1 = not specified
        private String iconCssClass = null;                     // OPTIONAL
        private String iconCssStyle = null;                     // OPTIONAL
        private String iconAlign = null;                        // OPTIONAL
        
        
        /**
         * Construct a new MessageIcon with the specified properties.
         * 
         * @param iconTitle
         *            The title of the icon image (optional). Provides hover
         *            text on the icon, as well as an alt tag for user agents
         *            that do not display images.
         * @param iconPath
         *            The path to the icon (required).
         * @param iconHeight
         *            The height of the icon (optional). Use a negative number
         *            if this property is not desired.
         * @param iconWidth
         *            The width of the icon (optional). Use a negative number if
         *            this property is not desired.
         * @param iconCssClass
         *            The name of the CSS class with which the icon will be
         *            styled.
         * @param iconCssStyle
         *            The inline CSS style with which the icon will be styled.
         * @param iconAlign
         *            The alignment of the icon (optional). Use a possible
         *            <code>align</code> tag value (e.g. 'middle', 'left'),
         *            or <code>null</code> if this property is not desired.
         */
        public MessageIcon (Formattable iconTitle,
                            String iconPath,
                            int iconHeight,
                            int iconWidth,
                            String iconCssClass,
                            String iconCssStyle,
                            String iconAlign ) {
            
            // iconPath is the only required field. equals and hashCode dereference it without a
            // null check, so this check must stay.
            if (iconPath == null) {
            		throw new IllegalArgumentException("MessageIcons must have a non-null iconPath");
            } else {
                this.iconTitle = iconTitle;
                this.iconPath = iconPath;
                this.iconHeight = iconHeight;
                this.iconWidth = iconWidth;
                this.iconCssClass = iconCssClass;
                this.iconCssStyle = iconCssStyle;
                this.iconAlign = iconAlign;
            }
        }


        public String getIconCssClass() { 
        		return iconCssClass; 
        }


        public String getIconCssStyle() {
        		return iconCssStyle;
        }


        public String getIconPath() {
        		return iconPath; 
        }
		
        
        public int getIconHeight() { 
        		return iconHeight; 
        }
		

        public int getIconWidth() { 
        		return iconWidth; 
        }
		
		
        public Formattable getIconTitle() { 
        		return iconTitle; 
        }
		
        
        public String getIconAlign() { 
        		return iconAlign; 
        }
        
        
        public boolean equals (Object obj) {
            if (this == obj) {
            		return true;
            }
            
            if (!(obj instanceof MessageIcon)) {
            		return false;
            }

            final MessageIcon icon = (MessageIcon) obj;

            // Sizes compare exactly, so -1 and -2 are unequal even though both mean "not
            // specified".
            if (iconHeight != icon.iconHeight) {
            		return false;
            }
            
            if (iconWidth != icon.iconWidth) {
            		return false;
            }
            
            if (iconAlign != null ? !iconAlign.equals(icon.iconAlign) : icon.iconAlign != null) {
            		return false;
            }
            
            if (iconCssClass != null ? !iconCssClass.equals(icon.iconCssClass) : icon.iconCssClass != null) {
            		return false;
            }
            
            if (iconCssStyle != null ? !iconCssStyle.equals(icon.iconCssStyle) : icon.iconCssStyle != null) {
            		return false;
            }
            
            if (!iconPath.equals(icon.iconPath)) {
            		return false;
            }
            
            if (iconTitle != null ? !iconTitle.equals(icon.iconTitle) : icon.iconTitle != null) {
            		return false;
            }

            return true;
        }

        /**
         * Covers the same fields as equals. iconPath needs no null guard because the constructor
         * rejects null.
         */
        public int hashCode() {
            int result;
            
            result = (iconTitle != null ? iconTitle.hashCode() : 0);
            result = 29 * result + iconPath.hashCode();
            result = 29 * result + iconHeight;
            result = 29 * result + iconWidth;
            result = 29 * result + (iconCssClass != null ? iconCssClass.hashCode() : 0);
            result = 29 * result + (iconCssStyle != null ? iconCssStyle.hashCode() : 0);
            result = 29 * result + (iconAlign != null ? iconAlign.hashCode() : 0);
            
            return result;
        } // END MessageIcon.hashCode

    } // END Message.MessageIcon
    
    
	
    /**
     * A MessageLink contains information for rendering a link or an icon link.
     * If non-null, the MessageIcon will be rendered inside of the link tag.
     * Otherwise, if no MessageIcon is provided, the link text will be rendered
     * as a regular text link.
     */
    public static class MessageLink implements Serializable {
        private static final long serialVersionUID = 1L;
        private Formattable linkText;                        // OPTIONAL
        private AdminURL linkURL;                            // REQUIRED!!
        private String linkCssClass;                         // OPTIONAL
        private String linkCssStyle;                         // OPTIONAL
        private MessageIcon linkIcon;                        // OPTIONAL
        
        
        /**
         * Construct a new MessageLink with a text link.
         * 
         * @param linkText
         *            The link text (optional). If <code>null</code>, then
         *            linkIcon must be non-null.
         * @param linkURL
         *            The URL of the link (required).
         * @param linkCssClass
         *            The name of the CSS class with which the link will be
         *            styled.
         * @param linkCssStyle
         *            The inline CSS style with which the link will be styled.
         */
        public MessageLink (Formattable linkText,
                            AdminURL linkURL,
                            String linkCssClass,
                            String linkCssStyle ) {
        	
            // The icon is passed as null, so linkText must be non-null here or the full
            // constructor throws.
            this(linkText, null, linkURL, linkCssClass, linkCssStyle);
        }	

        
        /**
         * Construct a new MessageLink with an icon link.
         * 
         * @param linkIcon
         *            The link icon (optional). If <code>null</code>, then
         *            linkText must be non-null.
         * @param linkURL
         *            The URL of the link (required).
         * @param linkCssClass
         *            The name of the CSS class with which the link will be
         *            styled.
         * @param linkCssStyle
         *            The inline CSS style with which the link will be styled.
         */
        public MessageLink (MessageIcon linkIcon,
                            AdminURL linkURL,
                            String linkCssClass,
                            String linkCssStyle ) {
        	
            // The text is passed as null, so linkIcon must be non-null here or the full
            // constructor throws.
            this(null, linkIcon, linkURL, linkCssClass, linkCssStyle);
        }	


        /**
         * Construct a new MessageLink with the specified properties.
         * 
         * <strong>Note:</strong> Either linkText or linkIcon must be provided,
         * otherwise an IllegalArgumentException will be thrown.
         * 
         * @param linkText
         *            The link text (optional). If <code>null</code>, then
         *            linkIcon must be non-null.
         * @param linkIcon
         *            The link icon (optional). If <code>null</code>, then
         *            linkText must be non-null.
         * @param linkURL
         *            The URL of the link (required).
         * @param linkCssClass
         *            The name of the CSS class with which the link will be
         *            styled.
         * @param linkCssStyle
         *            The inline CSS style with which the link will be styled.
         */
        public MessageLink (Formattable linkText,
                            MessageIcon linkIcon,
                            AdminURL linkURL,
                            String linkCssClass,
                            String linkCssStyle ) {
            
            // The URL is checked first, so a call that lacks both the URL and text/icon reports
            // the URL error.
            if (linkURL == null) {
            		throw new IllegalArgumentException("MessageLinks must have non-null linkURL values.");
            } else if (linkText == null && linkIcon == null) {
            		throw new IllegalArgumentException("MessageLinks must have either linkText, a linkIcon, or both.");
            } else {
                this.linkText = linkText;
                this.linkURL = linkURL;
                this.linkCssClass = linkCssClass;
                this.linkCssStyle = linkCssStyle;
                this.linkIcon = linkIcon;
            }
        }
        
        
        public Formattable getLinkText() { 
        		return linkText; 
        }


        public AdminURL getLinkURL() { 
        		return linkURL; 
        }


        public String getLinkCssClass() { 
        		return linkCssClass; 
        }


        public String getLinkCssStyle() { 
        		return linkCssStyle; 
        }


        public MessageIcon getLinkIcon() {
        		return linkIcon; 
        }
        
        
        public boolean equals (Object obj) {
            if (this == obj) {
            		return true;
            }
            
            if (!(obj instanceof MessageLink)) { 
            		return false;
            }

            final MessageLink link = (MessageLink) obj;

            if (linkCssClass != null ? !linkCssClass.equals(link.linkCssClass) : link.linkCssClass != null) {
            		return false;
            }
            
            if (linkCssStyle != null ? !linkCssStyle.equals(link.linkCssStyle) : link.linkCssStyle != null) {
            		return false;
            }
            
            if (linkIcon != null ? !linkIcon.equals(link.linkIcon) : link.linkIcon != null) {
            		return false;
            }
            
            if (linkText != null ? !linkText.equals(link.linkText) : link.linkText != null) {
            		return false;
            }
            
            // URLs compare by their string form, so two different AdminURL objects that produce
            // the same string are equal.
            if (!linkURL.toString().equals(link.linkURL.toString())) {
            		return false;
            }
            
            return true;
        }

        
        public int hashCode() {
            int result;
            
            result = (linkText != null ? linkText.hashCode() : 0);
            result = 29 * result + linkURL.hashCode();
            result = 29 * result + (linkCssClass != null ? linkCssClass.hashCode() : 0);
            result = 29 * result + (linkCssStyle != null ? linkCssStyle.hashCode() : 0);
            result = 29 * result + (linkIcon != null ? linkIcon.hashCode() : 0);
            
            return result;
        }
        
    } // END Message.MessageLink


    /**
     * A message button contains information required to render a button that
     * should be used with the message.
     */
    public static class MessageButton implements Serializable {
        private static final long serialVersionUID = 1L;
        private String buttonName;							// REQUIRED!!
        private String buttonCssClass;						// OPTIONAL
        private String buttonCssStyle;						// OPTIONAL
        private Formattable buttonText;						// REQUIRED!!
        private String buttonScript;						// OPTIONAL (do not include "javascript:")
        /**
         * Spacing between this button and the one placed before it. The shorter constructor sets
         * it to 0, and the value is not range-checked.
         */
        private int padding;								// OPTIONAL

        
        /**
         * Construct a new message button with the specified properties
         * (this is a convenience method with <code>padding</code> set to 0).
         * 
         * @param buttonName
         *            The name of the button (required).
         * @param buttonCssClass
         *            The name of the CSS class with which the button will be
         *            styled.
         * @param buttonCssStyle
         *            The inline CSS style with which the button with will be
         *            styled.
         * @param buttonText
         *            The text that the button will display (required).
         * @param buttonScript
         *            The script that will be run when the button is clicked.
         *            This script should not include the "javascript:" prefix.
         */
        public MessageButton (String buttonName,
                              String buttonCssClass,
                              String buttonCssStyle,
                              Formattable buttonText,
                              String buttonScript) {
        	
            this(buttonName, buttonCssClass, buttonCssStyle, buttonText, buttonScript, 0);
        } // END MessageButton (constructor)
        

        /**
         * Construct a new message button with the specified properties.
         * 
         * @param buttonName
         *            The name of the button (required).
         * @param buttonCssClass
         *            The name of the CSS class with which the button will be
         *            styled.
         * @param buttonCssStyle
         *            The inline CSS style with which the button with will be
         *            styled.
         * @param buttonText
         *            The text that the button will display (required).
         * @param buttonScript
         *            The script that will be run when the button is clicked.
         *            This script should not include the "javascript:" prefix.
         * @param padding
         *            The amount of space between this button and the previously
         *            placed button.
         */
        public MessageButton (String buttonName,
                              String buttonCssClass,
                              String buttonCssStyle,
                              Formattable buttonText,
                              String buttonScript,
                              int padding ) {
            
            // Name and text are required. equals and hashCode dereference both without null
            // checks, so this check must stay.
            if (buttonName == null || buttonText == null) {
            		throw new IllegalArgumentException("Cannot create MessageButton. " +
            				"MessageButtons must have non-null buttonName and buttonText values.");
            } else {
                this.buttonName = buttonName;
                this.buttonCssClass = buttonCssClass;
                this.buttonCssStyle = buttonCssStyle;
                this.buttonText = buttonText;
                this.buttonScript = buttonScript;
                this.padding = padding;
            }
        }
        
        
        public String getButtonName() { 
        		return buttonName; 
        }


        public String getButtonCssClass() { 
        		return buttonCssClass; 
        }


        public String getButtonCssStyle() {
        		return buttonCssStyle; 
        }


        public Formattable getButtonText() { 
        		return buttonText; 
        }


        public String getButtonScript() {
        		return buttonScript;
        }
        

        public int getPadding() {
        		return padding; 
        }
        
        
        public boolean equals (Object obj) {
            if (this == obj) {
            		return true;
            }
            
            if (!(obj instanceof MessageButton)) { 
            		return false;
            }

            final MessageButton button = (MessageButton) obj;

            // Padding takes part in equality, so buttons that differ only in spacing are unequal.
            if (padding != button.padding) {
            		return false;
            }
            
            if (buttonCssClass != null ? !buttonCssClass.equals(button.buttonCssClass) : button.buttonCssClass != null) {
            		return false;
            }
                        
            if (buttonCssStyle != null ? !buttonCssStyle.equals(button.buttonCssStyle) : button.buttonCssStyle != null) {
            		return false;
            }
            
            if (!buttonName.equals(button.buttonName)) {
            		return false;
            }
            
            if (buttonScript != null ? !buttonScript.equals(button.buttonScript) : button.buttonScript != null) {
            		return false;
            }
            
            if (!buttonText.equals(button.buttonText)) {
            		return false;
            }
            
            return true;
        }

        
        public int hashCode() {
            int result;
            
            result = buttonName.hashCode();
            result = 29 * result + (buttonCssClass != null ? buttonCssClass.hashCode() : 0);
            result = 29 * result + (buttonCssStyle != null ? buttonCssStyle.hashCode() : 0);
            result = 29 * result + buttonText.hashCode();
            result = 29 * result + (buttonScript != null ? buttonScript.hashCode() : 0);
            result = 29 * result + padding;
            
            return result;
        }

    } // END Message.MessageButton

} // END Message
