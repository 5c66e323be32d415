/*
 * Stores and reads task templates in the task_template table. Each method builds SQL text and
 * hands it to DBManager: writes go through executeBatch, reads through its query helpers. Creating
 * a template takes a new id from UIDGenerator and, when asked, copies a source project's tasks and
 * task relations into task_template_info and task_template_relation under that id. Deleting a
 * template clears its row together with its rows in four related tables. Every public method
 * catches its own exceptions, prints and logs them and does not rethrow, so callers learn of
 * failure only through an empty list or a null result on reads.
 */
package com.galnevia.process.wbs.template.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.template.bean.TaskTemplate;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TaskTemplateDAO {

	
	private static ILogger log = LoggerManager.getInstance().create(
			TaskTemplateDAO.class.getName());
	
	/**
	 * Inserts the template and, when the batch succeeds, writes the generated id back into tt so
	 * the caller can read the new projectid.
	 */
	public void newTemplate(DBManager dbm, TaskTemplate tt) {
		try {
			// The one id drawn from the "templateid" key becomes the projectid of the template row
			// and of every copied task and relation row.
			long id = new UIDGenerator().getNewID(dbm, "templateid");
			// Plan dates must be 'yyyy-mm-dd' text, because to_date parses them with that mask.
			String sql1 = "insert into task_template(projectid,name,planstartdate,planenddate,description,stat) values("
					+ id
					+ ","
					+ con2SqlStr(tt.getName())
					+ ",to_date("
					+ con2SqlStr(tt.getPlanstartdate())
					+ ",'yyyy-mm-dd'),to_date("
					+ con2SqlStr(tt.getPlanenddate())
					+ ",'yyyy-mm-dd'),"
					+ con2SqlStr(tt.getDescription()) + "," + tt.getStat()
					+ ")";

			// 从项目copy基本信息到模版副本
			List sqls = new ArrayList();
			// Tasks are copied only when isFromPj is 1 and a non-zero source project is given;
			// otherwise the template starts with no tasks.
			if (tt.getIsFromPj() == 1 && tt.getSourcePjId() != 0) {
				// Copies all columns of the source project's tasks with delflag=0 from tk_baseinfo
				// and swaps in the new id as PROJECTID, while TASKID and PARENTTASKID stay
				// unchanged.
				String sqlinfo = "insert into task_template_info(PROJECTID,TASKID,WBSCODE,TASKNAME,INCHARGEPERSONID,TASKTYPEID,PLANSTARTDATE,PLANENDDATE,ACTUALSTARTDATE,ACTUALENDDATE,FORECASTENDDATE,PARENTTASKID,DESCRIPTION,MODIFYDATE,MODIFYPERSON,DELFLAG,COMPLETEPERCENT,SEQUENCEKEY,FORECASTWORKLOAD,PLANWORKLOAD,ACTUALWORKLOAD,KEYTASK,MSPWBSID,ACCOUNTCODE,FORECASTSTARTDATE,TASKSTATUS,BASESTARTDATE,BASEENDDATE,FIRSTSTARTDATE,FIRSTENDDATE,PREVIOUSSTARTDATE,PREVIOUSENDDATE,BASEWORKLOAD,FIRSTWORKLOAD,PREVIOUSWORKLOAD,COMPAREDSTARTDATE,COMPAREDENDDATE,COMPAREDWORKLOAD,BASEDURATION,PLANDURATION,ACTUALDURATION,FIRSTDURATION,PREVIOUSDURATION,COMPAREDDURATION,MSPTASKTYPE,MILESTONEORTASK,CONSTRAINTTYPE,CONSTRAINTDATE,ESTIMATED,TIMESHEETFLAG,SCOPESTATUS,SCOPETYPE,SCOPEPRIORITY,SCOPECOMPLEX,PHASEID,SUBSYSTEMID1,SUBSYSTEMID2,UNITNUMBER,ASSESSVER,CURRENTPHASEID,RELATESUBPROJECTID,ORIGINAL,ORIGINALID,ORISTAT,CTLSTAT,METATYPE,OPTION1,OPTION2,OPDOC,REMAINWORK,OPTION3,LINKUCMSTAT,LINKREQSTAT,TASKTYPE,FORECASTDURATION,WORKSTAT,CREATOR,CREATEDATE) "
						+ " select "
						+ id
						+ ",TASKID,WBSCODE,TASKNAME,INCHARGEPERSONID,TASKTYPEID,PLANSTARTDATE,PLANENDDATE,ACTUALSTARTDATE,ACTUALENDDATE,FORECASTENDDATE,PARENTTASKID,DESCRIPTION,MODIFYDATE,MODIFYPERSON,DELFLAG,COMPLETEPERCENT,SEQUENCEKEY,FORECASTWORKLOAD,PLANWORKLOAD,ACTUALWORKLOAD,KEYTASK,MSPWBSID,ACCOUNTCODE,FORECASTSTARTDATE,TASKSTATUS,BASESTARTDATE,BASEENDDATE,FIRSTSTARTDATE,FIRSTENDDATE,PREVIOUSSTARTDATE,PREVIOUSENDDATE,BASEWORKLOAD,FIRSTWORKLOAD,PREVIOUSWORKLOAD,COMPAREDSTARTDATE,COMPAREDENDDATE,COMPAREDWORKLOAD,BASEDURATION,PLANDURATION,ACTUALDURATION,FIRSTDURATION,PREVIOUSDURATION,COMPAREDDURATION,MSPTASKTYPE,MILESTONEORTASK,CONSTRAINTTYPE,CONSTRAINTDATE,ESTIMATED,TIMESHEETFLAG,SCOPESTATUS,SCOPETYPE,SCOPEPRIORITY,SCOPECOMPLEX,PHASEID,SUBSYSTEMID1,SUBSYSTEMID2,UNITNUMBER,ASSESSVER,CURRENTPHASEID,RELATESUBPROJECTID,ORIGINAL,ORIGINALID,ORISTAT,CTLSTAT,METATYPE,OPTION1,OPTION2,OPDOC,REMAINWORK,OPTION3,LINKUCMSTAT,LINKREQSTAT,TASKTYPE,FORECASTDURATION,WORKSTAT,CREATOR,CREATEDATE from tk_baseinfo where delflag=0 and projectid="
						+ tt.getSourcePjId();
				// Relations are copied with no delflag filter, and PREPROJECTID and POSTPROJECTID
				// are both set to the new id.
				String sqlrelation = "insert into task_template_relation(PROJECTID,TASKRELATIONID,PRETASKID,PREPROJECTID,POSTTASKID,POSTPROJECTID,TASKRELATION,BUFFERDAYS,BASESTARTDATE,RELATETYPE) "
						+ "select   "
						+ id
						+ ",TASKRELATIONID,PRETASKID, "
						+ id
						+ ",POSTTASKID, "
						+ id
						+ ",TASKRELATION,BUFFERDAYS,BASESTARTDATE,RELATETYPE from TK_TASKRELATION where projectid="
						+ tt.getSourcePjId();
				sqls.add(sqlinfo);
				sqls.add(sqlrelation);
			}

			// The template row is added last, so the batch runs in this order: task copy, relation
			// copy, template insert.
			sqls.add(sql1);
			dbm.executeBatch(sqls);

			// The long id is narrowed to int here, so an id above Integer.MAX_VALUE would wrap to
			// a negative projectid.
			tt.setProjectid((int) id);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}

	/**
	 * Removes the template and its rows in the info, relation and two assignment tables in one
	 * batch; tables with no matching rows just delete nothing.
	 */
	public void delTemplate(DBManager dbm, long projectid) {
		List sqls = new ArrayList();
		sqls.add("delete from task_template where projectid=" + projectid);

		sqls.add("delete from task_template_info where projectid=" + projectid);
		sqls.add("delete from task_template_relation where projectid="
				+ projectid);
		sqls.add("delete from task_template_pj_assignment where projectid="
				+ projectid);
		sqls.add("delete from task_template_assignment where projectid="
				+ projectid);
		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}

	/**
	 * Toggles from the stat held in the bean, not the one in the database: 0 becomes 1, and any
	 * other value, such as 1 or 2, becomes 0. The bean itself keeps its old stat.
	 */
	public void changeTTStat(DBManager dbm, TaskTemplate tt) {
		int stat = tt.getStat();
		if (stat == 0) {
			stat = 1;
		} else {
			stat = 0;
		}

		List sqls = new ArrayList();
		sqls.add("update task_template set stat=" + stat + " where projectid="
				+ tt.getProjectid());
		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}

	/**
	 * Only name and description are rewritten; dates and stat stay as stored.
	 */
	public void updateTT(DBManager dbm, TaskTemplate tt) {
		List sqls = new ArrayList();
		sqls.add("update task_template set name=" + con2SqlStr(tt.getName())
				+ ",description=" + con2SqlStr(tt.getDescription())
				+ " where projectid=" + tt.getProjectid());
		try {
			dbm.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}

	/**
	 * Returns every template row, with no filter and no ordering.
	 */
	public List loadTTs(DBManager dbm) {

		String sql = "select * from task_template";

		List tts = null;
		try {
			// Each element of the returned Vector is expected to be a Hashtable row, which
			// convert2TTList casts.
			Vector vs = dbm.executeQueryVector3(sql);
			tts = convert2TTList(vs);
		} catch (Exception e) {
			// On failure the caller gets an empty list rather than null.
			tts = new ArrayList();
			e.printStackTrace();
			log.error("loadTTs() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
		}

		return tts;
	}

	// quotes a value as an SQL string literal, doubling embedded quotes
	private String con2SqlStr(String str) {
		// For example, a'b becomes 'a''b'.
		return "'" + (str == null ? null : str.replace("'", "''")) + "'";
	}

	private List convert2TTList(Vector vs) {
		List<TaskTemplate> ps = new ArrayList<TaskTemplate>();
		for (java.util.Iterator iter = vs.iterator(); iter.hasNext();) {
			Hashtable ht = (Hashtable) iter.next();
			ps.add(convert2TT(ht));
		}
		return ps;
	}

	/**
	 * Looks up upper-case keys such as "PROJECTID". An absent or null column leaves the bean's
	 * default, and projectid and stat must be plain integer text for parseInt.
	 */
	private TaskTemplate convert2TT(Hashtable ht) {
		TaskTemplate p = new TaskTemplate();
		if (ht.get("projectId".toUpperCase()) != null) {
			p.setProjectid(Integer.parseInt(ht.get("projectId".toUpperCase())
					.toString()));
		}
		if (ht.get("name".toUpperCase()) != null) {
			p.setName(ht.get("name".toUpperCase()).toString());
		}
		if (ht.get("planstartdate".toUpperCase()) != null) {
			p.setPlanstartdate(ht.get("planstartdate".toUpperCase())
					.toString());
		}
		if (ht.get("planenddate".toUpperCase()) != null) {
			p.setPlanenddate(ht.get("planenddate".toUpperCase()).toString());
		}
		if (ht.get("description".toUpperCase()) != null) {
			p.setDescription(ht.get("description".toUpperCase()).toString());
		}
		if (ht.get("stat".toUpperCase()) != null) {
			p.setStat(Integer.parseInt(ht.get("stat".toUpperCase()).toString()));
		}
		return p;
	}

	/**
	 * Reads one template by projectid; if the query or the conversion throws, null is returned.
	 */
	public TaskTemplate loadSignleTT(DBManager dbm, int pid) {
		String sql = "select * from task_template where projectid=" + pid;
		TaskTemplate tt = null;
		try {
			Hashtable ht = dbm.executeQueryHashtable(sql);

			tt = convert2TT(ht);

		} catch (Exception e) {
			tt = null;
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
		}
		return tt;
	}
}
