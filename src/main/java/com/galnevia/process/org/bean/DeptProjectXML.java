/*
 * Builds the XML for a department project tree-table. getDeptProject writes an empty TreeTable
 * skeleton whose column titles depend on noDate. getXMLData then parses that skeleton, adds one
 * NodeType each time a deeper level appears, adds one RowData per project to TableData, and
 * serialises the document. Both methods branch on the same noDate values "0" and "1", so the cells
 * written per row match the colids t1 and t2 declared in the skeleton. Any exception is logged and
 * rethrown as a plain Exception.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 获取部门项目树
 */
public class DeptProjectXML {
	
	private static ILogger log = LoggerManager.getInstance().create(
	DeptProjectXML.class.getName());
	/**
	 * 当展开树时获取数据
	 * @return
	 */
	public String getXMLData(List projectList,String noDate) throws Exception{
		
		XMLUtils xmlUtil=new XMLUtils();
		
		try{
			Document doc = xmlUtil.createDocument(getDeptProject(noDate));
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
			
			Element name=null;
			
			// lastType holds the deepest level seen so far, so a NodeType is added only when a
			// project is deeper than every earlier one. For example, levels 0, 1, 0, 2 give
			// NodeTypes 0, 1 and 2 in that order. A jump from level 0 straight to 2 leaves level 1
			// without a NodeType.
			int lastType=-1; //node 类型
			for (int i = 0; i < projectList.size(); i++) { //循环封装所有节点
				
				ProjectVO proVo=(ProjectVO)projectList.get(i);

				//得到当前的节点类型
				int curType = proVo.sequencekey.length()/4-1;
				// The level is the sequencekey length divided by 4, minus 1, so a 4-character key
				// is level 0 and an 8-character key is level 1.
				if(lastType<curType){
					lastType=curType;  //上一个节点类型
			/**
			 * 以下部分得到所有的结点类型
			 */

				nodeType=xmlUtil.createElement("NodeType");
				
				xmlUtil.setAttribute(nodeType, "id", String.valueOf(curType));
				
				Level=xmlUtil.createElement("Level");
				xmlUtil.setText(Level, String.valueOf(curType));
				
				xmlUtil.addContent(nodeType, Level);
				
				xmlUtil.addContent(NodeTypes, nodeType);
				}
				
				RowData=xmlUtil.createElement("RowData");
				
				name=xmlUtil.createElement("name");
				xmlUtil.setText(name, proVo.projectname);
				xmlUtil.addContent(RowData, name);

				NodeData= xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeData, "nodeid", String.valueOf(proVo.projectid));
				xmlUtil.setAttribute(NodeData, "nodetypeid", String.valueOf(curType));
				
				//已读的节点置为不可用
				if(proVo.isRead==1){
					// Only isRead equal to 1 adds disable; any other value leaves the attribute
					// absent.
					xmlUtil.setAttribute(NodeData, "disable", "1");	
					}
				// Type 0 gets image 08 and every other type gets 09.
				if(proVo.type==0){
					xmlUtil.setAttribute(NodeData,"image","08");
				}
				else{
					xmlUtil.setAttribute(NodeData,"image","09");
				}
				xmlUtil.addContent(RowData, NodeData);
				
				CellData = xmlUtil.createElement("CellData");

				// With "0" the row gets two cells, department (t1) and description (t2). With "1"
				// it gets only the description, as t1. Any other value leaves CellData empty. A
				// null noDate already throws inside getDeptProject, and that error is caught
				// below.
				if(noDate.equals("0")){//noDate为0时输出部门和描述两列
					Cell=xmlUtil.createElement("Cell");
					xmlUtil.setText(Cell,proVo.departmentname);//负责部门
					xmlUtil.setAttribute(Cell, "colid", "t1");
					xmlUtil.addContent(CellData, Cell);
					
					Cell = xmlUtil.createElement("Cell");
					xmlUtil.setText(Cell,proVo.description);//项目简介
					xmlUtil.setAttribute(Cell, "colid", "t2");
					xmlUtil.addContent(CellData, Cell);
					}else if(noDate.equals("1")){
						Cell=xmlUtil.createElement("Cell");
						xmlUtil.setText(Cell,proVo.description);//项目简介
						xmlUtil.setAttribute(Cell, "colid", "t1");
						xmlUtil.addContent(CellData, Cell);
					}
				xmlUtil.addContent(RowData, CellData);

				xmlUtil.addContent(TableData, RowData);	
				
				}

			return xmlUtil.getString(doc, true);
		
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage());
				// Only the message is kept, so the original exception type and stack trace are
				// lost to the caller.
				throw new Exception(ex.getMessage());
		
			}
	
		}
	public String getDeptProject(String noDate){
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");


		xml.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		xml.append("<Title>");
		xml.append("<TreeCol>");
		// The tree-column title and width follow noDate, and any value other than "0" or "1"
		// leaves TreeCol empty.
		if(noDate.equals("0")){//noDate为0时输出部门和描述两列
			xml.append("<col id=\"HTJE\" width=\"220\">项目群组/项目</col>");
		}else if(noDate.equals("1")){
			xml.append("<col id=\"HTJE\" width=\"250\">名称</col>");
		}
		xml.append("</TreeCol>");
		xml.append("<TableCol>");
			
		if(noDate.equals("0"))
		{
			xml.append("<col id=\"t1\" width=\"150\">隶属部门</col>");		
			xml.append("<col id=\"t2\" width=\"150\">描述</col>");
			
		}else if(noDate.equals("1")){
			xml.append("<col id=\"t1\" width=\"250\">描述</col>");

		}

		
		xml.append("</TableCol>");
		xml.append("</Title>");

		
		// NodeTypes and TableData are left empty here because getXMLData looks them up by these
		// names and fills them, so the names must stay in step.
		xml.append("<NodeTypes>");




		xml.append("</NodeTypes>");
		
		xml.append("<TableData>");
		xml.append("</TableData>");
		xml.append("</TreeTable>");
		return xml.toString();
	}
	

}
