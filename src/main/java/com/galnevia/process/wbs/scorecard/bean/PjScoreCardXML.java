/*
 * Builds, checks and parses the XML behind a project scorecard tree table. getCardXML fills the
 * fixed skeleton from getCardStructrue with one NodeType per level record, one RowData per
 * scorecard item and one Function per item, then returns the document as a string. After the table
 * is edited, checkXML tests each row's score and parseCardXML turns each row into an update
 * statement for pj_scorecard, using the date, person and project taken from a VO. Both readers
 * depend on the cell order getCardXML writes, because they scan only the first countOfCell cells
 * of each row.
 */
package com.galnevia.process.wbs.scorecard.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.wbs.scorecard.dao.PjScoreCardDAO;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;
import com.galnevia.web.utils.Functions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 项目评价指标表XML的生成、校验与解析类。
 */
public class PjScoreCardXML {
     /**
      * Number of cells per row that checkXML and parseCardXML scan. getCardXML writes six cells
      * per row in the order workpercent, totalscore, useworkpercent, score, remark, sumCell, so
      * five reaches remark and leaves out sumCell. A value larger than a row's cell count makes
      * the list lookup throw.
      */
     private	int countOfCell = 5;
	private static ILogger log = LoggerManager.getInstance().create(PjScoreCardXML.class.getName());
	/**
	 * Returns the empty table skeleton: column titles, six menu items, and empty NodeTypes,
	 * TableData and Functions containers that getCardXML fills. The col ids here are the colid
	 * values the cells carry and the names the Function formulas refer to; useworkpercent and
	 * sumCell have zero width.
	 */
	private String getCardStructrue(){
		StringBuffer tmp = new StringBuffer();
		tmp.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		tmp.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">") ;
		tmp.append("<Title>");
		tmp.append("<TreeCol>");    
		tmp.append("<col id=\"processname\" width=\"30%\">评价指标</col>");
		tmp.append("</TreeCol>");   
		tmp.append("<TableCol>");
		tmp.append("<col id=\"workpercent\" width=\"10%\">权重(%)</col>");   
		tmp.append("</TableCol>");
		tmp.append("<TableCol>");
		tmp.append("<col id=\"useworkpercent\" width=\"0\">说明</col>");   
		tmp.append("</TableCol>");
		tmp.append("<TableCol>");
		tmp.append("<col id=\"totalscore\" width=\"10%\">满分</col>");   
		tmp.append("</TableCol>");
		tmp.append("<ComboCol>");
		tmp.append("<col id=\"score\" width=\"10%\">得分</col>");   
		tmp.append("</ComboCol>");  
		tmp.append("<TableCol>");
		tmp.append("<col id=\"remark\" width=\"40%\">说明</col>");   
		tmp.append("</TableCol>");  
		tmp.append("<TableCol>");
		tmp.append("<col id=\"sumCell\" width=\"0\">行统计</col>");   
		tmp.append("</TableCol>");
		tmp.append("</Title>");  
		tmp.append("<Menus>");
		tmp.append("<MenuItem id=\"MenuItem0\"></MenuItem>");
		tmp.append("<MenuItem id=\"MenuItem1\"></MenuItem>");
		tmp.append("<MenuItem id=\"MenuItem2\"></MenuItem>");
		tmp.append("<MenuItem id=\"MenuItem3\"></MenuItem>");
		tmp.append("<MenuItem id=\"MenuItem4\"></MenuItem>");
		tmp.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");			
		tmp.append("</Menus>");    
		tmp.append("<NodeTypes>");      
		tmp.append("</NodeTypes>");    
		tmp.append("<TableData>");      
		tmp.append("</TableData>");    
		tmp.append("<Functions>");      
		tmp.append("</Functions>");    
		tmp.append("</TreeTable>");	
		return tmp.toString();
	}
	/**
	 * score must hold LeverVO objects and pjcardlist PjScoreCardVO objects; dbm is used only by
	 * the DAO to build collect formulas. Exceptions from the DAO or the XML handling reach the
	 * caller.
	 */
	public String getCardXML(List score,List pjcardlist,DBManager dbm) throws Exception{
		XMLUtils xmlTools = new XMLUtils();
		PjScoreCardDAO pjscorecardDAO=new PjScoreCardDAO();
		// Sequence counter for the formulas; it starts at 1 and goes up once per item.
		int funcNullId = 1;
		List functionList = new ArrayList();
		// Walks the items from last to first, so the last item gets sequence 1. With three items,
		// index 2 gets 1, index 1 gets 2 and index 0 gets 3.
		for(int i=pjcardlist.size()-1;i>=0;i--)
		{			
			Functions function = new Functions();
			PjScoreCardVO item = (PjScoreCardVO)pjcardlist.get(i);
			if(item.getIsLever())
			{
				// Row total for an item with getIsLever true: weight fraction times score, written
				// into that row's sumCell. For item id 12 the formula is
				// |12,useworkpercent|*|12,score| at position 12,sumCell.
				function.function="|"+item.getScoreitemId()+",useworkpercent"+"|*"+"|"+item.getScoreitemId()+",score|";
				function.position=item.getScoreitemId()+",sumCell";
				function.sequence=funcNullId+"";
				funcNullId++;
			}else
			{
				// Other items get a formula from the DAO that is placed in their own score cell,
				// which is why that cell is made read-only further down.
				function.function=pjscorecardDAO.getCollectStr(dbm,item);
				function.position=item.getScoreitemId()+",score";
				function.sequence=funcNullId+"";
				funcNullId++;
			}
			functionList.add(function);
		}		
		try {
			Document doc = xmlTools.createDocument(getCardStructrue());
			Element root= xmlTools.getRootElement(doc);
			Element functionsNode= xmlTools.getChild(root, "Functions");
			Element nodeTypesNode= xmlTools.getChild(root, "NodeTypes");
			// One NodeType per LeverVO, keyed by its id and carrying its level as text.
			for(int i=0;i<score.size();i++){
				LeverVO item=(LeverVO)score.get(i);
				Element tmp = xmlTools.createElement("NodeType");
				xmlTools.setAttribute(tmp, "id", String.valueOf(item.getId()));
				Element child = xmlTools.createElement("Level");
				xmlTools.setText(child, String.valueOf(item.getLever()));
				xmlTools.addContent(tmp,child);
				xmlTools.addContent(nodeTypesNode,tmp);
			}
			Element tableDataNode= xmlTools.getChild(root, "TableData");
			for(int i=0;i<pjcardlist.size();i++){
				PjScoreCardVO item=(PjScoreCardVO)pjcardlist.get(i);
				Element newnode = xmlTools.createElement("RowData");
				Element itemName = xmlTools.createElement("name");
				xmlTools.setText(itemName, item.getItemName());
				xmlTools.addContent(newnode,itemName);
				Element nodeData = xmlTools.createElement("NodeData");
				xmlTools.setAttribute(nodeData, "nodeid",String.valueOf(item.getScoreitemId()));
				// nodeid is what parseCardXML later reads back as scoreitemid; nodetypeid is the
				// item's parent id.
				xmlTools.setAttribute(nodeData, "nodetypeid",String.valueOf(item.getParentscoreitemid()));
				// 设置节点图标
				if(i==0) xmlTools.setAttribute(nodeData, "image","39");
				else xmlTools.setAttribute(nodeData, "image","02");
				xmlTools.addContent(newnode,nodeData);
				Element cellData = xmlTools.createElement("CellData");
				Element cell = xmlTools.createElement("cell");
				xmlTools.setText(cell, String.valueOf(item.getWorkpercent()));
				xmlTools.setAttribute(cell, "colid","workpercent");
				xmlTools.setAttribute(cell, "Format","0.00");
				xmlTools.addContent(cellData,cell);
				
				cell = xmlTools.createElement("cell");
				xmlTools.setText(cell, String.valueOf(item.getTotalscore()));
				xmlTools.setAttribute(cell, "colid","totalscore");
				xmlTools.setAttribute(cell, "Format","0.00");				
				xmlTools.addContent(cellData,cell);				
				cell = xmlTools.createElement("cell");
				// Weight as a fraction for the row-total formula: a workpercent of 25 gives 0.25
				// here.
				xmlTools.setText(cell, String.valueOf(item.getWorkpercent()/100.0F));
				xmlTools.setAttribute(cell, "colid","useworkpercent");
				xmlTools.setAttribute(cell, "type","Decimal");
				xmlTools.setAttribute(cell, "Format","0.00");				
				xmlTools.addContent(cellData,cell);				
				cell = xmlTools.createElement("cell");
				xmlTools.setText(cell,String.valueOf(item.getScore()));
				xmlTools.setAttribute(cell, "colid","score");
              // Only items with getIsLever true take a typed score, shown as editable on a yellow
              // background. The other items are read-only blue because their score comes from the
              // DAO formula.
              if (item.getIsLever())
              {
					xmlTools.setAttribute(cell, "editable","true");
					xmlTools.setAttribute(cell, "bgcolor","LightGoldenrodYellow");
              }
				else
				{
					xmlTools.setAttribute(cell, "editable","false");
					xmlTools.setAttribute(cell, "bgcolor","lightSteelBlue");
				}
	         
				xmlTools.setAttribute(cell, "Format","0.00");				
				xmlTools.setAttribute(cell, "type","Decimal");				
				xmlTools.addContent(cellData,cell);
				cell = xmlTools.createElement("cell");
				xmlTools.setText(cell,item.getRemark());
				xmlTools.setAttribute(cell, "colid","remark");
				xmlTools.setAttribute(cell, "editable","true");
				xmlTools.setAttribute(cell, "bgcolor","LightGoldenrodYellow");
				xmlTools.addContent(cellData,cell);	
				// sumCell gets no text; its value comes only from the row-total formula at that
				// position.
				cell = xmlTools.createElement("cell");
				xmlTools.setAttribute(cell, "colid","sumCell");	
				xmlTools.setAttribute(cell, "type","Decimal");				
				xmlTools.addContent(cellData,cell);
				xmlTools.addContent(newnode,cellData);
				xmlTools.addContent(tableDataNode,newnode);
				}
		
			// Functions are appended in functionList order, which is reverse item order with
			// rising Sequence.
			for(int i=0;i<functionList.size();i++){
				Functions tmpfunction=(Functions)functionList.get(i);
				Element newnode = xmlTools.createElement("Function");
				xmlTools.setAttribute(newnode, "Sequence",tmpfunction.sequence);
				xmlTools.setAttribute(newnode, "Function",tmpfunction.function);
				xmlTools.setAttribute(newnode, "Position",tmpfunction.position);
				xmlTools.addContent(functionsNode,newnode);
			}
			
			return xmlTools.getString(doc,true);
		}catch(Exception e){
			throw e;
		}
	}
	/**
	 * Returns "ok" when every row's score parses as a float. It returns the message asking for a
	 * number at the first row whose score does not parse, empty text included. Any other exception
	 * gives an empty string, for example malformed XML, a missing TableData or CellData, or a
	 * totalscore that is not a number.
	 */
	public String checkXML(String xmlString)
	{
		XMLUtils xmlTools = new XMLUtils();
		try {
			Document doc = xmlTools.createDocument(xmlString+"\n");
			Element root= xmlTools.getRootElement(doc);
			Element tableData =xmlTools.getChild(root,"TableData");
			// Every content node of TableData is cast to Element, so no whitespace or other
			// non-element nodes may sit between rows. Otherwise the cast fails, and checkXML
			// returns an empty string while parseCardXML throws.
			List tableDatas = tableData.getContent();
			for(int i=0;i<tableDatas.size();i++){
				Element rowData =(Element)tableDatas.get(i);
				List cellDatas = xmlTools.getChild(rowData, "CellData").getContent();
                String totalScore="";
                String score="";
                String xmlremark="";
		     	// Picks totalscore, score and remark out of the first countOfCell cells by colid,
		     	// ignoring case. A cell without a colid attribute causes a NullPointerException,
		     	// which ends in the outer catch.
		     	for(int cellnum=0;cellnum<countOfCell;cellnum++){
					Element cellData = (Element)cellDatas.get(cellnum);
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("totalscore")){
						totalScore=cellData.getText();
					}
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("score")){
						score=cellData.getText();
					}
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("remark")){
						xmlremark=cellData.getText();
					}
				}
                float temp=0;
                try{
                  temp=Float.parseFloat(score);
                }catch (NumberFormatException e){
                	return "您的打分输入有误，请输入数字！";
                }
                if(temp>Float.parseFloat(totalScore)){
                }
           }
		}catch(Exception e){
			return "";
		}
		return "ok";
	}
	/**
	 * Builds one update statement for pj_scorecard per row, in row order, for the caller to run;
	 * it executes nothing itself. The VO supplies the modify date, modifying person and project id
	 * that every statement shares. Any failure is logged at info level and rethrown, so the caller
	 * never receives a partial list.
	 */
	public List parseCardXML(String xmlString,PjScoreCardVO vo) throws Exception{
        String modifyDate=vo.getModifyDate();
        int modifyperson=vo.getModifyPerson();
		XMLUtils xmlTools = new XMLUtils();
        List oragins=new ArrayList();
		try {
			Document doc = xmlTools.createDocument(xmlString+"\n");
			Element root= xmlTools.getRootElement(doc);
			Element tableData = xmlTools.getChild(root,"TableData");
			List tableDatas = tableData.getContent();
			for(int i=0;i<tableDatas.size();i++){
				Element rowData =(Element)tableDatas.get(i);
				List cellDatas = xmlTools.getChild(rowData, "CellData").getContent();
                // nodeid is the scoreitemid that getCardXML wrote into NodeData.
                String nodeid=rowData.getChild("NodeData").getAttribute("nodeid").getValue();
                String totalScore="";
                String score="";
                String xmlremark="";
		     	for(int cellnum=0;cellnum<countOfCell;cellnum++){
					Element cellData = (Element)cellDatas.get(cellnum);
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("totalscore")){
						totalScore=cellData.getText();
					}
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("score")){
						score=cellData.getText();
					}
		    		if(cellData.getAttribute("colid").getValue().equalsIgnoreCase("remark")){
						xmlremark=cellData.getText();
					}
				}
                // 备注拼入SQL字符串常量，单引号需转义
                if(xmlremark!=null){
                	xmlremark=xmlremark.replace("'", "''");
                }
                // Normalises the score through BigDecimal so that only a numeric value goes into
                // the statement. " 7.50" becomes 7.50 and "1E+1" becomes 10, while empty or
                // non-numeric text throws NumberFormatException.
                String scoreValue=new BigDecimal(score.trim()).toPlainString();
                // nodeid must be an integer after trimming; otherwise NumberFormatException is
                // thrown.
                int nodeidValue=Integer.parseInt(nodeid.trim());
    			StringBuffer sb = new StringBuffer();
                // The remark is quoted, and score and ids go in unquoted as numbers. The converted
                // modify date is also appended without quotes, so the text DateUtil.convertDate
                // returns has to be valid in the statement as it stands. For score 8, remark it's
                // and item 12, the result is update pj_scorecard set
                // score=8,remark='it''s',modifydate=...,modifyperson=... where scoreitemid=12 and
                // projectid=...
                sb.append("update pj_scorecard set score=").append(scoreValue).append(",")
                  .append("remark=").append("'").append(xmlremark).append("',")
                  .append("modifydate=").append("").append(DateUtil.convertDate(modifyDate)).append(",")
                  .append("modifyperson=").append(modifyperson).append(" where")
                  .append(" scoreitemid=").append(nodeidValue).append(" and")
                  .append(" projectid=").append(vo.getProjectId());
                oragins.add(sb.toString());
           }
		}catch(Exception e){
			log.info(e.toString());
			throw e;
		}
		return oragins;
	}
}
