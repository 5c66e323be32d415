/*
 * Puts the url parameter on the request with each ';' turned into '&', e.g. "a.do?x=1;y=2" becomes
 * "a.do?x=1&y=2", and forwards to the mapping named by the forward parameter, or "menuBlank" when
 * that is missing or empty.
 */
package com.galnevia.web.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MenuBlankAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        String url = request.getParameter("url");
        String forward = request.getParameter("forward");
        if(forward == null || forward.equals("")){ forward="menuBlank"; }
        if (url != null) {
            url = url.replaceAll(";", "&");
        }
        request.setAttribute("url", url);
        return mapping.findForward(forward);
    }

}
