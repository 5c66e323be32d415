/*
 * Runs approval workflows attached to four kinds of object, chosen by typeid: 1 uses pj_change, 2
 * pj_maintain, 21 tk_baseinfo and 119 publish_baseinfo. Most write methods first read current
 * state through the shared DBManager. They then queue SQL strings for object_process,
 * object_approvalinfo, object_processaudit, attachments, SystemMsgManager messages and
 * FormInterface form data, and run the list in one executeBatch call. When a process completes, or
 * a template needs no approval, the object's status column is switched to the state configured for
 * its process type. The read methods return value objects describing templates, steps and history.
 */
package com.galnevia.process.system.workflow.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.flow.FormInterface;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.workflow.vo.ObjectProcessVO;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.AuditFormVO;
import com.galnevia.process.wbs.project.vo.ChangeFormVO;
import com.galnevia.process.wbs.project.vo.FinanceCloseFormVO;
import com.galnevia.process.wbs.project.vo.ManageCloseFormVO;
import com.galnevia.process.wbs.project.vo.OperInfoVO;
import com.galnevia.process.wbs.project.vo.ProcessInfoTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;
import com.galnevia.process.wbs.project.vo.ProjectStatusVO;
import com.galnevia.process.wbs.project.vo.ProposalFormVO;
import com.galnevia.process.wbs.task.WBSCtlMgr;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 管理流程管理服务
 */
public class WorkFlowManageDAO
{
    /**
     * Logger named after this class. Most built SQL strings are passed to debug before they are
     * run or queued. Caught SQLExceptions are written to fatal, with the stack trace printed, and
     * then rethrown unchanged.
     */
    private ILogger log = LoggerManager.getInstance().create(WorkFlowManageDAO.class.getName());
    /**
     * The connection wrapper behind every read and batch that does not take its own DBManager. It
     * is set once by the constructor. Methods that take a DBManager argument run their queries on
     * that argument instead, so both must reach the same database for their results to agree.
     */
    private DBManager dbm;


    /**
     * Keeps the caller's DBManager as the only per-instance state. The logger is built by the
     * field initializer, so the object is ready for any method once this returns.
     */
    public WorkFlowManageDAO(DBManager d)
    {
        dbm = d;
    }

