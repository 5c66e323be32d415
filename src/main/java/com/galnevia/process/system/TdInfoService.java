/*
 * Imports four kinds of records by action name. Each branch takes a list from the request under
 * its own key and hands it, together with the inherited dbm connection, to one TdInfoDAO method. A
 * successful import returns an empty map and sets no message. SQL errors and other errors are both
 * logged and returned as a failed response with the exception message.
 */
package com.galnevia.process.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.dao.TdInfoDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *<p>Title: TdInfoService.java</p>
 *<p>Description: 导入平均、测试人员、开发人员及财务数据</p>
 */

public class TdInfoService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(TdInfoService.class.getName());

    @Override
	public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        
        String actionName = request.getActionName();
        HashMap inMap = request.getData();
        
        try {

            TdInfoDAO dao = new TdInfoDAO();
            // A missing list key passes null to the DAO, and what happens then depends on the DAO
            // method.
            if(actionName.equals("importAverage"))
            {
              ArrayList list = (ArrayList)inMap.get("averageList");
              dao.addAverageOrder(dbm,list);
              response.setData( new HashMap() );
            }
           else if(actionName.equals("importTester"))
           {
               ArrayList list = (ArrayList)inMap.get("testerList");
               dao.addTesterOrder(dbm,list);
               response.setData( new HashMap() );
           }
           else if(actionName.equals("importDeveloper"))
           {
               ArrayList list = (ArrayList)inMap.get("developerList");
               dao.addDeveloperOrder(dbm,list);
               response.setData( new HashMap() );
           }
           else if(actionName.equals("importFinance"))
           {
               // The key is "financelist" with a lower-case l, unlike the camel-case keys used by
               // the other branches.
               ArrayList list = (ArrayList)inMap.get("financelist");
               dao.addAccount(dbm,list);
               response.setData( new HashMap() );
           }

        } catch (SQLException e) {
          
            // Both catch blocks do the same thing; only the exception type differs.
            log.error("TdInfoService [message]"+ e.getMessage()+" [String]"+e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        
        }catch (Exception e) {
            
            log.error("TdInfoService [message]"+ e.getMessage()+" [String]"+e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        
        }
		// This is reached after a successful import and also for an unknown action, which returns
		// no data at all.
		return response;
	}
}
