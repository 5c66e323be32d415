/*
 * Builds the list of configurable handlers for the view by parsing the Spring bean file named by
 * the ServiceConfig environment parameter. A bean whose id ends in "Handler" becomes an ordered
 * map of id, description and a set of property maps. For mailHandler the map is read from its
 * property elements; any other handler is kept only when its first property is jobDataAsMap, and
 * is read from that property's map entries. After parsing, the "getmail" command runs on
 * systemService through TranUtil. Only if it succeeds are displayFlag, successMessage and the
 * handler set hs put on the request; a parse failure or a failed command forwards to "error".
 */
package com.galnevia.web.action.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetHandlerAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//1.从session中获取UserInfo信息
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");
		
		// Insertion-ordered, so handlers appear in file order; equal maps collapse into one.
		Set hs=new LinkedHashSet();
		try
		{
			// Collapses doubled slashes before reading, e.g. "conf//services.xml" becomes
			// "conf/services.xml".
			String temp2 = Environment.getInstance().getParameter("ServiceConfig").getValue().replaceAll("//", "/");
			SAXReader reader = new SAXReader();
			  // 从服务配置所在目录加载 Spring DTD
			  reader.setEntityResolver(new EntityResolver(){
			  // Only the Spring beans public id is served locally, from the directory of the raw
			  // ServiceConfig path: "/etc/app/services.xml" gives "/etc/app/spring-beans.dtd". Any
			  // other id, an open failure, or a path with no '/' (substring then throws into the
			  // catch) returns null, leaving the parser to resolve the system id itself.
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
				        	 ex.printStackTrace();
				        	 return null;
				       }
			            return new InputSource(din);
			           }
			            return null;
			    }
		     	});

			   Document doc=reader.read(temp2);
			   // Selects the id attribute of each bean directly under the beans root; beans
			   // without an id are never visited.
			   List list=doc.selectNodes("/beans/bean/@id");
			   for(Iterator it=list.iterator();it.hasNext();){
			           Attribute att=(Attribute)it.next();
			           // matches tests the whole string, so only ids ending in "Handler" pass, and
			           // the inner test is an exact match on "mailHandler".
			           if(att.getValue().matches(".*Handler")){
			        	   if(att.getValue().matches("mailHandler")){
			        		   
			        		   Element families = att.getParent();
                               Map map = new LinkedHashMap();
                               map.put("id",families.attributeValue("id"));
                               map.put("description", families.elementText("description"));
			        		   List list1 = families.elements("property");
			        		   Set params = new LinkedHashSet();
			             	   for (int j=0;j<list1.size();j++){
			             		   Element ele = (Element)list1.get(j);
			             		   Map param = new HashMap();
			             		   // A property without a name attribute throws here and sends the
			             		   // whole request to error; a missing value attribute becomes an
			             		   // empty string.
			             		   param.put("name", ele.attribute("name").getText());
			             		   param.put("value", ele.attributeValue("value", ""));
			             		   param.put("description", ele.elementText("description"));
			             		   params.add(param);
			             		
			             	   }
			             	   map.put("property", params);
			             	   hs.add(map);
			        		   
			        	   }else{
			        		   Element families = att.getParent();
	                           Map map = new LinkedHashMap();
	                           map.put("id",families.attributeValue("id"));
	                           map.put("description", families.elementText("description"));
	                           List props = families.elements("property");
	                           // Handlers with no properties, or whose first property is not
	                           // jobDataAsMap, are left out of hs entirely.
	                           if(props.isEmpty())
	                        	   continue;
	                           Element ele= (Element)props.get(0);
				        	   if(!ele.attributeValue("name").equals("jobDataAsMap"))
				        		   continue;
	                           // Takes the first map under jobDataAsMap; its entry elements carry
	                           // the parameters.
	                           Element ele2=(Element) ele.elements("map").get(0);
	                           List lj= ele2.elements("entry");
	                           Set params = new LinkedHashSet();
	                    	   for(int j =0; j< lj.size(); j++){
	                    		   Element ele3 = (Element)lj.get(j);
	                    		   Map param = new HashMap();
	                    		   // value 格式为 "描述#值"
	                    		   param.put("name", ele3.attribute("key").getText());
	                    		   // Traced: "Timeout#30" gives description Timeout and value 30;
	                    		   // "Timeout" gives the description only; "a#b#c" splits into
	                    		   // three parts and both fields are blank.
	                    		   String[] temp=ele3.attribute("value").getText().split("#");
	                    		   if(temp.length==2)
	                    		   {
	                    		      param.put("value", temp[1]);
	                    		      param.put("description",temp[0]);
	                    		   }
	                    		   else if(temp.length==1)
	                    		   {
	                    		      param.put("value","");
	                    		      param.put("description",temp[0]);
	                    		   }
	                    		   else 
	                    		   {
	                    			  param.put("value","");
		                    		  param.put("description","");
	                    		   }
	                               // Entries with identical name, value and description collapse,
	                               // since HashMap equality compares contents.
	                               params.add(param);
	                    	   }
	                    	   map.put("property", params);
	                    	   hs.add(map);
			        	  
			        	   }
		        	   
			           }
			   }
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", "查询外系统配置失败!" + e.getMessage());
			return mapping.findForward("error");
		}
		//3.封装请求数据到Map
		HashMap request_data = new HashMap();
		try {
		    CommandResponse cmdResponse = null;
			// The request map is empty; only the command's status fields and displayFlag are used
			// below.
			cmdResponse = tranUtil.doProcess(request_data, "getmail", "systemService", userInfo);
			
			
			// Checked in order: a missing response, then the fail flag, then the exception flag,
			// each with its own error text.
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
			
			cmdResponse.setRetMsg("查询外系统配置成功");
			// A successMessage already on the request takes precedence over the text just set on
			// the response.
			request.setAttribute("successMessage",request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
			request.setAttribute("hs", hs);
			return mapping.findForward("success");
			
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
}
