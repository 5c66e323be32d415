/*
 * Handles the project overview page: it either loads a project's overview record or saves one
 * built from the submitted form, in both cases through TranUtil calling "ProjectBackgroudService"
 * as the current session user. A status of 0 means the page is being opened, so only projectID and
 * type are sent to getProjectBackgroudByID. Any other status builds a ProjectBackgroudVO from the
 * form. That VO is inserted when backgroudId is 0 and updated otherwise. After the call, the VO
 * taken from the response data is put on the request and forwarded to "success". A null response,
 * a fail flag, an exception flag or a CommandException each set errorMessage and forward to
 * "error".
 */
package com.galnevia.web.action.wbs.backgroud;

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

/**
 * 用于进行项目总览信息的处理
 */
public class ProjectBackgroudAction extends Action {

    /**
     * 根据类名取得Logger
     */
    private ILogger log = LoggerManager.getInstance().create(ProjectBackgroudAction.class.getName());

    /**
     * @param mapping the ActionMapping used to select this instance
     * @param form the optional ActionForm bean for this request (if any)
     * @param request the HTTP request we are processing
     * @param response the HTTP response we are creating
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        //从页面session中取得当前用户信息对象
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        //创建服务类
        TranUtil tranUtil = new TranUtil();

        //取得页面的项目编号
        String projectID = request.getParameter("projectID");
        // projectID is echoed to the view before anything can fail, so the error page receives it
        // too.
        request.setAttribute("projectID", projectID);

        //取得项目总览对象的标识值
        int backgroudId = RequestUtils.getIntParameter(request, "backgroudId", 0);
        
        //取得处理模式
        int status = RequestUtils.getIntParameter(request, "status", 0);

        //取得类型值
        String type1 = request.getParameter("type");
        // Only a missing parameter falls back to "3"; an empty "type" value is passed on
        // unchanged.
        if (type1 == null) {
            type1 = "3";
        }

        // The map keeps projectID as the raw string, while TranUtil and the VO below receive the
        // parsed int.
        HashMap params = new HashMap();
        params.put("projectID", projectID);
        params.put("type", type1);
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric projectID,
        // and this line sits outside the try, so that case never reaches the "error" forward.
        tranUtil.setProjectId(Integer.parseInt(projectID));
        try {
            CommandResponse comRep = null;
            // 如果处理模式是0则其为进入页面事件，则获取重新初始化的信息
            if (status == 0) {
                comRep = tranUtil.doProcess(params, "getProjectBackgroudByID", "ProjectBackgroudService", userInfo);
            } else {
                // 项目总览信息的描述
                ProjectBackgroudVO projectBackgroudVO = new ProjectBackgroudVO();
                // This reads the same parameter with the same default as backgroudId above, so the
                // VO's id always matches the value that chooses between insert and update.
                projectBackgroudVO.setBackgroudId(RequestUtils.getIntParameter(request, "backgroudId", 0));
                projectBackgroudVO.setProjectId(Integer.parseInt(projectID));
                // Every text field defaults to "" when absent, so the VO carries empty strings
                // rather than nulls for fields the form omitted.
                projectBackgroudVO.setCustomerInfo(RequestUtils.getStringParameter(request, "customerInfo", ""));
                projectBackgroudVO.setKeyRequire(RequestUtils.getStringParameter(request, "keyRequire", ""));
                projectBackgroudVO.setProjectTarget(RequestUtils.getStringParameter(request, "projectTarget", ""));
                projectBackgroudVO.setProjectScope(RequestUtils.getStringParameter(request, "projectScope", ""));
                projectBackgroudVO.setAcceptCriteria(RequestUtils.getStringParameter(request, "acceptCriteria", ""));
                projectBackgroudVO.setPracticePolicy(RequestUtils.getStringParameter(request, "practicePolicy", ""));
                // On the save path the service receives three keys: projectID, type and vo.
                params.put("vo", projectBackgroudVO);

                // 如果项目总览编号为零的话，则进行插入处理
                if (backgroudId == 0) {
                    comRep = tranUtil.doProcess(params, "insertProjectBackgroud", "ProjectBackgroudService", userInfo);
                } else {
                    // 进行更新处理
                    comRep = tranUtil.doProcess(params, "updateProjectBackgroud", "ProjectBackgroudService", userInfo);
                }
            }
            // status is forced to 1 for whichever forward follows, error or success, so a reloaded
            // page is treated as a save rather than a fresh load.
            request.setAttribute("status", new Integer("1"));
            if (comRep == null) {
                //如果没有得到返回值
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                //如果得到返回值，处理调用结果
                if (comRep.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + comRep.getRetMsg());//错误信息
                    return mapping.findForward("error");
                } else {
                    if (comRep.getIsException()) {
                        request.setAttribute("errorMessage", "调用异常信息!" + comRep.getRetMsg());//异常信息
                        return mapping.findForward("error");
                    } else {
                        //得到返回数据，并取得显示相关信息
                        HashMap data = comRep.getData();
                        // displayFlag is stored as a String, so the page compares it as text.
                        request.setAttribute("displayFlag", String.valueOf(comRep.getDisplayFlag()));
                        // The page shows the VO the service put under "vo", whether the call was a
                        // load, insert or update; if the service left that key empty the attribute
                        // is null.
                        ProjectBackgroudVO projectBackgroud = (ProjectBackgroudVO) data.get("vo");
                        request.setAttribute("vo", projectBackgroud);
                        return mapping.findForward("success");
                    }
                }
            }
        } catch (CommandException e) {//如果抛出异常
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
