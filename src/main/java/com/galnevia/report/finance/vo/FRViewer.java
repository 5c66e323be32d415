/*
 * Builds two XML strings for a viewer from project cost data. The first is a tree table in which
 * each cost row carries base, plan and actual figures plus their differences. The second is a grid
 * chart with one column per cost and one line per measure. Both public methods start from a
 * template string that is built once and kept in a static buffer. They parse it into a JDOM
 * document through the shared XMLUtils helper, fill its empty TableData, or its Columns and Lines,
 * and serialize it back. With no data, or if any step throws, they return the bare template
 * instead.
 */
package com.galnevia.report.finance.vo;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import org.jdom.Document;
import org.jdom.Element;

public class FRViewer {

	
	/**
	 * Both build methods log only the exception message here, at fatal level, before falling back
	 * to the template.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FRViewer.class.getName());
	private static XMLUtils xml = new XMLUtils();
	/**
	 * Holds the chart template once initGraphXMLString has filled it; stays null until the first
	 * chart request.
	 */
	private static StringBuffer initgraphxmlstr = null;
	
	/**
	 * 柱状图中每一项的名称
	 */
	private static String[] names ={
		"初次基准",
		"前次基准",
		"基准",
		"计划",
		"实际",
		"计划-基准",
		"计划-前次基准",
		"计划-初次基准",
		"实际-基准",
		"实际-前次基准",
		"实际-初次基准",
		"实际-计划"
	};
	
