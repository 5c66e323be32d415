/*
 * Builds the XML for a tree-table view that lists UCM records. getDeptStructrue returns a fixed
 * skeleton holding the column titles and empty Menus, NodeTypes and TableData sections. getXMLData
 * parses that skeleton with JDOM, adds a single node type, and appends one row per record. Each
 * row's object type is turned into a display name through the OBJECTTYPE dictionary parameter, and
 * the finished document is returned as a string.
 */
package com.galnevia.process.system.ucm.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.ucm.vo.UcmRecordVO;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class UcmXML{
    private static ILogger log = LoggerManager.getInstance().create(UcmXML.class.getName());	

    /**
     * The column ids here (objecttype, recordtype, remark) must match the colid values that
     * getXMLData sets on each Cell, so rename them together.
     */
    public String getDeptStructrue()
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        strBuf.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        strBuf.append("<Title>");
        strBuf.append("<TreeCol>");
        strBuf.append("<col id=\"linkname\" width=\"100\">名称</col>");
        strBuf.append("</TreeCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col id=\"objecttype\" width=\"150\">系统对象</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col id=\"recordtype\" width=\"150\">UCM流程类型</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col id=\"remark\" width=\"500\">备注</col>");
        strBuf.append("</TableCol>");
        strBuf.append("</Title>");
        strBuf.append("<Menus>");
        strBuf.append("</Menus>");
        strBuf.append("<NodeTypes>");
        strBuf.append("</NodeTypes>");
        strBuf.append("<TableData>");
        strBuf.append("</TableData>");
        strBuf.append("</TreeTable>");
        return strBuf.toString();
    }

  /**
   * Every element of al must be a UcmRecordVO; anything else fails the cast and goes through the
   * log-and-rethrow path. An empty list still returns the skeleton, with one NodeType and an empty
   * TableData.
   */
  public String getXMLData(ArrayList al) throws Exception {
   
    StringReader sr = new StringReader(this.getDeptStructrue());
    SAXBuilder sb = new SAXBuilder();
		try
		{
      Document doc = sb.build(sr);
      Element root = doc.getRootElement();
      Element workFlow = root.getChild("NodeTypes");
      //增加一個元素
      for(int i=0;i<1;i++){
        Element people = new Element("NodeType");
        people.setAttribute("id",String.valueOf(i));      
        Element name = new Element("Level");
        name.setText(String.valueOf(i));
        people.addContent(name);
        workFlow.addContent(people);        
      }
      
      Element datas = root.getChild("TableData");
      
      DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
      // Entries of this list are read as ParaInfo, using value to match a record's object type and
      // name as the shown text.
      List kbList = dp.getValue("OBJECTTYPE");
      
      for(int i=0;i<al.size();i++){
      	UcmRecordVO vo = (UcmRecordVO)al.get(i);
      	
    		Element rowdata = new Element("RowData");
    		Element name = new Element("name");
    		name.setText(vo.getName());
    		Element nodedata = new Element("NodeData");
    		nodedata.setAttribute("nodeid",String.valueOf(vo.getId()));
    		nodedata.setAttribute("nodetypeid","0");

      	Element celldata = new Element("CellData");
      	Element role = new Element("Cell");
    		Element parentel = new Element("Cell");
    		Element remark = new Element("Cell");
    		role.setAttribute("colid", "objecttype");

    		// Every dictionary entry is checked, so if several share the value, the last match
    		// sets the text. If none match, the objecttype cell stays empty.
    		for(int j=0; j<kbList.size(); j++) {
        ParaInfo pi = (ParaInfo)kbList.get(j);
        if(pi.value.equals(vo.getObjecttype())) {
         role.setText(pi.name);
        }
    		}
    		parentel.setAttribute("colid", "recordtype");
    		parentel.setText(vo.getRecordtypename());
    		remark.setAttribute("colid", "remark");
    		remark.setText(vo.getRemark());
    		celldata.addContent(role);
    		celldata.addContent(parentel);
    		celldata.addContent(remark);
    		// Each RowData holds, in order, CellData, then name, then NodeData.
    		rowdata.addContent(celldata);
    		
    		rowdata.addContent(name);
    		rowdata.addContent(nodedata);
    		datas.addContent(rowdata);
      }
       
      //把內容轉換成字串
      XMLOutputter out = new XMLOutputter();
      return out.outputString(doc);
   
		}		
		catch(Exception e)
		{
			// The exception is logged and rethrown unchanged, so the caller still receives the
			// original failure.
			log.info("Erroe occur while WorkFlowXML:WorkFlowXML:" + e.toString());
			throw e;
		}	
	}
}
