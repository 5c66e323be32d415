/*
 * Holds a class logger and two private helpers for a Struts dispatch action. isError records the
 * first of a null, failed or exceptional CommandResponse as an errorMessage request attribute and
 * reports it. Write2Page writes text to the response and closes the writer.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.actions.DispatchAction;

public class CustomFormAction extends DispatchAction {
    private static ILogger log = LoggerManager.getInstance().create(
            CustomFormAction.class.getName());


    /**
     * Null is tested first, so the flag getters run only on a non-null response.
     */
    private boolean isError(CommandResponse cmdResponse,
                            HttpServletRequest request) {
        boolean isError = false;
        if (!isError && (cmdResponse == null)) {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true;
        }
        if (!isError && cmdResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!"
                    + cmdResponse.getRetMsg());
            isError = true;
        }
        if (!isError && cmdResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!"
                    + cmdResponse.getRetMsg());
            isError = true;
        }
        return isError;
    }

    private void Write2Page(String json, HttpServletResponse response)
            throws IOException {
        PrintWriter out = response.getWriter();
        out.write(json);
        out.close();
    }
}
