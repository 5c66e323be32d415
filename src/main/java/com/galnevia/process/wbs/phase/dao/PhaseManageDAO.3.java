package com.galnevia.process.wbs.phase.dao;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PhaseManageDAO {

	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	

	HashMap<String, HashMap<String, String>> updateMsg = new HashMap<String, HashMap<String,String>>();

	/**
	 * 将方法模板中（projectid为空）以selSequence开头的阶段复制到项目中，序列号前缀替换为tempSequence
	 * 
	 * @param db
	 *            数据库连接
	 * 
	 * @param tempSequence
	 *            新的序列号前缀
	 * 
	 * @param selSequence
	 *            要复制的模板阶段的序列号前缀
	 * 
	 * @param vo
	 *            提供项目、方法模板及修改人信息
	 * 
	 * @return 分配的起始phaseId
	 */
	private long copySysPhase(DBManager db, String tempSequence, String selSequence, PhaseVO vo) throws Exception {
		ArrayList sqlList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from pj_phase").append(" where projectid is null").append(" and methodtemplateid=").append(
				vo.methodtemplateid).append(" and sequencekey like '").append(quoteText(selSequence)).append("%'").append(
				" order by sequencekey");
		Vector vi = db.executeQueryVector3(sql.toString());
		int count = vi.size();
		HashMap oldMap = new HashMap(0);
		UIDGenerator uid = new UIDGenerator();
		long startId = uid.getNewID(db, "phaseid", count);
		long copyStartId = startId;
		long nextId = startId;
		for (int i = 0; i < vi.size(); i++) {
			Hashtable ht = (Hashtable) vi.get(i);

			String originalId = ht.get("phaseid".toUpperCase()).toString();
			oldMap.put(originalId, String.valueOf(nextId - i));
			StringBuffer sqlInsertPhase = new StringBuffer();
			StringBuffer sqlInsertPhaseItem = new StringBuffer();

			sqlInsertPhase.append("insert into pj_phase (phaseid,parentphaseid,phasename,")
					.append("contactid,ismantory,sequencekey,completepercent,").append(
							"approvalstatus,description,remark,modifydate,modifyperson,").append(
							"projectid,phaseorstep,delflag,draftflag,fixworkflow,").append(
							"methodtemplateid,methodphaseid) values (").append((nextId - i)).append(",");

			String newParentId = (String) oldMap.get(ht.get("parentphaseid".toUpperCase()).toString());
			if (newParentId == null)
				newParentId = "0";

			// sequencekey
			String newSeqKey = ht.get("sequencekey".toUpperCase()).toString();
			String thisSequence = "";
			if (tempSequence.length() <= newSeqKey.length()) {
				thisSequence = tempSequence + newSeqKey.substring(tempSequence.length());
			}
			sqlInsertPhase.append(newParentId).append(",").append("'").append(
					quoteText(ht.get("phasename".toUpperCase()).toString())).append("'").append(",").append(-1).append(",").append(
					ht.get("ismantory".toUpperCase()).toString()).append(",").append("'").append(quoteText(thisSequence)).append(
					"'").append(",").append(0).append(",").append(0).append(",").append("'").append(
					quoteText(ht.get("description".toUpperCase()).toString())).append("'").append(",").append("'").append(
					quoteText(ht.get("remark".toUpperCase()).toString())).append("'").append(",").append(
					DateUtil.convertDate(vo.modifydate)).append(",").append(vo.modifyperson).append(",")
					.append(vo.projectid).append(",").append(ht.get("phaseorstep".toUpperCase()).toString())
					.append(",").append(0).append(",").append(0).append(",").append(
							ht.get("fixworkflow".toUpperCase()).toString()).append(",").append(vo.methodtemplateid)
					.append(",").append(originalId).append(")");
			
			int phaseObjectID = EntityUtils.getPhaseObjectID(Integer.parseInt(ht.get("phaseorstep".toUpperCase()).toString()));
			sqlInsertPhaseItem.append("insert into "+EntityUtils.getTableFieldName(phaseObjectID)+" (itemid) values ("+(nextId - i)+")");

			sqlList.add(sqlInsertPhase.toString());
			sqlList.add(sqlInsertPhaseItem.toString());
		}
		try {
			db.executeBatch(sqlList);
		} catch (SQLException ex) {
			try {
				db.rollback();
			} catch (SQLException ex1) {
				log.info("rollBack Error on insertPhaseInfo: Error message is :" + ex1);
			}
			log.error("insertPhaseInfo() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:"
					+ sqlList.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			log.info("Erroe occur while insertPhaseInfo:" + "sql String is:" + sqlList.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return copyStartId;
	}

	/**
	 * 插入新的项目子阶段，同时维护生成相应的阶段序列号
	 * 
	 * @return 1 成功 -100:发现父亲阶段已经被删除！
	 * @param newPhaseId 新创建的阶段ID
	 */
	public int insertPjPhaseInfo(DBManager db, long newPhaseId, PhaseVO vo, WorkItemFormVO formVO) throws Exception {
		StringBuffer sql = new StringBuffer();
		List sqlList = new ArrayList();
		int operationId = -1;
		try {
			// 校验父亲阶段是否被删除！
			if (vo.parentphaseid != 0
					&& db.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + vo.projectid
							+ " and phaseid=" + vo.parentphaseid) == 0)
				return -100;

			if (vo.phaseorstep == 0)
			{
				String par = "";
				String nSequence = CommonUtilFunction.newSequenceKeyForSpecialHead(db, "pj_phase", "phaseid", vo.parentphaseid
						+ "", " and delflag=0 and projectID=" + vo.projectid);
				sql.append("insert into pj_phase(phaseid,phasename,description").append(
						",remark,sequencekey,ismantory,delflag,methodtemplateid,fixworkflow,parentphaseid,").append(
						"phaseorstep,modifyDate,modifyPerson,projectid,planStartDate,planEndDate,").append(
						"forecastdate,forecastenddate,actualStartDate,acutalenddate,").append(
						"completePercent,planWorkLoad,actualWorkload,phasestatus,").append("delayreason,strategy,remark2,planincomepercent,actualincomepercent,approvalstatus,currentphase,initphase,phasetype) values(").append(
						vo.phaseid).append(",").append("'").append(quoteText(vo.phasename)).append("'").append(",").append("'")
						.append(quoteText(vo.description)).append("'").append(",").append("'").append(quoteText(vo.remark)).append("'")
						.append(",").append("'").append(nSequence).append("'").append(",").append(vo.ismantory).append(
								",").append(0).append(",").append(vo.methodtemplateid).append(",").append(
								vo.fixworkflow).append(",").append(vo.parentphaseid).append(",")
						.append(vo.phaseorstep).append(",").append(DateUtil.convertDate(vo.modifydate)).append(",")
						.append(vo.modifyperson).append(",").append(vo.projectid).append(",").append(
								DateUtil.convertDate(vo.planstartdate)).append(",").append(
								DateUtil.convertDate(vo.planenddate)).append(",").append(
								DateUtil.convertDate(vo.forecastdate)).append(",").append(
								DateUtil.convertDate(vo.forecastenddate)).append(",").append(
								DateUtil.convertDate(vo.actualstartdate)).append(",").append(
								DateUtil.convertDate(vo.acutalenddate)).append(",").append(vo.completepercent).append(
								",").append(vo.planworkload).append(",").append(vo.actualWorkload).append(",").append(
								vo.phasestatus).append(",").append("'").append(quoteText(vo.delayreason)).append("'").append(
								",").append("'").append(quoteText(vo.strategy)).append("'").append(",").append("'").append(
								quoteText(vo.remark2)).append("'").append(",").append(vo.planpercent).append(",").append(
								vo.actualpercent).append(",").append(0).append(",").append(vo.currentphase).append(",").append(vo.initphase).append(",").append(vo.phasetypenew).append(
						")");
				if(vo.initphase==1){
					db.update("update pj_phase set initPhase=0 where projectid="+vo.projectid);
				}
				updatePhasepercent(db, vo.projectid);
			} else
			{
				String par = "";
				String nSequence = CommonUtilFunction.newSequenceKeyForSpecialHead(db, "pj_phase", "phaseid", vo.parentphaseid
						+ "", " and delflag=0 and projectID =" + vo.projectid);
				int fixworkflow = vo.fixworkflow;
				sql.append("insert into pj_phase(phaseid,phasename,description").append(
						",remark,sequencekey,ismantory,delflag,methodtemplateid,fixworkflow,parentphaseid,").append(
						"phaseorstep,modifyDate,modifyPerson,projectid,planStartDate,planEndDate,").append(
						"forecastdate,forecastenddate,actualStartDate,acutalenddate,").append(
						"completePercent,planWorkLoad,actualWorkload,phasestatus,").append("percent,").append(
						"delayreason,strategy,remark2,planincomepercent,actualincomepercent,approvalstatus,phasetype) values(").append(
						vo.phaseid).append(",").append("'").append(quoteText(vo.phasename)).append("'").append(",").append("'")
						.append(quoteText(vo.description)).append("'").append(",").append("'").append(quoteText(vo.remark)).append("'")
						.append(",").append("'").append(nSequence).append("'").append(",").append(vo.ismantory).append(
								",").append(0).append(",").append(vo.methodtemplateid).append(",")
						.append(fixworkflow).append(",").append(vo.parentphaseid).append(",")
						.append(vo.phaseorstep).append(",").append(DateUtil.convertDate(vo.modifydate)).append(",")
						.append(vo.modifyperson).append(",").append(vo.projectid).append(",").append(
								DateUtil.convertDate(vo.planstartdate)).append(",").append(
								DateUtil.convertDate(vo.planenddate)).append(",").append(
								DateUtil.convertDate(vo.forecastdate)).append(",")
						.append(DateUtil.convertDate(vo.forecastenddate)).append(",").append(
								DateUtil.convertDate(vo.actualstartdate)).append(",").append(
								DateUtil.convertDate(vo.acutalenddate)).append(",").append(vo.completepercent).append("," ).append(vo.planworkload).append(",").append(
						vo.actualWorkload).append(",").append(vo.phasestatus).append(",").append(vo.percent).append(",").append("'").append(quoteText(vo.delayreason)).append("'").append(
								",").append("'").append(quoteText(vo.strategy)).append("'").append(",").append("'")
						.append(quoteText(vo.remark2)).append("'").append(",").append(vo.planpercent).append(",").append(
						vo.actualpercent).append(",").append(0).append(",").append(vo.phasetypenew).append(")");
			}
			sqlList.add(sql.toString());
			
			// 添加自定义信息
			String addPhaseCst = addPhaseCst(db , formVO , newPhaseId+"");
			if(addPhaseCst!=null && addPhaseCst.trim().length()!=0){
				sqlList.add(addPhaseCst);
			}
			
			sqlList.addAll(getOwnerInsertSQL(vo.userIDList, vo.phaseid, String.valueOf(vo.modifyperson)));
			
			db.executeBatch(sqlList);
			db.updateClob4Oracle(updateMsg);

			return 1;
		} catch (Exception ex) {
			throw new Exception("插入高层计划信息时，出现错误" + ex.toString());
		}
	}
	
	/**
	 * 生成阶段自定义字段的插入语句，富文本字段的内容记录到updateMsg中
	 * @param db
	 * @param formVO
	 * @param id 阶段ID
	 * @return 自定义字段的插入语句
	 * @throws Exception
	 */
	public String addPhaseCst(DBManager db, WorkItemFormVO formVO, String id) throws Exception {
		updateMsg = new HashMap<String, HashMap<String, String>>();
		
		String total = "";
		try {
			new WorkitemConfiguration().getWorkitem(formVO.getEntityID());
			// 工单信息（实体|扩展）
			StringBuffer strNames = new StringBuffer();
			StringBuffer strSystNames = new StringBuffer();
			StringBuffer strValues = new StringBuffer();
			StringBuffer strSystValues = new StringBuffer();

			List list = formVO.getFieldList();
			for (int i = 0; i < list.size(); i++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) list.get(i);
				if(fieldVO.getSystype()==1){
					strSystNames.append(",");
					strSystNames.append(fieldVO.getName());
					strSystValues.append(",");
					if (fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")) {
						strSystValues.append("to_date('"+quoteText(fieldVO.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
					} else {
						fieldVO.getValue();
					}
				}else{
					strNames.append(",");
					strNames.append(fieldVO.getName());
					strValues.append(",");
					if (fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")) {
						strValues.append(DateUtil.convertDate(fieldVO.getValue()));
					} else if(fieldVO.getDataType()==30){
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(formVO.getEntityID()), fieldVO.getName(), " where itemid = "+id, fieldVO.getValue(), updateMsg);
						strValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					} else {
						strValues.append("'" + quoteText(fieldVO.getValue()) + "'");
					}
				}

			}

			StringBuilder builder= new StringBuilder();
			builder.append("INSERT INTO ").append(EntityUtils.getTableNameHeader(formVO.getEntityID())).append("_[xxx] ");
			builder.append("(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])");
			builder.append(" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])");
			String sql=builder.toString();
			Date date = new Date();
			sql=sql.replace("[xxx]", String.valueOf(formVO.getEntityID())).replace("[entityid]",
					String.valueOf(formVO.getEntityID())).replace("[modifydate]", DateUtil.convertDate(date));
			String code = CodeUtils.newCode(db, formVO.getEntityID(), Long.parseLong(id), formVO);
			sql=sql.replace("[code]", "'" + code + "'");
			sql=sql.replace("[fieldName]", strSystNames.toString()).replace("[values]", strSystValues.toString());
			
			String sqlCst = "INSERT INTO "+ EntityUtils.getTableFieldName(formVO.getEntityID())+" (itemid [fieldName]) VALUES ([id] [values])";
			sqlCst=sqlCst.toString().replace("[id]", String.valueOf(id));
			sqlCst=sqlCst.toString().replace("[fieldName]", strNames.toString()).replace("[values]", strValues.toString());
			total = sqlCst;
			log.info("添加高层计划自定义信息[sql]："+sqlCst);
			log.info("添加高层计划系统信息[sql]："+sql);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return total;
	}



	/**
	 * 删除项目阶段，删除后更新阶段百分比
	 * 
	 * @return int, 1 -成功或删除出错 -50:该阶段里面还有子阶段 -100:ismantory为1的阶段不能删除
	 *         -200:该阶段有登记的工时 -250:该阶段已有实际开始或结束日期
	 */
	public int delPjPhase(DBManager db, PhaseVO vo) {
		int ismantory = 0;

		try {
			ismantory = db.executeQueryInt(" select ismantory from pj_phase where phaseid=" + vo.phaseid);
		} catch (Exception ex1) {
			log.error("delPjPhase() [message]:" + ex1.getMessage());
		}
		if (ismantory == 1)
			return -100;

		int i = CommonUtilFunction.getRowCountOfTable(db, "pj_phase", " where parentphaseid=" + vo.phaseid
				+ " and delflag=0 and projectid =" + vo.projectid + " and methodtemplateid=" + vo.methodtemplateid);
		if (i >= 1) {
			return -50;
		}

		List sqlList = new ArrayList();
		try {
			// 查询此项目的工作量管理模式
			String effset = db.executeQueryString(" select effortmode from pj_baseinfo where projectid='"
					+ vo.projectid + "'");
			String task = "";
			// 按工作量管理模式选择任务表
			if (effset.equals("3")) {
				task = "tk_baseinfo";
			} else {
				task = "tk_taskscopeinfo";
			}
			int taskCount = db.executeQueryInt("select count(*) from wk_timesheet where taskphase=" + vo.phaseid
					+ " and projectid=" + vo.projectid);
			// 如有登记的工时明细，则不允许删除
			if (taskCount > 0) {
				return -200;
			}
			
			int count=db.executeQueryInt("select count(phaseid) from pj_phase "+
										" where actualstartdate is null and acutalenddate is null"+
										" and phaseID="+vo.phaseid);
			if(count==0)
			{
				return -250;
			}

			

			// 清除fin_cbs_track中与该阶段的关联
			sqlList.add("update fin_cbs_track fct set relmilestone=0 where fct.relmilestone=" + vo.phaseid);

			StringBuffer sql = new StringBuffer();
			// 先将阶段标记为已删除
			db.update("update pj_phase set delflag=1 where phaseid=" + vo.phaseid);

			// 从序列中删除已经被删除的阶段的序列信息
			CommonUtilFunction.sequenceKeySqlForDelAction(db, "pj_phase", "phaseid", vo.phaseid + "",
					" and delflag=0 and projectid =" + vo.projectid + " and methodtemplateid=" + vo.methodtemplateid);

			// 真正删除
			sql.append("delete from  pj_phase ").append(" where phaseid=").append(vo.phaseid);
			sqlList.add(sql.toString());
			// 删除自定义字段
			sqlList.add("delete from phase_field where itemid = "+vo.phaseid);

			// 删除前置关系
			sqlList.add("delete wbs_map where prewbsid=" + vo.phaseid + " and preprojectid=" + vo.projectid);
			sqlList.add("delete wbs_map where postwbsid=" + vo.phaseid + " and postprojectid=" + vo.projectid);
			// 流程管理模式（新流程、旧流程）
			if (com.galnevia.business.utils.GlobalVariable.isNewWorkFlow()) {
				sqlList.addAll(new WFProductor("-1", db).delFlow("21,22,23,24", (int) vo.phaseid, null));
			} else {
				String sql2 = "update obj_wfstep set status=3 where status=1 and objecttype in (21,22,23,24) and objectid=" + vo.phaseid;
				sqlList.add(sql2);
			}
			// phaseorstep为3时，同时删除与该阶段关联的关系信息
			if (db.executeQueryInt("select phaseorstep from pj_phase where phaseid=" + vo.phaseid) == 3) {
				deleterelationMsgSql(db, vo.projectid, vo.phaseid, 1, sqlList);
			}
			db.executeBatch(sqlList);
			
			updatePhasepercent(db,vo.projectid);
		} catch (Exception ex) {
			log.error("delPjPhase() [message]:" + ex.getMessage() + " [String]:" + ex.toString()
					+ " [sql]:" + sqlList.toString());
		}
		return 1;
	}

	private String quoteText(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

}