    /**
     * 获取项目对应的所有状态切换专用流程
     * @param projectid
     * @return projectstatusvo 项目对应的所有状态切换专用流程
     */
    public ProjectStatusVO getProjectStatus(long projectid) throws Exception
    {
        // Runs two queries. The first joins pj_baseinfo to cfg_DictionaryPara and
        // cfg_projectstatus and reads the project's type name, its current status code and name,
        // and its status set id. The second lists every status in that set, and each one is added
        // to the same VO.
        ProjectStatusVO projectstatusvo = new ProjectStatusVO();
        // Stays -1 when the project is missing or has delflag 1. In that case the second query
        // runs with projectsetid = -1.
        int projectSetid = -1;

        StringBuffer sql = new StringBuffer();
        sql.append("select B.paraname, A.currentstatus, C.statusname, A.projectstatusid");
        sql.append(" from pj_baseinfo  A, cfg_DictionaryPara  B, cfg_projectstatus  C");
        sql.append(" where A.projectid = " + projectid);
        sql.append(" and B.paraid = A.projectstatusid");
        sql.append(" and C.projectstatusid = A.currentstatus");
        sql.append(" and A.delflag <> 1");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            // Only the first matching row is used. When none match, the VO keeps its defaults,
            // including projectid.
            if(rs.next())
            {
                projectstatusvo.projectid = projectid;
                projectstatusvo.projecttype = rs.getString(1);
                projectstatusvo.statcode = rs.getInt(2);
                projectstatusvo.projectstatus = rs.getString(3);
                // Column 4 is pj_baseinfo.projectstatusid, the same value the join matches to the
                // dictionary paraid. It becomes the status set id filtered on below.
                projectSetid = rs.getInt(4);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        StringBuffer sql2 = new StringBuffer();
        sql2.append("select projectstatusid, statusname, description");
        sql2.append(" from cfg_projectstatus");
        sql2.append(" where projectsetid = " + projectSetid);
        log.debug(sql2);

        rs = null;
        try
        {
            rs = dbm.read(sql2.toString());
            while(rs.next())
            {
                // Each status of the set becomes one item holding its id, name and description.
                // The query has no order by, so the items follow the order the database returns
                // them.
                projectstatusvo.addStatItem(rs.getInt(1), rs.getString(2), rs.getString(3));
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return projectstatusvo;
    }

    /**
     * 项目状态切换取消--状态切换的默认值判断
     * @param projectid
     * @return bCanStartChange
     */
    public boolean cancelProjectStat(int userId,long projectid) throws Exception
    {
        // Resets the project's forecaststatus to 0 and stamps modifydate and modifyperson, limited
        // to rows with delflag other than 1. The flag is never changed, so any call that returns
        // gives true, and a failing update throws instead.
        boolean bCanStartChange = true;
        java.util.Date today = Calendar.getInstance().getTime();
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_baseinfo set ");
        sql.append(" forecaststatus = 0");
        // The current time becomes text through DateUtil2.toString and then a SQL date expression
        // through DateUtil.convertDate. Most modifydate and optdate values in this class are built
        // the same way.
        sql.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(today, true))+"");
        sql.append(" , modifyperson = "+userId);
        sql.append(" where projectid = " + projectid);
        sql.append(" and delflag <> 1 ");
        log.debug(sql);
        try
        {
            dbm.update(sql.toString());
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return bCanStartChange;
    }

    /**
     * 项目状态切换完成过程
     * @param processType
     * @param userid
     * @param objectId
     * @param typeid
     * @return 状态切换sql
     */
    private List finishProjectStat(int processType, int userid, long objectId, long typeid) throws Exception
    {
        // Works out the target status for a finished process and returns the SQL that applies it
        // without running it; forceapprovalProcess adds the list to its batch. The target comes
        // from the process type's cfg_procconvert row whose TYPENAME matches the object kind. For
        // typeid 1, 2 and 119 its objectname is turned into a statid from workprocess_stat under
        // objectid 11, 12 or 119. For typeid 21 the objectname itself is read.
        List objectStatusList = new ArrayList();
        java.util.Date today = Calendar.getInstance().getTime();
        //获取对象的新状态
        StringBuffer sql = new StringBuffer();
        if(typeid==1)
        {
        	  sql.append("SELECT distinct cfg_status.statid ").
              append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,workprocess_stat cfg_status ").
              append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.statname ").
              append(" and cfg_proc.TYPENAME='变更状态切换'").
              append(" and cfg.type='"+processType+"'").
              append(" and cfg_status.objectid=11");
        }else if(typeid==2)
        {
        	  sql.append("SELECT distinct cfg_status.statid ").
              append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,workprocess_stat cfg_status ").
              append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.statname ").
              append(" and cfg_proc.TYPENAME='维护状态切换'").
              append(" and cfg.type='"+processType+"'").
              append(" and cfg_status.objectid=12");
        }else if(typeid==21)
        {
        	  // For WBS elements the target is read as a status name, not an id. It is mapped to a
        	  // numeric control state further down.
        	  sql.append("SELECT distinct cfg_proc.objectname ").
              append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc ").
              append(" WHERE (cfg.TYPE = cfg_proc.TYPE) ").
              append(" and cfg_proc.TYPENAME='WBS元素管控状态切换'").
              append(" and cfg.type='"+processType+"'");
        }else if(typeid==119)
        {
          sql.append("SELECT distinct cfg_status.statid ").
          append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,workprocess_stat cfg_status ").
          append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.statname ").
          append(" and cfg_proc.TYPENAME='发布状态切换'").
          append(" and cfg.type='"+processType+"'").
          append(" and cfg_status.objectid=119");
        }

        // Holds a statid as text for typeid 1, 2 and 119, or a status name for typeid 21. Each
        // branch below builds statements only when it is not null.
        String statCode="";
          try
          {
              statCode = dbm.executeQueryString(sql.toString());
          }
          catch(Exception e)
          {
              throw e;
          }

          //更新对象状态
          StringBuffer sql2 = new StringBuffer();
          if(typeid==1)
          {
        	  if(statCode!=null){
        	  sql2.append("update pj_change set "); 
        	  sql2.append(" changestatus = " + statCode);
        	  sql2.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(today, true))+"");
        	  sql2.append(" , modifyperson = "+userid);
        	  sql2.append(" where changeid = " + objectId);  
        	  sql2.append(" and delflag <> 1 ");
        	  }
          }else if(typeid==2)
          {
        	  if(statCode!=null){
        	  sql2.append("update pj_maintain set status="+statCode);
        	  sql2.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(today, true))+"");
        	  sql2.append(" , modifyperson = "+userid);
        	  sql2.append(" where maintainid = "+objectId);
        	  }
          }else if(typeid==21)
          {
        	  if(statCode!=null){
	        	  // Maps the name to a control state: 未开启 gives 1, 开启 gives 0, 关闭 gives 2. Any
	        	  // other name leaves 0.
	        	  int ctlStat = 0;	
	        	  if(statCode.equals("未开启"))
	        	  {
	        		  ctlStat = 1;
	        	  }
	        	  else if(statCode.equals("开启"))
	        	  {
	        		  ctlStat = 0;
	        	  }
	        	  else if(statCode.equals("关闭"))
	        	  {
	        		  ctlStat = 2;
	        	  }
	         	   WBSCtlMgr lWBSCtlMgr = new WBSCtlMgr();
	         	   // This lookup runs at once, outside the caller's batch, and only matches tasks
	         	   // with delflag 0. chgStat then returns the statements for the control-state
	         	   // change, and they are appended to the returned list.
	         	   long projectId = dbm.executeQueryLong("select projectid from tk_baseinfo where delflag=0 and taskid="+objectId);
	         	   objectStatusList.addAll(lWBSCtlMgr.chgStat(dbm, projectId, (int)objectId, ctlStat));  		
        	  }
          }
          else if(typeid==119)
          {
        	  if(statCode!=null){
        		  // For publish objects the statement is added inside this branch. The typeid
        		  // checks after the log line therefore cover only typeid 1 and 2, so no statement
        		  // is added twice.
        		  sql2.append("update publish_baseinfo set stat=" + statCode);
                  sql2.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(today, true))+"");
                  sql2.append(" , modifyperson = "+userid);
                  sql2.append(" where publishid = " + objectId);
                  objectStatusList.add(sql2.toString());
        	  }
          }

          log.debug(sql2);
          if(typeid==1&&statCode!=null)
        	  objectStatusList.add(sql2.toString());
          else if(typeid==2&&statCode!=null)
        	  objectStatusList.add(sql2.toString());

          return objectStatusList;
    }

    /**
     * 获取项目对应的所有流程信息
     * (查询流程相关的各种信息)
     * @param processType
     * @return processvo 项目对应的所有流程信息
     */
    public ObjectProcessVO getProjectProcessList(long objectId,int processType, long typeid) throws Exception
    {
        // Builds the list of templates an object may run. It covers templates defined on the
        // department of the object's project, or of the publish object itself, and on every
        // ancestor department. A positive processType keeps one type. Zero or less builds the VO
        // from the object's stored state and lists all types, grouped by type when processType is
        // negative.
        ObjectProcessVO processvo = null;

        if(processType > 0)
        {
            processvo = new ObjectProcessVO(processType);
        }
        else
        {
            processvo = new ObjectProcessVO(dbm, objectId,typeid);
        }

        if(processvo == null)
        {
            throw new Exception("流程相关的id不正确");
        }


        StringBuffer sql = new StringBuffer();
        sql.append("select A.departmentid, A.departmentname, B.processtemplateid, B.processname, B.type, B.description, B.approvaltype ");
        
        // The FROM list changes with typeid. For typeid 119 the department comes straight from
        // publish_baseinfo, so pj_baseinfo is not joined there.
        if(typeid==1){
        	sql.append(" from dpt_department  A, cfg_process  B, pj_change  C,dpt_department D,pj_baseinfo E");
        }else if(typeid==2){
        	sql.append(" from dpt_department  A, cfg_process  B, pj_maintain  C,dpt_department D,pj_baseinfo E");
        }else if(typeid==21){
        	sql.append(" from dpt_department  A, cfg_process  B, tk_baseinfo  C,dpt_department D,pj_baseinfo E");
        }else if(typeid==119){
        	sql.append(" from dpt_department A, cfg_process  B, publish_baseinfo  C,dpt_department D");
        }
        // Together with the substr test, this keeps department A when its sequencekey is a prefix
        // of D's. For D with key 0102, A with key 01 matches because substr(0102, 1, 2) is 01,
        // while a sibling with key 0103 does not.
        sql.append(" where length(A.sequencekey) <= length(D.sequencekey)");
        sql.append(" and B.delflag <> 1");
        sql.append(" and substr(D.sequencekey, 1, length(A.sequencekey)) = A.sequencekey");
        sql.append(" and B.departmentid = A.departmentid");
        if(processType > 0)
        {
            sql.append(" and B.type = " + processType);
        }

      if(typeid==1){
      	sql.append(" and D.departmentid = E.departmentid");
      	sql.append(" and C.projectid = E.projectid");
        sql.append(" and C.changeid = " + objectId);
      }else if(typeid==2){
       	sql.append(" and D.departmentid = E.departmentid");
       	sql.append(" and C.projectid = E.projectid");
        sql.append(" and C.maintainid = " + objectId);
      }else if(typeid==21){
       	sql.append(" and D.departmentid = E.departmentid");
       	sql.append(" and C.projectid = E.projectid");
        sql.append(" and C.taskid = " + objectId);
      }else if(typeid==119){
      	sql.append(" and D.departmentid = C.departmentid");
        sql.append(" and C.publishid = " + objectId);
      }

        sql.append(" order by ");
        if(processType < 0)
        {
            sql.append(" B.type,");
        }

        // A prefix sorts before its longer keys, so descending order puts the object's own
        // department first and the root last. Within each type, templates of deeper departments
        // therefore come before inherited ones.
        sql.append(" A.sequencekey DESC");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            while(rs.next())
            {
                // addProcess receives, in order, the type, template id, process name, description,
                // department id, department name and approval type, followed by the object id and
                // typeid.
                processvo.addProcess(rs.getInt(5), rs.getInt(3), rs.getString(4), rs.getString(6), rs.getInt(1), rs.getString(2), rs.getInt(7), objectId,typeid);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return processvo;
    }

    /**
     * 在状态切换过程中执行特定流程
     * @param userId
     * @param objectId
     * @param processTemplateId
     * @param typeid
     * @return count 执行了状态切换时为0，否则为流程的审批类型
     */
    public int execProjectProcess(int userId, long objectId, int processTemplateId,long typeid) throws Exception
    {
        // Starts a template for an object. fixworkflow 0 marks a template that needs approval:
        // nothing is written, and its approvaltype is returned so the caller can launch the
        // approval. Any other value, or a template id with no cfg_process row, switches the
        // object's status at once and returns 0.
        boolean bFix = false;
        int count = 0;
        int processType = -1;
        int approvaltype = -1;

        StringBuffer sql = new StringBuffer();
        sql.append("select fixworkflow, type, approvaltype");
        sql.append(" from cfg_process");
        sql.append(" where processtemplateid = " + processTemplateId);
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            if(rs.next())
            {
                bFix = rs.getInt(1) == 0;
                processType = rs.getInt(2);
                approvaltype = rs.getInt(3);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        if(!bFix)
        {
            List sqlList = new ArrayList();
            // A process without approval has no row in object_process, so no process is stamped.
            sqlList.addAll(finishProcess(processType, userId, objectId, 0L, true,typeid));      	

            // The template's process name goes into the message attributes under the 流程 key. The
            // object's own name goes under 流程关联对象 in the branch for its typeid.
            String nameSql="select distinct processname statusname from cfg_process cfg where processtemplateid='"+processTemplateId+"'";
            String objectStatusName= dbm.executeQueryString(nameSql);  	  
            Hashtable objectAttribute = new Hashtable();
        	objectAttribute.put("流程", objectStatusName);
        	List objectList = new ArrayList();
        	if(typeid==1){
        	      long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
        		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select changename from pj_change where changeid="+objectId));
        		  // Here the message code is the template id, and the acting user's id fills the
        		  // recipient position. The returned statements join the same batch.
        		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",processTemplateId,
            		  objectId,pid,0,0,String.valueOf(userId),objectAttribute,11); 
        	}else if(typeid==2){
        		  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
        		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId));
        		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",processTemplateId,
            		  objectId,pid,0,0,String.valueOf(userId),objectAttribute,12);	
        	}else if(typeid==21){
        		  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
        		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId));
        		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",processTemplateId,
            		  objectId,pid,0,0,String.valueOf(userId),objectAttribute,21);	
        	}else if(typeid==119){
      		  // For publish objects the project id slot receives the publishid itself, because
      		  // publish_baseinfo is not asked for a project column here.
      		  long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
      		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
      		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",processTemplateId,
          		  objectId,pid,0,0,String.valueOf(userId),objectAttribute,119);	
        	}
        	sqlList.addAll(objectList);
            
        	if(typeid==1||typeid==2||typeid==119)
        	{
                StringBuffer sql2 = new StringBuffer();
                sql2.append("SELECT distinct cfg_proc.objectname ").
                append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_process cfg_process ").
                append(" WHERE (cfg.TYPE = cfg_proc.TYPE)").
                append(" and cfg_proc.type=cfg_process.type and (cfg_proc.TYPENAME='变更状态切换' or cfg_proc.TYPENAME='维护状态切换' or cfg_proc.TYPENAME='发布状态切换')").
                append(" and cfg_process.processtemplateid='"+processTemplateId+"'");
                
                // The TYPENAME filter accepts all three switch kinds at once. typeid alone then
                // decides which workprocess_stat objectid (11, 12 or 119) turns the name into a
                // statid.
                String newStatName = dbm.executeQueryString(sql2.toString()); //取切换的目标状态名
                // When no target is configured, no status statement is queued. The finish stamp
                // and the message still run in the batch.
                if(newStatName!=null){
                	if(typeid==1)
                		sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=11 and statname='"+escapeSql(newStatName)+"'"),typeid));
                	else if(typeid==2)
                		sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=12 and statname='"+escapeSql(newStatName)+"'"),typeid));
                	else
                		sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=119 and statname='"+escapeSql(newStatName)+"'"),typeid));
                }
        	}else if(typeid==21)
        	{

                StringBuffer sql2 = new StringBuffer();
                sql2.append("SELECT distinct cfg_proc.objectname ").
                append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_process cfg_process ").
                append(" WHERE (cfg.TYPE = cfg_proc.TYPE)").
                append(" and cfg_proc.type=cfg_process.type and cfg_proc.TYPENAME='WBS元素管控状态切换'").
                append(" and cfg_process.processtemplateid='"+processTemplateId+"'");
                
                String objectStatusName2 = dbm.executeQueryString(sql2.toString());
                if(objectStatusName2!=null)
                {
                	int ctlStat = 0;
                	if(objectStatusName2.equals("未开启"))
                	{
                		ctlStat = 1;
                	}
                	else if(objectStatusName2.equals("开启"))
                	{
                		ctlStat = 0;
                	}
                	else if(objectStatusName2.equals("关闭"))
                	{
                		ctlStat = 2;
                	}
                	// For WBS elements the mapped control state is passed straight on.
                	// finishPhaseWorkflow hands it to WBSCtlMgr.chgStat instead of writing a
                	// status column.
                	sqlList.addAll(finishPhaseWorkflow(objectId,ctlStat,typeid));
            	
                }
        		
        	}

        	// finishProcess always contributes one statement, so on this path the batch always
        	// runs.
        	if(sqlList.size() > 0)
        	{
        		try
        		{
        			dbm.executeBatch(sqlList);
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        			log.fatal(e.getMessage());
        			throw e;
        		}
        	}
        }
        else
        {
            // Nothing is written on this path. The caller learns the template's approval type from
            // the return value.
            count = approvaltype;
        }

        return count;
    }

    /**
     * 根据流程类型，完成流程执行的方法
     * @return 状态切换sql
     */
    private List finishProcess(int type, int userid, long objectId, long processtemplateid, boolean bInit,long typeid) throws Exception
    {
        // Returns one statement that stamps finishdate with the database sysdate on the
        // object_process row whose processid equals the processtemplateid argument.
        // forceapprovalProcess passes the running process id in that position. The statement is
        // queued by the caller, not run here.
        List objectStatusList = new ArrayList();

        StringBuffer sql2 = new StringBuffer();
        sql2.append("update object_process set finishdate=sysdate where processid='"+processtemplateid+"'");
        objectStatusList.add(sql2.toString());

        return objectStatusList;
    }

    /**
     * 获取流程对应的审批流程信息
     * @param processTemplateId
     * @return approvalArray 流程对应的审批流程信息
     */
    public ArrayList getApprovalProcessList(long objectId,int processTemplateId) throws Exception
    {
        // Lists a template's configured steps from cfg_approval in sequence order, leaving out
        // rows with delflag 1. Each step carries the configured approver's username and
        // description, which fall back to empty text when org_userinfo has no such user.
        ArrayList approvalArray = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("select A.approvaltemplateid, A.sequencenumber, A.remark, A.userid, A.stepname, NVL((select username from org_userinfo where userid = A.userid), ''), C.fixperson, NVL((select description from org_userinfo where userid = A.userid), ''),A.userID");
        sql.append(" from cfg_approval  A, cfg_process  C");
        sql.append(" where A.processtemplateid = " + processTemplateId);
        sql.append(" and A.delflag <> 1");
        sql.append(" and C.processtemplateid = A.processtemplateid");
        sql.append(" order by ");
        sql.append(" A.sequencenumber");
        log.debug(sql);
        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            ApprovalInfoVO approvalvo = null;
            //根据查询结果创建审批流程vo
            while(rs.next())
            {
                approvalvo = new ApprovalInfoVO();
                approvalvo.approvalid = rs.getInt(1);
                approvalvo.sequencenumber = rs.getInt(2);
                approvalvo.remark = rs.getString(3);
                approvalvo.approvaluserid = rs.getInt(4);
                approvalvo.stepname = rs.getString(5);
                approvalvo.approvalusername = rs.getString(6);
                // fixperson comes from column 9, the step's configured userID. Any nonzero id
                // marks the approver as fixed: 17 gives true and 0 gives false.
                if(rs.getInt(9)!=0){
                	  approvalvo.fixperson=true;
                }else
                	approvalvo.fixperson = false;
                approvalvo.approvaluserdescription = rs.getString(8);
                approvalArray.add(approvalvo);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return approvalArray;
    }

    /**
     * 获取项目级已执行流程对应的审批流程信息(过程审批信息)
     * objectID真正的含义是当前对象的ID
     * @param processid
     * @return approvalArray 流程对应的审批流程信息
     */
    public ArrayList getProjectApprovalProcessList(long objectId, long processid,long typeid)
    throws Exception
    {
        // Lists the steps of a process already launched for the object, after the status guard
        // below allows a re-launch. The step number and approver come from object_approvalinfo.
        // The remark and fixed flag come from the template step with the same sequence number.
        ArrayList approvalArray = new ArrayList();

    	// This is the re-launch guard. The process type's preconditionb must list the object's
    	// current status as one of its ids, for example preconditionb 2,3 with status 3 passes and status 4
    	// throws; an object type whose status is not read here (empty) passes. Both values must be present.
    	String sql1 = "select preconditionb from cfg_processtype cpt,cfg_process cpc,object_process pjp where pjp.processid='"+processid+"' and pjp.processtemplateid=cpc.processtemplateid and cpc.type=cpt.type";
    	String preConditionB =dbm.executeQueryString(sql1);
    	String objectStatusValue="";
    	if(typeid==1){
    		objectStatusValue = dbm.executeQueryString("select changestatus from pj_change where changeid='"+objectId+"'");
    	}else if(typeid==2){
    		objectStatusValue = dbm.executeQueryString("select status from pj_maintain where maintainid='"+objectId+"'");
    	}else if(typeid==21){
    		objectStatusValue = dbm.executeQueryString("select ctlstat from tk_baseinfo where taskid='"+objectId+"'");
    	}else if(typeid==119){
    		objectStatusValue = dbm.executeQueryString("select stat from publish_baseinfo where publishid='"+objectId+"'");
    	}
    	
    	// preConditionB is split on both commas and semicolons, and the status must equal one
    	// piece exactly. With 2;3, status 3 passes, but a piece written with a leading space would
    	// not match 3.
    	if(objectStatusValue.length()>0&&!java.util.Arrays.asList(preConditionB.split("[;,]")).contains(objectStatusValue)){
    		throw new Exception("状态已经发生了改变，该流程不允许重新发起");
    	}
        StringBuffer sql = new StringBuffer();
        sql.append("select A.approvaltemplateid, D.sequencenumber, A.remark, D.approvaluserid, D.stepname, NVL((select username from org_userinfo where userid = D.approvaluserid), ''), C.fixperson, NVL((select description from org_userinfo where userid = D.approvaluserid), ''),A.userID");
        sql.append(" from cfg_approval  A, cfg_process  C, object_approvalinfo  D, object_process  E");
        sql.append(" where E.objectid = " + objectId);
        sql.append(" and E.processid = " + processid);
        sql.append(" and D.processid = E.processid");
        sql.append(" and A.processtemplateid = C.processtemplateid");
        // Launched steps are paired with template rows by sequencenumber within the process's own
        // template, so each result row holds one launched step.
        sql.append(" and A.sequencenumber = D.sequencenumber");
        sql.append(" and C.processtemplateid = E.processtemplateid");
        sql.append(" order by ");
        sql.append(" D.sequencenumber");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            ApprovalInfoVO approvalvo = null;
            //根据查询结果创建审批流程vo
            while(rs.next())
            {
                approvalvo = new ApprovalInfoVO();
                approvalvo.approvalid = rs.getInt(1);
                approvalvo.sequencenumber = rs.getInt(2);
                approvalvo.remark = rs.getString(3);
                approvalvo.approvaluserid = rs.getInt(4);
                approvalvo.stepname = rs.getString(5);
                approvalvo.approvalusername = rs.getString(6);
                // As in getApprovalProcessList, a nonzero template userID marks the step's
                // approver as fixed.
                if(rs.getInt(9)!=0){
                	  approvalvo.fixperson=true;
                }else
                	approvalvo.fixperson = false;
                approvalvo.approvaluserdescription = rs.getString(8);
                approvalArray.add(approvalvo);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return approvalArray;
    }

    /**
     * 执行特定流程
     */
    public int startNewJudgeProcess(int userid, long objectId,long typeid, int processTemplateId, String remark, ArrayList approvaluserids, HashMap framemap)
    throws Exception
    {
        // Launches a judge-style process in which every chosen approver decides at step 1. It
        // queues the object_process row, one object_approvalinfo row per approver, a launch audit
        // row, the attachment changes, a message to the approvers and the form data. It then runs
        // them in one batch and returns 1.
        int count = 1;
        int approvaltemplateid = 0;
        String remark2 = "";
        String stepname = "";

        StringBuffer sql = new StringBuffer();
        sql.append(" select approvaltemplateid, remark, stepname");
        sql.append(" from cfg_approval");
        sql.append(" where delflag <> 1");
        sql.append(" and processtemplateid = " + processTemplateId);
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            // If the template has several active cfg_approval rows, the last one returned supplies
            // approvaltemplateid, remark and stepname for every approver row. With none, these
            // stay 0 and empty.
            while(rs.next())
            {
                remark2 = rs.getString(2);
                approvaltemplateid = rs.getInt(1);
                stepname = rs.getString(3);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();
        java.util.Date today = DateUtil.getToday().getTime();

        List sqlList = new ArrayList();
        UIDGenerator uid = new UIDGenerator();
        // The new process id is drawn from the pjprocessid sequence before anything is batched.
        // The process row, approval rows, audit row, attachments and form data all share it.
        long pjprocessid = uid.getNewID(dbm, "pjprocessid");

        //将流程插入到项目流程表中
        StringBuffer sql2 = new StringBuffer();
        sql2.append("insert into object_process(processid, objectid,typeid, processtemplateid, processstatus, remark, userid, currentstep, stepnum,workflowdate)");
        sql2.append(" values(");
        sql2.append(pjprocessid);                        //processid(流程id)
        sql2.append(", "+objectId+","+typeid);               //objectid(对象ID), typeid
        sql2.append(", " + processTemplateId);          //processtemplateid(流程模板id)
        sql2.append(", 1");                  //processstatus(流程状态，1发起)
        sql2.append(", '" + escapeSql(remark) + "'");
        sql2.append("," + userid);                      //userid(当前用户)
        sql2.append(", 1");             //currentstep(当前步骤，1)
        // stepnum holds the approver count even though all approvers share step 1. Three approvers
        // give a row with currentstep 1 and stepnum 3.
        sql2.append(", " + approvaluserids.size());     //stepnum(总步骤数)
        // workflowdate is built from the current time through convertDate alone. getWorkFlow sorts
        // by this column and shows it as the start date.
        sql2.append("," + DateUtil.convertDate(new java.util.Date()));
        sql2.append(")"); 
        log.debug(sql2);
        sqlList.add(sql2.toString());


        //创建流程审批信息，判断类流程的审批人都在第1步
        for(int i = 0; i < approvaluserids.size(); i++)
        {
            int sequencenumber = 1;                          //步骤号码
            int approvaluserid = ((Integer)approvaluserids.get(i)).intValue();  //取当前审批人id


            StringBuffer sql3 = new StringBuffer();
            sql3.append("insert into object_approvalinfo(APPROVALID, objectid,typeID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID) values(");
            sql3.append(approvaltemplateid);             //当前详细流程id
            sql3.append(" , " + objectId);                    //objectID
            sql3.append(" ," + typeid);
            sql3.append(" , null");                    //actiondate(空)
            sql3.append(" , 1");                   //status(状态是等评审,--- 0表示尚未开始)
            sql3.append(" , '" + escapeSql(remark2) + "'");       //remark(审批步骤描述)
            sql3.append(" , " + approvaluserid);          //approvaluserid(审批人id)
            sql3.append(" , " + DateUtil.convertDate(DateUtil2.toString(today, true))+"");//modifydate(当前时间)
            sql3.append(" , " + userid);                    //modifyperson(当前用户)
            sql3.append(" , 0");                   //delflag(0)
            sql3.append(" , '" + escapeSql(stepname) + "'");      //stepname(当前步骤名称)
            sql3.append(" , " + 1);                  //sequencenumber(当前步骤号码)
            sql3.append(" , " + pjprocessid);                //processid(当前项目流程id)
            sql3.append(")");
            log.debug(sql3);
            sqlList.add(sql3.toString());
        }


        //向审核历史表中插入数据
        StringBuffer sql4 = new StringBuffer();            
        sql4.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql4.append(" values(");
        sql4.append(pjprocessid);                                    //processid(当前流程id)
        // Step 0 marks the launch in the audit history, ahead of any real step.
        sql4.append(" ,0");                       //stepid(流程的发起步骤为0)
        sql4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
        sql4.append(" , " + userid);                                //optperson(当前用户)
        sql4.append(" , '" + escapeSql(remark) + "'");                        //remark(描述)
        sql4.append(", '发起'");
        sql4.append(")");
        log.debug(sql4);
        sqlList.add(sql4.toString());

        //把附件代码加进去
        List list ;
        try
        {

        	// Attachment rows for the new process id are cleared, except names listed in
        	// systemFileName, and then each FIleInfoVO in fileInfoList is inserted. framemap must
        	// hold a fileInfoList: a missing one leaves list null, and the NullPointerException is
        	// rethrown as a plain Exception with the same message.
        	sqlList.add(deleteFileInfoSql((String[]) framemap.get("systemFileName"),pjprocessid).toString());
        	list=(List) framemap.get("fileInfoList");
            if(!list.isEmpty()&&list.size()>0){
            	for(int i=0 ;i<list.size();i++){
                	sqlList.add(addFileInfoSql((com.galnevia.process.share.vo.FIleInfoVO) list.get(i),pjprocessid).toString());
                }
            }
        }
        catch(Exception e)
        {
            log.error("startNewApprovalProcess() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
       
        
        String nameSql="select distinct processname statusname from cfg_process where processtemplateid='"+processTemplateId+"'";
        String objectStatusName= dbm.executeQueryString(nameSql);
        //拼接去重后的审批人ID
        String userIDS="";
        List ls = new ArrayList();        
        // Builds the recipient string from the approver ids without repeats, each id preceded by a
        // semicolon. Ids 5, 7, 5 give ;5;7.
        for(int i = 0; i < approvaluserids.size(); i++) {
        	  Object obj=((Integer)approvaluserids.get(i)).toString();
        	  if(ls.contains(obj)) {
        		  continue;
        	  }else{
	        	  ls.add(obj);
	        	  userIDS=userIDS+";"+((Integer)approvaluserids.get(i)).toString();
        	  }
          }
          if(userIDS==null)
        	  userIDS="0";
          
        Hashtable objectAttribute = new Hashtable();
    	objectAttribute.put("流程", objectStatusName);
    	List objectList = new ArrayList();
    	if(typeid==1){
    		  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
    		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select changename from pj_change where changeid="+objectId));
    		  // Approvers are notified with message code 66. The restart notices and the
    		  // step-approval notices below use the same code.
    		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
    		  objectId,pid,0,0,userIDS,objectAttribute, 11 ); 
    	}else if(typeid==2){
    		  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
    		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId));
    		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
    		  objectId,pid,0,0,userIDS,objectAttribute,12);
    	}else if(typeid==21){
    		  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
    		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId));
    		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
    		  objectId,pid,0,0,userIDS,objectAttribute,21);	
    	}else if(typeid==119){
    		  long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
    		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
    		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
    		  objectId,pid,0,0,userIDS,objectAttribute,119);	
    	}
    	sqlList.addAll(objectList);
        
    	
        //插入流程需要的表单信息
        try
        {
        	// State 0 makes InsertFormSql find the form class through the template id. The form
        	// rows are keyed by the new process id, and the template, process and object ids are
        	// all narrowed to int.
        	List list2= InsertFormSql(dbm,(HashMap) framemap.get("request"),processTemplateId,(int)pjprocessid,(int)objectId,0);
        	sqlList.addAll(list2);
            // The queued list is run by this one executeBatch call. A failure is logged and
            // rethrown, and count is returned only on success.
            dbm.executeBatch(sqlList);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return count;
    }

    /**
     * 重新发起特定流程
     */
    public int restartApprovalProcess(int userid, long objectId, long processid, String remark, ArrayList approvaluserids, HashMap framemap,long typeid)
    throws Exception
    {
        // Re-launches a step-by-step process. Step rows get new approvers by position and status
        // 1, and the process goes back to status 1 at step 1. A 重新发起 audit row, attachment
        // changes, a message and form data are queued with them and run in one batch.
        int count = 1;
        int curstep = 1;

        StringBuffer sql = new StringBuffer();
        // This update runs immediately, outside the batch. The select below therefore reads
        // currentstep 1, and the audit row records step 1 whenever the process row exists.
        dbm.update("update object_process set currentstep='1' where processid='"+processid+"' and objectID='" + objectId+"'");
        sql.append("select A.currentstep, A.stepnum");
        sql.append(" from object_process  A");
        sql.append(" where A.processid = " + processid);
        sql.append(" and A.objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql);
        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());
            while(rs.next())
            {
                curstep = rs.getInt(1);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();
        DateUtil.getToday().getTime();

        List sqlList = new ArrayList();

        //将流程插入到项目流程表中
        StringBuffer sql2 = new StringBuffer();
        sql2.append("update object_process set processstatus = 1, currentstep = 1");
        sql2.append(" where processid = " + processid+ " and objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql2);
        sqlList.add(sql2.toString());


        //创建重新发起的审批信息
        for(int i = 0; i < approvaluserids.size(); i++)
        {
            // Approver i of the list replaces the approver of step i + 1. A list of 4 and 9 sets
            // step 1 to user 4 and step 2 to user 9. Steps beyond the list keep their rows
            // untouched, and each update skips rows with delflag 1.
            int sequencenumber = i + 1;                          //步骤号码
            int approvaluserid = ((Integer)approvaluserids.get(i)).intValue();  //取当前审批人id


            StringBuffer sql3 = new StringBuffer();
            sql3.append("update object_approvalinfo");
            sql3.append(" set status = 1");
            sql3.append(" , approvaluserid = " + approvaluserid);
            sql3.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");
            sql3.append(" , modifyperson = " + userid);
            sql3.append(" where delflag <> 1");
            sql3.append(" and processid = " + processid);
            sql3.append(" and objectID = " + objectId);
            sql3.append(" and sequencenumber = " + sequencenumber);
            log.debug(sql3);
            sqlList.add(sql3.toString());
        }


        //向审核历史表中插入数据
        StringBuffer sql4 = new StringBuffer();
        sql4.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql4.append(" values(");
        sql4.append(processid);                 //processid(当前流程id)
        sql4.append(" ," + curstep); //stepid(当前步骤号码)
        sql4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
        sql4.append(" , " + userid);                           //optperson(当前用户)
        sql4.append(" , '" + escapeSql(remark) + "'");                   //remark(描述)
        sql4.append(", '重新发起'");
        sql4.append(")");

        log.debug(sql4);
        sqlList.add(sql4.toString());
        
        //把附件代码加进去
        List list;
        try
        {
        	// Attachments are keyed by the existing process id. Rows whose names are missing from
        	// systemFileName are dropped, and the entries of fileInfoList are inserted again.
        	sqlList.add(deleteFileInfoSql((String[]) framemap.get("systemFileName"),processid).toString());
        	list=(List) framemap.get("fileInfoList");
            if(!list.isEmpty()&&list.size()>0){
            	for(int i=0 ;i<list.size();i++){
                	sqlList.add(addFileInfoSql((com.galnevia.process.share.vo.FIleInfoVO) list.get(i),processid).toString());
                }
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            log.error("restartApprovalProcess() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        
        String nameSql="select distinct processname statusname from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID='"+objectId+"'";
        String objectStatusName= dbm.executeQueryString(nameSql);
        // Notifies the approver of the current step, which after the reset above is step 1; the
        // batch below gives that step the first listed approver.
        String userIDS = dbm.executeQueryString("select pa.approvaluserid from object_process pj,object_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP=pa.SEQUENCENUMBER and pj.processid='"+processid+"' and pj.typeID="+typeid);
        if(approvaluserids.size() > 0)
        	userIDS = approvaluserids.get(0).toString();
        if(userIDS==null)
      	   userIDS="0";
      	
      Hashtable objectAttribute = new Hashtable();
      dbm.executeQueryInt("select processtemplateid from object_process where processid='"+processid+"' and typeID="+typeid);
      objectAttribute.put("流程", objectStatusName);
  	  List objectList = new ArrayList();
  	  if(typeid==1){
  		  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select changename from pj_change where changeid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute, 11);
  	  }else if(typeid==2){
  		  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute, 12);
  	  }else if(typeid==21){
  		  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute, 21);	
  	  }else if(typeid==119){
  		  long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute, 119);	
  	  }
  	sqlList.addAll(objectList);
        
  	  //插入流程需要的表单信息
	    try
	    {
	    	// State 1 makes InsertFormSql look the form class up through object_process. processid
	    	// is therefore passed both as the lookup id and as the form's process id.
	    	List list2=InsertFormSql(dbm,(HashMap) framemap.get("request"),(int) processid,(int)processid,(int)objectId,1);
	    	sqlList.addAll(list2);
        	dbm.executeBatch(sqlList);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        log.fatal(e.getMessage());
	        throw e;
	    }

        return count;
    }

    /**
     * 重新发起判断类流程
     */
    public int restartJudgeProcess(int userid, long objectId, long processid, String remark, ArrayList approvaluserids, HashMap framemap,long typeid)
    throws Exception
    {
        // Re-launches a judge-style process. Its approval rows are deleted and rebuilt at step 1
        // for the new approver list, and stepnum is reset to the list size. Besides InsertFormSql,
        // the form table row is also updated through getUpdateSql.
        int count = 1;
        int approvaltemplateid = 0;
        String remark2 = "";
        String stepname = "";

        StringBuffer sql = new StringBuffer();
        sql.append(" select approvaltemplateid, remark, stepname");
        sql.append(" from cfg_approval");
        sql.append(" where delflag <> 1");
        // The template is found through the process row. As at launch, the last active
        // cfg_approval row returned supplies the step data for every approver.
        sql.append(" and processtemplateid = (");
        sql.append("select processtemplateid from object_process where processid = " + processid);
        sql.append(")");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            while(rs.next())
            {
                remark2 = rs.getString(2);
                approvaltemplateid = rs.getInt(1);
                stepname = rs.getString(3);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();
        java.util.Date today = DateUtil.getToday().getTime();

        List sqlList = new ArrayList();

        //将流程插入到项目流程表中
        StringBuffer sql2 = new StringBuffer();
        // stepnum becomes the size of the new list, so a re-launch with fewer approvers also
        // shrinks it.
        sql2.append("update object_process set processstatus = 1, currentstep = 1, stepnum = " + approvaluserids.size());
        sql2.append(" where processid = " + processid+ " and objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql2);
        sqlList.add(sql2.toString());


        StringBuffer sql3 = new StringBuffer();
        // The delete is queued ahead of the inserts and is limited to this process, object and
        // typeid, so only the rebuilt rows remain afterwards.
        sql3.append("delete from object_approvalinfo");
        sql3.append(" where processid = " + processid+ " and objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql3);
        sqlList.add(sql3.toString());


        //创建审批信息
        for(int i = 0; i < approvaluserids.size(); i++)
        {
            int sequencenumber = 1;                          //步骤号码
            int approvaluserid = ((Integer)approvaluserids.get(i)).intValue();  //取当前审批人id


            StringBuffer sql4 = new StringBuffer();
           sql4.append("insert into object_approvalinfo(APPROVALID, objectID, typeid,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID) values(");
            sql4.append(approvaltemplateid);             //当前详细流程id
     	 	sql4.append(" , " + objectId);                   //objectID
     	 	sql4.append(" ," + typeid);
            sql4.append(" , null");                    //actiondate(空)
            sql4.append(" , 1");                   //status(状态是等评审,--- 0表示尚未开始)
            sql4.append(" , '" + escapeSql(remark2) + "'");       //remark(审批步骤描述)
            sql4.append(" , " + approvaluserid);          //approvaluserid(审批人id)
            sql4.append(" , " + DateUtil.convertDate(DateUtil2.toString(today, true))+"");//modifydate(当前时间)
            sql4.append(" , " + userid);                    //modifyperson(当前用户)
            sql4.append(" , 0");                   //delflag(0)
            sql4.append(" , '" + escapeSql(stepname) + "'");      //stepname(当前步骤名称)
            sql4.append(" , " + 1);                  //sequencenumber(当前步骤号码)
            sql4.append(" , " + processid);                //processid(当前项目流程id)
            sql4.append(")");
            log.debug(sql4);
            sqlList.add(sql4.toString());
        }


        //向审核历史表中插入数据
        StringBuffer sql5 = new StringBuffer();
        sql5.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql5.append(" values(");
        sql5.append(processid);                 //processid(当前流程id)
        // Unlike the launch, which logs step 0, a re-launch is logged at step 1.
        sql5.append(" ,1"); //stepid(当前步骤号码)
        sql5.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
        sql5.append(" , " + userid);                           //optperson(当前用户)
        sql5.append(" , '" + escapeSql(remark) + "'");                   //remark(描述)
        sql5.append(", '重新发起'");
        sql5.append(")");

        log.debug(sql5);
        sqlList.add(sql5.toString());
        
        try
        {
        	// getUpdateSql needs applyType in framemap. A missing one throws here, is rethrown as
        	// a plain Exception, and nothing in the list runs.
        	sqlList.add(getUpdateSql(dbm,framemap,processid).toString());
        	sqlList.add(deleteFileInfoSql((String[]) framemap.get("systemFileName"),processid).toString());
        	List list=(List) framemap.get("fileInfoList");
            if(!list.isEmpty()&&list.size()>0){
            	for(int i=0 ;i<list.size();i++){
                	sqlList.add(addFileInfoSql((com.galnevia.process.share.vo.FIleInfoVO) list.get(i),processid).toString());
                }
            }
        }
        catch(Exception e)
        {
            log.error("startNewApprovalProcess() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        
        String nameSql="select distinct processname statusname from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID='"+objectId+"' and typeID="+typeid;
        String objectStatusName= dbm.executeQueryString(nameSql);
        String userIDS="";
      // Recipients are deduplicated the same way as at launch, giving text such as ;5;7.
      List ls = new ArrayList();        
      for(int i = 0; i < approvaluserids.size(); i++) {
      	  Object obj=((Integer)approvaluserids.get(i)).toString();
      	  if(ls.contains(obj)) {
      		  continue;
      	  }else{
	        	  ls.add(obj);
	        	  userIDS=userIDS+";"+((Integer)approvaluserids.get(i)).toString();
      	  }
        }
        if(userIDS==null)
      	  userIDS="0";
        
      Hashtable objectAttribute = new Hashtable();
  	  objectAttribute.put("流程", objectStatusName);
  	  List objectList = new ArrayList();
  	  if(typeid==1){
  		  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select changename from pj_change where changeid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute, 11);
  	  }else if(typeid==2){
  		  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute,12);
  	  }else if(typeid==21){
  		  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute,21);	
  	  }else if(typeid==119){
  		  long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
  		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
  		  objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
  		  objectId,pid,0,0,userIDS,objectAttribute,119);	
  	  }
  	sqlList.addAll(objectList);
        
  	  //插入流程需要的表单信息
	    try
	    {
	    	List list2=InsertFormSql(dbm,(HashMap) framemap.get("request"),(int) processid,(int)processid,(int)objectId,1);
	    	sqlList.addAll(list2);
            dbm.executeBatch(sqlList);

	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        log.fatal(e.getMessage());
	        throw e;
	    }
        return count;
    }

    /**
     * 获取单个流程信息
     * @param processid
     * @return ProjectProcessTableVO 流程信息
     */
    private ProjectProcessTableVO getWorkFlowByProjectProc(int userid, long processid,int sequencenumber)
    throws Exception
    {
        // Reads object_process and object_approvalinfo, only for the given step. If several rows
        // match, the last one wins. If none match, the VO keeps its defaults.
        ProjectProcessTableVO workflow = new ProjectProcessTableVO();
        //步骤1：获取流程信息---------------------
        StringBuffer sql = new StringBuffer();
        sql.append("select A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), '')");
        sql.append(" from object_approvalinfo  A, cfg_process  B, object_process  D");
        sql.append(" where D.processid = " + processid);
        sql.append(" and A.processid = D.processid");
        sql.append(" and A.sequencenumber = " + sequencenumber);
        sql.append(" and B.processtemplateid = D.processtemplateid");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            //根据查询结果创建流程vo
            while(rs.next())
            {
                workflow.userid = userid;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.approvaluserid = rs.getInt(5);
                workflow.stepnum = rs.getInt(6);
                workflow.curstep = rs.getInt(7);
                workflow.approvalusername = rs.getString(8);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

       // A process still marked approved (2) whose current step has passed stepnum is reported as
       // completed (6). With stepnum 3, currentstep 4 gives 6, while currentstep 3 keeps 2.
       if(workflow.curstep > workflow.stepnum && workflow.status == 2)
       {
           workflow.status = 6;
       }

      return workflow;
    }

    /**
     * 获取单个 阶段流程信息
     * @param processid
     * @return ProjectProcessTableVO 流程信息
     */
    private ProjectProcessTableVO getWorkFlowByPhaseProc(int userid, long processid,int sequencenumber)
    throws Exception
    {
        // Performs the same single-step lookup against pj_process and pj_approvalinfo. The query
        // supplies an empty process name and approval type 5 as constants, and the same mapping of
        // status 2 to 6 applies.
        ProjectProcessTableVO workflow = new ProjectProcessTableVO();
        //步骤1：获取流程信息---------------------
        StringBuffer sql = new StringBuffer();
        sql.append("select A.processid, '', 5, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), '')");
        sql.append(" from pj_approvalinfo  A, pj_process  D");
        sql.append(" where D.processid = " + processid);
        sql.append(" and A.processid = D.processid");
        sql.append(" and A.sequencenumber = " + sequencenumber);
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            //根据查询结果创建流程vo
            while(rs.next())
            {
                workflow.userid = userid;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.approvaluserid = rs.getInt(5);
                workflow.stepnum = rs.getInt(6);
                workflow.curstep = rs.getInt(7);
                workflow.approvalusername = rs.getString(8);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

       if(workflow.curstep > workflow.stepnum && workflow.status == 2)
       {
           workflow.status = 6;
       }

      return workflow;
    }

    /**
     *根据流程跳转经过的方法
     * @param userid
     * @param processid
     * @param sequencenumber
     * @param kind
     * @return
     * @throws Exception
     */
    public ProjectProcessTableVO getWorkFlowByProc(int userid, long processid,int sequencenumber,int kind) throws Exception
    {
    	// kind 1 reads object_process and kind 2 reads pj_process. Any other kind returns an empty
    	// VO without touching the database.
    	ProjectProcessTableVO workflow = null;
    	switch(kind)
    	{
    		case 1: //项目上的流程
    			workflow =this.getWorkFlowByProjectProc(userid,processid,sequencenumber);
    			break;
    		case 2: //阶段流程
    			workflow =this.getWorkFlowByPhaseProc(userid,processid,sequencenumber);
    			break;
    		default:
    			workflow =new ProjectProcessTableVO();
    		break;
    	}
  	  return workflow;

    }

    /**
     * 获取项目所有的流程信息
     * @param projectid
     * @return workflowlist 所有流程信息列表
     * 获取类型为判断类的对象流程
     * 获取类型为申请类的对象流程
     */
    public ArrayList getWorkFlow(int userid, long projectid)
    throws Exception
    {
        // Collects every process whose objectid equals projectid, of any typeid, in three groups.
        // First come open step-by-step processes (approval type 5), then step-by-step ones with
        // status 0 or 6, each group newest first by workflowdate. Last come judge processes
        // (approval type 1), also newest first.
        ArrayList workflowlist = new ArrayList();

        //步骤1：获取流程信息---------------------
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct  A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
        sql.append(" from object_approvalinfo  A, cfg_process  B, object_process  D");
        sql.append(" where D.objectid = " + projectid);
        sql.append(" and A.processid = D.processid");
			// Joining on the current step returns the approver who is due to act. Each open
			// process therefore yields one row per approver on that step, and distinct drops
			// identical rows.
			sql.append(" and A.sequencenumber = D.currentstep");
        sql.append(" and B.processtemplateid = D.processtemplateid");
        sql.append(" and B.approvaltype = 5 and D.processstatus!=0 and D.processstatus!=6 order by D.workflowdate desc");
        log.debug(sql);

        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                ProjectProcessTableVO workflow = new ProjectProcessTableVO();
                workflow.projectid = projectid;
                workflow.userid = userid;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.approvaluserid = rs.getInt(5);
                workflow.stepnum = rs.getInt(6);
                workflow.curstep = rs.getInt(7);
                workflow.approvalusername = rs.getString(8);
                if(workflow.curstep > workflow.stepnum && workflow.status == 2)
                {
                    workflow.status = 6;
                }
	         	// D.userid is the initiator. workflowdate becomes the start date text, or an empty
	         	// string when it is null.
	         	workflow.firstUserID=rs.getInt(9);
	         	java.sql.Timestamp datevalue = rs.getTimestamp(10);
	         	if(datevalue !=null)
	         		 workflow.startDate = DateUtil.convertDateToString(datevalue);
	         	else
	         		workflow.startDate ="";

                workflowlist.add(workflow);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs.close();

   //获取未发起类的
        sql = new StringBuffer();
        sql.append("select distinct  A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
        sql.append(" from object_approvalinfo  A, cfg_process  B, object_process  D");
        sql.append(" where D.objectid = " + projectid);
        sql.append(" and A.processid = D.processid");
			sql.append(" and A.sequencenumber = D.currentstep");
        sql.append(" and B.processtemplateid = D.processtemplateid");
        sql.append(" and B.approvaltype = 5 and (D.processstatus=0 or D.processstatus=6) order by D.workflowdate desc");
        log.debug(sql);

        rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                ProjectProcessTableVO workflow = new ProjectProcessTableVO();
                workflow.projectid = projectid;
                workflow.userid = userid;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.approvaluserid = rs.getInt(5);
                workflow.stepnum = rs.getInt(6);
                workflow.curstep = rs.getInt(7);
                workflow.approvalusername = rs.getString(8);
                if(workflow.curstep > workflow.stepnum && workflow.status == 2)
                {
                    workflow.status = 6;
                }
	         	workflow.firstUserID=rs.getInt(9);
	         	java.sql.Timestamp datevalue = rs.getTimestamp(10);
	         	if(datevalue !=null)
	         		 workflow.startDate = DateUtil.convertDateToString(datevalue);
	         	else
	         		workflow.startDate ="";

                workflowlist.add(workflow);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs.close();
        //----------------------------------------

        //步骤2：获取判断类流程及当前用户的审批信息-----------------
        sql = new StringBuffer();
        sql.append("select D.processid, B.processname, B.approvaltype, D.processstatus, D.stepnum, D.currentstep");
        // For judge processes, the approver column shows whether the calling user is among the
        // approvers. The subquery returns that user's own id, for example 42, and the NVL gives 0
        // when the user has no row.
        sql.append(", NVL((select DISTINCT A.approvaluserid from object_approvalinfo A ");
        sql.append(" where A.approvaluserid = " + userid);
				sql.append(" and A.processid = D.processid), 0),D.userid,D.workflowdate");
        sql.append(" from cfg_process  B, object_process  D");
        sql.append(" where D.objectid = " + projectid);
        sql.append(" and B.processtemplateid = D.processtemplateid ");
        sql.append(" and B.approvaltype = 1 order by workflowdate desc");
        log.debug(sql);

        rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                ProjectProcessTableVO workflow = new ProjectProcessTableVO();
                workflow.projectid = projectid;
                workflow.userid = userid;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.stepnum = rs.getInt(5);
                workflow.curstep = rs.getInt(6);
                workflow.approvaluserid = rs.getInt(7);
	         	workflow.firstUserID=rs.getInt(8);
	         	java.sql.Timestamp datevalue = rs.getTimestamp(9);
	         	if(datevalue !=null)
	         		 workflow.startDate = DateUtil.convertDateToString(datevalue);
	         	else
	         		workflow.startDate ="";
                if(workflow.curstep > workflow.stepnum && workflow.status == 2)
                {
                    workflow.status = 6;
                }
                workflowlist.add(workflow);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return workflowlist;
    }

    /**
     * 获取对象所有的流程信息
     * @param projectId
     * @param typeId
     * @return workflowlist 所有流程信息列表
     * 获取类型为判断类的对象流程
     * 获取类型为申请类的对象流程
     */
    public ArrayList getWorkFlow(int userId, long projectId, long typeId)
    throws Exception
    {
        // Works like the two-argument form but is limited to one typeID. Open and finished
        // step-by-step processes are listed together, newest first, before the judge processes.
        ArrayList workflowlist = new ArrayList();

        //步骤1：获取流程信息---------------------
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
        sql.append(" from object_approvalinfo  A, cfg_process  B, object_process  D");
        sql.append(" where D.objectID = " + projectId);
        sql.append(" and D.typeID=" + typeId);
        sql.append(" and A.processid = D.processid");
		sql.append(" and A.sequencenumber = D.currentstep");
        sql.append(" and B.processtemplateid = D.processtemplateid");
        sql.append(" and B.approvaltype = 5 order by D.workflowdate desc");
        log.debug(sql);

        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                ProjectProcessTableVO workflow = new ProjectProcessTableVO();
                workflow.projectid = projectId;
                workflow.userid = userId;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.approvaluserid = rs.getInt(5);
                workflow.stepnum = rs.getInt(6);
                workflow.curstep = rs.getInt(7);
                workflow.approvalusername = rs.getString(8);
                if(workflow.curstep > workflow.stepnum && workflow.status == 2)
                {
                    workflow.status = 6;
                }
	         	workflow.firstUserID=rs.getInt(9);
	         	java.sql.Timestamp datevalue = rs.getTimestamp(10);
	         	if(datevalue !=null)
	         		 workflow.startDate = DateUtil.convertDateToString(datevalue);
	         	else
	         		workflow.startDate ="";

                workflowlist.add(workflow);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        //步骤2：获取判断类流程及当前用户的审批信息-----------------
        sql = new StringBuffer();
        sql.append("select D.processid, B.processname, B.approvaltype, D.processstatus, D.stepnum, D.currentstep");
        sql.append(", NVL((select DISTINCT A.approvaluserid from object_approvalinfo A ");
        sql.append(" where A.approvaluserid = " + userId);
				sql.append(" and A.processid = D.processid), 0),D.userid,D.workflowdate");
        sql.append(" from cfg_process  B, object_process  D");
        sql.append(" where D.objectID = " + projectId);
        sql.append(" and D.typeID=" + typeId);
        sql.append(" and B.processtemplateid = D.processtemplateid");
        sql.append(" and B.approvaltype = 1 order by D.workflowdate desc");
        log.debug(sql);

        rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                ProjectProcessTableVO workflow = new ProjectProcessTableVO();
                workflow.projectid = projectId;
                workflow.userid = userId;
                workflow.pjprocessid = rs.getLong(1);
                workflow.processname = rs.getString(2);
                workflow.processtype = rs.getInt(3);
                workflow.status = rs.getInt(4);
                workflow.stepnum = rs.getInt(5);
                workflow.curstep = rs.getInt(6);
                workflow.approvaluserid = rs.getInt(7);
	         	workflow.firstUserID=rs.getInt(8);
	         	java.sql.Timestamp datevalue = rs.getTimestamp(9);
	         	if(datevalue !=null)
	         		 workflow.startDate = DateUtil.convertDateToString(datevalue);
	         	else
	         		workflow.startDate ="";
                if(workflow.curstep > workflow.stepnum && workflow.status == 2)
                {
                    workflow.status = 6;
                }
                workflowlist.add(workflow);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return workflowlist;
    }

    /**
     * 获取流程信息
     * @param processid
     * @return processinfovo 流程信息
     */
    public ProcessInfoTableVO getProcessInfo(long processid)
    throws Exception
    {
        // Fills one process's detail: its approval steps in sequence order, with approver names
        // and each step's own status, then its audit history with the newest entry first.
        ProcessInfoTableVO processinfovo = new ProcessInfoTableVO();
        int completed = 1;

        StringBuffer sql = new StringBuffer();
        sql.append("select processstatus from object_process where processid = " + processid);
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                if(rs.getInt(1) != 0)
                {
                    completed = 0;
                }
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        StringBuffer sql2;

        if(completed != 0)
        {
            sql2 = new StringBuffer();
            sql2.append("select C.approvalid, C.sequencenumber, C.remark, C.approvaluserid, C.stepname, NVL((select username from org_userinfo where userid = C.approvaluserid), ''), C.status");
            sql2.append(" from object_approvalinfo  C");
            sql2.append(" where C.processid = " + processid);
            sql2.append(" and C.delflag <> 1");
            sql2.append(" order by ");
            sql2.append(" C.sequencenumber");
        }
        else
        {
            sql2 = new StringBuffer();
            sql2.append("select C.approvalid, C.sequencenumber, C.remark, C.approvaluserid, C.stepname, NVL((select username from org_userinfo where userid = C.approvaluserid), ''), C.status");
            sql2.append(" from object_approvalinfo  C");
            sql2.append(" where C.processid = " + processid);
            sql2.append(" and C.delflag <> 1");
            sql2.append(" order by ");
            sql2.append(" C.sequencenumber");
        }
        log.debug(sql2);

        rs = null;
        try
        {
            rs = dbm.read(sql2.toString());

            while(rs.next())
            {
                ApprovalInfoVO stepInfo = new ApprovalInfoVO();
                stepInfo.approvalid = rs.getLong(1);                        //审核信息id
                stepInfo.sequencenumber = rs.getInt(2);                     //步骤号码
                stepInfo.remark = rs.getString(3);
                stepInfo.approvaluserid = rs.getInt(4);
                stepInfo.stepname = rs.getString(5);
                stepInfo.approvalusername = rs.getString(6);
                stepInfo.status = rs.getInt(7);

                processinfovo.addApprovalStep(stepInfo);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        StringBuffer sql3 = new StringBuffer();
        // Each audit row carries the action text, the operator id and name, the remark and the
        // step id, where 0 is the launch.
        sql3.append("select A.optdate, A.opt, A.optperson, NVL((select username from org_userinfo where userid = A.optperson), ''), A.remark, A.processid, A.stepid");
        sql3.append(" from object_processaudit  A");
        sql3.append(" where A.processid = " + processid);
        sql3.append(" order by ");
        sql3.append(" A.optdate DESC");
        log.debug(sql3);

        rs = null;
        try
        {
            rs = dbm.read(sql3.toString());

            while(rs.next())
            {
                OperInfoVO wfaudit = new OperInfoVO();
                wfaudit.operDate = rs.getDate(1);
                wfaudit.oper = rs.getString(2);
                wfaudit.operpersonid = rs.getInt(3);
                wfaudit.operperson = rs.getString(4);
                wfaudit.remark = rs.getString(5);
                wfaudit.processid = rs.getLong(6);
                wfaudit.stepnum = rs.getInt(7);

                processinfovo.addOperInfo(wfaudit);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return processinfovo;
    }

    public boolean forceapprovalProcess(int userid, long objectId, long processid, int status, String remark, long typeid)
    throws Exception
    {
        // Forces a decision on a whole process. Status 4 records 评审批准 and completes the process,
        // applying the object's target status and stamping finishdate; status 5 records 评审拒绝.
        // Either way processstatus becomes the given status and the initiator is notified. The
        // return value is true only for status 4 when the process row exists.
        boolean bFinish = false;
        int processtype = 0;
        int curstep=1;

        StringBuffer sql = new StringBuffer();
        sql.append("select A.currentstep, A.stepnum, B.type");
        sql.append(" from object_process  A, cfg_process  B");
        sql.append(" where A.processid = " + processid);
        sql.append(" and A.objectID = " + objectId+" and typeID="+typeid);
        sql.append(" and B.processtemplateid = A.processtemplateid");
        log.debug(sql);
        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());
            while(rs.next())
            {
                if(status == 4)
                {
                    bFinish = true;
                }
                processtype = rs.getInt(3);
                curstep = rs.getInt(1);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        List sqlList = new ArrayList();

        //步骤1：向流程更新sql加入更新流程状态的语句
        StringBuffer sql4 = new StringBuffer();
        // processstatus takes the passed value directly, limited to this process, object and
        // typeid.
        sql4.append("update object_process set processstatus = " + status);
        sql4.append(" where processid = " + processid +" and objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql4);
        sqlList.add(sql4.toString());

        //步骤4：向审核历史表中插入数据
        StringBuffer sql6 = new StringBuffer();
        sql6.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql6.append(" values(");
        sql6.append(processid); //processid(流程id)
        // The audit row uses the process's current step, or 1 when no process row was found.
        sql6.append(" , " + curstep);       //stepid(步骤号码)
        sql6.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");                                //optdate(当前时间)
        sql6.append(" , " + userid);       //optperson(当前用户)
        sql6.append(" ,'" + escapeSql(remark) + "'"); //remark(描述)

        if(status == 4)
        {
            sql6.append(", '评审批准'");         //opt(当前动作)
        }
        else if(status == 5)
        {
            sql6.append(", '评审拒绝'");         //opt(当前动作)
        }

        sql6.append(")");
        log.debug(sql6);
        sqlList.add(sql6.toString());

        //步骤5：完成流程时必须执行的过程
        if(bFinish)
        {
            sqlList.addAll(finishProjectStat(processtype,userid,objectId,typeid));
            // The running process id goes into finishProcess's processtemplateid position, so the
            // finishdate stamp lands on this process's row.
            sqlList.addAll(finishProcess(processtype, userid, objectId, processid, false,0));
        }
        //发送审批人改变信息
        String nameSql="select distinct processname statusname from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID='"+objectId+"' and typeID="+typeid;
        String objectStatusName= dbm.executeQueryString(nameSql);
        if(status == 4)
        {
        	// The notice name gets a forced-approval or forced-rejection suffix, so the initiator
        	// can tell it apart from a normal outcome.
        	objectStatusName=objectStatusName+" "+"（强制批准）";
        }else if(status == 5)
        {
        	objectStatusName=objectStatusName+" "+"（强制拒绝）";
           }
        // The notice goes to the initiator stored on object_process, or to 0 when none is read.
        String userIDS = dbm.executeQueryString("select userid from object_process where processid='"+processid+"' and typeID="+typeid);//发起人ID
        if(userIDS==null)
     	   userIDS="0";
     	
     Hashtable objectAttribute = new Hashtable();
     int template=dbm.executeQueryInt("select processtemplateid from object_process where processid='"+processid+"' and typeID="+typeid);
     objectAttribute.put("流程", objectStatusName);
	  List objectList = new ArrayList();
	  if(typeid==1){
		  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select changename from pj_change where changeid="+objectId));
		  // A forced approval uses the template id as the message code, like a normal completion.
		  // A forced rejection uses 66.
		  if(status == 4)
		        {
			      objectList   = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 11);
		        }else if(status == 5)
		        {
		            objectList  = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		            		objectId,pid,0,0,userIDS,objectAttribute, 11);
		        }                     
		  sqlList.addAll(objectList);
	  }else if(typeid==2){
		  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId));
		  if(status == 4)
		        {
		           objectList  = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
		        		   objectId,pid,0,0,userIDS,objectAttribute, 12);
		        }else if(status == 5)
		        {
		            objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		            		objectId,pid,0,0,userIDS,objectAttribute, 12);
		        }                     
		  sqlList.addAll(objectList);
	  } else if(typeid==21){
		  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId));
		  if(status == 4)
		        {
			      objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 21);
		        }else if(status == 5)
		        {
		            objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		            		objectId,pid,0,0,userIDS,objectAttribute, 21);
		        }                     
		  sqlList.addAll(objectList);
	  } else if(typeid==119){
		  long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
		  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
		  if(status == 4)
		        {
			      objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 119);
		        }else if(status == 5)
		        {
		            objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		            		objectId,pid,0,0,userIDS,objectAttribute, 119);
		        }                     
		  sqlList.addAll(objectList);
	  }
     

        try
        {
            dbm.executeBatch(sqlList);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return bFinish;
    }

    /*
    * 重置流程信息
    *
    */
    public boolean resetapprovalProcess(int userid, long objectId, long processid, String remark,long typeid)
    throws Exception
    {
       // Returns the process to status 0 at step 1, marks every approval row as not started
       // (status 0) and logs a 重置 audit row. A completed process is refused with false, and
       // nothing is written for it.
       boolean bReset = true;
       int bCanReset = 0;
       int curstep=1;

       StringBuffer sql = new StringBuffer();
       sql.append("select A.currentstep, A.stepnum, A.processstatus");
       sql.append(" from object_process  A");
       sql.append(" where A.processid = " + processid);
       sql.append(" and A.objectid = " + objectId+" and typeID="+typeid);
       log.debug(sql);

       ResultSet rs = null;

       try
       {
           rs = dbm.read(sql.toString());
           while(rs.next())
           {
        	   curstep = rs.getInt(1);
               // A process counts as completed here when it is at or past its last step with
               // status 6. approvalPhaseProcess leaves currentstep equal to stepnum when it sets
               // 6, so those processes match. For stepnum 3, step 3 with status 6 refuses, while
               // step 2 with status 2 resets.
               if(curstep >= rs.getInt(2) && rs.getInt(3) == 6)
               {
                   bCanReset = 1;
               }
           }
       }
       catch(SQLException e)
       {
           e.printStackTrace();
           log.fatal(e.getMessage());
           throw e;
       }

       rs.close();

       // With no matching process row the check passes. The updates then match nothing, but the
       // audit row is still inserted.
       if(bCanReset != 0)
       {
            return false;
       }

       List sqlList = new ArrayList();

       //步骤1：向流程更新sql加入更新流程状态的语句
       StringBuffer sql2 = new StringBuffer();
       sql2.append("update object_process set processstatus = 0, currentstep = 1");
       sql2.append(" where processid = " + processid + " and objectid = " + objectId+" and typeID="+typeid);
       log.debug(sql2);
       sqlList.add(sql2.toString());

       //步骤2：把审核信息更新为未开始
       StringBuffer sql3 = new StringBuffer();
       sql3.append("update object_approvalinfo set status = 0");
       sql3.append(" where processid = " + processid + " and objectid = " + objectId+" and typeID="+typeid);
       log.debug(sql3);
       sqlList.add(sql3.toString());

       //步骤3：向审核历史表中插入数据
       StringBuffer sql4 = new StringBuffer();
       sql4.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
       sql4.append(" values(");
       sql4.append(processid); //processid(流程id)
       sql4.append(" , " + curstep);       //stepid(步骤号码)
       sql4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)));                                //optdate(当前时间)
       sql4.append(" , " + userid);       //optperson(当前用户)
       sql4.append(" ,'" + escapeSql(remark) + "'"); //remark(描述)
       sql4.append(", '重置'");
       sql4.append(")");
       log.debug(sql4);
       sqlList.add(sql4.toString());


       try
       {
           dbm.executeBatch(sqlList);
       }
       catch(Exception e)
       {
           e.printStackTrace();
           log.fatal(e.getMessage());
           throw e;
       }

       return bReset;
    }

    /*
    * 删除流程信息
    *
    */
    public boolean delapprovalProcess(int userid, long objectId, long processid,long typeid)
    throws Exception
    {
       boolean bDeleted = false;
       
      // The status tested here comes from getWorkFlowByProjectProc, which reads object_process and
      // its step-1 row. Status 0, 4, 5 or 6 allows deletion. Status 1, 2 or 3 keeps the process and
      // returns false.
      ProjectProcessTableVO workflow = getWorkFlowByProjectProc(userid, processid, 1);
      if(workflow.status == 0|| workflow.status==4||workflow.status==5 || workflow.status==6)
      {
           bDeleted = true;
           List sqlList = new ArrayList();

           //步骤1：删除流程
           StringBuffer sql = new StringBuffer();
           // The process row and its approval rows are removed, each limited to this process,
           // object and typeid.
           sql.append("delete from object_process");
           sql.append(" where processid = " + processid + " and objectID = " + objectId+" and typeID="+typeid);
           log.debug(sql);
           sqlList.add(sql.toString());

           //步骤2：删除审核信息
           StringBuffer sql2 = new StringBuffer();
           sql2.append("delete from object_approvalinfo");
           sql2.append(" where processid = " + processid + " and objectID = " + objectId+" and typeID="+typeid);
           log.debug(sql2);
           sqlList.add(sql2.toString());

           try
           {
               dbm.executeBatch(sqlList);
           }
           catch(Exception e)
           {
               e.printStackTrace();
               log.fatal(e.getMessage());
               throw e;
           }
       }

       return bDeleted;
    }

    /*
    * 获取下一个审批人数据
    *
    */
    public ApprovalInfoVO getNextApprovalUser(long objectId, long processid, int sequencenumber,long typeid) throws Exception
    {
    	// Reads the approver stored on the step after sequencenumber, together with whether that
    	// approver is fixed. When no such step exists, as after the last one, the VO keeps its
    	// default approver and fixperson true.
    	ApprovalInfoVO vo = new ApprovalInfoVO();
    	vo.fixperson=true;

        StringBuffer sql = new StringBuffer();
        //配合下面的where语句，查找下一个步骤的数据
        int curstep = sequencenumber + 1;
        sql.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
        sql.append(" from object_approvalinfo  A,cfg_approval B, cfg_process  C, object_process  D");
        sql.append(" where A.processid = " + processid);
        sql.append(" and A.objectid = " + objectId+" and A.typeID="+typeid);
        // Asking with sequencenumber 2 reads step 3. The template step is matched by the same
        // number and must have delFlag 0.
        sql.append(" and A.sequencenumber = " + curstep);
        sql.append(" and B.processTemplateID = C.processTemplateID and B.sequencenumber = A.sequencenumber and B.delFlag = 0");
        sql.append(" and D.processid = A.processid");
        sql.append(" and D.typeID = A.typeID");
        sql.append(" and C.processtemplateid = D.processtemplateid");
        log.debug(sql);

        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());

            while(rs.next())
            {
                vo.approvaluserid = rs.getInt(1);
                vo.approvalusername = rs.getString(2);
                // A nonzero configured userID on the template step fixes the approver. Otherwise
                // the approver is fixed when cfg_process.fixperson is 0, and free for any other
                // value.
                if(rs.getInt(4) != 0){
                	vo.fixperson=true;
                }
                else
                	vo.fixperson = rs.getInt(3) == 0;
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return vo;
    }

    /**
     * 执行新建过程流程
     */
    public int startNewApprovalProcess(int userid, long objectId,long typeid, String remark, ArrayList approvaluserids, long processTemplateid, HashMap framemap)
    throws Exception
    {
        // Launches a step-by-step process with one step per approver, in list order. Approval rows
        // are copied from the template's cfg_approval step with the same sequence number, so each
        // step takes its remark and stepname from configuration. The launch audit, attachments, a
        // message to the first approver and the form data are then queued and run in one batch.
        int count = 1;
        java.util.Date today = DateUtil.getToday().getTime();

        List sqlList = new ArrayList();
        UIDGenerator uid = new UIDGenerator();
        long pjprocessid = uid.getNewID(dbm, "pjprocessid");               //取流程id

        //步骤1：将流程插入到项目流程表中
        StringBuffer sql = new StringBuffer();
        sql.append("insert into object_process(processid, objectid,processtemplateid,typeID, processstatus, remark, userid, currentstep, stepnum,workflowdate)");
        sql.append(" values(");
        sql.append(pjprocessid);                                            //processid(流程id)
        // objectid is written as quoted text here, whereas the judge launch writes it as a number.
        sql.append(", '" +objectId);                                                  //objectid(对象ID)
        sql.append("'," + processTemplateid);                                         //processtemplateid(流程模板id)
        sql.append(", " +typeid );     
        sql.append(", 1");                                                     //processstatus(流程状态，1发起)
        sql.append(", '" + escapeSql(remark) + "'");
        sql.append("," + userid);                                                            //userid(当前用户)
        sql.append(", 1");                                                     //currentstep(当前步骤，1)
        sql.append(", " + approvaluserids.size());                             //stepnum(总步骤数)
        sql.append("," + DateUtil.convertDate(new java.util.Date()));
        sql.append(")");
        log.debug(sql);
        sqlList.add(sql.toString());

        //步骤2：创建流程审批信息
        for(int i = 0; i < approvaluserids.size(); i++)
        {
            int sequencenumber = i + 1;                                                     //步骤号码
            int approvaluserid = ((Integer)approvaluserids.get(i)).intValue();  //取当前审批人id

            StringBuffer sql2 = new StringBuffer();
            sql2.append("insert into object_approvalinfo(APPROVALID, objectid,typeID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID)");
            // The insert copies approvaltemplateid, remark, stepname and sequencenumber from the
            // matching template step. If the template has no active step with that number, no row
            // is inserted for that approver. Three approvers give rows for steps 1, 2 and 3.
            sql2.append(" select approvaltemplateid, " + objectId + ", " + typeid + ", null, 1, remark, "
                + approvaluserid +", " + DateUtil.convertDate(DateUtil2.toString(today, true)) + ""
                + ", " + userid + ", 0, stepname, sequencenumber, " + pjprocessid);
            sql2.append(" from cfg_approval");
            sql2.append(" where delflag <> 1");
            sql2.append(" and processtemplateid=" + processTemplateid + "");
            sql2.append(" and sequencenumber = " + sequencenumber);

            log.debug(sql2);
            sqlList.add(sql2.toString());
        }

        //步骤4：向审核历史表中插入数据
        StringBuffer sql3 = new StringBuffer();
        sql3.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql3.append(" values(");
        sql3.append(pjprocessid);
        sql3.append(" ,0");                                                                   //stepid(发起步骤为0)
        sql3.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
        sql3.append(" , " + userid);                                                          //optperson(当前用户)
        sql3.append(" ,'" + escapeSql(remark) + "'");                                                      //remark(描述)
        sql3.append(", '发起'");
        sql3.append(")");
        log.debug(sql3);
        sqlList.add(sql3.toString());

      //把附件代码加进去
        List list ;
        try
        {
        	sqlList.add(deleteFileInfoSql((String[]) framemap.get("systemFileName"),pjprocessid).toString());
        	list=(List) framemap.get("fileInfoList");
            if(!list.isEmpty()&&list.size()>0){
            	for(int i=0 ;i<list.size();i++){
                	sqlList.add(addFileInfoSql((com.galnevia.process.share.vo.FIleInfoVO) list.get(i),pjprocessid).toString());
                }
            }
        }
        catch(Exception e)
        {
            log.error("startNewPhaseApprovalProcess() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }  	
        
        //查找发送消息所需的参数
        String nameSql="select distinct processname phasename from cfg_process where PROCESSTEMPLATEID='"+processTemplateid+"'";
        String objectStatusName= dbm.executeQueryString(nameSql);  
        // Only the first approver is notified at launch. approvaluserids must not be empty,
        // because get(0) throws before anything is batched.
        String userIDS=((Integer)approvaluserids.get(0)).toString();//取第一个审批人
        
        if(userIDS==null)
     	   userIDS="0";
        
      Hashtable objectAttribute = new Hashtable();
    	objectAttribute.put("流程", objectStatusName);
	        if(typeid==1){
	      	  String name =dbm.executeQueryString("select changename from pj_change where changeid="+objectId);
			  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
			  objectAttribute.put("流程关联对象",name);
			  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		    		  objectId,pid,0,0,userIDS,objectAttribute, 11);                     
			  sqlList.addAll(objectList);
	        }else if(typeid==2){
	      	  String name =dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId);
			  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
			  objectAttribute.put("流程关联对象",name);
			  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		    		  objectId,pid,0,0,userIDS,objectAttribute, 12);                        
			  sqlList.addAll(objectList);
	        }else if(typeid==21){
	      	  String name =dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId);
			  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
			  objectAttribute.put("流程关联对象",name);
			  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		    		  objectId,pid,0,0,userIDS,objectAttribute, 21);                     
			  sqlList.addAll(objectList);
	        }else if(typeid==119){
		      long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
			  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
			  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
		    		  objectId,pid,0,0,userIDS,objectAttribute, 119);                     
			  sqlList.addAll(objectList);
	        }
	        try
	        {
	       	    // State 0 finds the form class through the template id, and the form data is keyed
	       	    // by the new process id.
	       	    List list2= InsertFormSql(dbm,(HashMap) framemap.get("request"),(int) processTemplateid,(int)pjprocessid,(int)objectId,0);
	        	sqlList.addAll(list2);
	            dbm.executeBatch(sqlList);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	            log.fatal(e.getMessage());
	            throw e;
	        }
        
        return count;
    }


    /**
     * 变更流程中锁定当前步骤
     * 返回值表示：true流程已完成，false流程未完成
     */
    public boolean approvalPhaseProcess(int userid, long objectId, long processid, int sequencenumber, int status, String remark, int nextapprovaluserid,long typeid)
    throws Exception
    {
        // Records one approver's decision on one step and moves the process on: status 2 approves
        // and 3 rejects. It queues the step update, an optional reassignment of the next step, the
        // process status, an audit row, the object's status switch when the last step is approved,
        // and a message. It then runs them in one batch and returns true only when the process
        // completed.
        boolean nextStep = false;
        long changeid = -1;
        String stat="";
        // Stays 5, meaning step-by-step, when no row matches. The statements below are then built
        // with no process data read.
        int approvaltype = 5;

        //先获取状态中的数据
        StringBuffer sql = new StringBuffer();

        // Each typeid joins its own object table, so the row is found only while the object still
        // exists there.
        if(typeid==1){
        	sql.append("select A.currentstep, A.stepnum, A.objectID, B.changeid,c.approvaltype");
            sql.append(" from object_process  A, pj_change  B,cfg_process  c");
            sql.append(" where A.processid = " + processid);
            sql.append(" and A.objectID = " + objectId);
            sql.append(" and B.changeid = A.objectid and c.processtemplateid = A.processtemplateid ");
        }else if(typeid==2){ 
            sql.append("select A.currentstep, A.stepnum, A.objectID,10000000000, c.approvaltype");
            sql.append(" from object_process  A, pj_maintain  B,cfg_process  c");
            sql.append(" where A.processid = " + processid);
            sql.append(" and A.objectID = " + objectId);
            sql.append(" and B.maintainid = A.objectID and c.processtemplateid = A.processtemplateid ");
        }else if(typeid==21){
         sql.append("select A.currentstep, A.stepnum, A.objectID,10000000000, c.approvaltype");
         sql.append(" from object_process  A, tk_baseinfo  B,cfg_process  c");
         sql.append(" where A.processid = " + processid);
         sql.append(" and A.objectID = " + objectId);
         sql.append(" and B.taskid = A.objectID and c.processtemplateid = A.processtemplateid ");
        }else if(typeid==119){
            sql.append("select A.currentstep, A.stepnum, A.objectID,10000000000, c.approvaltype");
            sql.append(" from object_process  A, publish_baseinfo  B,cfg_process  c");
            sql.append(" where A.processid = " + processid);
            sql.append(" and A.objectID = " + objectId);
            sql.append(" and B.publishid = A.objectID and c.processtemplateid = A.processtemplateid ");
           }
        log.debug(sql);

        ResultSet rs = null;

        try
        {
            rs = dbm.read(sql.toString());
            while(rs.next())
            {
            	
                // Approving the last step completes the process. With stepnum 3, approving step 3
                // sets nextStep, while approving step 2 does not.
                if(rs.getInt(1) == rs.getInt(2) && status == 2)//当前步骤=最后一步,并且是批准状态
                {
                    nextStep = true;
                }
                
                changeid=rs.getLong(3);
                stat=rs.getString(4);
                approvaltype = rs.getInt(5);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();
        
        if(approvaltype == 1)//判断类流程始终不能终结
        {
            nextStep = false;
        }

        int kind2 = 0;
        // A judge rejection is stored as status 2 and remembered in kind2. The process row stays
        // open, and only the audit text shows 拒绝: status 3 on a type 1 process becomes status 2
        // with kind2 1.
        if(approvaltype == 1 && status == 3)//判断类流程被拒绝
        {
            status = 2;
            kind2 = 1;
        }

        List sqlList = new ArrayList();

        //步骤1：向审核信息更新sql中加入更新审核状态的sql
        StringBuffer sql1 = new StringBuffer();
        sql1.append("update object_approvalinfo ");
        sql1.append("set status = " + status);
        sql1.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");
        sql1.append(" , modifyperson = " + userid);
        // The step row is chosen by the step number passed in, not by the process's currentstep.
        sql1.append(" where processid = " + processid +" and objectID = " + objectId+" and typeID="+typeid);
        sql1.append(" and sequencenumber = " + sequencenumber);
        if(approvaltype == 1)//判断类流程只有自己可以更新自己的状态
        {
            sql1.append(" and approvaluserid = " + userid);
        }
        log.debug(sql1);
        sqlList.add(sql1.toString());

        //步骤2：向审核人更新sql中加入更改下一审核人的语句
        if(status == 2 && nextapprovaluserid > 0)//当前为批准状态,需要指定下一个审批人
        {
            // The reassignment targets the following step. It is logged with its own 更换下一审批人 audit
            // row at the current step number.
            int nextstep = sequencenumber + 1;

            StringBuffer sql2 = new StringBuffer();
            sql2.append("update object_approvalinfo ");
            sql2.append("set approvaluserid = "+nextapprovaluserid);
            sql2.append(" , modifydate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");
            sql2.append(" , modifyperson = " + userid);
            sql2.append(" where processid = " + processid +" and objectID = " + objectId+" and typeID="+typeid);
            sql2.append(" and sequencenumber = " + nextstep);
            log.debug(sql2);
            sqlList.add(sql2.toString());

            StringBuffer sql5 = new StringBuffer();
            sql5.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
            sql5.append(" values(");
            sql5.append(processid); //processid(流程id)
            sql5.append(" ," + sequencenumber); //stepid(步骤号码)
            sql5.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
            sql5.append(" , " + userid);                                //optperson(当前用户)
            sql5.append(" ,'" + escapeSql(remark) + "'");                            //remark(描述)
            sql5.append(", '更换下一审批人'");
            sql5.append(")");
            log.debug(sql5);
            sqlList.add(sql5.toString());
        }

        //步骤3：向流程更新sql加入更新流程状态的语句
        StringBuffer sql3 = new StringBuffer();
        if(nextStep)
        {
            //如果已经是最后一步，直接设置状态为完成
            sql3.append("update object_process set processstatus = 6");
        }
        else
        {
            //否则更新当前状态
            sql3.append("update object_process set processstatus = " + status);
        }

        // Only a step-by-step approval that is not the last advances currentstep. Approving step 2
        // of 3 writes status 2 and currentstep 3, while a rejection keeps the current step and
        // writes status 3.
        if(!nextStep && status == 2 && approvaltype == 5)
        {
            //步骤号码滚动
            sql3.append(" , currentstep = " + (sequencenumber + 1));
        }

        sql3.append(" where processid = " + processid +" and objectID = " + objectId+" and typeID="+typeid);
        log.debug(sql3);
        sqlList.add(sql3.toString());

        //步骤4：向审核历史表中插入数据
        StringBuffer sql4 = new StringBuffer();
        sql4.append("insert into object_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sql4.append(" values(");
        sql4.append(processid); //processid(流程id)
        sql4.append(" ," + sequencenumber); //stepid(步骤号码)
        sql4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true))+"");//optdate(当前时间)
        sql4.append(" , " + userid);                                //optperson(当前用户)
        sql4.append(" ,'" + escapeSql(remark) + "'");                            //remark(描述)

        // Sets the audit text. Approval of either kind gives 批准, and a judge rejection (kind2 1)
        // or a step rejection (status 3) gives 拒绝.
        if(status == 2 && approvaltype == 5
        || status == 2 && approvaltype == 1 && kind2 == 0)
        {
            sql4.append(", '批准'");
        }
        else if(status == 2 && kind2 == 1 || status == 3)
        {
            sql4.append(", '拒绝'");
        }

        sql4.append(")");
        log.debug(sql4);
        sqlList.add(sql4.toString());

        //步骤5：完成流程时必须执行的过程
        if(nextStep)
        {
       if(typeid==1||typeid==2||typeid==119){//执行状态切换的写死的动作 
          //根据流程的名称来判断对象状态
          StringBuffer sql2 = new StringBuffer();
          // The target status is found as in execProjectProcess, but through the running process's
          // template. typeid then picks the workprocess_stat objectid that turns the name into a
          // statid.
          sql2.append("SELECT distinct cfg_proc.objectname ").
          append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,object_process pj,cfg_process cfg_process ").
          append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and pj.processtemplateid=cfg_process.processtemplateid ").
          append(" and cfg_proc.type=cfg_process.type and (cfg_proc.TYPENAME='变更状态切换' or cfg_proc.TYPENAME='维护状态切换' or cfg_proc.TYPENAME='发布状态切换')").
  	     	  append(" and pj.processid='"+processid+"'");
          
          String newStatName = dbm.executeQueryString(sql2.toString());
          if(newStatName!=null){
        	  if(typeid==1)
        		  sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=11 and statname='"+escapeSql(newStatName)+"'"),typeid));
        	  else if(typeid==2)
        		  sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=12 and statname='"+escapeSql(newStatName)+"'"),typeid));
        	  else
        		  sqlList.addAll(finishPhaseWorkflow(objectId,dbm.executeQueryInt("select statid from workprocess_stat where objectid=119 and statname='"+escapeSql(newStatName)+"'"),typeid));
          }
       }else if(typeid==21){   //wbs元素写死的状态切换
            StringBuffer sql2 = new StringBuffer();
            sql2.append("SELECT distinct cfg_proc.objectname ").
            append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,object_process pj,cfg_process cfg_process ").
            append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and pj.processtemplateid=cfg_process.processtemplateid ").
            append(" and cfg_proc.type=cfg_process.type and cfg_proc.TYPENAME='WBS元素管控状态切换'").
    	     	  append(" and pj.processid='"+processid+"'");
			  // WBS elements map the name to a control state as elsewhere (未开启 1, 开启 0, 关闭 2) and
			  // queue the statements returned by WBSCtlMgr.chgStat.
			  String newStatName = dbm.executeQueryString(sql2.toString());//wbs元素状态名
				if(newStatName!=null){
				int ctlStat = 0;	
				if(newStatName.equals("未开启"))
				{
					ctlStat = 1;
				}
				else if(newStatName.equals("开启"))
				{
					ctlStat = 0;
				}
				else if(newStatName.equals("关闭"))
				{
					ctlStat = 2;
				}
		 		 WBSCtlMgr lWBSCtlMgr = new WBSCtlMgr();
		 		 long projectId = dbm.executeQueryLong("select projectid from tk_baseinfo where delflag=0 and taskid="+objectId);
		 		 sqlList.addAll(lWBSCtlMgr.chgStat(dbm, projectId, (int)objectId, ctlStat));
      	 }
      }
    }
        // On rejection the initiator receives a notice whose process name carries a 被拒绝 suffix.
        // Judge rejections have already been turned into status 2, so only step-by-step rejections
        // reach here.
        if(status==3){
     	   String siteID="";
     	   String nameSql="select distinct processname phasename from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID="+objectId+" and typeID="+typeid;
			  String objectStatusName= dbm.executeQueryString(nameSql);  
     	   String userIDS=dbm.executeQueryString("select userid from object_process where processid='"+processid+"' and typeID="+typeid);//发起人ID
     	   if(userIDS==null)
     	   userIDS="0";
     	   
     	   Hashtable objectAttribute = new Hashtable();
         	objectAttribute.put("流程", objectStatusName+"（被拒绝）");
	 	        if(typeid==1){
		 	      	  String name =dbm.executeQueryString("select changename from pj_change where changeid="+objectId);
				  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
				  objectAttribute.put("流程关联对象",name);
				  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 11);
				  if(approvaltype == 5){
					    sqlList.addAll(objectList);
					  }
		        }else if(typeid==2){
		      	  String name =dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId);
				  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
				  objectAttribute.put("流程关联对象",name);
				  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 12);
				  if(approvaltype == 5){
					    sqlList.addAll(objectList);
					  }
		        }else if(typeid==21){
		      	  String name =dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId);
				  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
				  objectAttribute.put("流程关联对象",name);
				  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
			    		  objectId,pid,0,0,userIDS,objectAttribute, 21);
				  if(approvaltype == 5){
					    sqlList.addAll(objectList);
					  }
		        }else if(typeid==119){
				      long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
					  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
					  List objectList = new SystemMsgManager().addSystemMsg(dbm, 0, "流程", 66,
				    		  objectId, pid, 0, 0, userIDS, objectAttribute,119);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
		        }
     	  
        }  	  
        //流转操作发送信息
       if(nextStep&&status!=3){
    	   String siteID="";
    	   String nameSql="select distinct processname phasename from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID="+objectId+" and typeID="+typeid;
			   String objectStatusName= dbm.executeQueryString(nameSql);  
    	   // On completion the initiator is read from object_process, and the message code is the
    	   // process's template id rather than 66.
    	   String userIDS=dbm.executeQueryString("select userid from object_process where processid='"+processid+"' and typeID="+typeid);//发起人ID
    	   if(userIDS==null)
    	   userIDS="0";
    	   Hashtable objectAttribute = new Hashtable();
       	   int template=dbm.executeQueryInt("select processtemplateid from object_process where processid='"+processid+"'");
       	   objectAttribute.put("流程", objectStatusName);
	 	       if(typeid==1){
	 		 	      	  String name =dbm.executeQueryString("select changename from pj_change where changeid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 11);
					  // As in the other branches, the list is queued only for approval type 5.
					  // approvaltype 1 never completes, so judge processes get no completion
					  // notice.
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==2){
			      	  String name =dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 12);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==21){
			      	  String name =dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",template,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 21);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==119){
					      long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
						  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
						  List objectList = new SystemMsgManager().addSystemMsg(dbm, 0, "流程", template,
					    		  objectId, pid, 0, 0, userIDS, objectAttribute,119);
						  if(approvaltype == 5){
							    sqlList.addAll(objectList);
							  }
			        }
        }else if(!nextStep&&status!=3){
     	   String siteID="";
     	   // A decision that does not complete the process notifies the next approver. Judge
     	   // decisions also pass through here, but their message list is not queued.
     	   String nameSql="select distinct processname phasename from object_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processid+"' and objectID="+objectId+" and typeID="+typeid;
 		   String objectStatusName= dbm.executeQueryString(nameSql);  
     	   // These reads run before the batch below, so CURRENTSTEP still holds the step just
     	   // decided. CURRENTSTEP + 1 therefore names the approver who comes next. For example,
     	   // approving step 2 addresses the approver stored on step 3, unless the batch gives that
     	   // step a new approver.
     	   String userIDS=dbm.executeQueryString("select pa.approvaluserid from object_process pj,object_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP+1=pa.SEQUENCENUMBER and pj.processid='"+processid+"'");
     	   // An approver named in this call replaces the stored one, matching the reassignment
     	   // queued above.
     	   if(status == 2 && nextapprovaluserid > 0)
     		   userIDS = String.valueOf(nextapprovaluserid);
     	   if(userIDS==null)
     	   userIDS="0";

     	   Hashtable objectAttribute = new Hashtable();
         	objectAttribute.put("流程", objectStatusName);
	 	        if(typeid==1){
	 		 	      	  String name =dbm.executeQueryString("select changename from pj_change where changeid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from pj_change where changeid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 11);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==2){
			      	  String name =dbm.executeQueryString("select name from pj_maintain where maintainid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from pj_maintain where maintainid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 12);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==21){
			      	  String name =dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+objectId);
					  long pid = dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+objectId);
					  objectAttribute.put("流程关联对象",name);
					  List objectList = new SystemMsgManager().addSystemMsg(dbm,0,"流程",66,
				    		  objectId,pid,0,0,userIDS,objectAttribute, 21);
					  if(approvaltype == 5){
						    sqlList.addAll(objectList);
						  }
			        }else if(typeid==119){
					      long pid = dbm.executeQueryLong("select publishid from publish_baseinfo where publishid="+objectId);
						  objectAttribute.put("流程关联对象",dbm.executeQueryString("select publishname from publish_baseinfo where publishid="+objectId));
						  List objectList = new SystemMsgManager().addSystemMsg(dbm, 0, "流程", 66,
					    		  objectId, pid, 0, 0, userIDS, objectAttribute,119);
						  if(approvaltype == 5){
							    sqlList.addAll(objectList);
							  }
			        }
        	  
        }

        try
        {
            // The statement list built above runs here in a single executeBatch call. A failure is
            // logged and rethrown, so nextStep is returned only after success.
            dbm.executeBatch(sqlList);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return nextStep;
    }

    /**
     * 生成对象状态改变的sql
     * @param objectId
     * @param statcode
     * @param typeid
     * @return 状态切换sql
     */
    private List finishPhaseWorkflow(long objectId, int statcode,long typeid)
    {
    	// Builds the status update for one object. statcode goes to changestatus, status or stat
    	// for typeid 1, 2 and 119. For typeid 21, statcode is a control state handed to
    	// WBSCtlMgr.chgStat. A failure there is rethrown unchecked, so the caller's batch does not run.
    	List objectStatusList = new ArrayList();

        StringBuffer sql = new StringBuffer();
        if(typeid==1){
        	sql.append("update pj_change set changestatus = " + statcode);
            sql.append(" where changeid = " + objectId);
        }
        else if(typeid==2)
        {
            sql.append("update pj_maintain set status = " + statcode);
            sql.append(" where maintainid = " + objectId);
        }else if(typeid==21){
   		 	   WBSCtlMgr lWBSCtlMgr = new WBSCtlMgr();
   		 	   long projectId = 0;
   		 	   
   		 	   try {
					projectId = dbm.executeQueryLong("select projectid from tk_baseinfo where delflag=0 and taskid="+objectId);
					objectStatusList.addAll(lWBSCtlMgr.chgStat(dbm, projectId, (int)objectId, statcode));
				} catch (SQLException e) {
					throw new RuntimeException(e);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
        }else if(typeid==119){
        	sql.append("update publish_baseinfo set stat=" + statcode);
            sql.append(" where publishid = " + objectId);
        }
        log.debug(sql);
        // For typeid 21 the statements come from chgStat instead, so the unused buffer is not
        // added.
        if(typeid!=21)
        	objectStatusList.add(sql.toString());

        return objectStatusList;
    }

    /**
     * 根据项目id判断是否存在同类流程
     * @param projectid
     * @return bHave 存在同类流程
     */
    private boolean hasSameLXWorkflow(long projectid)
    throws Exception
    {
        // Counts the project's pj_process rows whose template has type 1, in any status. Any
        // earlier type 1 process, finished or not, makes the result true.
        boolean bHave = false;

        StringBuffer sql = new StringBuffer();
        sql.append("select count(processid)");
        sql.append(" from pj_process ");
        sql.append(" where projectid = " + projectid);
        sql.append(" and processtemplateid in(");
        sql.append(" select processtemplateid from cfg_process");
        sql.append(" where type = 1");
        sql.append(")");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            if(rs.next())
            {
                 bHave = rs.getInt(1) > 0;
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return bHave;
    }

    /**
     * 根据项目id判断是否存在同类流程
     * @param projectid
     * @return bHave 存在同类流程
     */
    private boolean hasSameBGWorkflow(long projectid)
    throws Exception
    {
        boolean bHave = false;

        // Counts the project's type 2 processes in pj_process that are still live: status 0, 1, 3
        // or 5, or status 2 with currentstep not past stepnum. A type 2 process with status 4 or
        // 6, or with status 2 at step 4 of 3, does not count.
        StringBuffer sql = new StringBuffer();
        sql.append("select count(processid)");
        sql.append(" from pj_process ");
        sql.append(" where projectid = " + projectid);
        sql.append(" and processtemplateid in(");
        sql.append(" select processtemplateid from cfg_process");
        sql.append(" where type = 2");
        sql.append(")");
        sql.append(" and (");
        sql.append("processstatus = 0");
        sql.append(" or processstatus = 1");
        sql.append(" or processstatus = 3");
        sql.append(" or processstatus = 5");
        sql.append(" or (processstatus = 2 and currentstep <= stepnum)");
        sql.append(")");
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            if(rs.next())
            {
                 bHave = rs.getInt(1) > 0;
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        return bHave;
    }

    /**
     * 根据项目id和流程模板号判断是否存在同类的BG、LX流程
     * @param projectid
     * @param processTemplateId
     * @return bHave 存在同类流程
     */
    public boolean hasSameWorkflow(long projectid, int processTemplateId)
    throws Exception
    {
        boolean bHave = false;
        int processType = 0;

        // Reads the template's type and checks pj_process for the same kind: type 1 through
        // hasSameLXWorkflow and type 2 through hasSameBGWorkflow. Any other type, or a template id
        // with no row (the type stays 0), returns false.
        StringBuffer sql = new StringBuffer();
        sql.append(" select type from cfg_process");
        sql.append(" where processtemplateid = " + processTemplateId);
        log.debug(sql);

        ResultSet rs = null;
        try
        {
            rs = dbm.read(sql.toString());
            if(rs.next())
            {
                    processType = rs.getInt(1);
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        rs.close();

        if(processType == 1)
        {
            bHave = hasSameLXWorkflow(projectid);
        }
        else if(processType == 2)
        {
            bHave = hasSameBGWorkflow(projectid);
        }

        return bHave;
    }
    /*
    * 根据不同的流程id，返回不同的sql语句
    */
    public StringBuffer getUpdateSql(DBManager dbm,HashMap framemap,long processid)
    throws Exception
    {
        // Builds one UPDATE for the form table named by framemap's applyType code, using the value
        // object stored under the matching key and keyed by processid. Text fields are escaped and
        // quoted, numbers are appended as they are, and dates go through convertDate. An applyType
        // matching none of the five codes returns an empty buffer, and a missing one throws and is
        // rethrown as a plain Exception.
        StringBuffer sql=new StringBuffer();
       	try
        {
        	  	  
       		 String objectName=(String) framemap.get("applyType");
       		    //立项申请
           		if(objectName.equals("515"))
           		{
           			// Code 515 expects a ProposalFormVO under proposalFormVO. It rewrites project
           			// type, planned income, corporation, start date, remark and the modify stamps.
           			ProposalFormVO vo =(ProposalFormVO) framemap.get("proposalFormVO");
           			sql.append("update pj_proposalform set ")
           			.append("projecttype=").append(vo.getProjecttype())
           			.append(",planincome=").append(vo.getPlanincome())
           			.append(",plancorp=").append("'").append(escapeSql(vo.getPlancorp())).append("'")
           			.append(",planstartdate=").append(DateUtil.convertDate(vo.getPlanstartdate()))
           			.append(",remark=").append("'").append(escapeSql(vo.getRemark())).append("'")
           			.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()))
           			.append(",modifyperson=").append(vo.getModifyperson())
           			.append(" where processid=").append(processid);
           		}
           		
           		//项目变更
              	else if(objectName.equals("517"))
           		{
           			// Code 517 reads the ChangeFormVO under changeFormVO. It rewrites the change
           			// type and both the old and new income, cost and profit figures.
           			ChangeFormVO vo =(ChangeFormVO) framemap.get("changeFormVO");
           			sql.append("update pj_changeform set ")
           			.append("changetype=").append("'").append(escapeSql(vo.getChangetype())).append("'")
           			.append(",oldcontractincome=").append(vo.getOldcontractincome())
           			.append(",oldcostprice=").append(vo.getOldcostprice())
           			.append(",oldprofit=").append(vo.getOldprofit())
           			.append(",newcontractincome=").append(vo.getNewcontractincome())
           			.append(",newcostprice=").append(vo.getNewcostprice())
           			.append(",newprofit=").append(vo.getNewprofit())
           			.append(",remark=").append("'").append(escapeSql(vo.getRemark())).append("'")
           			.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()))
           			.append(",modifyperson=").append(vo.getModifyperson())
           			.append(" where processid=").append(processid);
           		}
                 
           		//管理结项申请
           		else if(objectName.equals("518"))
           		{
           			// Code 518 reads the ManageCloseFormVO under manageCloseFormVO. Every field it
           			// writes except the modify stamps is escaped text.
           			ManageCloseFormVO vo =(ManageCloseFormVO) framemap.get("manageCloseFormVO");
           			sql.append("update pj_managecloseform set ")
           			.append("closetype=").append("'").append(escapeSql(vo.getClosetype())).append("'")
           			.append(",finalreport=").append("'").append(escapeSql(vo.getFinalreport())).append("'")
           			.append(",summary=").append("'").append(escapeSql(vo.getSummary())).append("'")
           			.append(",materialdetail=").append("'").append(escapeSql(vo.getMaterialdetail())).append("'")
           			.append(",closedoc=").append("'").append(escapeSql(vo.getClosedoc())).append("'")
           			.append(",sourceprograme=").append("'").append(escapeSql(vo.getSourceprograme())).append("'")
           			.append(",productintroduce=").append("'").append(escapeSql(vo.getProductintroduce())).append("'")
           			.append(",remark=").append("'").append(escapeSql(vo.getRemark())).append("'")
           			.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()))
           			.append(",modifyperson=").append(vo.getModifyperson())
           			.append(" where processid=").append(processid);
           		}
           		//财务结项申请
           		else if(objectName.equals("519"))
           		{
           			// Code 519 reads the FinanceCloseFormVO under financeCloseFormVO. It writes
           			// the three sums unquoted, so they must be numeric.
           			FinanceCloseFormVO vo =(FinanceCloseFormVO) framemap.get("financeCloseFormVO");
           			sql.append("update pj_financecloseform set ")
           			.append("sumplanincome=").append(vo.getSumplanincome())
           			.append(",sumactualincome=").append(vo.getSumactualincome())
           			.append(",sumsalecost=").append(vo.getSumsalecost())
           			.append(",remark=").append("'").append(escapeSql(vo.getRemark())).append("'")
           			.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()))
           			.append(",modifyperson=").append(vo.getModifyperson())
           			.append(" where processid=").append(processid);
           		}
           	//审计申请
           		else if(objectName.equals("516"))
           		{
           			// Code 516 reads the AuditFormVO under auditFormVO and changes only the remark
           			// and the modify stamps.
           			AuditFormVO vo =(AuditFormVO) framemap.get("auditFormVO");
           			sql.append("update pj_auditform set ")
           			.append("remark=").append("'").append(escapeSql(vo.getRemark())).append("'")
           			.append(",modifydate=").append(DateUtil.convertDate(vo.getModifydate()))
           			.append(",modifyperson=").append(vo.getModifyperson())
           			.append(" where processid=").append(processid);
           		}
       	
        }
        catch (Exception e) {
            log.error("getUpdateSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }

        return sql;
    }
   /*
    * 获取流程表单数据和附件信息
    * objectid:传入对象的id.模板or流程id
    * lookflow 为0时按模板id查询，否则按流程id查询
    */    
    public HashMap getProcessInfo(DBManager dbm,long objectid,long typeid,long lookflow)
    throws Exception
    {
    	 // Loads what a form page needs: the form's saved values, its page URL and the attachment
    	 // list. lookflow 0 treats objectid as a template id, and any other value as a process id.
    	 // Either way the form comes from workflow_form through the process type's execcondition,
    	 // which must not be null or the text null.
    	 HashMap hm=new HashMap();
       	try
        {
        	StringBuffer sql =new StringBuffer();
        	if(lookflow==0)
        	sql.append("select formid,wftype,formname,formurl,classname,jsname from workflow_form where formid=( select execcondition from cfg_processtype where type=(select type from cfg_process where processtemplateid=").append(objectid+") and execcondition is not null and execcondition !='null')");
        	else
        	sql.append("select formid,wftype,formname,formurl,classname,jsname from workflow_form where formid=(select execcondition from cfg_processtype where execcondition is not null and execcondition !='null' and type=(select type from cfg_process where processtemplateid=(select processtemplateid from object_process where processid=").append(objectid+")))");
        	
        	List list=dbm.executeQueryVector3(sql.toString());
        	
        	Iterator it= list.iterator();
        	
        	String className;
        	String url;
        	int type;
        	// With no form configured, the map gets no workflow_form_values or formurl entry, but
        	// the attachments are still loaded.
        	if(it.hasNext()){
        	   Hashtable hp = (Hashtable)it.next();
		       className=hp.get("classname".toUpperCase()).toString();
		       url=hp.get("formurl".toUpperCase()).toString();
		       Integer.parseInt(hp.get("formid".toUpperCase()).toString());
		       type=Integer.parseInt(hp.get("wftype".toUpperCase()).toString());
		       
		       // The form class is created by name and must implement FormInterface. A template
		       // lookup asks it for record 0 and a process lookup for the process id, with the
		       // form's wftype and the object typeid passed along.
		       FormInterface fm = (FormInterface) Class.forName(className).newInstance();
	           long workFlownum = objectid;
	           if(lookflow==0)
	        	   workFlownum=0;
	           hm.put("workflow_form_values", fm.getFormDataFromDB(dbm, (int)workFlownum, type ,(int)typeid,0));
	           hm.put("formurl", url);
        	}
        	
        	   List fileInfoList=new ArrayList();
           	   StringBuffer fLSql =new StringBuffer();
        	   // Attachments are the pj_fileinfo rows of relateobjecttype 7 whose busiobjectid is
        	   // objectid, sorted by name. With lookflow 0 that id is a template id.
        	   // systemFileName is filled from originalFileName too.
        	   fLSql.append("select originalFileName,parentpath as url,originalFileName systemFileName from pj_fileinfo where relateobjecttype='7' and  busiobjectid='").append(objectid).append("' order by originalFileName");
        	   Iterator iFL = null;
        	   FIleInfoVO fleinfovo=null;
        	   String url2="";
        	   iFL = dbm.executeQueryVector3(fLSql.toString()).iterator();
               while(iFL.hasNext())
               {	  
            	   fleinfovo=new FIleInfoVO();
                   Hashtable htiFL = (Hashtable) iFL.next();
                   fleinfovo.setOriginalFileName(htiFL.get("originalFileName".toUpperCase()).toString());
                   url2="";
                   try
   	               {
                	   // A missing FileManagerPath setting prints the trace and leaves the prefix
                	   // empty, so the URL becomes parentpath, a slash and the name.
                	   url2=Environment.getInstance().getParameter("FileManagerPath").getValue();
   	               }
   	               catch(SystemConfigException s){
   	            	   s.printStackTrace();
   	               }                   
                   // The URL joins the configured prefix, parentpath, a slash and the file name.
                   // For prefix files/, path a and name b.txt it gives files/a/b.txt.
                   fleinfovo.setUrl(url2+htiFL.get("url".toUpperCase()).toString()+"/"+htiFL.get("originalFileName".toUpperCase()).toString());
                   fleinfovo.setSystemFileName(htiFL.get("systemFileName".toUpperCase()).toString());
                   fileInfoList.add(fleinfovo);      
               }
               hm.put("fileInfoList", fileInfoList);
        }
        catch(SQLException e)
        {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }catch (Exception e) {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return hm;
    }

	  /**
	   * 增加附件信息
	   * @param fileinfovo FileInfoVO　附件信息
	   * @param busiObjectId
	   * @return
	   * @throws Exception
	   */
    public StringBuffer addFileInfoSql(FIleInfoVO fileinfovo, long busiObjectId)
   throws Exception
	 {
	   // Returns an INSERT for one attachment and does not run it. The row gets a fresh fileinfoid
	   // from the fileinfoid sequence, relateobjecttype 7, an empty url column and busiobjectid as
	   // quoted text.
	   StringBuffer sql=new StringBuffer();
	   try
	   {
		   UIDGenerator uid = new UIDGenerator();
		   long newID;
		   newID = uid.getNewID(dbm,"fileinfoid");
		   
		   // parentpath is the VO's URL cut before its last slash: docs/a/b.txt gives docs/a. A
		   // URL without a slash makes substring(0, -1) throw, and that is rethrown as a plain
		   // Exception.
		   sql.append("insert into pj_fileinfo ")
		   			   .append("(fileinfoid,originalFileName,parentpath,Remark,UploadTime,UploadUser,FileVersion,filetypeid,Stage,url,relateobjecttype,busiobjectid) ")
		           .append("values (").append(newID+",").append("'").append(escapeSql(fileinfovo.getOriginalFileName())).append("',")
		           .append("'").append(escapeSql(fileinfovo.getUrl().substring(0,fileinfovo.getUrl().lastIndexOf("/")))).append("',")	              
		    	   .append("'").append(escapeSql(fileinfovo.getRemark())).append("',")
		           .append(DateUtil.convertDate(fileinfovo.getUploadTime()))
		           .append(",").append(fileinfovo.getUploadUser())
		           .append(",").append("'").append(escapeSql(fileinfovo.getFileVersion())).append("',")
		           .append("'").append(escapeSql(fileinfovo.getType())).append("',")
		           .append(fileinfovo.getStage()).append(",")
		           .append("'").append("',").append(7).append(",")
		           .append("'").append(busiObjectId).append("')");                

	   }
	   catch(Exception e)
	   {
		   log.error("addFileInfoSql() [message]:" + e.getMessage());
		   throw new Exception(e.getMessage());
	   }
	   return sql;
	 }
   
   /**
	   * 删除附件信息，保留仍在使用的附件
	   * @param system 保留的附件文件名
	   * @param busiObjectId
	   * @return
	   * @throws Exception
	   */
    public StringBuffer deleteFileInfoSql(String[] system,long busiObjectId)
   throws Exception
	 {
	   StringBuffer sql=new StringBuffer();
	   try
	   {
		   // A null list deletes every type 7 attachment of busiobjectid. Otherwise the listed
		   // names survive: a.doc and b.pdf give originalFileName not in ('a.doc','b.pdf').
		   if(system==null)
		   sql.append("delete from pj_fileinfo where relateobjecttype=7 and busiobjectid=").append(busiObjectId);
		   else
		   sql.append("delete from pj_fileinfo where relateobjecttype=7 and busiobjectid=").append(busiObjectId).append(" and originalFileName not in ").append(getBatchSqlForString(system));
	   }
	   catch(Exception e)
	   {
		   log.error("deleteFileInfoSql() [message]:" + e.getMessage());
		   throw new Exception(e.getMessage());
	   }
	   return sql;
	 }
    
    /**
     * 获取String数组的批处理字符串
     * @param strArray
     * @return
     */
   public String getBatchSqlForString(String[] strArray)
   {
       // Wraps each string, escaped and quoted, in a parenthesised comma list: x and y's give
       // ('x','y''s'). An empty array gives ().
       String strSql = "(";

       for(int i = 0; i < strArray.length; i++)
       {
           if(i == 0)
           {
               strSql += "'" + escapeSql(strArray[i]) + "'";
           }
           else
           {
               strSql += ",'" + escapeSql(strArray[i]) + "'";
           }
       }

       strSql += ")";

       return strSql;
   }

   /**
    * 转义SQL字符串中的单引号，null按"null"输出
    * @param value
    * @return
    */
   private static String escapeSql(Object value)
   {
       // Doubles each single quote so the value can sit inside a quoted SQL literal, so it's
       // becomes it''s. null becomes the word null, which callers wrap in quotes as the text
       // 'null'.
       return value == null ? "null" : value.toString().replace("'", "''");
   }

   /**
    * 获取表的所有列名，以逗号分隔
    * @param dm
    * @param tablename
    * @return
    */
   public String getColumnName(DBManager dm,String tablename){
   	// Runs select * on the table only to read its metadata, and returns the column names
   	// upper-cased and joined by commas, such as ID,NAME. Failures are printed, not thrown, and the
   	// result set is closed in the finally block.
   	String data = "";
   	String sql = "select * from "+tablename;
   	ResultSet rs = null;
   	try {
           rs = dm.read(sql);
           ResultSetMetaData rsmd = rs.getMetaData();

           int i = rsmd.getColumnCount();

           for (int j = 0; j < i ; j++) {
               data = data + rsmd.getColumnName(j + 1).toUpperCase();
               data = data + ",";
           }
           if (!data.equals("")) {
               data = (data.substring(0, data.length() - 1));
           }
       }catch (Exception e) {
           e.printStackTrace();
       }finally {
           if (rs != null) {
               try {
                   rs.close();
               } catch (SQLException e) {
                   e.printStackTrace();
               }
           }
       }
		return data;
   }
   
   /**
    * 获取类名
    * @param dbm
    * @param objectid
    * @param typeid	为0时按模板id查询，否则按流程id查询
    * @return
    * @throws Exception
    */
   public Hashtable getClassName(DBManager dbm,int objectid,long typeid)
   throws Exception
   {
   	// Returns the first workflow_form row for the form configured on the process type, or null
   	// when none is found. Here typeid 0 treats objectid as a template id, and any other value
   	// treats it as a process id. Unlike getProcessInfo, this lookup does not skip an execcondition
   	// that is null or the text null.
   	Hashtable hp = null;
      	try
       {
       	   	
          	StringBuffer sql =new StringBuffer();
           	if(typeid==0)
           	sql.append("select formid,wftype,formname,formurl,classname,jsname from workflow_form where formid=( select execcondition from cfg_processtype where type=(select type from cfg_process where processtemplateid=").append(objectid+"))");
           	else
           	sql.append("select formid,wftype,formname,formurl,classname,jsname from workflow_form where formid=(select execcondition from cfg_processtype where type=(select type from cfg_process where processtemplateid=(select processtemplateid from object_process where processid=").append(objectid+"))" +")");
           	List list=dbm.executeQueryVector3(sql.toString());
           	Iterator it= list.iterator();
           	if(it.hasNext())
           	hp = (Hashtable)it.next();
       }
       catch(Exception e)
       {
           log.error("deleteFileInfoSql() [message]:" + e.getMessage());
           throw new Exception(e.getMessage());
       }
	   return hp;
   }
   /**
    * 生成保存流程表单数据的sql
    * @param dbm   传入
    * @param framemap   传入 页面的request.getParameter值集合
    * @param objectid 模板id或流程id
    * @param pjprocessid 流程id
    * @param projectid 对象id
    * @param state 为0时按模板id查找表单类，否则按流程id
    * @return
    * @throws Exception
    */    
     public  List InsertFormSql(DBManager dbm,HashMap framemap, int objectid,int pjprocessid,int projectid,int state)throws Exception
     {
       	// Asks the configured form class for the SQL that saves the request's form values under
       	// pjprocessid, and returns that list for the caller's batch without running it. A missing
       	// form row, a missing classname or an empty one gives an empty list. wftype from the form
       	// row is passed as the type, and projectid is passed as the object id.
       	try
        {
           Hashtable formclass=getClassName(dbm,objectid,state);
           if(formclass!=null){
				Object formObject = formclass.get("classname".toUpperCase());
				if (formObject != null) {
		           	String className = formObject.toString();
					if(className!=null&&!className.equals("")){
						int typeid = Integer.parseInt(formclass.get("wftype".toUpperCase()).toString());
						FormInterface fm = (FormInterface) Class.forName(className).newInstance();
					    return fm.saveFormDataToDB(dbm,framemap, pjprocessid,typeid,projectid);
					}
				}
		   }
        }
        catch(Exception e)
        {
        	log.error("InsertFormSql() [message]:" + e.getMessage());
    		throw new Exception(e.getMessage());
        }
	   	return new ArrayList();
     }

		/**
		 * 判断发布对象是否可编辑（没有进行中的发布流程）
		 * @param dm
		 * @param processTemplateId 发布对象的id
		 * @return
		 */
		  public boolean isFlowWrite(DBManager dm,int processTemplateId)
		    	throws Exception
		    {
		    	// Returns false when object_process holds a typeid 119 process for this id whose
		    	// status is neither 0, set by a reset, nor 6, set on completion; otherwise it
		    	// returns true. The parameter, though named as a template id, is compared with
		    	// object_process.objectid. The outer select returns publish_baseinfo rows whenever
		    	// that subquery finds a match.
		    	boolean bEdit = true;
		        if(bEdit)
		        {
		            StringBuffer sql_obj = new StringBuffer();

		            //发布对象
		            sql_obj.append("select publishid");
		            sql_obj.append(" from publish_baseinfo");
		            sql_obj.append(" where exists (select objectid from object_process where " +
		            		"typeid = 119 and processstatus <> 0 and processstatus <> 6 and objectid = "+processTemplateId+" )");                 
		            
		            log.debug(sql_obj.toString());              
		            try
		            {
		               if(dm.executeQueryVector3(sql_obj.toString()).size()>0)
		               {
		                    bEdit = false;
		               }  	
		            }
		            catch(Exception e)
		            {
		            	log.error(sql_obj.toString());
		            	log.error(e.getMessage());
		            	throw e;
		            }          
		        }
				return bEdit;
		    }
    
}
