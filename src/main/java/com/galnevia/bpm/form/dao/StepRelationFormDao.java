/*
 * Reads and writes the workflow form configuration: form headers in cfg_wfs_formInfo, their
 * events, nodes, fields, field events and toolbar buttons, and the links from flow steps to forms
 * in cfg_wfs_form. Each method builds SQL text and runs it through the shared DBManager, and
 * related inserts or deletes are collected into a list and sent together through executeBatch.
 * getSaveFormStr allocates a new form id and stores it in the formid field, and saveFormInfo reads
 * that id back through getFormid, so the two calls must run in that order on the same instance.
 * Step-to-form links are read through FlowMap or WorkflowManager and written through
 * WorkflowManager.uptWFStepForm.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.config.vo.WStepForm;
import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.bpm.form.vo.FormEventVO;
import com.galnevia.bpm.form.vo.FormInfo;
import com.galnevia.bpm.form.vo.StepForm;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * Holds one DBManager for every query and the form id last allocated by getSaveFormStr; because
 * that id lives on the instance, two saves interleaved on one object would read each other's ids.
 */
public class StepRelationFormDao {
	/**
	 * Info logs carry the SQL before it runs; error logs repeat the statement when it fails.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			StepRelationFormDao.class.getName());

	private DBManager dbm;

	/**
	 * Keeps its previous value (0 on a new instance) when id allocation in getSaveFormStr throws,
	 * because that exception is only printed.
	 */
	private long formid;

	public StepRelationFormDao(DBManager dbm) {
		this.dbm = dbm;
	}

	public static void main(String[] args) {
		System.out.println(System.currentTimeMillis());
		System.out.println(System.currentTimeMillis());
	}

