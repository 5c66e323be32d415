/*
 * Reads and writes the per-step form data of a workflow: default remarks, sign-off (annotate)
 * records, review participants with their bug entries, and attached file names. Every statement
 * goes as a SQL string through the one DBManager given to the constructor. The two save methods
 * first read the savetag of the newest row for a flow and step. That tag decides whether a draft
 * is updated in place or a fresh row is inserted, and the save then either hands off to nextAction
 * or stores the chosen next-step users as a temporary selection. nextAction maps the submitted
 * bean to a result type and drives a WFProductor through setStepUser, setExecVariable,
 * execPreAction, complete and execAction, in that order. getUserList also writes page and row
 * totals into instance fields, so getPageTotal and getRowTotal report the most recent listing made
 * on this instance.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.engine.service.MultiInstanceFlowNoUserException;
import com.galnevia.bpm.form.vo.BugInfo;
import com.galnevia.bpm.form.vo.DefAnnotateInfo;
import com.galnevia.bpm.form.vo.DefRemark;
import com.galnevia.bpm.form.vo.DefReviewPerVO;
import com.galnevia.bpm.form.vo.DefReviewVo;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * 办理任务表单DAO组件
 * 
 * 
 */
public class DefaultFormDao {
	/**
	 * Class-wide logger. The query methods log the failure message before rethrowing, and the
	 * write helpers log the statement text that failed.
	 */
	private static ILogger log = LoggerManager.getInstance().create(DefaultFormDao.class.getName());
	/**
	 * Every query and update in this class runs through this manager. Within this class it is
	 * assigned only in the constructor, so connection and transaction scope are whatever the
	 * caller supplied.
	 */
	DBManager dbm = null;

	public DefaultFormDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * 获取流程标题
	 * 
	 * @param flowId
	 * @return
	 * @throws Exception
	 */
	public String getNames(int flowId, int stepId, int entityId, int entityOrgId) throws Exception {

		// Three lookups feed the result: the entity type's display name, the record name from
		// EntityUtils, and the step and flow names. The returned text has the form
		// entityName:name,flowName,stepName, for example Contract:C-01,Approval,Review.
		String sql = "";
		String sqlEntity = "";
		String stepName = "";
		String flowName = "";
		String name = "";
		try {
			sqlEntity = "select displayname from entity_info where entityid=" + entityId; // 实体类型名称

			String tempEntityName = dbm.executeQueryString(sqlEntity);
			String entityName = tempEntityName;

			new EntityUtils();
			name = EntityUtils.getNameByID(dbm, entityId, entityOrgId);
			sql = "select stepname from cfg_wfs_info where flowid =" + flowId + " and stepid =" + stepId;// 步骤名称
			stepName = dbm.executeQueryString(sql);

			// The flow name is filtered by both entity type and flow id, whereas the step name
			// uses only the flow and step ids.
			sql = "select flowname from cfg_wf_info where entityid=" + entityId + " and flowid=" + flowId;// 流程名称
			flowName = dbm.executeQueryString(sql);

			return entityName + ":" + name + "," + flowName + "," + stepName;
		} catch (Exception e) {
			// Only the message is logged; the same exception is rethrown unchanged to the caller.
			log.error("[message]:" + e.getMessage());
			throw e;
		}

	}

	

