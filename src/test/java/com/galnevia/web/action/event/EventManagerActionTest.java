package com.galnevia.web.action.event;

import com.galnevia.WebTestCase;

/**
 * Firing an entity event over HTTP: the event types and listeners come from event_type and
 * event_listener; an event nobody listens to passes.
 */
public class EventManagerActionTest extends WebTestCase {

	public void testFireEvent() throws Exception {
		login();
		assertEquals("{success: true}", get("/event/eventManagerAction.do?method=fireEvent&entityId=5001&instanceId=7&eventName=upload").trim());
		assertEquals("{success: true}", get("/event/eventManagerAction.do?method=fireEvent&entityId=41&eventName=download").trim());
		String r = get("/event/eventManagerAction.do?method=fireEvent&entityId=abc&eventName=upload");
		assertTrue(r, r.startsWith("{success: false") && r.contains("entityId"));
	}
}
