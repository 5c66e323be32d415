/*
 * Reads and writes access-control rows for files (filetype 0) and folders (filetype 1) by building
 * SQL text and running it through a DBManager. Each filetype selects a pair of tables: an
 * inheritance table holding one ACLTYPE and parent-folder id per item, and a grant table holding a
 * fileacl value per group or user. getUserFileACL first follows inheritance rows up to the nearest
 * folder that has its own grants, then reads the grants that apply to the user. The listing
 * methods call it once per file or folder row. Two instance caches, allFol and allacllist, are
 * filled on first use and never reset, so one instance keeps the data it first read.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.fileManage.vo.BaseACL;
import com.galnevia.process.system.fileManage.vo.FileACLVO;
import com.galnevia.process.system.fileManage.vo.UserACLVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 文件管理模块 - 文件ACL服务类
 */
public class FileACLService {

	/**
	 * Every query, delete and batch in this class goes through this manager, which the constructor
	 * supplies.
	 */
	private DBManager dbm;

	/**
	 * Indexed by filetype: 0 gives file_acl and 1 gives folder_acl; any other filetype makes get
	 * throw IndexOutOfBoundsException before any SQL is built.
	 */
	private static List filetable = new ArrayList();

	/**
	 * Parallel to filetable, so filetype 0 gives filemgr_acl and 1 gives foldemgr_acl; the grant
	 * methods use filetype both to pick the table and as a column value.
	 */
	private static List filemgrtable = new ArrayList();
	static {
		// Insertion order is the filetype index, so reordering these adds swaps file and folder
		// tables everywhere.
		filetable.add("file_acl");
		filetable.add("folder_acl");

		filemgrtable.add("filemgr_acl");
		filemgrtable.add("foldemgr_acl");

	}

	/**
	 * Both caches start null, so a new instance reads inheritance and grant data fresh on its
	 * first lookup.
	 */
	public FileACLService(DBManager dbm) {
		this.dbm = dbm;
	}

	/*
	 * 获取待加入的继承属性插入语句
	 */
	public List initInheritACL(int filetype, int fileid, int inherit, int folderid) throws Exception {
		// Returns the statement without running it, so the caller can put it in the same batch as
		// its own inserts; for example filetype 0, fileid 12, inherit 1, folderid 5 yields insert
		// into file_acl(fileid,ACLTYPE,parentfoldeID) values(12,1,5).
		List alSql = new ArrayList();

		String filetable_ = (String) filetable.get(filetype);

		/************************* save file_acl table's date **************************/
		StringBuffer sql4 = new StringBuffer();
		sql4.append("insert into ").append(filetable_).append("(fileid,ACLTYPE,parentfoldeID)");
		sql4.append(" values(");
		sql4.append(fileid);
		sql4.append(",").append(inherit);
		sql4.append(",").append(folderid);
		sql4.append(")");
		alSql.add(sql4.toString());

		return alSql;

	}

	/*
	 * 先删除再添加文件的继承属性
	 */
	public void addInheritACL(int filetype, int fileid, int inherit, int folderid) throws Exception {
		// Unlike initInheritACL, this replaces any existing inheritance row and runs the
		// statements itself.
		List alSql = new ArrayList();

		String filetable_ = (String) filetable.get(filetype);

		/************************* dele file_acl table's date **************************/
		StringBuffer sql3 = new StringBuffer();
		// Deleting every row for the fileid first means the insert below leaves exactly one
		// inheritance row for it; both statements go to the database in one executeBatch call,
		// delete first.
		sql3.append("delete from ").append(filetable_).append(" where fileid=").append(fileid);

		alSql.add(sql3.toString());

		/************************* save file_acl table's date **************************/
		StringBuffer sql4 = new StringBuffer();
		sql4.append("insert into ").append(filetable_).append("(fileid,ACLTYPE,parentfoldeID)");
		sql4.append(" values(");
		sql4.append(fileid);
		sql4.append(",").append(inherit);
		sql4.append(",").append(folderid);
		sql4.append(")");
		alSql.add(sql4.toString());

		dbm.executeBatch(alSql);

	}

