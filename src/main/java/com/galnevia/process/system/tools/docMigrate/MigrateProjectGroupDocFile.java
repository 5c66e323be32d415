/*
 * Copies project-group documents from the old PJ_FILEINFO and CFG_FOLDE tables into a new document
 * store named "项目群". migrateProjectGroupDocFile creates the store and its root, then rebuilds the
 * folder tree under each project's 项目文档库 through a map from old to new folder ids. Each matching
 * file then becomes a file record, a document and their links, queued as SQL and run in batches of
 * 30 while the physical file is copied. The project ids seen while building folders go to
 * migrateProjectGroupOtherFile, which attaches the remaining files under those projects'
 * directories to the project itself.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 迁移项目群:文档
 */
public class MigrateProjectGroupDocFile
{
	private DBManager dbm = null;
	private FileInfoTools tools = null;//文件工具类
	private ILogger log = null;
	/**
	 * Parsed to an int for the owner of the new store and folders, and passed unchanged as a
	 * string to each document's access row; the parse happens before the try block, so a
	 * non-numeric value is thrown out of migrateProjectGroupDocFile.
	 */
	private String userID = null;
	private DocMigrateTools dtools = null;//本工具内专用的工具类
	
	public MigrateProjectGroupDocFile(DBManager dbm, FileInfoTools tools,ILogger log, String userID,DocMigrateTools dtools)
	{
		this.dbm=dbm;
		this.tools=tools;
		this.log=log;
		this.userID=userID;
		this.dtools = dtools;
	}
	
