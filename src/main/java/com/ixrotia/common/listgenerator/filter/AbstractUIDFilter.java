package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

/*
 * @todo for developers trialing this, perhaps implement a singleton refernece.
 * Filtering things on UIDs means that you only need to do the negotiation ONCE
 * per object, which, if reused across filters, really pans out.
 */
public abstract class AbstractUIDFilter implements Filter {
	
	  private static final LogWrapper LOG = new LogWrapper(((AbstractUIDFilter.abstractUIDFilterClass == null) 
				 ? (abstractUIDFilterClass = 
				 		loadClass("com.ixrotia.common.listgenerator.filter.AbstractUIDFilter")) 
					 : AbstractUIDFilter.abstractUIDFilterClass), 
					"com.ixrotia.common.listgenerator.filter") ;
			  
	  /**
	   * The shifts give ACCEPT 1 and DECLINE 2. ABSTAIN is 3, matching the codes documented on
	   * acceptByUID0.
	   */
	  protected static final byte ACCEPT = 0x1 << 0;
	  protected static final byte DECLINE = 0x1 << 1;
	  protected static final byte ABSTAIN = 3;
	  
	  /**
	   * Verdicts are cached per UID for the life of this instance and are never revised. A filter
	   * whose answer can change needs a new instance.
	   */
	  private Set acceptedUIDs = new HashSet();
	  private Set abstainedUIDs = new HashSet();
	  private Set declinedUIDs = new HashSet();
	
	public boolean accept(Object obj) {
		byte accepted;
		try{
			// Objects that are not UniquelyIdentifiable fall into the ClassCastException handler
			// and are declined.
			String uid = ((UniquelyIdentifiable) obj).getUID();
			
			if(acceptedUIDs.contains(uid)){
				return true;
			}
			if(declinedUIDs.contains(uid)){
				return false;
			}
			
			//Apps should implement some respectable mechanism of caching
			//internal calls based on UID (impls write specific).
			accepted = ABSTAIN;
			// A UID that acceptByUID already recorded as abstained skips acceptByUID0 and goes
			// straight to accept0.
			if(abstainedUIDs.contains(uid) == false){
				accepted = acceptByUID0(uid); //child filter class overrides.
			}
			
			// After this, the UID sits in the accepted or declined set, so later calls for it
			// never reach acceptByUID0 or accept0 again.
			if(accepted == ABSTAIN){
				if(this.accept0(obj)){
					acceptedUIDs.add(uid);
					accepted = ACCEPT;
				}else{
					declinedUIDs.add(uid);
					accepted = DECLINE;
				}
			}else{
				if(accepted == ACCEPT){
					acceptedUIDs.add(uid);
				}else{
					declinedUIDs.add(uid);
				}
			}
		}catch(ClassCastException cce){
			LOG.debug("[UIDFilter].[accept] Non-UniquelyIdentifiable object provided: " + obj.getClass().getName());
			return false;
		}
		
		return accepted == ACCEPT;
	}
	
	
	public boolean acceptByUID(String uid){
		byte accepted;
		// Unlike accept, this method lets an abstained UID pass, because no object is available to
		// run accept0 on. The UID is remembered as abstained, not accepted.
		if(acceptedUIDs.contains(uid) || abstainedUIDs.contains(uid)){
			return true;
		}
		if(declinedUIDs.contains(uid)){
			return false;
		}
		
		accepted = acceptByUID0(uid);
		
		if(accepted == ACCEPT){
			acceptedUIDs.add(uid);
		}else if(accepted == DECLINE){
			declinedUIDs.add(uid);
		}else{
			abstainedUIDs.add(uid);
		}

		return accepted != DECLINE; //accepted or abstained
	}
	
	/**
	 * Evaluate this filter's acceptance or declining of the object based on the
	 * provided UID.  If this can be confidently negotiated via the UID, do so.  Otherwise
	 * return an ABSTAIN code.
	 * 
	 * @param uid The Universally-unique ID of the rendering object.
	 * @return ACCEPT, DECLINE, or ABSTAIN (1, 2, 3 respectively).
	 * 			In order to reject on the basis of the uid, return DECLINE.
	 * 			In order to accept on the basis of the uid, return ACCEPT.
	 * 			<p>
	 * 			Note that it OK to ABSTAIN - when this is returned,
	 * 			the accept0() method is invoked to own the filter and return
	 * 			a negotiation code.  This is useful if a mixed-filtering can be performed,
	 * 			based on the similarity of acceptance/declining on UID.  Simply return
	 * 			ACCEPT or DECLINE to ensure or deny objects (respectively) and ABSTAIN
	 * 			if this class cannot confidently OWN the filter without more information.
	 */
	protected abstract byte acceptByUID0(String uid);
	
	/**
	 * This method is invoked only if not uid negotiated.
	 * @return true on acceptance, false if declined.
	 */
	protected boolean accept0(Object obj){
		// Accepts by default, so an abstaining subclass that does not override this lets every
		// object through.
		return true;
	}

	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class abstractUIDFilterClass;
    /**
     * Loads a class by name, rethrowing a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) 
    {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
    }
	

}
