/*
 * Stores and reads daily work-log entries per project, user and day, the message feed built from
 * them, and replies to those messages. Every statement is a concatenated SQL string: text goes
 * through escapeSql and ids through toId. Writes use DBManager insert/delete directly or collect
 * statements for one executeBatch. addOrUpdateWorkLog upserts a worklog row and adds a worklogmsg
 * row when the text differs from what is stored. deleteWorkLogMsg removes a message with its
 * replies and resets that day's log text to the newest remaining message. Reads turn
 * executeQueryVector3 Hashtable rows into VOs and format dates with getWeekDayString,
 * getWeekDayNum and formatTime.
 */
package com.galnevia.process.timesheet.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.timesheet.vo.WorkLogMsgVO;
import com.galnevia.process.timesheet.vo.WorkLogMsgWeekVO;
import com.galnevia.process.timesheet.vo.WorkLogReplyMsgVO;
import com.galnevia.process.timesheet.vo.WorkLogVO;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 工作日志相关操作DAO
 */
public class WorkLogDAO {
	/**
	 * Shared by every catch block, each of which prints, logs and rethrows the exception.
	 */
	private ILogger log = LoggerManager.getInstance().create(WorkLogDAO.class.getName()); 
    private DBManager dbm = null;
	/**
	 * 构造方法
	 * @param dbm DBManager
	 */
    public WorkLogDAO(DBManager dbm){
        this.dbm = dbm;
    }
    
