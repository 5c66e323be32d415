/*
 * Lists the workflow object types (project group, project, contract when that module is on, the
 * phase, milestone and deliverable plan levels, and each task-sheet type whose flag is 1) in two
 * forms: a JSON array of id and name pairs, and a TreeTable XML document. getXMLData parses the
 * fixed skeleton from getDeptStructrue with JDOM, adds one node type and one RowData per object
 * type, then writes the document back to a string. Both methods emit the same ids in the same
 * order, so the two outputs line up entry for entry.
 */
package com.galnevia.process.system.workflow.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.tasks.vo.TSTypeVO;

import java.io.StringReader;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class WorkFlowXML {
	
	
	private static ILogger log = LoggerManager.getInstance().create(WorkFlowXML.class.getName());
	
	 /**
	  * Returns a fixed skeleton whose NodeTypes and TableData sections are empty; getXMLData finds
	  * them by those element names and fills them, so renaming either here would break the
	  * getChild calls there.
	  */
	 public String getDeptStructrue() {
		 
		 StringBuffer xml = new StringBuffer();
		 xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		 xml.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		 xml.append("<Title>");
		 xml.append("<TreeCol>");
		 xml.append("<col id=\"objectname\" width=\"100\">"+"对象"+"</col>");
		 xml.append("</TreeCol>");
		 xml.append("</Title>");
		 xml.append("<Menus>");
		 xml.append("</Menus>");
		 xml.append("<NodeTypes>");
		 xml.append("</NodeTypes>");
		 xml.append("<TableData>");
		 xml.append("</TableData>");
		 xml.append("</TreeTable>");
		 
		 return xml.toString();
		 
	 }
	 
	 /**
	  * Fixed types come first and task-sheet types follow in list order; every element must be a
	  * TSTypeVO or the cast throws. For example, an entry with flag 1, tsname "A" and id 5 adds
	  * {"id":5,"name":"任务单-A"}, while a flag of 0 adds nothing.
	  */
	 public JSONArray getJsonData(ArrayList tostypelist){
		 
		 JSONArray jsonArr = new JSONArray();
		 
		 //项目群组
		 getJsonRow(jsonArr,"项目群组",0);
		 
		 //项目
		 getJsonRow(jsonArr,"项目",1);
		 
		 //合同
		 if(GlobalVariable.hasContractModule())
			 getJsonRow(jsonArr,"合同",9);
		 
		 //阶段
		 getJsonRow(jsonArr,"高层计划-阶段",21);
		 
		 //里程碑
		 getJsonRow(jsonArr,"高层计划-里程碑",23);
		 
		 //交付物
		 getJsonRow(jsonArr,"高层计划-交付物",22);
		 
		
		 TSTypeVO vo;
		 for (int i=0; i<tostypelist.size(); i++) {
			 vo = (TSTypeVO)tostypelist.get(i);
			 if(vo.getFlag()==1) getJsonRow(jsonArr,"任务单-" + vo.getTsname(),vo.getTstypeid());
		 } 
		 
		 return jsonArr;
	 }
	 
	 /**
	  * Appends one object with keys id and name to jsonArr; nothing is returned.
	  */
	 private void getJsonRow(JSONArray jsonArr,String str,int id){
		 
		 JSONObject jsonObj = new JSONObject();
		 jsonObj.element("id", id);
		 jsonObj.element("name", str);
		 jsonArr.add(jsonObj);
		 
	 }
	 
	 /**
	  * Any exception raised while parsing or building the document is logged and turned into an
	  * empty string, so callers should test for "" rather than rely on the throws clause.
	  */
	 public String getXMLData(ArrayList tostypelist) throws Exception {
			StringReader strReader=null;																			 
		 	strReader=new StringReader(getDeptStructrue());
		 	SAXBuilder saxbuild=new SAXBuilder();
		 	try {
			  	Document doc=saxbuild.build(strReader);
			  	Element root = doc.getRootElement();
			  	
		 		Element nodetypes = root.getChild("NodeTypes");
		 		Element temp ; 
		 	  	// Runs exactly once and creates a single NodeType with id "0" and Level "0";
		 	  	// addHead gives every row nodetypeid "0", so all rows use this type.
		 	  	for (int i=0; i<1; i++) {
		 		  temp = new Element("NodeType");
		 		  temp.setAttribute("id" ,String.valueOf(i));
		 		  Element level = new Element("Level");
		 		  level.setText(String.valueOf(i));
		 		  temp.addContent(level);
		 		  nodetypes.addContent(temp);
		 		}
		 	  	Element tabledata = root.getChild("TableData");
		 		
				//项目群组
		 		addHead(tabledata,"项目群组","0");
				//项目
				addHead(tabledata,"项目","1");
				//合同
				if(GlobalVariable.hasContractModule())
					addHead(tabledata,"合同","9");
				//阶段
				addHead(tabledata,"高层计划-阶段","21");
				//里程碑
				addHead(tabledata,"高层计划-里程碑","23");
				//交付物
				addHead(tabledata,"高层计划-交付物","22");
				
				TSTypeVO vo;
				
				// Mirrors the loop in getJsonData, with the numeric id turned into a string for
				// the nodeid attribute.
				for (int i=0; i<tostypelist.size(); i++) {
					vo = (TSTypeVO)tostypelist.get(i);
					if(vo.getFlag()==1) addHead(tabledata,"任务单-" + vo.getTsname(),String.valueOf(vo.getTstypeid()));
				} 
								
			  	XMLOutputter XMLout=new XMLOutputter();
			  	return XMLout.outputString(doc);
		 	}catch(Exception e){
		 		log.info("Erroe occur while WorkFlowXML:WorkFlowXML:"+e.toString());
				return "";
		 	}		 	
		}
		
		/**
		 * Each row is a RowData holding a name element with the display text and a NodeData
		 * element carrying the row id and the shared node type "0".
		 */
		private void addHead(Element tabledata,String name,String nodeid){
			Element rowdata = new Element("RowData");
			Element namecol = new Element("name");
			namecol.setText(name);
			Element node = new Element("NodeData");
			node.setAttribute("nodeid",nodeid);
			node.setAttribute("nodetypeid","0");
			rowdata.addContent(namecol);
			rowdata.addContent(node);
			tabledata.addContent(rowdata);
		}

}
