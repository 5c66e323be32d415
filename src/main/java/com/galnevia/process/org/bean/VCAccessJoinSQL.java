/*
 * Pairs an access-control join SQL fragment with the name of its access field; it only stores and
 * returns the two strings.
 */
package com.galnevia.process.org.bean;

public class VCAccessJoinSQL {
	private String sql; // 权限关联SQL
	private String aclFieldName; // 权限字段名

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getAclFieldName() {
		return aclFieldName;
	}

	public void setAclFieldName(String aclFieldName) {
		this.aclFieldName = aclFieldName;
	}
}
