/*
 * Renders a list of ProjectVO objects as XML for a tree-table view, with one tree column for the
 * name and one table column for the project code. getDeptStructrue supplies a fixed skeleton.
 * getXMLData parses that skeleton with JDOM, adds one node type and a fixed leading row, then
 * appends one RowData per project and serialises the document. Failures are logged and turned into
 * an empty string, not thrown.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ProjectListXML {

    //定义日志
    private static ILogger log = LoggerManager.getInstance().create(ProjectListXML.class.getName()) ;
    public ProjectListXML() {
    }
    /**
     * Returns a constant skeleton: the Title defines the tree column "projectname" and the table
     * column "projectcode", and NodeTypes and TableData are left empty for getXMLData to fill.
     * Changing a column id here means changing the matching colid values in getXMLData.
     */
    public String getDeptStructrue(){
        StringBuffer xmlStr = new StringBuffer();
        xmlStr.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        xmlStr.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        xmlStr.append("<Title>");
        xmlStr.append("<TreeCol>");
        xmlStr.append("<col id=\"projectname\" width=\"100\">名称</col>");
        xmlStr.append("</TreeCol>");
        xmlStr.append("<TableCol>");
        xmlStr.append("<col id=\"projectcode\" width=\"150\">编号</col>");
        xmlStr.append("</TableCol>");
        xmlStr.append("</Title>");
        xmlStr.append("<Menus>");
        xmlStr.append("</Menus>");
        xmlStr.append("<NodeTypes>");
        xmlStr.append("</NodeTypes>");
        xmlStr.append("<TableData>");
        xmlStr.append("</TableData>");
        xmlStr.append("</TreeTable>");
        return xmlStr.toString();
    }

    /**
     * Parses the skeleton rather than building elements from scratch, so the root attributes and
     * Title come only from getDeptStructrue. The input list must hold ProjectVO instances, and its
     * order is kept in the output.
     */
    public String getXMLData(List arg0) throws Exception {
        StringReader fReader =new StringReader(this.getDeptStructrue());
        SAXBuilder builder =new SAXBuilder();
        String str = "";
        Document doc = null;
        try{
            doc =builder.build(fReader);
            //获得根元素
            Element e=doc.getRootElement();

            //获得节点NodeTypes
            Element nodetypes=e.getChild("NodeTypes");
            //添加节点类型
             for (int i = 0; i < 1; i++) {
                  // The loop runs only for i = 0, so it adds one NodeType with id "0" and Level
                  // "0"; every row below sets nodetypeid "0" to refer to it.
                  Element newnodetype=new Element("NodeType");
                  newnodetype.setAttribute("id",String.valueOf(i));
                  Element newLevel=new Element("Level");
                  newLevel.setText(String.valueOf(i));
                  newnodetype.addContent(newLevel);

                  nodetypes.addContent(newnodetype);
            }


          //获得节点TableData
            Element tableData=e.getChild("TableData");
            //加入根节点
	        Element firstRowData=new Element("RowData");
	        // A fixed first row, with nodeid 0, image "09" and the same text in the name and the
	        // projectcode cell, is placed ahead of all projects.
	        Element firstName=new Element("name");
	        firstName.setText("公共文档");
	        Element firstfictitious=new Element("NodeData");
	        firstfictitious.setAttribute("nodeid",String.valueOf(0));
	        firstfictitious.setAttribute("image","09");
	        firstfictitious.setAttribute("nodetypeid","0");
	        Element firstcellData = new Element("CellData");
	        Element firstUserCell=new Element("Cell");
	        firstUserCell.setAttribute("colid","projectcode");
	        firstUserCell.setText("公共文档");
	        firstcellData.addContent(firstUserCell);
	        firstRowData.addContent(firstcellData);
	        firstRowData.addContent(firstName);
	        firstRowData.addContent(firstfictitious);
	        tableData.addContent(firstRowData);


            // An element that is not a ProjectVO throws ClassCastException, which the catch below
            // turns into an empty result.
            for (int i = 0;i<arg0.size();i++){
             ProjectVO gzVO = (ProjectVO) arg0.get(i);

             //创建节点 RowData
             Element RowData=new Element("RowData");
             //-------------------name----------
             Element name=new Element("name");
             name.setText(gzVO.projectname);
             //-----------------NodeData---------------
             Element fictitious=new Element("NodeData");
             fictitious.setAttribute("nodeid",String.valueOf(gzVO.projectid));
             // The icon follows the project type: type 0 gives "08", types 1 and 4 give "09", and
             // any other value, for example 2, gives "p4".
             if (gzVO.type==0){
               fictitious.setAttribute("image","08");
             } else if(gzVO.type==1 || gzVO.type==4){
               fictitious.setAttribute("image","09");
             }else{
               fictitious.setAttribute("image","p4");
             }
             fictitious.setAttribute("nodetypeid","0");

             //---------------属性----赋值---------------------
             Element cellData_0=new Element("CellData");
             Element userCell=new Element("Cell");
             userCell.setAttribute("colid","projectcode");
             userCell.setText(gzVO.projectcode);
             cellData_0.addContent(userCell);
             // Each row is built with its children in the order CellData, name, NodeData, the same
             // order used for the fixed first row.
             RowData.addContent(cellData_0);
             RowData.addContent(name);
             RowData.addContent(fictitious);
             tableData.addContent(RowData);
           }
           XMLOutputter outputter2 = new XMLOutputter();
           str = outputter2.outputString(doc);

        }
        catch(Exception e2){
            // Any parse, cast or build failure is logged at info level and yields "", so callers
            // must treat an empty string as failure.
            log.info("Erroe occur while WorkFlowXML:WorkFlowXML:"+e2.toString());
            return "";
        }
        return str;

    }



}
