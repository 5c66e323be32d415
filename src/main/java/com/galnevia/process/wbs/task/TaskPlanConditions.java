/*
 * Builds SQL where-clause fragments for the task track view from the request's data map.
 * getTaskPlanTrackViewCondition joins four pieces in a fixed order: project and task scope,
 * advanced search, the selected filter, and the basic query fields. Each piece is either empty or
 * a run of clauses that each start with " and ", so the result can be appended straight after an
 * existing condition. Numeric ids pass through toNumber and text values through escapeLiteral
 * before they go into the SQL. The no-argument constructor leaves dbm, param and data null.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.wbs.task.bean.WBSConditionPaser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.collections.MapUtils;

public class TaskPlanConditions {
	private DBManager dbm=null;
	private CommandRequest param=null;
	private HashMap data=null;
	public TaskPlanConditions(){
		
	}
	public TaskPlanConditions(DBManager dbm,CommandRequest param){
		this.dbm=dbm;
		this.param=param;
		// The request's data map is kept here and read by every condition method.
		this.data=param.getData();
	}
	/**
	 * 获取任务查询Task Track View的的Where条件
	 * 
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String getTaskPlanTrackViewCondition() throws SQLException,Exception{
		
		StringBuffer where = new StringBuffer("");

		//1.公共的条件
		where.append(getCommonCondition());
		//2.高级查询条件
		where.append(getSearchCondition());
		//3.加上过滤条件
		where.append(getFilterCondition());
		//4.加上基本查询条件
		where.append(getQueryCondition());

		return where.toString();
	}
	public String getCommonCondition() throws SQLException,Exception{
		StringBuffer where = new StringBuffer("");
		//查询的公共条件 : 1.PROJECTID 2.TASKID
		String projectID = MapUtils.getString(data, "projectID", null);
		String taskID = MapUtils.getString(data, "taskID", null);
		// A blank projectID adds nothing, and taskID is then ignored as well.
		if(projectID != null && projectID.trim().length() != 0){
			where.append(" and projectid=" + toNumber(projectID));
			if(taskID != null && taskID.trim().length() != 0){
				// The task's own sequencekey is looked up and used as a prefix, so only rows whose
				// sequencekey starts with it are kept; the project id is repeated under the tk
				// alias.
				String seq = dbm.executeQueryString("select sequencekey from tk_baseinfo where taskid=" + toNumber(taskID));
				where.append(" and tk.sequencekey like '" + escapeLiteral(seq) + "%' and tk.projectid = " + toNumber(projectID));
			}
		}
		return where.toString();
	}
	public String getSearchCondition() throws Exception{
		StringBuffer where =new StringBuffer();
		// searchCondition is expected to be a Hashtable; EntityUtils.makeSearchCondition writes
		// its clauses into where.
		Hashtable searchCondition =(Hashtable)data.get("searchCondition");
		EntityUtils.makeSearchCondition(searchCondition,where);
		return where.toString();
	}
	public String getFilterCondition() throws Exception{
		String targetObjectID=data.get("objectID").toString();
		StringBuffer where = new StringBuffer();
		String searchByFilterid=(String)data.get("searchByFilterid");
		try{
			// A missing or non-integer filter id returns an empty condition at once, and the
			// last-used filter is then not recorded.
			Integer.parseInt(searchByFilterid);
		}catch(NumberFormatException nfe){
			return "";
		}
		int userID=Integer.parseInt(param.getUserInfo().getUserID());
		 // 310101 adds no clause and 310102 to 310105 add fixed clauses. Any other integer is
		 // loaded as a saved filter of entity 31 and parsed for this user with WBSConditionPaser;
		 // it adds nothing if no filter is found. Every integer id, 310101 included, is then
		 // stored as the user's last filter under 3101.
		 if (!"310101".equals(searchByFilterid)){
			 if ("310102".equals(searchByFilterid))
		     {
		        //里程碑
				where.append(" and milestoneortask=1");
		     } else if ("310103".equals(searchByFilterid))
			{
		    	 where.append(" and taskstatus not in (select statid from WORKPROCESS_STAT where objectid = "+toNumber(targetObjectID)+" and flag = 2) and milestoneortask=0");
			}
			else if ("310104".equals(searchByFilterid))
			{
				//未安排资源
				where.append(" and (select count(ta.userid) from tk_assignment ta where ta.taskid = tk.taskid)=0 and milestoneortask=0");
			}else if ("310105".equals(searchByFilterid))
			{
				//关键任务
				where.append(" and keytask=1 ");
			}
			else
			{
				//用户自定义过滤器
				EntityFilter entityFilter =EntityFilterUtils.getFilter(dbm,Integer.parseInt(searchByFilterid),31);
				if(entityFilter!=null){
					Hashtable filter=EntityUtils.parseFilterCondition(dbm,userID,entityFilter,new WBSConditionPaser(dbm,userID));
					EntityUtils.makeSearchCondition(filter,where);					
				}
			}
		}
		 //记住上次任务视图使用的过滤器
		  new UserFilter().lastaccessedUserFilter(dbm,userID,3101,searchByFilterid);
		return where.toString();
	}
	
	public Object getCondition(String conditionName){
		return MapUtils.getObject(data, conditionName);
	}
	
	private static String toNumber(String value){
		// Parsing as a long and printing it again normalizes the id, e.g. " 007 " becomes "7";
		// non-numeric text throws NumberFormatException.
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	private static String escapeLiteral(String value){
		// Single quotes are doubled, e.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private static String toLiteralList(String value){
		// Each comma-separated item is trimmed, escaped and quoted, e.g. "A, B" becomes 'A','B'.
		String[] items = value.split(",");
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < items.length; i++){
			if (i > 0) list.append(",");
			list.append("'").append(escapeLiteral(items[i].trim())).append("'");
		}
		return list.toString();
	}
	
	/**
	 * 基本查询条件
	 * @return
	 */
	public String getQueryCondition(){
		StringBuffer where =new StringBuffer("");
		
		String taskName = MapUtils.getString(data, "taskname");
    	String resource = MapUtils.getString(data, "resource");
    	String tasktype = MapUtils.getString(data, "tasktype");
    	String taskstate = MapUtils.getString(data, "taskstate");
    	
    	String starttime = MapUtils.getString(data, "starttime");
    	String endtime = MapUtils.getString(data, "endtime");
    	String sequencekey = MapUtils.getString(data, "sequencekey");
    	//文本条件中的单引号需要转义
    	if(taskName!=null&&taskName.trim().length()!=0)
    		where.append(" and taskname like '%"+taskName.replace("'", "''")+"%'");
    	// Matches tasks with at least one assigned user whose username contains the text.
    	if(resource!=null&&resource.trim().length()!=0)
    		where.append(" and exists (select userid from tk_assignment ta where ta.taskid = tk.taskid and (select username from org_userinfo ou where ta.userid=ou.userid) like '%"+resource.replace("'", "''")+"%')");
    	// tasktype and taskstate are comma-separated lists that become IN lists through
    	// toLiteralList.
    	if(tasktype!=null&&tasktype.trim().length()!=0)  
    		where.append(" and metatype in ("+toLiteralList(tasktype)+")");
    	if(taskstate!=null&&taskstate.trim().length()!=0)
    		where.append(" and taskstatus in ("+toLiteralList(taskstate)+")");
    	// sequencekey is matched as a prefix.
    	if(sequencekey!=null&&sequencekey.trim().length()!=0)
    		where.append(" and sequencekey like '"+escapeLiteral(sequencekey)+"%'  ");//按照任务的sequencekey查询
    	
		// starttime holds "operator,value", or "5,from,to" for a range. Operators 1 and 2 compare
		// full timestamps, 3 and 4 compare only the yyyy-MM-dd day, and 0 or any unknown operator
		// adds nothing. Example: "5,a,b" yields planstartdate between to_date('a') and
		// to_date('b'). Because values are split on commas, a value cannot contain a comma.
		if (starttime!=null && starttime.trim().length()!=0){
			//比较操作符号：0：自定义 1：小于 2：大于 3：等于 4：不等于 5：之间
			String s[]=starttime.split(",");
			if ("0".equals(s[0])) {}
			else {
				if ("1".equals(s[0])){//小于
					where.append(" and planstartdate < to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
				}else if ("2".equals(s[0])){//大于
					where.append(" and planstartdate > to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
				}else if ("3".equals(s[0])){//等于
					where.append(" and to_char(planstartdate,'yyyy-MM-dd') = '"+escapeLiteral(s[1])+"'");
				}else if ("4".equals(s[0])){//不等于
					where.append(" and to_char(planstartdate,'yyyy-MM-dd') <> '"+escapeLiteral(s[1])+"'");
				}else if ("5".equals(s[0])){//之间
					where.append(" and planstartdate between to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
					where.append(" and to_date('"+escapeLiteral(s[2])+"','yyyy-mm-dd hh24:mi:ss')");
				}
			}
			
			
		}
		// The same operator scheme as starttime, applied to planenddate.
		if (endtime!=null && endtime.trim().length()!=0){
			//比较操作符号：0：自定义 1：小于 2：大于 3：等于 4：不等于 5：之间
			String s[]=endtime.split(",");
			if ("0".equals(s[0])) {}
			else { 
				if ("1".equals(s[0])){//小于
					where.append(" and planenddate < to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
				}else if ("2".equals(s[0])){//大于
					where.append(" and planenddate > to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
				}else if ("3".equals(s[0])){//等于
					where.append(" and to_char(planenddate,'yyyy-MM-dd') = '"+escapeLiteral(s[1])+"'");
				}else if ("4".equals(s[0])){//不等于
					where.append(" and to_char(planenddate,'yyyy-MM-dd') <> '"+escapeLiteral(s[1])+"'");
				}else if ("5".equals(s[0])){//之间
					where.append(" and planenddate between to_date('"+escapeLiteral(s[1])+"','yyyy-mm-dd hh24:mi:ss')");
					where.append(" and to_date('"+escapeLiteral(s[2])+"','yyyy-mm-dd hh24:mi:ss')");
				}
			}
		}
    	
    	return where.toString();
	}
}