	/*
	 * 获取文件或文件夹的继承属性：1-继承父文件夹、2-有查看权限、3-没有查看权限
	 */
	public int getInheritACL(int fileid_type, int fileid) throws Exception {
		// 0 is returned when the table has no row for the item, and callers see it as "no
		// setting".
		int inheritACL = 0;

		String filetable_ = (String) filetable.get(fileid_type);

		/************************** select file acl table's date ***********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select ACLTYPE");
		sql1.append(" from ").append(filetable_).append(" a where fileid=").append(fileid);

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		// If several rows match, the last one read wins.
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			inheritACL = Integer.parseInt(h1.get("ACLTYPE").toString());
		}

		// 如果是根文件夹则默认为共享
		if (fileid_type == 1 && inheritACL == 0) {
			// A folder with no inheritance row is checked against cfg_folde: only when the query
			// returns the folder's own id (parent 0 and a non-null SEQUENCEKEY) does the result
			// become 2; otherwise it stays 0. For example, root folder 7 with no folder_acl row
			// returns 2.
			StringBuffer sql2 = new StringBuffer();
			sql2.append("select foldeid from cfg_folde where parentfoldeid = 0 and SEQUENCEKEY is not null and foldeid=").append(
					fileid);
			int rootfolder = dbm.executeQueryInt(sql2.toString());

			if (rootfolder == fileid) {
				inheritACL = 2;
			}
		}

		return inheritACL;
	}

	/*
	 * 获取文件或文件夹继承文件夹ID
	 */
	private int getInheritFolder(int fileid_type, int fileid) throws Exception {

		// -1 means the item has no ACLTYPE=1 row; getUserFileACL treats any negative result as
		// "use this item's own grants".
		int parentfile = -1;

		String filetable_ = (String) filetable.get(fileid_type);

		/************************** select file acl table's date ***********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select fileid,parentfoldeID PARENTID");
		sql1.append(" from ").append(filetable_).append(" a where ACLTYPE=1 and fileid=" + fileid);

		// Only inheriting rows (ACLTYPE=1) are read; with several rows the last parent id read is
		// returned.
		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			parentfile = Integer.parseInt(h1.get("PARENTID").toString());
		}

		return parentfile;
	}

	/*
	 * 获取继承父文件夹的文件夹列表，并放入HashMap
	 */
	private HashMap getInheritList(int fileid_type) throws Exception {

		// Maps item id to parent folder id, both as strings, so lookups must use String.valueOf on
		// the int id; a duplicate fileid keeps the parent from the later row.
		HashMap fileACLList = new HashMap();

		String filetable_ = (String) filetable.get(fileid_type);

		/************************** select file acl table's date ***********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select fileid,parentfoldeID PARENTID");
		sql1.append(" from ").append(filetable_).append(" a where ACLTYPE=1");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			// Row keys are read by upper-case column names (FILEID, PARENTID), the same form used
			// by every Hashtable lookup in this class.
			fileACLList.put(h1.get("FILEID").toString(), h1.get("PARENTID").toString());
		}

		return fileACLList;
	}

	/**
	 * 新建授权对象
	 * 
	 * @param objectType
	 * @param objectID
	 * @param grouporuser
	 * @param aclid
	 * @param fileacl
	 * @param filetype
	 * @param fileid
	 * @throws Exception
	 */
	public void addACL(int objectType, int objectID, int grouporuser, int aclid, int fileacl, int filetype, int fileid)
			throws Exception {
		// The delete and insert share the six key columns, so calling this twice with the same
		// keys leaves one row carrying the newest fileacl; both run in one batch, delete first.
		String filemgrtable_ = (String) filemgrtable.get(filetype);

		List alSql = new ArrayList();

		/************************* dele filemgr_acl table's date **************************/
		StringBuffer sql3 = new StringBuffer();
		sql3.append("delete from ").append(filemgrtable_).append(" where objecttype=").append(objectType);
		sql3.append(" and objectid=").append(objectID);
		sql3.append(" and grouporuser=").append(grouporuser);
		sql3.append(" and aclid=").append(aclid);
		sql3.append(" and filetype=").append(filetype);
		sql3.append(" and fileid=").append(fileid);

		alSql.add(sql3.toString());

		/************************* save filemgr_acl table's date **************************/
		StringBuffer sql4 = new StringBuffer();
		sql4.append("insert into ").append(filemgrtable_)
				.append("(objecttype,objectid,grouporuser,aclid,fileacl,filetype,fileid)");
		sql4.append(" values(");
		sql4.append(objectType);
		sql4.append(",").append(objectID);
		sql4.append(",").append(grouporuser);
		sql4.append(",").append(aclid);
		sql4.append(",").append(fileacl);
		sql4.append(",").append(filetype);
		sql4.append(",").append(fileid);
		sql4.append(")");

		alSql.add(sql4.toString());

		dbm.executeBatch(alSql);
	}

	/**
	 * 删除授权对象
	 * 
	 * @param objectType
	 * @param objectID
	 * @param grouporuser
	 * @param aclid
	 * @param filetype
	 * @param fileid
	 * @throws Exception
	 */
	public void delACL(int objectType, int objectID, int grouporuser, int aclid, int filetype, int fileid)
			throws Exception {
		String filemgrtable_ = (String) filemgrtable.get(filetype);

		/************************* dele filemgr_acl table's date **************************/
		StringBuffer sql3 = new StringBuffer();
		sql3.append("delete from ").append(filemgrtable_).append(" where objecttype=").append(objectType);
		sql3.append(" and objectid=").append(objectID);
		sql3.append(" and grouporuser=").append(grouporuser);
		sql3.append(" and aclid=").append(aclid);
		sql3.append(" and filetype=").append(filetype);
		sql3.append(" and fileid=").append(fileid);

		// Runs a single delete; when no row matches the keys, nothing changes.
		dbm.delete(sql3.toString());

	}

	/**
	 * 获取授权对象
	 * 
	 * @param objectType
	 * @param objectID
	 * @param filetype
	 * @param fileid
	 * @param grouporuser
	 * @param aclid
	 * @return UserACLVO
	 * @throws Exception
	 */
	public UserACLVO getACL(int objectType, int objectID, int filetype, int fileid, int grouporuser, int aclid)
			throws Exception {

		String filemgrtable_ = (String) filemgrtable.get(filetype);

		// A fresh UserACLVO is returned even when no row matches or grouporuser is neither 1 nor
		// 2, leaving its fields at their defaults; if several rows match, the last row's values
		// remain.
		UserACLVO usrvo = new UserACLVO();
		/******************** select filemgr_acl table's date ********************/
		if (grouporuser == 1) {
			// Groups (grouporuser 1) are joined to filemgr_group on object and group id, so a
			// grant whose group row is missing returns nothing here.
			StringBuffer sql1 = new StringBuffer();
			sql1.append("select a.grouporuser,a.aclid,a.fileacl");
			sql1.append(",NVL(B.GROUPNAME,'') GRPNAME");
			sql1.append(",NVL(B.description,'') DESCRIPTION");
			sql1.append(" from ").append(filemgrtable_).append(" a, filemgr_group B where a.objecttype=").append(
					objectType).append(" and a.objectid=").append(objectID);
			sql1.append(" and a.filetype=").append(filetype);
			sql1.append(" and a.fileid=").append(fileid);
			sql1.append(" and a.grouporuser=").append(grouporuser);
			sql1.append(" and a.aclid=").append(aclid);
			sql1
					.append(" and B.OBJECTTYPE=A.OBJECTTYPE AND B.OBJECTID=A.OBJECTID AND B.GROUPID=A.ACLID");
			sql1.append(" order by a.grouporuser,a.aclid");

			Vector avo1 = dbm.executeQueryVector3(sql1.toString());
			for (Iterator it = avo1.iterator(); it.hasNext();) {
				Hashtable h1 = (Hashtable) it.next();
				usrvo.grouporuser = Integer.parseInt(h1.get("GROUPORUSER").toString());
				usrvo.aclid = Integer.parseInt(h1.get("ACLID").toString());
				usrvo.name = h1.get("GRPNAME").toString();
				usrvo.description = h1.get("DESCRIPTION").toString();
				usrvo.setFileACL(Integer.parseInt(h1.get("FILEACL").toString()));
			}
		} else if (grouporuser == 2) {
			// Users (grouporuser 2) take name and employee code from scalar subqueries, so a grant
			// with no org_userinfo row still returns, with NVL giving an empty-string fallback.
			StringBuffer sql2 = new StringBuffer();
			sql2.append("select grouporuser,aclid,fileacl");
			sql2
					.append(",NVL((SELECT B.USERNAME FROM org_userinfo B WHERE B.USERID=A.ACLID),'') USERNAME");
			sql2
					.append(",NVL((SELECT B.EmployeeCode FROM org_userinfo B WHERE B.USERID=A.ACLID),'') EMPLOYEECODE");
			sql2.append(" from ").append(filemgrtable_).append(" a where objecttype=").append(objectType)
					.append(" and objectid=").append(objectID);
			sql2.append(" and filetype=").append(filetype);
			sql2.append(" and fileid=").append(fileid);
			sql2.append(" and grouporuser=").append(grouporuser);
			sql2.append(" and a.aclid=").append(aclid);
			sql2.append(" order by grouporuser,aclid");

			Vector avo2 = dbm.executeQueryVector3(sql2.toString());
			for (Iterator it = avo2.iterator(); it.hasNext();) {
				Hashtable h2 = (Hashtable) it.next();
				usrvo.grouporuser = Integer.parseInt(h2.get("GROUPORUSER").toString());
				usrvo.aclid = Integer.parseInt(h2.get("ACLID").toString());
				usrvo.name = h2.get("USERNAME").toString();
				usrvo.code = h2.get("EMPLOYEECODE").toString();
				usrvo.setFileACL(Integer.parseInt(h2.get("FILEACL").toString()));
			}
		}

		return usrvo;
	}

	/**
	 * 获取文件/文件夹的授权对象列表
	 * 
	 * @param objectType
	 * @param objectID
	 * @param filetype
	 * @param fileid
	 * @return List
	 * @throws Exception
	 */
	public List getACLList(int objectType, int objectID, int filetype, int fileid) throws Exception {

		String filemgrtable_ = (String) filemgrtable.get(filetype);

		// The list holds all group grants first, then all user grants, each in aclid order,
		// because the two queries run and append one after the other.
		List usrList = new ArrayList();
		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select a.grouporuser,a.aclid,a.fileacl");
		sql1.append(",NVL(B.GROUPNAME,'') GRPNAME");
		sql1.append(",NVL(B.description,'') DESCRIPTION");
		sql1.append(" from ").append(filemgrtable_).append(" a, filemgr_group B where a.objecttype=").append(
				objectType).append(" and a.objectid=").append(objectID);
		sql1.append(" and a.filetype=").append(filetype);
		sql1.append(" and a.fileid=").append(fileid);
		sql1.append(" and a.grouporuser=1");
		// Inner join: a group grant is listed only if its filemgr_group row exists for the same
		// object.
		sql1.append(" and B.OBJECTTYPE=A.OBJECTTYPE AND B.OBJECTID=A.OBJECTID AND B.GROUPID=A.ACLID");
		sql1.append(" order by a.grouporuser,a.aclid");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			UserACLVO usrvo = new UserACLVO();
			Hashtable h1 = (Hashtable) it.next();
			usrvo.grouporuser = Integer.parseInt(h1.get("GROUPORUSER").toString());
			usrvo.aclid = Integer.parseInt(h1.get("ACLID").toString());
			usrvo.name = h1.get("GRPNAME").toString();
			usrvo.description = h1.get("DESCRIPTION").toString();
			usrvo.setFileACL(Integer.parseInt(h1.get("FILEACL").toString()));
			usrList.add(usrvo);
		}

		StringBuffer sql2 = new StringBuffer();
		sql2.append("select grouporuser,aclid,fileacl");
		// Scalar subqueries keep user grants whose user row is missing; their name and code fall
		// back through NVL.
		sql2
				.append(",NVL((SELECT B.USERNAME FROM org_userinfo B WHERE B.USERID=A.ACLID),'') USERNAME");
		sql2
				.append(",NVL((SELECT B.EmployeeCode FROM org_userinfo B WHERE B.USERID=A.ACLID),'') EMPLOYEECODE");
		sql2.append(" from ").append(filemgrtable_).append(" a where objecttype=").append(objectType).append(
				" and objectid=").append(objectID);
		sql2.append(" and filetype=").append(filetype);
		sql2.append(" and fileid=").append(fileid);
		sql2.append(" and grouporuser=2");
		sql2.append(" order by grouporuser,aclid");

		Vector avo2 = dbm.executeQueryVector3(sql2.toString());
		for (Iterator it = avo2.iterator(); it.hasNext();) {
			UserACLVO usrvo = new UserACLVO();
			Hashtable h2 = (Hashtable) it.next();
			usrvo.grouporuser = Integer.parseInt(h2.get("GROUPORUSER").toString());
			usrvo.aclid = Integer.parseInt(h2.get("ACLID").toString());
			usrvo.name = h2.get("USERNAME").toString();
			usrvo.code = h2.get("EMPLOYEECODE").toString();
			usrvo.setFileACL(Integer.parseInt(h2.get("FILEACL").toString()));
			usrList.add(usrvo);
		}

		return usrList;
	}

	/**
	 * 获取用户对文件/文件夹权限,只读/读写
	 * 
	 * @param userID
	 * @param objectType
	 * @param objectID
	 * @param filetype
	 * @param fileid
	 * @return BaseACL
	 * @throws Exception
	 */
	public BaseACL getUserFileACL(int userID, int objectType, int objectID, int filetype, int fileid) throws Exception {
		// 继承上层文件夹权限
		if (filetype == 0) {
			// A file with an ACLTYPE=1 row is resolved as its parent folder, filetype 1. A folder
			// found in allFol is redirected again to its parent, repeatedly; for example file 12
			// inherits folder 5, folder 5 inherits 3, folder 3 has no inheriting row, so folder
			// 3's grants are read. The parent chain must end, since a cycle in these rows would
			// recurse without end.
			int aclType = getInheritFolder(filetype, fileid);
			if (aclType >= 0) {
				return getUserFileACL(userID, objectType, objectID, 1, aclType);
			}
		} else {
			// Folder inheritance is read once per instance; inheritance changes written later are
			// not seen through this cache.
			if (allFol == null)
				allFol = getInheritList(1);
			if (allFol.containsKey(String.valueOf(fileid)))
				return getUserFileACL(userID, objectType, objectID, filetype, Integer.parseInt((String) allFol
						.get(String.valueOf(fileid))));
		}
		// After any redirect above, filetype and fileid name the item whose own grants decide the
		// result.
		String filemgrtable_ = (String) filemgrtable.get(filetype);
		BaseACL fileacl = new BaseACL();

		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		// A row applies when the user belongs to the granted group, is granted directly by user
		// id, or the row is a group grant with aclid -40 or -1.
		sql1.append("select grouporuser,aclid,fileacl");
		sql1.append(" from ").append(filemgrtable_).append(" a where objecttype=").append(objectType).append(
				" and objectid=").append(objectID);
		sql1.append(" and filetype=").append(filetype);
		sql1.append(" and fileid=").append(fileid);
		sql1.append(" and ((grouporuser=1");
		sql1
				.append(
						" and exists(select b.userid from filemgr_group_user b where b.objecttype=a.objecttype and b.objectid=a.objectid and b.groupid=a.aclid and b.userid=")
				.append(userID).append(")");
		sql1.append(") or (grouporuser=2 and aclid=").append(userID).append(")");
		sql1.append(" or (grouporuser=1 and aclid in (-40,-1))" );// 代理商联员工、缺省权限
		sql1.append(")");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		// setFileACL is called on the same BaseACL once per matching row, in query order; with no
		// matching row the object is returned as constructed.
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			fileacl.setFileACL(Integer.parseInt(h1.get("FILEACL").toString()));
		}
		return fileacl;
	}

	/**
	 * 获取当前用户可以访问的文件/文件夹列表
	 * 
	 * @param userID
	 * @param objectType
	 * @param objectID
	 * @return HashMap
	 * @throws Exception
	 */
	public HashMap getUserFileList(int userID, int objectType, int objectID) throws Exception {

		// 文件列表
		HashMap fileList = getUserFileList0(userID, objectType, objectID);
		// 文件夹列表
		fileList.putAll(getUserFileList1(userID, objectType, objectID));

		// Keys carry a "0_" prefix for files and "1_" for folders, so putAll cannot overwrite a
		// file with a folder that shares its numeric id.
		return fileList;
	}
	
	/**
	 * Covers folders of every business object, using the cached path of getUserFileACL1 instead of
	 * one grant query per folder.
	 */
	public HashMap getUserFileList(int userID) throws Exception {

		// 文件夹列表
		HashMap fileList = getUserFileList1(userID);

		return fileList;
	}
	/**
	 * Lists the files whose foldeID is folderid; each file is resolved through getUserFileACL,
	 * which may run several queries when inheritance is followed.
	 */
	public HashMap getUserFileList(int userID, int objectType, int objectID, int folderid) throws Exception {

		HashMap fileList = new HashMap();
		String key = "";
		FileACLVO fileACLVO =null;
		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select p.fileinfoid FILEID,p.originalFileName FILENAME");
		sql1.append(" from  pj_fileinfo p where p.foldeID=").append(folderid);
		sql1.append(" order by p.originalFileName");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			// The key joins filetype and id, for example fileinfoid 42 gives "0_42".
			key = "0_" + Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO = new FileACLVO();
			fileACLVO.filetype = 0;
			fileACLVO.fileid = Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO.name = h1.get("FILENAME").toString();
			// Filetype 0 is passed so a file inheriting from its folder takes that folder's
			// rights.
			fileACLVO.setFileACL(getUserFileACL(userID, objectType, objectID, 0, fileACLVO.fileid).getFileACLInt());
			fileList.put(key,fileACLVO);
		}

		return fileList;
	}

