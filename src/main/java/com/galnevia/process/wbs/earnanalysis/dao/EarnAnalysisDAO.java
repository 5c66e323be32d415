/*
 * Serves earned-value analysis by reading the project tree from pj_baseinfo, fiscal periods from
 * cfg_fiscalyearpara and task history from tk_baseinfo_his_EV, and turning the rows into value
 * objects or weighted totals. A subtree is picked by matching a node's sequencekey exactly or as a
 * prefix; the SQL treats each four characters of that key as one tree level. Every method takes a
 * DBManager from the caller, who opens and closes it, and the only shared state is the static
 * logger. toId and quote prepare values before they are joined into SQL text. Some methods log
 * errors and return null; the others log them and throw a new Exception.
 */
package com.galnevia.process.wbs.earnanalysis.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.financecalendar.vo.FinanceCalendarVO;
import com.galnevia.process.wbs.earnanalysis.vo.EarnAnalysisVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EarnAnalysisDAO {
	/**
	 * Shared by all instances; each method logs its caught errors here.
	 */
	private static ILogger log = LoggerManager.getInstance().create(EarnAnalysisDAO.class.getName());
	

	//获取项目名称
	public String getProjectName(DBManager conn,String projectId){
		// Stays null when the lookup fails, because errors are only logged.
		String result = null;
		StringBuffer sql = new StringBuffer();
		try{
			// toId throws NumberFormatException for a non-numeric id; the generic catch logs it
			// and the method returns null.
			sql.append("select projectname from pj_baseinfo where projectid=").append(toId(projectId));
			result = conn.executeQueryString(sql.toString());
		}catch(SQLException se){
			log.info(se.toString());
		}catch(Exception e){
			log.info(e.toString());
		}
		return result;
	}

	/**
	 * Returns the enddate text of the fiscal period named finance. getCompletPercentYY uses it as
	 * the cutoff for history rows. A failure is logged and rethrown as an Exception with no
	 * message.
	 */
	private String getActuYear(DBManager dbm,String finance)throws Exception{
		String actuyear="";
		String sql="select enddate from cfg_fiscalyearpara where delflag=0 and fiscalname='"+quote(finance)+"'";
		try{
			actuyear=dbm.executeQueryString(sql);
		}catch(Exception e){
			log.info(e.toString());
			throw new Exception();
		}
		return actuyear;
	}
	
	//获取当前项目执行会计年度
	public String getCurrentFinanceYear(DBManager conn){
		// Stays null when no active period contains today or when any step fails.
		String result = null;
		Vector rs = new Vector();
		DateUtil dtu = new DateUtil();
		StringBuffer sql = new StringBuffer();
		Date start = null;
		Date end = null;
		Date today = null;
		try{
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, so today can be
			// compared with the date-only start and end dates and the end day itself still
			// matches. If parsing fails, today stays null and the comparison below throws, which
			// the generic catch turns into a null result.
			today = dtu.convertStringToDate("yyyy-MM-dd",dtu.convertDateToString(new Date()));
		}catch(ParseException pe){
			log.info("earnAnalysis wrong:"+pe.toString());
		}
		sql.append("select fiscalyearid,fiscalnumber,fiscalname,startdate,enddate,fiscalyear from cfg_fiscalyearpara ");
		sql.append(" where delflag=0 order by fiscalyearid");
		try{
			rs = conn.executeQueryVector3(sql.toString());
			Iterator iBaseInfo = rs.iterator();
			while(iBaseInfo.hasNext()){
				Hashtable ht = (Hashtable)iBaseInfo.next();
				String endDate = ht.get("EndDate".toUpperCase()).toString();
				start = dtu.convertStringToDate("yyyy-MM-dd",ht.get("StartDate".toUpperCase()).toString());
				end = dtu.convertStringToDate("yyyy-MM-dd",endDate);
				// Both ends are inclusive. Because rows come in fiscalyearid order, the first
				// period containing today wins when periods overlap.
				if (!today.before(start)&&!today.after(end)){
					result = ht.get("fiscalname".toUpperCase()).toString();
					break;
				}
			}
		}catch(SQLException se){
			log.info("earnAnalysis wrong:"+se.toString());
		}catch(Exception e){
			log.info("earnAnalysis wrong:"+e.toString());
		}
		return result;
	}

	
	/**
	 * 取得某个节点的下层结点的层数，有了级数主要是为了换算比例
	 * @param prjId 节点ID
	 * @return List
	 * @throws Exception
	 */
	public List getLeverOfSecondTree(DBManager conn,String prjId,String type) throws Exception{
		
				
		// Each LeverVO holds a parentprojectid and its depth relative to the requested node. The
		// relative depth is later used to convert ratios between levels.
		List lever = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select sequencekey from pj_baseinfo where delflag=0 and projectid=").append(toId(prjId));
		// If the project is not found, sequencekey is null and length() throws outside the try, so
		// the exception reaches the caller unchanged.
		String sequencekey = conn.executeQueryString(sql.toString());
		
		// Depth of the requested node in four-character steps. For example, a 12-character key
		// gives 12/4-1 = 2.
		int leverLong = sequencekey.length()/4-1;
		StringBuffer sql1 = new StringBuffer();
		// Type "2" matches only the node's own key. Any other type also matches every descendant
		// through the LIKE prefix.
		if(type.equals("2"))
			sql1.append("select  distinct(parentprojectid)as id,length(sequencekey)/4-1 as lever from pj_baseinfo  where (type=0 or type=1) and delflag=0 and sequencekey= '")
			.append(sequencekey)
			.append("'")
			.append(" order by parentprojectid");
		else
		sql1.append("select  distinct(parentprojectid)as id,length(sequencekey)/4-1 as lever from pj_baseinfo  where (type=0 or type=1 ) and delflag=0 and sequencekey like '")
		.append(sequencekey)
		.append("%'")
		.append(" order by parentprojectid");
		
		Vector rs = new Vector();
		Iterator iBaseInfo = null;
		
		try{
			rs = conn.executeQueryVector3(sql1.toString());
			iBaseInfo = rs.iterator();
			while (iBaseInfo.hasNext()) {
				Hashtable ht = (Hashtable) iBaseInfo.next();
				LeverVO tree = new LeverVO();
				tree.setId(Integer.parseInt(ht.get("ID").toString()));
				// The SQL division may return a decimal, so the value is parsed as a double and
				// then truncated. With leverLong 2, a row with a 16-character key gives 16/4-1 =
				// 3, which becomes relative level 1.
				tree.setLever((int) Double.parseDouble(ht.get("LEVER").toString())-leverLong);
				lever.add(tree);
			}	
		}catch(SQLException se){
			log.error("earnAnalysis() "+ "[message]:"+se.getMessage()+" [String]:"+se.toString()+" [sql]:"+sql1.toString());
			throw new Exception(se.getMessage());			
		}catch(Exception e){
			log.error("earnAnalysis() "+ "[message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql1.toString());
			throw new Exception(e.getMessage());						
		}
				
		return lever;		
	}

	
	/**
	 * 取得某个节点的所有下层节点及其挣值数据，主要用在EVA模块的第二棵树中
	 * @param prjId 节点ID
	 * @param finance String 会计期间名称
	 * @return List
	 * @throws Exception
	 */
	public List getSecondTreeInfo(DBManager conn,String prjId,String frequency,String type,String finance) throws Exception{
		
		// Each VO holds one node's PC, AC, PV and BAC. Rows are sorted by sequencekey, so a parent
		// comes before its descendants.
		List ProjectList = new ArrayList();
		StringBuffer sql = new StringBuffer();
			try{
				StringBuffer sql2 = new StringBuffer();
				sql2.append("select sequencekey from pj_baseinfo where delflag=0 and projectid=").append(toId(prjId));
				String sequencekey = conn.executeQueryString(sql2.toString());
				if(type.equals("2"))
				sql.append("select projectid,projectname,type,sequencekey,parentprojectid from pj_baseinfo where (type=0 or type=1) and delflag=0 and sequencekey ='")
				.append(sequencekey)
				.append("'")
				.append(" order by sequencekey");
				else
				sql.append("select projectid,projectname,type,sequencekey,parentprojectid from pj_baseinfo where (type=0 or type=1) and delflag=0 and sequencekey like '")
				.append(sequencekey)
				.append("%'")
				.append(" order by sequencekey");

				Vector rs = new Vector();
				rs = conn.executeQueryVector3(sql.toString());
				Iterator iBaseInfo = rs.iterator();
				
				String id = null;
				EarnAnalysisVO projectinfo;
				ProjectPerformance p = null; 
				while (iBaseInfo.hasNext()) {
					Hashtable ht = (Hashtable) iBaseInfo.next();
					projectinfo = new EarnAnalysisVO();
					id = ht.get("projectid".toUpperCase()).toString();
					projectinfo.setProjectID(Integer.parseInt(id));
					projectinfo.setProjectName(ht.get("projectname".toUpperCase()).toString());
					projectinfo.setProjectType(Integer.parseInt(ht.get("type".toUpperCase()).toString()));
					projectinfo.setParentProjectId(Integer.parseInt(ht.get("parentprojectid".toUpperCase()).toString()));
					// Constructed per node, so each node's figures are computed separately from
					// its own project id.
					p = new ProjectPerformance(conn,Integer.parseInt(id));
					
					// Maps the frequency code to a budget version. Codes 1, 0, 4 and 3 each select
					// a constant; any other code leaves 0.
					int taskVersion=0;
					if (frequency.equals("1"))
					taskVersion=ProjectPerformance.BUDGET_PLAN;
					if (frequency.equals("0"))
					taskVersion=ProjectPerformance.BUDGET_BASE;
					if (frequency.equals("4"))
					taskVersion=ProjectPerformance.BUDGET_PRE;
					if (frequency.equals("3"))
					taskVersion=ProjectPerformance.BUDGET_FIRST;
					/**
					 * 按工时计算工作量
					 */
					boolean bworkLoad=true;
					if (type.equals("0"))
						bworkLoad=true;
					if (type.equals("1"))
						bworkLoad=false;
				
					// Depends only on finance, yet runs again for every node. If several rows
					// match, the last one wins. If none match, fy and fn stay empty, parseInt
					// throws, and the error is rethrown.
					StringBuffer fySql = new StringBuffer();
					fySql.append("select fiscalyear,fiscalnumber from cfg_fiscalyearpara where ");
					fySql.append("fiscalname='")
						.append(quote(finance))
						.append("' and delflag=0");
					Iterator iFy = conn.executeQueryVector3(fySql.toString()).iterator();
					String fy = "";
					String fn = "";
					while(iFy.hasNext()){
						Hashtable h = (Hashtable) iFy.next();
						fy = (String) h.get("fiscalyear".toUpperCase());
						fn = (String) h.get("fiscalnumber".toUpperCase());
					}
					if (type.equals("2"))
						p.initWorkload(Integer.parseInt(fy),Integer.parseInt(fn), taskVersion);
					else
						p.init(Integer.parseInt(fy),Integer.parseInt(fn), taskVersion, bworkLoad);
					// PC is divided by 100 to become a fraction, so 45 is stored as 0.45.
					projectinfo.setPc(new Float(p.getPC()/100.0));
					projectinfo.setAC(new Float(p.getAC()));
					projectinfo.setPV(new Float(p.getPV()));
					projectinfo.setBAC(new Float(p.getBAC()));	
					ProjectList.add(projectinfo);
				}	
		}catch(SQLException se){
			// The logged SQL is the tree query, even when the failure came from the fiscal-period
			// query or from ProjectPerformance.
			log.error("earnAnalysis() "+ "[message]:"+se.getMessage()+" [String]:"+se.toString()+" [sql]:"+sql.toString());
			throw new Exception(se.getMessage());			
		}catch(Exception e){
			log.error("earnAnalysis() "+ "[message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql.toString());
			throw new Exception(e.getMessage());						
		}	
		
			
		return ProjectList;		
	}
	
	//判断任务是否为叶子任务
	private boolean isLever(DBManager dbm,String taskid){
		// A task counts as a leaf when tk_baseinfo holds no undeleted child with timesheetflag 0.
		// This checks the current task table, not the history table the callers read.
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from tk_baseinfo where parenttaskid=").append(taskid)
		   .append(" and timesheetflag=0 and delflag=0");
		int count = 0;
		try{
			// If the query fails, the error is only logged and count stays 0, so the task is
			// treated as a leaf.
			count = dbm.executeQueryInt(sql.toString());
		}catch(SQLException se){
			log.info(se.toString());
		}catch(Exception e){
			log.info(e.toString());
		}
		
		if (count==0)//没有子结点，认为是叶子
			result = true;
		return result;
	}

	
	
	
	
	/**
	 * Returns the average completepercent of the leaf tasks, weighted by planned workload. It uses
	 * each project's highest stored task version and covers every project whose key starts with
	 * the given project's key, the project itself included.
	 */
	public float getCompletPercent(DBManager conn,String projectId,String finance)throws Exception{
		float result = 0;
		float workload = 0;
		float time = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select sequencekey from pj_baseinfo where delflag=0 and projectid=").append(toId(projectId));
		String sequencekey = conn.executeQueryString(sql.toString());
		
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select  projectid from pj_baseinfo  where delflag=0 and sequencekey like '")
		.append(sequencekey)
		.append("%'");
		Iterator task = conn.executeQueryVector3(sql1.toString()).iterator();
		while(task.hasNext()){
			Hashtable h1 = (Hashtable)task.next();
			String projectid = h1.get("projectid".toUpperCase()).toString();
			
			StringBuffer sql2 = null;
			sql2 = new StringBuffer();
			sql2.append("select max(taskver) from tk_baseinfo_his_EV where").append(" delflag=0 and  projectid=").append(projectid);
			// Takes the highest stored version for this project. The next query keeps only that
			// version's tasks.
			String taskVer=conn.executeQueryString(sql2.toString());
			sql2 = new StringBuffer();
			// planworkload is divided by 60 inside the SQL. The same factor appears in both sums,
			// so it cancels out of the final ratio.
			sql2.append("select taskid,planworkload/60 planworkload,completepercent from tk_baseinfo_his_EV where ")
			.append("delflag=0 and  projectid= ")
			.append(projectid)
			.append(" and timesheetflag=0");
			sql2.append(" and taskver=").append(taskVer);
			
			try{
				Vector rs = conn.executeQueryVector3(sql2.toString());
				Iterator iT = rs.iterator();
				
				while(iT.hasNext()){
					
					Hashtable ht = (Hashtable)iT.next();
					//判断是否为叶子
					if (isLever(conn,ht.get("taskid".toUpperCase()).toString())){
						
						String workload2 = ht.get("planworkload".toUpperCase()).toString();
						String time2 = ht.get("completepercent".toUpperCase()).toString();
						
					
						if (workload2!=null){
							workload =workload+Float.parseFloat(workload2);
			
							if (time2!=null){
								// Each leaf adds its completion times its weight. For example,
								// leaves of workload 10 at 50 and 30 at 100 add 500 and 3000.
								time = time+ Float.parseFloat(time2)*Float.parseFloat(workload2);
								
								
							}
							
						}
					}
					
				}
			}catch(Exception ex){
				// The rethrown Exception has no message; the cause appears only in the log.
				log.info(ex.toString());
				throw new Exception();
			}
		}
		
		// Continuing the example gives 3500/40 = 87.5. With no leaf workload at all, the result
		// stays 0 and no division by zero happens.
		if (workload!=0){
			result = time/workload;
		}

		return result;	
	}
	
	
	
	/**
	 * 用于获取查询日期范围内的最后一版的数据，如日期范围内没有，则传回此日期范围前的最后一版计划数据
	 * @param conn
	 * @param projectId
	 * @param finance
	 * @return
	 * @throws Exception
	 */
	
	public float getCompletPercentYY(DBManager conn,String projectId,String finance)throws Exception{
		// Works like getCompletPercent, but picks the version in force at the end of the fiscal
		// period named finance instead of the highest version.
		float result = 0;
		float workload = 0;
		float time = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select sequencekey from pj_baseinfo where delflag=0 and projectid=").append(toId(projectId));
		String sequencekey = conn.executeQueryString(sql.toString());
		
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select  projectid from pj_baseinfo  where delflag=0 and sequencekey like '")
		.append(sequencekey)
		.append("%'");
		Iterator task = conn.executeQueryVector3(sql1.toString()).iterator();
		while(task.hasNext()){
			Hashtable h1 = (Hashtable)task.next();
			String projectid = h1.get("projectid".toUpperCase()).toString();
			StringBuffer sql2 = null;
			//============得到日期范围内的最后修改日期
			sql2 = new StringBuffer();
			// The cutoff is the period's end date, looked up again for each project. Only history
			// rows modified on or before it count.
			sql2.append("select max(modifydate) from tk_baseinfo_his_EV where modifydate<=");
			sql2.append(DateUtil.convertDate(getActuYear(conn,finance)));
			sql2.append(" and delflag=0 and  projectid=").append(projectid);
			sql2.append(" order by max(modifydate) desc");
			String modifydate=conn.executeQueryString(sql2.toString());
			
			// A project with no history up to the cutoff is skipped and adds nothing to either
			// sum.
			if (modifydate==null){
				continue;
			}

			//============得到最后版本号
			StringBuffer sql4 = new StringBuffer();
			// The version is read from the row whose modifydate equals the latest date found
			// above.
			sql4.append("select taskver from tk_baseinfo_his_EV where modifydate=");
			sql4.append(DateUtil.convertDate(DateUtil.convertStringToDate(modifydate)));
			sql4.append(" and delflag=0 and  projectid=").append(projectid);
			sql4.append("");
			String taskVer=conn.executeQueryString(sql4.toString());
			
			
			
			sql2 = new StringBuffer();
			sql2.append("select taskid,planworkload/60 planworkload,completepercent from tk_baseinfo_his_EV where ")
			.append("delflag=0 and  projectid= ")
			.append(projectid)
			.append(" and timesheetflag=0");
			sql2.append(" and taskver=").append(taskVer);
			
			try{
				Vector rs = conn.executeQueryVector3(sql2.toString());
				Iterator iT = rs.iterator();
				
				while(iT.hasNext()){
					
					Hashtable ht = (Hashtable)iT.next();
					//判断是否为叶子
					if (isLever(conn,ht.get("taskid".toUpperCase()).toString())){
						// Same weighting as getCompletPercent: completion times workload, summed,
						// then divided by the total workload.
						String workload2 = ht.get("planworkload".toUpperCase()).toString();
						String time2 = ht.get("completepercent".toUpperCase()).toString();
						if (workload2!=null){
							workload =workload+Float.parseFloat(workload2);
							if (time2!=null){
								time = time+ Float.parseFloat(time2)*Float.parseFloat(workload2);
							}
							
						}
					}
					
				}
			}catch(Exception ex){
				log.info(ex.toString());
				throw new Exception();
			}
		}
		
		if (workload!=0){
			result = time/workload;
		}
		return result;	
	}
	
	/**
	 * 获得项目计划日期范围内包含的所有会计期间列表
	 * @param conn
	 * @param projectId
	 * @return List
	 * @throws Exception 
	 */
	public List getfyMonthList(DBManager conn,String projectId) throws Exception{
		// Lists the fiscal periods that lie wholly inside the plan's date range. The range runs
		// from the earliest task start to the latest task end, widened to whole months.
		StringBuffer sql = new StringBuffer();
		
		List lv = new ArrayList(0);
		
		try{
			String planStartDate = "";
			String planEndDate = "";
			sql = new StringBuffer();
			// Plan dates come from the plan's tasks (delflag 0, timesheetflag 0).
			sql.append("select min(planstartdate) planstartdate,max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + toId(projectId));
			
			Iterator iBaseInfo = conn.executeQueryVector3(sql.toString()).iterator();
			
			if(iBaseInfo.hasNext()){
				Hashtable ht = (Hashtable)iBaseInfo.next();
				planStartDate = ht.get("planstartdate".toUpperCase()).toString();
				planEndDate = ht.get("planenddate".toUpperCase()).toString();
			}
			// With no plan dates, an empty list is returned and no period query runs.
			if(planStartDate.equals("") || planEndDate.equals("")) return lv;
			
			planStartDate = DateUtil.convertStringToString(planStartDate);
			planEndDate = DateUtil.convertStringToString(planEndDate);
			
			Date dsd = DateUtil.convertStringToDate(planStartDate);
			Date ded = DateUtil.convertStringToDate(planEndDate);
			// Moves the start to the first day of its month at midnight. A plan starting mid-month
			// can then still include the period that begins on the 1st.
			dsd.setDate(1);
			dsd.setHours(0);
			dsd.setMinutes(0);
			dsd.setSeconds(0);
			// Moves the end to the last day of its month, for the same reason at the other end.
			ded = new DateUtil().getLastDayOfMonth(ded);

			sql = new StringBuffer();
			// A period is listed only if it starts on or after the widened start and ends on or
			// before the widened end. A period that only overlaps the range is left out. Results
			// are sorted by fiscal year and then by period number.
			sql.append("select fiscalyear, fiscalnumber, fiscalname")
			.append(" from cfg_fiscalyearpara")
			.append(" where delflag = 0 and startdate>=" + DateUtil.convertDate(dsd) + " and enddate <=")
			.append(DateUtil.convertDate(ded))
			.append(" order by fiscalyear, fiscalnumber");
			
			iBaseInfo = conn.executeQueryVector3(sql.toString()).iterator();
			while(iBaseInfo.hasNext()){
				Hashtable ht = (Hashtable)iBaseInfo.next();
				FinanceCalendarVO vo = new FinanceCalendarVO();
				vo.setFiscalYear(Integer.parseInt(ht.get("fiscalYear".toUpperCase()).toString()));
				vo.setFiscalNumber(Integer.parseInt(ht.get("fiscalNumber".toUpperCase()).toString()));
				vo.setFiscalName(ht.get("fiscalname".toUpperCase()).toString());
				
				lv.add(vo);
			}
		}catch(SQLException se){
			se.printStackTrace();
			log.error("getfyMonthList() "+ "[message]:"+se.getMessage()+" [String]:"+se.toString()+" [sql]:"+sql);
			throw new Exception(se.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getfyMonthList() "+ "[message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return lv;
	}
	
	
	
	/*获得系统参数表小数点保留位数*/
	public String getDecimalLength(DBManager dbm) {
		// Returns the raw decimals text from cfg_system, or null if the query fails.
		String len = null;
		try {
			len = dbm.executeQueryString("select decimals from cfg_system ");
		} catch (SQLException se) {
			log.info(se.toString());
		} catch (Exception e) {
			log.info(e.toString());
		}
		return len;
	}


	/**
	 * Parses to a long and back, so only digits and a sign reach the SQL: " 007" becomes "7".
	 * Blank or non-numeric input throws NumberFormatException.
	 */
	private static String toId(String id) {
		return String.valueOf(Long.parseLong(id.trim()));
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal: "a'b" becomes
	 * "a''b". A null value turns into the text "null".
	 */
	private static String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Opens a connection and closes it again without running any query.
	 */
	public static void main(String[] args) throws Exception{
		new EarnAnalysisDAO();
		DBManager dbm = new DBManager();
		dbm.newConnection();
		dbm.closeConnection();
	}

}
