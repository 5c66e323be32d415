/*
 * Handles the previewDoc command by passing the user, file id, document id and type from the
 * request data to DocPreviewDAO.getDP, returning its JSON result under dp. A failure inside getDP
 * does not reach service's error path; it becomes a JSON result with stat 0, so the caller still
 * gets a dp entry. Other action names return an empty response.
 */
package com.galnevia.process.document.preview;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.preview.dao.DocPreviewDAO;
import com.galnevia.process.mywork.MainPageService;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 文档预览服务
 */
public class DocumentPreviewService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class
            .getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        request.getUserInfo();
        String actionName = request.getActionName();
        HashMap paramMap = request.getData();
        HashMap map = new HashMap();
        try {
            if (actionName.equals("previewDoc")) {
                previewDoc(paramMap, response);
            }
        } catch (Exception e) {
            map.put("errorMsg", e);
            response.setData(map);
            response.setIsException(true);
            response.setErrorCode(e.getMessage());
            response.setRetMsg(e.getMessage());
        }
        return response;
    }

    /**
     * 预览文档
     * 
     * @param paramMap
     * @param response
     */
    private void previewDoc(HashMap paramMap, CommandResponse response) {
        String userId = (String) paramMap.get("userId");
        String fileId = (String) paramMap.get("fileId");
        String docId = (String) paramMap.get("docId");
        String type = (String) paramMap.get("type");
        DocPreviewDAO dao = new DocPreviewDAO();
        JSONObject dp;
        try {
            dp = dao.getDP(dbm,docId,fileId,type,userId);
        } catch (Exception e) {
            // In this fallback, path carries the exception message rather than a location, so
            // callers must check stat before using path.
            dp = new JSONObject();
            dp.put("stat", 0);//转换失败
            dp.put("path",e.getMessage());
        }
        HashMap map = new HashMap();
        map.put("dp",dp);
        response.setData(map);
    }
}