	/**
	 * table
	 */
	private static StringBuffer inittablexmlstr = null;
	/**
	 * Builds the tree-table template on first call and reuses it afterwards. Each col id declared
	 * here must match a colid written by toTableXMLString through creatCellData, so adding a
	 * column means changing both places.
	 */
	private static String initTableXMLString(){
		if(inittablexmlstr == null){
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" titlemenu=\"false\">");
			sb.append("<Title>");
			sb.append("<TreeCol>");
			sb.append("<col id=\"projectName\" width=\"200\">名称</col>");
			sb.append("</TreeCol>");
			sb.append("<TableCol>");
			sb.append("<col id=\"leibie\" width=\"90\">类别</col>");
			sb.append("<col id=\"first\" width=\"70\">初次基准</col>");
			sb.append("<col id=\"pre\" width=\"70\">前次基准</col>");
			sb.append("<col id=\"jizhun\" width=\"70\">基准</col>");
			sb.append("<col id=\"jihua\" width=\"70\">计划</col>");
			sb.append("<col id=\"shiji\" width=\"70\">实际</col>");
			sb.append("<col id=\"jihua-jizhun\" width=\"70\">计划-基准</col>");
			sb.append("<col id=\"jihua-pre\" width=\"90\">计划-前次基准</col>");
			sb.append("<col id=\"jihua-first\" width=\"90\">计划-初次基准</col>");
			sb.append("<col id=\"shiji-jizhun\" width=\"70\">实际-基准</col>");
			sb.append("<col id=\"shiji-pre\" width=\"90\">实际-前次基准</col>");
			sb.append("<col id=\"shiji-first\" width=\"90\">实际-初次基准</col>");
			sb.append("<col id=\"shiji-jihua\" width=\"70\">实际-计划</col>");
			sb.append("</TableCol>");
			sb.append("</Title>");
			sb.append("<NodeTypes>");
			// N0 is the level-0 (parent) node type and N1 the level-1 (child) type;
			// toTableXMLString picks one per row by which list the row comes from.
			sb.append("<NodeType id=\"N0\">");
			sb.append("<Level>0</Level>");
			sb.append("</NodeType>");
			sb.append("<NodeType id=\"N1\">");
			sb.append("<Level>1</Level>");
			sb.append("</NodeType>");
			sb.append("</NodeTypes>");
			sb.append("<TableData>");
			sb.append("</TableData>");
			sb.append("</TreeTable>");
			inittablexmlstr = sb;
		}
		return inittablexmlstr.toString();
	}
	
	/**
	 * Builds the chart template on first call, leaving Columns and Lines empty for
	 * toGraphXMLString to fill.
	 */
	private static String initGraphXMLString(){
		if(initgraphxmlstr == null){
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			sb.append("<GridReport xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridReport.xsd\" AddUp=\"0\" Associate=\"0\" DisMode=\"0\" Click=\"0\" Legend=\"1\" ScrollBar=\"true\">");
			sb.append("<Columns>");
			sb.append("</Columns>");
			sb.append("<Lines>");
			sb.append("</Lines>");
			sb.append("</GridReport>");	
			initgraphxmlstr = sb;
		}
		return initgraphxmlstr.toString();
	}
	
	
	
	/**
	 * 生成树表的XML，第一组的行为父节点(N0)，其余为子节点(N1)
	 * @param table
	 */
	public static String toTableXMLString(FRProjectCostTableVO table){
		String bgxmlstr = initTableXMLString();
		
		//如果没有数据，模板返回
		if(table.size() <= 0){
			return bgxmlstr;
		}
		
		try{
			// Parsing the cached string on each call gives a fresh document, so added rows never
			// build up in the template.
			Document doc = xml.createDocument(bgxmlstr);
			Element root = xml.getRootElement(doc);
			Element tableData = xml.getChild(root,"TableData");			
			boolean ismerge = true;
			for(int i=0; i< table.size(); i++){
				FRProjectCostListVO list = table.getList(i);
				for(int j=0; j<list.size(); j++){
					FRProjectCostVO cost = list.getCost(j);
					Element rowdata = xml.createElement("RowData");
					// Rows of the first list get merge="0" and type N0, and all later rows get
					// merge="1" and N1. For example, lists of 2 and 3 costs give 2 N0 rows
					// followed by 3 N1 rows.
					xml.setAttribute(rowdata, "merge", ismerge?"0":"1");				
					Element pro = xml.createElement("name");
					xml.setText(pro, cost.projectname);
					xml.addContent(rowdata, pro);
					Element nodedata = xml.createElement("NodeData");
					xml.setAttribute(nodedata, "nodeid", String.valueOf(cost.projectid));
					xml.setAttribute(nodedata, "nodetypeid", ismerge?"N0":"N1");				
					xml.addContent(rowdata, nodedata);
					Element cells = xml.createElement("CellData");
					xml.addContent(cells, creatCellData("leibie", cost.getCostName()));
					xml.addContent(cells, creatCellData("first", cost.getFirstbasecost()));
					xml.addContent(cells, creatCellData("pre", cost.getPrebasecost()));
					xml.addContent(cells, creatCellData("jizhun", cost.getBasecost()));
					xml.addContent(cells, creatCellData("jihua", cost.getPlancost()));
					xml.addContent(cells, creatCellData("shiji", cost.getActualcost()));
					// The differences are computed here rather than read from the cost. Plan 1200
					// against base 1000 gives "200.0" under jihua-jizhun, and a negative result
					// means the first figure is the smaller.
					xml.addContent(cells, creatCellData("jihua-jizhun", cost.getPlancost() - cost.getBasecost()));
					xml.addContent(cells, creatCellData("jihua-pre", cost.getPlancost() - cost.getPrebasecost()));
					xml.addContent(cells, creatCellData("jihua-first", cost.getPlancost() - cost.getFirstbasecost()));
					xml.addContent(cells, creatCellData("shiji-jizhun", cost.getActualcost() - cost.getBasecost()));
					xml.addContent(cells, creatCellData("shiji-pre", cost.getActualcost() - cost.getPrebasecost()));
					xml.addContent(cells, creatCellData("shiji-first", cost.getActualcost() - cost.getFirstbasecost()));
					xml.addContent(cells, creatCellData("shiji-jihua", cost.getActualcost() - cost.getPlancost()));
					xml.addContent(rowdata, cells);
					xml.addContent(tableData, rowdata);
				}
				// This runs after each list even when that list is empty, so an empty first list
				// leaves the table with no N0 rows at all.
				ismerge = false;
			}
			return xml.getString(doc);
		}catch(Exception e){
			log.fatal(e.getMessage());
		}
		return bgxmlstr;
	}	
	
	
	
	
	/**
	 * 产生单元格数据元素
	 * @param name
	 * @param value
	 */
	private static Element creatCellData(String name, String value){
		Element cell = xml.createElement("Cell");
		xml.setText(cell, value);
		xml.setAttribute(cell, "colid", name);
		return cell;
	}
	
	/**
	 * BigDecimal.valueOf throws NumberFormatException for NaN or an infinite value, and the
	 * callers' catch then turns that into a returned template.
	 */
	private static Element creatCellData(String name, double value){
		// Java's double text without the scientific form: 1500 becomes "1500.0" and 12345678.9
		// stays "12345678.9" rather than "1.23456789E7".
		return creatCellData(name,java.math.BigDecimal.valueOf(value).toPlainString());
	}
	
	
	
	/**
	 * <GridReport xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="GridReport.xsd" 
	 * AddUp="0" Associate="0" DisMode="0" Click="0" Legend="1" ScrollBar="true">
	 * 		<Columns>
	 * 			<Column Name="cptype" />
	 * 			<Column Name="default" />
	 * 		</Columns>
	 * 		<Lines>
	 * 			<Line Name="1">
	 * 				<Series Index="1" Value="0.4" />
	 * 				<Series Index="2" Value="0.4" /> 
	 *  		</Line>
	 * 			<Line Name="2">
	 * 				<Series Index="1" Value="0.3" />
	 * 				<Series Index="2" Value="0.1" /> 
	 *  		</Line>
	 * 		</Lines>
	 * </GridReport>
	 * @param costlist
	 */
	public static String toGraphXMLString(FRProjectCostListVO costlist){

		String bgxmlstr = initGraphXMLString();
		
		// Each cost becomes both a chart column and, through its position, the Series index used
		// in every line.
		int num = costlist.size();
		
		//如果没有数据，模板返回
		if(num <= 0){
			return bgxmlstr;
		}
		
		try{
			Document doc = xml.createDocument(bgxmlstr);
			Element root = xml.getRootElement(doc);
			
					//柱状条数据
			Element columns = xml.getChild(root,"Columns");
			Element lines = xml.getChild(root,"Lines");
		
			Element column = null;
			// Columns are named in list order; Series Index j+1 later refers to this order
			// counting from 1.
			for(int i=0; i<num; i++){
				column = xml.createElement("Column");
				xml.setAttribute(column, "Name", costlist.getCost(i).getCostName());
				xml.addContent(columns, column);
			}//end for
				
			Element line = null;
			// The line named names[i] takes its values from getCost(i) of each cost, so the twelve
			// names and the getCost indices 0 to 11 must stay in the same order.
			for(int i=0; i<names.length; i++){
				line = xml.createElement("Line");
				line.setAttribute("Name",names[i]);
				Element series = null;
				for(int j=0; j<num; j++){			
					series = xml.createElement("Series");
					xml.setAttribute(series, "Index", String.valueOf(j+1));
					// Uses the same plain-decimal conversion as creatCellData. A list of 3 costs
					// gives 12 lines of 3 series each, 36 Series elements in all.
					xml.setAttribute(series, "Value", java.math.BigDecimal.valueOf(costlist.getCost(j).getCost(i)).toPlainString());
					xml.addContent(line,series);
				}	
				xml.addContent(lines, line);
			}
			
			return xml.getString(doc);
			
		}catch(Exception e){
			log.fatal(e.getMessage());
		}
		return bgxmlstr;
	}
	
}
