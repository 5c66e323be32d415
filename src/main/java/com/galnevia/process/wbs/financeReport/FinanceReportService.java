/*
 * Routes a finance report request by its action name to one FinanceReportDAO query for the project
 * in projectID, and returns the result in a one-entry data map. The month and performance queries
 * return under treeMap and the detail list under pjDetailReportList. The performanceGraph action
 * passes the performance TreeMap to PerformanceAnalysisXML and returns its chart XML under xmlStr.
 * Failures inside the dispatch become a failed response rather than a thrown exception.
 */
package com.galnevia.process.wbs.financeReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.financeReport.bean.PerformanceAnalysisXML;
import com.galnevia.process.wbs.financeReport.dao.FinanceReportDAO;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FinanceReportService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(FinanceReportService.class.getName());
    
    
    
    
    
    /** 
     * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
     */
    public CommandResponse service(Command command) throws CommandException {
        // The cast sits outside the try block, so a command that is not a CommandRequest throws
        // ClassCastException to the caller instead of giving a failed response.
        CommandRequest _req = (CommandRequest)command;
        CommandResponse _resp = new CommandResponse();
        
        String _act = _req.getActionName();
        HashMap _data = _req.getData();
        
        try {
            FinanceReportDAO _dao = new FinanceReportDAO();
            // projectID is parsed before the action is checked, so every action needs it; a
            // missing key (NullPointerException) or non-numeric value (NumberFormatException) ends
            // in the catch below.
            int _pjId = Integer.parseInt(_data.get("projectID").toString());
            // An action that matches no branch falls through and returns a response with no data
            // and no fail flag.
            if(_act.equals("searchMonthReport")){
                TreeMap _treeMap = _dao.getMonthReportList(dbm,_pjId);
                HashMap _map = new HashMap();
                _map.put("treeMap",_treeMap);
                _resp.setData(_map);
            }else if(_act.equals("searchDetailReport")){
                List _pjDetailReportList = _dao.searchDetailReportList(dbm,_pjId);
                HashMap _map = new HashMap();
                _map.put("pjDetailReportList",_pjDetailReportList);
                _resp.setData(_map);
            }else if(_act.equals("searchPerformance")){
                TreeMap _treeMap = _dao.getPerformanceList(dbm,_pjId);
                HashMap _map = new HashMap();
                _map.put("treeMap",_treeMap);
                _resp.setData(_map);
            }else if(_act.equals("performanceGraph")){
                // Reads the same data as searchPerformance and then turns it into chart XML.
                TreeMap _treeMap = _dao.getPerformanceList(dbm,_pjId);
                
	            PerformanceAnalysisXML _bean = new PerformanceAnalysisXML();
	            String _strPerformanceGraphXML = _bean.organizePerformanceGraph(dbm, _treeMap);
	            HashMap _map = new HashMap();
	            _map.put("xmlStr",_strPerformanceGraphXML);
                _resp.setData(_map);
            }
        } catch (Exception e) {
            // The message is logged, copied into the response and the fail flag set, so callers
            // see failures in the response.
            log.error("FinanceReportService [message]"+e.getMessage()+" [String]"+e.toString());
            _resp.setRetMsg(e.getMessage());
            _resp.setFailFlag(true);
        }
        
        return _resp;
    }
    
}
