/*
 * Loads or saves the background record of one project through TranUtil and the
 * "ProjectBackgroudService" command, then forwards to "success" or "error". The "status" parameter
 * picks the path: 0 or absent reads the record with "getProjectBackgroudByID", and any other value
 * builds a ProjectBackgroudVO from the request's text fields and inserts or updates it. Both paths
 * share one params map holding projectID and type, and one set of response checks. On success the
 * view gets the returned VO, a display flag and the service message as request attributes.
 */
package com.galnevia.web.action.wbs.project.backgroud;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.backgroud.vo.ProjectBackgroudVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class ProjectBackgroudAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(ProjectBackgroudAction.class.getName());

    public ProjectBackgroudAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
        // The session user is passed to every doProcess call below.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        String projectID = request.getParameter("projectID");
        // projectID is echoed to the view before it is validated, so the error page also receives
        // it.
        request.setAttribute("projectID",projectID);
        // RequestUtils falls back to 0 when the parameter is missing or not numeric, so 0 means no
        // existing record.
        int backgroudId = RequestUtils.getIntParameter(request,"backgroudId",0);
        // 0 (also the fallback) selects the read path; any other value selects a save.
        int status = RequestUtils.getIntParameter(request,"status",0);
        String type = request.getParameter("type");
        if (type == null) {
            type = "3";
        }
        HashMap params = new HashMap();
        params.put("projectID",projectID);
        params.put("type",type);
        try {
            // Also checks projectID: a null or non-numeric value throws NumberFormatException and
            // ends at the error forward before any service call.
            tranUtil.setProjectId(Integer.parseInt(projectID));
        } catch (NumberFormatException e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }

        try {
        	
        	 Object rtVO = null; 
        	 CommandResponse cmdResponse;
            if (status == 0) {
                cmdResponse = tranUtil.doProcess(params, "getProjectBackgroudByID",
                	"ProjectBackgroudService",userInfo);

            }else {
                ProjectBackgroudVO vo = new ProjectBackgroudVO();
                // Reads backgroudId again with the same 0 fallback, so the VO holds the same value
                // as backgroudId.
                vo.setBackgroudId(RequestUtils.getIntParameter(request,"backgroudId",0));
                vo.setProjectId(Integer.parseInt(projectID));
                // Absent text fields are stored as empty strings rather than null.
                vo.setCustomerInfo(RequestUtils.getStringParameter(request, "customerInfo", ""));
                vo.setKeyRequire(RequestUtils.getStringParameter(request, "keyRequire", ""));
                vo.setProjectTarget(RequestUtils.getStringParameter(request, "projectTarget", ""));
                vo.setProjectScope(RequestUtils.getStringParameter(request, "projectScope", ""));
                vo.setAcceptCriteria(RequestUtils.getStringParameter(request, "acceptCriteria", ""));
                vo.setPracticePolicy(RequestUtils.getStringParameter(request, "practicePolicy", ""));

                // The VO travels in the same map as projectID and type.
                params.put("vo",vo);

                // Example: backgroudId=0 inserts a new record, while backgroudId=12 updates record
                // 12.
                if (backgroudId == 0)
                	cmdResponse = tranUtil.doProcess(params,
                    "insertProjectBackgroud",
                	"ProjectBackgroudService",userInfo);

                else
                	cmdResponse = tranUtil.doProcess(params,
                    "updateProjectBackgroud",
                	"ProjectBackgroudService",userInfo);
            }

            // Set to 1 whichever branch ran and before any outcome check, so both the error and
            // success views receive it.
            request.setAttribute("status",new Integer(1));
            // Checked in order: no response, then the fail flag, then the exception flag; the
            // first that holds forwards to "error" with its message.
            if (cmdResponse == null){
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if(cmdResponse.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(cmdResponse.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }else {
                 HashMap rt = cmdResponse.getData();
                 request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));
                 // The service's data map is expected to hold the record under "vo" as a
                 // ProjectBackgroudVO; the cast fails on any other type.
                 request.setAttribute("vo",(ProjectBackgroudVO)rt.get("vo"));
                 request.setAttribute("successMessage",cmdResponse.getRetMsg());
                 return mapping.findForward("success");
             }

        }catch (CommandException e) {

            // Any CommandException from doProcess ends here with its message appended.
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
       }

    }
}
