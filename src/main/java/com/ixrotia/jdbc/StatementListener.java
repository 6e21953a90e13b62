package com.ixrotia.jdbc;

/**
 * Defines an object that listens to SQL statements.
 * Implementations should not do lengthy or intense
 * operations in the methods required here.
 */
public interface StatementListener {

	/**
	 * Called when a statement for the given SQL is created.
	 */
	public void create(String sql);

	/**
	 * Called when the given SQL is executed.
	 */
	public void execute(String sql);


}
