/*
 * Reads and writes income-subject rows in cfg_financeaccountpara, limited to paraid=1 and treated
 * as live only while delflag=0. Each method builds its SQL text by concatenation and runs it
 * through the caller's DBManager. String values go through escapeSql, and ids that arrive as
 * strings are parsed with Integer.parseInt. Query rows come back as Hashtables keyed by upper-case
 * column names. Subjects form a tree through parentfinancetypeid, each row keeps a sequence key
 * from CommonUtilFunction that getLever turns into a depth, and only addCost manages a transaction
 * itself.
 */
package com.galnevia.process.system.incomesubject.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.incomesubject.vo.IncomeSubjectVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class IncomeSubjectDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			IncomeSubjectDAO.class.getName());

	/**
	 * 转义SQL字符串中的单引号, null原样返回
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

	/**
	 * 新增科目
	 * @param dbManager
	 * @param costSubject
	 * @return
	 * @throws Exception
	 */
	public int addCost(DBManager dbManager, IncomeSubjectVO costSubject)
			throws Exception {
		int flag = 0;
		try {
			// Auto-commit is turned off so the insert is committed explicitly below. Every return
			// path, including the -100 and -200 early returns, switches it back on.
			dbManager.setAutoCommit(false);
			// A parent id of 0 skips the parent checks; otherwise the new subject must match its
			// parent's payback and fiscal values. If no parent row is found, the checks are
			// skipped too.
			if (costSubject.getParentFinancetypeId() != 0) {
				StringBuffer querySQL = new StringBuffer();
				querySQL
						.append("select fiscal,Payback from cfg_financeaccountpara where financetypeid=").append(
								costSubject.getParentFinancetypeId());
				Vector v = new Vector();
				Collection c = dbManager.executeQueryVector3(querySQL
						.toString());
				Iterator it = c.iterator();
				if (it.hasNext()) {
					Hashtable ht = (Hashtable) it.next();
					String strFiscal = ht.get("fiscal".toUpperCase())
							.toString();
					String strPayback = ht.get("Payback".toUpperCase())
							.toString();
					// Payback is checked before fiscal, so a subject that differs in both yields
					// -100. Neither early return writes anything.
					if(!costSubject.getPayBack().equals(strPayback)){
						
						dbManager.setAutoCommit(true);
						return -100;
						
					}
					if(!costSubject.getFiscal().equals(strFiscal)){
						dbManager.setAutoCommit(true);
						return -200;
					}
					
				}
			}
			String fatherId = String.valueOf(costSubject
					.getParentFinancetypeId());
			// The sequence key is obtained for the parent id and the live paraid=1 rows, and it is
			// stored quoted in the sequencekey column.
			String seqence = CommonUtilFunction.newSequenceKey(dbManager,
					"cfg_financeaccountpara", "financetypeid", fatherId,
					" and delflag=0 and paraid=1");
			StringBuffer addSQL = new StringBuffer();
			// Values follow the order of the column list. The new row gets paraid 1, delflag 0 and
			// labor 0, and modifydate is inserted unquoted as whatever DateUtil.convertDate
			// returns.
			addSQL
					.append(
							"insert into cfg_financeaccountpara(financetypeid,name,accountcode").append(
							",payback,remark,sequencekey,paraid,delflag,parentfinancetypeid,fiscal,modifydate,modifyperson,labor) values(").append(
							costSubject.getFinanceTypeId()).append(",").append("'").append(
							escapeSql(costSubject.getName())).append("'").append(",").append(
							"'").append(escapeSql(costSubject.getAccountCode())).append(
							"'").append(",").append("'").append(
							escapeSql(costSubject.getPayBack())).append("'").append(",")
					.append("'").append(escapeSql(costSubject.getRemark()))
					.append("'").append(",").append("'").append(seqence).append(
							"'").append(",").append(1).append(",").append(0)
					.append(",").append(costSubject.getParentFinancetypeId())
					.append(",").append("'").append(escapeSql(costSubject.getFiscal()))
					.append("'").append(",").append(
							"").append(DateUtil.convertDate(costSubject.getModifydate()))
					.append(" ")
					.append(",").append(costSubject.getModifyperson()).append(
							",").append(0).append(")"); 
			// flag is the result of dbManager.insert and is what callers receive on success.
			flag = dbManager.insert(addSQL.toString());
			dbManager.commit();
			dbManager.setAutoCommit(true);
		} catch (SQLException e) {
			// Only SQLException triggers the rollback. A failure while rolling back is ignored, so
			// the original exception is the one that is logged and rethrown.
			try {
				dbManager.rollback();
				dbManager.setAutoCommit(true);
			} catch (Exception e2) {
			}
			log.error("增加科目错误信息:" + e.toString());
			throw e;
		}
		return flag;
	}
	
	
	/**
	 * 删除科目
	 * @param dbManager
	 * @param costSubject
	 * @return
	 * @throws Exception
	 */
	public int delCost(DBManager dbManager, String costSubject) throws Exception {
		// Counts the subject's live children. The id is parsed first, so a non-numeric string
		// throws NumberFormatException before any query runs.
		StringBuffer checkSQL = new StringBuffer();
		checkSQL.append(
				"select count(*) from cfg_financeaccountpara where parentfinancetypeid=").append(
				Integer.parseInt(costSubject)).append(
				" and delflag=0 and paraid=1"); 
		int count = 0;
		try {
			count = dbManager.executeQueryInt(checkSQL.toString());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		// A subject with children is not deleted and the child count is returned; for example, 3
		// live children give 3. Callers can read 0 as a successful delete.
		if (count >= 1) {
			return count;
		}
		// The sequence-key helper runs before the row's own update, while the row still has
		// delflag=0 and its sequence key.
		CommonUtilFunction.sequenceKeySqlForDelAction(dbManager,
				"cfg_financeaccountpara", "financeTypeId", costSubject,
				" and delflag=0 and paraid=1");
		StringBuffer delSQL = new StringBuffer();
		// Deletion is soft: the row stays, flagged delflag=1 with its sequence key cleared, so
		// every live-row query here skips it.
		delSQL
				.append(
						"update cfg_financeaccountpara set delflag=1,sequencekey=null where financeTypeId=")
				.append(Integer.parseInt(costSubject));
		try {
			dbManager.update(delSQL.toString());
		} catch (SQLException e) {
			log.error("delCost() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + delSQL.toString());
			throw e;
		}
		return 0;
	}

	/**
	 * 查询科目的层级
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public List getLever(DBManager dbManager) throws Exception {
		List listLever = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Returns one record per distinct pair of parent id and depth. Depth is the sequence key
		// length divided by 4, minus 1, truncated: a key of 8 characters gives 8/4-1 = 1, and a
		// key of 4 gives 0.
		sql.append(
				"select  distinct(parentfinancetypeid) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela").append(
				" from cfg_financeaccountpara where delflag=0 and paraid=1 order by parentfinancetypeid");
		Vector v = new Vector();
		try {
			Collection c = dbManager.executeQueryVector3(sql.toString());
			Iterator it = c.iterator();
			while (it.hasNext()) {
				LeverVO lever = new LeverVO();
				Hashtable ht = (Hashtable) it.next();
				// Both columns are parsed with Integer.parseInt. Any parse or query failure is
				// logged and rethrown as a plain Exception that carries only the message.
				lever.setId(Integer.parseInt(ht.get("ID").toString()));
				lever.setLever(Integer.parseInt(ht.get("levela".toUpperCase())
						.toString())); 
				listLever.add(lever);
			}
		} catch (SQLException e) {
			log.error("getLever() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getLever() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
		return listLever;
	}

	/**
	 * 查询所有科目信息
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public List costSubjectinfo(DBManager dbManager) throws Exception {
		List listCostSubject = new ArrayList();
		// Rows come back ordered by sequenceKey, and each VO is filled with only the two ids, the
		// name and the sequence key.
		String sql = "select financetypeid,parentfinancetypeid,name,sequenceKey from cfg_financeaccountpara where delflag=0 and paraid=1 order by sequenceKey"; 
		try {
			Collection c = dbManager.executeQueryVector3(sql.toString());
			Iterator it = c.iterator();
			while (it.hasNext()) {
				IncomeSubjectVO costSubject = new IncomeSubjectVO();
				Hashtable ht = (Hashtable) it.next();
				costSubject.setFinanceTypeId(Integer.parseInt(ht.get(
						"financetypeid".toUpperCase()).toString()));
				costSubject.setParentFinancetypeId(Integer.parseInt(ht.get(
						"parentfinancetypeid".toUpperCase()).toString()));
				costSubject.setName(ht.get("name".toUpperCase()).toString());
				costSubject.setSequenceKey(ht.get("sequenceKey".toUpperCase())
						.toString());
				listCostSubject.add(costSubject);
			}
		} catch (SQLException e) {
			log.error("costSubjectinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("costSubjectinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return listCostSubject;
	}

	/**
	 * 查询单个科目具体信息
	 * @param dbManager
	 * @param financeTypeId
	 * @return
	 * @throws Exception
	 */
	public IncomeSubjectVO getCostDetail(DBManager dbManager,
			String financeTypeId) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql
				.append(
						"select name,accountcode,payback,remark,parentfinancetypeid,fiscal from cfg_financeaccountpara where financeTypeId=").append(
						Integer.parseInt(financeTypeId)).append("and delflag=0 and paraid=1");
		IncomeSubjectVO costSubject = new IncomeSubjectVO();
		try {
			Collection c = dbManager.executeQueryVector3(sql.toString());
			Iterator it = c.iterator();
			// With no matching row, the method returns a VO with none of these fields set rather
			// than null.
			if (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				costSubject.setName(ht.get("name".toUpperCase()).toString());
				costSubject.setFinanceTypeId(Integer.parseInt(financeTypeId));
				costSubject.setAccountCode(ht.get("accountcode".toUpperCase())
						.toString());
				costSubject.setPayBack(ht.get("payback".toUpperCase())
						.toString());
				costSubject.setRemark(ht.get("remark".toUpperCase()).toString());
				costSubject.setFiscal(ht.get("fiscal".toUpperCase()).toString());
				costSubject.setParentFinancetypeId(Integer.parseInt(ht.get(
						"parentfinancetypeid".toUpperCase()).toString()));
				// The parent's name comes from a second query by parent id; when the parent id is
				// 0, this looks up financetypeid=0.
				String innerSQL = "select name from cfg_financeaccountpara where financetypeid="
						+ Integer.parseInt(ht.get(
								"parentfinancetypeid".toUpperCase()).toString());
				costSubject.setParentName(dbManager
						.executeQueryString(innerSQL));
			}
		} catch (SQLException e) {
			log.error("getCostDetail() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getCostDetail() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
		return costSubject;
	}

	/**
	 * 修改科目信息
	 * @param dbManager
	 * @param costSubject
	 * @return
	 */
	public int updateCose(DBManager dbManager, IncomeSubjectVO costSubject) {
		StringBuffer updateSQL = new StringBuffer();
		// Only the name, remark, account code, modifier and modify date change. The parent,
		// payback and fiscal values and the sequence key stay as stored.
		updateSQL.append(
				"update cfg_financeaccountpara set name=").append("'").append(
				escapeSql(costSubject.getName())).append("'").append(",remark=").append(
				"'").append(escapeSql(costSubject.getRemark())).append("'").append(
				",accountCode=").append("'").append(escapeSql(costSubject.getAccountCode()))
				.append("'").append(",modifyperson=").append(
						costSubject.getModifyperson()).append(",modifydate=")
				.append("").append(DateUtil.convertDate(costSubject.getModifydate())).append(" ")
				.append("where financeTypeId=").append(
						costSubject.getFinanceTypeId()); 
		int flag = 0;
		try {
			// A SQLException is logged and not rethrown, so the caller then gets 0.
			flag = dbManager.update(updateSQL.toString());
		} catch (SQLException e) {
			log.error("updateCose() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"
					+ updateSQL.toString());
		}
		return flag;
	}

}
