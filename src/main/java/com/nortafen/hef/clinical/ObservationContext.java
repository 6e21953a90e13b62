/*
 * Extends the act context with an observation value item, stored under "act.obr.co.value" followed
 * by a dot and the suffix. It uses the same inherited item store and suffix rules as the act
 * attributes, so an observation's value and its act fields are addressed by a single suffix.
 */
package com.nortafen.hef.clinical;

/**
 * Implementation of the ObservationContextI class.
 */
public class ObservationContext extends ClinicalActContext
                                implements ObservationContextI
{
   
   /**
    * Class constructor.
    * 
    * @param sSuffix The suffix tot use.
    */
   public ObservationContext(String sSuffix)
   {
      // The suffix is passed to the act context, which keeps it for every key, including the value
      // key.
      super(sSuffix);
   }

   
   /**
    * {@inheritDoc}
    */
   public String getValue()
   {
      // Uses getSuffix, so it follows any change made by setSuffix; with suffix "r2" it reads
      // "act.obr.co.value.r2".
      return getItemValue(OBSERVATION_VALUE_ITEM_NAME_PREFIX 
                          + "." + getSuffix());
   }
   
   /**
    * {@inheritDoc}
    */
   public String getInterpretationCode()
   {
      throw new UnsupportedOperationException(
      "Method getInterpretationCode() not yet implemented.");
   }
   
   /**
    * {@inheritDoc}
    */
   public String getMethodCode()
   {
      throw new UnsupportedOperationException(
      "Method getMethodCode() not yet implemented.");
   }
   
   /**
    * {@inheritDoc}
    */
   public String getTargetSiteCode()
   {
      throw new UnsupportedOperationException(
      "Method getTargetSiteCode() not yet implemented.");
   }
   
   /**
    * {@inheritDoc}
    */
   public void setValue(String v)
   {
      // Writes to the same key that getValue reads, so a value set here is returned by getValue
      // while the suffix is unchanged.
      setItem(OBSERVATION_VALUE_ITEM_NAME_PREFIX 
                        + "." + getSuffix(), v);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setInterpretationCode(String sArg)
   {
      throw new UnsupportedOperationException(
      "Method setInterpretationCode() not yet implemented.");
   }
   
   /**
    * {@inheritDoc}
    */
   public void setMethodCode(String sArg)
   {
      throw new UnsupportedOperationException(
      "Method setMethodCode() not yet implemented.");
   }
   
   /**
    * {@inheritDoc}
    */
   public void setTargetSiteCode(String sArg)
   {
      throw new UnsupportedOperationException(
      "Method setTargetSiteCode() not yet implemented.");
   }

}
