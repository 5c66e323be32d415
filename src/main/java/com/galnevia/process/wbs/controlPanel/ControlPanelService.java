/*
 * Routes control-panel requests by action name to ControlPanelDAO calls and packs the results into
 * the response's data map. Each branch reads its inputs from the request map, turning numeric IDs
 * into ints with Integer.parseInt on toString. It then runs one or more DAO calls against the
 * inherited dbm and returns straight away. Any exception thrown inside the try, including a
 * missing key, a non-numeric value or a null action name, is logged and turned into a failed
 * response carrying the exception message. An unknown action name also ends in a failed response.
 */
package com.galnevia.process.wbs.controlPanel;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.controlPanel.dao.ControlPanelDAO;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelReportVO;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelVO;

import java.util.HashMap;
import java.util.List;

public class ControlPanelService extends AbstractService{
/**
 * Shared by all instances and used only for the unknown-action and exception paths.
 */
private static ILogger log = LoggerManager.getInstance().create(ControlPanelService.class.getName());
	
	public ControlPanelService() {
		super();
	}

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
        HashMap data = request.getData();

		try {			
			ControlPanelDAO _dao = new ControlPanelDAO();
			if(actionName.equals("getControlPanelList")){
				// A missing projectID key fails at toString with a NullPointerException, and a
				// value such as "12a" fails parseInt with a NumberFormatException; both end up in
				// the catch below as a failed response.
				int projectID = Integer.parseInt(data.get("projectID").toString());
				ControlPanelVO panelInfo = _dao.getControlPanelBaseInfo(dbm, projectID);
				HashMap retMap = new HashMap();
				retMap.put("panelInfo", panelInfo);
				response.setData(retMap);
				response.setRetMsg("");
				return response;
			}
			
			else if(actionName.equals("addControlPanel")){
				ControlPanelVO vo = (ControlPanelVO) data.get("panelInfo");
				// The modifier is always overwritten with the calling user's ID, whatever the
				// client put in panelInfo; the response then carries an empty data map.
				vo.setModifyPerson(request.getUserInfo().getUserID());
				_dao.addControlPanelBaseInfo(dbm, vo);
				HashMap retMap = new HashMap();
				response.setData(retMap);
				return response;
				
			}
			
			else if(actionName.equals("getControlPanelReport")){
				int reportID1 = Integer.parseInt(data.get("reportID").toString());
				int projectID1 = Integer.parseInt(data.get("projectID").toString());
				int ctlPanelID =  Integer.parseInt(data.get("ctlPanelID").toString());
				int fiscalYear = Integer.parseInt(data.get("fiscalYear").toString());
				int fiscalNumber = Integer.parseInt(data.get("fiscalNumber").toString());
				int reportVersion = Integer.parseInt(data.get("reportVersion").toString());
				// fiscalYear and fiscalNumber are passed through as given here, whereas the
				// getData branch calls the same DAO method with 0 for both.
				ControlPanelReportVO reportVo = _dao.getControlPanelReportInfo(dbm, projectID1, ctlPanelID, reportID1,fiscalYear,fiscalNumber,reportVersion);
				String beginDate = _dao.getProjectStartDate(dbm, projectID1);
				// Besides the report, the response carries the project start date and the list
				// from getAddedReportDate, under startDate and addFiscalList.
				List addFiscalList = _dao.getAddedReportDate(dbm,ctlPanelID);
				
				HashMap retMap = new HashMap();
				retMap.put("panelInfo", reportVo);
				retMap.put("startDate", beginDate);
				retMap.put("addFiscalList", addFiscalList);
				response.setData(retMap);
				return response;
				
			}
			
			else if(actionName.equals("addControlPanelReport")){
				ControlPanelReportVO reportVo1 = (ControlPanelReportVO) data.get("panelInfo");
				// itemList is handed to the DAO unchecked, together with the report; the cast only
				// requires it to be a List.
				List itemList = (List) data.get("itemList");
				reportVo1.setModifyPerson(request.getUserInfo().getUserID());
				_dao.addControlPanelReportInfo(dbm, reportVo1,itemList);
				HashMap retMap = new HashMap();
				response.setData(retMap);
				return response;
				
			}
			
			else if(actionName.equals("deleteControlPanelReport")){
				int ctlPanelID1 = Integer.parseInt(data.get("ctlPanelID").toString());
				// Here reportID must be a List, unlike the single int reportID parsed by the other
				// branches; any other value throws ClassCastException and yields a failed
				// response.
				List reportIDList =  (List) data.get("reportID");
				_dao.deleteControlPanelReport(dbm, ctlPanelID1, reportIDList);
				HashMap retMap = new HashMap();
				response.setData(retMap);
				return response;
				
			}
			
			else if(actionName.equals("getData")){
				String dataType = data.get("dataType").toString();
				int reportID2 = Integer.parseInt(data.get("reportID").toString());
				int projectID3 = Integer.parseInt(data.get("projectID").toString());
				int ctlPanelID3 = Integer.parseInt(data.get("ctlPanelID").toString());
				int reportVersion3 = Integer.parseInt(data.get("reportVersion").toString());
				int projectRequire = Integer.parseInt(data.get("projectRequire").toString());
				// data1 and data2 start as empty maps, so both keys are always present in the
				// response even when the chosen branch fills only one of them, or when no label
				// matches at all.
				HashMap resultMap = new HashMap();
				HashMap dataMap1 = new HashMap();
				HashMap dataMap2 = new HashMap();

			// The DAO queries are chosen by the dataType label. This first label also loads the
			// report itself, with fiscal year and number 0, and puts data1 early; the shared put
			// after the branches stores the same map again.
			if(dataType.equals("控制面板")){
					resultMap.put("panelInfo", _dao.getControlPanelReportInfo(dbm, projectID3, ctlPanelID3, reportID2,0,0,reportVersion3));
					dataMap1 = _dao.getCompletDegree(dbm, projectID3, ctlPanelID3,projectRequire);
					// getBug is keyed by report version and panel ID, not by project ID.
					dataMap2 = _dao.getBug(dbm, reportVersion3, ctlPanelID3);
					resultMap.put("data1", dataMap1);
				}
				
				else if(dataType.equals("挣值分析")){
					dataMap1 = _dao.getScheduleWarp(dbm, projectID3, ctlPanelID3,projectRequire);
					dataMap2 = _dao.getCostWarp(dbm, projectID3, ctlPanelID3,projectRequire);
				 }
				else if(dataType.equals("绩效")){
					dataMap1 = _dao.getCostPerformance(dbm, projectID3, ctlPanelID3,projectRequire);
				}
				else if(dataType.equals("完成度")){
					dataMap1 = _dao.getCompletDegree(dbm, projectID3, ctlPanelID3,projectRequire);
				}
				else if(dataType.equals("需求")){
					dataMap1 = _dao.getDemand(dbm, projectID3, ctlPanelID3,projectRequire);
					dataMap2 = _dao.getDemandSum(dbm, projectID3, ctlPanelID3,projectRequire);
				}
				else if(dataType.equals("流失率")){
					dataMap1 = _dao.getPersonnel(dbm, projectID3, ctlPanelID3,projectRequire);
					dataMap2 = _dao.getPersonnelRate(dbm, projectID3, ctlPanelID3,projectRequire);
				}
				else if(dataType.equals("加班率")){
					dataMap1 = _dao.getOvertiem(dbm, projectID3, ctlPanelID3,projectRequire);
					dataMap2 = _dao.getOvertimeRate(dbm, projectID3, ctlPanelID3,projectRequire);
				}
				else if(dataType.equals("缺陷")){
					dataMap1 = _dao.getBug(dbm, reportVersion3, ctlPanelID3);
				}
				// Every dataType, matched or not, gets the project start date added under
				// startDate.
				String beginDate = _dao.getProjectStartDate(dbm, projectID3);
				resultMap.put("data1", dataMap1);
				resultMap.put("data2", dataMap2);
				resultMap.put("startDate", beginDate);
				response.setData(resultMap);
				return response;
				
			}
			else {
                // An unknown action is reported through retMsg and failFlag rather than by an
                // exception, and falls through to the final return.
                String msg = "无效的动作名称[" + actionName + "]";
                log.error(msg);
                response.setRetMsg(msg);
                response.setFailFlag(true);
            }
			
			
		}catch (Exception e) {
            // Catches every Exception from the branches, so parse, cast and DAO errors all return
            // a failed response instead of propagating, even though the method declares
            // CommandException.
            log.error("ControlPanelService [message]" + e.getMessage() + " [String]" + e.toString());

            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }		
		
		return response;
	}
}
