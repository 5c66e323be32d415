/*
 * Stores, reads and searches contract records in fin_cbs_baseInfo and the tables around them:
 * characteristics, role grants, tracking events, project links and document folders. Every method
 * builds SQL text by concatenation and runs it through the caller's DBManager. Result rows come
 * back as Hashtables keyed by upper-case column names, and map2VO turns them into
 * ContractBaseInfoVO objects. The list and search methods share one access rule: getRoleRight
 * gives a level from 0 to 3, and that level decides whether a department IN-filter (from
 * getAccessDeptList), a contract IN-filter (from fin_contractaccess), both or neither is appended.
 * Contracts form a tree through parentContractID and a sequenceKey that adds four digits per
 * level. The instance holds mutable state (sqlBatch, allsum, actualsum) that each call overwrites.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.ContractLevelVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no connection of its own; every public method takes a DBManager, and the multi-statement
 * writers switch that manager's connection to manual commit and back.
 */
public class ContractBaseInfoDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			ContractBaseInfoDAO.class.getName());
	/**
	 * Scratch list of statements for deleteContractInfo, which clears it at the start of every
	 * call, so nothing carries over between calls.
	 */
	private List sqlBatch = new ArrayList();

	/**
	 * Signed total of sumFee over every row matched by the last call to the seven-argument
	 * searchContractList. It stays 0.0 until that method has run.
	 */
	private double allsum = 0.0D;

	/**
	 * Signed total of actual fees over the same rows as allsum, written at the same time.
	 */
	private double actualsum = 0.0D;

	/**
	 * Returns whatever the most recent seven-argument search stored, so read it right after that
	 * call on the same instance.
	 */
	public double getAllsum() {
		return this.allsum;
	}

	public double getActualsum() {
		return this.actualsum;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(Object value) {
		// Only doubles single quotes, so O'Neil becomes O''Neil, and the result must still be
		// placed between quotes by the caller. String.valueOf turns a null argument into the text
		// null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 校验排序字段，只允许字段名、逗号和asc/desc
	 */
	private static String orderBy(String oderby) {
		// Accepts only word characters, $, #, dots, commas and whitespace, so "contractCode desc,
		// sumfee" passes while anything holding a quote, semicolon or parenthesis throws
		// IllegalArgumentException. An empty string passes. A null argument throws
		// NullPointerException, so callers test for null before calling.
		if (!oderby.matches("[\\w$#.,\\s]*"))
			throw new IllegalArgumentException("invalid order by: " + oderby);
		return oderby;
	}

	/**
	 * 校验ID列表，只允许数字、负号、逗号和空格
	 */
	private static String idList(String ids) {
		// Accepts only digits, minus signs, commas and whitespace, so "1, 2,-3" passes and any
		// letter or operator throws. The checked text is then spliced inside "in (...)".
		if (!ids.matches("[-\\d,\\s]*"))
			throw new IllegalArgumentException("invalid id list: " + ids);
		return ids;
	}

	/**
	 * 添加合同属性
	 * 
	 * @param manager
	 * @param contractID
	 * @param characlist
	 * @throws Exception
	 */
	public void addCharac(DBManager manager, long contractID, List characlist)
			throws Exception {
		StringBuffer sb;
		// Taken once before the loop, so every characteristic row written in one call gets the
		// same modifydate.
		Date now = Calendar.getInstance().getTime();
		for (int i = 0; i < characlist.size(); i++) {
			TeamCharacVO tempvo = (TeamCharacVO) characlist.get(i);
			sb = new StringBuffer();
			String datetime = null;
			// An empty date string leaves datetime null, and StringBuffer.append writes a null
			// String as the text null, so the column is inserted as SQL NULL. A non-empty value is
			// spliced without quotes, like every other DateUtil.convertDate result in this class.
			if (!(tempvo.getDateTimeValue().equals("")))
				datetime = "" + DateUtil.convertDate(tempvo.getDateTimeValue())
						+ "";

			// contractID, intvalue and the other values are written as quoted literals, while
			// datetime and the modify date are raw SQL expressions. Free-text fields pass through
			// escapeSql first.
			sb
					.append(
							"insert into fin_contractcharac(contractid,characid,stringvalue,")
					.append(
							"intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
					.append("values('").append(contractID).append("','")
					.append(escapeSql(tempvo.getCharacID())).append("','").append(
							escapeSql(tempvo.getStringValue())).append("','").append(
							escapeSql(tempvo.getIntValue())).append("',").append(datetime)
					.append(",'").append(escapeSql(tempvo.getCharacValueID())).append("',")
					.append(DateUtil.convertDate(now)).append(",'").append(
							escapeSql(tempvo.getModifyPerson())).append("','").append(
							escapeSql(tempvo.getRemark())).append("')");
			// Each characteristic is its own insert. If one fails, the rows already inserted stay
			// unless the caller's connection is in manual commit, as it is in importContractInfo.
			// The rethrown Exception keeps only the message.
			try {
				manager.insert(sb.toString());
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * 删除所有的属新，然后添加新的属性
	 * 
	 * @param manager
	 * @param contractID
	 * @param characlist
	 * @throws Exception
	 */
	public void updateCharac(DBManager manager, long contractID, List characlist)
			throws Exception {
		// Deletes first and then inserts. The reverse order would wipe the rows just added. The
		// two steps run as separate statements, so they commit together only when the caller has
		// turned off auto-commit.
		delCharac(manager, contractID);
		addCharac(manager, contractID, characlist);
	}

	/**
	 * 删除合同的所有属性
	 * 
	 * @param manager
	 * @param contractID
	 * @throws Exception
	 */
	private void delCharac(DBManager manager, long contractID) throws Exception {
		// Removes every characteristic of the contract whatever its characid, which is what lets
		// updateCharac replace the whole set.
		StringBuffer sb = new StringBuffer();
		sb.append("delete from fin_contractcharac where contractid="
				+ contractID);
		try {
			manager.update(sb.toString());
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取 合同分类级别
	 * 
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	public List getContractLevel(DBManager manager) throws Exception {
		List list = new ArrayList();
		// levela is trunc(length(sequenceKey)/4 - 1): a four-character top-level key gives 0 and
		// an eight-character key gives 1. The id column is parentContractID, so each entry names a
		// parent together with the depth of its children. DISTINCT applies to the pair.
		String sql = "select distinct(parentContractID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from fin_cbs_baseinfo order by parentContractID";
		try {
			Vector v = manager.executeQueryVector3(sql);
			for (Iterator ite = v.iterator(); ite.hasNext();) {

				ContractLevelVO vo = new ContractLevelVO();
				Hashtable ht = (Hashtable) ite.next();
				// The row keys are the upper-cased aliases ID and LEVELA, matching how DBManager
				// rows are read everywhere in this class.
				vo.setContractID(ht.get("ID").toString());
				vo.setContractLevel(ht.get("LEVELA").toString());
				list.add(vo);
			}
		} catch (SQLException e) {
			log.error("getContractLevel() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractLevel() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 获取合同列表，级别统一设为指定值
	 * 
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	public List getContractLevel(DBManager manager, int level) throws Exception {
		List list = new ArrayList();
		// Runs the same query as the one-argument overload, but ignores the computed depth and
		// stamps every entry with the level the caller passed.
		String sql = "select distinct(parentContractID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from fin_cbs_baseinfo order by parentContractID";
		try {
			Vector v = manager.executeQueryVector3(sql);
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				ContractLevelVO vo = new ContractLevelVO();
				Hashtable ht = (Hashtable) ite.next();
				vo.setContractID(ht.get("ID").toString());
				vo.setContractLevel(String.valueOf(level));
				list.add(vo);
			}
		} catch (SQLException e) {
			log.error("getContractLevel() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractLevel() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 合同列表
	 * 
	 * @param manager
	 * @param allFlag
	 * @return
	 * @throws Exception
	 */
	public List getContractList(DBManager manager, String allFlag, String userid)
			throws Exception {
		// Passes contract ID "0", which the full overload treats as no particular contract.
		return getContractList(manager, allFlag, userid, "0");
	}

	/**
	 * 合同列表
	 * 
	 * @param manager
	 * @param allFlag
	 * @param contractID
	 * @return
	 * @throws Exception
	 */
	public List getContractList(DBManager manager, String allFlag,
			String userid, String contractID) throws Exception {
		// Defaults to including closed contracts and to ordering by sequenceKey.
		return getContractList(manager, allFlag, userid, contractID, true, null);
	}

	/**
	 * 合同列表
	 * 
	 * @param manager
	 * @param allFlag
	 * @param contractID
	 * @param isShowClosed
	 * @param oderby
	 * @return
	 * @throws Exception
	 */
	public List getContractList(DBManager manager, String allFlag, String userid, String contractID,
			boolean isShowClosed, String oderby) throws Exception {
		// Produces the contracts the user may see in tree order, filtered by allFlag, with any
		// missing ancestors inserted and marked read-only. allFlag "1" with a real contractID
		// keeps only that contract. "2" keeps type 0 only when warpFee < 0, type 1 only when
		// warpFee > 0, and every other type. "3" keeps only contracts with a pj_process row in
		// status 1 or 2. "4" keeps only type "1". "8" keeps only contracts the user monitors. Any
		// other value keeps every row.
		List list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		// Every row returned by the main query goes in here, including rows the allFlag filter
		// drops, so the ancestor step can reuse them without another query.
		HashMap contractHash = new HashMap();// 需要要查找的合同
		// Used as a set: a key is present once that contract is in the output list.
		HashMap initcontractHash = new HashMap();// 初始化合同
		try {
			List deptidlist = getAccessDeptList(manager, userid);// 用户项目经理部列表
			// Contract IDs granted to the user directly. They become the contract IN-filter for
			// levels 2 and 3.
			Vector top = manager.executeQueryVector3("select contractid from fin_contractaccess where userid='" + escapeSql(userid) + "'");
			List contractlist = new ArrayList();
			for (Iterator ite = top.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				contractlist.add(ht.get("CONTRACTID"));
			}

			// 0 means no access, 1 by department, 2 by contract grant, 3 either. getRoleRight
			// explains how the level is derived.
			int level = getRoleRight(manager, userid);// 用户权限级别
			String today = DateUtil.convertDateToString(new Date());
			// 生成查询字段条件
			sb.append("select contractID,contractCode,contractName,contractTypeID,contractSortID,a_part,b_part,enduser,");
			sb.append("subscribeDate,totalCurrent,origialCapital,currencyRate,sumFee,description,remark,");
			sb.append("departmentID,sequenceKey,delFlag,parentContractID,");
			sb
					.append("(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentName,");
			sb
					.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,");
			// Scheduled warp fee is summed only up to today's date and over non-deleted track
			// rows. The actual fee below uses actualDate as its cutoff instead.
			sb
					.append("(select sum(warpFee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<="
							+ DateUtil.convertDate(today)
							+ " and delFlag=0) as warpFee");
			sb
					.append(",(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and actualDate<="
							+ DateUtil.convertDate(today)
							+ " and delFlag=0) as actualfee");
			// Looks up the name of the user who holds the principal role (role type 7,
			// PRINCIPAL=1) on the contract. The nested subqueries must yield at most one row each.
			sb
					.append(",(select username from org_userinfo where delflag=0 and userid=(");
			sb
					.append("select USERID from fin_contractAccess where ROLEID=(select roleid from org_role where ROLETYPEID=7 and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) username");
			sb.append(
							",finstatus,area,calling from fin_cbs_baseInfo where delFlag=0");
			// With isShowClosed false, contracts are excluded when their finstatus is a workflow
			// status of object 9 whose flag is 2.
			if (!isShowClosed) { // 不显示已关闭的合同
				sb
						.append(" and finstatus not in ");
				sb
						.append(" (select statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
			}
			StringBuffer deptid = new StringBuffer();// 项目经理部
			// Seeding with "0" keeps the list from ever being empty: departments [12, 15] give
			// "0,12,15", and no departments give "0".
			deptid.append("0");// 开始
			if ((deptidlist != null) && (deptidlist.size() > 0)) {
				for (int i = 0; i < deptidlist.size(); i++) {
					deptid.append(",");
					deptid.append(deptidlist.get(i).toString());
				}
			}

			String inCondition = "";// 合同
			for (int i = 0; i < contractlist.size(); i++) {
				if (inCondition.equals(""))
					inCondition = contractlist.get(i).toString();
				else {
					inCondition = inCondition + ","
							+ contractlist.get(i).toString();
				}
			}

			// Gives the contract IN-filter at least one value when the user has no direct grants.
			if (inCondition.equals(""))
				inCondition = "0";

			// 生成查询权限条件
			String inSql = new SQLUtils().convertInStatement("CONTRACTID",
					inCondition);
			String deptSql = new SQLUtils().convertInStatement("departmentID",
					deptid.toString());

			// The departments, grants and level have already been queried, but with no access the
			// empty list is returned before the main query runs.
			if (level == 0) { // 无权限
				return list;
			}

			if (level == 1) // 按部门
				sb.append(" and " + deptSql);
			else if (level == 2) // 按合同
				sb.append(" and " + inSql);
			else if (level == 3) {
				// Level 3 lets a contract through when it matches either the department filter or
				// a direct grant.
				sb.append(" and (" + deptSql + " or " + inSql + ")");
			}
			// The asc and desc words are stripped only to test whether a column remains. The
			// original string is what gets validated and appended. For example, " desc" alone
			// falls back to the default order.
			if ((oderby != null)
					&& (!(oderby.replaceAll("asc", "").replaceAll("desc", "")
							.trim().equals(""))))
				sb.append(" order by ").append(orderBy(oderby));
			else {
				// Keys are parent prefixes, so sorting them as strings puts each parent right
				// before its subtree: "1000" < "10000001" < "10000002" < "1001".
				sb.append(" order by sequenceKey");
			}

			Iterator ite = manager.executeQueryVector3(sb.toString())
					.iterator();
			// Contracts the user has placed in a monitoring scope (typeid 2). allFlag "8" uses
			// them as its filter.
			Vector v2 = manager
					.executeQueryVector3("select distinct a.objectid from wk_monitorscope a, wk_mainpage b where a.tagid=b.tagid and typeid=2 and userid='"
							+ escapeSql(userid) + "'");
			List monitorcontractlist = new ArrayList();
			for (Iterator ite2 = v2.iterator(); ite2.hasNext();) {
				Hashtable ht = (Hashtable) ite2.next();
				monitorcontractlist.add(ht.get("OBJECTID"));
			}
			// Maps each currency code to its display name so that map2VO can fill
			// TotalCurrentName. Codes missing from the dictionary get an empty name.
			List dictionarylist = ((DictionaryPara) ParameterManager
					.getInstance().getPara("DictionaryPara"))
					.getValue("CFG_MONEY_TYPE");
			HashMap moneyhash = new HashMap();
			for (int i = 0; i < dictionarylist.size(); i++) {
				ParaInfo parainfo = (ParaInfo) dictionarylist.get(i);
				moneyhash.put(parainfo.value, parainfo.name);
			}

			for (; ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				ContractBaseInfoVO vo = getContractInfoHash(ht, moneyhash);
				contractHash.put(vo.getContractID(), vo);
				if (allFlag.equals("1") && !(contractID.equals("0"))) {
					if (vo.getContractID().equals(contractID)) {
						initcontractHash.put(vo.getContractID(), "");
						list.add(vo);
					}
				} else if (!allFlag.equals("2")
						|| ((!(vo.getContractTypeID().equals("0")) || (vo.getWarpFee() < 0.0D)) && ((!(vo.getContractTypeID().equals("1"))) || (vo.getWarpFee() > 0.0D)))) {
					if (allFlag.equals("3")) {
						// allFlag "3" runs one extra query per remaining row, and the row is
						// dropped when that query returns null or an empty string.
						StringBuffer sbProcNo = new StringBuffer();
						sbProcNo
								.append(
										"select distinct pj.contractid from pj_process pj where  (pj.processstatus=1 or pj.processstatus=2)")
								.append(
										" and pj.contractid='"
												+ ht.get("CONTRACTID")
														.toString() + "'");
						String contractids = manager
								.executeQueryString(sbProcNo.toString());
						if ((contractids == null) || (contractids.equals("")))
							continue;
					}
					// The "4" and "8" checks sit inside the branch that the "2" test guards. For
					// any allFlag other than "2" that guard is true, so they always get evaluated.
					if (((allFlag.equals("4")) && (!(vo.getContractTypeID()
							.equals("1"))))
							|| ((allFlag.equals("8")) && (!(monitorcontractlist
									.contains(ht.get("CONTRACTID").toString())))))
						continue;
					initcontractHash.put(vo.getContractID(), "");
					list.add(vo);
				}
			}
			// Adds missing ancestors. When a listed contract's parent is not yet listed, the
			// parent is inserted right before it, marked read-only, and i is stepped back so that
			// the parent's own parent is checked next. Example: with only C listed, C's parent B
			// and B's parent A, the list [C] becomes [B, C] and then [A, B, C], and it stops at A
			// because A's parent is "0".
			for (int i = 0; i < list.size(); i++) {
				ContractBaseInfoVO vo = (ContractBaseInfoVO) list.get(i);
				if (!(vo.getParentContractID().equals("0"))) {
					if (initcontractHash.get(vo.getParentContractID()) == null) {
						ContractBaseInfoVO temp = (ContractBaseInfoVO) contractHash
								.get(vo.getParentContractID());
						// A parent that the access filter kept out of the main query is fetched on
						// its own through getContractInfo.
						if (temp == null) {
							temp = getContractInfo(manager, vo
									.getParentContractID());
						}
						temp.setIsRead(1);
						list.add(i, temp);
						initcontractHash.put(temp.getContractID(), "");
						i--;
					}
				}
			}
		} catch (SQLException e) {
			// The log line includes the SQL text built so far, which helps place the failure. The
			// exception rethrown to callers carries only the message.
			log.error("getContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 取得合同基本信息
	 * 
	 * @param manager
	 * @param contractID
	 * @return
	 * @throws Exception
	 */
	public ContractBaseInfoVO getContractInfo(DBManager manager,
			String contractID) throws Exception {
		// Fetches one contract by ID. Unlike the list query it also selects the workflow name
		// column. contractID is spliced unquoted, so it has to be numeric text.
		ContractBaseInfoVO vo = new ContractBaseInfoVO();
		String today = DateUtil.convertDateToString(new Date());
		// 生成查询字段条件
		StringBuffer sb = new StringBuffer();
		sb
				.append("select contractID,contractCode,contractName,contractTypeID,contractSortID,a_part,b_part,enduser,");
		sb.append("subscribeDate,totalCurrent,origialCapital,currencyRate,sumFee,description,remark,");
		sb.append("departmentID,sequenceKey,delFlag,parentContractID,");
		sb
				.append("(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentName,");
		sb
				.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,");
		// This version filters the track sums by the literal contractID instead of correlating
		// with the outer row. The result is the same for a single contract.
		sb
				.append("(select sum(warpFee) from fin_cbs_track where fin_cbs_track.contractID="
						+ contractID
						+ " and planDate<="
						+ DateUtil.convertDate(today)
						+ " and delFlag=0) as warpFee");
		sb
				.append(",(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID="
						+ contractID
						+ " and actualDate<="
						+ DateUtil.convertDate(today)
						+ " and delFlag=0) as actualfee");
		sb
				.append(",(select username from org_userinfo where delflag=0 and userid=(");
		sb
				.append("select USERID from fin_contractAccess where ROLEID=(select roleid from org_role where ROLETYPEID=7 and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) username");
		// 取得流程名称
		VPWorkFlowAct flowact = new VPWorkFlowAct("1", manager);
		sb.append(flowact.getContractFlowNameSQL("contractID") + " flowname");
		sb.append(
						",finstatus,area,calling from fin_cbs_baseInfo where contractID=")
				.append(contractID).append(" and delFlag=0");
		List dictionarylist = ((DictionaryPara) ParameterManager.getInstance()
				.getPara("DictionaryPara")).getValue("CFG_MONEY_TYPE");
		HashMap moneyhash = new HashMap();
		for (int i = 0; i < dictionarylist.size(); i++) {
			ParaInfo parainfo = (ParaInfo) dictionarylist.get(i);
			moneyhash.put(parainfo.value, parainfo.name);
		}

		// When no row matches, vo is returned as newly constructed, so callers get an empty object
		// and no error. If several rows came back, the last one would win.
		try {
			Vector v = manager.executeQueryVector3(sb.toString());
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				// 取得合同信息
				map2VO(vo, moneyhash, ht);
			}
		} catch (SQLException e) {
			log.error("getContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	/**
	 * 由查询结果行取得合同基本信息
	 * 
	 * @param ht
	 * @return
	 * @throws Exception
	 */
	public ContractBaseInfoVO getContractInfoHash(Hashtable ht, HashMap moneyhash)
			throws Exception {
		// Wraps map2VO for callers that already hold a result row. The shared currency map keeps
		// the dictionary from being read once per row.
		ContractBaseInfoVO vo = new ContractBaseInfoVO();
		try {
			// 取得合同信息
			map2VO(vo, moneyhash, ht);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	/**
	 * 合同信息转换为VO
	 * 
	 * @param vo
	 * @param moneyhash
	 * @param ht
	 * @throws ParseException
	 */
	private void map2VO(ContractBaseInfoVO vo, HashMap moneyhash, Hashtable ht)
			throws ParseException {
		// Each key is upper-cased because the rows are keyed by upper-case column names. Columns
		// read with toString() must be present in the row, unlike enduser, area, calling, username
		// and flowname, which are checked for null first.
		vo.setContractID(ht.get("contractID".toUpperCase()).toString());
		vo.setContractCode(ht.get("contractCode".toUpperCase()).toString());
		vo.setContractName(ht.get("contractName".toUpperCase()).toString());
		vo.setContractTypeID(ht.get("contractTypeID".toUpperCase()).toString());
		vo
				.setContractSortID(ht.get("contractSortID".toUpperCase())
						.toString());
		vo.setFinstatus((String) ht.get("FINSTATUS"));
		vo.setPartA(ht.get("a_part".toUpperCase()).toString());
		vo.setPartB(ht.get("b_part".toUpperCase()).toString());
		vo
				.setEnduser(ht.get("enduser".toUpperCase()) == null ? ""
						: ht.get("enduser".toUpperCase()).toString());
		// The subscribe date is parsed from the row's text and reformatted as yyyy-MM-dd.
		String temp_date = ht.get("subscribeDate".toUpperCase()).toString();
		if (temp_date != null)
			temp_date = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
					.convertStringToDate(temp_date));
		else
			temp_date = "";
		vo.setSubscribeDate(temp_date);
		vo.setTotalCurrent(ht.get("totalCurrent".toUpperCase()).toString());
		// An unknown or missing currency code gives an empty display name, not null.
		String money = (String) moneyhash.get(vo.getTotalCurrent());
		if (money == null)
			vo.setTotalCurrentName("");
		else
			vo.setTotalCurrentName(money);
		vo
				.setOrigialCapital(Double.parseDouble(ht.get(
						"origialCapital".toUpperCase()).toString()));
		vo.setCurrencyRate(Float.parseFloat(ht.get(
				"currencyRate".toUpperCase()).toString()));
		double sumfee = Double.parseDouble(ht.get("sumFee".toUpperCase())
				.toString());
		vo.setSumFee(sumfee);
		vo.setDescription(ht.get("description".toUpperCase()).toString());
		vo.setRemark(ht.get("remark".toUpperCase()).toString());
		vo.setDepartmentID(ht.get("departmentID".toUpperCase()).toString());
		vo.setSequenceKey(ht.get("sequenceKey".toUpperCase()).toString());
		vo.setParentContractID(ht.get("parentContractID".toUpperCase())
				.toString());
		vo.setDepartmentName(ht.get("departmentName".toUpperCase()).toString());
		vo.setDepartmentcode(ht.get("departmentcode".toUpperCase()).toString());
		String warpFee = ht.get("warpFee".toUpperCase()).toString();
		// A missing area or calling defaults to 0 before parsing.
		vo
				.setArea(Integer
						.parseInt(ht.get("area".toUpperCase()) == null ? "0"
								: ht.get("area".toUpperCase()).toString()));
		vo
				.setCalling(Integer.parseInt(ht.get("calling".toUpperCase()) == null ? "0"
						: ht.get("calling".toUpperCase()).toString()));
		if (ht.get("username".toUpperCase()) != null)
			vo.setPrincipalName(ht.get("username".toUpperCase()).toString());
		// Only queries that select the flowname column fill this field; the list and six-argument
		// search queries leave it as it was.
		if (ht.get("flowname".toUpperCase()) != null)
			vo.flowname = ht.get("flowname".toUpperCase()).toString();
		// An empty warpFee string means no track rows were summed, and it is stored as 0.
		if ((warpFee == null) || (warpFee.equals("")))
			vo.setWarpFee(0);
		else
			vo.setWarpFee(Double.parseDouble(warpFee));
		String actualfee = ht.get("actualfee".toUpperCase()).toString();
		double actualfeee = 0.0D;
		if (!((actualfee == null) || (actualfee.equals(""))))
			actualfeee = Double.parseDouble(actualfee);
		vo.setActualfee(actualfeee);
		// Arrearage is recomputed here as sumFee minus actual fee, for example 10000 − 2500 =
		// 7500. The ARREARAGE column that the search queries select is never read.
		vo.setArrearage(sumfee - actualfeee);
	}

	/**
	 * 加合同
	 * 
	 * @param manager
	 * @throws Exception
	 */
	public String addContractInfo(DBManager manager, ContractBaseInfoVO vo)
			throws Exception {
		// Returns the new contract ID as text. Checking for a duplicate code and generating the ID
		// both happen before manual commit starts, so a duplicate fails without opening a
		// transaction.
		String id = "";
		String spk = "";
		StringBuffer sb = new StringBuffer();
		DateUtil du = new DateUtil();
		try {
			// 判断合同编号是否存在
			if (manager.executeQueryInt("select count(contractID) as cnt from fin_cbs_baseInfo where contractCode='"
							+ escapeSql(vo.getContractCode()) + "'") > 0)
				throw new Exception("合同编号已经存在");
			// 取得contractID
			id = String.valueOf(new UIDGenerator().getNewID(manager,
					"contractid"));
			// 设手动commit
			manager.conn.setAutoCommit(false);

			// 取得sequencekey
			spk = newSequenceKey(manager, vo.getParentContractID());

			// Numeric fields are spliced unquoted and text fields are quoted and escaped. delFlag
			// is fixed at 0. The column list ends with delFlag, finstatus, area, calling, matching
			// the values "0," finstatus, area, calling.
			sb
					.append("insert into fin_cbs_baseInfo (")
					.append(
							"contractID,contractCode,contractName,contractTypeID,contractSortID,a_part,b_part,enduser,")
					.append(
							"subscribeDate,totalCurrent,origialCapital,currencyRate,sumFee,description,remark,")
					.append(
							"departmentID,sequenceKey,modifyPerson,modifyDate,parentContractID,delFlag,finstatus,area,calling")
					.append(") values (").append(id + ",").append(
							"'" + escapeSql(vo.getContractCode()) + "',").append(
							"'" + escapeSql(vo.getContractName()) + "',").append(
							vo.getContractTypeID() + ",").append(
							vo.getContractSortID() + ",").append(
							"'" + escapeSql(vo.getPartA()) + "',").append(
							"'" + escapeSql(vo.getPartB()) + "',").append(
							"'" + escapeSql(vo.getEnduser()) + "',").append(
							"" + DateUtil.convertDate(vo.getSubscribeDate() + " 00:00:00")
									+ ",").append(
							"'" + escapeSql(vo.getTotalCurrent()) + "',").append(
							vo.getOrigialCapital() + ",").append(
							vo.getCurrencyRate() + ",").append(
							vo.getSumFee() + ",")
					.append("'" + escapeSql(vo.getDescription()) + "',").append(
							"'" + escapeSql(vo.getRemark()) + "',").append(
							vo.getDepartmentID() + ",").append(
							"'" + spk + "',").append(
							vo.getModifyPerson() + ",").append(
							"" + DateUtil.convertDate(new Date()) + ",").append(
							vo.getParentContractID() + ",").append(
							"0," + vo.getFinstatus() + "," + vo.getArea() + ","
									+ vo.getCalling() + ")");
			manager.insert(sb.toString());

			// commit合同
			manager.commit();
			manager.conn.setAutoCommit(true);
		} catch (SQLException e) {
			// A rollback is only attempted when manual commit is active, so a failure in the
			// duplicate check or in ID generation skips it.
			if (!manager.conn.getAutoCommit()) {
				manager.rollback();
				manager.conn.setAutoCommit(true);
			}
			log.error("addContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			if (!manager.conn.getAutoCommit()) {
				manager.rollback();
				manager.conn.setAutoCommit(true);
			}
			log.error("addContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return id;
	}

	/**
	 * 修改合同
	 * 
	 * @param manager
	 * @throws Exception
	 */
	public void updateContractInfo(DBManager manager, ContractBaseInfoVO vo,
			String[] dolist) throws Exception {
		// dolist comes from changeContractName: [0] is the SQL that rewrites stored document
		// paths, [1] is the old folder and [2] is the new one. When [1] is null or empty the name
		// and code did not change, and no folder work is done.
		StringBuffer sb = new StringBuffer();
		DateUtil du = new DateUtil();
		File source = null;
		File target = null;
		if ((dolist[1] != null) && (!(dolist[1].equals("")))) {
			source = new File(dolist[1]);
			// A missing old folder is created first so that the rename below has a directory to
			// move.
			if (!(source.exists()))
				new FileSearch().createFile(dolist[1], true);
			target = new File(dolist[2]);
		}
		try {
			// 判断合同编号是否存在
			if (manager
					.executeQueryInt("select count(contractID) as cnt from fin_cbs_baseInfo where contractCode='"
							+ escapeSql(vo.getContractCode())
							+ "' and contractID!"
							+ "="
							+ vo.getContractID()) > 0)
				throw new Exception("合同编号已经存在");

			// The folder is renamed before the row update. If anything inside the try fails, the
			// catch renames it back.
			if (source != null) {
				source.renameTo(target);
			}

			sb
					.append("update fin_cbs_baseInfo set ")
					.append("contractCode='").append(escapeSql(vo.getContractCode()))
					.append("',")
					.append("contractName='").append(escapeSql(vo.getContractName()))
					.append("',")
					.append("contractTypeID=").append(vo.getContractTypeID())
					.append(",")
					.append("contractSortID=").append(vo.getContractSortID())
					.append(",")
					.append("finstatus=").append(vo.getFinstatus())
					.append(",")
					.append("a_part='").append(escapeSql(vo.getPartA()))
					.append("',")
					.append("b_part='").append(escapeSql(vo.getPartB()))
					.append("',")
					.append("enduser='").append(escapeSql(vo.getEnduser()))
					.append("',")
					.append("subscribeDate=").append(
							DateUtil.convertDate(vo.getSubscribeDate() + " 00:00:00"))
					.append(",")
					.append("totalCurrent='").append(escapeSql(vo.getTotalCurrent()))
					.append("',")
					.append("origialCapital=").append(vo.getOrigialCapital())
					.append(",")
					.append("currencyRate=").append(vo.getCurrencyRate())
					.append(",")
					.append("sumFee=").append(vo.getSumFee())
					.append(",")
					.append("description='").append(escapeSql(vo.getDescription()))
					.append("',")
					.append("remark='").append(escapeSql(vo.getRemark()))
					.append("',")
					.append("departmentID=").append(vo.getDepartmentID())
					.append(",")
					.append("modifyPerson=").append(vo.getModifyPerson())
					.append(",")
					.append("area=").append(vo.getArea())
					.append(",")
					.append("calling=").append(vo.getCalling())
					.append(",")
					.append("modifyDate=").append(
							DateUtil.convertDate(DateUtil.convertDateToString(new Date())))
					.append(" ");
			// Only non-deleted rows are updated, so an update aimed at a soft-deleted contract
			// changes nothing and raises no error.
			sb.append("where contractID=").append(vo.getContractID()).append(
					" and delFlag=0");
			manager.update(sb.toString());
		} catch (Exception e) {
			log.error("updateContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			if (source != null) {
				target.renameTo(source);
			}
			throw new Exception(e.getMessage());
		}
		// The document path rewrite runs only after the row update has succeeded, and only when a
		// folder was moved.
		if (source != null) {
			manager.update(dolist[0]);
		}
	}

	/**
	 * 删除合同信息
	 * 
	 * @param manager
	 * @param contractID
	 * @throws Exception
	 */
	public void deleteContractInfo(DBManager manager, String contractID)
			throws Exception {
		// Deletes a contract only when it has no live children. The row delete and the
		// sequence-key maintenance statement run in one batch.
		String spk = "";
		String sql = "select count(contractID) as cnt from fin_cbs_baseInfo where parentContractID="
				+ contractID + " and delFlag=0";
		try {
			// 判断该合同下有无子合同
			if (manager.executeQueryInt(sql) > 0) {
				throw new Exception("合同下有子合同,不能删除");
			}
			// 取得sequenceKey
			spk = manager
					.executeQueryString("select sequenceKey from fin_cbs_baseInfo where contractID="
							+ contractID);
			SequenceKeyTools spt = new SequenceKeyTools();

			// 删除合同信息
			sql = "delete from fin_cbs_baseInfo where contractID=" + contractID;
			this.sqlBatch.clear();
			this.sqlBatch.add(sql);

			// 更新sequenceKey（删除节点）
			this.sqlBatch.add(spt.updateSequenceKey(manager, spk, "fin_cbs_baseInfo"));

			manager.executeBatch(this.sqlBatch);
		} catch (SQLException e) {
			log
					.error("deleteContractInfo() " + "[message]:"
							+ e.getMessage() + " [String]:" + e.toString()
							+ " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log
					.error("deleteContractInfo() " + "[message]:"
							+ e.getMessage() + " [String]:" + e.toString()
							+ " " + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取新加合同的sequencekey
	 * 
	 * @param manager
	 * @param parentContractID
	 * @return
	 * @throws Exception
	 */
	private String newSequenceKey(DBManager manager, String parentContractID)
			throws Exception {
		// The aggregate always returns one row. ORDER BY has no effect on a max without GROUP BY.
		String sql2 = "select max(sequenceKey) sequenceKey  from fin_cbs_baseInfo where parentContractID="
				+ parentContractID + " order by sequenceKey desc";
		String spk = "";
		try {
			Iterator ite = manager.executeQueryVector3(sql2).iterator();
			if (ite.hasNext()) {
				Hashtable ht = (Hashtable) ite.next();
				spk = ht.get("sequenceKey".toUpperCase()).toString();
				int length = spk.length();
				// Increments the last four digits and left-pads back to four: "10000003" becomes
				// "10000004", "10000009" becomes "10000010", and a top-level "1002" becomes
				// "1003". Keys of three characters or fewer are returned unchanged.
				if (length > 3) // 后四位加一
				{
					String last_spk = spk.substring(length - 4);
					int first_spk = Integer.parseInt(last_spk);
					first_spk++;
					if (first_spk < 10)
						spk = spk.substring(0, length - 4) + "000" + first_spk;
					else if ((first_spk < 100) && (first_spk >= 10))
						spk = spk.substring(0, length - 4) + "00" + first_spk;
					else if ((first_spk < 1000) && (first_spk >= 100))
						spk = spk.substring(0, length - 4) + "0" + first_spk;
					else
						spk = spk.substring(0, length - 4) + first_spk;
				}
			}
			// If there are no siblings, the code expects the max column to come back as an empty
			// string. It then uses the parent's key with "0001" appended ("1002" gives
			// "10020001"), or "1000" when the parent has no key, as with parent "0".
			if (spk.equals("")) {
				sql2 = "select sequenceKey from fin_cbs_baseInfo where contractID="
						+ parentContractID;
				String parent_spk = manager.executeQueryString(sql2);
				if ((parent_spk == null) || (parent_spk.equals("")))
					// 父节点为根
					spk = "1000";
				else {
					// 第一个子节点
					spk = parent_spk + "0001";
				}
			}
		} catch (SQLException e) {
			log.error("newSequenceKey() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql2);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("newSequenceKey() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sql2);
			throw new Exception(e.getMessage());
		}
		return spk;
	}

	/**
	 * 取得有问题的合同列表
	 * 
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	private List getProblemContractList(DBManager manager) throws Exception {
		// Collects IDs of live type-0 contracts whose warp fees, scheduled up to today, sum to a
		// negative amount.
		List problemlist = new ArrayList();
		DateUtil du = new DateUtil();
		String today = DateUtil.convertDateToString(new Date());
		// 生成查询字段条件
		StringBuffer sb = new StringBuffer();
		sb
				.append("select contractID from fin_cbs_baseInfo where contractTypeID=0 and delFlag=0");
		sb
				.append("and 0>(select sum(warpFee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<="
						+ DateUtil.convertDate(today)
						+ " and delFlag=0)");
		try {
			Vector v = manager.executeQueryVector3(sb.toString());
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				problemlist.add(ht.get("contractID".toUpperCase()).toString());
			}
		} catch (SQLException e) {
			log.error("getProblemContractList() " + "[message]:"
					+ e.getMessage() + " [String]:" + e.toString() + " "
					+ "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getProblemContractList() " + "[message]:"
					+ e.getMessage() + " [String]:" + e.toString() + " "
					+ "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return problemlist;
	}

	/**
	 * 查找合同
	 * 
	 * @param vo
	 * @return
	 * @throws Exception
	 */
	public List searchContractList(DBManager manager, ContractBaseInfoVO vo,
			String userid) throws Exception {
		// Uses start 0 with no characteristic filter, and discards the page count.
		Object whole[] = searchContractList(manager, vo, userid, null, null, 0);
		return (List) whole[0];
	}

	/**
	 * 查找合同
	 * 
	 * @param vo
	 * @return
	 * @throws Exception
	 */
	public List searchContractList(DBManager manager, ContractBaseInfoVO vo,
			String userid, List list) throws Exception {
		// Passes start −1, which the six-argument overload takes to mean "return every matching
		// row in one page".
		Object whole[] = searchContractList(manager, vo, userid, list, null, -1);// -1 表示不分页
		return (List) whole[0];
	}

	/**
	 * 分页查找合同
	 * @param vo
	 *            查找条件
	 * @return whole[0] 查找合同列表 whole[1] 查找页数
	 * @throws Exception
	 */
	public Object[] searchContractList(DBManager manager, ContractBaseInfoVO vo,
			String userid, List list, String oderby, int start) throws Exception {
		// Returns [0] the contract VOs for the requested page and [1] the page count, where a page
		// is 20 rows. Empty-string criteria in vo are skipped; finstatus "0" and relatePJ "0" also
		// mean no filter. relatePJ "1" keeps contracts linked to a project in fin_cbs_wbs_relation
		// and "2" keeps unlinked ones.
		Object whole[] = new Object[2];
		List primalist = new ArrayList(); // 主键列表
		List list2 = new ArrayList();
		HashMap hm = new HashMap(); // 纪录需显示的合同列表
		HashMap pid_hm = new HashMap(); // 纪录查询主键存在的合同列表
		if (userid == null)
			userid = "";

		String queryCondition = "";
		if (!(vo.getContractTypeID().equals("")))
			queryCondition = queryCondition + " and contractTypeID="
					+ vo.getContractTypeID();
		if (!(vo.getContractSortID().equals("")))
			queryCondition = queryCondition + " and contractSortID="
					+ vo.getContractSortID();
		if ((!(vo.getFinstatus().equals("")))
				&& (!(vo.getFinstatus().equals("0"))))
			queryCondition = queryCondition + " and finstatus="
					+ vo.getFinstatus();
		if (!(vo.getTotalCurrent().equals("")))
			queryCondition = queryCondition + " and totalCurrent='"
					+ escapeSql(vo.getTotalCurrent()) + "'";
		if (!(vo.getStartDate().equals("")))
			queryCondition = queryCondition + " and subscribeDate >= "
					+ DateUtil.convertDate(vo.getStartDate());
		if (!(vo.getEndDate().equals("")))
			queryCondition = queryCondition + " and subscribeDate <= "
					+ DateUtil.convertDate(vo.getEndDate());
		if (!(vo.getDepartmentName().equals("")))
			queryCondition = queryCondition
					+ " and departmentID in (select departmentID from dpt_department where departmentName like '%"
					+ escapeSql(vo.getDepartmentName()) + "%' and delFlag=0)";
		if ((vo.getRelatePJ() != null) && (!(vo.getRelatePJ().equals("")))
				&& (!(vo.getRelatePJ().equals("0")))) {
			if (vo.getRelatePJ().equals("1")) {
				queryCondition = queryCondition
						+ " and contractID in (select distinct contractid from fin_cbs_wbs_relation)";
			} else if (vo.getRelatePJ().equals("2")) {
				queryCondition = queryCondition
						+ " and contractID not in (select distinct contractid from fin_cbs_wbs_relation)";
			}
		}
		// 生成查询字段条件
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		String today = DateUtil.convertDateToString(new Date());
		sb.append("select contractSortID,");
		sb.append("subscribeDate,totalCurrent,origialCapital,currencyRate,description,remark,");
		sb.append("sequenceKey,delFlag,parentContractID,");
		sb
				.append("(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentName,");
		sb
				.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,");
		// Name, code and both parties are selected in upper case, so the returned VOs carry those
		// fields upper-cased.
		sb
				.append("contractID,departmentid,upper(contractname) contractname,upper(contractcode) contractcode,upper(a_part) a_part,upper(b_part) b_part,enduser,Contracttypeid,sumfee,Finstatus ");
		sb.append(",(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<="+ DateUtil.convertDate(today)+ " and delFlag=0) as warpFee");
		sb.append(",(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<="+ DateUtil.convertDate(today)+ " and delFlag=0) as arrearage");
		sb.append(",(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and actualDate<="
				+ DateUtil.convertDate(today) + " and delFlag=0) as actualfee");
		// The code and name LIKE tests are always added. When empty they become '%%', which
		// matches every non-null value.
		sb
				.append(" from fin_cbs_baseInfo ")
				.append("where contractCode like '%").append(
						escapeSql(vo.getContractCode())).append("%'").append(
						" and contractName like '%").append(escapeSql(vo.getContractName()))
				.append("%'");
		if (!(vo.getPartA().equals("")))
			sb.append(" and a_part like '%").append(escapeSql(vo.getPartA())).append("%'");
		if (!(vo.getPartB().equals("")))
			sb.append(" and b_part like '%").append(escapeSql(vo.getPartB())).append("%'");
		if (!(vo.getEnduser().equals("")))
			sb.append(" and enduser like '%").append(escapeSql(vo.getEnduser())).append(
					"%'");
		sb.append(queryCondition);
		sb.append(" and delFlag=0");

		// The characteristic filter is SQL produced by ObjectCharac from the caller's list. It is
		// appended before the access conditions.
		if ((list != null) && (list.size() > 0)) // 属新查询条件
			sb.append(ObjectCharac.getSearchCharacSql("contractid",
					"fin_cbs_baseinfo", "fin_contractcharac", "contractid",
					"CONTRACT", list));

		try {
			List deptidlist = getAccessDeptList(manager, userid);// 用户项目经理部列表

			Vector top = manager.executeQueryVector3("select contractid from fin_contractaccess where userid='" + escapeSql(userid) + "'");
			List contractlist = new ArrayList();// 合同列表
			for (Iterator ite = top.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				contractlist.add(ht.get("CONTRACTID"));
			}

			int level = getRoleRight(manager, userid);// 用户权限级别

			StringBuffer deptid = new StringBuffer();// 项目经理部
			deptid.append("0");// 开始
			if ((deptidlist != null) && (deptidlist.size() > 0)) {
				for (int i = 0; i < deptidlist.size(); i++) {
					deptid.append(",");
					deptid.append(deptidlist.get(i).toString());
				}
			}

			String inCondition = "";// 合同
			for (int i = 0; i < contractlist.size(); i++) {
				if (inCondition.equals(""))
					inCondition = contractlist.get(i).toString();
				else {
					inCondition = inCondition + ","
							+ contractlist.get(i).toString();
				}
			}

			if (inCondition.equals(""))
				inCondition = "0";

			// 生成查询权限条件
			String inSql = new SQLUtils().convertInStatement("CONTRACTID",
					inCondition);
			String deptSql = new SQLUtils().convertInStatement("departmentID",
					deptid.toString());

			// With no access this returns an empty list and a page count of 0 without running the
			// search.
			if (level == 0) // 无权限
			{
				whole[0] = list2;
				whole[1] = new Integer(0);
				return whole;
			}
			if (level == 1) // 按部门
				sb.append(" and " + deptSql);
			else if (level == 2) // 按合同
				sb.append(" and " + inSql);
			else if (level == 3)
				sb.append(" and (" + deptSql + " or " + inSql + ")");

			// The copy is taken before ORDER BY is added, so the count query wraps an unordered
			// statement.
			sb2.append(sb);
			// 设定排序字段
			if ((oderby != null) && (!(oderby.trim().equals(""))))
				sb.append(" order by ").append(orderBy(oderby));
			else
				sb.append(" order by sequenceKey");

			Vector v = null;
			int pagesize = 20;
			int recordcount = manager
					.executeQueryInt("select count(*) from ("
							+ sb2.toString() + ") ");
			// A start of −1 becomes page 1 with a page size equal to the total, so the whole
			// result comes back in one call.
			if (start == -1) { // 不分页
				start = 1;
				pagesize = recordcount;
			}
			v = manager.executeQueryVector4(sb.toString(), start, pagesize);
			// 计算页数
			int pagecount = recordcount / 20;
			// 补数页
			if ((recordcount % 20) > 0)
				pagecount++;
			whole[1] = new Integer(pagecount);

			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				primalist
						.add(ht.get("contractID".toUpperCase()).toString());
			}
			List dictionarylist = ((DictionaryPara) ParameterManager
					.getInstance().getPara("DictionaryPara"))
					.getValue("CFG_MONEY_TYPE");
			HashMap moneyhash = new HashMap();
			for (int i = 0; i < dictionarylist.size(); i++) {
				ParaInfo parainfo = (ParaInfo) dictionarylist.get(i);
				moneyhash.put(parainfo.value, parainfo.name);
			}

			// 取得页显示的合同列表
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				ContractBaseInfoVO cvo = getContractInfoHash(ht, moneyhash);

				list2.add(cvo);
			}
		} catch (SQLException e) {
			log.error("searchContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		whole[0] = list2;
		return whole;
	}

	/**
	 * 取得项目关联的合同列表
	 * 
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	public List projectContractList(DBManager manager, String projectID)
			throws Exception {
		// Lists the live contracts linked to a project in tree order, with missing ancestors added
		// before their descendants and marked read-only, the same way getContractList does it.
		List temp_list = new ArrayList();
		List return_list = new ArrayList();
		HashMap contractHash = new HashMap();// 需要要查找的合同
		HashMap initcontractHash = new HashMap();// 初始化合同

		// 生成查询字段条件
		StringBuffer sb = new StringBuffer();
		// projectID is spliced unquoted, so it has to be numeric text.
		sb.append("select contractID from fin_cbs_wbs_relation ").append(
				"where projectID=").append(projectID);
		try {
			Vector v = manager.executeQueryVector3(sb.toString());
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				temp_list
						.add(ht.get("contractID".toUpperCase()).toString());
			}

			// 生成查询字段条件
			sb = new StringBuffer();
			sb
					.append("select contractID from fin_cbs_baseInfo where delFlag=0 and contractID in (select contractID from fin_cbs_wbs_relation ")
					.append("where projectID=").append(projectID).append(
							") order by sequenceKey");
			Iterator ite = manager.executeQueryVector3(sb.toString())
					.iterator();
			for (; ite.hasNext();) {
				ContractBaseInfoVO vo = new ContractBaseInfoVO();
				Hashtable ht = (Hashtable) ite.next();
				// Each linked contract is reloaded through getContractInfo, one query per row, so
				// the VOs also carry the workflow name.
				vo = getContractInfo(manager, ht.get("CONTRACTID").toString());
				contractHash.put(vo.getContractID(), vo);
				if (temp_list.contains(vo.getContractID())) {
					initcontractHash.put(vo.getContractID(), "");
					return_list.add(vo);
				}
			}
			// Same ancestor insertion as in getContractList: the parent goes in just before its
			// child and i is stepped back so the chain is followed upward to a root or an
			// already-listed ancestor.
			for (int i = 0; i < return_list.size(); i++) {
				ContractBaseInfoVO vo = (ContractBaseInfoVO) return_list.get(i);
				if (!(vo.getParentContractID().equals("0"))) {
					if (initcontractHash.get(vo.getParentContractID()) == null) {
						ContractBaseInfoVO temp = (ContractBaseInfoVO) contractHash
								.get(vo.getParentContractID());
						if (temp == null) {
							temp = getContractInfo(manager, vo
									.getParentContractID());
						}
						temp.setIsRead(1);
						return_list.add(i, temp);
						initcontractHash.put(temp.getContractID(), "");
						i--;
					}
				}
			}
		} catch (SQLException e) {
			log.error("projectContractList() " + "[message]:"
					+ e.getMessage() + " [String]:" + e.toString() + " "
					+ "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("projectContractList() " + "[message]:"
					+ e.getMessage() + " [String]:" + e.toString() + " "
					+ "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return return_list;
	}

	/**
	 * 取得用户可访问的部门列表
	 * 
	 * @param manager
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List getAccessDeptList(DBManager manager, String userid)
			throws Exception {
		// Returns the IDs of every live department at or below the user's work departments, as
		// strings. A department reached from two of the user's departments appears twice.
		List deptlist = new ArrayList();// 部门ID列表
		List spklist = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			// 取得用户的项目经理部
			sb.append("select sequenceKey from dpt_department ").append(
					"where departmentID in (select departmentID from org_userWorkDepartment where userID="
							+ userid + ") and delFlag=0");
			Vector v = manager.executeQueryVector3(sb.toString());
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				spklist.add(ht.get("sequenceKey".toUpperCase()).toString()); // 取sequenceKey
			}

			// 取得可访问的所有部门ID
			for (int i = 0; i < spklist.size(); i++) {
				// Matching by key prefix takes in the whole subtree: key "1002" matches "1002",
				// "10020001" and "100200010003".
				Vector v1 = manager
						.executeQueryVector3("select departmentID from dpt_department where sequenceKey like '"
								+ spklist.get(i) + "%' and delFlag=0");
				for (Iterator ite = v1.iterator(); ite.hasNext();) {
					Hashtable ht = (Hashtable) ite.next();
					deptlist.add(ht.get("departmentID".toUpperCase())
							.toString()); // 取departmentID
				}
			}
		} catch (SQLException e) {
			log.error("getAccessDeptList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getAccessDeptList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return deptlist;
	}

	/**
	 * 取得合同角色信息
	 * 
	 * @param manager
	 * @param contractID
	 * @return
	 * @throws Exception
	 */
	public List getContractRoleInfo(DBManager manager, String contractID)
			throws Exception {
		// Returns one entry per unnamed role of type 7, each with the user assigned to it on this
		// contract. An unassigned role gets user ID 0 through NVL('0'). Each subquery must return
		// at most one row per role.
		List list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		sb
				.append(
						"select roleID,roleName,isMandatory,")
				.append(
						"NVL((select userID from fin_contractAccess fin where contractID=")
				.append(contractID)
				.append(" and fin.roleID=role.roleID),'0') as userID,")
				.append(
						"NVL((select (select employeecode from org_userInfo where org_userInfo.userID=fin.userID) from fin_contractAccess fin where contractid=")
				.append(contractID).append(
						" and fin.roleID=role.roleID),'') as usercode, ")
				.append(
						"NVL((select (select userName from org_userInfo where org_userInfo.userID=fin.userID) from fin_contractAccess fin where contractid=")
				.append(contractID).append(
						" and fin.roleID=role.roleID),'') as userName ")
				.append(
						"from org_role role where roleTypeID=7 and namedRole=0 and delFlag=0 order by role.roleID");
		try {
			Vector v = manager.executeQueryVector3(sb.toString());
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				RoleAccessVO vo = new RoleAccessVO();
				Hashtable ht = (Hashtable) ite.next();
				vo
						.setRoleID(Integer.parseInt(ht
								.get("roleID".toUpperCase()).toString()));
				vo.setRoleName(ht.get("roleName".toUpperCase()).toString());
				vo.setIsMandatory(Integer.parseInt(ht
						.get("isMandatory".toUpperCase()).toString()));
				// The user ID is parsed as a long, and the NVL default is what keeps the parse
				// from failing on unassigned roles.
				vo.setUserID(Long.parseLong(ht.get("userID".toUpperCase())
						.toString()));
				vo.setUserName(ht.get("userName".toUpperCase()).toString());
				vo.setUsercode(ht.get("usercode".toUpperCase()).toString());
				list.add(vo);
			}
		} catch (SQLException e) {
			log.error("getContractRoleInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractRoleInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 加入合同的角色
	 * 
	 * @param manager
	 */
	public void addContractRole(DBManager manager, List rolelist,
			String contractID) throws Exception {
		// Each grant is inserted separately with accessType 1 and the database's sysdate as the
		// modify date.
		try {
			for (int i = 0; i < rolelist.size(); i++) {
				StringBuffer sb;
				RoleAccessVO vo = (RoleAccessVO) rolelist.get(i);
				sb = new StringBuffer();
				sb.append("insert into fin_contractAccess (contractID,roleID,accessType,ModifyPerson,modifyDate,userID) ");
				sb.append("values(" + contractID);
				sb.append("," + vo.getRoleID());
				sb.append("," + 1);
				sb.append("," + vo.getModifyPerson());
				sb.append(",sysdate");
				sb.append("," + vo.getUserID());
				sb.append(")");
				manager.insert(sb.toString());
			}
		} catch (Exception e) {
			log.error("addContractRole() " + "[message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 删除合同的非命名角色
	 * 
	 * @param manager
	 * @param contractID
	 * @throws Exception
	 */
	public void deleteContractRole(DBManager manager, String contractID)
			throws Exception {
		// Only unnamed roles (namedrole=0) are removed, which is the same set getContractRoleInfo
		// lists. Named role grants remain.
		StringBuffer sb = new StringBuffer();
		sb.append("delete from fin_contractaccess");
		sb
				.append(" where contractID=" + contractID
						+ " and roleid in (select roleid from org_role where namedrole=0)");
		try {
			manager.update(sb.toString());
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 取得用户权限级别 0：无权限 1：按部门 2：按合同 3：按部门或合同
	 * 
	 * @param manager
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	private int getRoleRight(DBManager manager, String userid) throws Exception {
		// Three counts decide the level. rightrole counts the user's roles that include components
		// 70101–70105. principal counts roles that include 80401. accessrole counts contract
		// grants through roles that include 70101–70105. Outcomes: all zero gives 0. rightrole 0
		// with principal > 0 gives 1 whatever accessrole is. principal 0 with rightrole or
		// accessrole > 0 gives 2. Both rightrole and principal > 0 give 3.
		int rightrole = manager
				.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
						+ escapeSql(userid)
						+ "' "
						+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('70101','70102','70103','70104','70105'))");
		int principal = manager
				.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
						+ escapeSql(userid)
						+ "' "
						+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('80401'))");
		// userid is spliced unquoted in this count, unlike the two above.
		int accessrole = manager
				.executeQueryInt("select count(fca.userid) from fin_contractAccess fca "
						+ " where fca.userid="
						+ userid
						+ " and fca.roleid in (select distinct roleid from org_roleaccess c "
						+ " where c.componentid in ('70101','70102','70103','70104','70105'))");
		if ((rightrole == 0) && (principal == 0) && (accessrole == 0))
			return 0;
		else if ((rightrole == 0) && (principal > 0))
			return 1;
		else if (((rightrole > 0) || (accessrole > 0)) && (principal == 0))
			return 2;
		else if ((rightrole > 0) && (principal > 0))
			return 3;
		else
			return 0;
	}

	/**
	 * 导入合同信息
	 * 
	 * @param manager
	 * @param contractlist
	 * @param modifyPerson
	 * @throws Exception
	 */
	public void importContractInfo(DBManager manager,
			ArrayList contractlist, int modifyPerson) throws Exception {
		// Imports a list of contracts in one transaction. An entry with contract ID "0" is
		// inserted as a new top-level contract, and any other entry overwrites the existing
		// contract with that ID. Folder creation and renames happen on disk and are not undone by
		// a rollback.
		long contractID = 0;
		long eventID = 0;
		String spk = "";
		StringBuffer sb = new StringBuffer();
		DateUtil du = new DateUtil();
		try {
			// 取得contractID
			contractID = new UIDGenerator().getNewID(manager, "contractid",
					contractlist.size());
			eventID = new UIDGenerator().getNewID(manager, "eventid",
					contractlist.size());

			// 设手动commit
			manager.conn.setAutoCommit(false);
			for (int i = 0; i < contractlist.size(); i++) {
				ContractBaseInfoVO tvo = (ContractBaseInfoVO) contractlist
						.get(i);
				if (tvo.getContractID().equals("0")) {
					// 在文档管理里面建目录
					String root = Environment.getInstance().getParameter(
							"FileManagerPath").getValue();
					// Each new contract gets a document folder under the configured
					// FileManagerPath, named after the contract name followed by its code in
					// parentheses.
					File file = new File(root + "/文档管理/项目文档/"
							+ tvo.getContractName() + "("
							+ tvo.getContractCode() + ")");
					new FileSearch().createFile(file.getCanonicalPath(), true);
					sb = new StringBuffer();

					// 取得sequencekey
					spk = newSequenceKey(manager, "0");

					// sumFee is origialCapital times currencyRate. The float rate goes through
					// String first so that 0.1f is used as 0.1; widening it directly would give
					// 0.10000000149011612.
					sb
							.append("insert into fin_cbs_baseInfo (")
							.append(
									"contractID,contractCode,contractName,contractTypeID,contractSortID,finstatus,a_part,b_part,enduser,area,calling,")
							.append(
									"subscribeDate,totalCurrent,origialCapital,currencyRate,sumFee,description,remark,")
							.append(
									"departmentID,sequenceKey,modifyPerson,modifyDate,parentContractID,delFlag")
							.append(") values (").append(
									contractID - i + ",").append(
									"'" + escapeSql(tvo.getContractCode()) + "',").append(
									"'" + escapeSql(tvo.getContractName()) + "',").append(
									tvo.getContractTypeID() + ",").append(
									tvo.getContractSortID() + ",").append(
									tvo.getFinstatus() + ",").append(
									"'" + escapeSql(tvo.getPartA()) + "',").append(
									"'" + escapeSql(tvo.getPartB()) + "',").append(
									"'" + escapeSql(tvo.getEnduser()) + "',").append(
									tvo.getArea() + ",").append(
									tvo.getCalling() + ",").append(
									DateUtil.convertDate(tvo.getSubscribeDate()+ " 00:00:00")+ ",").append(
									"'" + escapeSql(tvo.getTotalCurrent()) + "',").append(
									tvo.getOrigialCapital() + ",").append(
									tvo.getCurrencyRate() + ",").append(
									(tvo.getOrigialCapital() * Double.parseDouble(String.valueOf(tvo.getCurrencyRate()))) + ",")
							.append("'',").append(
									"'" + escapeSql(tvo.getRemark()) + "',").append(
									tvo.getDepartmentID() + ",").append(
									"'" + spk + "',").append(
									modifyPerson + ",").append(
									"" + DateUtil.convertDate(new Date()) + ",").append(
									"0,0)");
					manager.insert(sb.toString());
					// 增加wbs关系
					if ((tvo.getProjectID() != null)
							&& (!(tvo.getProjectID().equals("")))
							&& (!(tvo.getProjectID().equals("null"))))
						manager
								.insert("insert into FIN_CBS_WBS_RELATION (contractID,projectid) values ("
										+ (contractID - i)
										+ ","
										+ tvo.getProjectID() + ")");

					// A nonzero actual fee becomes a single tracking event. Plan and actual dates
					// are both set to actualDate, or NULL when it is missing. planFee is the
					// capital and planPercent is 100. actualPercent is actual/capital×100. warpFee
					// and sumWarpFee are actual−capital, and sumWarpPercent is actual/capital−1.
					// Example: capital 10000 and actual 2500 give 25.0, −7500 and −0.75.
					if (tvo.getActualfee() != 0) {
						sb = new StringBuffer();
						sb
								.append("insert into fin_cbs_track (")
								.append(
										"contractID,eventID,eventName,description,planDate,planFee,planPercent,")
								.append(
										"actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,")
								.append("modifyPerson,modifyDate,delFlag")
								.append(") values (").append(
										contractID - i + ",").append(
										eventID - i + ",").append("'第一次',")
								.append("'',");
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb.append(tvo.getOrigialCapital() + ",").append(
								"100,");
						// 实际款日期
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb
								.append(tvo.getActualfee() + ",")
								.append(
										tvo.getActualfee()
												/ tvo.getOrigialCapital() * 100
												+ ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ","
												+ (tvo.getActualfee()
														/ tvo
																.getOrigialCapital() - 1)
												+ ",").append(
										modifyPerson + ",").append(
										"" + DateUtil.convertDate(DateUtil
												.convertDateToString(new Date()))
												+ ",").append("0)");
						manager.insert(sb.toString());
						// insert into fin_cbs_track_his
						sb = new StringBuffer();
						sb
								.append("insert into fin_cbs_track_his(")
								.append(
										"contractID,eventID,eventName,description,planDate,planFee,planPercent,")
								.append(
										"actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,")
								.append(
										"modifyPerson,modifyDate,delFlag,contractver")
								.append(") values (").append(
										contractID - i + ",").append(
										eventID - i + ",").append("'第一次',")
								.append("'',");
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb.append(tvo.getOrigialCapital() + ",").append(
								"100,");
						// 实际款日期
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb
								.append(tvo.getActualfee() + ",")
								.append(
										tvo.getActualfee()
												/ tvo.getOrigialCapital() * 100
												+ ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ","
												+ (tvo.getActualfee()
														/ tvo
																.getOrigialCapital() - 1)
												+ ",").append(
										modifyPerson + ",").append(
										"" + DateUtil.convertDate(DateUtil
												.convertDateToString(new Date()))
												+ ",").append("0," +
										Calendar.getInstance().getTime().getTime() +
										")");
						manager.insert(sb.toString());
					}

					// 属新
					if ((tvo.getCharaclist() != null)
							&& (tvo.getCharaclist().size() > 0))
						addCharac(manager, contractID - i, tvo.getCharaclist());
					// 角色存取
					if ((tvo.getRolelist() != null)
							&& (tvo.getRolelist().size() > 0))
						addContractRole(manager, tvo.getRolelist(), String
								.valueOf(contractID - i));
				} else {
					// changeContractName is called before the update so that it still reads the
					// stored name and code to compare against.
					String[] dolist = changeContractName(manager, tvo
							.getContractID(), tvo.getContractName(), tvo
							.getContractCode());
					sb = new StringBuffer();
					File source = null;
					File target = null;
					if ((dolist[1] != null) && (!(dolist[1].equals("")))) {
						source = new File(dolist[1]);
						if (!(source.exists()))
							new FileSearch().createFile(dolist[1], true);
						target = new File(dolist[2]);
					}
					// 判断合同编号是否存在
					if (manager
							.executeQueryInt("select count(contractID) as cnt from fin_cbs_baseInfo where contractCode='"
									+ escapeSql(tvo.getContractCode())
									+ "' and contractID!"
									+ "="
									+ tvo.getContractID()) > 0)
						throw new Exception("合同编号已经存在");

					if (source != null) {
						source.renameTo(target);
					}

					// This update also sets projectid, writing NULL for an empty project ID.
					// sumFee is recomputed from capital and rate the same way as for new rows.
					sb
							.append("update fin_cbs_baseInfo set ")
							.append("contractCode='").append(
									escapeSql(tvo.getContractCode())).append("',")
							.append("contractName='").append(
									escapeSql(tvo.getContractName())).append("',")
							.append("contractTypeID=").append(
									tvo.getContractTypeID()).append(",")
							.append("contractSortID=").append(
									tvo.getContractSortID()).append(",")
							.append("finstatus=").append(tvo.getFinstatus())
							.append(",").append("a_part='").append(
									escapeSql(tvo.getPartA())).append("',").append(
									"b_part='").append(escapeSql(tvo.getPartB())).append(
									"',").append("enduser='").append(
									escapeSql(tvo.getEnduser())).append("',").append(
									"calling=").append(tvo.getCalling())
							.append(",").append("area=")
							.append(tvo.getArea()).append(",").append(
									"subscribeDate=").append(
									DateUtil.convertDate(DateUtil.convertStringToString(tvo.getSubscribeDate()+" 00:00:00")))
							.append(",").append("totalCurrent='").append(
									escapeSql(tvo.getTotalCurrent())).append("',").append(
									"origialCapital=").append(
									tvo.getOrigialCapital()).append(",")
							.append("currencyRate=").append(
									tvo.getCurrencyRate()).append(",").append(
									"sumFee=").append(
									tvo.getOrigialCapital()
											* Double.parseDouble(String.valueOf(tvo.getCurrencyRate()))).append(
									",").append("description='").append(
									escapeSql(tvo.getDescription())).append("',").append(
									"remark='").append(escapeSql(tvo.getRemark()))
							.append("',").append("departmentID=").append(
									tvo.getDepartmentID()).append(",").append(
									"modifyPerson=").append(
									tvo.getModifyPerson()).append(",").append(
									"projectid=").append("".equals(tvo.getProjectID()) ? "null" : tvo.getProjectID())
							.append(",");
					sb
							.append("modifyDate=").append(
									DateUtil.convertDate(DateUtil.convertDateToString(new Date())))
							.append(" ").append("where contractID=").append(
									tvo.getContractID()).append(" and delFlag=0");
					manager.update(sb.toString());
					if (source != null) {
						manager.update(dolist[0]);
					}

					// 删除合同关联，添加新关联关系
					manager.delete("delete fin_cbs_track where contractid="
							+ tvo.getContractID());
					manager.delete("delete fin_cbs_track_his where contractid="
							+ tvo.getContractID());

					// The project link is replaced only when a project ID is supplied. Otherwise
					// the existing links stay.
					if ((tvo.getProjectID() != null)
							&& (!(tvo.getProjectID().equals("")))
							&& (!(tvo.getProjectID().equals("null")))) {
						manager
								.delete("delete FIN_CBS_WBS_RELATION where contractid="
										+ tvo.getContractID());
						manager
								.insert("insert into FIN_CBS_WBS_RELATION (contractID,projectid) values ("
										+ tvo.getContractID()
										+ ","
										+ tvo.getProjectID() + ")");
					}

					if (tvo.getActualfee() != 0) {
						sb = new StringBuffer();
						sb
								.append("insert into fin_cbs_track (")
								.append(
										"contractID,eventID,eventName,description,planDate,planFee,planPercent,")
								.append(
										"actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,")
								.append("modifyPerson,modifyDate,delFlag")
								.append(") values (").append(
										tvo.getContractID() + ",").append(
										eventID - i + ",").append("'第一次',")
								.append("'',");
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb.append(tvo.getOrigialCapital() + ",").append(
								"100,");
						// 实际款日期
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb
								.append(tvo.getActualfee() + ",")
								.append(
										tvo.getActualfee()
												/ tvo.getOrigialCapital() * 100
												+ ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ","
												+ (tvo.getActualfee()
														/ tvo
																.getOrigialCapital() - 1)
												+ ",").append(
										modifyPerson + ",").append(
										"" + DateUtil.convertDate(DateUtil
												.convertDateToString(new Date()))
												+ ",").append("0)");
						manager.insert(sb.toString());

						// insert into fin_cbs_track_his
						sb = new StringBuffer();
						sb
								.append("insert into fin_cbs_track_his(")
								.append(
										"contractID,eventID,eventName,description,planDate,planFee,planPercent,")
								.append(
										"actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,")
								.append(
										"modifyPerson,modifyDate,delFlag,contractver")
								.append(") values (").append(
										tvo.getContractID() + ",").append(
										eventID - i + ",").append("'第一次',")
								.append("'',");
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb.append(tvo.getOrigialCapital() + ",").append(
								"100,");
						// 实际款日期
						if ((tvo.getActualDate() != null)
								&& (!(tvo.getActualDate().equals("")))) {
							sb.append(DateUtil.convertDate(tvo.getActualDate()
									+ " 00:00:00")
									+ ",");
						} else {
							sb.append("null,");
						}
						sb
								.append(tvo.getActualfee() + ",")
								.append(
										tvo.getActualfee()
												/ tvo.getOrigialCapital() * 100
												+ ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ",")
								.append(
										tvo.getActualfee()
												- tvo.getOrigialCapital() + ","
												+ (tvo.getActualfee()
														/ tvo
																.getOrigialCapital() - 1)
												+ ",").append(
										modifyPerson + ",").append(
										"" + DateUtil.convertDate(DateUtil
												.convertDateToString(new Date()))
												+ ",").append("0," +
												Calendar.getInstance().getTime().getTime() +
												")");
						manager.insert(sb.toString());
					}
					// 属新
					manager.delete("delete fin_contractcharac where contractid="
							+ tvo.getContractID());
					if ((tvo.getCharaclist() != null)
							&& (tvo.getCharaclist().size() > 0))
						addCharac(manager, Long.parseLong(tvo.getContractID()),
								tvo.getCharaclist());
					// 角色存取
					deleteContractRole(manager, tvo.getContractID());
					if ((tvo.getRolelist() != null)
							&& (tvo.getRolelist().size() > 0))
						addContractRole(manager, tvo.getRolelist(), tvo
								.getContractID());
				}
			}

			// commit合同
			manager.commit();
			manager.conn.setAutoCommit(true);
		} catch (SQLException e) {
			if (!manager.conn.getAutoCommit()) {
				manager.rollback();
				manager.conn.setAutoCommit(true);
			}
			log.error("addContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			if (!manager.conn.getAutoCommit()) {
				manager.rollback();
				manager.conn.setAutoCommit(true);
			}
			log.error("addContractInfo() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 合同名称或编号变化时，生成文档目录改名所需的更新语句和新旧路径
	 * 
	 * @param manager
	 * @param contractids
	 *            合同ID
	 * @param contractname
	 *            新合同名称
	 * @param contractcode
	 *            新合同编号
	 * @return [0] 更新文档路径的语句 [1] 原目录 [2] 新目录
	 * @throws Exception
	 */
	public String[] changeContractName(DBManager manager, String contractids,
			String contractname,String contractcode) throws Exception {
		// Returns three nulls when neither name nor code changed. Otherwise it returns the
		// path-rewrite SQL plus the old and new canonical folder paths that the callers rename
		// between.
		String[] outdolist = new String[3];
		outdolist[0] = null;
		outdolist[1] = null;
		outdolist[2] = null;

		String oldcontractname = null;
		String oldcontractcode = null;
		Vector vcontract = manager.executeQueryVector3("select contractname,contractcode from fin_cbs_baseinfo where contractid='" + escapeSql(contractids) + "'");
		// If several rows matched, the last one's name and code would be used.
		for (int j = 0; j < vcontract.size(); j++) {
			Hashtable hc = (Hashtable) vcontract.get(j);
			oldcontractname = (String) (hc.get("CONTRACTNAME"));
			oldcontractcode = (String) (hc.get("CONTRACTCODE"));
		}
		if (!(oldcontractname.equals(contractname)) || !(oldcontractcode.equals(contractcode))) {
			String root = Environment.getInstance().getParameter("FileManagerPath").getValue();
			File source = new File(root + "/文档管理/项目文档/" + oldcontractname + "("+ oldcontractcode + ")");
			File target = new File(root + "/文档管理/项目文档/" + contractname + "("+ contractcode + ")");
			String root1 = "";
			try {
				root1 = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			// Stored paths are relative to the root and use forward slashes. The new relative
			// folder path is prefixed onto whatever follows the old one: when the old relative
			// path has n characters, substr(parentpath, n+1) keeps the remainder, so a parentpath
			// equal to old + "/sub" becomes new + "/sub". Only file rows with relateobjecttype '2'
			// that belong to this contract are rewritten.
			String sql5 = "update pj_fileinfo set parentpath='" + escapeSql(target.getCanonicalPath().replaceAll("\\\\", "/").substring(root1.length()))
					+ "' || nvl(substr(parentpath," + (source.getCanonicalPath().replaceAll("\\\\", "/").substring(root1.length()).length() + 1) + "),'') where relateobjecttype='2' and  busiobjectid='" + escapeSql(contractids) + "'";
			outdolist[0] = sql5;
			outdolist[1] = source.getCanonicalPath();
			outdolist[2] = target.getCanonicalPath();
		}
		return outdolist;
	}

	/**
	 * 查找合同
	 * @param vo
	 *            查找条件
	 * @return whole[0] 查找合同列表 whole[1] 查找页数
	 * @throws Exception
	 */
	public Object[] searchContractList(DBManager manager, ContractBaseInfoVO vo,
			String userid, List list, String oderby, int start, String stat)
			throws Exception {
		// Same paging contract as the six-argument search, but stat can pick a preset filter: 117
		// status named 未签, 118–120 status named 已签 and signed this month, quarter or year, 121 已签
		// with a positive balance, 122 status flag 2, 123 flag other than 2 and in workflow, 124
		// flag other than 2. Any other stat applies the criteria in vo instead. It also stores
		// signed totals of fee and actual fee over all matches in allsum and actualsum.
		Object whole[] = new Object[2];
		List primalist = new ArrayList(); // 主键列表
		List list2 = new ArrayList();
		if (userid == null)
			userid = "";

		// 生成查询字段条件
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		String today = DateUtil.convertDateToString(new Date());
		sb.append("select contractSortID,");
		sb.append("subscribeDate,totalCurrent,origialCapital,currencyRate,description,remark,");
		sb.append("sequenceKey,delFlag,parentContractID,");
		sb
				.append("(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentName,");
		sb
				.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,");
		// Unlike the six-argument search, the text columns are selected without upper().
		sb
				.append("contractID,departmentid,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,Contracttypeid,sumfee,Finstatus ");
		sb
				.append(
						",(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<=")
				.append(DateUtil.convertDate(today))
				.append(" and delFlag=0) as warpFee");
		sb
				.append(
						",(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and actualDate<=")
				.append(DateUtil.convertDate(today))
				.append(" and delFlag=0) as arrearage");
		sb
				.append(
						",(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and actualDate<=")
				.append(DateUtil.convertDate(today))
				.append(" and delFlag=0) as actualfee");
		sb
				.append(",(select username from org_userinfo where delflag=0 and userid=(");
		sb
				.append("select USERID from fin_contractAccess where ROLEID=(select roleid from org_role where ROLETYPEID=7 and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) username");
		// 取得流程名称
		VPWorkFlowAct flowact = new VPWorkFlowAct(userid, manager);
		sb.append(flowact.getContractFlowNameSQL("contractID") + " flowname");
		sb.append(
						",area,calling from fin_cbs_baseInfo where delFlag=0");

		String queryCondition = "";

		ArrayList statusList = new WorkFlowDAO().getStatuslist(manager, "9");
		// Starting from "-1" keeps each IN list non-empty: matching statuses 5 and 8 give
		// "-1,5,8", and no match gives "-1".
		String flag = "-1";
		if (stat.equals("117")) {// 未签合同
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getStatname().equals("未签"))
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else if (stat.equals("118")) {// 本月已签
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getStatname().equals("已签"))
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
			// 签订日期为当月一日到当月月末
			Date today_firstday = DateUtil2.getFirstDayOfMonth(new Date());
			Date today_lastday = DateUtil2.getLastDayOfMonth(new Date());
			queryCondition = queryCondition + " and subscribeDate >= "
					+ DateUtil.convertDate(today_firstday);
			queryCondition = queryCondition + " and subscribeDate <= "
					+ DateUtil.convertDate(today_lastday);
		} else if (stat.equals("119")) {// 本季已签
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getStatname().equals("已签"))
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
			// 签订日期为当季一日到当季月末
			int month = Integer.parseInt(DateUtil1.getMonth());
			int year = DateUtil1.getYear();
			String seanson_fistday = "2001-01-01";
			String seanson_lastday = "2001-01-01";
			// Picks the quarter from the current month: month 5 of year Y gives Y-04-01 through
			// Y-06-30. The initial "2001-01-01" values are overwritten for every month from 1 to
			// 12.
			if ((month == 1) || (month == 2) || (month == 3)) {
				seanson_fistday = year + "-01-01";
				seanson_lastday = year + "-03-31";
			} else if ((month == 4) || (month == 5) || (month == 6)) {
				seanson_fistday = year + "-04-01";
				seanson_lastday = year + "-06-30";
			} else if ((month == 7) || (month == 8) || (month == 9)) {
				seanson_fistday = year + "-07-01";
				seanson_lastday = year + "-09-30";
			} else if ((month == 10) || (month == 11) || (month == 12)) {
				seanson_fistday = year + "-10-01";
				seanson_lastday = year + "-12-31";
			}
			queryCondition = queryCondition + " and subscribeDate >= "
					+ DateUtil.convertDate(seanson_fistday);
			queryCondition = queryCondition + " and subscribeDate <= "
					+ DateUtil.convertDate(seanson_lastday);
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else if (stat.equals("120")) {// 本年已签
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getStatname().equals("已签"))
					flag += "," + statusvo.getStatid();
			}
			// 签订日期为今年1月1日到今年末
			int year = DateUtil1.getYear();
			String seanson_fistday = year + "-01-01";
			String seanson_lastday = year + "-12-31";
			queryCondition = queryCondition + " and subscribeDate >= "
					+ DateUtil.convertDate(seanson_fistday);
			queryCondition = queryCondition + " and subscribeDate <= "
					+ DateUtil.convertDate(seanson_lastday);
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else if (stat.equals("121")) {// 欠款合同
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getStatname().equals("已签"))
					flag += "," + statusvo.getStatid();
			}
			// Keeps contracts whose sumfee minus every non-deleted actual fee is above zero, with
			// no date cutoff.
			queryCondition = queryCondition
					+ " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID,(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else if (stat.equals("122")) {// 已关闭状态
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getFlag() == 2)
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else if (stat.equals("123")) {// 流程审核中
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getFlag() != 2)
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
			// Beyond the non-closed statuses, only contracts matched by the workflow helper's
			// in-flow condition for this user are kept.
			VPWorkFlowAct vavflow = new VPWorkFlowAct(userid, manager);
			queryCondition += vavflow.getContractInFlowCond("contractID");
		} else if (stat.equals("124")) {// 未关闭状态
			for (int i = 0; i < statusList.size(); i++) {
				StatusVO statusvo = (StatusVO) statusList.get(i);
				if (statusvo.getFlag() != 2)
					flag += "," + statusvo.getStatid();
			}
			queryCondition = queryCondition + " and finstatus in (" + flag
					+ ")";
		} else {

			// Multi-value criteria are comma-separated ID lists, checked by idList before they are
			// placed inside IN (...). finstatus and contractSortID equal to "0" mean no filter.
			if (vo.getContractTypeID() != null
					&& !vo.getContractTypeID().equals(""))
				queryCondition = queryCondition + " and contractTypeID in (" + idList(vo.getContractTypeID()) + ")";
			if (vo.getAreaStr() != null && !vo.getAreaStr().equals(""))
				queryCondition = queryCondition + " and area in ("+ idList(vo.getAreaStr()) + ")";
			if (vo.getCallingStr() != null && !vo.getCallingStr().equals(""))
				queryCondition = queryCondition + " and calling in ("+ idList(vo.getCallingStr()) + ")";
			if (vo.getFinstatus() != null && !vo.getFinstatus().equals("")&& !vo.getFinstatus().equals("0"))
				queryCondition = queryCondition + " and finstatus in ("+ idList(vo.getFinstatus()) + ")";
			if (vo.getContractSortID() != null && !vo.getContractSortID().equals("") && !vo.getContractSortID().equals("0"))
				queryCondition = queryCondition + " and contractSortID in ("+ idList(vo.getContractSortID()) + ")";

			if (!(vo.getTotalCurrent().equals("")))
				queryCondition = queryCondition + " and totalCurrent='"+ escapeSql(vo.getTotalCurrent()) + "'";
			if (!(vo.getStartDate().equals("")))
				queryCondition = queryCondition + " and subscribeDate >= "
						+ DateUtil.convertDate(vo.getStartDate());
			if (!(vo.getEndDate().equals("")))
				queryCondition = queryCondition + " and subscribeDate <= "
						+ DateUtil.convertDate(vo.getEndDate());
			if (!(vo.getDepartmentName().equals("")))
				queryCondition = queryCondition
						+ " and departmentID in (select departmentID from dpt_department where departmentName like '%"
						+ escapeSql(vo.getDepartmentName()) + "%' and delFlag=0)";
			if ((vo.getRelatePJ() != null) && (!(vo.getRelatePJ().equals("")))
					&& (!(vo.getRelatePJ().equals("0")))) {
				if (vo.getRelatePJ().equals("1"))
					queryCondition = queryCondition
							+ " and contractID in (select distinct contractid from fin_cbs_wbs_relation)";
				else if (vo.getRelatePJ().equals("2")) {
					queryCondition = queryCondition
							+ " and contractID not in (select distinct contractid from fin_cbs_wbs_relation)";
				}
			}
			if (!(vo.getContractCode().equals("")))
				queryCondition = queryCondition + " and ContractCode like '%"
						+ escapeSql(vo.getContractCode()) + "%'";
			if (!(vo.getContractName().equals("")))
				queryCondition = queryCondition + " and contractName like '%"
						+ escapeSql(vo.getContractName()) + "%'";
			if (!(vo.getPartA().equals("")))
				queryCondition = queryCondition + " and a_part like '%"
						+ escapeSql(vo.getPartA()) + "%'";
			if (!(vo.getPartB().equals("")))
				queryCondition = queryCondition + " and b_part like '%"
						+ escapeSql(vo.getPartB()) + "%'";
			if (!(vo.getEnduser().equals("")))
				queryCondition = queryCondition + " and enduser like '%"
						+ escapeSql(vo.getEnduser()) + "%'";
			if (!(vo.getDescription().equals("")))
				queryCondition = queryCondition + " and description like '%"
						+ escapeSql(vo.getDescription()) + "%'";
			// Keeps contracts whose principal role (type 7, PRINCIPAL=1) is held by a live user
			// whose name contains the given text.
			if (!(vo.getPrincipalName().equals(""))) {
				queryCondition = queryCondition
						+ " and contractID in (select CONTRACTID from fin_contractAccess where roleid=(select roleid from org_role where ROLETYPEID=7 and delflag=0 and PRINCIPAL=1)";
				queryCondition = queryCondition
						+ " and userID in (select userid from org_userinfo where delflag=0 and username like '%"
						+ escapeSql(vo.getPrincipalName()) + "%'))";
			}
			// sumFeeflag picks the comparison: 1 is ≤ sumFee1, 2 is ≥, 3 is equal, 4 is between
			// sumFee1 and sumFee2 inclusive. Any other value adds no fee filter. The date flags
			// below follow the same scheme with date1 and date2.
			if (vo.getSumFeeflag().equals("1"))
				queryCondition = queryCondition + " and sumfee<="+ vo.getSumFee1();
			else if (vo.getSumFeeflag().equals("2"))
				queryCondition = queryCondition + " and sumfee>="+ vo.getSumFee1();
			else if (vo.getSumFeeflag().equals("3"))
				queryCondition = queryCondition + " and sumfee="+ vo.getSumFee1();
			else if (vo.getSumFeeflag().equals("4"))
				queryCondition = queryCondition
						+ " and sumfee>="+ vo.getSumFee1() 
						+ " and sumfee<=" + vo.getSumFee2();
			if (vo.getSubscribeDateflag().equals("1"))
				queryCondition = queryCondition + " and subscribeDate<="+ DateUtil.convertDate(vo.getDate1());
			else if (vo.getSubscribeDateflag().equals("2"))
				queryCondition = queryCondition + " and subscribeDate>="+ DateUtil.convertDate(vo.getDate1());
			else if (vo.getSubscribeDateflag().equals("3"))
				queryCondition = queryCondition + " and subscribeDate="+ DateUtil.convertDate(vo.getDate1());
			else if (vo.getSubscribeDateflag().equals("4"))
				queryCondition = queryCondition + " and subscribeDate>="
						+ DateUtil.convertDate(vo.getDate1())
						+ " and subscribeDate<="
						+ DateUtil.convertDate(vo.getDate2());
			// The characteristic filter applies only with the ad hoc criteria. The preset stat
			// modes ignore both it and vo.
			if ((list != null) && (list.size() > 0)) // 属新查询条件
				sb.append(ObjectCharac.getSearchCharacSql("contractid","fin_cbs_baseinfo", "fin_contractcharac", "contractid","CONTRACT", list));
		}
		// All the conditions follow the fixed "where delFlag=0", so each one starts with " and ".
		sb.append(queryCondition);

		try {
			List deptidlist = getAccessDeptList(manager, userid);// 用户项目经理部列表

			Vector top = manager.executeQueryVector3("select contractid from fin_contractaccess where userid='" + escapeSql(userid) + "'");
			List contractlist = new ArrayList();// 合同列表
			for (Iterator ite = top.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				contractlist.add(ht.get("CONTRACTID"));
			}

			int level = getRoleRight(manager, userid);// 用户权限级别

			StringBuffer deptid = new StringBuffer();// 项目经理部
			deptid.append("0");// 开始
			if ((deptidlist != null) && (deptidlist.size() > 0)) {
				for (int i = 0; i < deptidlist.size(); i++) {
					deptid.append(",");
					deptid.append(deptidlist.get(i).toString());
				}
			}

			String inCondition = "";// 合同
			for (int i = 0; i < contractlist.size(); i++) {
				if (inCondition.equals(""))
					inCondition = contractlist.get(i).toString();
				else {
					inCondition = inCondition + ","
							+ contractlist.get(i).toString();
				}
			}

			if (inCondition.equals(""))
				inCondition = "0";

			// 生成查询权限条件
			String inSql = new SQLUtils().convertInStatement("CONTRACTID",
					inCondition);
			String deptSql = new SQLUtils().convertInStatement("departmentID",
					deptid.toString());

			if (level == 0) // 无权限
			{
				whole[0] = list2;
				whole[1] = new Integer(0);
				return whole;
			}
			if (level == 1) // 按部门
				sb.append(" and " + deptSql);
			else if (level == 2) // 按合同
				sb.append(" and " + inSql);
			else if (level == 3)
				sb.append(" and (" + deptSql + " or " + inSql + ")");

			sb2.append(sb);
			// 设定排序字段
			if ((oderby != null) && (!(oderby.trim().equals(""))))
				sb.append(" order by ").append(orderBy(oderby));
			else
				sb.append(" order by sequenceKey");

			Vector v = null;
			int pagesize = 20;
			int recordcount = manager
					.executeQueryInt("select count(*) from ("
							+ sb2.toString() + ") ");
			if (start == -1) { // 不分页
				start = 1;
				pagesize = recordcount;
			}
			v = manager.executeQueryVector4(sb.toString(), start, pagesize);
			// 全部结果，用于合计金额
			Vector v1 = manager.executeQueryVector3(sb.toString());
			// 计算页数
			int pagecount = recordcount / 20;
			// 补数页
			if ((recordcount % 20) > 0)
				pagecount++;
			whole[1] = new Integer(pagecount);

			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				primalist.add(ht.get("contractID".toUpperCase()).toString());
			}
			List dictionarylist = ((DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara")).getValue("CFG_MONEY_TYPE");
			HashMap moneyhash = new HashMap();
			for (int i = 0; i < dictionarylist.size(); i++) {
				ParaInfo parainfo = (ParaInfo) dictionarylist.get(i);
				moneyhash.put(parainfo.value, parainfo.name);
			}

			// 取得页显示的合同列表
			for (Iterator ite = v.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				ContractBaseInfoVO cvo = getContractInfoHash(ht, moneyhash);
				list2.add(cvo);
			}
			double sum = 0.0;
			double actual = 0.0;

			// The totals are reset before the loop. An exception raised after this point leaves
			// them at 0.
			allsum = 0;
			actualsum = 0;
			// Type "0" contracts add their fee and actual fee, and every other type subtracts
			// them. A type 0 contract with 1000/400 and a type 1 contract with 300/100 give allsum
			// 700 and actualsum 300.
			for (Iterator ite = v1.iterator(); ite.hasNext();) {
				Hashtable ht = (Hashtable) ite.next();
				ContractBaseInfoVO cvo = getContractInfoHash(ht, moneyhash);
				if (cvo.getContractTypeID().equals("0")) {
					sum += cvo.getSumFee();
					actual += cvo.getActualfee();
				} else {
					sum -= cvo.getSumFee();
					actual -= cvo.getActualfee();
				}

			}
			allsum = sum;
			actualsum = actual;
		} catch (SQLException e) {
			log.error("searchContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchContractList() " + "[message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " " + "[sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		whole[0] = list2;
		return whole;
	}
}
