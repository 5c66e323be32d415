/*
 * Builds two XML strings for an earned-value display: a tree table with one row per WBS element
 * and its computed indicators, and a chart grid of named lines of series values. Each public
 * method parses a fixed skeleton from a private builder into a JDOM Document through XMLUtils,
 * fills that skeleton's empty container elements, and serializes the result. The only shared state
 * is the static logger. On any exception during building, each public method logs the error and
 * returns an empty string, so callers see "" rather than a thrown exception.
 */
package com.galnevia.process.wbs.earnanalysis.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.wbs.earnanalysis.vo.EarnAnalysisVO;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class EarnAnalysisXML {
	/**
	 * Shared by all instances and used only by the two catch blocks below.
	 */
	private static ILogger log = LoggerManager.getInstance().create(EarnAnalysisXML.class.getName());
	/**
	 * 返回第二压头树的XML结构
	 */
	private String getSecondTreeStructrue() {
		// Skeleton for the tree table: one name tree column plus twelve table columns. Their id
		// attributes must match the colid values that getXMLofSecondTree writes on each Cell, or a
		// cell will not line up with its column. NodeTypes and TableData are left empty for that
		// method to fill.
		StringBuffer secondTreeXML = new StringBuffer();
		secondTreeXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		secondTreeXML
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		secondTreeXML.append("<Title>");
		secondTreeXML.append("<TreeCol>");
		secondTreeXML.append("<col id=\"name\" width=\"20%\">WBS元素</col>");
		secondTreeXML.append("</TreeCol>");

		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"pv\" width=\"8%\">PV</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"ev\" width=\"8%\">EV</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"ac\" width=\"8%\">AC</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"pc\" width=\"8%\">PC</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"etc\" width=\"8%\">ETC</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"cv\" width=\"8%\">CV</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"cvP\" width=\"8%\">CV%</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"sv\" width=\"8%\">SV</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"svP\" width=\"8%\">SV%</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"spi\" width=\"8%\">SPI</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"cpi\" width=\"8%\">CPI</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("<TableCol>");
		secondTreeXML.append("<col id=\"eac\" width=\"8%\">EAC</col>");
		secondTreeXML.append("</TableCol>");
		secondTreeXML.append("</Title>");
		secondTreeXML.append("<NodeTypes>");
		secondTreeXML.append("</NodeTypes>");
		secondTreeXML.append("<TableData>");
		secondTreeXML.append("</TableData>");
		secondTreeXML.append("</TreeTable>");
		return secondTreeXML.toString();
	}

	/**
	 * 返回挣值分析线XML结构
	 */
	private String getAnalysisTreeStructrue() {
		// Skeleton for the chart grid; Columns and Lines are left empty so that getAnalysisTree
		// can append Column and Line elements into them.
		StringBuffer analysisTreeXML = new StringBuffer();
		analysisTreeXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		analysisTreeXML
				.append("<GridReport xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridReport.xsd\" Associate=\"0\" DisMode=\"2\" Click=\"0\" Legend=\"1\" AddUp=\"0\">");
		analysisTreeXML.append("<Columns>");
		analysisTreeXML.append("</Columns>");
		analysisTreeXML.append("<Lines>");
		analysisTreeXML.append("</Lines>");
		analysisTreeXML.append("</GridReport>");
		return analysisTreeXML.toString();
	}

	/**
	 * 返回第二压头树的XML
	 */
	public String getXMLofSecondTree(List openLeverList, List data, int eacFlag, String decimalLength)
			throws Exception {
		
		XMLUtils xmlUtils = new XMLUtils(); // XML 操作帮助类
		try {
			// Node types are written first, then one RowData per earned-value record, each under
			// the matching container of the parsed skeleton.
			Document secondTreeDoc = xmlUtils.createDocument(this.getSecondTreeStructrue());
			// 得到根节点
			Element TreeTableElement = xmlUtils.getRootElement(secondTreeDoc);
			// 写入各级WBS元素级别
			Element nodetypesElement = xmlUtils.getChild(TreeTableElement, "NodeTypes");
			// Each element is cast to LeverVO, so any other type throws ClassCastException and the
			// whole method returns "". Each level becomes a NodeType whose id attribute comes from
			// getId and whose Level child holds getLever.
			for (int i = 0; i < openLeverList.size(); i++) {
				LeverVO levervo = (LeverVO) openLeverList.get(i);
				Element nodeTypeElement = xmlUtils.createElement("NodeType");
				xmlUtils.setAttribute(nodeTypeElement, "id", String.valueOf(levervo.getId()));

				Element levelElement = xmlUtils.createElement("Level");
				xmlUtils.setText(levelElement, String.valueOf(levervo.getLever()));
				xmlUtils.addContent(nodeTypeElement, levelElement);
				// 将nodeTypeElement写入TreeTable--NodeTypes
				xmlUtils.addContent(nodetypesElement, nodeTypeElement);
			}

			Element tableDataElement = xmlUtils.getChild(TreeTableElement, "TableData");
			EarnAnalysisVO earnAnalysisvo = null;
			for (int i = 0; i < data.size(); i++) {
				earnAnalysisvo = (EarnAnalysisVO) data.get(i);
				Element rowDataElement = xmlUtils.createElement("RowData");
				Element NameElement = xmlUtils.createElement("name");
				xmlUtils.setText(NameElement, earnAnalysisvo.getProjectName());
				xmlUtils.addContent(rowDataElement, NameElement);

				Element NodeDataElement = xmlUtils.createElement("NodeData");
				// The node id joins project id and name with a hyphen, for example id 12 and name
				// Design give "12-Design". The nodetypeid attribute takes the parent project id.
				xmlUtils.setAttribute(NodeDataElement, "nodeid",
						earnAnalysisvo.getProjectID() + "-"
								+ earnAnalysisvo.getProjectName());
				xmlUtils.setAttribute(NodeDataElement, "nodetypeid", String
						.valueOf(earnAnalysisvo.getParentProjectId()));
				// Project type 0 gets image "08"; any other type gets "09".
				if (earnAnalysisvo.getProjectType() == 0) {
					xmlUtils.setAttribute(NodeDataElement, "image", "08");
				} else {
					xmlUtils.setAttribute(NodeDataElement, "image", "09");
				}
				xmlUtils.addContent(rowDataElement, NodeDataElement);

				float pv = earnAnalysisvo.getPV();
				float ac = earnAnalysisvo.getAC();
				float pc = earnAnalysisvo.getPc();
				float bac = earnAnalysisvo.getBAC();

				// Parsed again for every row; a non-numeric value throws NumberFormatException and
				// ends in "". For example "2" builds the pattern "#0.00", and "0" builds "#0.".
				int length_decimal = Integer.parseInt(decimalLength);
				StringBuffer format = new StringBuffer("#0.");
				for (int j = 0; j < length_decimal; j++) {
					format.append("0");
				}

				// Cells are appended in the order pv, ev, ac, pc, cv, cvP, sv, svP, spi, cpi, eac,
				// etc, which differs from the column order; only colid ties each cell to its
				// column.
				Element CellDataElement = xmlUtils.createElement("CellData");

				Element CellPVElement = xmlUtils.createElement("Cell");
				// Text comes from float-to-string concatenation, so it is unrounded and, for
				// magnitudes of 1e7 or more, appears in exponent form such as "1.2345678E7". The
				// Format attribute carries the digit pattern.
				xmlUtils.setText(CellPVElement, pv + "");
				xmlUtils.setAttribute(CellPVElement, "colid", "pv");
				xmlUtils.setAttribute(CellPVElement, "Format", format.toString());
				xmlUtils.setAttribute(CellPVElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellPVElement);

				// EV is BAC times the completion fraction, for example bac 1000 and pc 0.4 give
				// 400.0.
				float ev = bac * pc;
				Element CellEVElement = xmlUtils.createElement("Cell");
				xmlUtils.setText(CellEVElement, ev + "");
				xmlUtils.setAttribute(CellEVElement, "colid", "ev");
				xmlUtils.setAttribute(CellEVElement, "Format", format.toString());
				xmlUtils.setAttribute(CellEVElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellEVElement);

				Element CellACElement = xmlUtils.createElement("Cell");
				xmlUtils.setText(CellACElement, ac + "");
				xmlUtils.setAttribute(CellACElement, "colid", "ac");
				xmlUtils.setAttribute(CellACElement, "Format", format.toString());
				xmlUtils.setAttribute(CellACElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellACElement);

				Element CellPCElement = xmlUtils.createElement("Cell");
				// Completion is shown as a percentage, so 0.4 is written as "40.0".
				xmlUtils.setText(CellPCElement, pc * 100 + "");
				xmlUtils.setAttribute(CellPCElement, "colid", "pc");
				xmlUtils.setAttribute(CellPCElement, "Format", format.toString());
				xmlUtils.setAttribute(CellPCElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellPCElement);

				// CV = EV--AC
				float cv = ev - ac;
				// With ev 400 and ac 500, cv is -100.0.
				Element CellCVElement = xmlUtils.createElement("Cell");
				xmlUtils.setText(CellCVElement, cv + "");
				xmlUtils.setAttribute(CellCVElement, "colid", "cv");
				xmlUtils.setAttribute(CellCVElement, "Format", format.toString());
				xmlUtils.setAttribute(CellCVElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellCVElement);

				// With cv -100 and ev 400, the ratio is -0.25 and the cell shows "-25.0". When ev
				// is 0, the cell holds plain "0" with no Format or type attributes.
				float cvp = 0;
				if (ev != 0)
					cvp = cv / ev;
				Element CellCVPElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellCVPElement, "colid", "cvP");
				if (ev != 0) {
					xmlUtils.setText(CellCVPElement, cvp * 100 + "");
					xmlUtils.setAttribute(CellCVPElement, "Format", format.toString());
					xmlUtils.setAttribute(CellCVPElement, "type", "Decimal");
				} else {
					xmlUtils.setText(CellCVPElement, "0");
				}
				xmlUtils.addContent(CellDataElement, CellCVPElement);

				// / 计算sv = bcwp - bcwsd ; svp = ( bcwp - bcwsd ) / bcwsd
				float sv = ev - pv;
				// With ev 400 and pv 500, sv is -100.0. The ratio below is -0.2, shown as "-20.0",
				// and is likewise written as a bare "0" when pv is 0.
				Element CellSVElement = xmlUtils.createElement("Cell");
				xmlUtils.setText(CellSVElement, sv + "");
				xmlUtils.setAttribute(CellSVElement, "colid", "sv");
				xmlUtils.setAttribute(CellSVElement, "Format", format.toString());
				xmlUtils.setAttribute(CellSVElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellSVElement);

				float svp = 0;
				if (pv != 0)
					svp = sv / pv;
				Element CellSVPElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellSVPElement, "colid", "svP");
				if (pv != 0) {
					xmlUtils.setText(CellSVPElement, svp * 100 + "");
					xmlUtils.setAttribute(CellSVPElement, "Format", format.toString());
					xmlUtils.setAttribute(CellSVPElement, "type", "Decimal");
				} else {
					xmlUtils.setText(CellSVPElement, "0");
				}
				xmlUtils.addContent(CellDataElement, CellSVPElement);

				// 计算spi = bcwp/bcwsd 和 cpi = bcwp/acwp
				float spi = 0;
				// Both indices stay 0 unless their divisor is non-zero. For example ev 400, pv 500
				// and ac 500 give spi 0.8 and cpi 0.8. A zero divisor yields a bare "0" cell
				// without format attributes.
				float cpi = 0;
				if (ac != 0)
					cpi = ev / ac;
				if (pv != 0)
					spi = ev / pv;
				Element CellSPIElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellSPIElement, "colid", "spi");
				if (pv != 0) {
					xmlUtils.setText(CellSPIElement, spi + "");
					xmlUtils.setAttribute(CellSPIElement, "Format", format.toString());
					xmlUtils.setAttribute(CellSPIElement, "type", "Decimal");
				} else {
					xmlUtils.setText(CellSPIElement, "0");
				}
				xmlUtils.addContent(CellDataElement, CellSPIElement);

				Element CellCPIElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellCPIElement, "colid", "cpi");
				if (ac != 0) {
					xmlUtils.setText(CellCPIElement, cpi + "");
					xmlUtils.setAttribute(CellCPIElement, "Format", format.toString());
					xmlUtils.setAttribute(CellCPIElement, "type", "Decimal");
				} else {
					xmlUtils.setText(CellCPIElement, "0");
				}
				xmlUtils.addContent(CellDataElement, CellCPIElement);

				// eacFlag 0 gives ac + bac - ev, for example 500 + 1000 - 400 = 1100. eacFlag 1
				// gives bac / cpi, for example 1000 / 0.8 = 1250, or falls back to bac + ac when
				// cpi is 0. Any other flag leaves eac at 0.
				float eac = 0;
				if (eacFlag == 0) // eac = ac + bac - ev
					eac = ac + bac - ev;

				if (eacFlag == 1) // eac = bac / cpi
				{
					if (cpi != 0)
						eac = bac / cpi;
					else
						eac = bac + ac;
				}

				// A negative estimate is clamped to 0 before it is written and before etc is
				// derived from it.
				if (eac < 0)
					eac = 0;

				Element CellEACElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellEACElement, "colid", "eac");
				xmlUtils.setText(CellEACElement, eac + "");
				xmlUtils.setAttribute(CellEACElement, "Format", format.toString());// 四舍五入要根据系统表中设定进行
				xmlUtils.setAttribute(CellEACElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellEACElement);

				// etc = eac - ac
				float etc = eac - ac;
				if (etc < 0)
					etc = 0;
				Element CellETCElement = xmlUtils.createElement("Cell");
				xmlUtils.setAttribute(CellETCElement, "colid", "etc");
				xmlUtils.setText(CellETCElement, etc + "");
				xmlUtils.setAttribute(CellETCElement, "Format", format.toString());// 四舍五入要根据系统表中设定进行
				xmlUtils.setAttribute(CellETCElement, "type", "Decimal");
				xmlUtils.addContent(CellDataElement, CellETCElement);

				// CellData is attached to the row only after all twelve cells are built, and the
				// row then goes into TableData.
				xmlUtils.addContent(rowDataElement, CellDataElement);
				xmlUtils.addContent(tableDataElement, rowDataElement);
			}
			return xmlUtils.getString(secondTreeDoc, true);
		} catch (Exception e) {
			log.error("Failed to build the earned-value tree table XML", e);
			return "";
		}
	}

	/**
	 * 返回挣值分析图的XML
	 */
	public String getAnalysisTree(List columnName, List[] lineData,
			String[] lineName) throws Exception {
		// lineData and lineName are parallel arrays: lineName needs at least as many entries as
		// lineData, and every list element must be a String. Otherwise the catch block turns the
		// error into "".
		XMLUtils xmlUtils = new XMLUtils();
		Document earnAnalysisTreedoc = null;
		// An empty column list returns "" before any document is parsed.
		if (columnName.size() <= 0)
			return "";
		try {
			earnAnalysisTreedoc = xmlUtils.createDocument(this
					.getAnalysisTreeStructrue());
			// 得到根节点
			Element resultSetElement = xmlUtils
					.getRootElement(earnAnalysisTreedoc);

			// 建立Columns节点内容
			Element columnsElement = xmlUtils.getChild(resultSetElement,
					"Columns");
			// A 1-based position of each value within its line, advanced for every value and reset
			// after each line.
			int index = 1;
			for (int i = 0; i < columnName.size(); i++) {
				String columnNamevalue = (String) columnName.get(i);
				Element columnElement = xmlUtils.createElement("Column");
				xmlUtils.setAttribute(columnElement, "Name", columnNamevalue);
				xmlUtils.addContent(columnsElement, columnElement);
			}
			// 建立Lines节点
			Element linesElement = xmlUtils.getChild(resultSetElement, "Lines");
			for (int j = 0; j < lineData.length; j++) {
				Element lineElement = xmlUtils.createElement("Line");
				xmlUtils.setAttribute(lineElement, "Name", lineName[j]);
				for (int k = 0; k < lineData[j].size(); k++) {
					Element seriesElement = xmlUtils.createElement("Series");
					xmlUtils.setAttribute(seriesElement, "Value",
							((String) lineData[j].get(k)));
					//-10值的Index设为-1
					if (((String) lineData[j].get(k)).equalsIgnoreCase("-10")) {
						xmlUtils.setAttribute(seriesElement, "Index", "-1");
					} else {
						xmlUtils.setAttribute(seriesElement, "Index",
								String.valueOf(index));
					}
					index++;
					//如果是-10值的话就不要加入
					if (!((String) lineData[j].get(k))
							.equalsIgnoreCase("-10")) {
							xmlUtils.addContent(lineElement, seriesElement);
					}
				}
				index = 1;
				//如果没有series后则不用添加了
				if(!lineData[j].isEmpty()  && !(lineElement.getChildren()).isEmpty()){
					xmlUtils.addContent(linesElement, lineElement);
				}
			}

			// 得到生成的XML
			return xmlUtils.getString(earnAnalysisTreedoc, true);
		} catch (Exception e) {
			// Failures are logged and reported as "", the same way as in the tree table method.
			log.error("Failed to build the earned-value chart XML", e);
			return "";
		}
	}
}
