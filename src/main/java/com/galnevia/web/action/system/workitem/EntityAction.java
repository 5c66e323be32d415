/*
 * Struts dispatch handlers for work item entities. Each one reads the session user, passes a
 * parameter map to a named service operation through TranUtil, and prints an Ext-style JSON string
 * straight to the response instead of forwarding. The list and load handlers turn a failed or
 * exception-flagged response into a CommandException, so their catch block writes failure JSON.
 * Saving builds an EntityVO from URL-decoded parameters and validates its code generator before
 * the service call. Publishing runs the entity publish and then the relation publish on the same
 * map, and reports success only if both pass.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.entity.code.beans.CodeGenerator;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * As a DispatchAction, Struts chooses which public handler runs from the request parameter named
 * on the action mapping.
 */
public class EntityAction extends DispatchAction {
	/**
	 * 获得工作项实体列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public ActionForward getEntityList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
		
			// The map is empty because listing takes no filter arguments.
			CommandResponse cr=tran.doProcess(hMap, "getEntityList", "workItemService", userInfo);
			// Either the fail flag or the exception flag sends control to the catch block with the
			// service's message.
			if(cr.getFailFlag()||cr.getIsException()) throw new CommandException(cr.getRetMsg());
			List<EntityVO> entityList = (List<EntityVO>)cr.getData().get("entityList");
			
			
			
			JSONArray daa = JSONArray.fromObject(entityList);
			// JSON is built by concatenation with unquoted keys; two entities give
			// {totalProperty:2,successProperty:true,root:[{...},{...}]}.
			String b="{totalProperty:"+entityList.size()+",successProperty:true,root:"+daa+"}";
			
			
			response.getWriter().print(b);
			
			
		} catch (CommandException e) {
			e.printStackTrace();
			// The message is escaped so a quote in it cannot end the single-quoted msg string
			// early.
			response.getWriter().print("{totalProperty:0,successProperty:false,root:[],msg:'"+WebUITools.escapeJs(e.getMessage())+"'}");
		}

		
			
		// Returning null means no forward; the JSON already written is the whole response.
		return null;
	}
	/**
	 * 获得已开启的工作项实体列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public ActionForward getOpenedEntityList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
		try {
		
			// Same flow as getEntityList, but it calls the operation that returns only opened
			// entities.
			CommandResponse cr=tran.doProcess(hMap, "getOpenedEntityList", "workItemService", userInfo);
			if(cr.getFailFlag()||cr.getIsException()) throw new CommandException(cr.getRetMsg());
			List<EntityVO> entityList = (List<EntityVO>)cr.getData().get("entityList");
			
			
			
			JSONArray daa = JSONArray.fromObject(entityList);
			String b="{totalProperty:"+entityList.size()+",successProperty:true,root:"+daa+"}";
			
		
			response.getWriter().print(b);
			
			
		} catch (CommandException e) {
			e.printStackTrace();
			response.getWriter().print("{totalProperty:0,successProperty:false,root:[],msg:'"+WebUITools.escapeJs(e.getMessage())+"'}");
		}

		
			
		return null;
	}
	
    /**
     * 获取实体基本信息
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
public ActionForward getEntityInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
				
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			// The entityID is passed as received, with no URL decoding, unlike the save path.
			hMap.put("entityID", request.getParameter("entityID"));
			
			CommandResponse cr=tran.doProcess(hMap, "getEntityInfo", "workItemService", userInfo);
			if(cr.getFailFlag()||cr.getIsException()) throw new CommandException(cr.getRetMsg());
			EntityVO entity = (EntityVO)cr.getData().get("entityInfo");
			
			
			// fromObject wraps the single bean in a one-element array so root stays a list;
			// totalProperty is fixed at 1 and the key is success, not successProperty.
			JSONArray daa = JSONArray.fromObject(entity);
			String b="{totalProperty:1,success:true,root:"+daa+"}";
			
			response.getWriter().print(b);
			
			
		} catch (CommandException e) {
			e.printStackTrace();
			response.getWriter().print("{success:false,root:[],msg:'"+WebUITools.escapeJs(e.getMessage())+"'}");
		}
			
		return null;
	}
	/**
	 * 保存实体基本信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
public ActionForward saveEntityInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			// A validation failure from wrapEntityInfo is a RuntimeException, so the
			// catch(Exception) below sends its message to the client.
			hMap.put("entityInfo", wrapEntityInfo(request));
			 
			
			CommandResponse cr=tran.doProcess(hMap, "saveEntityInfo", "workItemService", userInfo);
		    // The service returns the saved entity already as a string, which is placed inside
		    // root's brackets without further serialization.
		    String entity = (String)cr.getData().get("entityInfo");
		    
		 
			String b="{totalProperty:1,success:true,root:["+ entity+"]}";
			response.getWriter().print(b);
		} catch(Exception e){	
			e.printStackTrace();
			// Failures here use the key message, not msg as the other handlers do.
			response.getWriter().print("{success:false, message: '"+WebUITools.escapeJs(e.getMessage())+"'}");
		}

		return null;
	}
	/**
	 * 发布实体，随后发布实体关系
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward publicEntityInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
				
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			
			System.out.print("发布");
			String entityID = request.getParameter("entityID");
			String type = request.getParameter("type");
			
			hMap.put("entityID",entityID);
			hMap.put("type",type);
			// The type parameter travels with entityID in the same map that the relation publish
			// reuses below.
			CommandResponse cr=tran.doProcess(hMap, "publicEntityInfo", "workItemService", userInfo);
			
			// A missing response counts as failure, with an empty message.
			if(cr==null){
				throw new CommandException("");
			}else if(cr.getFailFlag()){
				throw new CommandException(cr.getRetMsg());
			}else if(cr.getIsException()){
				throw new CommandException(cr.getRetMsg());
			}else{
				String success = "";
				success = (String)cr.getData().get("success");
				// Both a literal "null" string and a real null become an empty string, so the
				// client never sees the word null.
				if("null".equals(success)||success==null){
					success = "";
				}

				
				// 发布关系
				cr=tran.doProcess(hMap, "publishRelations", "entityRelationService", userInfo);
				// The relation publish runs only after the entity publish has succeeded, and any
				// failure here discards the first call's success text.
				if(cr==null||cr.getFailFlag()||cr.getIsException()){
					throw new CommandException(cr==null?"":cr.getRetMsg());
				}
				// The text returned by the entity publish is shown to the client as msg.
				String b="{success:true,root:[],msg:'"+success+"'}";
				response.getWriter().print(b);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// This handler cleans the message with CommonUtils' replacer instead of escapeJs.
			response.getWriter().print("{success:false,root:[],msg:'"+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"'}");
		} 
	
		return null;
	}
	
	private EntityVO wrapEntityInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		EntityVO entityInfo = new EntityVO();
		
		// Each parameter is decoded as UTF-8, so "a%20b" or "a+b" becomes "a b"; a missing
		// parameter makes URLDecoder throw NullPointerException, which saveEntityInfo's catch
		// reports.
		entityInfo.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		entityInfo.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		entityInfo.setEntityID(URLDecoder.decode(request.getParameter("entityID"), "UTF-8"));
		entityInfo.setEntityName(URLDecoder.decode(request.getParameter("entityName"), "UTF-8"));
		entityInfo.setOpenState(URLDecoder.decode(request.getParameter("openState"), "UTF-8"));
		entityInfo.setAutoCode(URLDecoder.decode(request.getParameter("autoCode"), "UTF-8"));
		entityInfo.setCodePrefix(URLDecoder.decode(request.getParameter("codePrefix"), "UTF-8"));
		entityInfo.setCodeClass(URLDecoder.decode(request.getParameter("codeClass"), "UTF-8"));
		entityInfo.setEtype(URLDecoder.decode(request.getParameter("etype"), "UTF-8"));
		
		// 增加实体基本信息的验证
		String msg = checkEntityVo(entityInfo);
		// Only a non-empty message counts as a validation failure.
		if(msg!=null&&!"".equals(msg)){
			throw new RuntimeException(msg);
		}
		return entityInfo;
	}
	/**
	 * 实体基本信息验证
	 * @param entity
	 * @return
	 */
	private String checkEntityVo(EntityVO entity){
		// Only autoCode "2" is checked; every other value passes with no code class needed.
		if("2".equals(entity.getAutoCode())){	// 编号生成方式为：“自动(自定义规则)” 时，编号生成器必须实现CodeGenerator接口
			if(entity.getCodeClass()==null||entity.getCodeClass().trim().equals("")){
				return "编号生成方式为：“自动(自定义规则)”时，编号生成器类名不能为空";
			}else{
				Object codeGenerator;
				try {
					// Loading without initializing lets the interface check run before the class's
					// static initializers run.
					Class<?> codeClass = Class.forName(entity.getCodeClass(), false, EntityAction.class.getClassLoader());
					if(!CodeGenerator.class.isAssignableFrom(codeClass)){
						return "编号生成器必须实现CodeGenerator接口";
					}
					// This needs an accessible no-argument constructor; a missing class, an
					// abstract class or a constructor error all fall into the catch and give the
					// same "cannot instantiate" message.
					codeGenerator = codeClass.newInstance();
				} catch (Exception e) {
					return "无法实例化类：“"+entity.getCodeClass()+"”";
				} 
				// The instance is checked against the interface a second time after construction.
				if(!(codeGenerator instanceof CodeGenerator)){
					return "编号生成器必须实现CodeGenerator接口";
				}
			}
		}		
		// A null result means the entity passed validation.
		return null;
	}
}
