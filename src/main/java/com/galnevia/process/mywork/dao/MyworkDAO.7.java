package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Every query method goes through the dbm field, which must be set before any call.
 */
public class MyworkDAO {
	
	private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());
	private DBManager dbm;

	/**
	 * 得到我审批的资源小组
	 */
	private ArrayList getMyApprovalResteam(int module_id) throws Exception {
		// Keeps only the resteam ids from getAllCol for which isPermit grants read access on the
		// given component.
		ArrayList myApprovalResteam = new ArrayList();
		com.galnevia.business.accessctl.AccessChecker checker = com.galnevia.business.accessctl.AccessChecker.getInstance();
		checker.setDBM(dbm);
		FunctionListItem item = new FunctionListItem();
		item.setComponentID(60401);//我审批的资源 功能组件id
		item.setAccessLevel(1);//读权限
		ArrayList items = new ArrayList();
		items.add(item);
		ArrayList list = checker.getAllCol(dbm,module_id,"resteam",false);
		for(Iterator i=list.iterator();i.hasNext();) {
			HashMap resource = new HashMap();
			Integer resteamid = (Integer)i.next();
			resource.put("resteam",resteamid);
			if(checker.isPermit(module_id,items,resource)){
				myApprovalResteam.add(resteamid);
			}
		}
		return myApprovalResteam;
	}

	/**
	 * 得到我审批的部门，以逗号分隔
	 */
	private String getMyApprovalDeptStr(int module_id) throws Exception {
		StringBuffer myApprovalDeptStr = new StringBuffer();
		com.galnevia.business.accessctl.AccessChecker checker = com.galnevia.business.accessctl.AccessChecker.getInstance();
		checker.setDBM(dbm);
		ArrayList list = checker.getAllCol(dbm,module_id,"department",false);
		// The first id gets no leading comma: [3, 8] gives "3,8", and an empty list gives "".
		int i = 0;
		for(Iterator ite=list.iterator();ite.hasNext();) {
			HashMap resource = new HashMap();
			Integer departmentid = (Integer)ite.next();
			resource.put("department",departmentid);
			if(i == 0) {
				myApprovalDeptStr.append(departmentid);
			} else {
				myApprovalDeptStr.append(",").append(departmentid);
			}
			i++;
		}
		return myApprovalDeptStr.toString();
	}

	/**
	 * 将以逗号分隔的 id 列表规范为数字列表
	 */
	private static String toIdList(String ids) {
		if (ids == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0) {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}

	
	/**
	 * 获得工时审批记录，结果填入 myApprovalTV
	 */
	private void getProjectTimeSheetRec(
		String pjId,
		Date startDate,
		Date endDate,
		int taskphase,
		int isoptask,
		MyApprovalTimesheetVO myApprovalTV,
		String omaid,
		int us_filter,
		long filterprj,
		Set projectSet,
		Set taskSet,
		Set userSet,
		int pi
	) throws Exception {
		long t1=System.currentTimeMillis();
		// Normalized once so the IN clause and the later split see the same list.
		pjId = toIdList(pjId);

		ArrayList myTimesheetList = new ArrayList();
		SQLUtils util = new SQLUtils();
		//配置项为 true 时按 正常工时+加班工时 来统计
		String dict800508=dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
		String manhournew=null;
		if("true".equalsIgnoreCase(dict800508)){
			manhournew="wtd.MANHOUR+wtd.MANOVERTIME";
		}
		else{
			manhournew="wtd.MANHOUR";
		}
		StringBuffer strtemp=new StringBuffer();
		StringBuffer strsql = new StringBuffer();
		
		// wtd is joined only for filtering; distinct keeps one row per selected combination.
		strsql.append("select distinct B.taskid, B.taskname, A.bcompletepercent, A.bforecastremainwork, A.bforecastfinish, ");
		strsql.append("A.remark, A.submitstate, A.approvalstate, A.timesheetid, C.projectid, C.projectname, D.username, D.userid, C.isopitem,a.taskType,a.taskPhase,c.tracktype EFFORTMODE,c.timesheetmode,B.planstartdate,B.planenddate");
		strsql.append(",WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05,WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10");
		// Columns are read by position further down (1 taskid, 10 projectid, 13 userid, 14
		// isopitem, 15 to 20 type, phase, modes and plan dates). Adding a column before these
		// shifts every index.
		strsql.append(" ,C.sequencekey,A.userid,B.WBSCODE from wk_timesheet A,wk_timesheetdetail wtd, ");
		strsql.append("( select taskid, taskname, projectid,delflag,planstartdate,planenddate,WBSCODE from tk_baseinfo");
		// The phaseworkitem tables have no WBS code, so an empty one is supplied. A null projectid
		// is replaced through decode so the row can still meet the project join.
		strsql.append(" union all  select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_151 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_152 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_153 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_154 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_155 ) B");
		strsql.append(", pj_baseinfo C, org_userinfo D");
		strsql.append(" where C.projectid = A.projectid ");

		// A negative isoptask leaves isopitem unfiltered.
		if(isoptask >= 0){
			strsql.append(" and C.isopitem = "+isoptask);
		}
		
		// The user list is applied only when isoptask is 2 and omaid is not blank.
		if(isoptask == 2){//按用户过滤
			if (omaid != null && !omaid.trim().equals(""))
			strsql.append(" and A.USERID in ("+toIdList(omaid)+")");
		}
		strsql.append(" and " + util.convertInStatement("A.projectid",pjId));
		strsql.append(" and (wtd.submitstate=1 or wtd.submitstate=2) and A.TIMESHEETID=wtd.timesheetid ");
		// Timesheets must match the period's start and end dates exactly.
		strsql.append(" and A.timestartdate = "+DateUtil.convertDate(DateUtil2.toString(startDate,false))+"");
		strsql.append(" and A.timeenddate = "+DateUtil.convertDate(DateUtil2.toString(endDate,false))+"");

		strsql.append(" and B.taskid = A.taskid and A.USERID=D.USERID ");
		strsql.append(" and B.projectid = A.projectid");
		
		// A taskphase of zero or less leaves timesheetflag unfiltered.
		if(taskphase>0) {
			strsql.append(" and B.timesheetflag = "+taskphase);
		}
		// Keeps only details still at approvalstate 0 that carry normal or overtime hours.
		if(us_filter>0&&us_filter==1) {
			strsql.append(" and ( wtd.approvalstate=0 and (wtd.manhour>0 or wtd.manovertime>0)) ");
		}
		strsql.append(" order by projectname,username,wbscode,taskname");
		StringBuffer sql = strsql;
		
		
		log.debug(sql);
 
		DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
		.getInstance().getPara("DictionaryPara");
		ParaInfo dto = dictionaryPara.getValueByID("801113");
		ParaInfo dto1 = dictionaryPara.getValueByID("801114");
		int size = 5;//默认每页5个
		int pjcount = 100;//默认超过100个任务启用分页
		// Overrides apply only when the value is 1 or 2 digits for page size and 1 to 3 digits for
		// the threshold. Otherwise 5 and 100 stay.
		if(dto.id!=null && !dto.id.equals("") && dto.value.matches("\\d{1,2}")){
			size = Integer.parseInt(dto.value);
		}
		if(dto1.id!=null && !dto1.id.equals("") && dto1.value.matches("\\d{1,3}")){
			pjcount = Integer.parseInt(dto1.value);
		}
		HashMap taskhm = new HashMap();//记录taskid
		HashMap prjhm = new HashMap();//记录projectid
		ResultSet rs = null;
		int taskcount = 0;
		int theprojecttaskcount=0;//过滤项目下的任务个数
		String theprojectname=null;

		try {
			HashMap prophm = getprojectinfo(util.convertInStatement("projectid",pjId));
			HashMap taskhm2 = getTaskinfo(util.convertInStatement("projectid",pjId));
			
			rs = dbm.read(sql.toString());
			
			long t2=System.currentTimeMillis();
			log.info("[报工审批]"+"[SQL执行]"+"[" + (t2 - t1) + " ms ]");
			while(rs.next()) {
				// A null set disables that filter. Project, task and user ids are compared in
				// their string form.
				if((projectSet==null || projectSet.contains(rs.getString(10))) &&
				(taskSet==null || taskSet.contains(rs.getString(1))) &&
				(userSet==null || userSet.contains(rs.getString(13)))) {
					
					// Counts result rows that pass the in-memory filters, not distinct tasks.
					taskcount++;
					MyTimesheetVO myTimesheetVO = new MyTimesheetVO();
					MyTaskTimesheetVO vo = new MyTaskTimesheetVO();
					vo.taskid = rs.getLong(1);
					vo.taskname = (rs.getString(2)==null?"":rs.getString(2));
					vo.taskcode=rs.getString("WBSCODE");
					vo.percent = rs.getDouble(3);
					vo.remainwork = rs.getDouble(4);
					vo.forecastfinish = rs.getDate(5);
					vo.remark = rs.getString(6);
					vo.submitstat = rs.getInt(7);
					vo.approvalstat = rs.getInt(8);
					vo.timesheetid = rs.getLong(9);
					long projectid = rs.getLong(10);
					
					vo.projectid = projectid;

					Long key = new Long(projectid); 
					String projectName = rs.getString(11);
	                // With no project given (0), the first row that passes the filters picks the
	                // focused project. theprojecttaskcount counts that project's rows.
	                if(filterprj==0 && taskcount==1)
	                {
	                	filterprj=projectid;
	                }
					// 项目下任务总数
					if(filterprj==projectid)
					{
						theprojectname=projectName;
						theprojecttaskcount++;
					}
					
					Long taskkey = new Long(vo.taskid);
					taskhm.put(taskkey, taskkey);
					prjhm.put(key, key);

					myTimesheetVO.username = rs.getString(12);
					myTimesheetVO.userid = rs.getInt(13);
					
					vo.taskType = rs.getInt(15);
					vo.taskPhase = rs.getInt(16);
					
					myTimesheetList.add(myTimesheetVO);
					vo.effortmode = rs.getInt(17);
					vo.timesheetmode = rs.getInt(18);
					vo.planstartdate = rs.getString(19);
					vo.planenddate = rs.getString(20);
					// Modes 2 and 4 get a mode label plus a tracking label (automatic only when
					// effortmode is 2). Mode 1 gets only its label, and any other mode keeps the
					// bare name.
					if(vo.timesheetmode == 2 && vo.effortmode == 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";	
					}else if(vo.timesheetmode == 2 && vo.effortmode != 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("手动跟踪")+")";	
					}else if(vo.timesheetmode == 1){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目")+")";
					}else if(vo.timesheetmode == 4 && vo.effortmode == 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
					}else if(vo.timesheetmode == 4 && vo.effortmode != 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("手动跟踪")+")";
					}else{
						vo.projectname = projectName;
					}
					// Rows whose project is missing from prophm are still counted but are not
					// added to myApprovalTV.
					if(prophm.get(String.valueOf(projectid))!=null){
						MyProjectTimesheetVO pjvo = (MyProjectTimesheetVO)prophm.get(String.valueOf(projectid));
						myTimesheetVO.addProjectTimesheet(rs.getLong(10), vo.projectname, rs.getInt(14), vo.effortmode,pjvo.pjname, pjvo.projectcode, pjvo.parentprojectname, pjvo.principal, vo);
						myApprovalTV.addProjectTimesheet(new Long(projectid),vo.projectname, pjvo.pjname,pjvo.projectcode, pjvo.parentprojectname, pjvo.principal, myTimesheetVO);
					}
					//获取该任务的上级任务
					if(taskhm2.get(String.valueOf(rs.getLong(1)))!=null){
						// Walks at most two parent levels. A parent id of "0" ends the walk. Keys
						// of taskhm2 are string ids, and its column keys are upper case.
						String parenttaskid=((Hashtable)(taskhm2.get(String.valueOf(rs.getLong(1))))).get("parenttaskid".toUpperCase()).toString();
						if(!parenttaskid.equals("0")&&taskhm2.get(parenttaskid)!=null){
							Hashtable taskht=(Hashtable)taskhm2.get(parenttaskid);
							String tempname=taskht.get("taskname".toUpperCase()).toString();
							String tempwbscode=taskht.get("wbscode".toUpperCase()).toString();
							if(tempname!=null&&!tempname.equals("")){
								vo.parentname="("+tempwbscode+")"+tempname;
							}
							//获取上上级任务
							
							String pparenttaskid=taskht.get("parenttaskid".toUpperCase()).toString();
							if(!pparenttaskid.equals("0")&&taskhm2.get(pparenttaskid)!=null){
								Hashtable pptaskht=(Hashtable)taskhm2.get(pparenttaskid);
							    String ptempname=pptaskht.get("taskname".toUpperCase()).toString();
								String ptempwbscode=pptaskht.get("wbscode".toUpperCase()).toString();
								if(ptempname!=null&&!ptempname.equals("")){
									vo.parentparentname="("+ptempwbscode+")"+ptempname;
								}
							}
						}
					
					}
					//将用户自定义的值添加到vo对象中
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE01", rs.getString("WORKTIME_USERDEFINE01"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE02", rs.getString("WORKTIME_USERDEFINE02"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE03", rs.getString("WORKTIME_USERDEFINE03"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE04", rs.getString("WORKTIME_USERDEFINE04"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE05", rs.getString("WORKTIME_USERDEFINE05"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE06", rs.getString("WORKTIME_USERDEFINE06"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE07", rs.getString("WORKTIME_USERDEFINE07"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE08", rs.getString("WORKTIME_USERDEFINE08"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE09", rs.getString("WORKTIME_USERDEFINE09"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE10", rs.getString("WORKTIME_USERDEFINE10"));
					
				}
				
			}
		}catch(SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
		long t3=System.currentTimeMillis();
		log.info("[报工审批]"+"[构造项目用户任务数据结构]"+"[" + (t3 - t1) + " ms ]");
		
		
		myApprovalTV.taskCount = taskcount;
		myApprovalTV.theprojecttaskCount=theprojecttaskcount;
		
		rs.close();
		
		// Details are limited only when the filtered rows exceed pjcount. Below that, every
		// project in pjId is loaded.
		if(taskcount>pjcount){
			//任务过多时分页显示，每页显示size个用户
		int countprjtask =0;
		int lflag=0;
		// User paging applies only when the focused project alone has more rows than pjcount.
		if(theprojecttaskcount>pjcount)
		{
			lflag=1;//这个项目下任务总数>pjcount 则按用户分页
		}			
		
		if (lflag >0){
			//取当前页显示的用户
			Set thisSetOMAID = new HashSet();
			ArrayList omaids = myApprovalTV.getUserList(new Long(filterprj));
			int ipagestart, ipageend;
			ipageend = pi * size;
			// Page pi is 1-based and covers user positions (pi-1)*size+1 through pi*size. With
			// size 5 and pi 3 that is users 11 to 15. pi 0 or 1 both start at 1, but pi 0 gives an
			// end of 0, so no user is selected.
			ipagestart = (pi > 1 ? pi - 1 : 0) * size + 1;
			int tmpprj = 0;
			for (int i=0;i<omaids.size();i++)
			{
				MyTimesheetVO vot = (MyTimesheetVO)omaids.get(i);
                // Positions count only users that pass userSet, so paging runs over the filtered
                // user list.
                if(userSet==null || userSet.contains(Integer.toString(vot.userid))){//过滤用户，如果用户列表中不存在，则跳过 
			    	tmpprj++;
					if (lflag>0)
					{
						if ((tmpprj <= ipageend) && (tmpprj >= ipagestart))
							thisSetOMAID.add(new Integer(vot.userid));
					}
                }
			}
				// Only the focused project's details for the current page's users are loaded. A
				// return above 500 records that project's name on the result.
				countprjtask = setTimesheetdetailByProjectid(myTimesheetList, filterprj, null, endDate, thisSetOMAID);
				if (countprjtask >500) {
					myApprovalTV.taskcountOverLimitProject = theprojectname;  
           }
		}
	   else {
			// The focused project is under the limit, so all its users are loaded, but other
			// projects get no details.
			setTimesheetdetailByProjectid(myTimesheetList, filterprj, null, endDate);
	   }  
	}
	else
	{
		// Relies on pjId having been normalized by toIdList, so every part parses as a long.
		String[] pjarr = pjId.split(",");
		for(int i=0; i<pjarr.length; i++) {
			setTimesheetdetailByProjectid(myTimesheetList, Long.parseLong(pjarr[i].trim()), null, endDate);
		}
	}
		long t4=System.currentTimeMillis();
		log.info("[报工审批]"+"[获取任务报工明细]"+"[" + (t4 - t1) + " ms ]");
	}
}
