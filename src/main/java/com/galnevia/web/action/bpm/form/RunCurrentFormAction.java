/*
 * Decides which page renders the current workflow step's form. getFormType asks the
 * getCurrentFormType command of defaultFormService for the step's form type, a comma-separated
 * string, and picks a forward from its parts. The result is one of: fixed default pages for some
 * codes, a cfg page prepared by a second getWorkItem call to cfgFormService, or a direct forward
 * to a path carried inside the type string. The flow, step and object parameters are copied into
 * request attributes so the chosen page can read them. isError turns a missing, failed or
 * exception-flagged command response into an errorMessage attribute and the error forward.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 描述：运行界面
 * 类型：Action
 */
public class RunCurrentFormAction extends DispatchAction {

    /**
     * Class-wide logger; in this class it records the path used for the direct forward.
     */
    private static ILogger log = LoggerManager.getInstance().create(RunCurrentFormAction.class.getName());


    public RunCurrentFormAction() {
        super();
    }


    /**
     * DispatchAction reaches this method through the mapping's dispatch parameter. Only flowid and
     * stepid go to the type lookup; the instance ids and object fields are used later, for the
     * attributes and for the cfg call.
     */
    public ActionForward getFormType(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        HttpSession  session = request.getSession();
        TranUtil doCommand = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String flowid = request.getParameter("flowid");
        String flowInsId = request.getParameter("flowInsId");
        String stepid = request.getParameter("stepid");
        String stepInsId = request.getParameter("stepInsId");
        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        HashMap reqMap = new HashMap();
        reqMap.put("flowid", flowid);
        reqMap.put("stepid", stepid);

        // Stays empty when the type string splits into neither one nor three parts, or into one
        // part other than "1"; findForward is then called with an empty name.
        String forward = "";

        try {
            CommandResponse response1 = doCommand.doProcess(reqMap,"getCurrentFormType","defaultFormService",userInfo);
            // isError has already stored errorMessage when it returns true.
            if (isError(response1, request)) {
                return mapping.findForward("error");
            }
            HashMap resMap = response1.getData();
            String formtype = "";
    		// resMap must hold a "type" entry, otherwise toString throws and the catch below
    		// handles it. Example: "0,8,x" splits into three parts whose second part is "8", so
    		// forward becomes default and formtype "8".
    		String[] reformtype = resMap.get("type").toString().split(",");
            String viewParm = "";
    		// Tests run in a fixed order: the second part is checked first (8 or 4, then 6), and
    		// only after that is the first part tested for 1. Any other three-part value treats
    		// the second part as a page path.
    		if(reformtype.length == 3){
    			if(("8".equals(reformtype[1]))||("4".equals(reformtype[1]))){
    				 forward = "default";//缺省页面
    				 formtype = reformtype[1];
                }else if("6".equals(reformtype[1])){
                	forward = "default2";
                	formtype = reformtype[1];
                }else if("1".equals(reformtype[0])){
        	        // The third part is the form id the cfg page is built for.
        	        String c_formid = reformtype[2];
    			    formtype = reformtype[0];
	                forward = "cfg";
	                // The first response's map is reused as the request map for getWorkItem, so
	                // its existing entries, type included, travel with the added ids.
	                resMap.put("flowid", flowid);
	                resMap.put("stepid", stepid);
	                resMap.put("formid", c_formid);
	                resMap.put("flowexpid", flowInsId);
	                resMap.put("stepexpid", stepInsId);
	                resMap.put("objectid", objectid);
	                resMap.put("objecttype", objecttype);
	
	                // Unlike the first call, this response is read without isError, so a null
	                // result ends in the catch block below.
	                CommandResponse  rep = doCommand.doProcess(resMap,"getWorkItem","cfgFormService",userInfo);
	                HashMap resMapNew = rep.getData();
	                List list_bpm = (List) resMapNew.get("workItemlist");
	
	                // 表单事件列表formEventList
	                List formEventList = (List) resMapNew.get("formEventList");
	                // 表单事件域列表formFieldEventList
	                List fromFieldEventList = (List) resMapNew.get("fromFieldEventList");
	
	                // 如果fid为空，则值为0。
	                String fid_postil_permit = (String) resMapNew.get("fid");
	                // Absent fid becomes "0", so the page always receives a value for this
	                // attribute.
	                if (null == fid_postil_permit) {
	                    fid_postil_permit = "0";
	                }
	
	                request.setAttribute("stepName", (String) resMapNew.get("stepName"));
	                request.setAttribute("steptype", (String) resMapNew.get("steptype"));
	                // 表单事件列表formEventList
	                request.setAttribute("formEventList", formEventList);
	                // 表单事件域列表formFieldEventList
	                request.setAttribute("fromFieldEventList", fromFieldEventList);
	                // 批示权限ID
	                request.setAttribute("fid", fid_postil_permit);
	                // 工作项列表
	                request.setAttribute("workItemlist", list_bpm);
	                request.setAttribute("formid", c_formid);
	                request.setAttribute("objectName", (String) resMapNew.get("objectName"));
	                request.setAttribute("formInfo", resMapNew.get("formInfo"));
	                request.setAttribute("hisSteps", resMapNew.get("hisSteps"));
	                request.setAttribute("stepOpinion", resMapNew.get("stepOpinion"));
                }else{
                    // 其他表单直接跳转到类型中给出的页面
                    String stepName = (String) resMap.get("stepName");
                    // On this path stepName and steptype come from the type lookup response; the
                    // page reads the type as stepType.
                    String stepType = (String) resMap.get("steptype");
                    request.setAttribute("formtype", formtype);
                    request.setAttribute("flowid", flowid);
                    request.setAttribute("flowexpid", flowInsId);
                    request.setAttribute("stepid", stepid);
                    request.setAttribute("stepexpid", stepInsId);
                    request.setAttribute("objectid", objectid);
                    request.setAttribute("objecttype", objecttype);
                    // type is set to "1" only on the direct-path branch.
                    request.setAttribute("type", "1");
                    request.setAttribute("stepName", stepName);
                    request.setAttribute("stepType", stepType);
                    StringBuffer path = new StringBuffer();
                    path.append(reformtype[1]);
                    log.info("/.." + path.toString());
                    // Example: a type of "2,/a/b.jsp,5" gives the path "/../a/b.jsp". The false
                    // argument makes this a server-side forward rather than a redirect, so the
                    // attributes just set reach that page. Returning here skips the common
                    // attributes below.
                    return new ActionForward("/.." + path.toString(), false);
                }
    		}else if(reformtype.length == 1){
    			// A one-part type selects cfg only for "1". For any other one-part value, formtype
    			// still records the code.
    			if("1".equals(reformtype[0])) forward = "cfg";
    			formtype = reformtype[0];
    		}
            // Shared attributes for the default, default2, cfg and one-part results; the
            // direct-path branch sets its own copy.
            request.setAttribute("formtype", formtype);
            request.setAttribute("flowid", flowid);
            request.setAttribute("flowexpid", flowInsId);
            request.setAttribute("stepid", stepid);
            request.setAttribute("stepexpid", stepInsId);
            request.setAttribute("objectid", objectid);
            request.setAttribute("objecttype", objecttype);
        }
        catch (Exception e) {
            // Any exception, including a missing type entry or an unexpected cast, ends at the
            // error forward with the exception message appended.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward(forward);
    }

    /**
     * Each check runs only while retVal is still false, so the first problem found sets the
     * message and later checks are skipped. This ordering also keeps the flag getters from being
     * called on a null response. The order is null, then fail flag, then exception flag.
     */
    private boolean isError(CommandResponse response, HttpServletRequest request) {
        boolean retVal = false;

        /**
         * 如果返回数据为空则判断为有异常
         */
        if (!retVal && response == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            retVal = true;
        }
        /**
         * 检查失败标志
         */
        if (!retVal && response.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
            retVal = true;
        }
        /**
         * 检查是否有异常
         */
        if (!retVal && response.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
            retVal = true;
        }

        return retVal;
    }

    /**
     * Writes the text straight into the response body and closes the writer, so nothing more can
     * be written to the response afterwards.
     */
    private void Write2Page(String text, HttpServletResponse response) throws IOException {
        PrintWriter out = response.getWriter();
        out.write(text);
        out.close();
    }
}
