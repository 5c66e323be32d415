/*
 * Dispatches a report command by its action name: "counttable" and "countgraph" both parse the
 * project id, fiscal year, all-fiscal flag and cost type from the request data. They pass these
 * and the inherited dbm to a table or graph builder and call compute. The builder's cost table is
 * then rendered as XML into the response data. Any other action name, and any exception raised
 * while parsing or computing, returns a response marked failed with a message.
 */
package com.galnevia.report.finance.service;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.finance.FRProjectCostGraph;
import com.galnevia.report.finance.FRProjectCostTable;

import java.util.HashMap;

public class FinanceReportService extends AbstractService{

	public CommandResponse service(Command command) throws CommandException {
    	CommandRequest cmdrequest = (CommandRequest)command;
    	CommandResponse response = new CommandResponse();
    	String actionname = cmdrequest.getActionName();
    	HashMap param = cmdrequest.getData();
    	try{
    		// A null action name throws here and is reported through the catch block like any
    		// other error.
    		if(actionname.equals("counttable")){
    			long projectid = Long.parseLong((String)param.get("projectID"));
    			int year = Integer.parseInt((String)param.get("fiscalYear"));
    			int fiscal = Integer.parseInt((String)param.get("ifAllFiscal"));
    			int typetemp = Integer.parseInt((String)param.get("costType"));
    			FRProjectCostTable table = new FRProjectCostTable(projectid,typetemp);
    			table.setDBM(dbm);
    			table.compute(year,fiscal);
    			
    			HashMap dataMap = new HashMap();
    			dataMap.put("costlist",table.getCostTable().toTableXMLString());        
    			response.setData(dataMap);
    			return response;
    			
    		}else if(actionname.equals("countgraph")){

    			long projectid = Long.parseLong((String)param.get("projectID"));
    			int year = Integer.parseInt((String)param.get("fiscalYear"));
    			int fiscal = Integer.parseInt((String)param.get("ifAllFiscal"));
    			int typetemp = Integer.parseInt((String)param.get("costType"));

    			FRProjectCostGraph graph = new FRProjectCostGraph(projectid,typetemp);
    			graph.setDBM(dbm);
    			graph.compute(year,fiscal);
    			HashMap dataMap = new HashMap();
    			// Three chart strings come from lists 0, 1 and 2 of the cost table; an index
    			// beyond its size yields an empty list and so the bare chart template.
    			dataMap.put("costlist0",graph.getCostTable().toGraphXMLString(0));
    			dataMap.put("costlist1",graph.getCostTable().toGraphXMLString(1));
    			dataMap.put("costlist2",graph.getCostTable().toGraphXMLString(2));
    			response.setData(dataMap);
    			return response;
    			
    		}else{
    			response.setRetMsg("此命令不存在");
    			response.setFailFlag(true);
    		}//end if	
    		
    	}catch(Exception e){
    		// A missing or non-numeric parameter ends up here, and its exception message becomes
    		// the return message.
    		response.setRetMsg(e.getMessage());
    		response.setFailFlag(true);
    	}//end try
    	
    	return response;
	}

}
