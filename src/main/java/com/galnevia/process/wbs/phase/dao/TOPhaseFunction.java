/*
 * Workflow function that makes the phase in argObjectID current and clears the flag on the other
 * non-deleted phases of the same project. The project is found through a subquery on that phase's
 * own row. Exceptions are printed and swallowed.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

public class TOPhaseFunction extends AbstractWFFunction {

	private List sqlbatch = new ArrayList();
	
	public TOPhaseFunction(){
		
	}

	/**
	 * 将指定阶段设为当前阶段，同项目其他阶段取消当前阶段标志
	 */
	@Override
	public void exec(DBManager dbm, int argTypeID, int argObjectID,
			List argParam, List argReturn) {
		try
		{
			ArrayList stringv = new ArrayList();
			stringv.add("update pj_phase set currentphase=1 where delflag=0 and phaseid="+argObjectID);
			// Excluding this phase id is what keeps the flag set by the previous statement,
			// whichever order they run in.
			stringv.add("update pj_phase set currentphase=0 where delflag=0 and projectid=(select projectid from pj_phase where delflag=0 and phaseid="+argObjectID+") and phaseid!="+argObjectID);			
			dbm.executeBatch(stringv);
		}catch(Exception ex)
		{
		     ex.printStackTrace();
		}
	}

}
