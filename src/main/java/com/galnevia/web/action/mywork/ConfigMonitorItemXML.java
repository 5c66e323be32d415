/*
 * Converts a main page's monitor items to and from an XML tree-grid document. getData fills a
 * template from XMLData: it adds two node types, then one level-0 row per distinct monitor type,
 * each followed by level-1 rows for that type's items, with a description cell and an editable
 * Boolean "display" cell. setData reads a document of the same shape. It skips the type rows and
 * adds a WKMonitoritemVO holding the id and showable value to the given VO for each item row. Both
 * methods log any failure and rethrow it as a plain Exception that carries only the original
 * message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.mywork.vo.WKMainPageVO;
import com.galnevia.process.mywork.vo.WKMonitoritemVO;
import com.galnevia.web.utils.XMLData;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ConfigMonitorItemXML {
	 /**
	  * Static logger shared by both methods to record failures before they are rethrown.
	  */
	 private static ILogger log = LoggerManager.getInstance().create(ConfigMonitorItemXML.class.getName());
	 
	 public ConfigMonitorItemXML(){}
	 
	 public  String  getData(WKMainPageVO wkmainpagevo) throws Exception  {
			Document doc = null;
			XMLUtils xmlUtil = new XMLUtils(); 
			XMLData xmlData =  new XMLData(); 
			try{

				//************************************* Define 部分 ******************************************************************
				//************************************************************************************************************

				doc = xmlUtil.createDocument(xmlData.getConfigMonitorItem());
				Element root = xmlUtil.getRootElement(doc);
				Element defineNode = xmlUtil.getChild(root,"NodeTypes");
				
				// Level 节点
				for ( int i=0; i<2; i++ ){
					Element child = xmlUtil.createElement("NodeType");
					xmlUtil.setAttribute(child,"id", String.valueOf(i));
                  
					Element leveltype = xmlUtil.createElement("Level");
                    xmlUtil.setText(leveltype, String.valueOf(i));
                    
                    xmlUtil.addContent(child, leveltype);
                   
                    xmlUtil.addContent(defineNode, child);
				}
				
				// *************************************** Data 部分 ******************************************************************
				//***********************************************************************************************************************           	
				List monitorTypes = new ArrayList();
				//得到树节点所有的监控类型
				for ( int i=0; i<wkmainpagevo.getMonitorNum(); i++){
					WKMonitoritemVO wkMonitoritemVO = wkmainpagevo.getMonitorItem(i);
					 if ( !monitorTypes.contains(wkMonitoritemVO.monitortype) ){
						 monitorTypes.add(wkMonitoritemVO.monitortype);
					 }
				}
				
				Element datanode = xmlUtil.getChild(root,"TableData");
				//构建级别1(监控类型)和级别2(监控项)节点
				for ( int i=0;i<monitorTypes.size();i++ ){

					Element dataRow = xmlUtil.createElement("RowData");
					Element name = xmlUtil.createElement("name");
					xmlUtil.setText(name, monitorTypes.get(i).toString());
					xmlUtil.addContent(dataRow, name);


					Element nodeDatas =xmlUtil.createElement("NodeData");
					// Type rows get the ids "type0", "type1" and so on. setData relies on the
					// "type" substring to tell these rows apart from numeric item ids.
					xmlUtil.setAttribute(nodeDatas,"nodeid",String.valueOf("type"+i));
					xmlUtil.setAttribute(nodeDatas,"nodetypeid",String.valueOf("0"));
					xmlUtil.addContent(dataRow,nodeDatas);
					

					Element cellDatas =xmlUtil.createElement("CellData");
					Element cell0 =xmlUtil.createElement("Cell");
					// Type rows carry empty description and display cells, so every row has both
					// columns.
					xmlUtil.setText(cell0, "");
					xmlUtil.setAttribute(cell0,"colid","description");
					xmlUtil.addContent(cellDatas,cell0);
					
					Element cell1 =xmlUtil.createElement("Cell");
					xmlUtil.setText(cell1, "");
					xmlUtil.setAttribute(cell1,"colid","display");
					xmlUtil.addContent(cellDatas,cell1);
					
					xmlUtil.addContent(dataRow,cellDatas);
					xmlUtil.addContent(datanode, dataRow);
					for ( int j=0;j<wkmainpagevo.getMonitorNum();j++ ){
						WKMonitoritemVO  wkMonitoritemVO = wkmainpagevo.getMonitorItem(j);
						// An item joins a type row when its monitortype equals that type's
						// toString text.
						if (monitorTypes.get(i).toString().equals(wkMonitoritemVO.monitortype)) {
							Element dataRowChild = xmlUtil.createElement("RowData");
							Element namechild = xmlUtil.createElement("name");							
							xmlUtil.setText(namechild, wkMonitoritemVO.monitoritemname);
							xmlUtil.addContent(dataRowChild,namechild);

							Element nodeDatasChild =xmlUtil.createElement("NodeData");
							xmlUtil.setAttribute(nodeDatasChild,"nodeid",String.valueOf(wkMonitoritemVO.monitoritemid));
							xmlUtil.setAttribute(nodeDatasChild,"nodetypeid",String.valueOf("1"));
							xmlUtil.addContent(dataRowChild,nodeDatasChild);
							
							
							Element cellDatasChild =xmlUtil.createElement("CellData");
							Element cellDescrition =xmlUtil.createElement("Cell");
							xmlUtil.setText(cellDescrition, wkMonitoritemVO.description);
							xmlUtil.setAttribute(cellDescrition,"colid","description");
							xmlUtil.addContent(cellDatasChild,cellDescrition);
							
							Element cellDisplay =xmlUtil.createElement("Cell");
							// showable is written as "1" or "0", and setData reads "1" back as
							// true.
							if ( wkMonitoritemVO.showable ){
								xmlUtil.setText(cellDisplay, "1");
							}else{
								xmlUtil.setText(cellDisplay, "0");
							}
							xmlUtil.setAttribute(cellDisplay,"colid","display");
							xmlUtil.setAttribute(cellDisplay,"type","Boolean");
							xmlUtil.setAttribute(cellDisplay,"editable","true");
							xmlUtil.addContent(cellDatasChild,cellDisplay);
							xmlUtil.addContent(dataRowChild,cellDatasChild);
							xmlUtil.addContent(datanode, dataRowChild);
							
						}						
					}							
				}				
				return xmlUtil.getString(doc,true);
								
								
			}catch(Exception e){
				// Only the message is carried into the new Exception, so the original exception
				// type is lost to callers.
				log.error("setData() [message]:"+e.getMessage()+" [String]:"+e.toString());
				throw new Exception(e.getMessage());
			}
		}
	    public  void  setData(String configFlag,WKMainPageVO wkmainpagevo) throws Exception  {
			Document doc = null;
			XMLUtils xmlUtil = new XMLUtils(); 
			Object obj = null ;
			try{
				// configFlag holds the XML text itself, which createDocument parses.
				doc = xmlUtil.createDocument(configFlag);
				// ***************************** Root *********************************************************

				Element root = xmlUtil.getRootElement(doc);

				Element datanode = xmlUtil.getChild(root,"TableData");
				// Each child of TableData is handled as a RowData element with a NodeData and an
				// optional CellData.
				for ( int i=0; i<datanode.getContent().size(); i++){	
					Element datachild = (Element)datanode.getContent().get(i);
					Element show = null;
					Element cellData = datachild.getChild("CellData");
					// The loop finds the Cell whose colid is "display". If there are several, the
					// last one wins, and a row without CellData leaves show null.
					for (int k = 0; cellData != null && k < cellData.getChildren("Cell").size(); k++) {
						Element cell = (Element)cellData.getChildren("Cell").get(k);
						if ("display".equals(cell.getAttributeValue("colid"))) {
							show = cell;
						}
					}
					Element timesheetdetail = datachild.getChild("NodeData");
					String idvalue = timesheetdetail.getAttribute("nodeid").getValue();
					// monitor type rows carry "type" ids and are skipped
					if (idvalue.indexOf("type") != -1){    	  			
						continue;
					}
					WKMonitoritemVO wkMonitoritemVO = new WKMonitoritemVO();
					wkMonitoritemVO.monitoritemid = Integer.parseInt(idvalue);
					// Either "1" or a case-insensitive "true" counts as shown. This accepts both
					// getData's "1" and a "true" value, so "TRUE" gives true while "0" gives
					// false.
					wkMonitoritemVO.showable = "1".equals(show.getText()) || Boolean.valueOf(show.getText()).booleanValue();
					wkmainpagevo.addMonitorItem(wkMonitoritemVO);					
				}

			}catch(Exception e){
				log.error("getData() [message]:"+e.getMessage()+" [String]:"+e.toString());
				throw new Exception(e.getMessage());
			}
		}

}
