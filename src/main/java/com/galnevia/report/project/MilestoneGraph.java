/*
 * Renders the milestone chart XML for a year and a project list, loading rows from the database
 * only when the list is non-empty.
 */
package com.galnevia.report.project;

import com.galnevia.business.utils.DBManager;

public class MilestoneGraph {
	public String getDistributeGraph(DBManager dbm, int year, String strpjlist) {
		String graph="";
		MGTableData data = new MGTableData();
		data.year = year;
		data.pjlist = strpjlist;		
		if(strpjlist.length()>0){
    		data.getTableData(dbm);  	
		}

		graph = XMLViewer.getXMLStr(data, new MGXMLCreator());

		return graph;
	}
	
}
