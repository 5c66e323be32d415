/*
 * Copies the old public-document tree, rooted at CFG_FOLDE folder 40, into a new document store
 * named after that root folder. The store and its root are created first. Old subfolders are then
 * recreated in SEQUENCEKEY order through a map from old to new ids, seeded with 40 pointing to the
 * new root. Files in those subfolders become file records, documents and links, queued as SQL and
 * run in batches of 30 while the physical files are copied; any exception is logged and ends the
 * run without undoing what was written.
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

/**
 * 迁移公共文档:文档
 */
public class MigratePublicFile
{
	private DBManager dbm = null;
	private FileInfoTools tools = null;//文件工具类
	private ILogger log = null;
	/**
	 * Parsed to an int for the store owner and folder creation, and passed as a string to each
	 * document's access row.
	 */
	private String userID = null;
	private DocMigrateTools dtools = null;//本工具内专用的工具类
	
	public MigratePublicFile(DBManager dbm, FileInfoTools tools,ILogger log, String userID,DocMigrateTools dtools)
	{
		this.dbm=dbm;
		this.tools=tools;
		this.log=log;
		this.userID=userID;
		this.dtools = dtools;
	}
	
	public void migratePublicFile()
	{
		//执行copy工作
		FolderDao fd = new FolderDao(dbm);
		DocStoreDAO sdao = new DocStoreDAO();
		DocumentCreateDAO ddao = new DocumentCreateDAO();
		FileUploadDAO fudao = new FileUploadDAO(dbm,"3");//创建文件
		//所有者。
		int ownerid = Integer.parseInt(userID);
		try
		{
			
			System.out.println("start------>开始迁移公共文档");
			log.info("start------>开始迁移公共文档");
			
			////////////////////////////////////////
			//迁移公共文档-- 创建公共文档空间和文件夹 //
			////////////////////////////////////////
			
			//获得公共文档的oldfolderid(cfg_folde) 及 对应空间。
			String hql = "SELECT FOLDEID,FOLDENAME,PARENTFOLDEID,OBJECTID,MODIFYPERSON FROM CFG_FOLDE WHERE OBJECTTYPE=40 and FOLDEID=40 AND DELFLAG=0";
			// Reads the old public root; its name becomes the store name and its MODIFYPERSON the
			// creator and last updater, while the constructor's user stays owner.
			Hashtable h = dbm.executeQueryHashtable(hql);
			//新建空间时id为0
			int cspaceid = 0;
			
			//使用获得的结点信息，创建新的公共文档空间
			int creator = Integer.parseInt(h.get("MODIFYPERSON").toString());
			Integer.parseInt(h.get("MODIFYPERSON").toString());
			int folderid = Integer.parseInt(h.get("FOLDEID").toString());
			String name = h.get("FOLDENAME").toString();
			String cc = "";
			DocStore docStore = new DocStore();
			if (cspaceid == 0)
				docStore.setCreator(creator);
			docStore.setName(name);
			docStore.setId(cspaceid);
			docStore.setOwner(ownerid);
			docStore.setLastUpdater(creator);
			docStore.setDescription(cc);
			String localcspaceid = sdao.addStore(dbm, docStore);
			
			//添加根结点。
			fd.getRoot(2, Integer.parseInt(localcspaceid),ownerid);
			
			//查询公共文档下的文件夹。
			hql = "SELECT FOLDEID,FOLDENAME,PARENTFOLDEID,OBJECTID,MODIFYPERSON FROM CFG_FOLDE WHERE OBJECTTYPE=40 "
					+ "AND FOLDEID !=40 AND DELFLAG=0 ORDER BY SEQUENCEKEY";//order by sequencekey防止出现第一条记录没结点的问题
			Vector vr = dbm.executeQueryVector3(hql);
			Map<String,String> stringMap = new HashMap<String,String>();
			//添加根结点。
			int rootid = dbm.executeQueryInt("select id from container_folder where containid="+localcspaceid);
			// Old folder 40 maps to the new root, so subfolders whose parent is 40 land directly
			// under it.
			stringMap.put(folderid+"", rootid+"");//添加根目录
			//获取id区间
			UIDGenerator uid = new UIDGenerator();
			// The block is taken to end at the returned id: with 5 rows and a return of 205,
			// folders get 201 to 205.
			long folderId = uid.getNewID(dbm, "docFolderId", vr.size());
			if (vr != null)
			{
				for (int i = 0; i < vr.size(); i++) {
					String fid = String.valueOf(folderId-vr.size()+i+1);
					h = (Hashtable) vr.get(i);
					String pid = h.get("PARENTFOLDEID").toString();
					int type = 2;
					// The parent must already be mapped; a missing one gives null, parseInt
					// throws, and the run ends in the catch.
					int plfid = Integer.parseInt(stringMap.get(pid));
					String name1 = h.get("FOLDENAME").toString();
					String id = h.get("FOLDEID").toString();
					String modifyperson = h.get("MODIFYPERSON").toString();
					
					DocFolder sf = new DocFolder();
					sf.setContainType(type);
					sf.setContainId(Integer.parseInt(localcspaceid));
					sf.setParentId(plfid);
					sf.setName(name1);
					
					Map<String, Object> rmap = fd.addSql(sf, ownerid,true,fid);
					String newlocalfid = rmap.get("id").toString();
					// 每个文件夹随即写入：FolderDao.addSql 从库中已有的兄弟和上级文件夹算排序码，排队未写的看不到
					dbm.executeBatch((List<String>)rmap.get("sqls"));
					stringMap.put(id, newlocalfid);
				}
			}
			
			////////////////////////////
			// 迁移公共文档---迁移文件 //
			////////////////////////////
			//获取迁移业务数据
			String hql2 = "SELECT A.FOLDEID,A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH,A.FILESIZE"//文件信息
				+ ",A.BUSIOBJECTID,A.RELATEOBJECTTYPE,A.FILETYPEID,A.STATUS,A.INFOOBJECTID,A.DETAILOBJECTID,A.FILEINFOID" //业务关系信息
				+" FROM PJ_FILEINFO A WHERE A.RELATEOBJECTTYPE=40 "//本条hql用于迁移文档
					+ "AND EXISTS (SELECT 1 FROM CFG_FOLDE B WHERE B.OBJECTTYPE=40 AND B.FOLDEID !=40 AND DELFLAG=0 AND A.FOLDEID=B.FOLDEID)";//本条hql过滤出所属文件夹都为公共文档目录下的文件夹
			// Only files whose folder is a non-deleted public subfolder are selected, so a file
			// whose FOLDEID is 40 itself is not migrated.
			Vector vr2 = dbm.executeQueryVector3(hql2);
			List<String> sqls = new ArrayList<String>();//待执行的sql
			int count = 0;//文档数量
			long fileId = uid.getNewID(dbm, "fileinfoiid", vr2.size());
			// File and document blocks are both vr2.size() long, so file i and document i share
			// offset i.
			long docId = uid.getNewID(dbm, "docid", vr2.size());
			
			for (int i = 0; i < vr2.size(); i++) 
			{
				count++;
				Hashtable table = (Hashtable) vr2.get(i);
				String fid = String.valueOf(fileId-vr2.size()+i+1);//本地文件id=区间起点+偏移量
				long did = docId-vr2.size()+i+1;//同上
				Map<String, Object> map = dtools.getObjects(dbm,table,ownerid,fid,did+"",stringMap,localcspaceid);
				FileInfoVO fileInfoVO = (FileInfoVO)map.get("fileInfoVO");//文件信息
				Document doc = (Document)map.get("document");//文档信息
				FileVersionInfo versionInfo = (FileVersionInfo)map.get("fileVersionInfo");//版本信息
				//关联上文档的明细
				String docfieldsql = "INSERT INTO DOC_FIELD (ITEMID) VALUES ("+did+")";
				String fileRelSql = "INSERT INTO FILEINFO_REL_DOCUMENT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME) VALUES ("+fid+",41,"+did+",'1')";//关联上文档
				
				sqls.add(fudao.getFileInfoSQL(fileInfoVO));
				sqls.add(fileRelSql);
				sqls.add(ddao.genBaseInfoSql(doc));
				sqls.add(docfieldsql);//文档明细
				sqls.add(tools.getNewVersionInfoSQL(versionInfo));
				sqls.add(ddao.getDocStateSql(doc));
				sqls.add(ddao.genAccessSql(Integer.valueOf(did+"").intValue(),userID,"1","0",userID));
				
				//复制文件
				String oldFilePath = map.get("oldFilePath").toString();//旧文件路径
				String filePath = map.get("path").toString();//新文件路径
				// A blank path or a missing old file skips the copy, but the file's rows are still
				// queued.
				if(oldFilePath.trim().length() != 0 && filePath.trim().length() != 0)
				{
					File file = new File(oldFilePath);
					if(file.exists())
						CopyFileUtil.copyFile(oldFilePath,filePath,true);
				}
					
				//分批执行
				if(count%30==0)
				{
					dbm.executeBatch(sqls);
					sqls.clear();
					System.out.println("迁移了"+count+"条公共文档文件");
					log.info("迁移了"+count+"条公共文档文件");
				}
			}
			//执行剩下的文件sql
			dbm.executeBatch(sqls);
			
			System.out.println("迁移了"+count+"条公共文档文件");
			log.info("迁移了"+count+"条公共文档文件");
			System.out.println("end------>迁移公共文档成功");
			log.info("end------>迁移公共文档成功");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("迁移公共文档出错：", e);
			System.out.println("error------>迁移公共文档失败"+e.getMessage());
		}
	}
	
}
