/*
 * Carries one chart point as a label, a boxed Float value and a reference string; the value starts
 * null, so unboxing it before it is set throws.
 */
package com.galnevia.process.share.vo;

public class MonitorVO {
	private String nameX; // X轴名称
	private Float value; // 值
	private String ref; // 参考

	public String getNameX() {
		return nameX;
	}

	public void setNameX(String nameX) {
		this.nameX = nameX;
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
