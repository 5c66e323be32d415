/*
 * Workflow function that records today's date as the actual start of phase objectid. Phases with
 * child entries in wbs_map for their project are skipped. When the jhsjld value from cfg_system
 * equals 1, forecastdate gets the same date. Errors are printed and not rethrown.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhaseActualStartFunction extends AbstractWFFunction {
	private List sqlbatch = new ArrayList();

	@Override
	public void exec(DBManager dbm, int objtype, int objectid, List input,
			List outPut) {
		try{
			int projectid = dbm.executeQueryInt("select projectID from pj_phase where delflag=0 and phaseid="+objectid);
			int childcount = dbm.executeQueryInt("select count(prewbsid) from wbs_map where preprojectid="+projectid+" and prewbsid="+objectid);
			// A phase with at least one child row is left unchanged.
			if (childcount >=1){
				return;
			}
			int isjh = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
			List sqlbatch = new ArrayList();
			String time = DateUtil.convertDateToString2(new Date());
			if(isjh == 1){
				String sql = "update pj_phase set actualstartdate="+DateUtil.convertDate(time)+",forecastdate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
				sqlbatch.add(sql);
			}else{
				String sql = "update pj_phase set actualstartdate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
				sqlbatch.add(sql);
			}
			dbm.executeBatch(sqlbatch);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
