package com.galnevia.web.action.system.vocation;

import com.galnevia.command.CommandResponse;

import javax.servlet.http.HttpServletRequest;

public class VocationUtils {

    /**
     * Sets the error message on the request when the call failed.
     * 
     * @param response
     * @param request
     * @return true if an error was found
     */
    public static boolean isError(CommandResponse response, HttpServletRequest request) {
        boolean flg = false;
        // Null is checked first so later checks never dereference a null response; flg lets the
        // first matching check win and keeps its message.
        if (!flg && response == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            flg = true;
        }
        if (!flg && response.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
            flg = true;
        }
        if (!flg && response.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
            flg = true;
        }
        return flg;
    }

}
