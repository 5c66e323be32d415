/*
 * Workflow function that makes a project's initial phase (INITPHASE=1) its current phase; here
 * argObjectID is the project id, not a phase id. The flag is cleared on every phase before it is
 * set, in one batch.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

public class StartPhaseFunction  extends AbstractWFFunction {
	
	private List sqlbatch = new ArrayList();
	
	public StartPhaseFunction(){
		
	}

	/**
	 * 将起始阶段设置为当前阶段
	 */
	@Override
	public void exec(DBManager dbm, int argTypeID, int argObjectID,
			List argParam, List argReturn) {
		try
		{
			ArrayList stringv = new ArrayList();
			//取项目阶段中初始阶段的阶段ID
			int firstPhase = dbm.executeQueryInt("select phaseID from pj_phase where projectID="+argObjectID+" and delflag=0 and INITPHASE=1");
			//将所有阶段当前阶段标志置为0
			stringv.add("update pj_phase set currentphase=0 where delflag=0 and projectid="+argObjectID);
			//将起始阶段置为当前阶段
			stringv.add("update pj_phase set currentphase=1 where delflag=0 and phaseid="+firstPhase);		
			// The clear runs before the set, so the initial phase ends up flagged rather than
			// reset.
			dbm.executeBatch(stringv);
		}catch(Exception ex)
		{
		     ex.printStackTrace();
		}	
	}

}
