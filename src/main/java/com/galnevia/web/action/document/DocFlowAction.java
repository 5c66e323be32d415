/*
 * Redirects a document's workflow request to the workflow-append action. The target gets the
 * document id as objectID and this request's objectID as objecttype, followed by the request's
 * other parameters joined with "&".
 */
package com.galnevia.web.action.document;

import com.galnevia.process.system.report.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DocFlowAction
  extends DispatchAction
{
  public ActionForward toFlowMgr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    String objectId = request.getParameter("objectID");
    String docId = request.getParameter("docId");
    String params = CommonUtils.ParameterUtils.concatParams(request, null, "&");
    // Each value is URL-encoded as UTF-8 so reserved characters cannot split the query string. The
    // swap of ids here is what the target action receives as objectID and objecttype.
    response.sendRedirect("/project/system/flow/appendWorkFlowAction.do?objectID=" + encodeQueryValue(docId) + "&objecttype=" + encodeQueryValue(objectId) + "&" + params);
    



    // Returning null tells Struts that no forward follows, because the redirect has already been
    // sent on the response.
    return null;
  }
  
  private static String encodeQueryValue(String value)
    throws UnsupportedEncodingException
  {
    // String.valueOf turns a missing parameter into the text "null" rather than throwing, so the
    // redirect is always built.
    return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }
}
