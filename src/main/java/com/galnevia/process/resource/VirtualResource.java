/*
 * Manages virtual resources, meaning users created only to fill a role, for one project or
 * template WBS. It does this by building SQL strings and running them through DBManager. Every
 * table name comes from the WBSOri given to the constructor, so the same statements work on
 * project tables or on template tables. addResource adds a user row and a project-level assignment
 * under a project lock, while delResource and the uptResource overloads send their statements as
 * one batch. replaceResource first calls getReplaceResourceAssign, which clears and refills the
 * two assignment maps, then reads them to merge or reassign task assignments; because those maps
 * are instance state, calls on one instance must not overlap.
 */
package com.galnevia.process.resource;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.TaskLocker;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * 虚拟资源类,管理项目中的虚拟资源.
 * 可对虚拟资源进行增加、删除、修改、查询及替换.
 * 根据WBSOri从项目或模板出发.
 * </p>
 */
public class VirtualResource {
    // DBManager
    private DBManager dbm;
    /**
     * Chooses the table set used by every query in this class.
     */
    private WBSOri from;
    /**
     * Task-level assignments of the source user, keyed by task id cast to int. Only
     * getReplaceResourceAssign fills this map, and replaceResource reads it. If the user has two
     * rows on one task, the row read later replaces the earlier one.
     */
    private Map<Integer, TkAssignmentVO> srcAssMap = new HashMap<Integer, TkAssignmentVO>();
    /**
     * Task-level assignments of the destination user, with the same keying and the same
     * later-row-wins rule as srcAssMap.
     */
    private Map<Integer, TkAssignmentVO> dstAssMap = new HashMap<Integer, TkAssignmentVO>();

    /**
     * 构造器.
     * @param dbm
     */
    public VirtualResource(DBManager dbm, WBSOri from) {
		super();
		this.dbm = dbm;
		this.from = from;
    }

    /**
     * 转义SQL字符串字面量中的单引号.
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal, for example a'b
        // becomes a''b; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 特指项目中角色级资源的生成,即没有指出已存在用户.
     * 若当项目中已存在指定任务资源则放弃生成.
     * 
     * @param projectid 项目id.
     * @param username 虚拟用户名.
     * @param resourcetypeid 资源类型id.
     * @return userid 返回虚拟用户的id.
     * @throws Exception
     */
    public int addResource(int projectid, String username, int resourcetypeid) throws Exception {        
        // The unlock in finally runs on every exit, including the early return of 0 for a
        // duplicate.
        try {
            // 项目锁定
        	TaskLocker.lock(projectid);
            
            // 查询项目中是否存在指定资源
    		StringBuilder sb = new StringBuilder();
    		// Looks for a project-level assignment whose user has the same username and resource
    		// type; any result above 0 counts as an existing match.
    		sb.append("select a.userid from ").append(this.from.getAssname()).append(" a where a.projectid="+projectid);
    		sb.append(" and exists(select b.userid from org_userinfo b where b.username='"+escapeSql(username)+"'");
    		sb.append(" and b.resourcetypeid="+resourcetypeid+" and b.userid=a.userid)");
            int userid = this.dbm.executeQueryInt(sb.toString());
           	// 若已存在同样的资源,则退出
           	if(userid > 0) {
           		// A duplicate returns 0, not the id already present, so callers can tell a refusal
           		// from a newly created id.
           		return 0;
           	}
           	
            // 生成userid
            UIDGenerator gen = new UIDGenerator();
            // The same generator later gives the assignment id from the pj_assignmentid key.
            userid = (int)gen.getNewID(this.dbm, "userid");
            
            // 查询项目planstartdate,planenddate
            String planstartdate = "";
            String planenddate = "";            
            Vector<?> value = this.dbm.executeQueryVector3("select planstartdate, planenddate from " + this.from.getName() + " where projectid=" + projectid);
            // If several rows come back, the last one wins; if none does, both dates keep their
            // initial values.
            for(Iterator<?> it = value.iterator();it.hasNext();) {
            	Hashtable<?, ?> ht = (Hashtable<?, ?>)it.next();
            	// The Hashtable keys are the upper-case column names.
            	planstartdate = ht.get("PLANSTARTDATE").toString();
            	planenddate = ht.get("PLANENDDATE").toString();
            }             
            
            // 生成新虚拟用户
            sb = new StringBuilder();
            sb.append("insert into org_userinfo(userid,username,resourcetypeid,delflag,virtualres,attachdepartmentid,employeecode,loginname)");
            sb.append(" values(");
            // The user row gets delflag 1 and virtualres 1, attachdepartmentid -2, and loginname
            // 'cannotlogin'. employeecode is the current time in milliseconds, a comma, and the
            // userid.
            sb.append(userid+",'"+escapeSql(username)+"'"+","+resourcetypeid+",1,1,-2,'"+new Date().getTime()+","+userid+"','cannotlogin')");
            this.dbm.insert(sb.toString());
            
            // 生成新pj_assignment
            sb = new StringBuilder();
            // The project-level assignment spans the project's plan dates, and its forecast dates
            // copy those plan dates. Submit and approval status are both 1, so the new resource is
            // returned by getResourceList at once.
            sb.append("insert into "+this.from.getAssname()+"(assignmentid,projectid,planstartdate,planenddate,forecaststartdate,forecastenddate,assignmentpercent,");
            sb.append("submitstatus,approvalstatus,ismatch,userid)");
            sb.append(" values(");
            sb.append(gen.getNewID(this.dbm, "pj_assignmentid")+",");
            // convertDate's result is concatenated without quotes, so it is placed in the
            // statement as a complete SQL value.
            sb.append(projectid+","+DateUtil.convertDate(planstartdate)+","+DateUtil.convertDate(planenddate)+","+DateUtil.convertDate(planstartdate)+","+DateUtil.convertDate(planenddate)+",100,1,1,0,");
            sb.append(userid+")");
            this.dbm.insert(sb.toString());
            
            return userid;
        } catch (Exception e) {
            throw e;
        } finally {
            // The lock taken above is released here whether the method returns normally or throws.
            TaskLocker.unlock(projectid);
        }
    }
    
