/*
 * Handles a form post that edits the service configuration: it loads the Spring bean XML named by
 * the ServiceConfig parameter, writes submitted request values into the properties of each
 * top-level bean whose id ends in "Handler", and saves the file back in place. Values for the
 * mailHandler bean are also collected into a map and applied to the MailHandler object through a
 * Spring bean wrapper. Finally the "updatemail" command of systemService is run through TranUtil,
 * and the response decides between the "success" and "error" forwards. A failure while reading or
 * writing the file stops the request before the other two steps.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.BeanWrapperImpl;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 跟新外系统配置
 */
public class UpdateHandlerAction extends Action{
	/**
	 * Parameter names are built from the bean id and the property key, so the page must name its
	 * inputs in the form "<beanId>_<key>_<label>". Any exception other than CommandException from
	 * the file stage or the command call ends in the "error" forward with an errorMessage.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tutil=new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");	
		
		// params goes to the command call empty; mailValues collects mailHandler property name to
		// submitted value for the bean-wrapper update.
		HashMap params=new HashMap();
		HashMap mailValues=new HashMap();
	
		//读取外系配置文件
		try{
			// Collapses doubled slashes, e.g. "/opt/conf//beans.xml" becomes
			// "/opt/conf/beans.xml"; the same path is used to write the file back.
			String xml= Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
			SAXReader reader= new SAXReader();
			// Supplies the Spring beans DTD from a local spring-beans.dtd instead of its system
			// id; any other public id returns null so the parser resolves it normally.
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
						    // Takes the directory of the configured path, e.g.
						    // "/opt/conf/beans.xml" gives "/opt/conf/spring-beans.dtd".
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
		
			// Selects the id attribute of each bean directly under the beans root; nested beans
			// are not visited.
			List list = doc.selectNodes("/beans/bean/@id");	
			for (Iterator beanNameIter=list.iterator();beanNameIter.hasNext();)
			{
				Attribute beanName=(Attribute) beanNameIter.next();
				// String.matches must cover the whole id, so "smsHandler" is selected but
				// "HandlerCache" is not.
				if(beanName.getValue().matches(".*Handler")){
					if(beanName.getValue().matches("mailHandler")){
						Element beanApp = beanName.getParent();
						String id=beanApp.attributeValue("id");
						List propertiesList=beanApp.elements("property");
						LinkedHashSet headSet = new LinkedHashSet();
						for(int i=0;i<propertiesList.size();i++){
							Element propertie=(Element)propertiesList.get(i);
							HashMap headMap=new HashMap();	
							String key=propertie.attribute("name").getText();
							String description=propertie.elementText("description");
							// Example: bean "mailHandler", property "mail_smtp_host", description
							// "SMTP" reads the parameter "mailHandler_mail_smtp_host_SMTP".
							String value=request.getParameter(id+"_"+key+"_"+description);
							propertie.setAttributeValue("value", value);
							mailValues.put(key, value);
						}
					}else{
						// For other handlers only the first property is examined, and only when it
						// is named jobDataAsMap; the first nested map's entries are rewritten.
						Element beanApp=beanName.getParent();
						String id=beanApp.attributeValue("id");
						List propertiesList=beanApp.elements("property");
						Element propertie=(Element)propertiesList.get(0);
						if(propertie.attributeValue("name").equals("jobDataAsMap")){
							List mapList=propertie.elements("map");
							Element innerMap=(Element)mapList.get(0);
							List entryList=innerMap.elements("entry");
							for(int i=0;i<entryList.size();i++){
								Element entry=(Element)entryList.get(i);
								String key=entry.attribute("key").getText();
								String value=entry.attribute("value").getText();
								// Entry values have the form "label#value" and only the part
								// before the first "#" is kept. For example, "Timeout#30" on bean
								// "smsHandler" with key "timeout" reads
								// "smsHandler_timeout_Timeout" and stores "Timeout#" plus that
								// value, or "Timeout#null" when the parameter is absent.
								String tempValueArray[]=value.split("#");
								String tempValue=tempValueArray[0];
								value=tempValueArray[0]+"#"+request.getParameter(id+"_"+key+"_"+tempValue);
								entry.setAttributeValue("value", value);	
							}
						}
					}
				}
				
			}
			// Pretty-prints with the platform line separator and declares gb2312, overwriting the
			// file that was read.
			OutputFormat format =OutputFormat.createPrettyPrint();
			format.setLineSeparator(System.getProperty("line.separator"));
			format.setEncoding("gb2312");
			XMLWriter writer= new XMLWriter(new FileOutputStream(new File(xml)),format);
			// The finally block releases the output stream even when writing fails.
			try{
				writer.write(doc);
			}finally{
				writer.close();
			}
			BizLogger.getInstance().info("系统管理", "外系统配置", "修改外系统配置："+"", userInfo, null);
		}catch(DocumentException e){
			e.printStackTrace();			
			request.setAttribute("errorMessage","读取外系统配置文件失败!"+e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e){
			System.out.println("无法获取tranconfig目录位置");
			request.setAttribute("errorMessage","外系统配置更新失败!"+e.getMessage());
			return mapping.findForward("error");
		}
		//更新邮件服务器设置
		try{
			// Sets each mailValues entry as a bean property on the MailHandler object by name, so
			// the XML property names must match MailHandler's property names. Anything thrown here
			// is caught and the request continues.
			new BeanWrapperImpl(MailHandler.createMailHandler()).setPropertyValues(mailValues);
		}catch(Exception ex){
			
		}
		CommandResponse response1=null;
		try {
			// Runs the "updatemail" command of systemService with the empty params map.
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
				request.setAttribute("displayFlag", String.valueOf(response1.getDisplayFlag()));
				response1.setRetMsg("更新外系统配置成功");
				// Keeps a successMessage already set earlier in this request; otherwise it uses
				// the message set just above.
				request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):response1.getRetMsg());
			}
			
						
			return mapping.findForward("success"); 
		
		}catch(CommandException ex){
			//表示出现未知错误或不可说明的错误
			request.setAttribute("errorMessage","未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
	

	}
	
}
