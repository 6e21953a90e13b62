/*
 * Diagnoses the persistent subscription configuration by rechecking each subscriber property set
 * of a PersistantSubscriptionManagerService without subscribing anything. The diaglet registers a
 * single diagnostic at construction. That diagnostic's runDiag0 reads the service's subscriber
 * set, loads and instantiates each subscriber class, and reports each failure as a WARNING result,
 * followed by one STATUS result.
 */
package com.ixrotia.topic.internal.service;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.services.AbstractServiceDiaglet;
import com.ixrotia.services.AbstractServiceDiagnostic;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.topic.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class PersistantSubscriptionServiceDiaglet extends AbstractServiceDiaglet
{
	public PersistantSubscriptionServiceDiaglet()
	{
		// The no-argument constructor uses a generic title and otherwise behaves like the titled
		// one.
		this("Generic Persistant Subscription Service Diaglet");
	}

	public PersistantSubscriptionServiceDiaglet(String title)
	{
		super(title);
		// Each diaglet instance gets its own diagnostic, bound back to this diaglet.
		addDiagnostic(new PersistantSubscriptionServiceDiagnostic(this));
	}

	private static class PersistantSubscriptionServiceDiagnostic extends
			AbstractServiceDiagnostic
	{
		public PersistantSubscriptionServiceDiagnostic(
				PersistantSubscriptionServiceDiaglet diaglet)
		{
			super(diaglet, "Persistant Subscription Service Diagnostic", 1);
		}

		/**
		 * Repeats the subscriber parse without subscribing and turns each failure into a WARNING
		 * tagged with its property-set index. obj must be a PersistantSubscriptionManagerService;
		 * with no subscriber set there is nothing to check. Skipped or incomplete sets produce no
		 * result.
		 */
		protected List runDiag0(Object obj)
		{
			List diagResults = new ArrayList(1);
			// Any other argument type throws ClassCastException here.
			PersistantSubscriptionManagerService dss = (PersistantSubscriptionManagerService) obj;
			IndexedPropertySet durableSubscriberSet = dss.getSubscribers();
			// This early return yields an empty list, without the closing STATUS result added
			// below.
			if (durableSubscriberSet == null)
				return diagResults;

			for (int i = 0; i < durableSubscriberSet.getPropertySet().length; i++)
			{
				PropertySet subscriberInfo = durableSubscriberSet.getPropertySet(i);
				if (subscriberInfo != null)
				{
					Property subscriberClassProperty = subscriberInfo.get("subscriberClass");
					Property topicNameProperty = subscriberInfo.get("topicName");

					if (subscriberClassProperty != null && topicNameProperty != null)
					{
						ValueProperty subscriberClassValue = (ValueProperty) subscriberClassProperty;
						try
						{
							Class subscriberClass = Class.forName( (String) subscriberClassValue.getValue());
							// The instance is created only to test it and is then dropped, so each
							// subscriber constructor runs during the diagnostic.
							Object o = subscriberClass.newInstance();

							// A class that does implement Subscriber adds nothing; unlike
							// parseSubscribers, this check does not look at the topic value.
							if (!(o instanceof Subscriber)) // warning
							{
								diagResults
										.add(new DiagnosticResult(
												DiagnosticErrorLevel.WARNING,
												"Subscribers",
												"Subscriber class does not implement the Subscriber interface (propertyset: "
														+ i + ")"));
							}
						}
						catch (ClassNotFoundException e)
						{
							diagResults
									.add(new DiagnosticResult(
											DiagnosticErrorLevel.WARNING,
											"Subscribers",
											"Subscriber class does not exist in classpath (propertyset: "
													+ i + ")"));
						}
						catch (InstantiationException e)
						{
							diagResults
									.add(new DiagnosticResult(
											DiagnosticErrorLevel.WARNING,
											"Subscribers",
											"Subscriber class cant be instantiated (propertyset: "
													+ i + ")"));
						}
						catch (IllegalAccessException e)
						{
							diagResults
									.add(new DiagnosticResult(
											DiagnosticErrorLevel.WARNING,
											"Subscribers",
											"Subscriber class cannot be accessed (propertyset: "
													+ i + ")"));
						}
					}
				}
			}
			// Appended after all warnings, whatever their count; for example, set 1 naming a
			// missing class and set 2 naming a non-Subscriber give two WARNING results for indices
			// 1 and 2, then this STATUS.
			diagResults.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS,
					"Overall status", "Service is working."));

			return diagResults;
		}
	}
}