	/**
	 * Only builds the insert text; callers decide whether to run it. For flowid 7, name Leave,
	 * type 1, showOpinion 1, desc d and person 42 it gives values( 7,<new
	 * id>,'Leave','1',1,'d',<date>,42 ). The date text from DateUtil.convertDate and modifyperson
	 * are placed without quotes.
	 */
	public String getSaveFormStr(int flowid, FormInfo forminfo,
			String modifyperson) {
		UIDGenerator mykey = new UIDGenerator();
		long key = 0;
		try {
			// On failure key stays 0, so both the formid field and forminfo get id 0.
			key = mykey.getNewID(dbm, "wfs_formInfo");
			this.setFormid(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces the caller's id on forminfo, which is why saveFormInfo saves the old id before
		// calling here.
		forminfo.setForminfoid(key);
		StringBuffer buf = new StringBuffer();
		buf.append("insert into cfg_wfs_formInfo(flowid,forminfoid,formname,formtype,showopinion,formdesc,modifydate,modifyperson)");
		buf.append(" values( ");
		buf.append(flowid + ",");
		buf.append(forminfo.getForminfoid() + ",'" + forminfo.getFormname()
				+ "'");
		buf.append(",'" + forminfo.getFormtype() + "'," + forminfo.getShowOpinion() + ",'"
				+ forminfo.getFormdesc() + "'");
		buf
				.append("," + DateUtil.convertDate(WFFormUtils.getTime())
						+ "");

		buf.append("," + modifyperson);
		buf.append(" )");

		return buf.toString();
	}

	/**
	 * 
	 * 类型说明：新增流程主表单，分页表单，流程节点表单 <br>
	 */
	public long saveFormInfo(int flowid, FormInfo forminfo, String modifyperson,
			String saveoper, String newFlow) throws Exception {
		// The id read before getSaveFormStr overwrites it; every copy statement below selects rows
		// by this old id.
		long old_forminfoid = forminfo.getForminfoid();

		String insertFormInfo = this.getSaveFormStr(flowid, forminfo,
				modifyperson);
		log.info("[saveFormInfo]--" + insertFormInfo);

		String flowName = "";
		List proNames = new ArrayList();
		UIDGenerator mykey = new UIDGenerator();
		long toolid = 0;
		try {
			// one tool id for each copied custom button
			int tools = dbm.executeQueryInt("select count(*) from cfg_wfs_formtool where toolid not in (1,2,3,4,5,6) and formid="
					+ old_forminfoid + " and flowid=" + flowid);
			// Subtracting the count turns the id returned for a block of tools ids into a base,
			// and the custom-button copy adds rownum (1 to tools) to it. For example, a return of
			// 103 with tools=3 gives base 100 and new ids 101, 102 and 103.
			toolid = mykey.getNewID(dbm, "cfg_wfs_formTool", tools) - tools;
			proNames.add(insertFormInfo);
			// The id that getSaveFormStr just allocated and stored on this instance.
			long key = this.getFormid();
			// Only saveoper "1" copies the old form's dependent rows; any other value runs just
			// the header insert, so the new form starts empty.
			if ("1".equals(saveoper)) {

				String curDate = DateUtil.convertDate(WFFormUtils
						.getTime());
				// Copies each event row to the new id and gives it the new form name instead of
				// the old one.
				String baseSql = "insert into cfg_wfs_formevent select "
						+ key
						+ ", '"
						+ forminfo.getFormname()
						+ "', eventid, openstat, eventinfo from cfg_wfs_formevent where "
						+ "forminfoid=" + old_forminfoid;

				// newFlow fills the first column of each copied node row, while the new form id
				// and current date and person replace the old ones.
				String formnodeSql = "insert into cfg_wfs_form_node select "
						+ newFlow
						+ ","
						+ key
						+ ",nodename,sequencekey,viewable,wrapable,defaultwrap,"
						+ curDate + "," + modifyperson
						+ " from cfg_wfs_form_node where formid="
						+ old_forminfoid;
				// Field rows take both newFlow and flowid, in that column order, ahead of the new
				// form id.
				String formfield = "insert into cfg_wfs_form_field select  "
						+ newFlow
						+ ","
						+ flowid
						+ ","
						+ key
						+ ",nodename,fieldname,labname,sequencekey,inputtype,dspcol,systype,"
						+ curDate + "," + modifyperson
						+ " from cfg_wfs_form_field where formid="
						+ old_forminfoid;
				String fieldevent = "insert into cfg_wfs_field_event select "
						+ newFlow
						+ ","
						+ key
						+ ",fieldname,eventtype,openstat,evevtinfo from cfg_wfs_field_event where formid="
						+ old_forminfoid;
				
				// Buttons 1 to 6 are copied with their ids unchanged; both toolbar copies read
				// only rows of the same flowid.
				String deffiledsql = "insert into cfg_wfs_formtool select TOOLID," + flowid
						+ "," + key + 
						",CONFIGDISNAME,CONFIGICON,CONFIGDESC,SEQUENCEKEY,SYSTYPE,SAVETAG,CONFIGNAME from cfg_wfs_formtool where toolid in (1,2,3,4,5,6) and formid="
						+ old_forminfoid + " and flowid=" + flowid;
				// Custom buttons get base plus rownum, so each copied row gets its own id from the
				// reserved block.
				String botherfiledsql = "insert into cfg_wfs_formtool select " + toolid
						+ "+rownum," + flowid + "," + key+ 
						",CONFIGDISNAME,CONFIGICON,CONFIGDESC,SEQUENCEKEY,SYSTYPE,SAVETAG,CONFIGNAME from cfg_wfs_formtool where toolid not in (1,2,3,4,5,6) and formid="
						+ old_forminfoid + " and flowid=" + flowid;

				proNames.add(baseSql);
				proNames.add(formnodeSql);
				proNames.add(formfield);
				proNames.add(fieldevent);
				proNames.add(deffiledsql);
				proNames.add(botherfiledsql);
			}
			// The header insert was added first, so it precedes the copies in the batch.
			dbm.executeBatch(proNames);
			return key;
		} catch (Exception e) {
			log.error("[form-saveFormInfo]--" + insertFormInfo);
			e.printStackTrace();
			// Rethrown with only the message; the stack trace is printed just before.
			throw new Exception(e.getMessage());
		}
	}

	public FormInfo getFormInfo(int flowid, int forminfoid, String flag)
			throws Exception {
		// Returns an empty FormInfo when no row matches; if several rows match, the last one read
		// wins.
		StringBuffer buf = new StringBuffer();
		buf.append("select flowid,forminfoid,formname,formtype,showopinion,formdesc from cfg_wfs_formInfo where");
		buf.append(" flowid=" + flowid + " and forminfoid=" + forminfoid + "");
		Vector v_flowAct = null;
		log.info("[form-getFormInfo]" + buf.toString());
		try {
			v_flowAct = dbm.executeQueryVector3(buf.toString());

		} catch (Exception e) {
			log.error("[form-getFormInfo]" + buf.toString());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		FormInfo forminfo = new FormInfo();
		for (Iterator iter = v_flowAct.iterator(); iter.hasNext();) {
			Hashtable h = (Hashtable) iter.next();

			forminfo.setFlowid((String) h.get("FLOWID"));
			forminfo.setForminfoid(Integer.valueOf(
					h.get("FORMINFOID").toString()).intValue());
			forminfo.setFormname((String) h.get("FORMNAME"));
			forminfo.setFormtype(Integer.valueOf(h.get("FORMTYPE").toString()));
			// Falls back to 1 when SHOWOPINION is null or not a number.
			forminfo.setShowOpinion(MapUtils.getInteger(h, "SHOWOPINION",1));
			forminfo.setFormdesc((String) h.get("FORMDESC"));
		}
		return forminfo;
	}

	/**
	 * 删除表单及其节点、字段、字段事件、工具栏和环节关系数据
	 */
	public void delFormInfo( String body, int flowid) throws SQLException, Exception {

		// body is a comma-separated id list, used as is inside each IN(...) and split below for
		// the per-id deletes. For "12,15" the step links for (flowid,12) and (flowid,15) are
		// removed first, then the batch clears five tables where the id is in (12,15).
		List sqls = new ArrayList();
		String delforminfo = "delete from cfg_wfs_formInfo where forminfoid in("
				+ body + ")";
		String delforminfoNode = "delete from cfg_wfs_form_node where formid in("
				+ body + ")";
		String delforminfoField = "delete from cfg_wfs_form_field where formid in("
				+ body + ")";
		String delforminfoFieldEvent = "delete from cfg_wfs_field_event where formid in("
				+ body + ")";
		String delToolId = "delete from cfg_wfs_formtool where formid in(" + body + ")";
		sqls.add(delforminfo);
		sqls.add(delforminfoNode);
		sqls.add(delforminfoField);
		sqls.add(delforminfoFieldEvent);
		sqls.add(delToolId);
		String[] ids = body.split(",");
		for(int i=0;i<ids.length;i++){
			// Each id must parse as an integer; " 15" with a space throws, after links for earlier
			// ids were already deleted and before the batch runs.
			dbm.update("delete from cfg_wfs_form where flowid=? and formid=?", flowid, Integer.valueOf(ids[i]));
		}
		dbm.executeBatch(sqls);
		
	}

	public void updateFormInfo(FormInfo forminfo, String modifyperson)
			throws Exception {

		StringBuffer buf = new StringBuffer();
		// Always writes formtype 1, whatever type forminfo carries.
		buf.append(" update cfg_wfs_formInfo set formname='"
				+ forminfo.getFormname() + "',formtype=" + 1
				+ ",showopinion=" + forminfo.getShowOpinion() + ",formdesc='" + forminfo.getFormdesc() + "'");
		buf.append(",modifydate="
				+ DateUtil.convertDate(WFFormUtils.getTime()));
		buf.append(",modifyperson=" + modifyperson);
		// The row is chosen by forminfo's flowid and forminfoid, so both must be set on the object
		// passed in.
		buf.append("  where flowid=" + forminfo.getFlowid()
				+ " and forminfoid=" + forminfo.getForminfoid() + " ");
		log.info(buf.toString());
		dbm.update(buf.toString()); // 更新表单信息

	}

	public FormEventVO getFormEventInfo(int forminfoid, int actionId)
			throws Exception {
		// Ids are set before the query, so a vo comes back even when no row matches, with its
		// other fields left at their defaults.
		FormEventVO vo = new FormEventVO();
		String sql = "SELECT * FROM cfg_wfs_formevent "
				+ " where forminfoid=" + forminfoid + " and eventid="
				+ actionId + "";
		Vector v = dbm.executeQueryVector3(sql);
		vo.setForminfoid(forminfoid);
		vo.setEventid(actionId);
		for (Iterator iter = v.iterator(); iter.hasNext();) {
			Hashtable h = (Hashtable) iter.next();
			vo.setName((String) h.get("NAME"));
			vo.setOpenstat(Integer.valueOf((String) h.get("EVENTID")));
			vo.setOpenstat(Integer.valueOf((String) h.get("OPENSTAT")));
			vo.setEventinfo((String) h.get("EVENTINFO"));

		}

		return vo;
	}
/**
 * 根据表单ID 获取表单设计的按钮整列
 * @param forminfoid
 * @return
 * @throws Exception
 */
	public List<FormEventVO> getFormEventList(int forminfoid) throws Exception {
		// One vo per event row, in whatever order the database returns them, since the query has
		// no order by.
		List list = new ArrayList();
		String sql = "SELECT * FROM cfg_wfs_formevent "
				+ " where forminfoid=" + forminfoid ;
		Vector v = dbm.executeQueryVector3(sql);
		for (Iterator iter = v.iterator(); iter.hasNext();) {
			FormEventVO vo = new FormEventVO();
			Hashtable h = (Hashtable) iter.next();
			vo.setEventid(Integer.valueOf(h.get("EVENTID").toString()));
			vo.setForminfoid(forminfoid);
			vo.setEventinfo((String) h.get("EVENTINFO"));
			vo.setName((String) h.get("NAME"));
			vo.setOpenstat(Integer.valueOf((String) h.get("OPENSTAT")));
			list.add(vo);
		}

		return list;
	}

	/**
	 * Chooses update or insert by counting existing rows with the same form id and event id, then
	 * returns whatever DBManager.update returns. The count and the write are separate statements.
	 */
	public int saveFormEvent(FormEventVO evVO) throws Exception {
		String sql = "";
		int key = -1;
		if (isFormEventExist(dbm, evVO)) {
			
			sql = "  update cfg_wfs_formevent set  eventid = "
					+ evVO.getEventid()
					+ ","
					+ " openstat = "
					+ evVO.getOpenstat()
					+ ","
					+

					" eventinfo = '" + evVO.getEventinfo() + "',"
					+

					" name= '" + evVO.getName() + "'"
					+

					" where forminfoid=" + evVO.getForminfoid()
					+ " and   eventid=" + evVO.getEventid();
		} else {

			sql = " insert into cfg_wfs_formevent(forminfoid, name, eventid, openstat, eventinfo) values("
					+ evVO.getForminfoid()
					+ ","
					+ "'"
					+ evVO.getName()
					+ "',"
					+ evVO.getEventid()
					+ ","
					+

					evVO.getOpenstat()
					+ ','
					+ "'"
					+ evVO.getEventinfo() + "' )";

		}

		try {
			key = dbm.update(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("saveFormBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sql);
			// SQLException is logged with the statement and rethrown as a plain Exception carrying
			// only its message.
			throw new Exception(e.getMessage());
		}

		return key;
	}

	/**
	 * Uses the DBManager passed in rather than the field; saveFormEvent passes the field.
	 */
	private boolean isFormEventExist(DBManager dbm, FormEventVO evVO)
			throws Exception {
		String sql = "select count(*) from cfg_wfs_formevent where forminfoid="
				+ evVO.getForminfoid()
				+ "   and eventid="
				+ evVO.getEventid();
		int ret = -1;
		try {
			ret = dbm.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("isFormEventExist() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		// True when at least one row matches; the initial -1 is never returned, because a failing
		// query throws.
		return (ret > 0) ? true : false;
	}

	/**
	 * 根据流程编号 获取流程定制的表单（流程主表单 分页表单 节点表单）
	 * 
	 * @param flowid
	 * @return
	 * @throws Exception
	 */
	public List<FormInfo> getFormInfoList(int flowid) throws Exception {
		// The left join keeps forms whose flow has no cfg_wf_info row, and their flow name is
		// null. A null FORMNAME or FORMDESC makes toString throw, which is caught and rethrown as
		// a plain Exception.
		List list = new ArrayList();
		StringBuffer buf = new StringBuffer();
		buf.append("select A.flowid,A.forminfoid,A.formname,A.formtype,A.formdesc,b.flowname from cfg_wfs_formInfo ");
		buf.append(" A left join cfg_wf_info B on A.Flowid=B.FLOWID WHERE A.flowid="+flowid);
		buf.append(" order by A.formname asc");
		Vector v_flowAct = null;
		log.info("[form-getFormInfoList]" + buf.toString());
		try {
			v_flowAct = dbm.executeQueryVector3(buf.toString());
			for (Iterator iter = v_flowAct.iterator(); iter.hasNext();) {
				FormInfo forminfo = new FormInfo();
				Hashtable h = (Hashtable) iter.next();
				forminfo.setFlowid((String) h.get("FLOWID"));
				forminfo.setForminfoid(Integer.valueOf(
						h.get("FORMINFOID").toString()).intValue());
				forminfo.setFormname(h.get("FORMNAME").toString());
				forminfo.setFormtype(Integer.valueOf(h.get("FORMTYPE")
						.toString()));
				forminfo.setFormdesc(h.get("FORMDESC").toString());
				forminfo.setFlowname((String) h.get("FLOWNAME"));

				list.add(forminfo);

			}
		} catch (Exception e) {
			log.error("[form-getFormInfoList]" + buf.toString());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		return list;
	}

	/**
	 * Returns at most one StepForm. isInsert is 0 when WorkflowManager reports a stored step
	 * (stepid not -1) and -1 otherwise. If the lookup throws, the list comes back empty.
	 */
	public List<StepForm> getStepFormRelationV2(int flowid, int stepid, String ver,
			String modifyperson) {
		List ret = new ArrayList();
		WorkflowManager manager = new WorkflowManager(dbm);
		int beforStepId = -1;
		StepForm sform = new StepForm();
		sform.setFlowid(flowid);
		try {
			WStepForm retForm = manager.getWFStepForm(flowid, stepid);
			sform.setFormflag(retForm.formflag);
			sform.setFormurl(retForm.formurl);
			sform.setFormid(retForm.formid);
			sform.setStepid(retForm.stepid);
			if (retForm.stepid!=-1) {
				sform.setIsInsert(0);
			} else {
				sform.setIsInsert(-1);
			}
			ret.add(sform);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取流程节点表单关系数据
	 * 
	 * @param flowid
	 * @param stepid
	 * @return
	 */
	public List<StepForm> getStepFormRelation(int flowid, int stepid, String ver,
			String modifyperson) {
		// The stepid argument is replaced by the step FlowMap resolves from flowid and ver; if
		// that lookup throws, the passed stepid is kept.
		List ret = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			
			stepid = new FlowMap(dbm).toVPFlowStep(flowid, ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb
				.append("select flowid,formflag,formid,formurl from cfg_wfs_form where ");
		sb.append(" flowid=" + flowid + " and stepid=" + stepid + "");
		Vector v_flowAct = null;
		try {
			v_flowAct = dbm.executeQueryVector3(sb.toString());
			StepForm sform = new StepForm();
			sform.setFlowid(flowid);
			// isInsert is -1 when no link row exists and otherwise holds the resolved step id.
			if (v_flowAct.size() == 0) {
				sform.setIsInsert(-1);
			} else {
				sform.setIsInsert(stepid);
			}
			sform.setStepid(stepid);
			// With several link rows, the values of the last row read are kept.
			for (Iterator iter = v_flowAct.iterator(); iter.hasNext();) {
				Hashtable h = (Hashtable) iter.next();
				sform.setFormflag(Integer.valueOf(h.get("FORMFLAG").toString()));
				sform.setFormurl(h.get("FORMURL").toString());
				sform.setFormid(Integer.valueOf(h.get("FORMID").toString()));
			}
			// Only form flags 0 and 1 produce a result; any other flag leaves the list empty.
			if (sform.getFormflag() == 0) {// 自定义表单
				ret.add(sform);
			} else if (sform.getFormflag() == 1) {// 系统表单
				FormInfo frm = new FormInfo();
				frm.setFlowid(String.valueOf(flowid));
				frm.setForminfoid(Long.valueOf(sform.getFormid()));

				ret.add(sform);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 保存
	 * 
	 * @param flowid
	 * @param stepid
	 * @param formflag
	 * @param formurlstr
	 * @param type
	 * @return
	 */
	public int saveDef(int flowid, int stepid, int formflag, String formurlstr,
			String type, String modifyperson, String formid) {

		// Returns stepid whether or not the save succeeded; failures are only printed.
		UIDGenerator mykey = new UIDGenerator();
		long key = 0;
		String formName = "";
		if (formflag == -1) {
			try {
				key = mykey.getNewID(dbm, "wfs_formInfo");
			} catch (Exception e) {
				e.printStackTrace();
			}

			FormInfo forminfo = new FormInfo();
			forminfo.setForminfoid(key);
			// formurlstr must parse as an integer in this branch, or NumberFormatException escapes
			// the method. Code 8, 4 or 6 picks the default name, and any other code leaves it
			// empty.
			int url = Integer.valueOf(formurlstr);
			if (url == 8) {
				formName = "默认处理表单";
			} else if (url == 4) {
				formName = "默认审批表单";
			} else if (url == 6) {
				formName = "默认评审表单";
			}
			forminfo.setFormtype(formflag);
			forminfo.setFormdesc(formName);
			forminfo.setFormname(formName);

			getSaveFormStr(flowid, forminfo, modifyperson);
		
		}
		WStepForm form = new WStepForm();
		Hashtable<String , Object> props = new Hashtable<String, Object>();
		// formid goes into the map as the string given, while updateStepFormRelation passes an
		// int.
		props.put("FORMFLAG", formflag);
		props.put("FORMID", formid);
		props.put("FORMURL", formurlstr);
		form.toInfo(props, flowid,  stepid);
		WorkflowManager manager = new WorkflowManager(dbm);
		try {
			// A modifyperson that is not an integer throws inside the try, so it is printed and
			// not raised.
			manager.uptWFStepForm(form, Integer.valueOf(modifyperson));
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return stepid;
	}

	/**
	 * Returns true only when WorkflowManager saves the link; any exception, including a
	 * modifyperson that is not an integer, gives false.
	 */
	public boolean updateStepFormRelation(int flowid, int stepid, int formflag,
			int formid, String url, String modifyperson) {
		WStepForm form = new WStepForm();
		Hashtable<String , Object> props = new Hashtable<String, Object>();
		props.put("FORMFLAG", formflag);
		props.put("FORMID", formid);
		props.put("FORMURL", url);
		form.toInfo(props, flowid,  stepid);
		WorkflowManager manager = new WorkflowManager(dbm);
		try {
			manager.uptWFStepForm(form, Integer.valueOf(modifyperson));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 系统默认表单 的保存方法 ，按表单类型创建系统默认表单(处理表单，审批表单，评审表单)
	 * 
	 * @param flowid
	 * @param stepid
	 * @param formtype
	 * @param modifyperson
	 * @return
	 */
	public boolean saveDefRelation(int flowid, int stepid, int formtype,
			String modifyperson) {
		// The new id is allocated on every call and becomes the formid of the step link; if
		// allocation fails the link points at form 0.
		UIDGenerator mykey = new UIDGenerator();
		long key = 0;
		try {
			key = mykey.getNewID(dbm, "wfs_formInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		List proNames = new ArrayList();
		// When formtype is negative, the header insert is queued ahead of the link insert, so the
		// batch writes the header first.
		if (formtype < 0) {
			FormInfo forminfo = new FormInfo();
			forminfo.setForminfoid(key);
			if (formtype == 8) {
				forminfo.setFormname("默认处理表单");
			} else if (formtype == 4) {
				forminfo.setFormname("默认审批表单");
			} else if (formtype == 6) {
				forminfo.setFormname("默认评审表单");
			}
			forminfo.setFormtype(formtype);
			String str = this.getSaveFormStr(flowid, forminfo, modifyperson);
			proNames.add(str);
		}
		StringBuffer sb = new StringBuffer();

		sb
				.append("insert into cfg_wfs_form(flowid,stepid,formflag,formid,formurl,modifydate,modifyperson)");
		sb.append("values(");
		// The link is always stored with form flag 0.
		sb.append(flowid + "," + stepid + "," + 0 + "," + key);
		sb.append("," + "");
		sb.append("," + DateUtil.convertDate(WFFormUtils.getTime())
				+ "");
		sb.append("," + modifyperson);
		sb.append(")");

		proNames.add(sb.toString());
		log.info("[form-saveDefRelation]" + sb.toString());
		try {

			dbm.executeBatch(proNames);
			return true;
		} catch (SQLException e) {
			// On failure the whole list of queued statements is logged and false is returned, with
			// no rethrow.
			log.error("[form-saveDefRelation]" + proNames.toString());
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[form-saveDefRelation]" + proNames.toString());
			return false;
		}

	}

	/**
	 * Uses the DBManager passed in, not the field. Returns "" when the flow has no row, and the
	 * last row read when there are several.
	 */
	public String getFlowName(DBManager dbm, int flowid) throws Exception {
		Vector v_activityDef = dbm
				.executeQueryVector3("SELECT flowname FROM cfg_wf_info where flowid="
						+ flowid);
		String name = "";
		for (Iterator iter = v_activityDef.iterator(); iter.hasNext();) {
			Hashtable h = (Hashtable) iter.next();
			name = (String) h.get("FLOWNAME");
		}
		return name;
	}

	public DBManager getDbm() {
		return dbm;
	}

	public void setDbm(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns the id from the latest getSaveFormStr call on this instance, or 0 if none has
	 * succeeded.
	 */
	public long getFormid() {
		return formid;
	}

	public void setFormid(long formid) {
		this.formid = formid;
	}

}
