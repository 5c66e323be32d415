/*
 * Mutable value object for one stock-plan row: each field has a plain getter and setter, and
 * nothing checks or links values between fields. String fields start as empty strings and counters
 * as 0, so a freshly built object reads as blank rather than null; only modifydate and
 * modifypersonInfo start null.
 */
package com.galnevia.process.wbs.stockplan.vo;

import com.galnevia.web.action.UserInfo;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class StockPlanVO {
	/**
	 * Identifier fields default to 0, which a caller cannot tell apart from a 0 set explicitly
	 * through the setters.
	 */
	int stockid = 0,projectid = 0;
	String stockname = "",type = "",configinfo = "";
	int quantity = 0;
	/**
	 * Free-text fields; setters store whatever is passed, including null, so the empty-string
	 * default holds only until a setter is called.
	 */
	String expectperiod = "",supplier = "",maintain = "",stockcode = "",remark = "";
	int projectver;
	/**
	 * The getter returns the same Date instance that was set, not a copy.
	 */
	java.util.Date modifydate;
	int modifyperson;
	/**
	 * Holds the user object for modifyperson; the two are set separately and nothing keeps them in
	 * agreement.
	 */
	UserInfo modifypersonInfo;
	
	public StockPlanVO(){
		
	}
	
	/**
	 * Prints only the identifier, name, type, configuration and quantity fields, one per line, so
	 * the remaining fields never appear in this output.
	 */
	public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        		.append("stockid",stockid)
        		.append("projectid", projectid)
        		.append("stockname", stockname)
        		.append("type", type)
        		.append("configinfo", configinfo)
        		.append("quantity", quantity)
                .toString();
    }
	
	public String getConfiginfo() {
		return configinfo;
	}
	public void setConfiginfo(String configinfo) {
		this.configinfo = configinfo;
	}
	
	public String getExpectperiod() {
		return expectperiod;
	}

	public void setExpectperiod(String expectperiod) {
		this.expectperiod = expectperiod;
	}

	public String getMaintain() {
		return maintain;
	}

	public void setMaintain(String maintain) {
		this.maintain = maintain;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStockcode() {
		return stockcode;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public int getProjectver() {
		return projectver;
	}
	public void setProjectver(int projectver) {
		this.projectver = projectver;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getStockid() {
		return stockid;
	}
	public void setStockid(int stockid) {
		this.stockid = stockid;
	}
	public String getStockname() {
		return stockname;
	}
	public void setStockname(String stockname) {
		this.stockname = stockname;
	}
	public String getSupplier() {
		return supplier;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public java.util.Date getModifydate() {
		return modifydate;
	}
	public void setModifydate(java.util.Date modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	public UserInfo getModifypersonInfo() {
		return modifypersonInfo;
	}
	public void setModifypersonInfo(UserInfo modifypersonInfo) {
		this.modifypersonInfo = modifypersonInfo;
	}

}