    /**
     * 项目中的删除任务分配.
     * 
     * @param projectid 项目id.
     * @param userid 用户id.
     * @throws Exception
     */
    public void delResource(int projectid, int userid) throws Exception{    
        // 组libarry
        List<String> libarry = new ArrayList<String>();
        // Three deletes run in order as one batch: the project assignment, the task assignments
        // and then the user row. None of them checks for a lock or for duplicates.
        StringBuilder sb = new StringBuilder();  
        
        // 删除项目的pj_assignment信息
        sb.append("delete from " + this.from.getAssname() + " where projectid=" + projectid+" and userid="+userid);
        libarry.add(sb.toString());
        
        // 删除项目的tk_assignment信息
        sb = new StringBuilder();
        sb.append("delete from " + this.from.getTkassname() + " where projectid=" + projectid + " and userid=" + userid);
        libarry.add(sb.toString());
        
        // 删除项目的org_userinfo信息
        sb = new StringBuilder();
        // The user row is removed by userid alone, with no test of virtualres.
        sb.append("delete from org_userinfo a where a.userid=")
          .append(userid);
        libarry.add(sb.toString());

        // 执行sql
        this.dbm.executeBatch(libarry);    
    }

    /**
     * 更改资源名及资源类型,排除了查找责源在已有同名及同类型.
     * 
     * @param projectid 项目id.
     * @param userid 用户id.
     * @param username 用户名称
     * @param resourcetypeid 资源类型id.
     * @param planstartdate 开始计划日期.
     * @param planenddate 截至计划日期.
     * @param forecaststartdate 开始预测日期
     * @param forecastenddate 截至预测日期.
     * @return userid 返回虚拟用户的id.
     * @throws Exception
     */
    public int uptResource(int projectid, int userid, String username, int resourcetypeid, String planstartdate, 
        String planenddate, String forecaststartdate, String forecastenddate) throws Exception {
        // 查询项目中是否存在指定资源
		StringBuilder sb = new StringBuilder();
		sb.append("select a.userid from ").append(this.from.getAssname()).append(" a where a.projectid="+projectid);
		sb.append(" and exists(select b.userid from org_userinfo b where b.username='"+escapeSql(username)+"'");
		// The trailing a.userid<>? is bound to userid, so keeping the resource's own current name
		// and type is not counted as a conflict.
		sb.append(" and b.resourcetypeid="+resourcetypeid+" and b.userid=a.userid) and a.userid<>?");
        // The same name and type check as addResource, over the project's other resources: a match
        // returns 0 and writes nothing.
        int useridStr = this.dbm.executeQueryInt(sb.toString(), userid);
      	// 若已存在同样的资源,则退出
      	if(useridStr > 0) {
      		return 0;
      	}  	
        
        // 组libarray
        List<String> libarray = new ArrayList<String>();
        
        // 更改项目中的pj_assignment表.
        sb = new StringBuilder();
        sb.append("update "+this.from.getAssname()+" set");
        // All four dates are written on every project-level assignment row of this user in the
        // project.
        sb.append(" planstartdate="+DateUtil.convertDate(escapeSql(planstartdate)));
        sb.append(",planenddate="+DateUtil.convertDate(escapeSql(planenddate)));
        sb.append(",forecaststartdate="+DateUtil.convertDate(escapeSql(forecaststartdate)));
        sb.append(",forecastenddate="+DateUtil.convertDate(escapeSql(forecastenddate)));
        sb.append(" where projectid=" + projectid+" and userid="+userid);
        libarray.add(sb.toString());
        
        // 更改项目中的org_userinfo表.
        sb = new StringBuilder();
        // org_userinfo is updated by userid only, so the new name and type apply to this user
        // wherever it is assigned.
        sb.append("update org_userinfo set username='"+escapeSql(username)+"',resourcetypeid="+resourcetypeid);
        sb.append(" where userid="+userid);
        libarray.add(sb.toString());

        // 执行sql
        this.dbm.executeBatch(libarray);  
        // Returns userid after the batch runs; a conflict has already returned 0.
        return userid; 
    }

