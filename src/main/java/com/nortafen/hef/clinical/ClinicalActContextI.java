package com.nortafen.hef.clinical;

import com.nortafen.hef.context.ContextDataI;

/**
 * Act context information.
 * 
 * <p/>
 * 
 * This interface stores the Act context.<p/>
 * 
 * Allows the accessing of Act +context information
 * on various tables:
 * <br/> - REF_ACT 
 * <br/> 
 * 
 */
public interface ClinicalActContextI extends ContextDataI
{
   /**
    * Root Item name prefix for indicating Act class-code.
    */
   public static final String ACT_CLASSCODE_ITEM_NAME_PREFIX
                                                = "act.co.classcode";

   /**
    * Root Item name prefix for indicating Act mood-code.
    */
   public static final String ACT_MOODCODE_ITEM_NAME_PREFIX
                                                = "act.co.moodcode";

   /**
    * Root Item name prefix for indicating Act ID.
    */
   public static final String ACT_ID_ITEM_NAME_PREFIX
                                                = "act.id.actid";

   /**
    * Root Item name prefix for indicating Act code.
    */
   public static final String ACT_CODE_ITEM_NAME_PREFIX
                                                = "act.co.code";

   /**
    * Root Item name prefix for indicating Act negation-indicator
    */
   public static final String ACT_NEGATIONINDICATOR_ITEM_NAME_PREFIX
                                                = "act.co.negationind";

   /**
    * Root Item name prefix for indicating Act derivation-expression.
    */
   public static final String ACT_DERIVATIONEXPRESSION_ITEM_NAME_PREFIX
                                              = "act.co.derivationexpr";

   /**
    * Root Item name prefix for indicating Act title.
    */
   public static final String ACT_TITLE_ITEM_NAME_PREFIX
                                              = "act.co.title";

   /**
    * Root Item name prefix for indicating Act text.
    */
   public static final String ACT_TEXT_ITEM_NAME_PREFIX
                                              = "act.co.text";
   
   /**
    * Root Item name prefix for indicating Act status-code.
    */
   public static final String ACT_STATUSCODE_ITEM_NAME_PREFIX
                                              = "act.co.statuscode";

   /**
    * Root Item name prefix for indicating Act effective-time.
    */
   public static final String ACT_EFFECTIVETIME_ITEM_NAME_PREFIX
                                                = "act.co.effectivetime";

   /**
    * Root Item name prefix for indicating Act activity-time.
    */
   public static final String ACT_ACTIVITYTIME_ITEM_NAME_PREFIX
                                                = "act.co.activitytime";

   /**
    * Root Item name prefix for indicating Act availability-time.
    */
   public static final String ACT_AVAILABILITYTIME_ITEM_NAME_PREFIX
                                              = "act.co.availabilitytime";

   /**
    * Root Item name prefix for indicating Act priority-code.
    */
   public static final String ACT_PRIORITYCODE_ITEM_NAME_PREFIX
                                              = "act.co.prioritycode";

   /**
    * Root Item name prefix for indicating Act confidentiality-code.
    */
   public static final String ACT_CONFIDENTIALITYCODE_ITEM_NAME_PREFIX
                                                = "act.co.confidentialitycode";

   /**
    * Root Item name prefix for indicating Act repeat-number.
    */
   public static final String ACT_REPEATNUMBER_ITEM_NAME_PREFIX
                                                = "act.co.repeatnumber";

   /**
    * Root Item name prefix for indicating Act interruptible-indicator.
    */
   public static final String ACT_INTERRUPTIBLEINDICATOR_ITEM_NAME_PREFIX
                                                = "act.co.interruptibleind";

   /**
    * Root Item name prefix for indicating Act level-code.
    */
   public static final String ACT_LEVELCODE_ITEM_NAME_PREFIX
                                                = "act.co.levelcode";

   /**
    * Root Item name prefix for indicating Act independent-indicator.
    */
   public static final String ACT_INDEPENDENTINDICATOR_ITEM_NAME_PREFIX
                                                = "act.co.independentind";

   /**
    * Root Item name prefix for indicating Act uncertainty-code.
    */
   public static final String ACT_UNCERTAINTYCODE_ITEM_NAME_PREFIX
                                                = "act.co.uncertaintycode";

   /**
    * Root Item name prefix for indicating Act reason-code.
    */
   public static final String ACT_REASONCODE_ITEM_NAME_PREFIX
                                                = "act.co.reasoncode";

   /**
    * Root Item name prefix for indicating Act language-code.
    */
   public static final String ACT_LANGUAGECODE_ITEM_NAME_PREFIX
                                                = "act.co.languagecode";

