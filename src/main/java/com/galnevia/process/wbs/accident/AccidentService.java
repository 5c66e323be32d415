/*
 * Handles accident memo commands by dispatching on the request's action name to AccidentDAO calls
 * that use the inherited dbm. Each branch reads its inputs from the request data map and returns a
 * response holding a data map and a message, with counts where it has them. An unknown action, or
 * any exception, sets the fail flag and a message instead of propagating.
 */
package com.galnevia.process.wbs.accident;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.accident.dao.AccidentDAO;
import com.galnevia.process.wbs.accident.vo.AccidentVO;

import java.util.HashMap;
import java.util.List;

public class AccidentService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(AccidentService.class.getName());

    /*
     * 意外事故跟踪Service
     *
     */
    @Override
    @SuppressWarnings("rawtypes")
    public CommandResponse service(Command command)
            throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        HashMap data = request.getData();
        try {
            // The DAO is created inside the try, so a failure here is reported like any other
            // error.
            AccidentDAO accidentDAO = new AccidentDAO();
            //1.根据项目ID取对应的意外事故备忘录列表
            if (actionName.equals("getAccidentList")) {
                // projectID may be any object whose toString is an integer. A missing key throws
                // NullPointerException and a non-number throws NumberFormatException, and both end
                // in the catch as a failure.
                int projectID = Integer.parseInt(data.get("projectID").toString());
                List accidentList = accidentDAO.getAccidentList(dbm, projectID);
                HashMap backData = new HashMap();
                backData.put("accidentList", accidentList);
                response.setData(backData);
                response.setRetMsg("成功查询" + accidentList.size() + "条记录");
                return response;
            }
            //2.根据意外事故备忘录主键ID取意外事故备忘录信息
            else if (actionName.equals("getAccidentInfo")) {
                int accidentID = Integer.parseInt(data.get("accidentID").toString());
                AccidentVO accidentInfo = accidentDAO.getAccidentInfo(dbm, accidentID);
                // Reading a memo also marks it read for the current user. If that update throws,
                // the response carries no data even though the fetch succeeded.
                accidentDAO.updateReadState(dbm, accidentID, request.getUserInfo().getUserID());
                HashMap backData = new HashMap();
                backData.put("accidentInfo", accidentInfo);
                response.setData(backData);
                response.setRetMsg("成功查询");
                return response;
            }
            //3.新增意外事故备忘录
            else if (actionName.equals("addAccidentInfo")) {
                // The caller must put an AccidentVO under accidentInfo; any other type throws
                // ClassCastException, which the catch below reports.
                AccidentVO accidentVO = (AccidentVO) data.get("accidentInfo");
                accidentDAO.addAccident(dbm, accidentVO);
                HashMap backData = new HashMap();
                response.setData(backData);
                response.setRetMsg("成功保存");
                return response;
            }
            //4.删除意外事故备忘录
            else if (actionName.equals("deleteAccidentInfo")) {
                // Here accidentID holds a List of ids rather than one id. The reported count is
                // the list size, not a count returned by the DAO.
                List accidentIDs = (List) data.get("accidentID");
                accidentDAO.deleteAccident(dbm, accidentIDs);
                HashMap backData = new HashMap();
                response.setData(backData);
                response.setRetMsg("成功删除" + accidentIDs.size() + "条记录");
                return response;
            } else {
                // Unknown actions fall through to the final return with the fail flag set and no
                // data.
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            log.error("ContractRecordService [message]" + e.getMessage() + " [String]" + e.toString());
            // The exception message becomes the response message, and it can be null for
            // exceptions created without one.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        //返回结果
        return response;
    }
}
