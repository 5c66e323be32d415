package com.galnevia.process.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.dao.WorkCalendarDAO;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

/***
 * For dealing system-calendar
 * @see com.galnevia.process.system.dao.WorkCalendarDAO
 */
public class WorkCalendarService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

    @Override
    public CommandResponse service(Command cmd) throws CommandException {


        //Prepare for the command-request and response
        CommandRequest request = (CommandRequest) cmd;
        CommandResponse response = new CommandResponse();
        UserInfo useInfo = request.getUserInfo();

        //Get action name
        String actionName = request.getActionName();
        //Get data from CommandRequest
        HashMap inMap = request.getData();
        //Prepare HashMap for storing data to be used in response
        HashMap outMap = new HashMap();


        try {
            // The loop body runs exactly once (i is only 1); each handled action breaks out. An
            // unmatched action leaves the response untouched, so it is returned empty.
            for (int i = 1; i < 2; i++)
            {
                //Save calendar list then schedule the project
                if (actionName.equals("saveCalItems"))
                {
                    saveCalItems(inMap, response,useInfo.getUserID());
                    break;
                }

                //Get from WorkCalendarDAO list of all calendar
                else if (actionName.equals("getCalItemsByPID"))
                {
                    getCalItemsByPID(inMap, response);
                    break;
                }

            }

        } catch (Exception e) {
            // Failures here set isException and errorCode, not the fail flag. The exception object
            // itself goes into the data under "errorMsg".
            outMap.put("errorMsg", e);
            response.setData(outMap);
            response.setIsException(true);
            response.setErrorCode(e.getMessage());
            response.setRetMsg(e.getMessage());
        }

        return response;
    }

    /**
     * projectID must be an Integer in inMap; a missing value fails on unboxing and reaches the
     * catch in service. -1 means no project: the items are saved but nothing is scheduled.
     */
    private void saveCalItems(HashMap inMap, CommandResponse response,String userID)
    {
        //Get from the interface the DAO using to communicate with DB
        WorkCalendarDAO dao = new WorkCalendarDAO();

        //Get from the HashMap list of calendar items
        List list = (List) inMap.get("cItems");

        //Get from the HashMap id of project
        int projectID = (Integer) inMap.get("projectID");

        //Call to DAO to save calendar items to DB
        dao.saveCalendarItems(dbm, projectID, list);

        //If projectID is defined, schedule the project
        if (projectID != -1)
        {
            // A scheduling failure is only printed. The calendar items stay saved and the response
            // still reports success.
            try {
                new TaskManager(dbm).ScheduleProject(projectID,Integer.parseInt(userID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Prepare data to be used in response
        HashMap outMap = new HashMap();
        // success is a Boolean here, not a string.
        outMap.put("success", true);
        response.setData(outMap);
    }

    private void getCalItemsByPID(HashMap inMap, CommandResponse response)
    {
        //Get from the interface the DAO using to communicate with DB
        WorkCalendarDAO dao = new WorkCalendarDAO();

        //Get from the HashMap id of project
        int projectID = (Integer) inMap.get("projectID");

        //Call to DAO to get list of all calendar items
        List list = dao.getCalsByPID(dbm, projectID, false);

        //Prepare data to be used in response
        HashMap outMap = new HashMap();
        outMap.put("cItems", list);
        response.setData(outMap);
    }
}
