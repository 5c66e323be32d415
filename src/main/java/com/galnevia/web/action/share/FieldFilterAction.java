/*
 * Serves entity field metadata and search filter forms to the client. readEntityFields asks
 * "rptConfigService" for an entity's fields through ServiceUtils and converts each
 * RptEntityFieldVO with vo2Json, while getFormAsJson asks "searchFormService" for a filter form
 * and converts it with FormToJSON using the system field types and workitem configuration returned
 * in the same result map. Both read the user from the session's "userInfo", print an AjaxRespVO
 * holding either the JSON or the exception message, and return null so the printed text is the
 * whole reply. openSearchForm only forwards to the "searchForm" mapping.
 */
package com.galnevia.web.action.share;

import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.bean.FormToJSON;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 实体栏位过滤条件处理
 */
public class FieldFilterAction extends DispatchAction{

    /*获取实体栏位对象的JSON数组对象*/
    public ActionForward readEntityFields(ActionMapping mapping,
            ActionForm form,HttpServletRequest req,HttpServletResponse resp) throws Exception{
        AjaxRespVO respVO = null;
        try{
            UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
            // A missing entityId defaults to -1 and is rejected below; for example entityId=-3 is
            // refused while 0 is accepted, since only negatives fail the check.
            int entityId = RequestUtils.getIntParameter(req, "entityId",-1);
            if (entityId < 0){
                throw new RuntimeException("需要实体ID！");
            }
            HashMap params = new HashMap();
            params.put("entityId",entityId);
            // The service result map holds the fields under the key "list", each element being an
            // RptEntityFieldVO.
            List fieldList = (List)ServiceUtils.processService(params, "getEntityFields", "rptConfigService", userInfo)
                    .getData().get("list");
            JSONArray array = new JSONArray();
            for (int i = 0,pos = fieldList.size();i < pos;i++){
                array.add(vo2Json((RptEntityFieldVO)fieldList.get(i)));
            }
            respVO = new AjaxRespVO(true,array,"");
        }
        catch(Exception ex){
            ex.printStackTrace();
            respVO = new AjaxRespVO(false,null,ex.getMessage());
        }
        // Written on both paths, so a failed lookup still sends a response with the error message
        // instead of an empty body.
        resp.getWriter().print(respVO.toString());
        return null;
    }

    /*栏位实体
     * 对象JSON化*/
    private JSONObject vo2Json(RptEntityFieldVO fld){
        JSONObject obj = new JSONObject(null == fld);
        // The JSON keys are renamed from the getters, for example getFldname becomes fieldName and
        // getDisplayname becomes fieldDspName, so the client depends on these exact key names.
        obj.element("entityId",fld.getEntityid());
        obj.element("entityName",fld.getEntityName());
        obj.element("fieldName",fld.getFldname());
        obj.element("fieldDspName",fld.getDisplayname());
        obj.element("fieldType",fld.getFldtype());
        obj.element("relEntityId",fld.getRelEntityId());
        return obj;
    }

    /*打开查询面片*/
    public ActionForward openSearchForm(ActionMapping mapping,
            ActionForm form,HttpServletRequest req,HttpServletResponse resp) throws Exception{
        // No JSON is produced here; the page named "searchForm" in the Struts mapping is rendered
        // instead.
        return mapping.findForward("searchForm");
    }

    /*将栏位表单以JSON的形式输出*/
    public ActionForward getFormAsJson(ActionMapping mapping,
            ActionForm form,HttpServletRequest req,HttpServletResponse resp) throws Exception{
        PrintWriter out = null;
        AjaxRespVO respVO = null;
        try{
            out = resp.getWriter();
            UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
            //从req中获取实体ID,处理参数
            int entityId = RequestUtils.getIntParameter(req, "entityId");
            String formName = req.getParameter("formName");
            // preview defaults to false when the parameter is absent and is passed to the service
            // as a Boolean.
            boolean preview = RequestUtils.getBooleanParameter(req, "preview",false);
            // 封装参数
            HashMap params = new HashMap();
            params.put("entityId",entityId);
            params.put("formName",formName);
            params.put("preview",preview);
            HashMap map = ServiceUtils.processService(params,
                    "getFilterForm","searchFormService",userInfo).getData();
            // The three values are read from the keys "form", "sysFieldsType" and "workItemConfig"
            // of the service result, so renaming a key in the service breaks this lookup.
            WorkitemForm form_v = (WorkitemForm)map.get("form");
            SysFieldsType sysType = (SysFieldsType)map.get("sysFieldsType");
            WorkItem item = (WorkItem)map.get("workItemConfig");
            //转换成JSON对象
            JSONObject obj = new FormToJSON(entityId,sysType,item).formToJson(form_v);
            respVO = new AjaxRespVO(true,obj,"");
        }
        catch(Exception ex){
            ex.printStackTrace();
            respVO = new AjaxRespVO(false,null,ex.getMessage());
        }
        out.print(respVO.toString());
        // As in readEntityFields, the envelope is printed whether the form was built or an
        // exception was caught.
        return null;
    }
}
