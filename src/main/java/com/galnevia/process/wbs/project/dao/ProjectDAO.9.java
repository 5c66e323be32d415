package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.project.vo.TaskCountVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds and runs the SQL that selects project id lists by department, audit, risk, search
 * criteria and role, and lists sales projects.
 */
@SuppressWarnings("unchecked")
public class ProjectDAO {
	
	//日志记录对象
	private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class
			.getName());

	/**
	 * Returns the ids of undeleted projects in departments reachable from the user's role-granted
	 * departments, including all their subdepartments.
	 */
	public List getMyDptProject(DBManager dbManager,int userId)throws Exception{
		List projectList=new ArrayList();
		StringBuffer myDpt=new StringBuffer();
		    	myDpt.append("select distinct departmentid,sequencekey from dpt_department where departmentid in ")
		    	.append(" (select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and userid='")
				.append(userId).append("') ");//有角色权限的Department
	    
		SQLUtils sqlUtils=new SQLUtils();
		Vector dptVec=getAllDpt(dbManager);//所有Department
		try{
			Vector testDepartment=dbManager.executeQueryVector3(myDpt.toString());
			Hashtable dptHash=null;
			String keyDpt="";
			List department=new ArrayList();
			for(int i=0;i<testDepartment.size();i++){
				dptHash=(Hashtable)testDepartment.get(i);
				keyDpt=(String)dptHash.get("SEQUENCEKEY");
				department.add((String)dptHash.get("DEPARTMENTID"));
				for(int j=0;j<dptVec.size();j++){
					Hashtable dptH=(Hashtable)dptVec.get(j);
					String keyDp=(String)dptH.get("SEQUENCEKEY");
					String keyDe=(String)dptH.get("DEPARTMENTID");
					// sequencekey prefixes encode the department tree. A department also matches
					// its own key, so an id can be added more than once.
					if(keyDp.startsWith(keyDpt))
						department.add(keyDe);//得到有权限的部部门的所有子部门
				}
			}
			String dptRole="";
			for(int n=0;n<department.size();n++){
				
					// Joins the ids with commas, the form convertInStatement takes.
					if(dptRole.equals(""))
						dptRole=(department.get(n)).toString();
					else dptRole+=","+(department.get(n)).toString();
				
			}
			// With no departments, no query runs and an empty list is returned.
			if(!dptRole.equals("")){
				String dptRoleStmt=sqlUtils.convertInStatement("departmentid", dptRole);
				StringBuffer sqlBaseInfo=new StringBuffer();
		    	sqlBaseInfo.append("select projectid from pj_baseinfo where delflag=0 and "+dptRoleStmt);
		    	Vector  baseInfoData=dbManager.executeQueryVector3(sqlBaseInfo.toString());
		    	for(int m=0;m<baseInfoData.size();m++){
					Hashtable projH=(Hashtable)baseInfoData.get(m);
					projectList.add(new Long((String)projH.get("PROJECTID")));//我的部门里的所有项目
				}
			}
		   }catch(Exception e){
		       throw e;
		   }
		return projectList;
	}
	private Vector getAllDpt(DBManager dbManager)throws Exception{//所有Department
		  Vector testDpt=new Vector();
		  StringBuffer dpt=new StringBuffer();
			dpt.append("select departmentid,sequencekey from dpt_department where delflag=0");
			   
			List deptData=new ArrayList();
		try{
			testDpt=dbManager.executeQueryVector3(dpt.toString());
			   
		}catch(Exception e){
		 throw e;
		}

		return testDpt;
	}
	
	private List getAuditedProject(DBManager dbManager,int userId)throws Exception{
		List auditedProject=new ArrayList();
		 StringBuffer auditedPro=new StringBuffer();
		 auditedPro.append("select distinct pj.projectid from pj_process pj where  (pj.processstatus=1 or pj.processstatus=2)");
		 
		StringBuffer audPH=new StringBuffer();
	    	// objectid is aliased to projectid so the row lookup below finds it under PROJECTID.
	    	audPH.append("select distinct objectid projectid from obj_workflow where status=1 and objecttype=1");
		try{
	    	Vector  audPIds=dbManager.executeQueryVector3(audPH.toString());
	    	for(int i=0;i<audPIds.size();i++){
				Hashtable projid=(Hashtable)audPIds.get(i);
				auditedProject.add(new Long((String)projid.get("PROJECTID")));
			}
	    	   
		}catch(Exception e){
		  throw e;
		}
		return auditedProject;
	}
	
	private List getHighProject(DBManager dbManager,int userId)throws Exception{
		List highProject=new ArrayList();
		StringBuffer initHighSql=new StringBuffer();
		initHighSql.append("select initriskid,Sum(listvalue) as listvalue from pj_initriskdetail group by initriskid");
		
		// maxrisk is read once and compared with each risk record's summed listvalue.
		int riskSql=dbManager.executeQueryInt("select maxrisk from cfg_initrisk");
		try{
	    	Vector initHigh=dbManager.executeQueryVector3(initHighSql.toString());
			for(int i=0;i<initHigh.size();i++){
				Hashtable inh=(Hashtable)initHigh.get(i);
				Long initRiskID=new Long((String)inh.get("INITRISKID"));
				int lv=0;
				if (inh.get("listvalue".toUpperCase()).toString()!=null && !inh.get("listvalue".toUpperCase()).toString().equals("")){
					lv=Integer.parseInt(inh.get("listvalue".toUpperCase()).toString());//风险值合计
				}
				// Only totals strictly above maxrisk count as high. A missing or empty sum counts
				// as 0.
				if(lv>riskSql){
					// Runs one extra query for each record over the limit.
					String projectHigh=dbManager.executeQueryString("select projectid from pj_initrisk where initriskid="+initRiskID);
					highProject.add(new Long(projectHigh));
				}
				
			}
		   }catch(Exception e){
			   throw e;
		   }
		return highProject;
	}
	
	private List getSearchProject(DBManager dbManager,int userId,Hashtable queryHash)throws Exception{
		return (List)getSearchProject(dbManager, userId, queryHash, null, 0)[0];
	}
	
	/**
	 * Returns a two-element array whose first element is the list of matching project ids,
	 * optionally extended with child projects chosen by childStatus.
	 */
	private Object[] getSearchProject(DBManager dbManager,int userId,Hashtable queryHash
			,String sortTable,
			int grade)throws Exception{
		Object[] objs=new Object[2];
		//获取查询条件
		StringBuffer projectSql = new StringBuffer();
		String projectCode=(String) queryHash.get("projectcode");
		String projectName=(String) queryHash.get("projectname");
		String department=(String) queryHash.get("departmentid");
		String parentProjectCode=(String) queryHash.get("parentprojectcode");
		String parentProjectName=(String) queryHash.get("parentprojectname");
		String description=(String) queryHash.get("description");
		String projectStatus=(String) queryHash.get("projectStatus");
		String projectType=(String) queryHash.get("projectType");
		String startYear=(String) queryHash.get("startYear");
		ArrayList characList=(ArrayList) queryHash.get("projectCharacList");
		String type =(String) queryHash.get("type");

		projectSql.append("select pj_baseinfo.*");
		projectSql.append(",UPPER((select u.userName from pj_projectAccess pa,org_userInfo u");
		projectSql.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		projectSql.append(" and pa.projectID=pj_baseinfo.projectID and u.userID = pa.userID)) as managerName");
		projectSql.append(",UPPER((select dd.departmentname from dpt_department dd where dd.departmentid=pj_baseinfo.departmentid)) departmentname");
		projectSql.append(",(select projectname from pj_baseinfo where delflag=0 and projectid=pj_baseinfo.parentprojectid) parentname");
		projectSql.append(" ,UPPER((select cp.statname from workprocess_stat cp where pj_baseinfo.currentstatus=cp.statid and cp.objectid = pj_baseinfo.type and cp.delflag = 0)) as statusname ");
		projectSql.append(" ,UPPER((select cd.paraname from cfg_dictionarypara  cd where  cd.delflag=0 and cd.paratypename='PJ_PROPERTY_PRIORITY' and cd.paravalue=pj_baseinfo.prioritytypeid)) PRIORITYTYPENAME");
		projectSql.append(",UPPER((select wp.classname from workprocess wp where wp.objectid = pj_baseinfo.type " +
				"and wp.delflag = 0 and wp.classid = pj_baseinfo.projectstatusid)) projectTypeName");
		// A null or empty code or name gives the pattern '%%', so only rows with a non-null value
		// pass.
		projectSql.append(" from pj_baseinfo where upper(projectcode) like upper('%")
				.append(null==projectCode?"":escapeLiteral(projectCode))
				.append("%')")
				.append(" and upper(projectname) like upper('%")
				.append(null==projectName?"":escapeLiteral(projectName))
				.append("%')");
		if(null!=parentProjectCode
				&&!parentProjectCode.equals("")){
			projectSql.append(" and parentprojectid in (select projectid from pj_baseinfo where projectcode like'%")
			.append(escapeLiteral(parentProjectCode))
			.append("%') ");
		}
		if(null!=parentProjectName
				&&!parentProjectName.equals("")){
			projectSql.append(" and parentprojectid in (select projectid from pj_baseinfo where projectname like '%")
			.append(escapeLiteral(parentProjectName))
			.append("%') ");
		}

		if(description!=null && !description.equals("")){
			projectSql.append(" and description like '%"+escapeLiteral(description)+"%'");
		}
		if(projectStatus!=null && !projectStatus.equals("")){
			projectSql.append(" and currentStatus in ("+toNumberList(projectStatus)+")");
		}
		if(projectType!=null && !projectType.equals("")){
			projectSql.append(" and projectstatusid in ("+toNumberList(projectType)+")");
		}
		// "0" is treated the same as an empty year, so no year filter is added.
		if(startYear!=null && !startYear.equals("") && !startYear.equals("0")){
			projectSql.append(" and startYear='"+escapeLiteral(startYear)+"' ");
		}
		if(department!=null && !department.equals("")){
			// Matches the chosen department and every department whose sequencekey starts with its
			// key.
			String deptSeq=dbManager.executeQueryString("select sequencekey from dpt_department where departmentid='"+escapeLiteral(department)+"'");
			projectSql.append(" and departmentid in (select departmentid from dpt_department where sequencekey like '"+escapeLiteral(deptSeq)+"%') ");
		}
		if(type!=null
				&&!type.equals("")){
			projectSql.append(" and type = '")
			.append(escapeLiteral(type))
			.append("'");
		}

		String isCharac = (String) queryHash.get("isCharac");
		if(isCharac!=null && characList!=null && !characList.isEmpty() && !isCharac.equals("")){
			// Pairs every project with each characteristic configured for its type and module,
			// then left-joins the stored values. Unset values come back null, and intValue becomes
			// '0'.
			StringBuffer characSql = new StringBuffer();
			characSql.append("select projectID from (");
			characSql.append("select cfg.projectID,charaID,stringValue,nvl(intValue,'0') as intValue,datetimeValue,characValueID");
			characSql.append(" from (select projectID,charaID from pj_baseInfo,cfg_charac");
			characSql.append(" where ( type = 0 and moduleName like '%PF%') or (type = 1 and moduleName like '%PJ%')  or (type = 4 and moduleName like '%OPTPROJECT%') or (type = 3 and moduleName like '%SUBPROJECT%') ) cfg");
			characSql.append(" left join pj_projectcharac c");
			characSql.append(" on cfg.charaID = c.characID and cfg.projectID = c.projectID)");
			characSql.append(" where ");
			
			DateUtil du = new DateUtil();
			StringBuffer conditionSql = new StringBuffer();
			for (int j=0;j<characList.size();j++){
				TeamCharacVO teamCharacVO = (TeamCharacVO)characList.get(j);
				
				// An L entry with this value ID adds no condition at all.
				if(teamCharacVO.getType().equalsIgnoreCase("L")
						&&teamCharacVO.getCharacValueID().equals("-32767")){
					//为全员时不加入sql语句
					continue;
				}
				
				
				//文本型和文本域型的属性采用like匹配
				if (teamCharacVO.getType().equalsIgnoreCase("S") ||
						teamCharacVO.getType().equalsIgnoreCase("T")) {
					if (teamCharacVO.getStringValue() != null && !teamCharacVO.getStringValue().equals("")) {
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and stringValue like '%" + escapeLiteral(teamCharacVO.getStringValue().trim()) + "%')");					
					}				
				}
				if(teamCharacVO.getType().equalsIgnoreCase("D")) {
					if(teamCharacVO.getDateTimeValue() != null && !teamCharacVO.getDateTimeValue().equals("") ) {
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and datetimeValue = " + du.convertDate(teamCharacVO.getDateTimeValue()) + ")");
					}	
				}
				if (teamCharacVO.getType().equalsIgnoreCase("L") ||
						teamCharacVO.getType().equalsIgnoreCase("C")) {
					if (teamCharacVO.getCharacValueID() != null && !teamCharacVO.getCharacValueID().equals("")){
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and characValueID = '" + escapeLiteral(teamCharacVO.getCharacValueID()) + "')");
					}
				}
				if(teamCharacVO.getType().equalsIgnoreCase("I")){
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and intValue = " + teamCharacVO.getIntValue() + ")");
				}
			}
			// Starting from "1 <> 1" lets every condition begin with " or ". With no conditions,
			// "1=1" leaves every project in the subquery.
			if (conditionSql.length() > 0) {
				characSql.append(" 1 <> 1 ").append(conditionSql);
			} else {
				characSql.append(" 1=1");
			}
			
			projectSql.append(" and projectID in (".concat(characSql.toString()).concat(")"));
		}
		
		Vector vecProject;
		List projectList=new ArrayList();//项目列表
		try {
			// sortTable is appended without quoting, so it must be a column list the query
			// accepts.
			if (null != sortTable && !sortTable.trim().equals("")) {
				projectSql.append(" order by ").append(sortTable);
			}
			Hashtable hash=null;
			// Rows are keyed by upper-case column names, as every lookup in this class uses.
			vecProject=dbManager.executeQueryVector3(projectSql.toString());
			for(int i=0;i<vecProject.size();i++){
				hash=(Hashtable)vecProject.get(i);				
				projectList.add(new Long((String)hash.get("PROJECTID")));
			}
		}catch (Exception e) {
			throw e;
		}
		objs[0]=projectList;
		if(queryHash.get("childStatus")!=null&&!queryHash.get("childStatus").equals("undefined")){//有子项目的状态
			List childProjectList=null;
				// Each project id replaces the <projectid> placeholder in turn. The subquery picks
				// rows whose sequencekey starts with that project's key, which makes them its
				// descendants, and excludes the project itself.
				String childProjectSql="select projectid from pj_baseinfo pb where pb.sequencekey like (select sequencekey from pj_baseinfo where projectid=<projectid>)||'%' and pb.projectid != <projectid> and pb.delflag=0 ";//<projectid>临时代替
				String ingSql="select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 2 and ws.objectid = pb.type)) ) ";
				String endSql="select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 1 and ws.objectid = pb.type)) ) ";
				// "1" keeps children outside the ingSql set, "2" keeps those inside it, and "3"
				// keeps those inside the endSql set. A type 3 child is judged by its parent's
				// status. Any other value adds no status filter.
				if(queryHash.get("childStatus").equals("1")){
					childProjectSql+=" and ((type!=3 and projectid not in ("+ingSql+")) or (type=3 and parentprojectid not in ("+ingSql+"))  )";
				}else if(queryHash.get("childStatus").equals("2")){
					childProjectSql+=" and ((type!=3 and projectid  in ("+ingSql+")) or (type=3 and parentprojectid in ("+ingSql+"))  )";
				}else if(queryHash.get("childStatus").equals("3")){
					childProjectSql+=" and ((type!=3 and projectid in ("+endSql+")) or (type=3 and parentprojectid in ("+endSql+"))  )";
				}
				// The size is read again on every pass, so children appended here are visited too
				// and their own descendants are queried. objs[0] holds this same list, so the
				// additions reach the caller.
				for (int k=0;k<projectList.size();k++) {
					List vecChild=dbManager.executeQueryVector(childProjectSql.toString().replaceAll("<projectid>", ((Long)projectList.get(k)).toString()));
					for (int j=0;j<vecChild.size();j++) {
						String tmp=(String)vecChild.get(j);
						projectList.add(new Long(tmp.trim()));
					}
				}
		
		}
		return objs;
	}

	private static String escapeLiteral(String value){
		// Doubles single quotes so the value can sit inside a quoted SQL literal. A null input
		// stays null.
		return value==null?null:value.replace("'", "''");
	}

	private static String toNumberList(String values){
		// Splits on "||" or ",", trims each part, drops empty parts and rejoins with commas. For
		// example "3||5, 7" gives "3,5,7". A non-numeric part throws NumberFormatException.
		String[] parts=values.split("\\|\\||,");
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<parts.length;i++){
			String part=parts[i].trim();
			if(part.equals("")){
				continue;
			}
			if(buf.length()>0){
				buf.append(",");
			}
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}

	private List getSearchProjectRole(DBManager dbManager,int userId,Hashtable queryHash)throws Exception{
		//获取查询条件
		StringBuffer projectSql = new StringBuffer();
		List projectAccList=new ArrayList();
		String roleuserId=(String)queryHash.get("roleuserID");//查询条件"角色"
		projectSql.append("select distinct projectid from pj_baseinfo where ");
		// Only roles of types 3, 4, 9 and 10 that are unnamed and not deleted grant access here.
		projectSql.append(" projectID in (select distinct projectid from PJ_PROJECTACCESS where roleid in (select roleid from ORG_ROLE ")
			.append("where roletypeid in (3,4,9,10) and namedrole=0 and delflag=0) and userid='" +escapeLiteral(roleuserId)+"')");   
		Vector vectorProAcc;
		try {
		 	Hashtable hashAcc=null;
		    vectorProAcc=dbManager.executeQueryVector3(projectSql.toString());
		 for(int i=0;i<vectorProAcc.size();i++){
		   	hashAcc=(Hashtable)vectorProAcc.get(i);
		   	projectAccList.add(new Long((String)hashAcc.get("PROJECTID")));
		 }
		}catch (Exception e) {
			throw e;
		}	 
	return projectAccList;
	}
	
	
	/**
	 * 校综合管理获取销售项目信息(销售管理系统)
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public List getSalesProjectList(DBManager dbManager) throws Exception {
		List salesProjectList=new ArrayList(0);//销售项目列表
		String[] sales=null;
		StringBuffer sql=new StringBuffer();
		Hashtable hash=null;
		try {
			sql.append("select projectCode,projectName,customerName,costCenter ");
			sql.append(" from pj_salesBaseInfo ");
			// Lists only sales projects whose code is not yet in pj_baseInfo.
			sql.append(" where projectCode not in (select projectCode from pj_baseInfo)");
			Vector vecSalesProject=dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vecSalesProject.size();i++){
				hash=(Hashtable)vecSalesProject.get(i);
				// Each entry is a String[4] of code, name, customer and cost center, in that
				// order.
				sales=new String[4];
				sales[0]=(String)hash.get("projectCode".toUpperCase()).toString();
				sales[1]=(String)hash.get("projectName".toUpperCase()).toString();
				sales[2]=(String)hash.get("customerName".toUpperCase()).toString();
				sales[3]=(String)hash.get("costCenter".toUpperCase()).toString();
				salesProjectList.add(sales);
			}
		} catch(SQLException e){
			// Both branches log the SQL and rethrow a plain Exception carrying only the message,
			// so callers lose the original type and stack.
			e.printStackTrace();
			log.error("getSalesProjectList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()
					+ " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSalesProjectList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()
					+ " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return salesProjectList;
	}
	
	
	/**
	 * Orders projects as a tree. Entries with a four-character sequencekey are roots, sorted by
	 * name, and each root is followed by every project whose key extends it. An empty list is
	 * returned as is.
	 */
	private List sortProject(List projectList) {
		int initLength = projectList.size();
		if (projectList.isEmpty()) {
			return projectList;
		}
		ProjectVO[] prArr = new ProjectVO[projectList.size()];
		List listVO=new ArrayList();
		int inx = 0;
		// 把基准线的取出来
		for (int j = 0; j < projectList.size(); j++) {
			ProjectVO projectVO = (ProjectVO) projectList.get(j);
			if (projectVO.sequencekey.length() == 4) {
				prArr[inx] = projectVO;
				inx++;
			}
		}
		// 对基准线按项目名称进行排序
		for (int s = 0; s < prArr.length - 1; s++) {
			if (prArr[s] == null) {
				// 数组的元素为空,则不参加排序
			} else {
				for (int k = s + 1; k < prArr.length; k++) {
					if (prArr[k] == null) {
						// 数组的元素为空,则不参加排序
					} else {
						if (prArr[s].projectname.compareTo(prArr[k].projectname) > 0) {
							ProjectVO swapprt = prArr[s];
							prArr[s] = prArr[k];
							prArr[k] = swapprt;
						}
					}
				}
			}
		}

		// 组合成列表
		for (int a = 0; a < prArr.length; a++) {
			if (prArr[a] == null) {
				// 数组的元素为空,则不参加计算
			} else {
				listVO.add(prArr[a]);
			}
		}

		// 利用sequencekey来分析下级
		for (int i = 0; i < listVO.size(); i++) {
			ProjectVO prtVO = (ProjectVO) listVO.get(i);
			int inme = 0;// 以便插入的时候,添加一个递增量
			// Inserted children keep their input order. They have longer keys, so they are passed
			// over when the loop reaches them.
			if (prtVO.sequencekey.length() <= 4) {
				for (int j = 0; j < projectList.size(); j++) {
					ProjectVO cprtVO = (ProjectVO) projectList.get(j);
					if (prtVO.sequencekey != null
							&& cprtVO.sequencekey.startsWith(prtVO.sequencekey)
							&& !prtVO.sequencekey.equals(cprtVO.sequencekey)) {
						listVO.add(i + inme + 1, cprtVO);
						inme++;
					}
				}
			}
		}
		// If the count changed, for instance through a project with no root in the list, the input
		// list is returned unchanged.
		if (initLength == listVO.size()) {
			return listVO;
		} else {
			log.error("查询出来的项目总数与排序前的项目总数不相同");
			return projectList;
		}
	}
	/**
	 * @descrption   根据任务的计划工作量生成更新workinbudget的SQL
	 * @param taskList  需要更新的TASK计数VO
	 * @return
	 */
	public List getWorkInBugetSQL(List taskList)
	{
		List SQLList = new ArrayList();
		TaskCountVO taskCount = null;
		for(int i=0;i<taskList.size();i++)
		{
			
			taskCount = (TaskCountVO)taskList.get(i);
			SQLList.add(new String("update tk_assignment set workinbudget=" + taskCount.planWorkload*60.0 
					+ " where projectid='" + taskCount.projectId 
					+ "' and taskid='" + taskCount.taskId 
					+ "' and userid='" + taskCount.userId +"'"));
			
		}
			
		return SQLList;
	}
	
}
