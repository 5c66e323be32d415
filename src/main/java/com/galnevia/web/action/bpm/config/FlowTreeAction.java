/*
 * Exposes flow-tree operations to a browser client by passing request parameters to the
 * FlowTreeService through ServiceUtils.processService and returning what it gives back. Every
 * handler follows the same path: it reads the session's userInfo, builds a HashMap of conditions,
 * calls one named service operation, and turns a null response, the fail flag or the exception
 * flag into a CommandException. List handlers wrap the returned "jArr" array in a
 * totalProperty/successProperty/root envelope and write it to the response. Status handlers print
 * the service's "result" string as it is, and page handlers store data as request attributes and
 * forward to a view.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * As a Struts DispatchAction, the request is routed to the public method whose name matches the
 * dispatch parameter set in the action mapping, so each handler keeps the standard four-argument
 * signature and shares no state with the others.
 */
public class FlowTreeAction extends DispatchAction
{	
	
	
	
	/**
	 * Lists entities by calling the service operation "getJsonList" and writing the JSON envelope
	 * straight to the response. It returns null so that Struts does not forward anywhere
	 * afterwards.
	 */
	public ActionForward getEntityList(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		// The session attribute is cast without a check, so a missing "userInfo" is handed to the
		// service as null.
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		// The writer is declared outside the try block so that the catch block can print the error
		// envelope to the same response stream.
		PrintWriter writer=null;
		
		try
		{
			writer = iResponse.getWriter();
			
			// The condition map stays empty, so the service receives no filter values from this
			// request.
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "getJsonList", "FlowTreeService", userInfo);
					
			// The three checks run in order: no response, then the fail flag, then the exception
			// flag. Each one throws into the catch block below, so the client always receives a
			// JSON body rather than a servlet error page.
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			// The total is the size of the returned array, so three rows give
			// {"totalProperty":3,"successProperty":true,"root":[...]}.
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			writer.print(result.toString());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The error envelope reports zero rows with successProperty still true and puts the
			// message into a single root object under _errorMessage. The message is first passed
			// through DefSpecialReplacer because it is embedded inside a double-quoted string.
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	/**
	 * Asks the "newFlow" service operation for its array and exposes it to the "newFlow" view
	 * instead of writing JSON. The forward is returned on both success and failure.
	 */
	public ActionForward newFlow(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		try
		{
			iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "newFlow", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			// The view reads the raw JSONArray from the request attribute "jArr".
			iRequest.setAttribute("jArr", jArrAll);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On failure the page receives the error envelope as text under "errorMessage" and is
			// still forwarded, so the view has to check that attribute itself.
			iRequest.setAttribute("errorMessage","{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
			
		}	
		return actionMapping.findForward("newFlow");
	}
	
	/**
	 * Uses the same service call and view as newFlow. It also copies the request's "id" parameter
	 * into a request attribute, which lets the shared page tell the two entry points apart.
	 */
	public ActionForward newFlowAsEnterty(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		try
		{
			iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "newFlow", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			iRequest.setAttribute("jArr", jArrAll);
			// The "id" value is copied unchanged; if the parameter is absent, the attribute is set
			// to null.
			iRequest.setAttribute("id", iRequest.getParameter("id"));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			iRequest.setAttribute("errorMessage",
					"{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
			
		}	
		return actionMapping.findForward("newFlow");
	}
	
	/**
	 * Runs the "quickSearch" operation with the user's search text and writes the same row
	 * envelope as getEntityList.
	 */
	public ActionForward quickSearch(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			writer = iResponse.getWriter();
			// getParameter returns null when "searchName" is absent, and that null is what goes
			// into the condition map.
			oCondition.put("searchName", iRequest.getParameter("searchName"));
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "quickSearch", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			writer.print(result.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	/**
	 * Looks up the model id for a flow and forwards to the editor page. The flow id, the entity
	 * id, the flow name and the version are carried in the query string.
	 */
	public ActionForward toFlowInfoPage(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		// Starts as the empty string so the editor URL can still be built when the service call
		// fails, in which case "id=" is sent with an empty value.
		String modelid ="";
		try
		{
			
			oCondition.put("id",iRequest.getParameter("id"));
			// The request parameter "parent" is stored under the key "parentid", the key the other
			// write operations use.
			oCondition.put("parentid", iRequest.getParameter("parent"));
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "toFlowInfoPage", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			// The service's "model" entry is cast to a String, and the view receives it under
			// "modelid".
			modelid = (String)iResponse_cmd.getData().get("model");
			iRequest.setAttribute("modelid", modelid);
			iRequest.setAttribute("entityid", iRequest.getParameter("parent"));
			iRequest.setAttribute("flowid", iRequest.getParameter("id"));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			iRequest.setAttribute("errorMessage","{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		// Every value goes through encodeParam, and the flow version is taken from the request
		// parameter "vision". This line runs after the catch block, so a failed lookup still
		// reaches the editor, with the error text left in the request attribute.
		return new ActionForward("/engine/editor.jsp?id="+encodeParam(modelid, iRequest)+"&flowid="+encodeParam(iRequest.getParameter("id"), iRequest)+"&entityid="+encodeParam(iRequest.getParameter("parent"), iRequest)+"&flowname="+
		encodeParam(iRequest.getParameter("flowname"), iRequest)+"&version="+encodeParam(iRequest.getParameter("vision"), iRequest));
	}
	
	/**
	 * URL-encodes a value for a query string, using the request's character encoding when one is
	 * set and UTF-8 otherwise.
	 */
	private static String encodeParam(Object value, HttpServletRequest iRequest) throws IOException
	{
		String enc = iRequest.getCharacterEncoding();
		// String.valueOf turns a null value into the text "null", so a missing parameter reaches
		// the editor as "null"; a value such as "a b" becomes "a+b". An unknown encoding name
		// makes URLEncoder throw UnsupportedEncodingException, which is an IOException and
		// propagates out of the action.
		return URLEncoder.encode(String.valueOf(value), enc != null ? enc : "UTF-8");
	}
	
	/**
	 * Calls "getFlowListNew" with no conditions and writes the same row envelope as getEntityList.
	 */
	public ActionForward getFlowListNew(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "getFlowListNew", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			String listJson="{totalProperty:10, successProperty:true, root:"+ jArrAll.toString() +"}";
			// The envelope written here is the JSONObject, so totalProperty equals the real array
			// size.
			writer.print(result.toString());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	/**
	 * Publishes the flow identified by "id" under "parentid" and prints the service's "result"
	 * string unchanged. The service decides the format of that reply.
	 */
	public ActionForward publishFlowInfo(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			// Both values are stored before the writer is obtained and may be null when the
			// parameters are absent.
			oCondition.put("id",iRequest.getParameter("id"));
			oCondition.put("parentid", iRequest.getParameter("parentid"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "publishFlowInfo", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			// The "result" entry must be a String for this cast to succeed; otherwise a
			// ClassCastException sends the error envelope instead.
			String str =(String)iResponse_cmd.getData().get("result");
			writer.print(str);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	/**
	 * Enables a flow, with the same id/parentid inputs and raw "result" reply as publishFlowInfo,
	 * under the service operation "startUsing".
	 */
	public ActionForward startUsing(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			oCondition.put("id",iRequest.getParameter("id"));
			oCondition.put("parentid", iRequest.getParameter("parentid"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "startUsing", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			String str =(String)iResponse_cmd.getData().get("result");
			writer.print(str);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	/**
	 * Deletes a flow through the "deleteFlow" operation, taking the same inputs and giving the
	 * same raw reply as publishFlowInfo.
	 */
	public ActionForward deleteFlow(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			oCondition.put("id",iRequest.getParameter("id"));
			oCondition.put("parentid", iRequest.getParameter("parentid"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "deleteFlow", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			String str =(String)iResponse_cmd.getData().get("result");
			writer.print(str);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	/**
	 * Calls the service operation "deleteFlowCs" with the flow id and parent id and prints its
	 * "result" string.
	 */
	public ActionForward deleteFlowCs(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			oCondition.put("id",iRequest.getParameter("id"));
			oCondition.put("parentid", iRequest.getParameter("parentid"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "deleteFlowCs", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			String str =(String)iResponse_cmd.getData().get("result");
			writer.print(str);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	/**
	 * Disables a flow through "stopUsing", mirroring startUsing in its inputs and its output.
	 */
	public ActionForward stopUsing(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			oCondition.put("id",iRequest.getParameter("id"));
			oCondition.put("parentid", iRequest.getParameter("parentid"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "stopUsing", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			String str =(String)iResponse_cmd.getData().get("result");
			writer.print(str);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	/**
	 * Lists the versions of one flow for an entity and returns them in the row envelope, like
	 * getEntityList.
	 */
	public ActionForward getEntityFlowVisionList(ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest iRequest, HttpServletResponse iResponse)
			throws IOException
	{
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		HashMap oCondition = new HashMap();
		
		
		PrintWriter writer=null;
		
		try
		{
			oCondition.put("id",iRequest.getParameter("id"));
			// Unlike the status handlers, this one passes the parent under the key "parent", read
			// from the request parameter of the same name.
			oCondition.put("parent", iRequest.getParameter("parent"));
			writer = iResponse.getWriter();
			
			CommandResponse iResponse_cmd = ServiceUtils.processService(oCondition,
					 "getEntityFlowVisionList", "FlowTreeService", userInfo);
					
			if(iResponse_cmd==null)
				throw new CommandException("");
			if (iResponse_cmd.getFailFlag())
				throw new CommandException(iResponse_cmd.getRetMsg());
			if (iResponse_cmd.getIsException())
				throw new CommandException(iResponse_cmd.getRetMsg());
			
			JSONArray jArrAll=(JSONArray)iResponse_cmd.getData().get("jArr");
			JSONObject result = new JSONObject();
			int total = jArrAll.size();
			result.element("totalProperty", total);
			result.element("successProperty", true);
			result.element("root", jArrAll);
			
			writer.print(result.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}	
		return null;
	}
	
	
	
}
