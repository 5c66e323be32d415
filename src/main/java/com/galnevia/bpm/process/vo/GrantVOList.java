/*
 * Groups GrantVO objects by user key and merges the flows and steps of later grants into the first
 * one stored for that user. Every user_flow pair added is recorded for containsFlow.
 */
package com.galnevia.bpm.process.vo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class GrantVOList {
	private Map<String, GrantVO> grant = new HashMap<String, GrantVO>();
	private Vector<String> flowkey = new Vector<String>();

	public void add(GrantVO gp) {
		String key = gp.getKey();
		flowkey.add(gp.getFlowKey());
		// The first object stored for a user is kept and modified in place, and later ones only
		// contribute their flow and step text.
		if (grant.containsKey(key)) {
			GrantVO existGrant = grant.get(key);
			existGrant.addFlow(gp);
			existGrant.addStep(gp);
		} else
			grant.put(key, gp);
	}

	public int size() {
		return grant.size();
	}

	public Iterator<GrantVO> iterator() {
		return grant.values().iterator();
	}

	public boolean containsFlow(String key) {
		// flowkey keeps duplicates, and contains scans the whole list.
		return this.flowkey.contains(key);
	}
}
