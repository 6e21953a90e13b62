package com.nortafen.hef.clinical;

/**
 * Represents a single component result of a derived
 * discrete result or a component/composite result.
 * 
 * <p/>
 * 
 * Each component can reference only one observation component.
 * 
 * 
 */
public interface FlowsheetComponentI
{
   /**
    * Returns the high value of the normal range for this result.
    * 
    * @return The high value of the normal range for this result.
    */
   public String getHighNormal();
   
   /**
    * Returns the low value of the normal range for this result.
    * 
    * @return The low value of the normal range for this result.
    */
   public String getLowNormal();
   
   /**
    * Returns the individual values (observations) within
    * the test result.
    * 
    * @return The individual values (observations) within the test
    * result.
    */
   public ComponentObservationI [] getObservations();
   
   /**
    * Returns the test result code information and description
    * for this component result.
    * 
    * @return The test result code information and description
    * for this component result.
    */
   public ResultComponentI getResultComponent();
   
   /**
    * Sets the high value of the normal range for this result.
    * 
    * @param sHighNormal The high value of the normal range for this result
    * to set.
    */
   public void setHighNormal(String sHighNormal);
   
   /**
    * Sets the low value of the normal range for this result.
    * 
    * @param sLowNormal The low value of the normal range for this result
    * to set.
    */
   public void setLowNormal(String sLowNormal);
   
   /**
    * Sets the individual values (observations) within
    * the test result.
    * 
    * @param oObservations The individual values (observations) within
    * the test result to set.
    */
   public void setObservations(ComponentObservationI [] oObservations);
   
   /**
    * Sets the test result code information and description
    * for this component result.
    * 
    * @param oResultComponent The test result code information and description
    * for this component result to set.
    */
   public void setResultComponent(ResultComponentI oResultComponent);
   
   
}
