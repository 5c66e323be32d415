/*
 * Reads the cron expression of a named trigger bean from the service configuration XML, then calls
 * the "getTrigger" command of "systemService". On success, it splits the cron string into its
 * fields and exposes them as request attributes for the "success" view. The trigger name comes
 * from the request parameter, then a request attribute, then the default "cronTrigger". The XML is
 * parsed with dom4j, which resolves the Spring beans DTD from a file in the configuration's
 * directory. A parse failure, or a null, failed or exceptional command response, forwards to
 * "error" with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetTriggerAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil centerCDInfoTran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// Stays empty if no matching bean or property is found, which later blanks every cron
		// field attribute.
		String cronExpression = "";
		String triggerName = request.getParameter("triggerName");
		
		// The parameter wins over a request attribute of the same name; the default applies only
		// when both are null.
		if(triggerName==null)
		{
			triggerName=(String) request.getAttribute("triggerName");
		}
		if(triggerName==null)
		{
			triggerName="cronTrigger";
		}

		try{
		    
		    // Doubled slashes are collapsed before the path is handed to SAXReader.read, so
		    // "conf//service.xml" becomes "conf/service.xml".
		    String fileStr=Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
		    Document doc = null;
		    SAXReader reader = new SAXReader() ;
		    // resolve the Spring beans DTD from the directory of the service configuration
		    reader.setEntityResolver(new EntityResolver() {
		    	public InputSource resolveEntity(String publicId, String systemId) {  
		    	    // Only this public ID is resolved locally; returning null for any other lets
		    	    // the parser fall back to its default resolution.
		    	    if (publicId.equals("-//SPRING//DTD BEAN//EN")) { 
		    	    	DataInputStream stream = null;
		    	    		int startPart = 0; 
		        		String path = "";
		    	    	   	try {
		    	    	        path = Environment.getInstance().getParameter("ServiceConfig").getValue();
		    	    	    	startPart = path.lastIndexOf("/");
		    	    	    	// The DTD is taken from the configuration file's own directory: a
		    	    	    	// value ending in "/conf/service.xml" gives
		    	    	    	// ".../conf/spring-beans.dtd".
		    	    	    	String realPath = path.substring(0, startPart) + "/spring-beans.dtd";
			    	    	    stream = new DataInputStream(new BufferedInputStream(new FileInputStream(realPath)));
		    	    	    } catch (Exception e) {
		    	    	    		}
		    	    	
		    	        return new InputSource(stream);  
		    	    }
		    	  return  null ;  
		    	  } }) ;
		    doc = reader.read(fileStr);
		    
		    Element root = doc.getRootElement();
		    
		    // Only direct children of the root are scanned, and a child is used only if its id
		    // equals triggerName; if several children yield a cronExpression, the last one read
		    // wins.
		    for(Iterator iter = root.elements().iterator(); iter.hasNext(); )
		    {
		    	Element element = (Element) iter.next();
		    	if(element.attributeValue("id")!=null&&element.attributeValue("id").equals(triggerName))
		    	{
		    		for(Iterator it = element.elementIterator(); it.hasNext(); )
				    {
		    			Element cron = (Element) it.next();
		    			String value = cron.attributeValue("name");
		    			// Matches a child such as <property name="cronExpression" value="0 30 2 *
		    			// * ?"/> and keeps its value attribute.
		    			if(cron.attributeValue("name").equals("cronExpression"))
		    			{
		    				cronExpression = cron.attributeValue("value");
		    			}
				    }
		    	}
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
			request.setAttribute("errorMessage", "读取配置文件错误!" + e.getMessage());
			return mapping.findForward("error");
		}

		// The command gets an empty request map; the trigger name and cron fields come only from
		// the XML, not from the service.
		HashMap reqHsp = new HashMap();
		try {
			CommandResponse response_ = centerCDInfoTran.doProcess(reqHsp, "getTrigger", "systemService",
					userInfo);
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = response_.getData();
				// Trimming and splitting on runs of whitespace tolerates extra spaces, so "0  30 2
				// * * ?" still yields six fields.
				String[] cronStr = cronExpression.trim().split("\\s+");
				request.setAttribute("displayFlag", String.valueOf(response_.getDisplayFlag()));
				request.setAttribute("triggerName", triggerName);
				// Fields map in order to seconds, minutes, hours, day of month, month, day of week
				// and an optional year, which is "" when there are six fields. Any other count
				// blanks all seven attributes, including an empty expression, which splits into a
				// single empty field.
				if(cronStr.length==7 || cronStr.length==6)
				{
					request.setAttribute("year", cronStr.length==7 ? cronStr[6] : "");
					request.setAttribute("dayofweek", cronStr[5]);
					request.setAttribute("month", cronStr[4]);
					request.setAttribute("dayofmonth", cronStr[3]);
					request.setAttribute("hours", cronStr[2]);
					request.setAttribute("seconds", cronStr[0]);
					request.setAttribute("minutes", cronStr[1]);
				}
				else
				{
					request.setAttribute("year", "");
					request.setAttribute("dayofweek", "");
					request.setAttribute("month", "");
					request.setAttribute("dayofmonth", "");
					request.setAttribute("hours", "");
					request.setAttribute("seconds", "");
					request.setAttribute("minutes", "");
				}
				// A successMessage already on the request takes precedence over the service's
				// return message.
				request.setAttribute(
						"successMessage",
						request.getAttribute("successMessage") != null ? request
								.getAttribute("successMessage") : response_
								.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}

	}

}
