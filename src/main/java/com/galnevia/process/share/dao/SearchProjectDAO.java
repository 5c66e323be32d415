/*
 * Runs project searches over pj_baseInfo for several screens. There are paged searches that fill
 * SearchProjectVO lists and record a page count, tree lookups by parent, department, custom group,
 * workflow class or status that return raw row Hashtables, and a multi-criteria finder that merges
 * project IDs from several sources before loading their details. Most queries are built by string
 * concatenation: typed search text passes through escapeLiteral, and rows are limited to the IDs
 * from AccessChecker.getAllCol, joined into a comma list for SQLUtils.convertInStatement. Paged
 * methods write pageTotal on the instance, so getPageTotal is meaningful only after a search on
 * that same instance. A static Hashtable keeps each user's accessible project list for the static
 * getAccessProject.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.share.vo.SearchProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SearchProjectDAO {
	/**
	 * Shared by every instance; each catch block below logs the exception text together with
	 * whatever SQL was built so far.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			SearchProjectDAO.class.getName());

	/**
	 * Written only by setPageTotal, which runs at the end of each paged search. It stays 0 on a
	 * new instance and keeps the previous search's value if a later search fails before its count
	 * query.
	 */
	private int pageTotal = 0;
	
	//搜索用户权限项目缓存
	private static  Hashtable pjAccessList = new Hashtable();

	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Ceiling division of the total row count by the page size. For example, 45 rows at 20 per
	 * page gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 rows gives exactly 2; 0 rows gives 0.
	 * pageSize must be positive, because a zero size makes the integer modulo throw
	 * ArithmeticException.
	 */
	private void setPageTotal(int row, int pageSize) {
		if (row % pageSize == 0)
			pageTotal = row / pageSize;
		else
			pageTotal = row / pageSize + 1;
	}

	//项目调整 根据用户,搜索项目
	public List searchProjectByUser(
		DBManager dbManager,
		SearchProjectVO conditionVo,
		int type,
		int startPos,
		int countPerPage,
		int userID)
		throws Exception {
		// Paged search limited to the projects the user may see. The access list is fetched first,
		// turned into an IN clause, and used in both the page query and the count query, so the
		// count matches the listed rows.
		SQLUtils SQLUtil = new SQLUtils();
		//获得用户可查看的项目
		List projectIDList =  AccessChecker.getInstance().getAllCol(dbManager, userID, "project", true);
		String allProjectID = "";
		// Builds a comma list with a trailing comma. For example, IDs 12 and 35 give "12,35,", and
		// the next step trims that to "12,35".
		for (int i = 0; i < projectIDList.size(); i++) {
			allProjectID += String.valueOf((Long)projectIDList.get(i)) + ",";
		}
		String tempProjectID;//最终传给sql语句
		if(!allProjectID.equals("")){
			tempProjectID = allProjectID.substring(0,allProjectID.length()-1);
		}else{
			// With no accessible projects the IN clause becomes projectid in (0), so the search
			// returns nothing unless a project has ID 0.
			tempProjectID = "0";
		}
		// The list returned by getAllCol is emptied and reused as the result container, so the
		// caller receives that same list object filled with SearchProjectVO entries.
		projectIDList.clear();
		//清空后的权限项目列表用于存放结果
		List returnList = projectIDList;
		//生成条件子句
		String searchCondition = "";
		// Only type 0 or 1 adds a type filter, which also drops isopitem 2; any other type adds no
		// type or isopitem condition at all.
		if (type == 0 || type ==1) { //项目群组或项目
			searchCondition = searchCondition + " and type=" + type
					+" and isopitem != 2 ";
		} 
		// getParentProjectCode must not return null, because equals is called on it. A non-empty
		// value keeps projects whose parent's code contains the text.
		if (!conditionVo.getParentProjectCode().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from"
					+ " pj_baseInfo where projectCode like '%"
					+ escapeLiteral(conditionVo.getParentProjectCode()) + "%')";
		}
		// Same rule for the parent name. Both parent filters can apply together, and each adds its
		// own subquery.
		if (!conditionVo.getParentProjectName().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from "
					+ "pj_baseInfo where projectName like '%"
					+ escapeLiteral(conditionVo.getParentProjectName()) + "%')";
		}
		// The correlated subquery fills parentProjectName from the row whose projectID equals this
		// row's parentProjectID. A top-level project therefore gets a null there.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(
			"select projectID,projectName,projectCode,sequenceKey,description,parentProjectID,type,");
		sbSql.append(
			"(select projectName from pj_baseInfo p where p.projectID=pj_baseInfo.parentProjectID) as parentProjectName");
		// With empty search text each pattern is '%%', which matches any non-null value.
		// NVL(column,0) turns a null column into 0, so rows with null code, name or description
		// still match an empty field.
		sbSql.append(" from pj_baseInfo where");
			
        //搜索条件
		sbSql.append(
			" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
				+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
				+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'"+" and "
				+SQLUtil.convertInStatement("projectid",tempProjectID));
		// searchCondition always starts with " and", so it has to follow a complete predicate.
		// Here it follows the IN clause.
		sbSql.append(searchCondition);
		sbSql.append(" order by sequenceKey");
		try {
			SearchProjectVO newvo = null;
			Hashtable ht = null;
			String countSql = "";
			// startPos and countPerPage are handed to executeQueryVector4 for paging. The count
			// query below has no paging, so the page total covers every matching row.
			List rowList =
				(List) dbManager.executeQueryVector4(
					sbSql.toString(),
					startPos,
					countPerPage);
			Iterator iterator = rowList.iterator();
			while (iterator.hasNext()) {
				newvo = new SearchProjectVO();
				// Each row is a Hashtable keyed by upper-case column names, which is why every
				// lookup upper-cases its key.
				ht = (Hashtable) iterator.next();
				newvo.setProjectID(
						Long.parseLong(ht.get("projectID".toUpperCase()).toString()));
				newvo.setProjectName(ht.get("projectName".toUpperCase()).toString());
				newvo.setProjectCode(ht.get("projectCode".toUpperCase()).toString());
				newvo.setDescription(ht.get("description".toUpperCase()).toString());
				newvo.setParentProjectName(
					ht.get("parentProjectName".toUpperCase()).toString());
				// Only type "0" gets the group label; every other value, including 1, is labelled
				// as a plain project.
				if (ht.get("type".toUpperCase()).toString().equals("0")) {
					newvo.setTypeName("项目群组");
				} else {
					newvo.setTypeName("项目");
				}
				returnList.add(newvo);
			}
			//查询总行数
			sbSql = new StringBuffer();
			// Repeats the page query's WHERE clause without the select list or ORDER BY, so the
			// count and the listed rows use the same filters.
			sbSql.append(
				"select count(projectID) rowTotal from pj_baseInfo where");
			sbSql.append(
				" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
					+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
					+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'"+" and "
					+ SQLUtil.convertInStatement("projectid",tempProjectID));
			sbSql.append(searchCondition);	
			setPageTotal(
				dbManager.executeQueryInt(sbSql.toString()),
				countPerPage);
		} catch (SQLException se) {
			// Both catch blocks log and then throw a new plain Exception that carries only the
			// message, so callers do not get the original exception type or stack trace.
			log.error(
				"searchProject() [message]:"
					+ se.getMessage()
					+ " [String]:"
					+ se.toString()
					+ " [sql]:"
					+ sbSql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error(
				"searchProject() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}

	/*--------系统管理------------*/
	//搜索项目(type:0为搜索项目群组,1为搜索项目,2为项目和项目群组)
	public List searchProject(
		DBManager dbManager,
		SearchProjectVO conditionVo,
		int type,
		int startPos,
		int countPerPage, int isopItem,String userID)
		throws Exception {
		// Delegates with an empty checkDept, so no department condition is prepended.
		return searchProject(dbManager, conditionVo, type, startPos, countPerPage, isopItem,userID,"");
	}

	/**
	 * Paged search for administration screens. It reads two configuration values, optionally
	 * limits results to departments under the user's department prefix, then adds a type filter
	 * and the text filters. Project code and name are matched case-insensitively.
	 */
	public List searchProject(DBManager dbManager,
			SearchProjectVO conditionVo, int type, int startPos,
			int countPerPage, int isopItem, String userID,String checkDept) throws Exception {
		List returnList = new ArrayList();
		// An admintrackmode of 1 turns on the department restriction below.
		int nRet = dbManager.executeQueryInt("select admintrackmode from cfg_system");
		// The value read here is used as the number of four-character sequence-key levels to keep
		// when building the department prefix.
		int nRetL = dbManager.executeQueryInt("select paraname from cfg_dictionarypara where delflag=0 and paratypename='CFG_SEARCHLAY' and paravalue='1'");
		
		String searchCondition = "";
		
		// A non-null checkDept that is not the text "null" is used verbatim as the start of the
		// condition, so it must begin with " and" to fit after the other predicates.
		if(checkDept != null && !checkDept.equals("null")){//添加条件根据部门搜索，get不到该参数则不加该条件！
			searchCondition = checkDept;
		}
		
		//若为部门管理员容器中的项目，只列本部门的项目
		if(nRet == 1 && userID!=null){
			//获取按配置维度的部门权限
			Vector vtDepartmentSequencekeys = dbManager.executeQueryVector3("select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"
                +escapeLiteral(userID)+"'");
			int nSeqCount = 4;//部门sequencekey字段每一级的位数
			String strSequencekey = "";
			String strDepartmentList = "";
			Hashtable htDepartmentTemp = null;

			for(int f=0;f<vtDepartmentSequencekeys.size();f++){
				htDepartmentTemp = (Hashtable)vtDepartmentSequencekeys.get(f);
				strSequencekey = htDepartmentTemp.get("sequencekey".toUpperCase()).toString();

				// Keys shorter than the prefix length are skipped. For example, with nRetL 2 the
				// prefix is 8 characters: key "000100020003" becomes "00010002", and every
				// non-deleted department whose key starts with it is collected.
				if(strSequencekey.length() < nRetL*nSeqCount)
					continue;

			    strSequencekey = strSequencekey.substring(0,nRetL*nSeqCount);
			    // One query runs per attached department. Department IDs found under overlapping
			    // prefixes are appended again, which only repeats values inside the IN list.
			    Vector vtDeparts = dbManager.executeQueryVector3("select departmentID from dpt_department where delFlag=0 and sequencekey like '"+strSequencekey+"%'");
			    Hashtable htDepartment;
			    for(int i=0;i<vtDeparts.size();i++){
			       htDepartment = (Hashtable)vtDeparts.get(i);
			       String departmentID = htDepartment.get("departmentID".toUpperCase()).toString();
			       strDepartmentList += departmentID + ",";
			    }
			}

			// When no department qualifies, no department condition is added and the search is not
			// narrowed by department.
			if(!strDepartmentList.equals("")){
			    strDepartmentList = strDepartmentList.substring(0,strDepartmentList.length()-1);
			    searchCondition += " and departmentID in ("+strDepartmentList+")";
			}  
		}
		//条件子句
		if (type == 0) { //项目群组
			// In this branch the search keeps type 0 only. The type 2 branch keeps types 0, 1 and
			// 4, and any other type value falls to types 1 and 3.
			searchCondition += " and (type=0) ";
		}else if(type == 2){//查询为项目和项目群组
			searchCondition += " and (type=0 or type=1 or type=4) ";
		} 
		else { //项目或子项目
			searchCondition += " and (type=1 or type=3)";
		}
		if (!conditionVo.getParentProjectCode().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from"
					+ " pj_baseInfo where projectCode like '%"
					+ escapeLiteral(conditionVo.getParentProjectCode()) + "%')";
		}
		if (!conditionVo.getParentProjectName().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from "
					+ "pj_baseInfo where projectName like '%"
					+ escapeLiteral(conditionVo.getParentProjectName()) + "%')";
		}
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select projectID,projectName,projectCode,sequenceKey,description,parentProjectID,type,");
		sbSql.append("(select projectName from pj_baseInfo p where p.projectID=pj_baseInfo.parentProjectID) as parentProjectName");
		sbSql.append(" from pj_baseInfo where");
		// isopItem must match exactly here, unlike the other searches, which only exclude isopitem
		// 2.
		sbSql.append(" isopItem="+isopItem);
		// upper on both sides makes code and name matching case-insensitive; the description is
		// still matched case-sensitively.
		sbSql.append(" and upper(NVL(projectCode,0)) like upper('%" + escapeLiteral(conditionVo.getProjectCode()) + "%')"
				+ " and upper(NVL(projectName,0)) like upper('%" + escapeLiteral(conditionVo.getProjectName()) + "%')"
				+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'");
		sbSql.append(searchCondition);
		sbSql.append(" order by sequenceKey");
		try {
			SearchProjectVO newvo = null;
			Hashtable ht = null;
			String countSql = "";
			List rowList =
				(List) dbManager.executeQueryVector4(
					sbSql.toString(),
					startPos,
					countPerPage);
			Iterator iterator = rowList.iterator();
			while (iterator.hasNext()) {
				newvo = new SearchProjectVO();
				ht = (Hashtable) iterator.next();//得到结果集合的每一行
				
				newvo.setProjectID(
						Long.parseLong(ht.get("projectID".toUpperCase()).toString()));
				newvo.setProjectName(ht.get("projectName".toUpperCase()).toString());
				newvo.setProjectCode(ht.get("projectCode".toUpperCase()).toString());
				newvo.setDescription(ht.get("description".toUpperCase()).toString());
				newvo.setParentProjectName(ht.get("parentProjectName".toUpperCase()).toString());
				
				// Types other than 0, 1, 3 and 4 leave typeName unset on the value object.
				String strTT = ht.get("type".toUpperCase()).toString();
				if (strTT.equals("0")) {
					newvo.setTypeName("项目群组");
				}else if(strTT.equals("1")){
					newvo.setTypeName("项目");
				}else if(strTT.equals("3")){
					newvo.setTypeName("子项目");
				}else if(strTT.equals("4")){
					newvo.setTypeName("日常运作");
				}
				returnList.add(newvo);
			}
			//查询总行数
			sbSql = new StringBuffer();
			// Rebuilds the same filters, including searchCondition with any department list, so
			// the page total matches the listed rows.
			sbSql.append(
				"select count(projectID) rowTotal from pj_baseInfo where");
			sbSql.append(" isopItem="+isopItem);
			sbSql.append(" and upper(NVL(projectCode,0)) like upper('%" + escapeLiteral(conditionVo.getProjectCode()) + "%')"
					+ " and upper(NVL(projectName,0)) like upper('%" + escapeLiteral(conditionVo.getProjectName()) + "%')"
					+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'");
			sbSql.append(searchCondition);	
			setPageTotal(
				dbManager.executeQueryInt(sbSql.toString()),countPerPage);
		} catch (SQLException se) {
			log.error("searchProject() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sbSql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error("searchProject() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}
	
	
	/*-----------需求管理---------------*/
	/** 需求类型搜索项目(ChangeRequest) **/
	public List searchRequestProject(
		DBManager dbManager,
		SearchProjectVO conditionVo,
		int kind,
		int startPos,
		int countPerPage,
		String userid)
		throws Exception {
		// Delegates with an empty typeName.
		return searchRequestProject(dbManager, conditionVo, kind, startPos, countPerPage, userid, "");
	}
	
	public List searchRequestProject(
			DBManager dbManager,
			SearchProjectVO conditionVo,
			int kind,
			int startPos,
			int countPerPage,
			String userid,String typeName)
			throws Exception {
			// Paged search for requirement screens. The kind argument picks which demand-queue
			// flag a project must have. userid is parsed as an int for the access lookup, so a
			// non-numeric value throws NumberFormatException before any query runs.
			List returnList = new ArrayList();
			SQLUtils SQLUtil = new SQLUtils();
			//生成条件子句	
			String searchCondition = "";		
			
			//获得用户可查看的项目
			List projectIDList = AccessChecker.getInstance().getAllCol(dbManager, Integer.parseInt(userid), "project", true);
			// The comma list is built the same way as in searchProjectByUser, with "0" standing in
			// when the user has no accessible projects.
			String allProjectID = "";
			for (int i = 0; i < projectIDList.size(); i++) {
				allProjectID += String.valueOf((Long)projectIDList.get(i)) + ",";
			}
			String tempProjectID;//最终传给sql语句
			if(!allProjectID.equals("")){
				tempProjectID = allProjectID.substring(0,allProjectID.length()-1);
			}else{
				tempProjectID = "0";
			}
			
			//变更(1)
			if (kind == 1) {
				// Kind 1 keeps groups and projects with a change queue. The OR structure lets a
				// project through when its queue has pubstat 1, or when its queue has pubstat 2
				// and the project is in the user's access list.
				searchCondition = searchCondition+ " and (type=0 or type=1) and isopitem != 2";//搜索出change为1的项目
				searchCondition = searchCondition+" and (projectid in (select projectid from pj_demandqueue where change=1 and pubstat=1) ";
				searchCondition = searchCondition	+ " or (projectid in (select projectid from pj_demandqueue where change=1 and pubstat=2) and "+SQLUtil.convertInStatement("projectid",tempProjectID)+"))";//项目为私有时，需用户有权限
			}
			//运维维护(2)
			else if (kind == 2) { 	
				// Kind 2 uses the same public-or-permitted structure on the maintain flag, limited
				// to types 1 and 4.
				searchCondition = searchCondition+ " and (type=1 or type=4) and isopitem != 2"; //搜索出维护字段为1的项目
				searchCondition = searchCondition+" and (projectid in (select projectid from pj_demandqueue where maintain=1 and pubstat=1) ";
				searchCondition = searchCondition	+ " or (projectid in (select projectid from pj_demandqueue where maintain=1 and pubstat=2) and "+SQLUtil.convertInStatement("projectid",tempProjectID)+"))";//项目为私有时，需用户有权限
			}
			//已分配给用户的项目及其子项目(95)
			else if (kind == 95) { 	
				// Kind 95 ignores the access list. It keeps type 1, 3 and 4 projects with pptype 1
				// that are assigned to the user with approvalstatus 1, plus the type 3 children of
				// such assigned projects.
				searchCondition = searchCondition + " and (type=1 or type=4 or type=3) and isopitem != 2 and pptype=1";
				searchCondition = searchCondition + " and (projectid in (select projectid from PJ_ASSIGNMENT where approvalstatus=1 and userid="+userid+") or " ;
				searchCondition = searchCondition + " projectid in (select projectid from pj_baseinfo where type=3 and parentprojectid in (select projectid from PJ_ASSIGNMENT where approvalstatus=1 and userid="+userid+"))) ";
			}
			//用户问题(91)
			else if (kind == 91) { 	
				// Kind 91 applies the question flag with no type filter, so groups are included as
				// well.
				searchCondition = searchCondition+ " and isopitem != 2";
				searchCondition = searchCondition+" and (projectid in (select projectid from pj_demandqueue where question =1 and pubstat=1) ";
				searchCondition = searchCondition	+ " or (projectid in (select projectid from pj_demandqueue where question =1 and pubstat=2) and "+SQLUtil.convertInStatement("projectid",tempProjectID)+"))";//项目为私有时，需用户有权限
			}
			//Bug(90)
			else if (kind == 90) { 	
				// Kind 90 applies the bug flag to types 1 and 4.
				searchCondition = searchCondition+ " and (type=1 or type=4) and isopitem != 2";
				searchCondition = searchCondition+" and (projectid in (select projectid from pj_demandqueue where bug=1 and pubstat=1) ";
				searchCondition = searchCondition	+ " or (projectid in (select projectid from pj_demandqueue where bug=1 and pubstat=2) and "+SQLUtil.convertInStatement("projectid",tempProjectID)+"))";//项目为私有时，需用户有权限
			}
			
			// For any kind other than 1, 2, 90, 91 or 95, searchCondition is still empty at this
			// point, so only the parent and text filters narrow the search.
			if (!conditionVo.getParentProjectCode().equals("")) {
				searchCondition = searchCondition
						+ " and parentProjectID in (select projectID from"
						+ " pj_baseInfo where projectCode like '%"
						+ escapeLiteral(conditionVo.getParentProjectCode()) + "%')";
			}
			if (!conditionVo.getParentProjectName().equals("")) {
				searchCondition = searchCondition
						+ " and parentProjectID in (select projectID from "
						+ "pj_baseInfo where projectName like '%"
						+ escapeLiteral(conditionVo.getParentProjectName()) + "%')";
			}			
			
			
			StringBuffer sbSql = new StringBuffer();
			sbSql.append("select projectID,projectName,projectCode,sequenceKey,description,parentProjectID,type,");
			sbSql.append("(select projectName from pj_baseInfo p where p.projectID=pj_baseInfo.parentProjectID) as parentProjectName");
			// Unlike the by-user searches, the base WHERE clause carries no access IN clause.
			// Access limits come only from the kind branches above.
			sbSql.append(" from pj_baseInfo where");
			//所加限定条件部分
			sbSql.append(" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
					+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
					+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'");
			sbSql.append(searchCondition);			
			sbSql.append(" order by sequenceKey");
		
			try {
				SearchProjectVO newvo = null;
				Hashtable ht = null;
				String countSql = "";
				List rowList =
					(List) dbManager.executeQueryVector4(
							sbSql.toString(),
						startPos,
						countPerPage);
				Iterator iterator = rowList.iterator();
				while (iterator.hasNext()) {
					newvo = new SearchProjectVO();
					ht = (Hashtable) iterator.next();
					newvo.setProjectID(
							Long.parseLong(ht.get("projectID".toUpperCase()).toString()));
					newvo.setProjectName(ht.get("projectName".toUpperCase()).toString());
					newvo.setProjectCode(ht.get("projectCode".toUpperCase()).toString());
					newvo.setDescription(ht.get("description".toUpperCase()).toString());
					newvo.setParentProjectName(
						ht.get("parentProjectName".toUpperCase()).toString());
					String strTT = ht.get("type".toUpperCase()).toString();
					// Of the paged searches shown, only this one also stores the numeric type on
					// the value object. Integer.parseInt throws if the type column is not an
					// integer.
					newvo.setType(Integer.parseInt(strTT));
					if (strTT.equals("0")) {
						newvo.setTypeName("项目群组");
					}else if(strTT.equals("1")){
						newvo.setTypeName("项目");
					}else if(strTT.equals("3")){
						newvo.setTypeName("子项目");
					}else if(strTT.equals("4")){
						newvo.setTypeName("日常运作");
					}
					returnList.add(newvo);
				}
				//查询总行数
				sbSql = new StringBuffer();
				// The count query uses the same text filters and searchCondition as the page
				// query, without ORDER BY.
				sbSql.append("select count(projectID) rowTotal from pj_baseInfo where");
				sbSql.append(" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
						+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
						+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'");
				sbSql.append(searchCondition);
				
				setPageTotal(
						dbManager.executeQueryInt(sbSql.toString()),
						countPerPage);
			} catch (SQLException se) {
				log.error(
					"searchProject() [message]:"
						+ se.getMessage()
						+ " [String]:"
						+ se.toString()
						+ " [sql]:"
						+ sbSql);
				throw new Exception(se.getMessage());
			} catch (Exception e) {
				log.error(
					"searchProject() [message]:"
						+ e.getMessage()
						+ " [String]:"
						+ e.toString()
						+ " [sql]:"
						+ sbSql);
				throw new Exception(e.getMessage());
			}
			return returnList;

	}
	
	/*----项目调整----判断用户对项目的可维护性searchRequestProjectByUser--------*/
	//项目调整 根据用户,搜索项目
	public List searchRequestProjectByUser(
			DBManager dbManager,
			SearchProjectVO conditionVo,
			int type,
			int startPos,
			int countPerPage,
			int userID)
		throws Exception {
		// Delegates with an empty typeTemp, so type 3 keeps both projects and subprojects.
		return searchRequestProjectByUser(dbManager, conditionVo, type, startPos, countPerPage, userID, "");
	}
	
	public List searchRequestProjectByUser(
			DBManager dbManager,
			SearchProjectVO conditionVo,
			int type,
			int startPos,
			int countPerPage,
			int userID,String typeTemp)
		throws Exception {
		// Paged search limited to the user's accessible projects, with a type filter chosen by
		// type and typeTemp. The access list object is emptied and returned as the result, as in
		// searchProjectByUser.
		SQLUtils SQLUtil = new SQLUtils();
		
		//获得用户可查看的项目
		List projectIDList =  AccessChecker.getInstance().getAllCol(dbManager, userID, "project", true);
		String allProjectID = "";
		for (int i = 0; i < projectIDList.size(); i++) {
			allProjectID += String.valueOf((Long)projectIDList.get(i)) + ",";
		}
		
		String tempProjectID;//最终传给sql语句
		if(!allProjectID.equals("")){
			tempProjectID = allProjectID.substring(0,allProjectID.length()-1);
		}else{
			tempProjectID = "0";
		}
		projectIDList.clear();		
		//清空后的权限项目列表用于存放结果
		List returnList = projectIDList;
		//生成条件子句
		String searchCondition = "";
		// typeTemp is read only when type is 3, because of short-circuit evaluation. Type 3 with
		// "demand" keeps type 1 only, type 3 otherwise keeps types 1 and 3, and any other type
		// keeps type 4.
		if(type==3 && typeTemp.equals("demand")){
			searchCondition = searchCondition + " and (type=1) and isopitem != 2 ";
		}else if(type==3){
			searchCondition = searchCondition + " and (type=1 or  type=3) and isopitem != 2 ";
		}else{
			searchCondition = searchCondition + " and type=4 and isopitem != 2 ";
		}
		if (!conditionVo.getParentProjectCode().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from"
					+ " pj_baseInfo where projectCode like '%"
					+ escapeLiteral(conditionVo.getParentProjectCode()) + "%')";
		}
		if (!conditionVo.getParentProjectName().equals("")) {
			searchCondition = searchCondition
					+ " and parentProjectID in (select projectID from "
					+ "pj_baseInfo where projectName like '%"
					+ escapeLiteral(conditionVo.getParentProjectName()) + "%')";
		}
		
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(
			"select projectID,projectName,projectCode,sequenceKey,description,parentProjectID,type,");
		sbSql.append(
			"(select projectName from pj_baseInfo p where p.projectID=pj_baseInfo.parentProjectID) as parentProjectName");
		sbSql.append(" from pj_baseInfo where");
                                                //生成项目权限条件
		sbSql.append(
			" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
				+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
				+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'"+" and "
				+ SQLUtil.convertInStatement("projectid",tempProjectID));//project index
		sbSql.append(searchCondition);
		sbSql.append(" order by sequenceKey");
		try {
			SearchProjectVO newvo = null;
			Hashtable ht = null;
			String countSql = "";
			List rowList =
				(List) dbManager.executeQueryVector4(
					sbSql.toString(),
					startPos,
					countPerPage);
			Iterator iterator = rowList.iterator();
			while (iterator.hasNext()) {
				newvo = new SearchProjectVO();
				ht = (Hashtable) iterator.next();
				
				newvo.setProjectID(
						Long.parseLong(ht.get("projectID".toUpperCase()).toString()));
				newvo.setProjectName(ht.get("projectName".toUpperCase()).toString());
				newvo.setProjectCode(ht.get("projectCode".toUpperCase()).toString());
				newvo.setDescription(ht.get("description".toUpperCase()).toString());
				newvo.setParentProjectName(
					ht.get("parentProjectName".toUpperCase()).toString());
				String strTT = ht.get("type".toUpperCase()).toString();
				if (strTT.equals("0")) {
					newvo.setTypeName("项目群组");
				}else if(strTT.equals("1")){
					newvo.setTypeName("项目");
				}else if(strTT.equals("3")){
					newvo.setTypeName("子项目");
				}else if(strTT.equals("4")){
					newvo.setTypeName("日常运作");
				}
				returnList.add(newvo);
			}
			//查询行数
			sbSql = new StringBuffer();
			sbSql.append(
				"select count(projectID) rowTotal from pj_baseInfo where");
			// The count repeats the access IN clause and searchCondition, so the page total
			// reflects only accessible rows.
			sbSql.append(
				" NVL(projectCode,0) like '%" + escapeLiteral(conditionVo.getProjectCode()) + "%'"
					+ " and NVL(projectName,0) like '%" + escapeLiteral(conditionVo.getProjectName()) + "%'"
					+ " and NVL(description,0) like '%" + escapeLiteral(conditionVo.getDescription()) + "%'"+" and "
					+ SQLUtil.convertInStatement("projectid",tempProjectID));
			sbSql.append(searchCondition);	
			setPageTotal(
				dbManager.executeQueryInt(sbSql.toString()),
				countPerPage);
				
		} catch (SQLException se) {
			log.error("searchProject() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sbSql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error("searchProject() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}

//----项目树ajax功能-----begin-------	
	public ArrayList getProjectTree(DBManager dbm, String strPJID,String type,String userID,String accessProject) throws Exception{
		// Returns the direct children of strPJID as raw row Hashtables for a tree view. strPJID is
		// placed in the SQL as is, so it must be a valid numeric literal.
		ArrayList returnList = new ArrayList(0);
		StringBuffer sbSql = new StringBuffer();
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			// isAccessProject is true for an empty or "wbsrel" accessProject, so any other value
			// skips the access restriction entirely.
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				// No accessible projects means an empty list, returned without querying the
				// children.
				if(allProjectID.length() == 0) return returnList;
			}
			

			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select * from pj_baseinfo a where parentprojectid = " + strPJID);
			// Type "0" limits the children to groups; any other value adds no type filter.
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			
			if(isAccessProject(accessProject)){
				// Keeps child a when some accessible project b has a sequencekey starting with a's
				// key, meaning a is b or an ancestor of b. For example, child key "0001" stays
				// visible when only "00010003" is accessible, so the tree can be expanded down to
				// it.
				sbSql.append(" and exists (select projectid from pj_baseinfo b where "+SQLUtil.convertInStatement("b.projectid",allProjectID)+" and b.sequencekey like a.sequencekey || '%')");
			}
			
			sbSql.append(" order by sequencekey");
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			
			Hashtable dptHt;
			
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				returnList.add(dptHt);
			}

		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectTree() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}
	
	public ArrayList getDeptProject(DBManager dbm, String strDPTID,String type,String userID,String accessProject) throws Exception{
		// Lists projects whose departmentid equals strDPTID. Type "0" or "1" filters by type, and
		// the access restriction is an exact IN match with no ancestor matching as in the tree.
		ArrayList returnList = new ArrayList(0);
	
		StringBuffer sbSql = new StringBuffer();
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				if(allProjectID.length() == 0) return returnList;
			}
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select * from pj_baseinfo a where departmentid = " + strDPTID);
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			else if(type.equals("1"))
				sbSql.append(" and type = 1");
			if(isAccessProject(accessProject)){
				sbSql.append(" and "+SQLUtil.convertInStatement("projectid",allProjectID));
			}
			sbSql.append(" order by sequencekey");
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			
			Hashtable dptHt;
			
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				returnList.add(dptHt);
			}

		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getDeptProject() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}
	
	public ArrayList getGroupProject(DBManager dbm, String strGroupID,String type,String userID,String accessProject) throws Exception{
		// Lists projects linked to custom group strGroupID through cfg_customgrouprelate. Only
		// projectid, projectname and type are selected, in sequencekey order.
		ArrayList returnList = new ArrayList(0);
	
		StringBuffer sbSql = new StringBuffer();
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				if(allProjectID.length() == 0) return returnList;
			}
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select p.projectid,p.projectname,p.type from cfg_customgrouprelate g,pj_baseinfo p ");
			sbSql.append(" where groupid = " + strGroupID + " and p.projectid = g.relateid ");
			if(type.equals("0") || type.equals("1"))
				sbSql.append(" and p.type = " + type);
			if(isAccessProject(accessProject)){
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",allProjectID));
			}
			sbSql.append(" order by p.sequencekey ");
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			
			Hashtable dptHt;
			
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				returnList.add(dptHt);
			}

		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getGroupProject() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}	
//----项目树ajax功能-----end-------
	
	public ArrayList getProjectList(DBManager dbm, ArrayList arList,String type,String userID) throws Exception{
		// Sorts each criterion by its dataType into dept, pj, type, state, group or explicit
		// project IDs; unknown dataTypes are ignored. Each collector then adds matching IDs to
		// projectIDList, so the result is the union of all criteria, not their intersection.
		ArrayList returnList = new ArrayList(0);
		ArrayList deptList = new ArrayList(0);
		ArrayList projectIDList = new ArrayList(0);
		ArrayList typeList = new ArrayList(0);
		ArrayList stateList = new ArrayList(0);
		ArrayList groupList = new ArrayList(0);
		ArrayList pjList = new ArrayList(0);
		
		try {
			HashMap hm;
			String dataID,dataType;
			for(int i=0;i<arList.size();i++){
				hm = (HashMap)arList.get(i);
				// Each map must hold non-null dataID and dataType entries, because toString is
				// called on both.
				dataID = hm.get("dataID").toString();
				dataType = hm.get("dataType").toString();				
				if(dataType.equals("dept")){
					deptList.add(dataID);
				}else if(dataType.equals("pj")){
					pjList.add(dataID);
				}else if(dataType.equals("type")){
					typeList.add(dataID);
				}else if(dataType.equals("state")){
					stateList.add(dataID);
				}else if(dataType.equals("group")){
					groupList.add(dataID);
				}else if(dataType.equals("project")){
					projectIDList.add(dataID);
				}
			}
			//部门--获得所有可用项目
			getDeptProjectList(dbm,deptList,type,projectIDList);
			
			//父项目--获得所有可用项目
			getPjProjectList(dbm,pjList,type,projectIDList);			
			
			//项目类型--获得所有可用项目
			getTypeProjectList(dbm,typeList,type,projectIDList);
			
			//项目状态--获得所有可用项目
			getStateProjectList(dbm,stateList,type,projectIDList);
			
			//自定义组--获得所有可用项目
			getGroupProjectList(dbm,groupList,type,projectIDList);
			
			//获得项目详细信息
			if(projectIDList.size() > 0)
				returnList = getProjectInfoList(dbm,projectIDList,type,userID);

		}  catch (Exception e) {
			e.printStackTrace();
			// Unlike the other methods, this catch does not log; it rethrows only the message.
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}
	
//-----获得项目详细信息----begin----------------------------	
	private ArrayList getProjectInfoList(DBManager dbm, ArrayList projectList,String type,String userID) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList();
		try {
			
			String maxP = "";			
			//获得用户可查看的项目
			List projectIDList =  AccessChecker.getInstance().getAllCol(dbm, Integer.parseInt(userID), "project", true);
			maxP =  projectIDList.toString().replace("[","").replace("]","");
			ArrayList userProjectList = new ArrayList();
			for(int i = 0; i< projectList.size();i++){	
				String askProject = projectList.get(i).toString();
				if(projectIDList.contains(new Long(askProject))) 	userProjectList.add(askProject);
			}
			// If none of the requested projects is accessible, an empty list is returned before
			// the detail query.
			if(userProjectList.size()==0) return returnList;			
			
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select projectid,projectname,projectcode,type,");
			// projectType is the WORKPROCESS class name for the project's projectstatusid.
			// projectManager is one user holding a principal role of role type 3 or 4; rownum = 1
			// keeps a single name when several qualify.
			sbSql.append("(select classname from WORKPROCESS w where classid = p.projectstatusid) as projectType,");
			sbSql.append("(select u.username from org_userinfo u,PJ_PROJECTACCESS pa,org_role r");
			sbSql.append(" where u.userid = pa.userid and p.projectid = pa.projectid and pa.roleid = r.roleid ");
			sbSql.append(" and r.roletypeid in (3,4) and r.PRINCIPAL = 1 and rownum = 1) as projectManager,");
			sbSql.append(" d.departmentname,d.departmentowner");
			// The inner join with dpt_department drops any project whose departmentid has no
			// matching department row.
			sbSql.append(" from pj_baseinfo p,dpt_department d");
			sbSql.append(" where p.departmentid = d.departmentid");
			if(type.equals("0") || type.equals("1"))
				sbSql.append(" and p.type = " + type);
				// This append runs for every type value; the if above covers only the preceding
				// type filter.
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",userProjectList.toString().replace("[","").replace("]","")));
			sbSql.append(" order by p.sequencekey");
			
			Iterator iterator =
					dbm.executeQueryVector3(sbSql.toString()).iterator();
			
				Hashtable resultHt;
				// At most 200 rows are copied into the result, although the query itself is not
				// limited.
				int itemCount = 0; //表示从树上查找，超过200个不显示
				while (iterator.hasNext() && itemCount < 200) { 
					resultHt = (Hashtable)iterator.next();
					returnList.add(resultHt);
					itemCount++;
				}			
	
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectInfoList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}	
	
	
	//首页--项目查找--得到满足条件的项目
	public ArrayList getProjectInfoList(DBManager dbm, ArrayList projectList) throws Exception{
		// Loads details for the given IDs with no access check and no 200-row cap.
		// ArrayList.toString with the brackets removed gives a list like "5, 9" for the IN clause.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList();
		SQLUtils SQLUtil = new SQLUtils();
		try {
			sbSql.append("select projectid,projectname,projectcode,type,");
			sbSql.append("(select classname from WORKPROCESS w where classid = p.projectstatusid) as projectType,");
			sbSql.append("(select u.username from org_userinfo u,PJ_PROJECTACCESS pa,org_role r");
			sbSql.append(" where u.userid = pa.userid and p.projectid = pa.projectid and pa.roleid = r.roleid ");
			sbSql.append(" and r.roletypeid in (3,4) and r.PRINCIPAL = 1 and rownum = 1) as projectManager,");
			sbSql.append(" d.departmentname,d.departmentowner");
			sbSql.append(" from pj_baseinfo p,dpt_department d");
			sbSql.append(" where p.departmentid = d.departmentid");
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",projectList.toString().replace("[","").replace("]","")));
			sbSql.append(" order by p.sequencekey");
			
			Hashtable resultHt;
			Iterator iterator =	dbm.executeQueryVector3(sbSql.toString()).iterator();
		
			while (iterator.hasNext()) { 
				resultHt = (Hashtable)iterator.next();
				returnList.add(resultHt);
			}			
	
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectInfoList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}		
	
	
	private void getGroupProjectList(DBManager dbm, ArrayList groupList,String type,ArrayList projectList) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		// An empty criterion list returns before any query runs, leaving projectList unchanged.
		if(groupList.size()==0) return;
		try {
			// The group IDs go straight into an IN list. For example, [3, 7] becomes "3, 7".
			String strGroupID = groupList.toString().replace("[","").replace("]","");
			
			sbSql.append("select p.projectid from cfg_customgrouprelate g,pj_baseinfo p ");
			sbSql.append(" where groupid in (" + strGroupID + ") and p.projectid = g.relateid ");
			if(type.equals("0") || type.equals("1"))
				sbSql.append(" and p.type = " + type);
			
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			Hashtable dptHt;
			String projectID;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				projectID = dptHt.get("projectid".toUpperCase()).toString();
				
				// IDs are stored as Strings, so this contains check removes duplicates across all
				// collectors feeding the same list.
				if(!projectList.contains(projectID))
					projectList.add(projectID);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getGroupProjectList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Adds projects whose currentstatus is in the given status IDs, optionally limited to type 0
	 * or 1.
	 */
	private void getStateProjectList(DBManager dbm,ArrayList stateList,String type,ArrayList projectList) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		if(stateList.size()==0) return;
		try {
			String strStateID = stateList.toString().replace("[","").replace("]","");
			
			sbSql.append("select projectid from pj_baseinfo where currentstatus in (" + strStateID + ")");
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			else if(type.equals("1"))
				sbSql.append(" and type = 1");
			
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			Hashtable dptHt;
			String projectID;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				projectID = dptHt.get("projectid".toUpperCase()).toString();
				
				if(!projectList.contains(projectID))
					projectList.add(projectID);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getStateProjectList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * The "type" criterion matches projectstatusid, the same column whose WORKPROCESS class name
	 * the detail queries show as projectType.
	 */
	private void getTypeProjectList(DBManager dbm,ArrayList typeList,String type,ArrayList projectList) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		if(typeList.size()==0) return;
		try {
			String strTypeID = typeList.toString().replace("[","").replace("]","");
			
			sbSql.append("select projectid from pj_baseinfo where projectstatusid in (" + strTypeID + ")");
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			else if(type.equals("1"))
				sbSql.append(" and type = 1");
			
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			Hashtable dptHt;
			String projectID;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				projectID = dptHt.get("projectid".toUpperCase()).toString();
				
				if(!projectList.contains(projectID))
					projectList.add(projectID);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getTypeProjectList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * The list holds project IDs from "pj" criteria. Each listed project and every project whose
	 * sequencekey starts with its key, meaning its descendants, is added.
	 */
	private void getPjProjectList(DBManager dbm, ArrayList deptList,String type,ArrayList projectList) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		if(deptList.size()==0) return;
		SQLUtils SQLUtil = new SQLUtils();
		try {
			String strPjList = deptList.toString().replace("[","").replace("]","");
			sbSql.append("select projectid from pj_baseinfo a");
			sbSql.append(" where exists (select projectid from pj_baseinfo b where "+SQLUtil.convertInStatement("b.projectid",strPjList));
			sbSql.append(" and a.sequencekey like b.sequencekey || '%')");
			
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			else if(type.equals("1"))
				sbSql.append(" and type = 1");
			
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			Hashtable dptHt;
			String projectID;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				projectID = dptHt.get("projectid".toUpperCase()).toString();
				
				if(!projectList.contains(projectID))
					projectList.add(projectID);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getPjProjectList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * Expands each listed department to itself and every department whose sequencekey starts with
	 * its key, then adds all projects in those departments.
	 */
	private void getDeptProjectList(DBManager dbm, ArrayList deptList,String type,ArrayList projectList) throws Exception{
		StringBuffer sbSql = new StringBuffer();
		if(deptList.size()==0) return;
		try {
			String strDeptList = deptList.toString().replace("[","").replace("]","");
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select projectid from pj_baseinfo a where departmentid in (");
			sbSql.append("select departmentid from dpt_department a");
			sbSql.append(" where exists (select departmentid from dpt_department b where "+SQLUtil.convertInStatement("b.departmentid",strDeptList));
			sbSql.append(" and a.sequencekey like b.sequencekey || '%'))");
			
			if(type.equals("0"))
				sbSql.append(" and type = 0");
			else if(type.equals("1"))
				sbSql.append(" and type = 1");
			
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			Hashtable dptHt;
			String projectID;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				projectID = dptHt.get("projectid".toUpperCase()).toString();
				
				if(!projectList.contains(projectID))
					projectList.add(projectID);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getDeptProjectList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * 
	 * 
	 * 查找功能--project
	 * */
	public ArrayList getProjectInfoList(DBManager dbm, String strKey,Hashtable htSearch,String type,String userID,String accessProject) throws Exception{
		// Keyword finder: matches strKey against project name or code, appends the extra
		// conditions from htSearch, applies the access restriction, and returns at most 200 detail
		// rows.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList();
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				if(allProjectID.length() == 0) return returnList;
			}
			
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select projectid,projectname,projectcode,type,");
			sbSql.append("(select classname from WORKPROCESS w where classid = p.projectstatusid) as projectType,");
			sbSql.append("(select u.username from org_userinfo u,PJ_PROJECTACCESS pa,org_role r");
			sbSql.append(" where u.userid = pa.userid and p.projectid = pa.projectid and pa.roleid = r.roleid ");
			sbSql.append(" and r.roletypeid in (3,4) and r.PRINCIPAL = 1 and rownum = 1) as projectManager,");
			sbSql.append(" d.departmentname,d.departmentowner");
			sbSql.append(" from pj_baseinfo p,dpt_department d");
			sbSql.append(" where p.departmentid = d.departmentid");
			if(type.equals("0"))
				sbSql.append(" and p.type = 0");
			else if(type.equals("1"))
				sbSql.append(" and p.type = 1");
				// This append runs for every type value. A null strKey stays null through
				// escapeLiteral and is concatenated as the text "null".
				sbSql.append(" and (p.projectname like '%"+escapeLiteral(strKey)+"%' or p.projectcode like '%"+escapeLiteral(strKey)+"%')");
			
			// Appends one condition per htSearch entry, in Hashtable enumeration order.
			makeSearchCondition(htSearch,sbSql);
						
			// The access IN clause comes after the htSearch conditions; the order has no effect
			// because every part is joined with AND.
			if(isAccessProject(accessProject)){
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",allProjectID));
			}

			sbSql.append(" order by p.sequencekey");
						
			Iterator iterator =
				dbm.executeQueryVector3(sbSql.toString()).iterator();
			Hashtable resultHt;
			int itemCount = 0; //表示从树上查找，超过200个不显示
			while (iterator.hasNext() && itemCount < 200) { 
				resultHt = (Hashtable)iterator.next();
				returnList.add(resultHt);
				itemCount++;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectInfoList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}	
	
	//增加查找功能:得到QMS项目类型
	public ArrayList getProjectTypeList(DBManager dbm,String classID) throws Exception{
		// Returns up to 200 non-deleted WORKPROCESS rows whose objectid is classID; these rows
		// supply the type choices used by getProjectByType.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList();
		try {	
			sbSql.append("select * from WORKPROCESS where objectid = " + classID);
			sbSql.append(" and delflag = 0");
			
			Iterator iterator =
				dbm.executeQueryVector3(sbSql.toString()).iterator();
			Hashtable resultHt;
			int itemCount = 0; //表示从树上查找，超过200个不显示
			while (iterator.hasNext() && itemCount < 200) { 
				resultHt = (Hashtable)iterator.next();
				returnList.add(resultHt);
				itemCount++;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectTypeList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;		
	}	
	
	//增加查找功能:得到QMS项目状态
	public ArrayList getProjectStateList(DBManager dbm,String classID) throws Exception{
		// Same as getProjectTypeList but reads WORKPROCESS_STAT, which supplies the status choices
		// used by getProjectByState.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList();
		try {	
			sbSql.append("select * from WORKPROCESS_STAT where objectid = " + classID);
			sbSql.append(" and delflag = 0");
			
			Iterator iterator =
				dbm.executeQueryVector3(sbSql.toString()).iterator();
			Hashtable resultHt;
			int itemCount = 0; //表示从树上查找，超过200个不显示
			while (iterator.hasNext() && itemCount < 200) { 
				resultHt = (Hashtable)iterator.next();
				returnList.add(resultHt);
				itemCount++;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectStateList() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;	
	}
	
	//增加查找功能:得到QMS项目类型下的项目
	public ArrayList getProjectByType(DBManager dbm,String strTypeID,String type,String userID,String accessProject) throws Exception{
		// Lists projects whose projectstatusid equals strTypeID, optionally limited to type 0 or 1
		// and to the user's accessible projects.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList(0);
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				if(allProjectID.length() == 0) return returnList;
			}
			
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select p.projectid,p.projectname,p.type from pj_baseinfo p ");
			sbSql.append(" where projectstatusid = " + strTypeID);
			if(type.equals("0") || type.equals("1"))
				sbSql.append(" and p.type = " + type);
			if(isAccessProject(accessProject)){
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",allProjectID));
			}			

			sbSql.append(" order by p.sequencekey ");
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());
			
			Hashtable dptHt;
			
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				returnList.add(dptHt);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectByType() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;	
	}
	
	//增加查找功能:得到QMS项目状态下的项目
	public ArrayList getProjectByState(DBManager dbm,String strStateID,String type,String userID,String accessProject) throws Exception{
		// Lists projects whose currentstatus equals strStateID, with the same type and access
		// handling as getProjectByType.
		StringBuffer sbSql = new StringBuffer();
		ArrayList returnList = new ArrayList(0);
		try {
			//获得用户可查看的项目
			String allProjectID = "";
			if(isAccessProject(accessProject)){
				allProjectID = getAccessProject(dbm, userID, accessProject);
				if(allProjectID.length() == 0) return returnList;
			}
			
			SQLUtils SQLUtil = new SQLUtils();
			sbSql.append("select p.projectid,p.projectname,p.type from pj_baseinfo p ");
			sbSql.append(" where currentstatus = " + strStateID);
			if(type.equals("0") || type.equals("1"))
				sbSql.append(" and p.type = " + type);
			if(isAccessProject(accessProject)){
				sbSql.append(" and "+SQLUtil.convertInStatement("p.projectid",allProjectID));
			}			
			
			sbSql.append(" order by p.sequencekey ");
			Vector returnVector = dbm.executeQueryVector3(sbSql.toString());			
			
			Hashtable dptHt;
			for(int i=0;i<returnVector.size();i++){
				dptHt = (Hashtable)returnVector.get(i);
				returnList.add(dptHt);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectByState() [message]:"
				+ e.getMessage()
				+ " [String]:"
				+ e.toString()
				+ " [sql]:"
				+ sbSql);
			throw new Exception(e.getMessage());
		}
		return returnList;	
	}
	
	/**
	 * accessProject must not be null. An empty value means a plain access restriction and "wbsrel"
	 * (any case) a stricter one; any other value means no restriction.
	 */
	private boolean isAccessProject(String accessProject){
		boolean bAccess = false;
		if(accessProject.equals("") || accessProject.equalsIgnoreCase("wbsrel"))
			bAccess = true;
		return bAccess;
	}
	/**
	 * True only for "wbsrel", ignoring case, which switches getAccessProject to the extra
	 * per-project permission check.
	 */
	private boolean isAccessProjectWBS(String accessProject){
			boolean bAccess = false;
			if(accessProject.equalsIgnoreCase("wbsrel"))
				bAccess = true;
			return bAccess;
		}
	/**
	 * Returns the user's accessible project IDs as a comma list such as "4, 8, 15". For "wbsrel"
	 * each project is also checked with isPermit for component 40201 at access level 2. An empty
	 * result is returned as "", which callers treat as no access and stop early.
	 */
	private String getAccessProject(DBManager dbm,String strUserID,String accessProject) throws Exception{
		AccessChecker ac = AccessChecker.getInstance();
		ac.setDBM(dbm);		
		List projectIDList =  ac.getAllCol(dbm, Integer.parseInt(strUserID), "project", true);
		
		
		if(isAccessProjectWBS(accessProject)){			
			FunctionListItem functionListItem = new FunctionListItem();
			functionListItem.setComponentID(40201);//wbs调整权限点
			functionListItem.setAccessLevel(2);
			ArrayList functionList = new ArrayList();
			functionList.add(functionListItem);			
			HashMap params = null; // 用于传递资源参数
			boolean bHasAccess;
			
			// Iterator.remove is used so projects can be dropped from the list while iterating
			// without a ConcurrentModificationException.
			for (Iterator it = projectIDList.iterator(); it.hasNext();) {
				Long project = (Long) it.next();
				
		        // A fresh params map per project carries only the current project under the key
		        // "project" to isPermit.
		        params = new HashMap();
		        params.put("project", project);
				bHasAccess = ac.isPermit(Integer.parseInt(strUserID), functionList, params);
				if(!bHasAccess)
					it.remove();
			}

		}
		return projectIDList.toString().replace("[", "").replace("]", "");
	}
	
	//项目调整
	public static List getAccessProject(DBManager dbm,String strUserID) throws NumberFormatException, SQLException, Exception{
		// Caches by the user ID string. The first call for a user loads the list from
		// AccessChecker and stores it. Later calls with the same string return that stored list
		// object without another lookup, so every caller shares it.
		List list = (List)pjAccessList.get(strUserID);
		if(list == null){
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);		
			ArrayList projectIDList = ac.getAllCol(dbm, Integer.parseInt(strUserID), "project", true);
			pjAccessList.put(strUserID, projectIDList);
			return projectIDList;
		}
		return list;
	}
	
	/**
	 * Doubles each single quote so a value like O'Brien becomes O''Brien inside a quoted SQL
	 * literal; null is returned as null. Percent and underscore are not changed, so they still act
	 * as LIKE wildcards in the search patterns.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Each key is taken as a p column name, and its value must carry its own operator and operand.
	 * For example, key currentstatus with value " = 3" appends " and p.currentstatus = 3".
	 */
	private void makeSearchCondition(Hashtable htSearch,StringBuffer sbSql) throws Exception{
		try{
			Enumeration enu = htSearch.keys();
			String key;
			while(enu.hasMoreElements()){
				key = enu.nextElement().toString();
				sbSql.append(" and p."+key+htSearch.get(key).toString());
			}
		}catch (Exception e) {
			throw e;			
		}
	}		
}
