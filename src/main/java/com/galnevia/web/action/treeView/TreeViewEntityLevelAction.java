/*
 * Struts dispatch action behind the tree-view entity-level pages. Each handler copies request
 * parameters into a HashMap and passes it to TranUtil.doProcess with an operation name, the
 * "treeViewEntityLevelService" service and the session's "userInfo". It then checks the
 * CommandResponse with isError, which forwards to "error" on failure. Page handlers put results on
 * the request and forward to a named view. Data and write handlers build a JavaScript-object
 * string, escaping values with jsonEscape, and write it straight to the response. No state is held
 * in fields, so each request stands alone.
 */
package com.galnevia.web.action.treeView;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.vo.LowerLevelEntityVO;
import com.galnevia.process.treeView.vo.ParaVO;
import com.galnevia.process.treeView.vo.TreeViewEntityLevelVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * DispatchAction picks which public handler below runs from the request parameter named in the
 * Struts mapping; each handler must keep the (mapping, form, request, response) signature to be
 * found.
 */
public class TreeViewEntityLevelAction extends DispatchAction {



	public TreeViewEntityLevelAction() {

	}
	
	

	/**
	 * 方法描述：查询树形视图实体层次树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getTreeViewEntityLevelList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		
		String treeViewID = request.getParameter("treeViewID");
		// A missing treeViewID becomes an empty string, so the service always receives a non-null
		// key.
		if(treeViewID==null)treeViewID="";
		HashMap param=new HashMap();
		param.put("treeViewID", treeViewID);
		
		String jstr="";
		// The writer is obtained before the service call, so the output is only printed after the
		// whole tree has been converted.
		PrintWriter out =response.getWriter();
		CommandResponse cmdResp =null;
		try {
			cmdResp = tu.doProcess(param, "getTreeViewEntityLevelList", "treeViewEntityLevelService",userinfo);
			if(isError(cmdResp,request)) {
				return mapping.findForward("error");
			}
			TreeViewEntityLevelVO vo = (TreeViewEntityLevelVO)cmdResp.getData().get("root");
			// The single root node is wrapped in brackets because the tree client expects an array
			// of top-level nodes; a null root gives the text "[null]".
			jstr ="[" + this.folderToJson(vo).toString()+"]";
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		try{
			out.print(jstr);
		}
		catch(Exception e){
			// A print failure is only logged; the method still returns normally, since the service
			// work is already done.
			log.error("Exception in method getTreeViewEntityLevelList! "+ e.getMessage());
		}
			
		return mapping.findForward("");
	}
	
	 /**
	  * Builds the JSON tree depth-first: each node copies its fields, is always marked expanded,
	  * and recurses into getChildren in list order. Example: a root with two childless children
	  * becomes {..., children:[{...,leaf:true},{...,leaf:true}]}.
	  */
	 public JSONObject folderToJson(TreeViewEntityLevelVO vo) {
	        // For a null node, json-lib's null-object constructor yields an object that prints as
	        // null, and it is returned before any field is read.
	        JSONObject json = new JSONObject(vo == null ? true : false);
	        if(vo == null) return json;
	        json.element("id", vo.getId());
	        json.element("entityId", vo.getEntityID());
	        json.element("entityName", vo.getEntityName());
	        json.element("parentId", vo.getParentID());
	        json.element("sequencekey", vo.getSequenceKey());
	        json.element("oneselfLevel", vo.getOneselfLevel());
	        json.element("oneselfLevelbs", vo.getOneselfLevelbs());
	        json.element("sxlevelbs", vo.getSxlevelbs());
	        json.element("expanded", true);
	        List list = vo.getChildren();
	        JSONArray jsonarra = new JSONArray();
	        // getChildren must not return null here; an empty list is the way a node says it has
	        // no children.
	        int listsize = list.size();
	        for (int j = 0; j<  listsize; j++) {
	        	JSONObject obj = folderToJson((TreeViewEntityLevelVO)list.get(j));
	            jsonarra.add(obj);
	        }
	        // A node gets either "children" or "leaf":true, never both, so the tree client can
	        // tell expandable nodes from end nodes.
	        if(jsonarra.size() > 0)
	            json.element("children", jsonarra);
	        else
	            json.element("leaf", true);
	        return json;
	    }
	 
