/*
 * Reads and writes expense-subject rows of the cfg_financeaccountpara table through a
 * caller-supplied DBManager, building each statement as an SQL string. Rows with delflag=0 and
 * paraid=0 count as live, and subjects form a tree through parentfinancetypeid. Insertion first
 * checks the new row against its parent and then inserts inside a manual transaction, while
 * deletion only flags a row and is refused while live children remain. The query methods turn each
 * result Hashtable, keyed by upper-cased column names, into CostSubjectVO or LeverVO objects. Text
 * values are quoted through escapeSql before being placed in SQL.
 */
package com.galnevia.process.system.costsubject.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.costsubject.vo.CostSubjectVO;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CostSubjectDAO {
	/**
	 * One static logger shared by every instance and method of this DAO.
	 */
	private static ILogger log = LoggerManager.getInstance().create(CostSubjectDAO.class.getName());

	/**
	 * 
	 * 增加费用科目信息
	 */
	public int addCost(DBManager dbm, CostSubjectVO vo) throws Exception {
		StringBuffer _sql = null;
		Vector vtResult = null;
		Hashtable ht = null;
		int rs = 0;
		try {
			//子科目逻辑验证
			if (vo.getParentFinancetypeId() != 0) {
				_sql = new StringBuffer();
				_sql
						.append(
								"select labor,Payback from cfg_financeaccountpara where financetypeid=")
						.append(vo.getParentFinancetypeId());

				vtResult = new Vector();
				// executeQueryVector3 yields a Vector of Hashtables whose keys are upper-case
				// column names, which is why every lookup calls toUpperCase().
				vtResult = dbm.executeQueryVector3(_sql.toString());
				Iterator iter = vtResult.iterator();
				// If the parent id matches no row, all checks are skipped and the insert still
				// goes ahead.
				if (iter.hasNext()) {
					ht = (Hashtable) iter.next();
					String parentLabor = ht.get("labor".toUpperCase())
							.toString();
					String parentPayback = ht.get("Payback".toUpperCase())
							.toString();

					//1.子科目的报销方式不能和父科目不同
					if (!vo.getPayBack().equals(parentPayback)) {
						return -100;
					}

					//2.子科目的所属类别不能和父科目的所属类别冲突
					if (vo.getLabor() == 0) {
						if (parentLabor.equals("1")) { //劳务类的父科目创建非劳务类科目
							return -200;
						}
						if (vo.getPayBack().equals("1")) { //授信报销的父科目创建非授信报销科目
							return -300;
						}
					}
				}
			}

			// Autocommit is switched off only after validation passes, so an early return leaves
			// the connection in its normal mode. The sequence-key lookup and the insert then run
			// with autocommit off.
			dbm.setAutoCommit(false);

			//for insert
			String tbc_Para_id = CommonUtilFunction.newSequenceKey(dbm,
					"cfg_financeaccountpara", "financetypeid", vo
							.getParentFinancetypeId()
							+ "", " and delflag=0 and paraid=0");

			// financetypeid is taken from the VO, not generated. The sequence key comes from
			// CommonUtilFunction, scoped to live siblings under the same parent, and is stored
			// quoted. paraid, delflag and fiscal are fixed at 0. The modifydate value from
			// DateUtil.convertDate is appended exactly as returned, without quotes, so that text
			// must already be a valid SQL expression. ifdefault is written as a quoted literal.
			_sql = new StringBuffer();
			_sql
					.append(
							"insert into cfg_financeaccountpara(financetypeid,name,accountcode")
					.append(
							",payback,remark,sequencekey,paraid,delflag,parentfinancetypeid,fiscal,labor,modifydate,modifyperson,feerate,fixfee,ismodify,feeunit,isEdit,ifdefault)")
					.append(" values(").append(vo.getFinanceTypeId())
					.append(",").append("'").append(escapeSql(vo.getName())).append("'")
					.append(",").append("'").append(escapeSql(vo.getAccountCode()))
					.append("'").append(",").append("'")
					.append(escapeSql(vo.getPayBack())).append("'").append(",").append(
							"'").append(escapeSql(vo.getRemark())).append("'").append(",")
					.append("'").append(tbc_Para_id).append("'").append(",")
					.append(0).append(",").append(0).append(",").append(
							vo.getParentFinancetypeId()).append(",").append(0)
					.append(",").append(vo.getLabor()).append(",").append("")
					.append(DateUtil.convertDate(vo.getModifydate())).append(
							" ").append(",")
					.append(vo.getModifyPerson()).append(",")
					.append(vo.getFeeRate()).append(",").append(
							vo.getFixfee()).append(",").append(
							vo.getIsModify()).append(",").append("'").append(
							escapeSql(vo.getFeeUnit())).append("'").append(",").append(
							vo.getIsEdit()).append(",").append("'").append(
							vo.getIfDefault()).append("'").append(")");
			// rs is passed back unchanged from dbm.insert and becomes the method's result on
			// success.
			rs = dbm.insert(_sql.toString());
			// Commit first, then restore autocommit, so the connection returns to its normal mode
			// only after the row is durable.
			dbm.commit();
			dbm.setAutoCommit(true);

		} catch (SQLException e1) {
			// On SQLException the transaction is rolled back and the error is rethrown. Failures
			// during the rollback itself are ignored. Other exception types propagate to the caller.
			try {
				dbm.rollback();
				dbm.setAutoCommit(true);
			} catch (Exception e) {
			}
			log.info("增加科目错误信息:" + e1.toString());
			e1.printStackTrace();
			throw e1;
		}
		return rs;
	}

	/**
	 * 
	 *删除费用科目的逻辑非物理
	 */
	public int delCost(DBManager dbm, String financeTypeId) throws Exception {
		// financeTypeId must be numeric. Integer.parseInt throws NumberFormatException before any
		// query runs.
		StringBuffer _sql = new StringBuffer();
		_sql.append(
				"select count(*) from cfg_financeaccountpara where parentfinancetypeid=")
				.append(Integer.parseInt(financeTypeId)).append(
						" and delflag=0 and paraid=0");
		int count = 0;
		try {
			count = dbm.executeQueryInt(_sql.toString());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		// A positive return is the number of live children, and in that case nothing is changed. A
		// return of 0 means the subject was flagged as deleted. Example: a subject with two live
		// children returns 2 and stays untouched.
		if (count >= 1)
			return count;
		else {
			// This call runs before the row is flagged, while it still matches delflag=0 and
			// paraid=0, the same filter used to build it.
			CommonUtilFunction
					.sequenceKeySqlForDelAction(dbm,
							"cfg_financeaccountpara", "financeTypeId",
							financeTypeId, " and delflag=0 and paraid=0");

			// This is a logical delete: delflag becomes 1 and sequencekey is cleared. The filter
			// is the id alone, with no delflag or paraid condition.
			StringBuffer sql = new StringBuffer();
			sql.append(
					"update cfg_financeaccountpara set delflag=1 ,sequencekey=null ").append(
					"where financeTypeId=").append(Integer.parseInt(financeTypeId));

			try {
				dbm.update(sql.toString());
			} catch (Exception ex) {
				log.info("Erroe occur while delCost:sql String is:" + sql
						+ " and Exception info is:" + ex.toString());
				ex.printStackTrace();
				throw ex;
			}
		}
		return 0;
	}

	/**
	 * Returns one LeverVO per distinct pair of parent id and level, ordered by parent id. The
	 * level is trunc(length(sequenceKey)/4 - 1), so an 8-character key gives level 1 and a
	 * 12-character key gives level 2.
	 */
	public List getLever(DBManager dbm) throws Exception {
		//This method return a List,it include financeTypeId and costLever for all costSubject
		StringBuffer sql = null;
		List costLeverList = new ArrayList();
		Vector b1 = null;
		LeverVO vo = null;
		sql = new StringBuffer();
		sql
				.append(
						"select  distinct(parentfinancetypeid) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela ")
				.append(
						"from cfg_financeaccountpara where delflag=0 and paraid=0 order by parentfinancetypeid");
		b1 = new Vector();
		try {
			b1 = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = b1.iterator(); iter.hasNext();) {
				vo = new LeverVO();
				Hashtable ht = (Hashtable) iter.next();
				vo.setId(Integer.parseInt(ht.get("ID").toString()));
				vo.setLever(Integer.parseInt(ht.get("levela".toUpperCase())
						.toString()));
				costLeverList.add(vo);
			}
		} catch (SQLException e) {
			log.error("getLever() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			// Both catch blocks log the SQL and rethrow a plain Exception carrying only the
			// message. The original exception type and stack trace are not passed on.
			throw new Exception(e.getMessage());
		} catch (Exception ex) {
			log.error("getLever() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sql.toString());
			throw new Exception(ex.getMessage());
		}
		return costLeverList;
	}

	/**
	 * 获取按区分科目所属类别的等级
	 */
	public List getLeverOfLabor(DBManager dbm,int labor) throws Exception {
		//This method return a List,it include financeTypeId and costLever for all costSubject
		StringBuffer sql = null;
		// Same computation as getLever, but only rows whose labor equals the given value are
		// considered. The int is concatenated directly into the SQL.
		List costLeverList = new ArrayList();
		Vector b1 = null;
		LeverVO vo = null;
		sql = new StringBuffer();
		sql.append("select  distinct(parentfinancetypeid) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela")
		   .append(" from cfg_financeaccountpara where labor="+labor+" and delflag=0 and paraid=0 order by parentfinancetypeid");
		
		b1 = new Vector();
		try {
			b1 = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = b1.iterator(); iter.hasNext();) {
				vo = new LeverVO();
				Hashtable ht = (Hashtable) iter.next();
				vo.setId(Integer.parseInt(ht.get("ID").toString()));
				vo.setLever(Integer.parseInt(ht.get("levela".toUpperCase())
						.toString()));
				costLeverList.add(vo);
			}
		} catch (SQLException e) {
			log.error("getLeverOfLabor() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception ex) {
			log.error("getLeverOfLabor() [message]:" + ex.getMessage() + " [String]:"
					+ ex.toString() + " [sql]:" + sql.toString());
			throw new Exception(ex.getMessage());
		}
		return costLeverList;
	}

	/**
	 * 
	 * 用来表现费用科目信息页面中的信息
	 */
	public List costSubjectinfo(DBManager dbm) throws Exception {
		StringBuffer _sql = null;
		List costSubjectList = new ArrayList();
		Vector b1 = null;
		_sql = new StringBuffer();
		// Lists every live subject ordered by sequenceKey. accountcode, payback, labor and
		// ifdefault are not selected, so those VO fields keep their defaults.
		_sql
				.append(
						"select financetypeid,parentfinancetypeid,name,sequenceKey,remark,fixfee,ismodify,feerate,feeunit,isEdit from cfg_financeaccountpara")
				.append(
						" where delflag=0 and paraid=0 order by sequenceKey");
		try {
			b1 = new Vector();
			b1 = dbm.executeQueryVector3(_sql.toString());
			for (Iterator iter = b1.iterator(); iter.hasNext();) {
				CostSubjectVO vo = new CostSubjectVO();
				Hashtable ht = (Hashtable) iter.next();
				// Every column is read with toString() and numeric ones are parsed. A NULL column
				// or a non-numeric value throws, and the generic catch turns that into a plain
				// Exception, so one bad row fails the whole list.
				vo.setFinanceTypeId(Integer.parseInt(ht.get(
						"financetypeid".toUpperCase()).toString()));
				vo.setParentFinancetypeId(Integer.parseInt(ht.get(
						"parentfinancetypeid".toUpperCase()).toString()));
				vo.setName(ht.get("name".toUpperCase()).toString());
				vo.setSequenceKey(ht.get("sequenceKey".toUpperCase())
						.toString());
				vo.setRemark(ht.get("remark".toUpperCase()).toString());
				vo.setFixfee(Integer.parseInt(ht.get("fixfee".toUpperCase())
						.toString()));
				vo.setIsModify(Integer.parseInt(ht.get("ismodify".toUpperCase())
						.toString()));
				vo.setFeeRate(Float.parseFloat(ht.get("feerate".toUpperCase())
						.toString()));
				vo.setFeeUnit(ht.get("feeunit".toUpperCase()).toString());
				vo.setIsEdit(Integer.parseInt(ht.get("isEdit".toUpperCase())
						.toString())); 
				costSubjectList.add(vo);
			}
		} catch (SQLException e) {
			log.error("costSubjectinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"
					+ _sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception ex) {
			log.error("costSubjectinfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:"
					+ _sql.toString());
			throw new Exception(ex.getMessage());
		}
		return costSubjectList;
	}
	/**
	 * 用来显示选择科目界面中的费用科目信息(区分科目所属类别)
	 */
	public List costSubjectinfoOfLabor(DBManager dbm,int labor) throws Exception {
		StringBuffer _sql = null;
		List costSubjectList = new ArrayList();
		Vector b1 = null;
		// Returns only leaf subjects: live rows of the given labor whose id is not the parent of
		// any live row. The subquery reuses the alias para, and its own where clause applies to
		// the inner table.
		String sql_base="select para.financeTypeID,para.parentfinancetypeid,para.name,"
			+"para.sequenceKey,para.remark,para.fixfee,para.ismodify,"
			+"para.feerate from cfg_financeAccountPara para"
			+" where para.paraID = 0 and para.labor = "+labor+" and para.delFlag = 0";
		
		String sql_sub="select distinct parentFinanceTypeID from cfg_financeAccountPara para ";
		_sql=new StringBuffer(sql_base);
		_sql.append(" and financeTypeID not in ("+sql_sub);
		_sql.append(" where para.paraID = 0 and para.delFlag = 0)");
		
		try {
			b1 = new Vector();
			b1 = dbm.executeQueryVector3(_sql.toString());
			for (Iterator iter = b1.iterator(); iter.hasNext();) {
				// Unlike costSubjectinfo, feeunit and isEdit are not selected, so those fields
				// stay at their defaults.
				CostSubjectVO vo = new CostSubjectVO();
				Hashtable ht = (Hashtable) iter.next();
				vo.setFinanceTypeId(Integer.parseInt(ht.get(
						"financetypeid".toUpperCase()).toString()));
				vo.setParentFinancetypeId(Integer.parseInt(ht.get(
						"parentfinancetypeid".toUpperCase()).toString()));
				vo.setName(ht.get("name".toUpperCase()).toString());
				vo.setSequenceKey(ht.get("sequenceKey".toUpperCase())
						.toString());
				vo.setRemark(ht.get("remark".toUpperCase()).toString());
				vo.setFixfee(Integer.parseInt(ht.get("fixfee".toUpperCase())
						.toString()));
				vo.setIsModify(Integer.parseInt(ht.get("ismodify".toUpperCase())
						.toString()));
				vo.setFeeRate(Float.parseFloat(ht.get("feerate".toUpperCase())
						.toString())); 
				costSubjectList.add(vo);
			}
		} catch (SQLException e) {
			log.error("costSubjectinfoOfLabor() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"
					+ _sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception ex) {
			log.error("costSubjectinfoOfLabor() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:"
					+ _sql.toString());
			throw new Exception(ex.getMessage());
		}
		return costSubjectList;
	}	
	/**
	 * 用来显示费用科目的详细信息
	 */
	public CostSubjectVO getCostDetail(DBManager dbm, String financeTypeId)
			throws Exception {
		// financeTypeId must parse as an int. The main query selects the editable columns plus the
		// parent id and labor.
		StringBuffer _sql = new StringBuffer();
		_sql
				.append(
						"select name,accountcode,payback,remark,parentfinancetypeid,labor,fixfee,ismodify,feerate,feeunit,isEdit,ifdefault ")
				.append(" from cfg_financeaccountpara where financeTypeId=")
				.append(Integer.parseInt(financeTypeId)).append(
						"and delflag=0 and paraid=0");
		Vector b1 = null;
		// If no row matches, this VO is returned with default values only; even financeTypeId is
		// left unset.
		CostSubjectVO vo = new CostSubjectVO();
		try {
			b1 = new Vector();
			b1 = dbm.executeQueryVector3(_sql.toString());
			Iterator iter = b1.iterator();
			if (iter.hasNext()) {
				Hashtable ht = (Hashtable) iter.next();
				vo.setName(ht.get("name".toUpperCase()).toString());
				vo.setFinanceTypeId(Integer.parseInt(financeTypeId));
				vo.setAccountCode(ht.get("accountcode".toUpperCase())
						.toString());
				vo.setPayBack(ht.get("payback".toUpperCase()).toString());
				vo.setRemark(ht.get("remark".toUpperCase()).toString());
				vo.setFixfee(Integer.parseInt(ht.get("fixfee".toUpperCase())
						.toString()));
				vo.setIsModify(Integer.parseInt(ht.get("ismodify".toUpperCase())
						.toString()));
				vo.setFeeRate(Float.parseFloat(ht.get("feerate".toUpperCase())
						.toString()));
				vo.setFeeUnit(ht.get("feeunit".toUpperCase()).toString());
				vo.setParentFinancetypeId(Integer.parseInt(ht.get(
						"parentfinancetypeid".toUpperCase()).toString()));
				// A second query on the same connection fetches the parent's name by id. It has no
				// delflag filter, so the name of a deleted parent is still found.
				vo.setParentName(dbm.executeQueryString(("select name from cfg_financeaccountpara where financetypeid=" +
						Integer.parseInt(ht.get("parentfinancetypeid".toUpperCase()).toString())).toString()));
				vo.setLabor(Integer.parseInt(ht.get("labor".toUpperCase()).toString()));
				vo.setIsEdit(Integer.parseInt(ht.get("isEdit".toUpperCase()).toString()));
				// ifdefault is parsed with new Integer, so a non-numeric value throws and is
				// reported through the generic catch.
				vo.setIfDefault(new Integer(ht.get("ifdefault".toUpperCase()).toString()));
			}

		} catch (SQLException e) {
			log
					.error("getCostDetail() [message]:" + e.getMessage()
							+ " [String]:" + e.toString() + " [sql]:"
							+ _sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception ex) {
			log
					.error("getCostDetail() [message]:" + ex.getMessage()
							+ " [String]:" + ex.toString() + " [sql]:"
							+ _sql.toString());
			throw new Exception(ex.getMessage());
		}
		return vo;
	}

	/**
	 * Overwrites name, remark, account code, modifier, date and fee fields for the given id.
	 * payback, labor and the parent link are not changed. An SQLException is logged and swallowed,
	 * so the caller gets 0 instead of an exception.
	 */
	public int updateCose(DBManager dbm, CostSubjectVO vo) {
		StringBuffer _sql = new StringBuffer();
		_sql
				.append("update cfg_financeaccountpara set name=")
				.append("'").append(escapeSql(vo.getName())).append("'").append(
						",remark=").append("'").append(escapeSql(vo.getRemark()))
				.append("'").append(",accountCode=").append("'").append(
						escapeSql(vo.getAccountCode())).append("'").append(
						",modifyperson=").append(vo.getModifyPerson()).append(
						",modifydate=").append("").append(
						DateUtil.convertDate(vo.getModifydate())).append("")
				.append(",feerate=").append(vo.getFeeRate()).append(",fixfee=")
				.append(vo.getFixfee()).append(",ismodify=").append(
						vo.getIsModify()).append(",feeunit=").append("'").append(
						escapeSql(vo.getFeeUnit())).append("'").append(",isEdit=").append(
						vo.getIsEdit()).append(",ifdefault=").append("'").append(
								vo.getIfDefault()).append("'").append(" where financeTypeId=").append(
						vo.getFinanceTypeId());
		// result stays 0 when the update fails. Otherwise it holds whatever dbm.update returns.
		int result = 0;
		try {
			result = dbm.update(_sql.toString());
		} catch (SQLException e) {
			log.error("updateCose() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"
					+ _sql.toString());
		}
		return result;
	}

	// Doubles single quotes so text values cannot break out of their SQL literal; null stays "null"
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
