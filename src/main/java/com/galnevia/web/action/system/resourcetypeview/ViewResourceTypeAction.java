/*
 * Fetches one page of resource types from the getResourceType command and exposes it, with paging
 * data, to the list view. The page number and page size come from the request, are reset to
 * defaults when missing or not positive, and are sent to the service as strings. After the shared
 * null, fail and exception checks, several values are stored as request attributes: the page's
 * rows, the total page count, the adjusted current page, a display flag and the return message.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 分页列出资源类型
 * 
 */

public class ViewResourceTypeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil(); /* 用于调用后台业务逻辑命令 */
        HashMap inParams = new HashMap();
        new ResourceTypeViewVO();
        String currentPgaeTemp = request.getParameter("currentPage");
        // The page defaults to 1, and any value of zero or below is reset to 1, so currentPage=-3
        // becomes 1. A non-numeric value throws NumberFormatException, which is not caught here.
        int cp = 1;
        if (currentPgaeTemp != null) {
            cp = Integer.parseInt(currentPgaeTemp);
        }
        if (cp <= 0) {
            cp = 1;
        }
        String pageSizeTemp = request.getParameter("pageSize");
        // The page size defaults to 20 and is reset to 20 when zero or negative, so pageSize=0
        // becomes 20. There is no upper bound, so pageSize=500 is passed through unchanged.
        int pageSize = 20;
        if (pageSizeTemp != null) {
            pageSize = Integer.parseInt(pageSizeTemp);
        }
        if (pageSize <= 0) {
            pageSize = 20;
        }
        // Both paging values go into the map as strings, not Integers.
        inParams.put("currentPage", String.valueOf(cp));
        inParams.put("pageSize", String.valueOf(pageSize));
        try {
            /* 执行命令 */
            CommandResponse cmdResponse = tranUtil.doProcess(inParams,
                    "getResourceType", "resourceTypeViewService", userInfo);
            /* 假如返回结果为空,则返回一个错误的页面 */
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap outParams = cmdResponse.getData();

            /* 将当前页的资源类型信息保存到request中 */
            request.setAttribute("resourceTypeValues", (ArrayList) outParams.get("resourceTypeValues"));
            // totalPage must be a String in the data map; any other type makes this cast throw
            // ClassCastException.
            request.setAttribute("totalPage", (String) outParams.get("totalPage"));

            // The adjusted page number is echoed rather than the raw parameter, so a request for
            // page 0 is shown as page 1.
            request.setAttribute("currentPage", String.valueOf(cp));
            // The int display flag is boxed so it can be stored as a request attribute.
            request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag()));
            request.setAttribute("successMessage", cmdResponse.getRetMsg());
            return mapping.findForward("sucess");
        } catch (CommandException cex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + cex.getMessage());
            return mapping.findForward("error");
        }

    }
}
