/*
 * Struts dispatch actions for a folder tree. Each method reads request parameters and the
 * session's userInfo, packs them into a HashMap and passes them to ServiceUtils.processService
 * under an operation name on folderService. The reply is written straight to the response writer
 * as text. Every method returns null, so Struts forwards nowhere. Parsing or service failures are
 * caught and turned into an AjaxRespVO with success false and the exception message, while a
 * failure to print is only logged. The methods share no state beyond the logger.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.document.vo.DocFolder;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.document.beans.FolderJsonUtils;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class FolderAction extends DispatchAction{
	
	/**
	 * One logger per action instance, named after the class. It is used only when writing the
	 * reply fails; service errors go to standard error through printStackTrace instead.
	 */
	ILogger log = LoggerManager.getInstance().create(FolderAction.class.getName());
	
	public ActionForward getAccessLevel(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			//判断访问权限
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			// containerType and containerId together select which tree the access level is asked
			// for, and both reach the service unchanged.
			int containerType = RequestUtils.getIntParameter(request, "containerType");
			int containerId = RequestUtils.getIntParameter(request, "containerId");
			
			HashMap dataMap =new HashMap();
			dataMap.put("containerType", containerType);
			dataMap.put("containerId", containerId);

			// The service's data map must hold an Integer under accessLevel. If that entry is
			// absent, unboxing throws and the catch below sends a failure reply instead.
			int accessLevel = (Integer)ServiceUtils.processService(dataMap, "getAccessLevel", "folderService", userInfo)
					.getData().get("accessLevel");
			// The data is built by concatenation, so a level of 3 yields the text {accessLevel:3}
			// with an unquoted key.
			reJson = new AjaxRespVO(true, "{accessLevel:"+accessLevel+"}", "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		// Printing sits in its own try so that a failure to write, including out still being null
		// when getWriter threw, is logged rather than propagated to Struts.
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method getAccessLevel! "+e.getMessage());
		}
		return null;
	}
	/**
	 * 生成树
	 */
	public ActionForward getTree(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			int containerType = RequestUtils.getIntParameter(request, "containerType");
			int containerId = RequestUtils.getIntParameter(request, "containerId");
			
			HashMap dataMap =new HashMap();
			dataMap.put("containerType", containerType);
			dataMap.put("containerId", containerId);

			// The tree is looked up by the same container pair as getAccessLevel and comes back as
			// a single root DocFolder under the key root.
			DocFolder folder = (DocFolder)ServiceUtils.processService(dataMap, "getTree", "folderService", userInfo)
					.getData().get("root");
			
			FolderJsonUtils fu = new FolderJsonUtils();
			// On success the body is a bare JSON array holding the root node, such as [{...}],
			// rather than an AjaxRespVO. Only the failure path uses the wrapper, so clients must
			// handle both shapes.
			reJson="["+fu.folderToJson(folder).toString()+"]";
			
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method getTree! "+e.getMessage());
		}
		return null;
	}
	
	/**
	 * 增加文件夹项目
	 * 
	 */
	public ActionForward add(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			int containType  = RequestUtils.getIntParameter(request, "containerType");
			int containId = RequestUtils.getIntParameter(request, "containerId");
			int parentId = RequestUtils.getIntParameter(request, "parentId");
			String name =RequestUtils.getStringParameter(request, "name");
			
			// A missing name is rejected before decoding. The thrown message then becomes the
			// error text of the failure reply.
			if(name == null) {
				throw new RuntimeException("文件夹名称不能为空");
			}
			// The client sends the name URL-encoded as UTF-8, so for example a+b%20c decodes to a
			// b c.
			name = URLDecoder.decode(name,"UTF-8");
			
			// containType, containId and parentId place the new folder inside a container and
			// under a parent folder. The service receives the whole DocFolder under the key
			// folder.
			DocFolder folder = new DocFolder();
			folder.setContainType(containType);
			folder.setContainId(containId);
			folder.setParentId(parentId);
			folder.setName(name);
			
			HashMap dataMap =new HashMap();
			dataMap.put("folder", folder);

			ServiceUtils.processService(dataMap, "add", "folderService", userInfo);

			// The same instance handed to the service is serialized afterwards, so any field the
			// service sets on it appears in the returned JSON.
			String json = new FolderJsonUtils().folderToJson(folder).toString();
			
			reJson = new AjaxRespVO(true, json, "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method add! "+e.getMessage());
		}
		return null;
	}
	/**
	 * 移动文件夹
	 * 
	 */
	public ActionForward move(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			int folderId  = RequestUtils.getIntParameter(request, "folderId");
			int parentId = RequestUtils.getIntParameter(request, "parentId");
			int targetId = RequestUtils.getIntParameter(request, "targetId");
			// targetParentId is the only optional parameter here and falls back to 0 when absent.
			// The other ids are read without a default.
			int targetParentId = RequestUtils.getIntParameter(request, "targetParentId",0);
			// point is passed through as text, and its meaning is left to the service.
			String point= RequestUtils.getStringParameter(request, "point");
			
			HashMap dataMap =new HashMap();
			dataMap.put("folderId", folderId);
			dataMap.put("parentId", parentId);
			dataMap.put("targetId", targetId);
			dataMap.put("targetParentId", targetParentId);
			dataMap.put("point", point);

			ServiceUtils.processService(dataMap, "move", "folderService", userInfo);
			// Move, rename and delete report success with null data, so only the success flag
			// tells the client the operation went through.
			reJson = new AjaxRespVO(true, null, "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method move! "+e.getMessage());
		}
		return null;
	}
	
	/**
	 * 重命名文件夹
	 */
	public ActionForward rename(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			int id  = RequestUtils.getIntParameter(request, "id");
			String name =RequestUtils.getStringParameter(request, "name");
			// The new name is URL-decoded as UTF-8 in the same way as in add before it reaches the
			// service.
			name = URLDecoder.decode(name,"UTF-8");
			
			HashMap dataMap =new HashMap();
			dataMap.put("id", id);
			dataMap.put("name", name);

			ServiceUtils.processService(dataMap, "rename", "folderService", userInfo);

			reJson = new AjaxRespVO(true, null, "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method rename! "+e.getMessage());
		}
		return null;
	}
	
	/**
	 * 删除文件夹
	 * 
	 */
	public ActionForward delete(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		String reJson = null;
		
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			int id  = RequestUtils.getIntParameter(request, "id");
			
			HashMap dataMap =new HashMap();
			dataMap.put("id", id);

			// Only the folder id is sent; what happens to its subfolders or contents is decided by
			// the service.
			ServiceUtils.processService(dataMap, "delete", "folderService", userInfo);

			reJson = new AjaxRespVO(true, null, "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			reJson = new AjaxRespVO(false, null, e.getMessage()).toString();
		}
		try {
			out.print(reJson);
		} catch (Exception e) {
			log.error("Exception in method delete! "+e.getMessage());
		}
		return null;
	}
	
	
}
