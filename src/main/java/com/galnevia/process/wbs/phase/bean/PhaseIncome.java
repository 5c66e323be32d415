/*
 * Mutable bean for one phase with its plan workload, date range and completion figure, each behind
 * a getter and setter that pass values straight through.
 */
package com.galnevia.process.wbs.phase.bean;

public class PhaseIncome {
	private long phaseId;
	/**
	 * Unlike the dates, phaseName, sequenceKey and completePercent have no initializer, so they
	 * read back as null until set.
	 */
	private String phaseName;
	private String sequenceKey;
	private double planWorkload;
	/**
	 * startDate and endDate are public as well as having accessors, so other code can change them
	 * without going through the setters.
	 */
	public String startDate = "";
	public String endDate = "";
	private String completePercent;


	public long getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(long phaseId) {
		this.phaseId = phaseId;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public double getPlanWorkload() {
		return planWorkload;
	}

	public void setPlanWorkload(double planWorkload) {
		this.planWorkload = planWorkload;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCompletePercent() {
		return completePercent;
	}

	public void setCompletePercent(String completePercent) {
		this.completePercent = completePercent;
	}
}
