/*
 * Answers AJAX-style requests about entity relations; the case-insensitive "themethod" parameter
 * picks one of eleven operations. Each operation fills paraMap from request parameters and calls
 * the "entityRelationService" bean through TranUtil.doProcess under an action name equal to
 * themethod, except "loadmentityid", which maps to "loadMEntityid". Results are written straight
 * to the response as plain text or JSON by Write2Page, and execute then returns null. Relations
 * come in through ParseRelation and go out through convertRelation2Json, convertList and
 * genRsString, which share the same field names. Service failures and thrown exceptions put an
 * "errorMessage" attribute on the request and forward to "error".
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.system.workitem.vo.EntityRelationVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Every branch reuses one TranUtil, one paraMap and the session user created at the start of
 * execute.
 */
public class EntityRelationAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranutil = new TranUtil();
		HashMap paraMap = new HashMap();
		
		// Must run before the first getParameter call, because the servlet container ignores a
		// request encoding set after parameters have been read; otherwise non-ASCII names would be
		// decoded wrongly.
		setCharSet(request);
		
		// A missing themethod makes equalsIgnoreCase throw a NullPointerException, which the catch
		// block turns into the "error" forward; an unknown value matches no branch and returns
		// null with an empty response.
		String themethod = request.getParameter("themethod");
		CommandResponse response1 = null; 
		try {
			if(themethod.equalsIgnoreCase("loadRelations")){
				/* 调用业务逻辑层*/
				String start = request.getParameter("start");
				String limit = request.getParameter("limit");
				// Converts the offset-based paging to a 1-based page number, for example start 40
				// and limit 20 gives 40/20+1 = 3. A missing or non-numeric value throws
				// NumberFormatException, and limit 0 throws ArithmeticException; both end in the
				// "error" forward.
				String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1) ;
				String display = request.getParameter("display") == null ? "" : "1";
				paraMap.put("eid", request.getParameter("eid"));
				paraMap.put("rtype",request.getParameter("rtype"));
				paraMap.put("pageNo", pageNo);
				paraMap.put("pageSize", limit);
				
				String actionName = "loadRelations";
				String beanName = "entityRelationService";
					
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}

				Write2Page(genRsString(response1),response);
				
			}else if(themethod.equalsIgnoreCase("loadMenuRelations")){
				String start = request.getParameter("start");
				String limit = request.getParameter("limit");
				String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1) ;
				// display is "" when the parameter is absent and "1" when it is present with any
				// value, including "0" or an empty string.
				String display = request.getParameter("display") == null ? "" : "1";
				// This branch differs from loadRelations: the menu number from "rentityid" is sent
				// under the key "eid", and display is passed on to the service.
				paraMap.put("eid", request.getParameter("rentityid")); //rentityid -> 代表菜单编号
				paraMap.put("rtype",request.getParameter("rtype"));
				paraMap.put("pageNo", pageNo);
				paraMap.put("pageSize", limit);
				paraMap.put("display", display);
				
				String actionName = "loadMenuRelations";
				String beanName = "entityRelationService";
					
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}

				Write2Page(genRsString(response1),response);
			}else if(themethod.equalsIgnoreCase("loadSigleRealtion")){
				paraMap.put("rid", request.getParameter("rid"));
				String actionName = "loadSigleRealtion";
				String beanName = "entityRelationService";
					
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				
				// The service result under "relation" is cast to EntityRelation and sent as a
				// single JSON object rather than the paged wrapper.
				Write2Page(convertRelation2Json(
						(EntityRelation)response1.getData().get("relation")
						).toString(),response);
				
			}else if (themethod.equalsIgnoreCase("loadmentityid")){
				String pname = request.getParameter("pname");
				String rentityid = request.getParameter("rentityid");
				//如果是wbs,把31作为参数传进去
				if(EntityUtils.isWBSObject(Integer.parseInt(rentityid))){//一些入口增加后需要修改此处
					rentityid = "31";
				}
				paraMap.put("pname", pname);
				paraMap.put("rentityid", rentityid);
				String actionName = "loadMEntityid";
				String beanName = "entityRelationService";
					
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				
				String mid = (String) response1.getData().get("mid");
				// The resolved id is written as bare text, not JSON.
				Write2Page(mid,response);
			}else if (themethod.equalsIgnoreCase("updateRelation")){
				// ParseRelation copies only the parameters that were sent, so the service receives
				// a partly filled relation when the client posts a subset.
				paraMap.put("relation", ParseRelation(request)); 
				String actionName = "updateRelation";
				String beanName = "entityRelationService";
					
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);  
				if(isError(response1,request)){return mapping.findForward("error");}
				
				Write2Page(
						convertRelation2Json((EntityRelation)response1.getData().get("relation"))
						.toString(),
						response);
			}else if (themethod.equalsIgnoreCase("saveRealtion")){
				paraMap.put("relation", ParseRelation(request)); 
				String actionName = "saveRealtion";
				String beanName = "entityRelationService";
				
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				
				Write2Page(
						convertRelation2Json((EntityRelation)response1.getData().get("relation"))
						.toString(),
						response);
			}else if (themethod.equalsIgnoreCase("delRealtions")){
				// Takes every value of the parameter literally named "ids[]"; if none is sent the
				// service receives null under "ids".
				paraMap.put("ids", request.getParameterValues("ids[]")) ; 
				String actionName = "delRealtions";
				String beanName = "entityRelationService";
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				
				// On success the client receives only the literal text "success"; no deleted ids
				// are echoed back.
				Write2Page("success",response);
			}else if (themethod.equalsIgnoreCase("getEntityName")){
				String rid = request.getParameter("rid");
				String propertyName = request.getParameter("propertyName");
				String instanceId = request.getParameter("instanceId");
				paraMap.put("rid", rid) ; 
				paraMap.put("propertyName", propertyName) ; 
				paraMap.put("instanceId", instanceId) ; 
				String actionName = "getEntityName";
				String beanName = "entityRelationService";
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				Write2Page((String) response1.getData().get("entityName"),response);
			}else if (themethod.equalsIgnoreCase("getObjectName")){
				String mid = request.getParameter("mid");
				String instanceId = request.getParameter("instanceId");
				paraMap.put("mid", mid) ; 
				paraMap.put("instanceId", instanceId) ; 
				String actionName = "getObjectName";
				String beanName = "entityRelationService";
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				Write2Page((String) response1.getData().get("objectName"),response);
			}else if (themethod.equalsIgnoreCase("attachInstances")){
				// Each of relationId, curEId and curIId must be an integer string; Integer.valueOf
				// throws on null or bad input before any service call is made.
				int relationId  = Integer.valueOf(request.getParameter("relationId")).intValue();
				int curEId = Integer.valueOf(request.getParameter("curEId")).intValue();
				//如果是wbs,把31作为参数传进去
				if(EntityUtils.isWBSObject(curEId)){ //一些入口增加后需要修改此处
					curEId = 31;
				}
				int curIId = Integer.valueOf(request.getParameter("curIId")).intValue();
				String ids = request.getParameter("ids");
				// curEId is put into the map after the WBS substitution, so the service sees 31
				// for every WBS object.
				paraMap.put("relationId", relationId);
				paraMap.put("curEId", curEId);
				paraMap.put("curIId", curIId);
				paraMap.put("attachedIIds", ids);
				String actionName = "attachInstances";
				String beanName = "entityRelationService";
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				JSONObject json = new JSONObject();
				// String.valueOf turns a missing result into the text "null" instead of failing,
				// so the client must handle that string.
				json.put("existNames", String.valueOf(response1.getData().get("existNames"))); 
				json.put("existNums", String.valueOf(response1.getData().get("existNums")));
				
				Write2Page(json.toString(),response);
			}else if (themethod.equalsIgnoreCase("rNameExist")){
				String rName = request.getParameter("rName");
				paraMap.put("rName",rName); 
				String actionName = "rNameExist";
				String beanName = "entityRelationService";
				response1 = tranutil.doProcess(paraMap, actionName, beanName, userInfo);
				if(isError(response1,request)){return mapping.findForward("error");}
				// Writes the service's "num" count as text; a missing "num" throws a
				// NullPointerException and goes to the "error" forward.
				Write2Page(response1.getData().get("num").toString(),response);
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
		}
		
		// Null tells Struts no forward is needed, because the branch has already written and
		// closed the response.
		return null;
	}
	
	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
	}
	/**
	 * 将返回结果中的关系列表转换成分页JSON字符串
	 * @param response
	 * @return
	 */
	private String genRsString(CommandResponse response){
		// Builds the paging payload from the service's "rs" list and "rowTotal", for example
		// {"root":[...],"totalProperty":"57","successProperty":true}. A missing "rowTotal" or "rs"
		// throws, and execute turns that into the "error" forward.
		EntityRelationVO relation = (EntityRelationVO) response.getData().get("relation");
		JSONObject jsonResult = new  JSONObject();
		jsonResult.put("root", convertList((List)response.getData().get("rs")));
		jsonResult.put("totalProperty", response.getData().get("rowTotal").toString());
		jsonResult.put("successProperty", true);
		return jsonResult.toString(); 
	}
	
	/**
	 * Fills an EntityRelation from the request, one field per parameter, setting only those whose
	 * parameter is present. Absent fields keep whatever the new EntityRelation holds. Numeric
	 * fields use parseInt, so a sent but empty value such as relationType= throws
	 * NumberFormatException and execute forwards to "error".
	 */
	private EntityRelation ParseRelation(HttpServletRequest request ) {
		EntityRelation relation = new EntityRelation();
		//relationId
		if(request.getParameter("relationId")!=null)
			relation.setRelationId(Integer.parseInt(request.getParameter("relationId")));
		
		//mEntityId
		if(request.getParameter("mEntityId")!=null)
			relation.setMEntityId(Integer.parseInt(request.getParameter("mEntityId")));
		
		//mEntityName
		if(request.getParameter("mEntityName")!=null)
			relation.setMEntityName(request.getParameter("mEntityName"));
		
		//rEntityId
		if(request.getParameter("rEntityId")!=null)
			relation.setREntityId(Integer.parseInt(request.getParameter("rEntityId")));
		
		//rEntityName
		if(request.getParameter("rEntityName")!=null)
			relation.setREntityName(request.getParameter("rEntityName"));

		//relationName
		if(request.getParameter("relationName")!=null)
			relation.setRelationName(request.getParameter("relationName"));
		
		//relationType
		if(request.getParameter("relationType")!=null)
			relation.setRelationType(Integer.parseInt(request.getParameter("relationType")));
		
		//relationTypeName
		if(request.getParameter("relationTypeName")!=null)
			relation.setRelationTypeName(request.getParameter("relationTypeName"));
		
		//allowRelatedREntity
		if(request.getParameter("allowRelatedREntity")!=null)
			relation.setAllowRelatedREntity(Integer.parseInt(request.getParameter("allowRelatedREntity")));

		//allowRelatedMEntity
		if(request.getParameter("allowRelatedMEntity")!=null)
			relation.setAllowRelatedMEntity(Integer.parseInt(request.getParameter("allowRelatedMEntity")));

		//mNavDisplay
		if(request.getParameter("mNavDisplay")!=null)
			relation.setMNavDisplay(Integer.parseInt(request.getParameter("mNavDisplay")));
		
		//mNavDisplayName
		if(request.getParameter("mNavDisplayName")!=null)
			relation.setMNavDisplayName(request.getParameter("mNavDisplayName"));
		
		//rNavDisplay
		if(request.getParameter("rNavDisplay")!=null)
			relation.setRNavDisplay(Integer.parseInt(request.getParameter("rNavDisplay")));
		
		//rNavDisplayName
		if(request.getParameter("rNavDisplayName")!=null)
			relation.setRNavDisplayName(request.getParameter("rNavDisplayName"));
		
		//rPropName
		if(request.getParameter("rPropName")!=null)
			relation.setRPropName(request.getParameter("rPropName"));
		
		//rPropDisplayName
		if(request.getParameter("rPropDisplayName")!=null)
			relation.setRPropDisplayName(request.getParameter("rPropDisplayName"));
		
		//rPropDisplayType
		if(request.getParameter("rPropDisplayType")!=null)
			relation.setRPropDisplayType(request.getParameter("rPropDisplayType"));
		
		//rPropRequireLevel
		if(request.getParameter("rPropRequireLevel")!=null)
			relation.setRPropRequireLevel(Integer.parseInt(request.getParameter("rPropRequireLevel")));
		
		//remark
		if(request.getParameter("remark")!=null)
			relation.setRemark(request.getParameter("remark"));
		
		//mEntityDataReguType
		if(request.getParameter("mEntityDataReguType")!=null)
			relation.setMEntityDataReguType(Integer.parseInt(request.getParameter("mEntityDataReguType")));
		
		//rEntityDataReguType
		if(request.getParameter("rEntityDataReguType")!=null)
			relation.setREntityDataReguType(Integer.parseInt(request.getParameter("rEntityDataReguType")));
		
		//mEntityDataReguClass
		if(request.getParameter("mEntityDataReguClass")!=null)
			relation.setMEntityDataReguClass(request.getParameter("mEntityDataReguClass"));
		
		//rEntityDataReguClass
		if(request.getParameter("rEntityDataReguClass")!=null)
			relation.setREntityDataReguClass(request.getParameter("rEntityDataReguClass"));
		
		//isSameEntity
		if(request.getParameter("isSameEntity")!=null)
			relation.setIsSameEntity(Integer.parseInt(request.getParameter("isSameEntity")));

		//published
		if(request.getParameter("published")!=null)
			relation.setPublished(Integer.parseInt(request.getParameter("published")));
		
		//delFlag
		if(request.getParameter("delFlag")!=null)
			relation.setDelFlag(Integer.parseInt(request.getParameter("delFlag")));	
		// The parameter names read here are the same 26 keys that convertRelation2Json writes, so
		// a relation sent to the client can be posted back unchanged.
		return relation;
	}
	
	/**
	 * Same three checks in the same order as in the mapping action: null first, so later checks
	 * never dereference null, then the fail flag, whose message wins over the exception flag.
	 */
	private boolean isError(CommandResponse response1,HttpServletRequest request){
		boolean flag = false;
		if(!flag && response1 == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		if(!flag && response1.getFailFlag()){
			request.setAttribute("errorMessage", "调用错误信息!"+response1.getRetMsg());
			flag = true;
		}
		if(!flag && response1.getIsException()){
			request.setAttribute("errorMessage", "调用异常信息!"+response1.getRetMsg());
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Casts each element to EntityRelation and converts it; an empty list yields [], and any
	 * element of another type throws ClassCastException.
	 */
	private JSONArray convertList(List list){
		
		JSONArray  array = new JSONArray();
		
		for(int i = 0 ; i < list.size(); i ++) {
			EntityRelation  temp = (EntityRelation) list.get(i);
			array.add(convertRelation2Json(temp));
		}
		return array;
	}
	/**
	 * Writes all 26 relation fields under the names ParseRelation reads; integer getters go into
	 * the JSON as numbers and string getters as strings.
	 */
	private JSONObject convertRelation2Json(EntityRelation  temp){
		
			JSONObject jsontemp =  new JSONObject();
			
			jsontemp.put("relationId", temp.getRelationId());
			jsontemp.put("mEntityId", temp.getMEntityId());
			jsontemp.put("mEntityName", temp.getMEntityName());
			jsontemp.put("rEntityId", temp.getREntityId());
			jsontemp.put("rEntityName", temp.getREntityName());
			
			jsontemp.put("mNavDisplayName", temp.getMNavDisplayName());
			jsontemp.put("mNavDisplay", temp.getMNavDisplay());
			
			jsontemp.put("rPropDisplayName", temp.getRPropDisplayName());
			jsontemp.put("rPropName", temp.getRPropName());

			jsontemp.put("relationName", temp.getRelationName());
			
			jsontemp.put("relationType", temp.getRelationType());
			jsontemp.put("rPropDisplayType", temp.getRPropDisplayType());
			jsontemp.put("rPropRequireLevel", temp.getRPropRequireLevel());

			jsontemp.put("remark", temp.getRemark());
			jsontemp.put("relationTypeName", temp.getRelationTypeName());
			jsontemp.put("allowRelatedREntity", temp.getAllowRelatedREntity());
			jsontemp.put("allowRelatedMEntity", temp.getAllowRelatedMEntity());
			jsontemp.put("rNavDisplay", temp.getRNavDisplay());
			jsontemp.put("rNavDisplayName", temp.getRNavDisplayName());
			jsontemp.put("mEntityDataReguType", temp.getMEntityDataReguType());
			
			jsontemp.put("rEntityDataReguType", temp.getREntityDataReguType());
			jsontemp.put("mEntityDataReguClass", temp.getMEntityDataReguClass());
			jsontemp.put("rEntityDataReguClass", temp.getREntityDataReguClass());
			jsontemp.put("isSameEntity", temp.getIsSameEntity());
			jsontemp.put("published", temp.getPublished());
			jsontemp.put("delFlag", temp.getDelFlag());

			return jsontemp;
	}
	
	/**
	 * Wraps the "ids[]" values under the key "ids", the same shape the delRealtions branch builds
	 * inline.
	 */
	private HashMap parseIDs(HttpServletRequest request ) {
		String[] ids = request.getParameterValues("ids[]");
		HashMap paraMap = new HashMap();
		paraMap.put("ids", ids);
		return paraMap;
	}
	
	/**
	 * Sends content as UTF-8 plain text with nosniff so the browser does not treat the JSON or
	 * text as another content type. Closing the writer commits the response, so nothing can be
	 * written or forwarded after this call.
	 */
	private void Write2Page(String content, HttpServletResponse response) throws IOException{
		
		response.setContentType("text/plain;charset=UTF-8");
		response.setHeader("X-Content-Type-Options", "nosniff");
		PrintWriter out = response.getWriter(); 
		out.write(content); 
		out.close(); 
	}
}
