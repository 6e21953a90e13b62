/*
 * Prepares the Send page by saving the user's pending edits, sending the selected charges to file
 * and reloading the charges not yet sent. When the session holds a save flag, initializeSend
 * merges edited notes, review flags and send selections from the session into the session's
 * billing code array. It passes the selected charges to BillingNotesFileSender and writes to the
 * database through BDO_ only when sending succeeds; when sending fails, it saves only the rows
 * marked review. It then reloads the unsent charges, plus missing charges when configured, into
 * the session and the HTML table. getConfirmationMessage turns the send result and an R/S/RS
 * marker into the page message.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.context.users.InternalUserManagerDataManager;
import com.nortafen.hef.context.users.InternalUserManagerUser;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * BillingNotesSendView prepares the data for the Send page
 */
public class BillingNotesSendView extends BillingNotesModule
{
	/**
	 * Constructor
	 */
	public BillingNotesSendView()
	{
		super();	
	}
	
	/**
	 * Constructor with one parameter
	 * @param view BillingNotesViewHelper
	 */
	public BillingNotesSendView(BillingNotesViewHelper view)
	{
		super(view);
	}
	// used by Send page
	public String noteLine = "2";
	public String noteCharWidth = "25";
	/**
	 * Cleared at the start of each initializeSend and reassigned only when a save is processed. It
	 * can end up null, because getConfirmationMessage returns null for combinations it does not
	 * match.
	 */
	public String confirmation_message = "";
	/**
	 * initializeSend saves pending changes, sends the charges marked to send and initializes data for the Send page
	 */
	public void initializeSend()
	{
		try
		{			
			confirmation_message = "";			
			initializeScreenElements(2);
			
			if(viewHelper != null)
			{
				BillingNotesCodes [] bcodes = viewHelper.getBillingCodeListFromSession();
				String saveChange = (String) viewHelper.getSessionValue(viewHelper.SAVE_CHANGE);
				// The flag is removed as soon as it is read, so the save-and-send block runs at
				// most once for each time the flag is set.
				viewHelper.removeSessionValue(viewHelper.SAVE_CHANGE);
				
				String[] sendCharges = null;
				String[] notes = null;
				String[] reviewFlags = null;
				
				ArrayList sList = new ArrayList();
				int sendChargesSize = 0;
				String review_send = "";
				boolean blnSendError = false;
				
				if(saveChange != null && saveChange.equals("Yes"))
				{
					if(bcodes != null)
					{
						// sendCharges holds decimal index strings into bcodes. notes and
						// reviewFlags are read as notes[j] and reviewFlags[j], so they must be at
						// least as long as bcodes.
						sendCharges = (String[]) viewHelper.getSessionValue(viewHelper.SEND_NOTES_INDEX);
						reviewFlags = (String[]) viewHelper.getSessionValue(viewHelper.REVIEW_FLAG_INDEX);
						notes = (String[]) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_TO_SAVE);
						
						int billingChargesSize = bcodes.length;
						
						if(reviewFlags != null)
						{
							String status = null;
							// review_send becomes "R" as soon as any flag equals "review"; later
							// flags are not checked.
							for(int i=0; i<reviewFlags.length; i++)
							{
								status = reviewFlags[i];
								if(status != null && status.equals("review"))
								{
									review_send = "R";
									break;
								}
							}
						}
						
						if(sendCharges != null)
						{	
							sendChargesSize = sendCharges.length;
							if(sendChargesSize > 0)
							{
								// review_send only ever holds literals assigned in this method, so
								// == matches them here. For example, one review flag plus two send
								// indexes gives "RS".
								if(review_send == "R")
									review_send = "RS";
								else
									review_send = "S";
							}
						}
						
						for(int j=0; j<billingChargesSize; ++j)
						{
							if(bcodes[j] != null)
							{
								String oldNotes = bcodes[j].getNote();
								String newNotes = null;
								
								if(notes != null)
								{
									// When a notes array exists, its entry replaces the stored
									// note even if that entry is null.
									newNotes = notes[j];
									bcodes[j].setNote(newNotes);
								}
								
								// Notes count as unchanged when the trimmed texts match ignoring
								// case, so "Follow up " and "follow up" leave changed false. With
								// no old note, the charge is changed only if the new note is
								// non-blank.
								if (oldNotes != null)
								{
									if (newNotes != null)
										newNotes = newNotes.trim();
									
									if (oldNotes.trim().equalsIgnoreCase(newNotes))
										bcodes[j].setChanged(false);
									else
										bcodes[j].setChanged(true);										
								}
								else
								{
									if (newNotes != null && !newNotes.trim().equals(""))
										bcodes[j].setChanged(true);
									else
										bcodes[j].setChanged(false);
								}
								
								boolean foundRecorded = false;
								boolean foundReady2purge = false;
								// Each send entry is parsed as an int. A non-numeric entry throws,
								// and the outer catch ends the whole method. A matching charge is
								// marked recorded and ready to purge and is added to sList once,
								// because of the break.
								if(sendCharges != null && sendChargesSize > 0 && billingChargesSize >= sendChargesSize)
								{
									for(int i=0; i<sendChargesSize; ++i)
									{
										int index = Integer.parseInt(sendCharges[i]);

										if(j == index)
										{
											//Set Billing Codes Status as Record
											bcodes[index].setStatus("recorded"); 
											foundRecorded = true;
											bcodes[index].setReadytopurge("Yes");
											foundReady2purge = true;
											
											// Set BU User Id from the owner's "st1" user mapping
											InternalUserManagerDataManager dm = InternalUserManagerDataManager.getInstance();
											// Every mapping of the owner is scanned, so if several
											// have application "st1", the last one's value becomes
											// the BU user id.
											ArrayList userMap = dm.getUserMapping(null, bcodes[index].getOwner());
											if(userMap != null)
											{
												int mapSize = userMap.size();
												InternalUserManagerUser user;
												for(int mapCount=0; mapCount<mapSize; mapCount++)
												{
													user = (InternalUserManagerUser)userMap.get(mapCount);
													if(user != null)
													{
														String suffix = user.getApplication();
														if(suffix != null && suffix.equals("st1"))
														{
															bcodes[index].setBuUserId(user.getValue());
														}
													}
												}
											}
											
	    									sList.add(bcodes[index]);
	    									break;
	    							    }
	    						    }	                            
	                            }
								
								// Charges not selected for sending lose any purge flag. Their
								// status becomes their review flag, or "none" when the session
								// holds no flags.
								if(!foundReady2purge)
									bcodes[j].setReadytopurge(null);
								
								if(!foundRecorded && reviewFlags != null)
								{
									bcodes[j].setStatus(reviewFlags[j]);
								}
								else if(!foundRecorded && reviewFlags == null)
								{
									bcodes[j].setStatus("none");
								}
								
	                            if(bcodes[j].getReferringDoctor() == null)
	                            {
	                            	bcodes[j].setReferringDoctor("");
	                            }
	                            
	                            // Every non-null charge is stamped with the current user and the
	                            // current formatted date, whether or not it changed.
	                            bcodes[j].setLastUpdateBy(viewHelper.userId);
	                            Date date = new Date();
	                            String dateString = HPPPortletUtils.formatDate(date);
	                            bcodes[j].setLastUpdateDate(dateString);
	                            
	                            if(bcodes[j].getServiceDate() == null)
	                            {
	                            	bcodes[j].setServiceDate(HPPPortletUtils.getCurrentDate());
	                            }
							}
						}
						
						/**
						 * Extract the charges marked to send. If no errors occur then update the billing codes status
						 **/
						if (sList != null && sList.size() > 0) {
							BillingNotesFileSender sender = new BillingNotesFileSender(sList);
							sender.init();
							try {
								int numExacted = sender.extractCharges(viewHelper.userId);
								// extractCharges returning -1, or throwing, sets blnSendError,
								// which later blocks the normal database writes.
								if(numExacted == -1) // if errors during send, don't save to DB
									blnSendError = true;
							} catch (Exception e) {
								e.printStackTrace();
								blnSendError = true;
							}
						}
						
						// The message is built from review_send before the marker is reset.
						confirmation_message = getConfirmationMessage(blnSendError, review_send);
						review_send = "";
						
						/**
						 * If no send errors occurred, then update DB
						 */
						if(!blnSendError)
						{
							// On success, the database is written in three passes over all
							// charges. First, status and notes are updated where needed. Then
							// every charge is recorded, and only after that is every charge passed
							// to setPurgeBillingCode.
							for(int i=0; i< billingChargesSize; ++i)
							{
								if(bcodes[i].getStatus() == null)
								{
									// A null status is turned into "none" so the equals check
									// below can run and the charge skips changeBillingCode.
									bcodes[i].setStatus("none"); 
								}
								
								if(!bcodes[i].getStatus().equals("none"))
								{
									BDO_.changeBillingCode(bcodes[i], true);
								}
								
								if(bcodes[i].isChanged())
								{
									BDO_.updateBCStatusAndNotes(bcodes[i]);
								}	
							}
							
							for(int i=0; i< billingChargesSize; ++i)
							{
								BDO_.recordBillingCode(bcodes[i]);
							}
							
							for(int i=0; i< billingChargesSize; ++i)
							{
								BDO_.setPurgeBillingCode(bcodes[i]);
							}
						}
						else
						{   										
							// On a send error, only charges whose status is "review" are written.
							// The charges marked to send keep their status only in memory.
							for(int i=0; i< billingChargesSize; ++i)
							{											
								if("review".equals(bcodes[i].getStatus()))
								{
									BDO_.updateBCStatusAndNotes(bcodes[i]);
								}	
							}
						}
						blnSendError = false;
					} 
				}
				
				// Retrieve unsent billing codes from DB
				ArrayList bcList = new ArrayList();
				// This reload runs on every call, whether or not a save happened. It uses the
				// module's patientName, date type and date range filters.
				bcodes = new BillingNotesCodes[0];
				ArrayList list = null;
				
				BillingNotesConfig config = new BillingNotesConfig();
				config.init();
				
				list = BDO_.getUnSendChargeList(
						viewHelper.listUsers, 
						patientName, 
						defaultDateType,
						startDate,
						endDate,
						config.getInlcudeNoCharge(),
						config.getInlcudeMissingCharges());
				
				if(list != null && list.size()>0)
				{
					bcList.addAll(list);
				}
				
				// Missing charges are appended after the unsent list, so they appear last in the
				// table.
				if(config.getInlcudeMissingCharges())
				{
					list = BDO_.getUnSendMissingChargeList(
							viewHelper.listUsers,
							patientName,
							defaultDateType,
							startDate,
							endDate);
					
					if(list != null && list.size()>0)
					{
						bcList.addAll(list);
					}
				}
				
				if(bcList != null && bcList.size()>0)
				{
					// toArray with the zero-length BillingNotesCodes array returns a new array of
					// the right type sized to bcList.
					bcodes = (BillingNotesCodes[])bcList.toArray(bcodes);
				}
				
				if(bcodes != null && bcodes.length>0)
				{
					viewHelper.setBillingCodeListIntoSession(bcodes);
					prepareHtmlTable(bcodes, 4);
				}
				else
				{
					// With nothing left to show, null is stored in the session, so the next save
					// finds no codes and skips the merge and send.
					viewHelper.setBillingCodeListIntoSession(null);
				}
				
				if(patientName == null)
				{
					patientName = "";
				} 
	        }
		}
		catch(Exception e)
		{
			// Any exception is only printed. The session and confirmation_message keep whatever
			// state they had reached when it was thrown.
			e.printStackTrace();
		}	
	}
	
	/**
	 * getConfirmationMessage returns BillingNotesSendView page confirmation message updated by the method
	 * @param blnSendError boolean value indicating whether the send function of a charge causes any error
	 * @param review_send "R" indicates that there are changes by using Review action; "S" indicates charges marked to send; "RS" indicates both R and S 
	 * @return the confirmation message
	 */
	private String getConfirmationMessage(boolean blnSendError, String review_send)
	{
		// Stays null for combinations not matched below: an error with marker "R" or "", or
		// success with marker "".
		String strConfirmationMessage = null;
		if(blnSendError)
		{
			if(review_send == "S")
			{
				strConfirmationMessage = "An error occurred when attempting to send the selected charges to file. Please contact your system administrator for assistance.";
			}
			else if(review_send == "RS")
			{
				strConfirmationMessage = "Charges flagged as review have been updated and removed from this view. An error occurred when attempting to send the selected charges to file. Please contact your system administrator for assistance.";
			}
		}
		else
		{
			if(review_send == "S")
			{
				strConfirmationMessage = "All charges marked to send have been successfully sent."; 
			}
			else if(review_send == "RS")
			{
				strConfirmationMessage =  "All charges marked to send have been successfully sent. Charges flagged as review have been updated and removed from this view.";
			}
			else if(review_send == "R")
			{
				strConfirmationMessage = "Charges flagged as \u201creview\u201d have been updated and removed from this view.";
			}
		}
		
		return strConfirmationMessage;
	}
}