    /**
     * 转义SQL字符串字面量中的单引号
     * @param value 原始文本
     * @return String 转义后的文本
     */
    private static String escapeSql(String value){
    	// Doubles each single quote for use inside a SQL literal, so O'Neil becomes O''Neil; null
    	// is returned as null.
    	return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 将ID文本转换为数值
     * @param value ID文本
     * @return long ID数值
     */
    private static long toId(String value){
    	// Trims and parses, so only a number reaches the SQL. Blank, non-numeric or null text
    	// throws instead.
    	return Long.parseLong(value.trim());
    }
    
    /**
     * 删除工作日志回复信息
     * @param workLogReplyMsgID 工作日志回复消息ID
     * @throws Exception Exception
     */
    public void deleteWorkLogReplyMsg(String workLogReplyMsgID)throws Exception{
    	try{
    		// A parse failure of the id is caught, logged and rethrown just like a database error.
    		String deleteSql = "delete from worklogmsgreply where worklogreplymsgid = "+toId(workLogReplyMsgID);
    		this.dbm.delete(deleteSql);
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("删除工作日志回复出错[deleteWorkLogReplyMsg]！", e);
			throw e;
		}
    } 
    
    /**
     * 添加工作日志回复信息
     * @param workLogReplyMsgVO 工作日志回复消息VO
     * @throws Exception Exception
     */
    public void addWorkLogReplyMsg(WorkLogReplyMsgVO workLogReplyMsgVO)throws Exception{
    	try{
    		UIDGenerator uid = new UIDGenerator();
			// A fresh reply id taken from the worklogmsgreplyuid key of UIDGenerator.
			long id = uid.getNewID(this.dbm,"worklogmsgreplyuid");
    		// Reply date is the database's sysdate; message and user ids from the VO are
    		// concatenated as numbers.
    		String insertSql = "insert into worklogmsgreply (worklogreplymsgid,worklogmsgid,replyuserid,replydate,replycontents) values ("
				+ id +","
    			+ workLogReplyMsgVO.getWorkLogMsgID() +","
    			+ workLogReplyMsgVO.getReplyUserID() +",sysdate,"
    			+ "'"+ escapeSql(workLogReplyMsgVO.getReplyContents()) + "')";
    		this.dbm.insert(insertSql);
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("添加工作日志回复出错[addWorkLogReplyMsg]！", e);
			throw e;
		}
    }
    
    /**
     * 删除工作日志消息信息
     * @param workLogMsgID 工作日志消息ID
     * @throws Exception Exception
     */
    public void deleteWorkLogMsg(String workLogMsgID, int userID)throws Exception{
    	try{
    		List sqls = new ArrayList();
    		long msgID = toId(workLogMsgID);
    		String deleteReplyMsgSql = "delete from worklogmsgreply where worklogmsgid = "+msgID;
    		String deleteMsgSql = "delete from worklogmsg where worklogmsgid = "+msgID;
    		// Replies are queued before the message row they belong to.
    		sqls.add(deleteReplyMsgSql);
    		sqls.add(deleteMsgSql);
    		// Runs immediately, before the batch deletes this row. The userid condition limits the
    		// lookup to messages of the given user, and the values read are used unchecked below.
    		String updateSql4Log = "SELECT b.projectid,b.userid,b.notedate FROM worklogmsg b WHERE b.worklogmsgid=" + msgID + " AND b.userid=" + userID;
    		Hashtable workLogMsgHashTable = this.dbm.executeQueryHashtable(updateSql4Log);
    		String userid =workLogMsgHashTable.get("USERID").toString();
    		String projectid = workLogMsgHashTable.get("PROJECTID").toString();
    		String notedate = workLogMsgHashTable.get("NOTEDATE").toString();
    		// Keeps only the first ten characters, the date part, so it fits the yyyy/MM/dd mask
    		// used in the next queries.
    		if(notedate.length()>10){
    			notedate = notedate.substring(0,10);
    		}
    		// Looks up the other messages of the same project, user and day, newest first,
    		// excluding the one being deleted.
    		String valueSql4Log = "SELECT a.notecontents FROM worklogmsg a WHERE a.projectid="+projectid +" AND a.userid="+userid+" AND a.notedate=to_date('"+escapeSql(notedate)+"','yyyy/MM/dd') and a.worklogmsgid<>"+msgID +" ORDER BY a.createdate desc";
    		String notecontents = this.dbm.executeQueryString(valueSql4Log);
    		// With no remaining message, the day's log text is set to empty.
    		if(notecontents==null||notecontents.trim().length()==0){
    			notecontents="";
    		}
    		String updateLog = "UPDATE worklog c SET c.notecontents='"+escapeSql(notecontents)+"' WHERE c.projectid="+projectid +" AND c.userid="+userid+" AND c.notedate=to_date('"+escapeSql(notedate)+"','yyyy/MM/dd')";
    		sqls.add(updateLog);
    		// Both deletes and the log update run together in one batch.
    		this.dbm.executeBatch(sqls);
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("删除工作日志消息出错[deleteWorkLogMsg]！", e);
			throw e;
		}
    }
    
    /**
     * 添加或修改工作日志
     * @param workLogList 工作日志VO
     * @throws Exception Exception
     */
    public void addOrUpdateWorkLog(List workLogList)throws Exception{
    	try{
    		List sqls = new ArrayList();
    		for(int i=0;i<workLogList.size();i++){
    			WorkLogVO workLogVO = (WorkLogVO) workLogList.get(i);
    			// Finds the existing log row for the same project, user and day.
    			String selectSql = "select w.worklogid from worklog w where w.projectid="+workLogVO.getProjectID()+" and w.userid="+workLogVO.getUserID()+" and w.notedate=to_date('"+escapeSql(workLogVO.getNoteDate())+"','yyyy-MM-dd')";
    			String workLogID = this.dbm.executeQueryString(selectSql);
    			if(workLogID==null||workLogID.trim().length()==0){//新增
    				// Blank text on a new day adds nothing, so no empty row is created here.
    				if(workLogVO.getNoteContents()==null||workLogVO.getNoteContents().trim().length()==0){//若日志内容为空则不新增
    				
    				}else{
    					UIDGenerator uid = new UIDGenerator();
    	    			long id = uid.getNewID(this.dbm,"workloguid");
    	    			String insertSql = "insert into worklog (worklogid,projectid,userid,notedate,notecontents) values ("+
										id+","+
										workLogVO.getProjectID()+","+
										workLogVO.getUserID()+","+
										"to_date('"+escapeSql(workLogVO.getNoteDate())+"','yyyy-MM-dd'),"+
										"'"+escapeSql(workLogVO.getNoteContents())+"')";
    	    			sqls.add(insertSql);
    	    			
    	    			// Checked before the batch runs, so it compares with the text stored
    	    			// before this call. For a new day no row exists, so it is always true.
    	    			if(this.isSendMsg(workLogVO)){
    	        			long idMsg = uid.getNewID(this.dbm,"worklogmsguid");
    	    				String insertMsg = "insert into worklogmsg (worklogmsgid,projectid,userid,notedate,notecontents,createdate) values ("+
							idMsg+","+
							workLogVO.getProjectID()+","+
							workLogVO.getUserID()+","+
							"to_date('"+escapeSql(workLogVO.getNoteDate())+"','yyyy-MM-dd'),"+
							"'"+escapeSql(workLogVO.getNoteContents())+"',sysdate)";
    	    				sqls.add(insertMsg);
    	    			}
    				}

    			}else{//修改
    				// Blank text leaves an existing row untouched, so this method cannot clear a
    				// day's log.
    				if(workLogVO.getNoteContents()==null||workLogVO.getNoteContents().trim().length()==0){//若日志内容为空则不修改
        				
        			}else{
        				UIDGenerator uid = new UIDGenerator();
        				String updateSql = "update worklog set notecontents='"+escapeSql(workLogVO.getNoteContents())+"' where worklogid = "+workLogID;
        				sqls.add(updateSql);
        				
        				// A message is added only when the new text differs from the stored one,
        				// so saving identical text twice creates no second message.
        				if(this.isSendMsg(workLogVO)){
		        			long idMsg = uid.getNewID(this.dbm,"worklogmsguid");
		    				String insertMsg = "insert into worklogmsg (worklogmsgid,projectid,userid,notedate,notecontents,createdate) values ("+
		    				idMsg+","+
							workLogVO.getProjectID()+","+
							workLogVO.getUserID()+","+
							"to_date('"+escapeSql(workLogVO.getNoteDate())+"','yyyy-MM-dd'),"+
							"'"+escapeSql(workLogVO.getNoteContents())+"',sysdate)";
		    				sqls.add(insertMsg);
	    	    		}
        			}
    			}
    		}
    		// Statements for all entries in the list run together in one batch.
    		this.dbm.executeBatch(sqls);
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("添加或修改工作日志出错[addOrUpdateWorkLog]！", e);
			throw e;
		}
    }
    
    /**
     * 判断是否生成工作日志消息 
     * @param workLogVO
     * @return boolean
     * @throws Exception
     */
    private boolean isSendMsg(WorkLogVO workLogVO)throws Exception{
    	boolean res = false;
    	int count = 0;
    	// Matches on exact text as well as project, user and day. No match, including no row at
    	// all, means a message is due.
    	String selectSql = "select w.worklogid from worklog w where w.projectid="+workLogVO.getProjectID()+" and w.userid="+workLogVO.getUserID()+" and w.notedate=to_date('"+escapeSql(workLogVO.getNoteDate())+"','yyyy-MM-dd') and w.notecontents='"+escapeSql(workLogVO.getNoteContents())+"'";
		String workLogID = this.dbm.executeQueryString(selectSql);
		if(workLogID==null||workLogID.trim().length()==0){//新增
			res = true;
		}else{
			res = false;
		}
    	return res;
    }
    
    /**
     * 获取某条工作日志消息的回复列表
     * @param workLogMsgID
     * @return List<WorkLogReplyMsgVO> 
     * @throws SQLException
     * @throws Exception
     */
    private List getWorkLogReplyMsgList(String workLogMsgID)throws SQLException,Exception{
    	List workLogReplyMsgVOList = new ArrayList();
    	try{
    		// The correlated subquery adds the replying user's name; replies come newest first.
    		String workLogReplyMsgSQL = "select w.*,(select o.username from org_userinfo o where o.userid="
        		+ "w.replyuserid)replyusername from worklogmsgreply w where w.worklogmsgid="
        		+ toId(workLogMsgID) + " order by w.replydate desc";
        	Vector workLogReplyMsgVO = this.dbm.executeQueryVector3(workLogReplyMsgSQL);
        	if(workLogReplyMsgVO!=null){
	        	for(int i=0;i<workLogReplyMsgVO.size();i++){
	        		Hashtable workLogReplyMsgHashtable = (Hashtable) workLogReplyMsgVO.get(i);
	        		WorkLogReplyMsgVO m = new WorkLogReplyMsgVO();
	        		// Column keys are looked up in upper case, matching the keys of the returned
	        		// Hashtable rows.
	        		m.setWorkLogReplyMsgID(Integer.parseInt(workLogReplyMsgHashtable.get("worklogreplymsgid".toUpperCase()).toString()));
	        		m.setWorkLogMsgID(Integer.parseInt(workLogReplyMsgHashtable.get("worklogmsgid".toUpperCase()).toString()));
	        		m.setReplyUserID(Integer.parseInt(workLogReplyMsgHashtable.get("replyuserid".toUpperCase()).toString()));
	        		m.setReplyUserName(workLogReplyMsgHashtable.get("replyusername".toUpperCase()).toString());
	        		m.setReplyDate(workLogReplyMsgHashtable.get("replydate".toUpperCase()).toString());
	        		m.setReplyContents(workLogReplyMsgHashtable.get("replycontents".toUpperCase()).toString());
	        		// The flag holds formatTime's relative text for the reply date.
	        		m.setReplyFlag(this.formatTime(workLogReplyMsgHashtable.get("replydate".toUpperCase()).toString()));
	        		workLogReplyMsgVOList.add(m);
	        	}
        	}
        	return workLogReplyMsgVOList;
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("回复某条工作日志消息的回复列表出错[getWorkLogReplyMsgList]！", e);
			throw e;
		}
    }
	
    /**
	 * 查询合并后的工作日志
	 * @param projectID
	 * @param userID
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception 
	 */
    public List getWorkLogMsgList(String projectID,String userID,String startDate,String endDate)throws SQLException,Exception{
    	List workLogMsgWeekList = new ArrayList();
    	try{
    		// One query covers the whole range, newest message first within each day; the
    		// seven-day loop below then filters these rows in memory.
    		String workLogMsgSQL = "select w.*,(select o.username from org_userinfo o where o.userid="
        		+ "w.userid)username from worklogmsg w where w.projectid="
    			+ toId(projectID) + " and "
        		+ "w.userid="
        		+ toId(userID)
        		+ " and w.notedate between to_date('"+escapeSql(startDate)+"','yyyy-MM-dd') and to_date('"+escapeSql(endDate)+"','yyyy-MM-dd') order by w.notedate asc,w.createdate desc"; 
        	Vector workLogMsgVO = this.dbm.executeQueryVector3(workLogMsgSQL);
        	for(int j=1;j<=7;j++){
        		WorkLogMsgWeekVO workLogMsgWeekVO = new WorkLogMsgWeekVO();
        		// 周内第j天：从周开始日（按系统配置的每周起始日）起数
        		String theDay = new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.addDays(new SimpleDateFormat("yyyy-MM-dd").parse(startDate), j - 1));
        		String theDate = this.getWeekDayString(theDay);
        		List workLogMsgVOList = new ArrayList();
        		if(workLogMsgVO!=null){
    	        	int replyIndex = 1;
    	        	for(int i=0;i<workLogMsgVO.size();i++){
    	        		Hashtable workLogMsgHashtable = (Hashtable) workLogMsgVO.get(i);
    	        		String notedate = workLogMsgHashtable.get("notedate".toUpperCase()).toString();
    	        		notedate = DateUtil.convertStringToString2(notedate);
    	        		// Only rows whose date text, after convertStringToString2, equals the
    	        		// yyyy-MM-dd text of this day land in the bucket.
    	        		if(theDay.equals(notedate)){
    	        			WorkLogMsgVO workLogMsgVO2 = new WorkLogMsgVO();
    	        			workLogMsgVO2.setWorkLogMsgID(Integer.parseInt(workLogMsgHashtable.get("worklogmsgid".toUpperCase()).toString()));
    	        			workLogMsgVO2.setProjectID(Integer.parseInt(workLogMsgHashtable.get("projectid".toUpperCase()).toString()));
    	        			workLogMsgVO2.setUserID(Integer.parseInt(workLogMsgHashtable.get("userid".toUpperCase()).toString()));
    	        			workLogMsgVO2.setUserName(workLogMsgHashtable.get("username".toUpperCase()).toString());
    	        			
    	        			String notedate2 = workLogMsgHashtable.get("notedate".toUpperCase()).toString();
    	        			notedate2 = DateUtil.convertStringToString2(notedate2);
    	        			workLogMsgVO2.setNoteDate(notedate2);
    	        			workLogMsgVO2.setNoteDateStr(theDate);
    	        			workLogMsgVO2.setNoteContents(workLogMsgHashtable.get("notecontents".toUpperCase()).toString());
    	        			workLogMsgVO2.setCreatedate(workLogMsgHashtable.get("createdate".toUpperCase()).toString());
    	        			// Each matched message costs two more queries, one for its reply count
    	        			// and one for its reply list.
    	        			workLogMsgVO2.setReplyCount(this.getReplyCount(workLogMsgHashtable.get("worklogmsgid".toUpperCase()).toString()));
    	        			workLogMsgVO2.setWorkLogReplyMsgVOList(this.getWorkLogReplyMsgList(workLogMsgHashtable.get("worklogmsgid".toUpperCase()).toString()));   
    	        			workLogMsgVO2.setCreatedateStr(this.formatTime(workLogMsgHashtable.get("createdate".toUpperCase()).toString()));
        					workLogMsgVOList.add(workLogMsgVO2);
    	        		}
    	        	}
            	}
        		// Days without messages still get a bucket with an empty list, so the result
        		// always has seven entries.
        		workLogMsgWeekVO.setWorkLogMsgVOList(workLogMsgVOList);
        		workLogMsgWeekVO.setDateStr(theDate);
        		workLogMsgWeekList.add(workLogMsgWeekVO);
        	}
        	return workLogMsgWeekList;
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("获取工作日志消息列表出错[getWorkLogMsgList]",e);
			throw e;
		}
    }
    