	/****************************** private methods ******************************************/
	/**
	 * 获取当前用户可以访问的文件列表
	 * 
	 * @param userID
	 * @param objectType
	 * @param objectID
	 * @return HashMap
	 * @throws Exception
	 */
	private HashMap getUserFileList0(int userID, int objectType, int objectID) throws Exception {
		// Files are picked by the business object they belong to; the ORDER BY only sets
		// processing order, since a HashMap does not keep insertion order.
		HashMap fileList = new HashMap();

		String key = "";
		FileACLVO fileACLVO =null;
		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select p.fileinfoid FILEID,p.originalFileName FILENAME");
		sql1.append(" from  pj_fileinfo p where p.relateobjecttype=").append(objectType);
		sql1.append(" and p.busiobjectid=").append(objectID);
		sql1.append(" order by p.originalFileName");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			key = "0_" + Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO = new FileACLVO();
			fileACLVO.filetype = 0;
			fileACLVO.fileid = Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO.name = h1.get("FILENAME").toString();
			fileACLVO.setFileACL(getUserFileACL(userID, objectType, objectID, 0, fileACLVO.fileid).getFileACLInt());
			fileList.put(key,fileACLVO);
		}
		
		return fileList;
	}

	/**
	 * 获取当前用户可以访问的文件夹列表
	 * 
	 * @param userID
	 * @param objectType
	 * @param objectID
	 * @return HashMap
	 * @throws Exception
	 */
	private HashMap getUserFileList1(int userID, int objectType, int objectID) throws Exception {
		// Folders are picked by the owning object; each gets the "1_" key prefix and is resolved
		// with filetype 1, so folder inheritance applies.
		HashMap fileList = new HashMap();
		String key = "";
		FileACLVO fileACLVO =null;
		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select p.foldeID fileid,p.foldename FILENAME, p.sequencekey");
		sql1.append(" from cfg_folde p where p.objecttype=");
		sql1.append(objectType).append(" and p.objectid=").append(objectID); 
		sql1.append(" order by p.sequencekey,p.foldename");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			key = "1_" + Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO = new FileACLVO();
			fileACLVO.filetype = 1;
			fileACLVO.fileid = Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO.name = h1.get("FILENAME").toString();
			fileACLVO.setFileACL(getUserFileACL(userID, objectType, objectID, 1, fileACLVO.fileid).getFileACLInt());
			fileList.put(key,fileACLVO);
		}
		
		return fileList;
	}

	
	/**
	 * Inheritance is followed as in getUserFileACL, and those redirects call the uncached
	 * getUserFileACL; only items with their own grants are answered from allacllist.
	 */
	private BaseACL getUserFileACL1(int userID, int objectType, int objectID, int filetype, int fileid) throws Exception {
		if (filetype == 0) {
			int aclType = getInheritFolder(filetype, fileid);
			if (aclType >= 0) {
				return getUserFileACL(userID, objectType, objectID, 1, aclType);
			}
		} else {
			if (allFol == null)
				allFol = getInheritList(1);
			if (allFol.containsKey(String.valueOf(fileid)))
				return getUserFileACL(userID, objectType, objectID, filetype, Integer.parseInt((String) allFol
						.get(String.valueOf(fileid))));
		}

		BaseACL bacl =  new BaseACL();
		// 首次调用时缓存当前用户所有文件夹的权限
		if (allacllist == null) {
			// On the first call, every grant row for userID in the table chosen by that call's
			// filetype is loaded, with no filter on object or item, and keyed by fileid alone.
			allacllist = new HashMap();
	
			String filemgrtable_ = (String) filemgrtable.get(filetype);
	
			/******************** select filemgr_acl table's date ********************/
			StringBuffer sql1 = new StringBuffer();
			sql1.append("select grouporuser,aclid,fileacl,objecttype,objectid,filetype,fileid");
			// The 1=1 lets the condition block be appended as it is, starting with " and".
			sql1.append(" from ").append(filemgrtable_).append(" a where 1=1");			
			StringBuffer sql1_s = new StringBuffer();
			sql1_s.append(" and ((grouporuser=1");
			sql1_s
					.append(
							" and exists(select b.userid from filemgr_group_user b where b.objecttype=a.objecttype and b.objectid=a.objectid and b.groupid=a.aclid and b.userid=")
					.append(userID).append(")");
			sql1_s.append(
					") or (grouporuser=2 and aclid=").append(
					userID).append(")");
			sql1_s.append(" or (grouporuser=1 and aclid in (-40,-1))" );// 代理商联员工、缺省权限
			sql1_s.append(")");
			sql1.append(sql1_s);
	
			Vector avo1 = dbm.executeQueryVector3(sql1.toString());
			for (Iterator it = avo1.iterator(); it.hasNext();) {
				Hashtable h1 = (Hashtable) it.next();
				String fileKey = h1.get("FILEID").toString();
				// Several grant rows for one fileid are merged into one BaseACL by calling
				// setFileACL once per row.
				BaseACL fileACL = (BaseACL) allacllist.get(fileKey);
				if (fileACL == null) {
					fileACL = new BaseACL();
					allacllist.put(fileKey, fileACL);
				}
				fileACL.setFileACL(Integer.parseInt(h1.get("FILEACL").toString()));
			}
		}

		// Keys are strings, hence String.valueOf; an id with no cached grants gets a new default
		// BaseACL, while a cached one is returned as the same shared instance on every call.
		Object obj = allacllist.get(String.valueOf(fileid));
		if(obj!=null)
			bacl = (BaseACL) obj;
		return bacl;
	}

	
	/**
	 * 获取当前用户可以访问的文件夹列表
	 * 
	 * @param userID
	 * @return HashMap
	 * @throws Exception
	 */
	private HashMap getUserFileList1(int userID) throws Exception {
		HashMap fileList = new HashMap();
		String key = "";
		FileACLVO fileACLVO =null;
		/******************** select filemgr_acl table's date ********************/
		StringBuffer sql1 = new StringBuffer();
		// Reads every folder regardless of owner and passes each folder's own objecttype and
		// objectid on to the ACL lookup.
		sql1.append("select p.objecttype,p.objectid,p.foldeID fileid,p.foldename FILENAME, p.sequencekey");
		sql1.append(" from cfg_folde p ");
		sql1.append(" order by p.sequencekey,p.foldename");

		Vector avo1 = dbm.executeQueryVector3(sql1.toString());
		for (Iterator it = avo1.iterator(); it.hasNext();) {
			Hashtable h1 = (Hashtable) it.next();
			key = "1_" + Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO = new FileACLVO();
			fileACLVO.filetype = 1;
			fileACLVO.fileid = Integer.parseInt(h1.get("FILEID").toString());
			fileACLVO.name = h1.get("FILENAME").toString();
			fileACLVO.setFileACL(getUserFileACL1(userID, Integer.parseInt(h1.get("OBJECTTYPE").toString()),Integer.parseInt(h1.get("OBJECTID").toString()), 1, fileACLVO.fileid).getFileACLInt());
			fileList.put(key,fileACLVO);
		}
		
		return fileList;
	}
	/**
	 * 获取其他授权对象是否拥有管理权限
	 * 
	 * @param objectType
	 * @param objectID
	 * @param grouporuser
	 * @param aclid
	 * @param filetype
	 * @param fileid
	 * @return boolean
	 * @throws Exception
	 */
	public boolean getObjACL(int objectType, int objectID, int grouporuser, int aclid, int filetype, int fileid)
			throws Exception {
		/******************** select filemgr_acl table's date ********************/
		String filemgrtable_ = (String) filemgrtable.get(filetype);

		// Returns true only when some other grant on the same item and business object has bit 8
		// set in fileacl; the grant matching both grouporuser and aclid is skipped. The filetype
		// column is not filtered here, only used to choose the table.
		StringBuffer sb = new StringBuffer();
		sb.append("select objectid,grouporuser,aclid,filetype,fileid,objecttype,fileacl from ").append(filemgrtable_);
		sb.append(" where FILEID=" + fileid + " and OBJECTID=" + objectID + " and OBJECTTYPE=" + objectType);
		// fileacl>7 narrows the rows in SQL; the bit test below decides.
		sb.append(" and fileacl>7");

		Vector vect = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vect.iterator(); it.hasNext();) {
			Hashtable h = (Hashtable) it.next();
			int groupuser = Integer.parseInt(h.get("GROUPORUSER").toString());
			int aclid_ = Integer.parseInt(h.get("ACLID").toString());
			// 判断非当前项的文件夹管理权限
			if (!(groupuser == grouporuser && aclid_ == aclid)) {
				// For example, fileacl 12 or 9 gives & 8 equal to 8, so true; 7 never arrives
				// because of the filter above.
				if ((Integer.parseInt(h.get("FILEACL").toString()) & 8) == 8) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Folder id to parent folder id for inheriting folders, shared by getUserFileACL and
	 * getUserFileACL1 and filled on first need.
	 */
	private HashMap allFol = null;

	/**
	 * Item id to merged BaseACL, filled for the userID of the first getUserFileACL1 call and
	 * reused unchanged by later calls, whatever userID they pass.
	 */
	private HashMap allacllist = null;

}
