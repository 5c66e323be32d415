/*
 * Holds one module's name, count text and body text, as read by License.fromXML.
 */
package com.galnevia.business.license;

/**
 * 模块资源
 *
 */
public class LicenseModuleVO {
	public String moduleName = null;

	public String moduleNum = null;

	public String moduleFunc = null;

}
