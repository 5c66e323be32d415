/*
 * Builds the data behind a user's personal work page: alert, mail and message counts and lists,
 * pending timesheet approvals, workflow items, open risks and problems, monitored projects and
 * contracts, and report selections. Each public method takes a DBManager from the caller, builds
 * SQL by concatenating its arguments, reads rows as Hashtables keyed by upper-case column names,
 * and maps them into value objects or maps. getMyMessageList and getMsgListPaging store row and
 * page totals in instance fields, so getPageTotal and getRowTotal only reflect the last such call
 * on the same instance. Access checks use the AccessChecker singleton, which each calling method
 * first points at the current DBManager. Most methods log the SQL that failed and rethrow a plain
 * Exception that carries only the message.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.bean.MyMessageVO;
import com.galnevia.process.mywork.vo.MainPageVO;
import com.galnevia.process.mywork.vo.MyRiskVO;
import com.galnevia.process.mywork.vo.SummaryVO;
import com.galnevia.process.mywork.vo.WKMonitorscopeVO;
import com.galnevia.process.mywork.vo.WKReportVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.AppendWorkflowDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MainPageDAO {
	/**
	 * One logger shared by all instances. Error entries are built as method label, message,
	 * toString and, where available, the SQL text.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageDAO.class.getName());

	 /**
	  * Page count from the most recent paged query. Only setPageTotal writes it, and it stays 0
	  * until a paged method runs.
	  */
	 private int pageTotal;
	 /**
	  * Row count from the most recent paged query. getRowTotal returns it.
	  */
	 private int rowTotal1;   
	 
	 public int getPageTotal() {
		return pageTotal;
	 }
	 public int getRowTotal() {
			return rowTotal1;
	 }
     /**
      * Stores the row count and derives the page count by ceiling division. For example, 25 rows
      * with a page size of 10 give 25%10=5, so 2+1=3 pages, while 20 rows give exactly 2. Callers
      * pass endRow as the page size, and a page size of 0 throws ArithmeticException.
      */
     private void setPageTotal(int rowTotal,int pageSize)
     {
    	
    	rowTotal1=rowTotal;
     	if(rowTotal%pageSize==0)
     		pageTotal=rowTotal/pageSize;
     	else
     		pageTotal=rowTotal/pageSize+1;
     }
	/**
	 * Reads the pj_baseinfo row whose projectID equals the userID argument and returns typeID,
	 * parentID and parentName. The map stays empty when no row matches. If several rows match,
	 * later rows overwrite earlier keys.
	 */
	public HashMap getParaForProject(DBManager dbm, String userID) throws Exception {
		HashMap criterias = new HashMap();     
		String sql = "";
		try {
			sql ="select projectID,type,parentprojectid,departmentid from pj_baseinfo where projectID=" + userID;
			Vector departments = dbm.executeQueryVector3(sql);
			for (int i = 0; i < departments.size(); i++) {
				Hashtable dep = (Hashtable) departments.get(i);
				// Column values are read with toString, so a column the row lacks would throw
				// before anything is stored.
				criterias.put("typeID", dep.get("type".toUpperCase()).toString()); //类型
			    criterias.put("parentID", dep.get("parentprojectid".toUpperCase()).toString()); //父项目ID
			    String temp=dep.get("parentprojectid".toUpperCase()).toString();//父项目ID
			    // A second lookup resolves the parent project's name. If the parent row does not
			    // exist, parentName is simply left out of the map.
			    sql = "select projectName from pj_baseinfo where projectID=" + temp;
			    Vector departments1 = dbm.executeQueryVector3(sql);
			    for (int j = 0; j < departments1.size(); j++) {
					Hashtable dep1 = (Hashtable) departments1.get(j);
				    criterias.put("parentName", dep1.get("projectName".toUpperCase()).toString()); //父项目名称
			    }
			}
			return criterias;
		} catch (SQLException e) {
			log.error("getParaForProject() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getParaForProject() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
   /**
    * Returns one MainPageVO per alert of the user that has not been deleted (delFlag=0), holding
    * its ID, title and creation date. The result is in database order.
    */
   public List getSystemMessageList(DBManager dbm, String userID) throws Exception {		
	   List list = new ArrayList();
	   String sql="";
	   DateUtil dateUtil=new DateUtil();
	   try 
	   {   
	    sql = "select alertID,title,createDate from pj_alert where userID="+ userID +" and delFlag=0";
		Vector departments = dbm.executeQueryVector3(sql);
		for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
	    Hashtable htab = (Hashtable) iterator.next();
		MainPageVO mainPageVO = new MainPageVO();
		mainPageVO.setAlertID(htab.get("alertID".toUpperCase()).toString());	
		mainPageVO.setAlertTitle(htab.get("title".toUpperCase()).toString());	
		String date=htab.get("createDate".toUpperCase()).toString();
    	// An empty creation date is kept as an empty string, and only non-empty dates go through
    	// DateUtil's string conversion.
    	if(!date.equals(""))
    	{
		date=DateUtil.convertStringToString(date);
    	}
		mainPageVO.setAlertDate(date);
		
		list.add(mainPageVO);
	   }
	   
	   return list;
	  } catch (SQLException e)  {
		log.error("getSystemMessageList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sql);
	     throw new Exception(e.getMessage());
      } catch (Exception e) {
	     log.error("getSystemMessageList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sql);
	     throw new Exception(e.getMessage());
      }
   }

	/**
	 * Counts the user's mailbox entries per status and returns a map keyed by the status string,
	 * such as "1". Each value holds the total count and the count with isRead=1 for that status.
	 */
	public HashMap getMailList(DBManager dbm, String userId) throws Exception {
		StringBuffer sb = new StringBuffer();
		HashMap list = new HashMap();
	
		try {
			int allCount=0;
			sb
					.append("select status,count(mailID) as mailCount,");
			sb
					.append("(select count(mailID) from comm_mailbox c where c.userID=" + userId + " and c.status=comm_mailbox.status and isRead=1) as mailReadCount");
			sb
					.append(" from comm_mailbox where userID=" + userId + " group by status order by status");
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				MainPageVO mainPageVO = new MainPageVO();
				Hashtable htab = (Hashtable) iterator.next();

				mainPageVO.setMailStatus(Integer.parseInt(htab.get("status".toUpperCase()).toString()));
				mainPageVO.setMailCount(Integer.parseInt(htab.get("mailCount".toUpperCase()).toString()));
				mainPageVO.setMailReadCount(Integer.parseInt(htab.get("mailReadCount".toUpperCase()).toString()));
				// The status "3" row has its count replaced by the running total of the rows
				// before it. Rows arrive in ascending status order, so with status 1 at 4 mails
				// and status 2 at 6, the status 3 entry shows 10. Statuses above 3 come later and
				// do not change that value.
				if(htab.get("status".toUpperCase()).toString().equals("3")){
					mainPageVO.setMailCount(allCount);
				}else{
					allCount =  allCount + mainPageVO.getMailCount();
				}
				list.put(htab.get("status".toUpperCase()).toString(), mainPageVO);
			}
			return list;
		} catch (SQLException e) {
			log.error("getMailList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMailList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns a map with "system", the number of undeleted alerts, and "mail", the number of
	 * status 1 mails with isRead=1. Both counts are kept as strings.
	 */
	public HashMap getSystemList(DBManager dbm, String userId) throws Exception {
		StringBuffer sb = new StringBuffer();
		HashMap list = new HashMap();
			
		try {
			sb.append("select count(alertID) as cnt,'system' as type from pj_alert where userID=" + userId + " and delFlag=0 ");
			// A plain UNION would drop identical rows, but the literal type column differs between
			// the two selects, so both count rows always come back.
			sb.append(" union ");	
			sb.append("select count(mailID)as cnt,'mail' as type from comm_mailbox c where c.userID=" + userId + " and c.status=1 and isRead=1");
			
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				MainPageVO mainPageVO = new MainPageVO();
				Hashtable htab = (Hashtable) iterator.next();
				// The tag column chosen in SQL decides the map key, and any row not tagged
				// 'system' is stored under "mail".
				if (htab.get("type".toUpperCase()).toString().equals("system")){
				    list.put("system",htab.get("cnt".toUpperCase()).toString());
				} else
					list.put("mail",htab.get("cnt".toUpperCase()).toString());
				}		
			return list;
		} catch (SQLException e) {
			log.error("getSystemList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getSystemList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}

   // 得到待审核工时项
	public Map getTimeSheetList(DBManager dbm, String userId, int checkFlag)
			throws Exception {
		Map map = new HashMap();
		try {
			// Builds a comma-separated list of the departments the user may approve. An empty
			// string means there are none.
			String mydeptstr = getMyApprovalDeptStr(dbm, Integer.parseInt(userId));
			String topdepartSQL = "";
			// Turns the department list into a subquery that returns the active users attached to
			// those departments. SQLUtils.convertInStatement builds the IN condition.
			if (mydeptstr != null && !mydeptstr.equals("")) {
				SQLUtils sqlUtils = new SQLUtils();
				topdepartSQL = "select distinct ou.userid from dpt_department dd ,org_userinfo ou where ou.delflag = 0 and ou.attachdepartmentid=dd.departmentid and "
						+ sqlUtils.convertInStatement("dd.departmentid", mydeptstr);
			}

			// With no departments, the user filter becomes the literal "0", so the isopitem=2
			// branch of the later query only matches userid 0.
			if (topdepartSQL.equals("")) {
				topdepartSQL = "0";
			}

			Set resteamIDs = new HashSet();
			Map timeMap = null;
			// Approval modes 0 and 1 limit timesheets by the projects the user can access. Any
			// other mode limits them by the members of the user's permitted resource teams.
			// getSummary supplies this flag from the system timesheetapprovalmode parameter.
			if (checkFlag == 0 || checkFlag == 1) {
				resteamIDs = getProjectID(dbm, Integer.parseInt(userId),
						mydeptstr);
				timeMap = getTimeSheetList(dbm, resteamIDs, "projectID", topdepartSQL.toString());
			} else {
				resteamIDs = getResteamID(dbm, Integer.parseInt(userId));
				timeMap = getTimeSheetList(dbm, resteamIDs, "userID", topdepartSQL.toString());
			}
			return timeMap;
		} catch (Exception e) {
			log.error("getTimeSheetList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	// 得到工时审核 列表
	private Map getTimeSheetList(DBManager dbm, Set allResteamIDList,
			String type, String userIds) throws Exception {
		// Returns a map with "timeSheetList", one MainPageVO per timesheet period, and totals
		// "cnt0", "cnt1" and "cnt2" across all periods. The counters are boxed into the map as
		// Integers.
		List list = new ArrayList();
		Map map = new HashMap();

		int count0 = 0;
		int count1 = 0;
		int count2 = 0;
		DateUtil dateUtil = new DateUtil();
		StringBuffer sb = new StringBuffer();
		// An empty ID set returns the empty list with zero totals and runs no query. This also
		// keeps an empty IN () out of the SQL.
		if (allResteamIDList.isEmpty()) {
			map.put("timeSheetList", list);
			map.put("cnt0", count0);
			map.put("cnt1", count1);
			map.put("cnt2", count2);
			return map;
		}

		// 每个 in 子句最多 1000 个ID，超出时拆成多个 or 条件
		int sizeAll = allResteamIDList.size();
		// queryCount is the number of chunks of at most 1000 IDs, and it is never below 1. For
		// example, 2500 IDs give m=2 and n=500, so 3 chunks, 2000 IDs give 2, and 1 to 999 IDs
		// give 1.
		int selectNumberLimit = 1000;
		int m = sizeAll / selectNumberLimit;
		int n = sizeAll % selectNumberLimit;
		int queryCount = 0;
		if (m > 0) {
			if (n == 0) {
				queryCount = m;
			} else {
				queryCount = m + 1;
			}
		} else {
			queryCount = 1;
		}

		String sqlLimit = "";
		String orSqlLimit = "";
		if (type.equals("projectID")) {
			String projectIds = "";
			if (queryCount == 1) {
				// AbstractCollection.toString renders "[1, 2, 3]", and cutting off the first and
				// last characters leaves "1, 2, 3" for the IN list.
				projectIds = allResteamIDList.toString().substring(1,
						allResteamIDList.toString().length() - 1);
				sqlLimit = sqlLimit + " and wk_timeSheet.projectID in ("
						+ projectIds + ")";
			} else {
				// The set is copied into a list so that it can be cut with subList. HashSet order
				// is arbitrary, but each ID still lands in exactly one chunk.
				List allPjIdList = new ArrayList(allResteamIDList);
				List pjIdList = null;
				// The always-false "2=1" opens the group so that every chunk can be joined with
				// "or". With 2500 IDs the chunks cover indexes 0–999, 1000–1999 and 2000–2499.
				orSqlLimit = " and ( 2=1 ";
				for (int i = 0; i < queryCount; i++) {
					pjIdList = null;
					if (i < queryCount - 1) {
						pjIdList = allPjIdList
								.subList(i * selectNumberLimit, (i + 1)
										* selectNumberLimit);
					} else {
						pjIdList = allPjIdList.subList(i * selectNumberLimit,
								allPjIdList.size());
					}
					projectIds = pjIdList.toString().substring(1,
							pjIdList.toString().length() - 1);
					orSqlLimit = orSqlLimit
							+ " or wk_timeSheet.projectID in (" + projectIds
							+ ")";
				}
				sqlLimit = orSqlLimit + " ) ";
			}

		}

		if (type.equals("userID")) {
			// In team mode all team IDs go into one IN list of a res_teamMember subquery, with no
			// chunking.
			String teamIds = allResteamIDList.toString().substring(1,
					allResteamIDList.toString().length() - 1);
			sqlLimit = sqlLimit
					+ " and wk_timeSheet.userID in (select distinct(userID) from res_teamMember where teamID in ("
					+ teamIds + "))";
		}

		try {
			// The outer select adds up three branches per timesheet period (timeStartDate,
			// timeEndDate). Each branch counts timesheets of one isopitem kind, 0, 1 or 2, that
			// have a submitted but unapproved detail with positive regular plus overtime hours.
			// The outer select orders the periods by start date.
			sb.append("select  sum(cnt0+cnt1+cnt2) as cnt,sum(cnt0) as cnt0,sum(cnt1) as cnt1,sum(cnt2) as cnt2, timeStartDate,timeEndDate from( ");
			sb.append("select count(timeSheetID) as cnt0,0 as cnt1,0 as cnt2, timeStartDate,timeEndDate from wk_timeSheet,pj_baseinfo");
			sb.append(" where exists (select timesheetid from wk_timesheetdetail wtd where wtd.submitState=1 and wtd.approvalState=0 and wtd.timesheetid=wk_timeSheet.timesheetid and (wtd.manhour+wtd.manovertime)>0 )");
			// The isopitem=0 branch also needs the timesheet's taskid to be a live task, or the
			// negated ID of a live workitem_91 or workitem_92 row. This is why ID*-1 appears in
			// the subqueries.
			sb.append(" and pj_baseinfo.projectid=wk_timeSheet.Projectid and isopitem = 0 and (wk_timeSheet.taskid in (select distinct taskid from tk_baseinfo where delflag = 0) or wk_timeSheet.taskid in (select ID*-1 from workitem_91 where delflag = 0) or wk_timeSheet.taskid in (select ID*-1 from workitem_92 where delflag = 0)) ");
			sb.append(sqlLimit);
			sb.append(" group by timeStartDate,timeEndDate ");
			sb.append(" union all ");
			sb.append("select 0 as cnt0,count(timeSheetID) as cnt1,0 as cnt2, timeStartDate,timeEndDate from wk_timeSheet,pj_baseinfo ");
			sb.append(" where exists (select timesheetid from wk_timesheetdetail wtd where wtd.submitState=1 and wtd.approvalstate=0 and (wtd.manhour + wtd.manovertime)>0  and wtd.timesheetid=wk_timeSheet.timesheetid)");
			sb
					.append(" and pj_baseinfo.projectid=wk_timeSheet.Projectid and isopitem = 1  ");
			sb.append(sqlLimit);
			sb.append(" group by timeStartDate,timeEndDate ");
			sb.append(" union all ");
			sb.append("select 0 as cnt0,0 as cnt1 ,count(timeSheetID) as cnt2,timeStartDate,timeEndDate from wk_timeSheet,pj_baseinfo ");
			sb.append(" where pj_baseinfo.delflag=0 and exists (select timesheetid from wk_timesheetdetail wtd where wtd.submitState=1 and wtd.approvalstate=0 and (wtd.manhour + wtd.manovertime)>0  and wtd.timesheetid=wk_timeSheet.timesheetid)");
			// The isopitem=2 branch also needs the project row to be undeleted. It is restricted
			// by the department user list instead of sqlLimit, so the project or team limit
			// applies only to the first two branches.
			sb.append(" and pj_baseinfo.projectid=wk_timeSheet.Projectid and isopitem = 2 ");
			// A blank user list falls back to "0" so the IN clause stays valid.
			if (userIds == null || userIds.trim().equals("")) {
				userIds = "0";
			}
			sb.append(" and userid in (" + userIds + ")");
			sb.append(" group by timeStartDate,timeEndDate ");
			sb.append("  ) aaa  group by timeStartDate,timeEndDate  order by aaa.timeStartDate ");

			String tmpSql = "";
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				MainPageVO mainPageVO = new MainPageVO();
				Hashtable htab = (Hashtable) iterator.next();

				mainPageVO.setTimeSheetCount(Integer.parseInt(htab.get(
						"cnt".toUpperCase()).toString()));
				mainPageVO.setTimeSheetCount0(Integer.parseInt(htab.get(
						"cnt0".toUpperCase()).toString()));
				mainPageVO.setTimeSheetCount1(Integer.parseInt(htab.get(
						"cnt1".toUpperCase()).toString()));
				mainPageVO.setTimeSheetCount2(Integer.parseInt(htab.get(
						"cnt2".toUpperCase()).toString()));
				// Period dates are normalised to yyyy-MM-dd, and empty dates stay empty.
				String date = htab.get("timeStartDate".toUpperCase())
						.toString();
				if (!date.equals("")) {
					date = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
							.convertStringToDate(date));
				}
				mainPageVO.setTimeStartDate(date);

				date = htab.get("timeEndDate".toUpperCase()).toString();
				if (!date.equals("")) {
					date = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
							.convertStringToDate(date));
				}
				mainPageVO.setTimeEndDate(date);

				// The totals add up the per-period counts, so cnt0+cnt1+cnt2 equals the sum of
				// every row's cnt.
				count0 = count0
						+ Integer.parseInt(htab.get("cnt0".toUpperCase()).toString());
				count1 = count1
						+ Integer.parseInt(htab.get("cnt1".toUpperCase()).toString());
				count2 = count2
						+ Integer.parseInt(htab.get("cnt2".toUpperCase()).toString());
				list.add(mainPageVO);
			}
		} catch (SQLException e) {
			log.error("getTimeSheetList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getTimeSheetList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		// The map is filled after the try block, so both the normal path and the early empty-set
		// return give callers the same four keys.
		map.put("timeSheetList", list);
		map.put("cnt0", count0);
		map.put("cnt1", count1);
		map.put("cnt2", count2);
		return map;
	}

	
	
	/**
	 * Delegates to MyworkDAO.getMyWorkflow with the numeric user ID and object type. A non-numeric
	 * userId surfaces as the rethrown Exception. getSummary counts this list with object type "1".
	 */
	public List getWorkFlowList(DBManager dbm, String userId,String objectType) throws Exception {		
		   MyworkDAO dao=new MyworkDAO(dbm);
		   List list = new ArrayList();
		   try 
		   {  
			  return dao.getMyWorkflow(Integer.parseInt(userId),objectType);
		   } 
		   catch (Exception e) {
		     log.error("getWorkFlowList() [message]:" + e.getMessage() + " [String]:" + e.toString());
		     throw new Exception(e.getMessage());
		   }
	}

	// 取得我的审批部门ID串
	private String getMyApprovalDeptStr(DBManager dbm, int userID) throws Exception {
		// Joins the department IDs returned by AccessChecker.getAllCol into a comma list with no
		// spaces, for example "3,7,12". It returns an empty string when the user has none.
		StringBuffer idList = new StringBuffer();

		AccessChecker aChecker = AccessChecker.getInstance();
		aChecker.setDBM(dbm);

		ArrayList list = aChecker.getAllCol(dbm, userID, "department", false);
		Iterator iterator = list.iterator();
		Integer ids = null;
		int i = 0;

		Map params = null;
		while (iterator.hasNext()) {
			params = new HashMap();

			// Each element returned for "department" is cast to Integer, so the checker must
			// return Integer IDs here.
			ids = (Integer) iterator.next();
			params.put("department", ids);

			if (i == 0) {
				idList.append(ids);
			} else {
				idList.append(",").append(ids);
			}
			i++;

		}
		return idList.toString();
	}

    // 有权限的项目ID，加上所有 isopitem=2 的项目
	private Set getProjectID(DBManager dbm, int userID, String mydeptstr)  throws Exception {
		// Returns the union of the project IDs from AccessChecker.getAllPJWKCol and every
		// undeleted project with isopitem=2. The set removes duplicates within each source.
		Set allProjectIDSet = new HashSet();
		AccessChecker aChecker = AccessChecker.getInstance();
		aChecker.setDBM(dbm);

		ArrayList allPjList = aChecker.getAllPJWKCol(dbm, userID, "project", true, null);
		for (int i = 0; i < allPjList.size(); i++) {
			allProjectIDSet.add(allPjList.get(i));
		}

		Vector preSaleIDList = dbm.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=2 and pb.delflag=0");
		for (int i = 0; i < preSaleIDList.size(); i++) {
			// PROJECTID comes back as a String and is wrapped as a Long before it is added to the
			// set.
			allProjectIDSet.add(new Long((String) ((Hashtable) preSaleIDList.get(i)).get("PROJECTID")));
		}

		return allProjectIDSet;
	}
   
   /** 把用户对指定功能有权限的项目加入列表 */
	public static void addProjectByComponentID(DBManager dbm, int userID, List allProjectIDSet,AccessChecker workChecker,int componentID) throws SQLException, Exception {
		FunctionListItem item = new FunctionListItem();
		item.setComponentID(componentID);
		item.setAccessLevel(1);
		ArrayList qList = new ArrayList();
		qList.add(item);

		ArrayList list = workChecker.getAllCol(dbm, userID, "project", true);
		Iterator iterator = list.iterator();
		Long ids = null;
		while (iterator.hasNext()) {
			HashMap params = new HashMap();
			// Project IDs from getAllCol are cast to Long here, while the department and resteam
			// lookups cast to Integer.
			ids = (Long) iterator.next();
			params.put("project", ids);

			if (workChecker.isPermit(userID, qList, params)) {
				allProjectIDSet.add(ids);
			}
		}
	}

	/**
	 * 取得所有有权限的资源小组
	 */
	private Set getResteamID(DBManager dbm, int userID) throws Exception {
		// Keeps each resource team, from the user's team list, for which isPermit grants the
		// approval function at access level 1. The resulting team IDs drive the team-mode
		// timesheet query.
		Set resteamIdSet = new HashSet();

		AccessChecker aChecker = AccessChecker.getInstance();
		aChecker.setDBM(dbm);

		FunctionListItem item = new FunctionListItem();
		item.setComponentID(60401);// 工时审核权限
		item.setAccessLevel(1);
		ArrayList qlist = new ArrayList();
		qlist.add(item);

		ArrayList list = aChecker.getAllCol(dbm, userID, "resteam", false);
		Iterator iterator = list.iterator();
		Integer ids = null;
		while (iterator.hasNext()) {
			HashMap params = new HashMap();
			ids = (Integer) iterator.next();
			params.put("resteam", ids);

			if (aChecker.isPermit(userID, qlist, params)) {
				resteamIdSet.add(ids);
			}
		}
		return resteamIdSet;
	}
	
	/**
	 * Lists the board messages the user subscribes to from the msgFrom source, excluding readFlag
	 * 3, newest first. readFlag "0" or "1" filters on read state. Any other value instead keeps
	 * only messages published today. A null readFlag throws.
	 */
	public List getMsgList(DBManager dbm, String userID, String readFlag,int msgFrom) throws Exception {		
		StringBuffer sb = new StringBuffer();
	    List msgList = new ArrayList();
	   
	    DateUtil dateUtil = new DateUtil();
	    
	    String tmpDate = dateUtil.getDateTime("yyyy-MM-dd", new Date());
	    String todaySQL = "";
	    if(readFlag.equals("0") || readFlag.equals("1") )
	    	todaySQL = todaySQL + " and ms.readFlag=" + readFlag;
    	else
	    	todaySQL = todaySQL + " and " + DateUtil.convertDateSQL("mb.publishDate", tmpDate);
   		try 
	   {   
		    sb.append("select mb.msgID,publishDate,title,projectID,relateMsgID,mb.publiccontent,");
		    // NVL turns a missing project or publisher into an empty name and a missing project
		    // type into 5, so the later parseInt calls on type always get a value.
		    sb.append("NVL((select projectName from pj_baseInfo where pj_baseInfo.projectID=mb.projectID),'') as projectName,");
		    sb.append("NVL((select userName from org_userInfo where userID=publishPersonID),'') as userName,");
		    sb.append("NVL((select type from pj_baseInfo where pj_baseInfo.projectID=mb.projectID),5) as type,");
		    sb
	         	.append("ms.readFlag,mb.trigerType,mb.relatedID,contractid,resid,objtype,objid from comm_msgSubscribe ms,comm_msgBoard mb ");
		    sb
	         	.append("where ms.readFlag != 3 and ms.subscribePerson=" + userID + " and ms.msgID=mb.msgID and msgfrom=" + msgFrom);
		    sb
			    .append(todaySQL);
		    sb.append(" order by publishDate desc");
			Vector accidents = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = accidents.iterator(); iterator.hasNext();) {
				MsgBoardVO msgVO = new MsgBoardVO();
				Hashtable htab = (Hashtable) iterator.next();
				msgVO.setMsgID(Integer.parseInt(htab.get("msgID".toUpperCase()).toString()));
				String date=htab.get("publishDate".toUpperCase()).toString();
				msgVO.setPublishDate(DateUtil.convertStringToString(date));
				msgVO.setTitle(htab.get("title".toUpperCase()).toString());
				msgVO.setProjectName(htab.get("projectName".toUpperCase()).toString());
				msgVO.setRelateMsgID(Integer.parseInt(htab.get("relateMsgID".toUpperCase()).toString()));
				msgVO.setPublishPersonName(htab.get("userName".toUpperCase()).toString());
				msgVO.setReadFlag(Integer.parseInt(htab.get("readFlag".toUpperCase()).toString()));
				msgVO.setTrigerType(Integer.parseInt(htab.get("trigerType".toUpperCase()).toString()));
				// relatedID is copied into the problem, accident and generic related IDs. Only the
				// generic one is decoded below.
				msgVO.setRelateProblemID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				msgVO.setRelateAccidentID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				msgVO.setRelateID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				String contractid=htab.get("contractid".toUpperCase()).toString();
				String resid=htab.get("resid".toUpperCase()).toString();

				String projectID = htab.get("projectID".toUpperCase()).toString();
				msgVO.setType(Integer.parseInt(htab.get("type".toUpperCase()).toString()));
				int objtype = Integer.parseInt(htab.get("OBJTYPE").toString());
                int objid  = Integer.parseInt(htab.get("OBJID").toString());
                msgVO.setObjtype(objtype);
                msgVO.setObjid(objid);
                // Positive objtype and objid come first and set the project ID and relate type.
                // The blocks after this may overwrite them in order: project ID, then contract ID,
                // then resource ID. The last non-zero value wins.
                if(objtype>0 && objid>0){
                 msgVO.setProjectID(objid);
                 msgVO.setRelateType(objtype); 
                }
				if (projectID != null && !projectID.equals("") && !projectID.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(projectID));
					
					// A related ID strictly between 11000000 and 12000000 means relate type 11,
					// and the offset is removed. For example, 11000042 becomes type 11 with ID 42,
					// and 12000007 becomes type 12 with ID 7. An ID of exactly 11000000 falls
					// through to the else branch.
					if (msgVO.getRelateID() > 11000000
							&& msgVO.getRelateID() < 12000000) {
						msgVO.setRelateType(11);
						msgVO.setRelateID(msgVO.getRelateID() - 11000000);
					} else if (msgVO.getRelateID() > 12000000
							&& msgVO.getRelateID() < 13000000) {
						msgVO.setRelateType(12);
						msgVO.setRelateID(msgVO.getRelateID() - 12000000);
					} else {
					    // Outside the encoded ranges, a positive objtype other than 11 or 12
					    // becomes the relate type. Otherwise the relate type falls back to 1.
					    if(objtype>0 && objtype!=11 && objtype!=12){
					       msgVO.setRelateType(objtype);
					    }else{
						   msgVO.setRelateType(1);
					    }
					}
				}
				// A contract ID replaces the project ID and forces relate type 2. A resource ID
				// below only replaces the project ID and keeps the relate type.
				if (contractid != null && !contractid.equals("") && !contractid.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(contractid));
					msgVO.setRelateType(2);
				}
				if (resid != null && !resid.equals("") && !resid.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(resid));
				}
				msgVO.setPublicContent(htab.get("publiccontent".toUpperCase()).toString());
				msgVO.setMsgfrom(msgFrom);
				// && binds tighter than ||, so the relateID != 0 test only guards the msgFrom>500
				// or trigger-66 case. Trigger types 30–35 and 61 query pj_phase even when relateID
				// is 0.
				if(msgVO.getTrigerType()==30||msgVO.getTrigerType()==31
						||msgVO.getTrigerType()==32||msgVO.getTrigerType()==33||msgVO.getTrigerType()==34||msgVO.getTrigerType()==35
						||msgVO.getTrigerType()==61
						||(msgFrom>500||msgVO.getTrigerType()==66)&&!(msgVO.getRelateID()==0)){
					// The defaults "1" for fix and "0" for phaseOrStep stay when no phase row
					// exists. If several rows exist, the last one wins.
					String strFix = "1";
					String phaseOrStep = "0";
					Vector vector = dbm
							.executeQueryVector3("select phaseOrStep,fixworkflow from pj_phase where phaseid="
									+ msgVO.getRelateID());
					for (Iterator iterator2 = vector.iterator(); iterator2.hasNext();) {
						Hashtable ht = (Hashtable) iterator2.next();
						phaseOrStep = ht.get("phaseOrStep".toUpperCase()).toString();
						strFix= ht.get("fixworkflow".toUpperCase()).toString();
					}
					if (phaseOrStep == null) {
						msgVO.setPhaseOrStep("0");
					} else {
						msgVO.setPhaseOrStep(phaseOrStep);
					}
					if (strFix == null) {
						msgVO.setFix(1);
					} else {
						msgVO.setFix(Integer.parseInt(strFix));
					}
				}
				// Runs only after the relate type has been settled above, because it needs relate
				// type 21. It reads the task's metatype into phaseOrStep and the project's type
				// into fix.
				if((msgVO.getTrigerType()==63||msgVO.getTrigerType()==64)
						&&!(msgVO.getRelateID()==0)&&(msgVO.getRelateType()==21)){
					String phaseOrStep = "0";
					int type=1;
					Vector vector = dbm
							.executeQueryVector3("select metatype from tk_baseinfo where taskid="
									+ msgVO.getRelateID()+" and projectid="+msgVO.getProjectID());
					for (Iterator iterator2 = vector.iterator(); iterator2.hasNext();) {
						Hashtable ht = (Hashtable) iterator2.next();
						phaseOrStep = ht.get("metatype".toUpperCase()).toString();
					}
					if (phaseOrStep == null) {
						msgVO.setPhaseOrStep("0");
					} else {
						msgVO.setPhaseOrStep(phaseOrStep);
					}
					
					phaseOrStep = "1";
					// The code treats a null from executeQueryString as "no project row" and uses
					// fix 1. Any non-numeric type value would throw from parseInt.
					phaseOrStep=dbm.executeQueryString("select type from pj_baseinfo where projectid="+msgVO.getProjectID());
					if (phaseOrStep == null) {
						msgVO.setFix(1);
					} else {
						msgVO.setFix(Integer.parseInt(phaseOrStep));
					}
					
				}
				msgList.add(msgVO);
			}

			return msgList;
		} catch (SQLException e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * Pages through a union of two sources for the user: board subscriptions from msgfrom 1,
	 * tagged msgtype 2, and active notices (state=1), tagged msgtype 1. After filtering and
	 * sorting, one window of rows is fetched, and the page totals are refreshed from a count over
	 * the same filters.
	 */
	public List getMyMessageList(DBManager dbm, String userID,String readFlag,int msgFrom,int startRow, int endRow, String sortField, String order, String searchMType) throws Exception {		
		StringBuffer sb = new StringBuffer();
	    List msgList = new ArrayList();
	   
	    DateUtil dateUtil = new DateUtil();
	    
	    String tmpDate = dateUtil.getDateTime("yyyy-MM-dd", new Date());
	    String todaySQL = "";
	    // readFlag "0" or "1" filters on read state and "2" keeps only today's messages. Any other
	    // value applies no extra filter, unlike getMyMessageListCount, which treats every other
	    // value as "today".
	    if(readFlag.equals("0") || readFlag.equals("1") )
	    	todaySQL = todaySQL + " and readFlag=" + readFlag;
    	else if("2".equals(readFlag))
	    	todaySQL = todaySQL + " and " + DateUtil.convertDateSQL("publishDate", tmpDate);
    	// searchMType "0" means both sources. Any other value is parsed as the msgtype to keep,
    	// and a non-numeric value throws NumberFormatException.
    	if(!"0".equals(searchMType))
	    	todaySQL = todaySQL + " and msgtype=" + Integer.parseInt(searchMType.trim());
   		
    	StringBuffer countSb=new StringBuffer("");
    	try 
	   {   
    		sb.append(" select * from ("); 
    		
    		sb.append(" select 2 as msgtype,");
    		sb.append(" mb.msgID,");
    		sb.append(" publishDate,");
    		sb.append(" title,");
    		sb.append(" mb.publiccontent,");
    		sb.append(" NVL((select userName from org_userInfo where userID = publishPersonID),");
    		sb.append(" '') as userName,");
    		sb.append(" ms.readFlag,");
    		sb.append(" objtype,");
    		sb.append(" objid,ms.subscribePerson ,mb.publishPersonID");
    		sb.append(" from comm_msgSubscribe ms, comm_msgBoard mb");
    		sb.append(" where ms.readFlag != 3");
    		sb.append(" and ms.msgID = mb.msgID");
    		sb.append(" and msgfrom = 1");
    		sb.append(" union");
    		sb.append(" select 1 as msgtype,");
    		sb.append(" id as msgid,");
    		sb.append(" pubDate as publishDate,");
    		sb.append(" topic as title,");
    		sb.append(" content as publiccontent,");
    		sb.append(" pubUserName as userName,");
    		sb.append(" readFlag,");
    		sb.append(" -1 as objtype,");
    		// The notice branch fills objtype and objid with -1 and publishPersonID with -8 so
    		// that both halves of the UNION have matching columns. The "-1" check further down
    		// therefore only matches board messages.
    		sb.append(" -1 as objid,userid as subscribePerson,-8 as publishPersonID");
    		// The subscriber filter and the appended filters apply to the outer select, after the
    		// two sources are merged.
    		sb.append(" from msg_notice,msg_notice_user where state=1 and id=noticeid) where subscribePerson = ").append(userID);
    		sb.append(todaySQL);
    		
    		// The count query copies the SQL before ORDER BY is added, so sorting never affects
    		// the total.
    		countSb.append(sb);
    		
    		// Display field names are mapped to columns: msgTypeName to msgtype, objectName to
    		// objtype, readFlagStr to readFlag. Other names are used as given only if isColumnName
    		// accepts them. Otherwise the default order is type ascending, then newest first.
    		if (!sortField.equals("")){
    			String tempStr = "";
				tempStr = "msgtype";
				if ("msgTypeName".equals(sortField)) {
					tempStr = "msgtype";
				}else if("objectName".equals(sortField)){
					tempStr = "objtype";
				}else if("readFlagStr".equals(sortField)){
					tempStr = "readFlag";
				}else{
					tempStr = sortField;
				}
    			if (isColumnName(tempStr))
    				sb.append(" order by "+tempStr+" "+sortDirection(order));
    			else
    				sb.append(" order by msgtype asc,publishDate desc");
    		}else{
    			sb.append(" order by msgtype asc,publishDate desc");
    		}
    		  
		    Vector accidents = dbm.executeQueryVector4(sb.toString(),startRow,endRow);
			for (Iterator iterator = accidents.iterator(); iterator.hasNext();) {
				MyMessageVO msgVO = new MyMessageVO();
				Hashtable htab = (Hashtable) iterator.next();

				msgVO.setMsgID(htab.get("msgID".toUpperCase()).toString());
				
				msgVO.setMsgType(htab.get("msgtype".toUpperCase()).toString());
				// The raw msgtype string is compared with the MyMessageVO constants to pick a
				// display name. An unknown type gets an empty name.
				if(msgVO.MSG_GG.equals(htab.get("msgtype".toUpperCase()).toString())){
					msgVO.setMsgTypeName(msgVO.MSG_GG_STR);
				}else if(msgVO.MSG_XTXX.equals(htab.get("msgtype".toUpperCase()).toString())){
					msgVO.setMsgTypeName(msgVO.MSG_XTXX_STR);
				}else{
					msgVO.setMsgTypeName("");
				}
				
				msgVO.setObjtype(htab.get("objtype".toUpperCase()).toString());
                msgVO.setObjid(htab.get("Objid".toUpperCase()).toString());
                // getNameByID runs one extra query for each returned row to resolve the linked
                // object's name.
                msgVO.setObjectName(getNameByID(dbm ,htab.get("objtype".toUpperCase()).toString(),htab.get("Objid".toUpperCase()).toString()));
				
                msgVO.setPubliccontent(htab.get("publiccontent".toUpperCase()).toString());
				String date=htab.get("publishDate".toUpperCase()).toString();
				msgVO.setPublishDate(DateUtil.convertStringToString(date));
				msgVO.setReadFlag(htab.get("readFlag".toUpperCase()).toString());
				if(msgVO.MSG_READFLAG_0.equals(htab.get("readFlag".toUpperCase()).toString())){
					msgVO.setReadFlagStr(msgVO.MSG_READFLAG_0_STR);
				}else if(msgVO.MSG_READFLAG_1.equals(htab.get("readFlag".toUpperCase()).toString())){
					msgVO.setReadFlagStr(msgVO.MSG_READFLAG_1_STR);
				}else{
					msgVO.setReadFlagStr("");
				}
				msgVO.setTitle(htab.get("title".toUpperCase()).toString());
				// Board messages whose publisher ID is -1 are shown with the fixed system-sender
				// label instead of the joined user name.
				if(htab.get("publishPersonID".toUpperCase()).toString().equals("-1")){
					msgVO.setUserName("系统自动");
				}else{
					msgVO.setUserName(htab.get("userName".toUpperCase()).toString());	
				}
				msgList.add(msgVO);
			}

			// Uses endRow as the page size. For example, 45 matching messages with endRow 20 give
			// 3 pages. An endRow of 0 would throw ArithmeticException inside setPageTotal.
			this.setPageTotal(dbm.executeQueryInt("select count(msgID) from ("+countSb.toString()+")"),endRow);//分页
			return msgList;
		} catch (SQLException e) {
			// The log entries from this method carry the label getMsgList.
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}	
	/**
	 * @param userId
	 * @return
	 * 【我的消息】【公告】 【系统消息】
	 */
	public List getMyMessageInfo(DBManager dbm, String userId){
		// Returns two entries: msgValue "1" with the unread notice count and msgValue "2" with the
		// unread board-message count. Errors are logged and swallowed, so if the second count
		// fails the caller gets a list holding only the first entry.
		List msgList = new ArrayList();
		
		try {
			
			Map smap = new HashMap();
			smap.put("msgValue", "1");
			smap.put("msgName", "公告");
			smap.put("msgCount", getMyMessageListCount(dbm, userId, "0", 1, "1"));
			msgList.add(smap);

			Map smap1 = new HashMap();
			smap1.put("msgValue", "2");
			smap1.put("msgName", "系统消息");
			smap1.put("msgCount", getMyMessageListCount(dbm, userId, "0", 1, "2"));
			msgList.add(smap1);

		} catch (Exception e) {
			e.printStackTrace();
			log.error("今日看板获取我的消息出错！[getMyMessageInfo()]",e);
		} 
		return msgList;
	}
	
	
	/**
	 * Counts what getMyMessageList would list, using the same union and filters but without
	 * publishPersonID, sorting or paging. The one difference: any readFlag other than "0" or "1",
	 * including "2", limits the count to today's messages.
	 */
	public int getMyMessageListCount(DBManager dbm, String userID,String readFlag,int msgFrom,String searchMType) throws Exception {
		StringBuffer sb = new StringBuffer();
		List msgList = new ArrayList();

		DateUtil dateUtil = new DateUtil();

		String tmpDate = dateUtil.getDateTime("yyyy-MM-dd", new Date());
		String todaySQL = "";
		if(readFlag.equals("0") || readFlag.equals("1") )
			todaySQL = todaySQL + " and readFlag=" + readFlag;
		else
			todaySQL = todaySQL + " and "
					+ DateUtil.convertDateSQL("publishDate", tmpDate);
		if(!"0".equals(searchMType))
			todaySQL = todaySQL + " and msgtype=" + Integer.parseInt(searchMType.trim());

		int totalCount = 0;

		StringBuffer countSb=new StringBuffer("");

		try {
			sb.append(" select * from (");

			sb.append(" select 2 as msgtype,");
			sb.append(" mb.msgID,");
			sb.append(" publishDate,");
			sb.append(" title,");
			sb.append(" mb.publiccontent,");
			sb.append(" NVL((select userName from org_userInfo where userID = publishPersonID),");
			sb.append(" '') as userName,");
			sb.append(" ms.readFlag,");
			sb.append(" objtype,");
			sb.append(" objid,ms.subscribePerson");
			sb.append(" from comm_msgSubscribe ms, comm_msgBoard mb");
			sb.append(" where ms.readFlag != 3");
			sb.append(" and ms.msgID = mb.msgID");
			sb.append(" and msgfrom = 1");
			sb.append(" union");
			sb.append(" select 1 as msgtype,");
			sb.append(" id as msgid,");
			sb.append(" pubDate as publishDate,");
			sb.append(" topic as title,");
			sb.append(" content as publiccontent,");
			sb.append(" pubUserName as userName,");
			sb.append(" readFlag,");
			sb.append(" -1 as objtype,");
			sb.append(" -1 as objid,userid as subscribePerson");
			sb.append(" from msg_notice,msg_notice_user where state=1 and id=noticeid) where subscribePerson = ").append(userID);
			sb.append(todaySQL);

			countSb.append(sb);

			// The wrapped select counts msgID across both sources of the union.
			totalCount = dbm.executeQueryInt("select count(msgID) from ("+countSb.toString()+")");

			return totalCount;
		} catch (SQLException e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}

	 }
	
	/**
	 * Each entry has the form "id-kind". Kind "1" removes the user's notice link. Any other kind
	 * removes the user's board subscription and then deletes every board message left without any
	 * subscriber. All statements run through one executeBatch.
	 */
	public void deleteMsg(DBManager dbm, List msgIDList, String userID)	throws Exception {
		try {
			
			List sqllist = new ArrayList();
			for (int i = 0; i < msgIDList.size(); i++) {
				
				String str = msgIDList.get(i).toString();
				String[] stringArray = str.split("-");
				// Parsing through Long keeps only a numeric ID, so " 0012" becomes "12". A
				// non-numeric ID throws NumberFormatException, and an entry without "-" throws on
				// stringArray[1].
				String msgID = String.valueOf(Long.parseLong(stringArray[0].trim()));
				if("1".equals(stringArray[1])){
					sqllist.add(("delete from msg_notice_user where noticeid = " + msgID+ " and userid = "+userID).toString());
					continue;
				}
				sqllist.add(("delete from comm_msgSubscribe where msgID="+ msgID + " and subscribeperson=" + userID));
				// The orphan cleanup is queued after the subscription delete, so a message whose
				// last subscriber just left is removed in the same batch. It is queued again for
				// every board entry.
				sqllist.add(("DELETE FROM comm_msgboard b WHERE NOT EXISTS (SELECT 1 FROM comm_msgSubscribe a WHERE a.msgid=b.msgid)"));
			}
			
			dbm.executeBatch(sqllist);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("deleteMsg() [message]:" + e.getMessage() + " [String]:"+ e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			   e.printStackTrace();
			 log.error("deleteMsg() [message]:" + e.getMessage() + " [String]:"+ e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 修改消息为已读
	 */
	public void updateMyMsgReadFlag(DBManager dbm, List msgIDList,  String userID) throws Exception {
		
		// Uses the same "id-kind" entries as deleteMsg. Kind "1" sets readFlag 1 on the user's
		// notice link and any other kind sets it on the user's board subscription. All updates go
		// out in one batch.
		List msgList = new ArrayList();
		
		try {
			for (int i = 0; i < msgIDList.size(); i++) {
				
				String str = msgIDList.get(i).toString();
				String[] stringArray = str.split("-");
				String msgID = String.valueOf(Long.parseLong(stringArray[0].trim()));
				if("1".equals(stringArray[1])){
					msgList.add(("update msg_notice_user set readFlag=1" + " where noticeid = "+ msgID + " and userid = "+ userID).toString());
					continue;
				}
				msgList.add(("update comm_msgSubscribe set readFlag=1"+ " where msgID = " + msgID + " and subscribePerson = " + userID));
			}
			
			dbm.executeBatch(msgList);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Resolves a display name by object type: 7 users, 0 or 1 projects, 6 departments, workitem or
	 * simple entities through EntityUtils, 9 contracts, then phases and WBS tasks. The literal
	 * checks run first, so a type that EntityUtils counts as a workitem never reaches the 9
	 * branch.
	 */
	public String getNameByID(DBManager dbm, String objtype, String objid) throws Exception {		
		// A null or empty type or ID returns "" without touching the database.
		if (objtype == null || objtype.equals("") || objid == null || objid.equals("")) return "";
		String name = "";
		StringBuffer sb = new StringBuffer("");
		if("7".equals(objtype)){
			// For users, objid is placed inside IN (...), so a comma list of user IDs is accepted.
			// Which single name comes back depends on executeQueryString.
			sb.append("select username from org_userInfo where userid in (").append(objid).append(")");
		}else if("0".equals(objtype)||"1".equals(objtype)){
			sb.append("select projectname from pj_baseinfo where projectid = '").append(objid).append("'");
		}else if("6".equals(objtype)){
			sb.append("select departmentname from dpt_department where departmentid = '").append(objid).append("'");
		}else if(EntityUtils.isWorkitemObject(Integer.parseInt(objtype)) || EntityUtils.isSimpleObject(Integer.parseInt(objtype))){
			String tableName = "";
			try {
				// A failed table lookup is ignored and leaves the name empty, and the blank-table
				// check then returns "".
				tableName = EntityUtils.getTableName(Integer.parseInt(objtype));
			} catch(Exception e){
			}
			if(tableName==null || tableName.trim().length()==0)
				return "";
			sb.append("select name from " + tableName + " where id =" + objid);
		}else if("9".equals(objtype)){
			sb.append("select contractname from fin_cbs_baseinfo where contractid= '").append(objid).append("'");
		}else if(EntityUtils.isPhaseObject(Integer.parseInt(objtype))){
			sb.append("select phasename from pj_phase where phaseid = '").append(objid).append("'");
		}else if(EntityUtils.isWBSObject(Integer.parseInt(objtype))){
			sb.append("select tk.taskname from tk_baseinfo tk where tk.taskid = '").append(objid).append("'");
		}
		// A type that no branch matches leaves the SQL empty and returns "". A null result, or the
		// literal text "null", also becomes "".
		if(!"".equals(sb.toString())){
			name = dbm.executeQueryString(sb.toString());
			if(name==null||"null".equals(name)){
				name = "";
			}
		}
		return name;
	}

	/**
	 * Works like getMsgList, including the readFlag filter and the relate-type decoding, but
	 * fetches a row window. It then refreshes the page totals from a count with the same filters.
	 */
	public List getMsgListPaging(DBManager dbm, String userID, String readFlag,int msgFrom,int startRow, int endRow, String sortField, String order) throws Exception {		
		StringBuffer sb = new StringBuffer();
	    List msgList = new ArrayList();
	   
	    DateUtil dateUtil = new DateUtil();
	    
	    String tmpDate = dateUtil.getDateTime("yyyy-MM-dd", new Date());
	    String todaySQL = "";
	    if(readFlag.equals("0") || readFlag.equals("1") )
	    	todaySQL = todaySQL + " and ms.readFlag=" + readFlag;
    	else
	    	todaySQL = todaySQL + " and " + DateUtil.convertDateSQL("mb.publishDate", tmpDate);
   		try 
	   {   
		    sb.append("select mb.msgID,publishDate,title,projectID,relateMsgID,mb.publiccontent,");
		    sb.append("NVL((select projectName from pj_baseInfo where pj_baseInfo.projectID=mb.projectID),'') as projectName,");
		    sb.append("NVL((select userName from org_userInfo where userID=publishPersonID),'') as userName,");
		    sb.append("NVL((select type from pj_baseInfo where pj_baseInfo.projectID=mb.projectID),5) as type,");
		    sb
	         	.append("ms.readFlag,mb.trigerType,mb.relatedID,contractid,resid,objtype,objid from comm_msgSubscribe ms,comm_msgBoard mb ");
		    sb
	         	.append("where ms.readFlag != 3 and ms.subscribePerson=" + userID + " and ms.msgID=mb.msgID and msgfrom=" + msgFrom);
		    sb
			    .append(todaySQL);
		    // A sort field is used only when isColumnName accepts it. Unlike getMyMessageList
		    // there is no display-name mapping, and without a valid field the order is newest
		    // first.
		    if (!sortField.equals("") && isColumnName(sortField))
				sb.append(" order by "+sortField+" "+sortDirection(order));
			else
				sb.append(" order by publishDate desc");
		    
		    Vector accidents = dbm.executeQueryVector4(sb.toString(),startRow,endRow);
			for (Iterator iterator = accidents.iterator(); iterator.hasNext();) {
				MsgBoardVO msgVO = new MsgBoardVO();
				Hashtable htab = (Hashtable) iterator.next();
				msgVO.setMsgID(Integer.parseInt(htab.get("msgID".toUpperCase()).toString()));
				String date=htab.get("publishDate".toUpperCase()).toString();
				msgVO.setPublishDate(DateUtil.convertStringToString(date));
				msgVO.setTitle(htab.get("title".toUpperCase()).toString());
				msgVO.setProjectName(htab.get("projectName".toUpperCase()).toString());
				msgVO.setRelateMsgID(Integer.parseInt(htab.get("relateMsgID".toUpperCase()).toString()));
				msgVO.setPublishPersonName(htab.get("userName".toUpperCase()).toString());
				msgVO.setReadFlag(Integer.parseInt(htab.get("readFlag".toUpperCase()).toString()));
				msgVO.setTrigerType(Integer.parseInt(htab.get("trigerType".toUpperCase()).toString()));
				msgVO.setRelateProblemID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				msgVO.setRelateAccidentID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				msgVO.setRelateID(Integer.parseInt(htab.get("relatedID".toUpperCase()).toString()));
				String contractid=htab.get("contractid".toUpperCase()).toString();
				String resid=htab.get("resid".toUpperCase()).toString();

				String projectID = htab.get("projectID".toUpperCase()).toString();
				msgVO.setType(Integer.parseInt(htab.get("type".toUpperCase()).toString()));
				int objtype = Integer.parseInt(htab.get("OBJTYPE").toString());
                int objid  = Integer.parseInt(htab.get("OBJID").toString());
                msgVO.setObjtype(objtype);
                msgVO.setObjid(objid);
				if(objtype>0 && objid>0){
                  msgVO.setProjectID(objid);
                  msgVO.setRelateType(objtype);
				}
				if (projectID != null && !projectID.equals("") && !projectID.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(projectID));
					
					if (msgVO.getRelateID() > 11000000
							&& msgVO.getRelateID() < 12000000) {
						msgVO.setRelateType(11);
						msgVO.setRelateID(msgVO.getRelateID() - 11000000);
					} else if (msgVO.getRelateID() > 12000000
							&& msgVO.getRelateID() < 13000000) {
						msgVO.setRelateType(12);
						msgVO.setRelateID(msgVO.getRelateID() - 12000000);
					} else {
						if(objtype>0 && objtype!=11 && objtype!=12){
						   msgVO.setRelateType(objtype);
						}else{
						   msgVO.setRelateType(1);
						}
					}
				}
				if (contractid != null && !contractid.equals("") && !contractid.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(contractid));
					msgVO.setRelateType(2);
				}
				if (resid != null && !resid.equals("") && !resid.equals("0")) {
					msgVO.setProjectID(Integer.parseInt(resid));
				}
				msgVO.setPublicContent(htab.get("publiccontent".toUpperCase()).toString());
				msgVO.setMsgfrom(msgFrom);
				if(msgVO.getTrigerType()==30||msgVO.getTrigerType()==31
						||msgVO.getTrigerType()==32||msgVO.getTrigerType()==33||msgVO.getTrigerType()==34||msgVO.getTrigerType()==35
						||msgVO.getTrigerType()==61
						||(msgFrom>500||msgVO.getTrigerType()==66)&&!(msgVO.getRelateID()==0)){
					String strFix = "1";
					String phaseOrStep = "0";
					Vector vector = dbm
							.executeQueryVector3("select phaseOrStep,fixworkflow from pj_phase where phaseid="
									+ msgVO.getRelateID());
					for (Iterator iterator2 = vector.iterator(); iterator2.hasNext();) {
						Hashtable ht = (Hashtable) iterator2.next();
						phaseOrStep = ht.get("phaseOrStep".toUpperCase()).toString();
						strFix= ht.get("fixworkflow".toUpperCase()).toString();
					}
					if (phaseOrStep == null) {
						msgVO.setPhaseOrStep("0");
					} else {
						msgVO.setPhaseOrStep(phaseOrStep);
					}
					if (strFix == null) {
						msgVO.setFix(1);
					} else {
						msgVO.setFix(Integer.parseInt(strFix));
					}
				}
				if((msgVO.getTrigerType()==63||msgVO.getTrigerType()==64)
						&&!(msgVO.getRelateID()==0)&&(msgVO.getRelateType()==21)){
					String phaseOrStep = "0";
					int type=1;
					Vector vector = dbm
							.executeQueryVector3("select metatype from tk_baseinfo where taskid="
									+ msgVO.getRelateID()+" and projectid="+msgVO.getProjectID());
					for (Iterator iterator2 = vector.iterator(); iterator2.hasNext();) {
						Hashtable ht = (Hashtable) iterator2.next();
						phaseOrStep = ht.get("metatype".toUpperCase()).toString();
					}
					if (phaseOrStep == null) {
						msgVO.setPhaseOrStep("0");
					} else {
						msgVO.setPhaseOrStep(phaseOrStep);
					}
					
					phaseOrStep = "1";
					phaseOrStep=dbm.executeQueryString("select type from pj_baseinfo where projectid="+msgVO.getProjectID());
					if (phaseOrStep == null) {
						msgVO.setFix(1);
					} else {
						msgVO.setFix(Integer.parseInt(phaseOrStep));
					}
					
				}
				msgList.add(msgVO);
			}
			
			
			
			// The count query is rebuilt from the same subscriber, source and todaySQL conditions,
			// so the page totals match the filtered listing.
			sb=new StringBuffer();
			sb.append("select count(mb.msgID) as rowTotal from comm_msgSubscribe ms,comm_msgBoard mb ");
	        sb.append("where ms.readFlag != 3 and ms.subscribePerson=" + userID + " and ms.msgID=mb.msgID and msgfrom=" + msgFrom);
		    sb.append(todaySQL);
		  
		    // endRow is again the page size. For example, 7 rows with endRow 5 give 2 pages.
		    this.setPageTotal(dbm.executeQueryInt(sb.toString()),endRow);//分页

			return msgList;
		} catch (SQLException e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMsgList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}
	
	public SummaryVO getSummary(DBManager dbm, String userId) throws Exception {
		StringBuffer sb = new StringBuffer();
		SummaryVO summaryVO = new SummaryVO();
		DateUtil dateUtil = new DateUtil();
		try {
			  // Counts the same status 1 mails with isread=1 that getSystemList reports under
			  // "mail".
			  summaryVO.noreadMail = dbm.executeQueryInt("select count(mailid) from comm_mailbox where userID=" + userId + " and status=1 and isread=1");
			  // Turns now into a string and back with DateUtil2's day format. The result is the
			  // base for the task windows below.
			  Date today = DateUtil2.parseDateDayFormat(DateUtil2.toString(new Date(), false));
			  // Counts the user's assigned, undeleted tasks with timesheetflag 0 that are not
			  // started and are planned to start between today and today plus 7 days, both ends
			  // inclusive. The next query does the same for planned end dates of unfinished tasks.
			  summaryVO.starttask = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and taskid in (select taskid from TK_ASSIGNMENT where userid=" + userId + ") and" + " planstartdate <=" + DateUtil.convertDate(DateUtil.addDays(today, 7)) + " and planstartdate>=" + DateUtil.convertDate(today) + " and actualstartdate is null");   
			  summaryVO.endtask = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and taskid in (select taskid from TK_ASSIGNMENT where userid=" + userId + ") and" + " planenddate <=" + DateUtil.convertDate(DateUtil.addDays(today, 7)) + " and planenddate>=" + DateUtil.convertDate(today) + " and actualenddate is null");    
			  // Overdue means the planned end is before today and there is no actual end. The next
			  // count drops the date condition and counts every unfinished assigned task.
			  summaryVO.nocompletetask = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and taskid in (select taskid from TK_ASSIGNMENT where userid=" + userId + ") and" + " planenddate <" + DateUtil.convertDate(today) + " and actualenddate is null");
			  summaryVO.allnocompletetask = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and taskid in (select taskid from TK_ASSIGNMENT where userid=" + userId + ") and" + " actualenddate is null");
			  
			  int intUserId = Integer.parseInt(userId);
			  UserpanelDAO userpanelDAO = new UserpanelDAO();
			  summaryVO.risk = userpanelDAO.getOprsCount(dbm, intUserId, "5");   //风险
			  summaryVO.problem = userpanelDAO.getOprsCount(dbm, intUserId, "91");   //问题
			  summaryVO.change = userpanelDAO.getOprsCount(dbm, intUserId, "111");   //变更
			  summaryVO.maintain = userpanelDAO.getOprsCount(dbm, intUserId, "112");   //维护支持
			  summaryVO.bugs = userpanelDAO.getOprsCount(dbm, intUserId, "90");
			  
			  //查询附签的数量
			  AppendWorkflowDAO appendWFdao = new AppendWorkflowDAO(dbm);
			  // Annotation count and unfinished-flow count come from the workflow layer for this
			  // user.
			  summaryVO.appendcount = appendWFdao.getAnnotateList(userId);
			  VPWFExcutor vpwfExcutor  = new VPWFExcutor(String.valueOf(userId),dbm);
			  summaryVO.nocomplete = vpwfExcutor.getMyFlowNotFinishCount();
			  
			  // dispose is the number of workflow items of object type "1", and a null list counts
			  // as 0.
			  List nfList = this.getWorkFlowList(dbm, userId, "1");
			  if(nfList == null) {
				  summaryVO.dispose = 0;
			  } else {
				  summaryVO.dispose = nfList.size();  
			  }
			  
			  AccessCheckerDAO checker = new AccessCheckerDAO(dbm);
			  Map userFuncList = checker.getUserFuncList(Integer.parseInt(userId));

			  // timesheetflag becomes 1 when the user's function map holds an entry for function
			  // 20501 with access level -1 or higher. A missing entry leaves maxAccessLevel at -1
			  // and the flag at 0.
			  int maxAccessLevel = -1;       //最大授权等级
			  FunctionListItem item = null;  //功能项
			  int intAlternation =20501;       //变量等级
			  String timeSheetItem = String.valueOf(intAlternation);
			  Object objItem = userFuncList.get(timeSheetItem);
			  if(objItem != null) {
				  item = (FunctionListItem) objItem;
				  if (item.getAccessLevel() >= maxAccessLevel) {
					  maxAccessLevel = item.getAccessLevel();
				  }
			  }
			  
			  if(maxAccessLevel == -1) {
				  summaryVO.timesheetflag = 0;
			  } else {			  
				  summaryVO.timesheetflag = 1;
			  }
			  
			  if(summaryVO.timesheetflag == 1) {
				  //工时
				  SystemPara sysPara = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
				  List systemInfoList = sysPara.getAllValue();
				  SystemInfo systemInfo = null;
				
				  // The loop leaves systemInfo set to the last SystemInfo in the list. If the list
				  // is empty it stays null, and the next call throws, which surfaces as this
				  // method's Exception.
				  for (int ii = 0; ii < systemInfoList.size(); ii++) {
					  systemInfo = (SystemInfo) systemInfoList.get(ii);
				  }
				
				  // The approval mode string becomes the checkFlag. timesheetinfo counts timesheet
				  // periods, the rows of the list, not individual timesheets.
				  Map map = getTimeSheetList(dbm, userId, Integer.parseInt(systemInfo.timesheetapprovalmode));
				  List timeSheetList = (List) map.get("timeSheetList");
				  if(timeSheetList == null) {
				      summaryVO.timesheetinfo = 0;
				  } else {
					  summaryVO.timesheetinfo = timeSheetList.size(); 
				  }
			  }
			  
		} catch (SQLException e) {
			log.error("getSummary() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getSummary() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return summaryVO;
	}
	
	/**
	 * Groups open items of which the user is principal by project. Type "1" selects risks, and any
	 * other value selects problems. Rows are ordered by projectid, and one MyRiskVO collects rows
	 * until the project changes. For example, projects 5, 5, 8 give a group for 5 with two items,
	 * then a group for 8 flushed after the loop.
	 */
	public List getRiskList(DBManager dbm, String userID,String type) throws Exception {		
		StringBuffer sb = new StringBuffer();
	    List list = new ArrayList();	   
	    DateUtil dateUtil = new DateUtil();
   		try 
	   {   
   			if(type.equals("1"))
   			{
   			  MyRiskVO myRiskVO = new MyRiskVO();
   			  // The seed "-100" keeps the NOT IN list non-empty. Dictionary entries whose
   			  // description equals the fixed closed-state label add their values, for example
   			  // giving "-100,3,4".
   			  String RiskstateId = "-100";
			  DictionaryPara para = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
			  List riskstatusList = para.getValue("PJ_RISK_STATUS");
			  for (int j = 0; j < riskstatusList.size(); j++) {
				 ParaInfo pinfo = (ParaInfo) riskstatusList.get(j); //得到风险状态列表
				 if(pinfo.description.equals("已关闭状态"))
					 RiskstateId=RiskstateId+","+pinfo.value;
			  }
		      List rlist = new ArrayList();
   			  sb
	         		.append("select projectid,(select projectname from pj_baseinfo where projectid=pr.projectid) as projectname,");
   			  sb
        		    .append("(select type from pj_baseinfo where projectid=pr.projectid) as type,");
   			  sb
        		    .append("riskid,title,riskprobabilityid,afterEffectid,effect from pj_riskinfo pr where RiskstateId not in ("+RiskstateId+") and principalid="+userID+" order by projectid");
   			  Vector risks = dbm.executeQueryVector3(sb.toString());
			  for (Iterator iterator = risks.iterator(); iterator.hasNext();) {
				  Hashtable htab = (Hashtable) iterator.next();
					
				  // A project ID of 0 marks "no group open yet". A group whose project ID is 0 is
				  // therefore never flushed at the end.
				  if(myRiskVO.getProjectID()==0)
				  {
					  myRiskVO.setTypeID(htab.get("type".toUpperCase()).toString());	
					  myRiskVO.setProjectID(Integer.parseInt(htab.get("projectid".toUpperCase()).toString()));	
   					  myRiskVO.setProjectName(htab.get("projectname".toUpperCase()).toString());
   					  
   					  RiskVO riskVO=new RiskVO();
				      riskVO.setRiskId(Integer.parseInt(htab.get("riskid".toUpperCase()).toString()));
				      riskVO.setTitle(htab.get("title".toUpperCase()).toString());
				      riskVO.setRiskprobabilityId(Integer.parseInt(htab.get("riskprobabilityid".toUpperCase()).toString()));
				      riskVO.setAfterEffectID(Integer.parseInt(htab.get("afterEffectid".toUpperCase()).toString()));
				      riskVO.setEffect(Integer.parseInt(htab.get("effect".toUpperCase()).toString()));
				      rlist.add(riskVO);
   				  }
   				  else
   				  {
   					  int pid=Integer.parseInt(htab.get("projectid".toUpperCase()).toString());
   					  if(myRiskVO.getProjectID()==pid)
   					  {
   						  RiskVO riskVO=new RiskVO();
					      riskVO.setRiskId(Integer.parseInt(htab.get("riskid".toUpperCase()).toString()));
					      riskVO.setTitle(htab.get("title".toUpperCase()).toString());
					      riskVO.setRiskprobabilityId(Integer.parseInt(htab.get("riskprobabilityid".toUpperCase()).toString()));
					      riskVO.setAfterEffectID(Integer.parseInt(htab.get("afterEffectid".toUpperCase()).toString()));
					      riskVO.setEffect(Integer.parseInt(htab.get("effect".toUpperCase()).toString()));
					      rlist.add(riskVO);
   					  }
   					  else
   					  {
   						  // When the project changes, the finished group is stored and a new group
   						  // starts with the current row, so the row that triggered the change is
   						  // not lost.
   						  myRiskVO.setRisklist(rlist);
   						  list.add(myRiskVO);
	   					  myRiskVO=new MyRiskVO();
	   					  rlist=new ArrayList();
	   					  
	   					  myRiskVO.setTypeID(htab.get("type".toUpperCase()).toString());	
	   					  myRiskVO.setProjectID(Integer.parseInt(htab.get("projectid".toUpperCase()).toString()));	
						  myRiskVO.setProjectName(htab.get("projectname".toUpperCase()).toString());
						  
						  RiskVO riskVO=new RiskVO();
					      riskVO.setRiskId(Integer.parseInt(htab.get("riskid".toUpperCase()).toString()));
					      riskVO.setTitle(htab.get("title".toUpperCase()).toString());
					      riskVO.setRiskprobabilityId(Integer.parseInt(htab.get("riskprobabilityid".toUpperCase()).toString()));
					      riskVO.setAfterEffectID(Integer.parseInt(htab.get("afterEffectid".toUpperCase()).toString()));
					      riskVO.setEffect(Integer.parseInt(htab.get("effect".toUpperCase()).toString()));
					      rlist.add(riskVO);
   					  }
   				  }
   				  
			   }
			   // The last open group is only flushed here, after the loop.
			   if(myRiskVO.getProjectID()!=0)
			   {
					myRiskVO.setRisklist(rlist);
   					list.add(myRiskVO);
			   }
    	   }
   			else
   			{
	   			MyRiskVO myRiskVO = new MyRiskVO();
	   			List plist = new ArrayList();
		   		// The seed "-1" keeps the NOT IN list non-empty. It is extended with the IDs of
		   		// the object "91" workflow statuses whose flag is 2.
		   		String StatusId="-1";
			    List ProSataList = new WorkFlowDAO().getStatuslist(dbm,"91");  //取状态列表
			    for(int idx=0;idx<ProSataList.size();++idx) {
					StatusVO statusVO = (StatusVO) ProSataList.get(idx);
					if(statusVO.getFlag() == 2) {
						StatusId=StatusId+","+statusVO.getStatid();
					}
			    }
	   			  sb
		         		.append("select projectid,(select projectname from pj_baseinfo where projectid=pb.projectid) as projectname,");
		   			  sb
		        		    .append("(select type from pj_baseinfo where projectid=pb.projectid) as type,");
		   			  sb
		        		    .append("problemid,seriousrank,problemname,probletype,identifydate,principaldate,problemcode from pj_problem pb where status not in ("+StatusId+") and principalid="+userID+" order by projectid");
		   			  Vector problemes = dbm.executeQueryVector3(sb.toString());
					  for (Iterator iterator = problemes.iterator(); iterator.hasNext();) {
						  Hashtable htab = (Hashtable) iterator.next();
							
						  if(myRiskVO.getProjectID()==0)
						  {
							  myRiskVO.setTypeID(htab.get("type".toUpperCase()).toString());	
							  myRiskVO.setProjectID(Integer.parseInt(htab.get("projectid".toUpperCase()).toString()));	
		   					  myRiskVO.setProjectName(htab.get("projectname".toUpperCase()).toString());
		   					  
		   					  ProblemVO problemVO = new ProblemVO();
						      problemVO.setProblemID(Integer.parseInt(htab.get("problemid".toUpperCase()).toString()));
						      problemVO.setProblemname(htab.get("problemname".toUpperCase()).toString());
						      problemVO.setSeriousrank(Integer.parseInt(htab.get("seriousrank".toUpperCase()).toString()));
						      problemVO.setProblemType(Integer.parseInt(htab.get("probletype".toUpperCase()).toString()));
						      problemVO.setIdentifyDate(DateUtil.convertStringToString(htab.get("identifydate".toUpperCase()).toString()));
						      problemVO.setPrincipalDate(DateUtil.convertStringToString(htab.get("principaldate".toUpperCase()).toString()));
						      problemVO.setProblemCode(htab.get("problemcode".toUpperCase()).toString());
						      // A problem without a principal date is given "" instead of null, in
						      // all three places where a ProblemVO is built.
						      if(problemVO.getPrincipalDate()==null)
						    	  problemVO.setPrincipalDate("");
						      plist.add(problemVO);
		   				  }	
						  else
		   				  {
		   					  int pid=Integer.parseInt(htab.get("projectid".toUpperCase()).toString());
		   					  if(myRiskVO.getProjectID()==pid)
		   					  {
		   						ProblemVO problemVO = new ProblemVO();
							    problemVO.setProblemID(Integer.parseInt(htab.get("problemid".toUpperCase()).toString()));
							    problemVO.setProblemname(htab.get("problemname".toUpperCase()).toString());
							    problemVO.setSeriousrank(Integer.parseInt(htab.get("seriousrank".toUpperCase()).toString()));
							    problemVO.setProblemType(Integer.parseInt(htab.get("probletype".toUpperCase()).toString()));
							    problemVO.setIdentifyDate(DateUtil.convertStringToString(htab.get("identifydate".toUpperCase()).toString()));
							    problemVO.setPrincipalDate(DateUtil.convertStringToString(htab.get("principaldate".toUpperCase()).toString()));
							    problemVO.setProblemCode(htab.get("problemcode".toUpperCase()).toString());
							    if(problemVO.getPrincipalDate()==null)
							    	problemVO.setPrincipalDate("");
							    plist.add(problemVO);
		   					  }
		   					  else
		   					  {
		   						  // Problem groups reuse MyRiskVO, and setRisklist stores the
		   						  // ProblemVO list.
		   						  myRiskVO.setRisklist(plist);
		   						  list.add(myRiskVO);
		   						  myRiskVO=new MyRiskVO();
								  plist=new ArrayList();
								  
								  myRiskVO.setTypeID(htab.get("type".toUpperCase()).toString());	
								  myRiskVO.setProjectID(Integer.parseInt(htab.get("projectid".toUpperCase()).toString()));	
								  myRiskVO.setProjectName(htab.get("projectname".toUpperCase()).toString());
								  
								  ProblemVO problemVO = new ProblemVO();
							      problemVO.setProblemID(Integer.parseInt(htab.get("problemid".toUpperCase()).toString()));
							      problemVO.setProblemname(htab.get("problemname".toUpperCase()).toString());
							      problemVO.setSeriousrank(Integer.parseInt(htab.get("seriousrank".toUpperCase()).toString()));
							      problemVO.setProblemType(Integer.parseInt(htab.get("probletype".toUpperCase()).toString()));
							      problemVO.setIdentifyDate(DateUtil.convertStringToString(htab.get("identifydate".toUpperCase()).toString()));
							      problemVO.setPrincipalDate(DateUtil.convertStringToString(htab.get("principaldate".toUpperCase()).toString()));
							      problemVO.setProblemCode(htab.get("problemcode".toUpperCase()).toString());
							      if(problemVO.getPrincipalDate()==null)
							    	  problemVO.setPrincipalDate("");
							      plist.add(problemVO);
		   					  }
		   				  }
					  }
					  if(myRiskVO.getProjectID()!=0)
					  {
						    myRiskVO.setRisklist(plist);
							list.add(myRiskVO);
					  }
   			
   			}
 			return list;
	  } catch (SQLException e)  {
		log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
      } catch (Exception e) {
	     log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
      }
   }
	
	/**
	 * Returns the monitored objects under tagid. Projects (typeid 1), named from pj_baseinfo, come
	 * first, followed by contracts (typeid 2), named from fin_cbs_baseInfo with the remark as
	 * description.
	 */
	public List getmonitorscopeList(DBManager dbm,int tagid) throws Exception {
		StringBuffer sb = new StringBuffer();
		List list = new ArrayList();
		try {
			  
			    sb.append("select objectid,tagid,typeid,(select projectname from pj_baseinfo where projectid=wk.objectid) ");
			    sb.append("as projectname,(select description from pj_baseinfo where projectid=wk.objectid) ");
			    sb.append("as description from wk_monitorscope wk where tagid="+tagid+" and typeid=1");
			    
				Vector accidents = dbm.executeQueryVector3(sb.toString());
				for (Iterator iterator = accidents.iterator(); iterator.hasNext();) {
				Hashtable htab = (Hashtable) iterator.next();
				WKMonitorscopeVO wkMonitorscopeVO = new WKMonitorscopeVO();
				wkMonitorscopeVO.setTagid(Integer.parseInt(htab.get("tagid".toUpperCase()).toString()));	
				wkMonitorscopeVO.setTypeid(Integer.parseInt(htab.get("typeid".toUpperCase()).toString()));
				wkMonitorscopeVO.setObjectid(Integer.parseInt(htab.get("objectid".toUpperCase()).toString()));
				wkMonitorscopeVO.setObjectName(htab.get("projectname".toUpperCase()).toString());
				wkMonitorscopeVO.setDescription(htab.get("description".toUpperCase()).toString());
				list.add(wkMonitorscopeVO);
				}
				// A fresh buffer is needed for the second query because the first one is already
				// complete in sb.
				sb=new StringBuffer();
			    sb.append("select objectid,tagid,typeid,(select contractname from fin_cbs_baseInfo where contractid=wk.objectid) ");
			    sb.append("as projectname,(select remark from fin_cbs_baseInfo where contractid=wk.objectid)");
			    sb.append("as description from wk_monitorscope wk where tagid="+tagid+" and typeid=2");
				Vector departs = dbm.executeQueryVector3(sb.toString());
				for (Iterator iterator2 = departs.iterator(); iterator2.hasNext();) {
				Hashtable ht = (Hashtable) iterator2.next();
				WKMonitorscopeVO wkMonitorscopeVO = new WKMonitorscopeVO();
				wkMonitorscopeVO.setTagid(Integer.parseInt(ht.get("tagid".toUpperCase()).toString()));	
				wkMonitorscopeVO.setTypeid(Integer.parseInt(ht.get("typeid".toUpperCase()).toString()));
				wkMonitorscopeVO.setObjectid(Integer.parseInt(ht.get("objectid".toUpperCase()).toString()));
				wkMonitorscopeVO.setObjectName(ht.get("projectname".toUpperCase()).toString());
				wkMonitorscopeVO.setDescription(ht.get("description".toUpperCase()).toString());
				list.add(wkMonitorscopeVO);
				}
				return list;
			}catch (SQLException e)  {
		log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
      } catch (Exception e) {
	     log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
      }
	}

	/**
	 * Wraps the projects from ProjectDAO.getProjectList as typeid 1 monitor entries, keeping only
	 * projects whose type is 1. The tag ID is not set on the entries.
	 */
	public List getprojectList(DBManager dbm,int tagid,String userid) throws Exception {
		StringBuffer sb = new StringBuffer();
		List list = new ArrayList();
		try {
			
			ProjectDAO projectDAO=new ProjectDAO();
			List projectList = projectDAO.getProjectList(dbm,tagid,userid,"0");
			if(projectList!=null&&projectList.size()>0)
			{

				for (int j=0;j<projectList.size();j++)
				{
					ProjectVO projectVO=(ProjectVO)projectList.get(j);
				    if(projectVO.type==1)
				    {
				    	WKMonitorscopeVO wkMonitorscopeVO = new WKMonitorscopeVO();
				    	wkMonitorscopeVO.setTypeid(1);	
						// Concatenating with "" and parsing back turns the project ID of whatever
						// numeric type into an int. A value beyond the int range would throw.
						wkMonitorscopeVO.setObjectid(Integer.parseInt(projectVO.projectid+""));
						wkMonitorscopeVO.setObjectName(projectVO.projectname);
						wkMonitorscopeVO.setDescription(projectVO.description);
						list.add(wkMonitorscopeVO);
				    }
				}
			}
			return list;
		}catch (SQLException e)  {
			log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
	    } catch (Exception e) {
		     log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	    }
	}
	
	/**
	 * Wraps the contracts from getContractList as typeid 2 monitor entries. The callee takes
	 * strFlag before userID, the reverse of this method's parameter order.
	 */
	public List getcontractList(DBManager dbm,String userID,String strFlag) throws Exception {
		StringBuffer sb = new StringBuffer();
		List list = new ArrayList();
		try {
			List rset = getContractList(dbm,strFlag,userID);
			if(rset!=null&&rset.size()>0)
			{
				for (int i=0;i<rset.size();i++)
				{
					ContractBaseInfoVO contractVO=(ContractBaseInfoVO)rset.get(i);
					WKMonitorscopeVO wkMonitorscopeVO = new WKMonitorscopeVO();
					wkMonitorscopeVO.setTypeid(2);	
					// Contract IDs arrive as strings and must parse as ints here.
					wkMonitorscopeVO.setObjectid(Integer.parseInt(contractVO.getContractID()));
					wkMonitorscopeVO.setObjectName(contractVO.getContractName());
					wkMonitorscopeVO.setDescription(contractVO.getRemark());
					list.add(wkMonitorscopeVO);
				}
			}
			return list;
		}catch (SQLException e)  {
			log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
				+" [sql]:" + sb);
	     throw new Exception(e.getMessage());
	    } catch (Exception e) {
		     log.error("getRiskList() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	    }
	}
	
	/**
	 * Returns the contracts visible to the user, filtered by strFlag and ordered by sequenceKey.
	 * Any parent contract missing from the list is inserted before its child. Visibility comes
	 * from getRoleRight: 0 returns an empty list, 1 limits to accessible departments, 2 to
	 * explicitly granted contracts, and 3 to either.
	 */
	public List getContractList(DBManager dbm, String strFlag,String userID) throws Exception {
		List list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		Map temptList=new HashMap();
		Map tempcList=new HashMap();
		try {
			ContractBaseInfoDAO contractBaseInfoDAO=new ContractBaseInfoDAO();
		  
		    //有部门访问权限的部门ID列表
		    List mainDepList = contractBaseInfoDAO.getAccessDeptList(dbm, userID);
		    
		    //查询被授权过的所有合同
		    Vector accidents = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='"+userID+"'");
		    List allAccessContractid = new ArrayList();
		    for (Iterator iterator = accidents.iterator(); iterator.hasNext();) {
			    Hashtable htab = (Hashtable) iterator.next();
			    allAccessContractid.add(htab.get("CONTRACTID"));
		    }	
		    
		    int roleRight = getRoleRight(dbm, userID);
		    
		    String tmpDate = DateUtil.convertDateToString(new Date());
		    sb.append("select contractID,contractCode,contractName,contractTypeID,contractSortID,a_part,b_part,");
		    sb.append("subscribeDate,totalCurrent,origialCapital,currencyRate,sumFee,description,remark,");
		    sb.append("departmentID,sequenceKey,delFlag,parentContractID,");
		    sb.append("(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentName,");
		    sb.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,");
		    // warpFee adds up planned track fees due up to today, and actualfee adds up actual
		    // fees paid up to today, both counting only undeleted track rows.
		    sb.append("(select sum(warpFee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and planDate<=" + DateUtil.convertDate(tmpDate) + " and delFlag=0) as warpFee");
		    sb.append(",(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and actualDate<=" + DateUtil.convertDate(tmpDate) + " and delFlag=0) as actualfee");
		    sb.append(",finstatus from fin_cbs_baseInfo where delFlag=0 ");
		    sb.append(" and finstatus not in ");
		    // Contracts whose finstatus is a flag 2 workflow status of object 9 are left out.
		    sb.append(" (select statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
			
		    StringBuffer departmentID = new StringBuffer();
		    // The seed "0" keeps the department IN list non-empty. For example, departments 3 and
		    // 7 give "0,3,7".
		    departmentID.append("0");
		    if(mainDepList != null && mainDepList.size() > 0) {
			   for (int j = 0; j < mainDepList.size(); j++) {	              
			       departmentID.append(",");
			       departmentID.append(mainDepList.get(j).toString());
			   }
		    }
		    
		    String conStr = "";
		    for (int i = 0; i < allAccessContractid.size(); i++) {
		 	    if(conStr.equals("")) {
		 		   conStr = allAccessContractid.get(i).toString();
				} else {
					conStr = conStr + "," + allAccessContractid.get(i).toString();
				}
		    }
	        // With no granted contracts, "0" stands in as the only contract ID so the generated
	        // condition remains valid SQL.
	        if(conStr.equals("")) conStr = "0";
		    
		    SQLUtils s = new SQLUtils();
		    conStr = s.convertInStatement("CONTRACTID", conStr);
		    // Role right 0 returns before the query runs.
		    if(roleRight == 0) {
		       return list;
	        } else if(roleRight == 1) {
	           sb.append(" and departmentID in (" + departmentID.toString() + ")");
            } else if(roleRight == 2) {
			   sb.append(" and " + conStr);
		    } else if(roleRight == 3) {
			   sb.append(" and (departmentID in (" + departmentID.toString() + ") or " + conStr + ")");
		    }
		    
		    sb.append(" order by sequenceKey");
			
		    List contractTypeVO = new ArrayList();
		    DictionaryPara para = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
		    contractTypeVO = para.getValue("CFG_MONEY_TYPE");
		    
		    // Maps each money-type dictionary value to its name. getContractInfoHash uses this map
		    // to fill currency descriptions.
		    HashMap allCurrencyDesp = new HashMap();
		    for(int j = 0; j < contractTypeVO.size(); j++) {
		    	ParaInfo pinfo = (ParaInfo) contractTypeVO.get(j);
		    	allCurrencyDesp.put(pinfo.value, pinfo.name);
		    }		    
		    
			ContractBaseInfoDAO contractdao=new ContractBaseInfoDAO();
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				Hashtable htab = (Hashtable) iterator.next();
				ContractBaseInfoVO contractBaseInfoVO=contractdao.getContractInfoHash(htab,allCurrencyDesp);
			    // Every fetched contract goes into temptList, even ones that strFlag later filters
			    // out, so the parent pass below can reuse them without another query.
			    temptList.put(contractBaseInfoVO.getContractID(),contractBaseInfoVO);      
			    
			    //筛选出有提醒的合同
			    if(strFlag.equals("2"))
			    {
				    // strFlag "2" drops type 0 contracts with warpFee of 0 or more and type 1
				    // contracts with warpFee of 0 or less. It keeps type 0 with negative warpFee,
				    // type 1 with positive warpFee, and any other type.
				    if((contractBaseInfoVO.getContractTypeID().equals("0")&&contractBaseInfoVO.getWarpFee()>=0)
				            ||(contractBaseInfoVO.getContractTypeID().equals("1")&&contractBaseInfoVO.getWarpFee()<=0)
				            )
				    {
				    	continue;
				    }
			    }
			    if(strFlag.equals("3"))
			    {
			    	//筛选出有进场的合同
			    	StringBuffer psb=new StringBuffer();
			        // strFlag "3" keeps a contract only if a pj_process row with processstatus 1
			        // or 2 refers to it. This costs one query per fetched contract.
			        psb.append("select distinct pj.contractid from pj_process pj where  (pj.processstatus=1 or pj.processstatus=2)");
			        psb.append(" and pj.contractid='"+htab.get("CONTRACTID").toString()+"'");
			        String pid=dbm.executeQueryString(psb.toString());
				    if(pid==null||pid.equals(""))
				    	continue;
			    }
			    
			    if(strFlag.equals("4"))
			    {
			    	// strFlag "4" keeps only contracts of type "1". Any other strFlag value
			    	// applies no extra filter.
			    	if(!contractBaseInfoVO.getContractTypeID().equals("1"))
			    		continue;
			    }
			    
			    // tempcList records which contract IDs are already in the result list.
			    tempcList.put(contractBaseInfoVO.getContractID(),"");
			    list.add(contractBaseInfoVO);
		    }
		    
	  	    //加上子合同的父合同（父合同插在子合同前面）。
	  	    for(int k=0;k<list.size();k++)  
	  	    {
	  		   // When a child's parent is not yet listed, the parent is taken from temptList or
	  		   // loaded, marked read, inserted at index k and recorded. k is stepped back so that
	  		   // the inserted parent is examined next. For example, [C] with parent P filtered out
	  		   // becomes [P, C], and P's own parent is then checked.
	  		   ContractBaseInfoVO contractBaseInfoVO1=(ContractBaseInfoVO)list.get(k);
	  		   if(!contractBaseInfoVO1.getParentContractID().equals("0"))
	  	  	   {
	  	  		 String pid=contractBaseInfoVO1.getParentContractID();
	  		  	 if(tempcList.get(pid)==null) 
	  		  	 {
	  			   ContractBaseInfoVO contractBaseInfoVO2=(ContractBaseInfoVO)temptList.get(pid);
	  			   if(contractBaseInfoVO2==null) 
	  				  contractBaseInfoVO2=contractBaseInfoDAO.getContractInfo(dbm,pid);
	  			   contractBaseInfoVO2.setIsRead(1);
	   			   list.add(k,contractBaseInfoVO2);
	   			   tempcList.put(contractBaseInfoVO2.getContractID(),"");
	   			   k=k-1;
	  		  	 }
	  	  	   }
	  	    }
			return list;
		} catch (SQLException e) {
			log.error("getContractList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
		     throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sb);
		    throw new Exception(e.getMessage());
	    }
	}
	
	/**
	 * Inserts monitor entries that are not yet recorded. The existing object IDs are read using
	 * the tagid and typeid of the first item only, so all items are expected to share them. An
	 * empty list throws on get(0).
	 */
	public void addProjectList(DBManager dbm,List list) throws Exception {		
		   
		    List sqlList = new ArrayList();
		    StringBuffer sb = new StringBuffer();
		    Map tempList=new HashMap();
		    
		    
		   try 
		   {   
	   		
	   		WKMonitorscopeVO wkMonitorscopeVO=(WKMonitorscopeVO)list.get(0);
	   		
	   		//得到当前已记录的信息
	        sb.append("select objectid from wk_monitorscope wk where tagid="+ wkMonitorscopeVO.getTagid()+ 
	        		" and typeid="+wkMonitorscopeVO.getTypeid());
	        Vector user = dbm.executeQueryVector3(sb.toString());
	        for (Iterator iterator = user.iterator(); iterator.hasNext();) {
		       Hashtable htab = (Hashtable) iterator.next();
               tempList.put(htab.get("objectid".toUpperCase()).toString(),htab.get("objectid".toUpperCase()).toString());
	        }
			   
			for(int i=0;i<list.size();i++)
			{
					wkMonitorscopeVO=(WKMonitorscopeVO)list.get(i);	
			   		// Recorded IDs are compared in string form. The recorded set is not updated
			   		// during the loop, so an object ID repeated in the input list is inserted
			   		// twice.
			   		if(tempList.containsValue(wkMonitorscopeVO.getObjectid()+""))
				    	continue;
			   		sb=new StringBuffer();
			   		
			        sb.append("insert into wk_monitorscope(objectid,tagid,typeid)values(");
			   		sb.append(wkMonitorscopeVO.getObjectid());
                    sb.append(","+wkMonitorscopeVO.getTagid());
                    sb.append(","+wkMonitorscopeVO.getTypeid());
			   		sb.append(")");
					
					sqlList.add(sb.toString());			
				}
									
			dbm.executeBatch(sqlList);
			 
						
		  } catch (SQLException e)  {
		    log.error("addProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	      } catch (Exception e) {
		     log.error("addProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	    }
			  
		}
	
	/**
	 * Deletes each given monitor entry by tagid, typeid and objectid, all in one batch.
	 */
	public void delmonitorscope(DBManager dbm,List list) throws Exception {		
		   StringBuffer sb = new StringBuffer();
		   List slist=new ArrayList();
		   try {
			   for(int i=0;i<list.size();i++)
				{
				   	WKMonitorscopeVO wkMonitorscopeVO=(WKMonitorscopeVO)list.get(i);	
				
				    sb=new StringBuffer();
				    sb.append("delete from wk_monitorscope where tagid="+wkMonitorscopeVO.getTagid());
				    sb.append(" and typeid="+wkMonitorscopeVO.getTypeid());
				    sb.append(" and objectid="+wkMonitorscopeVO.getObjectid());
				  
				    slist.add(sb.toString());
				}
			    dbm.executeBatch(slist);
			  
		   }catch (SQLException e)  {
			  log.error("delmonitorscope() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
		      throw new Exception(e.getMessage());
		   } catch (Exception e) {
			  log.error("delmonitorscope() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			  throw new Exception(e.getMessage());
		   }
		}
	
	/**
	 * Loads the detailed rows of the projects whose IDs are packed into userID with "_"
	 * separators, ordered by sequence key and name. For example, "12_40_7" becomes "12,40,7" for
	 * the IN clause. Parent names are resolved from a first query over all projects.
	 */
	public List getAllProjectList(DBManager dbm,String userID) throws Exception {		
		   List list=new ArrayList();
		   StringBuffer sb = new StringBuffer();
		   sb.append("select projectid,projectname from pj_baseinfo");
		   Vector ps = dbm.executeQueryVector3(sb.toString());
		   
	       String mast = "";
	       String[] mastList = userID.split("_");
	       if (mastList.length > 0) {
		       for (int i = 0; i < mastList.length; i++) {
			        if (mast.equals("")) {
				        mast = mastList[i];
			        } else {
				        mast = mast + "," + mastList[i];
			        }
		       }
	       }
	       String myid= " and pj.projectid in ("+mast+")" ;
	       StringBuffer sqlCount = new StringBuffer();
	       // 项目负责人姓名子查询
	       StringBuffer managerSql = new StringBuffer();
	       // managerName is the name of the first user (rownum=1) who holds an active principal
	       // role on the project.
	       managerSql.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
	       managerSql.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
	       managerSql.append(" and pa.projectID=pj.projectID and u.userID = pa.userID and rownum=1) as managerName");
	       
	       sqlCount
			.append(
					"select pj.projectid,pj.parentprojectid,pj.projectname,pj.type," +
					"projectstatusid,(select statname from workprocess_stat cp where cp.objectid = pj.type and pj.currentstatus=cp.statid) as statusname ," +
					"pj.prioritytypeid,pj.score,pj.rank,pj.description," +
					"(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, " +
					"pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
			.append(
					"pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
			.append(managerSql.toString() + ",dpt.departmentname")
			.append(" from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where ")
			.append(		
					" pj.departmentid=dpt.departmentid and pj.projectid=pi.projectid  and pj.delflag=0 "
							+ myid + " order by pj.sequencekey,pj.projectname ");
			try {
			  Vector pj = dbm.executeQueryVector3(sqlCount.toString());
			  DictionaryPara para = (DictionaryPara) ParameterManager.getInstance()
						.getPara("DictionaryPara");
			  List replyList = para.getValue("PROJECT_TYPE_DC");
			  List nopList   = para.getValue("PF_TYPE_DC");
			  List typeList  = para.getValue("OPTPJ_TYPE_DC");
			  for (Iterator iterator = pj.iterator(); iterator.hasNext();) {
		        ProjectVO projectVO=new ProjectVO();
		        Hashtable htab1 = (Hashtable) iterator.next();
		        projectVO.projectid=Integer.parseInt(htab1.get("projectid".toUpperCase()).toString());
		        projectVO.parentprojectid=Integer.parseInt(htab1.get("parentprojectid".toUpperCase()).toString());
		        for(int i=0;i<ps.size();i++)
  		        {
		           Hashtable p = (Hashtable)ps.get(i);
		           // PROJECTID is compared as a string with the parent ID's text. When no row
		           // matches, parentprojectname is left unset.
		           if(String.valueOf(projectVO.parentprojectid).equals(p.get("PROJECTID")))
		           {
		        	   projectVO.parentprojectname=(String)p.get("PROJECTNAME");
		        	   break;
		           }
		        }
		        projectVO.projectname=htab1.get("projectname".toUpperCase()).toString();
		        projectVO.type=Integer.parseInt(htab1.get("type".toUpperCase()).toString());
		        // projectstatusid is not parsed for type 3 projects and keeps its default.
		        if(projectVO.type != 3) {
		        	projectVO.projectstatusid=Integer.parseInt(htab1.get("projectstatusid".toUpperCase()).toString());
		        }
		        projectVO.projecttypeName = (String)htab1.get("PROJECTTYPENAME");
		        projectVO.statusName = (String)htab1.get("STATUSNAME");
				projectVO.prioritytypeid=Integer.parseInt(htab1.get("prioritytypeid".toUpperCase()).toString());
				// score and rank are set to 0 even though the query selects them.
				projectVO.score=0;
				projectVO.rank=0;
				projectVO.description=htab1.get("description".toUpperCase()).toString();
				projectVO.projectcode=htab1.get("projectcode".toUpperCase()).toString();
		        
				projectVO.prioritytypeid=Integer.parseInt(htab1.get("prioritytypeid".toUpperCase()).toString());
				// Empty plan dates become null, and other dates are parsed by DateUtil.
				if(((String) htab1.get("planstartdate".toUpperCase())).equals("")){
					projectVO.planstartdate = null;
				}else{
					projectVO.planstartdate=DateUtil.convertStringToDate((String)htab1.get("planstartdate".toUpperCase()));
				}
				if(((String)htab1.get("planenddate".toUpperCase())).equals("")){
					projectVO.planenddate = null;
				}else{
					projectVO.planenddate=DateUtil.convertStringToDate((String)htab1.get("planenddate".toUpperCase()));
				}
				
				
				projectVO.sequencekey=htab1.get("sequencekey".toUpperCase()).toString();
				projectVO.projectname=htab1.get("projectname".toUpperCase()).toString();
				// The indicator columns are parsed directly, so every selected project must have
				// numeric indicator values.
				projectVO.benefitindicator=Integer.parseInt((String)htab1.get("BENEFITINDICATOR"));
				projectVO.costindicator=Integer.parseInt((String)htab1.get("COSTINDICATOR"));
				projectVO.scheduleindicator=Integer.parseInt((String)htab1.get("SCHEDULEINDICATOR"));
				projectVO.riskindicator=Integer.parseInt((String)htab1.get("RISKINDICATOR"));
				
				// An empty completion percentage becomes 0.
				if(!htab1.get("completePercent".toUpperCase()).toString().equals("")){
					projectVO.completPercent=Float.parseFloat(htab1.get("completePercent".toUpperCase()).toString());
				}else{
					projectVO.completPercent=0;
				}
				projectVO.departmentname=htab1.get("DEPARTMENTNAME").toString();
				
				projectVO.projectManager = htab1.get("managerName".toUpperCase()).toString();

				list.add(projectVO);
		       }
		} catch (SQLException e)  {
	        log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+" [sql]:" + sqlCount.toString());
		     throw new Exception(e.getMessage());
	    } catch (Exception e) {
		         log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString()
						+" [sql]:" + sqlCount.toString());
		         throw new Exception(e.getMessage());
	   }
		  
			return list;
		  }

	/**
	 * Builds a list of report groups from ten access checks, each granted function (level above 0)
	 * adding its group number 1 to 10 in a fixed order. For example, access to 80516 and 80541
	 * gives "2,7". With no group the method returns an empty list before querying reports.
	 */
	public ArrayList getReportList(DBManager dbm, String tagid,String userid) throws Exception {
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			 String greportgroup= "";
			    
			    AccessChecker checker = AccessChecker.getInstance();
				checker.setDBM(dbm);
				HashMap paras = new HashMap();
			
				if(checker.getAccessLevel(Integer.parseInt(userid), 80511, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="1";
					else
						greportgroup=greportgroup+",1";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80516, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="2";
					else
						greportgroup=greportgroup+",2";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80517, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="3";
					else
						greportgroup=greportgroup+",3";
				}
			    if(checker.getAccessLevel(Integer.parseInt(userid), 80518, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="4";
					else
						greportgroup=greportgroup+",4";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80532, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="5";
					else
						greportgroup=greportgroup+",5";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80523, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="6";
					else
						greportgroup=greportgroup+",6";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80541, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="7";
					else
						greportgroup=greportgroup+",7";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80542, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="8";
					else
						greportgroup=greportgroup+",8";
				}

				if(checker.getAccessLevel(Integer.parseInt(userid), 80543, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="9";
					else
						greportgroup=greportgroup+",9";
				}
				if(checker.getAccessLevel(Integer.parseInt(userid), 80544, paras)>0)
				{
					if(greportgroup.equals(""))
						greportgroup="10";
					else
						greportgroup=greportgroup+",10";
				}
				
				if(greportgroup.equals(""))
					return list;
			
			// Reports of the permitted groups are listed ordered by type, group and name.
			sb.append("select * from cfg_report where REPORTGROUP in ("+greportgroup+") order by reporttype,reportgroup,reportname");
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				WKReportVO reportVO = new WKReportVO();
				Hashtable htab = (Hashtable) iterator.next();
				reportVO.reportid=Integer.parseInt(htab.get("reportid".toUpperCase()).toString());
				reportVO.reportname=htab.get("reportname".toUpperCase()).toString();
				reportVO.reporttype=Integer.parseInt(htab.get("reporttype".toUpperCase()).toString());
				reportVO.reportgroup=Integer.parseInt(htab.get("reportgroup".toUpperCase()).toString());
				reportVO.description=htab.get("description".toUpperCase()).toString();
				reportVO.url=htab.get("url".toUpperCase()).toString();
		
				// A report is marked showable only when the wk_report lookup for this tag returns
				// its own ID. Any other result leaves the default.
				if(dbm.executeQueryInt("select reportid from wk_report where tagid="+tagid+" and reportid="+reportVO.reportid)==reportVO.reportid)
					reportVO.showable = true;
				
				list.add(reportVO);
			}
		  return list;
		  }catch (SQLException e) {
				log.error("getContractList() [message]:" + e.getMessage() + " [String]:" + e.toString() 
						+" [sql]:" + sb);
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getContractList() [message]:" + e.getMessage() + " [String]:" + e.toString() 
						+" [sql]:" + sb);
				throw new Exception(e.getMessage());
			}
	}
	/**
	 * Returns every report recorded for the tag in wk_report, with no access check and no explicit
	 * order.
	 */
	public ArrayList getWKReportList(DBManager dbm, String tagid) throws Exception {
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("select * from cfg_report where reportid in (select reportid from wk_report where tagid="+tagid+")");
			Vector departments = dbm.executeQueryVector3(sb.toString());
			for (Iterator iterator = departments.iterator(); iterator.hasNext();) {
				WKReportVO reportVO = new WKReportVO();
				Hashtable htab = (Hashtable) iterator.next();
				reportVO.reportid=Integer.parseInt(htab.get("reportid".toUpperCase()).toString());
				reportVO.reportname=htab.get("reportname".toUpperCase()).toString();
				reportVO.reporttype=Integer.parseInt(htab.get("reporttype".toUpperCase()).toString());
				reportVO.reportgroup=Integer.parseInt(htab.get("reportgroup".toUpperCase()).toString());
				reportVO.description=htab.get("description".toUpperCase()).toString();
				reportVO.url=htab.get("url".toUpperCase()).toString();
				
				
				list.add(reportVO);
			}
		  return list;
		  }catch (SQLException e) {
				log.error("getContractList() [message]:" + e.getMessage() + " [String]:" + e.toString() 
						+" [sql]:" + sb);
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getContractList() [message]:" + e.getMessage() + " [String]:" + e.toString() 
						+" [sql]:" + sb);
				throw new Exception(e.getMessage());
			}
	}
	/**
	 * 同步看板报表：新增未记录的报表，删除未选中的报表
	 */
	public void addRepotList(DBManager dbm,ArrayList list,int tagid) throws Exception {		
		   
		    // Syncs wk_report for the tag with the given report IDs: inserts are queued for listed
		    // IDs not yet recorded, then deletes for recorded IDs not listed, and all run in one
		    // batch.
		    List sqlList = new ArrayList();
		    StringBuffer sb = new StringBuffer();
		    List tempList=new ArrayList();
		    
		    
		   try 
		   {   
	   		
	   		
	   		//得到当前已记录的信息
	        sb.append("select reportid from wk_report where tagid="+ tagid);
	        Vector user = dbm.executeQueryVector3(sb.toString());
	        for (Iterator iterator = user.iterator(); iterator.hasNext();) {
		       Hashtable htab = (Hashtable) iterator.next();
               tempList.add(htab.get("reportid".toUpperCase()).toString());
	        }
			   
			for(int i=0;i<list.size();i++)
			{
			   		// Listed items are matched by toString against the recorded IDs, which are
			   		// kept as strings.
			   		if(tempList.contains(list.get(i).toString()))
				    	continue;
			   		sb=new StringBuffer();
			   		
			        sb.append("insert into wk_report(reportid,tagid)values(");
			        sb.append(Integer.parseInt(list.get(i).toString()));
                    sb.append(","+tagid);
			   		sb.append(")");
					
					sqlList.add(sb.toString());			
				}
			for(int i=0;i<tempList.size();i++)
			{
		   		// list.contains compares with the string form of the recorded ID, so list elements
		   		// must be Strings for a recorded report to be kept. With Integer elements, every
		   		// recorded report would be queued for deletion.
		   		if(list.contains(tempList.get(i).toString()))
			    	continue;
		   		sb=new StringBuffer();
		   		
		        sb.append("delete wk_report where tagid="+tagid+" and reportid="+tempList.get(i).toString());
				
				sqlList.add(sb.toString());			
			}										
			dbm.executeBatch(sqlList);
						
		  } catch (SQLException e)  {
		    log.error("addProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	      } catch (Exception e) {
		     log.error("addProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
		     throw new Exception(e.getMessage());
	    }
			  
		}
	
	/**
	 * Accepts only identifier-like names made of letters, digits, underscores and dots, starting
	 * with a letter or underscore. For example, "mb.publishDate" passes, while "title desc" or
	 * "a,b" are rejected. It guards the ORDER BY text that callers concatenate.
	 */
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * Returns "asc" or "desc", trimmed and in the caller's case. Anything else, including null,
	 * gives "", which leaves the database's default ascending order.
	 */
	private static String sortDirection(String order) {
		if (order != null && ("asc".equalsIgnoreCase(order.trim()) || "desc".equalsIgnoreCase(order.trim())))
			return order.trim();
		return "";
	}

	/**
	 * Decides contract visibility from three counts: roles with any of components 70101–70105,
	 * roles with 80401, and contract grants whose role has 70101–70105. The checks work out to: 3
	 * when the first two are both positive, 1 when only the 80401 count is positive, 2 when the
	 * first or third is positive without 80401, and 0 when all are zero.
	 */
	private int getRoleRight(DBManager dbm, String userID)throws Exception {
		
	    int count = dbm.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='" + userID + "' " 
	    		+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('70101','70102','70103','70104','70105'))");
	    
	    int dept = dbm.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='" + userID + "' "
	    		+ " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('80401'))");
	    
	    int contract = dbm.executeQueryInt("select count(fca.userid) from fin_contractAccess fca  where fca.userid=" + userID 
	    		+ " and fca.roleid in (select distinct roleid from org_roleaccess c "
	    		+ " where c.componentid in ('70101','70102','70103','70104','70105'))");
	    
	    if( (count == 0) && (dept == 0) && (contract == 0) ) {
	    	return 0;
	    } else if( (count == 0) && (dept > 0) ){
	    	return 1;
	    } else if( ((count <= 0) && (contract <= 0)) || (dept != 0) ) {
	    	if( (count > 0) && (dept > 0) ) return 3;
	    	return 0;
	    }
	    else {
	    	return 2;
	    }
	 }
}
