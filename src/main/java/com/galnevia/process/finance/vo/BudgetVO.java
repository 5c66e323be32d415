/*
 * Holds one cost entry as plain properties: three string identifiers, a cost type and name, a
 * resource name, a fee rate, and a stage id with its name. It has no behavior, so callers fill it
 * through the setters and read it back through the getters.
 */
package com.galnevia.process.finance.vo;

/**
 * 费用类型、科目与费率
 */
public class BudgetVO {
	private String pid;
	private String fid;
	private String rid;
	private String costtype;
	private String costName;
	private String resourceName;
	/**
	 * This is a boxed Double, so a rate that was never set reads back as null rather than 0.
	 */
	private Double costFeeRate;
	/**
	 * This is a boxed Integer as well, so an unset stage id is null rather than 0.
	 */
	private Integer stageid;
	private String stagename;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getCosttype() {
		return costtype;
	}

	public void setCosttype(String costtype) {
		this.costtype = costtype;
	}

	public String getCostName() {
		return costName;
	}

	public void setCostName(String costName) {
		this.costName = costName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public Double getCostFeeRate() {
		return costFeeRate;
	}

	public void setCostFeeRate(Double costFeeRate) {
		this.costFeeRate = costFeeRate;
	}

	public Integer getStageid() {
		return stageid;
	}

	public void setStageid(Integer stageid) {
		this.stageid = stageid;
	}

	public String getStagename() {
		return stagename;
	}

	public void setStagename(String stagename) {
		this.stagename = stagename;
	}
}
