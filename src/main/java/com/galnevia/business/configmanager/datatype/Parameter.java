/*
 * Serializable name, value and int type triple with plain accessors; the class itself gives type
 * no meaning and leaves that to its readers.
 */
package com.galnevia.business.configmanager.datatype;

/**
 * 系统参数：名称、值、类型（0 表示更新时同步到 Environment），由 Castor 读写 systemconfig.xml。
 */
public class Parameter implements java.io.Serializable {

	private String name;

	private String value;

	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
