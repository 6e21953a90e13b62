package com.nortafen.hef.clinical;

import java.util.Date;

/**
 * Represents the individual values (observations) within
 * the test result.
 * 
 * <p/>
 * 
 * These values could be both numeric and non-numeric.
 * 
 * 
 */
public interface ComponentObservationI
{
   /**
    * The observation value Unit is VOLUME.
    */
   public final static String VolumeUnitString = "VOLUME";
   /**
    * The observation value Unit is OCCURRENCE.
    */
   public final static String OccurrenceUnitString = "OCCUR";
   
   /**
    * Returns the observation text value.
    * 
    * @return The observation text value.
    */
   public String getObservationValue();
   
   /**
    * Returns the units of measurement.
    * 
    * @return The units of measurement.
    */
   public String getObservationValueUnit();
   
   /**
    * Returns the date and time of the observation.
    * 
    * @return The date and time of the observation.
    */
   public Date getObservationDateTime();
   
   /**
    * Returns the range for the observation value that is in
    * abnormal range among the range "High","Low","Normal".
    * 
    * @return The range for the observation value that is in
    * abnormal range among the range "High","Low","Normal".
    */
   public String getObservationRangeFlag();
   
   /**
    * Sets the observation text value.
    * 
    * @param sObservationValue The observation value to set.
    */
   public void setObservationValue(String sObservationValue);
   
   /**
    * Sets the Units of measurement.
    * 
    * @param sObservationValueUnit The Units of measurement
    * to set.
    */
   public void setObservationValueUnit(String sObservationValueUnit);
   
   /**
    * Sets the date and time of the observation.
    * 
    * @param dtObservationDateTime The date and time of the 
    * observation to set.
    */
   public void setObservationDateTime(Date dtObservationDateTime);
      
   /**
    * Sets the abnormal range flag.
    * 
    * @param sObservationRangeFlag The abnormal range flag
    * to set.
    */
   public void setObservationRangeFlag(String sObservationRangeFlag);
}
