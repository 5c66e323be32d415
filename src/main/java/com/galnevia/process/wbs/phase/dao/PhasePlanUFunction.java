/*
 * Same forecast-to-plan date copy as PhasePlanFunction, but limited to phases with neither
 * actualstartdate nor acutalenddate set, so phases already under way keep their plan dates. When
 * cfg_system.jhys is 1, phases listed as prewbsid in wbs_map for the project are also skipped. Any
 * exception is printed and swallowed, so the workflow caller sees no failure.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

public class PhasePlanUFunction extends AbstractWFFunction{
	private List sqlbatch=new ArrayList();
	public PhasePlanUFunction()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public void exec(DBManager dbManager,int flowID, int projectId,List currActivityDefUnits,List actDefUnits){
	try
	{
		 String dbtype =getDBName();

		 int islock = dbManager.executeQueryInt("select distinct jhys from cfg_system");

		ArrayList sqlbatch = new ArrayList();
		if(islock==1){
			if(dbtype.equalsIgnoreCase("mysql")){
				sqlbatch.add("update pj_phase set planstartdate=forecastdate, planenddate=forecastenddate where delflag=0 and projectID="+projectId+
				         " and not exists(select a.prewbsid from (select * from wbs_map) a where a.preprojectid=pj_phase.projectid and a.prewbsid=pj_phase.phaseid)"+
				         " and actualstartdate is null and acutalenddate is null");
			}else{
				sqlbatch.add("update pj_phase set planstartdate=forecastdate, planenddate=forecastenddate where delflag=0 and projectID="+projectId+
				         " and not exists(select a.prewbsid from wbs_map a where a.preprojectid=pj_phase.projectid and a.prewbsid=pj_phase.phaseid)"+
				         " and actualstartdate is null and acutalenddate is null");
			}
		}else{
			// Without jhys set to 1, only the actual-date condition filters the project's phases.
			sqlbatch.add("update pj_phase set planstartdate=forecastdate, planenddate=forecastenddate where delflag=0 and projectID="+projectId+
						 " and actualstartdate is null and acutalenddate is null");
		}
		
		dbManager.executeBatch(sqlbatch);
	}
	catch(Exception ee)
	{	
		ee.printStackTrace();
	}
	
}
	/**
	 * Falls back to oracle when jdbc.dbtype cannot be read, which selects the non-MySQL statement.
	 */
	private String getDBName() {
		String dbname ="";
		try {
			dbname = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		}
		catch (Exception ex){
			dbname= "oracle";
		}
		return dbname;
	}
}
