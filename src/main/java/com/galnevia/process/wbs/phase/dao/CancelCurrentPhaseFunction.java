/*
 * Workflow function that clears the current-phase mark: when objtype is 21 it sets currentphase to
 * 0 for the single phase whose id is objectid, otherwise for every non-deleted phase of the
 * project whose id is objectid. Errors are printed and not rethrown.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.List;

public class CancelCurrentPhaseFunction extends AbstractWFFunction {

	private List sqlbatch = new ArrayList();
	
	@Override
	public void exec(DBManager dbm, int objtype, int objectid, List inputList,List outputList) {
		try{
			List sqlbatch = new ArrayList();
			if(objtype == 21){
				String u_pjphase_curphase1 = "update pj_phase set currentphase=0 where delflag=0 and phaseid="+objectid;
				sqlbatch.add(u_pjphase_curphase1);
			}else{
				String u_pjphase_curphase2 = "update pj_phase set currentphase=0 where delflag=0 and projectid="+objectid;
				sqlbatch.add(u_pjphase_curphase2);
			}
			dbm.executeBatch(sqlbatch);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
