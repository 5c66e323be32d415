/*
 * Fires a named event and answers with a small JSON-like object literal written straight to the
 * response writer, with no view forward. It builds an EventManager from the entity id, the
 * instance id and the session's UserInfo. A Boolean false from fire is reported as a stopped
 * event; any other result, including null, counts as success.
 */
package com.galnevia.web.action.event;

import com.galnevia.process.event.EventManager;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 处理事件管理的 Action
 */
public class EventManagerAction extends DispatchAction {

	/**
	 * 触发事件，结果以 JSON 写回响应
	 */
	public ActionForward fireEvent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Declared outside the try so the catch block can write its error answer through the same
		// writer.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");
			int entityId = RequestUtils.getIntParameter(request, "entityId");
			// A missing instanceId falls back to 0.
			int objectId = RequestUtils.getIntParameter(request, "instanceId",
					0);
			String eventName = RequestUtils.getStringParameter(request,
					"eventName");
			Object resultObj = (new EventManager(null, entityId, objectId,
					userInfo)).fire(eventName, request);
			// Only a Boolean false ends the request this way; a non-Boolean result falls through
			// to the success answer.
			if (resultObj != null && resultObj instanceof Boolean
					&& !((Boolean) resultObj).booleanValue()) {
				out.write("{success: false, message:'监听器返回终止指令'}");
				return null;
			}
			out.write("{success: true}");
		} catch (Exception ex) {
			ex.printStackTrace();
			// javaScriptEscape keeps quotes in the exception message from breaking the
			// single-quoted message literal.
			out.write("{success: false, message: '"
					+ JavaScriptUtils.javaScriptEscape(ex.getMessage()) + "'}");
		}
		// Returning null tells Struts the response is already written, so no forward follows.
		return null;
	}

}
