/*
 * Prepares the project search page. A search type is taken from the request and may be replaced by
 * a filter the user saved in the session. It is sent as "initSearchProject" to
 * "projectProcessService", and the returned status, trait and project-type lists are placed on the
 * request. The fiscal years from FiscalYearPara are reduced to distinct strings for a drop-down.
 * Errors of any of the three response kinds, or a CommandException, forward to "error" with a
 * message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitSearchProjectAction2 extends Action
{
    public InitSearchProjectAction2() {
        super();
    }

    /**
     * Only the session attribute "userFilter" is read here; nothing is written back to the
     * session.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil util = new TranUtil();
        String type = request.getParameter("type");
        String mainPageID = request.getParameter("mainPageID");
        // Defaulting to "" makes the mainPageID attribute set later never null.
        if(mainPageID==null){
        	mainPageID="";
        }
        HashMap params = new HashMap();
        // The saved filter is considered only when the request came through the filter, marked by
        // any isFilter value.
        if(request.getParameter("isFilter")!=null){
        	String isChangeType =request.getParameter("isChangeType");
        	//通过过滤器跳转过来 如果用户设置个性保存
        	Map userFilter =(Map)session.getAttribute("userFilter");
        	// The saved filter values are used unless isUpdate is present. The session map must
        	// hold a "userfilterMap" map, and its "userFilterValues" entry is sent as
        	// "userFilter".
        	if(userFilter!=null&&request.getParameter("isUpdate")==null){
        		params.put("userFilter", ((Map)userFilter.get("userfilterMap")).get("userFilterValues"));
        		// Without isChangeType, a non-null saved "type" replaces the request type. For
        		// example, request type "1" with saved type "2" sends "2"; with no saved type, "1"
        		// is kept.
        		if(isChangeType==null){
                	type=userFilter!=null?(((Map)userFilter.get("userfilterMap")).get("type")!=null?(String)((Map)userFilter.get("userfilterMap")).get("type"):type):type;
                }
        	}
        }
        
        // Put after the override above so the service sees the final type.
        params.put("type",type);

        try
        {
            CommandResponse rb = util.doProcess(params,"initSearchProject","projectProcessService",userInfo);
            if (rb == null)
            {
                // Each error message here starts with the same prefix; only the failure and
                // exception cases append the service's message.
                request.setAttribute("errorMessage", "调用错误：");
                return mapping.findForward("error");
            }
            if (rb.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误：" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            if (rb.getIsException())
            {
                request.setAttribute("errorMessage", "调用错误：" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap data = rb.getData();
            ParameterManager pm = ParameterManager.getInstance();
            DictionaryPara myDepartMentPara = (DictionaryPara) pm.getPara("DictionaryPara");
            request.setAttribute("statusList",(List)data.get("projectStatusList"));
            request.setAttribute("traitList",(List)data.get("traitList"));
            request.setAttribute("mainPageID",mainPageID);

            request.setAttribute("projectType_dc",(List)data.get("PROJECT_TYPE_DC"));
            request.setAttribute("projectType_pf_dc",(List)data.get("PF_TYPE_DC"));//为个人计划类型增加下拉列表
            request.setAttribute("projectType_OPTPJ_dc",(List)data.get("OPTPJ_TYPE_DC"));
            FiscalYearPara f = (FiscalYearPara)pm.getPara("FiscalYearPara");
            List fnlist = f.getAllValue();
            List assidlist = null;
            String str = null;
            List fyList= new ArrayList();
            // 去重后的财年列表
            for(int k = 0;k < fnlist.size();k++){

                // Appending "" turns the value into a String, so contains compares by string
                // equality.
                str = ((FiscalYearParaInfo)fnlist.get(k)).fiscalyear+"";
                if(!fyList.contains(str)){
                        fyList.add(str);
                }
            }
            request.setAttribute("fyList",fyList);
            return mapping.findForward("success");
        }
        catch (CommandException ex)
        {
            request.setAttribute("errorMessage", "错误!" + ex.getMessage());
            return mapping.findForward("error");
        }

    }

}
