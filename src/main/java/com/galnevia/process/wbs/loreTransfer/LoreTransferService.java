/*
 * Handles transfer-record requests by dispatching on the request's action name to the matching
 * LoreTransferDAO call and packing the result into a CommandResponse. Parameters come from the
 * request's data map: IDs are read as strings and parsed to int, the record to save arrives as a
 * LoreTransferVO, and delete IDs arrive as a List. An unknown action, or any exception inside the
 * dispatch, ends in a response with the fail flag set and a message rather than a thrown
 * CommandException.
 */
package com.galnevia.process.wbs.loreTransfer;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.loreTransfer.dao.LoreTransferDAO;
import com.galnevia.process.wbs.loreTransfer.vo.LoreTransferVO;

import java.util.HashMap;
import java.util.List;

/**
 * 知识周转管理service
 */
public class LoreTransferService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(LoreTransferService.class
            .getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {
        // The cast sits outside the try block, so a command that is not a CommandRequest throws
        // ClassCastException to the caller instead of becoming a failed response.
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();

        String actionName = request.getActionName();
        HashMap dataTable = request.getData();
        try {
            // A new DAO is built for each call, and every branch hands it the dbm manager
            // inherited from AbstractService.
            LoreTransferDAO ltDAO = new LoreTransferDAO();
            if (actionName.equals("getTransferList")) {
                // If a key is missing, get returns null and toString throws; if a value is not
                // numeric, parseInt throws. Both cases land in the catch below as a failed
                // response.
                int projectID = Integer.parseInt(dataTable.get("projectID").toString()); // 项目ID
                // versionType picks which data the DAO reads: 0 is the earliest saved version, 1
                // the version before the latest, 2 the latest saved version, and 3 the current
                // table.
                int versionType = Integer.parseInt(dataTable.get("versionType").toString()); // 版本类型
                List projectlist = ltDAO.getTransferList(dbm, projectID, versionType);

                HashMap data = new HashMap();
                data.put("transferList", projectlist);
                response.setData(data);
                // Read actions set an empty message. The write actions below leave it unset and
                // return an empty data map.
                response.setRetMsg("");
                return response;
            } else if (actionName.equals("getTransferInfo")) {
                int transferID = Integer.parseInt(dataTable.get("transferID").toString()); // 转移ID
                int versionType = Integer.parseInt(dataTable.get("versionType").toString()); // 版本类型
                LoreTransferVO transferInfo = ltDAO.getTransferInfo(dbm, transferID, versionType);

                HashMap data = new HashMap();
                data.put("transferInfo", transferInfo);
                response.setData(data);
                response.setRetMsg("");
                return response;
            } else if (actionName.equals("addTransferInfo")) {
                // The caller supplies the whole record, ID included; an ID of 0 makes the DAO
                // insert, and any other value updates that row.
                LoreTransferVO transferInfo = (LoreTransferVO) dataTable.get("transferInfo");
                ltDAO.addTransferInfo(dbm, transferInfo);

                HashMap data = new HashMap();
                response.setData(data);
                return response;
            } else if (actionName.equals("deleteTransferInfo")) {
                // The key is transferID here too, but its value is a List of IDs, and the DAO
                // parses each element.
                List transferIDs = (List) dataTable.get("transferID");
                ltDAO.deleteTransferInfo(dbm, transferIDs);

                HashMap data = new HashMap();
                response.setData(data);
                return response;
            } else {
                // An unrecognised action name is logged and reported as a failure without any DAO
                // call.
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
                return response;
            }
        } catch (Exception e) {
            log.error("ContractRecordService [message]" + e.getMessage() + " [String]" + e.toString());
            // Only the exception message reaches the client. For DAO failures the failing SQL has
            // already been logged there.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        // Reached only after the catch block, since every branch of the try returns.
        return response;
    }

}
