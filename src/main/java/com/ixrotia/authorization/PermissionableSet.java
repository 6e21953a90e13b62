/*
 * Holds Permissionable objects in one of two modes: lite mode wraps exactly one non-null
 * Permissionable and refuses every change, while fat mode keeps a java.util.Set that add, remove
 * and their bulk forms change. Every query first asks isInLiteMode, which only checks whether the
 * single-member field is set, and then reads either that field or the backing set. A null backing
 * set is read as empty. The authorizeAny flag travels with the members and, like them, can only be
 * changed in fat mode.
 */
package com.ixrotia.authorization;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class PermissionableSet{

	/**
	 * Non-null only in lite mode; its presence alone decides the mode, and the backing set is then
	 * left null.
	 */
	private Permissionable liteModePermissionable = null;
	private Set permissionables = null; 
	private boolean authorizeAny = false;
	private static final String CRLF =
	    System.getProperty("line.separator");

	public PermissionableSet(){
		permissionables = new java.util.HashSet();
		authorizeAny = false;
	}

	/**
	 * Passing null leaves both fields null, so the result is not in lite mode: it reads as empty,
	 * and add quietly returns false because there is no backing set.
	 */
	public PermissionableSet(Permissionable singlePermissionable){
		liteModePermissionable = singlePermissionable;
		authorizeAny = false;
	}

	/**
	 * Guards every mutator, setAuthorizeAny included, so a lite-mode set stays fixed after
	 * construction.
	 */
	private void ensureModifiable(){
		if(isInLiteMode()){

			throw new IllegalStateException("PermissionableSet cannot be modified in lite mode.");

		}

	}

	/**
	 * Creates a PermissionableSet from a Set object.
	 * All members of the set must be instances
	 * of Permissionable. It is created in fat mode.
	 */
	public PermissionableSet(Set set){

		if(set == null){
			throw new IllegalArgumentException("cannot create a PermissionableSet " + "with a null argument.");

		}
		// Every element is checked before the set is kept, so one non-Permissionable element makes
		// the whole call throw. The caller's set itself becomes the backing store, so its later
		// changes show through here.
		Iterator i = set.iterator();
		Object ob = null;
		while(i.hasNext()){

			ob = i.next();
			if(!(ob instanceof Permissionable)){
				throw new IllegalArgumentException("a PermissionableSet must only " + "contain permissionables. found a " + ob.getClass());

			}
		}
		// finally -- safe!
		permissionables = set;
	}

	public boolean add(Permissionable permissionable){

		ensureModifiable();

		// Null members are refused with false rather than stored.
		if (permissionables != null && permissionable != null) {
			return permissionables.add(permissionable);
		} else {
			return false;
		}
	}

	/**
	 * Adds all elements of the specified PermissionableSet to
	 * this set. Returns true if the specified set contains elements not
	 * found in this set.
	 */
	public boolean addAll(PermissionableSet ps){

		ensureModifiable();

		if(ps == null){
			throw new IllegalArgumentException("no null parameters allowed in " + "addAll(PermissionableSet).");

		}
		// The result comes from comparing sizes, not from each add: with this holding {a} and ps
		// holding {a, b}, size goes from 1 to 2 and the call returns true.
		int before = this.size();
		Iterator iter = ps.iterator();
		while(iter.hasNext()){

			this.add((Permissionable) iter.next());

		}
		int after = this.size();
		return before < after;
	}

	public boolean remove(Permissionable permissionable){

		ensureModifiable();

		if (permissionables != null && permissionable != null) {
			return permissionables.remove(permissionable);
		} else {
			return false;
		}
	}

	/**
	 * Removes all elements of the specified PermissionableSet from
	 * this set. Returns true if this set contains elements contained
	 * by the parameter.
	 */
	public boolean removeAll(PermissionableSet ps){

		ensureModifiable();

		if(ps == null){
			throw new IllegalArgumentException("no null parameters allowed in " + "removeAll(PermissionableSet).");

		}
		// Also decided by size: removing {b, c} from {a, b} takes size from 2 to 1 and returns
		// true, and members of ps absent here are ignored.
		int before = this.size();
		Iterator iter = ps.iterator();
		while(iter.hasNext()){

			this.remove((Permissionable) iter.next());

		}
		int after = this.size();
		return before > after;
	}

	public boolean contains(Permissionable p){

		boolean result = false;
		if (p == null) {
			return false;
		} else if(isInLiteMode()) {
			result = p.equals(liteModePermissionable);
		}else{

			result = permissionables != null && permissionables.contains(p);

		}
		return result;
	}

	public boolean containsPermissionableOfType(String uidType){
		boolean result = false;
		
		if( uidType != null ){
			if( this.isInLiteMode() ){
				result = uidType.equals(liteModePermissionable.getUIDType());
			}
			else{
				Iterator iter = this.iterator();
				// Stops at the first member whose UID type matches.
				while( iter.hasNext() && !result ){
					Permissionable tmp = (Permissionable) iter.next();
					result = uidType.equals(tmp.getUIDType());
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks whether this contains all members of the
	 * specified set.
	 */
	public boolean containsAll(PermissionableSet permissionables){

		boolean result = false;
		if(permissionables == null){
			return result;
		}
		// A lite-mode set has one member, so it contains the other set only when that set has
		// exactly one element equal to it; an empty argument gives false here.
		if(this.isInLiteMode()){
			if(permissionables.size() == 1){
				Permissionable ptmp = (Permissionable) permissionables.iterator().next();
				return (liteModePermissionable.equals(ptmp));
			}else{
				return false;
			}
		}
		// A lite-mode argument has a null backing set, so its single member is looked up directly
		// instead of being passed to Set.containsAll.
		if(permissionables.isInLiteMode()){
			return this.permissionables.contains(permissionables.liteModePermissionable);
		}
		result = this.permissionables.containsAll(permissionables.permissionables);
		return result;
	}

	private class SingleIterator
	implements Iterator {

		/**
		 * Starts false, so the iterator yields the lite-mode member once and then reports no more
		 * elements.
		 */
		private boolean hasBeenGot;      

		public boolean hasNext(){
			return hasBeenGot ? false : true;

		}

		public Object next(){

			if(hasBeenGot){
				throw new NoSuchElementException();

			}
			hasBeenGot = true;
			return liteModePermissionable;

		}

		public void remove(){

			throw new UnsupportedOperationException("PermissionableSet cannot be " + "modified in lite mode.");

		}

	}

	public Iterator iterator(){

		return isInLiteMode() ? (Iterator)new SingleIterator() : permissionables == null ? Collections.EMPTY_SET.iterator() : permissionables.iterator();

	}

	public int size(){

		int result = 0;
		if(isInLiteMode()){
			result = 1;
		}else{
			result = permissionables == null ? 0 : permissionables.size();

		}
		return result;
	}

	public boolean isEmpty(){

		boolean result = false;
		if(isInLiteMode()){
			result = false;
		}else{
			result = permissionables == null ? true : permissionables.isEmpty();

		}
		return result;
	}

	public Set unmodifiableView(){

		Set result = null;
		if(isInLiteMode()){
			// Lite mode has no backing set to wrap, so a new one-element set is built on each
			// call.
			Set tmp = new HashSet();
			tmp.add(liteModePermissionable);
			result = Collections.unmodifiableSet(tmp);
		}else{
			result = permissionables == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(permissionables);

		}
		return result;
	}

	boolean containsAllEndUserPermissionables(){

		if(this.isInLiteMode()){
			return liteModePermissionable.hasEndUserPermissions();
		}else{
			// An empty set counts as not holding all end-user permissionables; the loop stops at
			// the first member without end-user permissions.
			if(permissionables.isEmpty()){
				return false;
			}
			boolean result = true;
			Iterator iter = permissionables.iterator();
			while(result && iter.hasNext()){
				result = ((Permissionable) iter.next()).hasEndUserPermissions();
			}
			return result;
		}
	}

	public void setAuthorizeAny(boolean setting){
		ensureModifiable();
		authorizeAny = setting;
	}

	public boolean getAuthorizeAny(){
		return authorizeAny;
	}

	boolean isSinglyTyped(){
		
		if(this.isInLiteMode()) {
			return true;
		} else {
			// Each member's UID type is compared with the first member's; an empty set gives
			// false, and the loop ends at the first mismatch.
			Iterator it = permissionables.iterator();
			boolean result = it.hasNext();
			if(!result) return false;
			String type = ((UniquelyIdentifiable)it.next()).getUIDType();
			while(it.hasNext() && result) {
				result = ((UniquelyIdentifiable)it.next()).getUIDType().equals(type);
			}
			return result;
		}
		
	}
	
	private boolean isInLiteMode(){
		return liteModePermissionable != null;
	}

	public String toString(){
		if (this.isInLiteMode()) {
			StringBuffer buf = new StringBuffer();
			// Lite mode gives one line with no trailing separator, while fat mode ends every
			// entry, the last included, with the platform line separator.
			buf.append("Permissionable[0] = " + liteModePermissionable.toString());
			return buf.toString();		
		}
		StringBuffer buf = new StringBuffer();
		int count = 0;
		Iterator iter = iterator();
		while(iter.hasNext()){

			buf.append("Permissionable[" + count++ + "] = " + iter.next() + CRLF);

		}
		return buf.toString();
	}

}