	/**
	 * 迁移项目群文档。
	 * 			1、新建一个项目群文档空间
	 * 			2、将项目文档库下的文件夹迁移到该空间
	 * 			3、迁移项目群文件,再将项目目录下的其他附件迁移到项目基本信息
	 */
	public void migrateProjectGroupDocFile()
	{
		// Holds seven inserts per file until every 30th file, when they are run together and the
		// list is cleared.
		List<String> sqls = new ArrayList<String>();//待执行的sql
		int count = 0;//文档数量
		//执行copy工作
		FolderDao fd = new FolderDao(dbm);
		DocStoreDAO sdao = new DocStoreDAO();
		DocumentCreateDAO ddao = new DocumentCreateDAO();
		FileUploadDAO fudao = new FileUploadDAO(dbm,"3");//创建文件
		//所有者。
		int ownerid = Integer.parseInt(userID);
		Set<String> pgids = new HashSet<String>();//存放项目id用于迁移项目其他附件到项目基本信息
		try
		{
			
			System.out.println("start------>开始迁移项目群文档");
			log.info("start------>开始迁移项目群文档");
			
			/////////////////////////////////////////////////////
			// 迁移项目群------ 创建项目群文档空间和文件夹 //
			/////////////////////////////////////////////////////
			
			//新建空间时id为0
			int cspaceid = 0;
			DocStore docStore = new DocStore();
			if (cspaceid == 0)
				docStore.setCreator(ownerid);
			String name = "项目群";
			docStore.setName(name);
			docStore.setId(cspaceid);
			docStore.setOwner(ownerid);
			docStore.setLastUpdater(ownerid);
			String cc = "";
			docStore.setDescription(cc);
			// addStore returns the new store id as a string; it is parsed for every folder and
			// passed to getObjects for every file.
			String localcspaceid = sdao.addStore(dbm, docStore);
			
			//添加根结点。
			fd.getRoot(2, Integer.parseInt(localcspaceid),ownerid);
			
			//获得项目文档库。
			String hql = "SELECT FOLDEID,FOLDENAME,PARENTFOLDEID,OBJECTID,MODIFYPERSON FROM CFG_FOLDE WHERE OBJECTTYPE=0 "//对应项目群
				+ " AND FOLDEPATH LIKE '项目文档库%' AND DELFLAG=0 AND EXISTS (SELECT 1 FROM PJ_BASEINFO PJ WHERE PJ.DELFLAG=0 AND OBJECTID=PJ.PROJECTID) "
				+ "ORDER BY SEQUENCEKEY";//order by sequencekey防止出现第一条记录没结点的问题
			Vector vr = dbm.executeQueryVector3(hql);
			// Maps an old CFG_FOLDE id to its new folder id; key "0" stands for the old top level
			// and points at the new store's root folder, so each project's top folder hangs off
			// that root.
			Map stringMap = new HashMap();
			//添加文件夹根结点。
			stringMap.put("0", dbm.executeQueryInt("select id from container_folder where containid="+localcspaceid));//添加根目录
			//获取id区间
			UIDGenerator uid = new UIDGenerator();
			// The reserved block is taken to end at the returned id: with 10 rows and a return of
			// 110, the folders get ids 101 to 110 in query order.
			long folderId = uid.getNewID(dbm, "docFolderId", vr.size());
			if (vr != null)
			{
				for (int i = 0; i < vr.size(); i++) 
				{
					long fId = folderId-vr.size()+i+1;
					String fid = String.valueOf(fId);
					Hashtable row = (Hashtable) vr.get(i);
					//父节点id
					String pid = row.get("PARENTFOLDEID").toString();
					String pgid = row.get("OBJECTID").toString();//对应项目群id
					pgids.add(pgid);
					int type = 2;
					// The parent must already be in stringMap, which the SEQUENCEKEY ordering is
					// relied on to give; if it is not, get returns null, toString throws, and the
					// whole run ends in the catch below.
					int plfid = Integer.parseInt(stringMap.get(pid).toString());//新parentlocalfid
					//文件夹名称
					String name1 = row.get("FOLDENAME").toString();
					// A top-level folder is renamed to the project code followed by the project
					// name, e.g. code P01 and name Bridge give "P01Bridge".
					if ("0".equals(pid))//如果是根目录,则为组织root下的结点（项目编号+项目名称）
					{
						Hashtable pglinfoH = dbm.executeQueryHashtable(" select projectcode,projectname from pj_baseinfo where projectid="+pgid);
						name1 = pglinfoH.get("PROJECTCODE").toString() + pglinfoH.get("PROJECTNAME").toString();
					}
					
					String id = row.get("FOLDEID").toString();//旧外键
					String modifyperson = row.get("MODIFYPERSON").toString();
					//自定义文件夹类型
					DocFolder sf = new DocFolder();
					sf.setContainType(type);
					sf.setContainId(Integer.parseInt(localcspaceid));
					sf.setParentId(plfid);
					sf.setName(name1);
					
					Map<String, Object> rmap = fd.addSql(sf, ownerid,true,fid);
					String newlocalfid = rmap.get("id").toString();
					// 每个文件夹随即写入：FolderDao.addSql 从库中已有的兄弟和上级文件夹算排序码，排队未写的看不到
					dbm.executeBatch((List<String>)rmap.get("sqls"));
					// Recording the new id only after its insert has run lets later child rows
					// find their parent.
					stringMap.put(id, newlocalfid);
				}
			}
			////////////////////////////////
			// 迁移项目群------- 迁移文件 //
			///////////////////////////////
			String hql2 = "SELECT A.FOLDEID,A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH,A.FILESIZE"//文件信息
				+ ",A.BUSIOBJECTID,A.RELATEOBJECTTYPE,A.FILETYPEID,A.STATUS,A.INFOOBJECTID,A.DETAILOBJECTID,A.FILEINFOID" //业务关系信息
				+" FROM PJ_FILEINFO A WHERE A.RELATEOBJECTTYPE=0 AND (A.INFOOBJECTID=0 or A.INFOOBJECTID=31402) AND A.FOLDEID!=0";
			// Selects files with RELATEOBJECTTYPE 0, INFOOBJECTID 0 or 31402 and a non-zero
			// folder; getObjects resolves each folder through stringMap and builds the file,
			// document and version objects plus both file paths.
			Vector vr2 = dbm.executeQueryVector3(hql2);
			// File and document ids come from two blocks of vr2.size() each, with the same
			// end-of-block arithmetic as folders, so file i and document i share offset i.
			long fileId = uid.getNewID(dbm, "fileinfoiid", vr2.size());//文件uid区间
			long docId = uid.getNewID(dbm, "docid", vr2.size());//文档uid区间
			for (int i = 0; i < vr2.size(); i++) 
			{
				count++;
				Hashtable table = (Hashtable) vr2.get(i);
				String fid = String.valueOf(fileId-vr2.size()+i+1);//本地文件id=区间起点+偏移量
				long did = docId-vr2.size()+i+1;//同上
				String INFOOBJECTID = table.get("INFOOBJECTID").toString();
				String BUSIOBJECTID = table.get("BUSIOBJECTID").toString();//关联id
				String DETAILOBJECTID = table.get("DETAILOBJECTID").toString();
				Map<String, Object> map = dtools.getObjects(dbm,table,ownerid,fid,did+"",stringMap,localcspaceid);
				FileInfoVO fileInfoVO = (FileInfoVO)map.get("fileInfoVO");//文件信息
				Document doc = (Document)map.get("document");//文档信息
				FileVersionInfo versionInfo = (FileVersionInfo)map.get("fileVersionInfo");//版本信息
				//关联上文档的明细
				String docfieldsql = "INSERT INTO DOC_FIELD (ITEMID,"+dtools.getRelDocFieldName(dbm,"0")+") VALUES ("+did+","+BUSIOBJECTID+")";
				if("31402".equals(INFOOBJECTID))//同时关联明细对象
					docfieldsql = "INSERT INTO DOC_FIELD (ITEMID,"+dtools.getRelDocFieldName(dbm,"0")+","+dtools.getRelDocFieldName(dbm,"22")+") VALUES ("+did+","+BUSIOBJECTID+","+DETAILOBJECTID+")";
				String fileRelSql = "INSERT INTO FILEINFO_REL_DOCUMENT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME) VALUES ("+fid+",41,"+did+",'1')";//关联上文档
				
				// Queued order per file: file record, its link to the document, document base
				// info, detail row, version, state and access, all run in the same executeBatch
				// call.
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
				// The copy is skipped when either path is blank or the old file is absent, but the
				// file's rows are still queued, so a record can exist without its physical file.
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
					System.out.println("迁移了"+count+"条项目群文件");
					log.info("迁移了"+count+"条项目群文件");
				}
			}
			//执行剩下的文件sql
			dbm.executeBatch(sqls);
			
			System.out.println("迁移了"+count+"条项目群文件");
			log.info("迁移了"+count+"条项目群文件");
			//迁移项目群的其他附件
			migrateProjectGroupOtherFile(pgids);
			System.out.println("end------>迁移项目群文档成功");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("迁移公共文档出错：", e);
			System.out.println("error------>迁移项目群文档失败"+e.getMessage());
		}
	}
	
	/**
	 * 迁移项目件目录文件夹中 除 "项目文档库"下文件及文件夹 到 项目基本信息 --- “其他附件”下
	 */
	private void migrateProjectGroupOtherFile(Set<String> objectids)
	{
		UIDGenerator uid = new UIDGenerator();//id
		List<String> fileInfoSqls = new ArrayList<String>();//文件附件sql
		int count = 0;//文档数量
		FileUploadDAO fudao = new FileUploadDAO(dbm,"1");//创建文件
		try
		{
			// For each project id gathered in the folder phase, selects files whose PARENTPATH
			// lies under /文档管理/项目/<id>/ but not under that project's 项目文档库, and attaches them to
			// the project.
			Iterator<String> i = objectids.iterator();
			//查询uid
			long fileinfoiid = dbm.executeQueryLong("select uidvalue from uidgenerator where uidname='fileinfoiid'");
			Vector vc;
			while(i.hasNext()){
				String objid = i.next().toString();
				String hql = "SELECT A.ORIGINALFILENAME,A.REMARK,A.UPLOADTIME,A.UPLOADUSER,A.PARENTPATH,A.FILESIZE"//文件信息
					+ ",A.BUSIOBJECTID,A.RELATEOBJECTTYPE" //业务关系信息
					+ " FROM PJ_FILEINFO A WHERE A.PARENTPATH LIKE '/文档管理/项目/"+objid+"/%' AND A.PARENTPATH NOT LIKE '/文档管理/项目/"+objid+"/项目文档库%'";//项目目录下除项目文档库以外的文件
				vc = dbm.executeQueryVector3(hql);
				for (int j=0;j<vc.size();j++) {
					count++;
					Hashtable h = (Hashtable)vc.get(j);
					// Pre-increment: with a stored value of 500 the first file gets 501, and 500
					// plus n is written back after n files.
					long fileid = ++fileinfoiid;//文件id
					String ORIGINALFILENAME = h.get("ORIGINALFILENAME").toString();
					// A name without a dot keeps the whole name and gets an empty type. "Report.PDF"
					// gives type "pdf" and name "Report".
					int dot = ORIGINALFILENAME.lastIndexOf(".");
					String fileType = dot < 0 ? "." : ORIGINALFILENAME.substring(dot).toLowerCase();
					String fileName = dot < 0 ? ORIGINALFILENAME : ORIGINALFILENAME.substring(0,dot);
					fileType = fileType.substring(1,fileType.length());
					String uploadUser = h.get("UPLOADUSER").toString();
					String uploadTime = h.get("UPLOADTIME").toString();
					// UPLOADTIME must be text in yyyy-MM-dd HH:mm:ss form; otherwise parse throws
					// and the method stops in its catch, with earlier batches already written.
					String lasttimestamp = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(uploadTime).getTime());//存储时间戳
					//新路径
					String path = FileInfoTools.getSystemFilePath();
		    		String csPath = FileInfoTools.getDocumentFilepath(path,h.get("UPLOADTIME").toString());
		    		// The stored name is the upload time in milliseconds, then the file id, then
		    		// the type: upload millis 1234, id 501 and type pdf give "1234501.pdf" inside
		    		// the folder derived from the upload time.
		    		String fileChangeName = lasttimestamp+fileid+"."+fileType;
					String filePath = csPath+"\\"+fileChangeName;
					// The old location is the system file root plus the stored parent path and the
					// original name.
					String oldFilePath = FileInfoTools.getSystemFilePath()+h.get("PARENTPATH").toString()+"/"+ORIGINALFILENAME;
					String fileSize = h.get("FILESIZE").toString();
					String relateObjectType = h.get("RELATEOBJECTTYPE").toString();
					//封装为附件vo对象
					FileInfoVO fileInfoVO = new FileInfoVO();
					fileInfoVO.setFileID(fileid+"");
					fileInfoVO.setFileName(fileName);
					// The changed name drops the extension; for a dotless file the name ends in
					// "." and only that trailing dot is cut.
					fileInfoVO.setFileChangedName(fileChangeName.substring(0,fileChangeName.lastIndexOf(".")));
					fileInfoVO.setFilePath(filePath);
					fileInfoVO.setFileSize(fileSize);
					fileInfoVO.setFileType(fileType);
					fileInfoVO.setIsSuccess("1");
					fileInfoVO.setUploadUser(uploadUser);
					fileInfoVO.setUploadTime(uploadTime);
					//文档关系sql
					String fileRelSql = "INSERT INTO FILEINFO_REL_OBJECT (FILEID,ENTITYID,ENTITYINSTANCEID,FIELDNAME) VALUES ("+fileid+","+relateObjectType+","+objid+",'accessories')";
					// Single quotes in the remark are doubled so the SQL literal stays valid; the
					// upload time is converted by the database's to_date with the same pattern the
					// Java parse used.
					String remarkSql = "INSERT INTO FILEINFO_OBJECT_REMARK (FILEID,REMARK,MODIFYUSER,MODIFYDATE) VALUES ("+fileid+",'"+h.get("REMARK").toString().replace("'", "''")+"',"+uploadUser+",to_date('"+uploadTime+"','yyyy-mm-dd hh24:mi:ss'))";
					
					fileInfoSqls.add(fudao.getFileInfoSQL(fileInfoVO));
					fileInfoSqls.add(fileRelSql);
					fileInfoSqls.add(remarkSql);
					
					//复制文件
					if(oldFilePath != null && oldFilePath.trim().length() != 0 && filePath != null && filePath.trim().length() != 0)
					{
						File file = new File(oldFilePath);
						if(file.exists())
							CopyFileUtil.copyFile(oldFilePath,filePath,true);
					}
					// count runs across all projects, so a batch may mix files from several
					// projects; the counter is written with each batch so it matches the highest
					// id inserted so far.
					if(count%30==0)
					{
						dbm.executeBatch(fileInfoSqls);
						dbm.update("update uidgenerator set uidvalue="+fileinfoiid+" where uidname='fileinfoiid'");
						fileInfoSqls.clear();
						System.out.println("迁移了"+count+"条项目群文件");
						log.info("迁移了"+count+"条项目群文件");
					}
				}
			}
			dbm.executeBatch(fileInfoSqls);
			dbm.update("update uidgenerator set uidvalue="+fileinfoiid+" where uidname='fileinfoiid'");//批量更新文件uid
			System.out.println("迁移了"+count+"条项目群文件");
			log.info("迁移了"+count+"条项目群文件");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("迁移项目群文档中“其他附件”文件夹到项目基本信息中失败:",e);
		}
	}
}