	/**
	 * 获取附件名称
	 * 
	 * @param flowId
	 * @param stepId
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public String getFlieName(int flowId, int stepId, String fieldName) throws Exception {

		Vector vector = null;
		String sql = "";
		String filename = "";
		String fileList = "";
		try {
			// Selects name and type of every file linked to this flow, step and form field, sorted
			// by name so the joined list has a stable order. The field name is quote-escaped
			// because it is the only text value in the query.
			sql = " select fw.filename,fw.filetype from fileinfo_workflow fw where fw.fileid in("
					+
					// 流程
					" select f.fileid from fileinfo_rel_workflow f where f.wfid=" + flowId + " " +
					// 步骤
					" and f.wfstepid=" + stepId +
					// 字段
					" and f.fieldname = '" + escapeSql(fieldName) + "'" + " ) order by filename "; // 升序排列

			vector = dbm.executeQueryVector3(sql); // 查询
			String filetype = "";
			if (vector.size() == 0) {
				// 未上传附件
			} else {
				// A row whose name or type is empty is skipped entirely. Every other row becomes
				// name.type followed by a comma.
				for (Object object : vector) {
					Hashtable hashtable = (Hashtable) object;
					filename = hashtable.get("FILENAME").toString();
					filetype = hashtable.get("FILETYPE").toString();
					if ("".equals(filename) || "".equals(filetype)) {
					} else {
						filename = filename + "." + filetype;
						fileList = fileList + filename + ",";
					}
				}
				// Drops the trailing comma. For example, rows (a, pdf) and (b, doc) build
				// "a.pdf,b.doc," which becomes "a.pdf,b.doc". With no rows, or only skipped rows,
				// the result is the empty string.
				if (!"".equals(fileList)) {
					fileList = fileList.substring(0, fileList.length() - 1);
				}
			}

			return fileList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}

	}

	/**
	 * 按类型获取默认说明（8）或签批信息（4）
	 * 
	 * @param flowid
	 * @param stepid
	 * @param type
	 * @throws Exception
	 */
	public DefAnnotateInfo getTreeFormLists(int flowid, int stepid, int type) throws Exception {
		// 数据载体
		DefAnnotateInfo Vo = new DefAnnotateInfo();
		// The returned object is created before the lookup and stays empty when type is neither 8
		// nor 4, or when no row matches. Callers cannot tell those cases apart from the result.
		try {
			Vector results = null;
			// Only the first matching row is read. FLOWID and STEPID arrive as strings and go
			// through Integer.valueOf, so a non-numeric value raises NumberFormatException, which
			// is logged and rethrown.
			if (type == 8) { // def_wfstep_remark
				// 根据 flowId stepId 取第一条
				results = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_REMARK where flowid = " + flowid + "  and stepid = " + stepid + "");
				if (results.size() != 0) {
					Hashtable table = (Hashtable) results.get(0);
					Vo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
					Vo.setStepid(Integer.valueOf((String) table.get("STEPID")));
					Vo.setRemark((String) table.get("REMARK"));
				}
			} else if (type == 4) { // 签批 def_wfstep_annotateinfo
				// 根据 flowId stepId 取第一条
				results = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_ANNOTATEINFO where flowid = " + flowid + "  and stepid = " + stepid + "");
				if (results.size() != 0) {
					Hashtable table = (Hashtable) results.get(0);
					Vo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
					Vo.setStepid(Integer.valueOf((String) table.get("STEPID")));
					Vo.setRemark((String) table.get("REMARK"));
					// Only the sign-off branch copies the flag, read from the ANNOTFALG column by
					// that exact name.
					Vo.setAnnotflag((String) table.get("ANNOTFALG"));
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return Vo;
	}

	/**
	 * 获取表单类型
	 * 
	 * @param flowId
	 * @return
	 * @throws Exception
	 */
	public String getFormType(String flowId, String stepId) throws Exception {

		Vector vector = null;
		String sql = "";
		String formflag = "";
		String formurl = "";
		String formid = "";
		String formtypeinfo = "";
		try {
			// Both ids pass through sqlNumber, so a null id becomes the literal null and a
			// non-numeric id throws NumberFormatException before any query runs.
			sql = "select c.formflag,c.formurl,c.formid from cfg_wfs_form c where c.flowid=" + sqlNumber(flowId) + "and c.stepid=" + sqlNumber(stepId);

			vector = dbm.executeQueryVector3(sql);

			// Only the first row is used. With no row the three parts stay empty and the method
			// returns ",,". Otherwise it returns formflag,formurl,formid, for example
			// 1,/form/a.jsp,12.
			if (vector.size() == 0) {
				// 没有填写表单
			} else {
				Hashtable table = (Hashtable) vector.get(0);
				formflag = table.get("FORMFLAG").toString();
				formurl = table.get("FORMURL").toString();
				formid = (String) table.get("FORMID");
			}
			formtypeinfo = formflag + "," + formurl + "," + formid;
			return formtypeinfo;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Inserts a new remark row with an id taken from the "wfs_defremark" sequence. Failures are
	 * logged and swallowed. If the generator fails, no insert runs and 0 is returned. If the insert
	 * fails, 0 is returned. The long id is narrowed to int on return.
	 */
	public int inserDef(DefRemark vo, int savetag, String userId) {
		int remarkid = 0;
		UIDGenerator uIDGenerator = new UIDGenerator();
		long wfsDefRemarkId = 0;
		try {
			wfsDefRemarkId = uIDGenerator.getNewID(dbm, "wfs_defremark");
		} catch (Exception e) {

			e.printStackTrace();
			return remarkid;
		}
		// Numeric ids and savetag are appended as they are, while the remark and user id are
		// quote-escaped. The modify date comes from WFFormUtils.getTime through
		// DateUtil.convertDate and is inserted unquoted.
		StringBuffer SB = new StringBuffer();
		SB.append("insert into DEF_WFSTEP_REMARK(remarkid,flowid,Stepid,Remark,modifydate,MODIFYPERSON, savetag)");
		SB.append(" values(");
		SB.append(wfsDefRemarkId);
		SB.append("," + vo.getFlowid() + "," + vo.getStepid() + ",'" + escapeSql(vo.getRemark()) + "'");
		SB.append("," + DateUtil.convertDate(WFFormUtils.getTime()));
		SB.append(",'" + escapeSql(userId) + "'");
		SB.append("," + savetag);
		SB.append(")");
		try {
			dbm.insert(SB.toString());
			remarkid = (int) wfsDefRemarkId;
		} catch (Exception e) {
			log.error("[saveDefaultRemark]" + SB.toString());
			e.printStackTrace();
		}
		return remarkid;
	}

	/**
	 * 修改
	 * 
	 * @param vo
	 * @param userId
	 */
	public void updateDef(DefRemark vo, int savetag, String userId) {
		// The row is located by the bean's remarkid, compared as a quoted string, and savetag is
		// also written as a quoted value. flowid and stepid are left unchanged.
		StringBuffer SB = new StringBuffer();
		SB.append("update DEF_WFSTEP_REMARK set ");
		SB.append(" remark='" + escapeSql(vo.getRemark()) + "'");
		SB.append(",MODIFYDATE=" + DateUtil.convertDate(WFFormUtils.getTime()));
		SB.append(",MODIFYPERSON='" + escapeSql(userId));
		SB.append("',savetag='" + savetag);
		SB.append("' where remarkid='" + escapeSql(vo.getRemarkid()) + "'");
		// Unlike inserDef, a failure here is rethrown wrapped in RuntimeException, so
		// saveDefaultRemark stops before it computes the id or advances the flow.
		try {
			dbm.update(SB.toString());
		} catch (Exception e) {
			log.error("[saveDefaultRemark]" + SB.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the stored form data of one step for the given object type. Type 4 removes sign-off
	 * rows; type 6 removes the review row, each participant's bug rows and the participants
	 * themselves; type 8 removes default remarks. It also deletes the fileinfo_workflow rows
	 * linked to the step under the attachment field names chosen for that type. Every statement is
	 * collected first and sent together through executeBatch.
	 */
	public void backDeleteData(int flowId, int stepId, int objectType) throws Exception {
		try {
			String sql = "";
			String sqlInfo = "";
			List taskSql = new ArrayList();
			if (objectType == 4) { // def_wfstep_annotateinfo
				// sqlInfo holds the quoted field names placed in the IN list of the file query
				// below. The review type covers both annotFile and otherFile.
				sqlInfo = "'otherFile'";
				taskSql.add("delete from DEF_WFSTEP_ANNOTATEINFO  where flowid=" + flowId + "and stepid=" + stepId);
			}
			if (objectType == 6) { // def_wfstep_review
				// 附件
				sqlInfo = "'annotFile','otherFile'";
				taskSql.add("delete from def_wfstep_review  where flowid=" + flowId + "and stepid=" + stepId);
				// Participant ids are read before the batch runs because the batch also deletes
				// def_reviewper, after which their bug rows could no longer be found. The bug
				// deletes are queued ahead of the participant delete.
				String reviewSql = " select reviewperid from def_reviewper where flowid=" + flowId + "and stepid=" + stepId;
				Vector reviewVec = dbm.executeQueryVector3(reviewSql);
				if (reviewVec.size() == 0) {
				} else {
					for (Iterator ite = reviewVec.iterator(); ite.hasNext();) {
						Hashtable htable = (Hashtable) ite.next();
						String readviewper = htable.get("REVIEWPERID").toString();
						taskSql.add("delete from def_BUGINFO where reviewperid=" + sqlNumber(readviewper));
					}
				}
				taskSql.add("delete from def_reviewper  where flowid=" + flowId + "and stepid=" + stepId);
			}
			if (objectType == 8) { // def_wfstep_remark
				sqlInfo = "'otherFile'";
				taskSql.add("delete from DEF_WFSTEP_REMARK  where flowid=" + flowId + "and stepid=" + stepId);
			}

			// The link rows in fileinfo_rel_workflow are only read here. The queued deletes target
			// fileinfo_workflow by each linked file id.
			sql = " select fileid from fileinfo_rel_workflow where wfid=" + flowId + "and wfstepid=" + stepId + " and fieldname in (" + sqlInfo + ")";
			// 附件数据
			Vector vector = dbm.executeQueryVector3(sql);
			if (vector.size() != 0) {
				for (Iterator ite = vector.iterator(); ite.hasNext();) {
					Hashtable table = (Hashtable) ite.next();
					String fileId = table.get("FILEID").toString();
					taskSql.add("delete from fileinfo_workflow where fileid=" + sqlNumber(fileId));
				}
			}
			// Nothing is deleted before this point, so an exception during the earlier queries
			// leaves the data as it was.
			dbm.executeBatch(taskSql);
			return;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}

	}

	/**
	 * 保存默认说明
	 * 
	 * @param vo
	 * @param saveTag
	 * @param userId
	 * @throws Exception
	 */
	public Map saveDefaultRemark(DefRemark vo, int saveTag, String userId) throws Exception {
		// 错误
		int ret = -1;
		ArrayList steplist = new ArrayList();
		HashMap map = new HashMap();
		// Reads the savetag of the newest remark row (highest remarkid) for this flow and step.
		// That tag decides whether this save edits a draft or starts a new row.
		String sql = "SELECT savetag from DEF_WFSTEP_REMARK where remarkid in( SELECT max(remarkid) FROM DEF_WFSTEP_REMARK where flowid=" + vo.getFlowid() + " and Stepid=" + vo.getStepid() + ")";
		Vector vector = dbm.executeQueryVector3(sql);
		int idDefRemarkVo = 0;
		// No earlier row exists, so a new one is inserted; the id is 0 if that insert fails.
		if (vector.size() == 0) {
			idDefRemarkVo = inserDef(vo, saveTag, userId);
		} else {
			int oldSaveTag = 0;
			// If several rows come back, the loop keeps the last savetag.
			for (Iterator ite = vector.iterator(); ite.hasNext();) {
				Hashtable table = (Hashtable) ite.next();
				oldSaveTag = Integer.valueOf(table.get("SAVETAG").toString());
			}
			// 判断
			if (oldSaveTag == 0) {// 没有提交的评审备注
				// A draft (tag 0) is updated in place, and any nonzero saveTag is stored as 1; for
				// example, saveTag 2 records a submitted row. The id then comes from the bean's
				// remarkid, which must be numeric or Integer.valueOf throws.
				if (saveTag == 0) {
					// 进行编辑修改
					updateDef(vo, saveTag, userId);
				} else {
					updateDef(vo, 1, userId);
				}
				idDefRemarkVo = Integer.valueOf(vo.getRemarkid());
			} else if (oldSaveTag == 1) {// 已经提交的评审备注
				// A submitted row is never edited; a new row is inserted instead. Any other stored
				// tag writes nothing and leaves the id at 0.
				idDefRemarkVo = inserDef(vo, saveTag, userId);
			}
		}
		// remarkid is stored as a string and ret starts at -1.
		map.put("remarkid",idDefRemarkVo+""); // 默认说明ID vo
		map.put("nextStepUserList", steplist);
		map.put("ret", ret);
		// On submit the whole map is replaced by nextAction's result, so the remarkid and empty
		// list set above are not returned. On a draft save, the chosen next-step users, if any,
		// are kept as a temporary selection.
		if (saveTag == 1) {
			map = nextAction(vo.getFlowid(), vo.getStepid(), userId, vo, null, null);
		} else {
			List<StepUserVO> steplist1 = vo.getSteplist();
			if (steplist1.size() > 0) {
				this.setNextStepUserTemp(vo.getFlowid(), vo.getStepid(), steplist1, userId);
			}
		}
		return map;
	}

	/**
	 * 新增annotate
	 * 
	 * @param vo
	 * @param userId
	 * @return
	 */
	public int insertDefAnnot(DefAnnotateInfo vo, int savetag, String userId) {
		// Mirrors inserDef for sign-off rows, using the "wfs_defAnnotate" sequence. It returns 0
		// when the generator or the insert fails.
		int annotateinfoId = 0;
		UIDGenerator uIDGenerator = new UIDGenerator();
		long wfsDefAnnotateId = 0;
		// annotateinfoId
		try {
			wfsDefAnnotateId = uIDGenerator.getNewID(dbm, "wfs_defAnnotate");
		} catch (Exception e) {
			e.printStackTrace();
			return annotateinfoId;
		}
		// The flag goes into the ANNOTFALG column, the same name the readers in this class use.
		// Both the flag and the remark are quote-escaped.
		StringBuffer SB = new StringBuffer();
		SB.append("insert into DEF_WFSTEP_ANNOTATEINFO(ANNOTATEINFOID,flowid,Stepid,ANNOTFALG,REMARK,modifydate,MODIFYPERSON,savetag)");
		SB.append(" values(");
		SB.append(wfsDefAnnotateId);
		SB.append("," + vo.getFlowid() + "," + vo.getStepid() + ",'" + escapeSql(vo.getAnnotflag()) + "'");
		SB.append(",'" + escapeSql(vo.getRemark()) + "'");
		SB.append("," + DateUtil.convertDate(WFFormUtils.getTime()));
		SB.append(",'" + escapeSql(userId) + "'");
		SB.append("," + savetag);
		SB.append(")");
		try {
			dbm.insert(SB.toString());
			annotateinfoId = (int) wfsDefAnnotateId;
		} catch (Exception e) {
			log.error("[saveDefaultRemark]" + SB.toString());
			e.printStackTrace();
		}
		return annotateinfoId;
	}

	/**
	 * 更新Annot
	 * 
	 * @param vo
	 */
	public void updateDefAnnot(DefAnnotateInfo vo, int savetag, String userId) {
		// Updates remark, flag, date, person and savetag of the row whose ANNOTATEINFOID equals
		// the bean's id. A failed update is rethrown as RuntimeException.
		StringBuffer SB = new StringBuffer();
		SB.append("update DEF_WFSTEP_ANNOTATEINFO set ");
		SB.append(" remark='" + escapeSql(vo.getRemark()) + "',");
		SB.append(" ANNOTFALG ='" + escapeSql(vo.getAnnotflag()) + "'");
		SB.append(",MODIFYDATE=" + DateUtil.convertDate(WFFormUtils.getTime()));
		SB.append(",MODIFYPERSON='" + escapeSql(userId));
		SB.append("',savetag='" + savetag);
		SB.append("' where ANNOTATEINFOID='" + escapeSql(vo.getAnnotateinfoid()) + "'");
		try {
			dbm.update(SB.toString());
			Integer id = Integer.valueOf(vo.getAnnotateinfoid());
		} catch (Exception e) {
			log.error("[saveDefAnnotateInfo]" + SB.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 保存签批信息
	 * 
	 * @param vo
	 * @param saveTag
	 * @param userId
	 * @throws SQLException
	 */
	public Map saveDefAnnotateInfo(DefAnnotateInfo vo, int saveTag, String userId) throws SQLException, Exception {
		// 错误
		int ret = -1;
		ArrayList steplist = new ArrayList();
		HashMap map = new HashMap();
		// Same decision as saveDefaultRemark, driven by the savetag of the row with the highest
		// ANNOTATEINFOID for this flow and step.
		String sql = "SELECT savetag from DEF_WFSTEP_ANNOTATEINFO where ANNOTATEINFOID in( SELECT max(ANNOTATEINFOID) FROM DEF_WFSTEP_ANNOTATEINFO where flowid=" + vo.getFlowid() + " and Stepid=" + vo.getStepid() + ")";
		Vector Vector = dbm.executeQueryVector3(sql);
		int ANNOTATEINFOID = 0;
		// 1. 没有评审备注
		if (Vector.size() == 0) {
			ANNOTATEINFOID = insertDefAnnot(vo, saveTag, userId);
		} else {
			int oldSaveTag = 0;
			for (Iterator ite = Vector.iterator(); ite.hasNext();) {
				Hashtable table = (Hashtable) ite.next();
				oldSaveTag = Integer.valueOf(table.get("SAVETAG").toString());
			}
			// 2. 存在评审备注
			if (oldSaveTag == 0) {// 评审备注编辑中--
				// A draft is updated in place, storing 1 for any nonzero saveTag. The returned id
				// is parsed from the bean's annotateinfoid.
				if (saveTag == 0) {
					// 进行编辑修改
					updateDefAnnot(vo, saveTag, userId);
				} else {
					updateDefAnnot(vo, 1, userId);
				}
				ANNOTATEINFOID = Integer.valueOf(vo.getAnnotateinfoid());
			} else if (oldSaveTag == 1) {// 已经提交的评审备注
				// A submitted sign-off is kept and a new row is inserted. Other stored tags write
				// nothing and leave the id at 0.
				ANNOTATEINFOID = insertDefAnnot(vo, saveTag, userId);
			}
		}
		map.put("annotateinfoid", ANNOTATEINFOID + ""); // 签批信息ID
		map.put("nextStepUserList", steplist);
		map.put("ret", ret);
		// Submitting passes the bean as the sign-off argument of nextAction, whose map replaces
		// the one built above.
		if (saveTag == 1) {
			map = nextAction(vo.getFlowid(), vo.getStepid(), userId, null, vo, null);
		} else {
			List<StepUserVO> steplist1 = vo.getSteplist();
			if (steplist1.size() > 0) {
				this.setNextStepUserTemp(vo.getFlowid(), vo.getStepid(), steplist1, userId);
			}
		}
		return map;
	}

	/**
	 * 获取默认说明
	 * 
	 * @param tagCfgFlowId
	 * @param tagCfgStepId
	 * @param formId
	 * @param defRemarkId
	 * @param SlePoliStatus
	 * @param batchId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public HashMap getDefRemark(int tagCfgFlowId, int tagCfgStepId, int formId, int defRemarkId, int SlePoliStatus, int batchId, String userId) throws Exception {

		DefRemark defRemarkVo = new DefRemark();
		StringBuffer SB = new StringBuffer();
		// The step name is looked up with the configuration flow and step ids. The remark rows use
		// formId as flowid and defRemarkId as stepid, and the same two values pick the next-step
		// users below.
		SB.append("select stepname from cfg_wfs_info where flowid =" + tagCfgFlowId + " and stepid =" + tagCfgStepId + "");
		Vector rs = null;
		Vector rs2 = null;
		try {
			rs = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_REMARK where flowid = " + formId + "  and stepid = " + defRemarkId + "");
			rs2 = dbm.executeQueryVector3(SB.toString());
		} catch (Exception e) {
			log.error("[getDefRemark]" + SB.toString());
			e.printStackTrace();
			throw e;
		}
		// When several rows match, each one overwrites the bean, so the last row returned wins.
		for (Iterator ite = rs.iterator(); ite.hasNext();) {
			Hashtable table = (Hashtable) ite.next();
			defRemarkVo.setRemarkid((String) table.get("REMARKID"));
			defRemarkVo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
			defRemarkVo.setStepid(Integer.valueOf((String) table.get("STEPID")));
			defRemarkVo.setRemark((String) table.get("REMARK"));
		}
		try {
			// With no direct match, the code asks for max(stepid) under the same filter and, if it
			// is above 0, loads that step's rows. Errors in this fallback are printed and
			// otherwise ignored, leaving the bean as it was.
			if (rs.size() == 0) {
				int maxStepId = 0;
				maxStepId = dbm.executeQueryInt("select max(stepid) from  DEF_WFSTEP_REMARK where flowid = " + formId + "  and stepid = " + defRemarkId + "");
				if (maxStepId > 0) {
					rs = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_REMARK  where flowid = " + formId + "  and stepid = " + maxStepId + "");
					for (Iterator ite = rs.iterator(); ite.hasNext();) {
						Hashtable table = (Hashtable) ite.next();
						defRemarkVo.setRemarkid((String) table.get("REMARKID"));
						defRemarkVo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
						defRemarkVo.setStepid(Integer.valueOf((String) table.get("STEPID")));
						defRemarkVo.setRemark((String) table.get("REMARK"));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Sets the step name from the configuration lookup; with no row the name stays unset.
		for (Iterator ite2 = rs2.iterator(); ite2.hasNext();) {
			Hashtable table2 = (Hashtable) ite2.next();
			defRemarkVo.setStepName((String) table2.get("STEPNAME"));
		}

		HashMap resultMap = new HashMap();
		// 获取下一处理环节及可选处理人
		List<StepUserVO> steplist = getNextStepUsers(formId, defRemarkId, userId);
		WFProductor wfProductor = new WFProductor(userId, dbm);
		JSONConvertor jc = new JSONConvertor(wfProductor);

		JSONArray jarr = new JSONArray();
		int size = steplist.size();
		for (int i = 0; i < size; i++) {
			StepUserVO stepuservo = steplist.get(i);
			jarr.add(jc.stepUserVOToJSON(stepuservo, SlePoliStatus, batchId, formId));
		}
		resultMap.put("jarr", jarr);
		resultMap.put("list", steplist);

		// 数据
		resultMap.put("remarkvo", defRemarkVo);

		return resultMap;
	}

	/**
	 * 获取签批信息
	 */
	public HashMap getDefAnnotateinfo(int cfgFlowId, int cfgStepId, int flowId, int stepId, int SlePoliStatus, int batchId, String userId) throws Exception {
		DefAnnotateInfo annotateVo = new DefAnnotateInfo();
		StringBuffer SB = new StringBuffer();
		// Mirrors getDefRemark for sign-off rows. cfgFlowId and cfgStepId only select the step
		// name, while flowId and stepId select the rows, the fallback and the next-step users.
		SB.append("select stepname from cfg_wfs_info where flowid =" + cfgFlowId + " and stepid =" + cfgStepId + "");
		Vector rs = null;
		Vector rs2 = null;
		try {
			rs = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_ANNOTATEINFO where flowid = " + flowId + "  and stepid = " + stepId + "");
			rs2 = dbm.executeQueryVector3(SB.toString());
		} catch (Exception e) {
			log.error("[getDefAnnotateinfo]" + SB.toString());
			e.printStackTrace();
			throw e;
		}
		// The last matching row wins, and ANNOTFALG is copied into the flag.
		for (Iterator ite = rs.iterator(); ite.hasNext();) {
			Hashtable table = (Hashtable) ite.next();
			annotateVo.setAnnotateinfoid((String) table.get("ANNOTATEINFOID"));
			annotateVo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
			annotateVo.setStepid(Integer.valueOf((String) table.get("STEPID")));
			annotateVo.setAnnotflag((String) table.get("ANNOTFALG"));
			annotateVo.setRemark((String) table.get("REMARK"));
		}
		try {
			// Fallback failures are printed and swallowed, so the method still returns the partly
			// filled bean.
			if (rs.size() == 0) {
				int maxStepid = 0;
				maxStepid = dbm.executeQueryInt("select max(stepid) from  DEF_WFSTEP_ANNOTATEINFO where flowid = " + flowId + "  and stepid = " + stepId + "");
				if (maxStepid > 0) {
					rs = dbm.executeQueryVector3("SELECT * FROM DEF_WFSTEP_ANNOTATEINFO where flowid = " + flowId + "  and stepid = " + maxStepid + "");
					for (Iterator ite = rs.iterator(); ite.hasNext();) {
						Hashtable table = (Hashtable) ite.next();
						annotateVo.setAnnotateinfoid((String) table.get("ANNOTATEINFOID"));
						annotateVo.setFlowid(Integer.valueOf((String) table.get("FLOWID")));
						annotateVo.setStepid(Integer.valueOf((String) table.get("STEPID")));
						annotateVo.setAnnotflag((String) table.get("ANNOTFALG"));
						annotateVo.setRemark((String) table.get("REMARK"));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		for (Iterator ite2 = rs2.iterator(); ite2.hasNext();) {
			Hashtable table2 = (Hashtable) ite2.next();
			annotateVo.setStepName((String) table2.get("STEPNAME"));
		}

		HashMap resultMap = new HashMap();
		// 获取下一处理环节及可选处理人
		List<StepUserVO> steplist = getNextStepUsers(flowId, stepId, userId);
		WFProductor wfProductor = new WFProductor(userId, dbm);
		JSONConvertor jc = new JSONConvertor(wfProductor);
		JSONArray jarr = new JSONArray();
		int size = steplist.size();
		for (int i = 0; i < size; i++) {
			StepUserVO stepuservo = steplist.get(i);
			jarr.add(jc.stepUserVOToJSON(stepuservo, SlePoliStatus, batchId, flowId));
		}
		resultMap.put("jarr", jarr);
		resultMap.put("list", steplist);
		// 数据
		resultMap.put("spVo", annotateVo);
		return resultMap;
	}

	/**
	 * 获取需要往下一步提交的人员
	 * 
	 * @param userid
	 * @param flowid
	 * @param stepid
	 * @return
	 * @throws Exception
	 */
	public List<StepUserVO> getNextStepUsers(int flowid, int stepid, String userid) throws Exception {
		// A new WFProductor bound to this user and the shared manager is built on each call, and
		// its list of next steps with candidate users is returned as it comes.
		WFProductor wProductor = new WFProductor(userid, dbm);
		return wProductor.getNextStepUsers(flowid, stepid);
	}

	/**
	 * 保存下一步需要提交的人员
	 * 
	 * @param userid
	 * @param flowid
	 * @param stepid
	 * @throws Exception
	 */
	public void setNextStepUserTemp(int flowid, int stepid, List<StepUserVO> list, String userid) throws Exception {
		// The save methods call this on a draft save to store the selection through
		// setStepUserTmp, whereas nextAction calls setStepUser on submit.
		WFProductor wProductor = new WFProductor(userid, dbm);
		wProductor.setStepUserTmp(flowid, stepid, list);
	}

	/**
	 * 流转下一步处理环节
	 * 
	 * @param flowid
	 * @param stepid
	 * @param userId
	 * @param defremarkbean
	 * @param spbean
	 * @param defbean
	 * @return
	 * @throws Exception
	 */
	public HashMap nextAction(int flowid, int stepid, String userId, DefRemark defremarkbean, DefAnnotateInfo spbean, DefReviewVo defbean) throws Exception {
		// 错误
		int ret = -1;
		HashMap map = new HashMap();
		WFProductor wfp = new WFProductor(userId, dbm);
		List<StepUserVO> steplist = null;
		String resultType = null;
		String remark = "";
		// Exactly one bean is read, chosen in this order: sign-off, then default remark, then
		// review. At least one must be non-null, since the last branch reads defbean without a
		// check.
		if (spbean != null) {
			steplist = spbean.getSteplist();
			// Flag "0" maps to SYS_AGREE and any other value to SYS_REFUSE. The flag must be
			// non-null for equals to be called on it.
			if (spbean.getAnnotflag().equals("0")) { // 通过--同意
				resultType = "SYS_AGREE";
			} else { // 驳回
				resultType = "SYS_REFUSE";
			}
			remark = spbean.getRemark();
		} else if (null != defremarkbean) {
			steplist = defremarkbean.getSteplist();
			resultType = "SYS_PROCESS";
			remark = defremarkbean.getRemark();
		} else {
			steplist = defbean.getSteplist();
			// Review flags 4, 5 and 6 map to SYS_PASS, SYS_PASSCOND and SYS_PASSLESS. Any other
			// flag leaves resultType null, which is still passed to setExecVariable.
			if (defbean.getAnnotfalg().equals("4")) {
				resultType = "SYS_PASS";
			} else if (defbean.getAnnotfalg().equals("5")) {
				resultType = "SYS_PASSCOND";
			} else if (defbean.getAnnotfalg().equals("6")) {
				resultType = "SYS_PASSLESS";
			}
			remark = defbean.getAnnotateresult();
		}
		wfp.setStepUser(flowid, stepid, steplist); // 0保存下一步定义的处理人
		wfp.setExecVariable(flowid, stepid, resultType); // 1保存操作结果
		// MultiInstanceFlag records whether execPreAction finished. A
		// MultiInstanceFlowNoUserException clears it and copies the step definition id, process
		// instance id and step name into the returned map.
		boolean MultiInstanceFlag = true;
		String actionName = null;
		try {
			actionName = wfp.execPreAction(flowid, stepid, remark); // 预处理
		} catch (MultiInstanceFlowNoUserException e) {
			MultiInstanceFlag = false;
			String multiInstanceFlowStepDefId = e.getStepDefId();
			String multiInstanceFlowProcessInstanceId = e.getProcessInstanceId();
			String multiInstanceFlowStepDefName = e.getStepDefName();
			map.put("stepDefId", multiInstanceFlowStepDefId);
			map.put("processInstanceId", multiInstanceFlowProcessInstanceId);
			map.put("stepDefName", multiInstanceFlowStepDefName);
			e.printStackTrace();
		}
		List rs = new ArrayList();
		// complete and execAction run only when the pre-action succeeded. If complete returns
		// further steps, they go back as nextStepUserList and ret stays -1; only an empty or null
		// result triggers execAction, whose value becomes ret. After the exception path, ret is -1
		// and the list is empty.
		if (MultiInstanceFlag) {
			rs = wfp.complete(flowid, stepid); // 完成该环节并返回下一环节
			if (rs == null || rs.size() == 0) {
				ret = wfp.execAction(flowid, stepid, actionName, remark); // 流转处理
			}
		}
		map.put("ret", ret);
		map.put("nextStepUserList", rs);
		return map;
	}

	/**
	 * 获取评审表汇总list
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getUserList(String userId, int pageNo, int pageSize, String status) throws Exception {
		// Delegates with isGetAllData null, which always yields the list of DefReviewPerVO
		// objects.
		return getUserList(userId, pageNo, pageSize, status, null);
	}

	/**
	 * 获取评审表汇总list
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getUserList(String userId, int pageNo, int pageSize, String status, String isGetAllData) throws Exception {
		StringBuffer sql = new StringBuffer();
		StringBuffer totalSql = new StringBuffer();
		ArrayList list = new ArrayList();
		try {
			// Each def_reviewper row of the user with the given status gains, from subqueries, the
			// participant's and modifier's user names and the review name, start date and sign-off
			// user's name from the matching def_wfstep_review row. The alias usrename is read back
			// by that exact name.
			sql.append("select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			sql.append(",(select reviewname from def_wfstep_review where objecttype=oba.objecttype and objectid=oba.objectid and flowid=oba.flowid and stepid=oba.stepid) reviewname ");
			sql.append(",(select startdate from def_wfstep_review where objecttype=oba.objecttype and objectid=oba.objectid and flowid=oba.flowid and stepid=oba.stepid) startdate ");
			sql.append(",(select username from org_userinfo where userid=(select annotateUserid from def_wfstep_review where objecttype=oba.objecttype and objectid=oba.objectid and flowid=oba.flowid and stepid=oba.stepid)) annotateUserName ");
			sql.append(" from def_reviewper oba where oba.userID=" + sqlNumber(userId) + " and status=" + sqlNumber(status));
			// The count query applies the same enabled-entity filter from PlatformUtils, so the
			// page total counts the same rows that are listed.
			sql.append(" and " + PlatformUtils.getEnableEntitySQL("oba.objecttype"));
			sql.append(" order by ENDDATE desc");
			totalSql.append("select count(*)");
			totalSql.append(" from def_reviewper oba where oba.userID=" + sqlNumber(userId) + " and status=" + sqlNumber(status));
			totalSql.append(" and " + PlatformUtils.getEnableEntitySQL("oba.objecttype"));
			int rowCount = dbm.executeQueryInt(totalSql.toString());
			// The count fills pageTotal and rowTotal before the page is fetched. pageNo is then
			// capped at pageTotal; for example, a request for page 5 when there are 3 pages reads
			// page 3.
			setPageTotal(rowCount, pageSize);
			pageNo = pageNo > pageTotal ? pageTotal : pageNo;
			Vector vector = dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			// In the workPanelReviewFlowCount mode the raw row maps of the page are returned, with
			// no conversion and no bug counting.
			if ("workPanelReviewFlowCount".equals(isGetAllData)) {
				list = new ArrayList(vector);
				return list;
			}
			// Every column is converted with toString or parseInt, so each must be present in the
			// row map and the numeric ones must hold integers. Otherwise the exception is rethrown
			// as a plain Exception carrying only the message.
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);
				DefReviewPerVO VO = new DefReviewPerVO();
				VO.objectid = Integer.parseInt(table.get("objectid".toUpperCase()).toString());
				VO.objecttype = Integer.parseInt(table.get("objecttype".toUpperCase()).toString());
				VO.flowid = Integer.parseInt(table.get("flowid".toUpperCase()).toString());
				VO.stepid = Integer.parseInt(table.get("stepid".toUpperCase()).toString());
				VO.userid = Integer.parseInt(table.get("USERID".toUpperCase()).toString());
				VO.modifyperson = Integer.parseInt(table.get("MODIFYPERSON").toString());
				VO.modifypersonName = table.get("modifypersonName".toUpperCase()).toString();
				VO.userName = table.get("usrename".toUpperCase()).toString();
				VO.modifydate = table.get("modifydate".toUpperCase()).toString();
				VO.status = Integer.parseInt(table.get("status".toUpperCase()).toString());
				VO.remark = table.get("remark".toUpperCase()).toString();
				VO.result = Integer.parseInt(table.get("result".toUpperCase()).toString());
				VO.reviewname = table.get("reviewname".toUpperCase()).toString();
				VO.annotateUserName = table.get("annotateUserName".toUpperCase()).toString();
				VO.reviewPerid = Integer.parseInt(table.get("reviewPerid".toUpperCase()).toString());
				VO.startdate = table.get("startdate".toUpperCase()).toString();// 开始时间
				VO.enddate = table.get("enddate".toUpperCase()).toString();// 结束时间
				// One getBugList query per row supplies bugcount; only the size of that list is
				// kept.
				int bugCount = getBugList(table.get("reviewPerid".toUpperCase()).toString()).size();
				VO.bugcount = bugCount;
				list.add(VO);
			}
			return list;
		} catch (Exception e) {
			log.info("Erroe occur while getOwnerList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取pageTotal总数
	 */
	private int pageTotal;
	/**
	 * pageTotal and rowTotal hold the totals of the most recent getUserList call on this instance.
	 * Before any call both are 0.
	 */
	private int rowTotal;

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * pageTotal comes from CommonUtilFunction.getPageTotal for the given row count and page size;
	 * rowTotal keeps the raw count.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		this.pageTotal = CommonUtilFunction.getPageTotal(rowTotal, pageSize);
		this.rowTotal = rowTotal;
	}

	/**
	 * 获取签批表汇总count
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public int getAnnotateList(String userId) throws Exception {
		// Returns the number of the user's def_reviewper rows with status 0, in one query and
		// without loading the rows.
		StringBuffer sql = new StringBuffer();
		int count = 0;
		try {
			sql.append("select count(oba.userid)");
			sql.append(" from def_reviewper oba where oba.userid=" + sqlNumber(userId) + " and status=0");
			count = dbm.executeQueryInt(sql.toString());

			return count;
		} catch (Exception e) {
			log.info("Erroe occur while getAnnotateList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 评审表单-详情
	 * 
	 * @param objectId
	 * @param objectType
	 * @param flowId
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getOwnerList(String objectId, String objectType, String flowId, String stepId) throws Exception {
		HashMap map = new HashMap();
		StringBuffer sql = new StringBuffer();
		ArrayList list = new ArrayList();
		try {
			// Lists the participants of one object, type, flow and step, sorted by participant
			// user name through the outer query's usrename alias.
			sql.append("select * from (select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			sql.append(" from def_reviewper oba where objecttype=" + sqlNumber(objectType));
			sql.append(" and objectid=" + sqlNumber(objectId) + " and flowid=" + sqlNumber(flowId) + " and stepid=" + sqlNumber(stepId) + ") order by usrename");
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);
				DefReviewPerVO VO = new DefReviewPerVO();
				// These four ids are taken from the arguments, not from the row, since every
				// returned row matched them.
				VO.objectid = Integer.parseInt(objectId);
				VO.objecttype = Integer.parseInt(objectType);
				VO.flowid = Integer.parseInt(flowId);
				VO.stepid = Integer.parseInt(stepId);
				VO.userid = Integer.parseInt(table.get("USERID").toString());
				VO.modifyperson = Integer.parseInt(table.get("MODIFYPERSON").toString());
				VO.modifypersonName = table.get("modifypersonName".toUpperCase()).toString();
				VO.userName = table.get("usrename".toUpperCase()).toString();
				VO.modifydate = table.get("modifydate".toUpperCase()).toString();
				VO.status = Integer.parseInt(table.get("status".toUpperCase()).toString());
				VO.remark = table.get("remark".toUpperCase()).toString();
				VO.result = Integer.parseInt(table.get("result".toUpperCase()).toString());
				VO.reviewPerid = Integer.parseInt(table.get("reviewPerid".toUpperCase()).toString());
				// Each participant costs one more query for its bug count.
				int bugCount = getBugList(table.get("reviewPerid".toUpperCase()).toString()).size();
				VO.bugcount = bugCount;
				VO.enddate = table.get("enddate".toUpperCase()).toString();
				list.add(VO);
			}
			return list;
		} catch (Exception e) {
			log.info("Erroe occur while getOwnerList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取bug-详情
	 * 
	 * @param reviewPerid
	 * @return
	 * @throws Exception
	 */
	public ArrayList getBugList(String reviewPerid) throws Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList list = new ArrayList();
		try {
			sql.append("select oba.*");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			// Reads every bug row of one review participant into BugInfo objects, in the order the
			// query returns them.
			sql.append(" from def_buginfo oba where oba.reviewPerid=" + sqlNumber(reviewPerid));
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);
				BugInfo VO = new BugInfo();
				VO.reviewPerid = Integer.parseInt(table.get("reviewPerid".toUpperCase()).toString());
				VO.bugid = Integer.parseInt(table.get("bugid".toUpperCase()).toString());
				VO.bugtype = Integer.parseInt(table.get("bugtype".toUpperCase()).toString());
				VO.linkfile = table.get("linkfile".toUpperCase()).toString();
				VO.locationpath = table.get("locationpath".toUpperCase()).toString();
				VO.remark = table.get("remark".toUpperCase()).toString();
				VO.severity = Integer.parseInt(table.get("severity".toUpperCase()).toString());
				list.add(VO);
			}
			return list;
		} catch (Exception e) {
			log.info("Erroe occur while getBugList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * bug-编辑 界面获取
	 * 
	 * @param bugid
	 * @return
	 * @throws Exception
	 */
	public BugInfo getBugVO(String bugid) throws Exception {
		StringBuffer sql = new StringBuffer();
		// With no matching bug, the freshly created BugInfo is returned with its initial values;
		// with several rows, the last one fills it.
		BugInfo VO = new BugInfo();
		try {
			sql.append("select oba.*");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			sql.append(" from def_BUGINFO oba where oba.bugid=" + sqlNumber(bugid));
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {
				Hashtable table = (Hashtable) vector.get(i);

				VO.reviewPerid = Integer.parseInt(table.get("reviewPerid".toUpperCase()).toString());
				VO.bugid = Integer.parseInt(table.get("bugid".toUpperCase()).toString());
				VO.bugtype = Integer.parseInt(table.get("bugtype".toUpperCase()).toString());
				VO.linkfile = table.get("linkfile".toUpperCase()).toString();
				VO.locationpath = table.get("locationpath".toUpperCase()).toString();
				VO.remark = table.get("remark".toUpperCase()).toString();
				VO.severity = Integer.parseInt(table.get("severity".toUpperCase()).toString());
			}
			return VO;
		} catch (Exception e) {
			log.info("Erroe occur while getBugVO:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 文件 （修改需要）
	 * 
	 * @param annotateId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getAnntoFilelist(String annotateId) throws Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList steplist = new ArrayList();
		try {
			// The argument is used as a reviewPerid. The participant row supplies the flow and
			// step whose annotFile and otherFile attachments are listed.
			DefReviewPerVO VO = this.getAnnotateVO(annotateId);
			String fileSql = new StringBuilder()
					.append(" select fw.filename,fw.filetype from fileinfo_workflow fw where fw.fileid in( select f.fileid from fileinfo_rel_workflow f where f.wfid=")
					.append(VO.flowid).append(" ")
					// 步骤
					.append(" and f.wfstepid=").append(VO.stepid)
					// 字段
					.append(" and f.fieldname in( 'annotFile','otherFile') )").toString();
			Vector vector = dbm.executeQueryVector3(fileSql);
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);
				// Each entry is name.type. Unlike getFlieName, empty names or types are not
				// skipped and no ordering is requested.
				steplist.add((String) table.get("FILENAME") + "." + (String) table.get("FILETYPE"));
			}
			return steplist;
		} catch (Exception e) {
			log.info("Erroe occur while getBugVO:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 原来的评审人员
	 * 
	 * @param objectId
	 * @param objectType
	 * @param flowId
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getOldOwnerList(String objectId, String objectType, String flowId, String stepId) throws Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList list = new ArrayList();
		try {
			// Returns only the participant user ids, as strings, for the given object, type, flow
			// and step, with no ordering.
			sql.append("select oba.userid");
			sql.append(" from def_reviewper oba where objecttype=" + sqlNumber(objectType));
			sql.append(" and objectid=" + sqlNumber(objectId) + " and flowid=" + sqlNumber(flowId) + " and stepid=" + sqlNumber(stepId) + "");
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);

				list.add(table.get("USERID").toString());
			}
			return list;
		} catch (Exception e) {
			log.info("Erroe occur while getOldOwnerList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 签批获取 (修改需要)
	 * 
	 * @param reviewPerid
	 * @return
	 * @throws Exception
	 */
	public DefReviewPerVO getAnnotateVO(String reviewPerid) throws Exception {
		StringBuffer sql = new StringBuffer();
		DefReviewPerVO VO = new DefReviewPerVO();
		try {
			// Loads one def_reviewper row by reviewPerid, using the same name subqueries as
			// getUserList except the start date, and copies it into a DefReviewPerVO. With no row
			// the new object is returned unfilled, and bugcount is never set here.
			sql.append("select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			sql.append(",(select reviewname from def_wfstep_review where objecttype=oba.objecttype and objectid=oba.objectid and flowid=oba.flowid and stepid=oba.stepid) reviewname ");
			sql.append(",(select username from org_userinfo where userid=(select annotateUserid from def_wfstep_review where objecttype=oba.objecttype and objectid=oba.objectid and flowid=oba.flowid and stepid=oba.stepid)) annotateUserName ");
			sql.append(" from def_reviewper oba where oba.reviewPerid=" + sqlNumber(reviewPerid));
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);

				VO.objectid = Integer.parseInt(table.get("objectid".toUpperCase()).toString());
				VO.objecttype = Integer.parseInt(table.get("objecttype".toUpperCase()).toString());
				VO.flowid = Integer.parseInt(table.get("flowid".toUpperCase()).toString());
				VO.stepid = Integer.parseInt(table.get("stepid".toUpperCase()).toString());
				VO.userid = Integer.parseInt(table.get("USERID".toUpperCase()).toString());
				VO.modifyperson = Integer.parseInt(table.get("MODIFYPERSON").toString());
				VO.modifypersonName = table.get("modifypersonName".toUpperCase()).toString();
				VO.userName = table.get("usrename".toUpperCase()).toString();
				VO.modifydate = table.get("modifydate".toUpperCase()).toString();
				VO.status = Integer.parseInt(table.get("status".toUpperCase()).toString());
				VO.remark = table.get("remark".toUpperCase()).toString();
				VO.result = Integer.parseInt(table.get("result".toUpperCase()).toString());
				VO.reviewname = table.get("reviewname".toUpperCase()).toString();
				VO.annotateUserName = table.get("annotateUserName".toUpperCase()).toString();
				VO.reviewPerid = Integer.parseInt(table.get("reviewPerid".toUpperCase()).toString());
				VO.enddate = table.get("enddate".toUpperCase()).toString();
			}
			return VO;
		} catch (Exception e) {
			log.info("Erroe occur while getOwnerList:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 文件2 （work_)
	 * 
	 * @param annotateId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getAnntoFile2list(String annotateId) throws Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList steplist = new ArrayList();
		try {
			// Reads the files attached to one annotate id. fileinfoid is parsed as int, and the
			// URL and original name are copied into each FIleInfoVO.
			Vector vector = dbm.executeQueryVector3("select url,ORIGINALFILENAME,FILETYPEID,fileinfoid from obj_annotate_fileinfo where annotateid=" + sqlNumber(annotateId));
			for (int i = 0; i < vector.size(); i++) {

				Hashtable table = (Hashtable) vector.get(i);
				FIleInfoVO work = new FIleInfoVO();
				work.setFileinfoid(Integer.parseInt((String) table.get("fileinfoid".toUpperCase())));
				work.setUrl((String) table.get("URL"));
				work.setOriginalFileName((String) table.get("ORIGINALFILENAME"));
				steplist.add(work);
			}
			return steplist;
		} catch (Exception e) {
			log.info("Erroe occur while getBugVO:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Saves the review verdict of one step by writing savetag, flag and result text into the
	 * def_wfstep_review row keyed by object type, object id, flow and step. The stored savetag
	 * comes from vo.getSavetag(), while the saveTag argument decides whether the flow advances.
	 * Unlike the remark and sign-off saves there is no insert path, and an update failure
	 * propagates directly to the caller.
	 */
	public Map updateReview(DefReviewVo vo, int saveTag, String userId) throws Exception {
		// 错误
		int ret = -1;
		ArrayList steplist = new ArrayList();
		HashMap map = new HashMap();
		StringBuffer SB = new StringBuffer();
		SB.append("update def_wfstep_review set savetag=" + vo.getSavetag() + ",annotfalg='" + escapeSql(vo.getAnnotfalg()) + "',annotateresult='" + escapeSql(vo.getAnnotateresult()) + "'");
		SB.append(" where objecttype=" + vo.getObjecttype() + " and objectID=" + vo.getObjectid() + " and flowid=" + vo.getFlowid() + " and stepid=" + vo.getStepid());

		dbm.update(SB.toString());
		if (saveTag == 1) // 提交时，未回复的评审人员意见作废
			dbm.update("update def_reviewper set status=3 where flowid=" + vo.getFlowid() + " and stepid=" + vo.getStepid() + " and status!=1");
		map.put("nextStepUserList", steplist);
		map.put("ret", ret);
		// On submit the map is replaced by nextAction with the review bean, whose flag 4, 5 or 6
		// selects the result type. A draft save keeps ret at -1 and only stores any chosen
		// next-step users.
		if (saveTag == 1) {
			map = nextAction(vo.getFlowid(), vo.getStepid(), userId, null, null, vo);
		} else {
			List<StepUserVO> steplist1 = vo.getSteplist();
			if (steplist1.size() > 0) {
				this.setNextStepUserTemp(vo.getFlowid(), vo.getStepid(), steplist1, userId);
			}
		}
		return map;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted literal; for example,
		// it's becomes it''s. A null value is returned as null, which string concatenation then
		// writes as the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将数值型ID转换为SQL数值字面量
	 */
	private static String sqlNumber(String value) {
		// Trims the text, parses it as a long and prints the plain digits; for example, " 042 "
		// becomes 42. Null becomes the unquoted keyword null. Text that is not a long, including
		// values past the long range, throws NumberFormatException before the statement is built.
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}
}