    /**
     * 获取某个回复信息的回复总数
     * @param worklogmsgid
     * @return int 回复总数
     * @throws SQLException
     * @throws Exception
     */
    private int getReplyCount(String worklogmsgid)throws SQLException,Exception{
    	int replycount = 0;
    	try{
    		// Counts the reply rows for one message id; the id is parsed by toId first.
    		String countSQL = "select count(worklogreplymsgid) from worklogmsgreply where worklogmsgid=" + toId(worklogmsgid);
            replycount  = this.dbm.executeQueryInt(countSQL);
            return replycount;
    	}catch (Exception e) {
    		e.printStackTrace();
			this.log.error("计算某条工作日志消息的回复数量出错[getReplyCount]！", e);
			throw e;
		}
    }
	
	/**
	 * 获取某项目某人某周工作日志
	 * @param projectID
	 * @param userID
	 * @param startDate
	 * @param endDate
	 * @return List
	 * @throws Exception
	 */
	public List getWorkLogList(String projectID,String userID,String startDate,String endDate)throws Exception{
		List workLogList = new ArrayList();
		try{
			// Rows come back ordered by date over the inclusive range.
			String sql = "select w.* from worklog w where w.projectid=" + toId(projectID) + " and w.userid=" + toId(userID) + " and w.notedate between to_date('"+escapeSql(startDate)+"','yyyy-MM-dd') "
				+ "and to_date('"+escapeSql(endDate)+"','yyyy-MM-dd') order by w.notedate";
			Vector v = this.dbm.executeQueryVector3(sql);
			for(int i = 0;i<v.size();i++){
				Hashtable h = (Hashtable) v.get(i);
				WorkLogVO w = new WorkLogVO();
				w.setWorkLogID(Integer.parseInt(h.get("worklogid".toUpperCase()).toString()));
				w.setProjectID(Integer.parseInt(h.get("projectid".toUpperCase()).toString()));
				w.setUserID(Integer.parseInt(h.get("userid".toUpperCase()).toString()));
				String notedate = h.get("notedate".toUpperCase()).toString();
				notedate = DateUtil.convertStringToString2(notedate);
				w.setNoteDate(notedate);
				// Here the date label is the weekday number "1" to "7". initWorkLog instead stores
				// the label form from getWeekDayString.
				w.setNoteDateStr(this.getWeekDayNum(notedate));
				w.setNoteContents(h.get("notecontents".toUpperCase()).toString());
				workLogList.add(w);
			}
			return workLogList;
		}catch (Exception e) {
			e.printStackTrace();
			this.log.error("获取某项目某人某周的工作日志信息出错[getWorkLogList]！", e);
			throw e;
		}
	}
    