   /**
    * Root Item name prefix for indicating Act state code.
    */
   public static final String ACT_STATE_ITEM_NAME_PREFIX
                                                = "act.co.state";
   /**
    * Possible Act state: aborted.
    */
   public static final String ACT_ABORTED_STATE
                                                = "aborted";
   /**
    * Possible Act state: active.
    */
   public static final String ACT_ACTIVE_STATE
                                                = "active";
   /**
    * Possible Act state: cancelled.
    */
   public static final String ACT_CANCELLED_STATE
                                                = "cancelled";
   /**
    * Possible Act state: completed.
    */
   public static final String ACT_COMPLETED_STATE
                                                = "completed";
   /**
    * Possible Act state: held.
    */
   public static final String ACT_HELD_STATE
                                                = "held";
   /**
    * Possible Act state: new.
    */
   public static final String ACT_NEW_STATE
                                                = "new";
   /**
    * Possible Act state: normal.
    */
   public static final String ACT_NORMAL_STATE
                                                = "normal";
   /**
    * Possible Act state: nullified.
    */
   public static final String ACT_NULLIFIED_STATE
                                                = "nullified";
   /**
    * Possible Act state: obsolete.
    */
   public static final String ACT_OBOSOLETE_STATE
                                                = "obsolete";
   /**
    * Possible Act state: suspended.
    */
   public static final String ACT_SUSPENDED_STATE
                                                = "suspended";
   /**
    * Returns the suffix.
    * 
    * @return the suffix.
    */
   public String getSuffix();
   
   /**
    * Returns the '<code>classCodeIndicator</code>' property.
    * 
    * The '<code>classCode</code>' property identifies
    * the type of Act.
    *  
    * Code values: OBS = observation, 
    * WORK = worklist, LIST = list.
    * 
    * @return the '<code>classCodeIndicator</code>' property.
    */
   public String getClassCode();

   /**
    * Returns the '<code>moodCode</code>' property.
    * 
    * The '<code>moodCode</code>' property identifies
    * the mood-code of the Act.
    *  
    * Code values: DEF = definition, 
    * GOL = goal, RQO = request, EVN = event, 
    * INT = intent.
    * 
    * @return the '<code>moodCode</code>' property.
    */
   public String getMoodCode();

   /**
    * Returns the '<code>ID</code>' property.
    * 
    * <code>ID</code> property is the unique ID.
    * 
    * @return the '<code>ID</code>' property.
    */
   public String getID();

   /**
    * Returns the '<code>code</code>' property.
    * 
    * The '<code>code</code>' property stores 
    * Act colded value.
    * 
    * @return the '<code>code</code>' property.
    */
   public String getCode();

   /**
    * Returns the '<code>negationIndicator</code>' property.
    * 
    * <code>negationIndicator</code> property determines
    * if the Act is to be interpreted in the negative.
    * 
    * @return the '<code>negationIndicator</code>' property.
    */
   public String getNegationIndicator();

   /**
    * Returns the '<code>derivationExpression</code>' property.
    * 
    * <code>derivationExpression</code> property documents 
    * a formula that was used to derive the value of an observation 
    * from one or more other observations.
    * 
    * @return the '<code>derivationExpression</code>' property.
    */
   public String getDerivatioExpression();

   /**
    * Returns the '<code>title</code>' property.
    * 
    * <code>title</code> property is a name or title 
    * of the Act.
    * 
    * @return the '<code>title</code>' property.
    */
   public String getTitle(); 

   /**
    * Returns the '<code>text</code>' property.
    * 
    * <code>text</code> property is plain language text or
    * word processing mark-up description of the Act.
    * 
    * @return the '<code>text</code>' property.
    */
   public String getText(); 

   /**
    * Returns the '<code>statusCode</code>' property.
    * 
    * <code>statusCode</code> property is a codifiable
    * status of the state of the Act with respect to 
    * progression through the standard Act state machine.
    * 
    * @return the '<code>statusCode</code>' property.
    */
   public String getStatusCode(); 

   /**
    * Returns the '<code>effectiveTime</code>' property.
    * 
    * <code>effectiveTime</code> property is an interval
    * during which the intended Act takes effect.
    * The intended Act can be an observation, such as blood
    * pressure, and the effective time would be the time 
    * interval during which the systolic and diastolic
    * pressure measurements were made.
    * 
    * @return the '<code>effectiveTime</code>' property.
    */
   public String getEffectiveTime(); 

