/*
 * Sends the task IDs found in posted XML to equipmentService's insertEquipUse command for one
 * project and answers with plain text rather than a page. IDs come from the id attributes of
 * UploadTask/Tasks/Task elements. With none it writes 1 without calling the service; otherwise it
 * writes the command's ret value. Call failures forward to the error view.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class InsertEquipUseAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			 HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session = request.getSession();       
        TranUtil command = new TranUtil();
        UserInfo userinfo=(UserInfo)session.getAttribute("userInfo");
        String startdate = request.getParameter("startdate");
        String finishdate = request.getParameter("finishdate");
        String projectID = request.getParameter("projectID");
        // Curly left double quotes are turned into plain ones before parsing, so quoted attribute
        // values still read as XML.
        String idxml = request.getParameter("idxml").replaceAll("“", "\"");
        
        ArrayList al = new ArrayList();
        Document doc=null;
        try {
        	SAXReader reader = new SAXReader();
        	// External general and parameter entities and external DTD loading are switched off,
        	// so parsing reads only the posted string.
        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	doc=reader.read(new StringReader(idxml));
			
        } catch (DocumentException | SAXException e) {
			// unparsable input leaves doc null and no ids are collected
		}
		if(doc!=null){
			Element root=doc.getRootElement();
			if(root!=null&&root.getName().equals("UploadTask")){
				Element tasks=root.element("Tasks");
				if(tasks!=null){
					List list=tasks.elements("Task");
					for (int i = 0; i <list.size(); i++) {
						Element task=(Element)list.get(i);
						
						// An id is kept only when it is non-blank after trimming, so ids " 4 ", ""
						// and "5" give ["4", "5"]; repeated ids stay repeated.
						if(task.attribute("id").getText()!=null&&!task.attribute("id").getText().trim().equals("")){
							al.add(task.attribute("id").getText().trim());
						}
					}
				}
			}
		}
		HashMap map = new HashMap();
		
		
		map.put("userID", userinfo.getUserID());
		map.put("startdate", startdate);
		map.put("finishdate", finishdate);
		// Unlike the approval action, the dates are not defaulted, so a missing date reaches the
		// service as null; projectID is sent as a string.
		map.put("projectID", projectID);
		map.put("ids", al);
		try {
			// The empty check sits inside the try because getWriter can throw IOException; the
			// null return means Struts does no forward.
			if(al.size()==0){
				response.getWriter().print("1");
				return null;
			}
			CommandResponse rsp = command.doProcess(map,"insertEquipUse", "equipmentService", userinfo);
            if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (rsp.getFailFlag()) {	//返回不成功
				
				request.setAttribute("errorMessage", "调用错误信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {	//返回异常信息
				request.setAttribute("errorMessage", "调用异常信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			String ret = (String)rsp.getData().get("ret");
			// ret is written unchanged as the whole response body.
			response.getWriter().print(ret);
		} catch (CommandException e) {
			 request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	         return mapping.findForward("error");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
