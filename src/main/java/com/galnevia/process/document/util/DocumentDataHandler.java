/*
 * Runs as a Quartz job that removes attachment records whose owning records no longer exist,
 * deletes the matching files from disk, and then clears two temporary folders. executeInternal
 * opens one DBManager connection, passes it to every helper and closes it at the end. For each
 * attachment type read from fileinfo_table, a generic pass first removes files that have no
 * relation row. Types 2, 4 and 1 then get extra passes tied to messages, workflow steps, projects,
 * contracts and configured entities. Each pass reads file paths first, deletes the database rows,
 * then removes the files, and passes along a running counter that numbers the log lines.
 */
package com.galnevia.process.document.util;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.FileUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class DocumentDataHandler extends QuartzJobBean {
     
    /**
     * Seconds; each run of executeInternal overwrites it with 10800 before any other work starts.
     */
    private int timeout;
	
	/**
	 * Shared by every helper, including deleteFile, for progress lines that are also echoed to
	 * standard output.
	 */
	private   ILogger log = LoggerManager.getInstance().create("DocumentDataHandler"); 
     /**
     * 设置超时时间,单位为秒
     * @param timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    protected void executeInternal(JobExecutionContext paramJobExecutionContext) throws JobExecutionException {
    	  // Created outside the try so the finally block can close it whether newConnection or any
    	  // cleanup step throws.
    	  DBManager dbManager = new DBManager();
    	try {
            // 设置超时时间3小时
            this.setTimeout(10800);
    		// 初始化数据库连接
    		  dbManager.newConnection();
    		log.info("定时清理附件垃圾数据开始[DocumentDataHandler] start");
    		System.out.println("定时清理附件垃圾数据开始[DocumentDataHandler] start");
    		// Runs before the directory removals; if it throws, the temporary folders stay in
    		// place and the job fails.
    		deleteFileData(dbManager);
			// Backslashes become forward slashes, so a Windows base such as C:\files gives
			// C:/files/documentTemp.
			FileUtils.deleteDirectory((FileInfoTools.getSystemFilePath() + "/documentTemp").replaceAll("\\\\", "/"));
			FileUtils.deleteDirectory((FileInfoTools.getSystemFilePath() + "/documentZipTemp").replaceAll("\\\\", "/"));
			log.info("定时清理附件垃圾数据完成[DocumentDataHandler] end");
			System.out.println("定时清理附件垃圾数据完成[DocumentDataHandler] end");
    	} catch (Exception e) {
    		// Quartz records the failure from this exception. The message and the cause are passed on.
    		throw new JobExecutionException(e.getMessage(), e);
    	} finally {
    		// 释放数据库连接
    		dbManager.closeConnection();
    	}
    	
    }
    /**
     * Walks every row of fileinfo_table and reads its TYPE column. index starts at 1 and each
     * helper returns the next number, so numbering continues across types: two files removed for
     * the first type leave the next type starting at 3.
     */
    private void deleteFileData(DBManager dbManager) throws SQLException,Exception{
    	//获取现有所有的附件类型
    	String sql = "select * from fileinfo_table";
    	Vector fileTypes = dbManager.executeQueryVector3(sql);
    	int index = 1;
    	if(fileTypes != null && fileTypes.size() != 0){
    		for(int i = 0; i < fileTypes.size(); i++){
    			String type = ((Hashtable)fileTypes.get(i)).get("TYPE").toString();
    			// The generic orphan pass runs for every type before any type-specific pass.
    			index = deleteDirtyFile(dbManager,type,index);
    			// 删除消息关联的权限弃用的脏数据
    			if("2".equals(type)){
    				index = deleteInteractFile(dbManager,type,index);
    			}
    			//删除流程关联的脏数据
    			else if("4".equals(type)){
    				index = deleteWorkflowFile(dbManager,type,index);
    			}
    			else if("1".equals(type)){
    				//删除项目关联的脏数据
    				index = deleteProjectFile(dbManager,type,index);
    				
    				//删除合同关联的脏数据
    				index = deleteContractFile(dbManager,type,index);
    				
    				//删除业务类型配置列表的脏数据
    				index = deleteEntityFile(dbManager,type,index);
    			}
    		}
    	}
    }
    /**
     * Chooses the key column compared with entityinstanceid from the entity's category: id for
     * simple, workitem and finance objects, taskid for WBS objects, phaseid for phase objects.
     * Entities in none of these categories are skipped. Ids come from WorkitemConfiguration and
     * are parsed through toString.
     */
    private int deleteEntityFile(DBManager dbManager, String type, int index) throws SQLException, Exception {
    	int currIndex = index;
    	List entityList = new WorkitemConfiguration().getWorkitemList();
    	if(entityList != null && entityList.size() != 0){
    		for(int i = 0; i < entityList.size(); i++){
    			int entityId = Integer.valueOf(entityList.get(i).toString());
    			if(EntityUtils.isSimpleObject(entityId) || EntityUtils.isWorkitemObject(entityId) || EntityUtils.isFinObject(entityId)){
    				currIndex = deleteEntityDirtyFile(dbManager,entityId,"id",type,currIndex);
    			}else if(EntityUtils.isWBSObject(entityId)){
    				currIndex = deleteEntityDirtyFile(dbManager,entityId,"taskid",type,currIndex);
    			}
    			else if(EntityUtils.isPhaseObject(entityId)){
    				currIndex = deleteEntityDirtyFile(dbManager,entityId,"phaseid",type,currIndex);
    			}
    		}
    	}
		return currIndex;
	}
    /**
     * Cleans attachments linked to one entity id whose entityinstanceid has no row in that
     * entity's table under the given key column.
     */
    private int deleteEntityDirtyFile(DBManager dbManager,int entityId,String condition,String type,int index) throws SQLException, Exception {
    	int currIndex = index;
    	new HashMap();
    	String entityTables = EntityUtils.getTableName(entityId);
    	// Skips entities whose table name is null, the literal text null, or blank.
    	if(entityTables != null && !"null".equals(entityTables) && entityTables.trim().length() != 0){
    		String queryFilePath = "select d.fileid,d.filepath from "+FileInfoTools.getFileInfoTable(type, dbManager)+" d where exists (select fileid from (" +
     						" select fileid from "+FileInfoTools.getFileInfoRelTable(type, dbManager)+" a where a.entityid="+entityId+" and " +
     						" not exists (select 1 from "+entityTables+" b where a.entityinstanceid=b."+condition+"))c" +
     				" where d.fileid=c.fileid)";
    		String sql1 = "delete from "+FileInfoTools.getFileInfoTable(type, dbManager)+" d where exists (select fileid from (" +
     						" select fileid from "+FileInfoTools.getFileInfoRelTable(type, dbManager)+" a where a.entityid="+entityId+" and " +
     						" not exists (select 1 from "+entityTables+" b where a.entityinstanceid=b."+condition+"))c" +
     				" where d.fileid=c.fileid)";
    		String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(type, dbManager)+" a where a.entityid="+entityId+" and " +
     						" not exists (select 1 from "+entityTables+" b where a.entityinstanceid=b."+condition+")";
    		// The path query must run before the deletes, because afterwards the orphaned rows
    		// that locate the files are gone.
    		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
    		// File rows go first because sql1 finds them through the relation rows that sql2
    		// removes; swapping the two would leave those file rows behind.
    		dbManager.delete(sql1);
    		dbManager.delete(sql2);
    		// Disk files are removed only after both deletes have returned without an exception.
    		currIndex = deleteFile(delateFiles,currIndex);
    	}
		return currIndex;
	}
    /**
     * Handles files of the given type that have no relation row at all. The paths are read before
     * the batch runs so the disk files can still be found.
     */
    private int deleteDirtyFile(DBManager dbManager,String fileType,int index) throws SQLException,Exception{
		String queryFilePath = "select filepath from " +FileInfoTools.getFileInfoTable(fileType, dbManager) +
				" c where exists  (SELECT FILEID FROM "+FileInfoTools.getFileInfoTable(fileType, dbManager) +
				" A WHERE NOT EXISTS (SELECT 1 FROM "+FileInfoTools.getFileInfoRelTable(fileType, dbManager) +
				" B WHERE A.FILEID=B.FILEID)" +
				" and a.fileid=c.fileid)";
		List sqlList = new ArrayList();
		String delSql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" c where exists " +
				" (SELECT FILEID FROM "+FileInfoTools.getFileInfoTable(fileType, dbManager) +
				" A WHERE NOT EXISTS (SELECT 1 FROM "+FileInfoTools.getFileInfoRelTable(fileType, dbManager) +
				" B WHERE A.FILEID=B.FILEID) and a.fileid=c.fileid)";
    	
		String delSql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists " +
				" (SELECT FILEID FROM "+FileInfoTools.getFileInfoTable(fileType, dbManager) +
				" A WHERE NOT EXISTS (SELECT 1 FROM "+FileInfoTools.getFileInfoRelTable(fileType, dbManager) +
				" B WHERE A.FILEID=B.FILEID) and a.fileid=c.fileid)";
    	Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		// Only type 1 clears a remark table here; its delete is queued ahead of delSql1 so the
		// orphaned file rows it matches against still exist.
		if("1".equals(fileType)){
			String delSql3 = "delete from "+FileInfoTools.getFileInfoRemarkTable(fileType, dbManager)+" c where exists " +
					" (SELECT FILEID FROM "+FileInfoTools.getFileInfoTable(fileType, dbManager) +
					" A WHERE NOT EXISTS (SELECT 1 FROM "+FileInfoTools.getFileInfoRelTable(fileType, dbManager) +
					" B WHERE A.FILEID=B.FILEID) and a.fileid=c.fileid)";
			sqlList.add(delSql3);
		}
		sqlList.add(delSql1);
		sqlList.add(delSql2);
		dbManager.executeBatch(sqlList);
		// The counter goes straight to deleteFile, which returns the advanced value.
		return deleteFile(delateFiles,index);
	}
    /**
     * Follows the same query, delete, delete, remove-files order as deleteEntityDirtyFile, for
     * relation rows with entityid 9 whose entityinstanceid matches no contractid in
     * fin_cbs_baseinfo.
     */
    private int deleteContractFile(DBManager dbManager,String fileType,int index)throws SQLException,Exception{
		int currIndex = index;
		String queryFilePath = "select d.fileid,d.filepath from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" d where exists (select fileid from (" +
						" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where a.entityid=9 and " +
						" not exists (select 1 from fin_cbs_baseinfo b where a.entityinstanceid=b.contractid))c" +
				" where d.fileid=c.fileid)";
		String sql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" d where exists (select fileid from (" +
						" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where a.entityid=9 and " +
						" not exists (select 1 from fin_cbs_baseinfo b where a.entityinstanceid=b.contractid))c" +
				" where d.fileid=c.fileid)";
		String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where a.entityid=9 and " +
						" not exists (select 1 from fin_cbs_baseinfo b where a.entityinstanceid=b.contractid)";
		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		dbManager.delete(sql1);
		dbManager.delete(sql2);
		currIndex = deleteFile(delateFiles,currIndex);
    	return currIndex;
    }
    
    /**
     * Works like deleteContractFile, but for entityid 1 or 0, checked against projectid in
     * pj_baseinfo.
     */
    private int deleteProjectFile(DBManager dbManager,String fileType,int index)throws SQLException,Exception{
		int currIndex = index;
		String queryFilePath = "select d.fileid,d.filepath from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" d where exists (select fileid from (" +
						" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where (a.entityid=1 or a.entityid=0) and " +
						" not exists (select 1 from pj_baseinfo b where a.entityinstanceid=b.projectid))c" +
				" where d.fileid=c.fileid)";
		String sql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" d where exists (select fileid from (" +
						" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where (a.entityid=1 or a.entityid=0) and " +
						" not exists (select 1 from pj_baseinfo b where a.entityinstanceid=b.projectid))c" +
				" where d.fileid=c.fileid)";
		String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where (a.entityid=1 or a.entityid=0) and " +
						" not exists (select 1 from pj_baseinfo b where a.entityinstanceid=b.projectid)";
		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		dbManager.delete(sql1);
		dbManager.delete(sql2);
		currIndex = deleteFile(delateFiles,currIndex);
    	return currIndex;
    }
    
    /**
     * GlobalVariable.isNewWorkFlow chooses which pair of workflow tables the cleanup reads; both
     * variants otherwise have the same shape.
     */
    private int deleteWorkflowFile(DBManager dbManager,String fileType,int index) throws Exception{
    	boolean boo = GlobalVariable.isNewWorkFlow();
    	if(boo){
    		 return deleteWorkflowFileNew(dbManager,fileType,index);
    		
    	}else{
    		return deleteWorkflowFileOld(dbManager,fileType,index);
    	}
    }
    /**
     * Targets relation rows whose wfid and wfstepid pair matches a step in obj_wfstep belonging to
     * an obj_workflow row with delflag=1.
     */
    private int deleteWorkflowFileOld(DBManager dbManager,String fileType,int index) throws Exception{
		int currIndex = index;
	
		String queryFilePath = "select e.fileid,e.filepath from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" e where exists (select 1 from ( " +
				" select fileid from "+ FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists" +
				" (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f " +
				" where e.fileid = f.fileid)";
		String sql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" e where exists (select 1 from ( " +
				" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists" +
				" (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f " +
				" where e.fileid = f.fileid)";
		String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists" +
		" (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid)";
		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		dbManager.delete(sql1);
		dbManager.delete(sql2);
		currIndex = deleteFile(delateFiles,currIndex);
    	return currIndex;
    }
    /**
     * Uses the same matching as deleteWorkflowFileOld, with obj_wfs_info for steps and obj_wf_info
     * for workflows.
     */
    private int deleteWorkflowFileNew(DBManager dbManager,String fileType,int index) throws Exception{
    	int currIndex = index;	
    	String queryFilePath = "select e.fileid,e.filepath from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" e where exists (select 1 from ( " +
		" select fileid from "+ FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfs_info a where exists" +
		" (select 1 from obj_wf_info b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f " +
		" where e.fileid = f.fileid)";
		String sql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" e where exists (select 1 from ( " +
		" select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfs_info a where exists" +
		" (select 1 from obj_wf_info b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f " +
		" where e.fileid = f.fileid)";
		String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" c where exists (select 1 from ( select wfid,wfstepid from obj_wfs_info a where exists" +
		" (select 1 from obj_wf_info b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid)";
		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		dbManager.delete(sql1);
		dbManager.delete(sql2);
		currIndex = deleteFile(delateFiles,currIndex);
    	return currIndex;
    }
    /**
     * Targets relation rows whose msgid has no row in msg_interact.
     */
    private int deleteInteractFile(DBManager dbManager,String fileType,int index)throws SQLException,Exception {
		int currIndex = index;
		String queryFilePath = "select c.fileid,c.filepath from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" c " +
				"where exists (select d.fileid from (select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where not exists" +
				" (select 1 from msg_interact b where a.msgid=b.msgid))d where c.fileid=d.fileid)";
    	
    	String sql1 = "delete from "+FileInfoTools.getFileInfoTable(fileType, dbManager)+" c " +
    			"where exists (select d.fileid from (select fileid from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" a where not exists" +
    			" (select 1 from msg_interact b where a.msgid=b.msgid))d where c.fileid=d.fileid)";
    	// This delete is not joined to the file table; it removes every relation row of this type
    	// whose msgid is missing from msg_interact.
    	String sql2 = "delete from "+FileInfoTools.getFileInfoRelTable(fileType, dbManager)+" e" +
		" where not exists (select 1 from msg_interact f where e.msgid=f.msgid)";
		Vector delateFiles = dbManager.executeQueryVector3(queryFilePath);
		dbManager.delete(sql1);
		dbManager.delete(sql2);
		
		currIndex = deleteFile(delateFiles,currIndex);
    	return currIndex;
    }
	/**
	 * Removes each listed path from disk and returns the counter advanced once per file found. The
	 * column is read as FILEPATH, upper-case like TYPE above. Blank paths and files not on disk
	 * are skipped without a count, so starting at 5 with three rows, one of them missing, returns
	 * 7.
	 */
	private int deleteFile(Vector filePaths,int index) {
		int currIndex = index;
		if(filePaths != null && filePaths.size() != 0){
			for(int j = 0; j < filePaths.size(); j++){
				String filePath = ((Hashtable)filePaths.get(j)).get(("filepath").toUpperCase()).toString();
				if(filePath != null && filePath.trim().length() != 0){
	    			// Backslashes are turned into forward slashes before the File is built.
	    			File file = new File(filePath.replaceAll("\\\\", "/"));
	    			if(file.exists()){
	    				file.delete();
	    				System.out.println("删除第"+currIndex+"个垃圾文件："+filePath);
	    				log.info("删除第"+currIndex+"个垃圾文件："+filePath);
	    				currIndex++;
	    			}
	    		}
	    	}
    	}
		return currIndex;
	}
}
