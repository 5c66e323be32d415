/*
 * Migrates project documents from the old PJ_FILEINFO and CFG_FOLDE tables into the
 * document-management tables and copies the files on disk. migrateProjectDocFile is the entry
 * point. It first calls insertFolder, which rebuilds each project's folder tree and returns a map
 * from old to new folder IDs together with the project IDs. It then turns each project file row
 * into file, document, version, state and access inserts, writing them in batches of 30 rows.
 * Last, migrateProjectOtherFile turns files outside each project's document library into project
 * attachments.
 */
package com.galnevia.process.system.tools.docMigrate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.utils.CopyFileUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.dao.DocumentCreateDAO;
import com.galnevia.process.document.dao.FolderDao;
import com.galnevia.process.document.vo.DocFolder;
import com.galnevia.process.document.vo.Document;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MigrateProjectDocFile {

	private DBManager dbm=null;
	
	private FileInfoTools tools=null;
	
	private ILogger log=null;
	
	/**
	 * Parsed as an int to act as the modifying person, and also passed as the owner when document
	 * access rows are created.
	 */
	private String userID=null;
	
	private DocMigrateTools dtools = null;
	
	public MigrateProjectDocFile(DBManager dbm, FileInfoTools tools, ILogger log, String userID, DocMigrateTools dtools) {
		this.dbm = dbm;
		this.tools = tools;
		this.log = log;
		this.userID = userID;
		this.dtools = dtools;
	}
	
	/**
	 * 迁移项目其他附件文件
	 *
	 * @param projectids
	 */
	private void migrateProjectOtherFile(Set projectids){
		List<String> sql=new ArrayList<String>();
		// Counts rows across all projects, so the flush every 30 rows and the progress message
		// span project boundaries.
		int i=0;
		FileUploadDAO dao=new FileUploadDAO(dbm,"1");
		UIDGenerator uid = new UIDGenerator();
		// The first loop runs the same per-project query only to count rows, so that one block of
		// file IDs can be reserved before any row is built.
		try {
			int length=0;
			for(Object object:projectids){
				String projectid=object.toString();
				String f_sql="SELECT A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH,A.FILESIZE,A.BUSIOBJECTID,A.RELATEOBJECTTYPE" +
						" FROM PJ_FILEINFO A WHERE A.PARENTPATH LIKE '/文档管理/项目/"+projectid+"/%'" +
						" AND A.PARENTPATH NOT LIKE '/文档管理/项目/"+projectid+"/项目文档库%'";
				Vector v=dbm.executeQueryVector3(f_sql);
				length+=v.size();
			}
			long fileInfoID=uid.getNewID(dbm, "fileinfoiid",length);
			for(Object object:projectids){
				String projectid=object.toString();
				String f_sql="SELECT A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH,A.FILESIZE,A.BUSIOBJECTID,A.RELATEOBJECTTYPE" +
						" FROM PJ_FILEINFO A WHERE A.PARENTPATH LIKE '/文档管理/项目/"+projectid+"/%'" +
						" AND A.PARENTPATH NOT LIKE '/文档管理/项目/"+projectid+"/项目文档库%'";
				Vector v=dbm.executeQueryVector3(f_sql);
				for(int j=0;j<v.size();j++){
					i++;
					Hashtable table=(Hashtable)v.get(j);
	
					// IDs are handed out downward from the value getNewID returned. With a block
					// of 3 ending at 100, the rows get 100, 99 and 98.
					long id=fileInfoID--;
					String originalName=table.get("ORIGINALFILENAME").toString();	//原始文件名
					// A name without a dot has an empty suffix and file type.
					int dot=originalName.lastIndexOf(".")<0?originalName.length():originalName.lastIndexOf(".");
					String type=originalName.substring(dot);//文件后缀
					String name=originalName.substring(0,dot);//原始文件名称
					// For "report.PDF", dot is 6, type is ".PDF", name is "report" and fileTyle is
					// "pdf".
					String fileTyle=type.length()==0?"":type.substring(1,type.length()).toLowerCase();	//文件类型
					String uploadPerson=table.get("UPLOADUSER").toString();			//上传人
					String uploadTime=table.get("UPLOADTIME").toString();			//上传时间
					// UPLOADTIME must read as yyyy-MM-dd HH:mm:ss. A ParseException reaches the
					// catch below and aborts the whole run.
					long uTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(uploadTime).getTime();
					String uptime=String.valueOf(uTime);
					// The stored name is the upload time in epoch milliseconds followed by the
					// file ID, so it matches FileChangedName set below.
					String path=FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(), table.get("UPLOADTIME").toString())+"\\"+uptime+id+"."+fileTyle;//新文件路径
					// The source file is looked up by the old logical path (PARENTPATH plus the
					// original name) under the system file root.
					String oldPath=FileInfoTools.getSystemFilePath()+table.get("PARENTPATH").toString()+"/"+originalName;
					String fileSize=table.get("FILESIZE").toString();				//文件大小
					String relateObjectType=table.get("RELATEOBJECTTYPE").toString();	//项目文档类型
					FileInfoVO fileInfo=new FileInfoVO();
					fileInfo.setFileID(id+"");
					fileInfo.setFileName(name);
					fileInfo.setFileChangedName(uptime+id);
					fileInfo.setFilePath(path);
					fileInfo.setFileSize(fileSize);
					fileInfo.setFileType(fileTyle);
					fileInfo.setIsSuccess("1");
					fileInfo.setUploadUser(uploadPerson);
					fileInfo.setUploadTime(uploadTime);
					String f_sql_rel="INSERT INTO FILEINFO_REL_OBJECT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME)" +
							" VALUES ("+id+","+relateObjectType+","+projectid+",'accessories')";
					// Single quotes in the remark are doubled so the SQL literal stays valid. The
					// upload time is passed back through to_date in the same format it was parsed
					// with.
					String f_sql_remark="INSERT INTO FILEINFO_OBJECT_REMARK (FILEID,REMARK,MODIFYUSER,MODIFYDATE)" +
							" VALUES ("+id+",'"+table.get("REMARK").toString().replace("'", "''")+"',"+uploadPerson+",to_date('"+uploadTime+"','yyyy-mm-dd hh24:mi:ss'))";

					sql.add(dao.getFileInfoSQL(fileInfo));
					sql.add(f_sql_rel);
					sql.add(f_sql_remark);
					
					// 复制附件文件
					 if(oldPath != null && oldPath.trim().length() != 0 
							 && path != null && path.trim().length()!= 0
							 && new File(oldPath).exists()){
						 CopyFileUtil.copyFile(oldPath,path,true);
					 }
				
					if(i%30==0){
						dbm.executeBatch(sql);
						sql.clear();
						System.out.println("迁移了"+i+"条项目其他附件");
						log.info("迁移了"+i+"条项目其他附件");
					}
				}
			}
			// Writes the rows left over after the last full group of 30.
			dbm.executeBatch(sql);
			System.out.println("迁移了"+i+"条项目其他附件");
			log.info("迁移了"+i+"条项目其他附件");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("迁移项目文档中“其他附件”文件夹到项目基本信息中失败:",e);
			// Rethrown so that migrateProjectDocFile's catch records the failure and stops before
			// its success message.
			throw new RuntimeException(e);
		}
	}
	
	
	
	
	public void migrateProjectDocFile() {
		
		List<String> sql=new ArrayList<String>();
		int i=0;
		DocumentCreateDAO dao = new DocumentCreateDAO();
		try {
			System.out.println("start------>开始迁移项目文档库信息");
			log.info("start------>开始迁移项目文档库信息");
			// Must run first: folders are written to the database inside insertFolder, and the
			// returned map is passed to getObjects to translate old folder IDs.
			Map map=insertFolder();
			sql.addAll((List)map.get("sqls"));
			Set projectids=(Set)map.get("projectids");
			FileUploadDAO fileDao=new FileUploadDAO(dbm,"3");
			// Takes only rows with RELATEOBJECTTYPE 1, INFOOBJECTID 0 or 40202, and a nonzero
			// folder. Files outside project folders are handled later by migrateProjectOtherFile.
			Vector<Hashtable<String,Object>> v = dbm.executeQueryVector3("SELECT A.FOLDEID,A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER," +
					"A.PARENTPATH,A.FILESIZE,A.BUSIOBJECTID,A.RELATEOBJECTTYPE,A.FILETYPEID,A.STATUS,A.INFOOBJECTID,A.DETAILOBJECTID,A.FILEINFOID" +
					" FROM PJ_FILEINFO A " +
					"WHERE A.RELATEOBJECTTYPE=1 AND (A.INFOOBJECTID=0 or A.INFOOBJECTID=40202) AND A.FOLDEID!=0");
			int modifyPerson=Integer.parseInt(userID);
			UIDGenerator uid=new UIDGenerator();
			long fileInfoID=uid.getNewID(dbm, "fileinfoiid",v.size());
			long docID=uid.getNewID(dbm, "docid", v.size());
			for (int j = 0; j < v.size(); j++) {
				i++;
				Hashtable t=v.get(j);
				// IDs count up to the top of each reserved block. With 3 rows and fileInfoID 500,
				// row j=0 gets 498 and j=2 gets 500.
				String attachfileID=fileInfoID-v.size()+j+1+"";
				long docId=docID-v.size()+j+1;
				String infoObjectId = t.get("INFOOBJECTID").toString();
				String busiObjectId = t.get("BUSIOBJECTID").toString();
				String detailObjectId = t.get("DETAILOBJECTID").toString();
				// getObjects builds the file, document and version objects for the row. It also
				// supplies the old and new file paths used for the copy below.
				Map retMap = dtools.getObjects(dbm, t, modifyPerson, attachfileID, docId+"", map, busiObjectId);
				FileInfoVO fileInfo = (FileInfoVO)retMap.get("fileInfoVO");
				Document doc = (Document)retMap.get("document");
				FileVersionInfo fileVersionInfo = (FileVersionInfo)retMap.get("fileVersionInfo");
				
				String docFieldSql = "INSERT INTO DOC_FIELD (ITEMID) VALUES ("+docId+")";
				// For rows of info object 40202, the detail object ID is also stored in the
				// DOC_FIELD column that getRelDocFieldName returns for "22".
				if ("40202".equals(infoObjectId)) {
					docFieldSql = "INSERT INTO DOC_FIELD (ITEMID,"+dtools.getRelDocFieldName(dbm, "22")+") VALUES ("+docId+","+detailObjectId+")";
				}
				String fileRelDocSql = "INSERT INTO FILEINFO_REL_DOCUMENT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME)" +
						" VALUES ("+attachfileID+",41,"+docId+",'1')";
				
				// Seven statements are queued per row, and the flush check runs only after all of
				// them. Each batch therefore holds complete rows.
				sql.add(fileDao.getFileInfoSQL(fileInfo));
				sql.add(fileRelDocSql);
				sql.add(dao.genBaseInfoSql(doc));
				sql.add(docFieldSql);
				sql.add(tools.getNewVersionInfoSQL(fileVersionInfo));
				sql.add(dao.getDocStateSql(doc));
				sql.add(dao.genAccessSql(Integer.valueOf(docId+"").intValue(),userID,"1","0",userID));  //添加访问权限
				
				// 复制附件文件
				 String oldPath = retMap.get("oldFilePath").toString();
				 String path = retMap.get("path").toString();
				 if(oldPath.trim().length() != 0 
						 && path.trim().length()!= 0
						 && new File(oldPath).exists()){
					 CopyFileUtil.copyFile(oldPath,path,true);
				 }
				
				if(i%30==0){
					dbm.executeBatch(sql);
					sql.clear();
					System.out.println("迁移了"+i+"条项目文件");
					log.info("迁移了"+i+"条项目文件");
				}
			}
			dbm.executeBatch(sql);
			System.out.println("迁移了"+i+"条项目文件");
			log.info("迁移了"+i+"条项目文件");
			// Runs only after every document batch has been executed, using the project IDs
			// collected by insertFolder.
			migrateProjectOtherFile(projectids);
			System.out.println("end------>迁移项目文档库信息成功");
			log.info("end------>迁移项目文档库信息成功");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("迁移项目文档库信息失败:",e);
			System.out.println("error------>迁移项目文档库信息失败:"+e.getMessage());
		}
	}
	
	
	
	/**
	 * 创建项目文档库
	 *
	 * @return 旧文件夹ID到新文件夹ID的映射，另含"sqls"和"projectids"
	 * @throws SQLException
	 * @throws Exception
	 */
	private Map insertFolder() throws SQLException, Exception {
		FolderDao dao = new FolderDao(dbm);//文档管理创建文件夹
		ArrayList sql = new ArrayList();
		Map idMap = new HashMap();
		Set projectids=new HashSet();
		// A child is looked up in idMap by its PARENTFOLDEID when it is reached. The ordering must
		// therefore list parents before their children, or idMap.get returns null and toString
		// throws.
		Vector v = dbm.executeQueryVector3("SELECT FOLDEID,FOLDENAME,PARENTFOLDEID,OBJECTID,MODIFYPERSON" +
				" FROM CFG_FOLDE WHERE OBJECTTYPE=1  AND FOLDEPATH LIKE '项目文档库%'" +
				" AND DELFLAG=0 AND EXISTS (SELECT 1 FROM PJ_BASEINFO PJ WHERE PJ.DELFLAG=0 AND OBJECTID=PJ.PROJECTID)" +
				" ORDER BY SEQUENCEKEY");
		UIDGenerator uid= new UIDGenerator();
		long folderId = uid.getNewID(dbm, "docFolderId",v.size());
		for (int i = 0; i < v.size(); i++) {
			// Same top-of-block arithmetic as the file IDs: with 4 folders and folderId 80, the
			// folders get 77 to 80 in order.
			String attachfolderftID=folderId-v.size()+i+1+"";
			Hashtable table = (Hashtable) v.get(i);
			String id = table.get("FOLDEID").toString();
			String name = table.get("FOLDENAME").toString();
			String parentid = table.get("PARENTFOLDEID").toString();
			String projectid = table.get("OBJECTID").toString();
			String modifyPerson=table.get("MODIFYPERSON").toString();
			projectids.add(projectid);
			// An old root folder, with parent 0, maps to the project's unnamed root container
			// folder. The existing one is reused, and one is created only if none exists.
			if ("0".equals(parentid)) {
				String folderid=isHaveProjectBasePath(projectid, dbm);
				if (folderid.equals("")) {
					DocFolder vo=new DocFolder();
					vo.setContainType(1);
					vo.setContainId(Integer.valueOf(projectid));
					vo.setName("");
					vo.setFolderPath("");
					vo.setParentId(0);
					Map map = dao.addSql(vo, Integer.valueOf(modifyPerson).intValue(), false,attachfolderftID);
					// The new folder ID is read back from vo after addSql has built its
					// statements.
					folderid=vo.getId()+"";
					// 随即写入，其下的文件夹才能取到它的排序码
					dbm.executeBatch((List)map.get("sqls"));
				}
				idMap.put(id,folderid);
			}else{
				DocFolder vo = new DocFolder();
				vo.setContainType(1);
				vo.setContainId(Integer.valueOf(projectid));
				vo.setName(name);
				vo.setFolderPath("");
				// The parent's new ID comes from idMap, filled by earlier iterations of this loop.
				vo.setParentId(Integer.valueOf(idMap.get(parentid).toString()));
				Map map = dao.addSql(vo, Integer.valueOf(modifyPerson).intValue(), false,attachfolderftID);
				// 每个文件夹随即写入：FolderDao.addSql 从库中已有的兄弟和上级文件夹算排序码，排队未写的看不到
				dbm.executeBatch((List)map.get("sqls"));
				idMap.put(id, vo.getId()+"");
			}
		}
		// The returned map mixes old-to-new folder ID entries with the "sqls" and "projectids"
		// keys, so a caller must not treat those two keys as folder IDs.
		idMap.put("sqls", sql);
		idMap.put("projectids", projectids);
		return idMap;
	}
	
	
	/**
	 * 查找项目的根文件夹ID，不存在时返回空串
	 *
	 * @param project
	 * @param dbm
	 * @throws SQLException
	 * @throws Exception
	 * @return String
	 */
	private String isHaveProjectBasePath(String project,DBManager dbm)
	throws SQLException, Exception {
		String returnStr = "";
		// A project's root is its container folder with a null or empty name, parent 0, and not
		// deleted.
		String sql = "SELECT ID FROM CONTAINER_FOLDER WHERE CONTAINTYPE=1 AND (NAME IS NULL OR NAME='') AND DELFLAG=0 AND PARENTID=0 AND CONTAINID="+ project;
		returnStr = dbm.executeQueryString(sql);
		// A null or blank result from executeQueryString is returned as an empty string, which
		// insertFolder takes to mean "create the root".
		if (returnStr == null || returnStr.trim().length() == 0)
			return "";
		return returnStr;
	}
}
