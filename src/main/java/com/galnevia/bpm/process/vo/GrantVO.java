/*
 * Collects one user id with comma-joined flow ids and step ids, so several grants for the same
 * user can merge into one object. getKey is the user text used for grouping, and getFlowKey pairs
 * that user with the flow text.
 */
package com.galnevia.bpm.process.vo;

public class GrantVO {
	private StringBuffer user = new StringBuffer();
	private StringBuffer flow = new StringBuffer();
	private StringBuffer step = new StringBuffer();

	public int getUserID() {
		// Parsing succeeds only while the user text is a single id, since after addUser it
		// contains commas and parseInt throws.
		return Integer.parseInt(user.toString());
	}

	public String getFlow() {
		return flow.toString();
	}

	public String getStep() {
		return step.toString();
	}

	public String getKey() {
		return user.toString();
	}

	public String getFlowKey() {
		return (user.toString() + "_" + flow.toString());
	}

	public String getAbsFlowKey() {
		return flow.toString();
	}

	public void setUser(int user) {
		this.user.append(user);
	}

	public void addUser(GrantVO gp) {
		this.user.append(",").append(gp.user);
	}

	public void setFlow(int flow) {
		this.flow.append(flow);
	}

	public void addFlow(GrantVO gp) {
		// Empty sources are skipped so no stray comma is added.
		if (gp.flow.length() > 0)
			this.flow.append(",").append(gp.flow);
	}

	public void setStep(int step) {
		this.step.append(step);
	}

	public void addStep(GrantVO gp) {
		if (gp.step.length() > 0)
			this.step.append(",").append(gp.step);
	}
}
