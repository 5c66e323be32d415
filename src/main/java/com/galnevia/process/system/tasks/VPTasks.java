/*
 * Helper routines for task sheets that run against a caller-supplied DBManager. They insert a task
 * sheet with its attached files, read type and default-status names configured in workprocess,
 * check access levels, and link a task to another object through obj_tasks. insertTasksInfo builds
 * all its statements as strings and runs them in one executeBatch, so no row is written until
 * every statement is built. getTsDisplayFlag picks between two VPWorkflowDAO lookups according to
 * fromType.
 */
package com.galnevia.process.system.tasks;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TaskSInfoVO;
import com.galnevia.workflow.dao.VPWorkflowDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VPTasks
{
	private static ILogger log = LoggerManager.getInstance().create(VPTasks.class.getName());

	/**
	 * Requires a workprocess row for classid with a nonzero classid and DEFAULTSTATID, a non-empty
	 * tsname and tscode that are not the text "null", a tsid assigned beforehand and a non-null
	 * fileList. It returns the given tsid.
	 */
	public int insertTasksInfo(DBManager dbm, TaskSInfoVO tasksInfo, String classid, ArrayList fileList) throws Exception
	{	StringBuffer sbr = new StringBuffer();
		ArrayList sqlList = new ArrayList();
		//默认类型为null,抛出异常信息
		int tasksType = dbm.executeQueryInt("select classid  from workprocess where objectid=" + classid);
		// executeQueryInt yielding 0 is taken as "not configured".
		if (tasksType == 0)
		{	throw new Exception("没有配置任务单类型,无法新建任务单");
		}
		int tasksstat = dbm.executeQueryInt("select DEFAULTSTATID  from workprocess where objectid=" + classid);
		if (tasksstat == 0)
		{	throw new Exception("任务单类型没有配置默认状态,无法新建任务单");
		}
		DateUtil du = new DateUtil();
		String curdate = du.getTimeNow(new Date());
		UIDGenerator uidg = new UIDGenerator();

		//检查字段
		if (tasksInfo.tsname == null || tasksInfo.tsname.equals("null") || tasksInfo.tsname.equals(""))
		{	throw new Exception("任务单名称不能为空");
		}
		if (tasksInfo.tscode == null || tasksInfo.tscode.equals("null") || tasksInfo.tscode.equals(""))
		{	throw new Exception("任务单编号不能为空");
		}
		//默认类型为null,抛出异常信息
		if (tasksType == 0)
		{	throw new Exception("任务单类型没有配置默认状态,无法新建任务单");
		}
		//插入TasksInfo
		sbr.append("insert into ts_baseinfo(projectid,tsid,tsname,tscode,Remark,tstype,tsstat")
		   .append(",departmentid,owner,modifyPerson,modifydate,createdate,createperson,delflag")
		   .append(") values(").append(tasksInfo.projectid).append(",").append(tasksInfo.tsid)
		   .append(",").append("'").append(tasksInfo.tsname == null ? "" : sqlText(tasksInfo.tsname))
		   .append("'").append(",").append("'")
		   .append(tasksInfo.tscode == null ? "" : sqlText(tasksInfo.tscode))
		   .append("'").append(",").append("'").append(sqlText(tasksInfo.Remark))
		   .append("'").append(",").append(tasksType).append(",")
		   .append(tasksstat).append(",")
		   .append(tasksInfo.departmentid)
		   .append(",").append(tasksInfo.owner).append(",")
		   .append(tasksInfo.createperson).append(",")
		   .append(du.convertDate(curdate))
		   .append(",").append(du.convertDate(curdate))
		   .append(",").append(tasksInfo.createperson)
		   .append(",").append(0).append(")");
		// modifyPerson and createperson both receive createperson, and modifydate and createdate
		// both receive the current time; delflag starts at 0.
		sqlList.add(sbr.toString());

		//复制文件
		String path = "";
		// If the parameter cannot be read, the stack trace is printed and path stays empty, so the
		// folder path below starts at "/".
		try
		{	path = Environment.getInstance().getParameter("FileManagerPath").getValue();
		}
		catch (SystemConfigException e)
		{	e.printStackTrace();
		}
		// Each task gets its own folder named by tsid.
		String filepath = "文档管理/任务单文档/Tasks/" + tasksInfo.tsid;
		File newFolder = new File(path + "/" + filepath);
		if (!newFolder.exists())
		{	newFolder.mkdirs();
		}

		// Rows receive fileInfoid - i, counting down from the returned value: a returned 105 with
		// 3 files gives 105, 104 and 103.
		long fileInfoid = uidg.getNewID(dbm, "fileinfoid", fileList.size());
		FileSearch vpFileSearch = new FileSearch();
		// 复制任务单文件并记录
		for (int i = 0; i < fileList.size(); i++)
		{	FIleInfoVO vo = (FIleInfoVO) fileList.get(i);
			// getName drops any directory part of the original name, so "a/b/x.doc" is copied as
			// "x.doc" into the task folder.
			String safeFileName = new File(vo.getOriginalFileName()).getName();
			vpFileSearch.copyFile(vo.getUrl(), path + "/" + filepath + "/" + safeFileName);
			// Updates the caller's VO in place. The insert below stores this path in the
			// parentpath column and leaves url as ''.
			vo.setUrl("/" + filepath + "/" + safeFileName);
			StringBuffer sbr1 = new StringBuffer();
			sbr1.append("insert into ts_file(originalFileName,Remark,UploadTime,UploadUser,")
				.append("fileinfoid,FileVersion")
				.append(",FileTypeID,Stage,url,status,tsid,parentpath,filesize,checkoutflag)values(")
				.append("'").append(sqlText(vo.getOriginalFileName())).append("',").append("'',")
				.append(du.convertDate(curdate)).append(",")
				.append(tasksInfo.createperson).append(",")
				.append(fileInfoid - i).append(",")
				.append("0,0,0,'',0,").append(tasksInfo.tsid)
				.append(",'").append(sqlText(vo.getUrl())).append("',")
				.append(0).append(",0)");
			sqlList.add(sbr1.toString());
		}
		////////////////////////执行/////////////////////////////
		dbm.executeBatch(sqlList);
		return tasksInfo.tsid;
	}

	/**
	 * Doubles single quotes for SQL text literals, so "O'Neil" becomes "O''Neil"; null stays null.
	 */
	private static String sqlText(String s)
	{	return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Throws when the CLASSNAME for classid is null or empty.
	 */
	public String getTasksTypeName(DBManager dbm, String classid) throws Exception
	{	String tasksType = "";
		tasksType = dbm.executeQueryString("select CLASSNAME from workprocess where objectid=" + classid);
		//默认类型为null,抛出异常信息
		if (tasksType == null || tasksType.equals(""))
		{	throw new Exception("任务单类型没有配置默认状态,无法新建任务单");
		}
		return tasksType;
	}

	public String getTasksStatName(DBManager dbm, String classid) throws Exception
	{	String statname = "";
		// Two queries: the default status id from workprocess, then its name from
		// workprocess_stat.
		int tstypestat = dbm.executeQueryInt("select DEFAULTSTATID  from workprocess where objectid=" + classid);
		if (tstypestat == 0)
		{	throw new Exception("任务单类型没有配置默认状态,无法新建任务单");
		}
		statname = dbm.executeQueryString("select statname from workprocess_stat where statid=" + tstypestat);
		return statname;
	}

	/**
	 * Reads one permission level, then with fromType "mywork" returns the step-based list for
	 * flowid and stepid (stepid must parse). Otherwise it returns the object-based list filtered
	 * by that level; the objecttype lookup runs in both cases.
	 */
	public HashMap getTsDisplayFlag(DBManager dbm, String userID, String tsID, String fromType, String flowid, String stepid) throws Exception
	{	AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(dbm);
		ArrayList permissionList = new ArrayList();
		permissionList.add("120604");
		HashMap accessLevelMap = accessChecker.getAccessLevel(Integer.parseInt(userID), permissionList, "", "80106");
		String see = accessLevelMap.get("120604").toString();
		TasksDAO TasksDAO = new TasksDAO();
		String objecttype = TasksDAO.getTsObjecttype(dbm, tsID);

		VPWorkflowDAO vpWorflowDao = new VPWorkflowDAO(dbm);
		HashMap accessHM1 = new HashMap();
		accessHM1.put("1", see);

		HashMap domainHMs = new HashMap();
		if (fromType.equals("mywork"))
		{	domainHMs = vpWorflowDao.getFlowStatList(flowid, Integer.parseInt(stepid), 1);
		}
		else
		{	domainHMs = vpWorflowDao.getObjectFlowStatList(objecttype, tsID, accessHM1);
		}
		return domainHMs;
	}

	public String getTsTypeID(DBManager dbm, String classcode) throws Exception
	{	return dbm.executeQueryString("select tstypeid  from ts_tstype where tscode='" + classcode + "'");
	}

	/**
	 * Narrows the generated long id to int.
	 */
	public int getTasksID(DBManager dbm) throws Exception
	{	return (int) new UIDGenerator().getNewID(dbm, "tsid");
	}

	public boolean getCreateTasks(DBManager dbm, String userID) throws Exception
	{	String create = "-1";
		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(dbm);
		ArrayList permissionList = new ArrayList();
		permissionList.add("120601");
		HashMap accessLevelMap = accessChecker.getAccessLevel(Integer.parseInt(userID), permissionList, "", "80106");
		create = accessLevelMap.get("120601").toString();
		// Only access level "2" allows creating, so "1" returns false.
		if (create.equals("2"))
		{	return true;
		} else
		{	return false;
		}
	}

	/**
	 * Writes a single row through executeBatch; objectType is quoted as text and the other values
	 * are inserted as numbers.
	 */
	public void insertObjTasksVO(DBManager dbm, String projectid, String objectid, String objectType, String tsid) throws Exception
	{	ArrayList sqlList = new ArrayList();
		StringBuffer sbr1 = new StringBuffer();
		sbr1.append("insert into obj_tasks(projectID,objectID,objecttype,tsid) values(");
		sbr1.append(projectid + "," + objectid + ",'" + objectType + "'," + tsid + ")");
		sqlList.add(sbr1.toString());
		dbm.executeBatch(sqlList);
	}
}
