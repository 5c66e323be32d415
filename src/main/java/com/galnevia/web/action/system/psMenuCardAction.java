/*
 * Copies the url, title and type request parameters unchanged into request attributes of the same
 * names and forwards to psMenuCard.
 */
package com.galnevia.web.action.system;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * psTree操作的Action
 * 
 */
public class psMenuCardAction extends Action {


	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String url = request.getParameter("url");// 当前点击树节点的URL

		String title = request.getParameter("title");// 当前点击树节点的名称

		String type = request.getParameter("type");// 当前点击树节点的类型

		// A missing parameter is null, and setAttribute with null removes that attribute instead
		// of storing it.
		request.setAttribute("url", url);

		request.setAttribute("title", title);

		request.setAttribute("type", type);

		return mapping.findForward("psMenuCard");
	}
}
