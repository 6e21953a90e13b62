package com.nortafen.hef.clinical;

/**
 * A derived Observation with additional properties specific to
 * Diagnostic Imaging.
 * 
 * <p/>
 * 
 * This interface stores the Diagnostic Imaging context.<p/>
 * 
 * Allows the accessing of Diagnostic Imaging +context information
 * on various tables:
 * <br/> - REF_ACT Diagnostic Imaging
 * <br/> 
 * 
 */
public interface DiagnosticImageContextI extends ObservationContextI
{
   /**
    * Root Item name prefix for indicating Diagnostic Imaging
    * observation observation subject-orientation-code.
    */
   public static final String DIAGNOSTICIMAGE_SUBJECTORIENTATIONCODE_ITEM_NAME_PREFIX
                                              = "act.obr.digimg.co.subjectorientationcode";
   
   /**
    * Returns the observation subject-orientation-code.
    * 
    * @return The subject-orientation-code.
    */
   public String getSubjectOrientationCode();
   
   /**
    * Sets the observation subject-orientation-code.
    * 
    * @param sArg Value to set.
    */
   public void setSubjectOrientationCode(String sArg);
   
}
