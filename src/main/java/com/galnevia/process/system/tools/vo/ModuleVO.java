/*
 * Plain data holder for a module; strings default to empty and the table list starts empty.
 */
package com.galnevia.process.system.tools.vo;

import java.util.ArrayList;

public class ModuleVO {
	public String id = "";
	public String modulename = "";
	public String linkmodule = "";
	public String linkmodulename = "";
	public String description = "";
	public String modulepath = "";
	public ArrayList tablelist = new ArrayList();

}
