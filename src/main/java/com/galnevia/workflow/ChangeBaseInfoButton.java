/*
 * Supplies a fixed component id and looks up workflow step information through a VPWFExcutor,
 * opening a DBManager connection for each call and closing it in a finally block.
 */
package com.galnevia.workflow;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChangeBaseInfoButton {
	public ChangeBaseInfoButton() {
	}

	/**
	 * Returns 20501 once newConnection succeeds; if opening the connection throws, the trace is
	 * printed and the method falls through to return 0.
	 */
	public int componentid(){
		

		int componentid=0;
		
		DBManager dbm = new DBManager();
		try {
			dbm.newConnection();
			componentid=20501;
			return componentid;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbm.closeConnection(dbm.conn);
		}
		return componentid;


	}
	
    /**
     * The VPWFExcutor is built on this call's own connection, so it must not be used after the
     * finally block closes it. paramStr2 must parse as an int. Any failure, including a
     * NumberFormatException, is rethrown wrapped in a RuntimeException.
     */
    public List searchWorkFlowStep(String paramStr1, String paramStr2, Vector paramOject) {
        List lstWFStep = new ArrayList();
        DBManager dbm = new DBManager();
        try {
        	dbm.newConnection();
            VPWFExcutor wfEx = new VPWFExcutor(paramStr1,dbm);
            lstWFStep = wfEx.getStepInfo(Integer.parseInt(paramStr2),paramOject);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
        	dbm.closeConnection(dbm.conn);
        }
        return lstWFStep;
    }

}
