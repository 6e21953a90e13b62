package com.nortafen.hef.clinical;

/**
 * An Act +context information
 * 
 * <p/>
 * 
 * This interface stores the Observation context.<p/>
 * 
 * Allows the accessing of Observation +context information
 * on various tables:
 * <br/> - REF_ACT observation
 * <br/> 
 * 
 */
public interface ObservationContextI extends ClinicalActContextI
{
   /**
    * Root Item name prefix for indicating Observation
    * observation value.
    */
   public static final String OBSERVATION_VALUE_ITEM_NAME_PREFIX
                                              = "act.obr.co.value";
   
   /**
    * Root Item name prefix for indicating Observation
    * observation interpretation code.
    */
   public static final String OBSERVATION_INTERPRETATIONCODE_ITEM_NAME_PREFIX
                                                = "act.obr.co.interpretationcode";
   
   /**
    * Root Item name prefix for indicating Observation
    * observation method code.
    */
   public static final String OBSERVATION_METHODCODE_ITEM_NAME_PREFIX
                                              = "act.obr.co.methodcode";
   
   /**
    * Root Item name prefix for indicating Observation
    * observation target site code.
    */
   public static final String OBSERVATION_TARGETSITECODE_ITEM_NAME_PREFIX
                                                = "act.obr.co.targetsitecode";
   
   
   /**
    * Returns the observation value.
    * 
    * @return The observation value.
    */
   public String getValue();
   
   /**
    * Returns the observation interpretation code.
    * 
    * @return The interpretation code.
    */
   public String getInterpretationCode();
   
   /**
    * Returns the observation method code.
    * 
    * @return The method code.
    */
   public String getMethodCode();
   
   /**
    * Returns the observation target site code.
    * 
    * @return The target site code.
    */
   public String getTargetSiteCode();
   
   /**
    * Sets the observation value.
    * 
    * @param sArg Value to set.
    */
   public void setValue(String sArg);
   
   /**
    * Sets the observation interpretation code.
    * 
    * @param sArg Value to set.
    */
   public void setInterpretationCode(String sArg);
   
   /**
    * Sets the observation method code.
    * 
    * @param sArg Value to set.
    */
   public void setMethodCode(String sArg);
   
   /**
    * Sets the observation target site code.
    * 
    * @param sArg Value to set.
    */
   public void setTargetSiteCode(String sArg);
   
}
