/*
 * Workflow function that records today as the actual end date of the project's current phase. exec
 * resolves the project from the phase id in argObjectID. It does nothing if any current phase
 * appears as a prewbsid for that project in wbs_map. Otherwise it writes the date, and when
 * cfg_system's jhsjld is 1 it also sets forecastenddate. Exceptions are printed and not rethrown,
 * so the calling flow is never interrupted by a failure here.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 将当前阶段设置完成时间（事务完成）
 */
public class SetCurrentPhaseCPFunction extends AbstractWFFunction{
	
	private List sqlbatch = new ArrayList();
	
	public SetCurrentPhaseCPFunction(){
		
	}

	/**
	 * 将当前阶段设置实际完成日期（及预测完成日期）
	 */
	@Override
	public void exec(DBManager dbm, int argTypeID, int argObjectID,
			List argParam, List argReturn) {
		try
		{         
			//计算projectID
			int projectID = dbm.executeQueryInt("select projectID from pj_phase where delflag=0 and phaseid="+argObjectID);
			//判断【currentphase为1】时，在wbs_map表该projectid是否有prewbsid
			String Str1 = "select count(prewbsid) from wbs_map where preprojectid="+projectID+" and prewbsid in (select phaseid from pj_phase where currentphase=1 and delflag=0 and projectID="+projectID+")";
			// Any count of 1 or more means a current phase is mapped to child WBS, so exec returns
			// without writing.
			int childPhaseNum = dbm.executeQueryInt(Str1);
			if (childPhaseNum>=1){  //若存在子WBS，跳出
				return;
			}      
			//若不存在子WBS，则正常操作  
			int jhsj = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
			ArrayList stringv = new ArrayList();
			// Today's date is formatted as a string, then converted by DateUtil into a date
			// expression placed in the SQL text.
			String ckdate = DateUtil.convertDateToString2(new Date());
			if (jhsj == 1){
			  stringv.add("update pj_phase set acutalenddate="+DateUtil.convertDate(ckdate)+",forecastenddate="+DateUtil.convertDate(ckdate)+" where currentphase=1 and delflag=0 and projectID="+projectID);
			}
			else{
				stringv.add("update pj_phase set acutalenddate="+DateUtil.convertDate(ckdate)+" where currentphase=1 and delflag=0 and projectID="+projectID);	
			}
			dbm.executeBatch(stringv);
		
		}catch(Exception ex)
			{
				// Failures are only printed; the dates stay unchanged and the caller gets no
				// signal.
				ex.printStackTrace();
			}
		
	}
}
