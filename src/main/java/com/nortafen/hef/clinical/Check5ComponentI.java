package com.nortafen.hef.clinical;

/**
 * Derived flowsheet component that provides information for Check 5 system.
 * 
 * <p/>
 * 
 * Check 5 system allows to see the latest result (discrete or
 * component/composite) and enables redo of the test if necessary.
 * 
 */
public interface Check5ComponentI extends FlowsheetComponentI
{
   /**
    * Returns the next observation marker.
    * 
    * @return The next observation marker value.
    */
   public String getNextObservationMarker();

   /**
    * Sets the next observation marker.
    * 
    * @param sNextObservationMarker The next observation marker. 
    */
   public void setNextObservationMarker(String sNextObservationMarker);
}
