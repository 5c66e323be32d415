/*
 * Workflow function that copies the first output value into the phase status of the current phase:
 * it looks up the project of phase objectid, then updates every non-deleted phase of that project
 * marked currentphase=1.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

public class ChangeCurrentPhaseStatFunction extends AbstractWFFunction {

	private List sqlbatch = new ArrayList();

	@Override
	public void exec(DBManager dbm, int objtype, int objectid, List input,
			List outPut) {
		try{
			List sqlbatch = new ArrayList();
			int projectid = dbm.executeQueryInt("select projectID from pj_phase where delflag=0 and phaseid="+objectid);
			// The output list must hold a string at index 0; it is inserted into the SQL as
			// written.
			String currentphasestat = (String) outPut.get(0);
			String u_pj_phasestat = "update pj_phase set phasestatus="+currentphasestat+" where currentphase=1 and delflag=0 and projectID="+projectid;
			sqlbatch.add(u_pj_phasestat);
			dbm.executeBatch(sqlbatch);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
