package com.garderen.portal.website.form;

public class FormValidationException extends Exception {

   /**
    * Constructor for FormValidationException.
    */
   public FormValidationException() {
      super();
   }

   /**
    * Constructor for FormValidationException.
    * @param s
    */
   public FormValidationException(String s) {
      super(s);
   }

}
