/*
 * Builds the fixed header document for a risk-assessment tree table as one XML string. The string
 * holds root attributes for row height, width, colour, detail display, standard menu and select
 * mode, a title with one tree column and five table columns, six menu items, and empty NodeTypes,
 * TableData and Functions sections.
 */
package com.galnevia.process.wbs.pjRiskEvaluate.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

public class PjRiskEvaluateXML {
    private static ILogger log = LoggerManager.getInstance().create(PjRiskEvaluateXML.class.getName());

    /* 生成项目风险评估TreeTable的表头XML */
    private String getHeadXML() {
        StringBuffer strBuf = new StringBuffer();
        // The declaration names GB2312, so the string must be written out in that encoding for the
        // Chinese column labels to match what the header declares.
        strBuf.append("<?xml version="+'"'+"1.0"+'"'+" encoding="+'"'+"GB2312"+'"'+"?>");
        strBuf.append("<TreeTable xmlns:xsi="+'"'+"http://www.w3.org/2001/XMLSchema-instance"+'"');
        strBuf.append(" xsi:noNamespaceSchemaLocation="+'"'+"TreeTable.xsd"+'"');
        strBuf.append(" high="+'"'+"20"+'"');                              //节点行高
        strBuf.append(" width="+'"'+"125"+'"');
        strBuf.append(" color="+'"'+"black"+'"');                          //节点默认字体名称颜色
        strBuf.append(" detailable="+'"'+"true"+'"');                      //是否显示extra detail
        strBuf.append(" standardmenu="+'"'+"true"+'"');                    //是否显示标准的menu项
        strBuf.append(" selectmode="+'"'+"3"+'"');                         //选择模式
        strBuf.append(">");
        strBuf.append("<Title>");
        strBuf.append("<TreeCol>");
        // Column widths are percentages: 15 for the tree column plus 20, 10, 20, 5 and 30 for the
        // table columns, which add up to 100.
        strBuf.append("<col "+"id="+'"'+"ID"+'"'+" width="+'"'+"15%"+'"'+">"+"编号"+"</col>");
        strBuf.append("</TreeCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col "+"id="+'"'+"name"+'"'+" width="+'"'+"20%"+'"'+">"+"名称"+"</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col "+"id="+'"'+"span"+'"'+" width="+'"'+"10%"+'"'+">"+"分值区间"+"</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col "+"id="+'"'+"listvalueName"+'"'+" width="+'"'+"20%"+'"'+">"+"选择值"+"</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col "+"id="+'"'+"score"+'"'+" width="+'"'+"5%"+'"'+">"+"得分"+"</col>");
        strBuf.append("</TableCol>");
        strBuf.append("<TableCol>");
        strBuf.append("<col "+"id="+'"'+"description"+'"'+" width="+'"'+"30%"+'"'+">"+"备注"+"</col>");
        strBuf.append("</TableCol>");
        strBuf.append("</Title>");
        // Only MenuItem0 and MenuItem5 carry label text; items 1 to 4 are emitted with empty
        // labels.
        strBuf.append("<Menus>");
        strBuf.append("<MenuItem id=\"MenuItem0\">输入信息</MenuItem>");
        strBuf.append("<MenuItem id=\"MenuItem1\"></MenuItem>");
        strBuf.append("<MenuItem id=\"MenuItem2\"></MenuItem>");
        strBuf.append("<MenuItem id=\"MenuItem3\"></MenuItem>");
        strBuf.append("<MenuItem id=\"MenuItem4\"></MenuItem>");
        strBuf.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
        strBuf.append("</Menus>");
        strBuf.append("<NodeTypes>");
        strBuf.append("</NodeTypes>");
        // TableData is left empty, so the result carries structure and headings only, with no data
        // rows.
        strBuf.append("<TableData>");
        strBuf.append("</TableData>");
        strBuf.append("<Functions>");
        strBuf.append("</Functions>");
        strBuf.append("</TreeTable>");
        return strBuf.toString();
    }
}
