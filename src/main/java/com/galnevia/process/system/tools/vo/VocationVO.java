/*
 * Builds comma-separated id lists, each seeded with -999.
 */
package com.galnevia.process.system.tools.vo;

public class VocationVO {

	
	public String name = "";
	
	public String idlist = "-999";
	
	public String rptgrouplist = "'-999'";
	
	public String version = "";
	
	
	public void addRptGrp( String rptgrp ){
		
		// Quotes each group: after addRptGrp("A") the list reads '-999','A'.
		rptgrouplist = rptgrouplist.concat(",'").concat(rptgrp).concat("'");
		
	}
	
	public void addEntity( String enid ){
		
		// Unquoted: addEntity("12") gives -999,12.
		idlist = idlist.concat(",").concat(enid);
		
	}
	
	
}
