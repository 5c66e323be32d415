/*
 * Stores and looks up records of uploaded attachments by building SQL strings and running them on
 * the given DBManager; FileInfoTools picks the file, relation and remark table names from the type
 * value. uploadFile writes FileItem parts to disk and then inserts the file row. The getAdd…SQL
 * and addFileRel… methods return statement lists for the caller to run in its own batch, except
 * that vpDeleteFiles entries are deleted at once. saveFileRelMsg, addFileRemark, saveFileInfo and
 * deleteFile run their statements themselves. The getFileInfoList_ queries turn each row into a
 * FileInfoVO through getVector2FileInfoList. Numeric fragments pass through sqlNumber or
 * checkIdList, which throw NumberFormatException before a statement runs, and text goes through
 * sqlText.
 */
package com.galnevia.process.document.attachments.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.vo.DocTempInfoVO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.attachments.vo.FileRemarkVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.document.preview.dao.DocPreviewDAO;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.fileupload.FileItem;

public class FileUploadDAO {
	private ILogger log = LoggerManager.getInstance().create(FileUploadDAO.class.getName());
	/**
	 * Used by every query and batch here, and also passed to FileInfoTools to resolve table names.
	 */
	private DBManager dbm = null;
	/**
	 * Chooses the table set FileInfoTools returns; remark rows are only read, and only deleted
	 * with a file, for types "1" and "4".
	 */
	private String type="1";
	
	/**
	 * Used only by addFileRelDoc, to build the extra version-info statement.
	 */
	private FileInfoTools tools=null;
	public FileUploadDAO(DBManager dbm,String type){
		if(this.dbm == null){
			this.dbm = dbm;
		}
		this.type=type;
		if(tools == null){
			tools = new FileInfoTools();
		}
	}
	
