/*
 * Turns lists of resource-management value objects into XML strings for grid, tree and Gantt
 * views. Every builder method follows the same path: it gets a template from XMLData, builds a
 * JDOM Document from it with XMLUtils, finds the TableData or TableDatas element under the root,
 * appends one RowData per item (often followed by child rows for that item's assignments), and
 * returns the document serialized by getString(doc, true). All XML objects are local to each call
 * and the only field is the logger, so calls share no state. Most builders catch any Exception,
 * log it and return null, while getSearchUserList and getGanteView let exceptions propagate to the
 * caller. The helpers at the end map status codes to flag image ids and menu ids, and read
 * button-state objects into dash-joined flag strings that the request-tree builders put into
 * cells.
 */
package com.galnevia.process.resource.bean;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.resource.vo.FreeResourceVO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResBtnStatVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.resource.vo.ResConstants;
import com.galnevia.process.resource.vo.ResContFreeList;
import com.galnevia.process.resource.vo.ResMgrResplanBtnStatVO;
import com.galnevia.process.resource.vo.ResMgrResplanResFlagVO;
import com.galnevia.process.resource.vo.ResTeamCurInfoVO;
import com.galnevia.process.resource.vo.ResUseRateList;
import com.galnevia.process.resource.vo.ResourceTeamVO;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.process.resource.vo.TeamResAssignStatVO;
import com.galnevia.process.resource.vo.TeamResAssignedProjectVO;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.web.utils.XMLData;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ResourceTeamMainXML {
	/**
	 * Logger named after the runtime class; it is used only in the catch blocks, where a failure
	 * is logged before the builder returns null.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * 查询用户
	 * @param list
	 * @return
	 * @throws Exception
	 */
		public String getSearchUserList(List list) throws Exception {
				// Builds a user-search grid, one RowData per SearchUserVO. Any exception reaches
				// the caller instead of being logged, including a ClassCastException if an element
				// of list is not a SearchUserVO. An empty list yields the template with nothing
				// added under TableData.
				XMLUtils xmlu = new XMLUtils();
				XMLData xd = new XMLData();
				Document doc = xmlu.createDocument(xd.getSearchUserList());
				Element root = xmlu.getRootElement(doc);
				Element teamlist = xmlu.getChild(root, "TableData");
				for(int i=0; i < list.size(); i++) {
					SearchUserVO search = (SearchUserVO) list.get(i);
					Element row = xmlu.createElement("RowData");
					Element nodeCol = xmlu.createElement("NodeData");
					// The user ID serves as the row's node id and is written again below as the
					// userid cell, so each row carries the same value in both places.
					xmlu.setAttribute(nodeCol, "nodeid", search.getUserID());
					
					xmlu.addContent(row, nodeCol);
					Element cells = xmlu.createElement("CellData");
					xmlu.addContent(row, cells);
					
					// Cells are appended in the fixed order username, employeecode, userid,
					// description; each is tagged with its colid attribute.
					Element username = xmlu.createElement("Cell");
					xmlu.setAttribute(username, "colid", "username");
					xmlu.setText(username, search.getUserName());
					
					xmlu.addContent(cells, username);
					Element employeecode = xmlu.createElement("Cell");
					xmlu.setAttribute(employeecode, "colid", "employeecode");
					xmlu.setText(employeecode, search.getEmployeeCode());
					
					xmlu.addContent(cells, employeecode);
					Element userid = xmlu.createElement("Cell");
					xmlu.setAttribute(userid, "colid", "userid");
					xmlu.setText(userid, search.getUserID());
					
					xmlu.addContent(cells, userid);
					Element description = xmlu.createElement("Cell");
					xmlu.setAttribute(description, "colid", "description");
					xmlu.setText(description, search.getDescription());
					
					xmlu.addContent(cells, description);
					xmlu.addContent( teamlist , row);
				}
				return xmlu.getString(doc, true);
		}
		
//流程图,甘特图横道图
		public String getGanteView(List list) throws Exception {
				// Builds Gantt rows under TableDatas from SearchUserVO objects, one row per user
				// and one Slice per TeamMemberVO in that user's getUserMember() list. Unlike the
				// later builders it has no try block, so exceptions go to the caller rather than
				// becoming a null result.
				XMLUtils xmlu = new XMLUtils();
				XMLData xd = new XMLData();
				Document doc = xmlu.createDocument(xd.getGanteTree());
				Element root = xmlu.getRootElement(doc);
				Element teamlist = xmlu.getChild(root, "TableDatas");
				for(int i=0; i < list.size(); i++) {
					SearchUserVO search = (SearchUserVO) list.get(i);
					Element cell = xmlu.createElement("RowData");
					// Every row gets the same constant NodeID "1" and Level "1", whatever the
					// user; rows are told apart only by their position and slices.
					cell.setAttribute("NodeID","1");
					cell.setAttribute("Level","1");
					List timelist = search.getUserMember();
					// A user whose member list is empty still produces a RowData, just one with no
					// Slice children.
					for (int j=0;j<timelist.size();j++)
					{
						TeamMemberVO time =(TeamMemberVO)timelist.get(j);
						Element slice1= xmlu.createElement("Slice");
						// Start and Finish are passed through exactly as TeamMemberVO returns
						// them; no date formatting is applied here, unlike the DateUtil calls in
						// the other Gantt builders.
						slice1.setAttribute("Start",time.getUserstart());
						slice1.setAttribute("Finish",time.getUserend());
						slice1.setAttribute("Type","1");
						slice1.setAttribute("First","100");
						slice1.setAttribute("Last","100");
						cell.addContent(slice1);
					}
					teamlist.addContent(cell);
				}
				return xmlu.getString(doc,true);
		}	
		/**
		 * Builds a two-level tree: one row per TeamResAssignStatVO (a user) followed immediately
		 * by one row per project in its assignprjs list. All rows are siblings under TableData;
		 * the user rows carry nodetypeid N0 and the project rows that follow them carry N1.
		 */
		public String getShowResStatTree(List list){
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			 // Any exception in building, including a null assignprjs list or a bad cast, is
			 // logged and turns the whole result into null rather than a partial document.
			 try{
				Document doc =xmlu.createDocument(xd.getShowResStatTree());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					TeamResAssignStatVO teRAVO=(TeamResAssignStatVO)list.get(i);
					
					Element row = xmlu.createElement("RowData");
					
					Element name=xmlu.createElement("name");
					xmlu.setText(name,teRAVO.name);
					
					Element nodecol= xmlu.createElement("NodeData");
					// The node id is "userName:" plus the name, so for a user named Lin the id is
					// "userName:Lin"; two users with the same name produce the same node id.
					xmlu.setAttribute(nodecol, "nodeid", "userName:"+teRAVO.name);
					xmlu.setAttribute(nodecol, "nodetypeid", "N0");
					xmlu.setAttribute(nodecol,"image","31");
					xmlu.addContent(row,name);
					xmlu.addContent(row,nodecol);
					
					Element celldata=xmlu.createElement("CellData");
					Element cell= xmlu.createElement("Cell");
					xmlu.setAttribute(cell, "colid", "currentState");
					// The currentState cell gets the first label only when useable is exactly 0;
					// every other value, including 1 and 2, gets the second label.
					if(teRAVO.useable==0)
					 xmlu.setText(cell,"占用");
						else
					 xmlu.setText(cell,"空闲");	
					xmlu.addContent(celldata,cell);
					xmlu.addContent(row,celldata);
						
					xmlu.addContent(die,row);
					
					// The user row is added to TableData before its projects, so the output order
					// is user, its projects, next user, its projects, and so on.
					ArrayList stuXML = teRAVO.assignprjs;
					for (int k=0;k<stuXML.size();k++) {
						TeamResAssignedProjectVO student = (TeamResAssignedProjectVO)stuXML.get(k);
						Element stuelement = xmlu.createElement("RowData");
						Element stuname=xmlu.createElement("name");
						xmlu.setText(stuname,student.projectname);
						Element stunodecol= xmlu.createElement("NodeData");
						// The project id is turned into text by concatenation with an empty
						// string, so the node id is the plain number, for example "42".
						xmlu.setAttribute(stunodecol, "nodeid", student.projectid+"");
						xmlu.setAttribute(stunodecol, "nodetypeid", "N1");
						xmlu.setAttribute(stunodecol,"image","09"/*项目*/);
						xmlu.addContent(stuelement,stuname);
						xmlu.addContent(stuelement,stunodecol);
							
						Element stucelldata=xmlu.createElement("CellData");
						Element stucell= xmlu.createElement("Cell");
						xmlu.setAttribute(stucell, "colid", "state");
						xmlu.setText(	stucell, ResConstants.getAssignStatusString(student.status));
						xmlu.addContent(stucelldata,stucell);
						
						Element procell= xmlu.createElement("Cell");
						xmlu.setAttribute(procell, "colid", "planstartdate");
						// Plan dates go through DateUtil with the yyyy-MM-dd pattern, the same
						// pattern used for every formatted date in this class.
						xmlu.setText(	procell, DateUtil.getDateTime("yyyy-MM-dd",student.planstartdate));
						xmlu.addContent(stucelldata,procell);
						
						Element endcell= xmlu.createElement("Cell");
						xmlu.setAttribute(endcell, "colid", "planenddate");
						xmlu.setText(	endcell, DateUtil.getDateTime("yyyy-MM-dd",student.planenddate));
						xmlu.addContent(stucelldata,endcell);
						
						Element percell= xmlu.createElement("Cell");
						xmlu.setAttribute(percell, "colid", "percent");
						xmlu.setText(percell,student.assignpercent+"");
						xmlu.addContent(stucelldata,percell);
									
						xmlu.addContent(stuelement,stucelldata);
						xmlu.addContent(die,stuelement);
					}
				}
				return xmlu.getString(doc, true);
			 }catch (Exception e){
			 	this.log.error(e);
			 }
			 return null;
		}	
		/**
		 * Builds a flat grid of idle users from a ResContFreeList, reading each user's fields by
		 * index from 0 up to getUserNum() minus 1. The user name becomes both the node id and the
		 * name cell.
		 */
		public String getShowResRreeDay (ResContFreeList ulist){
				XMLUtils xmlu = new XMLUtils();
				XMLData xd = new XMLData();
				try{
					Document doc =xmlu.createDocument(xd.getShowResRreeDay());
					Element root = xmlu.getRootElement(doc);
					Element die = xmlu.getChild(root, "TableData");
					for (int i=0;i<ulist.getUserNum();i++) {						
						Element row = xmlu.createElement("RowData");				
						Element nodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(nodecol, "nodeid", ulist.getUserName(i));
						xmlu.addContent(row,nodecol);
						
						Element celldata=xmlu.createElement("CellData");
						
						Element cell= xmlu.createElement("Cell");
						xmlu.setAttribute(cell, "colid", "code");
						// The code column is a 1-based row counter: the user at index 0 shows "1",
						// index 4 shows "5".
						xmlu.setText(cell,String.valueOf(i+1));
						xmlu.addContent(celldata,cell);
						
						Element cellname= xmlu.createElement("Cell");
						xmlu.setAttribute(cellname, "colid", "name");
						xmlu.setText(cellname, ulist.getUserName(i));
						xmlu.addContent(celldata,cellname);
						
						Element cellde= xmlu.createElement("Cell");
						xmlu.setAttribute(cellde, "colid", "description");
						xmlu.setText(cellde, String.valueOf(ulist.getUserDescription(i)));
						xmlu.addContent(celldata,cellde);
						
						// The lastReleasedDate cell is always present; it holds the formatted date
						// only when the user's free-day count is non-zero and is left blank when
						// the count is 0, so the date is never formatted for a zero count.
						if(ulist.getUserFreeDay(i) != 0){
							Element cellType= xmlu.createElement("Cell");
							xmlu.setAttribute(cellType, "colid", "lastReleasedDate");
							xmlu.setText(cellType,DateUtil.getDateTime("yyyy-MM-dd",ulist.getUserLastReleasedDate(i)));
							xmlu.addContent(celldata,cellType);
						}else{
							Element cellType= xmlu.createElement("Cell");
							xmlu.setAttribute(cellType, "colid", "lastReleasedDate");
							xmlu.setText(cellType,"");
							xmlu.addContent(celldata,cellType);
						}
						
						Element cellMoneyRate= xmlu.createElement("Cell");
						xmlu.setAttribute(cellMoneyRate,"colid","userFreeDay");
						// The free-day count is written after the date column, as the last cell of
						// the row.
						xmlu.setText(cellMoneyRate,String.valueOf(ulist.getUserFreeDay(i)));
						xmlu.addContent(celldata,cellMoneyRate);
						
						xmlu.addContent(row, celldata);	
						
						xmlu.addContent(die,row);
					}
					return xmlu.getString(doc, true);
				 }catch (Exception e){
				 	this.log.error(e);
				 }
				 return null;
			}
		
		/**
		 * Builds a flat per-user utilisation grid from a ResUseRateList, with the same indexed
		 * loop, 1-based code column, name and description as getShowResRreeDay; only the last
		 * column differs.
		 */
		public String getShowResUserate (ResUseRateList ulist){
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getShowResUserate());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<ulist.getUserNum();i++) {						
					Element row = xmlu.createElement("RowData");				
					Element nodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(nodecol, "nodeid", ulist.getUserName(i));
					xmlu.addContent(row,nodecol);
					
					Element celldata=xmlu.createElement("CellData");
					
					Element cell= xmlu.createElement("Cell");
					xmlu.setAttribute(cell, "colid", "code");
					xmlu.setText(cell,String.valueOf(i+1));
					xmlu.addContent(celldata,cell);
					
					Element cellname= xmlu.createElement("Cell");
					xmlu.setAttribute(cellname, "colid", "name");
					xmlu.setText(cellname, ulist.getUserName(i));
					xmlu.addContent(celldata,cellname);
					
					Element cellde= xmlu.createElement("Cell");
					xmlu.setAttribute(cellde, "colid", "description");
					xmlu.setText(cellde, String.valueOf(ulist.getUserDescription(i)));
					xmlu.addContent(celldata,cellde);
					
					Element cellMoneyRate= xmlu.createElement("Cell");
					xmlu.setAttribute(cellMoneyRate,"colid","userUseRate");
					// The rate is turned into text by StringConvert.convertLongDouble rather than
					// String.valueOf, so its display form is decided there.
					xmlu.setText(cellMoneyRate,StringConvert.convertLongDouble(ulist.getUserUseRate(i)));
					xmlu.addContent(celldata,cellMoneyRate);
					
					xmlu.addContent(row, celldata);	
					
					xmlu.addContent(die,row);
				}
				return xmlu.getString(doc, true);
			 }catch (Exception e){
			 	this.log.error(e);
			 }
			 return null;
		}
		
		
		/**
		 * Builds the same user-then-projects tree as getShowResStatTree, from the same
		 * TeamResAssignStatVO input, but user rows carry no CellData and project cells use
		 * different colids.
		 */
		public String getNotReleasedResTree(List list) {
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getNotReleasedResTree());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					TeamResAssignStatVO teRAVO=(TeamResAssignStatVO)list.get(i);
					
					Element row = xmlu.createElement("RowData");
					
					Element name=xmlu.createElement("name");
					xmlu.setText(name,teRAVO.name);
					
					Element nodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(nodecol, "nodeid", "userName:"+teRAVO.name);
					xmlu.setAttribute(nodecol, "nodetypeid", "N0");
					xmlu.setAttribute(nodecol,"image","31");
					xmlu.addContent(row,name);
					xmlu.addContent(row,nodecol);
					
					// The user row has only the name and NodeData children, so the grid cells for
					// a user line are empty in this view.
					xmlu.addContent(die,row);
					
					ArrayList stuXML = teRAVO.assignprjs;
					for (int k=0;k<stuXML.size();k++) {
						TeamResAssignedProjectVO student = (TeamResAssignedProjectVO)stuXML.get(k);
						Element stuelement = xmlu.createElement("RowData");
						Element stuname=xmlu.createElement("name");
						xmlu.setText(stuname,student.projectname);
						Element stunodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(stunodecol, "nodeid", student.projectid+"");
						xmlu.setAttribute(stunodecol, "nodetypeid", "N1");
						xmlu.setAttribute(stunodecol,"image","09"/*项目*/);
						xmlu.addContent(stuelement,stuname);
						xmlu.addContent(stuelement,stunodecol);
							
						Element stucelldata=xmlu.createElement("CellData");
						Element stucell= xmlu.createElement("Cell");
						xmlu.setAttribute(stucell, "colid", "assignState");
						xmlu.setText(	stucell, ResConstants.getAssignStatusString(student.status));
						xmlu.addContent(stucelldata,stucell);
						
						Element procell= xmlu.createElement("Cell");
						// These colids are forecastStartDate and forecastEndDate, but the values
						// written into them are the assignment's plan start and end dates,
						// formatted as yyyy-MM-dd.
						xmlu.setAttribute(procell, "colid", "forecastStartDate");
						xmlu.setText(	procell, DateUtil.getDateTime("yyyy-MM-dd",student.planstartdate));
						xmlu.addContent(stucelldata,procell);
						
						Element endcell= xmlu.createElement("Cell");
						xmlu.setAttribute(endcell, "colid", "forecastEndDate");
						xmlu.setText(	endcell, DateUtil.getDateTime("yyyy-MM-dd",student.planenddate));
						xmlu.addContent(stucelldata,endcell);
						
						Element percell= xmlu.createElement("Cell");
						xmlu.setAttribute(percell, "colid", "percent");
						xmlu.setText(percell,student.assignpercent+"");
						xmlu.addContent(stucelldata,percell);
									
						xmlu.addContent(stuelement,stucelldata);
						xmlu.addContent(die,stuelement);
					}
				}
				return xmlu.getString(doc, true);
			 }catch (Exception e){
			 	this.log.error(e);
			 }
			 return null;
		}	
		
		/**
		 * Builds a tree of idle periods: one row per FreeResourceVO with its total free days,
		 * followed by one child row per free period with start, end and day count. Period data is
		 * read by index k from 0 up to getPeriodNum() minus 1.
		 */
		public String getStatConstrueIdlesseTree(List list) {
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getStatConstrueIdlesseTree());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					FreeResourceVO  freeRVO=(FreeResourceVO)list.get(i);
					
					Element row = xmlu.createElement("RowData");
					
					Element name=xmlu.createElement("name");
					xmlu.setText(name,freeRVO.getName());
					
					Element nodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(nodecol, "nodeid", "userName:"+freeRVO.getName());
					xmlu.setAttribute(nodecol, "nodetypeid", "N0");
					xmlu.setAttribute(nodecol,"image","31");
					xmlu.addContent(row,name);
					xmlu.addContent(row,nodecol);
					
					Element stucelldata=xmlu.createElement("CellData");
					Element stucell= xmlu.createElement("Cell");
					xmlu.setAttribute(stucell, "colid", "freeDay");
					// The user row shows the total free days; the child rows below show the
					// per-period counts under the same freeDay colid.
					xmlu.setText(	stucell, freeRVO.getTotalFreeDay()+"");
					xmlu.addContent(stucelldata,stucell);
					
					xmlu.addContent(row,stucelldata);
										
					xmlu.addContent(die,row);
					
					
					// A period count of 0 or less leaves the user row with no child rows.
					int freeNum = freeRVO.getPeriodNum();
					for(int k=0;k<freeNum;k++){
					Element stuelement = xmlu.createElement("RowData");
					Element stuname=xmlu.createElement("name");
					// The period label is a fixed prefix followed by the 1-based period number,
					// and the same string is used as the node id, so every user's first period has
					// the same node id.
					xmlu.setText(stuname,"时段"+(k+1));
					Element stunodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(stunodecol, "nodeid", "时段"+(k+1));
					xmlu.setAttribute(stunodecol, "nodetypeid", "N1");
					xmlu.setAttribute(stunodecol,"image","icon49");
					xmlu.addContent(stuelement,stuname);
					xmlu.addContent(stuelement,stunodecol);
						
					Element celldata=xmlu.createElement("CellData");
					Element stucell1= xmlu.createElement("Cell");
					xmlu.setAttribute(stucell1, "colid", "startDate");
					// Start, end and day count for period k all come from the same index, so
					// FreeResourceVO must return matching entries for one k.
					xmlu.setText(	stucell1, DateUtil.getDateTime("yyyy-MM-dd",freeRVO.getFreeStartdate(k)));
					xmlu.addContent(celldata,stucell1);
					
					Element stucell2= xmlu.createElement("Cell");
					xmlu.setAttribute(stucell2, "colid", "endDate");
					xmlu.setText(	stucell2, DateUtil.getDateTime("yyyy-MM-dd",freeRVO.getFreeEnddate(k)));
					xmlu.addContent(celldata,stucell2);
					
					Element stucell3= xmlu.createElement("Cell");
					xmlu.setAttribute(stucell3, "colid", "freeDay");
					xmlu.setText(	stucell3, freeRVO.getFreeDay(k)+"");
					xmlu.addContent(celldata,stucell3);
					
					xmlu.addContent(stuelement,celldata);
					xmlu.addContent(die,stuelement);
				 }
								
				}
				return xmlu.getString(doc, true);
			 }catch (Exception e){
			 	this.log.error(e);
			 }
			 return null;
		}
		
		/**
		 * Builds Gantt rows under TableDatas for users and their assignments: a Level 0 row per
		 * user with no Slice, then a Level 1 row with one plan-date Slice per assignment.
		 */
		public String getGanteTree2(List list){
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getGanteTree());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableDatas");
				for (int i=0;i<list.size();i++) {
					TeamResAssignStatVO student = (TeamResAssignStatVO)list.get(i);
					
					ArrayList reslist = student.assignprjs;
					// A user with no assignments still gets a Level 0 row, so every user appears
					// in the chart even when it has no bars.
					if (reslist.size() == 0) {
						Element childElement = xmlu.createElement("RowData");
						xmlu.setAttribute(childElement, "NodeID", "userID:"+student.id);
						xmlu.setAttribute(childElement, "Level", "0");
						xmlu.addContent(die,childElement);
					}else {
						for (int j=0;j<reslist.size();j++) {
							
							// The user row is emitted only on the first pass, so a user with two
							// assignments yields three rows in order: userID:7, assignmentid11,
							// assignmentid12. The j == 0 and later branches write the same
							// assignment row.
							if(j == 0){
								Element stuelement = xmlu.createElement("RowData");
								xmlu.setAttribute(stuelement, "NodeID","userID:"+student.id);
								xmlu.setAttribute(stuelement, "Level", "0");
								xmlu.addContent(die,stuelement);									
								
								
								TeamResAssignedProjectVO childVO = (TeamResAssignedProjectVO)reslist.get(j);	
								Element childElement = xmlu.createElement("RowData");
								// The assignment node id has no separator, so assignment 11
								// becomes "assignmentid11", while user ids use "userID:" with a
								// colon.
								xmlu.setAttribute(childElement, "NodeID", "assignmentid"+childVO.assignmentid);
								xmlu.setAttribute(childElement, "Level", "1");
								
								Element slice = xmlu.createElement("Slice");
								xmlu.setAttribute(slice, "Start", DateUtil.getDateTime("yyyy-MM-dd",childVO.planstartdate));
								xmlu.setAttribute(slice, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",childVO.planenddate));
								xmlu.setAttribute(slice, "Type", "1");
								xmlu.setAttribute(slice, "First", "100");
								xmlu.setAttribute(slice, "Last", "100");
								xmlu.addContent(childElement,slice);
								
								xmlu.addContent(die,childElement);
							}else{
								TeamResAssignedProjectVO childVO = (TeamResAssignedProjectVO)reslist.get(j);	
								
								Element childElement = xmlu.createElement("RowData");
								xmlu.setAttribute(childElement, "NodeID", "assignmentid"+childVO.assignmentid);
								xmlu.setAttribute(childElement, "Level", "1");
								
								Element slice = xmlu.createElement("Slice");
								xmlu.setAttribute(slice, "Start", DateUtil.getDateTime("yyyy-MM-dd",childVO.planstartdate));
								xmlu.setAttribute(slice, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",childVO.planenddate));
								xmlu.setAttribute(slice, "Type", "1");
								xmlu.setAttribute(slice, "First", "100");
								xmlu.setAttribute(slice, "Last", "100");
								xmlu.addContent(childElement,slice);
								
								xmlu.addContent(die,childElement);
							}
						}
					}
				}
				return xmlu.getString(doc, true);
			}catch (Exception e){
				this.log.error(e);
			}
			return null;
		}
		/**
		 * Builds the resource query tree: one N0 row per user with two flag images and three
		 * cells, then one N1 row per assignment with status, plan dates and percentage. querynamed
		 * decides, together with each user's isselfmanage, which context menu and hidden-column
		 * value a user row gets.
		 */
		public String getQueryResourceTree(ArrayList list,boolean querynamed){
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getQueryResourceTree());
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					TeamResAssignStatVO student = (TeamResAssignStatVO)list.get(i);
					
					ArrayList reslist = student.assignprjs;
					// With no assignments only the user row is written; the branch below writes
					// the same user row before its first assignment, so both cases share one
					// layout.
					if (reslist.size() == 0) {//用户树
						Element stuelement = xmlu.createElement("RowData");
						
						//姓名
						Element Node_name=xmlu.createElement("name");
						xmlu.setText(Node_name,student.name);
						
						Element stunodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(stunodecol, "nodeid", "userID:"+student.id);
						xmlu.setAttribute(stunodecol, "nodetypeid", "N0");
						xmlu.setAttribute(stunodecol,"image","31");
						Element FlagData=xmlu.createElement("FlagData");
						//可用
						Element flag_element1 = xmlu.createElement("Flag");
						xmlu.setAttribute(flag_element1, "colid", "FLAG1");
						// FLAG1 shows the useable value mapped through getUseAbleImageStr and
						// FLAG2 the characmatch value through getCharacMatchImageStr; for example
						// useable 1 gives imageid "0".
						xmlu.setAttribute(flag_element1, "imageid",getUseAbleImageStr(student.useable));
						
						//是否匹配
						Element flag_element2 = xmlu.createElement("Flag");
						xmlu.setAttribute(flag_element2, "colid", "FLAG2");
						xmlu.setAttribute(flag_element2, "imageid",getCharacMatchImageStr(student.characmatch));		
						
						FlagData.addContent(flag_element1);
						FlagData.addContent(flag_element2);
						
						Element CellData=xmlu.createElement("CellData");	
						Element mantype_Cell= xmlu.createElement("Cell");//是否自主管理
						xmlu.setAttribute(mantype_Cell, "colid", "column1");
						// column1 starts at the negative label and switches to the positive one
						// only when isselfmanage is true.
						String   tmpb="否";
						if(student.isselfmanage)   tmpb="是";
						xmlu.setText(mantype_Cell,tmpb);
						xmlu.addContent(CellData,mantype_Cell);

						Element protype_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(protype_Cell, "colid", "column7");
						xmlu.setText(protype_Cell,student.resourceTypeName);
						xmlu.addContent(CellData,protype_Cell);
						// A user row gets CMenu "named" and column6 "false" when querynamed is
						// true or the user is self-managed; only when both are false does it get
						// "virtual" and "true". For example querynamed false with isselfmanage
						// true still gives "named".
						if(querynamed || student.isselfmanage){
							Element gv= xmlu.createElement("CMenu");
							xmlu.setText(gv,String.valueOf("named"));
							xmlu.addContent(stuelement,gv);
							
							Element hide_Cell= xmlu.createElement("Cell");
							xmlu.setAttribute(hide_Cell, "colid", "column6");
							xmlu.setText(hide_Cell,"false");
							xmlu.addContent(CellData,hide_Cell);
						}else{
							Element gv= xmlu.createElement("CMenu");
							xmlu.setText(gv,String.valueOf("virtual"));
							xmlu.addContent(stuelement,gv);
							
							Element hide_Cell= xmlu.createElement("Cell");
							xmlu.setAttribute(hide_Cell, "colid", "column6");
							xmlu.setText(hide_Cell,"true");
							xmlu.addContent(CellData,hide_Cell);
						}
						
						// The CMenu element was added first, so each user row's children end up in
						// the order CMenu, name, NodeData, FlagData, CellData.
						xmlu.addContent(stuelement,Node_name);
						xmlu.addContent(stuelement,stunodecol);
						xmlu.addContent(stuelement,FlagData);
						xmlu.addContent(stuelement,CellData);
						xmlu.addContent(die,stuelement);
						
					}else {
						for (int j=0;j<reslist.size();j++) {
							
							// On the first assignment the user row is written, then the assignment
							// row; later passes write only assignment rows, keeping each user's
							// assignments directly after it.
							if(j == 0){
								Element stuelement = xmlu.createElement("RowData");
								Element Node_name=xmlu.createElement("name");
								xmlu.setText(Node_name,student.name);
								
								Element stunodecol= xmlu.createElement("NodeData");
								xmlu.setAttribute(stunodecol, "nodeid", "userID:"+student.id);
								xmlu.setAttribute(stunodecol, "nodetypeid", "N0");
								xmlu.setAttribute(stunodecol,"image","31");
								Element FlagData=xmlu.createElement("FlagData");
								//可用
								Element flag_element1 = xmlu.createElement("Flag");
								xmlu.setAttribute(flag_element1, "colid", "FLAG1");
								xmlu.setAttribute(flag_element1, "imageid",getUseAbleImageStr(student.useable));
								
								//是否匹配
								Element flag_element2 = xmlu.createElement("Flag");
								xmlu.setAttribute(flag_element2, "colid", "FLAG2");
								xmlu.setAttribute(flag_element2, "imageid",getCharacMatchImageStr(student.characmatch));		
								
								FlagData.addContent(flag_element1);
								FlagData.addContent(flag_element2);
								Element CellData=xmlu.createElement("CellData");	
								Element mantype_Cell= xmlu.createElement("Cell");//是否自主管理
								xmlu.setAttribute(mantype_Cell, "colid", "column1");
								String   tmpb="否";
								if(student.isselfmanage)   tmpb="是";
								xmlu.setText(mantype_Cell,tmpb);
								xmlu.addContent(CellData,mantype_Cell);
								
								Element protype_Cell= xmlu.createElement("Cell");
								xmlu.setAttribute(protype_Cell, "colid", "column7");
								xmlu.setText(protype_Cell,student.resourceTypeName);
								xmlu.addContent(CellData,protype_Cell);
								if(querynamed || student.isselfmanage){
									Element gv= xmlu.createElement("CMenu");
									xmlu.setText(gv,String.valueOf("named"));
									xmlu.addContent(stuelement,gv);
									
									Element hide_Cell= xmlu.createElement("Cell");
									xmlu.setAttribute(hide_Cell, "colid", "column6");
									xmlu.setText(hide_Cell,"false");
									xmlu.addContent(CellData,hide_Cell);
								}else{									
									Element gv= xmlu.createElement("CMenu");
									xmlu.setText(gv,String.valueOf("virtual"));
									xmlu.addContent(stuelement,gv);
									
									Element hide_Cell= xmlu.createElement("Cell");
									xmlu.setAttribute(hide_Cell, "colid", "column6");
									xmlu.setText(hide_Cell,"true");
									xmlu.addContent(CellData,hide_Cell);
								}
								
								xmlu.addContent(stuelement,Node_name);
								xmlu.addContent(stuelement,stunodecol);
								xmlu.addContent(stuelement,FlagData);
								xmlu.addContent(stuelement,CellData);
								xmlu.addContent(die,stuelement);
								
								
								TeamResAssignedProjectVO childVO = (TeamResAssignedProjectVO)reslist.get(j);	
								Element childElement = xmlu.createElement("RowData");
								//项目名称
								Element child_name=xmlu.createElement("name");
								xmlu.setText(child_name,childVO.projectname);
								Element childnodecol= xmlu.createElement("NodeData");
								xmlu.setAttribute(childnodecol, "nodeid", "assignmentid"+childVO.assignmentid);
								xmlu.setAttribute(childnodecol, "nodetypeid", "N1");
								xmlu.setAttribute(childnodecol,"image","09"/*项目*/);
								
								Element CellData2=xmlu.createElement("CellData");	
								
								Element state_column= xmlu.createElement("Cell");//分配状态
								xmlu.setAttribute(state_column, "colid", "column2");
								xmlu.setText(	state_column, ResConstants.getAssignStatusString(childVO.status));
								xmlu.addContent(CellData2,state_column);
								
								Element pro_start_column= xmlu.createElement("Cell");//计划开始时间
								xmlu.setAttribute(pro_start_column, "colid", "column3");
								// Plan dates here go through String.valueOf rather than DateUtil,
								// so the text is whatever the field's own string form is, not the
								// yyyy-MM-dd pattern used elsewhere.
								xmlu.setText( pro_start_column, String.valueOf(childVO.planstartdate));
								xmlu.addContent(CellData2,pro_start_column); 
								
								Element pro_end_column= xmlu.createElement("Cell");//计划结束时间
								xmlu.setAttribute(pro_end_column, "colid", "column4");
								xmlu.setText(	pro_end_column, String.valueOf(childVO.planenddate));
								xmlu.addContent(CellData2,pro_end_column);
								
								Element pro_ass_column= xmlu.createElement("Cell");//分配比例
								xmlu.setAttribute(pro_ass_column, "colid", "column5");
								xmlu.setText(pro_ass_column,String.valueOf(childVO.assignpercent));
								xmlu.addContent(CellData2,pro_ass_column); 
								
								
								xmlu.addContent(childElement,child_name);
								xmlu.addContent(childElement,childnodecol);
								xmlu.addContent(childElement,CellData2);
								
								xmlu.addContent(die,childElement);
							}else{
								TeamResAssignedProjectVO childVO = (TeamResAssignedProjectVO)reslist.get(j);	
								
								Element childElement = xmlu.createElement("RowData");
								//项目名称
								Element child_name=xmlu.createElement("name");
								xmlu.setText(child_name,childVO.projectname);
								Element childnodecol= xmlu.createElement("NodeData");
								xmlu.setAttribute(childnodecol, "nodeid", "assignmentid"+childVO.assignmentid);
								xmlu.setAttribute(childnodecol, "nodetypeid", "N1");
								xmlu.setAttribute(childnodecol,"image","09"/*项目*/);
								
								Element CellData=xmlu.createElement("CellData");	
								
								Element state_column= xmlu.createElement("Cell");//分配状态
								xmlu.setAttribute(state_column, "colid", "column2");
								xmlu.setText(	state_column, ResConstants.getAssignStatusString(childVO.status));
								xmlu.addContent(CellData,state_column);
								
								Element pro_start_column= xmlu.createElement("Cell");//计划开始时间
								xmlu.setAttribute(pro_start_column, "colid", "column3");
								xmlu.setText( pro_start_column, String.valueOf(childVO.planstartdate));
								xmlu.addContent(CellData,pro_start_column); 
								
								Element pro_end_column= xmlu.createElement("Cell");//计划结束时间
								xmlu.setAttribute(pro_end_column, "colid", "column4");
								xmlu.setText(	pro_end_column, String.valueOf(childVO.planenddate));
								xmlu.addContent(CellData,pro_end_column);
								
								Element pro_ass_column= xmlu.createElement("Cell");//分配比例
								xmlu.setAttribute(pro_ass_column, "colid", "column5");
								xmlu.setText(pro_ass_column,String.valueOf(childVO.assignpercent));
								xmlu.addContent(CellData,pro_ass_column); 
								
								
								xmlu.addContent(childElement,child_name);
								xmlu.addContent(childElement,childnodecol);
								xmlu.addContent(childElement,CellData);
								
								xmlu.addContent(die,childElement);								
							}
						}
					}
				}
				return xmlu.getString(doc, true);
			}catch (Exception e){
				this.log.error(e);
			}
			return null;
		}
		
		
		
		//流程图,甘特图横道图
		public String getGanteTree(List list) {
				// Builds Gantt rows for resource requests: a request bar for each request with
				// ismatch 0, then for each of its assignments a row with a plan Slice of Type 1
				// and a forecast Slice of Type 2.
				XMLUtils xmlu = new XMLUtils();
				XMLData xd = new XMLData();
				try{
					Document doc =xmlu.createDocument(xd.getGanteTree());
					Element root = xmlu.getRootElement(doc);
					Element die = xmlu.getChild(root, "TableDatas");
					for (int i=0;i<list.size();i++) {
						ProjectResRequestVO student = (ProjectResRequestVO)list.get(i);
						
						ArrayList reslist = student.reslist;
						// Only requests with ismatch 0 get their own row; its single Slice of Type
						// 5 spans the request's forecast start and end dates.
						if(student.ismatch==0){
							Element childElement = xmlu.createElement("RowData");
							xmlu.setAttribute(childElement, "NodeID", "reqid"+student.reqid);
							xmlu.setAttribute(childElement, "Level", "0");
							
							Element childslice = xmlu.createElement("Slice");
							xmlu.setAttribute(childslice, "Start", DateUtil.getDateTime("yyyy-MM-dd",student.forecaststartdate));
							xmlu.setAttribute(childslice, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",student.forecastenddate));
							xmlu.setAttribute(childslice, "Type", "5");
							xmlu.setAttribute(childslice, "First", "100");
							xmlu.setAttribute(childslice, "Last", "100");
							xmlu.addContent(childElement,childslice);
							
							xmlu.addContent(die,childElement);
						}
							
							// The assignment loop runs for every request, whatever its ismatch
							// value; only the level of the rows changes.
							for (int k=0;k<reslist.size();k++){
								ProjectResAssignmentVO greatchildVO = (ProjectResAssignmentVO)reslist.get(k);	
								// Assignments of an ismatch 0 request sit at Level 1 under the
								// request row; for any other ismatch there is no request row, so
								// the assignments are written at Level 0 instead.
								if(student.ismatch==0){						
									Element greatchildElement = xmlu.createElement("RowData");
									// The assignment NodeID is the bare number, while request rows
									// use the "reqid" prefix, so the two kinds of id cannot
									// collide even when the numbers match.
									xmlu.setAttribute(greatchildElement, "NodeID", greatchildVO.assignmentid+"");
									xmlu.setAttribute(greatchildElement, "Level", "1");
									Element gslice_plan= xmlu.createElement("Slice");
									xmlu.setAttribute(gslice_plan, "Start",DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.planstartdate));
									xmlu.setAttribute(gslice_plan, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.planenddate));
									xmlu.setAttribute(gslice_plan, "Type", "1");
									xmlu.setAttribute(gslice_plan, "First", "100");
									xmlu.setAttribute(gslice_plan, "Last", "100");
									xmlu.addContent(greatchildElement,gslice_plan);
									
									Element gslice_force = xmlu.createElement("Slice");
									xmlu.setAttribute(gslice_force, "Start", DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.forecaststartdate));
									xmlu.setAttribute(gslice_force, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.forecastenddate));
									xmlu.setAttribute(gslice_force, "Type", "2");
									xmlu.setAttribute(gslice_force, "First", "100");
									xmlu.setAttribute(gslice_force, "Last", "100");
									xmlu.addContent(greatchildElement,gslice_force);
									
									xmlu.addContent(die,greatchildElement);
								}else{
									Element greatchildElement = xmlu.createElement("RowData");
									xmlu.setAttribute(greatchildElement, "NodeID", greatchildVO.assignmentid+"");
									xmlu.setAttribute(greatchildElement, "Level", "0");
									Element gslice_plan= xmlu.createElement("Slice");
									xmlu.setAttribute(gslice_plan, "Start",DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.planstartdate));
									xmlu.setAttribute(gslice_plan, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.planenddate));
									xmlu.setAttribute(gslice_plan, "Type", "1");
									xmlu.setAttribute(gslice_plan, "First", "100");
									xmlu.setAttribute(gslice_plan, "Last", "100");
									xmlu.addContent(greatchildElement,gslice_plan);
									
									Element gslice_force = xmlu.createElement("Slice");
									xmlu.setAttribute(gslice_force, "Start", DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.forecaststartdate));
									xmlu.setAttribute(gslice_force, "Finish",  DateUtil.getDateTime("yyyy-MM-dd",greatchildVO.forecastenddate));
									xmlu.setAttribute(gslice_force, "Type", "2");
									xmlu.setAttribute(gslice_force, "First", "100");
									xmlu.setAttribute(gslice_force, "Last", "100");
									xmlu.addContent(greatchildElement,gslice_force);
									
									xmlu.addContent(die,greatchildElement);
								}
							}
					}
					return xmlu.getString(doc, true);
				}catch (Exception e){
					this.log.error(e);
				}
				return null;
		}	
		
		
		//资源分配模块：资源分配计划程序：人力资源计划书分配项目
		public String getResourceProjectResRequestTreeXML2(List list, ResMgrResplanResFlagVO  resflagvo,ResMgrResplanBtnStatVO btnstatvo) {
			// Builds the request tree for the resource-plan screen: for each ProjectResRequestVO
			// an optional request row, then one row per assignment with count, percentage, actual,
			// forecast, plan and modified dates, resource name, status and button flags. resflagvo
			// decides per user whether menus and buttons are enabled, and btnstatvo feeds
			// getbuttonStateStr.
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				// The template itself is built from btnstatvo, so the same object shapes both the
				// document header and every row's button-state cell.
				Document doc =xmlu.createDocument(xd.getProjectResRequestTree2(btnstatvo));
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					ProjectResRequestVO student = (ProjectResRequestVO)list.get(i);
					
					// The request row is written only for requests with ismatch 0; for other
					// requests only the assignment rows appear.
					if(student.ismatch==0){
					Element row = xmlu.createElement("RowData");
					
					Element Node_name=xmlu.createElement("name");
					xmlu.setText(Node_name,student.name);
					
					//树节点
					Element nodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(nodecol, "nodeid", "reqid" + student.reqid);
					xmlu.setAttribute(nodecol, "nodetypeid", "N0");
					xmlu.setAttribute(nodecol,"image","36");
					
					int length = student.count;
					
					//表格数据
					Element CellData=xmlu.createElement("CellData");
					//数量
					Element count_column= xmlu.createElement("Cell");
					xmlu.setAttribute(count_column, "colid", "column1");
					xmlu.setText( count_column, String.valueOf(length));
					
					
					//百分比
					Element percent_column= xmlu.createElement("Cell");
					xmlu.setAttribute(percent_column, "colid", "column2");
					xmlu.setText(	percent_column, String.valueOf(student.percent));
					
					
					//实际开始时间
					Element actual_startdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(actual_startdate_column, "colid", "column12");
					// A request has no actual, plan or modified dates of its own, so those columns
					// are written as empty strings to keep the same set of columns as the
					// assignment rows.
					xmlu.setText(	actual_startdate_column, String.valueOf(""));
					
					
					//实际结束时间
					Element actual_enddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(actual_enddate_column, "colid", "column13");
					xmlu.setText(	actual_enddate_column, String.valueOf(""));
					
					
					//请求开始时间
					Element forecaststartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(forecaststartdate_column, "colid", "column3");
					// notNull swaps a null date for an empty string, so the cell shows nothing
					// instead of the text "null" that String.valueOf would give.
					xmlu.setText(	forecaststartdate_column, String.valueOf(notNull(student.forecaststartdate)));
					
					
					//请求结束时间
					Element forecastenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(forecastenddate_column, "colid", "column4");
					xmlu.setText(	forecastenddate_column, String.valueOf(notNull(student.forecastenddate)));
					
					
					//计划开始时间
					Element planstartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(planstartdate_column, "colid", "column5");
					xmlu.setText(	planstartdate_column, String.valueOf(""));
					
					
					//计划结束时间
					Element planenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(planenddate_column, "colid", "column6");
					xmlu.setText(	planenddate_column, String.valueOf(""));
					
					
					//修改开始时间
					Element modifystartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(modifystartdate_column, "colid", "column7");
					xmlu.setText(	modifystartdate_column, String.valueOf(""));
					
					
					//修改结束时间
					Element modifyenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(modifyenddate_column, "colid", "column8");
					xmlu.setText(	modifyenddate_column, String.valueOf(""));
					

					//修改资源名称
					Element modifyresname_column= xmlu.createElement("Cell");
					xmlu.setAttribute(modifyresname_column, "colid", "column9");
					xmlu.setText(	modifyresname_column, String.valueOf(""));
					
					
					//状态
					Element state_column= xmlu.createElement("Cell");
					xmlu.setAttribute(state_column, "colid", "column10");
					xmlu.setText( state_column, String.valueOf(student.status));
					
				    //修改百分比
					Element resshare_column= xmlu.createElement("Cell");
					xmlu.setAttribute(resshare_column, "colid", "column14");
					xmlu.setText(	resshare_column, String.valueOf(""));
					
					
					// column15 to column18 are appended before the other cells, so the XML order
					// is 15, 16, 17, 18, 1, 2, 12, 13, 3 to 10, 14, 11 rather than numeric; each
					// cell is found by its colid, not its position.
					Element mantype_Cell= xmlu.createElement("Cell");
					xmlu.setAttribute(mantype_Cell, "colid", "column15");
					xmlu.setText(mantype_Cell,String.valueOf(0));
					xmlu.addContent(CellData,mantype_Cell);
					
					Element protype_Cell= xmlu.createElement("Cell");
					xmlu.setAttribute(protype_Cell, "colid", "column16");
					xmlu.setText(protype_Cell,String.valueOf(0));
					xmlu.addContent(CellData,protype_Cell);
					
					Element result_Cell= xmlu.createElement("Cell");
					xmlu.setAttribute(result_Cell, "colid", "column17");
					// column17 holds a constant marker for request rows, while assignment rows put
					// "assignstatus:" plus their status in the same column.
					xmlu.setText(result_Cell,"requirementQueue");
					xmlu.addContent(CellData,result_Cell);
					
					
					//菜单
					Element gv= xmlu.createElement("CMenu");
					xmlu.setText(gv,String.valueOf("CMV"));
					xmlu.addContent(row,gv);
					
					
					Element intemployee= xmlu.createElement("Cell");
					xmlu.setAttribute(intemployee, "colid", "column11");
					xmlu.setText(	intemployee, "virtual");
					
					//按钮状态
					Element pro_buttonstate= xmlu.createElement("Cell");
					xmlu.setAttribute(pro_buttonstate, "colid", "column18");
					// Request rows ask getbuttonStateStr with flag false and status 100, which no
					// assignment row uses, since assignment rows pass their own assignstatus.
					xmlu.setText(	pro_buttonstate, getbuttonStateStr(btnstatvo, false, 100, true, false));
					xmlu.addContent(CellData,pro_buttonstate);
					
					xmlu.addContent(row,Node_name);
					xmlu.addContent(row,nodecol);
					
					xmlu.addContent(CellData,count_column);	//数量	
					xmlu.addContent(CellData,percent_column);//百分比
					
					xmlu.addContent(CellData,actual_startdate_column);//实际开始时间
					xmlu.addContent(CellData,actual_enddate_column);//实际结束时间
					
					xmlu.addContent(CellData,forecaststartdate_column);//请求开始时间
					xmlu.addContent(CellData,forecastenddate_column);//请求结束时间
					
					xmlu.addContent(CellData,planstartdate_column);//计划开始时间
					xmlu.addContent(CellData,planenddate_column);//计划结束时间
					
					
					xmlu.addContent(CellData,modifystartdate_column);//修改开始时间
					xmlu.addContent(CellData,modifyenddate_column);//修改结束时间
					
					xmlu.addContent(CellData,modifyresname_column);//修改资源名称
					xmlu.addContent(CellData,state_column);//状态	
					xmlu.addContent(CellData,resshare_column);//修改比例
					xmlu.addContent(CellData,intemployee);//是否虚拟类型
					
					xmlu.addContent(row,CellData);//表格数据		
					xmlu.addContent(die,row);
					}
				// The assignment loop runs for every request regardless of ismatch; ismatch only
				// decides which of the two row layouts below is used.
				ArrayList reslist = student.reslist;
					for(int m=0;m<reslist.size();m++){
						ProjectResAssignmentVO greatchild = (ProjectResAssignmentVO)reslist.get(m);
						// ismatch 0 gives an N1 row under the request with column11
						// "virtual_child" and menu suffix "_V"; any other value gives a top-level
						// N0 row with column11 "named", suffix "_N" and false for the last two
						// button arguments.
						if(student.ismatch==0){
						Element childelement = xmlu.createElement("RowData");
						
						Element risk_name=xmlu.createElement("name");
						xmlu.setText(risk_name,greatchild.name);
						
						//树节点
						Element riskchildnodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(riskchildnodecol, "nodeid",greatchild.assignmentid+"");
						xmlu.setAttribute(riskchildnodecol, "nodetypeid", "N1");
						// The node image is chosen from the assignment status by ResConstants, so
						// it changes with each row's status.
						xmlu.setAttribute(riskchildnodecol,"image",ResConstants.getAssignStatusImage(greatchild.assignstatus));
						
						int length1= greatchild.count;
						
						//表格数据
						Element riskCellData=xmlu.createElement("CellData");
						
						//资源数
						Element riskcount_column= xmlu.createElement("Cell");
						xmlu.setAttribute(riskcount_column, "colid", "column1");
						xmlu.setText( riskcount_column, String.valueOf(length1));
						
						
						//百分比
						Element riskpercent_column= xmlu.createElement("Cell");
						xmlu.setAttribute(riskpercent_column, "colid", "column2");
						xmlu.setText(	riskpercent_column, String.valueOf(greatchild.percent));
						
						
						//实际开始时间
						Element risk_actual_startdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_actual_startdate_column, "colid", "column12");
						xmlu.setText(	risk_actual_startdate_column, String.valueOf(notNull(greatchild.actualstartdate)));
						
						
						//实际结束时间
						Element risk_actual_enddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_actual_enddate_column, "colid", "column13");
						xmlu.setText(	risk_actual_enddate_column, String.valueOf(notNull(greatchild.actualenddate)));
						
						
						//请求开始时间
						Element risk_forecaststartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_forecaststartdate_column, "colid", "column3");
						xmlu.setText(	risk_forecaststartdate_column, String.valueOf(notNull(greatchild.forecaststartdate)));
						
						
						//请求结束时间
						Element risk_forecastenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_forecastenddate_column, "colid", "column4");
						xmlu.setText(	risk_forecastenddate_column, String.valueOf(notNull(greatchild.forecastenddate)));
						
						
						//计划开始时间
						Element risk_planstartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_planstartdate_column, "colid", "column5");
						xmlu.setText(	risk_planstartdate_column, String.valueOf(notNull(greatchild.planstartdate)));
						
						
						//计划结束时间
						Element risk_planenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_planenddate_column, "colid", "column6");
						xmlu.setText(	risk_planenddate_column, String.valueOf(notNull(greatchild.planenddate)));						
						
						//修改开始时间
						Element risk_modifystartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifystartdate_column, "colid", "column7");
						xmlu.setText(	risk_modifystartdate_column, String.valueOf(notNull(greatchild.modifystartdate)));
						
						
						//修改结束时间
						Element risk_modifyenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifyenddate_column, "colid", "column8");
						xmlu.setText(	risk_modifyenddate_column, String.valueOf(notNull(greatchild.modifyenddate)));
						
						
						//修改资源名称
						Element risk_modifyresname_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifyresname_column, "colid", "column9");
						// The resource name goes through String.valueOf without notNull, so a null
						// name shows as the text "null".
						xmlu.setText(	risk_modifyresname_column, String.valueOf(greatchild.resname));
						
						
						//状态
						Element risk_state_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_state_column, "colid", "column10");
						xmlu.setText( risk_state_column, String.valueOf(greatchild.status));
						
						//修改百分比
						Element risk_resshare_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_resshare_column, "colid", "column14");
						xmlu.setText(	risk_resshare_column, String.valueOf(greatchild.modifypercent));
						
						Element risk_intemployee= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_intemployee, "colid", "column11");
						xmlu.setText(	risk_intemployee, "virtual_child");
						
						//员工id
						Element risk_intemployeestring= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_intemployeestring, "colid", "column15");
						xmlu.setText(	risk_intemployeestring,String.valueOf(greatchild.userid));
						xmlu.addContent(riskCellData,risk_intemployeestring);
						
						Element result_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell, "colid", "column16");
						// subjectTo is asked three times per row with the same user id, for this
						// cell, the menu and the buttons; all three must agree for the row to be
						// consistent.
						xmlu.setText(result_Cell,String.valueOf(resflagvo.subjectTo(greatchild.userid)));
						xmlu.addContent(riskCellData,result_Cell);
						
						Element result_Cell1= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell1, "colid", "column17");
						// The status is written as the text "assignstatus:" followed by the
						// number, for example "assignstatus:3".
						xmlu.setText(result_Cell1,String.valueOf("assignstatus:" + greatchild.assignstatus));//赋予的状态
						xmlu.addContent(riskCellData,result_Cell1);
						
						
						//菜单
						Element result_Cell2= xmlu.createElement("CMenu");
						// The menu id is built from the status only when subjectTo is true: status
						// 3 gives "CM3_V"; when subjectTo is false the menu is "CM0" whatever the
						// status.
						xmlu.setText(result_Cell2,resflagvo.subjectTo(greatchild.userid)?("CM"+ greatchild.assignstatus +"_V"):"CM0");
						xmlu.addContent(childelement,result_Cell2);
						
						//按钮状态
						Element intemployeebuttonstate= xmlu.createElement("Cell");
						xmlu.setAttribute(intemployeebuttonstate, "colid", "column18");
						// subjectTo's result and the assignment status are passed on to
						// getbuttonStateStr, so the row's buttons follow both the user check and
						// the assignment's state.
						xmlu.setText(	intemployeebuttonstate,getbuttonStateStr(btnstatvo, resflagvo.subjectTo(greatchild.userid), greatchild.assignstatus, true, true));
						xmlu.addContent(riskCellData,intemployeebuttonstate);
						

						//原因
						Element risk_reason_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_reason_Cell, "colid", "column19");
						// The reason column repeats the parent request's remark on every
						// assignment row, not a value from the assignment.
						xmlu.setText( risk_reason_Cell,student.remark);
						xmlu.addContent(riskCellData,risk_reason_Cell);
						
						xmlu.addContent(childelement,risk_name);
						xmlu.addContent(childelement,riskchildnodecol);
						
						xmlu.addContent(riskCellData,riskcount_column);	//数量	
						xmlu.addContent(riskCellData,riskpercent_column);//百分比
						
						xmlu.addContent(riskCellData,risk_actual_startdate_column);//实际开始时间
						xmlu.addContent(riskCellData,risk_actual_enddate_column);//实际结束时间
						
						xmlu.addContent(riskCellData,risk_forecaststartdate_column);//请求开始时间
						xmlu.addContent(riskCellData,risk_forecastenddate_column);//请求结束时间
						
						xmlu.addContent(riskCellData,risk_planstartdate_column);//计划开始时间
						xmlu.addContent(riskCellData,risk_planenddate_column);//计划结束时间
						
						xmlu.addContent(riskCellData,risk_modifystartdate_column);//修改开始时间
						xmlu.addContent(riskCellData,risk_modifyenddate_column);//修改结束时间
						
						xmlu.addContent(riskCellData,risk_modifyresname_column);//修改资源名称
						xmlu.addContent(riskCellData,risk_state_column);//状态	
						xmlu.addContent(riskCellData,risk_resshare_column);//修改比例
						xmlu.addContent(riskCellData,risk_intemployee);
						
						xmlu.addContent(childelement, riskCellData);	
									
						xmlu.addContent(die,childelement);
						}else{
						// Same cells as the branch above, differing only in nodetypeid N0,
						// column11 "named", the "_N" menu suffix and false for the last two
						// getbuttonStateStr arguments.
						Element childelement = xmlu.createElement("RowData");
						
						Element risk_name=xmlu.createElement("name");
						xmlu.setText(risk_name,greatchild.name);
						
						//树节点
						Element riskchildnodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(riskchildnodecol, "nodeid",greatchild.assignmentid+"");
						xmlu.setAttribute(riskchildnodecol, "nodetypeid", "N0");
						xmlu.setAttribute(riskchildnodecol,"image",ResConstants.getAssignStatusImage(greatchild.assignstatus));
						
						int length1= greatchild.count;
						
						//表格数据
						Element riskCellData=xmlu.createElement("CellData");
						
						//资源数
						Element riskcount_column= xmlu.createElement("Cell");
						xmlu.setAttribute(riskcount_column, "colid", "column1");
						xmlu.setText( riskcount_column, String.valueOf(length1));
						
						//百分比
						Element riskpercent_column= xmlu.createElement("Cell");
						xmlu.setAttribute(riskpercent_column, "colid", "column2");
						xmlu.setText(	riskpercent_column, String.valueOf(greatchild.percent));
						
						//实际开始时间
						Element risk_actual_startdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_actual_startdate_column, "colid", "column12");
						xmlu.setText(	risk_actual_startdate_column, String.valueOf(notNull(greatchild.actualstartdate)));
						
						//实际结束时间
						Element risk_actual_enddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_actual_enddate_column, "colid", "column13");
						xmlu.setText(	risk_actual_enddate_column, String.valueOf(notNull(greatchild.actualenddate)));
						
						//请求开始时间
						Element risk_forecaststartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_forecaststartdate_column, "colid", "column3");
						xmlu.setText(	risk_forecaststartdate_column, String.valueOf(notNull(greatchild.forecaststartdate)));
						
						//请求结束时间
						Element risk_forecastenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_forecastenddate_column, "colid", "column4");
						xmlu.setText(	risk_forecastenddate_column, String.valueOf(notNull(greatchild.forecastenddate)));
						
						//计划开始时间
						Element risk_planstartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_planstartdate_column, "colid", "column5");
						xmlu.setText(	risk_planstartdate_column, String.valueOf(notNull(greatchild.planstartdate)));
						
						//计划结束时间
						Element risk_planenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_planenddate_column, "colid", "column6");
						xmlu.setText(	risk_planenddate_column, String.valueOf(notNull(greatchild.planenddate)));
						
						//修改开始时间
						Element risk_modifystartdate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifystartdate_column, "colid", "column7");
						xmlu.setText(	risk_modifystartdate_column, String.valueOf(notNull(greatchild.modifystartdate)));
						
						//修改结束时间
						Element risk_modifyenddate_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifyenddate_column, "colid", "column8");
						xmlu.setText(	risk_modifyenddate_column, String.valueOf(notNull(greatchild.modifyenddate)));
						
						//修改资源名称
						Element risk_modifyresname_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_modifyresname_column, "colid", "column9");
						xmlu.setText(	risk_modifyresname_column, String.valueOf(greatchild.resname));
						
						//状态
						Element risk_state_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_state_column, "colid", "column10");
						xmlu.setText( risk_state_column, String.valueOf(greatchild.status));
						
						//修改百分比
						Element risk_resshare_column= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_resshare_column, "colid", "column14");
						xmlu.setText(	risk_resshare_column, String.valueOf(greatchild.modifypercent));
						
						Element risk_intemployee= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_intemployee, "colid", "column11");
						xmlu.setText(	risk_intemployee, "named");
						
						//员工id
						Element risk_intemployeestring= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_intemployeestring, "colid", "column15");
						xmlu.setText(	risk_intemployeestring,String.valueOf(greatchild.userid));
						xmlu.addContent(riskCellData,risk_intemployeestring);
						
						Element result_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell, "colid", "column16");
						xmlu.setText(result_Cell,String.valueOf(resflagvo.subjectTo(greatchild.userid)));
						xmlu.addContent(riskCellData,result_Cell);
						
						Element result_Cell1= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell1, "colid", "column17");
						xmlu.setText(result_Cell1,String.valueOf("assignstatus:" + greatchild.assignstatus));//赋予的状态
						xmlu.addContent(riskCellData,result_Cell1);
						
						//菜单
						Element result_Cell2= xmlu.createElement("CMenu");
						// With subjectTo true and status 2 this gives "CM2_N"; otherwise "CM0".
						xmlu.setText(result_Cell2,resflagvo.subjectTo(greatchild.userid)?("CM"+ greatchild.assignstatus +"_N"):"CM0");
						xmlu.addContent(childelement,result_Cell2);
						
						//按钮状态
						Element intemployeebuttonstate= xmlu.createElement("Cell");
						xmlu.setAttribute(intemployeebuttonstate, "colid", "column18");
						// Passing false, false here, against true, true in the other branch, is
						// the only input that separates this row's button flags from a matched
						// request's row with the same status.
						xmlu.setText(	intemployeebuttonstate,getbuttonStateStr(btnstatvo, resflagvo.subjectTo(greatchild.userid), greatchild.assignstatus, false, false));
						xmlu.addContent(riskCellData,intemployeebuttonstate);
						
						//原因
						Element risk_reason_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(risk_reason_Cell, "colid", "column19");
						xmlu.setText( risk_reason_Cell,student.remark);
						xmlu.addContent(riskCellData,risk_reason_Cell);
						
						xmlu.addContent(childelement,risk_name);
						xmlu.addContent(childelement,riskchildnodecol);
						
						xmlu.addContent(riskCellData,riskcount_column);	//数量	
						xmlu.addContent(riskCellData,riskpercent_column);//百分比
						
						xmlu.addContent(riskCellData,risk_actual_startdate_column);//实际开始时间
						xmlu.addContent(riskCellData,risk_actual_enddate_column);//实际结束时间
						
						xmlu.addContent(riskCellData,risk_forecaststartdate_column);//请求开始时间
						xmlu.addContent(riskCellData,risk_forecastenddate_column);//请求结束时间
						
						xmlu.addContent(riskCellData,risk_planstartdate_column);//计划开始时间
						xmlu.addContent(riskCellData,risk_planenddate_column);//计划结束时间
						
						xmlu.addContent(riskCellData,risk_modifystartdate_column);//修改开始时间
						xmlu.addContent(riskCellData,risk_modifyenddate_column);//修改结束时间
						
						xmlu.addContent(riskCellData,risk_modifyresname_column);//修改资源名称
						xmlu.addContent(riskCellData,risk_state_column);//状态	
						xmlu.addContent(riskCellData,risk_resshare_column);//修改比例
						xmlu.addContent(riskCellData,risk_intemployee);
						
						xmlu.addContent(childelement, riskCellData);	
									
						xmlu.addContent(die,childelement);
						}
			         }
				}
		 return xmlu.getString(doc, true);
		}catch (Exception e){
			this.log.error(e);
		}
		return null;
	}	
		
		//资源管理模块树
		public String getResourceProjectResRequestTreeXML(List list, ProjectResBtnStatVO btnstatvo) {
			// Builds the request tree for the resource-management screen from ProjectResRequestVO
			// objects, like getResourceProjectResRequestTreeXML2 but using ProjectResBtnStatVO and
			// getProjectResBtnStat, and without resflagvo, so every assignment row gets its
			// status-based menu.
			XMLUtils xmlu = new XMLUtils();
			XMLData xd = new XMLData();
			try{
				Document doc =xmlu.createDocument(xd.getProjectResRequestTree(btnstatvo));
				Element root = xmlu.getRootElement(doc);
				Element die = xmlu.getChild(root, "TableData");
				for (int i=0;i<list.size();i++) {
					ProjectResRequestVO student = (ProjectResRequestVO)list.get(i);

					if(student.ismatch==0){
					Element row = xmlu.createElement("RowData");
					
					Element Node_name=xmlu.createElement("name");
					xmlu.setText(Node_name,student.name);
					
					Element nodecol= xmlu.createElement("NodeData");
					xmlu.setAttribute(nodecol, "nodeid", "reqid" + student.reqid);
					xmlu.setAttribute(nodecol, "nodetypeid", "N0");
					xmlu.setAttribute(nodecol,"image","36");
					
					Element CellData=xmlu.createElement("CellData");
					
					Element count_column= xmlu.createElement("Cell");
					xmlu.setAttribute(count_column, "colid", "column1");
					xmlu.setText( count_column, String.valueOf(student.count));
					
					Element percent_column= xmlu.createElement("Cell");
					xmlu.setAttribute(percent_column, "colid", "column2");
					xmlu.setText(	percent_column, String.valueOf(student.percent));
					
					Element actual_startdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(actual_startdate_column, "colid", "column12");
					xmlu.setText(	actual_startdate_column, String.valueOf(""));
					
					Element actual_enddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(actual_enddate_column, "colid", "column13");
					xmlu.setText(	actual_enddate_column, String.valueOf(""));
					
					Element forecaststartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(forecaststartdate_column, "colid", "column3");
					xmlu.setText(	forecaststartdate_column, String.valueOf(notNull(student.forecaststartdate)));
					
					Element forecastenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(forecastenddate_column, "colid", "column4");
					xmlu.setText(	forecastenddate_column, String.valueOf(notNull(student.forecastenddate)));
					
					Element planstartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(planstartdate_column, "colid", "column5");
					xmlu.setText(	planstartdate_column, String.valueOf(""));
					
					Element planenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(planenddate_column, "colid", "column6");
					xmlu.setText(	planenddate_column, String.valueOf(""));
					
					Element modifystartdate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(modifystartdate_column, "colid", "column7");
					xmlu.setText(	modifystartdate_column, String.valueOf(""));
					
					Element modifyenddate_column= xmlu.createElement("Cell");
					xmlu.setAttribute(modifyenddate_column, "colid", "column8");
					xmlu.setText(	modifyenddate_column, String.valueOf(""));
					
					Element state_column= xmlu.createElement("Cell");
					xmlu.setAttribute(state_column, "colid", "column10");
					// The request's status is put into the cell directly, while assignment rows
					// look their status text up through SystemConfig.getMsg.
					xmlu.setText( state_column, student.status );
					
					//菜单
					Element gv= xmlu.createElement("CMenu");
					xmlu.setText(gv,String.valueOf("CMV"));
					xmlu.addContent(row,gv);
					
					Element intemployee= xmlu.createElement("Cell");
					xmlu.setAttribute(intemployee, "colid", "column11");
					// column11 is "0" on request rows; assignment rows write "3" or "1" depending
					// on ismatch, so this column tells the row kinds apart.
					xmlu.setText(	intemployee, String.valueOf(0));
					
					Element node_intemployeestring= xmlu.createElement("Cell");
					xmlu.setAttribute(node_intemployeestring, "colid", "column14");
					xmlu.setText(	node_intemployeestring, "");
					xmlu.addContent(CellData,node_intemployeestring);
					
					Element node_intemployeestring1= xmlu.createElement("Cell");
					xmlu.setAttribute(node_intemployeestring1, "colid", "column15");
					xmlu.setText(	node_intemployeestring1, "");
					xmlu.addContent(CellData,node_intemployeestring1);
					
					//按钮状态
					Element node_buttonstate= xmlu.createElement("Cell");
					xmlu.setAttribute(node_buttonstate, "colid", "column16");
					// Request rows pass status 100 with true, false; assignment rows pass their
					// own assignstatus with true, true or false, false.
					xmlu.setText( node_buttonstate, getProjectResBtnStat(btnstatvo, 100, true, false) );
					xmlu.addContent(CellData,node_buttonstate);
					
					//原因
					Element node_reason= xmlu.createElement("Cell");
					xmlu.setAttribute(node_reason, "colid", "column19");
					xmlu.setText( node_reason,student.remark);
					xmlu.addContent(CellData,node_reason);
					
					xmlu.addContent(row,Node_name);
					xmlu.addContent(row,nodecol);
					
					xmlu.addContent(CellData,count_column);
					xmlu.addContent(CellData,percent_column);
					xmlu.addContent(CellData,actual_startdate_column);
					xmlu.addContent(CellData,actual_enddate_column);
					xmlu.addContent(CellData,forecaststartdate_column);
					xmlu.addContent(CellData,forecastenddate_column);
					xmlu.addContent(CellData,planstartdate_column);
					xmlu.addContent(CellData,planenddate_column);
					xmlu.addContent(CellData,modifystartdate_column);
					xmlu.addContent(CellData,modifyenddate_column);
					xmlu.addContent(CellData,state_column);
					xmlu.addContent(CellData,intemployee);
					
					xmlu.addContent(row,CellData);
					
					// The closing brace ends the request row; the assignment loop that follows is
					// outside that check and runs for every request.
					xmlu.addContent(die,row);}
				    ArrayList reslist = student.reslist;
					for(int k=0;k<reslist.size();k++){
						ProjectResAssignmentVO greatchild = (ProjectResAssignmentVO)reslist.get(k);
						if(student.ismatch==0){
						Element resdie = xmlu.createElement("RowData");
						
						Element Child_name=xmlu.createElement("name");
						xmlu.setText(Child_name,greatchild.name);
						
						Element childNodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(childNodecol, "nodeid", greatchild.assignmentid+"");
						xmlu.setAttribute(childNodecol, "nodetypeid", "N1");
						xmlu.setAttribute(childNodecol,"image",ResConstants.getAssignStatusImage(greatchild.assignstatus));
						
						int count = greatchild.count;
						
						Element CellData2=xmlu.createElement("CellData");
						
						Element count_column= xmlu.createElement("Cell");
						xmlu.setAttribute(count_column, "colid", "column1");
						xmlu.setText( count_column, String.valueOf(count));
						
						Element percent_column= xmlu.createElement("Cell");
						xmlu.setAttribute(percent_column, "colid", "column2");
						xmlu.setText(	percent_column, String.valueOf(greatchild.percent));
						
						Element actual_start_column= xmlu.createElement("Cell");//实际开始时间
						xmlu.setAttribute(actual_start_column, "colid", "column12");
						xmlu.setText( actual_start_column, String.valueOf(notNull(greatchild.actualstartdate)));
						
						Element actual_end_column= xmlu.createElement("Cell");//实际结束时间
						xmlu.setAttribute(actual_end_column, "colid", "column13");
						xmlu.setText(	actual_end_column, String.valueOf(notNull(greatchild.actualenddate)));
						
						Element start_column= xmlu.createElement("Cell");//请求开始时间
						xmlu.setAttribute(start_column, "colid", "column3");
						xmlu.setText( start_column, String.valueOf(notNull(greatchild.forecaststartdate)));
						
						Element end_column= xmlu.createElement("Cell");//请求结束时间
						xmlu.setAttribute(end_column, "colid", "column4");
						xmlu.setText(	end_column, String.valueOf(notNull(greatchild.forecastenddate)));
						
						Element plan_start_column= xmlu.createElement("Cell");//计划开始时间
						xmlu.setAttribute(plan_start_column, "colid", "column5");
						xmlu.setText( plan_start_column, String.valueOf(notNull(greatchild.planstartdate)));
						
						Element plan_end_column= xmlu.createElement("Cell");//计划结束时间
						xmlu.setAttribute(plan_end_column, "colid", "column6");
						xmlu.setText(	plan_end_column, String.valueOf(notNull(greatchild.planenddate)));

						Element modify_start_column= xmlu.createElement("Cell");//修改开始时间
						xmlu.setAttribute(modify_start_column, "colid", "column7");
						xmlu.setText( modify_start_column, String.valueOf(notNull(greatchild.modifystartdate)));
						
						Element modify_end_column= xmlu.createElement("Cell");//修改结束时间
						xmlu.setAttribute(modify_end_column, "colid", "column8");
						xmlu.setText(	modify_end_column,String.valueOf(notNull(greatchild.modifyenddate)));
						
						Element pro_column= xmlu.createElement("Cell");
						xmlu.setAttribute(pro_column, "colid", "column10");
						// The status cell holds the message that SystemConfig.getMsg returns for
						// the status turned into text, so status 4 is looked up as "4".
						xmlu.setText(	pro_column,SystemConfig.getMsg(String.valueOf(greatchild.status)));
						
						Element p_resshare_column= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resshare_column, "colid", "column14");
						xmlu.setText(	p_resshare_column, String.valueOf("assignstatus:"+greatchild.assignstatus));
						xmlu.addContent(CellData2,p_resshare_column);
						
						//菜单
						Element childMenu2 = xmlu.createElement("CMenu");
						// The menu is always built from the status here, for example status 3
						// gives "CM3_V"; there is no subjectTo check as in the resource-plan tree.
						xmlu.setText(childMenu2,"CM" + greatchild.assignstatus + "_V");
						xmlu.addContent(resdie,childMenu2);
						
						Element p_resProtype_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resProtype_Cell, "colid", "column11");
						// column11 is "3" for assignments of an ismatch 0 request and "1" in the
						// other branch.
						xmlu.setText(p_resProtype_Cell,String.valueOf(3));
						
						//员工id
						Element p_resintemploye_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resintemploye_Cell, "colid", "column15");
						// The user id is written with a "user:" prefix, for example "user:25",
						// unlike the plain id in the resource-plan tree.
						xmlu.setText(p_resintemploye_Cell,String.valueOf("user:"+ greatchild.userid));
						xmlu.addContent(CellData2,p_resintemploye_Cell);
						
						//按钮状态
						Element resshou_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(resshou_Cell, "colid", "column16");
						// Button flags come from getProjectResBtnStat with the assignment status;
						// true, true here against false, false in the ismatch branch below.
						xmlu.setText(resshou_Cell,getProjectResBtnStat(btnstatvo,greatchild.assignstatus,true, true));
						xmlu.addContent(CellData2,resshou_Cell);
						
						//原因
						Element result_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell, "colid", "column19");
						xmlu.setText(result_Cell,student.remark);
						xmlu.addContent(CellData2,result_Cell);
						
						xmlu.addContent(resdie,Child_name);
						xmlu.addContent(resdie,childNodecol);
						
						xmlu.addContent(CellData2,count_column);
						xmlu.addContent(CellData2,percent_column);
						xmlu.addContent(CellData2,actual_start_column);
						xmlu.addContent(CellData2,actual_end_column);
						xmlu.addContent(CellData2,start_column);
						xmlu.addContent(CellData2,end_column);
						xmlu.addContent(CellData2,plan_start_column);
						xmlu.addContent(CellData2,plan_end_column);
						xmlu.addContent(CellData2,modify_start_column);
						xmlu.addContent(CellData2,modify_end_column);
						xmlu.addContent(CellData2,pro_column);
						xmlu.addContent(CellData2,p_resProtype_Cell);
						
						xmlu.addContent(resdie,CellData2);
						xmlu.addContent(die,resdie);
						}else{
						Element resdie = xmlu.createElement("RowData");
						
						Element Child_name=xmlu.createElement("name");
						xmlu.setText(Child_name,greatchild.name);
						
						Element childNodecol= xmlu.createElement("NodeData");
						xmlu.setAttribute(childNodecol, "nodeid", greatchild.assignmentid+"");
						xmlu.setAttribute(childNodecol, "nodetypeid", "N0");
						xmlu.setAttribute(childNodecol,"image",ResConstants.getAssignStatusImage(greatchild.assignstatus));
						
						int count = greatchild.count;
						
						Element CellData2=xmlu.createElement("CellData");
						
						Element count_column= xmlu.createElement("Cell");
						xmlu.setAttribute(count_column, "colid", "column1");
						xmlu.setText( count_column, String.valueOf(count));
						
						Element percent_column= xmlu.createElement("Cell");
						xmlu.setAttribute(percent_column, "colid", "column2");
						xmlu.setText(	percent_column, String.valueOf(greatchild.percent));
						
						Element actual_start_column= xmlu.createElement("Cell");//实际开始时间
						xmlu.setAttribute(actual_start_column, "colid", "column12");
						xmlu.setText( actual_start_column, String.valueOf(notNull(greatchild.actualstartdate)));
						
						Element actual_end_column= xmlu.createElement("Cell");//实际结束时间
						xmlu.setAttribute(actual_end_column, "colid", "column13");
						xmlu.setText(	actual_end_column, String.valueOf(notNull(greatchild.actualenddate)));
						
						Element start_column= xmlu.createElement("Cell");//请求开始时间
						xmlu.setAttribute(start_column, "colid", "column3");
						xmlu.setText( start_column, String.valueOf(notNull(greatchild.forecaststartdate)));
						
						Element end_column= xmlu.createElement("Cell");//请求结束时间
						xmlu.setAttribute(end_column, "colid", "column4");
						xmlu.setText(	end_column, String.valueOf(notNull(greatchild.forecastenddate)));
						
						Element plan_start_column= xmlu.createElement("Cell");//计划开始时间
						xmlu.setAttribute(plan_start_column, "colid", "column5");
						xmlu.setText( plan_start_column, String.valueOf(notNull(greatchild.planstartdate)));
						
						Element plan_end_column= xmlu.createElement("Cell");//计划结束时间
						xmlu.setAttribute(plan_end_column, "colid", "column6");
						xmlu.setText(	plan_end_column, String.valueOf(notNull(greatchild.planenddate)));

						Element modify_start_column= xmlu.createElement("Cell");//修改开始时间
						xmlu.setAttribute(modify_start_column, "colid", "column7");
						xmlu.setText( modify_start_column, String.valueOf(notNull(greatchild.modifystartdate)));
						
						Element modify_end_column= xmlu.createElement("Cell");//修改结束时间
						xmlu.setAttribute(modify_end_column, "colid", "column8");
						xmlu.setText(	modify_end_column,String.valueOf(notNull(greatchild.modifyenddate)));
						
						Element pro_column= xmlu.createElement("Cell");
						xmlu.setAttribute(pro_column, "colid", "column10");
						xmlu.setText(	pro_column,SystemConfig.getMsg(String.valueOf(greatchild.status)));
						
						Element p_resshare_column= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resshare_column, "colid", "column14");
						xmlu.setText(	p_resshare_column, String.valueOf("assignstatus:"+greatchild.assignstatus));
						xmlu.addContent(CellData2,p_resshare_column);
						
						//菜单
						Element childMenu2 = xmlu.createElement("CMenu");
						xmlu.setText(childMenu2,"CM" + greatchild.assignstatus + "_N");
						xmlu.addContent(resdie,childMenu2);
						
						Element p_resProtype_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resProtype_Cell, "colid", "column11");
						xmlu.setText(p_resProtype_Cell,String.valueOf(1));
						
						//员工id
						Element p_resintemploye_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(p_resintemploye_Cell, "colid", "column15");
						xmlu.setText(p_resintemploye_Cell,String.valueOf("user:"+ greatchild.userid));
						xmlu.addContent(CellData2,p_resintemploye_Cell);
						
						//按钮状态
						Element resshou_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(resshou_Cell, "colid", "column16");
						xmlu.setText(resshou_Cell,getProjectResBtnStat(btnstatvo,greatchild.assignstatus,false, false));
						xmlu.addContent(CellData2,resshou_Cell);
						
						//原因
						Element result_Cell= xmlu.createElement("Cell");
						xmlu.setAttribute(result_Cell, "colid", "column19");
						xmlu.setText(result_Cell,student.remark);
						xmlu.addContent(CellData2,result_Cell);
						
						xmlu.addContent(resdie,Child_name);
						xmlu.addContent(resdie,childNodecol);
						
						xmlu.addContent(CellData2,count_column);
						xmlu.addContent(CellData2,percent_column);
						xmlu.addContent(CellData2,actual_start_column);
						xmlu.addContent(CellData2,actual_end_column);
						xmlu.addContent(CellData2,start_column);
						xmlu.addContent(CellData2,end_column);
						xmlu.addContent(CellData2,plan_start_column);
						xmlu.addContent(CellData2,plan_end_column);
						xmlu.addContent(CellData2,modify_start_column);
						xmlu.addContent(CellData2,modify_end_column);
						xmlu.addContent(CellData2,pro_column);
						xmlu.addContent(CellData2,p_resProtype_Cell);
						
						xmlu.addContent(resdie,CellData2);
						xmlu.addContent(die,resdie);
						}
					}
				}
				return xmlu.getString(doc, true);
			}catch (Exception e){
				this.log.error(e);
			}
	     return null;
	}




		//树结构
		public String getResourceTeamMainXML(List list) {
				// Builds the team overview grid, one row per ResTeamCurInfoVO with the team's name
				// and description from its ResourceTeamVO, its member count and five counts of
				// usable resources over growing periods.
				XMLUtils xmlu = new XMLUtils();
				XMLData xd = new XMLData();
				try{
					Document doc =xmlu.createDocument(xd.getResourceTeamMainXML());
					Element root = xmlu.getRootElement(doc);
					Element die = xmlu.getChild(root, "TableData");
					
					for (int i=0;i<list.size();i++) {
						ResTeamCurInfoVO student = (ResTeamCurInfoVO) list.get(i);
						ResourceTeamVO teaminfo = student.getTeaminfo();
						
						Element teamelement = xmlu.createElement("RowData");						
						Element nodeCol= xmlu.createElement("NodeData");
						// The team id becomes the row's node id; a null teaminfo would throw here,
						// and the catch below would turn the whole result into null.
						xmlu.setAttribute(nodeCol, "nodeid", String.valueOf(teaminfo.getTeamid()));
						
						xmlu.addContent(teamelement, nodeCol);
						Element cells = xmlu.createElement("CellData");
						xmlu.addContent(teamelement, cells);
						//团队名称
						Element teamname = xmlu.createElement("Cell");
						xmlu.setAttribute(teamname, "colid", "teamname");
						xmlu.setText(teamname, teaminfo.getTeamname());
						
						xmlu.addContent(cells, teamname);
						//描述
						Element description= xmlu.createElement("Cell");
						xmlu.setAttribute(description, "colid", "description");
						xmlu.setText(description, teaminfo.getDescription());
						
						xmlu.addContent(cells, description);
						//资源数
						Element resourceCount= xmlu.createElement("Cell");
						xmlu.setAttribute(resourceCount, "colid", "resourceCount");
						// The resourceCount column comes from the members field of the outer
						// object, not from the team info.
						xmlu.setText(resourceCount, String.valueOf(student.members));
						
						xmlu.addContent(cells, resourceCount);
						Element todayOkUse= xmlu.createElement("Cell");
						xmlu.setAttribute(todayOkUse, "colid", "todayOkUse");
						// The five usable counts, today, this week, next week, next month and next
						// three months, are written in that order, each through String.valueOf.
						xmlu.setText(todayOkUse, String.valueOf(student.today_usable_res));
	
						xmlu.addContent(cells, todayOkUse);
						Element currentWeekOkUse= xmlu.createElement("Cell");
						xmlu.setAttribute(currentWeekOkUse, "colid", "currentWeekOkUse");
						xmlu.setText(currentWeekOkUse, String.valueOf(student.thisweek_usable_res));
						
						xmlu.addContent(cells, currentWeekOkUse);
						Element nextWeekOkUse= xmlu.createElement("Cell");
						xmlu.setAttribute(nextWeekOkUse, "colid", "nextWeekOkUse");
						xmlu.setText(nextWeekOkUse, String.valueOf(student.nextweek_usable_res));
						
						xmlu.addContent(cells, nextWeekOkUse);
						Element nextMonthOkUse= xmlu.createElement("Cell");
						xmlu.setAttribute(nextMonthOkUse, "colid", "nextMonthOkUse");
						xmlu.setText(nextMonthOkUse, String.valueOf(student.nextmonth_usable_res));
						
						xmlu.addContent(cells, nextMonthOkUse);
						
						Element nextThreeMonthOkUse= xmlu.createElement("Cell");
						xmlu.setAttribute(nextThreeMonthOkUse, "colid", "nextThreeMonthOkUse");
						xmlu.setText(nextThreeMonthOkUse, String.valueOf(student.nextthreemonth_usable_res));
						
						xmlu.addContent(cells, nextThreeMonthOkUse);
						
						xmlu.addContent( die , teamelement);
				}
				return xmlu.getString(doc, true);
			 }catch (Exception e){
			 	this.log.error(e);
			 }
			return null;
	}
	
	/**
	 * Maps a match code to a flag image id: 1 gives "0", 2 gives "1", and 0 or any other value
	 * gives "2". Used for FLAG2 in getQueryResourceTree.
	 */
	public String getCharacMatchImageStr(int characmatch){
			String flag="2";
			if(characmatch==0)flag="2";
			else if(characmatch==1)flag="0";
			else if(characmatch==2)flag="1";
			return flag;
	}
			/**
			 * Same mapping as getCharacMatchImageStr, applied to the useable code for FLAG1: 1
			 * gives "0", 2 gives "1", and 0 or any other value gives "2".
			 */
			public String getUseAbleImageStr(int useable){
			String flag="2";
			if(useable==0)flag="2";
			else if(useable==1)flag="0";
			else if(useable==2)flag="1";
			return flag;
			}
			

		/*************************以下为辅助方法*************************************/
		//辅助方法
		public Object notNull(Object str) {
			// Returns an empty string for null and the object itself otherwise, so
			// String.valueOf(notNull(x)) gives "" for a null x instead of "null".
			if(str == null) return "";
			return str;
		}
		
		//辅助方法：项目按钮状态
		public String getProjectResBtnStat(ProjectResBtnStatVO btnstatvo, int status, boolean re, boolean re2)
		{        
			// Reassigning the parameter does not change the caller's reference, so every row's
			// call starts from the same btnstatvo the caller passed in; the flags below are read
			// from the object returned. A null btnstatvo throws here, and the calling builder then
			// returns null.
			btnstatvo = btnstatvo.getProjectResBtnStat(status, re, re2);
		
			// Six flags are joined by dashes in the order Delres, Uptres, Verify, Refuse, Resinfo,
			// Submit; for example only Delres and Resinfo true gives
			// "true-false-false-false-true-false".
			StringBuffer flags = new StringBuffer();
			
			if(btnstatvo.isDelres())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isUptres())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isVerify())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isRefuse())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isResinfo())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isSubmit())
				flags.append(true+"");
			else
				flags.append(false+"");
			
			return flags.toString();
		}
		
		//辅助方法
		public String getbuttonStateStr(ResMgrResplanBtnStatVO btnstatvo, boolean re1, int status, boolean re2, boolean re3){
			// The flags come from the object returned by getResMgrResplanBtnStat for these four
			// arguments; as above, the caller's own reference is left unchanged.
			btnstatvo = btnstatvo.getResMgrResplanBtnStat(re1, status, re2, re3);
			// Seven flags are joined by dashes in the order Verify, Refuse, Submit, Delres,
			// Canceldel, Uptres, Cancelupt; for example only Verify and Uptres true gives
			// "true-false-false-false-false-true-false".
			StringBuffer flags = new StringBuffer();
			
			if(btnstatvo.isVerify())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isRefuse())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isSubmit())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isDelres())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isCanceldel())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isUptres())
				flags.append(true+"");
			else
				flags.append(false+"");
			flags.append("-");
			
			if(btnstatvo.isCancelupt())
				flags.append(true+"");
			else
				flags.append(false+"");
			
			return flags.toString();
		}
		
		/**
		 * Maps a status number to a menu id: 1 gives "CM4", 2 "CM2", 3 "CM3", 4 "CM1", 5 to 8 give
		 * "CM5" to "CM8", and any other value falls back to "CM1".
		 */
		public String getMenu2(int statue_num){
			String CMStr="CM1";
			if(statue_num==1){
				CMStr="CM4";
			}else if(statue_num==2){
				CMStr="CM2";
			}else if(statue_num==3){
				CMStr="CM3";
			}else if(statue_num==4){
				CMStr="CM1";
			}else if(statue_num==5){
				CMStr="CM5";
			}else if(statue_num==6){
				CMStr="CM6";
			}else if(statue_num==7){
				CMStr="CM7";
			}else if(statue_num==8){
				CMStr="CM8";
			}
			return CMStr;
		}
		
		/**
		 * When flag is false the result is always "CM14"; when true, 1 gives "CM12", 2 "CM11", 3
		 * "CM13", and any other status "CM14".
		 */
		public String getMenu1(int statue_num,boolean flag){
			String CMStr="CM14";
			if(flag){
			if(statue_num==1){
				CMStr="CM12";
			}else if(statue_num==2){
				CMStr="CM11";
			}else if(statue_num==3){
				CMStr="CM13";
			}else {
				CMStr="CM14";
			}
			}
			return CMStr;
		}	
}
