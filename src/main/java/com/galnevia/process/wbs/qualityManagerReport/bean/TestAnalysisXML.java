/*
 * Builds chart-description XML from bug statistics: a histogram of total bugs per iteration and a
 * pie of each severity's share. Each public method parses a fixed skeleton from a private helper
 * into a JDOM Document through XMLUtils. It then fills the skeleton's Columns and Lines children
 * and serialises the document back to a string. Both methods return an empty string when input is
 * missing or when any exception is raised, which is logged rather than rethrown. The static logger
 * is the only state shared between calls.
 */
package com.galnevia.process.wbs.qualityManagerReport.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugStatVO;

import java.text.DecimalFormat;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class TestAnalysisXML {

  /**
   * Shared by both public methods, used only in their catch blocks.
   */
  private static ILogger log = LoggerManager.getInstance().create(
          TestAnalysisXML.class.getName());

  /**
   * Write histogram graph structure.
   * @return XML format graph configure info
   */
  private String getHistogramGraphStructrue() {
    StringBuffer sb = new StringBuffer();
    // The empty Columns and Lines elements must exist, because organizeHistogramGraph looks them
    // up with getChild and appends into them; this skeleton differs from the pie one only in
    // DisMode, Header and ShowLabel.
    sb.append("<?xml version='1.0' encoding='gb2312'?>")
        .append("<GridReport Associate='0' DisMode='0' Click='0' Legend='1' AddUp='0'" +
                " Header='测试缺陷趋势图' ShowLabel='0'>")
        .append("<Columns>")
        .append("</Columns>").append("<Lines>")
        .append("</Lines>").append("</GridReport>");
    return sb.toString();
  }

  /**
   * Write cake statistics graph structure.
   * @return XML format graph configure info
   */
  private String getCakyGraphStructrue() {
    StringBuffer sb = new StringBuffer();
    // Same layout as the histogram skeleton, so organizeCakyGraph can find Columns and Lines the
    // same way.
    sb.append("<?xml version='1.0' encoding='gb2312'?>")
        .append("<GridReport Associate='0' DisMode='3' Click='0' Legend='1' AddUp='0'" +
                " Header='测试缺陷严重性' ShowLabel='1'>")
        .append("<Columns>")
        .append("</Columns>").append("<Lines>")
        .append("</Lines>").append("</GridReport>");
    return sb.toString();
  }

  /**
   * Generate histogram graph by measurement info.
   * @param bugStats A collection of measure result
   * @param paraInfos A collection of iteration info
   * @return XML format graph info
   * @throws Exception Any exception happen will be caught
   */
  public String organizeHistogramGraph(List bugStats,
                                       List paraInfos) throws Exception {

    String srcString = "";
    XMLUtils xmlUtils = new XMLUtils();
    try {
      // An empty bugStats yields an empty string even when paraInfos has entries; a null list
      // throws inside the try and also ends with an empty string.
      if (bugStats.size() == 0) {
        return srcString;
      }
      Document doc = xmlUtils.createDocument(this.getHistogramGraphStructrue());
      Element rootElement = xmlUtils.getRootElement(doc);

      Element columnsElement = xmlUtils.getChild(rootElement, "Columns");

      // Column info
      ParaInfo paraInfo;
      Element columnElement;
      // Each iteration adds a named column followed by a blank one, so n iterations give 2n
      // columns with the named ones at positions 1, 3, 5 and so on.
      for (int i = 0; i < paraInfos.size(); i++) {
        paraInfo = (ParaInfo) paraInfos.get(i);
        columnElement = xmlUtils.createElement("Column");
        // Concatenating with an empty string turns a null name into the text null instead of
        // failing.
        xmlUtils.setAttribute(columnElement, "Name", paraInfo.name + "");
        xmlUtils.addContent(columnsElement, columnElement);

        columnElement = xmlUtils.createElement("Column");
        xmlUtils.setAttribute(columnElement, "Name", "");
        xmlUtils.addContent(columnsElement, columnElement);
      }

      // Line info
      Element lineElement = xmlUtils.getChild(rootElement, "Lines");
      Element serializeElement;
      // All totals go into this one Line, which is attached to Lines only after both loops finish.
      Element seriesElement = xmlUtils.createElement("Line");
      xmlUtils.setAttribute(seriesElement, "Name", "总数");
      // Index starts at 1 and steps by 2, so the k-th statistic (from 0) lands on position 2k+1,
      // the named column; for example the third statistic gets Index 5.
      int index = 1;
      for (int i = 0; i < bugStats.size(); i++) {
        int total = 0;
        QTYBugStatVO bugStat = (QTYBugStatVO) bugStats.get(i);

        // The bar height is the plain sum of the four per-iteration counts, e.g. 1+2+0+4 gives
        // Value 7.
        total = bugStat.getFatal() + bugStat.getError()
                        + bugStat.getDebug() + bugStat.getInfo();
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", total + "");
        xmlUtils.setAttribute(serializeElement, "Index", String.valueOf(index));
        index += 2;
        xmlUtils.addContent(seriesElement, serializeElement);
      }

      // Pads iterations that have no statistics with zero bars, continuing the same odd index
      // sequence; it runs zero times when bugStats is at least as long as paraInfos.
      for (int i = bugStats.size(); i < paraInfos.size(); i++) {
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", "0");
        xmlUtils.setAttribute(serializeElement, "Index", String.valueOf(index));
        index += 2;
        xmlUtils.addContent(seriesElement, serializeElement);
      }

      int i = 1;
      xmlUtils.addContent(lineElement, seriesElement);

      return xmlUtils.getString(doc, true);
    } catch (Exception e) {
      log.error("organizeHistogramGraph() [message]:" + e.getMessage());
    }
    return srcString;
  }

  /**
   * Generate cake statistics graph by measurement info.
   * @param graphData Measure result
   * @return XML format graph info
   * @throws Exception Any exception happen will be caught
   */
  public String organizeCakyGraph(QTYBugStatVO graphData) throws Exception {

    String srcString = "";
    XMLUtils xmlUtils = new XMLUtils();
    // A null input returns before any XML is built.
    if (graphData == null) {
      return srcString;
    }
    try {
      Document doc = xmlUtils.createDocument(this.getCakyGraphStructrue());
      Element rootElement = xmlUtils.getRootElement(doc);

      Element columnsElement = xmlUtils.getChild(rootElement, "Columns");

      // Column info
      Element columnElement = xmlUtils.createElement("Column");
      xmlUtils.setAttribute(columnElement, "Name", "测试分析图");
      xmlUtils.addContent(columnsElement, columnElement);

      // Summing into a double makes the divisions below floating-point, so each share is a
      // fraction between 0 and 1.
      double total = graphData.getSumFatal() + graphData.getSumError() +
                     graphData.getSumInfo() + graphData.getSumDebug();
      String fatalStr = "0";
      String errorStr = "0";
      String infoStr = "0";
      String degbugStr = "0";
      // Shares are formatted with at most two decimals; counts 1, 2, 3, 4 give total 10 and
      // strings 0.1, 0.2, 0.3, 0.4.
      DecimalFormat format = new DecimalFormat("##0.##");
      // With a zero total, every string stays 0, so no slice is added and the chart keeps only its
      // single column.
      if (total != 0) {
        fatalStr = format.format((double) graphData.getSumFatal() / total);
        errorStr = format.format((double) graphData.getSumError() / total);
        infoStr = format.format((double) graphData.getSumInfo() / total);
        degbugStr = format.format((double) graphData.getSumDebug() / total);
      }

      // Line info
      Element lineElement = xmlUtils.getChild(rootElement, "Lines");
      Element serializeElement;

      // A slice is added only when its formatted share is not 0, so a small non-zero count also
      // drops out, e.g. 1 of 300 formats as 0.
      if (!fatalStr.equals("0")) {
        columnElement = xmlUtils.createElement("Line");
        xmlUtils.setAttribute(columnElement, "Name", "致命");
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", fatalStr + "");
        // Every slice has one Series pointing at Index 1, the single column created above.
        xmlUtils.setAttribute(serializeElement, "Index", "1");
        xmlUtils.addContent(columnElement, serializeElement);
        xmlUtils.addContent(lineElement, columnElement);
      }

      if (!errorStr.equals("0")) {
        columnElement = xmlUtils.createElement("Line");
        xmlUtils.setAttribute(columnElement, "Name", "严重");
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", errorStr + "");
        xmlUtils.setAttribute(serializeElement, "Index", "1");
        xmlUtils.addContent(columnElement, serializeElement);
        xmlUtils.addContent(lineElement, columnElement);
      }

      if (!infoStr.equals("0")) {
        columnElement = xmlUtils.createElement("Line");
        xmlUtils.setAttribute(columnElement, "Name", "一般");
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", infoStr + "");
        xmlUtils.setAttribute(serializeElement, "Index", "1");
        xmlUtils.addContent(columnElement, serializeElement);
        xmlUtils.addContent(lineElement, columnElement);
      }

      if (!degbugStr.equals("0")) {
        columnElement = xmlUtils.createElement("Line");
        xmlUtils.setAttribute(columnElement, "Name", "建议");
        serializeElement = xmlUtils.createElement("Series");
        xmlUtils.setAttribute(serializeElement, "Value", degbugStr + "");
        xmlUtils.setAttribute(serializeElement, "Index", "1");
        xmlUtils.addContent(columnElement, serializeElement);
        xmlUtils.addContent(lineElement, columnElement);
      }

      return xmlUtils.getString(doc, true);
    } catch (Exception e) {
      // The failure is logged and the method falls through to return the empty string.
      log.error("organizeCakyGraph() [message]:" + e.getMessage());
    }
    return srcString;
  }
}
