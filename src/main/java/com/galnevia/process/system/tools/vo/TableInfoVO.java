/*
 * Plain data holder describing one table: string settings default to empty, and the column list
 * and columndefault map start empty.
 */
package com.galnevia.process.system.tools.vo;

import java.util.ArrayList;
import java.util.HashMap;

public class TableInfoVO {
	public String tablename = "";
	public String keyid = "";
	public String importtype = "";
	public String search = "";
	public String description = "";
	public String modulepath = "";
	
	public ArrayList column = new ArrayList();
	public HashMap columndefault = new HashMap();
	
	public String related = "";	
	public String idstr = "";
}
