package com.galnevia.linkalm.defect;

public interface IBugInfo {
	/**
	 * 更新缺陷状态
	 * 
	 * @param oid
	 */
	String updateBug(String oid);
}
