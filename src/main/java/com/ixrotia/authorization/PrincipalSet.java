/*
 * Wraps a raw Set limited to Principal elements, with the same add, remove, bulk and query
 * operations as PermissionableSet but no single-element mode. Every accessor tolerates a null
 * backing set, though both constructors leave it non-null. addAll and removeAll work through add
 * and remove one element at a time and report change by comparing sizes before and after.
 */
package com.ixrotia.authorization;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A common class used to bundle together Groups and immediate members.
 * @see com.ixrotia.authorization.Principal
 */
public class PrincipalSet {
       
    /**
     * Backing set; the Set constructor adopts the caller's set by reference rather than copying
     * it.
     */
    private Set principals = null;
    private static final String CRLF = System.getProperty("line.separator");

    public PrincipalSet(){
        principals = new HashSet();
    }

    public PrincipalSet(Set set){
        if (set == null) {
            throw new IllegalArgumentException(
                "cannot create a PrincipalSet with a null argument.");
        }
        // The whole set is walked first, so one non-Principal element makes construction fail with
        // nothing assigned.
        Iterator i = set.iterator();
        Object ob = null;
        while (i.hasNext()){
            ob = i.next();
            if (!(ob instanceof Principal)) {
                throw new IllegalArgumentException(
                    "a PrincipalSet must only contain principals. found a " 
                    + ob.getClass());
            }
        }
        // finally -- safe!
        principals = set;
    }

    public boolean add(Principal p){
        boolean result = false;
        // A null argument returns false; a duplicate returns false through Set.add.
        if (principals != null && p != null){
            result = principals.add(p);
        }
        return result;
    }

    public boolean addAll(PrincipalSet set){
        if (set == null) {
            throw new IllegalArgumentException(
                "no  null arguments allowed in addAll(PrincipalSet)");
        }
        // For example, with this {p,q} and set {q,r} the size goes from 2 to 3, giving true;
        // adding only existing members gives false.
        int before = this.size();
        Iterator iter = set.iterator();
        while (iter.hasNext()){
            this.add((Principal) iter.next());
        }
        int after = this.size();
        return before < after;
    }

    public boolean remove(Principal p){
        boolean result = false;
        if (principals != null && p != null){
            result = principals.remove(p);
        }
        return result;
    }

    public boolean removeAll(PrincipalSet set){
        if (set == null) {
            throw new IllegalArgumentException(
                "no null arguments allowed in removeAll(PrincipalSet)");
        }
        // With this {p,q} and set {q} the size drops from 2 to 1, giving true.
        int before = this.size();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            this.remove((Principal) iter.next());
        }
        int after = this.size();
        return before > after;
    }

    public boolean contains(Principal p){
        boolean result = false;
        if (principals != null && p != null){
                        result = principals.contains(p);
        }
        return result;
    }

    public boolean containsAll(PrincipalSet set){
        boolean result = false;
        // Returns false when either backing set is null, not only when the argument is null.
        if(set != null && set.principals != null &&  principals != null){
            result = principals.containsAll(set.principals);
        }
        return result;
    }

    public Iterator iterator(){
        Iterator result = null;
        // Returns null rather than an empty iterator when there is no backing set.
        if (principals != null) {
            result = principals.iterator();
        }
        return result;
    }
   
    public int size(){
        return (principals == null ? 0 : principals.size());
    }

    public boolean isEmpty(){
        return (principals == null ? true : principals.isEmpty());
    }

    public Set unmodifiableView(){
        // The view is over the backing set, so later adds show through it while writes through it
        // are rejected.
        return (principals == null ? Collections.EMPTY_SET 
                : Collections.unmodifiableSet(principals));
    }

    public String toString(){
        int count = 0;
        StringBuffer buf = new StringBuffer();
        Iterator iter = iterator();
        while (iter.hasNext()) {
            // Each element is written as Principal[n] = value, numbered from 0 and followed by the
            // platform line separator.
            buf.append("Principal[" + count++ + "] = " + iter.next() + CRLF);
        }
        return buf.toString();
    }

}
