/*
 * Handles export and import of vocation data as two Struts dispatch methods that share one
 * process-wide busy flag in GlobalVariable. Each request takes the flag under a lock on
 * GlobalVariable.class, records the caller's user id, and hands its parameters to vocationService
 * through ServiceUtils. The flag is cleared in a finally block, and only by the request that set
 * it. Export answers with a JSON object; import saves the uploaded file, runs the service, deletes
 * the file and answers with a script that alerts the result and closes the window.
 */
package com.galnevia.web.action.system.vocation;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class DataExpNImpAction extends DispatchAction{

 	/**
 	 * The JSON text is written straight to the response and null is returned, so Struts forwards
 	 * nowhere; only a failure while writing forwards to "error".
 	 */
 	public ActionForward exportDatas(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject jsonObj = new JSONObject();
		PrintWriter out = response.getWriter();
		// Marks whether this request took the busy flag, so a request rejected as busy does not
		// clear the flag held by another.
		boolean isSetValue = false;
    	try{
    		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
    		
    		//判断是否有其它线程正在修改行业组件信息
    		synchronized(GlobalVariable.class){
    		if(GlobalVariable.vocationComponentInstalling)
    			throw new RuntimeException("其它线程正在修改行业组件配置！请稍后再试");
    		else{
    			GlobalVariable.vocationComponentInstalling = true;
    			GlobalVariable.vocationComponentUserid = user.getUserID();
    			isSetValue = true;
    		}
    		}
    		
			// Missing parameters fall back to id 0, isUpt false and fromVer "".
			int vocationId = RequestUtils.getIntParameter(request, "id",0);
			Boolean isUpt = RequestUtils.getBooleanParameter(request, "isUpt",false);
			String fromVer = RequestUtils.getStringParameter(request, "fromVer","");
			
			HashMap<String, Object> tempMap=new HashMap<String, Object>();
			tempMap.put("vocationId", vocationId);
			tempMap.put("isUpt", isUpt);
			tempMap.put("fromVer", fromVer);
			
  			HashMap responseMap = ServiceUtils.processService(tempMap, "exportDatas","vocationService", user).getData();
   			
			jsonObj.element("success", true);
			jsonObj.element("msg","导出成功！");
			jsonObj.element("filePath", (String)responseMap.get("filePath"));
			jsonObj.element("fileName", (String)responseMap.get("fileName"));
			jsonObj.element("fileLogPath", (String)responseMap.get("fileLogPath"));
			jsonObj.element("fileLogName", (String)responseMap.get("fileLogName"));
    	}catch(Exception ex){
    		ex.printStackTrace();
		    jsonObj.element("success", false);
		    jsonObj.element("msg",ex.getMessage()); 
    	}finally{
    		if(isSetValue){
    			synchronized(GlobalVariable.class){
    			GlobalVariable.vocationComponentInstalling = false;
    			GlobalVariable.vocationComponentUserid = "";
    			}
    		}
    	}
    	
		// Writing happens after the finally block, so the flag is already released before the
		// client gets its answer.
		try {
			out.print(jsonObj.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", "页面写入异常！");
			return mapping.findForward("error");
		}
		
		return null;
	}
	
	
	/**
	 * Answers with an HTML script instead of JSON, and top.close() closes the top-level window
	 * after the alert.
	 */
	public ActionForward importDatas(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter out = response.getWriter();

		StringBuffer jsStr = new StringBuffer();
		boolean isSetValue = false;
		try {
    		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
    		
    		//判断是否有其它线程正在修改行业组件信息
    		synchronized(GlobalVariable.class){
    		if(GlobalVariable.vocationComponentInstalling)
    			throw new RuntimeException("其它线程正在修改行业组件配置！请稍后再试");
    		else{
    			GlobalVariable.vocationComponentInstalling = true;
    			GlobalVariable.vocationComponentUserid = user.getUserID();
    			isSetValue = true;
    		}
    		}
    		
			int vocationId = RequestUtils.getIntParameter(request, "id",0);
			Boolean isUpt = RequestUtils.getBooleanParameter(request, "isUpt",false);
			String fromVer = RequestUtils.getStringParameter(request, "fromVer","");
			
			CommonUtils.FileUtils.UtilFile tempFileInfo = CommonUtils.FileUtils.upLoadFile((UploadFileForm)form, "vocation/importdata/", true);
			
			HashMap<String, Object> tempMap=new HashMap<String, Object>();
			tempMap.put("vocationId", vocationId);
			tempMap.put("isUpt", isUpt);
			tempMap.put("fromVer", fromVer);
			tempMap.put("tempFileInfo", tempFileInfo);
			
			ServiceUtils.processService(tempMap, "importDatas","vocationService", user);
			
            // Reached only when processService returns normally.
            File file = new File(tempFileInfo.filePath);
            file.delete();
			
			jsStr.append("<script>alert(\"导入成功！\");top.close();</script>");
		} catch (Exception ex) {
			ex.printStackTrace();
			// 转义后再放入脚本字符串
			String msg = String.valueOf(ex.getMessage()).replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");
			jsStr.append("<script>alert(\"失败！" + msg + "\");top.close();</script>");
		}finally{
    		if(isSetValue){
    			synchronized(GlobalVariable.class){
    			GlobalVariable.vocationComponentInstalling = false;
    			GlobalVariable.vocationComponentUserid = "";
    			}
    		}
    	}
    	
    	

		try {
			out.print(jsStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "页面写入异常！");
			return mapping.findForward("error");
		}
		
		return null;
	}

}
