/*
 * Checks what the trigger-event provider answers for widget types. It covers the category list,
 * the default event, the events of one category, and the order in which each category's events
 * come back.
 */
package com.daltelin.pdt.text.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The events the Add Trigger page offers, read from trigger_events.xml by the provider.
 */
class TriggerEventProviderTest
{
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own provider.
	 */
	private final AppbuilderTriggerEventProvider provider = new AppbuilderTriggerEventProvider();

	@Test
	void buttonOffersItsEventsAndTheSharedCategories()
	{
		assertArrayEquals(new String[] { "Common Events", "Developer Events", "Mouse Events" },
				provider.getEventCategoriesForWidgetType("BUTTON"));
		assertEquals("CHOOSE", provider.getDefaultEventForWidgetType("BUTTON"));
		assertTrue(Arrays.asList(provider.getEventsForCategory("BUTTON", "Common Events")).contains("CHOOSE"));
		// events listed once for all widgets reach each widget type that asks for them
		assertTrue(Arrays.asList(provider.getEventsForCategory("FILL-IN", "Mouse Events")).contains("MOUSE-SELECT-CLICK"));
	}

	@Test
	void developerEventsKeepTheirOrderOtherCategoriesAreSorted()
	{
		String[] developer = provider.getEventsForCategory("FRAME", "Developer Events");
		assertEquals("U1", developer[0]);
		// Developer events are not string-sorted. A string sort would put U10 before U2, so
		// finding U10 at the end shows that their listed order is kept.
		assertEquals("U10", developer[developer.length - 1]);
		String[] common = provider.getEventsForCategory("FRAME", "Common Events");
		// The sort runs on a copy so that the array the provider returned stays as it came and can
		// be compared with its sorted form.
		String[] sorted = common.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, common);
	}
}
