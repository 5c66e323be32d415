/*
 * Budget line whose code and name are fixed at construction and have no setters, while cost starts
 * at 0 and is the only value that can change later.
 */
package com.galnevia.process.wbs.project.bean;

/**
 * 项目财务预算科目（编码、名称、金额）
 */
public class FinanceBudget {
	private String code;
	private String name;
	private double cost;

	public FinanceBudget(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
}
