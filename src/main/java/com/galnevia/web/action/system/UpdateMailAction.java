/*
 * Saves mail server settings from a form. Seven request parameters are written into the matching
 * property elements of the mailHandler bean in the ServiceConfig XML, and the file is saved. The
 * same values are then set on the object returned by MailHandler.createMailHandler, and the
 * "updatemail" command of systemService is run. Any exception while reading or writing the file
 * forwards to "error" before the other steps run. After that, the command response decides between
 * "success" and "error".
 */
package com.galnevia.web.action.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 跟新外系统配置
 */
public class UpdateMailAction extends Action{
	/**
	 * Each request parameter is copied to one fixed property name; properties of mailHandler not
	 * listed below keep their values in the file.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tutil=new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");	
		String mailSmtpHost = request.getParameter("mailSmtpHost");
		String mailSmtpPort = request.getParameter("mailSmtpPort");	
		String userName = request.getParameter("userName");
		String userPassword = request.getParameter("userPassword");
		String userAddr = request.getParameter("userAddr");
		// The parameter is named mail_smtp_auth, not in camel case like the other inputs.
		String mailSmtpAuth = request.getParameter("mail_smtp_auth");
		String mailFlag = request.getParameter("mailflag");
		
		HashMap params=new HashMap();
		
		//读取外系配置文件
		try{
			// Collapses doubled slashes in the configured path; the normalized path is both read
			// and overwritten.
			String xml= Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
			SAXReader reader= new SAXReader();
			// Serves the Spring beans DTD from spring-beans.dtd in the config file's directory;
			// other public ids return null for default resolution.
			reader.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId) {
					if (publicId.equals("-//SPRING//DTD BEAN//EN"))
					{
						String prefix="";
						DataInputStream in=null;
						try
						{
							String webPath= Environment.getInstance().getParameter("ServiceConfig").getValue();
						    // Example: "/opt/conf/beans.xml" yields "/opt/conf/spring-beans.dtd".
						    webPath=webPath.substring(0, webPath.lastIndexOf("/")); 
							prefix=webPath+"/spring-beans.dtd";
							in=new DataInputStream(new BufferedInputStream(new FileInputStream(prefix)));
						}
						catch(Exception e)
						{
							in = null;
						}
						return new InputSource(in);
					}
					return null;
				}
				
			});
			Document doc=reader.read(xml);	
		    Element root = doc.getRootElement();
		    // Scans only direct children of the root element, so a mailHandler bean nested inside
		    // another element is not found.
		    for(Iterator it = root.elements().iterator(); it.hasNext();)    
		    {   
		      Element elm = (Element) it.next();   
		      String beanid = elm.attributeValue("id");   
		      // Comparing against the constant means beans without an id give false here instead
		      // of failing.
		      if("mailHandler".equals(beanid)){
		    	  Iterator its = elm.elementIterator();
		    	  while(its.hasNext())
		    	  {
		    		  // Walks every child element of the bean; each is matched by its name
		    		  // attribute against the seven known property names.
		    		  Element propertyElement = (Element)its.next();	
		    		  propertyElement.attributeValue("name");
		    		  if(propertyElement.attributeValue("name").equals("mail_smtp_host")){
		    			  propertyElement.setAttributeValue("value", mailSmtpHost);
		    		  }else if(propertyElement.attributeValue("name").equals("mail_smtp_port")){
		    			  propertyElement.setAttributeValue("value", mailSmtpPort);
		    		  }else if(propertyElement.attributeValue("name").equals("mail_smtp_auth")){
		    			  propertyElement.setAttributeValue("value", mailSmtpAuth);
		    		  }else if(propertyElement.attributeValue("name").equals("username")){
		    			  propertyElement.setAttributeValue("value", userName);
		    		  }else if(propertyElement.attributeValue("name").equals("pswd")){
		    			  // pswd receives the submitted password, which is then saved in the XML
		    			  // file as plain text.
		    			  propertyElement.setAttributeValue("value", userPassword);
		    		  }else if(propertyElement.attributeValue("name").equals("fromaddr")){
		    			  propertyElement.setAttributeValue("value", userAddr);
		    		  }else if(propertyElement.attributeValue("name").equals("mailflag")){
		    			  propertyElement.setAttributeValue("value", mailFlag);
		    		  }	    		    
		    	  }
		      }
		    }   
			OutputFormat format =OutputFormat.createPrettyPrint();
			format.setLineSeparator(System.getProperty("line.separator"));
			format.setEncoding("gb2312");
			// Overwrites the config file with pretty-printed output declared as gb2312 and using
			// the platform line separator.
			XMLWriter writer= new XMLWriter(new FileOutputStream(new File(xml)),format);
			writer.write(doc);
			writer.close();		   
		    // The audit text holds host, port, auth and flag only; user name, password and sender
		    // address are left out.
		    String log=mailSmtpHost+"  "+mailSmtpPort+"  "+mailSmtpAuth+"  "+mailFlag;
		    BizLogger.getInstance().info("系统管理", "外系统配置", "修改外系统配置："+log, userInfo, null);
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage","外系统配置更新失败!"+e.getMessage());
			return mapping.findForward("error");
		}
		//更新邮件服务器设置
		try{
			// Applies the same values directly to the MailHandler object; anything thrown here is
			// caught and the request still goes on to the command call.
			MailHandler mailHandler=MailHandler.createMailHandler();
			mailHandler.setMail_smtp_host(mailSmtpHost);
			mailHandler.setMail_smtp_port(mailSmtpPort);
			mailHandler.setMail_smtp_auth(mailSmtpAuth);
			mailHandler.setUsername(userName);
			mailHandler.setPswd(userPassword);
			mailHandler.setFromaddr(userAddr);
			mailHandler.setMailflag(mailFlag);
		}catch(Exception ex){
			
		}
		CommandResponse response1=null;
		try {
			// Runs the "updatemail" command of systemService with an empty params map.
			response1 = tutil.doProcess(params,"updatemail","systemService", userInfo);
			// A null response means no call was made; a fail flag or an exception flag each
			// forward to "error" with the returned message.
			if( response1 ==null){
				//表示没有进行交易调用
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else if(response1.getFailFlag()){
				//表示调用出错
				request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}else if(response1.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());					
				return mapping.findForward("error");
			
			}else{
				Map data=response1.getData();		
				// Only displayFlag is passed on; this action sets no successMessage.
				request.setAttribute("displayFlag", String.valueOf(response1.getDisplayFlag()));
			}
			
						
			return mapping.findForward("success"); 
		
		}catch(CommandException ex){
			//表示出现未知错误或不可说明的错误
			request.setAttribute("errorMessage","未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
	

	}
	
}
