/*
 * Reads and writes workflow operation log rows and looks up phase and task details through a
 * DBManager, building each SQL statement as a string. Log queries start in getWFOperationLogs,
 * which turns optional filters into extra AND clauses. getWFOperationLogsAsVector then runs the
 * joined query, and parseHashtable maps each row, keyed by upper-case column names, to a
 * WFOperationInfo. Saving runs the other way: saveOperationInfo assigns an id, fills missing flow,
 * entity, item and step ids from the instance tables, and has operSqlExp build the
 * column-to-literal map for the insert. Methods that query need a DBManager from a constructor,
 * because the no-argument constructor leaves it null.
 */
package com.galnevia.bpm.process.dao;

import com.galnevia.bpm.process.vo.WFOperationInfo;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class ProcessDao {
	private DBManager dbm = null;
	private Integer userId = null;

	public ProcessDao() {
	}

	public ProcessDao(DBManager _dbm) {
		this.dbm = _dbm;
	}

	public ProcessDao(DBManager _dmb2, int _un) {
		this.dbm = _dmb2;
		this.userId = _un;
	}

	/**
	 * Returns null when no pj_phase row matches. Otherwise any absent column falls back to 0
	 * through the MapUtils default, and phaseid is taken from the argument, not from the row.
	 */
	public PhaseVO getPhaseParams(int phaseid) throws Exception {
		PhaseVO phase = null;
		Hashtable<String, Object> rst = dbm
				.executeQueryHashtableLowerCase("select parentphaseid, "
						+ "projectid, phaseorstep, methodtemplateid, parentphaseid "
						+ "from pj_phase where phaseid = " + phaseid);
		if (rst != null && rst.size() > 0) {
			phase = new PhaseVO();
			phase.parentphaseid = MapUtils.getInteger(rst, "parentphaseid",
					Integer.valueOf(0));
			phase.projectid = MapUtils.getInteger(rst, "projectid",
					Integer.valueOf(0));
			phase.phaseid = phaseid;
			phase.phaseorstep = MapUtils.getInteger(rst, "phaseorstep",
					Integer.valueOf(0));
			phase.methodtemplateid = MapUtils.getInteger(rst,
					"methodtemplateid", Integer.valueOf(0));
			phase.parentphaseid = MapUtils.getInteger(rst, "parentphaseid",
					Integer.valueOf(0));
		}
		return phase;

	}

	/**
	 * Returns the projectid column under a lower-case key as read, with no default applied.
	 */
	public Hashtable<String, Object> getWBSParams(int taskid) throws Exception {
		String sqlbufTmp = "select projectid from tk_baseinfo where taskid="
				+ taskid;
		return dbm.executeQueryHashtableLowerCase(sqlbufTmp);
	}

	/**
	 * Each null filter is skipped, so passing all nulls lists every log of the workflow. User,
	 * flow and step names match as substrings, while the operation type must match exactly.
	 */
	public List<WFOperationInfo> getWFOperationLogs(int wfId, String userName,
			String operType, String flowOrStepName, String startTime,
			String endTime) throws Exception {
		List<WFOperationInfo> operationLogs = new ArrayList<WFOperationInfo>();

		StringBuffer sbWheres = new StringBuffer();
		if (userName != null) {
			sbWheres.append(" and u.username like '%" + escapeSql(userName) + "%'");
		}
		if (operType != null) {
			sbWheres.append(" and l.opertype = '" + escapeSql(operType) + "'");
		}
		if (flowOrStepName != null) {
			sbWheres.append(" and (cf.flowname like '%" + escapeSql(flowOrStepName)
					+ "%' or cs.stepname like '%" + escapeSql(flowOrStepName) + "%')");
		}

		// The start time is an inclusive lower bound on opertime.
		if (startTime != null) {
			sbWheres.append(" and l.opertime >= "
					+ DateUtil.convertDate(startTime));
		}

		if (endTime != null) {
			// 结束日使用包容式，即23:59:59
			Calendar calToday = Calendar.getInstance();
			calToday.setTime(DateUtil2.parseDateDayFormat(endTime));
			// Moving forward one day makes the next line an exclusive bound: an end day D becomes
			// opertime < D+1, so entries later on day D still match.
			calToday.add(Calendar.DATE, 1);
			sbWheres.append(" and l.opertime < "
					+ DateUtil.convertDate(calToday.getTime()));
		}

		// Every clause built above begins with " and", so the string can follow the wfid condition
		// directly.
		Vector<Hashtable<String, String>> sqlLogs = getWFOperationLogsAsVector(
				wfId, sbWheres.toString());

		for (Hashtable<String, String> optLog : sqlLogs) {
			operationLogs.add(parseHashtable(optLog));
		}

		return operationLogs;
	}

	/**
	 * sqlWhere is appended verbatim after the wfid test, so it must be empty or start with " and".
	 * The inner joins drop logs whose operator or flow has no matching row. The left joins leave
	 * stepname and startdate absent when no step row matches. Rows come newest first, and id
	 * orders entries that share a time.
	 */
	public Vector<Hashtable<String, String>> getWFOperationLogsAsVector(
			int wfId, String sqlWhere) throws SQLException, Exception {
		String sql = "select l.*, u.username operusername, "
				+ "cf.flowname, cs.stepname,owi.startdate from obj_wf_log l "
				+ "join org_userinfo u on u.userid = l.operuser join cfg_wf_info cf on cf.flowid = l.flowid "
				+ "left join cfg_wfs_info cs on cs.flowid=l.flowid and cs.stepid = l.stepid "
				+ "left join obj_wfs_info owi on owi.wfid=l.wfid and owi.wfstepid=l.wfstepid "
				+ "where l.wfid=" + wfId + sqlWhere
				+ " order by l.opertime desc, l.id desc";

		return dbm.executeQueryVector3(sql);
	}

	public void saveOperationInfo(WFOperationInfo WFOpt, List<String> sqls)
			throws SQLException, Exception {
		UIDGenerator id = new UIDGenerator();
		// set id
		WFOpt.setId(new Long(id.getNewID(dbm, "obj_wf_log")).intValue());

		WFOpt.setDelflag(0);

		// A flow id of 0 or below, or a negative entity or item id, triggers one lookup that
		// overwrites all three from the workflow instance. A zero entity or item id alone does not
		// trigger it.
		if (WFOpt.getFlowid() <= 0 || WFOpt.getEntityid() < 0
				|| WFOpt.getItemid() < 0) {
			Hashtable<String, String> flowinfo = dbm.executeQueryHashtable(
					"select flowid, entityid, itemid from obj_wf_info where wfid="
							+ WFOpt.getWfid());
			WFOpt.setFlowid(Integer.parseInt(flowinfo.get("FLOWID")));
			WFOpt.setEntityid(Integer.parseInt(flowinfo.get("ENTITYID")));
			WFOpt.setItemid(Integer.parseInt(flowinfo.get("ITEMID")));
		}

		// A step id of 0 or below is looked up from the instance step row that matches both wfid
		// and wfstepid.
		if (WFOpt.getStepid() <= 0) {

			int stepid = dbm
					.executeQueryInt("select stepid from obj_wfs_info where wfid="
							+ WFOpt.getWfid()
							+ " and wfstepid="
							+ WFOpt.getWfstepid());
			WFOpt.setStepid(stepid);
		}

		// fvs[0] is used as the column list and fvs[1] as the value list, so both follow the map's
		// insertion order.
		String[] fvs = CommonUtils.SQLUtils.concatFieldForInsert(operSqlExp(WFOpt), null,
				false);

		String sql = "insert into obj_wf_log(" + fvs[0] + ") values(" + fvs[1]
				+ ")";
		// With a list given, the statement is only queued for the caller to run with others; with
		// null it is inserted at once.
		if (sqls != null) {
			sqls.add(sql);
		} else {
			dbm.insert(sql);
		}
	}

	/**
	 * Values are finished SQL literals: text is quoted and escaped here, and numbers go in as they
	 * are. opertime is left out of the insert when it is null, and a null opinion or note becomes
	 * an empty string literal.
	 */
	public Map<String, Object> operSqlExp(WFOperationInfo WFOpt) {
		Map<String, Object> valueMap = new LinkedHashMap<String, Object>();

		valueMap.put("id", WFOpt.getId());
		valueMap.put("entityid", WFOpt.getEntityid());
		valueMap.put("itemid", WFOpt.getItemid());
		valueMap.put("wfid", WFOpt.getWfid());
		valueMap.put("wfstepid", WFOpt.getWfstepid());
		valueMap.put("flowid", WFOpt.getFlowid());
		valueMap.put("stepid", WFOpt.getStepid());
		valueMap.put("opertype", "'" + escapeSql(WFOpt.getOpertype()) + "'");
		valueMap.put("operuser", WFOpt.getOperuser());
		if (WFOpt.getOpertime() != null)
			valueMap.put("opertime", DateUtil.convertDate(WFOpt.getOpertime()));
		valueMap.put("delflag", WFOpt.getDelflag());
		valueMap.put("opiniton", WFOpt.getOpiniton() == null ? "''" : "'" + escapeSql(WFOpt.getOpiniton()) + "'");
		valueMap.put("note", WFOpt.getNote() == null ? "''" : "'" + escapeSql(WFOpt.getNote()) + "'");

		return valueMap;
	}

	/**
	 * Returns null for a null or empty row. Integer fields read without a default give null when
	 * their column is absent. stepname, opinion and note default to empty strings, so a log with
	 * no matching step gets an empty step name.
	 */
	public WFOperationInfo parseHashtable(Hashtable<String, String> v)
			throws ParseException {
		WFOperationInfo optLog = null;

		if (v == null || v.size() == 0) {
			return optLog;
		}

		optLog = new WFOperationInfo();
		optLog.setId(MapUtils.getInteger(v, "ID"));
		optLog.setEntityid(MapUtils.getInteger(v, "ENTITYID"));
		optLog.setItemid(MapUtils.getInteger(v, "ITEMID"));
		optLog.setWfid(MapUtils.getInteger(v, "WFID"));
		optLog.setWfstepid(MapUtils.getInteger(v, "WFSTEPID"));
		optLog.setFlowid(MapUtils.getInteger(v, "FLOWID"));
		optLog.setFlowname(MapUtils.getString(v, "FLOWNAME"));
		optLog.setStepname(MapUtils.getString(v, "STEPNAME", ""));
		optLog.setStepid(MapUtils.getInteger(v, "STEPID"));
		optLog.setOpertype(MapUtils.getString(v, "OPERTYPE"));
		optLog.setOperuser(MapUtils.getInteger(v, "OPERUSER"));
		optLog.setOperusername(MapUtils.getString(v, "OPERUSERNAME"));
		optLog.setOpiniton(MapUtils.getString(v, "OPINITON", ""));
		optLog.setNote(MapUtils.getString(v, "NOTE", ""));
		// A date text that cannot be parsed makes this method throw ParseException, which reaches
		// the caller.
		optLog.setOpertime(DateUtil.convertStringToDate(MapUtils.getString(v,
				"OPERTIME")));
		optLog.setDelflag(MapUtils.getInteger(v, "DELFLAG"));
		optLog.setStartdate(DateUtil.convertStringToDate(MapUtils.getString(v,
				"STARTDATE")));

		return optLog;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
