/*
 * Changes the schedule of one cron trigger. A cron expression is built from seven request fields
 * and written into the cronExpression property of the bean whose id equals triggerName in the
 * ServiceConfig XML. The live CronTriggerBean from the Spring context is then updated and
 * rescheduled on the scheduler bean "fact", and the "updateTrigger" command of systemService is
 * run. Each stage forwards to "error" on failure, so the file is saved before the running
 * scheduler is touched. On success triggerName is put back on the request.
 */
package com.galnevia.web.action.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.service.ServiceManagerHelper;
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
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.quartz.Scheduler;
import org.springframework.scheduling.quartz.CronTriggerBean;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpdateTriggerAction extends Action{
    /**
     * The same cron string goes both to the file and to the live trigger, so they stay in step
     * unless the later stages fail.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
    	HttpSession session = request.getSession();
 		TranUtil tutil=new TranUtil();
 		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");	
 		
 		String year=request.getParameter("year");
 		String dayofweek=request.getParameter("dayofweek");
 		String month=request.getParameter("month");
 		String dayofmonth=request.getParameter("dayofmonth");
 		String hours=request.getParameter("hours");
 		String seconds=request.getParameter("seconds");
 		String minutes=request.getParameter("minutes");
 		String triggerName=request.getParameter("triggerName");
 		
 		// Fields follow Quartz order: seconds minutes hours day-of-month month day-of-week year.
 		// For example "0","30","2","?","*","MON-FRI","*" gives "0 30 2 ? * MON-FRI *", and a
 		// missing parameter appears as the text "null".
 		String cronExpress=seconds+" "+minutes+" "+hours +" "+dayofmonth+" "+month+" "+dayofweek+" "+year;
 		
 			HashMap params=new HashMap();
 		
 		//读取外系配置文件
 		try{
 			// Collapses doubled slashes; the normalized path is read here and overwritten below.
 			String xml= Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
 			SAXReader reader= new SAXReader();
 			// Loads the Spring beans DTD from spring-beans.dtd beside the config file; other
 			// public ids return null for default resolution.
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
 		    // Only direct children of the root are checked; when no id equals triggerName, the
 		    // file is rewritten with its content unchanged.
 		    for(Iterator it = root.elements().iterator(); it.hasNext();)    
 		    {   
 		      Element elm = (Element) it.next();   
 		      String beanid = elm.attributeValue("id");   
 		      if(elm.attributeValue("id")!=null&&elm.attributeValue("id").equals(triggerName)){
 		    	  Iterator its = elm.elementIterator();
 		    	  while(its.hasNext())
 		    	  {
 		    		  Element propertyElement = (Element)its.next();	
 		    		  propertyElement.attributeValue("name");
 		    		  // Only the cronExpression property is replaced; the trigger's other
 		    		  // properties stay as they are.
 		    		  if(propertyElement.attributeValue("name").equals("cronExpression")){
 		    			  propertyElement.setAttributeValue("value", cronExpress);
 		    		  }
 		    	  }
 		      }
 		    }   
 			OutputFormat format =OutputFormat.createPrettyPrint();
 			format.setLineSeparator(System.getProperty("line.separator"));
 			format.setEncoding("gb2312");
 			XMLWriter writer= new XMLWriter(new FileOutputStream(new File(xml)),format);
 			// The finally block closes the writer even when writing fails.
 			try{
 				writer.write(doc);
 			}finally{
 				writer.close();
 			}
 			String log=triggerName+"  "+cronExpress;
 		    BizLogger.getInstance().info("系统管理", "定时处理设置", "修改定时处理设置："+log, userInfo, null);
 		}catch(DocumentException e){
 			e.printStackTrace();			
 			request.setAttribute("errorMessage","修改定时处理配置文件失败!"+e.getMessage());
 			return mapping.findForward("error");
 		}catch(Exception e){
 			System.out.println("无法获取tranconfig目录位置");
 			request.setAttribute("errorMessage","修改定时处理配置文件失败!"+e.getMessage());
 			return mapping.findForward("error");
 		}
 		
 		//更新定时处理
 		try{
 			// The bean named by triggerName must be a CronTriggerBean. A wrong type, or an
 			// expression that setCronExpression rejects, lands in the catch below after the file
 			// has already been saved.
 			CronTriggerBean trigger=(CronTriggerBean)ServiceManagerHelper.getInstance().getApplicationContext().getBean(triggerName);
 			if (trigger!=null){
 				trigger.setCronExpression(cronExpress);
 				// "fact" is looked up as the Quartz Scheduler. rescheduleJob replaces the stored
 				// trigger with the same name and group by the updated one, so the new timing takes
 				// effect without a restart.
 				Scheduler schedule=(Scheduler)ServiceManagerHelper.getInstance().getApplicationContext().getBean("fact");
 				if (schedule!=null){
 					schedule.rescheduleJob(trigger.getName(), trigger.getGroup(), trigger);
 				}
 			}
 		}catch(Exception ex){
 			request.setAttribute("errorMessage","更新定时处理失败!"+ex.getMessage());
 			return mapping.findForward("error");
 		}
 		CommandResponse response1=null;
 		try {
 			// Runs the "updateTrigger" command with an empty params map after the live trigger has
 			// been changed.
 			response1 = tutil.doProcess(params,"updateTrigger","systemService", userInfo);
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
 				response1.setRetMsg("修改定时处理设置成功");
 				// Keeps a successMessage already set earlier in this request; otherwise it uses
 				// the message set just above.
 				request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):response1.getRetMsg());
 			}
 			
 			// Passes triggerName back so the success page can show which trigger was changed.
 			request.setAttribute("triggerName",triggerName);			
 			return mapping.findForward("success"); 
 		
 		}catch(CommandException ex){
 			//表示出现未知错误或不可说明的错误
 			request.setAttribute("errorMessage","未知的错误信息!"+ex.getMessage());
 			return mapping.findForward("error");
 		}
 	

 	}
     
}
