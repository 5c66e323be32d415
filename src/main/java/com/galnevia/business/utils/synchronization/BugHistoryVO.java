/*
 * Plain value holder for one change-history record of a bug. Every string field starts as "" so
 * getters return non-null values unless a setter is given null, and key defaults to 0.
 */
package com.galnevia.business.utils.synchronization;

/**
 * BUG跟踪系统——BUG历史值类
 *
 */
public class BugHistoryVO {
	private int key;
	private String table_name=""; 
	private String column_name=""; 
    /**
     * The change date is kept as text, and no date format is checked or parsed here.
     */
    private String change_date=""; 
    private String changer=""; 
    private String new_value=""; 
    private String bug_from=""; 
    private String projectcode=""; 
	public String getBug_from() {
		return bug_from;
	}
	public void setBug_from(String bug_from) {
		this.bug_from = bug_from;
	}
	public String getChange_date() {
		return change_date;
	}
	public void setChange_date(String change_date) {
		this.change_date = change_date;
	}
	public String getChanger() {
		return changer;
	}
	public void setChanger(String changer) {
		this.changer = changer;
	}
	public String getColumn_name() {
		return column_name;
	}
	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getNew_value() {
		return new_value;
	}
	public void setNew_value(String new_value) {
		this.new_value = new_value;
	}
	public String getProjectcode() {
		return projectcode;
	}
	public void setProjectcode(String projectcode) {
		this.projectcode = projectcode;
	}
	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
    
}
