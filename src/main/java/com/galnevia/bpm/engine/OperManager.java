/*
 * Brings a workflow's stored steps into line with the engine's definition, and looks up the names
 * and types of step conditions. save turns the flow back into an unpublished draft, then maps the
 * engine's start, finish and ordinary steps to stored step ids, creating any that are missing. It
 * then deletes stored steps the engine no longer lists. The two condition lookups share maps that
 * are loaded once from cfg_wfs_cond.
 */
package com.galnevia.bpm.engine;

import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.bpm.engine.imp.IWorkflow;
import com.galnevia.bpm.engine.imp.WorkflowImpFactory;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OperManager {
	private DBManager dbm;
	/**
	 * Caches keyed by condcode; null means not loaded yet or the last load failed.
	 */
	private Map<String,String> names = null;
	private Map<String,String> types = null;
	
	public OperManager(DBManager dbm) { this.dbm = dbm;}

	/**
	 * The writes run as separate calls, not one transaction: the reset batch, one batch per new
	 * step, then the delete.
	 */
	public void save(int userid, String flowcode) throws Exception {
		FlowMap fm = new FlowMap(dbm);
		
		int flowid = fm.toVPFlow(flowcode);
		
		List<String> sqls = new ArrayList<String>();
				
 		java.util.Date today = getNow();
 		// Clearing flowver and setting status 0 undo publication, so the flow must be published
 		// again after each save.
 		String ns = "update cfg_wf_info set flowver='',status=0,modifyperson=" + userid +  ",modifydate=" + DateUtil.convertDate(today)
		+ " where flowid=" + flowid;
				sqls.add(ns);
				
				ns="update cfg_wf_cond set testflag=0 where flowid=" + flowid;
				sqls.add(ns);
		
 		dbm.executeBatch(sqls);

		StringBuffer nl = new StringBuffer();
		
		IWorkflow workflowimp = WorkflowImpFactory.getWorkflowImp();

		String engstepid = workflowimp.getStartDefStep(flowcode);
		int swsid = fm.toVPFlowStep(flowid, engstepid);	
		
		// If the engine's start step has no mapping, the stored step with stepcode Start is reused
		// and mapped rather than recreated; Finish is handled the same way.
		if (swsid<=0) {
			swsid = dbm.executeQueryInt("select stepid from cfg_wfs_info where flowid=" + flowid + " and stepcode='Start'");
			fm.addFlowStep(flowid, swsid, engstepid);
		}
		
		nl.append(swsid);
		
		engstepid = workflowimp.getFinishDefStep(flowcode);
		swsid = fm.toVPFlowStep(flowid, engstepid);
		
		if (swsid<=0) {
			swsid = dbm.executeQueryInt("select stepid from cfg_wfs_info where flowid=" + flowid + " and stepcode='Finish'");
			fm.addFlowStep(flowid, swsid, engstepid);
		}
				
		nl.append(",").append(swsid);
		
		List steps = workflowimp.getStepList(flowcode);
		for (int i=0;i<steps.size();i++) {
			String step = (String) steps.get(i);
			
			swsid = fm.toVPFlowStep(flowid, step);
			
			if (swsid<=0) {
				// An engine step with no stored counterpart gets a fresh id from the stepcode
				// sequence and a new step row.
				int uid = (int) new UIDGenerator().getNewID(dbm, "stepcode");
				WStepBaseInfo tswi = new WStepBaseInfo(flowid, uid);
				
				tswi.steptype=workflowimp.getStepType(flowcode, step);
				
				newWFStep(tswi, userid, flowid, step);
				
				nl.append(",").append(tswi.stepid);				
			}
			else nl.append(",").append(swsid);
		}
		
		// remove steps that no longer exist in the engine definition
		if (nl.length()>0) {
			// Example: kept ids 12,13,20 give stepid not in (12,13,20).
			String delsql="delete from cfg_wfs_info where flowid=" + flowid + " and stepid not in (" + nl.toString() + ")";
			dbm.delete(delsql);
		}
	
	}
	
	/**
	 * Inserts the step rows and the flow's default form buttons in one batch, and records the
	 * engine-step mapping only after that batch returns.
	 */
	private WStepBaseInfo newWFStep(WStepBaseInfo swsi, int userid,int flowid, String engstepid) throws Exception {
		

		
       	List<String> sqls = new ArrayList<String>();
       	
       	sqls.addAll(swsi.toInsSQL(userid));
       	
    	FromToolsConfigDao ftcd;
		ftcd = new FromToolsConfigDao(dbm);
    	sqls.addAll(ftcd.addDefaultFormButtonsList(flowid + ""));
    	
       	dbm.executeBatch(sqls);
       	
       	FlowMap fm = new FlowMap(dbm);
		fm.addFlowStep(flowid, swsi.stepid, engstepid);
       	
       	return swsi;
	}
	
	/**
	 * Loads both maps on the first call; an unknown condcode returns null.
	 */
	public String getOperString(String key) throws Exception {
		if (names==null || types==null) {
			names = new HashMap<String,String>();
			types = new HashMap<String,String>();
			
			getOper();
		}
		
		return names.get(key);
	}
	
	public String getOperType(String key) throws Exception {
		if (names==null || types==null) {
			names = new HashMap<String,String>();
			types = new HashMap<String,String>();
			
			getOper();
		}
		
		return types.get(key);
	}
	
	private void getOper() throws Exception {
		String sql = "select condname,steptype,condcode,oprmode from cfg_wfs_cond";
		try {
			Vector<Hashtable> vs = (Vector<Hashtable>) dbm.executeQueryVector3(sql);
			for (Hashtable ht : vs) {
				String cc = ht.get("CONDCODE").toString();
				names.put(cc, ht.get("CONDNAME").toString());
				types.put(cc, ht.get("STEPTYPE").toString());
			}
		} catch (Exception e) {
			// Clearing both maps makes the next lookup retry the load instead of using a partly
			// filled map.
			names = null;
			types = null;
			throw e;
		}
	}
	
	private Date getNow() {
		java.util.Date today = null;

		try {
			today = DateUtil.getToday().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return today;
	}
}
