package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.external.message.Message;
import com.garderen.portal.website.admin.external.message.MessageQueue;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class is a concrete implementation of the <code>AdminContext</code>
 * interface.
 * 
 */
public class AdminContextImpl implements AdminContext, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * getAdminContextImplClass runs during class initialisation. classForName turns a missing
	 * class into an Error so this static initialiser needs no checked exception handling.
	 */
	private static final LogWrapper LOG =
		new LogWrapper(getAdminContextImplClass(), "com.garderen.portal.website.admin.internal.control");
	private User user = null;
	private Console console = null;
	
	/**
	 * Both user and ctx are required. When both are null, the message names only "user".
	 */
	protected AdminContextImpl(User user, AuthorizationContext ctx) {
		super();
		if (user != null && ctx != null) {
			this.user = user;
			// The console is created once per context. getLocale relies on it being non-null.
			console = new ConsoleImpl(user, ctx);
		} else {
			throw new IllegalArgumentException(
				new StringBuffer().append("can't create a AdminContextImpl instance with a null ").append(
					user == null ? "user" : "ctx").append(" parameter.").toString());
		} 
	}
	
	/* 
	 * @see AdminContext#getUser() 
	 */
	public User getUser() {
		return user;
	}
	
	/* 
	 * @see AdminContext#getConsole() 
	 */	
	public Console getConsole() {
		return console;
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminContext#queueMessage(com.garderen.portal.website.admin.external.control.AdminRequest, com.garderen.portal.website.admin.external.message.Message)
	 */
	public void queueMessage(AdminRequest request, Message message) {
		if (request != null && message != null) {
			MessageQueue.getInstance().queueMessage(message, request);
		} else {
			throw new IllegalArgumentException(
				new StringBuffer().append("can't queue a ").append(
					request == null ? " message with a null request" : " null message").toString()); 
		}
	}

	/* 
	 * @see AdminContext#getLocale()
	 */
	public Locale getLocale() {
		Locale locale = null;
		
		try {
			// A null or guest user skips the user's own locale and falls back to the console
			// locale.
			if (user != null && !user.isGuestUser()) {
				locale = I18nUtils.getUserLocale(user);
			}	
		} catch (Exception e) {
			LOG.error(
				"AdminContextImpl.getLocale: unable to determine user's preferred locale; defaulting to console locale.",
				e);
		}

		if (locale == null) {
			// If the user doesn't have a preferred locale that we can
			// retrieve, use the Admin Console's locale
			locale = console.getLocale();
		}
		
		return locale;
	}

	/**
	 * This method is equivalent to <code>Class.forName(name)</code>, except that it throws a
	 * <code>NoClassDefFoundError</code> if the class cannot be found.
	 * 
	 * @param name The class name to load.
	 * @return The <code>Class</code> represented by <code>name</code>.
	 */	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} 
	}

	static Class adminContextImplClass;

	static Class getAdminContextImplClass() {
		// The Class is cached lazily without locking. Concurrent first calls load the same class
		// through the same loader, so they store the same Class object.
		return adminContextImplClass == null ? (adminContextImplClass =
			classForName("com.garderen.portal.website.admin.internal.control.AdminContextImpl"))
			: adminContextImplClass;
	}
}
