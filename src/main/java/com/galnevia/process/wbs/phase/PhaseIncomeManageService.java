/*
 * Handles two command actions for project phase income data: loading the phase list, and saving
 * phase updates. service dispatches on the action name. Loading can first save pending update SQL,
 * then compute each phase's planned workload and its percentage of the resource workload. Results
 * go back in the request's data map wrapped in a CommandResponse, and failures set the fail flag
 * instead of throwing.
 */
package com.galnevia.process.wbs.phase;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.bean.PhaseIncome;
import com.galnevia.process.wbs.phase.bean.PhaseIncomeList;
import com.galnevia.process.wbs.phase.dao.PhaseIncomeManageDAO;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PhaseIncomeManageService extends AbstractService {
	
	private PhaseIncomeManageDAO phaseIncomeManageDAO;
	
	
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
        // Any action other than the two handled ones gets an empty response with no message and no
        // fail flag.
        CommandRequest req = (CommandRequest)cmd;
        CommandResponse resp = new CommandResponse();
        String action = req.getActionName();
        HashMap data = req.getData();
        long projectID;
        try{

            // A new DAO is created on every call and stored in the field, so queryProjectPhase
            // relies on service having run first.
            phaseIncomeManageDAO = new PhaseIncomeManageDAO();

            if(action.equals("getProjectPhase")){
                HashMap map = queryProjectPhase(data);
                if(map!=null){
                    resp.setData(map);
                    resp.setRetMsg("项目阶段数据查询成功");
                    return resp;
                }
                // Reached when queryProjectPhase returned null, meaning it caught an exception.
                // The next check does not match this action, so the failed response is returned at
                // the end.
                resp.setRetMsg("项目阶段数据查询失败");
                resp.setFailFlag(true);
            }
            if(action.equals("saveProjectPhase")){
            	// projectID is parsed as an int and widened to long; a value outside int range
            	// throws, and the catch turns that into a failed response.
            	projectID = Integer.parseInt((String)data.get("projectID"));
            	int  iSave = 0;
            	// The array under "updateSql" is passed to the DAO together with the inherited
            	// dbm, and the boolean result is returned to the caller as "1" or "0" under
            	// "save".
            	iSave = phaseIncomeManageDAO.save(dbm,(String[])data.get("updateSql"),projectID) ? 1 : 0;
            	data.put("save", String.valueOf(iSave));

                resp.setData(data);
                resp.setRetMsg("更新项目阶段数据成功");
            	return resp; 
            }
            return resp;
        }catch(Exception e){
        	e.printStackTrace();
        	resp.setRetMsg(e.getMessage());
    		resp.setFailFlag(true);
            return resp;
        }
    }
	
	/**
	 * Returns the caller's own data map with the phase list added under "form", or null on any
	 * exception. A missing "countwork" value also ends in the null result.
	 */
	private HashMap queryProjectPhase(HashMap data){
		HashMap map = null;
        PhaseIncomeList phaseIncomeList = null;
        long phaseType ;
        long projectID ;
        try{
        	projectID = Integer.parseInt((String)data.get("projectID"));
        	phaseType = Long.parseLong((String)data.get("phaseType"));
        	String strcountWork = (String) data.get("countwork");
        	// When countwork is "1", the pending updates are saved before the list is read, so the
        	// reload reflects them.
        	if (strcountWork.equals("1")) {
				phaseIncomeManageDAO.save(dbm, (String[])data.get("updateSql"),projectID);
			}
        	phaseIncomeList = phaseIncomeManageDAO.getPhaseList(dbm,projectID,phaseType);
        	
        	if (strcountWork.equals("1")) {
				int workCount = 0;
				for (int i = 0; i < phaseIncomeList.getPhaseIncomes().size(); i++) {
					PhaseIncome phaseinfo = (PhaseIncome) phaseIncomeList
							.getPhaseIncomes().get(i);
					// Phases without both dates are skipped; they keep their stored planned
					// workload and add nothing to the total.
					if (!"".equals(phaseinfo.startDate)
							&& !"".equals(phaseinfo.endDate)) {
						int pcountWork = phaseIncomeManageDAO.getcountwork(dbm, phaseinfo.startDate, phaseinfo.endDate,projectID);
						phaseinfo.setPlanWorkload(pcountWork);
						workCount = workCount + pcountWork;
					}
				}
				phaseIncomeList.setPhaseWorkLoad(workCount);
				// The ".##" pattern keeps at most two decimals and drops a leading zero, so 12.5
				// prints "12.5" and 0.5 prints ".5".
				DecimalFormat df=new DecimalFormat(".##");
				for (int i = 0; i < phaseIncomeList.getPhaseIncomes().size(); i++) {
					PhaseIncome phaseinfo = (PhaseIncome) phaseIncomeList
							.getPhaseIncomes().get(i);
					// A zero resource workload would make the ratio meaningless, so those phases
					// get "0.00" instead.
					if (phaseIncomeList.getResourceWorkload() != 0) {
						phaseinfo.setCompletePercent(df.format(phaseinfo.getPlanWorkload() / phaseIncomeList.getResourceWorkload() * 100.0));
					} else
						phaseinfo.setCompletePercent("0.00");
				}
			}
			
        	data.put("form", phaseIncomeList);
        	map = data;
			return map;
        }
        catch(Exception e){
        	e.printStackTrace();
        	return null;
        }
	
	}
}
