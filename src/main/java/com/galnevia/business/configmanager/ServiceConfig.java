/*
 * Keeps the path of an XML service configuration. On load it rebuilds a list of ServiceConfigInfo
 * records, one for each TranConfig child of the root, copying the sid, classname, isActived and
 * description texts. ConfigManager finds it under the name ServiceConfig.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ServiceConfig implements Config{
    private String fileName = "";

	private List allData = new ArrayList();//负责所有的相应的配置信息
	public static ILogger log = LoggerManager.getInstance().create(ServiceConfig.class.getName());
    public ServiceConfig(String fileName) {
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

	/**
	 * After this call, load clears and refills the list passed in.
	 */
	public void setData(List lst) {
		this.allData = lst;
		
	}
	

	public void load() {
        try{
            XMLUtils xu = new XMLUtils(fileName);
           List list = xu.getChilden(xu.getRootElement(xu.getDocument()),"TranConfig");
           // The list is cleared only after the document opens, so a file that cannot be read
           // keeps the old entries. A failure during the loop leaves the entries read so far, and
           // it is only logged.
           allData.clear();
            for(int i=0;i<list.size();i++) {
                Element xtc = (Element)list.get(i);
                ServiceConfigInfo tci = new ServiceConfigInfo();
                // A missing child element makes getChild return null, and the resulting exception
                // stops the rest of the load.
                tci.sid = xtc.getChild("sid").getText();
                tci.classname = xtc.getChild("classname").getText();
                tci.isActived = xtc.getChild("isActived").getText();
                tci.description = xtc.getChild("description").getText();
                allData.add(tci);
                
            }
        }catch(Exception e){
            log.error("Tranconfig配置装载失败",e);
        }
	}

	public String getConfigName() {
		return "ServiceConfig";
	}

	
	}
