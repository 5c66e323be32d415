/*
 * Sends the layout of one entity view to the client as JSON. getViewCfg reads entityId and
 * viewName, loads that view from a new WorkitemConfiguration and converts it with viewToJson,
 * which calls fieldToJson for each entry of the view's field list. The result, or the exception
 * message on any failure, is wrapped in an AjaxRespVO and printed to the response. Because null is
 * returned, Struts forwards nowhere and the printed text is the whole reply.
 */
package com.galnevia.web.action.share;

import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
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

public class EntityViewAction extends DispatchAction {
    public ActionForward getViewCfg(ActionMapping mapping,ActionForm form,
            HttpServletRequest req,HttpServletResponse resp) throws Exception{
        PrintWriter out = null;
        AjaxRespVO ret = null;
        try{
            out = resp.getWriter();
            //从req中获取实体和view的属性
            int entityId = RequestUtils.getIntParameter(req, "entityId");
            String viewName = RequestUtils.getStringParameter(req, "viewName");
            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkitemView view = config.getWorkitem(entityId).getView(viewName);
            //JSON对象化
            JSONObject obj = viewToJson(view);
            ret = new AjaxRespVO(true,obj,"");
        }
        catch(Exception ex){
            ex.printStackTrace();
            ret = new AjaxRespVO(false,null,ex.getMessage());
        }
        // Printed on both paths: on success it holds the view JSON with an empty message, on
        // failure null data and the exception message.
        out.print(ret.toString());
        return null;
    }
    /*WorkitemView属性对象化*/
    public JSONObject viewToJson(WorkitemView view){
        // json-lib's JSONObject(true) builds a null object that serializes as null, so a missing
        // view yields null instead of an empty object.
        JSONObject obj = new JSONObject(null == view);
        if (null == view){
            return obj;
        }
        obj.element("entityId",view.getEntityid());
        obj.element("name",view.getName());
        obj.element("displayName",view.getDisplayName());
        obj.element("sysType",view.getSystype());

        //栏位对象化
        List fieldList = view.getFieldList();
        JSONArray fieldArray = new JSONArray();
        // The size is read once into pos; fields keep their list order in the array.
        for (int i = 0,pos = fieldList.size();i < pos;i++){
            fieldArray.add(fieldToJson((WorkitemFormField)fieldList.get(i)));
        }
        obj.element("fieldList",fieldArray);
        return obj;
    }

    public JSONObject fieldToJson(WorkitemFormField field){
        // Same null handling as viewToJson, so a null entry in the field list becomes a JSON null
        // in fieldArray.
        JSONObject obj = new JSONObject(null == field);
        if (null == field){
            return obj;
        }
        obj.element("name",field.getName());
        obj.element("width",field.getWidth());
        obj.element("inputType",field.getInputtype());
        obj.element("displayName",field.getDisplayName());
        return obj;
    }
}
