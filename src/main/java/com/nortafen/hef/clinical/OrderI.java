package com.nortafen.hef.clinical;

import java.util.Date;

/**
 * Represents patient order information.
 * 
 * <p/>
 */
public interface OrderI
{
   /**
    * Returns the patient identifier.
    * 
    * @return The patient identifier.
    */
   public String getPatientIdentifier();
   
   /**
    * Returns the  encounter identifier.
    * 
    * @return The  encounter identifier.
    */
   public String getEncounterIdentifier();
   
   /**
    * Returns the order identifier.
    * 
    * @return The order identifier.
    */
   public String getOrderIdentifier();
   
   /**
    * Returns the  external encounter identifier.
    * 
    * @return The external encounter identifier.
    */
   public String getExternalEncounterIdentifier();
   
   /**
    * Returns the  external order identifier.
    * 
    * @return The external order identifier.
    */
   public String getExternalOrderIdentifier();

   /**
    * Returns the requested date/time.
    * 
    * @return The requested date/time.
    */
   public Date getRequestedDateTime();
   
   /**
    * Returns the department code.
    * 
    * @return The department code.
    */
   public String getDepartmentCode();
   
   /**
    * Returns the priority.
    * 
    * @return The priority.
    */
   public String getPriority();
   
   /**
    * Returns the procedure information.
    * 
    * @return The procedure information.
    */
   public String getProcedure();
   
   /**
    * Returns the order type.
    * 
    * @return The order type.
    */
   public String getType();
   
   /**
    * Returns the result status.
    * 
    * @return The result status.
    */
   public String getResultStatus();
   
   /**
    * Returns the order date/time.
    * 
    * @return The order date/time.
    */
   public Date getOrderDateTime();
   
   /**
    * Returns the ordering physician.
    * 
    * @return The ordering physician.
    */
   public String getOrderingPhysician();
   
   /**
    * Returns the external order captured indicator.
    * 
    * @return The external order captured indicator.
    */
   public String getChargeIndicator();
   
   /**
    * Returns the typical charge amount.
    * 
    * @return The typical charge amount.
    */
   public String getChargeAmount();
   
   /**
    * Sets the patient identifier.
    * 
    * @param sPatientIdentifier The patient identifier to set.
    */
   public void setPatientIdentifier(String sPatientIdentifier);
   
   /**
    * Sets the  encounter identifier.
    * 
    * @param sEncounterIdentifier The encounter identifier to set.
    */
   public void setEncounterIdentifier(String sEncounterIdentifier);
   
   /**
    * Sets the order identifier.
    * 
    * @param sOrderIdentifier The order identifier to set.
    */
   public void setOrderIdentifier(String sOrderIdentifier);
   
   /**
    * Sets the external encounter identifier.
    * 
    * @param sExternalEncounterIdentifier The external encounter
    * identifier to set.
    */
   public void setExternalEncounterIdentifier(String sExternalEncounterIdentifier);
   
   /**
    * Sets the external order identifier.
    * 
    * @param sExternalOrderIdentifier The external order identifier
    * to set.
    */
   public void setExternalOrderIdentifier(String sExternalOrderIdentifier);
   
   
   /**
    * Sets the order request date time.
    * @param dtRequestedDateTime The order request date time to set.
    */
   public void setRequestedDateTime(Date dtRequestedDateTime);
   
   /**
    * Sets the department code.
    * 
    * @param sDepartmentCode The department code to set.
    */
   public void setDepartmentCode(String sDepartmentCode);
   
   /**
    * Sets the priority.
    * 
    * @param sPriority The priority to set.
    */
   public void setPriority(String sPriority);
   
   /**
    * Sets the procedure information.
    * 
    * @param sProcedure The procedure information to set.
    */
   public void setProcedure(String sProcedure);
   
   /**
    * Sets the order type.
    * 
    * @param sOrderType The order type to set.
    */
   public void setType(String sOrderType);
   
   /**
    * Sets the result status.
    * 
    * @param sResultStatus The result status to set.
    */
   public void setResultStatus(String sResultStatus);
   
   /**
    * Sets the order date/time.
    * 
    * @param dtOrderDateTime The order date/time to set.
    */
   public void setOrderDateTime(Date dtOrderDateTime);
   
   /**
    * Sets the ordering physician.
    * 
    * @param sOrderingPhysician The ordering physician to set.
    */
   public void setOrderingPhysician(String sOrderingPhysician);
   
   /**
    * Sets the external order captured indicator.
    * 
    * @param sChargeIndicator The external order
    * captured indicator to set.
    */
   public void setChargeIndicator(String sChargeIndicator);
   
   /**
    * Sets the typical charge amount.
    * 
    * @param sChargeAmount The typical charge amount to set.
    */
   public void setChargeAmount(String sChargeAmount);
   
}