	/**
	 * 获取输入的日期及其后6天的日期
	 * @param dateStr
	 * @return Set
	 * @throws ParseException
	 */
	public Set getDateSet(String dateStr)throws ParseException {
		Set set = new HashSet();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The input is added as given, while the next six days are formatted yyyy-MM-dd; a HashSet
		// keeps no order.
		set.add(dateStr);
		Date date = sdf.parse(dateStr);
		for(int i=0;i<6;i++){
			set.add(sdf.format(DateUtil2.getNextDay(date)));
			date = DateUtil2.getNextDay(date);
		}
		return set;
	}
    
	/**
	 * 初始化工作日志
	 * @param dateStr 日期
	 * @param projectID 项目ID
	 * @param userID 人员ID
	 * @return WorkLogVO 工作日志VO
	 * @throws Exception
	 */
	private WorkLogVO initWorkLog(String dateStr,String projectID,String userID)throws Exception{
		WorkLogVO w = new WorkLogVO();
		UIDGenerator uid = new UIDGenerator();
		long id = uid.getNewID(this.dbm,"workloguid");
		// Inserted at once with empty text, not batched.
		String sql = "insert into worklog (worklogid,projectid,userid,notedate,notecontents) values ("+
					id+","+
					toId(projectID)+","+
					toId(userID)+","+
					"to_date('"+escapeSql(dateStr)+"','yyyy-MM-dd'),"+
					"'')";
		this.dbm.insert(sql);
		// The long id is narrowed through parseInt, which throws if it exceeds the int range.
		w.setWorkLogID(Integer.parseInt((id+"")));
		// Unlike toId, these parses do not trim.
		w.setProjectID(Integer.parseInt(projectID));
		w.setUserID(Integer.parseInt(userID));
		w.setNoteDate(dateStr);
		w.setNoteDateStr(this.getWeekDayString(dateStr));
		w.setNoteContents("");
		return w;
	}
	
