/*
 * Keeps workflow definitions in the database through one shared DBManager. It creates, updates,
 * deletes, lists and publishes flows, and it maintains each flow's steps, step settings (access,
 * actions, users, limits, forms) and connecting lines. Writes build SQL with the value objects'
 * toXxxSQL helpers and run it with executeBatch, update or delete. Reads turn Vector rows of
 * Hashtables into value objects. A flow is created in two calls: newWorkflow allocates a flowid
 * and registers an engine flow in FlowMap, then addWorkflow inserts the rows. Step ids and line
 * ids come from one id sequence and are tied to step codes through FlowMap.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.config.vo.WLineInfo;
import com.galnevia.bpm.config.vo.WStepAccess;
import com.galnevia.bpm.config.vo.WStepAction;
import com.galnevia.bpm.config.vo.WStepActions;
import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.bpm.config.vo.WStepForm;
import com.galnevia.bpm.config.vo.WStepLimit;
import com.galnevia.bpm.config.vo.WStepUser;
import com.galnevia.bpm.config.vo.Workflow;
import com.galnevia.bpm.config.vo.WorkflowInfo;
import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.bpm.engine.imp.IWorkflow;
import com.galnevia.bpm.engine.imp.WorkflowImpFactory;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.dao.PublicDao;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.FlowMapUtils;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.Version;
import com.galnevia.workflow.inf.WorkFlowException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WorkflowManager {

	/**
	 * Every query and update in this class goes through this connection manager. The constructor
	 * stores it without checking it, so a null manager fails at the first call that uses it.
	 */
	private DBManager dbm;

	/**
	 * Replaced by a fresh WorkflowImpFactory instance on each call to newWorkflow, publishWorkflow
	 * or publishTestWorkflow. It is read only inside the call that set it.
	 */
	private IWorkflow iwf = null;

	public WorkflowManager(DBManager dm) {
		this.dbm = dm;
	}

	// flow
	public WorkflowInfo newWorkflow(int entityid) throws Exception {
		// The flowid is taken from the "flowid" sequence before anything is stored, so the FlowMap
		// entry below and the rows that addWorkflow inserts later share this id.
		int flowid = this.getNewFlowID();
		WorkflowInfo info = new WorkflowInfo(entityid);

		info.info.flowid = flowid;

		this.iwf = WorkflowImpFactory.getWorkflowImp();
		String engflow = iwf.newWorkflow();
		// The engine flow is registered right away, but nothing is written for the WorkflowInfo
		// yet. The caller must pass the returned info to addWorkflow to persist it.
		new FlowMap(dbm).addFlow(flowid, engflow);

		return info;
	}

	public int addWorkflow(WorkflowInfo info, int userid) throws Exception {
		// Runs as three separate batches: the flow rows, then the start step, then the end step.
		dbm.executeBatch(info.toInsSQL(userid));

		// The Start (steptype 1) and Finish (steptype 2) steps are written with toInsSepecialSQL,
		// not through addWFStep. As a result they get no default form buttons and no FlowMap
		// step-code entry here.
		WStepBaseInfo baseinfo = this.newWFStep(info.info.flowid);
		baseinfo.steptype = 1;
		baseinfo.stepname = "开始";
		baseinfo.stepcode = "Start";
		dbm.executeBatch(baseinfo.toInsSepecialSQL(userid));

		WStepBaseInfo baseinfoend = this.newWFStep(info.info.flowid);
		baseinfoend.steptype = 2;
		baseinfoend.stepname = "结束";
		baseinfoend.stepcode = "Finish";
		dbm.executeBatch(baseinfoend.toInsSepecialSQL(userid));

		return info.info.flowid;
	}

	public void delWorkflow(int entityid, int flowid) throws Exception {
		// Counts the live (delflag=0) runtime instances of this flow. Deletion is refused before
		// any configuration is touched if even one exists.
		String sumsql = "select count(wfid) from obj_wf_info where entityid="
				+ entityid + " and flowid=" + flowid + " and delflag=0";
		int icount = dbm.executeQueryInt(sumsql);
		if (icount > 0) {
			throw new WorkFlowException("此流程已运行过，不能删除");
		}
		// The flow's configuration is removed before its rows are deleted.
		new WFconfig().deleteflowconfig(flowid, dbm);

		// If no row is found, getWorkflow returns an info whose flowcode is unset, so the else
		// branch deletes by flowid.
		WorkflowInfo info = this.getWorkflow(entityid, flowid);
		if (info.info.flowcode != null && info.info.flowcode.length() > 0
				&& this.hasFlowHis(entityid, info.info.flowcode)) {
			dbm.delete(WorkflowInfo.toDelSQL(entityid, info.info.flowcode));
		} else {
			dbm.delete(WorkflowInfo.toDelSQL(entityid, flowid));
		}
	}

	public void delWorkflowForTest(int entityid, int flowid) throws Exception {
		// Uses the same delete choice as delWorkflow, but without the running-instance check or
		// the WFconfig cleanup.
		WorkflowInfo info = this.getWorkflow(entityid, flowid);
		if (info.info.flowcode != null && info.info.flowcode.length() > 0
				&& this.hasFlowHis(entityid, info.info.flowcode)) {
			dbm.delete(WorkflowInfo.toDelSQL(entityid, info.info.flowcode));
		} else {
			dbm.delete(WorkflowInfo.toDelSQL(entityid, flowid));
		}
	}

	public void uptWorkflow(WorkflowInfo info, int userid) throws Exception {
		// This sets the caller's object to status 0 before the update SQL is built, so the stored
		// flow and the passed object both carry status 0 afterwards.
		info.info.status = 0;

		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WorkflowInfo getWorkflow(int entityid, int flowid) throws Exception {
		String sql = WorkflowInfo.toGetSQL(entityid, flowid);
		Vector v = dbm.executeQueryVector3(sql);
		// With no matching row, the result is a blank info that carries only entityid.
		if (v.size() == 0) {
			return new WorkflowInfo(entityid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);
			WorkflowInfo info = new WorkflowInfo(entityid);
			info.toInfo(ht, entityid, flowid);

			return info;
		}
	}

	public boolean hasFlowHis(int entityid, String flowcode) throws Exception {
		boolean hashis = false;

		String sql = WorkflowInfo.toGetHisSQL(entityid, flowcode);
		Vector v = dbm.executeQueryVector3(sql);
		// A single row is not counted as history. True needs at least two records under the
		// flowcode, for example one in design plus one published.
		if (v.size() > 1) {
			hashis = true;
		}

		return hashis;
	}

	public void stopFlow(int userid, int entityid, int flowid) throws Exception {

		// Applies to every record that shares this flow's flowcode, not just this flowid. Rows
		// with status 2 keep their status.
		String sql = "update cfg_wf_info set status=0"
				+ " where status<>2"
				+ " and flowcode in (select flowcode from cfg_wf_info where flowid="
				+ flowid + ")";

		dbm.update(sql);
	}

	public void startFlow(int userid, int entityid, int flowid)
			throws Exception {
		// Sets status 1 on each record of the same flowcode that has a non-empty flowver. Records
		// never given a version stay as they are.
		String sql = "update cfg_wf_info set status=1"
				+ " where nvl(length(nvl(flowver,'')),0)>0 and flowcode in (select flowcode from cfg_wf_info where flowid="
				+ flowid + ")";

		dbm.update(sql);
	}

	public void publishWorkflow(int userid, int entityid, int flowid)
			throws Exception {

		this.publishWorkflow(userid, entityid, flowid, false);

	}

	public void publishWorkflow(int userid, int entityid, int flowid,
			boolean isCancel) throws Exception {

		// The engine publish runs on the design-time FlowMap model before any version or copy is
		// made.
		FlowMap fm = new FlowMap(dbm);
		this.iwf = WorkflowImpFactory.getWorkflowImp();
		String engflow = iwf.pubWorkflow(fm.toEngFlow(flowid));

		// Ordered by modifydate descending, so the flowver of the most recently modified versioned
		// record of this flowcode is used.
		String sql = "select flowver from cfg_wf_info where nvl(length(nvl(flowver,'')),0)>0 and flowcode=(select flowcode from cfg_wf_info where flowid="
				+ flowid + ") order by modifydate desc";

		String flowver = dbm.executeQueryString(sql);

		Version v = new Version();
		if (flowver == null || flowver.length() == 0) {
			// With no earlier version, the new value is the pair makeNewVersion() "."
			// makeStartVersion().
			flowver = v.makeNewVersion() + "." + v.makeStartVersion();
		} else {
			String[] vers = flowver.split("\\.");
			if (vers.length >= 1) {
				// Only the part before the first dot is advanced, and the part after it is reset.
				// For "3.2", vers[0] is "3", so the result is makeNewVersion("3") followed by
				// ".0".
				String version = v.makeNewVersion(vers[0]);
				flowver = version + ".0";
			}
		}

		List<String> sqls = new ArrayList<String>();
		WorkflowInfo info = new WorkflowInfo();
		// Statements run in this order: the publish update for flowid, then a copy of the flow
		// into newflowid, then copies of its fields and forms. All of them run in one
		// executeBatch.
		sqls.add(info.toPubSQL(userid, entityid, flowid, flowver));

		int newflowid = this.getNewFlowID();
		Workflow flow = new Workflow();
		sqls.addAll(flow.copy(userid, entityid, flowid, newflowid));

		PublicDao pd = new PublicDao(dbm);
		sqls.addAll(pd.copyFiledAndFormSQL(dbm, flowid, newflowid, entityid,
				userid));

		dbm.executeBatch(sqls);

		// 生成运行流程
		FlowMapUtils.cpFlow(flowid, newflowid);
		fm.addPubFlow(flowid, engflow);

		// 是否强行发布
		if (isCancel) {
			WFProductor wfAction = new WFProductor(String.valueOf(userid), dbm);
			wfAction.haltAllFlow(flowid, "新版本发布，强行终止");
		}

	}

	/**
	 * Same sequence as publishWorkflow, but bumps only the minor part and tags the flow's
	 * conditions with testflag=userid.
	 */
	public void publishTestWorkflow(int userid, int entityid, int flowid)
			throws Exception {
		// The engine publish and FlowMap handling are the same as in publishWorkflow. Only the
		// version rule and the testflag update differ.
		FlowMap fm = new FlowMap(dbm);
		this.iwf = WorkflowImpFactory.getWorkflowImp();
		String engflow = iwf.pubWorkflow(fm.toEngFlow(flowid));

		String sql = "select flowver from cfg_wf_info where nvl(length(nvl(flowver,'')),0)>0 and flowcode=(select flowcode from cfg_wf_info where flowid="
				+ flowid + ") order by modifydate desc";
		String flowver = dbm.executeQueryString(sql);

		Version v = new Version();
		if (flowver == null || flowver.length() == 0) {
			// With no earlier version, the start value takes the major part and makeNewVersion()
			// takes the minor part, which is the reverse of publishWorkflow.
			flowver = v.makeStartVersion() + "." + v.makeNewVersion();
		} else {
			String[] vers = flowver.split("\\.");
			// "3.2" becomes "3." followed by makeNewVersion("2"). A value with no dot, such as
			// "3", is passed whole to makeNewVersion.
			if (vers.length >= 2) {
				String ver = v.makeNewVersion(vers[1]);
				flowver = vers[0] + "." + ver;
			} else {
				flowver = v.makeNewVersion(flowver);
			}
		}

		List<String> sqls = new ArrayList<String>();
		WorkflowInfo info = new WorkflowInfo();
		sqls.add(info.toPubSQL(userid, entityid, flowid, flowver));

		sqls.add("update cfg_wf_cond set testflag=" + userid
				+ " where flowid=" + flowid);

		int newflowid = this.getNewFlowID();
		Workflow flow = new Workflow();
		sqls.addAll(flow.copy(userid, entityid, flowid, newflowid));

		PublicDao pd = new PublicDao(dbm);
		sqls.addAll(pd.copyFiledAndFormSQL(dbm, flowid, newflowid, entityid,
				userid));

		dbm.executeBatch(sqls);

		// 生成运行流程
		FlowMapUtils.cpFlow(flowid, newflowid);
		fm.addPubFlow(flowid, engflow);
	}

	public List<WorkflowInfo> getWorkflowList(int entityid) throws Exception {
		List<WorkflowInfo> listInfo = new ArrayList<WorkflowInfo>();

		// Lists every non-deleted record whose status is not 2, which includes all published
		// versions of each flowcode. Each row is then reloaded in full through getWorkflow.
		String sql = "select flowcode, flowid from cfg_wf_info where entityid="
				+ entityid
				+ " and delflag=0 and status!=2"
				+ " order by flowcode, modifydate desc, flowver desc";

		Vector vetor = dbm.executeQueryVector3(sql);
		Iterator iterator = vetor.iterator();

		for (; iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();
			int flowid = Integer.parseInt(row.get("FLOWID").toString());
			WorkflowInfo info = this.getWorkflow(entityid, flowid);

			listInfo.add(info);
		}

		return listInfo;
	}

	public List<WorkflowInfo> getWorkflowList(int entityid, String flowcode)
			throws Exception {
		List<WorkflowInfo> listInfo = new ArrayList<WorkflowInfo>();

		// 查找编制完成的流程
		String sqlDev = "select flowid from cfg_wf_info where entityid="
				+ entityid + " and delflag=0 and status=2"
				+ " and flowcode='" + escapeSql(flowcode)
				+ "'";
		// A null result means there is no design record (status 2). When one exists, it is placed
		// ahead of the published records in the list.
		String flowidstr = dbm.executeQueryString(sqlDev);
		if (flowidstr != null) {
			listInfo.add(this.getWorkflow(entityid, Integer.parseInt(flowidstr)));
		}

		// 查找已发布的所有记录
		String sqlPub = "select flowcode, flowid from cfg_wf_info where entityid="
				+ entityid
				+ " and delflag=0 and status!=2"
				+ " and flowcode='"
				+ escapeSql(flowcode)
				+ "' order by flowcode, modifydate desc, flowver desc";
		Vector vetor = dbm.executeQueryVector3(sqlPub);
		Iterator iterator = vetor.iterator();

		for (; iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();
			int flowid = Integer.parseInt(row.get("FLOWID").toString());
			listInfo.add(this.getWorkflow(entityid, flowid));
		}

		return listInfo;
	}

	public List<WorkflowInfo> getWorkflowSumList(int entityid) throws Exception {
		return this.getWorkflowListBySearch(entityid, null);
	}

	public List<WorkflowInfo> getWorkflowListBySearch(int entityid,
			String search) throws Exception {
		List<WorkflowInfo> listInfo = new ArrayList<WorkflowInfo>();

		StringBuffer sql = new StringBuffer();
		sql.append("select flowcode, flowid from cfg_wf_info where entityid="
				+ entityid + " and delflag=0 and status!=2 ");

		// A null or empty search drops the filter, which is how getWorkflowSumList lists
		// everything. Otherwise the text must appear in flowname or flowcode.
		if (search != null && search.length() > 0) {
			sql.append(" and (flowname like '%").append(escapeSql(search))
					.append("%'");
			sql.append(" or flowcode like '%").append(escapeSql(search)).append("%')");
		}

		sql.append(" order by flowcode, modifydate desc, flowver desc");

		Vector vector = dbm.executeQueryVector3(sql.toString());

		// keep only the first (latest) record of each flowcode
		Vector vflowcode = new Vector();
		for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();
			int flowid = Integer.parseInt(row.get("FLOWID").toString());

			// getWorkflow still runs once per row, including the duplicate rows that are discarded
			// below.
			WorkflowInfo info = this.getWorkflow(entityid, flowid);

			String flowcode = row.get("FLOWCODE").toString();
			if (!vflowcode.contains(flowcode)) {
				vflowcode.add(flowcode);
				listInfo.add(info);
			}
		}

		return listInfo;
	}

	public String getEngWorkflow(int entityid, int flowid) throws Exception {
		int Userid = flowid;
		// A match on status -1 or 2, or an empty flowver, marks the flow as still in design. Its
		// engine model then comes from toEngFlow instead of the published toEngPubFlow.
		String sql = "select count(flowid) from cfg_wf_info where flowid="
				+ Userid + " and (status in (-1,2)"
				+ " or nvl(length(nvl(flowver,'')),0)=0)";

		int num = dbm.executeQueryInt(sql);
		boolean isDev = false;
		if (num > 0) {
			isDev = true;
		}

		FlowMap fm = new FlowMap(dbm);
		if (isDev == true) {
			return fm.toEngFlow(Userid);
		} else {
			return fm.toEngPubFlow(Userid);
		}
	}

	// step
	public List<WStepBaseInfo> getWorkflowStepList(int entityid, int flowid)
			throws Exception {
		List<WStepBaseInfo> listInfo = new ArrayList<WStepBaseInfo>();

		// Each row becomes its own WStepBaseInfo. The row order is the order produced by
		// WStepBaseInfo.toGetAllSQL.
		String sql = WStepBaseInfo.toGetAllSQL(flowid);
		Vector vetor = dbm.executeQueryVector3(sql);
		Iterator iterator = vetor.iterator();

		for (; iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();

			WStepBaseInfo info = new WStepBaseInfo(flowid);
			info.toInfo(row, flowid);
			listInfo.add(info);
		}

		return listInfo;
	}

	public WStepBaseInfo newWFStep(int flowid) throws Exception {
		// Draws from the "stepcode" sequence, the same one addWLine uses for line ids. The
		// returned step is not stored until addWFStep.
		int stepid = this.getNewFlowStepID();

		WStepBaseInfo info = new WStepBaseInfo(flowid, stepid);

		return info;
	}

	public int addWFStep(WStepBaseInfo info, int userid,
			String stepcode) throws Exception {
		List<String> sqls = new ArrayList<String>();

		// The step rows and the default form buttons for the flow run in one batch.
		sqls.addAll(info.toInsSQL(userid));

		// 自动增加默认表单按钮
		FromToolsConfigDao ftc = new FromToolsConfigDao(this.dbm);
		sqls.addAll(ftc.addDefaultFormButtonsList(info.flowid + ""));

		dbm.executeBatch(sqls);

		// add flow step
		FlowMap fm = new FlowMap(dbm);
		// The mapping from step code to step id is stored only after the batch succeeds, which
		// lets getWFStep and getWLine find the step by code.
		fm.addFlowStep(info.flowid, info.stepid, stepcode);

		return info.stepid;
	}

	public void delWFStep(int flowid, int stepid) throws Exception {
		dbm.delete(WStepBaseInfo.toDelSQL(flowid, stepid));
	}

	public void uptWFStep(WStepBaseInfo info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WStepBaseInfo getWFStep(int flowid, int stepid) throws Exception {
		String sql = WStepBaseInfo.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);
		// A missing step yields an info with only flowid set, without the requested stepid.
		if (v.size() == 0) {
			return new WStepBaseInfo(flowid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);
			WStepBaseInfo info = new WStepBaseInfo(flowid);
			info.toInfo(ht, flowid, stepid);

			return info;
		}
	}

	public WStepBaseInfo getWFStep(int flowid, int userid, String stepcode,
                                   int steptype) throws Exception {
		FlowMap fm = new FlowMap(dbm);
		// Creates a step lazily. A non-positive id from FlowMap is treated as no step for this
		// code, so a step of the given type is added, registered, and then read back.
		int stepid = fm.toVPFlowStep(flowid, stepcode);
		// 若没有初始化值
		if (stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(flowid);
			baseinfo.steptype = steptype;
			stepid = this.addWFStep(baseinfo, userid, stepcode);
		}

		return this.getWFStep(flowid, stepid);
	}

	// wfstep-access
	public int addWFStepAccess(WStepAccess info, int userid, String stepcode)
			throws Exception {
		// When stepid is not set, a base step is created and registered under stepcode first. The
		// info is then written with toUptSQL rather than toInsSQL. The action, user, limit and
		// form adders follow the same pattern.
		if (info.stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(info.flowid);
			this.addWFStep(baseinfo, userid, stepcode);

			info.stepid = baseinfo.stepid;
			dbm.executeBatch(info.toUptSQL(userid));
		} else {
			dbm.executeBatch(info.toInsSQL(userid));
		}

		return info.stepid;
	}

	public void delWFStepAccess(int flowid, int stepid) throws Exception {
		dbm.delete(WStepAccess.toDelSQL(flowid, stepid));
	}

	public void uptWFStepAccess(WStepAccess info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WStepAccess getWFStepAccess(int flowid, int stepid)
			throws Exception {
		String sql = WStepAccess.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WStepAccess(flowid, stepid);
		} else {
			WStepAccess info = new WStepAccess(flowid, stepid);
			Iterator iterator = v.iterator();
			// Every row is fed into the same object one by one through toInfo. The user, limit and
			// form getters read only the first row.
			for (; iterator.hasNext();) {
				Hashtable ht = (Hashtable) iterator.next();
				info.toInfo(ht, flowid, stepid);
			}

			return info;
		}
	}

	// wfstep - action
	public int addWFStepAction(WStepActions info, int userid,
			String stepcode) throws Exception {
		if (info.stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(info.flowid);
			this.addWFStep(baseinfo, userid, stepcode);

			info.stepid = baseinfo.stepid;
			dbm.executeBatch(info.toUptSQL(userid));
		} else {
			dbm.executeBatch(info.toInsSQL(userid));
		}

		return info.stepid;
	}

	public void delWFStepAction(int flowid, int stepid) throws Exception {
		dbm.delete(WStepActions.toDelSQL(flowid, stepid));
	}

	public void delWFStepAction(int flowid, int stepid, String actioncode)
			throws Exception {
		dbm.delete(WStepActions.toDelSQL(flowid, stepid, actioncode));
	}

	public void uptWFStepAction(WStepActions info, int userid)
			throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public void uptWFStepAction(WStepActions info, int userid,
			String actioncode) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid, actioncode));
	}

	public WStepActions getWFStepAction(int flowid, int stepid)
			throws Exception {
		String sql = WStepActions.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WStepActions(flowid, stepid);
		} else {
			WStepActions info = new WStepActions(flowid, stepid);
			// As with access, each returned row passes through toInfo on one WStepActions object.
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable ht = (Hashtable) iterator.next();
				info.toInfo(ht, flowid, stepid);
			}

			return info;
		}
	}

	// wfstep -user
	public int addWFStepUser(WStepUser info, int userid, String stepcode)
			throws Exception {
		if (info.stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(info.flowid);
			this.addWFStep(baseinfo, userid, stepcode);

			info.stepid = baseinfo.stepid;
			dbm.executeBatch(info.toUptSQL(userid));
		} else {
			dbm.executeBatch(info.toInsSQL(userid));
		}

		return info.stepid;
	}

	public void delWFStepUser(int flowid, int stepid) throws Exception {
		dbm.delete(WStepUser.toDelSQL(flowid, stepid));
	}

	public void uptWFStepUser(WStepUser info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WStepUser getWFStepUser(int flowid, int stepid) throws Exception {
		String sql = WStepUser.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WStepUser(flowid, stepid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);

			WStepUser info = new WStepUser(flowid, stepid);
			info.toInfo(ht, flowid, stepid);

			return info;
		}
	}

	// set wfstep_limit
	public int addWFStepLimit(WStepLimit info, int userid, String stepcode)
			throws Exception {
		if (info.stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(info.flowid);
			this.addWFStep(baseinfo, userid, stepcode);

			info.stepid = baseinfo.stepid;
			dbm.executeBatch(info.toUptSQL(userid));
		} else {
			dbm.executeBatch(info.toInsSQL(userid));
		}

		return info.stepid;
	}

	public void delWFStepLimit(int flowid, int stepid) throws Exception {
		dbm.delete(WStepLimit.toDelSQL(flowid, stepid));
	}

	public void uptWFStepLimit(WStepLimit info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WStepLimit getWFStepLimit(int flowid, int stepid)
			throws Exception {
		String sql = WStepLimit.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WStepLimit(flowid, stepid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);

			WStepLimit info = new WStepLimit(flowid, stepid);
			info.toInfo(ht, flowid, stepid);

			return info;
		}
	}

	// wfstep-form
	public int addWFStepForm(WStepForm info, int userid, String stepcode)
			throws Exception {
		if (info.stepid <= 0) {
			WStepBaseInfo baseinfo = this.newWFStep(info.flowid);
			this.addWFStep(baseinfo, userid, stepcode);

			info.stepid = baseinfo.stepid;
			dbm.executeBatch(info.toUptSQL(userid));
		} else {
			dbm.executeBatch(info.toInsSQL(userid));
		}

		return info.stepid;
	}

	public void delWFStepForm(int flowid, int stepid) throws Exception {
		dbm.delete(WStepForm.toDelSQL(flowid, stepid));
	}

	public void uptWFStepForm(WStepForm info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WStepForm getWFStepForm(int flowid, int stepid) throws Exception {
		String sql = WStepForm.toGetSQL(flowid, stepid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WStepForm(flowid, stepid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);

			WStepForm info = new WStepForm(flowid, stepid);
			info.toInfo(ht, flowid, stepid);

			return info;
		}
	}

	// get Action Map
	public Map<String, String> getActionMap(int flowid) throws Exception {
		// One entry per condition code. A repeated code keeps the last row's name, and a null code
		// or name throws NullPointerException through toString.
		Map<String, String> srcMap = new HashMap<String, String>();

		String sql = WStepAction.getCondMapSQL(flowid);
		Vector vector = dbm.executeQueryVector3(sql);

		for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();
			srcMap.put(row.get("CONDCODE").toString(), row.get("CONDNAME")
					.toString());
		}

		return srcMap;
	}
	
	// get Func Map
	public Map<String, String> getFuncMap(int flowid) throws Exception {
		Map<String, String> srcMap = new HashMap<String, String>();

		String sql = WStepAction.getFuncMapSQL(flowid);
		Vector vector = dbm.executeQueryVector3(sql);

		for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
			Hashtable row = (Hashtable) iterator.next();
			// Built the same way as getActionMap, using function code and function name columns,
			// so a repeated code keeps the last name.
			srcMap.put(row.get("FUNCCODE").toString(), row.get("FUNCNAME")
					.toString());
		}

		return srcMap;
	}

	// wfstep-line
	public WLineInfo newWLine(int flowid) throws Exception {

		// The id -1 tells addWLine to allocate a real id.
		WLineInfo info = new WLineInfo(flowid, -1);

		return info;
	}

	public int addWLine(WLineInfo info, int userid, String stepcode)
			throws Exception {
		// Line ids are drawn from the same "stepcode" sequence as step ids, and the line is
		// registered in FlowMap like a step. A step and a line therefore never share an id through
		// this class.
		if (info.lineid <= 0) {
			info.lineid = this.getNewFlowStepID();
		}

		dbm.executeBatch(info.toInsSQL(userid));

		// add flow step
		FlowMap fm = new FlowMap(dbm);
		fm.addFlowStep(info.flowid, info.lineid, stepcode);

		return info.lineid;
	}

	public void delWLine(int flowid, int lineid) throws Exception {
		dbm.delete(WLineInfo.toDelSQL(flowid, lineid));
	}

	public void uptWLine(WLineInfo info, int userid) throws Exception {
		dbm.executeBatch(info.toUptSQL(userid));
	}

	public WLineInfo getWLine(int flowid, String stepcode) throws Exception {
		FlowMap fm = new FlowMap(dbm);
		// The line is looked up by its step code. If no row matches, an empty WLineInfo is
		// returned that carries whatever id FlowMap returned.
		int lineid = fm.toVPFlowStep(flowid, stepcode);

		String sql = WLineInfo.toGetSQL(flowid, lineid);
		Vector v = dbm.executeQueryVector3(sql);

		if (v.size() == 0) {
			return new WLineInfo(flowid, lineid);
		} else {
			Hashtable ht = (Hashtable) v.get(0);

			WLineInfo info = new WLineInfo(flowid, lineid);
			info.toInfo(ht, flowid, lineid);

			return info;
		}
	}

	private int getNewFlowID() throws Exception {
		UIDGenerator uig = new UIDGenerator();
		long flowid = uig.getNewID(dbm, "flowid");

		// The long id is narrowed to int. A value above Integer.MAX_VALUE wraps, so 2147483648
		// would become -2147483648.
		return (int) flowid;
	}

	private int getNewFlowStepID() throws Exception {
		UIDGenerator uig = new UIDGenerator();
		// Narrowed the same way as getNewFlowID.
		long stepid = uig.getNewID(dbm, "stepcode");

		return (int) stepid;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s, and a null value is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
