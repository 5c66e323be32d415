package com.galnevia.process.wbs.phase.bean;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Struts form holding the income rows and workloads of one project phase.
 */
public class PhaseIncomeList extends ActionForm {
	private ArrayList phaseIncomes = new ArrayList(0);
	private long projectId;
	private long phaseType;
	private double resourceWorkload;
	private double phaseWorkLoad;
	private String balance;
	private boolean isReadOnly;

	/**
	 * @return Returns the balance.
	 */
	public String getBalance() {
		// The balance is always computed from the two workloads, and a value passed to setBalance
		// is never returned. The ".##" pattern drops the leading zero and trailing zeros: 12.5 -
		// 10 gives "2.5", 0.25 gives ".25", 3.0 gives "3".
		DecimalFormat nf = new DecimalFormat(".##");
		return nf.format(resourceWorkload - phaseWorkLoad);
	}

	/**
	 * @param balance
	 *            The balance to set.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean getIsReadOnly() {
		// Read-only depends only on phaseType being 3. The value passed to setIsReadOnly is not
		// used here.
		if (phaseType == 3)
			return true;
		else
			return false;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * @return Returns the phaseWorkLoad.
	 */
	public double getPhaseWorkLoad() {
		return phaseWorkLoad;
	}

	/**
	 * @param phaseWorkLoad
	 *            The phaseWorkLoad to set.
	 */
	public void setPhaseWorkLoad(double phaseWorkLoad) {
		this.phaseWorkLoad = phaseWorkLoad;
	}

	/**
	 * @return Returns the ResourceWorkload.
	 */
	public double getResourceWorkload() {
		return resourceWorkload;
	}

	/**
	 * @param ResourceWorkload
	 *            The ResourceWorkload to set.
	 */
	public void setResourceWorkload(double resourceWorkload) {
		this.resourceWorkload = resourceWorkload;
	}

	/**
	 * @return Returns the phaseIncomes.
	 */
	public ArrayList getPhaseIncomes() {
		return phaseIncomes;
	}

	/**
	 * @param phaseIncomes
	 *            The phaseIncomes to set.
	 */
	public void setPhaseIncomes(ArrayList phaseIncomes) {
		this.phaseIncomes = phaseIncomes;
	}

	/**
	 * @return Returns the projectId.
	 */
	public long getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId
	 *            The projectId to set.
	 */
	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return Returns the phaseType.
	 */
	public long getPhaseType() {
		return phaseType;
	}

	/**
	 * @param phaseType
	 *            The phaseType to set.
	 */
	public void setPhaseType(long phaseType) {
		this.phaseType = phaseType;
	}
}
