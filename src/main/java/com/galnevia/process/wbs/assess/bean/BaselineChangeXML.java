/*
 * Builds the XML for a baseline trend chart of one assessment phase. A fixed skeleton with an
 * escaped header is parsed into a document. One column is then added per assessment version, and
 * one line per difficulty level, with one series value per version. Each value comes from a
 * per-version, per-level DAO lookup, and missing entries fall back to zero.
 */
package com.galnevia.process.wbs.assess.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.assess.dao.AssessManageDAO;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;

public class BaselineChangeXML {
    private static ILogger log = LoggerManager.getInstance().create(
            BaselineChangeXML.class.getName());

    private String getBaselineGraphStructrue(String phaseName) {
        String headerNmae = phaseName + "基线变化趋势图";
        StringBuffer xmlString = new StringBuffer();
        // The phase name is XML-escaped because it is placed inside an attribute value; the empty
        // Columns and Lines elements are filled in afterwards.
        xmlString.append("<?xml version='1.0' encoding='gb2312'?>").append("").append("<GridReport Associate='0' ").append(
                "DisMode='5' ").append("Click='0' ").append("Legend='1' ").append("AddUp='0' ").append("Header='").append(
                StringEscapeUtils.escapeXml(headerNmae)).append("' ").append("ShowLabel='0' ").append("AxisY='1'>").append("<Columns>").append(
                "</Columns>").append("<Lines>").append("</Lines>").append("</GridReport>");

        return xmlString.toString();
    }

    public String organizeBaselineGraph(DBManager dbm, AssessPhaseItem phaseItem,long projectID)
            throws Exception {
        XMLUtils xmlUtil = new XMLUtils();
        Document doc;
        Element root, columns, column, lines, line, series;
        String xmlData = "";
        try {
            doc = xmlUtil.createDocument(getBaselineGraphStructrue(phaseItem.getPhaseName()));
            root = xmlUtil.getRootElement(doc);

            // Columns
            columns = xmlUtil.getChild(root, "Columns");
            AssessManageDAO manager = new AssessManageDAO(dbm);
            List modules = manager.queryAssessverDistinct(dbm,projectID);
            String hearName = "版本";
            // The bound size() - 1 leaves out the last entry of the version list, and an empty
            // list gives -1, so no columns are added. For example, three versions produce two
            // columns.
            for (int j = 0; j < modules.size() - 1; j++) {
                AssessModule module = (AssessModule) modules.get(j);
                column = xmlUtil.createElement("Column");
                xmlUtil.setAttribute(column, "Name", hearName
                        + module.getAssessVer());
                xmlUtil.addContent(columns, column);
            }

            // lines
            lines = xmlUtil.getChild(root, "Lines");
            List levels = manager.queryAssessItemList(dbm,projectID);
            if (!levels.isEmpty() && levels.size() > 0) {
                for (int i = 0; i < levels.size(); i++) {
                    AssessItem levelItem = (AssessItem) levels.get(i);
                    line = xmlUtil.createElement("Line");
                    String lineName ="";
                    //0是难；1 是中；2是易
                    if(levelItem.getLevelId()==0)
                       lineName= "难";
                    if(levelItem.getLevelId()==1)
                       lineName= "中";
                    if(levelItem.getLevelId()==2)
                       lineName= "易";
                    xmlUtil.setAttribute(line, "Name", lineName);
                    // Series indexes start at 1 and advance once per version, so they line up with
                    // the column order built above.
                    int k = 1;
                    // This bound matches the column loop above, which keeps each line's series
                    // count equal to the column count.
                    for (int j = 0; j < modules.size() - 1; j++) {
                        AssessModule module = (AssessModule) modules.get(j);
                        
                        AssessPhaseItem phaseItem1 = manager.queryPhaseItemOne(dbm,
                                levelItem, phaseItem.getPhaseId(), module
                                        .getAssessVer(),  levelItem.getLevelId(),projectID);
                        String lineValue = "0";
                        // A version with no recorded phase item for this level is plotted as "0"
                        // rather than being skipped, so the indexes stay contiguous.
                        if (phaseItem1 != (null)) {
                            lineValue = (phaseItem1.getValue()) + "";
                        }
                        series = xmlUtil.createElement("Series");
                        xmlUtil.setAttribute(series, "Value", lineValue);
                        xmlUtil.setAttribute(series, "Index", String
                                .valueOf(k));
                        k++;

                        xmlUtil.addContent(line, series);
                    }
                    xmlUtil.addContent(lines, line);
                }
            }
            xmlData = xmlUtil.getString(doc, true);
        } catch (Exception ex) {
            log.error("organizeBaselineGraph() [message]:" + ex.getMessage());
            // The error is logged and then rethrown, so callers never receive partial XML.
            throw ex;
        }
        return xmlData;
    }
}
