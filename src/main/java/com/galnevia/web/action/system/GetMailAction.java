/*
 * Loads the mail settings of the mailHandler bean from the Spring bean file named by the
 * ServiceConfig parameter into a new MailHandler, then runs the "getmail" command on systemService
 * through TranUtil. The bean is found among the root's direct children by its id, and each child
 * element's name attribute picks which setter receives its value attribute. Only when parsing and
 * the command both succeed are displayFlag and the populated mailHandler placed on the request and
 * "success" returned; otherwise an error message is set and "error" returned.
 */
package com.galnevia.web.action.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.command.CommandException;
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

public class GetMailAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//1.从session中获取UserInfo信息
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");
		MailHandler mailHandler=new MailHandler();
		try
		{
			String temp2 = Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
			SAXReader reader = new SAXReader();
			  // 从服务配置所在目录加载 Spring DTD
			  reader.setEntityResolver(new EntityResolver(){
			  // Same DTD lookup as the handler list, but an open failure is wrapped in a
			  // RuntimeException, so reader.read fails and the outer catch forwards to error.
			  public InputSource resolveEntity(String string1, String string2) {
			            if(string1.equals("-//SPRING//DTD BEAN//EN")){
			            String str="";   
			            DataInputStream din=null;
			            try{
			            	String impSource=Environment.getInstance().getParameter("ServiceConfig").getValue();
			            	String subre=impSource.substring(0, impSource.lastIndexOf("/"));
			            	str = subre+"/spring-beans.dtd";
			            	din=new DataInputStream(new BufferedInputStream(new FileInputStream(str))); 
				         } catch (Exception ex) {
				        	 throw new RuntimeException(ex);
				       }
			            return new InputSource(din);
			           }
			            return null;
			    }
		     	});

			   Document doc=reader.read(temp2);
			   Element families = doc.getRootElement();
			   // Walks only the root's direct children; if several carry the id mailHandler, later
			   // values overwrite earlier ones, and if none does the handler stays as constructed.
			   for(Iterator it=families.elements().iterator();it.hasNext();){
			          
			           Element family =(Element)it.next();
			           if("mailHandler".equals(family.attributeValue("id"))){
			           // Each child element must carry a name attribute, since its value is
			           // compared with equals; names other than the seven listed are ignored.
			           for(Iterator it1=family.elementIterator();it1.hasNext();){
     			              Element param=(Element)it1.next();
     			              param.attributeValue("name");
            			     if(param.attributeValue("name").equals("mail_smtp_host")){
     			   	              // Values are copied as strings; a missing value attribute passes
     			   	              // null to the setter.
     			   	              mailHandler.setMail_smtp_host(param.attributeValue("value"));
     			                }
     			             else if(param.attributeValue("name").equals("mail_smtp_port")){
     				                mailHandler.setMail_smtp_port(param.attributeValue("value"));
     				          }
     			             else if(param.attributeValue("name").equals("mail_smtp_auth")){
     				                mailHandler.setMail_smtp_auth(param.attributeValue("value"));
     				              }
     			             else if(param.attributeValue("name").equals("username")){
     				                mailHandler.setUsername(param.attributeValue("value")); 
     				              }
     			             else if(param.attributeValue("name").equals("pswd")){
     				                mailHandler.setPswd(param.attributeValue("value"));
     				              }
     			             else if(param.attributeValue("name").equals("fromaddr")){
     				                mailHandler.setFromaddr(param.attributeValue("value")); 
     				              }
     			             else if(param.attributeValue("name").equals("mailflag")){
     				                mailHandler.setMailflag(param.attributeValue("value")); 
     				             }
     			          }
      			     }
      		      }
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", "读取邮件配置失败!" + e.getMessage());
			return mapping.findForward("error");
		}
		//3.封装请求数据到Map
		HashMap request_data = new HashMap();
		try {
		    CommandResponse cmdResponse = null;
			// Same command as the handler list; the MailHandler filled above is exposed only after
			// the checks below pass.
			cmdResponse = tranUtil.doProcess(request_data, "getmail", "systemService", userInfo);
			
			
			// A null response, the fail flag and the exception flag are checked in that order.
			if (cmdResponse == null) {
				//这里不应该为空
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cmdResponse.getFailFlag()){
				//具体命令失败信息
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if(cmdResponse.getIsException()){
				//具体命令调用时发生的异常信息
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			
			cmdResponse.getData();
			request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));
			// The view reads the mail settings from this attribute.
			request.setAttribute("mailHandler",mailHandler);
			
			
			return mapping.findForward("success");
			
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
}