	 /**
	  * 方法描述：查询树形视图显示级数
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws IOException
	  */	
	 public ActionForward selectTreeViewLevelShu(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		// Unlike getTreeViewEntityLevelList, a missing treeViewID is passed on as null.
		String treeViewID = request.getParameter("treeViewID");
		HashMap param=new HashMap();
		param.put("treeViewID", treeViewID);
		
		CommandResponse cmdResp =null;
		try {
			cmdResp = tu.doProcess(param, "selectTreeViewLevelShu", "treeViewEntityLevelService",userinfo);
			if(isError(cmdResp,request)) {
				return mapping.findForward("error");
			}
			
			// The service returns the display level as a String under "showlevel"; it is exposed
			// to the "treeViewEntityLevel" view under the same name.
			String showlevel = (String)cmdResp.getData().get("showlevel");
			request.setAttribute("showlevel", showlevel);
			
			
			return mapping.findForward("treeViewEntityLevel");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}		
	}

	/**
	 * 方法描述：修改树形视图显示级数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward updateTreeViewLevelShu(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			String treeViewID = request.getParameter("treeViewID");
			String showlevel = request.getParameter("showlevel");
			
			HashMap param=new HashMap();
			param.put("treeViewID", treeViewID);
			// The parameter arrives as "showlevel" but the service reads the key "showLevel" with
			// a capital L.
			param.put("showLevel", showlevel);
			
			StringBuffer buff = new StringBuffer();
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "updateTreeViewLevelShu", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				String returnVal = (String)cmdResp.getData().get("returnVal");
				// returnVal is inserted unquoted, so it must already be a literal such as true or
				// false; "true" gives {success:true}. Keys are unquoted, so the client must parse
				// this as JavaScript rather than strict JSON.
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				// Both catch blocks emit the same failure object; the message is escaped because
				// it sits inside single quotes.
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			try{
				// Write2Page also closes the writer, so this must be the last output of the
				// request.
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
	}
	 
	 
	 /**
	  * 方法描述：查询实体信息，进入增加层次信息页面
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws IOException
	  */
	 public ActionForward getParentid(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		 
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			String id = request.getParameter("id");
			String treeViewID = request.getParameter("treeViewID");
			// Only id is defaulted; treeViewID is not sent to the service and is simply echoed to
			// the "addLevelInfo" page.
			if(id==null) id="";
			
			HashMap param=new HashMap();
			param.put("id", id);
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "getParentid", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				// The service's "entity" object is passed through unchanged for the add-level page
				// to render.
				request.setAttribute("entity", cmdResp.getData().get("entity"));
				request.setAttribute("id", id);
				request.setAttribute("treeViewID", treeViewID);
				
				return mapping.findForward("addLevelInfo");
			} catch (Exception e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}		
	}
	 
	 
	 
	 /**
	  * 方法描述：查询下级实体列表
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws IOException
	  */
	 public ActionForward getXjEntityList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
	        String  entityId=request.getParameter("entityId");
	        String  id=request.getParameter("id");
			
			HashMap param=new HashMap();
			param.put("entityId", entityId);
			param.put("id", id);
			
			String jstr="";
			PrintWriter out =response.getWriter();
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "getXjEntityList", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
			// The service result must be a LinkedList; any other List type throws
			// ClassCastException, which is caught below and forwarded to "error".
			LinkedList list=(LinkedList)cmdResp.getData().get("list");
			StringBuffer buff = new StringBuffer();
			StringBuffer relBuff = new StringBuffer();
			buff.append("{success:true,root:[");
				// With no rows the output is {success:true,root:[]}, and null is returned because
				// the response is already written and no forward is wanted.
				if(list.size() == 0) {
					buff.append("]}");
					out.write(buff.toString());
		            out.close();
		         	return null;
				}
			StringBuffer tempBuff = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				LowerLevelEntityVO vo = (LowerLevelEntityVO) list.get(i);

			    // Each entity becomes an object whose values are double-quoted and escaped;
			    // lowerLevelList is itself a string holding an array, not a nested array.
			    buff.append("{\"entityID\":" + "\"" + jsonEscape(vo.getEntityID()) + "\",");
			    buff.append("\"entityName\":" + "\"" + jsonEscape(vo.getEntityName()) + "\",");
			    buff.append("\"lowerLevelEntityStr\":" + "\"" + jsonEscape(vo.getLowerLevelEntityStr()) + "\",");
			    buff.append("\"lowerLevelList\":" + "\"");
					int lowerlevelsize = vo.getLowerLevelList().size();
					for (int j = 0; j < lowerlevelsize; j++) {
						ParaVO paravo = vo.getLowerLevelList().get(j);
						// Each ParaVO entry is written with single quotes and a trailing comma;
						// the comma after the last entry is stripped below.
						relBuff.append("{" + "'relStr':" + "'" + jsonEscape(paravo.getRelStr()) + "'" + ",");
						relBuff.append("'text':" + "'" + jsonEscape(paravo.getText()) + "'" + ",");
						relBuff.append("'value':" + "'" + jsonEscape(paravo.getValue()) + "'"+"}" + ",");				   
					}
					// Removes the final comma. Two entries, "{a},{b},", become "[{a},{b}]"; with
					// none the result is "[]".
					String lowerLevelStr = relBuff.length() > 0 ? relBuff.substring(0, relBuff.length() - 1) : "";
					buff.append(jsonEscape("[" + lowerLevelStr + "]"));
					// relBuff is reused across entities and must be emptied here, or each entity's
					// list would include the previous entities' entries.
					relBuff.setLength(0);

			    // Closes the lowerLevelList string and the entity object, leaving a trailing comma
			    // for the next entity.
			    buff.append("\"},");
				}
				// buff always holds at least the opening "{success:true,root:[", so this check
				// always passes; it drops the last entity's trailing comma. One entity gives
				// "{success:true,root:[{...}" and then "]}".
				if(buff.length() > 0)
					tempBuff.append(buff.substring(0, buff.length()-1));
			    tempBuff.append("]}");	    
				out.write(tempBuff.toString());
				out.close();
			 // Returns null so Struts does not forward after the body has been written and closed.
			 return null;
			} catch (Exception e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}
		}
     
	 
	 
	 /**
	  * 方法描述：保存一条调整关系信息(增加层次信息)
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws IOException
	  */
	 public ActionForward saveTreeViewXj(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		    String  treeViewID=request.getParameter("treeViewID");
		    String  sjEntityID=request.getParameter("sjEntityID");
		    String  mainEntityID=request.getParameter("mainEntityID");
		    // Missing level and relation parameters default to "0", while treeViewID, sjEntityID
		    // and mainEntityID are passed on even if null.
		    String  oneselfLevel=request.getParameter("oneselfLevel")==null?"0":request.getParameter("oneselfLevel");
		    String  relationID=request.getParameter("relationID")==null?"0":request.getParameter("relationID");
		    String  fluctuaterelationid=request.getParameter("fluctuaterelationid")==null?"0":request.getParameter("fluctuaterelationid");
		    
			HashMap param=new HashMap();
			param.put("treeViewID", treeViewID);
			param.put("sjEntityID", sjEntityID);
			param.put("mainEntityID", mainEntityID);
			param.put("oneselfLevel", oneselfLevel);
			param.put("relationID", relationID);
			param.put("fluctuaterelationid", fluctuaterelationid);
			
			StringBuffer buff = new StringBuffer();
		     
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "saveTreeViewXj", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				String returnVal = (String)cmdResp.getData().get("returnVal");
				// Same response contract as updateTreeViewLevelShu: the service's returnVal
				// becomes the unquoted success value.
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			try{
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
	}
	 
	/**
	 * 方法描述：查询层次信息，进入修改层次信息页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward getLevelInfo(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			String id = request.getParameter("id");
			String treeViewID = request.getParameter("treeViewID");
			// id is defaulted to an empty string, while treeViewID goes both to the service and
			// back to the "editLevelInfo" page.
			if(id==null) id="";
			
			HashMap param=new HashMap();
			param.put("treeViewID", treeViewID);
			param.put("id", id);
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "getLevelInfo", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				// The service's LowerLevelEntityVO is exposed as "lvo" for the edit page to
				// prefill its fields.
				request.setAttribute("lvo", (LowerLevelEntityVO)cmdResp.getData().get("lvo"));
				request.setAttribute("treeViewID", treeViewID);
				
				return mapping.findForward("editLevelInfo");
			} catch (Exception e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}		
	 }
	
	 
	/**
	 * 方法描述：修改层次信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward updateTreeViewLevel(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			String id = request.getParameter("id");
			// Same "0" defaults as saveTreeViewXj, but the record is identified by id alone, with
			// no tree-view or entity keys.
			String oneselfLevel = request.getParameter("oneselfLevel")==null?"0":request.getParameter("oneselfLevel");
			String relationID = request.getParameter("relationID")==null?"0":request.getParameter("relationID");
			String fluctuaterelationid = request.getParameter("fluctuaterelationid")==null?"0":request.getParameter("fluctuaterelationid");
			
			HashMap param=new HashMap();
			param.put("id", id);
			param.put("oneselfLevel", oneselfLevel);
			param.put("relationID", relationID);
			param.put("fluctuaterelationid", fluctuaterelationid);
			StringBuffer buff = new StringBuffer();
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "updateTreeViewLevel", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				String returnVal = (String)cmdResp.getData().get("returnVal");
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			try{
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
		}
	 
	/**
	 * 方法描述：删除层次信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward deleteTreeViewLevel(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)	throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			// id is passed on even when missing; any failure comes back through the service
			// response or an exception.
			String id = request.getParameter("id");
			
			HashMap param=new HashMap();
			param.put("id", id);
			
			StringBuffer buff = new StringBuffer();
			CommandResponse cmdResp =null;
			try {
				cmdResp = tu.doProcess(param, "deleteTreeViewLevel", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				
				String returnVal = (String)cmdResp.getData().get("returnVal");
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			
			try{
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
	}
	 
	/**
	 * 方法描述：移动树形视图实体层次节点
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward moveTreeViewEntityLevel(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {		 
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");
			StringBuffer buff = new StringBuffer();
			CommandResponse cmdResp =null;
			try {
				// If id, parentId or targetId is absent or not a number, the resulting exception
				// lands in the catch blocks below and is reported as successProperty:false.
				long id = RequestUtils.getLongParameter(request, "id");
				long parentId = RequestUtils.getLongParameter(request, "parentId");
				long targetId = RequestUtils.getLongParameter(request, "targetId");
				// Only targetParentId has a fallback: it becomes 0 when absent.
				long targetParentId = RequestUtils.getLongParameter(request, "targetParentId", 0);
				String point = RequestUtils.getStringParameter(request, "point");
				HashMap param=new HashMap();
				// Unlike the other handlers, these keys hold boxed Long values rather than
				// strings, so the service must read them as numbers.
				param.put("id", id);
				param.put("parentId", parentId);
				param.put("targetId", targetId);
				param.put("targetParentId", targetParentId);
				param.put("point", point);
				cmdResp = tu.doProcess(param, "moveTreeViewEntityLevel", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				String returnVal = (String)cmdResp.getData().get("returnVal");
				// The service's returnVal is sent back as the success flag of the move.
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			try{
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
		}
	 
	 /**
	 * 方法描述：查询实体是否可增加下级
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	 public ActionForward getXjEntityEnable(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)	throws IOException {
		 HttpSession session = request.getSession();
			TranUtil tu = new TranUtil();
			UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
			String entityID = request.getParameter("entityID");

			HashMap param=new HashMap();
			param.put("entityID", entityID);
			
			StringBuffer buff = new StringBuffer();
			CommandResponse cmdResp =null;
			try {
				// The service decides whether the entity may take lower-level entries; its answer
				// comes back as the unquoted success value.
				cmdResp = tu.doProcess(param, "getXjEntityEnable", "treeViewEntityLevelService",userinfo);
				if(isError(cmdResp,request)) {
					return mapping.findForward("error");
				}
				String returnVal = (String)cmdResp.getData().get("returnVal");
				buff.append("{success:"+returnVal+"}");
			}catch (CommandException e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			} catch (Exception e) {
				e.printStackTrace();
				buff.append("{successProperty:false,_errMessage:'"+jsonEscape(e.getMessage())+"'}");
			}
			try{
				Write2Page(buff.toString(), response);
			}catch(IOException  e){
				e.printStackTrace();
			}
			return mapping.findForward("");
	}
	 
	 /**
	  * Checks in a fixed order: no response, then fail flag, then exception flag. The first match
	  * sets "errorMessage" and the !isError guards skip the rest, which also keeps a null cmdResp
	  * from being dereferenced. Example: with both flags set, only the fail-flag message is shown.
	  */
	 private boolean isError(CommandResponse cmdResp, HttpServletRequest request) {
			boolean isError = false;
			if (!isError && cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				isError = true;
			}
			if (!isError && cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				isError = true;
			}
			if (!isError && cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				isError = true;
			}
			return isError;
		}
	    /**
	     * Writes the whole content and closes the writer, so no handler may write after calling
	     * it.
	     */
	    private void Write2Page(String content, HttpServletResponse response) throws IOException{
	    	response.getWriter().write(content.toString());
			response.getWriter().close();
	    }

	    /**
	     * Makes any value safe inside a single- or double-quoted string literal. String.valueOf
	     * turns null into the text "null".
	     */
	    private static String jsonEscape(Object value) {
	    	String s = String.valueOf(value);
	    	StringBuilder sb = new StringBuilder(s.length() + 16);
	    	for (int i = 0; i < s.length(); i++) {
	    		char c = s.charAt(i);
	    		// Quotes, backslash, control characters, <, > and & are escaped, along with U+2028
	    		// and U+2029, which JavaScript does not allow raw inside string literals.
	    		if (c == '"' || c == '\'' || c == '\\' || c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
	    			sb.append(String.format("\\u%04x", (int) c));
	    		} else {
	    			sb.append(c);
	    		}
	    	}
	    	return sb.toString();
	    }
	

}
