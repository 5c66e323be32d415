/*
 * Carries a bean name and a bean type as plain strings, both empty by default, with no validation.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationStrutsFormBeanVO {

	private String beanName = "";
	private String beanType = "";

	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public String getBeanType() {
		return beanType;
	}
	public void setBeanType(String beanType) {
		this.beanType = beanType;
	}
}
