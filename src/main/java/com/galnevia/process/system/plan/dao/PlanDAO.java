/*
 * Stores and reads workflow categories and method templates through the DBManager helper.
 * Categories are cfg_DictionaryPara rows of type CMN_WORKFLOW_TYPE, and templates are cfg_method
 * rows linked to a category by groupid. Each statement is built as SQL text, with quoted text
 * values passed through escapeSql. Insert, update and delete methods check first and return a
 * negative code for a blocked change: -100 for a duplicate name or project use, -150 for a
 * non-empty category, -50 for template phases, -10 for a failed insert. Updating a template can
 * also rescale its template phases' planned workload in the same batch.
 */
package com.galnevia.process.system.plan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PlanDAO {
	/**
	 * A single logger shared by all instances, keyed by this class name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			PlanDAO.class.getName());

	// 转义SQL字符串常量中的单引号，null 原样返回
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value as one SQL literal, for example O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns 0 on success, -100 if a live template already has this name, and -10 if the insert
	 * fails.
	 */
	public int insertPhase(DBManager dbManager, PlanVO vo) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();

		UIDGenerator uidGenerator = new UIDGenerator();
		// The new template id comes from the "methodtemplateid" sequence of UIDGenerator.
		long methodtemplateid = uidGenerator.getNewID(dbManager,
				"methodtemplateid");

		StringBuffer sqlcount = new StringBuffer();
		sqlcount.append("select count(*) from cfg_method where delflag=0");
		sqlcount.append(" and templatename=").append("'").append(
				escapeSql(vo.getTemplateName())).append("'");
		// The name check counts only rows with delflag=0, so a deleted template's name can be
		// reused.
		int rowCount = dbManager.executeQueryInt(sqlcount.toString());
		if (rowCount > 0)
			return -100;// 记录已存在
		sqlBuf
				.append("insert into cfg_method(methodtemplateid,type,templatename,description,delflag,groupid,approvalfixflag,modifyDate,modifyPerson,planworkload) values(");
		// The row is written with type 0, delflag 0, approvalfixflag 1 and planworkload 0, and the
		// category id becomes groupid. The text from DateUtil.convertDate goes into the SQL
		// unquoted, exactly as returned.
		sqlBuf.append(methodtemplateid).append(",").append(0).append(",")
				.append("'").append(escapeSql(vo.getTemplateName())).
				append("'").append(",'").append(
						(vo.getDescription() == null ? "" : escapeSql(vo.getDescription())))
				.append("'").append(",").append("0").append(",").append(
						vo.getParaId()).
				append(",").append("1").append(",").append("").append(
						DateUtil.convertDate(vo.getModifyDate())).append("").append(
						",").append(vo.getModifyPerson()).append(",").append(0)
				.append(")");
		try {
			dbManager.insert(sqlBuf.toString());
		} catch (SQLException e) {
			log.info(sqlBuf.toString());
			e.printStackTrace();
			// A failed insert is logged with its SQL and reported as -10 rather than thrown.
			return (-10);
		}
		return 0;
	}

	/**
	 * Returns a PlanVO filled from the first matching row, or an empty PlanVO with no id set when
	 * the template does not exist.
	 */
	public PlanVO getPlanVoDetail(DBManager dbManager, int methodtemplateid)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf
				.append("select templatename,remark,description,approvalfixflag,planworkload from cfg_method where methodtemplateid=")
				.append(methodtemplateid);
		Vector vector = new Vector();
		PlanVO vo = new PlanVO();
		vector = dbManager.executeQueryVector3(sqlbuf.toString());
		Iterator it = vector.iterator();
		if (it.hasNext()) {
			Hashtable hashtable = (Hashtable) it.next();
			vo.setMethodTemplateId(methodtemplateid);
			// Columns are read from the row Hashtable by their upper-cased names.
			vo.setTemplateName(hashtable.get("templatename".toUpperCase())
					.toString());

			vo.setRemark(hashtable.get("remark".toUpperCase()).toString());
			vo.setDescription(hashtable.get("description".toUpperCase())
					.toString());
			String approvalfixflag = hashtable.get(
					"approvalfixflag".toUpperCase()).toString();
			// An empty approvalfixflag leaves the VO's default in place, while an empty
			// planworkload becomes 0.
			if (approvalfixflag != null && !approvalfixflag.equals(""))
				vo.setApprovalfixFlag(Integer.parseInt(approvalfixflag));
			String workload = hashtable.get("planworkload".toUpperCase())
					.toString();
			if (workload != null && !workload.equals(""))
				vo.setWorkload(Double.parseDouble(workload));
			else
				vo.setWorkload(Double.parseDouble("0"));
		}
		return vo;
	}

	/*
	 * 计算数据库中流程分类的数量
	 */
	public int getAllRowCount(DBManager dbManager) throws Exception {
		StringBuffer sbCount = new StringBuffer();
		sbCount
				.append("select count(*) from cfg_DictionaryPara where delflag=0 and paratypename='CMN_WORKFLOW_TYPE'");
		// getLever uses this count as the level of every category.
		return dbManager.executeQueryInt(sbCount.toString());
	}

	// 取各流程分类，层次为分类总数
	public List getLever(DBManager dbManager) throws Exception {
		List leverlist = new ArrayList();
		// The count comes from a separate query made before the id list is read.
		int intRow = this.getAllRowCount(dbManager);
		StringBuffer sbPara = new StringBuffer();
		sbPara
				.append("select  paraid as id from cfg_DictionaryPara  where delflag=0 and paratypename='CMN_WORKFLOW_TYPE' order by paraid");
		Vector tempVector = new Vector();
		try {
			tempVector = dbManager.executeQueryVector3(sbPara.toString());
			for (Iterator it = tempVector.iterator(); it.hasNext();) {
				LeverVO leverVO = new LeverVO();
				Hashtable readHash = (Hashtable) it.next();
				leverVO.setId(Integer.parseInt(readHash.get("ID").toString()));
				// Every category gets the same level, the total count, so three categories give
				// three LeverVOs, each with level 3.
				leverVO.setLever(intRow);
				leverlist.add(leverVO);
			}
		} catch (SQLException e) {
			log.error("getLever() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sbPara.toString());
			// Both catch blocks log the SQL and rethrow a plain Exception with only the message.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getLever() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sbPara.toString());
			throw new Exception(e.getMessage());
		}
		return leverlist;
	}

	// 取流程分组及各分组下的模板信息
	public List groupPlanInfo(DBManager dbManager) throws Exception {
		// The result is one flat list: each category VO comes first, then a VO for each of its
		// templates.
		List planlist = new ArrayList();
		StringBuffer sbInfo = new StringBuffer();
		StringBuffer sbSql = null;

		sbInfo
				.append("select paraid,paraname,description  from cfg_DictionaryPara where delflag=0 and paratypename=")
				.append("'CMN_WORKFLOW_TYPE'").append(" order by paraid");
		try {
			Iterator itInfo = dbManager.executeQueryVector3(sbInfo.toString())
					.iterator();
			while (itInfo.hasNext()) {
				PlanVO planVO = new PlanVO();
				Hashtable hashParaInfo = (Hashtable) itInfo.next();
				int paraid = Integer.parseInt(hashParaInfo.get(
						"paraid".toUpperCase()).toString());
				planVO.setParaId(paraid);
				// A category entry carries paraName, while template entries carry methodTemplateId
				// and templateName, and both kinds carry paraId.
				planVO.setParaName(hashParaInfo.get("paraname".toUpperCase())
						.toString());
				planVO.setDescription(hashParaInfo.get("description"
						.toUpperCase()).toString());
				planlist.add(planVO);
				sbSql = new StringBuffer();
				// Only live templates of type 0 are listed, which is the type insertPhase writes.
				sbSql
						.append(
								"select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0")
						.append(" and groupid=").append(paraid);

				Iterator itMethod = dbManager.executeQueryVector3(
						sbSql.toString()).iterator();
				while (itMethod.hasNext()) {
					planVO = new PlanVO();
					Hashtable hashMethod = (Hashtable) itMethod.next();
					planVO.setParaId(paraid);
					planVO.setMethodTemplateId(Integer.parseInt(hashMethod.get(
							"methodtemplateid".toUpperCase()).toString()));
					planVO.setTemplateName(hashMethod.get(
							"templatename".toUpperCase()).toString());
					planVO.setDescription(hashMethod.get(
							"description".toUpperCase()).toString());
					planlist.add(planVO);
				}

			}
		} catch (SQLException e) {
			log.error("groupPlanInfo() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sbSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("groupPlanInfo() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sbSql);
			throw new Exception(e.getMessage());
		}

		return planlist;
	}

	/**
	 * 添加新的流程分类
	 */
	public boolean addGroup(DBManager dbManager, String groupname,
			String description) throws Exception {
		// Returns true when the insert succeeds; a failure is thrown rather than returned as
		// false.
		StringBuffer sb = new StringBuffer();
		UIDGenerator uid = new UIDGenerator();
		// The new category id comes from the "paraid" sequence.
		long paraid = uid.getNewID(dbManager, "paraid");
		sb
				.append(
						"insert into cfg_DictionaryPara(paraid,paraname,description,paratypename,delflag) values(")
				.append(paraid).append(",").append("'").append(escapeSql(groupname))
				.
				append("'").append(",'").append(
						(description == null ? "" : escapeSql(description))).append("'")
				.append(",").append("'").append("CMN_WORKFLOW_TYPE").append(
						"'").append(",0)");

		try {
			dbManager.insert(sb.toString());
		} catch (SQLException e) {
			log.error("addGroup() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sb.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * 删除分组时，如果有子项被引用则删除失败
	 */
	public int delGroup(DBManager dbManager, String paraId) throws Exception {
		// The id is trimmed and parsed first, so non-numeric input throws NumberFormatException
		// before any query runs.
		long groupId = Long.parseLong(paraId.trim());
		StringBuffer sbCount = new StringBuffer();
		sbCount.append("select count(*) from cfg_method where delflag=0");
		sbCount.append(" and groupid=").append(groupId);
		int rowCount = dbManager.executeQueryInt(sbCount.toString());
		// Only live templates (delflag=0) block the delete, and the block is reported as -150.
		if (rowCount > 0)
			return -150;// 此分类下仍有模板，不能删除
		StringBuffer sb = new StringBuffer();
		// The category row is removed outright rather than flagged with delflag.
		sb.append("delete from cfg_DictionaryPara where paraid=").append(groupId);
		try {
			dbManager.delete(sb.toString());
		} catch (SQLException e) {
			log.error("delGroup() " + "[message]:" + e.getMessage() + " "
					+ "[String]:" + e.toString() + " " + "[sql]:"
					+ sb.toString());
			throw new Exception(e.getMessage());

		}
		return 0;
	}

	/**
	 * 更新流程定义
	 */
	public int updatePhase(DBManager dbManager, PlanVO vo) throws Exception {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbcount = new StringBuffer();
		List sqlList = new ArrayList();
		sbcount.append("select count(*) from cfg_method where delflag=0");
		sbcount.append(" and templatename=").append("'").append(
				escapeSql(vo.getTemplateName())).append("'");
		// Excluding the template's own id lets an update keep its current name.
		sbcount.append(" and methodtemplateid!=").append(
				vo.getMethodTemplateId());
		int rowcount = dbManager.executeQueryInt(sbcount.toString());
		if (rowcount > 0)
			return -100;// 要修改的项目模板名已经存在无法修改
		sb.append("update cfg_method set ");
		sb.append("templatename=").append("'").append(escapeSql(vo.getTemplateName()))
				.append("'").append(",remark=").append("'").append(
						escapeSql(vo.getRemark())).
				append("'").append(",description=").append("'").append(
						escapeSql(vo.getDescription())).append("'").
				append(",approvalfixflag=").append(vo.getApprovalfixFlag())
				.append(",modifyperson=").append(vo.getModifyPerson()).append(
						",modifydate=").append("").append(
						DateUtil.convertDate(vo.getModifyDate())).append(
						",planworkload=").append(vo.getWorkload()).append(
						" where methodtemplateid=").append(
						vo.getMethodTemplateId());

		// The cfg_method update is placed first in the batch, ahead of any phase updates.
		sqlList.add(sb.toString());
		// Only template-level phases (projectid null) with phaseorstep 0 or 1, the PhaseVO.PJPHASE
		// and PJSTEP values, are rescaled, and only from a template workload that was given: the
		// template's edit page gives none (0), and its phases then keep their own planned workload.
		String sqlphase = "select phaseid,planincomepercent from pj_phase where delflag=0 and projectid is null and "
				+ "methodtemplateid="
				+ vo.getMethodTemplateId()
				+ " and phaseorstep in (0,1) order by sequenceKey";
		try {
			Iterator it = dbManager.executeQueryVector3(sqlphase).iterator();
			// The workload test is repeated on every pass, so a workload of 0 or less adds no
			// phase updates and the batch holds only the template update.
			while (vo.getWorkload() > 0 && it.hasNext()) {
				StringBuffer sbphase = new StringBuffer();
				Hashtable hs = (Hashtable) it.next();
				int phaseid = Integer.parseInt(hs.get("phaseid".toUpperCase())
						.toString());
				String planincomepercent = hs.get("planincomepercent"
						.toUpperCase()).toString();
				// A phase with an empty planincomepercent is treated as 0 percent, so its planned
				// workload becomes 0.
				if (planincomepercent == null || planincomepercent.equals(""))
					planincomepercent = "0";
				// Each phase gets percent × template workload / 100, for example 25 percent of a
				// workload of 80 gives a planworkload of 20.
				sbphase.append("update pj_phase set planworkload="
						+ (Double.parseDouble(planincomepercent) * vo
								.getWorkload()) / 100).append(
						" where delflag=0 and projectid is null and methodtemplateid="
								+ vo.getMethodTemplateId()).append(
						" and phaseid=" + phaseid);
				sqlList.add(sbphase.toString());
			}
			// All collected statements go to the database together through executeBatch.
			dbManager.executeBatch(sqlList);
		} catch (Exception e) {
			log.error("updatePhase() " + "[message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		return 0;

	}

	/**
	 * Returns -50 if the template still has template-level phases, -100 if project phases use it,
	 * and 0 after the delete.
	 */
	public int delStage(DBManager dbManager, String methodtemplateid)
			throws Exception {
		long templateId = Long.parseLong(methodtemplateid.trim());
		StringBuffer sqlcount = new StringBuffer();
		sqlcount.append("select count(*) from pj_phase where delflag=0 ");
		sqlcount.append(" and methodtemplateid=").append(templateId);
		// Template-level phases are the ones with projectid null; they are checked before project
		// phases, so -50 wins when both exist.
		int rowCount = CommonUtilFunction.getRowCountOfTable(dbManager,
				"pj_phase", " where delflag=0 and projectid is null and "
						+ " methodtemplateid=" + templateId);
		if (rowCount >= 1)
			return -50;
		rowCount = CommonUtilFunction.getRowCountOfTable(dbManager, "pj_phase",
				" where delflag=0 and projectid is not null and "
						+ " methodtemplateid=" + templateId);

		if (rowCount >= 1)
			return -100;

		StringBuffer sb = new StringBuffer();
		// The template row is removed outright, and the statement is sent through
		// dbManager.update.
		sb.append("delete from cfg_method where methodtemplateid=").append(
				templateId);
		try {
			dbManager.update(sb.toString());
		} catch (Exception e) {
			log.error("delStage() " + "[message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		return 0;
	}
}