   /**
    * Returns the '<code>activityTime</code>' property.
    * 
    * <code>activityTime</code> property typically records
    * the time an event occurred and is provided for
    * interchange among predecessor systems. In HL7 
    * interchanges, this information is recorded in 
    * <code>effectiveTime</code> instead, which then
    * supports both points in time and periods of time
    *. 
    * 
    * @return the '<code>activityTime</code>' property.
    */
   public String getActivityTime(); 

   /**
    * Returns the '<code>availabilityTime</code>' property.
    * 
    * <code>availabilityTime</code> property conveys
    * the point in time at which the observation becomes
    * available. This is useful for tracking and auditing,
    * to distinguish observation time and the time when the
    * observation was released to users for review. For
    * example, glucose was measured on 4/12 11:00am but 
    * the results released to the physician at 1:05pm. 
    * 
    * @return the '<code>availabilityTime</code>' property.
    */
   public String getAvailabilityTime(); 

   /**
    * Returns the '<code>priorityCode</code>' property.
    * 
    * <code>priorityCode</code> property is a code
    * specifying the priority of the intended Act.
    * This property is not used for Acts that are 
    * events. The priority is distinct from the urgency
    * which may be requested in the service request within
    * the original order.<br\>
    * It sets the priority of this Act, and then it is
    * taken as a basis for prioritization by receiving agents.
    * Examples of priority codes are: Callback, Contact,
    * Emergency, Elective, Asap, Routine, Stat, Urgent.
    * 
    * @return the '<code>priorityCode</code>' property.
    */
   public String getPriorityCode(); 

   /**
    * Returns the '<code>confidentialityCode</code>' property.
    * 
    * <code>confidentialityCode</code> property is a code
    * for the entire Act overriding the confidentiality
    * housekeeping code of any subordinate or superordinate
    * entities. The confidentiality of an Act may be 
    * different than that of the RIM Act superstructure if
    * the observation must be generalized or abstracted such
    * that it lacks a level of detail (about some identifiable
    * entity) seen in related Acts or entities. 
    * 
    * @return the '<code>confidentialityCode</code>' property.
    */
   public String getConfidentialityCode(); 

   /**
    * Returns the '<code>repeatNumber</code>' property.
    * 
    * 
    * <code>repeatNumber</code> property is a sequence
    * number indicating the sequential position of the
    * Act in a linear series of Acts.
    * 
    * @return the '<code>repeatNumber</code>' property.
    */
   public String getRepeatNumber(); 

   /**
    * Returns the '<code>interruptibleIndicator</code>'
    *  property.
    * 
    * <code>interruptibleIndicator</code> property controls
    * the applicability of interrupting an ongoing action
    * to apply the InterruptionRate. For many products, 
    * administration of the drug needs to be done in the
    * same fashion as its production (including initiation 
    * and finish). For other products, it is okay to let go
    * of the administration, e.g., if user pauses or stops 
    * infusion. 
    * 
    * @return the '<code>interruptibleIndicator</code>' 
    * property.
    */
   public String getInterruptibleIndicator(); 

   /**
    * Returns the '<code>levelCode</code>' property.
    * 
    * <code>levelCode</code> property is a code to distinguish
    * the relative levels of the Act instances in classification
    * of Acts having the same classCode, typically in part
    * whole situations. It distinguishes a document Act 
    * representing a section (I) from an Act representing the
    * section header (H) or other parts like Common Document
    * Architecture (CDA) sub-levels, such as paragraphs (P),
    * table rows (R) and rules (L). 
    * 
    * @return the '<code>levelCode</code>' property.
    */
   public String getLevelCode(); 

   /**
    * Returns the '<code>independentIndicator</code>' property.
    * 
    * <code>independentIndicator</code> property distinguishes
    * classes of Acts representing independent from those
    * representing dependent portions of the information.
    * In document architectures, a separate independent
    * component may be picked up and used in a different
    * context without the other components. For instance,
    * a list of current medications is independent within
    * the CDA, while a headline item is always displayed
    * within the context of the document (as well as perhaps
    * in a pop-up window). 
    * 
    * @return the '<code>independentIndicator</code>' property.
    */
   public String getIndependentIndicator(); 

   /**
    * Returns the '<code>uncertaintyCode</code>' property.
    * 
    * <code>uncertaintyCode</code> property expresses an 
    * estimate of the probability that the Act and its 
    * property values are correct. These alternative 
    * encodings capture degrees of uncertainty or state 
    * of knowledge. The alternative values can authentically
    * express being uncertain as an inherent part of knowing,
    * in contrast to being uncertain due to error or loss
    * of information. 
    * 
    * @return the '<code>uncertaintyCode</code>' property.
    */
   public String getUncertaintyCode(); 