	/**
     * 根据开始日期，获得周几对应的日期
     * @param startDate 开始日期(yyyy-MM-dd)
     * @param weekday 周次(1-7)
     * @return String 日期对象
     * @throws ParseException
     */
    public String getWeekDayDate(String startDate,int weekday)throws ParseException{
    	// Weekday must be 1 (Monday) to 7 (Sunday); anything else gives an empty string.
    	if(weekday>7||weekday<1){
    		return "";
    	}
    	String dateStr = startDate;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar cal  = Calendar.getInstance();
    	Date date = sdf.parse(dateStr);    	
    	boolean showflag = true;
    	int dayOfWeek = 0;
    	while(showflag){
    		cal.setTime(date);
	    	// Calendar numbers Sunday 1 to Saturday 7. This maps it to Monday 1 to Sunday 7:
	    	// Sunday 1 becomes 7 and Wednesday 4 becomes 3.
	    	dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	    	if(dayOfWeek-1==0){
	    		dayOfWeek=7;
	    	}else{
	    		dayOfWeek=dayOfWeek-1;
	    	}
	    	if(dayOfWeek==weekday){
	    		showflag= false;
	    	}else{
	    		// Walks forward one day at a time, at most six steps. startDate is returned
	    		// unchanged when it already falls on the weekday.
	    		date = DateUtil2.getNextDay(date);
	    	}
    	}
    	return sdf.format(date);
    }
    
