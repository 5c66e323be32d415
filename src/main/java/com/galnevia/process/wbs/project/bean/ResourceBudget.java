/*
 * Mutable row of a resource budget keyed by a year held as text, with workload and cost as doubles
 * and percent kept as a string; unset strings read back as null.
 */
package com.galnevia.process.wbs.project.bean;

public class ResourceBudget {
	private String year;
	private double workload;
	private double cost;
	private String percent;


	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public double getWorkload() {
		return workload;
	}

	public void setWorkload(double workload) {
		this.workload = workload;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
