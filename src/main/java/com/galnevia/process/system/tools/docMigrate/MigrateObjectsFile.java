/*
 * Moves the attachments of every entity of one ETYPE from per-entity attachment tables into the
 * shared file tables. For each entity it resolves the table name, and a probe query turns a
 * missing table into an empty name. Tables that are missing or already handled are skipped. For
 * each attachment row it queues a file-info insert, an object relation and a remark, and copies
 * the physical file when present. Batches flush every 30 rows across all tables, with a final
 * flush. For ETYPE 2 every entity becomes entity 31 and so maps to tk_fileinfo.
 */
package com.galnevia.process.system.tools.docMigrate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.utils.CopyFileUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MigrateObjectsFile {

	private DBManager dbm = null;
	private FileInfoTools tools = null;
	private ILogger log = null;
	private DocMigrateTools dtools = null;

	public MigrateObjectsFile(DBManager dbm, FileInfoTools tools,
			ILogger log, DocMigrateTools dtools) {
		super();
		this.dbm = dbm;
		this.tools = tools;
		this.log = log;
		this.dtools = dtools;
	}

	/**
	 * 迁移指定ETYPE实体的附件信息，每个附件表只处理一次
	 */
	public void migrateObjectsFile(int entityType) {
		List marrSQLs = new ArrayList();
		int iCount = 0;
		String entityTypeStr = "";
		// This stays -1 when the failure happens before the first entity, so the error message
		// shows -1.
		String currentEntityId = "-1";
		try {
			if(entityType==2){
				entityTypeStr = "任务计划";
			}else if(entityType==4){
				entityTypeStr = "工作项";
			}else{
				entityTypeStr = "实体";
			}
			System.out.println("start------>开始迁移["+entityTypeStr+"]附件信息");
			String ssel = "SELECT ENTITYID,ETYPE FROM ENTITY_INFO WHERE ETYPE IN ("+entityType+")";
			Vector entities = dbm.executeQueryVector3(ssel);
			FileUploadDAO fileDao = new FileUploadDAO(dbm , "1");
			Set set = new HashSet();
			UIDGenerator uid = new UIDGenerator();
			for(int x=0;x<entities.size();x++){
				Hashtable entityHT = (Hashtable)entities.get(x);
				currentEntityId = entityHT.get("ENTITYID").toString();
				// Because every ETYPE 2 entity is forced to id 31, all of them resolve to
				// tk_fileinfo and only the first is migrated.
				if(entityType==2){
					currentEntityId = "31";
				}
				String eType = entityHT.get("ETYPE").toString();
				String tableName = getFileTableName(dbm,eType,currentEntityId);
				//如果这个文档表被处理过了，则不需要再处理
				if(set.contains(tableName) || "".equals(tableName))
					continue;
				String sql = "SELECT A.ITEMID,A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH FROM "+tableName+" A";
				Vector v = dbm.executeQueryVector3(sql);
				// getNewID reserves a block and returns its last id
				long newId = uid.getNewID(dbm, "fileinfoiid", v.size());
				for (int i = 0; i < v.size(); i++) {
					iCount++;
					Hashtable it = ((Hashtable)v.get(i));
					// This uses the same block arithmetic as the reservation. If newId is 520 for
					// 20 rows, i = 0 gives fileId 501.
					String fileId = (newId-v.size()+i+1L)+"";
					String originalFileName = it.get("ORIGINALFILENAME").toString();
					// A name with no dot keeps the whole name and gets an empty type.
					int dotIndex = originalFileName.lastIndexOf(".");
					String fileType = dotIndex < 0 ? "." : originalFileName.substring(dotIndex);
					String fileName = dotIndex < 0 ? originalFileName : originalFileName.substring(0, dotIndex);
					// The leading dot is dropped and the rest lowercased. report.PDF gives pdf,
					// and readme gives an empty type.
					fileType = fileType.substring(1,fileType.length()).toLowerCase();
					String uploadUser = it.get("UPLOADUSER").toString();
					String uplaodTime = it.get("UPLOADTIME").toString();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The stored name is the upload time in epoch milliseconds, parsed in the
					// default time zone. A time in another format throws ParseException and ends
					// the run.
					String changeFileName = sf.parse(uplaodTime).getTime()+"";
					// The fileId is appended after the timestamp, so files uploaded in the same
					// second still get distinct names. An empty type leaves the name ending in a
					// bare dot.
					String path = FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(), it.get("UPLOADTIME").toString())+"\\"+changeFileName+fileId+"."+fileType;
					
					String parentPath = it.get("PARENTPATH").toString();
					String fromPath =  FileInfoTools.getSystemFilePath() +parentPath+"/"+originalFileName;
					
					
					FileInfoVO fileInfo = new FileInfoVO();
					fileInfo.setFileID(fileId);
					fileInfo.setFileName(fileName);
					fileInfo.setFileChangedName(changeFileName+fileId);
					fileInfo.setFilePath(path);
					// The size is read from the source file before copying, so a missing source
					// records 0.
					fileInfo.setFileSize(getFileSize(fromPath));
					fileInfo.setFileType(fileType);
					fileInfo.setIsSuccess("1");//文件传输成功
					fileInfo.setUploadUser(uploadUser);
					fileInfo.setUploadTime(uplaodTime);

					String fieldName = "accessories";
					if("31".equals(currentEntityId))
						fieldName = dtools.getWBSCtsFileFieldName(dbm);
					String relObjSQL = "INSERT INTO FILEINFO_REL_OBJECT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME) VALUES " +
					"("+fileId+","+currentEntityId+","+it.get("ITEMID").toString()+",'"+fieldName+"')";
					String remarkSQL = "INSERT INTO FILEINFO_OBJECT_REMARK (FILEID,REMARK,MODIFYUSER,MODIFYDATE) VALUES ("+fileId+",'"+
					it.get("REMARK").toString().replace("'", "''")+"',"+uploadUser+",to_date('"+uplaodTime+"','yyyy-mm-dd hh24:mi:ss'))";
					
					marrSQLs.add(fileDao.getFileInfoSQL(fileInfo));
					marrSQLs.add(relObjSQL);
					marrSQLs.add(remarkSQL);
					
					if(fromPath != null && fromPath.trim().length() != 0 && path != null && path.trim().length() != 0){
						if(new File(fromPath).exists())
							CopyFileUtil.copyFile(fromPath, path, true);
					}
					
					// iCount runs across all tables, so one batch can mix rows from several
					// tables.
					if(iCount%30 == 0){
						dbm.executeBatch(marrSQLs);
						marrSQLs.clear();
						System.out.println("迁移了"+iCount+"条对象文件");					
					}
				}
				// A table is marked only after all its rows are queued. A table with no rows is
				// also marked.
				set.add(tableName);
			}
			dbm.executeBatch(marrSQLs);
			System.out.println("迁移了"+iCount+"条对象文件");
			System.out.println("end------>迁移实体["+entityTypeStr+"]附件信息成功");
		}catch(Exception e){
			e.printStackTrace();
			log.error("迁移实体["+entityTypeStr+"]附件信息失败，实体ID为["+currentEntityId+"]:", e);
			System.out.println("error------>迁移实体["+entityTypeStr+"]附件信息失败，实体ID为["+currentEntityId+"]:"+e.getMessage());
		}
	}

	/**
	 * Maps ETYPE and entity id to an attachment table name. An unknown ETYPE leaves the name
	 * empty, so the probe runs "select 1 from ", fails, logs, and returns an empty name.
	 */
	private String getFileTableName(DBManager dbm, String eType,String eId) throws Exception{
		String tableName = "";
		if("4".equals(eType)){
			tableName = "workitem_"+eId+"_fileinfo";
		}else if("8".equals(eType)){
			if("45".equals(eId)){
				tableName = "BudgetDetails_fileinfo";
			}
			else if("46".equals(eId)){
				tableName = "FeeDetails_fileinfo";
			}
			else
				tableName = "simpobj_"+eId+"_fileinfo";
		}else if("2".equals(eType)){
			tableName = "tk_fileinfo";
		}
		// This probe logs a missing table and returns "", which the caller skips.
		try{
			dbm.executeQueryString("select 1 from " + tableName);
		}catch(Exception e){
			log.error("迁移文档时表不存在：[表名:"+tableName+"][etype:"+eType+"]", e);
			tableName = "";
		}
		return tableName;
	}
	/**
	 * File.length returns 0 for a missing file. The catch returns "0" for exceptions such as a
	 * null path.
	 */
	private String getFileSize(String path){
		try{
			File f = new File(path);
			return f.length()+"";
		}catch(Exception e){
			return "0";
		}
	}
}
