/*
 * Struts dispatch actions behind AJAX pages that list, save, load, reorder and delete an entity's
 * saved filters. Each handler reads typed parameters through Spring's RequestUtils and calls
 * ServiceUtils.processService with an operation name, mostly on entityFilterService;
 * getEntityFilter first calls searchFormService. Each prints an AjaxRespVO, built as success or,
 * on any exception, as failure carrying the exception message. saveCfg rebuilds the filter and its
 * conditions from indexed form parameters through parseRequestForEntityFilter and parseConditions.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.system.workitem.vo.FilterCondition;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.bean.FormToJSON;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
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

public class EntityFilterAction extends DispatchAction {
	
	public ActionForward getList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		AjaxRespVO respVO = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			
			// 获取执行方法需要的参数
			params.put("entityId", RequestUtils.getIntParameter(request, "entityId").intValue());
			
			// 执行方法
			HashMap respData = ServiceUtils.processService(params, "getList", "entityFilterService", user).getData();
			
			// 返回数据处理
			List<EntityFilter> list = (List<EntityFilter>) respData.get("filterList");
			JSONArray jsonArr = new JSONArray();
			JSONObject jsonObj = null;
			// Filters that EntityFilterUtils turns into a JSON null object are dropped, so the
			// count sent is the number of filters kept, which can be less than the number
			// returned.
			for (int i = 0, len = list.size(); i < len; i++) {
				jsonObj = EntityFilterUtils.entityFilterToJson(list.get(i));
				if (jsonObj.isNullObject() == false) {
					jsonArr.add(jsonObj);	
				}
			}
			
			respVO = new AjaxRespVO(true, jsonArr.size(), jsonArr, "");
		} catch (Exception e) {
			e.printStackTrace();
			respVO = new AjaxRespVO(false, 0, null, e.getMessage());
		}
			
		// Printing happens after the try so the client gets an AjaxRespVO on both success and
		// failure.
		out.print(respVO.toString());
		
		return null;
		
	}
	
	public ActionForward saveCfg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		AjaxRespVO respVO = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			
			// 获取执行方法需要的参数
			params.put("entityFilter", this.parseRequestForEntityFilter(request));
							
			// 执行方法
			ServiceUtils.processService(params, "saveCfg", "entityFilterService", user);
			
			// 返回数据处理
			respVO = new AjaxRespVO(true, null, "");
		} catch (Exception e) {
			e.printStackTrace();
			respVO = new AjaxRespVO(false, null, e.getMessage());
		}
			
		out.print(respVO.toString());
		
		return null;
		
	}
	
	private EntityFilter parseRequestForEntityFilter(HttpServletRequest request) throws Exception {
		EntityFilter entityFilter = new EntityFilter();
		entityFilter.setEntityId(RequestUtils.getIntParameter(request, "entityId"));
		// filterId defaults to 0 when absent, while filterName must be present for decode.
		entityFilter.setFilterId(RequestUtils.getIntParameter(request, "filterId", 0));
		entityFilter.setFilterName(URLDecoder.decode(RequestUtils.getStringParameter(request, "filterName"), "UTF-8"));
		entityFilter.setSysType(RequestUtils.getIntParameter(request, "sysType"));
		// description defaults to an empty string before decoding.
		entityFilter.setDescription(URLDecoder.decode(RequestUtils.getStringParameter(request, "description", ""), "UTF-8"));
		this.parseConditions(request, entityFilter);
		return entityFilter;
	}
	
	private void parseConditions(HttpServletRequest request, EntityFilter entityFilter) throws Exception {
		// filterFieldsLen must be present, because it is unboxed to int. Its value is the number
		// of conditions, each read from bracket-indexed parameters such as
		// filterFields[0][fieldName].
		int fieldsLen = RequestUtils.getIntParameter(request, "filterFieldsLen");
		FilterCondition condition = null;
		for (int i = 0; i < fieldsLen; i++) {
			condition = new FilterCondition();
			// Each condition copies the filter's entity id and filter id, so the conditions of a
			// filter posted without filterId carry 0.
			condition.setEntityId(entityFilter.getEntityId());
			condition.setFilterId(entityFilter.getFilterId());
			condition.setFieldName(RequestUtils.getStringParameter(request, "filterFields[" + i + "][fieldName]"));
			condition.setFieldType(RequestUtils.getIntParameter(request, "filterFields[" + i + "][fieldType]"));
			condition.setFieldValue(URLDecoder.decode(RequestUtils.getStringParameter(request, "filterFields[" + i + "][fieldValue]", ""), "UTF-8"));
			// fieldValue is URL-decoded, but jsonData is stored as received; both default to an
			// empty string.
			condition.setJsonValue(RequestUtils.getStringParameter(request, "filterFields[" + i + "][jsonData]", ""));
			entityFilter.addFieldCondition(condition);
		}
	}

	public ActionForward getEntityFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		PrintWriter out = null;
		AjaxRespVO respVO = null;
		
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			
			int entityId = RequestUtils.getIntParameter(request, "entityId");
			String formName = request.getParameter("formName");
			int filterId = RequestUtils.getIntParameter(request, "filterId", 0);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("entityId", entityId);
			params.put("formName", formName);
			// The same params map, with preview set to true, is sent to both the getFilterForm and
			// getFilterById calls.
			params.put("preview", true);
			params.put("filterId", filterId);
			
			// 获取搜索表单
			HashMap<String, Object> respData = ServiceUtils.processService(params, "getFilterForm", "searchFormService", user).getData();
			
			WorkitemForm workitemForm = (WorkitemForm) respData.get("form");
			SysFieldsType sysFieldsType = (SysFieldsType) respData.get("sysFieldsType");
			WorkItem workItemConfig = (WorkItem) respData.get("workItemConfig");
			
			// 获取过滤器详情
			respData = ServiceUtils.processService(params, "getFilterById", "entityFilterService", user).getData();
			EntityFilter entityFilter = (EntityFilter) respData.get("filter");
			
			JSONObject filter = EntityFilterUtils.entityFilterToJson(entityFilter);			
			JSONObject form2 = new FormToJSON(entityId, sysFieldsType, workItemConfig).formToJson(workitemForm);			
			// The data field is a JSON string that joins both parts, for example {"filterJson":
			// {...}, "formJson": {...}}.
			String resp = "{\"filterJson\": " + filter.toString() + ", \"formJson\": " + form2.toString() + "}";
			respVO = new AjaxRespVO(true, resp, "");
		}  catch (Exception e) {
			respVO = new AjaxRespVO(false, null, e.getMessage());
			e.printStackTrace();
		} 
		
		out.print(respVO.toString());
		
		return null;
		
	}
	
	
	public ActionForward sort(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		AjaxRespVO respVO = null;
		
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			
			// The ids arrive as repeated idArr[] parameters and are passed to the service in the
			// order posted, together with entityId.
			int[] idArr = RequestUtils.getIntParameters(request, "idArr[]");
			int entityId = RequestUtils.getIntParameter(request, "entityId");
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("idArr", idArr);
			params.put("entityId", entityId);
			ServiceUtils.processService(params, "sort", "entityFilterService", user);
			
			respVO = new AjaxRespVO(true, null, "");
		}  catch (Exception e) {
			respVO = new AjaxRespVO(false, null, e.getMessage());
			e.printStackTrace();
		} 
		
		out.print(respVO.toString());
		
		return null;
		
	}
	
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = null;
		AjaxRespVO respVO = null;
		
		try {
			out = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			
			// The ids to delete are read the same way as in sort and are sent with entityId to the
			// delete operation.
			int[] idArr = RequestUtils.getIntParameters(request, "idArr[]");
			int entityId = RequestUtils.getIntParameter(request, "entityId");
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("idArr", idArr);
			params.put("entityId", entityId);
			ServiceUtils.processService(params, "delete", "entityFilterService", user);
			
			respVO = new AjaxRespVO(true, null, "");
		}  catch (Exception e) {
			respVO = new AjaxRespVO(false, null, e.getMessage());
			e.printStackTrace();
		} 
		
		out.print(respVO.toString());
		
		return null;
		
	}

}
