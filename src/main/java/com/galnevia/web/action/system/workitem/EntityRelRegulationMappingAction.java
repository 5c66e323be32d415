/*
 * Saves or lists the field and validation-rule mappings between a source and a destination entity
 * for one relation. Each branch builds an EntityRelationMappingVO from request parameters, wraps
 * it in a map and hands it to the "entityRelRegulationMappingService" bean through
 * TranUtil.doProcess, under an action name chosen by submitFlag. isError turns a missing, failed
 * or exception-flagged response into an "errorMessage" attribute and the "error" forward. On
 * success both branches copy the same three result collections into request attributes and forward
 * to "success" for the view to render.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityRelationMappingVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *(表头栏位)字段验证规则和WBS属性对应映射
 */
public class EntityRelRegulationMappingAction extends Action{
	/**
	 * Dispatches on submitFlag: "save" stores the posted mapping and "list" only reads it back.
	 * Any other value, or no value, falls past both branches and returns null, so Struts gets no
	 * forward and nothing is rendered.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session user is passed unchanged to doProcess; if no "userInfo" attribute is stored
		// this is null and the service receives null.
		UserInfo userInfo=(UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		// One map carries the VO under "entityRelationMappingVO"; this key is the only input the
		// service gets besides the action name and the user.
		HashMap map = new HashMap();
		// The action name selects which service operation doProcess runs, so it must be set inside
		// each branch before the call.
		String actionName = "";
		try
        {
			// Compared with "save".equals(...) rather than submitFlag.equals(...), so a missing
			// parameter cannot throw and simply matches neither branch.
			String submitFlag = request.getParameter("submitFlag");
			if("save".equals(submitFlag)){
				actionName = "saveEntityRelRegulationMapping";
				String relationID=request.getParameter("relationID");
				String desEntityID=request.getParameter("desEntityID");
				String srcEntityID=request.getParameter("srcEntityID");
				String desEntityName=request.getParameter("desEntityName");
				String srcEntityName=request.getParameter("srcEntityName");
				String isMainEntity=request.getParameter("isMainEntity");
				
				// Each of these four multi-valued parameters may be absent, in which case
				// getParameterValues yields null and the VO receives a null array.
				String[] desEntityFieldName=request.getParameterValues("desEntityFieldName");
				String[] desEntityFieldDataType=request.getParameterValues("desEntityFieldDataType");
				String[] srcEntityFieldName=request.getParameterValues("srcEntityFieldName");
				String[] srcEntityFieldDataType=request.getParameterValues("srcEntityFieldDataType");
				
				String regtype= request.getParameter("regtype");//0-表示数据验证；1-表示字段验证
				 String regclass= request.getParameter("regclass");
				EntityRelationMappingVO entityRelationMappingVO = new EntityRelationMappingVO();
				entityRelationMappingVO.setRelationID(relationID);
				entityRelationMappingVO.setDesEntityID(desEntityID);
				entityRelationMappingVO.setSrcEntityID(srcEntityID);
				entityRelationMappingVO.setIsMainEntity(isMainEntity);
				entityRelationMappingVO.setRegtype(regtype);
				entityRelationMappingVO.setRegclass(regclass);
				
				
				entityRelationMappingVO.setDesEntityFieldDataType(desEntityFieldDataType);
				entityRelationMappingVO.setDesEntityFieldName(desEntityFieldName);
				entityRelationMappingVO.setSrcEntityFieldDataType(srcEntityFieldDataType);
				entityRelationMappingVO.setSrcEntityFieldName(srcEntityFieldName);
				entityRelationMappingVO.setSrcEntityName(srcEntityName);
				entityRelationMappingVO.setDesEntityName(desEntityName);
				// The VO is stored on the request before the service call, so the attribute is
				// already set even when isError sends the request to the "error" forward.
				request.setAttribute("entityRelationMappingVO",entityRelationMappingVO);
				
				map.put("entityRelationMappingVO", entityRelationMappingVO);
				// The service gets the VO and returns its results in response1.getData(); the
				// three keys read below must be filled by it.
				CommandResponse response1 = tranUtil.doProcess(map, actionName, "entityRelRegulationMappingService", userInfo);
				if(isError(response1,request))
					return mapping.findForward("error");
				// Any key the service did not put into the result map becomes a null request
				// attribute instead of an error; a value of another type would fail the cast and
				// land in the catch block.
				HashMap retMap = response1.getData();
				request.setAttribute("desFieldList",(List)retMap.get("desFieldList") );
				request.setAttribute("entityRelMappedVector",(Vector)retMap.get("entityRelMappedVector") );
				request.setAttribute("entityRelVector",(Vector)retMap.get("entityRelVector") );
				
				return mapping.findForward("success");
				
			}else if("list".equals(submitFlag)){
				actionName = "getEntityRelRegulationMappingList";
				String relationID=request.getParameter("relationID");
				String desEntityID=request.getParameter("desEntityID");
				String srcEntityID=request.getParameter("srcEntityID");
				String isMainEntity=request.getParameter("isMainEntity");
				String desEntityName=request.getParameter("desEntityName");
				String srcEntityName=request.getParameter("srcEntityName");
				EntityRelationMappingVO entityRelationMappingVO = new EntityRelationMappingVO();
				entityRelationMappingVO.setRelationID(relationID);
				entityRelationMappingVO.setDesEntityID(desEntityID);
				entityRelationMappingVO.setSrcEntityID(srcEntityID);
				entityRelationMappingVO.setIsMainEntity(isMainEntity);
				entityRelationMappingVO.setSrcEntityName(srcEntityName);
				entityRelationMappingVO.setDesEntityName(desEntityName);
				map.put("entityRelationMappingVO", entityRelationMappingVO);
				CommandResponse response1 = tranUtil.doProcess(map, actionName, "entityRelRegulationMappingService", userInfo);
				if(isError(response1,request))
					return mapping.findForward("error");
				HashMap retMap = response1.getData();
				request.setAttribute("desFieldList",(List)retMap.get("desFieldList") );
				request.setAttribute("entityRelMappedVector",(Vector)retMap.get("entityRelMappedVector") );
				request.setAttribute("entityRelVector",(Vector)retMap.get("entityRelVector") );
				// Here the VO is stored only after a successful call, so on the "error" forward
				// this branch leaves no entityRelationMappingVO attribute.
				request.setAttribute("entityRelationMappingVO", entityRelationMappingVO);
				return mapping.findForward("success");
			}

        }
        catch(Exception e)
        {
        	// Any runtime failure, such as a bad cast of the service result, is reported with this
        	// fixed prefix plus the exception message.
        	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
            
        }
		// Reached only when submitFlag matched neither branch.
		return null;
	}
	
	/**
	 * Checks, in this order, that the response exists, that it is not flagged failed and that it
	 * is not flagged as an exception. The !flag guards stop at the first hit, so a null response
	 * never reaches getFailFlag, and a response flagged both ways reports only the failure
	 * message.
	 */
	public boolean isError(CommandResponse response1,HttpServletRequest request){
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

}
