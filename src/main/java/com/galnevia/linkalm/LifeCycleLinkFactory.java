/*
 * Creates link components by reflection from class names configured under the LINKALM dictionary
 * parameter. getParaValue maps a key to a class name, and each getter loads that class, creates it
 * with its no-argument constructor and returns it only if it has the expected type, otherwise
 * null. Load and creation failures are logged as fatal and printed rather than thrown.
 * getFileXmlValue separately reads an XML file next to the configuration file and returns its root
 * element as text.
 */
package com.galnevia.linkalm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.linkalm.defect.IBug;
import com.galnevia.linkalm.defect.IBugInfo;
import com.galnevia.linkalm.ucm.IUCM;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/** 
 * 外部联接接口的工厂类<br>
 * 联接接口，联接工具，以及每个工具所要求的联接都已经建立
 * 
 */
public class LifeCycleLinkFactory {
	/**
	 * The single static logger, with a fixed name, is shared by every factory method.
	 */
	protected static ILogger log = LoggerManager.getInstance().create(
	"LifeCycleLinkFactory");
	
	/** 取得联接器，例如：LinkALMAdapter.TestDirector */
	public static LifeCycleLinkAdapter getAdapter(String adaName) {
		LifeCycleLinkAdapter adapter = null;
		String clsName = "";
		try {
			// An unconfigured name yields an empty class name, which Class.forName rejects, so the
			// catch returns null; a class of the wrong type also yields null, but without logging.
			clsName = getParaValue(adaName);
			Object obj = Class.forName(clsName).newInstance();
			if (obj instanceof LifeCycleLinkAdapter) {
				adapter = (LifeCycleLinkAdapter) obj;
			}
		} 
		catch (Exception e) {
			log.fatal(clsName);
			log.fatal(e.getMessage());
			e.printStackTrace();
		}
		return adapter;
	}
	
	/** 取得联接器代理，例如：LinkALMProxyObj.TestDirector */
	public static LifeCycleLinkProxy getProxy(String prxName) {
		LifeCycleLinkProxy prxycls = null;
		String clsName = "";
		try {
			clsName = getParaValue(prxName);
			Object obj = Class.forName(clsName).newInstance();
			if (obj instanceof LifeCycleLinkProxy) {
				prxycls = (LifeCycleLinkProxy) obj;
			}
		} 
		catch (Exception e) {
			log.fatal(clsName);
			log.fatal(e.getMessage());
			e.printStackTrace();
		}
		return prxycls;
	}	

	/** 取得联接器，例如：BugTrackerProxyObj.Metadefect */
	public static IBugInfo getBugInfoImp(String adaName) {
		IBugInfo bugInfo = null;
		String clsName = "";
		try {
			clsName = getParaValue(adaName);
			Object obj = Class.forName(clsName).newInstance();
			if (obj instanceof IBugInfo) {
				bugInfo = (IBugInfo) obj;
			}
		} 
		catch (Exception e) {
			log.fatal(clsName);
			log.fatal(e.getMessage());
			e.printStackTrace();
		}
		return bugInfo;
	}	

	/** 取得联接器，例如：BugTrackerProxyObj.Metadefect */
	public static IBug getBugImp(String adaName) {
		IBug bug = null;
		String clsName = "";
		try {
			clsName = getParaValue(adaName);
			// Only getBugImp checks for an empty name first, returning null without logging.
			if (clsName == null || clsName.length() == 0) return null;
			Object obj = Class.forName(clsName).newInstance();
			if (obj instanceof IBug) {
				bug = (IBug) obj;
			}
		} 
		catch (Exception e) {
			log.fatal(clsName);
			log.fatal(e.getMessage());
			e.printStackTrace();
		}
		return bug;
	}		

	/** 由配置同获取类文件名称，例如：LinkALMAdapter.MANTIS */
	public static String getParaValue(String attrName) {
		String retValue = "";
		DictionaryPara para = null;
		ParameterManager paraMgr = ParameterManager.getInstance();
		para = (DictionaryPara) paraMgr.getPara("DictionaryPara");
		List plist = para.getValue("LINKALM");
		for(int i=0; i<plist.size(); i++) {
			ParaInfo parainfo = (ParaInfo)plist.get(i);
			if (parainfo.name.equalsIgnoreCase(attrName)) {
				retValue = parainfo.value;
				break;
			}
		}
		return retValue;
	}
	
	/** 取得UCM工具
	 * UCMTool.getUCM
	 * */
    public static IUCM getUCM() {
        IUCM ucm = null;
        String clsName = "";
        try {

            // The key is fixed, so only one UCM implementation can be configured.
            clsName = getParaValue("UCMTool");
            Object obj = Class.forName(clsName).newInstance();
            if (obj instanceof IUCM) {
                ucm = (IUCM) obj;
            }
        }
        catch (Exception e) {
        	log.fatal(clsName);
        	log.fatal(e.getMessage());
            e.printStackTrace();
        }
        return ucm;
    }
    
	/** 取出xml文件根节点的内容，系统路径放在“pmcenter.config.file”中
	 *  */
	public static String getFileXmlValue(String xmlFile) {
		String kgName = "";
		String attrValue = "";
		String pmcfile = System.getProperty("pmcenter.config.file");
		// 去掉配置文件路径末尾的16个字符，得到系统目录
		pmcfile = pmcfile.substring(0, pmcfile.length() - 16);
		xmlFile =pmcfile+ xmlFile;
		try {
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 读取xml文件
			Document document = saxReader.read(xmlFile);
			// 取得根节点
			Element root = document.getRootElement();
			// asXML returns the root element's own tags along with its content.
			attrValue = root.asXML();
		} 
		catch (DocumentException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			// A SAXException from either setFeature call also lands here, and the method then
			// returns the empty string without reading the file.
			e.printStackTrace();
		}
		return attrValue;
	}
	
	 /** 取得CM工具，CM都可以使用的
	 * CM.getCMImp
	 * */
    public static ICM getCMImp(String clsName) {
    	ICM cm = null;
        String clsName2 = "";
        try {
        	clsName2 = getParaValue(clsName);
        	Object obj = Class.forName(clsName2).newInstance();
            if (obj instanceof ICM) {
            	cm = (ICM) obj;
            }
        }
        catch (Exception e) {
        	log.fatal(clsName2);
        	log.fatal(e.getMessage());
            e.printStackTrace();
        }
        return cm;
    }   
}
