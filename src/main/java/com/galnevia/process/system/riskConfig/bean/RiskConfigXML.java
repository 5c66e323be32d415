/*
 * Builds the XML for a tree-table control showing one risk configuration. A fixed skeleton defines
 * the two columns and the menu items, and getXMLData parses it, fills its NodeTypes and TableData
 * sections and appends context menus. Node types come from a LeverVO list such as
 * CommonUtilFunction.getLever builds, with ids and levels shifted up by one because type 0 is
 * taken by the single top row. Each risk item's row points at its parent id plus one, and its
 * visible number depends on the item list being in sequencekey order.
 */
package com.galnevia.process.system.riskConfig.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class RiskConfigXML {
	private static ILogger log = LoggerManager.getInstance().create(RiskConfigXML.class.getName());
	public RiskConfigXML() {
	}
	/**
	 * The skeleton holds the title columns, the six menu entries and empty NodeTypes and TableData
	 * elements, which getXMLData finds by name and fills; it is returned as is when there is no
	 * risk configuration.
	 */
	private String getHeadXML(){
		StringBuffer headXML=new StringBuffer();
		headXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		headXML.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" selectmode=\"3\">");
		headXML.append("<Title>");
		headXML.append("<TreeCol>");
		headXML.append("<col id=\"ID\" width=\"15%\">编号</col>");
		headXML.append("</TreeCol>");
		headXML.append("<TableCol>");
		headXML.append("<col id=\"description\" width=\"85%\">名称</col>");
		headXML.append("</TableCol>");
		headXML.append("</Title>");
		headXML.append("<Menus>");
		headXML.append("<MenuItem id=\"MenuItem0\">新建评估项</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem1\">新建评估项分解</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem2\">激活</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem3\">删除</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem4\">查看/修改</MenuItem>");
		headXML.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
		headXML.append("</Menus>");
		headXML.append("<NodeTypes>");
		headXML.append("</NodeTypes>");
		headXML.append("<TableData>");
		headXML.append("</TableData>");
		headXML.append("</TreeTable>");
		return headXML.toString();
	}
	public String getXMLData(List leverList,List riskItemList,InitRiskVO rik) throws Exception{
		XMLUtils xmlUtils=new XMLUtils();
		Element root=null;Element nodetypes=null;Element node0=null;Element node=null;Element leverField=null;
		// Without a risk configuration only the empty skeleton is returned, and neither list is
		// read.
		if(rik==null){
			return this.getHeadXML();
		}else{
			try{
				Document doc = xmlUtils.createDocument(this.getHeadXML());
				root = xmlUtils.getRootElement(doc);
				nodetypes = xmlUtils.getChild(root, "NodeTypes");
				// Type 0 at level 0 belongs to the top row built below.
				node0 = xmlUtils.createElement("NodeType");xmlUtils.setAttribute(node0,"id","0");
				leverField = xmlUtils.createElement("Level");xmlUtils.setText(leverField,"0");xmlUtils.addContent(node0,leverField);
				xmlUtils.addContent(nodetypes,node0);
				for(int i=0;i<leverList.size();i++){
					LeverVO task=(LeverVO)leverList.get(i);
					// Each entry's id and level go up by one, so a parent id of 0 from the data
					// becomes type 1 at level 1 and does not collide with the top row's type 0.
					node = xmlUtils.createElement("NodeType");xmlUtils.setAttribute(node,"id",String.valueOf(task.getId()+1));
					leverField = xmlUtils.createElement("Level");xmlUtils.setText(leverField,String.valueOf(task.getLever()+1));xmlUtils.addContent(node,leverField);
					xmlUtils.addContent(nodetypes,node);
				}
				Element tableData = xmlUtils.getChild(root, "TableData");
				Element rowData=null;Element nodeData=null;Element cellData=null;Element cell=null;Element nameTemp = null;
				rowData = xmlUtils.createElement("RowData");
				nameTemp = xmlUtils.createElement("name");xmlUtils.setText(nameTemp,"");xmlUtils.addContent(rowData,nameTemp);
				// The top row's nodeid is the risk init id followed by -top, and the row uses
				// context menu CM1.
				nodeData = xmlUtils.createElement("NodeData");xmlUtils.setAttribute(nodeData,"nodeid",rik.getRiskInitID()+"-"+"top");
				xmlUtils.setAttribute(nodeData,"nodetypeid","0");
				xmlUtils.addContent(rowData,nodeData);
				cellData = xmlUtils.createElement("CellData");
				cell = xmlUtils.createElement("cell");xmlUtils.setText(cell,rik.getInitName());xmlUtils.setAttribute(cell,"colid","description");xmlUtils.addContent(cellData,cell);
				xmlUtils.addContent(rowData,cellData);
				Element cm = xmlUtils.createElement("CMenu");xmlUtils.setText(cm,"CM1");
				xmlUtils.addContent(rowData,cm);
				xmlUtils.addContent(tableData, rowData);
				// level1 holds the next top-level number, and level2 holds the next sub-number
				// within the current top-level item.
				int level1 = 1;
				int level2 = 1;
				for(int i=0;i<riskItemList.size();i++){
					RiskItemVO task=(RiskItemVO)riskItemList.get(i);
					String itemLever=task.getSequencekey();
					rowData = xmlUtils.createElement("RowData");
					nameTemp = xmlUtils.createElement("name");
					
					// A four-character key is a top-level item: it takes the next number and
					// resets the sub-counter. For example, keys 1000, 10000001, 10000002, 1001 in
					// that order are numbered 1, 1.1, 1.2, 2.
					if(itemLever.length() == 4){
						xmlUtils.setText(nameTemp,String.valueOf(level1));level1 = level1 + 1;level2 = 1;
					}
					
					// A longer key, at any depth, continues the sub-numbering of the last
					// top-level item; a key shorter than four characters leaves the name element
					// without text.
					if (itemLever.length() > 4) {
						xmlUtils.setText(nameTemp,String.valueOf(level1-1) + "." + level2);level2 = level2 + 1;
					}
					
					xmlUtils.addContent(rowData,nameTemp);
					
					nodeData = xmlUtils.createElement("NodeData");xmlUtils.setAttribute(nodeData,"nodeid",task.getRiskItemID()+ "-" + itemLever);
					// nodetypeid is the parent item id plus one, which matches the shifted ids of
					// the NodeType entries.
					xmlUtils.setAttribute(nodeData,"nodetypeid",String.valueOf(task.getParentRiskItemID()+1));xmlUtils.addContent(rowData,nodeData);
					cellData = xmlUtils.createElement("CellData");
					cell = xmlUtils.createElement("cell");xmlUtils.setText(cell,task.getItemName());xmlUtils.setAttribute(cell,"colid","description");xmlUtils.addContent(cellData,cell);
					xmlUtils.addContent(rowData,cellData);
					cm = xmlUtils.createElement("CMenu");
					// Top-level items get CM2, and all deeper items get CM3.
					if(itemLever.length() == 4){
						xmlUtils.setText(cm,"CM2");	
					}else{
						xmlUtils.setText(cm,"CM3");
					}
					
					xmlUtils.addContent(rowData,cm);
					xmlUtils.addContent(tableData, rowData);
				}
				// CM1 (top row) offers MenuItem0 and MenuItem4, CM2 offers MenuItem1, MenuItem3
				// and MenuItem4, and CM3 offers MenuItem3 and MenuItem4.
				Element menu1=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu1,"item","MenuItem0");
				
				Element menu5=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu5,"item","MenuItem4");
				Element conextmenu1=xmlUtils.createElement("ContextMenu");
				xmlUtils.setAttribute(conextmenu1,"id","CM1");
				xmlUtils.addContent(conextmenu1,menu1);xmlUtils.addContent(conextmenu1,menu5);

				Element menu2=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu2,"item","MenuItem1");
				Element menu3=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu3,"item","MenuItem3");
				Element menu6=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu6,"item","MenuItem4");
				Element conextmenu2=xmlUtils.createElement("ContextMenu");xmlUtils.setAttribute(conextmenu2,"id","CM2");
				xmlUtils.addContent(conextmenu2,menu2);xmlUtils.addContent(conextmenu2,menu3);xmlUtils.addContent(conextmenu2,menu6);

				Element menu4=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu4,"item","MenuItem3");
				Element menu7=xmlUtils.createElement("Menu");xmlUtils.setAttribute(menu7,"item","MenuItem4");
				Element conextmenu3=xmlUtils.createElement("ContextMenu");xmlUtils.setAttribute(conextmenu3,"id","CM3");
				xmlUtils.addContent(conextmenu3,menu4);
				xmlUtils.addContent(conextmenu3,menu7);


				Element conextmenus=xmlUtils.createElement("ContextMenus");
				xmlUtils.addContent(conextmenus,conextmenu1);
				xmlUtils.addContent(conextmenus,conextmenu2);
				xmlUtils.addContent(conextmenus,conextmenu3);

				// CM1 is also the default context menu, and the whole ContextMenus block is
				// appended after TableData.
				Element de_menu1=xmlUtils.createElement("DefaultCM");xmlUtils.setText(de_menu1,"CM1");
				xmlUtils.addContent(conextmenus,de_menu1);
				xmlUtils.addContent(root,conextmenus);
				return xmlUtils.getString(doc,true);
			}catch(Exception ex){
				// Failures are logged and rethrown unchanged to the caller.
				log.info("getXMLData Erroe :exception is :"+ex);
				throw ex;
			}
		}
	}
}
