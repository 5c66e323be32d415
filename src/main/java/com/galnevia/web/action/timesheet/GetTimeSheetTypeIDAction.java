/*
 * Returns a single time-sheet type ID as the raw response body, for callers that read plain text
 * rather than a forwarded page. An empty parameter map is sent to the getTimeSheetTypeID command
 * of timeSheetDataService with the session user, and on success the value under returnVal is
 * printed. Reported failures print the service's own retMsg, or a fixed no-call message, with
 * println, while thrown exceptions print failed. Every path, success included, returns the
 * empty-named forward.
 */
package com.galnevia.web.action.timesheet;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取TimeSheetTypeID的Action
 * 
 */
public class GetTimeSheetTypeIDAction extends Action {

    /** 日志输出类 */
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    /**
     * 获取TimeSheetTypeID
     * 
     * @param mapping Struts中的对应关系类
     * @param form Action中的表单
     * @param request 请求的Request实体
     * @param response 返回的Response实体
     * 
     * @return ActionForward Struts转向基本类
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 辅助类初始化
        TranUtil util = new TranUtil();
        // 组装参数
        HashMap<String, String> paraMap = new HashMap<String, String>();
        // 进行处理
        try {
            // No request parameters are read; the result depends only on the command, the service
            // name and the session's UserInfo.
            CommandResponse resp = util.doProcess(paraMap,
                    "getTimeSheetTypeID", "timeSheetDataService", userInfo);
            // 对返回值进行处理
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");
            }
            // Checked only after the null test, because getFailFlag on a null response would
            // throw; if both flags are true, only this branch runs and its retMsg is printed.
            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                response.getWriter().println(resp.getRetMsg());
                return mapping.findForward("");
            }
            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                response.getWriter().println(resp.getRetMsg());
                return mapping.findForward("");
            }
            // 取得返回值
            HashMap returnMap = resp.getData();
            // 设置返回值
            response.getWriter().print((Integer) returnMap.get("returnVal"));
        } catch (CommandException e) {
            // A thrown CommandException and any other exception are handled the same way, and an
            // IOException while writing failed is dropped so the method still returns its forward.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            try {
                response.getWriter().print("failed");
            } catch (IOException e1) {
            }
            return mapping.findForward("");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            try {
                response.getWriter().print("failed");
            } catch (IOException e1) {
            }
            return mapping.findForward("");
        }
        // The success path falls through to here after printing. The cast picks print(Object), so
        // an Integer such as 3 is written as 3 and an absent key as null, while a value of another
        // type throws ClassCastException, which the generic catch turns into failed.
        return mapping.findForward("");
    }
}
