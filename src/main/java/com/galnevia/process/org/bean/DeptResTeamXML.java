/*
 * Turns a list of ResTeamCurInfoVO entries into tree-table XML listing resource teams.
 * getDeptResTeam supplies a fixed skeleton with a name tree column and one description column, t1.
 * getXMLData parses that skeleton and, for each entry, adds a level-0 NodeType and a flat RowData
 * holding the team name, ID and description, then serialises the document. Errors are logged and
 * rethrown as a plain Exception carrying only the message.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.resource.vo.ResTeamCurInfoVO;
import com.galnevia.process.resource.vo.ResourceTeamVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 封装部门资源组树
 */
public class DeptResTeamXML {
	private static ILogger log = LoggerManager.getInstance().create(
	DeptResTeamXML.class.getName());
	/**
	 * 当展开树时获取数据
	 * @return
	 */
	public String getXMLData(List teamlist) throws Exception{
		
		XMLUtils xmlUtil=new XMLUtils();
	
		ResourceTeamVO resTeamVO;

		try{
			Document doc = xmlUtil.createDocument(getDeptResTeam());
			Element root = xmlUtil.getRootElement(doc);
			
			
			/**
			 * 以下部分为xml添加结点类型
			 */

			Element NodeTypes=xmlUtil.getChild(root, "NodeTypes");
			
			Element nodeType=null;
			
			Element Level=null;
			
			/**
			 * 以下部分为xml添加数据
			 */	

			Element TableData = xmlUtil.getChild(root, "TableData");
			
			Element RowData = null;
			
			Element NodeData = null;

			Element CellData = null;
			
			Element Cell = null;
			
			// Every element must be a ResTeamCurInfoVO. Any other type throws ClassCastException,
			// which is caught below.
			for (int i = 0; i < teamlist.size(); i++) { //循环封装所有节点
				
				resTeamVO=((ResTeamCurInfoVO)teamlist.get(i)).getTeaminfo();
				
				/**
				 * 以下部分得到所有的结点类型
				 */
				nodeType=xmlUtil.createElement("NodeType");
				
				xmlUtil.setAttribute(nodeType, "id", "0");
				
				Level=xmlUtil.createElement("Level");
				xmlUtil.setText(Level, "0");
				
				xmlUtil.addContent(nodeType, Level);
				
				xmlUtil.addContent(NodeTypes, nodeType);
				
				
				RowData=xmlUtil.createElement("RowData");
				
				Element name=xmlUtil.createElement("name");
				xmlUtil.setText(name, resTeamVO.getTeamname());
				xmlUtil.addContent(RowData, name);

				NodeData= xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeData, "nodeid", String.valueOf(resTeamVO.getTeamid()));
				// Every row uses node type 0, so all teams sit at the same level with no nesting.
				xmlUtil.setAttribute(NodeData, "nodetypeid", "0");
				xmlUtil.addContent(RowData, NodeData);
				
				CellData = xmlUtil.createElement("CellData");

				Cell=xmlUtil.createElement("Cell");
				xmlUtil.setText(Cell,resTeamVO.getDescription());
				// The colid t1 must match the column id declared in getDeptResTeam, or the
				// description has no column to appear in.
				xmlUtil.setAttribute(Cell, "colid", "t1");
				xmlUtil.addContent(CellData, Cell);
				
				xmlUtil.addContent(RowData, CellData);

				xmlUtil.addContent(TableData, RowData);	
			
			}

			return xmlUtil.getString(doc, true);
			
			}
			catch(Exception ex){
				log.error(ex.getMessage());
				// Only the message survives the rethrow, and the log entry holds the same text.
				throw new Exception(ex.getMessage());
			}
		}
	
		public String getDeptResTeam(){
			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");


			xml.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
			xml.append("<Title>");
			xml.append("<TreeCol>");
			
			xml.append("<col id=\"HTJE\" width=\"250\">名称</col>");
			xml.append("</TreeCol>");
			xml.append("<TableCol>");
			xml.append("<col id=\"t1\" width=\"250\">描述</col>");
			xml.append("</TableCol>");
			xml.append("</Title>");


			// These containers are left empty because getXMLData finds them by name and fills
			// them.
			xml.append("<NodeTypes>");
			xml.append("</NodeTypes>");
			
			xml.append("<TableData>");
			xml.append("</TableData>");
			xml.append("</TreeTable>");
			return xml.toString();
		}
		

	}
