/*
 * Imports monthly defect-handling statistics and project finance figures by turning lists of value
 * objects into SQL text and running each list's statements as one batch through the supplied
 * DBManager. The three order methods each insert one row per object, and two of them first resolve
 * the project code to a project id and skip objects whose project is not found. addAccount takes
 * one inner list per project and, for each finance line, maps its finance code to an internal
 * expense type. It then either adds the amount to an existing budget row or inserts a new one.
 * Every method builds its whole statement list before executing anything, so lookups during the
 * loop see only the database as it was before the import.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.vo.AverageOrderVO;
import com.galnevia.process.system.vo.FinanceVO;
import com.galnevia.process.system.vo.TesterOrderVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 此类用于导入各种信息数据
 */
public class TdInfoDAO {
	/**
	 * Shared by all instances; every method logs the failure message here before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(TdInfoDAO.class.getName());
	/**
	 * Used to format the current time into the modifydate value written by every method.
	 */
	private DateUtil dateUtil = new DateUtil();

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String esc(Object value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. A null value comes back as null, which StringBuffer.append writes as
		// the four letters null.
		return value == null ? null : String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * 添加开发者平均处理时长记录
	 * 
	 * @param DBManager
	 *        db
	 * @param ArrayList
	 *        list
	 */
	public void addAverageOrder(DBManager db, ArrayList list) throws Exception {

		try {
			List sqls = new ArrayList();
			StringBuffer bufsql = new StringBuffer();

			// Computed once before the loop, so every row of one import carries the same modify
			// timestamp.
			String modifydate = dateUtil.convertDate(dateUtil
					.convertDateToString(new Date()));
			for (int i = 0; i < list.size(); i++) {
				AverageOrderVO averageOrderVO = (AverageOrderVO) list.get(i);
				// Resolves the project code to its id; a null result means no matching project,
				// and that object is skipped without an insert.
				String strProjectID = db
						.executeQueryString("select projectid from pj_baseinfo where  projectcode='"
								+ esc(averageOrderVO.getProjectCode()) + "'");
				if (strProjectID != null) {
					bufsql
							.append("insert into PJ_AVERAGEORDER_INSPUR(PRINCIPALNAME ,");
					bufsql
							.append("SEVERITY,AVERAGE,SUMS,PROJECTID,MODIFYDATE,YEARMONTH");
					bufsql.append(") values('");

					bufsql.append(esc(averageOrderVO.getPrincipalName()));
					bufsql.append("',").append(averageOrderVO.getSeveriy());
					bufsql.append(",").append(averageOrderVO.getAverage());
					bufsql.append(",").append(averageOrderVO.getSums());

					bufsql.append(",").append(strProjectID);
					bufsql.append(",").append(modifydate);
					bufsql.append(",'").append(esc(averageOrderVO.getMonth()));
					bufsql.append("')");
					sqls.add(bufsql.toString());
				}
				// Reset on every pass, including skipped ones, so each statement starts from an
				// empty buffer.
				bufsql = new StringBuffer();
			}
			// 批处理执行sql
			db.executeBatch(sqls);
		} catch (Exception e) {

			// Any failure, including one from the batch, is logged and rethrown as a plain
			// Exception that carries only the message, so callers lose the original exception
			// type.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 添加测试人员缺陷记录
	 * 
	 * @param DBManager
	 *        db
	 * @param ArrayList
	 *        list
	 */
	public void addTesterOrder(DBManager db, ArrayList list) throws Exception {

		try {
			List sqls = new ArrayList();
			StringBuffer bufsql = new StringBuffer();

			String modifydate = dateUtil.convertDate(dateUtil
					.convertDateToString(new Date()));
			
			// Unlike the developer and average methods, no project lookup is done here, so every
			// object in the list becomes an insert.
			for (int i = 0; i < list.size(); i++) {
				TesterOrderVO testerOrderVO = (TesterOrderVO) list.get(i);

				bufsql
						.append("insert into PJ_TESTERBUGORDER_INSPUR(TESTERNAME,");
				bufsql
						.append("KEY,SEVERITY,AVERAGE,FEEBLISH,SUMS,REMARK,MODIFYDATE,YEARMONTH");
				bufsql.append(") values('");

				bufsql.append(esc(testerOrderVO.getName()));
				bufsql.append("',").append(testerOrderVO.getKey());
				bufsql.append(",").append(testerOrderVO.getSeverity());
				bufsql.append(",").append(testerOrderVO.getAverage());
				bufsql.append(",").append(testerOrderVO.getFeeblish());
				bufsql.append(",").append(testerOrderVO.getSums());
				bufsql.append(",'").append(esc(testerOrderVO.getRemark()));
				bufsql.append("',").append(modifydate);
				bufsql.append(",'").append(esc(testerOrderVO.getMonth()));
				bufsql.append("')");

				// Statements are only collected here; nothing reaches the database until
				// executeBatch after the loop.
				sqls.add(bufsql.toString());
				bufsql = new StringBuffer();
			}
			// 批处理执行sql
			db.executeBatch(sqls);
		} catch (Exception e) {

			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 添加开发人员缺陷修复记录
	 * 
	 * @param ArrayList
	 *        list
	 */
	public void addDeveloperOrder(DBManager db, ArrayList list)
			throws Exception {

		try {
			List sqls = new ArrayList();
			StringBuffer bufsql = new StringBuffer();

			String modifydate = dateUtil.convertDate(dateUtil
					.convertDateToString(new Date()));
			for (int i = 0; i < list.size(); i++) {
				TesterOrderVO developerOrderVO = (TesterOrderVO) list.get(i);
				// A result of 0 is treated as no matching project, and that object is skipped.
				int strProjectID = db
						.executeQueryInt("select projectid from pj_baseinfo where projectcode='"+ esc(developerOrderVO.getProjectCode()) + "'");
				if(strProjectID != 0){
				bufsql
						.append("insert into PJ_DEVELOPERBUGORDER_INSPUR(DEVELOPERNAME,");
				bufsql
						.append("KEY,SEVERITY,AVERAGE,FEEBLISH,SUMS,REMARK,MODIFYDATE,PROJECTID,YEARMONTH");
				bufsql.append(") values('");

				bufsql.append(esc(developerOrderVO.getName()));
				bufsql.append("',").append(developerOrderVO.getKey());
				bufsql.append(",").append(developerOrderVO.getSeverity());
				bufsql.append(",").append(developerOrderVO.getAverage());
				bufsql.append(",").append(developerOrderVO.getFeeblish());
				bufsql.append(",").append(developerOrderVO.getSums());
				bufsql.append(",'").append(esc(developerOrderVO.getRemark()));
				bufsql.append("',").append(modifydate);
				bufsql.append(",").append(strProjectID);
				bufsql.append(",'").append(esc(developerOrderVO.getMonth()));
				bufsql.append("')");
				

				sqls.add(bufsql.toString());
				// Reset only inside the if, which is enough because the buffer is written only
				// when a project was found.
				bufsql = new StringBuffer();
				}
			}
			// 批处理执行sql
			db.executeBatch(sqls);
		} catch (Exception e) {

			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 项目经费一次性导入
	 * 
         * @param DBManager
         *        db
	 * @param ArrayList
	 *        list
	 * @throws Exception
	 */
	public int addAccount(DBManager db, ArrayList list) throws Exception {
		// Every query and write in this method is limited to parameter set 0 and works on the
		// actual budget columns of pj_financebudget.
		String paraid = "0";
		String tableName = "pj_financebudget";
		String budget = "actualbudget";

		String feeRate = "actualfeerate";

		String unit = "actualbudgetunit";

		String project = "projectid";

		List sqls = new ArrayList();
		StringBuffer bufsql = new StringBuffer();
		try {

			// 获取系统当前的日期
			Date curDate = Calendar.getInstance().getTime();
			// 本次导入已插入的项目+财务年度+财务序号+内部费用id,同一键的后续行累加
			List addedKeys = new ArrayList();
			// 本次导入已清空的项目+财务年度,同一项目年度只清空一次
			ArrayList vtemp = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				ArrayList v = (ArrayList) list.get(i);
				String projectId = "";
				// The project code comes from the first FinanceVO of the inner list, so every line
				// in one inner list is booked to that project.
				if (v.size() > 0) {
					FinanceVO financevo = (FinanceVO) v.get(0);
					projectId = db
							.executeQueryString("select projectid from pj_baseinfo where  projectcode='"
									+ esc(financevo.getProjectCode()) + "'");
				}
				// An empty inner list or an unknown project code skips the whole inner list.
				if (projectId == null || "".equals(projectId))
					continue;
				UIDGenerator uid = new UIDGenerator();
				// Reserves one id per finance line in this inner list. Inserts use value - length
				// + j + 1, so with value 102 and length 3 the lines j = 0, 1, 2 get ids 100, 101,
				// 102. Lines that are updated or skipped leave their id unused.
				long value = uid.getNewID(db, "benefitid", v.size());
				int length = v.size();
				for (int j = 0; j < v.size(); j++) {
					bufsql = new StringBuffer();
					bufsql.append("select benefitid,financetypeid,fiscalyear,fiscalnumber,").append(project).append(" from ").append(tableName).append(" where ").append(project).append("='");
					bufsql.append(projectId).append("' and paraid='").append(paraid).append("'");
					// Existing budget rows for this project, re-read for each line. Because
					// statements only run at the end, this never includes rows queued earlier in
					// the same import; addedKeys covers those.
					Vector vec = db.executeQueryVector3(bufsql.toString());
					bufsql = new StringBuffer();
					FinanceVO financevo = (FinanceVO) v.get(j);
					// The first line seen for a project and fiscal year queues an update that
					// zeroes budget, fee rate and unit for that year's non-labor expense types. It
					// sits ahead of the later updates in the batch, so accumulated amounts start
					// from zero.
					if (!vtemp.contains(projectId + "_" + financevo
							.getFiscalyear())) { // 在清空年度某项费用
						bufsql.append("update ").append(tableName).append(" set ").append(budget).append("='0',").append(feeRate).append("='0',").append(unit).append("='0' ");
						bufsql.append("where fiscalyear='").append(financevo.getFiscalyear()).append("'");
						bufsql.append(" and ").append(project).append("='").append(projectId).append("' and paraid='").append(paraid).append("'");
						bufsql.append(" and ");
						bufsql.append(" FINANCETYPEID in (select FINANCETYPEID from cfg_financeaccountpara where  paraid='0' and labor!=1)");
						sqls.add(bufsql.toString());
						vtemp.add(projectId + "_" + financevo.getFiscalyear());
						bufsql = new StringBuffer();
					}

					boolean isExist = false;
					int financeType = 0;
					// Only 14-character finance codes are mapped. Any other length leaves
					// financeType at 0, and the line is ignored. A null code throws and aborts the
					// whole import.
					if (financevo.getFinanceCode().length() == 14) {
						bufsql = new StringBuffer();
						// The ten characters after the first four select which named expense
						// category the line belongs to. Codes that match no branch fall into the
						// final else branch.
						String subStr = financevo.getFinanceCode().substring(4,
								14);

						if (subStr.equals("0000100006")
								|| subStr.equals("0000100014")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='业务费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100002")
								|| subStr.equals("0000100003")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='差旅(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100005")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='市内交通费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100001")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='办公费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000200005")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='加班餐费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100021")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='租赁费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100007")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='固定电话费(财务导入)') and projectid="
											+ projectId);
						} else if (subStr.equals("0000100004")) {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='移动通讯费(财务导入)') and projectid="
											+ projectId);
						} else {
							bufsql
									.append("select financetypeid from pj_financerefence where financetypeid=(select financetypeid from cfg_financeaccountpara where paraid="
											+ paraid + " and ");
							bufsql.append(
									"delflag=0 and name='大额费用') and projectid="
											+ projectId);
						}
						// 按照财务编码获取对应的内部费用id
						financeType = db.executeQueryInt(bufsql.toString());
					}

					if(financeType!=0){
						String key = projectId + "_" + financevo.getFiscalyear() + "_" + financevo.getFiscalnumber() + "_" + financeType;
						// A key already inserted earlier in this import counts as existing, so a
						// repeated project, year, number and type adds to the queued row instead
						// of inserting a duplicate.
						isExist = addedKeys.contains(key);
						// 遍历相应的财务序号、财务年度和内部费用id是否存在

						for (int m = 0; m < vec.size(); m++) {
							Hashtable ht = (Hashtable) vec.get(m);
							// Column values come back as strings under upper-case keys and are
							// parsed for comparison with the line's numeric fields.
							int year = Integer.parseInt((String) ht
									.get("FISCALYEAR"));
							int number = Integer.parseInt((String) ht
									.get("FISCALNUMBER"));
							long type = Long.parseLong((String) ht
									.get("FINANCETYPEID"));
	
							if (year == financevo.getFiscalyear()
									&& number == financevo.getFiscalnumber()
									&& type == financeType) {
								isExist = true;
								break;
							}
						}
	
						bufsql = new StringBuffer();
						// Existing rows get the line's amount added to the current actual budget
						// rather than replacing it, so several lines with the same key sum up.
						if (isExist) {
							bufsql.append("update ").append(tableName).append(
									" set ").append(project).append("='")
									.append(projectId).append("',").append(budget)
									.append("=").append(budget).append("+").append(
											financevo.getActualbudget())
									.append(",").append("modifydate=").append(
											dateUtil.convertDate(curDate)).append(
											",").append("modifyperson='").append(0)
									.append("'");
							bufsql.append(" where fiscalyear='").append(
									financevo.getFiscalyear()).append("'");
							bufsql.append(" and fiscalnumber='").append(
									financevo.getFiscalnumber()).append("' ");
							bufsql.append(" and financetypeid='").append(
									financeType).append("'");
							bufsql.append(" and ").append(project).append("='")
									.append(projectId).append("'");
							bufsql.append(" and paraid='").append(paraid)
									.append("'");
							sqls.add(bufsql.toString());
							bufsql = new StringBuffer();
							continue;
						}
	
						// New rows start with fee rate, unit, modify person, delete flag and draft
						// flag all 0.
						bufsql.append("insert into ").append(tableName).append(
								"(benefitid,financetypeid,");
						bufsql.append("").append(project).append(",fiscalyear,fiscalnumber,").append(
								budget).append(",").append(feeRate).append(",");
						bufsql.append(unit).append(",").append("paraid,modifydate,modifyperson,");
						bufsql
								.append("delflag,draftflag").append(") values(");
	
						bufsql.append("'").append(value - length + j + 1).append(
								"',").append("'").append(financeType).append("',");
	
						bufsql.append("'").append(projectId).append("',").append(
								"'").append(financevo.getFiscalyear())
								.append("',").append("'").append(
										financevo.getFiscalnumber()).append("',")
								.append("'").append(financevo.getActualbudget())
								.append("',").append("'").append(0).append("',")
								.append("'").append(0).append("',").append("'")
								.append(paraid).append("',").append("").append(
										dateUtil.convertDate(curDate)).append(",")
								.append("'").append(0).append("',").append("'")
								.append(0).append("',").append("'").append(0)
								.append("'").append(")");
	
						sqls.add(bufsql.toString());
						// Recorded so that later lines with the same key in this import take the
						// update path above.
						addedKeys.add(key);
	
						bufsql = new StringBuffer();
					}

				}
			}
			// 批处理执行sql
			db.executeBatch(sqls);
		} catch (Exception e) {
			// A failure anywhere, including in the batch, is logged and rethrown with only its
			// message. Statements still queued are not run, because the batch executes only after
			// the loop.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		// Reached only on success; the method returns 0 in every case that does not throw.
		return 0;

	}

}
