/*
 * Keeps the standard attributes of one clinical act as string items in the inherited context data.
 * Each item lives under a key made of a fixed prefix, a dot and this instance's suffix. Getters
 * read with getItemValue and setters write with setItem, so a value written by a setter is read
 * back by its paired getter only while the suffix stays the same. Because the suffix is part of
 * every key, items for different suffixes sit side by side in the same context data, and setSuffix
 * redirects all later reads and writes without moving anything already stored.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.context.ContextData;

/**
 * Implementation of the ClinicalActContext class.
 */
public class ClinicalActContext extends ContextData 
      implements ClinicalActContextI
{
   /**
    * Last part of every item key; it decides which act's items this object reads and writes.
    */
   private String mSuffix;

   /**
    * Class constructor.
    * 
    * @param sSuffix The suffix to use.
    */
   public ClinicalActContext(String sSuffix)
   {
      // Only the suffix is stored here; no items are written until a setter is called.
      mSuffix = sSuffix; 
   }
   
   /**
    * Returns the suffix.
    * 
    * @return the suffix.
    */
   public String getSuffix()
   {
      // The setters build their keys through this method, while the getters read mSuffix directly;
      // a subclass that overrides this method therefore changes where values are written but not
      // where they are read.
      return mSuffix;
   }
   
   /**
    * {@inheritDoc}
    */
   public String getClassCode()
   {
      // With suffix "ord1" the key is "act.co.classcode.ord1"; with a null suffix, string
      // concatenation gives "act.co.classcode.null" rather than throwing.
      return getItemValue(ACT_CLASSCODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getMoodCode()
   {
      // Reads a different item from getClassCode only because the prefix differs; the suffix part
      // is the same for both.
      return getItemValue(ACT_MOODCODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getID()
   {
      // The ID prefix uses the "act.id" branch rather than "act.co", so the key has the form
      // "act.id.actid.<suffix>".
      return getItemValue(ACT_ID_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getCode()
   {
      return getItemValue(ACT_CODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getNegationIndicator()
   {
      // The result is the stored string, not a boolean; any parsing is up to the caller.
      return getItemValue(ACT_NEGATIONINDICATOR_ITEM_NAME_PREFIX 
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getDerivatioExpression()
   {
      // The method name is spelled this way in the interface too, and the setter uses the same
      // spelling, so both must be renamed together.
      return getItemValue(ACT_DERIVATIONEXPRESSION_ITEM_NAME_PREFIX
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getTitle()
   {
      return getItemValue(ACT_TITLE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getText()
   {
      return getItemValue(ACT_TEXT_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getStatusCode()
   {
      return getItemValue(ACT_STATUSCODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getEffectiveTime()
   {
      return getItemValue(ACT_EFFECTIVETIME_ITEM_NAME_PREFIX 
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getActivityTime()
   {
      return getItemValue(ACT_ACTIVITYTIME_ITEM_NAME_PREFIX
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getAvailabilityTime()
   {
      return getItemValue(ACT_AVAILABILITYTIME_ITEM_NAME_PREFIX 
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getPriorityCode()
   {
      return getItemValue(ACT_PRIORITYCODE_ITEM_NAME_PREFIX 
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getConfidentialityCode()
   {
      return getItemValue(ACT_CONFIDENTIALITYCODE_ITEM_NAME_PREFIX 
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getRepeatNumber()
   {
      // The repeat number is stored and returned as text; nothing here checks that it is numeric.
      return getItemValue(ACT_REPEATNUMBER_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getInterruptibleIndicator()
   {
      return getItemValue(ACT_INTERRUPTIBLEINDICATOR_ITEM_NAME_PREFIX
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getLevelCode()
   {    
      return getItemValue(ACT_LEVELCODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getIndependentIndicator()
   {
      return getItemValue(ACT_INDEPENDENTINDICATOR_ITEM_NAME_PREFIX
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getUncertaintyCode()
   {
      return getItemValue(ACT_UNCERTAINTYCODE_ITEM_NAME_PREFIX
                          + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getReasonCode()
   {
      return getItemValue(ACT_REASONCODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getLanguageCode()
   {
      return getItemValue(ACT_LANGUAGECODE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public String getActState()
   {
      // Returns the raw stored state string; the interface lists allowed values such as "active"
      // or "completed", but this method does not check the value against them.
      return getItemValue(ACT_STATE_ITEM_NAME_PREFIX + "." + mSuffix);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setSuffix(String sSuffix)
   {
      // Items already written under the old suffix stay in the context data; after this call, the
      // getters and setters only use keys with the new suffix.
      mSuffix = sSuffix;
   }

   /**
    * {@inheritDoc}
    */
   public void setClassCode(String sArg)
   {
      // Uses the same key as getClassCode as long as getSuffix is not overridden; for suffix
      // "ord1", setClassCode("OBS") writes "OBS" under "act.co.classcode.ord1".
      setItem(ACT_CLASSCODE_ITEM_NAME_PREFIX 
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setMoodCode(String sArg)
   {
      setItem(ACT_MOODCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }

   /**
    * {@inheritDoc}
    */
   public void setID(String sArg)
   {
      setItem(ACT_ID_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setCode(String sArg)
   {
      // "act.co.code" is also the first part of other prefixes such as "act.co.codexyz", but the
      // dot and suffix that follow keep the keys distinct.
      setItem(ACT_CODE_ITEM_NAME_PREFIX + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setNegationIndicator(String sArg)
   {
      setItem(ACT_NEGATIONINDICATOR_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setDerivatioExpression(String sArg)
   {
      setItem(ACT_DERIVATIONEXPRESSION_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setTitle(String sArg)
   {
      setItem(ACT_TITLE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setText(String sArg)
   {
      setItem(ACT_TEXT_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setStatusCode(String sArg)
   {
      setItem(ACT_STATUSCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setEffectiveTime(String sArg)
   {
      // The time is stored as a plain string; no date format is applied or checked on write.
      setItem(ACT_EFFECTIVETIME_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setActivityTime(String sArg)
   {
      setItem(ACT_ACTIVITYTIME_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setAvailabilityTime(String sArg)
   {
      setItem(ACT_AVAILABILITYTIME_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setPriorityCode(String sArg)
   {
      setItem(ACT_PRIORITYCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setConfidentialityCode(String sArg)
   {
      setItem(ACT_CONFIDENTIALITYCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setRepeatNumber(String sArg)
   {
      setItem(ACT_REPEATNUMBER_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setInterruptibleIndicator(String sArg)
   {
      setItem(ACT_INTERRUPTIBLEINDICATOR_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setLevelCode(String sArg)
   {
      setItem(ACT_LEVELCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setIndependentIndicator(String sArg)
   {
      setItem(ACT_INDEPENDENTINDICATOR_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setUncertaintyCode(String sArg)
   {
      setItem(ACT_UNCERTAINTYCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setReasonCode(String sArg)
   {
      setItem(ACT_REASONCODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setLanguageCode(String sArg)
   {
      setItem(ACT_LANGUAGECODE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setActState(String sArg)
   {
      // Writes under the same key as getActState, so setActState(ACT_HELD_STATE) followed by
      // getActState() returns "held" if the suffix has not changed in between.
      setItem(ACT_STATE_ITEM_NAME_PREFIX
                        + "." + getSuffix(), sArg);
   }
   
}
