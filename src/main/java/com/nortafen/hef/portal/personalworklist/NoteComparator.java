/*
 * Orders Notes newest first by comparing their dates in reverse; any pair that is not two Notes
 * compares as equal.
 */
package com.nortafen.hef.portal.personalworklist;

import java.util.Comparator;
import java.util.Date;

public class NoteComparator implements Comparator {

	public int compare(Object obj1, Object obj2){ 
		if(obj1 instanceof Notes && obj2 instanceof Notes){
			Date noteDate1 = ((Notes)obj1).getNoteDate();
			Date noteDate2 = ((Notes)obj2).getNoteDate();
			
			return noteDate2.compareTo(noteDate1);
		}
		else
			return 0;
		
	}
	
}
