/*
 * Turns project cost, income and resource data into XML for grid, tree and chart controls, and
 * parses posted grid XML back into value objects. Most builders fill a template string from
 * XMLData through XMLUtils and serialize the result. The grid builders also emit formulas that
 * address cells as "rowId,columnId" with pipe-wrapped terms. addFunctions queues these formulas in
 * lists, which are later written as Function elements numbered by Sequence in the order they are
 * written. Each parser reads cells by position, so it depends on the cell order its matching
 * builder writes. The only shared state is the static logger, and each method makes its own
 * XMLUtils.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectFinanceVO;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectResFinVO;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;
import com.galnevia.web.utils.Functions;
import com.galnevia.web.utils.XMLData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Has no instance fields. Each method depends only on its arguments, on settings fetched from
 * ParameterManager and, for the parsers, on the request body.
 */
public class FinanceXML {

	/**
	 * Every catch block in the class logs the exception's message and toString through this logger
	 * before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			FinanceXML.class.getName());
	
	/**
	 * Builds chart XML with three Extra series: available cost, cost and income (可用成本, 成本, 收益).
	 * Each series is taken from the first element of its own list, and later elements are ignored.
	 * An empty list makes get(0) throw, and the catch wraps that exception. Extras is attached to
	 * the root before Columns.
	 */
	public String getCountDptCostSimulXML3(List availableCostlist,List costlist,List incomelist)
			throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {

			// Despite the variable name, this is an XML template string. It is parsed into a
			// document whose root receives every element built below.
			String sql = xmldata.getCountDptCostSimulXML();

			Document xmlDoc = xmlUtil.createDocument(sql);
			Element rootEl = xmlUtil.getRootElement(xmlDoc);

			Element columnEl = xmlUtil.createElement("Columns");

			// The column count follows the income entry's fiscalname array, while each series
			// below loops over its own financeNumberValue. Nothing forces the series lengths to
			// match the number of columns.
			ProjectCostVO MonthCostX2 = (ProjectCostVO) incomelist.get(0);
			for (int i = 0; i < MonthCostX2.fiscalname.length; i++) {
				Element pEl = xmlUtil.createElement("Column");
				xmlUtil.setAttribute(pEl, "Name", MonthCostX2.fiscalname[i]);
				xmlUtil.addContent(columnEl, pEl);
			}
			Element extrasEl = xmlUtil.createElement("Extras");
			
			// Values are written by appending "" to a double, so 1500 becomes "1500.0" and 0
			// becomes "0.0", not blank.
			ProjectCostVO MonthCostX = (ProjectCostVO) availableCostlist.get(0);
			Element seriesEl = xmlUtil.createElement("Extra");

			xmlUtil.setAttribute(seriesEl, "Name", "可用成本");

			for (int i = 0; i < MonthCostX.financeNumberValue.length; i++) {
				Element pEl = xmlUtil.createElement("Series");
				xmlUtil.setAttribute(pEl, "Value",
						MonthCostX.financeNumberValue[i] + "");
				xmlUtil.addContent(seriesEl, pEl);
			}
			xmlUtil.addContent(extrasEl, seriesEl);
			
			ProjectCostVO MonthCostX3 = (ProjectCostVO) costlist.get(0);
			seriesEl = xmlUtil.createElement("Extra");

			xmlUtil.setAttribute(seriesEl, "Name", "成本");

			for (int i = 0; i < MonthCostX3.financeNumberValue.length; i++) {
				Element pEl = xmlUtil.createElement("Series");
				xmlUtil.setAttribute(pEl, "Value",
						MonthCostX3.financeNumberValue[i] + "");
				xmlUtil.addContent(seriesEl, pEl);
			}
			xmlUtil.addContent(extrasEl, seriesEl);
			
			
			// This is the same first income element as MonthCostX2, read again here for its values
			// rather than its names.
			ProjectCostVO MonthCostX6 = (ProjectCostVO) incomelist.get(0);
			seriesEl = xmlUtil.createElement("Extra");

			xmlUtil.setAttribute(seriesEl, "Name", "收益");

			for (int i = 0; i < MonthCostX6.financeNumberValue.length; i++) {
				Element pEl = xmlUtil.createElement("Series");
				xmlUtil.setAttribute(pEl, "Value",
						MonthCostX6.financeNumberValue[i] + "");
				xmlUtil.addContent(seriesEl, pEl);
			}
			xmlUtil.addContent(extrasEl, seriesEl);
			
			// With this order the root's new children end up as Extras, then Columns.
			xmlUtil.addContent(rootEl, extrasEl);
			
					
			xmlUtil.addContent(rootEl, columnEl);
			return xmlUtil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getCountDptCostSimulXML3() [message]:" + e.getMessage() + " [String]:" + e.toString());
			// The caught exception is kept as the cause, so its stack trace survives the rethrow.
			throw new Exception("FinanceXML.getCountDptCostSimulXML():" + "生成本模拟图错误:" + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Builds a line chart with one Line per element of costlist, each named by its projectId.
	 * Columns come from the first element's fiscalname. The root's new children end up as Lines,
	 * then Columns.
	 */
	public String getCountDptCostSimulXML2(List costlist)
			throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {

			String sql = xmldata.getCountDptCostSimulXML();

			Document xmlDoc = xmlUtil.createDocument(sql);
			Element rootEl = xmlUtil.getRootElement(xmlDoc);

			Element columnEl = xmlUtil.createElement("Columns");

			ProjectCostVO MonthCostX2 = (ProjectCostVO) costlist.get(0);
			for (int i = 0; i < MonthCostX2.fiscalname.length; i++) {
				Element pEl = xmlUtil.createElement("Column");
				xmlUtil.setAttribute(pEl, "Name", MonthCostX2.fiscalname[i]);
				xmlUtil.addContent(columnEl, pEl);
			}
			
			Element linesEl = xmlUtil.createElement("Lines");
			// Each Line loops over its own fiscalname length but reads financeNumberValue at the
			// same index. Every element therefore needs financeNumberValue at least as long as
			// fiscalname, or the read throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < costlist.size(); i++) {
				ProjectCostVO MonthCostX = (ProjectCostVO) costlist.get(i);
				Element lineEl = xmlUtil.createElement("Line");

				xmlUtil.setAttribute(lineEl, "Name", MonthCostX.projectId + "");

				for (int j = 0; j < MonthCostX.fiscalname.length; j++) {
					Element pEl = xmlUtil.createElement("Series");
					xmlUtil.setAttribute(pEl, "Value",
							MonthCostX.financeNumberValue[j] + "");
					xmlUtil.addContent(lineEl, pEl);
				}
				xmlUtil.addContent(linesEl, lineEl);
			}
			
			
			xmlUtil.addContent(rootEl, linesEl);
			xmlUtil.addContent(rootEl, columnEl);
			return xmlUtil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getCountDptCostSimulXML2() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("FinanceXML.getCountDptCostSimulXML():" + "生成本模拟图错误:" + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Combines the other two charts: one Extra series for the first available-cost entry, plus one
	 * Line per cost entry. Columns are named from the available-cost entry. The root order is
	 * Extras, Lines, Columns. An empty availableCostlist throws at get(0).
	 */
	public String getCountDptCostSimulXML(List availableCostlist,List costlist)
			throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {

			String sql = xmldata.getCountDptCostSimulXML();

			Document xmlDoc = xmlUtil.createDocument(sql);
			Element rootEl = xmlUtil.getRootElement(xmlDoc);

			Element columnEl = xmlUtil.createElement("Columns");

			ProjectCostVO MonthCostX2 = (ProjectCostVO) availableCostlist.get(0);
			for (int i = 0; i < MonthCostX2.fiscalname.length; i++) {
				Element pEl = xmlUtil.createElement("Column");
				xmlUtil.setAttribute(pEl, "Name", MonthCostX2.fiscalname[i]);
				xmlUtil.addContent(columnEl, pEl);
			}
			Element extrasEl = xmlUtil.createElement("Extras");
			
			// This is the same first element as MonthCostX2, reused here for its values.
			ProjectCostVO MonthCostX = (ProjectCostVO) availableCostlist.get(0);
			Element seriesEl = xmlUtil.createElement("Extra");

			xmlUtil.setAttribute(seriesEl, "Name", "可用成本");

			for (int i = 0; i < MonthCostX.financeNumberValue.length; i++) {
				Element pEl = xmlUtil.createElement("Series");
				xmlUtil.setAttribute(pEl, "Value",
						MonthCostX.financeNumberValue[i] + "");
				xmlUtil.addContent(seriesEl, pEl);
			}
			xmlUtil.addContent(extrasEl, seriesEl);
			
			Element linesEl = xmlUtil.createElement("Lines");
			// Each Line follows the same length rule as in getCountDptCostSimulXML2: the entry's
			// financeNumberValue must cover its fiscalname count.
			for (int i = 0; i < costlist.size(); i++) {
				ProjectCostVO MonthCostX3 = (ProjectCostVO) costlist.get(i);
				Element lineEl = xmlUtil.createElement("Line");
				xmlUtil.setAttribute(lineEl, "Name", MonthCostX3.projectId + "");
				for (int j = 0; j < MonthCostX3.fiscalname.length; j++) {
					Element pEl = xmlUtil.createElement("Series");
					xmlUtil.setAttribute(pEl, "Value",
							MonthCostX3.financeNumberValue[j] + "");
					xmlUtil.addContent(lineEl, pEl);
				}
				xmlUtil.addContent(linesEl, lineEl);
			}
			
			
			
			
			xmlUtil.addContent(rootEl, extrasEl);
			xmlUtil.addContent(rootEl, linesEl);
			xmlUtil.addContent(rootEl, columnEl);
			return xmlUtil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getCountDptCostSimulXML() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("FinanceXML.getCountDptCostSimulXML():" + "生成本模拟图错误:" + e.getMessage(), e);
		}
	}

	/**
	 * Builds tree XML from the resource-and-cost template. It widens the template's tree column,
	 * declares node types N0 to N15, and adds one RowData per cost entry with a checkbox cell, a
	 * name and a NodeData. Each row's depth comes from the length of its sequenceKey at four
	 * characters per level, taken relative to the first entry.
	 */
	public String getTree2(List costlist, int index) throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {

			String sql = xmldata.getResourceandcostsimulXML();

			Document xmlDoc = xmlUtil.createDocument(sql);
			Element rootEl = xmlUtil.getRootElement(xmlDoc);
			Element TitleEl = xmlUtil.getChild(rootEl,
					"Title");
			Element TableColEl = xmlUtil.getChild(TitleEl,
					"TreeCol");
			// The template's existing col under Title/TreeCol is widened to 90% rather than a new
			// column being added.
			Element columnel = xmlUtil.getChild(TableColEl, "col");
			
			xmlUtil.setAttribute(columnel, "width", "90%");
			Element NodeTypesEl = xmlUtil.getChild(rootEl,
					"NodeTypes");
			// There are sixteen fixed node types, with ids N0 to N15 and Level text 0 to 15. Only
			// relative depths from 0 to 15 map to a declared type.
			for (int i = 0; i < 16; i++) {

		
				Element NodeTypeEl = xmlUtil.createElement("NodeType");
				xmlUtil.setAttribute(NodeTypeEl, "id", "N" + i);

				Element LevelEl = xmlUtil.createElement("Level");
				xmlUtil.setText(LevelEl, i + "");
				xmlUtil.addContent(NodeTypeEl, LevelEl);

				xmlUtil.addContent(NodeTypesEl, NodeTypeEl);
			}

			Element TableDataEl = xmlUtil.getChild(rootEl,
					"TableData");
			int type = 0;

			for (int i = 0; i < costlist.size(); i++) {

				ProjectCostVO tmp = (ProjectCostVO) costlist.get(i);
				
				// Worked example: a first entry with key length 8 gives type2 = 2, so type becomes
				// -2 and that entry gets N0. A later entry with key length 16 gives 4 - 2, which
				// is N2. An entry shallower than the first gets a negative id such as N-1, which
				// no NodeType declares.
				int type2 = tmp.sequenceKey.length() / 4;
				
				// The offset is fixed from entry 0 only, so the list is expected to start with its
				// shallowest node.
				if (i == 0) {
					type = 0 - type2;
				}

				type2 += type;

				Element RowDataEl = xmlUtil.createElement("RowData");

				Element CellDataEl = xmlUtil.createElement("CellData");

				Element Cell = xmlUtil.createElement("Cell");
				// The checkbox cell sits in column dd and is always created with value 1.
				xmlUtil.setAttribute(Cell, "colid", "dd");
				xmlUtil.setAttribute(Cell, "type", "boolean");
				xmlUtil.setText(Cell, "1");
				CellDataEl.addContent(Cell);

				// When index is 1, only entries of type 1 get the checkbox CellData. With any
				// other index, every row gets one.
				if (index == 1) {

					if (tmp.type == 1) {
						RowDataEl.addContent(CellDataEl);
					}
				} else {
					RowDataEl.addContent(CellDataEl);
				}

				String gcmc = tmp.projectName;
				Element gcmcEl = xmlUtil.createElement("name");
				gcmcEl.setText(gcmc);
				Element NodeDataEl = xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeDataEl, "nodeid", tmp.projectId + "");
				xmlUtil.setAttribute(NodeDataEl, "nodetypeid", "N" + type2);
				// A type of 0 selects image 08, and any other type value selects 09.
				if (tmp.type == 0) {
					xmlUtil.setAttribute(NodeDataEl, "image", "08");

				} else {
					xmlUtil.setAttribute(NodeDataEl, "image", "09");
				}

				xmlUtil.addContent(RowDataEl, gcmcEl);
				xmlUtil.addContent(RowDataEl, NodeDataEl);
				xmlUtil.addContent(TableDataEl, RowDataEl);

			}

			return xmlUtil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getTree2() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("FinanceXML.getCountDptCostSimulXML():" + "生成树控件XML错误:" + e.getMessage(), e);
		}
	}

	
	
	
	
	
	/**
	 * Builds the same tree as getTree2, with one difference in the columns. Instead of widening
	 * the template column, it appends a TableCol holding a column cao at 10% width. Every row's
	 * CellData then carries a Decimal cell for cao set to 0, next to the dd checkbox.
	 */
	public String getTree(List costlist, int index) throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {

			String sql = xmldata.getResourceandcostsimulXML();

			Document xmlDoc = xmlUtil.createDocument(sql);
			Element rootEl = xmlUtil.getRootElement(xmlDoc);
			
			Element tc = xmlUtil.getChild(rootEl,
			"Title");
			
			// The new TableCol is added under Title as a fresh element, so any TableCol already in
			// the template stays beside it.
			Element t = xmlUtil.createElement("TableCol");
			
			
			Element columnEl = xmlUtil.createElement("col");
			
			xmlUtil.setAttribute(columnEl, "id", "cao");
			xmlUtil.setAttribute(columnEl, "width", "10%");
			
			t.addContent(columnEl);
			
			tc.addContent(t);
			
			Element NodeTypesEl = xmlUtil.getChild(rootEl,
					"NodeTypes");
			for (int i = 0; i < 16; i++) {

				Element NodeTypeEl = xmlUtil.createElement("NodeType");
				xmlUtil.setAttribute(NodeTypeEl, "id", "N" + i);

				Element LevelEl = xmlUtil.createElement("Level");
				xmlUtil.setText(LevelEl, i + "");
				xmlUtil.addContent(NodeTypeEl, LevelEl);

				xmlUtil.addContent(NodeTypesEl, NodeTypeEl);
			}

			Element TableDataEl = xmlUtil.getChild(rootEl,
					"TableData");
			int type = 0;

			for (int i = 0; i < costlist.size(); i++) {

				ProjectCostVO tmp = (ProjectCostVO) costlist.get(i);
				
				// Depth is normalised exactly as in getTree2: key length divided by four, shifted
				// so that the first entry becomes N0.
				int type2 = tmp.sequenceKey.length() / 4;
				
				if (i == 0) {
					type = 0 - type2;
				}

				type2 += type;
				
				
				
				Element RowDataEl = xmlUtil.createElement("RowData");

				
				
				Element CellDataEl = xmlUtil.createElement("CellData");

				Element Cell = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(Cell, "colid", "dd");
				xmlUtil.setAttribute(Cell, "type", "boolean");
				xmlUtil.setText(Cell, "1");
				CellDataEl.addContent(Cell);
				
				// The cao cell starts at 0 and is bound to the column added to TableCol above.
				Element Cell2 = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(Cell2, "colid", "cao");
				xmlUtil.setAttribute(Cell2, "type", "Decimal");
				xmlUtil.setText(Cell2, "0");
				
				
				CellDataEl.addContent(Cell2);

				
				
				// When index is 1 and the entry is not of type 1, the whole CellData is left out
				// of the row, including the cao cell.
				if (index == 1) {

					if (tmp.type == 1) {
						RowDataEl.addContent(CellDataEl);
					}
				} else {
					RowDataEl.addContent(CellDataEl);
				}

				String gcmc = tmp.projectName;
				Element gcmcEl = xmlUtil.createElement("name");
				gcmcEl.setText(gcmc);
				Element NodeDataEl = xmlUtil.createElement("NodeData");
				xmlUtil.setAttribute(NodeDataEl, "nodeid", tmp.projectId + "");
				xmlUtil.setAttribute(NodeDataEl, "nodetypeid", "N" + type2);
				if (tmp.type == 0) {
					xmlUtil.setAttribute(NodeDataEl, "image", "08");

				} else {
					xmlUtil.setAttribute(NodeDataEl, "image", "09");
				}

				xmlUtil.addContent(RowDataEl, gcmcEl);
				xmlUtil.addContent(RowDataEl, NodeDataEl);
				xmlUtil.addContent(TableDataEl, RowDataEl);

			}

			return xmlUtil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getTree() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("FinanceXML.getCountDptCostSimulXML():" + "生成树控件XML错误:" + e.getMessage(), e);
		}
	}

	/**
	 * Builds the account-selection tree from the template for projectInfo. It writes one NodeType
	 * per level entry, then for each cost entry a name, a NodeData and a CHECK1 check holding
	 * isUsed. getAccountDate reads this layout's nodeid and check value back after the user edits
	 * it.
	 */
	public String getAccountData(List levels, List costs, String projectInfo) throws Exception {

		XMLUtils xmlutil = new XMLUtils();
		XMLData xmldata = new XMLData();

		try {
			String sql = xmldata.getFinanceAccount(projectInfo);
			Document xmlDoc = xmlutil.createDocument(sql);
			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element nodeTypesEl = xmlutil.getChild(rootEl, "NodeTypes");
			for (int i = 0; i < levels.size(); i++) {
				ProjectLevelVO tmp = (ProjectLevelVO) levels.get(i);
				Element nodeTypeEl = xmlutil.createElement("NodeType");
				// The level ID and level text are written as given. Unlike the budget grid
				// builders, this method adds no -1 root level and applies no +1 shift.
				xmlutil.setAttribute(nodeTypeEl, "id", tmp.ID);
				Element levelEl = xmlutil.createElement("Level");
				xmlutil.setText(levelEl, tmp.level);
				xmlutil.addContent(nodeTypeEl, levelEl);
				xmlutil.addContent(nodeTypesEl, nodeTypeEl);
			}

			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			for (int i = 0; i < costs.size(); i++) {
				ProjectCostVO tmp = (ProjectCostVO) costs.get(i);
				Element rowDataEl = xmlutil.createElement("RowData");
				Element nameEl = xmlutil.createElement("name");
				xmlutil.setText(nameEl, tmp.financeTypeName);
				xmlutil.addContent(rowDataEl, nameEl);
				Element nodeDataEl = xmlutil.createElement("NodeData");
				xmlutil.setAttribute(nodeDataEl, "nodeid", String.valueOf(tmp.financeTypeId));
				// nodetypeid is filled with the parent finance type id. This ties each row to the
				// NodeType whose id from levels equals that parent id.
				xmlutil.setAttribute(nodeDataEl, "nodetypeid", String.valueOf(tmp.parentFinanceTypeId));
				xmlutil.setAttribute(nodeDataEl, "image", "icon45");
				xmlutil.addContent(rowDataEl, nodeDataEl);
				Element checkDataEl = xmlutil.createElement("CheckData");
				Element checkEl = xmlutil.createElement("Check");
				xmlutil.setAttribute(checkEl, "colid", "CHECK1");
				xmlutil.setAttribute(checkEl, "value", String.valueOf(tmp.isUsed));
				xmlutil.addContent(checkDataEl, checkEl);
				xmlutil.addContent(rowDataEl, checkDataEl);
				xmlutil.addContent(tableDataEl, rowDataEl);
			}

			return xmlutil.getString(xmlDoc, true);
		} catch (Exception e) {
			log.error("getAccountDate() [message]:" + e.getMessage() + " [String]:" + e.toString());
			// Only the message is passed on. The cause and its stack trace are dropped, so the log
			// line is the only record of the original exception type.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Reads the posted account tree and returns one ProjectCostVO per RowData. Each carries
	 * projectID, the row's nodeid as finance type, the CHECK1 value as isUsed, and fillStaffID as
	 * the modifier.
	 */
	public List getAccountDate(HttpServletRequest req, long projectID, String fillStaffID) throws Exception {
		
		List list = new ArrayList();
		XMLUtils xmlutil = new XMLUtils();
		String accountXML = null;
		
		try {
			String charcode = null;
			// The request body is decoded with the charset configured as xml.coding. A body sent
			// in another encoding would have its non-ASCII text garbled before parsing.
			charcode = Environment.getInstance().getParameter("xml.coding")
					.getValue();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(req.getInputStream(),charcode));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while(true){
				line = reader.readLine();
				if(line == null){
				  break;
				}
				// readLine strips line terminators, so each line is rejoined with a newline. CRLF
				// input therefore comes out as LF only.
				sb.append(line).append("\n");
			}
			reader.close();
			
			accountXML = sb.toString();
			
			Document xmlDoc = xmlutil.createDocument(accountXML);
			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			// getContent returns every child node, and each one is cast to Element. This relies on
			// TableData holding only RowData elements once XMLUtils has parsed it; any other node
			// makes the cast throw.
			List rowElList = tableDataEl.getContent();

			for (int i = 0; i < rowElList.size(); i++) {
				Element rowDataEl = (Element) rowElList.get(i);
				Element checkDataEl = rowDataEl.getChild("CheckData");
				// Every row must carry CheckData/Check with a numeric value attribute and a
				// NodeData with a numeric nodeid. Otherwise a NullPointerException or
				// NumberFormatException ends the whole parse.
				Element checkEl = checkDataEl.getChild("Check");
				ProjectCostVO tmp = new ProjectCostVO();
				tmp.projectId = projectID;
				tmp.financeTypeId = Long.parseLong(rowDataEl.getChild("NodeData")
						.getAttribute("nodeid").getValue());
				tmp.isUsed = Integer.parseInt(checkEl.getAttribute("value").getValue());
				// fillStaffID is parsed once per row. A non-numeric id fails on the first row, and
				// the catch rethrows it as a plain Exception.
				tmp.modifyPerson = Integer.parseInt(fillStaffID);
				list.add(tmp);
			}
			return list;
		} catch (Exception e) {
			log.error("getAccountDate() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds the editable cost budget grid for one fiscal year. Its columns are fixed rate, total
	 * and cumulative columns; a unit and fee pair per month; a hidden block column; a fee and
	 * percent pair per later year; and after-year columns. A synthetic root row, 总成本 with id 0,
	 * goes first. Each cell is made editable, locked or formula-driven from the cost mode
	 * settings, financeModuleType, the row's labor, fixFee, isModify and isEdit fields, and
	 * isWriteFin. Both levels and costs are changed in place.
	 */
	public String getAccountData(List levels, List costs, boolean isWriteFin, int fiscalyear, String financeModuleType) throws Exception {
		
		// format stays empty in this method, so every Format attribute written below is "".
		// getIncomeData, by contrast, reads fiscalPattern.
		String format = "";
		
		// 对应成本方式为"0"时置为1
		int financHumanCost = 0;
		int financMaterialCost = 0;
		int financOtherCost = 0;
		int financEquipmentCost = 0;
		int actualfinanHumanCost = 0;
		int actualfinanMaterialCost = 0;
		int actualfinanOtherCost = 0;
		int actualfinanEquipmentCost = 0;
		
		
		ParameterManager parametermanager = ParameterManager.getInstance();
		
		// These parameters are read before the try block. A missing SystemPara or FiscalYearPara
		// therefore fails without the log line the catch would write.
		SystemPara syspara = (SystemPara) parametermanager
				.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		SystemInfo systeminfo = null;
		// Only the last SystemInfo survives this loop. With an empty list, systeminfo stays null
		// and the mode reads below throw NullPointerException.
		for (int i = 0; i < SystemInfolist.size(); i++) {
			systeminfo = (SystemInfo) SystemInfolist.get(i);
		}
		
		// 人工成本
		String HumanCost = systeminfo.laborCostMode;
		// 材料成本
		String MaterialCost = systeminfo.materialCostMode;
		// 其它成本
		String OtherCost = systeminfo.commonCostMode;
		// 设备成本
		String EquipmentCost = systeminfo.equipmentCostMode;
		
		// 实际人工成本
		String ActualHumanCost = systeminfo.actuallaborCostMode;
		// 实际材料成本
		String ActualMaterialCost = systeminfo.actualmaterialCostMode;
		// 实际其它成本
		String ActualOtherCost = systeminfo.actualcommonCostMode;
		// 实际设备成本
		String ActualEquipmentCost = systeminfo.actualequipmentCostMode;
		
		// A set flag lets rows whose labor equals the matching code have rate-times-unit fees. Per
		// the field names, the codes are 1 labor, 2 material, 4 common and 8 equipment. Module
		// type "14" tests the first four flags, and "15" tests the actual-prefixed ones.
		if (HumanCost.equals("0")) {
			financHumanCost = 1;
		}

		if (MaterialCost.equals("0")) {
			financMaterialCost = 1;
		}

		if (OtherCost.equals("0")) {
			financOtherCost = 1;
		}

		if (EquipmentCost.equals("0")) {
			financEquipmentCost = 1;
		}
		if (ActualHumanCost.equals("0")) {
			actualfinanHumanCost = 1;
		}
		
		if (ActualMaterialCost.equals("0")) {
			actualfinanMaterialCost = 1;
		}
		
		if (ActualOtherCost.equals("0")) {
			actualfinanOtherCost = 1;
		}
		
		if (ActualEquipmentCost.equals("0")) {
			actualfinanEquipmentCost = 1;
		}
		
		FiscalYearPara fiscalyearpara = (FiscalYearPara) parametermanager
				.getPara("FiscalYearPara");
		List fiscalyearlist = fiscalyearpara.getAllValue();
		List month = new ArrayList();
		// month collects the period names of the requested fiscal year in parameter order. Header
		// i uses month.get(i - 1), so that year needs at least as many names as the first cost row
		// has month slots minus one.
		for (int i = 0; i < fiscalyearlist.size(); i++) {
			FiscalYearParaInfo fiscalyearparainfo = (FiscalYearParaInfo) fiscalyearlist
					.get(i);
			if (fiscalyear == fiscalyearparainfo.fiscalyear) {
				month.add(fiscalyearparainfo.fiscalname);
			}
		}

		XMLUtils xmlutil = new XMLUtils();
		XMLData xmldata = new XMLData();
		try {

			String sql = xmldata.getAccountInfo();
			Document xmlDoc = xmlutil.createDocument(sql);
			Element rootEl = xmlutil.getRootElement(xmlDoc);

			Element titleEl = xmlutil.getChild(rootEl, "Title");
			Element tableColEl = xmlutil.getChild(titleEl, "TableCol");

			Element colEl = xmlutil.createElement("col");
			// Each header's text joins two labels with a pipe, here 费率|元 (rate, yuan). Every
			// column below uses the same form.
			xmlutil.setText(colEl, "费率|元");
			xmlutil.setAttribute(colEl, "id", "feeRateDollar");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "费率|单位");
			xmlutil.setAttribute(colEl, "id", "feeRateUnit");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "总计|金额");
			xmlutil.setAttribute(colEl, "id", "totalFee");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "总计|比例");
			xmlutil.setAttribute(colEl, "id", "totalPercent");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年前累计|金额");
			xmlutil.setAttribute(colEl, "id", "priTotalFee");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年前累计|比例");
			xmlutil.setAttribute(colEl, "id", "priTotalPercent");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年累计|金额");
			xmlutil.setAttribute(colEl, "id", "sumFee");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年累计|比例");
			xmlutil.setAttribute(colEl, "id", "sumPercent");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			// Index 0 of financeNumberValue is skipped, so an array of length 13 yields months 1
			// to 12, each as a monthUnit and monthFee column. The first cost row sets the column
			// count for all rows.
			int month1 = 0;
			int month2 = 0;
			// With no costs, no month or later-year columns are written, and the root row gets
			// zero-length arrays.
			if (!costs.isEmpty()) {
				ProjectCostVO tmp = (ProjectCostVO) costs.get(0);
				month1 = tmp.financeNumberValue.length;
				for (int i = 1; i < month1; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, month.get(i - 1).toString()
							+ "|" + "单位数");
					xmlutil.setAttribute(colEl, "id", "monthUnit"
							+ i);
					xmlutil.setAttribute(colEl, "width", "60");
					xmlutil.addContent(tableColEl, colEl);

					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, month.get(i - 1).toString()
							+ "|" + "金额");
					xmlutil.setAttribute(colEl, "id", "monthFee" + i);
					xmlutil.setAttribute(colEl, "width", "60");
					xmlutil.addContent(tableColEl, colEl);
				}
				// 分割线列
				{
					// Width 0 keeps this column out of sight. Each row adds an empty block cell at
					// the same place, so cell positions keep matching the headers.
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, "");
					xmlutil.setAttribute(colEl, "id", "block");
					xmlutil.setAttribute(colEl, "width", "0");
					xmlutil.addContent(tableColEl, colEl);
				}
				// Later-year columns are labelled by year number. For fiscal year N with two post
				// values, the labels are N+1 and N+2, with ids fiscalYearFee1/2 and
				// fiscalYearPercent1/2.
				month2 = tmp.postFinanceValue.length;
				for (int i = 0; i < month2; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, String.valueOf(fiscalyear + i + 1)
							+ "|" + "" + "" + "金额");
					xmlutil.setAttribute(colEl, "id", "fiscalYearFee" + (i + 1));
					xmlutil.setAttribute(colEl, "width", "65");
					xmlutil.addContent(tableColEl, colEl);

					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, String.valueOf(fiscalyear + i + 1)
							+ "|" + "比例");
					xmlutil.setAttribute(colEl, "id", "fiscalYearPercent"
							+ (i + 1));
					xmlutil.setAttribute(colEl, "width", "65");
					xmlutil.addContent(tableColEl, colEl);
				}
			}

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年后累计|金额");
			xmlutil.setAttribute(colEl, "id", "nextTotalFee");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年后累计|比例");
			xmlutil.setAttribute(colEl, "id", "nextTotalPercent");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			Element nodeTypesEl = xmlutil.getChild(rootEl, "NodeTypes");

			// A level with ID and level -1 is put first so the root row, whose parent id is -1,
			// has a node type. The +1 below turns it into level 0 and shifts every real level up
			// by one. Levels pass through parseDouble, so "2.0" and "2" both give 3. The caller's
			// list grows by one element.
			ProjectLevelVO zero = new ProjectLevelVO();
			zero.ID = "-1";
			zero.level = "-1";
			levels.add(0, zero);
			for (int i = 0; i < levels.size(); i++) {
				ProjectLevelVO tmp = (ProjectLevelVO) levels.get(i);
				Element nodeTypeEl = xmlutil.createElement("NodeType");
				xmlutil.setAttribute(nodeTypeEl, "id", tmp.ID);
				Element levelEl = xmlutil.createElement("Level");
				xmlutil.setText(levelEl, String.valueOf((int) Double
						.parseDouble(tmp.level) + 1));
				xmlutil.addContent(nodeTypeEl, levelEl);
				xmlutil.addContent(nodeTypesEl, nodeTypeEl);
			}

			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			// The root total-cost row has id 0 and parent -1, with zero-filled arrays sized from
			// the first row. Because it sits first, every row with parent 0 becomes its child
			// through getChildID. Every percent formula divides by this row's totalFee.
			ProjectCostVO costParent = new ProjectCostVO();
			costParent.financeTypeName = "总成本";
			costParent.financeTypeId = 0l;
			costParent.parentFinanceTypeId = -1l;
			costParent.financeNumberValue = new double[month1];
			costParent.financeUtilvalue = new double[month1];
			costParent.postFinanceValue = new double[month2];
			costs.add(0, costParent);
			
			// Formulas are queued by kind. The order in which these queues are written after the
			// row loop decides Sequence, not the order in which rows are built.
			List Functions = new ArrayList();
			List UtilFunctions = new ArrayList();
			List children = new ArrayList();
			List priFees = new ArrayList();
			List totalFees = new ArrayList();
			// UtilFunctions and children hold the parent unit and fee sums, and fees holds the
			// rate-times-unit fee formulas. priFees, sumChildren, totalChildren, postFees and
			// nextTotalFees hold parent sums for their columns. Functions and totalFees hold the
			// leaf in-year and overall totals, and percents holds every percent cell.
			List fees = new ArrayList();
			List sumChildren = new ArrayList();
			List totalChildren = new ArrayList();
			List postFees = new ArrayList();
			List nextTotalFees = new ArrayList();
			List percents = new ArrayList();
			List actualFees = new ArrayList();

			
			for (int i = 0; i < costs.size(); i++) {
				ProjectCostVO tmp = (ProjectCostVO) costs.get(i);
				Element rowDataEl = xmlutil.createElement("RowData");
				Element nameEl = xmlutil.createElement("name");
				xmlutil.setText(nameEl, tmp.financeTypeName);
				xmlutil.addContent(rowDataEl, nameEl);
				
				// 增加对成本项提示属性的支持
				Element tipEl = xmlutil.createElement("tip");
				xmlutil.setText(tipEl, tmp.remark);
				xmlutil.addContent(rowDataEl, tipEl);
				
				Element nodeDataEl = xmlutil.createElement("NodeData");
				xmlutil.setAttribute(nodeDataEl, "nodeid", String.valueOf(tmp.financeTypeId));
				xmlutil.setAttribute(nodeDataEl, "nodetypeid", String.valueOf(tmp.parentFinanceTypeId));
				xmlutil.setAttribute(nodeDataEl, "image", "icon45");
				xmlutil.addContent(rowDataEl, nodeDataEl);

				double[] tmpMonth = tmp.financeNumberValue;
				double[] tmpUtilMonth = tmp.financeUtilvalue;
				List cellMonthEl = new ArrayList();
				List cellUtilMonthEl = new ArrayList();
				String columnId = "";
				String utilColumnId = "";
				// A non-empty result marks a parent row. For children 5 and 7 the result is
				// |5,colName|+|7,colName|, and colName is replaced per column below. Scanning all
				// of costs for every row makes this build quadratic in the number of rows.
				String children_str = getChildID(costs, tmp.financeTypeId);

				// j starts at 1 to match the month columns, so index 0 of both value arrays is
				// never shown.
				for (int j = 1; j < tmpMonth.length; j++) {
					// 单位成本
					Element cellUtilMonthElCell = xmlutil.createElement("Cell");
					xmlutil.setAttribute(cellUtilMonthElCell, "colid",
							"monthUnit" + j);
					xmlutil.setAttribute(cellUtilMonthElCell, "type", "Decimal");
					// Parent unit cells are summed from their children, coloured lightSteelBlue
					// and locked, and they get no text. setAccountInfo stops reading a row when it
					// meets a lightSteelBlue unit cell.
					if (!children_str.equals("")) {
						addFunctions(UtilFunctions, "", children_str
								.replaceAll("colName", "monthUnit" + j), 
								tmp.financeTypeId + ",monthUnit" + j,
								false);
						xmlutil.setAttribute(cellUtilMonthElCell, "bgcolor",
								"lightSteelBlue");
						xmlutil.setAttribute(cellUtilMonthElCell, "editable","false");
					} else {
						// Under module types 15 and 14, a leaf unit cell is editable only when the
						// rate mode flag for its labor code is set and fixFee is not 0. Every
						// other leaf stays locked.
						if (financeModuleType.equals("15")) {
							if ((tmp.labor == 2 && actualfinanMaterialCost != 0)
									|| (tmp.labor == 1 && actualfinanHumanCost != 0)
									|| (tmp.labor == 4 && actualfinanOtherCost != 0)
									|| (tmp.labor == 8 && actualfinanEquipmentCost != 0)) {
								if (tmp.fixFee == 0) {
									xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");

								} else {
									xmlutil.setAttribute(cellUtilMonthElCell, "bgcolor","LightGoldenrodYellow");
									xmlutil.setAttribute(cellUtilMonthElCell,"editable", "true");
								}
							} else {

								xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");

							}
						} else if (financeModuleType.equals("14")) {
							if ((tmp.labor == 2 && financMaterialCost != 0)
									|| (tmp.labor == 1 && financHumanCost != 0)
									|| (tmp.labor == 4 && financOtherCost != 0)
									|| (tmp.labor == 8 && financEquipmentCost != 0)) {
								if (tmp.fixFee == 0) {
									xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");

								} else {
									xmlutil.setAttribute(cellUtilMonthElCell, "bgcolor","LightGoldenrodYellow");
									xmlutil.setAttribute(cellUtilMonthElCell,"editable", "true");
								}
							} else {
								xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");
							}
						} else if (tmp.isEdit == 1) {
							xmlutil.setAttribute(cellUtilMonthElCell, "editable", "false");
						} else if (tmp.fixFee == 0) {
							xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");
						} else if (isWriteFin) {

							xmlutil.setAttribute(cellUtilMonthElCell, "bgcolor","LightGoldenrodYellow");
							xmlutil.setAttribute(cellUtilMonthElCell, "editable","true");
						} else if(!isWriteFin){
							xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");
						}
						// Zero is shown as a blank cell, and any other value as Double text such
						// as 2.5.
						if (tmpUtilMonth[j] == 0) {
							xmlutil.setText(cellUtilMonthElCell, "");
						} else {
							xmlutil.setText(cellUtilMonthElCell, String
									.valueOf(tmpUtilMonth[j]));
						}
					}

					//设置单位数的格式
					xmlutil.setAttribute(cellUtilMonthElCell, "Format", format);
					cellUtilMonthEl.add(cellUtilMonthElCell);
					
					Element cellMonthElCell = xmlutil.createElement("Cell");
					if (tmpMonth[j] == 0) {
						xmlutil.setText(cellMonthElCell, "");
					} else {
						xmlutil.setText(cellMonthElCell, String
								.valueOf(tmpMonth[j]));
					}
					xmlutil.setAttribute(cellMonthElCell, "colid", "monthFee"
							+ j);
					// Editability defaults to isWriteFin, and the branches below override it.
					xmlutil.setAttribute(cellMonthElCell, "editable", String.valueOf(isWriteFin));
					xmlutil.setAttribute(cellMonthElCell, "type", "Decimal");
					// A parent fee cell sums the same column of its direct children and is locked.
					if (!children_str.equals("")) {
						addFunctions(children, "", children_str
								.replaceAll("colName", "monthFee" + j),
								tmp.financeTypeId + ",monthFee" + j, false);
						xmlutil.setAttribute(cellMonthElCell, "bgcolor","lightSteelBlue");
						xmlutil.setAttribute(cellMonthElCell, "editable","false");
						
					} else {

						// 根据成本模式设置单元格公式
						if (financeModuleType.equals("15")) {
							if ((tmp.labor == 2 && actualfinanMaterialCost != 0)
									|| (tmp.labor == 1 && actualfinanHumanCost != 0)
									|| (tmp.labor == 4 && actualfinanOtherCost != 0)
									|| (tmp.labor == 8 && actualfinanEquipmentCost != 0)) {
								// Within the rate modes, fixFee 0 means the fee is typed in
								// directly; otherwise it is locked and computed. Example for row
								// 12, month 3: |12,feeRateDollar|*|12,monthUnit3| is written to
								// 12,monthFee3. It is queued with flag true, so no save="false" is
								// emitted for it.
								if (tmp.fixFee == 0) {
									xmlutil.setAttribute(cellMonthElCell, "bgcolor","LightGoldenrodYellow");
									xmlutil.setAttribute(cellMonthElCell,"editable", "true");
								} else {
									xmlutil.setAttribute(cellMonthElCell,"editable", "false");

									addFunctions(
											fees,
											"",
											"|"
													+ tmp.financeTypeId
													+ ",feeRateDollar|*|"
													+ tmp.financeTypeId
													+ ",monthUnit" + j + "|",
											tmp.financeTypeId + ",monthFee"
													+ j, true);
								}
							} else {
								xmlutil.setAttribute(cellMonthElCell,
										"editable", "false");
							}
						} else if (financeModuleType.equals("14")) {

							if ((tmp.labor == 2 && financMaterialCost != 0)
									|| (tmp.labor == 1 && financHumanCost != 0)
									|| (tmp.labor == 4 && financOtherCost != 0)
									|| (tmp.labor == 8 && financEquipmentCost != 0)) {
								if (tmp.fixFee == 0) {
									xmlutil.setAttribute(cellMonthElCell, "bgcolor","LightGoldenrodYellow");
									xmlutil.setAttribute(cellMonthElCell,"editable", "true");
								} else {
									xmlutil.setAttribute(cellMonthElCell,"editable", "false");

									addFunctions(
											fees,
											"",
											"|"
													+ tmp.financeTypeId
													+ ",feeRateDollar|*|"
													+ tmp.financeTypeId
													+ ",monthUnit" + j + "|",
											tmp.financeTypeId + ",monthFee"
													+ j, true);
								}
							} else {

								xmlutil.setAttribute(cellMonthElCell,
										"editable", "false");

							}
						} else if (tmp.isEdit == 1) {
							xmlutil.setAttribute(cellMonthElCell, "editable",
									"false");
							
						} else if (isWriteFin == false) {
							xmlutil.setAttribute(cellUtilMonthElCell,"editable", "false");
						}    else if (tmp.fixFee == 0) {
							xmlutil.setAttribute(cellMonthElCell, "bgcolor","LightGoldenrodYellow");
							xmlutil.setAttribute(cellMonthElCell, "editable","true");
						} else {

							xmlutil.setAttribute(cellMonthElCell, "editable","false");

							addFunctions(fees, "", "|" + tmp.financeTypeId
									+ ",feeRateDollar|*|" + tmp.financeTypeId
									+ ",monthUnit" + j + "|",
									tmp.financeTypeId + ",monthFee" + j, true);

						}
					}
					xmlutil.setAttribute(cellMonthElCell, "Format", format);
					cellMonthEl.add(cellMonthElCell);

					// columnId collects monthFee1,monthFee2,... for the in-year sum formula.
					// utilColumnId is built the same way for the unit columns.
					if (j == 1) {
						utilColumnId += "monthUnit" + j;
						columnId += "monthFee" + j;
					} else {
						utilColumnId = utilColumnId + ",monthUnit" + j;
						columnId = columnId + ",monthFee" + j;
					}
				}

				// CellData order is fixed: feeRateDollar, feeRateUnit, totalFee, totalPercent,
				// priTotalFee, priTotalPercent, sumFee and sumPercent come first. Then come a unit
				// and fee pair per month, block, a fee and percent pair per later year,
				// nextTotalFee and nextTotalPercent. setAccountInfo reads cell 0 as the rate and
				// month pairs from cell 8, so this order must not change.
				Element cellDataEl = xmlutil.createElement("CellData");
				Element feeRateCell = xmlutil.createElement("Cell");
				xmlutil.setAttribute(feeRateCell, "colid", "feeRateDollar");
				xmlutil.setAttribute(feeRateCell, "type", "Decimal");
				
				xmlutil.setAttribute(feeRateCell, "Format", format);

				// Parent rows show no rate and cannot edit one.
				if (!children_str.equals("")) {

					xmlutil.setText(feeRateCell, "");
					xmlutil.setAttribute(feeRateCell, "editable", "false");

				} else {
					if (financeModuleType.equals("15")) {
						if ((tmp.labor == 2 && actualfinanMaterialCost != 0)
								|| (tmp.labor == 1 && actualfinanHumanCost != 0)
								|| (tmp.labor == 4 && actualfinanOtherCost != 0)
								|| (tmp.labor == 8 && actualfinanEquipmentCost != 0)) {

							// The rate is shown only for fixFee 1 rows: editable when isModify is
							// 1, read-only when it is 0. All other rows get a blank, locked rate
							// cell.
							if (tmp.fixFee == 1 && tmp.isModify == 1) {
								xmlutil.setAttribute(feeRateCell, "editable", "true");
								xmlutil.setAttribute(feeRateCell, "bgcolor","LightGoldenrodYellow");
								xmlutil.setText(feeRateCell, String.valueOf(tmp.feeRate));
							} else if (tmp.fixFee == 1 && tmp.isModify == 0) {
								xmlutil.setAttribute(feeRateCell, "editable", "false");
								xmlutil.setText(feeRateCell, String.valueOf(tmp.feeRate));
							} else {
								xmlutil.setAttribute(feeRateCell, "editable", "false");
								xmlutil.setText(feeRateCell, "");
							}
						} else {
							xmlutil.setAttribute(feeRateCell, "editable", "false");
							xmlutil.setText(feeRateCell, "");
						}

					} else if (financeModuleType.equals("14")) {
						if ((tmp.labor == 2 && financMaterialCost != 0)
								|| (tmp.labor == 1 && financHumanCost != 0)
								|| (tmp.labor == 4 && financOtherCost != 0)
								|| (tmp.labor == 8 && financEquipmentCost != 0)) {

							if (tmp.fixFee == 1 && tmp.isModify == 1) {
								xmlutil.setAttribute(feeRateCell, "editable","true");
								xmlutil.setAttribute(feeRateCell, "bgcolor","LightGoldenrodYellow");
								xmlutil.setText(feeRateCell, String.valueOf(tmp.feeRate));
							} else if (tmp.fixFee == 1 && tmp.isModify == 0) {
								xmlutil.setAttribute(feeRateCell, "editable","false");
								xmlutil.setText(feeRateCell, String
										.valueOf(tmp.feeRate));
							} else {
								xmlutil.setAttribute(feeRateCell, "editable","false");
								xmlutil.setText(feeRateCell, "");
							}
						} else {
							xmlutil.setAttribute(feeRateCell, "editable","false");
							xmlutil.setText(feeRateCell, "");
						}
					} else {
						// Outside modes 14 and 15 the same fixFee and isModify rules apply. In
						// addition, an isModify 1 rate is editable only when isWriteFin is true.
						if (tmp.fixFee == 1 && tmp.isModify == 1) {
							if (!isWriteFin) {
								xmlutil.setAttribute(feeRateCell, "editable", "false");
							} else {
								xmlutil.setAttribute(feeRateCell, "editable", "true");
								xmlutil.setAttribute(feeRateCell, "bgcolor","LightGoldenrodYellow");
							}

							xmlutil.setText(feeRateCell, String.valueOf(tmp.feeRate));
						} else if (tmp.fixFee == 1 && tmp.isModify == 0) {
							xmlutil.setAttribute(feeRateCell, "editable", "false");
							xmlutil.setText(feeRateCell, String.valueOf(tmp.feeRate));
						} else {
							xmlutil.setAttribute(feeRateCell, "editable", "false");
							xmlutil.setText(feeRateCell, "");
						}
					}
				}
				// The rate cell is always first in CellData, which is where setAccountInfo looks
				// for it.
				xmlutil.addContent(cellDataEl, feeRateCell);
				
				// 费率单位
				Element feeRateUnitCell = xmlutil.createElement("Cell");
				xmlutil.setAttribute(feeRateUnitCell, "colid", "feeRateUnit");
				xmlutil.setAttribute(feeRateUnitCell, "editable", "false");
				
				// Unit text appears only on leaf rows. In modes 15 and 14 the leaf also needs the
				// matching rate flag and fixFee 1.
				if (financeModuleType.equals("15")) {
					if ((tmp.labor == 2 && actualfinanMaterialCost != 0)
							|| (tmp.labor == 1 && actualfinanHumanCost != 0)
							|| (tmp.labor == 4 && actualfinanOtherCost != 0)
							|| (tmp.labor == 8 && actualfinanEquipmentCost != 0)) {
						// 父节点不需要单位
						if (!children_str.equals("") || tmp.fixFee != 1) {
							xmlutil.setText(feeRateUnitCell, "");
						} else {
							xmlutil.setText(feeRateUnitCell, tmp.unit);
						}
					} else {
						xmlutil.setText(feeRateUnitCell, "");
					}
				} else if (financeModuleType.equals("14")) {
					if ((tmp.labor == 2 && financMaterialCost != 0)
							|| (tmp.labor == 1 && financHumanCost != 0)
							|| (tmp.labor == 4 && financOtherCost != 0)
							|| (tmp.labor == 8 && financEquipmentCost != 0)) {
						// 父节点不需要单位
						if (!children_str.equals("") || tmp.fixFee != 1) {
							xmlutil.setText(feeRateUnitCell, "");
						} else {
							xmlutil.setText(feeRateUnitCell, tmp.unit);
						}
					} else {
						xmlutil.setText(feeRateUnitCell, "");
					}
				} else {
					// 父节点不需要单位
					if (!children_str.equals("")) {
						xmlutil.setText(feeRateUnitCell, "");
					} else {
						xmlutil.setText(feeRateUnitCell, tmp.unit);
					}
				}
				xmlutil.addContent(cellDataEl, feeRateUnitCell);
				
				// The overall total is never typed in. Its value always comes from one of the two
				// formulas queued below.
				Element totalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(totalEl, "colid", "totalFee");
				xmlutil.setAttribute(totalEl, "type", "Decimal");
				xmlutil.setAttribute(totalEl, "editable", "false");
				xmlutil.setAttribute(totalEl, "Format", format);
				// 设置总计项的合计
				xmlutil.setAttribute(totalEl, "collectRow", "priTotalFee|sumFee|nextTotalFee");

				// A parent's totalFee sums its children's totals. A leaf's is priTotalFee + sumFee
				// + nextTotalFee, for example |12,priTotalFee|+|12,sumFee|+|12,nextTotalFee|.
				if (!children_str.equals("")) {
					addFunctions(totalChildren, "", children_str.replaceAll(
							"colName", "totalFee"),
							tmp.financeTypeId + ",totalFee", false);
				} else {
					// 总计项
					addFunctions(totalFees, "", "|" + tmp.financeTypeId
							+ ",priTotalFee|+|" + tmp.financeTypeId + ",sumFee|+|"
							+ tmp.financeTypeId + ",nextTotalFee|",
							tmp.financeTypeId + ",totalFee", false);
				}
				xmlutil.addContent(cellDataEl, totalEl);

				Element totalPercentEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(totalPercentEl, "colid", "totalPercent");
				xmlutil.setAttribute(totalPercentEl, "type", "Decimal");
				xmlutil.setAttribute(totalPercentEl, "editable", "false");
				xmlutil.setAttribute(totalPercentEl, "Format", format);
				// Every row's percent is its own totalFee over the root's totalFee, times 100. A
				// row at 250 under a root at 1000 gives 25.
				addFunctions(percents, "", "|" + tmp.financeTypeId
						+ ",totalFee|/|0,totalFee|*|100|",
						tmp.financeTypeId + ",totalPercent", false);
				// The initial text is the sum of the three stored totals, left blank when that sum
				// is 0.
				double totalTmp = tmp.previousTotalFinValue + tmp.postTotalFinValue
						+ tmp.totalCurrentFinValue;
				if (totalTmp == 0) {
					xmlutil.setText(totalPercentEl, "");
				} else {
					xmlutil.setText(totalPercentEl, String
							.valueOf(tmp.previousTotalFinValue + tmp.postTotalFinValue
									+ tmp.totalCurrentFinValue));
				}
				xmlutil.addContent(cellDataEl, totalPercentEl);

				Element priTotalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(priTotalEl, "colid", "priTotalFee");
				xmlutil.setAttribute(priTotalEl, "type", "Decimal");
				xmlutil.setAttribute(priTotalEl, "editable", "false");

				xmlutil.setAttribute(priTotalEl, "Format", format);
				// Parent before-year cells sum their children. Every row still gets its stored
				// value as text, so 0 shows as 0.0 here, unlike the blank used in most other
				// cells.
				if (!children_str.equals("")) {
					addFunctions(priFees, "", children_str.replaceAll(
							"colName", "priTotalFee"), tmp.financeTypeId
							+ ",priTotalFee", false);
				}
				xmlutil.setText(priTotalEl, String
						.valueOf(tmp.previousTotalFinValue));
				xmlutil.addContent(cellDataEl, priTotalEl);

				Element priPercentEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(priPercentEl, "colid", "priTotalPercent");
				xmlutil.setAttribute(priPercentEl, "type", "Decimal");
				xmlutil.setAttribute(priPercentEl, "editable", "false");
				xmlutil.setAttribute(priPercentEl, "Format", format);
				addFunctions(percents, "", "|" + tmp.financeTypeId
						+ ",priTotalFee|/|0,totalFee|*|100|",
						tmp.financeTypeId + ",priTotalPercent", false);
				xmlutil.addContent(cellDataEl, priPercentEl);

				Element sumEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(sumEl, "colid", "sumFee");
				xmlutil.setAttribute(sumEl, "type", "Decimal");
				xmlutil.setAttribute(sumEl, "editable", "false");

				xmlutil.setAttribute(sumEl, "Format", format);

				// The in-year total is blank when zero and is overwritten on the client by the
				// formula queued next.
				if (tmp.totalCurrentFinValue == 0) {
					xmlutil.setText(sumEl, "");
				} else {

					xmlutil.setText(sumEl, String.valueOf(tmp.totalCurrentFinValue));
				}
				// Parents sum their children's sumFee, and leaves sum their own month fees.
				if (!children_str.equals("")) {
					addFunctions(sumChildren, "", children_str.replaceAll(
							"colName", "sumFee"), tmp.financeTypeId
							+ ",sumFee", false);
				} else {
					// 根据月度预算金额计算财年总计
					String[] str = columnId.split(",");
					// For row 12 with three months the result is
					// |12,monthFee1|+|12,monthFee2|+|12,monthFee3|, written to 12,sumFee.
					String temp = "";
					for (int j = 0; j < str.length; j++) {
						if (j == 0) {
							temp += "|" + tmp.financeTypeId + "," + str[j] + "|";
						} else {
							temp += "+|" + tmp.financeTypeId + "," + str[j]
									+ "|";
						}
					}
					addFunctions(Functions, "", temp, tmp.financeTypeId + ",sumFee",
							false);
				}

				xmlutil.addContent(cellDataEl, sumEl);

				Element sumPercentEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(sumPercentEl, "colid", "sumPercent");
				xmlutil.setAttribute(sumPercentEl, "type", "Decimal");
				xmlutil.setAttribute(sumPercentEl, "editable", "false");
				xmlutil.setAttribute(sumPercentEl, "Format", format);
				addFunctions(percents, "", "|" + tmp.financeTypeId
						+ ",sumFee|/|0,totalFee|*|100|",
						tmp.financeTypeId + ",sumPercent", false);
				xmlutil.addContent(cellDataEl, sumPercentEl);

				// Unit and fee cells interleave per month, matching the header pairs monthUnitj
				// then monthFeej.
				for (int j = 0; j < cellUtilMonthEl.size(); j++) {
					xmlutil
							.addContent(cellDataEl, (Element) cellUtilMonthEl
									.get(j));
					xmlutil.addContent(cellDataEl, (Element) cellMonthEl.get(j));
				}
				{
					Element blockEl = xmlutil.createElement("Cell");
					xmlutil.setText(blockEl, "");
					xmlutil.setAttribute(blockEl, "colid", "block");
					xmlutil.addContent(cellDataEl, blockEl);
				}

				double[] tmp5 = tmp.postFinanceValue;
				// For later-year fees, parents get a child-sum formula and no text. Leaves get
				// their stored value as text, so 0 shows as 0.0. Each fee cell is followed by its
				// percent cell.
				for (int j = 0; j < tmp5.length; j++) {
					Element cell2El = xmlutil.createElement("Cell");
					xmlutil.setAttribute(cell2El, "colid", "fiscalYearFee"
							+ (j + 1));
					xmlutil.setAttribute(cell2El, "type", "Decimal");
					xmlutil.setAttribute(cell2El, "editable", "false");
				
					xmlutil.setAttribute(cell2El, "Format", format);
					if (!children_str.equals("")) {
						addFunctions(postFees, "", children_str.replaceAll(
								"colName", "fiscalYearFee" + (j + 1)),
								tmp.financeTypeId + ",fiscalYearFee" + (j + 1),
								false);
					} else {
						xmlutil.setText(cell2El, String.valueOf(tmp5[j]));
					}
					xmlutil.addContent(cellDataEl, cell2El);

					Element cell3El = xmlutil.createElement("Cell");
					xmlutil.setAttribute(cell3El, "colid", "fiscalYearPercent"
							+ (j + 1));
					xmlutil.setAttribute(cell3El, "type", "Decimal");
					xmlutil.setAttribute(cell3El, "editable", "false");
					xmlutil.setAttribute(cell3El, "Format", format);
					addFunctions(
							percents, "", "|" + tmp.financeTypeId
									+ ",fiscalYearFee" + (j + 1)
									+ "|/|0,totalFee|*|100|",
							tmp.financeTypeId + ",fiscalYearPercent" + (j + 1),
							false);
					xmlutil.addContent(cellDataEl, cell3El);

				}

				Element nextTotalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(nextTotalEl, "colid", "nextTotalFee");
				xmlutil.setAttribute(nextTotalEl, "type", "Decimal");
				xmlutil.setAttribute(nextTotalEl, "editable", "false");

				xmlutil.setAttribute(nextTotalEl, "Format", format);
				// After-year totals follow the same split: a child-sum formula for parents, the
				// stored postTotalFinValue for leaves.
				if (!children_str.equals("")) {
					addFunctions(nextTotalFees, "", children_str.replaceAll(
							"colName", "nextTotalFee"), tmp.financeTypeId
							+ ",nextTotalFee", false);
				} else {
					xmlutil.setText(nextTotalEl, String.valueOf(tmp.postTotalFinValue));
				}
				xmlutil.addContent(cellDataEl, nextTotalEl);

				Element nextPercentEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(nextPercentEl, "colid", "nextTotalPercent");
				xmlutil.setAttribute(nextPercentEl, "type", "Decimal");
				xmlutil.setAttribute(nextPercentEl, "editable", "false");
				xmlutil.setAttribute(nextPercentEl, "Format", format);
				addFunctions(percents, "", "|" + tmp.financeTypeId
						+ ",nextTotalFee|/|0,totalFee|*|100|",
						tmp.financeTypeId + ",nextTotalPercent", false);
				xmlutil.addContent(cellDataEl, nextPercentEl);

				xmlutil.addContent(rowDataEl, cellDataEl);
				xmlutil.addContent(tableDataEl, rowDataEl);

			}

			// Formulas are written queue by queue, and sequence grows by one for each. Queues
			// filled parent-first are walked backwards, so when costs lists parents before
			// children, a deeper parent's sum comes before its ancestor's. Unit sums come first,
			// then the rate-times-unit fees, then the fee sums built on them, then the in-year and
			// cumulative totals. The percents come last because they read the root's totalFee.
			Element functionsEl = xmlutil.getChild(rootEl, "Functions");
			int sequence = 0;

			for (int j = UtilFunctions.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) UtilFunctions.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				// save="false" marks formulas queued with flag false. The rate-times-unit fee
				// formulas, queued with true, carry no save attribute.
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = 0; j < fees.size(); j++) {
				Functions tmp = (Functions) fees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = children.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) children.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = 0; j < actualFees.size(); j++) {
				Functions tmp = (Functions) actualFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = children.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) children.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = 0; j < Functions.size(); j++) {
				Functions tmp = (Functions) Functions.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = sumChildren.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) sumChildren.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = priFees.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) priFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = 0; j < totalFees.size(); j++) {
				Functions tmp = (Functions) totalFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = totalChildren.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) totalChildren.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = postFees.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) postFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}
			for (int j = nextTotalFees.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) nextTotalFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			// Percents are written last and in queue order, after every total they divide.
			for (int j = 0; j < percents.size(); j++) {
				Functions tmp = (Functions) percents.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			return xmlutil.getString(xmlDoc, true);
		} catch (Exception e) {
			log.error("getAccountData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds the income grid. Its columns are total, before-year and in-year, one per month, one
	 * per later year, and an after-year total. Rows come from five doRow passes: total income,
	 * total cost, net income, off-statement income and non-financial income. Each pass is headed
	 * by a synthetic row with id 0, 2, 3, 4 or 5. The caller's levels, costs and cost objects are
	 * changed in place.
	 */
	public String getIncomeData(List levels, List costs, ProjectCostVO cost, boolean isWrite, int fiscalyear)
			throws Exception {
		String format = "";

		ParameterManager parametermanager = ParameterManager.getInstance();
		SystemPara syspara = (SystemPara) parametermanager
				.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		SystemInfo systeminfo = null;
		for (int i = 0; i < SystemInfolist.size(); i++) {
			systeminfo = (SystemInfo) SystemInfolist.get(i);
			// format is the fiscalPattern of the last SystemInfo, and it goes on every numeric
			// cell.
			format = systeminfo.fiscalPattern;

		}
		FiscalYearPara fiscalyearpara = (FiscalYearPara) parametermanager
				.getPara("FiscalYearPara");
		List fiscalyearlist = fiscalyearpara.getAllValue();
		List month = new ArrayList();
		for (int i = 0; i < fiscalyearlist.size(); i++) {
			FiscalYearParaInfo fiscalyearparainfo = (FiscalYearParaInfo) fiscalyearlist
					.get(i);
			if (fiscalyear == fiscalyearparainfo.fiscalyear) {
				month.add(fiscalyearparainfo.fiscalname);
			}
		}
		XMLUtils xmlutil = new XMLUtils();
		XMLData xmldata = new XMLData();
		try {

			String sql = xmldata.getAccountInfo();
			Document xmlDoc = xmlutil.createDocument(sql);
			Element rootEl = xmlutil.getRootElement(xmlDoc);

			Element titleEl = xmlutil.getChild(rootEl, "Title");
			Element tableColEl = xmlutil.getChild(titleEl, "TableCol");

			Element colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "总计");
			xmlutil.setAttribute(colEl, "id", "total");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年前累计");
			xmlutil.setAttribute(colEl, "id", "priTotal");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年累计");
			xmlutil.setAttribute(colEl, "id", "sum");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			int month1 = 0;
			int month2 = 0;
			if (!costs.isEmpty()) {
				ProjectCostVO tmp = (ProjectCostVO) costs.get(0);
				month1 = tmp.financeNumberValue.length;
				// As in the cost grid, index 0 is skipped, so a length of 13 gives month1 to
				// month12.
				for (int i = 1; i < month1; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, month.get(i - 1).toString());
					xmlutil.setAttribute(colEl, "id", "month" + i);
					xmlutil.setAttribute(colEl, "width", "60");
					xmlutil.addContent(tableColEl, colEl);
				}

				month2 = tmp.postFinanceValue.length;
				for (int i = 0; i < month2; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, String.valueOf(fiscalyear + i + 1));
					xmlutil.setAttribute(colEl, "id", "fiscalYear" + (i + 1));
					xmlutil.setAttribute(colEl, "width", "65");
					xmlutil.addContent(tableColEl, colEl);
				}
			}
			// With no income rows, the month columns come from the cost row instead, so that row's
			// arrays set the layout. month2 falls back the same way, which also happens when the
			// first income row has no later-year values.
			if (month1 == 0) {
				month1 = cost.financeNumberValue.length;
				for (int i = 1; i < month1; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, month.get(i - 1).toString());
					xmlutil.setAttribute(colEl, "id", "month" + i);
					xmlutil.setAttribute(colEl, "width", "60");
					xmlutil.addContent(tableColEl, colEl);
				}
			}
			if (month2 == 0) {
				month2 = cost.postFinanceValue.length;
				for (int i = 0; i < month2; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, String.valueOf(fiscalyear + i + 1));
					xmlutil.setAttribute(colEl, "id", "fiscalYear" + (i + 1));
					xmlutil.setAttribute(colEl, "width", "65");
					xmlutil.addContent(tableColEl, colEl);
				}
			}

			colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年后累计");
			xmlutil.setAttribute(colEl, "id", "nextTotal");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			Element nodeTypesEl = xmlutil.getChild(rootEl, "NodeTypes");

			ProjectLevelVO zero = new ProjectLevelVO();
			zero.ID = "-1";
			zero.level = "-1";
			// This adds the same -1 root level as the cost grid to the caller's list, and levels
			// are again shifted up by one.
			levels.add(0, zero);

			for (int i = 0; i < levels.size(); i++) {
				ProjectLevelVO tmp = (ProjectLevelVO) levels.get(i);
				Element nodeTypeEl = xmlutil.createElement("NodeType");
				xmlutil.setAttribute(nodeTypeEl, "id", tmp.ID);

				Element levelEl = xmlutil.createElement("Level");
				xmlutil.setText(levelEl, String.valueOf((int) Double
						.parseDouble(tmp.level) + 1));
				xmlutil.addContent(nodeTypeEl, levelEl);
				xmlutil.addContent(nodeTypesEl, nodeTypeEl);
			}

			List monthFees = new ArrayList();
			List percentsActual = new ArrayList();
			List percentQuotities = new ArrayList();
			List priPercents = new ArrayList();
			List percents = new ArrayList();
			List percents2 = new ArrayList();
			List percents3 = new ArrayList();
			List percents4 = new ArrayList();
			List Functions = new ArrayList();

			// doRow looks these queues up by key, so the key names here must match the ones it
			// reads.
			HashMap map = new HashMap();
			map.put("parentMonthFunction", monthFees);
			map.put("parentPriFeeFunction", percentsActual);
			map.put("sumYearFunction", percentQuotities);
			map.put("parentSumYearFunction", priPercents);
			map.put("totalFunction", percents);
			map.put("parentTotalFunction", percents2);
			map.put("parentPostFunction", percents3);
			map.put("parentNextFunction", percents4);
			map.put("incomeFunction", Functions);

			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			ProjectCostVO costParent = new ProjectCostVO();
			costParent.financeTypeName = "总收益";
			costParent.financeTypeId = 0l;
			costParent.parentFinanceTypeId = -1l;
			costParent.financeNumberValue = new double[month1];
			costParent.postFinanceValue = new double[month2];
			// payback 0 and fiscal 0 match the first pass's filter. The root row is therefore
			// written, and its children are the rows with parent 0 that share those values.
			costParent.payback = 0;
			costParent.fiscal = 0;
			costs.add(0, costParent);

			doRow(xmlutil, costs, isWrite, format, tableDataEl, 0, 0, map);

			List costs2 = new ArrayList();
			// The caller's cost object is renamed and given id 2. The net income formulas refer to
			// cells such as 2,monthj, so this id must stay 2.
			cost.financeTypeName = "总成本";
			cost.financeTypeId = 2l;
			cost.parentFinanceTypeId = -1l;
			costs2.add(cost);
			// payback -1 makes doRow accept the row whatever its own payback is, and lock all its
			// month cells.
			doRow(xmlutil, costs2, isWrite, format, tableDataEl, -1, 0, map);

			List costs4 = new ArrayList();
			ProjectCostVO tongji = new ProjectCostVO();
			tongji.financeTypeName = "净收益";
			tongji.financeTypeId = 3l;
			tongji.parentFinanceTypeId = -1l;
			tongji.financeNumberValue = new double[month1];
			tongji.postFinanceValue = new double[month2];
			// payback -2 selects doRow's net income branch. Each month, priTotal, later-year and
			// nextTotal cell becomes row 0 minus row 2 in the same column.
			tongji.payback = -2;
			tongji.fiscal = 0;
			costs4.add(tongji);
			doRow(xmlutil, costs4, isWrite, format, tableDataEl, -2, 0, map);

			// Only the synthetic head row is removed, so the next root can take index 0 and costs
			// holds one synthetic row at a time.
			if (!costs.isEmpty()) {
				costs.remove(0);
			}

			ProjectCostVO costParent2 = new ProjectCostVO();
			costParent2.financeTypeName = "表外收益";
			costParent2.financeTypeId = 4l;
			costParent2.parentFinanceTypeId = -1l;
			costParent2.financeNumberValue = new double[month1];
			costParent2.postFinanceValue = new double[month2];
			costParent2.payback = 1;
			costParent2.fiscal = 0;
			costs.add(0, costParent2);

			// getChildID treats id 4 as 0, so this root sums the rows with parent 0, payback 1 and
			// fiscal 0.
			doRow(xmlutil, costs, isWrite, format, tableDataEl, 1, 0, map);

			if (!costs.isEmpty()) {
				costs.remove(0);
			}
			ProjectCostVO feeParent = new ProjectCostVO();
			feeParent.financeTypeName = "非财务收益";
			feeParent.financeTypeId = 5l;
			feeParent.parentFinanceTypeId = -1l;
			feeParent.financeNumberValue = new double[month1];
			feeParent.postFinanceValue = new double[month2];
			feeParent.payback = 1;
			feeParent.fiscal = 1;
			costs.add(0, feeParent);

			// payback 2 filters on fiscal 1 only, so rows of any payback with fiscal 1 appear
			// under root 5, which getChildID also treats as 0. costs is left with this root at its
			// head.
			doRow(xmlutil, costs, isWrite, format, tableDataEl, 2, 1, map);

			Element functionsEl = xmlutil.getChild(rootEl, "Functions");
			int sequence = 0;
			// Parent month, before-year, later-year and after-year sums come first, so root 0's
			// values are final before the net income formulas that read them. Then come net
			// income, leaf in-year sums, parent in-year sums, leaf totals, and parent totals last.
			for (int j = monthFees.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) monthFees.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				// As in the cost grid, only formulas queued with flag false get save="false".
				// Every doRow formula is queued that way.
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = percentsActual.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) percentsActual.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = percents3.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) percents3.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = percents4.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) percents4.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = Functions.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) Functions.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = 0; j < percentQuotities.size(); j++) {
				Functions tmp = (Functions) percentQuotities.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = priPercents.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) priPercents.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = 0; j < percents.size(); j++) {
				Functions tmp = (Functions) percents.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			for (int j = percents2.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) percents2.get(j);
				Element functionEl = xmlutil.createElement("Function");
				sequence += 1;
				xmlutil
						.setAttribute(functionEl, "Sequence", String
								.valueOf(sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				if (!tmp.editFlag) {
					xmlutil.setAttribute(functionEl, "save", String
							.valueOf(tmp.editFlag));
				}
				xmlutil.addContent(functionsEl, functionEl);
			}

			return xmlutil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getAccountData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Parses the posted cost grid into one ProjectFinanceVO per non-zero month of each leaf row.
	 * Each record holds projectid, finance type, fiscal year, month number, fee, unit and rate.
	 * periodyear comes from the last SystemInfo and fixes how many month pairs are read.
	 */
	public List setAccountInfo(HttpServletRequest req, long projectid, String fillStaffID,
			int fiscalyear) throws Exception {
		ParameterManager parametermanager = ParameterManager.getInstance();
		SystemPara syspara = (SystemPara) parametermanager
				.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		int periodyear = 0;
		for (int i = 0; i < SystemInfolist.size(); i++) {
			SystemInfo systeminfo = (SystemInfo) SystemInfolist.get(i);
			// A non-numeric periodyear throws before the try block, so that failure is not logged
			// here.
			periodyear = Integer.parseInt(systeminfo.periodyear);
		}
		List list = new ArrayList();
		XMLUtils xmlutil = new XMLUtils();
		String accountXML = null;

		try {
			String charcode = null;
			charcode = Environment.getInstance().getParameter("xml.coding")
					.getValue();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					req.getInputStream(), charcode));
			StringBuffer sb = new StringBuffer();
			String line = "";

			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line).append("\n");
			}
			reader.close();
			accountXML = sb.toString();

			Document xmlDoc = xmlutil.createDocument(accountXML);

			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			// This relies, as getAccountDate does, on TableData's content being RowData elements
			// only.
			List rowElList = tableDataEl.getContent();
			long financetypeid = 0l;
			for (int i = 0; i < rowElList.size(); i++) {
				int fiscalnumber = 0;
				Element rowDataEl = (Element) rowElList.get(i);
				List cellEllist = xmlutil.getChild(rowDataEl, "CellData")
						.getContent();
				Element feeRateCell = (Element) cellEllist.get(0);
				// Cells 0 to 7 are getAccountData's fixed columns, so month pairs start at 8. With
				// periodyear 12, j runs 8, 10, ..., 30, reading unit j and fee j+1 for months 1 to
				// 12.
				for (int j = 8; j < 8 + periodyear * 2; j += 2) {
					fiscalnumber++;
					Element cellUnitEl = (Element) cellEllist.get(j);
					Element cellFeeEl = (Element) cellEllist.get(1 + j);

					financetypeid = Long.parseLong(rowDataEl.getChild(
							"NodeData").getAttribute("nodeid").getValue());

					// A lightSteelBlue unit cell marks a parent row, whose values are formulas, so
					// the rest of that row is skipped.
					if (cellUnitEl.getAttribute("bgcolor") != null
							&& cellUnitEl.getAttribute("bgcolor").getValue()
									.equals("lightSteelBlue")) {
						break;
					}

					ProjectFinanceVO tmp = null;

					String value_unit = cellUnitEl.getText();
					String value_fee = cellFeeEl.getText();

					// Text that is not only digits and dots becomes 0, so a signed value such as
					// -5 or a grouped one such as 1,200 is stored as 0.
					if (value_unit != null
							&& !value_unit.matches("[0-9]*\\.*[0-9]*")) {
						value_unit = "0";
					}

					// Fee text containing E, such as 1.5E7 from Double output, skips that check so
					// that large values survive.
					if (value_fee != null && value_fee.indexOf("E") == -1) {
						if (!value_fee.matches("[0-9]*\\.*[0-9]*")) {
							value_fee = "0";
						}
					}

					// A record is kept when either the unit or the fee is non-zero, and the zero
					// side is then normalised to "0".
					if ((value_unit != null && !value_unit.equals("") && Float
							.parseFloat(value_unit) != 0)
							|| (value_fee != null && !value_fee.equals("") && Double
									.parseDouble(value_fee) != 0)) {

						if (value_unit == null || value_unit.equals("")
								|| Float.parseFloat(value_unit) == 0) {
							value_unit = "0";
						}
						if (value_fee == null || value_fee.equals("")
								|| Double.parseDouble(value_fee) == 0) {
							value_fee = "0";
						}

						tmp = new ProjectFinanceVO();
						tmp.projectid = projectid;
						tmp.financetypeid = financetypeid;
						tmp.fiscalyear = fiscalyear;
						tmp.fiscalnumber = fiscalnumber;
						tmp.planbudget = Double.parseDouble(value_fee);

						// 成本项的单位成本
						{
							if (value_unit == null || value_unit.equals("")
									|| Float.parseFloat(value_unit) == 0) {
								tmp.budgetunit = 0;
							} else {
								tmp.budgetunit = Float.parseFloat(value_unit);
							}
						}
						// 费率设置
						{
							// The rate comes from cell 0 of the same row; blank or zero stores 0,
							// and other non-numeric text makes parseDouble throw.
							String value_rate = feeRateCell.getText();
							if (value_rate == null || value_rate.equals("")
									|| Double.parseDouble(value_rate) == 0) {
								tmp.feeRate = 0;
							} else {
								tmp.feeRate = Float.parseFloat(value_rate);
							}
						}
						tmp.modifyperson = Integer.parseInt(fillStaffID);

						list.add(tmp);
					}
				}
			}

			// If nothing non-zero was posted, one zero record for month 1 is returned for the last
			// row read. financetypeid 0, meaning only the root row was read, leaves the list
			// empty.
			if (list.isEmpty()) {
				if (financetypeid != 0) {
					ProjectFinanceVO tmp = new ProjectFinanceVO();
					tmp.projectid = projectid;
					tmp.financetypeid = financetypeid;
					tmp.fiscalyear = fiscalyear;
					tmp.fiscalnumber = 1;
					tmp.planbudget = 0;
					// 费率设置
					tmp.feeRate = 0;
					// 成本项单位成本
					tmp.budgetunit = 0;
					tmp.modifyperson = Integer.parseInt(fillStaffID);
					list.add(tmp);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("setAccountInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * Parses the posted income grid. For each row, month cells 3 to 2+periodyear become
	 * ProjectFinanceVO records when their fee is non-zero.
	 */
	public List setIncomeInfo(HttpServletRequest req, long projectid, String fillStaffID,
			int fiscalyear) throws Exception {
		ParameterManager parametermanager = ParameterManager.getInstance();
		SystemPara syspara = (SystemPara) parametermanager
				.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		int periodyear = 0;
		for (int i = 0; i < SystemInfolist.size(); i++) {
			SystemInfo systeminfo = (SystemInfo) SystemInfolist.get(i);
			periodyear = Integer.parseInt(systeminfo.periodyear);
		}
		List list = new ArrayList();
		XMLUtils xmlutil = new XMLUtils();
		String accountXML = null;

		try {
			String charcode = null;
			charcode = Environment.getInstance().getParameter("xml.coding")
					.getValue();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					req.getInputStream(), charcode));
			StringBuffer sb = new StringBuffer();
			String line = "";

			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line).append("\n");
			}
			reader.close();
			accountXML = sb.toString();

			Document xmlDoc = xmlutil.createDocument(accountXML);

			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			List rowElList = tableDataEl.getContent();
			long financetypeid = 0l;
			for (int i = 0; i < rowElList.size(); i++) {
				int fiscalnumber = 0;
				Element rowDataEl = (Element) rowElList.get(i);
				List cellEllist = xmlutil.getChild(rowDataEl, "CellData")
						.getContent();
				// Cells 0 to 2 are total, priTotal and sum as doRow writes them, so month 1 is
				// cell 3.
				for (int j = 3; j < 3 + periodyear; j += 1) {
					fiscalnumber++;
					Element cellFeeEl = (Element) cellEllist.get(j);

					financetypeid = Long.parseLong(rowDataEl.getChild(
							"NodeData").getAttribute("nodeid").getValue());

					// The net income row carries collectCol and summary rows are lightSteelBlue,
					// so both are skipped. This test reads bgcolor directly, relying on doRow
					// giving every month cell that attribute.
					if (cellFeeEl.getAttribute("collectCol") != null || cellFeeEl.getAttribute("bgcolor").getValue()
							.equals("lightSteelBlue")) {
						break;
					}

					ProjectFinanceVO tmp = null;

					String value_fee = cellFeeEl.getText();

					// Unlike the cost parser, no pattern check is made here. Negative fees are
					// kept, and non-numeric text throws and ends the parse.
					if (value_fee != null && !value_fee.equals("") && Double.parseDouble(value_fee) != 0) {
						tmp = new ProjectFinanceVO();
						tmp.projectid = projectid;
						tmp.financetypeid = financetypeid;
						tmp.fiscalyear = fiscalyear;
						tmp.fiscalnumber = fiscalnumber;
						tmp.planbudget = Double.parseDouble(value_fee);
						tmp.modifyperson = Integer.parseInt(fillStaffID);
						list.add(tmp);
					}
				}
			}

			// When nothing non-zero was posted, one zero record for month 1 is returned. The row
			// index counts back from the end, so fewer than five rows makes get throw.
			if (list.isEmpty()) {
				if (financetypeid != 0) {
					// 取倒数第5行的节点ID
					financetypeid = Long.parseLong(
							((Element)rowElList.get(rowElList.size() - 5))
							.getChild("NodeData").getAttribute("nodeid").getValue());
					ProjectFinanceVO tmp = new ProjectFinanceVO();
					tmp.projectid = projectid;
					tmp.financetypeid = financetypeid;
					tmp.fiscalyear = fiscalyear;
					tmp.fiscalnumber = 1;
					tmp.planbudget = 0;
					tmp.modifyperson = Integer.parseInt(fillStaffID);
					list.add(tmp);
				}
			}
			return list;
		} catch (Exception e) {
			log.error("setAccountInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
	


	/**
	 * Builds a sum formula over the direct children of a finance type, using colName as a column
	 * placeholder that callers replace. Children 5 and 7 give |5,colName|+|7,colName|. An empty
	 * string means the type has no children, which callers treat as a leaf.
	 */
	private String getChildID(List costs, long financeTypeID) {
		String children_str = "";
		int first = 1;
		for (int i = 0; i < costs.size(); i++) {
			ProjectCostVO tmp = (ProjectCostVO) costs.get(i);
			if (tmp.parentFinanceTypeId == financeTypeID) {
				if (first == 1) {
					children_str += "|" + tmp.financeTypeId + ",colName|";
					first = 0;
				} else {
					children_str += "+|" + tmp.financeTypeId + ",colName|";
				}
			}
		}

		return children_str;
	}

	/**
	 * The same child-sum builder for income rows, counting only children that pass the pass
	 * filter. payback 2 checks fiscal alone; other values need both payback and fiscal to match.
	 */
	private String getChildID(List costs, long financeTypeID, int payback,
			int fiscal) {
		String children_str = "";
		int first = 1;
		// Roots 4 and 5 are looked up as 0, so they sum the rows whose parent id is 0 and that
		// pass the filter.
		if (financeTypeID == 4l || financeTypeID == 5l) {
			financeTypeID = 0;
		}
		for (int i = 0; i < costs.size(); i++) {
			ProjectCostVO tmp = (ProjectCostVO) costs.get(i);
			if (payback == 2 ? (tmp.fiscal == fiscal) : ((tmp.payback == payback) && (tmp.fiscal == fiscal))) {
				if (tmp.parentFinanceTypeId == financeTypeID) {
					if (first == 1) {
						children_str += "|" + tmp.financeTypeId + ",colName|";
						first = 0;
					} else {
						children_str += "+|" + tmp.financeTypeId
								+ ",colName|";
					}
				}
			}
		}

		return children_str;
	}

	/**
	 * Builds the resource-check XML: one Resource per configured resource type, and one Department
	 * per personrisk entry with its id, depth, name, check state and resource string.
	 */
	public String getPersonData(List personrisk) throws Exception {
		XMLUtils xmlutil = new XMLUtils();

		try {
			StringBuffer sb = new StringBuffer();
			// The skeleton is built inline here, not taken from XMLData.
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			sb.append("<ResourceCheck>");
			sb.append("<Resources></Resources>");
			sb.append("<Departments></Departments>");
			sb.append("</ResourceCheck>");

			Document xmlDoc = xmlutil.createDocument(sb.toString());
			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element resourcesEl = xmlutil.getChild(rootEl, "Resources");

			ParameterManager parametermanager = ParameterManager
					.getInstance();
			ResourceTypePara resourcespara = (ResourceTypePara) parametermanager
					.getPara("ResourceTypePara");
			List resourceslist = resourcespara.getAllValue();
			for (int i = 0; i < resourceslist.size(); i++) {
				ResourceTypeParaInfo tmp = (ResourceTypeParaInfo) resourceslist
						.get(i);
				Element resourceEl = xmlutil.createElement("Resource");
				resourceEl.setAttribute("ID", String
						.valueOf(tmp.resourcetypeid));
				resourceEl.setAttribute("Name", tmp.name);
				resourcesEl.addContent(resourceEl);
			}

			Element departmentsEl = xmlutil.getChild(rootEl,
					"Departments");
			for (int i = 0; i < personrisk.size(); i++) {
				ProjectResourceVO tmp = (ProjectResourceVO) personrisk.get(i);
				Element departmentEl = xmlutil.createElement("Department");
				departmentEl
						.setAttribute("ID", String.valueOf(tmp.departmentID));
				// Node is the department depth at four sequenceKey characters per level, so a
				// 12-character key gives 3.
				departmentEl.setAttribute("Node", String
						.valueOf(tmp.deptSequenceKey.length() / 4));
				departmentEl.setAttribute("Name", tmp.departmentName);
				departmentEl.setAttribute("Check", String.valueOf(tmp.checked));
				departmentEl.setAttribute("Resource", tmp.resource);
				xmlutil.addContent(departmentsEl, departmentEl);
			}

			return xmlutil.getString(xmlDoc, true);
		} catch (Exception e) {
			log.error("getPersonData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds the resource budget grid, with an average column, month columns and later-year
	 * columns. An all-resources row comes first, then each department's optional subtotal row and
	 * its resource rows. Named departments come first and department 0 last, and within each
	 * department the resource type 0 row goes last. Formulas sum resources into departments and
	 * into the top row, and average each row's months into sum.
	 */
	public String getPersonData(List personrisk, boolean tag, int fiscalyear, List departmentlist, String projectID) throws Exception {
		String format = "";
		String feetrackmode = "";
		String hourlyrate = "0";
		String dayrate = "0";

		ParameterManager parametermanager = ParameterManager.getInstance();
		SystemPara syspara = (SystemPara) parametermanager.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		// Values from the last SystemInfo win. feetrackmode decides whether department subtotal
		// rows and their formulas exist.
		for (int i = 0; i < SystemInfolist.size(); i++) {
			SystemInfo systeminfo = (SystemInfo) SystemInfolist.get(i);
			format = systeminfo.fiscalPattern;
			feetrackmode = systeminfo.feetrackmode;
			hourlyrate = systeminfo.dayofmonth;
			dayrate = systeminfo.hoursofday;
		}
		FiscalYearPara fiscalyearpara = (FiscalYearPara) parametermanager
				.getPara("FiscalYearPara");
		List fiscalyearlist = fiscalyearpara.getAllValue();
		List month = new ArrayList();
		for (int i = 0; i < fiscalyearlist.size(); i++) {
			FiscalYearParaInfo fiscalyearparainfo = (FiscalYearParaInfo) fiscalyearlist
					.get(i);
			if (fiscalyear == fiscalyearparainfo.fiscalyear) {
				month.add(fiscalyearparainfo.fiscalname);
			}
		}
		XMLUtils xmlutil = new XMLUtils();
		XMLData xmldata = new XMLData();
		try {

			String sql = xmldata.getPersonAccountInfo();
			Document xmlDoc = xmlutil.createDocument(sql);
			Element rootEl = xmlutil.getRootElement(xmlDoc);

			Element titleEl = xmlutil.getChild(rootEl, "Title");
			Element tableColEl = xmlutil.getChild(titleEl, "TableCol");

			Element colEl = xmlutil.createElement("col");
			xmlutil.setText(colEl, "财年平均");
			xmlutil.setAttribute(colEl, "id", "sum");
			xmlutil.setAttribute(colEl, "width", "65");
			xmlutil.addContent(tableColEl, colEl);

			int month1 = 0;
			int month2 = 0;
			if (!personrisk.isEmpty()) {
				ProjectResourceVO tmp = (ProjectResourceVO) personrisk.get(0);
				month1 = tmp.financeNumberValue.length;
				for (int i = 1; i < month1; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, month.get(i - 1).toString());
					xmlutil.setAttribute(colEl, "id", "month" + i);
					xmlutil.setAttribute(colEl, "width", "60");
					xmlutil.addContent(tableColEl, colEl);
				}

				month2 = tmp.postFinanceValue.length;
				for (int i = 0; i < month2; i++) {
					colEl = xmlutil.createElement("col");
					xmlutil.setText(colEl, String.valueOf(fiscalyear + i + 1));
					xmlutil.setAttribute(colEl, "id", "fiscalYear" + (i + 1));
					xmlutil.setAttribute(colEl, "width", "65");
					xmlutil.addContent(tableColEl, colEl);
				}
			}

			Element nodeTypesEl = xmlutil.getChild(rootEl, "NodeTypes");
			// There are two node types when feetrackmode is "0" and three otherwise.
			// setPersonRowData gives resource rows type 2 only under mode "1".
			int nodeTypeNum = 3;
			if (feetrackmode.equals("0")) {
				nodeTypeNum = 2;
			}
			for (int i = 0; i < nodeTypeNum; i++) {
				Element nodeTypeEl = xmlutil.createElement("NodeType");
				xmlutil.setAttribute(nodeTypeEl, "id", String.valueOf(i));

				Element levelEl = xmlutil.createElement("Level");
				xmlutil.setText(levelEl, String.valueOf(i));
				xmlutil.addContent(nodeTypeEl, levelEl);
				xmlutil.addContent(nodeTypesEl, nodeTypeEl);
			}

			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			// allCost sums a row's months, with sumRowID as a placeholder. For 12 months it reads
			// |sumRowID,month1|+...+|sumRowID,month12|.
			String allCost = "";
			for (int i = 1; i < month1; i++) {
				if (i == 1) {
					allCost += "|sumRowID,month" + i + "|";
				} else {
					allCost += "+|sumRowID,month" + i + "|";
				}
			}
			List totalFormulasData = new ArrayList(0);
			List resourceFormulasData = new ArrayList(0);
			List deptInfoFormulasData = new ArrayList(0);

			ProjectResourceVO allCostData = new ProjectResourceVO();
			allCostData.resourceTypeName = "所有资源";
			allCostData.resourceTypeId = -2;
			allCostData.financeNumberValue = new double[month1];
			allCostData.postFinanceValue = new double[month2];
			setPersonRowData(tableDataEl, allCostData, tag, format, feetrackmode);
			
			// A row's sum cell gets allCost for that row followed by /|month1 - 1|, the month
			// count, for example /|12|. The top row's formulas address it as -2_0.
			if (personrisk.size() > 0) {
				addFunctions(resourceFormulasData,"",
						allCost.replaceAll("sumRowID", "-2_0")
						+ "/|" + (month1 - 1) + "|",
						allCostData.resourceTypeId + "_"
								+ allCostData.departmentID + ",sum", true);
			}
			
			String totalFormulas = "";
			// The first pass covers every department except id 0.
			for (int j = 0; j < departmentlist.size(); j++) {
				boolean templateDeptEnd = false;
				DeptInfoVO tmp = (DeptInfoVO) departmentlist.get(j);
				if (tmp.getDepartmentID() == 0l)
					continue;

				ProjectResourceVO deptParentcostData = new ProjectResourceVO();
				if (tmp.getDepartmentID() == 0) {
					deptParentcostData.resourceTypeName = "未指定部门";
				} else {
					deptParentcostData.resourceTypeName = tmp
							.getDepartmentName();
				}
				deptParentcostData.departmentID = (int) tmp.getDepartmentID();
				deptParentcostData.resourceTypeId = -1;
				deptParentcostData.financeNumberValue = new double[month1];
				deptParentcostData.postFinanceValue = new double[month2];
				String functionHead = ""; // 部门汇总的公式
				ProjectResourceVO resourceTemp = null;
				for (int k = 0; k < personrisk.size(); k++) {
					ProjectResourceVO tmp2 = (ProjectResourceVO) personrisk
							.get(k);
					if (tmp.getDepartmentID() == tmp2
							.departmentID) {
						// Under feetrackmode "1", the subtotal row is written once, just before
						// the department's first resource. A department without resources gets
						// none.
						if (feetrackmode.equals("1") && !templateDeptEnd) {
							addFunctions(resourceFormulasData, "",
											allCost
													.replaceAll(
															"sumRowID",
															"dept"
																	+ String
																			.valueOf(deptParentcostData.departmentID))
													+ "/|" + (month1 - 1) + "|",
											"dept" + tmp.getDepartmentID()
													+ ",sum", true);
							setPersonRowData(tableDataEl,
									deptParentcostData, tag, format, feetrackmode);
							templateDeptEnd = true;
						}

						// Resource type 0 is held back and written after the department's other
						// resources. If several such entries exist, only the last is kept.
						if (tmp2.resourceTypeId == 0l) {
							tmp2.resourceTypeName = "未指定资源类型";
							resourceTemp = tmp2;
						} else {
							setPersonRowData(tableDataEl, tmp2, tag, format, feetrackmode);

							// totalFormulas collects every written resource row across all
							// departments for the top row. functionHead collects only this
							// department's rows, for its subtotal.
							if (totalFormulas.equals("")) {
								totalFormulas += "|"
										+ tmp2.resourceTypeId
										+ "_"
										+ tmp2.departmentID
										+ ",monthID|";
							} else {
								totalFormulas += "+|"
										+ tmp2.resourceTypeId
										+ "_"
										+ tmp2.departmentID
										+ ",monthID|";
							}

							if (functionHead.equals("")) {
								functionHead += "|"
										+ tmp2.resourceTypeId
										+ "_"
										+ tmp2.departmentID
										+ ",monthID|";
							} else {
								functionHead += "+|"
										+ tmp2.resourceTypeId
										+ "_"
										+ tmp2.departmentID
										+ ",monthID|";
							}

							addFunctions(resourceFormulasData, "",
											allCost
													.replaceAll(
															"sumRowID",
															String
																	.valueOf(tmp2.resourceTypeId)
																	+ "_"
																	+ tmp2.departmentID)
													+ "/|" + (month1 - 1) + "|",
											tmp2.resourceTypeId
													+ "_"
													+ tmp2.departmentID
													+ ",sum", true);
						}
					}
				}

				// The held-back type 0 row joins both sums and gets its own average formula,
				// exactly like the other resource rows.
				if (resourceTemp != null
						&& tmp.getDepartmentID() == resourceTemp.departmentID){
					setPersonRowData(tableDataEl, resourceTemp, tag, format, feetrackmode);

					if (totalFormulas.equals("")) {
						totalFormulas += "|"
								+ resourceTemp.resourceTypeId
								+ "_"
								+ resourceTemp.departmentID
								+ ",monthID|";
					} else {
						totalFormulas += "+|"
								+ resourceTemp.resourceTypeId
								+ "_"
								+ resourceTemp.departmentID
								+ ",monthID|";
					}

					if (functionHead.equals("")) {
						functionHead += "|" + resourceTemp.resourceTypeId
								+ "_" + resourceTemp.departmentID
								+ ",monthID|";
					} else {
						functionHead += "+|" + resourceTemp.resourceTypeId
								+ "_" + resourceTemp.departmentID
								+ ",monthID|";
					}

					addFunctions(resourceFormulasData, "",
							allCost.replaceAll(
											"sumRowID",
											String
													.valueOf(resourceTemp.resourceTypeId)
													+ "_"
													+ resourceTemp.departmentID)
									+ "/|" + (month1 - 1) + "|",
							resourceTemp.resourceTypeId + "_"
									+ resourceTemp.departmentID + ",sum",
							true);
				}
				// The department subtotal gets one sum formula per month and per later year. These
				// are emitted only under feetrackmode "1".
				if (!functionHead.equals("")) {
					for (int k = 1; k < month1; k++) {
						addFunctions(
										deptInfoFormulasData,
										"",
										functionHead
												.replaceAll("monthID", "month"
														+ k),
										"dept" + tmp.getDepartmentID()
												+ ",month" + k, true);
					}
					for (int k = 0; k < month2; k++) {
						addFunctions(
										deptInfoFormulasData,
										"",
										functionHead
												.replaceAll("monthID",
														"fiscalYear" + (k + 1)),
										"dept" + tmp.getDepartmentID()
												+ ",fiscalYear" + (k + 1),
										true);
					}
				}
			}
			// The second pass takes department 0 only, so its rows come after all named
			// departments.
			for (int j = 0; j < departmentlist.size(); j++) {
				DeptInfoVO tmp = (DeptInfoVO) departmentlist.get(j);
				if (tmp.getDepartmentID() != 0)
					continue;
				boolean templateDeptEnd = false;
				ProjectResourceVO deptParentcostData = new ProjectResourceVO();
				if (deptParentcostData.departmentID == 0) {
					deptParentcostData.resourceTypeName = "未指定部门";
				} else {
					deptParentcostData.resourceTypeName = tmp
							.getDepartmentName();
				}
				deptParentcostData.departmentID = (int) tmp.getDepartmentID();
				deptParentcostData.resourceTypeId = -1;
				deptParentcostData.financeNumberValue = new double[month1];
				deptParentcostData.postFinanceValue = new double[month2];
				String functionHead = ""; // 部门汇总的公式
				ProjectResourceVO persionTemp = null;
				for (int k = 0; k < personrisk.size(); k++) {
					ProjectResourceVO tmp2 = (ProjectResourceVO) personrisk
							.get(k);
					if (tmp.getDepartmentID() == tmp2
							.departmentID) {
						if (feetrackmode.equals("1") && !templateDeptEnd) {
							addFunctions(resourceFormulasData, "",
											allCost
													.replaceAll(
															"sumRowID",
															"dept"
																	+ String
																			.valueOf(deptParentcostData.departmentID))
													+ "/|" + (month1 - 1) + "|",
											"dept" + tmp.getDepartmentID()
													+ ",sum", true);
							setPersonRowData(tableDataEl,
									deptParentcostData, tag, format, feetrackmode);
							templateDeptEnd = true;
						}

						if (tmp2.resourceTypeId == 0l) {
							tmp2.resourceTypeName = "未指定资源类型";
							persionTemp = tmp2;
						} else {
							setPersonRowData(tableDataEl, tmp2, tag, format, feetrackmode);
							if (totalFormulas.equals("")) {
								totalFormulas += "|" + tmp2.resourceTypeId
										+ "_" + tmp2.departmentID
										+ ",monthID|";
							} else {
								totalFormulas += "+|" + tmp2.resourceTypeId
										+ "_" + tmp2.departmentID
										+ ",monthID|";
							}
							if (functionHead.equals("")) {
								functionHead += "|" + tmp2.resourceTypeId
										+ "_" + tmp2.departmentID
										+ ",monthID|";
							} else {
								functionHead += "+|" + tmp2.resourceTypeId
										+ "_" + tmp2.departmentID
										+ ",monthID|";
							}
							addFunctions(
											resourceFormulasData,
											"",
											allCost
													.replaceAll(
															"sumRowID",
															String
																	.valueOf(tmp2.resourceTypeId)
																	+ "_"
																	+ tmp2.departmentID)
													+ "/|" + (month1 - 1) + "|",
											tmp2.resourceTypeId + "_"
													+ tmp2.departmentID
													+ ",sum", true);
						}
					}
				}

				if (persionTemp != null
						&& tmp.getDepartmentID() == persionTemp.departmentID) {
					setPersonRowData(tableDataEl, persionTemp, tag, format, feetrackmode);
					if (totalFormulas.equals("")) {
						totalFormulas += "|" + persionTemp.resourceTypeId + "_"
								+ persionTemp.departmentID + ",monthID|";
					} else {
						totalFormulas += "+|" + persionTemp.resourceTypeId
								+ "_" + persionTemp.departmentID
								+ ",monthID|";
					}
					if (functionHead.equals("")) {
						functionHead += "|" + persionTemp.resourceTypeId + "_"
								+ persionTemp.departmentID + ",monthID|";
					} else {
						functionHead += "+|" + persionTemp.resourceTypeId
								+ "_" + persionTemp.departmentID
								+ ",monthID|";
					}
					addFunctions(resourceFormulasData, "",
							allCost
									.replaceAll("sumRowID", String
											.valueOf(persionTemp.resourceTypeId)
											+ "_" + persionTemp.departmentID)
									+ "/|" + (month1 - 1) + "|",
							persionTemp.resourceTypeId + "_"
									+ persionTemp.departmentID + ",sum",
							true);
				}
				if (!functionHead.equals("")) {
					for (int k = 1; k < month1; k++) {
						addFunctions(deptInfoFormulasData,
										"",
										functionHead
												.replaceAll("monthID", "month"
														+ k),
										"dept" + tmp.getDepartmentID()
												+ ",month" + k, true);
					}
					for (int k = 0; k < month2; k++) {
						addFunctions(deptInfoFormulasData,
								"",
								functionHead.replaceAll("monthID",
										"fiscalYear" + (k + 1)),
								"dept" + tmp.getDepartmentID()
										+ ",fiscalYear" + (k + 1), true);
					}
				}
			}
			Element functionsEl = xmlutil.getChild(rootEl, "Functions");
			int Sequence = 0;
			// The top row sums every resource row, one formula per month and per later year.
			for (int j = 1; j < month1; j++) {
				addFunctions(totalFormulasData, "", totalFormulas
								.replaceAll("monthID", "month" + j), "-2_0,month"
								+ j, true);
			}
			for (int j = 0; j < month2; j++) {
				addFunctions(totalFormulasData, "", totalFormulas.replaceAll(
						"monthID", "fiscalYear" + (j + 1)), "-2_0,fiscalYear"
						+ (j + 1), true);
			}

			// Queues are written in reverse: top-row sums first, then department sums in mode "1"
			// only, then row averages. No save attribute is written in this grid.
			for (int j = totalFormulasData.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) totalFormulasData.get(j);
				Element functionEl = xmlutil.createElement("Function");
				Sequence += 1;
				xmlutil.setAttribute(functionEl, "Sequence", String
						.valueOf(Sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				xmlutil.addContent(functionsEl, functionEl);
			}
			if (feetrackmode.equals("1")) {
				for (int j = deptInfoFormulasData.size() - 1; j >= 0; j--) {
					Functions tmp = (Functions) deptInfoFormulasData.get(j);
					Element functionEl = xmlutil.createElement("Function");
					Sequence += 1;
					xmlutil.setAttribute(functionEl, "Sequence", String
							.valueOf(Sequence));
					xmlutil.setAttribute(functionEl, "Function", tmp.function);
					xmlutil.setAttribute(functionEl, "Position", tmp.position);
					xmlutil.addContent(functionsEl, functionEl);
				}
			}
			for (int j = resourceFormulasData.size() - 1; j >= 0; j--) {
				Functions tmp = (Functions) resourceFormulasData.get(j);
				Element functionEl = xmlutil.createElement("Function");
				Sequence += 1;
				xmlutil.setAttribute(functionEl, "Sequence", String
						.valueOf(Sequence));
				xmlutil.setAttribute(functionEl, "Function", tmp.function);
				xmlutil.setAttribute(functionEl, "Position", tmp.position);
				xmlutil.addContent(functionsEl, functionEl);
			}

			return xmlutil.getString(xmlDoc, true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPersonData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Writes one grid row for the top row (resourceTypeId -2), a department subtotal (-1) or a
	 * resource. Cells come in the order sum, months, later years, which is why setPersonData reads
	 * month cells from index 1.
	 */
	private void setPersonRowData(Element tableDataEl, ProjectResourceVO personrisk,
		boolean tag, String format, String feetrackmode) {
		XMLUtils xmlutil = new XMLUtils();
		Element personel = xmlutil.createElement("RowData");

		Element nameEl = xmlutil.createElement("name");
		xmlutil.setText(nameEl, personrisk.resourceTypeName);
		xmlutil.addContent(personel, nameEl);

		Element nodeDataEl = xmlutil.createElement("NodeData");
		// Subtotal rows are addressed as dept<id>. Other rows are addressed as
		// resourceTypeId_departmentID and carry deptid and resid attributes, which setPersonData
		// reads back.
		if (personrisk.resourceTypeId == -1) {
			xmlutil.setAttribute(nodeDataEl, "nodeid", String.valueOf("dept"
							+ personrisk.departmentID));
		} else {
			xmlutil.setAttribute(nodeDataEl, "nodeid", String.valueOf(
							personrisk.resourceTypeId + "_"
									+ personrisk.departmentID));
			xmlutil.setAttribute(nodeDataEl, "deptid", String.valueOf(personrisk.departmentID));
			xmlutil.setAttribute(nodeDataEl, "resid", String.valueOf(personrisk.resourceTypeId));
		}

		if (personrisk.resourceTypeId == -2) {
			xmlutil.setAttribute(nodeDataEl, "nodetypeid", "0");
		} else if (personrisk.resourceTypeId == -1) {
			xmlutil.setAttribute(nodeDataEl, "nodetypeid", "1");
		} else {
			if (feetrackmode.equals("1")) {
				xmlutil.setAttribute(nodeDataEl, "nodetypeid", "2");
			} else {
				xmlutil.setAttribute(nodeDataEl, "nodetypeid", "1");
			}
		}
		if (personrisk.resourceTypeId != -2 && personrisk.resourceTypeId != -1) {
			xmlutil.setAttribute(nodeDataEl, "image", "36");
		}
		xmlutil.addContent(personel, nodeDataEl);

		double[] tmpMonth = personrisk.financeNumberValue;
		List cellMonthEl = new ArrayList();
		String columnID = "";
		// Index 0 is skipped here as in the other grids, so month1 is the first month cell.
		for (int j = 1; j < tmpMonth.length; j++) {
			Element cellMonthElCell = xmlutil.createElement("Cell");
			if (tmpMonth[j] == 0) {
				xmlutil.setText(cellMonthElCell, "");
			} else {
				xmlutil.setText(cellMonthElCell, String.valueOf(tmpMonth[j]));
			}
			xmlutil.setAttribute(cellMonthElCell, "colid", "month" + j);
			xmlutil.setAttribute(cellMonthElCell, "type", "Decimal");

			// Top and subtotal month cells are lightSteelBlue and locked, which is also what makes
			// setPersonData skip them. Resource cells are editable only when tag is true.
			if (personrisk.resourceTypeId == -2
					|| personrisk.resourceTypeId == -1) {

				xmlutil.setAttribute(cellMonthElCell, "bgcolor", "lightSteelBlue");
				xmlutil.setAttribute(cellMonthElCell, "editable","false");
			} else {
				xmlutil.setAttribute(cellMonthElCell, "bgcolor","LightGoldenrodYellow");
				xmlutil.setAttribute(cellMonthElCell, "editable",String.valueOf(tag));
			}
			xmlutil.setAttribute(cellMonthElCell, "Format", format);
			cellMonthEl.add(cellMonthElCell);
		}
		Element cellDataEl = xmlutil.createElement("CellData");
		double totalTmp = personrisk.totalCurrentFinValue;
		Element cell2El = xmlutil.createElement("Cell");
		xmlutil.setAttribute(cell2El, "colid", "sum");
		xmlutil.setAttribute(cell2El, "type", "Decimal");
		xmlutil.setAttribute(cell2El, "editable", "false");
		xmlutil.setAttribute(cell2El, "Format", format);
		// The average cell is blank when totalCurrentFinValue is 0 and is recomputed by the row's
		// average formula.
		if (totalTmp == 0) {
			xmlutil.setText(cell2El, "");
		} else {
			xmlutil.setText(cell2El, String.valueOf(totalTmp));
		}
		xmlutil.addContent(cellDataEl, cell2El);
		for (int j = 0; j < cellMonthEl.size(); j++) {
			xmlutil.addContent(cellDataEl, (Element) cellMonthEl.get(j));
		}
		double[] tmp5 = personrisk.postFinanceValue;
		for (int j = 0; j < tmp5.length; j++) {
			Element cellEl = xmlutil.createElement("Cell");
			xmlutil.setAttribute(cellEl, "colid", "fiscalYear" + (j + 1));
			xmlutil.setAttribute(cellEl, "type", "Decimal");
			xmlutil.setAttribute(cellEl, "editable", "false");
			xmlutil.setAttribute(cellEl, "Format", format);
			if (tmp5[j] == 0) {
				xmlutil.setText(cellEl, "");
			} else {
				xmlutil.setText(cellEl, String.valueOf(tmp5[j]));
			}
			xmlutil.addContent(cellDataEl, cellEl);
		}
		xmlutil.addContent(personel, cellDataEl);

		xmlutil.addContent(tableDataEl, personel);
	}

	/**
	 * Parses the posted resource-check XML. ResLists gives resource type ids by position, and each
	 * Res element's comma-separated Res flags mark, with 1 or 2, which of those types its DeptID
	 * uses. Each marked pair becomes a ProjectResourceVO with isUsed 2.
	 */
	public List setPersonData(HttpServletRequest req, long projectid, String fillStaffID)
			throws Exception {
		List list = new ArrayList();
		XMLUtils xmlutil = new XMLUtils();
		String accountXML = null;

		try {
			String charcode = null;
			charcode = Environment.getInstance().getParameter("xml.coding")
					.getValue();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					req.getInputStream(), charcode));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line).append("\n");
			}
			reader.close();
			accountXML = sb.toString();

			Document xmlDoc = xmlutil.createDocument(accountXML);
			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element reslistsEl = xmlutil.getChild(rootEl, "ResLists");
			List reslisteslist = reslistsEl.getContent();
			List friID = new ArrayList(0);
			for (int j = 0; j < reslisteslist.size(); j++) {
				Element reslistEl = (Element) reslisteslist.get(j);
				String typeID = reslistEl.getAttributeValue("ID");
				friID.add(typeID);
			}

			Element ressEl = xmlutil.getChild(rootEl, "Ress");
			List ressEllist = ressEl.getContent();
			for (int i = 0; i < ressEllist.size(); i++) {
				Element resEl = (Element) ressEllist.get(i);
				String res = resEl.getAttributeValue("Res");
				String[] result = res.split(",");
				if (result != null) {
					for (int m = 0; m < result.length; m++) {
						// Flag m maps to the m-th ResLists id, so a Res string longer than
						// ResLists makes friID.get throw. Flags other than 1 or 2 add nothing.
						if (result[m].equals("1") || result[m].equals("2")) {
							ProjectResourceVO tmp = new ProjectResourceVO();
							tmp.resourceTypeId = Integer.parseInt(friID.get(m)
									.toString());
							tmp.departmentID = Integer.parseInt(resEl
									.getAttributeValue("DeptID"));
							tmp.projectId = projectid;
							tmp.isUsed = 2;
							tmp.modifyPerson = Integer.parseInt(fillStaffID);
							list.add(tmp);
						}
					}
				}
			}
			return list;
		} catch (Exception e) {
			log.error("getPersonDate() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Parses the posted resource budget grid into ProjectResFinVO records, one per non-zero month
	 * cell of each resource row. Each record takes its resource type and department from NodeData.
	 */
	public List setPersonData(HttpServletRequest req, long projectid, String fillStaffID,
			int fiscalyear) throws Exception {
		ParameterManager parametermanager = ParameterManager.getInstance();
		SystemPara syspara = (SystemPara) parametermanager
				.getPara("SystemPara");
		List SystemInfolist = syspara.getAllValue();
		int periodyear = 0;
		for (int i = 0; i < SystemInfolist.size(); i++) {
			SystemInfo systeminfo = (SystemInfo) SystemInfolist.get(i);
			periodyear = Integer.parseInt(systeminfo.periodyear);
		}
		List list = new ArrayList();
		XMLUtils xmlutil = new XMLUtils();
		String accountXML = null;

		try {
			String charcode = null;
			charcode = Environment.getInstance().getParameter("xml.coding")
					.getValue();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					req.getInputStream(), charcode));
			StringBuffer sb = new StringBuffer();
			String line = "";

			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line).append("\n");
			}
			reader.close();
			accountXML = sb.toString();

			Document xmlDoc = xmlutil.createDocument(accountXML);
			Element rootEl = xmlutil.getRootElement(xmlDoc);
			Element tableDataEl = xmlutil.getChild(rootEl, "TableData");
			List rowElList = tableDataEl.getContent();
			long resourcestypeid = 0l;
			int deptID = 0;
			for (int i = 0; i < rowElList.size(); i++) {
				int fiscalnumber = 0;
				Element rowDataEl = (Element) rowElList.get(i);
				List cellEllist = xmlutil.getChild(rowDataEl, "CellData")
						.getContent();
				// Cell 0 is the average column, so months are cells 1 to periodyear.
				for (int j = 1; j < 1 + periodyear; j += 1) {
					fiscalnumber++;
					Element cellEl = (Element) cellEllist.get(j);
					// The lightSteelBlue test runs before resid and deptid are read. Top and
					// subtotal rows lack those attributes, so they are left before anything parses
					// them.
					if (cellEl.getAttribute("bgcolor").getValue().equals(
							"lightSteelBlue")) {
						break;
					}
					resourcestypeid = Long.parseLong(rowDataEl.getChild(
							"NodeData").getAttribute("resid").getValue());
					deptID = Integer.parseInt(rowDataEl.getChild("NodeData")
							.getAttribute("deptid").getValue());

					ProjectResFinVO tmp = null;
					double planBudgetX = 0;

					String TextX = cellEl.getText();

					// Blank and zero cells are skipped; non-numeric text makes parseDouble throw
					// and ends the parse.
					if ((TextX != null && !TextX.equals("") && Double
							.parseDouble(TextX) != 0)) {

						planBudgetX = Double.parseDouble(TextX);

						tmp = new ProjectResFinVO();
						tmp.projectid = projectid;
						tmp.resourcetypeid = resourcestypeid;
						tmp.departmentid = deptID;
						tmp.fiscalyear = fiscalyear;
						tmp.fiscalnumber = fiscalnumber;
						tmp.planbudget = planBudgetX;
						tmp.modifyperson = Integer.parseInt(fillStaffID);

						list.add(tmp);
					}
				}
			}

			// If nothing non-zero was posted, one zero record for month 1 of the last resource row
			// read is returned. resourcestypeid 0 leaves the list empty.
			if (list.isEmpty()) {
				if (resourcestypeid != 0) {

					ProjectResFinVO tmp = new ProjectResFinVO();
					tmp.projectid = projectid;
					tmp.resourcetypeid = resourcestypeid;
					tmp.departmentid = deptID;
					tmp.fiscalyear = fiscalyear;
					tmp.fiscalnumber = 1;
					tmp.planbudget = 0;
					tmp.modifyperson = Integer.parseInt(fillStaffID);
					list.add(tmp);
				}
			}
			return list;
		} catch (Exception e) {
			log.error("setPersonData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	// 生成符合条件的收益/成本行
	public void doRow(XMLUtils xmlutil, List costs, boolean tag, String format,
			Element tableDataEl, int payback, int fiscal, HashMap map) {
		List parentMonthFunction = (List) map.get("parentMonthFunction");
		List parentPriFeeFunction = (List) map.get("parentPriFeeFunction");
		List sumYearFunction = (List) map.get("sumYearFunction");
		List parentSumYearFunction = (List) map.get("parentSumYearFunction");
		List totalFunction = (List) map.get("totalFunction");
		List parentTotalFunction = (List) map.get("parentTotalFunction");
		List parentPostFunction = (List) map.get("parentPostFunction");
		List parentNextFunction = (List) map.get("parentNextFunction");
		List incomeFunction = (List) map.get("incomeFunction");

		for (int i = 0; i < costs.size(); i++) {
			ProjectCostVO tmp = (ProjectCostVO) costs.get(i);
			if (payback == 2 ? (tmp.fiscal == fiscal) : ((payback == -1) || ((tmp.payback == payback) && (tmp.fiscal == fiscal)))) {
				Element costel = xmlutil.createElement("RowData");

				Element nameEl = xmlutil.createElement("name");
				xmlutil.setText(nameEl, tmp.financeTypeName);
				xmlutil.addContent(costel, nameEl);
				Element nodeDataEl = xmlutil.createElement("NodeData");
				xmlutil.setAttribute(nodeDataEl, "nodeid", String.valueOf(tmp.financeTypeId));
				xmlutil.setAttribute(nodeDataEl, "nodetypeid", String.valueOf(tmp.parentFinanceTypeId));
				xmlutil.setAttribute(nodeDataEl, "image", "icon45");
				xmlutil.addContent(costel, nodeDataEl);

				double[] tmpMonth = tmp.financeNumberValue;
				List cellMonthEl = new ArrayList();
				String columnID = "";
				// Children are found within the same list and filter, so a parent sums only
				// children from its own pass.
				String children_str = getChildID(costs, tmp.financeTypeId,
						payback, fiscal);
				for (int j = 1; j < tmpMonth.length; j++) {
					Element cellMonthElCell = xmlutil.createElement("Cell");
					if (tmpMonth[j] == 0) {
						xmlutil.setText(cellMonthElCell, "");
					} else {
						xmlutil.setText(cellMonthElCell, String
								.valueOf(tmpMonth[j]));
					}
					xmlutil.setAttribute(cellMonthElCell, "colid", "month" + j);
					xmlutil.setAttribute(cellMonthElCell, "editable", String.valueOf(tag));
					xmlutil.setAttribute(cellMonthElCell, "type", "Decimal");

					// Month cell rules, in order: the total cost row is locked, and the net income
					// row is locked with a 0-minus-2 formula. Parents are summed and locked,
					// synthetic ids stay locked even without children, and any other row is yellow
					// and editable according to tag.
					if (payback == -1) {
						xmlutil
								.setAttribute(cellMonthElCell, "bgcolor", "lightSteelBlue");
						xmlutil.setAttribute(cellMonthElCell, "editable",
								"false");
					} else if(payback==-2){
						// Net income cells carry collectCol 0|-2 and collectType 3, and
						// setIncomeInfo skips any row whose cell has collectCol.
						xmlutil.setAttribute(cellMonthElCell, "collectCol", "0|-2");
						xmlutil.setAttribute(cellMonthElCell, "collectType", "3");
						
						addFunctions(incomeFunction, "", 
								"|0,month" + j + "|-|2,month" + j + "|",
								tmp.financeTypeId + ",month" + j, false);
						xmlutil
								.setAttribute(cellMonthElCell, "bgcolor", "lightSteelBlue");
						xmlutil.setAttribute(cellMonthElCell, "editable",
								"false");
					} else if (!children_str.equals("")) {
						addFunctions(parentMonthFunction, "",
								children_str
										.replaceAll("colName", "month" + j),
								tmp.financeTypeId + ",month" + j, false);
						xmlutil
								.setAttribute(cellMonthElCell, "bgcolor", "lightSteelBlue");
						xmlutil.setAttribute(cellMonthElCell, "editable",
								"false");
					} else if ((tmp.financeTypeId >= 0 && tmp.financeTypeId <= 5)) {
						xmlutil
								.setAttribute(cellMonthElCell, "bgcolor", "lightSteelBlue");
						xmlutil.setAttribute(cellMonthElCell, "editable",
								"false");
					} else {
						xmlutil
								.setAttribute(cellMonthElCell, "bgcolor", "LightGoldenrodYellow");
						xmlutil.setAttribute(cellMonthElCell, "editable",
								String.valueOf(tag));
					}
					xmlutil.setAttribute(cellMonthElCell, "Format", format);
					cellMonthEl.add(cellMonthElCell);
					// columnID becomes month1,month2,... and is used for the sum cell's collectRow
					// and for the leaf sum formula.
					if (j == 1) {
						columnID += "month" + j;
					} else {
						columnID = columnID + ",month" + j;
					}
				}
				Element cellDataEl = xmlutil.createElement("CellData");
				double totalTmp = tmp.previousTotalFinValue
						+ tmp.postTotalFinValue + tmp.totalCurrentFinValue;
				Element totalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(totalEl, "colid", "total");
				xmlutil.setAttribute(totalEl, "type", "Decimal");
				xmlutil.setAttribute(totalEl, "editable", "false");
				xmlutil.setAttribute(totalEl, "Format", format);
				xmlutil
						.setAttribute(totalEl, "collectRow", "priTotal|sum|nextTotal");

				// Parents sum their children's totals, and leaves add their own priTotal, sum and
				// nextTotal.
				if (!children_str.equals("")) {
					addFunctions(parentTotalFunction, "", children_str
							.replaceAll("colName", "total"),
							tmp.financeTypeId + ",total", false);

				} else {
					addFunctions(totalFunction, "", "|" + tmp.financeTypeId
							+ ",priTotal|+|" + tmp.financeTypeId + ",sum|+|"
							+ tmp.financeTypeId + ",nextTotal|",
							tmp.financeTypeId + ",total", false);
				}
				if (totalTmp == 0) {
					xmlutil.setText(totalEl, "");
				} else {
					xmlutil.setText(totalEl, String.valueOf(totalTmp));
				}
				xmlutil.addContent(cellDataEl, totalEl);

				Element priTotalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(priTotalEl, "colid", "priTotal");
				xmlutil.setAttribute(priTotalEl, "type", "Decimal");
				xmlutil.setAttribute(priTotalEl, "editable", "false");
				xmlutil.setAttribute(priTotalEl, "Format", format);

				// Net income's before-year value is income minus cost, parents sum their children,
				// and leaves keep the stored value.
				if (payback == -2) {
					addFunctions(incomeFunction, "", "|0,priTotal|-|2,priTotal|",
							tmp.financeTypeId + ",priTotal", false);
							
				} else if (!children_str.equals("")) {
					addFunctions(parentPriFeeFunction, "", children_str
							.replaceAll("colName", "priTotal"),
							tmp.financeTypeId + ",priTotal", false);
				}

				if (tmp.previousTotalFinValue == 0) {
					xmlutil.setText(priTotalEl, "");
				} else {
					xmlutil.setText(priTotalEl, String
							.valueOf(tmp.previousTotalFinValue));// 财年前合计
				}
				xmlutil.addContent(cellDataEl, priTotalEl);

				Element sumEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(sumEl, "colid", "sum");
				xmlutil.setAttribute(sumEl, "type", "Decimal");
				xmlutil.setAttribute(sumEl, "editable", "false");
				xmlutil.setAttribute(sumEl, "Format", format);
				xmlutil.setAttribute(sumEl, "collectRow", columnID);
				if (tmp.totalCurrentFinValue == 0) {
					xmlutil.setText(sumEl, "");
				} else {
					xmlutil.setText(sumEl, String
							.valueOf(tmp.totalCurrentFinValue));
				}
				if (!children_str.equals("")) {
					addFunctions(parentSumYearFunction, "", children_str
							.replaceAll("colName", "sum"), tmp.financeTypeId
							+ ",sum", false);
				} else {
					// For row 21 with two months the result is |21,month1|+|21,month2|, written to
					// 21,sum.
					String[] str = columnID.split(",");
					String temp = "";
					for (int j = 0; j < str.length; j++) {
						if (j == 0) {
							temp += "|" + tmp.financeTypeId + "," + str[j] + "|";
						} else {
							temp += "+|" + tmp.financeTypeId + "," + str[j]
									+ "|";
						}
					}
					addFunctions(sumYearFunction, "", temp,
							tmp.financeTypeId + ",sum", false);
				}
				xmlutil.addContent(cellDataEl, sumEl);

				for (int j = 0; j < cellMonthEl.size(); j++) {
					xmlutil
							.addContent(cellDataEl, (Element) cellMonthEl.get(j));
				}

				double[] tmp5 = tmp.postFinanceValue;
				for (int j = 0; j < tmp5.length; j++) {
					Element cell2El = xmlutil.createElement("Cell");
					xmlutil.setAttribute(cell2El, "colid", "fiscalYear"
							+ (j + 1));
					xmlutil.setAttribute(cell2El, "type", "Decimal");
					xmlutil.setAttribute(cell2El, "editable", "false");
					xmlutil.setAttribute(cell2El, "Format", format);

					// Later-year cells follow the same split as the month cells: net income,
					// parent, or leaf with its stored value.
					if(payback==-2){
						addFunctions(
								incomeFunction, "", 
								"|0,fiscalYear" +  (j + 1) + "|-|2,"
										+ "fiscalYear" + (j + 1) + "|",
								tmp.financeTypeId + ",fiscalYear" + (j + 1),
								false);
					}
					
					else if (!children_str.equals("")) {
						addFunctions(
								parentPostFunction, "", children_str
										.replaceAll("colName", "fiscalYear"
												+ (j + 1)),
								tmp.financeTypeId + ",fiscalYear" + (j + 1),
								false);
					}
					if (tmp5[j] == 0) {
						xmlutil.setText(cell2El, "");
					} else {
						xmlutil.setText(cell2El, String.valueOf(tmp5[j]));
					}
					
					xmlutil.addContent(cellDataEl, cell2El);
				}

				Element nextTotalEl = xmlutil.createElement("Cell");
				xmlutil.setAttribute(nextTotalEl, "colid", "nextTotal");
				xmlutil.setAttribute(nextTotalEl, "type", "Decimal");
				xmlutil.setAttribute(nextTotalEl, "editable", "false");
				xmlutil.setAttribute(nextTotalEl, "Format", format);
				// After-year totals use the same three-way choice as priTotal above.
				if(payback==-2){
					addFunctions(incomeFunction, "", "|0,nextTotal|-|2,nextTotal|",
							tmp.financeTypeId + ",nextTotal", false);
				
				}else if (!children_str.equals("")) {
					addFunctions(parentNextFunction, "", children_str
							.replaceAll("colName", "nextTotal"),
							tmp.financeTypeId + ",nextTotal", false);

				}
				if (tmp.postTotalFinValue == 0) {
					xmlutil.setText(nextTotalEl, "");
				} else {
					xmlutil.setText(nextTotalEl, String
							.valueOf(tmp.postTotalFinValue));
				}

				xmlutil.addContent(cellDataEl, nextTotalEl);

				xmlutil.addContent(costel, cellDataEl);
				xmlutil.addContent(tableDataEl, costel);
			}
		}

	}

	// 公式
	private void addFunctions(List list, String sequence, String function,
			String position, boolean typeflag) {
		Functions tmp = new Functions();
		tmp.sequence = sequence;
		tmp.function = function;
		tmp.position = position;
		tmp.editFlag = typeflag;
		list.add(tmp);
	}

}
