/*
 * A plain holder for one product cost line of a project. Price, quantity and money are kept as
 * strings, and nothing here computes money from price and quantity.
 */
package com.galnevia.process.wbs.productCost.vo;

public class ProductCostVO {
	private int projectid = 0;
	private int productcostid = 0;
	private String productname = "";
	/**
	 * Price, quantity and money start as "0" rather than null, so a fresh object reads as a zero
	 * line.
	 */
	private String price = "0";
	private String quantity = "0";
	private String money = "0";
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getProductcostid() {
		return productcostid;
	}
	public void setProductcostid(int productcostid) {
		this.productcostid = productcostid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
