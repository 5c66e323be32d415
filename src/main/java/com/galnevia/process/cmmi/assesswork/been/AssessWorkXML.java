/*
 * Builds, and later reads back, the XML for a client-side tree table of work-product size
 * estimates. getAssessWorkData starts from the empty skeleton that getAssessWorkInfo returns. It
 * fills in column definitions, node types, one RowData per task, context menus and calculation
 * functions, then returns the serialized document. setAccountInfo parses the table posted back in
 * a request body into AssessworkVO objects, reading ComboData and CellData children by position,
 * so the generator's cell order and the reader's indices must stay in step. Private helpers
 * flatten option lists into "values,names" strings, and getChildID decides whether a row is a
 * parent whose cells are locked.
 */
package com.galnevia.process.cmmi.assesswork.been;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.cmmi.assesswork.vo.AssessWork;
import com.galnevia.process.cmmi.assesswork.vo.AssessWorkLevelVO;
import com.galnevia.process.cmmi.assesswork.vo.AssessworkVO;
import com.galnevia.process.cmmi.assesswork.vo.ProductivityVO;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.utils.Functions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AssessWorkXML {
	
	/**
	 * Created once, when the class loads, by the static block below and shared by every instance;
	 * both public methods log failures here before rethrowing. The logger is registered under the
	 * FinanceXML class name.
	 */
	private static ILogger log = null;
	
  static {
    //初始化日志
	  log = LoggerManager.getInstance().create(FinanceXML.class.getName());
  }

  /**
   * 
   * getAssessWorkData
   * <p>
   * DOM模式生成树表格 列树表格 XML
   * 
   * @param list   :工作产品对应的节点
   * @param TaskList  :任务
   * @param taskInfo     : 工作产品信息
   * @param allList  :未使用
   * @param menuType  :右键菜单类型
   * @param YorN  :为1时显示生产率和估计工作量列
   * @param mloduleunitList  :规模单位列表
   * @return String : 列树表格XML
   */
  public String getAssessWorkData(List list , List TaskList , AssessWork taskInfo, List allList, int menuType, int YorN, List mloduleunitList) throws Exception{
	  
	    XMLUtils xmlUtil = new XMLUtils();
		Document doc = null;
		Element root = null;
		Element Title = null;
		Element treecol = null;
		Element col = null;
		Element rootcell = null;
		Element level = null;
		Element row = null;
		Element sddCows = null;  
		String tmpType = "";
        String tmpPriority = "";
		try {
			// The skeleton must be parsed first: the later lookups of Title, ComboCol, TableCol,
			// NodeTypes, TableData and Functions find the empty elements it declares.
			doc = xmlUtil.createDocument(getAssessWorkInfo());
			root = xmlUtil.getRootElement(doc);
			Title = xmlUtil.getChild(root, "Title");
			treecol = xmlUtil.getChild(Title, "ComboCol");
			
			//===============产品生产阶段列 开始===============================
			//有数据的情况下
			////有数据的时候参数中要加""或者" "
			col = xmlUtil.createElement("col");
			// With no phases the combo gets a single blank option whose value is 0. Otherwise a
			// blank option with value 0 is put in front of the real ones, so a cell holding "0"
			// shows blank. Example: phases with IDs 3 and 4 and levels Design and Code give list "
			// |Design|Code" and value "0|3|4".
			if(taskInfo.getPhases().size()<1){
				xmlUtil.setText(col, "产品生产阶段");
				xmlUtil.setAttribute(col, "id", "assessphase");
				xmlUtil.setAttribute(col, "width", "100");
				xmlUtil.setAttribute(col, "list", " " );
				xmlUtil.setAttribute(col, "value","0");  
				xmlUtil.addContent(treecol, col);
			}else{
				// The helper returns "ids,levels", so index 0 holds the pipe-joined IDs and index
				// 1 the pipe-joined level names; only the text up to the next comma lands in each
				// half.
				String tmpphase = getPhaseInfoToString(taskInfo.getPhases());
				String []phase = tmpphase.split(",");//拆分String
				String loValue3 = phase[0];
				String aAllList3 = phase[1];
				xmlUtil.setText(col, "产品生产阶段");
				xmlUtil.setAttribute(col, "id", "assessphase");
				xmlUtil.setAttribute(col, "width", "100");
				xmlUtil.setAttribute(col, "list", " |" + aAllList3);
				xmlUtil.setAttribute(col, "value","0|" +loValue3); 
				xmlUtil.addContent(treecol, col);
			}
			//===============产品生产阶段列 结束===============================
			
			//工作产品类型Map
			tmpType = getParaInfoString(taskInfo.getType());
			
			//===============工作产品类型列 开始===============================
			String []tmpTypeArray = tmpType.split(",");//拆分String
			col = xmlUtil.createElement("col");  
			//有数据的时候参数中要加""或者" "
			String loValue = tmpTypeArray[0];
			// Unlike the phase column, no blank option is added here. If getType() is empty the
			// helper returns "", split yields one element, and this index throws
			// ArrayIndexOutOfBoundsException, which the catch below rethrows as a plain Exception.
			String aAllList = tmpTypeArray[1];
			xmlUtil.setText(col, "完成级别");
			xmlUtil.setAttribute(col, "id", "scopetype");
			xmlUtil.setAttribute(col, "width", "90");
			xmlUtil.setAttribute(col, "list", aAllList);
			xmlUtil.setAttribute(col, "value", loValue);
			xmlUtil.addContent(treecol, col);
			//===============工作产品类型列 结束===============================
			
			//工作产品优先级Map
			tmpPriority = getParaInfoString(taskInfo.getPriority());
			
			//===============工作产品优先级列 开始===============================
			String []tmpPriorityArray = tmpPriority.split(",");//拆分String
			col = xmlUtil.createElement("col");  
			//有数据的时候参数中要加""或者" "
			String PriorityValue = tmpPriorityArray[0];
			// Same layout as the completion-level column: values are ParaInfo.value and labels are
			// ParaInfo.name, and an empty priority list fails at this index in the same way.
			String aPriorityAllList = tmpPriorityArray[1];
			xmlUtil.setText(col, "优先级");
			xmlUtil.setAttribute(col, "id", "scopepriority");
			xmlUtil.setAttribute(col, "width", "45");
			xmlUtil.setAttribute(col, "list", aPriorityAllList);
			xmlUtil.setAttribute(col, "value", PriorityValue);
			xmlUtil.addContent(treecol, col);
			//===============工作产品优先级列 结束===============================
			
			//===============产品种类列 开始===============================
			col = xmlUtil.createElement("col");
			//有数据的情况下
			////有数据的时候参数中要加""或者" "
			if(taskInfo.getAssessworktype().size()<1){
				xmlUtil.setText(col, "对应产品类别");
				xmlUtil.setAttribute(col, "id", "assessworktype");
				xmlUtil.setAttribute(col, "width", "100");
				xmlUtil.setAttribute(col, "list", " " );
				xmlUtil.setAttribute(col, "value","0");  
				xmlUtil.addContent(treecol, col);
			}else{
						
				// Options are the ProductivityVO entries, with assessworkid as the value and
				// assessworkname as the label. The same list later supplies the unit and
				// productivity for each row.
				String assessworktype = getAssessworktypeToString(taskInfo.getAssessworktype());
			    String []rootcel = assessworktype.split(",");//拆分String
				String loValue4 = rootcel[0];
				String aAllList4 = rootcel[1];
					
				xmlUtil.setText(col, "对应产品类别");
				xmlUtil.setAttribute(col, "id", "assessworktype");
				xmlUtil.setAttribute(col, "width", "100");
				xmlUtil.setAttribute(col, "list", " |"+aAllList4 );
				xmlUtil.setAttribute(col, "value","0|" +loValue4); 
				xmlUtil.addContent(treecol, col);
			}
			//===============产品种类列 结束===============================
			
			// 规模单位为下拉列时放在ComboCol中
			Element combocol = treecol;
			// combocol keeps the ComboCol element for the unit combo, while treecol now points at
			// TableCol, so the plain text and number columns below land there.
			treecol  = xmlUtil.getChild(xmlUtil.getChild(root, "Title"),"TableCol");
			
			//===============产品规模名称列 开始===============================
			if( YorN == 1 ){
				col = xmlUtil.createElement("col");
				xmlUtil.setText(col, "规模单位");
				xmlUtil.setAttribute(col, "id", "assessunit");
				xmlUtil.setAttribute(col, "width", "60");
				xmlUtil.addContent(treecol, col);
			}else{
				col = xmlUtil.createElement("col");
				//有数据的时候参数中要加""或者" "
				String aAllList1 = "";
				String loValue1 = "";
				if( mloduleunitList.size() < 1 ){
					xmlUtil.setText(col, "规模单位");
					xmlUtil.setAttribute(col, "id", "assessunit");
					xmlUtil.setAttribute(col, "width", "100");
					xmlUtil.setAttribute(col, "list", " " );
					xmlUtil.setAttribute(col, "value","0");  
					xmlUtil.addContent(combocol, col);
				}else{
					// Values are 1-based positions in the list, not IDs. Example: units KLOC and
					// FP give list "KLOC|FP" and value "1|2", shown as " |KLOC|FP" and "0|1|2".
					// The row code repeats the same k+1 search to pick the selected unit.
					for ( int k= 0 ; k < mloduleunitList.size(); k++){
						if (aAllList1.equals("")) {
							aAllList1 = mloduleunitList.get(k).toString();
							loValue1 = String.valueOf(k + 1);
						} else {
							aAllList1 = aAllList1 + "|"
									+ mloduleunitList.get(k).toString();
							loValue1 = loValue1 + "|" + String.valueOf(k + 1);
						}
					}
					
					xmlUtil.setText(col, "规模单位");
					xmlUtil.setAttribute(col, "id", "assessunit");
					xmlUtil.setAttribute(col, "width", "100");
					xmlUtil.setAttribute(col, "list", " |"+aAllList1 );
					xmlUtil.setAttribute(col, "value","0|" +loValue1); 
					xmlUtil.addContent(combocol, col);
					
				}
			}
			//===============产品规模名称列 结束===============================
			
			col = xmlUtil.createElement("col");
			xmlUtil.setText(col, "复杂度");
			xmlUtil.setAttribute(col, "id", "scopecomplex");
			xmlUtil.setAttribute(col, "width", "45");
			xmlUtil.setAttribute(col, "type", "Decimal");
			xmlUtil.addContent(treecol, col);
			
			col = xmlUtil.createElement("col");
			xmlUtil.setText(col, "估计规模");
			xmlUtil.setAttribute(col, "id", "assessplan");
			xmlUtil.setAttribute(col, "width", "65");
			xmlUtil.setAttribute(col, "type", "Decimal");
			xmlUtil.addContent(treecol, col);
			
			col = xmlUtil.createElement("col");
			xmlUtil.setText(col, "调整后的估计规模");
			xmlUtil.setAttribute(col, "id", "assessplanworkload");
			xmlUtil.setAttribute(col, "width", "120");
			xmlUtil.setAttribute(col, "type", "Decimal");
			xmlUtil.addContent(treecol, col);					
		
			// Mode 1 adds the read-only productivity and estimated-workload columns. Any other
			// mode adds an editable actual-size column instead, which is the fourth CellData entry
			// that setAccountInfo reads.
			if( YorN == 1 ){
				col = xmlUtil.createElement("col");
				xmlUtil.setText(col, "生产率");
				xmlUtil.setAttribute(col, "id", "codevalue");
				xmlUtil.setAttribute(col, "width", "70");
				xmlUtil.addContent(treecol, col);
				col = xmlUtil.createElement("col");
				xmlUtil.setText(col, "估计工作量");
				xmlUtil.setAttribute(col, "id", "assessworkload");
				xmlUtil.setAttribute(col, "width", "70");
				xmlUtil.addContent(treecol, col);
			}else{
				col = xmlUtil.createElement("col");
				xmlUtil.setText(col, "实际规模");
				xmlUtil.setAttribute(col, "id", "assessactual");
				xmlUtil.setAttribute(col, "width", "65");
				xmlUtil.setAttribute(col, "type", "Decimal");
				xmlUtil.addContent(treecol, col);				
			}
			
		
			
			//===============工作规模层次 开始===============================
			 Element NodeTypes = xmlUtil.getChild(root, "NodeTypes");
				// Each level VO becomes one NodeType whose id is the level ID and whose Level
				// child is the level text.
				for(int i=0; i< list.size(); i++){
					AssessWorkLevelVO assess = (AssessWorkLevelVO)list.get(i); 
					Element NodeType = xmlUtil.createElement("NodeType");
					xmlUtil.setAttribute(NodeType, "id", assess.getID());
					xmlUtil.addContent(NodeTypes,NodeType);
					level = xmlUtil.createElement("Level");  
					xmlUtil.setText(level, assess.getLevel());
					xmlUtil.addContent(NodeType,level);
				}
			//===============工作规模层次 结束===============================
			
			//===============结点数据 开始===============================
			Element TableData = xmlUtil.getChild(root, "TableData");
		    ArrayList assessunitFunction = new ArrayList();
		    List assessplanworkloadFunction = new ArrayList();
		    HashMap functionsList = new HashMap();
		    functionsList.put("assessunitFunction",assessunitFunction);
		    functionsList.put("assessplanworkloadFunction",assessplanworkloadFunction);
		    for(int i=0; i<TaskList.size(); i++){
		    	// getChildID returns a non-empty string only when some task in TaskList names this
		    	// task as its parent. Such parent rows get every editable cell locked, coloured
		    	// lightSteelBlue and set to "0" or "".
		    	AssessworkVO Task = (AssessworkVO)TaskList.get(i);
			    //判断该节点是否有子节点 
			    String aIndex = getChildID(TaskList , Task.getTaskID());
			    
				row = xmlUtil.createElement("RowData");
				//===============工作规模名称 开始===============================
				rootcell = xmlUtil.createElement("name");  
				xmlUtil.setText(rootcell,Task.getTaskName());
				xmlUtil.addContent(row,rootcell);
				//===============工作规模名称 结束===============================
				//===============节点TaskID，父节 开始===============================
				rootcell = xmlUtil.createElement("NodeData");
				// nodeid carries the TaskID that setAccountInfo parses back with Long.parseLong,
				// so it must stay numeric.
				xmlUtil.setAttribute(rootcell, "nodeid", String.valueOf(Task.getTaskID()));
				xmlUtil.setAttribute(rootcell, "nodetypeid", String.valueOf(Task.getTaskID()));
				xmlUtil.addContent(row, rootcell);
				//===============节点TaskID，父节 结束===============================
				//===============右键菜单 开始===============================
				if(menuType==2){
					if(i==0){
						rootcell = xmlUtil.createElement("CMenu");
						xmlUtil.setText(rootcell, "CM2");
						xmlUtil.addContent(row, rootcell);
					}else{
						rootcell = xmlUtil.createElement("CMenu");
						xmlUtil.setText(rootcell, "CM1");
						xmlUtil.addContent(row, rootcell);
					}
				}else {
					rootcell = xmlUtil.createElement("CMenu");
					xmlUtil.setText(rootcell, "CM3");
					xmlUtil.addContent(row, rootcell);
				}
				//===============右键菜单 结束===============================
				//===============ComboData 开始===============================
				sddCows = xmlUtil.createElement("ComboData");
				//===============产品生产阶段 开始 ===============================
				rootcell = xmlUtil.createElement("Combo");
				  // Every Combo's text is a value from its column's pipe-separated value list.
				  // Parent rows use "0", the blank option; leaf rows use the task's stored value.
				  if (!aIndex.equals("")) {
					  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
					  xmlUtil.setAttribute(rootcell,"editable", "false");
					  xmlUtil.setText(rootcell, String.valueOf("0"));
				  } else {
				  	  xmlUtil.setAttribute(rootcell,"editable", "true");
					  xmlUtil.setText(rootcell, String.valueOf(Task.getAssessphase()));
				  }
				  xmlUtil.setAttribute(rootcell, "colid", "assessphase");
				  xmlUtil.addContent(sddCows, rootcell);
				//===============产品生产阶段 结束=================================
						
				//===============完成级别 开始 ===============================
				rootcell = xmlUtil.createElement("Combo");
				  if (!aIndex.equals("")) {
					  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
					  xmlUtil.setAttribute(rootcell,"editable", "false");
					  xmlUtil.setText(rootcell, String.valueOf("0"));
				  } else {
				  	  xmlUtil.setAttribute(rootcell,"editable", "true");
					  xmlUtil.setText(rootcell, String.valueOf(Task.getScopetype()));
				  }
				  xmlUtil.setAttribute(rootcell, "colid", "scopetype");
				  xmlUtil.addContent(sddCows, rootcell);
				//===============完成级别 结束=================================
				  //===============优先级 开始 ===============================
					rootcell = xmlUtil.createElement("Combo");
					  if (!aIndex.equals("")) {
						  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
						  xmlUtil.setAttribute(rootcell,"editable", "false");
						  xmlUtil.setText(rootcell, String.valueOf("0"));
					  } else {
					  	  xmlUtil.setAttribute(rootcell,"editable", "true");
						  xmlUtil.setText(rootcell, String.valueOf(Task.getScopepriority()));
					  }
					  xmlUtil.setAttribute(rootcell, "colid", "scopepriority");
					  xmlUtil.addContent(sddCows, rootcell);
					//===============优先级 结束=================================
					  //===============产品种类 开始 ===============================
						rootcell = xmlUtil.createElement("Combo");
						  if (!aIndex.equals("")) {
							  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
							  xmlUtil.setAttribute(rootcell,"editable", "false");
							  xmlUtil.setText(rootcell, String.valueOf("0"));
						  } else {
						  	  xmlUtil.setAttribute(rootcell,"editable", "true");
							  xmlUtil.setText(rootcell, String.valueOf(Task.getAssessworktype()));
						  }
						  //====Unit
						  String unit = "";
						  // b and c stay 0.0 when no ProductivityVO matches the task's product
						  // type. The productivity and workload cells then show 0.0, and the unit
						  // stays "".
						  double b = 0.0d ;
						  double c = 0.0d ;
						  // The loop does not break, so when several entries share the product
						  // type the last one wins.
						  for ( int k=0 ; k<taskInfo.getAssessworktype().size(); k++){
							  ProductivityVO P = (ProductivityVO)taskInfo.getAssessworktype().get(k);
							  if ( Task.getAssessworktype() == P.getAssessworkid() ){
								  unit = P.getModuleunit() ;
								  b = P.getCodevalue();
								  // A zero productivity skips the division, so c stays 0 rather
								  // than becoming infinite.
								  if( P.getCodevalue() != 0 ){
									  double dV = Task.getAssessplanworkload()/b ;
									  // The workload is the adjusted size divided by productivity,
									  // rounded to two decimals. Example: 100 / 3 = 33.333… is
									  // formatted as "33.33" and parsed back to 33.33.
									  DecimalFormat df = new DecimalFormat(".00");
									  c = Double.parseDouble(df.format(dV));
								  }
							  }
						  }
						  xmlUtil.setAttribute(rootcell, "colid", "assessworktype");
						  xmlUtil.addContent(sddCows, rootcell);
					//===============产品种类 结束=================================
					
				//===============ComboData 结束 =============================
				Element cellCows = xmlUtil.createElement("CellData");
				
				//===============产品规模名称列 开始===============================
				if( YorN == 1 ){
					rootcell = xmlUtil.createElement("Cell");
					xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
					xmlUtil.setAttribute(rootcell,"editable", "false");
					xmlUtil.setText(rootcell, String.valueOf(unit) );
					xmlUtil.setAttribute(rootcell, "colid", "assessunit");
					xmlUtil.addContent(cellCows, rootcell);
				}else{
					rootcell = xmlUtil.createElement("Combo");
					if (aIndex.equals("")) {
						xmlUtil.setAttribute(rootcell,"editable", "true");
						
						// The selected value is the unit's 1-based position in mloduleunitList,
						// matching the value list built for the column. If no name equals the
						// product type's unit, 0 is kept, which selects the blank option.
						int unitIndex = 0;
						for ( int k= 0 ; k < mloduleunitList.size(); k++){
							if ( mloduleunitList.get(k).toString().equals(unit) ){
								unitIndex = k+1;
								break ;
							}
						}
						
						xmlUtil.setText(rootcell, String.valueOf(unitIndex));
					} else {
						xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
						xmlUtil.setAttribute(rootcell,"editable", "false");
						xmlUtil.setText(rootcell, String.valueOf(""));
					}
					xmlUtil.setAttribute(rootcell, "colid", "assessunit");
					// This combo is appended after the four earlier combos, so setAccountInfo's
					// ComboData indices 0 to 3 still reach phase, type, priority and product type.
					xmlUtil.addContent(sddCows, rootcell);
				}
				//===============产品规模名称列 结束===============================
				rootcell = xmlUtil.createElement("Cell");
				  if (!aIndex.equals("")) {
				      xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
				      xmlUtil.setAttribute(rootcell,"editable", "false");
					  xmlUtil.setText(rootcell, String.valueOf(""));
				  } else {
					  xmlUtil.setAttribute(rootcell,"editable", "true");
					  xmlUtil.setText(rootcell, String.valueOf(Task.getScopecomplex()));
				  }
				xmlUtil.setAttribute(rootcell, "colid", "scopecomplex");
				xmlUtil.addContent(cellCows, rootcell);
				
				rootcell = xmlUtil.createElement("Cell");
				  if (!aIndex.equals("")) {
				      xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
				      xmlUtil.setAttribute(rootcell,"editable", "false");
					  xmlUtil.setText(rootcell, String.valueOf(""));
				  } else {
					  xmlUtil.setAttribute(rootcell,"editable", "true");
					  xmlUtil.setText(rootcell, String.valueOf(Task.getAssessplan()));
				  }
				xmlUtil.setAttribute(rootcell, "colid", "assessplan");
				xmlUtil.addContent(cellCows, rootcell);
				
				
				// The adjusted size is always sent as a locked "0". For leaf rows the client
				// recomputes it from the formula registered below.
				rootcell = xmlUtil.createElement("Cell");
				  if (!aIndex.equals("")) {
					  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
				      xmlUtil.setAttribute(rootcell,"editable", "false");
				      xmlUtil.setText(rootcell, String.valueOf("0"));
				  } else {
					  
					  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
				      xmlUtil.setAttribute(rootcell,"editable", "false");
				      xmlUtil.setText(rootcell, String.valueOf("0") );
				      // The formula reads "|id,scopecomplex|*|id,assessplan|", complexity times
				      // estimated size, and its result goes to the row's assessplanworkload cell.
				      // Example: task 12 gets "|12,scopecomplex|*|12,assessplan|" with position
				      // "12,assessplanworkload".
				      addFunctions(assessplanworkloadFunction, "", "|" + Task.getTaskID() + ",scopecomplex|*|" + Task.getTaskID() + ",assessplan|", Task.getTaskID()+",assessplanworkload");
				      
					  
				  }
				xmlUtil.setAttribute(rootcell, "colid", "assessplanworkload");
				xmlUtil.addContent(cellCows, rootcell);
				
				if( YorN == 1 ){
					rootcell = xmlUtil.createElement("Cell");
					xmlUtil.setAttribute(rootcell, "bgcolor", "lightSteelBlue");
					xmlUtil.setAttribute(rootcell, "editable", "false");
					xmlUtil.setText(rootcell, String.valueOf(b));
					xmlUtil.setAttribute(rootcell, "colid", "codevalue");
					xmlUtil.addContent(cellCows, rootcell);
					
					rootcell = xmlUtil.createElement("Cell");
					xmlUtil.setAttribute(rootcell, "bgcolor", "lightSteelBlue");
					xmlUtil.setAttribute(rootcell, "editable", "false");
					xmlUtil.setText(rootcell, String.valueOf(c));
					xmlUtil.setAttribute(rootcell, "colid", "assessworkload");
					xmlUtil.addContent(cellCows, rootcell);
				}else{
					rootcell = xmlUtil.createElement("Cell");
					  if (!aIndex.equals("")) {
						  xmlUtil.setAttribute(rootcell,"bgcolor", "lightSteelBlue");
					      xmlUtil.setAttribute(rootcell,"editable", "false");
						  xmlUtil.setText(rootcell, String.valueOf(""));
					  } else {
						  xmlUtil.setAttribute(rootcell,"editable", "true");
						  xmlUtil.setText(rootcell, String.valueOf(Task.getAssessactual()));
					  }
					xmlUtil.setAttribute(rootcell, "colid", "assessactual");
					xmlUtil.addContent(cellCows, rootcell);	
				}
				
				
				// The RowData children end up in the order name, NodeData, CMenu, ComboData,
				// CellData; the reader finds them by name.
				xmlUtil.addContent(row,sddCows);
				xmlUtil.addContent(row,cellCows);
				xmlUtil.addContent(TableData,row);
			}
		    //===============结点数据 结束=================================
		    
			//===================右键菜单 开始===========================================
			Element music = xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(music, "item", "MenuItem0");
			Element music1 = xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(music1,"item","MenuItem1");
			Element music2 = xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(music2,"item","MenuItem2");
			Element music3 = xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(music3,"item","MenuItem3");
			Element cMenus =  xmlUtil.createElement("ContextMenu");
			xmlUtil.setAttribute(cMenus,"id","CM1");
			xmlUtil.addContent(cMenus,music);
			xmlUtil.addContent(cMenus,music1);
			xmlUtil.addContent(cMenus,music2);
			xmlUtil.addContent(cMenus,music3);
			Element cMenu = xmlUtil.createElement("Menu");
			xmlUtil.setAttribute(cMenu,"item","MenuItem0");
			Element contextMenu2 = xmlUtil.createElement("ContextMenu");
			xmlUtil.setAttribute(contextMenu2,"id","CM2");
			xmlUtil.addContent(contextMenu2,cMenu);
			Element contextMenu3 =  xmlUtil.createElement("ContextMenu");
			xmlUtil.setAttribute(contextMenu3, "id", "CM3");
			 
			Element cMenuss = xmlUtil.createElement("ContextMenus");
			xmlUtil.addContent(cMenuss, cMenus);
			xmlUtil.addContent(cMenuss, contextMenu2); 
			xmlUtil.addContent(cMenuss, contextMenu3);
			 
			Element defs = xmlUtil.createElement("DefaultCM");
			xmlUtil.setText(defs, "CM1");
			xmlUtil.setText(defs, "CM2");
			xmlUtil.setText(defs, "CM3");
			xmlUtil.addContent(cMenuss, defs);
			xmlUtil.addContent(root, cMenuss);
			//===================右键菜单 结束===========================================
			//==================自动计算 开始===========================================		
			int u=0;
			Functions fun = null;
			row = xmlUtil.getChild(root, "Functions");
			// Functions are emitted in reverse of the order the rows added them, with Sequence
			// counting up from 1. Example: leaf tasks 10, 11 and 12 produce Sequence 1 for task
			// 12, 2 for task 11 and 3 for task 10.
			for(int o=assessplanworkloadFunction.size()-1; o>=0;o--){
				fun = (Functions)assessplanworkloadFunction.get(o);
				col = xmlUtil.createElement("Function");
				u++;
				xmlUtil.setAttribute(col, "Sequence", String.valueOf(u));
				xmlUtil.setAttribute(col, "Function", fun.function);
				xmlUtil.setAttribute(col, "Position", fun.position);
				xmlUtil.addContent(row, col);
			}
			//==================自动计算 结束===========================================	
			return xmlUtil.getString(doc, true);
		} catch (Exception ex) {
			// Any failure in building the table is logged and rethrown as a new Exception carrying
			// only the message, so callers see neither the original type nor its stack trace.
			log.error("getAccountDate() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
  }
	 
	/**
	 * 
	 * setAccountInfo<p>
	 * 列表格数据，转化成 List.
	 * @param request :提交列表格XML的请求
	 * @param subproject :未使用
	 * @return List : XML解析之后的Vo的list
	 */ 
	 public List setAccountInfo(HttpServletRequest request, long subproject) throws Exception {
        // Rebuilds one AssessworkVO per RowData from the posted tree-table XML. The name, TaskID,
        // the four combo values and four numeric cells are taken by position.
        AssessworkVO Task = null;
		List workdata = new ArrayList();
		XMLUtils xmlUtil = new XMLUtils();
		Document document = null;
		Element ele = null;
		List doc = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuffer buffer = new StringBuffer();
		String line = "";
		List itemCellList = null;
		String sQryTaskId = "";
		String ls_value = "";
		try {
			//解析自己的数据----最终的数据
			ls_value = Environment.getInstance().getParameter("xml.coding").getValue();
			isr = new InputStreamReader(request.getInputStream(), ls_value);
			br = new BufferedReader(isr);
			// readLine drops line terminators, so each line is rejoined with "\n" before parsing.
			while ((line = br.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			br.close();
			// Parsed with external entities and external DTD loading switched off.
			document = buildRequestDocument(buffer.toString());
			ele = xmlUtil.getRootElement(document);
			// Every child of TableData is cast to Element, so the posted table is expected to hold
			// only RowData elements there.
			doc = xmlUtil.getChild(ele, "TableData").getContent();//数据 数组
	
			// 遍历页面数据
			long li_tempTaskParentId = 0;
			for (int i = 0; i < doc.size(); i++) {
				Element row = (Element) doc.get(i);
				ele = row.getChild("NodeData");
				long li_TaskID = Long.parseLong(ele.getAttribute("nodeid").getValue());
				Task = new AssessworkVO();
				
					//记录工作产品名称！
					ele = xmlUtil.getChild(row, "name");
					sQryTaskId = ele.getText();
					Task.setTaskName(sQryTaskId);
					
					//记录工作产品ID！
					Task.setTaskID(li_TaskID);
	
					//记录工作产品Cell******************
					ele = xmlUtil.getChild(row, "ComboData");
					itemCellList = ele.getContent();
					
					Element Col = null;
					// ComboData positions 0 to 3 are phase, completion level, priority and product
					// type, in the order getAssessWorkData writes them. A non-integer text throws
					// NumberFormatException, which the catch rethrows.
					Col = (Element) itemCellList.get(0);
					int ll_Col = Integer.parseInt(Col.getText());
					Task.setAssessphase(ll_Col);
					
					Col = (Element) itemCellList.get(1);
					int ll_Col1 = Integer.parseInt(Col.getText());
					Task.setScopetype(ll_Col1);
					
					Col = (Element) itemCellList.get(2);
					int ll_Col2 = Integer.parseInt(Col.getText());
					Task.setScopepriority(ll_Col2);
					
					Col = (Element) itemCellList.get(3);
					int ll_Col3 = Integer.parseInt(Col.getText());
					Task.setAssessworktype(ll_Col3);

					ele = xmlUtil.getChild(row, "CellData");
					itemCellList = ele.getContent();
					Element itemCel = null;
					String ls_data = "0";

					// CellData positions 0 to 3 are read as complexity, estimated size, adjusted
					// size and actual size. That matches the cell order written when YorN is not
					// 1.
					itemCel = (Element) itemCellList.get(0);
					ls_data = itemCel.getText();
					// Empty text, and any value that parses to zero, are normalised to "0" before
					// the final parse. Example: "" and "0.00" both store 0.0; text that is not a
					// number throws.
					if (ls_data == null || ls_data.equals("") || Float.parseFloat(ls_data) == 0.0) {
						ls_data = "0";
					}
					Task.setScopecomplex(Float.parseFloat(ls_data));

					itemCel = (Element) itemCellList.get(1);
					ls_data = itemCel.getText();
					if (ls_data == null || ls_data.equals("") || Float.parseFloat(ls_data) == 0.0) {
						ls_data = "0";
					}
					Task.setAssessplan(Float.parseFloat(ls_data));
					
					itemCel = (Element) itemCellList.get(2);
					ls_data = itemCel.getText();
					if (ls_data == null || ls_data.equals("") || Float.parseFloat(ls_data) == 0.0) {
						ls_data = "0";
					}
					Task.setAssessplanworkload(Float.parseFloat(ls_data));
					
					
					itemCel = (Element) itemCellList.get(3);
					ls_data = itemCel.getText();
					if (ls_data == null || ls_data.equals("") || Float.parseFloat(ls_data) == 0.0) {
						ls_data = "0";
					}
					Task.setAssessactual(Float.parseFloat(ls_data));
					
					workdata.add(Task);
				

			}
	
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("setAccountInfo() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return workdata;
	}
	

	  
	  /**
	   * 
	   * getAssessWorkInfo<p>
	   * DOM模式生成树表格 Title XML.
	   * @return String : 列树表格Title的XML
	   */ 
    public String getAssessWorkInfo() {
		  // Returns the fixed, GB2312-declared skeleton. It has a single name tree column, the
		  // four menu item labels, and empty ComboCol, TableCol, NodeTypes, TableData and
		  // Functions for getAssessWorkData to fill.
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		  buffer.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		  buffer.append("<Title>");
		  buffer.append("<TreeCol>");
		  buffer.append("<col id=\"accountName\" width=\"150\">名称</col>");
		  buffer.append("</TreeCol>");
		  buffer.append("<ComboCol>");
		  buffer.append("</ComboCol>");
		  buffer.append("<TableCol>");
		  buffer.append("</TableCol>");
		  buffer.append("</Title>");
		  buffer.append("<Menus>");
		  buffer.append("<MenuItem id=\"MenuItem0\">添加下级工作产品</MenuItem>");
		  buffer.append("<MenuItem id=\"MenuItem1\">修改工作产品</MenuItem>");
		  buffer.append("<MenuItem id=\"MenuItem2\">插入工作产品</MenuItem>");
		  buffer.append("<MenuItem id=\"MenuItem3\">删除工作产品</MenuItem>");
		  buffer.append("</Menus>");
		  buffer.append("<NodeTypes>");
		  buffer.append("</NodeTypes>");
		  buffer.append("<TableData>");
		  buffer.append("</TableData>");
		  buffer.append("<Functions>");
		  buffer.append("</Functions>");
		  buffer.append("</TreeTable>");
		  return buffer.toString();
	  }

    
   

    
    /**  
     * 收集列表的数据（值,名称） 
     * getParaInfoString 
     * 
     * @param list 
     *            ParaInfo列表 
     * @return 
     */  
    private String getParaInfoString(ArrayList list)
    {
      // Joins the ParaInfo values and names into two parallel pipe lists separated by one comma.
      // Example: values 1 and 2 with names A and B give "1|2,A|B". An empty list returns "".
      String aRet = "";
      String loValue = "";
      String aAllList = "";
      
      if (list.size() > 0) {
		  for(Iterator i = list.iterator();i.hasNext();){
			  ParaInfo para = (ParaInfo)i.next();
			  loValue += para.value + "|";
			  aAllList += para.name + "|";
		  }
        // Drops the trailing pipe that the loop leaves after the last item.
        loValue = loValue.substring(0,loValue.length() - 1);
        aAllList = aAllList.substring(0,aAllList.length() - 1);
        aRet = loValue + "," + aAllList;
      }
      else {
        aRet = "";
      }

      return aRet;
    }
    
    /**  
     * 收集列表的数据（ID,层次） 
     * getPhaseInfoToString 
     * 
     * @param list 
     *            AssessWorkLevelVO列表 
     * @return 
     */  
    private String getPhaseInfoToString(ArrayList list)
    {
      // Same format as getParaInfoString, using each level VO's ID and level text. Example: IDs 3
      // and 4 with levels Design and Code give "3|4,Design|Code".
      String aRet = "";
      String loValue = "";
      String aAllList = "";
        
      
      if (list.size() > 0) {
		  for(Iterator i = list.iterator();i.hasNext();){
			  AssessWorkLevelVO assess = (AssessWorkLevelVO)i.next();
			  loValue += assess.getID() + "|";
			  aAllList += assess.getLevel() + "|";
		  }
		  loValue = loValue.substring(0,loValue.length() - 1);
		  aAllList = aAllList.substring(0,aAllList.length() - 1);
        aRet = loValue + "," + aAllList;
      }
      else {
        aRet = "";
      }

      return aRet;
    } 
    
    /**  
     * 收集列表的数据（ID,名称） 
     * getAssessworktypeToString 
     * 
     * @param list 
     *            ProductivityVO列表 
     * @return 
     */  
    private String getAssessworktypeToString(ArrayList list)
    {
      // Same format, using assessworkid for values and assessworkname for labels.
      String aRet = "";
      String loValue = "";
      String aAllList = "";
        
      
      if (list.size() > 0) {
		  for(Iterator i = list.iterator();i.hasNext();){
			  ProductivityVO assess = (ProductivityVO)i.next();
			  loValue += assess.getAssessworkid() + "|";
			  aAllList += assess.getAssessworkname() + "|";
		  }
		  loValue = loValue.substring(0,loValue.length() - 1);
		  aAllList = aAllList.substring(0,aAllList.length() - 1);
        aRet = loValue + "," + aAllList;
      }
      else {
        aRet = "";
      }

      return aRet;
    }    
    
    
    /**
     * getChildID 
     * 功能：判断该节点是否有子节点
     * 
     * @param vcostlist :list
     * @param ItemID：当前节点ID
     * @return
     */
    private String getChildID(List vcostlist , long ItemID  ){
        // Collects every task whose parent is ItemID into a formula-style string. Example:
        // children 5 and 7 give "|5,colName|+|7,colName|". Callers test only whether the result is
        // empty.
        Boolean first = true;
        String child_id = "";
        for (int i = 0; i < vcostlist.size(); i++) {
			AssessworkVO assess = (AssessworkVO)vcostlist.get(i);
			if( assess.getParentTaskID() == ItemID ){
				if( first ){
					  child_id += "|" + assess.getTaskID() + ",colName|";
		              first = false;
				}else{
					child_id += "+|" + assess.getTaskID() + ",colName|";
				}
			}
		}
        return child_id ;
    }
    
    /**
     * Returns "|ItemID,colName|" once if any task has ItemID as its parent, and "" otherwise; the
     * ID written is the parent's own.
     */
    private String getParentID(List vcostlist , long ItemID  ){
        Boolean first = true;
        String parent_id = "";
        for (int i = 0; i < vcostlist.size(); i++) {
			AssessworkVO assess = (AssessworkVO)vcostlist.get(i);
			if( assess.getParentTaskID() == ItemID ){
				if( first ){
					parent_id += "|" + assess.getParentTaskID() + ",colName|";
		            first = false;
				}
			}
		}
        return parent_id ;
    }
    
	/**
	 * Builds a JDOM document from the posted text with external general and parameter entities and
	 * external DTD loading disabled.
	 */
	private Document buildRequestDocument(String xml) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(new StringReader(xml));
	}

	/**
	 * Wraps one formula and its target cell in a Functions object and appends it to the given
	 * list. getAssessWorkData later reads only its function and position fields.
	 */
	private void addFunctions(List list, String sequence, String function,
			String position) {
		Functions functions = new Functions();
		functions.sequence = sequence;
		functions.function = function;
		functions.position = position;
		list.add(functions);
	}
    
}