   /**
    * Returns the '<code>reasonCode</code>' property.
    * 
    * <code>reasonCode</code> property is a code specifying
    * the reason or justification for the Act. Examples
    * of reason are: Risk, ben, patreq, specobs,
    * trial, prev, privilege.<br\>
    * For substanceAdministration and supply Acts, typical
    * codes may represent an allergy, risk, indication, or
    * other justification for the substance administration 
    * or supply. For most other Acts, reason is given in
    * reason Act/ts, participation/author, or it is a simple
    * observation provided as a text, code, or value.<br\>
    * For example, a KCl level Act may have an Reason Code
    * value "Rx:DigTox" for a patient who took an overdose
    * of digitalis (Justifier code). Another instance of the
    * same observation may be done with "normal screening"
    * (Justifier code) but given no code.
    *  
    * 
    * @return the '<code>reasonCode</code>' property.
    */
   public String getReasonCode(); 

   /**
    * Returns the '<code>languageCode</code>' property.
    * 
    * <code>languageCode</code> property is a code that
    * identifies the human language used to interact with an
    * instance of the entity over the vocabulary interface
    * as defined by ISO 639-2. This attribute must be
    * sufficient to render Act.title, Act.description,
    * Observation.value, PlainDataValue.value, and TEXT
    * values. Language represents a user interaction
    * vocabulary and not a structural vocabulary.
    * Ideally, language should be ISO country code
    * [ISO3166] plus language code [ISO639-2], 
    * e.g., en_US for English in the United States,
    * en_GB for English in Great Britain, de_DE for
    * Germany, de_AT for Austria and de_CH for Switzerland.
    * Implementation makes value of this attribute,
    * the cultural conventions, character sets,
    * controlled vocabularies, etc., available for
    * documentation, andor listed_in delimited ISO 639 form.
    * 
    * @return the '<code>languageCode</code>' property.
    */
   public String getLanguageCode(); 

   /**
    * Returns the Act's state code.
    * 
    * @return the Act's state code.
    */
   public String getActState();

  /**
   * Sets the suffix.
   * 
   * @param sSuffix The suffix to set.
   */
  public void setSuffix(String sSuffix);
  
  /**
   * Sets the '<code>classCode</code>' property.
   * 
   * The '<code>classCode</code>' property identifies
   * the type of Act.
   *  
   * Code values: OBS = observation, 
   * WORK = worklist, LIST = list.
   * 
   * @param sArg Value to set.
   */
  public void setClassCode(String sArg);


  /**
   * Sets the '<code>moodCode</code>' property.
   * 
   * The '<code>moodCode</code>' property identifies
   * the mood-code of the Act.
   *  
   * Code values: DEF = definition, 
   * GOL = goal, RQO = request, EVN = event, 
   * INT = intent
   * 
   * @param sArg Value to set.
   */
  public void setMoodCode(String sArg);
  
  
  /**
   * Sets the '<code>ID</code>' property.
   * 
   * The '<code>ID</code>' property stores 
   * unique ID.
   * 
   * @param sArg Value to set.
   */
  public void setID(String sArg);

  /**
   * Sets the '<code>code</code>' property.
   * 
   * <code>code</code> property stores  Act colded value.
   * 
   * @param sArg Value to set.
   */
  public void setCode(String sArg);

  /**
   * Sets the '<code>negationIndicator</code>' property.
   * 
   * <code>negationIndicator</code> property determines
   * if the Act is to be interpreted in the negative.
   * 
   * @param sArg Value to set.
   */
  public void setNegationIndicator(String sArg);

  /**
   * Sets the '<code>derivationExpression</code>' property.
   * 
   * <code>derivationExpression</code> property documents 
   * a formula that was used to derive the value of an observation 
   * from one or more other observations.
   * 
   * @param sArg Value to set.
   */
  public void setDerivatioExpression(String sArg);

  /**
   * Sets the '<code>title</code>' property.
   * 
   * <code>title</code> property is a name or title 
   * of the Act.
   * 
   * @param sArg Value to set.
   */
  public void setTitle(String sArg); 

  /**
   * Sets the '<code>text</code>' property.
   * 
   * <code>text</code> property is plain language text or
   * word processing mark-up description of the Act.
   * 
   * @param sArg Value to set.
   */
  public void setText(String sArg); 

