package com.garderen.portal.website.form;

import com.ixrotia.common.internal.WrapperException;

public class FormPopulationException extends WrapperException {

   /**
    * Constructor for FormPopulationException.
    */
   public FormPopulationException() {
      super();
   }

   /**
    * Constructor for FormPopulationException.
    * @param t
    */
   public FormPopulationException(Throwable t) {
      super(t);
   }

   /**
    * Constructor for FormPopulationException.
    * @param s
    */
   public FormPopulationException(String s) {
      super(s);
   }

   /**
    * Constructor for FormPopulationException.
    * @param s
    * @param t
    */
   public FormPopulationException(String s, Throwable t) {
      super(s, t);
   }

   /**
    * Constructor for FormPopulationException.
    * @param s
    * @param o
    * @param t
    */
   public FormPopulationException(String s, Object[] o, Throwable t) {
      super(s, o, t);
   }

}
