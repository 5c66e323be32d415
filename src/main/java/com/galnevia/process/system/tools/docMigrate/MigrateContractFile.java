/*
 * Moves contract attachments into the document store. It creates one store, reads back its root
 * folder id, and creates one folder per contract row in fin_cbs_baseinfo. Each folder is written
 * at once, and the map from contractid to folder id is kept. Then, for each PJ_FILEINFO row of
 * relate type 9 that belongs to a contract with delflag 0, it queues seven inserts and copies the
 * physical file. Queued inserts are flushed every 30 files and once more at the end. Any failure
 * is logged and the run stops without rolling back.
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
import com.galnevia.process.document.docstore.dao.DocStoreDAO;
import com.galnevia.process.document.docstore.model.DocStore;
import com.galnevia.process.document.vo.DocFolder;
import com.galnevia.process.document.vo.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MigrateContractFile {
	private DBManager dbm = null;
	private FileInfoTools tools = null;
	private ILogger log = null;
	private String userID = null;
	private DocMigrateTools dtools = null;

	public MigrateContractFile(DBManager dbm, FileInfoTools tools, ILogger log,
			String userID, DocMigrateTools dtools) {
		super();
		this.dbm = dbm;
		this.tools = tools;
		this.log = log;
		this.userID = userID;
		this.dtools = dtools;
	}

	public void migrateContractFile() {
		List marrSQLs = new ArrayList();
		int iCount = 0;
		// This parse sits outside the try, so a non-numeric userID reaches the caller instead of
		// the catch below.
		int lUserId = Integer.parseInt(userID);
		FileUploadDAO fileDao = new FileUploadDAO(dbm, "3");
		DocStoreDAO docsdao =new DocStoreDAO();
		FolderDao folderdao = new FolderDao(dbm);
		DocumentCreateDAO docdao = new DocumentCreateDAO();
		UIDGenerator uid = new UIDGenerator();
		try {
			System.out.println("start------>开始迁移合同文档");
			log.info("start------>开始迁移合同文档");
			int storeId = 0;
			//add doc store
			DocStore store = new DocStore();
			if(storeId == 0)
				store.setCreator(lUserId);
			store.setName("合同");
			store.setId(storeId);
			store.setOwner(lUserId);
			store.setLastUpdater(lUserId);
			store.setDescription("");
			// The returned store id is a string that is used both parsed as an int and pasted
			// directly into SQL.
			String id = docsdao.addStore(dbm, store);
			// Its return value is unused, and the root folder id is read back from
			// container_folder by store id instead.
			folderdao.getRoot(2, Integer.parseInt(id), lUserId);
			int containerId = dbm.executeQueryInt("select id from container_folder where containid="+id);
			
			Map hash = new HashMap();
			Vector vrelObject = dbm.executeQueryVector3("select contractid,contractcode,contractname from fin_cbs_baseinfo");
			// getNewID reserves a block and returns its last id
			long newId = uid.getNewID(dbm, "docFolderId", vrelObject.size());
			for (int i1 = 0; i1 < vrelObject.size(); i1++) {
				// The ids run from the start of the reserved block. If getNewID returns 110 for 10
				// contracts, i1 = 0 gives 110 - 10 + 0 + 1 = 101 and i1 = 9 gives 110.
				String docFolderId = (newId-vrelObject.size()+i1+1L)+"";
				Hashtable itRel = ((Hashtable)vrelObject.get(i1));
				// If a column is missing from the row, get returns null and toString throws,
				// ending the whole run in the catch.
				String contractid = itRel.get("CONTRACTID").toString();
				String contractcode = itRel.get("CONTRACTCODE").toString();
				String contractname = itRel.get("CONTRACTNAME").toString();
				//增加文件夹
				DocFolder df = new DocFolder ();
				df.setContainType(2);
				df.setContainId(Integer.parseInt(id));
				df.setParentId(containerId);
				// The code and name are joined with no separator, so code C01 and name Lease give
				// the folder name C01Lease.
				df.setName(contractcode + contractname);
				Map map1 = folderdao.addSql(df, lUserId, true, docFolderId);
				String folderId = map1.get("id").toString();
				// 每个文件夹随即写入：FolderDao.addSql 从库中已有的兄弟和上级文件夹算排序码，排队未写的看不到
				dbm.executeBatch((List)map1.get("sqls"));
				// A repeated contractid overwrites the entry, so its files go to the folder
				// created last.
				hash.put(contractid, folderId);
			}
			
			Vector vfileInfo = dbm.executeQueryVector3("SELECT A.FOLDEID,A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER," +
					"A.PARENTPATH,A.FILESIZE,A.BUSIOBJECTID,A.RELATEOBJECTTYPE, A.FILETYPEID,A.STATUS,A.INFOOBJECTID,A.DETAILOBJECTID,A.FILEINFOID FROM PJ_FILEINFO A " +
							"WHERE A.RELATEOBJECTTYPE=9  AND EXISTS (SELECT 1 FROM fin_cbs_baseinfo WHERE fin_cbs_baseinfo.delflag=0 AND a.busiobjectid=fin_cbs_baseinfo.contractid)");
			
			// There are two blocks of the same size, and the same index i picks both. The i-th
			// file therefore pairs its file id with the i-th document id.
			long newId2 = uid.getNewID(dbm, "fileinfoiid", vfileInfo.size());
			long newId1 = uid.getNewID(dbm, "docid", vfileInfo.size());
			for (int i = 0; i < vfileInfo.size(); i++) {
				iCount++;
				Hashtable it = ((Hashtable)vfileInfo.get(i));
				String fileId = (newId2-vfileInfo.size()+i+1L)+"";
				long l1 = newId1-vfileInfo.size()+i+1L;
				String busiobjectId = it.get("BUSIOBJECTID").toString();
				Map map = dtools.getObjects(dbm, it, lUserId, fileId, l1+"", hash, id);
				FileInfoVO fileInfo = (FileInfoVO)map.get("fileInfoVO");
				Document doc = (Document)map.get("document");
				FileVersionInfo info = (FileVersionInfo)map.get("fileVersionInfo");
				// busiobjectId is pasted unquoted, so it must be a numeric literal. The target
				// column name is looked up for relate type 9.
				String docfieldSQL = "INSERT INTO DOC_FIELD (ITEMID,"+dtools.getRelDocFieldName(dbm, "9")+") VALUES ("+l1+","+busiobjectId+")";
				String relDocOSQL = "INSERT INTO FILEINFO_REL_DOCUMENT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME)" +
				" VALUES ("+fileId+",41,"+l1+",'1')";
				marrSQLs.add(fileDao.getFileInfoSQL(fileInfo));
				marrSQLs.add(relDocOSQL);
				marrSQLs.add(docdao.genBaseInfoSql(doc));
				marrSQLs.add(docfieldSQL);
				marrSQLs.add(tools.getNewVersionInfoSQL(info));
				marrSQLs.add(docdao.getDocStateSql(doc));
				// The long document id is narrowed through a string, so an id above the int range
				// throws and stops the run.
				marrSQLs.add(docdao.genAccessSql(Integer.valueOf(l1+"").intValue(), userID, "1", "0", userID));
				String oldPath = map.get("oldFilePath").toString();
				String newPath = map.get("path").toString();
				// The file is copied only when both paths are non-blank and the source exists.
				// Otherwise the rows are still inserted without the file.
				if(oldPath.trim().length() != 0 && newPath.trim().length() != 0){
					if(new File(oldPath).exists())
						CopyFileUtil.copyFile(oldPath, newPath, true);
				}
				// With 65 files, batches flush at 30 and 60, and the last 5 are flushed after the
				// loop.
				if(iCount%30 == 0){
					dbm.executeBatch(marrSQLs);
					marrSQLs.clear();
					System.out.println("迁移了"+iCount+"条合同文件");
					log.info("迁移了"+iCount+"条合同文件");
				}
			}
			dbm.executeBatch(marrSQLs);
			System.out.println("迁移了"+iCount+"条合同文件");
			log.info("迁移了"+iCount+"条合同文件");
			System.out.println("end------>迁移合同文档成功");
			log.info("end------>迁移合同文档成功");
		}catch(Exception e){
			e.printStackTrace();
			log.error("迁移合同文档失败", e);
			System.out.println("error------>迁移合同文档失败"+e.getMessage());
		}
	}

}
