/*
 * Prepares the purge tab. It picks a post date for the selected user, deletes that date's billing
 * data when a save was confirmed, then loads the purge and recorded patient lists for the date
 * into the HTML table. State comes through the inherited cView and BDO_.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.portal.HPPModuleUtils;

import java.util.ArrayList;

public class BillingCodePurgeView extends BillingCodeModule  {

	
	private String username;
	
	public BillingCodePurgeView() 
	{
			
	}

	public BillingCodePurgeView(BillingCodeModuleViewController view) 
	{		
		super(view);
		
	}

	
	 /**
	  * Does nothing when cView is null. The post date comes from the session, otherwise from the
	  * first date BDO_ returns.
	  */
	 public void initializePurge() {
		      
	      	if (cView != null) 
	      	{

				username = HPPModuleUtils.getUserName(cView.getSession());
				postDate = (String) cView.getSessionAttribute(cView.SELECT_POST_DATE);
				if(postDate == null || postDate.equals(""))
				{
				
					ArrayList dates = BDO_.getPostDates(cView.selectedUser, null,true);
				
					if (dates != null && dates.size() > 0)
				  	{
						postDate = dates.get(0).toString();
					}
				
				}
				
				cView.setAllowedUsers(BDO_.getAllowedDoctorsToView(HPPModuleUtils.getUserName(this.getSession()),null));
				
				
				
				String saveChange = (String) cView.getSessionAttribute(cView.SAVE_CHANGE);
				
				// After a confirmed save, the selected user's data for postDate is removed and
				// postDate moves to the first remaining date. If no dates remain, it keeps the
				// removed date.
				if(saveChange != null && saveChange.equals("Yes") && cView.selectedUser != null && postDate != null)
				{
					removeBillingPatient(cView.selectedUser,postDate);
					ArrayList dates = BDO_.getPostDates(cView.selectedUser, null,true);
				
					if (dates != null && dates.size() > 0)
				  	{
						postDate = dates.get(0).toString();
					}
				
				}
		 
		 
				ArrayList bcList = new ArrayList();
				ArrayList list = new ArrayList();
				// A blank date or "No Post Date" skips both queries, so the table is left
				// unprepared.
				if(postDate != null && !postDate.equals("") && !postDate.equals("No Post Date"))
				{
					list = BDO_.getPatientList(cView.selectedUser, null, postDate ,null,"purge",true);
				}
				if(list != null && list.size()>0)
				{
					bcList.addAll(list);
					
				}
				
				if(postDate != null && !postDate.equals("") && !postDate.equals("No Post Date"))
				{
					list = BDO_.getPatientList(cView.selectedUser, null, postDate ,null,"recorded",false);
				}
				if(list != null && list.size()>0)
				{
					bcList.addAll(list);
				}
				
			
				BillingCodes[] bcodes = new BillingCodes[0];
				if (bcList != null && bcList.size() >0) 
				{
			   		// toArray requires every collected element to be a BillingCodes.
			   		bcodes = (BillingCodes[]) bcList.toArray(bcodes);
				}


				if (bcodes != null && bcodes.length > 0) 
				{
					cView.setRecorded(true);
			  		prepareHtmlTable(bcodes,3);

				}
				
      		
	      	}

		      
		}
	 
	 
	 /**
	  * Ignores a blank date or "No Post Date". Billing codes are deleted before the patient list
	  * for that date, and the method is synchronized on this instance so concurrent calls on it do
	  * not interleave.
	  */
	 public synchronized void removeBillingPatient(String username,String postDate) 
	 {
		
		if(postDate != null && !postDate.equals("") && !postDate.equals("No Post Date"))
		{
		 
			BDO_.deleteBillingCode(username, null, postDate,true);
			BDO_.deletePatientList(username, null, postDate,true,true,false);
			 
		}
		
	 } 
	
}
