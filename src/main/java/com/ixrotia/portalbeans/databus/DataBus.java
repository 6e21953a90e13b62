/*
 * Contract for a store of named messages: send, retrieve, clear and list names.
 */
package com.ixrotia.portalbeans.databus;

public interface DataBus {
	public Object retrieveMessage(String name) ;
	public void sendMessage(String name, Object value);
	public Object clearMessage(String name);
	public java.util.Iterator getMessageNames();
}