    /**
     * 根据日期获取周几
     * @param dateStr 日期(yyyy-MM-dd)
     * @return String 周几(m/d)
     * @throws ParseException
     */
    public String getWeekDayString(String dateStr)throws ParseException{
    	// Dashes are turned into slashes so one yyyy/MM/dd parser serves both input layouts.
    	if(dateStr.contains("-")){
    		String[] dateParts = dateStr.split("-");
    		dateStr = dateParts[0]+"/"+dateParts[1]+"/"+dateParts[2];
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    	String[] dayOfWeekStr = {"","","","","","",""};
    	dayOfWeekStr[0] = "周日";
    	dayOfWeekStr[1] = "周一";
    	dayOfWeekStr[2] = "周二";
    	dayOfWeekStr[3] = "周三";    		
    	dayOfWeekStr[4] = "周四";
    	dayOfWeekStr[5] = "周五";
    	dayOfWeekStr[6] = "周六";
    	Calendar cal  = Calendar.getInstance();
		cal.setTime(sdf.parse(dateStr));
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// The array is indexed by DAY_OF_WEEK-1, so Sunday maps to index 0.
		String weekStr_k = dayOfWeekStr[dayOfWeek-1];
		// Characters 5 to 9 give "MM/dd", so the input must be zero-padded. For a Wednesday with
		// month 03 and day 05 the result is 周三(03/05).
		String weekStr_v = "("+dateStr.substring(5, 10)+")";
	   	return weekStr_k+weekStr_v;
    }
    
    /**
     * 根据日期获取周几
     * @param dateStr 日期(yyyy-MM-dd)
     * @return String 周几(1-7)
     * @throws ParseException
     */
    public String getWeekDayNum(String dateStr)throws ParseException{
    	if(dateStr.contains("-")){
    		String[] dateParts = dateStr.split("-");
    		dateStr = dateParts[0]+"/"+dateParts[1]+"/"+dateParts[2];
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    	Calendar cal  = Calendar.getInstance();
    	cal.setTime(sdf.parse(dateStr));    	
    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    	// Same Monday 1 to Sunday 7 mapping as getWeekDayDate, returned as text.
    	if(dayOfWeek-1==0){
    		return "7";
    	}else{
    		return (dayOfWeek-1)+"";
    	}
    }
    
    /**
     * 格式化时间
     * @param dateStr
     * @return String
     * @throws Exception
     */
    public String formatTime(String dateStr)throws Exception{
    	String dateRes = dateStr;
    	DateFormat dfFull       = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	DateFormat dfDate       = new SimpleDateFormat("yyyy-MM-dd");
    	// The input must parse as yyyy-MM-dd HH:mm:ss or a ParseException is thrown.
    	Date dtInput       =dfFull.parse( dateStr );
    	Date dtNow       =new Date( );
    	String strNowTime = dfDate.format(dtNow);
    	Calendar cld = Calendar.getInstance();
    	cld.setTime(dtInput);
    	// Only timestamps from today's date are rewritten; others come back unchanged.
    	if(strNowTime.equals(dateStr.substring(0, 10))){    		
    		long diff = dtNow.getTime() -dtInput.getTime();
    		// Under one minute, including a negative difference for a later time today, shows 刚刚.
    		if( diff <60*1000){
    			dateRes = "刚刚";
    		}else if(diff<60*60*1000){
    			// Whole minutes, truncated: a difference of 150000 ms gives 2分钟之前.
    			dateRes = (diff/1000/60) +"分钟之前";
    		}else if(diff>=60*60*1000&&diff<24*60*60*1000){
    			// One hour or more shows today's clock time. The minute is padded to two digits
    			// but the hour is not, so 9:05.
    			String minute = "";
    			if(cld.get(Calendar.MINUTE)<10){
    				minute = "0"+cld.get(Calendar.MINUTE);
    			}else{
    				minute = cld.get(Calendar.MINUTE)+"";
    			}
    			dateRes = "今天("+cld.get(Calendar.HOUR_OF_DAY)+":"+minute+")";
    		}
    		return dateRes;
    	}else{
    		return dateRes;
    	}
    }
}