    /**
     * 更改排除开始，结束时间，即资源名及资源类型.
     * 
     * @param projectid 项目id.
     * @param userid 用户id.
     * @param username 用户名称
     * @param resourcetypeid 资源类型id.
     * @return userid 返回虚拟用户的id.
     * @throws Exception
     */
    public int uptResource(int projectid, int userid, String username, int resourcetypeid) throws Exception {
        // 查询项目中是否存在指定资源
		StringBuilder sb = new StringBuilder();
		sb.append("select a.userid from ").append(this.from.getAssname()).append(" a where a.projectid="+projectid);
		sb.append(" and exists(select b.userid from org_userinfo b where b.username='"+escapeSql(username)+"'");
		// Unlike the eight-argument overload, this query does not exclude the user itself. If the
		// requested name and type equal the user's current ones, the query finds the user's own
		// row and the method returns 0 without writing.
		sb.append(" and b.resourcetypeid="+resourcetypeid+" and b.userid=a.userid)");
        int useridStr = this.dbm.executeQueryInt(sb.toString());
      	// 若已存在同样的资源,则退出
      	if(useridStr > 0) {
      		return 0;
      	}
              
        // 组libarray
        List<String> libarray = new ArrayList<String>();        
        
        // 更改项目中的org_userinfo表.
        sb = new StringBuilder();
        // Only the user row changes; assignment dates stay as they are.
        sb.append("update org_userinfo set username='"+escapeSql(username)+"',resourcetypeid="+resourcetypeid);
        sb.append(" where userid="+userid);
        libarray.add(sb.toString());
        
        // 执行sql
        this.dbm.executeBatch(libarray);          

		// userid is returned only when the batch has run.
		return userid;
    }     
    
    /**
     * 获得项目中虚拟资源
     * 
     * @param projectid 项目id.
     * @return Vector<?> 检索结果.
     * @throws Exception
     */
    public Vector<Hashtable> getResourceList(int projectid) throws Exception {
        // 设置检索字段
        StringBuffer strSQL = new StringBuffer();
        
        /* 从分配表中取出已提交并已审批的虚拟资源 */
        strSQL.append("select u.userid, u.username, u.resourcetypeid, r.name, a.planstartdate, a.planenddate, a.forecaststartdate, a.forecastenddate from " + this.from.getAssname() + " a, org_userinfo u, cfg_resourcetype r");
        // Each returned Hashtable is one assignment row with user, resource-type name and the four
        // dates.
        strSQL.append(" where a.projectid=").append(projectid);
        // Only assignments with submit status 1 and approval status 1 are listed.
        strSQL.append(" and a.submitstatus=1 and a.approvalstatus=1");
        strSQL.append(" and u.userid=a.userid and u.virtualres=1");
        // An inner join on the resource type drops virtual users whose type has no
        // cfg_resourcetype row.
        strSQL.append(" and r.resourcetypeid=u.resourcetypeid");
        		
        // 执行SQL
        return this.dbm.executeQueryVector3(strSQL.toString());
    }
    
