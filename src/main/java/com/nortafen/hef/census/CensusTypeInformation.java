package com.nortafen.hef.census;

import com.nortafen.hef.shared.Lookup;

/**
 * Census type information lookup.
 */
public class CensusTypeInformation extends Lookup
      implements CensusTypeInformationI
{ 

   /**
    * Default constructor.
    */
   public CensusTypeInformation()
   {
      // Default constructor.
   }
   
   /**
    * Constructs a census type information object.
    * 
    * @param sCode Code.
    * @param sDescription Description. 
    */
   public CensusTypeInformation(String sCode, String sDescription)
   {
      // Code and description are kept by the Lookup base class; this class adds no state of its
      // own.
      super(sCode, sDescription);
   }
}