	/**
	 * Replaces the file's remark in one batch, stamping the current time as yyyy-MM-dd HH:mm:ss to
	 * match the to_date mask. A non-numeric fileid or modifyUser throws before anything runs. The
	 * result is true whenever the method returns; failures arrive as exceptions.
	 */
	public boolean addFileRemark(String fileid,String remark,String modifyUser) throws Exception{
		boolean result=false;
		try {
			Date now = new Date();
			SimpleDateFormat attrFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String curDate = attrFmt.format(now);
			// The delete goes first so that, after the batch, the file has exactly the one remark
			// row just inserted.
			List sqlCmds = new ArrayList();
			String sql="delete from "+FileInfoTools.getFileInfoRemarkTable(type, dbm)+" where fileid="+sqlNumber(fileid);
			String addSql="insert into "+FileInfoTools.getFileInfoRemarkTable(type, dbm)+" (fileid,remark,modifyuser,modifydate) values ("+sqlNumber(fileid)+",'"+sqlText(remark)+"',"+sqlNumber(modifyUser)+",to_date('"+curDate+"','yyyy-mm-dd hh24:mi:ss'))";
			sqlCmds.add(sql);
			sqlCmds.add(addSql);
			dbm.executeBatch(sqlCmds);
			result=true;
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * Removes the file row, its relation rows, its remark rows (types 1 and 4) and the preview
	 * rows that DocPreviewDAO reports, all in one batch, and then removes the stored file and
	 * preview files from disk. Disk removal only starts after the batch returns, so an exception
	 * from the batch leaves every file on disk. The id is checked once here and reused in every
	 * statement.
	 */
	public boolean deleteFile(String fileid) throws Exception{
		fileid = sqlNumber(fileid);
		boolean result=false;
		List cmds = new ArrayList();
		try {
			String sql="select filepath from " + FileInfoTools.getFileInfoTable(type, dbm) + " where fileid=" + fileid;
			// The path is read before the batch runs, because the batch deletes the row that holds
			// it.
			String filePath =dbm.executeQueryString(sql);
			cmds.add("delete from " + FileInfoTools.getFileInfoTable(type, dbm) + " where fileid=" + fileid);
			cmds.add("delete from " + FileInfoTools.getFileInfoRelTable(type, dbm) + " where fileid=" + fileid);
			if("1".equals(type)||"4".equals(type)){
				cmds.add("delete from " + FileInfoTools.getFileInfoRemarkTable(type, dbm) + " where fileid=" + fileid);
			}
			
			DocPreviewDAO deleteDAO = new DocPreviewDAO();
			// The returned map carries a "sql" list of statements and a "path" list of files to
			// remove.
			Map map = deleteDAO.delSigleFile(dbm, fileid);
			List delSql = (List)map.get("sql");
			List delPath = (List)map.get("path");
			// Preview deletions join the same batch, so they succeed or fail together with the
			// file rows.
			cmds.addAll(delSql);
			
			dbm.executeBatch(cmds);
			if(filePath != null && filePath.trim().length() != 0){
				// Stored paths use backslashes (see uploadFile); they are turned into forward
				// slashes, which java.io.File also accepts on Windows.
				File file=new File(filePath.replaceAll("\\\\","/"));
				if(file.exists()){
					file.delete();
				}
			}
			//得到删除文件路径时候
			if(delPath != null && delPath.size() != 0){
				for(int i = 0;i<delPath.size(); i++){
					String realPath = delPath.get(i).toString();
					// Blank path entries are skipped, not treated as errors.
					if(realPath == null || realPath.trim().length() == 0){
						continue;
					}else{
						File file=new File(realPath.replaceAll("\\\\","/"));
						if(file.exists()){
							file.delete();
						}						
					}
				}
			}
			result=true;
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Loads one file row plus the uploader's username from a correlated subquery. When the query
	 * returns null, an empty VO is returned, not null. Columns are read by their upper-case names.
	 */
	public FileInfoVO getFileInfoVO(String fileid) throws Exception{
		FileInfoVO result = new FileInfoVO();
		try {
			Hashtable fileInfo = dbm.executeQueryHashtable("select a.*,(select o.username from org_userinfo o where o.userid=a.uploaduser)uploadusername" +
					" from " + FileInfoTools.getFileInfoTable(type, dbm) + " a where a.fileid = " + sqlNumber(fileid));
			if(fileInfo != null){
				result.setFileID(fileid);
				result.setFileName(fileInfo.get("filename".toUpperCase()).toString());
				result.setFileChangedName(fileInfo.get("fileChangedName".toUpperCase()).toString());
				result.setFilePath(fileInfo.get("filePath".toUpperCase()).toString());
				result.setFileSize(fileInfo.get("fileSize".toUpperCase()).toString());
				result.setFileType(fileInfo.get("fileType".toUpperCase()).toString());
				result.setIsSuccess(fileInfo.get("isSuccess".toUpperCase()).toString());
				SimpleDateFormat attrFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The date is parsed and formatted again as yyyy-MM-dd HH:mm:ss. parse ignores
				// trailing text, so a fraction such as ".0" after the seconds is dropped.
				result.setUploadTime(attrFmt.format(attrFmt.parse(fileInfo.get("UPLOADDATE".toUpperCase()).toString())));
				result.setUploadUser(fileInfo.get("uploadUser".toUpperCase()).toString());
				result.setUploadUserName(fileInfo.get("uploadusername".toUpperCase()).toString());
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * Doubles single quotes, so it's becomes it''s inside a quoted literal; null stays null and is
	 * concatenated as the text null.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Only checks that the trimmed value parses as a long; a blank or non-integer value throws
	 * NumberFormatException. It returns the original untrimmed string, so " 12" passes with its
	 * space. Null passes through and becomes the SQL word null.
	 */
	private static String sqlNumber(String value){
		if(value != null){
			Long.parseLong(value.trim());
		}
		return value;
	}

	/**
	 * Removes parentheses, splits on commas and parses each non-blank part, so "(3,5,)" passes and
	 * "(3,x)" throws. It returns the input unchanged, parentheses included; a null input throws
	 * NullPointerException.
	 */
	private static String checkIdList(String ids){
		String[] parts = ids.replaceAll("\\(", "").replaceAll("\\)", "").split(",");
		for(int i=0; i<parts.length; i++){
			if(parts[i].trim().length() != 0){
				Long.parseLong(parts[i].trim());
			}
		}
		return ids;
	}

	/**
	 * Parsing as int is the only check on entityid, which is later concatenated unquoted. Ids that
	 * EntityUtils.isWBSObject accepts are replaced with "31".
	 */
	private String repairEntityId(String entityid){
		int entityid1 = Integer.parseInt(entityid);
        if (EntityUtils.isWBSObject(entityid1)) {
        	entityid = "31";
        }
        return entityid;
	}

	/**
	 * 附件保存入库分离事务
	 * 
	 * 获得附件信息保存的SQL
	 * @param fileList
	 * @param entityid
	 * @param entityinstanceid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List getAddFileRelDocSQL(List fileList,String entityid,String entityinstanceid,String fieldname,String userId,String remark) throws SQLException,Exception{
		// Builds statements without running them. Only entries whose isOver and isSuccess are both
		// "true" and whose fileid is not "-1" count. Each such file gets a relation row and a
		// doc_fileinfo version row with fieldname as its version and remark as its remark. An
		// empty or null list returns an empty list.
		entityid=repairEntityId(entityid);
		List result = new ArrayList();
		if(fileList == null || fileList.size() == 0){
			return result;
		}
		// Makes sure the draft delete is added at most once per call.
		boolean draftDeleted = false;
		for(int i=0; i<fileList.size(); i++){
			PageFileInfoVO fileInfo = (PageFileInfoVO)fileList.get(i);
			if("true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
				if("-1".equals(fileInfo.getFileid())){//如果fileid为-1跳过
				}else{
					String sql = "insert into "+FileInfoTools.getFileInfoRelTable(type, dbm)+" (fileid,entityid,entityinstanceid,fieldname) values (" +sqlNumber(fileInfo.getFileid())+","+entityid+","+sqlNumber(entityinstanceid)+",'"+sqlText(fieldname)+"')";
					result.add(sql);
					//如果文档用有草稿记录,应该将草稿删除
					if(!draftDeleted){
						// The draft delete comes before the first version insert, so it cannot
						// remove the version rows added later in this same list.
						result.add("delete from doc_fileinfo " + " where itemid = " + sqlNumber(entityinstanceid));
						draftDeleted = true;
					}
					// This query runs now, outside the caller's batch, so the file row must
					// already be stored, as uploadFile does.
					FileInfoVO fileInfoVO = getFileInfoVO(fileInfo.getFileid());
					FileVersionInfo fileVerInfo = new FileVersionInfo();
					fileVerInfo.setFileid(fileInfoVO.getFileID());
					fileVerInfo.setFilesize(fileInfoVO.getFileSize());
					fileVerInfo.setFiletype(fileInfoVO.getFileType());
					fileVerInfo.setRemark(remark);
					fileVerInfo.setUploaddate(fileInfoVO.getUploadTime());
					fileVerInfo.setUploaduser(fileInfoVO.getUploadUser());
					fileVerInfo.setVersion(fieldname);
					result.add(insertNewVer(fileVerInfo,entityinstanceid));
				}
			}
		}
		//更新文档基本信息
		result.add("update doc_baseinfo set modifyperson="+sqlNumber(userId)+",modifydate=sysdate where docid="+sqlNumber(entityinstanceid));
		// Whenever the list was non-empty, the result ends with the doc_baseinfo update, even if
		// no entry qualified.
		return result;
	}
	
	/**
	 * 	获得保存表单时附件保存的SQL
	 * @param fileList
	 * @param entityid
	 * @param entityinstanceid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
    public List getAddFileListSQL(List fileList,String entityid,String entityinstanceid) throws SQLException,Exception{
    	// Same filtering as getAddFileRelDocSQL, but each relation row uses the entry's own field
    	// name and no version rows are made.
    	entityid=repairEntityId(entityid);
		List result = new ArrayList();
		if(fileList == null || fileList.size() == 0){
			return result;
		}
		for(int i=0; i<fileList.size(); i++){
			PageFileInfoVO fileInfo = (PageFileInfoVO)fileList.get(i);
			if("true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
				if("-1".equals(fileInfo.getFileid())){//如果fileid为-1跳过
				}else{
					// These deletions run immediately through deleteFile, so they stay done even
					// if the caller's later batch fails.
					if("vpDeleteFiles".equals(fileInfo.getFieldName())){
						deleteFile(fileInfo.getFileid());
					}else{
						String sql = "insert into "+FileInfoTools.getFileInfoRelTable(type, dbm)+" (fileid,entityid,entityinstanceid,fieldname) values (" +sqlNumber(fileInfo.getFileid())+","+entityid+","+sqlNumber(entityinstanceid)+",'"+sqlText(fileInfo.getFieldName())+"')";
						result.add(sql);
					}
				}
			}
		}
		return result;
    }
    
    /**
     * 	工作流附件保存入库-分离事务
     * @param fileList
     * @param WFID
     * @param WFStepID
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public List addFileRelWorkflow(List fileList,String WFID,String WFStepID) throws SQLException,Exception{
    	// Workflow variant: relation rows are keyed by wfid and wfstepid instead of entity
    	// columns, and entityid is not involved.
    	List result = new ArrayList();
		if(fileList == null || fileList.size() == 0){
			return result;
		}
		for(int i=0; i<fileList.size(); i++){
			PageFileInfoVO fileInfo = (PageFileInfoVO)fileList.get(i);
			if("true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
				if("-1".equals(fileInfo.getFileid())){//如果fileid为-1跳过
				}else{
					if("vpDeleteFiles".equals(fileInfo.getFieldName())){
						deleteFile(fileInfo.getFileid());
					}else{
						String sql = "insert into "+FileInfoTools.getFileInfoRelTable(type, dbm)+" (fileid,wfid,wfstepid,fieldname) values (" +sqlNumber(fileInfo.getFileid())+","+sqlNumber(WFID)+","+sqlNumber(WFStepID)+",'"+sqlText(fileInfo.getFieldName())+"')";
						result.add(sql);
					}
				}
			}
		}
		return result;
    }
    
    /** 相关文档保存起来
     * @param fileList
     * @param entityid
     * @param remark
     * @return
     * @throws Exception
     */
    public List addFileRelDoc(List fileList,String entityid,String entityinstanceid,String remark) throws Exception{
    	// Returns one DocTempInfoVO per qualifying file. Each holds a new docid and its own
    	// statements: a relation row pointing at that docid with field name "1", the version-info
    	// SQL from FileInfoTools, and a doc_fileinfo row. The caller decides how to run each VO's
    	// statements.
    	entityid=repairEntityId(entityid);
    	new HashMap();
    	List result = new ArrayList();
		UIDGenerator gen=new UIDGenerator();
		if(fileList==null || fileList.size() == 0 || entityid==null || entityid.trim().length()==0){
			return result;
		}
		for(int i=0; i<fileList.size(); i++){
			PageFileInfoVO fileInfo = (PageFileInfoVO)fileList.get(i);
			if(("true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess()))){
				if("-1".equals(fileInfo.getFileid())){//如果fileid为-1跳过
				}else{
					List sqls = new ArrayList();
					DocTempInfoVO docVO = new DocTempInfoVO();
					// A fresh id is drawn from the "docid" generator for every file, even if the
					// caller never runs the statements.
					long newDocid=gen.getNewID(dbm, "docid");
					sqls.add("insert into "+FileInfoTools.getFileInfoRelTable(type, dbm)+" (fileid,entityid,entityinstanceid,fieldname) values (" +sqlNumber(fileInfo.getFileid())+","+entityid+","+newDocid+",'"+"1"+"')");
					FileInfoVO fileInfoVO = getFileInfoVO(fileInfo.getFileid());
					FileVersionInfo fileVerInfo = new FileVersionInfo();
					fileVerInfo.setFileid(fileInfoVO.getFileID());
					fileVerInfo.setFilesize(fileInfoVO.getFileSize());
					fileVerInfo.setFiletype(fileInfoVO.getFileType());
					fileVerInfo.setRemark("");
					fileVerInfo.setUploaddate(fileInfoVO.getUploadTime());
					fileVerInfo.setUploaduser(fileInfoVO.getUploadUser());
					// The remark parameter becomes the version text, and the version's own remark
					// is left empty.
					fileVerInfo.setVersion(remark);
					sqls.add(tools.getNewVersionInfoSQL(fileVerInfo));
					sqls.add(insertNewVer(fileVerInfo,String.valueOf(newDocid)));
					docVO.setDocid(newDocid+"");
					docVO.setDocname(fileInfoVO.getFileName());
					docVO.setSqls(sqls);
					result.add(docVO);
				}
			}
		}
		return result;
    }

    /**
     * 	保存交互信息附件
     * @param fileList
     * @param msgID
     * @throws SQLException
     * @throws Exception
     */
    public void saveFileRelMsg(List fileList,String msgID) throws SQLException,Exception{
    	// Unlike the list builders, this runs its inserts at once in a single batch; a null or
    	// empty list returns with no database call.
    	if(fileList == null || fileList.size() == 0){
    		return ;
		}
		List sqlCmds = new ArrayList();
		for(int i=0; i<fileList.size(); i++){
			PageFileInfoVO fileInfo = (PageFileInfoVO)fileList.get(i);
			if("true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
				if("-1".equals(fileInfo.getFileid())){//如果fileid为-1跳过
				}else{
					sqlCmds.add("insert into "+FileInfoTools.getFileInfoRelTable(type, dbm)+" (fileid,msgid) values ("+sqlNumber(fileInfo.getFileid())+","+sqlNumber(msgID)+")");
				}
			}
		}
		dbm.executeBatch(sqlCmds);
    }

	/**
	 * 序列化VO表单附件列表
	 * @param entityid
	 * @param entityinstanceid
	 * @param fieldname
	 * @param hm
	 * @return
	 * @throws Exception
	 */
	public List getFileInfoList_Object(String entityid,String entityinstanceid,String fieldname,HashMap hm) throws Exception{
		// Returns successful files (issuccess=1), newest first, that are either related to this
		// entity, instance and field or listed in the temporary and step ids, minus the deleted
		// ids. hm must hold tempFileids, deleteFileids and workFlowStepids, or toString throws
		// NullPointerException. getIDCon runs twice, checking the ids each time.
		entityid=repairEntityId(entityid);
		List result = new ArrayList();
		Vector fileInfo = new Vector();
		try {
			String sql = "select distinct a.*,(select ou.username from org_userinfo ou where ou.userid=a.uploadUser)username from "+FileInfoTools.getFileInfoTable(type, dbm)+" a " +
			"where (exists (select 1 from "+FileInfoTools.getFileInfoRelTable(type, dbm)+" b where a.fileid=b.fileid and entityid = " + entityid +" and entityinstanceid = "+ sqlNumber(entityinstanceid) +" and fieldname='"+sqlText(fieldname)+"')" +
			" or a.fileid in "+getIDCon(hm).get("inCon").toString()+" ) and a.fileid not in "+getIDCon(hm).get("notinCon").toString()+" and a.issuccess=1 order by a.uploaddate desc";
			fileInfo = dbm.executeQueryVector3(sql);		
		} catch (Exception e) {
			throw e;
		}
		// Row conversion happens outside the try, so its exceptions propagate directly.
		result = getVector2FileInfoList(fileInfo);
		return result;
	}
	
	/**
	 * 工作流附件列表信息
	 * @param WFID
	 * @param workFlowStepID
	 * @param fieldname
	 * @param hm
	 * @return
	 * @throws Exception
	 */
	public List getFileInfoList_workflow(String WFID,String workFlowStepID,String fieldname,HashMap hm) throws Exception{
		// Same selection as getFileInfoList_Object, but relation rows are matched on wfid and
		// wfstepid.
		List result = new ArrayList();
		Vector fileInfo = new Vector();
		try {
			String sql = "select distinct a.*,(select ou.username from org_userinfo ou where ou.userid=a.uploadUser)username from "+FileInfoTools.getFileInfoTable(type, dbm)+" a " +
			"where (exists (select 1 from "+FileInfoTools.getFileInfoRelTable(type, dbm)+" b where a.fileid=b.fileid and wfid = " + sqlNumber(WFID) +" and wfstepid = "+ sqlNumber(workFlowStepID) +" and fieldname='"+sqlText(fieldname)+"')" +
			" or a.fileid in "+getIDCon(hm).get("inCon").toString()+") " +
			"and a.fileid not in "+getIDCon(hm).get("notinCon").toString()+" and a.issuccess=1 order by a.uploaddate desc";
			fileInfo = dbm.executeQueryVector3(sql);		
		} catch (Exception e) {
			throw e;
		}
		result = getVector2FileInfoList(fileInfo);
		return result;
	}

	/**
	 * 得到一次交互的附件列表
	 * @param msgid
	 * @return
	 * @throws Exception
	 */
	public List getFileInfoList_Interact(String msgid) throws Exception{
		// Lists successful files tied to one message through the msgid relation column, newest
		// first.
		List result = new ArrayList();
		Vector fileInfo = new Vector();
		try {
			String sql = "select a.*,(select ou.username from org_userinfo ou where ou.userid=a.uploadUser)username from "+FileInfoTools.getFileInfoTable(type, dbm)+" a where exists (select 1 from "+FileInfoTools.getFileInfoRelTable(type, dbm)+" b where a.fileid=b.fileid and b.msgid = " + sqlNumber(msgid) + ") and a.issuccess=1 order by a.uploaddate desc";
			fileInfo = dbm.executeQueryVector3(sql);		
		} catch (Exception e) {
			throw e;
		}
		result = getVector2FileInfoList(fileInfo);
		return result;
	}
	
	/**
	 * Turns each row into a FileInfoVO, running one extra remark query per row. Unlike
	 * getFileInfoVO, the size here becomes display text rather than a byte count.
	 */
	private List getVector2FileInfoList(Vector fileInfo) throws Exception{
		List result = new ArrayList();
		for(int i=0; i<fileInfo.size(); i++){
			Hashtable fileH = (Hashtable)fileInfo.get(i);
			FileInfoVO fileInfoVO = new FileInfoVO();
			fileInfoVO.setFileID(fileH.get("fileid".toUpperCase()).toString());
			fileInfoVO.setFileName(fileH.get("filename".toUpperCase()).toString());
			fileInfoVO.setFileChangedName(fileH.get("fileChangedName".toUpperCase()).toString());
			fileInfoVO.setFilePath(fileH.get("filePath".toUpperCase()).toString());
			
			// Bytes are divided by 1024 and, above 1024 KB, by 1024 again. For example 512000
			// bytes give 500 KB, and 3145728 bytes give 3072 KB and then 3 MB. Exactly 1024 KB
			// stays in KB because the test is strictly greater.
			Double fileSizeDou = Double.valueOf(fileH.get("fileSize".toUpperCase()).toString())/1024;
			String fileSizeStr = "KB";
			if(fileSizeDou > 1024){
				fileSizeDou = fileSizeDou/1024;
				fileSizeStr = "MB";
			}
			fileInfoVO.setFileSize(NumberUtils.getFractionTow(fileSizeDou + "", 0, 2) + fileSizeStr);
			fileInfoVO.setFileType(fileH.get("fileType".toUpperCase()).toString());
			fileInfoVO.setIsSuccess(fileH.get("isSuccess".toUpperCase()).toString());
			fileInfoVO.setUploadTime(DateUtil.convertStringToString2(fileH.get("UPLOADDATE".toUpperCase()).toString()));
			fileInfoVO.setUploadUser(fileH.get("uploadUser".toUpperCase()).toString());
			fileInfoVO.setUploadUserName(fileH.get("username".toUpperCase()).toString());
			fileInfoVO.setFileRemarkVO(getFileRemarkVO(fileH.get("fileid".toUpperCase()).toString()));
			result.add(fileInfoVO);
		}
		return result;
	}
	
	/**
	 * Reads remark rows only for types 1 and 4. For other types, or when no row comes back, the VO
	 * has no fields set.
	 */
	public FileRemarkVO getFileRemarkVO(String fileid) throws Exception{
		FileRemarkVO result=new FileRemarkVO();
		try {
			if("1".equals(type)||"4".equals(type)){
				String sql="select a.*,(select ou.username from org_userinfo ou where ou.userid=a.modifyuser)username from "+FileInfoTools.getFileInfoRemarkTable(type, dbm)+" a where fileid="+sqlNumber(fileid);
				Hashtable hash=dbm.executeQueryHashtable(sql);
				if(hash==null || hash.size()==0){
				}else{
					result.setFileid(fileid);
					result.setRemark(hash.get("remark".toUpperCase()).toString());
					result.setModifyUser(hash.get("modifyuser".toUpperCase()).toString());
					result.setModifyUserName(hash.get("username".toUpperCase()).toString());
					result.setModifyDate(hash.get("modifydate".toUpperCase()).toString());
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * Form fields are printed and skipped. Each file part gets a new id from the "fileinfoiid"
	 * generator and is written as <millis><id>.<ext> under the document directory. The one VO is
	 * filled again for each part, so it and the saved row describe the last part. On an exception
	 * isSuccess becomes "0" and the exception is rethrown, so saveFileInfo is never reached.
	 */
	public FileInfoVO uploadFile(List fileList,String uploadUser) throws Exception{
		FileInfoVO fileInfoVO = new FileInfoVO();
		try {
			UIDGenerator gen=new UIDGenerator();
			String systemPath = FileInfoTools.getSystemFilePath();
			String pathname = FileInfoTools.getDocumentFilepath(systemPath,null);
			Iterator it = fileList.iterator();
			while (it.hasNext()) {
				FileItem fileItem = (FileItem) it.next();
				if (fileItem.isFormField()) {
					System.out.println("Field Name:" + fileItem.getFieldName());
				} else {
					String fullFile = fileItem.getName();
					// Client names may carry a Windows path, so only the text after the last
					// backslash is kept.
					String cutFile = fullFile.substring(fullFile.lastIndexOf("\\") + 1);
					// 无扩展名时文件类型为空
					int dot = cutFile.lastIndexOf(".");
					// For "report.v2.PDF": fileType ".PDF", fileName "report.v2", fileAt "pdf".
					// With no dot, fileType is "." so fileAt is empty and the saved name ends in a
					// bare dot.
					String fileType = dot < 0 ? "." : cutFile.substring(dot);
					String fileName = dot < 0 ? cutFile : cutFile.substring(0,dot);
					String fileAt = fileType.substring(1, fileType.length()).toLowerCase();
					String fileSize = fileItem.getSize()+"";
					String nowD =  String.valueOf(new Date().getTime());
					String newFileID = gen.getNewID(dbm, "fileinfoiid") + "";
					String fullPathName = pathname+ "/" + nowD +newFileID+ "."+ fileAt;
					Date now = new Date();
					SimpleDateFormat attrFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String curDate = attrFmt.format(now);
					
					fileInfoVO.setFileID(newFileID);
					fileInfoVO.setFileName(fileName);
					fileInfoVO.setFileChangedName(nowD+newFileID);
					// The database keeps a backslash form of the path, while the disk write uses
					// forward slashes; deleteFile converts the path back.
					String sFullPathName=fullPathName.replaceAll("/", "\\\\");
					fileInfoVO.setFilePath(sFullPathName);
					fileInfoVO.setFileSize(fileSize);
					fileInfoVO.setFileType(fileAt);
					fileInfoVO.setIsSuccess("1");
					fileInfoVO.setUploadUser(uploadUser);
					fileInfoVO.setUploadTime(curDate);

					File saved = new File(fullPathName);
					fileItem.write(saved);
				}
			}
		} catch (Exception e) {
			fileInfoVO.setIsSuccess("0");
			throw e;
		}
		saveFileInfo(fileInfoVO);
		return fileInfoVO;
	}
	
	/**
	 * Runs the single insert at once, outside any caller batch.
	 */
	public void saveFileInfo(FileInfoVO fileVO) throws SQLException,Exception{
		List sqlCmds = new ArrayList();
		sqlCmds.add(getFileInfoSQL(fileVO));
		dbm.executeBatch(sqlCmds);
	}

	/**
	 * The upload time must be yyyy-MM-dd HH:mm:ss to fit the to_date mask. The id, upload user and
	 * isSuccess must be integer strings, while the size is stored as quoted text.
	 */
	public String getFileInfoSQL(FileInfoVO fileVO) throws SQLException,Exception{
		return "insert into "+FileInfoTools.getFileInfoTable(type, dbm)+" (fileid,filename,filechangedname,filetype,filesize,filepath,uploaduser,uploaddate,issuccess) values ("+sqlNumber(fileVO.getFileID())+",'"+sqlText(fileVO.getFileName())+"','"+sqlText(fileVO.getFileChangedName())+"','"+sqlText(fileVO.getFileType())+"','"+sqlText(fileVO.getFileSize())+"','"+sqlText(fileVO.getFilePath())+"',"+sqlNumber(fileVO.getUploadUser())+",to_date('"+sqlText(fileVO.getUploadTime())+"','yyyy-mm-dd hh24:mi:ss'),"+sqlNumber(fileVO.getIsSuccess())+")";
	}
	
	
	/**
	 * Deletes, through deleteFile, the file whose id the relation lookup returns; nothing happens
	 * when it returns null or blank.
	 */
	public void deleteFileByFieldName(String entityid,String entityinstanceid,String fieldname) throws SQLException,Exception{
		entityid=repairEntityId(entityid);
		String sql = "select fileid from " + FileInfoTools.getFileInfoRelTable(type, dbm) + " where entityid="+entityid+" and entityinstanceid="+sqlNumber(entityinstanceid)+" and fieldname='"+sqlText(fieldname)+"'";
		String fileid = dbm.executeQueryString(sql);
		if(fileid != null && fileid.trim().length() != 0){
			deleteFile(fileid);
		}
	}
	
	
	
	/**
	 * 获得版本SQL
	 * @param item
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	private String insertNewVer(FileVersionInfo item,String itemID) throws Exception{
			// Builds a doc_fileinfo row with fileinfoid fixed at 0. The version text and file type
			// come from the FileVersionInfo, and itemID must be numeric.
			return "insert into doc_fileinfo(itemid,remark,fileinfoid,fileversion," +
			"filetypeid,filesize) values(" + sqlNumber(itemID) + ",'" +
			sqlText(item.getRemark()) + "',0,'" + sqlText(item.getVersion()) +
			"','" + sqlText(item.getFiletype()) + "','" +
			sqlText(item.getFilesize()) + "')";
	}
	
	/**
	 * 保存时候得到SQL IN 条件
	 * @param hm
	 * @return
	 */
	private HashMap getIDCon(HashMap hm){
		// Merges the temporary and step ids into a HashSet, which drops duplicates, for the IN
		// list; the deleted ids feed the NOT IN list. For example tempFileids "(3,5)" and
		// workFlowStepids "(5,8)" give inCon "(3, 5, 8)" in HashSet order. deleteFileids is passed
		// through unchanged, so it must already carry its own parentheses, such as "(9)".
		HashMap result = new HashMap();
		String tempIDCon = checkIdList(hm.get("tempFileids").toString());
		tempIDCon = tempIDCon.replaceAll("\\(", "").replaceAll("\\)", "");
		String deleteFileIDStr = checkIdList(hm.get("deleteFileids").toString());
		String stepID = checkIdList(hm.get("workFlowStepids").toString());
		stepID = stepID.replaceAll("\\(", "").replaceAll("\\)", "");
		
		String[] arrTempIDCon = tempIDCon.split(",");
		String[] arrStepID = stepID.split(",");
		Set set = new HashSet();
		for(int i=0; i<arrTempIDCon.length; i++){
			set.add(arrTempIDCon[i]);
		}
		for(int i=0; i<arrStepID.length; i++){
			set.add(arrStepID[i]);
		}
		result.put("notinCon", deleteFileIDStr);
		// HashSet.toString yields [a, b]; the brackets are swapped for parentheses to form the SQL
		// list.
		result.put("inCon", set.toString().replaceAll("\\[", "(").replaceAll("\\]", ")"));
		return result;
	}
}
