/*
 * Manages task requests, their resource assignments and their interaction messages, and turns a
 * request into a real WBS task. Every method builds SQL text and runs it through the DBManager the
 * caller passes in. Request edits collect their statements in a list and run them with
 * executeBatch only after any internal mail or e-mail has been queued, and failures roll back and
 * are rethrown as plain Exceptions. Conversion (insertTask, reached from updateResTaskFlow with
 * status "1") runs with auto-commit off. It derives a WBS code and a four-digits-per-level
 * sequence key from the parent's existing children, copies assignments and characteristics, and
 * commits once. Read methods map upper-case column keys of result rows into value objects, turning
 * stored minutes into hours or days and measuring schedule shift on the project calendar.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManagerHelper;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.business.utils.mail.MailInfo;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.dao.MailDAO;
import com.galnevia.process.mywork.vo.MailVO;
import com.galnevia.process.share.FectionHandler;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.wbs.task.vo.ResqTKAssigmentVO;
import com.galnevia.process.wbs.task.vo.ResqTaskDateVO;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.process.wbs.task.vo.TaskForcastVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResqTaskDAO {

	/**
	 * Shared logger. Read methods log only the exception message, while the write methods log the
	 * SQL being built at info level before rethrowing.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass()
			.getName());
	/**
	 * Instance helper used by the read methods to reparse database date strings and reformat them
	 * as yyyy-MM-dd. Writes instead use the static DateUtil.convertDate to build SQL date
	 * expressions.
	 */
	private DateUtil dateUtil = new DateUtil();
	/**
	 * 从项目团队任务指派表标里取得所有的已审批通过的项目成员
	 * 类型为3的项目取其父项目的成员,并包括本项目的虚拟人力
	 * @param dbm 数据库连接
	 * @param ProjectID 项目ID
	 */
	public ArrayList getPjAssignment(DBManager dbm, int ProjectID) throws Exception
	{
		ArrayList resulist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// The project's type decides where members come from. A type 3 project has no team list of
		// its own here, so its approved members are read from its parent project.
		int type = dbm.executeQueryInt("select type from pj_baseinfo where projectid=" + ProjectID);
		if(type == 3)
		{
			int parentid = 0;
			parentid = dbm.executeQueryInt("select parentprojectid from pj_baseinfo where projectid=" + ProjectID);
			sql
			.append("select distinct userid,(select employeecode from org_userinfo where userid=PJ_ASSIGNMENT.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_ASSIGNMENT.userid) username")
			.append(" from PJ_ASSIGNMENT where  approvalstatus=1 and projectid="+parentid+" ");
		}else
		{
			sql
			.append("select distinct userid,(select employeecode from org_userinfo where userid=PJ_ASSIGNMENT.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_ASSIGNMENT.userid) username")
			.append(" from PJ_ASSIGNMENT where  approvalstatus=1 and projectid="+ProjectID+" ");
		}
		// Virtual resources are always taken from the requested project itself, even for type 3,
		// and only those not flagged deleted. Because the halves are joined with union all, a user
		// found in both halves is returned twice; DISTINCT works inside each half only.
		sql.append(" union all select distinct vr.userid, vr.employeecode, vr.name username from pj_virtual_res vr where vr.projectid="+ProjectID+" and vr.delflag=0");
		try
		{
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator e = resultVec.iterator();
			while (e.hasNext())
			{
				ResqTKAssigmentVO info = new ResqTKAssigmentVO();
				Hashtable hs = (Hashtable) e.next();
				// Result rows are maps keyed by upper-case column names, so every lookup
				// upper-cases its key. The user id must parse as an int, otherwise the whole call
				// fails with the parse error's message.
				info.setUserID(Integer.parseInt(hs.get("userid".toUpperCase()).toString()));
				info.setUserName(hs.get("username".toUpperCase()).toString());
				info.setUserCode(hs.get("employeecode".toUpperCase()).toString());
				resulist.add(info);
			}
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return resulist;
	}
	
	/**
	 * 从项目团队任务指派表标里取得所有的已审批通过的项目成员
	 * 并包括项目访问权限中的人员和该对象互动消息的发送人
	 * @param dbm 数据库连接
	 * @param ProjectID 项目ID
	 * @param objInstanceId 对象实例ID
	 * @param objTypeId 对象类型ID
	 */
	public ArrayList getPjandRoleAssignment(DBManager dbm, int ProjectID,int objInstanceId,int objTypeId) throws Exception
	{
		ArrayList resulist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		int type = dbm.executeQueryInt("select type from pj_baseinfo where projectid=" + ProjectID);
		// As in getPjAssignment, a type 3 project takes its approved assignments from the parent.
		// Its access list and its message senders still come from the project and object passed
		// in.
		if(type == 3)
		{
			int parentid = 0;
			parentid = dbm.executeQueryInt("select parentprojectid from pj_baseinfo where projectid=" + ProjectID);
			// Three sources are stacked with union all: approved assignments, project access
			// entries and the senders of messages on the given object. The outer group by then
			// folds repeats, so a user who is both assigned and has access appears once. The
			// sender column is converted with trunc(to_number(...)) so it lines up with the
			// numeric user ids.
			sql
			.append("select * from (select userid,(select employeecode from org_userinfo where userid=PJ_ASSIGNMENT.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_ASSIGNMENT.userid) username")
			.append(" from PJ_ASSIGNMENT where  approvalstatus=1 and projectid="+parentid+" union all")
			.append(" select userid,(select employeecode from org_userinfo where userid=PJ_PROJECTACCESS.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_PROJECTACCESS.userid) username")
			.append(" from PJ_PROJECTACCESS where projectid="+ProjectID)
			.append(" union all select trunc(to_number(opuser)) userid,(select employeecode from org_userinfo where userid=cross_msg.opuser) employeecode")
			.append(",(select username from org_userinfo where userid=cross_msg.opuser) username")
			.append(" from cross_msg where objtypeid="+objTypeId+" and instanceid="+objInstanceId+")"
					)
			.append(" group by userid,employeecode,username");
		}else
		{
			sql
			.append("select * from (select userid,(select employeecode from org_userinfo where userid=PJ_ASSIGNMENT.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_ASSIGNMENT.userid) username")
			.append(" from PJ_ASSIGNMENT where  approvalstatus=1 and projectid="+ProjectID+" union all")
			.append(" select userid,(select employeecode from org_userinfo where userid=PJ_PROJECTACCESS.userid) employeecode")
			.append(",(select username from org_userinfo where userid=PJ_PROJECTACCESS.userid) username")
			.append(" from PJ_PROJECTACCESS where projectid="+ProjectID)
			.append(" union all select trunc(to_number(opuser)) userid,(select employeecode from org_userinfo where userid=cross_msg.opuser) employeecode")
			.append(",(select username from org_userinfo where userid=cross_msg.opuser) username")
			.append(" from cross_msg where objtypeid="+objTypeId+" and instanceid="+objInstanceId+")"
					)
			.append(" group by userid,employeecode,username");
		}
		try
		{
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator e = resultVec.iterator();
			while (e.hasNext())
			{
				ResqTKAssigmentVO info = new ResqTKAssigmentVO();
				Hashtable hs = (Hashtable) e.next();
				info.setUserID(Integer.parseInt(hs.get("userid".toUpperCase()).toString()));
				info.setUserName(hs.get("username".toUpperCase()).toString());
				info.setUserCode(hs.get("employeecode".toUpperCase()).toString());
				resulist.add(info);
			}
		} catch (Exception ex)
		{
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return resulist;
	}
	/**
	 * 任务请求添加
	 * @param dbm
	 * @param info : object of ResqTaskInfoVO
	 * @return 新任务请求ID
	 */
	public long insertResTask(DBManager dbm, ResqTaskInfoVO info)
	throws Exception {
		StringBuffer sql = new StringBuffer();
		long resqid = 0;
		try {
			UIDGenerator uid = new UIDGenerator();
			// The new request id comes from the UIDGenerator key "taskreqid". It is used for the
			// request row, its assignment rows and its message, and is what the method returns.
			resqid = uid.getNewID(dbm,
			"taskreqid");
			ArrayList list = new ArrayList();	
			// The request row stores fixed values for several columns: department 0, empty
			// description, status 4, assignee 0 and requested work time 0. The modifying user
			// fills owner, creator and modifier, the modify date also serves as the creation date,
			// and the workload goes into reqduration.
			sql
			.append("insert into tk_req(reqid,projectid,departid,name,description,status")
			.append(",owner,assignuserid,crtuserid,crtdate,reqstartdate,reqenddate,reqworktime")
			.append(",reqduration,modifyperson,modifydate,delflag,parenttask")
			.append(") values(")
			.append(resqid)
			.append(",").append(info.getProjectID())
			.append(",").append(0)
			.append(",").append("'").append(escapeSql(info.getTaskName())).append("'")
			.append(",").append("''")
			.append(",").append("4")
			.append(",").append(info.getModifyPerson())
			.append(",").append(0)
			.append(",").append(info.getModifyPerson())
			.append(",").append(DateUtil.convertDate(info.getModifyDate()))
			.append(",").append(DateUtil.convertDate(info.getPlanStartDate()))
			.append(",").append(DateUtil.convertDate(info.getPlanEndDate()))
			.append(",").append(0)
			.append(",").append(info.getWorkload())
			.append(",").append(info.getModifyPerson())
			.append(",").append(DateUtil.convertDate(info.getModifyDate()))
			.append(",").append(0)
			.append(",").append(info.getParentTaskID())
			
			.append(")");
			list.add(sql.toString());
			//更新任务资源
			for (int i = 0; i < info.getResourcelist().size(); i++) {
				ResqTKAssigmentVO assiginfo = (ResqTKAssigmentVO) info
				.getResourcelist().get(i);
				sql = new StringBuffer();
				sql.append("insert into tk_req_assign(reqid,userid,incharge,loadrate)")
				.append("values(")
				.append(resqid)
				.append(",").append(assiginfo.getUserID())
				.append(",").append(assiginfo.getIncharge())
				.append(",").append(assiginfo.getPercent())
				.append(")");
				list.add(sql.toString());
			}
			//插入请求消息
			if (!info.getMessage().equals("")) {
				sql = new StringBuffer();
				sql.append("insert into cross_msg(objtypeid,instanceid,opuser,opdate,remark)")
				.append("values(")
				.append(95)
				.append(",").append(resqid)
				.append(",").append(info.getModifyPerson())
				.append(",").append(DateUtil.convertDate(info.getModifyDate()))
				.append(",").append("'")
				.append(escapeSql(info.getMessage())).append("'")
				.append(")");
				list.add(sql.toString());
				// Receiver ids are joined with commas in list order. For example, ids 12 and 34
				// give "12,34", and an empty list leaves the receiver text empty.
				String receivers="";
				for (int i = 0; i < info.getSendEmaliUserID().size(); i++)
				{
					if(receivers.equals(""))
						receivers = info.getSendEmaliUserID().get(i).toString();
					else
						receivers = receivers+","+info.getSendEmaliUserID().get(i).toString();
				}
				MailVO mailVO = new MailVO();
				mailVO.setMailID(0);
				mailVO.setReceiver(receivers);
				mailVO.setTitle("任务请求互动消息");
				mailVO.setMessage(info.getMessage());
				mailVO.setCopy("");
				mailVO.setOpt("0");
				MailDAO mailDAO = new MailDAO();
				// Records an internal mail through MailDAO with the modifying user as sender. This
				// call runs immediately, before the batch of request statements at the end of the
				// method.
				mailDAO.addMail(dbm, mailVO, String.valueOf(info.getModifyPerson()));
				
			}
			//发送EMAIL
			if(info.getSend() == 1)
			{
				List tos=new ArrayList();
				// When getSend is 1, each receiver gets a separate MailInfo with the same title
				// and body. If the system.url parameter cannot be read, the error is logged and
				// the mail is still sent with an empty link.
				for (int i = 0; i < info.getSendEmaliUserID().size(); i++)
				{
					MailInfo mailinfo = new MailInfo();
					mailinfo.setTitle("任务请求互动消息");
					String message = "";
					String systemURL= "";
					try{
				    	systemURL = Environment.getInstance().getParameter("system.url").getValue();
						message = "<a href=\"" + systemURL + "\">" + systemURL + "</a>";
				    }catch(Exception ex){
						log.error("获取system.url错误:"+ex.getMessage());
					}				
		            StringBuffer content = new StringBuffer();
		            content.append("任务请求互动消息通知,请不要回复此消息!<br>\t\n\t\n");
		            content.append("点击查看详情:   " + message + "   <br>\t\n\t\n  ");
		            content.append("-----------------------------------------------------------<br>\t\n");
		            content.append(info.getMessage() + "   <br>\t\n\t\n  ");
					mailinfo.setContent(content.toString());
					mailinfo.setTo(info.getSendEmaliUserID().get(i).toString());
					tos.add(mailinfo);							
				}
				MailHandler mailHandler = MailHandler.createMailHandler();
				if(tos.size()>0)mailHandler.sendMail(dbm, tos);
			}
			// The collected inserts run last, after the internal mail and e-mail calls above. If
			// any earlier step throws, none of the request statements in the list are run.
			dbm.executeBatch(list);
		} catch (Exception ex) {
			// Rolls back, logs the SQL buffer in progress, and rethrows a new Exception carrying
			// only the original message.
			dbm.rollback();
			log.info("Erroe occur while insertResTask:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return resqid;
	}
	/**
	 * 更新任务请求信息
	 * @param dbm
	 * @param info : object of ResqTaskInfoVO
	 * @return true:更新成功
	 */
	public boolean updateResTask(DBManager dbm, ResqTaskInfoVO info) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		try
		{
			
			// Only the name, requested dates, duration, parent task and modification fields
			// change. Status, owner and assignments are left alone; assignments are replaced by
			// updateResAssignment.
			sql.append("update tk_req set")
			.append(" name='").append(escapeSql(info.getTaskName())).append("'")
			.append(",reqstartdate=").append(DateUtil.convertDate(info.getPlanStartDate()))
			.append(",reqenddate=").append(DateUtil.convertDate(info.getPlanEndDate()))
			.append(",reqduration=").append(info.getWorkload())
			.append(",parenttask=").append(info.getParentTaskID())
			.append(",modifyperson=").append(info.getModifyPerson())
			.append(",modifydate=").append(DateUtil.convertDate(info.getModifyDate()))
			.append(" where reqid=" + info.getTaskID())
			;
			
			
			dbm.update(sql.toString());
		} catch (Exception ex)
		{
			dbm.rollback();
			log.info("Erroe occur while updateResTask:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return true;
	}	
	
	/**
	 * 更新任务请求分配信息
	 * @param dbm
	 * @param info : object of ResqTaskInfoVO
	 * @return true:更新成功
	 */
	public boolean updateResAssignment(DBManager dbm, ResqTaskInfoVO info) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		try
		{
			ArrayList list = new ArrayList();	
			// The assignment set is replaced as a whole: every existing row for the request is
			// deleted, then the given list is inserted. An empty resource list therefore leaves
			// the request with no assignments.
			list.add("delete tk_req_assign where reqid="+info.getTaskID());
			//更新任务资源
			for (int i = 0; i < info.getResourcelist().size(); i++)
			{
				ResqTKAssigmentVO assiginfo = (ResqTKAssigmentVO) info
				.getResourcelist().get(i);
				sql = new StringBuffer();
				sql.append("insert into tk_req_assign(reqid,userid,incharge,loadrate)")
				.append("values(")
				.append(info.getTaskID())
				.append(",").append(assiginfo.getUserID())
				.append(",").append(assiginfo.getIncharge())
				.append(",").append(assiginfo.getPercent())
				.append(")");
				list.add(sql.toString());
			}
			dbm.executeBatch(list);

		} catch (Exception ex)
		{
			dbm.rollback();
			log.info("Erroe occur while updateResAssignment:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return true;
	}	
	/**
	 * 更新请求消息
	 * @param dbm
	 * @param info : object of ResqTaskInfoVO
	 * @param objecttypeid 对象类型ID
	 * @return true:更新成功
	 */
	public boolean updateResMessage(DBManager dbm, ResqTaskInfoVO info,int objecttypeid) throws Exception
	{
		return updateResMessage(dbm, info, objecttypeid, null);
	}
	
	/**
	 * 更新请求消息
	 * @param dbm
	 * @param info : object of ResqTaskInfoVO
	 * @param objecttypeid 对象类型ID
	 * @param smsQueue 短信队列,为null时不发送短信
	 * @return true:更新成功
	 */
	public boolean updateResMessage(DBManager dbm, ResqTaskInfoVO info,int objecttypeid, List smsQueue) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		try
		{
			ArrayList list = new ArrayList();	
			//插入请求消息
			if (!info.getMessage().equals("")) {
				sql = new StringBuffer();
				sql.append("insert into cross_msg(objtypeid,instanceid,opuser,opdate,remark)")
				.append("values(")
				.append(objecttypeid).append(",")
				.append(info.getTaskID())
				.append(",").append(info.getModifyPerson())
				.append(",").append(DateUtil.convertDate(info.getModifyDate()))
				.append(",").append("'")
				.append(escapeSql(info.getMessage())).append("'")
				.append(")");
				list.add(sql.toString());
				String receivers="";
				for (int i = 0; i < info.getSendEmaliUserID().size(); i++)
				{
					if(receivers.equals(""))
						receivers = info.getSendEmaliUserID().get(i).toString();
					else
						receivers = receivers+","+info.getSendEmaliUserID().get(i).toString();
				}
				String title = "任务请求互动消息";
				// Object type 80 switches the title from the request wording to the task wording.
				// The same choice is made again below for the e-mail.
				if(objecttypeid == 80)
					title ="任务互动消息";
				MailVO mailVO = new MailVO();
				mailVO.setMailID(0);
				mailVO.setReceiver(receivers);
				mailVO.setTitle(title);
				mailVO.setMessage(info.getMessage());
				mailVO.setCopy("");
				mailVO.setOpt("0");
				MailDAO mailDAO = new MailDAO();
				mailDAO.addMail(dbm, mailVO, String.valueOf(info.getModifyPerson()));
				
			}
			StringBuffer sb = new StringBuffer();
			List emails = info.getSendEmaliUserID();
			//发送EMAIL
			if(info.getSend() == 1)
			{
				String title = "任务请求互动消息";
				if(objecttypeid == 80)
					title ="任务互动消息";
				List tos=new ArrayList();
				MailInfo mailinfo = new MailInfo();
				mailinfo.setTitle(title);
				String message = "";
				String systemURL= "";
				try{
			    	systemURL = Environment.getInstance().getParameter("system.url").getValue();
					message = "<a href=\"" + systemURL + "\">" + systemURL + "</a>";
			    }catch(Exception ex){
					log.error("获取system.url错误:"+ex.getMessage());
				}				
	            sb.append(title+"通知,请不要回复此消息!<br>\t\n\t\n");
	            sb.append("点击查看详情:   " + message + "   <br>\t\n\t\n  ");
	            sb.append("-----------------------------------------------------------<br>\t\n");
	            sb.append(info.getMessage() + "   <br>\t\n\t\n  ");
				mailinfo.setContent(sb.toString());
				StringBuffer tosb = new StringBuffer();
				for (int i = 0; i < info.getSendEmaliUserID().size(); i++)
				{
					if(tosb.length()>0) tosb.append(";");
					tosb.append(emails.get(i).toString());
				}
				mailinfo.setTo(tosb.toString());
				tos.add(mailinfo);							
				MailHandler mailHandler = MailHandler.createMailHandler();
				if(tos.size()>0)mailHandler.sendMail(dbm, tos);
			}
			// SMS runs only when the request asks for it and the caller supplied a queue. The
			// method does not send anything itself; it only appends {phone, message} pairs to
			// smsQueue for the caller to process.
			if(info.getSendSMS()==1 && smsQueue != null) {
				List smss=new ArrayList();
				for (int i = 0; i < emails.size(); i++) {
					// Each receiver id is looked up in org_userinfo. Only numbers matching the
					// FectionHandler.cmcc pattern are queued; others are silently skipped.
					String phone=dbm.executeQueryString("select phonenumber from org_userinfo where userid="+emails.get(i));
					if(phone.matches(FectionHandler.cmcc)) {
						smss.add(new String[]{phone, info.getMessage()});
					}
				}
				FectionHandler fhr=(FectionHandler) ServiceManagerHelper.getInstance().getApplicationContext().getBean("fectionHandler");
				smsQueue.addAll(smss);
			}
			// The message insert in the list runs last, after mail, e-mail and SMS queuing have
			// been done.
			dbm.executeBatch(list);		
		}
		 catch (Exception ex)
		{
			dbm.rollback();
			log.info("Erroe occur while updateResMessage:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return true;
	}	
	
	/**
	 * 更新请求状态
	 * @param dbm
	 * @param reqID : Task  ID
	 * @param reqStatus : request status
	 * @param Person : Person
	 * @return true:更新成功
	 */
	public boolean updateResTaskFlow(DBManager dbm, String reqID,
			String reqStatus, String Person) throws Exception
			{
		StringBuffer sql = new StringBuffer();
		try
		{
			// The status text picks the action. "0" soft-deletes the request, "1" converts it into
			// a task through insertTask (which also sets status 1), and any other value is parsed
			// as an int and stored as the status. A non-numeric value makes the parse fail, which
			// is rolled back and rethrown.
			if (!reqStatus.equals("0")){
				if (reqStatus.equals("1")){
					insertTask(dbm, reqID,Person);
				}else{
				sql.append("update tk_req set")
				.append(" status=").append(Integer.parseInt(reqStatus))
				.append(" where reqid=" + Long.parseLong(reqID))
				;
				dbm.update(sql.toString());						
				}
			}else{
				deleteResTask(dbm,reqID);
				}
		} catch (Exception ex)
		{
			dbm.rollback();
			log.info("Erroe occur while updateResTask:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return true;
			}
	/**
	 * 将任务请求插入到任务
	 * @param dbm
	 * @param reqID : Task  ID
	 * @param Person : Person
	 */
	public void insertTask(DBManager dbm, String reqID,String Person) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		// The new task id is drawn from the "taskid" key before the try block, so a failure
		// getting it is not caught or logged by this method.
		int iTaskID = (int)new UIDGenerator().getNewID(dbm,"taskid");
		try{	
			ParameterManager parameterManager = ParameterManager.getInstance();
			DictionaryPara dictionaryPara = (DictionaryPara)parameterManager.getPara("DictionaryPara");
			String wbsCode ="";			
			String  strworkhrs ="0";
			// Each configured SystemInfo is visited and the last one's hoursofday wins. A null or
			// empty value, or an empty list, leaves "0" hours per day.
			java.util.List dateList = ((SystemPara)parameterManager.getPara("SystemPara")).getAllValue();
			for(int i=0; i<dateList.size();i++){
				SystemInfo sysPara = (SystemInfo)dateList.get(i);
						if (sysPara.hoursofday==null || sysPara.hoursofday.equals("")){
							strworkhrs="0";
						}else {
							strworkhrs=sysPara.hoursofday;							
						}
			}
			
			Date dt = Calendar.getInstance().getTime();		
			String squnceKey = "";
			//关闭自动提交
			dbm.conn.setAutoCommit(false);
			// The request is marked status 1 first, and then reread through getResTaskInfo to get
			// its project, parent, dates, workload and resources.
			sql.append("update tk_req set")
			.append(" status=").append("1")
			.append(" where reqid=" + Long.parseLong(reqID))
			;
			dbm.update(sql.toString());
			sql = new StringBuffer();
			ResqTaskInfoVO resTaskInfo = this.getResTaskInfo(dbm,Integer.parseInt(reqID));
			// If the project's checkoutflag holds anything other than empty or "0", the conversion
			// is refused. The status update above is rolled back and an exception is thrown.
			// getResTaskDate reads the same flag.
			String audit = dbm.executeQueryString("select checkoutflag from pj_baseinfo where projectid="+resTaskInfo.getProjectID());
		    if(audit != null && !audit.equals("0") && !audit.equals("")){
		    	dbm.rollback();
		    	throw new Exception("该项目的任务计划已被下载,无法转化成该项目任务");
		    }			
		    String check = "";
		    int inchargepersonid=0;
		    // The new task's responsible person is the request's assignee marked incharge=1.
		    inchargepersonid = dbm.executeQueryInt("select userid from tk_req_assign where incharge=1 and reqid="+resTaskInfo.getTaskID());
		    // The parent's sequence key decides the WBS branch below. It is read only from live
		    // tasks of the same project, so a parent id that is 0, deleted or from another project
		    // yields no key.
		    check = dbm.executeQueryString("select sequenceKey from tk_baseinfo where delflag=0 and projectID="+resTaskInfo.getProjectID()+" and taskID="+ resTaskInfo.getParentTaskID());
		    squnceKey = newSequenceKey(dbm,resTaskInfo.getProjectID(), resTaskInfo.getParentTaskID());
		    int mspwbsid = 0;
		    // The task takes the project's highest live mspwbsid plus one; it is added to the
		    // insert below as mspwbsid+1.
		    mspwbsid = dbm.executeQueryInt("select max(mspwbsid) from tk_baseinfo where projectid=" + resTaskInfo.getProjectID()+" and delflag=0");
		    String sql2 = "";
		    long parentid = resTaskInfo.getParentTaskID();
		       // With a parent, the new WBS code follows the parent's last existing child. That
		       // child is the one with the highest sequence key among keys four characters longer
		       // than the parent's. If no such child exists, the code becomes the parent's WBS
		       // code plus ".1".
		       if (check != null && !check.equals("")) { //表示该任务为其它任务的子任务
		           sql.append("select max(sequenceKey) sequenceKey from tk_baseinfo where delflag=0 and projectID=" +
		                   resTaskInfo.getProjectID() + " and length(sequenceKey)=")
		              .append(check.length() + 4 + " and parenttaskid=" + resTaskInfo.getParentTaskID());
		          check = dbm.executeQueryString(sql.toString());
		          if (check == null || check.equals("")) { //父任务尚无子任务
		            wbsCode = dbm.executeQueryString("select wbscode from tk_baseinfo where taskid=?", new Long(parentid)) + ".1";
		          } else {
		          sql2 = "select wbscode from tk_baseinfo where projectid=" + resTaskInfo.getProjectID() +
		                 " and delflag=0 and sequenceKey='"+check+"'";
		          check = dbm.executeQueryString(sql2);

		          // The last dotted segment of the previous child's WBS code is incremented and
		          // the prefix is kept. For example "2.3.4" becomes "2.3.5", and "2.3.9" becomes
		          // "2.3.10".
		          wbsCode = check.substring(0,check.lastIndexOf(".")+1) + (Integer.parseInt(check.substring(check.lastIndexOf(".") + 1, check.length())) + 1);
		          }

		       } else { //表示该任务为项目大类任务
		         // Without a usable parent key the task becomes top-level, so the parent id is
		         // reset to 0 even if the request named a parent. The code is the highest numeric
		         // top-level WBS code plus one, so with top-level codes 1 to 3 it becomes "4".
		         parentid = 0;
		         sql2 = "select max(to_number(wbscode)) from tk_baseinfo where projectid=" +
		              resTaskInfo.getProjectID() +" and delflag=0 and length(sequenceKey)=4";
		        wbsCode = dbm.executeQueryString(sql2);
		        if (wbsCode == null)wbsCode = "0";
		        //取大于1的值，因为大类编号从1开始
		        wbsCode = String.valueOf(Integer.parseInt(wbsCode) + 1);
		      }
		      sql = new StringBuffer();
		      // planduration is stored in minutes: request workload in days, times 60, times hours
		      // per day. For example, 5 days at 8 hours give 2400. Task type, completion and the
		      // flag columns are written as 0.
		      sql.append("insert into tk_baseinfo(taskid,wbscode,projectid,taskname,sequencekey,planstartdate,planenddate,inchargepersonid,tasktypeid,parenttaskid,");
		      sql.append("delflag,completepercent,mspwbsid,modifyperson,modifydate,original,originalid,planduration,oristat)values(");
		      sql.append(iTaskID).append(",").
		          append("'"+wbsCode+"'").append(",").
		          append(resTaskInfo.getProjectID()).append(",").
		          append("'"+escapeSql(resTaskInfo.getTaskName())+"'").append(",").
		          append("'"+squnceKey+"'").append(",").
		          append(DateUtil.convertDate(resTaskInfo.getPlanStartDate())).append(",").
		          append(DateUtil.convertDate(resTaskInfo.getPlanEndDate())).append(",").
		          append(inchargepersonid+",0,"+parentid+",0,0,"+(mspwbsid+1)+",").
		          append(Long.parseLong(Person)).append(",").
		          append(DateUtil.convertDate(dt)).append(",").
		          append(0).append(",").
		          append("0,").
		          append(resTaskInfo.getWorkload() * 60 * Double.parseDouble(strworkhrs)).append(",").
		          append(0).append(")");

		      dbm.insert(sql.toString());
		 //更新任务资源
		      for (int i = 0; i < resTaskInfo.getResourcelist().size(); i++) {
		        ResqTKAssigmentVO assiginfo = (ResqTKAssigmentVO) resTaskInfo.getResourcelist().get(i);
		        long uid = 0;
		        uid = new UIDGenerator().getNewID(dbm,
		                "tk_assignmentid");
		        sql = new StringBuffer();
		        sql.append("insert into tk_assignment (assignmentid,userid,taskid,")
		            .append("workinbudget,loadrate,submitstatus,approvalstatus,")
		            .append("remark,projectid,planstartdate,planenddate,mspid) values(")
		            .append(uid).append(",")
		            .append(assiginfo.getUserID()).append(",")
		            .append(iTaskID).append(",")
		            .append(resTaskInfo.getWorkload()*60 * Double.parseDouble(strworkhrs)  * (assiginfo.getPercent()/100)).append(",")
		            .append(assiginfo.getPercent()/100+",1,1,")
		            .append("'',")
		            .append(resTaskInfo.getProjectID()).append(",")
		            .append(DateUtil.convertDate(resTaskInfo.getPlanStartDate())).append(",")
		            .append(DateUtil.convertDate(resTaskInfo.getPlanEndDate())).append(",")
		            .append("0)");
		        dbm.insert(sql.toString());
		 }
		 int resqtk = resTaskInfo.getTaskID() ;
		 // The request's characteristic values are copied onto the new task (see insertSQL) before
		 // the single commit. A failure here still undoes everything done since auto-commit was
		 // switched off.
		 dbm.insert(insertSQL(dbm,resqtk ,iTaskID, resTaskInfo.getProjectID()));
		 dbm.commit();
		}
		catch (SQLException e) {
			dbm.rollback();
      this.log.error(
          "getProjectLevel() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      dbm.rollback();
      this.log.error(
          "getProjectLevel() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    finally {
      // Restores auto-commit on the shared connection whether conversion succeeded or failed, so
      // later callers using the same DBManager are not left in a manual transaction.
      dbm.conn.setAutoCommit(true);
    }
  }

	// 转化后,往对象的信息表里写入

	private String insertSQL(DBManager dbm,int taskreqid,int taskid, int projectid)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		try {
			// Builds, but does not run, an insert-select that copies every obj_charac row of
			// module 'TK' whose object id is the request id into TK_TASKCHARAC. The new task id
			// and project id replace the source ids. insertTask runs the returned text.
			sql.append("insert into TK_TASKCHARAC(taskid,projectid,characid,stringvalue,")
					.append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
					.append(" select ")
					.append(taskid + "," + projectid)
					.append(",characid,stringvalue,intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark")
					.append(" from obj_charac where modulename='TK' and objectid=" + taskreqid)
			;
		} catch (Exception ex) {
			log.error("insertSQL() [message]:" + ex.getMessage() +
         " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
		return sql.toString();
	}
	private String newSequenceKey(DBManager dbm, int projectid, long parentid) throws Exception {
		 String sequenceKey = "";
		 String sql = "select sequenceKey from tk_baseinfo where delflag=0 and projectID="
		     + projectid + " and taskID=" + parentid;
		 String temSequenceKey = "";
		 String parentKey = "";
		 try {
		   // The parent's key, if found, limits the search to direct children, which are keys
		   // exactly four characters longer under that parent. Otherwise only top-level keys of
		   // length 4 are searched.
		   sequenceKey = dbm.executeQueryString(sql);
		//若传递的参数的父结点任务序列号已经被查到
		   if (sequenceKey != null && !sequenceKey.equals("")) {
		     parentKey = sequenceKey;
		     sql = "";
		     sql = "select max(sequenceKey) sequenceKey from tk_baseinfo where delflag=0 and projectID="
                    + projectid + " and length(sequenceKey)=" +
                    (sequenceKey.length() + 4) + " and parenttaskid=" + parentid;
		   } else { //若传递的参数的父结点任务序列号未被查到
		     sql = "";
		     sql = "select max(sequenceKey) sequenceKey from tk_baseinfo where delflag=0 and projectID="
                    + projectid + " and length(sequenceKey)=4";
		   }

		   Vector v = dbm.executeQueryVector3(sql);
		   Iterator i = v.iterator();
		   if (i.hasNext()) {
		     Hashtable ht = (Hashtable) i.next();
		     sequenceKey = ht.get("sequenceKey".toUpperCase()).toString();
		     int length = sequenceKey.length();
		     // The last four characters are the sibling number at this level and are incremented
		     // while the prefix is kept. For example, a maximum child key "100100020003" becomes
		     // "100100020004".
		     if (length > 3) {
		       temSequenceKey = sequenceKey.substring(length - 4, sequenceKey.length());
		       int lastNumber = Integer.parseInt(temSequenceKey);
		       lastNumber++;
		      // The sibling number is zero-padded back to four digits, so 7 gives "0007" and 42
		      // gives "0042". From 10000 on it is appended unpadded, so the segment grows to five
		      // characters.
		      if (lastNumber < 10) {
		         sequenceKey = sequenceKey.substring(0, length - 4) + "000" + lastNumber;
		       } else if ((lastNumber < 100 && lastNumber >= 10)) {
		         sequenceKey = sequenceKey.substring(0, length - 4) + "00" + lastNumber;
		       } else if (lastNumber < 1000 && lastNumber >= 100) {
		         sequenceKey = sequenceKey.substring(0, length - 4) + "0" + lastNumber;
		       } else {
		         sequenceKey = sequenceKey.substring(0, length - 4) + lastNumber;
		       }
		     }
		   }
		   // When nothing matched, the key stays empty: a first child takes its parent's key plus
		   // "0001", a first top-level task "1001".
		   if (sequenceKey.equals("")) {
		     sequenceKey = parentKey.equals("") ? "1001" : parentKey + "0001";
		   }
		 } catch (SQLException e) {
		   this.log.error("newSequenceKey() [message]:" +
                          e.getMessage() + " [String]:" + e.toString() +
                          " [sql]:" + sql);
		   throw new Exception(e.getMessage());
		 } catch (Exception e) {
		   this.log.error("newSequenceKey() [message]:" +
                          e.getMessage() + " [String]:" + e.toString() +
                          " [sql]:" + sql);
		   throw new Exception(e.getMessage());
		 }
		 return String.valueOf(sequenceKey);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so text can be embedded in a quoted SQL literal. For example,
		// it's becomes it''s. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	
	/**
	 * 任务请求删除
	 * @param dbm
	 * @param UID : object of String
	 * @return true:删除成功
	 */
	public boolean deleteResTask(DBManager dbm,String UID) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		try
		{
			// Deletion is a soft delete. The flag is set to 1, and getResTaskInfo and
			// getResTaskList filter on delflag=0, so the request disappears from both.
			sql.append("update tk_req set delflag=1")
			.append(" where reqid=" + Long.parseLong(UID));
			dbm.update(sql.toString());
		} catch (Exception ex)
		{
			dbm.rollback();
			log.info("Erroe occur while updateResTask:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return true;
	}	


	/**
	 * 取得一个任务请求信息
	 * @param dbm
	 * @param UID : 任务请求ID
	 * @return ResqTaskInfoVO
	 */
	public ResqTaskInfoVO getResTaskInfo(DBManager dbm, int UID) throws Exception {
		ResqTaskInfoVO info = new ResqTaskInfoVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select reqid,projectid,departid,name,description,status")
				.append(
						",owner,assignuserid,crtuserid,crtdate,reqstartdate,reqenddate,reqworktime")
				.append(",trunc(reqduration) reqduration,modifyperson,modifydate,delflag,parenttask")
				.append(",(select username from org_userinfo where userid=tk_req.modifyperson) modifypersonName")
				.append(",(select username from org_userinfo where userid=tk_req.crtuserid) crtuserName")
				.append(",(select projectname from pj_baseinfo where projectid=tk_req.projectid) projectName")
				.append(",(select taskname from tk_baseinfo where taskid=tk_req.parenttask) parenttaskName")
				.append(" from tk_req where delflag=0 and reqid=" + UID);

		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			// Only the first matching row is read. If the request is missing or deleted, the
			// fields keep the value object's defaults, but resources and messages are still loaded
			// for the id.
			if (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				info.setTaskID(Integer.parseInt(ht.get("reqid"
						.toUpperCase()).toString()));
				info.setProjectID(Integer.parseInt(ht.get("projectid"
						.toUpperCase()).toString()));
				info.setStatus(Integer.parseInt(ht.get("status"
						.toUpperCase()).toString()));
				info.setTaskName(ht.get("name".toUpperCase()).toString());
				info.setCrtuserName(ht.get("crtuserName".toUpperCase())
						.toString());
				info.setModifyPersonName(ht.get("modifypersonName"
						.toUpperCase()).toString());
				info.setCrtuserid(Integer.parseInt(ht.get("crtuserid"
						.toUpperCase()).toString()));
				info
						.setModifyPerson(Integer.parseInt(ht.get(
								"modifyperson".toUpperCase()).toString()));
				info.setParentTaskName(ht.get("parenttaskName".toUpperCase())
						.toString());
				info.setParentTaskID(Integer.parseInt(ht.get("parenttask"
						.toUpperCase()).toString()));
				info.setProjectName(ht.get("projectName".toUpperCase())
						.toString());
				
				String date = ht.get("reqstartdate".toUpperCase()).toString();
				// reqduration is truncated in the query so it parses as an int; a fractional
				// duration such as 2.5 is read as 2.
				info.setWorkload(Integer.parseInt(ht.get("reqduration"
						.toUpperCase()).toString()));
				String strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanStartDate(strDate);
				date = ht.get("reqenddate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanEndDate(strDate);
				date = ht.get("crtdate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setCrtdate(strDate);
				date = ht.get("modifydate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setModifyDate(strDate);
			}
			// 取得任务请求的资源分配信息
			info.setResourcelist(this.getResourcelist(dbm, UID));
			// Request messages are read from cross_msg under object type 95, the type that
			// insertResTask writes them with.
			info.setMessage(this.getMessage(dbm, UID,95));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return info;
	}
	
	/**
	 * 取得审批批注信息
	 * @param dbm
	 * @param UID : 对象实例ID
	 * @param objectTypeid : 对象类型ID
	 * @return 批注信息文本
	 */
	public String getMessage(DBManager dbm, int UID,int objectTypeid) throws Exception {
		String message = "";
		
		StringBuffer sql = new StringBuffer();
		// Messages are ordered by date and concatenated. Each one adds a line with the sender's
		// name and date, a dashed separator line, and its text. With no messages the result is the
		// empty string.
		sql.append("select opdate,opuser,(select username from org_userinfo where userid=cross_msg.opuser) opname,remark")
				.append(
						" from cross_msg where objtypeid="+objectTypeid+" and instanceid=" + UID + " order by opdate");

		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			while (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				message = message+"用户: "+ht.get("opname".toUpperCase()).toString()+"  "+ht.get("opdate".toUpperCase()).toString()+"\n";
				message = message+"---------------------------------------------------------\n";
				message = message+ht.get("remark".toUpperCase()).toString()+"\n";
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return message;
	}

	/**
	 * 取得一个任务请求的任务资源分配信息
	 * @param dbm
	 * @param UID : 任务请求ID
	 * @return ArrayList of beans
	 */
	public ArrayList getResourcelist(DBManager dbm, int UID) throws Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList reslst = new ArrayList();
		// Sorting by incharge descending puts rows with incharge=1 ahead of those with 0, so the
		// responsible person comes first.
		sql.append("select userid,loadrate,incharge,(select employeecode from org_userinfo where userid=tk_req_assign.userid) employeecode ")
				.append(",(select username from org_userinfo where userid=tk_req_assign.userid) username")
				.append(" from tk_req_assign where reqid=" + UID + " order by incharge desc");

		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			while (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				ResqTKAssigmentVO assignInfo = new ResqTKAssigmentVO();
				assignInfo.setIncharge(Integer.parseInt(ht.get("incharge"
						.toUpperCase()).toString()));
				assignInfo.setPercent(Double.parseDouble(ht.get(
						"loadrate".toUpperCase()).toString()));
				assignInfo.setUserID(Integer.parseInt(ht.get("userid"
						.toUpperCase()).toString()));
				assignInfo.setUserCode(ht.get("employeecode".toUpperCase())
						.toString());
				assignInfo
						.setUserName(ht.get("username".toUpperCase()).toString());
				reslst.add(assignInfo);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return reslst;
	}

	/**
	 * 取得任务请求列表
	 * @param dbm
	 * @return ArrayList of beans
	 */
	public ArrayList getResTaskList(DBManager dbm) throws Exception {
		ArrayList reslst = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Returns every non-deleted request of every project; there is no project or user filter.
		sql.append("select reqid,projectid,departid,name,description,status")
				.append(
						",owner,assignuserid,crtuserid,crtdate,reqstartdate,reqenddate,reqworktime")
				.append(",trunc(reqduration) reqduration,modifyperson,modifydate,delflag,parenttask")
				.append(",(select username from org_userinfo where userid=tk_req.modifyperson) modifypersonName")
				.append(",(select username from org_userinfo where userid=tk_req.crtuserid) crtuserName")
				.append(",(select projectname from pj_baseinfo where projectid=tk_req.projectid) projectName")
				.append(",(select taskname from tk_baseinfo where taskid=tk_req.parenttask) parenttaskName")
				.append(" from tk_req where delflag=0");

		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			while (i.hasNext()) {
				ResqTaskInfoVO info = new ResqTaskInfoVO();
				Hashtable ht = (Hashtable) i.next();
				info.setTaskID(Integer.parseInt(ht.get("reqid"
						.toUpperCase()).toString()));
				info.setProjectID(Integer.parseInt(ht.get("projectid"
						.toUpperCase()).toString()));
				info.setStatus(Integer.parseInt(ht.get("status"
						.toUpperCase()).toString()));
				info.setTaskName(ht.get("name".toUpperCase()).toString());
				info.setCrtuserName(ht.get("crtuserName".toUpperCase())
						.toString());
				info.setModifyPersonName(ht.get("modifypersonName"
						.toUpperCase()).toString());
				info.setCrtuserid(Integer.parseInt(ht.get("crtuserid"
						.toUpperCase()).toString()));
				info
						.setModifyPerson(Integer.parseInt(ht.get(
								"modifyperson".toUpperCase()).toString()));
				info.setParentTaskName(ht.get("parenttaskName".toUpperCase())
						.toString());
				info.setParentTaskID(Integer.parseInt(ht.get("parenttask"
						.toUpperCase()).toString()));
				info.setProjectName(ht.get("projectName".toUpperCase())
						.toString());
				String date = ht.get("reqstartdate".toUpperCase()).toString();
				info.setWorkload(Integer.parseInt(ht.get("reqduration"
						.toUpperCase()).toString()));
				String strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanStartDate(strDate);
				date = ht.get("reqenddate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanEndDate(strDate);
				date = ht.get("crtdate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setCrtdate(strDate);
				date = ht.get("modifydate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setModifyDate(strDate);
				reslst.add(info);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return reslst;
	}


	
	
	/**
	 * 取得项目中含有子任务的任务列表
	 *
	 * @param dbm 数据库连接
	 * @param projectID 项目ID
	 * @param userCode 用户编码
	 * @return TaskInfoVO列表
	 * @throws Exception
	 */
	public ArrayList getTaskLists(DBManager dbm, long projectID, String userCode)
	throws Exception {

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
	ArrayList result = new ArrayList();
	StringBuffer buffer = new StringBuffer();
	buffer
			.append(
					"SELECT c.*,NVL((select username from tk_baseinfo a,org_userinfo b ")
			.append("where a.inchargepersonid=b.userid and a.taskid=c.taskid),'') username,")
			.append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=c.taskID and psi.type=1),0) as scheduleIndicator ");
	// Keeps only tasks of the project that are the parent of at least one live task, have
	// timesheetflag '0' and are not deleted, ordered by sequence key so parents come in tree
	// order.
	buffer.append(" FROM tk_baseinfo c,cfg_indicator ci WHERE ci.id=12 and projectid="+projectID).append(" and c.taskid in (select parenttaskid from tk_baseinfo where parenttaskid!=0 and delflag=0 and projectid="+projectID);
		buffer.append(")");
	buffer.append(" and timesheetflag='0' and c.delflag = '0'");
	buffer.append(" order by sequencekey");

	try {

		Vector resultVec = dbm.executeQueryVector3(buffer.toString());
		Iterator i = resultVec.iterator();
		while (i.hasNext()) {
			TaskInfoVO info = new TaskInfoVO();
			Hashtable h = (Hashtable) i.next();
			info.setTaskID(Integer.parseInt(h.get("taskid".toUpperCase())
					.toString()));
			info.projectID = Long.parseLong(h.get("projectid".toUpperCase())
					.toString());
			info.setWbsCode(h.get("wbscode".toUpperCase()).toString());
			info.setTaskName(h.get("taskname".toUpperCase()).toString());
			if (h.get("inchargepersonid".toUpperCase()).toString().equals(
					"")) {
				info.setInChargePersonID(0);
			} else {
				info.setInChargePersonID(Integer.parseInt(h.get(
						"inchargepersonid".toUpperCase()).toString()));
			}
			info.inChargePerson = h.get("username".toUpperCase()).toString();

			info.setTaskTypeID(Integer.parseInt(h
					.get("tasktypeid".toUpperCase()).toString()));
			// A missing planned start or end is replaced by the current time in the sdf format, so
			// callers never see an empty planned date.
			if (h.get("planstartdate".toUpperCase()).toString()
					.equals(""))
				info.setPlanStartDate(sdf.format(new Date()));
			else
				info.setPlanStartDate(h.get("planstartdate"
						.toUpperCase()).toString());
			if (h.get("planenddate".toUpperCase()).toString()
					.equals(""))
				info.setPlanEndDate(sdf.format(new Date()));
			else
				info.setPlanEndDate(h.get("planenddate".toUpperCase())
						.toString());
			info.setActualStartDate(h.get("actualstartdate".toUpperCase())
					.toString());

			info.setActualEndDate(h.get("actualenddate".toUpperCase())
					.toString());
			info.setForecastEndDate(h.get("forecastenddate".toUpperCase())
					.toString());
			info.firstStartDate = h.get("firststartdate".toUpperCase())
					.toString();
			info.firstenddate = h.get("firstenddate".toUpperCase())
					.toString();
			info.previousstartdate = h.get("previousstartdate".toUpperCase())
					.toString();
			info.previousEndDate = h.get("previousenddate".toUpperCase())
					.toString();
			info.baseEndDate = h.get("baseenddate".toUpperCase())
					.toString();
			info.baseStartDate = h.get("basestartdate".toUpperCase())
					.toString();
			info.parentTaskID = Integer.parseInt(h.get("parenttaskid"
					.toUpperCase()).toString());
			info.setDescription(h.get("description".toUpperCase())
					.toString());
			info.modifyDate = h.get("modifydate".toUpperCase()).toString();
			info.modifyPerson = Integer.parseInt(h
					.get("modifyperson".toUpperCase()).toString());
			info.delFlag = Integer.parseInt(h.get("delflag".toUpperCase())
					.toString());
			if (h.get("completepercent".toUpperCase()).toString().equals(
					"")) {
				info.setCompletePercent(0.0);
			} else
				info.setCompletePercent(Double.parseDouble(h.get(
						"completepercent".toUpperCase()).toString()));
			info.sequenceKey = h.get("sequencekey".toUpperCase())
					.toString();

			// Workload and duration columns are stored in minutes and returned in hours by
			// dividing by 60; 480 becomes 8.0.
			info.setForecastWorkload(Double.parseDouble(h.get(
					"forecastworkload".toUpperCase()).toString()) / 60);
			info.setPlanWorkload(Double.parseDouble(h.get(
					"planworkload".toUpperCase()).toString()) / 60);
			info.setActualWorkload(Double.parseDouble(h.get(
					"actualworkload".toUpperCase()).toString()) / 60);
			info.firstWorkload = Double.parseDouble(h.get(
					"firstworkload".toUpperCase()).toString()) / 60;
			info.previousWorkload = Double.parseDouble(h.get(
					"previousworkload".toUpperCase()).toString()) / 60;
			info.baseWorkload = Double.parseDouble(h.get(
					"baseworkload".toUpperCase()).toString()) / 60;
			info.keyTask = Integer.parseInt(h.get("keytask".toUpperCase())
					.toString());
			// An empty mspwbsid is returned as -1 so it can be told apart from a real id.
			if (h.get("mspwbsid".toUpperCase()).toString().equals("")) {
				info.mspWbsID = -1;
			} else
				info.mspWbsID = Integer.parseInt(h.get(
						"mspwbsid".toUpperCase()).toString());

			info.setForecastStartDate(h.get("forecaststartdate".toUpperCase())
					.toString());
			// 加入对任务状态的加载
			info.setTaskStatus(Integer.parseInt(h.get(
					"taskstatus".toUpperCase())
					.toString()));
			info.baseDuration = Double.parseDouble(h.get(
					"baseduration".toUpperCase()).toString()) / 60;
			info.planDuration = Double.parseDouble(h.get(
					"planduration".toUpperCase()).toString()) / 60;
			info.actualDuration = Double.parseDouble(h.get(
					"actualduration".toUpperCase()).toString()) / 60;
			info.firstDuration = Double.parseDouble(h.get(
					"firstduration".toUpperCase()).toString()) / 60;
			info.previousDuration = Double.parseDouble(h.get(
					"previousduration".toUpperCase()).toString()) / 60;
			info.comparedDuration = Double.parseDouble(h.get(
					"comparedduration".toUpperCase()).toString()) / 60;
			info.comparedstartdate = h.get("comparedstartdate".toUpperCase())
					.toString();
			info.comparedenddate = h.get("comparedenddate".toUpperCase())
					.toString();
			info.comparedworkload = Double.parseDouble(h.get(
					"comparedworkload".toUpperCase()).toString()) / 60;
			info.mspTaskType = Integer.parseInt(h
					.get("msptasktype".toUpperCase()).toString());
			info.milestoneOrTask = Integer.parseInt(h.get(
					"milestoneortask".toUpperCase()).toString());
			info.constraintType = Integer
					.parseInt(h.get("constrainttype".toUpperCase())
							.toString());
			info.constraintDate = h.get("constraintdate".toUpperCase())
					.toString();
			info.estimated = Integer.parseInt(h.get(
					"estimated".toUpperCase()).toString());
			info.setScheduleIndicator(Integer.parseInt(h.get(
					"scheduleIndicator".toUpperCase()).toString()));
			result.add(info);

		}
	} catch (Exception ex) {
		log.error(ex.getMessage());
		throw new Exception(ex.getMessage());
	}
	return result;
	}






	/**
	 * 取得项目中所有任务的父任务ID
	 * @param dbm : 数据库连接
	 * @param projectid : 项目ID
	 */
	public HashMap getTaskParentID(DBManager dbm,long projectid) throws
	Exception {
		HashMap result = new HashMap();
	StringBuffer sql = new StringBuffer();

	// Key and value are both the parent ID, so the map works as a set. Only live tasks count, so
	// a task whose children were all deleted is no parent. 0 appears whenever a top-level task exists.
	sql.append("SELECT DISTINCT parenttaskid ");
	sql.append("FROM tk_baseinfo ");
	sql.append("WHERE projectid=");
	sql.append(projectid);
	sql.append(" and delflag=0");

	try {
		Vector resultVec = dbm.executeQueryVector3(sql.toString());
		Iterator i = resultVec.iterator();
		while (i.hasNext()) {
			Hashtable h = (Hashtable) i.next();
			result.put(h.get("parenttaskid".toUpperCase()).toString(), h.get("parenttaskid".toUpperCase()).toString());
		}
	} catch (Exception ex) {
		log.error(ex.getMessage());
		throw new Exception(ex.getMessage());
	}
	return result;
	}
	
	
	
	
	
	
	/**
	 * Working days from the baseline end to the end, minus one; an end before the baseline
	 * counts from the end to the baseline and is negative, as the calendar count runs forward only.
	 */
	private long shiftDays(Tools t, DBManager dbm, Date base, Date end, long projectid) {
		// For example, if the calendar count between base and end is 3, the result is 2. With the
		// dates reversed the count is also 3 and the result is 1 - 3 = -2.
		if (end.before(base)) return 1 - t.getWorkDaysFromCalendar(dbm, end, base, projectid);
		return t.getWorkDaysFromCalendar(dbm, base, end, projectid) - 1;
	}
	/**
	 * 取得一个任务概要信息
	 * @param dbm
	 * @param taskid : 任务ID
	 * @param projectid : 项目ID
	 * @return ResqTaskInfoVO
	 */
	public ResqTaskInfoVO getResTaskSummary(DBManager dbm, int taskid,String projectid) throws Exception {
		ResqTaskInfoVO info = new ResqTaskInfoVO();
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		StringBuffer sql = new StringBuffer();
		// Reads the task row together with the responsible person's name, the schedule indicator
		// (any row of type 1 or 3, -1 when none) and the project's effort mode.
		sql.append("SELECT c.*,NVL((select username from org_userinfo b ")
		.append("where c.inchargepersonid=b.userid),'') username,")
		.append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=c.taskID and (psi.type=1 or psi.type=3)),-1) as scheduleIndicator ")
		.append(",(select effortmode from pj_baseinfo where projectid=c.projectid) effortmode")
		.append(" from tk_baseinfo c where delflag=0 and c.taskid=" + taskid+" and c.projectID="+Long.parseLong(projectid));

		try {
			ParameterManager parameterManager = ParameterManager.getInstance();
			DictionaryPara dictionaryPara = (DictionaryPara)parameterManager.getPara("DictionaryPara");
			String  strworkhrs ="0";
			java.util.List dateList = ((SystemPara)parameterManager.getPara("SystemPara")).getAllValue();
			// Hours per day come from the last SystemPara entry, as in insertTask; "0" stays when
			// nothing is configured.
			for(int i=0; i<dateList.size();i++){
				SystemInfo sysPara = (SystemInfo)dateList.get(i);
						if (sysPara.hoursofday==null || sysPara.hoursofday.equals("")){
							strworkhrs="0";
						}else{
							strworkhrs=sysPara.hoursofday;								
						}
			}
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			if (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				info.linkucmstat = Integer.parseInt(ht.get("LINKUCMSTAT".toUpperCase()).toString());
				info.setTaskID(Integer.parseInt(ht.get("taskID".toUpperCase()).toString()));
				info.setProjectID(Integer.parseInt(ht.get("projectid".toUpperCase()).toString()));
				info.setTaskName(ht.get("taskname".toUpperCase())
						.toString());
				info.setTaskCode(ht.get("wbscode".toUpperCase()).toString());
				String metatype =ht.get("metatype".toUpperCase()).toString();
				info.setTasktype(metatype==null||metatype.equals("")?0:Integer.parseInt(metatype));
				info.setPercent(Double.parseDouble(ht.get("completepercent".toUpperCase()).toString()));
				info.setEffortMode(Integer.parseInt(ht.get("effortmode".toUpperCase()).toString()));
				// The completion bar XML is built from the fraction just read, so 0.456 becomes a
				// bar at 45.6 percent.
				info.setPercentXML(this.taskXML(info.getPercent()));
				info.tasktypeName = Integer.parseInt(ht.get("tasktype".toUpperCase()).toString());
				info.setWorkloadtime(Double.parseDouble(ht.get("planWorkload".toUpperCase()).toString())/60);
				// planDuration minutes are turned into whole days by dividing by hours per day and
				// by 60, then truncating. For example, 2400 minutes at 8 hours give 5, and 2500
				// also give 5.
				info.setWorkload((int)(Double.parseDouble(ht.get("planDuration".toUpperCase()).toString())/Double.parseDouble(strworkhrs)/60));
				info.setSchedule(Integer.parseInt(ht.get("scheduleIndicator".toUpperCase()).toString()));
				if(ht.get("description".toUpperCase())!=null){
					String str = ht.get("description".toUpperCase()) .toString();
					String temp="";
					// Descriptions longer than 40 characters are split into 40-character pieces
					// joined by "&#13;". For example, 90 characters give pieces of 40, 40 and 10.
					if(str.length()>40){
						for(int j=0;j<str.length()/40.0;j++){
							if(j*40+40>=str.length()){
								temp = temp + str.substring(j*40, str.length());
							}else{
								temp = temp + str.substring(j*40, j*40+40)+"&#13;";
							}
						}
						info.setTaskremark(temp);
					}else
						info.setTaskremark(str);
				}
						
				if (ht.get("inchargepersonid".toUpperCase()).toString().equals("")) {
					info.setAssignmentid(0);
				} else {
					info.setAssignmentid(Integer.parseInt(ht.get(
							"inchargepersonid".toUpperCase()).toString()));
				}
				info.setAssignmentName(ht.get("username".toUpperCase()).toString());
				if (ht.get("completepercent".toUpperCase()).toString().equals(
				"")) {
					info.setPercent(0.0);
				} else
					info.setPercent(Double.parseDouble(ht.get(
							"completepercent".toUpperCase()).toString()));
				//计算为提前或延后天数
				String baseenddate = ht.get("baseenddate".toUpperCase()).toString();
				// An empty planned start or end is replaced by today's date, so the shift below
				// always has a planned end to fall back on.
				String date = ht.get("planstartdate".toUpperCase()).toString();
				String strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanStartDate(strDate);
				else
					   info.setPlanStartDate(sdf.format(new Date()));
				date = ht.get("planenddate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				if (strDate != "")
					info.setPlanEndDate(strDate);
				else
				   info.setPlanEndDate(sdf.format(new Date()));
				
				String enddate = ht.get("actualenddate".toUpperCase()).toString();
				String fordays="";
				// The shift is measured against the baseline end, using the actual end if set and
				// the planned end otherwise. It is the project calendar's working days between the
				// two, minus one (shiftDays). Above zero it reads as delayed; zero or below reads as ahead.
				// Without a baseline a fixed text is shown.
				if(baseenddate==null || baseenddate.equals("")){
					fordays="无比较基准";
				}else{
					Tools t= new Tools();
					long  iForDays=0;
					if(enddate==null||enddate.equals("")){
						String tempend = info.getPlanEndDate();
						// A bare yyyy-MM-dd date gets a midnight time so it parses. Both dates are
						// then reformatted to date only and reset to midnight, so the time of day
						// does not affect the working-day count.
						if(info.getPlanEndDate().length()==10) tempend=tempend +" 00:00:00";
						iForDays = shiftDays(t,dbm,DateUtil.convertStringToDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(baseenddate))+" 00:00:00"), DateUtil.convertStringToDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(tempend))+" 00:00:00"), Long.parseLong(projectid));
						
						if(iForDays>0)
							fordays="延迟"+iForDays+"天";
						else
							fordays="提前"+(iForDays*-1)+"天";
					}else{		
						if(enddate.length()==10) enddate=enddate +" 00:00:00";
						iForDays = shiftDays(t,dbm,DateUtil.convertStringToDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(baseenddate))+" 00:00:00"), DateUtil.convertStringToDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(enddate))+" 00:00:00"), Long.parseLong(projectid));
						if(iForDays>0)
							fordays="延迟"+iForDays+"天";
						else
							fordays="提前"+(iForDays*-1)+"天";
					}
					
					
				}
				info.setFordays(fordays);

			}
			// These counts are filled in even when no task row was found: assigned users, open
			// processes for the task, files attached to it, and its message thread.
			String sql1 = "select count(userid) from tk_assignment where taskid="+taskid;
			info.setResources(dbm.executeQueryInt(sql1));
			sql = new StringBuffer();
			sql.append("select count(*) from object_process where processstatus != 4 and processstatus != 6 and typeid=");
			sql.append("21");
			sql.append(" and objectid =");
			sql.append(taskid);
			info.setFlows(dbm.executeQueryInt(sql.toString()));
			FileManageDAO fmDAO = new FileManageDAO();
			// The first "_"-separated part of the project type text is used as the info object id
			// when counting the task's files.
			String projectType = fmDAO.getProjectType(dbm, projectid, String.valueOf(11),String.valueOf(1));
			String messageID = projectType.split("_")[0].toString();
			info.setFiles(dbm.executeQueryInt("select count(*) from pj_fileinfo where relateobjecttype=1 and infoobjectid="+messageID+" and busiobjectid="+Long.parseLong(projectid)+" and detailobjectid="+taskid));
			
			// Task messages are kept under object type 80, the same type updateTaskDate writes,
			// and are formatted exactly as in getMessage.
			String sqlmessage="select opdate,opuser,(select username from org_userinfo where userid=cross_msg.opuser) opname,remark"
			+" from cross_msg where objtypeid="+80+" and instanceid=" + taskid + " order by opdate";
			resultVec = dbm.executeQueryVector3(sqlmessage.toString());
			Iterator j = resultVec.iterator();
			String message="";
			while (j.hasNext()) {
				Hashtable ht = (Hashtable) j.next();
				message = message+"用户: "+ht.get("opname".toUpperCase()).toString()+"  "+ht.get("opdate".toUpperCase()).toString()+"\n";
				message = message+"---------------------------------------------------------\n";
				message = message+ht.get("remark".toUpperCase()).toString()+"\n";
			}
			info.setMessage(message);
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return info;
	}
	
	/**
	 * 任务日期更新
	 *
	 * @param dbm
	 *            数据库连接
	 * @param info 任务日期信息
	 */
	public void updateTaskDate(DBManager dbm, ResqTaskDateVO info)
	throws Exception {
		StringBuffer sql = new StringBuffer();
		try {
			ArrayList list = new ArrayList();
			// Every update is recorded in tk_upthis before the task itself changes. An empty
			// actual date is appended as the SQL word null, because StringBuffer.append writes
			// "null" for a null String.
			sql.append("insert into tk_upthis(taskid,opuser,opdate,completepercent,remainwork,planenddate")
			.append(",actualstartdate,actualenddate")
			.append(") values(")
			.append(info.getTaskID())
			.append(",").append(info.getModifyPerson())
			.append(",").append(DateUtil.convertDate(info.getModifyDate()))
			.append(",").append(info.getPercent())
			.append(",").append(info.getWorkload())
			.append(",").append(DateUtil.convertDate(info.getPlanenddate()))
			.append(",").append(info.getActualstartdate().equals("")?null:DateUtil.convertDate(info.getActualstartdate()))
			.append(",").append(info.getActualenddate().equals("")?null:DateUtil.convertDate(info.getActualenddate()))
			 
			.append(")");
			list.add(sql.toString());
			
			//计算tk_baseinfo的planduration 

			
           Tools t= new Tools();
           long  iForDays=0;
           // For the duration, an empty actual start falls back to the task's stored planned
           // start, and an empty actual end falls back to the new planned end. Date-only values
           // get a midnight time so they parse.
           String actualstartDate= info.getActualstartdate().equals("")?dbm.executeQueryString("select planstartdate from tk_baseinfo where taskid="+info.getTaskID()):info.getActualstartdate();
           String actualendDate= info.getActualenddate().equals("")?info.getPlanenddate():info.getActualenddate();
           if(actualstartDate.length()<=10)actualstartDate=actualstartDate +" 00:00:00";
           if(actualendDate.length()<=10)actualendDate=actualendDate +" 00:00:00";
           
           // Working days between the effective start and end on the project calendar. The
           // planduration update below uses this only when an actual start was given.
           iForDays = t.getWorkDaysFromCalendar(dbm,DateUtil.convertStringToDate(actualstartDate), DateUtil.convertStringToDate(actualendDate), info.getProjectID());
			
			//更新各项工时信息
			sql = new StringBuffer();
			sql.append("update tk_baseinfo set ")
			.append("planenddate=").append(DateUtil.convertDate(info.getPlanenddate()))
			;
			if (!info.getActualstartdate().equals(""))
				sql.append(",planstartdate=")
				.append(DateUtil.convertDate(info.getActualstartdate()));
			// planduration is recomputed only when an actual start is given, in minutes at the
			// system's hours per day, so 5 working days of 8 hours give 2400.
			if (!info.getActualstartdate().equals(""))
				sql.append(",planduration=").append(iForDays*new TaskPlanDAO(dbm).getHoursofday()*60);			
			// Completion arrives as a percentage and is stored as a fraction, so 60 becomes 0.6.
			// Actual workload and duration are then set to that fraction of the planned values;
			// for example, a PlanWorkload of 2400 gives 1440.
			sql.append(",actualstartdate=").append(info.getActualstartdate().equals("")?null:DateUtil.convertDate(info.getActualstartdate()))
                    .append(",actualenddate=").append(info.getActualenddate().equals("")?null:DateUtil.convertDate(info.getActualenddate()))
			.append(",completepercent=").append(info.getPercent()/(double)100)
			.append(",remainwork=").append(info.getWorkload())
			.append(",ActualWorkload=PlanWorkload*").append(info.getPercent()/(double)100)
			.append(",ActualDuration=PlanDuration*").append(info.getPercent()/(double)100)
			.append(" where taskid=" + info.getTaskID());
			
			list.add(sql.toString());
			//插入请求消息
			if (!info.getMessage().equals("")) {
				sql = new StringBuffer();
				sql.append("insert into cross_msg(objtypeid,instanceid,opuser,opdate,remark)")
				.append("values(")
				.append(80)
				.append(",").append(info.getTaskID())
				.append(",").append(info.getModifyPerson())
				.append(",").append(DateUtil.convertDate(info.getModifyDate()))
				.append(",").append("'")
				.append(escapeSql(info.getMessage())).append("'")
				.append(")");
				list.add(sql.toString());
				String receivers="";
				// Here the receivers come from getHislist, joined with commas for the internal
				// mail and sent one e-mail each below.
				for (int i = 0; i < info.getHislist().size(); i++)
				{
					if(receivers.equals(""))
						receivers = info.getHislist().get(i).toString();
					else
						receivers = receivers+","+info.getHislist().get(i).toString();
				}
				MailVO mailVO = new MailVO();
				mailVO.setMailID(0);
				mailVO.setReceiver(receivers);
				mailVO.setTitle("任务请求互动消息");
				mailVO.setMessage(info.getMessage());
				mailVO.setCopy("");
				mailVO.setOpt("0");
				MailDAO mailDAO = new MailDAO();
				mailDAO.addMail(dbm, mailVO, String.valueOf(info.getModifyPerson()));
				
			}
			//发送EMAIL
			if(info.getSend() == 1)
			{
				List tos=new ArrayList();
				for (int i = 0; i < info.getHislist().size(); i++)
				{
					MailInfo mailinfo = new MailInfo();
					mailinfo.setTitle("任务请求互动消息");
					String message = "";
					String systemURL= "";
					try{
				    	systemURL = Environment.getInstance().getParameter("system.url").getValue();
						message = "<a href=\"" + systemURL + "\">" + systemURL + "</a>";
				    }catch(Exception ex){
						log.error("获取system.url错误:"+ex.getMessage());
					}				
		            StringBuffer content = new StringBuffer();
		            content.append("任务请求互动消息通知,请不要回复此消息!<br>\t\n\t\n");
		            content.append("点击查看详情:   " + message + "   <br>\t\n\t\n  ");
		            content.append("-----------------------------------------------------------<br>\t\n");
		            content.append(info.getMessage() + "   <br>\t\n\t\n  ");
					mailinfo.setContent(content.toString());
					mailinfo.setTo(info.getHislist().get(i).toString());
					tos.add(mailinfo);							
				}
				MailHandler mailHandler = MailHandler.createMailHandler();
				if(tos.size()>0)mailHandler.sendMail(dbm, tos);
			}
			// The history insert, task update and message insert run together last, after the mail
			// steps.
			dbm.executeBatch(list);
		} catch (Exception ex) {
			dbm.rollback();
			log.info("Erroe occur while insertResTask:sql String is:" + sql.toString()
			+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 取得一个任务的最新上下文信息
	 *
	 * @param dbm
	 *            数据库连接
	 * @param taskid
	 *            任务ID
	 * @param userID
	 *            用户ID，这个参数保留暂不使用
	 * @return ResqTaskDateVO 存储任务信息
	 */
	public ResqTaskDateVO getResTaskDate(DBManager dbm, int taskid, int userID)
	throws Exception {
		ResqTaskDateVO info = new ResqTaskDateVO();
		StringBuffer sql = new StringBuffer();
		ArrayList hislist = new ArrayList();
		sql
				.append("SELECT taskID,projectID,planenddate,actualstartdate,actualenddate,completepercent,remainwork ")
				.append(",(select tracktype from pj_baseinfo where projectid=tk_baseinfo.projectid) tracktype")
				.append(",(select checkoutflag from pj_baseinfo where projectid=tk_baseinfo.projectid) checkoutflag")
				.append(",(select CHECKOUTUSERID from pj_baseinfo where projectid=tk_baseinfo.projectid) CHECKOUTUSERID")
				.append(" from tk_baseinfo where delflag=0 and taskid=" + taskid);

		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			if (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				info.setTaskID(Integer.parseInt(ht.get("taskID".toUpperCase()).toString()));
				info.setProjectID(Integer.parseInt(ht.get("projectid".toUpperCase()).toString()));
				// The stored fraction is turned back into a percentage, 0.6 into 60, matching the
				// division by 100 in updateTaskDate.
				info.setPercent(Double.parseDouble(ht.get("completepercent".toUpperCase()).toString())*100);
				info.setWorkload(Double.parseDouble(ht.get("remainwork".toUpperCase()).toString()));
				info.setTracktype(Integer.parseInt(ht.get("tracktype".toUpperCase()).toString()));
				// The checkout flag is inverted for the caller. An empty, null or "0" project
				// checkoutflag gives 1, and any other value gives 0. insertTask refuses conversion
				// in that second case.
				if (ht.get("CHECKOUTFLAG")==null || ht.get("CHECKOUTFLAG").equals(""))
					info.setCheckoutflag(1);
				else
					if (ht.get("CHECKOUTFLAG").equals("0"))
						info.setCheckoutflag(1);
					else
						info.setCheckoutflag(0);
				String temp = ht.get("planenddate".toUpperCase()).toString();
				String strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
				if (strDate != "")
					info.setPlanenddate(strDate);
				temp = ht.get("actualstartdate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
				if (strDate != "")
					info.setActualstartdate(strDate);
				temp = ht.get("actualenddate".toUpperCase()).toString();
				strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
				if (strDate != "")
					info.setActualenddate(strDate);
			}
			//取得任务更新历史

			String sqlhis = "select tk_upthis.*,(select username from org_userinfo where userid=tk_upthis.opuser) username from tk_upthis where taskid="+taskid+" order by opdate desc";
			// Update history is listed newest first. The operation date is passed through as
			// stored, while the other dates are reformatted to yyyy-MM-dd.
			resultVec = dbm.executeQueryVector3(sqlhis.toString());
			Iterator j = resultVec.iterator();

			while (j.hasNext()) {
				ResqTaskDateVO taskinfo = new ResqTaskDateVO();
				Hashtable ht = (Hashtable) j.next();
				taskinfo.setPercent(Double.parseDouble(ht.get("completepercent".toUpperCase()).toString()));
				taskinfo.setWorkload(Double.parseDouble(ht.get("remainwork".toUpperCase()).toString()));
				taskinfo.setModifyPersonName(ht.get("username".toUpperCase()).toString());
					String temp = ht.get("planenddate".toUpperCase()).toString();
					String strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
					if (strDate != "")
						taskinfo.setPlanenddate(strDate);
					temp = ht.get("opdate".toUpperCase()).toString();
					if (temp != "")
						taskinfo.setModifyDate(temp);
					temp = ht.get("actualstartdate".toUpperCase()).toString();
					strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
					if (strDate != "")
						taskinfo.setActualstartdate(strDate);
					temp = ht.get("actualenddate".toUpperCase()).toString();
					strDate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(temp));
					if (strDate != "")
						taskinfo.setActualenddate(strDate);
		 			hislist.add(taskinfo);
			}
			info.setHislist(hislist);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return info;
	}
	
	/**
	 *生成转化XML
	 * @param percent 完成百分比
	 * @return XML
	 */
	public String taskXML(double percent)throws Exception{
		// The fraction is scaled to a percentage and formatted with NumberUtils. The bar is then
		// split at that value, light blue from 0 up to it and light gray from it to 100; 0.456
		// gives a split at about 45.6.
		percent = percent*100;
		String percentStr = NumberUtils.getFractionTow(String.valueOf(percent) ,2,2); 
		StringBuffer XML = new StringBuffer();
		XML.append("<ColorBand leftmargin=\"0\" curVal=\""+percentStr+"\" curTxt=\""+percentStr+"%\" showLine=\"False\" showVal=\"False\">");
		XML.append("<Bands>");
		XML.append("<Band Color=\"LightBlue\" minVal=\"0\" maxVal=\""+percentStr+"\" />");
		XML.append("<Band Color=\"LightGray\" minVal=\""+percentStr+"\" maxVal=\"100\" />");
		XML.append("</Bands>");
		XML.append("</ColorBand>");
		return XML.toString();
	}
	/**
	 * 取得任务预测表中的信息
	 * @param dbm
	 * @param taskid
	 * @param projectid
	 * @return TaskForcastVO
	 * @throws Exception
	 */
	public TaskForcastVO getTaskForcast(DBManager dbm,String taskid,String projectid) throws Exception {
		TaskForcastVO info = new TaskForcastVO();
		StringBuffer sql = new StringBuffer();
		// Reads the forecast row for the task within the project. If there is none, the returned
		// object keeps its default field values.
		sql.append("SELECT * from tk_forcast ")
		.append("where taskid=" + Long.parseLong(taskid)+" and projectID="+Long.parseLong(projectid));
		try {
			Vector resultVec = dbm.executeQueryVector3(sql.toString());
			Iterator i = resultVec.iterator();
			if (i.hasNext()) {
				Hashtable ht = (Hashtable) i.next();
				info.completepercent = Double.parseDouble(ht.get("completepercent".toUpperCase()).toString());
				info.remainwork = Double.parseDouble(ht.get("remainwork".toUpperCase()).toString());
				info.worktime = Double.parseDouble(ht.get("worktime".toUpperCase()).toString());
				info.startdate = ht.get("startdate".toUpperCase()).toString();
				info.finishdate = ht.get("finishdate".toUpperCase()).toString();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
		return info;
	}
	
	
}