  /**
   * Sets the '<code>statusCode</code>' property.
   * 
   * <code>statusCode</code> property is a codifiable
   * status of the state of the Act with respect to 
   * progression through the standard Act state machine.
   * 
   * @param sArg Value to set.
   */
  public void setStatusCode(String sArg); 

  /**
   * Sets the '<code>effectiveTime</code>' property.
   * 
   * <code>effectiveTime</code> property is an interval
   * during which the intended Act takes effect.
   *  
   * @param sArg Value to set.
   */
  public void setEffectiveTime(String sArg); 

  /**
   * Sets the '<code>activityTime</code>' property.
   * 
   * <code>activityTime</code> property typically records
   * the time an event occurred and is provided for
   * interchange among predecessor systems. 
   * 
   * @param sArg Value to set.
   */
  public void setActivityTime(String sArg); 

  /**
   * Sets the '<code>availabilityTime</code>' property.
   * 
   * <code>availabilityTime</code> property conveys
   * the point in time at which the observation becomes
   * available.  
   * 
   * @param sArg Value to set.
   */
  public void setAvailabilityTime(String sArg); 

  /**
   * Sets the '<code>priorityCode</code>' property.
   * 
   * <code>priorityCode</code> property is a code
   * specifying the priority of the intended Act.
   *  
   * @param sArg Value to set.
   */
  public void setPriorityCode(String sArg); 

  /**
   * Sets the '<code>confidentialityCode</code>' property.
   * 
   * <code>confidentialityCode</code> property is a code
   * for the entire Act overriding the confidentiality
   * housekeeping code of any subordinate or superordinate
   * entities. 
   * 
   * @param sArg Value to set.
   */
  public void setConfidentialityCode(String sArg); 

  /**
   * Sets the '<code>repeatNumber</code>' property.
   * 
   * 
   * <code>repeatNumber</code> property is a sequence
   * number indicating the sequential position of the
   * Act in a linear series of Acts.
   * 
   * @param sArg Value to set.
   */
  public void setRepeatNumber(String sArg); 

  /**
   * Sets the '<code>interruptibleIndicator</code>' property.
   * 
   * <code>interruptibleIndicator</code> property controls
   * the applicability of interrupting an ongoing action
   * to apply the InterruptionRate. For many products, 
   * administration of the drug needs to be done in the
   * same fashion as its production (including initiation 
   * and finish). For other products, it is okay to let go
   * of the administration, e.g., if user pauses or stops 
   * infusion. 
   * 
   * @param sArg Value to set.
   */
  public void setInterruptibleIndicator(String sArg); 

  /**
   * Sets the '<code>levelCode</code>' property.
   * 
   * <code>levelCode</code> property is a code to distinguish
   * the relative levels of the Act instances in classification
   * of Acts having the same classCode, typically in part
   * whole situations. It distinguishes a document Act 
   * representing a section (I) from an Act representing the
   * section header (H) or other parts like Common Document
   * Architecture (CDA) sub-levels, such as paragraphs (P),
   * table rows (R) and rules (L). 
   * 
   * @param sArg Value to set.
   */
  public void setLevelCode(String sArg); 
  
  /**
   * Sets the '<code>independentIndicator</code>' property.
   * 
   * <code>independentIndicator</code> property distinguishes
   * classes of Acts representing independent from those
   * representing dependent portions of the information.
   * In document architectures, a separate independent
   * component may be picked up and used in a different
   * context without the other components.  
   * 
   * @param sArg Value to set.
   */
  public void setIndependentIndicator(String sArg); 

  /**
   * Sets the '<code>uncertaintyCode</code>' property.
   * 
   * <code>uncertaintyCode</code> property expresses an 
   * estimate of the probability that the Act and its 
   * property values are correct. These alternative 
   * encodings capture degrees of uncertainty or state 
   * of knowledge.
   * 
   *<br\> 
   * 
   * @param sArg Value to set.
   */
  public void setUncertaintyCode(String sArg); 

  /**
   * Sets the '<code>reasonCode</code>' property.
   * 
   * <code>reasonCode</code> property is a code specifying
   * the reason or justification for the Act. 
   * 
   * 
   * @param sArg Value to set.
   */
  public void setReasonCode(String sArg); 

  /**
   * Sets the '<code>languageCode</code>' property.
   * 
   * <code>languageCode</code> property is a code that
   * identifies the human language used to interact with an
   * instance of the entity over the vocabulary interface.
   * 
   * @param sArg Value to set.
   */
  public void setLanguageCode(String sArg); 

  /**
   * Sets the Act's state code.
   * 
   * @param sArg Value to set.
   */
  public void setActState(String sArg);
  
}
