package com.garderen.portal.website.css;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ThemeElementsStatus;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.ThemeProperty;
import com.ixrotia.template.ThemePropertyManager;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the stylesheet text from the fixed rule table below. Colors and fonts come either from a
 * Branding, optionally read through a lookup table first, or from a ThemeElementsStatus that falls
 * back to theme defaults. Every method is static, and no call keeps state outside its own locals.
 */
public class CSSUtils {

	/** Indentation constants	 */
    private static final String SPACES8 = "        ";
    /**
     * appendSpaces subtracts 8, 4 and 1 as it uses these pieces, so their lengths must stay 8, 4
     * and 1.
     */
    private static final String SPACES4 = "    ";
    /**
     * Also appended after cssPrefix, which turns the prefix into a descendant selector, e.g.
     * ".myPortal BODY".
     */
    private static final String SPACES1 = " ";
    
   /** Type constants. */
    private static final int TYPE_COLOR = 1;
    /**
     * The value is printed as stored, without a leading '#'. This is used for keyword values such
     * as text-decoration and text-align, though the lookup still goes through the color getters.
     */
    private static final int TYPE_COLOR_WORD = 2;
    /**
     * Looked up through the font getters. Sizes may be remapped for the browser, but keys
     * containing "face" never are. Type -1, used throughout the table, means no lookup at all: the
     * property's text comes only from extra.
     */
    private static final int TYPE_FONT = 3;
    
    /**
     * Groups are emitted in array order, and that order is part of the result. When two selectors
     * have equal specificity, the later rule wins in CSS. So the "P" and "TH" groups, placed after
     * the general group, override its margins and its normal font-weight; moving them above it
     * would change how pages render. Each group prints its notes as comment lines, then its
     * selectors, then one declaration block. The array is static and shared by every call, so all
     * portals and requests read the same entries.
     */
    static final CSSClass classes[] = {
            
            //CSS for general block level tags, not specific to style
            new CSSClass(
            		new String[] { "GENERAL FONT AND LINK SETTINGS" },
                    new String[] { "BODY", "PRE", "TR", "TD", "TH", "P", 
                                ".portlet-font", ".portlet-section-body", ".portlet-section-footer", 
                				".portlet-section-text", ".portlet-table-text" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.body.face", null, TYPE_FONT ),
                      	   			    new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.bodyText", null, TYPE_COLOR ),
					                    new CSSProperty( "font-weight", null, "normal", -1 ),
					                    new CSSProperty( "font-style", null, "normal", -1 ) } ),
            
            //margins for the paragraph tag			                    
            new CSSClass(               
                    new String[] { "P" },
                    new CSSProperty[] { new CSSProperty( "margin-top", null, "0px", -1 ),
                                        new CSSProperty( "margin-bottom", null, "1em", -1 ) } ),
                                        
            //determines the graphical appearance of header elements in a data table                                        
            new CSSClass(               
                    new String[] { "TH" },
                    new CSSProperty[] { new CSSProperty( "font-weight", null, "bold", -1 ) } ),
                    
            //font size for small text			                    
            new CSSClass(               
                    new String[] { ".epi-fontSm", ".wsui-font-small" },
                    new CSSProperty[] { new CSSProperty( "font-size", "font.body.small", null, TYPE_FONT ) } ),
					
			//font size for normal text					
            new CSSClass(               
                    new String[] { ".epi-font", ".wsui-font" },
                    new CSSProperty[] { new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ) } ),
					
			//font size for large text					
            new CSSClass(               
                    new String[] { ".epi-fontLg", ".wsui-font-large" },
                    new CSSProperty[] { new CSSProperty( "font-size", "font.body.large", null, TYPE_FONT ) } ),
					
			//color for normal links
            new CSSClass(               
                    new String[] { "a:link" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkNormal", null, TYPE_COLOR ),
                    					new CSSProperty( "text-decoration", "textDecoration.linkNormal", null, TYPE_COLOR_WORD ) } ),

			//color for visited links                    					
            new CSSClass(               
                    new String[] { "a:visited" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkVisited", null, TYPE_COLOR ),
                    					new CSSProperty( "text-decoration", "textDecoration.linkNormal", null, TYPE_COLOR_WORD ) } ),

