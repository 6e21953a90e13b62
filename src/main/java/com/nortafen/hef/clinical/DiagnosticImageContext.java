/*
 * Adds a subject-orientation-code item to the observation and act items it inherits. The item is
 * keyed with the same suffix as the inherited items, so all of one image's values share one
 * suffix.
 */
package com.nortafen.hef.clinical;

/**
 * Implementation of the DiagnosticImageContextI interface.
 */
public class DiagnosticImageContext extends ObservationContext
                                    implements DiagnosticImageContextI
{
   /**
    * Class constructor.
    * 
    * @param sOrderSuffix The Order table suffix.
    */
   public DiagnosticImageContext(String sOrderSuffix)
   {
      // The order suffix becomes the shared suffix for every inherited act and observation key.
      super(sOrderSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getSubjectOrientationCode()
   {
      // With suffix "ord1" the key is "act.obr.digimg.co.subjectorientationcode.ord1".
      return getItemValue(DIAGNOSTICIMAGE_SUBJECTORIENTATIONCODE_ITEM_NAME_PREFIX 
                          + "." + getSuffix());
   }
   
   /**
    * {@inheritDoc}
    */
   public void setSubjectOrientationCode(String sArg)
   {
      setItem(DIAGNOSTICIMAGE_SUBJECTORIENTATIONCODE_ITEM_NAME_PREFIX 
                        + "." + getSuffix(), sArg);
   }
   
}
