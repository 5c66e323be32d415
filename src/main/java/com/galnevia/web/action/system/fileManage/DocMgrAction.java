/*
 * Serves the document-management screens as a Struts dispatch action, in which the mapping's
 * request parameter picks which public method runs. Every handler takes the UserInfo stored in the
 * session under "userInfo". It then sends a parameter map, a command name and a service name
 * through ServiceUtils.processService. toolBar, treePage and fileListToolBar forward to a named
 * view on success. The other handlers print a JSON-style object with successProperty (plus
 * totalProperty and root for grids) and return null, so no forward follows. treeDate and fileList
 * add search filters through parseCondition when viewType is "searchFile", and fileList turns the
 * returned files into rows with list2Json.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.DecorderRequest;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class DocMgrAction extends DispatchAction {
	/** 构造函数*/
	public DocMgrAction() {
	}
	/** 工具栏构造*/
	public ActionForward toolBar(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {
		// Only whether the docTrewViewAccess command throws matters here. On success the toolBar
		// view is shown; on failure the exception message is printed as plain text and null is
		// returned, so no view follows.
		try {
			CommandResponse res = ServiceUtils.processService(
					new HashMap(),
					"docTrewViewAccess",
					"docMgrService",
					(UserInfo) request.getSession()
							.getAttribute("userInfo")); 
		} catch (Exception e) {
			e.printStackTrace();			
			response.getWriter().print(e.getMessage());
			return null;
		}		
		return mapping.findForward("toolBar");
	}
	
	/** 树管理的管理页面*/
	public ActionForward treePage(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {		
		try {
			CommandResponse res = ServiceUtils.processService(
					new HashMap(),
					"docView",
					"docMgrService",
					(UserInfo) request.getSession()
							.getAttribute("userInfo"));
			// The docView command's "userFilters" list is handed to the treePage view as a request
			// attribute; a value that is not a List fails the cast and takes the error path.
			request.setAttribute("userFilters", (List) res.getData().get("userFilters"));		
		} catch (Exception e) {
			e.printStackTrace();			
			response.getWriter().print(e.getMessage());
			return null;
		}		
		return mapping.findForward("treePage");
	}

	/** 
	 * 树数据填充
	 * @param mapping  
	 * @param form  
	 * @param request  
	 * @param response  
	 * @return ActionForward  
	 * @exception Exception  
	 * */
	public ActionForward treeDate(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {
		PrintWriter out = response.getWriter();
		try {			
			// Parameters are read through the DecorderRequest wrapper, with its charset set to
			// UTF-8, instead of from the raw request.
			DecorderRequest data = new DecorderRequest(request);
			data.setCharSet("UTF-8");
			HttpServletRequest newRequest = data;			
			UserInfo userinfo = (UserInfo) newRequest.getSession().getAttribute("userInfo");
			String viewType = RequestUtils.getStringParameter(newRequest, "viewType", "");			
			// searchByFilterid falls back to 0 when the request does not carry it, and it is
			// always sent to the service.
			int filterid = RequestUtils.getIntParameter(newRequest, "searchByFilterid", 0);			
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			// The document folder root sits under the configured base, e.g. base "/data/fm" gives
			// "/data/fm/文档管理"; both paths go into the command map.
			String filePath=path+"/"+"文档管理";
			HashMap map = new HashMap();
			// Search filters are added only in "searchFile" mode; their keys do not overlap the
			// viewType, searchByFilterid, systemPath and filePath entries put afterwards.
			if(viewType!=null&&viewType.equals("searchFile")){				
				parseCondition(map,newRequest,userinfo);
			}
			map.put("viewType",viewType);
			map.put("searchByFilterid",filterid);
			map.put("systemPath",path);
			map.put("filePath",filePath);
			CommandResponse res = ServiceUtils.processService(map,"docViewTreeDate","docMgrService",userinfo);
			// Both result values are inserted as text, so jsonData must already be a serialized
			// array; e.g. dataCount 3 and jsonData "[{...}]" produce {totalProperty:3,
			// successProperty:true, root:[{...}]}.
			String jsonData = res.getData().get("jsonData").toString();			
			String dataCount = res.getData().get("dataCount").toString();
			StringBuffer rets = new StringBuffer();
			rets.append("{totalProperty:" + dataCount	+ ", successProperty:true" );
			rets.append(", root:" + jsonData);
			rets.append("}");			
			out.print(rets);			
		} catch (Exception e) {
			// On failure successProperty still reads true, totalProperty is 0, and the error
			// travels as a single root row whose _errMessage holds the exception message.
			out.print("{totalProperty:0, successProperty:true, root:[{_errMessage:'"+e.getMessage()+"'}]}");
			e.printStackTrace();
		}		
		// Returning null tells Struts the response is complete, so no forward is looked up.
		return null;
	}
	
	/** 
	 * 删除文档目录
	 * @param  mapping  
	 * @param  form  
	 * @param  request  
	 * @param  response  
	 * @return ActionForward  
	 * @exception Exception
	 * */
	public ActionForward deleteFolder(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {
		PrintWriter out = response.getWriter();
		try {
			UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
			// Unlike treeDate and addFolder, these parameters come straight from the request
			// without the UTF-8 wrapper.
			String folderPath = request.getParameter("folderPath");
			String foldeID = request.getParameter("foldeID");
			HashMap map = new HashMap();
			map.put("folderPath",folderPath);
			map.put("foldeID",foldeID);
			// systemPath is sent empty, and the user's ID is added so the fileManageService
			// "deletefolder" command knows the acting user.
			map.put("systemPath","");	
			map.put("userID",userinfo.getUserID());	
			CommandResponse res = ServiceUtils.processService(map,"deletefolder","fileManageService",userinfo);
			// This success message is printed whenever processService returns without an
			// exception.
			out.print("{successProperty:true, message:'成功删除!'}");
		} catch (Exception e) {
			// Failure reports successProperty false with the exception message as the text.
			out.print("{successProperty:false, message:'"+e.getMessage()+"'}");
			e.printStackTrace();
		}		
		return null;
	}
	
	/** 
	 * 添加文档目录
	 * @param mapping  
	 * @param form  
	 * @param request  
	 * @param response  
	 * @return ActionForward  
	 * @exception Exception  
	 * */
	public ActionForward addFolder(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {
		PrintWriter out = response.getWriter();
		try {
            DecorderRequest data = new DecorderRequest(request);
            data.setCharSet("UTF-8");
            HttpServletRequest newRequest = data;			
			UserInfo userinfo = (UserInfo) newRequest.getSession().getAttribute("userInfo");
			// The parameter names foldename and foldeID must match what the client sends; the map
			// keys repeat them unchanged.
			String folderPath = newRequest.getParameter("folderPath");
			String foldername = newRequest.getParameter("foldename");
			String foldeID = newRequest.getParameter("foldeID");
			HashMap map = new HashMap();
			map.put("foldename", foldername);
			map.put("folderPath", folderPath);
			map.put("systemPath","");
			map.put("foldeID", foldeID);
			map.put("userID", userinfo.getUserID());
			// Runs insertFolder on fileManageService, the same service deleteFolder uses, rather
			// than docMgrService.
			CommandResponse res = ServiceUtils.processService(map,"insertFolder","fileManageService",userinfo);
			out.print("{successProperty:true, message:'添加成功!'}");
		} catch (Exception e) {
			// JSONUtils.quote wraps and escapes the message, and String.valueOf turns a null
			// message into the text "null", giving message:"null".
			out.print("{successProperty:false, message:"+JSONUtils.quote(String.valueOf(e.getMessage()))+"}");
			e.printStackTrace();
		}		
		return null;
	}
	
	/** 
	 * 文档列表的工具栏页面
	 * @param mapping  
	 * @param form  
	 * @param request  
	 * @param response  
	 * @return ActionForward  
	 * @exception Exception  
	 * */
	public ActionForward fileListToolBar(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.lang.Exception {
		PrintWriter out = response.getWriter();
		try {
			UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
			String userID = userinfo.getUserID();			
			String viewType = request.getParameter("viewType");
			String folderPath = request.getParameter("folderPath");
			// folderID is 0 when the parameter is absent.
			Integer folderID = RequestUtils.getIntParameter(request, "folderID", new Integer(0));			
			String type=request.getParameter("type");		
			HashMap map = new HashMap();
			map.put("folderID",folderID);			
			// fileListToolbar returns displayFlag and fileconfig as Integer values. These,
			// together with the echoed folderPath, folderID, viewType and type, become request
			// attributes for the fileListToolBar view.
			Map dataMap = ServiceUtils.processService(map,"fileListToolbar","docMgrService",userinfo).getData();			
			Integer displayFlag = (Integer)dataMap.get("displayFlag");
			Integer fileconfig = (Integer)dataMap.get("fileconfig");
			request.setAttribute("displayFlag",displayFlag);
			request.setAttribute("fileconfig",fileconfig);
			request.setAttribute("folderPath",folderPath);
			request.setAttribute("folderID",folderID);
			request.setAttribute("viewType",viewType);
			request.setAttribute("type",type);
		} catch (Exception e) {
			// Failure forwards to the "error" view with the message in errorMessage instead of
			// printing to the response.
			e.printStackTrace();			
			request.setAttribute("errorMessage",e.getMessage());
			return mapping.findForward("error");
		}	
		
		return mapping.findForward("fileListToolBar");
	}
	
	/**
	 * Runs the same fileListToolbar command as fileListToolBar but prints the two values instead
	 * of forwarding to a view.
	 */
	public ActionForward changeFileList(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response){
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
			
			Integer folderID = RequestUtils.getIntParameter(request, "folderID", new Integer(0));
			
			HashMap map = new HashMap();
			
			map.put("folderID",folderID);
			
			Map dataMap = ServiceUtils.processService(map,"fileListToolbar","docMgrService",userinfo).getData();					
			Integer displayFlag = (Integer)dataMap.get("displayFlag");
			Integer fileconfig = (Integer)dataMap.get("fileconfig");
			request.setAttribute("displayFlag",displayFlag);
			request.setAttribute("fileconfig",fileconfig);
			
			// Both values are wrapped in single quotes, so the client receives strings:
			// displayFlag 1 and fileconfig null print as displayFlag:'1', fileconfig:'null'.
			out.print("{successProperty:true, data:{displayFlag:'"+displayFlag+"', fileconfig:'"+fileconfig+"'}}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{successProperty:false, msg:'"+e.getMessage()+"'}");
		}
		return null;
	}

	public ActionForward fileList(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response){
		DecorderRequest data = new DecorderRequest(request);
		data.setCharSet("UTF-8");
		HttpServletRequest newRequest = data;		
		UserInfo userinfo = (UserInfo) newRequest.getSession().getAttribute("userInfo");
		PrintWriter out = null;
		String viewType = data.getParameter("viewType");
		String folderPath = data.getParameter("folderPath");
		String foldeID = data.getParameter("folderID");
		
		
		StringBuffer ret = new StringBuffer();
		try {
			out = response.getWriter();
			// A "viewType" request attribute, when present, overrides the parameter read above.
			if(newRequest.getAttribute("viewType")!=null){				
				viewType = (String)newRequest.getAttribute("viewType");				
			}		
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			HashMap map = new HashMap();
			if ("searchFile".equals(viewType)) {
				parseCondition(map, newRequest, userinfo);
			}
			map.put("viewType",viewType);
			map.put("folderPath",folderPath);
			// The base directory goes in under the key "systempath", while treeDate uses
			// "systemPath".
			map.put("systempath",path);			
			// The listFiles result must hold a List of FIleInfoVO under "filesList". Its size
			// becomes totalProperty, e.g. 5 files give totalProperty:5 with 5 rows in root.
			List filesList = (List) ServiceUtils.processService(map, "listFiles", "docMgrService", userinfo).getData().get("filesList");
			ret.append("{totalProperty:" + filesList.size() + ", successProperty:true");
			ret.append(", root:" + list2Json(filesList).toString());
			ret.append("}");
			out.print(ret);
		} catch (Exception e) {
			e.printStackTrace();
			// Same error shape as treeDate: successProperty true, totalProperty 0 and one row
			// carrying _errMessage.
			out.print("{successProperty:true, totalProperty:0, root:[{_errMessage:'"+e.getMessage()+"'}]}");
		}
		return null;
	}
	
	/**
	 * Turns each FIleInfoVO into one JSON row in list order, copying its fields and adding display
	 * names and per-row permission flags.
	 */
	private JSONArray list2Json(List list){
		JSONArray jsArray = new JSONArray();
		ParameterManager parameterManager = ParameterManager.getInstance();
		
		for(int i=0; i<list.size(); i++){
			JSONObject js = new JSONObject();
			FIleInfoVO vo = (FIleInfoVO) list.get(i);			
			js.element("fileInfoId", vo.getFileinfoid());
			js.element("fileName", vo.getOriginalFileName());
			js.element("fileSize", vo.getFilesize());
			js.element("path", vo.getAllpath());
			js.element("fileWorkType", vo.getFileworktype());
			js.element("categoryId", vo.getCategoryID());
			String fileTypeName = "";
			// The dictionary and its lists are fetched again for every row.
			DictionaryPara dicPara = ((DictionaryPara)parameterManager.getPara("DictionaryPara"));
			List tempLst = dicPara.getValue("CFG_FILE_FileTypeID");
			// The type name is found by comparing the category ID with each CFG_FILE_FileTypeID
			// entry's value parsed as an int. The last match wins, and no match leaves "". E.g.
			// category 2 and an entry with value "2" give that entry's name.
			for(int j=0; j<tempLst.size(); j++){
				ParaInfo info = (ParaInfo) tempLst.get(j);
				if(vo.getCategoryID()==Integer.parseInt(info.value))
					fileTypeName = info.name;
			}
			js.element("fileTypeName",  fileTypeName);
			js.element("statusId", vo.getStatusID());
			String statusName = "";
			// The status name is resolved the same way from CFG_FILE_STATUS, again with the last
			// match winning.
			tempLst = dicPara.getValue("CFG_FILE_STATUS");
			for(int j=0; j<tempLst.size(); j++){
				ParaInfo info = (ParaInfo) tempLst.get(j);
				if(vo.getStatusID()==Integer.parseInt(info.value))
					statusName = info.name;
			}
			js.element("statusName", statusName);
			js.element("upLoadTime", vo.getUploadTime());
			js.element("upLoadUserName", vo.getUploadUserName());
			js.element("infoObjectName", vo.getInfoobjectName());
			js.element("clibStatus", vo.clibstatus);	
			// The checkout column shows "√" only when the checkout flag is exactly 1, otherwise
			// "x".
			String checkOutFlag="x";
			if(vo.getCheckoutflag()==1){
				checkOutFlag="√";
			}
			js.element("checkOutFlag", checkOutFlag);		
			// Each can* flag comes from the row's statvo and is copied as returned.
			js.element("canDownLoad", vo.statvo.canDownload());
			js.element("canDel", vo.statvo.canDel());
			js.element("canUpdate", vo.statvo.canUpdate());
			js.element("canAddSCM", vo.statvo.canAddSCM());
			js.element("canCheckOut", vo.statvo.canCheckOut());
			js.element("canCancelCheckout", vo.statvo.canCancelCheckout());
			js.element("canCheckIn", vo.statvo.canCheckIn());
			js.element("canRead", vo.statvo.canRead());
			
			jsArray.add(js);
			
		}
		return jsArray;
	}
	
	/**
	 * Copies the search form into the command map; absent parameters are stored as null values,
	 * which HashMap allows.
	 */
	private void parseCondition(HashMap map, ServletRequest request, UserInfo userinfo) throws Exception {		
		map.put("fileName", request.getParameter("fileName"));
		// Multi-valued fields (relateObj, fileTypeID, fileStatus) come from getParameterValues and
		// are passed to concatSequence with a comma separator.
		map.put("relateObj", CommonUtils.StringUtil.concatSequence(request.getParameterValues("relateObj"), ","));
		map.put("objName", request.getParameter("objName"));
		map.put("fileTypeID",CommonUtils.StringUtil.concatSequence(request.getParameterValues("fileTypeID"), ","));
		map.put("fileStatus", CommonUtils.StringUtil.concatSequence(request.getParameterValues("fileStatus"), ","));
		map.put("fileSize", request.getParameter("fileSize"));
		map.put("fileSizeValue", request.getParameter("fileSizeValue"));
		map.put("modifyDateType", request.getParameter("modifyDateType"));
		map.put("startModifyDate", request.getParameter("startModifyDate"));
		map.put("endModifyDate", request.getParameter("endModifyDate"));
		map.put("modifyPerson", request.getParameter("modifyPerson"));

		// modifyPerson "1" puts the logged-in user's ID in modifyPersonValue. Any other value,
		// including an absent one, uses the submitted modifyPersonValue.
		if ("1".equals(request.getParameter("modifyPerson"))) {
			map.put("modifyPersonValue", userinfo.getUserID());
		} else {
			map.put("modifyPersonValue", request.getParameter("modifyPersonValue"));
		}	
	}	
}
