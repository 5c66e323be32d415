/*
 * Drives an XMLCreator: the skeleton string is parsed into a document, the creator fills its root,
 * and the result is serialized back to text.
 */
package com.galnevia.report.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import org.jdom.Document;
import org.jdom.Element;

public class XMLViewer {
	private static ILogger log = LoggerManager.getInstance().create(XMLViewer.class.getName());
	private static XMLUtils xml = new XMLUtils();
	
	public static String getXMLStr(Object data,XMLCreator creator){
		String str_xml = creator.initXMLStr();
		try{
    		Document doc = xml.createDocument(str_xml);
    		Element element = xml.getRootElement(doc);
    
    		// 填充数据
    		creator.toXMLStr(element,data);

    		str_xml = xml.getString(doc);
		}catch(Exception e) {
			// On failure the unfilled skeleton string is returned.
			log.fatal(e.getMessage());
		}
		return str_xml;		
	}
	
	
}