    /**
     * 获得项目中虚拟、真实资源
     * 
     * @param projectid 项目id.
     * @return Vector<?> 检索结果.
     * @throws Exception
     */
    public Vector<Hashtable> getAllResourceList(int projectid) throws Exception {
        // 设置检索字段
        StringBuffer strSQL = new StringBuffer();
        
        /* 从分配表中取出已提交并已审批的真实资源 */
        strSQL.append("select u.userid, u.username, u.resourcetypeid, nvl((select r.name from cfg_resourcetype r where r.resourcetypeid=u.resourcetypeid),'') name, a.planstartdate, a.planenddate, a.forecaststartdate, a.forecastenddate from " + this.from.getAssname() + " a, org_userinfo u");
        strSQL.append(" where a.projectid=").append(projectid);
        strSQL.append(" and a.submitstatus=1 and a.approvalstatus=1");
        // Real users must have virtualres 0 and delflag 0. Their type name comes from a scalar
        // subquery, and nvl turns a missing type into ''.
        strSQL.append(" and u.userid=a.userid and u.virtualres=0 and u.delflag=0");
        
		// union all keeps duplicate rows. Both branches list the same eight columns in the same
		// order, which the union needs.
		strSQL.append(" union all ");
		
        /* 从分配表中取出已提交并已审批的虚拟资源 */
        strSQL.append("select u.userid, u.username, u.resourcetypeid, r.name, a.planstartdate, a.planenddate, a.forecaststartdate, a.forecastenddate from " + this.from.getAssname() + " a, org_userinfo u, cfg_resourcetype r");
        strSQL.append(" where a.projectid=").append(projectid);
        strSQL.append(" and a.submitstatus=1 and a.approvalstatus=1");
        // This branch does not filter delflag, because addResource creates virtual users with
        // delflag 1.
        strSQL.append(" and u.userid=a.userid and u.virtualres=1");
        strSQL.append(" and r.resourcetypeid=u.resourcetypeid");        
        		
        // 执行SQL
        return this.dbm.executeQueryVector3(strSQL.toString());
    }     
    
    /**
     * 整个项目中的任务，资源替换
     * 
     * @param projectid 项目id.
     * @param srcuserid 被替换资源ID
     * @param dstuserid 替换成资源ID.
     * @throws Exception
     */
    public void replaceResource(int projectid, int srcuserid, int dstuserid) throws Exception {
    	// Passes taskid 0, which getReplaceResourceAssign treats as the whole project because it
    	// only adds the subtree filter when taskid > 0.
    	this.replaceResource(projectid, 0, srcuserid, dstuserid);
    }
    
    /**
     * 整个项目中或单个任务下的资源替换.
     * 
     * @param projectid 项目id.
     * @param taskid 任务id.
     * @param srcuserid 被替换资源ID
     * @param dstuserid 替换成资源ID.
     * @throws Exception
     */
    public void replaceResource(int projectid, int taskid, int srcuserid, int dstuserid) throws Exception {
    	// 组libarray
    	List<String> libarray = new ArrayList<String>();
    	StringBuffer strSQL = null;
    	
    	// 查询需要进行资源替换的分配
    	this.getReplaceResourceAssign(projectid, taskid, srcuserid, dstuserid);
    	// 循环所有分配作资源替换
    	for (int key : srcAssMap.keySet()) {
    		// 源资源分配
    		TkAssignmentVO srcAssVO = srcAssMap.get(key);
    		// 检查目标资源是否存在于同一个任务中
    		if (dstAssMap.containsKey(key)) {
    			// 目标资源分配
    			TkAssignmentVO dstAssVO = dstAssMap.get(key);
    			// 加到分配上
    			strSQL = new StringBuffer();
    			// When the destination already has an assignment on the same task, the source
    			// row's work and load rate are added into the destination row and the source row
    			// is deleted. For example, source 8 and 50 with destination 16 and 25 leave the
    			// destination at 24 and 75.
    			strSQL.append("update ").append(this.from.getTkassname());
    			strSQL.append(" set workinbudget=").append(srcAssVO.workinbudget + dstAssVO.workinbudget);
    			strSQL.append(",loadrate=").append(srcAssVO.loadrate + dstAssVO.loadrate);
    			strSQL.append(" where assignmentid=").append(dstAssVO.assignmentid);
    			
    			libarray.add(strSQL.toString());
    			
    			strSQL = new StringBuffer();
    			strSQL.append("delete from ").append(this.from.getTkassname());
    			strSQL.append(" where assignmentid=").append(srcAssVO.assignmentid);
    			
    			libarray.add(strSQL.toString());    			
    		} else {
    			// 替换任务资源分配
    			strSQL = new StringBuffer();
    			// When there is no destination row on that task, the source row is simply moved to
    			// the destination user and keeps its id and values. Tasks held only by the
    			// destination, and project-level assignments, are left unchanged.
    			strSQL.append("update ").append(this.from.getTkassname());
    			strSQL.append(" set userid=").append(dstuserid);
    			strSQL.append(" where assignmentid=").append(srcAssVO.assignmentid);
    			
    			libarray.add(strSQL.toString());
    		}
    	}
        
        // 执行sql
        this.dbm.executeBatch(libarray);    	
    }

