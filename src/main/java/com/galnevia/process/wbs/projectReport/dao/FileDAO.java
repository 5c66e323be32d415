/*
 * Reads, adds, flags and deletes rows of pj_fileinfo for one WBS node, building each SQL statement
 * as a string and running it through the DBManager passed into the method. getFileList returns one
 * page of file records joined with the uploader's user name. As a side effect it stores the page
 * count in pageTotal, which callers read afterwards through getPageTotal. addFileInfo puts the
 * insert and, unless the category is 10, a system message statement into one list and runs them
 * together as a single batch.
 */
package com.galnevia.process.wbs.projectReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.projectReport.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FileDAO {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * Page count left by the most recent getFileList call on this instance; it stays zero until
	 * that call and is overwritten by each later one.
	 */
	private int pageTotal;
	
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Doubles every single quote so a text value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil; null is returned as null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Ceiling division: a total of 25 with a pageSize of 10 gives 2 remainder 5, so 3 pages. A
	 * total of 0 gives 0 pages, and a pageSize of 0 throws ArithmeticException.
	 */
	private void setPageTotal(int total,int pageSize) {
		 if (total % pageSize == 0) {
			 this.pageTotal = total / pageSize;
	         } else {
	        	 this.pageTotal = total / pageSize + 1;
	         }
	}
	
	/**
	 * 获取相关文档内容列表
	 * 
	 * @param dbm
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public ArrayList getFileList(DBManager dbm,FIleInfoVO obj,int pageNo,int pageSize,String categoryids) throws Exception{
		
		ArrayList objList = new ArrayList();
		
		StringBuffer sb = new StringBuffer();
		// The remark column is also selected under the alias aa, which is what the row mapping
		// below reads; the join on UploadUser attaches the uploader's userName.
		sb.append("select pj_fileinfo.*,org_userinfo.userName,pj_fileinfo.remark as aa from pj_fileinfo,org_userinfo where wbsid='"+
				obj.getWbsid()+"' and type='"+obj.getType()+"' and pj_fileinfo.UploadUser=org_userinfo.userid ");
		// categoryids is placed inside IN (...) exactly as given, so it must already be a
		// comma-separated list of ids.
		sb.append("and pj_fileinfo.CategoryID in ("+categoryids+") ");
		sb.append("order by uploadTime, SystemFileName");
		
		// Paging is handed to executeQueryVector4; each element of the result is one row as a
		// Hashtable.
		Vector results = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
		for(int i=0;i<results.size();i++){
			Hashtable obj1 = (Hashtable)results.get(i);			
			FIleInfoVO rfiVO = new FIleInfoVO();
			// Lookups use upper-case column names, so the row maps must be keyed that way. A null
			// column makes toString throw NullPointerException, and a non-numeric value in an int
			// column makes parseInt throw NumberFormatException.
			rfiVO.setFilePath(obj1.get("FilePath".toUpperCase()).toString());
			rfiVO.setFileVersion(Integer.parseInt(obj1.get("FileVersion".toUpperCase()).toString()));
			rfiVO.setRemark(obj1.get("aa".toUpperCase()).toString());
			rfiVO.setStage(Integer.parseInt(obj1.get("Stage".toUpperCase()).toString()));
			rfiVO.setSystemFileName(obj1.get("SystemFileName".toUpperCase()).toString());
			rfiVO.setType(Integer.parseInt(obj1.get("type".toUpperCase()).toString()));
			// The upload time comes back as text and is parsed back into a date by DateUtil.
			rfiVO.setUploadTime(DateUtil.convertStringToDate(obj1.get("UploadTime".toUpperCase()).toString()));
			rfiVO.setUploadUser(Integer.parseInt(obj1.get("UploadUser".toUpperCase()).toString()));
			rfiVO.setUrl(obj1.get("url".toUpperCase()).toString());
			rfiVO.setWbsid(Integer.parseInt(obj1.get("wbsid".toUpperCase()).toString()));
			rfiVO.setOriginalFileName(obj1.get("originalFileName".toUpperCase()).toString());
			rfiVO.setUploadUserName(obj1.get("userName".toUpperCase()).toString());
			rfiVO.setStatus(Integer.parseInt(obj1.get("status".toUpperCase()).toString()));
			rfiVO.setCategoryID(Integer.parseInt(obj1.get("categoryid".toUpperCase()).toString()));
			
			objList.add(rfiVO);
		}
		
		StringBuffer sbCount = new StringBuffer();
		// Uses the same filters as the list query, so pageTotal agrees with the rows being paged;
		// count(userName) counts only joined rows whose userName is not null.
		sbCount.append("select count(userName) from pj_fileinfo,org_userinfo where wbsid='"+obj.getWbsid()+"' and type='"+obj.getType()+"' and pj_fileinfo.UploadUser=org_userinfo.userid ");
		sbCount.append("and pj_fileinfo.CategoryID in ("+categoryids+")");
		
		// Runs after the page is built, so pageTotal is only valid once getFileList has returned.
		this.setPageTotal(dbm.executeQueryInt(sbCount.toString()), pageSize);
		
		return objList;
	}
	
	/**
	 * 更改项目报告删除标志
	 * 
	 * @param dbm
	 * @param obj
	 * @throws Exception
	 */
	public void setFileStatus(DBManager dbm,FIleInfoVO obj) throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_fileinfo ");
		sb.append("set status=1 ");
		// Every row matching both the system file name and the wbsid gets status 1; the row itself
		// is kept.
		sb.append("where SystemFileName='"+obj.getSystemFileName()+"' and wbsid="+obj.getWbsid());
		
		dbm.update(sb.toString());
	}
	
	/**
	 * 增加报告文件信息
	 * 
	 * @param dbm
	 * @param obj
	 * @throws Exception
	 */
	public void addFileInfo(DBManager dbm,FIleInfoVO obj) throws Exception{
		
		List temp=new ArrayList();
		
		//增加文件信息
		StringBuffer sb = new StringBuffer();
		sb.append("insert into pj_fileinfo ");
		sb.append("(originalFileName,wbsid,Remark,UploadTime,UploadUser,SystemFileName,FilePath,FileVersion,CategoryID,Stage,url,type,status) ");
		sb.append("values (");
		// Text columns are escaped and quoted, while numeric columns are appended raw; the values
		// must follow the same order as the column list above.
		sb.append("'"+esc(obj.getOriginalFileName())+"',");
		sb.append(obj.getWbsid()+",");
		sb.append("'"+esc(obj.getRemark())+"',");
		// The output of convertDate is inserted without quotes, so it has to be a complete SQL
		// value on its own.
		sb.append(""+DateUtil.convertDate(obj.getUploadTime())+",");
		sb.append(obj.getUploadUser()+",");
		sb.append("'"+esc(obj.getSystemFileName())+"',");
		sb.append("'"+esc(obj.getFilePath())+"',");
		sb.append(obj.getFileVersion()+",");
		sb.append(obj.getCategoryID()+",");
		sb.append(obj.getStage()+",");
		sb.append("'"+esc(obj.getUrl())+"',");
		sb.append(obj.getType());
		sb.append(","+obj.getStatus()+")");
		temp.add(sb.toString());
		//插入系统消息
		if(obj.getCategoryID()!=10){
			SystemMsgManager systemMsgM = new SystemMsgManager();
			// The value returned by addSystemMsg goes into the same list as the insert, so both
			// run in the one executeBatch call below.
			temp.add(systemMsgM.addSystemMsg(dbm, "上传报告文档"+obj.getOriginalFileName(), "上传项目报告",51, 0L, obj.getWbsid()));
		}
		dbm.executeBatch(temp);
	}
	
	/**
	 * 删除文件信息
	 * 
	 * @param dbm
	 * @param obj
	 * @throws Exception
	 */
	public void delFileInfo(DBManager dbm,FIleInfoVO obj) throws Exception{
		StringBuffer sb = new StringBuffer();
		// Removes the matching rows outright, unlike setFileStatus, which only sets their status
		// to 1.
		sb.append("delete from pj_fileinfo where SystemFileName='"+obj.getSystemFileName()+"' and wbsid="+obj.getWbsid());
		
		dbm.delete(sb.toString());
	}
}
