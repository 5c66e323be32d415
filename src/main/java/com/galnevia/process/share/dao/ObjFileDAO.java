/*
 * Reads and rewrites attachment rows in obj_fileinfo, keyed by relateobjecttype and
 * detailobjectid, plus busiobjectid in the methods without the "new" suffix. The two get methods
 * run a select through DBManager.executeQueryVector3 and turn each row map into a FIleInfoVO. They
 * build its URL by prefixing the stored parentpath with the FileManagerPath configuration value.
 * The update methods first delete the key's rows whose fileinfoid is not in the kept id array, or
 * every row for the key when the array is null, and then insert one new row per VO. The
 * updateObjfile pair run these statements at once, while the List pair return them, deletes first,
 * for the caller to execute.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ObjFileDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			ObjFileDAO.class.getName());

	// 文件名及路径中的单引号在SQL字符串常量中加倍
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The id arguments are spliced into the SQL unquoted, so each must already be numeric text. No
	 * matching rows gives an empty list. Any failure while reading rows is logged with the SQL and
	 * rethrown as a plain Exception that carries only the message.
	 */
	public static ArrayList getObjfile(DBManager dbmanager, String busiobjectid,
			String detailobjectid, String relateobjecttype) throws Exception {
		ArrayList aList = new ArrayList();
		StringBuffer queryStatment = new StringBuffer();
		queryStatment.append("select fileinfoid,originalFileName,parentpath from obj_fileinfo ")
		.append("where relateobjecttype="+relateobjecttype+" and busiobjectid="+busiobjectid+" and detailobjectid=" + detailobjectid);
		try {
			Iterator iter = dbmanager.executeQueryVector3(queryStatment
					.toString()).iterator();
			while (iter.hasNext()) {
				FIleInfoVO fileinfoVO = new FIleInfoVO();
				// Row maps from executeQueryVector3 are keyed by upper-case column names, so every
				// lookup upper-cases the column name.
				Hashtable temp0 = (Hashtable) iter.next();
				// A non-integer or null fileinfoid throws inside the try, so it ends in the
				// log-and-rethrow path below.
				fileinfoVO.setFileinfoid(Integer.parseInt(temp0.get("fileinfoid".toUpperCase())
						.toString()));	
				String fileManagerPath = "";
				// The prefix is read again for every row. If the configuration lookup fails, the
				// prefix stays empty and the URL is the bare parentpath.
				try {
					fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
				} catch (SystemConfigException e) {
					e.printStackTrace();
				}
				// No separator is added: prefix "/files/" and parentpath "a/b.doc" give
				// "/files/a/b.doc". A null parentpath fails on toString and ends in the catch
				// below.
				fileinfoVO.setUrl(fileManagerPath+temp0.get("parentpath".toUpperCase())
						.toString());
				fileinfoVO.setOriginalFileName(temp0.get("originalFileName".toUpperCase())
						.toString());
				// The system file name is filled from the same originalFileName column as the
				// original name.
				fileinfoVO.setSystemFileName(temp0.get("originalFileName".toUpperCase())
						.toString());
				aList.add(fileinfoVO);
		}
			return aList;
		} catch (Exception ex) {
			log.info("Erroe occur while getChangeVO:sql String is:"
					+ queryStatment.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}		
	}
	
	/**
	 * Same mapping as getObjfile, but without the busiobjectid filter, so it returns the
	 * detailobjectid's rows under every busiobjectid.
	 */
	public static ArrayList getObjfilenew(DBManager dbmanager,
			String detailobjectid, String relateobjecttype) throws Exception {
		ArrayList aList = new ArrayList();
		StringBuffer queryStatment = new StringBuffer();
		queryStatment.append("select fileinfoid,originalFileName,parentpath from obj_fileinfo ")
		.append("where relateobjecttype="+relateobjecttype+" and detailobjectid=" + detailobjectid);
		try {
			Iterator iter = dbmanager.executeQueryVector3(queryStatment
					.toString()).iterator();
			while (iter.hasNext()) {
				FIleInfoVO fileinfoVO = new FIleInfoVO();
				Hashtable temp0 = (Hashtable) iter.next();
				fileinfoVO.setFileinfoid(Integer.parseInt(temp0.get("fileinfoid".toUpperCase())
						.toString()));	
				String fileManagerPath = "";
				try {
					fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
				} catch (SystemConfigException e) {
					e.printStackTrace();
				}
				fileinfoVO.setUrl(fileManagerPath+temp0.get("parentpath".toUpperCase())
						.toString());
				fileinfoVO.setOriginalFileName(temp0.get("originalFileName".toUpperCase())
						.toString());
				fileinfoVO.setSystemFileName(temp0.get("originalFileName".toUpperCase())
						.toString());
				aList.add(fileinfoVO);
		}
			return aList;
		} catch (Exception ex) {
			log.info("Erroe occur while getChangeVO:sql String is:"
					+ queryStatment.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}		
	}
	
	/**
	 * Keeps the listed rows, removes the key's other rows and appends every VO as a new row.
	 * FIleInfoVOs must be non-null, because its size is read even when it is empty.
	 */
	public static void updateObjfile(DBManager dbmanager, String busiobjectid,
			String detailobjectid, String relateobjecttype, String[] fileinfoid,
			List FIleInfoVOs, String uploadtime) throws Exception {
		if(fileinfoid!=null){
			String fileinfoids = "";
			// Joins the ids into an IN list, for example {"5","9"} becomes "5,9".
			for (int i = 0; i < fileinfoid.length; i++) {
				if (fileinfoids.equals("")) {
					fileinfoids = fileinfoid[i];
				} else {
					fileinfoids = fileinfoids + "," + fileinfoid[i];
				}
			}
			// An empty array, or one whose elements are all empty, deletes nothing and leaves
			// every existing row in place, unlike the null case below.
			if (!fileinfoids.equals("")){
				dbmanager.delete("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and busiobjectid="+busiobjectid+" and detailobjectid="
							+ detailobjectid+" and fileinfoid not in("+fileinfoids+")");				
			}
		}else{ //删除
			dbmanager.delete("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and busiobjectid="+busiobjectid+" and detailobjectid="
						+ detailobjectid);
		}
				
		// One id per VO is requested, and the i-th VO gets newid - i, so with newid 100 and three
		// VOs the ids are 100, 99 and 98. The request is made even for an empty list.
		long newid =new UIDGenerator().getNewID(dbmanager, "fileinfoid",FIleInfoVOs.size());//附件id		
		for (int i=0;i<FIleInfoVOs.size();i++) {				
				FIleInfoVO fileinfoVO = (FIleInfoVO) FIleInfoVOs.get(i);
				StringBuffer insertfileinfo = new StringBuffer();
				 insertfileinfo
				.append("insert into obj_fileinfo(originalFileName,relateobjecttype,"
						+ "Remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)")
				.append("values(")
				.append("'"+escapeSql(fileinfoVO.getOriginalFileName())+"',"+relateobjecttype+","+"'',"
						+ DateUtil.convertDate(uploadtime)
						+ ","
						+ fileinfoVO.getUploadUser() + "," + (newid - (i))+ ","+ "0,0,0,'',0,"+busiobjectid+","+"0,"+detailobjectid+",'"+escapeSql(fileinfoVO.getUrl())+"',0,0)");
								 
				dbmanager.insert(insertfileinfo.toString());
			}				
	}
	
	/**
	 * The delete ignores busiobjectid and so clears matching rows under any busiobjectid, yet the
	 * inserted rows still record the given busiobjectid.
	 */
	public static void updateObjfilenew(DBManager dbmanager, String busiobjectid,
			String detailobjectid, String relateobjecttype, String[] fileinfoid,
			List FIleInfoVOs, String uploadtime) throws Exception {
		if(fileinfoid!=null){
			String fileinfoids = "";
			for (int i = 0; i < fileinfoid.length; i++) {
				if (fileinfoids.equals("")) {
					fileinfoids = fileinfoid[i];
				} else {
					fileinfoids = fileinfoids + "," + fileinfoid[i];
				}
			}
			if (!fileinfoids.equals("")){
				dbmanager.delete("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and detailobjectid="
							+ detailobjectid+" and fileinfoid not in("+fileinfoids+")");				
			}
		}else{ //删除
			dbmanager.delete("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and detailobjectid="
						+ detailobjectid);
		}
				
		long newid =new UIDGenerator().getNewID(dbmanager, "fileinfoid",FIleInfoVOs.size());//附件id		
		for (int i=0;i<FIleInfoVOs.size();i++) {				
				FIleInfoVO fileinfoVO = (FIleInfoVO) FIleInfoVOs.get(i);
				StringBuffer insertfileinfo = new StringBuffer();
				 insertfileinfo
				.append("insert into obj_fileinfo(originalFileName,relateobjecttype,"
						+ "Remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)")
				.append("values(")
				.append("'"+escapeSql(fileinfoVO.getOriginalFileName())+"',"+relateobjecttype+","+"'',"
						+ DateUtil.convertDate(uploadtime)
						+ ","
						+ fileinfoVO.getUploadUser() + "," + (newid - (i))+ ","+ "0,0,0,'',0,"+busiobjectid+","+"0,"+detailobjectid+",'"+escapeSql(fileinfoVO.getUrl())+"',0,0)");
								 
				dbmanager.insert(insertfileinfo.toString());
			}				
	}
	

	/**
	 * Builds the same delete and insert statements as updateObjfile but only returns them, the
	 * delete (if any) first and then one insert per VO in list order. The id block is still
	 * requested from UIDGenerator here, when the statements are built, not when they are run.
	 */
	public static List updateObjfileList(DBManager dbmanager, String busiobjectid,
			String detailobjectid, String relateobjecttype, String[] fileinfoid,
			List FIleInfoVOs, String uploadtime) throws Exception {
		
		List sqlList = new ArrayList();
		if(fileinfoid!=null){
			String fileinfoids = "";
			for (int i = 0; i < fileinfoid.length; i++) {
				if (fileinfoids.equals("")) {
					fileinfoids = fileinfoid[i];
				} else {
					fileinfoids = fileinfoids + "," + fileinfoid[i];
				}
			}
			// With no usable kept ids, the list starts directly with the inserts.
			if (!fileinfoids.equals(""))
				sqlList.add("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and busiobjectid="+busiobjectid+" and detailobjectid="
							+ detailobjectid+" and fileinfoid not in("+fileinfoids+")");
				
		}else{ //删除
			sqlList.add("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and busiobjectid="+busiobjectid+" and detailobjectid="
						+ detailobjectid);			
		}
				
		long newid =new UIDGenerator().getNewID(dbmanager, "fileinfoid",FIleInfoVOs.size());//附件id		
		for (int i=0;i<FIleInfoVOs.size();i++) {				
				FIleInfoVO fileinfoVO = (FIleInfoVO) FIleInfoVOs.get(i);
				StringBuffer insertfileinfo = new StringBuffer();
				 insertfileinfo
				.append("insert into obj_fileinfo(originalFileName,relateobjecttype,"
						+ "Remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)")
				.append("values(")
				.append("'"+escapeSql(fileinfoVO.getOriginalFileName())+"',"+relateobjecttype+","+"'',"
						+ DateUtil.convertDate(uploadtime)
						+ ","
						+ fileinfoVO.getUploadUser() + "," + (newid - (i))+ ","+ "0,0,0,'',0,"+busiobjectid+","+"0,"+detailobjectid+",'"+escapeSql(fileinfoVO.getUrl())+"',0,0)");
								 
				sqlList.add(insertfileinfo.toString());				
			}
		return sqlList;
	}
	
	/**
	 * The deferred form of updateObjfilenew: its delete is scoped without busiobjectid, and its
	 * statements are returned in the same delete-then-insert order.
	 */
	public static List updateObjfileListnew(DBManager dbmanager, String busiobjectid,
			String detailobjectid, String relateobjecttype, String[] fileinfoid,
			List FIleInfoVOs, String uploadtime) throws Exception {
		
		List sqlList = new ArrayList();
		if(fileinfoid!=null){
			String fileinfoids = "";
			for (int i = 0; i < fileinfoid.length; i++) {
				if (fileinfoids.equals("")) {
					fileinfoids = fileinfoid[i];
				} else {
					fileinfoids = fileinfoids + "," + fileinfoid[i];
				}
			}
			if (!fileinfoids.equals(""))
				sqlList.add("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and detailobjectid="
							+ detailobjectid+" and fileinfoid not in("+fileinfoids+")");
				
		}else{ //删除
			sqlList.add("delete obj_fileinfo where relateobjecttype="+relateobjecttype+" and detailobjectid="
						+ detailobjectid);			
		}
				
		long newid =new UIDGenerator().getNewID(dbmanager, "fileinfoid",FIleInfoVOs.size());//附件id		
		for (int i=0;i<FIleInfoVOs.size();i++) {				
				FIleInfoVO fileinfoVO = (FIleInfoVO) FIleInfoVOs.get(i);
				StringBuffer insertfileinfo = new StringBuffer();
				 insertfileinfo
				.append("insert into obj_fileinfo(originalFileName,relateobjecttype,"
						+ "Remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)")
				.append("values(")
				.append("'"+escapeSql(fileinfoVO.getOriginalFileName())+"',"+relateobjecttype+","+"'',"
						+ DateUtil.convertDate(uploadtime)
						+ ","
						+ fileinfoVO.getUploadUser() + "," + (newid - (i))+ ","+ "0,0,0,'',0,"+busiobjectid+","+"0,"+detailobjectid+",'"+escapeSql(fileinfoVO.getUrl())+"',0,0)");
								 
				sqlList.add(insertfileinfo.toString());				
			}
		return sqlList;
	}
	
	

}
