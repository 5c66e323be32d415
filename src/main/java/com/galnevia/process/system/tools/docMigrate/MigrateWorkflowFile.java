/*
 * Copies workflow-step and annotation attachments into the unified file store. One query unions
 * both source tables, tagging their rows FTYPE 1 or 2. Each row gets a fresh id, a file-info
 * insert, a FILEINFO_REL_WORKFLOW link insert and a copy of its physical file to a date-based
 * path. Inserts collect in sqlList and go to dbm every 30 rows, with a last flush after the loop.
 * Any exception ends the run, and statements still pending in sqlList are never executed.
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
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MigrateWorkflowFile {
	private DBManager dbm = null;
	private FileInfoTools tools = null;
	private ILogger log = null;
	public MigrateWorkflowFile(DBManager dbm, FileInfoTools tools, ILogger log){
		this.dbm = dbm;
		this.tools = tools;
		this.log = log;
	}
	public void migrateWorkflowFile(){
		List sqlList = new ArrayList();
		FileInfoVO fileVO = null;
		FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "4");
		try {
			System.out.println("start------>开始迁移流程文档");
			log.info("start------>开始迁移流程文档");
			Vector vptest = dbm.executeQueryVector3("SELECT A.ORIGINALFILENAME,A.WFID,A.WFSTEPID,A.UPLOADTIME,A.UPLOADUSER,A.URL,A.FILETYPEID,1 AS FTYPE FROM OBJ_WFSTEP_FILEINFO A" +
					" UNION " +
					"SELECT A.ORIGINALFILENAME," +
					"(SELECT WFID FROM OBJ_ANNOTATEINFO B WHERE B.ANNOTATEID=A.ANNOTATEID AND ROWNUM=1)WFID, " +
					"(SELECT WFSTEPID FROM OBJ_ANNOTATEINFO B WHERE B.ANNOTATEID=A.ANNOTATEID AND ROWNUM=1)WFSTEPID," +
					"A.UPLOADTIME,A.UPLOADUSER, A.URL,A.FILETYPEID,2 AS FTYPE FROM OBJ_ANNOTATE_FILEINFO A" );
			UIDGenerator uid = new UIDGenerator();
			// One call asks for as many ids as there are rows, and the loop treats x as the last
			// id of a consecutive block.
			long x = uid.getNewID(dbm, "fileinfoiid", vptest.size());
			String fileID = null;
			String fileType = null;
			String filepath = null;
			String changedName = null;
			String uploadUser = null;
			String uploadTime = null;
			String url = null;
			String name = null;
			String ftype = null;
			int n = 0;
			for (int i = 0; i < vptest.size(); i++) {
				n++;
				Hashtable ht = (Hashtable)vptest.get(i);
				
				// Ids count up to x: with x = 103 and 3 rows, rows 0, 1 and 2 get 101, 102 and
				// 103.
				fileID = (x-(vptest.size())+i+1) + "";
				name = ht.get("ORIGINALFILENAME").toString();
				
				// An ORIGINALFILENAME without a dot keeps the whole name and gets an empty type.
				int dot = name.lastIndexOf(".");
				fileType = dot < 0 ? "." : name.substring(dot);
				name = dot < 0 ? name : name.substring(0, dot);
				// Drops the leading dot and lowercases, so "Report.PDF" becomes name "Report" and
				// type "pdf".
				fileType = fileType.substring(1,fileType.length()).toLowerCase();
				uploadUser = ht.get("UPLOADUSER").toString();
				uploadTime = ht.get("UPLOADTIME").toString();
				// The stored name is the upload time in epoch milliseconds followed by the id. An
				// UPLOADTIME not in yyyy-MM-dd HH:mm:ss format throws ParseException and ends the
				// whole migration in the catch below.
				changedName = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(uploadTime).getTime());
	            filepath = FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(), ht.get("UPLOADTIME").toString()) + "\\" + changedName+fileID + "." + fileType;
				url = ht.get("URL").toString();
				ftype = ht.get("FTYPE").toString();
				
				fileVO = new FileInfoVO();
				fileVO.setFileID(fileID);
				fileVO.setFileName(name);
				fileVO.setFileChangedName(changedName + fileID);
				fileVO.setFilePath(filepath);
				fileVO.setFileSize(getFileSize(url));
				fileVO.setFileType(fileType);
				fileVO.setIsSuccess("1");
				fileVO.setUploadUser(uploadUser);
				fileVO.setUploadTime(uploadTime);
				String fileTypeID = ht.get("FILETYPEID").toString();
				String fieldname ="otherFile";
				if("1".equals(fileTypeID))
					fieldname = "annotFile";
				// Annotation rows (FTYPE 2) take this field name whatever their FILETYPEID, so
				// this check has to stay after the FILETYPEID one.
				if("2".equals(ftype))
					fieldname ="annotaReturnFile";
				
				String sql1 ="INSERT INTO FILEINFO_REL_WORKFLOW (FILEID,WFID,WFSTEPID,FIELDNAME) VALUES ("+fileID+","+ht.get("WFID").toString()+","+
						ht.get("WFSTEPID").toString()+",'"+fieldname+"')";
				sqlList.add(fileUploadDAO.getFileInfoSQL(fileVO));
				sqlList.add(sql1);
				//复制文档
				if(url != null && url.trim().length() != 0 && filepath != null && filepath.trim().length() != 0 &&
						new File(url).exists()){
					CopyFileUtil.copyFile(url, filepath, true);
				}
				// Flushing every 30 rows keeps sqlList small. The executeBatch after the loop
				// sends the remainder, which is empty when the row count is a multiple of 30.
				if(n%30==0){
					dbm.executeBatch(sqlList);
					sqlList.clear();
					System.out.println("迁移了" + n + "条流程文件");	
					log.info("迁移了" + n + "条流程文件");	
					
				}
		}
			dbm.executeBatch(sqlList);
			System.out.println("迁移了" + n + "条流程文件");
			log.info("迁移了" + n + "条流程文件");		
			System.out.println("end------>迁移流程文档成功");
			log.info("end------>迁移流程文档成功");
		}catch (Exception e) {
			e.printStackTrace();
			log.error("迁移流程文档出错：",e);
			System.out.println("error------>迁移流程文档失败" + e.getMessage());
		}
	}
	/**
	 * Returns the length as text. File.length gives 0 for a missing file, and a null path lands in
	 * the catch, so both cases give "0".
	 */
	private String getFileSize(String path) {
		try {
			File f = new File(path);
			return f.length() + "";
		} catch (Exception e) {
			return "0";
		}

	}
}