	/**
	 * 获取所有需要替换资源的分配
	 *
	 * @param projectid
	 * @param taskid
	 * @param srcuserid
	 * @param dstuserid
	 */
	private void getReplaceResourceAssign(int projectid, int taskid, int srcuserid,
			int dstuserid) throws Exception {
		Vector<?> vt = null;
		StringBuffer strSQL = null;
		TkAssignmentVO assVO = null;
		String seqkey = "";
		
		// 清除上一次查询的分配
		this.srcAssMap.clear();
		// Clearing both maps first keeps rows from an earlier replacement on this instance out of
		// the current one.
		this.dstAssMap.clear();
		
		// 查询需要进行资源替换的分配
		strSQL = new StringBuffer();
		// One query fetches the task assignments of both users, and the loop below splits them by
		// userid.
		strSQL.append("select a.assignmentid,a.taskid,a.userid,a.workinbudget,a.loadrate from ").append(this.from.getTkassname());
		strSQL.append(" a where a.projectid=").append(projectid);
		strSQL.append(" and a.userid in (").append(srcuserid).append(",").append(dstuserid).append(")");

		// 根据是否一个任务下的资源替换
		if (taskid > 0) {
			// For a single task, the task's sequencekey is looked up. Tasks whose key begins with
			// it, apart from the task itself, form the subtree whose assignments are replaced.
			seqkey = this.dbm.executeQueryString("select sequencekey from " + this.from.getTkname() + " where taskid=" + taskid);
			// 只替换该任务下子任务分配的资源
			strSQL.append(" and exists(select b.taskid from ").append(this.from.getTkname());
			strSQL.append(" b where b.projectid=a.projectid and b.sequencekey like '").append(seqkey).append("%'");
			strSQL.append(" and b.taskid<>").append(taskid).append(" and b.taskid=a.taskid");
			strSQL.append(")");
		}			
		vt = this.dbm.executeQueryVector3(strSQL.toString());
		for(Iterator<?>it = vt.iterator(); it.hasNext();) {
			assVO = new TkAssignmentVO();
			Hashtable<?, ?> ht = (Hashtable<?, ?>)it.next();

			// Each column is parsed from its string form, so a null value stops the method with a
			// NullPointerException.
			assVO.assignmentid = Long.parseLong(ht.get("ASSIGNMENTID").toString());
			assVO.taskid = Long.parseLong(ht.get("TASKID").toString());
			assVO.userid = Integer.parseInt(ht.get("USERID").toString());
			assVO.workinbudget = Double.parseDouble(ht.get("WORKINBUDGET").toString());
			assVO.loadrate = Double.parseDouble(ht.get("LOADRATE").toString());
			// 存到map中
			if (assVO.userid == srcuserid) {
				// If srcuserid equals dstuserid, every row lands here and dstAssMap stays empty,
				// so replaceResource only sets each row's userid to its current value.
				this.srcAssMap.put((int)assVO.taskid, assVO);
			} else if (assVO.userid == dstuserid) {
				this.dstAssMap.put((int)assVO.taskid, assVO);
			}
		}
	}
}
