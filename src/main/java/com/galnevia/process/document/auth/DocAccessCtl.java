/*
 * Assembles a user's DocAccess for one document from the workflow-step, status and role levels
 * that DocAccessDAO reads.
 */
package com.galnevia.process.document.auth;

import com.galnevia.business.utils.DBManager;

public class DocAccessCtl {
	private DocAccessDAO dao;

	public DocAccessCtl(DBManager dbm) {
		dao = new DocAccessDAO(dbm);
	}

    public DocAccess getDocAccess(int userId, int docId, boolean isInWf, int wfId, int wfStepId) throws Exception{
    	DocAccess docAccess = null;
    	
    	// Inside a workflow only the step's levels count; otherwise role levels are cut by status,
    	// then denied by active steps.
    	if(isInWf){
    		docAccess = dao.getFlowAccess(userId, wfId, wfStepId);
    		docAccess.setCreate(2);
    	}else{
    		DocAccess docFlowAccess = dao.getFlowAccess(docId);
    		DocAccess docStatAccess = dao.getDocStatAccess(docId);
    		docAccess = dao.getDocAccess(userId, docId);
    		docAccess.cut(docStatAccess);
    		docAccess.deny(docFlowAccess);
    	}
    	
    	return docAccess;
    }
    
}