			//color for active links, both active and hover share the same rules                    					
            new CSSClass(               
                    new String[] { "a:active", "a:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkHover", null, TYPE_COLOR ),
	                    				new CSSProperty( "text-decoration", null, "underline", -1 ) } ),
	                    				
	        //text decoration property for a headline in the site                    				
           	new CSSClass(               
                    new String[] { "a.epi-headline" },
                    new CSSProperty[] { new CSSProperty( "font-weight", null, "normal", -1 ),
	                    				new CSSProperty( "text-decoration", "textDecoration.headlineNormal", "!important", TYPE_COLOR_WORD ) } ),  

			//font elements for a trail element                    				
            new CSSClass( 
            		new String[] { "FOR TRAIL, PAGE, AND SECTION TITLES", "NAVIGATION TRAILS" },              
                    new String[] { ".epi-trail", ".wsui-trail" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
								        new CSSProperty( "font-size", "font.title.trail", null, TYPE_FONT ),
								        new CSSProperty( "color", "fontColor.trail", null, TYPE_COLOR ),
								        new CSSProperty( "font-weight", null, "normal", -1 ),
								        new CSSProperty( "margin-bottom", null, "0px", -1 ) } ),

			// color and underline for links in a trail      		    
            new CSSClass(               
                    new String[] {  ".epi-trail a", ".wsui-trail a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.trail", "!important", TYPE_COLOR ),
                      	   				new CSSProperty( "text-decoration", "textDecoration.linkMenu", "!important", TYPE_COLOR_WORD ) } ),

			// color and underline for hovered links in a trail                    					
            new CSSClass(               
                    new String[] { ".epi-trail a:hover", ".wsui-trail a:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.trail", null, TYPE_COLOR ),
                                        new CSSProperty( "text-decoration", null, "underline !important", -1 ) } ),
                                        
            //font elements for a trail which is on current                                        
            new CSSClass(               
                    new String[] { ".epi-trailOn", ".wsui-trail-current" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
							            new CSSProperty( "font-size", "font.title.trail", null, TYPE_FONT ),
							            new CSSProperty( "color", "fontColor.trailActive", null, TYPE_COLOR ),
							            new CSSProperty( "font-weight", null, "bold", -1 ),
							            new CSSProperty( "margin-bottom", null, "0px", -1 ) } ),
                                                                           
			//font elements for a page title element                    				
            new CSSClass( 
            		new String[] { "PAGE TITLES" },               
                    new String[] { "h1", ".epi-pageTitle" , ".wsui-page-title" , ".portlet-section-header"},
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
								        new CSSProperty( "font-size", "font.title.page", null, TYPE_FONT ),
								        new CSSProperty( "color", "fontColor.title", null, TYPE_COLOR ),
								        new CSSProperty( "font-weight", null, "bold", -1 ),
								        new CSSProperty( "margin-bottom", null, "0px", -1 ) } ),

			//font elements for a section title element                    				
            new CSSClass( 
            		new String[] { "SECTION TITLES" },               
                    new String[] { "h2", ".epi-sectionTitle", ".wsui-section-title", ".portlet-section-subheader", ".portlet-form-label" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
								        new CSSProperty( "font-size", "font.title.section", null, TYPE_FONT ),
								        new CSSProperty( "color", "fontColor.title", null, TYPE_COLOR ),
								        new CSSProperty( "font-weight", null, "bold", -1 ),
								        new CSSProperty( "margin-top", null, "0px", -1 ),
								        new CSSProperty( "margin-bottom", null, ".5em", -1 ) } ),

			//background color for a section title element                    				
            new CSSClass(               
                    new String[] { ".epi-sectionTitleBG" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.contentBlock", null, TYPE_COLOR ) } ),
                                        
			//error message colors
            new CSSClass( 
            		new String[] { "ERROR AND CONFIRMATION MESSAGE COLORS" },               
                    new String[] { ".epi-error", ".wsui-error", ".portlet-msg-error", ".portlet-msg-alert" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.error", "!important", TYPE_COLOR ) } ),  

			//confirmation message colors                  				
            new CSSClass(               
                    new String[] { ".epi-ok", ".wsui-ok", ".portlet-msg-success" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.confirmation", "!important", TYPE_COLOR ) } ),
                    
            //dim text color                    
            new CSSClass(               
                    new String[] { ".epi-dim", ".wsui-dim", ".portlet-font-dim" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.dim", "!important", TYPE_COLOR ) } ), 
                    
            //color for menus and hot colors in forms (color only, no underlines)		                        

            new CSSClass(
            		new String[] { "NAVIGATIONAL MENUS AND LINKS" },                
                    new String[] { ".epi-menu", ".wsui-menu" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menu", "!important", TYPE_COLOR ) } ),
                                        
            new CSSClass(               
                    new String[] { ".epi-menuOn", ".wsui-menu-current" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menuActive", "!important", TYPE_COLOR ),
                    					new CSSProperty( "font-weight", null, "bold", -1 ) } ),  

			//color and underline for menus on links                    					
            new CSSClass(               
                    new String[] { "a.epi-menu", "a.wsui-menu" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menu", "!important", TYPE_COLOR ),
                      	   				new CSSProperty( "text-decoration", "textDecoration.linkMenu", "!important", TYPE_COLOR_WORD ) } ),

			//color and weight for current menu links                     					
            new CSSClass(               
                    new String[] { "a.epi-menuOn", "a.wsui-menu-current" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menuActive", "!important", TYPE_COLOR ),
                    					new CSSProperty( "font-weight", null, "bold", -1 ) } ),	                    				

			//text decoration and color for the previous and next links                    					
            new CSSClass(               
                    new String[] { ".epi-nextPrev" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menu", "!important", TYPE_COLOR ),
                      	   				new CSSProperty( "text-decoration", "textDecoration.linkMenu", "!important", TYPE_COLOR_WORD ) } ),

			//hover rules for menu links, current menu links and previous/next links                   					
            new CSSClass(               
                    new String[] { "a.epi-menu:hover", "a.epi-menuOn:hover", ".epi-nextPrev:hover", "a.wsui-menu:hover", "a.wsui-menu-current:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menuActive", null, TYPE_COLOR ),
	                    				new CSSProperty( "text-decoration", null, "underline !important", -1 ) } ),
				                    				
			//tables used to position form elements on the page                    				
            new CSSClass(
            
            		new String[] { "FORM ELEMENTS", "FOR LAYOUT TABLES THAT CONTAIN FORMS -- CONVENIENTLY PROVIDES FOR APPROPRIATE SPACING" },
					new String[] { "table.epi-formTable td" },
                    new CSSProperty[] { new CSSProperty( "padding-top", null, ".25em", -1 ),
										new CSSProperty( "padding-bottom", null, ".25em", -1 ) } ), 

			//tables used to embed the form elements in another table                    					
            new CSSClass(               
                    new String[] { "table.epi-formTable td table td" },
	            	new CSSProperty[] { new CSSProperty( "padding", null, "0em", -1 ) } ),

			//cell spacing in the form table                    				
            new CSSClass(               
                    new String[] { "table.epi-formTable td.epi-spacerCell" },
                    new CSSProperty[] { 
                    	                new CSSProperty( "font-size", null, "0px", -1 ),
					                    new CSSProperty( "height", null, "1em", -1 ) } ),
					                    
					                
			//rules for the labels inside the form                                        
            new CSSClass( 
            		new String[] { "FORM LABELS" },              
                    new String[] { ".epi-formLabel", ".wsui-form-label", ".portlet-form-field-label"
                      			, ".portlet-icon-label", ".portlet-dlg-icon-label"},
                    new CSSProperty[] { new CSSProperty( "font-weight", null, "bold", -1 ),
                    					new CSSProperty( "text-align", "textAlign.formLabel", null, TYPE_COLOR_WORD ),
					                    new CSSProperty( "padding-right", null, ".75em", -1 ) } ),
                                                    
			//rules used for form input elements                                                              
            new CSSClass(               
                    new String[] { "FORM INPUT ELEMENTS" },
                    new String[] { "select", "textarea", ".epi-input", ".portlet-form-input-field" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.body.face", null, TYPE_FONT ),
								        new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
								        new CSSProperty( "color", "fontColor.formField", null, TYPE_COLOR ),
								        new CSSProperty( "background-color", "bgColor.formField", null, TYPE_COLOR ) } ),
								        
			//font and colors for buttons in the form                                 
			new CSSClass(
					new String[] { "FORM HTML BUTTONS" },
					new String[] { ".epi-button", ".portlet-form-button" },
					new CSSProperty[] {	new CSSProperty( "font-family", "font.body.face", null, TYPE_FONT ),
										new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
										new CSSProperty( "color", "fontColor.button", null, TYPE_COLOR ),
										new CSSProperty( "background-color", "bgColor.button", null, TYPE_COLOR ) } ),
			
			//link style for the buttons in the form
            new CSSClass( 
            		new String[] { "FOR LINKS THAT BEHAVE LIKE BUTTONS" },              
                    new String[] { ".epi-buttonLink" },
				    new CSSProperty[] { new CSSProperty( "color", "fontColor.menu", "!important", TYPE_COLOR ),
				      	   				new CSSProperty( "text-decoration", "textDecoration.linkButton", "!important", TYPE_COLOR_WORD ) } ),

            new CSSClass(               
                    new String[] { ".epi-buttonLink:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menuActive", "!important", TYPE_COLOR ),
	                    				new CSSProperty( "text-decoration", null, "underline !important", -1 ) } ),

			//base HR style                                 
            new CSSClass(
            		new String[] { "MISC. UI ELEMENTS" },
                    new String[] { "HR" },
                    new CSSProperty[] { new CSSProperty( "color", "color.hr", null, TYPE_COLOR ),
                                        new CSSProperty( "height", null, "1px", -1 ) } ),

			//definition of a line break                                 
            new CSSClass( 
                    new String[] { ".epi-lineBreak" },
                    new CSSProperty[] { new CSSProperty( "background-color", "color.hr", null, TYPE_COLOR ) } ),

			//definition of a page content block	                    
            new CSSClass(                                           
                    new String[] { ".epi-block" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.contentBlock", null, TYPE_COLOR ),
                    					new CSSProperty( "border", "color.contentBorder", "1px solid", TYPE_COLOR ) } ),

            new CSSClass(               
                    new String[] { ".wsui-block-bgcolor" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.contentBlock", null, TYPE_COLOR ) } ),
                    
			//definition for a border around a page content block
            new CSSClass( 
                    new String[] { ".epi-blockBorder" },
                    new CSSProperty[] { new CSSProperty( "background-color", "color.contentBorder", null, TYPE_COLOR ) } ),
					
			//define padding for an item in a list				                    
            new CSSClass(
                    new String[] { "li" },
                    new CSSProperty[] { new CSSProperty( "padding", null, ".2em .2em", -1 ) } ),                                 
					
			//definition for a standard data table					                   
            new CSSClass(                                           
                    new String[] { "STANDARD DATA TABLES" },
                    new String[] { ".epi-dataTable", ".wsui-table", ".portlet-table-body" },
                    new CSSProperty[] { new CSSProperty( "border-bottom", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-left", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-right", "bgColor.dataTable", "0px solid", TYPE_COLOR ) } ),
					                    
			//definition of colors for a header row					                    
            new CSSClass(                                           
                    new String[] { ".epi-dataTable TH", ".wsui-table TH", ".portlet-table-header TH", ".portlet-table-header TD"},
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", null, TYPE_COLOR ),
        					            new CSSProperty( "background-color", "bgColor.rowHead", null, TYPE_COLOR ),
					                    new CSSProperty( "border-top", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-right", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "padding", null, ".5em", -1 ) } ),
                                        
			//color and underline for links in a header row                                  					
            new CSSClass(               
                    new String[] { ".epi-dataTable TH a", ".wsui-table TH a", ".portlet-table-header a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", "!important", TYPE_COLOR ),
                      	   				new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),

			//colors for header row entries which are sorted                    					
            new CSSClass(               
                    new String[] { ".epi-dataTable TH.epi-rowHeadSorted", ".epi-dataTable TH.epi-rowHeadSorted a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHeadSorted", "!important", TYPE_COLOR ),
                      	   				new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ),
                      	   				new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),

			//colors and padding for the cells in a data table					                    				
            new CSSClass(               
                    new String[] { ".epi-dataTable TD", ".wsui-table TD", ".portlet-table-body TD"},
					new CSSProperty[] {	new CSSProperty( "border-top", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-right", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "padding-top", null, ".3em", -1 ),
										new CSSProperty( "padding-bottom", null, ".3em", -1 ),
										new CSSProperty( "padding-left", null, ".5em", -1 ),
										new CSSProperty( "padding-right", null, ".5em", -1 ) } ),

			//padding on the right hand side of the cell					                    				
            new CSSClass( 
                    new String[] { ".epi-dataTable .epi-padRight" },
					new CSSProperty[] {	new CSSProperty( "padding-right", null, "2em", -1 ) } ),

			//definition of a data table lite                    					
            new CSSClass(
                    new String[] { "DATA TABLE LITE: generally not used with background colors on odd and even rows" },                
                    new String[] { ".epi-dataTableLite" },
                    new CSSProperty[] { new CSSProperty( "border-bottom", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                      					new CSSProperty( "border-left", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                      					new CSSProperty( "border-right", "bgColor.dataTable", "1px solid", TYPE_COLOR ) }),
                    					
			//colors, borders and padding for DTL header cells                    				
            new CSSClass(               
                    new String[] { ".epi-dataTableLite TH" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkNormal", null, TYPE_COLOR ),
                      					new CSSProperty( "background-color", "bgColor.rowOdd", null, TYPE_COLOR ),
                      					new CSSProperty( "border-top", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                      					new CSSProperty( "border-right", "bgColor.dataTable", "0px solid", TYPE_COLOR ),
					                    new CSSProperty( "padding", null, ".5em", -1 ) } ),

			//appearance for DTL header link                    				
            new CSSClass(               
                    new String[] { ".epi-dataTableLite TH a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkNormal", "!important", TYPE_COLOR ),
                      					new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),
                                        
			//appearance for DTL table cells                    
            new CSSClass(               
                    new String[] { ".epi-dataTableLite TD" },
                    new CSSProperty[] {	new CSSProperty( "border-top", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                      					new CSSProperty( "border-right", "bgColor.dataTable", "0px solid", TYPE_COLOR ),
                      					new CSSProperty( "padding-top", null, ".3em", -1 ),
					                    new CSSProperty( "padding-bottom", null, ".3em", -1 ),
					                    new CSSProperty( "padding-left", null, ".5em", -1 ),
					                    new CSSProperty( "padding-right", null, ".5em", -1 ) } ),

			//padding on a cell                    				
            new CSSClass( 
                    new String[] { ".epi-dataTableLite .epi-padRight" },
                    new CSSProperty[] { new CSSProperty( "padding-right", null, "2em", -1 ) } ),
                    		
			//DATA TREE definition		
            new CSSClass(                                           
                    new String[] { "DATA TREE" },
                    new String[] { ".epi-dataTree" },
                    new CSSProperty[] { new CSSProperty( "border-bottom", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-left", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
					                    new CSSProperty( "border-right", "bgColor.dataTable", "1px solid", TYPE_COLOR ) } ),

			//border and attributes of header                    				
            new CSSClass(               
                    new String[] { ".epi-dataTree TH" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", null, TYPE_COLOR ),
                                        new CSSProperty( "background-color", "bgColor.rowHead", null, TYPE_COLOR ),
                                        new CSSProperty( "border-top", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                                        new CSSProperty( "border-bottom", "bgColor.dataTable", "1px solid", TYPE_COLOR ),
                                        new CSSProperty( "padding-top", null, ".3em", -1 ),
                          				new CSSProperty( "padding-bottom", null, ".3em", -1 ) } ),
                    				
			//text decoration for the header link                    				
            new CSSClass(               
                    new String[] { ".epi-dataTree TH a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", "!important", TYPE_COLOR ),
                      					new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),

			//left and right padding for the cells                    				
            new CSSClass(               
                    new String[] { ".epi-dataTree .epi-padding" },
                    new CSSProperty[] { new CSSProperty( "padding-right", null, "1em", -1 ),
                      					new CSSProperty( "padding-left", null, "1em", -1 ) } ),

			//left padding                   				
            new CSSClass(               
                    new String[] { ".epi-dataTree .epi-padLeft" },
                    new CSSProperty[] { new CSSProperty( "padding", null, "0px 0px 0px 3px", -1 ) } ),
                    
			//Tables within data tables: Use this class for tables within the <td> of any data table type-- border and padding normally not desired				    	
            new CSSClass(               
                    new String[] { "TABLES WITHIN DATA TABLES: BORDERS AND PADDING" },
                    new String[] { ".epi-dataTable .epi-embeddedTable TD",
                       	           ".epi-dataTableLite .epi-embeddedTable TD",
                    	           ".epi-dataTree .epi-embeddedTable TD" },
                    new CSSProperty[] { new CSSProperty( "border", null, "0px", -1 ),
                      					new CSSProperty( "padding", null, "0px", -1 ) } ),

			//shared background colors used by multiple elements in the site                    					 
            new CSSClass(
                    new String[] { "SHARED BACKGROUND COLORS" },                
                    new String[] { ".epi-rowOdd", ".wsui-table-row-odd", ".portlet-table-body" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowOdd", null, TYPE_COLOR ) } ),

            new CSSClass(               
                    new String[] { ".epi-rowEven", ".wsui-table-row-even", ".portlet-table-alternate" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowEven", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-rowSpecial1", ".wsui-table-row-sectionheader", ".portlet-table-subheader" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowSpecial1", null, TYPE_COLOR ),
                      			        new CSSProperty( "background-color", "bgColor.rowSpecial1", null, TYPE_COLOR ) } ),
							                        				
            new CSSClass(                                           
                    new String[] { ".epi-rowFooter", ".portlet-table-footer" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowSpecial2", null, TYPE_COLOR ),
                      			        new CSSProperty( "background-color", "bgColor.rowSpecial2", null, TYPE_COLOR ) } ),
				
			//highlighted row/ selected portlet table row                                         
            new CSSClass(                                           
                    new String[] { ".epi-rowHighlight", ".epi-rowHighlight td", ".epi-rowHighlight td a", ".portlet-table-selected", ".portlet-table-selected a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHighlight", "!important", TYPE_COLOR ),
	                                    new CSSProperty( "background-color", "bgColor.rowHighlight", null, TYPE_COLOR ) } ),
							                        

			//border color for the data table class                    
            new CSSClass(               
                    new String[] { ".epi-dataTableBorder" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.dataTable", null, TYPE_COLOR ) } ),
							 
							 			                        
            new CSSClass( 
                    new String[] { "EPI-ROWHEAD: used only to simulate the effect of a data table's header row; not necessary if using <th>" },                
                    new String[] { ".epi-rowHead", ".wsui-table-row-header" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", null, TYPE_COLOR ),
                                        new CSSProperty( "font-weight", null, "bold", -1 ),
                                        new CSSProperty( "background-color", "bgColor.rowHead", null, TYPE_COLOR ),
					                    new CSSProperty( "padding-top", null, ".3em", -1 ),
					                    new CSSProperty( "padding-bottom", null, ".3em", -1 ) } ),

			//text decoration for the epi header link                    				
            new CSSClass(               
                    new String[] { ".epi-rowHead a", ".wsui-table-row-header a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", "!important", TYPE_COLOR ),
                      					new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),

			//color schemes for the sorted rows                    					
            new CSSClass(               
                    new String[] { ".epi-rowHeadSorted" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHeadSorted", null, TYPE_COLOR ),
                                        new CSSProperty( "font-weight", null, "bold", -1 ),
                                        new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ),
					                    new CSSProperty( "padding-top", null, ".3em", -1 ),
					                    new CSSProperty( "padding-bottom", null, ".3em", -1 ) } ),
                    					
			//color for link in the sorted rows                    					
            new CSSClass(               
                    new String[] { ".epi-rowHeadSorted a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHeadSorted", "!important", TYPE_COLOR ),
                      					new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),

			//CHROME, PAGE, AND ALIGNMENT CLASSES	                    
            new CSSClass(
                    new String[] { "CHROME, PAGE, AND ALIGNMENT CLASSES" },                
                    new String[] { ".epi-pageBG" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.page", null, TYPE_COLOR ) } ),                                        
					
			//chrome header					                    				
            new CSSClass(               
                    new String[] { ".epi-chromeHeader" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
						                new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
						                new CSSProperty( "color", "fontColor.chromeHeader", null, TYPE_COLOR ),
        				                new CSSProperty( "background-color", "bgColor.chromeHeader", null, TYPE_COLOR ) } ),
					                    
            new CSSClass(               
                    new String[] { ".epi-chromeBG" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.chrome", null, TYPE_COLOR ) } ),

            new CSSClass(               
                    new String[] { ".epi-chromeBorder" },
                    new CSSProperty[] { new CSSProperty( "background-color", "color.chromeBorder", null, TYPE_COLOR ) } ),
                    
			//GENERIC COLORS: used only in custom styles and custom secondary pages					                    
            new CSSClass(                                           
                    new String[] { "GENERIC COLORS: used only in custom styles and custom secondary pages" },
                    new String[] { ".epi-BG1" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.bg1", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-BG2" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.bg2", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-BG3" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.bg3", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-BG4" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.bg4", null, TYPE_COLOR ) } ),
					                
			//font families, color, and sizes                
            new CSSClass(                                           
                    new String[] { ".epi-font1" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.font1.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.font1.size", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.font1", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-font2" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.font2.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.font2.size", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.font2", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-font3" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.font3.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.font3.size", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.font3", null, TYPE_COLOR ) } ),
							                        
            new CSSClass(                                           
                    new String[] { ".epi-font4" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.font4.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.font4.size", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.font4", null, TYPE_COLOR ) } ),

			//link colors			                    
            new CSSClass(                                           
                    new String[] { ".epi-link1", ".epi-link1:link",  ".epi-link1:visited"},
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link1Link", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link1:active", ".epi-link1:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link1Active", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", null, "underline", -1 ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link2", ".epi-link2:link", ".epi-link2:visited" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link2Link", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link2:active", ".epi-link2:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link2Active", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", null, "underline", -1 ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link3", ".epi-link3:link", ".epi-link3:visited" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link3Link", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link3:active", ".epi-link3:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link3Active", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", null, "underline", -1 ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link4", ".epi-link4:link", ".epi-link4:visited" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link4Link", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", "textDecoration.linkMenu", null, TYPE_COLOR_WORD ) } ),
                                        
            new CSSClass(                                           
                    new String[] { ".epi-link4:active", ".epi-link4:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.link4Active", null, TYPE_COLOR ),
										new CSSProperty( "text-decoration", null, "underline", -1 ) } ),
					
			//rules which shouldn't be added to new code					                    
            new CSSClass(
                    new String[] { "DEPRECATED: do not use in new code" },                
                    new String[] { ".epi-align" },
                    new CSSProperty[] { new CSSProperty( "text-align", null, "left", -1 ) } ),

            new CSSClass(                                           
                    new String[] { ".epi-rowSpecial2" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowSpecial2", null, TYPE_COLOR ) } ),

			//error color rules					                    
            new CSSClass(
                    new String[] { ".epi-errorColor", ".epi-errorSm", ".wsui-error-small" },                
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.error", "!important", TYPE_COLOR ) } ),

			//color rules for confirmation text					                    
            new CSSClass(                                           
                    new String[] { ".epi-okColor", ".epi-okSm", ".wsui-ok-small" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.confirmation", "!important", TYPE_COLOR ) } ),
							                        

			//rules for dimmed text					                    
            new CSSClass(                                           
                    new String[] { ".epi-dimColor", ".epi-dimSm", ".wsui-dim-small" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.dim", "!important", TYPE_COLOR ) } ),
					                
			//rules for a button                                  
            new CSSClass(                                           
                    new String[] { ".epi-buttonSm", ".wsui-button-small" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.body.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.button", null, TYPE_COLOR ),
					                    new CSSProperty( "background-color", "bgColor.button", null, TYPE_COLOR ) } ),
							                        

            new CSSClass(                                           
                    new String[] { ".epi-form", ".epi-formSm" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.body.face", null, TYPE_FONT ),
					                    new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
					                    new CSSProperty( "color", "fontColor.formField", null, TYPE_COLOR ),
					                    new CSSProperty( "background-color", "bgColor.formField", null, TYPE_COLOR ) } ),         

			//small links that behave like buttons                                     
            new CSSClass(               
                    new String[] { ".epi-buttonLinkSm" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menu", null, TYPE_COLOR ),
                      					new CSSProperty( "text-decoration", "textDecoration.linkButton", null, TYPE_COLOR_WORD ) } ),

			//hover rule for small links that behave like buttons					                    
            new CSSClass(               
                    new String[] { ".epi-buttonLinkSm:hover" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.menuActive", null, TYPE_COLOR ),
	                    				new CSSProperty( "text-decoration", null, "underline", -1 ) } ),

			//background color of a content block					                    
            new CSSClass(               
                    new String[] { ".epi-blockBGColor" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.contentBlock", null, TYPE_COLOR ) } ),
                    
			//used for styling the header area of a chrome					                    
            new CSSClass(               
                    new String[] { ".epi-chromeHeaderFont" },
                    new CSSProperty[] { new CSSProperty( "font-family", "font.title.face", null, TYPE_FONT ),
						                new CSSProperty( "font-size", "font.body.normal", null, TYPE_FONT ),
						                new CSSProperty( "color", "fontColor.chromeHeader", null, TYPE_COLOR ),
                                        new CSSProperty( "font-weight", null, "bold", -1 ) } ),
					                    										                    
            new CSSClass(               
                    new String[] { ".epi-chromeHeaderBG" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.chromeHeader", null, TYPE_COLOR ) } ),

			//colors for a sub-heading row                    				
            new CSSClass(                                           
                    new String[] { ".epi-rowSubHead" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowSpecial1", null, TYPE_COLOR ),
                      			        new CSSProperty( "background-color", "bgColor.rowSpecial1", null, TYPE_COLOR ) } ),

			//DEPRECATED MY PAGES CLASSES: do NOT use for normal code                        					
            new CSSClass(
                    new String[] { "DEPRECATED MY PAGES CLASSES: do NOT use for normal code" },                
                    new String[] { ".epi-button-normal" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ),
	                    				new CSSProperty( "cursor", null, "normal", -1 ) } ),
                                        
            new CSSClass(               
                    new String[] { ".epi-button-normal table.rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowEven", null, TYPE_COLOR ) } ),
                    					
            new CSSClass(               
                    new String[] { ".epi-button-normal a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.linkNormal", "!important", TYPE_COLOR ),
                      				    new CSSProperty( "text-decoration", null, "none !important", -1 ) } ),

							    				                              					
            new CSSClass(               
                    new String[] { ".epi-button-rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ),
                      				    new CSSProperty( "cursor", null, "hand", -1 ) } ),
                                        
            new CSSClass(               
                    new String[] { ".epi-button-rollover table.rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHead", null, TYPE_COLOR ) } ),
                    					
            new CSSClass(               
                    new String[] { ".epi-button-rollover a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", "!important", TYPE_COLOR ),
                      				    new CSSProperty( "text-decoration", null, "none !important", -1 ) } ),
                    					
            new CSSClass(               
                    new String[] { ".epi-button-current", ".epi-button-current table.rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ) } ),
                    					 
            new CSSClass(               
                    new String[] { ".epi-button-current a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHeadSorted", "!important", TYPE_COLOR ),
                                        new CSSProperty( "font-weight", null, "bold", -1 ),
                      				    new CSSProperty( "text-decoration", null, "none !important", -1 ) } ),
                                        
            new CSSClass(               
                    new String[] { ".epi-button-current-rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHeadSorted", null, TYPE_COLOR ),
                      					new CSSProperty( "cursor", null, "hand", -1 ) } ),
                                        
            new CSSClass(               
                    new String[] { ".epi-button-current-rollover table.rollover" },
                    new CSSProperty[] { new CSSProperty( "background-color", "bgColor.rowHead", null, TYPE_COLOR ) } ),
                    					
            new CSSClass(               
                    new String[] { ".epi-button-current-rollover a" },
                    new CSSProperty[] { new CSSProperty( "color", "fontColor.rowHead", "!important", TYPE_COLOR ),
                    					new CSSProperty( "font-weight", null, "bold", -1 ),
                                        new CSSProperty( "text-decoration", null, "none !important", -1 ) } ),
                    				 
            new CSSClass(               
                    new String[] { ".epi-button-line" },
                    new CSSProperty[] { new CSSProperty( "border-bottom", "bgColor.dataTable", "1px solid", TYPE_COLOR ) } ),
    };

	 /**
     * Class to encapsulate a group of classes and properties for CSS output.
     */
    public static class CSSClass {
        
        /** Fields. */
        String notes[] = null;
        /**
         * Selectors of the group. When null (a notes-only group), no rule is written. Every
         * selector but the last is followed by a comma and a newline.
         */
        String names[] = null;
        /**
         * Declarations in output order. If this is null or empty while names is set, the result is
         * an empty block, "name { }".
         */
        CSSProperty properties[] = null;

        /**
         * Constructor; create a class to represent the specified notes.
  		 * @param notes Note names (for comments in the output CSS file).
         */
        CSSClass(String notes[]) {
            // Notes-only group: it prints its comment lines and a blank line, and no rule.
            this( notes, null, null );
        }

        /**
         * Constructor; create a class to represent the specified properties.
		 * @param names CSS class names.
		 * @param properties CSS properties.         */
        CSSClass(String names[], CSSProperty properties[]) {
            // Two-array table entries resolve to this overload, so both arrays become names and
            // properties. A group that carries notes needs the three-argument form.
            this( null, names, properties );
        }

        /**
         * Constructor; create a class with the specified CSS class names and properties.
		 * @param notes Note names (for comments in the output CSS file).
		 * @param name CSS class names.
		 * @param properties CSS properties. */
        CSSClass(String notes[], String name[], CSSProperty properties[]) {
            // The arrays are stored, not copied, and the getters return these same instances.
            // Because the table is static, changing an element through a getter alters every later
            // stylesheet.
            this.notes = notes;
            this.names = name;
            this.properties = properties;
        }

        /**
         * Get the notes.
		 * @return String[] The notes.*/
        public String[] getNotes() {
            return this.notes;
        }

        /**
         * Get the CSS class names.
		 * @return String[] The CSS class names.*/
        public String[] getNames() {
            return this.names;
        }

        /**
         * Get the properties.
		 * @return CSSProperty[] The properties.*/
        public CSSProperty[] getProperties() {
            return this.properties;
        }
    }
    
   /**
    * Class to represent a single CSS property.
    */
    public static class CSSProperty {
       
       /** Fields. */
       String name; String value; String extra; int type;
       
       /**
        * Constructor; create a property with the specified name, value, extra value, and type.
		* @param name Name.
		* @param value The key of the theme value to look up.
		* @param extra Extra value.
		* @param type Type (TYPE_COLOR, TYPE_COLOR_WORD, TYPE_FONT, or -1 for a value given only by extra). */       
       public CSSProperty( String name, String value, String extra, int type ) {
          this.name = name;
          // A theme key such as "fontColor.bodyText", not CSS text. Any typed property (color,
          // color word or font) needs a non-null key, or the lookup throws
          // IllegalArgumentException while the sheet is being built. For type -1 this is null and
          // is never read.
          this.value = value;
          // Appended after the looked-up value with one space between. For example, border with
          // key color.contentBorder and extra "1px solid", with a stored color of 336699, prints
          // "border: #336699 1px solid". For type -1 this is the entire value; if it were null,
          // the declaration would print as a bare "name:".
          this.extra = extra;
          // Compared against the TYPE_ constants. Any value other than 1, 2 or 3 behaves like -1.
          this.type = type;
       }
       
       /**
        * Get the extra value.
		 * @return String The extra value.*/
       public String getExtra() {
          // Null when the property has nothing to add after its looked-up value.
          return this.extra;
       }
       
       /**
        * Get the name.
		 * @return String The name.*/
       public String getName() {
          return this.name;
       }
       
       /**
        * Get the type.
		 * @return int The type.*/
       public int getType() {
          return this.type;
       }
       
       /**
        * Get the value.
		 * @return String The value.*/
       public String getValue() {
          return this.value;
       }
    }
	/**
     * Get the portal's CSS. Convenience method for simple CSS generation.
	 * @param portalContext The context of the current request.
	 * @return String The portal's CSS.*/
    public static String getPortalCSS( PortalContext portalContext ) {
		// Uses the user branding for this context, with no prefix and no lookup table, so every
		// value is read from the branding.
		Branding b = BrandingUtils.getUserBranding(portalContext);
		// Passes the servlet request so that font sizes are remapped for the sniffed browser.
		return getCSS( b, null, null, portalContext.getPortalRequest().getRequest() );
    }
    
	/**
    * Generate the CSS style block (as a String) for all classes.
    * @param b The branding to use in the CSS generation.
    * @param cssPrefix Selector prepended to every class name, or null.
    * @param cachedvalues The hashtable of cached values looked up before the branding.
    * @param request The HttpServletRequest to use for resizing font sizes based on browser.
	* @return String The CSS style block (as a String).*/
    public static String getCSS( Branding b, String cssPrefix, Hashtable cachedvalues, HttpServletRequest request) {
    
        // -1 means the browser is unknown, and font sizes are then printed as stored. A null
        // request leaves this value.
        int browserType = -1;
        if ( request != null ) {
           browserType = HtmlUtils.sniffBrowser( request );
        }

        return getCSS( b, cssPrefix, cachedvalues, browserType );
        
    }
    
    /**
    * Generate the CSS style block (as a String) for all classes.
    * @param b The branding to use in the CSS generation.
    * @param cssPrefix Selector prepended to every class name, or null.
    * @param cachedvalues The hashtable of cached values looked up before the branding.
    * @param browserType The browser type used for resizing font sizes, or -1.
	* @return String The CSS style block (as a String).*/
    public static String getCSS( Branding b, String cssPrefix, Hashtable cachedvalues, int browserType ) {
       
        // Prefix normalisation. Null or "" means selectors are written without a prefix. Otherwise
        // a leading '.' is added if missing, the string is trimmed and one space is appended. For
        // example, "myPortal" becomes ".myPortal ", so "a:link" is written as ".myPortal a:link"
        // and only matches inside an element with that class.
        if( cssPrefix != null) {
            if( cssPrefix.length() == 0) {
                cssPrefix= null;
            }
            else {
                if(cssPrefix.charAt(0) != '.') {
                    cssPrefix = ".".concat(cssPrefix);
                }
                // The trailing space is what makes the prefix a descendant selector. Without it
                // the output would be ".myPortalBODY".
                cssPrefix = cssPrefix.trim().concat(SPACES1);
            }
        }
        
        //allocate space for the string buffer up to 24KB - prevent expanding from default size		
        StringBuffer css = new StringBuffer( 1024 * 24 );
        
		//loop over the css classes to output each element
        for ( int i=0; i < classes.length; i++ ) {
           CSSClass cssStyle = classes[i];
           
		   //notes are okay if empty, ignore them;
           //add any notes to the css string          
           String[] notes = cssStyle.getNotes();               
           if ( notes != null ) {
              for ( int nt=0; nt < notes.length; nt++ ) {
                 css.append( "/* " ).append(notes[nt]).append(" */\n" );
              }
           }
           
           //add properties for the CSS
           String[] cssnames = cssStyle.getNames();  
           // Notes-only groups skip straight to the blank separator line.
           if ( cssnames != null ) {
              int size = cssnames.length;
              // An empty names array is handled the same as null.
              if ( size > 0 ) {
                 
                 //append all but the last name -- no opening brace
                 for ( int nm=0; nm < size - 1; nm++ ) {
                    // The prefix is added to every selector in the list. A prefix written once in
                    // front of a comma list would only apply to the first selector.
                    if(cssPrefix != null) {
						css.append(cssPrefix);
					}
					css.append(cssnames[nm]).append(",\n");
                 }

				 //append the last name-- add the open brace, properties, and closing brace
                 if(cssPrefix != null) {
					css.append(cssPrefix);
				 }				 
				 // The first declaration follows " {" directly on this same line. The indent for
				 // later lines is this line's width without the prefix: name length plus 2 for "
				 // {". So ".epi-font {" is 11 wide, giving 11 spaces, and later declarations line
				 // up under the first. With a prefix, the indent does not include the prefix's
				 // width.
				 css.append(cssnames[size - 1]).append(" {");
                 
				 //create tabbing
                 int space = cssnames[size - 1].length() + 2; 
                 // Writes the declarations, leaving the last one without a semicolon. The closing
                 // " }" is added on the same line.
                 appendCSSProperties( b, cachedvalues, css, cssStyle, space, browserType );
                 css.append(" }\n");
              }
           }
           // A blank line follows every group, including notes-only ones.
           css.append("\n");
        }

        return css.toString();
    }

	/*Get the CSS classes with defaults from the input status
	  cssPrefix - CSS class id selectors(could be zero or many)
	*/
    public static String getCSS( String cssPrefix, ThemeElementsStatus status, HttpServletRequest request) {
    
        // -1 when there is no request, so font sizes are printed unmapped.
        int browserType = -1;
        if ( request != null ) {
           browserType = HtmlUtils.sniffBrowser( request );
        }

        return getCSS( cssPrefix, status, browserType );
        
    }
    
    
    /**
     * Same layout as the Branding overload, but values come from the status and fall back to theme
     * defaults. The two loops are separate copies, so a format change made in only one of them
     * changes only that overload's output.
     */
    public static String getCSS( String cssPrefix, ThemeElementsStatus status, int browserType ) {
        // Same prefix normalisation as the Branding overload: "" means no prefix, and "x" becomes
        // ".x ".
        if (cssPrefix != null) {
            if( cssPrefix.length() == 0) {
                cssPrefix= null;
            }
            else {
                if(cssPrefix.charAt(0) != '.') {
                    cssPrefix = ".".concat(cssPrefix);
                }
                cssPrefix = cssPrefix.trim().concat(SPACES1);
            }
        }
        
        //allocate space for the string buffer up to 24KB - prevent expanding from default size		
        StringBuffer css = new StringBuffer( 1024 * 24 );
        
		//loop over the css classes to output each element
        for ( int i=0; i < classes.length; i++ ) {
           CSSClass cssStyle = classes[i];
           
		   //notes are okay if empty, ignore them;
           //add any notes to the css string          
           String[] notes = cssStyle.getNotes();               
           if ( notes != null ) {
              for ( int nt=0; nt < notes.length; nt++ ) {
                 css.append( "/* " ).append(notes[nt]).append(" */\n" );
              }
           }
           
           //add properties for the CSS
           String[] cssnames = cssStyle.getNames();  
           if ( cssnames != null ) {
              int size = cssnames.length;
              if ( size > 0 ) {
                 
                 //append all but the last name -- no opening brace
                 for ( int nm=0; nm < size - 1; nm++ ) {
                    if(cssPrefix != null) {
						css.append(cssPrefix);
					}
					css.append(cssnames[nm]).append(",\n");
                 }

				 //append the last name-- add the open brace, properties, and closing brace
                 if(cssPrefix != null) {
					css.append(cssPrefix);
				 }				 
				 css.append(cssnames[size - 1]).append(" {");
                 
				 //create tabbing
                 int space = cssnames[size - 1].length() + 2; 
                 // Same declaration layout, with values resolved from the status.
                 appendCSSProperties( status, css, cssStyle, space, browserType );
                 css.append(" }\n");
              }
           }
           css.append("\n");
        }

        return css.toString();
    }

   /**
    * Append the CSS properties to the String buffer.
    * Note that, at the end, we append the last property
    * without passing via the loop.  We do this in order to prevent 
    * adding an additional newline and spaces after the last property
    * so that the end result looks cleaner:
    *   .epi-fontSm {
    *     color: red;
    *     font: inherit;
    *   }
    * instead of:
    *   .epi-fontSm {
    *     color: red;
    *     font: inherit;
    *                  <- prevents this newline and the
    *     spaces        <- spaces that follow.
    *   }
	* @param b The style settings to use.
	* @param cachedvalues The hashtable of cached values looked up before the branding.
	* @param css The string buffer to append to.
	* @param cssStyle The CSS to append.	
	* @param spaces The number of spaces between the end of a line and the property (used for indenting).
	* @param browserType The type of the current browser.*/   
    private static void appendCSSProperties( Branding b, Hashtable cachedvalues, StringBuffer css, CSSClass cssStyle, int spaces, int browserType ) {
       
       // With no properties nothing is written, and the block stays empty as "name { }".
       CSSProperty[] cssprops = cssStyle.getProperties();
       if ( cssprops == null ) {
          return;
       }
       
       int propsize = cssprops.length;
       if ( propsize > 0 ) {
          // Runs propsize - 1 times. With a single property the loop is skipped, and only the tail
          // below writes it.
          for ( int pr=0; pr < propsize - 1; pr++ ) {
             CSSProperty property =  cssprops[pr];
             // No space after the colon here. The value from getPropertyValue supplies its own
             // leading space; for type -1 it returns "", and the space comes from the extra branch
             // instead.
             css.append( property.getName() ).append(":");
             css.append( getPropertyValue( b, cachedvalues, property, browserType ) );
             // For type -1 this is the only text after the colon. For example, "font-weight" with
             // extra "normal" prints "font-weight: normal".
             if ( property.getExtra() != null ) {
                css.append( " " ).append( property.getExtra() );
             }
             css.append(";\n");
             // Indents the next declaration so it starts under the first one.
             appendSpaces( css, spaces );
          }
          // Written without ';', since CSS allows the last declaration in a block to omit it.
          CSSProperty lastProp =  cssprops[propsize - 1];
          css.append( lastProp.getName() ).append(":");
          css.append( getPropertyValue( b, cachedvalues, lastProp, browserType ) );
          if ( lastProp.getExtra() != null ) {
             css.append( " " ).append( lastProp.getExtra() );
          }
       }
       
    }
    
	/**
	* Get the property value for the ( branding, property, browser type ).
	* @param b The style settings to use.
	* @param cachedvalues The hashtable of cached values looked up before the branding.
	* @param property The property whose value to get.
	* @param browserType The type of the current browser.
	* @return String The property value.*/
    private static String getPropertyValue( Branding b,  Hashtable cachedvalues, CSSProperty property, int browserType ) {
       
       // Every branch returns text that starts with a space, so "name:" plus the value reads
       // "name: value". TYPE_COLOR adds '#', so stored colors are expected as bare hex digits:
       // "336699" becomes " #336699". An empty lookup still prints " #", which gives "color: #".
       // Type -1 and any unknown type return "", leaving the value to extra.
       if ( property.getType() == TYPE_COLOR ) {
          return new StringBuffer().append(" #").append(getColorValue(b, cachedvalues, property.getValue())).toString();
       }
       else if ( property.getType() == TYPE_COLOR_WORD ) {
          // No '#' is added, so keywords such as "underline" or "none" pass through unchanged,
          // even though they are fetched through the color getter.
          return new StringBuffer().append(" ").append(getColorValue(b, cachedvalues, property.getValue())).toString();
       }
       else if ( property.getType() == TYPE_FONT ) {
          // Font face or size. Sizes may be remapped for browserType.
          return new StringBuffer().append(" ").append(getFontValue( b, cachedvalues, property.getValue(), browserType )).toString();
       }
       
       //other types carry their value only in the extra field
       return "";
    }
    
    
   /**
    * Append the CSS properties to the String buffer.
    * Note that, at the end, we append the last property
    * without passing via the loop.  We do this in order to prevent 
    * adding an additional newline and spaces after the last property
    * so that the end result looks cleaner:
    *   .epi-fontSm {
    *     color: red;
    *     font: inherit;
    *   }
    * instead of:
    *   .epi-fontSm {
    *     color: red;
    *     font: inherit;
    *                  <- prevents this newline and the
    *     spaces        <- spaces that follow.
    *   }
	* @param status The style settings to use.
	* @param css The string buffer to append to.
	* @param cssStyle The CSS to append.	
	* @param spaces The number of spaces between the end of a line and the property (used for indenting).
	* @param browserType The type of the current browser.*/   
    private static void appendCSSProperties( ThemeElementsStatus status, StringBuffer css, CSSClass cssStyle, int spaces, int browserType ) {
       
       CSSProperty[] cssprops = cssStyle.getProperties();
       if ( cssprops == null ) {
          return;
       }
       
       int propsize = cssprops.length;
       if ( propsize > 0 ) {
          for ( int pr=0; pr < propsize - 1; pr++ ) {
             CSSProperty property =  cssprops[pr];
             css.append( property.getName() ).append(":");
             css.append( getPropertyValue( status, property, browserType ) );
             if ( property.getExtra() != null ) {
                css.append( " " ).append( property.getExtra() );
             }
             css.append(";\n");
             appendSpaces( css, spaces );
          }
          CSSProperty lastProp =  cssprops[propsize - 1];
          css.append( lastProp.getName() ).append(":");
          css.append( getPropertyValue( status, lastProp, browserType ) );
          if ( lastProp.getExtra() != null ) {
             css.append( " " ).append( lastProp.getExtra() );
          }
       }
       
    }
    
	/**
	* Get the property value for the ( status, property, browser type ).
	* @param status The style settings to use.
	* @param property The property whose value to get.
	* @param browserType The type of the current browser.
	* @return String The property value.*/
    private static String getPropertyValue( ThemeElementsStatus status, CSSProperty property, int browserType ) {
       
       // Same mapping as the Branding overload, but values come from the status and theme
       // defaults.
       if ( property.getType() == TYPE_COLOR ) {
          return new StringBuffer().append(" #").append(getColorValue(status, property.getValue())).toString();
       }
       else if ( property.getType() == TYPE_COLOR_WORD ) {
          return new StringBuffer().append(" ").append(getColorValue(status, property.getValue())).toString();
       }
       else if ( property.getType() == TYPE_FONT ) {
          return new StringBuffer().append(" ").append(getFontValue( status, property.getValue(), browserType )).toString();
       }
       
       //other types carry their value only in the extra field
       return "";
    }
    
    
	/**
    * Get the color for the current setting in the status, falling back to the theme default.
	* @param status The style settings to use.
	* @param name The name of the property value to get.
	* @return String The color as a hex string or an empty string.*/
    private static String getColorValue( ThemeElementsStatus status, String name ) {
       
       // Every typed table entry has a key, so a null here means a CSSProperty was given a type
       // but no key.
       if ( name == null ) {
          throw new IllegalArgumentException( "CSSUtils.getColorValue: color name can not be null." );
       }
       
       //Pull the desired color value from the custom theme/branding
       String retVal = null;
       // The status may be null, in which case every value comes from the theme default.
       if(status != null) {
           retVal = status.getPropertyValue(name, true);
       }
	   
       //If the value is empty, check to see if theme contains it and return the color value,
       //otherwise return an empty string.
	   if ( StringUtils.isEmptyIgnoreWhitespace(retVal) ) {
          // An empty or whitespace-only status value falls back to the theme's default for this
          // key. The default is looked up with getColor even for TYPE_COLOR_WORD keys such as
          // "textDecoration.linkNormal", so those keys get a default only if getColor returns one
          // for them.
          ThemeProperty tp = ThemePropertyManager.getInstance().getColor(name);
          if ( tp != null ) {
             retVal = tp.getDefaultValue();
          }
       }
       
       // When neither source has a value the result is "", so a color prints as " #".
       if ( retVal == null ) {
          retVal = "";
       }
       
       return retVal;
    }
    
    /**
     * Font counterpart of the status-based getColorValue: the status value first, then the theme's
     * font default, then size remapping.
     */
    private static String getFontValue( ThemeElementsStatus status, String name, int browserType ) {
       
       // Rejected up front, because the "face" test below calls indexOf on the key.
       if ( name == null ) {
          throw new IllegalArgumentException( "CSSUtils.getFontValue: font name can not be null." );
       }
       
       String retVal = null;
       if(status != null) {
           //Pull the desired font value from the custom theme/branding
           retVal = status.getPropertyValue(name, true);
       }
	   
       //If the value is empty, check to see if theme contains it and return the font value,
       //otherwise return an empty string.
	   if ( StringUtils.isEmptyIgnoreWhitespace(retVal) ) {
          // The default comes from getFont, which is a separate lookup from the one getColor uses.
          ThemeProperty tp = ThemePropertyManager.getInstance().getFont(name);
          if ( tp != null ) {
             retVal = tp.getDefaultValue();
          }
       }
       
       // Remapping is skipped for keys containing "face" (font families such as "font.body.face")
       // and when the browser is unknown (-1). It runs before the null check, so remapSize can be
       // handed null when neither the status nor the theme had a value.
       if ( (browserType != -1) && (name.indexOf("face") < 0 ) ) {
          retVal = BrandingUtils.remapSize(retVal, browserType);
       }
       
       // A missing value becomes "", which prints as "font-size: " with nothing after it.
       if ( retVal == null ) {
          retVal = "";
       }
       
       return retVal;
    }
    
    /**
     * Appends exactly the given number of blanks, using 8- and 4-space blocks to reduce the number
     * of appends. For example, 13 becomes 8 + 4 + 1, and 25 becomes 8 + 8 + 8 + 1. Zero or a
     * negative count appends nothing.
     */
    private static void appendSpaces( StringBuffer css, int spaces ) {
       
      //concatenate as many eight spaces as we're able to
      while ( spaces >= 8 ) {
         css.append( SPACES8 );
         spaces -= 8;
      }
      
      //concatenate four spaces if we can
      if ( spaces >= 4 ) {
         css.append( SPACES4 );
         spaces -= 4;
      }
      
      //append any remaining single spaces
      for ( int i=0; i < spaces; i++ ) {
         css.append( SPACES1 );
      }
      
    }
    /**
    * Get the font for the current setting in the branding.
	* @param b The style settings to use.
	* @param cachedfonts The hashtable of cached font values looked up before the branding.
	* @param name The name of the font property value to get.
	* @param browserType The type of requesting browser.
	* @return String The font value or an empty string.*/
    public static String getFontValue( Branding b, Hashtable cachedfonts, String name, int browserType ) {
       
       // Public. With a null branding and a null table the result is "", after any remapping.
       if ( name == null ) {
          throw new IllegalArgumentException( "CSSUtils.getFontValue: font name can not be null." );
       }
       
       String retVal = null;
       // Without a table, every key is read from the branding.
       if ( cachedfonts == null ) {
          //not caching
          if ( b != null ) {
             retVal = b.getFontValue( name );
          }
       }
       else {
          //caching...
          retVal = (String) cachedfonts.get( name );
          // The table is consulted first, and only a missing key falls through to the branding.
          // Hashtable cannot hold null values, so a missing key reads as null, while an empty
          // string stored in the table is used as is. Values read from the branding are not
          // written back into the table.
          if ( retVal == null ) {
             if ( b != null ) {
                retVal = b.getFontValue( name );
             }
          }
       }
       
       // The same remap rule as the status variant. It applies to values taken from the table as
       // well as those from the branding.
       if ( (browserType != -1) && (name.indexOf("face") < 0 ) ) {
          retVal = BrandingUtils.remapSize(retVal, browserType);
       }
       
       // No value from either source, or a null result after remapping, becomes "".
       if ( retVal == null ) {
          retVal = "";
       }
       
       return retVal;
    }
    
	/**
    * Get the color for the current setting in the branding.
	* @param b The style settings to use.
	* @param cachedcolors The hashtable of cached color values looked up before the branding.
	* @param name The name of the color property value to get.
	* @return String The color as a hex string or an empty string.*/
    public static String getColorValue( Branding b, Hashtable cachedcolors, String name ) {
       
       // Checked before the table lookup, because Hashtable.get throws NullPointerException on a
       // null key.
       if ( name == null ) {
          throw new IllegalArgumentException( "CSSUtils.getColorValue: color name can not be null." );
       }
       
       String retVal = null;
       if ( cachedcolors == null ) {
          //not caching
          if ( b != null ) {
             retVal = b.getColorValue( name );
          }
       }
       else {
          //caching...
          retVal = (String) cachedcolors.get( name );
          // A cache hit is used even when it is empty, and unlike the status variant, there is no
          // theme default behind the branding here. An empty or missing value prints as " #" for
          // TYPE_COLOR.
          if ( retVal == null ) {
             if ( b != null ) {
                retVal = b.getColorValue( name );
             }
          }
       }
       
       // The result never carries '#'. getPropertyValue adds it for TYPE_COLOR only.
       if ( retVal == null ) {
          retVal = "";
       }
       
       return retVal;
    }
    
    
}
