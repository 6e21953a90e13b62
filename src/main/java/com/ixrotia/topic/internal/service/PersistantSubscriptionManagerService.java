/*
 * Keeps a configured indexed set of subscriber property sets, and parseSubscribers turns each
 * entry into a Subscriber instance registered with the TopicManager singleton under its topic
 * name. setSubscribers must run before parseSubscribers, because with no set nothing is
 * subscribed. createController wraps this service in a PersistantSubscriptionController, and
 * getSubscribers exposes the same set.
 */
package com.ixrotia.topic.internal.service;

import com.ixrotia.services.AbstractControllable;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.internal.TopicManager;
import com.garderen.portal.log.LogWrapper;

public class PersistantSubscriptionManagerService extends AbstractControllable implements PersistantSubscriptionManager
{
	static Class serviceClass;

	/**
	 * The logger's class comes from loadClass on first use and is cached in serviceClass; a
	 * missing class surfaces as NoClassDefFoundError during class initialization.
	 */
	private static final LogWrapper LOG = new LogWrapper((serviceClass == null ? (serviceClass = loadClass("com.ixrotia.topic.internal.service.PersistantSubscriptionManagerService" )) : serviceClass), "com.ixrotia.topic.internal.service");
	
	/**
	 * Stays null until setSubscribers runs, and getSubscribers returns null until then.
	 */
	private IndexedPropertySet subscribers = null;
	
	protected ServiceController createController()
	{
		return new PersistantSubscriptionController( this );
	}
	
	public IndexedPropertySet getSubscribers() {
		return subscribers;
	}

	public void setSubscribers(IndexedPropertySet subscribers) {
		this.subscribers = subscribers;
	}

	
	/**
	 * Subscribes one new instance per property set that has both subscriberClass and topicName.
	 * Null sets and sets missing either key are skipped without logging. Load, instantiation and
	 * access failures are logged and skipped, so one bad entry does not stop the rest.
	 * If setSubscribers supplied no set, nothing is subscribed.
	 */
	public void parseSubscribers()
	{
		if (subscribers == null)
			return;
		// The index is bounded by the length of the full array, so getPropertySet(i) is only asked
		// for indices it holds.
		for (int i = 0; i < subscribers.getPropertySet().length; i++)
		{
			PropertySet subscriberInfo = subscribers.getPropertySet(i);
			if (subscriberInfo != null)
			{
				Property subscriberClassProperty = subscriberInfo.get("subscriberClass");
				Property topicNameProperty = subscriberInfo.get("topicName");
				
				if (subscriberClassProperty != null && topicNameProperty != null)
				{
					// Only a ValueProperty is accepted here; any other Property type throws
					// ClassCastException, which is not caught and stops the remaining entries.
					ValueProperty subscriberClassValue = (ValueProperty)subscriberClassProperty;
					try
					{
						Class subscriberClass = Class.forName( (String)subscriberClassValue.getValue() );
						// Needs an accessible no-argument constructor; otherwise
						// InstantiationException or IllegalAccessException is logged below and the
						// entry is skipped.
						Object o = subscriberClass.newInstance();
						
						if (o instanceof Subscriber)
						{	
							Subscriber s = (Subscriber)o;
							// An entry whose topic value is null is skipped without a log message.
							String topicName = (String)((ValueProperty)topicNameProperty).getValue();						
							if (s != null && topicName != null)
								TopicManager.getInstance().subscribe( topicName, s );
						}
						else LOG.info("[topic.internal.service] PersistantSubscriptionManagerService.parseSubscribers: subscriber class doesn't implement the Subscriber interface" + subscriberClassValue.getValue());
					}
					catch (ClassNotFoundException e) {LOG.error("[topic.internal.service] PersistantSubscriptionManagerService.parseSubscribers: cannot load subscriber " + 
											subscriberClassProperty.getKey(), e);}
					catch (InstantiationException e) {LOG.error("[topic.internal.service] PersistantSubscriptionManagerService.parseSubscribers: cannot load subscriber " + 
											subscriberClassProperty.getKey(), e);}
					catch (IllegalAccessException e){LOG.error("[topic.internal.service] PersistantSubscriptionManagerService.parseSubscribers: cannot load subscriber " + 
												subscriberClassProperty.getKey(), e);}		
				}			
			}
		}
	}
	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can run inside a
	 * static field initializer.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
