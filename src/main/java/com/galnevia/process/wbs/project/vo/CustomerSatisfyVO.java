/*
 * Mutable bean for one customer contact tied to a project by projectID, with a getter and setter
 * per field and no logic.
 */
package com.galnevia.process.wbs.project.vo;

public class CustomerSatisfyVO {
	/**
	 * No field has an initializer, so the string fields are null and the ints are 0 until set;
	 * callers that print them must allow for null.
	 */
	private String customerName;
	private int id;
	private String customerType;
	private String duty;
	private String departmentName;
	private int projectID;
	private String email;
	private String phoneNumber;
	/**
	 * itemNumber is text rather than a number, so any leading zeros or separators it was given are
	 * kept.
	 */
	private String itemNumber;


	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
}
