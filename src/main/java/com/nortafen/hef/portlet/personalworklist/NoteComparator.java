package com.nortafen.hef.portlet.personalworklist;

import java.util.Comparator;
import java.util.Date;

//This Class will used be to sort the NOTE Descending order of NOTE time.
public class NoteComparator implements Comparator{

		
		/**
		 * Orders notes newest first because the operands are swapped. Both dates must be non-null.
		 * Non-Notes arguments compare as equal.
		 */
		public int compare(Object arg0, Object arg1) {
					
			if (arg0 instanceof Notes && arg1 instanceof Notes)
			{
				Date t0 =  ((Notes)arg0).getNoteDate();
				Date t1 = ((Notes)arg1).getNoteDate();
				return (t1.compareTo(t0));
			}
			else 
				return 0;
		}

}
