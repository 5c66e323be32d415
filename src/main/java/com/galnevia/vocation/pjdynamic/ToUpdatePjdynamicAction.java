/*
 * Serves one Struts action for project-dynamic records. The request's submitFlag picks one of four
 * handlers: list the published rows, load one row for editing, save an edit with an optional
 * attachment, or clear a row's attachment. Each handler opens its own DBManager connection and
 * builds its SQL from request parameters, doubling single quotes with sqlText. It closes the
 * connection in finally and puts results in the request as "vt" or "hs". doUpdate and delFiles end
 * by calling toUpdate, so the edit view always shows the row as it is after the change.
 */
package com.galnevia.vocation.pjdynamic;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;
import com.galnevia.second.util.ToolsUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Struts may reuse one instance for many requests, and none of the handlers keep fields, so all
 * per-request data stays in local variables.
 */
public class ToUpdatePjdynamicAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String submitFlag=request.getParameter("submitFlag");
		// Any flag that merely contains "acetime" is treated as toDynamic, so "listacetime" and
		// "acetime1" both open the published list.
		if(submitFlag!=null&&submitFlag.contains("acetime")){
			submitFlag="toDynamic";
		}
		if(ToolsUtil.isNotNull(submitFlag)){
			if("toUpdate".equals(submitFlag)){
				return this.toUpdate(mapping, form, request, response);
			}else if("delFiles".equals(submitFlag)){
				return this.delFiles(mapping, form, request, response);
			}else if("doUpdate".equals(submitFlag)){
				return this.doUpdate(mapping, form, request, response);
			}else if("toDynamic".equals(submitFlag)){
				return this.toDynamic(mapping, form, request, response);
			}
		}
		// A missing flag, or one matching none of the four names, falls back to showing the edit
		// view.
		return this.toUpdate(mapping, form, request, response);
	}
	/**
	 * Lists rows with idelflag 0 and isusestatus 1, newest isusedate first. The left joins keep a
	 * row even when it has no matching user or no dictionary entry of type 'pj_dynamictype'; those
	 * columns then come back empty.
	 */
	private ActionForward toDynamic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DBManager db = null;
		
		Vector<Hashtable<String,Object>> vt = new Vector<Hashtable<String,Object>>();
		String paraValue = ToolsUtil.toString(request.getParameter("para"));
		try {
			db = new DBManager();
			db.newConnection();
			StringBuilder sb = new StringBuilder();
			 sb.append("SELECT dw.*,ou.username,to_char(dw.isusedate,'yyyy-mm-dd') usedate,");
			 // decode gives the first label only for isusestatus 1 and the second for any other
			 // value, including null. usedate is isusedate formatted as yyyy-mm-dd.
			 sb.append("decode(dw.isusestatus,1,'已发布','未发布') usestatus,cd.paraname ");
			 sb.append("FROM pj_dynamic dw ");
		     sb.append(" LEFT JOIN org_userinfo ou ON dw.isuser=ou.userid ");
		     sb.append(" LEFT JOIN cfg_dictionarypara cd ON cd.paravalue = dw.type AND cd.paratypename = 'pj_dynamictype' ");
			 sb.append(" WHERE idelflag = 0 and dw.isusestatus= 1 ORDER BY isusedate desc");
			  vt = db.executeQueryVector3LowerCase(sb.toString());
			  request.setAttribute("vt",vt);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeConnection();
		}
		// para "1" selects the "toDynamicLi" forward; any other value, or none, selects
		// "toDynamic".
		if(ToolsUtil.isNotNull(paraValue)&&"1".equals(paraValue)){
			return mapping.findForward("toDynamicLi");
		}else{
			return mapping.findForward("toDynamic");
		}
		
	}
	/**
	 * Files are uploaded before the row update runs, so they are already on disk if the update
	 * then fails. isusedate must be yyyy-mm-dd, or to_date rejects it and the error is only
	 * printed.
	 */
	public ActionForward doUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DBManager db = null;
		try {
			db = new DBManager();
			db.newConnection();
			
			String iid = ToolsUtil.toString(request.getParameter("iid"));
			String isuser = ToolsUtil.toString(request.getParameter("isuser"));
			String title = ToolsUtil.toString(request.getParameter("title"));
			String types = ToolsUtil.toString(request.getParameter("types"));
			String txtContent = ToolsUtil.toString(request.getParameter("txtContent"));
			String isusedate = ToolsUtil.toString(request.getParameter("isusedate"));
			
			List uploadfile=ToUpdatePjdynamicAction.uploadFile("系统管理/项目动态维护",form);
			
			// sqlText keeps each value inside its quoted literal, so a title of O'Neil is sent as
			// 'O''Neil'.
			String sql = "update  pj_dynamic set isuser = '"+sqlText(isuser)+"',isusecontents = '"+sqlText(txtContent)+"',isusedate = to_date('"+sqlText(isusedate)+"','yyyy-mm-dd'),type = '"+sqlText(types)+"',title = '"+sqlText(title)+"' where iid = '"+sqlText(iid)+"'";
			// The UPDATE statement is run through db.insert, which here serves only as a statement
			// executor.
			db.insert(sql);
			
			// Only the first upload path is stored. uploadFile puts "" for a slot with no file
			// name, so an edit made without a new file leaves the existing files value as it was.
			if(!uploadfile.isEmpty()&&ToolsUtil.isNotNull(uploadfile.get(0))){
	           db.update("update pj_dynamic r set r.files = '"+sqlText(String.valueOf(uploadfile.get(0)))+"' where r.iid = '"+ sqlText(iid)+"'");
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeConnection();
		}
		// iid is still in the request parameters, so toUpdate reloads the row that was just saved.
		return this.toUpdate(mapping, form, request, response);
	}

	/**
	 * Sets the row's files column to an empty string. The file on disk is not touched here.
	 */
	public ActionForward delFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		DBManager db = new DBManager();
		String iid = ToolsUtil.toString(request.getParameter("iid"));
		String sql = "update pj_dynamic r set r.files = '' where r.iid = '"+ sqlText(iid)+"'";
		try {
			db.newConnection();
			db.update(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.closeConnection();
		}
		return this.toUpdate(mapping, form, request, response);
	}

	/**
	 * Loads the single non-deleted row for iid into "hs". para "1" forwards to "tomain" and
	 * anything else to "success".
	 */
	public ActionForward toUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DBManager db = null;
		String paraValue = ToolsUtil.toString(request.getParameter("para"));
		try {
			db = new DBManager();
			db.newConnection();
			
			String iid = ToolsUtil.toString(request.getParameter("iid"));
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT dw.*,ou.username,to_char(dw.isusedate,'yyyy-mm-dd') usedate,");
			sb.append("decode(dw.isusestatus,1,'已发布','未发布') usestatus ");
			 sb.append(" FROM pj_dynamic dw ");
		     sb.append(" LEFT JOIN org_userinfo ou ON dw.isuser=ou.userid ");
             sb.append(" where idelflag = 0 and iid = '"+sqlText(iid)+"'");
			sb.append(" ORDER BY iid ");
			Hashtable<String, Object> hs = db.executeQueryHashtableLowerCase(sb.toString());
			request.setAttribute("hs", hs);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeConnection();
		}
		if(ToolsUtil.isNotNull(paraValue)&&"1".equals(paraValue)){
			return mapping.findForward("tomain");
		}else{
			return mapping.findForward("success");
		}
		
	}
	
	/**
	 * null becomes "", and each ' becomes '', so the value cannot end the SQL literal it is placed
	 * in.
	 */
	private static String sqlText(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * null, empty and whitespace-only input all become ""; any other text is returned unchanged.
	 */
	public String getStringValue(String str) {
		str = StringUtils.isBlank(str) ? "" : str;
		return str;
	}

	/**
	 * Blank input gives 0. Other text goes to Integer.parseInt, so " 5" or "12a" throws
	 * NumberFormatException.
	 */
	public int getIntValue(String str) {
		str = StringUtils.isBlank(str) ? "0" : str;
		return Integer.parseInt(str);
	}
	
	
	/**
	 * form must be an UploadFileArrayForm, or the cast throws. The returned list holds the saved
	 * paths plus "" placeholders, and it is empty when the FileManagerPath setting can't be read.
	 */
	public static List uploadFile(String tid,ActionForm form){ 

            List list = new ArrayList();
    		UploadFileArrayForm uploadForm = (UploadFileArrayForm)form;
    		FormFile[] fileTemp = uploadForm.getFileTemp();
    		    String filePath = "";
		try {
			 filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
			return list;
		} 
    	    try {
    	    	List list2 = new ArrayList();
    	    	// Null slots are dropped here, so they leave no placeholder in the result.
    	    	for(int i=0;i<fileTemp.length;i++){
    	    		if(fileTemp[i]!=null){
    	    			list2.add(fileTemp[i]);
    	    		}
    	    	}

    	    	if(fileTemp!=null){
    	    		// All files from one call share one folder: a fixed prefix, then tid, then the
    	    		// current epoch milliseconds.
    	    		String str="文档管理/"+tid+"/"+new java.util.Date().getTime();
    	    		for(int i=0;i<list2.size();i++){
    	    			FormFile txtFile = (FormFile)list2.get(i);
    	    			// An entry with no name still adds "", so its position in the list is
    	    			// kept.
    	    			if(txtFile==null||txtFile.getFileName()==null||txtFile.getFileName().equals("")){
    	    				list.add("");
    	    				continue;
    	    			}
    	    			// Backslashes become slashes, so "C:\docs\a.txt" yields "a.txt" after the
    	    			// last "/".
    	    			String txtFileName = txtFile.getFileName().replaceAll("\\\\", "/");
    	    			String fileName="";
    	    			fileName=txtFileName.substring(txtFileName.lastIndexOf("/")+1,txtFileName.length());
    	    			
    	    			// A name ending in a slash gives an empty base name; it is skipped and
    	    			// adds nothing to the list.
    	    			if(fileName==null||fileName.equals("")){
    	    				continue;
    	    			}
                           try {
                        	   if(fileTemp!=null){
                        		   File f1 = new File(filePath+"/"+str);
                        		   if(!f1.exists()){
                        			   f1.mkdirs();
                        		   }
                        		   File f2 = new File(filePath+"/"+str+"/"+fileName);
                        		   // try-with-resources closes both streams even if the copy
                        		   // fails. Bytes are copied one at a time, and two files with the
                        		   // same name in one call overwrite each other.
                        		   try (FileOutputStream out = new FileOutputStream(f2);
                        				   InputStream in = txtFile.getInputStream()) {
                        			   int len = 0;
                        			   while ((len = in.read( )) != -1) {
                        				   out.write(len);
                        			   }
                        		   }
                        		   // The path is recorded only after a full copy. If the copy
                        		   // throws, the catch below prints the error and the file adds no
                        		   // entry.
                        		   list.add(filePath+ "/"+str+"/"+fileName);
                        	   }
                           } catch (Exception e) {
                        	   e.printStackTrace();
                           }
    	    		}
    	    	}
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }
    	    return list;
	}
}
