/*
 * Reads and deletes quality-report rows in pj_qualityreport through a DBManager passed in by the
 * caller, and turns each result row into a QualityReportVO. searchQMReportList first counts a
 * project's reports to fill the pageTotal field, then clamps the requested page to that count and
 * fetches one page. getPageTotal reflects only the most recent such call on the same instance.
 * SearchQMReport loads a single report, including title and description, which the list query
 * leaves out. DeleteQMReport queues eight deletes per report id and sends them together in one
 * batch, and every method logs a failure and rethrows it as a plain Exception carrying only the
 * message.
 */
package com.galnevia.process.wbs.qualityManagerReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class QMReportDAO {
	private static ILogger log = LoggerManager.getInstance().create(QMReportDAO.class.getName());
	/**
	 * Page count from the last searchQMReportList call on this instance. It is 0 until a search
	 * has run, and each search replaces the previous value.
	 */
	private int pageTotal;

	/**
	 * 查找质量报告的总页数
	 * @return pageTotal
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * 遍历页数 
	 */
	private void setPageTotal(int rowTotal, int pagesize) {
		// Ceiling division of rows by page size: 45 rows at 10 per page gives 45 % 10 = 5, so 4 +
		// 1 = 5 pages, while 40 rows gives exactly 4 and zero rows gives 0. pagesize must be
		// non-zero, because a zero makes the % throw ArithmeticException.
		if(rowTotal % pagesize == 0){
			pageTotal = rowTotal/pagesize;
		}else{
			pageTotal = rowTotal/pagesize +1;
		}
	}

	/**
	 * 查找质量报告管理信息列表
	 * @param dbm	DBManager对象
	 * @param projectid	项目ID
	 * @param pageNo	当前页数
	 * @param pagesize	每页显示行数
	 * @return 记录结果集合
	 * @throws Exception
	 */
	public List searchQMReportList(DBManager dbm, int projectid, int pageNo, int pagesize) throws Exception {
		List ret = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try {
			//加上分页查询的语句
			sql.append("select count(qtyreportid) as rowTotal from pj_qualityreport where projectid=").append(projectid);
			// The count query has to run before the page query, because the clamp below reads the
			// pageTotal it sets.
			setPageTotal(dbm.executeQueryInt(sql.toString()), pagesize);
			//防止页数越界
			if(pageNo > pageTotal){
				// A page past the end is pulled back to the last page: pageNo 9 with pageTotal 5
				// asks for page 5. With no rows pageTotal is 0, so pageNo becomes 0. Page numbers
				// below 1 are not adjusted here.
				pageNo = pageTotal;
			}
			
			// A fresh buffer replaces the count query, so the catch blocks log the statement that
			// was actually running.
			sql = new StringBuffer();
			sql.append("select qtyreportid,reportdate,reportname,qualitypersonid,(select username from org_userinfo where userid=pj_qualityreport.qualitypersonid) as qualitypersonname,");
			sql.append("qualityengineerid,remark,assess,configstatus,buganalyse,testanalyse,projectid,(select projectname from pj_baseinfo where projectid=pj_qualityreport.projectid) as projectname ");
			// Newest reports come first by descending qtyreportid. The two subqueries add the
			// quality person's username and the project name to each row, so the VO needs no
			// further lookups.
			sql.append(" from pj_qualityreport where projectid=").append(projectid).append(" order by qtyreportid desc");
			//执行
			Iterator iterator = dbm.executeQueryVector4(sql.toString(), pageNo, pagesize).iterator();
			// Each row is a Hashtable read by upper-case column name. Calling toString on a column
			// absent from the row throws, as does Integer.parseInt on non-numeric text, and either
			// one ends the whole call through the catch below.
			while (iterator.hasNext()) {
				QualityReportVO qmReportVO = new QualityReportVO();
				Hashtable field = (Hashtable) iterator.next();
				qmReportVO.setQtyreportid(Integer.parseInt(field.get("qtyreportid".toUpperCase()).toString()));
				
				// Non-empty date text is passed through DateUtil.interceptDate before it is
				// stored, and an empty string is stored unchanged.
				String reportdate = field.get("reportdate".toUpperCase()).toString();
				if(reportdate != null && !reportdate.equals("")){
					DateUtil du = new DateUtil();
					reportdate = du.interceptDate(reportdate);
				}
				
				qmReportVO.setReportdate(reportdate);
				qmReportVO.setReportname(field.get("reportname".toUpperCase()).toString());
				qmReportVO.setQualitypersonid(Integer.parseInt(field.get("qualitypersonid".toUpperCase()).toString()));
				qmReportVO.setQualitypersonname(field.get("qualitypersonname".toUpperCase()).toString());
				qmReportVO.setQualityengineerid(field.get("qualityengineerid".toUpperCase()).toString());
				qmReportVO.setRemark(field.get("remark".toUpperCase()).toString());
				qmReportVO.setAssess(field.get("assess".toUpperCase()).toString());
				qmReportVO.setConfigstatus(field.get("configstatus".toUpperCase()).toString());
				qmReportVO.setBuganalyse(field.get("buganalyse".toUpperCase()).toString());
				qmReportVO.setTestanalyse(field.get("testanalyse".toUpperCase()).toString());
				qmReportVO.setProjectid(Integer.parseInt(field.get("projectid".toUpperCase()).toString()));
				qmReportVO.setProjectname(field.get("projectname".toUpperCase()).toString());
				
				ret.add(qmReportVO);
			}
			return ret;
		} catch (SQLException e) {
			// Both catch branches log the message and the SQL in flight, then rethrow a new
			// Exception with only the message, so callers lose the original type and stack trace.
			log.error("searchQMReportList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchQMReportList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 查找单条质量报告管理信息
	 * @param dbm	DBManager对象
	 * @param qtyreportid	质量报告ID
	 * @return QualityReportVO 业务对象
	 */
	public QualityReportVO SearchQMReport(DBManager dbm, int qtyreportid) throws Exception {
		// This VO is returned unfilled when the id is 0 or no row matches, so callers get an
		// object rather than null.
		QualityReportVO qmReportVO = new QualityReportVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select reportdate,reportname,qualitypersonid,(select username from org_userinfo where userid=pj_qualityreport.qualitypersonid) as qualitypersonname,");
		sql.append("qualityengineerid,remark,assess,title,description,configstatus,buganalyse,testanalyse,projectid,(select projectname from pj_baseinfo where projectid=pj_qualityreport.projectid) as projectname ");
		sql.append(" from pj_qualityreport where qtyreportid=").append(qtyreportid);
		try {
			// Id 0 returns before any database call, and the SQL built above goes unused.
			if(qtyreportid == 0){
				return qmReportVO;
			}
			Iterator iterator = dbm.executeQueryVector3(sql.toString()).iterator();
			// Only the first returned row is read.
			if (iterator.hasNext()) {
				Hashtable field = (Hashtable) iterator.next();
				
				String reportdate = field.get("reportdate".toUpperCase()).toString();
				if(reportdate != null && !reportdate.equals("")){
					DateUtil du = new DateUtil();
					reportdate = du.interceptDate(reportdate);
				}
				
				qmReportVO.setReportdate(reportdate);
				// The id is taken from the argument, because the query does not select
				// qtyreportid.
				qmReportVO.setQtyreportid(qtyreportid);
				qmReportVO.setReportname(field.get("reportname".toUpperCase()).toString());
				qmReportVO.setQualitypersonid(Integer.parseInt(field.get("qualitypersonid".toUpperCase()).toString()));
				qmReportVO.setQualitypersonname(field.get("qualitypersonname".toUpperCase()).toString());
				qmReportVO.setQualityengineerid(field.get("qualityengineerid".toUpperCase()).toString());
				qmReportVO.setRemark(field.get("remark".toUpperCase()).toString());
				qmReportVO.setAssess(field.get("assess".toUpperCase()).toString());
				qmReportVO.setTitle(field.get("title".toUpperCase()).toString());
				qmReportVO.setDescription(field.get("description".toUpperCase()).toString());
				qmReportVO.setConfigstatus(field.get("configstatus".toUpperCase()).toString());
				qmReportVO.setBuganalyse(field.get("buganalyse".toUpperCase()).toString());
				qmReportVO.setTestanalyse(field.get("testanalyse".toUpperCase()).toString());
				qmReportVO.setProjectid(Integer.parseInt(field.get("projectid".toUpperCase()).toString()));
				qmReportVO.setProjectname(field.get("projectname".toUpperCase()).toString());
			}
			return qmReportVO;
		} catch (SQLException e) {
			log.error("SearchQMReport() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("SearchQMReport() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 删除多条质量报告信息
	 * 1、删除既定范围的质量风险表
	 * 2、删除既定范围的质量改进活动表
	 * 3、删除既定范围的质量组件状态信息表
	 * 4、删除既定范围的质量变更表
	 * 5、删除既定范围的质量媒介表
	 * 6、删除既定范围的质量Bug数量矩阵表
	 * 7、删除既定范围的质量Bug统计信息表
	 * 8、删除既定范围的质量报告表
	 * @param dbm
	 * @param ids
	 * @return true
	 * @throws Exception
	 */
	public boolean DeleteQMReport(DBManager dbm, String[] ids) throws Exception {
		StringBuffer sql = new StringBuffer();
		List backSqlList = new ArrayList();
		try {
			// A null or empty id array is rejected before anything is queued.
			if(ids != null && ids.length > 0){
				// Every id is parsed before the batch runs, so one non-numeric id throws
				// NumberFormatException and none of the deletes run. For n ids the list holds 8 ×
				// n statements, so 3 ids give 24.
				for (int i = 0; i < ids.length; i++) {
					//ID只接受数字，防止SQL注入
					long id = Long.parseLong(ids[i].trim());
					//1、删除既定范围的质量风险表
					sql = new StringBuffer();
					// The seven tables keyed by qtyreportid are cleared before the
					// pj_qualityreport row, which is queued last in each group.
					sql.append("delete from pj_qtyrisk where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//2、删除既定范围的质量改进活动表
					sql = new StringBuffer();
					sql.append("delete from pj_qtyimprove where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//3、删除既定范围的质量组件状态信息表
					sql = new StringBuffer();
					sql.append("delete from pj_qtyitemstatus where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//4、删除既定范围的质量变更表
					sql = new StringBuffer();
					sql.append("delete from pj_qtychange where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//5、删除既定范围的质量媒介表
					sql = new StringBuffer();
					sql.append("delete from pj_qtymedia where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//6、删除既定范围的质量Bug数量矩阵表
					sql = new StringBuffer();
					sql.append("delete from pj_qtybugmatrix where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//7、删除既定范围的质量Bug统计信息表
					sql = new StringBuffer();
					sql.append("delete from pj_qtybugstat where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
					//8、删除既定范围的质量报告表
					sql = new StringBuffer();
					sql.append("delete from pj_qualityreport where qtyreportid=").append(id);
					log.info("-deleteQMReportSql" + i + "----:=" + sql);
					backSqlList.add(sql.toString());
				}
			}else{
				throw new Exception("删除错误,无相关质量报告ID信息！");
			}
			// All queued statements go to DBManager in a single executeBatch call, in list order,
			// and true is returned only if that call does not throw.
			dbm.executeBatch(backSqlList);
			return true;
		} catch (SQLException e) {
			// Unlike the search methods, these logs record only the message and not the SQL.
			log.error("DeleteQMReport() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("DeleteQMReport() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
}
