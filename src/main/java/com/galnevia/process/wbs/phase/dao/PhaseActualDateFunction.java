/*
 * Workflow function that stamps today's date as a phase's actual end, and also as its actual start
 * when objtype is 22 or 23. It first finds the phase's project and does nothing for a phase that
 * has child entries in wbs_map. The jhsjld value from cfg_system decides whether the forecast
 * columns are written too. All updates run as one batch; errors are printed and not rethrown.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhaseActualDateFunction extends AbstractWFFunction{
	private List sqlbatch = new ArrayList();

	@Override
	public void exec(DBManager dbm, int objtype, int objectid, List input,
			List outPut) {
		try{
			int projectid = dbm.executeQueryInt("select projectID from pj_phase where delflag=0 and phaseid="+objectid);
			int childcount = dbm.executeQueryInt("select count(prewbsid) from wbs_map where preprojectid="+projectid+" and prewbsid="+objectid);
			// Only phases without children in wbs_map are stamped.
			if (childcount >=1){
				return;
			}
			int isjh = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
			List sqlbatch = new ArrayList();
			String time = DateUtil.convertDateToString2(new Date());
			// When the flag equals 1, the forecast columns get dates as well as the actual ones.
			if(isjh == 1){
				// For objtype 22 or 23, start and end both become today.
				if(objtype == 22||objtype == 23){
					String ObjectSql = "update pj_phase set actualstartdate="+DateUtil.convertDate(time)+",forecastenddate="+DateUtil.convertDate(time)+",forecastdate="+DateUtil.convertDate(time)+",acutalenddate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
					sqlbatch.add(ObjectSql);
				}else{
					String EndSql = "update pj_phase set acutalenddate="+DateUtil.convertDate(time)+",forecastenddate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
					sqlbatch.add(EndSql);
					// Otherwise the actual start is filled from the planned start, but only where
					// it is still null, so an existing start date is kept.
					String StartSql = "update pj_phase set actualstartdate=planstartdate where delflag=0 and phaseid="+objectid+" and actualstartdate is null ";
					sqlbatch.add(StartSql);
					// Placed after StartSql so that, with the batch run in list order, it copies
					// the start date just filled in.
					String FSql = "update pj_phase set forecastdate=actualstartdate where delflag=0 and phaseid="+objectid;
					sqlbatch.add(FSql);
				}
			}else{
				if(objtype == 22||objtype == 23){
					String ObjectSql = "update pj_phase set actualstartdate="+DateUtil.convertDate(time)+",acutalenddate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
					sqlbatch.add(ObjectSql);
				}else{
					String EndSql = "update pj_phase set acutalenddate="+DateUtil.convertDate(time)+" where delflag=0 and phaseid="+objectid;
					sqlbatch.add(EndSql);
					String StartSql = "update pj_phase set actualstartdate=planstartdate where delflag=0 and phaseid="+objectid+" and actualstartdate is null ";
					sqlbatch.add(StartSql);
				}
			}
			dbm.executeBatch(sqlbatch);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
