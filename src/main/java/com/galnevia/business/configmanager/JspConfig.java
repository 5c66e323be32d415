/*
 * Reads a JSP mapping XML file named at construction. load turns each TranConfigJsp child of the
 * root into a TranConfigJspInfo holding its sid, description and url text, and appends it to the
 * list getData returns. setData replaces that list outright.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class JspConfig implements Config{
	private String fileName = "";

    private List allData = new ArrayList();//负责所有的相应的配置信息
	public static ILogger log = LoggerManager.getInstance().create(JspConfig.class.getName());
    public JspConfig(String fileName) {
		this.init(fileName);
	}
	
	public void init(String fileName) {
		this.fileName = fileName;
	}
	
    public void loadService() {
    	
    }
    
	public List getData() {
		return allData ;
	}

	public void setData(List lst) {
		this.allData = lst;
		
	}
	
	public void load() {
	      // Any failure, such as a missing child element (for which JDOM getChild returns null),
	      // is logged and ends the loop. Entries added before the failure stay in the list.
	      try{
	         XMLUtils xu = new XMLUtils(fileName);
	          List list = xu.getChilden(xu.getRootElement(xu.getDocument()),"TranConfigJsp");
	          for(int i=0;i<list.size();i++) {
	              Element xtc = (Element)list.get(i);
	              TranConfigJspInfo tci = new TranConfigJspInfo();
	              tci.sid = xtc.getChild("sid").getText();
	              tci.desc = xtc.getChild("description").getText();
	              tci.url = xtc.getChild("url").getText();
	               
	              // The list is never cleared here, so loading twice adds each entry twice.
	              allData.add(tci);
	          }
	      }catch(Exception e){
	          log.error("装载jspconfig配置文件失败",e);
	      }
	
	}

	public String getConfigName() {
		return "JspConfig";
	}

}
