/*
 * Holds one finance category: an int id, a name, a description, a modify person id and a modify
 * date, with strings starting empty and ints at 0.
 */
package com.galnevia.process.system.financecategory.vo;

public class FinanceCategoryVO {

	private int categoryId = 0;
	private String description = "";
	/**
	 * The modify date is plain text with no parsing or format check, so any string is kept exactly
	 * as given.
	 */
	private String modifyDate = "";
	private int modifyPerson = 0;
	private String name = "";

	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
