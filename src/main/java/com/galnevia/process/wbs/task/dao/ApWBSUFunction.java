/*
 * Copies plan start, end, workload and duration into the forecast columns of a project's
 * non-deleted tasks that have neither an actual start nor an actual end date. activityid serves as
 * the projectid. When jhys in cfg_system is 1, phase plans are then recalculated using sc.get(0)
 * parsed as an int. Errors are rethrown as RuntimeException.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作分解结构更新审批通过
 * @logic　更新预测开始、结束、工期、工作量　
 */
public class ApWBSUFunction extends AbstractWFFunction {
	private List sqlbatch=new ArrayList();   

	@Override
	public void exec(DBManager dbm, int usertaskid, int activityid, List sc,
			List output) {
		   try {

		
		    ArrayList alist=new ArrayList();
		    alist.add("update tk_baseinfo set forecaststartdate=planstartdate, forecastenddate=planenddate, forecastworkload=planworkload,"
					+ "forecastduration=planduration where delflag=0 and projectID="
					+ activityid
					+" and actualstartdate is null and actualenddate is null");	
            dbm.executeBatch(alist);
          
			int jhzj= dbm
					.executeQueryInt("select jhys from cfg_system");
			if(jhzj==1){
			PhaseManageDAO phMD = new PhaseManageDAO();
			phMD.updatePhasePlan(dbm, String.valueOf(activityid),
					Integer.parseInt(sc.get(0).toString()));
			}
		   }catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}	

	}
}
