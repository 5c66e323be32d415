/*
 * Pairs a code with a version string and adds an equality test on the version alone.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationVersionVO {

	private String code = "";
	private String version = "";

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * 版本号相同时返回1，否则返回0。
	 */
	public int compareTo(VocationVersionVO other) {
		// A null argument, or a null version on either side, returns 0, which is the same result
		// as a mismatch.
		if (other == null || version == null || other.getVersion() == null) {
			return 0;
		}
		// Trimming makes " 2.1 " equal "2.1". The code field takes no part in the comparison.
		return version.trim().equals(other.getVersion().trim()) ? 1 : 0;
	}
}
