/*
 * Serves the risk statistics report by dispatching on the request's action name.
 * "initStatisticRiskReportCon" returns the risk types for the condition form;
 * "initStatisticRiskReport" collects the IDs of closed workflow statuses and asks
 * StatisticRiskReportDAO for three count matrices (not closed, closed, all); "getStatisticList"
 * turns the chosen statistic bucket into an SQL condition fragment and fetches one page of
 * matching risks with the page total. Each branch writes into the same CommandResponse, and
 * failures set its message and fail flag instead of throwing.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.report.standard.dao.StatisticRiskReportDAO;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 风险统计报表服务
 */
public class StatisticRiskReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(StatisticRiskReportService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();
		HashMap datas = commandRequest.getData();
		// Parsed before the try block, so a non-numeric user ID throws NumberFormatException out
		// of service instead of becoming a failed response.
		int userid = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		WorkItemReportDAO workItemReportDAO = new WorkItemReportDAO();
		Object resultObj = null;
		try{
			// An action name matching no branch returns a response with no data and no fail flag.
			if (actionName.equals("initStatisticRiskReportCon")) {
				HashMap hashmap = getStatisticRiskReportConDate(datas,commandResponse);
				commandResponse.setData(hashmap);
			}else if (actionName.equals("initStatisticRiskReport")) {
				String projectIDs = (String)datas.get("projectid");
				String riskCreateDateFrom = (String)datas.get("riskCreateDateFrom");
				String riskCreateDateTo = (String)datas.get("riskCreateDateTo");
				String riskType = (String)datas.get("risktype");
				String riskStat = (String)datas.get("riskstat");
				String departmentid = (String) datas.get("departmentid");
				String containsub = (String) datas.get("containsub");	
				
				String fromType = (String)datas.get("fromtype");
				StatisticRiskReportDAO statisticRiskReportDAO = new StatisticRiskReportDAO(dbm);
				
				int[][] unCloseAllStat = null ;
				int[][] uncloseHighStat = null ;
				int[][] unCloseMiddleStat = null ;
				int[][] shortTimeStat = null ;
				int[][] midTimeStat = null ;
				int[][] longTimeStat = null ;
				
				int[][] statusStat;
				int[][] riskCloseStat;
				int[][] allStat;
				try{
					//状态为关闭的风险的状态id串
					String riskStatus = "-100";
					// Statuses of workflow object 92, the same object id whose classes are offered
					// as risk types; only statuses with flag 2 count as closed.
					List riskstat = new WorkFlowDAO().getStatuslist(dbm,"92");
					for(int i=0;i<riskstat.size();i++){
						StatusVO statvo = (StatusVO)riskstat.get(i);
						int flag = statvo.getFlag();
						if(flag==2)
							riskStatus += "," + statvo.getStatid();
					}
					
					// Each count passes a column name plus a condition fragment: objstat not in
					// the closed list gives open risks, objstat in the list gives closed ones, and
					// "all" with !=-1 gives the total under the same filters.
					statusStat = statisticRiskReportDAO.getStatisticCount(riskCreateDateFrom, riskCreateDateTo,riskType,departmentid,containsub,projectIDs,fromType,"objstat"," not in (" + riskStatus + ")",String.valueOf(userid));
					riskCloseStat = statisticRiskReportDAO.getStatisticCount(riskCreateDateFrom, riskCreateDateTo,riskType,departmentid,containsub,projectIDs,fromType,"objstat"," in (" + riskStatus + ")",String.valueOf(userid));
					allStat = statisticRiskReportDAO.getStatisticCount(riskCreateDateFrom, riskCreateDateTo,riskType,departmentid,containsub,projectIDs,fromType,"all","!=-1",String.valueOf(userid));
				}catch(Exception e){
					commandResponse.setRetMsg("信息统计失败");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				
				HashMap map = new HashMap();
				map.put("unClose", statusStat);
				map.put("closed", riskCloseStat);
				map.put("all", allStat);
				
				map.put("shortTime", shortTimeStat);
				map.put("midTime", midTimeStat);
				map.put("longTime", longTimeStat);
				
				commandResponse.setData(map);
			}else if(actionName.equals("getStatisticList")){		
				String fromType = (String)datas.get("fromtype");
				String riskCreateDateFrom = (String)datas.get("riskCreateDateFrom");
				String riskCreateDateTo = (String)datas.get("riskCreateDateTo");
				String riskType = (String)datas.get("risktype");
				String riskStat = (String)datas.get("riskstat");
				String departmentid = (String) datas.get("departmentid");
				String containsub = (String) datas.get("containsub");
				String colorFlag = (String)datas.get("colorFlag");

				String projectIDs = (String)datas.get("projectid");
				// Missing or non-numeric paging and ID values throw NumberFormatException, which
				// the outer handler reports with the exception message.
				int currentPage = Integer.parseInt((String)datas.get("currentPage"));
				int pageSize = Integer.parseInt((String)datas.get("pageSize"));

				String statisticType = (String)datas.get("statisticType");
				int riskProbabilityID = Integer.parseInt((String)datas.get("riskProbabilityID"));
				int afterEffectID = Integer.parseInt((String)datas.get("afterEffectID"));
				String statisticTypeValue = (String)datas.get("statisticTypeValue");
				
				StatisticRiskReportDAO statisticRiskReportDAO = new StatisticRiskReportDAO(dbm);
				
				//状态为关闭的风险的状态id串
				String riskStatus = com.galnevia.process.wbs.risk.RiskService.closedStatusIds(dbm);
				//将统计类型值转换为查询条件
				if(statisticTypeValue.equals("unClose")){
					statisticTypeValue = " not in (" + riskStatus + ")";
				}else if(statisticTypeValue.equals("closed")){
					statisticTypeValue = " in (" + riskStatus + ")";
				}else if(statisticTypeValue.equals("all")){
				
				}else{
					statisticTypeValue = "="+Integer.parseInt(statisticTypeValue.trim());
				}
				List dataList = null;
				try{
					dataList = statisticRiskReportDAO.getStatisticList(colorFlag,riskCreateDateFrom,riskCreateDateTo,riskType,departmentid,containsub,projectIDs,fromType,statisticType,statisticTypeValue,riskProbabilityID,afterEffectID,currentPage,pageSize,String.valueOf(userid));
				}catch(Exception e){
					commandResponse.setRetMsg("信息统计失败");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				HashMap map  = new HashMap();
				map.put("list",dataList);
				// The page total is read from the same DAO instance after getStatisticList has run
				// on it.
				map.put("pageTotal",String.valueOf(statisticRiskReportDAO.getPageTotal()));
				commandResponse.setData(map);
				
			}

		}catch(Exception e){
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		return commandResponse;
	}
	
	/** 
	 * 装载统计条件时，获取风险类型数据
	 */
	public HashMap getStatisticRiskReportConDate(HashMap datas,CommandResponse commandResponse){
		HashMap map = new HashMap();

		Vector v = null;
		try {
			v= dbm.executeQueryVector3("select classid,classname from workprocess where objectid=92");
			if(v==null)
				v = new Vector();
			map.put("riskTypeVector",v);
		} catch (Exception e) {
			e.printStackTrace();
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		
		return map;
	}
}
